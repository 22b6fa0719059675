/*
 * Handles a user-info IQ reply by stepping pull-parser events to the closing query tag. Type text
 * is taken as result, and currStartTag latches once response opens. When result is
 * modify_personal_data (1), each later text event outside type is first passed to
 * XMPPIQUtils.dismissDialog with this namespace. If that returns true, a Groups_IQ is returned at
 * once. Otherwise the text is broadcast as the result extra of ACTION_INTENT_MODIFY_PERSONAL_DATA.
 */
package com.cymetro.wankasportwristlet.XMPP;

import android.content.Intent;

import com.cymetro.wankasportwristlet.App;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class Userinfo_IQProvider implements IQProvider {

	public static final String ELEMENT_NAME = "query";
	public static final String NAMESPACE = "com.lvtech.userinfo";

	public static final int get_personal_info = 0;
	public static final int modify_personal_data = 1;

	public static final String ELEMENT_Type = "type";
	public static final String ELEMENT_TEXT = "response";

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		try {
			String tagName = "";
			String currStartTag = "";
			int result = -1;
			int eventType = parser.getEventType();
			while (true) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = parser.getName();
					if (tagName.equals(ELEMENT_TEXT)) {
						currStartTag = tagName;
					}
					break;
				case XmlPullParser.TEXT:
					String value = parser.getText();
					// A result of get_personal_info (0), or a type tag that arrives after the
					// response text, means nothing is broadcast for that text.
					if (tagName.equals(ELEMENT_Type)) {
						result = Integer.parseInt(value);
					} else {
						if (currStartTag.equals(ELEMENT_TEXT)
								&& (result == modify_personal_data)) {
							// A true return ends parsing early, with the parser still inside the
							// query element and no broadcast sent.
							if (XMPPIQUtils.getInstance().dismissDialog(
									NAMESPACE)) {
								return new Groups_IQ();
							}
							Intent intent = new Intent(
									"ACTION_INTENT_MODIFY_PERSONAL_DATA");
							intent.putExtra("result", value);
							App.getInstance().sendBroadcast(intent);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					tagName = "";
					break;
				default:
					break;
				}

				if (eventType == XmlPullParser.END_TAG
						&& ELEMENT_NAME.equals(parser.getName())) {
					break;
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
