/*
 * A TextView whose text size follows its selected state: 17sp when selected and 15sp otherwise.
 * Each constructor sets these defaults and applies the size at once, and each setSelected call
 * applies it again.
 */
package com.cymetro.wankasportwristlet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class SelectSizeChangeTextView extends TextView {
	private int mSelectSizeSP;
	private int mUnselectSizeSP;

	public SelectSizeChangeTextView(Context context) {
		super(context);
		mSelectSizeSP = 17;
		mUnselectSizeSP = 15;
		init();
	}

	public SelectSizeChangeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSelectSizeSP = 17;
		mUnselectSizeSP = 15;
		init();
	}

	public SelectSizeChangeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mSelectSizeSP = 17;
		mUnselectSizeSP = 15;
		init();
	}

	private void init() {
		changeSize();
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		changeSize();
	}

	/**
	 * Reads the state from isSelected(); sizes changed through the two setters below take effect
	 * only at the next call here.
	 */
	private void changeSize() {
		if (isSelected()) {
			setTextSize(TypedValue.COMPLEX_UNIT_SP, mSelectSizeSP);
		} else {
			setTextSize(TypedValue.COMPLEX_UNIT_SP, mUnselectSizeSP);
		}
	}

	public void setSelectSizeSP(int selectSizeSP) {
		this.mSelectSizeSP = selectSizeSP;
	}

	public void setUnselectSizeSP(int unselectSizeSP) {
		this.mUnselectSizeSP = unselectSizeSP;
	}
}
