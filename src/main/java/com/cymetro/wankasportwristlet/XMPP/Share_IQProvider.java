/*
 * Steps through a share IQ reply with a pull parser from the current event to the closing query
 * tag. It keeps the latest start-tag name so each TEXT event can be matched to query, response or
 * type. Text under type is parsed as an integer, and other text is not stored. A new Groups_IQ is
 * returned once the loop ends or an exception has been printed.
 */
package com.cymetro.wankasportwristlet.XMPP;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class Share_IQProvider implements IQProvider {

	public static final String ELEMENT_NAME = "query";
	public static final String NAMESPACE = "com.lvtech.share";

	/**
	 * GetShare (0) and NewShare (1) name the type values; parseIQ reads type but does not branch
	 * on them.
	 */
	public static final int GetShare = 0;
	public static final int NewShare = 1;

	public static final String ELEMENT_Type = "type";
	public static final String ELEMENT_TEXT = "response";

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		try {
			String currStartTag = "";
			int eventType = parser.getEventType();
			while (true) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// step1:得到标签名字
					currStartTag = parser.getName();
					if (currStartTag.equals(ELEMENT_NAME)) {
						// <query>标签是此xml的最外层标签，在这里不需要处理
					} else if (currStartTag.equals(ELEMENT_TEXT)) {
						// <response>标签
					} else {
					}
					break;
				case XmlPullParser.TEXT:
					String value = parser.getText();
					// currStartTag is cleared on END_TAG, so text after a closing tag is
					// matched against no tag.
					if (currStartTag.equals(ELEMENT_NAME)) {
						// <query>标签

					} else if (currStartTag.equals(ELEMENT_TEXT)) {
						// <response>标签

					} else if (currStartTag.equals(ELEMENT_Type)) {
						// <type>标签，标识此协议返回的功能
						int type = Integer.parseInt(value);
					} else {

					}
					break;
				case XmlPullParser.END_TAG:
					currStartTag = "";
					break;
				default:
					break;
				}

				// The check comes after the switch, so the closing query tag is first handled by
				// END_TAG and only then ends the loop without another next().
				if (eventType == XmlPullParser.END_TAG
						&& ELEMENT_NAME.equals(parser.getName())) {
					break;
				} else {
					eventType = parser.next();
				}
			}
		} catch (Exception e) {
			// A NumberFormatException from non-numeric type text, or a parser error, lands here
			// and is printed, and the parser stays where it failed.
			e.printStackTrace();
		}
		return new Groups_IQ();
	}

}
