/*
 * Keeps one GPS-only summary row per user and date with distance, calories, duration and a single
 * stale flag. needUpdateData marks a day stale. generateDaySummary recomputes every flagged row of
 * the current user by summing that day's GPS sport sections, then clears the flag and saves.
 * Missing days come back as unsaved blank rows until saved.
 */
package com.cymetro.wankasportwristlet.sql.table;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.entity.SportSections;
import com.cymetro.wankasportwristlet.sql.DbHelper;
import com.cymetro.wankasportwristlet.sql.greendao.GpsDaySummary;
import com.cymetro.wankasportwristlet.sql.greendao.GpsDaySummaryDao;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.TimeUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Date;
import java.util.List;

public class GpsDaySummaryManager {

    public static GpsDaySummaryDao getDao() {
        return DbHelper.getSession().getGpsDaySummaryDao();
    }

    public static GpsDaySummary getDaySummaryFromDbOrNew(Date date) {
        List<GpsDaySummary> list = getDao().queryBuilder()
                .where(
                        GpsDaySummaryDao.Properties.UserId.eq(App.getUserId_2()),
                        GpsDaySummaryDao.Properties.Date.eq(date))
                .list();
        // Returns the first matching row, or an in-memory blank row with a null id that is stored
        // only when saved.
        return list.size() > 0 ? list.get(0) : newEmptyDaySummary(date);
    }

    public static GpsDaySummary newEmptyDaySummary(Date date) {
        return new GpsDaySummary(null, App.getUserId_2(), date,
                0, 0, 0,
                false);
    }

    public static long save(GpsDaySummary gpsDaySummary) {
        return getDao().insertOrReplace(gpsDaySummary);
    }

    public static void needUpdateData(Date date, boolean updateSport) {
        GpsDaySummary day = GpsDaySummaryManager.getDaySummaryFromDbOrNew(date);
        // A day whose flag is already set is not written again; a blank day gets its row here.
        updateSport = updateSport && !day.getNeedUpdateSport();
        if (updateSport) {
            day.setNeedUpdateSport(true);
            GpsDaySummaryManager.save(day);
        }
    }

    /**
     * Days dated after now are excluded and results are oldest first; a negative limit means no
     * cap.
     */
    public static List<GpsDaySummary> getAllDaySummary(int limit) {
        QueryBuilder<GpsDaySummary> builder = getDao().queryBuilder()
                .where(
                        GpsDaySummaryDao.Properties.UserId.eq(App.getUserId_2()),
                        GpsDaySummaryDao.Properties.Date.le(new Date())
                ).orderAsc(GpsDaySummaryDao.Properties.Date);
        if (limit >= 0) {
            builder.limit(limit);
        }
        return builder.list();
    }

    public static void generateDaySummary() {
        long start = System.currentTimeMillis();

        List<GpsDaySummary> listSport = getDao().queryBuilder()
                .where(
                        GpsDaySummaryDao.Properties.UserId.eq(App.getUserId_2()),
                        GpsDaySummaryDao.Properties.NeedUpdateSport.eq(true))
                .list();
        for (GpsDaySummary s : listSport) {
            countADaySummarySport(s);
            L.wGps("计算运动：", TimeUtil.date2String(s.getDate()));
        }

        L.wGps("生成一天概要数据耗时：", TimeUtil.deltaTime(start));
    }

    public static void countADaySummarySport(GpsDaySummary daySummary) {

        int[] ymd = TimeUtil.date2ymd(daySummary.getDate());
        // The date parts are passed as plain ints, without the year offset or month shift the band
        // lookups in DaySummaryManager apply.
        List<SportSections> gpsDataList = SportSectionsDao.getADayGpsData(ymd[0], ymd[1], ymd[2]);
        int distanceGps = 0;
        int caloriesGps = 0;
        int sportDurationGps = 0;

        for (SportSections s : gpsDataList) {
            distanceGps += s.getData1();
            caloriesGps += s.getCalorie();
            // Duration is summed from data2 of each section, not from its start and end times; a
            // day with no sections stores zeros.
            sportDurationGps += s.getData2();
        }

        daySummary.setDistance(distanceGps);
        daySummary.setCalorie(caloriesGps);
        daySummary.setSportDuration(sportDurationGps);

        // Clearing the flag stops generateDaySummary from picking this day again until
        // needUpdateData marks it.
        daySummary.setNeedUpdateSport(false);
        GpsDaySummaryManager.save(daySummary);
    }
}
