// Stand-in for the com.solok.datetime wheel picker library (not served by any registry):
// a plain vertical wheel that shows five items, scrolls and flings by touch, snaps to the
// nearest item and shows the label beside the selected one.
package com.solok.datetime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private ArrayWheelAdapter<?> adapter;
    private int currentItem = 0;
    private boolean cyclic = false;
    private String label = "";
    private int textSize;
    /** 内容相对选中位置的偏移(像素)，正值表示向下拖 */
    private float offset = 0;
    private float lastY;
    private int lastScrollY;
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        textSize = (int) (24 * context.getResources().getDisplayMetrics().scaledDensity);
        itemPaint.setColor(Color.GRAY);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setColor(Color.BLACK);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setFakeBoldText(true);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(2);
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        setCurrentItem(currentItem);
        requestLayout();
    }

    public ArrayWheelAdapter<?> getAdapter() {
        return adapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
        invalidate();
    }

    public void setTEXT_SIZE(int textSize) {
        this.textSize = textSize;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = getCount();
        if (count == 0) {
            currentItem = 0;
        } else if (cyclic) {
            currentItem = ((index % count) + count) % count;
        } else {
            currentItem = Math.max(0, Math.min(index, count - 1));
        }
        offset = 0;
        scroller.forceFinished(true);
        invalidate();
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int getItemHeight() {
        return textSize * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth() + textSize * 4, widthMeasureSpec);
        int height = resolveSize(getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        int itemHeight = getItemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        if (count == 0) {
            return;
        }
        itemPaint.setTextSize(textSize * 0.8f);
        selectedPaint.setTextSize(textSize);
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int k = -half; k <= half; k++) {
            int index = currentItem + k;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            float y = centerY + k * itemHeight + offset;
            if (k == 0) {
                float baseline = y - (selectedPaint.descent() + selectedPaint.ascent()) / 2;
                canvas.drawText(text, centerX, baseline, selectedPaint);
                if (label.length() > 0) {
                    float textWidth = selectedPaint.measureText(text);
                    selectedPaint.setTextAlign(Paint.Align.LEFT);
                    selectedPaint.setTextSize(textSize * 0.6f);
                    canvas.drawText(label, centerX + textWidth / 2 + textSize / 4f, baseline, selectedPaint);
                    selectedPaint.setTextAlign(Paint.Align.CENTER);
                    selectedPaint.setTextSize(textSize);
                }
            } else {
                float baseline = y - (itemPaint.descent() + itemPaint.ascent()) / 2;
                canvas.drawText(text, centerX, baseline, itemPaint);
            }
        }
    }

    /** 按像素移动内容，越过半个条目就换选中项 */
    private void scrollBy(float dy) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        int itemHeight = getItemHeight();
        offset += dy;
        while (offset > itemHeight / 2f) {
            offset -= itemHeight;
            currentItem--;
        }
        while (offset < -itemHeight / 2f) {
            offset += itemHeight;
            currentItem++;
        }
        if (cyclic) {
            currentItem = ((currentItem % count) + count) % count;
        } else {
            if (currentItem <= 0) {
                currentItem = 0;
                offset = Math.min(offset, 0);
            }
            if (currentItem >= count - 1) {
                currentItem = count - 1;
                offset = Math.max(offset, 0);
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            scroller.forceFinished(true);
            lastY = event.getY();
            getParent().requestDisallowInterceptTouchEvent(true);
            break;
        case MotionEvent.ACTION_MOVE:
            scrollBy(event.getY() - lastY);
            lastY = event.getY();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            velocityTracker.computeCurrentVelocity(1000);
            int velocity = (int) velocityTracker.getYVelocity();
            velocityTracker.recycle();
            velocityTracker = null;
            lastScrollY = 0;
            if (Math.abs(velocity) > 300) {
                scroller.fling(0, 0, 0, velocity, 0, 0, -100000, 100000);
            } else {
                scroller.startScroll(0, 0, 0, (int) -offset, 200);
            }
            invalidate();
            break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            scrollBy(y - lastScrollY);
            lastScrollY = y;
            if (scroller.isFinished() && Math.round(offset) != 0) {
                lastScrollY = 0;
                scroller.startScroll(0, 0, 0, Math.round(-offset), 200);
            }
            invalidate();
        } else if (offset != 0 && Math.abs(offset) < 1) {
            offset = 0;
            invalidate();
        }
    }
}
