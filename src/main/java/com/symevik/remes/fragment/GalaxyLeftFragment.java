/*
 * Shows a pull-to-refresh, page-by-page list of galaxy entries fetched by POST. A logged-in user
 * can toggle a candle on an entry or send it flowers from a bottom popup. On creation the fragment
 * inflates its layout, wires the list and the adapter callbacks, and requests the first page.
 * onResume copies changes made elsewhere into the opened row and, when a uid is stored, reloads
 * the user's flowers. Sending runs showFlowerPop, setButtonListeners, sendFlower, then showAnim or
 * a failure dialog, sharing itemList, flowerList, flowerNumber and popupWindow; it does nothing
 * until flowerList is filled.
 */
package com.symevik.remes.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.adapter.GalaxyIndexAdapter;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.bean.BuyFlowerBean;
import com.symevik.remes.bean.GalaxyBean;
import com.symevik.remes.bean.GalaxyBean.GalaxyData;
import com.symevik.remes.dialog.FlowerAnimDialog;
import com.symevik.remes.dialog.NoEnoughNoticeDialog;
import com.symevik.remes.dialog.NumberInputDialog;
import com.symevik.remes.dialog.SuccessNoticeDialog2;
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.interfaces.OnDialogConfirmClickListener;
import com.symevik.remes.interfaces.OnGalaxyOptionClickListener2;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.interfaces.OnItemClickListener2;
import com.symevik.remes.theme.fragments.BaseFragment2;
import com.symevik.remes.ui.functions.MyFlowerActivity;
import com.symevik.remes.ui.galaxy.StarDetailActivity;
import com.symevik.remes.ui.galaxy.adapter.FlowerAdapter;
import com.symevik.remes.ui.galaxy.bean.FlowerListBean;
import com.symevik.remes.ui.galaxy.bean.FlowerListBean.FlowerData;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.LoginUtils;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.view.GridSpacingItemDecoration;
import com.symevik.remes.volley.GsonRequestHelper;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalaxyLeftFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * Root view from onCreateView; initView and send_flower look up children in it, so both need
     * onCreateView to have run first.
     */
    private View fragmentView;
    /**
     * Its refresh and load-more indicators are stopped in getGalaxyData's callbacks, and in
     * onLoadMore once all pages are in.
     */
    public XRecyclerView recycler_galaxy;
    /**
     * Created in setRecyclerView over itemList; it stays null until onCreateView runs, which is
     * why notifyByThemeChanged checks it.
     */
    private GalaxyIndexAdapter adapter;
    /**
     * Index into itemList of the row last opened from the list, or -1 before any row is opened;
     * onResume writes refreshed candle and flower values back into that row.
     */
    private int selectPosition = -1;
    /**
     * Public static, so every instance shares it and any class can set it; onResume acts only when
     * it is true and selectPosition is set, then clears it.
     */
    public static boolean isUpdate = false;
    /**
     * Also public static; when onResume finds it true it clears it and reloads the list from page
     * 1.
     */
    public static boolean isCreate = false;
    /**
     * Backing list handed to GalaxyIndexAdapter; pages are appended here and reset empties it, so
     * rows and adapter items stay in step.
     */
    private List<GalaxyData> itemList = new ArrayList<>();
    /**
     * A page number, not a row offset: it starts at 1, goes up by one after each successful page
     * and returns to 1 in reset.
     */
    private int offset = 1;
    /**
     * Page size sent to the server; a returned page shorter than this marks the end of the data.
     */
    private int limit = 10;
    /**
     * Set when the last page came back short; onLoadMore then skips the request and only closes
     * the indicator with a toast.
     */
    private boolean isHasLoadedAll = false;

    //发送flower
    private PopupWindow popupWindow;
    /**
     * Grid adapter over flowerList, rebuilt each time the popup opens.
     */
    private FlowerAdapter flowerAdapter;
    /**
     * Reset to 1 on each popup open; the preset buttons and the input dialog overwrite it, and
     * sendFlower and showAnim read it.
     */
    private int flowerNumber = 1;//flower 的数量
    private TextView text_999, text_99, text_25, text_9, text_1;//自定义\99\25\9\1束flower
    /**
     * Animation images indexed by the selected flower's position in flowerList; index 0 is the
     * flower showAnim treats as free. With 12 entries, a selection at index 12 or above would be
     * out of range.
     */
    private int[] animFlowerArr = {R.mipmap.anim_flower_free, R.mipmap.anim_flower_1, R.mipmap.anim_flower_2, R.mipmap.anim_flower_3, R.mipmap.anim_flower_4, R.mipmap.anim_flower_5, R.mipmap.anim_flower_6, R.mipmap.anim_flower_7, R.mipmap.anim_flower_8, R.mipmap.anim_flower_9, R.mipmap.anim_flower_10, R.mipmap.anim_flower_11};
    /**
     * Preset-quantity panel; selectFlowerNumber toggles it and each quantity choice hides it.
     */
    private LinearLayout layout_select_flower_number;
    private TextView text_flower_number;
    /**
     * Tracks whether that panel is visible, so selectFlowerNumber knows which way to toggle; each
     * quantity choice sets it back to false.
     */
    private boolean isShowFlowerNumber = false;

    /***********默认主题*************/
    private int[] flowerArr = {R.mipmap.flower_free, R.mipmap.flower_1, R.mipmap.flower_2, R.mipmap.flower_3, R.mipmap.flower_4, R.mipmap.flower_5, R.mipmap.flower_6, R.mipmap.flower_7, R.mipmap.flower_8, R.mipmap.flower_9, R.mipmap.flower_10, R.mipmap.flower_11};
    /**
     * Theme-tag-0 images: flowerArr above feeds res and this array feeds res_mine. Both are
     * indexed like the server's flower list, so entry i gets image i.
     */
    private int[] flowerMineArr = {R.mipmap.flower_free, R.mipmap.flower_1_mine, R.mipmap.flower_2_mine, R.mipmap.flower_3_mine, R.mipmap.flower_4_mine, R.mipmap.flower_5_mine, R.mipmap.flower_6_mine, R.mipmap.flower_7_mine, R.mipmap.flower_8_mine, R.mipmap.flower_9_mine, R.mipmap.flower_10_mine, R.mipmap.flower_11_mine};

    /***********轻暖*************/
    private int[] flowerArrWarm = {R.mipmap.flower_free_warm, R.mipmap.flower_1_warm, R.mipmap.flower_2_warm, R.mipmap.flower_3_warm, R.mipmap.flower_4_warm, R.mipmap.flower_5_warm, R.mipmap.flower_6_warm, R.mipmap.flower_7_warm, R.mipmap.flower_8_warm, R.mipmap.flower_9_warm, R.mipmap.flower_10_warm, R.mipmap.flower_11_warm};
    /**
     * Theme-tag-1 images for res_mine, while flowerArrWarm above supplies res; any tag other than
     * 0 or 1 leaves all three image fields unset.
     */
    private int[] flowerMineArrWarm = {R.mipmap.flower_free_warm, R.mipmap.flower_1_mine_warm, R.mipmap.flower_2_mine_warm, R.mipmap.flower_3_mine_warm, R.mipmap.flower_4_mine_warm, R.mipmap.flower_5_mine_warm, R.mipmap.flower_6_mine_warm, R.mipmap.flower_7_mine_warm, R.mipmap.flower_8_mine_warm, R.mipmap.flower_9_mine_warm, R.mipmap.flower_10_mine_warm, R.mipmap.flower_11_mine_warm};

    /**
     * Description images used by both themes, indexed the same way as the arrays above.
     */
    private int[] flowerDescArr = {R.mipmap.flower_1_desc, R.mipmap.flower_1_desc, R.mipmap.flower_2_desc, R.mipmap.flower_3_desc, R.mipmap.flower_4_desc, R.mipmap.flower_5_desc, R.mipmap.flower_6_desc, R.mipmap.flower_7_desc, R.mipmap.flower_8_desc, R.mipmap.flower_9_desc, R.mipmap.flower_10_desc, R.mipmap.flower_11_desc};
    /**
     * Flower choices shown in the popup grid; only a successful getFlowerData fills it, and both
     * that load and selectFlower leave one entry marked selected.
     */
    private List<FlowerData> flowerList = new ArrayList<>();

    /**
     * Inflates without attaching to the container, as Fragment views must be, then initView wires
     * the list and starts the first page load before the view is returned.
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_galaxy_left, container, false);
        initView();

        return fragmentView;
    }


    /**
     * Turns on both pull-to-refresh and load-more, so the listener below receives both gestures.
     */
    private void initView() {
        recycler_galaxy = (XRecyclerView) fragmentView.findViewById(R.id.recycler_galaxy);
        recycler_galaxy.setPullRefreshEnabled(true);
        recycler_galaxy.setLoadingMoreEnabled(true);
        // Pull-down calls reset. Load-more fetches the next page unless the previous page came
        // back short; in that case it only closes the load-more indicator and shows a toast.
        recycler_galaxy.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                reset();
            }

            @Override
            public void onLoadMore() {
                if (!isHasLoadedAll) {
                    getGalaxyData(false);
                } else {
                    recycler_galaxy.loadMoreComplete();
                    ToastUtils.showText(getActivity(), "更多纪念馆仅故人亲友可见");
                }
            }
        });
        // The adapter must exist before getGalaxyData runs, since that request's success callback
        // notifies it.
        setRecyclerView(recycler_galaxy,itemList);
        // First page request, with showLoadingView false.
        getGalaxyData(false);
    }


    @Override
    public void onResume() {
        super.onResume();

        //点蜡烛操作后刷新列表数据
        if (selectPosition != -1 && isUpdate) {
            // Runs only after a row was opened from this list and the flag was raised. The four
            // ConfigManager values replace that row's candle and flower state and counts, then the
            // whole list is redrawn.
            isUpdate = false;
            itemList.get(selectPosition).candles_type = ConfigManager.candles_type;
            itemList.get(selectPosition).star_statistics.candles = ConfigManager.candles;
            itemList.get(selectPosition).flowers_type = ConfigManager.flowers_type;
            itemList.get(selectPosition).star_statistics.flowers = ConfigManager.flowers;
            adapter.notifyDataSetChanged();
        }

        if (isCreate) {//新建缅怀馆成功，刷新
            isCreate = false;
            reset();
        }
        if (!TextUtils.isEmpty(SPHelper.getUid())) {//登录的时候设置列表数据
            // Reloaded on every resume while a uid is stored; without it flowerList stays empty
            // and sendFlower returns at once.
            getFlowerData();
        }
    }

    /**
     * Clears the rows and redraws before refetching, so the empty list shows while waiting. offset
     * goes back to 1 and isHasLoadedAll to false. Example: after three pages offset is 4; reset
     * makes the next request page 1.
     */
    public void reset() {
        itemList.clear();
        adapter.notifyDataSetChanged();

        isHasLoadedAll = false;
        offset = 1;
        getGalaxyData(false);
    }
    /**
     * Scrolls back to the top only when there are rows; the data is left untouched.
     */
    public void reset_all(){
        if(itemList.size()>0){
            recycler_galaxy.scrollToPosition(0);
        }
    }
    /**
     * Uses a vertical linear layout with fixed size and builds the adapter over the passed list,
     * which is the itemList field.
     */
    private void setRecyclerView(RecyclerView recycler, final List<GalaxyData> itemList) {

        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new GalaxyIndexAdapter(getActivity(), itemList);
        adapter.setOnItemClickListener(new OnItemClickListener2() {
            @Override
            public void onItemClick(int position, ImageView imageview) {
                // The click position is one above the itemList index, so position 1 opens
                // itemList.get(0); selectPosition keeps the index for onResume.
                selectPosition = position - 1;
                Intent intent = new Intent(getActivity(), StarDetailActivity.class);
                intent.putExtra("star_id", itemList.get(position - 1).id);
                startActivity(intent);

            }
        });
        //点蜡烛，送flower的选择
        adapter.setOnGalaxyOptionClickListener(new OnGalaxyOptionClickListener2() {
            // Both options need a stored uid; without one the user is sent to login and nothing is
            // requested.
            @Override
            public void onGalaxyCandleClick(int position, ImageView imageview, ImageView imageview_circle) {

                if (!TextUtils.isEmpty(SPHelper.getUid())) {
                    candleOption(position, imageview, imageview_circle);
                } else {
                    LoginUtils.skipToLogin(getActivity());
                }
            }

            @Override
            public void onGalaxyFlowerClick(int position) {

                if (!TextUtils.isEmpty(SPHelper.getUid())) {
                    flowerOption(position);
                } else {
                    LoginUtils.skipToLogin(getActivity());
                }
            }
        });
        recycler.setAdapter(adapter);
    }

    /********点蜡烛************/
    private void candleOption(final int position, final ImageView imageview_comment, final ImageView imageView_circle) {

        // One POST serves both lighting and removing a candle; on a 200 code the row's current
        // candles_type decides which way the UI changes.
        GsonRequestHelper gsonHelper = new GsonRequestHelper(getActivity());
        Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("star_id", itemList.get(position).id);
        gsonHelper.sendPOSTRequest("https://memorial.example/api/galaxy/createPraise", BaseBean.class, paraMap, true, null);
        gsonHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean response_bean = (BaseBean) response;
                    if (response_bean != null) {
                        if (response_bean.code.equals("200")) {
                            // candles_type "1" means already lit: it becomes "2" and the count
                            // drops by one, e.g. "5" to "4". Counts are strings, so parseInt
                            // throws NumberFormatException on a non-numeric value.
                            if (itemList.get(position).candles_type.equals("1")) {
                                itemList.get(position).candles_type = "2";
                                int candles = Integer.parseInt(itemList.get(position).star_statistics.candles);
                                itemList.get(position).star_statistics.candles = String.valueOf(candles - 1);
                                ToastUtils.showText(getActivity(), "已取消");
                                adapter.notifyDataSetChanged();
                            } else {
                                // Lighting plays the animation first; the 500 ms delay lets it run
                                // before the row is redrawn with candles_type "1" and the count
                                // raised, e.g. "5" to "6".
                                startCandleAnim(imageview_comment, imageView_circle);
                                //动画播放一段时间后再更新数据
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        itemList.get(position).candles_type = "1";
                                        int candles = Integer.parseInt(itemList.get(position).star_statistics.candles);
                                        itemList.get(position).star_statistics.candles = String.valueOf(candles + 1);
                                        ToastUtils.showText(getActivity(), "点烛成功");
                                        adapter.notifyDataSetChanged();
                                    }
                                }, 500);
                            }
                        } else {
                            ToastUtils.showText(getActivity(), response_bean.msg);
                        }
                    }
                }
            }

            // A failed request leaves the row unchanged and shows nothing.
            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * Swaps in the selected candle icon for theme tag 0 or 1; other tags keep the current image.
     * It then reveals the circle and runs both animations with fillAfter, so the icon stays on its
     * final frame.
     */
    private void startCandleAnim(ImageView imageview_comment, ImageView imageview_circle) {
        if (SPHelper.getThemeTag() == 0) {
            imageview_comment.setImageResource(R.mipmap.galaxy_comment_sel);
        } else if (SPHelper.getThemeTag() == 1) {
            imageview_comment.setImageResource(R.mipmap.galaxy_comment_warm_sel);
        }
        imageview_circle.setVisibility(View.VISIBLE);
        Animation candleAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.candle_anim);
        candleAnim.setFillAfter(true); // 动画终止时停留在最后一帧~不然会回到没有执行前的状态
        // A repeat count of 1 means one repeat, so each animation plays twice.
        candleAnim.setRepeatCount(1); //动画的重复次数
        imageview_comment.startAnimation(candleAnim);//添加动画
        final Animation circleAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.candle_anim_circle);
        circleAnim.setFillAfter(true); // 动画终止时停留在最后一帧~不然会回到没有执行前的状态
        circleAnim.setRepeatCount(1); //动画的重复次数
        circleAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // The circle is hidden again only when its own animation ends, after both plays.
            @Override
            public void onAnimationEnd(Animation animation) {
                imageview_circle.setVisibility(View.GONE);
            }
        });
        imageview_circle.startAnimation(circleAnim);
    }

    /**
     * Only forwards to send_flower; the popup carries the whole flower flow.
     */
    private void flowerOption(int position) {
        send_flower(position);
    }

    /**
     * Requests page offset with limit rows; on success it appends and advances offset, and both
     * indicators are stopped in each handled outcome.
     */
    private void getGalaxyData(final boolean showLoadingView) {
        GsonRequestHelper gsonHelper = new GsonRequestHelper(getActivity());
        Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("offset", offset + "");
        paraMap.put("limit", limit + "");
        gsonHelper.sendPOSTRequest("https://memorial.example/api/galaxy/getList", GalaxyBean.class, paraMap, showLoadingView, null);
        gsonHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    GalaxyBean response_bean = (GalaxyBean) response;
                    if (response_bean != null) {
                        if (response_bean.code.equals("200")) {
                            List<GalaxyData> list = response_bean.data;
                            // With limit 10, a page of 10 rows keeps load-more active, while 7 or
                            // 0 rows set isHasLoadedAll.
                            if (list.size() == limit) {//获取到一整页，可能有更多
                                isHasLoadedAll = false;
                            } else {
                                isHasLoadedAll = true;
                            }
                            itemList.addAll(list);
                            adapter.notifyDataSetChanged();
                            // offset advances only on success, so a failed load retries the same
                            // page next time.
                            offset++;
                            recycler_galaxy.loadMoreComplete();
                            recycler_galaxy.refreshComplete();
                        } else {
                            // A non-200 code keeps the rows and the page number and shows the
                            // server's msg.
                            ToastUtils.showText(getActivity(), response_bean.msg);
                            recycler_galaxy.loadMoreComplete();
                            recycler_galaxy.refreshComplete();
                        }
                    } else {
                        recycler_galaxy.loadMoreComplete();
                        recycler_galaxy.refreshComplete();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                recycler_galaxy.loadMoreComplete();
                recycler_galaxy.refreshComplete();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Anchors the popup on the layout_galaxy view inside fragmentView.
     */
    private void send_flower(int position) {
        showFlowerPop(fragmentView.findViewById(R.id.layout_galaxy),position);
    }

    private void showFlowerPop(final View view, final int position) {

        // A second tap while the popup is open is ignored, so only one popup and one set of
        // listeners exist at a time.
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }

        //得到需要展示在PopupWindow中的View。
        RelativeLayout contentView = (RelativeLayout) getLayoutInflater().inflate(R.layout.pop_send_flower, null);

        // Full screen width, height fitted to its content.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置PopupWindow透明度变化
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Alpha 0.4 on the activity window dims the page behind the popup; onDismiss sets it back
        // to 1.
        lp.alpha = 0.4f;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);

        popupWindow.setFocusable(true);//以点击PopupWindow之外的范围，PopupWindow消失
        //点击其他地方消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //进出动画
        popupWindow.setAnimationStyle(R.style.Popupwindow);


        // Reads the anchor's on-screen position; its y coordinate, negated, becomes the vertical
        // offset for the bottom-left placement.
        int[] location = new int[2];
        view.getLocationOnScreen(location);//控件在屏幕中的位置。x,y为左边为0点
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, 0, -location[1]);//相对于父控件的位置，左下方，带偏移
        // Listeners are wired after the popup is shown; setButtonListeners also resets
        // flowerNumber to 1.
        setButtonListeners(contentView,position);
        //设置PopupWindow透明度变回来
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Alpha back to 1 undoes the dimming applied when the popup opened; this runs
                // however the popup is dismissed.
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Looks up the popup's controls and stores the quantity panel and text views in fields that
     * the click handlers and setUnit share. It then applies the theme backgrounds and binds the
     * send button to the given row position.
     */
    private void setButtonListeners(RelativeLayout layout,final int position) {

        // Each popup starts at quantity 1, whatever was chosen in the previous one.
        flowerNumber = 1;

        RelativeLayout layout_flower_number = (RelativeLayout) layout.findViewById(R.id.layout_flower_number);
        layout_select_flower_number = (LinearLayout) layout.findViewById(R.id.layout_select_flower_number);
        text_flower_number = (TextView) layout.findViewById(R.id.text_flower_number);
        TextView text_missing_value = (TextView) layout.findViewById(R.id.text_missing_value);
        text_missing_value.setText(SPHelper.getMissingValue());
        TextView text_send_flower = (TextView) layout.findViewById(R.id.text_send_flower);

        text_999 = (TextView) layout.findViewById(R.id.text_999);
        text_99 = (TextView) layout.findViewById(R.id.text_99);
        text_25 = (TextView) layout.findViewById(R.id.text_25);
        text_9 = (TextView) layout.findViewById(R.id.text_9);
        text_1 = (TextView) layout.findViewById(R.id.text_1);
        LinearLayout layout_my_flower = (LinearLayout) layout.findViewById(R.id.layout_my_flower);


        //按屏幕宽度设置放花束布局的宽高
        RelativeLayout send_flower_bg = (RelativeLayout) layout.findViewById(R.id.send_flower_bg);
        // The background is as wide as the screen and 1.28 times as tall: a 1080 px width gives
        // 1382 after the int cast.
        send_flower_bg.getLayoutParams().width = SPHelper.getScreenWidth();
        send_flower_bg.getLayoutParams().height = (int) (SPHelper.getScreenWidth() * 1.28);

        ImageView image_up_arrow = (ImageView) layout.findViewById(R.id.image_up_arrow);

        // Only theme tags 0 and 1 restyle these views; any other tag keeps the layout's defaults.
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
                // Dismissing first also restores the window alpha through onDismiss before
                // MyFlowerActivity opens.
                popupWindow.dismiss();
                Intent intent = new Intent(getActivity(), MyFlowerActivity.class);
                startActivity(intent);
            }
        });


        RecyclerView recycler_flower = (RecyclerView) layout.findViewById(R.id.recycler_flower);
        // The grid shows whatever flowerList held from the last successful getFlowerData.
        setFlowerRecyclerView(recycler_flower);

        //切换flower数量
        layout_flower_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFlowerNumber(layout_select_flower_number);
            }
        });
        text_999.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // text_999 is the custom button: it opens a number dialog instead of setting a
                // fixed value.
                showInputDialog();
            }
        });
        text_99.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each preset sets flowerNumber, hides the panel, clears isShowFlowerNumber and
                // shows the bare number; the unit words live only on the preset buttons.
                flowerNumber = 99;
                layout_select_flower_number.setVisibility(View.GONE);
                isShowFlowerNumber = false;
                text_flower_number.setText(flowerNumber + "");
            }
        });
        text_25.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flowerNumber = 25;
                layout_select_flower_number.setVisibility(View.GONE);
                isShowFlowerNumber = false;
                text_flower_number.setText(flowerNumber + "");
            }
        });
        text_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flowerNumber = 9;
                layout_select_flower_number.setVisibility(View.GONE);
                isShowFlowerNumber = false;
                text_flower_number.setText(flowerNumber + "");
            }
        });
        text_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flowerNumber = 1;
                layout_select_flower_number.setVisibility(View.GONE);
                isShowFlowerNumber = false;
                text_flower_number.setText(flowerNumber + "");
            }
        });
        text_send_flower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends using whichever flower is selected and the flowerNumber current at the
                // moment of the click.
                sendFlower(position);
            }
        });
    }

    /**
     * Hides the panel straight away. A confirmed string is parsed with Integer.parseInt, so it
     * must be digits within int range, or NumberFormatException is thrown.
     */
    private void showInputDialog() {
        layout_select_flower_number.setVisibility(View.GONE);
        NumberInputDialog dialog = new NumberInputDialog(getActivity(), R.style.dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDialogConfirmClickListener(new OnDialogConfirmClickListener() {
            @Override
            public void onDialogConfirmClick(String number) {
                flowerNumber = Integer.parseInt(number);
                layout_select_flower_number.setVisibility(View.GONE);
                isShowFlowerNumber = false;
                text_flower_number.setText(flowerNumber + "");
            }
        });
        dialog.show();
    }

    //设置已选的flower单位
    private void setUnit() {

        // The unit suffix follows the selected flower's index: 0 to 6 share one suffix, 7 and 8
        // another, and 9, 10, and 11 or above each get their own. For example, tapping index 8
        // relabels the four presets with the second suffix; the custom label never changes.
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
     * Returns the first entry marked selected, or entry 0 when none is. On an empty list get(0)
     * throws, so callers need at least one flower, which sendFlower checks.
     */
    private FlowerData getSelectedFlower() {

        for (int i = 0; i < flowerList.size(); i++) {
            FlowerData flowerData = flowerList.get(i);

            if (flowerData.isSelected) {
                return flowerData;
            }
        }
        return flowerList.get(0);
    }

    /**
     * Same scan returning the index, with 0 when nothing is selected or the list is empty, so it
     * agrees with getSelectedFlower's fallback.
     */
    private int getSelectedFlowerPosition() {

        for (int i = 0; i < flowerList.size(); i++) {
            FlowerData flowerData = flowerList.get(i);

            if (flowerData.isSelected) {
                return i;
            }
        }
        return 0;
    }

    /*****送花*****/
    private void sendFlower(final int position) {

        // With no flowers there is nothing to send, and getSelectedFlower would throw on the empty
        // list.
        if (flowerList.isEmpty()) {
            return;
        }

        GsonRequestHelper gsonHelper = new GsonRequestHelper(getActivity());
        Map<String, String> paraMap = new HashMap<String, String>();
        // Sends the row's id, the selected flower's id and flowerNumber as a string.
        paraMap.put("star_id", itemList.get(position).id);
        paraMap.put("flower_id", getSelectedFlower().id);
        paraMap.put("flower_num", flowerNumber + "");
        gsonHelper.sendPOSTRequest("https://memorial.example/api/galaxy/giveFlower", BuyFlowerBean.class, paraMap, true, null);
        gsonHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BuyFlowerBean response_bean = (BuyFlowerBean) response;
                    if (response_bean != null) {
                        if (response_bean.code.equals("200")) {

                            // A 200 code closes the popup whatever the outcome. data.type "1"
                            // means the flower was given; any other value opens the not-enough
                            // dialog.
                            popupWindow.dismiss();


                            if (response_bean.data.type.equals("1")) {//送花成功
                                showAnim(position, response_bean);
                            } else {//送花失败
                                showSendFailureDialog();
                            }

                        } else {
                            ToastUtils.showText(getActivity(), response_bean.msg);
                        }
                    }
                }
            }

            // Errors leave the popup open and show no message.
            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * Shows a non-cancelable dialog with the animation image for the selected index. The row is
     * updated only in the dialog's end callback.
     */
    private void showAnim(final int position, final BuyFlowerBean response_bean) {
        final FlowerAnimDialog dialog = new FlowerAnimDialog(getActivity(), animFlowerArr[getSelectedFlowerPosition()], R.style.dialog);
        dialog.setCancelable(false);
        dialog.setOnAnimEndListener(new FlowerAnimDialog.OnAnimEndListener() {
            @Override
            public void onAnimEnd() {
                // The count grows by flowerNumber, e.g. "10" with 9 sent becomes "19", and
                // flowers_type "1" marks the row as given flowers.
                itemList.get(position).flowers_type = "1";
                int flowers = Integer.parseInt(itemList.get(position).star_statistics.flowers);
                itemList.get(position).star_statistics.flowers = String.valueOf(flowers + flowerNumber);
                adapter.notifyDataSetChanged();

                // Reloads owned flowers; a successful reload marks index 0 selected again.
                getFlowerData();//更新拥有的flower

                // Index 0 gets no success dialog; other flowers show one with the row's name and
                // the returned acoin and integral values.
                if (getSelectedFlowerPosition() != 0) {//非免费flower
                    showSendSuccessDialog(itemList.get(position).name, response_bean.data.acoin, response_bean.data.integral);
                }

            }
        });
        dialog.show();
        dialog.startAnim();
        // endAnim is called after a fixed 3000 ms, whatever the animation's own length.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                dialog.endAnim();
            }
        }, 3000);
    }

    /**
     * Passes the selected flower and its index to NoEnoughNoticeDialog; tapping outside does not
     * close it.
     */
    private void showSendFailureDialog() {
        FlowerData selectedFlower = getSelectedFlower();
        int selectedFlowerPosition = getSelectedFlowerPosition();

        NoEnoughNoticeDialog dialog = new NoEnoughNoticeDialog(getActivity(), selectedFlowerPosition, selectedFlower, R.style.dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Combines the selected flower's name and index with the row's name and the server's acoin and
     * integral strings, then starts the dialog's animation after showing it.
     */
    private void showSendSuccessDialog(String name, String acoin, String integral) {

        String flowerName = getSelectedFlower().name;
        int selectedFlowerPosition = getSelectedFlowerPosition();

        SuccessNoticeDialog2 dialog = new SuccessNoticeDialog2(getActivity(), selectedFlowerPosition, flowerName, name, acoin, integral, R.style.dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.startDialogAnim();
    }

    /**
     * Three columns, with nested scrolling turned off so the grid does not scroll on its own.
     */
    private void setFlowerRecyclerView(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);//每行3列

        recyclerView.setLayoutManager(gridLayoutManager);//每行3列
        recyclerView.setNestedScrollingEnabled(false);//不能滑动

        // Splits the width left over by three 86 dp cells into four equal gaps. With width 1080
        // and 86 dp at 258 px, 1080 - 774 = 306, and 306 / 4 = 76 px after integer division.
        int margin = SPHelper.getScreenWidth() - DensityUtil.dip2px(getActivity(), 86) * 3;
        margin = margin / 4;

        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, margin, true));
        recyclerView.setNestedScrollingEnabled(false);//不能滑动

        flowerAdapter = new FlowerAdapter(getActivity(), flowerList);
        flowerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                // A tap marks only that flower selected, then setUnit relabels the presets;
                // flowerNumber is kept as it was.
                selectFlower(position);

                setUnit();
            }
        });
        recyclerView.setAdapter(flowerAdapter);


    }

    /**
     * Clears every other flag so only the tapped index stays selected, then redraws the grid.
     */
    private void selectFlower(final int position) {

        for (int i = 0; i < flowerList.size(); i++) {
            FlowerData flowerData = flowerList.get(i);

            if (i == position) {
                flowerData.isSelected = true;
            } else {
                flowerData.isSelected = false;
            }
        }
        flowerAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles the panel from the tracked flag rather than from the view's current visibility.
     */
    private void selectFlowerNumber(LinearLayout layout_flower_number) {

        if (isShowFlowerNumber) {
            layout_flower_number.setVisibility(View.GONE);
        } else {
            layout_flower_number.setVisibility(View.VISIBLE);
        }
        isShowFlowerNumber = !isShowFlowerNumber;
    }


    /**
     * Requests all owned flowers without a loading overlay. On a 200 code each entry gets the
     * images for its index and theme, and index 0 becomes the selection.
     */
    private void getFlowerData() {

        GsonRequestHelper gsonHelper = new GsonRequestHelper(getActivity());
        Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("scene", "all");
        gsonHelper.sendPOSTRequest("https://memorial.example/api/user/myFlowers", FlowerListBean.class, paraMap, false, null);
        gsonHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    FlowerListBean response_bean = (FlowerListBean) response;
                    if (response_bean != null) {
                        if (response_bean.code.equals("200")) {

                            List<FlowerData> list = response_bean.data;

                            // Images are picked by index, so a list longer than 12 entries throws
                            // ArrayIndexOutOfBoundsException.
                            for (int i = 0; i < list.size(); i++) {
                                if(SPHelper.getThemeTag() == 0){
                                    list.get(i).res = flowerArr[i];
                                    list.get(i).res_mine = flowerMineArr[i];
                                    list.get(i).res_desc = flowerDescArr[i];
                                }else if(SPHelper.getThemeTag() == 1){
                                    list.get(i).res = flowerArrWarm[i];
                                    list.get(i).res_mine = flowerMineArrWarm[i];
                                    list.get(i).res_desc = flowerDescArr[i];
                                }

                                if (i == 0) {//默认选中第一个
                                    list.get(i).isSelected = true;
                                } else {
                                    list.get(i).isSelected = false;
                                }
                            }

                            // Refilling the same list object, rather than assigning a new one,
                            // keeps the reference held by flowerAdapter valid.
                            flowerList.clear();
                            flowerList.addAll(list);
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
     * Passes the theme change on to the list adapter; it is skipped while the adapter is still
     * null before onCreateView.
     */
    @Override
    public void notifyByThemeChanged() {
        if(adapter != null)
        adapter.notifyByThemeChanged();
    }
}
