/*
 * Plain serializable holder for a WeChat user's profile fields; every field, sex included, is
 * stored as a public string.
 */
package com.symevik.remes.share.bean;

import java.io.Serializable;

public class WxAuthUserInfoBean implements Serializable
{

    public String province;
    public String city;
    public String openid;
    public String unionid;
    public String headimgurl;
    public String sex;
    public String country;
    public String nickname;

}
