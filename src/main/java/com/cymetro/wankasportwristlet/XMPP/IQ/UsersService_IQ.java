/*
 * Builds SET requests in the userservice namespace for user, circle, activity and family
 * operations, and parses their replies. Each constructor fills type, uid and oper, plus title,
 * users or nickname for some operations, as child elements in call order. Constructors with the
 * same argument types are told apart only by argument order. parseIQ reads the numeric type
 * element, then dispatches on it when the response text arrives, updating the local tables and
 * broadcasting intents for the screens.
 */
package com.cymetro.wankasportwristlet.XMPP.IQ;

import android.content.Intent;
import android.util.Log;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.XMPP.Groups_IQ;
import com.cymetro.wankasportwristlet.XMPP.XMPPIQUtils;
import com.cymetro.wankasportwristlet.entity.ActivityForCircle;
import com.cymetro.wankasportwristlet.entity.Circle;
import com.cymetro.wankasportwristlet.entity.UserInfo;
import com.cymetro.wankasportwristlet.sql.table.ActivityForCircleDao;
import com.cymetro.wankasportwristlet.sql.table.ChatMsgDao;
import com.cymetro.wankasportwristlet.sql.table.CircleDao;
import com.cymetro.wankasportwristlet.sql.table.FamilyManager;
import com.cymetro.wankasportwristlet.sql.table.UserInfoDao;
import com.cymetro.wankasportwristlet.sql.table.UserRelationDao;
import com.cymetro.wankasportwristlet.util.L;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class UsersService_IQ extends Base_IQ implements IQProvider {
    /**
     * Field initializers run before the constructor body, so nameSpace is already set when
     * setXmlns(nameSpace) is called; it is also the key passed to dismissDialog.
     */
    protected String nameSpace = "com.lvtech.userservice";

    public  UsersService_IQ(){
        setType(IQ.Type.SET);
        setXmlns(nameSpace);
    }
    // 响应
    public UsersService_IQ(int type, String uid){
        this();
        // The int comes first here, which is all that tells this response constructor apart from
        // the enter constructor below.
        setType(type);
        setUid(uid);
        setOper("userResponse");
    }
    // 进入
    public UsersService_IQ(String uid, int type){
        this();
        setType(type);
        setUid(uid);
        setOper("enter");
    }
    // 退出
    public UsersService_IQ(String uid, int type, int quit){
        // The quit value is not written anywhere; the third int only selects this constructor.
        this();
        setType(type);
        setUid(uid);
        setOper("quit");
    }
    // 踢人
    public UsersService_IQ(int type, String uid, String userid){
        this();
        setType(type);
        setUid(uid);
        setUsers(userid);
        setOper("tuser");
    }
    //固定参数用户关系
    public UsersService_IQ(String invited,String nickName,String userId){
        this();
        // Always type 1 with an empty title, so the title element is present but empty. Unlike the
        // five-argument invite, uid carries userId and users carries the invited value.
        setType(1);
        setTitle("");
        setUsers(invited);
        setUid(userId);
        setNickname(nickName);
        setOper("inviteUser");
    }
    //处理系统消息
    public UsersService_IQ(String msgId){
        this();
        // Fixed type 4 with the message id in uid and oper userResponse.
        setType(4);
        setUid(msgId);
        setOper("userResponse");
    }

    // 邀请用户
    public UsersService_IQ(String title, String users, int type, String uid, String nickname){
        this();
        setType(type);
        setTitle(title);
        setUsers(users);
        setUid(uid);
        setNickname(nickname);
        setOper("inviteUser");
    }


    public void setTitle(String title){
        setElementValue("title", title);
    }

    public void setUsers(String users){
        setElementValue("users", users);
    }

    public void setType(int type){
        // The int is written as its decimal text, e.g. 32 becomes "32", which parseIQ reads back
        // with Integer.parseInt.
        setElementValue("type", type + "");
    }

    public void setUid(String groupid){
        setElementValue("uid", groupid);
    }

    public void setNickname(String nickname) {
        setElementValue("nickname", nickname);
    }

    public void setOper(String oper){
        setElementValue("oper", oper);
    }

    @Override
    public CharSequence getChildElementXML() {
        return queryElement.asXML();
    }

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        Log.d("rd62", "ceshi");
        // Unlike the other IQ parsers, this one has no try/catch, so JSON, number and database
        // errors propagate to the caller.
        int eventType = parser.getEventType();
        // Stays -1 until a type element is read, and -1 matches no branch, so the type element
        // must come before response for the reply to be handled.
        int type = -1;
        String tagName = "";
        while (true) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    tagName = parser.getName();
                    break;
                case XmlPullParser.END_TAG:
                    break;
                case XmlPullParser.TEXT:
                    // A non-numeric type text throws NumberFormatException.
                    if (tagName.equals("type")) {
                        String t = parser.getText();
                        type = Integer.parseInt(t);
                    }
                    // tagName keeps its value after the end tag, so text that follows the response
                    // element before another start tag also enters this branch.
                    if (tagName != null && tagName.equals("response")) {
                        // A true dismissDialog result returns right away, skipping every table
                        // update and broadcast for this reply.
                        if (XMPPIQUtils.getInstance().dismissDialog(nameSpace)) {
                            return new Groups_IQ();
                        } else {
                            String text = parser.getText();
                            // The status texts 0, 100 and 500 are treated as failures whatever the
                            // type, because they are checked before any type branch.
                            if ("0".equals(text) || "100".equals(text) || "500".equals(text)) {
                                Intent intent = new Intent("ACTION_SYSTEM_MESSAGE_PROCESS_FAIL");
                                App.getInstance().sendBroadcast(intent);
                            } else if (type == 1) {//1 添加人与人之间的关系
                                // Type 1: the text is stored as a relation with the value 2 and
                                // also forwarded in the result extra.
                                UserRelationDao.saveRelation(text, 2);
                                Intent intent = new Intent("com.lvtech.userservice");
                                intent.putExtra("result", text);
                                App.getInstance().sendBroadcast(intent);
                            } else if (type == 2) {//2 刷新界面
                                Intent intent = new Intent("ACTION_REFRESH_INTERFACE");
                                App.getInstance().sendBroadcast(intent);
                            } else if (type == 3) {//3 刷新界面
                                Intent intent = new Intent("ACTION_REFRESH_INTERFACE");
                                App.getInstance().sendBroadcast(intent);
                            } else if (type == 30) {
                                // Type 30 passes the type, and the text as userId, for the screen
                                // to act on.
                                Intent intent = new Intent("ACTION_REFRESH_INTERFACE").putExtra("type", type).putExtra("userId", text);
                                App.getInstance().sendBroadcast(intent);
                            } else if (type == 32) {//保存家庭成员
                                // A text of "5" is not saved as family JSON but is still
                                // broadcast.
                                if(!"5".equals(text)){
                                    FamilyManager.saveFamilyMemberJson(text);
                                }
                                App.getInstance().sendBroadcast(new Intent("ACTION_REFRESH_INTERFACE").putExtra("type", type).putExtra("text", text));
                            } else if (type == 4) {//4 处理系统消息
                                Intent intent = new Intent("com.lvtech.userservice");
                                intent.putExtra("result", text);
                                App.getInstance().sendBroadcast(intent);
                            } else if (type == 6) {//6 保存圈子
                                // Type 6: the text must be a circle JSON object. After saving it,
                                // updateGroup2ManRelation is called with the circle id, 4 and
                                // true.
                                JSONObject obj = new JSONObject(text);
                                Circle circle = new Circle(obj);
                                CircleDao.saveCircle(circle);
                                UserRelationDao.updateGroup2ManRelation(circle.getGroupid(), 4, true);
                                Intent intent = new Intent("ACTION_REFRESH_INTERFACE");
                                App.getInstance().sendBroadcast(intent);
                            } else if (type == 8) {//8 保存活动
                                Log.d("rd62", text);
                                JSONObject obj = new JSONObject(text);
                                ActivityForCircle act = new ActivityForCircle(obj);
                                act.setRole(3);
                                ActivityForCircleDao.saveActivity(act);
                                Intent intent = new Intent("ACTION_REFRESH_INTERFACE");
                                App.getInstance().sendBroadcast(intent);
                            } else if (type == 14) {//14 保存活动
                                Log.d("rd62", "");
                                Intent intent = new Intent("ACTION_REFRESH_INTERFACE");
                                // For types 14 and 13, a text of "5" only adds type "5" to the
                                // refresh intent; any other text is parsed as JSON and stored.
                                if("5".equals(text)){
                                    intent.putExtra("type", "5");
                                } else {
                                    JSONObject obj = new JSONObject(text);
                                    ActivityForCircle act = new ActivityForCircle(obj);
                                    act.setRole(3);
                                    ActivityForCircleDao.saveActivity(act);
                                    UserInfo ui = new UserInfo();
                                    ui.setUser_id(App.getUserId_2());
                                    // The saved activity's uid is used to update the matching
                                    // system notice.
                                    ChatMsgDao.updateSystemNoticeSuccess(act.getUid());
                                }
                                App.getInstance().sendBroadcast(intent);
                            }  else if (type == 10) {//10 删除好友
                                Log.d("rd62", "");
                                // Type 10: the text is the friend's user id, and both its relation
                                // and its user info rows are removed.
                                UserRelationDao.deleteMan2ManRelation(text, 0);
                                UserInfoDao.deleteUserInfoByID(text);
                                Intent intent = new Intent("USER_SERVICE_DELETE_FRIEND");
                                App.getInstance().sendBroadcast(intent);
                            } else if (type == 13) {//13 加入圈子
                                Intent intent = new Intent("ACTION_REFRESH_INTERFACE");
                                if("5".equals(text)){
                                    intent.putExtra("type", "5");
                                } else {
                                    JSONObject obj = new JSONObject(text);
                                    Circle circle = new Circle(obj);
                                    CircleDao.saveCircle(circle);
                                    UserInfo ui = new UserInfo();
                                    ui.setUser_id(App.getUserId_2());
                                    // Links the current user, taken from App.getUserId_2(), to the
                                    // joined circle with relation value 4.
                                    UserRelationDao.saveRelationGroup2Man(ui, circle.getGroupid(), 4);
                                }
                                App.getInstance().sendBroadcast(intent);
                            } else if (type == 15) {// 15 退出圈子
                                Log.d("rd62", text);
                                // Type 15: the text is the circle id. The user's relation, the
                                // circle row and its messages are deleted before the refresh
                                // broadcast with result 15.
                                UserRelationDao.deleteMan2GroupRelation(text, App.getUserId_2());
                                CircleDao.deleteGroupId(text);
                                ChatMsgDao.deleteGroupMsg(text);
                                Intent intent = new Intent("ACTION_REFRESH_INTERFACE");
                                intent.putExtra("result", 15);
                                App.getInstance().sendBroadcast(intent);
                            } else if (type == 16) {// 16 退出活动
                                // Type 16: the text is the activity id. The stored activity gets
                                // role 0 and a count lowered by one, e.g. from 5 to 4, and is
                                // saved before its messages are deleted.
                                ActivityForCircle ac = ActivityForCircleDao.getActivityById(text);
                                ac.setRole(0);
                                ac.setUserCount(ac.getUserCount() - 1);
                                ActivityForCircleDao.saveActivity(ac);
                                ChatMsgDao.deleteGroupMsg(text);
                                Intent intent = new Intent("ACTION_REFRESH_INTERFACE");
                                intent.putExtra("result", 16);
                                App.getInstance().sendBroadcast(intent);
                            }
                            else if (type == 11) {//11 圈子踢人
                                // Types 11, 12 and 31 only forward the text to the screens, on
                                // separate actions for circle, activity and family member removal.
                                L.p("圈子t人", text);
                                Intent intent = new Intent("USER_SERVICE_DELETE_CIRCLE_MEMBER");
                                intent.putExtra("text", text);
                                App.getInstance().sendBroadcast(intent);
                            } else if (type == 12){//踢出活动成员
                                Intent intent = new Intent("USER_SERVICE_DELETE_ACTIVITY_MEMBER");
                                intent.putExtra("text", text);
                                App.getInstance().sendBroadcast(intent);
                                L.p("活动t人", text);
                            } else if (type == 31){
                                Intent intent = new Intent("USER_SERVICE_DELETE_FAMILY_MEMBER");
                                intent.putExtra("text", text);
                                App.getInstance().sendBroadcast(intent);
                                L.p("家庭t人", text);
                            }
                        }
                    }
                    break;
            }
            // The loop ends on the closing query tag; a reply handled with dismissDialog returning
            // true has already exited earlier.
            if (eventType == XmlPullParser.END_TAG && Base_IQ.ROOT_ELEMENT.equals(parser.getName())) {
                break;
            }
            eventType = parser.next();
        }
        // Every path that ends normally returns a new Groups_IQ.
        return new Groups_IQ();
    }
}
