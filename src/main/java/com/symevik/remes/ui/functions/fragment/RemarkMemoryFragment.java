/*
 * Lists remark entries fetched page by page from a server in a swipe-refresh RecyclerView. The
 * user can open an entry for editing, delete one after confirmation, or switch into a batch mode
 * to select and delete several. initView wires the views, builds the adapter over the shared
 * itemList and requests the first page. getMyRemarkList appends each page and advances offset,
 * while reset clears everything and starts again at page 1. Batch mode lives in two per-item
 * flags, isCanOption and isSelected, which the adapter's click callbacks read to choose between
 * selecting and opening or deleting. A successful delete hides the bottom bar and reloads from the
 * first page.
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
import com.symevik.remes.interfaces.OnItemDeleteClickListener;
import com.symevik.remes.theme.fragments.BaseFragment2;
import com.symevik.remes.ui.functions.adapter.MyRemarkAdapter;
import com.symevik.remes.ui.functions.bean.RemarkBean;
import com.symevik.remes.ui.galaxy.MemoryEditActivity;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * The bottom-bar views get their own anonymous listeners in initView, while this class's onClick
 * handles three story view ids.
 */
public class RemarkMemoryFragment extends BaseFragment2 implements View.OnClickListener {

    private View fragmentView;
    private SuperSwipeRefreshLayout refreshLayout;
    private RecyclerView recycler_remark;
    private LinearLayout layout_no_data;

    private MyRemarkAdapter adapter;
    /**
     * This is the same list instance the adapter renders, so it is only cleared or appended in
     * place and then followed by a notify call; assigning a new list would leave the adapter
     * showing the old one.
     */
    private List<RemarkBean.RemarkData> itemList = new ArrayList<>();
    /**
     * offset is the 1-based page number sent to the server and limit is the page size; for
     * example, after two successful page loads offset is 3.
     */
    private int offset = 1, limit = 100;
    /**
     * Set once a page comes back shorter than limit; load-more then stops asking the server until
     * reset clears it.
     */
    private boolean isHasLoadedAll = false;

    private RelativeLayout layout_bottom;
    private LinearLayout layout_select_all;
    private TextView text_cancel, text_delete;
    private ImageView image_select_all;

    public static RemarkMemoryFragment newInstance() {
        RemarkMemoryFragment fragment = new RemarkMemoryFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_remark_memory, container, false);
        // initView starts the first request, so the inflated view tree must exist before it runs.
        initView();
        return fragmentView;
    }

    /**
     * Order matters here: the adapter is created in setRecyclerView before getMyRemarkList,
     * because the response callback and reset both call adapter.notifyDataSetChanged.
     */
    private void initView() {
        layout_no_data = fragmentView.findViewById(R.id.layout_no_data);
        layout_bottom = fragmentView.findViewById(R.id.layout_bottom);
        layout_select_all = fragmentView.findViewById(R.id.layout_select_all);
        text_delete = fragmentView.findViewById(R.id.text_delete);
        text_cancel = fragmentView.findViewById(R.id.text_cancel);
        image_select_all = fragmentView.findViewById(R.id.image_select_all);

        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelClick();
            }
        });

        text_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteClick();
            }
        });

        layout_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allSelectedClick();
            }
        });

        refreshLayout = fragmentView.findViewById(R.id.refresh);
        refreshLayout.setDefaultCircleProgressColor(ConfigManager.refreshColor);
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down discards the loaded pages and reloads from page 1.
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
                // When the last page was short, no request is made; the spinner is stopped and a
                // toast tells the user everything is loaded.
                if (!isHasLoadedAll) {
                    getMyRemarkList(true);
                } else {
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

        recycler_remark = fragmentView.findViewById(R.id.recycler_remark);
        setRecyclerView(recycler_remark, itemList);
        // The first page is requested with isShowLoading true, while reset passes false instead.
        getMyRemarkList(true);
    }

    /**
     * Called from pull-to-refresh and after a successful delete. The list is emptied and the
     * adapter notified before the request, so stale rows vanish at once. Paging state returns to
     * page 1, so the next response becomes the whole list.
     */
    private void reset() {
        itemList.clear();
        adapter.notifyDataSetChanged();
        isHasLoadedAll = false;
        offset = 1;
        getMyRemarkList(false);
    }

    /**
     * The parameter shadows the field but is the same list object, so the click callbacks always
     * read the current items.
     */
    private void setRecyclerView(RecyclerView recyclerView, final List<RemarkBean.RemarkData> itemList) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new MyRemarkAdapter(getActivity(), itemList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // In batch mode a tap toggles selection; otherwise the item is passed as a
                // Serializable extra to MemoryEditActivity with request code 100.
                if (itemList.get(position).isCanOption) {
                    selectItem(position);
                } else {
                    Intent intent = new Intent(getActivity(), MemoryEditActivity.class);
                    intent.putExtra("remarkData", (Serializable) itemList.get(position));
                    startActivityForResult(intent, 100);
                }
            }
        });

        adapter.setOnItemDeleteClickListener(new OnItemDeleteClickListener() {
            @Override
            public void onItemDeleteClick(int position) {
                // In batch mode the row's delete control also just toggles selection; outside
                // batch mode it asks to delete that single item.
                if (itemList.get(position).isCanOption) {
                    selectItem(position);
                } else {
                    deleteItem(position);
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }

    /**
     * Redraws all rows, then syncs the select-all icon, which is checked only when every item is
     * selected; for example, selecting the last unselected of three items flips it to checked.
     */
    private void selectItem(int position) {
        itemList.get(position).isSelected = !itemList.get(position).isSelected;
        adapter.notifyDataSetChanged();
        if (isHasAllSelected()) {
            image_select_all.setImageResource(R.mipmap.task_checked);
        } else {
            image_select_all.setImageResource(R.mipmap.task_unchecked);
        }
    }

    /**
     * position is captured when the dialog opens, and the item at that position is read only when
     * delete is confirmed.
     */
    private void deleteItem(final int position) {
        DeleteNoticeDialog dialog = new DeleteNoticeDialog(getActivity(), "确认要删除该条回忆录草稿吗？", R.style.dialog);
        dialog.setOnDeleteClickListener(new DeleteNoticeDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                RemarkBean.RemarkData data = itemList.get(position);
                String ids = getSelectedItemIdJson(data);
                doDelete(ids);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Wraps one id in a JSON array, so single and batch deletes send the same memoir_id format; a
     * numeric id 7 becomes the string [7].
     */
    private String getSelectedItemIdJson(RemarkBean.RemarkData data) {
        JSONArray array = new JSONArray();
        array.put(data.id);
        String json = array.toString();
        return json;
    }

    /**
     * Posts offset and limit as strings. On a 200 code the page is appended and offset advances. A
     * page of exactly limit items (100) keeps load-more open, while a shorter one, such as 37,
     * marks the list complete. Errors only stop both spinners and leave offset unchanged, so the
     * same page is requested next time.
     */
    private void getMyRemarkList(boolean isShowLoading) {
        GsonRequestHelper helper = new GsonRequestHelper(getActivity());
        Map<String, String> map = new HashMap<>();
        map.put("offset", offset + "");
        map.put("limit", limit + "");
        helper.sendPOSTRequest("https://api.memo-host.example/api/user/myDrafts", RemarkBean.class, map, isShowLoading, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onError(VolleyError error) {
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadMore(false);
            }

            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    RemarkBean remarkBean = (RemarkBean) response;
                    if (remarkBean != null) {
                        if (remarkBean.code.equals("200")) {
                            List<RemarkBean.RemarkData> list = remarkBean.data;
                            if (list.size() == limit) {
                                isHasLoadedAll = false;
                            } else {
                                isHasLoadedAll = true;
                                refreshLayout.setLoadMore(false);
                            }
                            itemList.addAll(list);
                            adapter.notifyDataSetChanged();
                            offset++;
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadMore(false);
                            // This checks the whole accumulated list, not just this page, so an
                            // empty later page leaves earlier rows on screen.
                            if (itemList.size() == 0) {
                                layout_no_data.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            } else {
                                layout_no_data.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A non-200 code shows the server's msg and swaps in the empty view
                            // only if nothing was loaded before.
                            ToastUtils.showText(getActivity(), remarkBean.msg);
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadMore(false);
                            if (itemList.size() == 0) {
                                layout_no_data.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setLoadMore(false);
                        layout_no_data.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Public entry into batch mode: it shows the bottom bar, puts every loaded item into option
     * mode and clears old selections, so the select-all icon starts unchecked.
     */
    public void batchDelete() {
        layout_bottom.setVisibility(View.VISIBLE);
        setItemOption(true);
        setItemSelected(false);
        adapter.notifyDataSetChanged();
        image_select_all.setImageResource(R.mipmap.task_unchecked);
    }

    private void setItemOption(boolean option) {
        for (RemarkBean.RemarkData item : itemList) {
            item.isCanOption = option;
        }
    }

    private void setItemSelected(boolean selected) {
        for (RemarkBean.RemarkData item : itemList) {
            item.isSelected = selected;
        }
    }

    /**
     * An empty selection only shows a toast. Otherwise the confirmation text includes the count,
     * and the dialog callback deletes the list captured here.
     */
    private void deleteClick() {
        final List<RemarkBean.RemarkData> selectedList = getAllSelectedData();
        if (selectedList.size() == 0) {
            ToastUtils.showText(getActivity(), "请选择要删除的回忆录");
        } else {
            String text = "确认要删除这" + selectedList.size() + "条回忆录吗？";
            DeleteNoticeDialog dialog = new DeleteNoticeDialog(getActivity(), text, R.style.dialog);
            dialog.setOnDeleteClickListener(new DeleteNoticeDialog.OnDeleteClickListener() {
                @Override
                public void onDeleteClick() {
                    String ids = getSelectedIdJson(selectedList);
                    doDelete(ids);
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

    }

    /**
     * Builds a JSON array of ids in list order; items with numeric ids 3 and 9 give [3,9].
     */
    private String getSelectedIdJson(List<RemarkBean.RemarkData> selectedList) {
        JSONArray array = new JSONArray();
        for (RemarkBean.RemarkData data : selectedList) {
            array.put(data.id);
        }
        String json = array.toString();
        return json;
    }

    /**
     * Sends all ids as one memoir_id field. On a 200 code the bottom bar is hidden and reset
     * reloads from page 1, dropping the old item objects along with their batch flags. Other codes
     * show the server's msg, and errors are ignored.
     */
    private void doDelete(String ids) {
        GsonRequestHelper helper = new GsonRequestHelper(getActivity());
        Map<String, String> map = new HashMap<>();
        map.put("memoir_id", ids);
        helper.sendPOSTRequest("https://api.memo-host.example/api/galaxy/deleteMemoir", BaseBean.class, map, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean bean = (BaseBean) response;
                    if (bean != null) {
                        if (bean.code.equals("200")) {
                            ToastUtils.showText(getActivity(), "删除成功");
                            layout_bottom.setVisibility(View.GONE);
                            reset();
                        } else {
                            ToastUtils.showText(getActivity(), bean.msg);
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
     * Keeps itemList order, which getSelectedIdJson carries into the id array.
     */
    private List<RemarkBean.RemarkData> getAllSelectedData() {
        List<RemarkBean.RemarkData> selectedList = new ArrayList<>();
        for (RemarkBean.RemarkData data : itemList) {
            if (data.isSelected) {
                selectedList.add(data);
            }
        }
        return selectedList;
    }

    /**
     * Scans the whole list without stopping early; an empty list counts as all selected.
     */
    private boolean isHasAllSelected() {
        boolean isHasAllSelected = true;
        for (RemarkBean.RemarkData data : itemList) {
            if (!data.isSelected) {
                isHasAllSelected = false;
            }
        }
        return isHasAllSelected;
    }

    /**
     * Routes three story view ids to the same handlers that initView attaches to the bottom-bar
     * views.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_select_all_story:
                allSelectedClick();
                break;
            case R.id.text_cancel_story:
                cancelClick();
                break;
            case R.id.text_delete_story:
                deleteClick();
                break;
        }
    }

    /**
     * Toggles between all and none based on the current state. The delete button stays visible;
     * deleteClick handles an empty selection.
     */
    private void allSelectedClick() {
        // With 2 of 3 items selected this check fails, so the else branch selects all three.
        if (isHasAllSelected()) {
            image_select_all.setImageResource(R.mipmap.task_unchecked);
            setItemSelected(false);
            text_delete.setVisibility(View.VISIBLE);
        } else {
            image_select_all.setImageResource(R.mipmap.task_checked);
            setItemSelected(true);
            text_delete.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Leaves the isSelected flags untouched; batchDelete clears them when batch mode is entered
     * again.
     */
    private void cancelClick() {
        layout_bottom.setVisibility(View.GONE);
        setItemOption(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void notifyByThemeChanged() {

    }
}
