/*
 * Launches the app linked to the band and presses the bind button on the band tab. After 15000 of
 * BandWorld time it checks the stored address at index 1, the button's label and the link.
 */
package com.cymetro.wankasportwristlet.activity.devsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.ble.BandWorld;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The band tab's button on a bound band unbinds it: address cleared, link dropped and not retried. */
@RunWith(AppTestRunner.class)
public class BandUnbindTest {

    @Test
    public void unbindClearsTheAddressAndDropsTheLink() throws Exception {
        BandWorld world = new BandWorld();
        Activity main = world.launchLinked(new Launcher(null));
        main.findViewById(R.id.dev_sport_tab).performClick();

        main.findViewById(R.id.btn_bond_wristband).performClick();
        // Gives the unbind time to run before anything is checked.
        BandWorld.run(15000);
        assertEquals("", SharedPreferenceUtils.getInstance().getBlueToothAddress(1));
        assertEquals(main.getString(R.string.bangdingshouhuan), ((TextView) main.findViewById(R.id.tv_dev_sport_bond_wrist)).getText().toString());
        assertFalse(world.air.isConnected());
        // The one connect is the one launchLinked made, so the link was never retried after the
        // unbind.
        assertEquals(1, world.air.connects());
    }
}
