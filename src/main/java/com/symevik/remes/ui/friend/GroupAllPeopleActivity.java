/*
 * Shows the members of one group in a list split into sections by first letter, with a side letter
 * index that follows scrolling, plus search and long-press removal. initView reads group_id and
 * identity from the launching Intent, wires the search field, both RecyclerViews and their
 * adapters, then starts a fetch. getFriendList posts the search word, puts the identity "1" member
 * in its own leading section, sorts the identity "2" members and groups them by first letter, then
 * rebuilds friendTitleList and letterList. Both lists are shared with their adapters, so they are
 * cleared and refilled in place rather than replaced. A confirmed deletion sets isHasDeleted, and
 * leaving the screen then reports result code 2000 to the caller.
 */
package com.symevik.remes.ui.friend;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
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
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.dialog.DeleteNoticeDialog;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.interfaces.OnTitleAddFriendClickListener;
import com.symevik.remes.interfaces.OnTitleItemLongClickListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.friend.adapter.LetterAdapter;
import com.symevik.remes.ui.friend.adapter.PeopleAllAdapter;
import com.symevik.remes.ui.friend.bean.FriendBean;
import com.symevik.remes.ui.friend.bean.LetterBean;
import com.symevik.remes.utils.LetterComparator;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.nanchen.wavesidebar.FirstLetterUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupAllPeopleActivity extends BaseActivity {

    private EditText edit_search_key;
    private RecyclerView recycler_people;
    private LetterAdapter letterAdapter;
    private RecyclerView recycler_letter;
    private PeopleAllAdapter friendAdapter;
    /**
     * Section list handed to PeopleAllAdapter; getFriendList changes this same instance, so the
     * adapter sees new data after notifyDataSetChanged.
     */
    private List<FriendBean.FriendTitleBean> friendTitleList = new ArrayList<>();
    /**
     * Holds one entry per section of friendTitleList, in the same order, so a letter's index
     * equals its section's index; isSelected marks the highlighted letter.
     */
    private List<LetterBean> letterList = new ArrayList<>();

    private String group_id;
    /**
     * Read from the launching Intent; long-press removal is offered only when it equals "2" or
     * "3".
     */
    private String identity;
    /**
     * Set only after the server confirms a deletion; back and onKeyDown read it to decide whether
     * to set result 2000.
     */
    private boolean isHasDeleted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_all_people);
        TopBarUtils.initStatusBar(this);
        // Must run after setContentView, because it looks up views in that layout.
        initView();
    }

    public void initView() {
        group_id = getIntent().getStringExtra("group_id");
        identity = getIntent().getStringExtra("identity");
        edit_search_key = findViewById(R.id.edit_search_key);
        // On the keyboard's search action, hides the keyboard and queries a non-empty key with
        // isShow true, or shows a toast for an empty key; returning true consumes the action, and
        // any other action returns false so default handling still runs.
        edit_search_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hideSoftKeyBoard(GroupAllPeopleActivity.this, edit_search_key);
                    String key = edit_search_key.getText().toString();
                    if (!TextUtils.isEmpty(key)) {
                        getFriendList(key, true);
                    } else {
                        ToastUtils.showText(GroupAllPeopleActivity.this, "请输入搜索关键字");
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

            @Override
            public void afterTextChanged(Editable s) {
                // Whenever an edit leaves the field empty, the full list is reloaded with isShow
                // false, so clearing the text restores the unfiltered list without pressing
                // search.
                if(TextUtils.isEmpty(edit_search_key.getText().toString())){
                    getFriendList("",false);
                }
            }
        });

        recycler_people = findViewById(R.id.recycler_people);
        recycler_people.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Updates only once scrolling settles, not during a fling. The adapter position of
                // the first fully visible row is matched against letter indices; if row 2 is
                // first, letterList.get(2) is selected. If no row is fully visible the position is
                // -1, so every letter is deselected.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstItemPosition = manager.findFirstCompletelyVisibleItemPosition();
                    for (int i = 0; i < letterList.size(); i++) {
                        LetterBean bean = letterList.get(i);
                        if (i == firstItemPosition) {
                            bean.isSelected = true;
                        } else {
                            bean.isSelected = false;
                        }
                    }
                    letterAdapter.notifyDataSetChanged();
                }
            }
        });
        // Both adapters exist before the first fetch, so the response callback in getFriendList
        // can notify them.
        setRecyclerView(recycler_people, friendTitleList);

        recycler_letter = findViewById(R.id.recycler_letter);
        setLetterRecyclerView(recycler_letter, letterList);
        // Initial load uses an empty word and passes isShow true.
        getFriendList("",true);
    }

    private void setLetterRecyclerView(RecyclerView recyclerView, List<LetterBean> letterList) {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        letterAdapter = new LetterAdapter(this, letterList);
        letterAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                selectLetter(position);
            }
        });
        recyclerView.setAdapter(letterAdapter);
    }

    /**
     * Highlights the tapped letter, then scrolls the member list so that the first section whose
     * title equals that letter sits at the top with no offset. Because letterList is built from
     * the section titles, a match is normally found; if none is, the highlight changes and the
     * list stays put.
     */
    private void selectLetter(int position) {
        for (int i = 0; i < letterList.size(); i++) {
            LetterBean bean = letterList.get(i);
            if (i == position) {
                bean.isSelected = true;
            } else {
                bean.isSelected = false;
            }
        }
        letterAdapter.notifyDataSetChanged();

        for (int j = 0; j < friendTitleList.size(); j++) {
            if (friendTitleList.get(j).title.equals(letterList.get(position).letter)) {
                LinearLayoutManager manager = (LinearLayoutManager) recycler_people.getLayoutManager();
                manager.scrollToPositionWithOffset(j, 0);
                return;
            }
        }
    }

    private void setRecyclerView(RecyclerView recyclerView, List<FriendBean.FriendTitleBean> itemList) {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        friendAdapter = new PeopleAllAdapter(this, itemList);

        friendAdapter.setOnTitleAddFriendClickListener(new OnTitleAddFriendClickListener() {
            @Override
            public void onTitleAddFriendClick(int title, int position) {
                Intent intent = new Intent(GroupAllPeopleActivity.this, FriendApplyActivity.class);
                // title is the section index and position is the index inside that section's
                // friendList; request code 1000 is used, and onActivityResult reloads whatever
                // codes come back.
                intent.putExtra("friendId", itemList.get(title).friendList.get(position).id);
                intent.putExtra("flag",0);
                startActivityForResult(intent,1000);
            }
        });

        friendAdapter.setOnTitleItemLongClickListener(new OnTitleItemLongClickListener() {
            @Override
            public void onItemLongClick(int title, int position) {
                // Any other identity value makes a long press do nothing.
                if(identity.equals("2")||identity.equals("3")){
                    deleteGroupPeople(title,position);
                }
            }
        });
        recyclerView.setAdapter(friendAdapter);
    }

    private void deleteGroupPeople(int title, int position) {
        // The member is captured now, so the dialog callback removes the member that was pressed
        // even if the list reloads before the user confirms.
        FriendBean.FriendData friendData = friendTitleList.get(title).friendList.get(position);
        String content = "确认删除群组成员「" + friendData.name + "」吗？";
        DeleteNoticeDialog dialog = new DeleteNoticeDialog(this, content, R.style.dialog);
        dialog.setOnDeleteClickListener(new DeleteNoticeDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                doDeleteGroupPeople(group_id, friendData.id);
            }
        });
        // The dialog closes only through its own controls, not by tapping outside it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void doDeleteGroupPeople(String group_id, String group_user_id) {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("group_user_id", group_user_id);
        params.put("group_id", group_id);

        String url = "http://server.example/api/contact/deleteGroupUser";
        helper.sendPOSTRequest(url, BaseBean.class, params, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean myBean = (BaseBean) response;
                    if (myBean != null) {
                        // On code "200": show a toast, broadcast the removed id, set the deletion
                        // flag, and reload with the current search text so a filtered view stays
                        // filtered. Any other code shows the server's msg, and onError does
                        // nothing.
                        if (myBean.code.equals("200")) {
                            ToastUtils.showText(GroupAllPeopleActivity.this, "删除成功");
                            sendBroadcast(group_user_id);
                            isHasDeleted = true;
                            String key = edit_search_key.getText().toString();
                            getFriendList(key,false);
                        } else {
                            ToastUtils.showText(GroupAllPeopleActivity.this, myBean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }

    private void sendBroadcast(String group_user_id) {
        Intent intent = new Intent();
        // Sent through LocalBroadcastManager, so only receivers registered with it in this app see
        // the "groupMessage" action and its group_user_id extra.
        intent.setAction("groupMessage");
        intent.putExtra("group_user_id", group_user_id);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from a started activity reloads using the current search text; both branches
        // send the same word, since an empty key is "".
        Utils.hideSoftKeyBoard(GroupAllPeopleActivity.this, edit_search_key);
        String key = edit_search_key.getText().toString();
        if (!TextUtils.isEmpty(key)) {
            getFriendList(key,false);
        } else {
            getFriendList("",false);
        }
    }

    private void getFriendList(String key,boolean isShow) {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        // Asks for one page of up to 1000 members starting at offset 1; any members beyond that
        // are not fetched.
        params.put("offset", "1");
        params.put("limit", "1000");
        params.put("word", key);
        params.put("group_id", group_id);

        String url = "http://server.example/api/contact/getGroupUser";
        helper.sendPOSTRequest(url, FriendBean.class, params, isShow, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    FriendBean myBean = (FriendBean) response;
                    if (myBean != null) {
                        if (myBean.code.equals("200")) {
                            List<FriendBean.FriendData> originalList = myBean.data;
                            // Holds the first identity "1" entry, or null when there is none.
                            FriendBean.FriendData grouper = getGrouper(originalList);
                            List<FriendBean.FriendData> contactList = new ArrayList<>();
                            for (FriendBean.FriendData data : originalList) {
                                // Only identity "2" members enter the letter sections, and each
                                // gets index set to the first letter of its name; members with any
                                // other identity appear in no section.
                                if (data.identity.equals("2")) {
                                    String letter = FirstLetterUtil.getFirstLetter(data.name);
                                    data.index = letter;
                                    contactList.add(data);
                                }
                            }
                            FriendBean.FriendTitleBean titleBean = new FriendBean.FriendTitleBean();
                            titleBean.title = "群主";
                            List<FriendBean.FriendData> friendList = new ArrayList<>();
                            friendList.add(grouper);
                            titleBean.friendList = friendList;
                            // Sorting before grouping keeps each letter's members together,
                            // because parseFriendList appends sections in the order their letters
                            // first appear.
                            Collections.sort(contactList, new LetterComparator());
                            List<FriendBean.FriendTitleBean> dataList = parseFriendList(contactList);
                            //封装
                            if (grouper != null) {
                                // The owner section goes in at index 0 only when an owner was
                                // found, which shifts every letter section down by one.
                                dataList.add(0, titleBean);
                            }
                            // Example: an owner plus members with indexes A, B, B gives sections
                            // [owner title: 1 member], [A: 1], [B: 2]. letterList then becomes
                            // owner title, A, B, with index 0 selected.
                            if (dataList.size() > 0) {
                                friendTitleList.clear();
                                friendTitleList.addAll(dataList);
                                friendAdapter.notifyDataSetChanged();
                                letterList.clear();
                                for (int i = 0; i < dataList.size(); i++) {
                                    FriendBean.FriendTitleBean bean = dataList.get(i);
                                    LetterBean letterBean = new LetterBean();
                                    if (i == 0) {
                                        letterBean.isSelected = true;
                                    } else {
                                        letterBean.isSelected = false;
                                    }
                                    letterBean.letter = bean.title;
                                    letterList.add(letterBean);
                                }
                                letterAdapter.notifyDataSetChanged();
                            } else {
                                friendTitleList.clear();
                                friendAdapter.notifyDataSetChanged();
                                letterList.clear();
                                letterAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A non-200 code keeps the current lists and only shows the server's
                            // msg.
                            ToastUtils.showText(GroupAllPeopleActivity.this, myBean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }

    private FriendBean.FriendData getGrouper(List<FriendBean.FriendData> originalList) {
        for (FriendBean.FriendData bean : originalList) {
            if (bean.identity.equals("1")) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Walks the members in order. A member whose index matches an existing section title is
     * appended to that section; otherwise a new section is opened for it. Each member scans the
     * sections found so far, and string titles are compared with equals.
     */
    private List<FriendBean.FriendTitleBean> parseFriendList(List<FriendBean.FriendData> originalList) {
        List<FriendBean.FriendTitleBean> titleList = new ArrayList<>();
        for (FriendBean.FriendData data : originalList) {
            if (isHasSameLetter(titleList, data)) {
                List<FriendBean.FriendData> sameLetterList = getFriendInLetter(titleList, data);
                sameLetterList.add(data);
            } else {
                FriendBean.FriendTitleBean titleBean = new FriendBean.FriendTitleBean();
                titleBean.title = data.index;
                List<FriendBean.FriendData> friendList = new ArrayList<>();
                friendList.add(data);
                titleBean.friendList = friendList;
                titleList.add(titleBean);
            }
        }
        return titleList;
    }

    private boolean isHasSameLetter(List<FriendBean.FriendTitleBean> titleList, FriendBean.FriendData data) {
        for (FriendBean.FriendTitleBean bean : titleList) {
            if (bean.title.equals(data.index)) {
                return true;
            }
        }
        return false;
    }

    private List<FriendBean.FriendData> getFriendInLetter(List<FriendBean.FriendTitleBean> titleList, FriendBean.FriendData data) {
        for (FriendBean.FriendTitleBean bean : titleList) {
            if (bean.title.equals(data.index)) {
                // Null is returned only when no title matches, and parseFriendList calls this only
                // after isHasSameLetter has found a match.
                return bean.friendList;
            }
        }
        return null;
    }

    public void back(View view) {
        // Same result handling as the hardware back key: result 2000 after a deletion, otherwise
        // the default result.
        if(isHasDeleted){
            setResult(2000);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means holding the key down finishes the screen once, not again on
        // each repeat.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if(isHasDeleted){
                setResult(2000);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void notifyByThemeChanged() {
        // Reapplies theme-attribute backgrounds to two views and passes the change to the adapter;
        // the null check covers a call made before initView has created it.
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        helper.setBackgroundResourceByAttr(findViewById(R.id.view_search_bg), R.attr.custom_attr_round_bg_4);
        if (friendAdapter != null) {
            friendAdapter.notifyByThemeChanged();
        }
    }
}
