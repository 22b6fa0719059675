/*
 * Drives one linked-band session end to end. After launching linked to a simulated band, it raises
 * a ringing phone-state broadcast, an SMS broadcast and a posted mail notification in turn. After
 * each one it polls until the band has recorded the matching alert code. The final list comparison
 * also fixes the order and forbids any extra alert, so each event must reach the band before the
 * next is raised.
 */
package com.cymetro.wankasportwristlet.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.ble.BandWorld;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** An incoming call, an SMS and a mail notification reach the linked band (0x6B, 0x6A, 0x71). */
@RunWith(AppTestRunner.class)
public class BandAlertTest {

    @Test
    public void callSmsAndMailReachTheBand() throws Exception {
        BandWorld world = new BandWorld();
        // The band must be linked before any event is raised, because every assertion reads the
        // alerts recorded by world.band.
        world.launchLinked(new Launcher(null));
        Application app = RuntimeEnvironment.getApplication();
        // the mail alert switch (shown on the TCL build's band settings) is on
        SharedPreferenceUtils.getInstance().setNeedEmailListener(true);

        // the system: the phone rings
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow's call state is set before the broadcast, so anything asking TelephonyManager
        // during it sees RINGING with this number.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("incoming_number", "5550100"));
        assertTrue(BandWorld.until(10000, () -> world.band.alerts.contains(0x6B)));

        // an SMS arrives
        shadowOf(app).grantPermissions("android.permission.BROADCAST_SMS");
        // The intent carries no message extras; the test only checks that the band gets 0x6A after
        // the permission is granted.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        assertTrue(BandWorld.until(10000, () -> world.band.alerts.contains(0x6A)));

        // a mail app posts a notification to the app's listener
        NotificationCollector collector = Robolectric.setupService(NotificationCollector.class);
        // The listener is called directly with a notification from a mail package, with the email
        // listener switch turned on earlier.
        collector.onNotificationPosted(new StatusBarNotification("com.example.mail", "com.example.mail", 1, null,
                Process.myUid(), 0, 0, new Notification(), Process.myUserHandle(), System.currentTimeMillis()));
        // This waits longer than the other two, and on failure the message prints everything the
        // band received.
        assertTrue(world.band.received.toString(), BandWorld.until(15000, () -> world.band.alerts.contains(0x71)));
        assertEquals(Arrays.asList(0x6B, 0x6A, 0x71), world.band.alerts);
    }
}
