/*
 * Draws one day's sleep as a strip of bars whose widths follow time and whose heights follow sleep
 * type. onDraw walks the entries in order, gives each one the span up to the next entry, and
 * stores that span's x range on the entry. getStepsByLocation then finds the entry at a given x,
 * so it depends on a prior draw. The width is the one passed in or, when that is not positive, the
 * full screen width.
 */
package com.cymetro.wankasportwristlet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.entity.ADaySleepData;
import com.cymetro.wankasportwristlet.entity.Sleep_Info_Struct;
import com.cymetro.wankasportwristlet.sql.table.SportDBManager;

import java.util.ArrayList;
import java.util.List;

public class SleepInfoView extends View {
    private int maxHeight;

    private long totalSecs;
    List<Sleep_Info_Struct> list;

    /**
     * 屏幕宽度
     */
    private int disPlayWidth;
    private int defaultwidth;


    public SleepInfoView(Context context, ADaySleepData aDaySleepData, int height, int width) {
        super(context);

        this.defaultwidth = width;
        if (width > 0) {
            disPlayWidth = width;
        } else {
            disPlayWidth = (int) context.getResources().getDisplayMetrics().widthPixels;
        }

        this.maxHeight = height;

        int startsec = aDaySleepData.getAllStartSecond();
        int endsec = aDaySleepData.getAllEndSecond();

        // Total seconds that the whole display width represents.
        totalSecs = endsec - startsec;

        list = aDaySleepData.getAllSleepInfoList();

    }

    List<SleepTimeEntity> mySleepTime = new ArrayList<>();

    /**
     * A time-of-day window in seconds; when the begin is later than the end, the window wraps past
     * midnight.
     */
    class SleepTimeEntity {
        long beginTime;
        long endTime;

        public SleepTimeEntity() {
        }

        public SleepTimeEntity(long beginTime, long endTime) {
            this.beginTime = beginTime;
            this.endTime = endTime;
        }

        /**
         * Hours become seconds of the day, e.g. 22 gives 79200.
         */
        public SleepTimeEntity(int beginHour, int endHour) {
            this.beginTime = beginHour * 60 * 60;
            this.endTime = endHour * 60 * 60;
        }

        public boolean isInSleepTime(Sleep_Info_Struct entity) {
            boolean result = false;
            long currenttime = entity.getTime();

            // Wrapped window: e.g. 22h to 6h (79200 to 21600) contains 3600 because it is below
            // the end. Both bounds are exclusive in either case.
            if (beginTime > endTime) {
                if (currenttime > beginTime || currenttime < endTime) {
                    result = true;
                }
            } else {
                if (currenttime > beginTime && currenttime < endTime) {
                    result = true;
                }

            }
            return result;

        }
    }

    /**
     * Returns the sleep type, not a step count, of the first entry for which isChoosedSport(x)
     * holds, or -1 when none does.
     */
    public int getStepsByLocation(float x) {
        int sleep_type = -1;
        for (Sleep_Info_Struct entity : list) {
            if (entity.isChoosedSport(x)) {
                sleep_type = entity.getSleep_type();
                break;
            }
        }
        return sleep_type;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint p = new Paint();

        p.setColor(Color.RED);
        p.setAntiAlias(true);
        p.setStrokeWidth(5);

        float lastLeft = 0;
        for (int i = 0; i < list.size(); i++) {
            // The last entry gets no bar; it only marks where the previous span ends.
            if (i < list.size() - 1) {

                Sleep_Info_Struct curSleep_Info_Struct = list.get(i);
                Sleep_Info_Struct nextSleep_Info_Struct = list.get(i + 1);

                long curSecs = curSleep_Info_Struct.getCurSecond();
                long nextSecs = nextSleep_Info_Struct.getCurSecond();

                long intervalSecs = nextSecs - curSecs;
                // The float cast keeps short spans from rounding to zero; e.g. 1800 s of a 28800 s
                // night on 1080px gives 67.5px.
                float intervalWidth = (float) intervalSecs / (float) totalSecs * disPlayWidth;

                list.get(i).setBeginX(lastLeft);
                list.get(i).setEndX(lastLeft + intervalWidth);
                // Type 3 is the tallest bar (top at 20% of the height), types 2 and 0 start at
                // 40%, and type 1 at 59.5%; other types draw nothing but still advance lastLeft.
                if (curSleep_Info_Struct.getSleep_type() == 3) {
                    p.setColor(getResources().getColor(R.color.white_80percent));
                    canvas.drawRect(lastLeft, maxHeight * 0.2f, lastLeft + intervalWidth, maxHeight, p);
                } else if (curSleep_Info_Struct.getSleep_type() == 2 || curSleep_Info_Struct.getSleep_type() == 0) {
                    p.setColor(getResources().getColor(R.color.white_60percent));
                    canvas.drawRect(lastLeft, maxHeight * 0.4f, lastLeft + intervalWidth, maxHeight, p);
                } else if (curSleep_Info_Struct.getSleep_type() == 1) {
                    p.setColor(getResources().getColor(R.color.sleep_wakeup_color));
                    canvas.drawRect(lastLeft, maxHeight * 0.595f, lastLeft + intervalWidth, maxHeight, p);

                }else if(curSleep_Info_Struct.getSleep_type() == 4){
                    // Type 4 is drawn like type 1 only for spans under an hour with fewer than 100
                    // steps counted between the two timestamps.
                    if(intervalSecs < 3600 && SportDBManager.getStepsNumAmongTimeStamp(curSecs,nextSecs) < 100) {
                        p.setColor(getResources().getColor(R.color.sleep_wakeup_color));
                        canvas.drawRect(lastLeft, maxHeight * 0.595f, lastLeft + intervalWidth, maxHeight, p);
                    }
                }

                lastLeft += intervalWidth;
            }
        }



    }


    /**
     * True when both entries fall inside the same window of mySleepTime.
     */
    private boolean isInTheSameTime(Sleep_Info_Struct curSleep_Info_Struct, Sleep_Info_Struct nextSleep_Info_Struct) {
        boolean result = false;
        for (SleepTimeEntity entity : mySleepTime) {
            if (entity.isInSleepTime(curSleep_Info_Struct) && entity.isInSleepTime(nextSleep_Info_Struct)) {
                result = true;
                break;
            }

        }

        return result;
    }

    /**
     * True when the entry lies inside any window of mySleepTime.
     */
    private boolean isInTimeList(Sleep_Info_Struct curSleep_Info_Struct) {
        boolean result = false;
        for (SleepTimeEntity entity : mySleepTime) {
            if (entity.isInSleepTime(curSleep_Info_Struct)) {
                result = true;
                break;
            }

        }

        return result;
    }
}
