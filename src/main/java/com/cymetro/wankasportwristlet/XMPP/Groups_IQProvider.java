/*
 * Handles com.lvtech.group responses for creating a group or an activity. The type element's text
 * picks the branch. The response element's text is either one of three status codes or a JSON
 * object, and JSON is saved to the local database before the raw text is broadcast to the app.
 * Before saving, it calls XMPPIQUtils.getInstance().dismissDialog with this namespace, and if that
 * returns true it returns at once without saving or broadcasting.
 */
package com.cymetro.wankasportwristlet.XMPP;

import android.content.Intent;
import android.util.Log;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.entity.ActivityForCircle;
import com.cymetro.wankasportwristlet.entity.Circle;
import com.cymetro.wankasportwristlet.sql.table.ActivityForCircleDao;
import com.cymetro.wankasportwristlet.sql.table.CircleDao;
import com.cymetro.wankasportwristlet.sql.table.UserRelationDao;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 这货专门用来解析群组的group请求结果的Provider
 */
public class Groups_IQProvider implements IQProvider {
	public static final String ELEMENT_NAME = "query";
	public static final String ELEMENT_TEXT = "response";
	public static final String ELEMENT_Type = "type";
	public static final String NAMESPACE = "com.lvtech.group";
	/** 查询群组的结果消息 */
	public static final int getGroups = 0;
	/** 创建群组的结果消息 */
	public static final int create_group =1;
	/** 返回结果 */
	public static final int register_Response = 2;
	/** 创建活动的结果消息 */
	public static final int create_activity =4;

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
			// Stays -1 until type text reads group or activity; any other type text leaves it
			// unchanged, so the response text is then ignored.
			int type = -1;
			// 取事件
			int eventType = parser.getEventType();

			// 循环读取标签
			while (!done) {
				Log.i("liu", "1a11111111111111111111111111111111");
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
						// tagName is not cleared on end tags here, so whitespace text after
						// </type> also lands in this branch; it matches neither word, and the
						// break keeps it out of the response handling.
						if (tagName.equals(ELEMENT_Type)) {
							if("group".equals(text)){
								type = create_group;
							}else if("activity".equals(text)){
								type = create_activity;
							}
							break;
						}

						// currStartTag is never cleared, so any text event after the response
						// start tag reaches these branches while type is set.
						if (currStartTag.equals(ELEMENT_TEXT) && type == create_group) {
							Log.i("liu", text);

							// True means the dialog intercepted this namespace, so the method
							// returns before saving or broadcasting.
							if(XMPPIQUtils.getInstance().dismissDialog(Groups_IQProvider.NAMESPACE)){
								return new Groups_IQ();
							}

							// Only text other than 500, 300 and 100 is parsed as JSON. A
							// JSONException goes to the outer catch and skips the broadcast.
							if (!("500".equals(text)||"300".equals(text)||"100".equals(text))){
								Circle c=new Circle(new JSONObject(text));
								// Records the current user's relation to the new group id with the
								// value 4, then saves the group itself.
								UserRelationDao.saveRelationGroup2Man(App.getInstance().getUserInfo(), c.getGroupid(), 4);
								CircleDao.saveCircle(c);
							}

							// Sent both for status codes and for saved JSON, with the raw response
							// text as the result extra.
							Intent intent = new Intent("ACTION_INTENT_CREATE_GROUP");
							intent.putExtra("result", text);

							App.getInstance().sendBroadcast(intent);

						}else if (currStartTag.equals(ELEMENT_TEXT) && type == create_activity) {

							Log.i("liu", text);
							if(XMPPIQUtils.getInstance().dismissDialog(Groups_IQProvider.NAMESPACE)){
								return new Groups_IQ();
							}

							// Same status-code filter as the group branch; here the JSON becomes
							// an activity record.
							if (!("500".equals(text)||"300".equals(text)||"100".equals(text))){
								ActivityForCircle c=new ActivityForCircle(new JSONObject(text));
								// the creator manages the new activity
								c.setRole(1);
								ActivityForCircleDao.saveActivity(c);
							}


							// Broadcasts the raw text under the create-activity action.
							Intent intent = new Intent("ACTION_INTENT_CREATE_ACTIVITY");
							intent.putExtra("result", text);
							App.getInstance().sendBroadcast(intent);


						}

						break;
					default:
						break;
				}
				// Stops at the closing query tag; otherwise advances one event.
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
