package com.cymetro.wankasportwristlet.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Alerts the user about incoming chat messages: when the app's process is in the background it
 * posts a status-bar notification, and when the app is in front but another screen is on top it
 * rings and vibrates instead. A lazily created instance holds the application context and
 * notification ringtone. Two static flags, shared by all instances, switch sound and vibration on
 * or off for both paths, and every status query catches its exceptions and answers false.
 */
public class ChatNotificationUtil {
	public static final int NOTIFY_ID = 0x123456;
	public static ChatNotificationUtil instance;

	private static boolean isNeedToRing = true;

	private static boolean isNeedToVibrator = true;
	private Ringtone ringtone = null;
	/**
	 * Serves both as the vibration length and as the window, in milliseconds, during which repeat
	 * vibrations are ignored.
	 */
	private final int VIBTATE_DELAY_TIME = 1200;
	private boolean isVibrating = false;
	private Context currentContext;

	public ChatNotificationUtil() {
		currentContext = App.getInstance().getApplicationContext();
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		ringtone = RingtoneManager.getRingtone(currentContext.getApplicationContext(), soundUri);
	}

	public static void SetNeedRingFlag(boolean isNeed) {
		isNeedToRing = isNeed;
	}

	public static void SetNeedVibratorFlag(boolean isNeed) {
		isNeedToVibrator = isNeed;
	}

	public static ChatNotificationUtil getInstance() {
		if (instance == null) {
			instance = new ChatNotificationUtil();
		}
		return instance;
	}

	/**
	 * 通知栏显示提示
	 * 
	 * @param ticker
	 *            提示信息
	 * @param contentTitle
	 *            标题
	 * @param intent
	 *            点击提示后的动作
	 */
	@SuppressWarnings("deprecation")
	public void Notify(String ticker, String contentTitle, Intent intent) {
		// 点击后要进入的页面
		PendingIntent pendingIntent = PendingIntent.getActivity(currentContext, NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
		// Builds the defaults mask from the two static flags; with both off, the notification
		// neither sounds nor vibrates.
		int iSoundAndVibrateParam = 0;
		if(isNeedToRing){
			iSoundAndVibrateParam |=Notification.DEFAULT_SOUND;
		}
		if(isNeedToVibrator){
			iSoundAndVibrateParam |=Notification.DEFAULT_VIBRATE;
		}
		
		// 程序主动通知用户的方法
		Notification notification = new NotificationCompat.Builder(currentContext)
				.setSmallIcon(R.drawable.ce_linkicon)
				.setTicker(ticker)
				.setContentTitle(contentTitle)
				.setContentIntent(pendingIntent)
				.setDefaults(iSoundAndVibrateParam)
				.setAutoCancel(true).build();
		// notification.setLatestEventInfo是过时的方法
		notification.setLatestEventInfo(currentContext, ticker, contentTitle, pendingIntent);
		// NOTIFY_ID is reused both for the pending intent with FLAG_UPDATE_CURRENT and here, so a
		// new message replaces the previous notification instead of stacking, and its intent
		// extras are updated.
		NotificationManager notificationManager = (NotificationManager) currentContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(NOTIFY_ID, notification);
	}

	/**
	 * 触发系统提示音
	 */
	public void PlaySystemNotificationRing() {
		try {
			if (isNeedToRing) {
				// Skips play while the ringtone is still sounding, so messages in quick succession
				// do not restart it.
				if (!ringtone.isPlaying()) {
					ringtone.play();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 触发震动
	 * 
	 * @param millisec
	 *            震动时间
	 */
	public synchronized void PlaySystemVibrator(int millisec) {
		try {
			if (isNeedToVibrator) {
				Vibrator vibrator = (Vibrator) currentContext.getSystemService(Context.VIBRATOR_SERVICE);
				// 正在震动时不重复触发
				if (vibrator.hasVibrator() && !isVibrating) {
					// Calls during the next millisec milliseconds are ignored, and a daemon timer
					// clears the flag once that time has passed, with one new timer per accepted
					// call.
					isVibrating = true;
					vibrator.vibrate(millisec);
					// 延迟设置振动情况
					TimerTask task = new TimerTask() {
						@Override
						public void run() {
							isVibrating = false;
						}
					};
					Timer timer = new Timer(true);
					timer.schedule(task, millisec);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断程序是否在后台进行
	 */
	public boolean isAppInBackground() {
		boolean result = false;
		try {
			ActivityManager activityManager = (ActivityManager) currentContext.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
			// Only the entry whose process name matches the package decides: IMPORTANCE_BACKGROUND
			// gives true and any other importance false, while no match or an exception also gives
			// false.
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(currentContext.getPackageName())) {
					if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
						return true;
					} else {
						return false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 判断某页面是否在最前端
	 * 
	 * @param activityName
	 *            某页面的全路径名
	 */
	public boolean isActivityInFront(String activityName) {
		boolean result = false;
		try {
			ActivityManager activityManager = (ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
			// Looks only at the top activity of the most recent task and matches by prefix, so a
			// package or class prefix also counts as a match.
			ComponentName cName = activityManager.getRunningTasks(1).get(0).topActivity;
			result = cName.getClassName().startsWith(activityName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 判断屏幕是否亮着
	 */
	public boolean isScreenOn() {
		boolean result = false;
		try {
			PowerManager powerManager = (PowerManager) App.getInstance().getSystemService(Context.POWER_SERVICE);
			result = powerManager.isScreenOn();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Chat逻辑里面触发的通知
	 * 
	 * @param curChatActivityName
	 *            接收通知后显示聊天信息的页面
	 * @param ticker
	 *            提示
	 * @param contentTitle
	 *            提示标题
	 * @param intent
	 *            新消息点击进入的页面
	 */
	public void ChatlogicNotification(String curChatActivityName, String ticker, String contentTitle, Intent intent) {
		try {
			// When the app is in front and the named chat screen is on top, neither branch runs
			// and no alert is given.
			if (isAppInBackground()) {
				// 程序进入后台
				Notify(ticker, contentTitle, intent);
			} else if (!isActivityInFront(curChatActivityName)) {
				// 程序在前台但不在聊天页面,响铃并震动
				PlaySystemNotificationRing();
				PlaySystemVibrator(VIBTATE_DELAY_TIME);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
