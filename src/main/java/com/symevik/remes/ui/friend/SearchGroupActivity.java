/*
 * Sets up a group search screen the same way the friend search is built: the keyboard search
 * action with non-empty text calls searchGroup, an empty field clears the list, and a result code
 * of 1000 repeats the search. After the adapter is attached, initView adds five
 * default-constructed entries to the shared list and notifies the adapter. Taps on a row's add
 * button go to the adapter's add-group listener.
 */
package com.symevik.remes.ui.friend;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.symevik.remes.R;
import com.symevik.remes.interfaces.OnAddGroupClickListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.friend.adapter.GroupSearchAdapter;
import com.symevik.remes.ui.friend.bean.GroupSearchBean;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SearchGroupActivity extends BaseActivity {
    private EditText edit_search_key;
    private RecyclerView recycler_group;
    /**
     * Shared with GroupSearchAdapter, so every change is made in place and followed by
     * notifyDataSetChanged.
     */
    private List<GroupSearchBean.GroupSearchData> itemList = new ArrayList<>();
    private GroupSearchAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_group);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        edit_search_key = findViewById(R.id.edit_search_key);
        edit_search_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hideSoftKeyBoard(SearchGroupActivity.this, edit_search_key);
                    // As in the friend search, the keyboard is hidden before the emptiness check,
                    // and an empty key shows a prompt toast instead of searching.
                    String key = edit_search_key.getText().toString();
                    if (!TextUtils.isEmpty(key)) {
                        searchGroup(key);
                    } else {
                        ToastUtils.showText(SearchGroupActivity.this, "请输入搜索关键字");
                    }
                    return true;
                }
                return false;
            }
        });
        edit_search_key.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String keyStr = edit_search_key.getText().toString();
                // Emptying the field also removes the five seeded entries, leaving the list with
                // no rows.
                if (TextUtils.isEmpty(keyStr)) {
                    itemList.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        recycler_group = findViewById(R.id.recycler_group);
        // This must run before the loop below, because the loop ends by notifying the adapter, and
        // that adapter is created here.
        setRecyclerView(recycler_group, itemList);
        // fill the list with empty placeholder entries
        for (int i = 0; i < 5; i++) {
            GroupSearchBean.GroupSearchData data = new GroupSearchBean.GroupSearchData();
            itemList.add(data);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A vertical list, using the default LinearLayoutManager orientation.
     */
    private void setRecyclerView(RecyclerView recyclerView, List<GroupSearchBean.GroupSearchData> itemList) {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new GroupSearchAdapter(this, itemList);
        adapter.setOnAddGroupClickListener(new OnAddGroupClickListener() {
            @Override
            public void onAddGroupClick(int position) {

            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // As in SearchFriendActivity, only the result code is tested; a value of 1000 repeats the
        // search when the field is not empty.
        if (resultCode == 1000) {
            Utils.hideSoftKeyBoard(SearchGroupActivity.this, edit_search_key);
            String key = edit_search_key.getText().toString();
            if (!TextUtils.isEmpty(key)) {
                searchGroup(key);
            }
        }
    }

    private void searchGroup(String key){

    }

    public void back(View view) {
        finish();
    }

    @Override
    public void notifyByThemeChanged() {
        // Applies the themed background again to the screen root only.
        MarioResourceHelper resourceHelper = MarioResourceHelper.getInstance(getContext());
        resourceHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
    }
}
