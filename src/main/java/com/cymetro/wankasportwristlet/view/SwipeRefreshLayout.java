package com.cymetro.wankasportwristlet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.cymetro.wankasportwristlet.activity.ScalesMainLayout;

/**
 * The support library's pull-to-refresh layout that also reports the pull gesture itself:
 * onTuchRefresh(false) once a finger starts pulling the spinner down, onTuchRefresh(true) when
 * that finger is lifted. The scale screen hides its status line while the spinner is pulled over
 * it.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

	public interface OnTuchRefreshListener {
		void onTuchRefresh(boolean isUp);
	}

	private OnTuchRefreshListener mOnTuchRefreshListener;
	private final int mTouchSlop;
	private float mDownY;
	/** A finger is down and has not yet been judged. */
	private boolean mTracking;
	/** The finger is pulling the spinner and onTuchRefresh(false) was sent. */
	private boolean mPulling;

	public SwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnTuchRefreshListener(OnTuchRefreshListener listener) {
		mOnTuchRefreshListener = listener;
	}

	/**
	 * Cuts the gesture in progress off from the listener: the rest of it reports nothing, so the
	 * state the caller sets now is not overwritten when the finger is lifted.
	 */
	public void CotOnTuch() {
		mTracking = false;
		mPulling = false;
	}

	/**
	 * While the scale panel is pulled open, a downward pull closes it instead of refreshing.
	 */
	@Override
	public boolean canChildScrollUp() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof ScalesMainLayout && ((ScalesMainLayout) child).getPercent() > 0) {
				return true;
			}
		}
		return super.canChildScrollUp();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mTracking = true;
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// The same test the support layout starts its drag with: downwards past the slop,
			// with the content already at its top.
			if (mTracking && !mPulling && ev.getY() - mDownY > mTouchSlop && isEnabled()
					&& !isRefreshing() && !canChildScrollUp()) {
				mPulling = true;
				notifyTuch(false);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			if (mPulling) {
				mPulling = false;
				notifyTuch(true);
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void notifyTuch(boolean isUp) {
		if (mOnTuchRefreshListener != null) {
			mOnTuchRefreshListener.onTuchRefresh(isUp);
		}
	}
}
