/*
 * Sends many kinds of server request as IQ packets over the connection held by the XmppTool
 * singleton. Each public request method builds a SimpleIQ from its arguments, usually plus a
 * constant int, and passes it to sendIQPacket; any exception thrown while building or starting the
 * send is printed and swallowed. A caller can arm a progress dialog with setDialog before one
 * request, and sendIQPacket consumes that flag so that only the next SimpleIQ or Base_IQ shows it.
 * The actual send, and any dialog show or dismiss, happens on a new background thread through
 * handler messages.
 */
package com.cymetro.wankasportwristlet.XMPP;

import android.content.Context;

import com.cymetro.common.View.LoadNetDataProgressDialog;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.XMPP.IQ.Base_IQ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class XMPPIQUtils extends BaseXMPPUtils {

    /**
     * Set by setDialog and cleared by sendIQPacket, so one setDialog call arms the dialog for at
     * most one SimpleIQ or Base_IQ request.
     */
    private boolean what2ShowDialog = false;

    /**
     * Returns this so that a request can be chained, e.g.
     * getInstance().setDialog(ctx).getFriend().
     */
    public XMPPIQUtils setDialog(Context context) {
        return setDialog(context, false);
    }

    /**
     * Replaces any earlier dialog on the shared instance with a new one and arms the flag;
     * isLimitBack goes straight to the dialog's setLimitBack.
     */
    public XMPPIQUtils setDialog(Context context, boolean isLimitBack) {

        this.dialog = new LoadNetDataProgressDialog(context);
        dialog.setLimitBack(isLimitBack);
        what2ShowDialog = true;
        return this;
    }

    private static XMPPIQUtils instance;

    /**
     * Lazily creates the shared instance; because the method is synchronized, two threads calling
     * it at once get the same object.
     */
    public synchronized static XMPPIQUtils getInstance() {
        if (instance == null) {
            instance = new XMPPIQUtils();
        }
        return instance;
    }

    public boolean createNewGroup(String groupName, int groupType, String users, String iconpathString) {

        // Stays true whenever the packet reaches sendIQPacket: the send runs later on another
        // thread, so only an exception while building the packet or starting that thread returns
        // false.
        boolean success = true;
        try {

            IQ iq = new SimpleIQ(groupName, groupType, App.getUserId_2(), iconpathString);
            sendIQPacket(iq);

        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    public void delGroupMember(String groupId, String users) {
        try {

            // The (String, String, int) overload; the trailing 6 here and 5 in addGroupMember are
            // the only difference between the two requests, and modifyGroupName, modifyGroupSlogan
            // and updateGoal use the same overload with 4, 7 and 13.
            SimpleIQ simpleIQ = new SimpleIQ(groupId, users, 6);

            sendIQPacket(simpleIQ);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addGroupMember(String groupId, String users) {
        try {

            SimpleIQ simpleIQ = new SimpleIQ(groupId, users, 5);

            sendIQPacket(simpleIQ);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void exitGroup(String groupId) {
        try {

            // The (String, int) overload, also used by getGroupUser with 1 in place of 2.
            SimpleIQ simpleIQ = new SimpleIQ(groupId, 2);
            sendIQPacket(simpleIQ);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void uploadSportRecode(String content) {
        try {

            // The same (String, int) overload; uploadSleepRecode differs only by passing 14
            // instead of 10.
            SimpleIQ simpleIQ = new SimpleIQ(content, 10);
            sendIQPacket(simpleIQ);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void uploadSleepRecode(String content) {
        try {

            SimpleIQ simpleIQ = new SimpleIQ(content, 14);
            sendIQPacket(simpleIQ);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getGroupUser(String groupId) {
        try {
            IQ iq = new SimpleIQ(groupId, 1);
            sendIQPacket(iq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getFriend() {
        try {
            // 获取全部好友信息
            IQ iq = new SimpleIQ(3);
            sendIQPacket(iq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getGroup() {
        try {
            // 获取全部群信息
            IQ iq = new SimpleIQ(4);
            sendIQPacket(iq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取专属名片,获取当前用户的详细资料
     */
    public void getVcard() {
        try {
            // getFriend, getGroup, getVcard, getUnreadComment and getGoal all use the single-int
            // overload and differ only in the value passed (3, 4, 5, 6, 12).
            IQ iq = new SimpleIQ(5);
            sendIQPacket(iq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getShare(int pageN, int pageC) {
        try {
            // The (int, int, int) overload, with the page arguments first; getSleepRecode and
            // getExercise differ only by the third value, 3 and 11.
            IQ iq = new SimpleIQ(pageN, pageC, 2);
            sendIQPacket(iq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getSleepRecode(int pageN, int pageC) {
        try {
            IQ iq = new SimpleIQ(pageN, pageC, 3);
            sendIQPacket(iq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void getBroadCast(int pageN, int pageC, String id) {
        try {
            // The String id selects the (int, int, String) overload, so no selector value is
            // passed here.
            IQ iq = new SimpleIQ(pageN, pageC, id);
            sendIQPacket(iq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void publishBroadcast(String content, double location) {
        try {
            // The (String, double) overload; location is a single double.
            IQ iq = new SimpleIQ(content, location);
            sendIQPacket(iq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Sharecomment(String comment) {
        try {
            // The single-String overload; nothing besides the comment text goes into the packet.
            IQ iq = new SimpleIQ(comment);
            sendIQPacket(iq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getUnreadComment() {
        try {
            IQ iq = new SimpleIQ(6);
            sendIQPacket(iq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 运动排行榜
     */
    public void getSportRank(int num) {
        try {
            // num goes into the same single-int overload that getFriend and the other fixed
            // requests use, so the packet depends only on that number; getSportRank(3) builds the
            // same packet as getFriend().
            IQ iq = new SimpleIQ(num);
            sendIQPacket(iq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取心情动态列表
     *
     * @param pageNum
     * @param recodecount
     */
    public void getMoodRecode(int pageNum, int recodecount, int lastId) {
        try {
            // The same (int, int, int) overload as getShare and getExercise with lastId in the
            // third slot, so getMoodRecode(1, 10, 11) builds the same packet as getExercise(1,
            // 10).
            IQ iq = new SimpleIQ(pageNum, recodecount, lastId);
            sendIQPacket(iq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void modifyPersonalData(String nickname, String signature, String phoneNumber, String weight, String sportsType, String gender, String height, String birthday, String suffix, String filePath, String btPsd, String provinceId) {
        try {
            // All twelve strings go to the constructor positionally, so changing their order here
            // changes which field each value fills.
            IQ iq = new SimpleIQ(nickname, signature, phoneNumber, weight, sportsType, gender, height, birthday, suffix, filePath, btPsd, provinceId);
            sendIQPacket(iq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void addNewShare(int detailsType, int detailsValue, String crouteString, int crouteSource, String groupIdOrUserId, String iconpathString) {
        try {
            // The (int, int, String, int, String, String) overload; detailsType and detailsValue
            // come first.
            IQ iq = new SimpleIQ(detailsType, detailsValue, crouteString, crouteSource, groupIdOrUserId, iconpathString);
            sendIQPacket(iq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void modifyGroupName(String groupId, String groupName) {
        try {
            IQ iq = new SimpleIQ(groupId, groupName, 4);
            sendIQPacket(iq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void modifyGroupSlogan(String groupId, String groupSlogan) {
        try {
            IQ iq = new SimpleIQ(groupId, groupSlogan, 7);
            sendIQPacket(iq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delComment(int commentId) {
        try {
            // The (int, String) overload with the id turned into text; getSevenDaySportRecord,
            // getSevenDaySleepRecord and getUserInfo use the same overload with 1, 2 and 3 ahead
            // of their id.
            IQ iq = new SimpleIQ(4, String.valueOf(commentId));
            sendIQPacket(iq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getExercise(int pageNum, int pageCount) {
        try {
            IQ iq = new SimpleIQ(pageNum, pageCount, 11);
            sendIQPacket(iq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getSevenDaySportRecord(String userId) {
        try {
            IQ iq = new SimpleIQ(1, userId);
            sendIQPacket(iq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getSevenDaySleepRecord(String userId) {
        try {
            IQ iq = new SimpleIQ(2, userId);
            sendIQPacket(iq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getUserInfo(String id) {
        try {
            IQ iq = new SimpleIQ(3, id);
            sendIQPacket(iq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getGoal(){
        try {
            IQ iq = new SimpleIQ(12);
            sendIQPacket(iq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void updateGoal(String userGoal,String sportGoal){
        try {
            IQ iq = new SimpleIQ(userGoal,sportGoal, 13);
            sendIQPacket(iq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void uploadLocation(double longitude,double latitude){
        try {
            // The (double, double) overload, longitude first and then latitude.
            IQ iq = new SimpleIQ(longitude,latitude);
            sendIQPacket(iq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getHistory(int page,int perRecode,String date){
        try {
            // The (int, int, String, int) overload with the fixed value 15 last.
            IQ iq = new SimpleIQ(page,perRecode,date,15);
            sendIQPacket(iq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void createActivity(String activityinfo, String users, String iconpathString) {
        try {
            // The (String, String, String) overload; both users and the icon path are passed as
            // single strings.
            IQ iq = new SimpleIQ(activityinfo,users,iconpathString);
            sendIQPacket(iq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送数据包, 发送失败则关闭dialog
     *
     * @param iq
     */
    public void sendIQPacket(final Packet iq) {

        System.out.println("sendIQPacket>>>>>>>>>>>>>>>>>");
        // Taken and cleared on the calling thread so later requests do not reopen the dialog
        // unless setDialog is called again.
        final boolean showDialog = what2ShowDialog && (iq instanceof SimpleIQ || iq instanceof Base_IQ);
        if (showDialog) {
            what2ShowDialog = false;
        }
        // Each call starts its own thread, so the method returns at once and packets from quick
        // successive calls are not guaranteed to go out in call order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 如果没有登录,发送空消息
                if (!(XmppTool.getInstance().isLogin())) {
                    System.out.println("还未登录，不能发送数据包");
                    // Message 4 is posted only when both a handler and a dialog exist; in either
                    // case the packet is dropped and not retried.
                    if (handler != null && dialog != null) {
                        handler.sendEmptyMessage(4);
                    }

                } else {

                    // The dialog is used only when this call consumed the flag; it is given the
                    // packet's namespace before message 2 is posted.
                    if (iq instanceof SimpleIQ) {
                        if (dialog != null && showDialog) {
                            String namespace = ((SimpleIQ) iq).getNameSpaceStart();
                            dialog.setIqNameSpace(namespace);
                            if (handler != null)
                                handler.sendEmptyMessage(2);
                        }
                    } else if (iq instanceof Base_IQ) {
                        if (dialog != null && showDialog) {
                            String namespace = ((Base_IQ) iq).getXmlns();
                            dialog.setIqNameSpace(namespace);
                            if (handler != null)
                                handler.sendEmptyMessage(2);
                        }
                    }

                    try {
                        // The connection is fetched again here, after the login check; any
                        // exception from the send, including one from a null connection, dismisses
                        // the dialog instead of reaching the caller.
                        XmppTool.getInstance().getConnection().sendPacket(iq);
                    } catch (Exception e) {
                        dismissDialog();
                    }

                }
            }
        }).start();
    }

}
