/*
 * Shows the stars linked to one story, loaded from the server by the story id in the launching
 * intent, and lets the user open a star's detail or send it flowers through a bottom popup. The
 * star rows live in itemList, which the list adapter and the send callbacks share. The user's
 * flower inventory lives in flowerList; it is reloaded on each resume when a user id is stored,
 * and again after each animated send. A send goes send_flower, then showFlowerPop, then
 * setButtonListeners; the send button posts giveFlower, and on success either plays the flower
 * animation and raises the star's count or shows a shortage dialog. The chosen quantity is held in
 * flowerNumber, and the chosen flower is the flowerList entry whose isSelected is set.
 */
package com.symevik.remes.ui.story;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.bean.BuyFlowerBean;
import com.symevik.remes.bean.GalaxyBean;
import com.symevik.remes.dialog.FlowerAnimDialog;
import com.symevik.remes.dialog.NoEnoughNoticeDialog;
import com.symevik.remes.dialog.NumberInputDialog;
import com.symevik.remes.dialog.SuccessNoticeDialog2;
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.interfaces.OnDialogConfirmClickListener;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.functions.MyFlowerActivity;
import com.symevik.remes.ui.galaxy.StarDetailActivity;
import com.symevik.remes.ui.galaxy.adapter.FlowerAdapter;
import com.symevik.remes.ui.galaxy.bean.FlowerListBean;
import com.symevik.remes.ui.story.adapter.StoryStarAdapter;
import com.symevik.remes.ui.story.bean.StoryRelativeStarBean;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.view.GridSpacingItemDecoration;
import com.symevik.remes.volley.GsonRequestHelper;
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoryRelativeInfoActivity extends BaseActivity {
    private SuperSwipeRefreshLayout refreshLayout;
    private RecyclerView recycler_galaxy;
    /**
     * The same list instance is handed to StoryStarAdapter, so it is refilled in place and changes
     * show after a notify call.
     */
    private List<GalaxyBean.GalaxyData> itemList = new ArrayList<>();
    private StoryStarAdapter adapter;
    private FlowerAdapter flowerAdapter;
    /**
     * Read from the intent in initView and sent unchanged as the story_id parameter of every list
     * request.
     */
    private String story_id;
    /**
     * The popup most recently built by showFlowerPop; its isShowing state blocks a second popup,
     * and a successful send dismisses it.
     */
    private PopupWindow popupWindow;
    private LinearLayout layout_select_flower_number;
    private TextView text_999, text_99, text_25, text_9, text_1, text_flower_number;
    /**
     * Quantity sent as flower_num and added to the star's count after the animation; reset to 1
     * each time a popup is built.
     */
    private int flowerNumber = 1;
    /**
     * Mirrors whether the quantity picker is visible; selectFlowerNumber toggles it and each
     * preset choice clears it.
     */
    private boolean isShowFlowerNumber = false;
    /**
     * Order matters: an entry's index picks its drawables in getFlowerData, its animation in
     * showAnim, its unit label in setUnit and the index passed to the result dialogs.
     */
    private List<FlowerListBean.FlowerData> flowerList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initView, which looks up views by id.
        setContentView(R.layout.activity_story_relative_info);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        story_id = getIntent().getStringExtra("story_id");
        refreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setDefaultCircleProgressColor(ConfigManager.refreshColor);
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the whole list without the progress dialog.
                getMoreStar(false);
            }

            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onPullEnable(boolean enable) {

            }
        });
        refreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // getMoreStar returns the full list and replaces itemList, so a push-to-load only
                // clears the loading indicator.
                refreshLayout.setLoadMore(false);
            }

            @Override
            public void onPushDistance(int distance) {

            }

            @Override
            public void onPushEnable(boolean enable) {

            }
        });
        recycler_galaxy = (RecyclerView) findViewById(R.id.recycler_galaxy);
        // The adapter is bound before the first request so the success callback's
        // notifyDataSetChanged has a view to update.
        setRecyclerView(recycler_galaxy, itemList);
        getMoreStar(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Inventory belongs to a user, so it is only fetched when a uid is stored; running on
        // every resume also refreshes it after returning from MyFlowerActivity.
        if (!TextUtils.isEmpty(SPHelper.getUid())) {
            getFlowerData();
        }
    }

    /**
     * 设置RecyclerView
     */
    private void setRecyclerView(RecyclerView recyclerView, final List<GalaxyBean.GalaxyData> itemList) {
        // Builds the vertical star list; a tap opens StarDetailActivity with the tapped row's id
        // as star_id.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new StoryStarAdapter(this, itemList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(StoryRelativeInfoActivity.this, StarDetailActivity.class);
                intent.putExtra("star_id", itemList.get(position).id);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Toggles the candle mark of one star through createPraise. On code "200" it flips
     * candles_type between "1" and "2" and moves the candles count by one, e.g. type "1" with
     * candles "5" becomes type "2" with "4". Other codes show the server message; network errors
     * are ignored. The count string must parse as an int.
     */
    private void candleOption(final int position) {
        GsonRequestHelper mDefaultRequestHelper = new GsonRequestHelper(StoryRelativeInfoActivity.this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("star_id", itemList.get(position).id);
        mDefaultRequestHelper.sendPOSTRequest("http://api.app.example/api/galaxy/createPraise", BaseBean.class, params, true, null);
        mDefaultRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(Object o) {
                if (o != null) {
                    BaseBean response = (BaseBean) o;
                    if (response != null) {
                        if (response.code.equals("200")) {
                            if (itemList.get(position).candles_type.equals("1")) {
                                itemList.get(position).candles_type = "2";
                                int candles = Integer.parseInt(itemList.get(position).candles);
                                itemList.get(position).candles = String.valueOf(candles - 1);
                                ToastUtils.showText(StoryRelativeInfoActivity.this, "已取消");
                            } else {
                                itemList.get(position).candles_type = "1";
                                int candles = Integer.parseInt(itemList.get(position).candles);
                                itemList.get(position).candles = String.valueOf(candles + 1);
                                ToastUtils.showText(StoryRelativeInfoActivity.this, "点烛成功");
                            }
                            // Only the changed row is rebound.
                            adapter.notifyItemChanged(position);
                        } else {
                            ToastUtils.showText(StoryRelativeInfoActivity.this, response.msg);
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens the send popup for the star at this list position.
     */
    private void flowerOption(final int position) {
        send_flower(position);
    }

    public void back(View view) {
        finish();
    }

    /**
     * 获取数据
     *
     * @param isShowProgressDialog
     */
    private void getMoreStar(final boolean isShowProgressDialog) {
        // Posts story_id; the progress dialog is shown only when isShowProgressDialog is true,
        // which is the first load from initView.
        GsonRequestHelper mDefaultRequestHelper = new GsonRequestHelper(StoryRelativeInfoActivity.this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("story_id", story_id);
        mDefaultRequestHelper.sendPOSTRequest("http://api.app.example/api/story/getMoreStar", StoryRelativeStarBean.class, params, isShowProgressDialog, null);
        mDefaultRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onError(VolleyError error) {
                // On network failure only the indicators stop; the current list stays as it was.
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadMore(false);
            }

            @Override
            public void onSuccess(Object o) {
                if (o != null) {
                    StoryRelativeStarBean response = (StoryRelativeStarBean) o;
                    if (response != null) {
                        if (response.code.equals("200")) {
                            // Clear and addAll keep the list instance the adapter holds, instead
                            // of assigning a new list.
                            itemList.clear();
                            itemList.addAll(response.data);
                            adapter.notifyDataSetChanged();
                            refreshLayout.setRefreshing(false);

                            // An empty result swaps the list for the no-data layout; a non-empty
                            // one restores the list.
                            if (itemList.size() == 0) {
                                findViewById(R.id.layout_no_data).setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.layout_no_data).setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ToastUtils.showText(StoryRelativeInfoActivity.this, response.msg);
                            // A non-200 code also shows the no-data layout, whatever was loaded
                            // before.
                            findViewById(R.id.layout_no_data).setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * 送花
     *
     * @param position
     */
    private void send_flower(final int position) {
        // The popup is anchored to the activity's background root view.
        View parent = findViewById(R.id.custom_id_app_background);
        showFlowerPop(parent, position);
    }

    /**
     * 弹出送花pop
     *
     * @param parent
     * @param position
     */
    private void showFlowerPop(View parent, final int position) {
        // Returns early while a popup is showing, so repeated taps cannot stack popups.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_send_flower, null);
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The activity window is dimmed to alpha 0.4 while the popup is open; the dismiss listener
        // puts it back to 1.0.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.4f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        // A focusable PopupWindow with a non-null background is dismissed by outside touches and
        // the back key.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.Popupwindow);

        // 设置好参数之后再show
        int[] location = new int[2];
        // The y offset is the negative of the anchor's on-screen top, e.g. an anchor whose top is
        // at 75 px gives y = -75 with bottom gravity.
        parent.getLocationOnScreen(location);
        popupWindow.showAtLocation(parent, Gravity.LEFT | Gravity.BOTTOM, 0, -location[1]);
        // The popup's views already exist after inflation, so wiring them after show is enough.
        setButtonListeners(layout, position);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 恢复透明度
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * 按钮监听、初始化显示
     *
     * @param layout
     * @param position
     */
    private void setButtonListeners(RelativeLayout layout, final int position) {
        // Each new popup starts from a quantity of 1, whatever was chosen in a previous popup.
        flowerNumber = 1;
        TextView text_missing_value = (TextView) layout.findViewById(R.id.text_missing_value);
        text_missing_value.setText(SPHelper.getMissingValue());
        RelativeLayout layout_flower_number = (RelativeLayout) layout.findViewById(R.id.layout_flower_number);
        layout_select_flower_number = (LinearLayout) layout.findViewById(R.id.layout_select_flower_number);
        text_flower_number = (TextView) layout.findViewById(R.id.text_flower_number);
        TextView text_send_flower = (TextView) layout.findViewById(R.id.text_send_flower);
        text_999 = (TextView) layout.findViewById(R.id.text_999);
        text_99 = (TextView) layout.findViewById(R.id.text_99);
        text_25 = (TextView) layout.findViewById(R.id.text_25);
        text_9 = (TextView) layout.findViewById(R.id.text_9);
        text_1 = (TextView) layout.findViewById(R.id.text_1);
        LinearLayout layout_my_flower = (LinearLayout) layout.findViewById(R.id.layout_my_flower);
        RelativeLayout send_flower_bg = (RelativeLayout) layout.findViewById(R.id.send_flower_bg);
        // The panel is screen-wide and 1.28 times as tall as wide, e.g. 1080 px gives (int)1382.4
        // = 1382 px.
        send_flower_bg.getLayoutParams().width = SPHelper.getScreenWidth();
        send_flower_bg.getLayoutParams().height = (int) (SPHelper.getScreenWidth() * 1.28);
        ImageView image_up_arrow = (ImageView) layout.findViewById(R.id.image_up_arrow);
        // Theme tag 0 and 1 each get their own drawables; any other tag keeps the layout's
        // defaults.
        if (SPHelper.getThemeTag() == 0) {
            send_flower_bg.setBackgroundResource(R.drawable.button_all_round_bg_flower_bg_black_10dp);
            layout_flower_number.setBackgroundResource(R.drawable.button_left_round_bg_flower_yellow_line_30dp);
            text_send_flower.setBackgroundResource(R.drawable.button_right_round_bg_flower_yellow_30dp);
            image_up_arrow.setImageResource(R.mipmap.arrow_yellow_up);
        } else if (SPHelper.getThemeTag() == 1) {
            send_flower_bg.setBackgroundResource(R.drawable.button_all_round_bg_flower_bg_yellow_10dp);
            layout_flower_number.setBackgroundResource(R.drawable.button_left_round_bg_flower_yellow_line_30dp_warm);
            text_send_flower.setBackgroundResource(R.drawable.button_right_round_bg_flower_yellow_30dp_warm);
            image_up_arrow.setImageResource(R.mipmap.arrow_yellow_up_warm);
        }
        layout_my_flower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before leaving; onResume reloads the inventory on return.
                popupWindow.dismiss();
                Intent intent = new Intent(StoryRelativeInfoActivity.this, MyFlowerActivity.class);
                startActivity(intent);
            }
        });
        RecyclerView recycler_flower = (RecyclerView) layout.findViewById(R.id.recycler_flower);
        // A fresh grid is built from the current flowerList each time the popup opens.
        setFlowerRecyclerView(recycler_flower);
        layout_flower_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFlowerNumber(layout_select_flower_number);
            }
        });
        // This button opens the free-number dialog; setUnit always labels it as the custom entry.
        text_999.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputDialog();
            }
        });
        // Each preset sets the quantity, hides the picker, clears the visibility flag and shows
        // the number.
        text_99.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flowerNumber = 99;
                layout_select_flower_number.setVisibility(View.GONE);
                isShowFlowerNumber = false;
                text_flower_number.setText("" + flowerNumber);
            }
        });
        text_25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flowerNumber = 25;
                layout_select_flower_number.setVisibility(View.GONE);
                isShowFlowerNumber = false;
                text_flower_number.setText("" + flowerNumber);
            }
        });
        text_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flowerNumber = 9;
                layout_select_flower_number.setVisibility(View.GONE);
                isShowFlowerNumber = false;
                text_flower_number.setText("" + flowerNumber);
            }
        });
        text_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flowerNumber = 1;
                layout_select_flower_number.setVisibility(View.GONE);
                isShowFlowerNumber = false;
                text_flower_number.setText("" + flowerNumber);
            }
        });
        text_send_flower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the star index captured when the popup opened, so the gift goes to
                // that row.
                sendFlower(position);
            }
        });
    }

    private void showInputDialog() {
        // The picker is hidden at once; isShowFlowerNumber is cleared only when a value is
        // confirmed.
        layout_select_flower_number.setVisibility(View.GONE);
        final NumberInputDialog editTextDialog = new NumberInputDialog(StoryRelativeInfoActivity.this, R.style.dialog);
        editTextDialog.setCanceledOnTouchOutside(false);
        editTextDialog.setOnDialogConfirmClickListener(new OnDialogConfirmClickListener() {
            @Override
            public void onDialogConfirmClick(String data) {
                // The confirmed text must parse as an int.
                flowerNumber = Integer.parseInt(data);
                layout_select_flower_number.setVisibility(View.GONE);
                isShowFlowerNumber = false;
                text_flower_number.setText("" + flowerNumber);
            }
        });
        editTextDialog.show();
    }

    /**
     * Labels the presets with a unit chosen by the selected flower's index: indexes 0 to 6 share
     * one unit, 7 and 8 another, 9 and 10 one each, and 11 or higher the last. Index 8 falls to
     * the second branch, e.g. "9份".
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
     * 获取选中花的信息
     *
     * @return
     */
    private FlowerListBean.FlowerData getSelectedFlower() {
        // Returns the first flagged entry and falls back to entry 0 when none is flagged; the list
        // must not be empty, which sendFlower checks before calling.
        for (int i = 0; i < flowerList.size(); i++) {
            FlowerListBean.FlowerData flowerData = flowerList.get(i);
            if (flowerData.isSelected) {
                return flowerData;
            }
        }
        return flowerList.get(0);
    }

    /**
     * 送花
     *
     * @param position
     */
    private void sendFlower(final int position) {
        // With no inventory loaded there is no flower id to send, so nothing is posted.
        if (flowerList.isEmpty()) {
            return;
        }
        GsonRequestHelper mDefaultRequestHelper = new GsonRequestHelper(StoryRelativeInfoActivity.this);
        Map<String, String> params = new HashMap<String, String>();
        // The star id comes from the row at position, the flower from the current selection and
        // the count from flowerNumber.
        params.put("star_id", itemList.get(position).id);
        params.put("flower_id", getSelectedFlower().id);
        params.put("flower_num", "" + flowerNumber);
        mDefaultRequestHelper.sendPOSTRequest("http://api.app.example/api/galaxy/giveFlower", BuyFlowerBean.class, params, true, null);
        mDefaultRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccess(Object o) {
                if (o != null) {
                    BuyFlowerBean response = (BuyFlowerBean) o;
                    if (response != null) {
                        if (response.code.equals("200")) {
                            // The popup closes only on code "200"; other codes leave it open and
                            // show the server message.
                            popupWindow.dismiss();
                            // A type of "1" plays the animation; any other type opens
                            // NoEnoughNoticeDialog for the selected flower.
                            if (response.data.type.equals("1")) {
                                showAnim(position, response);
                            } else {
                                showSendFailureDialog();
                            }
                        } else {
                            ToastUtils.showText(StoryRelativeInfoActivity.this, response.msg);
                        }
                    }
                }
            }
        });
    }

    /**
     * Twelve animation images in flowerList order, indexed by getSelectedFlowerPosition, so an
     * index of 12 or more would be out of range.
     */
    private int[] animFlowerArr = new int[]{R.mipmap.anim_flower_free, R.mipmap.anim_flower_1, R.mipmap.anim_flower_2
            , R.mipmap.anim_flower_3, R.mipmap.anim_flower_4, R.mipmap.anim_flower_5, R.mipmap.anim_flower_6
            , R.mipmap.anim_flower_7, R.mipmap.anim_flower_8, R.mipmap.anim_flower_9, R.mipmap.anim_flower_10
            , R.mipmap.anim_flower_11};

    private void showAnim(final int position, final BuyFlowerBean response) {
        // The image is taken from animFlowerArr at the selected flower's index, e.g. index 3 uses
        // anim_flower_3.
        final FlowerAnimDialog flowerAnimDialog = new FlowerAnimDialog(StoryRelativeInfoActivity.this, animFlowerArr[getSelectedFlowerPosition()], R.style.dialog);
        flowerAnimDialog.setCancelable(false);
        flowerAnimDialog.setOnAnimEndListener(new FlowerAnimDialog.OnAnimEndListener() {
            @Override
            public void onAnimEnd() {
                // Marks the star as given flowers and adds the quantity, e.g. flowers "10" with
                // flowerNumber 25 becomes "35".
                itemList.get(position).flowers_type = "1";
                int flowers = Integer.parseInt(itemList.get(position).flowers);
                itemList.get(position).flowers = String.valueOf(flowers + flowerNumber);
                adapter.notifyItemChanged(position);
                // getFlowerData is asynchronous and resets the selection to index 0 only when its
                // response arrives, so the check below still sees the flower just sent.
                getFlowerData();
                // The index-0 flower gets no success dialog; every other flower shows the star
                // name plus acoin and integral from the send response.
                if (getSelectedFlowerPosition() != 0) {
                    showSendSuccessDialog(itemList.get(position).name, response.data.acoin, response.data.integral);
                }
            }
        });
        flowerAnimDialog.show();
        flowerAnimDialog.startAnim();
        // endAnim is called 3000 ms after the animation starts, on the main thread's looper.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                flowerAnimDialog.endAnim();
            }
        }, 3000); //当前是3秒
    }

    /**
     * 获取选中的送的花的位置
     *
     * @return
     */
    private int getSelectedFlowerPosition() {
        // Returns the first flagged index, or 0 when no entry is flagged or the list is empty.
        int position = 0;
        for (int i = 0; i < flowerList.size(); i++) {
            if (flowerList.get(i).isSelected) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * 送花失败提示框
     */
    private void showSendFailureDialog() {
        // The dialog gets both the flower's index and its data.
        int position = getSelectedFlowerPosition();
        FlowerListBean.FlowerData flowerData = getSelectedFlower();
        NoEnoughNoticeDialog dialog = new NoEnoughNoticeDialog(this, position, flowerData, R.style.dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 送花成功提示框
     */
    private void showSendSuccessDialog(String name, String acoin, String integral) {
        // Combines the selected flower's name and index with the star name and the values from the
        // send response.
        String flowerData = getSelectedFlower().name;
        int position = getSelectedFlowerPosition();
        SuccessNoticeDialog2 dialog = new SuccessNoticeDialog2(this, position, flowerData, name, acoin, integral, R.style.dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.startDialogAnim();
    }

    /**
     * 设置Flower RecyclerView
     */
    private void setFlowerRecyclerView(RecyclerView flowerView) {
        flowerView.setHasFixedSize(true);
        flowerView.setLayoutManager(new GridLayoutManager(StoryRelativeInfoActivity.this, 3));
        flowerView.setNestedScrollingEnabled(false);
        // Three 86 dp cells share the width and the rest is split into four gaps, two edges and
        // two between, e.g. 1080 px with 86 dp at 258 px gives (1080 - 774) / 4 = 76 px.
        int spacing = (SPHelper.getScreenWidth() - DensityUtil.dip2px(StoryRelativeInfoActivity.this, 86) * 3) / 4;
        flowerView.addItemDecoration(new GridSpacingItemDecoration(3, spacing, true));
        flowerView.setNestedScrollingEnabled(false);
        flowerAdapter = new FlowerAdapter(this, flowerList);
        flowerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Selecting a flower relabels the quantity presets, since the unit depends on the
                // flower's index.
                selectFlower(position);
                setUnit();
            }
        });
        flowerView.setAdapter(flowerAdapter);
    }

    /**
     * 选中花
     *
     * @param position
     */
    private void selectFlower(int position) {
        // Keeps a single selection: only the tapped index stays flagged, and the whole grid is
        // redrawn.
        for (int i = 0; i < flowerList.size(); i++) {
            FlowerListBean.FlowerData flowerData = flowerList.get(i);
            if (i == position) {
                flowerData.isSelected = true;
            } else {
                flowerData.isSelected = false;
            }
        }
        flowerAdapter.notifyDataSetChanged();
    }

    /**
     * 选择送花数量
     *
     * @param layout_select_flower_number
     */
    private void selectFlowerNumber(LinearLayout layout_select_flower_number) {
        // Toggles the picker and flips the flag so the next tap does the opposite.
        if (isShowFlowerNumber) {
            layout_select_flower_number.setVisibility(View.GONE);
        } else {
            layout_select_flower_number.setVisibility(View.VISIBLE);
        }
        isShowFlowerNumber = !isShowFlowerNumber;
    }

    /**
     * 获取花数据
     */
    private void getFlowerData() {
        // Requests the full inventory with scene "all" and no progress dialog.
        GsonRequestHelper mDefaultRequestHelper = new GsonRequestHelper(StoryRelativeInfoActivity.this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("scene", "all");
        mDefaultRequestHelper.sendPOSTRequest("http://api.app.example/api/user/myFlowers", FlowerListBean.class, params, false, null);
        mDefaultRequestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onError(VolleyError error) {
            }

            @Override
            public void onSuccess(Object o) {
                if (o != null) {
                    FlowerListBean response = (FlowerListBean) o;
                    if (response != null) {
                        if (response.code.equals("200")) {
                            List<FlowerListBean.FlowerData> list = response.data;
                            // Drawables are assigned by index, so the server list must hold no
                            // more than twelve entries, the size of each array.
                            for (int i = 0; i < list.size(); i++) {
                                if (SPHelper.getThemeTag() == 0) {
                                    list.get(i).res = flowerArr[i];
                                    list.get(i).res_mine = flowerMineArr[i];
                                    list.get(i).res_desc = flowerDescArr[i];
                                } else if (SPHelper.getThemeTag() == 1) {
                                    list.get(i).res = flowerArrWarm[i];
                                    list.get(i).res_mine = flowerMineArrWarm[i];
                                    // The description images are shared by both themes; theme tags
                                    // other than 0 and 1 leave res and res_mine unset.
                                    list.get(i).res_desc = flowerDescArr[i];
                                }
                                // Entry 0 is preselected on every reload, so after a send the
                                // selection returns to the first flower.
                                if (i == 0) {
                                    list.get(i).isSelected = true;
                                } else {
                                    list.get(i).isSelected = false;
                                }
                            }
                            // flowerList is refilled in place; the flower grid reads it when the
                            // popup is next built.
                            flowerList.clear();
                            flowerList.addAll(list);
                        }
                    }
                }
            }
        });
    }

    /**
     * Grid images for theme 0, index i matching flowerList entry i; index 0 is the free flower.
     */
    private int[] flowerArr = new int[]{
            R.mipmap.flower_free, R.mipmap.flower_1
            , R.mipmap.flower_2, R.mipmap.flower_3
            , R.mipmap.flower_4, R.mipmap.flower_5
            , R.mipmap.flower_6, R.mipmap.flower_7
            , R.mipmap.flower_8, R.mipmap.flower_9
            , R.mipmap.flower_10, R.mipmap.flower_11

    };
    /**
     * Same order as flowerArr; entry 0 reuses the plain free image.
     */
    private int[] flowerMineArr = new int[]{
            R.mipmap.flower_free, R.mipmap.flower_1_mine
            , R.mipmap.flower_2_mine, R.mipmap.flower_3_mine
            , R.mipmap.flower_4_mine, R.mipmap.flower_5_mine
            , R.mipmap.flower_6_mine, R.mipmap.flower_7_mine
            , R.mipmap.flower_8_mine, R.mipmap.flower_9_mine
            , R.mipmap.flower_10_mine, R.mipmap.flower_11_mine

    };

    /**
     * Theme 1 counterparts of flowerArr, in the same order.
     */
    private int[] flowerArrWarm = new int[]{
            R.mipmap.flower_free_warm, R.mipmap.flower_1_warm
            , R.mipmap.flower_2_warm, R.mipmap.flower_3_warm
            , R.mipmap.flower_4_warm, R.mipmap.flower_5_warm
            , R.mipmap.flower_6_warm, R.mipmap.flower_7_warm
            , R.mipmap.flower_8_warm, R.mipmap.flower_9_warm
            , R.mipmap.flower_10_warm, R.mipmap.flower_11_warm

    };
    /**
     * Theme 1 counterparts of flowerMineArr; entry 0 reuses the warm free image.
     */
    private int[] flowerMineArrWarm = new int[]{
            R.mipmap.flower_free_warm, R.mipmap.flower_1_mine_warm
            , R.mipmap.flower_2_mine_warm, R.mipmap.flower_3_mine_warm
            , R.mipmap.flower_4_mine_warm, R.mipmap.flower_5_mine_warm
            , R.mipmap.flower_6_mine_warm, R.mipmap.flower_7_mine_warm
            , R.mipmap.flower_8_mine_warm, R.mipmap.flower_9_mine_warm
            , R.mipmap.flower_10_mine_warm, R.mipmap.flower_11_mine_warm

    };
    /**
     * Description images used for both themes; indexes 0 and 1 share flower_1_desc.
     */
    private int[] flowerDescArr = new int[]{
            R.mipmap.flower_1_desc, R.mipmap.flower_1_desc
            , R.mipmap.flower_2_desc, R.mipmap.flower_3_desc
            , R.mipmap.flower_4_desc, R.mipmap.flower_5_desc
            , R.mipmap.flower_6_desc, R.mipmap.flower_7_desc
            , R.mipmap.flower_8_desc, R.mipmap.flower_9_desc
            , R.mipmap.flower_10_desc, R.mipmap.flower_11_desc

    };

    @Override
    public void notifyByThemeChanged() {
        // Re-resolves the background from the current theme attribute and asks the star adapter to
        // redraw; the popup reads the theme tag when it is next built.
        MarioResourceHelper.getInstance(getContext()).setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        if (adapter != null) {
            adapter.notifyByThemeChanged();
        }
    }
}
