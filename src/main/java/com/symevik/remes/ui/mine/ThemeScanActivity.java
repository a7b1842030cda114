/*
 * Previews one skin, chosen by the "themeTag" extra, as a horizontally paging carousel of three
 * pictures, and lets the user apply it. initTheme sets the skin name, the pictures and the apply
 * button's state. It must run before initRecyclerView, which hands mPics to the adapter. A scroll
 * listener shrinks cards vertically by their distance from the start edge, and PagerSnapHelper
 * snaps one card into place. Applying switches the theme, asks the app to notify open screens, and
 * returns result code 1000.
 */
package com.symevik.remes.ui.mine;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.adapter.MyAdapter;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.TopBarUtils;

public class ThemeScanActivity extends BaseActivity {
    /**
     * 卡片纵向缩放的最大与最小比例。
     */
    public static final float MAX_SCALE = 1.00f;
    public static final float MIN_SCALE = 0.80f;
    private TextView text_use_skin;
    /**
     * The skin being previewed; defaults to 0 when the extra is missing.
     */
    private int themeTag;
    private TextView text_skin_name;
    private RecyclerView recycler_view;
    /**
     * Filled with three picture ids by initTheme; for a tag other than 0 or 1 they stay 0.
     */
    private int[] mPics = new int[3];
    private PagerSnapHelper mCardScaleHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_scan);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        themeTag = getIntent().getIntExtra("themeTag", 0);
        text_skin_name = (TextView) findViewById(R.id.text_skin_name);
        text_use_skin = (TextView) findViewById(R.id.text_use_skin);
        initTheme();
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        initRecyclerView(recycler_view);
        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int childCount = recyclerView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = recyclerView.getChildAt(i);
                    // Distance of the card's left edge from the padded start, measured in card
                    // widths; a 600px card sitting 300px off gives 0.5.
                    float ratio = Math.abs(child.getLeft() - recyclerView.getPaddingStart()) * 1.0f / child.getWidth();
                    // The ratio is capped at 1, so scale ranges from 1.0 when aligned down to 0.8.
                    // The 0.5 example gives 1 - 0.5 × 0.2 = 0.9.
                    float scale = 1 - Math.min(MAX_SCALE, ratio) * (MAX_SCALE - MIN_SCALE);
                    child.setScaleY(scale);
                }
            }
        });
    }

    private void initTheme() {
        // Compares the previewed tag with the stored current tag to decide whether the button
        // offers to apply the skin.
        if (themeTag == SPHelper.getThemeTag()) {
            text_use_skin.setText("已使用");
            if (SPHelper.getThemeTag() == 0) {
                text_use_skin.setTextColor(getResources().getColor(R.color.sub_text_color));
            } else if (SPHelper.getThemeTag() == 1) {
                text_use_skin.setTextColor(getResources().getColor(R.color.sub_text_color_warm));
            }
            // When the skin is already in use, the row gets a click listener that does nothing, so
            // taps are absorbed without applying it again.
            findViewById(R.id.layout_use_skin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            text_use_skin.setText("立即使用");
            text_use_skin.setTextColor(getResources().getColor(R.color.text_yellow));
            findViewById(R.id.layout_use_skin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    useSkin();
                }
            });
        }
        // Tags other than 0 or 1 leave the name label and the pictures unset.
        if (themeTag == 0) {
            text_skin_name.setText("夜空蓝");
            mPics[0] = R.mipmap.skin_1_1;
            mPics[1] = R.mipmap.skin_1_2;
            mPics[2] = R.mipmap.skin_1_3;
        } else if (themeTag == 1) {
            text_skin_name.setText("霞光黄");
            mPics[0] = R.mipmap.skin_2_1;
            mPics[1] = R.mipmap.skin_2_2;
            mPics[2] = R.mipmap.skin_2_3;
        }
    }

    private void initRecyclerView(RecyclerView mRecyclerView) {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(new MyAdapter(this, mPics));
        // Makes scrolling settle on one card at a time; the scaling comes from the separate scroll
        // listener.
        mCardScaleHelper = new PagerSnapHelper();
        mCardScaleHelper.attachToRecyclerView(mRecyclerView);
    }

    public void back(View view) {
        finish();
    }

    public void useSkin() {
        // Switches the current theme to the previewed tag before the app-wide notification below.
        switchCurrentThemeTag(themeTag);
        //应用主题切换后，通知其他Activity更改自身主题。
        ((RemesApp) getApplication()).notifyByThemeChanged();
        // ThemeActivity checks for this result code to redraw its selection marks.
        setResult(1000);
        finish();
    }

    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper mHelper = MarioResourceHelper.getInstance(getContext());
        mHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
    }
}
