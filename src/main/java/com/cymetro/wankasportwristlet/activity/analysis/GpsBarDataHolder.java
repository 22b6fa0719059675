/*
 * Base for GPS-data holders over GpsDaySummary. It sets a single chart limit, non-band distance
 * conversion and an empty summary for today as the starting entry. getShowDateArray ignores
 * sportOrSleep and returns one value that the subclass picks for the selected entry.
 */
package com.cymetro.wankasportwristlet.activity.analysis;

import com.cymetro.wankasportwristlet.sql.greendao.GpsDaySummary;
import com.cymetro.wankasportwristlet.sql.table.GpsDaySummaryManager;
import com.cymetro.wankasportwristlet.util.TimeUtil;

/**
 *从数据库读取数据并转化为显示的文本
 *
 */
public abstract class GpsBarDataHolder extends DistanceBarDataHolder<GpsDaySummary> {

    /**
     * 天/周/月的GPS统计数据
     */
    protected GpsBarDataHolder(int leftIco, int rightIco, int barWidth, BarDataTimeHelper helper,
                               int... strArrResIds) {
        super(false, leftIco, rightIco, barWidth,  new int[] {100000},
                GpsDaySummaryManager.newEmptyDaySummary(TimeUtil.getNowDateNoHMS()),
                helper, strArrResIds);
    }

    @Override
    protected Object[] getShowDateArray(int sportOrSleep, int index) {
        Object[] o = new Object[1];

        // Wraps the single value so callers get the same array shape as the band holders use.
        o[0] = getShowStr(list.get(getPosition()), index);

        return o;
    }

    protected abstract Object getShowStr(GpsDaySummary item, int index);

}
