/*
 * Lets the user pick friends and create a group from them. initView builds the adapter over
 * friendTitleList, then getFriendList posts a request. The response is tagged with each name's
 * first letter, sorted, and grouped into letter sections that replace the contents of that list.
 * Tapping a friend flips its isSelected flag. create gathers the selected friends' ids into a JSON
 * array string and posts it, and a "200" reply closes the screen. A header view expands or
 * collapses the friend section, and its arrow image follows the current theme.
 */
package com.symevik.remes.ui.friend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.interfaces.OnTitleItemClickListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.friend.adapter.SelectFriendTitleAdapter;
import com.symevik.remes.ui.friend.bean.FriendBean;
import com.symevik.remes.utils.LetterComparator;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.nanchen.wavesidebar.FirstLetterUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 创建群组
 */
public class CreateGroupActivity extends BaseActivity {

    private RelativeLayout layout_friend;
    private RecyclerView recycler_friend;
    private ImageView image_arrow_friend;
    /**
     * True while the friend section is expanded. It starts false, so the first tap on the header
     * shows the section.
     */
    private boolean isSelectFriend = false;
    private SelectFriendTitleAdapter adapter;
    /**
     * This is the same list instance handed to the adapter, so it is only ever cleared and
     * refilled in place and never reassigned. Each entry is one letter section holding that
     * letter's friends.
     */
    private List<FriendBean.FriendTitleBean> friendTitleList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView(){
        image_arrow_friend = (ImageView)findViewById(R.id.image_arrow_friend);
        layout_friend = (RelativeLayout)findViewById(R.id.layout_friend);
        recycler_friend = (RecyclerView)findViewById(R.id.recycler_friend);
        // The adapter must exist before getFriendList runs, because the response callback calls
        // adapter.notifyDataSetChanged on it.
        setFriendRecyclerView(recycler_friend,friendTitleList);

        getFriendList();
    }
    private void setFriendRecyclerView(RecyclerView recyclerView,List<FriendBean.FriendTitleBean> titleList){
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        //设置rv的布局管理器
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new SelectFriendTitleAdapter(this,titleList);
        // The adapter reports a tap as the section index plus the friend's index inside that
        // section, and both are passed on unchanged.
        adapter.setOnTitleItemClickListener(new OnTitleItemClickListener() {
            @Override
            public void onItemClick(int first, int position) {
                //选择好友
                selectFriend(first,position);
            }
        });
        recyclerView.setAdapter(adapter);
    }
    /**
     * The first argument indexes friendTitleList and the second indexes that section's friendList.
     * For example, (2, 0) toggles the first friend under the third letter. The whole list is
     * redrawn so the check state updates.
     */
    private void selectFriend(int position,int child){
        FriendBean.FriendTitleBean titleBean = friendTitleList.get(position);
        FriendBean.FriendData friendData = titleBean.friendList.get(child);
        friendData.isSelected = !friendData.isSelected;
        adapter.notifyDataSetChanged();
    }
    private void getFriendList(){
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String,String> params = new HashMap<>();
        // Asks for up to 1000 friends starting at offset 1 in a single request. Any friends past
        // that limit never reach this screen.
        params.put("offset","1");
        params.put("limit","1000");
        helper.sendPOSTRequest("http://api.app.example/api/contact/getFamilyList", FriendBean.class, params, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object json) {
                if (json != null){
                    FriendBean friendBean = (FriendBean)json;
                    if (friendBean != null){
                        if (friendBean.code.equals("200")){
                            List<FriendBean.FriendData> selectList = friendBean.data;
                            for (FriendBean.FriendData friendData : selectList){
                                // The first-letter index drives both the sort order and the
                                // grouping into sections.
                                String fl = FirstLetterUtil.getFirstLetter(friendData.name);
                                friendData.index = fl;
                            }

                            //先排序
                            Collections.sort(selectList,new LetterComparator());

                            //处理数据
                            List<FriendBean.FriendTitleBean> resultList = parseFriendList(selectList);

                            // Both branches clear the old sections, so an empty response leaves
                            // the list visibly empty rather than stale.
                            if (resultList.size() > 0){
                                friendTitleList.clear();
                                friendTitleList.addAll(resultList);
                                adapter.notifyDataSetChanged();
                            } else {
                                friendTitleList.clear();
                                adapter.notifyDataSetChanged();

                            }

                        } else {
                            // On any code other than "200", the server's message is shown and the
                            // current list is left as it is.
                            ToastUtils.showText(CreateGroupActivity.this,friendBean.msg);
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
     * Walks the sorted friends and adds each one to the section whose title equals its index,
     * creating a new section the first time a letter appears. For example, indexes A, A, C give
     * two sections: A with two friends and C with one.
     */
    private List<FriendBean.FriendTitleBean> parseFriendList(List<FriendBean.FriendData> datas){
        List<FriendBean.FriendTitleBean> result = new ArrayList<>();
        for (FriendBean.FriendData friendData : datas){
            // Each friend costs a linear scan over the sections built so far.
            boolean isHasSameLetter = isHasSameLetter(result,friendData);
            if (isHasSameLetter){
                List<FriendBean.FriendData> friendList = getFriendInLetter(result,friendData);
                friendList.add(friendData);
            } else {
                FriendBean.FriendTitleBean titleBean = new FriendBean.FriendTitleBean();
                titleBean.title = friendData.index;
                List<FriendBean.FriendData> friendList = new ArrayList<>();
                friendList.add(friendData);
                titleBean.friendList = friendList;
                result.add(titleBean);
            }
        }
        return result;
    }
    /**
     * Linear search that reports whether any section's title equals the friend's index.
     */
    private boolean isHasSameLetter(List<FriendBean.FriendTitleBean> tempList,FriendBean.FriendData data){
        for (FriendBean.FriendTitleBean titleBean : tempList){
            if (titleBean.title.equals(data.index)){
                return true;
            }
        }
        return false;
    }
    /**
     * Returns the matching section's own list, so the caller's add puts the friend directly into
     * that section.
     */
    private List<FriendBean.FriendData> getFriendInLetter(List<FriendBean.FriendTitleBean> tempList, FriendBean.FriendData data){
        for (int i = 0; i< tempList.size(); i++){
            FriendBean.FriendTitleBean titleBean = tempList.get(i);
            if (titleBean.title.equals(data.index)){
                return titleBean.friendList;
            }
        }
        return null;
    }
    public void back(View view){
        finish();
    }
    public void faceToFace(View view){//面对面建群
        Intent intent = new Intent(this,FaceToFaceActivity.class);
        startActivity(intent);
    }
    /**
     * Opens MyGroupActivity with the integer extra "flag" set to 1.
     */
    public void twoCodeCreate(View view){//二维码入群
        Intent intent = new Intent(this, MyGroupActivity.class);
        intent.putExtra("flag",1);
        startActivity(intent);
    }

    /**
     * Overloaded with selectFriend(int,int). This version toggles the section's visibility, not a
     * friend's selection. When expanded it hides the section and shows a right arrow; when
     * collapsed it shows the section and a down arrow. Theme tags 0 and 1 choose the plain or warm
     * arrow, and any other tag leaves the image unchanged.
     */
    public void selectFriend(View view){
        if (isSelectFriend){
            if (SPHelper.getThemeTag() == 0){
                image_arrow_friend.setImageResource(R.mipmap.arrow_gray_right);
            } else if (SPHelper.getThemeTag() == 1){
                image_arrow_friend.setImageResource(R.mipmap.arrow_gray_right_warm);
            }
            layout_friend.setVisibility(View.GONE);
        } else {
            layout_friend.setVisibility(View.VISIBLE);
            if (SPHelper.getThemeTag() == 0){
                image_arrow_friend.setImageResource(R.mipmap.arrow_gray_down);
            } else if (SPHelper.getThemeTag() == 1){
                image_arrow_friend.setImageResource(R.mipmap.arrow_gray_down_warm);
            }
        }

        // The flag flips after the views are updated, so the branch above is chosen from the state
        // before this tap.
        isSelectFriend = !(isSelectFriend);
    }

    @Override
    public void notifyByThemeChanged() {
        // Reapplies the themed background and the three arrow images by attribute whenever the
        // theme changes.
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background),R.attr.custom_attr_app_bg);
        helper.setImageResourceByAttr((ImageView)findViewById(R.id.arrow_1),R.attr.custom_attr_galaxy_gray_arrow_res);
        helper.setImageResourceByAttr((ImageView)findViewById(R.id.arrow_2),R.attr.custom_attr_galaxy_gray_arrow_res);
        helper.setImageResourceByAttr(image_arrow_friend,R.attr.custom_attr_galaxy_gray_arrow_res);
    }
    public void create(View view){
        // Scans every friend in every section and keeps the ones whose isSelected flag is set, in
        // display order.
        List<FriendBean.FriendData> friendDatas = new ArrayList<>();
        for (int i = 0; i< friendTitleList.size(); i++){
            FriendBean.FriendTitleBean titleBean = friendTitleList.get(i);
            List<FriendBean.FriendData> list = titleBean.friendList;
            for (int j= 0; j< list.size(); j++){
                FriendBean.FriendData data = list.get(j);
                if (data.isSelected){
                    friendDatas.add(data);
                }
            }
        }
        // With nothing selected the user only sees a prompt, and no request is sent.
        if (friendDatas.size() == 0){
            ToastUtils.showText(this,"请先选择亲友，再创建群组");
        } else {
            String json = getFriendJson(friendDatas);
            Log.e("json",json);
            createGroup(json);
        }

    }
    /**
     * Puts each selected friend's id into a JSON array in list order, then returns it as text. For
     * example, two friends with ids 5 and 9 produce a two-element array string.
     */
    private String getFriendJson(List<FriendBean.FriendData> friendDatas){
        JSONArray array = new JSONArray();
        for (int i = 0; i< friendDatas.size(); i++){
            FriendBean.FriendData data = friendDatas.get(i);
            array.put(data.id);
        }
        return array.toString();
    }
    private void createGroup(String json){
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String,String> params = new HashMap<>();
        // The whole id array travels as one form field, "user_ids", holding the JSON text.
        params.put("user_ids",json);
        helper.sendPOSTRequest("http://api.app.example/api/contact/createNewGroup", BaseBean.class, params, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object json) {
                if (json != null){
                    BaseBean baseBean = (BaseBean)json;
                    if (baseBean != null){
                        // A "200" code shows a success toast and closes the activity. Any other
                        // code shows the server's message and keeps the screen open so the user
                        // can retry.
                        if (baseBean.code.equals("200")){
                            ToastUtils.showText(CreateGroupActivity.this,"群组创建成功");
                            CreateGroupActivity.this.finish();
                        } else {
                            ToastUtils.showText(CreateGroupActivity.this,baseBean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });

    }
}
