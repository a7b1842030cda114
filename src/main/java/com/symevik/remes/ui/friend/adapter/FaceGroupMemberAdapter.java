/*
 * Shows group members as fixed-width cells, each with an avatar and a name, one per
 * FaceGroupMemberData, and with no click handling. The list is read on every bind and count, and
 * the context is used only to convert the cell width from dp to pixels.
 */
package com.symevik.remes.ui.friend.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.ui.friend.bean.FaceGroupMemberBean;
import com.symevik.remes.utils.DensityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FaceGroupMemberAdapter extends RecyclerView.Adapter<FaceGroupMemberAdapter.ViewHolder> {
	/**
	 * Held by reference, so changes to it must be followed by a notify call on the adapter.
	 */
	private List<FaceGroupMemberBean.FaceGroupMemberData> itemList;
	private Context mContext;


	public FaceGroupMemberAdapter(Context context, List<FaceGroupMemberBean.FaceGroupMemberData> itemList) {
		this.itemList = itemList;
		this.mContext = context;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		RecyclerView.ViewHolder vh;
		vh = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.face_group_member_item, parent, false));
		return (ViewHolder) vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		final FaceGroupMemberBean.FaceGroupMemberData data = itemList.get(position);
		// Each bind sets the width from DensityUtil.dip2px with 50, so every cell gets the same
		// width whatever width the layout file gives.
		holder.layout_face_member.getLayoutParams().width = DensityUtil.dip2px(mContext, 50);
		// Avatar loading goes through the shared ImageLoader with the app-wide avatar options.
		ImageLoader.getInstance().displayImage(data.user_avatr, holder.image, RemesApp.avatar_options);
		holder.text_name.setText(data.user_name);
	}


	@Override
	public int getItemViewType(int position) {
		// Defers to the default, so all cells share one view type.
		return super.getItemViewType(position);
	}

	@Override
	public int getItemCount() {
		return itemList.size();
	}


	public class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView image;
		public TextView text_name;
		public LinearLayout layout_face_member;

		public ViewHolder(View view) {
			super(view);
			image = (ImageView) view.findViewById(R.id.image);
			text_name = (TextView) view.findViewById(R.id.text_name);
			layout_face_member = (LinearLayout) view.findViewById(R.id.layout_face_member);
		}
	}

}
