/*
 * Pairs a title with a list of country entries. Unlike the response beans, it has no code or msg
 * fields.
 */
package com.symevik.remes.bean;

import java.io.Serializable;
import java.util.List;

public class CountryCodeTitleBean implements Serializable {

	public String title;
	public List<CountryCodeData> codeList;

	public static class CountryCodeData implements Serializable {
		public String country;
		public String simple_name;
		public String code;
	}
}
