/*
 * Tests whether a Smack message carries an extension found under the element name "subject".
 */
package com.cymetro.wankasportwristlet.XMPP.Message;

import org.jivesoftware.smack.packet.Message;

public class NoticeMessage extends Message {

    public static final String SUBJECT = "subject";

    public static boolean theSame(Message msg){
        if(msg.getExtension(SUBJECT) != null){
            return true;
        }
        return false;
    }

}
