/*
 * Typing a full 4-digit number posts it to join a room, and the returned face_id drives a
 * self-reposting 3-second poll that fills a 5-column grid with the room's members. Tapping join
 * posts the face_id to create the group, stops the poll and opens the group page with the new
 * group id and refresh_flag 1. The poll is also removed when the page is destroyed.
 */
package com.symevik.remes.ui.friend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.http.ApiDefine;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.friend.adapter.FaceGroupMemberAdapter;
import com.symevik.remes.ui.friend.bean.FaceGroupBean;
import com.symevik.remes.ui.friend.bean.FaceGroupMemberBean;
import com.symevik.remes.ui.friend.bean.FaceJoinGroupBean;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 面对面建群：和身边的亲友输入同一个4位数字，进入同一个房间；房间里的人每3s刷新一次，
 * 点“进入该群”后所有房间成员组成一个群组，进入群组直播间。
 */
public class FaceToFaceActivity extends BaseActivity {

    private EditText edit_number;
    private TextView text_notice;
    private TextView text_join;
    private RecyclerView recycler_member;
    private FaceGroupMemberAdapter adapter;
    private List<FaceGroupMemberBean.FaceGroupMemberData> memberList = new ArrayList<>();

    /**
     * Stays null until a join succeeds; it gates the join trigger, the poll and the group request.
     */
    private String face_id;
    /**
     * True while a join request is in flight, so further text changes cannot send a second one.
     */
    private boolean isJoining = false;
    private Handler mHandler;
    private Runnable refreshRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_to_face);
        TopBarUtils.initStatusBar(this);
        // Created on the main thread, so the posted runnable runs there and may update views.
        mHandler = new Handler();
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                getFaceUsers();
                // The runnable reposts itself, so polling continues until removeCallbacks is
                // called in joinGroup or onDestroy.
                mHandler.postDelayed(this, 3000);
            }
        };
        initView();
    }

    public void initView() {
        ((TextView) findViewById(R.id.text_title)).setText("面对面建群");
        text_notice = (TextView) findViewById(R.id.text_notice);
        text_notice.setText("和身边的亲友输入同样的4位数字，进入同一个群组");
        text_join = (TextView) findViewById(R.id.text_join);
        text_join.setText("进入该群");
        text_join.setVisibility(View.GONE);

        edit_number = (EditText) findViewById(R.id.edit_number);
        edit_number.setHint("请输入4位数字");
        edit_number.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter caps input at 4 characters, so a length of 4 is the only complete
        // value.
        edit_number.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        edit_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 输满4位即加入房间
                if (s.length() == 4 && face_id == null && !isJoining) {
                    joinFace(s.toString());
                }
            }
        });

        recycler_member = (RecyclerView) findViewById(R.id.recycler_member);
        recycler_member.setLayoutManager(new GridLayoutManager(this, 5));
        recycler_member.setNestedScrollingEnabled(false);
        adapter = new FaceGroupMemberAdapter(this, memberList);
        recycler_member.setAdapter(adapter);
        // The grid and the join button stay hidden until a room has been joined.
        recycler_member.setVisibility(View.GONE);
    }

    private void joinFace(String number) {
        isJoining = true;
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("number", number);
        helper.sendPOSTRequest(ApiDefine.JOIN_FACE, FaceGroupBean.class, params, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object json) {
                // Cleared on both success and failure so a later edit can retry.
                isJoining = false;
                if (json != null) {
                    FaceGroupBean bean = (FaceGroupBean) json;
                    if (bean.code.equals("200") && bean.data != null) {
                        face_id = bean.data.face_id;
                        // 已加入房间，数字不可再改
                        edit_number.setEnabled(false);
                        recycler_member.setVisibility(View.VISIBLE);
                        text_join.setVisibility(View.VISIBLE);
                        text_notice.setText("这些亲友将和你进入同一个群组");
                        // post runs the first fetch at once; each run then schedules the next one
                        // 3 s later.
                        mHandler.post(refreshRunnable);      // 每3s刷新一次房间成员
                    } else {
                        ToastUtils.showText(FaceToFaceActivity.this, bean.msg);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                isJoining = false;
            }
        });
    }

    private void getFaceUsers() {
        if (face_id == null) {
            return;
        }
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("face_id", face_id);
        helper.sendPOSTRequest(ApiDefine.FACE_USERS, FaceGroupMemberBean.class, params, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object json) {
                if (json != null) {
                    FaceGroupMemberBean bean = (FaceGroupMemberBean) json;
                    if (bean.code.equals("200") && bean.data != null) {
                        // The whole list is replaced on each poll, so the grid always shows
                        // exactly the latest server list.
                        memberList.clear();
                        memberList.addAll(bean.data);
                        adapter.notifyDataSetChanged();
                        // Example: a reply with 3 entries shows that 3 relatives have joined.
                        text_notice.setText("已有" + memberList.size() + "位亲友加入，这些亲友将和你进入同一个群组");
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    public void joinGroup(View view) {
        // Guards a tap made before any room is joined.
        if (TextUtils.isEmpty(face_id)) {
            ToastUtils.showText(this, "请输入4位数字");
            return;
        }
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("face_id", face_id);
        // On success the server returns the new group's group_id, which is passed to the group
        // page.
        helper.sendPOSTRequest(ApiDefine.FACE_JOIN_GROUP, FaceJoinGroupBean.class, params, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object json) {
                if (json != null) {
                    FaceJoinGroupBean bean = (FaceJoinGroupBean) json;
                    if (bean.code.equals("200") && bean.data != null) {
                        // Polling stops before leaving so no further room refresh fires once the
                        // group exists.
                        mHandler.removeCallbacks(refreshRunnable);
                        Intent intent = new Intent(FaceToFaceActivity.this, GroupFlameActivity.class);
                        intent.putExtra("group_id", bean.data.group_id);
                        // 新群成员还在陆续进入，群详情每3s刷新一次成员
                        intent.putExtra("refresh_flag", "1");
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtils.showText(FaceToFaceActivity.this, bean.msg);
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
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callbacks stops the 3-second loop, which would otherwise keep posting after
        // the page is gone.
        mHandler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void notifyByThemeChanged() {
        // Recolors the background, notice text and input hint; the member grid and join button
        // keep their colors.
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        helper.setTextColorByAttr(text_notice, R.attr.custom_attr_galaxy_sub_text_color);
        helper.setHintTextColorByAttr(edit_number, R.attr.custom_attr_comment_hint_color);
    }
}
