/*
 * Contract for bucketing a summary type into weeks and months: clone starts a bucket,
 * addOtherDaySummary merges a later day into it, and getDate and getBarData give label dates and
 * bar values.
 */
package com.cymetro.wankasportwristlet.activity.analysis;

import java.util.Date;
import java.util.List;

/**
 *DaySummary和GpsDaySummary周/月数据的格式不一样，直接使用
 *会编译能通过，但是使用超类引用却不行。
 *
 */
public interface ISummary<T extends ISummary> {

    public interface Helper<T extends ISummary> {
        T newSummary(Date date);
        List<T> getAllSummary();
        void generateDaySummary();
    }

    T clone();

    void addOtherDaySummary(T week);

    Date getDate();

    /** 柱形图使用的数据 */
    int[] getBarData();
}
