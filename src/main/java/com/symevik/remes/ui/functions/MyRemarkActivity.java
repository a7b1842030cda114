/*
 * Lists the user's drafts page by page, opens a draft for editing, and deletes single or selected
 * drafts on the server. Paging state is offset, limit and isHasLoadedAll: each successful load
 * appends one page to itemList and advances offset. A page shorter than limit marks the list
 * complete. Pull-to-refresh, a returning editor and a successful delete all go through reset,
 * which empties the list and reloads from the first page. An edit mode, held by isCanOption and
 * mirrored on each item, turns taps into selection and the option button into a batch delete.
 */
package com.symevik.remes.ui.functions;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.functions.adapter.MyRemarkAdapter;
import com.symevik.remes.ui.functions.bean.RemarkBean;
import com.symevik.remes.ui.galaxy.MemoryEditActivity;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class MyRemarkActivity extends BaseActivity implements View.OnClickListener{

    private RecyclerView recycler_remark;
    private SuperSwipeRefreshLayout refreshLayout;
    private LinearLayout layout_no_data,layout_select_all;
    private List<RemarkBean.RemarkData> itemList = new ArrayList<>();
    private MyRemarkAdapter adapter;
    /**
     * offset counts pages, not rows: it starts at 1, is sent as is, and rises by one after each
     * successful load. For example, after two full pages it is 3 and itemList holds 40 drafts.
     */
    private int offset = 1,limit = 20;
    /**
     * Set once a short page arrives; load-more then only shows a notice instead of sending a
     * request.
     */
    private boolean isHasLoadedAll = false;
    private TextView text_option,text_cancel;
    /**
     * Activity-level edit flag. The click listeners read each RemarkData's own isCanOption
     * instead, so doOption and cancelClick set both.
     */
    private boolean isCanOption = false;
    private RelativeLayout layout_bottom;
    private ImageView image_select_all;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_remark);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        layout_bottom = (RelativeLayout) findViewById(R.id.layout_bottom);
        text_option = (TextView) findViewById(R.id.text_option);
        image_select_all = (ImageView) findViewById(R.id.image_select_all);
        layout_select_all = (LinearLayout) findViewById(R.id.layout_select_all);
        text_cancel = (TextView) findViewById(R.id.text_cancel);
        text_cancel.setOnClickListener(this);
        layout_select_all.setOnClickListener(this);
        layout_no_data = (LinearLayout) findViewById(R.id.layout_no_data);
        refreshLayout = (SuperSwipeRefreshLayout)findViewById(R.id.refresh);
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
                if (!isHasLoadedAll) {
                    getMyRemarkList(true);
                } else {
                    refreshLayout.setLoadMore(false);
                    ToastUtils.showText(MyRemarkActivity.this, "列表已全部加载完");
                }
            }

            @Override
            public void onPushDistance(int distance) {
            }

            @Override
            public void onPushEnable(boolean enable) {

            }
        });

        recycler_remark = (RecyclerView)findViewById(R.id.recycler_remark);
        setRecyclerView(recycler_remark,itemList);
        getMyRemarkList(true);
    }

    /**
     * Clears and notifies before the request so no stale rows stay visible, resets paging to page
     * 1 with more data assumed, and loads without the progress flag.
     */
    private void reset() {
        itemList.clear();
        adapter.notifyDataSetChanged();
        isHasLoadedAll = false;
        offset = 1;
        getMyRemarkList(false);
    }

    private void setRecyclerView(RecyclerView recyclerView, final List<RemarkBean.RemarkData> itemList) {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new MyRemarkAdapter(this, itemList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Clicks read the item's own flag: in edit mode they toggle its selection,
                // otherwise they open the editor for this draft with request code 100.
                if (itemList.get(position).isCanOption){
                    selectItem(position);
                }else {
                    Intent intent = new Intent(MyRemarkActivity.this,MemoryEditActivity.class);
                    // The draft travels as a Serializable extra, so this cast only succeeds while
                    // RemarkData implements Serializable.
                    intent.putExtra("remarkData",(Serializable) itemList.get(position));
                    startActivityForResult(intent,100);
                }
            }
        });
        adapter.setOnItemDeleteClickListener(new OnItemDeleteClickListener() {
            @Override
            public void onItemDeleteClick(int position) {
                // In edit mode the delete button also just toggles selection; outside edit mode it
                // asks to delete this one draft.
                if (itemList.get(position).isCanOption){
                    selectItem(position);
                }else {
                    deleteItem(position);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from page 1 only when the returned result code is 100; any other result leaves
        // the list as it is.
        if (resultCode == 100){
            reset();
        }
    }

    /**
     * The position is looked up again when the user confirms, so the draft at that index at that
     * moment is deleted. Its id is sent as a one-element JSON array string.
     */
    private void deleteItem(final int position){
        DeleteNoticeDialog dialog = new DeleteNoticeDialog(this,"确认要删除该条草稿吗？", R.style.dialog);
        dialog.setOnDeleteClickListener(new DeleteNoticeDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                final RemarkBean.RemarkData data = itemList.get(position);
                String idJson = getSelectedItemIdJson(data);
                doDelete(idJson);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Flips one draft's selection, then shows the select-all icon as checked only if every loaded
     * draft is now selected.
     */
    private void selectItem(int position){
        boolean temp = !itemList.get(position).isSelected;
        itemList.get(position).isSelected = temp;
        adapter.notifyDataSetChanged();
        if (isHasAllSelected()){
            image_select_all.setImageResource(R.mipmap.task_checked);
        }else {
            image_select_all.setImageResource(R.mipmap.task_unchecked);
        }
    }

    private void getMyRemarkList(boolean isShowProgress){
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("offset", offset + "");
        params.put("limit", limit + "");
        gsonRequestHelper.sendPOSTRequest("https://api.memorial-app.example/api/user/myDrafts",
                RemarkBean.class, params,isShowProgress,null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object object) {
                if (object != null){
                    RemarkBean remarkBean = (RemarkBean) object;
                    if (remarkBean != null) {
                        if (remarkBean.code.equals("200")) {
                            List<RemarkBean.RemarkData> resultList = remarkBean.data;
                            // A page of exactly limit rows means more may exist; anything shorter,
                            // including an empty page, marks the list complete. For example, 45
                            // drafts arrive as 20, 20 and 5, and the third reply sets
                            // isHasLoadedAll.
                            if (resultList.size() == limit) {
                                isHasLoadedAll = false;
                            } else {
                                isHasLoadedAll = true;
                                refreshLayout.setLoadMore(false);
                            }
                            itemList.addAll(resultList);
                            adapter.notifyDataSetChanged();
                            // offset only advances on a 200 reply, so after a failure the same
                            // page is requested again.
                            offset++;
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadMore(false);
                            // The empty state hides the list and the option button together, since
                            // there is nothing to edit.
                            if (itemList.size() == 0){
                                layout_no_data.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                                text_option.setVisibility(View.GONE);
                            }else {
                                layout_no_data.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                                text_option.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // On a non-200 code the loaded rows stay, offset is unchanged, and the
                            // empty state appears only if nothing had been loaded before.
                            ToastUtils.showText(MyRemarkActivity.this, remarkBean.msg);
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadMore(false);
                            if (itemList.size() == 0){
                                layout_no_data.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            }
                        }
                    }else {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setLoadMore(false);
                        layout_no_data.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onError(VolleyError error) {
                // A network error is handled like a non-200 code, and the option button is also
                // hidden when nothing has been loaded.
                ToastUtils.showText(MyRemarkActivity.this, "加载失败，请稍后重试");
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadMore(false);
                if (itemList.size() == 0){
                    layout_no_data.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                    text_option.setVisibility(View.GONE);
                }
            }
        });
    }

    public void back(View view){
        finish();
    }

    /**
     * The option button has two roles. The first tap enters edit mode: it relabels the button,
     * shows the bottom bar, marks every draft selectable and clears all selections. A tap while
     * already in edit mode starts the batch delete.
     */
    public void doOption(View view){
        if (!isCanOption){
            text_option.setText("删除");
            text_option.setTextColor(0xffff3939);
            layout_bottom.setVisibility(View.VISIBLE);
            setItemOption(true);
            isCanOption = true;
            setItemSelected(false);
            adapter.notifyDataSetChanged();
            image_select_all.setImageResource(R.mipmap.task_unchecked);
        }else {
            deleteClick();
        }
    }

    /**
     * Builds a JSON array string of the given drafts' ids in list order; for example, numeric ids
     * 3 and 8 give "[3,8]".
     */
    private String getSelectedIdJson(List<RemarkBean.RemarkData> resultList){
        JSONArray jsonArray = new JSONArray();
        for (RemarkBean.RemarkData item : resultList) {
            jsonArray.put(item.id);
        }
        String jsonString = jsonArray.toString();
        return jsonString;
    }

    private String getSelectedItemIdJson(RemarkBean.RemarkData data){
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(data.id);
        String jsonString = jsonArray.toString();
        return jsonString;
    }

    /**
     * Sends the id array under memoir_id without the progress flag. On a 200 reply it leaves edit
     * mode (hides the bar, restores the button label and colour, clears isCanOption) and reloads
     * from page 1. On any other code it shows the server message and stays in edit mode.
     */
    private void doDelete(String memoir_id_json){
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(MyRemarkActivity.this);
        Map<String, String> params = new HashMap<>();
        params.put("memoir_id",memoir_id_json);
        gsonRequestHelper.sendPOSTRequest("https://api.memorial-app.example/api/galaxy/deleteMemoir", BaseBean.class,
                params, false, null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object object) {
                if (object != null){
                    BaseBean baseBean = (BaseBean) object;
                    if (baseBean != null){
                        if (baseBean.code.equals("200")){
                            ToastUtils.showText(MyRemarkActivity.this,"删除成功");
                            layout_bottom.setVisibility(View.GONE);
                            text_option.setText("编辑");
                            text_option.setTextColor(0xffffa10c);
                            isCanOption = false;
                            reset();
                        }else {
                            ToastUtils.showText(MyRemarkActivity.this,baseBean.msg);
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
     * Applies the edit flag to every draft loaded so far; the click listeners read these per-item
     * flags, not the activity field.
     */
    private void setItemOption(boolean isCanOption){
        for (RemarkBean.RemarkData item : itemList) {
            item.isCanOption = isCanOption;
        }
    }
    private void setItemSelected(boolean isSelected){
        for (RemarkBean.RemarkData item : itemList) {
            item.isSelected = isSelected;
        }
    }

    /**
     * With nothing selected it only shows a notice. Otherwise the confirm dialog quotes the count,
     * and the drafts captured now are the ones whose ids are sent on confirm.
     */
    private void deleteClick(){
        final List<RemarkBean.RemarkData> selectedList = getAllSelectedData();
        if (selectedList.size() == 0){
            ToastUtils.showText(this,"请选择要删除的草稿");
        }else {
            String message = "确认要删除这"+selectedList.size()+"条草稿吗？";
            DeleteNoticeDialog dialog = new DeleteNoticeDialog(this, message, R.style.dialog);
            dialog.setOnDeleteClickListener(new DeleteNoticeDialog.OnDeleteClickListener() {
                @Override
                public void onDeleteClick() {
                    String idJson = getSelectedIdJson(selectedList);
                    doDelete(idJson);
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Collects the selected drafts in list order into a new list, so which drafts it holds is
     * fixed at the time of the call.
     */
    private List<RemarkBean.RemarkData> getAllSelectedData(){
        List<RemarkBean.RemarkData> resultList = new ArrayList<>();
        for (RemarkBean.RemarkData resultBean : itemList) {
            if (resultBean.isSelected){
                resultList.add(resultBean);
            }
        }
        return resultList;
    }

    /**
     * Returns true when no draft is unselected, which includes an empty list; with 0 drafts it
     * returns true.
     */
    private boolean isHasAllSelected(){
        boolean isAllSelected = true;
        for (RemarkBean.RemarkData resultBean : itemList) {
            if (!resultBean.isSelected){
                isAllSelected = false;
            }
        }
        return isAllSelected;
    }

    /**
     * Acts as a toggle: if every draft is selected it clears them all, otherwise it selects them
     * all, so a partial selection becomes a full one.
     */
    private void allSelectedClick(){
        if (isHasAllSelected()){
            image_select_all.setImageResource(R.mipmap.task_unchecked);
            setItemSelected(false);
        }else {
            image_select_all.setImageResource(R.mipmap.task_checked);
            setItemSelected(true);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Leaves edit mode without touching the isSelected flags; doOption clears them the next time
     * edit mode is entered.
     */
    private void cancelClick(){
        layout_bottom.setVisibility(View.GONE);
        setItemOption(false);
        adapter.notifyDataSetChanged();
        isCanOption = false;
        text_option.setText("编辑");
        text_option.setTextColor(0xffffa10c);
    }

    @Override
    public void onClick(View v) {
        // Only the select-all row and the cancel text register this listener; any other id falls
        // through and does nothing.
        switch (v.getId()) {
            case R.id.layout_select_all:
                allSelectedClick();
                break;
            case R.id.text_cancel:
                cancelClick();
                break;
        }
    }

    @Override
    public void notifyByThemeChanged() {
        // Re-applies the themed backgrounds of the page and the bottom bar, then lets the adapter
        // restyle its rows once it exists.
        MarioResourceHelper resourceHelper = MarioResourceHelper.getInstance(getContext());
        resourceHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background),R.attr.custom_attr_app_bg);
        resourceHelper.setBackgroundColorByAttr(findViewById(R.id.layout_bottom),R.attr.custom_attr_app_navigation_bg);
        if (adapter != null){
            adapter.notifyByThemeChanged();
        }
    }
}
