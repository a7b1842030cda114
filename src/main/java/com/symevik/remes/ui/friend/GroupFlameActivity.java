/*
 * Runs one group's room screen: a two-page pager (live feed and message board), a bottom sheet
 * listing the group's stars with candle and flower actions, a looping background video, and a raw
 * TCP socket for the live feed. initView reads the group id, starts SocketSendThread to connect
 * and send a login message, and that thread starts SocketReceiveThread. The reader parses one JSON
 * value at a time and hands it to dealReceiveData, which moves to the UI thread. Each outgoing
 * socket message is written on its own short-lived thread. The socket and both streams are shared
 * across these threads; closeSocket nulls them, and the reader uses that to tell a local close
 * from a dropped connection.
 */
package com.symevik.remes.ui.friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.bean.BuyFlowerBean;
import com.symevik.remes.bean.GalaxyBean;
import com.symevik.remes.dialog.FlowerAnimDialog;
import com.symevik.remes.dialog.NoEnoughNoticeDialog;
import com.symevik.remes.dialog.NoNetNoticeDialog;
import com.symevik.remes.dialog.NumberInputDialog;
import com.symevik.remes.dialog.SuccessNoticeDialog2;
import com.symevik.remes.interfaces.OnDialogConfirmClickListener;
import com.symevik.remes.interfaces.OnGalaxyOptionClickListener;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.interfaces.OnItemDeleteClickListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.friend.adapter.GroupFlamePageAdapter;
import com.symevik.remes.ui.friend.adapter.GroupStarAdapter;
import com.symevik.remes.ui.friend.bean.FlameBean;
import com.symevik.remes.ui.friend.bean.GroupUserBgBean;
import com.symevik.remes.ui.friend.fragment.GroupCommentsFragment;
import com.symevik.remes.ui.friend.fragment.GroupFlameFragment;
import com.symevik.remes.ui.friend.fragment.SoftKeyBoardListener;
import com.symevik.remes.ui.functions.MyFlowerActivity;
import com.symevik.remes.ui.galaxy.StarDetailActivity;
import com.symevik.remes.ui.galaxy.adapter.FlowerAdapter;
import com.symevik.remes.ui.galaxy.bean.FlowerListBean;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.LoginUtils;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.view.GridSpacingItemDecoration;
import com.symevik.remes.volley.GsonRequestHelper;
import com.symevik.remes.utils.FragmentSwitchUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群联详情
 */
public class GroupFlameActivity extends BaseActivity implements View.OnClickListener {

    public static final String ipAddressUrl = "203.0.113.10";
    /**
     * Used as the default by Integer.getInteger in SocketSendThread, which takes the
     * remes.room.port system property instead when it is set and parses as an int.
     */
    public static final int port = 7373;

    /**
     * Assigned by SocketSendThread once the socket connects and set to null by closeSocket; the
     * receive loop stops when it finds inputStream null.
     */
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * Non-null only while a connection is open, because closeSocket nulls it after closing.
     * SocketSendThread connects only while it is null, and the reader checks it to decide whether
     * a read failure was a remote disconnect.
     */
    private Socket mSocket;
    private ReceiveBroadCast receiveBroadCast;
    private Gson gson;

    private View bottomSheet;
    private RecyclerView recycler_galaxy;
    private LinearLayout bottomSheetContent;
    private GroupStarAdapter adapter;
    private List<GalaxyBean.GalaxyData> itemList = new ArrayList<>();
    //控制菜单展开
    private BottomSheetBehavior<View> mBottomSheetBehavior;
    //群星数量
    private TextView text_galaxy_number;

    /**
     * Guards showExitDialog so it appears at most once per activity instance; nothing in the shown
     * code clears it.
     */
    private boolean isShowDialog = false;
    /**
     * Guards showDeleteDialog the same way, so repeated remove messages for this user open only
     * one dialog.
     */
    private boolean isShowDeleteDialog = false;

    //送花数量
    private int flowerNumber = 1;
    private PopupWindow popupWindow;
    private LinearLayout layout_select_flower_number;
    private TextView text_999, text_99, text_25, text_9, text_1, text_flower_number;

    /**
     * Index-aligned with flowerList: the selected flower's position picks the animation frame in
     * showAnim. All six resource arrays here have twelve entries, and index 0 uses the free
     * variants.
     */
    private int[] animFlowerArr = {R.mipmap.anim_flower_free, R.mipmap.anim_flower_1, R.mipmap.anim_flower_2,
            R.mipmap.anim_flower_3, R.mipmap.anim_flower_4, R.mipmap.anim_flower_5, R.mipmap.anim_flower_6,
            R.mipmap.anim_flower_7, R.mipmap.anim_flower_8, R.mipmap.anim_flower_9, R.mipmap.anim_flower_10,
            R.mipmap.anim_flower_11};
    //是否显示花数量
    private boolean isShowFlowerNumber = false;
    /**
     * Theme 0 images; getFlowerData copies entry i into flowerList item i as res, with the
     * matching flowerMineArr entry as res_mine.
     */
    private int[] flowerArr = {R.mipmap.flower_free, R.mipmap.flower_1, R.mipmap.flower_2, R.mipmap.flower_3,
            R.mipmap.flower_4, R.mipmap.flower_5, R.mipmap.flower_6, R.mipmap.flower_7, R.mipmap.flower_8,
            R.mipmap.flower_9, R.mipmap.flower_10, R.mipmap.flower_11};
    private int[] flowerMineArr = {R.mipmap.flower_free, R.mipmap.flower_1_mine, R.mipmap.flower_2_mine,
            R.mipmap.flower_3_mine, R.mipmap.flower_4_mine, R.mipmap.flower_5_mine, R.mipmap.flower_6_mine,
            R.mipmap.flower_7_mine, R.mipmap.flower_8_mine, R.mipmap.flower_9_mine, R.mipmap.flower_10_mine,
            R.mipmap.flower_11_mine};

    /**
     * Theme 1 counterparts of flowerArr and flowerMineArr, chosen in getFlowerData when
     * SPHelper.getThemeTag() is 1.
     */
    private int[] flowerArrWarm = {R.mipmap.flower_free_warm, R.mipmap.flower_1_warm, R.mipmap.flower_2_warm,
            R.mipmap.flower_3_warm, R.mipmap.flower_4_warm, R.mipmap.flower_5_warm, R.mipmap.flower_6_warm,
            R.mipmap.flower_7_warm, R.mipmap.flower_8_warm, R.mipmap.flower_9_warm, R.mipmap.flower_10_warm,
            R.mipmap.flower_11_warm};
    private int[] flowerMineArrWarm = {R.mipmap.flower_free_warm, R.mipmap.flower_1_mine_warm, R.mipmap.flower_2_mine_warm,
            R.mipmap.flower_3_mine_warm, R.mipmap.flower_4_mine_warm, R.mipmap.flower_5_mine_warm, R.mipmap.flower_6_mine_warm,
            R.mipmap.flower_7_mine_warm, R.mipmap.flower_8_mine_warm, R.mipmap.flower_9_mine_warm, R.mipmap.flower_10_mine_warm,
            R.mipmap.flower_11_mine_warm};
    /**
     * Description images used for both themes; getFlowerData assigns them by index whichever theme
     * is active.
     */
    private int[] flowerDescArr = {R.mipmap.flower_1_desc, R.mipmap.flower_1_desc, R.mipmap.flower_2_desc,
            R.mipmap.flower_3_desc, R.mipmap.flower_4_desc, R.mipmap.flower_5_desc, R.mipmap.flower_6_desc,
            R.mipmap.flower_7_desc, R.mipmap.flower_8_desc, R.mipmap.flower_9_desc, R.mipmap.flower_10_desc,
            R.mipmap.flower_11_desc};
    private FlowerAdapter flowerAdapter;
    /**
     * Replaced as a whole by getFlowerData, which marks only index 0 as selected; selectFlower
     * keeps exactly one entry selected after that. getSelectedFlower falls back to index 0, so it
     * needs a non-empty list.
     */
    private List<FlowerListBean.FlowerData> flowerList = new ArrayList<>();

    private PopupWindow popupShareWindow;

    //分享链接
    public static final String share_url = "http://share.sample-host.example/#/upload";

    private ViewPager mViewPager;
    private EditText edit_chat;
    private RelativeLayout layout_input;
    private View view_hide_soft;
    private TextView text_send;
    private SoftKeyBoardListener softKeyBoardListener;

    /**
     * Page titles, in the same order as fragmentList: index 0 is the live room and index 1 is the
     * message board.
     */
    private String[] titles = {"直播间", "留言板"};
    /**
     * Order matters: dealReceiveData casts index 0 to GroupFlameFragment and doComment casts index
     * 1 to GroupCommentsFragment.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    private GroupFlamePageAdapter pagerAdapter;
    private ImageView image_circle_left;
    private ImageView image_circle_right;
    public String refresh_flag;
    private GroupUserBgBean groupUserBgBean;

    private VideoView myVideoView;
    private ImageView image_group_bg;
    //是否从设置中修改了背景
    public static boolean isSelectedGroupBg = true;

    /**
     * Read from the launching intent's "group_id" extra in initView, then sent with every socket
     * message and with the background, star-list and comment requests.
     */
    public String group_id;

    /**
     * Opens the connection off the main thread, since Android forbids network I/O on the UI
     * thread. A second run does nothing while mSocket is still set.
     */
    class SocketSendThread extends Thread {
        @Override
        public void run() {
            try {
                if (mSocket == null) {
                    // The host string goes through UrlRewriter.host before the DNS lookup, so the
                    // address actually dialled depends on that helper.
                    InetAddress serverAddr = InetAddress.getByName(com.symevik.remes.http.UrlRewriter.host(ipAddressUrl)); //服务器ip
                    mSocket = new Socket(serverAddr, Integer.getInteger("remes.room.port", port)); //端口
                    // Only on a connected socket are the streams stored, the login sent and the
                    // reader started; a failed connect throws into the catch below and leaves
                    // everything null.
                    if (mSocket.isConnected()) {
                        outputStream = mSocket.getOutputStream();
                        inputStream = mSocket.getInputStream();
                        // Joins the group right away. sendMessageBySocket writes on its own
                        // thread, so this does not wait for the write to finish.
                        sendMessageBySocket(getConnectedJson());//接入群聊
                        // Created only after inputStream is assigned, because the reader's field
                        // initializer wraps inputStream when the object is constructed.
                        new SocketReceiveThread().start();
                    }
                }
            } catch (Exception e) {
                // Any connect failure is only printed; no dialog is shown and no retry is made.
                e.printStackTrace();
            }
        }
    }

    /**
     * Loops on its own thread for the life of the connection, turning each JSON value received
     * into a dealReceiveData call.
     */
    class SocketReceiveThread extends Thread {
        //按 JSON 对象逐条读取，不受单次读取的长度和分包影响
        private final JsonReader reader = new JsonReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));

        @Override
        public void run() {
            // Lenient mode lets the one reader accept many top-level JSON values in a row on the
            // same stream, which is how successive messages arrive.
            reader.setLenient(true);
            while (true) {
                try {
                    //连接已关闭时结束读取
                    if (inputStream == null) {
                        // inputStream becomes null only through closeSocket, so this is the normal
                        // stop after a local close.
                        break;
                    }
                    // Each call blocks until one complete JSON value has been read, however the
                    // bytes were split across packets. The value is serialised back to text and
                    // passed on as bytes; for example, two objects arriving in one packet come
                    // back from two successive calls.
                    byte[] bufferS = JsonParser.parseReader(reader).toString().getBytes();
                    dealReceiveData(bufferS, bufferS.length);
                } catch (Exception e) {
                    e.printStackTrace();
                    //连接被断开（不是本页关闭的）时提示并关闭
                    if (mSocket != null && !mSocket.isClosed()) {
                        // A length of -1 sends dealReceiveData into its disconnect branch, which
                        // closes the socket and shows the network-lost dialog.
                        dealReceiveData(null, -1);
                    }
                    // Any failure ends the loop, whether it came from a local close or a remote
                    // one.
                    break;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Every time the screen returns, the cover image is shown over the video first and then
        // hidden by one of the two branches below.
        super.onResume();
        image_group_bg.setVisibility(View.VISIBLE);
        // The static flag is true after initView, so the first resume fetches the background. A
        // later resume refetches only if other code has set the flag to true again; otherwise the
        // cover is just hidden after one second.
        if (isSelectedGroupBg) {
            isSelectedGroupBg = false;
            // On success getUserGroupBg calls videoStart, which hides the cover itself after 1000
            // ms.
            getUserGroupBg();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    image_group_bg.setVisibility(View.GONE);
                }
            }, 1000);
        }
        // Only after the first successful background fetch; shows the small image on the cover
        // view while the video loads.
        if (groupUserBgBean != null) {
            ImageLoader.getInstance().displayImage(groupUserBgBean.data.little_img, (ImageView) findViewById(R.id.image_group_bg), RemesApp.options);
        }
        // The flower list is fetched only for a logged-in user, because flower actions send
        // logged-out users to login.
        if (!TextUtils.isEmpty(SPHelper.getUid())) {
            getFlowerData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_flame);
        TopBarUtils.initStatusBar(this);

        // Runs first so that the views, the group id and the socket exist before anything else in
        // the activity uses them.
        initView();

        //注册广播
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("groupMessage");
        // Receives local broadcasts with action "groupMessage"; onDestroy unregisters the same
        // receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiveBroadCast, intentFilter);
    }

    /**
     * 初始化view
     */
    public void initView() {
        // Resets the static flag here so that the first onResume of this instance always fetches
        // the background, whatever an earlier instance left behind.
        isSelectedGroupBg = true;
        myVideoView = findViewById(R.id.videoView);
        image_group_bg = findViewById(R.id.image_group_bg);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // All four parent-aligned rules together with MATCH_PARENT stretch the video to fill the
        // whole RelativeLayout.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);

        myVideoView.setLayoutParams(layoutParams);
        myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        // Returning true marks the rendering-start event as handled; every other
                        // info event goes back unhandled.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            return true;
                        }
                        return false;
                    }
                });
                // Playback starts as soon as the source is prepared, and looping keeps the same
                // clip repeating.
                mp.start();
                mp.setLooping(true);
            }
        });
        gson = new Gson();

        // Must be read before getMoreStar and initSocket below, because both send group_id.
        group_id = getIntent().getStringExtra("group_id");
        refresh_flag = getIntent().getStringExtra("refresh_flag");

        mViewPager = findViewById(R.id.view_pager_group);
        // Builds the pager before the indicator views are looked up; the page-change listener only
        // uses them once the user swipes.
        initPagerAdapter();
        image_circle_left = findViewById(R.id.image_circle_left);
        image_circle_right = findViewById(R.id.image_circle_right);

        layout_input = findViewById(R.id.layout_input);
        view_hide_soft = findViewById(R.id.view_hide_soft);
        edit_chat = findViewById(R.id.edit_chat);
        text_send = findViewById(R.id.text_send);

        // Both clicks go to onClick, which switches on the view id.
        view_hide_soft.setOnClickListener(this);
        text_send.setOnClickListener(this);

        //监听软键盘
        setSoftKeyBoardListener();

        //设置为吸附点亮群星隐藏
        bottomSheet = findViewById(R.id.bottomSheet);
        // Needs bottomSheet assigned on the line above, since BottomSheetBehavior.from reads it.
        initBottomSheetBehavior();
        text_galaxy_number = findViewById(R.id.text_galaxy_number);
        bottomSheetContent = findViewById(R.id.bottomSheetContent);
        // Splits the screen between sheet content and the area outside it; for a 2000 px screen
        // this gives 1500 px and 500 px.
        bottomSheetContent.getLayoutParams().height = (int) (SPHelper.getScreenHeight() * 0.75);
        View viewOutSideSheet = findViewById(R.id.view_outside_sheet);
        viewOutSideSheet.getLayoutParams().height = (int) (SPHelper.getScreenHeight() * 0.25);

        recycler_galaxy = findViewById(R.id.recycler_galaxy);
        // The adapter has to exist before getMoreStar's callback calls notifyDataSetChanged on it.
        setRecyclerView(recycler_galaxy, itemList, false);
        getMoreStar(false);

        // Started last, once group_id is set, since getConnectedJson sends it in the login
        // message.
        initSocket();
    }

    /**
     * 开启socket连接
     */
    private void initSocket() {
        new SocketSendThread().start();
    }

    /**
     * 准备接入群组数据
     *
     * @return
     */
    private String getConnectedJson() {
        // A failed put is only printed, so the string returned may lack keys; with plain string
        // values put does not fail in practice.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "login");
            jsonObject.put("user_id", SPHelper.getLoginUserId());
            jsonObject.put("group_id", group_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 准备离开群组
     *
     * @return
     */
    private String getUnconnectedJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Sent from onDestroy just before closeSocket, as the last message of the session.
            jsonObject.put("type", "pong");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 准备发送的信息
     *
     * @return
     */
    private String getFlameJson(String chatContent) {
        // Sent after the message-board POST succeeds, so others in the room see the same text on
        // their live feed.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "say");
            jsonObject.put("user_id", SPHelper.getLoginUserId());
            jsonObject.put("group_id", group_id);
            jsonObject.put("content", chatContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 通过socket发送信息
     */
    private void sendMessageBySocket(final String json) {
        // A new thread per message keeps the write off the UI thread. No separator is written
        // between messages; the receiving side parses them as consecutive JSON values.
        new Thread() {
            @Override
            public void run() {
                try {
                    // json.getBytes() uses the platform default charset. Any failure here,
                    // including a stream already nulled by closeSocket, is caught and only
                    // printed.
                    outputStream.write(json.getBytes());
                    outputStream.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 处理接受到的数据
     *
     * @param bufferS
     * @param len
     */
    private void dealReceiveData(final byte[] bufferS, final int len) {
        // Views, adapters and fragments may only be touched on the UI thread, and this method is
        // called from the reader thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any positive length is a message; the reader passes -1 to signal a dropped
                // connection.
                if (len > 0) {
                    String dataStr = new String(bufferS, 0, len);
                    // Gson returns null for the text "null", so the check below skips such values.
                    FlameBean flameBean = gson.fromJson(dataStr, FlameBean.class);
                    if (flameBean != null) {
                        // A remove message affects this screen only when its user_id matches the
                        // logged-in user; removals of other members are neither shown nor
                        // forwarded.
                        if ("remove".equals(flameBean.type)) {
                            // The socket is closed before the dialog appears, so the kicked user
                            // stops receiving the room at once.
                            if (flameBean.user_id.equals(SPHelper.getLoginUserId())) {
                                closeSocket();
                                if (!isShowDeleteDialog) {
                                    isShowDeleteDialog = true;
                                    showDeleteDialog();
                                }
                            }
                        } else {
                            ((GroupFlameFragment) fragmentList.get(0)).addFlameData(flameBean);
                        }
                    }
                } else {
                    // Reached only from the reader's failure path when the socket had not been
                    // closed locally.
                    closeSocket();
                    if (!isShowDialog) {
                        isShowDialog = true;
                        showExitDialog();
                    }
                }
            }
        });
    }

    /**
     * 展示被踢出群聊的dialog
     */
    private void showDeleteDialog() {
        // Not cancelable, so the back key and outside touches leave it open.
        NoNetNoticeDialog noticeDialog = new NoNetNoticeDialog(this, "你已被群主踢出群聊", R.style.dialog);
        noticeDialog.setCancelable(false);
        noticeDialog.show();
    }

    /**
     * 展示网络断开的dialog
     */
    private void showExitDialog() {
        NoNetNoticeDialog noticeDialog = new NoNetNoticeDialog(this, "网络已断开，请检查网络", R.style.dialog);
        noticeDialog.setCancelable(false);
        noticeDialog.show();
    }

    /**
     * 获取群组背景
     */
    private void getUserGroupBg() {
        // Requests this group's background; on success it stores the bean for later resumes and
        // starts the video from big_img.
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(this);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("group_id", group_id);
        gsonRequestHelper.sendPOSTRequest("http://api.sample-host.example/api/contact/group/bg/getBg", GroupUserBgBean.class, paramsMap, false, null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    GroupUserBgBean groupUserBgBean = (GroupUserBgBean) response;
                    if (groupUserBgBean != null) {
                        // The response code is compared as the string "200"; any other code shows
                        // the server's msg as a toast.
                        if (groupUserBgBean.code.equals("200")) {
                            GroupFlameActivity.this.groupUserBgBean = groupUserBgBean;
                            // The little_img of the stored bean is shown by onResume on later
                            // visits, while big_img is played here.
                            videoStart(groupUserBgBean.data.big_img);
                        } else {
                            ToastUtils.showText(GroupFlameActivity.this, groupUserBgBean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    private void videoStart(final String path) {
        // When playback completes, the same URI is set again and played, restarting the clip.
        myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                myVideoView.setVideoURI(Uri.parse(path));
                myVideoView.start();
            }
        });
        myVideoView.setVideoURI(Uri.parse(path));
        myVideoView.start();
        // Hides the cover image after one second, giving the video time to start behind it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                image_group_bg.setVisibility(View.GONE);
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The leave message is queued on its own thread and closeSocket runs right after, without
        // waiting for the write.
        sendMessageBySocket(getUnconnectedJson());
        closeSocket();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiveBroadCast);
    }

    /**
     * Closes the socket first and nulls each field as soon as it is closed; mSocket being null
     * lets the reader tell a local close from a remote one, and inputStream being null stops its
     * loop.
     */
    private void closeSocket() {
        try {
            if (mSocket != null) {
                mSocket.close();
                mSocket = null;
            }
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
        } catch (IOException e) {
            // A close failure is printed, and any fields after the one that failed keep their
            // values.
            e.printStackTrace();
        }
    }

    /**
     * Assigns the shared adapter field that later callbacks notify; the list parameter is the same
     * itemList the activity passes in.
     */
    private void setRecyclerView(RecyclerView recyclerView, final List<GalaxyBean.GalaxyData> itemList, final boolean isGalaxyOption) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GroupStarAdapter(this, itemList, isGalaxyOption);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(GroupFlameActivity.this, StarDetailActivity.class);
                // Opens the star's detail screen, passing the star id from the current list entry.
                intent.putExtra("star_id", itemList.get(position).id);
                startActivity(intent);
            }
        });
        adapter.setOnItemDeleteClickListener(new OnItemDeleteClickListener() {
            @Override
            public void onItemDeleteClick(int position) {

            }
        });
        adapter.setOnGalaxyOptionClickListener(new OnGalaxyOptionClickListener() {
            @Override
            public void onGalaxyCandleClick(int position) {
                // Candle and flower actions need a logged-in user (non-empty uid); otherwise
                // LoginUtils sends the user to log in.
                if (!TextUtils.isEmpty(SPHelper.getUid())) {
                    candleOption(position);
                } else {
                    LoginUtils.skipToLogin(GroupFlameActivity.this);
                }
            }

            @Override
            public void onGalaxyFlowerClick(int position) {
                if (!TextUtils.isEmpty(SPHelper.getUid())) {
                    flowerOption(position);
                } else {
                    LoginUtils.skipToLogin(GroupFlameActivity.this);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    //点烛
    private void candleOption(final int position) {
        // Sends one toggle request for the star; the server's reply decides whether it was lit or
        // cancelled, and the list entry is updated to match.
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(this);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("star_id", itemList.get(position).id);
        gsonRequestHelper.sendPOSTRequest("http://api.sample-host.example/api/galaxy/createPraise", BaseBean.class, paramsMap, true, null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean baseBean = (BaseBean) response;
                    if (baseBean != null) {
                        if (baseBean.code.equals("200")) {
                            // candles_type "1" means already lit, so success here means cancelled;
                            // example: a count of "5" becomes "4" and the type becomes "2".
                            // Integer.parseInt throws if the count is not numeric.
                            if (itemList.get(position).candles_type.equals("1")) {
                                itemList.get(position).candles_type = "2";
                                int candles = Integer.parseInt(itemList.get(position).star_statistics.candles);
                                candles -= 1;
                                itemList.get(position).star_statistics.candles = String.valueOf(candles);
                                ToastUtils.showText(GroupFlameActivity.this, "已取消");
                            } else {
                                itemList.get(position).candles_type = "1";
                                // Lighting raises the count, for example "5" to "6", and only this
                                // branch closes the sheet and announces the candle on the socket.
                                int candles = Integer.parseInt(itemList.get(position).star_statistics.candles);
                                candles += 1;
                                itemList.get(position).star_statistics.candles = String.valueOf(candles);
                                ToastUtils.showText(GroupFlameActivity.this, "点烛成功");
                                hideGalaxy();
                                String comment = "为【" + itemList.get(position).name + "】点烛祈福";
                                sendMessageBySocket(getCandleJson(comment));
                            }
                            // Refreshes just this row so the new count and state are drawn.
                            adapter.notifyItemChanged(position);
                        } else {
                            ToastUtils.showText(GroupFlameActivity.this, baseBean.msg);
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
     * Only an expanded sheet is collapsed; with peek height 0, collapsed leaves nothing visible.
     */
    private void hideGalaxy() {
        if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * 准备发送的信息
     *
     * @return
     */
    private String getCandleJson(String comment) {
        // Same shape as the chat message but with type "candle", carrying the text built in
        // candleOption.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "candle");
            jsonObject.put("user_id", SPHelper.getLoginUserId());
            jsonObject.put("group_id", group_id);
            jsonObject.put("content", comment);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    //鲜花
    private void flowerOption(final int position) {
        send_flower(position);
    }

    //送花
    private void send_flower(int position) {
        // The popup is anchored to the coordinator layout, which covers the screen.
        View parentView = findViewById(R.id.coordinatorLayout);
        showFlowerPop(parentView, position);
    }

    private void showFlowerPop(View parentView, final int position) {
        // A second tap while the popup is showing is ignored, so only one flower popup exists at a
        // time.
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                return;
            }
        }

        LayoutInflater inflater = getLayoutInflater();
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.pop_send_flower, null);

        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setFocusable(true);
        // A background drawable lets a focusable PopupWindow be dismissed by touching outside it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //弹出、收回动画
        popupWindow.setAnimationStyle(R.style.Popupwindow);
        int[] location = new int[2];
        parentView.getLocationOnScreen(location);
        // With bottom-left gravity, subtracting the anchor's on-screen top keeps the popup at the
        // bottom even when the anchor sits below the status bar.
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        setButtonListeners(layout, position);
    }

    private void setButtonListeners(RelativeLayout layout, final int position) {
        // Each opening starts from a count of 1, whatever was chosen last time.
        flowerNumber = 1;
        RelativeLayout relative_flower_number = layout.findViewById(R.id.layout_flower_number);
        layout_select_flower_number = layout.findViewById(R.id.layout_select_flower_number);
        text_flower_number = layout.findViewById(R.id.text_flower_number);
        TextView text_missing_value = layout.findViewById(R.id.text_missing_value);
        text_missing_value.setText(SPHelper.getMissingValue());
        TextView text_send_flower = layout.findViewById(R.id.text_send_flower);
        text_999 = layout.findViewById(R.id.text_999);
        text_99 = layout.findViewById(R.id.text_99);
        text_25 = layout.findViewById(R.id.text_25);
        text_9 = layout.findViewById(R.id.text_9);
        text_1 = layout.findViewById(R.id.text_1);
        LinearLayout layout_my_flower = layout.findViewById(R.id.layout_my_flower);

        RelativeLayout send_flower_bg = layout.findViewById(R.id.send_flower_bg);
        // Height is 1.28 times the screen width; for a 1080 px wide screen that is 1382 px after
        // truncation.
        send_flower_bg.getLayoutParams().width = SPHelper.getScreenWidth();
        send_flower_bg.getLayoutParams().height = (int) (SPHelper.getScreenWidth() * 1.28);
        ImageView image_up_arrow = layout.findViewById(R.id.image_up_arrow);
        //动态设置布局
        if (SPHelper.getThemeTag() == 0) {
            // Theme 0 drawables; a theme tag other than 0 or 1 leaves the layout's own
            // backgrounds.
            send_flower_bg.setBackgroundResource(R.drawable.button_all_round_bg_flower_bg_black_10dp);
            relative_flower_number.setBackgroundResource(R.drawable.button_left_round_bg_flower_yellow_line_30dp);
            text_send_flower.setBackgroundResource(R.drawable.button_right_round_bg_flower_yellow_30dp);
            image_up_arrow.setImageResource(R.mipmap.arrow_yellow_up);
        } else if (SPHelper.getThemeTag() == 1) {
            send_flower_bg.setBackgroundResource(R.drawable.button_all_round_bg_flower_bg_yellow_10dp);
            relative_flower_number.setBackgroundResource(R.drawable.button_left_round_bg_flower_yellow_line_30dp_warm);
            text_send_flower.setBackgroundResource(R.drawable.button_right_round_bg_flower_yellow_30dp_warm);
            image_up_arrow.setImageResource(R.mipmap.arrow_yellow_up_warm);
        }

        layout_my_flower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before leaving so the popup does not stay open over the next screen.
                popupWindow.dismiss();
                Intent intent = new Intent(GroupFlameActivity.this, MyFlowerActivity.class);
                startActivity(intent);
            }
        });
        RecyclerView recycler_flower = layout.findViewById(R.id.recycler_flower);
        setFlowerRecyclerView(recycler_flower);

        relative_flower_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the preset-count panel and keeps isShowFlowerNumber in step with it.
                selectFlowerNumber(layout_select_flower_number);
            }
        });

        // setUnit labels this entry "自定义", so it opens a free-number dialog instead of setting a
        // preset.
        text_999.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputDialog();
            }
        });

        text_99.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each preset sets the count, hides the panel and resets the toggle flag so the
                // next tap on the count field opens it again.
                flowerNumber = 99;
                layout_select_flower_number.setVisibility(View.GONE);
                isShowFlowerNumber = false;
                text_flower_number.setText(String.valueOf(flowerNumber));
            }
        });

        text_25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flowerNumber = 25;
                layout_select_flower_number.setVisibility(View.GONE);
                isShowFlowerNumber = false;
                text_flower_number.setText(String.valueOf(flowerNumber));
            }
        });

        text_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flowerNumber = 9;
                layout_select_flower_number.setVisibility(View.GONE);
                isShowFlowerNumber = false;
                text_flower_number.setText(String.valueOf(flowerNumber));
            }
        });

        text_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flowerNumber = 1;
                layout_select_flower_number.setVisibility(View.GONE);
                isShowFlowerNumber = false;
                text_flower_number.setText(String.valueOf(flowerNumber));
            }
        });

        text_send_flower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The star position captured when the popup opened decides which star receives the
                // flowers.
                sendFlower(position);
            }
        });
    }

    /**
     * Hides the preset panel before the dialog; the same is repeated on confirm.
     */
    private void showInputDialog() {
        layout_select_flower_number.setVisibility(View.GONE);
        NumberInputDialog numberInputDialog = new NumberInputDialog(this, R.style.dialog);
        numberInputDialog.setCanceledOnTouchOutside(false);
        numberInputDialog.setOnDialogConfirmClickListener(new OnDialogConfirmClickListener() {
            @Override
            public void onDialogConfirmClick(String value) {
                // Integer.parseInt throws NumberFormatException if the dialog returns text that is
                // not an int.
                flowerNumber = Integer.parseInt(value);
                layout_select_flower_number.setVisibility(View.GONE);
                isShowFlowerNumber = false;
                text_flower_number.setText(String.valueOf(flowerNumber));
            }
        });
        numberInputDialog.show();
    }

    /**
     * Changes only the measure word on the preset buttons, by the selected flower's index: 0 to 6,
     * 7 to 8, 9, 10, and anything above. Example: index 8 takes the second branch.
     */
    private void setUnit() {
        int position = getSelectedFlowerPosition();
        if (position <= 6) {
            text_1.setText("1束");
            text_9.setText("9束");
            text_25.setText("25束");
            text_99.setText("99束");
            text_999.setText("自定义");
        } else if (position <= 8) {
            text_1.setText("1份");
            text_9.setText("9份");
            text_25.setText("25份");
            text_99.setText("99份");
            text_999.setText("自定义");
        } else if (position == 9) {
            text_1.setText("1个");
            text_9.setText("9个");
            text_25.setText("25个");
            text_99.setText("99个");
            text_999.setText("自定义");
        } else if (position == 10) {
            text_1.setText("1只");
            text_9.setText("9只");
            text_25.setText("25只");
            text_99.setText("99只");
            text_999.setText("自定义");
        } else {
            text_1.setText("1辆");
            text_9.setText("9辆");
            text_25.setText("25辆");
            text_99.setText("99辆");
            text_999.setText("自定义");
        }
    }

    /**
     * Returns the first selected entry, or index 0 when none is selected; with an empty list
     * get(0) throws, so callers must check first.
     */
    private FlowerListBean.FlowerData getSelectedFlower() {
        for (int index = 0; index < flowerList.size(); index++) {
            FlowerListBean.FlowerData flowerData = flowerList.get(index);
            if (flowerData.isSelected) {
                return flowerData;
            }
        }
        return flowerList.get(0);
    }

    private void sendFlower(final int position) {
        // Returns before reading the selected flower, since getSelectedFlower would throw on an
        // empty list.
        if (flowerList.isEmpty()) {
            return;
        }
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(this);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("star_id", itemList.get(position).id);
        paramsMap.put("flower_id", getSelectedFlower().id);
        // The count is sent as a decimal string, for example "25".
        paramsMap.put("flower_num", flowerNumber + "");
        gsonRequestHelper.sendPOSTRequest("http://api.sample-host.example/api/galaxy/giveFlower", BuyFlowerBean.class, paramsMap, true, null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BuyFlowerBean buyFlowerBean = (BuyFlowerBean) response;
                    if (buyFlowerBean != null) {
                        if (buyFlowerBean.code.equals("200")) {
                            // The popup closes on any 200 reply, whether or not the gift went
                            // through.
                            popupWindow.dismiss();
                            // data.type "1" means the flowers were given and the animation runs;
                            // any other type shows the not-enough dialog for the selected flower.
                            if (buyFlowerBean.data.type.equals("1")) {
                                showAnim(position, buyFlowerBean);
                            } else {
                                //兑换失败
                                showSendFailureDialog();
                            }
                        } else {
                            ToastUtils.showText(GroupFlameActivity.this, buyFlowerBean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    private void showAnim(final int position, final BuyFlowerBean buyFlowerBean) {
        // The animation frame is picked by the selected flower's index in animFlowerArr, so that
        // index must be below twelve.
        final FlowerAnimDialog flowerAnimDialog = new FlowerAnimDialog(this,
                animFlowerArr[getSelectedFlowerPosition()], R.style.dialog);
        flowerAnimDialog.setCancelable(false);
        flowerAnimDialog.setOnAnimEndListener(new FlowerAnimDialog.OnAnimEndListener() {
            @Override
            public void onAnimEnd() {
                // Updates the star only once the animation ends, after the server has confirmed
                // the gift; for example, flowers "10" plus a count of 9 becomes "19".
                itemList.get(position).flowers_type = "1";
                int flowerNum = Integer.parseInt(itemList.get(position).star_statistics.flowers);
                flowerNum += flowerNumber;
                itemList.get(position).star_statistics.flowers = String.valueOf(flowerNum);

                adapter.notifyItemChanged(position);

                //发送鲜花文案到socket
                String comment = "为【" + itemList.get(position).name + "】献上" + flowerNumber + "束" + getSelectedFlower().name;
                // Announces the gift to the room over the socket.
                sendMessageBySocket(getFlowerJson(comment));

                // Reloads the user's flowers, which replaces flowerList and moves the selection
                // back to index 0.
                getFlowerData();

                // Index 0 is the free entry, which gets no success dialog.
                if (getSelectedFlowerPosition() != 0) {
                    //显示成功页面
                    showSendSuccessDialog(itemList.get(position).name, buyFlowerBean.data.acoin, buyFlowerBean.data.integral);
                }
            }
        });
        flowerAnimDialog.show();
        // The dialog ends its animation after 3000 ms, and the end callback above then runs.
        flowerAnimDialog.startAnim();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                flowerAnimDialog.endAnim();
            }
        }, 3000);
    }

    /**
     * Index of the first selected entry, or 0 when none is selected or the list is empty.
     */
    private int getSelectedFlowerPosition() {
        for (int index = 0; index < flowerList.size(); index++) {
            if (flowerList.get(index).isSelected) {
                return index;
            }
        }
        // Using 0 as the fallback matches getSelectedFlower, so both always point to the same
        // entry.
        return 0;
    }

    /**
     * 准备发送的信息
     *
     * @return
     */
    private String getFlowerJson(String comment) {
        // Same shape as the candle message, with type "flower".
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "flower");
            jsonObject.put("user_id", SPHelper.getLoginUserId());
            jsonObject.put("group_id", group_id);
            jsonObject.put("content", comment);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    private void showSendFailureDialog() {
        // Passes the index and the entry together so the dialog can show the flower that could not
        // be given.
        int position = getSelectedFlowerPosition();
        FlowerListBean.FlowerData selectedFlower = getSelectedFlower();
        NoEnoughNoticeDialog noticeDialog = new NoEnoughNoticeDialog(this, position, selectedFlower, R.style.dialog);
        noticeDialog.setCanceledOnTouchOutside(false);
        noticeDialog.show();
    }

    private void showSendSuccessDialog(String starName, String acoin, String integral) {
        String flowerName = getSelectedFlower().name;
        int position = getSelectedFlowerPosition();
        // The acoin and integral values come from the give response and are passed through
        // unchanged.
        SuccessNoticeDialog2 successDialog = new SuccessNoticeDialog2(this, position, flowerName, starName, acoin, integral, R.style.dialog);
        successDialog.setCanceledOnTouchOutside(false);
        successDialog.show();
        successDialog.startDialogAnim();
    }

    private void setFlowerRecyclerView(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setNestedScrollingEnabled(false);
        //设置item之间的间隔
        int width = (SPHelper.getScreenWidth() - (DensityUtil.dip2px(this, 86) * 3)) / 4;
        // The spacing leaves equal gaps around three 86 dp cells; for example, a 1080 px screen at
        // density 3 gives (1080 - 258 * 3) / 4 = 76 px.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, width, true));
        recyclerView.setNestedScrollingEnabled(false);
        flowerAdapter = new FlowerAdapter(this, flowerList);
        flowerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Selects the tapped flower first, so that setUnit reads the new index.
                selectFlower(position);
                setUnit();
            }
        });
        recyclerView.setAdapter(flowerAdapter);
    }

    /**
     * Clears every other entry, keeping exactly one selection.
     */
    private void selectFlower(int position) {
        for (int index = 0; index < flowerList.size(); index++) {
            FlowerListBean.FlowerData flowerData = flowerList.get(index);
            if (index == position) {
                flowerData.isSelected = true;
            } else {
                flowerData.isSelected = false;
            }
        }
        // The whole grid is redrawn because both the old and the new selected cells change.
        flowerAdapter.notifyDataSetChanged();
    }

    //选择鲜花数量
    private void selectFlowerNumber(LinearLayout linear) {
        // The flag tracks whether the panel is showing; the preset handlers set it to false when
        // they hide the panel.
        if (isShowFlowerNumber) {
            linear.setVisibility(View.GONE);
        } else {
            linear.setVisibility(View.VISIBLE);
        }
        isShowFlowerNumber = !isShowFlowerNumber;
    }

    /**
     * Fetches the user's flowers for every scene and rebuilds flowerList, attaching theme images
     * by index and selecting the first entry.
     */
    private void getFlowerData() {
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(this);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("scene", "all");
        gsonRequestHelper.sendPOSTRequest("http://api.sample-host.example/api/user/myFlowers", FlowerListBean.class, paramsMap, false, null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    FlowerListBean flowerListBean = (FlowerListBean) response;
                    if (flowerListBean != null) {
                        if (flowerListBean.code.equals("200")) {
                            List<FlowerListBean.FlowerData> data = flowerListBean.data;
                            // Item i takes entry i of each twelve-entry resource array, so this
                            // indexing works for up to twelve flowers.
                            for (int index = 0; index < data.size(); index++) {
                                // Theme 0 gets the plain images, theme 1 the warm ones; any other
                                // tag leaves the image fields unchanged.
                                if (SPHelper.getThemeTag() == 0) {
                                    data.get(index).res = flowerArr[index];
                                    data.get(index).res_mine = flowerMineArr[index];
                                    data.get(index).res_desc = flowerDescArr[index];
                                } else if (SPHelper.getThemeTag() == 1) {
                                    data.get(index).res = flowerArrWarm[index];
                                    data.get(index).res_mine = flowerMineArrWarm[index];
                                    data.get(index).res_desc = flowerDescArr[index];
                                }

                                // Each reload resets the selection to the first flower.
                                if (index == 0) {
                                    data.get(index).isSelected = true;
                                } else {
                                    data.get(index).isSelected = false;
                                }
                            }
                            // Cleared and refilled in place because flowerAdapter holds this same
                            // list object.
                            flowerList.clear();
                            flowerList.addAll(data);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    private void initBottomSheetBehavior() {
        mBottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Peek height 0 with hideable set means the collapsed sheet is fully off screen;
        // doGalaxyOption switches it between collapsed and expanded.
        mBottomSheetBehavior.setPeekHeight(0);
        mBottomSheetBehavior.setHideable(true);
        mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled here; auto-repeated presses fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Back steps from the message board to the live room, then collapses an open sheet,
            // and only then closes the screen.
            if (mViewPager.getCurrentItem() == 1) {
                backToFlame();
            } else {
                if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    finish();
                }
            }
            // Returning true stops the default back action, so the activity closes only through
            // finish above.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initPagerAdapter() {
        // Added in this order because the casts elsewhere expect the live room at 0 and the
        // message board at 1.
        fragmentList.add(new GroupFlameFragment());
        fragmentList.add(new GroupCommentsFragment());
        // After recreation the pager shows the fragments restored by the manager, so use those.
        FragmentSwitchUtils.useRestoredPages(getSupportFragmentManager(), fragmentList);
        pagerAdapter = new GroupFlamePageAdapter(getSupportFragmentManager(), titles, fragmentList);
        // A limit of 2 keeps both pages alive, so their fragments stay available to the casts in
        // dealReceiveData and doComment.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(pagerAdapter);
        // Only onPageSelected does any work: it shows the dot that matches the page.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //切换页面指示
                if (position == 0) {
                    image_circle_left.setVisibility(View.VISIBLE);
                    image_circle_right.setVisibility(View.GONE);
                } else if (position == 1) {
                    image_circle_left.setVisibility(View.GONE);
                    image_circle_right.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 获取群组的群星列表
     */
    private void getMoreStar(boolean showDialog) {
        // Loads all of the group's stars in one request and replaces itemList, then toggles the
        // empty placeholder.
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(this);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("group_id", group_id);
        // Offset "1" with limit "1000" fetches a single page of up to 1000 stars.
        paramsMap.put("offset", "1");
        paramsMap.put("limit", "1000");
        gsonRequestHelper.sendPOSTRequest("http://api.sample-host.example/api/contact/group/star/getList", GalaxyBean.class, paramsMap, showDialog, null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    GalaxyBean galaxyBean = (GalaxyBean) response;
                    if (galaxyBean != null) {
                        if (galaxyBean.code.equals("200")) {
                            // Cleared and refilled in place because the adapter holds this same
                            // list object.
                            itemList.clear();
                            itemList.addAll(galaxyBean.data);
                            adapter.notifyDataSetChanged();
                            // The counter shows the number of stars actually returned.
                            text_galaxy_number.setText(String.valueOf(itemList.size()));
                            // An empty list shows the no-data layout and hides the recycler;
                            // otherwise the reverse.
                            if (itemList.size() == 0) {
                                findViewById(R.id.layout_no_galaxy_data).setVisibility(View.VISIBLE);
                                recycler_galaxy.setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.layout_no_galaxy_data).setVisibility(View.GONE);
                                recycler_galaxy.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ToastUtils.showText(GroupFlameActivity.this, galaxyBean.msg);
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
     * Public so other code, such as the pager's fragments, can switch back to the live-room page.
     */
    public void backToFlame() {
        mViewPager.setCurrentItem(0);
    }

    @Override
    public void notifyByThemeChanged() {
        // Reapplies the background attributes of the current theme to the cover image and the
        // sheet content.
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundResourceByAttr(findViewById(R.id.image_group_bg), R.attr.custom_attr_app_bg);
        helper.setBackgroundResourceByAttr(findViewById(R.id.bottomSheetContent), R.attr.custom_attr_scroll_bg);
    }

    @Override
    public void onClick(View v) {
        // The two cases here are the click targets registered in initView.
        switch (v.getId()) {
            case R.id.view_hide_soft:
                hideSoftKeyword(v);
                break;
            case R.id.text_send:
                send();
                break;
            default:
                break;
        }
    }

    public void hideGalaxyList(View view) {
        hideGalaxy();
    }

    //显示群星列表
    public void doGalaxyOption() {
        // Switches the star sheet between expanded and collapsed on each call.
        if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftKeyword(View v) {
        // Hides the input overlay at once rather than waiting for the keyboard listener to report
        // the hide.
        layout_input.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(GroupFlameActivity.INPUT_METHOD_SERVICE);
        // Uses the tapped view's window token to close the keyboard.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    //留言
    public void doSend() {
        // Shows the input layout first, then toggles the keyboard; the keyboard listener then
        // moves the input above it.
        layout_input.setVisibility(View.VISIBLE);
        setSoftKeyBoard();
    }

    private void send() {
        String chatContent = edit_chat.getText().toString();
        // Empty text only shows a toast and sends nothing.
        if (!TextUtils.isEmpty(chatContent)) {
            layout_input.setVisibility(View.GONE);
            // Toggles the keyboard, which closes it while it is open for typing.
            setSoftKeyBoard();
            doComment(chatContent);
        } else {
            ToastUtils.showText(GroupFlameActivity.this, "请输入留言内容");
        }
    }

    /**
     * Saves the comment to the server first; only after a 200 reply is the board refreshed and the
     * same text sent to the room over the socket.
     */
    private void doComment(final String chatContent) {
        //点击发送按钮的时候首先上传api到服务器
        GsonRequestHelper gsonRequestHelper = new GsonRequestHelper(this);
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("group_id", group_id);
        paramsMap.put("content", chatContent);
        gsonRequestHelper.sendPOSTRequest("http://api.sample-host.example/api/contact/createGroupCommet", BaseBean.class, paramsMap, false, null);
        gsonRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean baseBean = (BaseBean) response;
                    if (baseBean != null) {
                        if (baseBean.code.equals("200")) {
                            //刷新留言板
                            ((GroupCommentsFragment) fragmentList.get(1)).reset();

                            // The socket message goes out only after the server stored the
                            // comment.
                            String json = getFlameJson(chatContent);
                            sendMessageBySocket(json);
                            // Cleared only on success, so the text stays in the field when the
                            // request fails.
                            edit_chat.setText("");
                        } else {
                            ToastUtils.showText(GroupFlameActivity.this, baseBean.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    private void setSoftKeyBoard() {
        InputMethodManager m = (InputMethodManager) GroupFlameActivity.this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard when hidden and hides it when shown, so doSend and
        // send both rely on the current state.
        m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 监听软键盘的弹出与隐藏
     */
    private void setSoftKeyBoardListener() {
        // The listener keeps the comment input just above the keyboard and makes the field
        // editable only while the keyboard is up.
        softKeyBoardListener = new SoftKeyBoardListener(this);
        softKeyBoardListener.setListener(new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int keyHeight) {
                layout_input.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.layout_input_comment).getLayoutParams();
                // Sets the bottom margin to the keyboard height reported by the listener, so the
                // input sits just above the keyboard.
                layoutParams.bottomMargin = keyHeight;
                findViewById(R.id.layout_input_comment).setLayoutParams(layoutParams);
                edit_chat.setFocusable(true);
                edit_chat.setFocusableInTouchMode(true);
                edit_chat.setCursorVisible(true);
                edit_chat.requestFocus();
            }

            @Override
            public void keyBoardHide(int height) {
                layout_input.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.layout_input_comment).getLayoutParams();
                layoutParams.bottomMargin = 0;
                findViewById(R.id.layout_input_comment).setLayoutParams(layoutParams);

                // Leaving the field unfocusable with no cursor while the keyboard is down keeps it
                // from taking focus until the next show.
                edit_chat.setFocusable(false);
                edit_chat.setFocusableInTouchMode(false);
                edit_chat.setCursorVisible(false);
            }
        });
    }

    //分享
    public void doShare() {
        // Opens the group's two-code screen with the group id, instead of the popup built by
        // showSharePop.
        Intent intent = new Intent(this, GroupTwoCodeActivity.class);
        intent.putExtra("group_id", group_id);
        startActivity(intent);
    }

    /**
     * Does nothing while the popup is showing; otherwise dims the window and shows the share menu
     * at the bottom of the anchor.
     */
    private void showSharePop(View parentView) {
        if (popupShareWindow != null) {
            if (popupShareWindow.isShowing()) {
                return;
            }
        }

        LayoutInflater inflater = getLayoutInflater();
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.share_two_code_menu, null);

        popupShareWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Alpha 0.4 dims this activity's window while the menu is open; the dismiss listener below
        // sets it back to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);

        popupShareWindow.setFocusable(true);
        popupShareWindow.setBackgroundDrawable(new BitmapDrawable());//这样空白区域点击依然有效
        //弹出、收回动画
        popupShareWindow.setAnimationStyle(R.style.Popupwindow);
        int[] location = new int[2];
        parentView.getLocationOnScreen(location);
        popupShareWindow.showAtLocation(parentView, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);
        setShareButtonListeners(layout);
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

    private void setShareButtonListeners(RelativeLayout layout) {
        TextView text_cancel = layout.findViewById(R.id.text_cancel);
        LinearLayout layout_wx = layout.findViewById(R.id.layout_wx);
        LinearLayout layout_circle = layout.findViewById(R.id.layout_circle);
        LinearLayout layout_qq = layout.findViewById(R.id.layout_qq);
        LinearLayout layout_sina = layout.findViewById(R.id.layout_sina);
        LinearLayout layout_link = layout.findViewById(R.id.layout_link);

        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });

        // The WeChat, Moments, QQ and Weibo entries only dismiss the menu.
        layout_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });

        layout_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });

        layout_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });

        layout_sina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });

        layout_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                // Copies share_url to the clipboard through Utils.copyClip.
                Utils.copyClip(GroupFlameActivity.this, share_url);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 10000 from any screen started for a result closes this one too.
        if (resultCode == 10000) {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Whenever this two-argument save is called with a state bundle, the app's launch intent
        // is started with NEW_TASK and CLEAR_TOP.
        if (outState != null) {
            Intent intent = this.getBaseContext().getPackageManager().getLaunchIntentForPackage(
                    this.getBaseContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
        }
    }

    /**
     * Turns a local "groupMessage" broadcast carrying a group_user_id into a remove message on the
     * socket.
     */
    class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with no id, or an empty one, are ignored.
            String deleteId = intent.getStringExtra("group_user_id");
            if (!TextUtils.isEmpty(deleteId)) {
                String json = getDeleteJson(deleteId);
                sendMessageBySocket(json);
            }
        }
    }

    /**
     * 删除指定成员的json
     *
     * @return
     */
    private String getDeleteJson(String uid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "remove");
            jsonObject.put("user_id", uid);
            jsonObject.put("group_id", group_id);
            // Content is empty because a remove message only names the user; receivers match on
            // user_id, as dealReceiveData does.
            jsonObject.put("content", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
