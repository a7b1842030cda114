/*
 * Response bean whose data object holds token, nickname, avatr, openid and is_bind, all kept as
 * strings.
 */
package com.symevik.remes.bean;

import java.io.Serializable;

public class ThirdLoginBean extends BaseBean implements Serializable {

	public ThirdLoginData data;

	public class ThirdLoginData implements Serializable {
		public String token;
		public String nickname;
		public String avatr;
		public String openid;
		public String is_bind;
	}
}
