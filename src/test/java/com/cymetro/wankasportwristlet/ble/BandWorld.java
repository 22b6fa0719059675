package com.cymetro.wankasportwristlet.ble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.BandStandIn;

/**
 * The band stand-in on the air (BleAir), and the phone's time: the main looper and the app's HandlerThreads
 * (BleWrapper, transThread, ...) run while the clock moves on in small steps.
 */
public class BandWorld {

    public static final String ADDRESS = "C0:FF:EE:00:00:01";
    public final BandStandIn band = new BandStandIn();
    public final BleAir air;

    public BandWorld() {
        air = BleAir.attach(ADDRESS, "K1", BandStandIn.SERVICE, band::write);
        band.setListener(air::notifyPhone);
    }

    /** As the system reports it: the app's task is in front, the main screen on top (ChatNotificationUtil asks). */
    public static void inFront() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, "com.cymetro.wankasportwristlet.activity.MainActivity");
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setTasks(Collections.singletonList(task));
    }

    /** A phone whose band is bound: the app starts, links the band and sends it the user info; returns MainActivity. */
    public Activity launchLinked(Launcher launcher) throws Exception {
        Launcher.grantManifestPermissions();
        SharedPreferenceUtils.getInstance().setBlueToothAddress(1, ADDRESS);
        Activity main = launcher.launchFromLauncher();
        if (!until(20000, () -> band.userInfo != null)) {
            throw new AssertionError("the band did not link: " + band.received);
        }
        run(1000);
        return main;
    }

    /** Lets the phone run for this long (clock and loopers). */
    public static void run(long millis) {
        for (long t = 0; t < millis; t += 100) {
            step(100);
        }
    }

    /** Runs up to maxMillis until the condition holds; returns whether it did. */
    public static boolean until(long maxMillis, Callable<Boolean> condition) throws Exception {
        for (long t = 0; t <= maxMillis; t += 100) {
            if (condition.call()) {
                return true;
            }
            step(100);
        }
        return condition.call();
    }

    private static void step(long millis) {
        Looper main = Looper.getMainLooper();
        shadowOf(main).idle();
        for (int round = 0; round < 3; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != main && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(main).idle();
        }
        shadowOf(main).idleFor(millis, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
