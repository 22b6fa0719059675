/*
 * Walks the bind flow three times against BandWorld's band: first the band goes out of range while
 * the code screen is open and the screen must finish, then a wrong code is typed and nothing is
 * bound, then the code the band shows is typed, the address is saved and the band gets the time
 * and a user id and starts pushing. pickBand repeats the bind button, scan and pick steps each
 * round, and type enters a code and presses verify.
 */
package com.cymetro.wankasportwristlet.activity.devsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.ble.BandWorld;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The band tab's bind button → scan → pick the band → type the code the band shows; a band that drops ends the
 * code screen, a wrong code is refused.
 */
@RunWith(AppTestRunner.class)
public class BandBindTest {

    @Test
    public void bindTakesTheCodeTheBandShowsAndRefusesAWrongOne() throws Exception {
        Launcher launcher = new Launcher(null);
        Launcher.grantManifestPermissions();
        BandWorld world = new BandWorld();
        Activity main = launcher.launchFromLauncher();

        Activity verify = pickBand(launcher, main, world);
        // run(1000) advances a second so the app sees the drop before isFinishing is checked.
        world.air.setInRange(false);   // the band drops while the code screen is open
        BandWorld.run(1000);
        assertTrue(verify.isFinishing());
        // Back in range so the next pick can find the band.
        world.air.setInRange(true);

        verify = pickBand(launcher, main, world);
        type(verify, "000000");
        assertTrue(verify.isFinishing());
        // A refused code leaves the stored address for slot 1 empty.
        assertEquals("", SharedPreferenceUtils.getInstance().getBlueToothAddress(1));

        verify = pickBand(launcher, main, world);
        // The code comes from the band itself, so this is the round that binds.
        type(verify, world.band.shownCode);
        // Binding is judged finished once the band starts pushing; until polls up to 10 s for that
        // flag.
        BandWorld.until(10000, () -> world.band.pushing);
        assertEquals(BandWorld.ADDRESS, SharedPreferenceUtils.getInstance().getBlueToothAddress(1));
        assertNotNull(world.band.time);
        // 10000 is the user id the band is expected to have been given.
        assertEquals(10000, world.band.userId);
        assertTrue(world.band.pushing);
    }

    /** Bind button, scan, pick the band; returns the code screen once the band shows a code. */
    private static Activity pickBand(Launcher launcher, Activity main, BandWorld world) throws Exception {
        main.findViewById(R.id.btn_bond_wristband).performClick();
        Activity search = launcher.open(shadowOf(main).getNextStartedActivity());
        world.air.advertise();
        BandWorld.run(300);
        ListView list = (ListView) search.findViewById(R.id.lv_bluetooth_device_list);
        // Header views come before the devices, so the first device sits at getHeaderViewsCount.
        int position = list.getHeaderViewsCount();
        assertEquals(BandWorld.ADDRESS, ((android.bluetooth.BluetoothDevice) list.getItemAtPosition(position)).getAddress());
        list.performItemClick(null, position, position);
        // The code screen is started after the pick, so the wait is for a started activity on
        // search.
        BandWorld.until(3000, () -> shadowOf(search).peekNextStartedActivity() != null);
        Activity verify = launcher.open(shadowOf(search).getNextStartedActivity());
        // Cleared so the wait below sees a code shown for this pick, not one left from an earlier
        // round.
        world.band.shownCode = null;
        assertTrue("the band shows no code", BandWorld.until(15000, () -> world.band.shownCode != null));
        BandWorld.run(500);
        return verify;
    }

    private static void type(Activity verify, String code) {
        ((EditText) verify.findViewById(R.id.verif_edittext)).setText(code);
        verify.findViewById(R.id.verif_btn).performClick();
        // Runs half a second so the verify result is in before the caller checks it.
        BandWorld.run(500);
    }
}
