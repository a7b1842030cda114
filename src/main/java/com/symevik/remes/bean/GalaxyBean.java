/*
 * Response bean whose data is a list of GalaxyData records, each carrying text fields, an
 * ImageData list and a StarData object.
 */
package com.symevik.remes.bean;

import java.io.Serializable;
import java.util.List;

public class GalaxyBean extends BaseBean implements Serializable {

	public List<GalaxyData> data;

	/**
	 * Non-static inner class, so a GalaxyData can only be created through an enclosing GalaxyBean
	 * instance; the same holds for ImageData and StarData.
	 */
	public class GalaxyData implements Serializable {
		public String id;
		public String name;
		public String gender;
		/**
		 * The adapters show only the text before the first dash of each date.
		 */
		public String dateOfBirth;
		public String placeOfBirth;
		public String dateOfDeath;
		public String placeOfDeath;
		public String salutation;
		public String briefIntroduction;
		public String epitaph;
		public String avatr;
		public String occupation;
		public String bgm_id;
		public String imageListJson;
		/**
		 * MyCreateGalaxyAdapter compares this with "1", "3" and "4" to pick the badge.
		 */
		public String status;
		public List<ImageData> imgList;
		public String candles;
		public String flowers;
		public String pageviews;
		public String recallingType;
		public String recallingPlace;
		//图标坐标 x y
		public String recallingCoordinate;
		public String candles_type;
		public String flowers_type;
		/**
		 * Starts false on each new record.
		 */
		public boolean isSelected = false;
		public StarData star_statistics;
	}

	public class ImageData implements Serializable {
		public String id;
		public String imgName;
		public String imgHeight;
		public String imgWidth;
		public String star_id;
		public String upload_user_id;
		public String created_at;
		public String imgSize;
		public String imgUrl;
	}

	public class StarData implements Serializable {
		public String star_id;
		public String flowers;
		public String candles;
		public String pageviews;
	}

}
