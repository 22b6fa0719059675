/*
 * Parses a rank IQ reply by stepping pull-parser events from the current one up to the closing
 * query tag. A START_TAG records its name, TEXT under a rankType tag is parsed as an integer into
 * rankType, and END_TAG clears the recorded name. On normal exit and after any caught exception it
 * returns a new Groups_IQ.
 */
package com.cymetro.wankasportwristlet.XMPP;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class Rank_IQProvider implements IQProvider {

	public static final String ELEMENT_NAME = "query";
	public static final String NAMESPACE = "com.lvtech.rank";

	public static final int RANK_DAY_RESULT = 0;
	public static final int RANK_WEEK_RESULT = 1;
	public static final int RANK_MONTH_RESULT = 2;

	public static final String ELEMENT_Type = "rankType";
	public static final String ELEMENT_TEXT = "response";

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		// Stays -10000 when no rankType text is met before the closing query tag.
		int rankType = -10000;
		try {
			String currStartTag = "";
			int eventType = parser.getEventType();
			while (true) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// step1:得到标签名字
					currStartTag = parser.getName();
					if (currStartTag.equals(ELEMENT_TEXT)) {
						// <response>标签

					} else {

					}
					break;
				case XmlPullParser.TEXT:
					// step2: 得到标签里面所包含的内容
					String value = parser.getText();
					if (currStartTag.equals(ELEMENT_TEXT)) {
						// <response>标签

					}
					if (currStartTag.equals(ELEMENT_Type)) {
						// <rankType>标签，标识排行类型
						rankType = Integer.parseInt(value);
					}
					break;
				case XmlPullParser.END_TAG:
					// Clearing the name here keeps whitespace between tags from being read as
					// rankType text, where Integer.parseInt would throw.
					currStartTag = "";
					break;
				default:
					break;
				}

				if (eventType == XmlPullParser.END_TAG
						&& ELEMENT_NAME.equals(parser.getName())) {
					// 如果判断遇到了</query>标签，表示此IQProvider结束
					break;
				} else {
					eventType = parser.next();
				}
			}

		} catch (Exception e) {
			// Any exception, such as a NumberFormatException from non-numeric rankType text, is
			// only printed; the method still returns a Groups_IQ with the parser left at the event
			// where reading stopped.
			e.printStackTrace();
		}

		return new Groups_IQ();
	}

}
