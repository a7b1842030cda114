/*
 * Shows a small rotating image as its own application window above the activity, lets the user
 * drag it around, and reports taps to a ClickActionListener. The constructor builds the ImageView
 * and its window parameters, and show adds it to the WindowManager only once. onTouch and
 * updateViewPosition share the raw finger position and the offset from the first touch.
 * updateViewPosition uses them to rewrite the window's x and y and pushes the change with
 * updateViewLayout. A release after a drag is consumed so it does not also count as a click.
 */
package com.symevik.remes.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.symevik.remes.R;

public class FloatButton  implements View.OnTouchListener{

    private Context mContext;
    private int mImageWidth;
    private int mImageHeight;
    private WindowManager mWindowManager;
    private boolean mIsShowing;
    private WindowManager.LayoutParams mWinManagerParams;
    private ImageView mFloatContent;
    private int mDisWid;
    /**
     * Latest raw screen coordinates of the finger, refreshed on every touch event before
     * updateViewPosition reads them.
     */
    private float x;
    private float y;

    private float mTouchStartX;
    private float mTouchStartY;

    private int touchSlop;
    private boolean hasMoved = false;
    private int lasteventX = 0;
    private int lasteventY = 0;
    /**
     * Sum of the view's screen top at touch down and the window's bottom offset, used to turn
     * downward screen y into the window's upward y.
     */
    private int mContainerHeight = 0;

    private ClickActionListener clickActionListener;

    public FloatButton(Context mContext){
        this.mContext = mContext;
        mWindowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE) ;
        touchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        createFloatView();
        createParams();
    }

    private void createFloatView(){
        mFloatContent = new ImageView(mContext);
        Drawable img =  mContext.getResources().getDrawable(R.mipmap.galaxy_song_icon);
        mImageWidth = img.getIntrinsicWidth();
        mImageHeight = img.getIntrinsicHeight();
        mFloatContent.setImageDrawable(img);
        mFloatContent.setVisibility(View.INVISIBLE);

        Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_song);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        mFloatContent.startAnimation(operatingAnim);

        mFloatContent.setOnTouchListener(this);
        mFloatContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The listener is called without a check, so setClickActionListener has to be
               // called before the first tap.
               clickActionListener.onClickAction();
            }
        });
    }

    private void createParams(){
        mWinManagerParams = new WindowManager.LayoutParams() ;

        mWinManagerParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;

        // 设置图片格式，效果为背景透明  
        mWinManagerParams.format = PixelFormat.TRANSPARENT;

        mWinManagerParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mWinManagerParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

        // With bottom-left gravity, y counts upward from the bottom edge, so the button starts its
        // own image height plus 10 px above the bottom.
        mWinManagerParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        mWinManagerParams.x = mDisWid - 10 - mImageWidth;
        mWinManagerParams.y = mImageHeight + 10;

        // 设置悬浮窗口长宽数据    
        mWinManagerParams.width = 75 ;
        // The window is a fixed 75 by 75 pixels whatever the image size; the image size only feeds
        // the starting position.
        mWinManagerParams.height = 75 ;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        x = motionEvent.getRawX();
        y = motionEvent.getRawY();
        // 获取相对View的坐标,即以此View左上角为原点  
        switch(motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN:
                hasMoved = false;
                mTouchStartX =  motionEvent.getX();
                mTouchStartY = motionEvent.getY();
                lasteventX = (int) (x - mTouchStartX);
                lasteventY = (int) (y - mTouchStartY);
                // Example: touching 20 px below the view's top at raw y 1000 gives a view top of
                // 980, and with window y 60 the stored height is 1040.
                mContainerHeight = lasteventY + mWinManagerParams.y;
                break;
            case MotionEvent.ACTION_MOVE:
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                mTouchStartX = mTouchStartY = 0;
                // Returning true after a drag keeps the ImageView from seeing the release, so no
                // click fires; DOWN and MOVE return false so the view still tracks the press.
                if(hasMoved){
                    return true;
                }
                break;
        }

        return false;
    }

    private void updateViewPosition(){
        // 更新浮动窗口位置参数  
        int eventX = (int) (x - mTouchStartX);
        int eventY = (int) (y - mTouchStartY);
        final  int slop = touchSlop;

        // Movement starts only once the finger strays more than the touch slop from the last
        // applied position, and after that every move is applied. Continuing the example, raw y
        // 900 gives eventY 880 and window y 1040 - 880 = 160, so the window moves 100 px up with
        // the finger.
        if(hasMoved
                || Math.abs(lasteventX - eventX) > slop
                || Math.abs(lasteventY - eventY) > slop){
            mWinManagerParams.x = eventX;
            mWinManagerParams.y = mContainerHeight - eventY;
            // 刷新显示  
            mWindowManager.updateViewLayout(mFloatContent, mWinManagerParams);
            hasMoved = true;
            lasteventX = eventX;
            lasteventY = eventY;
        }
    }

    public void show(){
        if(mIsShowing){
            return;
        }
        mFloatContent.setVisibility(View.VISIBLE);
        if(mWindowManager != null && !mIsShowing){
            mWindowManager.addView(mFloatContent, mWinManagerParams);
            mIsShowing = true;
        }
    }

    public interface  ClickActionListener{
        public void onClickAction();
    }

    public void setClickActionListener(ClickActionListener clickActionListener){
        this.clickActionListener = clickActionListener;
    }

}
