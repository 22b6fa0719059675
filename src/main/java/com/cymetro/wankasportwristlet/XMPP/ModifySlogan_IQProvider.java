/*
 * Parses a com.lvtech.groupSlogan IQ up to its closing query tag. It reads the type text as an
 * integer, discards it, and returns an empty Groups_IQ.
 */
package com.cymetro.wankasportwristlet.XMPP;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

// 修改群口号
public class ModifySlogan_IQProvider implements IQProvider {
	public static final String ELEMENT_NAME = "query";
	public static final String ELEMENT_TEXT = "response";
	public static final String ELEMENT_Type = "type";
	public static final String NAMESPACE = "com.lvtech.groupSlogan";
	public static final int SLOGAN_RESULT = 1;

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		try {
			boolean done = false;
			// 记录上一个开始标签
			String currStartTag = "";
			// 标签内的文本内容
			String text = "";
			// 取事件
			int eventType = parser.getEventType();
			// 循环读取标签
			while (!done) {
				// There is no END_TAG case, so after </type> the tag name stays type and trailing
				// whitespace reaches parseInt, where the local catch absorbs it.
				switch (eventType) {
				case XmlPullParser.START_TAG:
					currStartTag = parser.getName();
					if (currStartTag.equals(ELEMENT_TEXT)) {
					}
					break;
				case XmlPullParser.TEXT:
					// 取得标签内的内容
					text = parser.getText();
					if (currStartTag.equals(ELEMENT_TEXT)) {

					}
					if (currStartTag.equals(ELEMENT_Type)) {
						// The result is discarded; non-numeric text is ignored.
						try {
							Integer.parseInt(text);
						} catch (NumberFormatException ignored) {
						}
					}
					break;
				default:
					break;
				}
				// Stops on the closing query tag and leaves the parser there.
				if (eventType == XmlPullParser.END_TAG
						&& ELEMENT_NAME.equals(parser.getName())) {
					done = true;
				} else {
					eventType = parser.next();
				}
			}

		} catch (Exception e) {
			// Parser errors are printed, and Groups_IQ is returned regardless.
			e.printStackTrace();
		}
		return new Groups_IQ();
	}

}
