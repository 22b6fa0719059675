/*
 * Logs in from the main screen's header, first with an empty name and then with a wrong password,
 * checking each error toast. The last attempt uses the right password, with the email in mixed
 * case. After it, the test checks the screen opened next, the stored username, the user id and the
 * nickname.
 */
package com.cymetro.wankasportwristlet.activity.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.BackendState;

/** A guest logs in from the main screen's header; wrong password and empty field give their messages. */
@RunWith(AppTestRunner.class)
public class LoginTest {

    @Test
    public void logInStoresTheProfileAndOpensTheFirstLoginWizard() throws Exception {
        // Weight "0" makes the successful login open SetSexActivity.
        BackendState.User ann = Acct.user("ann@example.com", "secret1", "0");
        Acct acct = new Acct();
        Activity login = acct.loginScreen();
        assertEquals("LoginAcitivty", login.getClass().getSimpleName());

        // No name is typed, so the click must give the enter-username message.
        Acct.click(login, R.id.user_login_layout);
        Acct.toast(login.getString(R.string.SportWristletLoginActivity_enterUsername));

        // The mixed-case address is expected to match the user and to be stored in lower case.
        Acct.type(login, R.id.user_name_edt, "Ann@Example.com");
        Acct.type(login, R.id.user_pass_word_edt, "wrong1");
        Acct.click(login, R.id.user_login_layout);
        Acct.toast(login.getString(R.string.SportWristletLoginActivity_authenticationFailed));

        Acct.type(login, R.id.user_pass_word_edt, "secret1");
        Acct.click(login, R.id.user_login_layout);
        Activity next = acct.waitNext(login);
        assertEquals("SetSexActivity", next.getClass().getSimpleName());
        assertEquals("ann@example.com", SharedPreferenceUtils.getInstance().getUsername());
        // The app's user id must equal the id the server gave this user.
        assertEquals(ann.id, App.getUserId_2());
        assertEquals("Ann", App.getInstance().getUserInfo().getNick());
    }
}
