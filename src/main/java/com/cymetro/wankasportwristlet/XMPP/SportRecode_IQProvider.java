/*
 * Reads an exercise IQ reply by stepping a pull parser from the current event to the closing query
 * tag. The most recent start-tag name decides how each TEXT event is treated. Only type text is
 * parsed, into a local int. END_TAG clears the name. A new Groups_IQ is returned after the loop or
 * after a printed exception.
 */
package com.cymetro.wankasportwristlet.XMPP;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SportRecode_IQProvider implements IQProvider {

	public static final String ELEMENT_NAME = "query";
	public static final String NAMESPACE = "com.lvtech.exercise";

	/**
	 * GetSportRecode (0) and UploadSport (1) name type values that parseIQ does not compare
	 * against.
	 */
	public static final int GetSportRecode = 0;
	public static final int UploadSport = 1;

	public static final String ELEMENT_Type = "type";
	public static final String ELEMENT_TEXT = "response";

	public static String content = "";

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
					// currStartTag is cleared when a tag closes, so later text is not matched to it.
					if (currStartTag.equals(ELEMENT_NAME)) {
					} else if (currStartTag.equals(ELEMENT_TEXT)) {
					} else if (currStartTag.equals(ELEMENT_Type)) {
						// Integer.parseInt throws NumberFormatException for non-numeric type text,
						// which ends the loop through the catch below.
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

				// Tested after the switch so the closing query tag is processed first and the
				// parser is left on it.
				if (eventType == XmlPullParser.END_TAG
						&& ELEMENT_NAME.equals(parser.getName())) {
					break;
				} else {
					eventType = parser.next();
				}
			}
		} catch (Exception ex) {
			// Failures are only printed; the caller still receives a Groups_IQ.
			ex.printStackTrace();
		}
		return new Groups_IQ();
	}

}
