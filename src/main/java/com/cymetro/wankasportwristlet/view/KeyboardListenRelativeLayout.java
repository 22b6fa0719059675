package com.cymetro.wankasportwristlet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Tells its listener when the soft keyboard shows or hides, judged by the layout shrinking by
 * more than a quarter of its full height or growing back.
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {
	public static final int KEYBOARD_STATE_SHOW = -3;
	public static final int KEYBOARD_STATE_HIDE = -2;

	public interface IOnKeyboardStateChangedListener {
		void onKeyboardStateChanged(int state);
	}

	private IOnKeyboardStateChangedListener mListener;
	private int mFullHeight;
	private boolean mKeyboardShown;

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A new width (rotation) starts the measure again
		if (w != oldw) {
			mFullHeight = h;
		}
		mFullHeight = Math.max(mFullHeight, h);
		boolean shown = mFullHeight - h > mFullHeight / 4;
		if (shown != mKeyboardShown) {
			mKeyboardShown = shown;
			if (mListener != null) {
				mListener.onKeyboardStateChanged(shown ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
			}
		}
	}
}
