/*
 * Fills the display values for the selected day of band data. For sport these are distance, steps,
 * sport time, calories and goal percentage; for sleep they are total, deep, and shallow-plus-wake
 * sleep time. It uses the day time helper and the day sport and sleep string arrays, and writes
 * only slot 0 of the array prepared by DevBarDataHolder.
 */
package com.cymetro.wankasportwristlet.activity.analysis;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.sql.greendao.DaySummary;
import com.cymetro.wankasportwristlet.util.SpanUtil;

class DayDevBarDataHolder extends DevBarDataHolder {

    DayDevBarDataHolder() {
        super(1, 1, WIDTH_DAY, new DayTimeHelper(),
                R.array.analysis_day_sport_data, R.array.analysis_day_sleep_data);
    }

    @Override
    protected void getShowDateArraySport(Object[] result, DaySummary item, int index) {
        switch (index) {
            case 0:
                result[0] = toDistance(item.getDistance());
                break;
            case 1:
                result[0] = item.getSportStep();
                break;
            case 2:
                result[0] = SpanUtil.getTimeHtmlRel(item.getSportDuration(),
                        3, "black", 0, null);
                break;
            case 3:
                result[0] = UnitHelper.toCalorieForDev(item.getCalorie());
                break;
            case 4: {
                // Integer percentage of the step goal: 7500 steps with a goal of 10000 gives
                // 750000 / 10000 = 75.
                result[0] = item.getSportStep() * 100 / App.getInstance().getUserInfo().getSport_goal();
            }
        }
    }

    @Override
    protected void getShowDateArraySleep(Object[] result, DaySummary item, int index) {
        switch (index) {
            case 0:
                result[0] = SpanUtil.getTimeHtmlRel(item.getSleepDuration(),
                        3, "black", 0, null);
                break;
            case 1:
                result[0] = SpanUtil.getTimeHtmlRel(item.getSleepDeepDuration(),
                        3, "black", 0, null);
                break;
            case 2:
                // getDayCount is 1 for this class, so the sum is shown unchanged.
                result[0] = SpanUtil.getTimeHtmlRel(
                        (item.getSleepWakeupDuration() + item.getSleepShallowDuration()) / getDayCount(),
                           3, "black", 0, null);
                break;
        }
    }
}
