/*
 * Plain serializable holder for WeChat authorization token fields, all public strings, expires_in
 * included.
 */
package com.symevik.remes.share.bean;

import java.io.Serializable;

public class WxAuthTokenBean implements Serializable
{

    public String access_token;
    public String unionid;
    public String refresh_token;
    public String openid;
    public String scope;
    public String expires_in;
}
