/*
 * Lets the user pick a background for one group from a server-provided list shown as a
 * three-column grid. The list loads on start with its first entry preselected. Tapping an entry
 * makes it the only checked one, and finish(View) sends the checked entry's id together with the
 * group id. On a "200" reply it raises the isSelectedGroupBg flags on GroupFlameActivity and
 * GroupDetailNewActivity and closes; otherwise it shows the server message.
 */
package com.symevik.remes.ui.friend;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.friend.adapter.GroupSelectBgAdapter;
import com.symevik.remes.ui.friend.bean.GroupSelectBgBean;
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
 * 群背景选择
 */

public class GroupSelectBgActivity extends BaseActivity {

    private RecyclerView recycler_select_bg;

    private GroupSelectBgAdapter adapter;
    /**
     * Shared with the adapter. Selection lives in each item's isChecked field, and getSelectedBg
     * reads it back from this list.
     */
    private List<GroupSelectBgBean.GroupSelectBgData> itemList = new ArrayList<>();

    /**
     * Group id from the launching intent, sent only when the choice is submitted.
     */
    private String group_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_select_bg);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView(){
        group_id = getIntent().getStringExtra("group_id");
        recycler_select_bg = (RecyclerView) findViewById(R.id.recycler_select_bg);
        setRecyclerView(recycler_select_bg, itemList);
        getGroupBgList();
    }

    private void setRecyclerView(RecyclerView recyclerView, List<GroupSelectBgBean.GroupSelectBgData> itemList) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setNestedScrollingEnabled(false);
        // Width of each gap around three 105dp cells: screen width minus three cells, split into
        // four gaps. For example, on a 1080px screen where dip2px gives 315px for 105dp, (1080 −
        // 945) / 4 = 33px. Integer division drops any remainder.
        int spacingpx = (SPHelper.getScreenWidth() - DensityUtil.dip2px(this, 105.0F) * 3)/4;
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, spacingpx, true));
        adapter = new GroupSelectBgAdapter(this, itemList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                selectItem(position);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void selectItem(int position) {
        // Unchecks every item except the tapped one, so exactly one stays checked. The full notify
        // redraws both the old and the new selection.
        for (int i = 0; i < itemList.size(); i++) {
            if (i == position) {
                itemList.get(i).isChecked = true;
            } else {
                itemList.get(i).isChecked = false;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 选择群背景
     */
    private void selectGroupBg(String id) {
        final GsonRequestHelper requestHelper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("group_id", group_id);
        params.put("bg_id", id);
        // Posts group_id and bg_id with the progress dialog shown. Network errors are ignored, so
        // the screen stays open and the choice can be sent again.
        requestHelper.sendPOSTRequest("https://app-server.example/api/contact/group/bg/selectBg", BaseBean.class, params, true, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if(response != null) {
                    if (((BaseBean)response) != null) {
                        if (((BaseBean)response).code.equals("200")) {
                            // Static flags that the two group screens can read after this one
                            // closes; they are set only on success, just before finish().
                            GroupFlameActivity.isSelectedGroupBg = true;
                            GroupDetailNewActivity.isSelectedGroupBg = true;
                            finish();
                        } else {
                            ToastUtils.showText(GroupSelectBgActivity.this, ((BaseBean)response).msg);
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
     * 获取群背景图列表
     */
    private void getGroupBgList() {
        final GsonRequestHelper requestHelper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        // Sent with an empty parameter map, so the list request does not carry the group id.
        requestHelper.sendPOSTRequest("https://app-server.example/api/contact/group/bg/getList", GroupSelectBgBean.class, params, true, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if(response != null) {
                    if (((GroupSelectBgBean)response) != null) {
                        if (((GroupSelectBgBean)response).code.equals("200")) {
                            itemList.clear();
                            itemList.addAll(((GroupSelectBgBean)response).data);
                            adapter.notifyDataSetChanged();
                            if (itemList.size() > 0) {
                                // Preselects the first entry, so submitting without tapping still
                                // sends a background. An empty list leaves nothing checked, and
                                // finish(View) then asks the user to choose.
                                itemList.get(0).isChecked = true;
                            }
                        } else {
                            // On a non-"200" code the existing list and selection are kept.
                            ToastUtils.showText(GroupSelectBgActivity.this, ((GroupSelectBgBean)response).msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    public void back(View view) {
        finish();
    }

    /**
     * Overload of finish taking a View. It submits the checked background, or shows a toast when
     * none is checked, for example when the list came back empty; the screen closes only after the
     * server accepts the choice.
     */
    public void finish(View view) {
        GroupSelectBgBean.GroupSelectBgData selectedBg = getSelectedBg();
        if (selectedBg != null) {
            selectGroupBg(selectedBg.id);
        } else {
            ToastUtils.showText(this, "请选择群背景");
        }
    }

    /**
     * Linear scan that returns the first checked item, or null when none is checked or the list is
     * empty.
     */
    private GroupSelectBgBean.GroupSelectBgData getSelectedBg() {
        for (int i = 0; i < itemList.size(); i++) {
            if (itemList.get(i).isChecked) {
                return itemList.get(i);
            }
        }
        return null;
    }

    @Override
    public void notifyByThemeChanged() {
        // Only the screen background is re-themed here; the grid's adapter is not notified.
        MarioResourceHelper.getInstance(getContext()).setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
    }
}
