/*
 * Shows a summary card with the image, title and content of the story held by the hosting
 * StoryFrontActivity, and opens the full story screen when the card is tapped. The card background
 * is picked from the theme tag when the view is built. The tap builds a minimal
 * StoryListBean.StoryData with only story_id set and passes it to StoryDetailActivity.
 */
package com.symevik.remes.ui.story.fragment;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.theme.fragments.BaseFragment;
import com.symevik.remes.ui.story.StoryDetailActivity;
import com.symevik.remes.ui.story.StoryFrontActivity;
import com.symevik.remes.ui.story.bean.StoryDetailBean;
import com.symevik.remes.ui.story.bean.StoryListBean;
import com.symevik.remes.utils.SPHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 银河英雄传 选中卡片
 */
public class StoryTabLeftFragment extends BaseFragment {

    private ImageView image_story;
    private TextView text_story_title;
    private TextView text_story_content;
    private LinearLayout layout_story_tab_left;


    private View fragmentView;



    public static StoryTabLeftFragment newInstance() {
        StoryTabLeftFragment fragment = new StoryTabLeftFragment();
        return fragment;
    }


    @Override
    public View initView(LayoutInflater inflater, @Nullable ViewGroup container) {
        fragmentView = inflater.inflate(R.layout.story_front_tab_left_view, container, false);
        initViews();
        return fragmentView;
    }

    private void initViews() {
        layout_story_tab_left = fragmentView.findViewById(R.id.layout_story_tab_left);
        image_story = fragmentView.findViewById(R.id.image_story);
        text_story_title = fragmentView.findViewById(R.id.text_story_title);
        text_story_content = fragmentView.findViewById(R.id.text_story_content);


        // The theme tag is read only while the view is being built, and notifyByThemeChanged does
        // nothing. A theme change therefore shows on this card only after the view is recreated.
        if(SPHelper.getThemeTag() == 0){
            //白天
            layout_story_tab_left.setBackgroundResource(R.drawable.button_all_round_bg_white_fff_8dp);
        }else {
            layout_story_tab_left.setBackgroundResource(R.drawable.button_all_round_bg_black_000_8dp);
        }

        // The cast requires a StoryFrontActivity host. If storyDetailData is null, the image and
        // texts stay as the layout defines them, but the click listener is still set.
        StoryDetailBean.StoryDetailData storyDetailData = ((StoryFrontActivity) getActivity()).storyDetailData;
        if(storyDetailData!=null){
            // Loads the image through Universal Image Loader with the app-wide display options in
            // RemesApp.options.
            ImageLoader.getInstance().displayImage(
                    storyDetailData.img_url,
                    image_story, RemesApp.options);
            text_story_title.setText(storyDetailData.title);
            text_story_content.setText(storyDetailData.content);
        }

        layout_story_tab_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击进入详情
                StoryListBean.StoryData storyData = new StoryListBean.StoryData();
                // The id is read from the host when the card is clicked, not from storyDetailData,
                // so the tap works even when no story data was available at build time. Fields
                // other than story_id are left at their defaults.
                storyData.story_id = ((StoryFrontActivity) getActivity()).story_id;

                Intent i1 = new Intent(getActivity(), StoryDetailActivity.class);
                i1.putExtra("storyData", storyData);
                startActivity(i1);
            }
        });
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onLazyLoad() {

    }



    @Override
    public void notifyByThemeChanged() {

    }

}
