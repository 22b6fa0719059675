/*
 * Produces the week-level GPS bar values from a GpsDaySummary. The parent is given the week width
 * and a WeekTimeHelper, and asks getShowStr for each column index. The method answers with
 * distance text, duration markup or calories, and "-" for any other index.
 */
package com.cymetro.wankasportwristlet.activity.analysis;

import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.sql.greendao.GpsDaySummary;
import com.cymetro.wankasportwristlet.util.SpanUtil;

class WeekGpsBarDataHolder extends GpsBarDataHolder {
    protected WeekGpsBarDataHolder() {
        super(1, 1, BarDataHolder.WIDTH_WEEK,new WeekTimeHelper(),R.array.analysis_week_gps_data);
    }

    @Override
    protected Object getShowStr(GpsDaySummary item, int index) {
        Object str;
        switch (index) {
            case 0:
                str = toDistance(item.getDistance());
                break;
            case 1:
                str = SpanUtil.getTimeHtmlRel(item.getSportDuration(),3,"black",0,null);

                break;
            case 2:
                // Floating division keeps the fraction: 2500 gives 2.5.
                str = item.getCalorie() / 1000.;
                break;
            default:
                str = "-";
        }
        return str;
    }
}
