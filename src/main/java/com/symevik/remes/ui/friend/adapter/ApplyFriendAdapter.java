/*
 * Shows a list of friend requests, one row per FriendApplyData, with an avatar, a name, a message
 * and an action label. The label's text, color and background depend on the request's
 * apply_status. Each row's root is a RecyclerItemView that tells this adapter when its sliding
 * menu opens or when a touch begins. The adapter keeps the one open row in recyclers, so touching
 * another row or tapping the open one closes it. Row taps, delete taps and accept taps are passed
 * by position to listeners that the owner sets.
 */
package com.symevik.remes.ui.friend.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.interfaces.OnAddFriendClickListener;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.interfaces.OnItemDeleteClickListener;
import com.symevik.remes.ui.friend.bean.FriendApplyListBean;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.view.RecyclerItemView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ApplyFriendAdapter extends RecyclerView.Adapter<ApplyFriendAdapter.ViewHolder> implements RecyclerItemView.onSlidingButtonListener {
	/**
	 * Backing list, held by reference and read on every bind and count, so a caller that changes
	 * it must notify the adapter.
	 */
	private List<FriendApplyListBean.FriendApplyData> itemList;
	private Context mContext;

	private OnItemClickListener onItemClickListener;
	private OnItemDeleteClickListener onItemDeleteClickListener;
	private OnAddFriendClickListener onAddFriendClickListener;

	/**
	 * The row whose sliding menu was last reported open, or null when none is; menuIsOpen and
	 * closeMenu both work from this one field.
	 */
	private RecyclerItemView recyclers;

	public ApplyFriendAdapter(Context context, List<FriendApplyListBean.FriendApplyData> itemList) {
		this.itemList = itemList;
		this.mContext = context;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder vh;
		vh = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_apply_item, parent, false));
		return (ViewHolder) vh;
	}

	/**
	 * Rebinds every row, which reads the theme tag from SPHelper again in onBindViewHolder and so
	 * repaints the theme-dependent text colors.
	 */
	public void notifyByThemeChanged() {
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		final FriendApplyListBean.FriendApplyData data = itemList.get(position);
		ImageLoader.getInstance().displayImage(data.user_avatr, holder.image, RemesApp.avatar_options);
		holder.text_name.setText(data.user_name);
		holder.text_content.setText(data.content);
		// Clears any listener and clickability left on a recycled holder; only the pending branch
		// below adds one back, and setting a listener makes the view clickable again.
		holder.text_option.setOnClickListener(null);
		holder.text_option.setClickable(false);
		// Status "2" shows the added label and "1" the accept button; any other value, such as
		// "0", shows the refused label.
		if (data.apply_status.equals("2")) {
			//已添加
			holder.text_option.setText("已添加");
			holder.text_option.setBackgroundResource(0);
			// Padding values are pixels, not dp, and every branch sets them so that a recycled
			// holder never keeps another branch's padding.
			holder.text_option.setPadding(14, 2, 14, 2);
			// Only theme tags 0 and 1 set a color; with any other tag the label keeps the color it
			// already had.
			if (SPHelper.getThemeTag() == 0) {
				holder.text_option.setTextColor(mContext.getResources().getColor(R.color.sub_text_color));
			} else if (SPHelper.getThemeTag() == 1) {
				holder.text_option.setTextColor(mContext.getResources().getColor(R.color.sub_text_color_warm));
			}
		} else if (data.apply_status.equals("1")) {
			//未处理
			holder.text_option.setText("同意");
			holder.text_option.setTextColor(Color.WHITE);
			holder.text_option.setBackgroundResource(R.drawable.button_all_round_bg_yellow_2dp);
			holder.text_option.setPadding(14, 2, 14, 2);
			// Only pending rows get a click listener here; other rows have it cleared above. The
			// listener must be set before the first pending row is tapped, or this throws.
			holder.text_option.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onAddFriendClickListener.onAddFriendClick(position);
				}
			});
		} else {
			//已经拒绝
			holder.text_option.setText("已拒绝");
			// 0xff << 24 is 0xff000000, so the OR leaves 0xffb1b1b1, an opaque grey.
			holder.text_option.setTextColor(0xffb1b1b1 | 0xff << 24);
			holder.text_option.setBackgroundResource(0);
			holder.text_option.setPadding(14, 2, 14, 2);
		}
		if (SPHelper.getThemeTag() == 0) {
			holder.text_content.setTextColor(mContext.getResources().getColor(R.color.sub_text_color));
		} else if (SPHelper.getThemeTag() == 1) {
			holder.text_content.setTextColor(mContext.getResources().getColor(R.color.sub_text_color_warm));
		}


		// Set on every bind from the screen width stored in SPHelper, so the front layout spans
		// the screen inside the sliding row.
		holder.layout_apply.getLayoutParams().width = SPHelper.getScreenWidth();
		// While any menu in the list is open, a tap on a row only closes that menu, and the item
		// click goes out only when none is open; the position is the one captured at bind time.
		holder.layout_apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuIsOpen()) {
					closeMenu();
				} else {
					onItemClickListener.onItemClick(position);
				}
			}
		});
		holder.text_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemDeleteClickListener.onItemDeleteClick(position);
			}
		});
	}

	public void setOnAddFriendClickListener(OnAddFriendClickListener onAddFriendClickListener) {
		this.onAddFriendClickListener = onAddFriendClickListener;
	}

	/**
	 * Defers to the default, so every row shares one view type and one layout.
	 */
	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public int getItemCount() {
		return itemList.size();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void setOnItemDeleteClickListener(OnItemDeleteClickListener onItemDeleteClickListener) {
		this.onItemDeleteClickListener = onItemDeleteClickListener;
	}

	@Override
	public void onMenuIsOpen(View view) {
		// A row calls this when its menu opens; only the latest row is kept, replacing any earlier
		// one.
		recyclers = (RecyclerItemView) view;
	}

	@Override
	public void onDownOrMove(RecyclerItemView recyclerItemView) {
		// A touch on the row that is already open leaves it open, while a touch on any other row
		// closes the open one first.
		if (menuIsOpen()) {
			if (recyclers != recyclerItemView) {
				closeMenu();
			}
		}
	}

	//关闭菜单
	public void closeMenu() {
		// Expects an open row, which is why the callers here check menuIsOpen first: recyclers is
		// used before it is cleared.
		recyclers.closeMenu();
		recyclers = null;
	}

	public Boolean menuIsOpen() {
		if (recyclers != null) {
			return true;
		}
		return false;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView image;
		public TextView text_name, text_content, text_option, text_delete;
		private LinearLayout layout_apply;

		/**
		 * Looks up the row views once and registers this adapter with the row root, which the cast
		 * requires to be a RecyclerItemView, so that its menu events reach onMenuIsOpen and
		 * onDownOrMove.
		 */
		public ViewHolder(View view) {
			super(view);
			image = (ImageView) view.findViewById(R.id.image);
			text_name = (TextView) view.findViewById(R.id.text_name);
			text_content = (TextView) view.findViewById(R.id.text_content);
			text_option = (TextView) view.findViewById(R.id.text_option);
			layout_apply = (LinearLayout) view.findViewById(R.id.layout_apply);
			text_delete = (TextView) view.findViewById(R.id.text_delete);
			((RecyclerItemView) view).setSlidingButtonListener(ApplyFriendAdapter.this);
		}
	}
}
