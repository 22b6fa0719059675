/*
 * Drives one signed-in user through a circle they own, checking each screen against the server
 * state in BackendState and the local database. The hub opens the circle's chat, the chat opens
 * the details, the details open the edit form, and later the member ranking. Every step that waits
 * on a server reply polls with CircleWorld.await. Screens chain through world.follow, so each
 * activity must have started the next one before the test can reach it. The edit's new name and
 * slogan are then read from three places, and a member is removed and must disappear both from the
 * list and from the server's member set.
 */
package com.cymetro.wankasportwristlet.activity.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.sql.table.CircleDao;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import standin.BackendState;

/** The owner's circle details, editing the circle, its members ranked by points, removing a member. */
@RunWith(AppTestRunner.class)
public class CircleDetailTest {

    @Test
    public void detailsEditRankingAndRemove() throws Exception {
        final CircleWorld world = new CircleWorld();
        // A third account is made here, beside the two that CircleWorld creates, so that the
        // ranking has three members to order.
        BackendState.User cat = world.state.addUser(CircleWorld.PASSWORD, new JSONObject().put("nickname", "Cat"));
        // Points are written straight into the server state before the circle exists and before
        // login, so the ranking fetched later already reflects 50 for Cat and 30 for Bob.
        cat.points = 50;
        world.bob.points = 30;
        // The first member passed becomes groupOwner, so the signed-in user owns Runners and may
        // edit it and remove members.
        final String runners = world.circle("Runners", world.me, world.bob, cat);
        final CircleofFriendsActivity hub = world.login();
        // The result of this await is not asserted: if it times out, the failure shows up at the
        // item click or the follow below.
        CircleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return CircleWorld.rows(hub.findViewById(R.id.fl_real_content), R.id.listView).size() == 1;
            }
        });
        ((ListView) hub.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        // Clicking list position 1 opens the chat of the single circle the hub shows, and follow
        // opens whatever activity that click started.
        Activity chat = world.follow(hub);
        chat.findViewById(R.id.base_right_imagebtn).performClick();
        final Activity detail = world.follow(chat);
        assertEquals("Runners", ((TextView) detail.findViewById(R.id.tv_circle_title)).getText().toString());
        // The owner's name is filled in only after the server replies, so it is polled rather than
        // read once.
        assertTrue("the owner shows", CircleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return "Ann".equals(((TextView) detail.findViewById(R.id.tv_creater_and_manager)).getText().toString());
            }
        }));

        // edit: a new name and slogan go to the server and show on the details
        detail.findViewById(R.id.btn_edit_circle_info).performClick();
        final Activity edit = world.follow(detail);
        ((EditText) edit.findViewById(R.id.et_name)).setText("Fast feet");
        ((EditText) edit.findViewById(R.id.et_slavery)).setText("Every morning");
        // Save returns to the details only after the server replies; the finishing edit activity
        // marks that moment.
        edit.findViewById(R.id.btn_save).performClick();
        assertTrue("the edit is saved", CircleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        }));
        // The new name is checked on the server, the slogan in the local record (kept there as
        // content), and the title on the still-open details screen.
        assertEquals("Fast feet", world.state.circles.get(runners).getString("groupName"));
        assertEquals("Every morning", CircleDao.obtainCircleByGroupId(runners).getContent());
        assertEquals("Fast feet", ((TextView) detail.findViewById(R.id.tv_circle_title)).getText().toString());

        // members by points, Ann's own place first; then Bob is removed with a long press
        detail.findViewById(R.id.rl_circle_member).performClick();
        Activity members = world.follow(detail);
        final ListView ranking = ((PullToRefreshListView) members.findViewById(R.id.listView)).getRefreshableView();
        // Six text rows are expected. Index 1 holds the user's own place, and indexes 3 to 5 the
        // members by points: Cat with 50, then Bob with 30, then Ann, so the order proves the
        // sort.
        CircleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return CircleWorld.rows(ranking).size() == 6;
            }
        });
        List<String> rows = CircleWorld.rows(ranking);
        assertTrue(rows.toString(), rows.get(1).startsWith("Ann") && rows.get(3).startsWith("Cat")
                && rows.get(4).startsWith("Bob") && rows.get(5).startsWith("Ann"));
        // The long press at list position 5 targets Bob's row; the confirmation dialog's positive
        // button then sends the removal.
        ranking.getOnItemLongClickListener().onItemLongClick(ranking, null, 5, 5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("Bob is removed", CircleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return !CircleWorld.rows(ranking).toString().contains("Bob");
            }
        }));
        // The server drops Bob from the circle's members and queues him a notice of type 11, the
        // same number the removal request in CircleRulesTest carries.
        assertFalse(world.state.circleMembers.get(runners).contains(world.bob.id));
        assertEquals(11, world.state.notices.get(world.bob.id).getJSONObject(0).getInt("type"));
    }
}
