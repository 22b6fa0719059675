/*
 * Resets a forgotten password twice and then logs in with the new one. The email route finishes
 * the forget screen and records a mail addressed to the user. The SMS route is driven on the SMS
 * reset screen, opened directly with the phone extra. After the reset, the login screen from the
 * start is reused to log in with the new password.
 */
package com.cymetro.wankasportwristlet.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.ResetPwdBySmsCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.BackendState;

/** A forgotten password: the reset mail by email, a new password by SMS code, then log in with it. */
@RunWith(AppTestRunner.class)
public class ForgetPasswordTest {

    @Test
    public void resetByEmailAndBySmsCodeThenLogIn() throws Exception {
        // The phone number is added so that the SMS reset can find this user.
        BackendState.User cid = Acct.user("cid@example.com", "secret1", "70");
        cid.profile.put("phoneNumber", "13900000001");
        Acct acct = new Acct();
        Activity login = acct.loginScreen();
        Acct.click(login, R.id.user_forget_password_layout);
        final Activity forget = acct.next(login);
        Acct.type(forget, R.id.user_name_edt_forgetPwd, "cid@example.com");
        Acct.click(forget, R.id.sent_code_layout_forgetPwd);
        // The forget screen finishing is the sign that the mail request was answered.
        Acct.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return forget.isFinishing();
            }
        });
        assertEquals(forget.getString(R.string.wanka_133), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // uploads("mail") lists the mails the server was asked to send, and the first one must go
        // to the user.
        assertEquals("cid@example.com", BackendState.get().uploads("mail").getJSONObject(0).getString("to"));

        // ForgetPasswordActivity of this build takes email addresses only: the SMS screen as it opens it for a phone
        Intent sms = new Intent(RuntimeEnvironment.getApplication(), ResetPwdBySmsCodeActivity.class).putExtra("phone", "13900000001");
        final Activity reset = acct.launcher.open(sms);
        Acct.click(reset, R.id.get_smsCode_resetPwdBySms); // the SMS that ForgetPasswordActivity sends for a phone
        Acct.toast(reset.getString(R.string.wanka_134));
        // The code recorded for this phone is typed, so it matches.
        Acct.type(reset, R.id.sms_code_resetPwdBySms, BackendState.get().smsCodes.get("13900000001")[0]);
        Acct.type(reset, R.id.pwd_resetPwdBySms, "newpass1");
        Acct.type(reset, R.id.second_pwd_resetPwdBySms, "newpass1");
        Acct.click(reset, R.id.finish_resetPwdBySms);
        Acct.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reset.isFinishing();
            }
        });
        assertEquals(reset.getString(R.string.wanka_151), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The new password reached the server's user record.
        assertEquals("newpass1", cid.password);

        // The login screen opened at the start is still alive and is used again.
        Acct.type(login, R.id.user_name_edt, "cid@example.com");
        Acct.type(login, R.id.user_pass_word_edt, "newpass1");
        Acct.click(login, R.id.user_login_layout);
        assertEquals("CircleofFriendsActivity", acct.waitNext(login).getClass().getSimpleName());
        // Login finishes itself when it hands over to the next screen.
        assertTrue(login.isFinishing());
    }
}
