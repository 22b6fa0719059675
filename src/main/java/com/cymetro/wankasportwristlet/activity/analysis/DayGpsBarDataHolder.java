/*
 * Maps a display index to the selected GPS day's distance, sport time or calories, using the day
 * time helper and the GPS day string array.
 */
package com.cymetro.wankasportwristlet.activity.analysis;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.sql.greendao.GpsDaySummary;
import com.cymetro.wankasportwristlet.util.SpanUtil;

class DayGpsBarDataHolder extends GpsBarDataHolder {

    protected DayGpsBarDataHolder() {
        super(1, 0,  BarDataHolder.WIDTH_DAY, new DayTimeHelper(),
                R.array.analysis_day_gps_data);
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
                // The calorie integer is divided by 1000 as a double, so 12345 gives 12.345;
                // unknown indexes show "-".
                return item.getCalorie().intValue() / 1000d;
        }
        return "-";
    }
}
