/*
 * Pulls by growing the list's top padding: setPullDistance sets it to the padding from
 * construction plus the pull distance, and dispatchDraw writes the prompt into that gap after the
 * rows. onTouchEvent tracks a pull only while a listener is set and no refresh is running. It
 * records a start y when the list is at its top, and turns half the finger's travel into the
 * distance. Lifting the finger at or past refreshDistance calls onRefresh and holds the gap open;
 * the caller must call completeRefreshing to close it and let pulls start again.
 */
package com.cymetro.wankasportwristlet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.cymetro.wankasportwristlet.R;

/**
 * 下拉刷新的 ListView。在列表顶部下拉时内容随手指下移，并在空出的区域显示提示；
 * 拉过一定距离松手即进入刷新状态并回调 OnRefreshListener，completeRefreshing() 收起。
 * 提示画在上边距中，不占列表的位置，所以 onItemClick 的 position 仍是适配器的序号。
 */
public class RefreshableListView extends ListView {

    public interface OnRefreshListener {
        public void onRefresh(RefreshableListView listView);
    }

    private OnRefreshListener onRefreshListener;
    /**
     * Top padding is taken once in the constructor, and each pull rewrites the top padding from
     * this value.
     */
    private int basePaddingTop;
    private int pullDistance = 0;
    private int refreshDistance;
    /**
     * -1 means there is no start point, because the gesture did not begin with the list at its
     * top.
     */
    private float startY = -1;
    private boolean pulling = false;
    private boolean refreshing = false;
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RefreshableListView(Context context) {
        this(context, null);
    }

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        basePaddingTop = getPaddingTop();
        float density = context.getResources().getDisplayMetrics().density;
        // 56 dp: at density 2 that is 112 px, so the finger must travel 224 px, since the pull is
        // half the travel.
        refreshDistance = (int) (56 * density);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }


    /** 刷新结束，收起提示 */
    public void completeRefreshing() {
        refreshing = false;
        setPullDistance(0);
    }

    private void setPullDistance(int distance) {
        pullDistance = distance;
        setPadding(getPaddingLeft(), basePaddingTop + distance, getPaddingRight(), getPaddingBottom());
        invalidate();
    }

    private boolean isAtTop() {
        // An empty list counts as at its top. The check compares against the current padding,
        // which already includes any pull distance.
        return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing || onRefreshListener == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            startY = isAtTop() ? ev.getY() : -1;
            pulling = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // A gesture that scrolled the list up to its top starts the pull from that point.
            if (startY < 0 && isAtTop()) {
                startY = ev.getY();
            }
            if (startY >= 0) {
                int distance = (int) ((ev.getY() - startY) / 2);
                if (distance > 0) {
                    if (!pulling) {
                        // 开始下拉时取消列表自身的按下状态，避免触发长按
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    pulling = true;
                    setPullDistance(distance);
                    // Consuming the move keeps the list from scrolling while the gap grows.
                    return true;
                } else if (pulling) {
                    pulling = false;
                    setPullDistance(0);
                    // 回到顶部后让列表重新接收这次手势
                    MotionEvent down = MotionEvent.obtain(ev);
                    down.setAction(MotionEvent.ACTION_DOWN);
                    super.onTouchEvent(down);
                    down.recycle();
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            startY = -1;
            if (pulling) {
                pulling = false;
                // Only a lift refreshes; a cancelled gesture closes the gap even past the
                // threshold.
                if (pullDistance >= refreshDistance && ev.getAction() == MotionEvent.ACTION_UP) {
                    refreshing = true;
                    setPullDistance(refreshDistance);
                    // The listener runs inside this touch call. Until completeRefreshing is
                    // called, every touch goes straight to the list.
                    onRefreshListener.onRefresh(this);
                } else {
                    setPullDistance(0);
                }
                // 下拉的手势不当作点击列表项
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                return true;
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pullDistance > 0) {
            int textId;
            if (refreshing) {
                textId = R.string.band_refreshing;
            } else if (pullDistance >= refreshDistance) {
                textId = R.string.band_release_to_refresh;
            } else {
                textId = R.string.band_pull_to_refresh;
            }
            // Centres the baseline in the gap: with basePaddingTop 0, pull 100, ascent -13 and
            // descent 3, y = 50 + 5 = 55.
            float y = basePaddingTop + pullDistance / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(getContext().getString(textId), getWidth() / 2f, y, textPaint);
        }
    }
}
