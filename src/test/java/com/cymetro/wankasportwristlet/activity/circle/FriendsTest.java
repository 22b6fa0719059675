/*
 * Drives the friends tab through a whole cycle: searching from the invite screen and sending a
 * request, the other user accepting through OtherSide.iq, the friend appearing in the list and in
 * UserRelationDao, deleting the friend by long press, and a search that matches nobody. Each step
 * acts on the UI and then polls with CircleWorld.await until the screen or CircleWorld's recorded
 * state catches up, so the order of clicks, follows and finishes matters. The search and row
 * helpers hold the steps that repeat.
 */
package com.cymetro.wankasportwristlet.activity.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.sql.table.UserRelationDao;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.OtherSide;

/** Friends: search and add, the list, delete a friend, a search that finds nobody (accepting a request: NewFriendsTest). */
@RunWith(AppTestRunner.class)
public class FriendsTest {

    @Test
    public void searchAddAndDelete() throws Exception {
        final CircleWorld world = new CircleWorld();
        final CircleofFriendsActivity hub = world.login();
        ((FragmentTabHost) hub.findViewById(android.R.id.tabhost)).setCurrentTabByTag("friends");
        // Gives the tab switch a chance to finish before the toolbar button is used.
        Launcher.idle(1);

        // search from the invite screen's box; the result's add button sends Bob a request
        hub.findViewById(R.id.base_right_imagebtn).performClick();
        // world.follow returns the activity started from hub by the click just before it, here the
        // invite screen.
        Activity invite = world.follow(hub);
        final Activity result = search(world, invite, "Bob");
        final RecyclerView found = (RecyclerView) result.findViewById(R.id.listView);
        // The result list fills asynchronously, so the row is polled for instead of read once; row
        // only sees laid-out children.
        assertTrue("Bob is found", CircleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return row(found, "Bob") != null;
            }
        }));
        // Looked up again rather than kept from the poll, since the callable only returns a
        // boolean.
        row(found, "Bob").findViewById(R.id.btn_invite).performClick();
        assertTrue("Bob got the request", CircleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return world.state.notices.get(world.bob.id) != null;
            }
        }));
        // The first notice recorded for world.bob is the request: its type is asserted as 1 and
        // its creator as the signed-in user, and its id is sent back as uid when world.bob
        // answers.
        JSONObject request = world.state.notices.get(world.bob.id).getJSONObject(0);
        assertEquals(1, request.getInt("type"));
        assertEquals(world.me.id, request.getString("createUsername"));

        // Bob accepts on his phone: the push puts him in Ann's list
        OtherSide.iq(world.bob, "com.lvtech.userservice", "type", "4", "uid", request.getString("id"), "oper", "userResponse");
        // Both search screens are finished so that the hub's friend list is the screen the checks
        // below read.
        result.finish();
        invite.finish();
        // PullToRefreshListView wraps the real ListView; rows and listeners are read from
        // getRefreshableView.
        final ListView friends = ((PullToRefreshListView) hub.findViewById(R.id.listView)).getRefreshableView();
        assertTrue("Bob is a friend", CircleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return CircleWorld.rows(friends).indexOf("Bob") >= 0;
            }
        }));
        // The accepted request is also written locally: exactly one friend relation is stored.
        assertEquals(1, UserRelationDao.getFriendsRelationList().size());

        // a long press on Bob's row, then the dialog's delete button
        int bob = CircleWorld.rows(friends).indexOf("Bob") + 1;
        // The listener is called directly with the position from the line above, the
        // CircleWorld.rows index plus one, so a friend at index 0 is long-pressed at list position
        // 1; the negative button of the dialog this opens is the one clicked to delete.
        friends.getOnItemLongClickListener().onItemLongClick(friends, null, bob, bob);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue("Bob is gone from the list", CircleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return CircleWorld.rows(friends).indexOf("Bob") < 0;
            }
        }));
        // Deletion must reach both the recorded membership and the local relation table, which
        // drops back to zero rows.
        assertFalse(world.me.friends.contains(world.bob.id));
        assertEquals(0, UserRelationDao.getFriendsRelationList().size());

        // a name nobody has: the result says so
        hub.findViewById(R.id.base_right_imagebtn).performClick();
        // The earlier invite and result activities are finished, so follow picks up the newly
        // started ones.
        final Activity none = search(world, world.follow(hub), "Zed");
        final RecyclerView nobody = (RecyclerView) none.findViewById(R.id.listView);
        // An empty search passes only when the adapter has no items and the empty view is visible;
        // either alone is not enough.
        assertTrue("no result is shown", CircleWorld.await(() -> nobody.getAdapter().getItemCount() == 0
                && none.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE));
    }

    /** Types the name into the invite screen's search box and opens the result screen. */
    private static Activity search(CircleWorld world, Activity invite, String name) throws Exception {
        // Clicks the search area first, then fills the box and fires IME_ACTION_SEARCH, the editor
        // action the test depends on; the result screen is whatever world.follow finds started
        // from invite.
        invite.findViewById(R.id.search_et_layout).performClick();
        EditText box = (EditText) invite.findViewById(R.id.search_context_edt);
        box.setText(name);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return world.follow(invite);
    }

    /** The shown row of the recycler view whose name is this. */
    static View row(RecyclerView list, String name) {
        // Only currently attached children are scanned, so a row not yet laid out or scrolled off
        // yields null; callers poll with await for that reason.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.tv_name);
            // Children without a tv_name view are skipped instead of breaking the scan.
            if (text != null && name.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
