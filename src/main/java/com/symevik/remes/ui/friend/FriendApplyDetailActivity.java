package com.symevik.remes.ui.friend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.friend.bean.FriendApplyListBean;
import com.symevik.remes.ui.mine.PersonalCenterActivity;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class FriendApplyDetailActivity extends BaseActivity {

    private ImageView image;
    private TextView text_name;
    private TextView text_content;
    private LinearLayout layout_applying;
    private TextView text_has_add;
    private FriendApplyListBean.FriendApplyData friendApplyData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_apply_detail);

        TopBarUtils.initStatusBar(this);
        initView();
    }

    /**
     * 初始化界面
     */
    public void initView() {

        friendApplyData = (FriendApplyListBean.FriendApplyData) getIntent().getSerializableExtra("friendApplyData");

        image = (ImageView) findViewById(R.id.image);
        text_name = (TextView) findViewById(R.id.text_name);
        text_content = (TextView) findViewById(R.id.text_content);
        layout_applying = (LinearLayout) findViewById(R.id.layout_applying);
        text_has_add = (TextView) findViewById(R.id.text_has_add);
        if (friendApplyData != null) {
            ImageLoader.getInstance().displayImage(friendApplyData.user_avatr, image, RemesApp.avatar_options);
            text_name.setText(friendApplyData.user_name);
            text_content.setText(friendApplyData.content);

            if(friendApplyData.apply_status.equals("2")){
                text_has_add.setVisibility(View.VISIBLE);
                layout_applying.setVisibility(View.GONE);
                text_has_add.setText("已添加");
            }else if(friendApplyData.apply_status.equals("1")){
                text_has_add.setVisibility(View.GONE);
                layout_applying.setVisibility(View.VISIBLE);
            }else{
                text_has_add.setVisibility(View.VISIBLE);
                layout_applying.setVisibility(View.GONE);
                text_has_add.setText("已拒绝");
            }

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击头像跳转到普通个人页面
                    Intent intent = new Intent(FriendApplyDetailActivity.this, PersonalCenterActivity.class);
                    intent.putExtra("userId", friendApplyData.user_id);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(FriendApplyDetailActivity.this, image, "centerAvatar");
                    startActivity(intent, options.toBundle());
                }
            });


        }
    }


    /**
     * 返回键
     */
    public void back(View view) {
        finish();
    }

    /**
     * 同意添加
     */
    public void agreeAdd(View view) {
        applyOption("2");
    }

    /**
     * 拒绝添加
     */
    public void refuseAdd(View view) {
        applyOption("3");
    }

    /**
     * 拉黑
     */
    public void addBlack(View view) {
    }

    /**
     * 举报
     */
    public void report(View view) {
    }


    private void applyOption(String operate) {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("apply_id", friendApplyData.id);
        params.put("apply_status", operate);
        helper.sendPOSTRequest("http://api.app.example/api/contact/operateFamilyApply", BaseBean.class, params, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object jsonObject) {
                if (jsonObject != null) {
                    BaseBean applyBean = (BaseBean) jsonObject;
                    if (applyBean != null) {
                        if (applyBean.code.equals("200")) {
                            setResult(1000);
                            finish();
                        } else {
                            ToastUtils.showText(FriendApplyDetailActivity.this, applyBean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }

    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper mResourceHelper = MarioResourceHelper.getInstance(getContext());
        mResourceHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        mResourceHelper.setBackgroundResourceByAttr(text_content, R.attr.custom_attr_round_bg_4);
    }


}
