/*
 * Builds a CircleWorld in BackendState: Cat, a friend of me; the circles Runners and Walkers, each
 * with me and bob; an ongoing activity, Morning run, and an ended one, Old race, in Runners. An
 * OtherClient logged in as bob collects the messages pushed to him and is closed in the finally
 * block whatever the outcome. The test logs in, opens Runners' chat and then its activity list
 * with ongoing and end tabs. It creates an activity and checks both BackendState and
 * ActivityForCircleDao, works the start-time picker and its restore after the process is ended,
 * then invites Walkers and Cat from Morning run's detail. Cat's notice and bob's push are checked
 * last.
 */
package com.cymetro.wankasportwristlet.activity.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.circle.userinfo.NumberFragment;
import com.cymetro.wankasportwristlet.entity.NumberEntity;
import com.cymetro.wankasportwristlet.sql.table.ActivityForCircleDao;
import com.cymetro.wankasportwristlet.view.NumberPickerView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.BackendState;

/** A circle's activities (ongoing and ended), creating one, inviting a circle and a friend to one. */
@RunWith(AppTestRunner.class)
public class ActivitiesTest {

    @Test
    public void listCreateAndInvite() throws Exception {
        final CircleWorld world = new CircleWorld();
        // Cat is befriended by me only, which makes Cat the single entry in the friend grid later.
        final BackendState.User cat = world.state.addUser(CircleWorld.PASSWORD, new JSONObject().put("nickname", "Cat"));
        world.befriend(world.me, cat);
        String runners = world.circle("Runners", world.me, world.bob);
        final String walkers = world.circle("Walkers", world.bob, world.me);
        // The third argument marks the activity ended or not: Morning run must show under ongoing,
        // Old race under end.
        final String morning = world.activity("Morning run", runners, false, world.bob, world.me);
        world.activity("Old race", runners, true, world.bob);
        final OtherClient bob = new OtherClient(world.bob.id, CircleWorld.PASSWORD);
        try {
            final CircleofFriendsActivity hub = world.login();
            // Waits until the hub's content lists both circles before clicking one.
            CircleWorld.await(new Callable<Boolean>() {
                public Boolean call() {
                    return CircleWorld.rows(hub.findViewById(R.id.fl_real_content), R.id.listView).size() == 2;
                }
            });
            ListView circles = (ListView) hub.findViewById(android.R.id.list);
            // The click position is the row's index plus one, the list having one item ahead of
            // its rows; the row text also checks Runners' slogan and its 2 members.
            circles.performItemClick(null, 1 + CircleWorld.rows(circles).indexOf("Runners|Runners slogan|2 people"), 0);
            Activity chat = world.follow(hub);
            chat.findViewById(R.id.btn_activity).performClick();
            final Activity list = world.follow(chat);
            final FragmentTabHost tabs = (FragmentTabHost) list.findViewById(android.R.id.tabhost);
            assertTrue("ongoing", CircleWorld.await(new Callable<Boolean>() {
                public Boolean call() {
                    return rows(list, R.id.ongoing_refreshi_listview).contains("Morning run");
                }
            }));
            tabs.setCurrentTabByTag("end");
            Launcher.idle(1);
            // Old race must be under end, and Morning run must not, so the two tabs split by
            // state.
            assertTrue(rows(list, R.id.end_refresh_list), rows(list, R.id.end_refresh_list).contains("Old race"));
            assertTrue(!rows(list, R.id.end_refresh_list).contains("Morning run"));

            // a new activity of the circle
            tabs.setCurrentTabByTag("ongoing");
            list.findViewById(R.id.base_right_imagebtn).performClick();
            final Activity create = world.follow(list);
            ((EditText) create.findViewById(R.id.activity_name_edt)).setText("Swim");
            ((EditText) create.findViewById(R.id.activity_info_edt)).setText("At the lake");
            create.findViewById(R.id.invitation_btn).performClick();
            assertTrue("created", CircleWorld.await(new Callable<Boolean>() {
                public Boolean call() {
                    return create.isFinishing();
                }
            }));
            String swim = null;
            // The new activity's id is given by the backend, so it is found by its title in the
            // stored activities.
            for (Map.Entry<String, JSONObject> e : world.state.activities.entrySet()) {
                if ("Swim".equals(e.getValue().getString("title"))) {
                    swim = e.getKey();
                }
            }
            assertNotNull(swim);
            // The activity belongs to Runners, the circle whose list created it, and is saved
            // locally with role 1.
            assertEquals(runners, world.state.activities.get(swim).getString("groupId"));
            assertEquals(1, ActivityForCircleDao.getActivityById(swim).getRole());

            // the start's picker: day 31, then a month of 30 days shows and gives day 30
            list.findViewById(R.id.base_right_imagebtn).performClick();
            Activity another = world.follow(list);
            another.findViewById(R.id.strattimeLayout).performClick();
            Launcher.idle(1);
            // After these drags the year is next year, the month December and the day 31. Stepping
            // the month back one gives November, whose 30 days turn the day into 30, and OK writes
            // that date as the start.
            Launcher.drag(another.findViewById(R.id.NumberPickerView1), 1);
            Launcher.drag(another.findViewById(R.id.NumberPickerView2), 12);
            Launcher.drag(another.findViewById(R.id.NumberPickerView3), 31);
            Launcher.drag(another.findViewById(R.id.NumberPickerView2), -1);
            assertEquals("30", ((NumberPickerView) another.findViewById(R.id.NumberPickerView3)).getCurrentSelectedStr());
            another.findViewById(R.id.ok).performClick();
            String start = ((TextView) another.findViewById(R.id.start_time_tv)).getText().toString();
            assertTrue(start, start.startsWith((Calendar.getInstance().get(Calendar.YEAR) + 1) + "-11-30 "));
            // the system ends the process with the picker open, and brings the screen back
            another.findViewById(R.id.strattimeLayout).performClick();
            Launcher.idle(1);
            // Saves the screen's state with the picker open and empties NumberFragment's static
            // arrayList, as a new process would have it. It then rebuilds the screen from the
            // saved state; the picker must still be on the back stack.
            Bundle saved = new Bundle();
            new Instrumentation().callActivityOnSaveInstanceState(another, saved);
            ReflectionHelpers.setStaticField(NumberFragment.class, "arrayList", new ArrayList<NumberEntity>());
            Activity restored = Robolectric.buildActivity(CreateMovementActivity.class, another.getIntent()).setup(saved).get();
            assertEquals(1, restored.getFragmentManager().getBackStackEntryCount());
            restored.finish();
            another.finish();

            // an ongoing activity's details: its member Ann invites the Walkers circle and Cat
            ListView ongoing = ((PullToRefreshListView) list.findViewById(R.id.ongoing_refreshi_listview)).getRefreshableView();
            // Scans for Morning run's row; if it were missing, get would run past the list's end
            // and throw.
            int row = 0;
            while (!CircleWorld.rows(ongoing).get(row).contains("Morning run")) {
                row++;
            }
            // Plus one for the same leading item as in the circle list.
            ongoing.performItemClick(null, row + 1, 0);
            Activity page = world.follow(list);
            page.findViewById(R.id.base_right_imagebtn).performClick();
            Activity detail = world.follow(page);
            detail.findViewById(R.id.btn_invite_friend).performClick();
            final Activity invite = world.follow(detail);
            GridView circleGrid = (GridView) invite.findViewById(R.id.gridview_circle);
            GridView friendGrid = (GridView) invite.findViewById(R.id.gridview_friend);
            // The grids offer one circle, Walkers, and one friend, Cat, each picked before
            // sending.
            assertEquals(1, circleGrid.getCount());
            assertEquals(1, friendGrid.getCount());
            circleGrid.performItemClick(null, 0, 0);
            friendGrid.performItemClick(null, 0, 0);
            invite.findViewById(R.id.invitation_btn).performClick();
            assertTrue("invited", CircleWorld.await(new Callable<Boolean>() {
                public Boolean call() {
                    return invite.isFinishing();
                }
            }));
            JSONArray cats = world.state.notices.get(cat.id);
            // Cat's first notice is type 3 and carries Morning run's id as its uid.
            assertEquals(3, cats.getJSONObject(0).getInt("type"));
            assertEquals(morning, cats.getJSONObject(0).getString("uid"));
            // The Walkers invitation must also reach bob, a Walkers member, as a type 17 message
            // with Walkers' group id.
            assertTrue("Bob sees the activity in Walkers", CircleWorld.await(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    for (JSONObject m : bob.received) {
                        if (m.getInt("type") == 17 && walkers.equals(m.getString("groupId"))) {
                            return true;
                        }
                    }
                    return false;
                }
            }));
        } finally {
            bob.close();
        }
    }

    private static String rows(Activity list, int id) {
        // Reads the rows of the inner ListView that the pull-to-refresh view wraps.
        return CircleWorld.rows(((PullToRefreshListView) list.findViewById(id)).getRefreshableView()).toString();
    }
}
