/*
 * Builds each banner page from one StarData entry. It inflates the star item layout, loads the
 * avatar through ImageLoader, and shows the name, the birth and death years, a shortened
 * birthplace and the epitaph. It colors the secondary texts by the saved theme tag. A click on a
 * page's layout passes that page's padded position to the listener given through
 * setOnItemClickListener.
 */
package com.symevik.remes.ui.story.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.ui.story.bean.StoryDetailBean;
import com.symevik.remes.utils.SPHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * This adapter is to enable multi item view inside a ViewPager. Simply by implementing
 * customised view generation, one can display a series of multiple view like carousel.
 */
public class CustomPagerAdapter extends BaseBannerAdapter {
	
	private OnItemClickListener onItemClickListener;
	public CustomPagerAdapter(Context context, List list, ViewPager viewPager) {
		// The base constructor builds every page, so getView runs inside this call. The click
		// listener is read only when a page is clicked, so it can be set afterwards.
		super(context, list, viewPager);
	}
	
	@Override
	public View getView(StoryDetailBean.StarData starData, final int position) {
		View view = View.inflate(mContext,R.layout.story_detail_star_item,null);
		ImageView image = (ImageView) view.findViewById(R.id.image_relative);
		TextView text_relative_name = (TextView) view.findViewById(R.id.text_relative_name);
		TextView text_relative_date = (TextView) view.findViewById(R.id.text_relative_date);
		TextView text_relative_address = (TextView) view.findViewById(R.id.text_relative_address);
		TextView text_relative_desc = (TextView) view.findViewById(R.id.text_relative_desc);
		LinearLayout layout_item = (LinearLayout) view.findViewById(R.id.layout_star);
		// The shown entry is read from the padded list at position. For example, page 0 of
		// [C,A,B,C,A] gets pos 3 and shows C.
		StoryDetailBean.StarData dataBean = mDataList.get(position);
		ImageLoader.getInstance().displayImage(dataBean.avatr, image, RemesApp.options);
		text_relative_name.setText(dataBean.name);
		// Dates "1900-05-01" and "1980-02-03" give "1900-1980".
		String date = getYear(dataBean.dateOfBirth) + "-" + getYear(dataBean.dateOfDeath);
		text_relative_date.setText(date);
		text_relative_address.setText(getPlace(dataBean.placeOfBirth));
		text_relative_desc.setText(dataBean.epitaph);
		
		layout_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both pages of one item report the same padded index, e.g. 1 for either copy of
				// A.
				onItemClickListener.onItemClick(position);
			}
		});
		
		// Tag 0 and tag 1 pick the two sub text colors; any other tag leaves the layout's own
		// colors.
		if (SPHelper.getThemeTag() == 0) {
			//主题设置----------------------------------------------------------------------------------
			text_relative_date.setTextColor(mContext.getResources().getColor(R.color.sub_text_color));
			text_relative_address.setTextColor(mContext.getResources().getColor(R.color.sub_text_color));
			text_relative_desc.setTextColor(mContext.getResources().getColor(R.color.sub_text_color));
		} else if (SPHelper.getThemeTag() == 1) {
			//主题设置----------------------------------------------------------------------------------
			text_relative_date.setTextColor(mContext.getResources().getColor(R.color.sub_text_color_warm));
			text_relative_address.setTextColor(mContext.getResources().getColor(R.color.sub_text_color_warm));
			text_relative_desc.setTextColor(mContext.getResources().getColor(R.color.sub_text_color_warm));
			//----------------------------------------------------------------------------------------
		}

		
		return view;
	}
	
	/**
	 * 地点显示，只显示到省
	 * @param value
	 * @return
	 */
	private String getPlace(String value){
		String[] arr = value.split("-");
		// Exactly three parts keep the first two, so "a-b-c" becomes "a-b"; fewer or more parts
		// return the value unchanged.
		if (arr.length == 3) {
			return arr[0] + "-" + arr[1];
		} else {
			return value;
		}
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	/**
	 * 获得出生到去世时间的年份
	 * @param date
	 * @return
	 */
	private String getYear(String date){
		// The year is the text before the first '-'; a date with no '-' comes back whole.
		String[] arr = date.split("-");
		return arr[0];
	}
}
