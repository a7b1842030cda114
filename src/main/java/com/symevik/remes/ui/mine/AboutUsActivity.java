/*
 * Shows the installed version, asks the server on every creation whether a newer build exists, and
 * offers an update dialog, a support dial-out and two policy pages. checkUpdate() posts the
 * current version code, and its success listener stores the reply in updateBean. dealUpgrade then
 * sets isCanUpdate and shows or hides the layout_new marker. The click handler checkUpdate(View)
 * reads only that flag, so before a reply arrives, or after an error, it reports that the app is
 * already current. Choosing update in the dialog leads to installApk, which needs storage
 * permission before UpdateManager downloads from the stored URL.
 */
package com.symevik.remes.ui.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.PolicyActivity;
import com.symevik.remes.R;
import com.symevik.remes.dialog.VersionUpdateDialog;
import com.symevik.remes.interfaces.OnUpdateClickListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.update.UpdateManager;
import com.symevik.remes.update.bean.UpdateBean;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class AboutUsActivity extends BaseActivity {

    /**
     * Stays false until a reply with is_top "1" arrives; it decides whether the version row opens
     * the dialog or only shows a toast.
     */
    private boolean isCanUpdate = false;

    /**
     * Null until the first successful reply; showUpdateDialog and installApk read it only once
     * isCanUpdate has been set from it.
     */
    private UpdateBean updateBean;

    private TextView text_version_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        text_version_info = findViewById(R.id.text_version_info);
        // The version name gets a "V" prefix, so "1.2.0" is shown as "V1.2.0".
        text_version_info.setText("V" + Utils.getAppVersionName(this));

        checkUpdate();
    }

    private void checkUpdate() {
        GsonRequestHelper gsonRequest = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        // The server gets type "1" and the numeric version code, not the display name shown above.
        params.put("type", "1");
        params.put("version", Utils.getAppVersionCode(this));

        gsonRequest.sendPOSTRequest("http://app-server.example/api/system/checkVersion", UpdateBean.class,
                params, false, null);

        gsonRequest.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                // A null reply changes nothing, so the flag keeps its previous value.
                if (response == null) {
                    return;
                }
                updateBean = (UpdateBean) response;
                dealUpgrade(updateBean);

            }

            // Failures are ignored, so the flag stays false and the row reports the app as
            // current.
            @Override
            public void onError(VolleyError error) {
            }
        });

    }

    public void back(View view) {
        finish();
    }

    /**
     * Overload of the private checkUpdate(): this one never contacts the server and only acts on
     * the result already stored.
     */
    public void checkUpdate(View view) {
        if (isCanUpdate) {
            showUpdateDialog(updateBean);
        } else {
            ToastUtils.showText(this, "当前已是最新版本");
        }
    }

    private void dealUpgrade(UpdateBean updateBean) {

        // Only the string "1" counts as "newer version available"; any other value clears the flag
        // and hides the marker.
        if (updateBean.data.is_top.equals("1")) {
            isCanUpdate = true;
            findViewById(R.id.layout_new).setVisibility(View.VISIBLE);
        } else {
            isCanUpdate = false;
            findViewById(R.id.layout_new).setVisibility(View.GONE);
        }

    }

    private void showUpdateDialog(UpdateBean updateBean) {
        VersionUpdateDialog versionUpdateDialog = new VersionUpdateDialog(this, R.style.dialog);
        versionUpdateDialog.setOnUpdateClickListener(new OnUpdateClickListener() {
            @Override
            public void onUpdateClick() {
                installApk();
            }
        });
        // The dialog cannot be dismissed by back or an outside tap, so the user must answer it
        // through its own controls.
        versionUpdateDialog.setCancelable(false);
        versionUpdateDialog.show();
        versionUpdateDialog.setVersion(updateBean.data.version);
        versionUpdateDialog.setContent(updateBean.data.log);
        versionUpdateDialog.setApkSize(updateBean.data.size);
    }

    /**
     * Converts a byte count to megabytes with two decimals, so "5242880" gives 5242880 / 1024 /
     * 1024 = 5.0, formatted as "5.00". Text that is not an integer throws NumberFormatException.
     */
    private String getApkSize(String size) {
        float m = Integer.parseInt(size) / 1024f / 1024f;
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(m);
    }

    /**
     * The download starts only if WRITE_EXTERNAL_STORAGE is granted; a denial ends silently.
     */
    public void installApk() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEach("android.permission.WRITE_EXTERNAL_STORAGE").subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) {
                    new UpdateManager(AboutUsActivity.this, updateBean.data.download_url).showDownloadDialog();
                }
            }
        });
    }

    /**
     * Opens the dialer with the support number filled in, but only after CALL_PHONE is granted; a
     * denial does nothing.
     */
    public void contactUs(View view) {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEach("android.permission.CALL_PHONE").subscribe(new Consumer<Permission>() {
            @Override
            public void accept(com.tbruyelle.rxpermissions2.Permission permission) throws Exception {
                if (permission.granted) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:00000000000"));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * This handler passes flag 2 to PolicyActivity and companyAgreement passes 1; the value is the
     * only difference between the two screens they open.
     */
    public void hideAgreement(View view) {
        Intent intent = new Intent(this, PolicyActivity.class);
        intent.putExtra("flag", 2);
        startActivity(intent);
    }

    public void companyAgreement(View view) {
        Intent intent = new Intent(this, PolicyActivity.class);
        intent.putExtra("flag", 1);
        startActivity(intent);
    }

    /**
     * Re-applies the background and the three arrow icons from the attributes of the current
     * theme.
     */
    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        helper.setImageResourceByAttr((ImageView) findViewById(R.id.arrow_1), R.attr.custom_attr_galaxy_gray_arrow_res);
        helper.setImageResourceByAttr((ImageView) findViewById(R.id.arrow_2), R.attr.custom_attr_galaxy_gray_arrow_res);
        helper.setImageResourceByAttr((ImageView) findViewById(R.id.arrow_3), R.attr.custom_attr_galaxy_gray_arrow_res);
    }
}
