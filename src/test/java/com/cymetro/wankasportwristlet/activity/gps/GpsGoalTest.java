/*
 * Opens the goal screen from the GPS tab, where the goal reads 5.00 at first. A long touch drag
 * turns the picker, and the save button stores the goal and finishes the screen. The main activity
 * is then paused and resumed so that the tab redraws with the new goal.
 */
package com.cymetro.wankasportwristlet.activity.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.MainActivity;
import com.cymetro.wankasportwristlet.activity.devsport.GoalSettingActivity;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

/** The GPS tab's goal button, the picker turned to its first value, saved; the tab shows the new goal. */
@RunWith(AppTestRunner.class)
public class GpsGoalTest {

    @Test
    public void theGoalPickedIsSavedAndShown() throws Exception {
        Launcher.grantManifestPermissions();
        Launcher launcher = new Launcher(null);
        MainActivity main = (MainActivity) launcher.launchFromLauncher();
        assertEquals("5.00", ((TextView) main.findViewById(R.id.data_goal)).getText().toString());

        main.findViewById(R.id.set_goal).performClick();
        Activity goal = launcher.open(shadowOf(main).getNextStartedActivity());
        assertTrue(goal instanceof GoalSettingActivity);
        View picker = goal.findViewById(R.id.picker);
        long t = SystemClock.uptimeMillis();
        // The down lands at y = 10. The 300 moves, each 10 px lower and 5 ms later, drag the
        // finger 3000 px, and the up at t + 1505 follows the last move at t + 1500.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int i = 1; i <= 300; i++) {   // a long drag down turns it to its top value
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 5 * i, MotionEvent.ACTION_MOVE, 50, 10 + 10 * i, 0));
        }
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 1505, MotionEvent.ACTION_UP, 50, 3010, 0));
        goal.findViewById(R.id.save_layout).performClick();
        assertTrue(goal.isFinishing());
        // Stored as 1000 and shown below as "1.00", so the tab shows the goal divided by 1000.
        assertEquals(1000, SharedPreferenceUtils.getInstance().getGpsGoal());

        // back on the main screen, as the system pauses and resumes it around the goal screen
        Instrumentation system = ReflectionHelpers.getField(main, "mInstrumentation");
        // The tab is expected to reload the goal on resume, so this pause and resume stand for the
        // goal screen covering the main activity and then closing.
        system.callActivityOnPause(main);
        system.callActivityOnResume(main);
        // Runs the work that the resume posted before the label is read.
        Launcher.idle(1);
        assertEquals("1.00", ((TextView) main.findViewById(R.id.data_goal)).getText().toString());
    }
}
