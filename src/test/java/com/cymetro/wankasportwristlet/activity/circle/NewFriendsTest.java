/*
 * Checks accepting a friend request on the new friends screen: world.bob sends an invite through
 * OtherSide.iq, the request is stored in UserRelationDao's not-yet-related list, the list's first
 * row opens the screen that shows it, and its accept button clears it and makes world.bob a
 * friend. After that screen is finished, a pull to refresh on the friend list brings world.bob in.
 */
package com.cymetro.wankasportwristlet.activity.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.sql.table.UserRelationDao;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.Callable;

import standin.OtherSide;

/** Friends: a request from Bob accepted in the new friends, then Bob in the list. */
@RunWith(AppTestRunner.class)
public class NewFriendsTest {

    @Test
    public void acceptARequest() throws Exception {
        final CircleWorld world = new CircleWorld();
        final CircleofFriendsActivity hub = world.login();
        ((FragmentTabHost) hub.findViewById(android.R.id.tabhost)).setCurrentTabByTag("friends");
        Launcher.idle(1);
        // Sent as world.bob with type 1 and world.me.id as the addressed user, so the request
        // lands on the signed-in user's side.
        OtherSide.iq(world.bob, "com.lvtech.userservice", "type", "1", "title", "", "users", world.me.id,
                "uid", world.bob.id, "nickname", "Bob", "oper", "inviteUser");

        // the first row of the list opens the new friends, where Bob's request waits
        final PullToRefreshListView pull = (PullToRefreshListView) hub.findViewById(R.id.listView);
        // Waits until the request is stored locally before the screen is opened, so the screen has
        // a row to show.
        CircleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return UserRelationDao.getNotRelationList().size() == 1;
            }
        });
        // Position 1 is the list's first row, the entry that opens the new friends screen.
        pull.getRefreshableView().performItemClick(null, 1, 1);
        Activity newFriends = world.follow(hub);
        final ListView requests = ((PullToRefreshListView) newFriends.findViewById(R.id.listView)).getRefreshableView();
        assertEquals("[Bob]", CircleWorld.rows(requests).toString());
        // getView builds a fresh row view for position 1 and its accept button is clicked; the
        // view is not attached, so this relies on the adapter wiring the click inside getView.
        requests.getAdapter().getView(1, null, requests).findViewById(R.id.ib_sure).performClick();
        assertTrue("the request is gone", CircleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return CircleWorld.rows(requests).isEmpty();
            }
        }));
        // Accepting adds world.bob to world.me.friends, and the last notice sent back to world.bob
        // has type 4, the same type FriendsTest sends when world.bob accepts.
        assertTrue(world.me.friends.contains(world.bob.id));
        JSONArray bobs = world.state.notices.get(world.bob.id);
        assertEquals(4, bobs.getJSONObject(bobs.length() - 1).getInt("type"));

        // back in the list, a pull brings the new friend from the server
        newFriends.finish();
        // After the screen closes, setRefreshing starts the pull that the check below waits on.
        Launcher.idle(1);
        pull.setRefreshing();
        assertTrue("Bob is in the list", CircleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return CircleWorld.rows(pull.getRefreshableView()).indexOf("Bob") >= 0;
            }
        }));
    }
}
