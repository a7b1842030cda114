// Stand-in for the Weibo SDK 4.x WbShareHandler (com.sina.weibo.sdk.share): a share service with
// no Weibo app behind it. shareMessage() accepts the message and, as the Weibo app would on
// return, delivers a "shared" result to the sharing activity's onActivityResult (request code
// SHARE_REQUEST_CODE, RESULT_OK) on the main thread; the activity passes it to doResultIntent(),
// which answers the callback. Intents without a share result are ignored.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

import java.lang.reflect.Method;

public class WbShareHandler {

    public static final int SHARE_REQUEST_CODE = 765;
    private static final String EXTRA_RESULT = "_weibo_resp_errcode";
    private static final int RESULT_SHARED = 0;
    private static final int RESULT_CANCELLED = 1;

    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return true;
    }

    /** This stand-in shows no progress, so the colour is not used. */
    public void setProgressColor(int color) {
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        final Intent result = new Intent();
        boolean empty = message == null
                || (message.textObject == null && message.imageObject == null && message.mediaObject == null);
        result.putExtra(EXTRA_RESULT, empty ? RESULT_CANCELLED : RESULT_SHARED);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliverResult(result);
            }
        });
    }

    /** Answers the callback with the share result carried by data, if it carries one. */
    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (data == null || callback == null || !data.hasExtra(EXTRA_RESULT)) {
            return;
        }
        int code = data.getIntExtra(EXTRA_RESULT, -1);
        if (code == RESULT_SHARED) {
            callback.onWbShareSuccess();
        } else if (code == RESULT_CANCELLED) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }

    private void deliverResult(Intent result) {
        if (activity.isFinishing()) {
            return;
        }
        try {
            // The framework's own path to onActivityResult (what a returning activity uses).
            Method dispatch = Activity.class.getDeclaredMethod("dispatchActivityResult",
                    String.class, int.class, int.class, Intent.class, String.class);
            dispatch.setAccessible(true);
            dispatch.invoke(activity, null, SHARE_REQUEST_CODE, Activity.RESULT_OK, result, "weibo share");
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w("WbShareHandler", "could not deliver the share result", e);
        }
    }
}
