/*
 * Draws a progress ring: a full gray circle with a colored arc on top whose sweep is value degrees
 * from startAngle. setValue sets the sweep from a goal ratio, and setOnDraw sets every drawing
 * property at once. startAnimation spins the arc on a Timer until the Bluetooth device reports no
 * connection or endAnimation is called. The timer's changes go through a Handler created with the
 * view, so value changes and redraws happen on that view's thread.
 */
package com.cymetro.wankasportwristlet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.cymetro.wankasportwristlet.Constants;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.bluetooth.BleDeviceProxy;

import java.util.Timer;
import java.util.TimerTask;

public class Home_Circle_View extends View {
    private static final int DEFAULT_WIDTH_DP = 4;
    float width;//选择圆环宽度
    Context context;

    public Home_Circle_View(Context context) {
        super(context);
        this.width = Constants.dip2px(context, DEFAULT_WIDTH_DP);
        this.context = context;
    }

    public Home_Circle_View(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor the width is converted with TypedValue and a 90-degree arc is
        // shown.
        if (isInEditMode()) {
            this.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_WIDTH_DP, context.getResources().getDisplayMetrics());
            this.value = 90;
        } else {
            this.width = Constants.dip2px(context, DEFAULT_WIDTH_DP);
        }
        this.context = context;
    }

    int value = 0;// 选择圆环的度数
    /**
     * Android arc angles start at 3 o'clock and run clockwise, so 270 starts the arc at 12
     * o'clock.
     */
    int startAngle = 270;// 不想从时钟的零点开始就设置起始角度
    String color = "#cf132a"; // 选择圆环颜色
    public void setOnDraw(float width, String color, int startAngle,int value) {
        this.width = width;
        this.color = color;
        this.startAngle=startAngle;
        this.value=value;
        invalidate();
    }
    public static final int ANIMATION_SPORT = 0;
    public static final int ANIMATION_SLEEP = 1;
    Timer timer;
    Handler handler = new Handler();
    int animaValue = 0;

    public void startAnimation() {
        // A second call while a timer exists does nothing.
        if (timer == null) {
            final Timer t = new Timer();
            timer = t;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Every 20 ms the arc grows 5 degrees and resets at 360, so one turn takes 72
                    // steps, about 1.44 s.
                    animaValue += 5;
                    if (animaValue >= 360) {
                        animaValue = 0;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            value = animaValue;
                            invalidate();
                        }
                    });
                    // When the device is not connected the timer cancels itself. The field is
                    // cleared on the handler's thread only if it still refers to this timer, so a
                    // newer timer started in between is kept.
                    if (!BleDeviceProxy.getInstance(1).isConnectOk()) {
                        try {
                            t.cancel();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (timer == t) {
                                        timer = null;
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 0, 20);
        }
    }
    public void endAnimation() {
        if (timer != null) {
            try {
                timer.cancel();
                timer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public void setValue(int value,int goal) {
        if (Constants.goalEntity.getExGoal() != 0) {
            // The sweep is recomputed only when Constants.goalEntity.getExGoal() is nonzero; 5000
            // of 10000 gives 0.5 × 360 = 180 degrees.
            double d=(double)value/goal;
            this.value=(int) (360*d);
        }
        invalidate();
    }
    /**
     * This setter and the two below do not redraw, so the change shows on the next draw.
     */
    public void setWidth(float width) {
        this.width = width;
    }
    public void setColor(String color) {
        this.color = color;
    }
    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 去锯齿
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStrokeWidth(width);
        p.setStyle(Paint.Style.STROKE); // 空心
        // The oval is a square of side getWidth() inset by half the stroke, so the ring stays
        // inside the view; the view's height is not used.
        RectF oval2 = new RectF(width / 2 + 0, width / 2 + 0, getWidth() - width / 2, getWidth() - width / 2);
        p.setColor(getResources().getColor(R.color.gray_d7));
        canvas.drawArc(oval2, 0, 360f, false, p);
        // color is parsed on each draw, so an unparsable string throws here rather than in the
        // setter.
        p.setColor(Color.parseColor(color));
        canvas.drawArc(oval2, startAngle, value, false, p); // 最重要的一句，左上角坐标，右下角坐标，以时钟0点方向，度数
    }
}
