/*
 * Response bean whose data is a list of entries, each with id, name and url strings.
 */
package com.symevik.remes.bean;

import java.io.Serializable;
import java.util.List;

public class BgmBean extends BaseBean implements Serializable {

	public List<BgmData> data;

	public class BgmData implements Serializable {
		public String id;
		public String name;
		public String url;
	}
}
