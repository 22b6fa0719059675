package com.cymetro.wankasportwristlet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.activity.LaunchActivity;
import com.cymetro.wankasportwristlet.shadows.ShadowSystemServices;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The launcher's and the system's part, for the start and the tests: the installer grants the manifest's
 * permissions (the app targets SDK 22), the launcher starts LaunchActivity in App's process, the looper runs
 * past the splash delay, the services that the app starts are created, and each activity that the app opens
 * is started in turn. Each screen reached is printed and saved as a PNG under target/screens/.
 */
public class Launcher {

    private final File pictures;
    private int shot;
    /** The activities reached, in order (the guide's pages are not counted). */
    public final List<String> reached = new ArrayList<String>();
    /** The same activities themselves. */
    public final List<Activity> opened = new ArrayList<Activity>();

    /** @param pictures the folder to save each screen in as a PNG (drawn in GraphicsMode NATIVE), or null */
    public Launcher(File pictures) {
        this.pictures = pictures;
    }

    /** As an installer does at the app's target SDK: every permission that the manifest asks for. */
    public static void grantManifestPermissions() throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
    }

    /** Starts LaunchActivity as a launcher does and follows the activities it opens; returns the last one. */
    public Activity launchFromLauncher() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity current = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        screen(current);
        while (true) {
            idle(2);
            startServices();
            if (current.getClass().getSimpleName().equals("GuidePageActivity")) {
                walkGuide(current);
                idle(1);
            }
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                return current;
            }
            current = open(next);
        }
    }

    /** As the system does: creates and starts each service that the app asked for. */
    @SuppressWarnings("unchecked")
    public static void startServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (ShadowSystemServices.isBinding(intent)) {
                continue;
            }
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            System.out.println("service: " + cls.getSimpleName());
            ShadowSystemServices.start(intent);
        }
    }

    /** Taps this row of MainActivity's side menu; returns the screen that it opens. */
    public Activity openMenuRow(Activity main, int row) throws Exception {
        ListView menu = (ListView) main.findViewById(R.id.lv);
        menu.performItemClick(menu.getChildAt(row), row, row);
        idle(1);
        return open(shadowOf(main).getNextStartedActivity());
    }

    /** The text that this TextView of the screen shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A finger drags a number picker by this many rows (up = positive) and lets it settle. */
    public static void drag(View picker, int rows) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = picker.getWidth() / 2f, y = picker.getHeight() / 2f;
        float row = picker.getHeight() / 5f;
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= Math.abs(rows) * 4; step++) {
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x,
                    y - Math.signum(rows) * step * row / 4, 0));
        }
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y - rows * row, 0));
        for (int i = 0; i < 5; i++) {
            Thread.sleep(200);
            idle(1);
        }
    }

    public static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    /** Follows a started activity as the system does: builds it, runs it to resumed, shows it. */
    @SuppressWarnings("unchecked")
    public Activity open(Intent next) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
        Activity activity = controller.get();
        idle(1);
        startServices();
        screen(activity);
        return activity;
    }

    /** The guide's five pages, then the last page's button. */
    void walkGuide(Activity guide) throws Exception {
        ViewPager pager = find(guide.getWindow().getDecorView(), ViewPager.class);
        int pages = pager.getAdapter().getCount();
        for (int page = 0; page < pages; page++) {
            pager.setCurrentItem(page, false);
            idle(1);
            screen(guide, "page " + (page + 1));
        }
        shown(pager, R.id.btn_experience_immediately).performClick();
    }

    /** The view with this id that is on the screen (pages off screen hold the same ids). */
    static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = shown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    void screen(Activity activity) throws Exception {
        screen(activity, null);
    }

    /** Prints the screen and saves it as a PNG, named by the activity and what it shows. */
    public void screen(Activity activity, String what) throws Exception {
        if (what == null) {
            reached.add(activity.getClass().getSimpleName());
            opened.add(activity);
        }
        screen(activity.getWindow().getDecorView(), activity.getClass().getSimpleName() + (what == null ? "" : " " + what));
    }

    /** Prints a part of a screen and saves it as a PNG under this name. */
    public void screen(View view, String name) throws Exception {
        if (pictures == null) {
            return;
        }
        File file = new File(pictures, String.format("%02d-%s.png", ++shot, name.replace(' ', '-')));
        System.out.println("screen: " + name + " -> " + file);
        int width = view.getWidth() > 0 ? view.getWidth() : 480;
        int height = view.getHeight() > 0 ? view.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
