/*
 * Maps a display index to the selected GPS month's distance, sport time or calories, using the
 * month time helper; the values are not averaged.
 */
package com.cymetro.wankasportwristlet.activity.analysis;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.sql.greendao.GpsDaySummary;
import com.cymetro.wankasportwristlet.util.SpanUtil;

class MonthGpsBarDataHolder extends GpsBarDataHolder {

    protected MonthGpsBarDataHolder() {
        super(0, 1, BarDataHolder.WIDTH_MONTH, new MonthTimeHelper(),
                R.array.analysis_day_month_data);
    }

    @Override
    protected Object getShowStr(GpsDaySummary item, int index) {
        switch (index) {
            case 0:
                return toDistance(item.getDistance());
            case 1:
                return SpanUtil.getTimeHtmlRel(item.getSportDuration(),
                        3, "black", 0, null);
            case 2:
                // The calorie integer is divided by 1000, so 12345 gives 12.345.
                return item.getCalorie().intValue() / 1000d;
        }
        return "-";
    }
}
