/*
 * Acts as a second XMPP user for the circle tests: it connects with Smack to the app's configured
 * host and port with security disabled, logs in, and collects the JSON body of every incoming
 * message into received. chat sends a message to a circle's group chat address in the app's JSON
 * shape, and close disconnects.
 */
package com.cymetro.wankasportwristlet.activity.circle;

import com.cymetro.wankasportwristlet.Constants;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The other member's phone: a Smack client logged in to the XMPP stand-in, keeping the message bodies it gets. */
class OtherClient {

    final XMPPTCPConnection connection;
    /**
     * Written by Smack's listener thread and read by the test thread, hence a copy-on-write list
     * that can be iterated while it grows.
     */
    final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();

    OtherClient(String userId, String password) throws Exception {
        ConnectionConfiguration config = new ConnectionConfiguration(Constants.getHost(), Constants.getXMPPort(),
                Constants.getHost());
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        connection = new XMPPTCPConnection(config);
        connection.connect();
        // Registered before login so that messages delivered as soon as the session starts are not
        // missed.
        connection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                try {
                    // Bodies that are not JSON are printed and dropped, so received only holds
                    // parsed objects.
                    received.add(new JSONObject(((Message) packet).getBody()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new PacketTypeFilter(Message.class));
        // The third argument is the XMPP resource name.
        connection.login(userId, password, "SportWirstlet");
    }

    /** A chat message (type 40) to a circle's room, as the app sends it. */
    void chat(String groupId, String nickName, String content) throws Exception {
        Message message = new Message(groupId + "@gpchat." + Constants.getHost(), Message.Type.chat);
        message.setBody(new JSONObject().put("type", 40).put("nickName", nickName).put("content", content)
                .put("groupId", groupId).put("icon", "").put("destType", 1).toString());
        connection.sendPacket(message);
    }

    /**
     * Disconnect errors are swallowed so cleanup never throws.
     */
    void close() {
        try {
            connection.disconnect();
        } catch (Exception ignored) {
        }
    }
}
