package com.cymetro.wankasportwristlet.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.MainActivity;
import com.cymetro.wankasportwristlet.entity.UserInfo;
import com.cymetro.wankasportwristlet.sql.table.UserInfoDao;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;

import org.json.JSONObject;

import standin.BackendState;

/** The settings tests' shared steps: from the start to the settings screen, and following what a screen opens. */
public class SetsSteps {

    public final Launcher launcher = new Launcher(null);
    public MainActivity main;

    /** Starts the app as a launcher does and opens the settings screen from the side menu. */
    public SetsAboutActivity openSettings() throws Exception {
        Launcher.grantManifestPermissions();
        main = (MainActivity) launcher.launchFromLauncher();
        main.findViewById(R.id.LnL_about).performClick();
        return (SetsAboutActivity) follow(main);
    }

    /** Starts the app and logs in from the side menu's header as a new user of the stand-in; returns the user id. */
    public String startLoggedIn() throws Exception {
        Launcher.grantManifestPermissions();
        main = (MainActivity) launcher.launchFromLauncher();
        BackendState.User user = BackendState.get().addUser("secret1",
                new JSONObject().put("nickname", "Ann").put("weight", 60).put("height", 170).put("gender", 1));
        user.profile.put("email", "u" + user.id + "@example.com");
        main.findViewById(R.id.ll1).performClick();
        final Activity login = follow(main);
        ((EditText) login.findViewById(R.id.user_name_edt)).setText("u" + user.id + "@example.com");
        ((EditText) login.findViewById(R.id.user_pass_word_edt)).setText("secret1");
        login.findViewById(R.id.user_login_layout).performClick();
        assertTrue("login failed", waitFor(new Condition() {
            @Override
            public boolean holds() {
                return login.isFinishing();
            }
        }));
        assertEquals(user.id, App.getUserId_2());
        // the login opens the friends' circles; the user goes back to the main screen
        Activity circles = follow(login);
        assertEquals("CircleofFriendsActivity", circles.getClass().getSimpleName());
        circles.finish();
        Launcher.idle(1);
        return user.id;
    }

    /** A new user of the stand-in, with what a login leaves on the phone (account, user id, profile); returns the id. */
    public static String loggedIn() throws Exception {
        BackendState.User user = BackendState.get().addUser("secret1",
                new JSONObject().put("nickname", "Ann").put("weight", 60).put("height", 170).put("gender", 1));
        SharedPreferenceUtils.getInstance().setUsernamePassword(user.id, "secret1");
        SharedPreferenceUtils.getInstance().setUserId(user.id);
        UserInfo info = new UserInfo();
        info.setUser_id(user.id);
        info.setNick("Ann");
        info.setWeight(60);
        info.setHeight(170);
        info.setBirthDate("1990-01-01");
        UserInfoDao.saveUserInfo(info);
        App.getInstance().clearUserInfo();
        return user.id;
    }

    /** Lets the looper, the services the app started and the stand-ins' replies run for a moment. */
    public static void settle() throws Exception {
        for (int i = 0; i < 5; i++) {
            Launcher.idle(1);
            Launcher.startServices();
            Thread.sleep(100);
        }
    }

    /** Opens the activity that this one started and checks that it shows. */
    public Activity follow(Activity from) throws Exception {
        Launcher.idle(1);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started from " + from.getClass().getSimpleName(), next);
        Activity screen = launcher.open(next);
        assertFalse(screen.getClass().getSimpleName() + " closed itself", screen.isFinishing());
        return screen;
    }

    /** Waits (up to 10 s) for the stand-ins' replies until the condition holds. */
    public static boolean waitFor(Condition condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            Launcher.idle(1);
            Launcher.startServices();
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    public interface Condition {
        boolean holds() throws Exception;
    }
}
