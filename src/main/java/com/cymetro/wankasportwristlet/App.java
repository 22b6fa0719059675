package com.cymetro.wankasportwristlet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.StringRes;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mapapi.SDKInitializer;
import com.cymetro.common.BaseApp;
import com.cymetro.common.common.CrashHelper;
import com.cymetro.wankasportwristlet.XMPP.XmppConnectionService;
import com.cymetro.wankasportwristlet.activity.ElectronicScaleActivity;
import com.cymetro.wankasportwristlet.activity.MainActivity;
import com.cymetro.wankasportwristlet.activity.thrid.AlertDialogActivity;
import com.cymetro.wankasportwristlet.api.base.Http;
import com.cymetro.wankasportwristlet.api.base.HttpException;
import com.cymetro.wankasportwristlet.api.base.Param;
import com.cymetro.wankasportwristlet.api.qq.GlobalTencent;
import com.cymetro.wankasportwristlet.api.qq.QQHttp;
import com.cymetro.wankasportwristlet.bluetooth.BleDeviceProxy;
import com.cymetro.wankasportwristlet.bluetooth.BleManager;
import com.cymetro.wankasportwristlet.bluetooth.BleService;
import com.cymetro.wankasportwristlet.common.NotificationCollector;
import com.cymetro.wankasportwristlet.common.PhoneStatReceiver;
import com.cymetro.wankasportwristlet.common.SMSBroadcastReceiver;
import com.cymetro.wankasportwristlet.common.SMSContentObserver;
import com.cymetro.wankasportwristlet.common.upload.UploadReceiver;
import com.cymetro.wankasportwristlet.entity.BaseGroupEntity;
import com.cymetro.wankasportwristlet.entity.Battery_Info_Struct;
import com.cymetro.wankasportwristlet.entity.BodyFat;
import com.cymetro.wankasportwristlet.entity.Member;
import com.cymetro.wankasportwristlet.entity.Message_notice_struct;
import com.cymetro.wankasportwristlet.entity.UpgradeInfoEntity;
import com.cymetro.wankasportwristlet.entity.UserInfo;
import com.cymetro.wankasportwristlet.sql.table.CircleDao;
import com.cymetro.wankasportwristlet.sql.table.FamilyManager;
import com.cymetro.wankasportwristlet.sql.table.MemberManager;
import com.cymetro.wankasportwristlet.sql.table.UserInfoDao;
import com.cymetro.wankasportwristlet.sql.table.UserRelationDao;
import com.cymetro.wankasportwristlet.util.ChatNotificationUtil;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.MyNotificationUtil;
import com.cymetro.wankasportwristlet.util.ServiceUtil;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;
import com.cymetro.wankasportwristlet.util.UILUtil;

import java.util.Locale;

public class App extends BaseApp implements SMSContentObserver.SMSInterface {
    public static String deviceVersionLog = "";//设备版本信息

    public static final int Server_BlueConnFailes = 65568;
    public static final int Server_BlueConnSuccess = 65561;


    public static final int MSG_BE_LOGOUT = 10000;

    public static final int MSG_QQ_TOKEN_INVALID = 10001;
    public static final int MSG_WECHAT_NO_SUBSCRIBE = 10002;


    private static App sInstance;
    private static Handler sHandler = new AppHandler();
    public final static String APP_DEFAULT_NAME = "user";
    public static final String APP_DEFAULT_ACCOUNT_ID = "10000";
    private BaseGroupEntity mGroupEntity;//查看好友详情 临时存储变量
    public static boolean isLogOut = false;
    public static boolean needShowSettingToast = false;
    public static String user_id = "";
    /**
     * 单位公里英里
     *
     * @return
     */
    public static boolean isMile() {
        return false;
    }

    private boolean needShowLoadingFlagForCircle = true;

    public boolean isNeedShowLoadingForCircle() {
        boolean flag = false;
        if (needShowLoadingFlagForCircle) {
            needShowLoadingFlagForCircle = false;
            flag = true;
        }
        return flag;
    }

    public void resetNeedShowLoadingFlagForCircle() {
        needShowLoadingFlagForCircle = true;
    }

    public static Battery_Info_Struct battery_Info_Struct;

    private void test() {
        new Thread() {
            private void request(String url) {
                try {
                    Param param = new Param();
                    QQHttp qq=new QQHttp();
                    String ret = qq.request(Http.Method.POST, url, param);
                    Log.e("rd72:Http", ret);
                } catch (HttpException e) {
                    e.printStackTrace();
                    Log.e("rd72:Http.err", e.getMsg());
                }
            }

            @Override
            public void run() {
                super.run();
                request("https://openmobile.qq.com/v3/health/report_steps");


                request("https://baidu.com");
                request("http://www.265.com/generate_204");
            }
        }.start();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        updateLanguage();
        ShareSDK.initSDK(sInstance);

        resetNeedShowLoadingFlagForCircle();
        if ("sport.example".equals(Constants.getConfig().getConfigHost())) {
            new Constants.QueryHostTask().execute();
        }
        L.life();
        CrashHelper.init(this, "internal".equals("release"), R.string.program_errer);
        UILUtil.initImageLoader(this);
        SDKInitializer.initialize(this);

        Intent intent = new Intent(this, XmppConnectionService.class);
        startService(intent);

        if (ServiceUtil.hasBLE()) {
            BleService.startService(sInstance);
        }

        //注册电话监听的广播
        phoneStatReceiver = new PhoneStatReceiver();
        IntentFilter phoneStatFilter = new IntentFilter();
        phoneStatFilter.addAction("android.intent.action.PHONE_STATE");
        registerReceiver(phoneStatReceiver, phoneStatFilter);

        //注册短信监听广播
        smsBroadcastReceiver = new SMSBroadcastReceiver();
        IntentFilter smsFilter = new IntentFilter();
        smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        smsFilter.addCategory(Intent.CATEGORY_DEFAULT);
        smsFilter.setPriority(Integer.MAX_VALUE);
        this.registerReceiver(smsBroadcastReceiver, smsFilter, "android.permission.BROADCAST_SMS", null);
        //注册短信内容监听
        smsContentObserver = new SMSContentObserver(new Handler(), sInstance);
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContentObserver);
        smsContentObserver.SetSMSInterface(this);

        mLogoutClearDataReceiver = new LogoutClearDataReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(900);
        intentFilter.addAction("LOG_OUT_CLEAR_DATA");
        intentFilter.addAction("ACTION_GATT_BODYFATINFO_NOTIFY_UI");
        this.registerReceiver(mLogoutClearDataReceiver, intentFilter, Constants.PERMISSION_APP_BROADCAST, null);
        //默认情况下都需要震动和响铃
        boolean isNeedRing = SharedPreferenceUtils.getInstance().getRingSwitch();
        ChatNotificationUtil.SetNeedRingFlag(isNeedRing);
        ChatNotificationUtil.SetNeedVibratorFlag(isNeedRing);
        obtainSmsNum();

        if (App.isTcl() && App.api18()) {
            //安卓4.3以上需要判断通知权限是否存在
            boolean isServiceRunning = MyNotificationUtil.isServiceRunning(App.getInstance(), NotificationCollector.class.getName());
            if (!isServiceRunning) {
                SharedPreferenceUtils.getInstance().setNotificationTYpe(-1);//默认类型
            }
        }
        registerActivityLifecycleCallbacks(new AppActivityLifecycleCallbacks());
    }

    public static boolean api18() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLanguage();
    }

    private void updateLanguage() {
        Locale curLoc = Locale.getDefault();

        boolean curIsOptionalLang = false;
        for (String lang : BuildConfig.OPTIONAL_LANG) {
            if (lang.equals(curLoc.getLanguage())) {
                curIsOptionalLang = true;
                break;
            }
        }

        if (!curIsOptionalLang) {
            Locale defaultLoc = new Locale("en", "");
            Locale.setDefault(defaultLoc);
            Configuration config = getResources().getConfiguration();
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(defaultLoc);
            } else {
                config.locale = defaultLoc;
            }
            getResources().updateConfiguration(config, metrics);
        }

    }


    public void obtainSmsNum() {
        try {
            String SMS_INBOX = "content://sms/inbox";
            Cursor cursor = getContentResolver().query(Uri
                    .parse(SMS_INBOX), new String[]{"count(*)"}, "type=? and status=?", new String[]{"1", "-1"}, "date desc");
            if (cursor != null) {
                cursor.moveToFirst();
                if (cursor.isFirst()) {
                    int num = -1;
                    if (cursor != null) {
                        num = cursor.isNull(0) ? -1 : cursor.getInt(0);
                    }
                    SharedPreferenceUtils.getInstance().setSmsRevNum(num);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //-----------------------添加来电化静音------------------------------
    public static final String IsOrtheLong = "isOrtheLogin";
    PhoneStatReceiver phoneStatReceiver;
    SMSBroadcastReceiver smsBroadcastReceiver;
    SMSContentObserver smsContentObserver;


    public BaseGroupEntity getGroupEntity() {
        return mGroupEntity;
    }

    public void setGroupEntity(BaseGroupEntity groupEntity) {
        mGroupEntity = groupEntity;
    }


    public static App getInstance() {
        return sInstance;
    }

    public static String getUserId_2() {
        return getInstance().getUserInfo().getUser_id();
    }

    private UploadReceiver netChangeReceiverForUpload;

    public void registerNetChangeReceiverForUpload() {
        if (netChangeReceiverForUpload == null) {
            netChangeReceiverForUpload = new UploadReceiver();
        }
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netChangeReceiverForUpload, filter);
    }


    private UserInfo userInfo;

    public static String getAccountNumber() {
        return SharedPreferenceUtils.getInstance().getUsername();
    }

    public synchronized void clearUserInfo() {
        userInfo = null;
    }

    public static Handler getHandler() {
        return sHandler;
    }

    public String getResString(@StringRes int id) {
        String ret = null;
        try {
            ret = getInstance().getString(id);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public synchronized UserInfo getUserInfo() {
        if (userInfo == null) {
            String userid = SharedPreferenceUtils.getInstance().getUserId();
            try {
                userInfo = UserInfoDao.getUserInfoByID(userid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (userInfo == null) {//没有此用户，初始化，并存入本地
                userInfo = new UserInfo();
                if (userid.equals(APP_DEFAULT_ACCOUNT_ID)) {
                    userInfo.setUser_id(APP_DEFAULT_ACCOUNT_ID);
                    userInfo.setNick(APP_DEFAULT_NAME);
                    userInfo.setPhone(APP_DEFAULT_ACCOUNT_ID);
                    userInfo.setWeight(50);
                    userInfo.setBirthDate("1990-01-01");
                    userInfo.setHeight(170);
                    UserInfoDao.saveUserInfo(userInfo);
                }
            }
        }
        return userInfo;
    }


    public void clearWanKA() {
        UserInfo wankauserInfo = new UserInfo();
        wankauserInfo.setUser_id(APP_DEFAULT_ACCOUNT_ID);
        wankauserInfo.setNick(APP_DEFAULT_NAME);
        wankauserInfo.setPhone(APP_DEFAULT_ACCOUNT_ID);
        wankauserInfo.setWeight(50);
        wankauserInfo.setHeight(170);
        UserInfoDao.updateDBUserInfoAllByUserid(wankauserInfo);
    }


    public static boolean isLogin() {
        L.p(APP_DEFAULT_ACCOUNT_ID, APP_DEFAULT_NAME, getUserId_2());
        return !APP_DEFAULT_ACCOUNT_ID.equals(getUserId_2());
    }



    private UpgradeInfoEntity upgradeInfoEntity = new UpgradeInfoEntity();

    public UpgradeInfoEntity getUpgradeInfoEntity() {
        return upgradeInfoEntity;
    }

    public static SharedPreferences getDefaultPref() {
        return PreferenceManager.getDefaultSharedPreferences(getInstance());
    }

    private static Handler smshandler = new Handler();

    public static final int SMS_NOTIFICATION_LIMIT_TIME = 1000;//即使目前所有短信都未读，但只提醒一次

    @Override
    public void UnReadSMSRemind() {
        SMSNotificationLimit(SMS_NOTIFICATION_LIMIT_TIME);
    }

    public static void SMSNotificationLimit(int time) {
        smshandler.removeCallbacksAndMessages(null);
        smshandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message_notice_struct message_notice_struct = new Message_notice_struct("", "");
                BleManager.getInstance().getSendHelper().sendMessage_notice(message_notice_struct);
            }
        }, time);
    }


    public  static boolean isForeign() {
        return true;
    }

    public static boolean isSincom() {
        return "partner2".equals("main");
    }

    public static boolean isTcl() {
        return "partner1".equals("main");
    }

    /**
     * 境外版或合作方版本
     */
    public static boolean isDirectShare() {
        return isForeign() || isSincom();
    }

    /**
     * 显示电子秤相关的功能
     *
     * @return
     */

    public static boolean showScale() {
        return true;
    }

    /**
     * 显示第三方服务
     *
     * @return
     */

    public static boolean showThridPartyService() {
        return false;
    }


    private BodyFat mLastNoMathBodyFat;

    public void setLastNoMathBodyFat(BodyFat lastNoMathBodyFat) {
        mLastNoMathBodyFat = lastNoMathBodyFat;
    }

    public BodyFat getLastNoMathBodyFat() {
        return mLastNoMathBodyFat;
    }


    /**
     * 清除用户内存中的数据，做退出处理
     */
    public void logout() {
        Log.d("rd65", "logout");
        if (BleDeviceProxy.getInstance(3).isConnectOk()) { //断开体育秤蓝牙连接
            BleDeviceProxy.getInstance(3).reset();
        }
        if (BleDeviceProxy.getInstance(1).isConnectOk()) { //断开手环蓝牙连接
            BleDeviceProxy.getInstance(1).disconnect(false);
        }
        FamilyManager.clearFamily(App.getUserId_2());
        UserRelationDao.deleteAllMyFriends();
        CircleDao.deleteAll();
        App.getInstance().resetNeedShowLoadingFlagForCircle();


        SharedPreferenceUtils.getInstance().clear();
        SharedPreferenceUtils.getInstance().setUsernamePassword(APP_DEFAULT_ACCOUNT_ID, "");
        SharedPreferenceUtils.getInstance().setUserId(APP_DEFAULT_ACCOUNT_ID);
        App.getInstance().clearUserInfo();
        App.getInstance().clearWanKA();
        SharedPreferenceUtils.getInstance().setBlueToothAddress(3, "");
        SharedPreferenceUtils.getInstance().setBlueToothAddress(1, "");
        //TODO 家庭成员的ID也需要清除掉。
        ElectronicScaleActivity.unbindBle();

        Log.d("rd65", "logout3");
    }

    LogoutClearDataReceiver mLogoutClearDataReceiver;

    class LogoutClearDataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("LOG_OUT_CLEAR_DATA")) {
                logout();
            }else if("ACTION_GATT_BODYFATINFO_NOTIFY_UI".equals(action)){
                L.p("接收到体脂数据");
                BodyFat bodyFat = (BodyFat) intent.getSerializableExtra("bodyFat");
                switch (bodyFat.getFlag()) {
                    case 0:
                        Member member = MemberManager.getCurMember();
                        boolean isBelongCurMember = (member.getType() == bodyFat.getUser_type())
                                && member.getMemberId() == bodyFat.getUser_id();
                        if (Math.abs(bodyFat.getTime() - System.currentTimeMillis()) < 2*60*1000L
                                && !isBelongCurMember) {//误差在两分钟内切换成当前机主
                            MemberManager.setCurMember(bodyFat.getUser_type(), bodyFat.getUser_id(),true);
                        }
                        break;
                }
            }

        }
    }

    public static final int network_CONNECT_FAILURE = 10000;

    private static class AppHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {

                case MSG_BE_LOGOUT:
                    Intent intent = new Intent();
                    intent.setClass(App.getInstance(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.getInstance().startActivity(intent);
                    break;
                case MSG_QQ_TOKEN_INVALID:
                    GlobalTencent.getTencent().logout(App.getInstance());
                    AlertDialogActivity.show(R.string.dialog_token_invalid, R.string.dialog_token_invalid_whether_bind_qq,
                            new AlertDialogActivity.QQTokenErrorClickListener(), R.string.dialog_bind_qq, R.string.cancel);
                    break;

                case MSG_WECHAT_NO_SUBSCRIBE:
                    AlertDialogActivity.show(R.string.dialog_title_wechat_subscribe, R.string.dialog_msg_wechat_subscribe,
                            new AlertDialogActivity.WeChatNoSubscribeClickListener(), R.string.dialog_to_subscribe, R.string.cancel);
                    break;

            }
        }
    }


}
