/*
 * Shows the user's galaxy footprint list in a paged, pull-to-refresh RecyclerView and lets them
 * open a star's detail page, delete chosen entries or clear them all. initView wires the views and
 * starts the first page load. getGalaxyList appends each page to the shared itemList and advances
 * offset; reset empties that list and reloads from page one. batchDelete switches items into
 * selection mode. Taps then toggle selection instead of navigating, and the bottom bar drives
 * select-all, cancel and a confirmed delete. A successful delete calls reset, so the list is
 * always refetched rather than edited in place.
 */
package com.symevik.remes.ui.functions.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.dialog.DeleteNoticeDialog;
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.theme.fragments.BaseFragment2;
import com.symevik.remes.ui.functions.adapter.GalaxyFootAdapter;
import com.symevik.remes.ui.functions.bean.GalaxyFootBean;
import com.symevik.remes.ui.galaxy.StarDetailActivity;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * itemList is one list object, shared with the adapter. It is cleared and appended in place, never
 * reassigned, so notifyDataSetChanged is enough to show changes.
 */
public class FootGalaxyFragment extends BaseFragment2 implements View.OnClickListener {
    private RecyclerView recycler_galaxy;
    private GalaxyFootAdapter adapter;
    private SuperSwipeRefreshLayout refreshLayout;
    private List<GalaxyFootBean.GalaxyFootData> itemList = new ArrayList<>();
    /**
     * offset is a page index starting at 1, not an item offset. It goes up by one after each
     * successful load, and limit is the page size sent with it.
     */
    private int offset = 1, limit = 100;
    /**
     * Set once a page comes back shorter than limit. The load-more handler then shows a toast
     * instead of requesting another page.
     */
    private boolean isHasLoadedAll = false;
    private LinearLayout layout_no_data;
    private RelativeLayout layout_bottom;
    private TextView text_delete, text_cancel;
    private ImageView image_select_all;
    private LinearLayout layout_select_all;
    private View fragmentView;

    public static FootGalaxyFragment newInstance() {
        FootGalaxyFragment fragment = new FootGalaxyFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // fragmentView is kept because initView and onResume look up child views through it after
        // inflation.
        fragmentView = inflater.inflate(R.layout.fragment_foot_galaxy, container, false);
        initView();
        return fragmentView;
    }

    private void initView() {
        layout_no_data = (LinearLayout) fragmentView.findViewById(R.id.layout_no_data);
        layout_bottom = (RelativeLayout) fragmentView.findViewById(R.id.layout_bottom);
        text_delete = (TextView) fragmentView.findViewById(R.id.text_delete);
        image_select_all = (ImageView) fragmentView.findViewById(R.id.image_select_all);
        layout_select_all = (LinearLayout) fragmentView.findViewById(R.id.layout_select_all);
        text_cancel = (TextView) fragmentView.findViewById(R.id.text_cancel);
        // This fragment handles clicks for all three bottom-bar controls, and onClick dispatches
        // them by view id.
        text_cancel.setOnClickListener(this);
        text_delete.setOnClickListener(this);
        layout_select_all.setOnClickListener(this);

        refreshLayout = (SuperSwipeRefreshLayout) fragmentView.findViewById(R.id.refresh);
        refreshLayout.setDefaultCircleProgressColor(ConfigManager.refreshColor);
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down refresh drops selection mode and all loaded pages, then reloads page
                // one without the progress indicator.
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
                // Push-up load-more fetches the next page at the current offset until a short page
                // has marked the list complete.
                if (!isHasLoadedAll) {
                    getGalaxyList(true);
                } else {
                    // Stops the load-more spinner, since no request is made that would stop it in
                    // a callback.
                    refreshLayout.setLoadMore(false);
                    ToastUtils.showText(getActivity(), "列表已全部加载完");
                }
            }

            @Override
            public void onPushDistance(int distance) {

            }

            @Override
            public void onPushEnable(boolean enable) {

            }
        });

        recycler_galaxy = (RecyclerView) fragmentView.findViewById(R.id.recycler_galaxy);
        // The adapter must exist before the first load, because getGalaxyList's success callback
        // calls adapter.notifyDataSetChanged.
        setRecyclerView(recycler_galaxy, itemList);
        getGalaxyList(true);
    }

    /**
     * Also called after any successful delete, so the list is rebuilt from the server instead of
     * having entries removed locally.
     */
    private void reset() {
        //重置列表---刷新数据
        layout_bottom.setVisibility(View.GONE);
        itemList.clear();
        adapter.notifyDataSetChanged();
        isHasLoadedAll = false;
        // Paging restarts at 1 so the next request fetches the first page again.
        offset = 1;
        getGalaxyList(false);
    }

    private void setRecyclerView(RecyclerView recyclerView, final List<GalaxyFootBean.GalaxyFootData> itemList) {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new GalaxyFootAdapter(getActivity(), itemList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // isCanOption marks selection mode. While it is set, a tap toggles the item's
                // selection; otherwise it opens the star detail screen with the item's star_id.
                if (itemList.get(position).isCanOption) {
                    selectItem(position);
                } else {
                    //跳转到星球详情
                    Intent ii = new Intent(getActivity(), StarDetailActivity.class);
                    ii.putExtra("star_id", itemList.get(position).star_id);
                    startActivity(ii);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Toggles one item, then updates the select-all icon and shows the delete button only while at
     * least one item is selected.
     */
    private void selectItem(int position) {
        GalaxyFootBean.GalaxyFootData item = itemList.get(position);
        item.isSelected = !item.isSelected;
        adapter.notifyDataSetChanged();

        if (isHasAllSelected()) {
            image_select_all.setImageResource(R.mipmap.task_checked);
        } else {
            image_select_all.setImageResource(R.mipmap.task_unchecked);
        }

        if (getAllSelectedData().size() == 0) {
            text_delete.setVisibility(View.GONE);
        } else {
            text_delete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests one page at the current offset and limit. On a 200 code it appends the page to
     * itemList and updates paging and the empty-state view.
     */
    private void getGalaxyList(final boolean showProgress) {
        GsonRequestHelper helper = new GsonRequestHelper(getActivity());
        Map<String, String> map = new HashMap<>();
        // type 1 is also sent by doDelete, so both requests name the same kind of footprint list.
        map.put("type", "1");
        map.put("offset", offset + "");
        map.put("limit", limit + "");
        helper.sendPOSTRequest("http://galaxy.app.example/api/foot/getList", GalaxyFootBean.class, map, showProgress, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response == null) {
                    return;
                }
                GalaxyFootBean bean = (GalaxyFootBean) response;
                if (bean == null) {
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setLoadMore(false);
                    layout_no_data.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                    return;
                }
                // A page is "full" when its size equals limit. With limit 100, a first page of 100
                // items leaves more to load and moves offset to 2. A following page of 37 marks
                // everything loaded and moves offset to 3.
                if (bean.code.equals("200")) {
                    List<GalaxyFootBean.GalaxyFootData> data = bean.data;
                    if (data.size() == limit) {
                        isHasLoadedAll = false;
                    } else {
                        isHasLoadedAll = true;
                        refreshLayout.setLoadMore(false);
                    }
                    // Pages are appended, so each load-more adds to what is already shown. reset
                    // is the only place the list is emptied.
                    itemList.addAll(data);
                    adapter.notifyDataSetChanged();
                    offset++;

                    refreshLayout.setRefreshing(false);
                    refreshLayout.setLoadMore(false);

                    // The empty-state layout replaces the refresh layout only when nothing at all
                    // has been loaded, not when a later page is empty.
                    if (itemList.size() == 0) {
                        layout_no_data.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    } else {
                        layout_no_data.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // On a non-200 code the server's msg is shown and the spinners stop. Items
                    // already loaded stay visible, and the empty-state view appears only if the
                    // list is empty.
                    ToastUtils.showText(getActivity(), bean.msg);
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setLoadMore(false);
                    if (itemList.size() == 0) {
                        layout_no_data.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // On a network or parse error only the spinners are stopped, and offset and the
                // list are left unchanged.
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadMore(false);
            }
        });
    }

    /**
     * Builds JSON array text from each selected item's star_id, in list order. doDelete sends this
     * text as the star_id parameter.
     */
    private String getSelectedIdJson(final List<GalaxyFootBean.GalaxyFootData> selectedList) {
        JSONArray json_array = new JSONArray();
        for (GalaxyFootBean.GalaxyFootData item : selectedList) {
            json_array.put(item.star_id);
        }
        return json_array.toString();
    }

    //清除全部的银河足迹
    public void clear() {
        // Clear-all sends no ids. The empty value passed here is ignored because isAllDelete skips
        // the star_id parameter.
        doDelete("", true);
    }

    private void doDelete(String json_array, boolean isAllDelete) {
        GsonRequestHelper helper = new GsonRequestHelper(getActivity());
        Map<String, String> map = new HashMap<>();
        // empty is 2 for clearing everything and 1 for deleting only the listed star_id values.
        if (isAllDelete) {
            map.put("empty", "2");
        } else {
            map.put("empty", "1");
            map.put("star_id", json_array);
        }
        map.put("type", "1");
        helper.sendPOSTRequest("http://galaxy.app.example/api/foot/delete", BaseBean.class, map, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response == null) {
                    return;
                }
                BaseBean bean = (BaseBean) response;
                if (bean == null) {
                    return;
                }
                if (bean.code.equals("200")) {
                    // After either kind of delete succeeds, a matching toast is shown and reset
                    // refetches the list. A batch delete also hides the bottom bar.
                    if (isAllDelete) {
                        ToastUtils.showText(getActivity(), "银河足迹已全部清空");
                    } else {
                        ToastUtils.showText(getActivity(), "删除成功");
                        layout_bottom.setVisibility(View.GONE);
                    }
                    reset();
                } else {
                    ToastUtils.showText(getActivity(), bean.msg);
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    //批量删除
    public void batchDelete() {
        layout_bottom.setVisibility(View.VISIBLE);
        setItemOption(true);
        // Clearing selections here matters because cancelClick leaves the isSelected flags as they
        // were.
        setItemSelected(false);
        adapter.notifyDataSetChanged();
        image_select_all.setImageResource(R.mipmap.task_unchecked);
    }

    private void setItemOption(boolean isCanOption) {
        Iterator iterator = itemList.iterator();
        while (iterator.hasNext()) {
            GalaxyFootBean.GalaxyFootData item = (GalaxyFootBean.GalaxyFootData) iterator.next();
            item.isCanOption = isCanOption;
        }
    }

    private void setItemSelected(boolean isSelected) {
        Iterator iterator = itemList.iterator();
        while (iterator.hasNext()) {
            GalaxyFootBean.GalaxyFootData item = (GalaxyFootBean.GalaxyFootData) iterator.next();
            item.isSelected = isSelected;
        }
    }

    private void deleteClick() {
        // The selection is captured when the delete button is tapped. The dialog's confirm handler
        // sends exactly these ids.
        final List<GalaxyFootBean.GalaxyFootData> selectedList = getAllSelectedData();
        if (selectedList.size() == 0) {
            ToastUtils.showText(getActivity(), "请选择要删除的银河足迹");
        } else {
            // The confirmation text includes the number of selected items.
            String content = "确认要删除这" + selectedList.size() + "条银河足迹吗？";
            DeleteNoticeDialog dialog = new DeleteNoticeDialog(getActivity(), content, R.style.dialog);
            dialog.setOnDeleteClickListener(new DeleteNoticeDialog.OnDeleteClickListener() {
                @Override
                public void onDeleteClick() {
                    String json_string = getSelectedIdJson(selectedList);
                    doDelete(json_string, false);
                }
            });
            // The dialog can't be dismissed by tapping outside it, so the user has to pick an
            // action in the dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Returns a new list with references to the selected items, in itemList order.
     */
    private List<GalaxyFootBean.GalaxyFootData> getAllSelectedData() {
        List<GalaxyFootBean.GalaxyFootData> selectedList = new ArrayList<>();
        for (GalaxyFootBean.GalaxyFootData item : itemList) {
            if (item.isSelected) {
                selectedList.add(item);
            }
        }
        return selectedList;
    }

    /**
     * Returns true for an empty list, since no item can fail the check. The loop keeps going after
     * it finds an unselected item.
     */
    private boolean isHasAllSelected() {
        boolean isAll = true;
        for (GalaxyFootBean.GalaxyFootData item : itemList) {
            if (!item.isSelected) {
                isAll = false;
            }
        }
        return isAll;
    }

    private void allSelectedClick() {
        // Select-all acts as a toggle: if every item is already selected it clears them all,
        // otherwise it selects them all. The icon and delete button follow the new state.
        if (isHasAllSelected()) {
            image_select_all.setImageResource(R.mipmap.task_unchecked);
            setItemSelected(false);
            text_delete.setVisibility(View.GONE);
        } else {
            image_select_all.setImageResource(R.mipmap.task_checked);
            setItemSelected(true);
            text_delete.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Leaves selection mode without clearing isSelected. batchDelete resets those flags the next
     * time selection mode starts.
     */
    private void cancelClick() {
        layout_bottom.setVisibility(View.GONE);
        setItemOption(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_select_all:
                allSelectedClick();
                break;
            case R.id.text_cancel:
                cancelClick();
                break;
            case R.id.text_delete:
                deleteClick();
                break;
        }
    }

    @Override
    public void notifyByThemeChanged() {
        // The adapter is created in onCreateView, so this guard covers a theme change that arrives
        // before the view exists.
        if (adapter != null) {
            adapter.notifyByThemeChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the bottom bar background on every resume, so a theme change made elsewhere shows
        // up here. Only theme tags 0 and 1 are handled; any other tag leaves the background
        // unchanged.
        if (fragmentView.findViewById(R.id.layout_bottom) != null) {
            if (SPHelper.getThemeTag() == 0) {
                fragmentView.findViewById(R.id.layout_bottom).setBackgroundColor(-15592156);
            } else if (SPHelper.getThemeTag() == 1) {
                fragmentView.findViewById(R.id.layout_bottom).setBackgroundColor(-11587544);
            }
        }
    }
}
