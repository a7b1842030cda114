/*
 * Shows the device address book, marks which entries already have an account on the server, and
 * lets the user send a friend request to registered contacts, send an invite request for
 * unregistered ones, or share an invite link through WxShareUtils, QQ, Weibo or the clipboard.
 * Once READ_CONTACTS is granted, getContactList reads the device contacts into contacts and sends
 * their numbers to the server through isRegisterApp. updateData then copies the returned account
 * fields onto matching entries and refills itemList. itemList is the same list object the adapter
 * renders, so every refresh changes it in place and then calls notifyDataSetChanged. A search key
 * filters contacts into itemList, clearing the box reloads the full list, and a tap goes through
 * dealContact.
 */
package com.symevik.remes.ui.friend;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.share.WxShareUtils;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.friend.adapter.ContactAdapter;
import com.symevik.remes.ui.friend.bean.ContactBean;
import com.symevik.remes.ui.friend.bean.ContactListBean;
import com.symevik.remes.utils.ContactUtils;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 手机通讯录通讯人列表
 */
public class ContactActivity extends BaseActivity{

    private RecyclerView recycler_contact;
    private EditText edit_search_key;
    /**
     * Full device contact list from the last getContactList call; null until permission is
     * granted, and the target that updateData merges server data into.
     */
    private List<ContactBean> contacts;
    private ContactUtils contactUtils;
    /**
     * Rows currently shown; handed to the adapter by reference, so it must be cleared and refilled
     * rather than reassigned or the adapter would keep rendering the old list.
     */
    private List<ContactBean> itemList = new ArrayList<>();
    private ContactAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView(){

        // The invite link carries the logged-in user's id as a query parameter, so a registration
        // made through it can be tied to the inviter.
        shareUrl = "http://share.app.example/#/reg?recommend_user_id="+SPHelper.getLoginUserId();

        // The QQ and Weibo clients are created here, before any invite button can be tapped,
        // because qqInvite and sendWebPageMessage use mTencent and shareHandler without null
        // checks.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
        WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        // registerApp must run before shareMessage or doResultIntent are used in
        // sendWebPageMessage and onActivityResult.
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
        shareHandler.setProgressColor(0xffff9500);

        contactUtils = new ContactUtils(this);
        edit_search_key = (EditText)findViewById(R.id.edit_search_key);
        edit_search_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action triggers a search; returning true consumes it,
                // while any other action returns false and keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    Utils.hideSoftKeyBoard(ContactActivity.this,edit_search_key);
                    String key = edit_search_key.getText().toString();
                    // An empty key shows a prompt instead of searching, because an empty string
                    // would match every contact.
                    if (!TextUtils.isEmpty(key)){
                        search(key);
                    } else {
                        ToastUtils.showText(ContactActivity.this,"请输入搜索关键字");
                    }
                    return true;
                }
                return false;
            }
        });
        // Only afterTextChanged does work: when the box becomes empty it reloads the device
        // contacts and queries the server again, undoing any earlier search filter.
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
                if (TextUtils.isEmpty(key)){
                    getContactList();
                }
            }
        });
        recycler_contact = (RecyclerView)findViewById(R.id.recycler_contact);
        // The adapter is built here over the still-empty itemList, so it exists before any
        // permission callback calls getContactList and notifyDataSetChanged.
        setRecyclerView(recycler_contact,itemList);

        // The list is only loaded when READ_CONTACTS is granted; on denial nothing runs, and the
        // list stays empty until the search box is cleared.
        new RxPermissions(this)
                .requestEach(Manifest.permission.READ_CONTACTS)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted){
                            getContactList();
                        }
                    }
                });
    }
    private void setRecyclerView(RecyclerView recyclerView,List<ContactBean> items){
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        //设置rv的布局管理器
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // Row taps report the adapter position, which dealContact resolves against itemList, so
        // the row's index and itemList must stay in step.
        adapter = new ContactAdapter(this,items);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                dealContact(position);
            }
        });
        recyclerView.setAdapter(adapter);
    }
    /**
     * Chooses an action from the tapped entry: with an empty user_id it sends one invite unless
     * is_invite is already set; otherwise it opens FriendApplyActivity only when the entry is not
     * the logged-in user and is_family is not "1". Every other case does nothing.
     */
    private void dealContact(int position){
        ContactBean contactBean = itemList.get(position);
        if (TextUtils.isEmpty(contactBean.user_id)){//未注册remes app用户，进行邀请注册操作
            if (!contactBean.is_invite){//防止重复邀请
                inviteContactRegister(position,contactBean.telPhone);
            }
        } else {//已注册用户
            if (!contactBean.user_id.equals(SPHelper.getLoginUserId())) {//不能是本人
                if (!contactBean.is_family.equals("1")){//不能是亲友
                    Intent intent = new Intent(this, FriendApplyActivity.class);
                    intent.putExtra("friendId", itemList.get(position).user_id);
                    // flag 0 is passed along with the friend's user_id to FriendApplyActivity.
                    intent.putExtra("flag", 0);
                    startActivity(intent);
                }
            }
        }
    }
    /**
     * Reads the device contacts again on every call, so edits made in the address book show up
     * after the search box is cleared.
     */
    private void getContactList(){
        contacts = contactUtils.getContactList();
        if (contacts != null && contacts.size() > 0){
            findViewById(R.id.text_no_data).setVisibility(View.GONE);
            recycler_contact.setVisibility(View.VISIBLE);

            // Registration status is only fetched for a non-empty list; the rows themselves are
            // filled later by updateData when the server replies.
            String phone_array = getMobileArr(contacts);
            isRegisterApp(phone_array);

        } else {
            findViewById(R.id.text_no_data).setVisibility(View.VISIBLE);
            recycler_contact.setVisibility(View.GONE);
            // With no contacts the shown rows are also dropped, so an old search result does not
            // stay behind the no-data view.
            itemList.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a JSON array string of every contact's telPhone in list order; for example, numbers
     * 123 and 456 give ["123","456"], and an empty list would give [].
     */
    private String getMobileArr(List<ContactBean> list){
        JSONArray array = new JSONArray();
        for (int i = 0; i< list.size(); i++){
            array.put(list.get(i).telPhone);
        }
        return array.toString();
    }
    /**
     * Posts the number to the invite endpoint. On a "200" code the row at the captured position
     * gets is_invite set, so dealContact skips any later tap on it. Any other code shows the
     * server's msg, and network errors are ignored.
     */
    private void inviteContactRegister(final int position,String mobile){
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String,String> params = new HashMap<>();
        params.put("mobile",mobile);
        helper.sendPOSTRequest("http://api.app.example/api/sms/user/recommend", BaseBean.class, params, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object json) {
                if (json != null){
                    BaseBean baseBean = (BaseBean)json;
                    if (baseBean != null){
                        if (baseBean.code.equals("200")){
                            ToastUtils.showText(ContactActivity.this,"邀请成功");
                            itemList.get(position).is_invite = true;
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showText(ContactActivity.this,baseBean.msg);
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
     * Sends the whole JSON array of numbers as a single mobile form field. A "200" reply goes to
     * updateData; other codes show the server's msg.
     */
    private void isRegisterApp(String input){
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String,String> params = new HashMap<>();
        params.put("mobile",input);
        helper.sendPOSTRequest("https://api.app.example/api/contact/getAppUserRelation", ContactListBean.class, params, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object json) {
                if (json != null){
                    ContactListBean contactListBean = (ContactListBean)json;
                    if (contactListBean != null){
                        if (contactListBean.code.equals("200")){
                            List<ContactListBean.ContactListData> datas = contactListBean.data;
                            updateData(datas);
                        } else {
                            ToastUtils.showText(ContactActivity.this,contactListBean.msg);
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
     * Merges server records into contacts by exact string equality of mobile against telPhone.
     * Each matching contact, duplicates included, gets is_family, user_name, user_avatr, mobile
     * and user_id. For example, a record with mobile "456" and user_id "7" turns the contact
     * numbered 456 into a registered row, while the contact numbered 123 keeps an empty user_id
     * and stays invitable.
     */
    private void updateData(List<ContactListBean.ContactListData> selectList){
        if (selectList != null && selectList.size() > 0){
            for (int i = 0; i< selectList.size(); i++){
                ContactListBean.ContactListData data = selectList.get(i);
                // Nested loop costs records times contacts comparisons; every record is checked
                // against every contact, not only the first match.
                for (int j = 0; j< contacts.size(); j++){
                    ContactBean contactBean = contacts.get(j);
                    if (data.mobile.equals(contactBean.telPhone)){
                        contactBean.is_family = data.is_family;
                        contactBean.user_name = data.user_name;
                        contactBean.user_avatr = data.user_avatr;
                        contactBean.mobile = data.mobile;
                        contactBean.user_id = data.user_id;
                    }
                }
            }

            itemList.clear();
            itemList.addAll(contacts);
            adapter.notifyDataSetChanged();
        } else {
            itemList.clear();
            itemList.addAll(contacts);
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Filters by substring of name or phone number, case-sensitive; for example, key "45" matches
     * number 456 and any name containing "45". When contacts is still null the device list is read
     * fresh for this search but not stored.
     */
    private void search(String key){
        List<ContactBean> tempList = contacts != null ? contacts : contactUtils.getContactList();
        itemList.clear();
        for (int i = 0; i< tempList.size(); i++){
            ContactBean contactBean = tempList.get(i);
            String user_name = contactBean.name;
            String user_mobile = contactBean.telPhone;
            if (user_name.contains(key) || user_mobile.contains(key)){
                itemList.add(contactBean);
            }
        }
        // Both branches notify the adapter, because itemList was cleared above and the list view
        // must drop the old rows even when it is hidden.
        if (itemList.size() > 0){
            findViewById(R.id.text_no_data).setVisibility(View.GONE);
            recycler_contact.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            findViewById(R.id.text_no_data).setVisibility(View.VISIBLE);
            recycler_contact.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }
    public void back(View view){
        finish();
    }

    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background),R.attr.custom_attr_app_bg);
        helper.setBackgroundResourceByAttr(findViewById(R.id.friend_search_bg),R.attr.custom_attr_round_bg_4);
    }

    /*-----------实现分享方法-----------*/
    private String shareUrl;
    /**
     * Built once when the activity is constructed, so it uses the nickname stored at that moment.
     */
    private String title = SPHelper.getNickname()+" 邀请您下载Remes静夜思";
    private String desc = "让思念和缅怀有处安放";

    private Tencent mTencent;
    private WbShareHandler shareHandler;

    /**
     * Shares the invite link with the launcher icon as thumbnail; the empty string argument goes
     * to WxShareUtils.shareWxWeb as given.
     */
    public void wxInvite(View view){
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        WxShareUtils.shareWxWeb(this,shareUrl,title,desc,"",bitmap);
    }
    /**
     * Packs the title, summary, link, image and app name into the bundle keys that shareToQQ
     * reads; the outcome arrives in uiListener and is shown as a toast.
     */
    public void qqInvite(View view){
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", shareUrl);
        params.putString("imageUrl", "http://img.app.example/share_logo.png");
        params.putString("appName", "Remes静夜思");
        mTencent.shareToQQ(this,params,uiListener);
    }
    public void wbInvite(View view){
        sendWebPageMessage();
    }
    /**
     * Sends text plus the launcher icon as one Weibo message; the result reaches onActivityResult
     * and then wbShareCallback.
     */
    private void sendWebPageMessage(){
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = getTextObj();
        weiboMessage.imageObject = getImageObj();
        shareHandler.shareMessage(weiboMessage,false);
    }
    private TextObject getTextObj(){
        TextObject textObject = new TextObject();
        // The post text joins title and desc with a dash, adds an attribution, and ends with the
        // invite link, since this message has no separate link object.
        textObject.text = title+"——"+desc+"（分享自 @Remes静夜思）"+shareUrl;
        return textObject;
    }
    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象。
     */
    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher));
        return imageObject;
    }
    /**
     * Copies the invite link to the clipboard so the user can paste it anywhere.
     */
    public void linkInvite(View view){
        Utils.copyClip(this,shareUrl);
    }
    /**
     * A successful QQ result is passed to mTencent with uiListener, and a failed one is dropped
     * without a toast. Every other request code is sent to the Weibo handler, which reports
     * through wbShareCallback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 10103: QQ分享的请求码
        if (requestCode == 10103){
            if (resultCode == Activity.RESULT_OK) {
                mTencent.handleLoginData(data, uiListener);
            }
        } else
            shareHandler.doResultIntent(data, wbShareCallback);
    }
    /**
     * Maps each QQ share outcome to a toast: success, failure or cancel.
     */
    private class BaseUiListener implements IUiListener{

        @Override
        public void onComplete(Object o) {
            ToastUtils.showText(ContactActivity.this, "分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtils.showText(ContactActivity.this, "分享失败");
        }

        @Override
        public void onCancel() {
            ToastUtils.showText(ContactActivity.this, "分享取消");
        }
    }
    /**
     * Created with the activity, so it already exists when qqInvite and onActivityResult pass it
     * to the QQ client.
     */
    private BaseUiListener uiListener = new BaseUiListener();

    /**
     * Maps each Weibo share outcome to the same success, cancel and failure toasts used for QQ.
     */
    private class BaseWbShareCallback implements WbShareCallback {

        @Override
        public void onWbShareSuccess() {
            ToastUtils.showText(ContactActivity.this, "分享成功");
        }

        @Override
        public void onWbShareCancel() {
            ToastUtils.showText(ContactActivity.this, "分享取消");
        }

        @Override
        public void onWbShareFail() {
            ToastUtils.showText(ContactActivity.this, "分享失败");
        }
    }
    private BaseWbShareCallback wbShareCallback = new BaseWbShareCallback();
}
