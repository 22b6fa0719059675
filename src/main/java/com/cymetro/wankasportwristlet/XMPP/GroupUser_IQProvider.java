/*
 * Parses a com.lvtech.groupuser IQ up to its closing query tag and logs the parser object first.
 * Type text is parsed as an integer and dropped, and an empty Groups_IQ is always returned.
 */
package com.cymetro.wankasportwristlet.XMPP;

import android.util.Log;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

// 群中的人
public class GroupUser_IQProvider implements IQProvider {
	public static final String ELEMENT_NAME = "query";
	public static final String ELEMENT_TEXT = "response";
	public static final String ELEMENT_Type = "type";
	public static final String NAMESPACE = "com.lvtech.groupuser";
	/** 查询消息 */
	public static final int getGroupUser = 0;
	/** 受到退出组的消息 */
	public static final int exit_group = 1;
	/** 删除成员 */
	public static final int del_groupUser = 2;
	/** 加组成员消息 */
	public static final int add_groupUser = 3;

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
			// Logs the parser's toString, not the stanza content.
			Log.d("liu", "parser=" + parser.toString());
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
						// The result is discarded; non-numeric text throws to the outer catch,
						// ending the parse early.
						Integer.parseInt(text);
						break;
					}
					
					break;
				case XmlPullParser.END_TAG:
					// Reset so whitespace after a closing tag is not parsed as type text.
					currStartTag = "";
					break;
				default:
					break;
				}
				// Stop on the closing query tag; otherwise move to the next event.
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
