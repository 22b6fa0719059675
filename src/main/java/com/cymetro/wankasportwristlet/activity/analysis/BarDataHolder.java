/*
 * Holds one period's list of summaries (day, week or month) for a bar chart, together with its bar
 * layout, the index of the selected bar and the label formats read from string-array resources.
 * The list starts with the default summary and is replaced through setDaySummaryList, which keeps
 * the selection at the same distance from the end and drops the chart data that getBarData builds
 * lazily from the list and the time helper's labels. getPosition normalises the stored index on
 * every read. The range, day-count and subclass value methods all read the entry at that
 * normalised index.
 */
package com.cymetro.wankasportwristlet.activity.analysis;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.util.TimeUtil;
import com.cymetro.wankasportwristlet.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 保存柱形图的配置信息(如宽度等)
 *
 */

public abstract class BarDataHolder<T extends ISummary> {
    public static final String OUT_TEMPLATE_MM_DD = "MM/dd";
    /**
     * Read from resources while the class initialises, so App.getInstance() must be usable before
     * this class is first touched.
     */
    public static final String OUT_TEMPLATE_MM_DD_WITH_UNIT = App.getInstance().getResString(R.string.list_head_date_temlate);
    /**
     * Bar widths are converted from dp to pixels once, when the class loads.
     */
    public static final int WIDTH_DAY = Util.dp2px(32);
    public static final int WIDTH_WEEK = Util.dp2px(40);
    public static final int WIDTH_MONTH = Util.dp2px(40);


    private int mLeftIco, mRightIco;
    private int mBarWidth;
    private BarDataTimeHelper mBarDataTimeHelper;

    /**
     * Entries in the order they were set; after generateData they are in ascending date order.
     */
    protected List<T> list = new ArrayList<>();
    /**
     * -1 means the last entry. Read it through getPosition, which normalises it.
     */
    protected int position = -1;
    private T defaultSummary;
    private int[] minMaxYn;

    //显示日期/时间的格式
    //0为运动,1为睡眠
    protected String[][] showDateFormats;

    protected BarDataHolder(int leftIco, int rightIco, int barWidth, int[] minMaxYn,
                            T defaultSummary, BarDataTimeHelper helper, int... strArrResIds) {
        mLeftIco = leftIco;
        mRightIco = rightIco;
        mBarWidth = barWidth;
        mBarDataTimeHelper = helper;
        this.defaultSummary = defaultSummary;
        // Seeding the list lets getPosition and the range methods work before generated data
        // arrives.
        list.add(defaultSummary);
        this.minMaxYn = minMaxYn;

        // One format array per resource id, in argument order. GPS holders pass a single id, so
        // they only have row 0.
        showDateFormats = new String[strArrResIds.length][];
        for (int i = 0; i < strArrResIds.length; i++) {
            showDateFormats[i] = App.getInstance().getResources().getStringArray(strArrResIds[i]);
        }
    }

    public BarDataTimeHelper getTimeHelper() {
        return mBarDataTimeHelper;
    }

    /**
     * Cached chart data. It stays null until getBarData builds it and is reset whenever the list
     * is replaced.
     */
    BarData barData = null;

    public BarData getBarData() {
        // Built once from the current list, with each bar labelled by the time helper's
        // getDateStr.
        if (barData == null) {
            barData = new BarData(minMaxYn);
            for (T day : list) {
                barData.add(mBarDataTimeHelper.getDateStr(day.getDate()), day.getBarData());
            }
        }
        return barData;
    }

    /**
     * An index of -1 or one past the end becomes the last entry, any value below -1 becomes 0, and
     * an empty list gives -1; the result is written back. For size 5: -1 → 4, 7 → 4, -3 → 0, 2 →
     * 2.
     */
    public int getPosition() {
        if (list.size() > 0) {
            if (position == -1 || position >= list.size()) {
                position = list.size() - 1;
            } else if (position < -1){
                position = 0;
            }
        } else {
            position = -1;
        }

        return position;
    }
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 根据时间获取下标
     * 如果在这个时间段内,返回当前下标
     * 否则返回从第一条数据到rangeEnd的间距
     *
     * @param rangeStart
     * @param rangeEnd
     * @return 如果没有数据, 返回-1
     */
    public int getPosition(Date rangeStart, Date rangeEnd) {
        int position;
        if (list.size() == 0) {
            position = -1;
        } else {
            // Calling getPosition here also normalises the stored index.
            Date currDate = list.get(getPosition()).getDate();
            //如果在当前时间之间,返回当前下标
            if (BarDataTimeHelper.isInRange(currDate, rangeStart, rangeEnd)) {
                position = getPosition();
            } else {
                // Outside the range, the helper's count of days or months from the first entry to
                // rangeEnd becomes the index; it is not clamped to the list size here.
                position = mBarDataTimeHelper.getDelta(list.get(0).getDate(), rangeEnd);
            }
        }

        return position;
    }

    /**
     * 获取当前显示的日期范围.<br/>
     * 用时间的根据range进行定位
     *
     * @return 始终返回两个元素的数组,第一个时间较小,第二个较大
     */
    public Date[] getCurrShowDateRange() {
        // Expects a non-empty list, because getPosition returns -1 for an empty one.
        Date[] result = new Date[2];
        result[0] = list.get(getPosition()).getDate();
        if (getPosition() < list.size() - 1) {
            // The range ends one day before the next entry starts. For example, a week starting on
            // a Monday whose successor starts the next Monday ends on the Sunday in between.
            result[1] = new Date(list.get(getPosition() + 1).getDate().getTime() - 24 * 60 * 60 * 1000);
        } else if (getPosition() == list.size() - 1) {
            // The last entry's range runs up to today at midnight.
            result[1] = TimeUtil.getNowDateNoHMS();
        }
        return result;
    }

    /**
     * 获取显示范围的天数
     *
     * @return 当前的天数, DayDevBarDataHolder总是返回1
     */
    public int getDayCount() {
        // Otherwise the result is the whole days between the range ends plus one, so a
        // Monday-to-Sunday range gives 6 + 1 = 7.
        return this instanceof DayDevBarDataHolder ? 1
                : BarDataTimeHelper.getDeltaDay(getCurrShowDateRange()[0], getCurrShowDateRange()[1]) + 1;
    }

    public List<T> getDaySummaryList() {
        return list;
    }

    /**
     * 设置生成的数据
     *
     * @param list 数据
     */
    public void setDaySummaryList(List<T> list) {
        // Keeps the selection at the same distance from the end: delta = old size - position, new
        // position = new size - delta. For example, old size 10, position 7, new size 12 gives 9.
        // A negative result is later turned by getPosition into 0, or into the last entry when it
        // is -1.
        int delta = (this.list.size()) - getPosition();
        this.list = list;
        position = list.size() - delta;
        // Dropping the cache makes getBarData rebuild the chart from the new list.
        barData = null;
        System.gc();
    }

    /**
     * sportOrSleep selects the resource row, and position selects the entry within that row.
     */
    public String getShowDateFormat(int sportOrSleep, int position) {
        return showDateFormats[sportOrSleep][position];
    }

    public int getShowDateSize(int sportOrSleep) {
        return showDateFormats[sportOrSleep].length;
    }

    /**
     * Returns the display values for the selected entry; each subclass defines what the slots
     * hold.
     */
    protected abstract Object[] getShowDateArray(int sportOrSleep, int index);

    public int getLeftIco() {
        return mLeftIco;
    }

    public int getRightIco() {
        return mRightIco;
    }

    public int getBarWidth() {
        return mBarWidth;
    }
}
