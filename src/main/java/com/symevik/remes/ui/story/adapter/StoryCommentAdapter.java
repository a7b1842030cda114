/*
 * Binds a list of galaxy comment entries to rows inflated from comment_item, showing the avatar,
 * name, raw comment date and content. Tapping a row's avatar opens PersonalCenterActivity for that
 * comment's user_id, with a shared element transition named "centerAvatar" from the avatar image.
 * The adapter reads the list it is given directly, and getItemCount follows its size.
 */
package com.symevik.remes.ui.story.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.ui.galaxy.bean.GalaxyDetailBean;
import com.symevik.remes.ui.mine.PersonalCenterActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StoryCommentAdapter extends RecyclerView.Adapter<StoryCommentAdapter.ViewHolder> {
	
	private Context mContext;
	private List<GalaxyDetailBean.CommentData> itemList;
	
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		
		public ImageView image_avatar;
		public TextView text_comment_name;
		public TextView text_comment_content;
		public TextView text_date;
		
		public ViewHolder(View view) {
			super(view);
			image_avatar = (ImageView) view.findViewById(R.id.image_avatar);
			text_comment_name = (TextView) view.findViewById(R.id.text_comment_name);
			text_comment_content = (TextView) view.findViewById(R.id.text_comment_content);
			text_date = (TextView) view.findViewById(R.id.text_date);
			view.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View v) {

		}
	}
	
	public StoryCommentAdapter(Context content, List<GalaxyDetailBean.CommentData> itemList) {
		super();
		this.itemList = itemList;
		this.mContext = content;
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item, parent, false);
		ViewHolder holder = new ViewHolder(view);
		return holder;
	}
	
	/**
	 * item and holder are final so the avatar listener can use them. A new listener is set on
	 * every bind, so a recycled row always opens the user of the item now bound to it.
	 */
	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		final GalaxyDetailBean.CommentData item = itemList.get(position);
		ImageLoader.getInstance().displayImage(item.avatr, holder.image_avatar, RemesApp.options);
		holder.text_comment_name.setText(item.name);
		// commet_at is shown exactly as received, unlike the TimeUtil formatting in the story
		// adapters.
		holder.text_date.setText(item.commet_at);
		holder.text_comment_content.setText(item.content);
		holder.image_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//头像点击
				Intent intent = new Intent(mContext, PersonalCenterActivity.class);
				intent.putExtra("userId", item.user_id);
				ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.
						makeSceneTransitionAnimation((Activity) mContext,holder.image_avatar, "centerAvatar");
				mContext.startActivity(intent,activityOptionsCompat.toBundle());
			}
		});
	}

	@Override
	public int getItemViewType(int viewType) {
		return super.getItemViewType(viewType);
	}
	
	@Override
	public int getItemCount() {
		return itemList.size();
	}

}
