/*
 * Lists phone contacts, each with an action label whose text depends on whether the contact is
 * linked to an app user. A contact with a user_id shows its avatar and nickname and is labelled as
 * the current user, as already added, or as one that can be added. A contact without one shows the
 * launcher icon and an invite or invited label. Taps on the label in every state go to a single
 * OnItemClickListener with the row position, so that listener must read the item's fields to
 * decide what to do.
 */
package com.symevik.remes.ui.friend.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.ui.friend.bean.ContactBean;
import com.symevik.remes.utils.SPHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ViewHolder> {
	private List<ContactBean> itemList;
	private Context mContext;

	private OnItemClickListener onItemClickListener;

	public ContactAdapter(Context context, List<ContactBean> itemList) {
		this.itemList = itemList;
		this.mContext = context;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder vh;
		vh = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_item, parent, false));
		return (ViewHolder) vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		final ContactBean data = itemList.get(position);
		holder.text_name.setText(data.name);
		// Wraps the number in full-width parentheses.
		holder.text_phone.setText("（" + data.telPhone + "）");
		// An empty or null user_id, both of which TextUtils.isEmpty catches, marks a contact with
		// no app account.
		if (!TextUtils.isEmpty(data.user_id)) {
			ImageLoader.getInstance().displayImage(data.user_avatr, holder.image, RemesApp.avatar_options);
			holder.text_nickname.setText("昵称：" + data.user_name);
			holder.text_nickname.setVisibility(View.VISIBLE);
			//判断是否已经是好友
			if (data.user_id.equals(SPHelper.getLoginUserId())) {
				holder.text_invite.setText("我");
				// The same opaque grey, 0xffb1b1b1, used for the other inactive labels.
				holder.text_invite.setTextColor(0xffb1b1b1 | 0xff << 24);
				holder.text_invite.setBackgroundResource(0);
			} else if (data.is_family.equals("1")) {
				holder.text_invite.setText("已添加");
				holder.text_invite.setTextColor(0xffb1b1b1 | 0xff << 24);
				holder.text_invite.setBackgroundResource(0);
			} else {
				holder.text_invite.setText("添加");
				holder.text_invite.setTextColor(Color.WHITE);
				holder.text_invite.setBackgroundResource(R.drawable.button_all_round_bg_yellow_2dp);
			}
		} else {
			// Hiding the nickname and resetting the avatar to the launcher icon keeps a recycled
			// holder from showing a previous registered contact.
			holder.text_nickname.setVisibility(View.GONE);
			holder.image.setImageResource(R.mipmap.ic_launcher);
			if (!data.is_invite) {
				holder.text_invite.setText("邀请");
				holder.text_invite.setTextColor(Color.WHITE);
				holder.text_invite.setBackgroundResource(R.drawable.button_all_round_bg_yellow_2dp);
			} else {
				holder.text_invite.setText("已邀请");
				holder.text_invite.setTextColor(0xffb1b1b1 | 0xff << 24);
				holder.text_invite.setBackgroundResource(0);
			}
		}
		// Set in every state, including self and added, and it uses the position captured at bind
		// time.
		holder.text_invite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClickListener.onItemClick(position);
			}
		});
	}


	@Override
	public int getItemViewType(int position) {
		// Defers to the default, giving a single view type.
		return super.getItemViewType(position);
	}

	@Override
	public int getItemCount() {
		return itemList.size();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView image;
		public TextView text_name, text_phone, text_invite, text_nickname;

		public ViewHolder(View view) {
			super(view);
			image = (ImageView) view.findViewById(R.id.image);
			text_name = (TextView) view.findViewById(R.id.text_name);
			text_phone = (TextView) view.findViewById(R.id.text_phone);
			text_invite = (TextView) view.findViewById(R.id.text_invite);
			text_nickname = (TextView) view.findViewById(R.id.text_nickname);
		}
	}

}
