/*
 * Shows a swipeable full-screen pager over the image list passed in the intent, opening at the
 * given position. A page-change listener keeps the position field equal to the page on screen.
 */
package com.symevik.remes.ui.garden;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.symevik.remes.R;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.ui.garden.adapter.GardenCustomPagerAdapter;
import com.symevik.remes.utils.TopBarUtils;

import java.util.ArrayList;

public class GardenPictureDetailActivity extends BaseActivity {

    private ArrayList<String> imageList;
    private int position;
    private ViewPager image_viewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garden_picture_detail);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        // The index defaults to 0 when the extra is absent. imageList is cast from a Serializable
        // extra and may be null.
        position = getIntent().getIntExtra("position", 0);
        imageList = (ArrayList<String>) getIntent().getSerializableExtra("imageList");
        image_viewpager = (ViewPager) findViewById(R.id.image_viewpager);
        image_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The field shares its name with the parameter, so the outer class must be
                // qualified.
                GardenPictureDetailActivity.this.position = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setImageData();
    }

    private void setImageData() {
        // No adapter is attached for a null or empty list, so the pager stays blank.
        if (imageList != null && imageList.size() > 0) {
            GardenCustomPagerAdapter mAdapter = new GardenCustomPagerAdapter(this, imageList);
            image_viewpager.setAdapter(mAdapter);
            // The starting page is set after the adapter is attached, because the pager has no
            // pages to select before that.
            image_viewpager.setCurrentItem(position);
        }
    }

    public void back(View view) {
        onBackPressed();
    }


    @Override
    public void notifyByThemeChanged() {

    }
}
