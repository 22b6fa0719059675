/*
 * Sets the answer that world.band gives before the app launches. The test then opens band settings
 * from side-menu row 1, opens device information from the settings screen's right-hand title
 * button, and reads the three texts back.
 */
package com.cymetro.wankasportwristlet.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.ble.BandWorld;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.BandStandIn;

/** Band settings → device information shows what the band answered to 0x03. */
@RunWith(AppTestRunner.class)
public class BandDeviceInfoTest {

    @Test
    public void deviceInformationShowsTheBandsAnswer() throws Exception {
        Launcher launcher = new Launcher(null);
        BandWorld world = new BandWorld();
        // Set before launching, so every answer the app can receive already carries these values.
        world.band.devInfo = BandStandIn.devInfo('H', "21", "34", "K1");
        Activity main = world.launchLinked(launcher);

        Activity settings = launcher.openMenuRow(main, 1);
        settings.findViewById(R.id.base_right_imagebtn).performClick();
        Activity info = launcher.open(shadowOf(settings).getNextStartedActivity());

        assertEquals("K1", Launcher.text(info, R.id.sets_device_information_model));
        // The two-character values "21" and "34" appear on screen with a dot between the digits,
        // as "2.1" and "3.4"; the model "K1" appears unchanged.
        assertEquals("2.1", Launcher.text(info, R.id.sets_device_information_deviceVersion));
        assertEquals("3.4", Launcher.text(info, R.id.sets_device_information_softwareVersion));
    }
}
