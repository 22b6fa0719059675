/*
 * Checks that every tab of the circle hub fills from the server after login, with the hub drawn by
 * native graphics. One seeded world covers all four tabs in turn: the user's circles, hot circles
 * with a search, friends and hot activities. Each tab is chosen by its tag and then polled until
 * its list holds the expected rows. The search must be cancelled before leaving the hot circles
 * tab.
 */
package com.cymetro.wankasportwristlet.activity.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.sql.table.CircleDao;
import com.cymetro.wankasportwristlet.sql.table.UserRelationDao;
import com.cymetro.wankasportwristlet.view.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The circle hub, drawn at phone size, opens on its title bar and four tabs, not searching; the tabs are filled
 * from the server: my circles, hot circles (+ search), friends, hot activities.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleHubTest {

    @Test
    public void tabsAreFilledFromTheServer() throws Exception {
        final CircleWorld world = new CircleWorld();
        // The user belongs only to Runners; Walkers has Bob alone, so the two tabs below should
        // differ.
        String runners = world.circle("Runners", world.bob, world.me);
        world.circle("Walkers", world.bob);
        // The activity is not ended: it runs from yesterday to tomorrow, so it can appear among
        // the hot activities.
        world.activity("Morning run", runners, false, world.bob);
        world.befriend(world.me, world.bob);
        final CircleofFriendsActivity hub = world.login();
        final FragmentTabHost tabs = (FragmentTabHost) hub.findViewById(android.R.id.tabhost);

        assertTrue("my circles", CircleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return CircleWorld.rows(hub.findViewById(R.id.fl_real_content), R.id.listView).toString().contains("Runners");
            }
        }));
        // The local table keeps only circles the user belongs to, so Walkers is not stored.
        assertEquals(1, CircleDao.obtainAllCircle(0).size());
        assertFalse(((SearchView) hub.findViewById(R.id.search_view)).isSearching());
        assertEquals("the title bar is pushed off", 0, hub.findViewById(R.id.linear_layout).getPaddingTop());

        tabs.setCurrentTabByTag("hot_circle");
        assertTrue("hot circles", CircleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                // Both circles show as hot because CircleWorld.circle marks each one with isHot
                // "1".
                return CircleWorld.rows(hub.findViewById(R.id.fl_real_content), R.id.listView).size() == 2;
            }
        }));

        // the search: a tap on the box, then the text; the server's results show after a second
        hub.findViewById(R.id.search_et_layout).performClick();
        ((EditText) hub.findViewById(R.id.search_context_edt)).setText("walk");
        // Search results arrive after a delay, so the single matching row is polled for; the
        // await's result itself is not asserted.
        CircleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return CircleWorld.rows(hub.findViewById(R.id.fl_real_content), R.id.listView).size() == 1;
            }
        });
        // A row joins its visible texts with "|": the name, the slogan that circle() derives as
        // name plus " slogan", and the member count of 1.
        assertEquals("[Walkers|Walkers slogan|1 people]", CircleWorld.rows(hub.findViewById(R.id.fl_real_content), R.id.listView).toString());
        hub.findViewById(R.id.search_cancel).performClick();

        tabs.setCurrentTabByTag("friends");
        // The friends tab is given a single looper pass instead of an await, so its rows must be
        // ready by then.
        Launcher.idle(1);
        List<String> friends = CircleWorld.rows(hub.findViewById(R.id.fl_real_content), R.id.listView);
        assertTrue(friends.toString(), friends.toString().contains("Bob"));
        // Exactly one friendship is stored locally, the one made by befriend before login.
        assertEquals(1, UserRelationDao.getFriendsRelationList().size());

        tabs.setCurrentTabByTag("hot_activity");
        assertTrue("hot activities", CircleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return CircleWorld.rows(hub.findViewById(R.id.fl_real_content), R.id.listView).toString().contains("Morning run");
            }
        }));
    }
}
