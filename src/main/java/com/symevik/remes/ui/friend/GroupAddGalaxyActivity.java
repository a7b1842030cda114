/*
 * Loads the user's stars for a group and lets the user tick some of them, then posts the ticked
 * ids to add them to that group. The group id comes from the "group_id" intent extra and is sent
 * with both requests. getMovingStar fills the shared itemList, which the adapter holds by
 * reference, so clearing and refilling it and then notifying the adapter redraws the rows. Row
 * selection flips isSelected on those same entries. confirm collects the ticked entries, turns
 * their ids into a JSON array string and hands it to addStar. On code "200", addStar sets result
 * 1000 and finishes.
 */
package com.symevik.remes.ui.friend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.bean.GalaxyBean;
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.interfaces.OnItemSelectListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.friend.adapter.GroupAddStarAdapter;
import com.symevik.remes.ui.galaxy.StarDetailActivity;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class GroupAddGalaxyActivity extends BaseActivity {

    /**
     * Null if the launching intent has no "group_id" extra; it is read in initView before the
     * first request uses it.
     */
    private String group_id;
    private RecyclerView recycler_galaxy;
    private SuperSwipeRefreshLayout refreshLayout;
    private GroupAddStarAdapter adapter;
    /**
     * The adapter is given this list instance, so it is never reassigned, only cleared and
     * refilled in place.
     */
    private List<GalaxyBean.GalaxyData> itemList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_galaxy_add);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    /**
     * Must run after setContentView, since it looks up views from the inflated layout.
     */
    public void initView() {
        group_id = getIntent().getStringExtra("group_id");

        refreshLayout = findViewById(R.id.refresh);
        refreshLayout.setDefaultCircleProgressColor(ConfigManager.refreshColor);
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onPullEnable(boolean enable) {

            }

            @Override
            public void onRefresh() {
                // A pull reloads the whole list, passing false as the show flag that the initial
                // load passes as true.
                getMovingStar(false);
            }
        });

        refreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onPushDistance(int distance) {

            }

            @Override
            public void onPushEnable(boolean enable) {

            }

            @Override
            public void onLoadMore() {
                // More is never loaded, since getMovingStar asks for up to 1000 items in one
                // request, so the load-more state is cleared at once.
                refreshLayout.setLoadMore(false);
            }
        });

        recycler_galaxy = findViewById(R.id.recycler_galaxy);
        // The adapter has to exist before getMovingStar runs, because its success callback calls
        // adapter.notifyDataSetChanged.
        setRecyclerView(recycler_galaxy, itemList);
        getMovingStar(true);
    }

    private void setRecyclerView(RecyclerView recyclerView, List<GalaxyBean.GalaxyData> itemList) {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new GroupAddStarAdapter(this, itemList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(GroupAddGalaxyActivity.this, StarDetailActivity.class);
                // The position indexes itemList, which is the same list the adapter draws.
                intent.putExtra("star_id", itemList.get(position).id);
                startActivity(intent);
            }
        });

        adapter.setOnItemSelectListener(new OnItemSelectListener() {
            @Override
            public void onItemSelect(int position) {
                select(position);
            }
        });

        recyclerView.setAdapter(adapter);
    }

    private void select(int position) {
        // This toggles the row, so selecting it a second time unticks it; the adapter's theme
        // refresh is then used to redraw the rows.
        itemList.get(position).isSelected = !itemList.get(position).isSelected;
        adapter.notifyByThemeChanged();
    }

    public void confirm(View view) {
        List<GalaxyBean.GalaxyData> list = getSelectedList();
        // With nothing ticked, a prompt toast is shown and no request is sent.
        if (list.size() == 0) {
            ToastUtils.showText(this, "请选择要添加的故人");
        } else {
            String star_ids = getStarIdArr(list);
            addStar(star_ids);
        }
    }

    /**
     * Each id is put as a string, so ids "12" and "15" become the text ["12","15"], which is sent
     * as the single star_id parameter.
     */
    private String getStarIdArr(List<GalaxyBean.GalaxyData> list) {
        JSONArray jsonArray = new JSONArray();
        for (GalaxyBean.GalaxyData data : list) {
            String star_id = data.id;
            jsonArray.put(star_id);
        }
        return jsonArray.toString();
    }

    private void addStar(String star_ids) {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("group_id", group_id);
        params.put("star_id", star_ids);

        String url = "http://server.example/api/contact/group/star/create";
        helper.sendPOSTRequest(url, BaseBean.class, params, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean myBean = (BaseBean) response;
                    if (myBean != null) {
                        // The code field is compared as the string "200". On success, result code
                        // 1000 is set for the caller before the screen closes. Any other code
                        // shows the server's msg and leaves the screen open.
                        if (myBean.code.equals("200")) {
                            ToastUtils.showText(GroupAddGalaxyActivity.this, "故人添加成功");
                            setResult(1000);
                            finish();
                        } else {
                            ToastUtils.showText(GroupAddGalaxyActivity.this, myBean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }

    private List<GalaxyBean.GalaxyData> getSelectedList() {
        List<GalaxyBean.GalaxyData> selectedList = new ArrayList<>();
        // The selected entries keep the order they have in itemList.
        for (int i = 0; i < itemList.size(); i++) {
            if (itemList.get(i).isSelected) {
                selectedList.add(itemList.get(i));
            }
        }
        return selectedList;
    }

    public void back(View view) {
        finish();
    }

    private void getMovingStar(boolean isShow) {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("group_id", group_id);
        // One page starting at offset "1" with limit "1000" is taken as the whole list.
        params.put("offset", "1");
        params.put("limit", "1000");

        String url = "http://server.example/api/contact/group/star/getMyStar";
        helper.sendPOSTRequest(url, GalaxyBean.class, params, isShow, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    GalaxyBean myBean = (GalaxyBean) response;
                    if (myBean != null) {
                        if (myBean.code.equals("200")) {
                            // The old entries are replaced rather than appended to, so repeated
                            // refreshes do not duplicate rows.
                            itemList.clear();
                            itemList.addAll(myBean.data);
                            adapter.notifyDataSetChanged();
                            // This ends the pull-refresh indicator once the new data is in place.
                            refreshLayout.setRefreshing(false);
                        } else {
                            ToastUtils.showText(GroupAddGalaxyActivity.this, myBean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                // A network failure also ends the refresh indicator, so the spinner does not stay
                // visible.
                refreshLayout.setRefreshing(false);
                ToastUtils.showText(GroupAddGalaxyActivity.this, "网络连接失败，请稍后重试");
            }
        });
    }

    @Override
    public void notifyByThemeChanged() {
        // This reapplies the themed background attribute to the root view.
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        // The adapter is null until setRecyclerView has run, so a theme change before then only
        // updates the background.
        if (adapter != null) {
            adapter.notifyByThemeChanged();
        }
    }
}
