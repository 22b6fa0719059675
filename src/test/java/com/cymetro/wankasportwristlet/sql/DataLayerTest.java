/*
 * Checks the local database through DbHelper. The schema must create every listed table, and a GPS
 * point must survive an insert and a query through its DAO. The unique keys must make
 * insertOrReplace overwrite family and member rows rather than duplicate them.
 */
package com.cymetro.wankasportwristlet.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.sql.greendao.DaoSession;
import com.cymetro.wankasportwristlet.sql.greendao.Family;
import com.cymetro.wankasportwristlet.sql.greendao.FamilyDao;
import com.cymetro.wankasportwristlet.sql.greendao.GpsPoint;
import com.cymetro.wankasportwristlet.sql.greendao.GpsPointDao;
import com.cymetro.wankasportwristlet.sql.greendao.NormalMember;
import com.cymetro.wankasportwristlet.util.SqlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Date;
import java.util.List;

/** The local database that every job stores into: DbHelper's schema, the DAOs and their unique rows. */
@RunWith(AppTestRunner.class)
public class DataLayerTest {

    @Test
    public void schemaHoldsEveryTableAndDaosRoundTrip() {
        SQLiteDatabase db = DbHelper.getDb();
        // Names are checked exactly as created, upper- and lower-case alike.
        for (String table : new String[]{"DAY_SUMMARY", "GPS_DAY_SUMMARY", "GPS_POINT", "FAMILY", "NORMAL_MEMBER",
                "FAMILY_MEMBER_MAP", "sportsections", "user_info", "circle", "activityforcicle", "sourcesleepdata"}) {
            assertTrue(table, SqlUtil.isExistsTable(table, db));
        }
        GpsPointDao points = DbHelper.getSession().getGpsPointDao();
        // A fixed time makes the Date comparison after the round trip exact.
        Date time = new Date(1700000000000L);
        // A null id lets the DAO assign the key on insert.
        points.insert(new GpsPoint(null, "s1", 0, 22.5, 113.9, 12.0, 3.5, time));
        List<GpsPoint> read = points.queryBuilder().where(GpsPointDao.Properties.SportId.eq("s1")).list();
        assertEquals(1, read.size());
        // A zero delta means the longitude must come back with no change at all.
        assertEquals(113.9, read.get(0).getLongitude(), 0);
        assertEquals(time, read.get(0).getTime());
    }

    @Test
    public void oneFamilyRowPerLoginAndOneMemberRowPerLoginAndMember() {
        DaoSession session = DbHelper.getSession();
        FamilyDao families = session.getFamilyDao();
        // Same login id with another name and value; the one row per login is replaced, so only
        // Renamed remains.
        families.insertOrReplace(new Family(null, "20001", 7, "Home", "20001", 1, new Date(), "", "", new Date()));
        families.insertOrReplace(new Family(null, "20001", 7, "Renamed", "20001", 2, new Date(), "", "", new Date()));
        List<Family> rows = families.queryBuilder().where(FamilyDao.Properties.LoginId.eq("20001")).list();
        assertEquals(1, rows.size());
        assertEquals("Renamed", rows.get(0).getFamilyName());

        session.getNormalMemberDao().insertOrReplace(new NormalMember(null, "20001", 3, "", "1990-01-01", 170f, 60f, 1, ""));
        session.getNormalMemberDao().insertOrReplace(new NormalMember(null, "20001", 3, "", "1990-01-01", 170f, 61f, 1, ""));
        session.getNormalMemberDao().insertOrReplace(new NormalMember(null, "20001", 4, "", "1990-01-01", 160f, 50f, 0, ""));
        // Both member 3 rows for login 20001 collapse to one, and member 4 adds a second, giving
        // two rows.
        assertEquals(2, session.getNormalMemberDao().count());
    }
}
