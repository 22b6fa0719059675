/*
 * Drives GpsSportService directly, with no screen. Built fixes go to onMyLocationChange, or
 * GpsWalk fixes go through the location manager. A listener records how each fix is judged, and
 * the kept point list and the distance show what each one added. Pause, restart and the carried
 * flag test the rules for a phone that lies still and for the gap of a pause. CalorieUtil is
 * checked against worked numbers.
 */
package com.cymetro.wankasportwristlet.activity.gps;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.common.GpsSportService;
import com.cymetro.wankasportwristlet.util.CalorieUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The rules of the GPS sport: which fixes count, the distance they add, and the calories. */
@RunWith(AppTestRunner.class)
public class GpsRulesTest {

    private static GpsSportService startWalk() {
        // Sport type 2, the type that the walk button gives in GpsTrackTest.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GpsSportService.class).putExtra("sportType", 2);
        GpsSportService service = Robolectric.buildService(GpsSportService.class, intent).create().startCommand(0, 1).get();
        Launcher.idle(1);
        return service;
    }

    /**
     * A fix at the given latitude. Latitude 0 also sets longitude 0, which gives the 0,0 point.
     */
    private static Location fix(double lat, float accuracy, boolean isGps) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lat == 0 ? 0 : 113.95);
        l.setAccuracy(accuracy);
        Bundle extras = new Bundle();
        extras.putBoolean("isGps", isGps);
        l.setExtras(extras);
        return l;
    }

    @Test
    public void badFixesAreRejectedAndShownAsSuch() {
        GpsSportService service = startWalk();
        final List<String> seen = new ArrayList<String>();
        service.setLocationListener(new GpsSportService.GpsCallback() {
            @Override
            public void onReceiveInvalidLocation(Location l) {
                seen.add("bad " + l.getAccuracy());
            }

            @Override
            public void onReceiveLocation(Location l) {
                seen.add("good " + l.getAccuracy());
            }
        });
        // Seven fixes go in but only six callbacks are recorded, so the 0,0 fix reaches neither
        // callback.
        service.onMyLocationChange(fix(0, 5, true));          // 0,0: no fix at all
        service.onMyLocationChange(fix(22.54, 1500, true));   // first fix coarser than 1000 m
        service.onMyLocationChange(fix(22.54, 10, false));    // not from the GPS
        service.onMyLocationChange(fix(22.54, 80, true));     // coarser than 75 m
        service.onMyLocationChange(fix(22.54, 10, true));
        service.onMyLocationChange(fix(22.54, 11, true));     // the same point again
        service.pause();
        service.onMyLocationChange(fix(22.55, 10, true));     // while paused
        assertEquals("[bad 1500.0, bad 10.0, bad 80.0, good 10.0, bad 11.0, bad 10.0]", seen.toString());
        // Only the 10 m fix was kept, so there is no second point to measure a distance from.
        assertEquals(1, service.getPointList().size());
        assertEquals(0, service.getDistance(), 0);
    }

    @Test
    public void aPhoneLyingStillAddsNoDistanceAndAPauseGapNone() throws Exception {
        GpsWalk walk = new GpsWalk();
        GpsSportService service = startWalk();
        walk.fix(0, 8);
        // The first fix starts the track, then 2 × 10 = 20 m.
        walk.walk(2, 10);
        assertEquals(20, service.getDistance(), 0.5);

        walk.carried = false;   // put down: the fixes drift a few metres
        // 9 m of drift added to no distance, and the point list stays at 1 + 2 = 3, so fixes from
        // a still phone are not kept.
        walk.walk(3, 3);
        assertEquals(20, service.getDistance(), 0.5);
        assertEquals(3, service.getPointList().size());

        walk.carried = true;    // on again: the distance runs from the last point taken
        walk.fix(10, 8);
        // The fix is 9 m of drift plus 10 m from the last kept point, so 20 + 19 = 39.
        assertEquals(39, service.getDistance(), 0.5);

        service.pause();
        walk.walk(2, 50);
        service.restart();
        walk.walk(2, 10);       // the first fix after the pause starts a new stretch
        // The paused 100 m add nothing, and the first fix after restart starts stretch 1, so only
        // the second fix's 10 m count: 39 + 10 = 49.
        assertEquals(49, service.getDistance(), 0.5);
        assertEquals(1, service.getPointList().get(service.getPointList().size() - 1).getRoute());
    }

    @Test
    public void caloriesFollowTheSportsFormulaAboveWalkingPace() {
        // 50 kg walking 7.2 km/h for 5 s: METs (3.5 + 0.72 + 0.1296) / 3.5
        assertEquals(86.31, CalorieUtil.getCalorie(50, 7.2, 5, 2), 0.01);
        // At 6 km/h, type 1 gives no calories.
        assertEquals(0, CalorieUtil.getCalorie(50, 6, 5, 1), 0);
        // running and cycling share their formula: (3.5 + 0.2 v + 0.009 v) / 3.5
        assertEquals(CalorieUtil.getCalorie(50, 12, 60, 1), CalorieUtil.getCalorie(50, 12, 60, 3), 0.001);
        // (3.5 + 2.4 + 0.108) / 3.5 = 1.7166, and × 50 × 60 / 3.6 ≈ 1430.5.
        assertEquals(1.7166 * 50 * 60 / 3.6, CalorieUtil.getCalorie(50, 12, 60, 1), 0.1);
    }
}
