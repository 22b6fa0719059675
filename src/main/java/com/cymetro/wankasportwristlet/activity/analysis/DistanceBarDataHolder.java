/*
 * Adds distance handling shared by band and GPS holders. Distances are converted through
 * UnitHelper using the flag given at construction. The sport row's first format is replaced by a
 * km or mile format, chosen from App.isMile() at each call.
 */
package com.cymetro.wankasportwristlet.activity.analysis;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;

/**
 * GPS和手环的日/周/月有的情况显示公里/英里,由于两者的单位各不同且不是从数据库中直接读取,
 * 因此放到中间类中处理
 *
 */
public abstract class DistanceBarDataHolder<T extends ISummary> extends BarDataHolder<T> {
    protected DistanceBarDataHolder(boolean isDev, int leftIco, int rightIco, int barWidth, int[] minMaxYn,
                                    T defaultSummary, BarDataTimeHelper helper, int... strArrResIds) {
        super(leftIco, rightIco, barWidth, minMaxYn, defaultSummary, helper, strArrResIds);
        this.isDev = isDev;
    }

    private boolean isDev;
    private boolean isDev() {
        return isDev;
    }

    protected String toDistance(int distance) {
        // Passes the stored flag so UnitHelper can tell band data from GPS data.
        return UnitHelper.getDefault().toDistance(distance, isDev());
    }

    @Override
    public String getShowDateFormat(int sportOrSleep, int position) {
        // Only sport row 0 is replaced, and it is decided on each call, so a unit change takes
        // effect without rebuilding the holder.
        return (position == 0 && sportOrSleep == 0) ? App.getInstance().getString(App.isMile() ?
                R.string.analysis_distance_format_mile : R.string.analysis_distance_format_km)
                : super.getShowDateFormat(sportOrSleep, position);
    }
}
