/*
 * Shows one user's close family around that user's own avatar, with one partner, two parents, up
 * to four siblings and up to five children, each drawn into fixed avatar and label slots. The user
 * id comes in as an intent extra. initView binds the views and calls getUserInfo. Only a "200"
 * reply stores userInfoData and then chains into getRelationData, whose reply is split among
 * partnerOption, parentOption, brotherAndSisterOption and childrenOption. Tapping an avatar opens
 * PersonalCenterActivity for that person. share opens a popup that sends one link to WeChat,
 * Moments, QQ or Weibo, or copies it, and results come back through onActivityResult to the two
 * callback classes.
 */
package com.symevik.remes.ui.relation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.share.WxShareUtils;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.mine.PersonalCenterActivity;
import com.symevik.remes.ui.mine.bean.UserInfoBean;
import com.symevik.remes.ui.relation.bean.RelationBean;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.FastBlurUtils;
import com.symevik.remes.utils.LoginUtils;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds a view reference for every slot so the four option methods can fill or hide them.
 * userInfoData is shared between the network callbacks, the placeholder partner image and every
 * share target.
 */
public class RelationDetailActivity extends BaseActivity {
    private CircleImageView image_partner;
    private TextView text_partner;
    private CircleImageView image_father;
    private CircleImageView image_mother;
    private TextView text_father;
    private TextView text_mother;
    private ImageView image_self;
    /**
     * Id of the person whose family is shown. It is read once from the "userId" extra and sent as
     * user_id in both requests.
     */
    private String userId;
    /**
     * Stays null until getUserInfo gets a "200" reply. The share targets check it before they run,
     * and partnerOption's empty branch reads its gender.
     */
    private UserInfoBean.UserInfoData userInfoData;
    /**
     * Share link for this user's family page, built once in initView. WeChat, Moments, QQ, Weibo
     * and copy-link all reuse it.
     */
    private String shareUrl;

    /**
     * Five child slots. childrenOption chooses which of them to fill from the list size, so slot
     * numbers do not always follow list order.
     */
    private CircleImageView image_child_1;
    private CircleImageView image_child_2;
    private CircleImageView image_child_3;
    private CircleImageView image_child_4;
    private CircleImageView image_child_5;
    private TextView text_child_1;
    private TextView text_child_2;
    private TextView text_child_3;
    private TextView text_child_4;
    private TextView text_child_5;

    /**
     * Four sibling slots, filled in list order. Siblings past the fourth are not shown.
     */
    private CircleImageView image_bs_1;
    private CircleImageView image_bs_2;
    private CircleImageView image_bs_3;
    private CircleImageView image_bs_4;
    private TextView text_bs_1;
    private TextView text_bs_2;
    private TextView text_bs_3;
    private TextView text_bs_4;

    /**
     * Kept as a field so showSharePop can refuse to open a second popup while one is showing, and
     * so the button listeners can dismiss it.
     */
    private PopupWindow popupShareWindow;

    /**
     * Receives QQ share results, both from shareToQQ and from the result routed in
     * onActivityResult.
     */
    private BaseUiListener uiListener = new BaseUiListener();
    private Tencent mTencent;//qq api
    private WbShareHandler shareHandler;//微博api
    /**
     * Receives Weibo share results when onActivityResult passes a returned intent to shareHandler.
     */
    private BaseWbShareCallback wbShareCallback = new BaseWbShareCallback();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, because initView looks up every slot with
        // findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relation_detail2);
        // Adjusts the status bar for this activity before the views are bound and loaded.
        TopBarUtils.initStatusBar(this);
        initView();
    }

    /**
     * 初始化视图
     */
    public void initView() {
        // If the extra is absent, userId is null and string concatenation writes the text null
        // into the share link and the request parameters.
        userId = getIntent().getStringExtra("userId");
        shareUrl = "http://share.familyapp.example/#/genealogy?user_id=" + userId;

        //qq第三方分享
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        //微博第三方分享
        WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        //微博分享初始化
        shareHandler = new WbShareHandler(this);
        // The Weibo handler is registered once here, so that sendWebPageMessage can later call
        // shareMessage on it.
        shareHandler.registerApp();
        // Colour of the progress indicator the Weibo handler shows while sharing.
        shareHandler.setProgressColor(0xFFFF9500);

        // The user's own avatar. Its image is loaded later from the first "me" entry of the
        // relation reply.
        image_self = (ImageView) findViewById(R.id.image_self);
        // Tapping the centre avatar opens the shown user's own personal page, using the same
        // shared-element transition as every relative avatar.
        image_self.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToPersonalCenter(userId, image_self);
            }
        });
        // Partner, parent, child and sibling views are all bound before any request is sent,
        // because the response callbacks write into them without null checks.
        image_partner = (CircleImageView) findViewById(R.id.image_partner);
        text_partner = (TextView) findViewById(R.id.text_partner);
        image_father = (CircleImageView) findViewById(R.id.image_father);
        image_mother = (CircleImageView) findViewById(R.id.image_mother);
        text_father = (TextView) findViewById(R.id.text_father);
        text_mother = (TextView) findViewById(R.id.text_mother);

        image_child_1 = (CircleImageView) findViewById(R.id.image_child_1);
        image_child_2 = (CircleImageView) findViewById(R.id.image_child_2);
        image_child_3 = (CircleImageView) findViewById(R.id.image_child_3);
        image_child_4 = (CircleImageView) findViewById(R.id.image_child_4);
        image_child_5 = (CircleImageView) findViewById(R.id.image_child_5);
        text_child_1 = (TextView) findViewById(R.id.text_child_1);
        text_child_2 = (TextView) findViewById(R.id.text_child_2);
        text_child_3 = (TextView) findViewById(R.id.text_child_3);
        text_child_4 = (TextView) findViewById(R.id.text_child_4);
        text_child_5 = (TextView) findViewById(R.id.text_child_5);

        image_bs_1 = (CircleImageView) findViewById(R.id.image_bs_1);
        image_bs_2 = (CircleImageView) findViewById(R.id.image_bs_2);
        image_bs_3 = (CircleImageView) findViewById(R.id.image_bs_3);
        image_bs_4 = (CircleImageView) findViewById(R.id.image_bs_4);
        text_bs_1 = (TextView) findViewById(R.id.text_bs_1);
        text_bs_2 = (TextView) findViewById(R.id.text_bs_2);
        text_bs_3 = (TextView) findViewById(R.id.text_bs_3);
        text_bs_4 = (TextView) findViewById(R.id.text_bs_4);

        // The requests are started only after all views are bound. Everything else on screen
        // depends on this first reply.
        getUserInfo();
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // A new helper is made for each request, so the listener set here serves only this
        // user-info call.
        GsonRequestHelper requestHelper = new GsonRequestHelper(this);

        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        // Posts user_id and parses the reply into UserInfoBean. The boolean and null arguments are
        // passed through to the helper as they stand.
        requestHelper.sendPOSTRequest("https://api.familyapp.example/api/user/center/getUserInfo", UserInfoBean.class, params, false, null);

        // The reply is handled on three paths: "200" stores the data and continues, "600" sends
        // the user to log in again, and any other code shows the server's msg as a toast.
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object jsonBean) {
                if (jsonBean != null) {
                    UserInfoBean userInfoBean = (UserInfoBean) jsonBean;
                    if (userInfoBean != null) {
                        // Compares code by calling equals on it, so this line expects the parsed
                        // reply to contain a code.
                        if (userInfoBean.code.equals("200")) {
                            // Stored before getRelationData starts, so the partner placeholder and
                            // the share buttons can read name, gender and avatr.
                            userInfoData = userInfoBean.data;
                            // Gender "1" gives the partner avatar a 1 dp border in 0xFFFF9B9F, and
                            // any other value gives 0xFF9BE0FF. dip2px turns the 1 dp into pixels
                            // for the screen density.
                            if (userInfoData.gender.equals("1")) {
                                image_partner.setBorderWidth(DensityUtil.dip2px(RelationDetailActivity.this, 1));
                                image_partner.setBorderColor(0xFFFF9B9F);
                            } else {
                                image_partner.setBorderWidth(DensityUtil.dip2px(RelationDetailActivity.this, 1));
                                image_partner.setBorderColor(0xFF9BE0FF);
                            }
                            // The relation request is chained here rather than started in
                            // initView, so partnerOption never runs before userInfoData is set.
                            getRelationData();
                        } else if (userInfoBean.code.equals("600")) {
                            //需要重新登录
                            LoginUtils.loginAgain(RelationDetailActivity.this);
                        } else {
                            // The server's msg is shown as it stands, and the relation list is not
                            // requested on this path.
                            ToastUtils.showText(RelationDetailActivity.this, userInfoBean.msg);
                        }
                    }
                }
            }

            // Network errors show nothing and start no retry. If this call fails, the relation
            // request never starts and the screen keeps its layout defaults.
            @Override
            public void onError(VolleyError volleyError) {
            }
        });
    }

    /**
     * 获取关系人数据
     */
    private void getRelationData() {
        // Its own helper and listener, separate from the user-info request, with the same user_id
        // parameter.
        GsonRequestHelper requestHelper = new GsonRequestHelper(this);

        Map<String, String> params = new HashMap<>();
        params.put("user_id", userId);
        // Same parameters as the user-info call, but the reply is parsed into RelationBean and the
        // boolean flag is true here.
        requestHelper.sendPOSTRequest("https://api.familyapp.example/api/user/relation/network/getList", RelationBean.class, params, true, null);

        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object jsonBean) {
                if (jsonBean != null) {
                    RelationBean relationBean = (RelationBean) jsonBean;
                    if (relationBean != null) {
                        // On "200", the five lists are pulled from data and handed to the slot
                        // methods. Any other code only shows msg as a toast.
                        if (relationBean.code.equals("200")) {
                            // Each list below may be null. Every option method checks for null and
                            // for an empty list before it reads entries.
                            RelationBean.RelationData relationData = relationBean.data;
                            List<RelationBean.RelationDetailData> me = relationData.me;
                            List<RelationBean.RelationDetailData> parents = relationData.parents;
                            List<RelationBean.RelationDetailData> brothersAndSisters = relationData.brothers_and_sisters;
                            List<RelationBean.RelationDetailData> children = relationData.children;
                            List<RelationBean.RelationDetailData> spouse = relationData.spouse;

                            // The self avatar uses only the first "me" entry. The blurred
                            // background is made right after, and only when that entry exists.
                            if (me != null && me.size() > 0) {
                                // Image loading is asynchronous and uses the app-wide avatar
                                // display options shared by every slot on this screen.
                                ImageLoader.getInstance().displayImage(me.get(0).relation_user_avatr,
                                        image_self, RemesApp.avatar_options);

                                //模糊背景
                                Bitmap bitmap= FastBlurUtils.getBlurBackgroundDrawer(RelationDetailActivity.this);
                                ((ImageView)findViewById(R.id.image_blur)).setImageBitmap(bitmap);
                            }

                            // The four methods write to separate slots and do not depend on one
                            // another's results. Only partnerOption needs userInfoData, which is
                            // set by this point.
                            partnerOption(spouse);
                            parentOption(parents);
                            brotherAndSisterOption(brothersAndSisters);
                            childrenOption(children);
                        } else {
                            // On a non-200 code the slots keep their layout defaults. Unlike
                            // getUserInfo, this reply has no "600" re-login branch.
                            ToastUtils.showText(RelationDetailActivity.this, relationBean.msg);
                        }
                    }
                }
            }

            // Failures here leave the slots as they are, with no message shown.
            @Override
            public void onError(VolleyError volleyError) {
            }
        });
    }

    /**
     * 兄弟姐妹显示
     * @param brothersAndSisters
     */
    public void brotherAndSisterOption(final List<RelationBean.RelationDetailData> brothersAndSisters){
        // A null or empty list takes the final else branch, which hides all four sibling slots and
        // their lines.
        if(brothersAndSisters != null && brothersAndSisters.size() > 0){
            // Each size from 1 to 3 shows that many slots, in list order. Size 4 or more takes the
            // last branch, which shows four.
            if(brothersAndSisters.size() == 1){
                //显示第一个兄弟姐妹
                ImageLoader.getInstance().displayImage(brothersAndSisters.get(0).relation_user_avatr,
                        image_bs_1, RemesApp.avatar_options);
                // Salutation "哥哥" or "弟弟" gives border 0xFF9BE0FF, and any other salutation gives
                // 0xFFFF9B9F. The check calls equals on salutation, so each entry is expected to
                // carry one.
                if(brothersAndSisters.get(0).salutation.equals("哥哥") || brothersAndSisters.get(0).salutation.equals("弟弟")){
                    image_bs_1.setBorderColor(0xFF9BE0FF);
                }else{
                    image_bs_1.setBorderColor(0xFFFF9B9F);
                }
                // The label falls back in three steps: relation_user_name if it is not empty, else
                // salutation, else type_name. For example, an empty name with salutation "哥哥"
                // shows "哥哥".
                if(!TextUtils.isEmpty(brothersAndSisters.get(0).relation_user_name)){
                    text_bs_1.setText(brothersAndSisters.get(0).relation_user_name);
                }else if(!TextUtils.isEmpty(brothersAndSisters.get(0).salutation)){
                    text_bs_1.setText(brothersAndSisters.get(0).salutation);
                }else{
                    text_bs_1.setText(brothersAndSisters.get(0).type_name);
                }
                // The click listener captures the final list, so the id is read from index 0 when
                // the tap happens, not when it is bound.
                image_bs_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipToPersonalCenter(brothersAndSisters.get(0).relation_user_id, image_bs_1);
                    }
                });
                //1-width
                image_bs_1.setVisibility(View.VISIBLE);
                // Slot n goes together with connector lines line_left_n and line_left_(n+4). Here
                // slot 1 shows line_left_1 and line_left_5.
                text_bs_1.setVisibility(View.VISIBLE);
                findViewById(R.id.line_left_1).setVisibility(View.VISIBLE);
                findViewById(R.id.line_left_5).setVisibility(View.VISIBLE);

                //2-close
                image_bs_2.setVisibility(View.INVISIBLE);
                // Hidden slots use INVISIBLE rather than GONE, so each slot keeps its place and
                // the visible slots stay where the layout puts them.
                text_bs_2.setVisibility(View.INVISIBLE);
                findViewById(R.id.line_left_2).setVisibility(View.INVISIBLE);
                findViewById(R.id.line_left_6).setVisibility(View.INVISIBLE);

                //3-close
                image_bs_3.setVisibility(View.INVISIBLE);
                text_bs_3.setVisibility(View.INVISIBLE);
                findViewById(R.id.line_left_3).setVisibility(View.INVISIBLE);
                findViewById(R.id.line_left_7).setVisibility(View.INVISIBLE);

                //4-close
                image_bs_4.setVisibility(View.INVISIBLE);
                text_bs_4.setVisibility(View.INVISIBLE);
                findViewById(R.id.line_left_4).setVisibility(View.INVISIBLE);
                findViewById(R.id.line_left_8).setVisibility(View.INVISIBLE);
            }else if(brothersAndSisters.size() == 2){
                //显示1-2兄弟姐妹
                ImageLoader.getInstance().displayImage(brothersAndSisters.get(0).relation_user_avatr,
                        image_bs_1, RemesApp.avatar_options);
                // With two siblings, entries 0 and 1 fill slots 1 and 2 in order, and slots 3 and
                // 4 with their lines are hidden.
                ImageLoader.getInstance().displayImage(brothersAndSisters.get(1).relation_user_avatr,
                        image_bs_2, RemesApp.avatar_options);
                // Each visible slot gets its own border check. The colour rule is the same one
                // used for the single-sibling case.
                if(brothersAndSisters.get(0).salutation.equals("哥哥") || brothersAndSisters.get(0).salutation.equals("弟弟")){
                    image_bs_1.setBorderColor(0xFF9BE0FF);
                }else{
                    image_bs_1.setBorderColor(0xFFFF9B9F);
                }
                if(brothersAndSisters.get(1).salutation.equals("哥哥") || brothersAndSisters.get(1).salutation.equals("弟弟")){
                    image_bs_2.setBorderColor(0xFF9BE0FF);
                }else{
                    image_bs_2.setBorderColor(0xFFFF9B9F);
                }
                if(!TextUtils.isEmpty(brothersAndSisters.get(0).relation_user_name)){
                    text_bs_1.setText(brothersAndSisters.get(0).relation_user_name);
                }else if(!TextUtils.isEmpty(brothersAndSisters.get(0).salutation)){
                    text_bs_1.setText(brothersAndSisters.get(0).salutation);
                }else{
                    text_bs_1.setText(brothersAndSisters.get(0).type_name);
                }

                if(!TextUtils.isEmpty(brothersAndSisters.get(1).relation_user_name)){
                    text_bs_2.setText(brothersAndSisters.get(1).relation_user_name);
                }else if(!TextUtils.isEmpty(brothersAndSisters.get(1).salutation)){
                    text_bs_2.setText(brothersAndSisters.get(1).salutation);
                }else{
                    text_bs_2.setText(brothersAndSisters.get(1).type_name);
                }
                // Every visible slot gets a fresh listener here, which replaces any listener bound
                // to it before.
                image_bs_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipToPersonalCenter(brothersAndSisters.get(0).relation_user_id, image_bs_1);
                    }
                });
                image_bs_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipToPersonalCenter(brothersAndSisters.get(1).relation_user_id, image_bs_2);
                    }
                });
                //1-width
                image_bs_1.setVisibility(View.VISIBLE);
                text_bs_1.setVisibility(View.VISIBLE);
                findViewById(R.id.line_left_1).setVisibility(View.VISIBLE);
                findViewById(R.id.line_left_5).setVisibility(View.VISIBLE);

                //2-width
                image_bs_2.setVisibility(View.VISIBLE);
                text_bs_2.setVisibility(View.VISIBLE);
                findViewById(R.id.line_left_2).setVisibility(View.VISIBLE);
                findViewById(R.id.line_left_6).setVisibility(View.VISIBLE);

                //3-close
                image_bs_3.setVisibility(View.INVISIBLE);
                text_bs_3.setVisibility(View.INVISIBLE);
                findViewById(R.id.line_left_3).setVisibility(View.INVISIBLE);
                findViewById(R.id.line_left_7).setVisibility(View.INVISIBLE);

                //4-close
                image_bs_4.setVisibility(View.INVISIBLE);
                text_bs_4.setVisibility(View.INVISIBLE);
                findViewById(R.id.line_left_4).setVisibility(View.INVISIBLE);
                findViewById(R.id.line_left_8).setVisibility(View.INVISIBLE);
            }else if(brothersAndSisters.size() == 3){
                //显示1-3兄弟姐妹
                ImageLoader.getInstance().displayImage(brothersAndSisters.get(0).relation_user_avatr,
                        image_bs_1, RemesApp.avatar_options);
                // With three siblings, entries 0, 1 and 2 fill slots 1, 2 and 3, and only slot 4
                // is hidden.
                ImageLoader.getInstance().displayImage(brothersAndSisters.get(1).relation_user_avatr,
                        image_bs_2, RemesApp.avatar_options);
                ImageLoader.getInstance().displayImage(brothersAndSisters.get(2).relation_user_avatr,
                        image_bs_3, RemesApp.avatar_options);
                if(brothersAndSisters.get(0).salutation.equals("哥哥") || brothersAndSisters.get(0).salutation.equals("弟弟")){
                    image_bs_1.setBorderColor(0xFF9BE0FF);
                }else{
                    image_bs_1.setBorderColor(0xFFFF9B9F);
                }
                if(brothersAndSisters.get(1).salutation.equals("哥哥") || brothersAndSisters.get(1).salutation.equals("弟弟")){
                    image_bs_2.setBorderColor(0xFF9BE0FF);
                }else{
                    image_bs_2.setBorderColor(0xFFFF9B9F);
                }
                if(brothersAndSisters.get(2).salutation.equals("哥哥") || brothersAndSisters.get(2).salutation.equals("弟弟")){
                    image_bs_3.setBorderColor(0xFF9BE0FF);
                }else{
                    image_bs_3.setBorderColor(0xFFFF9B9F);
                }
                if(!TextUtils.isEmpty(brothersAndSisters.get(0).relation_user_name)){
                    text_bs_1.setText(brothersAndSisters.get(0).relation_user_name);
                }else if(!TextUtils.isEmpty(brothersAndSisters.get(0).salutation)){
                    text_bs_1.setText(brothersAndSisters.get(0).salutation);
                }else{
                    text_bs_1.setText(brothersAndSisters.get(0).type_name);
                }
                if(!TextUtils.isEmpty(brothersAndSisters.get(1).relation_user_name)){
                    text_bs_2.setText(brothersAndSisters.get(1).relation_user_name);
                }else if(!TextUtils.isEmpty(brothersAndSisters.get(1).salutation)){
                    text_bs_2.setText(brothersAndSisters.get(1).salutation);
                }else{
                    text_bs_2.setText(brothersAndSisters.get(1).type_name);
                }
                if(!TextUtils.isEmpty(brothersAndSisters.get(2).relation_user_name)){
                    text_bs_3.setText(brothersAndSisters.get(2).relation_user_name);
                }else if(!TextUtils.isEmpty(brothersAndSisters.get(2).salutation)){
                    text_bs_3.setText(brothersAndSisters.get(2).salutation);
                }else{
                    text_bs_3.setText(brothersAndSisters.get(2).type_name);
                }
                // Three listeners, each reading its own index from the captured list when tapped.
                image_bs_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipToPersonalCenter(brothersAndSisters.get(0).relation_user_id, image_bs_1);
                    }
                });
                image_bs_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipToPersonalCenter(brothersAndSisters.get(1).relation_user_id, image_bs_2);
                    }
                });
                image_bs_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipToPersonalCenter(brothersAndSisters.get(2).relation_user_id, image_bs_3);
                    }
                });
                //1-width
                image_bs_1.setVisibility(View.VISIBLE);
                text_bs_1.setVisibility(View.VISIBLE);
                findViewById(R.id.line_left_1).setVisibility(View.VISIBLE);
                findViewById(R.id.line_left_5).setVisibility(View.VISIBLE);

                //2-width
                image_bs_2.setVisibility(View.VISIBLE);
                text_bs_2.setVisibility(View.VISIBLE);
                findViewById(R.id.line_left_2).setVisibility(View.VISIBLE);
                findViewById(R.id.line_left_6).setVisibility(View.VISIBLE);

                //3-width
                image_bs_3.setVisibility(View.VISIBLE);
                text_bs_3.setVisibility(View.VISIBLE);
                // Slot 3 shows line_left_3 and line_left_7, following the n and n+4 pairing.
                findViewById(R.id.line_left_3).setVisibility(View.VISIBLE);
                findViewById(R.id.line_left_7).setVisibility(View.VISIBLE);

                //4-close
                image_bs_4.setVisibility(View.INVISIBLE);
                // Slot 4 and its lines line_left_4 and line_left_8 are the only parts hidden in
                // the three-sibling case.
                text_bs_4.setVisibility(View.INVISIBLE);
                findViewById(R.id.line_left_4).setVisibility(View.INVISIBLE);
                findViewById(R.id.line_left_8).setVisibility(View.INVISIBLE);
            }else{
                //显示1-4兄弟姐妹
                ImageLoader.getInstance().displayImage(brothersAndSisters.get(0).relation_user_avatr,
                        image_bs_1, RemesApp.avatar_options);
                // This branch covers any size of four or more. Only entries 0 to 3 are shown, so a
                // fifth sibling onward is dropped from the screen.
                ImageLoader.getInstance().displayImage(brothersAndSisters.get(1).relation_user_avatr,
                        image_bs_2, RemesApp.avatar_options);
                ImageLoader.getInstance().displayImage(brothersAndSisters.get(2).relation_user_avatr,
                        image_bs_3, RemesApp.avatar_options);
                ImageLoader.getInstance().displayImage(brothersAndSisters.get(3).relation_user_avatr,
                        image_bs_4, RemesApp.avatar_options);
                // Same border rule applied to all four slots. Each entry's salutation is expected
                // to be present.
                if(brothersAndSisters.get(0).salutation.equals("哥哥") || brothersAndSisters.get(0).salutation.equals("弟弟")){
                    image_bs_1.setBorderColor(0xFF9BE0FF);
                }else{
                    image_bs_1.setBorderColor(0xFFFF9B9F);
                }
                if(brothersAndSisters.get(1).salutation.equals("哥哥") || brothersAndSisters.get(1).salutation.equals("弟弟")){
                    image_bs_2.setBorderColor(0xFF9BE0FF);
                }else{
                    image_bs_2.setBorderColor(0xFFFF9B9F);
                }
                if(brothersAndSisters.get(2).salutation.equals("哥哥") || brothersAndSisters.get(2).salutation.equals("弟弟")){
                    image_bs_3.setBorderColor(0xFF9BE0FF);
                }else{
                    image_bs_3.setBorderColor(0xFFFF9B9F);
                }
                if(brothersAndSisters.get(3).salutation.equals("哥哥") || brothersAndSisters.get(3).salutation.equals("弟弟")){
                    image_bs_4.setBorderColor(0xFF9BE0FF);
                }else{
                    image_bs_4.setBorderColor(0xFFFF9B9F);
                }
                if(!TextUtils.isEmpty(brothersAndSisters.get(0).relation_user_name)){
                    text_bs_1.setText(brothersAndSisters.get(0).relation_user_name);
                }else if(!TextUtils.isEmpty(brothersAndSisters.get(0).salutation)){
                    text_bs_1.setText(brothersAndSisters.get(0).salutation);
                }else{
                    text_bs_1.setText(brothersAndSisters.get(0).type_name);
                }
                if(!TextUtils.isEmpty(brothersAndSisters.get(1).relation_user_name)){
                    text_bs_2.setText(brothersAndSisters.get(1).relation_user_name);
                }else if(!TextUtils.isEmpty(brothersAndSisters.get(1).salutation)){
                    text_bs_2.setText(brothersAndSisters.get(1).salutation);
                }else{
                    text_bs_2.setText(brothersAndSisters.get(1).type_name);
                }
                if(!TextUtils.isEmpty(brothersAndSisters.get(2).relation_user_name)){
                    text_bs_3.setText(brothersAndSisters.get(2).relation_user_name);
                }else if(!TextUtils.isEmpty(brothersAndSisters.get(2).salutation)){
                    text_bs_3.setText(brothersAndSisters.get(2).salutation);
                }else{
                    text_bs_3.setText(brothersAndSisters.get(2).type_name);
                }
                if(!TextUtils.isEmpty(brothersAndSisters.get(3).relation_user_name)){
                    text_bs_4.setText(brothersAndSisters.get(3).relation_user_name);
                }else if(!TextUtils.isEmpty(brothersAndSisters.get(3).salutation)){
                    text_bs_4.setText(brothersAndSisters.get(3).salutation);
                }else{
                    text_bs_4.setText(brothersAndSisters.get(3).type_name);
                }
                // One listener per slot, slot n opening entry n-1.
                image_bs_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipToPersonalCenter(brothersAndSisters.get(0).relation_user_id, image_bs_1);
                    }
                });
                image_bs_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipToPersonalCenter(brothersAndSisters.get(1).relation_user_id, image_bs_2);
                    }
                });
                image_bs_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipToPersonalCenter(brothersAndSisters.get(2).relation_user_id, image_bs_3);
                    }
                });
                image_bs_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipToPersonalCenter(brothersAndSisters.get(3).relation_user_id, image_bs_4);
                    }
                });
                //1-width
                image_bs_1.setVisibility(View.VISIBLE);
                // All four slots and all eight line_left views are visible in this branch.
                text_bs_1.setVisibility(View.VISIBLE);
                findViewById(R.id.line_left_1).setVisibility(View.VISIBLE);
                findViewById(R.id.line_left_5).setVisibility(View.VISIBLE);

                //2-width
                image_bs_2.setVisibility(View.VISIBLE);
                text_bs_2.setVisibility(View.VISIBLE);
                findViewById(R.id.line_left_2).setVisibility(View.VISIBLE);
                findViewById(R.id.line_left_6).setVisibility(View.VISIBLE);

                //3-width
                image_bs_3.setVisibility(View.VISIBLE);
                text_bs_3.setVisibility(View.VISIBLE);
                findViewById(R.id.line_left_3).setVisibility(View.VISIBLE);
                findViewById(R.id.line_left_7).setVisibility(View.VISIBLE);

                //4-width
                image_bs_4.setVisibility(View.VISIBLE);
                text_bs_4.setVisibility(View.VISIBLE);
                findViewById(R.id.line_left_4).setVisibility(View.VISIBLE);
                findViewById(R.id.line_left_8).setVisibility(View.VISIBLE);
            }
        }else{
            //兄弟姐妹不显示
            //1-close
            image_bs_1.setVisibility(View.INVISIBLE);
            // The empty case hides slots 1 to 4 together with all eight left-side lines.
            text_bs_1.setVisibility(View.INVISIBLE);
            findViewById(R.id.line_left_1).setVisibility(View.INVISIBLE);
            findViewById(R.id.line_left_5).setVisibility(View.INVISIBLE);

            //2-close
            image_bs_2.setVisibility(View.INVISIBLE);
            text_bs_2.setVisibility(View.INVISIBLE);
            findViewById(R.id.line_left_2).setVisibility(View.INVISIBLE);
            findViewById(R.id.line_left_6).setVisibility(View.INVISIBLE);

            //3-close
            image_bs_3.setVisibility(View.INVISIBLE);
            text_bs_3.setVisibility(View.INVISIBLE);
            findViewById(R.id.line_left_3).setVisibility(View.INVISIBLE);
            findViewById(R.id.line_left_7).setVisibility(View.INVISIBLE);

            //4-close
            image_bs_4.setVisibility(View.INVISIBLE);
            text_bs_4.setVisibility(View.INVISIBLE);
            findViewById(R.id.line_left_4).setVisibility(View.INVISIBLE);
            findViewById(R.id.line_left_8).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 子女显示
     * @param children
     */
    public void childrenOption(final List<RelationBean.RelationDetailData> children){
        // A null or empty list hides all five slots and all ten line_below views. Otherwise the
        // list size picks which slots are filled.
        if(children != null && children.size() > 0){
            if(children.size() == 1){
                ImageLoader.getInstance().displayImage(children.get(0).relation_user_avatr,
                        image_child_1, RemesApp.avatar_options);
                // A salutation of "儿子" gives border 0xFF9BE0FF, and any other gives 0xFFFF9B9F.
                // This calls equals on salutation, so each child entry is expected to have one.
                if(children.get(0).salutation.equals("儿子")){
                    image_child_1.setBorderColor(0xFF9BE0FF);
                }else{
                    image_child_1.setBorderColor(0xFFFF9B9F);
                }
                // Same label fallback as the siblings: name, then salutation, then type_name.
                if(!TextUtils.isEmpty(children.get(0).relation_user_name)){
                    text_child_1.setText(children.get(0).relation_user_name);
                }else if(!TextUtils.isEmpty(children.get(0).salutation)){
                    text_child_1.setText(children.get(0).salutation);
                }else{
                    text_child_1.setText(children.get(0).type_name);
                }
                // Binds the tap on slot 1 to child 0's relation_user_id.
                image_child_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipToPersonalCenter(children.get(0).relation_user_id, image_child_1);
                    }
                });

                //1-width
                image_child_1.setVisibility(View.VISIBLE);
                // Slots 2 to 5 stay invisible but keep their space, so slot 1 keeps its position.
                text_child_1.setVisibility(View.VISIBLE);
                //2-close
                image_child_2.setVisibility(View.INVISIBLE);
                text_child_2.setVisibility(View.INVISIBLE);
                //3-close
                image_child_3.setVisibility(View.INVISIBLE);
                text_child_3.setVisibility(View.INVISIBLE);
                //4-close
                image_child_4.setVisibility(View.INVISIBLE);
                text_child_4.setVisibility(View.INVISIBLE);
                //5-close
                image_child_5.setVisibility(View.INVISIBLE);
                text_child_5.setVisibility(View.INVISIBLE);
                //line-width
                findViewById(R.id.line_below_2).setVisibility(View.VISIBLE);
                //line-close
                findViewById(R.id.line_below_3).setVisibility(View.INVISIBLE);
                findViewById(R.id.line_below_4).setVisibility(View.INVISIBLE);
                findViewById(R.id.line_below_5).setVisibility(View.INVISIBLE);
                findViewById(R.id.line_below_6).setVisibility(View.INVISIBLE);
                findViewById(R.id.line_below_7).setVisibility(View.INVISIBLE);
                findViewById(R.id.line_below_8).setVisibility(View.INVISIBLE);
                findViewById(R.id.line_below_9).setVisibility(View.INVISIBLE);
                findViewById(R.id.line_below_10).setVisibility(View.INVISIBLE);
            }else if(children.size() == 2){
                // With two children, slot 1 is skipped: child 0 goes into slot 3 and child 1 into
                // slot 2. A list [A, B] shows B in slot 2 and A in slot 3.
                ImageLoader.getInstance().displayImage(children.get(0).relation_user_avatr,
                        image_child_3, RemesApp.avatar_options);
                if(!TextUtils.isEmpty(children.get(0).relation_user_name)){
                    text_child_3.setText(children.get(0).relation_user_name);
                }else if(!TextUtils.isEmpty(children.get(0).salutation)){
                    text_child_3.setText(children.get(0).salutation);
                }else{
                    text_child_3.setText(children.get(0).type_name);
                }

                // The second child's avatar, label and border all go to slot 2.
                ImageLoader.getInstance().displayImage(children.get(1).relation_user_avatr,
                        image_child_2, RemesApp.avatar_options);
                if(!TextUtils.isEmpty(children.get(1).relation_user_name)){
                    text_child_2.setText(children.get(1).relation_user_name);
                }else if(!TextUtils.isEmpty(children.get(1).salutation)){
                    text_child_2.setText(children.get(1).salutation);
                }else{
                    text_child_2.setText(children.get(1).type_name);
                }
                // The border colours follow the same slot mapping: child 0 colours slot 3 and
                // child 1 colours slot 2.
                if(children.get(0).salutation.equals("儿子")){
                    image_child_3.setBorderColor(0xFF9BE0FF);
                }else{
                    image_child_3.setBorderColor(0xFFFF9B9F);
                }
                if(children.get(1).salutation.equals("儿子")){
                    image_child_2.setBorderColor(0xFF9BE0FF);
                }else{
                    image_child_2.setBorderColor(0xFFFF9B9F);
                }

                // The listeners keep that mapping too, so tapping slot 3 opens child 0.
                image_child_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipToPersonalCenter(children.get(0).relation_user_id, image_child_3);
                    }
                });
                image_child_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipToPersonalCenter(children.get(1).relation_user_id, image_child_2);
                    }
                });
                //1-close
                image_child_1.setVisibility(View.INVISIBLE);
                // Slot 1 is hidden in the two-child case, and only slots 2 and 3 are visible.
                text_child_1.setVisibility(View.INVISIBLE);
                //2-width
                image_child_2.setVisibility(View.VISIBLE);
                text_child_2.setVisibility(View.VISIBLE);
                //3-width
                image_child_3.setVisibility(View.VISIBLE);
                text_child_3.setVisibility(View.VISIBLE);
                //4-close
                image_child_4.setVisibility(View.INVISIBLE);
                text_child_4.setVisibility(View.INVISIBLE);
                //5-close
                image_child_5.setVisibility(View.INVISIBLE);
                text_child_5.setVisibility(View.INVISIBLE);
                //line-close
                findViewById(R.id.line_below_2).setVisibility(View.INVISIBLE);
                //line-width
                findViewById(R.id.line_below_3).setVisibility(View.VISIBLE);
                // The two-child layout shows line_below_3 to 6 and hides line_below_2 and 7 to 10.
                findViewById(R.id.line_below_4).setVisibility(View.VISIBLE);
                findViewById(R.id.line_below_5).setVisibility(View.VISIBLE);
                findViewById(R.id.line_below_6).setVisibility(View.VISIBLE);
                //line-close
                findViewById(R.id.line_below_7).setVisibility(View.INVISIBLE);
                findViewById(R.id.line_below_8).setVisibility(View.INVISIBLE);
                findViewById(R.id.line_below_9).setVisibility(View.INVISIBLE);
                findViewById(R.id.line_below_10).setVisibility(View.INVISIBLE);
            }else if(children.size() == 3){
                // With three children, the order is direct: children 0, 1 and 2 go into slots 1, 2
                // and 3.
                ImageLoader.getInstance().displayImage(children.get(0).relation_user_avatr,
                        image_child_1, RemesApp.avatar_options);
                if(!TextUtils.isEmpty(children.get(0).relation_user_name)){
                    text_child_1.setText(children.get(0).relation_user_name);
                }else if(!TextUtils.isEmpty(children.get(0).salutation)){
                    text_child_1.setText(children.get(0).salutation);
                }else{
                    text_child_1.setText(children.get(0).type_name);
                }
                ImageLoader.getInstance().displayImage(children.get(1).relation_user_avatr,
                        image_child_2, RemesApp.avatar_options);
                if(!TextUtils.isEmpty(children.get(1).relation_user_name)){
                    text_child_2.setText(children.get(1).relation_user_name);
                }else if(!TextUtils.isEmpty(children.get(1).salutation)){
                    text_child_2.setText(children.get(1).salutation);
                }else{
                    text_child_2.setText(children.get(1).type_name);
                }
                ImageLoader.getInstance().displayImage(children.get(2).relation_user_avatr,
                        image_child_3, RemesApp.avatar_options);
                if(!TextUtils.isEmpty(children.get(2).relation_user_name)){
                    text_child_3.setText(children.get(2).relation_user_name);
                }else if(!TextUtils.isEmpty(children.get(2).salutation)){
                    text_child_3.setText(children.get(2).salutation);
                }else{
                    text_child_3.setText(children.get(2).type_name);
                }
                // One border check per child, with the same "儿子" rule.
                if(children.get(0).salutation.equals("儿子")){
                    image_child_1.setBorderColor(0xFF9BE0FF);
                }else{
                    image_child_1.setBorderColor(0xFFFF9B9F);
                }
                if(children.get(1).salutation.equals("儿子")){
                    image_child_2.setBorderColor(0xFF9BE0FF);
                }else{
                    image_child_2.setBorderColor(0xFFFF9B9F);
                }
                if(children.get(2).salutation.equals("儿子")){
                    image_child_3.setBorderColor(0xFF9BE0FF);
                }else{
                    image_child_3.setBorderColor(0xFFFF9B9F);
                }
                // Three listeners, each opening its own child's relation_user_id.
                image_child_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipToPersonalCenter(children.get(0).relation_user_id, image_child_1);
                    }
                });
                image_child_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipToPersonalCenter(children.get(1).relation_user_id, image_child_2);
                    }
                });
                image_child_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipToPersonalCenter(children.get(2).relation_user_id, image_child_3);
                    }
                });
                //1-width
                image_child_1.setVisibility(View.VISIBLE);
                // Slots 1 to 3 are visible, and 4 and 5 are hidden.
                text_child_1.setVisibility(View.VISIBLE);
                //2-width
                image_child_2.setVisibility(View.VISIBLE);
                text_child_2.setVisibility(View.VISIBLE);
                //3-width
                image_child_3.setVisibility(View.VISIBLE);
                text_child_3.setVisibility(View.VISIBLE);
                //4-close
                image_child_4.setVisibility(View.INVISIBLE);
                text_child_4.setVisibility(View.INVISIBLE);
                //5-close
                image_child_5.setVisibility(View.INVISIBLE);
                text_child_5.setVisibility(View.INVISIBLE);
                //line-width
                findViewById(R.id.line_below_2).setVisibility(View.VISIBLE);
                //line-width
                findViewById(R.id.line_below_3).setVisibility(View.VISIBLE);
                // The three-child layout shows line_below_2 to 6 and hides 7 to 10.
                findViewById(R.id.line_below_4).setVisibility(View.VISIBLE);
                findViewById(R.id.line_below_5).setVisibility(View.VISIBLE);
                findViewById(R.id.line_below_6).setVisibility(View.VISIBLE);
                //line-close
                findViewById(R.id.line_below_7).setVisibility(View.INVISIBLE);
                findViewById(R.id.line_below_8).setVisibility(View.INVISIBLE);
                findViewById(R.id.line_below_9).setVisibility(View.INVISIBLE);
                findViewById(R.id.line_below_10).setVisibility(View.INVISIBLE);
            }else if(children.size() == 4){
                // With four children, slot 1 is skipped again: child 0 goes into slot 5, and
                // children 1, 2 and 3 go into slots 2, 3 and 4. A list [A, B, C, D] shows B, C, D
                // in slots 2 to 4 and A in slot 5.
                ImageLoader.getInstance().displayImage(children.get(0).relation_user_avatr,
                        image_child_5, RemesApp.avatar_options);
                if(!TextUtils.isEmpty(children.get(0).relation_user_name)){
                    text_child_5.setText(children.get(0).relation_user_name);
                }else if(!TextUtils.isEmpty(children.get(0).salutation)){
                    text_child_5.setText(children.get(0).salutation);
                }else{
                    text_child_5.setText(children.get(0).type_name);
                }
                // Child 1 goes into slot 2, following the four-child mapping.
                ImageLoader.getInstance().displayImage(children.get(1).relation_user_avatr,
                        image_child_2, RemesApp.avatar_options);
                if(!TextUtils.isEmpty(children.get(1).relation_user_name)){
                    text_child_2.setText(children.get(1).relation_user_name);
                }else if(!TextUtils.isEmpty(children.get(1).salutation)){
                    text_child_2.setText(children.get(1).salutation);
                }else{
                    text_child_2.setText(children.get(1).type_name);
                }
                ImageLoader.getInstance().displayImage(children.get(2).relation_user_avatr,
                        image_child_3, RemesApp.avatar_options);
                if(!TextUtils.isEmpty(children.get(2).relation_user_name)){
                    text_child_3.setText(children.get(2).relation_user_name);
                }else if(!TextUtils.isEmpty(children.get(2).salutation)){
                    text_child_3.setText(children.get(2).salutation);
                }else{
                    text_child_3.setText(children.get(2).type_name);
                }
                // Child 3 goes into slot 4, completing slots 2 to 5.
                ImageLoader.getInstance().displayImage(children.get(3).relation_user_avatr,
                        image_child_4, RemesApp.avatar_options);
                if(!TextUtils.isEmpty(children.get(3).relation_user_name)){
                    text_child_4.setText(children.get(3).relation_user_name);
                }else if(!TextUtils.isEmpty(children.get(3).salutation)){
                    text_child_4.setText(children.get(3).salutation);
                }else{
                    text_child_4.setText(children.get(3).type_name);
                }
                // Borders follow the same shifted mapping, so child 0's colour lands on slot 5.
                if(children.get(0).salutation.equals("儿子")){
                    image_child_5.setBorderColor(0xFF9BE0FF);
                }else{
                    image_child_5.setBorderColor(0xFFFF9B9F);
                }
                if(children.get(1).salutation.equals("儿子")){
                    image_child_2.setBorderColor(0xFF9BE0FF);
                }else{
                    image_child_2.setBorderColor(0xFFFF9B9F);
                }
                if(children.get(2).salutation.equals("儿子")){
                    image_child_3.setBorderColor(0xFF9BE0FF);
                }else{
                    image_child_3.setBorderColor(0xFFFF9B9F);
                }
                if(children.get(3).salutation.equals("儿子")){
                    image_child_4.setBorderColor(0xFF9BE0FF);
                }else{
                    image_child_4.setBorderColor(0xFFFF9B9F);
                }
                // Slot 5's listener opens child 0, matching where that child's avatar was drawn.
                image_child_5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipToPersonalCenter(children.get(0).relation_user_id, image_child_5);
                    }
                });
                image_child_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipToPersonalCenter(children.get(1).relation_user_id, image_child_2);
                    }
                });
                image_child_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipToPersonalCenter(children.get(2).relation_user_id, image_child_3);
                    }
                });
                image_child_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipToPersonalCenter(children.get(3).relation_user_id, image_child_4);
                    }
                });
                //1-close
                image_child_1.setVisibility(View.INVISIBLE);
                // Slot 1 is the only child slot hidden in the four-child layout.
                text_child_1.setVisibility(View.INVISIBLE);
                //2-width
                image_child_2.setVisibility(View.VISIBLE);
                text_child_2.setVisibility(View.VISIBLE);
                //3-width
                image_child_3.setVisibility(View.VISIBLE);
                text_child_3.setVisibility(View.VISIBLE);
                //4-width
                image_child_4.setVisibility(View.VISIBLE);
                text_child_4.setVisibility(View.VISIBLE);
                //5-width
                image_child_5.setVisibility(View.VISIBLE);
                text_child_5.setVisibility(View.VISIBLE);
                //line-close
                findViewById(R.id.line_below_2).setVisibility(View.INVISIBLE);
                //line-width
                findViewById(R.id.line_below_3).setVisibility(View.VISIBLE);
                // The four-child layout shows line_below_3 to 10 and hides only line_below_2.
                findViewById(R.id.line_below_4).setVisibility(View.VISIBLE);
                findViewById(R.id.line_below_5).setVisibility(View.VISIBLE);
                findViewById(R.id.line_below_6).setVisibility(View.VISIBLE);
                //line-width
                findViewById(R.id.line_below_7).setVisibility(View.VISIBLE);
                findViewById(R.id.line_below_8).setVisibility(View.VISIBLE);
                findViewById(R.id.line_below_9).setVisibility(View.VISIBLE);
                findViewById(R.id.line_below_10).setVisibility(View.VISIBLE);
            }else{
                //子女大于4
                ImageLoader.getInstance().displayImage(children.get(0).relation_user_avatr,
                        image_child_1, RemesApp.avatar_options);
                // This branch runs for five or more children. Children 0 to 4 go into slots 1 to 5
                // in order, and entries past index 4 are not shown.
                if(!TextUtils.isEmpty(children.get(0).relation_user_name)){
                    text_child_1.setText(children.get(0).relation_user_name);
                }else if(!TextUtils.isEmpty(children.get(0).salutation)){
                    text_child_1.setText(children.get(0).salutation);
                }else{
                    text_child_1.setText(children.get(0).type_name);
                }
                ImageLoader.getInstance().displayImage(children.get(1).relation_user_avatr,
                        image_child_2, RemesApp.avatar_options);
                if(!TextUtils.isEmpty(children.get(1).relation_user_name)){
                    text_child_2.setText(children.get(1).relation_user_name);
                }else if(!TextUtils.isEmpty(children.get(1).salutation)){
                    text_child_2.setText(children.get(1).salutation);
                }else{
                    text_child_2.setText(children.get(1).type_name);
                }
                ImageLoader.getInstance().displayImage(children.get(2).relation_user_avatr,
                        image_child_3, RemesApp.avatar_options);
                if(!TextUtils.isEmpty(children.get(2).relation_user_name)){
                    text_child_3.setText(children.get(2).relation_user_name);
                }else if(!TextUtils.isEmpty(children.get(2).salutation)){
                    text_child_3.setText(children.get(2).salutation);
                }else{
                    text_child_3.setText(children.get(2).type_name);
                }
                ImageLoader.getInstance().displayImage(children.get(3).relation_user_avatr,
                        image_child_4, RemesApp.avatar_options);
                if(!TextUtils.isEmpty(children.get(3).relation_user_name)){
                    text_child_4.setText(children.get(3).relation_user_name);
                }else if(!TextUtils.isEmpty(children.get(3).salutation)){
                    text_child_4.setText(children.get(3).salutation);
                }else{
                    text_child_4.setText(children.get(3).type_name);
                }
                ImageLoader.getInstance().displayImage(children.get(4).relation_user_avatr,
                        image_child_5, RemesApp.avatar_options);
                if(!TextUtils.isEmpty(children.get(4).relation_user_name)){
                    text_child_5.setText(children.get(4).relation_user_name);
                }else if(!TextUtils.isEmpty(children.get(4).salutation)){
                    text_child_5.setText(children.get(4).salutation);
                }else{
                    text_child_5.setText(children.get(4).type_name);
                }
                // Five separate border checks, one per visible slot, with the same "儿子" rule.
                if(children.get(0).salutation.equals("儿子")){
                    image_child_1.setBorderColor(0xFF9BE0FF);
                }else{
                    image_child_1.setBorderColor(0xFFFF9B9F);
                }
                if(children.get(1).salutation.equals("儿子")){
                    image_child_2.setBorderColor(0xFF9BE0FF);
                }else{
                    image_child_2.setBorderColor(0xFFFF9B9F);
                }
                if(children.get(2).salutation.equals("儿子")){
                    image_child_3.setBorderColor(0xFF9BE0FF);
                }else{
                    image_child_3.setBorderColor(0xFFFF9B9F);
                }
                if(children.get(3).salutation.equals("儿子")){
                    image_child_4.setBorderColor(0xFF9BE0FF);
                }else{
                    image_child_4.setBorderColor(0xFFFF9B9F);
                }
                if(children.get(4).salutation.equals("儿子")){
                    image_child_5.setBorderColor(0xFF9BE0FF);
                }else{
                    image_child_5.setBorderColor(0xFFFF9B9F);
                }

                // Five listeners, slot n opening child n-1.
                image_child_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipToPersonalCenter(children.get(0).relation_user_id, image_child_1);
                    }
                });
                image_child_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipToPersonalCenter(children.get(1).relation_user_id, image_child_2);
                    }
                });
                image_child_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipToPersonalCenter(children.get(2).relation_user_id, image_child_3);
                    }
                });
                image_child_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipToPersonalCenter(children.get(3).relation_user_id, image_child_4);
                    }
                });
                image_child_5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipToPersonalCenter(children.get(4).relation_user_id, image_child_5);
                    }
                });
                //1-width
                image_child_1.setVisibility(View.VISIBLE);
                // All five child slots are visible.
                text_child_1.setVisibility(View.VISIBLE);
                //2-width
                image_child_2.setVisibility(View.VISIBLE);
                text_child_2.setVisibility(View.VISIBLE);
                //3-width
                image_child_3.setVisibility(View.VISIBLE);
                text_child_3.setVisibility(View.VISIBLE);
                //4-width
                image_child_4.setVisibility(View.VISIBLE);
                text_child_4.setVisibility(View.VISIBLE);
                //5-width
                image_child_5.setVisibility(View.VISIBLE);
                text_child_5.setVisibility(View.VISIBLE);
                //line-width
                findViewById(R.id.line_below_2).setVisibility(View.VISIBLE);
                //line-width
                findViewById(R.id.line_below_3).setVisibility(View.VISIBLE);
                // Every line from line_below_2 to line_below_10 is visible in this branch.
                findViewById(R.id.line_below_4).setVisibility(View.VISIBLE);
                findViewById(R.id.line_below_5).setVisibility(View.VISIBLE);
                findViewById(R.id.line_below_6).setVisibility(View.VISIBLE);
                //line-width
                findViewById(R.id.line_below_7).setVisibility(View.VISIBLE);
                findViewById(R.id.line_below_8).setVisibility(View.VISIBLE);
                findViewById(R.id.line_below_9).setVisibility(View.VISIBLE);
                findViewById(R.id.line_below_10).setVisibility(View.VISIBLE);
            }
        }else{
            //子女不显示
            //1-close
            image_child_1.setVisibility(View.INVISIBLE);
            // The empty case hides all five child slots.
            text_child_1.setVisibility(View.INVISIBLE);
            //2-close
            image_child_2.setVisibility(View.INVISIBLE);
            text_child_2.setVisibility(View.INVISIBLE);
            //3-close
            image_child_3.setVisibility(View.INVISIBLE);
            text_child_3.setVisibility(View.INVISIBLE);
            //4-close
            image_child_4.setVisibility(View.INVISIBLE);
            text_child_4.setVisibility(View.INVISIBLE);
            //5-close
            image_child_5.setVisibility(View.INVISIBLE);
            text_child_5.setVisibility(View.INVISIBLE);
            //line-close
            findViewById(R.id.line_below_1).setVisibility(View.INVISIBLE);
            //line-close
            findViewById(R.id.line_below_2).setVisibility(View.INVISIBLE);
            // All ten line_below views are hidden, line_below_1 included, when there are no
            // children.
            findViewById(R.id.line_below_3).setVisibility(View.INVISIBLE);
            findViewById(R.id.line_below_4).setVisibility(View.INVISIBLE);
            findViewById(R.id.line_below_5).setVisibility(View.INVISIBLE);
            findViewById(R.id.line_below_6).setVisibility(View.INVISIBLE);
            //line-close
            findViewById(R.id.line_below_7).setVisibility(View.INVISIBLE);
            findViewById(R.id.line_below_8).setVisibility(View.INVISIBLE);
            findViewById(R.id.line_below_9).setVisibility(View.INVISIBLE);
            findViewById(R.id.line_below_10).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 伴侣显示
     * @param spouse
     */
    public void partnerOption(final List<RelationBean.RelationDetailData> spouse){
        // Only the first spouse entry is shown. Any further entries are ignored.
        if(spouse != null && spouse.size() > 0) {
            //伴侣
            ImageLoader.getInstance().displayImage(spouse.get(0).relation_user_avatr,
                    image_partner, RemesApp.avatar_options);
            // A filled slot gets a 0xFFFFFFFF label, while the placeholder below uses 0xFF868686,
            // so the two states look different.
            text_partner.setTextColor(0xFFFFFFFF);
            // Same label fallback as the other slots: name, then salutation, then type_name.
            if(!TextUtils.isEmpty(spouse.get(0).relation_user_name)){
                text_partner.setText(spouse.get(0).relation_user_name);
            }else if(!TextUtils.isEmpty(spouse.get(0).salutation)){
                text_partner.setText(spouse.get(0).salutation);
            }else{
                text_partner.setText(spouse.get(0).type_name);
            }
            // The partner avatar opens the spouse's own personal page.
            image_partner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    skipToPersonalCenter(spouse.get(0).relation_user_id, image_partner);
                }
            });

        }else{
            //无伴侣，显示待添加
            text_partner.setText("待添加");
            // Grey label colour for the "待添加" placeholder.
            text_partner.setTextColor(0xFF868686);
            // Reads userInfoData.gender. Gender "1" shows the relation_detail_woman image and any
            // other value shows relation_detail_man. This is set by now because this method only
            // runs after getUserInfo stored the data.
            if (userInfoData.gender.equals("1")) {
                image_partner.setImageResource(R.mipmap.relation_detail_woman);
            } else {
                image_partner.setImageResource(R.mipmap.relation_detail_man);
            }
        }
    }

    /**
     * 父母显示
     * @param parents
     */
    public void parentOption(final List<RelationBean.RelationDetailData> parents){
        // Index 0 is always drawn as father and index 1 as mother. Two or more entries use only
        // the first two, and one entry leaves the mother as a placeholder.
        if(parents != null && parents.size() > 0){
            // With a single parent, that entry fills the father slot, whatever the entry's
            // salutation says.
            if(parents.size() == 1){
                //父亲
                ImageLoader.getInstance().displayImage(parents.get(0).relation_user_avatr,
                        image_father, RemesApp.avatar_options);
                // The label turns white only when a real parent fills the slot.
                text_father.setTextColor(0xFFFFFFFF);
                // The last fallback is the literal "父亲" rather than type_name, unlike the other
                // relatives.
                if(!TextUtils.isEmpty(parents.get(0).relation_user_name)){
                    text_father.setText(parents.get(0).relation_user_name);
                }else if(!TextUtils.isEmpty(parents.get(0).salutation)){
                    text_father.setText(parents.get(0).salutation);
                }else{
                    text_father.setText("父亲");
                }
                // The father avatar opens parent 0's personal page.
                image_father.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipToPersonalCenter(parents.get(0).relation_user_id, image_father);
                    }
                });

                //母亲显示待添加
                image_mother.setImageResource(R.mipmap.relation_detail_woman);
                // The mother slot shows the woman placeholder image and the grey "待添加" text, with
                // no click listener bound in this branch.
                text_mother.setText("待添加");
                text_mother.setTextColor(0xFF868686);
            }else{
                //父亲
                ImageLoader.getInstance().displayImage(parents.get(0).relation_user_avatr,
                        image_father, RemesApp.avatar_options);
                // The branch for two or more parents fills both slots. Entries past index 1 are
                // not read.
                text_father.setTextColor(0xFFFFFFFF);
                if(!TextUtils.isEmpty(parents.get(0).relation_user_name)){
                    text_father.setText(parents.get(0).relation_user_name);
                }else if(!TextUtils.isEmpty(parents.get(0).salutation)){
                    text_father.setText(parents.get(0).salutation);
                }else{
                    text_father.setText("父亲");
                }
                //母亲
                ImageLoader.getInstance().displayImage(parents.get(1).relation_user_avatr,
                        image_mother, RemesApp.avatar_options);
                // The mother label turns white and falls back to the literal "母亲" when both name
                // and salutation are empty.
                text_mother.setTextColor(0xFFFFFFFF);
                if(!TextUtils.isEmpty(parents.get(1).relation_user_name)){
                    text_mother.setText(parents.get(1).relation_user_name);
                }else if(!TextUtils.isEmpty(parents.get(1).salutation)){
                    text_mother.setText(parents.get(1).salutation);
                }else{
                    text_mother.setText("母亲");
                }
                // Each parent avatar opens that parent's own page.
                image_father.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipToPersonalCenter(parents.get(0).relation_user_id, image_father);
                    }
                });
                image_mother.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipToPersonalCenter(parents.get(1).relation_user_id, image_mother);
                    }
                });
            }
        }else{
            //父母均显示待添加
            image_father.setImageResource(R.mipmap.relation_detail_man);
            // With no parents, both slots show their placeholder image and the grey "待添加" label.
            text_father.setText("待添加");
            text_father.setTextColor(0xFF868686);
            image_mother.setImageResource(R.mipmap.relation_detail_woman);
            text_mother.setText("待添加");
            text_mother.setTextColor(0xFF868686);
        }
    }

    /**
     * 跳转到个人信息界面
     */
    private void skipToPersonalCenter(String userId, ImageView imageView) {
        // The id is passed under the same "userId" key this activity reads, so the target gets the
        // id the same way this screen does.
        Intent intent = new Intent(this, PersonalCenterActivity.class);
        intent.putExtra("userId", userId);
        // The scene transition pairs the tapped avatar with the shared-element name
        // "centerAvatar", so the tapped image animates into the opened page.
        startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, imageView, "centerAvatar").toBundle());
    }

    /**
     * back
     * @param view
     */
    public void back(View view){
        // Finishes this activity, returning to the previous screen.
        finish();
    }

    /**
     * share
     * @param view
     */
    public void share(View view){
        // The popup is anchored to the app background view, and its screen position drives the
        // offset in showSharePop.
        showSharePop(findViewById(R.id.custom_id_app_background));
    }

    /**
     * 显示分享框
     * @param v
     */
    private void showSharePop(View v) {
        // Returns early while a popup is already showing, so repeated taps do not stack several
        // popups.
        if (popupShareWindow != null && popupShareWindow.isShowing()) {
            return;
        }
        // Inflated with no parent, so the popup's own width and height set below decide its size.
        RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.share_two_code_menu, null);

        // Full screen width, with height taken from the content.
        popupShareWindow = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        //设置透明度
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the whole activity window to 0.4 alpha while the popup is open.
        // popopDismissListener sets it back to 1.
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);

        // 设置弹出窗体可获取焦点
        popupShareWindow.setFocusable(true);
        // An empty background drawable together with setFocusable lets outside touches and the
        // back key dismiss the popup.
        popupShareWindow.setBackgroundDrawable(new BitmapDrawable());
        popupShareWindow.setAnimationStyle(R.style.Popupwindow);

        // y is the negated screen top of the anchor. For example, an anchor whose top is at 72 px
        // gives a y offset of -72 from the bottom-left gravity.
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        // 在左下角弹出
        popupShareWindow.showAtLocation(v, Gravity.LEFT | Gravity.BOTTOM, 0, -loc[1]);
        // The buttons are wired on the same inflated view the popup shows, after the window has
        // been created.
        setShareButtonListeners(view);

        // 添加pop窗口关闭事件
        popupShareWindow.setOnDismissListener(new popopDismissListener());
    }

    //设置窗口关闭监听
    class popopDismissListener implements PopupWindow.OnDismissListener {
        /**
         * Sets window alpha back to 1 so the activity is no longer dimmed once the popup closes.
         */
        @Override
        public void onDismiss() {
            //设置透明度
            final WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1f;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(lp);
        }
    }

    /**
     * 转发按钮监听
     * @param popupView
     */
    private void setShareButtonListeners(RelativeLayout popupView) {
        // Looks up the cancel text and the five target rows inside the popup's own view, not the
        // activity.
        TextView btn_cancel = (TextView) popupView.findViewById(R.id.text_cancel);
        LinearLayout layout_wx = (LinearLayout) popupView.findViewById(R.id.layout_wx);
        LinearLayout layout_circle = (LinearLayout) popupView.findViewById(R.id.layout_circle);
        LinearLayout layout_qq = (LinearLayout) popupView.findViewById(R.id.layout_qq);
        LinearLayout layout_sina = (LinearLayout) popupView.findViewById(R.id.layout_sina);
        LinearLayout layout_link = (LinearLayout) popupView.findViewById(R.id.layout_link);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the popup without sharing. The dismiss listener then restores the window
                // alpha.
                popupShareWindow.dismiss();
            }
        });
        layout_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every target dismisses the popup first, then checks userInfoData. If user info
                // never loaded, the popup just closes and nothing is shared.
                popupShareWindow.dismiss();
                if (userInfoData == null) return;
                // Shares the link as a web page with the app title, a summary built from the
                // user's name such as "【A】的族谱", and the avatar URL as the thumbnail.
                WxShareUtils.shareWxWeb(RelationDetailActivity.this, shareUrl, "Remes静夜思", "【" + userInfoData.name + "】的族谱", userInfoData.avatr, null);
            }
        });
        layout_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupShareWindow.dismiss();
                if (userInfoData == null) return;
                // Same content as the WeChat share, but sent to Moments.
                WxShareUtils.shareCircleWeb(RelationDetailActivity.this, shareUrl, "Remes静夜思", "【" + userInfoData.name + "】的族谱", userInfoData.avatr, null);
            }
        });
        layout_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupShareWindow.dismiss();
                if (userInfoData == null) return;
                // The QQ request is built as a Bundle of key and value pairs. Its result arrives
                // at uiListener directly or through onActivityResult.
                final Bundle params = new Bundle();
                params.putInt("req_type", 1);
                params.putString("title", "Remes静夜思");
                params.putString("summary", "【" + userInfoData.name + "】的族谱");
                params.putString("targetUrl", shareUrl);
                params.putString("imageUrl", userInfoData.avatr);
                params.putString("appName", "Remes静夜思");
                mTencent.shareToQQ(RelationDetailActivity.this, params, uiListener);
            }
        });
        layout_sina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupShareWindow.dismiss();
                if (userInfoData == null) return;
                // Weibo builds its text and image from userInfoData, which is why the null check
                // comes first.
                sendWebPageMessage();
            }
        });
        layout_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupShareWindow.dismiss();
                // Copy-link needs only shareUrl, so it is the one target that works even when user
                // info failed to load.
                Utils.copyClip(RelationDetailActivity.this, shareUrl);
            }
        });
    }

    /**
     * 发送微博
     */
    private void sendWebPageMessage() {
        // Puts a text part and an image part into one message, both built from userInfoData, and
        // hands it to the handler registered in initView.
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息
        weiboMessage.textObject = getTextObj();
        weiboMessage.imageObject = getImageObj();
        shareHandler.shareMessage(weiboMessage, false);
    }

    /**
     * 微博传输的文字对象
     *
     * @return
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        // Name, fixed attribution and link are joined into one string. For example, name "A" gives
        // "【A】的族谱——（分享自 @Remes静夜思）" followed directly by shareUrl.
        textObject.text = "【" + userInfoData.name + "】的族谱——（分享自 @Remes静夜思）" + shareUrl;
        return textObject;
    }

    /**
     * 微博传输的图片对象
     *
     * @return
     */
    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        // The image comes from the avatar URL through WxShareUtils.getBitmap and is attached as
        // the Weibo image.
        imageObject.setImageObject(WxShareUtils.getBitmap(userInfoData.avatr));
        return imageObject;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results are routed by request code: 10103 goes to Tencent, and only when resultCode is
        // RESULT_OK. Every other code goes to the Weibo handler.
        super.onActivityResult(requestCode, resultCode, data);
        // 10103: QQ分享的请求码
        if (requestCode == 10103) {
            if (resultCode == RESULT_OK) {//成功
                // Passes the returned data to Tencent, which reports the outcome to
                // BaseUiListener.
                mTencent.handleLoginData(data, uiListener);
            }
        } else {
            // Any request code other than 10103 is handed to the Weibo handler, which reports
            // through BaseWbShareCallback.
            shareHandler.doResultIntent(data, wbShareCallback);
        }
    }

    /**
     * 分享的结果回调
     */
    private class BaseWbShareCallback implements WbShareCallback {
        /**
         * Each Weibo outcome shows a matching toast: success, cancel or failure.
         */
        @Override
        public void onWbShareSuccess() {
            ToastUtils.showText(RelationDetailActivity.this, "分享成功");
        }

        @Override
        public void onWbShareCancel() {
            ToastUtils.showText(RelationDetailActivity.this, "分享取消");
        }

        @Override
        public void onWbShareFail() {
            ToastUtils.showText(RelationDetailActivity.this, "分享失败");
        }
    }

    /**
     * qq分享回调
     */
    private class BaseUiListener implements IUiListener {

        /**
         * QQ outcomes show the same three toasts as Weibo. The returned object is not read.
         */
        @Override
        public void onComplete(Object o) {
            ToastUtils.showText(RelationDetailActivity.this, "分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtils.showText(RelationDetailActivity.this, "分享失败");
        }

        @Override
        public void onCancel() {
            ToastUtils.showText(RelationDetailActivity.this, "分享取消");
        }
    }

    @Override
    public void notifyByThemeChanged() {
        // Only gets the theme helper instance with this activity's context. This method redraws
        // nothing on screen.
        MarioResourceHelper.getInstance(getContext());
    }
}
