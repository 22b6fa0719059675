/*
 * Builds raw 16-byte band records by hand and checks what the sport and sleep parsers make of
 * them. Bytes 0 to 3 hold the record time as minutes since the epoch, little-endian, and each type
 * lays out the rest in its own way. A record stamped with an early time, as left by a band whose
 * clock was never set, must give null from both parsers.
 */
package com.cymetro.wankasportwristlet.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cymetro.wankasportwristlet.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Calendar;

/** The band's 16-byte sport (0x05) and sleep (0x06) records as the app reads them. */
@RunWith(AppTestRunner.class)
public class BandRecordParsingTest {

    @Test
    public void sportRecordReadsLittleEndianFieldsAndCaloriesInHundreds() {
        byte[] r = record(time(2026, Calendar.MAY, 4, 7, 30));
        le(r, 4, 70000, 4);     // steps
        le(r, 8, 51234, 4);     // distance
        le(r, 12, 0x0102, 2);   // calories / 100
        le(r, 14, 45, 2);       // minutes
        Sport_Info_Struct sport = Sport_Info_Struct.parseSportInfo(r);
        assertEquals("2026-05-04 07:30:00", sport.getTimeStamp());
        assertEquals(70000, sport.getSteps());
        assertEquals(51234, sport.getDistance());
        // 0x0102 is 258, and 258 * 100 gives 25800 calories.
        assertEquals(25800, sport.getCalories());
        assertEquals(45, sport.getSustain_mins());
    }

    @Test
    public void sleepRecordReadsUnsignedBytes() {
        byte[] r = record(time(2026, Calendar.MAY, 4, 2, 5));
        le(r, 4, 500, 2);
        // 200 and 0xF0 are above 127, so they check that the sleep parser reads bytes unsigned:
        // 0xF0 becomes 240, not -16.
        r[8] = (byte) 200;
        r[10] = (byte) 0xF0;
        // Byte 14 carries the device status, read back as 4.
        r[14] = 4;
        Wanka_WristSleepRaw sleep = Wanka_WristSleepRaw.parseSleepInfo(r);
        assertEquals("2026-05-04 02:05:00", sleep.getStartSecsStr());
        assertEquals(500, sleep.getStepsTotalNum());
        assertEquals(200, sleep.getSlopeTotalNum());
        assertEquals(240, sleep.getNoMotionTotalNum());
        assertEquals(4, sleep.getDevStatus());
    }

    @Test
    public void recordsFromTheBandsUnsetClockAreDropped() {
        // An early time, which both parsers must treat as the band's unset clock and reject.
        byte[] r = record(time(2014, Calendar.JANUARY, 20, 12, 0));
        le(r, 4, 100, 4);
        assertNull(Sport_Info_Struct.parseSportInfo(r));
        assertNull(Wanka_WristSleepRaw.parseSleepInfo(r));
    }

    /**
     * clear() zeroes seconds and milliseconds before set, so the result is local-time millis on a
     * whole minute, and parsed timestamps end in :00.
     */
    private static long time(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hour, minute);
        return c.getTimeInMillis();
    }

    /**
     * Stores the time as whole minutes since the epoch in bytes 0 to 3; the rest stay zero for the
     * caller to fill.
     */
    private static byte[] record(long millis) {
        byte[] r = new byte[16];
        le(r, 0, (int) (millis / 60000), 4);
        return r;
    }

    /**
     * Writes the low n bytes of value least significant first; with n = 2 and 0x0102, b[at] = 2
     * and b[at+1] = 1.
     */
    private static void le(byte[] b, int at, int value, int n) {
        for (int i = 0; i < n; i++) {
            b[at + i] = (byte) (value >>> (8 * i));
        }
    }
}
