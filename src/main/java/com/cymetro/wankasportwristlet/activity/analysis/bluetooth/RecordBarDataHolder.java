/*
 * Base holder for body-record bar data that hands BarDataHolder a per-metric maximum array and
 * leaves the text for the current entry to subclasses through getShowStr.
 */
package com.cymetro.wankasportwristlet.activity.analysis.bluetooth;

import com.cymetro.wankasportwristlet.activity.analysis.BarDataHolder;
import com.cymetro.wankasportwristlet.activity.analysis.BarDataTimeHelper;

public abstract class RecordBarDataHolder extends BarDataHolder<RecordDayCount> {

    /**
     * Each upper norm bound from BodyHealthInfo is multiplied by 1000 and truncated, matching the
     * scale and metric order of RecordDayCount.getBarData; an upper bound of 70.5 becomes 70500.
     */
    private static int[] getMinMaxYn() {
        return new int[] { 
                (int) (BodyHealthInfo.getWeightNormalInfo()[1] * 1000),
                (int) (BodyHealthInfo.getCalorieNormalInfo()[1] * 1000),
                (int) (BodyHealthInfo.getSkeletonNormalInfo()[1] * 1000),
                (int) (BodyHealthInfo.getFatNormalInfo()[1] * 1000),
                (int) (BodyHealthInfo.getWetNormalInfo()[1] * 1000),
                (int) (BodyHealthInfo.getMuscleNormalInfo()[1] * 1000),
                (int) (BodyHealthInfo.getEntrailsFatNormalInfo()[1] * 1000),
                (int) (BodyHealthInfo.getBmiNormalInfo()[1] * 1000) };
    }

    protected RecordBarDataHolder(
            int leftIco, int rightIco, int barWidth, RecordDayCount defaultSummary, BarDataTimeHelper helper) {
        super(leftIco, rightIco, barWidth, getMinMaxYn(), defaultSummary, helper);
    }

    @Override
    protected Object[] getShowDateArray(int sportOrSleep, int index) {
        // Ignores sportOrSleep and returns a one-element array holding the text for the entry at
        // getPosition().
        return new Object[] { getShowStr(list.get(getPosition()), index) };
    }

    protected abstract Object getShowStr(RecordDayCount summary, int index);
}
