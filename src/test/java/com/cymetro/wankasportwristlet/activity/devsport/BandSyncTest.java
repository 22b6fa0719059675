/*
 * Loads the band with two sport records and a night of sleep records, launches the app with the
 * band's address stored, waits for the link, then pulls down on the band tab to start a sync. Once
 * the band has enough acknowledgements from the phone, it checks that the day's steps and sleep
 * length are stored in SportDBManager and SleepDBManager and shown on the tab. pullDown and find
 * are package-visible helpers.
 */
package com.cymetro.wankasportwristlet.activity.devsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.ble.BandWorld;
import com.cymetro.wankasportwristlet.sql.table.SleepDBManager;
import com.cymetro.wankasportwristlet.sql.table.SportDBManager;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;
import com.cymetro.wankasportwristlet.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.BandStandIn;

/** Pull to refresh on the band tab → the band pushes its sport and sleep records → stored, sleep analysed, shown. */
@RunWith(AppTestRunner.class)
public class BandSyncTest {

    @Test
    public void pullToRefreshStoresAndShowsTheBandsRecords() throws Exception {
        Launcher.grantManifestPermissions();
        BandWorld world = new BandWorld();
        long today = TimeUtil.long2LongDayStart(System.currentTimeMillis());
        // the band counts the day's running totals
        for (int hour = 8; hour < 10; hour++) {
            // Records at 08:00 and 09:00 hold running totals, 2500 then 5000 steps, so the day's
            // total equals the last record, 5000.
            world.band.sportRecords.add(BandStandIn.sportRecord(today + hour * 3600000L, 2500 * (hour - 7), 1800 * (hour - 7), 9000 * (hour - 7), 30));
        }
        // worn and still from 23:00 to 06:55, then awake
        for (long t = today - 3600000L; t < today + 7 * 3600000L; t += 300000L) {
            // Starts one hour before today, 23:00 the day before, in 5 minute steps up to 06:55:
            // 96 records of the still pattern.
            world.band.sleepRecords.add(BandStandIn.sleepRecord(t, 0, 1, 40, 5, 0));
        }
        // 12 more records from 07:00 to 07:55 with the awake pattern.
        for (long t = today + 7 * 3600000L; t < today + 8 * 3600000L; t += 300000L) {
            world.band.sleepRecords.add(BandStandIn.sleepRecord(t, 300, 90, 0, 0, 0));
        }
        SharedPreferenceUtils.getInstance().setBlueToothAddress(1, BandWorld.ADDRESS);
        Activity main = new Launcher(null).launchFromLauncher();
        // Waits for the band to be given user info, then runs a second more before the tab is
        // opened.
        assertTrue(BandWorld.until(20000, () -> world.band.userInfo != null));
        BandWorld.run(1000);

        main.findViewById(R.id.dev_sport_tab).performClick();
        BandWorld.run(500);
        // The pull layout is found by type anywhere in the window rather than by id.
        PtrLayout ptr = find(main.getWindow().getDecorView(), PtrLayout.class);
        pullDown(ptr);
        // Waits up to 60 s for at least 10 acknowledgements, written as 1 + 1 + 8; what the band
        // received is the failure message.
        assertTrue(world.band.received.toString(), BandWorld.until(60000, () -> world.band.acksFromPhone.size() >= 1 + 1 + 8));
        // Sleep totals may land after the acks, so they are polled for separately; this wait is
        // not asserted itself.
        BandWorld.until(10000, () -> SleepDBManager.getADaySleepData(System.currentTimeMillis()).getTotalSleepLenth() > 0);

        assertEquals(5000, SportDBManager.getADaySportData(System.currentTimeMillis()).getTotalSteps());
        assertTrue(((TextView) main.findViewById(R.id.tv_nowday_sport_sum)).getText().toString().contains("5000"));
        // 7 * 3600 = 25200 seconds, so at least seven hours of sleep must be stored.
        assertTrue(SleepDBManager.getADaySleepData(System.currentTimeMillis()).getTotalSleepLenth() >= 7 * 3600);
        assertTrue(((TextView) main.findViewById(R.id.tv_nowday_sleep_sum)).getText().toString().startsWith("8h"));
    }

    /** A finger pulls the band tab's content down and lets go. */
    static void pullDown(View ptr) {
        // The finger goes down at a quarter of the height, moves 40 px every 10 ms for 20 steps,
        // 800 px in all, and lifts 300 ms after the down.
        long down = SystemClock.uptimeMillis();
        float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 4f;
        ptr.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 40, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, x, y + 800, 0));
    }

    /**
     * Searches depth-first in child order and returns the first view of the type, or null if there
     * is none.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
