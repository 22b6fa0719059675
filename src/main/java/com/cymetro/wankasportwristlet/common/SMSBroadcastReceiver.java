/*
 * Listens for the platform's incoming-SMS broadcast and, for that action only, calls
 * App.SMSNotificationLimit with App.SMS_NOTIFICATION_LIMIT_TIME; any other action reaching this
 * receiver does nothing.
 */
package com.cymetro.wankasportwristlet.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cymetro.wankasportwristlet.App;

/**
 * 收到短信时提醒手环。与 SMSContentObserver 共用 App.SMSNotificationLimit，
 * 短时间内的多次触发只发一次通知。
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

	public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (SMS_RECEIVED_ACTION.equals(intent.getAction())) {
			App.SMSNotificationLimit(App.SMS_NOTIFICATION_LIMIT_TIME);
		}
	}
}
