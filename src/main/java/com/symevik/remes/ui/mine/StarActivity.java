/*
 * Scatters seven coloured star images across a layout at random offsets and scatters them again on
 * refresh. Offset bounds are set once in initView: screen height minus 222dp and stored screen
 * width minus 40dp, both in pixels.
 */
package com.symevik.remes.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.symevik.remes.LoadingActivity;
import com.symevik.remes.R;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.utils.DensityUtil;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.TopBarUtils;

import java.util.Random;

public class StarActivity extends BaseActivity {
    private int[] imgArr = {R.mipmap.star_red, R.mipmap.star_orange, R.mipmap.star_yellow_new, R.mipmap.star_green, R.mipmap.star_cyan, R.mipmap.star_blue, R.mipmap.star_purple};
    private LinearLayout layout_star;
    /**
     * Exclusive upper bounds, in pixels, for the random top and left margins.
     */
    private int layoutHeight;
    private int layoutWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        layout_star = (LinearLayout) findViewById(R.id.layout_star);
        // Must be positive, because Random.nextInt throws for a bound of zero or less.
        layoutHeight = LoadingActivity.screenHeight - DensityUtil.dip2px(this, 222);
        layoutWidth = SPHelper.getScreenWidth() - DensityUtil.dip2px(this, 40);
        addRandomImage();
    }

    private void addRandomImage() {
        // Clears the previous stars so each call replaces the set instead of adding seven more.
        layout_star.removeAllViews();
        for (int i = 0; i < imgArr.length; i++) {
            int leftMargin = getRandomLeft();
            int topMargin = getRandomTop();
            ImageView img = new ImageView(this);
            img.setImageResource(imgArr[i]);
            LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A LinearLayout still stacks its children in order, so these margins shift each star
            // from its stacked slot rather than placing it at absolute coordinates.
            imgLayoutParams.topMargin = topMargin;
            imgLayoutParams.leftMargin = leftMargin;
            layout_star.addView(img, imgLayoutParams);
        }
    }

    public int getRandomLeft() {
        Random random = new Random();
        // Returns a value from 0 to layoutWidth - 1; with a 1000px bound, the left margin is
        // anywhere from 0 to 999.
        return random.nextInt(layoutWidth);
    }

    public int getRandomTop() {
        Random random = new Random();
        return random.nextInt(layoutHeight);
    }

    /**
     * Click handler that redraws the stars at new random positions.
     */
    public void refresh(View view) {
        addRandomImage();
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper mHelper = MarioResourceHelper.getInstance(getContext());
        mHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
    }
}
