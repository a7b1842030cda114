/*
 * Builds one banner page per galaxy entry for a ViewPager, filling it with avatar, name, a
 * birth-to-death year range, a shortened birthplace and the epitaph. The list, context and pager
 * are handed to GroupBaseBannerAdapter, and this class reads that base class's mContext and
 * mDataList. getView overrides the base class's page hook. Taps on the star area report the
 * position through the listener set with setOnItemClickListener, and the secondary text colors
 * follow the theme tag read from SPHelper.
 */
package com.symevik.remes.ui.friend.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.bean.GalaxyBean;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.utils.SPHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupCustomPagerAdapter extends GroupBaseBannerAdapter {
	public GroupCustomPagerAdapter(Context context, List<GalaxyBean.GalaxyData> list, ViewPager viewPager) {
		super(context, list, viewPager);
	}

	private OnItemClickListener onItemClickListener;

	@Override
	public View getView(final GalaxyBean.GalaxyData data, final int position) {

		// Inflated with no parent, so each call builds a fresh page view.
		View view = View.inflate(mContext, R.layout.story_detail_star_item, null);
		ImageView image_relative = (ImageView) view.findViewById(R.id.image_relative);
		TextView text_relative_name = (TextView) view.findViewById(R.id.text_relative_name);
		TextView text_relative_date = (TextView) view.findViewById(R.id.text_relative_date);

		TextView text_relative_address = (TextView) view.findViewById(R.id.text_relative_address);
		TextView text_relative_desc = (TextView) view.findViewById(R.id.text_relative_desc);
		LinearLayout layout_star = (LinearLayout) view.findViewById(R.id.layout_star);

		// Fields are read from mDataList at position, not from the data parameter.
		GalaxyBean.GalaxyData item = mDataList.get(position);

		ImageLoader.getInstance().displayImage(item.avatr, image_relative, RemesApp.options);
		text_relative_name.setText(item.name);

		String birth_year = getYear(item.dateOfBirth);
		String death_year = getYear(item.dateOfDeath);
		// For birth "1930-05-01" and death "2010-11-20", this shows "1930-2010".
		text_relative_date.setText(birth_year + "-" + death_year);

		String place_str = getPlace(item.placeOfBirth);

		text_relative_address.setText(place_str);
		text_relative_desc.setText(item.epitaph);
		layout_star.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClickListener.onItemClick(position);
			}
		});

		// Tag 0 and tag 1 choose between the two sub-text color sets. Any other tag leaves the
		// colors from the layout.
		if (SPHelper.getThemeTag() == 0) {
			text_relative_date.setTextColor(mContext.getResources().getColor(R.color.sub_text_color));
			text_relative_address.setTextColor(mContext.getResources().getColor(R.color.sub_text_color));
			text_relative_desc.setTextColor(mContext.getResources().getColor(R.color.sub_text_color));
		} else if (SPHelper.getThemeTag() == 1) {
			text_relative_date.setTextColor(mContext.getResources().getColor(R.color.sub_text_color_warm));
			text_relative_address.setTextColor(mContext.getResources().getColor(R.color.sub_text_color_warm));
			text_relative_desc.setTextColor(mContext.getResources().getColor(R.color.sub_text_color_warm));
		}

		return view;
	}

	private String getPlace(String place) {
		// Splits on '-'. Exactly three parts keep only the first two, so "A-B-C" becomes "A-B".
		// Any other part count returns the input unchanged.
		String[] strings = place.split("-");
		if (strings.length == 3) {
			return strings[0] + "-" + strings[1];
		}
		return place;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Returns the text before the first '-', or the whole string when it has none; "1930-05-01"
	 * gives "1930".
	 */
	private String getYear(String time) {
		String[] strings = time.split("-");
		return strings[0];
	}
}
