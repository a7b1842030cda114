/*
 * Lists the report reasons and passes the chosen one to the report edit screen. The report target
 * arrives as one of three ids (star, garden or comment, with a group id for comments). When a row
 * is tapped, that id and the chosen reason are forwarded. Once the edit screen returns result 1000
 * after a successful report, this screen also closes.
 */
package com.symevik.remes.ui.galaxy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.symevik.remes.R;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.galaxy.adapter.ReportAdapter;
import com.symevik.remes.ui.galaxy.bean.ReportBean;
import com.symevik.remes.utils.TopBarUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择举报类型
 */

public class ReportActivity extends BaseActivity {
    private RecyclerView recycler_report;
    private ReportAdapter adapter;
    private List<ReportBean> itemList = new ArrayList<>();
    public String[] reportTitleArr = {"无有效人物", "有害信息", "涉嫌侵权", "含垃圾广告内容", "政治敏感", "色情淫秽", "其他"};
    /**
     * Paired with the titles by index, so entry i's title goes with entry i's type. The codes are
     * not position plus one: the sixth title sends "7" and the last sends "6".
     */
    public String[] reportTypeArr = {"1", "2", "3", "4", "5", "7", "6"};
    private String group_id;
    private String comment_id;  //举报评论时评论id
    private String star_id;   //举报命星时命星id
    /**
     * Each id is null when the launching intent did not supply it.
     */
    private String garden_id;//举报花园时花园id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        star_id = getIntent().getStringExtra("star_id");
        garden_id = getIntent().getStringExtra("garden_id");
        comment_id = getIntent().getStringExtra("comment_id");
        group_id = getIntent().getStringExtra("group_id");
        recycler_report = (RecyclerView) findViewById(R.id.recycler_report);
        // Must run before addReportData, which calls notifyDataSetChanged on the adapter that this
        // call creates.
        setRecyclerView(recycler_report, itemList);
        addReportData();
    }

    /**
     * 为举报列表添加数据
     */
    private void addReportData() {
        // Clearing first keeps the list at exactly seven rows even if it is rebuilt.
        itemList.clear();
        for (int i = 0; i < reportTitleArr.length; i++) {
            ReportBean bean = new ReportBean();
            bean.name = reportTitleArr[i];
            bean.type = reportTypeArr[i];
            itemList.add(bean);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置举报列表
     */
    private void setRecyclerView(RecyclerView recycler, final List<ReportBean> itemList) {
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setNestedScrollingEnabled(false);
        // The adapter holds this same list instance, so rows added later show up after
        // notifyDataSetChanged.
        adapter = new ReportAdapter(this, itemList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(ReportActivity.this, ReportEditActivity.class);
                // Only the first non-empty id in the order star, garden, comment is forwarded, and
                // group_id travels only with comment_id. When all three are empty, only the reason
                // is sent.
                if (!TextUtils.isEmpty(star_id)){
                    intent.putExtra("star_id", star_id);
                } else if (!TextUtils.isEmpty(garden_id)){
                    intent.putExtra("garden_id", garden_id);
                } else if (!TextUtils.isEmpty(comment_id)){
                    intent.putExtra("comment_id", comment_id);
                    intent.putExtra("group_id", group_id);
                }
                // The cast requires ReportBean to implement Serializable, or it throws
                // ClassCastException here.
                intent.putExtra("reportBean", (Serializable) itemList.get(position));
                startActivityForResult(intent, 1000);
            }
        });
        recycler.setAdapter(adapter);
    }

    /**
     * 返回
     *
     * @param view
     */
    public void back(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked; 1000 comes back from a successful report, so both
        // screens close together.
        if (resultCode == 1000) {
            finish();
        }
    }

    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        // Skips the adapter when it has not been built yet.
        if (adapter != null) {
            adapter.notifyByThemeChanged();
        }
    }
}
