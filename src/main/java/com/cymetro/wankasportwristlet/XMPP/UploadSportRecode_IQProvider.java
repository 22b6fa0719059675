/*
 * Reads the reply to an exercise upload by stepping the pull parser to the closing query tag.
 * tagName follows the currently open tag, while currStartTag latches to response once that tag
 * opens. Type text sets rankType. After response has opened and rankType equals sport (1), every
 * other text event is logged, with an extra log line for "0" and another for "500". A new
 * Groups_IQ is returned.
 */
package com.cymetro.wankasportwristlet.XMPP;

import android.util.Log;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class UploadSportRecode_IQProvider implements IQProvider {

	public static final String NAMESPACE = "com.lvtech.exercise";

	public static final int sport = 1;

	public static final String ELEMENT_NAME = "query";
	public static final String ELEMENT_Type = "type";
	public static final String ELEMENT_TEXT = "response";

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		try {
			String tagName = "";
			String currStartTag = "";
			// Stays -1 until type text is read, and while it does, no response text is logged.
			int rankType = -1;
			int eventType = parser.getEventType();
			while (true) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = parser.getName();
					// step1:得到标签名字，遇到<response>后保持不变
					if (tagName.equals(ELEMENT_TEXT)) {
						currStartTag = tagName;
					}
					break;
				case XmlPullParser.TEXT:

					String value = parser.getText();
					// Order matters: for <type>1</type><response>0</response>, rankType is 1
					// before the response text arrives, so "0" is logged by the first Log.e and
					// again by the "0" branch.
					if (tagName.equals(ELEMENT_Type)) {
						rankType = Integer.parseInt(value);
					} else {
						if (currStartTag.equals(ELEMENT_TEXT)
								&& rankType == sport) {
							Log.e("上传成功的日期:", value);
							if (value.equals("0")) {
								Log.e("上传失败:", value);
							} else if (value.equals("500")) {
								Log.e("服务器异常:", value);
							}
						}
					}
					break;
				
				case XmlPullParser.END_TAG:
					// Only tagName is reset, so whitespace after a closing tag reaches the else
					// branch and, once response has opened with rankType 1, is logged too.
					tagName = "";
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
			e.printStackTrace();
		}

		return new Groups_IQ();
	}

}
