/*
 * Shows the user's flower list together with their avatar and coin count, and opens a purchase
 * page for a chosen flower. The list is fetched from myFlowers with scene=pay at creation. Each
 * returned item is given a picture from the current theme's image array, and a description image,
 * by its position. User info is fetched on every resume, so the avatar and count follow changes
 * made elsewhere. Tapping buy on a row starts BuyFlowerActivity for a result with that row and a
 * unit word chosen by position, and a result code of 100 reloads the list.
 */
package com.symevik.remes.ui.functions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.interfaces.OnBuyClickListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.functions.adapter.MyFlowerAdapter;
import com.symevik.remes.ui.galaxy.bean.FlowerListBean;
import com.symevik.remes.ui.mine.bean.UserInfoBean;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的小花花页面
 */

public class MyFlowerActivity extends BaseActivity {

    private ImageView image_avatar; // 头像
    /**
     * Filled with the user's acoin value after formatting by Utils.num2thousand.
     */
    private TextView text_missing_num; // 宇宙币数量

    private RecyclerView recycler_flower; // 小花花列表
    /**
     * Shared with the adapter and replaced in full on each load, never appended to.
     */
    private List<FlowerListBean.FlowerData> itemList = new ArrayList<>();
    private MyFlowerAdapter adapter;

    // 默认主题图片数组
    private int[] flowerMineArr = {R.mipmap.flower_1_mine, R.mipmap.flower_2_mine, R.mipmap.flower_3_mine,
            R.mipmap.flower_4_mine, R.mipmap.flower_5_mine, R.mipmap.flower_6_mine,
            R.mipmap.flower_7_mine, R.mipmap.flower_8_mine, R.mipmap.flower_9_mine,
            R.mipmap.flower_10_mine, R.mipmap.flower_11_mine};
    // 暖暖
    private int[] flowerMineArrWarm = {R.mipmap.flower_1_mine_warm, R.mipmap.flower_2_mine_warm, R.mipmap.flower_3_mine_warm,
            R.mipmap.flower_4_mine_warm, R.mipmap.flower_5_mine_warm, R.mipmap.flower_6_mine_warm,
            R.mipmap.flower_7_mine_warm, R.mipmap.flower_8_mine_warm, R.mipmap.flower_9_mine_warm,
            R.mipmap.flower_10_mine_warm, R.mipmap.flower_11_mine_warm};
    // 描述图片数组
    private int[] flowerDescArr = {R.mipmap.flower_1_desc, R.mipmap.flower_2_desc, R.mipmap.flower_3_desc,
            R.mipmap.flower_4_desc, R.mipmap.flower_5_desc, R.mipmap.flower_6_desc,
            R.mipmap.flower_7_desc, R.mipmap.flower_8_desc, R.mipmap.flower_9_desc,
            R.mipmap.flower_10_desc, R.mipmap.flower_11_desc};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_flower);

        TopBarUtils.initStatusBar(this);

        initView();
    }

    /**
     * The list is loaded only here, with the progress dialog, and again only after a purchase
     * result.
     */
    public void initView() {
        image_avatar = (ImageView) findViewById(R.id.image_avatar);
        text_missing_num = (TextView) findViewById(R.id.text_missing_num);

        recycler_flower = (RecyclerView) findViewById(R.id.recycler_flower);
        setRecyclerView(recycler_flower, itemList);
        getFlowerList(true);
    }

    @Override
    protected void onResume() {
        // Runs on every return to this page, including after BuyFlowerActivity closes, so the
        // avatar and coin count are fetched again each time.
        super.onResume();

        // 获取自己的信息, 更新头像和币数量
        getUserInfo();
    }

    /**
     * 设置适配器
     */
    private void setRecyclerView(RecyclerView recycler, final List<FlowerListBean.FlowerData> itemList) {
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setNestedScrollingEnabled(false);

        // The adapter reads the same list instance that getFlowerList clears and refills.
        adapter = new MyFlowerAdapter(this, itemList);
        adapter.setOnBuyClickListener(new OnBuyClickListener() {
            @Override
            public void onBuyClick(int position) {
                Intent intent = new Intent(MyFlowerActivity.this, BuyFlowerActivity.class);
                // The cast means FlowerData must implement Serializable for this putExtra overload
                // to accept it.
                intent.putExtra("myFlowerData", (Serializable) itemList.get(position));

                // The unit depends only on row position: rows 0 to 5 get 束, 6 and 7 get 份, 8 gets
                // 个, 9 gets 只, 10 gets 辆. Row 7, for example, sends 份, and a row at position 11 or
                // later gets no unit extra at all.
                if (position < 6)
                    intent.putExtra("unit", "束");
                else if (position < 8)
                    intent.putExtra("unit", "份");
                else if (position == 8)
                    intent.putExtra("unit", "个");
                else if (position == 9)
                    intent.putExtra("unit", "只");
                else if (position == 10)
                    intent.putExtra("unit", "辆");

                // The result is handled in onActivityResult, which looks only at the result code.
                startActivityForResult(intent, 100);
            }
        });
        recycler.setAdapter(adapter);
    }

    /**
     * 接收子页面的回调结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result code of 100 set by the child triggers the reload; the request code is not
        // checked, and any other result leaves the list as it is.
        if (resultCode == 100) {
            // 更新列表数据
            getFlowerList(false);
        }
    }

    /**
     * 获取小花花列表
     */
    private void getFlowerList(boolean showDialog) {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        // The fixed scene=pay parameter is the only one sent with this request.
        params.put("scene", "pay");
        helper.sendPOSTRequest("http://api.example/api/user/myFlowers", FlowerListBean.class, params, showDialog, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    FlowerListBean bean = (FlowerListBean) response;
                    if (bean != null) {
                        if (bean.code.equals("200")) {
                            List<FlowerListBean.FlowerData> list = bean.data;
                            // Images are chosen by list position, not by any id in the data: item
                            // i gets element i of the image arrays, which hold 11 entries for
                            // positions 0 to 10. Theme tag 0 picks the default pictures and tag 1
                            // the warm ones; any other tag leaves res_mine and res_desc unset.
                            for (int i = 0; i < list.size(); i++) {
                                if (SPHelper.getThemeTag() == 0) {
                                    // 默认主题
                                    list.get(i).res_mine = flowerMineArr[i];
                                    // Both themes share flowerDescArr, so only the row picture
                                    // changes with the theme.
                                    list.get(i).res_desc = flowerDescArr[i];
                                } else if (SPHelper.getThemeTag() == 1) {
                                    // 暖暖主题
                                    list.get(i).res_mine = flowerMineArrWarm[i];
                                    list.get(i).res_desc = flowerDescArr[i];
                                }
                            }
                            // Clearing before adding means a reload after a purchase replaces the
                            // rows instead of duplicating them.
                            itemList.clear();
                            itemList.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            // A failed request leaves the current list untouched and shows nothing.
            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // No progress dialog here, because this request runs on every resume.
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        helper.sendPOSTRequest("http://api.example/api/user/info", UserInfoBean.class, params, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    UserInfoBean bean = (UserInfoBean) response;
                    if (bean != null) {
                        if (bean.code.equals("200")) {
                            UserInfoBean.UserInfoData data = bean.data;
                            if (data != null) {
                                // The avatar URL is read from the avatr field and loaded with the
                                // app-wide avatar display options.
                                ImageLoader.getInstance().displayImage(data.avatr, image_avatar, RemesApp.avatar_options);
                                text_missing_num.setText(Utils.num2thousand(data.acoin));
                            }
                        } else {
                            // Shows the server's message; the avatar and count keep their previous
                            // values.
                            ToastUtils.showText(MyFlowerActivity.this, bean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * 点击事件
     */
    public void back(View view) {
        // Public with a single View parameter, the signature Android requires for a layout's
        // android:onClick handler.
        finish();
    }

    /**
     * Opens the task page; the coin count is refetched on return because onResume calls
     * getUserInfo.
     */
    public void goTask(View view) {
        startActivity(new Intent(this, TaskActivity.class)); // 任务页面
    }

    @Override
    public void notifyByThemeChanged() {
        Context context = getContext();
        MarioResourceHelper.getInstance(context).setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        // adapter is only set once setRecyclerView has run, so this covers any call that arrives
        // before initView.
        if (adapter != null) {
            adapter.notifyByThemeChanged();
        }
    }
}
