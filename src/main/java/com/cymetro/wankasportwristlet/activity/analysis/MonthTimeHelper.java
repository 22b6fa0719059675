/*
 * Month-level time helper that measures distances in calendar months and uses the same month label
 * for bars and for sharing.
 */
package com.cymetro.wankasportwristlet.activity.analysis;

import java.util.Date;

class MonthTimeHelper extends BarDataTimeHelper {
    @Override
    public int getDelta(Date rangeStart, Date rangeEnd) {
        return getDeltaMonth(rangeStart, rangeEnd);
    }

    @Override
    public String getDateStr(Date date) {
        return toMonthStr(date);
    }

    @Override
    public String getDateStrForShare(Date date) {
        return toMonthStr(date);
    }
}
