/*
 * Shows GalaxyData records as RecyclerView cards inflated from galaxy_item_relation, with no
 * status or edit controls. onBindViewHolder loads the avatar through ImageLoader, fills in the
 * name, year span, shortened place and epitaph, sizes the card from the screen width and applies
 * the current theme tag. Card taps go to the OnItemClickListener, which must be set before any
 * tap. notifyByThemeChanged rebinds all rows so a new theme shows.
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
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.SPHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyMovingGalaxyAdapter extends RecyclerView.Adapter<MyMovingGalaxyAdapter.ViewHolder> {

	/**
	 * The caller's list is held directly, so getItemCount and binding read it live.
	 */
	private List<GalaxyBean.GalaxyData> itemList;
	private OnItemClickListener onItemClickListener;
	private Context mContext;

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public View galaxy_view;
		public ImageView image;
		public TextView text_name;
		public TextView text_date;
		public TextView text_address;
		public TextView text_desc;
		public RelativeLayout layout_galaxy;

		public ViewHolder(View v) {
			super(v);
			galaxy_view = v.findViewById(R.id.galaxy_view);
			image = (ImageView) v.findViewById(R.id.image);
			text_name = (TextView) v.findViewById(R.id.text_name);
			text_date = (TextView) v.findViewById(R.id.text_date);
			text_address = (TextView) v.findViewById(R.id.text_address);
			text_desc = (TextView) v.findViewById(R.id.text_desc);
			layout_galaxy = (RelativeLayout) v.findViewById(R.id.layout_galaxy);
			//item监听器
			v.setOnClickListener(this);

		}

		/**
		 * The position is read when the row is tapped, so it follows inserts or removals the
		 * adapter was notified of.
		 */
		@Override
		public void onClick(View v) {
			onItemClickListener.onItemClick(getAdapterPosition());
		}
	}

	public MyMovingGalaxyAdapter(Context context, List<GalaxyBean.GalaxyData> list) {
		this.itemList = list;
		mContext = context;
	}

	/**
	 * Default type, so every row uses one layout.
	 */
	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.galaxy_item_relation, parent, false);
		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		GalaxyBean.GalaxyData galaxyData = itemList.get(position);

		ImageLoader.getInstance().displayImage(galaxyData.avatr, holder.image, RemesApp.avatar_options);
		holder.text_name.setText(galaxyData.name);
		// Each date contributes only its text before the first dash, so "1950-03-02" and
		// "2020-01-05" show as "1950 - 2020".
		holder.text_date.setText(getYear(galaxyData.dateOfBirth) + " - " + getYear(galaxyData.dateOfDeath));
		holder.text_address.setText(getPlace(galaxyData.placeOfBirth));
		holder.text_desc.setText(galaxyData.epitaph);

		// Screen width less 15dp per side, with height at 0.51 of it, so a 990px width gives a
		// 504px card.
		int itemWidth = SPHelper.getScreenWidth() - DensityUtil.dip2px(mContext, 15) * 2;
		//设置条目的大小
		holder.layout_galaxy.getLayoutParams().width = itemWidth;
		holder.layout_galaxy.getLayoutParams().height = (int) (itemWidth * 0.51);
		//设置头像的大小
		holder.image.getLayoutParams().width = DensityUtil.dip2px(mContext, 114);
		holder.image.getLayoutParams().height = DensityUtil.dip2px(mContext, 148);

		// Tag 0 gives a white background at alpha 0.1 and tag 1 a black one at 0.3; other tags
		// leave a recycled row's earlier look.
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
		//中国-北京市-海淀区
		String[] strings = placeOfBirth.split("-");
		// Only exactly three parts are cut to two, so two or four parts return the input
		// unchanged.
		if (strings.length == 3) {
			return strings[0] + "-" + strings[1];
		} else {
			return placeOfBirth;
		}
	}

	//获取出生年月日的年
	private String getYear(String dateOfBirth) {
		// Without a dash the whole string is returned as the year.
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

	/**
	 * The data is unchanged; the rebind just reruns the theme branch.
	 */
	public void notifyByThemeChanged() {
		notifyDataSetChanged();
	}
}
