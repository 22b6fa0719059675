/*
 * Base for band-data holders over DaySummary. It fixes the chart limits, band distance conversion
 * and an empty summary for today as the starting entry. getShowDateArray reads the selected entry
 * and hands it to the subclass's sport or sleep filler.
 */
package com.cymetro.wankasportwristlet.activity.analysis;

import com.cymetro.wankasportwristlet.sql.greendao.DaySummary;
import com.cymetro.wankasportwristlet.sql.table.DaySummaryManager;
import com.cymetro.wankasportwristlet.util.TimeUtil;

/**
 *从数据库读取数据并转化为显示的文本
 *
 */
public abstract class DevBarDataHolder extends DistanceBarDataHolder<DaySummary> {

    /**
     * 天/周/月   保存到数据库到天统计数据
     */
    protected DevBarDataHolder(int leftIco, int rightIco, int barWidth, BarDataTimeHelper helper,
                            int... strArrResIds) {
        // true selects band distance conversion; 8 * 60 * 60 gives 28800 seconds.
        super(true, leftIco, rightIco, barWidth, new int[]{100000, 8 * 60 * 60}, //100km, 8小时
                DaySummaryManager.newEmptyDaySummary(TimeUtil.getNowDateNoHMS()),
                helper, strArrResIds);
    }

    @Override
    protected Object[] getShowDateArray(int sportOrSleep, int index) {
        // Unfilled slots, and any sportOrSleep other than 0 or 1, keep the "-" placeholders.
        Object[] result = {"-", "-", "-"};

        DaySummary item = list.get(getPosition());
        if (sportOrSleep == 0) {//运动
            getShowDateArraySport(result, item, index);
        } else if (sportOrSleep == 1) {//睡眠
            getShowDateArraySleep(result, item, index);
        }

        return result;
    }

    protected abstract void getShowDateArraySport(Object[] result, DaySummary item, int index);
    protected abstract void getShowDateArraySleep(Object[] result, DaySummary item, int index);
}
