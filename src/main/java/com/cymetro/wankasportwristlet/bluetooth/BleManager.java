/*
 * Singleton that links the app to a wristlet and a scale over BLE and sends all traffic for both
 * through one shared TransDataQueue. Callers build requests through SendHelper, which wraps each
 * payload in a TransData and queues it; scale requests are marked with setProduct_id(3). The queue
 * reports sends, final failures and received blocks to transDataQueueListener, which posts them
 * onto handler, where they are dispatched by product id and data type. The two BleDeviceProxy
 * listeners react to connects by scheduling the first requests after getSendBleDataDelay() and
 * arming 15-second timeouts that drop the link if no device info comes back. Received blocks are
 * parsed into entities, stored through the table managers and announced by broadcast; sport and
 * sleep data are uploaded once blocks stop arriving for 5 s.
 */
package com.cymetro.wankasportwristlet.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.cymetro.common.util.DateTimeUtil;
import com.cymetro.common.util.MyLog;
import com.cymetro.common.util.TimeRender;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.bluetooth.trans.TransBlock;
import com.cymetro.wankasportwristlet.bluetooth.trans.TransBlockQueue;
import com.cymetro.wankasportwristlet.bluetooth.trans.TransData;
import com.cymetro.wankasportwristlet.bluetooth.trans.TransDataQueue;
import com.cymetro.wankasportwristlet.bluetooth.trans.TransPacket;
import com.cymetro.wankasportwristlet.bluetooth.trans.TransPacketQueue;
import com.cymetro.wankasportwristlet.bluetooth.trans.TransQueue;
import com.cymetro.wankasportwristlet.bluetooth.trans.TransUnit;
import com.cymetro.wankasportwristlet.common.upload.UploadService;
import com.cymetro.wankasportwristlet.entity.Battery_Info_Struct;
import com.cymetro.wankasportwristlet.entity.BodyFat;
import com.cymetro.wankasportwristlet.entity.Call_notice_struct;
import com.cymetro.wankasportwristlet.entity.Dev_Cheng_weight_struct;
import com.cymetro.wankasportwristlet.entity.Dev_Info_Struct;
import com.cymetro.wankasportwristlet.entity.Dev_cheng_user_N;
import com.cymetro.wankasportwristlet.entity.Email_notice_struct;
import com.cymetro.wankasportwristlet.entity.Free_notice_struct;
import com.cymetro.wankasportwristlet.entity.Message_notice_struct;
import com.cymetro.wankasportwristlet.entity.Send_Alarm_Info_Struct;
import com.cymetro.wankasportwristlet.entity.Send_Bt_NeedPair_T;
import com.cymetro.wankasportwristlet.entity.Send_Dev_Setting_Struct;
import com.cymetro.wankasportwristlet.entity.Send_Time_Sync_Struct;
import com.cymetro.wankasportwristlet.entity.Send_User_Info_Struct;
import com.cymetro.wankasportwristlet.entity.Send_cheng_checkcode;
import com.cymetro.wankasportwristlet.entity.Send_cheng_userinfo;
import com.cymetro.wankasportwristlet.entity.Sport_Info_Struct;
import com.cymetro.wankasportwristlet.entity.UserInfo;
import com.cymetro.wankasportwristlet.entity.Wanka_WristSleepRaw;
import com.cymetro.wankasportwristlet.sql.DbHelper;
import com.cymetro.wankasportwristlet.sql.greendao.Family;
import com.cymetro.wankasportwristlet.sql.table.BodyFatManager;
import com.cymetro.wankasportwristlet.sql.table.DaySummaryManager;
import com.cymetro.wankasportwristlet.sql.table.FamilyManager;
import com.cymetro.wankasportwristlet.sql.table.MemberManager;
import com.cymetro.wankasportwristlet.sql.table.SourceSleepDBManager;
import com.cymetro.wankasportwristlet.sql.table.SportDBManager;
import com.cymetro.wankasportwristlet.util.ChatNotificationUtil;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;
import com.cymetro.wankasportwristlet.util.TimeUtil;
import com.cymetro.wankasportwristlet.util.sleepdataAnalysis.SleepArithmeticUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

public class BleManager {
	private Context context;
	private String TAG = getClass().getSimpleName();
	/**
	 * Each init flag makes its init method run only once. Nothing in this class sets a flag back
	 * to false, so later calls to Wrist_init or Cheng_init are ignored, even after clean.
	 */
	private boolean wrist_inited = false;
	private static BleManager instance = null;
	private boolean cheng_inited = false;

	/** 延迟时间 */
	private static final int MIN_SEND_BLEDATA_DELAY = 5000,
			MAX_SEND_BLEDATA_DELAY = 8000;
	/** 若发送失败,发送作下一次调整 */
	private static int sendBleDataDelay = MIN_SEND_BLEDATA_DELAY;
	/**
	 * The value is the wait between a link coming up and its first queued request (see
	 * deviceConnectOk). It is static, so one value covers both devices.
	 */
	public synchronized static int getSendBleDataDelay() {
		Log.e("BleManager", "getSendBleDataDelay =" + sendBleDataDelay);
		return sendBleDataDelay;
	}
	/** 若发送失败,发送作下一次调整 */
	public synchronized static int adjustSendBleDataDelay() {
		// Each failed device-info request adds 500 ms, capped at MAX_SEND_BLEDATA_DELAY. 5000
		// becomes 5500, 6000 and so on, and reaches 8000 after six failures, where it stays. Only
		// dataSendFailed calls this.
		sendBleDataDelay += 500;
		sendBleDataDelay = Math.min(sendBleDataDelay, MAX_SEND_BLEDATA_DELAY);
		Log.e("BleManager", "adjustSendBleDataDelay =" + sendBleDataDelay);
		return sendBleDataDelay;
	}
	/**
	 * Lazy singleton guarded by the class lock. The constructor is private, so every caller shares
	 * this one instance and with it the queue, the proxies and the handler.
	 */
	public synchronized static BleManager getInstance() {
		if (instance == null) {
			instance = new BleManager();
		}
		return instance;
	}

	private BleManager() {
	}

	/**
	 * sendHelper is already set by its field initialiser, so the null branch is only a guard.
	 * SendHelper is an inner class and queues into this instance's transDataQueue.
	 */
	public synchronized SendHelper getSendHelper() {
		if (sendHelper == null) {
			sendHelper = new SendHelper();
		}
		return sendHelper;
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that first calls getInstance.
	 * Every runnable posted in this class runs on that thread, including received-block handling
	 * and the upload runnables, so mFirstLeftBlock and each UploadRunnable's set are only touched
	 * there.
	 */
	private Handler handler = new Handler();
	private SendHelper sendHelper = new SendHelper();

	/**
	 * Both log helpers have empty bodies, so every logd and loge message in this class is
	 * discarded. Only the Log and MyLog calls produce output.
	 */
	protected void logd(String string) {
	}

	protected void loge(String string) {
	}

	/**
	 * One queue serves both devices. Callbacks are split by product id, and on disconnect it is
	 * cleared with condition 1 for the wristlet or 3 for the scale.
	 */
	private TransDataQueue transDataQueue;
	private BleDeviceProxy wrist_deviceProxy;
	private BleDeviceProxy cheng_deviceProxy;

	public BleDeviceProxy Wrist_getDeviceProxy() {
		return wrist_deviceProxy;
	}

	public BleDeviceProxy Cheng_getDeviceProxy() {
		return cheng_deviceProxy;
	}

	/** 手环初始化 */
	public void Wrist_init(Context context,
			BleDeviceProxy.BleDeviceListener outDeviceListener) {
		// Builds the wristlet proxy and registers the caller's listener before
		// wrist_bleDeviceListener. It connects to the address saved under key 1 if there is one,
		// makes sure the shared queue exists and listens to it, and registers mReceiver. It then
		// runs Cheng_init, so one call sets up both devices; the queue is started there, not here.
		if (wrist_inited == false) {
			this.context = context;
			// Both proxies are built with argument 1. setDev_kind tells them apart (1 for the
			// wristlet, 3 for the scale), matching the keys passed to getBlueToothAddress.
			wrist_deviceProxy = new BleDeviceProxy(1);
			wrist_deviceProxy.init(context);
			wrist_deviceProxy.setDev_kind(1);
			
			if (outDeviceListener != null) {
				wrist_deviceProxy.registerDeviceListener(outDeviceListener);
			}
			wrist_deviceProxy.registerDeviceListener(wrist_bleDeviceListener);
			String address = SharedPreferenceUtils.getInstance().getBlueToothAddress(1);
			if (!StringUtils.isEmpty(address)) {
				wrist_deviceProxy.connect(address);
			}			

			// The queue may already exist, because init builds it before calling this method; in
			// that case this branch is skipped.
			if (transDataQueue == null) {
				TransPacketQueue sender = new TransPacketQueue(
						cheng_deviceProxy);//传入chengdeviceProxy
				TransBlockQueue auBlockQueue = new TransBlockQueue(sender);
				transDataQueue = new TransDataQueue(auBlockQueue);
			}

			transDataQueue.setTransDataQueueListener(transDataQueueListener);

			IntentFilter intentfilter = new IntentFilter();
			intentfilter
					.addAction("ACTION_APP_DID_ENTER_BACKGROUND_1MIN");
			intentfilter.addAction("ACTION_APP_DID_ENTER_FORGROUND");
			intentfilter.addAction(Intent.ACTION_SCREEN_OFF);
			// mReceiver is registered only here, so clean must not run before Wrist_init has.
			context.registerReceiver(mReceiver, intentfilter);
			wrist_inited = true;
			Cheng_init(context, null);
		}
	}
	/**秤初始化*/
	public void Cheng_init(Context context,
			BleDeviceProxy.BleDeviceListener outDeviceListener){
		// Same steps for the scale, using address key 3. This method also starts the queue, so
		// queued sends can only begin once it has run.
		if(cheng_inited == false){
			this.context = context;
			cheng_deviceProxy = new BleDeviceProxy(1);
			cheng_deviceProxy.init(context);
			cheng_deviceProxy.setDev_kind(3);
			
			if (outDeviceListener != null) {
				cheng_deviceProxy.registerDeviceListener(outDeviceListener);
			}
			cheng_deviceProxy.registerDeviceListener(cheng_bleDeviceListener);
			String address = SharedPreferenceUtils.getInstance().getBlueToothAddress(3);
			if (!StringUtils.isEmpty(address)) {
				cheng_deviceProxy.connect(address);
			}			

			if (transDataQueue == null) {
				TransPacketQueue sender = new TransPacketQueue(
						cheng_deviceProxy);
				TransBlockQueue auBlockQueue = new TransBlockQueue(sender);
				transDataQueue = new TransDataQueue(auBlockQueue);
				transDataQueue.setTransDataQueueListener(transDataQueueListener);			
			}
			transDataQueue.start();
			cheng_inited = true;
		}
	}

	public void init(Context context) {
		// When neither device is set up yet, a fresh queue is built first. Wrist_init then
		// attaches transDataQueueListener to it, Cheng_init starts it, and start is called once
		// more here.
		if (cheng_inited == false || wrist_inited == false) {
			TransPacketQueue sender = new TransPacketQueue(cheng_deviceProxy);
			TransBlockQueue auBlockQueue = new TransBlockQueue(sender);
			transDataQueue = new TransDataQueue(auBlockQueue);
			Wrist_init(context, null);
			Cheng_init(context, null);
			transDataQueue.start();
		}
	}

	/** 清理资源 */
	public void clean() {
		// Precondition: Wrist_init has run, because both the context and the receiver registration
		// come from it.
		context.unregisterReceiver(mReceiver);
		transDataQueue.clear(BleConst.CLEAR_ALL_DATA_FOR_QUEUE);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The action strings are defined by the app. Background after a minute, or screen off,
			// turns gesensor transfer off on the wristlet; foreground turns it back on. Both go
			// through sendEnableGsTranse, which waits until 5 s after the last connect.
			if (action
					.equals("ACTION_APP_DID_ENTER_BACKGROUND_1MIN")
					|| action.equals(Intent.ACTION_SCREEN_OFF)) {
				logd("进入后台或灭屏了");

				logd("灭屏或关闭后台，关段设备的gesensor数据传输");
				sendEnableGsTranse(false);
			} else if (action.equals("ACTION_APP_DID_ENTER_FORGROUND")) {
				logd("进入前台了");

				logd(" 进入前台，开启gesensor数据传输");
				sendEnableGsTranse(true);
			}
		}
	};

	/** 清除发送缓存 */
	public void clearTransQueue(int trans_queue_condition) {
		// Conditions used in this class are 1 on wristlet disconnect, 3 on scale disconnect and
		// BleConst.CLEAR_ALL_DATA_FOR_QUEUE in clean. What each condition removes is decided
		// inside TransDataQueue.
		transDataQueue.clear(trans_queue_condition);
	}

	/** 处理发送需要回应队列得监听器 */
	private TransDataQueue.TransDataQueueListener transDataQueueListener = new TransDataQueue.TransDataQueueListener() {

		// Each callback hands its TransData or block to handler via post. The business handling in
		// dataSendSuccess, dataSendFailed and blockOfDataRecvSuccess therefore runs on the handler
		// thread, not the caller's.
		@Override
		public void transQueuRcvUnitSuccess(TransQueue fromQueue, TransUnit tu) {
			TransData transData = (TransData) tu;
			logd("成功收到了一个data: " + transData);
		}

		@Override
		public void transQueuSendUnitFullFailed(final TransQueue fromQueue,
				TransUnit tu) {
			final TransData transData = (TransData) tu;
			logd("一个data彻底发送失败了:" + transData);
			// On a final failure the queue is told to send its next unit right away, while the
			// failure handling is only posted. dataSendFailed can therefore run after the next
			// unit has gone out, and a re-queued unit lands behind it.
			handler.post(new Runnable() {

				@Override
				public void run() {
					dataSendFailed(transData);
				}
			});
			fromQueue.checkAndSendNext();
		}

		@Override
		public void transQueuSendUnitSuccess(TransQueue fromQueue, TransUnit tu) {
			final TransData transData = (TransData) tu;
			// 检查队列是否还要下一个TransData要处理
			logd("一个data发送成功了:" + transData);
			// Same order as on failure: the next unit is kicked first, and the success handling
			// (timeout cancel, broadcasts) runs later on the handler.
			fromQueue.checkAndSendNext();
			handler.post(new Runnable() {

				@Override
				public void run() {
					dataSendSuccess(transData);
				}
			});
		}

		@Override
		public void dataQueueRcvBlockOfDataSuccess(TransDataQueue transQueue,
				final TransData transData, final TransBlock transBlock) {
			logd("收到了data的一个block");
			// blockOfDataRecvSuccess posts once more, so a received block is handled two handler
			// turns after this callback.
			handler.post(new Runnable() {

				@Override
				public void run() {
					blockOfDataRecvSuccess(transBlock);
				}

			});

		}
	};
	
	/*-------------------------------------------设备基础----------Start-----------------------*/
	
	/** 等待设备信息超时则断开连接 */
	private Runnable waitDevInfoTimeoutRunnable = new Runnable(){

		@Override
		public void run() {
			// Armed after a wristlet device-info request. If nothing cancels it within 15 s, the
			// link is dropped. disconnect gets false while no wristlet address is saved (the
			// first-binding path) and true once one is.
			logd("等待电池信息超时，断开连接");
			if(SharedPreferenceUtils.getInstance().getBlueToothAddress(1).equals("")){
				wrist_deviceProxy.disconnect(false);
			}else{
				wrist_deviceProxy.disconnect(true);
			}
		}
	
	};
	
	public void beginWaitDevInfoTimeout() {
		// Removing first means re-arming restarts the full 15000 ms window instead of leaving two
		// timers running.
		handler.removeCallbacks(waitDevInfoTimeoutRunnable);
		handler.postDelayed(waitDevInfoTimeoutRunnable, 15000);
	}

	public void cancelWaitDevInfoTimeout() {
		handler.removeCallbacks(waitDevInfoTimeoutRunnable);
	}
	
	private Runnable waitChengInfoTimeoutRunnable = new Runnable(){
		@Override
		public void run(){
			// Scale counterpart of waitDevInfoTimeoutRunnable, keyed on saved address 3. It is
			// cancelled when a scale device-info block arrives in handleRcvdBlock, or when the
			// request finally fails.
			logd("等待称的设备信息");
			if(SharedPreferenceUtils.getInstance().getBlueToothAddress(3).equals("")){
				cheng_deviceProxy.disconnect(false);
			}else{
				cheng_deviceProxy.disconnect(true);
			}
		}
	};
	
	public void beginChengDevInfoTimeout(){
		handler.removeCallbacks(waitChengInfoTimeoutRunnable);
		handler.postDelayed(waitChengInfoTimeoutRunnable, 15000);
	}
	public void cancelChengDevInfoTimeout(){
		handler.removeCallbacks(waitChengInfoTimeoutRunnable);
	}
	
	/** 首次绑定连接后请求设备信息 */
	private Runnable boundConnectInitSendRunnable = new Runnable(){

		@Override
		public void run() {
			// Posted when the wristlet connects with no saved address. It asks only for device
			// info and arms the timeout; reConnectInitSend sends the fuller set once an address
			// exists.
			getSendHelper().getDevInfo();
			beginWaitDevInfoTimeout();
		}	
	};

	private Runnable cheng_boundConnectInitSendRunnable = new Runnable(){
		
		@Override
		public void run() {
			// Scale first-binding path. cheng_reConnectInitSendRunnable below takes the same two
			// steps, so the two differ only in which one deviceConnectOk posts.
			Log.d("liu", "请求设备信息");
			getSendHelper().get_Cheng_DevInfo();
			beginChengDevInfoTimeout();
		}	
	};

	private Runnable reConnectInitSendRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Kept in a field so that deviceConnectOk and deviceDisconnected can remove a pending
			// post by identity.
			reConnectInitSend();
		}
		
	};
	
	private Runnable cheng_reConnectInitSendRunnable = new Runnable(){

		@Override
		public void run() {
			getSendHelper().get_Cheng_DevInfo();
			beginChengDevInfoTimeout();
		}
	};

	/** 发送了需要回应的TransData成功了 */
	private void dataSendSuccess(TransData transData) {
		// Data types here are the ones the requests were built with.
		if(transData.getProduct_id() == BleConst.BLE_DEV_KIND_WRIST){//手环产品
			 // For the wristlet: a device-info success cancels the 15 s timeout. Setting, alarm
			 // and free-notice successes broadcast ACTION_SETTING_SUCCESS with their type. A
			 // pairing success broadcasts both the password-sent and the connect-success actions.
			 switch (transData.getData_type()) {
			case BleConst.DATA_TYPE_DEVINFO:
				logd("设备信息请求发送成功,取消超时断开");
				cancelWaitDevInfoTimeout();
				break;
			case BleConst.DATA_TYPE_SETTING:
			case BleConst.DATA_TYPE_ALARM:
			case BleConst.DATA_TYPE_FREE_NOTICE: {
				Intent intent = new Intent("ACTION_SETTING_SUCCESS")
						.putExtra("type", (byte) (transData.getData_type() & 0xff));
				App.getInstance().sendBroadcast(intent);
				break;
			}
			case BleConst.DATA_TYPE_PAIR_CONNECT: {
				Intent intent = new Intent(
						"ACTION_BOUND_PAIRE_PWD_SEND_SUCCESS");
				App.getInstance().sendBroadcast(intent);

				Intent intent2 = new Intent("ACTION_INTENT_BLUECONNSUCCESS");
				App.getInstance().sendBroadcast(intent2);
				break;
			}
			default:
				break;
			}
		}else if(transData.getProduct_id() == BleConst.BLE_DEV_KIND_SCALE){
			switch (transData.getData_type()) {
			case BleConst.CHENG_DATA_TYPE_TIME:{
				Log.d("liu","发送time成功");
				Intent intent = new Intent("ACTION_CHENG_SEND_TIME_SUCCESS");
				App.getInstance().sendBroadcast(intent);
				break;
			}
			case BleConst.CHENG_DATA_TYPE_USERINFO:{
				Log.d("liu","发送家庭成员成功");
				Intent intent = new Intent("ACTION_CHENG_GET_CHENG_USERINFO_SUCCESS");
				App.getInstance().sendBroadcast(intent);
				break;
			}
			case BleConst.CHENG_DATA_TYPE_PAIR:{
				Log.d("liu", "匹配成功");
				// A successful scale pairing at once queues a time sync built from a default
				// Send_Time_Sync_Struct. That request's own result comes back through these same
				// success and failure methods.
				getSendHelper().send_Cheng_TimeSync(new Send_Time_Sync_Struct());
				Intent intent = new Intent("ACTION_BOUND_CHENG_PWD_SEND_SUCCESS");
				App.getInstance().sendBroadcast(intent);
				Intent intent2 = new Intent("ACTION_CHENG_INTENT_BLUECONNSUCCESS");
				App.getInstance().sendBroadcast(intent2);
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Handles a TransData the queue gave up on. Scale time and pairing failures are broadcast. A
	 * scale device-info request failure lengthens the delay and disconnects, as for the wristlet.
	 * A member-list failure resends the stored list while the scale stays connected.
	 */
	private void dataSendFailed(TransData transData) {
		if(transData.getProduct_id() == BleConst.BLE_DEV_KIND_WRIST){
			int blockType = transData.getData_type();
			// Only the device-info request raises the delay and drops the link. Other wristlet
			// failures are ignored except 112.
			if (BleConst.DATA_TYPE_DEVINFO == blockType && transData.getCmd_type() == BleConst.CMD_REQUEST_TYPE) {
				logd("设备信息请求命令发送超时了，主动断开连接");
				// Raising the delay here makes the next connection wait 500 ms longer before its
				// first request (see deviceConnectOk).
				adjustSendBleDataDelay();
				cancelWaitDevInfoTimeout();

				if(SharedPreferenceUtils.getInstance().getBlueToothAddress(1).equals("")){
					wrist_deviceProxy.disconnect(false);
				}else{
					wrist_deviceProxy.disconnect(true);
				}			

			}else if(transData.getData_type() == 112){
				if(ChatNotificationUtil.getInstance().isActivityInFront("com.cymetro.wankasportwristlet")){
					logd("使能gesensor数据失败了，");
					transDataQueue.putForSend(transData);
				}
			}
		}
		else if(transData.getProduct_id() == BleConst.BLE_DEV_KIND_SCALE){
			switch (transData.getData_type()) {
			case BleConst.CHENG_DATA_TYPE_TIME:{
				Log.d("liu","发送time 不成功");
				Intent intent = new Intent("ACTION_CHENG_SEND_TIME_FAIL");
				App.getInstance().sendBroadcast(intent);
				break;
			}
			case BleConst.CHENG_DATA_TYPE_DEVINFO:{
				Log.d("liu","蓝牙称请求数据超时");
				//跟上面手环差不多
				if(transData.getCmd_type() == BleConst.CMD_REQUEST_TYPE){
					adjustSendBleDataDelay();
					cancelChengDevInfoTimeout();
					if(SharedPreferenceUtils.getInstance().getBlueToothAddress(3).equals("")){
						cheng_deviceProxy.disconnect(false);
					}else{
						cheng_deviceProxy.disconnect(true);
					}
				}
				break;
			}
			case BleConst.CHENG_DATA_TYPE_PAIR:{
				Log.d("liu","匹配bu成功");
				Intent intent = new Intent("ACTION_BOUND_CHENG_PWD_SEND_FAIL");
				App.getInstance().sendBroadcast(intent);
				break;
			}
			case BleConst.CHENG_DATA_TYPE_USERINFO:{
				Log.d("liu","发送家庭成员bu成功");
				//发送家庭成员失败之后，看看蓝牙是否是连接着的，如果是连着的重新发送
				if(!TextUtils.isEmpty(SharedPreferenceUtils.getInstance().getBlueToothAddress(3)) && cheng_deviceProxy != null && cheng_deviceProxy.isConnectOk()){
					Log.d("liu","发送家庭成员bu成功，但是秤蓝牙地址不为空，并且蓝牙是连着的，重新发送用户信息");
					 getSendHelper().send_Cheng_UserInfo_todev((ArrayList<Send_cheng_userinfo>)MemberManager.getSend_cheng_userinfoList());
				}
				break;
			}
			default:
				break;
			}
		}
	}

	/** 接收到完整的block */
	private void blockOfDataRecvSuccess(final TransBlock transBlock) {
		// A second post hop; dataQueueRcvBlockOfDataSuccess has already posted onto handler.
		logd("成功收到了从设备侧传来的block" + transBlock);
		handler.post(new Runnable() {

			@Override
			public void run() {
				handleRcvdBlock(transBlock);
			}
		});
	}

	/** 真正的业务处理 */
	private void handleRcvdBlock(TransBlock block) {
		// Wristlet block types go to the handleRcvdBlock_* methods below; scale blocks are handled
		// inline by type. Unknown types are ignored.
		if(block.getProduct_id() == BleConst.BLE_DEV_KIND_WRIST){
			switch (block.getData_type()) {
			case BleConst.DATA_TYPE_DEVINFO:
				handleRcvdBlock_DevInfo(block);
				break;
			case BleConst.DATA_TYPE_BATTERY_INFO:
				handleRcvdBlock_BatteryInfo(block);
				break;
			case BleConst.DATA_TYPE_SPORT:
				handleRcvdBlock_SportInfo(block);
				break;
			case BleConst.DATA_TYPE_SLEEP:
				handleRcvdBlock_SleepInfo(block);
				break;
			case BleConst.DATA_TYPE_GET_STEPSUM:
				handleRcvdBlock_SportSum(block);
				break;
			default:
				break;
			}
		}
		else if(block.getProduct_id() == BleConst.BLE_DEV_KIND_SCALE){
			switch (block.getData_type()) {
			case BleConst.CHENG_DATA_TYPE_DEVINFO:{
			// Any scale device-info block stops the 15 s scale timeout, even one too short to
			// parse.
			cancelChengDevInfoTimeout();
			byte[] payload = block.getPayload();
				// Only the first 18 bytes are parsed. Shorter payloads are dropped without a
				// broadcast.
				if(payload != null && payload.length >= 18){
					//绑定设备
					byte[] devInfo = new byte[18];
					System.arraycopy(payload, 0, devInfo, 0, 18);
					Dev_Info_Struct dev_Info_Struct = Dev_Info_Struct.parseDevInfo(devInfo);
					dev_Info_Struct.setDeviceType(2);
					App.getInstance().getUpgradeInfoEntity().addDevEntity(dev_Info_Struct);
					App.getInstance().sendBroadcast(new Intent("ACTION_OBTAIN_DEVINFO_SUCCESS"));

					// No saved scale address means a first binding: the UI gets the device's user
					// id as a String extra. With an address saved, a device user id equal to the
					// family id leads to sendChengCode. Otherwise the mismatch is flagged in
					// preferences and broadcast with user_id in its own type, not as a String, so
					// receivers read the two actions differently.
					if(TextUtils.isEmpty(SharedPreferenceUtils.getInstance().getBlueToothAddress(3))){
						Intent intent = new Intent("ACTION_GATT_CHENG_DEV_INFO");
						intent.putExtra("user_id", "" + block.getBlockHeadPacket().getDataHead().getUser_id());
						App.getInstance().sendBroadcast(intent);
					}else{
							// 设备返回的user_id与当前家庭id一致时发送校验码
							if(FamilyManager.getFamily().getFamilyId().toString().equals("" + block.getBlockHeadPacket().getDataHead().getUser_id())){
								sendChengCode();
							}else{
								SharedPreferenceUtils.getInstance().setHaveChengCode(true);
								Intent intent = new Intent("ACTION_CHENG_DIF_HOME_RECON_PAIR");
								intent.putExtra("user_id", block.getBlockHeadPacket().getDataHead().getUser_id());
								App.getInstance().sendBroadcast(intent);
							}
					}				
				}
				break;
			}
			case BleConst.CHENG_DATA_TYPE_WEIGHT:{
				//处理设备传过来的体脂数据，每32字节一条
				Log.d("liu",""+block.getPayload().length);
				// The payload holds 32-byte records and a trailing remainder is ignored; 70 bytes
				// yields records at offsets 0 and 32 and drops the last 6. A record that fails to
				// parse ends the loop, so the records after it are skipped too.
				for(int i = 0 ; i < block.getPayload().length / 32 ; i ++){
					byte []  weigetbyte = new byte[32];
					System.arraycopy(block.getPayload(), i * 32, weigetbyte, 0, 32);
					
					Dev_Cheng_weight_struct dStruct = Dev_Cheng_weight_struct.parseDev_Cheng_weight_struct(weigetbyte);
					
					if(dStruct == null){
						Log.d("liu","体制信息是空");
						break;
					}
					Log.d("liu",dStruct.toString());

					// set bodyFat信息
					BodyFat bodyFat = dStruct.toBodyFat();
					
					// processBodyFat decides whether the reading is stored. The raw struct
					// broadcast below goes out for every parsed record either way.
					processBodyFat(bodyFat);

					// 发送广播, 通知体脂界面.
					Intent intent = new Intent("com.wanka.bluetooth.ACTION_GATT_BODYFATINFO");
					intent.putExtra("Dev_Cheng_weight_struct", dStruct);
					App.getInstance().sendBroadcast(intent);			
							
					Log.e("蓝牙秤", dStruct.toString());
				}	//处理多包的for循环结束
				break;
			}
			case BleConst.CHENG_DATA_TYPE_USERINFO:{
				ArrayList<Send_cheng_userinfo> cheng_userinfos = new ArrayList<Send_cheng_userinfo>();
				// N is taken from the head packet's argv here, not from the payload as in
				// CHENG_DATA_TYPE_USER_N.
				Dev_cheng_user_N n = new Dev_cheng_user_N(block.getBlockHeadPacket().getDataHead().getArgv());
			
				byte[] userinfos =  block.getPayload();
				int index = 0;
				// Splits the payload into items of getItemSize() bytes. A short tail is counted
				// but not parsed, so a payload of two and a half items yields two users. index
				// advances even for the tail, so offsets are always index times item size.
				for (int left = userinfos.length; left > 0;) {
					int this_len = Math.min(left, Send_cheng_userinfo.getItemSize());
					left = left - this_len;
					if (this_len >= Send_cheng_userinfo.getItemSize()) {
						byte[] aUserBytes = new byte[Send_cheng_userinfo
								.getItemSize()];
						System.arraycopy(userinfos, index
								* Send_cheng_userinfo.getItemSize(), aUserBytes, 0,
								Send_cheng_userinfo.getItemSize());
						Send_cheng_userinfo tmpSportInfo = new Send_cheng_userinfo(
								aUserBytes);						
						Log.d("liu",tmpSportInfo.toString());					
						cheng_userinfos.add(tmpSportInfo);
					}
					index++;
				}
				// The device's N is saved together with the member list, so the next N comparison
				// sees them as in step. The family is detached from greenDAO's identity scope first,
				// so that save() compares it with the stored row, sees the new N and announces it.
				Family f = FamilyManager.getFamily();
				DbHelper.getSession().getFamilyDao().detach(f);
				f.setUpdateN(n.getN());
				MemberManager.saveSend_cheng_userinfoList(cheng_userinfos);
				FamilyManager.save(f, false, false);
				break;
			}
			case BleConst.CHENG_DATA_TYPE_USER_N:{
					/**比较设备和手机的N值，手机的N值较新就发送给设备，设备的N值较新就请求秤上的用户信息*/
					Dev_cheng_user_N n = new Dev_cheng_user_N(block.getPayload());
					//获取手机端的N值
					int app_N = FamilyManager.getFamily().getUpdateN();
					L.p("设备N值：", n.getN(), "手机N值：", app_N);
					// Equal N values send nothing. Device 3 and phone 5: the phone's list is
					// pushed. Device 7 and phone 5: the scale's list is requested, and when it
					// arrives as CHENG_DATA_TYPE_USERINFO it is saved with N 7.
					if(n.getN() < app_N){
						//手机N值较新，发送给设备
						getSendHelper().send_Cheng_UserInfo_todev((ArrayList<Send_cheng_userinfo>)MemberManager.getSend_cheng_userinfoList());
					}else if(n.getN() > app_N){
						Log.d("liu", "请求设备测的用户信息 ");
						//手机N小，请求设备
						getSendHelper().get_Cheng_userInfo();
					}
				break;
			}
			default:
				break;
			}
		}
	}
	
	/**
	 * Routes a reading by flag. For flag 0, readings with user_type 1 and user_id 0 that have no
	 * age cause the visitor profile to be sent instead of being stored. Such readings with an age
	 * are stored with is_upload 1 and not uploaded. Other flag-0 readings are stored and uploaded
	 * as type 10. Flag 1 is only stored; flag 2 goes to App.setLastNoMathBodyFat unstored. Other
	 * flags are ignored, and a stored reading is announced only when insertBodyFat returns true.
	 */
	private void processBodyFat(BodyFat bodyFat) {
		if (bodyFat.getFlag() == 0) {
			if (bodyFat.getUser_type() == 1 && bodyFat.getUser_id() == 0) {
				if (bodyFat.getAge() <= 0) {
					// 对于游客，或者未校准的用户数据，发送校准信息到下位机，下位机默认自动校准，无需反馈
					setBleUserData();
				} else {

					bodyFat.setIs_upload(1);
					if (BodyFatManager.insertBodyFat(bodyFat)) {
						sendBroadcastNotifyUI(bodyFat);
					}
				}
			} else {// 对于已校准的数据，写入数据库，并上传到服务器
				if (BodyFatManager.insertBodyFat(bodyFat)) {
					UploadService.uploadData(10);
					UploadService.uploadDataToQQ(10, bodyFat);
					sendBroadcastNotifyUI(bodyFat);
				}
			}
		} else if (bodyFat.getFlag() == 1) {
			if (BodyFatManager.insertBodyFat(bodyFat)) {
				sendBroadcastNotifyUI(bodyFat);
			}
		} else if (bodyFat.getFlag() == 2) {
			App.getInstance().setLastNoMathBodyFat(bodyFat);
			sendBroadcastNotifyUI(bodyFat);
		}
	}
	
	/**
	 * 通知界面更新体脂数据
	 * @param bodyFat
	 */
	private void sendBroadcastNotifyUI(BodyFat bodyFat) {
		Intent intent = new Intent("ACTION_GATT_BODYFATINFO_NOTIFY_UI");
		intent.putExtra("bodyFat", bodyFat);
		// Sent as an ordered broadcast, so receivers get it one at a time in priority order, and a
		// higher-priority receiver can abort it before the rest.
		App.getInstance().sendOrderedBroadcast(intent, null);
	}

	/** 处理收到的设备信息 */
	private void handleRcvdBlock_DevInfo(TransBlock block) {
		// Same 18-byte parse as the scale branch of handleRcvdBlock, tagged device type 0 instead
		// of 2.
		logd("开始处理收到的设备信息");

		byte[] payload = block.getPayload();
		if (payload != null && payload.length >= 18) {
			byte[] devInfo = new byte[18];
			System.arraycopy(payload, 0, devInfo, 0, 18);
			Dev_Info_Struct dev_Info_Struct = Dev_Info_Struct
					.parseDevInfo(devInfo);
			dev_Info_Struct.setDeviceType(0);//手环
			App.getInstance().getUpgradeInfoEntity()
					.addDevEntity(dev_Info_Struct);
			Log.e("liu", dev_Info_Struct.toString());
			App.getInstance().sendBroadcast(
					new Intent("ACTION_OBTAIN_DEVINFO_SUCCESS"));
		}
	}

	/** 处理收到的电池数据 */
	private void handleRcvdBlock_BatteryInfo(TransBlock block) {
		// Only the first 4 bytes are parsed. The result replaces the static
		// App.battery_Info_Struct and is stamped with the current HH:MM string before the
		// broadcast.
		logd("处理收到的电池数据,现在时间:" + new Date().toString());

		byte[] payload = block.getPayload();

		if (payload != null && payload.length >= 4) {
			byte[] batteryBytes = new byte[4];
			System.arraycopy(payload, 0, batteryBytes, 0, 4);

			App.battery_Info_Struct = Battery_Info_Struct
					.parseBatteryInfo(batteryBytes);
			String date = TimeRender.getCurHHMMDateString();
			if (date != null && !"".equals(date)) {
				App.battery_Info_Struct.setSysn_time(date);
			}

			Intent intent = new Intent(
					"ACTION_INTENT_GET_BATTERY_INFO");
			App.getInstance().sendBroadcast(intent);
		}
	}
	
	/** 处理收到的所有运动总数据 */
	private void handleRcvdBlock_SportSum(TransBlock block) {
		// Only the first 16-byte record is read, even if more follow. Payloads under 16 bytes send
		// nothing.
		byte[] payload = block.getPayload();

		if (payload == null || payload.length < 16) {
			return;
		}

		int index = 0;

		byte[] aSportBytes = new byte[16];
		System.arraycopy(payload, index * 16, aSportBytes, 0, 16);

		Sport_Info_Struct tmpSportInfo = Sport_Info_Struct
				.parseSportInfo(aSportBytes);
		// The step bound only gates the log line; the parsed struct, null or not, is broadcast
		// below.
		if (tmpSportInfo != null && tmpSportInfo.getSteps() <= 1000000) {
			logd("解析出运动总和数据: " + tmpSportInfo.getSteps());
		}
		// 收到的运动总和数据传给ui

		Intent intent = new Intent("ACTION_SPORT_SUM_GET");
		intent.putExtra("sport_Sum", tmpSportInfo);
		App.getInstance().sendBroadcast(intent);
	}

	/** Blocks still to come at the first block of the current transfer, by type (0 sport, 1 sleep). */
	private int[] mFirstLeftBlock = new int[2];

	/** Reports the transfer's progress as a percent, as AnalysisActivity reads it. */
	private void sendRemainPercent(int type, int left_block) {
		// Percent is measured against the largest left-block count seen in the current transfer.
		// Blocks reporting 4, 3, 2, 1, 0 left give 20, 40, 60, 80 and 100, since the first is
		// (4-4+1)*100/5. At 0 the baseline resets to 0; a transfer that stops earlier leaves its
		// baseline for the next one.
		mFirstLeftBlock[type] = Math.max(mFirstLeftBlock[type], left_block);
		Intent intent = new Intent("ACTION_ANIMATION_FOR_REMAIN_BLOCK_PERCENT");
		intent.putExtra("type", type);
		intent.putExtra("percent", (mFirstLeftBlock[type] - left_block + 1) * 100 / (mFirstLeftBlock[type] + 1));
		App.getInstance().sendBroadcast(intent);
		if (left_block == 0) {
			mFirstLeftBlock[type] = 0;
		}
	}

	/** 处理收到的运动数据 */
	private void handleRcvdBlock_SportInfo(TransBlock block) {
		// Sport blocks are kept only for the logged-in user. If nobody is logged in (-1), or the
		// block's user id differs or fails to parse, the block is dropped with no broadcast.
		logd("开始处理运动数据");

		int cur_user_id = getCurUserId();

		int rcv_user_id = -1;
		try {
			rcv_user_id = Integer.valueOf(block.getUser_id());
		} catch (Exception e) {

			e.printStackTrace();
		}

		logd("过滤运动数据,cur_user_id:" + cur_user_id + "  rcv_user_id:"
				+ rcv_user_id);

		if (cur_user_id != -1) {
			if (cur_user_id != rcv_user_id) {
				Log.e("liu", "来了运动数据，但是用户ID不一样 cur_user_id="
						+ cur_user_id + "   rcv_user_id=" + rcv_user_id);
				return;
			}
		} else {
			return;
		}

		TransPacket dataHeadPacket = block.getBlockHeadPacket();
		if (dataHeadPacket != null) {
			TransPacket.DataHead dataHead = dataHeadPacket.getDataHead();

			// Both the raw left count and the percent are broadcast; type 0 marks sport and 1
			// marks sleep in both intents.
			int left_block = dataHead.getLeftBlockNumFromArgv();

			Intent intent = new Intent(
					"ACTION_ANIMATION_FOR_REMAIN_BLOCK");
			intent.putExtra("type", 0);
			intent.putExtra("result", left_block);
			App.getInstance().sendBroadcast(intent);
			sendRemainPercent(0, left_block);

			byte[] payload = block.getPayload();

			int index = 0;
			// The payload is a run of 16-byte records and a tail shorter than 16 is skipped; 40
			// bytes gives two records and drops 8. Records that parse to null or carry more than
			// 1,000,000 steps are not saved.
			for (int left = payload.length; left > 0;) {
				int this_len = Math.min(left, 16);
				left = left - this_len;
				if (this_len >= 16) {
					byte[] aSportBytes = new byte[16];
					System.arraycopy(payload, index
							* 16, aSportBytes, 0,
							16);

					Sport_Info_Struct tmpSportInfo = Sport_Info_Struct
							.parseSportInfo(aSportBytes);
					if (tmpSportInfo != null && tmpSportInfo.getSteps() <= 1000000) {
						logd("解析出运动数据: " + tmpSportInfo.toString());
						Log.e("liu", "解析出运动数据: " + tmpSportInfo.toString());
						SportDBManager.saveSport(tmpSportInfo);
						
						// The record's day start joins the sport upload set. The day summary is
						// flagged with (true, false), while the sleep path uses (false, true).
						mSportUploadRunnable.addTime(tmpSportInfo.getTimeStampDate().getTime());
						
						DaySummaryManager.needUpdateData(TimeUtil.string2DateNoHMS(tmpSportInfo.getTimeStamp()), true, false);
					}
				}
				index++;
			}
			// Rescheduling on every block means a run of blocks leads to a single upload 5 s after
			// the last one.
			mSportUploadRunnable.postDelayed();
		}

		// Sent even when the block had no head packet, but not when the user filter dropped the
		// block.
		Intent intent = new Intent("ACTION_SPORT_DATA_CHANGED");
		App.getInstance().sendBroadcast(intent);
	}

	/**
	 * 获取当前登录用户ID
	 * 
	 * @return 返回-1表示未登录
	 */
	private int getCurUserId() {
		// Returns -1 when no user is loaded or the stored id is not an integer. The two receive
		// filters treat -1 as "drop the block".
		int user_id = -1;

		UserInfo u = App.getInstance().getUserInfo();
		if (u != null) {
			try {
				user_id = Integer.valueOf(u.getUser_id());
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		return user_id;
	}

	/** 处理收到的睡眠数据 */
	private void handleRcvdBlock_SleepInfo(TransBlock block) {
		// Same user filter and progress reporting as the sport path, with type 1. Sleep records
		// have no step bound, and the upload is rescheduled even when the head packet is missing.
		logd("开始处理睡眠数据");

		int cur_user_id = getCurUserId();
		int rcv_user_id = -1;
		try {
			rcv_user_id = Integer.valueOf(block.getUser_id());
		} catch (Exception e) {
			e.printStackTrace();
		}

		logd("过滤睡眠数据,cur_user_id:" + cur_user_id + "  rcv_user_id:"
				+ rcv_user_id);

		if (cur_user_id != -1) {
			if (cur_user_id != rcv_user_id) {
				Log.e("liu", "来了 》》》 睡眠    数据，但是用户ID不一样 cur_user_id="
						+ cur_user_id + "   rcv_user_id=" + rcv_user_id);
				return;
			}
		} else {
			return;
		}

		TransPacket dataHeadPacket = block.getBlockHeadPacket();
		if (dataHeadPacket != null) {
			TransPacket.DataHead dataHead = dataHeadPacket.getDataHead();

			int left_block = dataHead.getLeftBlockNumFromArgv();

			Intent intent = new Intent(
					"ACTION_ANIMATION_FOR_REMAIN_BLOCK");
			intent.putExtra("type", 1);
			intent.putExtra("result", left_block);
			App.getInstance().sendBroadcast(intent);
			sendRemainPercent(1, left_block);

			byte[] payload = block.getPayload();

			int index = 0;
			for (int left = payload.length; left > 0;) {
				int this_len = Math.min(left, 16);
				left = left - this_len;
				if (this_len >= 16) {
					byte[] aSleepBytes = new byte[16];
					System.arraycopy(payload, index
							* 16, aSleepBytes, 0,
							16);
					Wanka_WristSleepRaw tmpSleepInfo = Wanka_WristSleepRaw
							.parseSleepInfo(aSleepBytes);
					if (tmpSleepInfo != null) {
						Log.d("rd65", "解析出睡眠数据: " + tmpSleepInfo.toString());
						
						MyLog.writeFileSdcard("解析出睡眠数据: " + tmpSleepInfo.toString(), 3);
						SourceSleepDBManager.addSleep(tmpSleepInfo);
						
						mSleepUploadRunnable.addTime(tmpSleepInfo.getStartSecs());
						String strdate = tmpSleepInfo.getStartSecsStr().trim();
						DaySummaryManager.needUpdateData(TimeUtil.string2DateNoHMS(strdate), false, true);
					}
				}
				index++;
			}
		}
		Log.d("rd65", "接收到一个数据包");
		MyLog.writeFileSdcard("接收到一个数据包", 3);
		mSleepUploadRunnable.postDelayed();
	}
	
	/**
	 * Debounced uploader. addTime collects day starts in a set, so several records on one day
	 * count once. postDelayed cancels any pending run and schedules a new one mDelay ms later. run
	 * calls uploadData with mType and passes the collected days to uploadDataToQQ (and to
	 * uploadDataToWeChat for type 0), then empties the set.
	 */
	private class UploadRunnable implements Runnable {
		private HashSet<Long> mTimeSet = new HashSet<Long>();
		private int mType;
		private long mDelay;
		
		public UploadRunnable(int type, long delay) {
			mType = type;
			mDelay = delay;
		}
		
		public void addTime(long time) {
			mTimeSet.add(TimeUtil.long2LongDayStart(time));
		}
		
		public void postDelayed() {
			// Removing the pending run first is what makes this a debounce; without it each block
			// would queue its own upload.
			handler.removeCallbacks(this);
			handler.postDelayed(this, mDelay);
		}

		@Override
		public void run() {
			UploadService.uploadData(mType);
			UploadService.uploadDataToQQ(mType, mTimeSet);
			if (mType == 0) {
				UploadService.uploadDataToWeChat(mTimeSet);
			}
			mTimeSet.clear();
		}
	}
	
	/**
	 * Sport (type 0) and sleep (type 1) uploaders, both waiting 5000 ms after the last block.
	 */
	private UploadRunnable mSportUploadRunnable = new UploadRunnable(0, 5000);
	/**
	 * The sleep uploader first runs sleep analysis for the current date string and broadcasts
	 * result -1 with type 1 on ACTION_ANIMATION_FOR_REMAIN_BLOCK, then runs the common upload.
	 */
	private UploadRunnable mSleepUploadRunnable = new UploadRunnable(1, 5000) {
		@Override
		public void run() {
			Log.d("rd65", "结束传输");
			MyLog.writeFileSdcard("结束传输", 3);
			String dateStr = DateTimeUtil.getCurrDateStr();
			SleepArithmeticUtils.getInstance().sleepDataAnalysis(dateStr);

			Intent intent = new Intent("ACTION_ANIMATION_FOR_REMAIN_BLOCK");
			intent.putExtra("type", 1);
			intent.putExtra("result", -1);
			App.getInstance().sendBroadcast(intent);
			Log.d("rd65", "分析结束");
			MyLog.writeFileSdcard("分析结束", 3);
			
			super.run();
		}
	};																		

	/*-------------------------------------------设备基础----------end-----------------------*/

	/** 发送设备请求之类的业务 */
	public class SendHelper {

		/**
		 * Sends the sport-sum request.
		 */
		public void testSendData() {
			getSportSum();
		}

		/** 发送用户信息 */
		public void sendUserInfo() {
			// Builds the profile from App's UserInfo. Nothing is queued when no user is loaded, or
			// when any step throws (for example an unparsable birth date), because the exception
			// is only printed.
			byte[] payload;
			try {
				// 取出当前用户信息，发送到设备
				UserInfo u = App.getInstance().getUserInfo();
				if (u != null) {
					// year holds the birth year minus 1900, with 90 as the default when no birth
					// date is set. Birth year Y gives year = Y - 1900, and age then becomes the
					// current year minus Y. The byte cast keeps Y - 1900 only within -128..127.
					byte year = 90;
					if (!TextUtils.isEmpty(u.getBirthDate())) {
						Log.e("liu", "u.getBirthDate()=" + u.getBirthDate());
						year = (byte) (Integer.parseInt(TimeRender
								.getMyBirthday(u.getBirthDate())[0]) - 1900);
					}
					// Calendar.get(1) is Calendar.YEAR.
					int thisYear = Calendar.getInstance().get(1);
					int age = Math.abs(thisYear - year - 1900);
					// A zero weight or height is replaced with 50 or 170 on the UserInfo object
					// itself before sending.
					if (u.getWeight() == 0.0) {
						u.setWeight(50.0);
					}
					if (u.getHeight() == 0) {
						u.setHeight(170);
					}
					// The byte casts keep the low 8 bits, so a height of 170 goes out as bit
					// pattern 0xAA (-86 as a Java byte).
					Send_User_Info_Struct user_Info_Struct = new Send_User_Info_Struct(
							u.getUser_id(), (byte) u.getGender(), (byte) age,
							(byte) u.getHeight(), (byte) u.getWeight());

					payload = user_Info_Struct.getBytes();
					logd("用户信息 payload:" + Arrays.toString(payload));
					TransData transData = TransData.buildOne(
							(short) 2, (short) 0x66, payload);
					transData.setUser_id(u.getUser_id());
					transDataQueue.putForSend(transData);
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		/**
		 * 短信通知
		 *
		 * */
		public void sendMessage_notice(
				Message_notice_struct message_notice_struct) {
			byte[] payload = message_notice_struct.getBytes();
			logd("发送短信通知信息 ，payload:" + Arrays.toString(payload));
			TransData transData = TransData.buildOne(
					(short) 2, (short) 0x6A, payload);
			// Notices use putForImediateSend while settings, alarms and sync use putForSend;
			// TransDataQueue decides how the two differ.
			transDataQueue.putForImediateSend(transData);
		}

		/**
		 * 邮件通知
		 *
		 * */
		public void sendEmail_notice(Email_notice_struct email_notice_struct) {
			byte[] payload = email_notice_struct.getBytes();
			Log.d("rd96", "发送邮件通知信息：：payload：：" + Arrays.toString(payload));
			TransData transData = TransData.buildOne(
					(short) 2, (short) 0x71, payload);
			transDataQueue.putForImediateSend(transData);

		}

		/**
		 * 闹钟
		 *
		 * */
		public void sendAlarmInfo(
				List<Send_Alarm_Info_Struct> alarm_Info_Structs) {
			// A null or empty list sends nothing. Otherwise every alarm is packed back to back
			// into one TransData, alarm i at offset i times getItemSize().
			if (alarm_Info_Structs == null || alarm_Info_Structs.size() == 0)
				return;
			byte[] payload = new byte[Send_Alarm_Info_Struct.getItemSize()
					* alarm_Info_Structs.size()];
			logd("发送闹钟设置信息,共" + alarm_Info_Structs.size() + "组闹钟");

			for (int i = 0; i < alarm_Info_Structs.size(); i++) {
				Send_Alarm_Info_Struct this_alrm = alarm_Info_Structs.get(i);
				byte[] this_alarm_payload = this_alrm.getBytes();
				System.arraycopy(this_alarm_payload, 0, payload,
						Send_Alarm_Info_Struct.getItemSize() * i,
						Send_Alarm_Info_Struct.getItemSize());
			}

			logd("发送闹钟设置信息,payload : " + Arrays.toString(payload));
			TransData transData = TransData.buildOne(
					(short) 2, (short) 0x69, payload);
			transDataQueue.putForSend(transData);
		}

		/**
		 * 电话通知
		 *
		 * */
		public void sendCall_notice(Call_notice_struct call_notice_struct) {
			byte[] payload = call_notice_struct.getBytes();
			logd("向设备发送来电通知信息,payload:" + Arrays.toString(payload));
			TransData transData = TransData.buildOne(
					(short) 2, (short) 0x6B, payload);
			transDataQueue.putForImediateSend(transData);
		}

		/**
		 * 空闲提醒
		 *
		 * */
		public void sendFree_notice(Free_notice_struct free_notice_struct) {
			byte[] payload = free_notice_struct.getBytes();
			logd("向设备发送空闲提醒,payload:" + Arrays.toString(payload));
			TransData transData = TransData.buildOne(
					(short) 2, (short) 0x6C, payload);
			transDataQueue.putForSend(transData);
		}

		/**
		 * 设备配置
		 *
		 * */
		public void sendSetting(Send_Dev_Setting_Struct dev_Setting_Struct) {
			byte[] payload = dev_Setting_Struct.getBytes();
			logd("发送设备配置信息,payload:" + Arrays.toString(payload));
			Log.d("rd96", "发送邮件配置信息::" + Arrays.toString(payload));
			TransData transData = TransData.buildOne(
					(short) 2, (short) 0x67, payload);
			transDataQueue.putForSend(transData);
		}

		/** 发送时间同步请求信息 */
		public void sendTimeSync(Send_Time_Sync_Struct send_Time_Sync_Struct) {
			byte[] payload;
			payload = send_Time_Sync_Struct.getBytes();
			logd("向设备发送时间同步信息,payload:" + Arrays.toString(payload));
			TransData transData = TransData.buildOne(
					(short) 2, (short) 0x68, payload);
			transDataQueue.putForSend(transData);
		}

		/** 蓝牙秤发送家庭成员测量的用户信息 */
		public void send_Cheng_UserInfo_todev(
				List<Send_cheng_userinfo> send_cheng_userinfolist) {
			if (send_cheng_userinfolist != null) {
				// Packs all members into one payload, member i at i times getItemSize(). The
				// "enable" extra carries the family's current N as bytes, and product id 3 marks
				// the data for the scale. An empty list still sends a zero-length payload.
				byte payload[] = new byte[send_cheng_userinfolist.size() * Send_cheng_userinfo.getItemSize()];
				for (int i = 0; i < send_cheng_userinfolist.size(); i++) {
					Log.d("liu", "发送给秤的用户信息：" + send_cheng_userinfolist.get(i).toString());
					System.arraycopy(send_cheng_userinfolist.get(i).getByte(),
							0, payload, i * Send_cheng_userinfo.getItemSize(),
							Send_cheng_userinfo.getItemSize());
				}
				//数据类型与手环相同，通过product_id区分
				TransData transData = TransData.buildOne((short) 2, (short) 0x66, payload );
				transData.getExTra().put("enable",
						(new Dev_cheng_user_N(FamilyManager.getFamily().getUpdateN().intValue())).getNbyte());
				transData.setProduct_id(3);
				transDataQueue.putForSend(transData);
			}
		}

		public void send_Cheng_Code(Send_cheng_checkcode send_cheng_checkcode) {
			byte[] payload = send_cheng_checkcode.getByte();
			// Same numbers as sendTimeSync's wristlet request; only product id 3 tells them apart.
			TransData transData = TransData.buildOne((short) 2, (short) 0x68, payload);
			transData.setProduct_id(3);
			transDataQueue.putForSend(transData);
		}

		/** 蓝牙秤发送时间同步信息 */
		public void send_Cheng_TimeSync(
				Send_Time_Sync_Struct send_Time_Sync_Struct) {
			byte[] payload;
			payload = send_Time_Sync_Struct.getBytes();
			logd("向设备发送时间同步信息,payload:" + Arrays.toString(payload));
			// The scale time sync is built with 0x67, while the wristlet time sync uses 0x68;
			// product id 3 marks it as scale data.
			TransData transData = TransData.buildOne(
					(short) 2, (short) 0x67, payload);
			transData.setProduct_id(3);
			transDataQueue.putForSend(transData);
		}

		/** 蓝牙秤请求设备信息 */
		public void get_Cheng_DevInfo() {
			// Scale device-info request. Its failure and its reply are matched in dataSendFailed
			// and handleRcvdBlock under the scale product id.
			TransData transData = TransData.buildOne(
					(short) 4, (short) 0x2, new byte[0]);
			transData.setProduct_id(3);
			transDataQueue.putForSend(transData);
		}

		/** 获取蓝牙秤已经存在的用户信息 */
		public void get_Cheng_userInfo() {
			TransData transData = TransData.buildOne((short) 4, (short) 0x66, new byte[0]);
			transData.setProduct_id(3);
			transDataQueue.putForSend(transData);
		}

		/** 发送重连手环密码 **/
		public void sendReconnectPairPwd(int pwd) {
			// reConnectInitSend passes 0, which becomes "000000". The first argument to
			// Send_Bt_NeedPair_T is 3 here and 1 for first pairing; the rest is the same.
			byte[] result = pwd2bytes6(pwd);
			TransData transData = TransData.buildOne(
					(short) 2,
					(short) 0x6e,
					new Send_Bt_NeedPair_T((byte) 3, (byte) 0x06, result,
							(byte) 0x01).getBytes());
			transDataQueue.putForSend(transData);
		}

		/** 发送首次配对密码 -- 只会发送6位的密码 */
		public void sendFirstPairePwd(int pwd) {
			byte[] result = pwd2bytes6(pwd);

			TransData transData = TransData.buildOne(
					(short) 2,
					(short) 0x6e,
					new Send_Bt_NeedPair_T((byte) 1, (byte) 0x06, result,
							(byte) 0x01).getBytes());
			transDataQueue.putForSend(transData);
		}

		/**
		 * Writes pwd as six ASCII digits, most significant first: 123456 gives '1' to '6', and 42
		 * gives "000042". Only 0..999999 yields six digits; 1234567 puts 0x30+12 into the first
		 * byte.
		 */
		private byte[] pwd2bytes6(int pwd) {
			byte[] bytes = new byte[6];
			bytes[0] = (byte) (pwd / 100000 + 0x30);
			bytes[1] = (byte) (pwd % 100000 / 10000 + 0x30);
			bytes[2] = (byte) (pwd % 10000 / 1000 + 0x30);
			bytes[3] = (byte) (pwd % 1000 / 100 + 0x30);
			bytes[4] = (byte) (pwd % 100 / 10 + 0x30);
			bytes[5] = (byte) (pwd % 10 + 0x30);
			return bytes;
		}

		/** 设置是否使能发送gesensor数据到手机端 */
		public void setEnableGsDataTrans(boolean enable) {
			// The on/off value travels in the "enable" extra, not in the payload, which is empty.
			TransData transData = TransData.buildOne(
					(short) 2,
					(short) 112,
					new byte[0]);
			transData.getExTra().put("enable", enable);
			transDataQueue.putForSend(transData);
		}

		/* ----------------------------------获取设备信息------------------------------- */
		/** 获取设备信息 */
		public void getDevInfo() {
			// Both callers arm beginWaitDevInfoTimeout right after this.
			TransData transData = TransData.buildOne((short) 4,
					(short) 3, new byte[0]);
			transDataQueue.putForSend(transData);
		}

		/* ----------------------------------获取运动数据------------------------------- */

		/** 获取运动总数据 */
		public void getSportSum() {
			TransData transData = TransData.buildOne((short) 4,
					(short) 7, new byte[0]);
			transDataQueue.putForSend(transData);
		}

		/** 获取运动数据 */
		public void getSportInfo() {
			TransData transData = TransData.buildOne((short) 4,
					(short) 5, new byte[0]);
			transDataQueue.putForSend(transData);
		}

		/* ----------------------------------获取睡眠数据------------------------------- */

		/** 获取睡眠数据 */
		public void getSleepInfo() {
			TransData transData = TransData.buildOne((short) 4,
					(short) 6, new byte[0]);
			transDataQueue.putForSend(transData);
		}

	}

	/* ----------------------------------处理发送数据------------------------------- */
	private void sendChengCode() {
		// A current member gets rcode 2 with type 0; no current member or a visitor gets rcode 0
		// with type 1. Both carry the family id. This is reached only when the scale's user id
		// matches the family id.
		int type = 0, rcode = 0;
		rcode = 2;
		if(MemberManager.getCurMember() == null || MemberManager.getCurMember().isVisitor()){
			type = 1;
			rcode = 0;
		}		
		getSendHelper().send_Cheng_Code(new Send_cheng_checkcode(rcode, type, FamilyManager.getFamily().getFamilyId().intValue(), 0 ));
		Log.d("liu", "type=" + type + "," + "familyid=" + FamilyManager.getFamily().getFamilyId());
	}
	private void reConnectInitSend() {
		// Runs 5 to 8 s after a wristlet reconnect, and the isConnectOk check covers a link that
		// dropped during that wait. It queues device info (with its 15 s timeout), time sync, the
		// "000000" reconnect password and the user profile, in that order. Sensor enable follows
		// only when the app is in front with the screen on.
		if(wrist_deviceProxy.isConnectOk()){
			// 重连成功，发送　设备信息、时间同步请求、用户信息
			getSendHelper().getDevInfo();
			beginWaitDevInfoTimeout();

			getSendHelper().sendTimeSync(new Send_Time_Sync_Struct());
			getSendHelper().sendReconnectPairPwd(0);
			getSendHelper().sendUserInfo();

			if(ChatNotificationUtil.getInstance().isActivityInFront("com.cymetro.wankasportwristlet")){
				if(ChatNotificationUtil.getInstance().isScreenOn()){
					logd("当前app处于前台，并且屏幕打开，允许gesensor数据传输");
					getSendHelper().setEnableGsDataTrans(true);
				}else{
					logd("当前app处于前台，但是屏幕熄灭，不允许gesensor数据传输");
				}				
			}else{
				logd("当前app处于后台，不允许gesensor数据传输");
			}
		}		
	}

	/** 发送游客的用户信息到秤 */
	private void setBleUserData() {
		// Sends a one-entry list holding the visitor's profile.
		ArrayList<Send_cheng_userinfo> listData = new ArrayList<Send_cheng_userinfo>();
		listData.add(MemberManager.getVisitor().getSend_cheng_userinfo());
		getInstance().getSendHelper().send_Cheng_UserInfo_todev(listData);
	}

	/**
	 * One shared instance. sendEnableGsTranse overwrites enable and removes any pending post
	 * before reposting, so only the latest requested state is sent. At run time it still needs a
	 * live link and a saved wristlet address.
	 */
	class EnableGsTransRunnable implements Runnable{
		boolean enable = false;

		@Override
		public void run() {
			//此时检测蓝牙连接上没，如果连上才发送。

			String blueToothAddress = SharedPreferenceUtils.getInstance().getBlueToothAddress(1);
			if(wrist_deviceProxy != null 
					&& wrist_deviceProxy.isConnectOk()
					&& ! StringUtils.isEmpty(blueToothAddress)){
				getSendHelper().setEnableGsDataTrans(enable);
			}else{
				logd("不需要setEnableGsDataTrans deviceProxy.isConnectOk()"
						+wrist_deviceProxy.isConnectOk() + " blueAddress:"+blueToothAddress);
			}	
		}	
	}
	private EnableGsTransRunnable enableGsTransRunnable = new EnableGsTransRunnable();
	/**
	 * Waits until 5 s after the last successful connect. Connected 2000 ms ago gives a 3000 ms
	 * delay; connected 7000 ms ago gives 5000-7000 < 0, so 0 ms. If the timestamp is -1, or the
	 * clock reads earlier than it, nothing is posted, and the earlier pending post has already
	 * been removed.
	 */
	private void sendEnableGsTranse(boolean enable){
		logd("sendEnableGsTranse enable:"+enable);
		enableGsTransRunnable.enable = enable;
		handler.removeCallbacks(enableGsTransRunnable);

		long curTimeStamp = System.currentTimeMillis();
		long lastConnectedTimeStamp = wrist_deviceProxy.getLastConnectOkTimeStamp();

		if(lastConnectedTimeStamp != -1){
			long gap = curTimeStamp - lastConnectedTimeStamp;
			if(gap >= 0){
				gap = 5000 - gap;
				gap = (gap < 0) ? 0:gap;
				logd("handler.postDelayed gap = "+gap);
				handler.postDelayed(enableGsTransRunnable, gap);
			}			
		}
	}

	/** 处理手环蓝牙信息的监听器 */
	private BleDeviceProxy.BleDeviceListener wrist_bleDeviceListener = new BleDeviceProxy.BleDeviceListener() {

		// Only connect and disconnect do work in this listener; the other callbacks are empty.
		@Override
		public void writeDataToDeviceTimeout(BleDeviceProxy deviceProxy) {
		}

		@Override
		public void writeDataToDeviceFinish(BleDeviceProxy deviceProxy,
				boolean writeSuccess) {
		}

		@Override
		public void deviceDisconnected(BleDeviceProxy deviceProxy) {
			// 清理发送队列
			Log.d("liu","手环断开调用");
			// Clears pending wristlet data (condition 1) and removes every pending wristlet
			// runnable and the device-info timeout, so nothing scheduled for the old link runs
			// after it drops.
			transDataQueue.clear(1);
			handler.removeCallbacks(enableGsTransRunnable);
			handler.removeCallbacks(boundConnectInitSendRunnable);
			handler.removeCallbacks(reConnectInitSendRunnable);

			cancelWaitDevInfoTimeout();
		}

		@Override
		public void deviceConnectOk(BleDeviceProxy deviceProxy) {
			Log.d("liu","手环连上调用");
			String address = "";
			address = SharedPreferenceUtils.getInstance().getBlueToothAddress(1);
			// With no saved address only device info is requested; otherwise the full reconnect
			// set is sent. Either way the first request waits getSendBleDataDelay(): 5000 ms,
			// raised by 500 per failed device-info request, up to 8000.
			if(StringUtils.isEmpty(address)){
				handler.removeCallbacks(boundConnectInitSendRunnable);
				handler.postDelayed(boundConnectInitSendRunnable,
						getSendBleDataDelay());
			}else{
				handler.removeCallbacks(reConnectInitSendRunnable);
				handler.postDelayed(reConnectInitSendRunnable,
						getSendBleDataDelay());
			}
		}

		@Override
		public void deviceConnecting(BleDeviceProxy deviceProxy) {
		}

		@Override
		public void bleDeviceFound(BleDeviceProxy deviceProxy,
				BluetoothDevice bluetoothDevice) {
		}

		@Override
		public void didRecvDataFromDevice(BleDeviceProxy deviceProxy, byte[] data) {
		}
	};
	
	/** 处理蓝牙秤的监听器 */
	private BleDeviceProxy.BleDeviceListener cheng_bleDeviceListener = new BleDeviceProxy.BleDeviceListener(){

		@Override
		public void writeDataToDeviceTimeout(BleDeviceProxy deviceProxy) {
		}

		@Override
		public void writeDataToDeviceFinish(BleDeviceProxy deviceProxy,
				boolean writeSuccess) {
		}

		@Override
		public void didRecvDataFromDevice(BleDeviceProxy deviceProxy,
				byte[] data) {
		}

		@Override
		public void deviceDisconnected(BleDeviceProxy deviceProxy) {
			Log.d("liu","蓝牙称断开回调");
			// Scale counterpart: condition 3 clears pending scale data, and both scale connect
			// runnables are removed.
			transDataQueue.clear(3);
			handler.removeCallbacks(cheng_boundConnectInitSendRunnable);
			handler.removeCallbacks(cheng_reConnectInitSendRunnable);		
		}

		@Override
		public void deviceConnecting(BleDeviceProxy deviceProxy) {
		}

		@Override
		public void deviceConnectOk(BleDeviceProxy deviceProxy) {
			Log.d("liu","蓝牙称连上回调");
			String address = SharedPreferenceUtils.getInstance().getBlueToothAddress(3);
			// Same choice as for the wristlet, keyed on saved address 3. Both paths end in
			// get_Cheng_DevInfo followed by the scale timeout.
			if(StringUtils.isEmpty(address)){
				handler.removeCallbacks(cheng_boundConnectInitSendRunnable);
				handler.postDelayed(cheng_boundConnectInitSendRunnable, getSendBleDataDelay());
			}else{				
				handler.removeCallbacks(cheng_reConnectInitSendRunnable);
				handler.postDelayed(cheng_reConnectInitSendRunnable, getSendBleDataDelay());
			}
		}

		@Override
		public void bleDeviceFound(BleDeviceProxy deviceProxy,
				BluetoothDevice bluetoothDevice) {
		}
		
	};
}
