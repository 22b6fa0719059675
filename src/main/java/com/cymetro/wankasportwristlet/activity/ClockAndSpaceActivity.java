/*
 * Hosts two fragments in one container, an alarm list and an anti-loss reminder, and switches
 * between them with two tab text views. It caches the link state from BleDeviceProxy instance 1
 * and refreshes it when the connect-success or connect-failure broadcast arrives through
 * MyBroadcastReceiver. updataUI then shows or hides a disconnected overlay and tells the clock
 * fragment about the state. The fragments must exist before any tab switch, UI update, back press
 * or result forwarding, so onCreate creates them first. Separate helpers read, parse and upload
 * the user settings with ids 4 (alarms) and 5 (anti-loss).
 */
package com.cymetro.wankasportwristlet.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.BaseActivity.BaseTitleFragmentActivity;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.bluetooth.BleDeviceProxy;
import com.cymetro.wankasportwristlet.bluetooth.DataListener;
import com.cymetro.wankasportwristlet.common.MyBroadcastReceiver;
import com.cymetro.wankasportwristlet.entity.Free_notice_struct;
import com.cymetro.wankasportwristlet.entity.MyClockEntity;
import com.cymetro.wankasportwristlet.entity.Send_Alarm_Info_Struct;
import com.cymetro.wankasportwristlet.httphessian.Http_FileUtils;
import com.cymetro.wankasportwristlet.util.DialogUtil;
import com.cymetro.wankasportwristlet.util.OtherUtils;
import com.cymetro.wankasportwristlet.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闹钟和防丢提醒
 */
public class ClockAndSpaceActivity extends BaseTitleFragmentActivity implements DataListener,View.OnClickListener{

	private UserMyClockFragment userMyClockFragment;
	private UserSpaceRemindFragment userSpaceRemindFragment;
	private TextView textViewClock, textViewSpace;
	private LinearLayout real_content_layout, add_top_Llayout, disconnect;
	private MyBroadcastReceiver mReceiver;
	/**
	 * Rebuilt from scratch by getSharedPreferences on each call; getAlarmList reads it right after
	 * that rebuild.
	 */
	private List<MyClockEntity> clocks;
	/**
	 * True while the clock tab is selected; onRightImageBtnClick only acts when it is true.
	 */
	private boolean isNaozhong = true;
	/**
	 * Cached copy of the link state, refreshed only in onCreate and on the two connection
	 * broadcasts; updataUI reads this copy rather than querying the proxy.
	 */
	private boolean blueIsConnect = true;
	private Http_FileUtils fileUtils;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_and_space_time);
		blueIsConnect = BleDeviceProxy.getInstance(1).isConnectOk();
		fileUtils = new Http_FileUtils(this);
		clocks = new ArrayList<MyClockEntity>();
		initView();
		showRightImageButton();
		// Looking the fragments up by tag reuses instances the fragment manager already holds, so
		// recreating the activity does not add duplicate fragments.
		userSpaceRemindFragment = (UserSpaceRemindFragment) getSupportFragmentManager().findFragmentByTag("space");
		userMyClockFragment = (UserMyClockFragment) getSupportFragmentManager().findFragmentByTag("clock");
		// Both fragments are created and added together when either one is missing.
		if(userSpaceRemindFragment == null || userMyClockFragment == null){
			userSpaceRemindFragment = new UserSpaceRemindFragment();
			userMyClockFragment = new UserMyClockFragment();
			getSupportFragmentManager()
					.beginTransaction().add(R.id.fl_real_content, userSpaceRemindFragment, "space")
					.add(R.id.fl_real_content, userMyClockFragment, "clock").commit();
		}
		// Must come after the fragments are set, because it shows and hides them; the clock tab is
		// the default selection.
		onletfClockTextView();
		register();
		// updataUI calls userMyClockFragment.showTopLine, so it also needs the fragment to exist.
		updataUI();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Clears two flags on the base class, turning off its loading indicator and its
		// load-failure toast for this screen.
		needShowLoading = false;
		needShowLoadFailToast = false;
	}
	/**
	 * The receiver is given mHandler and listens for three actions; handleMessage below tells them
	 * apart by comparing msg.what with each action string's hashCode().
	 */
	private void register() {
		mReceiver = new MyBroadcastReceiver(mHandler); 
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_SETTING_SUCCESS");
		filter.addAction("ACTION_INTENT_BLUECONNSUCCESS");
		filter.addAction("ACTION_INTENT_BLUECONNFAILES");
		registerReceiver(mReceiver, filter);
	}
	
	@Override
	protected Handler createHandler() {
		return new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == "ACTION_SETTING_SUCCESS".hashCode()) {
					// arg1 says which setting was synced; values other than 105 and 108 are
					// ignored.
					switch (msg.arg1) {
					case 105:
						// 闹钟同步成功
						userMyClockFragment.settingSucceed(true);
						break;
					case 108:
						// 防丢失同步成功
						userSpaceRemindFragment.settingSuccessed(true);
						break;
					default:
						break;
					}
				}
				else if (msg.what == "ACTION_INTENT_BLUECONNSUCCESS".hashCode()) {
					// The state is read again from the proxy instead of being set to true, so the
					// cached flag matches the proxy's own answer.
					blueIsConnect = BleDeviceProxy.getInstance(1).isConnectOk();
					Toast.makeText(ClockAndSpaceActivity.this, getString(R.string.wanka_125), Toast.LENGTH_SHORT).show();
					updataUI();
				} else if (msg.what == "ACTION_INTENT_BLUECONNFAILES".hashCode()) {// 连接失败
					blueIsConnect = BleDeviceProxy.getInstance(1).isConnectOk();
					Toast.makeText(ClockAndSpaceActivity.this, getString(R.string.wanka_126), Toast.LENGTH_SHORT).show();
					// Both fragments are told about the disconnect before updataUI switches the
					// overlay on.
					if(userMyClockFragment != null)
						userMyClockFragment.blueDisconnect();
					if(userSpaceRemindFragment != null)
						userSpaceRemindFragment.blueDisconnect();
					updataUI();
				}
			}
		};
		
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with register() in onCreate; the receiver is registered once per activity
		// instance.
		unregisterReceiver(mReceiver);
	}

	

	/**
	 * 选择闹钟模块
	 */
	public void onletfClockTextView() {
		// Selecting this tab also shows the right image button, and the other tab hides it, so the
		// add button is only offered on the clock tab.
		isNaozhong = true;
		textViewClock.setBackgroundResource(R.drawable.nav_left_onclick);
		textViewSpace.setBackgroundResource(R.drawable.nav_right_normal);
		getSupportFragmentManager().beginTransaction().show(userMyClockFragment).hide(userSpaceRemindFragment).commit();
		textViewClock.setTextColor(getResources().getColor(R.color.red));
		textViewSpace.setTextColor(getResources().getColor(R.color.white));
		showRightImageButton();
	}

	/**
	 * 选择防丢失模块
	 */
	public void onrightClockTextView() {
		isNaozhong = false;
		textViewClock.setBackgroundResource(R.drawable.nav_lefr_normal);
		textViewSpace.setBackgroundResource(R.drawable.nav_right_onclick);
		textViewSpace.setTextColor(getResources().getColor(R.color.red));
		textViewClock.setTextColor(getResources().getColor(R.color.white));
		getSupportFragmentManager().beginTransaction().hide(userMyClockFragment).show(userSpaceRemindFragment).commit();
		dismissRightImageButton();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initView() {
		setTitle(getResources().getString(R.string.tixing));
		textViewClock = (TextView) findViewById(R.id.textViewClock);
		textViewSpace = (TextView) findViewById(R.id.textViewSpace);
		real_content_layout = (LinearLayout) findViewById(R.id.real_content_layout);
		add_top_Llayout = (LinearLayout) findViewById(R.id.add_top_Llayout);
		textViewClock.setOnClickListener(this);
		textViewSpace.setOnClickListener(this);
		real_content_layout.setOnClickListener(this);
		add_top_Llayout.setOnClickListener(this);
		disconnect = (LinearLayout) findViewById(R.id.disconnect);
	}

	
	public void updataUI(){
		
		// When connected, all three overlay layouts are hidden. When disconnected, they are made
		// visible and brought to the front over the fragment container, and the add button gets
		// the add_drck drawable.
		if(blueIsConnect){
			real_content_layout.setVisibility(View.GONE);
			disconnect.setVisibility(View.GONE);
			add_top_Llayout.setVisibility(View.GONE);
			setRightImageBtnBg(R.drawable.add);
		}else{
			real_content_layout.setVisibility(View.VISIBLE);
			real_content_layout.bringToFront();
			add_top_Llayout.setVisibility(View.VISIBLE);
			add_top_Llayout.bringToFront();
			disconnect.setVisibility(View.VISIBLE);
			setRightImageBtnBg(R.drawable.add_drck);
		}
		userMyClockFragment.showTopLine(blueIsConnect);
	}
	
	@Override
	protected void onRightImageBtnClick() {
		super.onRightImageBtnClick();
		if(isNaozhong){
			// Prefers the fragment the manager holds under the tag "clock" and falls back to the
			// field only if that lookup returns null.
			UserMyClockFragment userMyClockFragment = (UserMyClockFragment) getSupportFragmentManager().findFragmentByTag("clock");
			if(userMyClockFragment != null)
				userMyClockFragment.addClock();
			else
				this.userMyClockFragment.addClock(); 
		}
	}

	@Override
	public void onBackPressed() {
		// A confirm dialog is shown only when the band is connected and at least one fragment
		// reports a visible save control; otherwise back proceeds normally.
		if(BleDeviceProxy.getInstance(1).isConnectOk() && 
				(userMyClockFragment.clockSavaLayoutIsShow() || userSpaceRemindFragment.spaceSaveBtnIsshow())){
			String textContextString;
			// The message depends on which fragment reports unsaved changes: both give wanka_127,
			// only the clock gives wanka_128, and only the reminder gives wanka_129.
			if(userMyClockFragment.clockSavaLayoutIsShow() && userSpaceRemindFragment.spaceSaveBtnIsshow()){
				textContextString = getString(R.string.wanka_127);
			}else if(userMyClockFragment.clockSavaLayoutIsShow()){
				textContextString = getString(R.string.wanka_128);
			}else if(userSpaceRemindFragment.spaceSaveBtnIsshow()){
				textContextString = getString(R.string.wanka_129);
			}else{
				textContextString = getString(R.string.wanka_130);
			}
			DialogUtil.builderSimpleDialog(this, getString(R.string.wanka_131),textContextString,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the negative button closes the activity; any other button just
							// dismisses the dialog and keeps the screen open.
							switch (which) {
							case DialogInterface.BUTTON_NEGATIVE:
								finish();
								break;
							default:break;
							}
						}
					},new String[] { getString(R.string.wanka_70),getString(R.string.wanka_16)}).show();
		
		}else{
			super.onBackPressed();
			// Runs after the base back handling, passing false to the clock fragment's
			// settingSucceed.
			userMyClockFragment.settingSucceed(false);
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to the clock fragment, whatever the request code.
		userMyClockFragment.updata(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textViewClock:
			this.onletfClockTextView();
			break;
		case R.id.textViewSpace:
			this.onrightClockTextView();
			break;
		default:
			break;
		}
	}

	/**
	 * 解析防丢提醒设置
	 */
	public void parseFreeRemind(){
		// Setting 5 is read as a JSON object. Keys "56" and "51" to "55" must each hold an int,
		// and each is narrowed to a byte, which keeps only the low 8 bits (300 becomes 44). A
		// missing key or bad JSON is caught and printed.
		if(App.getInstance().getUserInfo().getUserSettingBySetId(5) != null 
				&& !App.getInstance().getUserInfo().getUserSettingBySetId(5).trim().equals("")){
			try {
				JSONObject obj = new JSONObject(App.getInstance().getUserInfo().getUserSettingBySetId(5));
				Free_notice_struct freeNoticeStruct = new Free_notice_struct(
						(byte)obj.getInt("56"), 
						(byte)obj.getInt("51"), 
						(byte)obj.getInt("52"),
						(byte)obj.getInt("53"),
						(byte)obj.getInt("54"),
						(byte)obj.getInt("55")
						);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
	}
	
	/**
	 * 上传防丢提醒配置
	 */
	public void upLoadSpaceConfigue() {
		String json = App.getInstance().getUserInfo().getUserSettingBySetId(5);
		// The update id is the user id with the current time string appended, so each upload gets
		// a different id from the same user.
		String updateidSpaceString = App.getUserId_2()+ TimeUtil.getNowString();
		fileUtils.addUserSetting(App.getUserId_2(), 5, json,updateidSpaceString);
	}

	/**
	 * 上传闹钟配置
	 */
	public void upLoadColokConfigue() {
		// Same as the anti-loss upload but for setting 4, the alarm list.
		String json1 = App.getInstance().getUserInfo().getUserSettingBySetId(4);
		String updataidString = App.getUserId_2()+TimeUtil.getNowString();
		fileUtils.addUserSetting(App.getUserId_2(), 4, json1, updataidString);
	}
	
	
	/**
	 * 读取闹钟配置
	 */
	public void getSharedPreferences() {
		// Clearing first means a null, empty or "{}" setting leaves the list empty rather than
		// keeping alarms from an earlier call.
		clocks.clear();
		String result = App.getInstance().getUserInfo().getUserSettingBySetId(4);
		System.out.println("getString------------"+result);
		Log.d("liu", "result="+result);
		if (result== null || result.equals("") || result.equals("{}")) {

		} else {
			try {
				// Setting 4 is a JSON array of alarm objects. "41" is the hour, "42" the minute
				// and "44" the switch state, each stored as a numeric string, and "43" is an array
				// of seven ints starting with Sunday.
				JSONArray jsonArray = new JSONArray(result);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					System.out.println("分解后----" + obj.toString());
					int hour = Integer.parseInt(obj
							.getString("41"));
					int min = Integer.parseInt(obj
							.getString("42"));
					int switchstate = Integer.parseInt(obj
							.getString("44"));
					JSONArray tempArray = obj
							.getJSONArray("43");
					boolean sunday = int2boolean(tempArray.getInt(0));
					boolean monday = int2boolean(tempArray.getInt(1));
					boolean Tuesday = int2boolean(tempArray.getInt(2));
					boolean Wednesday = int2boolean(tempArray.getInt(3));
					boolean Thursday = int2boolean(tempArray.getInt(4));
					boolean Friday = int2boolean(tempArray.getInt(5));
					boolean Saturday = int2boolean(tempArray.getInt(6));
					// The repeat array gets an eighth element, always false, after Saturday.
					clocks.add(new MyClockEntity(hour, min, new boolean[] {
							sunday, monday, Tuesday, Wednesday, Thursday,
							Friday, Saturday, false }, switchstate));
				}
			} catch (JSONException e) {
				// A JSONException ends parsing, but alarms already added before the bad entry stay
				// in the list.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取Alarm List
	 */
	private List<Send_Alarm_Info_Struct> getAlarmList() {
		// Reloads the alarms from the stored setting, then keeps only those whose switch state is
		// exactly 1.
		this.getSharedPreferences();
		List<Send_Alarm_Info_Struct> alarmList = new ArrayList<Send_Alarm_Info_Struct>();
		for (int i = 0; i < clocks.size(); i++) {
			if (clocks.get(i).getSwitchState() == 1) {
				boolean[] weeks = clocks.get(i).getRepeatStates();
				// OtherUtils.Convert turns the eight-element repeat array into the single byte
				// sent in Send_Alarm_Info_Struct.
				byte week_repeat = OtherUtils.Convert(weeks);
				final Send_Alarm_Info_Struct temp = new Send_Alarm_Info_Struct(
						week_repeat, (byte) clocks.get(i).getHour(),
						(byte) clocks.get(i).getMin());
				alarmList.add(temp);
			}
		}
		return alarmList;
	}
	
	/**
	 * boolean to int
	 */
	private int boolean2int(boolean b) {
		return b ? 1 : 0;
	}

	/**
	 * int to boolean
	 */
	private boolean int2boolean(int i) {
		// Any non-zero value counts as true, so 2 or -1 in the repeat array also mean repeat on
		// that day.
		return i == 0 ? false : true;
	}
	
	
	
	
	

	/**
	 * Returns the cached flag, which can lag the proxy until the next connection broadcast.
	 */
	public boolean getBlueIsConnect(){
		return blueIsConnect;
	}

	@Override
	public void resultBack(Message msg) {
		
	}
}
