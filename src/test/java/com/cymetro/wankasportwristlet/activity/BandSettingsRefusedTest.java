package com.cymetro.wankasportwristlet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.ble.BandWorld;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The band settings' error path: the band refuses the settings block (ack 2); the save stays pending, the queue goes on. */
@RunWith(AppTestRunner.class)
public class BandSettingsRefusedTest {

    /** A block the band refuses (ack 2) is not taken as done; the queue goes on, and the next save gets through. */
    @Test
    public void aRefusedSaveStaysUnsavedAndTheNextOneGetsThrough() throws Exception {
        Launcher launcher = new Launcher(null);
        BandWorld world = new BandWorld();
        Activity main = world.launchLinked(launcher);
        world.band.refuseType = 0x67;

        Activity settings = launcher.openMenuRow(main, 1);
        settings.findViewById(R.id.hour_system_24).performClick();
        View save = settings.findViewById(R.id.save_layout);
        save.performClick();
        BandWorld.run(8000);
        assertEquals(1, world.band.refused);
        assertEquals(null, world.band.settings);
        assertEquals(View.VISIBLE, save.getVisibility());

        BandWorld.run(25000);
        world.band.refuseType = -1;
        save.performClick();
        assertTrue(BandWorld.until(10000, () -> save.getVisibility() == View.GONE));
        assertEquals(1, world.band.settings[0]);
    }
}
