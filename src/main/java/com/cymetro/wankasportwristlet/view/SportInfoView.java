/*
 * Draws one day's step counts as a bar chart, one bar per entry of the merged sport list. Bar
 * heights are relative to the largest count, and bars take one of three shades by thirds of that
 * maximum. Spans under an hour place wide bars by each entry's minute gap from the previous one;
 * longer spans place thin bars by minutes since the first entry. onDraw stores each bar's x range
 * on its entry so that getStepsByLocation can map an x back to a step count.
 */
package com.cymetro.wankasportwristlet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.cymetro.wankasportwristlet.Constants;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.entity.ADaySportData;
import com.cymetro.wankasportwristlet.entity.Sport_Info_Struct;
import com.cymetro.wankasportwristlet.util.OtherUtils;

import java.util.List;

public class SportInfoView extends View {
    /**
     * 箱子宽度占比
     */
    private float drawWidth_ratio = 1f;
    private float drawWidth;
    private float blankWidth;
    private float lineWidth;
    private int maxHeight;

    private int totalMins;
    private int maxValue;
    List<Sport_Info_Struct> list;
    /**
     * 屏幕宽度
     */
    private int disPlayWidth;

    public SportInfoView(Context context, ADaySportData aDaySportData, int height, int width) {
        super(context);

        if (width > 0) {
            disPlayWidth = width;
        } else {
            // Without a positive width, the chart takes 90% of the screen width.
            disPlayWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9);
        }

        lineWidth = Constants.dip2px(context, 5);

        maxHeight = height;

        // With the ratio at 1, drawWidth is the full width and blankWidth is 0, so the gap terms
        // in onDraw add nothing.
        drawWidth = disPlayWidth * drawWidth_ratio;
        blankWidth = disPlayWidth - drawWidth;


        // Minutes of the day, counted inclusively: 8:00 to 8:30 gives 480 and 510, so totalMins is
        // 31.
        int startmin = aDaySportData.getStartHour() * 60 + aDaySportData.getStartMin();
        int endmin = aDaySportData.getEndHour() * 60 + aDaySportData.getEndMin();

        //包含全部信号
        totalMins = endmin - startmin + 1;

        list = OtherUtils.getAfterTheMergerSportList(aDaySportData);

        for (int i = 0; i < list.size(); i++) {
            maxValue = maxValue < list.get(i).getSteps() ? list.get(i).getSteps() : maxValue;
        }
    }

    /**
     * Returns the steps of the first entry matching x, or 0 when none does.
     */
    public int getStepsByLocation(float x) {
        int steps = 0;
        for (Sport_Info_Struct entity : list) {
            if (entity.isChoosedSport(x)) {
                steps = entity.getSteps();
                break;
            }
        }
        return steps;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint p = new Paint();
        p.setColor(getResources().getColor(R.color.white));
        p.setAntiAlias(true);
        p.setStrokeWidth(5);

        //如果小于一个小时 平均，否则精确到分钟
        if (totalMins < 60) {
            // Example: 900px over 30 minutes gives 30px per minute. The branch below divides by 1
            // instead of 0 when the span is one minute.
            float signal_width = drawWidth / totalMins;
            float blank_width;
            if (totalMins == 1) {
                blank_width = blankWidth / 1;
            } else {
                blank_width = blankWidth / (totalMins - 1);
            }

            float lastLeft = 0;
            float lastRight = lastLeft + signal_width;
            int intervalMins = 0;

            for (int i = 0; i < list.size(); i++) {
                if (i != 0) {
                    int lastMin = list.get(i - 1).getHour() * 60 + list.get(i - 1).getMin();
                    int curMin = list.get(i).getHour() * 60 + list.get(i).getMin();
                    intervalMins = curMin - lastMin;
                }

                if (i != 0) {
                    // Each entry moves right by its minute gap from the previous entry, so a
                    // 2-minute gap adds 60px in the example above.
                    lastLeft += intervalMins * (signal_width + blank_width);
                    lastRight = lastLeft + signal_width;
                }

                int steps = list.get(i).getSteps();
                float ratio = (float) steps / maxValue;

                float drawHeight = maxHeight * ratio;

                // The thresholds use integer thirds: with maxValue 300, counts above 200 get 80%
                // white, above 100 get 60%, and the rest 30%.
                if (steps > maxValue / 3 * 2) {
                    p.setColor(getResources().getColor(R.color.white_80percent));
                } else if (steps > maxValue / 3) {
                    p.setColor(getResources().getColor(R.color.white_60percent));
                } else {
                    p.setColor(getResources().getColor(R.color.white_30percent));
                }

                // The bar fills the left 90% of its slot, leaving a gap before the next minute.
                canvas.drawRect(lastLeft, maxHeight - drawHeight, (float) (lastLeft + 0.9 * (lastRight - lastLeft)), maxHeight, p);

                list.get(i).setBeginX(lastLeft);
                list.get(i).setEndX((float) (lastLeft + 0.9 * (lastRight - lastLeft)));

                //消除线条
                p.setColor(Color.TRANSPARENT);
                canvas.drawRect(lastRight, 0, lastRight + blank_width, maxHeight, p);

            }

        } else {
            float signal_width = drawWidth / totalMins;
            float blank_width = blankWidth / 60;
            // Bars here are a fixed 1/120 of the draw width whatever the span; e.g. 900px over 120
            // minutes gives 7.5px per minute and 7.5px bars.
            float lineWidth = drawWidth / (60 * 2);
            int intervalMins = 0;
            for (int i = 0; i < list.size(); i++) {

                if (i != 0) {
                    // Offsets here are measured from the first entry, not the previous one, so an
                    // entry 30 minutes after the first sits at x 225 in the example above.
                    int lastMin = list.get(0).getHour() * 60 + list.get(0).getMin();
                    int curMin = list.get(i).getHour() * 60 + list.get(i).getMin();
                    intervalMins = curMin - lastMin;
                }

                int steps = list.get(i).getSteps();
                float ratio = (float) steps / (float) maxValue;
                float drawHeight = maxHeight * ratio;

                if (steps > maxValue / 3 * 2) {
                    p.setColor(getResources().getColor(R.color.white_80percent));
                } else if (steps > maxValue / 3) {
                    p.setColor(getResources().getColor(R.color.white_60percent));
                } else {
                    p.setColor(getResources().getColor(R.color.white_30percent));
                }

                float left = intervalMins * signal_width;
                float right = left + lineWidth + blank_width;

                canvas.drawRect(left, maxHeight - drawHeight, left + lineWidth, maxHeight, p);
                list.get(i).setBeginX(left);
                list.get(i).setEndX(left + lineWidth);
                //消除线条
                p.setColor(Color.TRANSPARENT);
                canvas.drawRect(left + lineWidth, 0, right, maxHeight, p);

            }
        }

    }
}
