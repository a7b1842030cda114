/*
 * Lists friends as sliding rows that show an avatar and a name. Tapping a row opens that friend's
 * PersonalCenterActivity, and the row's slide-out delete view sends the position to a delete
 * listener. As in the request list, the adapter tracks the one row whose menu is open in recyclers
 * and closes it when another row is touched. A tap while a menu is open closes the menu instead of
 * opening the friend's screen.
 */
package com.symevik.remes.ui.friend.adapter;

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
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.interfaces.OnItemDeleteClickListener;
import com.symevik.remes.ui.friend.bean.FriendBean;
import com.symevik.remes.ui.mine.PersonalCenterActivity;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.view.RecyclerItemView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.ViewHolder> implements RecyclerItemView.onSlidingButtonListener {
	private List<FriendBean.FriendData> itemList;
	private Context mContext;

	private OnItemDeleteClickListener onItemDeleteClickListener;

	/**
	 * The row whose menu was last reported open, or null; shared by the touch callbacks and the
	 * row tap handler.
	 */
	private RecyclerItemView recyclers;

	public FriendAdapter(Context context, List<FriendBean.FriendData> itemList) {
		this.itemList = itemList;
		this.mContext = context;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder vh;
		vh = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_delete_item, parent, false));
		return (ViewHolder) vh;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		final FriendBean.FriendData item = itemList.get(position);
		ImageLoader.getInstance().displayImage(item.avatr, holder.image, RemesApp.avatar_options);
		holder.text_name.setText(item.name);
		// Set on every bind from the screen width in SPHelper, so the front layout spans the
		// screen inside the sliding row.
		holder.layout_friend.getLayoutParams().width = SPHelper.getScreenWidth();
		holder.layout_friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a menu open anywhere in the list, the tap only closes it and no screen is
				// opened.
				if (menuIsOpen()) {
					closeMenu();
				} else {
					Intent intent = new Intent(mContext, PersonalCenterActivity.class);
					// The friend's id travels as the "userId" extra.
					intent.putExtra("userId", item.id);
					// The cast requires mContext to be an Activity; the avatar is shared into the
					// new screen under the transition name "centerAvatar", which the target view
					// must use for the animation to match.
					ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) mContext,
							holder.image, "centerAvatar");
					mContext.startActivity(intent, compat.toBundle());
				}
			}
		});
		holder.text_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the position captured at bind time; the owner decides how to remove the
				// item and refresh the list.
				onItemDeleteClickListener.onItemDeleteClick(position);
			}
		});
	}

	public void setOnItemDeleteClickListener(OnItemDeleteClickListener onItemDeleteClickListener) {
		this.onItemDeleteClickListener = onItemDeleteClickListener;
	}


	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public int getItemCount() {
		return itemList.size();
	}

	@Override
	public void onMenuIsOpen(View view) {
		// Only the most recently opened row is remembered.
		recyclers = (RecyclerItemView) view;
	}

	@Override
	public void onDownOrMove(RecyclerItemView recyclerItemView) {
		if (menuIsOpen()) {
			// A touch on the row that is already open leaves it open, while any other row closes
			// it first.
			if (recyclers != recyclerItemView) {
				closeMenu();
			}
		}
	}

	//关闭菜单
	public void closeMenu() {
		// Callers check menuIsOpen first, because recyclers is used before it is cleared.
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
		public TextView text_name, text_delete;
		public LinearLayout layout_friend;

		/**
		 * The cast requires the inflated root to be a RecyclerItemView; registering this adapter
		 * routes that row's menu events to onMenuIsOpen and onDownOrMove.
		 */
		public ViewHolder(View view) {
			super(view);
			image = (ImageView) view.findViewById(R.id.image);
			text_name = (TextView) view.findViewById(R.id.text_name);
			layout_friend = (LinearLayout) view.findViewById(R.id.layout_friend);
			text_delete = (TextView) view.findViewById(R.id.text_delete);
			((RecyclerItemView) view).setSlidingButtonListener(FriendAdapter.this);
		}
	}

}
