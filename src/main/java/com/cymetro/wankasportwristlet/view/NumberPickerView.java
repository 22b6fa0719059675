package com.cymetro.wankasportwristlet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A vertical text wheel in the manner of PickerView: the selected item sits in the middle at
 * the largest size, its neighbours shrink (and fade when edge fade is on). A drag steps the
 * selection each time the offset passes half a row; on release the offset settles back to 0 on
 * a timer and onSelect reports the selected text.
 */
public class NumberPickerView extends View {
	/** Pixels the settle moves per 10 ms tick. */
	public static final float SPEED = 2.0F;
	/** Row height as a multiple of the smallest text size. */
	public static final float MARGIN_ALPHA = 2.8f;

	private List<String> mDataList = new ArrayList<String>();
	private int mCurrentSelected;
	private Paint mPaint;
	private float mMaxTextSize = 40;
	private float mMinTextSize = 20;
	private boolean mEdgeFade = true;
	private String mUnitStr;
	private int mColorSelected;
	private int mColorOther;
	private int mViewHeight, mViewWidth;
	private float mLastDownY;
	private float mMoveLen = 0;
	private boolean isInit = false;
	private onSelectListener mSelectListener;
	private Timer timer = new Timer(true);
	private MyTimerTask mTask;

	public NumberPickerView(Context context) {
		super(context);
		init();
	}

	public NumberPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mColorSelected = App.getInstance().getResources().getColor(R.color.red);
		mColorOther = App.getInstance().getResources().getColor(R.color.text_frist2);
		mMaxTextSize = sp2px(22);
		mMinTextSize = sp2px(16);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	private void performSelect() {
		if (mSelectListener != null && !mDataList.isEmpty()) {
			mSelectListener.onSelect(mDataList.get(mCurrentSelected));
		}
	}

	/**
	 * Shows the list with its middle item selected.
	 */
	public void setData(List<String> list) {
		setData(list, list == null ? 0 : list.size() / 2);
	}

	/**
	 * Shows the list with the item at position selected; a position outside the list is
	 * clamped to its ends.
	 */
	public void setData(List<String> list, int position) {
		mDataList = list == null ? new ArrayList<String>() : list;
		if (position > mDataList.size() - 1) {
			position = mDataList.size() - 1;
		}
		if (position < 0) {
			position = 0;
		}
		mCurrentSelected = position;
		mMoveLen = 0;
		invalidate();
	}

	/**
	 * Shows the list with the given text selected, or the middle item when the list lacks it.
	 */
	public void setData(List<String> list, String selected) {
		int index = list == null ? -1 : list.indexOf(selected);
		if (index < 0) {
			setData(list);
		} else {
			setData(list, index);
		}
	}

	/**
	 * Shows the numbers as text, selecting the one equal to selected (or the middle one).
	 */
	public void setDataCopyList(List<Integer> list, int selected) {
		ArrayList<String> data = new ArrayList<String>();
		if (list != null) {
			for (Integer i : list) {
				data.add(String.valueOf(i));
			}
		}
		setData(data, String.valueOf(selected));
	}

	public String getCurrentSelectedStr() {
		if (mDataList.isEmpty()) {
			return null;
		}
		return mDataList.get(mCurrentSelected);
	}

	/** Text size in sp of the selected item. */
	public void setMaxTextSize(float sp) {
		mMaxTextSize = sp2px(sp);
		invalidate();
	}

	/** Text size in sp of the items farthest from the middle. */
	public void setMinTextSize(float sp) {
		mMinTextSize = sp2px(sp);
		invalidate();
	}

	/** Whether items fade out toward the top and bottom edges. */
	public void setEdgeFade(boolean edgeFade) {
		mEdgeFade = edgeFade;
		invalidate();
	}

	/** A unit drawn small beside the selected item; null for none. */
	public void setUnitStr(String unit) {
		mUnitStr = unit;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mViewHeight = getMeasuredHeight();
		mViewWidth = getMeasuredWidth();
		isInit = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInit && !mDataList.isEmpty()) {
			drawData(canvas);
		}
	}

	private float rowHeight() {
		return MARGIN_ALPHA * mMinTextSize;
	}

	private void drawData(Canvas canvas) {
		// the selected item, shifted by the drag offset
		float scale = parabola(mViewHeight / 4.0f, mMoveLen);
		float size = (mMaxTextSize - mMinTextSize) * scale + mMinTextSize;
		mPaint.setTextSize(size);
		mPaint.setColor(mColorSelected);
		mPaint.setAlpha(255);
		float x = (float) (mViewWidth / 2.0);
		float y = (float) (mViewHeight / 2.0 + mMoveLen);
		Paint.FontMetricsInt fmi = mPaint.getFontMetricsInt();
		float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
		String text = mDataList.get(mCurrentSelected);
		canvas.drawText(text, x, baseline, mPaint);
		if (mUnitStr != null && mUnitStr.length() > 0) {
			float textWidth = mPaint.measureText(text);
			mPaint.setTextSize(mMinTextSize * 0.8f);
			mPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(mUnitStr, x + textWidth / 2 + mMinTextSize / 4, baseline, mPaint);
			mPaint.setTextAlign(Paint.Align.CENTER);
		}
		// the items above and below
		for (int i = 1; mCurrentSelected - i >= 0; i++) {
			drawOtherText(canvas, i, -1);
		}
		for (int i = 1; mCurrentSelected + i < mDataList.size(); i++) {
			drawOtherText(canvas, i, 1);
		}
	}

	/**
	 * @param position distance from the selected item
	 * @param type     -1 above, 1 below
	 */
	private void drawOtherText(Canvas canvas, int position, int type) {
		float d = rowHeight() * position + type * mMoveLen;
		if (d > mViewHeight / 2.0f + rowHeight()) {
			return;
		}
		float scale = parabola(mViewHeight / 4.0f, d);
		float size = (mMaxTextSize - mMinTextSize) * scale + mMinTextSize;
		mPaint.setTextSize(size);
		mPaint.setColor(mColorOther);
		if (mEdgeFade) {
			float fade = 1 - d / (mViewHeight / 2.0f);
			mPaint.setAlpha((int) (255 * Math.max(0.1f, Math.min(1f, fade))));
		} else {
			mPaint.setAlpha(255);
		}
		float y = (float) (mViewHeight / 2.0 + type * d);
		Paint.FontMetricsInt fmi = mPaint.getFontMetricsInt();
		float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
		canvas.drawText(mDataList.get(mCurrentSelected + type * position), (float) (mViewWidth / 2.0), baseline, mPaint);
	}

	/**
	 * 1 at x = 0, falling to 0 at |x| = zero.
	 */
	private float parabola(float zero, float x) {
		if (zero <= 0) {
			return 1;
		}
		float f = (float) (1 - Math.pow(x / zero, 2));
		return f < 0 ? 0 : f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				doDown(event);
				break;
			case MotionEvent.ACTION_MOVE:
				doMove(event);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				doUp();
				break;
		}
		return true;
	}

	private void doDown(MotionEvent event) {
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
		mLastDownY = event.getY();
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	private void doMove(MotionEvent event) {
		if (mDataList.isEmpty()) {
			return;
		}
		mMoveLen += (event.getY() - mLastDownY);
		if (mMoveLen > rowHeight() / 2) {
			// dragged down: the item above comes to the middle
			if (mCurrentSelected > 0) {
				mCurrentSelected--;
				mMoveLen = mMoveLen - rowHeight();
			} else {
				mMoveLen = rowHeight() / 2;
			}
		} else if (mMoveLen < -rowHeight() / 2) {
			// dragged up: the item below comes to the middle
			if (mCurrentSelected < mDataList.size() - 1) {
				mCurrentSelected++;
				mMoveLen = mMoveLen + rowHeight();
			} else {
				mMoveLen = -rowHeight() / 2;
			}
		}
		mLastDownY = event.getY();
		invalidate();
	}

	private void doUp() {
		if (Math.abs(mMoveLen) < 0.0001) {
			mMoveLen = 0;
			return;
		}
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
		mTask = new MyTimerTask(updateHandler);
		if (timer == null) {
			timer = new Timer(true);
		}
		timer.schedule(mTask, 0, 10);
	}

	/** Moves the offset back to 0 and then reports the selection once. */
	Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (Math.abs(mMoveLen) < SPEED) {
				mMoveLen = 0;
				if (mTask != null) {
					mTask.cancel();
					mTask = null;
					performSelect();
				}
			} else {
				mMoveLen = mMoveLen - mMoveLen / Math.abs(mMoveLen) * SPEED;
			}
			invalidate();
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mTask != null) {
			mTask.cancel();
			mTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private int sp2px(float sp) {
		return (int) (sp * getContext().getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/**
	 * 选择监听
	 */
	public interface onSelectListener {
		void onSelect(String text);
	}

	class MyTimerTask extends TimerTask {
		Handler handler;

		public MyTimerTask(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			handler.sendMessage(handler.obtainMessage());
		}
	}
}
