/*
 * Builds a SET request in the userpoint namespace whose only child is a type element, normally one
 * of the three constants below.
 */
package com.cymetro.wankasportwristlet.XMPP.IQ;

import org.jivesoftware.smack.packet.IQ;

public class UserpointIQ extends Base_IQ {
    public static final String NAMESPACE = "com.lvtech.userpoint";

    public static final String SHARE_WOCHAT = "shareWX";
    public static final String SHARE_SINA = "shareXL";
    public static final String GOAL_FINISH = "goalFinish";

    /**
     * Leaves the IQ type and the namespace unset, so xmlns stays null.
     */
    public UserpointIQ(){}

    public UserpointIQ(String type){
        setType(Type.SET);
        setXmlns(NAMESPACE);
        setElementValue("type", type);
    }


    @Override
    public CharSequence getChildElementXML() {
        return queryElement.asXML();
    }
}
