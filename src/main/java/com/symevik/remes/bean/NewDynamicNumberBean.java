/*
 * Response bean carrying one num string inside data, alongside the inherited code and msg.
 */
package com.symevik.remes.bean;

import java.io.Serializable;

public class NewDynamicNumberBean extends BaseBean implements Serializable {

	public DynamicNumberData data;

	public class DynamicNumberData implements Serializable {
		public String num;
	}
}
