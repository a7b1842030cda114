/*
 * Shows the user's relatives as sections grouped by the first letter of each name, with a letter
 * index that stays in step with the list. Each onResume reloads the list from the server; when
 * that request returns, it also fetches the unread count of relative applications for a badge.
 * parseFriendList splits the sorted response into sections that fill friendTitleList, and one
 * LetterBean per section goes into letterList, so position i in both lists names the same letter.
 * Tapping a letter scrolls the sections to it, and scrolling the sections moves the highlighted
 * letter. Deleting a relative asks for confirmation, posts the delete and reloads without the
 * badge request.
 */
package com.symevik.remes.ui.friend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.dialog.DeleteNoticeDialog;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.interfaces.OnTitleItemDeleteClickListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.friend.adapter.FriendTitleAdapter;
import com.symevik.remes.ui.friend.adapter.LetterAdapter;
import com.symevik.remes.ui.friend.bean.FriendApplyNumberBean;
import com.symevik.remes.ui.friend.bean.FriendBean;
import com.symevik.remes.ui.friend.bean.GroupBean;
import com.symevik.remes.ui.friend.bean.LetterBean;
import com.symevik.remes.utils.LetterComparator;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.nanchen.wavesidebar.FirstLetterUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述: 我的亲友
 */
public class MyFriendListActivity extends BaseActivity {


    /**
     * Letter index column; its rows map one-to-one onto the sections in recycler_title_friend.
     */
    private RecyclerView recycler_letter;
    /**
     * Section list. Each row is one letter title together with that letter's relatives, as
     * rendered by FriendTitleAdapter.
     */
    private RecyclerView recycler_title_friend;
    private LetterAdapter letterAdapter;
    private FriendTitleAdapter friendAdapter;
    private RelativeLayout layout_friend_apply;
    /**
     * Unread-application badge; getFriendApplyNumber shows or hides it.
     */
    private TextView text_friend_apply;

    /**
     * Backing list for the section adapter. It is cleared and refilled in place rather than
     * replaced, because the adapter was built with this list object.
     */
    private List<FriendBean.FriendTitleBean> friendTitleList = new ArrayList<>();
    /**
     * Index letters: one per section, in the same order as friendTitleList, with at most one
     * marked isSelected. It is also filled in place for the same reason as friendTitleList.
     */
    private List<LetterBean> letterList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_friend_list);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        layout_friend_apply = (RelativeLayout) findViewById(R.id.layout_friend_apply);
        // The whole apply row is clickable, not just the badge.
        layout_friend_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                friendApply();
            }
        });
        text_friend_apply = (TextView) findViewById(R.id.text_friend_apply);
        recycler_title_friend = (RecyclerView) findViewById(R.id.recycler_title_friend);
        // When scrolling stops, the first completely visible section's position is used directly
        // as a letter index. This relies on section i and letter i naming the same letter. If no
        // section is completely visible, the position is -1 and no letter stays selected.
        recycler_title_friend.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    for (int i = 0; i < letterList.size(); i++) {
                        LetterBean bean = letterList.get(i);
                        if (i == firstCompletelyVisibleItemPosition) {
                            bean.isSelected = true;
                        } else {
                            bean.isSelected = false;
                        }
                    }
                    // Every row is redrawn because the previously selected letter also has to
                    // clear its highlight.
                    letterAdapter.notifyDataSetChanged();
                }
            }
        });
        // Both adapters are created with the shared lists before onResume first calls
        // getFriendList, whose callback notifies them.
        setFriendRecyclerView(recycler_title_friend, friendTitleList);
        recycler_letter = (RecyclerView) findViewById(R.id.recycler_letter);
        setLetterRecyclerView(recycler_letter, letterList);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including after the apply-list or add screens
        // opened from here close. true also requests the badge count.
        getFriendList(true);
    }

    private void setFriendRecyclerView(RecyclerView recyclerView, List<FriendBean.FriendTitleBean> list) {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        friendAdapter = new FriendTitleAdapter(this, list);
        // The adapter reports a delete as a section index plus a row index inside that section.
        friendAdapter.setOnTitleItemDeleteClickListener(new OnTitleItemDeleteClickListener() {
            @Override
            public void onTitleItemDeleteClick(int titlePosition, int itemPosition) {
                deleteFriend(titlePosition,itemPosition);
            }
        });
        recyclerView.setAdapter(friendAdapter);
    }

    /**
     * Both indexes point into the current friendTitleList. The dialog triggers the delete only
     * from its delete button, and tapping outside it does not dismiss it.
     */
    private void deleteFriend(int titlePosition, int itemPosition) {
        FriendBean.FriendData bean = friendTitleList.get(titlePosition).friendList.get(itemPosition);
        String content = "确认删除亲友「" + bean.name + "」吗？";
        DeleteNoticeDialog dialog=new DeleteNoticeDialog(this,content,R.style.dialog);
        dialog.setOnDeleteClickListener(new DeleteNoticeDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                doDeleteFriend(bean.id);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * The friend's id is sent as family_user_id. Any successful response, whatever its code,
     * reloads the list with false, so the badge count is not fetched again.
     */
    private void doDeleteFriend(String friendUserId) {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> postMap = new HashMap<>();
        postMap.put("family_user_id", friendUserId);
        helper.sendPOSTRequest("https://api.example/api/contact/familyDelete", GroupBean.class, postMap, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object result) {
                getFriendList(false);
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }


    private void setLetterRecyclerView(RecyclerView recyclerView, List<LetterBean> list) {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        letterAdapter = new LetterAdapter(this, list);
        letterAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                selectLetter(position);
            }
        });
        recyclerView.setAdapter(letterAdapter);
    }

    /**
     * Marks the tapped letter selected, then scrolls the section list so the section with the same
     * title sits at the top with offset 0. For example, with letters [A, C, W], tapping position 1
     * selects C and scrolls section 1 to the top. The search stops at the first match; titles are
     * unique because parseFriendList merges equal indexes.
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
            FriendBean.FriendTitleBean bean = friendTitleList.get(j);
            if (bean.title.equals(letterList.get(position).letter)) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recycler_title_friend.getLayoutManager();
                layoutManager.scrollToPositionWithOffset(j,0);
                return;
            }
        }


    }

    /**
     * offset "1" with limit "1000" requests a single large page. getApplyInfo is true only when
     * called from onResume.
     */
    private void getFriendList(final boolean getApplyInfo) {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> postMap = new HashMap<>();
        postMap.put("offset", "1");
        postMap.put("limit", "1000");
        helper.sendPOSTRequest("https://api.example/api/contact/getFamilyList", FriendBean.class, postMap, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object result) {
                // The badge request starts as soon as the list request returns, before the list's
                // code is checked and whatever that code is.
                if (getApplyInfo) {
                    getFriendApplyNumber();
                }

                if (result != null) {
                    FriendBean bean = (FriendBean) result;
                    if (bean != null) {
                        if (bean.code.equals("200")) {
                            List<FriendBean.FriendData> list = bean.data;
                            // Each relative's index is set to the first letter of its name from
                            // FirstLetterUtil before sorting with LetterComparator.
                            // parseFriendList creates sections in the order letters first appear,
                            // so this sorted order decides the order of both sections and letters.
                            for (FriendBean.FriendData data : list) {
                                data.index = FirstLetterUtil.getFirstLetter(data.name);
                            }
                            Collections.sort(list, new LetterComparator());
                            List<FriendBean.FriendTitleBean> friendList = parseFriendList(list);
                            // An empty result clears both lists and notifies both adapters, so
                            // relatives deleted on the server do not stay on screen.
                            if (friendList.size() > 0) {
                                friendTitleList.clear();
                                friendTitleList.addAll(friendList);
                                friendAdapter.notifyDataSetChanged();
                                letterList.clear();
                                for (int i = 0; i < friendList.size(); i++) {
                                    FriendBean.FriendTitleBean friendTitleBean = friendList.get(i);
                                    LetterBean letterBean = new LetterBean();
                                    // After a reload only the first letter starts highlighted,
                                    // whatever section was selected before.
                                    if (i == 0) {
                                        letterBean.isSelected = true;
                                    } else {
                                        letterBean.isSelected = false;
                                    }
                                    letterBean.letter = friendTitleBean.title;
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
                            // A non-"200" code leaves both lists as they were and only shows the
                            // server message.
                            ToastUtils.showText(MyFriendListActivity.this, bean.msg);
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
     * Groups relatives by index in one pass. Each relative is appended to the section whose title
     * equals its index, or opens a new section. For example, indexes A, A, B, D give sections A
     * with 2, B with 1 and D with 1. Each step scans the existing sections, so the work grows with
     * relatives times sections.
     */
    private List<FriendBean.FriendTitleBean> parseFriendList(List<FriendBean.FriendData> list) {
        List<FriendBean.FriendTitleBean> titleList = new ArrayList<>();
        for (FriendBean.FriendData friendData : list) {
            if (isHasSameLetter(titleList, friendData)) {
                List<FriendBean.FriendData> friendList = getFriendInLetter(titleList, friendData);
                friendList.add(friendData);
            } else {
                FriendBean.FriendTitleBean titleBean = new FriendBean.FriendTitleBean();
                titleBean.title = friendData.index;
                List<FriendBean.FriendData> friendList = new ArrayList<>();
                friendList.add(friendData);
                titleBean.friendList = friendList;
                titleList.add(titleBean);
            }
        }
        return titleList;
    }

    /**
     * Exact string match between a section title and the relative's index; no case folding.
     */
    private boolean isHasSameLetter(List<FriendBean.FriendTitleBean> titleList, FriendBean.FriendData friendData) {
        for (FriendBean.FriendTitleBean titleBean : titleList) {
            if (titleBean.title.equals(friendData.index)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Within parseFriendList this is called only after isHasSameLetter found the same index, so a
     * matching section exists there.
     */
    private List<FriendBean.FriendData> getFriendInLetter(List<FriendBean.FriendTitleBean> titleList, FriendBean.FriendData friendData) {
        for (FriendBean.FriendTitleBean titleBean : titleList) {
            if (titleBean.title.equals(friendData.index)) {
                return titleBean.friendList;
            }
        }
        return null;
    }


    private void friendApply() {
        Intent intent = new Intent(this, FriendApplyListActivity.class);
        startActivity(intent);
    }


    public void back(View v) {
        this.finish();
    }

    public void addFriend(View v) {
        Intent intent = new Intent(this, AddFriendActivity.class);
        startActivity(intent);
    }


    /**
     * Sends an empty body. The badge is hidden only when the count string is exactly "0"; any
     * other value is shown as returned.
     */
    private void getFriendApplyNumber() {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> postMap = new HashMap<>();
        helper.sendPOSTRequest("https://api.example/api/contact/familyApplyUnReadCount", FriendApplyNumberBean.class, postMap, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    FriendApplyNumberBean bean = (FriendApplyNumberBean) result;
                    if (bean != null) {
                        if (bean.code.equals("200")) {

                            String unReadCount = bean.data.unReadCount;
                            if (unReadCount.equals("0")) {
                                text_friend_apply.setVisibility(View.GONE);
                            } else {
                                text_friend_apply.setVisibility(View.VISIBLE);
                                text_friend_apply.setText(unReadCount);
                            }
                        }
                    }
                }

            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    @Override
    public void notifyByThemeChanged() {
        // Re-reads the background and the index arrow image from the current theme attributes.
        MarioResourceHelper mResourceHelper = MarioResourceHelper.getInstance(getContext());
        mResourceHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        mResourceHelper.setImageResourceByAttr((ImageView) findViewById(R.id.friend_index_arrow),R.attr.custom_attr_galaxy_gray_arrow_res);
    }
}
