/*
 * Lets the user pick contacts to add to a group, using the group_id passed in the intent. Startup
 * first fetches the group's current members and then the contact list. Each contact whose id
 * matches a member is flagged isHasInGroup, given a first-letter index, sorted and bucketed into
 * lettered sections in friendTitleList, which the adapter renders. Tapping a row toggles its
 * isSelected flag. invite gathers the selected ids into a JSON array and posts them with group_id;
 * on success the screen returns result 2000 and closes. The search field refetches contacts
 * filtered by a keyword, and clearing it refetches the full list.
 */
package com.symevik.remes.ui.friend;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.interfaces.OnTitleItemClickListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.friend.adapter.InviteFriendTitleAdapter;
import com.symevik.remes.ui.friend.bean.FriendBean;
import com.symevik.remes.ui.friend.bean.FriendBean.FriendData;
import com.symevik.remes.ui.friend.bean.FriendBean.FriendTitleBean;
import com.symevik.remes.ui.friend.bean.GroupPeopleBean;
import com.symevik.remes.ui.friend.bean.GroupPeopleBean.GroupPeopleData;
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

import org.json.JSONArray;

public class InvitePeopleActivity extends BaseActivity {

    private RecyclerView recycler_people;
    /**
     * Lettered sections of contacts; the adapter's click callback indexes into it by (section,
     * row), and invite reads the selection flags from it. It is cleared and refilled in place
     * rather than replaced, followed by notifyDataSetChanged.
     */
    private List<FriendTitleBean> friendTitleList = new ArrayList<>();
    private InviteFriendTitleAdapter adapter;
    private EditText edit_search_key;
    /**
     * Taken from the launching intent's "group_id" extra; getStringExtra yields null when the
     * extra is missing. It is sent both with the member query and with the invite.
     */
    private String group_id;
    /**
     * The group's current members, used only to mark contacts that are already in the group;
     * filled before the first contact load starts.
     */
    private List<GroupPeopleData> groupPeopleList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_people);
        TopBarUtils.initStatusBar(this);

        initView();
    }

    public void initView() {
        group_id = getIntent().getStringExtra("group_id");

        edit_search_key = (EditText) findViewById(R.id.edit_search_key);
        edit_search_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled here; returning true consumes it,
                // while any other action returns false so default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hideSoftKeyBoard(InvitePeopleActivity.this, edit_search_key);
                    String key = edit_search_key.getText().toString();
                    // An empty keyword shows a prompt instead of sending a request.
                    if (!TextUtils.isEmpty(key)) {
                        getFriendList(key, true);
                    } else {
                        ToastUtils.showText(InvitePeopleActivity.this, "请输入搜索关键字");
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
                String key = edit_search_key.getText().toString();
                // Runs on every edit but acts only when the field becomes empty, reloading the
                // unfiltered list without a loading dialog.
                if (TextUtils.isEmpty(key)) {
                    getFriendList("", false);
                }
            }
        });

        recycler_people = (RecyclerView) findViewById(R.id.recycler_people);
        setFriendRecyclerView(recycler_people, friendTitleList);

        // Starts the load chain: the member request must succeed before contacts are requested.
        getGroupPeople();
    }

    /**
     * 人员列表
     */
    private void setFriendRecyclerView(RecyclerView recyclerView, List<FriendTitleBean> dataList) {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        // The adapter is built over friendTitleList, so later in-place changes to that list
        // followed by notifyDataSetChanged update what it shows.
        adapter = new InviteFriendTitleAdapter(this, dataList);
        adapter.setOnTitleItemClickListener(new OnTitleItemClickListener() {
            @Override
            public void onItemClick(int parentPosition, int childPosition) {
                // The adapter reports the section index and the row index within that section.
                selectFriend(parentPosition, childPosition);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * 获取该群里面的人员
     */
    private void getGroupPeople() {
        // Loads up to 1000 members from offset 1. On error a message is shown; on any code other
        // than "200" nothing happens. In both cases the contact list is never loaded.
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("group_id", group_id);
        params.put("offset", "1");
        params.put("limit", "1000");
        String url = "https://backend.example/api/contact/getGroupUser";
        helper.sendPOSTRequest(url, GroupPeopleBean.class, params, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object obj) {
                if (obj != null) {
                    GroupPeopleBean bean = (GroupPeopleBean) obj;
                    if (bean != null && bean.code.equals("200")) {
                        List<GroupPeopleData> list = bean.data;
                        // Clearing before addAll keeps members from a repeated success from being
                        // duplicated.
                        groupPeopleList.clear();
                        groupPeopleList.addAll(list);

                        // Contacts are requested only after members arrive, so the isHasInGroup
                        // marking compares against the full member list.
                        getFriendList("", true);
                    }
                }
            }

            @Override
            public void onError(VolleyError e) {
                ToastUtils.showText(InvitePeopleActivity.this, "获取群成员失败，请稍后重试");
            }
        });
    }

    /**
     * 选择用户
     */
    private void selectFriend(int parentPosition, int childPosition) {
        // Selection lives on the FriendData objects themselves, so a later fetch (a search, or
        // clearing the search) replaces them with newly parsed objects. A single toggle redraws
        // the whole list.
        FriendData friendData = friendTitleList.get(parentPosition).friendList.get(childPosition);
        friendData.isSelected = !friendData.isSelected;
        adapter.notifyDataSetChanged();
    }

    private void getFriendList(String key, boolean needShowDialog) {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("offset", "1");
        params.put("limit", "1000");
        // Callers pass an empty word for the unfiltered load.
        params.put("word", key);
        String url = "https://backend.example/api/contact/getFamilyList";
        helper.sendPOSTRequest(url, FriendBean.class, params, needShowDialog, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object obj) {
                if (obj != null) {
                    FriendBean bean = (FriendBean) obj;
                    if (bean != null) {
                        if (bean.code.equals("200")) {
                            List<FriendData> list = bean.data;

                            // 遍历找出已经在群里的人员
                            for (int i = 0; i < list.size(); i++) {
                                FriendData friendData = list.get(i);
                                for (int j = 0; j < groupPeopleList.size(); j++) {
                                    GroupPeopleData groupPeopleData = groupPeopleList.get(j);
                                    if (friendData.id.equals(groupPeopleData.id)) {
                                        friendData.isHasInGroup = true;
                                    }
                                }
                            }

                            // 排序
                            for (FriendData friendData : list) {
                                // The section key is the first letter that FirstLetterUtil derives
                                // from the name.
                                friendData.index = FirstLetterUtil.getFirstLetter(friendData.name);
                            }

                            // Sorting must come before parseFriendList, because sections are
                            // created in order of first appearance. For example, the sorted items
                            // A1, A2, B1 give section A with [A1, A2] followed by section B with
                            // [B1].
                            Collections.sort(list, new LetterComparator());

                            List<FriendTitleBean> friendTitleBeans = parseFriendList(list);
                            // Both branches clear the list, so an empty result (such as a search
                            // with no matches) leaves no stale rows on screen.
                            if (friendTitleBeans.size() > 0) {
                                friendTitleList.clear();
                                friendTitleList.addAll(friendTitleBeans);

                                adapter.notifyDataSetChanged();
                            } else {
                                friendTitleList.clear();
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // A non-"200" code shows the server's msg; network errors in onError
                            // are silently ignored.
                            ToastUtils.showText(InvitePeopleActivity.this, bean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError e) {

            }
        });
    }

    /**
     * 解析数据，按照字母划分
     */
    private List<FriendTitleBean> parseFriendList(List<FriendData> list) {
        // For each contact, it scans the sections built so far; a matching title appends the
        // contact there, otherwise a new section is opened. The input order is therefore kept both
        // across sections and within each section.
        List<FriendTitleBean> friendTitleBeans = new ArrayList<FriendTitleBean>();
        for (FriendData friendData : list) {
            if (isHasSameLetter(friendTitleBeans, friendData)) {
                List<FriendData> array = getFriendInLetter(friendTitleBeans, friendData);
                array.add(friendData);
            } else {
                FriendTitleBean titleBean = new FriendTitleBean();
                titleBean.title = friendData.index;

                List<FriendData> array = new ArrayList<FriendData>();
                array.add(friendData);
                titleBean.friendList = array;

                friendTitleBeans.add(titleBean);
            }
        }
        return friendTitleBeans;
    }

    /**
     * 是否已经有相同的字母类别了
     */
    private boolean isHasSameLetter(List<FriendTitleBean> titleBeans, FriendData friendData) {
        for (FriendTitleBean item : titleBeans) {
            // Titles are compared with equals against the index set in getFriendList.
            if (item.title.equals(friendData.index)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取该大类别下的好友人员
     */
    private List<FriendData> getFriendInLetter(List<FriendTitleBean> titleBeans, FriendData friendData) {
        // Returns null only when no title matches; parseFriendList calls it only after
        // isHasSameLetter returned true, so a list is always found there.
        List<FriendData> friendList = null;
        for (FriendTitleBean item : titleBeans) {
            if (item.title.equals(friendData.index)) {
                friendList = item.friendList;
                break;
            }
        }
        return friendList;
    }

    public void back(View view) {
        finish();
    }

    /**
     * 发送邀请
     */
    public void invite(View view) {
        // Walks every section and every row in display order, collecting the contacts whose
        // isSelected flag is set.
        List<FriendData> datas = new ArrayList<FriendData>();
        for (int i = 0; i < friendTitleList.size(); i++) {
            List<FriendData> friendList = friendTitleList.get(i).friendList;
            for (int j = 0; j < friendList.size(); j++) {
                FriendData friendData = friendList.get(j);
                if (friendData.isSelected) {
                    datas.add(friendData);
                }
            }
        }

        // With nothing selected, a prompt is shown and no request is sent.
        if (datas.size() == 0) {
            ToastUtils.showText(InvitePeopleActivity.this, "请选择邀请的亲友");
        } else {
            String friendJson = getFriendJson(datas);
            // Logs the id array under the tag "json" at error level.
            Log.e("json", friendJson);

            inviteFriends(group_id, friendJson);
        }
    }

    private String getFriendJson(List<FriendData> datas) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < datas.size(); i++) {
            // Each selected contact contributes its id in display order; two selections give a
            // two-element array string such as [id1,id2].
            array.put(datas.get(i).id);
        }
        return array.toString();
    }

    /**
     * 邀请
     */
    private void inviteFriends(String group_id, String user_ids) {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("user_ids", user_ids);
        params.put("group_id", group_id);
        String url = "https://backend.example/api/contact/pullInGroup";
        helper.sendPOSTRequest(url, BaseBean.class, params, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object obj) {
                if (obj != null) {
                    BaseBean bean = (BaseBean) obj;
                    if (bean != null) {
                        if (bean.code.equals("200")) {
                            ToastUtils.showText(InvitePeopleActivity.this, "邀请成功");

                            // Result code 2000 tells the launching activity that the invite went
                            // through. Failures keep the screen open and show the server's msg
                            // instead.
                            setResult(2000);
                            finish();
                        } else {
                            ToastUtils.showText(InvitePeopleActivity.this, bean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError e) {

            }
        });
    }

    @Override
    public void notifyByThemeChanged() {
        // Reapplies the theme's background attributes to the root view and to the search bar.
        MarioResourceHelper resourceHelper = MarioResourceHelper.getInstance(getContext());
        resourceHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        resourceHelper.setBackgroundResourceByAttr(findViewById(R.id.view_search_bg), R.attr.custom_attr_round_bg_4);
    }

}
