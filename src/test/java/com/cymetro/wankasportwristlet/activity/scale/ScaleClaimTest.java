/*
 * Checks both ways a reading with no single owner reaches one member. Bob's range at 60.5 kg is
 * 59.5 to 61.5, and the phone user's is 59.0 to 61.0. A 60.0 kg reading therefore fits both: it is
 * stored once per candidate and counted as one unclaimed reading. Once Bob is picked on the claim
 * screen, only his row stays and one upload names him. An 80.0 kg reading fits neither range, so
 * the scale screen itself opens the member chooser, and picking Ann stores it for the phone's user
 * and uploads it.
 */
package com.cymetro.wankasportwristlet.activity.scale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.ElectronicScaleActivity;
import com.cymetro.wankasportwristlet.sql.table.BodyFatManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.Callable;

/**
 * A reading that fits two members waits unclaimed until one of them claims it (ClaimDataActivity); a
 * reading that fits nobody opens the member chooser on the scale screen.
 */
@RunWith(AppTestRunner.class)
public class ScaleClaimTest {

    @Test
    public void unclaimedReadingsAreClaimed() throws Exception {
        final ScaleWorld world = new ScaleWorld();
        final int bob = world.addNormal("Bob", 60.5);
        final int me = Integer.parseInt(world.me.id);
        final ElectronicScaleActivity screen = world.openScale();
        // Binding sends the family to the scale. Waiting for two members makes sure both ranges
        // are on it before anything is weighed.
        world.bind(screen);
        assertTrue(ScaleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return world.scale.memberList().size() == 2;
            }
        }));

        // 60.0 lies in both ranges, so the reading has two candidates.
        world.scale.weigh(60.0, true);
        final TextView unclaimed = (TextView) screen.findViewById(R.id.tv_undistribute);
        assertTrue("no unclaimed count", ScaleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                // both candidates' rows are in: the scale sends one block at a time
                return unclaimed.getVisibility() == View.VISIBLE && "1".equals(unclaimed.getText().toString())
                        && BodyFatManager.queryUnclaimedBodyFatAll().size() == 2;
            }
        }));
        unclaimed.performClick();
        final Activity claim = world.follow(screen);
        final ListView list = (ListView) claim.findViewById(R.id.list_view);
        assertTrue(ScaleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        }));
        // Row 1 of the claim list is picked. The chooser fragment tagged "dialog" is looked up
        // only after `ScaleWorld.step()`.
        list.performItemClick(null, 1, 1);
        ScaleWorld.step();
        Fragment chooser = claim.getFragmentManager().findFragmentByTag("dialog");
        ScaleWorld.clickRow((RecyclerView) chooser.getView().findViewById(R.id.recycler_view), "Bob");
        // The claim keeps Bob's row as a type 1 member, removes the phone user's copy and leaves
        // no unclaimed reading.
        assertEquals(1, BodyFatManager.queryBodyFatTodayByMember(1, bob).size());
        assertEquals(0, BodyFatManager.queryBodyFatTodayByMember(0, me).size());
        assertEquals(0, BodyFatManager.queryUnclaimedNum());
        // The reference to the server's bodyfat array is kept and its length is polled, so uploads
        // that arrive later show up in it here.
        final JSONArray uploaded = world.state.uploads("bodyfat");
        assertTrue("the claim was not uploaded", ScaleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return uploaded.length() == 1;
            }
        }));
        JSONObject item = uploaded.getJSONObject(0);
        assertEquals(bob, item.getInt("owner"));
        assertEquals(1, item.getInt("owner_type"));
        // The claim screen is closed so that the next reading is handled on the scale screen.
        claim.finish();

        // nobody's range holds 80 kg: the scale screen asks whose reading it is
        world.scale.weigh(80.0, true);
        assertTrue("no member chooser", ScaleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = screen.getFragmentManager().findFragmentByTag("MemberChooseDialogFragment");
                return f != null && f.getView() != null;
            }
        }));
        // Ann is the phone's user, so the 80 kg reading is stored under type 0 and her id.
        Fragment all = screen.getFragmentManager().findFragmentByTag("MemberChooseDialogFragment");
        ScaleWorld.clickRow((RecyclerView) all.getView().findViewById(R.id.recycler_view), "Ann");
        assertEquals(80.0, BodyFatManager.queryBodyFatTodayByMember(0, me).get(0).getWeight(), 0.001);
        assertTrue("not uploaded", ScaleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return uploaded.length() == 2;
            }
        }));
        assertEquals(me, uploaded.getJSONObject(1).getInt("owner"));
    }
}
