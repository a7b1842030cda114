/*
 * Lets the user pick a whole-star rating and type a comment. initView sets one-star steps and
 * starts at five stars with the last label. A change listener keeps the score text and the label
 * in step with the bar, and it pushes a zero rating back up to one. commit checks that the comment
 * is non-empty before it shows a toast and closes the screen.
 */
package com.symevik.remes.ui.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;

/**
 * CommentAppActivity
 * Class Declare:评价APP
 */
public class CommentAppActivity extends BaseActivity {
    private RatingBar star_rating_bar;
    private TextView text_bar_desc, text_score;
    /**
     * Labels are indexed by star count minus one, so one star reads index 0 and five stars read
     * index 4. The array needs an entry for every rating the bar can reach, because descArr[p - 1]
     * is read for each one.
     */
    public final static String[] descArr = {"很差", "较差", "还行", "推荐", "力荐"};
    private EditText edit_comment_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_app);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        star_rating_bar = findViewById(R.id.star_rating_bar);
        text_bar_desc = findViewById(R.id.text_bar_desc);
        text_score = findViewById(R.id.text_score);
        // A step of 1 keeps ratings whole, so the int cast in the listener loses nothing: a rating
        // of 3.0 gives p = 3 and the label descArr[2].
        star_rating_bar.setStepSize(1);
        // The listener is attached later, so this initial rating doesn't write text_score.
        star_rating_bar.setRating(5);
        text_bar_desc.setText(descArr[descArr.length - 1]);
        star_rating_bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                int p = (int) (rating);
                // A zero rating resets the bar to 1. That fires this listener again with rating
                // 1.0 and p = 1, which writes the same score and descArr[0] a second time.
                if (p == 0) {
                    text_score.setText(1.0 + "分");
                    star_rating_bar.setRating(1);
                    text_bar_desc.setText(descArr[0]);
                } else {
                    // rating is a float, so four stars read as "4.0分".
                    text_score.setText(rating + "分");
                    text_bar_desc.setText(descArr[p - 1]);//显示评级
                }
            }
        });

        edit_comment_content = findViewById(R.id.edit_comment_content);
    }

    public void commit(View view) {

        String content = edit_comment_content.getText().toString();
        // isEmpty is true only for zero length, so text made of spaces alone passes this check.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showText(this, "请输入评价内容");
            return;
        }

        ToastUtils.showText(this, "提交成功");
        finish();
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper mThemeResHelper = MarioResourceHelper.getInstance(getContext());
        mThemeResHelper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        mThemeResHelper.setHintTextColorByAttr(edit_comment_content, R.attr.custom_attr_comment_hint_color);
    }
}
