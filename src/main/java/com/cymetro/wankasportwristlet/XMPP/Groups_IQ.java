/*
 * Empty IQ returned by this package's providers; with null child XML it serializes without a child
 * element.
 */
package com.cymetro.wankasportwristlet.XMPP;

import org.jivesoftware.smack.packet.IQ;

/**
 * 自定义的IQ,其中包含一个空的childElement
 */
public class Groups_IQ extends IQ {

	public static final String NAMESPACE = "com:lvtech:gpchat";
	public static final String ELEMENT = "groups";

	@Override
	public String getChildElementXML() {
		return null;
	}

}
