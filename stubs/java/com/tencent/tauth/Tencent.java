// Stand-in for the QQ SDK's Tencent class (com.tencent.tauth): a sign-in and share service with
// no QQ app behind it. login() answers the listener on the main thread with ret=0, the openid of
// this device's user (generated once per app id and kept in SharedPreferences), a fresh
// access_token and expires_in; shareToQQ() answers onComplete. Neither starts an activity, so
// handleLoginData() has no pending result to hand over.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.UUID;

public class Tencent {

    private static final long EXPIRES_IN_SECONDS = 7776000L;

    private final String appId;
    private final Context context;
    private String openId;
    private String accessToken;
    private long expiresAtMillis;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Each call builds a new instance with its own session, unlike the QQ SDK, which keeps one
     * instance per app id.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public boolean isSessionValid() {
        return openId != null && accessToken != null && System.currentTimeMillis() < expiresAtMillis;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresInSeconds) {
        this.accessToken = accessToken;
        long seconds;
        try {
            seconds = Long.parseLong(expiresInSeconds);
        } catch (NumberFormatException e) {
            seconds = 0;
        }
        this.expiresAtMillis = System.currentTimeMillis() + seconds * 1000L;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject response = new JSONObject();
        String token = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
        String user = userOpenId();
        try {
            response.put("ret", 0);
            response.put("openid", user);
            response.put("access_token", token);
            response.put("expires_in", String.valueOf(EXPIRES_IN_SECONDS));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        setOpenId(user);
        setAccessToken(token, String.valueOf(EXPIRES_IN_SECONDS));
        answer(listener, response);
        return 0;
    }

    public void logout(Context context) {
        openId = null;
        accessToken = null;
        expiresAtMillis = 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        answer(listener, response);
    }

    /** Hands over a result that came back to onActivityResult; this stand-in leaves none. */
    public boolean handleLoginData(Intent data, IUiListener listener) {
        return false;
    }

    private String userOpenId() {
        SharedPreferences prefs = context.getSharedPreferences("tencent_qq_" + appId, Context.MODE_PRIVATE);
        String id = prefs.getString("openid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
            prefs.edit().putString("openid", id).apply();
        }
        return id;
    }

    private static void answer(final IUiListener listener, final JSONObject response) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
