/*
 * Changes three settings on the band settings screen and treats the save row's visibility as the
 * save state: it is shown while a change is pending and gone once the save completes. The test
 * then opens a fresh settings screen to check that the unit is read back from what was saved.
 */
package com.cymetro.wankasportwristlet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.ble.BandWorld;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Side menu → band settings → imperial units, 24-hour clock and a call alert without vibration → save → the band keeps them (0x67), the screen the unit. */
@RunWith(AppTestRunner.class)
public class BandSettingsTest {

    @Test
    public void savedSettingsReachTheBand() throws Exception {
        Launcher launcher = new Launcher(null);
        BandWorld world = new BandWorld();
        Activity main = world.launchLinked(launcher);

        Activity settings = launcher.openMenuRow(main, 1);
        View save = settings.findViewById(R.id.save_layout);
        // the unit alone is a change to save
        settings.findViewById(R.id.imperial_unit).performClick();
        // The save row appears as soon as the unit changes, before any other setting is touched.
        assertEquals(View.VISIBLE, save.getVisibility());
        settings.findViewById(R.id.hour_system_24).performClick();
        CheckBox callShake = (CheckBox) settings.findViewById(R.id.call_shake);
        CheckBox callLight = (CheckBox) settings.findViewById(R.id.call_light);
        // The checkboxes start in whatever state was stored, so each is clicked only when needed.
        // The result is that call_shake ends unchecked and call_light ends checked.
        if (callShake.isChecked()) {
            callShake.performClick();
        }
        if (!callLight.isChecked()) {
            callLight.performClick();
        }
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();

        // The save row disappearing is the sign that the save has finished; the check fails if
        // that has not happened within 10000.
        assertTrue(BandWorld.until(10000, () -> save.getVisibility() == View.GONE));
        // Only the block's length of 14 and its first two values are checked; the other twelve are
        // not asserted.
        assertEquals(14, world.band.settings.length);
        assertEquals(1, world.band.settings[0]);
        assertEquals(0x02, world.band.settings[1]);

        // Finishing the first screen and opening a new one shows that the unit comes from the
        // saved state, not from the views that the clicks changed.
        settings.finish();
        Activity again = launcher.openMenuRow(main, 1);
        assertTrue("the unit is kept", ((RadioButton) again.findViewById(R.id.imperial_unit)).isChecked());
    }
}
