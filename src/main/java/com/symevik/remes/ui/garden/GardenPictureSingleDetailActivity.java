/*
 * Shows one image full-screen. onCreate sets the layout and status bar and then calls initView,
 * which reads the "position" and "imageList" extras and loads the chosen path into the ImageView
 * through the shared ImageLoader with RemesApp.options; tapping the image closes the screen.
 */
package com.symevik.remes.ui.garden;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.utils.TopBarUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GardenPictureSingleDetailActivity extends BaseActivity {

    private ImageView photoView;
    private int position;
    private ArrayList<String> imageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garden_picture_single_detail);
        //初始化顶部状态栏
        TopBarUtils.initStatusBar(this);
        initView();
    }

    @Override
    public void notifyByThemeChanged() {

    }

    public void initView() {
        // The position falls back to 0 when the extra is absent. The "imageList" extra must be
        // present and must hold an entry at that index.
        position = getIntent().getIntExtra("position", 0);
        imageList = (ArrayList<String>) getIntent().getSerializableExtra("imageList");
        String path = imageList.get(position);
        photoView = (ImageView) findViewById(R.id.image);
        ImageLoader.getInstance().displayImage(path, photoView, RemesApp.options);
        // Tapping anywhere on the picture behaves like the back key, so the image itself serves as
        // the close control.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void back(View view) {
        onBackPressed();
    }
}
