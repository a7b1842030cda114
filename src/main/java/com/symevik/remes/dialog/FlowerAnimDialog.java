/*
 * Shows a chosen flower image together with four star views and a background layout, animating
 * them in and out. The three-argument constructor stores the context and the drawable resource.
 * onCreate inflates dialog_flower_anim, sets the image and looks up the views. startAnim plays the
 * entry animations; endAnim plays the exit animations and, once the background's exit ends,
 * dismisses the dialog and calls the registered OnAnimEndListener. Both animation methods use
 * views found in onCreate, so they depend on show() having run onCreate first.
 */
package com.symevik.remes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.symevik.remes.R;

/**
 *
 * 选择花朵后弹出的动画
 */
public class FlowerAnimDialog extends Dialog implements View.OnClickListener {
    /**
     * Used to load every animation resource; only the three-argument constructor sets it.
     */
    private Context context;

    private ImageView image_flower;
    private RelativeLayout layout_bg;
    /**
     * Drawable resource id that onCreate applies to image_flower.
     */
    private int flowerRes;

    /**
     * Called after the background exit animation ends, so it has to be set before endAnim's
     * animation finishes.
     */
    private OnAnimEndListener onAnimEndListener;
    private ImageView star_1,star_2,star_3,star_4;

    public FlowerAnimDialog(Context context) {
        super(context);
    }

    /**
     * The other constructors leave context and flowerRes unset, while onCreate and both animation
     * methods read them.
     */
    public FlowerAnimDialog(Context context, int flowerRes, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.flowerRes = flowerRes;
    }

    protected FlowerAnimDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_flower_anim);

        image_flower = (ImageView)findViewById(R.id.image_flower);
        image_flower.setImageResource(flowerRes);


        star_1 = findViewById(R.id.star_1);
        star_2 = findViewById(R.id.star_2);
        star_3 = findViewById(R.id.star_3);
        star_4 = findViewById(R.id.star_4);

        layout_bg = (RelativeLayout)findViewById(R.id.layout_bg);
    }

    public void startAnim(){
        // Posting to a new Handler runs the block later on the calling thread's message loop
        // rather than inline, so that thread needs a Looper, as the main thread has.
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                // Flower and background both use flower_anim_in but as separate Animation
                // instances; fill-after keeps the final transform once the animation stops, and a
                // repeat count of 1 plays it once more after the first run.
                Animation show_anim = AnimationUtils.loadAnimation(context, R.anim.flower_anim_in);
                show_anim.setFillAfter(true);
                show_anim.setRepeatCount(1);


                // flower_star_anim is loaded once per star so that each view holds its own
                // Animation instance.
                Animation scale_anim_1 = AnimationUtils.loadAnimation(context, R.anim.flower_star_anim);
                scale_anim_1.setFillAfter(true);
                scale_anim_1.setRepeatCount(1);

                Animation scale_anim_2 = AnimationUtils.loadAnimation(context, R.anim.flower_star_anim);
                scale_anim_2.setFillAfter(true);
                scale_anim_2.setRepeatCount(1);

                Animation scale_anim_3 = AnimationUtils.loadAnimation(context, R.anim.flower_star_anim);
                scale_anim_3.setFillAfter(true);
                scale_anim_3.setRepeatCount(1);

                Animation scale_anim_4 = AnimationUtils.loadAnimation(context, R.anim.flower_star_anim);
                scale_anim_4.setFillAfter(true);
                scale_anim_4.setRepeatCount(1);

                Animation bg_show_anim = AnimationUtils.loadAnimation(context, R.anim.flower_anim_in);
                bg_show_anim.setFillAfter(true);
                bg_show_anim.setRepeatCount(1);

                // All six animations are started in the same pass, so they begin together.
                image_flower.startAnimation(show_anim);
                star_1.startAnimation(scale_anim_1);
                star_2.startAnimation(scale_anim_2);
                star_3.startAnimation(scale_anim_3);
                star_4.startAnimation(scale_anim_4);
                layout_bg.startAnimation(bg_show_anim);
            }
        });
    }

    public void endAnim(){
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                Animation hide_anim = AnimationUtils.loadAnimation(context, R.anim.flower_anim_out);
                hide_anim.setFillAfter(true);
                hide_anim.setRepeatCount(1);

                Animation bg_hide_anim = AnimationUtils.loadAnimation(context, R.anim.flower_anim_out);
                bg_hide_anim.setFillAfter(true);
                bg_hide_anim.setRepeatCount(1);

                // Only the background animation has a listener, so dismissal follows the
                // background's timing and not the flower's.
                bg_hide_anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The dialog is dismissed before the callback, so the listener runs with
                        // the dialog already closed.
                        FlowerAnimDialog.this.dismiss();
                        onAnimEndListener.onAnimEnd();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                image_flower.startAnimation(hide_anim);
                layout_bg.startAnimation(bg_hide_anim);
            }
        });
    }



    @Override
    public void onClick(View v) {
        v.getId();
    }

    public void setOnAnimEndListener(OnAnimEndListener onAnimEndListener){
        this.onAnimEndListener = onAnimEndListener;
    }
    /**
     * Callback for the end of the exit sequence started by endAnim.
     */
    public interface OnAnimEndListener{
        void onAnimEnd();
    }
}
