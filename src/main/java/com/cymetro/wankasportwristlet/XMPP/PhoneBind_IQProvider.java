/*
 * Parses a com.lvtech.pbuser IQ up to its closing query tag and reads the type text as an integer
 * without keeping it. It returns null after the loop, whether or not the loop throws.
 */
package com.cymetro.wankasportwristlet.XMPP;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/** 手机号绑定 */
public class PhoneBind_IQProvider implements IQProvider {
	public static final String ELEMENT_NAME = "query";
	private static final String ELEMENT_TEXT = "response";
	public static final String ELEMENT_Type = "type";
	public static final String NAMESPACE = "com.lvtech.pbuser";
	public static final int PHONEBINDTYPE = 0;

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
				// There is no END_TAG case, so currStartTag keeps the last start tag's name, and
				// text after </type> is tried as a number too.
				switch (eventType) {
				case XmlPullParser.START_TAG:
					currStartTag = parser.getName();
					if (currStartTag.equals(ELEMENT_TEXT)) {
						
					}
					break;
				case XmlPullParser.TEXT:
					// 取得标签内的内容
					text = parser.getText();
					// The result is discarded; non-numeric text is skipped so parsing continues.
					if (currStartTag.equals(ELEMENT_Type)) {
						try {
							Integer.parseInt(text);
						} catch (NumberFormatException e) {
							// not a number (e.g. whitespace between elements); keep reading
						}
					}
					break;
				default:
					break;
				}
				// Stops on the closing query tag; any other event advances the parser one step.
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
		// Unlike the other providers in this package, this one returns null instead of an empty
		// Groups_IQ.
		return null;
	}

}
