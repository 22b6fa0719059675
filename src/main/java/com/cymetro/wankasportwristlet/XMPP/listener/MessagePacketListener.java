/*
 * Receives packets from the XMPP connection, parses each message body as JSON and routes it by its
 * integer "type" field. Types registered in the group-message map are handled first, then the
 * family-message map; only unregistered types reach the numeric branches, which update local DAOs
 * and preferences for friends, circles, activities, points, family data and system notices. Most
 * branches raise the unread system-notice counter and broadcast
 * ACTION_MESSAGE_COME_REFRESH_INTERFACE so message screens reload, while the handlers send
 * narrower refresh intents of their own. Type 40 chat messages are re-read from the raw Smack
 * Message so that sender, recipient and delay stamp come from the packet, then broadcast, stored
 * and raised as a notification.
 */
package com.cymetro.wankasportwristlet.XMPP.listener;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.cymetro.common.util.DateTimeUtil;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.XMPP.IQ.UsersService_IQ;
import com.cymetro.wankasportwristlet.XMPP.XMPPIQUtils;
import com.cymetro.wankasportwristlet.XMPP.listener.msg.ProcessFamilyMsg;
import com.cymetro.wankasportwristlet.XMPP.listener.msg.ProcessGroupMsg;
import com.cymetro.wankasportwristlet.XMPP.listener.msg.ProcessMsg;
import com.cymetro.wankasportwristlet.XMPP.listener.msg.UserMsg;
import com.cymetro.wankasportwristlet.activity.circle.ConversationActivity;
import com.cymetro.wankasportwristlet.entity.ActivityForCircle;
import com.cymetro.wankasportwristlet.entity.BaseGroupEntity;
import com.cymetro.wankasportwristlet.entity.BodyFat;
import com.cymetro.wankasportwristlet.entity.ChatMsgEntity;
import com.cymetro.wankasportwristlet.entity.Circle;
import com.cymetro.wankasportwristlet.entity.SystemNoticeMessage;
import com.cymetro.wankasportwristlet.entity.UserInfo;
import com.cymetro.wankasportwristlet.sql.greendao.Family;
import com.cymetro.wankasportwristlet.sql.table.ActivityForCircleDao;
import com.cymetro.wankasportwristlet.sql.table.BodyFatManager;
import com.cymetro.wankasportwristlet.sql.table.ChatMsgDao;
import com.cymetro.wankasportwristlet.sql.table.CircleDao;
import com.cymetro.wankasportwristlet.sql.table.FamilyManager;
import com.cymetro.wankasportwristlet.sql.table.SystemNoticeDao;
import com.cymetro.wankasportwristlet.sql.table.UserInfoDao;
import com.cymetro.wankasportwristlet.sql.table.UserRelationDao;
import com.cymetro.wankasportwristlet.util.ChatNotificationUtil;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;
import com.cymetro.wankasportwristlet.wankahessian.HessianThreadHelper;

import java.util.Date;
import java.util.Map;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该监听器主要用于监听消息包，主要用于接收聊天消息和处理请求添加好友的消息
 */
public class MessagePacketListener implements PacketListener {
    private String tag = MessagePacketListener.class.getSimpleName();

    /**
     * Handlers keyed by message type, built once in the constructor and consulted before the
     * hard-coded branches in processPacket.
     */
    private Map<Integer, ProcessMsg> processGroupMsgMap;
    private Map<Integer, ProcessMsg> processFamilyMsgMap;

    public MessagePacketListener() {
        processGroupMsgMap = ProcessGroupMsg.generateProcessGroupMsgMap();
        processFamilyMsgMap = ProcessFamilyMsg.generateProcessFamilyMsgMap();
    }

    private static  String ofid;

    public static final String other_ServerName = "process_msg";
    public static final int ChatBody = 16;

    @Override
    public void processPacket(Packet packet) {
        // Non-message packets are ignored, and a message without a body is dropped before any JSON
        // parsing.
        if (packet instanceof Message) {
            Message m = (Message) packet;
            m.getPacketID();
            m.getSubject();
            if (m.getBody() == null) {
                return;
            }
            // A JSONException from parsing or from a branch that declares it (a missing key, a
            // non-integer type) is printed and the message is dropped, so the later steps of that
            // branch do not run.
            try {
                JSONObject json= new JSONObject(m.getBody());
                L.p("message:",json);
                int type = json.getInt("type");

                // A type present in either map never reaches the numeric branches below, so
                // registering a type there overrides its branch here.
                if (processGroupMsgMap.get(type) != null) {
                    processGroupMsgMap.get(type).process(json);
                } else if (processFamilyMsgMap.get(type) != null) {
                    processFamilyMsgMap.get(type).process(json);
                } else if (type == 46) {
                    /********同步家庭成员及其体脂信息**********/
                    // 进行同步
                    json.getInt("family_id");
                    if(!TextUtils.isEmpty(json.getString("user_id"))){
                        json.getInt("user_id");
                    }
                    json.getInt("user_type");

                    // Type 46 carries the family record in extra_finfo and an array of member
                    // body-fat records in extra_uinfo.
                    Family family_info = new Family(json.getJSONObject("extra_finfo"));
                    JSONArray user_info = json.getJSONArray("extra_uinfo");

                    for(int i =0;i<user_info.length();i++){
                        JSONObject jsonJb = user_info.getJSONObject(i);
                        BodyFat bodyFat = new BodyFat(jsonJb);
                        // Only records that insertBodyFat accepts are announced; each gets flag 10
                        // and goes out as an ordered broadcast with no receiver permission.
                        if(BodyFatManager.insertBodyFat(bodyFat)){
                            // 发送修改用户成员的广播
                            bodyFat.setFlag(10);
                            App.getInstance().sendOrderedBroadcast(
                                    new Intent("ACTION_GATT_BODYFATINFO_NOTIFY_UI")
                                            .putExtra("bodyFat",bodyFat),null);
                        }
                    }

                    // When the incoming family's update marker equals the stored one, the payload
                    // is saved directly; otherwise the whole family is fetched again through
                    // HessianThreadHelper.
                    if(family_info.getUpdateN().equals(FamilyManager.getFamily().getUpdateN()) ){
                        FamilyManager.save(family_info);
                    }else{
                        HessianThreadHelper.run(new HessianThreadHelper.CallbackGetFamily());
                    }
                }else if (type == 1) {
                    /*******邀请别人成为好友*分为个人，圈子和活动********/
                    // 邀请别人成为自己的好友，这一部分客户端要处理，
                    processInvitation(json);
                    // The counter is raised after the handler runs, then message screens are told
                    // to reload.
                    SharedPreferenceUtils.getInstance().addSystemNoticeNum();
                    sendAcceptMessageBroadcast();
                } else if (type == 2) {
                    processInviteJoinCicle(json);
                    SharedPreferenceUtils.getInstance().addSystemNoticeNum();
                    sendAcceptMessageBroadcast();
                } else if (type == 3) {
                    processInviteJoinActivityToUser(json);
                    SharedPreferenceUtils.getInstance().addSystemNoticeNum();
                    sendAcceptMessageBroadcast();
                } else if (type == 17) {
                    // Type 17 stores a chat entry instead of a system notice, so the unread
                    // counter is left unchanged.
                    processInviteJoinActivityToCircle(json);
                    sendAcceptMessageBroadcast();
                } else if(type == 40) {
                    //新同步消息
                    processGroupMessage(m);
                    // Type 40 is given the whole Message rather than the parsed JSON because it
                    // needs the packet id, the JIDs and the delay stamp; chat does not raise the
                    // notice counter.
                    sendAcceptMessageBroadcast();
                } else if (type == 4) {
                    //接受好友邀请
                    processAcceptInvitation(json);
                    SharedPreferenceUtils.getInstance().addSystemNoticeNum();
                    sendAcceptMessageBroadcast();
                } else if (type == 5) {
                    // 接受加入圈子消息
                    SharedPreferenceUtils.getInstance().addSystemNoticeNum();
                    // Types 5, 7, 9 and 111 change no local data; they only count as a notice and
                    // refresh the message screens.
                    sendAcceptMessageBroadcast();
                } else if (type == 7) {
                    // 接受加入活动消息
                    SharedPreferenceUtils.getInstance().addSystemNoticeNum();
                    sendAcceptMessageBroadcast();
                } else if (type == 9) {
                    SharedPreferenceUtils.getInstance().addSystemNoticeNum();
                    sendAcceptMessageBroadcast();
                } else if (type == 10) {
                    //被对方解除了好友关系
                    processDeleteFriend(json);
                    SharedPreferenceUtils.getInstance().addSystemNoticeNum();
                    sendAcceptMessageBroadcast();
                } else if (type == 11) {
                    //被圈主删除圈子
                    processBeDeletedFromCircle(json);
                    SharedPreferenceUtils.getInstance().addSystemNoticeNum();
                    sendAcceptMessageBroadcast();
                } else if (type == 12) {
                    //被圈主删除活动
                    processBeDeletedFromActivity(json);
                    SharedPreferenceUtils.getInstance().addSystemNoticeNum();
                    sendAcceptMessageBroadcast();
                } else if(type == 111) {
                    SharedPreferenceUtils.getInstance().addSystemNoticeNum();
                    sendAcceptMessageBroadcast();
                } else if (type == 20) {
                    // Point rewards neither count as a notice nor send the message refresh
                    // broadcast; processPoint sends its own.
                    processPoint(json);
                } else if (type == 30) {
                    SharedPreferenceUtils.getInstance().addSystemNoticeNum();
                    // Type 30 is stored as a plain system notice built from the whole JSON.
                    SystemNoticeDao.save(new SystemNoticeMessage(json));
                    sendAcceptMessageBroadcast();
                } else if (type == 31) {
                    SharedPreferenceUtils.getInstance().addSystemNoticeNum();
                    SystemNoticeMessage sys = new SystemNoticeMessage(json);
                    // Type 31 both stores the notice and passes its content to FamilyManager as
                    // member JSON, so the notice content must hold that JSON.
                    SystemNoticeDao.save(sys);
                    // 只是更新family的成员信息
                    FamilyManager.saveFamilyMemberJson(sys.getContent());
                    sendAcceptMessageBroadcast();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 运动给分
     *
     * @param json
     */
    private void processPoint(JSONObject json){

        // The content field holds a JSON object encoded as a string, so it is parsed a second
        // time; totalPoints and addPoint must be integers, or the catch swallows the message.
        try {
            JSONObject jsonstring= new JSONObject(json.getString("content"));
            String type=jsonstring.getString("type");
            int tatalPoints=jsonstring.getInt("totalPoints");
            int addPoint=jsonstring.getInt("addPoint");
            // Only the three share types and goalFinish award points; any other type is parsed and
            // then ignored. goalFinish also records the goal-finish time in preferences.
            if(type.equals("shareWX")||type.equals("shareXL")||type.equals("shareTX")||type.equals("goalFinish")){
                // 进行给分的计算
                if(type.equals("goalFinish")){
                    SharedPreferenceUtils.getInstance().UpdateFinishGpsSportGoalTime();
                }
                Intent intent=new Intent("ACTION_POINTS_REWARD_NOTIFICATION");
                intent.putExtra("totalPoints",tatalPoints);// 总分数
                intent.putExtra("addPoint",addPoint);// 获取的分数
                App.getInstance().sendBroadcast(intent);
                // The new total replaces the points on the cached user, and the full user row is
                // written back after the broadcast has already been sent.
                App.getInstance().getUserInfo().setPoints(tatalPoints);
                UserInfoDao.updateDBUserInfoAllByUserid(App.getInstance().getUserInfo());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 处理自己被删除出活动的广播
     *
     * @param json
     * @throws JSONException
     */
    private void processBeDeletedFromActivity(JSONObject json) throws JSONException {
        // The group uid in the notice identifies the activity; the activity row and every chat
        // message stored under that group id are removed before the UI is told to refresh.
        UserMsg notifyMsg = new UserMsg(json);
        ActivityForCircleDao.deleteActivityById(notifyMsg.getGroupUid());
        // 删除了所有有关活动的聊天
        ChatMsgDao.deleteGroupMsg(notifyMsg.getGroupUid());
        Intent intent = new Intent("ACTION_REFRESH_INTERFACE");
        App.getInstance().sendBroadcast(intent);
    }

    /**
     * 处理自己被删除出圈子的广播
     *
     * @param json
     * @throws JSONException
     */
    private void processBeDeletedFromCircle(JSONObject json) throws JSONException {
        // Removes the current user's membership link to the group, then the circle row and its
        // chats; App.getUserId_2 supplies the current user's id.
        UserMsg notifyMsg = new UserMsg(json);
        UserRelationDao.deleteMan2GroupRelation(notifyMsg.getGroupUid(), App.getUserId_2());
        CircleDao.deleteGroupId(notifyMsg.getGroupUid());
        // 删除了所有有关圈子的聊天
        ChatMsgDao.deleteGroupMsg(notifyMsg.getGroupUid());
        Intent intent = new Intent("ACTION_REFRESH_INTERFACE");
        App.getInstance().sendBroadcast(intent);
    }

    /**
     * 接受邀请消息后之后的处理
     *
     * @param json
     * @throws JSONException
     */
    private void processAcceptInvitation(JSONObject json) throws JSONException {
        // The content object describes the user who accepted, and it becomes the stored profile.
        JSONObject jsonobject = json.getJSONObject("content");
        // 对方接受消息的封装
        UserInfo userinfo = new UserInfo(jsonobject);
        // 先删除原先的好友关系
        UserRelationDao.deleteMan2ManRelation(userinfo.getUser_id(), 2);
        // 先删除自己的邀请
        if (UserRelationDao.hasMan2ManRelation(userinfo.getUser_id(), 3)) {
            // When a status-3 relation to this user exists, a UsersService_IQ carrying the id from
            // getBeInvitedMessageIdByFriendId is sent; the IQ is built before that relation is
            // deleted, so the lookup runs first.
            UsersService_IQ iq = new UsersService_IQ(UserRelationDao.getBeInvitedMessageIdByFriendId(userinfo.getUser_id()));
            XMPPIQUtils.getInstance().sendIQPacket(iq);
            // 删除关系
            UserRelationDao.deleteMan2ManRelation(userinfo.getUser_id(), 3);
        }
        //插入一条用户资料包
        UserInfoDao.saveUserInfo(userinfo);
        //保存好友关系
        UserRelationDao.saveRelationMan2Man(userinfo, 0);
        // 发送更新广播
        Intent intent = new Intent("ACTION_REFRESH_INTERFACE");
        App.getInstance().sendBroadcast(intent);
    }


    /**
     * 发送消息的广播
     */
    private void sendAcceptMessageBroadcast() {
        // Shared by the processPacket branches to make message-list screens reload; it carries no
        // data.
        Intent intent = new Intent("ACTION_MESSAGE_COME_REFRESH_INTERFACE");
        App.getInstance().sendBroadcast(intent);

    }
    /**
     * 对服务器过来的新的消息进行处理
     * @param message
     */
    public void processGroupMessage(Message message){
        try{
            // Error-type messages are only logged; nothing is stored or shown.
            if(Message.Type.error.equals(message.getType())){
                Log.d("rd65","rev:"+message.toXML().toString());
            }else{
                JSONObject obj = new JSONObject(message.getBody());
                String packetid = message.getPacketID();
                String groupId = obj.getString("groupId");
                String FROM = message.getFrom();
                String TO = message.getTo();
                // Bare ids are the part of each JID before '@'; for a from of 10023@host/res the
                // sender id is 10023.
                String other_ofid = FROM.split("@")[0];
                String me_ofid = TO.split("@")[0];
                message.getBody();

                // 离线消息取延迟时间戳，否则取当前时间
                Date date = new Date();
                // Messages delivered later carry a urn:xmpp:delay extension, and its stamp
                // replaces the current time so stored chats keep their send time.
                DelayInformation inf = (DelayInformation) message.getExtension("delay", "urn:xmpp:delay");

                if (inf != null)
                {
                    Log.i("rd72", inf.getStamp().toString());
                    date = inf.getStamp();
                }
                String dateText =DateTimeUtil.getFormatDate(date,"yyyy-MM-dd HH:mm:ss.SSS");
                // The sender is stored as ofid,nickName, for example 10023,Tom, and
                // SentChatNotification splits that pair to show the name. groupId, nickName and
                // content are required; a missing one aborts the message.
                ChatMsgEntity chatMsgEntity = new ChatMsgEntity(other_ofid + ","+ obj.getString("nickName"), me_ofid, obj.getString("content"), dateText, 1, 2, 0, groupId,packetid);
                try{
                    // icon is read first, so if it is missing, destType is not read either and the
                    // entity keeps its default destType, which decides the table
                    // SentChatNotification searches.
                    chatMsgEntity.setIcon(obj.getString("icon"));
                    chatMsgEntity.setDestType(obj.getInt("destType"));
                }catch (Exception e ){
                    e.printStackTrace();
                }
                // The new-message broadcast goes out before the database save, and the
                // notification comes last; an error while notifying is printed and does not undo
                // the save.
                Intent intent=new Intent("ACTION_INTENT_GET_NEW_MSG");
                intent.putExtra("msg", chatMsgEntity);
                App.getInstance().sendBroadcast(intent);

                // 插入数据库
                ChatMsgDao.saveMessage(chatMsgEntity);
                try{
                    SentChatNotification(chatMsgEntity);
                }catch (Exception e ){
                    e.printStackTrace();
                }
            }


        }catch (JSONException e){
            e.printStackTrace();
        }

    }
    private void SentChatNotification(ChatMsgEntity chatMsgEntity) throws Exception{
        // destType 2 looks the group up as an activity and 1 as a circle; any other value, or a
        // group not found locally, produces no notification.
        BaseGroupEntity circle = null;
        if(chatMsgEntity.getDestType()==2) {
            circle = ActivityForCircleDao.getActivityById(chatMsgEntity.getGroupId());
        }else if(chatMsgEntity.getDestType()==1){
            circle = CircleDao.obtainCircleByGroupId(chatMsgEntity.getGroupId());
        }
        if (circle != null) {
            // Tapping opens ConversationActivity with a localized title and the group passed as
            // its matching concrete type.
            Intent targetIntent = new Intent(App.getInstance().getApplicationContext(),
                    ConversationActivity.class);
            if(chatMsgEntity.getDestType()==2) {
                targetIntent.putExtra("title", App.getInstance().getString(R.string.TITLE_ACTIVITY));
                targetIntent.putExtra("circle", (ActivityForCircle)circle);
            }else if(chatMsgEntity.getDestType()==1){
                targetIntent.putExtra("title", App.getInstance().getString(R.string.TITLE_CIRCLE));
                targetIntent.putExtra("circle", (Circle) circle);
            }
            String sFromName="";
            // Takes the nickname after the comma, so 10023,Tom yields Tom; if splitting throws,
            // the full from string is used.
            try{
                sFromName =chatMsgEntity.getFrom();
                String[] splitCode = sFromName.split(",");
                if (splitCode.length >= 1) {
                    sFromName = splitCode[1];
                }
            }catch (Exception e ){
                e.printStackTrace();
                sFromName = chatMsgEntity.getFrom();
            }
            ChatNotificationUtil.getInstance().ChatlogicNotification("com.cymetro.wankasportwristlet.activity.circle.ConversationActivity", sFromName,  chatMsgEntity.getMsg(),targetIntent);
        }
    }


    /**
     * 处理邀请当前用户成为好友的操作
     *
     * @param js
     */
    public UserInfo processInvitation(JSONObject js) {
        // u is created before any field is read, and the relation is saved with status 3 together
        // with the invitation id from the id field.
        UserInfo u =null;
        String msgId =null;

        try {
            u = new UserInfo();
            // 获取创建人的Username
            u.setUser_id(js.getString("createUsername"));
            u.setNick(js.getString("createNickname"));
            msgId = js.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (u != null) {
            u.setRelationStatus(3);
            UserRelationDao.saveAllRelation(u, msgId);

        }
        // 告诉联系人界面进行刷新
        Intent intent = new Intent("ACTION_REFRESH_INTERFACE");
        App.getInstance().sendBroadcast(intent);
        // 告诉消息界面，显示详情
        SystemNoticeMessage msg = new SystemNoticeMessage(js);
        SystemNoticeDao.save(msg);
        return u;
    }


    /**
     * 邀请自己进入圈子
     *
     * @param json
     */

    public void processInviteJoinCicle(JSONObject json) {
        try {
            if (App.getUserId_2().equals(json.getString("createUsername"))) {
                //如果当前用户是邀请人 直接返回
                return;
            }
            String createUsername = json.getString("createUsername");
            String groupId = json.getString("uid");
            // The inviter is stored as a UserInfo whose modified time is createTime and whose
            // signature field holds the invitation id; its content is the localized sentence
            // around the title, and the relation to the group uid is saved with status 6.
            UserInfo ui = new UserInfo();
            ui.setUser_id(createUsername);
            ui.setModifiedTime(json.getString("createTime"));
            ui.setSignature(json.getString("id"));
            if (!App.getUserId_2().equals(createUsername)) {
                ui.setContent(json.getString("createNickname") + App.getInstance().getString(R.string.chenggongchuangjianlezhutiwei) + json.getString("title") + App.getInstance().getString(R.string.dequanzi));
                UserRelationDao.saveRelationGroup2Man(ui, groupId, 6);
            } else {
                ui.setContent(App.getInstance().getString(R.string.gongxininchenggongchuangjianlezhutiwei) + json.getString("title") + App.getInstance().getString(R.string.dehuodong));
                UserRelationDao.saveRelationGroup2Man(ui, groupId, 4);
            }
            SystemNoticeMessage msg = new SystemNoticeMessage(json);
            SystemNoticeDao.save(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 邀请自己是否要加入活动
     *
     * @param json
     */
    public void processInviteJoinActivityToUser(JSONObject json) {
        Log.d("rd62", json.toString());
        try {
            if (App.getUserId_2().equals(json.getString("createUsername"))) {
                return;
            }
            // 获取创建人的Username
            String createUsername = json.getString("createUsername");
            String groupId = json.getString("uid");
            // Same shape as processInviteJoinCicle, but the relation to the activity uid is saved
            // with status 9 and the sentence uses the activity-invite string.
            UserInfo ui = new UserInfo();
            ui.setUser_id(createUsername);
            ui.setModifiedTime(json.getString("createTime"));
            ui.setSignature(json.getString("id"));
            if (!App.getUserId_2().equals(createUsername)) {
                ui.setContent(json.getString("createNickname") + App.getInstance().getString(R.string.yaoqingwojiaruzhutiwei) + json.getString("title") + App.getInstance().getString(R.string.dehuodong));
                UserRelationDao.saveRelationGroup2Man(ui, groupId, 9);
            } else {
                ui.setContent(App.getInstance().getString(R.string.gongxininchenggongchuangjianlezhutiwei) + json.getString("title") + App.getInstance().getString(R.string.dehuodong));
                UserRelationDao.saveRelationGroup2Man(ui, groupId, 7);
            }
            SystemNoticeMessage msg = new SystemNoticeMessage(json);
            SystemNoticeDao.save(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 邀请其他人进入圈子聊天，同时发送一条信息
     * 把邀请的消息存入数据库
     *
     * @param json
     */
    public void processInviteJoinActivityToCircle(JSONObject json) {
        Log.d("rd62", json.toString());
        try {
            // The activity invitation is stored as a group chat entry with from_type 2: id is the
            // activityId and the text is the start time plus the title, such as 09:00 Run;
            // username is optional and is left unset when absent.
            ChatMsgEntity chat = new ChatMsgEntity();
            chat.setFrom_type(2);
            chat.setId(json.getString("activityId"));
            chat.setMsg(json.getString("activityStartTime") + " " + json.getString("title"));
            chat.setGroupId(json.getString("groupId"));
            chat.setDate_text(json.getString("activityStartTime"));
            try{
                chat.setFrom(json.getString("username"));
            }catch(Exception e){
            }


            // The entry is saved before ACTION_ACCEPT_ACTIVITY_INVITE is broadcast with it.
            ChatMsgDao.saveMessage(chat);
            Intent intent = new Intent("ACTION_ACCEPT_ACTIVITY_INVITE");
            intent.putExtra("msg", chat);
            App.getInstance().sendBroadcast(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 如果被删除，则删除好友关系
     *
     * @param json
     */
    private void processDeleteFriend(JSONObject json) throws JSONException {
        L.p("被删除：",json);
        UserInfo deleteUserInfo = new UserInfo();
        // Only createUsername is needed: that user's status-0 relation and stored profile are
        // deleted.
        deleteUserInfo.setUser_id(json.getString("createUsername"));

        UserRelationDao.deleteMan2ManRelation(deleteUserInfo.getUser_id(), 0);
        UserInfoDao.deleteUserInfoByID(deleteUserInfo.getUser_id());

        Intent intent = new Intent("ACTION_REFRESH_INTERFACE");
        App.getInstance().sendBroadcast(intent);
    }

}
