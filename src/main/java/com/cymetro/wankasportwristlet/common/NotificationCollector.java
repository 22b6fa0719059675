/*
 * A notification-listener service that does the same mail check as NncMService, but through the
 * notification listener API, available from API 18. When a posted notification comes from a
 * package ending in "mail" or from one fixed package, and the wristband is connected with the
 * email listener enabled, it sends an empty email notice over BLE. It does not skip this app's own
 * package and does not read the notification-type preference.
 */
package com.cymetro.wankasportwristlet.common;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.cymetro.wankasportwristlet.bluetooth.BleDeviceProxy;
import com.cymetro.wankasportwristlet.bluetooth.BleManager;
import com.cymetro.wankasportwristlet.entity.Email_notice_struct;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;

@TargetApi(18)
public class NotificationCollector extends NotificationListenerService {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return super.onBind(intent);
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {

		String packageName = sbn.getPackageName();

		Log.d("rd96","app  packageName:::"+packageName);
		int notify_type = -1;
		// toString() on a String returns it unchanged. The match rules are the same as in
		// NncMService, and they reuse its TYPE_EMAIL constant.
		if (packageName != null && packageName.toString().endsWith("mail")) {
			if (BleDeviceProxy.getInstance(1).isConnectOk() && SharedPreferenceUtils.getInstance().getNeedEmailListener()) {
				//通知邮件
				notify_type = NncMService.TYPE_EMAIL;
			}
		} else if ("com.corp21cn.mail189".equals(packageName)) {
			if (BleDeviceProxy.getInstance(1).isConnectOk() && SharedPreferenceUtils.getInstance().getNeedEmailListener()) {
				//通知邮件
				notify_type = NncMService.TYPE_EMAIL;
			}
		}

		// notify_type stays -1 unless a mail condition matched, so only matches reach sendNotify.
		if (notify_type == NncMService.TYPE_EMAIL) {
			sendNotify();
		}

	}

	private void sendNotify() {
		// Empty title and content: the wristband only learns that an email arrived.
		Email_notice_struct email_notice_struct = new Email_notice_struct("", "");
		BleManager.getInstance().getSendHelper().sendEmail_notice(email_notice_struct);
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {

	}


}
