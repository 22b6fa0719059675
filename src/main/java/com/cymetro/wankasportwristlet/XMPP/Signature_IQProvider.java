/*
 * Reads a mood IQ reply by walking pull-parser events up to the closing query tag while
 * remembering the most recent start-tag name. TEXT events are compared with that name, and only
 * text inside a type tag is converted to an int. An END_TAG empties the name. After the loop, or
 * after a printed exception, a new Groups_IQ is returned.
 */
package com.cymetro.wankasportwristlet.XMPP;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class Signature_IQProvider implements IQProvider {

	public static final String ELEMENT_NAME = "query";
	public static final String NAMESPACE = "com.lvtech.mood";

	/**
	 * The single named type value; the parse loop reads type but does not compare it with this
	 * constant.
	 */
	public static final int MOOD_RECODE_RESULT = 0;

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
					// currStartTag is reset on END_TAG, so whitespace after a closing tag
					// is not counted as text of the last opened tag.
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

				// Because this test follows the switch, the closing query tag is handled first,
				// and the loop then ends with the parser on that tag.
				if (eventType == XmlPullParser.END_TAG
						&& ELEMENT_NAME.equals(parser.getName())) {
					// 如果判断遇到了</query>标签，表示此IQProvider结束
					break;
				} else {
					eventType = parser.next();
				}
			}
		} catch (Exception e) {
			// A NumberFormatException from type text that is not a number, or any parser failure,
			// is printed here, and the parser stays at the failing event.
			e.printStackTrace();
		}
		return new Groups_IQ();
	}

}
