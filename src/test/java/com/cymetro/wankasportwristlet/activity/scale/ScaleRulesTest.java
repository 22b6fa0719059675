/*
 * Tests the rules below the screens: parsing a reading the scale sends, claiming among candidate
 * rows, the day averages built by RecordDayCountDao, and showing weights in kg, jin and lb.
 * Readings are built either as bytes through `ScaleStandIn.reading` or as BodyFat rows through
 * `reading` below. All of them are timed from EARLY, one minute after today's start, so they fall
 * on today at any hour the tests run. Each test starts from emptied tables.
 */
package com.cymetro.wankasportwristlet.activity.scale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.activity.analysis.bluetooth.RecordDayCount;
import com.cymetro.wankasportwristlet.activity.analysis.bluetooth.RecordDayCountDao;
import com.cymetro.wankasportwristlet.entity.BodyFat;
import com.cymetro.wankasportwristlet.entity.Dev_Cheng_weight_struct;
import com.cymetro.wankasportwristlet.entity.Member;
import com.cymetro.wankasportwristlet.sql.table.BodyFatManager;
import com.cymetro.wankasportwristlet.sql.table.MemberManager;
import com.cymetro.wankasportwristlet.util.TimeUtil;
import com.cymetro.wankasportwristlet.util.WeightUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Calendar;
import java.util.List;

import standin.ScaleStandIn;

/** The rules the scale jobs rest on: reading a reading, claiming, day averages, weight units. */
@RunWith(AppTestRunner.class)
public class ScaleRulesTest {

    /** Today, 00:01. */
    private static final long EARLY = early();

    /** The database outlives a test here (DbHelper keeps it): each test starts with no readings. */
    @Before
    public void noReadings() {
        // Every count and average below assumes that only the rows the test inserts are present.
        BodyFatManager.deleteAll();
        new RecordDayCountDao().deleteRecords();
    }

    @Test
    public void aReadingIsReadFromItsThirtyTwoBytesAndAnUnsetClockOrNoWeightIsDropped() {
        byte[] bytes = ScaleStandIn.reading(ScaleStandIn.FLAG_UNCLAIMED, 0, 70001, EARLY / 1000, 72.3, 0, 40, 180, true);
        BodyFat read = Dev_Cheng_weight_struct.parseDev_Cheng_weight_struct(bytes).toBodyFat();
        assertEquals(1, read.getFlag());
        assertEquals(0, read.getUser_type());
        assertEquals(70001, read.getUser_id());
        // The bytes carry the time in seconds and the parsed reading holds milliseconds. EARLY is
        // a whole number of seconds, so it survives the round trip unchanged.
        assertEquals(EARLY, read.getTime());
        assertEquals(72.3, read.getWeight(), 1e-9);
        // 22.3 matches 72.3 / 1.80², which is about 22.31.
        assertEquals(22.3, read.getBmi(), 1e-9);
        assertEquals(40, read.getAge());
        assertEquals(1653, read.getCalorie(), 1e-9);

        // A reading with weight 0 makes the parser return null.
        assertNull(Dev_Cheng_weight_struct.parseDev_Cheng_weight_struct(
                ScaleStandIn.reading(0, 0, 1, EARLY / 1000, 0, 1, 40, 180, true)));
        // A timestamp on the date set below is taken as an unset scale clock, and that reading is
        // also dropped.
        Calendar unset = Calendar.getInstance();
        unset.set(2014, Calendar.JANUARY, 20);
        assertNull(Dev_Cheng_weight_struct.parseDev_Cheng_weight_struct(
                ScaleStandIn.reading(0, 0, 1, unset.getTimeInMillis() / 1000, 70, 1, 40, 180, true)));
    }

    @Test
    public void aClaimKeepsTheClaimantsReadingAndDropsTheOtherCandidates() {
        // Two rows are candidates for the 60.0 reading at EARLY, for 0/11 and 1/12. A separate
        // 61.0 reading for 1/12 comes a minute later. A count of 2 means readings are counted by
        // time and weight, not by row.
        BodyFatManager.insertBodyFat(reading(0, 11, 60.0, 0, EARLY, 1));
        BodyFatManager.insertBodyFat(reading(1, 12, 60.0, 0, EARLY, 1));
        BodyFatManager.insertBodyFat(reading(1, 12, 61.0, 0, EARLY + 60000, 1));
        assertEquals(2, BodyFatManager.queryUnclaimedNum());

        // Claiming by time and weight for type 1, id 12 clears that row's flag, removes the other
        // candidate of the same reading and leaves the 61.0 reading unclaimed.
        BodyFat claimed = BodyFatManager.claimBodyFat(EARLY, 60.0, 1, 12);
        assertEquals(0, claimed.getFlag());
        assertEquals(1, BodyFatManager.queryUnclaimedNum());
        assertEquals(0, BodyFatManager.queryUnclaimedBodyFatByTime(EARLY, 60.0).size());
        assertEquals(1, BodyFatManager.queryBodyFatTodayByMember(1, 12).size());
        assertEquals(0, BodyFatManager.queryBodyFatTodayByMember(0, 11).size());
    }

    @Test
    public void aDayAverageTakesTheMembersClaimedReadingsAndSkipsWhatWasNotMeasured() {
        Member me = MemberManager.getCurMember();
        // Only the first two rows are the user's own type and claimed. The third has flag 1, and
        // the fourth has the other type. The weight average is (60 + 62) / 2 = 61, while the fat
        // average skips the 0 of the second row and is 20.0.
        BodyFatManager.insertBodyFat(reading(me.getType(), me.getMemberId(), 60.0, 20.0, EARLY, 0));
        BodyFatManager.insertBodyFat(reading(me.getType(), me.getMemberId(), 62.0, 0, EARLY + 60000, 0));
        BodyFatManager.insertBodyFat(reading(me.getType(), me.getMemberId(), 70.0, 30.0, EARLY + 120000, 1));
        BodyFatManager.insertBodyFat(reading(1 - me.getType(), me.getMemberId(), 80.0, 30.0, EARLY + 180000, 0));

        RecordDayCountDao days = new RecordDayCountDao();
        // `generateCount` builds the day records from the readings before they are read.
        days.generateCount();
        List<RecordDayCount> all = days.findAllRecords();
        // Today is taken as the last record.
        RecordDayCount today = all.get(all.size() - 1);
        assertEquals(61.0, today.getAverage_weight(), 1e-9);
        assertEquals(20.0, today.getAverage_fat(), 1e-9);
    }

    @Test
    public void weightsAreShownInTheChosenUnit() {
        // A jin is half a kilo, so 59.3 kg shows as 118.6jin. 59.0 kg is 130.07 lb, shown as
        // 130.0lb. 59.37 kg shows as 59.3, so the digit is cut, not rounded up.
        WeightUnit.setUnit(WeightUnit.Unit.UNIT_JIN);
        assertEquals("118.6jin", WeightUnit.getNumStr1(59.3) + WeightUnit.getUnitStr());
        WeightUnit.setUnit(WeightUnit.Unit.UNIT_LB);
        assertEquals("130.0lb", WeightUnit.getNumStr1(59.0) + WeightUnit.getUnitStr());
        WeightUnit.setUnit(WeightUnit.Unit.UNIT_KG);
        assertEquals("59.3kg", WeightUnit.getNumStr1(59.37) + WeightUnit.getUnitStr());
        assertEquals(WeightUnit.Unit.UNIT_KG, WeightUnit.getUnit());
    }

    /**
     * Only the member, weight, fat, time and flag vary. Flag 1 marks an unclaimed candidate and 0
     * a claimed reading, matching what the claim and parse tests above check.
     */
    private static BodyFat reading(int type, int id, double weight, double fat, long time, int flag) {
        return new BodyFat(0, 30, 1, id, type, weight, fat, 0, 0, 0, 0, 0, 0, time, 0, flag);
    }

    /**
     * One minute after the day start that TimeUtil gives for the current time, so EARLY plus a few
     * minutes stays within today.
     */
    private static long early() {
        return TimeUtil.long2LongDayStart(System.currentTimeMillis()) + 60000;
    }
}
