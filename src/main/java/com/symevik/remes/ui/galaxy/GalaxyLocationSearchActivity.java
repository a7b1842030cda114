/*
 * Lets the user pick a place by typing: every non-empty edit of the address box sends an
 * asynchronous AMap input-tips query, and its results replace the shared tipList that TipAdapter
 * renders. Tapping a tip that has coordinates wraps it in a TipBean, keeps it in
 * ConfigManager.tipBean, returns it under the key "selectTip" with result code 1000 and closes the
 * page. Tapping a tip without a point only shows a toast.
 */
package com.symevik.remes.ui.galaxy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.symevik.remes.R;
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.galaxy.adapter.TipAdapter;
import com.symevik.remes.ui.galaxy.bean.TipBean;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 银河坐标搜索地点页面
 *
 */

public class GalaxyLocationSearchActivity extends BaseActivity {

    private EditText edit_memory_address;
    private RecyclerView recycler_tip;

    /**
     * Same list instance that the adapter renders and the click handler indexes; it is changed in
     * place, so assigning a new list here would leave the adapter showing the old one.
     */
    private List<Tip> tipList = new ArrayList<>();
    private TipAdapter adapter;

    private Tip selectTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galaxy_location_search);
        TopBarUtils.initStatusBar(this);

        initView();
    }

    public void initView() {
        //地址输入框
        edit_memory_address = (EditText) findViewById(R.id.edit_memory_address);
        // Raises the soft keyboard on the address box so typing can start at once.
        Utils.showSoftInputFromWindow(this, edit_memory_address);
        edit_memory_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reads the whole current text. An empty box skips the query, so clearing the
                // input leaves the previous suggestions on screen.
                String key = edit_memory_address.getText().toString();
                if (!TextUtils.isEmpty(key))
                    search(key);
            }
        });

        //地址列表
        recycler_tip = (RecyclerView) findViewById(R.id.recycler_tip);
        setRecyclerView(recycler_tip, tipList);
    }

    private void setRecyclerView(RecyclerView recycler_view, final List<Tip> itemList) {
        recycler_view.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recycler_view.setLayoutManager(mLayoutManager);
        recycler_view.setNestedScrollingEnabled(false);

        // The adapter gets itemList itself, which is tipList from initView, so search results
        // appear through notifyDataSetChanged alone.
        adapter = new TipAdapter(this, itemList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Position indexes the same list the adapter draws from, so the tapped row maps
                // straight to its Tip.
                selectTip = itemList.get(position);

                // A tip with no point has no coordinates to return, so it is rejected with a toast
                // and the page stays open.
                if (selectTip.getPoint() != null) {
                    Intent intent = new Intent(GalaxyLocationSearchActivity.this, GalaxyLocationActivity.class);

                    //通过构造器创建新对象
                    ConfigManager.tipBean = new TipBean(selectTip);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("selectTip", ConfigManager.tipBean);
                    intent.putExtras(bundle);
                    // Code 1000 plus the "selectTip" extra is what the caller receives; the same
                    // TipBean also stays reachable through ConfigManager.tipBean.
                    setResult(1000, intent);

                    finish();
                } else {
                    ToastUtils.showText(GalaxyLocationSearchActivity.this, "请选择有效地点");
                }
            }
        });
        recycler_view.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    //点击返回
    public void back(View v) {
        finish();
    }

    private void search(String keyword) {
        // No city is given and setCityLimit(false) keeps results from being restricted to one
        // city.
        InputtipsQuery inputquery = new InputtipsQuery(keyword, "");
        inputquery.setCityLimit(false);
        Inputtips inputTips = new Inputtips(this, inputquery);
        inputTips.setInputtipsListener(new Inputtips.InputtipsListener() {
            @Override
            public void onGetInputtips(List<Tip> list, int i) {
                // Each response replaces the whole list without checking the returned status code.
                // With one request per keystroke, whichever response arrives last decides what is
                // shown.
                tipList.clear();
                tipList.addAll(list);
                adapter.notifyDataSetChanged();
            }
        });
        inputTips.requestInputtipsAsyn();
    }

    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        // The null check covers a theme change arriving before setRecyclerView has created the
        // adapter.
        if (adapter != null) adapter.notifyByThemeChanged();
    }

}
