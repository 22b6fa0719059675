/*
 * Reads a com.lvtech.location IQ, parsing the type element as an integer and logging the response
 * text when type is 1. Nothing else is kept, and an empty Groups_IQ is returned.
 */
package com.cymetro.wankasportwristlet.XMPP;

import android.util.Log;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class Location_IQProvider implements IQProvider {
	public static final String ELEMENT_NAME = "query";
	private static final String ELEMENT_TEXT = "response";
	public static final String ELEMENT_Type = "type";
	public static final String NAMESPACE = "com.lvtech.location";
	public static final int UPDATE_LOCATION = 1;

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
			// -1 until a type is read, so response text before the type element is not logged.
			int type = -1;
			// 取事件
			int eventType = parser.getEventType();
			// 循环读取标签
			while (!done) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = parser.getName();
					if (tagName.equals(ELEMENT_TEXT)) {
						currStartTag = tagName;
					}
					break;
				case XmlPullParser.TEXT:
					// 取得标签内的内容
					text = parser.getText();
					if (tagName.equals(ELEMENT_Type)) {
						// Not guarded: a non-numeric value throws to the outer catch, which ends
						// the parse and still returns Groups_IQ.
						type = Integer.parseInt(text);
						break;
					}
					// currStartTag is never cleared once response starts; only text seen while
					// type is 1 is logged.
					if (currStartTag.equals(ELEMENT_TEXT)
							&& type == UPDATE_LOCATION) {

						Log.e("更新位置信息", text);

					}

					break;
				case XmlPullParser.END_TAG:
					// Clears tagName so whitespace after </type> does not reach parseInt.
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
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new Groups_IQ();
	}

}
