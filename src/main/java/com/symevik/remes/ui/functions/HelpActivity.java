/*
 * Shows a paged, pull-to-refresh list of help entries filtered by the type_id from the launching
 * intent, and lets the user file a new help request through a dialog. getHelpList posts offset,
 * limit and type_id, appends each accepted page to itemList (the list handed to HelpAdapter), then
 * settles the spinners and the empty view. Pull-to-refresh goes through reset, which restarts at
 * page 1, while push-to-load-more asks for the next page until a short page marks the end. Tapping
 * a row opens HelpDetailActivity with that row, and a successful application reloads the list from
 * page 1.
 */
package com.symevik.remes.ui.functions;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.dialog.HelpApplyDialog;
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.functions.adapter.HelpAdapter;
import com.symevik.remes.ui.functions.bean.HelpBean;
import com.symevik.remes.ui.functions.bean.HelpTypeBean;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpActivity extends BaseActivity {

    private SuperSwipeRefreshLayout refreshLayout;
    private RecyclerView recycler_help;

    private HelpAdapter adapter;
    /**
     * Only changed in place (clear, addAll, add), so the reference given to HelpAdapter and
     * captured by the click listener stays current.
     */
    private List<HelpBean.HelpData> itemList = new ArrayList<>();
    /**
     * Counts pages, not rows: it starts at 1, is sent as the offset parameter and rises by one per
     * accepted page, so after two pages of 30 it is 3.
     */
    private int offset = 1;
    private int limit = 30;
    /**
     * Set once a page returns fewer than limit rows; load-more then only stops its spinner and
     * shows a toast.
     */
    private boolean isHasLoadedAll = false;
    private HelpApplyDialog helpApplyDialog;
    /**
     * Created up front so onSelectType can assign id and name directly; doApplyHelp sends its id
     * as the type parameter.
     */
    private HelpTypeBean.HelpTypeData selectTypeData = new HelpTypeBean.HelpTypeData();
    /**
     * HelpIndexActivity passes "1" here; the value is sent unchanged with every list request.
     */
    private String type_id;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        type_id = getIntent().getStringExtra("type_id");

        refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setDefaultCircleProgressColor(ConfigManager.refreshColor);
        // Pull-to-refresh always restarts from page 1 through reset; the distance and enable
        // callbacks do nothing.
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                reset();
            }

            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onPullEnable(boolean enable) {

            }
        });

        refreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // When the last page has already arrived, no request is made: the load-more
                // spinner is stopped at once.
                if (!isHasLoadedAll) {
                    getHelpList(true);
                } else {
                    refreshLayout.setLoadMore(false);
                    ToastUtils.showText(HelpActivity.this, "列表已全部加载完");
                }
            }

            @Override
            public void onPushDistance(int distance) {

            }

            @Override
            public void onPushEnable(boolean enable) {

            }
        });

        recycler_help = (RecyclerView) findViewById(R.id.recycler_help);
        setRecyclerView(recycler_help, itemList);

        // The adapter must exist before this call, because the response handler calls
        // notifyDataSetChanged on it.
        getHelpList(true);
    }

    /**
     * Clear before the request so the page fetched with offset 1 is not appended after stale rows.
     * The adapter is told at once, so no row that is gone can still be tapped.
     */
    private void reset() {
        itemList.clear();
        adapter.notifyDataSetChanged();
        isHasLoadedAll = false;
        offset = 1;
        // Unlike the initial and load-more requests, which pass true, the refresh request passes
        // false for showLoading.
        getHelpList(false);
    }

    /**
     * The itemList parameter shadows the field but is the same list at the only call site, so
     * click positions index the rows the adapter shows.
     */
    private void setRecyclerView(RecyclerView mRecyclerView, final List<HelpBean.HelpData> itemList) {
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setNestedScrollingEnabled(false);

        adapter = new HelpAdapter(this, itemList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(HelpActivity.this, HelpDetailActivity.class);
                // The row goes out under "helpData", the key HelpDetailActivity reads; placeholder
                // rows from addDefaultData are passed the same way.
                intent.putExtra("helpData", itemList.get(position));
                startActivity(intent);
            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Always uses the current offset, so a failed request leaves offset unchanged and the next
     * load-more asks for the same page again.
     */
    private void getHelpList(final boolean showLoading) {
        GsonRequestHelper gsonHelper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("offset", offset + "");
        params.put("limit", limit + "");
        params.put("type_id", type_id);
        String url = "https://api.service.example/api/public_good/getList";
        gsonHelper.sendPOSTRequest(url, HelpBean.class, params, showLoading, null);
        gsonHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response == null)
                    return;
                HelpBean helpBean = (HelpBean) response;
                if (helpBean == null) {
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setLoadMore(false);
                    findViewById(R.id.text_no_data).setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                    return;
                }
                if (helpBean.code.equals("200")) {
                    List<HelpBean.HelpData> temp = helpBean.data;
                    // A full page means more may follow: with limit 30, a page of 30 keeps loading
                    // open and 12 rows closes it. If the last page holds exactly 30 rows, the next
                    // request comes back shorter and closes it then.
                    if (temp.size() == limit) {
                        isHasLoadedAll = false;
                    } else {
                        isHasLoadedAll = true;
                        refreshLayout.setLoadMore(false);
                    }
                    // Rows are appended, which is why reset clears the list first; offset advances
                    // only after a page is accepted.
                    itemList.addAll(temp);
                    adapter.notifyDataSetChanged();
                    offset++;
                } else {
                    ToastUtils.showText(HelpActivity.this, helpBean.msg);
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setLoadMore(false);
                    if (itemList.size() == 0) {
                        findViewById(R.id.text_no_data).setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                    return;
                }
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadMore(false);
                // With no rows after a successful request, five blank placeholders are added, so
                // the next check finds at least five rows and keeps the list visible.
                if (itemList.size() == 0)
                    addDefaultData();
                if (itemList.size() == 0) {
                    findViewById(R.id.text_no_data).setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                } else {
                    findViewById(R.id.text_no_data).setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network failure only stops both spinners and shows a toast; rows already
                // loaded stay on screen.
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadMore(false);
                ToastUtils.showText(HelpActivity.this, "网络请求失败");
            }
        });
    }

    /**
     * Adds five HelpData rows built with the no-argument constructor and nothing else set, then
     * refreshes the adapter.
     */
    private void addDefaultData() {
        for (int i = 0; i < 5; i++) {
            HelpBean.HelpData data = new HelpBean.HelpData();

            itemList.add(data);
        }
        adapter.notifyDataSetChanged();
    }

    public void back(View view) {
        finish();
    }

    /**
     * Builds a new dialog on each tap that touching outside does not close; the sent form goes to
     * doApplyHelp and the chosen type is kept in selectTypeData.
     */
    public void apply_help(View view) {
        helpApplyDialog = new HelpApplyDialog(this, R.style.dialog);
        helpApplyDialog.setCanceledOnTouchOutside(false);
        helpApplyDialog.setOnApplyListener(new HelpApplyDialog.OnApplyListener() {
            @Override
            public void onApplySend(String name, String phone, String content) {
                doApplyHelp(name, phone, content);
            }

            @Override
            public void onSelectType(String id, String name) {
                selectTypeData.id = id;
                selectTypeData.name = name;
            }
        });
        helpApplyDialog.show();
    }

    /**
     * Posts name, phone, content and the selected type id. On code 200 it closes the dialog, shows
     * a toast and calls reset so the list reloads from page 1. Any other code shows the server
     * message and leaves the dialog open, as does a network error.
     */
    private void doApplyHelp(String name, String phone, String content) {
        GsonRequestHelper gsonHelper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("mobile", phone);
        params.put("type", selectTypeData.id);
        params.put("content", content);
        String url = "https://api.service.example/api/public_good/create";
        gsonHelper.sendPOSTRequest(url, BaseBean.class, params, true, null);
        gsonHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response == null)
                    return;
                BaseBean baseBean = (BaseBean) response;
                if (baseBean == null) {
                    return;
                } else {
                    if (baseBean.code.equals("200")) {
                        helpApplyDialog.dismiss();
                        ToastUtils.showText(HelpActivity.this, "服务申请成功");
                        reset();
                    } else {
                        ToastUtils.showText(HelpActivity.this, baseBean.msg);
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
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        // The adapter is null until setRecyclerView has run, so a theme notice before that only
        // recolors the background.
        if (adapter != null)
            adapter.notifyByThemeChanged();
    }
}
