/*
 * Shows an explanation panel for the affection value, with a close icon and an "understood" button
 * that both only dismiss the dialog. onCreate sizes the panel to LoadingActivity's screen width
 * minus 40dp on each side, with a height of 1.26 times that width. Nothing is reported back to the
 * caller.
 */
package com.symevik.remes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.symevik.remes.LoadingActivity;
import com.symevik.remes.R;
import com.symevik.remes.utils.DensityUtil;

/**
 *
 * 亲情值说明Dialog
 */
public class MissingValueDialog extends Dialog implements View.OnClickListener {
    /**
     * Only the two-argument constructor sets this; onCreate uses it for the dp conversion.
     */
    private Context context;

    private ImageView image_close;
    /**
     * 知道了
     */
    private TextView text_has_know;
    /**
     * 弹窗的布局
     */
    private FrameLayout layout_dialog_missing;

    public MissingValueDialog(Context context) {
        super(context);
    }

    public MissingValueDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected MissingValueDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_missing_value);

        layout_dialog_missing = (FrameLayout)findViewById(R.id.layout_dialog_missing);
        // If dip2px returns 120 for 40dp, a 720-pixel screen gives 720 - 240 = 480 wide, and the
        // next lines make it (int)(480 * 1.26) = 604 tall.
        int reWidth = LoadingActivity.screenWidth - DensityUtil.dip2px(context,40)*2;
        layout_dialog_missing.getLayoutParams().width = reWidth;
        layout_dialog_missing.getLayoutParams().height = (int) (reWidth*1.26);

        text_has_know = (TextView)findViewById(R.id.text_has_know);
        image_close = (ImageView)findViewById(R.id.image_close);

        // Both buttons only dismiss, so the caller cannot tell which one closed the dialog.
        image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MissingValueDialog.this.dismiss();

            }
        });

        text_has_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MissingValueDialog.this.dismiss();

            }
        });



    }


    @Override
    public void onClick(View v) {
        v.getId();
    }
}
