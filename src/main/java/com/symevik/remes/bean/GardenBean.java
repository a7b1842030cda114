/*
 * Response bean whose data is a list of GardenData entries, each with string counts and ids, a
 * photo_url array and two flags.
 */
package com.symevik.remes.bean;

import java.io.Serializable;
import java.util.List;

public class GardenBean extends BaseBean implements Serializable {

	public List<GardenData> data;

	/**
	 * Static nested class, so entries can be built without a GardenBean; isSelected and
	 * isCanOption start false on each one.
	 */
	public static class GardenData implements Serializable {

		public String id;
		public String user_id;
		public String star_id;
		public String content;
		public String moving_type;
		public String flowers;
		public String candles;
		public String created_at;
		public String pageviews;
		public String status;
		public String flowers_type;
		public String candles_type;
		public String movings;
		public String commets;
		public String shares;
		public String permission;
		public String star_name;
		public String user_name;
		public String user_avatr;
		public boolean isSelected = false;
		public boolean isCanOption = false;
		public String[] photo_url;
	}

}
