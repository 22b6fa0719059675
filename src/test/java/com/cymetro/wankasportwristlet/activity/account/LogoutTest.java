/*
 * Logs in, then logs out from the settings screen. The test checks that the XMPP service is logged
 * out and that the app is no longer logged in. It also checks that the username has returned to
 * the guest value, that the stored band address is cleared, and that the header again leads to
 * login.
 */
package com.cymetro.wankasportwristlet.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.XMPP.XmppConnectionService;
import com.cymetro.wankasportwristlet.shadows.ShadowSystemServices;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.Callable;

/** Log out from the settings screen: XMPP logged out, the account's data cleared, a guest again. */
@RunWith(AppTestRunner.class)
public class LogoutTest {

    @Test
    public void logOutFromSettingsLeavesAGuest() throws Exception {
        Acct.user("ivy@example.com", "secret1", "55");
        Acct acct = new Acct();
        acct.logIn(acct.loginScreen(), "ivy@example.com", "secret1");
        // The running instance of the XMPP service, as tracked by ShadowSystemServices.
        final XmppConnectionService xmpp = ShadowSystemServices.running(XmppConnectionService.class);
        assertTrue(xmpp.isLogin());
        // A band address is stored in slot 1 so that its clearing on logout can be seen.
        SharedPreferenceUtils.getInstance().setBlueToothAddress(1, "C4:BE:84:00:00:01");

        acct.main.findViewById(R.id.LnL_about).performClick();
        final Activity settings = acct.next(acct.main);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.user_logout_layout).getVisibility());
        Acct.click(settings, R.id.user_logout_layout);
        // The logout finishes off the main thread, so the test waits for XMPP to drop the login.
        Acct.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !xmpp.isLogin();
            }
        });
        assertTrue(settings.isFinishing());
        assertFalse(xmpp.isLogin());
        assertFalse(App.isLogin());
        // "10000" is the username the test expects for a guest.
        assertEquals("10000", SharedPreferenceUtils.getInstance().getUsername());
        assertEquals("", SharedPreferenceUtils.getInstance().getBlueToothAddress(1));

        // As a guest, the header again opens the login screen.
        acct.main.findViewById(R.id.ll1).performClick();
        assertEquals("LoginAcitivty", acct.next(acct.main).getClass().getSimpleName());
    }
}
