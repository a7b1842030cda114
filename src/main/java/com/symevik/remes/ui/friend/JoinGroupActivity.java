/*
 * Entry screen for joining a group. The search option only shows a "not yet available" notice. The
 * scan option asks for the camera permission through RxPermissions and, if it is granted, opens
 * CustomCaptureActivity with the extra flag set to 1. A denied permission leads to no action and
 * no message.
 */
package com.symevik.remes.ui.friend;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.symevik.remes.R;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 * 加入群聊
 */
public class JoinGroupActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_group);
        TopBarUtils.initStatusBar(this);

        initView();
    }

    public void initView() {

    }

    public void searchGroup(View view) {
        ToastUtils.showText(JoinGroupActivity.this, "该功能暂未开启，敬请期待！");
    }

    public void scanGroup(View view) {
        RxPermissions rxPermission = new RxPermissions(JoinGroupActivity.this);
        // requestEach emits one Permission result per requested permission; only the camera is
        // requested here, so accept runs once per tap.
        rxPermission.requestEach(Manifest.permission.CAMERA).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) {
                if (permission.granted) {
                    // 用户同意授予权限
                    Intent intent = new Intent(JoinGroupActivity.this, CustomCaptureActivity.class);
                    // The capture screen reads this "flag" extra.
                    intent.putExtra("flag", 1);
                    startActivity(intent);
                }
            }
        });
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void notifyByThemeChanged() {
        // Reapplies the theme background and the gray arrow image on both rows.
        MarioResourceHelper resourceHelper = MarioResourceHelper.getInstance(getContext());
        resourceHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        resourceHelper.setImageResourceByAttr((ImageView) findViewById(R.id.arrow_1), R.attr.custom_attr_galaxy_gray_arrow_res);
        resourceHelper.setImageResourceByAttr((ImageView) findViewById(R.id.arrow_2), R.attr.custom_attr_galaxy_gray_arrow_res);
    }

}
