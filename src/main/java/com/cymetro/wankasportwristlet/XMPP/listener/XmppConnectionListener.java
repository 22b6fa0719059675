/*
 * Reacts to XMPP connection events for the service it is given. When the connection closes on a
 * session conflict it logs out and broadcasts data clearing; on any other error it asks the
 * service to reconnect. All other callbacks do nothing.
 */
package com.cymetro.wankasportwristlet.XMPP.listener;

import android.content.Intent;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.XMPP.XmppConnectionService;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

public class XmppConnectionListener implements ConnectionListener {
    private XmppConnectionService mXmppConnectionService;

    public XmppConnectionListener(XmppConnectionService mService) {
        this.mXmppConnectionService = mService;
    }

    @Override
    public void connectionClosed() {

    }

    /**
     * Only an exception message containing "conflict" ends the session; a null message falls
     * through to reconnect(e).
     */
    @Override
    // 连接出错：被顶号则退出登录，否则重连
    public void connectionClosedOnError(Exception e) {
        // 当另外一个设备登录
        if (e.getMessage() != null && e.getMessage().contains("conflict")) {
            // 当在其他地方登录 通知删一些东西
            mXmppConnectionService.logOut();
            // After logout, an ordered broadcast asks receivers to clear user data, a preference
            // flag records the remote login, and the app handler receives message 10000.
            Intent intent = new Intent("LOG_OUT_CLEAR_DATA");
            mXmppConnectionService.sendOrderedBroadcast(intent, null);
            SharedPreferenceUtils.getInstance().setIsOrtheLogin("isOrtheLogin");
            App.getHandler().sendEmptyMessage(10000);
        } else {
            // 当连接出现错误的时候，重新连接
            mXmppConnectionService.reconnect(e);
        }
    }

    @Override
    // 距离重连的秒数
    public void reconnectingIn(int seconds) {

    }

    @Override
    public void reconnectionSuccessful() {
    }

    @Override
    public void reconnectionFailed(Exception e) {

    }

    @Override
    public void connected(XMPPConnection connection) {

    }

    @Override
    public void authenticated(XMPPConnection connection) {

    }
}
