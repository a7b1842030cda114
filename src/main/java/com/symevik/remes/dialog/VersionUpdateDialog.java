/*
 * Shows an app-update prompt with the version, package size and notes, plus cancel and update
 * buttons. onCreate sizes the frame from the screen width, binds the views and wires the buttons.
 * The text setters must be called after creation, and the listener must be set before the user
 * taps. Cancel only dismisses, while update dismisses and then calls the OnUpdateClickListener.
 */
package com.symevik.remes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.symevik.remes.LoadingActivity;
import com.symevik.remes.R;
import com.symevik.remes.interfaces.OnUpdateClickListener;
import com.symevik.remes.utils.DensityUtil;

public class VersionUpdateDialog extends Dialog implements View.OnClickListener {

    private TextView text_version, text_apk_size, text_update_content, text_cancel, text_ok;
    private FrameLayout layout_dialog_update;
    private Context context;
    private OnUpdateClickListener onUpdateClickListener;

    public VersionUpdateDialog(Context context) {
        super(context);
    }

    /**
     * Only this constructor stores the context that onCreate passes to DensityUtil.
     */
    public VersionUpdateDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    protected VersionUpdateDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Puts a label and "V" before the version, so "2.1" ends up as a label ending in "V2.1"; like
     * the other setters, it needs the views bound by onCreate.
     */
    public void setVersion(String version) {
        text_version.setText("最新版: V" + version);
    }

    public void setApkSize(String size) {
        text_apk_size.setText("新版本大小: " + size);
    }

    public void setContent(String content) {
        text_update_content.setText(content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_version);

        layout_dialog_update = (FrameLayout) findViewById(R.id.layout_dialog_update);
        // Leaves a 40 dp margin on each side: if screenWidth is 1080 and dip2px returns 120, the
        // width is 840 and the height is (int)(840*0.96) = 806, cut down from 806.4.
        int width = LoadingActivity.screenWidth - (DensityUtil.dip2px(context, 40) * 2);
        layout_dialog_update.getLayoutParams().width = width;
        layout_dialog_update.getLayoutParams().height = (int) (width * 0.96);

        text_version = (TextView) findViewById(R.id.text_version);
        text_apk_size = (TextView) findViewById(R.id.text_apk_size);
        text_update_content = (TextView) findViewById(R.id.text_update_content);
        text_cancel = (TextView) findViewById(R.id.text_cancel);
        text_ok = (TextView) findViewById(R.id.text_ok);

        text_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        text_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // The listener runs after dismissal and must be set before the user taps update.
                onUpdateClickListener.onUpdateClick();
            }
        });
    }

    public void setOnUpdateClickListener(OnUpdateClickListener onUpdateClickListener) {
        this.onUpdateClickListener = onUpdateClickListener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }
}
