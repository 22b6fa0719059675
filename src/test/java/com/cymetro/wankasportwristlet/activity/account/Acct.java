package com.cymetro.wankasportwristlet.activity.account;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.R;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.BackendState;

/** What the account tests share: a user on the stand-in, the way to the login screen, typing and waiting. */
class Acct {

    final Launcher launcher = new Launcher(null);
    Activity main;
    /** Each screen followed -> the screen that started it and the intent it used */
    private final java.util.Map<Activity, Object[]> callers = new java.util.HashMap<Activity, Object[]>();

    /** An account on the stand-in server, as registration leaves it (weight "0" until the first-login wizard). */
    static BackendState.User user(String email, String password, String weight) throws Exception {
        JSONObject profile = new JSONObject().put("email", email).put("phoneNumber", "").put("nickname", "Ann")
                .put("icon", "").put("height", 0).put("weight", weight).put("gender", 0).put("signature", "")
                .put("birthday", "");
        return BackendState.get().addUser(password, profile);
    }

    /** Start as a launcher does, then the guest taps the main screen's header. */
    Activity loginScreen() throws Exception {
        Launcher.grantManifestPermissions();
        main = launcher.launchFromLauncher();
        main.findViewById(R.id.ll1).performClick();
        return next(main);
    }

    /** Follows the activity that this one started. */
    Activity next(Activity from) throws Exception {
        Launcher.idle(1);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", next);
        Activity opened = launcher.open(next);
        callers.put(opened, new Object[]{from, next});
        return opened;
    }

    /** As the system does when a screen opened for a result finishes: hands its result to the caller. */
    Activity back(Activity finished) {
        Object[] caller = callers.get(finished);
        Activity from = (Activity) caller[0];
        shadowOf(from).receiveResult((Intent) caller[1], shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        return from;
    }

    /** Idles the main looper until done (the stand-ins answer on their own threads), at most 15 s. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 150 && !done.call(); i++) {
            Launcher.idle(1);
            Thread.sleep(100);
        }
    }

    /** Waits for a toast with this text and fails without it; returns the text. */
    static String toast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
        assertTrue("no toast \"" + text + "\"", ShadowToast.showedToast(text));
        return text;
    }

    /** Waits until this activity starts another one, and follows it. */
    Activity waitNext(final Activity from) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return next(from);
    }

    /** Logs in on the login screen; returns the screen that login opens. */
    Activity logIn(Activity login, String name, String password) throws Exception {
        type(login, R.id.user_name_edt, name);
        type(login, R.id.user_pass_word_edt, password);
        click(login, R.id.user_login_layout);
        return waitNext(login);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }
}
