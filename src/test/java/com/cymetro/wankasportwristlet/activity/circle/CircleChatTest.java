/*
 * Logs in through CircleWorld with one circle, Runners, and an OtherClient for bob that records
 * what is pushed to him and is closed in finally. From the hub the test opens Runners' chat and
 * sends a message, then checks what bob received. bob replies through his client, and the reply
 * must appear in the chat list and in ChatMsgDao. Finally the chat is finished and the app's
 * process is reported as background. bob's next message must then arrive as a notification whose
 * content intent reopens the circle's chat.
 */
package com.cymetro.wankasportwristlet.activity.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.sql.table.ChatMsgDao;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;
import java.util.concurrent.Callable;

/** Chat in a circle: a message sent reaches the other member, and the other member's message shows. */
@RunWith(AppTestRunner.class)
public class CircleChatTest {

    @Test
    public void messagesGoBothWays() throws Exception {
        CircleWorld world = new CircleWorld();
        final String runners = world.circle("Runners", world.bob, world.me);
        final OtherClient bob = new OtherClient(world.bob.id, CircleWorld.PASSWORD);
        try {
            final CircleofFriendsActivity hub = world.login();
            // Waits until the hub lists the one circle before clicking it.
            CircleWorld.await(new Callable<Boolean>() {
                public Boolean call() {
                    return CircleWorld.rows(hub.findViewById(R.id.fl_real_content), R.id.listView).size() == 1;
                }
            });
            ListView circles = (ListView) hub.findViewById(android.R.id.list);
            // Position 1 is the first circle, as in the other circle list clicks, with one item
            // ahead of the rows.
            circles.performItemClick(null, 1, 1);
            final ConversationActivity chat = (ConversationActivity) world.follow(hub);

            ((EditText) chat.findViewById(R.id.et_send_content)).setText("Run at six?");
            chat.findViewById(R.id.btn_send).performClick();
            assertTrue("Bob got the message", CircleWorld.await(new Callable<Boolean>() {
                public Boolean call() {
                    return !bob.received.isEmpty();
                }
            }));
            JSONObject got = bob.received.get(0);
            // A circle chat message arrives as type 40, with the circle's group id and the
            // sender's nickname, Ann.
            assertEquals(40, got.getInt("type"));
            assertEquals("Run at six?", got.getString("content"));
            assertEquals(runners, got.getString("groupId"));
            assertEquals("Ann", got.getString("nickName"));

            bob.chat(runners, "Bob", "Yes, at the gate");
            final ListView list = (ListView) chat.findViewById(R.id.listview);
            assertTrue("Bob's message shows", CircleWorld.await(new Callable<Boolean>() {
                public Boolean call() {
                    return CircleWorld.rows(list).toString().contains("Yes, at the gate");
                }
            }));
            // The message sent first stays first in the list, and both messages are kept locally
            // under Runners' group id.
            assertTrue(CircleWorld.rows(list).toString(), CircleWorld.rows(list).get(0).contains("Run at six?"));
            assertEquals(2, ChatMsgDao.obtainMessagesByGroupId(runners).size());

            // with the app in the background, Bob's next message comes as a notification that opens the circle's chat
            chat.finish();
            // Reports the app's own process with background importance, the state in which bob's
            // next message must become a notification.
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                    chat.getPackageName(), 1, null);
            process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
            shadowOf((ActivityManager) chat.getSystemService(Context.ACTIVITY_SERVICE))
                    .setProcesses(Collections.singletonList(process));
            bob.chat(runners, "Bob", "Are you there?");
            final NotificationManager notifications = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
            assertTrue("a notification", CircleWorld.await(new Callable<Boolean>() {
                public Boolean call() {
                    return !shadowOf(notifications).getAllNotifications().isEmpty();
                }
            }));
            Notification notification = shadowOf(notifications).getAllNotifications().get(0);
            // The notification's content intent reopens ConversationActivity; its activity
            // button's label shows a circle's chat opened.
            ConversationActivity opened = (ConversationActivity) world.launcher.open(
                    shadowOf(notification.contentIntent).getSavedIntent());
            assertEquals(opened.getString(R.string.BTN_TEXT_ACTIVITY),
                    ((Button) opened.findViewById(R.id.btn_activity)).getText().toString());
        } finally {
            bob.close();
        }
    }
}
