/*
 * Shows a round floating button over other apps and, when ConfigManager.bmgList has entries, plays
 * that list as looping background music. onCreate inflates the button and adds it to the
 * WindowManager using layout params shared through RemesApp. It then builds a MediaPlayer whose
 * completion listener advances a shared index and prepares the next url. A tap toggles play or
 * pause and saves the choice with SPHelper, which songPlay and viewVisible read before starting
 * sound; a drag moves the window and release snaps it to a side. Bound clients hide or show the
 * button through IMyBinder, and onDestroy releases the player and removes the view.
 */
package com.symevik.remes.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.symevik.remes.LoadingActivity;
import com.symevik.remes.R;
import com.symevik.remes.application.RemesApp;
import com.symevik.remes.http.ConfigManager;
import com.symevik.remes.utils.SPHelper;

import java.io.IOException;

public class TopFloatService extends Service implements View.OnClickListener {
    private static TopFloatService instance;
    WindowManager wm = null;
    WindowManager.LayoutParams ballWmParams = null;
    private View ballView;
    private ImageView floatImage;
    private MediaPlayer mediaPlayer;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Position in ConfigManager.bmgList of the song being prepared or played; nextSong advances it
     * and wraps it back to zero.
     */
    private int index = 0;

    /**
     * Builds an object with the plain constructor the first time it is asked for and returns that
     * same object afterwards; nothing in this class assigns instance elsewhere.
     */
    public static TopFloatService getInstance() {
        if (instance == null) {
            instance = new TopFloatService();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ballView = LayoutInflater.from(this).inflate(R.layout.float_ball, null);
        floatImage = ballView.findViewById(R.id.float_image);
        createView();
        // The player is created only when at least one song exists, so mediaPlayer stays null
        // otherwise; the tap handler, viewVisible and onDestroy all check for that.
        if(ConfigManager.bmgList.size() > 0) {
            initMediaPlayer();
            songPlay();
        }
    }

    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                nextSong();
            }
        });
    }

    /**
     * With three songs the index goes 0, 1, 2 and then back to 0, so the list repeats; with a
     * single song it stays 0 and that song replays.
     */
    private void nextSong() {
        if (index < ConfigManager.bmgList.size() - 1) {
            index++;
            songPlay();
        } else {
            index = 0;
            songPlay();
        }
    }

    private void songPlay() {
        try {
            // reset returns the player to its idle state, which MediaPlayer requires before
            // setDataSource can be called again after a previous song.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(ConfigManager.bmgList.get(index).url);
            // prepareAsync() below loads off the main thread, and this listener fires once it is
            // ready. Playback starts only if the stored preference says so, which keeps a user's
            // pause across songs and restarts.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    if (SPHelper.getStartSong()) {
                        startAnim();
                        mediaPlayer.start();
                    }
                }
            });
            // Any exception from reset, setDataSource or prepareAsync is only printed and the
            // method returns, so that song never reaches onPrepared.
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void startAnim() {
        // The linear interpolator makes the rotation from R.anim.rotate_song run at a constant
        // speed instead of easing in and out.
        Animation operatingAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_song);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        floatImage.startAnimation(operatingAnim);
    }

    private void stopAnim() {
        floatImage.clearAnimation();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    /**
     * A new binder is returned for each bind, and both of its methods work on this service's
     * single ballView and mediaPlayer.
     */
    private class MyBinder extends Binder implements IMyBinder {

        @Override
        public void setViewGone() {
            viewGone();
        }

        @Override
        public void setViewVisible() {
            viewVisible();
        }
    }

    /**
     * Only the spin is stopped here; the music is not paused, so sound continues while the button
     * is hidden.
     */
    private void viewGone() {
        stopAnim();
        ballView.setVisibility(View.GONE);
    }

    /**
     * Showing the button restarts both spin and playback only when the saved preference says music
     * was on.
     */
    private void viewVisible() {
        ballView.setVisibility(View.VISIBLE);
        if (SPHelper.getStartSong()) {
            startAnim();
            if(this.mediaPlayer != null) {
                this.mediaPlayer.start();
            }
        }
    }

    public interface IMyBinder {
        void setViewGone();

        void setViewVisible();
    }

    private void createView() {
        wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        // The params object comes from RemesApp and is changed in place here and by the touch
        // handler, so the button's position is stored on that shared object.
        ballWmParams = ((RemesApp) getApplication()).getMyParams();
        // Android O and later require TYPE_APPLICATION_OVERLAY for an app's overlay window, so
        // older versions fall back to TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ballWmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            ballWmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        ballWmParams.format = PixelFormat.TRANSLUCENT;
        // Not focusable, so key input and focus stay with whatever window is underneath.
        ballWmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        ballWmParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        // With RIGHT gravity, x is the distance from the right edge, which is why dragging
        // subtracts dx and why release uses 0 for the right side.
        ballWmParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        ballWmParams.x = 0;
        ballWmParams.y = 0;
        ballWmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        ballWmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // This assignment replaces the TRANSLUCENT format set above, so 1 is the value addView
        // receives.
        ballWmParams.format = 1;
        wm.addView(ballView, ballWmParams);// 创建View

        // The tap decides from isPlaying alone and stores the new state, so later songs and
        // viewVisible follow the user's last choice.
        ballView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    if (!mediaPlayer.isPlaying()) {
                        SPHelper.setStartSong(true);
                        mediaPlayer.start();
                        startAnim();
                    } else {
                        SPHelper.setStartSong(false);
                        mediaPlayer.pause();
                        stopAnim();
                    }
                }
            }
        });
        ballView.setOnTouchListener(new View.OnTouchListener() {
            // These fields live in the listener and carry state between the events of one gesture.
            private float lastX;
            private float lastY;
            private float downX;
            private float downY;
            private boolean dragged;
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        lastX = event.getRawX();// 获取触摸事件触摸位置的原始X坐标
                        lastY = event.getRawY();
                        downX = lastX;
                        downY = lastY;
                        dragged = false;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // Deltas are taken from the previous event, not from the down point, so
                        // each MOVE applies only its own step; a finger moving 10px right gives dx
                        // 10, x drops by 10 and the button moves 10px right.
                        final int dx = (int) (event.getRawX() - lastX);
                        final int dy = (int) (event.getRawY() - lastY);
                        int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                        // Distance from the down point is tested against the system touch slop;
                        // small jitter still moves the window but leaves dragged false, so release
                        // still counts as a tap.
                        if (Math.abs(event.getRawX() - downX) > slop
                                || Math.abs(event.getRawY() - downY) > slop) {
                            dragged = true;
                        }

                        ballWmParams.x -= dx;
                        ballWmParams.y += dy;

                        wm.updateViewLayout(ballView, ballWmParams);
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // With screenWidth 1080, a release at x 400 (below 540) sets x to 0 and
                        // snaps to the right edge, while x 700 sets x to 1080, moving it to the
                        // left side.
                        if (ballWmParams.x < (LoadingActivity.screenWidth / 2)) {
                            ballWmParams.x = 0;
                            // Subtracting zero leaves y unchanged, so only the horizontal position
                            // snaps.
                            ballWmParams.y = ballWmParams.y - 0;
                        } else {
                            ballWmParams.x = LoadingActivity.screenWidth;
                            ballWmParams.y = ballWmParams.y - 0;
                        }
                        wm.updateViewLayout(ballView, ballWmParams);  //刷新显示
                        if (dragged) {
                            return true;
                        }
                        break;
                    }
                }
                // A release after a drag is consumed above; otherwise returning false leaves the
                // event unconsumed, so the click listener still gets taps.
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is stopped and the spin cleared before release, after which mediaPlayer must
        // not be used again.
        if(mediaPlayer != null) {
            mediaPlayer.stop();
            stopAnim();
            mediaPlayer.release();
        }
        stopSelf();
        // Removes the overlay added in createView; wm and ballView are set there, so this relies
        // on onCreate having run.
        wm.removeView(ballView);
    }

    @Override
    public void onClick(View v) {
        // No view has this listener set in this class, and any id falls to the empty default.
        switch (v.getId()) {
            default:
                break;
        }
    }
}
