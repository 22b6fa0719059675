/*
 * Day-level time helper that measures distances in whole days and labels bars with toDayStr. Bar
 * labels use Monday names; share text uses the unit template.
 */
package com.cymetro.wankasportwristlet.activity.analysis;

import java.util.Date;

class DayTimeHelper extends BarDataTimeHelper {
    @Override
    public int getDelta(Date rangeStart, Date rangeEnd) {
        return getDeltaDay(rangeStart, rangeEnd);
    }

    @Override
    public String getDateStr(Date date) {
        return toDayStr(date, BarDataHolder.OUT_TEMPLATE_MM_DD, true);
    }

    @Override
    public String getDateStrForShare(Date date) {
        return toDayStr(date, BarDataHolder.OUT_TEMPLATE_MM_DD_WITH_UNIT, false);
    }
}
