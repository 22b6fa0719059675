/*
 * Runs an Android service that owns one Smack XMPP TCP connection and the login state built on it.
 * onCreate registers the custom IQ parsers, builds the connection and shares it with XmppTool,
 * then listens for connectivity changes and points-reward broadcasts. login hands off to one
 * background thread that connects, attaches listeners and authenticates. That thread ends in
 * connectSuccessed or in reconnect, which either leaves things alone, gives up, or schedules
 * another attempt on the main-thread handler. The field conn is shared across threads and guarded
 * by the service's monitor, and state changes reach other components as "ACTION_LOGIN_MESSAGE"
 * broadcasts.
 */
package com.cymetro.wankasportwristlet.XMPP;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cymetro.common.util.PhonetInfoUtil;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.Constants;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.XMPP.IQ.GroupModify_IQ;
import com.cymetro.wankasportwristlet.XMPP.IQ.InviteByMovement_IQ;
import com.cymetro.wankasportwristlet.XMPP.IQ.UsersService_IQ;
import com.cymetro.wankasportwristlet.XMPP.listener.MessagePacketListener;
import com.cymetro.wankasportwristlet.XMPP.listener.XmppConnectionListener;
import com.cymetro.wankasportwristlet.activity.MainActivity;
import com.cymetro.wankasportwristlet.activity.PointRemindActivity;
import com.cymetro.wankasportwristlet.common.MyBroadcastReceiver;
import com.cymetro.wankasportwristlet.entity.ChatMsgEntity;
import com.cymetro.wankasportwristlet.util.ChatNotificationUtil;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;

import java.io.IOException;

import javax.security.sasl.SaslException;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.jivesoftware.smackx.ping.provider.PingProvider;
import org.json.JSONException;
import org.json.JSONObject;

public class XmppConnectionService extends Service {
    /**
     * Values held in mLoginState and returned by getState; connectDoing, connectSuccessed and
     * reconnect are the only code that moves between them.
     */
    public static final int LOGIN_FAILED = 0;
    public static final int LOGIN_DOING = 1;
    public static final int LOGIN_OK = 2;

    /**
     * 2 * 60 * 1000 = 120000 ms between alarm pings; PING_TIMEOUT (10000 ms) is used both as the
     * delay before the first alarm and as the wait for a ping reply.
     */
    private static final int PING_REPEAT = 2 * 60 * 1000;
    private static final int PING_TIMEOUT = 10 * 1000;
    /**
     * Shared by pingIntent and the filter in registerPingAlarm; the two must match or the alarm
     * broadcast never reaches PingBroadcastReceiver.
     */
    private static final String PING_ALARM_ACTION = "com.lvtech.sportwristlet.XMPP.ping";
    private int mLoginState = LOGIN_FAILED;
    /**
     * Created when the service is constructed, which happens on the main thread, so runnables
     * posted here run on the main thread.
     */
    private Handler mHandler = new Handler();
    private AlarmManager mAlarmManager;
    private PendingIntent pingPendingIntent;
    private NetBroadcastReceive mNetBroadcastReceive;
    private Intent pingIntent = new Intent(PING_ALARM_ACTION);
    private PingBroadcastReceiver pingBroadcastReceiver = new PingBroadcastReceiver();
    /**
     * Host and port are read once when the service is constructed, so every connection built later
     * by initXMPPConnection uses these same values.
     */
    private String SERVER = Constants.getHost();
    /**
     * Current connection; replaced by initXMPPConnection and cleared by the closing thread in
     * closeConnection only if it still points at the connection being closed.
     */
    private XMPPConnection conn = null;
    public final int PORT = Constants.getXMPPort();
    private XmppTool xmppToolInstance;
    /**
     * Both listeners are reused for every connection this service builds, so they are created once
     * here rather than per login.
     */
    private MessagePacketListener messagePacketListener = new MessagePacketListener();
    private XmppConnectionListener connectionListener = new XmppConnectionListener(this);
    /**
     * Non-null while a login attempt is running; loginInternal uses it to refuse a second
     * concurrent attempt.
     */
    private Thread loginThread;
    /**
     * Static handle set in onCreate so other code can reach the running service without binding.
     */
    public static XmppConnectionService instance;


    /**
     * Uses the application context, so it can be called from places that have no Context of their
     * own.
     */
    public static void startService() {
        startService(App.getInstance());
    }

    public static void startService(Context context) {
        Intent intent = new Intent(context, XmppConnectionService.class);
        context.startService(intent);
    }

    public static void stopService() {
        stopService(App.getInstance());
    }

    public static void stopService(Context context) {
        Intent intent = new Intent(context, XmppConnectionService.class);
        context.stopService(intent);
    }

    /**
     * Handed to binding clients, which call MyBinder.getService to get this instance directly.
     */
    private Binder binder = new MyBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        System.out.println("onCreate");
        super.onCreate();
        instance = this;
        registerAllSmackProviders();
        xmppToolInstance = XmppTool.getInstance();
        xmppToolInstance.setConnection(getConnection());
        mNetBroadcastReceive = new NetBroadcastReceive(this);
        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        pingPendingIntent = PendingIntent.getBroadcast(this, 123, pingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        XMPPIQUtils.getInstance();
        RegisterPointsRewardNotice();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("xmpp", "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.i("xmpp", "onDestroy");
        super.onDestroy();
        closeConnection();
        mNetBroadcastReceive.unregiter();
        UnRegisterPointsRewardNotice();
        logOut();
    }

    public boolean sendInviteJoinActivityToCircleMessage(String activityId, String groupId, String title, String activityStartTime, String chat_ofid) {
        boolean isSuccess = false;
        if (isNetworkAvailable(this) && XmppTool.getInstance().isLogin()) {
            try {
                org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
                JSONObject json = new JSONObject();
                json.put("activityId", activityId);
                json.put("groupId", groupId);
                json.put("title", title);
                json.put("activityStartTime", activityStartTime);
                json.put("type", 17);
                message.setBody(json.toString());
                message.setTo(chat_ofid + "@gpchat." + Constants.getHost());

                XmppTool.getInstance().getConnection().sendPacket(message);
                isSuccess = true;
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    /**
     * Reports the result through msg instead of a return value: 0 when offline, not logged in or
     * when the send throws NotConnectedException, and 2 once sendPacket returns. The callers read
     * msg afterwards.
     */
    public void sendMessage(ChatMsgEntity msg, String groupId) {
        if (!isNetworkAvailable(this)) {

            msg.setIsSuccess(0);

        } else if (!XmppTool.getInstance().isLogin()) {
            msg.setIsSuccess(0);
        } else {


            try {

                org.jivesoftware.smack.packet.Message message = buildGPChatMessage(msg, groupId);
                Log.d("rd65", message.toXML().toString());
                if (message != null)
                    XmppTool.getInstance().getConnection().sendPacket(message);
                msg.setIsSuccess(2);

            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
                msg.setIsSuccess(0);
            }

        }
    }

    /**
     * True only when there is an active network and it reports itself connected; no active network
     * gives false.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null && info.isConnected());
    }

    public org.jivesoftware.smack.packet.Message buildGPChatMessage(ChatMsgEntity entity, String chat_ofid) {
        org.jivesoftware.smack.packet.Message message = null;
        try {
            JSONObject json = new JSONObject();
            json.put("type", 40);
            json.put("nickName", App.getInstance().getUserInfo().getNick());
            json.put("content", entity.getMsg());
            json.put("groupId", chat_ofid);
            json.put("icon", entity.getIcon());
            json.put("destType", entity.getDestType());
            message = new org.jivesoftware.smack.packet.Message();
            message.setType(org.jivesoftware.smack.packet.Message.Type.chat);
            message.setBody(json.toString());
            // setDefaultXmlns is a static setter, so it changes the default namespace for every
            // message created afterwards, not just this one.
            org.jivesoftware.smack.packet.Message.setDefaultXmlns("");
            Log.d("rd65", message.getXmlns());
            message.setTo(chat_ofid + "@gpchat." + Constants.getHost());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Checks only the socket connection; authentication is not considered here, unlike isLogin.
     */
    public boolean isConnection() {
        boolean isConn = false;
        if (conn != null && conn.isConnected()) {
            Log.e("isConnection", "true");
            isConn = true;
        } else {
            Log.e("isConnection", "false");
            isConn = false;
        }
        return isConn;
    }

    /**
     * The listener is removed right away so packets arriving during shutdown are no longer
     * handled. The unavailable presence and the disconnect run on their own thread because they do
     * network I/O. The thread keeps a local reference named closing so it clears conn only if no
     * newer connection has replaced it in the meantime. It locks the same monitor as the
     * synchronized methods.
     */
    public synchronized void closeConnection() {
        if (conn != null) {
            final Presence presence = new Presence(Presence.Type.unavailable);
            conn.removePacketListener(messagePacketListener);
            final XMPPConnection closing = conn;
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        closing.sendPacket(presence);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (closing.isConnected()) {
                            try {
                                closing.disconnect();
                            } catch (SmackException.NotConnectedException e) {
                                e.printStackTrace();
                            }
                        }
                        synchronized (XmppConnectionService.this) {
                            if (conn == closing) {
                                conn = null;
                            }
                        }
                    }
                }
            };
            thread.start();
        }
    }

    /**
     * Never returns null: a missing connection is built first. The returned connection may be
     * neither connected nor authenticated.
     */
    public synchronized XMPPConnection getConnection() {
        if (conn == null) {
            initXMPPConnection();
        }
        System.out.println("ASmack" + SmackConfiguration.getVersion() + ":getConnection()：连接：" + conn.isConnected() + "；登录：" + conn.isAuthenticated());
        return conn;
    }

    /**
     * Always builds a new connection and overwrites conn without disconnecting the previous one.
     * Automatic reconnection is turned off, so every retry goes through reconnect.
     * SecurityMode.enabled uses TLS when the server offers it. The subclass only wraps connect,
     * login and sendPacket with logging. The new connection is pushed into XmppTool so both hold
     * the same object. Always returns true.
     */
    public synchronized boolean initXMPPConnection() {
        System.out.println(" >>>>>>>>>>>>>>> new Xmppconnection");
        Log.d("dev", "username1111=" + SharedPreferenceUtils.getInstance().getUsername());
        L.p("服务器：", SERVER, PORT);
        Log.e("dev：", "SERVER=" + SERVER + "PORT=" + PORT);
        ConnectionConfiguration connConfig = new ConnectionConfiguration(SERVER, PORT);
        connConfig.setReconnectionAllowed(false);
        connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
        connConfig.setSendPresence(true);
        connConfig.setDebuggerEnabled(true);
        connConfig.setRosterLoadedAtLogin(true);
        conn = new XMPPTCPConnection(connConfig) {
            @Override
            public void connect() throws SmackException, IOException, XMPPException {
                System.out.println(Thread.currentThread().getName() + "连接》》》");
                super.connect();
                System.out.println("《《《连接");
            }

            @Override
            public synchronized void login(String username, String password, String resource) throws SaslException, XMPPException, SmackException, IOException {
                System.out.println(Thread.currentThread().getName() + "登录》》》");
                super.login(username, password, resource);
                System.out.println("《《《登录");
            }

            @Override
            public void sendPacket(Packet packet) throws SmackException.NotConnectedException {
                System.out.println(Thread.currentThread().getName() + "发包》》》");
                super.sendPacket(packet);
                System.out.println("《《《发包");
            }
        };
        XmppTool.getInstance().setConnection(conn);
        return true;
    }


    /**
     * Each entry maps an element name plus namespace to a parser in Smack's static
     * ProviderManager, so the mappings apply to every connection in the process. Running onCreate
     * again just registers the same keys again.
     */
    private void registerAllSmackProviders() {
        ProviderManager.addIQProvider("query", "com.lvtech.group", new Groups_IQProvider());
        ProviderManager.addIQProvider("query", "com.lvtech.roster", new Roster_IQProvider());
        ProviderManager.addIQProvider("response", "com.lvtech.regist", new Register_IQProvider());
        ProviderManager.addIQProvider("query", "com.lvtech.groupuser", new GroupUser_IQProvider());
        ProviderManager.addIQProvider("query", "com.lvtech.location", new Location_IQProvider());
        ProviderManager.addIQProvider("query", "com.lvtech.vcard", new Vcard_IQProvider());
        ProviderManager.addIQProvider("query", "com.lvtech.share", new Share_IQProvider());
        ProviderManager.addIQProvider("query", "com.lvtech.sharecomment", new Sharecomment_IQProvider());
        ProviderManager.addIQProvider("query", "com.lvtech.userinfo", new Userinfo_IQProvider());
        ProviderManager.addIQProvider("query", "com.lvtech.broadcast", new Broadcast_IQProvider());
        ProviderManager.addIQProvider("query", "com.lvtech.rank", new Rank_IQProvider());
        ProviderManager.addIQProvider("query", "com.lvtech.mood", new Signature_IQProvider());
        ProviderManager.addIQProvider("query", "com.lvtech.sleep", new SleepRecode_IQProvider());
        ProviderManager.addIQProvider("query", "com.lvtech.exercise", new SportRecode_IQProvider());
        ProviderManager.addIQProvider("query", "com.lvtech.groupSlogan", new ModifySlogan_IQProvider());
        ProviderManager.addIQProvider("query", "com.lvtech.sharecomment.del", new DeleteComment_IQProvider());
        ProviderManager.addIQProvider("query", GroupModify_IQ.NAMESPACE, new GroupModify_IQ());
        ProviderManager.addIQProvider("query", "com.lvtech.exLogInfo", new SportSevenRecord_IQProvider());
        ProviderManager.addIQProvider("query", "com.lvtech.sleepInfo", new SleepSevenRecord_IOProvider());
        ProviderManager.addIQProvider("query", "com.lvtech.goal", new Goal_IQProvider());
        ProviderManager.addIQProvider("query", "com.lvtech.pbuser", new PhoneBind_IQProvider());
        ProviderManager.addIQProvider("query", "com.lvtech.logs", new HistoryLogs_IQProvider());
        ProviderManager.addIQProvider("ping", "urn:xmpp:ping", new PingProvider());
        ProviderManager.addIQProvider("query", "com.lvtech.userservice", new UsersService_IQ());
        ProviderManager.addIQProvider("query", "com.lvtech.activityrecommend", new InviteByMovement_IQ());
    }

    /**
     * Broadcasts "ACTION_LOGIN_MESSAGE" with the code in the "what" extra; the codes used here are
     * -3, -47, 401, 502 and 502401.
     */
    private void notifyUI(int what) {
        Intent intent = new Intent("ACTION_LOGIN_MESSAGE");
        intent.putExtra("what", what);
        sendBroadcast(intent);
    }

    private void connectDoing() {
        mLoginState = LOGIN_DOING;
        notifyUI(-3);
    }

    /**
     * Called from the login thread, so the vCard request is posted to mHandler to run on the main
     * thread. Unlike connectDoing, it sends no UI broadcast.
     */
    private void connectSuccessed() {
        mLoginState = LOGIN_OK;
        Log.d("dev", "XMPPIQUtils.getInstance().getVcard();");

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                Log.d("dev", "请求了一次个人数据");
                XMPPIQUtils.getInstance().getVcard();
            }
        });


    }

    /**
     * Entry point after any failure: a login exception, a ping timeout or a network change. If the
     * connection is still authenticated and the network is up, it only reports 502401. With no
     * network it reports 502 and stops. A SASL "not-authorized" failure clears the data, asks for
     * a new password, reports 401 and stops. Any other error reports -47 and retries only when
     * credentials are saved and App.isLogin is true.
     */
    public void reconnect(final Exception ex) {
        if (isLogin() && PhonetInfoUtil.isNetworkAvailable(this)) {
            mLoginState = LOGIN_OK;
            notifyUI(502401);
            L.wXmpp(ex.getMessage() + "目前仍是登录状态，不重连");
        } else {
            mLoginState = LOGIN_FAILED;
            if (!PhonetInfoUtil.isNetworkAvailable(this)) {
                L.wXmpp("网络连接不可用，不重连");
                notifyUI(502);

            } else {
                // The XMPP error condition and type are only logged; they do not change which
                // branch is taken below.
                if (ex instanceof XMPPException.XMPPErrorException) {
                    XMPPException.XMPPErrorException e = (XMPPException.XMPPErrorException) ex;
                    XMPPError xmppError = e.getXMPPError();
                    if (xmppError != null) {
                        String condition = xmppError.getCondition();
                        XMPPError.Type type = xmppError.getType();
                        Log.e("rd72", condition + ">>" + type);
                    }
                }

                if (ex instanceof SASLErrorException && "not-authorized".equals(((SASLErrorException) ex).getSASLFailure().getSASLErrorString())) {
                    Intent intent1 = new Intent("LOG_OUT_CLEAR_DATA");
                    // Sent as an ordered broadcast, so receivers get it one at a time in priority
                    // order.
                    sendOrderedBroadcast(intent1, null);
                    sendBroadcast(new Intent("ACTION_MODIFY_PASSWORD"));
                    L.wXmpp("用户名/密码错误，不重连");
                    notifyUI(401);

                } else {
                    notifyUI(-47);
                    final String username = SharedPreferenceUtils.getInstance().getUsername();
                    final String password = SharedPreferenceUtils.getInstance().getPassword();
                    if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password) && App.isLogin()) {
                        L.wXmpp("重连");
                        // The retry runs 3000 ms later on the main thread. If a login thread is
                        // still running by then, loginInternal ignores it, and logOut cancels it
                        // if it is still pending.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loginInternal(username, password);
                            }
                        }, 3 * 1000);
                    } else {

                        L.wXmpp("未登录玩咖帐号/未保存用户名密码，不重连；" + username);


                    }
                }
            }
        }

    }

    /**
     * With no network it reports 502 and starts nothing; otherwise it defers to loginInternal.
     */
    public void login(String username, String password) {
        if (!PhonetInfoUtil.isNetworkAvailable(this)) {
            notifyUI(502);
        } else {
            loginInternal(username, password);
        }
    }

    /**
     * A call made while loginThread is set is silently dropped, including its credentials. The
     * thread reports LOGIN_DOING, disconnects an already-connected connection so connect starts
     * from scratch, then connects, attaches the listeners and authenticates.
     */
    private void loginInternal(final String username, final String password) {
        if (loginThread == null) {
            Log.d("dev", "username=" + username);
            loginThread = new Thread("Login Thread") {
                @Override
                public void run() {
                    super.run();
                    try {
                        connectDoing();
                        boolean isconnected = getConnection().isConnected();
                        if (isconnected) {
                            try {
                                conn.disconnect();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        conn.connect();
                        conn.addConnectionListener(connectionListener);   // 增加连接监听
                        PacketFilter rosterPF = new PacketTypeFilter(RosterPacket.class);
                        PacketFilter IQPF = new PacketTypeFilter(IQ.class);
                        PacketFilter MSGPF = new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class);
                        PacketFilter PresencePF = new PacketTypeFilter(Presence.class);
                        PacketFilter AMPF = new PacketTypeFilter(SASLMechanism.AuthMechanism.class);
                        PacketFilter REPF = new PacketTypeFilter(SASLMechanism.Response.class);

                        OrFilter allPF = new OrFilter(rosterPF, IQPF);
                        allPF.addFilter(MSGPF);
                        allPF.addFilter(PresencePF);
                        allPF.addFilter(AMPF);
                        allPF.addFilter(REPF);

                        // A null filter means the listener is called for every incoming packet.
                        conn.addPacketListener(messagePacketListener, null);
                        // Manual mode keeps Smack from answering subscription requests by itself;
                        // they are left to the packet listener.
                        conn.getRoster().setSubscriptionMode(
                                Roster.SubscriptionMode.manual);
                        // Login is skipped when the connection is already authenticated. In the
                        // TCL build, the username sent is the JSON text
                        // {"email":username,"versionLog":"TCL"}; the resource is "SportWirstlet"
                        // in both cases.
                        if (!conn.isAuthenticated()) {
                            if (App.isTcl()) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("email", username);
                                jsonObject.put("versionLog", "TCL");
                                conn.login(jsonObject.toString(), password, "SportWirstlet");
                            } else
                                conn.login(username, password,
                                        "SportWirstlet");
                        }
                        String owner = SharedPreferenceUtils.getInstance()
                                .getUserId();
                        // The user id "10000" additionally triggers clearWanKA before the user
                        // info is cleared.
                        if (owner.equals("10000")) {
                            App.getInstance().clearWanKA();
                        }
                        App.getInstance().clearUserInfo();
                        connectSuccessed();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e("dev", ex.toString());
                        reconnect(ex);
                    } finally {
                        // This locks the thread object, not the service. loginThread is cleared
                        // only if it still refers to this thread, because logOut may already have
                        // cleared it and a newer login may have started.
                        synchronized (this) {
                            if (loginThread == this) {
                                loginThread = null;
                            }
                        }
                    }
                }
            };
            loginThread.start();
        }
    }

    /**
     * RTC_WAKEUP wakes the device; the first alarm fires about 10 s from now and later ones
     * roughly every 2 minutes, since inexact alarms may be batched.
     */
    private void registerPingAlarm() {
        registerReceiver(pingBroadcastReceiver, new IntentFilter(PING_ALARM_ACTION));
        mAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + PING_TIMEOUT,
                PING_REPEAT, pingPendingIntent);
    }

    /**
     * Cancelling the alarm first stops new broadcasts. Unregistering a receiver that was never
     * registered throws, which is caught here.
     */
    private void unregisterPingAlarm() {
        mAlarmManager.cancel(pingPendingIntent);
        try {
            unregisterReceiver(pingBroadcastReceiver);
        } catch (Exception e) {
            Log.i("rd72", "广播还没注册" + e.getMessage());
        }
    }

    /**
     * Runs on its own thread because it blocks for up to PING_TIMEOUT. The collector matches the
     * reply by the ping's packet ID, so other traffic is not mistaken for the answer.
     */
    private void sendPing() {
        new Thread("Ping Thread") {
            @Override
            public void run() {
                try {
                    // Create a packet to send to the server that should generate
                    // an "EmptyResult" reply packet
                    Ping ping = new Ping(conn.getServiceName());

                    // Create a packet filter to listen for new messages from the server
                    PacketCollector collector = conn.createPacketCollector(new PacketIDFilter(ping.getPacketID()));

                    // Send the packet to the server
                    conn.sendPacket(ping);

                    // Wait up to a certain number of seconds for a reply.
                    IQ result = (IQ) collector.nextResult(PING_TIMEOUT);

                    // No reply within 10000 ms is treated like a lost connection and passed to
                    // reconnect.
                    if (result == null) {
                        reconnect(new Exception("ping timeout"));
                    }

                    // cancel removes the collector from the connection so it stops queueing
                    // packets.
                    collector.cancel();


                } catch (Exception e) {
                    e.printStackTrace();
                    reconnect(e);
                }
            }
        }.start();
    }

    /**
     * Posts the same vCard request that connectSuccessed makes, on the main thread.
     */
    private void loadNetData() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                XMPPIQUtils.getInstance().getVcard();
            }
        });
    }

    /**
     * Static nested class, so it refers to the service only through mService. It registers itself
     * in its constructor and must be unregistered with unregiter before the service goes away.
     */
    private static class NetBroadcastReceive extends BroadcastReceiver {
        XmppConnectionService mService;

        public NetBroadcastReceive(XmppConnectionService mService) {
            this.mService = mService;
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // The connectivity broadcast is sticky, so registering delivers the current state
            // right away, and reconnect can run soon after onCreate.
            mService.registerReceiver(this, filter);
        }

        public void unregiter() {
            mService.unregisterReceiver(this);
            // Dropping the reference lets the service be collected; onReceive must not run after
            // this point.
            mService = null;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each connectivity change while the app is logged in goes through reconnect. If the
            // XMPP session is still authenticated, that only reports 502401.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                L.printIntent(intent);
                if (App.isLogin()) {
                    mService.reconnect(new Exception("net change"));
                } else {
                    L.wXmpp("网络改变；未登录帐号，不重连");
                }
            }
        }
    }

    /**
     * Inner (non-static) class so it can call the service's sendPing on each alarm broadcast.
     */
    private class PingBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(PING_ALARM_ACTION)) {
                sendPing();
            }
        }
    }

    /**
     * Needs a connection that is both connected and authenticated; a connected but unauthenticated
     * connection gives false.
     */
    public boolean isLogin() {
        return conn != null && conn.isConnected() && conn.isAuthenticated();
    }

    public int getState() {
        return mLoginState;
    }

    /**
     * Clears every pending runnable on mHandler, including delayed retries and vCard requests. It
     * interrupts any login thread and waits at most 50 ms for it, then disconnects the old
     * connection on a background thread. Finally it builds a new unconnected connection so the
     * next login starts clean.
     */
    public void logOut() {
        L.p("登出xmpp>>>>>");
        mHandler.removeCallbacksAndMessages(null);
        final XMPPConnection connection = getConnection();
        if (loginThread != null) {
            synchronized (loginThread) {
                try {
                    loginThread.interrupt();
                    loginThread.join(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    loginThread = null;
                }
            }
        }
        if (connection.isConnected()) {

            Thread thread = new Thread() {
                public void run() {
                    try {
                        connection.disconnect();
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    }
                }
            };

            thread.start();
        }
        initXMPPConnection();
    }

    /**
     * Gives bound clients a direct reference to this service instance.
     */
    public class MyBinder extends Binder {
        public XmppConnectionService getService() {
            return XmppConnectionService.this;
        }
    }

    /**
     * Handles only messages whose what equals the hash code of
     * "ACTION_POINTS_REWARD_NOTIFICATION". msg.obj is read as JSON such as
     * {"totalPoints":120,"addPoint":20}; a missing key or bad JSON throws and is caught. With the
     * app in the background it posts a notification that opens MainActivity; otherwise it opens
     * PointRemindActivity unless that activity is already in front.
     */
    Handler pointRewardHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == "ACTION_POINTS_REWARD_NOTIFICATION".hashCode()) {
                try {
                    JSONObject json = new JSONObject(msg.obj.toString());
                    int totalPoints = json.getInt("totalPoints");
                    int addPoint = json.getInt("addPoint");
                    if (ChatNotificationUtil.getInstance().isAppInBackground()) {
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.putExtra("totalPoints", totalPoints);
                        intent.putExtra("addPoint", addPoint);
                        intent.putExtra("START_POINTS_REWARD_ACTIVITY", "START_POINTS_REWARD_ACTIVITY");
                        ChatNotificationUtil.getInstance().Notify(App.getInstance().getString(R.string.tixing), App.getInstance().getString(R.string.jifenjiangli), intent);
                    } else {
                        if (!ChatNotificationUtil.getInstance().isActivityInFront("com.cymetro.wankasportwristlet.activity.PointRemindActivity")) {
                            Intent intent = new Intent(getApplicationContext(), PointRemindActivity.class);
                            intent.putExtra("totalPoints", totalPoints);
                            intent.putExtra("addPoint", addPoint);
                            intent.putExtra("START_POINTS_REWARD_ACTIVITY", "START_POINTS_REWARD_ACTIVITY");
                            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
                            // non-Activity context such as the application.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplication().startActivity(intent);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.handleMessage(msg);

        }
    };

    private MyBroadcastReceiver myBroadcastReceiver;

    /**
     * Registered in onCreate and unregistered in onDestroy; the receiver forwards the broadcast to
     * pointRewardHandler.
     */
    private void RegisterPointsRewardNotice() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_POINTS_REWARD_NOTIFICATION");
        myBroadcastReceiver = new MyBroadcastReceiver(pointRewardHandler);
        registerReceiver(myBroadcastReceiver, intentFilter);
    }


    private void UnRegisterPointsRewardNotice() {
        unregisterReceiver(myBroadcastReceiver);
    }



}
