/*
 * Tests circle rules directly, without screens or login. Each test builds an IQ or message, or
 * feeds a reply XML to a provider's parseIQ, or passes a raw Message to MessagePacketListener. It
 * then checks the local DAOs, the shared-preference counters and the broadcasts the code sends.
 * The CIRCLE JSON is the one circle record these tests save, delete or alter.
 */
package com.cymetro.wankasportwristlet.activity.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.XMPP.Groups_IQProvider;
import com.cymetro.wankasportwristlet.XMPP.IQ.UsersService_IQ;
import com.cymetro.wankasportwristlet.XMPP.listener.MessagePacketListener;
import com.cymetro.wankasportwristlet.entity.ChatMsgEntity;
import com.cymetro.wankasportwristlet.entity.Circle;
import com.cymetro.wankasportwristlet.entity.UserInfo;
import com.cymetro.wankasportwristlet.sql.table.ChatMsgDao;
import com.cymetro.wankasportwristlet.sql.table.CircleDao;
import com.cymetro.wankasportwristlet.sql.table.SystemNoticeDao;
import com.cymetro.wankasportwristlet.sql.table.UserRelationDao;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.delay.packet.DelayInfo;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.util.Date;
import java.util.List;

/** The rules the circle jobs rest on: IQ building, reply parsing, message handling by type, the local caches. */
@RunWith(AppTestRunner.class)
public class CircleRulesTest {

    /**
     * The record for circle g1, in the shape that new Circle(JSONObject) reads; "g1" occurs only
     * as its groupId, so replacing it makes a second circle.
     */
    private static final String CIRCLE = "{\"groupId\":\"g1\",\"groupName\":\"Runners\",\"groupOwner\":\"u2\","
            + "\"groupCreationDate\":\"2026-01-01 10:00:00\",\"groupSlogan\":\"Go\",\"userCount\":2,\"groupType\":0,"
            + "\"groupIcon\":\"\",\"groupClassify\":\"\",\"groupLabel\":\"\",\"groupPlace\":\"\",\"lat\":0,\"lng\":0,"
            + "\"isHot\":\"0\",\"updateTime\":\"2026-01-02 10:00:00\"}";

    /** The query element of a reply, as the provider gets it: the parser on its start tag. */
    private static XmlPullParser reply(String xml) throws Exception {
        // Namespace awareness is on so that xmlns attributes count as namespaces rather than plain
        // attributes.
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new StringReader(xml));
        // One next() moves from the document start to the query start tag, the position parseIQ
        // expects.
        parser.next();
        return parser;
    }

    private static List<Intent> broadcasts() {
        // One looper pass lets queued broadcasts go out. The shadow's list then holds every
        // broadcast of the test so far, so later reads take the last entry rather than the first.
        Launcher.idle(1);
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    private static void push(String body) {
        // The message is addressed to u1 and comes from u2's resource, and it is handed straight
        // to the listener without any connection.
        Message message = new Message("u1@host", Message.Type.chat);
        message.setFrom("u2@host/SportWirstlet");
        message.setBody(body);
        new MessagePacketListener().processPacket(message);
    }

    @Test
    public void requestsCarryTheirChildrenInOrderAndOmitNulls() {
        // Each child comes out with an empty xmlns attribute, which is stripped before the exact
        // comparison so the check covers only element order and values.
        String remove = new UsersService_IQ(11, "g1", "u3").getChildElementXML().toString().replace(" xmlns=\"\"", "");
        assertEquals("<query xmlns=\"com.lvtech.userservice\"><type>11</type><uid>g1</uid><users>u3</users>"
                + "<oper>tuser</oper></query>", remove);
        // The null argument leaves out the users element altogether, while the title is still
        // written.
        String invite = new UsersService_IQ("Runners", null, 2, "g1", "Ann").getChildElementXML().toString();
        assertTrue(invite, invite.contains("<title xmlns=\"\">Runners</title>") && !invite.contains("<users"));
    }

    @Test
    public void userServiceRepliesActByType() throws Exception {
        CircleDao.saveCircle(new Circle(new JSONObject(CIRCLE)));
        // A type 15 reply whose response is a group id deletes that circle locally and broadcasts
        // a refresh that carries 15 as its result.
        new UsersService_IQ().parseIQ(reply("<query xmlns='com.lvtech.userservice'><type>15</type><response>g1</response></query>"));
        assertNull("quitting drops the circle", CircleDao.obtainCircleByGroupId("g1"));
        Intent refresh = broadcasts().get(0);
        assertEquals("ACTION_REFRESH_INTERFACE", refresh.getAction());
        assertEquals(15, refresh.getIntExtra("result", 0));

        // A type 13 reply with 500 as its response sends the fail broadcast, read as the latest
        // one.
        new UsersService_IQ().parseIQ(reply("<query xmlns='com.lvtech.userservice'><type>13</type><response>500</response></query>"));
        List<Intent> sent = broadcasts();
        assertEquals("ACTION_SYSTEM_MESSAGE_PROCESS_FAIL", sent.get(sent.size() - 1).getAction());

        // Quotes become &quot; so the JSON survives as the text of the response element; type 13
        // then saves the parsed circle.
        new UsersService_IQ().parseIQ(reply("<query xmlns='com.lvtech.userservice'><type>13</type><response>"
                + CIRCLE.replace("\"", "&quot;") + "</response></query>"));
        assertEquals("Runners", CircleDao.obtainCircleByGroupId("g1").getGroupName());
    }

    @Test
    public void aCreateReplySavesOnlyACircle() throws Exception {
        // Counts are compared with this starting number, so circles already stored do not affect
        // the result.
        int before = CircleDao.obtainAllCircle(0).size();
        // A plain number as the response saves nothing and broadcasts that number as a string
        // result.
        new Groups_IQProvider().parseIQ(reply("<query xmlns='com.lvtech.group'><type>group</type><response>300</response></query>"));
        assertEquals(before, CircleDao.obtainAllCircle(0).size());
        Intent refused = broadcasts().get(0);
        assertEquals("300", refused.getStringExtra("result"));

        // The JSON reply for g2 adds exactly one circle, so only a circle payload creates a row.
        new Groups_IQProvider().parseIQ(reply("<query xmlns='com.lvtech.group'><type>group</type><response>"
                + CIRCLE.replace("g1", "g2").replace("\"", "&quot;") + "</response></query>"));
        assertNotNull(CircleDao.obtainCircleByGroupId("g2"));
        assertEquals(before + 1, CircleDao.obtainAllCircle(0).size());
    }

    @Test
    public void aFriendRequestIsKeptAsANewFriendAndANotice() throws Exception {
        // The notice counter is read first so that the check below proves an increase of exactly
        // one.
        int before = SharedPreferenceUtils.getInstance().getSystemNoticeNum();
        // The username is the signed-in user's id from App, so the type 1 request is addressed to
        // this user.
        push("{\"type\":1,\"id\":\"n1\",\"createUsername\":\"u2\",\"createNickname\":\"Bob\",\"content\":\"\","
                + "\"createTime\":\"2026-01-01 10:00:00\",\"title\":\"\",\"uid\":\"u2\",\"username\":\"" + App.getUserId_2() + "\","
                + "\"isRead\":0,\"isOperation\":0}");
        // The sender is stored as a pending person with the request's id kept for answering, while
        // the friends list stays empty.
        List<UserInfo> waiting = UserRelationDao.getNotRelationList();
        assertEquals(1, waiting.size());
        assertEquals("Bob", waiting.get(0).getNick());
        assertEquals("n1", UserRelationDao.getBeInvitedMessageIdByFriendId("u2"));
        assertEquals(1, SystemNoticeDao.getAll().size());
        assertEquals(before + 1, SharedPreferenceUtils.getInstance().getSystemNoticeNum());
        assertEquals(0, UserRelationDao.getFriendsRelationList().size());
    }

    @Test
    public void beingRemovedFromACircleDropsItAndItsChat() throws Exception {
        CircleDao.saveCircle(new Circle(new JSONObject(CIRCLE)));
        // A message tied to g1 is stored first, so the removal below must clear the chat as well
        // as the circle.
        ChatMsgDao.saveMessage(new ChatMsgEntity("u2,Bob", "u1", "hi", "2026-01-01 10:00:00.000", 1, 2, 0, "g1", "m1"));
        // A type 11 notice whose uid is g1 removes both the local circle and its stored messages.
        push("{\"type\":11,\"id\":\"n2\",\"username\":\"u1\",\"content\":\"removed\",\"isRead\":0,\"isOperation\":0,"
                + "\"createUsername\":\"u2\",\"createNickname\":\"Bob\",\"uid\":\"g1\",\"title\":\"Runners\","
                + "\"createTime\":\"2026-01-01 10:00:00\"}");
        assertNull(CircleDao.obtainCircleByGroupId("g1"));
        assertEquals(0, ChatMsgDao.obtainMessagesByGroupId("g1").size());
    }

    @Test
    public void aChatMessageKeepsItsSenderAndDelayStamp() throws Exception {
        Message message = new Message("u1@host", Message.Type.chat);
        message.setFrom("u2@host/SportWirstlet");
        message.setPacketID("p1");
        message.setBody("{\"type\":40,\"nickName\":\"Bob\",\"content\":\"hello\",\"groupId\":\"g1\",\"icon\":\"\",\"destType\":1}");
        // The delay stamp, not the arrival time, is expected as the message's date.
        message.addExtension(new DelayInfo(new DelayInformation(new Date(1767261600000L))));
        new MessagePacketListener().processPacket(message);
        ChatMsgEntity saved = ChatMsgDao.obtainMessagesByGroupId("g1").get(0);
        // The sender is stored as the from id and nickname, joined by a comma.
        assertEquals("u2,Bob", saved.getFrom());
        assertEquals("hello", saved.getMsg());
        assertEquals(1, saved.getDestType());
        // The expected text is built with the same default-zone pattern, so the check holds in any
        // time zone.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(1767261600000L)),
                saved.getDate_text());
    }

    @Test
    public void aPointsRewardUpdatesTheUser() {
        // The content is a JSON string nested inside the body. For a shareWX reward, totalPoints
        // replaces the user's points and addPoint travels in the broadcast.
        push("{\"type\":20,\"content\":\"{\\\"type\\\":\\\"shareWX\\\",\\\"totalPoints\\\":25,\\\"addPoint\\\":5}\"}");
        assertEquals(25, App.getInstance().getUserInfo().getPoints());
        Intent reward = broadcasts().get(0);
        assertEquals("ACTION_POINTS_REWARD_NOTIFICATION", reward.getAction());
        assertEquals(5, reward.getIntExtra("addPoint", 0));

        // A reward of another kind leaves the points at 25.
        push("{\"type\":20,\"content\":\"{\\\"type\\\":\\\"other\\\",\\\"totalPoints\\\":99,\\\"addPoint\\\":74}\"}");
        assertEquals("an unknown reward is ignored", 25, App.getInstance().getUserInfo().getPoints());
    }
}
