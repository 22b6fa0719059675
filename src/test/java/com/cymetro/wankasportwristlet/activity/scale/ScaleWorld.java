package com.cymetro.wankasportwristlet.activity.scale;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.ElectronicScaleActivity;
import com.cymetro.wankasportwristlet.ble.BleAir;
import com.cymetro.wankasportwristlet.sql.table.FamilyManager;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.BackendState;
import standin.ScaleStandIn;

/**
 * The scale jobs' world: an account on the stand-in servers, the stand-in scale on the air, and the app
 * started from the launcher, its side menu's scale row, the login that the scale screen asks for, and the
 * scale bound (search, pick, check code).
 */
class ScaleWorld {

    static final String ADDRESS = "C8:FD:19:00:00:08";
    static final String PASSWORD = "secret1";
    final BackendState state = BackendState.get();
    final Launcher launcher = new Launcher(null);
    final BackendState.User me;
    BleAir air;
    /** The main screen that the launcher reached. */
    Activity main;
    /** The activities opened here that the system has not ended yet. */
    static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<ActivityController<? extends Activity>>();
    final ScaleStandIn scale = new ScaleStandIn(new ScaleStandIn.Radio() {
        @Override
        public void send(byte[] packet) {
            air.notifyPhone(packet);
        }
    });

    ScaleWorld() throws Exception {
        synchronized (state) {
            me = state.addUser(PASSWORD, new JSONObject().put("email", "ann@example.com").put("nickname", "Ann")
                    .put("weight", "60").put("height", 165).put("gender", 0).put("birthday", "1990-01-01"));
        }
    }

    /** A normal member of the user's family on the stand-in server (weight range weight +- 1 kg); returns its id. */
    int addNormal(String nick, double weight) throws Exception {
        synchronized (state) {
            JSONObject family = state.familyOf(me.id);
            JSONObject member = new JSONObject().put("uid", Integer.parseInt(state.newId())).put("nick", nick)
                    .put("gender", 1).put("height", 180).put("birthday", "1985-01-01").put("weight", weight)
                    .put("weight_h", weight + 1).put("weight_l", weight - 1).put("signature", "").put("icon", "");
            state.familyNormal.get(family.getString("uid")).put(member.getString("uid"), member);
            state.touchFamily(family);
            return member.getInt("uid");
        }
    }

    /** Clicks the row of a RecyclerView that shows this text (laid out first, as a screen would). */
    static void clickRow(RecyclerView list, String text) {
        row(list, text).performClick();
    }

    /** The row of a RecyclerView that shows this text (laid out first, as a screen would). */
    static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    static boolean holds(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Launches the app, opens the side menu's scale row, logs in where it asks; returns the scale screen. */
    ElectronicScaleActivity openScale() throws Exception {
        Launcher.grantManifestPermissions();
        // the system keeps the network state as a sticky broadcast: a receiver gets it as it registers
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        air = BleAir.attach(ADDRESS, ScaleStandIn.NAME, UUID.fromString(ScaleStandIn.SERVICE), new BleAir.WriteHandler() {
            @Override
            public void onWrite(UUID characteristic, byte[] value) {
                scale.received(value);
            }
        });
        main = launcher.launchFromLauncher();
        ListView menu = (ListView) main.findViewById(R.id.lv);
        menu.performItemClick(menu.getChildAt(3), 3, 3);
        Activity first = follow(main);
        Activity login = follow(first);
        ((EditText) login.findViewById(R.id.user_name_edt)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.user_pass_word_edt)).setText(PASSWORD);
        login.findViewById(R.id.user_login_layout).performClick();
        ElectronicScaleActivity screen = (ElectronicScaleActivity) waitNext(login);
        first.finish();
        assertTrue("the family did not come", await(new Callable<Boolean>() {
            public Boolean call() {
                return FamilyManager.getFamily().getFamilyId() != FamilyManager.DEFAULT_FAMILY_ID;
            }
        }));
        return screen;
    }

    /** From the scale screen's state line: search, pick the scale, type the weight it shows. */
    void bind(ElectronicScaleActivity screen) throws Exception {
        screen.findViewById(R.id.tv_state).performClick();
        final Activity search = follow(screen);
        final ListView list = (ListView) search.findViewById(R.id.lv_bluetooth_device_list);
        air.advertise();
        assertTrue("the scale was not found", await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        }));
        list.performItemClick(null, 0, 0);
        Activity code = waitNext(search);
        typeCode(code, String.valueOf(scale.shownCode));
        assertTrue("the code was not taken", await(new Callable<Boolean>() {
            public Boolean call() {
                return ADDRESS.equals(SharedPreferenceUtils.getInstance().getBlueToothAddress(3));
            }
        }));
    }

    /** Types a check code on the keypad of VerificationCodeChengActivity and confirms it. */
    static void typeCode(Activity code, String digits) {
        int[] keys = {R.id.imageView0, R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4,
                R.id.imageView5, R.id.imageView6, R.id.imageView7, R.id.imageView8, R.id.imageView9};
        code.findViewById(R.id.imageViewc).performClick();
        for (char digit : digits.toCharArray()) {
            code.findViewById(keys[digit - '0']).performClick();
        }
        code.findViewById(R.id.base_right_btn).performClick();
    }

    /** Opens the activity that this one started. */
    Activity follow(Activity from) throws Exception {
        step();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", next);
        return open(next);
    }

    /** Builds a started activity to resumed, as the system does, and keeps it to end it when it finishes. */
    @SuppressWarnings("unchecked")
    static Activity open(Intent next) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
        OPENED.add(controller);
        step();
        return controller.get();
    }

    /** Waits until this activity starts another one, and opens it. */
    Activity waitNext(final Activity from) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return follow(from);
    }

    /**
     * Runs the main looper in small steps while the app's own threads (BLE callbacks, packet queue, the
     * stand-in servers) work in real time, until the condition holds; at most about 40 s of the app's clock.
     */
    static boolean await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            step();
            if (done.call()) {
                return true;
            }
            Thread.sleep(40);
        }
        return false;
    }

    /** 200 ms of the app's clock on the main looper; the services that the app started are created and started. */
    static void step() throws Exception {
        step(200);
    }

    /** Like await, in steps of a second of the app's clock: for what takes minutes (up to 3) on the phone. */
    static boolean awaitLong(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 180; i++) {
            step(1000);
            if (done.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    static void step(int millis) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        Launcher.startServices();
        for (Iterator<ActivityController<? extends Activity>> it = OPENED.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> controller = it.next();
            if (controller.get().isFinishing()) {
                it.remove();
                controller.pause().stop().destroy();
            }
        }
    }
}
