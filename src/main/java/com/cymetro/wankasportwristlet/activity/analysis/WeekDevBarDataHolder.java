/*
 * Supplies the per-week cell values for the device sport and sleep bar charts. The parent
 * DevBarDataHolder is given the week width, a WeekTimeHelper and the two string-array resources.
 * It calls each override with a column index, and the override writes that column's value into
 * result[0] from one DaySummary.
 */
package com.cymetro.wankasportwristlet.activity.analysis;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.sql.greendao.DaySummary;
import com.cymetro.wankasportwristlet.util.SpanUtil;

class WeekDevBarDataHolder extends DevBarDataHolder {
    WeekDevBarDataHolder(){
        super(1,1, BarDataHolder.WIDTH_WEEK,new WeekTimeHelper(), R.array.analysis_week_sport_data,R.array.analysis_week_sleep_data);
    }

    @Override
    protected void getShowDateArraySport(Object[] result,DaySummary item,int i) {
        // The index picks the column: distance text, steps, duration markup, calorie text and
        // percentage of the step goal.
        switch (i) {
            case 0:
                result[0] = toDistance(item.getDistance());
                break;
            case 1:
                result[0] = item.getSportStep();
                break;
            case 2:
                result[0] = SpanUtil.getTimeHtmlRel(item.getSportDuration(),3,"black",0,null);
                break;
            case 3:
                result[0] = UnitHelper.toCalorieForDev(item.getCalorie());
                break;
            case 4:
                // Daily average percentage of the goal, using integer math: 70000 steps, a goal of
                // 10000 and a day count of 7 give 7000000/10000/7 = 100. A goal or day count of
                // zero throws ArithmeticException.
                result[0] = item.getSportStep() * 100 / App.getInstance().getUserInfo().getSport_goal()/getDayCount();
                break;
        }
    }




    @Override
    protected void getShowDateArraySleep(Object[] result,DaySummary item,int i) {
        // Each sleep total is divided by getDayCount() to give a daily average. Index 2 sums
        // wakeup and shallow time before dividing.
        switch (i) {
            case 0:
                result[0] = SpanUtil.getTimeHtmlRel(item.getSleepDuration()/getDayCount(),3,"black",0,null);
                break;
            case 1:
                result[0] = SpanUtil.getTimeHtmlRel(item.getSleepDeepDuration()/getDayCount(),3,"black",0,null);
                break;
            case 2:
                result[0] = SpanUtil.getTimeHtmlRel((item.getSleepWakeupDuration()+item.getSleepShallowDuration())/getDayCount(),3,"black",0,null);
                break;
        }
    }
}
