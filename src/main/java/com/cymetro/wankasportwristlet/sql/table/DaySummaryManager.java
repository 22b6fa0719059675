/*
 * Keeps one daily summary row per user and date, holding sport totals, sleep durations and two
 * flags that mark the sport or sleep part as stale. needUpdateData sets a flag; generateDaySummary
 * later finds the current user's flagged rows and recomputes each one through
 * countADaySummarySport or countADaySummarySleep. Those methods copy totals from SportDBManager or
 * SleepDBManager, clear the flag and save. Rows are created lazily: getDaySummaryFromDbOrNew hands
 * back an unsaved blank row when none exists, and save's insertOrReplace persists it. Every query
 * filters by App.getUserId_2().
 */
package com.cymetro.wankasportwristlet.sql.table;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.entity.ADaySleepData;
import com.cymetro.wankasportwristlet.entity.ADaySportData;
import com.cymetro.wankasportwristlet.entity.SportSections;
import com.cymetro.wankasportwristlet.sql.DbHelper;
import com.cymetro.wankasportwristlet.sql.greendao.DaySummary;
import com.cymetro.wankasportwristlet.sql.greendao.DaySummaryDao;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.TimeUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Date;
import java.util.List;

public class DaySummaryManager {

    public static DaySummaryDao getDao() {
        return DbHelper.getSession().getDaySummaryDao();
    }

    /**
     * If several rows share the user and date, the first one returned wins; with no match the
     * blank row has a null id and lives only in memory until save is called.
     */
    public static DaySummary getDaySummaryFromDbOrNew(Date date) {
        List<DaySummary> list = getDao().queryBuilder()
                .where(
                        DaySummaryDao.Properties.UserId.eq(App.getUserId_2()),
                        DaySummaryDao.Properties.Date.eq(date))
                .list();
        return list.size() > 0 ? list.get(0) : newEmptyDaySummary(date);
    }

    public static DaySummary newEmptyDaySummary(Date date) {
        // The null id lets greenDAO assign the key on insert; all numbers start at zero and both
        // stale flags start false.
        return new DaySummary(null, App.getUserId_2(), date,
                0, 0, 0,
                0, 0, 0,
                0, 0,
                false, false);
    }

    public static long save(DaySummary daySummary) {
        // Returns the row id; a row whose key already exists is overwritten rather than
        // duplicated.
        return getDao().insertOrReplace(daySummary);
    }

    public static void needUpdateData(Date date, boolean updateSport, boolean updateSleep) {
        DaySummary day = DaySummaryManager.getDaySummaryFromDbOrNew(date);
        // Only flags that are not already set count as a change. For example, updateSport true
        // with a stored sport flag already true becomes false, and if updateSleep is also false
        // nothing is written.
        updateSport = updateSport && !day.getNeedUpdateSport();
        updateSleep = updateSleep && !day.getNeedUpdateSleep();
        if (updateSport) {
            day.setNeedUpdateSport(true);
        }
        if (updateSleep) {
            day.setNeedUpdateSleep(true);
        }
        // Saves at most once; this is also the point where a blank day first gets a row.
        if (updateSleep || updateSport) {
            DaySummaryManager.save(day);
        }
    }

    public static List<DaySummary> getDaySummaryList(String dateStr, int curPageNum) {
        // Page numbers start at 1; zero or negative pages throw.
        if (curPageNum < 1) {
            throw new RuntimeException("页码=" + curPageNum + ",要大于等于1");
        } else {
            int onePageCount = 10;
            // With 10 rows per page, page 3 skips 20 rows and returns rows 21 to 30 of the days on
            // or before dateStr, oldest first.
            int jump = (curPageNum - 1) * onePageCount;
            return getDao().queryBuilder()
                    .where(
                            DaySummaryDao.Properties.UserId.eq(App.getUserId_2()),
                            DaySummaryDao.Properties.Date.le(TimeUtil.string2Date(dateStr, "yyyy-MM-dd")))
                    .orderAsc(DaySummaryDao.Properties.Date)
                    .limit(onePageCount).offset(jump)
                    .list();
        }
    }

    /**
     * Rows dated after now are left out; a negative limit means no cap.
     */
    public static List<DaySummary> getAllDaySummary(int limit, boolean orderDateAsc) {
        QueryBuilder<DaySummary> builder = DaySummaryManager.getDao().queryBuilder()
                .where(
                        DaySummaryDao.Properties.UserId.eq(App.getUserId_2()),
                        DaySummaryDao.Properties.Date.le(new Date())
                );
        if (orderDateAsc) {
            builder.orderAsc(DaySummaryDao.Properties.Date);
        } else {
            builder.orderDesc(DaySummaryDao.Properties.Date);
        }
        if (limit >= 0) {
            builder.limit(limit);
        }
        return builder.list();
    }

    /**
     * The sport pass runs before the sleep pass, and the sleep query is issued after the sport
     * pass has saved its rows. A day flagged for both is recomputed and saved twice, once per
     * pass.
     */
    public static void generateDaySummary() {
        long start = System.currentTimeMillis();

        List<DaySummary> listSport = DaySummaryManager.getDao().queryBuilder()
                .where(DaySummaryDao.Properties.UserId.eq(App.getUserId_2()),
                        DaySummaryDao.Properties.NeedUpdateSport.eq(true))
                .list();
        for (DaySummary s : listSport) {
            countADaySummarySport(s);
            L.wGps("计算运动：", TimeUtil.date2String(s.getDate()));
        }

        List<DaySummary> listSleep = DaySummaryManager.getDao().queryBuilder()
                .where(DaySummaryDao.Properties.UserId.eq(App.getUserId_2()),
                        DaySummaryDao.Properties.NeedUpdateSleep.eq(true))
                .list();
        for (DaySummary s : listSleep) {
            countADaySummarySleep(s);
            L.wGps("计算睡眠：", TimeUtil.date2String(s.getDate()));
        }

        L.wGps("生成一天概要数据耗时：", TimeUtil.deltaTime(start));
    }

    public static void countADaySummarySleep(DaySummary daySummary) {
        int[] ymd = TimeUtil.date2ymd(daySummary.getDate());
        // The year is passed as an offset from 2000 and the month plus one, all three narrowed to
        // byte, the same shape the sport lookup below uses.
        ADaySleepData aDaySleepData = SleepDBManager.getADaySleepData((byte) (ymd[0] - 2000), (byte) (ymd[1] + 1), (byte) (int) ymd[2]);
        daySummary.setSleepDeepDuration(aDaySleepData.getTotalDeepLenth());
        daySummary.setSleepShallowDuration(aDaySleepData.getTotalShallowLenth());
        daySummary.setSleepWakeupDuration(aDaySleepData.getTotalWakeUpLength());
        daySummary.setSleepWakeupTimes(aDaySleepData.getTotalWakeUpTimes());

        // Clearing the flag before saving means generateDaySummary skips this day until
        // needUpdateData marks it again.
        daySummary.setNeedUpdateSleep(false);
        DaySummaryManager.save(daySummary);
    }

    public static void countADaySummarySport(DaySummary daySummary) {
        int[] ymd = TimeUtil.date2ymd(daySummary.getDate());

        //简化的运动，不包括户外运动数据。
        ADaySportData aDaySportData = SportDBManager.getADaySportData((byte) (ymd[0] - 2000), (byte) (ymd[1] + 1), (byte) (int) ymd[2]);
        int distanceDev = aDaySportData.getTotalDistance();
        int caloriesDev = aDaySportData.getTotalCalories();
        int sportDurationDev = aDaySportData.getTotalTime();
        daySummary.setDistance(distanceDev);
        daySummary.setCalorie(caloriesDev);
        daySummary.setSportDuration(sportDurationDev);
        // Steps are taken from the same device totals as distance, calories and duration.
        daySummary.setSportStep(aDaySportData.getTotalSteps());

        daySummary.setNeedUpdateSport(false);
        DaySummaryManager.save(daySummary);
    }

    /**
     * 一天的运动数据组成为：
     * 手环运动数据 + GPS运动数据 - 手环和GPS交叉数据
     * 【这样做是为了不计算过2遍】
     * 通过计算一天的GPS运动片段总和减交叉部分得到，交叉检索的是所有GPS一天的运动数据总和。
     */
    @Deprecated
    public static void countADaySummarySportWithGps(DaySummary daySummary, int year, int month, int day) {
        // Sums every GPS section of the day and, for each section, the band's own totals inside
        // that section's time window, so the overlap can be subtracted below.
        List<SportSections> gpsDataList = SportSectionsDao.getADayGpsData(year, month, day);
        int distanceGps = 0;
        int caloriesGps = 0;
        int sportDurationGps = 0;

        int distanceSame = 0;
        int caloriesSame = 0;
        int sportDurationSame = 0;

        for (SportSections s : gpsDataList) {
            distanceGps   += s.getData1();
            caloriesGps   += s.getCalorie();
            // Section length is parsed end time minus parsed start time, divided by 1000.
            sportDurationGps += (TimeUtil.string2Long(s.getEndTime())
                    - TimeUtil.string2Long(s.getStartTime())) / 1000;

            L.p("GPS::>>>", s.getStartTime(), s.getEndTime());
            // The returned array is read as distance, calories, duration at indexes 0, 1 and 2.
            int[] total = SportDBManager.getRangeTotalDistanceCaloriesDuration(
                                s.getStartTime(), s.getEndTime());
            L.p("手环：>>>", total[0], total[1], total[2]);
            distanceSame += total[0];
            caloriesSame += total[1];
            sportDurationSame += total[2];
        }
        //简化的运动，不包括户外运动数据。
        ADaySportData aDaySportData = SportDBManager.getADaySportData((byte) (year - 2000), (byte) (month + 1), (byte) day);
        int distanceDev = aDaySportData.getTotalDistance();
        int caloriesDev = aDaySportData.getTotalCalories();
        int sportDurationDev = aDaySportData.getTotalTime();

        L.p(distanceGps, caloriesGps, sportDurationGps);
        L.p(distanceDev, caloriesDev, sportDurationDev);
        L.p(distanceSame, caloriesSame, sportDurationSame);

        // For example, band distance 5000, GPS distance 3000 and overlapping band distance 2000
        // give 5000 + 3000 - 2000 = 6000.
        int distance = distanceDev + distanceGps - distanceSame;
        int calories = caloriesDev + caloriesGps - caloriesSame;
        int sportDuration = sportDurationDev + sportDurationGps - sportDurationSame;

        // A null summary is loaded or created for the given year, month and day, so callers may
        // pass null.
        if (daySummary == null) {
            daySummary = getDaySummaryFromDbOrNew(TimeUtil.ymd2Date(year, month, day));
        }

        daySummary.setDistance(distance);
        daySummary.setCalorie(calories);
        daySummary.setSportDuration(sportDuration);
        daySummary.setSportStep(aDaySportData.getTotalSteps());

        daySummary.setNeedUpdateSport(false);
        DaySummaryManager.save(daySummary);
    }
}
