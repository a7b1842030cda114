/*
 * Holds the code and msg strings inherited by the response beans that extend it.
 */
package com.symevik.remes.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {

	public String code;
	public String msg;

}
