/*
 * Lets the user pick one exchange combo for the flower passed in the intent and pay for it with
 * the balance. initView reads the extras, fills the header, then starts two independent requests:
 * getUserInfo sets missingValue and getFlowerCombo fills itemList and selects its first entry.
 * exchange checks selectedCombo and the balance locally before posting; on success it sets result
 * code 100 and re-runs getUserInfo and getMyFlowerNum so the balance and owned count on screen
 * follow the server. itemList is shared by reference with the adapter, so every change to it is
 * followed by notifyDataSetChanged.
 */
package com.symevik.remes.ui.functions;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.PolicyActivity;
import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.dialog.NoEnoughMissingNoticeDialog;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.functions.adapter.BuyFlowerAdapter;
import com.symevik.remes.ui.functions.bean.FlowerComboBean;
import com.symevik.remes.ui.galaxy.bean.FlowerListBean;
import com.symevik.remes.ui.mine.bean.UserInfoBean;
import com.symevik.remes.utils.LoginUtils;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 兑换花束：用思念值（acoin）兑换一种花的套餐。
 * 传入 myFlowerData（FlowerListBean.FlowerData）和 unit（束/份/个/只/辆）。
 * 兑换成功后 setResult(100)，MyFlowerActivity 据此刷新列表。
 */
public class BuyFlowerActivity extends BaseActivity {

    private FlowerListBean.FlowerData myFlowerData;
    private String unit;
    /**
     * Replaced only by a successful user info reply, so until that arrives any combo costing more
     * than 0 opens the not-enough dialog.
     */
    private int missingValue = 0; // 当前思念值

    private TextView text_flower_num;
    private TextView text_missing_num;
    private TextView text_price;
    private RecyclerView recycler_flower;
    private List<FlowerComboBean.FlowerComboData> itemList = new ArrayList<>();
    private BuyFlowerAdapter adapter;
    /**
     * Null until combos load and null again when the list comes back empty; exchange treats null
     * as nothing chosen.
     */
    private FlowerComboBean.FlowerComboData selectedCombo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_flower);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        // Without this extra the header stays empty, getFlowerCombo returns early and
        // selectedCombo stays null.
        myFlowerData = (FlowerListBean.FlowerData) getIntent().getSerializableExtra("myFlowerData");
        unit = getIntent().getStringExtra("unit");
        // An absent or empty unit falls back to "束"; the same string goes to the adapter and into
        // the owned-count text.
        if (TextUtils.isEmpty(unit)) {
            unit = "束";
        }

        ImageView image_flower = (ImageView) findViewById(R.id.image_flower);
        TextView text_flower_name = (TextView) findViewById(R.id.text_flower_name);
        TextView text_flower_desc = (TextView) findViewById(R.id.text_flower_desc);
        text_flower_num = (TextView) findViewById(R.id.text_flower_num);
        text_missing_num = (TextView) findViewById(R.id.text_missing_num);
        text_price = (TextView) findViewById(R.id.text_price);
        recycler_flower = (RecyclerView) findViewById(R.id.recycler_flower);

        TextView text_exchange = (TextView) findViewById(R.id.text_exchange);
        text_exchange.setText("立即兑换");
        text_exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exchange();
            }
        });
        TextView text_rule = (TextView) findViewById(R.id.text_rule);
        text_rule.setText("兑换规则");
        text_rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BuyFlowerActivity.this, PolicyActivity.class);
                intent.putExtra("flag", PolicyActivity.BUY_FLOWER_POLICY);
                startActivity(intent);
            }
        });

        if (myFlowerData != null) {
            text_flower_name.setText(myFlowerData.name);
            if (!TextUtils.isEmpty(myFlowerData.introduction)) {
                text_flower_desc.setText("“" + myFlowerData.introduction + "”");
            }
            showFlowerNum(myFlowerData.flower_num);
            // Image source order: the local res_mine resource, then res, and only when both are 0
            // the remote img_for_user_url.
            if (myFlowerData.res_mine != 0) {
                image_flower.setImageResource(myFlowerData.res_mine);
            } else if (myFlowerData.res != 0) {
                image_flower.setImageResource(myFlowerData.res);
            } else {
                ImageLoader.getInstance().displayImage(myFlowerData.img_for_user_url, image_flower, RemesApp.options);
            }
        }
        text_price.setText("0思念值");

        // The adapter must exist before any request callback runs, since getFlowerCombo's handler
        // calls adapter.notifyDataSetChanged; hence the requests start after this.
        setRecyclerView(recycler_flower, itemList);
        getUserInfo();
        getFlowerCombo();
    }

    private void showFlowerNum(String num) {
        // A null or empty count is shown as 0 rather than passed on.
        if (TextUtils.isEmpty(num)) {
            num = "0";
        }
        text_flower_num.setText("拥有" + Utils.num2thousand(num) + unit);
    }

    private void setRecyclerView(RecyclerView recyclerView, final List<FlowerComboBean.FlowerComboData> itemList) {
        recyclerView.setHasFixedSize(true);
        // Three combos per row; nested scrolling is off so the grid does not scroll on its own
        // inside the page.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new BuyFlowerAdapter(this, itemList, unit);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Ignores positions outside the current list before selecting.
                if (position >= 0 && position < itemList.size()) {
                    selectCombo(position);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void selectCombo(int position) {
        // Keeps exactly one combo flagged: the chosen index becomes true and all others false,
        // then the price text and the whole grid refresh. The caller must pass a valid index.
        for (int i = 0; i < itemList.size(); i++) {
            itemList.get(i).isSelected = (i == position);
        }
        selectedCombo = itemList.get(position);
        text_price.setText(selectedCombo.acoin + "思念值");
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取思念值余额
     */
    private void getUserInfo() {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        helper.sendPOSTRequest("http://api.example/api/user/info", UserInfoBean.class, params, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    UserInfoBean bean = (UserInfoBean) response;
                    // Code "200" with data updates the cached balance, missingValue and the label;
                    // "600" forces a new login; other codes show the server message; a network
                    // error keeps the old balance.
                    if (bean.code.equals("200")) {
                        if (bean.data != null) {
                            SPHelper.setMissingValue(bean.data.acoin);
                            // Parsed through the local parseInt, so "1200" gives 1200 and a
                            // non-numeric value gives 0.
                            missingValue = parseInt(bean.data.acoin);
                            text_missing_num.setText(Utils.num2thousand(bean.data.acoin));
                        }
                    } else if (bean.code.equals("600")) {
                        LoginUtils.loginAgain(BuyFlowerActivity.this);
                    } else {
                        ToastUtils.showText(BuyFlowerActivity.this, bean.msg);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    /**
     * 获取该花的兑换套餐
     */
    private void getFlowerCombo() {
        // Without a flower there is no flower_id to send, so nothing is requested.
        if (myFlowerData == null) {
            return;
        }
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("flower_id", myFlowerData.id);
        helper.sendPOSTRequest("http://api.example/api/garden/getFlowerCombo", FlowerComboBean.class, params, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    FlowerComboBean bean = (FlowerComboBean) response;
                    if (bean.code.equals("200")) {
                        // The list is cleared only on a 200 reply, so any other code keeps the
                        // previous combos and selection.
                        itemList.clear();
                        if (bean.data != null) {
                            for (FlowerComboBean.FlowerComboData data : bean.data) {
                                // 只保留该花的套餐
                                if (TextUtils.isEmpty(data.flower_id) || data.flower_id.equals(myFlowerData.id)) {
                                    // Flags are reset so the default selection below, or the
                                    // empty-list refresh, starts from a clean state.
                                    data.isSelected = false;
                                    itemList.add(data);
                                }
                            }
                        }
                        if (itemList.size() > 0) {
                            selectCombo(0); //第一个默认选择
                        } else {
                            // Clearing the selection makes exchange show the choose-quantity toast
                            // instead of using a combo from an earlier load.
                            selectedCombo = null;
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtils.showText(BuyFlowerActivity.this, bean.msg);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    /**
     * 兑换
     */
    private void exchange() {
        if (selectedCombo == null) {
            ToastUtils.showText(this, "请选择兑换数量");
            return;
        }
        // 思念值不足，去充值
        if (parseInt(selectedCombo.acoin) > missingValue) {
            NoEnoughMissingNoticeDialog dialog = new NoEnoughMissingNoticeDialog(this, R.style.dialog);
            dialog.show();
            return;
        }
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("flower_id", myFlowerData.id);
        params.put("combo_id", selectedCombo.id);
        helper.sendPOSTRequest("http://api.example/api/galaxy/exchangeFlower", BaseBean.class, params, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean bean = (BaseBean) response;
                    if (bean.code.equals("200")) {
                        ToastUtils.showText(BuyFlowerActivity.this, "兑换成功");
                        // Result code 100 is set while the activity stays open; the caller
                        // receives it whenever this screen finishes.
                        setResult(100);
                        // Both refreshes run independently and update the balance and the owned
                        // count separately; the selected combo stays as it was.
                        getUserInfo();
                        getMyFlowerNum();
                    } else if (bean.code.equals("600")) {
                        LoginUtils.loginAgain(BuyFlowerActivity.this);
                    } else {
                        ToastUtils.showText(BuyFlowerActivity.this, bean.msg);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    /**
     * 兑换后刷新拥有数量
     */
    private void getMyFlowerNum() {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("scene", "pay");
        helper.sendPOSTRequest("http://api.example/api/user/myFlowers", FlowerListBean.class, params, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    FlowerListBean bean = (FlowerListBean) response;
                    if (bean.code.equals("200") && bean.data != null) {
                        // Scans the whole list and updates every entry whose id matches, writing
                        // the new count into myFlowerData as well as the label; no match leaves
                        // both unchanged.
                        for (FlowerListBean.FlowerData data : bean.data) {
                            if (data.id != null && data.id.equals(myFlowerData.id)) {
                                myFlowerData.flower_num = data.flower_num;
                                showFlowerNum(data.flower_num);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    private int parseInt(String value) {
        try {
            // Trims before parsing, and any failure, including null, an empty string or a value
            // beyond int range, returns 0 instead of throwing; " 300 " gives 300, "12.5" gives 0.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void notifyByThemeChanged() {
        // Re-applies the page, card and button backgrounds and the description colour from the
        // theme, then lets the adapter restyle its cells when it exists.
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundResourceByAttr((RelativeLayout) findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        helper.setBackgroundResourceByAttr((LinearLayout) findViewById(R.id.layout_flower_info), R.attr.custom_attr_round_bg_4);
        helper.setBackgroundResourceByAttr((TextView) findViewById(R.id.text_exchange), R.attr.custom_attr_button_confirm);
        helper.setTextColorByAttr((TextView) findViewById(R.id.text_flower_desc), R.attr.custom_attr_galaxy_sub_text_color);
        if (adapter != null) {
            adapter.notifyByThemeChanged();
        }
    }
}
