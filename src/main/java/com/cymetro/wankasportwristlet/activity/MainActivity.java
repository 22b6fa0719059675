/*
 * Runs the app's main screen: a DragLayout side menu holding the user header and a menu list, plus
 * two sport fragments (GPS and device) that share one container and are switched by tab clicks.
 * onCreate wires views, fragments and dialogs, then registers a broadcast receiver that feeds
 * processHandler; onResume refreshes the header, device upgrade info and unread badges. Network
 * requests go out through HttpRequestAsyncTask with a key string, and InternalHandler, supplied by
 * createHandler, matches messages whose what equals that key's hashCode. The shared
 * UpgradeInfoEntity from App holds all upgrade state; updateDevUpgradeInfo, setUnReadSign and
 * RemindToUpgrade all read and write it.
 */
package com.cymetro.wankasportwristlet.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caucho.hessian.client.HessianProxyFactory;
import com.cymetro.common.BaseActivity.BaseTitleFragmentActivity;
import com.cymetro.common.View.BaseAdapterPlus;
import com.cymetro.common.View.SimpleProgressDialog;
import com.cymetro.common.View.ViewHolder;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.XMPP.IQ.UsersService_IQ;
import com.cymetro.wankasportwristlet.XMPP.XMPPIQUtils;
import com.cymetro.wankasportwristlet.XMPP.XmppTool;
import com.cymetro.wankasportwristlet.activity.analysis.AnalysisActivity;
import com.cymetro.wankasportwristlet.activity.analysis.bluetooth.RecordDayCountDao;
import com.cymetro.wankasportwristlet.activity.analysis.bluetooth.RecordMonthCountDao;
import com.cymetro.wankasportwristlet.activity.circle.SystemNoticeActivity;
import com.cymetro.wankasportwristlet.activity.circle.CircleofFriendsActivity;
import com.cymetro.wankasportwristlet.activity.circle.userinfo.UserInfoActivity;
import com.cymetro.wankasportwristlet.activity.devsport.DevSportFragment;
import com.cymetro.wankasportwristlet.activity.devsport.PtrLayout;
import com.cymetro.wankasportwristlet.activity.gps.GpsSportFragment;
import com.cymetro.wankasportwristlet.activity.setting.DebugActivity;
import com.cymetro.wankasportwristlet.activity.setting.SetsAboutActivity;
import com.cymetro.wankasportwristlet.activity.share.ShareDialog;
import com.cymetro.wankasportwristlet.activity.thrid.ThridPartyActivity;
import com.cymetro.wankasportwristlet.api.qq.GlobalTencent;
import com.cymetro.wankasportwristlet.bluetooth.BleDeviceProxy;
import com.cymetro.wankasportwristlet.bluetooth.BleManager;
import com.cymetro.wankasportwristlet.common.MyBroadcastReceiver;
import com.cymetro.wankasportwristlet.entity.Dev_Info_Struct;
import com.cymetro.wankasportwristlet.entity.Send_Time_Sync_Struct;
import com.cymetro.wankasportwristlet.entity.UpDateEntity;
import com.cymetro.wankasportwristlet.entity.UpgradeInfoEntity;
import com.cymetro.wankasportwristlet.entity.UserInfo;
import com.cymetro.wankasportwristlet.sql.table.BodyFatManager;
import com.cymetro.wankasportwristlet.sql.table.ChatMsgDao;
import com.cymetro.wankasportwristlet.sql.table.SystemNoticeDao;
import com.cymetro.wankasportwristlet.sql.table.UserRelationDao;
import com.cymetro.wankasportwristlet.util.BaiduMapUtil;
import com.cymetro.wankasportwristlet.util.Counter;
import com.cymetro.wankasportwristlet.util.DialogUtil;
import com.cymetro.wankasportwristlet.util.FindView;
import com.cymetro.wankasportwristlet.util.GetImageUtil;
import com.cymetro.wankasportwristlet.util.IntegralRulesUtil;
import com.cymetro.wankasportwristlet.util.L;
import com.cymetro.wankasportwristlet.util.NotifyFragment;
import com.cymetro.wankasportwristlet.util.ServiceUtil;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;
import com.cymetro.wankasportwristlet.util.UILUtil;
import com.cymetro.wankasportwristlet.util.Util;
import com.cymetro.wankasportwristlet.util.VersionUtils;
import com.cymetro.wankasportwristlet.view.DragLayout;
import com.cymetro.wankasportwristlet.wankahessian.HessianUtil;
import com.cymetro.wankasportwristlet.wankahessian.UService;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseTitleFragmentActivity implements View.OnClickListener {

    /**
     * Side-menu container. Its ignore-view list changes with the selected tab, so that the GPS map
     * and its controls receive touches instead of starting a menu drag.
     */
    private DragLayout mDragLayout;

    /**
     * UPGRADE_TYPE is the bundle key that StartSetsAboutActivity uses. UPGRADE_AUTO is sent by the
     * upgrade reminder's positive button and UPGRADE_CHOOSE by the about entry in the menu.
     */
    public final static String UPGRADE_TYPE = "UPGRADE_TYPE";
    public final static int UPGRADE_AUTO = 0xaaa1; //自动升级
    public final static int UPGRADE_CHOOSE = 0xaaa2; //选择升级
    /**
     * Countdown value for showCountdownText. Each numeric round decrements it, and it is reset to
     * 5 just before "GO" is shown.
     */
    int num=5;
    /**
     * Reloaded from R.anim.scale_time on every showCountdownText call, so each round gets a fresh
     * animation and listener.
     */
    AnimationSet animationSet;
    private View mHead;
    private RelativeLayout to_user_info_Rlayout;
    private RelativeLayout rl_notice_message;
    private LinearLayout ll_time_num;
    private TextView tv_time_num;
    private ImageView iv_noread;
    private ImageView iv_fragment_noread;
    private TextView tv_notice_message;
    private ImageButton ib_right;

    private ImageView iv_bottom;
    private ImageView user_grade_image;
    private TextView user_name_tv;
    private TextView user_integral_tv;
    /**
     * Time of the previous back press. onBackPressed exits only when the next press comes within
     * 2000 ms of it.
     */
    private long lastPressTime;
    private ListView listMenu;
    /**
     * Menu entries, filled in the constructor. Clicks are dispatched on strId rather than
     * position, so optional entries can change the order without breaking the mapping.
     */
    private List<Item> mItemList = new ArrayList<>();

    /**
     * Prebuilt one-button dialog. It is shown when a device-version-old broadcast arrives before
     * any version info has been loaded.
     */
    AlertDialog alertDialog;
    private LinearLayout LnL_about;
    ItemAdapter itemAdapter;
    private TextView mTitle;
    private ImageView iv_hasNewVersion;
    /**
     * True while the GPS tab is shown. It decides whether ib_right opens analysis or the share
     * dialog.
     */
    private boolean isGPS = true;
    /**
     * Set only after a getAppInfoNew response has been parsed without an exception. It chooses the
     * branch taken when a device-version-old broadcast arrives.
     */
    private boolean isLoadVersionInfoOk = false;
    /**
     * Two fifths of the screen width in pixels; for example, a width of 1080 gives 432.
     */
    private int arrowImagePosition = 0;

    /**
     * Opens PointRemindActivity only if the extra "START_POINTS_REWARD_ACTIVITY" carries that same
     * string and both point extras are present. -1 marks a missing extra, so a real value of -1
     * also suppresses the dialog. Called with the launch intent from onCreate and with every later
     * intent from onNewIntent.
     */
    private void JudgeToNotificatePointsReward(Intent intent) {

        try {
            String startActivityCmd = intent.getStringExtra("START_POINTS_REWARD_ACTIVITY");
            if ("START_POINTS_REWARD_ACTIVITY".equals(startActivityCmd)) {
                int totalPoints = intent.getIntExtra("totalPoints", -1);
                int addPoint = intent.getIntExtra("addPoint", -1);


                if (totalPoints != -1 && addPoint != -1) {
                    Intent dialogIntent = new Intent(this, PointRemindActivity.class);
                    dialogIntent.putExtra("totalPoints", totalPoints);
                    dialogIntent.putExtra("addPoint", addPoint);
                    startActivity(dialogIntent);
                }
            }
        } catch (Exception e)

        {
            e.printStackTrace();
        }
    }

    /**
     * The first press, or any press more than 2000 ms after the last one, only shows a toast and
     * records the time. For example, presses at 10000 ms and 11500 ms are 1500 ms apart, so the
     * second one exits.
     */
    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() - lastPressTime > 2000) {
            Toast.makeText(this, R.string.press_again_exit_app, Toast.LENGTH_SHORT).show();
            lastPressTime = System.currentTimeMillis();
        } else {
            // Before leaving, the shared upgrade entity is reset so the reminder dialog may appear
            // again. The cached rows selected by (1, 0) are also deleted from the body-fat, month
            // and day tables.
            upgradeInfoEntity.setAppNeedUpgrade(false);
            upgradeInfoEntity.setNeedToRemindUpgrade(true);
            BodyFatManager.deleteBodyFatByTypeId(1, 0);
            RecordMonthCountDao mDao = new RecordMonthCountDao();
            RecordDayCountDao dDao = new RecordDayCountDao();
            mDao.deleteRecords(1, 0);
            dDao.deleteRecords(1, 0);
            super.onBackPressed();
        }
    }

    /**
     * Holds the single QQ-health dialog. Any visible one is dismissed before a new one is built,
     * so two never stack.
     */
    private AlertDialog mQQHealthDialog;

    /**
     * Chooses which QQ-health prompt, if any, to show. A title of 0 means no dialog has been
     * chosen yet. For an intent from "qqhealth", there are three cases: if the Tencent session has
     * no openId it offers login; if the openId differs from the intent's it offers a switch;
     * otherwise it only shows a toast.
     */
    private void judgeQQHealthDialog(Intent intent){
        if (mQQHealthDialog != null && mQQHealthDialog.isShowing()) {
            mQQHealthDialog.dismiss();
        }

        int title = 0;

        int content = 0;

        int positive = 0;


        Tencent tencent = GlobalTencent.getTencent();

        if ("qqhealth".equals(intent.getStringExtra("from"))) {

            String accessToken = intent.getStringExtra("accesstoken");
            String openId = intent.getStringExtra("openid");
            String accesstokenexpiretime = intent.getStringExtra("accesstokenexpiretime");

            if (TextUtils.isEmpty(tencent.getOpenId())) {
                title = R.string.dialog_qq_health;
                content = R.string.dialog_whether_bind_qq;
                positive = R.string.dialog_login_qq;

            } else if (!openId.equals(tencent.getOpenId())) {
                title = R.string.dialog_qq_health;
                content = R.string.dialog_switch_qq;
                positive = R.string.dialog_switch;
            } else {
                showTosat(R.string.toast_binded_cur_qq);
            }



            if (title != 0) {
                mQQHealthDialog = DialogUtil.builderSimpleDialog(this, title, content, getQQLoginListener(), new int[]{positive, R.string.cancel});
                mQQHealthDialog.show();
            }
        }


        // Fallback prompt on first use when no session is ready. The flag is cleared before
        // showing, so this prompt appears at most once, even if dismissed.
        if (title == 0 && SharedPreferenceUtils.getInstance().isFirstUseQQHealth() && !(GlobalTencent.getTencent().isReady())) {
            SharedPreferenceUtils.getInstance().setFirstUseQQHealth(false);
            title = R.string.dialog_qq_health;
            content = R.string.dialog_bind_qq_to_sync_data;
            positive = R.string.dialog_login_qq;
            mQQHealthDialog = DialogUtil.builderSimpleDialog(this, title, content, getQQLoginListener(), new int[]{positive, R.string.cancel});
            mQQHealthDialog.show();
        }
    }

    /**
     * Only the positive button acts. It starts a Tencent login with scope "all". On success, the
     * response's string form is saved to preferences and parsed into the global Tencent instance.
     * Errors and cancellation each end in a toast.
     */
    private DialogInterface.OnClickListener getQQLoginListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    GlobalTencent.getTencent().login(MainActivity.this, "all", new IUiListener() {
                        @Override
                        public void onComplete(Object o) {
                            SharedPreferenceUtils.getInstance().setQQHealthLoginInfo(o.toString());
                            GlobalTencent.parseLoginInfoToTencent(GlobalTencent.getTencent(), o.toString());
                            showTosat(R.string.qq_login_successed);

                        }

                        @Override
                        public void onError(UiError uiError) {
                            showTosat(uiError.errorMessage);

                        }

                        @Override
                        public void onCancel() {
                            showTosat(R.string.cancel_qq_login);
                        }
                    });
                }
            }
        };
    }


    /**
     * One menu row. strId is both the label and the key that onItemClick switches on; icoId is the
     * drawable.
     */
    private class Item {
        int strId;
        int icoId;

        public Item(int strId, int icoId) {
            this.strId = strId;
            this.icoId = icoId;
        }
    }

    /**
     * Runs before onCreate, so the menu exists before the adapter is created. The three fixed
     * entries are always added; the scale and third-party entries are added only when the matching
     * App flags are on.
     */
    public MainActivity() {
        mItemList.add(new Item(R.string.item_friend_circle_zhou, R.drawable.main_friends));
        mItemList.add(new Item(R.string.item_bracelet_zhou, R.drawable.main_wristband));
        mItemList.add(new Item(R.string.item_alarm_clock_zhou, R.drawable.main_alarm));

        if (App.showScale()) {
            mItemList.add(new Item(R.string.tizhicheng, R.drawable.main_weight));
        }
        if (App.showThridPartyService()) {
            mItemList.add(new Item(R.string.service, R.drawable.main_third_party));
        }
    }


    /**
     * Supplies the base activity's handler. Its messages are the request responses matched in
     * InternalHandler.
     */
    @Override
    protected Handler createHandler() {
        return new InternalHandler();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        JudgeToNotificatePointsReward(intent);
    }

    /**
     * initView must run before initTabHost, because the tab click listener uses ib_right and
     * mTitle and may be invoked immediately for the stored mode. The receiver is registered last,
     * once every view and dialog it touches exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        arrowImagePosition = (getResources().getDisplayMetrics().widthPixels) * 2 / 5;
        needShowLoading = false;
        
        initDragLayout();
        initView();
        
        initTabHost();
        shareMyDialog = new SimpleProgressDialog(this, false, getString(R.string.wanka_138), null);
        iv_hasNewVersion = (ImageView) findViewById(R.id.iv_hasNewVersion);
        try {
            // The installed version name becomes the baseline that comparaAppVersion checks server
            // versions against. If it fails, that baseline is left unset.
            upgradeInfoEntity.setNowAppVersion(versionUtils.getVersionName(this));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        //处理积分奖励通知
        JudgeToNotificatePointsReward(getIntent());


        // Requests version info only when the network is up. Otherwise the
        // ACTION_NETCONNECT_SUCCESS broadcast triggers the request later through processHandler.
        obtainUpdateInfo();
        createAlertDialog();
        /**
         * 如果更换了系统语言，同步语言和时间到手环
         *
         */
        try {
            // A time-sync is sent to the band when the system language differs from the stored
            // one. The stored language is updated either way, so a change seen while the band is
            // disconnected is not retried on the next launch.
            if (!Locale.getDefault().getLanguage().equals(SharedPreferenceUtils.getInstance().getLocalLaugueStr())) {
                if (BleDeviceProxy.getInstance(1).isConnectOk()) {
                    BleManager.getInstance().getSendHelper().sendTimeSync(new Send_Time_Sync_Struct());
                }
            }
            SharedPreferenceUtils.getInstance().setLocalLaugueStr(Locale.getDefault().getLanguage());
        } catch (Exception e) {
            e.printStackTrace();
        }

        register();
    }

    /**
     * Created in register and unregistered in onDestroy. It forwards the registered actions to
     * processHandler.
     */
    MyBroadcastReceiver myBroadcastReceiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myBroadcastReceiver);
    }

    /**
     * The single button's listener is empty; the dialog only informs the user.
     */
    public void createAlertDialog() {
        alertDialog = DialogUtil.builderSimpleDialog(this, getString(R.string.wanka_131), getString(R.string.wanka_139), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }, new String[]{getString(R.string.wanka_16)});
    }

    /**
     * Looks up the fragments by tag first, so that a recreated activity reuses the restored
     * instances instead of adding duplicates. If either is missing, both are recreated and added
     * to the same container, and visibility is then toggled with show/hide.
     */
    private void initTabHost() {
        {
            mGpsSportFragment = (GpsSportFragment) this.getSupportFragmentManager().findFragmentByTag("gps");
            mDevSportFragment = (DevSportFragment) this.getSupportFragmentManager().findFragmentByTag("dev");
            if (mGpsSportFragment == null || mDevSportFragment == null) {
                mGpsSportFragment = new GpsSportFragment();
                mDevSportFragment = new DevSportFragment();

                getSupportFragmentManager().beginTransaction().add(R.id.fl_real_content, mGpsSportFragment, "gps").add(R.id.fl_real_content, mDevSportFragment, "dev").commit();
            }
        }
        final View gpsTab = FindView.byId(this, R.id.gps_sport_tab);
        final View devTab = FindView.byId(this, R.id.dev_sport_tab);

        // Shared by both tabs. The GPS branch adds the map and its start/pause controls to the
        // DragLayout ignore list; the device branch removes them and restores the pull layout's
        // display state. Each branch also sets isGPS and the ib_right icon.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int titleStrId;
                Fragment showF;
                Fragment hideF;
                View selectV;
                View unSelectV;
                if (v == gpsTab) {
                    titleStrId = R.string.gps_sport;
                    showF = mGpsSportFragment;
                    hideF = mDevSportFragment;
                    selectV = gpsTab;
                    unSelectV = devTab;

                    isGPS = true;
                    ib_right.setImageDrawable(getResources().getDrawable(R.drawable.analysis_ico));

                    if (mDragLayout != null) {
                        mDragLayout.addIgnoreViewById(R.id.map_layout);
                        mDragLayout.addIgnoreViewById(R.id.control_start_layout);
                        mDragLayout.addIgnoreViewById(R.id.pause_stop_layout);
                    }

                } else {
                    titleStrId = R.string.dev_sport;
                    showF = mDevSportFragment;
                    hideF = mGpsSportFragment;
                    selectV = devTab;
                    unSelectV = gpsTab;

                    isGPS = false;
                    ib_right.setImageDrawable(getResources().getDrawable(R.drawable.ico_share));

                    if (mDragLayout != null) {
                        mDragLayout.removeIgnoreViewById(R.id.map_layout);
                        mDragLayout.removeIgnoreViewById(R.id.control_start_layout);
                        mDragLayout.removeIgnoreViewById(R.id.pause_stop_layout);
                    }
                    recoverPtrLayoutShowState();
                }
                mTitle.setText(titleStrId);
                // Both fragments stay attached and only their visibility changes, so each keeps
                // its state across tab switches.
                getSupportFragmentManager().beginTransaction().show(showF).hide(hideF).commit();
                selectV.setSelected(true);
                unSelectV.setSelected(false);
            }
        };

        gpsTab.setOnClickListener(clickListener);
        devTab.setOnClickListener(clickListener);

        // Mode 1 selects the GPS tab and mode 2 the dev tab. Mode 3 selects the GPS tab under the
        // scale screen that it opens, and any other value selects no tab.
        if (SharedPreferenceUtils.getInstance().getMainActivityMode() == 1) {
            clickListener.onClick(gpsTab);
        } else if (SharedPreferenceUtils.getInstance().getMainActivityMode() == 2) {
            clickListener.onClick(devTab);
        } else if (SharedPreferenceUtils.getInstance().getMainActivityMode() == 3) {
            clickListener.onClick(gpsTab);
            Intent intent5 = new Intent(MainActivity.this, ElectronicScaleActivity.class);
            startActivity(intent5);
        }

    }

    /**
     * Restores the pull layout's display state when the user returns to this activity.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        recoverPtrLayoutShowState();
    }


    private GpsSportFragment mGpsSportFragment;
    private DevSportFragment mDevSportFragment;

    /**
     * ptr_layout is looked up on the whole window and may not be inflated yet, so a null result is
     * skipped.
     */
    private void recoverPtrLayoutShowState() {
        PtrLayout ptrLayout = (PtrLayout) findViewById(R.id.ptr_layout);
        if (ptrLayout != null) {
            ptrLayout.recoverShowState();
        }
    }


    /**
     * onDrag fades the head bar as the menu opens: alpha is 1 - percent, so 0.25 gives 0.75.
     */
    private void initDragLayout() {
        mDragLayout = (DragLayout) this.findViewById(R.id.dl);

        mDragLayout.setDragListener(new DragLayout.DragListener() {
            @Override
            public void onOpen() {

            }

            @Override
            public void onClose() {

            }

            @Override
            public void onDrag(float percent) {
                ViewCompat.setAlpha(mHead, 1 - percent);
            }
        });


        LinearLayout layout = (LinearLayout) this.findViewById(R.id.ll1);
        layout.setOnClickListener(this);

        // Measures ll1 with no constraints to get its natural height. Then height / (screen height
        // - status bar) * 2 is passed to the layout; for example, 300 / (1920 - 60) * 2 ≈ 0.323.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        layout.measure(w, h);
        int height = layout.getMeasuredHeight();
        int f_w = getWindowManager().getDefaultDisplay().getHeight();
        int id = Util.getStatusHeight(this);
        mDragLayout.setSetXianshibi((float) height / (f_w - id) * 2);
    }


    /**
     * Refreshes the header, device upgrade info and badges on every resume. The server notice
     * count is requested only while logged in over XMPP.
     */
    @Override
    protected void onResume() {
        super.onResume();

        refreshLoginer();


        updateDevUpgradeInfo();
        setUnReadSign();

        if (XmppTool.getInstance().isLogin()) {
            getSystemNoticeNum();
        }
        // Another component sets this preference flag. The notice is shown once and the flag is
        // then cleared, and any exception from show() is ignored.
        if (SharedPreferenceUtils.getInstance().getIsOrtheLogin().equals("isOrtheLogin")) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(getResources().getString(R.string.MainActivity_tishi));
            dialog.setMessage(getResources().getString(R.string.login_orthe_place));
            dialog.setPositiveButton(getResources().getString(R.string.MainActivity_queDing), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            if (dialog != null) {
                try {
                    dialog.show();
                } catch (Exception e1) {
                }
            }
            SharedPreferenceUtils.getInstance().setIsOrtheLogin("");
        }
    }

    /**
     * Redraws the menu header from App's user info. An empty head path falls back to the default
     * image, and the grade drawable is derived from the points total.
     */
    private void refreshLoginer() {
        UserInfo userInfo = App.getInstance().getUserInfo();
        //头像
        if (!TextUtils.isEmpty(userInfo.getHeadpath())) {
            UILUtil.displayUserIco(userInfo.getHeadpath(), iv_bottom);
        } else {
            iv_bottom.setImageDrawable(getResources().getDrawable(R.drawable.default_head_user));
        }
        user_name_tv.setText(userInfo.getNick());
        user_integral_tv.setText(userInfo.getPoints() + "");
        user_grade_image.setBackgroundResource(IntegralRulesUtil.GetGradeDrawableResource(userInfo.getPoints()));
    }

    private void initView() {
        ib_right = (ImageButton) this.findViewById(R.id.ib_right);
        to_user_info_Rlayout = (RelativeLayout) findViewById(R.id.to_user_info_Rlayout);
        rl_notice_message = (RelativeLayout) findViewById(R.id.rl_notice_message);
        rl_notice_message.setOnClickListener(this);
        user_name_tv = (TextView) findViewById(R.id.user_name_tv);
        user_integral_tv = (TextView) findViewById(R.id.user_integral_tv);
        tv_time_num = (TextView) findViewById(R.id.tv_time_num);
        ll_time_num = (LinearLayout) findViewById(R.id.ll_time_num);
        user_grade_image = (ImageView) findViewById(R.id.user_grade_image);
        LnL_about = (LinearLayout) findViewById(R.id.LnL_about);
        LnL_about.setOnClickListener(this);
        mHead = findViewById(R.id.head_layout);
        mTitle = (TextView) findViewById(R.id.title);
        iv_bottom = (ImageView) findViewById(R.id.iv_bottom);
        listMenu = (ListView) findViewById(R.id.lv);
        itemAdapter = new ItemAdapter(this);
        listMenu.setAdapter(itemAdapter);
        // Dispatches on the entry's string id, so the order of the optional scale and third-party
        // entries does not matter.
        listMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (mItemList.get(position).strId) {
                    case R.string.item_alarm_clock_zhou: {
                        Intent intent3 = new Intent(MainActivity.this, ClockAndSpaceActivity.class);
                        startActivity(intent3);
                        break;
                    }
                    case R.string.item_bracelet_zhou: {
                        Intent intent2 = new Intent(MainActivity.this, WristBandConfiguration.class);
                        startActivity(intent2);
                        break;
                    }
                    case R.string.item_data_analysis: {
                        Intent intent4 = new Intent(MainActivity.this, AnalysisActivity.class);
                        startActivity(intent4);
                        break;
                    }
                    // The friend circle requires a stored user id and password, and a user id
                    // other than "10000"; otherwise the login screen opens.
                    case R.string.item_friend_circle_zhou: {
                        String username = SharedPreferenceUtils.getInstance().getUserId();
                        String password = SharedPreferenceUtils.getInstance().getPassword();
                        //游客账号或未登录时先去登录
                        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password) && !username.equals("10000")) {
                            Intent intent1 = new Intent(MainActivity.this, CircleofFriendsActivity.class);
                            startActivity(intent1);
                        } else {
                            Intent intent1 = new Intent(MainActivity.this, LoginAcitivty.class);
                            startActivity(intent1);
                        }
                        break;
                    }
                    case R.string.service:
                        startActivity(new Intent(MainActivity.this, ThridPartyActivity.class));
                        break;
                    case R.string.tizhicheng: {
                        Intent intent5 = new Intent(MainActivity.this, ElectronicScaleActivity.class);
                        startActivity(intent5);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        tv_notice_message = (TextView) findViewById(R.id.tv_notice_message);
        iv_noread = (ImageView) findViewById(R.id.iv_noread);
        iv_fragment_noread = (ImageView) findViewById(R.id.iv_fragment_noread);
    }

    private ShareDialog shareDialog;

    /**
     * Central click handler for the header, menu and share views.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Title clicks count toward the debug trigger only when the boolean resource enables
            // it.
            case R.id.title:
                if (getResources().getBoolean(R.bool.call_dragon_by_7_click)) {
                    intoDebugCounter.trigger();
                }
                break;
            case R.id.iv_left:
                mDragLayout.open();
                break;

            // On the GPS tab, isShowDevOrGps is true whenever the title text differs from the GPS
            // string. On the device tab, the share dialog is used instead.
            case R.id.ib_right:
                if (isGPS) {
                    final boolean isShowDevOrGps = !mTitle.getText().toString().equals(getString(R.string.gps_sport));
                    startActivity(new Intent(this, AnalysisActivity.class).putExtra("isShowDevOrGps", isShowDevOrGps));
                    break;
                } else {
                    // Sharing needs external storage; without it a toast is shown and nothing else
                    // happens.
                    if (!ShareDialog.isSDExist()) {
                        Toast.makeText(this, R.string.not_sd_card, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Built lazily once and reused; its share button runs uploadSharePhoto.
                    if (shareDialog == null) {
                        shareDialog = new ShareDialog(this);
                        shareDialog.setOnSharedBtnListener(new ShareDialog.OnSharedBtnListener() {

                            @Override
                            public void onClicker() {
                                MainActivity.this.uploadSharePhoto();
                            }
                        });
                    }
                    shareDialog.show();
                    break;
                }
            case R.id.LnL_about:
                StartSetsAboutActivity(UPGRADE_CHOOSE);
                break;
            case R.id.rl_notice_message:
                startActivity(new Intent(this, SystemNoticeActivity.class));
                break;

            // Asks whichever sport fragment is currently resumed to share. Both are checked, so
            // each resumed one shares.
            case 56655665://分享按钮
                GpsSportFragment gpsSportFragment = (GpsSportFragment) this.getSupportFragmentManager().findFragmentByTag("gps");
                if (gpsSportFragment != null && gpsSportFragment.isResumed()) {
                    gpsSportFragment.share();
                }
                DevSportFragment devSportFragment = (DevSportFragment) this.getSupportFragmentManager().findFragmentByTag("dev");
                if (devSportFragment != null && devSportFragment.isResumed()) {
                    devSportFragment.share();
                }
                break;
            // User id "10000" is sent to login; any other id opens the user info screen.
            case R.id.ll1:
                if (SharedPreferenceUtils.getInstance().getUserId().equals("10000")) {

                    Intent intent1 = new Intent(this, LoginAcitivty.class);
                    startActivity(intent1);
                } else {
                    Intent touser_info = new Intent(this, UserInfoActivity.class);
                    startActivity(touser_info);
                }
                break;
        }
    }

    /**
     * Message what value that processHandler answers by fetching the system notice count.
     */
    public final static int GPS_START = 0;

    private Counter intoDebugCounter = new Counter(500, 6) {
        @Override
        protected void toDo() {
            startActivity(new Intent(MainActivity.this, DebugActivity.class));
        }
    };

    /**
     * File path of the share image written by uploadSharePhoto; reused when the upload response
     * arrives.
     */
    private String sharePrctureString;
    private String sharetextString;
    private SimpleProgressDialog shareMyDialog;

    /**
     * Snapshots the device fragment's content view through its drawing cache and saves it as an
     * image. With direct sharing it shares locally with an empty URL. Otherwise it uploads JSON
     * metadata and the image bytes under "uploadSharePhotoByte", and InternalHandler finishes the
     * share when the response arrives.
     */
    public void uploadSharePhoto() {
        JSONObject object = new JSONObject();
        shareMyDialog.show();
        DevSportFragment devSportFragment = (DevSportFragment) this.getSupportFragmentManager().findFragmentByTag("dev");
        if (devSportFragment != null) {
            View mview = devSportFragment.getView().findViewById(R.id.ptr_content_layout);
            mview.setDrawingCacheEnabled(true);
            Bitmap bm = mview.getDrawingCache();
            if (bm == null) {
                shareMyDialog.dismiss();
                Toast.makeText(this, getString(R.string.wanka_140), Toast.LENGTH_SHORT).show();
            } else {
                // The snapshot is drawn onto a white RGB_565 bitmap. That format has no alpha, so
                // transparent areas come out white instead of black.
                Bitmap clipBm = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.RGB_565);
                Canvas c = new Canvas(clipBm);
                c.drawRGB(255, 255, 255);
                c.drawBitmap(bm, 0, 0, new Paint());
                mview.setDrawingCacheEnabled(false);
                sharePrctureString = GetImageUtil.bitmap2File(clipBm);
                mview.setDrawingCacheEnabled(false);
                // The share text embeds the distance and the sleep-time string. An empty result
                // falls back to a fixed string.
                sharetextString = getString(R.string.wanka_141, devSportFragment.getDistance(), devSportFragment.getSleepTimeString());
                if (sharetextString == null || sharetextString.equals("")) {
                    sharetextString = getString(R.string.wanka_143);
                }
                if (App.isDirectShare()) {
                    shareDialog.shareResult(sharetextString, "", sharePrctureString);
                    shareMyDialog.dismiss();
                    shareDialog.cancel();
                } else {
                    try {
                        // Upload metadata: type 5, a ".jpg" suffix, the user's nickname and id,
                        // and the deep sleep, light sleep and goal values. The saved file is
                        // decoded back to bytes for the request.
                        object.put("type", 5);
                        object.put("suffix", ".jpg");
                        object.put("nickname", App.getInstance().getUserInfo().getNick());
                        object.put("username", App.getUserId_2());
                        object.put("deepSleepLen", devSportFragment.getSleepData());
                        object.put("lightSleepLen", devSportFragment.getShorSleepData());
                        object.put("goal", devSportFragment.getGoal());
                        Bitmap bitmap = BitmapFactory.decodeFile(sharePrctureString);
                        new HttpRequestAsyncTask().execute(object.toString(), BaiduMapUtil.BitmapToBytes(bitmap), "uploadSharePhotoByte");
                        bitmap.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                        shareMyDialog.dismiss();
                    }
                }
            }
        }
    }

    //接受全部朋友邀请

    private void agreeAllFriendInvite() {
        // Runs on a background thread because the Hessian call blocks. It fetches page 1 with up
        // to 1000 messages and sends one UsersService_IQ over XMPP for each message of type 1,
        // using the message id. Only URL and JSON exceptions are caught.
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("username", App.getUserId_2());
                    obj.put("pageNum", 1);
                    obj.put("pageRow", 1000);
                    UService service;
                    String serviceURL = HessianUtil.userServiceURL;
                    service = (UService) new HessianProxyFactory().create(UService.class, serviceURL);
                    String result = service.getMessageByUserName(obj.toString());
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        if (json.getInt("type") == 1) {//1为加朋友
                            UsersService_IQ iq = new UsersService_IQ(json.getString("id"));
                            XMPPIQUtils.getInstance().sendIQPacket(iq);
                        }
                    }
                    L.p("未读通知：", result);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }.start();
    }


    /**
     * Delegates straight to the framework. The annotation only silences the lint check on the API
     * level of this overload.
     */
    @SuppressLint("NewApi")
    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);

    }

    /**
     * Menu adapter over mItemList. setUnReadSign calls notifyDataSetChanged so that the red dot is
     * re-evaluated.
     */
    class ItemAdapter extends BaseAdapterPlus<MyViewHolder> {

        private LayoutInflater infalter;

        public ItemAdapter(Context context) {
            infalter = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mItemList.size();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(infalter.inflate(R.layout.item_mianactivity_item, parent, false));
        }

        /**
         * The dot is shown only on the friend-circle row, while logged in over XMPP, when unread
         * type-1 chat messages plus new friend requests add up to a non-zero count.
         */
        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            Item item = mItemList.get(position);
            boolean showDot = item.strId == R.string.item_friend_circle_zhou && XmppTool.getInstance().isLogin() &&
                    (ChatMsgDao.getCountOfNoReadMsg(1) + UserRelationDao.getNewFriendsNum()) != 0;
            holder.ivDot.setVisibility(showDot ? View.VISIBLE : View.GONE);
            holder.tvTitle.setText(item.strId);
            holder.ivIco.setImageResource(item.icoId);
        }
    }

    /**
     * Holds the icon, title and unread-dot views of one menu row.
     */
    private static class MyViewHolder extends ViewHolder {
        private final ImageView ivIco;
        private final TextView tvTitle;
        private final ImageView ivDot;

        public MyViewHolder(View view) {
            super(view);
            ivIco = (ImageView) view.findViewById(R.id.imageview);
            tvTitle = (TextView) view.findViewById(R.id.textView1);
            ivDot = (ImageView) view.findViewById(R.id.iv_noread);
        }
    }


    /**
     * Skips null fragments; a fragment that does not implement NotifyFragment makes the cast throw
     * ClassCastException.
     */
    private void notifyFragmentRefresh(Fragment f, int type, Object... obj) {
        if (f != null)
            ((NotifyFragment) f).refresh(type, obj);
    }

    /**
     * processHandler compares msg.what with the hashCode of these same action strings, so any
     * action added here needs a matching branch there.
     */
    private void register(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_LOGIN_MESSAGE");
        filter.addAction("ACTION_MESSAGE_COME_REFRESH_INTERFACE");
        filter.addAction("ACTION_OBTAIN_DEVINFO_SUCCESS");
        filter.addAction("ACTION_MODIFY_PASSWORD");
        filter.addAction("gps_continue_sport");
        filter.addAction("ACTION_NETCONNECT_SUCCESS");
        filter.addAction("ACTION_DEVICE_VERSION_OLD");
        filter.addAction("ACTION_REFRESH_LOGINER");
        myBroadcastReceiver = new MyBroadcastReceiver(processHandler);
        this.registerReceiver(myBroadcastReceiver, filter);
    }
    /**
     * Created during construction with the no-argument constructor, so it is bound to the looper
     * of the constructing thread.
     */
    Handler processHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == ("ACTION_NETCONNECT_SUCCESS").hashCode()) {
                obtainUpdateInfo();
            } else if (msg.what == ("ACTION_DEVICE_VERSION_OLD").hashCode()) {
                // Replaces the device list with two entries, "H1" and "L1", both built with true.
                // If version info has loaded, it recomputes upgrade state and badges; otherwise it
                // shows the prebuilt alert unless that is already showing.
                if (isLoadVersionInfoOk) {
                    upgradeInfoEntity.getDevEntities().clear();
                    Dev_Info_Struct devK1 = new Dev_Info_Struct(true, "H1");
                    Dev_Info_Struct devK1mini = new Dev_Info_Struct(true, "L1");
                    upgradeInfoEntity.addDevEntity(devK1);
                    upgradeInfoEntity.addDevEntity(devK1mini);
                    updateDevUpgradeInfo();
                    setUnReadSign();
                } else {
                    upgradeInfoEntity.getDevEntities().clear();
                    Dev_Info_Struct devK1 = new Dev_Info_Struct(true, "H1");
                    Dev_Info_Struct devK1mini = new Dev_Info_Struct(true, "L1");
                    upgradeInfoEntity.addDevEntity(devK1);
                    upgradeInfoEntity.addDevEntity(devK1mini);
                    if (!(alertDialog == null)) {
                        if (!alertDialog.isShowing()) {
                            alertDialog.show();
                        }
                    }
                }
            } else if (msg.what == GPS_START) {
                getSystemNoticeNum();
            } else if (msg.what == ("ACTION_MESSAGE_COME_REFRESH_INTERFACE").hashCode()) {
                setUnReadSign();
            } else if (msg.what == ("ACTION_OBTAIN_DEVINFO_SUCCESS").hashCode()) {
                // When the App variant flag is set and the K1MINI entry is missing or lacks the
                // fixed version log, the device list and Bluetooth address are cleared and BLE
                // proxy 1 is reset. A toast follows, and the method returns without requesting
                // update info.
                Dev_Info_Struct devK1 = upgradeInfoEntity.getDevInfoStruct("K1MINI");

                if (App.getInstance().isTcl()) {
                    if (devK1 == null || !devK1.getVersionLog().equals("tcl")) {
                        upgradeInfoEntity.getDevEntities().clear();
                        App.getInstance().getUserInfo().setBlue_address("");

                        Dev_Info_Struct en = null;
                        for (Dev_Info_Struct entity : upgradeInfoEntity.getDevEntities()) {
                            if (("K1").equals(entity.getDevModel()) || ("K1MINI").equals(entity.getDevModel())) {
                                en = entity;
                            }
                        }
                        upgradeInfoEntity.getDevEntities().remove(en);

                        BleDeviceProxy.getInstance(1).reset();
                        Toast.makeText(MainActivity.this, getString(R.string.not_moveband), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Any other device-info result asks the server for update info that matches the
                // connected devices.
                obtainUpdateInfo();
            } else if (msg.what == ("ACTION_MODIFY_PASSWORD").hashCode()) {
                // Reruns the refresh steps of onResume so the header and badges pick up the
                // change.
                refreshLoginer();
                updateDevUpgradeInfo();
                setUnReadSign();
                Toast.makeText(MainActivity.this, getString(R.string.wanka_142), Toast.LENGTH_SHORT).show();
            } else if (msg.what == ("gps_continue_sport").hashCode()) {

                startActivity(new Intent(MainActivity.this, PointRemindActivity.class).putExtra("contextStrResId", R.string.gps_remind_continue).putExtra("iconResId", R.drawable.gps_sign_big));
            } else if (msg.what == ("ACTION_REFRESH_LOGINER").hashCode()) {
                // User info is cleared first, so refreshLoginer redraws the header from the
                // emptied data.
                App.getInstance().clearUserInfo();
                refreshLoginer();
            }
        }
    };

    /**
     * Handles request responses; msg.what equals the hashCode of the request key and msg.obj holds
     * the response text.
     */
    private class InternalHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Reads "count" from the JSON body, stores it as the server total, and redraws the
            // badges.
            if (msg.what == "getMessageCount".hashCode()) {
                Log.d("rd62", "s");
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    int count = jsonObject.getInt("count");
                    SharedPreferenceUtils.getInstance().setSystemNoticeNum(count);
                    setUnReadSign();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == "getAppInfoNew".hashCode()) {
                try {
                    JSONArray result = new JSONArray(msg.obj.toString());
                    Log.d("jane", "result11111111=" + result.toString());
                    for (int i = 0; i < result.length(); i++) {
                        UpDateEntity entity = new UpDateEntity(result.getJSONObject(i), 1);
                        if (entity.getType() == 4) {
                            UpDateEntity code = null;
                            UpDateEntity pic = null;
                            for (int j = 0; j < upgradeInfoEntity.getUpDateEntities().size(); j++) {
                                UpDateEntity upDateEntity = upgradeInfoEntity.getUpDateEntities().get(j);
                                if (upDateEntity.getType() == 4) {
                                    if (code == null) {
                                        code = upgradeInfoEntity.getUpDateEntities().get(j);
                                    } else if (pic == null)
                                        pic = upgradeInfoEntity.getUpDateEntities().get(j);
                                    if (code != null && pic != null)
                                        break;
                                }
                            }
                            if (code != null && pic != null) {
                                upgradeInfoEntity.getUpDateEntities().remove(code);
                                upgradeInfoEntity.getUpDateEntities().remove(pic);
                            }
                            upgradeInfoEntity.getUpDateEntities().add(entity);
                        }
                        if (entity.getType() == 5) {
                            UpDateEntity code = null;
                            UpDateEntity pic = null;
                            for (int j = 0; j < upgradeInfoEntity.getUpDateEntities().size(); j++) {
                                UpDateEntity upDateEntity = upgradeInfoEntity.getUpDateEntities().get(j);
                                if (upDateEntity.getType() == 5) {
                                    if (code == null) {
                                        code = upgradeInfoEntity.getUpDateEntities().get(j);
                                    } else if (pic == null)
                                        pic = upgradeInfoEntity.getUpDateEntities().get(j);
                                    if (code != null && pic != null)
                                        break;
                                }
                            }
                            if (code != null && pic != null) {
                                upgradeInfoEntity.getUpDateEntities().remove(code);
                                upgradeInfoEntity.getUpDateEntities().remove(pic);
                            }
                            upgradeInfoEntity.getUpDateEntities().add(entity);
                        }
                        if (entity.getType() == 7) {
                            UpDateEntity code = null;
                            UpDateEntity pic = null;
                            for (int j = 0; j < upgradeInfoEntity.getUpDateEntities().size(); j++) {
                                UpDateEntity upDateEntity = upgradeInfoEntity.getUpDateEntities().get(j);
                                if (upDateEntity.getType() == 7) {
                                    if (code == null) {
                                        code = upgradeInfoEntity.getUpDateEntities().get(j);
                                    } else if (pic == null)
                                        pic = upgradeInfoEntity.getUpDateEntities().get(j);
                                    if (code != null && pic != null)
                                        break;
                                }
                            }
                            if (code != null && pic != null) {
                                upgradeInfoEntity.getUpDateEntities().remove(code);
                                upgradeInfoEntity.getUpDateEntities().remove(pic);
                            }
                            upgradeInfoEntity.getUpDateEntities().add(entity);
                        }
                        // App entries are always appended, without any de-duplication. If the
                        // server version is newer, the description ('#' becomes newline), publish
                        // date and size are stored. The size is divided by 1024 and rounded to one
                        // decimal: 1536 gives 15 / 10 = 1.5.
                        if (entity.getType() == 1) {
                            upgradeInfoEntity.getUpDateEntities().add(entity);
                            upgradeInfoEntity.comparaAppVersion(entity.getVersion(), upgradeInfoEntity.getNowAppVersion());
                            if (upgradeInfoEntity.isAppNeedUpgrade()) {
                                upgradeInfoEntity.setApp_updateinfo_forWeb(entity.getVersionDescrib().replaceAll("#", "\n"));
                                upgradeInfoEntity.setApp_updatatime_forWeb(entity.getPublishDate());
                                upgradeInfoEntity.setApp_fileSize(String.valueOf(Math.round((result.getJSONObject(i).getDouble("size")) / 1024 * 10.0) / 10.0));
                            }
                        }

                    }
                    // Device entries are applied once the whole array has been merged. Badges are
                    // redrawn only when something needs upgrading, and the loaded flag is set only
                    // if no exception was thrown.
                    updateDevUpgradeInfo();
                    if (upgradeInfoEntity.isAppNeedUpgrade() || upgradeInfoEntity.isDeviceNeedUpgrade()) {
                        setUnReadSign();
                    }
                    isLoadVersionInfoOk = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == "uploadSharePhotoByte".hashCode()) {
                // Acts only while the progress dialog is still showing. A null body or "500" gives
                // a time-out toast, "time_out" shows nothing, and a body without "http:" also
                // gives a time-out toast. Only a body containing "http:" is shared, as the image
                // URL.
                if (shareMyDialog != null && shareMyDialog.isShowing()) {
                    shareMyDialog.dismiss();
                    Log.d("jane", "msg.tostring=" + msg.toString());
                    if (msg.obj != null && !msg.obj.toString().equals("500")) {
                        if (!msg.obj.toString().equals("time_out")) {
                            if (msg.obj.toString().indexOf("http:") == -1) {
                                Toast.makeText(MainActivity.this, R.string.time_out, Toast.LENGTH_SHORT).show();
                            } else {
                                shareDialog.cancel();
                                Log.i("jane", msg.toString());
                                if (sharetextString == null || sharetextString.equals("")) {
                                    sharetextString = getString(R.string.wanka_143);
                                }
                                shareDialog.shareResult(sharetextString, msg.obj.toString(), sharePrctureString);
                            }
                        }
                    } else {
                        Toast.makeText(MainActivity.this, R.string.time_out, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Builds the version request from the known devices. The scale log comes from SCALE. The
     * device log comes from K1MINI but is overwritten by K1 when that entry exists, so K1 wins.
     * The App variant flag overrides the device log and chooses the app log. Nothing is sent while
     * offline.
     */
    public void obtainUpdateInfo() {
        if (ServiceUtil.isNetworkAvailable()) {//判断网络

            Dev_Info_Struct devK1 = upgradeInfoEntity.getDevInfoStruct("K1");

            Dev_Info_Struct devK1mini = upgradeInfoEntity.getDevInfoStruct("K1MINI");

            Dev_Info_Struct devScale = upgradeInfoEntity.getDevInfoStruct("SCALE");

            String scaleLog = "";
            String versionLog = "";

            if (devScale != null) {
                scaleLog = devScale.getScaleVersionLog();
            }

            if (devK1mini != null) {
                versionLog = devK1mini.getVersionLog();
            }

            if (devK1 != null) {
                versionLog = devK1.getVersionLog();
            }


            if(App.getInstance().isTcl()){
                versionLog="tcl";
            }

            String appLog = "";

            if (App.getInstance().isTcl()) {
                appLog = "tcl";
            } else {
                appLog = "english";
            }

            getVersionRequest(appLog, versionLog, scaleLog);
        }
    }

    private VersionUtils versionUtils = new VersionUtils();

    /**
     * App's shared instance, so every change here is visible elsewhere and is serialized into
     * SetsAboutActivity's bundle. Requires App to be initialized before this activity is
     * constructed.
     */
    private UpgradeInfoEntity upgradeInfoEntity = App.getInstance().getUpgradeInfoEntity();


    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Sends the user id under "getMessageCount"; InternalHandler stores the returned count.
     */
    public void getSystemNoticeNum() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("username", App.getUserId_2());
            new HttpRequestAsyncTask().execute(obj.toString(), "getMessageCount");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies each stored update entry to the matching device: K1 for platform code 2 or type 4,
     * K1MINI for platform code 3 or type 5, SCALE for type 7. Later entries overwrite earlier
     * ones, so the last matching entry in the list decides each device's new version, notes and
     * limit.
     */
    private void updateDevUpgradeInfo() {
        for (UpDateEntity entity : upgradeInfoEntity.getUpDateEntities()) {
            Dev_Info_Struct devK1 = upgradeInfoEntity.getDevInfoStruct("K1");

            Dev_Info_Struct devK1mini = upgradeInfoEntity.getDevInfoStruct("K1MINI");

            Dev_Info_Struct devScale = upgradeInfoEntity.getDevInfoStruct("SCALE");

            if (!(devK1 == null)) {
                if (entity.getPlatformCode() == 2 || entity.getType() == 4) {
                    devK1.setNewDeviceVersion(entity.getVersion().trim());
                    devK1.setShebeiString(devK1.getNewDeviceVersion().replaceAll("#", "\n"));
                    devK1.setShebei_updateinfo_forWeb(entity.getVersionDescrib().trim());
                    devK1.comparaDeviceVersion(devK1.getNewDeviceVersion());
                    devK1.setNeedLimitupgrade(entity.getLimiteDevUpDateAppVersion());
                }
            }

            if (!(devK1mini == null)) {
                if (entity.getPlatformCode() == 3 || entity.getType() == 5) {
                    devK1mini.setNewDeviceVersion(entity.getVersion().trim());
                    devK1mini.setShebeiString(devK1mini.getNewDeviceVersion().replaceAll("#", "\n"));
                    devK1mini.setShebei_updateinfo_forWeb(entity.getVersionDescrib().trim());
                    devK1mini.comparaDeviceVersion(devK1mini.getNewDeviceVersion());
                    devK1mini.setNeedLimitupgrade(entity.getLimiteDevUpDateAppVersion());
                }
            }

            if (!(devScale == null)) {
                if (entity.getType() == 7) {
                    devScale.setNewDeviceVersion(entity.getVersion().trim());
                    devScale.setShebeiString(devScale.getNewDeviceVersion().replaceAll("#", "\n"));
                    devScale.setShebei_updateinfo_forWeb(entity.getVersionDescrib().trim());
                    devScale.comparaDeviceVersion(devScale.getNewDeviceVersion());
                    devScale.setNeedLimitupgrade(entity.getLimiteDevUpDateAppVersion());
                }
            }
        }

    }

    /**
     * Recomputes every badge and must run on the UI thread.
     */
    private void setUnReadSign() {
        //更新朋友圈消息通知
        itemAdapter.notifyDataSetChanged();

        int num;
        if (XmppTool.getInstance().isLogin()) {
            int allNum = SharedPreferenceUtils.getInstance().getSystemNoticeNum();
            // Unread local notices plus notices not yet stored locally (server total minus local
            // total), plus unread type-2 chats. For example, 2 + (10 - 8) + 1 = 5.
            num = SystemNoticeDao.getUnReadNum() + (allNum - SystemNoticeDao.getAllNum()) + ChatMsgDao.getCountOfNoReadMsg(2);
            // Shows nothing at 0 or below, the number from 1 to 98, and "99+" from 99 upward, so
            // exactly 99 also shows "99+".
            if (num <= 0) {
                tv_notice_message.setText("");
            } else if (num < 99) {
                tv_notice_message.setText(num + "");
            } else {
                tv_notice_message.setText("99+");
            }
            //朋友圈Tab消息未读提示
            iv_noread.setVisibility(View.GONE);
            int numChat = ChatMsgDao.getCountOfNoReadMsg(1);
            numChat += UserRelationDao.getNewFriendsNum();
            //整体提醒
            if ((numChat + num) > 0 || upgradeInfoEntity.isAppNeedUpgrade() || upgradeInfoEntity.isDeviceNeedUpgrade()) {
                iv_fragment_noread.setVisibility(View.VISIBLE);
            } else {
                iv_fragment_noread.setVisibility(View.GONE);
            }
        } else {
            if (upgradeInfoEntity.isAppNeedUpgrade() || upgradeInfoEntity.isDeviceNeedUpgrade()) {
                iv_fragment_noread.setVisibility(View.VISIBLE);
            } else {
                iv_fragment_noread.setVisibility(View.GONE);
            }
            tv_notice_message.setText("");
        }
        //当前版本有新版本的提醒
        if (upgradeInfoEntity.isAppNeedUpgrade() || upgradeInfoEntity.isDeviceNeedUpgrade()) {
            iv_hasNewVersion.setVisibility(View.VISIBLE);
            try {
                RemindToUpgrade();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } else {
            iv_hasNewVersion.setVisibility(View.GONE);
        }
    }

    /**
     * Shows once and then clears the remind flag, which onBackPressed sets again. The first device
     * entry decides force mode: a forced upgrade offers only the upgrade button, and a normal one
     * adds a second button. The positive button opens SetsAboutActivity with UPGRADE_AUTO, and
     * neither dialog can be cancelled by back or by an outside touch.
     */
    private void RemindToUpgrade() {
        if (upgradeInfoEntity.isNeedToRemindUpgrade()) {
            upgradeInfoEntity.setNeedToRemindUpgrade(false);
            boolean isForceUpgrade = false;
            String content = getString(R.string.wanka_144);
            try {
                if (upgradeInfoEntity.getDevEntities().size() > 0) {
                    Dev_Info_Struct dev = upgradeInfoEntity.getDevEntities().get(0);
                    if (dev != null) {
                        if (dev.isForceUpgrade()) {
                            isForceUpgrade = true;
                            content = getString(R.string.wanka_145);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            AlertDialog alertDialog = null;
            if (isForceUpgrade) {
                alertDialog = DialogUtil.builderSimpleDialog(this, getString(R.string.wanka_131), content, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            StartSetsAboutActivity(UPGRADE_AUTO);
                        }
                        dialog.dismiss();
                    }
                }, new String[]{getString(R.string.wanka_146)});
            } else {
                alertDialog = DialogUtil.builderSimpleDialog(this, getString(R.string.wanka_131), content, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            StartSetsAboutActivity(UPGRADE_AUTO);
                        }
                        dialog.dismiss();
                    }
                }, new String[]{getString(R.string.wanka_146), getString(R.string.wanka_147)});
            }
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }

    /**
     * The finally block launches the activity even if building the bundle fails; in that case the
     * bundle is left out.
     */
    private void StartSetsAboutActivity(int upgradeType) {
        Intent intent = new Intent(this, SetsAboutActivity.class);
        try {
            Bundle bundle = new Bundle();
            bundle.putSerializable("UpgradeInfoEntity", upgradeInfoEntity);
            bundle.putInt(UPGRADE_TYPE, upgradeType);
            intent.putExtras(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            startActivity(intent);
        }
    }

    /**
     * Sends the app, device and scale logs as JSON under the key "getAppInfoNew", whose response
     * InternalHandler merges.
     */
    private void getVersionRequest(String appLog, String versionLog, String scaleLog) {
        Log.d("kai", "NO need upgrade =true  BuildConfig.FLAVOR_company =examplecorp");
        JSONObject obj = new JSONObject();
        try {
            obj.put("appLog", appLog);
            obj.put("versionLog", versionLog);
            obj.put("scaleLog", scaleLog);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("收到janedoe",obj.toString());
        new HttpRequestAsyncTask().execute(obj.toString(), "getAppInfoNew");
    }

    /**
     * With no argument, it shows num, decrements it, and repeats after each animation until num
     * reaches 0; it then resets num to 5 and shows "GO". Starting from 5 this gives 5, 4, 3, 2, 1
     * and then GO. With an argument, it shows that text once and hides the overlay when the
     * animation ends.
     */
    public void showCountdownText( final String... strings) {


        ll_time_num.setVisibility(View.VISIBLE);
        // Consumes every touch, so the overlay blocks the views beneath it while it is visible.
        ll_time_num.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });


        animationSet = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.scale_time);

        if (strings.length > 0) {
            tv_time_num.setText(strings[0]);
        } else {
            tv_time_num.setText(num + "");
            num--;
        }

        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (strings.length > 0) {
                    ll_time_num.setVisibility(View.GONE);
                } else {
                    if (num > 0) {
                        showCountdownText();
                    } else {

                        num = 5;
                        showCountdownText("GO");
                    }
                }
            }
        });

        tv_time_num.setAnimation(animationSet);
    }

}
