/*
 * Turns dates into bar labels and index distances for day, week and month views, and builds all
 * three period lists from one list of daily summaries. generateData walks the daily list in date
 * order. It inserts empty days for gaps and up to today, clones the first day and each Monday or
 * first day of a month as a new bucket, and merges the other days into the open bucket. The
 * finished lists go to the three holders through setDaySummaryList. Subclasses choose the delta
 * and label methods, and the static helpers hold the shared Calendar arithmetic and resource
 * lookups.
 */
package com.cymetro.wankasportwristlet.activity.analysis;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.TimeUtil;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 用于日/周/月数据的生成和显示日期的整理
 * 将所有时间显示的dateFormat统一成一个类
 *
 */
public abstract class BarDataTimeHelper {
    /**
     * Label for one bar; BarDataHolder.getBarData calls it for every entry.
     */
    public abstract String getDateStr(Date date);
    /**
     * Distance in periods from rangeStart to rangeEnd, which BarDataHolder.getPosition uses as a
     * list index.
     */
    public abstract int getDelta(Date rangeStart, Date rangeEnd);
    public abstract String getDateStrForShare(Date date);

    /**
     * 从原始数据转换为日数据
     *
     * @param dayHolder   输出的日数据
     * @param weekHolder  输出的周数据
     * @param monthHolder 输出的月数据
     */
    public static <T extends ISummary<T>> void generateData(BarDataHolder<T> dayHolder, BarDataHolder<T> weekHolder,
                                                            BarDataHolder<T> monthHolder, ISummary.Helper<T> helper) {
        long time = System.currentTimeMillis();
        // Copied so that inserting gap days leaves the helper's list untouched. The gap logic
        // assumes ascending date order.
        List<T> daySummaryList = new ArrayList<>(helper.getAllSummary());
        if (daySummaryList.size() == 0) {
            // With no stored data, an empty summary for today is used, so each of the three lists
            // gets at least one entry.
            daySummaryList.add(helper.newSummary(TimeUtil.getNowDateNoHMS()));
        }
        List<T> weekSummaryList = new ArrayList<>();
        List<T> monthSummaryList = new ArrayList<>();
        L.p("读取到的数据：", daySummaryList.toString());
        T weekTemp = null;
        T monthTemp = null;
        long lastMs = 0;
        for (int i = 0; i < daySummaryList.size(); i++) {
            T day = daySummaryList.get(i);
            long ms = day.getDate().getTime();
            // A gap of two or more whole days between consecutive entries triggers filling; for
            // example, entries on day 1 and day 4 are 3 days apart.
            if (lastMs != 0 && ((ms - lastMs) / 1000 / 60 / 60 / 24) > 1) {
                //补齐缺少的日期后,重新处理当前下标
                int addCount = addEmptySummary(lastMs, ms, i, daySummaryList, helper);
                // The empty days were inserted at index i in ascending order. Because the returned
                // count is 0, i goes back by one, and the loop increment revisits index i, which
                // now holds the first inserted day (for example day 2 before days 3 and 4).
                i -= addCount + 1;
            } else {
                // At the last entry, empty days are appended after it up to today, with the end
                // given as tomorrow's midnight.
                if (i == daySummaryList.size() - 1) {
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);
                    c.add(Calendar.DAY_OF_YEAR, 1);
                    // Index i + 1 is past the end at first, so today is appended and each earlier
                    // day is then inserted before it, leaving the tail ascending; the loop then
                    // goes on over these new entries.
                    addEmptySummary(ms, c.getTimeInMillis(), i + 1, daySummaryList, helper);
                }

                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(ms);
                int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
                int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);

                // The first entry or any Monday starts a new week bucket from a clone; other days
                // are merged into the open bucket, so a list that begins mid-week gets a partial
                // first week.
                if (weekTemp == null || dayOfWeek == Calendar.MONDAY) {
                    weekTemp = day.clone();
                    weekSummaryList.add(weekTemp);
                } else {
                    weekTemp.addOtherDaySummary(day);
                }

                // Same bucketing for months, split on day 1 of the month.
                if (monthTemp == null || dayOfMonth == 1) {
                    monthTemp = day.clone();
                    monthSummaryList.add(monthTemp);
                } else {
                    monthTemp.addOtherDaySummary(day);
                }
                // lastMs is updated only for processed entries, so after a gap fill the revisited
                // day is compared against the same predecessor.
                lastMs = ms;
            }
        }
        dayHolder.setDaySummaryList(daySummaryList);
        weekHolder.setDaySummaryList(weekSummaryList);
        monthHolder.setDaySummaryList(monthSummaryList);
        L.p("生成日/周/月数据耗时：", TimeUtil.deltaTime(time));
    }

    /**
     * 在下标i处补齐startMs和endMs之间缺少的日期
     *
     * @return 始终返回0
     */
    private static <T extends ISummary<T>> int addEmptySummary(long startMs, long endMs, int i,
                                                               List<T> daySummaryList, ISummary.Helper<T> helper) {
        //不足的天数添加为0
        Calendar lastCal = TimeUtil.long2C(startMs);
        // Starts one day before endMs and walks backwards while strictly after startMs, so neither
        // end day is added. Each day is inserted at i ahead of the ones added before it, which
        // keeps them ascending.
        Calendar addCal = TimeUtil.long2C(endMs - 1000 * 60 * 60 * 24);
        int j = 0;
        while (addCal.compareTo(lastCal) > 0) {
            T day = helper.newSummary(addCal.getTime());
            if (i >= daySummaryList.size()) {
                daySummaryList.add(day);
            } else {
                daySummaryList.add(i, day);
            }
            addCal.add(Calendar.DAY_OF_YEAR, -1);
        }
        return j;
    }

    /**
     * 返回该星期的显示文本:本周、上周或起止日期
     *
     * @param date 每周一的日期
     */
    public static String toWeekStr(Date date, String outTemplate) {
        long inDateLong = date.getTime();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long currDay = c.getTimeInMillis();

        // Stepping back from Sunday makes the Monday lookup land on the Monday before today,
        // whichever day the Calendar week starts on.
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            c.add(Calendar.DAY_OF_YEAR, -1);
        }
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        long currMonday = c.getTimeInMillis();

        // One week before this Monday marks the start of last week.
        c.add(Calendar.WEEK_OF_MONTH, -1);
        long lastMonday = c.getTimeInMillis();

        String string;
        //如果在本周一到今天之间,返回本周
        if (inDateLong <= currDay && inDateLong >= currMonday) {
            string = App.getInstance().getString(R.string.wanka_192);
        } else if (inDateLong < currMonday && inDateLong >= lastMonday) {
            string = App.getInstance().getString(R.string.wanka_193);
        } else {
            c.setTimeInMillis(inDateLong);
            //周一到周六时,同时显示该周结束的周日
            if(c.get(Calendar.DAY_OF_WEEK)>=Calendar.MONDAY && c.get(Calendar.DAY_OF_WEEK)<=Calendar.SATURDAY) {
                c.add(Calendar.WEEK_OF_YEAR, 1);
                c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                string = TimeUtil.long2String(inDateLong, outTemplate) + "\n" + TimeUtil.long2String(c.getTimeInMillis(), outTemplate);
            } else {
                string = TimeUtil.long2String(inDateLong, outTemplate);
            }
        }
        return string;
    }

    /**
     * 转换为月,如果是今个月返回本月。否则,如果是一月,
     * 返回年份加月份,如果不是一月,返回一月,二月....
     *
     * @param date 某个月的一天
     */
    public static String toMonthStr(Date date) {
        Calendar c = Calendar.getInstance();
        // Today's month and year are read before the Calendar is reused for the given date.
        int currMonth = c.get(Calendar.MONTH);
        int currYear = c.get(Calendar.YEAR);

        c.setTime(date);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);

        // January of any year other than the current one is prefixed with its year and the
        // year-unit string, which marks where the years change on the chart. Other months show the
        // locale's short month name.
        return month == currMonth && currYear == year ? App.getInstance().getString(R.string.zhou_benyue)
                : (month == Calendar.JANUARY ? year + App.getInstance().getString(R.string.nian) +
                DateFormatSymbols.getInstance().getShortMonths()[month]
                : DateFormatSymbols.getInstance().getShortMonths()[month]);
    }

    public static String toDayStr(Date date, String outTemplate, boolean needMonDay) {
        long inDateLong = date.getTime();
        // Whole 24-hour periods from the date to now, truncated. For a date at midnight, 15:00
        // that day gives 0, and 15:00 the next day gives 39 / 24 = 1.
        int days = (int) ((System.currentTimeMillis() - inDateLong) / (24 * 1000 * 60 * 60));
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(inDateLong);

        return days == 0 ? App.getInstance().getString(R.string.zhou_jintian)
                : days == 1 ? App.getInstance().getString(R.string.zuotian_2)
                : needMonDay && c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY ? DateFormatSymbols.getInstance().getShortWeekdays()[Calendar.MONDAY]
                : TimeUtil.long2String(inDateLong, outTemplate);
    }

    /**
     * 获取两个时间的距离周
     *
     * @param start
     * @param end
     * @return 上一个周/本周/下一个周之类的周索引
     */
    public static int getDeltaWeek(Date start, Date end) {
        // Both instants move back one day and then to the Sunday of their Calendar week. The
        // difference in days divided by 7 gives the whole weeks between the two Sundays.
        long startTime = start.getTime() - 24 * 1000 * 60 * 60;
        long endTime = end.getTime() - 24 * 1000 * 60 * 60;

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(startTime);
        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        startTime = c.getTimeInMillis();

        c.setTimeInMillis(endTime);
        c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        endTime = c.getTimeInMillis();

        return (int) ((endTime - startTime) / (24 * 1000 * 60 * 60) / 7);
    }

    /**
     * 获取两个时间的距离天
     *
     * @param start
     * @param end
     * @return
     */
    public static int getDeltaDay(Date start, Date end) {
        // Truncated toward zero: 36 hours gives 1, and an end before the start gives a negative
        // count.
        return (int) ((end.getTime() - start.getTime()) / (24 * 1000 * 60 * 60));
    }

    /**
     * 获取两个时间的距离月
     *
     * @param start
     * @param end
     * @return
     */
    public static int getDeltaMonth(Date start, Date end) {
        Calendar c = Calendar.getInstance();
        c.setTime(start);
        int startYear = c.get(Calendar.YEAR);
        int startMonth = c.get(Calendar.MONTH);

        c.setTime(end);
        int endYear = c.get(Calendar.YEAR);
        int endMonth = c.get(Calendar.MONTH);

        // Counts calendar months regardless of the day. The last day of one month to the first of
        // the next gives 1, and December to January of the next year gives (y+1)*12 + 0 - (y*12 +
        // 11) = 1.
        return endYear * 12 + endMonth - (startYear * 12 + startMonth);
    }

    /**
     * 如果在返回内,返回true
     *
     * @param date       给出的日期
     * @param rangeStart 范围开始
     * @param rangeEnd   范围结束
     * @return 如在返回内,返回true
     */
    public static boolean isInRange(Date date, Date rangeStart, Date rangeEnd) {
        long inDate = date.getTime();
        // Both bounds are inclusive.
        return inDate >= rangeStart.getTime() && inDate <= rangeEnd.getTime();
    }
}
