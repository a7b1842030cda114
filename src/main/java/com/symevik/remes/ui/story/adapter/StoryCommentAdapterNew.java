/*
 * Binds story comment entries to rows inflated from story_comment_item: avatar, user name,
 * created_at formatted through TimeUtil, content, and the share, comment and praise counts. Each
 * row's praise icon and count color follow is_praise, and its header background, date color and
 * option arrow follow the theme tag. Clicks go out through two listeners set after construction: a
 * row tap goes to OnItemClickListener, and the option and praise areas go to
 * OnCommentOptionClickListener as share and praise clicks. An avatar tap opens
 * PersonalCenterActivity for the comment's user.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.interfaces.OnCommentOptionClickListener;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.ui.mine.PersonalCenterActivity;
import com.symevik.remes.ui.story.bean.StoryCommentListBean;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StoryCommentAdapterNew extends RecyclerView.Adapter<StoryCommentAdapterNew.ViewHolder> {
	
	private Context mContext;
	private List<StoryCommentListBean.StoryCommentData> itemList;
	private OnItemClickListener onItemClickListener;
	private OnCommentOptionClickListener onCommentOptionClickListener;
	
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		
		public ImageView image;
		public ImageView image_group_comment_good;
		public RelativeLayout rl_option;
		public TextView text_name;
		public TextView text_content;
		public TextView text_date;
		public TextView text_share_num;
		public TextView text_comment_num;
		public TextView text_zan_num;
		public View title_mini_bg;
		public ImageView image_option;
		public LinearLayout layout_comment_share;
		public LinearLayout layout_comment_zan;
		
		public ViewHolder(View view) {
			super(view);
			image = (ImageView) view.findViewById(R.id.image);
			image_group_comment_good = (ImageView) view.findViewById(R.id.image_group_comment_good);
			rl_option = (RelativeLayout) view.findViewById(R.id.rl_option);
			text_name = (TextView) view.findViewById(R.id.text_name);
			text_content = (TextView) view.findViewById(R.id.text_content);
			text_date = (TextView) view.findViewById(R.id.text_date);
			text_share_num = (TextView) view.findViewById(R.id.text_share_num);
			text_comment_num = (TextView) view.findViewById(R.id.text_comment_num);
			text_zan_num = (TextView) view.findViewById(R.id.text_zan_num);
			title_mini_bg = view.findViewById(R.id.title_mini_bg);
			image_option = (ImageView) view.findViewById(R.id.image_option);
			layout_comment_share = (LinearLayout) view.findViewById(R.id.layout_comment_share);
			layout_comment_zan = (LinearLayout) view.findViewById(R.id.layout_comment_zan);
			view.setOnClickListener(this);
		}
		
		/**
		 * The position is read when the row is clicked, so it follows the row's current adapter
		 * position. The listener must be set before any row is clicked.
		 */
		@Override
		public void onClick(View v) {
			onItemClickListener.onItemClick(getAdapterPosition());
		}
	}
	
	public StoryCommentAdapterNew(Context content, List<StoryCommentListBean.StoryCommentData> itemList) {
		super();
		this.itemList = itemList;
		this.mContext = content;
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.story_comment_item, parent, false);
		ViewHolder holder = new ViewHolder(view);
		return holder;
	}
	
	/**
	 * Every bind sets all of a recycled holder's views again, taking one branch of each image and
	 * color choice, so nothing from the previous item stays.
	 */
	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		final StoryCommentListBean.StoryCommentData item = itemList.get(position);
		ImageLoader.getInstance().displayImage(item.user_avatr, holder.image, RemesApp.options);
		holder.text_name.setText(item.user_name);
		holder.text_date.setText(TimeUtil.getTimeFormatText(item.created_at));
		holder.text_content.setText(item.content);
		holder.text_share_num.setText(item.share_num);
		holder.text_comment_num.setText(item.comment_num);
		holder.text_zan_num.setText(item.praise_counts);
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//头像点击
				Intent intent = new Intent(mContext, PersonalCenterActivity.class);
				// mContext must be an Activity because it is cast for the shared element
				// transition from the avatar named "centerAvatar".
				intent.putExtra("userId", item.user_id);
				ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.
						makeSceneTransitionAnimation((Activity) mContext,holder.image, "centerAvatar");
				mContext.startActivity(intent,activityOptionsCompat.toBundle());
			}
		});
		
		// Only the exact string "1" counts as praised; any other value gives the white icon and
		// white count text.
		if (item.is_praise.equals("1")) {
			holder.image_group_comment_good.setImageResource(R.mipmap.group_comment_good_icon_sel);
			holder.text_zan_num.setTextColor(0xFFFF9500);
		} else {
			holder.image_group_comment_good.setImageResource(R.mipmap.group_comment_good_icon_white);
			holder.text_zan_num.setTextColor(0xffffffff);
		}

		// Tag 0 selects the first color set and every other tag selects the warm set. The top byte
		// of each color literal is its alpha.
		if (SPHelper.getThemeTag() == 0) {
			//主题设置---------------------------------------------------------------------------------------------
			holder.title_mini_bg.setBackgroundColor(0x7f1b1f31);
			holder.text_date.setTextColor(0xffbbbbbb);
			holder.image_option.setImageResource(R.mipmap.arrow_gray_down);
			//-----------------------------------------------------------------------------------------------------
		} else {
			//主题设置---------------------------------------------------------------------------------------------
			holder.title_mini_bg.setBackgroundColor(0x19000000);
			holder.text_date.setTextColor(0xffe3dbcb);
			holder.image_option.setImageResource(R.mipmap.arrow_gray_down_warm);
			//-----------------------------------------------------------------------------------------------------
		}
		
		// The share and praise listeners keep the position from bind time, unlike the row click,
		// which reads getAdapterPosition when tapped.
		holder.rl_option.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//分享的点击
				onCommentOptionClickListener.onCommentShareClick(position);
			}
		});
		// The adapter changes nothing on a tap. is_praise and praise_counts show new values only
		// after the list item is updated and the row rebound.
		holder.layout_comment_zan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点赞的点击
				onCommentOptionClickListener.onCommentZanClick(position);
			}
		});
	}

	@Override
	public int getItemViewType(int viewType) {
		return super.getItemViewType(viewType);
	}
	
	@Override
	public int getItemCount() {
		// The row count is the current size of the list the owner passed in. The adapter holds
		// that list directly, so the owner's changes need a notify call to show.
		return itemList.size();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void setOnCommentOptionClickListener(OnCommentOptionClickListener onCommentOptionClickListener) {
		this.onCommentOptionClickListener = onCommentOptionClickListener;
	}
}
