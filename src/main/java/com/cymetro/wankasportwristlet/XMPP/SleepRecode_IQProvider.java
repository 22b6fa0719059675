/*
 * Parses a sleep IQ reply by advancing a pull parser from its current event to the closing query
 * tag. The name of each start tag is kept so later text can be tested against query, response and
 * type. Type text becomes an int, and all other text is not kept. END_TAG resets the kept name. A
 * new Groups_IQ is returned both after a normal finish and after a caught exception.
 */
package com.cymetro.wankasportwristlet.XMPP;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SleepRecode_IQProvider implements IQProvider {

	public static final String ELEMENT_NAME = "query";
	public static final String NAMESPACE = "com.lvtech.sleep";

	/**
	 * SLEEP_RECODE_RESULT (0) and UPLOAD_SLEEP (1) name type values that parseIQ does not test.
	 */
	public static final int SLEEP_RECODE_RESULT = 0;

	public static final int UPLOAD_SLEEP = 1;

	public static final String ELEMENT_Type = "type";
	public static final String ELEMENT_TEXT = "response";

	public static String content = "";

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
					// currStartTag is cleared when a tag closes, so text following a closing
					// tag is not checked against it.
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

				// Checked after the switch so the closing query tag is processed before the loop
				// stops on it.
				if (eventType == XmlPullParser.END_TAG
						&& ELEMENT_NAME.equals(parser.getName())) {
					// 如果判断遇到了</query>标签，表示此IQProvider结束
					break;
				} else {
					eventType = parser.next();
				}
			}
		} catch (Exception e) {
			// Non-numeric type text, like any other exception in the loop, is printed here before
			// the Groups_IQ is returned.
			e.printStackTrace();
		}
		return new Groups_IQ();
	}

}
