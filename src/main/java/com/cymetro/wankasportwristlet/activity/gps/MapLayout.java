package com.cymetro.wankasportwristlet.activity.gps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds the map. Reports each step of a finger drag to its OnTouchMoveListener and still hands
 * every touch on to the map, so the drag is never consumed here.
 */
public class MapLayout extends FrameLayout {

    public interface OnTouchMoveListener {
        /** Pixels moved since the previous step of the drag. */
        void onMove(float dx, float dy);
    }

    private OnTouchMoveListener mListener;
    private final int mTouchSlop;
    private float mLastX;
    private float mLastY;
    private boolean mDragging;

    public MapLayout(Context context) {
        this(context, null);
    }

    public MapLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnTouchMoveListener(OnTouchMoveListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = ev.getX();
                mLastY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mLastX;
                float dy = ev.getY() - mLastY;
                // A tap that shakes by less than the touch slop is no drag.
                if (!mDragging && Math.hypot(dx, dy) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    mLastX = ev.getX();
                    mLastY = ev.getY();
                    if (mListener != null) {
                        mListener.onMove(dx, dy);
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
