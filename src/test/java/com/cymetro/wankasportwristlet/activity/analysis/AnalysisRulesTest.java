/*
 * Checks BarDataTimeHelper.generateData, which takes day summaries from an ISummary.Helper and
 * fills three holders. The day holder gets one summary a day from the first stored day to today,
 * the week holder one per Monday-started week, and the month holder one per calendar month, with
 * distance and calorie summed. The helper's newSummary supplies the zero summaries for days
 * without data. Its generateDaySummary does nothing, so the three stored summaries are the only
 * input. The second test pins the TimeUtil and delta helpers the bars rest on: rollover past a
 * month's and a year's end, and week boundaries falling between Sunday and Monday.
 */
package com.cymetro.wankasportwristlet.activity.analysis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.sql.greendao.GpsDaySummary;
import com.cymetro.wankasportwristlet.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The day, week and month bars made from the stored day summaries, and the time helpers they rest on. */
@RunWith(AppTestRunner.class)
public class AnalysisRulesTest {

    private static GpsDaySummary day(String date, int metres) {
        // Calorie is set to ten times the metres, so a week holding 600 m must show 6000.
        return new GpsDaySummary(null, "10000", TimeUtil.string2Date(date, "yyyy-MM-dd"), metres, metres * 10, metres, false);
    }

    private static String dateOf(GpsDaySummary s) {
        return TimeUtil.date2String(s.getDate(), "yyyy-MM-dd");
    }

    @Test
    public void daysAreFilledToTodayAndSummedIntoMondayWeeksAndMonths() {
        final List<GpsDaySummary> stored = Arrays.asList(
                day("2025-11-28", 100), day("2025-12-01", 200), day("2025-12-02", 400)); // Friday, Monday, Tuesday
        BarDataHolder<GpsDaySummary> days = new DayGpsBarDataHolder();
        BarDataHolder<GpsDaySummary> weeks = new WeekGpsBarDataHolder();
        BarDataHolder<GpsDaySummary> months = new MonthGpsBarDataHolder();
        BarDataTimeHelper.generateData(days, weeks, months, new ISummary.Helper<GpsDaySummary>() {
            @Override
            public GpsDaySummary newSummary(Date date) {
                return new GpsDaySummary(null, "10000", date, 0, 0, 0, false);
            }

            @Override
            public List<GpsDaySummary> getAllSummary() {
                return stored;
            }

            @Override
            public void generateDaySummary() {
            }
        });

        List<GpsDaySummary> d = days.getDaySummaryList();
        // Traced: the 28th is index 0, the 29th index 1, the 30th index 2 filled with 0, and
        // Monday 1 December index 3 with 200.
        assertEquals("2025-11-29", dateOf(d.get(1)));
        assertEquals(0, (int) d.get(2).getDistance());
        assertEquals(200, (int) d.get(3).getDistance());
        assertEquals(TimeUtil.getNowString("yyyy-MM-dd"), dateOf(d.get(d.size() - 1)));
        // Both ends are counted, so the list holds the day difference plus one.
        assertEquals(BarDataTimeHelper.getDeltaDay(d.get(0).getDate(), TimeUtil.getNowDateNoHMS()) + 1, d.size());

        List<GpsDaySummary> w = weeks.getDaySummaryList();
        // Friday 28 November sits alone in its week with 100; the week of Monday 1 December sums
        // 200 + 400 = 600.
        assertEquals(100, (int) w.get(0).getDistance());
        assertEquals("2025-12-01", dateOf(w.get(1)));
        assertEquals(600, (int) w.get(1).getDistance());
        assertEquals(6000, (int) w.get(1).getCalorie());
        // Weeks with no stored days are still generated, each dated by its Monday, here 8
        // December.
        assertEquals("2025-12-08", dateOf(w.get(2)));

        List<GpsDaySummary> m = months.getDaySummaryList();
        // November holds 100 and December 600, and January 2026 is still present with 0, though
        // nothing was stored in it.
        assertEquals(100, (int) m.get(0).getDistance());
        assertEquals("2025-12-01", dateOf(m.get(1)));
        assertEquals(600, (int) m.get(1).getDistance());
        assertEquals("2026-01-01", dateOf(m.get(2)));
        assertEquals(0, (int) m.get(2).getDistance());
    }

    @Test
    public void timeHelpers() {
        // a day's GPS sections run to the next day, past a month's and a year's end
        assertEquals("2026-01-01", TimeUtil.ymd2String(2025, 11, 32, "yyyy-MM-dd"));
        // string2ymd returns the month zero-based as well, so 31 December comes back as 11.
        assertArrayEquals(new int[] {2025, 11, 31}, TimeUtil.string2ymd("2025-12-31 23:59:59", TimeUtil.DEFAULT_PATTERN));
        // 3725 seconds = 1 h, 2 min, 5 s.
        assertArrayEquals(new int[] {1, 2, 5}, TimeUtil.s2hms(3725));
        Date sunday = TimeUtil.string2Date("2025-11-30", "yyyy-MM-dd");
        Date monday = TimeUtil.string2Date("2025-12-01", "yyyy-MM-dd");
        Date nextSunday = TimeUtil.string2Date("2025-12-07", "yyyy-MM-dd");
        // A Monday and the following Sunday are in the same week, while Sunday and the next day,
        // Monday, are a week apart, so weeks start on Monday.
        assertEquals(0, BarDataTimeHelper.getDeltaWeek(monday, nextSunday));
        assertEquals(1, BarDataTimeHelper.getDeltaWeek(sunday, monday));
        // Across 30 November to 1 December one month boundary is crossed, and two Sundays are 7
        // days apart.
        assertEquals(1, BarDataTimeHelper.getDeltaMonth(sunday, monday));
        assertEquals(7, BarDataTimeHelper.getDeltaDay(sunday, nextSunday));
    }
}
