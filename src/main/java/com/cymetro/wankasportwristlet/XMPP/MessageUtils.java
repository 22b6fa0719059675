/*
 * Builds Smack chat messages and id strings against Constants.getHost(). Both builders first strip
 * any domain from the given id with getRealOfid, so a bare id and a full JID give the same
 * address.
 */
package com.cymetro.wankasportwristlet.XMPP;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.Constants;

import org.jivesoftware.smack.packet.Message;

/**
 * 专门用来构建消息Message的类,这货是一个工具
 */
public class MessageUtils {

    /** 生成一个Message */
    public static Message buildChatMessage( String msg, String chat_ofid) {

        // Bare recipient id; the sender is the current user's id on the same host.
        String realOfid = getRealOfid(chat_ofid);

        // 创建对象
        Message message = new Message();
        message.setBody(msg);
        message.setFrom(App.getUserId_2() + "@" + Constants.getHost());
        message.setTo(realOfid + "@" + Constants.getHost());
        return message;
    }

    public static Message buildGPChatMessage( String msg, String chat_ofid) {

        String realOfid = getRealOfid(chat_ofid);

        // 创建对象
        Message message = new Message();
        message.setBody(msg);
        // Group messages go to the gpchat subdomain, and no sender is set here.
        message.setTo(realOfid + "@gpchat." + Constants.getHost());
        return message;
    }

    /**
     * Keeps the text before the first @: "alice@host" gives "alice", and "alice" is returned as
     * is; null throws NullPointerException.
     */
    public static String getRealOfid(String of_fid){
        return of_fid.indexOf("@") != -1?of_fid.substring(0,of_fid.indexOf("@")):of_fid;
    }

    public static String getOfid(String ofid){
        return ofid  + "@" +Constants.getHost();
    }

}
