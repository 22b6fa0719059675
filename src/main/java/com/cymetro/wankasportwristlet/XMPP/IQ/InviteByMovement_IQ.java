/*
 * Builds a SET request in the activityrecommend namespace that invites circle members to an
 * activity, and parses its reply. The six-argument constructor writes groupId, activityId, title,
 * users, activityStartTime and nickname as child elements in that order; a null argument leaves
 * its element out. parseIQ waits for the response text and then either returns early through
 * XMPPIQUtils.dismissDialog or broadcasts ACTION_INTENT_INVITE_FOR_MOVEMENT.
 */
package com.cymetro.wankasportwristlet.XMPP.IQ;

import android.content.Intent;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.XMPP.Groups_IQ;
import com.cymetro.wankasportwristlet.XMPP.XMPPIQUtils;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 通过活动邀请圈子成员
 */
public class InviteByMovement_IQ extends Base_IQ implements IQProvider {
    public static String NAMESPACE = "com.lvtech.activityrecommend";

    public static final String TYPE_ACTIVITY = "activity";
    public static final String TYPE_GROUP = "group";

    public InviteByMovement_IQ(){
        // Type.SET sets the IQ packet type, while setXmlns gives both the query element and the
        // packet this class's namespace.
        setType(Type.SET);
        setXmlns(NAMESPACE);
    }

    public InviteByMovement_IQ(String groupId, String activityId, String title,String activityStartTime,String nickname,String users) {
        this();
        this.setGroupId(groupId);
        this.setActivityId(activityId);
        this.setTitle(title);
        this.setUsers(users);
        this.setActivityStartTime(activityStartTime);
        this.setNickname(nickname);
    }

    public void setGroupId(String groupInfo){
        setElementValue("groupId", groupInfo);
    }

    public void setActivityId(String groupInfo){
        setElementValue("activityId", groupInfo);
    }

    public void setTitle(String title){
        setElementValue("title", title);
    }

    public void setActivityStartTime(String activityStartTime){
        setElementValue("activityStartTime", activityStartTime);
    }

    public void setNickname(String nickname){
        setElementValue("nickname", nickname);
    }

    public void setUsers(String groupInfo){
        setElementValue("users", groupInfo);
    }

    @Override
    public CharSequence getChildElementXML() {
        // Serializes the query with its children in the order the constructor set them.
        return queryElement.asXML();
    }

    @Override
    public IQ parseIQ(XmlPullParser arg0) throws Exception {
        try {
            // Reads events from the current position up to the closing query tag. Only text that
            // follows a response start tag is acted on, and the response content itself is not
            // inspected.
            int eventType = arg0.getEventType();
            String tagName = "";
            while (true) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tagName = arg0.getName();
                        if (tagName.equals("response")) {
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        String text = arg0.getText();
                        if (tagName.equals("response")) {
                            // If the first dismissDialog call returns true, a Groups_IQ is
                            // returned and nothing is broadcast.
                            if (XMPPIQUtils.getInstance().dismissDialog(NAMESPACE)) {
                                return new Groups_IQ();
                            } else {
                                if (tagName.equals("response")) {
                                    // Otherwise dismissDialog is called a second time: a true
                                    // result returns an empty InviteByMovement_IQ, and false leads
                                    // to the broadcast.
                                    if (XMPPIQUtils.getInstance().dismissDialog(NAMESPACE)) {
                                        return new InviteByMovement_IQ();
                                    } else {
                                        Intent intent = new Intent("ACTION_INTENT_INVITE_FOR_MOVEMENT");
                                        App.getInstance().sendBroadcast(intent);
                                    }
                                }
                            }
                        }
                        break;
                }
                if (eventType == XmlPullParser.END_TAG && Base_IQ.ROOT_ELEMENT.equals(arg0.getName())) {
                    break;
                }
                eventType = arg0.next();
            }
        }catch (Exception e){
            // Errors are printed, and the method still returns a Groups_IQ.
            e.printStackTrace();
        }
        return  new Groups_IQ();
    }
}
