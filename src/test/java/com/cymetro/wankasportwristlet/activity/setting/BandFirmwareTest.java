/*
 * Runs a band firmware upgrade from the settings screen. BandWorld launches the app with a linked
 * band, and settings open the device-upgrade list. The first row is confirmed, and
 * AboutDeviceUpgrade then sends the downloaded files to the band over BLE. The band records each
 * file head and counts good and bad frames. The test waits for 48 good frames, then checks that
 * both files arrived whole and in order, with lengths and CRCs matching their heads.
 */
package com.cymetro.wankasportwristlet.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.ble.BandWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.BandStandIn;

/** Settings → the device upgrade list → confirm → download → both firmware files framed over BLE to the band. */
@RunWith(AppTestRunner.class)
public class BandFirmwareTest {

    @Test
    public void firmwareFromTheServerReachesTheBand() throws Exception {
        Launcher launcher = new Launcher(null);
        BandWorld world = new BandWorld();
        Activity main = world.launchLinked(launcher);
        BandWorld.run(3000);

        main.findViewById(R.id.LnL_about).performClick();
        Launcher.idle(1);
        Activity settings = launcher.open(shadowOf(main).getNextStartedActivity());
        // with the band's upgrade due, the first visit opens the upgrade list by itself; else its row does
        Launcher.idle(1);
        // No started activity yet means the upgrade list did not open by itself, so its row is
        // clicked.
        if (shadowOf(settings).peekNextStartedActivity() == null) {
            settings.findViewById(R.id.ll_device_upgrade).performClick();
            Launcher.idle(1);
        }
        Activity list = launcher.open(shadowOf(settings).getNextStartedActivity());
        assertEquals("DevListUpgradeActivity", list.getClass().getSimpleName());
        android.widget.ListView rows = (android.widget.ListView) list.findViewById(R.id.lv_content);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // The row click raises a confirm dialog, whose message must be the wanka_301 text.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(list.getString(R.string.wanka_301), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle(1);
        Intent next;
        // Started intents are drained until the one for AboutDeviceUpgrade turns up. If they run
        // out, next is null and the failure message is the latest toast's text.
        do {
            next = shadowOf(list).getNextStartedActivity();
        } while (next != null && !next.getComponent().getClassName().endsWith(".AboutDeviceUpgrade"));
        assertNotNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), next);
        launcher.open(next);

        // If 48 good frames never arrive within the wait, the message reports how far the transfer
        // got.
        assertTrue(world.band.otaFiles.size() + " files, frames " + world.band.otaFramesOk + " ok, " + world.band.otaFramesBad + " bad",
                BandWorld.until(120000, () -> world.band.otaFramesOk == 48));
        assertEquals(0, world.band.otaFramesBad);
        assertEquals(2, world.band.otaFiles.size());
        // the code file, then the picture file, each whole and matching its head's length and CRC
        byte[] got = world.band.otaBytes.toByteArray();
        assertEquals(0xFE, world.band.otaFiles.get(0)[0]);
        assertEquals(0xFD, world.band.otaFiles.get(1)[0]);
        // Element 2 of a head is the file's length and element 3 its CRC. The received bytes are
        // the two files back to back, so the code file is the first codeLength bytes and the
        // picture file is the rest.
        int codeLength = world.band.otaFiles.get(0)[2];
        assertEquals(got.length, codeLength + world.band.otaFiles.get(1)[2]);
        assertEquals(world.band.otaFiles.get(0)[3], BandStandIn.crc16(java.util.Arrays.copyOf(got, codeLength)));
        assertEquals(world.band.otaFiles.get(1)[3], BandStandIn.crc16(java.util.Arrays.copyOfRange(got, codeLength, got.length)));
    }
}
