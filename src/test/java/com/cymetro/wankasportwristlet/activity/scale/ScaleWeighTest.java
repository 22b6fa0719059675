/*
 * Drives one weigh-in end to end: ScaleWorld creates Ann's account, opens the scale screen through
 * the launcher and login, and binds the scale. The scale then sends a barefoot reading of 60.0 kg
 * and a shod one of 60.4 kg. The first reading is checked in the local table, on the screen, in
 * the advice dialog and in the backend's bodyfat uploads. The second is checked only for the
 * barefoot dialog and the stored count. Checks that wait on BLE, database or network threads poll
 * through ScaleWorld.await, which also runs the main looper.
 */
package com.cymetro.wankasportwristlet.activity.scale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.ElectronicScaleActivity;
import com.cymetro.wankasportwristlet.entity.BodyFat;
import com.cymetro.wankasportwristlet.sql.table.BodyFatManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.concurrent.Callable;

/** A reading from the scale, worked out for the member's sex, is stored, shown (weight, body bars, day line), advised on, and uploaded. */
@RunWith(AppTestRunner.class)
public class ScaleWeighTest {

    @Test
    public void aReadingIsStoredShownAdvisedAndUploaded() throws Exception {
        // openScale must come before bind, because bind clicks the state line on the screen that
        // openScale returns.
        final ScaleWorld world = new ScaleWorld();
        final ElectronicScaleActivity screen = world.openScale();
        world.bind(screen);
        final int me = Integer.parseInt(world.me.id);
        // The scale must list Ann before she is weighed: her id with a 59.0-61.0 band around the
        // 60 kg that ScaleWorld gives her. Polling waits for that member sync over BLE.
        assertTrue(ScaleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return world.scale.memberList().contains("0 " + me + " 59.0-61.0");
            }
        }));

        // The second argument true gives a reading with fat measured; false, further down, is the
        // shod case.
        world.scale.weigh(60.0, true);
        assertTrue("no advice", ScaleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return shown(screen, "HealthSuggestDialogFragment");
            }
        }));
        List<BodyFat> today = BodyFatManager.queryBodyFatTodayByMember(0, me);
        assertEquals(1, today.size());
        assertEquals(60.0, today.get(0).getWeight(), 0.001);
        // Ann is a man (sex 0 as the app stores and sends it): a man's body fat at her BMI of 22 and age 36 is about
        // 18.5 %, a woman's about 29 %
        assertEquals(18.5, today.get(0).getFat(), 1.0);
        assertTrue(ScaleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return text(screen, R.id.tv_weight_small).startsWith("60.0");
            }
        }));
        // 60 / 1.65² = 22.04, which is shown to one decimal as 22.0.
        assertEquals("Weight 60.0 kg", text(screen, R.id.btn_weight_hint));
        assertEquals("BMI 22.0", text(screen, R.id.tv_scale_bmi));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_scale_data_null).getVisibility());
        // The day line has one row for the one reading.
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        final JSONArray uploaded = world.state.uploads("bodyfat");
        // The array's length is read again on each poll, so the upload may land after the screen
        // has updated.
        assertTrue("not uploaded", ScaleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return uploaded.length() == 1;
            }
        }));
        JSONObject item = uploaded.getJSONObject(0);
        assertEquals(me, item.getInt("owner"));
        assertEquals(60.0, item.getDouble("weight"), 0.001);

        // with shoes on, the scale can't measure fat: the screen asks to weigh barefoot
        world.scale.weigh(60.4, false);
        assertTrue("no barefoot message", ScaleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return shown(screen, "NotShoesDialogFragment");
            }
        }));
        // The shod reading is still stored, which gives two rows for today.
        assertEquals(2, BodyFatManager.queryBodyFatTodayByMember(0, me).size());
    }

    /**
     * Returns false both when no fragment has the tag and when one exists but is not attached.
     */
    static boolean shown(ElectronicScaleActivity screen, String tag) {
        Fragment fragment = screen.getFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.isAdded();
    }

    static String text(ElectronicScaleActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
