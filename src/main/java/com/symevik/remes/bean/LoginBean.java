/*
 * Response bean whose data is a single string, alongside the inherited code and msg.
 */
package com.symevik.remes.bean;

import java.io.Serializable;

public class LoginBean extends BaseBean implements Serializable {

	public String data;

}
