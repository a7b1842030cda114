/*
 * Lists the stars related to a story, fetches them once when the view is built, and opens a star's
 * detail screen when a row is tapped. It runs under either StoryFrontActivity or
 * StoryDetailNewActivity and reads storyDetailData from whichever one hosts it. itemList is the
 * instance given to StoryStarAdapter, and a successful response clears and refills it in place
 * before notifying the adapter. Theme changes are passed on to the adapter.
 */
package com.symevik.remes.ui.story.fragment;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.bean.GalaxyBean;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.theme.fragments.BaseFragment;
import com.symevik.remes.ui.galaxy.StarDetailActivity;
import com.symevik.remes.ui.story.StoryDetailNewActivity;
import com.symevik.remes.ui.story.StoryFrontActivity;
import com.symevik.remes.ui.story.adapter.StoryStarAdapter;
import com.symevik.remes.ui.story.bean.StoryDetailBean;
import com.symevik.remes.ui.story.bean.StoryRelativeStarBean;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.volley.GsonRequestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 银河英雄传故事相关星星
 */
public class StoryTabRightFragment extends BaseFragment {

    private RecyclerView recycler_relation;
    /**
     * The adapter receives this instance, and the item click handler indexes into it by adapter
     * position.
     */
    private List<GalaxyBean.GalaxyData> itemList = new ArrayList<>();

    private StoryStarAdapter adapter;

    private View fragmentView;


    public static StoryTabRightFragment newInstance() {
        StoryTabRightFragment fragment = new StoryTabRightFragment();
        return fragment;
    }


    @Override
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container) {
        fragmentView = inflater.inflate(R.layout.story_front_tab_right_view, container, false);
        initViews();
        return fragmentView;
    }

    private void initViews() {
        recycler_relation = fragmentView.findViewById(R.id.recycler_relation);
        // The adapter must exist before getMoreStar runs, because its response handler calls
        // notifyDataSetChanged.
        setRecyclerView(recycler_relation, itemList);

        // Any host that is not a StoryFrontActivity is cast to StoryDetailNewActivity, so a third
        // kind of host would throw ClassCastException.
        StoryDetailBean.StoryDetailData storyDetailData = getActivity() instanceof StoryFrontActivity
                ? ((StoryFrontActivity) getActivity()).storyDetailData : ((StoryDetailNewActivity) getActivity()).storyDetailData;
        if (storyDetailData != null) {
            // No request is made without story data, so the list and the no-data text keep their
            // layout defaults.
            getMoreStar(storyDetailData.id);
        }
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onLazyLoad() {

    }


    private void setRecyclerView(RecyclerView recyclerView, final List<GalaxyBean.GalaxyData> itemList) {
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new StoryStarAdapter(getActivity(), itemList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                //点击进入详情
                Intent i = new Intent(getActivity(), StarDetailActivity.class);
                // Only the star id is passed, and the detail screen works from that id.
                i.putExtra("star_id", itemList.get(position).id);
                startActivity(i);
            }
        });
        recyclerView.setAdapter(adapter);

    }


    /**
     * Posts only the story id, with no paging parameters, so every related star returned by the
     * server replaces the current list.
     */
    private void getMoreStar(String story_id) {
        GsonRequestHelper requestHelper = new GsonRequestHelper(getActivity());
        Map<String, String> params = new HashMap<>();
        params.put("story_id", story_id);
        requestHelper.sendPOSTRequest("http://api.storyapp.example/api/story/getMoreStar", StoryRelativeStarBean.class, params, false, null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    StoryRelativeStarBean listBean = (StoryRelativeStarBean) response;
                    if (listBean != null) {
                        // Unlike a failure in the comment fragment, a code other than "200" shows
                        // the server message and also switches to the no-data text.
                        if (listBean.code.equals("200")) {
                            List<GalaxyBean.GalaxyData> news = listBean.data;

                            itemList.clear();
                            itemList.addAll(news);
                            adapter.notifyDataSetChanged();

                            // An empty result shows text_no_data in place of the list.
                            if (itemList.size() > 0) {
                                recycler_relation.setVisibility(View.VISIBLE);
                                fragmentView.findViewById(R.id.text_no_data).setVisibility(View.GONE);
                            } else {
                                recycler_relation.setVisibility(View.GONE);
                                fragmentView.findViewById(R.id.text_no_data).setVisibility(View.VISIBLE);
                            }
                        } else {
                            ToastUtils.showText(getActivity(), listBean.msg);
                            recycler_relation.setVisibility(View.GONE);
                            fragmentView.findViewById(R.id.text_no_data).setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // Network errors are ignored, leaving whatever list and visibility were already
            // showing.
            @Override
            public void onError(VolleyError error) {

            }
        });

    }


    @Override
    public void notifyByThemeChanged() {
        // Before initView runs the adapter is null, so a theme change at that point is skipped.
        if(adapter!=null){
            adapter.notifyByThemeChanged();
        }
    }
}
