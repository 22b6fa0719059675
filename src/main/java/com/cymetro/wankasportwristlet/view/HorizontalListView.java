/*
 * Shows every adapter item as a child laid side by side, and scrolls by moving the children's left
 * edges rather than the view's own scroll. The gesture detector turns drags and flings into a
 * target mScrollX. scrollRowTo stores that target and requests layout, and onLayout clamps it and
 * places the children. A data change, from setAdapter or from the adapter's observer, sets
 * mDataChanged, so the next layout rebuilds all children from the adapter before measuring them.
 */
package com.cymetro.wankasportwristlet.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that lays its items out in one row and scrolls sideways. A tap on an item goes to the
 * OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/**
	 * Starts true so the first layout builds the children even if the observer never fires.
	 */
	private boolean mDataChanged = true;
	// How far the row is scrolled, and the farthest it can go
	private int mScrollX, mMaxX;
	private Scroller mScroller;
	private GestureDetector mGesture;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops a running fling, so the row halts under the finger.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Keeps a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				// distanceX is the previous x minus the current one, so dragging left gives a
				// positive value and shows later items.
				scrollRowTo(mScrollX + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because a leftward fling has negative velocity but must
				// raise mScrollX; the bounds 0 to mMaxX keep the fling inside the row.
				mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// A child's index is its adapter position, because onLayout adds one child
						// per item in order.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		// A new adapter starts at the left end.
		mScrollX = 0;
		mObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void scrollRowTo(int x) {
		mScrollX = x;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mDataChanged) {
			// Old rows are handed back to the adapter for reuse
			List<View> old = new ArrayList<View>();
			for (int i = 0; i < getChildCount(); i++) {
				old.add(getChildAt(i));
			}
			removeAllViewsInLayout();
			int count = mAdapter == null ? 0 : mAdapter.getCount();
			for (int i = 0; i < count; i++) {
				// The old child at the same index is offered to the adapter for reuse; positions
				// past the old child count get null.
				View child = mAdapter.getView(i, i < old.size() ? old.get(i) : null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
			mDataChanged = false;
		}
		int height = bottom - top;
		int width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each item's width is left free so it takes its natural size, while its height is
			// capped at the row's.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
			width += child.getMeasuredWidth();
		}
		// For example, three 100 px items in a 250 px row give mMaxX 50, so a request of 80 is
		// clamped to 50 and the first item is laid out at -50.
		mMaxX = Math.max(0, width - (right - left));
		mScrollX = Math.max(0, Math.min(mScrollX, mMaxX));
		int x = -mScrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childTop = (height - child.getMeasuredHeight()) / 2;
			child.layout(x, childTop, x + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Each fling step moves the row to the scroller's current x, through the same clamp a
			// drag uses.
			scrollRowTo(mScroller.getCurrX());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event before the children do, so a drag that starts on a
		// clickable item still scrolls; the event counts as handled if either side took it.
		boolean handled = mGesture.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev) || handled;
	}
}
