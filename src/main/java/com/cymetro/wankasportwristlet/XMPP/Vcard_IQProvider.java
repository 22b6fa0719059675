/*
 * Handles a vcard IQ reply by stepping pull-parser events to the closing query tag and acting on
 * the text that follows an opened response tag. "500" or "0" sends ACTION_LOGIN_MESSAGE with what
 * -47. Any other text is parsed as a JSON user record and stored through saveUserInfo. It may then
 * be pushed to a connected wrist device, and an ACTION_LOGIN_MESSAGE with what 0 is sent, followed
 * by three HessianThreadHelper.run calls. A new Groups_IQ is returned at the end.
 */
package com.cymetro.wankasportwristlet.XMPP;

import android.content.Intent;
import android.util.Log;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.bluetooth.BleManager;
import com.cymetro.wankasportwristlet.entity.UserInfo;
import com.cymetro.wankasportwristlet.sql.table.UserInfoDao;
import com.cymetro.wankasportwristlet.util.ServiceUtil;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;
import com.cymetro.wankasportwristlet.util.TimeUtil;
import com.cymetro.wankasportwristlet.wankahessian.HessianThreadHelper;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class Vcard_IQProvider implements IQProvider {

	public static final String ELEMENT_NAME = "query";
	public static final String NAMESPACE = "com.lvtech.vcard";

	private static final String ELEMENT_TEXT = "response";

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		try {
			String currStartTag = "";
			int eventType = parser.getEventType();
			Log.d("liu", parser.toString());

			while (true) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					// step1:得到标签名字，遇到<response>后保持不变
					if (tagName.equals(ELEMENT_TEXT)) {
						// currStartTag is never cleared, so any later text, including whitespace
						// after </response>, reaches the response branch.
						currStartTag = tagName;
					}
					break;
				case XmlPullParser.TEXT:
					String value = parser.getText();
					if (currStartTag.equals(ELEMENT_NAME)) {
						// <query>标签

					} else if (currStartTag.equals(ELEMENT_TEXT)) {

						// <response>标签
						if ("500".equals(value) || "0".equals(value)) {
							App.getInstance().sendBroadcast(
									new Intent("ACTION_LOGIN_MESSAGE")
											.putExtra("what", -47));
						} else {
							// Text that is not a JSON object throws JSONException here, and the
							// outer catch prints it, so neither login broadcast is sent and
							// parsing stops.
							JSONObject jsonValue = new JSONObject(value);
							// saveUserInfo catches its own JSONException, so a missing field does
							// not stop the login flow. A non-numeric weight is reported the same
							// way.
							saveUserInfo(jsonValue);
							App app = App.getInstance();
							app.clearUserInfo();
							// The device sync runs only when getUserInfo returns a record, BLE is
							// available, a non-empty address is stored under index 1, and the
							// device proxy exists and reports isConnectOk.
							if (app.getUserInfo() != null) {
								if (ServiceUtil.hasBLE()
										&& !SharedPreferenceUtils
												.getInstance()
												.getBlueToothAddress(1).equals(
														"")) {
									if (BleManager.getInstance()
											.Wrist_getDeviceProxy() != null
											&& BleManager.getInstance()
													.Wrist_getDeviceProxy()
													.isConnectOk()) {
										BleManager.getInstance()
										.getSendHelper()
										.sendUserInfo();
										Log.d("cymetro_rd62", "同步用户信息");
									}
									

								}
							}

							Intent loginIntent = new Intent(
									"ACTION_LOGIN_MESSAGE");
							loginIntent.putExtra("what", 0);
							app.sendBroadcast(loginIntent);

							HessianThreadHelper
									.run(new HessianThreadHelper.CallbackGetFamily());

							// The stored sport update time is passed as the last argument of
							// CallbackGetData. The window's start is 365*24*60*60 = 31,536,000
							// below TimeUtil.now()/1000, which is 365 days if that quotient is in
							// seconds.
							long maxUploadTime = SharedPreferenceUtils
									.getInstance().getSportUpdateTime();
							HessianThreadHelper.run(new HessianThreadHelper.CallbackGetData(
									0, TimeUtil.now()
											/ 1000 - 365 * 24 * 60 * 60,
									TimeUtil.now() / 1000, maxUploadTime));

							HessianThreadHelper
									.run(new HessianThreadHelper.CallbackGetDataMaxUploadTime());

						}
					} else {

					}
					break;
				case XmlPullParser.END_TAG:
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

	private synchronized void savaUserInfo1(JSONObject jsonValue) {
	}

	/**
	 * Builds a new UserInfo from the server JSON and stores it; synchronized, so two calls on one
	 * provider instance run one after the other.
	 */
	private synchronized void saveUserInfo(JSONObject jsonValue) {
		try {
			UserInfo userInfo = new UserInfo();

			UserInfo localUserInfo = UserInfoDao.getUserInfoByID(jsonValue
					.getString("username"));
			// With no stored record for this username, deviceSetting starts as a JSON object with
			// keys "1" to "5" each mapped to an empty string; otherwise the stored setting is
			// carried over unchanged.
			if (localUserInfo == null) {
				JSONObject json = new JSONObject();

				json.put("1", "");
				json.put("2", "");
				json.put("3", "");
				json.put("4", "");
				json.put("5", "");

				userInfo.setDeviceSetting(json.toString());
			} else {
				userInfo.setDeviceSetting(localUserInfo.getDeviceSetting());
			}

			userInfo.setBlue_address(jsonValue.getString("equipment"));
			userInfo.setHeadpath(jsonValue.getString("icon"));
			userInfo.setHeight(jsonValue.getInt("height"));
			userInfo.setMail(jsonValue.getString("email"));
			userInfo.setNick(jsonValue.getString("nickname"));
			userInfo.setPhone(jsonValue.getString("phoneNumber"));
			userInfo.setPoints(jsonValue.getInt("points"));
			userInfo.setRecentSport(jsonValue.getString("sportsType"));
			userInfo.setGender(jsonValue.getInt("gender"));
			userInfo.setSignature(jsonValue.getString("signature"));

			// goal holds a nested JSON object encoded as a string, so it is parsed again to read
			// sleepGoal and exGoal.
			JSONObject goalJson = new JSONObject(
					jsonValue.getString("goal"));

			userInfo.setSleep_goal(goalJson.getInt("sleepGoal"));
			userInfo.setSport_goal(goalJson.getInt("exGoal"));

			userInfo.setType(jsonValue.getInt("userType"));
			// weight arrives as a string. A non-numeric value throws JSONException, which the
			// catch below takes.
			userInfo.setWeight(jsonValue.getDouble("weight"));
			userInfo.setBirthDate(jsonValue.getString("birthday"));
			userInfo.setUser_id(jsonValue.getString("username"));

			// Reached only if every key above was read, so a missing key means nothing is saved
			// and the user id preference is left unchanged.
			UserInfoDao.saveUserInfo(userInfo);
			SharedPreferenceUtils.getInstance().setUserId(userInfo.getUser_id());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
