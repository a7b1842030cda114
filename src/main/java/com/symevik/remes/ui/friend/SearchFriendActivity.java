/*
 * Searches for users by keyword and lists the matches, each with an add-friend button. A search
 * runs only when the keyboard's search action fires with non-empty text, and emptying the field
 * clears the results without sending a request. The add button opens FriendApplyActivity; when it
 * returns result code 1000, the search runs again with the current text. A successful response
 * replaces the contents of the list shared with the adapter, then shows either the list or the
 * no-data view.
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

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.interfaces.OnAddFriendClickListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.friend.adapter.SearchFriendAdapter;
import com.symevik.remes.ui.friend.bean.SearchFriendBean;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.volley.GsonRequestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchFriendActivity extends BaseActivity {
    private EditText edit_search_key;
    private RecyclerView recycler_friend;
    /**
     * The same instance is given to SearchFriendAdapter, so results are always copied into it
     * rather than assigned.
     */
    private List<SearchFriendBean.SearchFriendData> itemList = new ArrayList<>();
    private SearchFriendAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        edit_search_key = findViewById(R.id.edit_search_key);
        edit_search_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Returning true consumes the search action; any other action returns false so the
                // default handling still applies.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard is hidden before the text is checked, so an empty search also
                    // hides it and then shows the prompt toast.
                    Utils.hideSoftKeyBoard(SearchFriendActivity.this, edit_search_key);
                    String key = edit_search_key.getText().toString();
                    if (!TextUtils.isEmpty(key)) {
                        searchFriend(key);
                    } else {
                        ToastUtils.showText(SearchFriendActivity.this, "请输入搜索关键字");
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
                // Only an empty field clears the list; typing non-empty text does not start a
                // search.
                if (TextUtils.isEmpty(keyStr)) {
                    itemList.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        recycler_friend = findViewById(R.id.recycler_friend);
        setFriendRecyclerView(recycler_friend, itemList);
    }

    /**
     * Uses the default LinearLayoutManager orientation, a vertical list.
     */
    private void setFriendRecyclerView(RecyclerView recyclerView, List<SearchFriendBean.SearchFriendData> itemList) {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new SearchFriendAdapter(this, itemList);
        adapter.setOnAddFriendClickListener(new OnAddFriendClickListener() {
            @Override
            public void onAddFriendClick(int position) {
                Intent intent = new Intent(SearchFriendActivity.this, FriendApplyActivity.class);
                // Passes the row's user_id as "friendId" with flag 0, and starts the activity with
                // request code 1000 so that onActivityResult can react to it.
                intent.putExtra("friendId", itemList.get(position).user_id);
                intent.putExtra("flag", 0);
                startActivityForResult(intent, 1000);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code: any returned result of 1000
        // repeats the search with the field's current text, and an empty field skips it.
        if (resultCode == 1000) {
            Utils.hideSoftKeyBoard(SearchFriendActivity.this, edit_search_key);
            String key = edit_search_key.getText().toString();
            if (!TextUtils.isEmpty(key)) {
                searchFriend(key);
            }
        }
    }

    //搜索好友
    private void searchFriend(String key) {
        // Posts the keyword as "word" with offset "1" and limit "1000", so all matches up to 1000
        // come back in one response.
        GsonRequestHelper requestHelper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("offset", "1");
        params.put("limit", "1000");
        params.put("word", key);
        requestHelper.sendPOSTRequest("https://api.app.example/api/search/getUsers", SearchFriendBean.class, params, true, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    SearchFriendBean data = (SearchFriendBean) response;
                    if (data != null) {
                        if (data.code.equals("200")) {
                            List<SearchFriendBean.SearchFriendData> list = data.data;
                            itemList.clear();
                            itemList.addAll(list);
                            adapter.notifyDataSetChanged();
                            // For example, 0 matches shows text_no_data and hides the list, while
                            // 3 matches hides text_no_data and shows the 3 rows.
                            if (itemList.size() == 0) {
                                findViewById(R.id.text_no_data).setVisibility(View.VISIBLE);
                                recycler_friend.setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.text_no_data).setVisibility(View.GONE);
                                recycler_friend.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Unlike the group list loads, there is no "600" re-login branch here;
                            // every code other than "200" only shows the message.
                            ToastUtils.showText(SearchFriendActivity.this, data.msg);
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

    @Override
    public void notifyByThemeChanged() {
        // Applies themed backgrounds again, to the screen and to the search box background.
        MarioResourceHelper resourceHelper = MarioResourceHelper.getInstance(getContext());
        resourceHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        resourceHelper.setBackgroundResourceByAttr(findViewById(R.id.friend_search_bg), R.attr.custom_attr_round_bg_4);
    }
}
