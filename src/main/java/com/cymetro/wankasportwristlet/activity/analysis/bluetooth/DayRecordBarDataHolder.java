/*
 * Day-level record bar holder that configures the parent RecordBarDataHolder. It supplies the day
 * width, a RecordDayCount for the current member's id and type dated today with the time cleared,
 * and a RecordDayTimeHelper. getShowStr returns null for every index.
 */
package com.cymetro.wankasportwristlet.activity.analysis.bluetooth;

import com.cymetro.wankasportwristlet.activity.analysis.BarDataHolder;
import com.cymetro.wankasportwristlet.sql.table.MemberManager;
import com.cymetro.wankasportwristlet.util.TimeUtil;

class DayRecordBarDataHolder extends RecordBarDataHolder {

    protected DayRecordBarDataHolder() {
        super(1,0, BarDataHolder.WIDTH_DAY,new RecordDayCount(
                MemberManager.getCurMember().getMemberId(),
                MemberManager.getCurMember().getType(),
                        TimeUtil.getNowDateNoHMS().getTime(),0),new RecordDayTimeHelper());
    }

    @Override
    protected Object getShowStr(RecordDayCount record, int index) {

        return null;
    }
}
