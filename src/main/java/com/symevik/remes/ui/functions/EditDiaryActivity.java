/*
 * Activity for writing a new diary entry or editing an existing one: rich text with inline
 * pictures, plus at most one voice recording. initView reads an optional DiaryBean extra; when
 * present, its HTML content is rendered into the editor and any saved recording is shown as
 * already made. The toolbar switches between the keyboard, the picture picker and the recorder
 * panel. Recording state lives in record_status, isHasRecorded, isRecording and recordFileName,
 * and playback state in isPlaying and mediaPlayer. save turns the editor into HTML and updates or
 * inserts the diary through DatabaseUtils; back confirms first, and for a new diary it deletes the
 * recording file.
 */
package com.symevik.remes.ui.functions;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symevik.remes.R;
import com.symevik.remes.dialog.CancelNoticeDialog;
import com.symevik.remes.dialog.CancelNoticeDialog2;
import com.symevik.remes.dialog.DeleteNoticeDialog;
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.rich.handle.CustomHtml;
import com.symevik.remes.rich.handle.RichEditImageGetter;
import com.symevik.remes.rich.view.RichEditText;
import com.symevik.remes.sqlite.DatabaseUtils;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.functions.bean.DiaryBean;
import com.symevik.remes.utils.BasisTimesUtils;
import com.symevik.remes.utils.PhotoUtils;
import com.symevik.remes.utils.PictureUtils;
import com.symevik.remes.utils.TimeUtil;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * 编写日记
 *
 */

public class EditDiaryActivity extends BaseActivity
{
    private TextView text_title, text_record_time, text_record_status, text_record_length;
    private ImageView image_keyboard, image_pic, image_record, image_record_status, image_record_status_top;
    private RelativeLayout layout_record_control, layout_record_top;
    private LinearLayout layout_listen, layout_delete;
    private Calendar calender;
    private RichEditText rich_text;
    private DiaryBean diaryBean;
    private int record_status = 0;  // 0未录制；1正在录制
    private MediaRecorder mr = null;
    private MediaPlayer mediaPlayer;
    /**
     * Once true, the record button opens the delete dialog instead of recording, so only one
     * recording exists at a time; doDelete sets it back to false.
     */
    private boolean isHasRecorded = false;
    /**
     * True only while a MediaRecorder is running; save refuses to store the diary while it is set.
     */
    private boolean isRecording = false;
    private boolean isPlaying = false;
    /**
     * Bare file name with no directory. It is joined to ConfigManager.mRecordPath for playing,
     * measuring and deleting, and doDelete sets it to an empty string.
     */
    private String recordFileName;
    /**
     * Drives the one-second recording timer through mRunnable.
     */
    Handler mHandler = new Handler();
    private int recordCount = 0;
    /**
     * Re-posts itself every second and adds one to recordCount each time, so after 65 ticks the
     * label shows TimeUtil.getTime(65000); it stops only when removeCallbacks is called.
     */
    Runnable mRunnable = new Runnable()
    {
        public void run()
        {
            recordCount++;
            text_record_time.setText(TimeUtil.getTime(recordCount*1000));
            mHandler.postDelayed(mRunnable, 1000);
        }
    };
    Handler play_handler = new Handler();
    private int recordSecond = 0;
    /**
     * Re-posts itself every second but advances recordSecond only while isPlaying is true, so the
     * label holds its value while paused.
     */
    Runnable play_runnable = new Runnable()
    {
        public void run()
        {
            if (isPlaying)
            {
                recordSecond++;
            }
            text_record_time.setText(TimeUtil.getTime(recordSecond*1000));
            play_handler.postDelayed(play_runnable, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_diary);
        TopBarUtils.initStatusBar(this);
        // All view lookups and the loading of diary data happen in initView, after the layout is
        // set.
        initView();
    }

    public void initView()
    {
        // Null when a new diary is being written; non-null switches initView and save into edit
        // mode.
        diaryBean = (DiaryBean) getIntent().getSerializableExtra("diaryBean");
        calender = Calendar.getInstance();
        text_title = (TextView) findViewById(R.id.text_title);
        image_keyboard = (ImageView) findViewById(R.id.image_keyboard);
        image_pic = (ImageView) findViewById(R.id.image_pic);
        image_record = (ImageView) findViewById(R.id.image_record);
        layout_record_control = (RelativeLayout) findViewById(R.id.layout_record_control);
        text_record_time = (TextView) findViewById(R.id.text_record_time);
        layout_listen = (LinearLayout) findViewById(R.id.layout_listen);
        layout_delete = (LinearLayout) findViewById(R.id.layout_delete);
        image_record_status = (ImageView) findViewById(R.id.image_record_status);
        text_record_status = (TextView) findViewById(R.id.text_record_status);
        layout_record_top = (RelativeLayout) findViewById(R.id.layout_record_top);
        image_record_status_top = (ImageView) findViewById(R.id.image_record_status_top);
        text_record_length = (TextView) findViewById(R.id.text_record_length);
        rich_text = (RichEditText) findViewById(R.id.rich_text);

        // Focuses the editor and opens the soft keyboard so typing can begin at once.
        rich_text.requestFocus();
        rich_text.setFocusable(true);
        Utils.showSoftInputFromWindow(this, rich_text);
        // Tapping the editor marks the keyboard icon as selected and hides the recorder panel, the
        // same icon state that selectKeyboard sets.
        rich_text.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                image_keyboard.setImageResource(R.mipmap.diary_key_sel);
                image_pic.setImageResource(R.mipmap.diary_pic);
                image_record.setImageResource(R.mipmap.diary_record);
                layout_record_control.setVisibility(View.GONE);
            }
        });

        // The title uses the current date even when an existing diary is edited, because calender
        // is always set from Calendar.getInstance().
        getDayInfo();

        if (diaryBean != null)
        {
            // The image getter resolves the image tags in the stored HTML into drawables for the
            // editor.
            Html.ImageGetter imageGetter = new RichEditImageGetter(this, rich_text);
            android.text.Spanned spanned = CustomHtml.fromHtml(diaryBean.content, 0, imageGetter, null);
            rich_text.setText(spanned);
            if (!TextUtils.isEmpty(diaryBean.record))
            {
                //设置了录音
                layout_record_top.setVisibility(View.VISIBLE);
                recordFileName = diaryBean.record;
                // The duration in milliseconds comes from a temporary MediaPlayer and is 0 if the
                // file cannot be read.
                File mFile = new File(ConfigManager.mRecordPath + recordFileName);
                int duration = getRecordDuration(mFile);
                text_record_length.setText(TimeUtil.getTime2(duration) + " \"");
                layout_listen.setVisibility(View.VISIBLE);
                layout_delete.setVisibility(View.VISIBLE);
                // Hides the running timer and shows listen and delete, the same panel state the
                // record button reaches after a recording stops.
                text_record_time.setVisibility(View.GONE);
                // Makes the next press of the record button ask for deletion rather than record
                // over the saved file.
                isHasRecorded = true;
            }
            else
            {
                //没有录音
                layout_record_top.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Calendar.MONTH is zero-based, so 1 is added; DAY_OF_WEEK runs from 1 for Sunday to 7 for
     * Saturday and is mapped to a Chinese weekday name for the title.
     */
    private void getDayInfo()
    {
        int year = calender.get(Calendar.YEAR);
        String month = String.valueOf(calender.get(Calendar.MONTH) + 1);
        int day = calender.get(Calendar.DAY_OF_MONTH);
        String week = String.valueOf(calender.get(Calendar.DAY_OF_WEEK));
        if ("1".equals(week))
            week = "周日";
        else if ("2".equals(week))
            week = "周一";
        else if ("3".equals(week))
            week = "周二";
        else if ("4".equals(week))
            week = "周三";
        else if ("5".equals(week))
            week = "周四";
        else if ("6".equals(week))
            week = "周五";
        else if ("7".equals(week))
            week = "周六";

        text_title.setText(week + " . " + month + "月" + day + "/" + year);
    }

    public void selectKeyboard(View view)
    {
        image_keyboard.setImageResource(R.mipmap.diary_key_sel);
        image_pic.setImageResource(R.mipmap.diary_pic);
        image_record.setImageResource(R.mipmap.diary_record);
        rich_text.setFocusable(true);
        rich_text.setFocusableInTouchMode(true);
        rich_text.requestFocus();
        layout_record_control.setVisibility(View.GONE);

        // The keyboard is forced open 500 ms later, after the focus request above has been made.
        new Handler().postDelayed(new Runnable() {
            public void run() {
            InputMethodManager inputManager =
                    (InputMethodManager) rich_text.getContext().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(rich_text, InputMethodManager.SHOW_FORCED);
        }
    }, 500);
    }

    public void selectPic(View view)
    {
        image_keyboard.setImageResource(R.mipmap.diary_key);
        image_pic.setImageResource(R.mipmap.diary_pic_sel);
        image_record.setImageResource(R.mipmap.diary_record);
        layout_record_control.setVisibility(View.GONE);
        Utils.hideSoftKeyBoard(this, rich_text);
        // Hides the keyboard first, then asks for storage permission, which opens the gallery only
        // if granted.
        selectPictures();
    }

    public void selectRecord(View view)
    {
        image_keyboard.setImageResource(R.mipmap.diary_key);
        image_pic.setImageResource(R.mipmap.diary_pic);
        image_record.setImageResource(R.mipmap.diary_record_sel);
        // Only shows the recorder panel; recording starts when the record button calls record.
        layout_record_control.setVisibility(View.VISIBLE);
        Utils.hideSoftKeyBoard(this, rich_text);
    }

    /**
     * Works as a three-way switch: with a finished recording it offers deletion; when idle it
     * starts recording; while recording it stops and finishes the recording.
     */
    public void record(View view)
    {
        if (!isHasRecorded)
        {
            if (record_status == 0)
            {
                // The status is switched to recording before the permissions are granted. If they
                // are refused, getRecordPermission puts the button back to its idle state.
                record_status = 1;
                image_record_status.setImageResource(R.mipmap.diary_recording);
                text_record_status.setText("正在录制");
                getRecordPermission();
            }
            else
            {
                // Stop branch: the timer is removed and its counter reset before stopRecord ends
                // the recorder and fills the length label.
                record_status = 0;
                image_record_status.setImageResource(R.mipmap.diary_record_start);
                text_record_status.setText("录制完成");
                layout_listen.setVisibility(View.VISIBLE);
                layout_delete.setVisibility(View.VISIBLE);
                recordCount = 0;
                text_record_time.setVisibility(View.GONE);
                mHandler.removeCallbacks(mRunnable);
                stopRecord();
                isHasRecorded = true;

                layout_record_top.setVisibility(View.VISIBLE);
                image_record_status_top.setImageResource(R.mipmap.record_play_icon);
            }
        }
        else
        {
            showDeleteDialog();
        }
    }

    /**
     * The dialog can't be dismissed by back or by tapping outside; confirming runs doDelete, after
     * which the record button can start a new recording.
     */
    private void showDeleteDialog()
    {
        final CancelNoticeDialog2 dialog = new CancelNoticeDialog2(this, "请将原有录音删除后重新录制", R.style.dialog);
        dialog.setCancelable(false);
        dialog.setOnDeleteClickListener(new CancelNoticeDialog2.OnDeleteClickListener()
        {
            @Override
            public void onDeleteClick()
            {
                dialog.dismiss();
                doDelete();
            }

            @Override
            public void onCancel()
            {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setConfirmText("直接删除");
        dialog.setCanelText("取消");
    }

    /**
     * request emits once for both permissions, so the timer is posted and the recorder started
     * only once, and only when both are granted.
     */
    private void getRecordPermission()
    {
        RxPermissions rxPermission = new RxPermissions(this);
        rxPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        if (granted) {
                            // The first timer tick comes one second from now; startRecord then
                            // posts the recorder setup.
                            mHandler.postDelayed(mRunnable, 1000);
                            startRecord();
                        } else {
                            record_status = 0;
                            image_record_status.setImageResource(R.mipmap.diary_record_start);
                            text_record_status.setText("点击录制");
                        }
                    }
                });
    }

    /**
     * The mr == null check means a call while a recorder already exists does nothing.
     */
    private void startRecord()
    {
        new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {
                // 开始录音
                if (mr == null)
                {
                    isRecording = true;
                    // 录音文件目录
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "audio");
                    if (!file.exists())
                    {
                        file.mkdirs();
                    }
                    // The name comes from the current time in milliseconds plus .amr; only this
                    // name, not the folder, is kept in recordFileName.
                    recordFileName = System.currentTimeMillis() + ".amr";
                    File mAudioFile = new File(file, recordFileName);

                    // A failure to create the empty file is only printed; setup goes on and
                    // prepare can still fail below.
                    if (!mAudioFile.exists())
                    {
                        try
                        {
                            mAudioFile.createNewFile();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // MediaRecorder needs source, output format, encoder and output file set in
                    // this order before prepare and start.
                    mr = new MediaRecorder();
                    // 设置音频录入源
                    mr.setAudioSource(MediaRecorder.AudioSource.MIC);
                    // 设置录制完后的输出格式
                    mr.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
                    // 设置音频的编码
                    mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
                    //设置信息录制的输出文件
                    mr.setOutputFile(mAudioFile.getAbsolutePath());

                    try {
                        mr.prepare();
                        mr.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                        isRecording = false;
                        mr.release();
                        mr = null;
                        mHandler.removeCallbacks(mRunnable);
                        recordCount = 0;
                        text_record_time.setText("00 : 00 : 00");
                        record_status = 0;
                        image_record_status.setImageResource(R.mipmap.diary_record_start);
                        text_record_status.setText("点击录制");
                    }
                }
            }
        });
    }

    /**
     * The length label is filled after mr.stop(), so the duration comes from a file the recorder
     * has finalised.
     */
    private void stopRecord()
    {
        // Cleared before the null check, so save is allowed again even if no recorder was created.
        isRecording = false;
        if (mr != null)
        {
            mr.stop();
            mr.release();
            layout_record_top.setVisibility(View.VISIBLE);
            File mFile = new File(ConfigManager.mRecordPath + recordFileName);
            int duration = getRecordDuration(mFile);
            text_record_length.setText(TimeUtil.getTime2(duration) + " \"");
            // Cleared so the next startRecord passes its mr == null check and builds a new
            // recorder.
            mr = null;
        }
    }

    /**
     * Toggles between starting and pausing playback; the top icon shows the action the next tap
     * will take.
     */
    public void playOrPause(View view)
    {
        if (!isPlaying)
        {
            playAudio(new File(ConfigManager.mRecordPath + recordFileName));
            image_record_status_top.setImageResource(R.mipmap.record_pause_icon);
        }
        else
        {
            pause();
            image_record_status_top.setImageResource(R.mipmap.record_play_icon);
        }
    }

    /**
     * Unlike playOrPause, this only starts playback and shows a toast if audio is already playing.
     */
    public void listen(View view)
    {
        if (!isPlaying)
        {
            playAudio(new File(ConfigManager.mRecordPath + recordFileName));
            image_record_status_top.setImageResource(R.mipmap.record_pause_icon);
        }
        else
        {
            ToastUtils.showText(this, "音频正在播放");
        }
    }

    /**
     * Asks for confirmation first; the actual removal happens in doDelete.
     */
    public void delete(View view)
    {
        final DeleteNoticeDialog dialog = new DeleteNoticeDialog(this, "确定删除该录音吗？", R.style.dialog);
        dialog.setOnDeleteClickListener(new DeleteNoticeDialog.OnDeleteClickListener()
        {
            @Override
            public void onDeleteClick()
            {
                doDelete();
            }
        });
        dialog.show();
    }

    /**
     * Nothing changes unless the file is found on disk. recordFileName is always cleared, and the
     * diary's record reference too when editing an existing diary.
     */
    private void doDelete()
    {
        File mFile = new File(ConfigManager.mRecordPath + recordFileName);
        if (mFile.isFile() && mFile.exists())
        {
            // Resets every recording flag and control to the state of a diary with no recording,
            // so the record button can start again.
            mFile.delete();
            isHasRecorded = false;
            record_status = 0;
            image_record_status.setImageResource(R.mipmap.diary_record_start);
            text_record_status.setText("点击录制");
            layout_listen.setVisibility(View.GONE);
            layout_delete.setVisibility(View.GONE);
            text_record_time.setText("00 : 00 : 00");
            recordCount = 0;
            text_record_time.setVisibility(View.VISIBLE);
            layout_record_top.setVisibility(View.GONE);
            recordFileName = "";
            if (diaryBean != null)
            {
                diaryBean.record = "";
                ToastUtils.showText(this, "录音已删除");
            }
        }
    }

    private void playAudio(final File mFile)
    {
        // isPlaying is set at once, before the posted startPlay runs, so a second quick tap takes
        // the pause branch rather than starting a second player.
        if (mFile != null && !isPlaying)
        {
            isPlaying = true;
            new Handler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    startPlay(mFile);
                }
            });
        }
    }

    /**
     * Each call creates its own MediaPlayer and releases it afterwards. If the file cannot
     * be read, the duration stays 0.
     */
    private int getRecordDuration(File mFile)
    {
        int duration = 0;
        MediaPlayer player = new MediaPlayer();
        try
        {
            // prepare reads the file header so that getDuration returns its length in
            // milliseconds.
            player.setDataSource(mFile.getAbsolutePath());
            player.prepare();
            duration = player.getDuration();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            player.release();
        }
        return duration;
    }

    private void startPlay(File mFile)
    {
        try
        {
            // Any previous player is released, so only one MediaPlayer is held; resuming after
            // pause therefore builds a new player and plays from the start of the file.
            if (mediaPlayer != null)
            {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(mFile.getAbsolutePath());
            // Both completion and error reset the top icon to play and hand cleanup to
            // playEndOrFail.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    image_record_status_top .setImageResource(R.mipmap.record_play_icon);
                    playEndOrFail();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
            {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra)
                {
                    image_record_status_top .setImageResource(R.mipmap.record_play_icon);
                    playEndOrFail();
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            mediaPlayer.setVolume(1, 1);// 设置音量
            mediaPlayer.setLooping(false);
            // 开始播放前的准备
            mediaPlayer.prepare();
            // 开始播放
            mediaPlayer.start();
        }
        catch (IOException e)
        {
            // A file that can't be opened or prepared ends playback the same way as an error
            // during playback.
            e.printStackTrace();
            image_record_status_top .setImageResource(R.mipmap.record_play_icon);
            playEndOrFail();
        }
    }

    private void pause()
    {
        // The flag is cleared at once, so the next tap starts playback again; the pause call on
        // the player itself is posted.
        isPlaying = false;
        new Handler().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mediaPlayer != null)
                {
                    mediaPlayer.pause();
                }
            }
        });
    }

    /**
     * Does nothing to the player when it is null, which lets onDestroy call it whether or not
     * audio was played.
     */
    private void playEndOrFail()
    {
        isPlaying = false;
        if (mediaPlayer != null)
        {
            // The listeners are removed before stop and reset so cleanup cannot trigger them
            // again.
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Both repeating runnables are removed so they don't keep posting to the views after the
        // activity is gone.
        mHandler.removeCallbacks(mRunnable);
        play_handler.removeCallbacks(play_runnable);
        if (mr != null)
        {
            // The recorder is released without stop, so a recording still running when the
            // activity is destroyed is not finalised.
            mr.release();
            mr = null;
        }
        playEndOrFail();
    }

    @Override
    public void notifyByThemeChanged()
    {
        // Reapplies the app background from the current theme attribute when the theme changes.
        MarioResourceHelper.getInstance(getContext()).setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
    }

    public void selectPictures()
    {
        RxPermissions rxPermission = new RxPermissions(this);
        // requestEach emits one Permission per requested name; only storage is asked for here, and
        // a refusal does nothing.
        rxPermission.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Permission>()
                {
                    @Override
                    public void accept(Permission permission)
                    {
                        if (permission.granted)
                        {
                            choosePhoto();
                        }
                    }
                });
    }

    public static final int RC_CHOOSE_PHOTO = 2;
    public static final int RC_CROP_PHOTO = 3;
    private Uri cropImageUri;
    /**
     * Fixed target file for cropped images; each crop overwrites it.
     */
    private File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg");
    // 标记从选择图片页返回
    private boolean isChoosePhoto = false;

    private void choosePhoto()
    {
        // Set before leaving, so onResume restores the toolbar icons instead of hiding the
        // keyboard.
        isChoosePhoto = true;
        Intent intentOpenAlbum = new Intent(Intent.ACTION_GET_CONTENT);
        intentOpenAlbum.setType("image/*");
        // The gallery is opened with request code 4, which onActivityResult handles by inserting
        // the picked image into the editor.
        startActivityForResult(intentOpenAlbum, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are ignored for all three request codes.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == RC_CHOOSE_PHOTO)
            {   // 选择图片
                // The crop output is written to fileCropUri, and the RC_CROP_PHOTO branch reads it
                // back later.
                cropImageUri = Uri.fromFile(fileCropUri);// 裁剪图片后的路径
                Uri imageUri = Uri.parse(PhotoUtils.getPath(this, data.getData()));
                if (Build.VERSION.SDK_INT >= 24)
                {
                    imageUri = FileProvider.getUriForFile(this
                            , "com.symevik.remes.fileprovider"
                            , new File(imageUri.getPath()));
                }
                // Asks for a square crop (aspect 1:1) scaled to 480 by 480 pixels, returning with
                // RC_CROP_PHOTO.
                PhotoUtils.cropImageUri(this, imageUri, cropImageUri, 1, 1, 480, 480, RC_CROP_PHOTO);
            }
            else if (requestCode == RC_CROP_PHOTO)
            {   // 裁剪图片
                // The cropped bitmap is saved as a PNG with a generated name under
                // PictureUtils.PHOTO_DIR.
                Bitmap bit = PhotoUtils.getBitmapFromUri(cropImageUri, this);
                // 存储
                String fileName = PictureUtils.getCharacterAndNumber();
                String path = PictureUtils.PHOTO_DIR + "/" + fileName + ".png";
                PictureUtils.saveMyBitmap(bit, new File(path));
            }
            else if (requestCode == 4)
            {
                // The content URI is turned into a file path, and rich_text.setImg inserts the
                // picture into the editor.
                String path = com.symevik.remes.rich.handle.Utils.getRealPathFromUri(this, data.getData());
                rich_text.setImg(path);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // When returning from the gallery, only the icons are reset; otherwise the keyboard is
        // hidden 10 ms after resume.
        if (isChoosePhoto)
        {   // 如果从选择图片返回，重置ui
            isChoosePhoto = false;
            image_keyboard.setImageResource(R.mipmap.diary_key_sel);
            image_pic.setImageResource(R.mipmap.diary_pic);
            image_record.setImageResource(R.mipmap.diary_record);
        }
        else if (rich_text != null)
        {   // 延迟隐藏软键盘
            Timer timer = new Timer();
            timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    Utils.hideSoftKeyBoard(EditDiaryActivity.this, rich_text);
                }
            },10);
        }
    }

    /**
     * The back button in the layout goes through the same confirmation as the hardware back key.
     */
    public void back(View view)
    {
        cancelNotice();
    }

    public void save(View view)
    {
        // Converts the editor's text, including its inserted images, into HTML for storage.
        String content = CustomHtml.toHtml(rich_text.getEditableText(), 0);
        // Drops one leading break, for example "<br>hi<br>there" becomes "hi<br>there" and then
        // "hi<br><br>there" after the doubling below.
        if (content.startsWith("<br>"))
        {
            content = content.substring(4);
        }
        // Every line break is doubled; CustomHtml.fromHtml reads a doubled break back as one, so
        // saving a loaded diary again keeps its breaks.
        content = content.replace("<br>","<br><br>");
        Log.e("content: ", content);
        // Checked in order: an active recording blocks saving first, then empty content.
        if (isRecording)
        {
            ToastUtils.showText(this, "正在录音，请结束录音后再保存");
        }
        else if (TextUtils.isEmpty(content))
        {
            ToastUtils.showText(this, "请添加日记内容");
        }
        else
        {
            // The date fields and weekday name are used only when a new diary is inserted.
            String year = String.valueOf(calender.get(Calendar.YEAR));
            String month = String.valueOf(calender.get(Calendar.MONTH) + 1);
            String day = String.valueOf(calender.get(Calendar.DAY_OF_MONTH));
            String week = String.valueOf(calender.get(Calendar.DAY_OF_WEEK));
            if ("1".equals(week))
                week = "周日";
            else if ("2".equals(week))
                week = "周一";
            else if ("3".equals(week))
                week = "周二";
            else if ("4".equals(week))
                week = "周三";
            else if ("5".equals(week))
                week = "周四";
            else if ("6".equals(week))
                week = "周五";
            else if ("7".equals(week))
                week = "周六";
            // Edit mode replaces only the content and recording, so the diary keeps its original
            // date fields.
            if (diaryBean != null)
            {
                diaryBean.content = content;
                diaryBean.record = recordFileName;
                DatabaseUtils.getInstance().updateDiary(diaryBean);
            }
            else
            {
                // This local variable hides the field, so the field stays null for the new diary.
                DiaryBean diaryBean = new DiaryBean();
                diaryBean.year = year;
                diaryBean.month = month;
                diaryBean.day = day;
                diaryBean.time = String.valueOf(System.currentTimeMillis());
                diaryBean.date = BasisTimesUtils.getDeviceTimeOfSSS();
                diaryBean.content = content;
                diaryBean.week = week;
                diaryBean.hour_minute = BasisTimesUtils.getHM();
                // After a deletion this stores an empty string, meaning no recording.
                diaryBean.record = recordFileName;
                DatabaseUtils.getInstance().addDiary(diaryBean);
            }
            ToastUtils.showText(this, "保存成功");
            // Result code 1000 lets the calling screen know a diary was saved.
            setResult(1000);
            finish();
        }
    }

    private void cancelNotice()
    {
        final CancelNoticeDialog dialog = new CancelNoticeDialog(this, "确定放弃编写日记吗？", R.style.dialog);
        dialog.setOnDeleteClickListener(new CancelNoticeDialog.OnDeleteClickListener()
        {
            @Override
            public void onDeleteClick()
            {
                // For a new diary, the recording file is deleted because nothing will refer to it;
                // for an existing diary, the file is kept.
                if (diaryBean == null)
                {
                    File mFile = new File(ConfigManager.mRecordPath + recordFileName);
                    if (mFile.isFile() && mFile.exists())
                    {
                        mFile.delete();
                    }
                    finish();
                }
                else
                {
                    finish();
                }
            }
        });
        // Only an explicit choice in the dialog closes it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back press, with repeat count 0, opens the dialog and is consumed;
        // repeats from a held key and other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
        {
            cancelNotice();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
