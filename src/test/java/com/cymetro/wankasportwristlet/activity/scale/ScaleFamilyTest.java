/*
 * Walks one family through a chain of changes on the scale screen. After each change the test
 * checks three copies: the app's stored family, the server's records in `world.state`, and the
 * member list and N held by the scale. The user's name is changed by a pushed message, then the
 * family is renamed and Cleo is added and weighed. Bob is then picked, renamed and deleted, and
 * Dave is found by search and invited. Each step starts from the screen the step before left open,
 * so the order matters. The two helpers wait for one member entry, or for the app's current N, to
 * appear on the scale.
 */
package com.cymetro.wankasportwristlet.activity.scale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.ElectronicScaleActivity;
import com.cymetro.wankasportwristlet.sql.table.BodyFatManager;
import com.cymetro.wankasportwristlet.sql.table.FamilyManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import standin.XmppStandIn;

/**
 * The family on the scale screen: rename it, add a normal member, switch to a member, edit and delete
 * one, invite an app user found by search; the scale's member list and its N follow each change.
 */
@RunWith(AppTestRunner.class)
public class ScaleFamilyTest {

    @Test
    public void theFamilyIsKeptOnTheServerAndTheScale() throws Exception {
        final ScaleWorld world = new ScaleWorld();
        // Bob at 80 kg shows on the scale as "1 <id> 79.0-81.0", his weight with one kilo either
        // side.
        final int bob = world.addNormal("Bob", 80);
        final String me = world.me.id;
        final ElectronicScaleActivity screen = world.openScale();
        world.bind(screen);
        final String fid = String.valueOf(FamilyManager.getFamily().getFamilyId());
        scaleHolds(world, "1 " + bob + " 79.0-81.0");

        // the server changes my name in the family and leaves the family as it is: the screen follows
        final TextView user = (TextView) screen.findViewById(R.id.tv_username);
        // The message carries the family as the server holds it and the user's member record with
        // a new nick_in_group. The screen must follow with "Annie".
        XmppStandIn.push(me, me, new JSONObject().put("type", 44).put("family_id", Integer.parseInt(fid))
                .put("user_id", Integer.parseInt(me)).put("user_type", 0).put("extra_finfo", world.state.families.get(fid))
                .put("extra_uinfo", world.state.wankaMember(fid, me).put("nick_in_group", "Annie")));
        assertTrue(ScaleWorld.await(() -> "Annie".equals(user.getText().toString())));

        // rename the family
        screen.findViewById(R.id.civ_user).performClick();
        final Activity members = world.follow(screen);
        EditText name = (EditText) members.findViewById(R.id.et_homename);
        name.requestFocus();
        name.setText("The Smiths");
        members.findViewById(R.id.base_right_btn).performClick();
        assertTrue(ScaleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return "The Smiths".equals(FamilyManager.getFamily().getFamilyName());
            }
        }));
        // The new name reaches both the app's family and the server's record for it.
        assertEquals("The Smiths", world.state.families.get(fid).getString("name"));
        scaleHoldsTheFamilysN(world);

        // add a normal member: the scale learns her range and her reading is hers
        members.findViewById(R.id.base_right_imagebtn).performClick();
        Activity add = world.follow(members);
        add.findViewById(R.id.member_normal_layout).performClick();
        final Activity create = world.follow(add);
        ((EditText) create.findViewById(R.id.et_nickname)).setText("Cleo");
        create.findViewById(R.id.btn_save).performClick();
        assertTrue(ScaleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return create.isFinishing();
            }
        }));
        // Closing the chooser brings the member list back to the top for the steps below.
        add.finish();
        // The server assigns Cleo's id, so she is found by her nick among the family's normal
        // members.
        JSONObject cleo = null;
        for (JSONObject m : world.state.familyNormal.get(fid).values()) {
            if ("Cleo".equals(m.getString("nick"))) {
                cleo = m;
            }
        }
        final int cleoId = cleo.getInt("uid");
        // Only a nickname was typed, and the scale must still hold 49.0-51.0 for her.
        scaleHolds(world, "1 " + cleoId + " 49.0-51.0");
        scaleHoldsTheFamilysN(world);
        // 50.0 lies only in Cleo's 49.0-51.0, outside Bob's 79.0-81.0 and the user's 59.0-61.0, so
        // the reading is stored as hers without a claim.
        world.scale.weigh(50.0, true);
        assertTrue(ScaleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return BodyFatManager.queryBodyFatTodayByMember(1, cleoId).size() == 1;
            }
        }));

        // switch to Bob on the member list
        RecyclerView list = (RecyclerView) members.findViewById(R.id.recycler_view);
        ScaleWorld.step();
        ScaleWorld.clickRow(list, "Bob");
        assertTrue(ScaleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return "Bob".equals(user.getText().toString());
            }
        }));

        // edit him
        screen.findViewById(R.id.btn_switch_user).performClick();
        Activity edit = world.follow(screen);
        ((EditText) edit.findViewById(R.id.et_nickname)).setText("Bobby");
        edit.findViewById(R.id.btn_save).performClick();
        assertTrue(ScaleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return "Bobby".equals(user.getText().toString());
            }
        }));
        // The new nick is saved on the server under Bob's id.
        assertEquals("Bobby", world.state.familyNormal.get(fid).get(String.valueOf(bob)).getString("nick"));

        // delete him from the member list
        screen.findViewById(R.id.civ_user).performClick();
        Activity again = world.follow(screen);
        // A long press on Bobby's row asks for confirmation, and the positive button deletes him.
        ScaleWorld.row((RecyclerView) again.findViewById(R.id.recycler_view), "Bobby").performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Three members drop back to two, both in the app and on the scale.
        assertTrue(ScaleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return FamilyManager.getMemberList().size() == 2 && world.scale.memberList().size() == 2;
            }
        }));
        assertFalse(world.state.familyNormal.get(fid).containsKey(String.valueOf(bob)));
        assertFalse(world.scale.memberList().contains("1 " + bob + " 79.0-81.0"));
        // What is left, in order: the user as type 0, then Cleo as type 1, each with a range.
        assertEquals("[0 " + me + " 59.0-61.0, 1 " + cleoId + " 49.0-51.0]", world.scale.memberList().toString());
        scaleHoldsTheFamilysN(world);

        // invite an app user found by search
        final String dave;
        // The server's records are changed under the lock on `world.state`, the same lock the
        // polling read of `notices` below takes.
        synchronized (world.state) {
            dave = world.state.addUser("secret2", new JSONObject().put("email", "dave@example.com").put("nickname", "Dave")).id;
        }
        again.findViewById(R.id.base_right_imagebtn).performClick();
        Activity add2 = world.follow(again);
        add2.findViewById(R.id.member_wanka_layout).performClick();
        Activity wanka = world.follow(add2);
        wanka.findViewById(R.id.add_by_search_layout).performClick();
        Activity search = world.follow(wanka);
        ((EditText) search.findViewById(R.id.et_search)).setText("dave@example.com");
        final RecyclerView found = (RecyclerView) search.findViewById(R.id.listView);
        assertTrue("Dave was not found", ScaleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                // `row` fails with AssertionError when no row matches, so a missing row becomes
                // false and the wait goes on.
                try {
                    ScaleWorld.row(found, "Dave");
                    return true;
                } catch (AssertionError e) {
                    return false;
                }
            }
        }));
        ScaleWorld.row(found, "Dave").findViewById(R.id.btn_invite).performClick();
        assertTrue("no invitation", ScaleWorld.await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                synchronized (world.state) {
                    return world.state.notices.get(dave) != null && world.state.notices.get(dave).length() == 1;
                }
            }
        }));
        // The notice sent to Dave has type 30 and carries the family's current name from the
        // rename above.
        JSONObject notice = world.state.notices.get(dave).getJSONObject(0);
        assertEquals(30, notice.getInt("type"));
        assertTrue(notice.toString(), notice.toString().contains("The Smiths"));
    }

    /** The scale's list carries the family's N as the app stores it after the change. */
    private static void scaleHoldsTheFamilysN(final ScaleWorld world) throws Exception {
        // The wait's result is ignored. If the scale never catches up, the `assertEquals` after it
        // reports both values.
        ScaleWorld.await(() -> world.scale.n == FamilyManager.getFamily().getUpdateN());
        // `getUpdateN()` is unboxed so that both sides are compared as ints.
        assertEquals(FamilyManager.getFamily().getUpdateN().intValue(), world.scale.n);
    }

    /**
     * Waits for the exact entry to appear in the scale's list. The list in the failure message is
     * the one at the start of the wait, because the message is built before `await` runs.
     */
    private static void scaleHolds(final ScaleWorld world, final String member) throws Exception {
        assertTrue("the scale has no " + member + ": " + world.scale.memberList(), ScaleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return world.scale.memberList().contains(member);
            }
        }));
    }
}
