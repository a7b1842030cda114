/*
 * Shows a paged list of story footprint records, fetched by POST with type 2, and lets the user
 * open a story or, in a batch mode, select and delete records. getStoryList appends each page to
 * itemList, which the adapter shares by reference, and then advances offset. reset empties the
 * list and starts again from page one, and every successful delete calls reset. batchDelete,
 * called from outside, sets isCanOption on every item so that item taps toggle selection instead
 * of opening details; cancelClick clears it again. clear asks the server to remove all footprints
 * of this type.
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
import com.symevik.remes.ui.functions.adapter.StoryFootAdapter;
import com.symevik.remes.ui.functions.bean.StoryFootBean;
import com.symevik.remes.ui.story.StoryDetailActivity;
import com.symevik.remes.ui.story.bean.StoryListBean;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 *专题文章 足迹
 */
public class FootStoryFragment extends BaseFragment2 implements View.OnClickListener {
    /**
     * Root view inflated in onCreateView; initView looks up every child view from it, so it must
     * be assigned before initView runs.
     */
    private View fragmentView;

    private LinearLayout layout_no_data;

    private SuperSwipeRefreshLayout refreshLayout;
    private RecyclerView recycler_story;
    private StoryFootAdapter adapter;
    /**
     * The same list object is handed to the adapter, so it is changed in place and never
     * reassigned, and every change must be followed by a notify call on the adapter.
     */
    private List<StoryFootBean.StoryFootData> itemList = new ArrayList<>();
    /**
     * Page number sent to the server, starting at 1 and raised by one after each successful page,
     * e.g. 1, then 2 once the first 20 rows have arrived.
     */
    private int offset = 1;
    private int limit = 20;    //默认一次请求20条
    /**
     * Set when a page comes back shorter than limit; while true, push-to-load-more shows a toast
     * instead of sending a request. reset clears it.
     */
    private boolean isHasLoadedAll = false;    //是否已请求到全部数据。true代表已全部请求完毕

    private RelativeLayout layout_bottom_story;
    private TextView text_delete_story;
    private ImageView image_select_all;
    private TextView text_cancel_story;
    private LinearLayout layout_select_all_story;

    public static FootStoryFragment newInstance() {
        FootStoryFragment fragment = new FootStoryFragment();
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_foot_story, container, false);
        // initView needs fragmentView already assigned, because it reads all of its child views
        // from it.
        initView();
        return fragmentView;
    }

    private void initView() {
        layout_no_data = fragmentView.findViewById(R.id.layout_no_data);
        layout_bottom_story = fragmentView.findViewById(R.id.layout_bottom_story);
        text_delete_story = fragmentView.findViewById(R.id.text_delete_story);
        image_select_all = fragmentView.findViewById(R.id.image_select_all);
        layout_select_all_story = fragmentView.findViewById(R.id.layout_select_all_story);
        text_cancel_story = fragmentView.findViewById(R.id.text_cancel_story);
        text_cancel_story.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelClick();
            }
        });
        text_delete_story.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteClick();
            }
        });
        layout_select_all_story.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allSelectedClick();
            }
        });

        // Pull-down refresh discards the loaded rows and reloads from page one through reset.
        refreshLayout = fragmentView.findViewById(R.id.refresh);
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

        //上拉加载更多数据
        refreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // When the last page has already come back short, no request is sent and the
                // load-more indicator is stopped so it does not keep spinning.
                if (!isHasLoadedAll) {
                    getStoryList(true);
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

        //足迹列表
        recycler_story = fragmentView.findViewById(R.id.recycler_story);
        // The adapter is built before the first request so that the success callback has something
        // to notify.
        setRecyclerView(recycler_story, itemList);
        getStoryList(false);
    }

    /**
     * 重置，再次读取数据
     */
    private void reset() {
        // Clearing and notifying before the request empties the list on screen at once; offset
        // goes back to 1 so the next fetch is the first page again.
        itemList.clear();
        adapter.notifyDataSetChanged();
        isHasLoadedAll = false;
        offset = 1;
        getStoryList(false);
    }

    private void setRecyclerView(RecyclerView recyclerView, final List<StoryFootBean.StoryFootData> itemList) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new StoryFootAdapter(getActivity(), itemList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // In batch mode (isCanOption set by batchDelete) a tap toggles selection;
                // otherwise it opens the story detail screen.
                if (itemList.get(position).isCanOption) {
                    selectItem(position);
                } else {
                    // Only story_id is filled into the StoryData passed to the detail screen.
                    StoryListBean.StoryData storyData = new StoryListBean.StoryData();
                    storyData.story_id = itemList.get(position).story_id;
                    Intent intent = new Intent(getActivity(), StoryDetailActivity.class);
                    intent.putExtra("storyData", storyData);
                    startActivity(intent);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Toggles one item, then syncs the select-all icon and shows the delete text only while at
     * least one item is selected.
     */
    private void selectItem(int position) {
        itemList.get(position).isSelected = !itemList.get(position).isSelected;
        adapter.notifyDataSetChanged();

        if (isHasAllSelected()) {
            image_select_all.setImageResource(R.mipmap.task_checked);
        } else {
            image_select_all.setImageResource(R.mipmap.task_unchecked);
        }

        if (getAllSelectedData().size() == 0) {
            text_delete_story.setVisibility(View.GONE);
        } else {
            text_delete_story.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests page offset with limit rows per page; isLoadMore is only forwarded to the helper.
     * The listener is set right after sending, on the same helper instance.
     */
    private void getStoryList(boolean isLoadMore) {
        GsonRequestHelper helper = new GsonRequestHelper(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("offset", offset + "");  //目前请求第几页
        params.put("limit", limit + "");    //每次请求多少条
        helper.sendPOSTRequest("http://app-server.example/api/foot/getList", StoryFootBean.class, params, isLoadMore, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object t) {
                if (t != null) {
                    StoryFootBean storyFootBean = (StoryFootBean) t;
                    if (storyFootBean != null) {
                        // Only code "200" counts as success; any other code shows the server's
                        // msg.
                        if (storyFootBean.code.equals("200")) {
                            List<StoryFootBean.StoryFootData> dataList = storyFootBean.data;

                            //判断数据是否已经全部加载完
                            if (dataList.size() == limit) {  //如果返回条数等于默认提交条数，说明数据没有全部加载完。
                                isHasLoadedAll = false;
                            } else {
                                isHasLoadedAll = true;
                                refreshLayout.setLoadMore(false);
                            }

                            // Appends rather than replaces, because pages accumulate; only reset
                            // empties the list.
                            itemList.addAll(dataList);
                            adapter.notifyDataSetChanged();
                            offset++;
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadMore(false);

                            // The empty-state view replaces the list only when nothing at all has
                            // been loaded, e.g. a first page of 0 rows.
                            if (itemList.size() == 0) {
                                layout_no_data.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            } else {
                                layout_no_data.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ToastUtils.showText(getActivity(), storyFootBean.msg);
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadMore(false);
                            // A non-200 code keeps the rows already shown and switches to the
                            // empty state only if none were loaded.
                            if (itemList.size() == 0) {
                                layout_no_data.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            }
                        }
                    } else {    //数据为空
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setLoadMore(false);
                        layout_no_data.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Network errors only stop both indicators; offset and the list stay as they were,
                // so the next attempt requests the same page.
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadMore(false);
            }
        });
    }

    /**
     * 获取选择id的json
     */
    private String getSelectedIdJson(List<StoryFootBean.StoryFootData> dataList) {
        JSONArray jsonArray = new JSONArray();
        for (StoryFootBean.StoryFootData storyFootData : dataList) {
            jsonArray.put(storyFootData.story_id);
        }
        return jsonArray.toString();
    }

    /**
     * 清空足迹
     */
    public void clear() {
        // Passes an empty storyData because the all-delete branch of doDelete sends no story_id.
        doDelete("", true);
    }

    /**
     * 删除列表
     */
    private void doDelete(String storyData, final boolean isAllDelete) {
        // empty is 2 to remove all footprints and 1 to remove the ids sent in story_id; type 2
        // matches the type used by the list request.
        GsonRequestHelper helper = new GsonRequestHelper(getActivity());
        Map<String, String> params = new HashMap<>();
        if (isAllDelete) {
            params.put("empty", "2"); //1 单条删除   2  全部删除
        } else {
            params.put("empty", "1");
            params.put("story_id", storyData);
        }
        params.put("type", "2");
        helper.sendPOSTRequest("http://app-server.example/api/foot/delete", BaseBean.class, params, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object t) {
                if (t != null) {
                    BaseBean baseBean = (BaseBean) t;
                    if (baseBean != null) {
                        if (baseBean.code.equals("200")) {
                            // In both cases success reloads the list from page one through reset;
                            // the batch bar is hidden only after a selective delete.
                            if (isAllDelete) {
                                ToastUtils.showText(getActivity(), "专题文章足迹已全部清空");
                            } else {
                                ToastUtils.showText(getActivity(), "删除成功");
                                layout_bottom_story.setVisibility(View.GONE);
                            }
                            reset();
                        } else {
                            ToastUtils.showText(getActivity(), baseBean.msg);
                        }
                    }
                }
            }

            // Failures are silent and leave the list and batch mode as they were.
            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * 批量删除
     */
    public void batchDelete() {
        // Enters batch mode: every loaded item becomes selectable and starts unselected, and the
        // select-all icon is reset to match.
        layout_bottom_story.setVisibility(View.VISIBLE);
        setItemOption(true);
        setItemSelected(false);
        adapter.notifyDataSetChanged();
        image_select_all.setImageResource(R.mipmap.task_unchecked);
    }

    /**
     * 设置item是否可以选择操作
     *
     * @param canOption true可以选择  false不能选择
     */
    private void setItemOption(boolean canOption) {
        // Only touches items currently in itemList; rows added later by another page are not
        // changed by this loop.
        for (StoryFootBean.StoryFootData storyFootData : itemList) {
            storyFootData.isCanOption = canOption;
        }
    }

    /**
     * 设置item数据被选中状态
     *
     * @param isSelected true被选中 false没有被选中
     */
    private void setItemSelected(boolean isSelected) {
        for (StoryFootBean.StoryFootData storyFootData : itemList) {
            storyFootData.isSelected = isSelected;
        }
    }

    private void deleteClick() {
        // The selection is captured now and held as final so the dialog callback deletes exactly
        // the items counted in the prompt, e.g. 3 selected items give a prompt naming 3.
        final List<StoryFootBean.StoryFootData> selectedList = getAllSelectedData();
        if (selectedList.size() == 0) {
            ToastUtils.showText(getActivity(), "请选择要删除的专题文章足迹");
        } else {
            String content = "确认要删除这" + selectedList.size() + "条专题文章足迹吗？";
            DeleteNoticeDialog deleteNoticeDialog = new DeleteNoticeDialog(getActivity(), content, R.style.dialog);
            deleteNoticeDialog.setOnDeleteClickListener(new DeleteNoticeDialog.OnDeleteClickListener() {
                @Override
                public void onDeleteClick() {
                    String selectedIdJson = getSelectedIdJson(selectedList);
                    doDelete(selectedIdJson, false);
                }
            });
            // Touching outside does not dismiss the dialog, and deletion happens only through its
            // delete callback.
            deleteNoticeDialog.setCanceledOnTouchOutside(false);
            deleteNoticeDialog.show();
        }
    }

    /**
     * 获取所有选中的数据
     */
    private List<StoryFootBean.StoryFootData> getAllSelectedData() {
        List<StoryFootBean.StoryFootData> selectedList = new ArrayList<>();
        for (StoryFootBean.StoryFootData storyFootData : itemList) {
            if (storyFootData.isSelected) {
                selectedList.add(storyFootData);
            }
        }
        return selectedList;
    }

    /**
     * 是否已全选
     *
     * @return true 已全选    false  没有全选
     */
    private boolean isHasAllSelected() {
        // Starts true and turns false on any unselected item, so an empty list counts as all
        // selected.
        boolean isHasAllSelected = true;
        for (StoryFootBean.StoryFootData storyFootData : itemList) {
            if (!storyFootData.isSelected) {
                isHasAllSelected = false;
            }
        }
        return isHasAllSelected;
    }

    /**
     * 全选
     */
    private void allSelectedClick() {
        // Acts as a toggle: if every item is selected, all are cleared and delete is hidden;
        // otherwise all are selected and delete is shown. With an empty list the first branch
        // runs.
        if (isHasAllSelected()) {
            image_select_all.setImageResource(R.mipmap.task_unchecked);
            setItemSelected(false);
            text_delete_story.setVisibility(View.GONE);
        } else {
            image_select_all.setImageResource(R.mipmap.task_checked);
            setItemSelected(true);
            text_delete_story.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 取消事件
     */
    private void cancelClick() {
        // Leaves batch mode without clearing isSelected; batchDelete clears the selection the next
        // time batch mode is entered.
        layout_bottom_story.setVisibility(View.GONE);
        setItemOption(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Dispatches the same three actions that the per-view listeners in initView call directly.
        switch (v.getId()) {
            case R.id.text_delete_story: //删除专题文章足迹
                deleteClick();
                break;
            case R.id.text_cancel_story:    //取消
                cancelClick();
                break;
            case R.id.layout_select_all_story:
                allSelectedClick();
                break;
        }
    }

    @Override
    public void notifyByThemeChanged() {
        // adapter stays null until onCreateView has built the list, so a theme change before that
        // is ignored.
        if (adapter != null) {
            adapter.notifyByThemeChanged();
        }
    }
}
