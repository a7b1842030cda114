// Stand-in for the Weibo SDK 4.x AccessTokenKeeper (com.sina.weibo.sdk.auth): keeps the signed-in
// token in SharedPreferences.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;

public class AccessTokenKeeper {

    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_TIME = "expires_time";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        prefs(context).edit()
                .putString(KEY_UID, token.getUid())
                .putString(KEY_ACCESS_TOKEN, token.getToken())
                .putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
                .apply();
    }

    /** The kept token, or an empty (not valid) one. */
    public static Oauth2AccessToken readAccessToken(Context context) {
        if (context == null) {
            return new Oauth2AccessToken();
        }
        SharedPreferences prefs = prefs(context);
        return new Oauth2AccessToken(prefs.getString(KEY_UID, ""),
                prefs.getString(KEY_ACCESS_TOKEN, ""), prefs.getLong(KEY_EXPIRES_TIME, 0));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
