/*
 * Shows a QR-code invitation card for one group chat and lets the user save or share it. initView
 * sizes the card and reads any group data passed in the Intent, then a chain of POST requests
 * fills in the rest: background image, then either the QR URL directly or the group detail and
 * member list first. The QR URL is drawn into myTwoCodeBitmap, and after layout the whole card
 * view is captured into codeLayoutBmp. Saving writes the bare QR bitmap, while the WeChat,
 * Moments, QQ and Weibo actions share the captured card. QQ and Weibo results come back through
 * onActivityResult into the two listener classes at the end.
 */
package com.symevik.remes.ui.friend;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import com.symevik.remes.ui.friend.bean.GroupDetailBean;
import com.symevik.remes.ui.friend.bean.GroupPeopleBean;
import com.symevik.remes.ui.friend.bean.GroupUserBgBean;
import com.symevik.remes.ui.friend.bean.TwoCodeBean;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.PictureUtils;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.king.zxing.util.CodeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.othershe.combinebitmap.CombineBitmap;
import com.othershe.combinebitmap.layout.DingLayoutManager;
import com.othershe.combinebitmap.listener.OnProgressListener;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupTwoCodeActivity extends BaseActivity {
    /**
     * Group id taken from the Intent; used as the fallback request id, for the detail and member
     * requests, and in the saved file name.
     */
    private String group_id;
    /**
     * Either passed in through the Intent or filled in later by getGroupDetail; when both this and
     * groupPeopleBean are non-null on entry, the detail and member requests are skipped.
     */
    private GroupDetailBean.GroupDetailData groupDetailData;
    /**
     * Either passed in through the Intent or stored by getGroupPeople when the member request
     * returns code "200".
     */
    private GroupPeopleBean groupPeopleBean;
    private ImageView image_group;
    private TextView text_group_name;
    private ImageView image_two_code;
    /**
     * The bare QR bitmap produced in getTwoCodeUrl; save writes this one, not the card snapshot.
     */
    private Bitmap myTwoCodeBitmap  ;
    /**
     * Snapshot of the whole layout_center card, QR included; every share action except copy-link
     * sends this bitmap, and it stays null until the layout pass after the QR arrives.
     */
    private Bitmap codeLayoutBmp;
    private PopupWindow popupShareWindow; //分享二维码弹窗
    /**
     * Target file reused by save and by the QQ share, so each assignment replaces the previous
     * path.
     */
    private File twoCodeFile;

    //微博分享
    private WbShareHandler shareHandler;
    private BaseWbShareCallback wbShareCallback = new BaseWbShareCallback();
    /**
     * Fixed link copied by the copy-link action; it is not the QR URL returned by the server.
     */
    public static final String share_url = "https://share.appsite.example/#/upload";

    //QQ分享
    private Tencent mTencent;
    private BaseUiListener uiListener = new BaseUiListener();


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_two_code);
        TopBarUtils.initStatusBar(this); //沉浸式状态栏
        initView();
    }


    /**
     * Sets up the QQ and Weibo SDK objects, reads the Intent extras, sizes the card and starts the
     * request chain at getUserGroupBg.
     */
    public  void  initView(){
        //QQ分享
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

        //微博分享
        WbSdk.install(this,new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
                "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog," + "invitation_write"));

        // Created and registered once here; sendImageMessage and onActivityResult both go through
        // this same handler.
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
        shareHandler.setProgressColor(0xffff9500);

        // Any of these extras may be absent; the serializable extras then come back null and the
        // network path below is taken.
        group_id = getIntent().getStringExtra("group_id");
        groupDetailData = (GroupDetailBean.GroupDetailData) getIntent().getSerializableExtra("groupDetailData");
        groupPeopleBean = (GroupPeopleBean) getIntent().getSerializableExtra("groupPeopleBean");

        image_group = findViewById(R.id.image_group);
        text_group_name = findViewById(R.id.text_group_name);
        image_two_code = findViewById(R.id.image_two_code);

        // Card width is the screen width less 60dp, height is 1.35 times that, and the QR box is a
        // square 48dp narrower. Example at density 3 on a 1080px screen: 1080 - 180 = 900 wide,
        // 1215 high, and a 756px square.
        int center_width = SPHelper.getScreenWidth()- DensityUtil.dip2px(this, 60);
        findViewById(R.id.layout_center).getLayoutParams().width = center_width;
        findViewById(R.id.layout_center).getLayoutParams().height = (int) (center_width*1.35);
        findViewById(R.id.layout_two_code).getLayoutParams().width = findViewById(R.id.layout_two_code).getLayoutParams().height = center_width-DensityUtil.dip2px(this,48);

        // Theme tag 0 and 1 each get their own placeholder image; any other tag leaves the images
        // from the layout.
        if(SPHelper.getThemeTag() == 0){
            image_group.setImageResource(R.mipmap.image_default);
            image_two_code.setImageResource(R.mipmap.image_default);
        }
        else if(SPHelper.getThemeTag() == 1){
            image_group.setImageResource(R.mipmap.image_default_warm);
            image_two_code.setImageResource(R.mipmap.image_default_warm);
        }

        // With both objects already present, the name and avatar are shown at once and the id
        // comes from groupDetailData; otherwise only group_id is known and the data is fetched
        // later.
        if(groupDetailData!= null && groupPeopleBean != null){  //如果有值.就直接显示.减少获取
            showGroupData();
            getUserGroupBg(groupDetailData.id); //获取邀请背景图
        }else {
            getUserGroupBg(group_id); //获取邀请背景图
        }

    }

    /**
     * 获取邀请背景图
     * @param id
     */
    private void getUserGroupBg(final String id){
        // Requests the invitation background for the given id; whether or not it succeeds, the
        // callback moves on to the QR or detail step, so a missing background never stops the
        // chain.
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> map = new HashMap<>();
        map.put("group_id", id);
        helper.sendPOSTRequest("https://api.appsite.example/api/contact/group/bg/getBg", GroupUserBgBean.class, map, false , null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object object) {
                if(object != null){
                    GroupUserBgBean gub = (GroupUserBgBean) object;
                    if(gub!=null && gub.code.equals("200")){
                        String bg_url = gub.data.little_img;
                        // Only the little_img URL is used, loaded into image_group_bg with the
                        // app-wide display options.
                        ImageLoader.getInstance().displayImage(bg_url, (ImageView)findViewById(R.id.image_group_bg),RemesApp.options);
                    }
                }
                // The same two-field test as in initView picks the next step: straight to the QR
                // URL when both objects exist, else fetch the group detail first.
                if(groupDetailData!= null && groupPeopleBean != null){  //如果有值.就直接获取二维码.减少获取

                    getTwoCodeUrl(id);
                }else {
                    getGroupDetail(); //获取群摘要详情
                }
            }

            @Override
            public void onError(VolleyError error) {
                // The error path continues the chain exactly like the success path.
                if(groupDetailData!= null && groupPeopleBean != null){
                    getTwoCodeUrl(id);
                }else {
                    getGroupDetail(); //获取群摘要详情
                }
            }
        });
    }

    /**
     * 获取二维码链接
     * id: 分享的内容的ID ,
     * type: 分享的类型 群聊(2)
     */
    private void getTwoCodeUrl(final String id){
        // Asks the server for the URL to encode, then builds the QR image locally from it.
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        map.put("type", "2");
        helper.sendPOSTRequest("https://api.appsite.example/api/qrcode/create_url", TwoCodeBean.class, map, false , null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object object) {
                if(object != null){
                    TwoCodeBean twoCodeBean = (TwoCodeBean) object;
                    if(twoCodeBean != null){
                        if(twoCodeBean.code.equals("200")){ //获取url，使用zxing生成.
                            final String twoUrl = twoCodeBean.data.url ;
                            if(!TextUtils.isEmpty(twoUrl)){
                                // The QR is rendered at 193dp, and the null third argument passes
                                // no logo. An empty URL skips drawing, so the placeholder stays
                                // and codeLayoutBmp remains null.
                                myTwoCodeBitmap=  CodeUtils.createQRCode(twoUrl, DensityUtil.dip2px(GroupTwoCodeActivity.this,193),null);
                                image_two_code.setImageBitmap(myTwoCodeBitmap);

                                // The card is captured on a global layout pass so the snapshot
                                // includes the newly set QR image. The listener is not removed, so
                                // each later layout pass replaces codeLayoutBmp with a fresh
                                // capture.
                                image_two_code.getViewTreeObserver().addOnGlobalLayoutListener(
                                        new ViewTreeObserver.OnGlobalLayoutListener() {
                                            @Override
                                            public void onGlobalLayout() {
                                                codeLayoutBmp = Utils.createViewBitmap(findViewById(R.id.layout_center));
                                            }
                                        });

                            }
                        }else {
                            // A non-"200" code shows the server's message as a toast.
                            ToastUtils.showText(GroupTwoCodeActivity.this,twoCodeBean.msg);
                        }

                    }

                }

            }

            // Failures are silent; the QR image keeps its placeholder.
            @Override
            public void onError(VolleyError error) {

            }
        });
    }


    /**
     * 获取群聊摘要
     */
    private void getGroupDetail(){
        // Fetches the group detail by group_id and, in the same callback, starts the member
        // request.
        final GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> map = new HashMap<>();
        map.put("group_id", group_id);
        helper.sendPOSTRequest("https://api.appsite.example/api/contact/getGroupDetail", GroupDetailBean.class, map, false , null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object object) {
                if(object != null){
                    //获取群聊人物
                    getGroupPeople();

                    GroupDetailBean detailBean = (GroupDetailBean) object;
                    if(detailBean!=null && detailBean.code.equals("200")){
                         GroupDetailBean.GroupDetailData groupDetailData = detailBean.data;
                         // Overwrites the field even when data is null.
                         GroupTwoCodeActivity.this.groupDetailData =groupDetailData;

                         // getTwoCodeUrl runs here only when either field is still null at this
                         // moment, using group_id rather than the detail's id.
                         if(GroupTwoCodeActivity.this.groupDetailData == null || GroupTwoCodeActivity.this.groupPeopleBean == null){
                             getTwoCodeUrl(group_id);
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
     * Requests the member list starting at offset 1 with a limit of 1000, then builds the group
     * avatar and name from it.
     */
    private void getGroupPeople(){
        final GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("group_id", group_id);
        params.put("offset", "1");
        params.put("limit", "1000");
        helper.sendPOSTRequest("https://api.appsite.example/api/contact/getGroupUser", GroupPeopleBean.class, params, false , null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {

            @Override
            public void onSuccess(Object object) {
                if(object != null){
                    GroupPeopleBean groupPeopleBean= (GroupPeopleBean) object;
                    if(groupPeopleBean != null && groupPeopleBean.code.equals("200")){
                        // Stored on the activity so showGroupData-style checks elsewhere see the
                        // loaded members.
                        GroupTwoCodeActivity.this.groupPeopleBean = groupPeopleBean;

                        List<GroupPeopleBean.GroupPeopleData> dataList=groupPeopleBean.data;

                        // At most the first four member avatars feed the combined group image.
                        String[] urls = getUrls(dataList);

                        //设置群头像
                        loadDingBitmap(urls,image_group);

                        // The group name wins when groupDetailData is set, otherwise the label falls
                        // back to the member count, e.g. five members gives "群组(5)".
                        if(groupDetailData != null && !TextUtils.isEmpty(groupDetailData.name)) {
                            text_group_name.setText(groupDetailData.name);
                        }else{
                            text_group_name.setText("群组("+dataList.size()+")");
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
     * Only called from initView when both objects are non-null, which keeps the unguarded
     * groupDetailData read further down from seeing null.
     */
    private void showGroupData() {
        if(groupDetailData != null){
            //昵称
            text_group_name.setText(groupDetailData.name);

            if(!TextUtils.isEmpty(groupDetailData.name)) {
                text_group_name.setText(groupDetailData.name);
            }

        }
        if(groupPeopleBean != null){
            List<GroupPeopleBean.GroupPeopleData> dataList= groupPeopleBean.data;
            String[] urls = getUrls(dataList);

            //设置群头像
            loadDingBitmap(urls,image_group);

            // An empty group name falls back to the member count, e.g. three members gives
            // "群组(3)".
            if(TextUtils.isEmpty(groupDetailData.name)) {
                text_group_name.setText("群组("+dataList.size()+")");
            }

        }
    }

    /**
     * Combines up to four avatar URLs into one 70dp image in the DingLayoutManager arrangement;
     * the gap is set to the URL count, e.g. 4 for four avatars. The result is set on the given
     * view only in onComplete.
     */
    private void loadDingBitmap(String[] urls,final ImageView  imageView){
        CombineBitmap.init(this)
                .setLayoutManager(new DingLayoutManager())
                .setSize(DensityUtil.dip2px(this,70))
                .setGap(urls.length)
                .setUrls(urls)
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onComplete(Bitmap bitmap) {
                        imageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onStart() {

                    }
                })
                .build();
    }

    /**
     * Takes the avatar field of the first one to four members: 1, 2 or 3 members give that many
     * URLs, and 4 or more give exactly 4, e.g. 7 members yield the first 4. Expects at least one
     * member; an empty list takes the last branch and get(0) throws IndexOutOfBoundsException.
     */
    private String[] getUrls(List<GroupPeopleBean.GroupPeopleData> dataList) {
        String urls[];
        if(dataList.size() == 1){
            urls = new String[]{dataList.get(0).avatr};
        }else if(dataList.size() == 2){
            urls = new String[]{dataList.get(0).avatr,dataList.get(1).avatr};
        }else if(dataList.size() == 3){
            urls = new String[]{dataList.get(0).avatr,dataList.get(1).avatr,  dataList.get(2).avatr};
        }else {
            urls = new String[]{dataList.get(0).avatr,dataList.get(1).avatr,dataList.get(2).avatr,dataList.get(3).avatr};
        }
        return urls;
    }

    public void back(View view){
        finish();
    }

    public void save(View view){

        // Asks for storage write permission each time; a denied permission does nothing and shows
        // no message.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            // Includes group_id, so each group gets its own file, and saving the
                            // same group again targets the same name.
                            String imageName = "remes_group_two_code_"+group_id+".png";
                            twoCodeFile = new File(PictureUtils.PHOTO_DIR, imageName);
                            // Saves the bare QR bitmap, not the card snapshot that the share
                            // actions use.
                            PictureUtils.saveMyBitmap(myTwoCodeBitmap, twoCodeFile);

                            ToastUtils.showText(GroupTwoCodeActivity.this,"群组二维码已保存到手机相册");

                        }
                    }
                });

    }

    /**
     * Anchors the share menu on the activity's root background view.
     */
    public void share(View view){
        showSharePop(findViewById(R.id.custom_id_app_background));
    }

    /**
     * 显示分享弹窗
     */
    private void showSharePop(View parentView ) {

        // A second tap while the menu is open does nothing, so only one popup exists at a time.
        if (popupShareWindow != null && popupShareWindow.isShowing()) {
            return;
        }
        RelativeLayout  layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.share_two_code_menu, null);
        popupShareWindow= new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity window to 40% alpha while the menu is open; the dismiss listener
        // restores it.
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);

        // A focusable popup with a background drawable can be closed by touching outside it or
        // pressing back, and either way the dismiss listener below runs.
        popupShareWindow.setFocusable(true);
        popupShareWindow.setBackgroundDrawable(new BitmapDrawable());
        popupShareWindow.setAnimationStyle(R.style.Popupwindow);
        int[] location = new int[2];
        parentView.getLocationOnScreen(location);
        // Shown at the bottom-left of the window with a y offset equal to the negative of the
        // anchor's top on screen.
        popupShareWindow.showAtLocation(parentView, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);

        setShareButtonListeners(layout);

        //监听关闭的事件
        popupShareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full alpha so the window no longer looks dim after any kind of
                // dismissal.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * 设置分享的按钮监听
     * @param layout 布局
     */
    private void setShareButtonListeners(RelativeLayout layout) {
        // Wires the six menu entries; every one dismisses the popup first, which also restores the
        // window alpha.
        TextView cancel;
        LinearLayout layoutWx;
        LinearLayout layoutCircle;
        LinearLayout layoutQq;
        LinearLayout layoutSina;
        LinearLayout layoutLink;
        cancel = layout.findViewById(R.id.text_cancel);
        layoutWx = layout.findViewById(R.id.layout_wx);
        layoutCircle = layout.findViewById(R.id.layout_circle);
        layoutQq = layout.findViewById(R.id.layout_qq);
        layoutSina = layout.findViewById(R.id.layout_sina);
        layoutLink = layout.findViewById(R.id.layout_link);

        //取消
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });

        //微信
        layoutWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                // Shares the card snapshot, so this sends null if the QR has not been drawn yet.
                WxShareUtils.shareWxImage(GroupTwoCodeActivity.this,codeLayoutBmp);
            }
        });

        //朋友圈
        layoutCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                WxShareUtils.shareCircleImage(GroupTwoCodeActivity.this,codeLayoutBmp);
            }
        });

        //QQ
        layoutQq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                // Unlike save, this name has no group id, so every QQ share overwrites the same
                // file.
                String imageName = "remes_group_two_code"+".png";
                twoCodeFile = new File(PictureUtils.PHOTO_DIR, imageName);
                PictureUtils.saveMyBitmap(codeLayoutBmp, twoCodeFile);
                final Handler handler = new Handler();
                // QQ is given the file path one second after the write starts, the delay used here
                // before the saved image is read.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bundle params = new Bundle();
                        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
                        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, twoCodeFile.getPath());
                        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "Remes静夜思");
                        mTencent.shareToQQ(GroupTwoCodeActivity.this, params, uiListener);

                    }
                }, 1000);
            }
        });

        //微博
        layoutSina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                sendImageMessage();

            }
        });

        //复制链接
        layoutLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                // Copies the fixed share_url, not the group's QR link.
                Utils.copyClip(GroupTwoCodeActivity.this,share_url);
            }
        });

    }

    /**
     * 微博分享图片
     */
    private void sendImageMessage() {
        // Wraps the card snapshot as a Weibo image message and sends it through the registered
        // handler; the result arrives via onActivityResult.
        WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
        weiboMultiMessage.imageObject = getImageObj();
        shareHandler.shareMessage(weiboMultiMessage, false);
    }

    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(codeLayoutBmp);
        return imageObject;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 10103){ //QQ分享的请求码
            // -1 equals Activity.RESULT_OK; for a non-OK result with this request code, nothing is
            // forwarded.
            if(resultCode == -1){
                // Hands the returned Intent to the QQ SDK, which reports the outcome to
                // uiListener.
                mTencent.handleLoginData(data, uiListener);
            }
        }else{
            // Every other request code is treated as a Weibo result and passed to wbShareCallback.
            shareHandler.doResultIntent(data, wbShareCallback);
        }

    }


    //微博分享回调
    private class BaseWbShareCallback implements WbShareCallback {
        /**
         * Each Weibo outcome reaching doResultIntent shows one toast for success, cancel or
         * failure.
         */
        @Override
        public void onWbShareSuccess() {
            ToastUtils.showText(GroupTwoCodeActivity.this,"分享成功");
        }

        @Override
        public void onWbShareCancel() {
            ToastUtils.showText(GroupTwoCodeActivity.this,"分享取消");
        }

        @Override
        public void onWbShareFail() {
            ToastUtils.showText(GroupTwoCodeActivity.this,"分享失败");
        }
    }

    /**
     * Receives QQ share outcomes forwarded from onActivityResult and shows one matching toast for
     * each.
     */
    private class BaseUiListener implements IUiListener{
        @Override
        public void onComplete(Object o) {
            ToastUtils.showText(GroupTwoCodeActivity.this,"分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtils.showText(GroupTwoCodeActivity.this,"分享失败");
        }

        @Override
        public void onCancel() {
            ToastUtils.showText(GroupTwoCodeActivity.this,"分享取消");
        }
    }


    @Override
    public void notifyByThemeChanged() {
        // Reapplies the theme background attributes to the root view and the code card after a
        // theme switch.
        MarioResourceHelper mrh = MarioResourceHelper.getInstance(getContext());
        mrh.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background),R.attr.custom_attr_app_bg);
        mrh.setBackgroundResourceByAttr(findViewById(R.id.layout_group_code),R.attr.custom_attr_round_bg_4);

    }

}
