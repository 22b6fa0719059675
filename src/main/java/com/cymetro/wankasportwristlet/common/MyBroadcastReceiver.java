/*
 * Forwards app broadcasts to the Handler given at construction, turning each recognized action
 * into a Message that the Handler's owner dispatches on. Most actions use the action string's
 * hashCode() as msg.what, so a receiving Handler must compare against the same string's
 * hashCode(). A few actions use fixed codes instead, and a "500" result becomes what=500. Some
 * branches attach the intent's result string, serializable "msg", int extras or the whole extras
 * Bundle. The action checks are split into several if chains, but the action strings all differ,
 * so one broadcast produces at most one message.
 */
package com.cymetro.wankasportwristlet.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Target of every forwarded message; only the personal-data branch checks it for null, so
	 * every other branch expects a Handler here.
	 */
	Handler handler;

	public MyBroadcastReceiver(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent's action is the only dispatch key; it is compared with equals() against
		// literal strings, so it is expected to be non-null.
		String action = intent.getAction();

		// This if/else-if pair is independent of the later checks, but no later string repeats
		// these two actions, so no second message is sent.
		if (action.equals("ACTION_SPORT_DATA_CHANGED")) {
			Message msg = new Message();
			msg.what = "ACTION_SPORT_DATA_CHANGED".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_LOGIN_MESSAGE")) {
			Message msg = Message.obtain();
			// Login messages pass the sender's own "what" extra through unchanged (0 when absent),
			// not a hash of the action.
			msg.what = intent.getIntExtra("what", 0);
			handler.sendMessage(msg);

		}

		// Carries the "result" string in obj; unlike the other branches it sends nothing when the
		// Handler is null.
		if (action.equals("ACTION_INTENT_MODIFY_PERSONAL_DATA")) {
			String result = intent.getStringExtra("result");
			if (handler != null) {
				Message msg = new Message();
				msg.what = "ACTION_INTENT_MODIFY_PERSONAL_DATA".hashCode();
				msg.obj = result;
				handler.sendMessage(msg);
			}

		}

		if (action.equals("ACTION_INTENT_BLUECONNSUCCESS")) {
			Message msg = new Message();
			msg.what = "ACTION_INTENT_BLUECONNSUCCESS".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_INTENT_BLUECONNFAILES")) {
			Message msg = new Message();
			msg.what = "ACTION_INTENT_BLUECONNFAILES".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_BLUE_NEEDPAIRCONNECTSUCCESS")) {
			Message msg = new Message();
			// Uses the fixed code 0x10027 rather than a hash; the pairing actions further down use
			// the neighbouring codes 0x10025 and 0x10026.
			msg.what = 0x10027;
			handler.sendMessage(msg);
		}

		else if (action.equals("ACTION_INTENT_GET_BATTERY_INFO")) {
			Message msg = new Message();
			msg.what = "ACTION_INTENT_GET_BATTERY_INFO".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_INTENT_CREATE_GROUP")) {
			String result = intent.getStringExtra("result");
			// A result of exactly "500" is reported as an empty message with what=500. Any other
			// result is sent with the action hash and the result string in obj. The
			// create-activity and user-service branches follow the same rule.
			if (result.equals("500")) {
				handler.sendEmptyMessage(500);
			} else {
				Message msg = new Message();
				msg.what = "ACTION_INTENT_CREATE_GROUP".hashCode();
				msg.obj = result;
				handler.sendMessage(msg);
			}
		} else if (action.equals("com.lvtech.userservice")) {
			String result = intent.getStringExtra("result");
			if (result.equals("500")) {
				handler.sendEmptyMessage(500);
			} else {
				Message msg = new Message();
				msg.what = "com.lvtech.userservice".hashCode();
				msg.obj = result;
				handler.sendMessage(msg);
			}
		} else if (action.equals("ACTION_INTENT_CREATE_ACTIVITY")) {

			String result = intent.getStringExtra("result");
			if (result.equals("500")) {
				handler.sendEmptyMessage(500);
			} else {
				Message msg = new Message();
				msg.what = "ACTION_INTENT_CREATE_ACTIVITY".hashCode();
				msg.obj = result;
				handler.sendMessage(msg);
			}

		} else if (action.equals("ACTION_INTENT_GET_NEW_MSG")) {
			Message msg = new Message();
			msg.what = "ACTION_INTENT_GET_NEW_MSG".hashCode();
			// The "msg" extra is passed on as the same deserialized object, untyped; the Handler
			// must cast it.
			msg.obj = intent.getSerializableExtra("msg");
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_ACCEPT_ACTIVITY_INVITE")) {
			Message msg = new Message();
			msg.what = "ACTION_ACCEPT_ACTIVITY_INVITE".hashCode();
			msg.obj = intent.getSerializableExtra("msg");
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_INTENT_CHANGE_GROUPPASSWORD")) {
			Message msg = new Message();
			msg.what = "ACTION_INTENT_CHANGE_GROUPPASSWORD".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("USER_SERVICE_DELETE_FRIEND")) {
			Message msg = new Message();
			msg.what = "USER_SERVICE_DELETE_FRIEND".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_REFRESH_INTERFACE")) {
			Message msg = Message.obtain();
			msg.what = "ACTION_REFRESH_INTERFACE".hashCode();
			// obj holds the boxed "result" int (0 if absent), while setData also hands over the
			// full extras Bundle for any other keys.
			msg.obj = intent.getIntExtra("result", 0);
			msg.setData(intent.getExtras());
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_MESSAGE_COME_REFRESH_INTERFACE")) {
			Message msg = new Message();
			msg.what = "ACTION_MESSAGE_COME_REFRESH_INTERFACE".hashCode();
			msg.obj = intent.getIntExtra("result", 0);
			handler.sendMessage(msg);
		} else if (action.equals("USER_SERVICE_DELETE_CIRCLE_MEMBER")) {
			// Message.obtain(handler, ...) sets the target, so sendToTarget() delivers the "text"
			// extra in obj just as sendMessage would.
			Message.obtain(handler, "USER_SERVICE_DELETE_CIRCLE_MEMBER".hashCode(), intent.getStringExtra("text")).sendToTarget();
		} else if (action.equals("USER_SERVICE_DELETE_ACTIVITY_MEMBER")) {
			Message.obtain(handler, "USER_SERVICE_DELETE_ACTIVITY_MEMBER".hashCode(), intent.getStringExtra("text")).sendToTarget();
		} else if (action.equals("USER_SERVICE_DELETE_FAMILY_MEMBER")) {
			Message.obtain(handler, "USER_SERVICE_DELETE_FAMILY_MEMBER".hashCode(), intent.getStringExtra("text")).sendToTarget();
		} else if (action.equals("ACTION_INTENT_INVITE_FOR_MOVEMENT")) {
			Message msg = new Message();
			msg.what = "ACTION_INTENT_INVITE_FOR_MOVEMENT".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_SYSTEM_MESSAGE_PROCESS_FAIL")) {
			Message msg = new Message();
			msg.what = "ACTION_SYSTEM_MESSAGE_PROCESS_FAIL".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_ANIMATION_FOR_REMAIN_BLOCK_PERCENT")) {
			Message msg = new Message();
			msg.what = "ACTION_ANIMATION_FOR_REMAIN_BLOCK_PERCENT".hashCode();
			// Absent extras fall back to 101 for the percent in obj and 1000 for the type in arg1,
			// so the Handler can tell missing values apart from real ones.
			msg.obj = intent.getIntExtra("percent", 101);
			msg.arg1 = intent.getIntExtra("type", 1000);
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_GATT_CHENG_DEV_INFO")) {
			Message msg = new Message();
			msg.what = "ACTION_GATT_CHENG_DEV_INFO".hashCode();
			String user_id = intent.getStringExtra("user_id");
			msg.obj = user_id;
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_INTENT_CHENG_BLUECONNFAILES")) {
			Message msg = new Message();
			msg.what = "ACTION_INTENT_CHENG_BLUECONNFAILES".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_BOUND_PAIRE_PWD_SEND_SUCCESS")) {
			Message msg = new Message();
			msg.what = "ACTION_BOUND_PAIRE_PWD_SEND_SUCCESS".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_BOUND_CHENG_PWD_SEND_FAIL")) {
			Message msg = new Message();
			msg.what = "ACTION_BOUND_CHENG_PWD_SEND_FAIL".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_CHENG_INTENT_BLUECONNSUCCESS")) {
			Message msg = new Message();
			msg.what = "ACTION_CHENG_INTENT_BLUECONNSUCCESS".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_CHENG_GET_CHENG_USERINFO_SUCCESS")) {
			Message msg = new Message();
			msg.what = "ACTION_CHENG_GET_CHENG_USERINFO_SUCCESS".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_CHENG_SEND_TIME_FAIL")) {
			Message msg = new Message();
			msg.what = "ACTION_CHENG_SEND_TIME_FAIL".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_CHENG_SEND_TIME_SUCCESS")) {
			Message msg = new Message();
			msg.what = "ACTION_CHENG_SEND_TIME_SUCCESS".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_CHENG_GET_CHENG_USERINFO_FAIL")) {
			Message msg = new Message();
			msg.what = "ACTION_CHENG_GET_CHENG_USERINFO_FAIL".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_BOUND_CHENG_PWD_SEND_SUCCESS")) {
			Message msg = new Message();
			msg.what = "ACTION_BOUND_CHENG_PWD_SEND_SUCCESS".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_INTENT_UPDATE_APP")) {
			String result = intent.getStringExtra("result");
			Message msg = new Message();
			// Update notices use the fixed code 0x2 with the "result" string in obj.
			msg.what = 0x2;
			msg.obj = result;
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_BLUEPAIRCONNECTSUCCESS")) {
			Message msg = new Message();
			msg.what = 0x10025;
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_INTENT_GET_DEVPAIROK")) {
			Message msg = new Message();
			msg.what = 0x10026;
			// This is the only delayed send: the message reaches the Handler 3000 ms after the
			// broadcast.
			handler.sendMessageDelayed(msg, 3000);
		} else if (action.equals("ACTION_OBTAIN_DEVINFO_SUCCESS")) {
			Message msg = new Message();
			msg.what = "ACTION_OBTAIN_DEVINFO_SUCCESS".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_SLEEP_ONE_HOUR")) {
			Message msg = new Message();
			msg.what = "ACTION_SLEEP_ONE_HOUR".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_SETTING_SUCCESS")) {
			Message msg = new Message();
			msg.what = "ACTION_SETTING_SUCCESS".hashCode();
			// The byte default (byte) 0xff is -1 in Java and widens to the int -1 in arg1, so a
			// missing "type" arrives as arg1 == -1.
			msg.arg1 = intent.getByteExtra("type", (byte) 0xff);
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_POINTS_REWARD_NOTIFICATION")) {
			try {
				Message msg = new Message();
				msg.what = "ACTION_POINTS_REWARD_NOTIFICATION".hashCode();
				// Missing point extras default to -1. Both values are packed into a JSON string,
				// e.g. totalPoints 120 and addPoint 5 give {"totalPoints":120,"addPoint":5}.
				int tatalPoints = intent.getIntExtra("totalPoints", -1);
				int addPoint = intent.getIntExtra("addPoint", -1);
				JSONObject json = new JSONObject();
				json.put("totalPoints", tatalPoints);
				json.put("addPoint", addPoint);
				msg.obj = json.toString();
				handler.sendMessage(msg);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (action.equals("ACTION_MODIFY_PASSWORD")) {
			Message msg = new Message();
			msg.what = "ACTION_MODIFY_PASSWORD".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_ANIMATION_FOR_REMAIN_BLOCK")) {
			Message msg = new Message();
			msg.what = "ACTION_ANIMATION_FOR_REMAIN_BLOCK".hashCode();
			// Defaults differ from the percent variant above: result falls back to 1 in obj, type
			// to 0 in arg1.
			int i = intent.getIntExtra("result", 1);
			int type = intent.getIntExtra("type", 0);
			msg.arg1 = type;
			msg.obj = i;
			handler.sendMessage(msg);
		} else if (action.equals("gps_continue_sport")) {
			Message msg = Message.obtain();
			msg.what = "gps_continue_sport".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_NETCONNECT_SUCCESS")) {
			Message msg = Message.obtain();
			msg.what = "ACTION_NETCONNECT_SUCCESS".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_NETCONNECT_FAIL")) {
			Message msg = Message.obtain();
			msg.what = "ACTION_NETCONNECT_FAIL".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_SPORT_SUM_GET")) {
			Message msg = Message.obtain();
			msg.what = "ACTION_SPORT_SUM_GET".hashCode();
			msg.setData(intent.getExtras());
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_DEVICE_VERSION_OLD")) {
			Message msg = Message.obtain();
			msg.what = "ACTION_DEVICE_VERSION_OLD".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_APP_DID_ENTER_BACKGROUND_1MIN")) {
			Message msg = Message.obtain();
			msg.what = "ACTION_APP_DID_ENTER_BACKGROUND_1MIN".hashCode();
			handler.sendMessage(msg);
		} else if (action.equals("ACTION_APP_DID_ENTER_FORGROUND")) {
			Message msg = Message.obtain();
			msg.what = "ACTION_APP_DID_ENTER_FORGROUND".hashCode();
			handler.sendMessage(msg);
		} 
		else if("ACTION_FAMILY_CHANGE".equals(action)||"ACTION_REFRESH_LOGINER".equals(action)){
			// Both actions share one branch. Using action.hashCode() gives the same what value as
			// hashing the literal, and the extras Bundle travels via setData.
			Message message = handler.obtainMessage(action.hashCode());
			message.setData(intent.getExtras());
			message.sendToTarget();
		}
	}
}
