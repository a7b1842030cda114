/*
 * Shows today's date, a daily motto and picture fetched from a server, and the current year's
 * diaries grouped by month, and lets the user share that picture. initView sets up the QQ and
 * Weibo share SDKs, shows a progress dialog and posts getDiaryPic. Whether the motto request
 * succeeds or fails, the next step is getDiaryList, which reads the year's diaries from the
 * database, groups them into itemList and dismisses the dialog. itemList is shared in place with
 * DiaryTitleAdapter. picBmp, set once the picture finishes loading, is the image that the WeChat,
 * QQ and Weibo share paths send. Deleting a diary, or an editor or detail screen returning result
 * 1000, reloads the list.
 */
package com.symevik.remes.ui.functions;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.LoadingActivity;
import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.dialog.DeleteNoticeDialog;
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.interfaces.OnTitleItemClickListener;
import com.symevik.remes.interfaces.OnTitleItemLongClickListener;
import com.symevik.remes.share.WxShareUtils;
import com.symevik.remes.sqlite.DatabaseUtils;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.functions.adapter.DiaryTitleAdapter;
import com.symevik.remes.ui.functions.bean.DiaryBean;
import com.symevik.remes.ui.functions.bean.DiaryPicBean;
import com.symevik.remes.ui.functions.bean.DiaryTitleBean;
import com.symevik.remes.utils.BasisTimesUtils;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.PictureUtils;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordSelfActivity extends BaseActivity{

    private TextView text_day,text_month,text_day_desc,text_day_desc_author;

    /**
     * Main-thread handler, used to defer the first network request until initView has returned.
     */
    private Handler handler = new Handler();

    private Resources res;

    /**
     * English month names, indexed by the zero-based Calendar.MONTH value.
     */
    private String[] month_enArr;

    private RecyclerView recycler_title_diary;

    /**
     * Captured once when the screen is created, so the displayed day and the queried year do not
     * change while the activity lives.
     */
    private Calendar calender;

    /**
     * Month groups shown by the adapter; it is the same list object the adapter holds, so
     * getDiaryList clears and refills it rather than replacing it.
     */
    private List<DiaryTitleBean> itemList = new ArrayList<>();

    private DiaryTitleAdapter adapter;

    private ImageView image_diary_pic;

    /**
     * Stays null until a motto response with code "200" and non-null data arrives; getDayInfo
     * reads its title and author.
     */
    private DiaryPicBean.DiaryPicData diaryPicData;

    /**
     * Chinese numerals indexed by digit or month number, used by getYearCh and parseDiaryList.
     */
    private String[] number_chArr;

    private ProgressDialog progressDialog;

    /**
     * Copied to the clipboard by the link share option; it stays empty until a motto with data has
     * been received.
     */
    private String diary_pic_url = "";

    private PopupWindow popupShareWindow;

    private File diaryPicFile;

    private Tencent mTencent;

    private WbShareHandler shareHandler;

    private BaseWbShareCallback wbShareCallback = new BaseWbShareCallback();

    /**
     * Set only in onLoadingComplete, so it is null if the share menu is used before the picture
     * has loaded.
     */
    private Bitmap picBmp;

    private BaseUiListener uiListener = new BaseUiListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_self);
        TopBarUtils.initStatusBar(this);
        initView();

    }


    public void initView(){
        //QQ分享
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        //新浪分享
        WbSdk.install(this,new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog," + "invitation_write"));
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
        shareHandler.setProgressColor(0xffff9500);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在加载数据，请稍等...");
        // The dialog is dismissed by getDiaryList, which runs once the motto request finishes,
        // whether it succeeds or fails.
        progressDialog.show();
        calender = Calendar.getInstance();
        res = getResources();
        month_enArr = res.getStringArray(R.array.month_en);
        number_chArr = res.getStringArray(R.array.number_ch);
        text_day = (TextView) findViewById(R.id.text_day);
        text_month = (TextView) findViewById(R.id.text_month);
        text_day_desc = (TextView) findViewById(R.id.text_day_desc);
        text_day_desc_author = (TextView) findViewById(R.id.text_day_desc_author);
        recycler_title_diary = (RecyclerView) findViewById(R.id.recycler_title_diary);
        // The adapter must exist before getDiaryList runs, since getDiaryList calls
        // notifyDataSetChanged on it.
        setRecyclerView(recycler_title_diary,itemList);
        image_diary_pic = (ImageView) findViewById(R.id.image_diary_pic);
        // Posting runs getDiaryPic after onCreate finishes, once the views above are bound.
        handler.post(new Runnable() {
            @Override
            public void run() {
                getDiaryPic();
            }
        });

    }

    public void hidePic(View view){
        findViewById(R.id.layout_pic_info).setVisibility(View.GONE);
        findViewById(R.id.layout_diary_info).setVisibility(View.VISIBLE);
    }

    public void showPic(View view){
        findViewById(R.id.layout_pic_info).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_diary_info).setVisibility(View.GONE);
    }

    /**
     * The item listeners receive two indices: parent_position selects the month group in itemList
     * and position selects the diary inside that group's diaryList.
     */
    private void setRecyclerView(RecyclerView recycler_view, final List<DiaryTitleBean> itemList){
        // Nested scrolling is off, so the outer scroll container does all the scrolling.
        recycler_view.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recycler_view.setLayoutManager(layoutManager);
        recycler_view.setNestedScrollingEnabled(false);
        adapter = new DiaryTitleAdapter(this,itemList);
        adapter.setOnTitleItemClickListener(new OnTitleItemClickListener() {
            @Override
            public void onItemClick(int parent_position, int position) {
                Intent intent = new Intent(RecordSelfActivity.this, DiaryDetailActivity.class);
                // Putting the DiaryBean in the intent requires it to be Serializable or
                // Parcelable. Request code 1000 pairs with the result check in onActivityResult.
                intent.putExtra("diaryBean",itemList.get(parent_position).diaryList.get(position));
                startActivityForResult(intent,1000);
            }
        });
        adapter.setOnTitleItemLongClickListener(new OnTitleItemLongClickListener() {
            @Override
            public void onItemLongClick(int parent_position, int position) {
                deleteDiary(parent_position,position);
            }
        });
        recycler_view.setAdapter(adapter);
    }


    /**
     * Asks for confirmation first. Only on confirm does it remove the database row and the
     * recording file named by diaryBean.record under ConfigManager.mRecordPath, then reload the
     * list from the database.
     */
    private void deleteDiary(final int parent_position, final int position) {
        DeleteNoticeDialog dialog = new DeleteNoticeDialog(this, "确定删除该日记吗？", R.style.dialog);
        dialog.setOnDeleteClickListener(new DeleteNoticeDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                DiaryBean diaryBean = itemList.get(parent_position).diaryList.get(position);
                DatabaseUtils.getInstance().deleteDiaryById(diaryBean.id);
                File file = new File(ConfigManager.mRecordPath + diaryBean.record);
                if(file.isFile() && file.exists()){
                    file.delete();
                }
                getDiaryList();
            }
        });
        dialog.show();
    }

    /**
     * Converts the year one decimal digit at a time into the numeral array. For 2024 the
     * characters '2', '0', '2', '4' become number_chArr[2], number_chArr[0], number_chArr[2] and
     * number_chArr[4], joined in that order.
     */
    private String getYearCh(int year){
        char[] year_array = String.valueOf(year).toCharArray();
        StringBuffer sb = new StringBuffer();
        for(int i=0;i<year_array.length;i++){
            int num = Integer.parseInt(String.valueOf(year_array[i]));
            sb.append(number_chArr[num]);
        }
        return sb.toString();
    }


    public void back(View view){
        finish();
    }

    public void goCalendar(View view){
        startActivity(new Intent(this, CalendarActivity.class));
    }

    public void goEdit(View view) {
        startActivityForResult(new Intent(this, EditDiaryActivity.class), 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 1000 reloads the list whatever the request code was. Request code 10103
        // with RESULT_OK is handed to the Tencent SDK, and everything else goes to the Weibo share
        // handler.
        if(resultCode == 1000){
            getDiaryList();
        }else if(requestCode == 10103){
            if (resultCode == RESULT_OK) {
                mTencent.handleLoginData(data, uiListener);
            }
        }else{
            shareHandler.doResultIntent(data, wbShareCallback);
        }
    }

    /**
     * Queries all diaries for the year held in calender. Both branches update the shared itemList,
     * notify the adapter and dismiss the progress dialog; they differ only in whether the list or
     * the empty-state text is shown.
     */
    private void getDiaryList(){
        String year = String.valueOf(calender.get(Calendar.YEAR));
        List<DiaryBean> diaryList = DatabaseUtils.getInstance().getYearAllDiary(year);
        if (diaryList.size() > 0) {
            List<DiaryTitleBean> itemList = parseDiaryList(diaryList);
            this.itemList.clear();
            this.itemList.addAll(itemList);
            adapter.notifyDataSetChanged();
            progressDialog.dismiss();
            recycler_title_diary.setVisibility(View.VISIBLE);
            findViewById(R.id.text_no_data).setVisibility(View.GONE);
        }else{
            itemList.clear();
            adapter.notifyDataSetChanged();
            progressDialog.dismiss();
            recycler_title_diary.setVisibility(View.GONE);
            findViewById(R.id.text_no_data).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Groups diaries by month in the order each month first appears. For example, entries with
     * months "3", "3", "1" give two groups, month 3 holding two diaries and month 1 holding one.
     * Each group then gets a heading built from the Chinese year and the Chinese month numeral.
     */
    private List<DiaryTitleBean> parseDiaryList(List<DiaryBean> diaryList) {
        List<DiaryTitleBean> itemList = new ArrayList<>();
        for (DiaryBean item : diaryList){
            // Groups are matched on the month string only. All input comes from a single year's
            // query, so the month alone identifies a group.
            if(isHasMonthData(itemList,item)){
                List<DiaryBean> month_diary_list = getMonthData(itemList,item);
                month_diary_list.add(item);
            }else{
                DiaryTitleBean diaryTitleBean = new DiaryTitleBean();
                diaryTitleBean.month = item.month;
                diaryTitleBean.year = item.year;
                List<DiaryBean> month_diary_list = new ArrayList<>();
                month_diary_list.add(item);
                diaryTitleBean.diaryList = month_diary_list;
                itemList.add(diaryTitleBean);
            }
        }
        for (DiaryTitleBean item : itemList){
            // The month string is parsed as a number and used as an index into number_chArr, so
            // "3" picks entry 3.
            int month = Integer.parseInt(item.month);
            int year = Integer.parseInt(item.year);
            String month_ch = number_chArr[month];
            item.dateInfo = getYearCh(year)+"年"+month_ch+"月";
        }
        return itemList;
    }

    private boolean isHasMonthData(List<DiaryTitleBean> itemList,DiaryBean diaryBean){
        boolean isHased = false;
        for (DiaryTitleBean item : itemList){
            if(item.month.equals(diaryBean.month)){
                isHased = true;
                break;
            }
        }
        return isHased;
    }

    private List<DiaryBean> getMonthData(List<DiaryTitleBean> itemList,DiaryBean diaryBean){
        for (DiaryTitleBean item : itemList){
            if(item.month.equals(diaryBean.month)){
                return item.diaryList;
            }
        }
        return null;
    }

    /**
     * Calendar.MONTH is zero-based, which matches the zero-based month_enArr index; Calendar.DATE
     * is the day of the month.
     */
    private void getDayInfo(){
        int month = calender.get(Calendar.MONTH);
        int day = calender.get(Calendar.DATE);
        text_day.setText(day+"");
        text_month.setText(month_enArr[month]);
        text_day_desc.setText(diaryPicData.title);
        text_day_desc_author.setText(diaryPicData.author);
    }

    private void getDiaryPic(){
        GsonRequestHelper mGsonRequestHelper = new GsonRequestHelper(this);
        Map<String, String> map = new HashMap<>();
        // The server is asked for the motto of the device's current date.
        map.put("datetime", BasisTimesUtils.getDeviceTimeOfYMD());
        mGsonRequestHelper.sendPOSTRequest("http://diary.example/api/system/diary_motto/getOneByDate", DiaryPicBean.class, map, true, null);
        //监听
        mGsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            //如果请求成功，会回调onSuccess方法，参数表示服务器返回的数据对应的bean对象，可以直接拿来使用
            @Override
            public void onSuccess(Object response) {
                if (null != response) {
                    DiaryPicBean diaryPicBean = (DiaryPicBean) response;
                    if (null != diaryPicBean) {
                        // A null code would throw here; the diary list is loaded whatever the code
                        // or data.
                        if (diaryPicBean.code.equals("200")) {
                            if(diaryPicBean.data != null){
                                diaryPicData = diaryPicBean.data;
                                diary_pic_url = diaryPicBean.data.image_url;
                                // Loads the picture asynchronously; getDayInfo and getDiaryList
                                // below run straight away rather than waiting for it.
                                ImageLoader.getInstance().displayImage(diaryPicBean.data.image_url,image_diary_pic , RemesApp.diary_options, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        // Sizes the ImageView to the picture's aspect ratio at the
                                        // screen width minus 40dp. For an 800x600 picture, whScale
                                        // is 0.75; on a 1080-pixel-wide screen where 40dp is
                                        // 120px, the view becomes 960 by 720.
                                        int picWidth = loadedImage.getWidth();
                                        int picHeight = loadedImage.getHeight();
                                        float whScale = (float) picHeight / (float) picWidth;
                                        int realPicWidth = LoadingActivity.screenWidth- DensityUtil.dip2px(RecordSelfActivity.this,40);
                                        int realPicHeight = (int) (realPicWidth * whScale);

                                        image_diary_pic.getLayoutParams().width = realPicWidth;
                                        image_diary_pic.getLayoutParams().height = realPicHeight;

                                        picBmp = loadedImage;
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {

                                    }
                                });
                                getDayInfo();
                                getDiaryList();
                            }else{
                                getDiaryList();
                            }
                        } else {
                            ToastUtils.showText(RecordSelfActivity.this,diaryPicBean.msg);
                            getDiaryList();
                        }
                    }
                }
            }

            //如果请求失败，会回调onError方法，参数表示错误信息，由框架定义好了
            @Override
            public void onError(VolleyError error) {
                getDiaryList();
            }

        });
    }

    /**
     * The share menu is anchored to the root background view.
     */
    public void share(View view){
        showSharePop(findViewById(R.id.custom_id_app_background));
    }

    private void showSharePop(View view) {
        // Returns early if the menu is already open, so a second tap does not stack another popup
        // over it.
        if (popupShareWindow != null && popupShareWindow.isShowing()){
            return;
        }
        LayoutInflater Inflater = getLayoutInflater();
        RelativeLayout shareView = (RelativeLayout) Inflater.inflate(R.layout.share_two_code_menu, null);
        popupShareWindow = new PopupWindow(shareView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity window to alpha 0.4 while the menu is open; the dismiss listener puts
        // alpha back to 1.
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        popupShareWindow.setFocusable(true);
        // A focusable PopupWindow with a background drawable closes on outside touches and the
        // back key.
        popupShareWindow.setBackgroundDrawable(new BitmapDrawable());
        popupShareWindow.setAnimationStyle(R.style.Popupwindow);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        popupShareWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        setShareButtonListeners(shareView);
        popupShareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Every option dismisses the menu first. WeChat, Moments, QQ and Weibo share picBmp, while the
     * link option copies diary_pic_url.
     */
    private void setShareButtonListeners(RelativeLayout shareView) {
        TextView text_cancel = shareView.findViewById(R.id.text_cancel);
        LinearLayout layout_wx = shareView.findViewById(R.id.layout_wx);
        LinearLayout layout_circle = shareView.findViewById(R.id.layout_circle);
        LinearLayout layout_qq = shareView.findViewById(R.id.layout_qq);
        LinearLayout layout_sina = shareView.findViewById(R.id.layout_sina);
        LinearLayout layout_link = shareView.findViewById(R.id.layout_link);
        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupShareWindow.dismiss();
            }
        });
        layout_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupShareWindow.dismiss();
                WxShareUtils.shareWxImage(RecordSelfActivity.this,picBmp);
            }
        });
        layout_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupShareWindow.dismiss();
                WxShareUtils.shareCircleImage(RecordSelfActivity.this,picBmp);
            }
        });
        layout_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupShareWindow.dismiss();
                // QQ shares a local file rather than a bitmap, so picBmp is first written to
                // remes_diary_pic.png in PictureUtils.PHOTO_DIR.
                diaryPicFile = new File(PictureUtils.PHOTO_DIR, "remes_diary_pic.png");
                PictureUtils.saveMyBitmap(picBmp,diaryPicFile);
                Handler handler = new Handler();
                // shareToQQ runs one second later on the main thread and points at the saved
                // file's path.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bundle params = new Bundle();
                        params.putInt("req_type", 5);// 设置分享的应用跳转类型为纯图片
                        params.putString("imageLocalUrl", diaryPicFile.getPath());// 设置要分享的本地图片路径
                        params.putString("appName", "Remes静夜思");//应用名
                        mTencent.shareToQQ(RecordSelfActivity.this, params, uiListener);
                    }
                },1000);
            }
        });
        layout_sina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupShareWindow.dismiss();
                sendImageMessage();
            }
        });
        layout_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupShareWindow.dismiss();
                Utils.copyClip(RecordSelfActivity.this, diary_pic_url);
            }
        });

    }

    /**
     * Sends picBmp to Weibo as an image-only message through the handler registered in initView;
     * the result arrives in wbShareCallback via onActivityResult.
     */
    private void sendImageMessage() {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.imageObject = getImageObj();
        shareHandler.shareMessage(weiboMessage, false);
    }

    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(picBmp);
        return imageObject;
    }

    /**
     * Reapplies the theme background to the root view and to the picture panel, and lets the
     * adapter recolour its rows.
     */
    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper mMarioHelper = MarioResourceHelper.getInstance(this.getContext());
        mMarioHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        mMarioHelper.setBackgroundResourceByAttr(findViewById(R.id.layout_pic_info), R.attr.custom_attr_app_bg);
        if(adapter != null){
            adapter.notifyByThemeChanged();
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size. The view must already be
     * laid out, because createBitmap rejects a zero width or height.
     */
    public Bitmap getViewBitmap(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Weibo share outcomes; each of the three callbacks only shows a toast.
     */
    private class BaseWbShareCallback implements WbShareCallback {

        @Override
        public void onWbShareSuccess() {
            ToastUtils.showText(RecordSelfActivity.this, "分享成功");
        }

        @Override
        public void onWbShareCancel() {
            ToastUtils.showText(RecordSelfActivity.this, "分享取消");
        }

        @Override
        public void onWbShareFail() {
            ToastUtils.showText(RecordSelfActivity.this, "分享失败");
        }
    }

    /**
     * QQ share and login outcomes, passed to both shareToQQ and handleLoginData; each callback
     * only shows a toast.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            ToastUtils.showText(RecordSelfActivity.this, "分享成功");
        }

        @Override
        public void onError(UiError e) {
            ToastUtils.showText(RecordSelfActivity.this, "分享失败");
        }

        @Override
        public void onCancel() {
            ToastUtils.showText(RecordSelfActivity.this, "分享取消");
        }
    }
}
