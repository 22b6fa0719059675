/*
 * Sets the idle reminder through its screen and checks that the bytes world.band keeps match what
 * the screen shows afterwards. The compared values are the on/off state read from the switch's
 * drawable, the interval, and the start and end times.
 */
package com.cymetro.wankasportwristlet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.ble.BandWorld;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Side menu → alarms → idle reminder tab → switch, 45 min picked → save → the band keeps it (0x6C) as the screen shows it. */
@RunWith(AppTestRunner.class)
public class BandIdleReminderTest {

    @Test
    public void theIdleReminderReachesTheBand() throws Exception {
        Launcher launcher = new Launcher(null);
        BandWorld world = new BandWorld();
        Activity main = world.launchLinked(launcher);

        Activity screen = launcher.openMenuRow(main, 2);
        // Switches to the idle reminder tab; idle(1) runs the main looper for a second before the
        // tab's views are used.
        screen.findViewById(R.id.textViewSpace).performClick();
        Launcher.idle(1);
        android.view.View onOff = screen.findViewById(R.id.btn_start_remind);
        onOff.performClick();
        // The switch's state is read from the drawable it was last given, with open_icon meaning
        // on. This way the check holds whichever state the tap left, and shownOn is later compared
        // with byte 0.
        int shownOn = shadowOf(onOff.getBackground()).getCreatedFromResId() == R.drawable.open_icon ? 1 : 0;
        screen.findViewById(R.id.rl_unsport_time).performClick();
        Launcher.idle(1);
        // Dragging one row up from the stored 30min gives the 45min asserted below, a step of 15
        // minutes per row.
        Launcher.drag(screen.findViewById(R.id.NumberPickerView1), 1);   // opens at the stored 30min
        screen.findViewById(R.id.ok).performClick();
        screen.findViewById(R.id.sava_space_layout).performClick();

        assertTrue(BandWorld.until(10000, () -> world.band.reminder != null));
        String shown = Launcher.text(screen, R.id.tv_unsport_time) + "|" + Launcher.text(screen, R.id.tv_start_time) + "|" + Launcher.text(screen, R.id.tv_over_time);
        byte[] r = world.band.reminder;
        assertEquals(shownOn, r[0]);
        assertEquals("45min|08:00|18:00", shown);
        // Bytes 1 to 6 mirror the screen: 45 for the interval, 8 and 0 for 08:00, 18 and 0 for
        // 18:00, and a trailing 0.
        assertEquals("[45, 8, 0, 18, 0, 0]", java.util.Arrays.toString(java.util.Arrays.copyOfRange(r, 1, 7)));
    }
}
