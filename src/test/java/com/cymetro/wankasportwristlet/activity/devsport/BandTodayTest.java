/*
 * Gives BandWorld's band one sport session and a night of sleep records, launches the app linked
 * to it, and checks the figures once the records have reached the sleep table. The sport record is
 * at 08:00 today. The sleep records run every 5 min from 23:00 the night before, followed by an
 * hour of records with other values. Each ring's screen is opened from the intent that its click
 * queued on the main activity.
 */
package com.cymetro.wankasportwristlet.activity.devsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.ble.BandWorld;
import com.cymetro.wankasportwristlet.sql.table.SleepDBManager;
import com.cymetro.wankasportwristlet.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.BandStandIn;

/**
 * After the band's records came in, the band tab and the rings' sport and sleep screens show their figures;
 * a session's minutes read as minutes (105 min: 1 h 45 min).
 */
@RunWith(AppTestRunner.class)
public class BandTodayTest {

    @Test
    public void ringsOpenTodaysSportAndSleep() throws Exception {
        Launcher launcher = new Launcher(null);
        BandWorld world = new BandWorld();
        // The start of today. Every record time below is an offset from it, so that today -
        // 3600000 falls at 23:00 on the day before.
        long today = TimeUtil.long2LongDayStart(System.currentTimeMillis());
        world.band.sportRecords.add(BandStandIn.sportRecord(today + 8 * 3600000L, 1234, 900, 5000, 105));
        // 96 records, 5 min apart, from 23:00 up to but not including 07:00.
        for (long t = today - 3600000L; t < today + 7 * 3600000L; t += 300000L) {
            world.band.sleepRecords.add(BandStandIn.sleepRecord(t, 0, 1, 40, 5, 0));
        }
        // Twelve records from 07:00 to 07:55 with other values. The 07:00 end time asserted below
        // means these must not lengthen the sleep.
        for (long t = today + 7 * 3600000L; t < today + 8 * 3600000L; t += 300000L) {
            world.band.sleepRecords.add(BandStandIn.sleepRecord(t, 300, 90, 0, 0, 0));
        }
        BandWorld.inFront();
        Activity main = world.launchLinked(launcher);
        main.findViewById(R.id.dev_sport_tab).performClick();
        // Polls until today's stored sleep has a length above zero, with 60000 as the limit. On
        // failure the message shows what the band received, the phone's acks and the record count.
        assertTrue(world.band.received + " " + world.band.acksFromPhone + " " + world.band.sleepRecords.size(), BandWorld.until(60000, () -> SleepDBManager.getADaySleepData(System.currentTimeMillis()).getTotalSleepLenth() > 0));
        BandWorld.run(500);
        // 105 min gives 105 / 60 = 1 h and 105 % 60 = 45 min.
        assertEquals("Active time: 1h45min", Launcher.text(main, R.id.tv_sport_time));

        main.findViewById(R.id.home_yundongmapan_Home_SportCircle_View).performClick();
        Activity sport = launcher.open(shadowOf(main).getNextStartedActivity());
        assertEquals("1234", Launcher.text(sport, R.id.tv_today_sport_steps));
        // Hour and minute fields are joined with "|" so that one assert checks both halves of 105
        // min.
        assertEquals("1|45", Launcher.text(sport, R.id.tv_today_sport_time_hour) + "|" + Launcher.text(sport, R.id.tv_today_sport_time_minute));

        main.findViewById(R.id.home_yundongmapan_Home_SleepCircle_View).performClick();
        Activity sleep = launcher.open(shadowOf(main).getNextStartedActivity());
        assertEquals("23:00", Launcher.text(sleep, R.id.tv_today_sleep_begintime));
        assertEquals("07:00", Launcher.text(sleep, R.id.tv_today_sleep_endtime));
    }
}
