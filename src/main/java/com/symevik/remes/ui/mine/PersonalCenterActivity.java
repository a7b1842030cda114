/*
 * Shows a user's profile page. The header is filled from a getUserInfo POST, a collapsing app bar
 * fades in a title bar, and a two-tab pager holds the galaxy and garden list fragments. The shown
 * user is the "userId" intent extra, or the logged-in user when that extra is empty, and this
 * choice decides whether the page offers profile editing and background changes or a friend-apply
 * button. Bottom popups dim the window while open and lead to creating content, resetting the
 * background, or picking a photo. A captured or picked photo is cropped in onActivityResult, saved
 * as PNG, uploaded with OkHttp, and then getUserInfo runs again to refresh the header.
 */
package com.symevik.remes.ui.mine;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.adapter.TabHallPageAdapter;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.friend.FriendApplyActivity;
import com.symevik.remes.ui.galaxy.GalaxyBuildActivity;
import com.symevik.remes.ui.garden.AddGardenActivity;
import com.symevik.remes.ui.mine.bean.UserInfoBean;
import com.symevik.remes.ui.mine.fragment.MyCreateGalaxyListNewFragment;
import com.symevik.remes.ui.mine.fragment.MyCreateGardenListFragment;
import com.symevik.remes.utils.LoginUtils;
import com.symevik.remes.utils.PhotoUtils;
import com.symevik.remes.utils.PictureUtils;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.symevik.remes.utils.FragmentSwitchUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.tauth.Tencent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class PersonalCenterActivity extends BaseActivity {
    /**
     * Id of the profile to show, read from the "userId" extra. Null or empty means the logged-in
     * user's own page. An id equal to the logged-in id is also treated as the own page by
     * getUserInfo and selectPersonalBg, but editBg accepts only the empty case.
     */
    public String userId;
    private ImageView image_avatar, image_sex, mine_default_bg;
    private TextView text_name, text_birth_place, text_intro, text_edit;
    private ViewPager mViewPager;
    private TabLayout indicator;
    /**
     * Tab titles, in the same order as fragmentList: index 0 is the galaxy list and index 1 is the
     * garden list.
     */
    private String[] titles = {"银河", "花园"};
    private Tencent mTencent;
    private WbShareHandler shareHandler;
    private List<Fragment> fragmentList = new ArrayList<>();
    private TabHallPageAdapter pagerAdapter;
    /**
     * Each field holds the most recently shown popup of its kind, so a show method can return
     * early while one is still visible instead of stacking a second one.
     */
    private PopupWindow popupEditWindow, popupCreateWindow, popupAvatarWindow;
    /**
     * True until the first onResume. It marks the first user-info request and the only time
     * onResume applies the theme's default background and tab colours.
     */
    private boolean isFirstEnter = true;
    /**
     * Last data returned by getUserInfo. It is assigned before the null check on data, so it can
     * be null, which is why setCreateButtonListeners checks it before reading center_bg. The click
     * listeners read this field when clicked, so they always see the newest response.
     */
    private UserInfoBean.UserInfoData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up every view from it.
        setContentView(R.layout.activity_personal_center);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        userId = getIntent().getStringExtra("userId");

        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());

        WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
        shareHandler.setProgressColor(0xffff9500);

        image_avatar = findViewById(R.id.image_avatar);
        text_name = findViewById(R.id.text_name);
        text_birth_place = findViewById(R.id.text_birth_place);
        text_intro = findViewById(R.id.text_intro);
        image_sex = findViewById(R.id.image_sex);
        mine_default_bg = findViewById(R.id.mine_default_bg);
        // Sets the header image height to the value from SPHelper.getScreenWidth(), so the
        // background area is as tall as that width no matter the image's own size.
        mine_default_bg.getLayoutParams().height = SPHelper.getScreenWidth();
        text_edit = findViewById(R.id.text_edit);
        mViewPager = findViewById(R.id.view_pager_mine);
        indicator = findViewById(R.id.indicator_mine);
        // Must run after mViewPager and indicator are assigned above, since it sets the adapter on
        // one and links the other to it.
        initPagerAdapter();
        AppBarLayout appBar = findViewById(R.id.appbar);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset runs from 0 when fully expanded to minus the total scroll range
                // when collapsed, so percent falls from 1 to 0. For example, a range of 300 and an
                // offset of -150 give percent 0.5, and the title background gets alpha 0.5.
                float percent = (float) (appBarLayout.getTotalScrollRange() + verticalOffset) / appBarLayout.getTotalScrollRange();
                View titleBg = findViewById(R.id.title_bg);
                titleBg.setAlpha(1 - percent);
                // The title text is visible only when alpha reaches 1, meaning the bar is fully
                // collapsed. Any partial scroll hides it again.
                if ((1 - percent) >= 1) {
                    findViewById(R.id.text_title).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.text_title).setVisibility(View.GONE);
                }
            }
        });
    }

    private void initPagerAdapter() {
        fragmentList.add(new MyCreateGalaxyListNewFragment());
        fragmentList.add(new MyCreateGardenListFragment());
        // After recreation the pager shows the fragments restored by the manager, so use those.
        FragmentSwitchUtils.useRestoredPages(getSupportFragmentManager(), fragmentList);

        // The adapter pairs titles with fragmentList by index, so both must keep the galaxy page
        // first and the garden page second. doShare also relies on the garden page being at index
        // 1.
        pagerAdapter = new TabHallPageAdapter(this.getSupportFragmentManager(), titles, fragmentList);
        // With only two pages, a limit of 2 keeps both fragments alive while the user switches
        // tabs.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(pagerAdapter);
        indicator.setTabMode(8);
        indicator.setupWithViewPager(mViewPager);
        // The activity opens on the second tab, the garden list.
        mViewPager.setCurrentItem(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // User info is fetched again on every resume, so changes made on other screens appear when
        // the user returns here. The flag passed on is true only for the first request.
        getUserInfo(isFirstEnter);
        if (isFirstEnter) {
            isFirstEnter = false;
            // Theme tags 0 and 1 choose the default background image and the tab text colours; any
            // other tag leaves the layout's own values. This runs once, and getUserInfo may later
            // replace the image with a custom background.
            if (SPHelper.getThemeTag() == 0) {
                mine_default_bg.setImageResource(R.mipmap.mine_default_bg);
                indicator.setTabTextColors(0xff8f929b, Color.WHITE);
            } else if (SPHelper.getThemeTag() == 1) {
                mine_default_bg.setImageResource(R.mipmap.mine_default_bg_warm);
                indicator.setTabTextColors(0xffd6c7b6, Color.WHITE);
            }
        }
    }

    /**
     * Posts a user_id to getUserInfo. On code "200" it fills the header and chooses which action
     * button to show. Code "600" sends the user to log in again, and any other code shows the
     * server's msg as a toast. Network errors are ignored.
     */
    private void getUserInfo(boolean flag) {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        // An empty or missing userId falls back to the logged-in user's id, so opening the
        // activity without the extra loads the user's own profile.
        if (!TextUtils.isEmpty(userId)) {
            params.put("user_id", userId);
        } else {
            params.put("user_id", SPHelper.getLoginUserId());
        }
        helper.sendPOSTRequest("http://server.example/api/user/center/getUserInfo", UserInfoBean.class, params, flag, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response == null) {
                    return;
                }
                UserInfoBean bean = (UserInfoBean) response;
                if (bean == null) {
                } else {
                    if (bean.code.equals("200")) {
                        final UserInfoBean.UserInfoData data = bean.data;
                        userData = bean.data;
                        if (data == null) {
                            return;
                        } else {
                            ImageLoader.getInstance().displayImage(data.avatr, image_avatar, RemesApp.avatar_options);
                            text_name.setText(data.name);
                            text_birth_place.setText(getPlace(data.area));
                            text_intro.setText(data.introduction);
                            String center_bg = data.center_bg;
                            // A non-empty center_bg replaces the theme default. An empty one puts
                            // the theme default back, which also clears a custom image after
                            // resetBg succeeds.
                            if (!TextUtils.isEmpty(center_bg)) {
                                ImageLoader.getInstance().displayImage(center_bg, mine_default_bg, RemesApp.center_options);
                            } else {
                                if (SPHelper.getThemeTag() == 0) {
                                    mine_default_bg.setImageResource(R.mipmap.mine_default_bg);
                                } else if (SPHelper.getThemeTag() == 1) {
                                    mine_default_bg.setImageResource(R.mipmap.mine_default_bg_warm);
                                }
                            }
                            // Gender "1" picks the male icon; any other value, including an
                            // unexpected one, picks the female icon.
                            if (data.gender.equals("1")) {
                                image_sex.setImageResource(R.mipmap.mine_sex_man);
                            } else {
                                image_sex.setImageResource(R.mipmap.mine_sex_woman);
                            }

                            // There are three cases. A userId equal to the logged-in id and an
                            // empty userId both give the own-page layout with an edit-profile
                            // button. Any other id gives the visitor layout.
                            if (!TextUtils.isEmpty(userId)) {
                                if (userId.equals(SPHelper.getLoginUserId())) {
                                    findViewById(R.id.rl_edit_bg).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.text_title)).setText("我的主页");
                                    text_edit.setVisibility(View.VISIBLE);
                                    text_edit.setText("编辑资料");
                                    text_edit.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Passes the current userData to the profile editor,
                                            // which reads it from the "userData" extra.
                                            Intent intent = new Intent(PersonalCenterActivity.this, PersonalInfoActivity.class);
                                            intent.putExtra("userData", userData);
                                            startActivity(intent);
                                        }
                                    });
                                } else {
                                    // Visitors get no background-edit area, and the title text is
                                    // chosen by the profile's gender.
                                    findViewById(R.id.rl_edit_bg).setVisibility(View.GONE);
                                    if (data.gender.equals("1")) {
                                        ((TextView) findViewById(R.id.text_title)).setText("他的主页");
                                    } else {
                                        ((TextView) findViewById(R.id.text_title)).setText("她的主页");
                                    }
                                    // Relation type "1" hides the button. Any other value offers
                                    // the friend-apply screen for this profile.
                                    if (data.relation_type.equals("1")) {
                                        text_edit.setVisibility(View.GONE);
                                    } else {
                                        text_edit.setVisibility(View.VISIBLE);
                                        text_edit.setText("申请亲友");
                                        text_edit.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(PersonalCenterActivity.this, FriendApplyActivity.class);
                                                // Sends this profile's id as "friendId" with flag 0
                                                // and starts the screen for a result under request
                                                // code 1000.
                                                intent.putExtra("friendId", userData.id);
                                                intent.putExtra("flag", 0);
                                                startActivityForResult(intent, 1000);
                                            }
                                        });
                                    }
                                }
                            } else {
                                // Same own-page setup as the equal-id branch above, used when no
                                // userId was given.
                                findViewById(R.id.rl_edit_bg).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.text_title)).setText("我的主页");
                                text_edit.setVisibility(View.VISIBLE);
                                text_edit.setText("编辑资料");
                                text_edit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(PersonalCenterActivity.this, PersonalInfoActivity.class);
                                        intent.putExtra("userData", userData);
                                        startActivity(intent);
                                    }
                                });
                            }
                        }
                    } else if (bean.code.equals("600")) {
                        // Code "600" leaves the header untouched and hands off to
                        // LoginUtils.loginAgain.
                        LoginUtils.loginAgain(PersonalCenterActivity.this);
                    } else {
                        ToastUtils.showText(PersonalCenterActivity.this, bean.msg);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    /**
     * Keeps the first two parts of a three-part area string separated by "-". For example, "A-B-C"
     * becomes "A-B", while "A-B" or "A" is returned unchanged. place must be non-null, since split
     * is called on it directly.
     */
    private String getPlace(String place) {
        String[] arr = place.split("-");
        String result = place;
        if (arr.length == 3) {
            result = arr[0] + "-" + arr[1];
        }
        return result;
    }

    public void back(View view) {
        onBackPressed();
    }

    /**
     * Background picking works only on the own page, meaning an empty userId or one equal to the
     * logged-in id. On a visitor's page the tap does nothing.
     */
    public void selectPersonalBg(View view) {
        if (TextUtils.isEmpty(userId)) {
            selectPictures();
        } else {
            if (userId.equals(SPHelper.getLoginUserId())) {
                selectPictures();
            }
        }
    }

    public void selectPictures() {
        RxPermissions rxPermissions = new RxPermissions(PersonalCenterActivity.this);
        // requestEach emits one Permission for each requested permission, so this consumer can run
        // twice. When both are granted, the isShowing guard in showAvatarWindow keeps the second
        // grant from opening another popup. A denied permission does nothing, and a grant of the
        // other one still opens the picker.
        rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) {
                        if (permission.granted) {
                            showAvatarWindow(findViewById(R.id.custom_id_app_background));
                        }
                    }
                });
    }

    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper resHelper = MarioResourceHelper.getInstance(getContext());
        resHelper.setBackgroundResourceByAttr(findViewById(R.id.layout_indicator_mine), R.attr.custom_attr_app_bg_color);
        resHelper.setBackgroundResourceByAttr(findViewById(R.id.view_pager_mine), R.attr.custom_attr_app_bg_color);
        resHelper.setTextColorByAttr(((TextView) findViewById(R.id.text_birth_place)), R.attr.custom_attr_galaxy_sub_text_color);
        resHelper.setImageResourceByAttr(((ImageView) findViewById(R.id.star_detail_top_bg)), R.attr.custom_attr_personal_center_bottom_bg);
    }

    public void create(View view) {
        // Available on any profile page; the popup's options are set up in
        // setCreateButtonListeners.
        showCreatePop(findViewById(R.id.custom_id_app_background));
    }

    public void editBg(View view) {
        // Shown only when the activity was opened without a userId. Passing the own id explicitly
        // does not show this popup.
        if (TextUtils.isEmpty(userId)) {
            showEditPop(findViewById(R.id.custom_id_app_background));
        }
    }

    /**
     * Shows a full-width bottom popup and dims the whole window to alpha 0.4 while it is open. The
     * dismiss listener sets alpha back to 1.0, so every way of closing the popup, including the
     * buttons' dismiss calls, restores the screen.
     */
    private void showEditPop(View anchor) {
        if (popupEditWindow != null && popupEditWindow.isShowing()) {
            return;
        }
        RelativeLayout editBgView = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_select_mine_bg, null);
        popupEditWindow = new PopupWindow(editBgView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        popupEditWindow.setFocusable(true);
        popupEditWindow.setBackgroundDrawable(new BitmapDrawable());
        popupEditWindow.setAnimationStyle(R.style.Popupwindow);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // The y offset is the negative of the anchor's on-screen top. An anchor at y 0 gives an
        // offset of 0, and the popup rests on the bottom edge.
        popupEditWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        // Listeners are attached after the popup is shown. They dismiss through popupEditWindow,
        // which already holds this popup.
        setEditButtonListeners(editBgView);
        popupEditWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * Each of the three buttons only dismisses the popup; none of them starts another action.
     */
    private void setEditButtonListeners(RelativeLayout editBgView) {
        TextView cancelText = editBgView.findViewById(R.id.text_cancel);
        TextView createGalaxyText = editBgView.findViewById(R.id.text_edit);
        TextView resetBgText = editBgView.findViewById(R.id.text_self_define);

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupEditWindow.dismiss();
            }
        });

        createGalaxyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupEditWindow.dismiss();
            }
        });

        resetBgText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupEditWindow.dismiss();
            }
        });
    }

    /**
     * Uses the same guard, dimming, placement and restore-on-dismiss steps as showEditPop. Only
     * the layout and the button actions differ.
     */
    private void showCreatePop(View anchor) {
        if (popupCreateWindow != null && popupCreateWindow.isShowing()) {
            return;
        }
        RelativeLayout createView = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_create, null);
        popupCreateWindow = new PopupWindow(createView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        popupCreateWindow.setFocusable(true);
        popupCreateWindow.setBackgroundDrawable(new BitmapDrawable());
        popupCreateWindow.setAnimationStyle(R.style.Popupwindow);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        popupCreateWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        setCreateButtonListeners(createView);
        popupCreateWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
    }

    private void setCreateButtonListeners(RelativeLayout createView) {
        TextView cancelText = createView.findViewById(R.id.text_cancel);
        TextView createGalaxyText = createView.findViewById(R.id.text_create_galaxy);
        TextView createGardenText = createView.findViewById(R.id.text_create_garden);
        TextView resetBgText = createView.findViewById(R.id.text_self_define);
        TextView setResetBgText = createView.findViewById(R.id.text_reset_bg);
        View resetBgLine = createView.findViewById(R.id.reset_bg_line);
        // user info may not have loaded yet
        if (userData != null && !TextUtils.isEmpty(userData.center_bg)) {
            // The reset option and its divider line appear only when the loaded profile has a
            // non-empty center_bg. They stay hidden while userData is still null.
            setResetBgText.setVisibility(View.VISIBLE);
            resetBgLine.setVisibility(View.VISIBLE);
        } else {
            setResetBgText.setVisibility(View.GONE);
            resetBgLine.setVisibility(View.GONE);
        }

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupCreateWindow.dismiss();
            }
        });

        // Each action dismisses the popup first, so its dismiss listener restores the window alpha
        // before the next screen or popup opens.
        createGalaxyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupCreateWindow.dismiss();
                Intent intent = new Intent(PersonalCenterActivity.this, GalaxyBuildActivity.class);
                startActivity(intent);
            }
        });

        createGardenText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupCreateWindow.dismiss();
                Intent intent = new Intent(PersonalCenterActivity.this, AddGardenActivity.class);
                startActivity(intent);
            }
        });

        resetBgText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupCreateWindow.dismiss();
                // Goes straight from this popup to the photo-source popup, anchored on the same
                // root view.
                showAvatarWindow(findViewById(R.id.custom_id_app_background));
            }
        });

        setResetBgText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupCreateWindow.dismiss();
                // Leaves the image change to resetBg, which updates the view only after the server
                // answers "200".
                resetBg();
            }
        });
    }

    /**
     * Posts the logged-in user's id to resetBg. On "200" it shows the theme default at once and
     * then refetches user info, which repeats that choice when center_bg comes back empty. Codes
     * "600" and others are handled as in getUserInfo, and network errors are ignored.
     */
    private void resetBg() {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("user_id", SPHelper.getLoginUserId());
        helper.sendPOSTRequest("http://server.example/api/user/center/resetBg", BaseBean.class, params, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response == null) {
                    return;
                }
                BaseBean bean = (BaseBean) response;
                if (bean == null) {
                } else {
                    if (bean.code.equals("200")) {
                        if (SPHelper.getThemeTag() == 0) {
                            mine_default_bg.setImageResource(R.mipmap.mine_default_bg);
                        } else if (SPHelper.getThemeTag() == 1) {
                            mine_default_bg.setImageResource(R.mipmap.mine_default_bg_warm);
                        }
                        getUserInfo(false);
                    } else if (bean.code.equals("600")) {
                        LoginUtils.loginAgain(PersonalCenterActivity.this);
                    } else {
                        ToastUtils.showText(PersonalCenterActivity.this, bean.msg);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    /**
     * Uses the same guard, dimming and placement as the other popups. Its buttons start the camera
     * or gallery flow that ends in onActivityResult.
     */
    private void showAvatarWindow(View anchor) {
        if (popupAvatarWindow != null && popupAvatarWindow.isShowing()) {
            return;
        }
        RelativeLayout selectPictureView = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_select_picture_bg, null);
        popupAvatarWindow = new PopupWindow(selectPictureView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        popupAvatarWindow.setFocusable(true);
        popupAvatarWindow.setBackgroundDrawable(new BitmapDrawable());
        popupAvatarWindow.setAnimationStyle(R.style.Popupwindow);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        popupAvatarWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        setAvatarButtonListeners(selectPictureView);
        popupAvatarWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * Request codes that tell onActivityResult which step of the take, choose and crop flow has
     * returned.
     */
    public static final int RC_TAKE_PHOTO = 1;
    public static final int RC_CHOOSE_PHOTO = 2;
    public static final int RC_CROP_PHOTO = 3;
    /**
     * Camera output URI. It is kept in a field because onActivityResult needs the same URI to
     * start the crop after the camera returns.
     */
    private Uri imageUri;
    private Uri cropImageUri;
    /**
     * Fixed files in the external storage root: each capture overwrites photo.jpg and each crop
     * overwrites crop_photo.jpg.
     */
    private File fileUri = new File(Environment.getExternalStorageDirectory().getPath() +
            "/photo.jpg");
    private File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() +
            "/crop_photo.jpg");

    /**
     * The camera and gallery buttons close the popup before starting their intents, so the window
     * dimming is undone first.
     */
    private void setAvatarButtonListeners(RelativeLayout selectPictureView) {
        TextView cancelText = selectPictureView.findViewById(R.id.text_cancel);
        TextView takePhotoText = selectPictureView.findViewById(R.id.text_take_photo);
        TextView selectGalleryText = selectPictureView.findViewById(R.id.text_select_gallery);

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupAvatarWindow.dismiss();
            }
        });

        takePhotoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupAvatarWindow.dismiss();
                takePhoto();
            }
        });

        selectGalleryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupAvatarWindow.dismiss();
                choosePhoto();
            }
        });
    }

    private void takePhoto() {
        imageUri = Uri.fromFile(fileUri);
        if (Build.VERSION.SDK_INT >= 24)
            imageUri = FileProvider.getUriForFile(this, "com.symevik.remes.fileprovider",
                    fileUri);
        PhotoUtils.takePicture(this, imageUri, RC_TAKE_PHOTO);
    }

    private void choosePhoto() {
        PhotoUtils.openPic(this, RC_CHOOSE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == RC_TAKE_PHOTO) {
                // Camera result: the photo is now in fileUri, so imageUri is cropped into
                // fileCropUri. The crop result comes back as RC_CROP_PHOTO.
                cropImageUri = Uri.fromFile(fileCropUri);
                PhotoUtils.cropImageUri(this, imageUri, cropImageUri, 1, 1, 480, 480,
                        RC_CROP_PHOTO);
            } else if (requestCode == RC_CHOOSE_PHOTO) {
                cropImageUri = Uri.fromFile(fileCropUri);
                // The gallery URI is turned into a file path and back into a URI, and on API 24+
                // it is wrapped by FileProvider. This way the crop step gets a URI for the picked
                // file in the same form as the camera path.
                Uri newUri = Uri.parse(PhotoUtils.getPath(this, data.getData()));
                if (Build.VERSION.SDK_INT >= 24) {
                    newUri = FileProvider.getUriForFile(this,
                            "com.symevik.remes.fileprovider", new File(newUri.getPath()));
                }
                PhotoUtils.cropImageUri(this, newUri, cropImageUri, 1, 1, 480, 480, RC_CROP_PHOTO);
            } else if (requestCode == RC_CROP_PHOTO) {
                // Reads the cropped image and saves it as PNG under PictureUtils.PHOTO_DIR with a
                // name from getCharacterAndNumber. That same name is used as the upload's file
                // name.
                Bitmap b = PhotoUtils.getBitmapFromUri(cropImageUri, this);
                String fileName = PictureUtils.getCharacterAndNumber();
                File file1 = new File(PictureUtils.PHOTO_DIR, fileName + ".png");
                PictureUtils.saveMyBitmap(b, file1);
                uploadBg(fileName + ".png", file1);
            } else if (requestCode == 10103) {
                if (resultCode == RESULT_OK) {
                    doShare();
                }
            } else {
                doShare();
            }
        }
    }

    private void doShare() {
        // The cast expects index 1 of fragmentList to hold the MyCreateGardenListFragment, which
        // initPagerAdapter adds second.
        MyCreateGardenListFragment frag = ((MyCreateGardenListFragment) fragmentList.get(1));
        frag.share();
    }

    /**
     * Uploads the file as the multipart field "file", with an Access-Token header from
     * SPHelper.getUid() and a from=android header. Any response, whatever its body, triggers
     * getUserInfo so the header can show the new center_bg; errors are only logged.
     */
    private void uploadBg(String fileName, File f) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Access-Token", SPHelper.getUid());
        headers.put("from", "android");
        String url = "http://server.example/api/user/center/uploadBg";

        OkHttpUtils.post()
                .headers(headers)
                .addFile("file", fileName, f)
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("onError:", "onError");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.e("url:", response);
                        getUserInfo(false);
                    }
                });
    }
}
