/*
 * Shows GalaxyData records as RecyclerView cards. onBindViewHolder does all the per-row work: it
 * loads the avatar through ImageLoader, sizes the card and avatar, shortens dates and places
 * through getYear and getPlace, and sets badge and edit-area visibility from status. Card taps go
 * to the OnItemClickListener and edit-area taps go to the OnItemEditClickListener, so both setters
 * must run before rows can be tapped. The theme tag is reread on every bind.
 */
package com.symevik.remes.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.bean.GalaxyBean;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.interfaces.OnItemEditClickListener;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.SPHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyCreateGalaxyAdapter extends RecyclerView.Adapter<MyCreateGalaxyAdapter.ViewHolder> {

	/**
	 * This is the caller's own list, not a copy, so the caller must notify after changing it.
	 */
	private List<GalaxyBean.GalaxyData> itemList;
	private OnItemClickListener onItemClickListener;
	private OnItemEditClickListener onItemEditClickListener;
	private Context mContext;

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public View galaxy_view;
		public ImageView image;
		public ImageView image_status;
		public TextView text_name;
		public TextView text_date;
		public TextView text_address;
		public TextView text_desc;
		public RelativeLayout layout_edit_galaxy;
		public RelativeLayout layout_galaxy;

		public ViewHolder(View v) {
			super(v);
			galaxy_view = v.findViewById(R.id.galaxy_view);
			image = (ImageView) v.findViewById(R.id.image);
			text_name = (TextView) v.findViewById(R.id.text_name);
			text_date = (TextView) v.findViewById(R.id.text_date);
			text_address = (TextView) v.findViewById(R.id.text_address);
			text_desc = (TextView) v.findViewById(R.id.text_desc);
			image_status = (ImageView) v.findViewById(R.id.image_status);
			layout_edit_galaxy = (RelativeLayout) v.findViewById(R.id.layout_edit_galaxy);
			layout_galaxy = (RelativeLayout) v.findViewById(R.id.layout_galaxy);
			//item监听器
			v.setOnClickListener(this);

		}

		/**
		 * Reads the position at tap time, so it matches the row's current place in the adapter.
		 */
		@Override
		public void onClick(View v) {
			onItemClickListener.onItemClick(getAdapterPosition());
		}
	}

	public MyCreateGalaxyAdapter(Context context, List<GalaxyBean.GalaxyData> itemList) {
		this.itemList = itemList;
		mContext = context;
	}

	/**
	 * Returns the default type, so all rows share the one layout inflated in onCreateViewHolder.
	 */
	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public MyCreateGalaxyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.galaxy_my_create_item, parent, false);
		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		GalaxyBean.GalaxyData galaxyData = itemList.get(position);

		ImageLoader.getInstance().displayImage(galaxyData.avatr, holder.image, RemesApp.avatar_options);
		// Card width is the screen width less 15dp on each side, and its height is 0.51 of that
		// width. If 15dp is 45px on a 1080px screen, width is 990 and height is (int) 504.9 = 504.
		int itemWidth = SPHelper.getScreenWidth() - DensityUtil.dip2px(mContext, 15) * 2;
		//设置条目的大小
		holder.layout_galaxy.getLayoutParams().width = itemWidth;
		holder.layout_galaxy.getLayoutParams().height = (int) (itemWidth * 0.51);
		//设置头像的大小
		holder.image.getLayoutParams().width = DensityUtil.dip2px(mContext, 114);
		holder.image.getLayoutParams().height = DensityUtil.dip2px(mContext, 148);

		holder.text_name.setText(galaxyData.name);
		holder.text_date.setText(getYear(galaxyData.dateOfBirth) + " - " + getYear(galaxyData.dateOfDeath));
		holder.text_address.setText(getPlace(galaxyData.placeOfBirth));
		holder.text_desc.setText(galaxyData.epitaph);

		// "1" shows badge status_shz without the edit area, "3" and "4" show the edit area with
		// status_wtg or status_cg, and any other value hides both. Every branch sets both views,
		// so a recycled row keeps no old state.
		String status = galaxyData.status;
		if (status.equals("1")) {
			holder.layout_edit_galaxy.setVisibility(View.GONE);
			holder.image_status.setVisibility(View.VISIBLE);
			holder.image_status.setImageResource(R.mipmap.status_shz);
		} else if (status.equals("3")) {
			holder.layout_edit_galaxy.setVisibility(View.VISIBLE);
			holder.image_status.setVisibility(View.VISIBLE);
			holder.image_status.setImageResource(R.mipmap.status_wtg);
		} else if (status.equals("4")) {
			holder.layout_edit_galaxy.setVisibility(View.VISIBLE);
			holder.image_status.setVisibility(View.VISIBLE);
			holder.image_status.setImageResource(R.mipmap.status_cg);
		} else {
			holder.layout_edit_galaxy.setVisibility(View.GONE);
			holder.image_status.setVisibility(View.GONE);
		}

		// A new listener is set on each bind and reports the position given to this bind, whereas
		// card taps read the position when tapped.
		holder.layout_edit_galaxy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemEditClickListener.onItemEditClick(position);
			}
		});

		// Any tag other than 0 or 1 leaves the look a recycled row last had.
		if (SPHelper.getThemeTag() == 0) {
			holder.galaxy_view.setAlpha(0.1f);
			holder.galaxy_view.setBackgroundResource(R.drawable.button_all_round_bg_white_8dp);
		} else if (SPHelper.getThemeTag() == 1) {
			holder.galaxy_view.setAlpha(0.3f);
			holder.galaxy_view.setBackgroundResource(R.drawable.button_all_round_bg_black_8dp);
		}
	}

	//获取地址的前两位
	private String getPlace(String placeOfBirth) {
		// Trims only when there are exactly three dash-separated parts: "A-B-C" gives "A-B", while
		// "A-B" or "A-B-C-D" come back whole.
		String[] strings = placeOfBirth.split("-");
		if (strings.length == 3) {
			return strings[0] + "-" + strings[1];
		} else {
			return placeOfBirth;
		}
	}

	//获取出生年月日的年
	private String getYear(String dateOfBirth) {
		// "1950-03-02" gives "1950", and text without a dash comes back whole.
		String[] s = dateOfBirth.split("-");
		return s[0];
	}

	@Override
	public int getItemCount() {
		return itemList.size();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void setOnItemEditClickListener(OnItemEditClickListener onItemEditClickListener) {
		this.onItemEditClickListener = onItemEditClickListener;
	}

	/**
	 * Rebinds all rows so the theme branch reruns with the current tag.
	 */
	public void notifyByThemeChanged() {
		notifyDataSetChanged();
	}
}
