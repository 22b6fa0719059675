/*
 * Opens five activities that no menu reaches, each started directly by Intent from the launched
 * main screen. Each must survive creation and react to one action: a click on TestActivity, a
 * notification from UploadTestActivity, and ContactUsActivity leading to a filled phone list.
 * SettingConnectActivity only has to stay open, and UpgradActivity must close on its finish
 * broadcast.
 */
package com.cymetro.wankasportwristlet.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ExpandableListView;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.SettingConnectActivity;
import com.cymetro.wankasportwristlet.sql.UpgradActivity;
import com.cymetro.wankasportwristlet.wankahessian.UploadTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The screens that nothing in this build opens are declared and open, with their layouts, when started. */
@RunWith(AppTestRunner.class)
public class UnusedScreensTest {

    @Test
    public void unusedScreensOpenWhenStarted() throws Exception {
        SetsSteps steps = new SetsSteps();
        Launcher.grantManifestPermissions();
        Activity main = steps.launcher.launchFromLauncher();

        Activity test = steps.launcher.open(new Intent(main, TestActivity.class));
        test.findViewById(R.id.wechat_login).performClick();
        assertFalse(test.isFinishing());

        Activity upload = steps.launcher.open(new Intent(main, UploadTestActivity.class));
        upload.findViewById(R.id.dev_sleep).performClick();
        NotificationManager notifications = (NotificationManager) upload.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected, so nothing earlier in this test may post one, or
        // the count breaks.
        assertEquals(1, shadowOf(notifications).size());

        Activity contact = steps.launcher.open(new Intent(main, ContactUsActivity.class));
        contact.findViewById(R.id.ll_official_phone).performClick();
        Activity phones = steps.follow(contact);
        assertEquals("OfficialPhoneActivity", phones.getClass().getSimpleName());
        assertNotNull(phones.findViewById(R.id.list_phone));
        // A group count above zero shows that the adapter was filled when the screen was created,
        // not just that the list view exists.
        assertTrue(((ExpandableListView) phones.findViewById(R.id.list_phone)).getExpandableListAdapter().getGroupCount() > 0);

        Activity connect = steps.launcher.open(new Intent(main, SettingConnectActivity.class));
        assertFalse(connect.isFinishing());

        Activity upgrad = steps.launcher.open(new Intent(main, UpgradActivity.class));
        assertFalse(upgrad.isFinishing());
        // Under Robolectric the broadcast is delivered through the main looper, which is why
        // isFinishing is checked only after Launcher.idle.
        upgrad.sendBroadcast(new Intent(UpgradActivity.ACTION_FINISH_XX_COM));
        Launcher.idle(1);
        assertTrue(upgrad.isFinishing());
    }
}
