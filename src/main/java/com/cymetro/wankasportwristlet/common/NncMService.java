/*
 * An accessibility service that watches notification events from other apps and, for mail apps,
 * sends an email notice to the connected wristband over BLE. It ignores events from this app
 * itself and does nothing when the stored notification type is NOTIFICATION_TYPE_L. A notice is
 * sent only if the device proxy reports a connection and the email-listener preference is on. The
 * static isAccessibilitySettingsOn lets other code check in the system secure settings whether
 * this service has been enabled.
 */
package com.cymetro.wankasportwristlet.common;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.content.Context;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.cymetro.wankasportwristlet.bluetooth.BleDeviceProxy;
import com.cymetro.wankasportwristlet.bluetooth.BleManager;
import com.cymetro.wankasportwristlet.entity.Email_notice_struct;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;

public class NncMService extends AccessibilityService {
	/**
	 * Stored notification-type value that turns this service off; the check against it is in
	 * onAccessibilityEvent.
	 */
	public static final int NOTIFICATION_TYPE_L = 2;

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		CharSequence packageName = event.getPackageName();//获取要通知的应用程序的包名信息

		// Skips events raised by this app's own package, so its own notifications never produce a
		// wristband notice.
		if (getPackageName().equals(packageName)) {
			return;
		}
		if (SharedPreferenceUtils.getInstance().getNotificationTYpe() == NOTIFICATION_TYPE_L) {
			return;
		}

		Parcelable parcelable = event.getParcelableData();

		// Only events whose parcelable payload is a Notification are handled; other accessibility
		// events are ignored.
		if (parcelable instanceof Notification) {
			int notify_type = -1;
			// Any package name ending in "mail" counts as a mail app, and one further fixed
			// package name is also accepted. Both paths need the device connected and the email
			// listener enabled.
			if (packageName != null && packageName.toString().endsWith("mail")) {
				if (BleDeviceProxy.getInstance(1).isConnectOk() && SharedPreferenceUtils.getInstance().getNeedEmailListener()) {
					//通知邮件
					notify_type = TYPE_EMAIL;
				}
			} else if ("com.corp21cn.mail189".equals(packageName)) {
				if (BleDeviceProxy.getInstance(1).isConnectOk() && SharedPreferenceUtils.getInstance().getNeedEmailListener()) {
					//通知邮件
					notify_type = TYPE_EMAIL;
				}
			}

			if (notify_type == TYPE_EMAIL) {
				sendNotify();
			}
		}
	}

	public static final int TYPE_EMAIL = 0;


	private void sendNotify() {
		// The notice carries two empty strings, so the wristband is only told that an email
		// arrived, not what it contains.
		Email_notice_struct email_notice_struct = new Email_notice_struct("", "");
		BleManager.getInstance().getSendHelper().sendEmail_notice(email_notice_struct);
	}


	@Override
	public void onInterrupt() {
		Log.d("rd96", "onInterrupt!!!!!!!!!!!!!!!!!!!!!!");
	}


	public static boolean isAccessibilitySettingsOn(Context mContext) {
		int accessibilityEnabled = 0;
		// Services appear in the secure setting as "package/fully.qualified.ClassName", so this
		// builds the entry this service would have.
		final String service = mContext.getPackageName() + "/com.cymetro.wankasportwristlet.common.NncMService";
		boolean accessibilityFound = false;
		try {
			// If the setting is missing, accessibilityEnabled stays 0 and the method returns
			// false.
			accessibilityEnabled = Settings.Secure.getInt(mContext.getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ACCESSIBILITY_ENABLED);
		} catch (Settings.SettingNotFoundException e) {
		}

		TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

		// Both conditions must hold: accessibility is globally on (value 1), and this service's
		// entry is found, case-insensitively, in the colon-separated list of enabled services.
		if (accessibilityEnabled == 1) {
			String settingValue = Settings.Secure.getString(mContext.getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			if (settingValue != null) {
				TextUtils.SimpleStringSplitter splitter = mStringColonSplitter;
				splitter.setString(settingValue);
				while (splitter.hasNext()) {
					String accabilityService = splitter.next();
					if (accabilityService.equalsIgnoreCase(service)) {
						return true;
					}
				}
			}
		}

		return accessibilityFound;
	}
}
