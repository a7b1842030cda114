/*
 * Shows one group's detail screen. On create it reads the group id from the launching intent and
 * sends separate POST requests for the group detail, its members and its stars. Each success
 * handler fills its own views and stores the parsed bean in a field that the later click handlers
 * read. Members load once, or every 3 seconds through a self-reposting runnable when a refresh
 * flag extra is present; onDestroy cancels that runnable. The first resume fetches the background
 * and plays its large version as a looping video. onActivityResult reloads the detail on result
 * code 1000 and the members on 2000.
 */
package com.symevik.remes.ui.friend;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.bean.GalaxyBean;
import com.symevik.remes.dialog.ExitDialog;
import com.symevik.remes.interfaces.OnExitListener;
import com.symevik.remes.interfaces.OnInviteClickListener;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.friend.adapter.GroupCustomPagerAdapter;
import com.symevik.remes.ui.friend.adapter.GroupPeopleAdapter;
import com.symevik.remes.ui.friend.bean.GroupDetailBean;
import com.symevik.remes.ui.friend.bean.GroupPeopleBean;
import com.symevik.remes.ui.friend.bean.GroupUserBgBean;
import com.symevik.remes.ui.galaxy.StarDetailActivity;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.view.GridSpacingItemDecoration;
import com.symevik.remes.volley.GsonRequestHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.othershe.combinebitmap.CombineBitmap;
import com.othershe.combinebitmap.layout.DingLayoutManager;
import com.othershe.combinebitmap.listener.OnProgressListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupDetailNewActivity extends BaseActivity {

    private RecyclerView recycler_group_people;
    private GroupPeopleAdapter adapter;

    private TextView text_group_people_number;

    private TextView text_group_name_top;

    private TextView text_group_id;

    private TextView text_group_name;

    private TextView text_group_notice;

    private TextView text_group_desc;

    private TextView text_exit_group;

    private ImageView image_group_name;

    private ImageView image_group_notice;

    private ImageView image_group_desc;

    private ImageView image_group_avatar;

    private TextView text_galaxy_info;

    private ViewPager star_viewpager;

    /**
     * Plays the group background video; initView stretches it over its parent so it fills the
     * screen behind the content.
     */
    private VideoView myVideoView;

    /**
     * Image layered over the video. onResume makes it visible, and a delayed runnable hides it
     * about a second later so the video shows through.
     */
    private ImageView image_group_bg;

    /**
     * Set only by a successful background request. onResume reads its small image to refill the
     * overlay on later resumes.
     */
    private GroupUserBgBean groupUserBgBean;

    /**
     * Consumed by the next onResume: true means the background is fetched again. initView sets it
     * true so the first resume of every new instance fetches. Because it is public and static, it
     * is shared by all instances and can be set from outside the class to force a refetch on the
     * next resume.
     */
    public static boolean isSelectedGroupBg = true;

    @Override
    protected void onResume() {
        super.onResume();
        // The overlay is shown on every resume. Both branches below end by hiding it after 1000
        // ms: directly in the else branch, or through videoStart once the background request
        // succeeds.
        image_group_bg.setVisibility(View.VISIBLE);
        if (isSelectedGroupBg) {
            isSelectedGroupBg = false;
            // 获取群背景
            getUserGroupBg();
        } else{
            // A fresh Handler is created on the main thread. It is not mHandler, so onDestroy does
            // not remove this one-shot hide.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    image_group_bg.setVisibility(View.GONE);
                }
            }, 1000);
        }
        // On the first resume this is still null because the request has only just been sent. On
        // later resumes it redisplays the stored small image until the delayed hide runs.
        if(groupUserBgBean != null){
            ImageLoader.getInstance().displayImage(groupUserBgBean.data.little_img, (ImageView) findViewById(R.id.image_group_bg), RemesApp.options);
        }
    }

    /**
     * This is the same list instance that is handed to GroupPeopleAdapter. peopleListOption
     * refills it in place, then notifies the adapter, so the list must never be reassigned.
     */
    private List<GroupPeopleBean.GroupPeopleData> itemList = new ArrayList<>();
    /**
     * Null until getGroupDetail succeeds. The invite, member, exit, galaxy and edit handlers all
     * check it, or return early, before reading its id, identity or name.
     */
    private GroupDetailBean.GroupDetailData groupDetailData;
    /**
     * The last successful member response. groupTwoCode forwards it as an extra, so it may still
     * be null there.
     */
    private GroupPeopleBean groupPeopleBean;

    Handler mHandler;
    Runnable refreshRunnable;
    private String group_id;
    /**
     * Any non-empty value in this intent extra switches the member list from a single load to the
     * 3-second polling loop.
     */
    private String refresh_flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail_new);
        TopBarUtils.initStatusBar(this);
        // mHandler and refreshRunnable must exist before initView runs, because initView may post
        // refreshRunnable onto mHandler straight away.
        mHandler = new Handler();
        initRefreshRunnable();
        initView();
    }

    public void initView() {
        // Resets the shared static flag, so the first onResume of this instance always fetches the
        // group background.
        isSelectedGroupBg = true;
        group_id = getIntent().getStringExtra("group_id");
        refresh_flag = getIntent().getStringExtra("refresh_flag");
        myVideoView = (VideoView) findViewById(R.id.videoView);
        image_group_bg = (ImageView) findViewById(R.id.image_group_bg);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

        myVideoView.setLayoutParams(layoutParams);
        // Once the video is prepared it starts looping. The info listener clears the view's
        // background colour only when the first frame actually renders, so nothing is shown
        // through before then.
        myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            myVideoView.setBackgroundColor(Color.TRANSPARENT);
                        }
                        // Returning true marks every info event as handled by this listener.
                        return true;
                    }
                });
                mp.start();
                mp.setLooping(true);
            }
        });

        image_group_avatar = (ImageView) findViewById(R.id.image_group_avatar);
        text_group_name_top = (TextView) findViewById(R.id.text_group_name_top);
        text_group_id = (TextView) findViewById(R.id.text_group_id);
        text_exit_group = (TextView) findViewById(R.id.text_exit_group);
        image_group_name = (ImageView) findViewById(R.id.image_group_name);
        image_group_notice = (ImageView) findViewById(R.id.image_group_notice);
        image_group_desc = (ImageView) findViewById(R.id.image_group_desc);
        text_group_notice = (TextView) findViewById(R.id.text_group_notice);
        text_group_people_number = (TextView) findViewById(R.id.text_group_people_number);
        text_group_name = (TextView) findViewById(R.id.text_group_name);
        text_group_desc = (TextView) findViewById(R.id.text_group_desc);
        text_galaxy_info = (TextView) findViewById(R.id.text_galaxy_info);
        star_viewpager = (ViewPager) findViewById(R.id.star_viewpager);
        recycler_group_people = (RecyclerView) findViewById(R.id.recycler_group_people);

        setRecyclerView(recycler_group_people, itemList);

        // TextUtils.isEmpty is true for both a missing (null) extra and an empty string, and
        // either case gives one member load. The post below runs the first fetch on the next
        // main-thread pass and repeats from there.
        if(TextUtils.isEmpty(refresh_flag)){
            getGroupPeople();
        }else{
            mHandler.post(refreshRunnable);      // 每3s刷新一次群成员
        }

        // These two requests, together with the member request above, are independent and may
        // finish in any order. Each one fills only its own views.
        getGroupDetail();

        getGroupStar();
    }

    private void setRecyclerView(RecyclerView recyclerView, List<GroupPeopleBean.GroupPeopleData> itemList) {
        recyclerView.setHasFixedSize(true);
        // A five-column grid. This matches peopleListOption, which fills at most 10 cells, that is
        // two rows.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
        // 解决嵌套滑动问题
        recyclerView.setNestedScrollingEnabled(false);
        // Whatever width five 50 dp cells and two 18 dp margins leave over is split into six gaps.
        // For example, on a screen 1080 px wide where dip2px gives 150 for 50 and 54 for 18: (1080
        // − 750 − 108) / 6 = 37 px.
        int spanSpace = (SPHelper.getScreenWidth() - DensityUtil.dip2px(this, 50) * 5 - DensityUtil.dip2px(this, 18) * 2) / 6;
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(5, spanSpace, true));
        //创建适配器，并且设置
        adapter = new GroupPeopleAdapter(this , itemList);
        // The invite tile opens the invite screen with request code 2000. onActivityResult,
        // however, branches on the result code returned, not on this request code.
        adapter.setOnInviteClickListener(new OnInviteClickListener() {
            @Override
            public void onInviteClick(int position) {
                // Ignores taps until the group detail has loaded, because the group id passed on
                // comes from that response.
                if (groupDetailData == null) {
                    return;
                }
                Intent intent = new Intent(GroupDetailNewActivity.this, InvitePeopleActivity.class);
                intent.putExtra("group_id", groupDetailData.id);
                startActivityForResult(intent, 2000);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void getGroupDetail() {
        GsonRequestHelper helper = new GsonRequestHelper(GroupDetailNewActivity.this);
        Map<String, String> params = new HashMap<>();
        params.put("group_id", group_id);
        // The last argument pair differs from the other requests: this one passes true where they
        // pass false. The meaning of that flag is defined by GsonRequestHelper.
        helper.sendPOSTRequest("http://app-server.example/api/contact/getGroupDetail", GroupDetailBean.class, params, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    GroupDetailBean groupDetailBean = (GroupDetailBean) response;
                    if (groupDetailBean != null) {
                        // The status code arrives as a string and is compared with "200". Any
                        // other code shows the server's message as a toast and leaves every view
                        // unchanged.
                        if (groupDetailBean.code.equals("200")) {
                            GroupDetailBean.GroupDetailData data = groupDetailBean.data;
                            // Stored before the views are filled, so the click handlers can act as
                            // soon as this callback returns.
                            groupDetailData = data;
                            // Empty or missing notice, name and description each fall back to
                            // fixed placeholder text instead of an empty view.
                            if(!TextUtils.isEmpty(data.notice)){
                                text_group_notice.setText(data.notice);
                            }else {
                                text_group_notice.setText("暂无公告");
                            }

                            if(!TextUtils.isEmpty(data.name)){
                                text_group_name_top.setText(data.name);
                                text_group_name.setText(data.name);
                            }else {
                                text_group_name_top.setText("群组");
                                text_group_name.setText("群组");
                            }

                            text_group_id.setText("群ID：" + data.id);

                            if(!TextUtils.isEmpty(data.remembrance)){
                                text_group_desc.setText(data.remembrance);
                            }else {
                                text_group_desc.setText("暂无悼念词");
                            }

                            // Identity "1" hides the three edit arrows and labels the action as
                            // leave only. Every other identity shows the arrows and labels it
                            // leave and delete. The modify handlers below only act for identities
                            // "2" and "3".
                            if (data.identity.equals("1")) {
                                image_group_name.setVisibility(View.GONE);
                                image_group_notice.setVisibility(View.GONE);
                                image_group_desc.setVisibility(View.GONE);
                                text_exit_group.setText("退出群组");
                                text_galaxy_info.setText("查看更多");
                            }else {
                                image_group_name.setVisibility(View.VISIBLE);
                                image_group_notice.setVisibility(View.VISIBLE);
                                image_group_desc.setVisibility(View.VISIBLE);
                                text_exit_group.setText("删除并退出群组");
                                text_galaxy_info.setText("添加故人");
                            }

                        } else {
                            ToastUtils.showText(GroupDetailNewActivity.this, groupDetailBean.msg);
                        }
                    }
                }
            }

            // Network failures are ignored, and the screen keeps whatever it showed before. The
            // same holds for every request in this class.
            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }

    private void getGroupPeople() {
        GsonRequestHelper helper = new GsonRequestHelper(GroupDetailNewActivity.this);
        Map<String, String> params = new HashMap<>();
        params.put("group_id", group_id);
        // Asks for up to 1000 members starting at offset "1". The count shown and the avatar
        // mosaic both come from this single page.
        params.put("offset", "1");
        params.put("limit", "1000");
        helper.sendPOSTRequest("http://app-server.example/api/contact/getGroupUser", GroupPeopleBean.class, params, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    GroupPeopleBean groupPeopleBean1 = (GroupPeopleBean) response;
                    if (groupPeopleBean1 != null) {
                        if (groupPeopleBean1.code.equals("200")) {
                            groupPeopleBean = groupPeopleBean1;
                            List<GroupPeopleBean.GroupPeopleData> data = groupPeopleBean1.data;
                            // The displayed count is the size of the returned list, so it caps at
                            // whatever this page returned.
                            text_group_people_number.setText("( " + data.size() + " )");

                            // 选择列表的人数
                            peopleListOption(data);

                            // 根据群成员人数返回最多4张头像
                            String[] urls = getUrls(data);
                            // Sets the composed group avatar asynchronously. Every poll of the
                            // refresh loop rebuilds the mosaic again.
                            loadDingBitmap(urls, image_group_avatar);

                        } else {
                            ToastUtils.showText(GroupDetailNewActivity.this, groupPeopleBean1.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }

    /**
     * 根据群成员人数返回最多4张头像
     */
    private String[] getUrls(List<GroupPeopleBean.GroupPeopleData> data) {
        // Takes as many avatars as there are members, up to four. For example, 2 members give 2
        // URLs, and 7 members give only those at indexes 0 to 3.
        String[] urls;
        if (data.size() == 1) {
            urls = new String[]{data.get(0).avatr};
        } else if (data.size() == 2) {
            urls = new String[]{data.get(0).avatr, data.get(1).avatr};
        } else if (data.size() == 3) {
            urls = new String[]{data.get(0).avatr, data.get(1).avatr, data.get(2).avatr};
        } else {
            urls = new String[]{data.get(0).avatr, data.get(1).avatr, data.get(2).avatr, data.get(3).avatr};
        }
        return urls;
    }


    private void loadDingBitmap(final String[] urls, final ImageView imageView) {
        // Builds a combined bitmap from the avatar URLs: 65 dp in size, with the gap set to the
        // number of URLs (4 avatars give a gap of 4). It is delivered to the given view in
        // onComplete.
        CombineBitmap.init(this)
                .setLayoutManager(new DingLayoutManager())
                .setSize(DensityUtil.dip2px(this, 65))
                .setGap(urls.length)
                .setUrls(urls)
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(Bitmap bitmap) {
                        imageView.setImageBitmap(bitmap);
                    }
                })
                .build();
    }

    /**
     * 每3s刷新一次群成员
     */
    private void initRefreshRunnable() {
        // Each run sends a new member request and then reposts itself 3000 ms later, whether or
        // not the previous request has finished. The loop stops only when onDestroy removes the
        // callback.
        refreshRunnable =  new Runnable() {
            @Override
            public void run() {
                getGroupPeople();
                mHandler.postDelayed(this, 3000);
            }
        };
    }

    /**
     * 选择列表的人数
     */
    private void peopleListOption(List<GroupPeopleBean.GroupPeopleData> data) {
        // Clears the shared adapter list before rebuilding it, so each poll replaces the list
        // rather than adding to it.
        itemList.clear();
        // Fewer than 10 members are all shown. From 10 up, only the first 9 are kept. Either way
        // an invite tile is appended last, so the grid holds at most 10 cells. For example, 12
        // members give 9 + 1 = 10 cells, and 4 members give 5.
        if (data.size() < 10) {
            itemList.addAll(data);
            GroupPeopleBean.GroupPeopleData people = new GroupPeopleBean.GroupPeopleData();
            // The invite tile's icon depends on the stored theme tag. A tag other than 0 or 1
            // leaves res at the value the bean's constructor gives it.
            int type = SPHelper.getThemeTag();
            if (type == 0) {
                people.res = R.mipmap.friend_add_group_icon;
            }else if (type == 1) {
                people.res = R.mipmap.friend_add_group_icon_warm;
            }

            people.name = "邀请";
            itemList.add(people);
            adapter.notifyDataSetChanged();
        } else {
            for(int i=0;i<9;i++){
                GroupPeopleBean.GroupPeopleData people = data.get(i);
                itemList.add(people);
            }
            GroupPeopleBean.GroupPeopleData people = new GroupPeopleBean.GroupPeopleData();

            int type = SPHelper.getThemeTag();
            if (type == 0) {
                people.res = R.mipmap.friend_add_group_icon;
            }else if (type == 1) {
                people.res = R.mipmap.friend_add_group_icon_warm;
            }

            people.name = "邀请";
            itemList.add(people);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling loop so that no more member requests are posted after the activity is
        // destroyed. The one-shot hide runnables are on other handlers and are not removed.
        mHandler.removeCallbacks(refreshRunnable);
    }

    public void back(View view) { finish(); }

    /**
     * Started without a result. On return, onResume either refetches the background, if the static
     * flag was set true meanwhile, or just hides the overlay again.
     */
    public void selectGroupBg(View view) {
        Intent intent = new Intent(this, GroupSelectBgActivity.class);
        intent.putExtra("group_id", group_id);
        startActivity(intent);
    }

    public void skipToAllGroupPeople(View view) {
        if (groupDetailData == null) {
            return;
        }
        Intent intent = new Intent(GroupDetailNewActivity.this, GroupAllPeopleActivity.class);
        intent.putExtra("group_id", groupDetailData.id);
        intent.putExtra("identity", groupDetailData.identity);
        // Request code 2000, the same as the invite screen. A result code of 2000 reloads the
        // member grid, and 1000 reloads the group detail.
        startActivityForResult(intent, 2000);
    }

    public void exitGroup(View view) {
        if (groupDetailData == null) {
            return;
        }
        String dialog_content = "";
        // The confirmation text follows the same identity split as the exit label set in
        // getGroupDetail. It quotes the group name when there is one.
        if (groupDetailData.identity.equals("1")) {
            if(!TextUtils.isEmpty(groupDetailData.name)) {
                dialog_content = "确认退出群组「" + groupDetailData.name + "」吗？";
            }else {
                dialog_content = "确认退出该群组吗？";
            }
        }else {
            if(!TextUtils.isEmpty(groupDetailData.name)) {
                dialog_content = "确认退出并删除群组「" + groupDetailData.name + "」吗？";
            }else {
                dialog_content = "确认退出并删除该群组吗？";
            }
        }
        ExitDialog exitDialog = new ExitDialog(this, dialog_content, R.style.dialog);
        // The dialog cannot be dismissed by tapping outside it, so only its own buttons close it.
        // Its exit callback is what sends the quit request.
        exitDialog.setCanceledOnTouchOutside(false);// 点击外部不消失
        exitDialog.setOnExitListener(new OnExitListener() {
            @Override
            public void onExit() {
                doExitGroup();
            }
        });
        exitDialog.show();
    }

    /**
     * 退出群接口
     */
    private void doExitGroup() {
        GsonRequestHelper helper = new GsonRequestHelper(GroupDetailNewActivity.this);
        Map<String, String> params = new HashMap<>();
        // Sends the group id from the launching intent rather than the id in the loaded detail.
        // The success toast below reads groupDetailData, which exitGroup guarantees is non-null
        // before this can run.
        params.put("group_id", group_id);
        helper.sendPOSTRequest("http://app-server.example/api/contact/quitGroup", BaseBean.class, params, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean baseBean = (BaseBean) response;
                    if (baseBean != null) {
                        if (baseBean.code.equals("200")) {
                            if (groupDetailData.identity.equals("1")) {
                                if(!TextUtils.isEmpty(groupDetailData.name)) {
                                    ToastUtils.showText(GroupDetailNewActivity.this, "已退出群组「" + groupDetailData.name + "」");
                                }else {
                                    ToastUtils.showText(GroupDetailNewActivity.this, "已退出该群组");
                                }
                            }else {
                                if(!TextUtils.isEmpty(groupDetailData.name)) {
                                    ToastUtils.showText(GroupDetailNewActivity.this, "已退出并删除群组「" + groupDetailData.name + "」");
                                }else {
                                    ToastUtils.showText(GroupDetailNewActivity.this, "已退出并删除该群组");
                                }
                            }
                            // Returns result code 1000 to the screen that opened this one, then
                            // closes. A non-200 code only shows the server message and stays on
                            // this screen.
                            setResult(1000);
                            finish();
                        } else {
                            ToastUtils.showText(GroupDetailNewActivity.this, baseBean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }

    public void groupTwoCode(View view) {
        Intent intent = new Intent(this, GroupTwoCodeActivity.class);
        // Either extra may be null if its request has not succeeded yet. This handler, unlike the
        // others, does not check.
        intent.putExtra("groupDetailData", groupDetailData);
        intent.putExtra("groupPeopleBean", groupPeopleBean);
        startActivity(intent);
    }

    public void modifyGroupName(View view) {
        // Only identities "2" and "3" can edit the name. Other identities, or a detail that has
        // not loaded yet, make the tap do nothing.
        if (groupDetailData != null && (groupDetailData.identity.equals("2") || groupDetailData.identity.equals("3"))) {
            Intent intent = new Intent(this, ModifyGroupNameActivity.class);
            intent.putExtra("groupDetailData", groupDetailData);
            startActivityForResult(intent, 1000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode,  int resultCode,  @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so whichever screen returns 1000 reloads the detail and
        // whichever returns 2000 reloads the members. Other codes, including anything from the
        // galaxy info screen opened with request 4000, change nothing.
        if(resultCode == 1000){
            getGroupDetail();
        }else if(resultCode == 2000){
            getGroupPeople();
        }
    }

    public void modifyGroupNotice(View view) {
        // Same identity gate as modifyGroupName. The edited notice comes back through result code
        // 1000.
        if (groupDetailData != null && (groupDetailData.identity.equals("2") || groupDetailData.identity.equals("3"))) {
            Intent intent = new Intent(this, ModifyGroupNoticeActivity.class);
            intent.putExtra("groupDetailData", groupDetailData);
            startActivityForResult(intent, 1000);
        }
    }

    public void modifyGroupDesc(View view) {
        // Same identity gate as modifyGroupName, for the group description.
        if (groupDetailData != null && (groupDetailData.identity.equals("2") || groupDetailData.identity.equals("3"))) {
            Intent intent = new Intent(this, ModifyGroupDescActivity.class);
            intent.putExtra("groupDetailData", groupDetailData);
            startActivityForResult(intent, 1000);
        }
    }

    public void galaxyInfo(View view) {
        if (groupDetailData == null) {
            return;
        }
        Intent intent = new Intent(this, GroupGalaxyInfoActivity.class);
        intent.putExtra("group_id", groupDetailData.id);
        intent.putExtra("identity", groupDetailData.identity);
        // Passes the identity so the next screen receives the member's role. Its result codes are
        // handled only if they are 1000 or 2000.
        startActivityForResult(intent, 4000);
    }

    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper.getInstance(getContext()).setBackgroundResourceByAttr(findViewById(R.id.image_group_bg), R.attr.custom_attr_app_bg);
        MarioResourceHelper.getInstance(getContext()).setBackgroundResourceByAttr(findViewById(R.id.scroll_view_bg), R.attr.custom_attr_scroll_bg);
        MarioResourceHelper.getInstance(getContext()).setBackgroundResourceByAttr(findViewById(R.id.layout_circle_bg), R.attr.custom_attr_group_circle_bg);
        MarioResourceHelper.getInstance(getContext()).setBackgroundResourceByAttr(text_group_name, R.attr.custom_attr_round_bg_4);
        MarioResourceHelper.getInstance(getContext()).setBackgroundResourceByAttr(text_group_notice, R.attr.custom_attr_round_bg_4);
        MarioResourceHelper.getInstance(getContext()).setBackgroundResourceByAttr(text_group_desc, R.attr.custom_attr_round_bg_4);

        MarioResourceHelper.getInstance(getContext()).setBackgroundColorByAttr(findViewById(R.id.view_pager_bg1), R.attr.custom_attr_galaxy_info_round_bg_8);
        MarioResourceHelper.getInstance(getContext()).setBackgroundColorByAttr(findViewById(R.id.view_pager_bg2), R.attr.custom_attr_galaxy_info_round_bg_8);

        MarioResourceHelper.getInstance(getContext()).setTextColorByAttr(text_group_people_number, R.attr.custom_attr_galaxy_sub_text_color);
        MarioResourceHelper.getInstance(getContext()).setTextColorByAttr((TextView) findViewById(R.id.text_more_member), R.attr.custom_attr_galaxy_sub_text_color);
        MarioResourceHelper.getInstance(getContext()).setTextColorByAttr(text_group_name, R.attr.custom_attr_galaxy_sub_text_color);
        MarioResourceHelper.getInstance(getContext()).setTextColorByAttr(text_galaxy_info, R.attr.custom_attr_galaxy_sub_text_color);

        MarioResourceHelper.getInstance(getContext()).setImageResourceByAttr((ImageView) findViewById(R.id.arrow_1), R.attr.custom_attr_galaxy_gray_arrow_res);
        MarioResourceHelper.getInstance(getContext()).setImageResourceByAttr((ImageView) findViewById(R.id.arrow_3), R.attr.custom_attr_galaxy_gray_arrow_res);
        MarioResourceHelper.getInstance(getContext()).setImageResourceByAttr((ImageView) this.image_group_name, R.attr.custom_attr_galaxy_gray_arrow_res);
        MarioResourceHelper.getInstance(getContext()).setImageResourceByAttr((ImageView) this.image_group_notice, R.attr.custom_attr_galaxy_gray_arrow_res);
        MarioResourceHelper.getInstance(getContext()).setImageResourceByAttr((ImageView) this.image_group_desc, R.attr.custom_attr_galaxy_gray_arrow_res);

        MarioResourceHelper.getInstance(getContext()).setBackgroundColorByAttr(findViewById(R.id.title_mini_bg1), R.attr.custom_attr_star_detail_mini_title_bg);
        MarioResourceHelper.getInstance(getContext()).setBackgroundColorByAttr(findViewById(R.id.title_mini_bg2), R.attr.custom_attr_star_detail_mini_title_bg);
        MarioResourceHelper.getInstance(getContext()).setBackgroundColorByAttr(findViewById(R.id.title_mini_bg3), R.attr.custom_attr_star_detail_mini_title_bg);
        MarioResourceHelper.getInstance(getContext()).setBackgroundColorByAttr(findViewById(R.id.title_mini_bg4), R.attr.custom_attr_star_detail_mini_title_bg);
    }

    /**
     * 群故人列表
     */
    private void getGroupStar() {
        GsonRequestHelper helper = new GsonRequestHelper(GroupDetailNewActivity.this);
        Map<String, String> params = new HashMap<>();
        params.put("group_id", group_id);
        helper.sendPOSTRequest("http://app-server.example/api/contact/group/star/getList", GalaxyBean.class, params, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    GalaxyBean galaxyBean = (GalaxyBean) response;
                    if (galaxyBean != null) {
                        if(galaxyBean.code.equals("200")) {
                            setStarData(galaxyBean.data);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }

    private void setStarData(final List<GalaxyBean.GalaxyData> starList) {
        // A null or empty star list hides the whole section. Otherwise a new pager adapter
        // replaces any previous one.
        if(starList != null && starList.size() > 0){
            findViewById(R.id.layout_galaxy_info).setVisibility(View.VISIBLE);
            GroupCustomPagerAdapter adapter = new GroupCustomPagerAdapter(this, starList, star_viewpager);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(GroupDetailNewActivity.this, StarDetailActivity.class);
                    // Indexes starList with the clicked position directly, so the adapter's
                    // positions must match the list indexes.
                    intent.putExtra("star_id", starList.get(position).id);
                    startActivity(intent);
                }
            });
            star_viewpager.setAdapter(adapter);
            // Opens the pager on the second page, index 1, rather than the first.
            star_viewpager.setCurrentItem(1);
        }else {
            findViewById(R.id.layout_galaxy_info).setVisibility(View.GONE);
        }

    }

    private void getUserGroupBg() {
        GsonRequestHelper helper = new GsonRequestHelper(GroupDetailNewActivity.this);
        Map<String, String> params = new HashMap<>();
        params.put("group_id", group_id);
        helper.sendPOSTRequest("http://app-server.example/api/contact/group/bg/getBg", GroupUserBgBean.class, params, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (null != response) {
                    GroupUserBgBean groupUserBgBean1 = (GroupUserBgBean) response;
                    if(null != groupUserBgBean1) {
                        if(groupUserBgBean1.code.equals("200")){
                            // Stores the bean so that later resumes can show its small image in
                            // the overlay, then plays the large version as the background video.
                            groupUserBgBean = groupUserBgBean1;
                            videoStart(groupUserBgBean1.data.big_img);
                        } else {
                            ToastUtils.showText(GroupDetailNewActivity.this, groupUserBgBean1.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }

    private void videoStart(final String videoPath) {
        // When playback completes, the listener reloads the same URI and starts it again. This is
        // in addition to the looping that onPrepared turns on.
        myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                myVideoView.setVideoURI(Uri.parse(videoPath));
                myVideoView.start();
            }
        });
        myVideoView.setVideoURI(Uri.parse(videoPath));
        myVideoView.start();

        // Hides the overlay one second after playback is requested, so the image covers the video
        // while it starts. This uses a fresh Handler that onDestroy does not clear.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                image_group_bg.setVisibility(View.GONE);
            }
        }, 1000);
    }
}
