/*
 * Month-level record bar holder that configures the parent RecordBarDataHolder. It supplies the
 * WIDTH_WEEK width, a RecordMonthCount for the current member starting at
 * TimeUtil.getNowDateNoDHMS(), and a RecordMonthTimeHelper. getShowStr returns null for every
 * index.
 */
package com.cymetro.wankasportwristlet.activity.analysis.bluetooth;

import com.cymetro.wankasportwristlet.activity.analysis.BarDataHolder;
import com.cymetro.wankasportwristlet.sql.table.MemberManager;
import com.cymetro.wankasportwristlet.util.TimeUtil;

class MonthRecordBarDataHolder extends RecordBarDataHolder {
    protected MonthRecordBarDataHolder(){
        super(0,1, BarDataHolder.WIDTH_WEEK,new RecordMonthCount(
                 MemberManager.getCurMember().getMemberId(),
                MemberManager.getCurMember().getType(),
                TimeUtil.getNowDateNoDHMS().getTime(),
                0),new RecordMonthTimeHelper());
    }

    @Override
    protected Object getShowStr(RecordDayCount record, int index) {
        return null;
    }
}
