/*
 * Checks that joining a hot circle from its page and then quitting it update the page's buttons,
 * the recorded membership in CircleWorld state and the local CircleDao row. The circle is created
 * for world.bob before login, so the hot circle list has it to show.
 */
package com.cymetro.wankasportwristlet.activity.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.sql.table.CircleDao;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.Callable;

/** A hot circle joined from its page, then quit. */
@RunWith(AppTestRunner.class)
public class JoinQuitTest {

    @Test
    public void joinThenQuit() throws Exception {
        final CircleWorld world = new CircleWorld();
        // The returned group id is the key for both the membership map and CircleDao.
        final String walkers = world.circle("Walkers", world.bob);
        final CircleofFriendsActivity hub = world.login();
        ((FragmentTabHost) hub.findViewById(android.R.id.tabhost)).setCurrentTabByTag("hot_circle");
        // Waits until the hot circle list shows exactly one row before that row is clicked.
        CircleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return CircleWorld.rows(hub.findViewById(R.id.fl_real_content), R.id.listView).size() == 1;
            }
        });
        ((ListView) hub.findViewById(R.id.fl_real_content).findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        final ConversationActivity page = (ConversationActivity) world.follow(hub);
        final Button action = (Button) page.findViewById(R.id.btn_activity);
        final Button quit = (Button) page.findViewById(R.id.btn_quit);
        assertEquals(page.getString(R.string.BTN_TEXT_JOIN), action.getText().toString());

        // Joining is seen as the quit button becoming visible; the action button then switches
        // from the join text to the activity text.
        action.performClick();
        assertTrue("joined", CircleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return quit.getVisibility() == View.VISIBLE;
            }
        }));
        assertEquals(page.getString(R.string.BTN_TEXT_ACTIVITY), action.getText().toString());
        // Membership is checked on both sides: the recorded member list and the local circle
        // table.
        assertTrue(world.state.circleMembers.get(walkers).contains(world.me.id));
        assertNotNull(CircleDao.obtainCircleByGroupId(walkers));

        // Quitting reverses all of it: quit becomes GONE, the join text returns, and both the
        // member entry and the local row are removed.
        quit.performClick();
        assertTrue("quit", CircleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return quit.getVisibility() == View.GONE;
            }
        }));
        assertEquals(page.getString(R.string.BTN_TEXT_JOIN), action.getText().toString());
        assertTrue(!world.state.circleMembers.get(walkers).contains(world.me.id));
        assertNull(CircleDao.obtainCircleByGroupId(walkers));
    }
}
