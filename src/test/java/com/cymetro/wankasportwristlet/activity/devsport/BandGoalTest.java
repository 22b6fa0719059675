/*
 * Sets the step goal by tapping the middle of the goal slider's track and checks that it is
 * stored, shown on the goal screen and then on the band tab. The main activity is paused by hand
 * before the goal screen opens and resumed by hand after the goal screen finishes, so the band
 * tab's target is read after a resume.
 */
package com.cymetro.wankasportwristlet.activity.devsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Band tab → goal → a tap halfway along the step slider sets 11000 steps; the band tab shows the new target. */
@RunWith(AppTestRunner.class)
public class BandGoalTest {

    @Test
    public void aStepGoalSetOnTheSliderShowsOnTheBandTab() throws Exception {
        Launcher launcher = new Launcher(null);
        Launcher.grantManifestPermissions();
        Activity main = launcher.launchFromLauncher();
        main.findViewById(R.id.dev_sport_tab).performClick();
        main.findViewById(R.id.btn_goal_setting).performClick();
        // Instrumentation is used only to drive main's onPause and onResume calls.
        android.app.Instrumentation system = new android.app.Instrumentation();
        system.callActivityOnPause(main);
        Activity goal = launcher.open(shadowOf(main).getNextStartedActivity());

        View slider = goal.findViewById(R.id.user_my_aim_stepSlider);
        View track = slider.findViewById(R.id.iv_background);
        View thumb = slider.findViewById(R.id.iv_item);
        // The tap lands at the slider's left plus half of the track width less the thumb width,
        // e.g. a 300 px track and a 40 px thumb give slider left + 130.
        float x = slider.getLeft() + (track.getWidth() - thumb.getWidth()) / 2f;
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent; the test relies on that single down event to move the slider
        // and save the goal.
        track.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        Launcher.idle(1);

        // The halfway tap is expected to store 11000 steps.
        assertEquals(11000, SharedPreferenceUtils.getInstance().getSportGoal());
        assertTrue(((TextView) goal.findViewById(R.id.user_my_aim_stepTag)).getText().toString().startsWith("11000"));
        goal.finish();
        // main is resumed and idled before tv_sport_target is read.
        system.callActivityOnResume(main);
        Launcher.idle(1);
        assertTrue(((TextView) main.findViewById(R.id.tv_sport_target)).getText().toString().contains("11000"));
    }
}
