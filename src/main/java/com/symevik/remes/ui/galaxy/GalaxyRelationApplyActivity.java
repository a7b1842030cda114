/*
 * Collects a family-relation application for the star whose id arrives in the launching Intent,
 * then posts it to the server. The user types a verification message and picks a relation title,
 * either from a popup that shows two 4-column grids of preset titles or by typing one. The main
 * label text_relation is shared between the screen and the popup: its text fills the popup's input
 * and is the relation that gets submitted. Click handlers named apply, back, clear and
 * selectRelation are public methods taking a View, the signature used for layout-declared onClick
 * handlers.
 */
package com.symevik.remes.ui.galaxy;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.galaxy.adapter.AppellationAdapter;
import com.symevik.remes.ui.galaxy.bean.AppellationBean;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.view.GridSpacingItemDecoration;
import com.symevik.remes.volley.GsonRequestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 宇宙亲戚申请
 */
public class GalaxyRelationApplyActivity extends BaseActivity {

    /**
     * Id of the target star, read from the "star_id" Intent extra and sent unchanged as a request
     * parameter; it is null if the extra is absent.
     */
    private String star_id;
    private EditText edit_apply_content;//验证信息
    private TextView text_relation;//称谓内容

    /**
     * Preset titles for the first grid; each string becomes one AppellationBean in
     * nearAppellationList, in this order.
     */
    private String[] nearArr = {"兄弟", "姐妹", "儿子", "女儿", "孙子", "孙女", "妻子", "丈夫"};
    private String[] notNearArr = {"老师", "挚友", "同事", "其他"};
    /**
     * Model lists that back the two grids; they are filled once in initView and reused by every
     * popup, so selection flags persist between openings until appellationDataOption clears them.
     */
    private List<AppellationBean> nearAppellationList = new ArrayList<>();
    private List<AppellationBean> notNearAppellationList = new ArrayList<>();
    /**
     * Holds only the most recently created popup; the show method checks it so a second popup is
     * not stacked over a visible one.
     */
    private PopupWindow appellationPopupWindow;//称谓弹出框
    private AppellationAdapter nearAdapter;
    private AppellationAdapter notNearAdapter;
    private String selectAppellationName;//选择的亲属关系名称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up views by id and would
        // get null otherwise.
        setContentView(R.layout.activity_galaxy_relation_apply);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        // Read here rather than at submit time, so doApply uses the id present when the screen was
        // created.
        star_id = getIntent().getStringExtra("star_id");
        edit_apply_content = findViewById(R.id.edit_apply_content);
        edit_apply_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear button only while the message has text, so emptying the field,
                // including through clear(), hides it again.
                if (!TextUtils.isEmpty(edit_apply_content.getText().toString())) {
                    findViewById(R.id.layout_clear).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.layout_clear).setVisibility(View.GONE);
                }
            }
        });
        text_relation = findViewById(R.id.text_relation);
        // Builds the preset lists once per activity; calling it again would append duplicate
        // titles to both grids.
        addAppellationData();
    }

    /**
     * 亲友申请
     *
     * @param view
     */
    public void apply(View view) {
        // Validates in a fixed order: an empty message is reported first, then a relation label
        // still showing its default text counts as no title chosen, and only when both checks pass
        // is the request sent.
        String apply_content = edit_apply_content.getText().toString();
        String relation = text_relation.getText().toString();
        if (TextUtils.isEmpty(apply_content)) {
            ToastUtils.showText(this, "请输入验证信息");
        } else if (relation.equals("选择称谓")) {
            ToastUtils.showText(this, "请选择称谓");
        } else {
            doApply(apply_content, relation);
        }
    }

    /**
     * 提交亲友申请
     *
     * @param apply_content
     * @param relation
     */
    private void doApply(String apply_content, String relation) {
        // Sends the message, the chosen title and star_id as form fields in a POST, with BaseBean
        // as the response type, then attaches the result listener to the same helper.
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("content", apply_content);
        params.put("relationship", relation);//亲属关系
        params.put("star_id", star_id);
        String url = "http://galaxy-api.example/api/galaxy/applyFamily";
        helper.sendPOSTRequest(url, BaseBean.class, params, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean bean = (BaseBean) response;
                    if (bean != null) {
                        // Only a code of "200" counts as success, which shows a confirmation and
                        // closes the screen; any other code shows the server's msg and keeps the
                        // form open so it can be resubmitted.
                        if (bean.code.equals("200")) {
                            ToastUtils.showText(GalaxyRelationApplyActivity.this, "亲友申请已提交，等待馆主验证");
                            finish();
                        } else {
                            ToastUtils.showText(GalaxyRelationApplyActivity.this, bean.msg);
                        }
                    } else {
                        ToastUtils.showText(GalaxyRelationApplyActivity.this, bean.msg);
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }

    /**
     * 点击返回
     *
     * @param view
     */
    public void back(View view) {
        finish();
    }

    /**
     * 清空验证信息
     *
     * @param view
     */
    public void clear(View view) {
        // Setting empty text triggers afterTextChanged, which hides the clear button.
        edit_apply_content.setText("");
    }

    /**
     * 选择亲友关系称谓
     *
     * @param view
     */
    public void selectRelation(View view) {
        // The popup is anchored to the screen's root background view, whose screen position sets
        // its vertical offset below.
        View parentView = findViewById(R.id.custom_id_app_background);
        showSelectAppellationPop(parentView);
    }

    private void showSelectAppellationPop(View parent) {

        // Returning early while a popup is visible prevents a duplicate popup and a second dimming
        // of the window.
        if (appellationPopupWindow != null && appellationPopupWindow.isShowing()) {
            return;
        }
        // Each opening inflates a new layout and popup, so the grids, adapters and listeners are
        // rebuilt every time.
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_appellation, null); // 引入加载布局
        // 新建一个popupwindow
        appellationPopupWindow = new PopupWindow(layout, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        WindowManager.LayoutParams lp = getWindow().getAttributes(); // 设置背景半透明
        // Lowering the window alpha to 0.4 fades the activity behind the popup; the dismiss
        // listener below sets it back to 1.
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);

        // Focusable together with a non-null background drawable lets a touch outside the popup,
        // or the back key, dismiss it, which then runs the dismiss listener.
        appellationPopupWindow.setFocusable(true); // 点击空白处时隐藏掉pop窗口
        //点击外面的控件也可以使得PopUpWindow dimiss
        appellationPopupWindow.setBackgroundDrawable(new BitmapDrawable()); // 背景透明

        appellationPopupWindow.setAnimationStyle(R.style.Popupwindow);
        // 显示在底部
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // The y offset is the negated screen top of the parent; for example, a parent whose top
        // sits at 72 px gives y = -72, passed with BOTTOM|LEFT gravity.
        int y = -location[1];
        appellationPopupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT, 0, y);

        // 设置按钮监听
        setAppellationButtonListeners(layout);
        appellationPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full opacity however the popup closes, whether by the close button, the
                // confirm button or an outside touch.
                WindowManager.LayoutParams lp = getWindow().getAttributes(); // 恢复背景透明度
                lp.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * 设置弹框按钮监听
     */
    private void setAppellationButtonListeners(RelativeLayout layout) {
        RelativeLayout layout_dismiss = (RelativeLayout) layout.findViewById(R.id.layout_dismiss);//关闭
        RelativeLayout layout_confirm = (RelativeLayout) layout.findViewById(R.id.layout_confirm);//确认
        final EditText edit_appellation = layout.findViewById(R.id.edit_appellation);//称谓
        // Pre-fills the input with the current relation unless the label still shows its default
        // text, so reopening the popup lets the user edit an earlier choice.
        String appellationString = text_relation.getText().toString();//原称谓
        if (!appellationString.equals("选择称谓")) {
            edit_appellation.setText(appellationString);
        }
        RecyclerView recycler_near_kin = (RecyclerView) layout.findViewById(R.id.recycler_near_kin);//近亲列表
        RecyclerView recycler_not_near_kin = (RecyclerView) layout.findViewById(R.id.recycler_not_near_kin);//非近亲列表
        LinearLayout layout_appellation = layout.findViewById(R.id.layout_appellation);
        // Theme tag 0 and 1 pick matching background and hint styles; any other value leaves the
        // inflated layout's own styling.
        if (SPHelper.getThemeTag() == 0) {
            layout_appellation.setBackgroundResource(R.drawable.button_all_round_bg_flower_bg_black_10dp);
            edit_appellation.setBackgroundResource(R.drawable.button_all_round_bg_gray_line_4dp_70);
            edit_appellation.setHintTextColor(getResources().getColor(R.color.hint_color));
        } else if (SPHelper.getThemeTag() == 1) {
            layout_appellation.setBackgroundResource(R.drawable.button_all_round_bg_flower_bg_yellow_10dp);
            edit_appellation.setBackgroundResource(R.drawable.button_all_round_bg_yellow_line_4dp_d6c7b6);
            edit_appellation.setHintTextColor(getResources().getColor(R.color.hint_color_warm));
        }
        // Clears every selection flag before the adapters are built, so each popup opens with no
        // grid item highlighted, including the first preset that addAppellationData marked.
        appellationDataOption();
        setNearRecyclerView(recycler_near_kin, nearAppellationList, edit_appellation);
        setNotNearRecyclerView(recycler_not_near_kin, notNearAppellationList, edit_appellation);
        layout_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appellationPopupWindow.dismiss();
            }
        });
        layout_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any non-empty text is accepted, so a typed title that is not in either grid is
                // valid; an empty input keeps the popup open and shows a prompt.
                if (TextUtils.isEmpty(edit_appellation.getText().toString())) {
                    ToastUtils.showText(GalaxyRelationApplyActivity.this, "请输入或选择亲属关系");
                } else {
                    appellationPopupWindow.dismiss();
                    selectAppellationName = edit_appellation.getText().toString();
                    text_relation.setText(selectAppellationName);
                    // The colour is ARGB: alpha 0xff (opaque) with red 0xff, green 0xa1, blue
                    // 0x0c, an orange that marks the label as chosen.
                    text_relation.setTextColor(0xffffa10c);
                }
            }
        });
    }

    /**
     * 近亲RecyclerView显示
     *
     * @param itemList
     */
    private void setNearRecyclerView(final RecyclerView mRecyclerView, final List<AppellationBean> itemList, final EditText edit_appellation) {
        // The grids sit inside the popup with nested scrolling off, so the enclosing layout
        // handles any scrolling.
        mRecyclerView.setHasFixedSize(true);
        int spanCount = 4;
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setNestedScrollingEnabled(false);
        // Leftover width is split into spanCount + 1 equal gaps; for example, with a 1080 px
        // screen and 50 dp equal to 150 px, spacing = (1080 - 150 * 4) / 5 = 96 px.
        int spacing = (SPHelper.getScreenWidth() - DensityUtil.dip2px(this, 50) * spanCount) / (spanCount + 1);
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, true));
        // The field is replaced each time the popup opens; selectNearKin and selectNotNearKin use
        // whichever adapter was assigned last.
        nearAdapter = new AppellationAdapter(this, itemList);
        mRecyclerView.setAdapter(nearAdapter);
        nearAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A tap copies the preset title into the input first, then updates the highlight;
                // confirming still reads from the input, so the user can edit the title after
                // tapping.
                edit_appellation.setText(itemList.get(position).name);
                selectNearKin(position);
            }
        });
    }

    /**
     * 选择近亲称谓
     */
    private void selectNearKin(int position) {
        // Selection is exclusive across both grids: the tapped position is the only flagged near
        // item, and every item in the other list is cleared, so at most one highlight shows.
        for (int i = 0; i < nearAppellationList.size(); i++) {
            AppellationBean bean = nearAppellationList.get(i);
            if (i == position) {
                bean.isSelected = true;
            } else {
                bean.isSelected = false;
            }
            nearAdapter.notifyDataSetChanged();
        }
        for (int i = 0; i < notNearAppellationList.size(); i++) {
            AppellationBean bean = notNearAppellationList.get(i);
            bean.isSelected = false;
            notNearAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 选择非近亲称谓
     *
     * @param position
     */
    private void selectNotNearKin(int position) {
        // Mirrors selectNearKin with the lists swapped; both adapters are refreshed, because
        // clearing the other list changes the items it displays.
        for (int i = 0; i < notNearAppellationList.size(); i++) {
            AppellationBean bean = notNearAppellationList.get(i);
            if (i == position) {
                bean.isSelected = true;
            } else {
                bean.isSelected = false;
            }
            notNearAdapter.notifyDataSetChanged();
        }
        for (int i = 0; i < nearAppellationList.size(); i++) {
            AppellationBean bean = nearAppellationList.get(i);
            bean.isSelected = false;
            nearAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 非近亲RecyclerView显示
     *
     * @param itemList
     */
    private void setNotNearRecyclerView(final RecyclerView mRecyclerView, final List<AppellationBean> itemList, final EditText edit_appellation) {
        mRecyclerView.setHasFixedSize(true);
        int spanCount = 4;
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setNestedScrollingEnabled(false);
        int spacing = (SPHelper.getScreenWidth() - DensityUtil.dip2px(this, 50) * spanCount) / (spanCount + 1);
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, true));
        notNearAdapter = new AppellationAdapter(this, itemList);
        mRecyclerView.setAdapter(notNearAdapter);
        notNearAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes into the same list the adapter was built with, so the name
                // matches the tapped cell.
                edit_appellation.setText(itemList.get(position).name);
                selectNotNearKin(position);
            }
        });
    }

    /**
     * 添加亲属关系称谓
     */
    private void addAppellationData() {
        // Index 0 starts selected, but appellationDataOption clears that flag before any popup
        // displays the lists.
        for (int i = 0; i < nearArr.length; i++) {
            AppellationBean bean = new AppellationBean();
            bean.name = nearArr[i];
            if (i == 0) {
                bean.isSelected = true;
            } else {
                bean.isSelected = false;
            }
            nearAppellationList.add(bean);
        }
        for (int i = 0; i < notNearArr.length; i++) {
            AppellationBean bean = new AppellationBean();
            bean.name = notNearArr[i];
            bean.isSelected = false;
            notNearAppellationList.add(bean);
        }
    }

    /**
     * 亲戚称谓数据初始
     */
    private void appellationDataOption() {
        // Resets the shared beans in place rather than rebuilding them, so the new adapters see
        // the same objects with every flag false.
        for (AppellationBean bean : nearAppellationList) {
            bean.isSelected = false;
        }
        for (AppellationBean bean : notNearAppellationList) {
            bean.isSelected = false;
        }
    }

    @Override
    public void notifyByThemeChanged() {
        // Re-applies theme-dependent backgrounds, text colours, the arrow image and the hint
        // colour through theme attributes; this also sets text_relation's colour, so after a theme
        // change the chosen label takes the theme colour in place of the orange set on confirm.
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        helper.setTextColorByAttr((TextView) findViewById(R.id.text_desc), R.attr.custom_attr_galaxy_sub_text_color);
        helper.setTextColorByAttr(text_relation, R.attr.custom_attr_galaxy_sub_text_color);
        helper.setImageResourceByAttr((ImageView) findViewById(R.id.arrow), R.attr.custom_attr_galaxy_arrow_res);
        helper.setBackgroundResourceByAttr(findViewById(R.id.rl_apply), R.attr.custom_attr_round_bg_4);
        helper.setHintTextColorByAttr(edit_apply_content, R.attr.custom_attr_comment_hint_color);
    }

}
