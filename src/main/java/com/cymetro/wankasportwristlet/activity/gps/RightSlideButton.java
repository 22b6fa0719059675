/*
 * Hosts an inflated RelativeLayout that the user drags sideways with a ViewDragHelper, and reports
 * through a RightSlide.CompleteCallback when it has been dragged off to the right. The drag
 * callback clamps the content between 0 and the view width. On release it either flings the
 * content to the right edge or settles it back at 0, and computeScroll drives those animations
 * frame by frame. The isShowing flag is shared by the release handler, removeThis, showThis and
 * onTouchEvent, and decides whether touches are still consumed. Layout runs only once, so later
 * layout passes do not reset a dragged offset.
 */
package com.cymetro.wankasportwristlet.activity.gps;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cymetro.wankasportwristlet.R;

/**
 * Button that is dismissed by dragging its content to the right.
 * Released past a quarter of the width while not moving left, it flings away and reports completion;
 * otherwise it settles back to its start position.
 */
public class RightSlideButton extends FrameLayout implements RightSlide.RightSlideButtonInterface {
    private ViewDragHelper mDragHelper;
    private RelativeLayout mLayout;
    private RightSlide.CompleteCallback mCallback;

    private boolean shouldLayoutFlag = true;

    /**
     * Drag rules: any child may be captured, and its left edge is clamped to 0..getWidth(), so it
     * can only move right of its start and by at most one full width.
     */
    private ViewDragHelper.Callback cb = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return true;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.min(Math.max(0, left), getWidth());
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Dismiss only when released more than a quarter of the width to the right and not
            // moving left. With width 400, left 150 and xvel 0 the content flings away; left 80
            // (not above 100) or any leftward velocity snaps it back to 0.
            if (releasedChild.getLeft() > getWidth()/4 && xvel >= 0) {

                isShowing = false;
                // Min and max left are both the width, so the fling always ends exactly at the
                // right edge; computeScroll advances the motion itself.
                mDragHelper.flingCapturedView( getWidth()  , 0, getWidth(), 0);
                if (mCallback != null){
                    mCallback.rightSlideComplete(RightSlideButton.this);
                }
            } else {
                isShowing = true;
                mDragHelper.settleCapturedViewAt( 0, 0);
            }
            postInvalidate();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top,
                                          int dx, int dy) {
        }
    };
    /**
     * True while the content sits at its start. False once it has been released for dismissal or
     * removed, which also makes onTouchEvent stop consuming touches.
     */
    private boolean isShowing = true;

    public RightSlideButton(Context context) {
        super(context);
        init(context);
    }

    public RightSlideButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RightSlideButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.right_slide_button, this);
        mLayout = (RelativeLayout) findViewById(R.id.layout);
        mDragHelper = ViewDragHelper.create(this, cb);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are laid out only on the first pass. A later super.onLayout would move the
        // dragged content back to its layout position and cut short a fling or slide in progress.
        if (shouldLayoutFlag) {
            super.onLayout(changed, left, top, right, bottom);
            shouldLayoutFlag = false;
        }
    }

    @Override
    public void computeScroll() {
        // Each frame advances the helper's settle or fling and requests another frame until the
        // helper reports the motion finished. Without this, settle, fling and smoothSlide calls
        // would not visibly move anything.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);

        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            mDragHelper.processTouchEvent(event);
        } catch (Exception e) { //ignore.
        }
        // Touches are consumed only while showing, so after dismissal events reach the views
        // behind.
        return  isShowing;
    }

    @Override
    public void removeThis(boolean anim) {
        if (isShowing) {
            isShowing = false;
            // Slides the content to the right edge; unlike a drag release, this path does not
            // notify the callback.
            if (mDragHelper.smoothSlideViewTo(mLayout, getWidth(), 0)) {
                ViewCompat.postInvalidateOnAnimation(RightSlideButton.this);
            }
        }
    }

    @Override
    public void showThis() {
        if (!isShowing) {
            isShowing = true;
            // Content hidden through hide() is made visible again before it slides back to 0.
            if(mLayout.getVisibility() == INVISIBLE){
                mLayout.setVisibility(VISIBLE);
            }
            if (mDragHelper.smoothSlideViewTo(mLayout, 0, 0)) {
                ViewCompat.postInvalidateOnAnimation(RightSlideButton.this);
            }
        }
    }

    @Override
    public void setCallback(RightSlide.CompleteCallback c) {
        mCallback = c;
    }

    @Override
    public boolean isShowing() {
        return isShowing;
    }

    @Override
    public void hide() {
        mLayout.setVisibility(INVISIBLE);
    }
}
