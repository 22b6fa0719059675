/*
 * Starts the app with a band address already stored, so the app links to BandWorld's band on
 * launch. The test waits for the battery icon and the connected text, takes the band out of range
 * and checks the reconnect text and the disconnected icon, then brings it back and waits for a
 * second connection.
 */
package com.cymetro.wankasportwristlet.activity.devsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.ble.BandWorld;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;

/** A bound band links at the start; the band tab shows the link and the battery, the drop, and the reconnect. */
@RunWith(AppTestRunner.class)
public class BandLinkTest {

    @Test
    public void bandTabShowsLinkBatteryAndReconnects() throws Exception {
        Launcher.grantManifestPermissions();
        BandWorld world = new BandWorld();
        // With a battery level of 60 the expected icon is dev_sport_power3.
        world.band.batteryLevel = 60;
        SharedPreferenceUtils.getInstance().setBlueToothAddress(1, BandWorld.ADDRESS);
        BandWorld.inFront();
        Activity main = new Launcher(null).launchFromLauncher();
        TextView state = (TextView) main.findViewById(R.id.tv_reconect);
        ImageView battery = (ImageView) main.findViewById(R.id.iv_battary_status);

        // If the 20 s wait fails, the message lists what the band received and the
        // acknowledgements it got.
        assertTrue(world.band.received + " " + world.band.acksFromPhone, BandWorld.until(20000, () -> battery(battery) == R.drawable.dev_sport_power3));
        assertEquals(main.getString(R.string.lanyalianlianjiechenggong), state.getText().toString());
        assertTrue(world.band.received.contains("3:4"));

        world.air.setInRange(false);
        // Half a second is given for the tab to show the drop.
        BandWorld.run(500);
        assertEquals(main.getString(R.string.chongxinlianjie), state.getText().toString());
        assertEquals(R.drawable.dev_sport_power_disconnected, battery(battery));

        world.air.setInRange(true);
        assertTrue(BandWorld.until(20000, () -> world.air.isConnected()
                && main.getString(R.string.lanyalianlianjiechenggong).equals(state.getText().toString())));
        // Two connects: the one at launch and the reconnect.
        assertEquals(2, world.air.connects());
    }

    private static int battery(ImageView view) {
        // Returns the resource id the icon's drawable was made from, or 0 when no drawable is set,
        // so the comparisons work before any icon is shown.
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
