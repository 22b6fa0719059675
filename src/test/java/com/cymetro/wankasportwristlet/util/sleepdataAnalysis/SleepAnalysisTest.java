/*
 * Feeds synthetic 5-minute raw sleep records into the source table and runs the day's sleep
 * analysis on them. Each record's steps, no-motion count and same-x count describe one stretch of
 * the night. The first test contrasts a worn band with one whose same-x count equals its no-motion
 * count; the second puts a restless hour in the middle of the night. Results are read back for
 * today from the analysed sleep table.
 */
package com.cymetro.wankasportwristlet.util.sleepdataAnalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cymetro.common.util.DateTimeUtil;
import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.entity.Wanka_WristSleepRaw;
import com.cymetro.wankasportwristlet.sql.table.SleepDBManager;
import com.cymetro.wankasportwristlet.sql.table.SourceSleepDBManager;
import com.cymetro.wankasportwristlet.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;


/** The night's analysis of the band's 5-minute records: a worn, still night is sleep; a band left lying still is not; a restless hour is awake. */
@RunWith(AppTestRunner.class)
public class SleepAnalysisTest {

    @Test
    public void aWornStillNightIsSleepAndABandLyingStillIsNot() {
        // Records are placed relative to local midnight today, starting one hour before it.
        long today = TimeUtil.long2LongDayStart(System.currentTimeMillis());
        // last night, worn: no steps, few turns, motionless samples, changing x axis; awake from 07:00
        store(today - 3600000L, today + 7 * 3600000L, 0, 40, 5);
        // From 07:00 to 08:00, 300 steps per record and no still samples end the night.
        store(today + 7 * 3600000L, today + 8 * 3600000L, 300, 0, 0);
        SleepArithmeticUtils.getInstance().sleepDataAnalysis(DateTimeUtil.getCurrDateStr());
        // Eight hours of sleep from 23:00 to 07:00, in seconds: 8 * 3600 = 28800.
        assertEquals(8 * 3600, SleepDBManager.getADaySleepData(System.currentTimeMillis()).getTotalSleepLenth());

        // the same hours, but the band lay on a table: the x axis never changed
        SourceSleepDBManager.removeAll();
        // Same stretch, but the same-x count of 40 matches the no-motion count, and the analysis
        // must score no sleep at all.
        store(today - 3600000L, today + 7 * 3600000L, 0, 40, 40);
        store(today + 7 * 3600000L, today + 8 * 3600000L, 300, 0, 0);
        SleepArithmeticUtils.getInstance().sleepDataAnalysis(DateTimeUtil.getCurrDateStr());
        assertEquals(0, SleepDBManager.getADaySleepData(System.currentTimeMillis()).getTotalSleepLenth());
    }

    @Test
    public void aRestlessHourInTheNightIsAwake() {
        long today = TimeUtil.long2LongDayStart(System.currentTimeMillis());
        store(today - 3600000L, today + 2 * 3600000L, 0, 40, 5);
        // One hour from 02:00 with a few steps and low still counts, between two still, worn
        // stretches.
        store(today + 2 * 3600000L, today + 3 * 3600000L, 8, 5, 5);
        store(today + 3 * 3600000L, today + 7 * 3600000L, 0, 40, 5);
        store(today + 7 * 3600000L, today + 8 * 3600000L, 300, 0, 0);
        SleepArithmeticUtils.getInstance().sleepDataAnalysis(DateTimeUtil.getCurrDateStr());
        assertTrue(SleepDBManager.getADaySleepData(System.currentTimeMillis()).getTotalWakeUpLength() > 0);
    }

    /**
     * Writes one record per 300000 ms in [from, to): minutes since the epoch in bytes 0 to 3,
     * steps in bytes 4 and 5, and a byte 8 value of 90 with steps or 1 without. The no-motion
     * count goes in byte 10 and the same-x count in byte 11. Each record is parsed and stored in
     * the source table.
     */
    private static void store(long from, long to, int steps, int noMotion, int xSame) {
        for (long t = from; t < to; t += 300000L) {
            byte[] r = new byte[16];
            int mins = (int) (t / 60000);
            r[0] = (byte) mins;
            r[1] = (byte) (mins >> 8);
            r[2] = (byte) (mins >> 16);
            r[3] = (byte) (mins >> 24);
            r[4] = (byte) steps;
            r[5] = (byte) (steps >> 8);
            r[8] = (byte) (steps > 0 ? 90 : 1);
            r[10] = (byte) noMotion;
            r[11] = (byte) xSame;
            SourceSleepDBManager.addSleep(Wanka_WristSleepRaw.parseSleepInfo(r));
        }
    }
}
