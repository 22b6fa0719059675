package com.cymetro.wankasportwristlet.activity.gps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.entity.SportSections;
import com.cymetro.wankasportwristlet.shadows.ShadowSystemServices;
import com.cymetro.wankasportwristlet.sql.table.GpsDaySummaryManager;
import com.cymetro.wankasportwristlet.sql.table.GpsPointManager;
import com.cymetro.wankasportwristlet.sql.table.SportSectionsDao;
import com.cymetro.wankasportwristlet.util.TimeUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A walk as the phone feels it: GPS fixes five seconds apart (the app's interval) on the GPS provider,
 * each with accelerometer samples of a phone that is carried (a step's jolt) or lies still.
 */
public class GpsWalk {

    private final ShadowLocationManager gps;
    private final ShadowSensorManager sensors;
    private final Sensor accelerometer;
    public double lat = 22.5400, lng = 113.9500;
    /** Whether the phone is carried (true) or lies still. */
    public boolean carried = true;
    /**
     * Whether the fixes' five seconds also pass on the wall clock: the service times the walk with
     * System.currentTimeMillis, which the looper's clock does not move.
     */
    public boolean wallClock;

    /** The phone's GPS and accelerometer; made before the sport starts. */
    public GpsWalk() {
        Context app = RuntimeEnvironment.getApplication();
        gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
    }

    /** Five seconds on, a fix this many metres north of the last one, with this accuracy (m). */
    public void fix(double northMetres, float accuracy) throws InterruptedException {
        if (wallClock) {
            Thread.sleep(5000);
        }
        Launcher.idle(5);
        for (int i = 0; i < 32; i++) {
            float g = carried && i == 31 ? 12f : SensorManager.GRAVITY_EARTH;
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {0, g, 0}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        }
        double phi = Math.toRadians(lat);
        lat += northMetres / (111132.954 - 559.822 * Math.cos(2 * phi) + 1.175 * Math.cos(4 * phi));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        gps.simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Walks this many good fixes, each the given metres on. */
    public void walk(int fixes, double metresEach) throws InterruptedException {
        for (int i = 0; i < fixes; i++) {
            fix(metresEach, 8);
        }
    }

    /**
     * A finger drags the start slider's content from its left edge across most of its width; the system
     * then starts the service that the app started (before it hands over the binding, as it does).
     */
    public static void slideToStart(View slider) throws Exception {
        drag(slider, 10, slider.getHeight() / 2f, slider.getWidth() * 0.7f);
        Launcher.startServices();
        frames(slider);
    }

    /** A finger drags the pause/finish slider's knob onto its left (pause, resume) or right (finish) label. */
    public static void slidePauseStop(View slider, boolean right) {
        View knob = slider.findViewById(R.id.lrsv_slider);
        float dx = slider.getWidth() / 2f;
        drag(slider, (knob.getLeft() + knob.getRight()) / 2f, (knob.getTop() + knob.getBottom()) / 2f, right ? dx : -dx);
        frames(slider);
        Launcher.idle(2);
    }

    private static void drag(View view, float x, float y, float dx) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /** The screen's frames that run its views' settle and fling animations (Robolectric draws none). */
    public static void frames(View view) {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
            computeScroll(view.getRootView());
        }
    }

    private static void computeScroll(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                computeScroll(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * As the system does when a service that stopped itself has lost its last binding: it is destroyed
     * (ShadowSystemServices keeps it running).
     */
    public static void destroyStoppedServices() {
        Map<String, Service> running = ReflectionHelpers.getStaticField(ShadowSystemServices.class, "RUNNING");
        for (Iterator<Service> it = running.values().iterator(); it.hasNext(); ) {
            Service service = it.next();
            if (shadowOf(service).isStoppedBySelf()) {
                service.onDestroy();
                it.remove();
            }
        }
    }

    /**
     * A workout stored as the sport tab stores one on finishing: its points, in two stretches (paused
     * between), and its section; the day's GPS summary is marked for an update.
     */
    public static SportSections storeWorkout(String sportId, String start, String end, int type, int metres,
            int seconds, int calorie, int goal) {
        for (int i = 0; i < 6; i++) {
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(22.54 + i * 0.0005);
            l.setLongitude(113.95);
            GpsPointManager.saveDBLoc(sportId, i < 3 ? 0 : 1, l, 2.5);
        }
        SportSections section = new SportSections(App.getUserId_2(), sportId, start, end, type, calorie, 0, metres,
                seconds, "" + goal);
        SportSectionsDao.save(section);
        GpsDaySummaryManager.needUpdateData(TimeUtil.string2DateNoHMS(end), true);
        return section;
    }

    /** The map that a MapView shows (the stand-in keeps what is drawn on it). */
    public static GoogleMap map(View mapView) {
        final GoogleMap[] map = new GoogleMap[1];
        ((MapView) mapView).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }
}
