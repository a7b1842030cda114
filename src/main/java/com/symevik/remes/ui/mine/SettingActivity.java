/*
 * Settings screen that shows the app's cache size, clears the cache on a background task, and logs
 * out or deletes the account after a confirmation dialog. Both account actions POST the stored
 * device id. On a "200" reply they wipe the same stored login values and restart at
 * LoadingActivity in a fresh task. The cache label is computed in initView and recomputed after
 * clearing, and the progressDialog field is shared between the task's constructor and its
 * completion step. notifyByThemeChanged re-resolves themed backgrounds and arrow icons so the
 * screen follows a theme switch.
 */
package com.symevik.remes.ui.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.LoadingActivity;
import com.symevik.remes.R;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.dialog.DeleteAccountDialog;
import com.symevik.remes.dialog.ExitDialog;
import com.symevik.remes.interfaces.OnExitListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.utils.DataCleanManager;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseActivity {
    private TextView text_cache_size;
    /**
     * Starts as "0K" so the label has a value even if the first size lookup throws; a later failed
     * lookup keeps whatever size was last read.
     */
    private String cacheSize = "0K";
    /**
     * Created and shown by CleanCacheTask's constructor and dismissed in its onPostExecute, so
     * only the most recent task's dialog is tracked.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        text_cache_size = (TextView) findViewById(R.id.text_cache_size);
        // A failing size lookup is only logged, so the screen still opens with the default or
        // previous value.
        try {
            cacheSize = DataCleanManager.getTotalCacheSize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null or empty results fall back to "0K" rather than a blank label.
        if (!TextUtils.isEmpty(cacheSize)) {
            text_cache_size.setText(cacheSize);
        } else {
            text_cache_size.setText("0K");
        }
    }

    public void back(View view) {
        finish();
    }

    /**
     * Click handler. Deletion only runs from the dialog's delete callback, and a tap outside the
     * dialog cancels it without deleting.
     */
    public void deleteAccount(View view) {
        DeleteAccountDialog deleteAccountDialog = new DeleteAccountDialog(this, R.style.dialog);
        deleteAccountDialog.setCanceledOnTouchOutside(true);
        deleteAccountDialog.setOnDeleteClickListener(new DeleteAccountDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                doDeleteAccount();
            }
        });
        deleteAccountDialog.show();
    }

    private void doDeleteAccount() {
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(this);
        String deleteUrl = "http://app-server.example/api/user/delete";
        Map<String, String> map = new HashMap<>();
        // Only the device id goes in this map; no user id or password is added here.
        map.put("device_id", SPHelper.getDeviceId());
        gsonRequestHelper.sendPOSTRequest(deleteUrl, BaseBean.class, map, true, null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                // A null response does nothing at all: no toast and no change to stored state.
                if (response != null) {
                    BaseBean base = (BaseBean) response;
                    // Only the literal code "200" counts as success; any other code shows the
                    // server's message and leaves the stored login untouched.
                    if (base.code.equals("200")) {
                        // Reads the username before navigating away, so the toast names the
                        // account that was removed.
                        ToastUtils.showText(SettingActivity.this, "账户：" + SPHelper.getUsername() + "已注销");
                        // Blanks the stored uid, login id, password, identity status and one more
                        // stored value, the same set doLogout clears, so LoadingActivity starts
                        // without these login values.
                        SPHelper.setUid("");
                        SPHelper.setLoginUserId("");
                        SPHelper.setMissingValue("");
                        SPHelper.setPassword("");
                        SPHelper.setIdentityStatus("");
                        Intent intent = new Intent(SettingActivity.this, LoadingActivity.class);
                        // NEW_TASK with CLEAR_TASK finishes every activity in the current task, so
                        // Back cannot return to screens from the ended session.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // Both account paths set this extra to true before restarting at
                        // LoadingActivity.
                        intent.putExtra("isExit", true);
                        startActivity(intent);
                    } else {
                        ToastUtils.showText(SettingActivity.this, base.msg);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    public void skipToAccountSafe(View view) {
        Intent intent = new Intent(this, AccountSafeActivity.class);
        startActivity(intent);
    }

    public void skipToMessageSetting(View view) {
        Intent intent = new Intent(this, MessageSettingActivity.class);
        startActivity(intent);
    }

    public void skipToAboutUs(View view) {
        Intent intent = new Intent(this, AboutUsActivity.class);
        startActivity(intent);
    }

    public void logout(View view) {
        // Unlike the delete dialog, this one ignores outside taps, so logout needs an explicit
        // choice.
        ExitDialog exitDialog = new ExitDialog(this, "确认退出登录吗？", R.style.dialog);
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.setOnExitListener(new OnExitListener() {
            @Override
            public void onExit() {
                doLogout();
            }
        });
        exitDialog.show();
    }

    private void doLogout() {
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(this);
        String logoutUrl = "http://app-server.example/api/user/logout";
        Map<String, String> map = new HashMap<>();
        map.put("device_id", SPHelper.getDeviceId());
        gsonRequestHelper.sendPOSTRequest(logoutUrl, BaseBean.class, map, true, null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean base = (BaseBean) response;
                    // Success handling matches doDeleteAccount, except that no confirmation toast
                    // is shown before restarting.
                    if (base.code.equals("200")) {
                        SPHelper.setUid("");
                        SPHelper.setLoginUserId("");
                        SPHelper.setMissingValue("");
                        SPHelper.setPassword("");
                        SPHelper.setIdentityStatus("");
                        Intent intent = new Intent(SettingActivity.this, LoadingActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("isExit", true);
                        startActivity(intent);
                    } else {
                        ToastUtils.showText(SettingActivity.this, base.msg);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    public void commentUs(View view) {
        Intent intent = new Intent(this, CommentAppActivity.class);
        startActivity(intent);
    }

    /**
     * Click handler. The task's constructor runs here on the UI thread, so the progress dialog
     * appears before any clearing starts.
     */
    public void cleanCache(View view) {
        new CleanCacheTask().execute();
    }

    /**
     * Inner class so it can reach the activity's label, cacheSize and progressDialog fields; it
     * clears off the UI thread and updates views back on it afterwards.
     */
    class CleanCacheTask extends AsyncTask<Void, Void, Void> {

        public CleanCacheTask() {
            progressDialog = new ProgressDialog(SettingActivity.this);
            progressDialog.setTitle("请稍等");
            progressDialog.setMessage("正在清除缓存");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a worker thread and must not touch views, which is why the label update
            // waits for onPostExecute.
            DataCleanManager.clearAllCache(SettingActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread once clearing returns. The dialog closes first, then the label
            // is refreshed with the same fallback rules as initView.
            progressDialog.dismiss();
            ToastUtils.showText(SettingActivity.this, "缓存清除完成");
            try {
                // Re-reads the size rather than assuming zero, so anything left over after
                // clearing is still shown.
                cacheSize = DataCleanManager.getTotalCacheSize(SettingActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(cacheSize)) {
                text_cache_size.setText(cacheSize);
            } else {
                text_cache_size.setText("0K");
            }
        }

        /**
         * These overrides only delegate to AsyncTask. The dialog is shown in the constructor, not
         * in onPreExecute.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    @Override
    public void notifyByThemeChanged() {
        // Re-resolves each view's resource from the current theme's attributes. The five arrows
        // share one attribute, so a new settings row needs its arrow id added here.
        MarioResourceHelper mHelper = MarioResourceHelper.getInstance(getContext());
        mHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        mHelper.setImageResourceByAttr((ImageView) findViewById(R.id.arrow_1), R.attr.custom_attr_galaxy_gray_arrow_res);
        mHelper.setImageResourceByAttr((ImageView) findViewById(R.id.arrow_2), R.attr.custom_attr_galaxy_gray_arrow_res);
        mHelper.setImageResourceByAttr((ImageView) findViewById(R.id.arrow_3), R.attr.custom_attr_galaxy_gray_arrow_res);
        mHelper.setImageResourceByAttr((ImageView) findViewById(R.id.arrow_4), R.attr.custom_attr_galaxy_gray_arrow_res);
        mHelper.setImageResourceByAttr((ImageView) findViewById(R.id.arrow_5), R.attr.custom_attr_galaxy_gray_arrow_res);

    }
}
