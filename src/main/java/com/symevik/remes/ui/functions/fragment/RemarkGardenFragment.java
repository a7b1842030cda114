/*
 * Shows the user's comment drafts (request type "2") as a paged list, with pull-to-refresh,
 * push-to-load-more and a batch-delete mode. initView wires the bottom-bar buttons and the refresh
 * listeners, binds the adapter to the shared itemList and requests the first page. Each successful
 * response appends to itemList and advances offset, and reset() empties the list and reloads from
 * page 1. The public batchDelete() must run after onCreateView, because it uses views found in
 * initView. It marks every item as selectable, so that taps toggle selection instead of opening
 * the editor, and a confirmed delete posts the selected ids and then resets.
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
import com.symevik.remes.bean.GardenBean;
import com.symevik.remes.dialog.DeleteNoticeDialog;
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.theme.fragments.BaseFragment2;
import com.symevik.remes.ui.functions.adapter.MyRemarkGardenAdapter;
import com.symevik.remes.ui.garden.EditGardenActivity;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 描述：专题文章足迹
 */
public class RemarkGardenFragment extends BaseFragment2 implements View.OnClickListener {

    private View fragmentView;
    private LinearLayout layout_no_data;
    private LinearLayout layout_select_all;
    private ImageView image_select_all;
    private TextView text_cancel, text_delete;
    private SuperSwipeRefreshLayout refreshLayout;
    private RecyclerView recycler_remark;
    private MyRemarkGardenAdapter adapter;
    /**
     * The adapter is given this same list instance, so the code changes it in place and calls
     * notifyDataSetChanged instead of creating a new list.
     */
    private List<GardenBean.GardenData> itemList = new ArrayList<>();
    /**
     * A 1-based page number sent as "offset". It is incremented only after a successful 200
     * response, so a failed request asks for the same page again.
     */
    private int offset = 1;
    /**
     * Page size sent as "limit". A response with exactly this many items is taken to mean more
     * pages may follow.
     */
    private int limit = 100;
    /**
     * Set once a page arrives shorter than limit. onLoadMore then stops fetching and shows a toast
     * instead.
     */
    private boolean isHasLoadedAll = false;
    private RelativeLayout layout_bottom;

    public static RemarkGardenFragment newInstance() {
        return new RemarkGardenFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_remark_garden, container, false);

        initView();
        return fragmentView;
    }

    private void initView() {
        layout_no_data = fragmentView.findViewById(R.id.layout_no_data);
        layout_bottom = fragmentView.findViewById(R.id.layout_bottom);

        layout_select_all = fragmentView.findViewById(R.id.layout_select_all);
        text_delete = fragmentView.findViewById(R.id.text_delete);
        text_cancel = fragmentView.findViewById(R.id.text_cancel);
        image_select_all = fragmentView.findViewById(R.id.image_select_all);

        //设置底部按钮点击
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
        // The progress color is read from ConfigManager rather than set per screen.
        refreshLayout.setDefaultCircleProgressColor(ConfigManager.refreshColor);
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
                // The flag is set from the size of the previous page, so this check never needs to
                // ask the server whether more drafts exist.
                if (!isHasLoadedAll) {
                    getRemarkList(true);
                } else {
                    refreshLayout.setLoadMore(false);
                    ToastUtils.showText(getActivity(),"列表已全部加载完");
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

        // The first page is requested as soon as the views are bound. This runs after
        // setRecyclerView, so the adapter exists when the response is handled.
        getRemarkList(true);
    }

    /**
     * The list is cleared and the adapter told before the request, so the reloaded page 1 is not
     * appended to stale entries. Resetting offset to 1 restarts paging.
     */
    private void reset() {
        itemList.clear();
        adapter.notifyDataSetChanged();
        isHasLoadedAll = false;
        offset = 1;
        getRemarkList(false);
    }

    private void setRecyclerView(RecyclerView recyclerView, List<GardenBean.GardenData> itemList) {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Nested scrolling is turned off, so the SuperSwipeRefreshLayout around the list handles
        // the pull and push gestures.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new MyRemarkGardenAdapter(getActivity(), itemList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // In batch mode (isCanOption) a tap only toggles selection. Otherwise the tap
                // opens EditGardenActivity for that item's id with request code 1000.
                if (itemList.get(position).isCanOption) {
                    selectItem(position);
                } else {
                    //进入编辑
                    Intent intent = new Intent(getActivity(), EditGardenActivity.class);
                    intent.putExtra("garden_id", itemList.get(position).id);
                    startActivityForResult(intent, 1000);
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }

    private void selectItem(int position) {
        itemList.get(position).isSelected = !itemList.get(position).isSelected;
        // The delete button is shown even when this tap deselects the last item. deleteClick
        // catches an empty selection with a toast.
        text_delete.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();

        // The select-all icon is recomputed after every toggle, so it shows checked only when no
        // item is left unselected.
        if (isHasAllSelected()) {
            image_select_all.setImageResource(R.mipmap.task_checked);
        } else {
            image_select_all.setImageResource(R.mipmap.task_unchecked);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 1000 from the started activity triggers a reload. Any other result,
        // including a cancelled edit, keeps the current list and paging state.
        if (resultCode == 1000) {
            //修改了草稿
            reset();
        }
    }

    /**
     * Posts offset, limit and type to the drafts endpoint, then appends the returned page.
     * Example: with limit 100, a page of 37 items sets isHasLoadedAll and offset goes from 1 to 2.
     * A page of exactly 100 leaves paging open, so the next load-more may return 0 items, and only
     * then is the list marked complete.
     */
    private void getRemarkList(boolean isRefresh) {
        final GsonRequestHelper requestHelper = new GsonRequestHelper(getActivity());
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("offset", offset + "");
        paramsMap.put("limit", limit + "");
        //评论的草稿
        paramsMap.put("type", "2");

        requestHelper.sendPOSTRequest("http://app-server.example/api/user/myDrafts", GardenBean.class, paramsMap, isRefresh, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onError(VolleyError error) {
                // On a network error both indicators are stopped, so the spinner does not keep
                // running. The list and offset stay as they were.
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadMore(false);
            }

            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    GardenBean bean = (GardenBean) response;
                    if (bean != null) {
                        // code is compared as a string, so the server must send "200" as text for
                        // the page to be accepted.
                        if (bean.code.equals("200")) {
                            List<GardenBean.GardenData> list = bean.data;
                            //判断是不是已经全部加载完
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

                            // The empty view is chosen from the whole accumulated list, not from
                            // this page. An empty later page therefore keeps the items already
                            // shown visible.
                            if (itemList.size() == 0) {
                                layout_no_data.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            } else {
                                layout_no_data.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ToastUtils.showText(getActivity(), bean.msg);
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadMore(false);

                            // A non-200 code shows the server message and switches to the no-data
                            // view only if no earlier pages are loaded.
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
    public void notifyByThemeChanged() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Enters selection mode. The bottom bar is shown, every loaded item becomes selectable, and
     * all earlier selections are cleared, so the icon starts unchecked.
     */
    public void batchDelete() {
        layout_bottom.setVisibility(View.VISIBLE);
        text_delete.setVisibility(View.VISIBLE);
        setItemOption(true);
        setItemSelected(false);
        adapter.notifyDataSetChanged();

        image_select_all.setImageResource(R.mipmap.task_unchecked);
    }

    /**
     * Applies the mode flag to the items loaded at the time of the call. The adapter is notified
     * by the callers.
     */
    private void setItemOption(boolean isCanOption) {
        for (GardenBean.GardenData itemListBean : itemList) {
            itemListBean.isCanOption = isCanOption;
        }
    }

    private void setItemSelected(boolean isSelected) {
        for (GardenBean.GardenData itemListBean : itemList) {
            itemListBean.isSelected = isSelected;
        }
    }


    /**
     * The selected items are copied into a list before the dialog opens. The delete request uses
     * that list, and its size is the count shown in the confirmation text.
     */
    private void deleteClick() {
        final List<GardenBean.GardenData> selectedList = getAllSelectedData();
        if (selectedList.size() == 0) {
            ToastUtils.showText(getActivity(), "请选择要删除的专题文章足迹");
        } else {
            String text = "确认要删除这" + selectedList.size() + "条专题文章足迹吗？";
            DeleteNoticeDialog deleteNoticeDialog = new DeleteNoticeDialog(getActivity(), text, R.style.dialog);
            deleteNoticeDialog.setOnDeleteClickListener(new DeleteNoticeDialog.OnDeleteClickListener() {
                @Override
                public void onDeleteClick() {
                    String gardenIds = getSelectedIdJson(selectedList);
                    doDelete(gardenIds);
                }
            });
            deleteNoticeDialog.setCanceledOnTouchOutside(false);
            deleteNoticeDialog.show();
        }
    }

    /**
     * Builds a JSON array of the ids, in list order. For example, two items with numeric ids 5 and
     * 9 give the string [5,9], which is sent as one "garden_id" form value.
     */
    private String getSelectedIdJson(List<GardenBean.GardenData> list) {
        JSONArray jsonArray = new JSONArray();
        for (GardenBean.GardenData data : list) {
            jsonArray.put(data.id);
        }
        return jsonArray.toString();
    }

    /**
     * After a 200 response the bottom bar is hidden and reset reloads from page 1, so the deleted
     * drafts disappear through a fresh fetch, not through removal from the local list. Any other
     * code shows the server message and keeps selection mode open.
     */
    private void doDelete(String gardenIds) {
        final GsonRequestHelper requestHelper = new GsonRequestHelper(getActivity());
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("garden_id", gardenIds);

        requestHelper.sendPOSTRequest("http://app-server.example/api/garden/delete", BaseBean.class, paramsMap, false, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onError(VolleyError error) {

            }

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
        });
    }

    /**
     * Keeps itemList order, so the confirmation count and the id array match the order on screen.
     */
    private List<GardenBean.GardenData> getAllSelectedData() {
        List<GardenBean.GardenData> selectedList = new ArrayList<>();

        for (GardenBean.GardenData data : itemList) {
            if (data.isSelected) {
                selectedList.add(data);
            }
        }

        return selectedList;
    }

    /**
     * An empty list returns true, because no item fails the check. A select-all tap with no items
     * therefore takes the deselect branch and hides the delete button.
     */
    private boolean isHasAllSelected() {
        boolean hasAllSelected = true;

        for (GardenBean.GardenData data : itemList) {

            if (!data.isSelected) {
                hasAllSelected = false;
            }
        }
        return hasAllSelected;
    }

    //全选
    private void allSelectedClick() {
        // The button works as a toggle. If every item is already selected, the tap clears all of
        // them. Otherwise it selects every item, including any that were selected before.
        if (isHasAllSelected()) {
            //全部已经被选中，点击代表全部取消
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

    //取消
    private void cancelClick() {
        layout_bottom.setVisibility(View.GONE);
        setItemOption(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Sends clicks from the views with the _story ids to the same handlers that the listeners
        // set up in initView call.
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
}
