/*
 * Shows today's step and sleep totals for the bound wristband, together with the Bluetooth
 * connection state, battery level and a pull-to-refresh banner. onResume reloads the day's records
 * through initData and then redraws everything in refreshView. Broadcasts reach processHandler,
 * and proxy callbacks reach bleDeviceListener. Both feed the same helpers: changePtrLayoutState
 * for the banner, and bleConnectSuccess, bleConnectting or bleConnectFail for the reconnect
 * button. The bound device is taken to be whatever address is stored for index 1 in
 * SharedPreferenceUtils, and the bind, reconnect and refresh actions all read or clear that value.
 */
package com.cymetro.wankasportwristlet.activity.devsport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.util.DateTimeUtil;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.analysis.UnitHelper;
import com.cymetro.wankasportwristlet.bluetooth.BleDeviceProxy;
import com.cymetro.wankasportwristlet.bluetooth.BleManager;
import com.cymetro.wankasportwristlet.common.MyBroadcastReceiver;
import com.cymetro.wankasportwristlet.common.upload.UploadService;
import com.cymetro.wankasportwristlet.entity.ADaySleepData;
import com.cymetro.wankasportwristlet.entity.ADaySportData;
import com.cymetro.wankasportwristlet.entity.Sport_Info_Struct;
import com.cymetro.wankasportwristlet.entity.UserInfo;
import com.cymetro.wankasportwristlet.sql.table.SleepDBManager;
import com.cymetro.wankasportwristlet.sql.table.SportDBManager;
import com.cymetro.wankasportwristlet.sql.table.UserInfoDao;
import com.cymetro.wankasportwristlet.util.DistanceStepConvert;
import com.cymetro.wankasportwristlet.util.FindView;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.OtherUtils;
import com.cymetro.wankasportwristlet.util.ServiceUtil;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;
import com.cymetro.wankasportwristlet.util.SpanUtil;
import com.cymetro.wankasportwristlet.util.TimeUtil;
import com.cymetro.wankasportwristlet.view.Home_Circle_View;

import java.util.HashSet;

/**
 * 设备运动界面
 *
 */
public class DevSportFragment extends Fragment {
	private static final String TAG = "DevSportFragment";
	private RelativeLayout btn_bond_wristband;
    private RelativeLayout btn_goal_setting;
	private RelativeLayout btn_reconect;
	/**
	 * Text fields filled by refreshView. Both totals fields are also animated by num_sport_change
	 * and num_sleep_change.
	 */
	private TextView tv_date, tv_nowday_sport_sum,tv_sport_target,tv_sport_distance,tv_sport_calories,tv_sport_time,tv_sleep_target, tv_sleep_time,tv_sleep_other_sleep,tv_sleep_deep_sleep,tv_nowday_sleep_sum;
	private ImageView iv_battary_status;
	/**
	 * Step ring. Its progress is today's steps against the user's sport goal, and tapping it opens
	 * the day's sport detail.
	 */
	private Home_Circle_View home_yundongmapan_Home_SportCircle_View;
	/**
	 * Sleep ring. Its progress is today's sleep length against the sleep goal, and tapping it
	 * opens the day's sleep detail.
	 */
	private Home_Circle_View home_yundongmapan_Home_SleepCircle_View;
	/**
	 * Top banner that shows connection, unbound and Bluetooth-off messages, and drives the
	 * pull-to-refresh reconnect and sync.
	 */
	private PtrLayout mPtrLayout;

	private TextView tv_reconect;
	private TextView tv_dev_sport_bond_wrist;
	/**
	 * Sleep length shown last time. refreshView animates the sleep text only when the new total
	 * differs from this value.
	 */
	private int oldSleep;
	/**
	 * Step count shown last time. changeSportStep animates only when the step count differs. It
	 * starts at 0, so the first non-zero count animates.
	 */
	private int oldSport;
    private MyBroadcastReceiver myBroadcastReceiver;
	private ADaySportData sportData; //显示的数据
	/**
	 * Today's sleep record, loaded by initData. Like sportData, it must be loaded before
	 * refreshView or the getters below run.
	 */
	private ADaySleepData sleepData;
	/**
	 * Proxy taken from BleManager in onCreateView. It is the object that bleDeviceListener is
	 * registered on and removed from.
	 */
	private BleDeviceProxy deviceProxy=null;
	private String dayTime; //日期
	/**
	 * Created in findView. It carries delayed UI work: refresh completion, number animations and
	 * the looping test buttons. onDestroyView clears it.
	 */
	private Handler mHandler;
	

	/**
	 * 手环广播。
	 */
	// 处理消息
	Handler processHandler=new Handler(){
		// Each branch compares msg.what with the hashCode of an action string, so whatever posts
		// to this handler must set what from the same string. ACTION_INTENT_BLUECONNTIMEOUT is in
		// the receiver filter but has no branch here.
		public void handleMessage(android.os.Message msg) {
			if(msg.what=="ACTION_ANIMATION_FOR_REMAIN_BLOCK".hashCode()){
				int result=(Integer)msg.obj; //剩余的有效个数
				int type=msg.arg1; //值等于0计步广播，值等于1表示睡眠广播
				// Animation rule: a remaining count above 1 starts the ring selected by arg1.
				// Otherwise the sport ring stops, but the sleep ring stops only once the count
				// drops to -1 or below. For example, result 1 with type 1 leaves the sleep ring
				// animating.
				if (result>1) {
					if(type==0){
						home_yundongmapan_Home_SportCircle_View.startAnimation();
					}else if(type==1){
						home_yundongmapan_Home_SleepCircle_View.startAnimation();
					}
				}else{
					if(type==0){
						home_yundongmapan_Home_SportCircle_View.endAnimation();
					}else if(type==1 && result<=-1){
						home_yundongmapan_Home_SleepCircle_View.endAnimation();
					}
				}
			}else if(msg.what=="ACTION_SPORT_DATA_CHANGED".hashCode()){
				// The data must be reloaded before the redraw, because refreshView reads only the
				// sportData and sleepData fields.
				initData();
				refreshView();
			}else if(msg.what=="ACTION_INTENT_GET_BATTERY_INFO".hashCode()){
				refreshBatteryInfo();
			}else if(msg.what=="ACTION_INTENT_BLUECONNSUCCESS".hashCode()){
				L.life("连接成功广播");
                mPtrLayout.showComplete(R.string.ptr_connect_success, false);
				// The banner gets its success text first, and then the reconnect button switches
				// to its connected look.
				bleConnectSuccess();
			}else if(msg.what=="ACTION_INTENT_BLUECONNFAILES".hashCode()){
				// On failure, both ring animations stop before the failed look and the battery
				// icon are applied. With no link, the battery icon becomes the disconnected one.
				home_yundongmapan_Home_SleepCircle_View.endAnimation();
				home_yundongmapan_Home_SportCircle_View.endAnimation();
				bleConnectFail();
				refreshBatteryInfo();
				refreshView();
			}else if(msg.what=="ACTION_SPORT_SUM_GET".hashCode()){
				// The totals struct is read from the message bundle under the key sport_Sum.
				Sport_Info_Struct sportSum= (Sport_Info_Struct) msg.getData().getSerializable("sport_Sum");
				L.p("刷新到数据",sportSum);
			}
		}
	};
	// 监听蓝牙状态变化。
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// Only ACTION_STATE_CHANGED is handled. The two other actions in this receiver's filter
		// fall through with no effect.
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {// 蓝牙状态改变
				int curState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
				switch (curState) {
					case BluetoothAdapter.STATE_TURNING_ON:
					case BluetoothAdapter.STATE_OFF:
					case BluetoothAdapter.STATE_TURNING_OFF:
						break;
					case BluetoothAdapter.STATE_ON: // 蓝牙开启
						// When Bluetooth turns on, the banner is re-evaluated. Off and
						// transitional states leave it as it was.
						changePtrLayoutState();

						break;
				}
			}

		}
	};
    private BleDeviceProxy.BleDeviceListener bleDeviceListener = new BleDeviceProxy.BleDeviceListener() {

		@Override
		public void writeDataToDeviceTimeout(BleDeviceProxy deviceProxy) {

		}

		@Override
		public void writeDataToDeviceFinish(BleDeviceProxy deviceProxy, boolean writeSuccess) {

		}

		@Override
		public void bleDeviceFound(BleDeviceProxy deviceProxy, BluetoothDevice device) {
		}

		@Override
		public void deviceConnectOk(BleDeviceProxy deviceProxy) {
		}

		@Override
		public void deviceConnecting(BleDeviceProxy deviceProxy) {
			// While the proxy reports connecting, the banner and the reconnect button are updated
			// together. Both switch to a failure look after more than 5 connecting attempts.
			changePtrLayoutState();
			bleConnectting();
		}

		@Override
		public void deviceDisconnected(BleDeviceProxy deviceProxy) {
            // On disconnect, the banner, the button and the battery icon are updated.
            // refreshBatteryInfo shows the disconnected icon because isConnectOk is now false.
            changePtrLayoutState();
			bleConnectFail();
			refreshBatteryInfo();
		}

		@Override
		public void didRecvDataFromDevice(BleDeviceProxy deviceProxy, byte[] data) {
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The order matters here: findView must run before register. Once registered, broadcasts
		// can reach processHandler, which uses the views found by findView.
		View fragmentDevSport = inflater.inflate(R.layout.fragment_dev_sport, container, false);
        L.life();
		
		findView(fragmentDevSport); // 视图初始化
        register();//注册广播

        // The listener is passed to Wrist_init and is also registered on the proxy it returns.
        // onResume registers it again each time the fragment resumes.
        BleManager.getInstance().Wrist_init(getActivity(),bleDeviceListener);
        deviceProxy = BleManager.getInstance().Wrist_getDeviceProxy();
        deviceProxy.registerDeviceListener(bleDeviceListener);
		return fragmentDevSport;
	}
	
	@Override
	public void onResume() {
		super.onResume();
        Log.d("rd62","dev onResume");
		// The listener is registered again because the bind button removes it before opening the
		// device search screen.
		deviceProxy.registerDeviceListener(bleDeviceListener);
		initData();
		refreshView();
		refreshBatteryInfo();

        uploadTodayData();
	}

    private void uploadTodayData() {
        // The set holds a single key, the start of the current day, so only today's records are
        // passed to each upload call.
        HashSet<Long> daySet = new HashSet<Long>();
        daySet.add(TimeUtil.long2LongDayStart(System.currentTimeMillis()));
        UploadService.uploadDataToQQ(1, daySet);
        UploadService.uploadDataToQQ(0, daySet);
        UploadService.uploadDataToWeChat(daySet);
    }

    @Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing all callbacks stops pending animation steps, the 1-second refresh completion
		// and any looping test runnables. The flag is then reset, because the cancelled completion
		// would have set it back to true.
		mHandler.removeCallbacksAndMessages(null);
		shouldHideTopMsgWhenConnectOk = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        // These receivers are registered in register(), which onCreateView calls, and are removed
        // here against the same activity.
        getActivity().unregisterReceiver(myBroadcastReceiver);
        getActivity().unregisterReceiver(mReceiver);

        // The listener is removed so the proxy stops calling into this fragment.
        deviceProxy.unRegisterDeviceListener(bleDeviceListener);
	}

	private void register(){
		// Each action here arrives in processHandler through MyBroadcastReceiver. The handler
		// sorts them by the hashCode of the action.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction( "ACTION_INTENT_BLUECONNSUCCESS" );  //连接成功
		intentFilter.addAction( "ACTION_INTENT_BLUECONNFAILES" );  //连接失败
		intentFilter.addAction( "ACTION_SPORT_DATA_CHANGED" );  //数据改变
		intentFilter.addAction( "ACTION_INTENT_GET_BATTERY_INFO" );  //电量信息
		intentFilter.addAction( "ACTION_INTENT_BLUECONNTIMEOUT" );  //连接超时
		intentFilter.addAction( "ACTION_ANIMATION_FOR_REMAIN_BLOCK" );  //动画
		intentFilter.addAction( "ACTION_SPORT_SUM_GET" );  //获取总计数据
        myBroadcastReceiver = new MyBroadcastReceiver(processHandler);
		getActivity().registerReceiver(myBroadcastReceiver, intentFilter);//接受广播

        /** 注册蓝牙状态接受广播**/
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter1.addAction( "ACTION_INTENT_BLUECONN_START" );
        intentFilter1.addAction( "ACTION_INTENT_BLUECONNSTATE_CHANGE" );
        getActivity().registerReceiver(mReceiver , intentFilter1 );//接受广播
	}

	// 初始化当天的运动和睡眠数据
	private void initData() {
		// The first three bytes of the current-day info form the key used to look up both today's
		// sport row and today's sleep row.
		byte[] date_bytes = OtherUtils.curDayInfo();// 获取系统当前时间

		//通过当前系统时间获取数据库当前日期
		sportData = SportDBManager.getADaySportData(date_bytes[0], date_bytes[1], date_bytes[2]);
		sleepData = SleepDBManager.getADaySleepData(date_bytes[0], date_bytes[1], date_bytes[2]);

    }
	/**
	 * Turns a length into hours and minutes when it is at least 3600, and into minutes only
	 * otherwise. For example, 3725 gives 1, wanka_268, 2, wanka_43 (3725/3600 = 1, 3725/60 = 62,
	 * 62 % 60 = 2). 125 gives 2 followed by wanka_43.
	 */
	private String getFormatTime(int lenth) {
		if (lenth >=3600) {
			return lenth/60/60+getString(R.string.wanka_268)+lenth/60%60+getString(R.string.wanka_43);
		}else{
			return lenth/60+getString(R.string.wanka_43);
		}
	}

	private void refreshBatteryInfo(){
        // With no link, the disconnected icon is shown whatever level was last stored.
        if (!BleDeviceProxy.getInstance(1).isConnectOk()){
            iv_battary_status.setImageResource(R.drawable.dev_sport_power_disconnected);
            return;
        }
		// If no battery info has been received, the icon is left unchanged.
		if(App.battery_Info_Struct != null){
			int batnum =App.battery_Info_Struct.getBattery_lvl();
            // Two threshold tables are used, chosen by deviceVersionLog. For example, level 60
            // shows power3 in the first table (55 < 60 <= 68) but power2 in the english one (50 <
            // 60 <= 70).
            if(!App.deviceVersionLog.equals("english")){
				//判断本地电池电量
				if(batnum > 68){
                    iv_battary_status.setImageResource(R.drawable.dev_sport_power4);
				}else if (batnum > 55 && batnum <= 68) {
                    iv_battary_status.setImageResource(R.drawable.dev_sport_power3);
				} else if (batnum > 47 && batnum <= 55) {
                    iv_battary_status.setImageResource(R.drawable.dev_sport_power2);
				} else if (batnum > 25 && batnum <= 47) {
                    iv_battary_status.setImageResource(R.drawable.dev_sport_power1);
				} else {
                    iv_battary_status.setImageResource(R.drawable.dev_sport_power0);
				}
			}else{
				if(batnum <= 25){
                    iv_battary_status.setImageResource(R.drawable.dev_sport_power0);
				}else if(batnum > 25 && batnum <= 50){
                    iv_battary_status.setImageResource(R.drawable.dev_sport_power1);
				}else if(batnum > 50 && batnum <= 70){
                    iv_battary_status.setImageResource(R.drawable.dev_sport_power2);
				}else if(batnum > 70 && batnum <= 85){
                    iv_battary_status.setImageResource(R.drawable.dev_sport_power3);
				} else {
                    iv_battary_status.setImageResource(R.drawable.dev_sport_power4);
				}
			}
		}
	}

	/**
	 * 刷新总计软件界面的数据，里程，卡路里
	 * @param sportSum
	 */
	private void refreshTotalSportData(Sport_Info_Struct sportSum){
		// A null struct is ignored. Otherwise distance, calories and steps are updated, and the
		// steps may animate through changeSportStep.
		if(null != sportSum){
			tv_sport_distance.setText(SpanUtil.getSpanned(R.string.dev_sport_distance_code, UnitHelper.toDistanceForDev(sportSum.getDistance()) + getString(R.string.wanka_95)));
			tv_sport_calories.setText(SpanUtil.getSpanned(R.string.dev_sport_calories_code, UnitHelper.toCalorieForDev(sportSum.getCalories()) + getString(R.string.wanka_92)));
			changeSportStep(sportSum.getSteps());
		}
	}

	//刷新界面
	private void refreshView(){
		//刷新日期
		dayTime = DateTimeUtil.getFormatDate(DateTimeUtil.getCurrDate());
		// The formatted date is parsed back with the pattern yyyy-MM-dd. getFormatDate therefore
		// has to produce that form for the date to be displayed correctly.
		tv_date.setText(TimeUtil.long2String(TimeUtil.string2Long(dayTime, "yyyy-MM-dd"),getString(R.string.date_format)));

		//步数
		changeSportStep(sportData.getTotalSteps());

		//睡眠
		if (oldSleep==sleepData.getTotalSleepLenth()) {
            tv_nowday_sleep_sum.setText(SpanUtil.getTimeSpanned(sleepData.getTotalSleepLenth(), 20.0f, Color.BLACK, 10.0f, getResources().getColor(R.color.gray_66)));
		} else {
			num_sleep_change(SpanUtil.getTimeSpanned(sleepData.getTotalSleepLenth(), 20.0f, Color.BLACK, 10.0f, getResources().getColor(R.color.gray_66)));
			oldSleep = sleepData.getTotalSleepLenth();
		}

		//运动目标 单位千米
        UserInfo info = App.getInstance().getUserInfo();
        // By default the goal is shown in steps. When the preference asks for distance,
        // step2Distance gives meters, shown as kilometers or miles with two decimals. For example,
        // 5230 m becomes 5.23.
        String goalStr = info.getSport_goal()+getString(R.string.wanka_80);
        if (SharedPreferenceUtils.getInstance().isShowDistanceForSportGoal()) {
            DistanceStepConvert distanceStepConvert = new DistanceStepConvert(info);
            int distance = distanceStepConvert.step2Distance('0',info.getSport_goal());//米
            if (!App.isMile()) {
                goalStr = String.format("%.2f"+getString(R.string.wanka_95), distance/1000.0);
            } else {
                goalStr = String.format("%.2f"+getString(R.string.mile), UnitHelper.mile(distance/1000.0));
            }
        }
		tv_sport_target.setText(SpanUtil.getSpanned(R.string.dev_sport_target_code, goalStr));

		//里程 单位千米
		if (App.isMile()) {
			// Mile users get the distance from UnitHelper's default instance with its true flag.
			// Others get toDistanceForDev followed by the wanka_95 unit.
			tv_sport_distance.setText(SpanUtil.getSpanned(R.string.dev_sport_distance_code, UnitHelper.getDefault().toDistance(sportData.getTotalDistance(), true) + getString(R.string.mile)));
		} else {
			tv_sport_distance.setText(SpanUtil.getSpanned(R.string.dev_sport_distance_code, UnitHelper.toDistanceForDev(sportData.getTotalDistance()) + getString(R.string.wanka_95)));
		}
		//卡路里
        tv_sport_calories.setText(SpanUtil.getSpanned(R.string.dev_sport_calories_code, UnitHelper.toCalorieForDev(sportData.getTotalCalories()) + getString(R.string.wanka_92)));
		//运动时间
		tv_sport_time.setText(SpanUtil.getSpanned(R.string.dev_sport_time_code, getFormatTime(sportData.getTotalTime())));

		//睡眠目标
		tv_sleep_target.setText(SpanUtil.getSpanned(R.string.dev_sleep_target_code, ADaySleepData.timeNum2timeStr(App.getInstance().getUserInfo().getSleep_goal())));
		//入睡时间
        tv_sleep_time.setText(SpanUtil.getSpanned(R.string.dev_sleep_time_code, String.format("%02d",sleepData.getStartHour())+":"+ String.format("%02d",sleepData.getStartMin())));
		//其它睡眠
		tv_sleep_other_sleep.setText(SpanUtil.getSpanned(R.string.dev_sleep_other_sleep_code, ADaySleepData.timeNum2timeStr(sleepData.getTotalShallowLenth()+sleepData.getTotalWakeUpLength())));
		//深度睡眠
		tv_sleep_deep_sleep.setText(SpanUtil.getSpanned(R.string.dev_sleep_deep_sleep_code, sleepData.getDeepTimeText()));


		//圆环进度
		home_yundongmapan_Home_SportCircle_View.setValue(sportData.getTotalSteps(),App.getInstance().getUserInfo().getSport_goal());
		home_yundongmapan_Home_SleepCircle_View.setValue(sleepData.getTotalSleepLenth(),App.getInstance().getUserInfo().getSleep_goal());
		//绑定、解绑手环
		if (!hasBindBle()) {
			tv_dev_sport_bond_wrist.setText(getResources().getString(R.string.bangdingshouhuan));
		}else{
			tv_dev_sport_bond_wrist.setText(getResources().getString(R.string.jiechubangding));
		}

        //连接状态
		if (BleDeviceProxy.getInstance(1).isConnectOk()) {
			bleConnectSuccess();
		}else if (BleDeviceProxy.getInstance(1).isConnectIng()) {
			bleConnectting();
		}else{
			bleConnectFail();
		}

        changePtrLayoutState();
	}

    private void changeSportStep(int step) {
        // The count is shown at size 20 in black, and the step unit at size 10 in gray.
        SpannableStringBuilder sportSpan = new SpanUtil.SpanBuilder(getActivity())
                .append(step + "", 20, Color.BLACK)
                .append(getString(R.string.wanka_80), 10, getResources().getColor(R.color.gray_66))
                .builder();
        if (oldSport == step) {
            tv_nowday_sport_sum.setText(sportSpan);
        } else {
            num_sport_change(sportSpan);
            oldSport = step;
        }
    }

    /**
     * The checks run in order of precedence: no BLE support, Bluetooth off, no bound device, then
     * the link state. Only the first matching case sets the banner.
     */
    private void changePtrLayoutState() {
        if (!ServiceUtil.hasBLE()) {
            mPtrLayout.showTopMsg(R.string.ptr_api_less, false);
            return;
        }
        if (!BleDeviceProxy.getInstance(1).isBleEnabled()) {
            mPtrLayout.showLoading(R.string.ptr_ble_close, false, R.drawable.ptr_dev_warn_ico);
            return;
        }
        if (!hasBindBle()) {
            mPtrLayout.showLoading(R.string.ptr_dev_unbind, false, R.drawable.ptr_dev_warn_ico);
            return;
        }
        if (BleDeviceProxy.getInstance(1).isConnectOk()) {
            L.p("连接是OK");
            // During the 1-second refresh window the flag is false, so a connect-ok re-check does
            // not clear the "refreshing" banner.
            if (shouldHideTopMsgWhenConnectOk) {
                mPtrLayout.showZero();
            }
        } else if (BleDeviceProxy.getInstance(1).isConnectIng()) {
            // Up to 5 connecting attempts show the loading banner. Beyond that, the failure
            // message is shown while the proxy keeps connecting.
            if (BleDeviceProxy.getInstance(1).getConnectingTimes() <= 5) {
                mPtrLayout.showLoading(R.string.ptr_connecting, true, 0);
            } else {
                mPtrLayout.showTopMsg(R.string.ptr_connect_fail, true);
            }
        } else {
            mPtrLayout.showTopMsg(R.string.ptr_connect_fail, true);
        }
    }

    private void bleConnectFail() {
		// Selected state marks the button as tappable for reconnecting. The reconnect click
		// handler returns early unless it is selected.
		tv_reconect.setSelected(true);
		btn_reconect.setSelected(true);
		tv_reconect.setText(getResources().getString(R.string.chongxinlianjie));
		btn_reconect.setBackgroundResource(R.drawable.dev_sport_connect_btn_bg);
	}
	private void bleConnectting(){
        // Same 5-attempt threshold as changePtrLayoutState. After that, the button falls back to
        // the failed look, so it becomes tappable again.
        boolean showConnecting = BleDeviceProxy.getInstance(1).getConnectingTimes() <= 5;
        if (showConnecting) {
            tv_reconect.setSelected(false);
            btn_reconect.setSelected(false);
            tv_reconect.setText(getResources().getString(R.string.lianjiezhong));
            btn_reconect.setBackgroundResource(R.drawable.dev_sport_connect_btn_conning);
        } else {
            bleConnectFail();
        }
    }
	private void bleConnectSuccess(){
		tv_reconect.setSelected(false);
		btn_reconect.setSelected(false);
		tv_reconect.setText(getResources().getString(R.string.lanyalianlianjiechenggong));
		btn_reconect.setBackgroundResource(R.drawable.dev_sport_connect_btn_conned);
	}
	
	
	
	/**
	 * 查找视图，初始化一系列响应事件
	 */
	private void findView(final View v){
		btn_bond_wristband = (RelativeLayout) v.findViewById(R.id.btn_bond_wristband);
		
		// mHandler must exist before any of the listeners below can post to it, and before
		// onDestroyView clears it.
		mHandler = new Handler();
		mPtrLayout = (PtrLayout) v.findViewById(R.id.ptr_layout);
		mPtrLayout.setPtrCallback(new PtrLayout.PtrCallback() {
			@Override
			public boolean onPtrPullDownToRefresh(PtrLayout layout) {
				// The pull is accepted only when BLE is present, Bluetooth is on and a device is
				// bound. Otherwise it returns false. Connected shows the refresh prompt, and any
				// other state shows the reconnect prompt.
				if (ServiceUtil.hasBLE() && BleDeviceProxy.getInstance(1).isBleEnabled() && hasBindBle()) {
					if (BleDeviceProxy.getInstance(1).isConnectOk()) {
						layout.changeStateLayout(R.string.ptr_pull_to_refresh, false, false, 0);
						return true;
					} else if (BleDeviceProxy.getInstance(1).isConnectIng()) {
                        layout.changeStateLayout(R.string.ptr_pull_to_reconnect, false, false, 0);
                        return true;
					} else {
						layout.changeStateLayout(R.string.ptr_pull_to_reconnect, false, false, 0);
						return true;
					}
				}
				return false;
			}

			@Override
			public boolean onPtrReleaseToLoad(PtrLayout layout) {
				// The release prompt follows the same conditions as the pull prompt: refresh when
				// connected, reconnect otherwise.
				if (ServiceUtil.hasBLE() && BleDeviceProxy.getInstance(1).isBleEnabled() && hasBindBle()) {
					if (BleDeviceProxy.getInstance(1).isConnectOk()) {
						layout.changeStateLayout(R.string.ptr_release_to_refresh, false, false, 0);
						return true;
					} else if (BleDeviceProxy.getInstance(1).isConnectIng()) {
                        layout.changeStateLayout(R.string.ptr_release_to_reconnect, false, false, 0);
                        return true;
					} else {
						layout.changeStateLayout(R.string.ptr_release_to_reconnect, false, false, 0);
						return true;
					}
				}
				return false;
			}

			@Override
			public void onRefreshStart(PtrLayout ptr) {
                if (ServiceUtil.hasBLE() && BleDeviceProxy.getInstance(1).isBleEnabled() && hasBindBle()) {
					if (BleDeviceProxy.getInstance(1).isConnectOk()) {//如果手环点已连接
					    // The enable command is sent at most once per 60 000 ms. The timestamp
					    // starts at 0, so the first refresh sends it. A second refresh 30 s later
					    // skips the send but still shows the loading banner.
					    if (System.currentTimeMillis()-lastSendEnableGsDataTransTime>=60*1000) {
							BleManager.getInstance().getSendHelper().setEnableGsDataTrans(true);
							L.p("发送一个打开标志~~");
							lastSendEnableGsDataTransTime = System.currentTimeMillis();
						}
                        mPtrLayout.showLoading(R.string.ptr_refresh_ing, true, 0);
						// Blocks changePtrLayoutState from hiding the banner until the delayed
						// completion below runs 1000 ms later.
						shouldHideTopMsgWhenConnectOk = false;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mPtrLayout.showComplete(R.string.ptr_refresh_complete, false);
                                shouldHideTopMsgWhenConnectOk = true;
                            }
                        }, 1000);
                    } else if (BleDeviceProxy.getInstance(1).isConnectIng()) {
						// When connecting or disconnected, a refresh restarts the link to the
						// stored address. It resets the proxy and its continuous connect time,
						// then calls connect.
						BleDeviceProxy.getInstance(1).reset();
						BleDeviceProxy.getInstance(1).InitContinusConnectTime();
						BleDeviceProxy.getInstance(1).connect(SharedPreferenceUtils.getInstance().getBlueToothAddress(1));
					} else {
						BleDeviceProxy.getInstance(1).reset();
						BleDeviceProxy.getInstance(1).InitContinusConnectTime();
						BleDeviceProxy.getInstance(1).connect(SharedPreferenceUtils.getInstance().getBlueToothAddress(1));
					}
				}
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()){
                    case R.id.ptr_msg_layout:
						// Tapping the message area restarts the connection in the same way as a
						// refresh, but only when not connected.
						if (ServiceUtil.hasBLE() && BleDeviceProxy.getInstance(1).isBleEnabled() && hasBindBle()) {
							if (!BleDeviceProxy.getInstance(1).isConnectOk()) {
								if (BleDeviceProxy.getInstance(1).isConnectIng()) {
									BleDeviceProxy.getInstance(1).reset();
									BleDeviceProxy.getInstance(1).InitContinusConnectTime();
									BleDeviceProxy.getInstance(1).connect(SharedPreferenceUtils.getInstance().getBlueToothAddress(1));
								}else{
									BleDeviceProxy.getInstance(1).reset();
									BleDeviceProxy.getInstance(1).InitContinusConnectTime();
									BleDeviceProxy.getInstance(1).connect(SharedPreferenceUtils.getInstance().getBlueToothAddress(1));
								}
							}
						}
						break;
					case R.id.ptr_state_layout:
						if (ServiceUtil.hasBLE()) {
                            if (!BleDeviceProxy.getInstance(1).isBleEnabled()) {
								// With Bluetooth off, the system enable dialog is requested with
								// code 10001.
								Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
								startActivityForResult(enableBtIntent, 10001);
							}else if (!hasBindBle()) {
                                // With no bound device, the proxy is reset and the listener
                                // registered before the device search screen opens.
                                BleDeviceProxy.getInstance(1).reset();
                                deviceProxy.registerDeviceListener(bleDeviceListener);
								Intent intent = new Intent(getActivity(), BluetoothSearchActivity.class);
								getActivity().startActivity(intent);
                            } else if (BleDeviceProxy.getInstance(1).isConnectOk()) {

							}else if(BleDeviceProxy.getInstance(1).isConnectIng()){
								
							}
						}
						break;
				}
			}
		});

        // Wires the test_* views in the layout to banner states.
        test(v);
		// 绑定解绑的事件
		btn_bond_wristband.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When unbound, a tap opens the search screen if Bluetooth is on, and otherwise
				// only shows a toast. When bound, a tap clears the address from both the user info
				// and the preferences, then resets the proxy.
				if (!hasBindBle()) {
                    if (!BleDeviceProxy.getInstance(1).isBleEnabled()) {
						Toast.makeText(getActivity(), getString(R.string.wanka_266), Toast.LENGTH_SHORT).show();
						return;
					}else {
						BleDeviceProxy.getInstance(1).reset();
                        // The listener is removed while searching, and onResume registers it again
                        // on return.
                        deviceProxy.unRegisterDeviceListener(bleDeviceListener);
						Intent intent = new Intent(getActivity(), BluetoothSearchActivity.class);
						getActivity().startActivity(intent);
					}
				}else {
					App.getInstance().getUserInfo().setBlue_address("");
                    SharedPreferenceUtils.getInstance().setBlueToothAddress(1, "");
                    BleDeviceProxy.getInstance(1).reset();
					tv_dev_sport_bond_wrist.setText(getResources().getString(R.string.bangdingshouhuan));
					bleConnectFail();
				}
				// The user info is written to the database after both the search and unbind paths.
				// The Bluetooth-off toast returns before this line.
				UserInfoDao.updateDBUserInfoAllByUserid(App.getInstance().getUserInfo());
			}
		});

        // 目标设置
        btn_goal_setting = (RelativeLayout) v.findViewById(R.id.btn_goal_setting);
        btn_goal_setting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DevGoalSettingActivity.class);
                getActivity().startActivity(intent);
            }
        });
		
		//重连
		btn_reconect = (RelativeLayout) v.findViewById(R.id.btn_reconect);
		btn_reconect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored unless bleConnectFail marked the button selected.
				if (!btn_reconect.isSelected()) {
					return;
				}
				String bleAddress = SharedPreferenceUtils.getInstance().getBlueToothAddress(1);
				// With a stored address and no link, the button reconnects if Bluetooth is on. If
				// already connected, it only re-syncs the button look.
				if (!TextUtils.isEmpty(bleAddress)) {
                    if (!BleDeviceProxy.getInstance(1).isConnectOk()) {
                        if (BleDeviceProxy.getInstance(1).isBleEnabled()) {
                            BleDeviceProxy.getInstance(1).reset();
                            BleDeviceProxy.getInstance(1).InitContinusConnectTime();
                            BleDeviceProxy.getInstance(1).connect(bleAddress);
                        } else {
							Toast.makeText(getActivity(), getString(R.string.wanka_266), Toast.LENGTH_SHORT).show();
						}
					}else {
                        if (BleDeviceProxy.getInstance(1).isConnectOk()) {
                            bleConnectSuccess();
                        } else if (BleDeviceProxy.getInstance(1).isConnectIng()) {
                            bleConnectting();
                        } else {
                            bleConnectFail();
                        }
					}
				}else {
					// With no stored address, the button acts like binding: it either shows a
					// toast or opens the search screen.
					if (!BleDeviceProxy.getInstance(1).isBleEnabled()) {
						Toast.makeText(getActivity(), getString(R.string.wanka_266), Toast.LENGTH_SHORT).show();
					}else {
						BleDeviceProxy.getInstance(1).reset();
                        deviceProxy.registerDeviceListener(bleDeviceListener);
						Intent intent = new Intent(getActivity(), BluetoothSearchActivity.class);
						getActivity().startActivity(intent);
					}
				}
			}
		});

		tv_nowday_sport_sum = (TextView) v.findViewById(R.id.tv_nowday_sport_sum);
		tv_date = (TextView) v.findViewById(R.id.tv_date);
		tv_nowday_sleep_sum = (TextView) v.findViewById(R.id.tv_nowday_sleep_sum);
		tv_sport_target = (TextView) v.findViewById(R.id.tv_sport_target);
		tv_sport_distance = (TextView) v.findViewById(R.id.tv_sport_distance);
		tv_sport_calories = (TextView) v.findViewById(R.id.tv_sport_calories);
		tv_sport_time = (TextView) v.findViewById(R.id.tv_sport_time);
		tv_sleep_target = (TextView) v.findViewById(R.id.tv_sleep_target);
		tv_sleep_time = (TextView) v.findViewById(R.id.tv_sleep_time);
		tv_sleep_other_sleep = (TextView) v.findViewById(R.id.tv_sleep_other_sleep);
		tv_sleep_deep_sleep = (TextView) v.findViewById(R.id.tv_sleep_deep_sleep);
		iv_battary_status = (ImageView) v.findViewById(R.id.iv_battary_status);
		tv_reconect = (TextView) v.findViewById(R.id.tv_reconect);
		tv_dev_sport_bond_wrist = (TextView) v.findViewById(R.id.tv_dev_sport_bond_wrist);
		home_yundongmapan_Home_SportCircle_View = (Home_Circle_View) v.findViewById(R.id.home_yundongmapan_Home_SportCircle_View);
		home_yundongmapan_Home_SleepCircle_View = (Home_Circle_View) v.findViewById(R.id.home_yundongmapan_Home_SleepCircle_View);
		
		// The ring colors are read as string resources.
		home_yundongmapan_Home_SportCircle_View.setColor(getResources().getString(R.string.circle_sport_color));
		home_yundongmapan_Home_SleepCircle_View.setColor(getResources().getString(R.string.circle_sleep_color));
        home_yundongmapan_Home_SportCircle_View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TodaySportActivity.class);
                intent.putExtra("date", TimeUtil.long2String(System.currentTimeMillis(), "yyyy-MM-dd"));
                // The activity receives the currently held record as an extra, so it shows
                // whatever initData last loaded.
                intent.putExtra("SportData", sportData);
                getActivity().startActivity(intent);
            }
        });
        home_yundongmapan_Home_SleepCircle_View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TodaySleepActivity.class);
                intent.putExtra("date", TimeUtil.long2String(System.currentTimeMillis(), "yyyy-MM-dd"));
                intent.putExtra("SleepData", sleepData);
                getActivity().startActivity(intent);
            }
        });
	}

    /**
     * Each view fires a fixed banner state. The two loop buttons repost their runnable every 10
     * 000 ms, and the top-message loop first waits 5000 ms. They keep running until onDestroyView
     * clears mHandler.
     */
    private void test(View v) {
        v.findViewById(R.id.test_show_loading).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPtrLayout.showLoading(R.string.ptr_connecting, true, 0);
            }
        });
        v.findViewById(R.id.test_show_zero).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPtrLayout.showZero();
            }
        });
        v.findViewById(R.id.test_show_top).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPtrLayout.showTopMsg(R.string.ptr_dev_unbind, false);
            }
        });
        v.findViewById(R.id.test_show_loading_loop).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mPtrLayout.showLoading(R.string.ptr_connecting, true, 0);
                        mHandler.postDelayed(this, 10000);
                    }
                });
            }
        });
        v.findViewById(R.id.test_show_top_loop).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPtrLayout.showTopMsg(R.string.ptr_dev_unbind, false);
                        mHandler.postDelayed(this, 10000);
                    }
                }, 5000);

            }
        });
        v.findViewById(R.id.test_show_complete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPtrLayout.showComplete(R.string.ptr_sync_success, false);
            }
        });
    }

	private boolean hasBindBle() {
		// A device counts as bound when the stored address for index 1 is neither null nor empty.
		String blueAddress = SharedPreferenceUtils.getInstance().getBlueToothAddress(1);
		return !TextUtils.isEmpty(blueAddress);
	}

	
	/**
	 * 分享功能
	 */
	public void share() {
		// The chart and the data info views are stacked into one bitmap. It has the chart's width
		// and both heights added together, on a white RGB_565 background, with the info view drawn
		// starting at the chart's height.
		View clipChart = FindView.byId(getView(), R.id.ll_chart);
		View clipDataInfo = FindView.byId(getView(), R.id.clip_data_info);

		//获取cache的截图
		clipChart.setDrawingCacheEnabled(true);
		clipDataInfo.setDrawingCacheEnabled(true);
		Bitmap bmA = clipChart.getDrawingCache();
		Bitmap bmB = clipDataInfo.getDrawingCache();

		//创建等size的截图
		Bitmap clipBm = Bitmap.createBitmap(bmA.getWidth(), bmA.getHeight() + bmB.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(clipBm);
		Paint paint = new Paint();
		canvas.drawRGB(255, 255, 255);
		canvas.drawBitmap(bmA, 0, 0, paint);
		canvas.drawBitmap(bmB, 0, bmA.getHeight(), paint);

		//关闭cache
		clipChart.setDrawingCacheEnabled(false);
		clipDataInfo.setDrawingCacheEnabled(false);

		//回收内存
		System.gc();
	}
	
	
	
	/**
	 * The new text is applied when the first animation ends, and the second animation starts 20 ms
	 * later through mHandler. Clearing mHandler in onDestroyView therefore cancels this step.
	 */
	private void num_sport_change(final SpannableStringBuilder textString) {
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.number_change_anim1);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				tv_nowday_sport_sum.setText(textString);
				
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						tv_nowday_sport_sum.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.number_change_anim2));
					}
				}, 20);
			}
		});
		tv_nowday_sport_sum.startAnimation(animation);
	}

	
	/**
	 * Same two-stage swap as num_sport_change, applied to the sleep total.
	 */
	private void num_sleep_change(final Spanned textString) {
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.number_change_anim1);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				tv_nowday_sleep_sum.setText(textString);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						tv_nowday_sleep_sum.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.number_change_anim2));
					}
				}, 20);
			}
		});
		tv_nowday_sleep_sum.startAnimation(animation);
	}

	public ADaySportData getSportData() {
		return sportData;
	}
	
	public String getSleepData() {
		// The sleep length is divided by 60 twice, so 27000 gives "7.5", with no fixed decimal
		// count.
		return  sleepData.getTotalSleepLenth()/60.0/60+"";
	}
	
	public String getShorSleepData() {
		// Shallow sleep is converted the same way as getSleepData, but formatted to one decimal.
		// 5400 gives "1.5".
		return String.format("%.1f",sleepData.getTotalShallowLenth()/60.0/60);
	}
	
	public int getGoal() {
		// Returns 1 when today's steps have reached the goal, including an exact match (8000 vs
		// 8000), and 0 otherwise.
		return sportData.getTotalSteps() >=App.getInstance().getUserInfo().getSport_goal()?1:0;
	}


    /**
     * Time of the last enable-transfer command. onRefreshStart uses it to hold that command to at
     * most once per minute.
     */
    private long lastSendEnableGsDataTransTime;
    public String getSleepTimeString() {//总睡眠时长
        // The styled sleep text is turned into a plain string, so the size and color spans are
        // dropped.
        return SpanUtil.getTimeSpanned(sleepData.getTotalSleepLenth(), 20.0f, Color.BLACK, 10.0f,Color.BLACK).toString();
    }

    public String getDistance() {
        return UnitHelper.toDistanceForDev(sportData.getTotalDistance());
    }

    /**
     * When false, changePtrLayoutState leaves the banner alone on a connected link. Only the
     * refresh path sets it false.
     */
    private boolean shouldHideTopMsgWhenConnectOk=true;
}
