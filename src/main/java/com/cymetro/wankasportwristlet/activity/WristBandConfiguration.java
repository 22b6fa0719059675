/*
 * Lets the user edit a paired wristband's settings and pushes them to the band. There are clock
 * and unit choices, light and vibrate switches per alert type, and vibrate sliders per alert type.
 * onCreate fills the widgets from two stored copies before it attaches listeners: a JSON object of
 * base settings from the user info under set id 2, and a JSON array of slider values from
 * SharedPreferenceUtils. After that, every change rebuilds both strings and compares them with the
 * stored copies to show or hide the Save bar. Save sends a Send_Dev_Setting_Struct over BLE and,
 * when logged in, uploads the base settings. The stored copies are only overwritten when the
 * handler later receives the success broadcast.
 */
package com.cymetro.wankasportwristlet.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.common.View.SimpleProgressDialog;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.bluetooth.BleDeviceProxy;
import com.cymetro.wankasportwristlet.bluetooth.BleManager;
import com.cymetro.wankasportwristlet.common.MyBroadcastReceiver;
import com.cymetro.wankasportwristlet.common.NncMService;
import com.cymetro.wankasportwristlet.common.NotificationCollector;
import com.cymetro.wankasportwristlet.entity.Send_Dev_Setting_Struct;
import com.cymetro.wankasportwristlet.util.ByteUtil;
import com.cymetro.wankasportwristlet.util.DialogUtil;
import com.cymetro.wankasportwristlet.util.FindView;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.MyNotificationUtil;
import com.cymetro.wankasportwristlet.util.OtherUtils;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;
import com.cymetro.wankasportwristlet.util.TimeUtil;
import com.cymetro.wankasportwristlet.util.Ts;
import com.cymetro.wankasportwristlet.view.ShakeLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：腕表配置
 */
public class WristBandConfiguration extends BaseTitleActivity implements View.OnClickListener {

	private RadioButton hourSystem12;
	private RadioButton hourSystem24;
	private RadioButton metricUnit;
	private RadioButton imperialUnit;

	/**
	 * Light and vibrate switches come in pairs per alert type, and each pair maps to one key pair
	 * in the base-setting JSON.
	 */
	private CheckBox alarmLight;
	private CheckBox alarmShake;
	private CheckBox lowPowerLight;
	private CheckBox lowPowerShake;
	private CheckBox smsLight;
	private CheckBox smsShake;
	private CheckBox callLight;
	private CheckBox callShake;

	private CheckBox emailShake;

	private CheckBox emailight;

	/**
	 * Vibrate sliders, one per alert type plus a spacing slider; each slider's progress is one
	 * slot of the shake-setting JSON array.
	 */
	private ShakeLayout mShakeAlarm;
	private ShakeLayout mShakeLowPower;
	private ShakeLayout mShakeSMS;
	private ShakeLayout mShakeCall;
	private ShakeLayout mShakeSpace;
	private ShakeLayout mShakeEmail;

	private RadioGroup mRgHourSystem;
	private RadioGroup mRgUnit;

	/**
	 * mDisconnectLayout and mShieldingLayout are shown together while the band is not connected.
	 * mSaveLayout is visible only while the UI differs from the stored settings.
	 */
	private View mDisconnectLayout;
	private View mShieldingLayout;
	private View mSaveLayout;

	private TextView wristTextView;
	/**
	 * Id of the latest upload, built from the user id and the current time; it is compared with
	 * the result in the handler.
	 */
	private String updataID = "";

	private static final String[] DEV_SET_STR_ARR = { "SettingTimeShow", "SettingDistanceShow",

	"SettingAlarmLED", "SettingAlarmShock",

	"SettingLowPowerLED", "SettingLowPowerShock",

	"SettingPhoneSMSLED", "SettingPhoneSMSShock",

	"SettingPhoneTelLED", "SettingPhoneTeLShock" };

	/**
	 * Created in register() and unregistered in onDestroy, so it stays registered for the whole
	 * life of the activity.
	 */
	private BroadcastReceiver mReceiver;
	private SimpleProgressDialog mProgress;
	private LinearLayout lv_email_notity;
	/**
	 * Raw action string of the system notification-listener settings screen, used by
	 * openNotificationAccess.
	 */
	public static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

	/**
	 * Unregisters the receiver and persists the email vibrate switch, so the email-listener flag
	 * follows the last UI state even when the change was never saved to the band.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);

		if (emailShake != null) {
			SharedPreferenceUtils.getInstance().setNeedEmailListener(emailShake.isChecked());
		}
	}

	/**
	 * Asks before leaving only while connected with unsaved changes. The negative button finishes
	 * and drops the edits. The positive button runs the same path as tapping Save, and the
	 * activity stays open after it.
	 */
	@Override
	public void onBackPressed() {
		if (BleDeviceProxy.getInstance(1).isConnectOk()
				&& mSaveLayout.getVisibility() == View.VISIBLE) {
			DialogUtil.builderSimpleDialog(this, getString(R.string.wanka_59), getString(R.string.wanka_165),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_NEGATIVE:
								finish();
								break;
							case DialogInterface.BUTTON_POSITIVE:
								WristBandConfiguration.this.onClick(mSaveLayout);
								break;
							default:
								break;

							}
						}
					}, new String[] { getString(R.string.wanka_59), getString(R.string.wanka_166) }).show();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Binds every widget field. This must run before readSharkSetting, readBaseSetting and
	 * setListener, which all dereference these fields.
	 */
	private void init() {
		setTitle(getResources().getString(R.string.item_bracelet));

		showRightImageButton();
		setRightImageBtnBg(R.drawable.setting_nav_about);

		mRgHourSystem = (RadioGroup) findViewById(R.id.rg_hour_system);
		hourSystem12 = (RadioButton) findViewById(R.id.hour_system_12);
		hourSystem24 = (RadioButton) findViewById(R.id.hour_system_24);
		mRgUnit = (RadioGroup) findViewById(R.id.rg_unit);
		metricUnit = (RadioButton) findViewById(R.id.metric_unit);
		imperialUnit = (RadioButton) findViewById(R.id.imperial_unit);
		alarmLight = (CheckBox) findViewById(R.id.alarm_light);
		alarmShake = (CheckBox) findViewById(R.id.alarm_shake);
		lowPowerLight = (CheckBox) findViewById(R.id.low_power_light);
		lowPowerShake = (CheckBox) findViewById(R.id.low_power_shake);
		smsLight = (CheckBox) findViewById(R.id.sms_light);
		smsShake = (CheckBox) findViewById(R.id.sms_shake);
		callLight = (CheckBox) findViewById(R.id.call_light);
		callShake = (CheckBox) findViewById(R.id.call_shake);

		emailShake = (CheckBox) findViewById(R.id.email_shake);
		emailight = (CheckBox) findViewById(R.id.email_light);

		mShakeAlarm = FindView.byId(WristBandConfiguration.this, R.id.shake_alarm);
		mShakeLowPower = FindView.byId(WristBandConfiguration.this, R.id.shake_low_power);
		mShakeSMS = FindView.byId(WristBandConfiguration.this, R.id.shake_sms);
		mShakeCall = FindView.byId(WristBandConfiguration.this, R.id.shake_call);
		mShakeSpace = FindView.byId(WristBandConfiguration.this, R.id.shake_space);
		mShakeEmail = FindView.byId(WristBandConfiguration.this, R.id.shake_email);

		mDisconnectLayout = findViewById(R.id.disconnect_layout);
		mShieldingLayout = findViewById(R.id.shielding_layout);

		mSaveLayout = findViewById(R.id.save_layout);
		lv_email_notity = (LinearLayout) findViewById(R.id.lv_email_notity);
		// The email row is visible only when App.isTcl() is true. When it is false the email
		// switches still exist and still feed the JSON strings.
		if (App.isTcl()) {
			lv_email_notity.setVisibility(View.VISIBLE);
		} else {
			lv_email_notity.setVisibility(View.GONE);
		}

	}

	/**
	 * The progress dialog's timeArrive callback handles a sync that gets no success broadcast in
	 * time: it dismisses the dialog and shows a toast, and the Save bar stays visible.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wrist_band_configuration);
		needShowLoading = false;

		mProgress = new SimpleProgressDialog(this, true, getString(R.string.wanka_167),
				new SimpleProgressDialog.DialogBackCallback() {
					@Override
					public void dialogBack(SimpleProgressDialog dialog) {

					}

					@Override
					public void timeArrive() {
						mProgress.dismiss();
						Ts.r(getString(R.string.wanka_168));
					}
				});

		// Order matters: widgets are filled before setListener attaches listeners, so the
		// programmatic setChecked calls don't fire onSaveChange. onSaveChange is then called once
		// by hand to set the Save bar from the loaded state.
		init();
		readSharkSetting();
		readBaseSetting();
		onBleConnectChange();
		onSaveChange();

		setListener();
		register();

		if (App.isTcl()) {
			dealNotifactionDialog();
		}

	}

	/**
	 * Stores notification type -1 when App.api18() is true and the NotificationCollector service
	 * is not running, else 2. For example, with api18 true, the service stopped and the listener
	 * permission granted, the type becomes -1 and the accessibility prompt is tried.
	 */
	private void dealNotifactionDialog() {
		if (App.api18()
				&& !MyNotificationUtil.isServiceRunning(App.getInstance(),
						NotificationCollector.class.getName())) {
			Log.d("rd96", "aaaaaaa");
			SharedPreferenceUtils.getInstance().setNotificationTYpe(-1);
		} else {
			SharedPreferenceUtils.getInstance().setNotificationTYpe(2);
		}
		// The missing-permission prompt takes priority; the accessibility prompt is considered
		// only when the permission check passes or api18 is false.
		if (App.api18() && !MyNotificationUtil.haveNotificationListenPermission()) {
			Log.d("rd96", "bbbb");
			needNotifactionDailog();
		} else if (SharedPreferenceUtils.getInstance().getNotificationTYpe() != 2) {
			Log.d("rd96", "cccccc");
			// we need open the NncService
			needShowNccServeceDailog();
		}

	}

	/**
	 * Prompts only while the band is connected and the accessibility setting reported by
	 * NncMService is off. The negative button closes this activity and the positive one opens the
	 * system accessibility settings.
	 */
	private synchronized void needShowNccServeceDailog() {
		boolean hasFocus = BleDeviceProxy.getInstance(1).isConnectOk();
		if (hasFocus) {
			if (!NncMService.isAccessibilitySettingsOn(WristBandConfiguration.this)) {
				DialogUtil.builderSimpleDialog(this, getString(R.string.wanka_131),
						getString(R.string.open_accessibility), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case DialogInterface.BUTTON_NEGATIVE:
									finish();
									break;
								case DialogInterface.BUTTON_POSITIVE:
									Intent i = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
									startActivity(i);// open serevice
									break;
								default:
									break;

								}
							}
						}, new String[] { getString(R.string.wanka_16), getString(R.string.wanka_70) }).show();

			}
		}

	}

	/**
	 * Shown only while connected. The negative button finishes this activity and the positive one
	 * opens the notification-listener settings screen.
	 */
	private synchronized void needNotifactionDailog() {
		boolean hasFocus = BleDeviceProxy.getInstance(1).isConnectOk();
		if (hasFocus) {
			DialogUtil.builderSimpleDialog(this, getString(R.string.wanka_131),
					getString(R.string.to_open_notifyListener), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_NEGATIVE:
								finish();
								break;
							case DialogInterface.BUTTON_POSITIVE:
								openNotificationAccess(WristBandConfiguration.this);
								break;
							default:
								break;

							}
						}
					}, new String[] { getString(R.string.wanka_16), getString(R.string.wanka_70) }).show();
		}

	}

	public static void openNotificationAccess(Context context) {
		context.startActivity(new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS));
	}

	/**
	 * Every radio group, checkbox and slider change ends in onSaveChange, so the Save bar always
	 * reflects the current UI against the stored settings.
	 */
	private void setListener() {
		RadioGroup.OnCheckedChangeListener radioGroupCheckListener = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				onSaveChange();
			}
		};
		mRgHourSystem.setOnCheckedChangeListener(radioGroupCheckListener);
		mRgUnit.setOnCheckedChangeListener(radioGroupCheckListener);

		CheckBox.OnCheckedChangeListener checkboxCheckListener = new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				onSaveChange();
			}
		};

		// Vibrate switches also toggle their slider's visibility. All five rows are recomputed on
		// any change, and the spacing slider is always kept visible.
		CheckBox.OnCheckedChangeListener checkboxCheckListenerForShake = new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				onSaveChange();
				mShakeAlarm.setShow(alarmShake.isChecked());
				mShakeLowPower.setShow(lowPowerShake.isChecked());
				mShakeSMS.setShow(smsShake.isChecked());
				mShakeCall.setShow(callShake.isChecked());
				mShakeEmail.setShow(emailShake.isChecked());
				mShakeSpace.setShow(true);
			}
		};

		alarmLight.setOnCheckedChangeListener(checkboxCheckListener);
		alarmShake.setOnCheckedChangeListener(checkboxCheckListenerForShake);
		lowPowerLight.setOnCheckedChangeListener(checkboxCheckListener);
		lowPowerShake.setOnCheckedChangeListener(checkboxCheckListenerForShake);
		smsLight.setOnCheckedChangeListener(checkboxCheckListener);
		smsShake.setOnCheckedChangeListener(checkboxCheckListenerForShake);
		callLight.setOnCheckedChangeListener(checkboxCheckListener);
		callShake.setOnCheckedChangeListener(checkboxCheckListenerForShake);

		emailShake.setOnCheckedChangeListener(checkboxCheckListenerForShake);
		// The email light switch uses the vibrate listener too, so toggling it re-runs the slider
		// visibility pass as well as onSaveChange.
		emailight.setOnCheckedChangeListener(checkboxCheckListenerForShake);

		// Sliders report only when the touch ends, so dragging triggers a single onSaveChange at
		// release.
		ShakeLayout.ProgressCallback shakeLayoutListener = new ShakeLayout.ProgressCallback() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar, int progress) {
				onSaveChange();
			}
		};
		mShakeAlarm.setCallback(shakeLayoutListener);
		mShakeLowPower.setCallback(shakeLayoutListener);
		mShakeSMS.setCallback(shakeLayoutListener);
		mShakeCall.setCallback(shakeLayoutListener);
		mShakeSpace.setCallback(shakeLayoutListener);
		mShakeEmail.setCallback(shakeLayoutListener);
	}

	/**
	 * Save runs beginSync only when something differs from the stored copies; otherwise it goes
	 * straight to the completion toast and hides the bar.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_layout:
			if (isNeedSync()) {
				beginSync();
			} else {
				syncDone();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Uses the same two string comparisons as onSaveChange: slider JSON first, and base-setting
	 * JSON only if the sliders match.
	 */
	private boolean isNeedSync() {
		boolean need;
		need = !getShakeSettingSring().equals(SharedPreferenceUtils.getInstance().getShakeSetting());
		if (!need) {
			need = !getBaseSettingString().equals(App.getInstance().getUserInfo().getUserSettingBySetId(2));
		}
		return need;

	}

	/**
	 * Shows the progress dialog with 30 as its second argument, marks the band as configured,
	 * uploads if logged in, then sends the struct over BLE. Stored copies are not touched here;
	 * they are written only in the handler on success.
	 */
	private void beginSync() {
		mProgress.show(getString(R.string.wanka_169), 30);

		SharedPreferenceUtils.getInstance().setConfiguration(true);
		if (App.isLogin()) {
			upLoadBaseSetting();
		}
		Send_Dev_Setting_Struct dev_Setting_Struct = getSendStructFromUI();
		BleManager.getInstance().getSendHelper().sendSetting(dev_Setting_Struct);

	}

	/**
	 * Dispatches on msg.what compared with the hashCode of each action string. A message is acted
	 * on only if its sender used the same string hash for what.
	 */
	@Override
	protected Handler createHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == "ACTION_SETTING_SUCCESS".hashCode()) {
					switch (msg.arg1) {
					// Only arg1 103 is handled. It saves both JSON strings as the new stored
					// copies before syncDone, so the Save bar stays hidden afterward; other arg1
					// values leave everything unchanged.
					case 103:
						SharedPreferenceUtils.getInstance().setShakeSetting(getShakeSettingSring());
						App.getInstance().getUserInfo().updataUserSettingBySetID(2, getBaseSettingString());
						syncDone();
						break;
					default:
						break;
					}
				} else if (msg.what == "ACTION_INTENT_BLUECONNSUCCESS".hashCode()) {
					onBleConnectChange();
				} else if (msg.what == "ACTION_INTENT_BLUECONNFAILES".hashCode()) {
					onBleConnectChange();
				} else if (msg.what == "addUserSetting".hashCode()) {
					L.p(getString(R.string.wanka_173), msg.obj);
					if (!updataID.equals(msg.obj) && !"0".equals(msg.obj) && "500".equals(msg.obj)) {
					}
				}
			}
		};
	}

	/**
	 * Hides the Save bar without rechecking, so callers must already have made the stored copies
	 * match the UI or found no difference.
	 */
	private void syncDone() {
		Ts.r(getString(R.string.wanka_174));
		if (mProgress.isShowing()) {
			mProgress.dismiss();
		}
		mSaveLayout.setVisibility(View.GONE);
	}

	/**
	 * Listens for the setting-success and connect/disconnect actions; MyBroadcastReceiver gets
	 * mHandler, whose handleMessage does the work.
	 */
	private void register() {
		// Register mReceiver that handles your broadcast messages
		mReceiver = new MyBroadcastReceiver(mHandler);
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_SETTING_SUCCESS");
		filter.addAction("ACTION_INTENT_BLUECONNSUCCESS");
		filter.addAction("ACTION_INTENT_BLUECONNFAILES");
		registerReceiver(mReceiver, filter);
	}

	/**
	 * Parses the stored shake array in order alarm, low power, SMS, call, spacing and an optional
	 * sixth email slot. If the string is not a JSON array with five ints, the swallowed
	 * JSONException leaves every slider unset by this method.
	 */
	private void readSharkSetting() {
		String shkeSetting = SharedPreferenceUtils.getInstance().getShakeSetting();
		L.p("读取震动次数" + shkeSetting);
		try {
			JSONArray array = new JSONArray(shkeSetting);
			int alarm = array.getInt(0);
			int lowPower = array.getInt(1);
			int sms = array.getInt(2);
			int call = array.getInt(3);
			int space = array.getInt(4);
			// Arrays written before the email slot existed have five entries; the email value then
			// defaults to 3. A saved string always has six entries, so such an old copy never
			// equals the UI string and the Save bar shows.
			int email = 3;
			if (array.length() > 5) {
				email = array.getInt(5);
			}

			// Each slider gets the same first two arguments, a per-row third argument and the
			// stored value last.
			mShakeAlarm.setConfig(1, 20, 7, alarm);
			mShakeLowPower.setConfig(1, 20, 1, lowPower);
			mShakeSMS.setConfig(1, 20, 3, sms);
			mShakeCall.setConfig(1, 20, 5, call);
			mShakeSpace.setConfig(1, 20, 3, space);
			// The email slider is configured only when App.isTcl() is true; its progress is still
			// written to slot 5 either way.
			if (App.isTcl()) {
				mShakeEmail.setConfig(1, 20, 3, email);
			}

		} catch (JSONException e) {
		}
	}

	/**
	 * Connected hides both overlay layouts and shows the right button; disconnected shows both
	 * overlays and hides the button, blocking both editing and the device-info screen.
	 */
	private void onBleConnectChange() {
		boolean connectOk = BleDeviceProxy.getInstance(1).isConnectOk();
		mDisconnectLayout.setVisibility(connectOk ? View.GONE : View.VISIBLE);
		mShieldingLayout.setVisibility(!connectOk ? View.VISIBLE : View.GONE);

		if (connectOk) {
			showRightImageButton();
		} else {
			dismissRightImageButton();
		}
	}

	/**
	 * Save is shown when either string differs. For example, ticking smsLight turns key 27 to the
	 * true value while the stored copy holds the false value, so the strings differ and the bar
	 * appears.
	 */
	private void onSaveChange() {
		boolean show;
		show = !(getBaseSettingString().equals(App.getInstance().getUserInfo().getUserSettingBySetId(2)) && getShakeSettingSring()
				.equals(SharedPreferenceUtils.getInstance().getShakeSetting()));
		mSaveLayout.setVisibility(!show ? View.GONE : View.VISIBLE);
	}

	/**
	 * Entry order must match readSharkSetting, because onSaveChange and isNeedSync compare this
	 * string with the stored one character by character.
	 */
	private String getShakeSettingSring() {
		JSONArray array = new JSONArray();
		array.put(mShakeAlarm.getProgress());
		array.put(mShakeLowPower.getProgress());
		array.put(mShakeSMS.getProgress());
		array.put(mShakeCall.getProgress());
		array.put(mShakeSpace.getProgress());
		array.put(mShakeEmail.getProgress());

		return array.toString();
	}

	/**
	 * Does nothing when the stored string is empty, so all widgets keep their layout state.
	 */
	private void readBaseSetting() {
		String string = App.getInstance().getUserInfo().getUserSettingBySetId(2);
		if (!TextUtils.isEmpty(string)) {
			Log.d("liu", string.toString());
			try {
				JSONObject jsonObject = new JSONObject(string);
				// {"21":"1","22":"1","23":"1","24":"1","25":"1","26":"1","27":"1","28":"1","29":"1","2a":"1"}
				setHourSystem(ByteUtil.string2Boolean(jsonObject.getString("21")));
				setUnit(ByteUtil.string2Boolean(jsonObject.getString("22")));
				alarmLight.setChecked(ByteUtil.string2Boolean(jsonObject.getString("23")));
				alarmShake.setChecked(ByteUtil.string2Boolean(jsonObject.getString("24")));
				lowPowerLight.setChecked(ByteUtil.string2Boolean(jsonObject.getString("25")));
				lowPowerShake.setChecked(ByteUtil.string2Boolean(jsonObject.getString("26")));
				smsLight.setChecked(ByteUtil.string2Boolean(jsonObject.getString("27")));
				smsShake.setChecked(ByteUtil.string2Boolean(jsonObject.getString("28")));
				callLight.setChecked(ByteUtil.string2Boolean(jsonObject.getString("29")));
				callShake.setChecked(ByteUtil.string2Boolean(jsonObject.getString("2a")));
				// getString throws on a missing key. For example, a stored object without 2b sets
				// everything up to callShake, then jumps to the catch and leaves both email
				// switches as they were.
				emailight.setChecked(ByteUtil.string2Boolean(jsonObject.getString("2b")));
				emailShake.setChecked(ByteUtil.string2Boolean(jsonObject.getString("2c")));
				Log.d("email", "emailShake::::" + emailShake.isChecked());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs after the try even when parsing failed part way, so slider visibility always
			// matches whatever switches were set.
			mShakeAlarm.setShow(alarmShake.isChecked());
			mShakeLowPower.setShow(lowPowerShake.isChecked());
			mShakeSMS.setShow(smsShake.isChecked());
			mShakeCall.setShow(callShake.isChecked());
			mShakeSpace.setShow(true);
			mShakeEmail.setShow(emailShake.isChecked());
		}
	}

	/**
	 * True means 24-hour; this is the value written under key 21 and sent as the clock display
	 * byte.
	 */
	private boolean getHourSystem() {
		return mRgHourSystem.getCheckedRadioButtonId() == R.id.hour_system_24;
	}

	private void setHourSystem(boolean flag) {
		mRgHourSystem.check(flag ? R.id.hour_system_24 : R.id.hour_system_12);
	}

	/**
	 * True means imperial; the inverse mapping is used by setUnit when loading key 22.
	 */
	private boolean getUnit() {
		return mRgUnit.getCheckedRadioButtonId() == R.id.imperial_unit;
	}

	private void setUnit(boolean flag) {
		mRgUnit.check(flag ? R.id.imperial_unit : R.id.metric_unit);
	}

	/**
	 * Key order and values must stay in step with readBaseSetting, because onSaveChange compares
	 * this output with the stored string for set id 2.
	 */
	private String getBaseSettingString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("21", ByteUtil.boolean2String(getHourSystem())); // 时钟制式
			jsonObject.put("22", ByteUtil.boolean2String(getUnit())); // 公英制
			jsonObject.put("23", ByteUtil.boolean2String(alarmLight.isChecked())); // 闹钟灯光提示
			jsonObject.put("24", ByteUtil.boolean2String(alarmShake.isChecked())); // 闹钟震动提示
			jsonObject.put("25", ByteUtil.boolean2String(lowPowerLight.isChecked())); // 低电灯光提示
			jsonObject.put("26", ByteUtil.boolean2String(lowPowerShake.isChecked())); // 低电震动提示
			jsonObject.put("27", ByteUtil.boolean2String(smsLight.isChecked())); // 短信灯光提示
			jsonObject.put("28", ByteUtil.boolean2String(smsShake.isChecked())); // 短信震动提示
			jsonObject.put("29", ByteUtil.boolean2String(callLight.isChecked())); // 来电灯光提示
			jsonObject.put("2a", ByteUtil.boolean2String(callShake.isChecked())); // 来电震动提示
			jsonObject.put("2b", ByteUtil.boolean2String(emailight.isChecked())); // 邮件/微信灯光提示
			jsonObject.put("2c", ByteUtil.boolean2String(emailShake.isChecked())); // 邮件/微信震动提示
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * The right image button opens the device information screen; onBleConnectChange shows this
	 * button only while connected.
	 */
	@Override
	protected void onRightImageBtnClick() {
		super.onRightImageBtnClick();
		Intent intent = new Intent();
		intent.setClass(this, SetDeviceInformationActivity.class);
		startActivity(intent);
	}

	/**
	 * A new updataID is generated for every upload before the task starts, so the handler's
	 * comparison refers to the latest request.
	 */
	public void upLoadBaseSetting() {
		updataID = App.getUserId_2() + TimeUtil.getNowString();
		new HttpRequestAsyncTask().execute(App.getUserId_2(), 2, getBaseSettingString(), updataID,
				"addUserSetting");
	}

	/**
	 * Builds the BLE payload. Each enable object takes vibrate first, light second and false
	 * third, and the clock byte is 1 for 24-hour and 0 otherwise.
	 */
	private Send_Dev_Setting_Struct getSendStructFromUI() {

		byte clock_disp_type = (byte) (getHourSystem() ? 1 : 0);
		Send_Dev_Setting_Struct.CallEnable callEnable = new Send_Dev_Setting_Struct.CallEnable(
				callShake.isChecked(), callLight.isChecked(), false);

		Send_Dev_Setting_Struct.MsgEnable msgEnable = new Send_Dev_Setting_Struct.MsgEnable(
				smsShake.isChecked(), smsLight.isChecked(), false);

		Send_Dev_Setting_Struct.AlarmEnable alarmEnable = new Send_Dev_Setting_Struct.AlarmEnable(
				alarmShake.isChecked(), alarmLight.isChecked(), false);

		Send_Dev_Setting_Struct.LowpowerEnable lowpowerEnable = new Send_Dev_Setting_Struct.LowpowerEnable(
				lowPowerShake.isChecked(), lowPowerLight.isChecked(), false);

		Send_Dev_Setting_Struct.EmailEnable emailEnable = new Send_Dev_Setting_Struct.EmailEnable(
				emailShake.isChecked(), emailight.isChecked(), false);

		// Slider progress is narrowed to a byte, so only its low 8 bits reach the band.
		Send_Dev_Setting_Struct.Vibrate vibrate_call = new Send_Dev_Setting_Struct.Vibrate((byte) mShakeCall.getProgress());
		Send_Dev_Setting_Struct.Vibrate vibrate_sms = new Send_Dev_Setting_Struct.Vibrate((byte) mShakeSMS.getProgress());
		Send_Dev_Setting_Struct.Vibrate vibrate_alarm = new Send_Dev_Setting_Struct.Vibrate((byte) mShakeAlarm.getProgress());
		Send_Dev_Setting_Struct.Vibrate vibrate_lowpower = new Send_Dev_Setting_Struct.Vibrate((byte) mShakeLowPower
				.getProgress());
		Send_Dev_Setting_Struct.Vibrate vibrate_space = new Send_Dev_Setting_Struct.Vibrate((byte) mShakeSpace.getProgress());
		Send_Dev_Setting_Struct.Vibrate vibrate_email = new Send_Dev_Setting_Struct.Vibrate((byte) mShakeEmail.getProgress());
		// The vibrate list order is call, SMS, alarm, low power, optional email, then spacing,
		// which differs from the JSON array order used for storage.
		List<Send_Dev_Setting_Struct.Vibrate> vibrateList = new ArrayList<Send_Dev_Setting_Struct.Vibrate>();
		vibrateList.add(vibrate_call);
		vibrateList.add(vibrate_sms);
		vibrateList.add(vibrate_alarm);
		vibrateList.add(vibrate_lowpower);
		if (App.isTcl()) {
			vibrateList.add(vibrate_email);
		}
		vibrateList.add(vibrate_space);

		// The final argument is 0 here; when App.isTcl() is true the next step replaces byte 5
		// with the first byte of the email enable flags.
		Send_Dev_Setting_Struct deviceSets = new Send_Dev_Setting_Struct(clock_disp_type, callEnable, msgEnable, alarmEnable,
				lowpowerEnable, vibrateList, (byte) 0);
		if (App.isTcl()) {
			deviceSets.setSeting_byte_5(emailEnable.getBytes()[0]);
		}
		return deviceSets;
	}

	/**
	 * Each flag array holds vibrate, light and six false entries, eight in all, and is passed to
	 * OtherUtils.Convert.
	 */
	private Send_Dev_Setting_Struct getBaseSettingStruct() {
		boolean[] clock = { alarmShake.isChecked(), alarmLight.isChecked(), false, false, false, false, false, false };

		boolean[] power = { lowPowerShake.isChecked(), lowPowerLight.isChecked(), false, false, false, false, false,
				false };

		boolean[] note = { smsShake.isChecked(), smsLight.isChecked(), false, false, false, false, false, false };
		boolean[] phone = { callShake.isChecked(), callLight.isChecked(), false, false, false, false, false, false };

		OtherUtils.Convert(phone);
		OtherUtils.Convert(note);
		OtherUtils.Convert(clock);
		OtherUtils.Convert(power);

		byte[] flag = new byte[] { 0, 0 };
		byte byte_4 = (byte) (getHourSystem() ? 1 : 0);

		return null;
	}

}
