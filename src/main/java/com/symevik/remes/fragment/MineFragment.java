/*
 * Builds the personal tab: it inflates a layout, binds its views and sends each tap to another
 * screen. Most of those screens open only when a user id is stored; otherwise the user is sent to
 * login. On every resume it reapplies one of two theme skins chosen by a stored tag and switches
 * between the logged-in and logged-out panels. When logged in, it posts a profile request whose
 * response fills the name, avatar and counters, caches fields in SPHelper and keeps the profile in
 * userData for the avatar preview and the edit screen. A one-time guide popup is shown shortly
 * after the view is first created.
 */
package com.symevik.remes.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.dialog.AvatarDialog;
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.theme.fragments.BaseFragment2;
import com.symevik.remes.ui.friend.TwoCodeActivity;
import com.symevik.remes.ui.functions.HelpIndexActivity;
import com.symevik.remes.ui.functions.MyFlowerActivity;
import com.symevik.remes.ui.functions.MyFootActivity;
import com.symevik.remes.ui.functions.MyGiftActivity;
import com.symevik.remes.ui.functions.MyMovingNewActivity;
import com.symevik.remes.ui.functions.MyRemarkNewActivity;
import com.symevik.remes.ui.functions.RecordSelfActivity;
import com.symevik.remes.ui.functions.TaskActivity;
import com.symevik.remes.ui.mine.FeedbackActivity;
import com.symevik.remes.ui.mine.MessageActivity;
import com.symevik.remes.ui.mine.NameVerifyActivity;
import com.symevik.remes.ui.mine.PersonalCenterActivity;
import com.symevik.remes.ui.mine.PersonalInfoActivity;
import com.symevik.remes.ui.mine.SettingActivity;
import com.symevik.remes.ui.mine.ThemeActivity;
import com.symevik.remes.ui.mine.bean.UserInfoBean;
import com.symevik.remes.ui.relation.RelationActivity;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.LoginUtils;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as the single click listener for every tappable view, so all tap routing goes
 * through onClick's switch on the view id.
 */
public class MineFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Its pull-down gesture re-fetches the profile, and every branch of the request callbacks
     * stops the spinner again.
     */
    public SuperSwipeRefreshLayout refreshLayout;

    private ImageView image_avatar;
    private TextView text_name;
    private TextView text_verify_status;
    private LinearLayout layout_has_login;
    private LinearLayout layout_not_login;
    private LinearLayout layout_edit;
    private LinearLayout layout_moving;
    private LinearLayout layout_relation;
    private LinearLayout layout_self;
    private LinearLayout layout_care;
    private LinearLayout layout_fund;
    private RelativeLayout layout_name_verify;
    private RelativeLayout layout_footing;
    private LinearLayout layout_flower;
    private LinearLayout layout_remark;
    private RelativeLayout layout_theme;
    private RelativeLayout layout_setting;
    private RelativeLayout layout_help_and_feedback;
    private TextView text_missing_num;
    private TextView text_flower_num;
    private ImageView image_two_code;
    private TextView text_help_score;
    private ImageView mine_default_bg_new;

    /**
     * Stays null until the first response with code "200" arrives; scanLargeAvatar returns early
     * while it is null, and skipToEdit passes it on as it is.
     */
    private UserInfoBean.UserInfoData userData;
    /**
     * The root returned by onCreateView, and every later view lookup goes through it, so initView
     * and onResume must run only after it is assigned.
     */
    private View fragmentView;
    public View view_red_circle;
    /**
     * Kept so that showGuidePop can refuse to stack a second guide while one is showing, and so
     * the popup's own click handler can dismiss it.
     */
    private PopupWindow guidePopupWindow;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        fragmentView = inflater.inflate(R.layout.fragment_mine, container, false);
        initView();
        return fragmentView;
    }

    private void initView() {
        refreshLayout = (SuperSwipeRefreshLayout) fragmentView.findViewById(R.id.refresh);
        // The spinner color comes from shared config, and load-more is switched off because only
        // pull-down refresh is used here.
        refreshLayout.setDefaultCircleProgressColor(ConfigManager.refreshColor);
        refreshLayout.setLoadMore(false);
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull re-requests the profile, and the callbacks in getUserInfo turn the
                // spinner off.
                getUserInfo();
            }

            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onPullEnable(boolean enable) {

            }
        });
        text_help_score = (TextView) fragmentView.findViewById(R.id.text_help_score);
        mine_default_bg_new = (ImageView) fragmentView.findViewById(R.id.mine_default_bg_new);
        text_verify_status = (TextView) fragmentView.findViewById(R.id.text_verify_status);
        view_red_circle = fragmentView.findViewById(R.id.view_red_circle);
        layout_has_login = (LinearLayout) fragmentView.findViewById(R.id.layout_has_login);
        layout_not_login = (LinearLayout) fragmentView.findViewById(R.id.layout_not_login);
        layout_not_login.setOnClickListener(this);
        image_avatar = (ImageView) fragmentView.findViewById(R.id.image_avatar);
        image_avatar.setOnClickListener(this);
        text_name = (TextView) fragmentView.findViewById(R.id.text_name);
        text_name.setOnClickListener(this);
        text_missing_num = (TextView) fragmentView.findViewById(R.id.text_missing_num);
        text_flower_num = (TextView) fragmentView.findViewById(R.id.text_flower_num);
        // These three counter rows are never stored in fields; they only need a listener, and
        // onClick tells them apart by id.
        fragmentView.findViewById(R.id.layout_missing_num).setOnClickListener(this);
        fragmentView.findViewById(R.id.layout_flower_num).setOnClickListener(this);
        fragmentView.findViewById(R.id.layout_award_num).setOnClickListener(this);
        image_two_code = (ImageView) fragmentView.findViewById(R.id.image_two_code);
        layout_edit = (LinearLayout) fragmentView.findViewById(R.id.layout_edit);
        layout_moving = (LinearLayout) fragmentView.findViewById(R.id.layout_moving);
        layout_footing = (RelativeLayout) fragmentView.findViewById(R.id.layout_footing);
        layout_flower = (LinearLayout) fragmentView.findViewById(R.id.layout_flower);
        layout_remark = (LinearLayout) fragmentView.findViewById(R.id.layout_remark);
        layout_name_verify = (RelativeLayout) fragmentView.findViewById(R.id.layout_name_verify);
        layout_theme = (RelativeLayout) fragmentView.findViewById(R.id.layout_theme);
        layout_setting = (RelativeLayout) fragmentView.findViewById(R.id.layout_setting);
        layout_help_and_feedback = (RelativeLayout) fragmentView.findViewById(R.id.layout_help_and_feedback);
        layout_relation = (LinearLayout) fragmentView.findViewById(R.id.layout_relation);
        layout_self = (LinearLayout) fragmentView.findViewById(R.id.layout_self);
        layout_care = (LinearLayout) fragmentView.findViewById(R.id.layout_care);
        layout_fund = (LinearLayout) fragmentView.findViewById(R.id.layout_fund);
        // Every view wired here shares this fragment as its listener; a view that never gets a
        // listener cannot reach its case in onClick.
        image_two_code.setOnClickListener(this);
        layout_edit.setOnClickListener(this);
        layout_moving.setOnClickListener(this);
        layout_footing.setOnClickListener(this);
        layout_flower.setOnClickListener(this);
        layout_remark.setOnClickListener(this);
        layout_name_verify.setOnClickListener(this);
        layout_theme.setOnClickListener(this);
        layout_setting.setOnClickListener(this);
        layout_help_and_feedback.setOnClickListener(this);
        layout_relation.setOnClickListener(this);
        layout_self.setOnClickListener(this);
        layout_care.setOnClickListener(this);
        layout_fund.setOnClickListener(this);

        //引导页
        if(SPHelper.getFirstEnterPersonal()){
            // The flag is cleared before the delayed call is posted, so the guide appears on only
            // one creation, even if the view is rebuilt before the delay runs out.
            SPHelper.setFirstEntePersonal(false);
            // A Handler created on the main thread posts to the main looper; the 200 ms delay
            // gives layout a chance to place layout_moving before showGuidePop reads its screen
            // position.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGuide();
                }
            },200);
        }

    }

    @Override
    public void onResume() {
        // Runs on each return to this tab, so theme and login changes made in other screens show
        // up here. Tag 0 picks the default images, tag 1 the warm set, and any other value leaves
        // the images as they were.
        super.onResume();
        if (SPHelper.getThemeTag() == 0) {
            ((ImageView) fragmentView.findViewById(R.id.image_avatar_no_login)).setImageResource(R.mipmap.image_default_avatar);
            mine_default_bg_new.setImageResource(R.mipmap.mine_default_bg);
        } else if (SPHelper.getThemeTag() == 1) {
            ((ImageView) fragmentView.findViewById(R.id.image_avatar_no_login)).setImageResource(R.mipmap.image_default_avatar_warm);
            mine_default_bg_new.setImageResource(R.mipmap.mine_default_bg_warm);
        }
        // A non-empty stored uid counts as logged in; the profile is then fetched again on every
        // resume, not only on the first one.
        if (!TextUtils.isEmpty(SPHelper.getUid())) {
            getUserInfo();
            layout_has_login.setVisibility(View.VISIBLE);
            layout_not_login.setVisibility(View.GONE);
        } else {
            layout_has_login.setVisibility(View.GONE);
            layout_not_login.setVisibility(View.VISIBLE);
        }
        // When the static flag is false the verify status text is hidden. When it is true, the
        // visibility is left as the layout or an earlier pass set it.
        if (!isShowVerifyResult) {
            text_verify_status.setVisibility(View.GONE);
        }
        // The second theme pass re-skins the three top cards and four arrows. Tag 0 uses white
        // rounded backgrounds at 0.1 alpha and tag 1 uses black ones at 0.3, so each card is only
        // faintly tinted.
        if (SPHelper.getThemeTag() == 0) {
            fragmentView.findViewById(R.id.layout_mine_top_1).setBackgroundResource(R.drawable.button_all_round_bg_white_8dp);
            fragmentView.findViewById(R.id.layout_mine_top_11).setBackgroundResource(R.drawable.button_all_round_bg_white_8dp);
            fragmentView.findViewById(R.id.layout_mine_top_2).setBackgroundResource(R.drawable.button_all_round_bg_white_8dp);
            fragmentView.findViewById(R.id.layout_mine_top_1).setAlpha(0.1f);
            fragmentView.findViewById(R.id.layout_mine_top_11).setAlpha(0.1f);
            fragmentView.findViewById(R.id.layout_mine_top_2).setAlpha(0.1f);
            ((ImageView) fragmentView.findViewById(R.id.arrow_1)).setImageResource(R.mipmap.arrow_gray_right);
            ((ImageView) fragmentView.findViewById(R.id.arrow_2)).setImageResource(R.mipmap.arrow_gray_right);
            ((ImageView) fragmentView.findViewById(R.id.arrow_3)).setImageResource(R.mipmap.arrow_gray_right);
            ((ImageView) fragmentView.findViewById(R.id.arrow_5)).setImageResource(R.mipmap.arrow_gray_right);
        } else if (SPHelper.getThemeTag() == 1) {
            fragmentView.findViewById(R.id.layout_mine_top_1).setBackgroundResource(R.drawable.button_all_round_bg_black_8dp);
            fragmentView.findViewById(R.id.layout_mine_top_11).setBackgroundResource(R.drawable.button_all_round_bg_black_8dp);
            fragmentView.findViewById(R.id.layout_mine_top_2).setBackgroundResource(R.drawable.button_all_round_bg_black_8dp);
            fragmentView.findViewById(R.id.layout_mine_top_1).setAlpha(0.3f);
            fragmentView.findViewById(R.id.layout_mine_top_11).setAlpha(0.3f);
            fragmentView.findViewById(R.id.layout_mine_top_2).setAlpha(0.3f);
            ((ImageView) fragmentView.findViewById(R.id.arrow_1)).setImageResource(R.mipmap.arrow_gray_right_warm);
            ((ImageView) fragmentView.findViewById(R.id.arrow_2)).setImageResource(R.mipmap.arrow_gray_right_warm);
            ((ImageView) fragmentView.findViewById(R.id.arrow_3)).setImageResource(R.mipmap.arrow_gray_right_warm);
            ((ImageView) fragmentView.findViewById(R.id.arrow_5)).setImageResource(R.mipmap.arrow_gray_right_warm);
        }
    }

    /**
     * Posts an empty parameter map and has the response parsed into UserInfoBean. The callback
     * branches on bean.code: "200" fills the screen, "600" forces a new login, and any other code
     * shows the server's msg in a toast.
     */
    private void getUserInfo() {
        GsonRequestHelper sendQueueRequestPOST = new GsonRequestHelper(getActivity());
        String url = "http://service.example/api/user/info";
        Map<String, String> map = new HashMap<>();
        sendQueueRequestPOST.sendPOSTRequest(url, UserInfoBean.class, map, false, null);
        sendQueueRequestPOST.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                // The spinner is stopped before any branching, so even a null or unexpected
                // response does not leave it running.
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadMore(false);
                if (response != null) {
                    UserInfoBean bean = (UserInfoBean) response;
                    if (bean != null) {
                        if (bean.code.equals("200")) {
                            UserInfoBean.UserInfoData data = bean.data;
                            // Keeps the whole profile so later taps can use it: the avatar preview
                            // reads avatr and the edit screen receives the object.
                            userData = bean.data;
                            // 将信息保存起来
                            SPHelper.setMissingValue(data.acoin);
                            SPHelper.setNickname(data.name);
                            SPHelper.setAvatar(data.avatr);
                            SPHelper.setIdentityStatus(data.identity_status);
                            if (data != null) {
                                // The avatar is loaded asynchronously by ImageLoader with the
                                // app-wide avatar display options.
                                ImageLoader.getInstance().displayImage(data.avatr, image_avatar, RemesApp.avatar_options);
                                text_name.setText(data.name);
                                // Each counter is formatted by Utils.num2thousand before display,
                                // so the raw acoin, flower_count and integral values are not shown
                                // as they are.
                                text_missing_num.setText(Utils.num2thousand(data.acoin));
                                text_flower_num.setText(Utils.num2thousand(data.flower_count));
                                text_help_score.setText(Utils.num2thousand(data.integral));
                                SPHelper.setIdentityStatus(data.identity_status);
                                if (data.notice_all_type.equals("1")) {
                                    view_red_circle.setVisibility(View.GONE);
                                } else {
                                    view_red_circle.setVisibility(View.GONE);
                                }
                                // 设置认证状态显示
                                if (data.identity_status.equals("1")) {
                                    text_verify_status.setText("审核通过");
                                    text_verify_status.setTextColor(0xff3eb249);
                                } else if (data.identity_status.equals("2")) {
                                    text_verify_status.setText("未提交");
                                    text_verify_status.setTextColor(0xffffffff);
                                } else {
                                    text_verify_status.setText("审核失败");
                                    text_verify_status.setTextColor(0xffff6a6a);
                                }
                            }
                        } else if (bean.code.equals("600")) {
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadMore(false);
                            // Code "600" sends the user through LoginUtils.loginAgain instead of
                            // showing a message.
                            LoginUtils.loginAgain(getActivity());
                        } else {
                            refreshLayout.setRefreshing(false);
                            refreshLayout.setLoadMore(false);
                            ToastUtils.showText(getActivity(), bean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // On a network error only the spinner is stopped; the views keep whatever the last
                // successful response set.
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadMore(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Several ids lead to the same place: layout_care and layout_help_score both open the help
        // index, layout_fund and layout_award_num both call skipToFund, and layout_flower opens
        // the flower list while layout_flower_num opens gifts.
        switch (v.getId()) {
            case R.id.text_name:
                skipToEdit();
                break;
            case R.id.layout_edit:
                skipToPersonalCenter();
                break;
            case R.id.layout_relation:
                skipToRelation();
                break;
            case R.id.layout_self:
                skipToSelf();
                break;
            case R.id.layout_care:
                skipToCare();
                break;
            case R.id.layout_help_score:
                skipToCare();
                break;
            case R.id.layout_fund:
                skipToFund();
                break;
            case R.id.layout_moving:
                skipToMoving();
                break;
            case R.id.layout_name_verify:
                skipToNameVerify();
                break;
            case R.id.layout_footing:
                skipToFooting();
                break;
            case R.id.layout_flower:
                skipToFlower();
                break;
            case R.id.layout_flower_num:
                skipToGift();
                break;
            case R.id.layout_remark:
                skipToRemark();
                break;
            case R.id.layout_theme:
                skipToTheme();
                break;
            case R.id.layout_setting:
                skipToSetting();
                break;
            case R.id.layout_help_and_feedback:
                skipToHelpAndFeedback();
                break;
            case R.id.layout_message:
                skipToMessage();
                break;
            case R.id.layout_missing_num:
                skipToCharge();
                break;
            case R.id.layout_award_num:
                skipToFund();
                break;
            case R.id.image_avatar:
                scanLargeAvatar();
                break;
            case R.id.image_two_code:
                skipToTwoCodeInfo();
                break;
            case R.id.layout_not_login:
                // The logged-out panel goes straight to login without the uid check that the
                // skipTo methods make.
                LoginUtils.skipToLogin(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * Despite its name, this opens TaskActivity for logged-in users; it is reached from the
     * layout_missing_num counter.
     */
    private void skipToCharge() {
        if (!TextUtils.isEmpty(SPHelper.getUid())) {
            startActivity(new Intent(getActivity(), TaskActivity.class));
        } else {
            LoginUtils.skipToLogin(getActivity());
        }
    }

    /**
     * Opens a dialog showing the avatar from the cached profile; it does nothing before the first
     * successful fetch, even if the user is logged in.
     */
    private void scanLargeAvatar() {
        if (userData == null) {
            return;
        }
        AvatarDialog pd = new AvatarDialog(getActivity(), userData.avatr, R.style.dialog);
        // The preview closes when the user touches outside it.
        pd.setCanceledOnTouchOutside(true);
        pd.show();
    }

    private void skipToRelation() {
        if (!TextUtils.isEmpty(SPHelper.getUid())) {
            startActivity(new Intent(getActivity(), RelationActivity.class));
        } else {
            LoginUtils.skipToLogin(getActivity());
        }
    }

    private void skipToSelf() {
        if (!TextUtils.isEmpty(SPHelper.getUid())) {
            startActivity(new Intent(getActivity(), RecordSelfActivity.class));
        } else {
            LoginUtils.skipToLogin(getActivity());
        }
    }

    private void skipToCare() {
        if (!TextUtils.isEmpty(SPHelper.getUid())) {
            startActivity(new Intent(getActivity(), HelpIndexActivity.class));
        } else {
            LoginUtils.skipToLogin(getActivity());
        }
    }

    /**
     * Logged-in users only get a toast here and no screen is opened; logged-out users are still
     * sent to login first.
     */
    private void skipToFund() {
        if (!TextUtils.isEmpty(SPHelper.getUid())) {
            ToastUtils.showText(getActivity(), "该功能暂未开启，敬请期待!");
        } else {
            LoginUtils.skipToLogin(getActivity());
        }
    }

    private void skipToNameVerify() {
        if (!TextUtils.isEmpty(SPHelper.getUid())) {
            startActivity(new Intent(getActivity(), NameVerifyActivity.class));
        } else {
            LoginUtils.skipToLogin(getActivity());
        }
    }

    private void skipToTheme() {
        if (!TextUtils.isEmpty(SPHelper.getUid())) {
            startActivity(new Intent(getActivity(), ThemeActivity.class));
        } else {
            LoginUtils.skipToLogin(getActivity());
        }
    }

    private void skipToTwoCodeInfo() {
        if (!TextUtils.isEmpty(SPHelper.getUid())) {
            startActivity(new Intent(getActivity(), TwoCodeActivity.class));
        } else {
            LoginUtils.skipToLogin(getActivity());
        }
    }

    /**
     * Starts the personal center with a shared-element transition on the avatar; the destination
     * must give a view the same transition name, "centerAvatar", for the image to animate across.
     */
    private void skipToPersonalCenter() {
        if (!TextUtils.isEmpty(SPHelper.getUid())) {
            startActivity(new Intent(getActivity(), PersonalCenterActivity.class), ActivityOptionsCompat
                    .makeSceneTransitionAnimation(getActivity(), image_avatar, "centerAvatar")
                    .toBundle());
        } else {
            LoginUtils.skipToLogin(getActivity());
        }
    }

    private void skipToEdit() {
        if (!TextUtils.isEmpty(SPHelper.getUid())) {
            Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
            // Passes the cached profile under the key "userData"; if the fetch has not yet
            // succeeded, the extra is null and the edit screen must cope with that.
            intent.putExtra("userData", userData);
            startActivity(intent);
        } else {
            LoginUtils.skipToLogin(getActivity());
        }
    }

    private void skipToMessage() {
        if (!TextUtils.isEmpty(SPHelper.getUid())) {
            startActivity(new Intent(getActivity(), MessageActivity.class));
        } else {
            LoginUtils.skipToLogin(getActivity());
        }
    }

    private void skipToMoving() {
        if (!TextUtils.isEmpty(SPHelper.getUid())) {
            startActivity(new Intent(getActivity(), MyMovingNewActivity.class));
        } else {
            LoginUtils.skipToLogin(getActivity());
        }
    }

    private void skipToFooting() {
        if (!TextUtils.isEmpty(SPHelper.getUid())) {
            startActivity(new Intent(getActivity(), MyFootActivity.class));
        } else {
            LoginUtils.skipToLogin(getActivity());
        }
    }

    private void skipToGift() {
        if (!TextUtils.isEmpty(SPHelper.getUid())) {
            startActivity(new Intent(getActivity(), MyGiftActivity.class));
        } else {
            LoginUtils.skipToLogin(getActivity());
        }
    }

    private void skipToFlower() {
        if (!TextUtils.isEmpty(SPHelper.getUid())) {
            startActivity(new Intent(getActivity(), MyFlowerActivity.class));
        } else {
            LoginUtils.skipToLogin(getActivity());
        }
    }

    private void skipToRemark() {
        if (!TextUtils.isEmpty(SPHelper.getUid())) {
            startActivity(new Intent(getActivity(), MyRemarkNewActivity.class));
        } else {
            LoginUtils.skipToLogin(getActivity());
        }
    }

    private void skipToSetting() {
        if (!TextUtils.isEmpty(SPHelper.getUid())) {
            startActivity(new Intent(getActivity(), SettingActivity.class));
        } else {
            LoginUtils.skipToLogin(getActivity());
        }
    }

    private void skipToHelpAndFeedback() {
        if (!TextUtils.isEmpty(SPHelper.getUid())) {
            startActivity(new Intent(getActivity(), FeedbackActivity.class));
        } else {
            LoginUtils.skipToLogin(getActivity());
        }
    }

    /**
     * The guide is always anchored on the layout_moving row, whose position must already be laid
     * out for the offset to land correctly.
     */
    public void showGuide(){
        showGuidePop(layout_moving);
    }

    /**
     * 引导页
     */
    public void showGuidePop(View display) {
        // Prevents a second guide from opening on top of one that is still visible.
        if (guidePopupWindow != null && guidePopupWindow.isShowing()) {
            return;
        }
        RelativeLayout pop_view = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_guide_mine, null);
        // The popup spans the full screen width and is only as tall as its content.
        guidePopupWindow = new PopupWindow(pop_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable, together with a non-null background, lets the back key and outside
        // touches dismiss the popup on older Android versions.
        guidePopupWindow.setFocusable(true);
        guidePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        // Screen coordinates of the anchor. For example, if dip2px turns 53 dp into 159 px on a 3x
        // screen, an anchor at (0, 900) puts the popup's top-left corner at (0, 741), above the
        // row.
        display.getLocationOnScreen(location);
        guidePopupWindow.showAtLocation(display, Gravity.NO_GRAVITY, location[0], location[1] - DensityUtil.dip2px(getActivity(),53));
        // The listener is attached after showing; a tap anywhere on the popup's layout_pop frame
        // closes the guide.
        setGuideButtonListeners(pop_view);
    }

    private void setGuideButtonListeners(RelativeLayout pop_view) {
        FrameLayout pop_layout = (FrameLayout) pop_view.findViewById(R.id.layout_pop);
        pop_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guidePopupWindow.dismiss();
            }
        });
    }

    /**
     * Static and public, so it is shared by every instance and can be changed from elsewhere;
     * onResume reads it to decide whether to hide the verify status text.
     */
    public static boolean isShowVerifyResult = true;

    /**
     * Left empty; theme changes take effect because onResume reapplies the skin from SPHelper's
     * theme tag each time the tab returns.
     */
    @Override
    public void notifyByThemeChanged() {

    }
}
