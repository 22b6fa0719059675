/*
 * A telephony broadcast receiver that tells the wristband about incoming calls. Outgoing-call
 * broadcasts only clear the incoming flag and log the number. Any other broadcast reads the
 * current call state from TelephonyManager. When it is ringing and the "incoming_number" extra is
 * not blank, a call notice is sent over BLE, unless the "phone_state" preference in the
 * "UserPhoneMessageIntercept" store is false.
 */
package com.cymetro.wankasportwristlet.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.bluetooth.BleManager;
import com.cymetro.wankasportwristlet.entity.Call_notice_struct;

public class PhoneStatReceiver extends BroadcastReceiver {
	/**
	 * Static because the system usually creates a new receiver instance per broadcast; these
	 * values persist between broadcasts within the process.
	 */
	private static boolean incomingFlag = false;
	private static String incoming_number = null;
	private static final String TAG = "PhoneStatReceiver";
	private SharedPreferences sharedPreferences;
	private String shareName = "UserPhoneMessageIntercept";
	/**
	 * Default used when the preference has never been written, so a fresh install sends call
	 * notices.
	 */
	private boolean phone_state = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The preferences are re-read on every broadcast, so a changed setting takes effect on the
		// next call.
		sharedPreferences = App.getInstance().getSharedPreferences(shareName, App.getInstance().MODE_PRIVATE);
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			incomingFlag = false;
			String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			Log.i(TAG, "call OUT:" + phoneNumber);
		} else {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			switch (tm.getCallState()) {
				case TelephonyManager.CALL_STATE_RINGING:
					incomingFlag = true;
					incoming_number = intent.getStringExtra("incoming_number");
					Log.i(TAG, "RINGING :" + incoming_number);
					// A null, empty or whitespace-only number sends nothing, even while the phone
					// rings.
					if (incoming_number != null && !incoming_number.trim().equals("")) {
						CharSequence name = "";
						phone_state = sharedPreferences.getBoolean("phone_state", phone_state);
						if (phone_state) {
							// The notice gets an empty name (name + "" is "") and a fixed digit
							// string, not incoming_number.
							Call_notice_struct call_notice_struct = new Call_notice_struct(name + "", "11111111111");
							BleManager.getInstance().getSendHelper().sendCall_notice(call_notice_struct);
						}

					}
					break;
				default:
					break;
			}
		}
	}

}
