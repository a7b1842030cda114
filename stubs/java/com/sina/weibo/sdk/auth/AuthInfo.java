// Stand-in for the Weibo SDK 4.x AuthInfo (com.sina.weibo.sdk.auth): the app key the app signs in
// with (redirect url and scope are accepted; this stand-in has no web sign-in page).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    private final String appKey;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
