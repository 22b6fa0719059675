/*
 * Follows a circle notice end to end: an IQ sent from Bob's side announces an activity in the
 * circle, and the user joins it. Arrival is confirmed in two places, a system notice in ChatMsgDao
 * and a circle row in the hub. From there the chat page, the notice banner and the notices list
 * are opened in order. The join is proven on the server's member list and in the local activity
 * table.
 */
package com.cymetro.wankasportwristlet.activity.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.sql.table.ActivityForCircleDao;
import com.cymetro.wankasportwristlet.sql.table.ChatMsgDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.OtherSide;

/** A circle's notice: an activity posted into the circle shows on its chat page, and the notices join it. */
@RunWith(AppTestRunner.class)
public class CircleNoticeTest {

    @Test
    public void anActivityPostedIntoTheCircleIsJoinedFromItsNotice() throws Exception {
        final CircleWorld world = new CircleWorld();
        final String runners = world.circle("Runners", world.bob, world.me);
        // The activity starts yesterday and ends tomorrow, and its startTime is read back below to
        // build the expected notice text.
        final String morning = world.activity("Morning run", runners, false, world.bob);
        final CircleofFriendsActivity hub = world.login();
        // The groupId field carries the circle id followed by a comma, and users is sent empty.
        OtherSide.iq(world.bob, "com.lvtech.activityrecommend", "groupId", runners + ",", "activityId", morning,
                "title", "Morning run", "users", "", "activityStartTime", world.state.activities.get(morning).getString("startTime"), "nickname", "Bob");
        assertTrue("the notice arrived", CircleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                // Both conditions must hold together, because the stored notice and the hub's row
                // appear at separate moments.
                return ChatMsgDao.getLastSystemNotice(runners) != null
                        && CircleWorld.rows(hub.findViewById(R.id.fl_real_content), R.id.listView).size() == 1;
            }
        }));

        ((ListView) hub.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
        Activity chat = world.follow(hub);
        View notice = chat.findViewById(R.id.rl_notice);
        assertEquals(View.VISIBLE, notice.getVisibility());
        // The banner text is the activity's start time, a space, then its title.
        assertEquals(world.state.activities.get(morning).getString("startTime") + " Morning run",
                ((TextView) chat.findViewById(R.id.tv_notice_content)).getText().toString());

        notice.performClick();
        Activity notices = world.follow(chat);
        ListView list = (ListView) notices.findViewById(R.id.listview);
        assertEquals(1, list.getCount());
        // A fresh row view is built from the adapter and its button clicked; the click runs
        // whatever handler the adapter set on that button.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn).performClick();
        assertTrue("joined", CircleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return world.state.activityMembers.get(morning).contains(world.me.id)
                        && ActivityForCircleDao.getActivityById(morning) != null;
            }
        }));
        // After the join the local record carries role 3, and the latest toast must be the string
        // wanka_209.
        assertEquals(3, ActivityForCircleDao.getActivityById(morning).getRole());
        assertEquals(notices.getString(R.string.wanka_209), ShadowToast.getTextOfLatestToast());
    }
}
