/*
 * Consumes a seven-day sleep IQ reply by looping over pull-parser events until the closing query
 * tag. Each START_TAG saves its name, and a TEXT event is checked against that name. Only text
 * under a type tag is converted, with Integer.parseInt. END_TAG clears the saved name. A new
 * Groups_IQ is returned whether the loop ended normally or an exception was printed.
 */
package com.cymetro.wankasportwristlet.XMPP;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SleepSevenRecord_IOProvider implements IQProvider {

	public static final String ELEMENT_NAME = "query";
	public static final String NAMESPACE = "com.lvtech.sleepInfo";

	/**
	 * The one named type value, 0; the loop reads type but does not compare it with this.
	 */
	public static final int GetSleepSevenRecode = 0;

	public static final String ELEMENT_Type = "type";
	private static final String ELEMENT_TEXT = "response";

	private static final String TAG = "SleepSevenRecord_IOProvider";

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
					} else if (currStartTag.equals(ELEMENT_TEXT)) {
					} else {
					}
					break;
				case XmlPullParser.TEXT:
					String value = parser.getText();
					// currStartTag is cleared at END_TAG, so text after a closing tag is
					// matched to no tag.
					if (currStartTag.equals(ELEMENT_NAME)) {
					} else if (currStartTag.equals(ELEMENT_TEXT)) {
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

				// Evaluated after the switch, so the closing query event goes through END_TAG
				// before the loop breaks and no further next() is called.
				if (eventType == XmlPullParser.END_TAG
						&& ELEMENT_NAME.equals(parser.getName())) {
					// 如果判断遇到了</query>标签，表示此IQProvider结束
					break;
				} else {
					eventType = parser.next();
				}
			}
		} catch (Exception e) {
			// Exceptions, for example from type text that is not an integer, are printed here, and
			// the parser stays at the failing event.
			e.printStackTrace();
		}
		return new Groups_IQ();
	}

}
