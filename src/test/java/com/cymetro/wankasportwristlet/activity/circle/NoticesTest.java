package com.cymetro.wankasportwristlet.activity.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.PointRemindActivity;
import com.cymetro.wankasportwristlet.sql.table.CircleDao;
import com.cymetro.wankasportwristlet.sql.table.UserRelationDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.OtherSide;

/** The server's pushes (the notice count, a points reward) and the system notices, where an invitation is accepted. */
@RunWith(AppTestRunner.class)
public class NoticesTest {

    @Test
    public void pushesCountAndNoticesAccept() throws Exception {
        final CircleWorld world = new CircleWorld();
        final String runners = world.circle("Runners", world.bob);
        world.login().finish();
        Launcher.idle(1);

        // Bob invites Ann to his circle: the side menu's notice row counts it
        OtherSide.iq(world.bob, "com.lvtech.userservice", "type", "2", "title", "Runners", "users", world.me.id,
                "uid", runners, "nickname", "Bob", "oper", "inviteUser");
        final TextView count = (TextView) world.main.findViewById(R.id.tv_notice_message);
        assertTrue("the count shows", CircleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(count.getText().toString());
            }
        }));
        // the invitation waits to be answered: Ann is not in the circle yet
        assertEquals(1, UserRelationDao.getAllNoticeMessage().size());
        assertFalse(UserRelationDao.belongThisGroup(runners, App.getUserId_2()));

        // points for a share: the reward screen opens and the user's points change
        OtherSide.iq(world.me, "com.lvtech.userpoint", "type", "shareWX");
        Intent reward = CircleWorld.awaitStarted(RuntimeEnvironment.getApplication(), 10);
        assertEquals(PointRemindActivity.class.getName(), reward.getComponent().getClassName());
        assertEquals(5, reward.getIntExtra("addPoint", 0));
        assertEquals(5, App.getInstance().getUserInfo().getPoints());

        // the notice row opens the notices; accepting the invitation joins the circle
        world.main.findViewById(R.id.rl_notice_message).performClick();
        Activity notices = world.follow(world.main);
        final ListView list = (ListView) notices.findViewById(R.id.listview);
        assertTrue(CircleWorld.rows(list).toString(), CircleWorld.rows(list).toString().contains("Bob"));
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn).performClick();
        assertTrue("the invitation is done", CircleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return CircleWorld.rows(list).isEmpty();
            }
        }));
        assertTrue(world.state.circleMembers.get(runners).contains(world.me.id));
        assertNotNull(CircleDao.obtainCircleByGroupId(runners));
        assertTrue("Ann is in the circle", UserRelationDao.belongThisGroup(runners, App.getUserId_2()));
    }
}
