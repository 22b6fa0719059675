/*
 * Reads a com.lvtech.goal IQ and parses the type element's text into type, which is -1 when type
 * is absent or not a number. It also marks when a response element has started. Response text
 * under type 0 is recognised but not used, and an empty Groups_IQ is returned.
 */
package com.cymetro.wankasportwristlet.XMPP;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class Goal_IQProvider implements IQProvider {
	public static final String ELEMENT_NAME = "query";
	public static final String ELEMENT_TEXT = "response";
	public static final String ELEMENT_Type = "type";
	public static final String NAMESPACE = "com.lvtech.goal";
	/** 获取目标 */
	public static final int GetGoal = 0;

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		try {
			boolean done = false;
			// 记录上一个开始标签
			String tagName = "";
			// 记录response开始标签
			String currStartTag = "";
			// 标签内的文本内容
			String text = "";
			// -1 matches no constant, so response text is ignored until a valid type has been
			// read.
			int type = -1;
			// 取事件
			int eventType = parser.getEventType();
			// 循环读取标签
			while (!done) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = parser.getName();
					if (tagName.equals(ELEMENT_TEXT)) {
						// Unlike tagName, this is never cleared, so once response has started
						// every later text event is checked against type.
						currStartTag = tagName;
					}
					break;
				case XmlPullParser.TEXT:
					// 取得标签内的内容
					text = parser.getText();
					if (tagName.equals(ELEMENT_Type)) {
						try {
							type = Integer.parseInt(text);
						} catch (NumberFormatException e) {
							type = -1;
						}
						// Leaves the switch so type text is never also taken as response content.
						break;
					}
					if (currStartTag.equals(ELEMENT_TEXT) && type == GetGoal) {

					}
					break;
				case XmlPullParser.END_TAG:
					// Clears tagName so whitespace after </type> is not parsed as a type.
					tagName = "";
					break;
				default:
					break;
				}
				if (eventType == XmlPullParser.END_TAG
						&& ELEMENT_NAME.equals(parser.getName())) {
					done = true;
				} else {
					eventType = parser.next();
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return new Groups_IQ();
	}

}
