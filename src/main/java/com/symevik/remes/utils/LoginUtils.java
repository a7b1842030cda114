/*
 * Sends the user back to LoadingActivity to log in: directly, for a result, or after an
 * expired-token notice. The notice path shows one non-cancelable TokenNoticeDialog at a time,
 * guarded by a static flag shared by every caller. Its button blanks the stored login fields
 * through SPHelper and restarts LoadingActivity in a fresh task, so SPHelper must already be
 * initialised.
 */
package com.symevik.remes.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.symevik.remes.LoadingActivity;
import com.symevik.remes.R;
import com.symevik.remes.dialog.TokenNoticeDialog;

public class LoginUtils {
    /**
     * Shared by every activity: true from the moment loginAgain shows a dialog until that dialog's
     * button or window-detach callback sets it back to false.
     */
    private static boolean isDialogShown;  //token过期弹窗是否已经展示

    /**
     * 跳转到登录页
     */
    public static void skipToLogin(Activity activity){
        //页面跳转
        Intent jumpIntent = new Intent(activity, LoadingActivity.class);
        // Both extras go to LoadingActivity; here the flag is fixed to "personal_info", while
        // skipToLoginForResult lets the caller choose it.
        jumpIntent.putExtra("isExit",true);
        jumpIntent.putExtra("flag","personal_info");
        activity.startActivity(jumpIntent);
    }

    /**
     * The result comes back to the given activity's onActivityResult under requestCode.
     */
    public static void skipToLoginForResult(Activity activity,int requestCode,String tag){
        Intent intent= new Intent(activity, LoadingActivity.class);
        intent.putExtra("flag",tag);
        intent.putExtra("isExit",true);
        activity.startActivityForResult(intent,requestCode);
    }


    /**
     * token失效，提示并清除登录信息后重新登录
     */
    public static void loginAgain(final Activity activity){
        // The static flag keeps repeated token failures from stacking dialogs; it is reset when
        // the dialog button is clicked or when the dialog's window goes away with its activity.
        if(!isDialogShown){
            isDialogShown = true;
            TokenNoticeDialog tnd = new TokenNoticeDialog(activity,R.style.dialog);
            // Back presses and outside touches leave the dialog up, so the user has to press its
            // button to go on.
            tnd.setCancelable(false);
            tnd.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Covers the dialog vanishing without a click, for example with its activity;
                    // otherwise the flag would stay true and no later token failure could show a
                    // dialog.
                    isDialogShown = false;
                }
            });
            tnd.setOnDeleteClickListener(new TokenNoticeDialog.OnDeleteClickListener() {
                @Override
                public void onDeleteClick() {
                    // Reset before restarting so the next expired token can show a new dialog.
                    isDialogShown = false;

                    // Keys are blanked to "" rather than removed; the matching SPHelper getters
                    // also return "" for a missing key.
                    SPHelper.setUid("");
                    SPHelper.setLoginUserId("");
                    SPHelper.setMissingValue("");
                    SPHelper.setPassword("");
                    SPHelper.setIdentityStatus("");
                    //页面跳转
                    Intent intent = new Intent(activity,LoadingActivity.class);
                    intent.putExtra("isExit",true);
                    //清除activityStack
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                }
            });
            tnd.show();
        }
    }
}
