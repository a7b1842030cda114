/*
 * Binds sub-comments of a story to rows inflated from story_detail_comment_item. Each row holds
 * the author's avatar, name, formatted create_at time, content, praise count and a nested list of
 * replies. Every bind builds a fresh StoryDetailCommentReplyAdapter over the item's children and
 * hides the nested list when there are none. Praise and reply taps go to the
 * OnGroupCommentClickListener, and avatar taps open PersonalCenterActivity. Colors come from the
 * theme tag read on each bind, which notifyByThemeChanged relies on.
 */
package com.symevik.remes.ui.story.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.interfaces.OnGroupCommentClickListener;
import com.symevik.remes.ui.galaxy.bean.GalaxyDetailBean;
import com.symevik.remes.ui.mine.PersonalCenterActivity;
import com.symevik.remes.ui.story.bean.StoryCommentListBean;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StoryDetailCommentAdapter extends RecyclerView.Adapter<StoryDetailCommentAdapter.ViewHolder> {
	
	private Context mContext;
	private List<StoryCommentListBean.SubCommentData> itemList;
	private OnGroupCommentClickListener onGroupCommentClickListener;
	
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		
		public ImageView image_avatar;
		public TextView text_comment_name;
		public TextView text_comment_content;
		public TextView text_date;
		public RecyclerView recycler_reply;
		private LinearLayout layout_zan_click;
		public ImageView image_group_comment_good;
		public TextView text_group_comment_good_number;
		public LinearLayout layout_comment_top;
		
		public ViewHolder(View view) {
			super(view);
			layout_comment_top = (LinearLayout) view.findViewById(R.id.layout_comment_top);
			image_avatar = (ImageView) view.findViewById(R.id.image_avatar);
			text_comment_name = (TextView) view.findViewById(R.id.text_comment_name);
			text_comment_content = (TextView) view.findViewById(R.id.text_comment_content);
			text_date = (TextView) view.findViewById(R.id.text_date);
			image_group_comment_good = (ImageView) view.findViewById(R.id.image_group_comment_good);
			text_group_comment_good_number = (TextView) view.findViewById(R.id.text_group_comment_good_number);
			recycler_reply = (RecyclerView) view.findViewById(R.id.recycler_reply);
			layout_zan_click = (LinearLayout) view.findViewById(R.id.layout_zan_click);
			view.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View v) {

		}
	}
	
	public StoryDetailCommentAdapter(Context content, List<StoryCommentListBean.SubCommentData> itemList) {
		super();
		this.itemList = itemList;
		this.mContext = content;
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.story_detail_comment_item, parent, false);
		ViewHolder holder = new ViewHolder(view);
		return holder;
	}
	
	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		final StoryCommentListBean.SubCommentData item = itemList.get(position);
		// Avatars here use RemesApp.avatar_options rather than the general options of the other
		// adapters.
		ImageLoader.getInstance().displayImage(item.user_avatar, holder.image_avatar, RemesApp.avatar_options);
		holder.text_comment_name.setText(item.user_name);
		holder.text_date.setText(TimeUtil.getTimeFormatText(item.create_at));
		holder.text_comment_content.setText(item.content);
		holder.image_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//头像点击
				Intent intent = new Intent(mContext, PersonalCenterActivity.class);
				// mContext must be an Activity because it is cast to start the shared element
				// transition named "centerAvatar".
				intent.putExtra("userId", item.user_id);
				ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.
						makeSceneTransitionAnimation((Activity) mContext,holder.image_avatar, "centerAvatar");
				mContext.startActivity(intent,activityOptionsCompat.toBundle());
			}
		});
		// The praise and reply listeners pass the position from bind time and must be set before
		// the first tap. The adapter does not change is_praise or praise_num itself.
		holder.layout_zan_click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onGroupCommentClickListener.onZanClick(position);
			}
		});
		
		// Tapping the top part of the row, not the reply list below it, reports a reply to this
		// sub-comment.
		holder.layout_comment_top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//回复子评论
				onGroupCommentClickListener.onReplyClick(position);
			}
		});
		
		
		holder.text_group_comment_good_number.setText(item.praise_num);
		// A praised item shows the selected icon with the same count color in both themes. Only
		// the unpraised count color depends on the theme tag: 0 gives the first color, any other
		// tag the warm one.
		if (item.is_praise) {
			holder.image_group_comment_good.setImageResource(R.mipmap.group_comment_good_icon_sel);
			holder.text_group_comment_good_number.setTextColor(0xFFFF9500);
		} else {
			holder.image_group_comment_good.setImageResource(R.mipmap.group_comment_good_icon_white);
			if (SPHelper.getThemeTag() == 0) {
				//主题设置---------------------------------------------------------------------------------------------
				holder.text_group_comment_good_number.setTextColor(0xffbbbbbb);
				//-----------------------------------------------------------------------------------------------------
			} else {
				//主题设置---------------------------------------------------------------------------------------------
				holder.text_group_comment_good_number.setTextColor(0xffe3dbcb);
				//-----------------------------------------------------------------------------------------------------
			}
		}
		
		// children is read without a null check, so each item needs a list, possibly empty.
		List<GalaxyDetailBean.ReplyData> list = item.children;
		// Nested scrolling is turned off, so the reply list takes no part in the outer container's
		// nested scroll. Each bind sets a new layout manager and adapter, so a recycled row shows
		// only the current item's replies.
		holder.recycler_reply.setHasFixedSize(true);
		holder.recycler_reply.setLayoutManager(new LinearLayoutManager(mContext));
		holder.recycler_reply.setNestedScrollingEnabled(false);
		StoryDetailCommentReplyAdapter storyDetailCommentReplyAdapter = new StoryDetailCommentReplyAdapter(mContext, list);
		holder.recycler_reply.setAdapter(storyDetailCommentReplyAdapter);
		// Hiding the empty list also hides the themed background and padding set below.
		if (list.size() == 0) {
			holder.recycler_reply.setVisibility(View.GONE);
		} else {
			holder.recycler_reply.setVisibility(View.VISIBLE);
		}
		// Only the background differs between themes; the 8 dp bottom padding is the same in both
		// branches.
		if (SPHelper.getThemeTag() == 0) {
			//主题设置---------------------------------------------------------------------------------------------
			holder.recycler_reply.setBackgroundResource(R.drawable.button_all_round_bg_white_fff_4dp);
			holder.recycler_reply.setPadding(0, 0, 0, DensityUtil.dip2px(mContext, 8));
			//-----------------------------------------------------------------------------------------------------
		} else {
			//主题设置---------------------------------------------------------------------------------------------
			holder.recycler_reply.setBackgroundResource(R.drawable.button_all_round_bg_black_000_4dp);
			holder.recycler_reply.setPadding(0, 0, 0, DensityUtil.dip2px(mContext, 8));
			//-----------------------------------------------------------------------------------------------------

		}
	}

	public void setOnGroupCommentClickListener(OnGroupCommentClickListener onGroupCommentClickListener) {
		this.onGroupCommentClickListener = onGroupCommentClickListener;
	}

	@Override
	public int getItemViewType(int viewType) {
		return super.getItemViewType(viewType);
	}
	
	@Override
	public int getItemCount() {
		return itemList.size();
	}

	/**
	 * Rebinding every row makes onBindViewHolder read SPHelper.getThemeTag again, so call this
	 * after the saved theme changes. The data list is left as it is.
	 */
	public void notifyByThemeChanged() {
		notifyDataSetChanged();
	}
}
