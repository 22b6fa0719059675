/*
 * Builds a SET request in the groupName namespace that changes a circle's or an activity's name,
 * slogan and icon, and parses the server's reply. Each constructor writes a JSON string into
 * groupInfo, the target kind into a type child, and the icon into an icon child, in that order.
 * Group requests use the groupId, groupName, groupSlogan and groupIcon keys; activity requests use
 * uid, title, content and icon. The same class also parses replies: parseIQ reads the response
 * text, updates the local circle or activity tables and broadcasts a change intent.
 */
package com.cymetro.wankasportwristlet.XMPP.IQ;

import android.content.Intent;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.XMPP.Groups_IQ;
import com.cymetro.wankasportwristlet.XMPP.XMPPIQUtils;
import com.cymetro.wankasportwristlet.entity.ActivityForCircle;
import com.cymetro.wankasportwristlet.entity.Circle;
import com.cymetro.wankasportwristlet.sql.table.ActivityForCircleDao;
import com.cymetro.wankasportwristlet.sql.table.CircleDao;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 修改圈子或活动的名称、口号和图标
 */
public class GroupModify_IQ extends Base_IQ implements IQProvider {
    /**
     * Passed both to setXmlns and to dismissDialog, so the request and its reply handling share
     * this value.
     */
    public static String NAMESPACE = "com.lvtech.groupName";

    public static final String TYPE_ACTIVITY = "activity";
    public static final String TYPE_GROUP = "group";

    public GroupModify_IQ(){
        // setType(Type.SET) sets the IQ packet type; the String overload below writes a "type"
        // child element instead.
        setType(Type.SET);
        setXmlns(NAMESPACE);
    }

    public GroupModify_IQ(String groupId, String groupName, String groupSlogan, String imgFilePath, String type) {
        this();
        JSONObject obj;
        try {
            // Any type other than "group", including null, takes the activity branch.
            if(GroupModify_IQ.TYPE_GROUP.equals(type)){
                obj = new JSONObject();
                obj.put("groupId", groupId);
                obj.put("groupName", groupName);
                obj.put("groupSlogan", groupSlogan);
                // Only the file extension goes into the JSON; the image itself travels
                // Base64-encoded in the icon element.
                obj.put("groupIcon",".jpg");
                this.setGroupInfo(obj.toString());
                setType(type);
                this.setIcon(imgFilePath);
            } else {
                obj = new JSONObject();
                obj.put("uid",  groupId);
                obj.put("title", groupName);
                obj.put("content", groupSlogan);
                obj.put("icon", ".jpg");
                this.setGroupInfo(obj.toString());
                setType(type);
                this.setIcon(imgFilePath);

            }
        } catch (JSONException e) {
            // If a JSON put fails, none of groupInfo, type or icon is written, and the query stays
            // empty.
            e.printStackTrace();
        }
    }

    public GroupModify_IQ(String groupId, String groupName, String groupSlogan, String type) {
        this();
        JSONObject obj;
        try {
            if(GroupModify_IQ.TYPE_GROUP.equals(type)){
                obj = new JSONObject();
                obj.put("groupId", groupId);
                obj.put("groupName", groupName);
                obj.put("groupSlogan", groupSlogan);
                this.setGroupInfo(obj.toString());
                setType(type);
                // An empty string makes setIcon write an empty icon element without reading a
                // file; this constructor also leaves the extension out of the JSON.
                this.setIcon("");
            } else {
                obj = new JSONObject();
                obj.put("uid",  groupId);
                obj.put("title", groupName);
                obj.put("content", groupSlogan);
                this.setGroupInfo(obj.toString());
                setType(type);
                this.setIcon("");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Icon-only change: the JSON carries just the id and the extension, and the image comes from
     * filePath.
     */
    public GroupModify_IQ(String groupId, String filePath, String type) {
        this();
        JSONObject obj;
        try {
            if(GroupModify_IQ.TYPE_GROUP.equals(type)){
                obj = new JSONObject();
                obj.put("groupId", groupId);
                obj.put("groupIcon", ".jpg");
                this.setGroupInfo(obj.toString());
                setType(type);
                this.setIcon(filePath);
            } else {
                obj = new JSONObject();
                obj.put("uid", groupId);
                obj.put("icon", ".jpg");
                this.setGroupInfo(obj.toString());
                setType(type);
                this.setIcon(filePath);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setGroupInfo(String groupInfo){
        setElementValue("groupInfo", groupInfo);
    }

    public void setIcon(String icon){
        // Any other path is read and encoded. On a read failure, such as a missing file or a null
        // path, the exception is printed and the icon element is left as it was.
        if(("").equals(icon)){
            setElementValue("icon", "");
        } else {
            try {

                 setElementValue("icon", this.encodeBase64File(icon));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setType(String type){
        setElementValue("type", type);
    }

    @Override
    public CharSequence getChildElementXML() {
        // Serializes the query element with its namespace, and the children in the order they were
        // added.
        return queryElement.asXML();
    }

    @Override
    public IQ parseIQ(XmlPullParser arg0) throws Exception {
        try {
            // Walks from the parser's current event up to the closing query tag. It keeps the last
            // start-tag name so that text events can be tied to their element.
            int eventType = arg0.getEventType();
            String tagName = "";
            String text = "";
            String data = "";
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
                        text = arg0.getText();
                        if (tagName.equals("response")) {
                            // When dismissDialog(NAMESPACE) returns true, the method returns at
                            // once, leaving the rest of the query unread and skipping the table
                            // updates.
                            if (XMPPIQUtils.getInstance().dismissDialog(NAMESPACE)) {
                                return new Groups_IQ();
                            } else {
                                try {
                                    JSONObject obj = new JSONObject(text);
                                    // A groupName key marks a circle reply; anything else is read
                                    // as an activity and saved with role 1.
                                    if (obj.has("groupName")) {
                                        Circle c = new Circle(obj);
                                        CircleDao.updateCircle(c);
                                        Intent intent = new Intent("ACTION_INTENT_CHANGE_GROUPPASSWORD");
                                        // data is never assigned, so the result extra is always an
                                        // empty string.
                                        intent.putExtra("result", data);
                                        App.getInstance().sendBroadcast(intent);
                                    } else {
                                        ActivityForCircle ac = new ActivityForCircle(obj);
                                        ac.setRole(1);
                                        ActivityForCircleDao.saveActivity(ac);
                                        Intent intent = new Intent("ACTION_INTENT_CHANGE_GROUPPASSWORD");
                                        App.getInstance().sendBroadcast(intent);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                }
                // Checked after the switch so that the closing query tag itself ends the loop,
                // leaving the parser positioned on it.
                if (eventType == XmlPullParser.END_TAG && Base_IQ.ROOT_ELEMENT.equals(arg0.getName())) {
                    break;
                }
                eventType = arg0.next();
            }
        }catch (Exception e){
            // Parse and storage errors are printed and swallowed; every path then returns a new
            // Groups_IQ.
            e.printStackTrace();
        }
        return  new Groups_IQ();
    }
}
