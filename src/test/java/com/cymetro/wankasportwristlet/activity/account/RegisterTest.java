/*
 * Drives the account screens through Acct, which opens the login screen and follows each screen
 * started from the one before. Register opens from login, and its agreement link opens a screen of
 * its own. An email address leads straight to password setting, while a phone number first passes
 * through an SMS code screen. After each registration the stored user is read back from
 * BackendState to check its password, and the run ends by logging in with the email account.
 * setPassword serves both paths and expects the password screen to close itself before the test
 * backs out of it.
 */
package com.cymetro.wankasportwristlet.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.BackendState;

/** Register with an email address and with a phone number and its SMS code, then log in. */
@RunWith(AppTestRunner.class)
public class RegisterTest {

    @Test
    public void registerByEmailAndByPhoneThenLogIn() throws Exception {
        Acct acct = new Acct();
        Activity login = acct.loginScreen();
        Acct.click(login, R.id.user_register_tv);
        Activity register = acct.next(login);
        Acct.click(register, R.id.agree_agreement_tv);
        // The agreement screen is only checked by class name and left open; the register screen
        // stays the one acted on next.
        assertEquals("UserAgreementActivity", acct.next(register).getClass().getSimpleName());

        // this build registers by email
        Acct.type(register, R.id.user_name_edt_email, "Bob@Example.com");
        Acct.click(register, R.id.user_register_layout);
        Activity password = acct.waitNext(register);
        assertEquals("RegisterSetPassworkActivity", password.getClass().getSimpleName());
        setPassword(acct, password, "secret2");
        // Finishing the password screen closes register as well, so the phone path must open a
        // fresh register screen from login.
        assertTrue(register.isFinishing());
        BackendState.User bob = BackendState.get().findUser("bob@example.com");
        assertNotNull(bob);
        assertEquals("secret2", bob.password);

        // by phone: the toggle that other builds show (this build hides it)
        Acct.click(login, R.id.user_register_tv);
        register = acct.next(login);
        Acct.click(register, R.id.user_check_phone_or_email_layout);
        Acct.type(register, R.id.user_name_edt_phone, "13812345678");
        Acct.click(register, R.id.user_register_layout);
        Activity code = acct.waitNext(register);
        assertEquals("RegisterCodeActivity", code.getClass().getSimpleName());
        // The code typed is the first one BackendState recorded for that number.
        Acct.type(code, R.id.code_edt, BackendState.get().smsCodes.get("13812345678")[0]);
        Acct.click(code, R.id.yanzhen_layout);
        setPassword(acct, acct.waitNext(code), "secret3");
        // As register did on the email path, the code screen must be finishing once the password
        // step is done.
        assertTrue(acct.back(code).isFinishing());
        assertEquals("secret3", BackendState.get().findUser("13812345678").password);

        // Logging in uses the email account's lower-case address and its password; reaching
        // SetSexActivity is what shows the login went through.
        Acct.type(login, R.id.user_name_edt, "bob@example.com");
        Acct.type(login, R.id.user_pass_word_edt, "secret2");
        Acct.click(login, R.id.user_login_layout);
        assertEquals("SetSexActivity", acct.waitNext(login).getClass().getSimpleName());
    }

    /** Types the password twice and finishes; the screen closes with result 3 and so does its caller. */
    private static void setPassword(Acct acct, final Activity password, String text) throws Exception {
        Acct.type(password, R.id.password1_edt, text);
        Acct.type(password, R.id.password2_edt, text);
        Acct.click(password, R.id.finish_layout);
        // The screen is not expected to finish the moment finish is clicked, so the test waits for
        // isFinishing instead of asserting at once.
        Acct.waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return password.isFinishing();
            }
        });
        // The latest toast must be the app's wanka_148 string.
        assertEquals(password.getString(R.string.wanka_148), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        acct.back(password);
    }
}
