/*
 * Week-granularity time helper for bar charts. The delta counts weeks, and labels come from
 * toWeekStr; the share label's line break is replaced by '~'.
 */
package com.cymetro.wankasportwristlet.activity.analysis;

import java.util.Date;

class WeekTimeHelper extends BarDataTimeHelper {
    @Override
    public int getDelta(Date start,Date end) {
        return getDeltaWeek(start,end);
    }

    @Override
    public String getDateStr(Date date) {
        return toWeekStr(date,"MM/dd");
    }

    @Override
    public String getDateStrForShare(Date date) {
        return toWeekStr(date, BarDataHolder.OUT_TEMPLATE_MM_DD_WITH_UNIT).replace('\n','~');
    }
}
