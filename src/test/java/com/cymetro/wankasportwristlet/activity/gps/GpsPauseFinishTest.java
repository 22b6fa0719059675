/*
 * Runs two GPS sessions from the main activity's sliders against a 1000 m goal. The first start
 * gets no fix for 11 s, so the no-GPS reminder opens. That session is finished after 5 m and
 * discarded, with no points or section stored. A ride then gets 100 m, a pause, and 950 m more
 * after it resumes, which reaches the goal. The finish stores the ride and opens its history
 * detail.
 */
package com.cymetro.wankasportwristlet.activity.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.MainActivity;
import com.cymetro.wankasportwristlet.activity.PointRemindActivity;
import com.cymetro.wankasportwristlet.activity.history.HistoryGpsDetailActivity;
import com.cymetro.wankasportwristlet.common.GpsSportService;
import com.cymetro.wankasportwristlet.entity.SportSections;
import com.cymetro.wankasportwristlet.shadows.ShadowSystemServices;
import com.cymetro.wankasportwristlet.sql.table.GpsPointManager;
import com.cymetro.wankasportwristlet.sql.table.SportSectionsDao;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;
import com.cymetro.wankasportwristlet.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * No-GPS reminder, a finish under 10 m discarded; then a ride paused and resumed, the goal-reached
 * reminder, and the finish that stores it and opens its history detail.
 */
@RunWith(AppTestRunner.class)
public class GpsPauseFinishTest {

    @Test
    public void pauseResumeFinishAndReminders() throws Exception {
        Launcher.grantManifestPermissions();
        GpsWalk walk = new GpsWalk();
        Launcher launcher = new Launcher(null);
        MainActivity main = (MainActivity) launcher.launchFromLauncher();
        // 1000 m, so the ride's 1050 m reaches it while the first try's 5 m does not.
        SharedPreferenceUtils.getInstance().setGpsGoal(1000);
        // The first ten characters are used as the day key for the stored sections.
        String today = TimeUtil.getNowString().substring(0, 10);

        // no fix for 10 s: the reminder to keep going without GPS
        GpsWalk.slideToStart(main.findViewById(R.id.control_start_layout));
        // 11 s of looper time with no fix, past the 10 s the reminder waits.
        Launcher.idle(11);
        Activity remind = launcher.open(shadowOf(main).getNextStartedActivity());
        assertTrue(remind instanceof PointRemindActivity);
        assertEquals(main.getString(R.string.gps_remind_continue), Launcher.text(remind, R.id.tv_content_pointsRemind));
        remind.findViewById(R.id.tv_ok_pointsRemind).performClick();
        assertTrue(remind.isFinishing());

        // Kept so that its sport id can be checked for stored points after the discard.
        GpsSportService first = ShadowSystemServices.running(GpsSportService.class);
        walk.fix(0, 8);
        // Only 5 m in all, which is under the 10 m a finish needs to be kept.
        walk.fix(5, 8);
        GpsWalk.slidePauseStop(main.findViewById(R.id.pause_stop_layout), true);
        assertEquals(main.getString(R.string.wanka_281), ShadowToast.getTextOfLatestToast());
        assertTrue(GpsPointManager.getAllDataById(first.getSportId()).isEmpty());
        assertTrue(SportSectionsDao.getADayGpsData(today).isEmpty());
        // Without this, ShadowSystemServices would keep the finished service running, and the next
        // start would not create a fresh one.
        GpsWalk.destroyStoppedServices();

        // a ride: 100 m, paused while 100 m go by, resumed, 950 m more
        main.findViewById(R.id.btn_cycle).performClick();
        GpsWalk.slideToStart(main.findViewById(R.id.control_start_layout));
        Launcher.idle(1);
        GpsSportService ride = ShadowSystemServices.running(GpsSportService.class);
        // The first fix starts the track, then 2 × 50 = 100 m.
        walk.fix(0, 8);
        walk.walk(2, 50);
        GpsWalk.slidePauseStop(main.findViewById(R.id.pause_stop_layout), false);
        assertTrue(ride.isPaused());
        // The 100 m covered while paused are not counted.
        walk.walk(2, 50);
        GpsWalk.slidePauseStop(main.findViewById(R.id.pause_stop_layout), false);
        // The first fix after the resume starts a new stretch and adds nothing, so 19 × 50 = 950 m
        // and 100 + 950 = 1050 m.
        walk.walk(20, 50);
        assertEquals(1050, ride.getDistance(), 1);
        // 1 + 2 + 20 points; none of the paused fixes are kept.
        assertEquals(23, ride.getPointList().size());

        // 1050 m is past the 1000 m goal, so the goal reminder was queued.
        Intent goal = shadowOf(main).getNextStartedActivity();
        assertEquals(PointRemindActivity.class.getName(), goal.getComponent().getClassName());
        assertEquals(R.string.gps_goal_complete, goal.getIntExtra("contextStrResId", 0));

        GpsWalk.slidePauseStop(main.findViewById(R.id.pause_stop_layout), true);
        List<SportSections> stored = SportSectionsDao.getADayGpsData(today);
        assertEquals(1, stored.size());
        assertEquals(1050, stored.get(0).getData1(), 1);
        // Type 3 comes from the cycling button chosen above.
        assertEquals(3, stored.get(0).getType());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        Activity detail = launcher.open(next);
        assertTrue(detail instanceof HistoryGpsDetailActivity);
        // 1050 m shows as 1.05 km.
        assertTrue(Launcher.text(detail, R.id.data_distance), Launcher.text(detail, R.id.data_distance).contains("1.05"));
        // the two stretches before and after the pause, each a coloured line over a white one
        assertEquals(4, GpsWalk.map(detail.findViewById(R.id.map_fragment)).getPolylines().size());
    }
}
