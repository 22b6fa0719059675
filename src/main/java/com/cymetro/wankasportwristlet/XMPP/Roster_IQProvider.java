/*
 * Returns a new Groups_IQ for roster replies without advancing the parser, so none of the query
 * element is read here.
 */
package com.cymetro.wankasportwristlet.XMPP;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class Roster_IQProvider implements IQProvider {

	public static final String ELEMENT_NAME = "query";
	public static final String ELEMENT_TEXT = "item";
	public static final String NAMESPACE = "com.lvtech.roster";

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		return new Groups_IQ();
	}

}
