/*
 * Drives one scale session through the app's screens. A click on the scale screen opens the
 * search, where `world.air` advertises the scale and it is picked. The check-code screen then
 * refuses one code and takes another. The test checks the saved address, the family the scale got
 * and the list the phone sent it. It then keeps the scale out of reach until the proxy has tried
 * more than five times, changes the scale's list behind the phone's back, reconnects through the
 * screen's refresh handler and finally unbinds. Each step waits on state that the step before it
 * left in `world`, its scale and the app's singletons, so the order cannot change.
 */
package com.cymetro.wankasportwristlet.activity.scale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.ElectronicScaleActivity;
import com.cymetro.wankasportwristlet.bluetooth.BleDeviceProxy;
import com.cymetro.wankasportwristlet.entity.Send_cheng_userinfo;
import com.cymetro.wankasportwristlet.sql.table.FamilyManager;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** Bind the scale (search, pick, a wrong check code refused, the right one taken), reconnect by pulling down, unbind. */
@RunWith(AppTestRunner.class)
public class ScaleBindTest {

    /**
     * Counts the ACTION_FAMILY_CHANGE broadcasts in Robolectric's record of everything the
     * application has sent. The total includes earlier broadcasts, so callers compare a count
     * taken before a step with one taken after it.
     */
    private static int familyChanges() {
        int n = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("ACTION_FAMILY_CHANGE".equals(intent.getAction())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void bindReconnectAndUnbind() throws Exception {
        // One ScaleWorld carries the screens, the radio (`air`) and the scale's own records
        // (`scale`) that every step below reads.
        final ScaleWorld world = new ScaleWorld();
        final ElectronicScaleActivity screen = world.openScale();
        final TextView state = (TextView) screen.findViewById(R.id.tv_state);
        // The state text is filled in after the screen opens, so this and the later checks poll
        // with `ScaleWorld.await`, and `assertTrue` checks the boolean it returns.
        assertTrue(ScaleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return state.getText().toString().startsWith("No device is bound");
            }
        }));

        // With no device bound, a click on the state text leads to the search screen, which
        // `follow` returns.
        state.performClick();
        Activity search = world.follow(screen);
        final ListView list = (ListView) search.findViewById(R.id.lv_bluetooth_device_list);
        // Advertising starts once the search screen is open, and the list is expected to end with
        // exactly one row, the scale.
        world.air.advertise();
        assertTrue(ScaleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }));
        // Picking the only row leads to the check-code screen, which `waitNext` returns.
        list.performItemClick(null, 0, 0);
        final Activity code = world.waitNext(search);

        // A wrong code comes first. The screen must show `errnum_text` instead of finishing.
        ScaleWorld.typeCode(code, "111");
        final TextView attempts = (TextView) code.findViewById(R.id.errnum_text);
        assertTrue("the wrong code was not refused", ScaleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return attempts.getVisibility() == View.VISIBLE;
            }
        }));
        // One refusal leaves "2 attempts left".
        assertEquals("Wrong weight, 2 attempts left", attempts.getText().toString());
        // The right code makes the code screen finish, and that is the sign the bind went through.
        ScaleWorld.typeCode(code, "657");
        assertTrue("the right code was not taken", ScaleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return code.isFinishing();
            }
        }));
        final int family = FamilyManager.getFamily().getFamilyId();
        // Index 3 is the slot used for the scale here and in `BleDeviceProxy.getInstance(3)`
        // below.
        assertEquals(ScaleWorld.ADDRESS, SharedPreferenceUtils.getInstance().getBlueToothAddress(3));
        assertEquals(family, world.scale.familyId);
        // Each `checkCodes` entry records what the scale received and its answer. The refused 111
        // and the accepted 657 arrive in that order, with the same family.
        assertEquals("1 0 " + family + " 111 -> refused", world.scale.checkCodes.get(0));
        assertEquals("1 0 " + family + " 657 -> accepted", world.scale.checkCodes.get(1));
        // the scale's member list (N 0) is older than the family's: the phone sends it the family's list
        assertTrue("the members were not sent", ScaleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return world.scale.memberList().size() == 1 && world.scale.clock > 0;
            }
        }));

        // the scale goes out of reach: the phone keeps trying; after five attempts the screen stops its
        // spinner and says so. Back in reach, a pull on the scale screen reconnects it at once.
        world.air.setInRange(false);
        final TextView status = (TextView) screen.findViewById(R.id.tv_ble_status);
        // Three things must hold together: more than five attempts, a proxy still connecting, and
        // a status text that already reads Disconnected.
        assertTrue(ScaleWorld.awaitLong(new Callable<Boolean>() {
            public Boolean call() {
                return BleDeviceProxy.getInstance(3).getConnectingTimes() > 5 && BleDeviceProxy.getInstance(3).isConnectIng()
                        && "Disconnected".equals(status.getText().toString());
            }
        }));
        // meanwhile another phone gave the scale a newer member list: on the reconnect this phone takes it
        final int newer = FamilyManager.getFamily().getUpdateN() + 5;
        // The member and the N are changed while holding the scale's monitor, so code that reads
        // them under the same lock sees both changes or neither.
        synchronized (world.scale) {
            world.scale.members.add(new Send_cheng_userinfo(0, 1, "777", 70f, 72f, 16, 0, (byte) 1, (byte) 30, (byte) 170).getByte());
            world.scale.n = newer;
        }
        // Taken before the scale comes back, so any rise afterwards comes from the reconnect.
        final int changes = familyChanges();
        world.air.setInRange(true);
        // The link count before the pull. Exactly one more is expected as soon as `onRefresh`
        // returns, with no waiting.
        final int links = world.air.connects();
        // the pull: SwipeRefreshLayout calls its refresh listener, the screen (the layout takes the drag here,
        // but calls the listener at the end of its spinner's animation, which doesn't run without a display)
        screen.onRefresh();
        assertEquals("the pull did not connect at once", links + 1, world.air.connects());
        assertTrue("no reconnect", ScaleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return world.scale.checkCodes.size() == 3;
            }
        }));
        // The reconnect is the third check-code exchange. It is accepted, with the family
        // unchanged.
        assertEquals("2 0 " + family + " 0 -> accepted", world.scale.checkCodes.get(2));
        assertTrue("the scale's list was not taken", ScaleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return FamilyManager.getFamily().getUpdateN() == newer && FamilyManager.getMemberList().size() == 2;
            }
        }));
        // Index 1 is the member taken from the scale. The phone's own member stays at index 0.
        assertEquals(777, FamilyManager.getMemberList().get(1).getMemberId());
        assertTrue("the family change was not announced", familyChanges() > changes);
        assertTrue(ScaleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return "Connected".equals(status.getText().toString()) && status.getVisibility() == View.VISIBLE;
            }
        }));

        // A click on the connected status opens an alert. Its negative button is the one that
        // unbinds, and `ScaleWorld.step()` runs before the result is checked.
        status.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ScaleWorld.step();
        // Unbinding leaves slot 3 as the empty string and drops the link. The scale screen then
        // shows the no-device text again, as at the start.
        assertEquals("", SharedPreferenceUtils.getInstance().getBlueToothAddress(3));
        assertFalse(world.air.isConnected());
        assertTrue(ScaleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return state.getText().toString().startsWith("No device is bound");
            }
        }));
    }
}
