/*
 * Runs the app's main screen. A bottom bar of five tab views switches among four fragments held by
 * FragmentSwitchUtils, and a fifth "add" tab opens an overlay panel with three create actions. The
 * stored uid in SPHelper gates the friend tab and two of the create actions; without it, a login
 * dialog starts login for a result, and onActivityResult maps result codes 2000, 3000 and 1000
 * back to a tab. Each resume re-themes the bar, reloads user info into SPHelper and the panel
 * header, and chains two count requests into one badge. Creation also checks for an update, asks
 * for overlay permission and binds TopFloatService, keeping the connection in static fields.
 */
package com.symevik.remes;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.bean.NewDynamicNumberBean;
import com.symevik.remes.dialog.DeleteNoticeDialog;
import com.symevik.remes.dialog.DeleteNoticeDialog2;
import com.symevik.remes.dialog.ExitDialog;
import com.symevik.remes.dialog.GuideDialog;
import com.symevik.remes.dialog.VersionUpdateDialog;
import com.symevik.remes.fragment.FriendNewFragment;
import com.symevik.remes.fragment.GalaxyFragment;
import com.symevik.remes.fragment.MineFragment;
import com.symevik.remes.fragment.StoryFragment;
import com.symevik.remes.interfaces.OnExitListener;
import com.symevik.remes.interfaces.OnUpdateClickListener;
import com.symevik.remes.service.TopFloatService;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.friend.bean.FriendApplyNumberBean;
import com.symevik.remes.ui.functions.EditDiaryActivity;
import com.symevik.remes.ui.galaxy.GalaxyBuildActivity;
import com.symevik.remes.ui.garden.AddGardenActivity;
import com.symevik.remes.ui.mine.NameVerifyActivity;
import com.symevik.remes.ui.mine.bean.UserInfoBean;
import com.symevik.remes.update.UpdateManager;
import com.symevik.remes.update.bean.UpdateBean;
import com.symevik.remes.utils.FragmentSwitchUtils;
import com.symevik.remes.utils.LoginUtils;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main activity; notifyByThemeChanged below overrides a hook declared by BaseActivity.
 */
public class MainActivity extends BaseActivity {

    /**
     * Created in initFragmentList. It must exist before any switchFragment call, which is why
     * initView builds it before handling the isMessage extra.
     */
    private FragmentSwitchUtils fragmentSwitchUtils;
    private LinearLayout mBottomNavigationView;
    /**
     * Set only by start(). onKeyDown uses a non-null value as the sign that the service was bound
     * before it unbinds on exit.
     */
    private Intent intent;
    private ImageView image_add;
    private ImageView image_arrow_down;
    private LinearLayout layout_add, layout_galaxy, layout_story, layout_mine, layout_galaxy_add, layout_garden_add, layout_diary_add;
    private RelativeLayout layout_close, layout_friend;
    private ImageView image_galaxy, image_story, image_friend, image_mine, image_user_avatar;
    private TextView text_galaxy, text_story, text_friend, text_mine, text_add, text_add_title;
    private TextView text_name, text_birthday;
    private RelativeLayout rl_add;
    /**
     * Index order is 0 galaxy, 1 story, 2 friend, 3 mine. Code elsewhere casts fragments.get(0),
     * get(1) and get(2) by these fixed indexes, so reordering breaks those casts.
     */
    private List<FragmentSwitchUtils.FragmentSwitchBean> fragments;
    /**
     * Indexes 0 to 3 match the fragments list and index 4 is the add tab, which has no fragment.
     * setCheck(position) selects by this index.
     */
    private List<View> mTabViewList;
    /**
     * Public badge view. getUserInfo shows it when notice_all_type is "1", and setRedCircleGone
     * hides it.
     */
    public View red_circle;
    /**
     * Both flags are read from the launching intent in initView and again in onNewIntent.
     * isMessage opens the friend tab, and isSystem then picks pager page 1 instead of page 0.
     */
    private boolean isMessage = false;
    private boolean isSystem = false;

    /**
     * Created on the main thread during construction, so handleMessage runs on the UI thread.
     * Message 0 is the only case handled, and it runs addFloatButton after initView returns.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    addFloatButton();
                    break;
            }
        }
    };

    /**
     * Badge total. getBottomNumber resets it to 0, getFriendApplyNumber overwrites it with the
     * apply count, and isHasNewDynamic adds its own number on top.
     */
    private int count = 0;
    /**
     * Kept from the last successful checkUpdate so that installApk can read data.download_url when
     * the update dialog's button is pressed.
     */
    private UpdateBean updateBean;
    /**
     * Static, so shared across instances of this activity. start() sets conn, and
     * MyConn.onServiceConnected sets myBinder. onDestroy unbinds and clears both only when both
     * are non-null.
     */
    public static MyConn conn;
    public static TopFloatService.IMyBinder myBinder;
    /**
     * Last user data with code "200". getYear and getMD read brithday from it.
     */
    private UserInfoBean.UserInfoData userInfoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Sets a start-song flag in shared preferences before the view is built.
        SPHelper.setStartSong(true);
        TopBarUtils.initStatusBar(this);
        // Must follow setContentView, since initView looks up every view by id.
        initView();
    }

    /**
     * Last tab whose fragment was switched by a galaxy, story or mine click. Cancelling the login
     * dialog or a login result of 1000 restores this tab, so it never becomes 2 or 4.
     */
    private int lastPosition = 0;
    /**
     * Last tab clicked, including 2 for friend. Closing the add panel reselects it, and
     * getUserInfo skips showing the badge when it is 2.
     */
    private int lastClickPosition = 0;
    /**
     * True only when the galaxy tab (or for isStory, the story tab) was the last tab handled. A
     * second tap in a row then resets that fragment instead of just showing it again.
     */
    private boolean isGalaxy = true;
    private boolean isStory = false;
    /**
     * Mirrors the visibility of rl_add. It is changed only by showAddOption and closeAddOption.
     */
    private boolean isAddShown = false;

    public void initView() {

        isMessage = getIntent().getBooleanExtra("isMessage", false);
        isSystem = getIntent().getBooleanExtra("isSystem", false);

        mBottomNavigationView = (LinearLayout) findViewById(R.id.bv_bottomNavigation);

        rl_add = (RelativeLayout) findViewById(R.id.rl_add);
        layout_close = (RelativeLayout) findViewById(R.id.layout_close);
        image_user_avatar = (ImageView) findViewById(R.id.image_user_avatar);
        text_name = (TextView) findViewById(R.id.text_name);
        text_birthday = (TextView) findViewById(R.id.text_birthday);

        layout_galaxy_add = (LinearLayout) findViewById(R.id.layout_galaxy_add);
        layout_garden_add = (LinearLayout) findViewById(R.id.layout_garden_add);
        layout_diary_add = (LinearLayout) findViewById(R.id.layout_diary_add);

        image_arrow_down = (ImageView) findViewById(R.id.image_arrow_down);
        text_add_title = (TextView) findViewById(R.id.text_add_title);
        red_circle = findViewById(R.id.red_circle);

        // The add tab selects index 4 while its panel is open. Closing returns the selection to
        // the tab the user was on.
        layout_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAddOption();
                setCheck(lastClickPosition);
            }
        });

        layout_galaxy_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Creating a galaxy needs a stored uid and identity status "1". A logged-in user
                // with any other status gets the verification dialog, and a user with no uid is
                // sent to login.
                if (!TextUtils.isEmpty(SPHelper.getUid())) {
                    String identityStatus = SPHelper.getIdentityStatus();
                    if (identityStatus.equals("1")) {
                        Intent intent = new Intent(MainActivity.this, GalaxyBuildActivity.class);
                        startActivity(intent);
                    } else {
                        showIdentityDialog();
                    }
                } else {
                    LoginUtils.skipToLogin(MainActivity.this);
                }
            }
        });

        // Same gating as the galaxy button, but it opens the garden creation screen.
        layout_garden_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(SPHelper.getUid())) {
                    String identityStatus = SPHelper.getIdentityStatus();
                    if (identityStatus.equals("1")) {
                        Intent intent = new Intent(MainActivity.this, AddGardenActivity.class);
                        startActivity(intent);
                    } else {
                        showIdentityDialog();
                    }
                } else {
                    LoginUtils.skipToLogin(MainActivity.this);
                }
            }
        });

        // Diary creation has no login or identity check.
        layout_diary_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, EditDiaryActivity.class);
                startActivity(intent);
            }
        });

        layout_galaxy = (LinearLayout) findViewById(R.id.layout_galaxy);
        layout_story = (LinearLayout) findViewById(R.id.layout_story);
        layout_add = (LinearLayout) findViewById(R.id.layout_add);
        layout_friend = (RelativeLayout) findViewById(R.id.layout_friend);
        layout_mine = (LinearLayout) findViewById(R.id.layout_mine);

        image_galaxy = (ImageView) findViewById(R.id.image_galaxy);
        image_story = (ImageView) findViewById(R.id.image_story);
        image_add = (ImageView) findViewById(R.id.image_add);
        image_friend = (ImageView) findViewById(R.id.image_friend);
        image_mine = (ImageView) findViewById(R.id.image_mine);

        text_galaxy = (TextView) findViewById(R.id.text_galaxy);
        text_story = (TextView) findViewById(R.id.text_story);
        text_friend = (TextView) findViewById(R.id.text_friend);
        text_mine = (TextView) findViewById(R.id.text_mine);
        text_add = (TextView) findViewById(R.id.text_add);

        // Insertion order fixes the indexes used by setCheck: 0 galaxy, 1 story, 2 friend, 3 mine,
        // 4 add.
        mTabViewList = new ArrayList<>();
        mTabViewList.add(layout_galaxy);
        mTabViewList.add(layout_story);
        mTabViewList.add(layout_friend);
        mTabViewList.add(layout_mine);
        mTabViewList.add(layout_add);

        TopBarUtils.setStatusBarMode(MainActivity.this, false);


        // Must run before the isMessage branch below, which switches to fragment 2 and casts it.
        initFragmentList();

        // Launched from a message: show the friend fragment and pick a pager page. The pager is
        // touched only when non-null; otherwise the page choice is skipped. lastClickPosition
        // stays 0 on this path, unlike onNewIntent.
        if (isMessage) {
            fragmentSwitchUtils.switchFragment(2);
            setCheck(2);
            if (isSystem) {
                if (((FriendNewFragment) fragments.get(2).getFragment()).mViewPager != null) {
                    ((FriendNewFragment) fragments.get(2).getFragment()).mViewPager.setCurrentItem(1);
                }
            } else {
                if (((FriendNewFragment) fragments.get(2).getFragment()).mViewPager != null) {
                    ((FriendNewFragment) fragments.get(2).getFragment()).mViewPager.setCurrentItem(0);
                }
            }
        } else {
            // Matches the selection to fragment 0, which initFragmentList already showed.
            setCheck(0);
        }

        // The new-guide task call is sent only for a logged-in user.
        if (!TextUtils.isEmpty(SPHelper.getUid())) {
            newGuideTask();
        }
        // Posts message 0 so that the overlay check and service binding happen through the
        // handler.
        handler.sendEmptyMessage(0);

        checkUpdate();

        // First launch only. The flag is cleared at once, so the galaxy guide is shown after a
        // 1000 ms delay on this launch and never again.
        if (SPHelper.getFirstEnter()) {
            SPHelper.setFirstEnter(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((GalaxyFragment) fragments.get(0).getFragment()).showGuide();
                }
            }, 1000);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        isMessage = intent.getBooleanExtra("isMessage", false);
        isSystem = intent.getBooleanExtra("isSystem", false);
        if (isMessage) {
            if (isAddShown) {
                closeAddOption();
            }
            lastClickPosition = 2;
            setRedCircleGone();
            if (!TextUtils.isEmpty(SPHelper.getUid())) {
                fragmentSwitchUtils.switchFragment(2);
                setCheck(2);
                TopBarUtils.setStatusBarMode(MainActivity.this, false);
                if (isSystem) {
                    if (((FriendNewFragment) fragments.get(2).getFragment()).mViewPager != null) {
                        ((FriendNewFragment) fragments.get(2).getFragment()).mViewPager.setCurrentItem(1);
                    }
                } else {
                    if (((FriendNewFragment) fragments.get(2).getFragment()).mViewPager != null) {
                        ((FriendNewFragment) fragments.get(2).getFragment()).mViewPager.setCurrentItem(0);
                    }
                }
            } else {
                setCheck(2);
                showLoginDialog(3);
            }

            // Clears both flags so the next galaxy or story tap counts as a first tap and does not
            // reset that fragment.
            isGalaxy = false;
            isStory = false;
        } else {
            // Without isMessage only the selection moves to tab 0. The fragment on screen is not
            // switched here.
            setCheck(0);
        }
    }

    /**
     * Posts type "2" to mark notices as read. Success and error are both ignored. It is called
     * every time setRedCircleGone runs.
     */
    private void readAllMessage() {
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(this);
        Map<String, String> param = new HashMap<>();
        param.put("type", "2");
        gsonRequestHelper.sendPOSTRequest("http://api.service.example/api/notice/read", BaseBean.class, param, false, null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object dataObject) {

            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }

    /**
     * Builds the four fragments with their tags in the index order listed above, hands them to
     * FragmentSwitchUtils for container ll_frameLayout and shows the galaxy fragment first.
     */
    private void initFragmentList() {
        fragments = new ArrayList<>();

        fragments.add(new FragmentSwitchUtils.FragmentSwitchBean(new GalaxyFragment(), "GalaxyFragment"));
        fragments.add(new FragmentSwitchUtils.FragmentSwitchBean(new StoryFragment(), "StoryFragment"));
        fragments.add(new FragmentSwitchUtils.FragmentSwitchBean(new FriendNewFragment(), "FriendFragment"));
        fragments.add(new FragmentSwitchUtils.FragmentSwitchBean(new MineFragment(), "MineFragment"));

        fragmentSwitchUtils = new FragmentSwitchUtils(this, fragments, R.id.ll_frameLayout);
        fragmentSwitchUtils.switchFragment(0);
    }

    /**
     * Selects the view at position and deselects every other selected view. For example,
     * setCheck(4) highlights only the add tab. A position outside 0 to 4 leaves every tab
     * deselected.
     */
    private void setCheck(int position) {
        for (int i = 0; i < mTabViewList.size(); i++) {
            View view = mTabViewList.get(i);
            if (i == position) {
                view.setSelected(true);
            } else {
                if (view.isSelected()) {
                    view.setSelected(false);
                }
            }
        }
    }

    /**
     * Hides the add panel and sets the add icon back to its plus image.
     */
    private void closeAddOption() {
        isAddShown = false;
        image_add.setImageResource(R.mipmap.bottom_menu_inner_add);
        rl_add.setVisibility(View.GONE);
    }

    /**
     * Shows the add panel and swaps the add icon to its close image.
     */
    private void showAddOption() {
        isAddShown = true;
        image_add.setImageResource(R.mipmap.bottom_menu_inner_close);
        rl_add.setVisibility(View.VISIBLE);
    }

    /**
     * Plays window_out on the panel. Repeat count 1 makes it run twice, fill-after keeps the final
     * frame, and the panel is made visible when the animation starts.
     */
    public void startOutAnim() {
        Animation out = AnimationUtils.loadAnimation(this, R.anim.window_out);
        out.setFillAfter(true);
        out.setRepeatCount(1);
        out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rl_add.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rl_add.startAnimation(out);
    }

    /**
     * Plays window_back twice with fill-after and hides the panel only when the animation ends.
     */
    public void startBackAnim() {
        Animation back = AnimationUtils.loadAnimation(this, R.anim.window_back);
        back.setFillAfter(true);
        back.setRepeatCount(1);
        back.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                rl_add.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        rl_add.startAnimation(back);
    }

    /**
     * Click handler for the bottom bar views, dispatched by view id. Each branch closes the add
     * panel if it is open, updates the position fields and the isGalaxy and isStory flags, and
     * sets the light status bar mode.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_add:
                // A logged-in user gets index 4 selected, and then the panel toggles: an open
                // panel closes and the selection returns to lastClickPosition. Without a uid,
                // index 4 is selected and the login dialog opens with index 2. Neither path
                // changes lastClickPosition or lastPosition.
                if (!TextUtils.isEmpty(SPHelper.getUid())) {
                    setCheck(4);
                    TopBarUtils.setStatusBarMode(MainActivity.this, false);

                    if (isAddShown) {
                        closeAddOption();
                        setCheck(lastClickPosition);
                    } else {
                        doAddOption();
                    }
                } else {
                    setCheck(4);
                    showLoginDialog(2);
                }

                isGalaxy = false;
                isStory = false;
                break;
            // lastClickPosition becomes 2 but lastPosition does not, so cancelling the login
            // dialog returns to the previous fragment tab. Without a uid, the selection moves to
            // tab 2 while the old fragment stays on screen.
            case R.id.layout_friend:
                if (isAddShown) {
                    closeAddOption();
                }
                lastClickPosition = 2;
                setRedCircleGone();
                if (!TextUtils.isEmpty(SPHelper.getUid())) {
                    fragmentSwitchUtils.switchFragment(2);
                    setCheck(2);
                    TopBarUtils.setStatusBarMode(MainActivity.this, false);
                } else {
                    setCheck(2);
                    showLoginDialog(3);
                }
                isGalaxy = false;
                isStory = false;
                break;
            // isGalaxy is tested before it is set. Tapping galaxy, then galaxy again, calls
            // reset_all on the second tap. Tapping galaxy, mine, then galaxy does not.
            case R.id.layout_galaxy:
                if (isAddShown) {
                    closeAddOption();
                }
                lastPosition = 0;
                lastClickPosition = 0;
                fragmentSwitchUtils.switchFragment(0);
                setCheck(0);
                TopBarUtils.setStatusBarMode(MainActivity.this, false);

                if (isGalaxy) {
                    ((GalaxyFragment) fragments.get(0).getFragment()).reset_all();
                }

                isGalaxy = true;
                isStory = false;
                break;
            case R.id.layout_mine:
                if (isAddShown) {
                    closeAddOption();
                }
                lastPosition = 3;
                lastClickPosition = 3;
                fragmentSwitchUtils.switchFragment(3);
                setCheck(3);
                TopBarUtils.setStatusBarMode(MainActivity.this, false);

                isGalaxy = false;
                isStory = false;
                break;
            // Same double-tap rule as galaxy, using isStory and StoryFragment.reset.
            case R.id.layout_story:
                if (isAddShown) {
                    closeAddOption();
                }
                lastPosition = 1;
                lastClickPosition = 1;
                fragmentSwitchUtils.switchFragment(1);
                setCheck(1);
                TopBarUtils.setStatusBarMode(MainActivity.this, false);
                if (isStory) {
                    ((StoryFragment) fragments.get(1).getFragment()).reset();
                }

                isGalaxy = false;
                isStory = true;
                break;
        }
    }

    /**
     * Posts an empty form to the finish-new-guide task. The response is ignored.
     */
    private void newGuideTask() {
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(this);
        gsonRequestHelper.sendPOSTRequest("http://api.service.example/api/user/task/finishNewGuide", BaseBean.class, new HashMap<String, String>(), false, null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object dataObject) {
            }

            @Override
            public void onError(VolleyError volleyError) {
            }
        });
    }

    /**
     * The dialog cannot be cancelled. Confirming with index 2 starts login with request code 2000
     * and REQUEST_FLAG_TAB_2, and index 3 uses 3000 and REQUEST_FLAG_TAB_3; any other index does
     * nothing. Cancel restores both the selection and the fragment to lastPosition.
     */
    private void showLoginDialog(final int index) {
        DeleteNoticeDialog2 deleteNoticeDialog = new DeleteNoticeDialog2(MainActivity.this, "还未登录，请先去登录", R.style.dialog);
        deleteNoticeDialog.setCancelable(false);
        deleteNoticeDialog.setOnDeleteClickListener(new DeleteNoticeDialog2.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                if (index == 2) {
                    LoginUtils.skipToLoginForResult(MainActivity.this, 2000, REQUEST_FLAG_TAB_2);
                } else if (index == 3) {
                    LoginUtils.skipToLoginForResult(MainActivity.this, 3000, REQUEST_FLAG_TAB_3);
                }
            }
        });
        deleteNoticeDialog.setOnCancelClickListener(new DeleteNoticeDialog2.OnCancelClickListener() {
            @Override
            public void onCancelClick() {
                TopBarUtils.setStatusBarMode(MainActivity.this, false);
                setCheck(lastPosition);
                fragmentSwitchUtils.switchFragment(lastPosition);
            }
        });
        deleteNoticeDialog.show();
        deleteNoticeDialog.setDeleteText("去登录");

    }

    /**
     * Flags passed to LoginUtils with the login request, paired with the tab that asked for login.
     */
    public static final String REQUEST_FLAG_TAB_2 = "tab_memorial_hall";
    public static final String REQUEST_FLAG_TAB_3 = "tab_friend";
    public static final String REQUEST_FLAG_TAB_4 = "personal_info";

    /**
     * Sends type "1" and this app's version code. A non-null reply is stored in updateBean and
     * passed to dealUpgrade. Errors are ignored.
     */
    private void checkUpdate() {
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(this);
        Map<String, String> param = new HashMap<>();
        param.put("type", "1");
        param.put("version", Utils.getAppVersionCode(this));
        gsonRequestHelper.sendPOSTRequest("https://api.service.example/api/system/checkVersion", UpdateBean.class, param, false, null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object dataObject) {
                if (dataObject != null) {
                    UpdateBean updateBean = (UpdateBean) dataObject;
                    MainActivity.this.updateBean = updateBean;
                    dealUpgrade(updateBean);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
            }
        });
    }

    /**
     * Only an is_top value of "1" shows the update dialog. Any other value does nothing.
     */
    private void dealUpgrade(UpdateBean updateBean) {
        String is_top = updateBean.data.is_top;
        if (is_top.equals("1")) {
            showUpdateDialog(updateBean);
        }
    }

    /**
     * Non-cancelable dialog. Version, log and size are filled in after show(). Its button calls
     * installApk, which reads the updateBean field set by checkUpdate.
     */
    private void showUpdateDialog(UpdateBean updateBean) {
        VersionUpdateDialog versionUpdateDialog = new VersionUpdateDialog(this, R.style.dialog);
        versionUpdateDialog.setOnUpdateClickListener(new OnUpdateClickListener() {
            @Override
            public void onUpdateClick() {
                installApk();
            }
        });
        versionUpdateDialog.setCancelable(false);
        versionUpdateDialog.show();
        versionUpdateDialog.setVersion(updateBean.data.version);
        versionUpdateDialog.setContent(updateBean.data.log);
        versionUpdateDialog.setApkSize(updateBean.data.size);
    }

    /**
     * Converts a byte count to megabytes with two decimals. For example, "5242880" gives 5242880 /
     * 1024 / 1024 = 5.0, formatted as "5.00". A value that is not an int, such as non-digits,
     * throws NumberFormatException.
     */
    private String getApkSize(String size) {
        float size1 = Integer.parseInt(size) / 1024f / 1024f;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String result = decimalFormat.format(size1);
        return result;
    }

    /**
     * requestEach emits one Permission for the storage permission. Only a granted result creates
     * an UpdateManager with the download URL and shows its download dialog; a denial does nothing.
     */
    public void installApk() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) {
                        if (permission.granted) {
                            UpdateManager updateManager = new UpdateManager(MainActivity.this, updateBean.data.download_url);
                            updateManager.showDownloadDialog();
                        }
                    }
                });
    }

    /**
     * Shows the guide dialog, which cannot be cancelled.
     */
    private void showGuideDialog() {
        GuideDialog guideDialog = new GuideDialog(this, R.style.dialog);
        guideDialog.setCancelable(false);
        guideDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mBottomNavigationView != null) {
            if (SPHelper.getThemeTag() == 0) {
                mBottomNavigationView.setBackgroundColor(0xff121524);
                findViewById(R.id.rl_circle).setBackgroundResource(R.drawable.circle_121524);
                image_galaxy.setImageResource(R.drawable.bottom_navigation_galaxy_drawable_selector);
                image_story.setImageResource(R.drawable.bottom_navigation_story_drawable_selector);
                image_friend.setImageResource(R.drawable.bottom_navigation_friend_drawable_selector);
                image_mine.setImageResource(R.drawable.bottom_navigation_mine_drawable_selector);
                text_galaxy.setTextColor(getResources().getColorStateList(R.color.bottom_navigation_item_selector));
                text_story.setTextColor(getResources().getColorStateList(R.color.bottom_navigation_item_selector));
                text_friend.setTextColor(getResources().getColorStateList(R.color.bottom_navigation_item_selector));
                text_mine.setTextColor(getResources().getColorStateList(R.color.bottom_navigation_item_selector));
                text_add.setTextColor(getResources().getColorStateList(R.color.bottom_navigation_item_selector));
            } else if (SPHelper.getThemeTag() == 1) {
                mBottomNavigationView.setBackgroundColor(0xff4f3028);
                findViewById(R.id.rl_circle).setBackgroundResource(R.drawable.circle_4f3028);
                image_galaxy.setImageResource(R.drawable.bottom_navigation_galaxy_drawable_selector_warm);
                image_story.setImageResource(R.drawable.bottom_navigation_story_drawable_selector_warm);
                image_friend.setImageResource(R.drawable.bottom_navigation_friend_drawable_selector_warm);
                image_mine.setImageResource(R.drawable.bottom_navigation_mine_drawable_selector_warm);
                text_galaxy.setTextColor(getResources().getColorStateList(R.color.bottom_navigation_item_selector_warm));
                text_story.setTextColor(getResources().getColorStateList(R.color.bottom_navigation_item_selector_warm));
                text_friend.setTextColor(getResources().getColorStateList(R.color.bottom_navigation_item_selector_warm));
                text_mine.setTextColor(getResources().getColorStateList(R.color.bottom_navigation_item_selector_warm));
                text_add.setTextColor(getResources().getColorStateList(R.color.bottom_navigation_item_selector_warm));
            }
        }
        getUserInfo();
        getBottomNumber();
    }

    /**
     * Starts the two-request badge chain from 0. The badge changes only if both requests succeed.
     */
    public void getBottomNumber() {
        count = 0;
        getFriendApplyNumber();
    }

    /**
     * On code "200", unReadCount is parsed into count and then isHasNewDynamic is called. On any
     * other code or an error, the second request is never sent and the badge keeps its old state.
     */
    private void getFriendApplyNumber() {
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(this);
        gsonRequestHelper.sendPOSTRequest("http://api.service.example/api/contact/familyApplyUnReadCount", FriendApplyNumberBean.class, new HashMap<String, String>(), false, null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object dataObject) {
                if (dataObject != null) {
                    FriendApplyNumberBean friendApplyNumberBean = (FriendApplyNumberBean) dataObject;
                    if (friendApplyNumberBean != null) {
                        String code = friendApplyNumberBean.code;
                        if (code.equals("200")) {
                            String unReadCount = friendApplyNumberBean.data.unReadCount;
                            MainActivity.this.count = Integer.parseInt(unReadCount);
                            isHasNewDynamic();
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
     * Adds the status num to count and shows the total. For example, an apply count of 3 plus a
     * num of 2 displays "5", while 0 plus 0 hides the badge. Called on its own, it adds onto
     * whatever count already holds.
     */
    public void isHasNewDynamic() {
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(this);
        gsonRequestHelper.sendGETRequest("http://api.service.example/api/affection/status", NewDynamicNumberBean.class, false, null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object dataObject) {
                if (dataObject != null) {
                    NewDynamicNumberBean newDynamicNumberBean = (NewDynamicNumberBean) dataObject;
                    if (newDynamicNumberBean != null) {
                        String code = newDynamicNumberBean.code;
                        if (code.equals("200")) {
                            String num = newDynamicNumberBean.data.num;
                            int i = Integer.parseInt(num);
                            count = count + i;
                            if (count == 0) {
                                findViewById(R.id.text_apply_num).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.text_apply_num).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.text_apply_num)).setText(count + "");
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (conn != null && myBinder != null) {
            unbindService(conn);
            conn = null;
            myBinder = null;
        }
    }

    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper marioResourceHelper = MarioResourceHelper.getInstance(getContext());
        marioResourceHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        marioResourceHelper.setBackgroundColorByAttr(findViewById(R.id.bv_bottomNavigation), R.attr.custom_attr_app_navigation_bg);
    }


    /**
     * On API 23 and up without overlay permission, the dialog's button opens this package's
     * overlay settings with request code 10000, and onActivityResult binds if permission was
     * given. With permission, or below API 23, the service is bound at once.
     */
    private void addFloatButton() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                DeleteNoticeDialog deleteNoticeDialog = new DeleteNoticeDialog(this, "Remes静夜思需要获取悬浮框权限", R.style.dialog);
                deleteNoticeDialog.setOnDeleteClickListener(new DeleteNoticeDialog.OnDeleteClickListener() {
                    @Override
                    public void onDeleteClick() {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 10000);
                    }
                });
                deleteNoticeDialog.setCanceledOnTouchOutside(false);
                deleteNoticeDialog.show();
                deleteNoticeDialog.setDeleteText("去设置");
            } else {
                start();
            }
        } else {
            start();
        }
    }

    /**
     * BIND_AUTO_CREATE creates TopFloatService if needed. The intent is kept so that onKeyDown
     * knows a bind happened.
     */
    public void start() {
        intent = new Intent(this, TopFloatService.class);
        conn = new MyConn();
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Records only the binder. A disconnect leaves myBinder and conn unchanged.
     */
    private class MyConn implements ServiceConnection {
        //服务连接成功时回调
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            //向下转型，得到了中间人
            myBinder = (TopFloatService.IMyBinder) service;//可以操作自己在服务中暴露的方法。

        }

        //在断开连接的时候回调
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (resultCode == 2000) {
            TopBarUtils.setStatusBarMode(MainActivity.this, false);
            setCheck(0);
            fragmentSwitchUtils.switchFragment(0);
        } else if (resultCode == 3000) {
            TopBarUtils.setStatusBarMode(MainActivity.this, false);
            setCheck(2);
            fragmentSwitchUtils.switchFragment(2);
        } else if (resultCode == 1000) {
            TopBarUtils.setStatusBarMode(MainActivity.this, false);
            setCheck(lastPosition);
            fragmentSwitchUtils.switchFragment(lastPosition);
        } else if (requestCode == 10000) {
            if (resultCode == RESULT_CANCELED) {
                if (Build.VERSION.SDK_INT >= 23) {
                    if (Settings.canDrawOverlays(MainActivity.this)) {
                        start();
                    }
                }
            }
        } else if (requestCode == 10103) {
            //QQ 分享的请求码
            if (resultCode == RESULT_OK) {
                doShareQq(data);
            }
        } else {
            doShareWb(data);
        }
    }

    /**
     * Passes the result data to the galaxy fragment's QQ share handler.
     */
    private void doShareQq(Intent data) {
        ((GalaxyFragment) fragments.get(0).getFragment()).resetGardenQq(data);
    }

    /**
     * Passes the result data to the galaxy fragment's share handler; every unmatched result in
     * onActivityResult ends here.
     */
    private void doShareWb(Intent data) {
        ((GalaxyFragment) fragments.get(0).getFragment()).resetGardenWb(data);
    }

    /**
     * Time of the last back press that showed the exit toast; 0 until then.
     */
    private long mExitTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                ToastUtils.showText(MainActivity.this, "再按一次退出Remes静夜思");
                mExitTime = System.currentTimeMillis();
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Unbinds only if start() ran, then finishes and ends the process.
                        if (intent != null) {
                            unbindService(conn);
                        }
                        MainActivity.this.finish();
                        System.exit(0);
                    }
                }, 300);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * On code "200", stores id, acoin, name, avatr and identity_status in SPHelper, so the create
     * buttons read a fresh identity status. It also loads the avatar and name into the add panel
     * header. Errors and other codes change nothing.
     */
    private void getUserInfo() {
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(this);
        gsonRequestHelper.sendPOSTRequest("http://api.service.example/api/user/info", UserInfoBean.class, new HashMap<String, String>(), false, null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {

            @Override
            public void onSuccess(Object dataObject) {
                if (dataObject != null) {
                    UserInfoBean userInfoBean = (UserInfoBean) dataObject;
                    if (userInfoBean != null) {
                        String code = userInfoBean.code;
                        if (code.equals("200")) {
                            UserInfoBean.UserInfoData userInfoData = userInfoBean.data;
                            MainActivity.this.userInfoData = userInfoBean.data;
                            if (userInfoData != null) {
                                SPHelper.setLoginUserId(userInfoData.id);
                                SPHelper.setMissingValue(userInfoData.acoin);
                                SPHelper.setNickname(userInfoData.name);
                                SPHelper.setAvatar(userInfoData.avatr);
                                SPHelper.setIdentityStatus(userInfoData.identity_status);
                                ImageLoader.getInstance().displayImage(userInfoData.avatr, image_user_avatar, RemesApp.avatar_options);
                                text_name.setText(userInfoData.name);
                                String notice_all_type = userInfoData.notice_all_type;
                                // With notice_all_type "1", a user already on the friend tab gets
                                // the badge hidden and notices marked read. Otherwise the badge is
                                // shown and the friend fragment is refreshed if its pager exists.
                                if (notice_all_type.equals("1")) {

                                    if (lastClickPosition == 2) {
                                        setRedCircleGone();
                                    } else {
                                        red_circle.setVisibility(View.VISIBLE);
                                        if (((FriendNewFragment) fragments.get(2).getFragment()).mViewPager != null) {
                                            ((FriendNewFragment) fragments.get(2).getFragment()).refreshData();
                                        }
                                    }
                                } else {
                                    setRedCircleGone();
                                }
                                // An empty brithday leaves the birthday text unchanged.
                                if (!TextUtils.isEmpty(userInfoData.brithday)) {
                                    text_birthday.setText(getMD() + " / " + getYear());
                                }
                            }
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
     * Splits brithday on "-" and returns the first part, the year in a value of the form Y-M-D.
     */
    private String getYear() {
        String[] split = userInfoData.brithday.split("-");
        return split[0];
    }

    /**
     * For a value of the form Y-M-D, returns "M月D日", so the header reads "M月D日 / Y". A value with
     * fewer than three parts throws ArrayIndexOutOfBoundsException.
     */
    private String getMD() {
        String[] split = userInfoData.brithday.split("-");
        return split[1] + "月" + split[2] + "日";
    }

    /**
     * Each call also sends the read request, even if the badge was already hidden.
     */
    public void setRedCircleGone() {
        red_circle.setVisibility(View.GONE);
        readAllMessage();
    }

    /**
     * Compares the package of the top activity in the first running task with packageName. An
     * empty task list throws IndexOutOfBoundsException.
     */
    private boolean isAppForeground(String packageName) {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        String topPackageName = runningTaskInfos.get(0).topActivity.getPackageName();
        return topPackageName != null && !TextUtils.isEmpty(topPackageName) && topPackageName.equals(packageName) ? true : false;
    }

    /**
     * Checks the first process whose name equals this package. Any importance other than
     * IMPORTANCE_FOREGROUND returns true, and no matching process returns false.
     */
    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Scans up to 30 running services for an exact class name match. An empty or null name returns
     * false without querying.
     */
    public boolean isServiceRunning(Context con, String serviceName) {
        boolean isRunning = false;
        if (TextUtils.isEmpty(serviceName)) return isRunning;
        ActivityManager myManager = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager.getRunningServices(30);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString().equals(serviceName)) {
                isRunning = true;
            }
        }
        return isRunning;
    }

    /**
     * Opens the panel, then colors it. Tag 0 gets the dark style, and any other tag, not only 1,
     * gets the warm style.
     */
    private void doAddOption() {
        showAddOption();
        if (SPHelper.getThemeTag() == 0) {
            rl_add.setBackgroundColor(0xf21f2436);
            image_arrow_down.setImageResource(R.mipmap.add_close_icon);
            text_add_title.setTextColor(0xff7f8386);
        } else {
            rl_add.setBackgroundColor(0xf283512f);
            image_arrow_down.setImageResource(R.mipmap.add_close_icon_warm);
            text_add_title.setTextColor(0xffd9d9d9);
        }
    }

    /**
     * Shown when identity status is not "1". The dialog's confirm action opens the name
     * verification screen.
     */
    private void showIdentityDialog() {
        ExitDialog deleteNoticeDialog = new ExitDialog(this, "抱歉，您还未实名认证，暂不能创建纪念馆", R.style.dialog);
        deleteNoticeDialog.setCanceledOnTouchOutside(false);
        deleteNoticeDialog.setOnExitListener(new OnExitListener() {
            @Override
            public void onExit() {
                Intent intent = new Intent(MainActivity.this, NameVerifyActivity.class);
                startActivity(intent);
            }
        });
        deleteNoticeDialog.show();
        deleteNoticeDialog.setExitText("去认证");
    }

}
