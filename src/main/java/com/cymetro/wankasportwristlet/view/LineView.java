package com.cymetro.wankasportwristlet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * One item's share of the weight line. The view's bottom is the bars' bottom, and its neighbours
 * are items of the same width, so each item draws the two half segments from its own bar top to
 * the midpoints towards the previous and the next bar top. Side by side the halves join into one
 * broken line.
 */
public class LineView extends View {

	private int mPreHeight = -1;
	private int mHeight = -1;
	private int mNextHeight = -1;
	private int mDelta;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineView(Context context) {
		super(context);
		init();
	}

	public LineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LineView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f,
				getResources().getDisplayMetrics()));
	}

	/**
	 * @param preHeight bar height of the previous item, -1 when there is none
	 * @param height bar height of this item
	 * @param nextHeight bar height of the next item, -1 when there is none
	 * @param delta distance from the bar top up to the point the line passes through (half the
	 *            bar head)
	 */
	public void setHeight(int preHeight, int height, int nextHeight, int delta) {
		mPreHeight = preHeight;
		mHeight = height;
		mNextHeight = nextHeight;
		mDelta = delta;
		invalidate();
	}

	private float topY(int barHeight) {
		return getHeight() - barHeight - mDelta;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mHeight < 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float y = topY(mHeight);
		if (mPreHeight >= 0) {
			canvas.drawLine(0, (y + topY(mPreHeight)) / 2f, cx, y, mPaint);
		}
		if (mNextHeight >= 0) {
			canvas.drawLine(cx, y, getWidth(), (y + topY(mNextHeight)) / 2f, mPaint);
		}
	}
}
