/*
 * Draws a ring gauge sized to the record_dir bitmap, with that bitmap drawn on top and rotated to
 * the current angle as a pointer. For flags 0, 1, 2 and 7 the ring shows three fixed coloured
 * thirds and updateView picks a pointer angle from nValue; for other flags it shows one arc
 * proportional to drawValue read as a percentage. updateView starts an animation on a Timer thread
 * that posts growing angles through a Handler to invalidateView, which onDraw then reads.
 */
package com.cymetro.wankasportwristlet.activity.analysis.bluetooth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.cymetro.wankasportwristlet.R;

import java.util.Timer;
import java.util.TimerTask;

public class RecordCircle extends View {

    private Timer timer;
    private Handler mHandler;
    private float width, height;
    /**
     * Colours for nValue 0, 1 and anything else, in that order; the three-zone ring lays them
     * clockwise from the top.
     */
    private int[] sColor = { Color.parseColor("#84cff1"),
            Color.parseColor("#6ecc96"), Color.parseColor("#f57c74") };
    /**
     * Angle in degrees used by onDraw for both the pointer rotation and the percentage arc.
     */
    private double curentAngle = 30;
    private int curentColor = Color.parseColor("#dedede");
    private int flag = 1;
    private double drawValue = 0;

    public RecordCircle(Context context) {
        super(context);
        init(context);
    }

    public RecordCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's constraints and always takes the bitmap's size.
        setMeasuredDimension((int) width, (int) height);
    }

    private Paint paint;
    private Bitmap bitMap;

    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);

        BitmapDrawable bitmapDrawable = (BitmapDrawable) context.getResources()
                .getDrawable(R.drawable.record_dir);
        bitMap = bitmapDrawable.getBitmap();
        width = bitMap.getWidth();
        height = bitMap.getHeight();
    }

    /**
     * Must be called on a thread with a Looper, since the Handler created on the first call binds
     * to that thread.
     */
    public void updateView(int flag, double drawValue, int nValue) {
        this.drawValue = drawValue;
        this.flag = flag;
        double mAngle;

        if (flag == 7 || flag == 0
                || flag == 2 || flag == 1) {
            if (drawValue == 0) {
                mAngle = 0;
            } else {
                if (nValue == 0) {
                    mAngle = 60;
                } else if (nValue == 1) {
                    mAngle = 180;
                } else {
                    mAngle = 300;
                }
            }
        } else {
            if (drawValue == 0) {
                curentColor = Color.parseColor("#f4f4f4");
                mAngle = 0;
            } else {
                // Percentage mode: 45 becomes 0.45 and a 162 degree arc; anything above 100 is
                // capped at a full circle.
                if (drawValue / 100 > 1) {
                    drawValue = 1;
                } else {
                    drawValue = drawValue / 100;
                }
                mAngle = drawValue * 360;
                if (nValue == 0) {
                    curentColor = sColor[0];
                } else if (nValue == 1) {
                    curentColor = sColor[1];
                } else {
                    curentColor = sColor[2];
                }
            }
        }
        startAnimation(mAngle);
    }

    private void startAnimation(final double curentAngle) {
        if (timer == null) {
            timer = new Timer();
        }
        if (mHandler == null) {
            mHandler = new Handler();
        }

        // Timer runs its tasks one at a time on a single thread, so an update made while an
        // earlier animation runs starts after that one ends.
        timer.schedule(new TimerTask() {
            double angel = 0;
            boolean isStart = true;
            int count = 0;

            @Override
            public void run() {
                while (isStart) {
                    // Each tick adds 0.15 degrees less than the last, starting at 10; the loop
                    // stops once the target is reached or the step would reach zero, and the last
                    // tick snaps to the target. For 60 degrees, six ticks reach 57.75 and the
                    // seventh passes 60 and is set to 60, about 350 ms at 50 ms per tick.
                    angel += 10 - 0.15 * count;
                    if (angel >= curentAngle || 0.15 * count >= 10) {
                        angel = curentAngle;
                        isStart = false;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            invalidateView(angel);
                        }
                    });
                    SystemClock.sleep(50);
                    count++;
                }
            }
        }, 0);

    }

    protected void invalidateView(double angel) {
        this.curentAngle = angel;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mHandler != null) {
            // Drops already posted frames so no redraw runs after detaching.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // The 10 px inset is half the 20 px stroke, which keeps the ring inside the view's bounds.
        RectF oval = new RectF(10, 10, width - 10, height - 10);
        paint.setStrokeWidth(20);
        paint.setColor(Color.parseColor("#f4f4f4"));
        canvas.drawArc(oval, 0, 360, false, paint);
        if (flag == 7 || flag == 0
                || flag == 2 || flag == 1) {
            if (drawValue != 0) {
                paint.setColor(sColor[0]);
                // Angles start at three o'clock and run clockwise, so the three 120 degree arcs
                // start at the top, at four and at eight o'clock.
                canvas.drawArc(oval, 270, 120, false, paint);

                paint.setColor(sColor[1]);
                canvas.drawArc(oval, 30, 120, false, paint);

                paint.setColor(sColor[2]);
                canvas.drawArc(oval, 150, 120, false, paint);
            }
        } else {
            paint.setColor(curentColor);
            canvas.drawArc(oval, 270, (float) curentAngle, false, paint);
        }
        Matrix matrix = new Matrix();
        matrix.setRotate((float) curentAngle, width / 2, height / 2);
        canvas.drawBitmap(bitMap, matrix, paint);
        super.onDraw(canvas);
    }
    
}
