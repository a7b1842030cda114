/*
 * Shows a guide image sized to the screen with a close icon; tapping either the image or the icon
 * dismisses the dialog. The image width is LoadingActivity's screen width minus 40dp on each side,
 * and its height is 1.26 times that width.
 */
package com.symevik.remes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.symevik.remes.LoadingActivity;
import com.symevik.remes.R;
import com.symevik.remes.utils.DensityUtil;

public class GuideDialog extends Dialog implements View.OnClickListener {
    /**
     * Only the two-argument constructor sets this; onCreate uses it for the dp conversion.
     */
    private Context context;
    private ImageView image_guide;
    private ImageView image_close;

    public GuideDialog(Context context) {
        super(context);
    }

    public GuideDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected GuideDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_guide);

        image_guide = (ImageView)findViewById(R.id.image_guide);
        // If dip2px returns 120 for 40dp, a 1080-pixel screen gives 1080 - 240 = 840 wide, and the
        // next lines make it (int)(840 * 1.26) = 1058 tall.
        int reWidth = LoadingActivity.screenWidth - DensityUtil.dip2px(context,40)*2;
        // The layout params are changed in place inside onCreate, so the new size takes effect
        // when the dialog is first laid out.
        image_guide.getLayoutParams().width = reWidth;
        image_guide.getLayoutParams().height = (int) (reWidth*1.26);
        image_close = (ImageView)findViewById(R.id.image_close);

        image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuideDialog.this.dismiss();

            }
        });

        // Tapping the guide image closes the dialog just like the close icon does.
        image_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuideDialog.this.dismiss();

            }
        });

    }


    @Override
    public void onClick(View v) {
        v.getId();
    }
}
