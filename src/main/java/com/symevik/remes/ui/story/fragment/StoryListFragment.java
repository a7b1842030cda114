/*
 * Shows a paged, pull-to-refresh story list for the category id stored in the fragment arguments.
 * getStoryList posts offset, limit and category_id, appends the page to itemList and advances
 * offset; itemList is the same list the adapter binds. A page shorter than limit marks the list as
 * fully loaded. Pulling down calls reset, which clears everything and starts again at page 1,
 * while pushing up fetches the next page unless all are loaded. Row taps open the story detail
 * screen, comment taps open it with flag 2, and candle taps send a request and then update the
 * count and state locally.
 */
package com.symevik.remes.ui.story.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.interfaces.OnCandleClickListener;
import com.symevik.remes.interfaces.OnCommentListClickListener;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.theme.fragments.BaseFragment;
import com.symevik.remes.ui.story.StoryDetailNewActivity;
import com.symevik.remes.ui.story.adapter.StoryListAdapter;
import com.symevik.remes.ui.story.bean.StoryListBean;
import com.symevik.remes.utils.LoginUtils;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.view.WrapContentLinearLayoutManager;
import com.symevik.remes.volley.GsonRequestHelper;
import com.github.nuptboyzhb.lib.SuperSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:思绪列表
 */
public class StoryListFragment extends BaseFragment {

    //----------------------变量定义
    //根view
    private View fragmentView;
    //下拉刷新布局
    private SuperSwipeRefreshLayout refreshLayout;
    //recycler
    private RecyclerView recycler_story;
    //适配器数据
    private List<StoryListBean.StoryData> itemList = new ArrayList<>();
    //适配器
    private StoryListAdapter adapter;

    //无数据布局
    private LinearLayout layout_no_data;

    //设置起始数据索引
    private int offset = 1;
    //单次请求数量
    private int limit = 20;
    //是否加载完成
    private boolean isHasLoadedAll = false;
    //类型
    private String category_id;

    //-----------------------方法定义
    public static StoryListFragment newInstance(String category_id) {
        // category_id goes into the arguments bundle so it survives re-creation of the fragment;
        // initView reads it back.
        StoryListFragment fragment = new StoryListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category_id", category_id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onLazyLoad() {
        // The first page loads with the progress indicator. The response handler uses adapter and
        // refreshLayout, so this must run after initView has built them.
        getStoryList(true);
    }

    @Override
    public void initEvent() {

    }

    @Override
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container) {
        fragmentView = inflater.inflate(R.layout.fragment_story_list, container, false);

        // Without arguments category_id stays null and is put into the request map as null.
        if (getArguments() != null) {
            category_id = getArguments().getString("category_id");
        }

        // Runs after fragmentView is inflated, because every view lookup in initViews goes through
        // it.
        initViews();
        return fragmentView;
    }

    private void initViews() {
        layout_no_data = (LinearLayout) fragmentView.findViewById(R.id.layout_no_data);
        //设置下拉刷新
        refreshLayout = (SuperSwipeRefreshLayout) fragmentView.findViewById(R.id.refresh);
        refreshLayout.setDefaultCircleProgressColor(ConfigManager.refreshColor);
        // Pull-down calls reset, which fetches page 1 with showProgress false; the pull spinner
        // stays until the response handler stops it.
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {

            @Override
            public void onRefresh() {
                //重置数据
                reset();
            }

            @Override
            public void onPullDistance(int distance) {
            }

            @Override
            public void onPullEnable(boolean enable) {
            }
        });
        //上拉加载
        refreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // While pages remain, the next page is fetched at the current offset. Otherwise
                // the footer is stopped at once, since no request will run to stop it.
                if (!isHasLoadedAll) {
                    getStoryList(true);
                } else {
                    refreshLayout.setLoadMore(false);
                    ToastUtils.showText(getActivity(), "列表已全部加载完");
                }
            }

            @Override
            public void onPushDistance(int distance) {
            }

            @Override
            public void onPushEnable(boolean enable) {
            }
        });
        //设置adapter
        recycler_story = (RecyclerView) fragmentView.findViewById(R.id.recycler_story);
        // The adapter gets the fragment's own itemList, so items appended later show after
        // notifyDataSetChanged.
        setRecyclerView(recycler_story, itemList);
    }

    /**
     * 重置状态
     */
    public void reset() {
        // Notifying right after clearing stops the RecyclerView from binding old positions while
        // the new request is in flight. The null check covers a call before the adapter exists.
        itemList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Paging state goes back to page 1 and "not all loaded" before the fetch, so load-more
        // works again after a refresh.
        isHasLoadedAll = false;
        offset = 1;
        getStoryList(false);
    }

    /**
     * 重置至顶部 不间接刷新
     */
    public void reset_all() {
        // Only scrolls to the top and reloads nothing. It is skipped before the views exist or
        // while the list is empty.
        if (recycler_story != null && itemList.size() > 0) {
            recycler_story.scrollToPosition(0);
        }
    }

    /**
     * 设置recycler_view点击事件
     *
     * @param recyclerView
     * @param itemList
     */
    private void setRecyclerView(RecyclerView recyclerView, final List<StoryListBean.StoryData> itemList) {
        // Fixed size tells RecyclerView that item changes do not resize the RecyclerView itself.
        // Nested scrolling is turned off for this vertical list.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new StoryListAdapter(getActivity(), itemList);
        //条目点击事件
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position comes from the adapter and indexes the same itemList the adapter binds.
                Intent intent = new Intent(getActivity(), StoryDetailNewActivity.class);
                intent.putExtra("story_id", itemList.get(position).story_id);
                startActivity(intent);
            }
        });
        //评论按钮点击事件
        adapter.setOnCommentListClickListener(new OnCommentListClickListener() {
            @Override
            public void onCommentListClick(int position) {
                // Opens the detail screen with flag 2 through skipToCommentList.
                skipToCommentList(itemList.get(position));
            }
        });
        //点烛按钮点击
        adapter.setOnCandleClickListener(new OnCandleClickListener() {
            @Override
            public void onCandleClick(int position, ImageView candleView, ImageView circleView) {
                candleOption(position, candleView, circleView);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * 点烛操作
     */
    public void candleOption(final int position, final ImageView imageCandle, final ImageView imageCircle) {
        // A non-empty uid in SPHelper counts as logged in; otherwise the user is sent to login and
        // no request is made.
        if (!TextUtils.isEmpty(SPHelper.getUid())) {//已登录
            //刷新数据
            final GsonRequestHelper requestHelper = new GsonRequestHelper(getActivity());
            final Map<String, String> map = new HashMap<>();
            // The request carries only story_id. Whether the result counts as lighting or
            // cancelling is decided afterwards from the local candles_type.
            map.put("story_id", itemList.get(position).story_id);
            requestHelper.sendPOSTRequest("https://api.memorial.example/api/story/createPraise", BaseBean.class, map, true, null);
            requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
                @Override
                public void onSuccess(Object object) {
                    if (object != null) {
                        BaseBean bean = (BaseBean) object;
                        if (bean != null) {
                            if (bean.code.equals("200")) {
                                // On code "200", candles_type "1" means already lit, so it becomes
                                // "2" and the count drops, e.g. "5" becomes "4". Any other value
                                // runs the lighting path. candles must be numeric text, because
                                // parseInt throws otherwise.
                                if (itemList.get(position).candles_type.equals("1")) {
                                    //取消点烛
                                    itemList.get(position).candles_type = "2";
                                    int candles_count = Integer.parseInt(itemList.get(position).candles);
                                    candles_count--;
                                    itemList.get(position).candles = String.valueOf(candles_count);
                                    ToastUtils.showText(getActivity(), "已取消");
                                    // Used here only to rebind all rows so the new count and state
                                    // appear.
                                    adapter.notifyByThemeChanged();
                                } else {
                                    //点烛动画
                                    startCandleAnim(imageCandle, imageCircle);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            itemList.get(position).candles_type = "1";
                                            int candles_count = Integer.parseInt(itemList.get(position).candles);
                                            candles_count++;
                                            itemList.get(position).candles = String.valueOf(candles_count);
                                            ToastUtils.showText(getActivity(), "点烛成功");
                                            adapter.notifyByThemeChanged();
                                        }
                                    }, 500L);
                                }
                            } else {
                                // A non-200 code shows the server message and leaves the story's
                                // local state untouched.
                                ToastUtils.showText(getActivity(), bean.msg);
                            }
                        }
                    }
                }

                // A network failure changes nothing, so the candle keeps its previous state.
                @Override
                public void onError(VolleyError error) {

                }
            });
        } else {
            // Not logged in: no request is sent.
            LoginUtils.skipToLogin(getActivity());
        }


    }

    /**
     * 开始点蜡烛的动画
     *
     * @param imageCandle
     * @param imageCircle
     */
    private void startCandleAnim(ImageView imageCandle, final ImageView imageCircle) {
        //将蜡烛变为点好的图片
        if (SPHelper.getThemeTag() == 0) {
            // Tag 0 uses the day image and 1 the warm image; any other tag leaves the candle image
            // as it is.
            imageCandle.setImageResource(R.mipmap.story_candle_sel);
        } else if (SPHelper.getThemeTag() == 1) {
            imageCandle.setImageResource(R.mipmap.story_candle_sel_warm);
        }

        // The circle is shown only for the animation and hidden again in onAnimationEnd.
        imageCircle.setVisibility(View.VISIBLE);
        Animation animCandle = AnimationUtils.loadAnimation(getActivity(), R.anim.candle_anim);
        // Fill-after keeps the last frame. A repeat count of 1 plays each animation twice, and
        // onAnimationEnd fires after the second run.
        animCandle.setFillAfter(true);
        animCandle.setRepeatCount(1);
        imageCandle.startAnimation(animCandle);
        Animation animCircle = AnimationUtils.loadAnimation(getActivity(), R.anim.candle_anim_circle);
        animCircle.setFillAfter(true);
        animCircle.setRepeatCount(1);
        animCircle.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageCircle.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        imageCircle.startAnimation(animCircle);
    }

    /**
     * 跳转到评论列表
     *
     * @param storyData
     */
    private void skipToCommentList(StoryListBean.StoryData storyData) {
        // Opens the same screen as a row tap, plus the extra flag 2.
        Intent intent = new Intent(getActivity(), StoryDetailNewActivity.class);
        intent.putExtra("story_id", storyData.story_id);
        intent.putExtra("flag", 2);
        startActivity(intent);
    }

    /**
     * 获取思绪列表
     */
    private void getStoryList(final boolean showProgress) {
        // A new helper is made per request, so each response goes to its own listener.
        final GsonRequestHelper requestHelper = new GsonRequestHelper(getActivity());
        final Map<String, String> map = new HashMap<>();
        // offset is a page number starting at 1, not an item index, e.g. page 1 then page 2 with
        // limit 20 each.
        map.put("offset", "" + offset);
        map.put("limit", "" + limit);
        map.put("category_id", category_id);
        requestHelper.sendPOSTRequest("https://api.memorial.example/api/story/getList", StoryListBean.class, map, showProgress, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object object) {
                if (object != null) {
                    StoryListBean bean = (StoryListBean) object;
                    if (bean != null) {
                        if (bean.code.equals("200")) {
                            List<StoryListBean.StoryData> storyDatas = bean.data;

                            // A page of exactly limit items means more may follow. With 40
                            // stories, pages 1 and 2 return 20 each, and page 3 returns 0 and sets
                            // isHasLoadedAll.
                            if (storyDatas.size() == limit) {
                                //还有数据可以继续加载
                                isHasLoadedAll = false;
                            } else {
                                //加载完成
                                isHasLoadedAll = true;
                                refreshLayout.setLoadMore(false);
                            }
                            // Pages are appended; only reset clears earlier ones.
                            itemList.addAll(storyDatas);
                            adapter.notifyDataSetChanged();

                            // offset only moves on a code "200" response, so after an error or a
                            // failure code the same page is requested again.
                            offset++;
                            //停止刷新
                            refreshLayout.setRefreshing(false);
                            // Both indicators are stopped, whichever gesture started the request.
                            refreshLayout.setLoadMore(false);
                            //加载无数据布局
                            if (itemList.size() == 0) {
                                // With nothing loaded, the refresh layout is swapped for the
                                // no-data view. Because it is GONE, pulling to refresh is not
                                // possible in this state.
                                layout_no_data.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            } else {
                                // Any loaded item swaps the views back, e.g. after data appears
                                // for a category that was empty before.
                                layout_no_data.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A non-200 code shows the empty layout only if no earlier pages are
                            // loaded.
                            ToastUtils.showText(getActivity(), bean.msg);
                            //停止刷新
                            refreshLayout.setRefreshing(false);
                            // Unlike the success branch, the views are left as they are when items
                            // already exist.
                            refreshLayout.setLoadMore(false);
                            //加载无数据布局
                            if (itemList.size() == 0) {
                                layout_no_data.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        //无数据
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setLoadMore(false);
                        layout_no_data.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network error only stops the indicators. List, offset and visible layout stay
                // the same, so the next pull or push retries the same page.
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadMore(false);
            }
        });
    }

    @Override
    public void onResume() {
        // Nothing here reloads the list; data comes only from onLazyLoad, refresh and load-more.
        super.onResume();
    }

    @Override
    public void notifyByThemeChanged() {
        // The theme can change before initView has created the adapter, hence the null check.
        if (adapter != null) {
            adapter.notifyByThemeChanged();
        }
    }
}
