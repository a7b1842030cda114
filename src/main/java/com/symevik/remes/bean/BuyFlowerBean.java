/*
 * Response bean whose data object holds type, acoin and integral, all stored as strings.
 */
package com.symevik.remes.bean;

import java.io.Serializable;

public class BuyFlowerBean extends BaseBean implements Serializable {

	public BuyFlowerData data;

	public class BuyFlowerData implements Serializable {
		public String type;
		public String acoin;
		public String integral;
	}
}
