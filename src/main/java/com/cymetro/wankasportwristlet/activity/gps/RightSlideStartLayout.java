/*
 * Layout that the user swipes right across the screen to dismiss, moving itself with translationX
 * instead of a drag helper. It takes every touch event in dispatchTouchEvent and records the raw
 * down position. It then follows rightward movement and, on release, either animates off by its
 * own width and notifies the RightSlide.CompleteCallback, or animates back to 0. isRemoveFlag
 * records whether it has been removed and drives isShowing, removeThis and showThis.
 */
package com.cymetro.wankasportwristlet.activity.gps;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.util.L;

/**
 * 滑动移除
 */
public class RightSlideStartLayout extends RelativeLayout implements RightSlide.RightSlideButtonInterface {

    RightSlide.CompleteCallback mCallback;
    Button mButton;
    private float x;
    private float y;
    private boolean isRemoveFlag = false;
    /**
     * Display width in pixels, read once at construction; the dismiss threshold is half of it.
     */
    private int screenWidth;

    @Override
    public void setCallback(RightSlide.CompleteCallback c) {
        mCallback = c;
    }

    @Override
    public boolean isShowing() {
        return !isRemoveFlag;
    }

    @Override
    public void hide() {

    }

    public RightSlideStartLayout(Context context) {
        this(context, null);
    }

    public RightSlideStartLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RightSlideStartLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mButton = (Button) findViewById(R.id.control_start);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // super is never called here, so neither child views nor onInterceptTouchEvent see these
        // events; returning true keeps the whole gesture coming to this method.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because this view's own translation during the
                // drag does not shift them.
                x = ev.getRawX();
                y = ev.getRawY();
                break;
            case MotionEvent.ACTION_CANCEL:
                L.life("cancel");
            // ACTION_CANCEL falls through to here and is treated like a release.
            case MotionEvent.ACTION_UP:
                float dx = ev.getRawX() - x;
                // Integer half of the screen width: a 1080 px screen gives 540, so only a net
                // rightward drag above 540 px dismisses.
                if (dx > screenWidth / 2) {
                    removeThis(true);
                    if (mCallback != null) {
                        mCallback.rightSlideComplete(RightSlideStartLayout.this);
                    }
                    L.life();

                } else {
                    ObjectAnimator.ofFloat(this, "TranslationX", 0).start();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = ev.getRawX() - x;
                // Leftward movement is not applied, so the view never moves left of its start; the
                // last rightward translation stays until release.
                if (deltaX > 0) {
                    setTranslationX(deltaX);
                }

                break;
        }
        return true;
    }

    @Override
    public void removeThis(boolean anim) {
        // Repeated calls do nothing once removed; the width offset places the view just beyond its
        // own right edge.
        if (!isRemoveFlag) {
            isRemoveFlag = true;
            if (anim) {
                ObjectAnimator.ofFloat(this, "TranslationX", getWidth()).start();
            } else {
                setTranslationX(getWidth());
            }
        }
    }

    @Override
    public void showThis() {
        if (isRemoveFlag) {
            isRemoveFlag = false;
            ObjectAnimator.ofFloat(this, "TranslationX", 0).start();
        }
    }
}
