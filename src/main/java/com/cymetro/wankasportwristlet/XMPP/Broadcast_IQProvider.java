/*
 * Parses a com.lvtech.broadcast IQ by pulling events up to the closing query tag, tracking the
 * current start tag and reading text under a type element as an integer. Nothing that is read is
 * kept, and every path returns an empty Groups_IQ.
 */
package com.cymetro.wankasportwristlet.XMPP;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class Broadcast_IQProvider implements IQProvider {
	public static final String ELEMENT_NAME = "query";
	public static final String ELEMENT_TEXT = "response";
	public static final String ELEMENT_Type = "type";
	public static final String NAMESPACE = "com.lvtech.broadcast";
	/** 查询 */
	public static final int GetBroadcast = 0;
	/** 发布 */
	public static final int PUBLISH_broadcast = 1;

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		try {
			// The loop ends only at the END_TAG named query, and the parser is left on that
			// closing tag.
			boolean done = false;
			// 记录上一个开始标签
			String currStartTag = "";
			// 标签内的文本内容
			String text = "";
			// 取事件
			int eventType = parser.getEventType();
			// 循环读取标签
			while (!done) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					currStartTag = parser.getName();
					if (currStartTag.equals(ELEMENT_TEXT)) {

					}
					break;
				case XmlPullParser.TEXT:
					// 取得标签内的内容
					text = parser.getText();
					if (currStartTag.equals(ELEMENT_Type)) {
						// The result is discarded. Non-numeric text throws NumberFormatException
						// to the outer catch, which stops reading at that point and still returns
						// Groups_IQ.
						Integer.parseInt(text);
					}
					break;
				case XmlPullParser.END_TAG:
					// Clearing the tag means whitespace text after </type> is not treated as type
					// text.
					currStartTag = "";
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
