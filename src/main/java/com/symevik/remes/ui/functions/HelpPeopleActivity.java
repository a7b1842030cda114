/*
 * Shows one help item received through the intent extra "helpData": two POST requests fetch its
 * detail and its donor list, which fill the title, intro, image list, money figures, a
 * width-scaled progress bar and a donor list that can be folded to four rows. Two popup windows
 * follow one pattern. Each dims the activity window to alpha 0.4 while it is shown and sets alpha
 * back to 1 when it is dismissed. The donation popup keeps its choices in fields (payType,
 * isAnonymous, sendList), and these are reset each time a new popup is built. Its submit button
 * passes those choices to doContribute.
 */
package com.symevik.remes.ui.functions;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.functions.adapter.HelpPeopleAdapter;
import com.symevik.remes.ui.functions.adapter.HelpSendMoneyAdapter;
import com.symevik.remes.ui.functions.adapter.HelperImageAdapter;
import com.symevik.remes.ui.functions.bean.HelpBean;
import com.symevik.remes.ui.functions.bean.HelpDetailBean;
import com.symevik.remes.ui.functions.bean.HelpPeopleBean;
import com.symevik.remes.ui.functions.bean.HelpSendBean;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.view.GridSpacingItemDecoration;
import com.symevik.remes.volley.GsonRequestHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends BaseActivity and overrides its notifyByThemeChanged hook at the end of the class.
 */
public class HelpPeopleActivity extends BaseActivity {
    private TextView text_title, text_help_intro, text_intro_option, text_total_money, text_current_money
            , text_help_count, text_help_number, text_people_option;
    private View view_progress;
    private RecyclerView recycler_helper_image, recycler_helper_people;
    private LinearLayout layout_people_show_all;
    private ImageView image_intro_arrow, image_people_arrow, image_top;

    private HelperImageAdapter adapter;
    private HelpPeopleAdapter peopleAdapter;
    /**
     * Image URLs from the detail response. HelperImageAdapter holds this same list object, so it
     * is cleared and refilled in place and never reassigned.
     */
    private List<String> itemList = new ArrayList<>();

    /**
     * The rows actually handed to peopleAdapter: either the first four entries of peopleAllList or
     * all of them.
     */
    private List<HelpPeopleBean.HelpPeopleData> peopleList = new ArrayList<>(); //用户捐助列表(截取)
    /**
     * Full copy of the donor response, from which peopleList is derived on each fold or unfold.
     */
    private List<HelpPeopleBean.HelpPeopleData> peopleAllList = new ArrayList<>(); //用户捐助列表(全部)

    private boolean isPeopleShownAll = false;    //用户捐助全文是否展开
    private boolean isIntroShownAll = false;     //内容简介是否展开

    /**
     * Null when the intent carries no "helpData" extra. In that case initView sends no request and
     * the screen keeps its layout defaults.
     */
    private HelpBean.HelpData helpData; //传来的数据
    private PopupWindow popupHelpWindow;
    private PopupWindow popupShareWindow;

    /**
     * Only 1 or 2 are ever assigned. It goes back to 1 each time showHelpPop runs.
     */
    private int payType = 1; /*1.微信支付2.支付宝支付*/

    private HelpSendMoneyAdapter moneyAdapter;
    /**
     * One HelpSendBean per moneyArr entry, rebuilt by addMoneyData for every new donation popup.
     * selectMoney and selectDefineMoney leave at most one entry with isSelected true.
     */
    private List<HelpSendBean> sendList = new ArrayList<>();
    /**
     * Kept as strings so a chosen preset can go straight into the money_amount request parameter.
     */
    private String[] moneyArr = new String[]{"1", "10", "20", "100"};

    /**
     * Sent as "2" when true and "1" when false. It is reset to false when the donation popup is
     * built.
     */
    private boolean isAnonymous = false; //是否匿名捐助

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_people);
        TopBarUtils.initStatusBar(this);
        // initView looks views up with findViewById, so it has to run after setContentView.
        initView();
    }

    public void initView() {
        helpData = (HelpBean.HelpData) getIntent().getSerializableExtra("helpData");
        image_top = findViewById(R.id.image_top);
        text_title = findViewById(R.id.text_title);
        text_help_intro = findViewById(R.id.text_help_intro);
        text_intro_option = findViewById(R.id.text_intro_option);
        image_intro_arrow = findViewById(R.id.image_intro_arrow);
        recycler_helper_image = findViewById(R.id.recycler_helper_image);
        // The image adapter is created here, before any request goes out, so the detail callback
        // can call adapter.notifyDataSetChanged without a null check.
        setRecyclerView(recycler_helper_image, itemList);

        view_progress = findViewById(R.id.view_progress);
        text_total_money = findViewById(R.id.text_total_money);
        text_current_money = findViewById(R.id.text_current_money);
        text_help_count = findViewById(R.id.text_help_count);

        text_help_number = findViewById(R.id.text_help_number);
        recycler_helper_people = findViewById(R.id.recycler_helper_people);
        // peopleAdapter must exist before the donor callback reaches addSomePeople or
        // addAllPeople.
        setPeopleRecyclerView(recycler_helper_people, peopleList);
        layout_people_show_all = findViewById(R.id.layout_people_show_all);
        text_people_option = findViewById(R.id.text_people_option);
        image_people_arrow = findViewById(R.id.image_people_arrow);

        if (helpData != null) {
            ImageLoader.getInstance().displayImage(helpData.avatr, image_top, RemesApp.options);
            // The two requests are independent and their answers can arrive in either order. Each
            // callback writes only to its own views.
            getHelpUsers(helpData.id);
            getHelpDetail(helpData.id);
        }
    }

    /**
     * 获取帮助详情数据
     */
    private void getHelpDetail(String publicGoodId) {
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(this);
        String url = "https://api.example/api/public_good/getDetail";
        Map<String, String> params = new HashMap<>();
        params.put("public_good_id", publicGoodId);
        gsonRequestHelper.sendPOSTRequest(url, HelpDetailBean.class, params, true, null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    HelpDetailBean bean = (HelpDetailBean) result;
                    if (bean != null) {
                        // The code is compared as the string "200". Any other code leaves the
                        // screen unchanged.
                        if (bean.code.equals("200")) {
                            HelpDetailBean.HelpDetailData data = bean.data;
                            //更新界面相关数据
                            text_title.setText(data.title);
                            text_help_intro.setText(data.content);
                            // The list is refilled in place because the adapter keeps a reference
                            // to this exact list.
                            itemList.clear();
                            itemList.addAll(data.images);
                            adapter.notifyDataSetChanged();
                            //更新金额，进度条，帮助人次
                            initMoneyInfo(data);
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
     * 获取捐助用户列表
     */
    private void getHelpUsers(String publicGoodId) {
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(this);
        String url = "https://api.example/api/public_good/geContributetUsers";
        Map<String, String> params = new HashMap<>();
        params.put("public_good_id", publicGoodId);
        gsonRequestHelper.sendPOSTRequest(url, HelpPeopleBean.class, params, false, null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    HelpPeopleBean bean = (HelpPeopleBean) result;
                    if (bean != null) {
                        if (bean.code.equals("200")) {
                            List<HelpPeopleBean.HelpPeopleData> dataList = bean.data;
                            peopleAllList.clear();
                            peopleAllList.addAll(dataList);
                            //更新用户捐助列表数据
                            text_help_number.setText(peopleAllList.size() + " 位爱心人士参与捐款");
                            // For example, 6 donors show rows 0–3 with the toggle visible, and 3
                            // donors show all three rows with the toggle hidden.
                            if (peopleAllList.size() > 4) {
                                addSomePeople();
                                layout_people_show_all.setVisibility(View.VISIBLE);
                            } else {
                                addAllPeople();
                                layout_people_show_all.setVisibility(View.GONE);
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

    /**
     * 加载截取的用户列表
     */
    private void addSomePeople() {
        peopleList.clear();
        // Reads indices 0 to 3 of peopleAllList. The donor callback calls this only when the list
        // has more than four entries.
        for (int i = 0; i < 4; i++) {
            HelpPeopleBean.HelpPeopleData data = peopleAllList.get(i);
            peopleList.add(data);
        }
        peopleAdapter.notifyDataSetChanged();
    }

    /**
     * 加载全部用户列表
     */
    private void addAllPeople() {
        peopleList.clear();
        peopleList.addAll(peopleAllList);
        peopleAdapter.notifyDataSetChanged();
    }

    /**
     * 展开用户捐助全部内容
     */
    public void peopleShowAllContent(View view) {
        // The label, arrow and rows are updated for the new state first, and the flag is flipped
        // last, so the flag always describes what is now shown.
        if (!isPeopleShownAll) {
            //展开
            text_people_option.setText("收起");
            image_people_arrow.setImageResource(R.mipmap.arrow_yellow_up_help_warm);
            addAllPeople();
        } else {
            //收起
            text_people_option.setText("展开全文");
            image_people_arrow.setImageResource(R.mipmap.arrow_yellow_down_help_warm);
            addSomePeople();
        }
        isPeopleShownAll = !isPeopleShownAll;
    }

    /**
     * 设置用户捐助RecyclerView样式
     */
    private void setPeopleRecyclerView(RecyclerView recyclerView, List<HelpPeopleBean.HelpPeopleData> list) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter gets the peopleList reference itself, so changes made by addSomePeople or
        // addAllPeople appear after notifyDataSetChanged.
        peopleAdapter = new HelpPeopleAdapter(this, list);
        recyclerView.setAdapter(peopleAdapter);
    }

    /**
     * 初始化金额信息
     */
    private void initMoneyInfo(HelpDetailBean.HelpDetailData data) {
        // TextUtils.isEmpty is true for both null and "". The "0" default is written back into
        // data, so the parseFloat calls below get a number string.
        if (TextUtils.isEmpty(data.target_amount)) {
            data.target_amount = "0";
        }
        if (TextUtils.isEmpty(data.current_amount)) {
            data.current_amount = "0";
        }
        text_total_money.setText(Utils.num2TenThousand(data.target_amount));
        text_current_money.setText(Utils.num2TenThousand(data.current_amount));
        // help_times gets no default and is passed to num2TenThousand exactly as received.
        text_help_count.setText(Utils.num2TenThousand(data.help_times));

        //根据捐助金额设置进度条
        int progressCount = SPHelper.getScreenWidth() - DensityUtil.dip2px(this, 28.0F) * 2;
        // The ratio of current to target amount scales that width, and the cast truncates the
        // result. For example, current "250" and target "1000" give 0.25 × 912 = 228px.
        int progress = (int) ((Float.parseFloat(data.current_amount) / Float.parseFloat(data.target_amount)) * progressCount);
        // The width is changed on the existing layout params object rather than on a new one.
        view_progress.getLayoutParams().width = progress;
    }

    /**
     * 设置RecyclerView样式
     */
    private void setRecyclerView(RecyclerView recyclerView, List<String> list) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new HelperImageAdapter(this, list);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 内容简介是否展开
     */
    public void introShowAllContent(View view) {
        // Expanding removes the single-line limit and the ellipsis and shows the image list.
        // Collapsing caps the text at 5 lines with an end ellipsis and hides the images again.
        if (!isIntroShownAll) {
            //展开
            text_intro_option.setText("收起");
            image_intro_arrow.setImageResource(R.mipmap.arrow_yellow_up_help_warm);
            text_help_intro.setSingleLine(false);
            text_help_intro.setEllipsize(null);
            recycler_helper_image.setVisibility(View.VISIBLE);
        } else {
            //收起
            text_intro_option.setText("展开全文");
            image_intro_arrow.setImageResource(R.mipmap.arrow_yellow_down_help_warm);
            text_help_intro.setMaxLines(5);
            text_help_intro.setEllipsize(TextUtils.TruncateAt.END);
            recycler_helper_image.setVisibility(View.GONE);
        }
        isIntroShownAll = !isIntroShownAll;
    }

    /**
     * 点击返回事件
     */
    public void back(View view) {
        finish();
    }

    /**
     * 分享
     */
    public void share(View view) {
        // The root background view is the anchor, and its screen position is used to place the
        // popup.
        showSharePop(findViewById(R.id.custom_id_app_background));
    }

    /**
     * 点击分享按钮显示弹框
     */
    private void showSharePop(View parent) {
        // Returns early while a share popup is already visible, so taps cannot stack a second one.
        if (popupShareWindow != null && popupShareWindow.isShowing()) {
            return;
        }
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.share_two_code_menu, null);
        // Spans the full width, and its height follows the inflated content.
        popupShareWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the whole activity window to 40% alpha. The onDismiss listener below brings it back
        // to 1.
        params.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        popupShareWindow.setFocusable(true);
        // A non-null background drawable together with focusable lets outside taps and the back
        // key dismiss the popup.
        popupShareWindow.setBackgroundDrawable(new BitmapDrawable());
        popupShareWindow.setAnimationStyle(R.style.Popupwindow);
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // Placed with bottom-left gravity, using the parent's on-screen top as a negative vertical
        // offset.
        popupShareWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        // The cancel button calls dismiss, which runs the onDismiss listener and restores the
        // window alpha.
        setShareButtonListeners(layout);
        popupShareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * 设置弹框内部按钮监听事件
     */
    private void setShareButtonListeners(RelativeLayout layout) {
        // These lookups search the inflated popup layout, not the activity's content view.
        TextView text_cancel = layout.findViewById(R.id.text_cancel);
        LinearLayout layout_wx = layout.findViewById(R.id.layout_wx);
        LinearLayout layout_circle = layout.findViewById(R.id.layout_circle);
        LinearLayout layout_qq = layout.findViewById(R.id.layout_qq);
        LinearLayout layout_sina = layout.findViewById(R.id.layout_sina);
        LinearLayout layout_link = layout.findViewById(R.id.layout_link);

        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });
    }

    /**
     * 点击帮助按钮显示弹框
     */
    public void help(View view) {
        showHelpPop(findViewById(R.id.custom_id_app_background));
    }

    /**
     * 显示捐助弹框
     */
    private void showHelpPop(View parent) {
        // Runs on every call, before the already-showing check. A newly built popup shows the
        // matching check images because setHelpButtonListeners marks option 1.
        payType = 1; //默认微信支付
        if (popupHelpWindow != null && popupHelpWindow.isShowing()) {
            return;
        }
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_send_money, null);
        popupHelpWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        popupHelpWindow.setFocusable(true);
        popupHelpWindow.setBackgroundDrawable(new BitmapDrawable());
        popupHelpWindow.setAnimationStyle(R.style.Popupwindow);
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        popupHelpWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        // setHelpButtonListeners rebuilds sendList and resets isAnonymous. Each new popup
        // therefore starts with amount "1" selected, pay type 1 and not anonymous.
        setHelpButtonListeners(layout);
        popupHelpWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * 设置弹框内部按钮监听事件
     */
    private void setHelpButtonListeners(RelativeLayout layout) {
        //金额选择
        addMoneyData();
        // addMoneyData, called just above, has already rebuilt sendList with its first amount
        // selected, before the adapter below is created over it.
        final RelativeLayout layout_input_money = layout.findViewById(R.id.layout_input_money);
        final EditText edit_input_money = layout.findViewById(R.id.edit_input_money);
        layout_input_money.setBackgroundResource(R.drawable.button_all_round_bg_yellow_line_4dp_e3dbcb);
        edit_input_money.setText("");
        RecyclerView recycler_money = layout.findViewById(R.id.recycler_money);
        recycler_money.setHasFixedSize(true);
        // Four columns match the four preset amounts in moneyArr, so the presets fill one row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        recycler_money.setLayoutManager(gridLayoutManager);
        int spacingInPixels = DensityUtil.dip2px(this, 20.0F);
        recycler_money.addItemDecoration(new GridSpacingItemDecoration(4, spacingInPixels, true));
        recycler_money.setNestedScrollingEnabled(false);
        // A fresh adapter is bound to sendList for each popup. Click positions from it are passed
        // to selectMoney.
        moneyAdapter = new HelpSendMoneyAdapter(this, sendList);
        moneyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Choosing a preset clears any typed amount and resets the input border for theme
                // tag 0 or 1. Any other tag leaves the border as it was.
                if (SPHelper.getThemeTag() == 0) {
                    layout_input_money.setBackgroundResource(R.drawable.button_all_round_bg_gray_line_4dp_70);
                } else if (SPHelper.getThemeTag() == 1) {
                    layout_input_money.setBackgroundResource(R.drawable.button_all_round_bg_yellow_line_4dp_e3dbcb);
                }
                edit_input_money.setText("");
                selectMoney(position);
            }
        });
        recycler_money.setAdapter(moneyAdapter);

        // Gaining focus clears every preset so the typed amount becomes the only choice. Losing
        // focus hides the soft keyboard.
        edit_input_money.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    selectDefineMoney();
                    layout_input_money.setBackgroundResource(R.drawable.button_all_round_bg_yellow_line_4dp);
                } else {
                    Utils.hideSoftKeyBoard(HelpPeopleActivity.this, edit_input_money);
                }
            }
        });
        // A field that already has focus gets no new focus-change event when tapped, so a click
        // repeats the same clearing and highlighting.
        edit_input_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDefineMoney();
                layout_input_money.setBackgroundResource(R.drawable.button_all_round_bg_yellow_line_4dp);
            }
        });

        //支付方式
        RelativeLayout layout_wx_pay = layout.findViewById(R.id.layout_wx_pay);
        final ImageView image_select_wx_pay = layout.findViewById(R.id.image_select_wx_pay);
        RelativeLayout layout_ali_pay = layout.findViewById(R.id.layout_ali_pay);
        final ImageView image_select_ali_pay = layout.findViewById(R.id.image_select_ali_pay);
        // The initial check images match payType, which showHelpPop has just set to 1.
        image_select_wx_pay.setImageResource(R.mipmap.task_checked);
        image_select_ali_pay.setImageResource(R.mipmap.task_unchecked);

        //按主题设置弹框样式
        LinearLayout layout_help = layout.findViewById(R.id.layout_help);
        TextView text_sub_title = layout.findViewById(R.id.text_sub_title);
        TextView text_anonymous = layout.findViewById(R.id.text_anonymous);
        TextView text_read = layout.findViewById(R.id.text_read);
        // The theme tag picks the popup background and the colour of the three text views. Tags
        // other than 0 and 1 keep the layout's own styling.
        if (SPHelper.getThemeTag() == 0) {
            layout_help.setBackgroundResource(R.drawable.button_all_round_bg_flower_bg_black_10dp);
            text_sub_title.setTextColor(getResources().getColor(R.color.sub_text_color));
            text_anonymous.setTextColor(getResources().getColor(R.color.sub_text_color));
            text_read.setTextColor(getResources().getColor(R.color.sub_text_color));
        } else if (SPHelper.getThemeTag() == 1) {
            layout_help.setBackgroundResource(R.drawable.button_all_round_bg_flower_bg_yellow_10dp);
            text_sub_title.setTextColor(getResources().getColor(R.color.sub_text_color_warm));
            text_anonymous.setTextColor(getResources().getColor(R.color.sub_text_color_warm));
            text_read.setTextColor(getResources().getColor(R.color.sub_text_color_warm));
        }

        layout_wx_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets payType to 1 and swaps the two check images so exactly one is shown as
                // checked.
                payType = 1;
                image_select_wx_pay.setImageResource(R.mipmap.task_checked);
                image_select_ali_pay.setImageResource(R.mipmap.task_unchecked);
            }
        });
        layout_ali_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets payType to 2, mirroring the other payment row.
                payType = 2;
                image_select_wx_pay.setImageResource(R.mipmap.task_unchecked);
                image_select_ali_pay.setImageResource(R.mipmap.task_checked);
            }
        });

        //匿名
        LinearLayout layout_anonymous = layout.findViewById(R.id.layout_anonymous);
        final ImageView image_anonymous = layout.findViewById(R.id.image_anonymous);
        isAnonymous = false;
        image_anonymous.setImageResource(R.mipmap.task_unchecked);
        layout_anonymous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image is chosen from the old value, then the flag is flipped, so the image
                // always matches the new state.
                if (isAnonymous) {
                    image_anonymous.setImageResource(R.mipmap.task_unchecked);
                } else {
                    image_anonymous.setImageResource(R.mipmap.task_checked);
                }
                isAnonymous = !isAnonymous;
            }
        });

        //捐助
        final TextView text_help = layout.findViewById(R.id.text_help);
        text_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Encodes both choices as the strings the contribute request sends: anonymous
                // gives "2", otherwise "1"; payType 1 gives "1", otherwise "2".
                String isAnonymousStr = isAnonymous ? "2" : "1";
                String payTypeStr = payType == 1 ? "1" : "2";
                String inputMoney = edit_input_money.getText().toString();
                // A typed amount takes precedence over a preset. With "50" typed and "1" selected,
                // "50" is sent. With nothing typed and "10" selected, "10" is sent. With neither,
                // a toast asks for an amount. The typed text is sent unparsed.
                if (!TextUtils.isEmpty(inputMoney) || isSelectMoney()) {
                    if (!TextUtils.isEmpty(inputMoney)) {
                        // The popup is dismissed before the request starts, so its onDismiss
                        // listener restores the window alpha straight away.
                        popupHelpWindow.dismiss();
                        doContribute(helpData.id, inputMoney, payTypeStr, isAnonymousStr);
                    } else {
                        if (isSelectMoney()) {
                            popupHelpWindow.dismiss();
                            String money = getSelectMoney();
                            doContribute(helpData.id, money, payTypeStr, isAnonymousStr);
                        }
                    }
                } else {
                    ToastUtils.showText(HelpPeopleActivity.this, "请选择或输入捐款金额");
                }
            }
        });
    }

    /**
     * Scans the whole list and returns true if any entry is selected. An empty list gives false.
     */
    private boolean isSelectMoney() {
        boolean isSelected = false;
        for (int i = 0; i < sendList.size(); i++) {
            HelpSendBean bean = sendList.get(i);
            if (bean.isSelected) {
                isSelected = true;
            }
        }
        return isSelected;
    }

    /**
     * Returns the first selected amount, or "" when none is selected. The submit handler calls it
     * only after isSelectMoney returns true.
     */
    private String getSelectMoney() {
        String money = "";
        for (int i = 0; i < sendList.size(); i++) {
            HelpSendBean bean = sendList.get(i);
            if (bean.isSelected) {
                money = bean.money;
                return money;
            }
        }
        return money;
    }

    /**
     * Afterwards only the entry at position is selected. A position outside the list leaves
     * nothing selected.
     */
    private void selectMoney(int position) {
        for (int i = 0; i < sendList.size(); i++) {
            HelpSendBean bean = sendList.get(i);
            if (i == position) {
                bean.isSelected = true;
            } else {
                bean.isSelected = false;
            }
        }
        moneyAdapter.notifyDataSetChanged();
    }

    /**
     * Deselects every preset so that only the typed amount can be submitted.
     */
    private void selectDefineMoney() {
        for (int i = 0; i < sendList.size(); i++) {
            HelpSendBean bean = sendList.get(i);
            bean.isSelected = false;
        }
        moneyAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the list from moneyArr in order, with index 0 as the only selected entry.
     */
    private void addMoneyData() {
        sendList.clear();
        for (int i = 0; i < moneyArr.length; i++) {
            HelpSendBean bean = new HelpSendBean();
            if (i == 0) {
                bean.isSelected = true;
            } else {
                bean.isSelected = false;
            }
            bean.money = moneyArr[i];
            sendList.add(bean);
        }
    }

    /**
     * 确认捐款
     */
    private void doContribute(String publicGoodId, String money, String payType, String isAnonymousStr) {
        // Sends the item id, amount, pay type and anonymity flag as string parameters, and parses
        // the response as BaseBean.
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(this);
        String url = "https://api.example/api/public_good/contribute";
        Map<String, String> params = new HashMap<>();
        params.put("public_good_id", publicGoodId);
        params.put("money_amount", money);
        params.put("pay_type", payType);
        params.put("is_anonymous", isAnonymousStr);
        gsonRequestHelper.sendPOSTRequest(url, BaseBean.class, params, false, null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    BaseBean bean = (BaseBean) result;
                    if (bean != null) {
                        // A "200" code shows a thank-you toast. Any other code shows the server's
                        // msg text.
                        if (bean.code.equals("200")) {
                            ToastUtils.showText(HelpPeopleActivity.this, "非常感谢您的捐助!");
                        } else {
                            ToastUtils.showText(HelpPeopleActivity.this, bean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    @Override
    public void notifyByThemeChanged() {
        // Re-applies theme attributes to the root background, the rounded view_bg and the intro
        // text colour. peopleAdapter is checked for null because it is only created in initView.
        MarioResourceHelper.getInstance(getContext())
                .setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        MarioResourceHelper.getInstance(getContext())
                .setBackgroundResourceByAttr(findViewById(R.id.view_bg), R.attr.custom_attr_round_bg_8);
        MarioResourceHelper.getInstance(getContext())
                .setTextColorByAttr(text_help_intro, R.attr.custom_attr_galaxy_sub_text_color);
        if (peopleAdapter != null) {
            peopleAdapter.notifyByThemeChanged();
        }
    }
}
