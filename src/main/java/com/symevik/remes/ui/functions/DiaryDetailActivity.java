/*
 * Shows one saved diary entry read-only, with its date split into day, English month, a year
 * written digit by digit from a resource array, weekday and time. It also shows the entry's rich
 * HTML content and an optional voice recording that can be played and paused. Playback keeps a
 * single MediaPlayer that is created on the first play, resumed after a pause, and released on
 * completion, error or destroy. isPlaying tracks whether audio should be running, and
 * resumePlayOnStart carries a playing state across onStop and onStart. An edit button opens the
 * editor, and a result of 1000 from it is passed back to the caller before this screen closes.
 */
package com.symevik.remes.ui.functions;

import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.rich.handle.CustomHtml;
import com.symevik.remes.rich.handle.RichEditImageGetter;
import com.symevik.remes.rich.view.RichEditText;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.functions.bean.DiaryBean;
import com.symevik.remes.utils.TimeUtil;
import com.symevik.remes.utils.TopBarUtils;

import java.io.File;
import java.io.IOException;

public class DiaryDetailActivity extends BaseActivity {

    /**
     * Set as soon as play is requested, before the player actually starts; pause and playEndOrFail
     * clear it.
     */
    private boolean isPlaying = false;
    /**
     * Set by onStop when audio was playing, so onStart can restart playback once.
     */
    private boolean resumePlayOnStart = false;
    /**
     * Null until the first play and again after playEndOrFail. A non-null player between plays
     * means playback is paused and can be resumed.
     */
    private MediaPlayer mediaPlayer;
    private String recordFileName;
    private RelativeLayout layout_record_top;
    private TextView text_record_length;
    private ImageView image_record_status_top;
    private DiaryBean diaryBean;
    private TextView text_day;
    private TextView text_month;
    private TextView text_year;
    private TextView text_week;
    private TextView text_hour_minute;
    private RichEditText edit_diary_detail;
    private String[] month_enArr;
    private String[] number_chArr;
    private Resources res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary_detail);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        // The entry arrives as a Serializable extra; without it, the views stay empty.
        diaryBean = (DiaryBean) getIntent().getSerializableExtra("diaryBean");
        res = getResources();
        month_enArr = res.getStringArray(R.array.month_en);
        number_chArr = res.getStringArray(R.array.number_ch);

        text_day = findViewById(R.id.text_day);
        text_month = findViewById(R.id.text_month);
        text_year = findViewById(R.id.text_year);
        text_week = findViewById(R.id.text_week);
        text_hour_minute = findViewById(R.id.text_hour_minute);
        edit_diary_detail = findViewById(R.id.edit_diary_detail);
        // Disabled so the content is shown but cannot be edited on this screen.
        edit_diary_detail.setEnabled(false);
        layout_record_top = findViewById(R.id.layout_record_top);
        image_record_status_top = findViewById(R.id.image_record_status_top);
        text_record_length = findViewById(R.id.text_record_length);
        if (diaryBean != null) {
            //显示数据
            showDiaryData();
        }

    }

    private void showDiaryData() {
        text_day.setText(diaryBean.day);
        // month is 1-based text. For example, "3" parses to 3 and picks index 2 of month_en, so
        // the value must be a number from 1 to 12.
        int monthNum = Integer.parseInt(diaryBean.month);
        text_month.setText(month_enArr[monthNum - 1]);
        int yearNum = Integer.parseInt(diaryBean.year);
        String chMonth = getYearCh(yearNum);
        text_year.setText(chMonth + "年");
        text_week.setText(diaryBean.week);
        text_hour_minute.setText(diaryBean.hour_minute);


        // Deferred with post, so the content is set on a later pass of the main loop rather than
        // during initView.
        edit_diary_detail.post(new Runnable() {
            @Override
            public void run() {
                showEditData(diaryBean.content);
            }
        });

        //录音文件
        if (!TextUtils.isEmpty(diaryBean.record)) {
            layout_record_top.setVisibility(View.VISIBLE);
            recordFileName = diaryBean.record;
            // The duration is read once from the file under ConfigManager.mRecordPath; a file that
            // cannot be read gives 0.
            File recordFile = new File(ConfigManager.mRecordPath + recordFileName);
            int duration = getRecordDuration(recordFile);
            text_record_length.setText(TimeUtil.getTime2(duration) + " \"");
        } else {
            layout_record_top.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the action by isPlaying. The icon shows pause while audio plays and play otherwise.
     */
    public void playOrPause(View view) {
        if (!isPlaying) {
            playAudio(new File(ConfigManager.mRecordPath + recordFileName));
            //设置为播放状态
            image_record_status_top.setImageResource(R.mipmap.record_pause_icon);
        } else {
            pause();
            //设置为停止状态
            image_record_status_top.setImageResource(R.mipmap.record_play_icon);
        }
    }

    /**
     * Ignores a null file or a request made while already playing. isPlaying is set at once and
     * the start is posted to the main loop, so quick repeated taps start playback only once.
     */
    private void playAudio(final File mFile) {
        if (mFile == null || isPlaying) {
            return;
        }
        isPlaying = true;
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                startPlay(mFile);
            }
        });
    }

    /**
     * Uses a separate, short-lived MediaPlayer only to read the length in milliseconds and
     * releases it in every case. On IOException, the result stays 0.
     */
    private int getRecordDuration(File audioFile) {
        int duration = 0;
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(audioFile.getAbsolutePath());
            player.prepare();
            duration = player.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            player.release();
        }
        return duration;
    }

    private void startPlay(File mFile) {
        // A kept player means playback was paused, so it resumes from where it stopped instead of
        // being rebuilt from the file.
        if (mediaPlayer != null) {
            mediaPlayer.start();
            return;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(mFile.getAbsolutePath());
            //播放结束回调
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    image_record_status_top.setImageResource(R.mipmap.record_play_icon);
                    playEndOrFail();
                }
            });
            //播放失败回调
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    image_record_status_top.setImageResource(R.mipmap.record_play_icon);
                    playEndOrFail();
                    // Returning true marks the error as handled, so the completion listener is not
                    // also called.
                    return true;
                }
            });
            mediaPlayer.setVolume(1.0f, 1.0f);// 设置音量
            mediaPlayer.setLooping(false);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            // A file that cannot be opened or prepared resets the icon and the state as if
            // playback had ended.
            e.printStackTrace();
            image_record_status_top.setImageResource(R.mipmap.record_play_icon);
            playEndOrFail();
        }
    }

    /**
     * Keeps the player so the next play resumes it. isPlaying is cleared at once, while the pause
     * itself runs on the next pass of the main loop.
     */
    private void pause() {
        isPlaying = false;
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
            }
        });
    }


    /**
     * Ends playback for good by releasing the player and setting it to null, so the next play
     * builds a new player from the file. When no player exists, it only clears isPlaying.
     */
    private void playEndOrFail() {
        isPlaying = false;
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Converts the stored HTML to spans through CustomHtml and the image getter, then shows them
     * in the disabled editor.
     */
    protected void showEditData(String html) {
        Spanned spanned =
                CustomHtml.fromHtml(html,
                        0,
                        new RichEditImageGetter(this, edit_diary_detail), null);
        edit_diary_detail.setText(spanned);
    }

    /**
     * Maps each decimal digit to the number_ch entry at that index. For example, 2024 gives the
     * entries at 2, 0, 2 and 4, in that order.
     */
    private String getYearCh(int year) {
        char[] charArray = String.valueOf(year).toCharArray();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < charArray.length; i++) {
            int charIndex = Integer.parseInt(String.valueOf(charArray[i]));
            buffer.append(number_chArr[charIndex]);
        }
        return buffer.toString();
    }

    public void back(View view) {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Playback continues from where it was paused, because pause left mediaPlayer non-null.
        if (resumePlayOnStart) {
            resumePlayOnStart = false;
            playAudio(new File(ConfigManager.mRecordPath + recordFileName));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pausing when the screen stops, and remembering that it did, lets playback continue when
        // the user returns.
        if (isPlaying) {
            pause();
            resumePlayOnStart = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player before the activity is destroyed, so no player outlives it.
        playEndOrFail();
        super.onDestroy();
    }

    public void edit(View view) {
        Intent intent = new Intent(this, EditDiaryActivity.class);
        intent.putExtra("diaryBean", diaryBean);
        // Uses request code 1000, but onActivityResult checks only the result code.
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of 1000 from the editor is forwarded to this screen's caller, and then this
        // screen closes.
        if (resultCode == 1000) {
            setResult(1000);
            finish();
        }
    }

    @Override
    public void notifyByThemeChanged() {
        // Reapplies the themed backgrounds of the page, the diary board and its divider line.
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        //设置主背景
        helper.setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);

        helper.setBackgroundResourceByAttr(findViewById(R.id.layout_diary_board), R.attr.custom_attr_diary_board_res);
        helper.setBackgroundResourceByAttr(findViewById(R.id.diary_line), R.attr.custom_attr_diary_line_color);
    }
}
