// Stand-in for the PullToRefresh library (com.handmark.pulltorefresh.library.PullToRefreshBase):
// a vertical layout around the refreshable view. Dragging past the start (or the end) further
// than a threshold, in a mode that allows it, and letting go starts a refresh and tells the
// listener; onRefreshComplete ends it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_DOWN_TO_REFRESH, PULL_FROM_END, BOTH;

        boolean fromStart() {
            return this == PULL_DOWN_TO_REFRESH || this == BOTH;
        }

        boolean fromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    // A pull counts at half the finger's travel
    private static final float FRICTION = 2f;

    private final T mRefreshableView;
    private final int mThreshold;
    private Mode mMode = Mode.PULL_DOWN_TO_REFRESH;
    private State mState = State.RESET;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    // Where the current pull began (NaN: no pull), which end it pulls, and the last y seen
    private float mPullStartY = Float.NaN;
    private boolean mFromStart;
    private float mLastY;
    private OnTouchListener mOnTouchListener;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /**
     * Shows the pull at the given end, distance pixels deep (0 hides it), with the state's text.
     */
    protected abstract void showPull(boolean fromStart, int distance, State state);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final State getState() {
        return mState;
    }

    public final boolean isRefreshing() {
        return mState == State.REFRESHING;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    /**
     * Refreshes as a pull down would, if not refreshing already.
     */
    public final void setRefreshing() {
        if (!isRefreshing()) {
            startRefresh(true);
        }
    }

    public final void onRefreshComplete() {
        if (isRefreshing()) {
            reset();
        }
    }

    private void reset() {
        mState = State.RESET;
        mPullStartY = Float.NaN;
        showPull(mFromStart, 0, State.RESET);
    }

    private void startRefresh(boolean fromStart) {
        mFromStart = fromStart;
        mPullStartY = Float.NaN;
        mState = State.REFRESHING;
        showPull(fromStart, mThreshold, State.REFRESHING);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (fromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /**
     * The listener sees every touch on the list, as the list's own would.
     */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        mOnTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mOnTouchListener != null && mOnTouchListener.onTouch(this, ev)) {
            return true;
        }
        if (mMode != Mode.DISABLED && !isRefreshing()) {
            trackPull(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void trackPull(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPullStartY = Float.NaN;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Float.isNaN(mPullStartY)) {
                    // A pull begins once the view is at an end and the finger moves past it
                    if (y > mLastY && mMode.fromStart() && isReadyForPullStart()) {
                        mFromStart = true;
                        mPullStartY = mLastY;
                    } else if (y < mLastY && mMode.fromEnd() && isReadyForPullEnd()) {
                        mFromStart = false;
                        mPullStartY = mLastY;
                    }
                }
                if (!Float.isNaN(mPullStartY)) {
                    int distance = (int) ((mFromStart ? y - mPullStartY : mPullStartY - y) / FRICTION);
                    if (distance <= 0) {
                        reset();
                    } else {
                        mState = distance >= mThreshold ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
                        showPull(mFromStart, distance, mState);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mState == State.RELEASE_TO_REFRESH) {
                    startRefresh(mFromStart);
                } else if (mState == State.PULL_TO_REFRESH) {
                    reset();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mState == State.PULL_TO_REFRESH || mState == State.RELEASE_TO_REFRESH) {
                    reset();
                }
                break;
        }
        mLastY = y;
    }
}
