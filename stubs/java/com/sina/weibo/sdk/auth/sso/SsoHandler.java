// Stand-in for the Weibo SDK 4.x SsoHandler (com.sina.weibo.sdk.auth.sso): a sign-in service with
// no Weibo app behind it. authorize() answers onSuccess on the main thread with the uid of this
// device's user (generated once per app key and kept in SharedPreferences) and a fresh token
// valid for 30 days. It starts no activity, so authorizeCallBack() has nothing to hand over.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;

import java.util.Random;
import java.util.UUID;

public class SsoHandler {

    private static final long EXPIRES_IN_MILLIS = 30L * 24 * 60 * 60 * 1000;

    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Asks no Weibo app or web page, unlike the Weibo SDK: the token is made up, and cancel or
     * failure never comes.
     */
    public void authorize(final WbAuthListener listener) {
        final Oauth2AccessToken token = new Oauth2AccessToken(userUid(),
                "2.00" + UUID.randomUUID().toString().replace("-", ""),
                System.currentTimeMillis() + EXPIRES_IN_MILLIS);
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(token);
            }
        });
    }

    /** Hands over a sign-in result that came back to onActivityResult; this stand-in leaves none. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    private String userUid() {
        String appKey = WbSdk.getAuthInfo() != null ? WbSdk.getAuthInfo().getAppKey() : "";
        SharedPreferences prefs = activity.getSharedPreferences("weibo_user_" + appKey, Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = String.valueOf(1000000000L + (long) (new Random().nextDouble() * 8999999999L));
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }
}
