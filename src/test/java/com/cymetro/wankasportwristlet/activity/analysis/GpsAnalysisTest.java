/*
 * Launches the app, stores three GPS workouts through GpsWalk (one nine days back and two just
 * after today's midnight), and opens the analysis from the GPS tab's right title button. Once the
 * Gallery has loaded, the test checks one bar per day and today's summed figures in the grid.
 * Clicking today's bar starts AnalysisDetailActivity, whose list holds a heading and the day's
 * workouts in the order they were stored. Clicking the walk opens HistoryGpsDetailActivity with
 * that workout's own distance.
 */
package com.cymetro.wankasportwristlet.activity.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.MainActivity;
import com.cymetro.wankasportwristlet.activity.gps.GpsWalk;
import com.cymetro.wankasportwristlet.activity.history.HistoryGpsDetailActivity;
import com.cymetro.wankasportwristlet.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

/**
 * The GPS tab's title button opens the GPS analysis: a bar a day since the first stored workout,
 * today's figures; today's bar lists the day's workouts, and one opens its history detail.
 */
@RunWith(AppTestRunner.class)
public class GpsAnalysisTest {

    @Test
    public void todaysBarListsTheDaysWorkoutsOnToTheirDetail() throws Exception {
        Launcher.grantManifestPermissions();
        Launcher launcher = new Launcher(null);
        MainActivity main = (MainActivity) launcher.launchFromLauncher();
        String today = TimeUtil.getNowString("yyyy-MM-dd");
        // Nine days back makes ten day bars once the days between are filled in.
        String before = TimeUtil.long2String(System.currentTimeMillis() - 9 * 24 * 3600 * 1000L, "yyyy-MM-dd");
        GpsWalk.storeWorkout("old", before + " 18:00:00", before + " 18:40:00", 3, 8000, 2400, 300000, 5000);
        // Both of today's workouts start after 00:10, so they stay on today at any run time.
        GpsWalk.storeWorkout("run", today + " 00:10:00", today + " 00:30:00", 1, 3000, 1200, 200000, 5000);
        GpsWalk.storeWorkout("walk", today + " 00:40:00", today + " 00:55:00", 2, 1000, 900, 50000, 5000);

        main.findViewById(R.id.ib_right).performClick();
        Activity analysis = launcher.open(shadowOf(main).getNextStartedActivity());
        assertTrue(analysis instanceof AnalysisActivity);
        Gallery bars = (Gallery) analysis.findViewById(R.id.gallery);
        // Idles and sleeps for up to 50 rounds of 100 ms until the bars have loaded; the count is
        // then checked exactly.
        for (int i = 0; i < 50 && bars.getCount() < 2; i++) {
            Launcher.idle(1);
            Thread.sleep(100);
        }
        assertEquals(10, bars.getCount());               // a bar a day, the days between filled in
        assertEquals(9, bars.getSelectedItemPosition()); // today's
        List<String> figures = grid(analysis);
        // Today's distance is 3000 + 1000 m = 4.00 km. The third figure shows the sum of today's
        // 200000 and 50000 as 250.0.
        assertTrue(figures.toString(), figures.get(0).contains("4.00"));
        assertTrue(figures.toString(), figures.get(2).contains("250.0"));

        bars.performItemClick(bars.getSelectedView(), 9, 0);
        Launcher.idle(1);
        Intent list = shadowOf(analysis).getNextStartedActivity();
        Activity day = launcher.open(list);
        assertTrue(day instanceof AnalysisDetailActivity);
        ListView sessions = (ListView) day.findViewById(R.id.list);
        // The session list may fill in after the screen opens, so this waits for up to 50 rounds
        // until three rows show.
        for (int i = 0; i < 50 && sessions.getCount() < 3; i++) {
            Launcher.idle(1);
            Thread.sleep(100);
        }
        assertEquals(3, sessions.getCount());  // the day's heading and its two workouts
        // Row 2 is the walk: the heading comes first, then the run, then the walk.
        sessions.performItemClick(sessions.getChildAt(2), 2, 0);   // the walk, stored after the run
        Activity detail = launcher.open(shadowOf(day).getNextStartedActivity());
        assertTrue(detail instanceof HistoryGpsDetailActivity);
        // The detail shows the walk's own 1000 m, not the day's total.
        assertEquals("Distance\n1.00 km", ((TextView) detail.findViewById(R.id.data_distance)).getText().toString());
    }

    private static List<String> grid(Activity analysis) {
        GridView grid = (GridView) analysis.findViewById(R.id.gv_show_data);
        List<String> texts = new ArrayList<String>();
        // Every cell the adapter holds is rendered, so the list's indexes match the grid's cell
        // order.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            texts.add(((TextView) grid.getAdapter().getView(i, null, grid)).getText().toString());
        }
        return texts;
    }
}
