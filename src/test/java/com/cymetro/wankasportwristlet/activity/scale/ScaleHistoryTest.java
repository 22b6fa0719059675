/*
 * Checks the current member's history, fed from two sources. Yesterday gets two server readings,
 * 61.0 and 63.0. The scale then sends 59.0, which only the user's 59.0-61.0 range holds, and 60.0,
 * which Bob's 59.5-61.5 range also holds, so it stays unclaimed. The history must list two days
 * and show 59kg for today. Yesterday must average 62.0, and the month must average the three
 * claimed readings to 61. The native graphics mode on the class gives views real sizes, which the
 * width check on today's detail gallery relies on. The test ends with the help list and with
 * pounds turning today's 59 kg into 130lb.
 */
package com.cymetro.wankasportwristlet.activity.scale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.ElectronicScaleActivity;
import com.cymetro.wankasportwristlet.activity.analysis.bluetooth.RecordDayCount;
import com.cymetro.wankasportwristlet.activity.analysis.bluetooth.RecordDayCountDao;
import com.cymetro.wankasportwristlet.sql.table.BodyFatManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * The history of the current member: the server's readings merged in, day and month averages of the
 * claimed readings only, the day detail drawn at phone size; the help screen; the weight unit chosen in the settings.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScaleHistoryTest {

    @Test
    public void historyAveragesDetailHelpAndUnit() throws Exception {
        final ScaleWorld world = new ScaleWorld();
        world.addNormal("Bob", 60.5);
        final int me = Integer.parseInt(world.me.id);
        // 08:00 and 20:00 on the same calendar day, so both server readings count toward
        // yesterday.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 8);
        serverReading(world, me, yesterday, 61.0);
        yesterday.set(Calendar.HOUR_OF_DAY, 20);
        serverReading(world, me, yesterday, 63.0);
        final ElectronicScaleActivity screen = world.openScale();
        world.bind(screen);
        assertTrue(ScaleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return world.scale.memberList().size() == 2;
            }
        }));
        // 59.0 lies only in the user's range, while 60.0 lies in both ranges and is left
        // unclaimed.
        world.scale.weigh(59.0, true);
        world.scale.weigh(60.0, true);
        assertTrue(ScaleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return BodyFatManager.queryBodyFatTodayByMember(0, me).size() == 1 && BodyFatManager.queryUnclaimedNum() == 1;
            }
        }));

        // the day averages take the server's readings and today's claimed one, not the unclaimed one
        screen.findViewById(R.id.btn_history_data).performClick();
        final Activity history = world.follow(screen);
        final Gallery days = (Gallery) history.findViewById(R.id.record_gallery);
        assertTrue(ScaleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return days.getAdapter().getCount() == 2;
            }
        }));
        // Today's tile shows the one claimed 59 kg, without the unclaimed 60.
        assertEquals("59kg", tile(history));
        RecordDayCount before = new RecordDayCountDao().findAllRecords().get(0);
        // The first day record is yesterday: (61.0 + 63.0) / 2 = 62.0.
        assertEquals(62.0, before.getAverage_weight(), 0.001);

        // the month: the three claimed readings
        history.findViewById(R.id.record_left_ico).performClick();
        // Checked only when yesterday is in the current month. On the first day of a month, the
        // server readings belong to the month before.
        if (yesterday.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)) {
            assertEquals("61kg", tile(history));
        }
        // The right arrow goes back before the day gallery is used.
        history.findViewById(R.id.record_right_ico).performClick();

        // today's detail, laid out at phone size: one bar, today's claimed reading, selected
        days.performItemClick(null, 1, 1);
        final Activity detail = world.waitNext(history);
        final Gallery readings = (Gallery) detail.findViewById(R.id.record_gallery);
        assertTrue(ScaleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return readings.getAdapter().getCount() == 1;
            }
        }));
        // A nonzero width shows the gallery was measured and laid out.
        assertTrue(readings.getWidth() > 0);
        assertEquals(0, readings.getSelectedItemPosition());
        detail.finish();
        history.finish();

        // the settings: the help screen, and pounds
        world.main.findViewById(R.id.LnL_about).performClick();
        Activity settings = world.follow(world.main);
        settings.findViewById(R.id.ll_scales_help).performClick();
        Activity help = world.follow(settings);
        assertEquals(13, ((ListView) help.findViewById(R.id.listview)).getAdapter().getCount());
        help.finish();
        ((RadioGroup) settings.findViewById(R.id.ll_scales_unit_choice)).check(R.id.rb_unit_lb);
        settings.finish();
        screen.findViewById(R.id.btn_history_data).performClick();
        final Activity inPounds = world.follow(screen);
        assertTrue(ScaleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return ((Gallery) inPounds.findViewById(R.id.record_gallery)).getAdapter().getCount() == 2;
            }
        }));
        assertEquals("130lb", tile(inPounds));
    }

    /** The weight tile of the history's grid. */
    private static String tile(Activity history) {
        GridView grid = (GridView) history.findViewById(R.id.record_gv);
        return ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.record_value)).getText().toString();
    }

    /**
     * Puts one reading for the owner, as type 0, into the server's bodyfat array, under the
     * state's lock. The time is formatted to milliseconds in the US locale. Only the owner, time
     * and weight vary between calls, and the other body values are fixed.
     */
    private static void serverReading(ScaleWorld world, int owner, Calendar time, double weight) throws Exception {
        JSONObject reading = new JSONObject().put("owner", owner).put("owner_type", 0).put("weight", weight)
                .put("gen_timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(time.getTime()))
                .put("bmi", 22.0).put("calorie", 1300).put("fat", 25.0).put("muscle", 38.0).put("bones", 2.4)
                .put("wet", 55.0).put("visceral_fat", 5.0);
        synchronized (world.state) {
            world.state.uploads("bodyfat").put(reading);
        }
    }
}
