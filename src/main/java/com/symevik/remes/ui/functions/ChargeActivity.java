/*
 * Shows a top-up screen that lists purchasable packages from the server in a two-column grid and
 * shows the user's current balance. The user picks a package and a payment method, and the screen
 * runs the Alipay flow for the chosen package. A tap on charge posts the package to the server for
 * an order string and hands that string to the Alipay SDK on a worker thread. The result comes
 * back through mHandler on the main thread, which swaps the pay layout for a result layout. A
 * broadcast with action "wxPay" also shows the success result. Together, isShowResult and
 * isPaySuccess decide what back and the result buttons do: after success the screen finishes with
 * result code 100, and after failure it returns to the pay layout.
 */
package com.symevik.remes.ui.functions;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.symevik.remes.PolicyActivity;
import com.symevik.remes.R;
import com.symevik.remes.bean.PayResult;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.functions.adapter.ChargeAdapter;
import com.symevik.remes.ui.functions.bean.AliPayBean;
import com.symevik.remes.ui.functions.bean.ChargeBean;
import com.symevik.remes.ui.mine.FeedbackActivity;
import com.symevik.remes.ui.mine.bean.UserInfoBean;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.view.GridSpacingItemDecoration;
import com.symevik.remes.volley.GsonRequestHelper;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargeActivity extends BaseActivity {

    private ImageView image_select_wx_pay;
    private ImageView image_select_ali_pay;
    private TextView text_price;
    private TextView text_missing_num;
    private TextView text_notice;
    private RecyclerView recycler_charge;
    /**
     * Backs the grid. The adapter is built over this same list, so the list is refilled in place
     * with clear and addAll rather than replaced.
     */
    private List<ChargeBean.ChargeData> itemList = new ArrayList<>();
    private ChargeAdapter adapter;
    /**
     * The package sent with the order request. It becomes the first item once the list loads and
     * the tapped item after each grid click. It stays null while no list has loaded, and in that
     * case charge does nothing.
     */
    private ChargeBean.ChargeData selectedChargeItem;
    /**
     * Only the value 1 is treated specially by charge; any other value goes to the Alipay order
     * request.
     */
    private int payType = 1;//1：微信，2：支付宝
    private IWXAPI wxapi;

    private static final int ALI_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALI_PAY_FLAG: {
                    // msg.obj is the map returned by payV2 in aliPay; PayResult wraps it so the
                    // status can be read.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showChargeSuccessDialog();
                    } else {
                        // Any other status, including a missing one, shows the failure layout,
                        // because TextUtils.equals treats null as unequal.
                        showChargeFailureDialog();
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };
    private TextView text_pay_result_option;
    private ImageView image_pay_result;
    private TextView text_pay_result;
    /**
     * True only after a success result. It decides whether back and the result buttons finish with
     * code 100 or return to the pay layout.
     */
    private boolean isPaySuccess = false;
    /**
     * True while the result layout is shown in place of the pay layout.
     */
    private boolean isShowResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

        recycler_charge = findViewById(R.id.recycler_charge);
        // The grid and its adapter are built before any request is sent, so the adapter already
        // exists when the package list response calls notifyDataSetChanged.
        setRecyclerView(recycler_charge, itemList);
        image_pay_result = findViewById(R.id.image_pay_result);
        text_pay_result = findViewById(R.id.text_pay_result);
        text_pay_result_option = findViewById(R.id.text_pay_result_option);
        text_notice = findViewById(R.id.text_notice);
        text_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChargeActivity.this, FeedbackActivity.class);
                startActivity(intent);
            }
        });
        //设置部分文字点击事件
        String textStr = getResources().getString(R.string.pay_content);
        SpannableString spannableString = new SpannableString(textStr);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xFF007AFF);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xFF007AFF);
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View view) {
                //点击反馈问题
                Intent intent = new Intent(ChargeActivity.this, FeedbackActivity.class);
                startActivity(intent);
            }
        };
        // Only the last five characters of the string become a link to the feedback screen. For a
        // 20-character string, the span covers indices 15 to 20. The string must be at least five
        // characters long for these indices to be valid.
        spannableString.setSpan(clickableSpan, textStr.length() - 5, textStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Colors the same range as the clickable span, matching the color that updateDrawState
        // applies.
        spannableString.setSpan(foregroundColorSpan, textStr.length() - 5, textStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        text_notice.setText(spannableString);


        image_select_wx_pay = findViewById(R.id.image_select_wx_pay);
        image_select_ali_pay = findViewById(R.id.image_select_ali_pay);
        text_price = findViewById(R.id.text_price);
        text_missing_num = findViewById(R.id.text_missing_num);
        //请求missing基本信息
        getUserInfo();

        getChargeAmountList();
    }

    /**
     * Fetches the user's profile and writes its acoin count, formatted by Utils.num2thousand, into
     * text_missing_num. A null response, a code other than "200", missing data or a request error
     * leaves the text unchanged.
     */
    private void getUserInfo(){
        GsonRequestHelper requestHelper = new GsonRequestHelper(this);
        String url = "http://app-server.example/api/user/info";
        Map<String, String> params = new HashMap<>();
        requestHelper.sendPOSTRequest(url, UserInfoBean.class, params, false, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object obj) {
                if (obj == null) {
                    return;
                }
                UserInfoBean _obj = (UserInfoBean) obj;
                if (_obj != null && _obj.code.equals("200")) {
                    //用户基本信息
                    UserInfoBean.UserInfoData data = _obj.data;
                    if (data != null) {
                        //missing数量
                        text_missing_num.setText(Utils.num2thousand(data.acoin));
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * Loads the package list, marks only the first item as selected and makes it the default
     * selectedChargeItem. Errors and codes other than "200" leave the grid unchanged.
     */
    private void getChargeAmountList() {

        GsonRequestHelper requestHelper = new GsonRequestHelper(this);
        String url = "http://app-server.example/api/combo/acoin/getList";
        Map<String, String> params = new HashMap<>();
        requestHelper.sendPOSTRequest(url, ChargeBean.class, params, true, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object obj) {
                if (obj == null) {
                    return;
                }
                ChargeBean _obj = (ChargeBean) obj;
                if (_obj != null && _obj.code.equals("200")) {
                    List<ChargeBean.ChargeData> data = _obj.data;
                    //第一个默认选择
                    for (int i = 0; i < data.size(); i++) {
                        ChargeBean.ChargeData chargeData = data.get(i);
                        if (i == 0) {
                            chargeData.isSelected = true;
                        } else {
                            chargeData.isSelected = false;
                        }
                    }
                    itemList.clear();
                    itemList.addAll(data);
                    adapter.notifyDataSetChanged();
                    if (itemList.size() > 0) {
                        selectedChargeItem = itemList.get(0);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });

    }


    /**
     * Builds a two-column grid. Tapping an item updates selectedChargeItem and text_price, and
     * then selectPrice moves the highlight to that item.
     */
    private void setRecyclerView(RecyclerView recyclerView, final List<ChargeBean.ChargeData> itemList) {
        // 设置固定大小，提高性能
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setNestedScrollingEnabled(false);
        // Splits the width left over after two items of 161 dp into three equal gaps. For example,
        // on a 1080 px screen where dip2px gives 483 px per item: (1080 - 966) / 3 = 38 px.
        int spacingWidth = (SPHelper.getScreenWidth() - (DensityUtil.dip2px(this, 160f + 1f)) * 2) / 3;
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, spacingWidth, true));
        recyclerView.setNestedScrollingEnabled(false);

        adapter = new ChargeAdapter(this, itemList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                selectedChargeItem = itemList.get(position);
                text_price.setText(itemList.get(position).total_price);
                selectPrice(position);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sets isSelected on the tapped position only and clears it on every other item, then redraws
     * all items so exactly one shows as selected.
     */
    private void selectPrice(int position) {
        for (int i = 0; i < itemList.size(); i++) {
            ChargeBean.ChargeData chargeData = itemList.get(i);
            if (i == position) {
                chargeData.isSelected = true;
            } else {
                chargeData.isSelected = false;
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void back(View view) {
        finish();
    }

    /**
     * Only changes the chosen method and the check icons; charge decides what happens with the
     * choice.
     */
    public void selectWxPay(View view) {
        payType = 1;
        image_select_wx_pay.setImageResource(R.mipmap.task_checked);
        image_select_ali_pay.setImageResource(R.mipmap.task_unchecked);
    }

    public void selectAliPay(View view) {
        payType = 2;
        image_select_wx_pay.setImageResource(R.mipmap.task_unchecked);
        image_select_ali_pay.setImageResource(R.mipmap.task_checked);
    }

    public void goChargeRule(View view) {
        Intent intent = new Intent(this, PolicyActivity.class);
        intent.putExtra("flag", 3);
        startActivity(intent);
    }

    /**
     * With payType 1, only a toast is shown and no order is created. Any other value requests an
     * Alipay order for the selected package, and nothing happens if no package has been selected
     * yet.
     */
    public void charge(View view) {
        if (payType == 1) {//微信支付
            ToastUtils.showText(this, "微信支付暂未开通，敬请期待");
        } else if (selectedChargeItem != null) {//支付宝支付
            getAliPayConfig(selectedChargeItem.total_price, selectedChargeItem.id);
        }
    }

    /**
     * Asks the server for an order string for the package; type "2" is the same value payType uses
     * for Alipay. On code "200", a non-empty data string goes to aliPay and an empty one does
     * nothing. Any other code shows the server's msg as a toast.
     */
    private void getAliPayConfig(String totalPrice, String comboId) {

        GsonRequestHelper requestHelper = new GsonRequestHelper(this);
        String url = "http://app-server.example/api/user/order/buy_acoin";
        Map<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("combo_id", comboId);
        params.put("total_price", totalPrice);
        requestHelper.sendPOSTRequest(url, AliPayBean.class, params, true, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object obj) {
                if (obj == null) {
                    return;
                }
                AliPayBean _obj = (AliPayBean) obj;
                if (_obj != null) {
                    if (_obj.code.equals("200")) {
                        if (!TextUtils.isEmpty(_obj.data)) {
                            aliPay(_obj.data);
                        }
                    } else {
                        ToastUtils.showText(ChargeActivity.this, _obj.msg);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check means the receiver is registered once per activity, even though onResume
        // runs on every return to the screen. It stays registered while the screen is in the
        // background.
        if (receiveBroadCast == null) {
            receiveBroadCast = new ReceiveBroadCast();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("wxPay");
            registerReceiver(receiveBroadCast, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the single registration made in onResume.
        unregisterReceiver(receiveBroadCast);
    }

    /**
     * 微信支付回调广播接收者
     */
    class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            //支付成功,如果此时支付页面未关闭，弹出支付成功窗口
            showChargeSuccessDialog();
        }
    }

    private ReceiveBroadCast receiveBroadCast;

    @Override
    public void notifyByThemeChanged() {
        // Reapplies the themed background to both the pay layout and the result layout, so
        // whichever one is hidden is also correct when it is shown.
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundResourceByAttr(findViewById(R.id.layout_pay_result), R.attr.custom_attr_app_bg);
        helper.setBackgroundResourceByAttr(findViewById(R.id.layout_pay), R.attr.custom_attr_app_bg);
        // The adapter exists only after initView has run, so a theme change before that skips it.
        if(adapter != null){
            adapter.notifyByThemeChanged();
        }
    }

    private void wxPay(String wxPayStr) {
        try {
            JSONObject json = new JSONObject(wxPayStr);
            PayReq req = new PayReq();
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.packageValue = json.getString("package");
            req.sign = json.getString("sign");

            //微信支付
            wxapi.sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * payV2 returns only once the payment flow ends, so it runs on a new thread. The result map is
     * then sent to mHandler so the result layout is updated on the main thread.
     */
    private void aliPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(ChargeActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = ALI_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Hides the pay layout and shows the result layout in its success state. From then on, back
     * and both result buttons finish with code 100.
     */
    private void showChargeSuccessDialog() {
        isShowResult = true;
        findViewById(R.id.layout_pay).setVisibility(View.GONE);
        findViewById(R.id.layout_pay_result).setVisibility(View.VISIBLE);
        isPaySuccess = true;
        image_pay_result.setImageResource(R.mipmap.pay_success_icon);
        text_pay_result.setText("本次支付交易成功");
        text_pay_result_option.setText("支付完成");
        text_notice = findViewById(R.id.text_notice);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press is handled here; repeats while the key is held
        // fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Gives the same outcomes as payReturn: finish with 100 after success, return to the
            // pay layout after failure, and a plain finish when no result is shown.
            if (isShowResult) {
                if (isPaySuccess) {
                    setResult(100);
                    finish();
                } else {
                    isShowResult = false;
                    findViewById(R.id.layout_pay).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_pay_result).setVisibility(View.GONE);
                }
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Performs the same layout swap as on success but in the failure state, so back and payReturn
     * return to the pay layout and payAgain requests a new order.
     */
    private void showChargeFailureDialog() {
        isShowResult = true;
        findViewById(R.id.layout_pay).setVisibility(View.GONE);
        findViewById(R.id.layout_pay_result).setVisibility(View.VISIBLE);
        isPaySuccess = false;
        image_pay_result.setImageResource(R.mipmap.pay_failure_icon);
        text_pay_result.setText("本次支付交易失败");
        text_pay_result_option.setText("重新支付");
    }

    public void payReturn(View view) {
        if (isPaySuccess) {
            setResult(100);
            finish();
        } else {
            isShowResult = false;
            findViewById(R.id.layout_pay).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_pay_result).setVisibility(View.GONE);
        }
    }

    /**
     * After a failure, it requests a new Alipay order for the same package, whatever payType is
     * currently selected.
     */
    public void payAgain(View view) {
        if (isPaySuccess) {
            setResult(100);
            finish();
        } else {
            getAliPayConfig(selectedChargeItem.total_price, selectedChargeItem.id);
        }
    }
}
