/*
 * Holds the XMPPConnection that both this class and XMPPIQUtils send on, and offers roster and
 * presence operations over it. isLogin requires a connection that is both connected and
 * authenticated, and sendPacket checks it before sending on a background thread. runInThread runs
 * one of the boolean roster methods by name through reflection on a worker thread, shows a
 * progress dialog through handler messages, and posts a CallBack result through the handler. The
 * METHOD_ constants hold the names that runInThread accepts for those methods.
 */
package com.cymetro.wankasportwristlet.XMPP;

import android.content.Context;

import com.cymetro.common.View.LoadNetDataProgressDialog;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.Constants;

import java.lang.reflect.Method;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

public class XmppTool extends BaseXMPPUtils {

    private static XmppTool instance;

    /**
     * Stays null until setConnection is called; setConnection just overwrites it and does not
     * disconnect the connection it replaces.
     */
    private XMPPConnection con = null;

    private XmppTool() {
    }

    public synchronized static XmppTool getInstance() {
        if (instance == null)
            instance = new XmppTool();
        return instance;
    }

    public XMPPConnection getConnection() {
        return con;
    }

    public void setConnection(XMPPConnection con) {
        this.con = con;
    }

    /**
     * Returns false until a connection is set, and also whenever that connection is not yet
     * authenticated or has disconnected.
     */
    public boolean isLogin() {
        return (con != null) && con.isConnected() && con.isAuthenticated();
    }

    @Deprecated
    public void logOut() {
        // Set before the connection check, so the flag is raised even when there is nothing to
        // disconnect.
        App.isLogOut = true;
        XMPPConnection con = getConnection();
        if (con != null && con.isConnected()) {
            try {
                con.disconnect();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like XMPPIQUtils.sendIQPacket but never shows the dialog: it only posts message 4 when
     * not logged in and dismisses the dialog when a send fails.
     */
    public void sendPacket(final Packet iq) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // 如果没有登录,发送空消息
                if (!(XmppTool.getInstance().isLogin())) {
                    System.out.println("还未登录，不能发送数据包");
                    if (handler != null && dialog != null) {
                        handler.sendEmptyMessage(4);
                    }

                } else {
                    try {
                        XmppTool.getInstance().getConnection().sendPacket(iq);
                    } catch (Exception e) {
                        dismissDialog();
                    }
                }
            }
        }).start();

    }

    public void runInThread(final Context context, final CallBack mCallBack, final String methodName, final Object... args) {
        // The login check runs on the calling thread; when it fails, message 4 is posted and no
        // dialog or worker thread is created.
        if (!isLogin()) {
            handler.sendEmptyMessage(4);
        } else {
            // Each call replaces the shared dialog before the worker posts message 2.
            dialog = new LoadNetDataProgressDialog(context);
            dialog.setLimitBack(true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(2);
                    Method method;
                    try {
                        Class methodClass = XmppTool.class;
                        // Maps each argument to its parameter class, a Boolean to boolean.class:
                        // ("42", "Tom") gives {String.class, String.class}. A null or any other
                        // type throws before the lookup.
                        Class[] methodArgsClass = new Class[args.length];
                        for (int i = 0; i < args.length; i++) {
                            if (args[i] instanceof String) {
                                methodArgsClass[i] = String.class;
                            } else if (args[i] instanceof Boolean) {
                                methodArgsClass[i] = boolean.class;
                            } else if (args[i] instanceof Integer) {
                                methodArgsClass[i] = Integer.class;
                            } else {
                                throw new RuntimeException("不支持除String、boolean、int外的参数类型");
                            }
                        }
                        // getMethod matches only public methods with exactly these parameter
                        // types, so ("42", "Tom") resolves addUser(String, String) and (true, "x")
                        // resolves AgreedOrDisAgreed_addFriend(boolean, String); an Integer
                        // argument matches only a parameter declared as Integer.
                        method = methodClass.getMethod(methodName, methodArgsClass);
                        // The result is cast to boolean, so the target must return boolean; a
                        // method with any other return type throws into the catch, which sends
                        // message 1 and calls neither callback.
                        boolean back = (boolean) method.invoke(XmppTool.this, args);
                        // Message 1 is sent before either callback is posted, and it is sent on
                        // success, on failure and on an exception alike.
                        handler.sendEmptyMessage(1);
                        if (back) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mCallBack != null)
                                        mCallBack.successed();
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mCallBack != null)
                                        mCallBack.failed();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(1);
                    }
                }
            }).start();
        }
    }

    /**
     * Receives the result of a runInThread call; each method runs through handler.post and is
     * skipped when the callback is null.
     */
    public interface CallBack {
        void successed();

        void failed();
    }

    // 以下为提取出来常用的方法名, 当需要通过runInThread调用本类的这几个方法时, 需传入相应的方法名
    public static final String METHOD_ADD_USER = "addUser";

    /**
     * Adds a roster entry for userID at the configured host, with no groups; returns false on any
     * exception, including when no connection is set.
     */
    public boolean addUser(String userID, String nickName) {
        boolean success = true;
        try {
            getConnection().getRoster().createEntry(
                    userID + "@" + Constants.getHost(), nickName, null);
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    public static final String METHOD_MODIFY_NICKNAME = "modifyNickName";

    public boolean modifyNickName(String userID, String nickName) {
        boolean success = true;
        try {
            // Appends the host as addUser does, unless userID already has one. A missing entry
            // throws inside the try and returns false.
            RosterEntry entry = getConnection().getRoster().getEntry(
                    userID.contains("@") ? userID : userID + "@" + Constants.getHost());
            entry.setName(nickName);
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    public static final String METHOD_AGREED_OR_DISAGREED_ADDFRIEND = "AgreedOrDisAgreed_addFriend";

    /**
     * Answers a subscription request with subscribed when agreed and unsubscribe otherwise,
     * addressed to otherId exactly as given and sent synchronously on the caller's thread.
     */
    public boolean AgreedOrDisAgreed_addFriend(boolean agreed, String otherId) {
        try {
            Presence pre = null;
            if (agreed) {// 同意
                pre = new Presence(Presence.Type.subscribed);
            } else {// 不同意
                pre = new Presence(Presence.Type.unsubscribe);
            }
            pre.setTo(otherId);
            pre.setFrom(App.getUserId_2() + "@"
                    + Constants.getHost());
            XmppTool.getInstance().getConnection().sendPacket(pre);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static final String METHOD_REMOVE_USER = "removeUser";

    public boolean removeUser(String userName) {
        boolean success = true;
        try {
            // Keeps only the part before the first '@', then passes that through
            // MessageUtils.getOfid; the result is what gets looked up in the roster and later sent
            // the unsubscribe presence.
            if (userName.contains("@")) {
                userName = userName.split("@")[0];
            }
            userName = MessageUtils.getOfid(userName);

            XMPPConnection conn = XmppTool.getInstance().getConnection();
            Roster roster = conn.getRoster();
            RosterEntry entry = roster.getEntry(userName);

            System.out.println("删除好友：" + userName);
            System.out.println("User." + (roster.getEntry(userName)==null));

            // removeEntry receives whatever getEntry returned; an exception from it returns false
            // before any presence is sent.
            roster.removeEntry(entry);
            // AgreedOrDisAgreed_addFriend catches its own exceptions, so success depends only on
            // the roster removal.
            AgreedOrDisAgreed_addFriend(false, userName);
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

}
