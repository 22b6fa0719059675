/*
 * Runs the full circle creation flow and checks the created circle on the server, in the local
 * database and on the success screen. The screens are reached through world.follow: hub, type,
 * name, picture, then success. Waits of 10 seconds are allowed where the next screen depends on a
 * server reply. From the success screen, a share sends the system chooser and an invite sends Bob
 * a notice; both reuse the groupid that the success screen received.
 */
package com.cymetro.wankasportwristlet.activity.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.entity.Circle;
import com.cymetro.wankasportwristlet.sql.table.CircleDao;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Create a circle (type, name, picture), then share it and invite a friend (from AddFriendsActivity). */
@RunWith(AppTestRunner.class)
public class CreateCircleTest {

    @Test
    public void createShareAndInvite() throws Exception {
        final CircleWorld world = new CircleWorld();
        // Bob must already be a friend for the invite list below to offer him.
        world.befriend(world.me, world.bob);
        CircleofFriendsActivity hub = world.login();

        hub.findViewById(R.id.base_right_imagebtn).performClick();
        Activity type = world.follow(hub);
        // Choosing this type option is what later makes groupType 1 and the circle_type_tv text
        // xing_qu_yun_dong.
        type.findViewById(R.id.linear_layout2).performClick();
        type.findViewById(R.id.create_next_layout).performClick();
        final Activity name = world.follow(type, 10);
        ((EditText) name.findViewById(R.id.circle_name_edt)).setText("Swimmers");
        name.findViewById(R.id.create_next_layout).performClick();
        final Activity picture = world.follow(name);
        // The right title-bar button submits the circle; the success screen opens only after the
        // server has created it.
        picture.findViewById(R.id.base_right_btn).performClick();
        Activity succeed = world.follow(picture, 10);

        // The new circle's id comes from the success screen's intent and is used to look the
        // circle up in both stores.
        String groupId = succeed.getIntent().getStringExtra("groupid");
        JSONObject circle = world.state.circles.get(groupId);
        assertEquals("Swimmers", circle.getString("groupName"));
        assertEquals(world.me.id, circle.getString("groupOwner"));
        assertEquals(1, circle.getInt("groupType"));
        // The circle's groupIcon key must name an uploaded picture kept by the server.
        assertTrue("the picture is kept", world.state.icons.containsKey(circle.getString("groupIcon")));
        Circle local = CircleDao.obtainCircleByGroupId(groupId);
        assertEquals("Swimmers", local.getGroupName());
        assertEquals(succeed.getString(R.string.xing_qu_yun_dong),
                ((TextView) succeed.findViewById(R.id.circle_type_tv)).getText().toString());

        // share: the share dialog's button sends the circle's picture and text to the system share sheet
        succeed.findViewById(R.id.share_circle).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.btn_share).performClick();
        // The share button starts a chooser whose wrapped intent carries an image type and a text
        // extra.
        Intent chooser = world.awaitStarted(succeed);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", sent.getType());
        assertNotNull(sent.getStringExtra(Intent.EXTRA_TEXT));

        // invite: Bob, picked from the friends, gets the circle's invitation
        succeed.findViewById(R.id.invite_friend_layout).performClick();
        final Activity invite = world.follow(succeed);
        ListView people = (ListView) invite.findViewById(R.id.lv_allpeople);
        // indexOf needs a row whose whole joined text is exactly "Bob", and the index is then used
        // as the list position to click.
        int bob = CircleWorld.rows(people).indexOf("Bob");
        assertTrue(CircleWorld.rows(people).toString(), bob >= 0);
        people.performItemClick(null, bob, bob);
        invite.findViewById(R.id.btn_sure).performClick();
        // Confirming sends the invitation, and the invite screen finishes once the server replies.
        assertTrue("the invitation was sent", CircleWorld.await(new Callable<Boolean>() {
            public Boolean call() {
                return invite.isFinishing();
            }
        }));
        JSONArray bobs = world.state.notices.get(world.bob.id);
        assertNotNull(bobs);
        // Bob's first notice has type 2 and names the new circle as its uid.
        assertEquals(2, bobs.getJSONObject(0).getInt("type"));
        assertEquals(groupId, bobs.getJSONObject(0).getString("uid"));
    }
}
