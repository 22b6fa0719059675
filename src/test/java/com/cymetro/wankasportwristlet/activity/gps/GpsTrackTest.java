/*
 * Picks walk, slides the start slider and takes the running GpsSportService. With the wall clock
 * on, each fix waits a real 5 s, so the five fixes take about 25 s. Two bad fixes are dropped and
 * three points are kept, in memory and in the database. The tab's distance, calorie, speed and
 * time labels and its map line then show the track.
 */
package com.cymetro.wankasportwristlet.activity.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.MainActivity;
import com.cymetro.wankasportwristlet.common.GpsSportService;
import com.cymetro.wankasportwristlet.shadows.ShadowSystemServices;
import com.cymetro.wankasportwristlet.sql.table.GpsPointManager;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Walk picked, slide to start; the service takes the good fixes, and the tab shows figures and route. */
@RunWith(AppTestRunner.class)
public class GpsTrackTest {

    @Test
    public void aWalkIsTrackedFromTheSlideToStart() throws Exception {
        Launcher.grantManifestPermissions();
        GpsWalk walk = new GpsWalk();
        MainActivity main = (MainActivity) new Launcher(null).launchFromLauncher();

        main.findViewById(R.id.btn_walk).performClick();
        GpsWalk.slideToStart(main.findViewById(R.id.control_start_layout));
        Launcher.idle(1);
        GpsSportService service = ShadowSystemServices.running(GpsSportService.class);
        assertNotNull("the slide started no sport", service);
        assertEquals(2, service.getSportType());
        assertTrue(((RadioButton) main.findViewById(R.id.btn_walk)).isChecked());
        // Run is disabled while the walk is running.
        assertFalse(main.findViewById(R.id.btn_run).isEnabled());

        walk.wallClock = true;
        walk.fix(0, 1500);   // a first fix coarser than 1000 m
        walk.fix(0, 8);
        // This fix is rejected, but GpsWalk's latitude still moves 10 m north.
        walk.fix(10, 40);    // no satellites and coarser than 20 m: not a GPS fix
        // The first of these lands 20 m from the kept point because of the rejected fix's 10 m, so
        // 20 + 10 = 30 m.
        walk.walk(2, 10);    // 2 m/s
        assertEquals(3, service.getPointList().size());
        assertEquals(3, GpsPointManager.getAllDataById(service.getSportId()).size());
        assertEquals(30, service.getDistance(), 0.5);
        // 10 m in 5 s is 2 m/s. The tolerance allows for whole-second timing.
        assertEquals(2, service.getPointList().get(2).getSpeed(), 0.4);   // timed in whole wall-clock seconds
        assertTrue(service.getCalorie() > 0);

        // 30 m shows as 30 / 1000 rounded to two places, "0.03km".
        assertEquals("0.03km", ((TextView) main.findViewById(R.id.data_distance)).getText().toString());
        assertFalse("0.0".equals(((TextView) main.findViewById(R.id.data_calorie)).getText().toString()));
        assertFalse("0.0".equals(((TextView) main.findViewById(R.id.data_speed)).getText().toString()));
        assertFalse("00:00:00".equals(((TextView) main.findViewById(R.id.data_time)).getText().toString()));
        assertFalse(GpsWalk.map(main.findViewById(R.id.map_fragment)).getPolylines().isEmpty());
    }
}
