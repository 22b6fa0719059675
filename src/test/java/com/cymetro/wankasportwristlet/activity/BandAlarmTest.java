/*
 * Drives the alarm screens end to end through Launcher. The editor is opened as an activity that
 * returns a result, its result is handed back by hand, and the saved alarm is checked in
 * world.band's stored alarms.
 */
package com.cymetro.wankasportwristlet.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.ble.BandWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

/** Side menu → alarms → add an alarm on two weekdays → save → the band keeps it (0x69). */
@RunWith(AppTestRunner.class)
public class BandAlarmTest {

    @Test
    public void anAddedAlarmReachesTheBand() throws Exception {
        Launcher launcher = new Launcher(null);
        BandWorld world = new BandWorld();
        Activity main = world.launchLinked(launcher);

        // Row 2 of the side menu leads to the alarm list; BandSettingsTest uses row 1 for the band
        // settings.
        Activity clock = launcher.openMenuRow(main, 2);

        clock.findViewById(R.id.rl_add_clock).performClick();
        // The add button starts the editor for a result, so the editor is taken from the pending
        // results rather than from getNextStartedActivity. Its request intent is kept so that
        // receiveResult below can answer that same request.
        ShadowActivity.IntentForResult add = shadowOf(clock).getNextStartedActivityForResult();
        Activity editor = launcher.open(add.intent);
        editor.findViewById(R.id.rl_chongfuri).performClick();
        ListView days = (ListView) editor.findViewById(R.id.lv_weekday);
        // Rows 0 and 2 of the weekday list are the two days picked; which weekdays these are
        // depends on the list's order.
        days.performItemClick(days.getChildAt(0), 0, 0);
        days.performItemClick(days.getChildAt(2), 2, 2);
        editor.findViewById(R.id.btn_add_week_sure).performClick();
        editor.findViewById(R.id.base_right_btn).performClick();
        assertTrue(editor.isFinishing());
        // Robolectric does not return a finished activity's result by itself. This line hands the
        // editor's result code and intent back to the clock screen under the original request.
        shadowOf(clock).receiveResult(add.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        BandWorld.run(300);

        clock.findViewById(R.id.sava_clock_layout).performClick();
        // Waits up to 10000 for the band to hold an alarm; assertTrue fails the test if that never
        // happens.
        assertTrue(BandWorld.until(10000, () -> !world.band.alarms.isEmpty()));
        assertEquals(1, world.band.alarms.size());
        // A size of exactly 1 rules out a duplicate entry, and the stored values are then compared
        // one by one.
        assertArrayEquals(new int[]{0x85, 8, 8}, world.band.alarms.get(0));
    }
}
