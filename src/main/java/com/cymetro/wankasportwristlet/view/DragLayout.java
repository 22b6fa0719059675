package com.cymetro.wankasportwristlet.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The sliding side menu of the main screen. Its first child is the menu, its second the main
 * content. Dragging the content to the right (or calling open()) reveals the menu; while it
 * slides the content shrinks toward the ratio given by setSetXianshibi and the menu moves in from
 * the left. A tap on the content while the menu is open closes it. Touches that start on a view
 * registered with addIgnoreViewById (the map, the sliders) never start a drag.
 */
public class DragLayout extends FrameLayout {

	/** Part of the width the content moves right when the menu is fully open. */
	private static final float RANGE_RATIO = 0.6f;

	private ViewDragHelper dragHelper;
	private View vgLeft;
	private View vgMain;
	private int width;
	private int height;
	private int range;
	private int mainLeft;
	/** How much the content shrinks when fully open (0 = not at all). */
	private float xianshibi = 0.3f;
	private DragListener dragListener;
	private Status status = Status.Close;
	private final Set<Integer> ignoreViewIds = new LinkedHashSet<Integer>();
	private float downX, downY;
	private boolean downOnIgnoreView;

	private enum Status {
		Drag, Open, Close
	}

	public interface DragListener {
		void onOpen();

		void onClose();

		/** percent runs from 0 (closed) to 1 (open) */
		void onDrag(float percent);
	}

	public DragLayout(Context context) {
		this(context, null);
	}

	public DragLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		dragHelper = ViewDragHelper.create(this, dragHelperCallback);
	}

	public void setDragListener(DragListener dragListener) {
		this.dragListener = dragListener;
	}

	/**
	 * Sets how much the content shrinks when the menu is open: at ratio r its scale is 1 - r, so
	 * a ratio of twice the menu header's height over the screen height leaves the header
	 * uncovered above the content.
	 */
	public void setSetXianshibi(float ratio) {
		if (ratio < 0) {
			ratio = 0;
		}
		if (ratio > 0.9f) {
			ratio = 0.9f;
		}
		this.xianshibi = ratio;
		dispatchDragEvent(mainLeft);
	}

	/** Touches that start on the view with this id (found when touched) do not drag the menu. */
	public void addIgnoreViewById(int id) {
		ignoreViewIds.add(id);
	}

	public void removeIgnoreViewById(int id) {
		ignoreViewIds.remove(id);
	}

	public void open() {
		open(true);
	}

	private void open(boolean animate) {
		if (vgMain == null) {
			return;
		}
		if (animate && dragHelper.smoothSlideViewTo(vgMain, range, 0)) {
			ViewCompat.postInvalidateOnAnimation(this);
		} else {
			vgMain.layout(range, 0, range + width, height);
			dispatchDragEvent(range);
		}
	}

	private void close() {
		if (vgMain == null) {
			return;
		}
		if (dragHelper.smoothSlideViewTo(vgMain, 0, 0)) {
			ViewCompat.postInvalidateOnAnimation(this);
		} else {
			vgMain.layout(0, 0, width, height);
			dispatchDragEvent(0);
		}
	}

	private final ViewDragHelper.Callback dragHelperCallback = new ViewDragHelper.Callback() {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			return child == vgMain || child == vgLeft;
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			if (child == vgLeft) {
				// the menu is put back at 0 in onViewPositionChanged, which moves the content
				return left;
			}
			if (left < 0) {
				return 0;
			}
			if (left > range) {
				return range;
			}
			return left;
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return width;
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			if (xvel > 0) {
				open();
			} else if (xvel < 0) {
				close();
			} else if (mainLeft > range * 0.3f) {
				open();
			} else {
				close();
			}
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			if (changedView == vgMain) {
				mainLeft = left;
			} else {
				// the menu stays put; its drag moves the content instead
				mainLeft = Math.max(0, Math.min(range, mainLeft + dx));
				vgLeft.layout(0, 0, width, height);
				vgMain.layout(mainLeft, 0, mainLeft + width, height);
			}
			dispatchDragEvent(mainLeft);
		}
	};

	private void dispatchDragEvent(int left) {
		if (vgMain == null || range <= 0) {
			return;
		}
		float percent = left / (float) range;
		float mainScale = 1 - xianshibi * percent;
		vgMain.setPivotX(0);
		vgMain.setPivotY(height / 2f);
		vgMain.setScaleX(mainScale);
		vgMain.setScaleY(mainScale);
		vgLeft.setTranslationX(-vgLeft.getWidth() / 2f * (1 - percent));
		vgLeft.setAlpha(percent);

		if (dragListener == null) {
			updateStatus(left);
			return;
		}
		dragListener.onDrag(percent);
		Status lastStatus = status;
		updateStatus(left);
		if (lastStatus != status) {
			if (status == Status.Close) {
				dragListener.onClose();
			} else if (status == Status.Open) {
				dragListener.onOpen();
			}
		}
	}

	private void updateStatus(int left) {
		if (left == 0) {
			status = Status.Close;
		} else if (left == range) {
			status = Status.Open;
		} else {
			status = Status.Drag;
		}
	}

	@Override
	public void computeScroll() {
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		vgLeft = getChildAt(0);
		vgMain = getChildAt(1);
		if (vgLeft != null) {
			vgLeft.setClickable(true);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
		range = (int) (width * RANGE_RATIO);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (vgMain == null) {
			return;
		}
		// keeps the content where the drag left it
		vgLeft.layout(0, 0, right - left, bottom - top);
		vgMain.layout(mainLeft, 0, mainLeft + right - left, bottom - top);
		dispatchDragEvent(mainLeft);
	}

	private boolean isOnIgnoreView(MotionEvent ev) {
		int[] location = new int[2];
		for (int id : ignoreViewIds) {
			View v = findViewById(id);
			if (v == null || !v.isShown()) {
				continue;
			}
			v.getLocationOnScreen(location);
			Rect rect = new Rect(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
			if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				return true;
			}
		}
		return false;
	}

	private boolean isOnMain(MotionEvent ev) {
		return vgMain != null && ev.getX() >= vgMain.getLeft();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (vgMain == null) {
			return super.onInterceptTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				downOnIgnoreView = status == Status.Close && isOnIgnoreView(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				if (downOnIgnoreView) {
					return false;
				}
				// vertical moves belong to the content (lists, pull to refresh)
				if (Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
					dragHelper.cancel();
					return false;
				}
				// a closed menu only opens to the right; left swipes stay with the content
				if (status == Status.Close && ev.getX() < downX) {
					return false;
				}
				break;
		}
		if (downOnIgnoreView) {
			return false;
		}
		// while the menu is open, the content only takes taps that close it
		if (status != Status.Close && isOnMain(ev)) {
			dragHelper.shouldInterceptTouchEvent(ev);
			return true;
		}
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (vgMain == null) {
			return super.onTouchEvent(ev);
		}
		try {
			dragHelper.processTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && status == Status.Open
				&& dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE && isOnMain(ev)
				&& Math.abs(ev.getX() - downX) < dragHelper.getTouchSlop()
				&& Math.abs(ev.getY() - downY) < dragHelper.getTouchSlop()) {
			close();
		}
		return true;
	}
}
