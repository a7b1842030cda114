/*
 * Shows a thank-you result after a gift, with a title, a line naming the recipient and two lines
 * reporting the awarded amounts, each value drawn in a highlight color. All text comes from the
 * seven-argument constructor, which stores its arguments for onCreate to build spans from. Tapping
 * anywhere on the root frame dismisses the dialog. startDialogAnim plays an entry animation on
 * that frame once it exists.
 */
package com.symevik.remes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.symevik.remes.R;

public class SuccessNoticeDialog2 extends Dialog implements View.OnClickListener {

    private TextView text_title, text_name, text_content_1, text_content_2;
    private FrameLayout layout_dialog;

    private Context mContenxt;
    private String name, acoin, integral;
    private int position;
    private String flowerName;

    public SuccessNoticeDialog2(Context context) {
        super(context);
    }

    /**
     * position picks the wording in onCreate, and acoin and integral are shown as text with a plus
     * sign in front.
     */
    public SuccessNoticeDialog2(Context context, int position, String flowerName, String name, String acoin, String integral, int theme) {
        super(context, theme);
        mContenxt = context;
        this.name = name;
        this.acoin = acoin;
        this.integral = integral;
        this.position = position;
        this.flowerName = flowerName;
    }

    protected SuccessNoticeDialog2(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_success_notice2);

        layout_dialog = (FrameLayout) findViewById(R.id.layout_dialog);
        layout_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        text_title = (TextView) findViewById(R.id.text_title);
        text_name = (TextView) findViewById(R.id.text_name);
        text_content_1 = (TextView) findViewById(R.id.text_content_1);
        text_content_2 = (TextView) findViewById(R.id.text_content_2);

        String str1 = "+" + acoin;
        String message1 = "此次您共获得思念值 " + str1;
        SpannableString msp1 = new SpannableString(message1);
        // The span covers only the trailing str1 characters: with acoin "12", str1 is "+12", so
        // the last three characters are colored.
        msp1.setSpan(new ForegroundColorSpan(Color.parseColor("#FF9500")), message1.length() - str1.length(), message1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text_content_1.setText(msp1);

        String str2 = "+" + integral;
        String message2 = "公益积分 " + str2;
        SpannableString msp2 = new SpannableString(message2);
        msp2.setSpan(new ForegroundColorSpan(Color.parseColor("#FF9500")), message2.length() - str2.length(), message2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text_content_2.setText(msp2);

        String message;
        // Positions below 6 get the first title and a message without flowerName; 6 and above name
        // the flower in the message.
        if(position<6){
            text_title.setText("献花成功");
            message="感谢您为"+name+"献花，";
        }else{
            text_title.setText("赠送成功");
            message="感谢您为"+name+"赠送"+flowerName+"，";
        }
        SpannableString msp = new SpannableString(message);
        // Index 4 is where the name begins, because both message prefixes are four characters
        // long; a two-character name colors characters 4 up to, but not including, 6.
        msp.setSpan(new ForegroundColorSpan(Color.parseColor("#FF9500")), 4, 4+name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text_name.setText(msp);

    }

    /**
     * Must run after onCreate because layout_dialog is assigned there; setFillAfter keeps the
     * animation's final state on the frame after it ends.
     */
    public void startDialogAnim() {
        Animation mShowAction = AnimationUtils.loadAnimation(mContenxt, R.anim.dialog_in_anim);
        mShowAction.setFillAfter(true);
        layout_dialog.startAnimation(mShowAction);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }


}
