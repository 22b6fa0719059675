/*
 * Stores and reads GPS track points grouped by sport id. saveDBLoc records each Location with a
 * route index, speed and the current time. getAllPointDataById reads one sport's points through a
 * raw cursor ordered by time, and deleteById removes them. getSportSection builds a SportSections
 * record whose end time is now.
 */
package com.cymetro.wankasportwristlet.sql.table;

import android.database.Cursor;
import android.location.Location;

import com.baidu.mapapi.model.LatLng;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.activity.gps.PointData;
import com.cymetro.wankasportwristlet.entity.SportSections;
import com.cymetro.wankasportwristlet.sql.DbHelper;
import com.cymetro.wankasportwristlet.sql.greendao.GpsPoint;
import com.cymetro.wankasportwristlet.sql.greendao.GpsPointDao;
import com.cymetro.wankasportwristlet.util.TimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GpsPointManager {

    public static GpsPointDao getDao() {
        return DbHelper.getSession().getGpsPointDao();
    }

    public static long saveDBLoc(String sportId, int route, Location loc, double speed) {
        // Altitude is narrowed to float and then boxed as Double, so it keeps only float
        // precision.
        Double altitude = new Double((float) loc.getAltitude());
        GpsPoint point = new GpsPoint(null, sportId, route, loc.getLatitude(), loc.getLongitude(), altitude, speed, new Date());
        return getDao().insertOrReplace(point);
    }

    public static LatLng getLastLL() {
        // Takes the newest point by time with no user or sport filter; returns null when the table
        // has no points.
        List<GpsPoint> list = getDao().queryBuilder()
                .orderDesc(GpsPointDao.Properties.Time)
                .limit(1)
                .list();
        LatLng latLng = null;
        if (list.size() > 0) {
            latLng = new LatLng(list.get(0).getLatitude(), list.get(0).getLongitude());
        }
        return latLng;

    }

    public static List<PointData> getAllPointDataById(String sportId) {
        List<PointData> list = new ArrayList<>();
        // The five columns are selected in the order the loop reads them by index, filtered by
        // sport id and sorted by time ascending.
        Cursor cursor = getDao().getDatabase().query("GPS_POINT",
                new String[] {GpsPointDao.Properties.Latitude.columnName,
                        GpsPointDao.Properties.Longitude.columnName,
                        GpsPointDao.Properties.Altitude.columnName,
                        GpsPointDao.Properties.Speed.columnName,
                        GpsPointDao.Properties.Route.columnName
                },
                GpsPointDao.Properties.SportId.columnName + "=?",
                new String[] {sportId},
                null, null,
                GpsPointDao.Properties.Time.columnName);
        while (cursor.moveToNext()) {
            // The third argument is the fixed value 10 rather than the altitude selected at index
            // 2; speed and route come from indexes 3 and 4.
            list.add(new PointData(
                    cursor.getDouble(0),
                    cursor.getDouble(1),
                    10,
                    cursor.getDouble(3),
                    cursor.getInt(4)));
        }
        cursor.close();
        return list;
    }

    public static List<GpsPoint> getAllDataById(String sportId) {
        return getDao().queryBuilder().where(GpsPointDao.Properties.SportId.eq(sportId)).list();
    }

    public static void deleteById(String sportId) {

        getDao().queryBuilder().where(
                GpsPointDao.Properties.SportId.eq(sportId)
        ).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public static SportSections getSportSection(String sportId, double distance, int sportDuration, double calorie, String startTime, int sportType, int goals) {
        // The end time is the moment of the call. Calorie and distance are cut toward zero by the
        // int casts, so a distance of 1234.9 is stored as 1234; goals is stored as text.
        return new SportSections(App.getUserId_2(),
                    sportId,

                    startTime,
                    TimeUtil.getNowString(),

                    sportType,
                    (int) calorie,
                    0,

                    (int) distance,
                    sportDuration,

                    ""+goals
            );
    }
}
