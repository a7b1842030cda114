/*
 * Lists the user's groups, lets the user filter them by keyword, and opens a group screen on tap.
 * The intent extra "flag" decides where a tap goes: 0, which is also the default, opens
 * GroupFlameActivity, and any other value opens GroupTwoCodeActivity, each given the tapped
 * group's id. Every load replaces itemList with the server's list and switches between the
 * RecyclerView and a no-data text. A search is sent from the keyboard's search action, and
 * clearing the field reloads the unfiltered list without a loading indicator.
 */
package com.symevik.remes.ui.friend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.friend.adapter.GroupListAdapter;
import com.symevik.remes.ui.friend.bean.GroupBean;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.volley.GsonRequestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述: 我的群组
 */
public class MyGroupActivity extends BaseActivity {


    private RecyclerView recycler_group;
    private EditText edit_search_key;
    private GroupListAdapter adapter;
    /**
     * Backing list for the adapter and the list the click handler reads; it is refilled in place
     * on each load.
     */
    private List<GroupBean.GroupData> itemList = new ArrayList<>();
    /**
     * Read once in initView; 0 when the extra is absent.
     */
    private int flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_group);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        flag = getIntent().getIntExtra("flag", 0);
        edit_search_key = (EditText) findViewById(R.id.edit_search_key);
        // Only the keyboard search action is consumed by returning true; other actions fall
        // through to default handling. The keyboard is hidden first, and a blank key gets a prompt
        // instead of a request.
        edit_search_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hideSoftKeyBoard(MyGroupActivity.this, edit_search_key);
                    String key = edit_search_key.getText().toString();
                    if (!TextUtils.isEmpty(key)) {
                        getGroupList(key, true);
                    } else {
                        ToastUtils.showText(MyGroupActivity.this, "请输入搜索关键字");
                    }
                    return true;
                }
                return false;
            }
        });
        edit_search_key.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Fires on every edit, but only an empty field reloads. The word "" fetches the
            // unfiltered list, and showLoading false keeps the indicator off while the user is
            // deleting text.
            @Override
            public void afterTextChanged(Editable s) {
                String key = edit_search_key.getText().toString();
                if (TextUtils.isEmpty(key)) {
                    getGroupList("", false);
                }
            }
        });
        recycler_group = (RecyclerView) findViewById(R.id.recycler_group);
        setRecyclerView(recycler_group, itemList);
        // First load, with an empty word. It runs after setRecyclerView so that the callback has
        // an adapter to notify.
        getGroupList("", true);
    }

    private void setRecyclerView(RecyclerView recyclerView, List<GroupBean.GroupData> list) {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new GroupListAdapter(this, list);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // list is the same object as itemList, so position indexes the groups currently
                // shown.
                if (flag == 0) {
                    Intent intent = new Intent(MyGroupActivity.this, GroupFlameActivity.class);
                    intent.putExtra("group_id", list.get(position).id);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MyGroupActivity.this, GroupTwoCodeActivity.class);
                    intent.putExtra("group_id", list.get(position).id);
                    startActivity(intent);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * key is sent as the "word" filter. The unfiltered loads send the empty string, and
     * showLoading is passed straight to the request helper.
     */
    private void getGroupList(String key, boolean showLoading) {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> postMap = new HashMap<>();
        postMap.put("offset", "1");
        postMap.put("limit", "1000");
        postMap.put("word", key);
        helper.sendPOSTRequest("https://api.example/api/contact/getGroupList", GroupBean.class, postMap, showLoading, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    GroupBean bean = (GroupBean) result;
                    if (bean != null) {
                        if (bean.code.equals("200")) {
                            List<GroupBean.GroupData> list = bean.data;
                            // The old groups are dropped before checking size, so a search with no
                            // matches empties itemList.
                            itemList.clear();
                            itemList.addAll(list);
                            if (itemList.size() > 0) {
                                findViewById(R.id.text_no_data).setVisibility(View.GONE);
                                recycler_group.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                            } else {
                                findViewById(R.id.text_no_data).setVisibility(View.VISIBLE);
                                recycler_group.setVisibility(View.GONE);
                            }
                        } else {
                            ToastUtils.showText(MyGroupActivity.this, bean.msg);
                        }
                    }
                }

            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }


    public void back(View v) {
        this.finish();
    }

    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper mResourceHelper = MarioResourceHelper.getInstance(getContext());
        mResourceHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        mResourceHelper.setBackgroundResourceByAttr(findViewById(R.id.view_search_bg),R.attr.custom_attr_round_bg_4);
        // The null check covers a theme change that arrives before setRecyclerView has created the
        // adapter.
        if (adapter!=null){
            adapter.notifyByThemeChanged();
        }
    }
}
