package com.cymetro.wankasportwristlet.activity.devsport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.MainActivity;
import com.cymetro.wankasportwristlet.activity.analysis.AnalysisActivity;
import com.cymetro.wankasportwristlet.activity.setting.SetsSteps;
import com.cymetro.wankasportwristlet.ble.BandWorld;
import com.cymetro.wankasportwristlet.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Set;
import java.util.TreeSet;

import standin.BackendState;
import standin.BandStandIn;

/** The band sync for a logged-in user: the analysis screen shows the sync's progress, and the records are uploaded after it. */
@RunWith(AppTestRunner.class)
public class BandSyncUploadTest {

    @Test
    public void syncShowsItsProgressAndUploadsTheRecords() throws Exception {
        BandWorld world = new BandWorld();
        final String user = SetsSteps.loggedIn();
        SetsSteps steps = new SetsSteps();
        steps.main = (MainActivity) world.launchLinked(steps.launcher);
        assertEquals(user, String.valueOf(world.band.userId));
        // records the band counted after linking
        long now = System.currentTimeMillis() / 60000 * 60000;
        world.band.sportRecords.add(BandStandIn.sportRecord(now - 3600000L, 2500, 1800, 9000, 30));
        // a night's sleep from 23:00 to 06:55, then awake: the same at any hour of the run
        long dayStart = TimeUtil.long2LongDayStart(now);
        for (long t = dayStart - 3600000L; t < dayStart + 7 * 3600000L; t += 300000L) {
            world.band.sleepRecords.add(BandStandIn.sleepRecord(t, 0, 1, 40, 5, 0));
        }
        for (long t = dayStart + 7 * 3600000L; t < dayStart + 8 * 3600000L; t += 300000L) {
            world.band.sleepRecords.add(BandStandIn.sleepRecord(t, 300, 90, 0, 0, 0));
        }

        // pull to refresh on the band tab, then follow the sport ring to the analysis and switch it to sleep
        steps.main.findViewById(R.id.dev_sport_tab).performClick();
        BandWorld.run(500);
        BandSyncTest.pullDown(BandSyncTest.find(steps.main.getWindow().getDecorView(), PtrLayout.class));
        steps.main.findViewById(R.id.home_yundongmapan_Home_SportCircle_View).performClick();
        Activity today = steps.follow(steps.main);
        today.findViewById(R.id.ib_left_ico).performClick();
        final Activity analysis = steps.follow(today);
        assertTrue(analysis instanceof AnalysisActivity);
        analysis.findViewById(R.id.ib_switch_sport_sleep).performClick();

        final TextView loading = (TextView) analysis.findViewById(R.id.loading_textView);
        final Set<String> shown = new TreeSet<>();
        boolean done = BandWorld.until(60000, () -> {
            shown.add(loading.getText().toString());
            return shown.contains(analysis.getString(R.string.wanka_185) + "100%");
        });
        assertTrue(shown.toString(), done);
        assertTrue(shown.toString(), shown.size() > 2);

        // 5 s after the last block the app starts its upload service
        assertTrue(BandWorld.until(30000, () -> {
            Launcher.startServices();
            return BackendState.get().uploads("sport").length() > 0 && BackendState.get().uploads("sleep").length() > 0;
        }));
        assertEquals(user, BackendState.get().uploads("sport").getJSONObject(0).optString("username"));
    }
}
