/*
 * Reads a registration IQ reply by stepping pull-parser events until the closing query tag,
 * recording each start-tag name. Text under a response tag is read but not stored. A new Groups_IQ
 * is returned after the loop ends or an exception is printed.
 */
package com.cymetro.wankasportwristlet.XMPP;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class Register_IQProvider implements IQProvider {

	public static final String ELEMENT_NAME = "response";
	public static final String NAMESPACE = "com.lvtech.regist";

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
						// <response>标签
						
					} else {
						
					}
					break;
				case XmlPullParser.TEXT:
					// step2: 得到标签里面所包含的内容
					String value = parser.getText();
					if (currStartTag.equals(ELEMENT_NAME)) {
						// <response>标签
						
					}
					break;
				// END_TAG does not clear currStartTag here, so text after </response> still
				// matches response.
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}

				// The stop check uses the literal "query", not ELEMENT_NAME, because ELEMENT_NAME
				// is "response" in this class.
				if (eventType == XmlPullParser.END_TAG
						&& "query".equals(parser.getName())) {
					// 如果判断遇到了</query>标签，表示此IQProvider结束
					break;
				} else {
					eventType = parser.next();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return new Groups_IQ();
	}

}
