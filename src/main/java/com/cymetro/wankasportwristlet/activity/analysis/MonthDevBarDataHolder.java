/*
 * Fills the display values for the selected month of band data in the same slots as the day
 * holder. Goal percentage and sleep times become per-day averages by dividing by the days the
 * entry covers.
 */
package com.cymetro.wankasportwristlet.activity.analysis;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.sql.greendao.DaySummary;
import com.cymetro.wankasportwristlet.util.SpanUtil;

class MonthDevBarDataHolder extends DevBarDataHolder {
    MonthDevBarDataHolder() {
        super(0, 1, WIDTH_MONTH, new MonthTimeHelper(),
                R.array.analysis_month_sport_data, R.array.analysis_month_sleep_data);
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
                // The summed steps give a total percentage, which is then averaged: 300000 steps
                // with goal 10000 over 30 days gives 3000 / 30 = 100.
                result[0] = item.getSportStep() * 100 / App.getInstance().getUserInfo().getSport_goal() / getDayCount();
            }
        }
    }

    @Override
    protected void getShowDateArraySleep(Object[] result, DaySummary item, int index) {
        switch (index) {
            case 0:
                // getDayCount runs from the entry's date to the day before the next entry, or to
                // today for the current month, so a running month is averaged over the days so
                // far.
                result[0] = SpanUtil.getTimeHtmlRel(item.getSleepDuration() / getDayCount(),
                        3, "black", 0, null);
                break;
            case 1:
                result[0] = SpanUtil.getTimeHtmlRel(item.getSleepDeepDuration() / getDayCount(),
                        3, "black", 0, null);
                break;
            case 2:
                result[0] = SpanUtil.getTimeHtmlRel(
                        (item.getSleepWakeupDuration() + item.getSleepShallowDuration()) / getDayCount(),
                           3, "black", 0, null);
        }
    }
}
