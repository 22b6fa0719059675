/*
 * Walks a com.lvtech.logs IQ up to its closing query tag without keeping anything: text is read
 * and dropped. Returns an empty Groups_IQ, also after any exception.
 */
package com.cymetro.wankasportwristlet.XMPP;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/** 历史访问记录 */
public class HistoryLogs_IQProvider implements IQProvider {
	public static final String ELEMENT_NAME = "query";
	public static final String ELEMENT_TEXT = "response";
	public static final String NAMESPACE = "com.lvtech.logs";
	public static String content = "";

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		try {
			boolean done = false;
			// 记录上一个开始标签
			String currStartTag = "";
			// 取事件
			int eventType = parser.getEventType();
			// 循环读取标签
			while (!done) {
				// There is no END_TAG case, so currStartTag keeps the last start tag's name
				// through the text that follows.
				switch (eventType) {
				case XmlPullParser.START_TAG:
					currStartTag = parser.getName();
					if (currStartTag.equals(ELEMENT_TEXT)) {
					}
					break;
				case XmlPullParser.TEXT:
					// 取得标签内的内容
					parser.getText();
					break;
				default:
					break;
				}
				// Ends on the closing query tag, leaving the parser on it.
				if (eventType == XmlPullParser.END_TAG
						&& ELEMENT_NAME.equals(parser.getName())) {
					done = true;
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
