/*
 * Registers a backend user, logs them in through the login screen and stores a finished run for
 * today. It then opens the run's history detail with the reward flag set. The test checks each
 * figure against the stored numbers, counts the map's lines and dots, and waits for the points
 * reward and its reminder. Last, it taps share and waits for the share dialog.
 */
package com.cymetro.wankasportwristlet.activity.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.activity.share.ShareDialog;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.PointRemindActivity;
import com.cymetro.wankasportwristlet.activity.history.HistoryGpsDetailActivity;
import com.cymetro.wankasportwristlet.entity.SportSections;
import com.cymetro.wankasportwristlet.util.TimeUtil;
import com.google.android.gms.maps.GoogleMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendState;

/**
 * The history detail of a run stored past its goal shows its figures and its track, gives the
 * day's goal points (XMPP) to the user logged in, and shares it.
 */
@RunWith(AppTestRunner.class)
public class GpsHistoryDetailTest {

    @Test
    public void aStoredRunShowsItsFiguresAndTrack() throws Exception {
        Launcher.grantManifestPermissions();
        JSONObject profile = new JSONObject().put("email", "ann@example.com").put("phoneNumber", "").put("nickname", "Ann")
                .put("icon", "").put("height", 165).put("weight", "60").put("gender", 0).put("signature", "").put("birthday", "");
        // The returned handle exposes the user's id and points, which are read after login and
        // after the reward.
        BackendState.User ann = BackendState.get().addUser("secret1", profile);
        Launcher launcher = new Launcher(null);
        Activity main = launcher.launchFromLauncher();
        main.findViewById(R.id.ll1).performClick();
        Launcher.idle(1);
        Activity login = launcher.open(shadowOf(main).getNextStartedActivity());
        ((TextView) login.findViewById(R.id.user_name_edt)).setText("ann@example.com");
        ((TextView) login.findViewById(R.id.user_pass_word_edt)).setText("secret1");
        login.findViewById(R.id.user_login_layout).performClick();
        // Login completes asynchronously. The loop polls up to 100 times, idling the looper and
        // sleeping 100 ms each time, until the app's user id is this user's.
        for (int i = 0; i < 100 && !ann.id.equals(App.getUserId_2()); i++) {
            Launcher.idle(1);
            Thread.sleep(100);
        }
        assertEquals(ann.id, App.getUserId_2());
        String day = TimeUtil.getNowString("yyyy-MM-dd");
        // Stores 4500 m in 1800 s with calorie 250000 and goal 4000 m, type 1. storeWorkout saves
        // six points in two stretches, plus the section.
        SportSections run = GpsWalk.storeWorkout("run1", day + " 07:00:00", day + " 07:30:00", 1, 4500, 1800, 250000, 4000);

        Activity detail = launcher.open(new Intent(RuntimeEnvironment.getApplication(), HistoryGpsDetailActivity.class)
                .putExtra("data", run).putExtra("IsNeedToSendPointsRewardCmd", true));
        // 4500 m shows as 4500 / 1000 = 4.50 km.
        assertEquals("Distance\n4.50 km", Launcher.text(detail, R.id.data_distance));
        assertEquals("Time\n00:30:00", Launcher.text(detail, R.id.data_time));
        // The stored 250000 shows as 250.0 kcal.
        assertEquals("Calories\n250.0 kcal", Launcher.text(detail, R.id.data_calorie));
        // 4.5 km over 0.5 h is 9.0 km/h.
        assertEquals("Average speed\n9.0 km/h", Launcher.text(detail, R.id.data_speed));
        assertEquals("Goal\n4.00 km", Launcher.text(detail, R.id.data_goal));
        // 4500 / 4000 would be 112.5%, but the screen shows 100%.
        assertEquals("Goal reached\n100%", Launcher.text(detail, R.id.data_goal_complete));
        assertEquals("07:00 – 07:30", Launcher.text(detail, R.id.tv_time_range));
        GoogleMap map = GpsWalk.map(detail.findViewById(R.id.map_fragment));
        // two stretches, each a coloured line over a white one, and the start and end dots
        assertEquals(4, map.getPolylines().size());
        assertEquals(2, map.getMarkers().size());

        // The reward reminder arrives asynchronously, so the loop waits up to 100 rounds for a
        // started activity to be queued.
        for (int i = 0; i < 100 && shadowOf(detail).peekNextStartedActivity() == null; i++) {
            Launcher.idle(1);
            Thread.sleep(100);
        }
        // The user's points rise by the 10 that the reminder then announces.
        assertEquals(10, ann.points);
        Intent reward = shadowOf(detail).getNextStartedActivity();   // the server's reward push
        assertEquals(PointRemindActivity.class.getName(), reward.getComponent().getClassName());
        assertEquals(10, reward.getIntExtra("addPoint", 0));

        detail.findViewById(R.id.base_right_imagebtn).performClick();
        // Waits up to 50 rounds of 100 ms for the share dialog to become the latest dialog.
        for (int i = 0; i < 50 && !(ShadowDialog.getLatestDialog() instanceof ShareDialog); i++) {
            Launcher.idle(1);
            Thread.sleep(100);
        }
        // On failure the message names the dialog that did appear.
        assertTrue(String.valueOf(ShadowDialog.getLatestDialog()), ShadowDialog.getLatestDialog() instanceof ShareDialog);
    }
}
