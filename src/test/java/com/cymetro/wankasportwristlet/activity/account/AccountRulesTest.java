/*
 * Checks the failure paths of login, registration and password reset through the app's screens,
 * against users and SMS codes kept in BackendState. Each test builds its user with Acct.user,
 * walks the screens with an Acct, and checks toasts and server state. Some toasts are read at
 * once, so they must appear without background work. Others are awaited with Acct.toast. SMS codes
 * are looked up in smsCodes, where index 0 holds the code and index 1 its send time in
 * milliseconds. expire pushes that send time past BackendState.SMS_CODE_LIFE.
 */
package com.cymetro.wankasportwristlet.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.ResetPwdBySmsCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.BackendState;
import standin.HessianStandIn;

/** The rules and error paths of the account jobs: the codes the servers answer, empty fields, an expired code. */
@RunWith(AppTestRunner.class)
public class AccountRulesTest {

    @Test
    public void loginRejectsABadNameAndNoNetwork() throws Exception {
        Acct acct = new Acct();
        Activity login = acct.loginScreen();
        // "ann" has no domain, so login must reject it before any network call.
        Acct.type(login, R.id.user_name_edt, "ann");
        Acct.type(login, R.id.user_pass_word_edt, "secret1");
        Acct.click(login, R.id.user_login_layout);
        // The latest toast is read without waiting, so this message has to appear during the click
        // itself.
        assertEquals(login.getString(R.string.input_err), ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the device reports no connection, so the well-formed address
        // typed next meets the network check instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        Acct.type(login, R.id.user_name_edt, "ann@example.com");
        Acct.click(login, R.id.user_login_layout);
        Acct.toast(login.getString(R.string.SportWristletLoginActivity_networkError));
        // After the network error the login screen stays open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void registrationRefusesATakenEmailAndWrongOrExpiredCodes() throws Exception {
        // The email is already registered, so registering with it again must be refused.
        Acct.user("kim@example.com", "secret1", "0");
        Acct acct = new Acct();
        Activity login = acct.loginScreen();
        Acct.click(login, R.id.user_register_tv);
        Activity register = acct.next(login);
        Acct.type(register, R.id.user_name_edt_email, "kim@example.com");
        Acct.click(register, R.id.user_register_layout);
        Acct.toast(register.getString(R.string.register_your_email_have_register));
        // Refusal means registration started no further screen.
        assertNull(shadowOf(register).getNextStartedActivity());

        // The phone/email toggle is tapped before typing, so the phone field is the one that is
        // filled.
        Acct.click(register, R.id.user_check_phone_or_email_layout);
        Acct.type(register, R.id.user_name_edt_phone, "13700000002");
        Acct.click(register, R.id.user_register_layout);
        // The code screen opens only after the server answers, so the test waits for it.
        Activity code = acct.waitNext(register);
        Acct.type(code, R.id.code_edt, "12345");
        Acct.click(code, R.id.yanzhen_layout);
        // Five digits fail the six-digit check, which is read at once without a server call.
        assertEquals(code.getString(R.string.register_must_six), ShadowToast.getTextOfLatestToast());
        String sent = BackendState.get().smsCodes.get("13700000002")[0];
        // Picks a six-digit code sure to differ from the one sent: 111111 if 000000 was sent,
        // otherwise 000000.
        Acct.type(code, R.id.code_edt, sent.equals("000000") ? "111111" : "000000");
        Acct.click(code, R.id.yanzhen_layout);
        Acct.toast(code.getString(R.string.register_yanzhen_failed));
        // After expiry the correct code is typed, so only its age can make it fail.
        expire("13700000002");
        Acct.type(code, R.id.code_edt, sent);
        Acct.click(code, R.id.yanzhen_layout);
        Acct.toast(code.getString(R.string.register_yanzhen_out_of_date));
        assertNull(shadowOf(code).getNextStartedActivity());
        // None of the failed attempts created an account for this phone.
        assertNull(BackendState.get().findUser("13700000002"));
    }

    @Test
    public void passwordResetRefusesUnknownEmailWrongOrExpiredCodeAndAnUnreachableServer() throws Exception {
        // Weight "60" gives a profile past the first-login wizard, and the phone number lets the
        // account be found by phone.
        BackendState.User lou = Acct.user("lou@example.com", "secret1", "60");
        lou.profile.put("phoneNumber", "13600000003");
        Acct acct = new Acct();
        Activity login = acct.loginScreen();
        Acct.click(login, R.id.user_forget_password_layout);
        Activity forget = acct.next(login);
        Acct.type(forget, R.id.user_name_edt_forgetPwd, "");
        Acct.click(forget, R.id.sent_code_layout_forgetPwd);
        // An empty name is refused at once with the field's hint as the toast.
        assertEquals(forget.getString(R.string.forgrtPwd_user_name_hint), ShadowToast.getTextOfLatestToast());
        Acct.type(forget, R.id.user_name_edt_forgetPwd, "nobody@example.com");
        Acct.click(forget, R.id.sent_code_layout_forgetPwd);
        Acct.toast(forget.getString(R.string.email_cot_register));
        // An unknown address leaves the screen open.
        assertFalse(forget.isFinishing());

        // The SMS reset screen is opened directly with the phone extra.
        Activity reset = acct.launcher.open(new Intent(RuntimeEnvironment.getApplication(), ResetPwdBySmsCodeActivity.class)
                .putExtra("phone", "13600000003"));
        Acct.click(reset, R.id.get_smsCode_resetPwdBySms);
        Acct.toast(reset.getString(R.string.wanka_134));
        // Index 0 of the entry is the code that was just sent.
        String sent = BackendState.get().smsCodes.get("13600000003")[0];
        Acct.type(reset, R.id.pwd_resetPwdBySms, "newpass1");
        Acct.type(reset, R.id.second_pwd_resetPwdBySms, "newpass1");
        Acct.type(reset, R.id.sms_code_resetPwdBySms, sent.equals("000000") ? "111111" : "000000");
        Acct.click(reset, R.id.finish_resetPwdBySms);
        Acct.toast(reset.getString(R.string.wanka_149));
        expire("13600000003");
        Acct.type(reset, R.id.sms_code_resetPwdBySms, sent);
        Acct.click(reset, R.id.finish_resetPwdBySms);
        // The right code, now expired, gives wanka_150.
        Acct.toast(reset.getString(R.string.wanka_150));

        // the server can't be reached: the screen stays, nothing was reset
        BackendState.get().smsCodes.get("13600000003")[1] = String.valueOf(System.currentTimeMillis());
        // The send time was set back to now above, so the expiry check passes and only the
        // unreachable server can fail the reset.
        HessianStandIn.offline = true;
        try {
            Acct.click(reset, R.id.finish_resetPwdBySms);
            Acct.toast(reset.getString(R.string.internet_disconnect));
            Launcher.idle(1);
        } finally {
            // offline is a static flag, so it is cleared even if an assertion fails, or later
            // tests would find no server.
            HessianStandIn.offline = false;
        }
        assertFalse(reset.isFinishing());
        // The password kept on the server is still the first one.
        assertEquals("secret1", lou.password);
    }

    /** The code sent to this phone was sent longer ago than a code lives. */
    private static void expire(String phone) {
        String[] sent = BackendState.get().smsCodes.get(phone);
        // Example: at time T the send time becomes T − SMS_CODE_LIFE − 1000, one second past a
        // code's life.
        sent[1] = String.valueOf(System.currentTimeMillis() - BackendState.SMS_CODE_LIFE - 1000);
    }
}
