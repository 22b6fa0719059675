/*
 * Builds the settings screen, which shows app and device upgrade badges, the voice and
 * message-notification toggles, the main-screen mode, the scale unit choice and a logout action.
 * onCreate inflates the layout and wires the views through findView. When the screen is started
 * with UPGRADE_TYPE 43681, onCreate at once opens either the device-list upgrade screen or the app
 * upgrade screen. Upgrade state comes from the App singleton's UpgradeInfoEntity and is re-read on
 * every onResume; the shared upgradeInfoEntity field feeds both the badges and the bundle handed
 * to the app upgrade screen. Both upgrade screens are opened through mHandler messages, and every
 * taps arrives at the single onClick switch on view id.
 */
package com.cymetro.wankasportwristlet.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cymetro.common.util.PhonetInfoUtil;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.SetDeviceInformationActivity;
import com.cymetro.wankasportwristlet.activity.scale.family.ScaleHelpActivity;
import com.cymetro.wankasportwristlet.common.RegisterXmppServiceActivity;
import com.cymetro.wankasportwristlet.entity.UpDateEntity;
import com.cymetro.wankasportwristlet.entity.UpgradeInfoEntity;
import com.cymetro.wankasportwristlet.util.ChatNotificationUtil;
import com.cymetro.wankasportwristlet.util.FindView;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;
import com.cymetro.wankasportwristlet.util.Ts;
import com.cymetro.wankasportwristlet.util.WeightUnit;

import java.util.ArrayList;
import java.util.Iterator;

public class SetsAboutActivity extends RegisterXmppServiceActivity {

    private static final int TAG_APK = 0;
    private static final int TAG_PIC = 2;
    private static final int TAG_CODE = 3;
    Button btn_voice_switch, btn_message_inform_switch;
    public String url = "/celinkota/ota";
    /**
     * Starts as an empty entity, so reads before the first refresh see no pending upgrade.
     * onResume replaces it, and so does the 43681 launch path in onCreate; onClick and the handler
     * read it.
     */
    UpgradeInfoEntity upgradeInfoEntity = new UpgradeInfoEntity();
    private TextView sets_about_app_version, sets_about_shebei_version,
            tv_techno_support, tv_scale_title;
    private ImageView sets_about_new_app, sets_about_new_shebei;
    private LinearLayout ll_about_wanka_layout, ll_shouhuan_bang_layout, ll_scales_help;
    private TextView main_activity_mode_text;
    /**
     * The strings themselves are never sent; only their hashCode values are used, as Message.what
     * codes for mHandler.
     */
    private final String START_DEVICE_UPGRADE = "START_DEVICE_UPGRADE";
    private final String START_APP_UPGRADE = "START_APP_UPGRADE";

    private RadioGroup ll_scales_unit_choice;

    /**
     * Read from the UPGRADE_TYPE extra, defaulting to 0. The value 43681 triggers the automatic
     * upgrade in onCreate, and startDevListUpgrade changes it to 43682 after passing it on once.
     */
    private int upgradeType;


    /**
     * 手环帮定部分
     */
    private TextView shou_huan_bangding_title, shou_huan_bangding_type;

    public static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sets_about);
        upgradeType = getIntent().getIntExtra("UPGRADE_TYPE", 0);
        // Must run before onResume, which writes into the badge and version views that findView
        // assigns.
        findView();
        if (upgradeType == 43681) {
            // A non-empty device list takes priority; the app upgrade is considered only when that
            // list is empty.
            if (App.getInstance().getUpgradeInfoEntity().getDevEntities().size() > 0) {
                startDevListUpgrade();
            } else {
                // Set here so the START_APP_UPGRADE message has an entity to build the app upgrade
                // bundle from.
                upgradeInfoEntity = App.getInstance().getUpgradeInfoEntity();
                if (upgradeInfoEntity.isAppNeedUpgrade())
                    mHandler.sendEmptyMessage(START_APP_UPGRADE.hashCode());
            }
        }
    }

    public void findView() {
        this.setTitle(getResources().getString(R.string.setting));

        findViewById(R.id.ll_voice_setting_layout).setVisibility(View.GONE);

        sets_about_app_version = (TextView) findViewById(R.id.sets_about_version_app);
        sets_about_new_app = (ImageView) findViewById(R.id.sets_about_new);
        ll_about_wanka_layout = (LinearLayout) findViewById(R.id.ll_about_wanka_layout);
        sets_about_shebei_version = (TextView) findViewById(R.id.sets_about_version_shebei);
        tv_techno_support = (TextView) findViewById(R.id.tv_techno_support);
        sets_about_new_shebei = (ImageView) findViewById(R.id.sets_about_new_shebei);

//改变主界面显示的模式
        main_activity_mode_text = (TextView) findViewById(R.id.main_activity_mode_text);
        findViewById(R.id.choose_main_mode_llayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetsAboutActivity.this, ChooseMainModeActivity.class);
                startActivity(intent);
            }
        });
        // Also repeated in onResume, so a mode picked in ChooseMainModeActivity shows up on
        // return.
        int mode = SharedPreferenceUtils.getInstance().getMainActivityMode();
        setModeText(mode);

        shou_huan_bangding_title = (TextView) findViewById(R.id.shou_huan_bangding_title);
        shou_huan_bangding_type = (TextView) findViewById(R.id.shou_huan_bangding_type);
//判断用户是否登录来显示注销键
        FindView.byId(this, R.id.user_logout_layout).setVisibility(App.isLogin() ? View.VISIBLE : View.GONE);

        // 语音开关状态是否打开
        btn_voice_switch = (Button) findViewById(R.id.btn_voice_switch);
        btn_voice_switch.setSelected(SharedPreferenceUtils.getInstance().getVoiceSwitch());
        btn_voice_switch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean b = SharedPreferenceUtils.getInstance().getVoiceSwitch();
                // Both branches do the same thing: store the inverse and select the button to
                // match. For example, a stored true saves false and unselects the button.
                if (b) {
                    SharedPreferenceUtils.getInstance().setVoiceSwitch(!b);
                    btn_voice_switch.setSelected(b ? false : true);
                } else {
                    SharedPreferenceUtils.getInstance().setVoiceSwitch(!b);
                    btn_voice_switch.setSelected(b ? false : true);
                }
            }
        });

        // 首次关于设备信息读取本地蓝牙地址
        SharedPreferenceUtils.getInstance().getBlueToothAddress(1);
        ll_shouhuan_bang_layout = (LinearLayout) findViewById(R.id.ll_shouhuan_bang_layout);
        ll_shouhuan_bang_layout .setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(SetsAboutActivity.this, BoundDeviceActivity.class);
                startActivity(intent);
            }
        });
        //消息通知
        btn_message_inform_switch = (Button) findViewById(R.id.btn_message_inform_switch);
        btn_message_inform_switch.setSelected(SharedPreferenceUtils.getInstance().getRingSwitch());
        btn_message_inform_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One switch drives four flags, all set to the inverse of the stored ring flag:
                // ring and vibrate in preferences and in ChatNotificationUtil. Only the ring flag
                // is read back, so it alone decides the next toggle.
                boolean isNeedRing = SharedPreferenceUtils.getInstance().getRingSwitch();
                SharedPreferenceUtils.getInstance().setRingSwitch(!isNeedRing);
                SharedPreferenceUtils.getInstance().setVibratorSwitch(!isNeedRing);
                ChatNotificationUtil.SetNeedRingFlag(!isNeedRing);
                ChatNotificationUtil.SetNeedVibratorFlag(!isNeedRing);
                btn_message_inform_switch.setSelected(!isNeedRing);
            }
        });

        //电子秤单位
        RadioGroup mUnitChoiceLayout = (RadioGroup) findViewById(R.id.ll_scales_unit_choice);
        // Each WeightUnit.Unit carries the id of its radio button, so the current unit selects its
        // button.
        mUnitChoiceLayout.check(WeightUnit.getUnit().getId());
        mUnitChoiceLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Reverse lookup from the checked radio id to a unit. If no unit has that id, the
                // stored unit stays as it was.
                for (WeightUnit.Unit unit : WeightUnit.Unit.values()) {
                    if (unit.getId() == i) {
                        WeightUnit.setUnit(unit);
                    }
                }
            }
        });
        //控件是否隐藏
        tv_scale_title = (TextView) findViewById(R.id.tv_scale_title);
        ll_scales_help = (LinearLayout) findViewById(R.id.ll_scales_help);
        // The same view as mUnitChoiceLayout, kept in a field so it can be hidden below.
        ll_scales_unit_choice = (RadioGroup) findViewById(R.id.ll_scales_unit_choice);

        // Builds without the scale feature hide the unit choice, its title and the help row
        // together.
        if (!App.showScale()) {

            ll_scales_unit_choice.setVisibility(View.GONE);
            tv_scale_title.setVisibility(View.GONE);
            ll_scales_help.setVisibility(View.GONE);

        }

        // On this variant the support row is relabelled; onClick sends the same row to
        // ContactUsActivity instead of TechniqueSupportActivity.
        if (App.isTcl()) {
            ll_about_wanka_layout.setVisibility(View.GONE);
            tv_techno_support.setText("Contact Us");

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on each resume so the badges reflect any upgrade done on the screens this one
        // opens.
        GetBundleFromParentActivity();
        SharedPreferenceUtils.getInstance().getBlueToothAddress(1);
        int mode = SharedPreferenceUtils.getInstance().getMainActivityMode();
        setModeText(mode);


    }

    /**
     * Takes the upgrade entity from the App singleton; if that getter throws, it falls back to a
     * fresh empty entity. In either case the finally block then updates the badges.
     */
    private void GetBundleFromParentActivity() {
        try {
            upgradeInfoEntity = App.getInstance().getUpgradeInfoEntity();
        } catch (Exception e) {
            e.printStackTrace();
            upgradeInfoEntity = null;
            upgradeInfoEntity = new UpgradeInfoEntity();
        } finally {
            // A pending app upgrade swaps the version text for the "new" badge; otherwise the
            // current app version is shown.
            if (upgradeInfoEntity.isAppNeedUpgrade()) {
                sets_about_new_app.setVisibility(View.VISIBLE);
                sets_about_app_version.setVisibility(View.GONE);
            } else {
                sets_about_new_app.setVisibility(View.GONE);
                sets_about_app_version.setVisibility(View.VISIBLE);
                sets_about_app_version.setText(upgradeInfoEntity.getNowAppVersion());
            }


            // The device version text is hidden in both branches; only the badge changes with the
            // upgrade state.
            if (upgradeInfoEntity.isDeviceNeedUpgrade()) {
                sets_about_new_shebei.setVisibility(View.VISIBLE);
                sets_about_shebei_version.setVisibility(View.GONE);
            } else {
                sets_about_new_shebei.setVisibility(View.GONE);
                sets_about_shebei_version.setVisibility(View.GONE);
            }
        }
    }


    public void startDevListUpgrade() {
        Intent intent = new Intent(this, DevListUpgradeActivity.class);
        // The launched screen receives the value held before the switch below. So only the first
        // launch gets 43681, and later launches from this instance get 43682.
        intent.putExtra("UPGRADE_TYPE", upgradeType);
        startActivity(intent);
        if (upgradeType == 43681)
            upgradeType = 43682;
    }

    @Override
    protected Handler createHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // what is compared against the two constants' hash codes; any other code starts
                // nothing.
                if (msg.what == START_DEVICE_UPGRADE.hashCode()) {
                    startDevListUpgrade();

                } else if (msg.what == START_APP_UPGRADE.hashCode()) {
                    Intent intent = new Intent(SetsAboutActivity.this, AboutAppUpgrade.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("app_updateinfo_forWeb", upgradeInfoEntity.getApp_updateinfo_forWeb());
                    // The tag argument is ignored by that method; the bundle gets the first entity
                    // of type 1, or null.
                    bundle.putSerializable("appUpdateEntity", getAppUpdateEntitybytag(0, upgradeInfoEntity.getUpDateEntities()));
                    bundle.putString("nowVersion", upgradeInfoEntity.getNowAppVersion());
                    bundle.putString("app_updatatime_forWeb", upgradeInfoEntity.getApp_updatatime_forWeb());
                    bundle.putString("app_fileSize", upgradeInfoEntity.getApp_fileSize());
                    intent.putExtras(bundle);

                    startActivity(intent);
                }
                // Runs for every message, including ones that match neither code.
                dismisLoading();
            }
        };
    }

    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.ll_version_information:
                //设备信息界面
                intent.setClass(SetsAboutActivity.this, SetDeviceInformationActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_device_upgrade:
                mHandler.sendEmptyMessage(START_DEVICE_UPGRADE.hashCode());
                break;

            case R.id.ll_APP_upgrade:
                // With no upgrade pending, the network is checked first. When offline, the
                // network-break message is shown and the method returns; when online, only a toast
                // is shown and no request is made here.
                if (upgradeInfoEntity.isAppNeedUpgrade()) {
                    mHandler.sendEmptyMessage(START_APP_UPGRADE.hashCode());
                } else {
                    if (PhonetInfoUtil.isNetworkAvailable(this) == false) {
                        Ts.t(R.string.AboutDeviceUpgrade_netbreak);
                        return;
                    } else {
                        Toast.makeText(this, R.string.sets_about_updata_appToast,
                                Toast.LENGTH_SHORT).show();
                    }

                }
                break;

            case R.id.ll_scales_help:

                startActivity(new Intent(this, ScaleHelpActivity.class));

                break;
            case R.id.ll_technique_support://技术支持
                if (App.isTcl()) {
                    intent.setClass(SetsAboutActivity.this, ContactUsActivity.class);

                } else {
                    intent.setClass(SetsAboutActivity.this, TechniqueSupportActivity.class);
                }
                startActivity(intent);

                break;
            case R.id.ll_suggestion_layout://意见与建议
                Intent intentFeedback = new Intent(SetsAboutActivity.this, FeedbackActivity.class);
                startActivity(intentFeedback);
                break;
            case R.id.ll_about_wanka_layout://关于玩咖
                intent.setClass(SetsAboutActivity.this, AboutWankaActivity.class);
                startActivity(intent);
                break;
            case R.id.user_logout_layout://注销
                // Logout needs the bound XMPP service; without it the tap does nothing.
                if (mXmppConnectionService != null) {
                    mXmppConnectionService.logOut();
                    SharedPreferenceUtils.getInstance().clear();
                    // Written after clear(), so these default credentials are what remain in the
                    // cleared preferences.
                    SharedPreferenceUtils.getInstance().setUsernamePassword("10000", "");
                    SharedPreferenceUtils.getInstance().setUserId("10000");
                    App.getInstance().clearUserInfo();
                    App.getInstance().clearWanKA();
                    Intent clear = new Intent("LOG_OUT_CLEAR_DATA");
                    // Sent as an ordered broadcast with no required permission, so any registered
                    // receiver can clear its own data before this screen finishes.
                    sendOrderedBroadcast(clear, null);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps a loading indicator from staying visible after the user leaves the screen.
        dismisLoading();
    }

    /**
     * tag is not used; the method returns the first entity whose type is 1. A null list throws
     * inside the try, which is caught, so both that case and a list with no match return null.
     */
    public UpDateEntity getAppUpdateEntitybytag(int tag, ArrayList<UpDateEntity> upDateEntities) {
        try {
            for (UpDateEntity upDateEntity : upDateEntities) {
                if (upDateEntity.getType() == 1) {
                    return upDateEntity;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first entity for which belongUpDate(tag) holds, or null when none matches or the
     * list cannot be iterated.
     */
    public UpDateEntity getDeviceUpdateEntitybyType(String tag, ArrayList<UpDateEntity> upDateEntities) {
        try {
            for (UpDateEntity upDateEntity : upDateEntities) {
                if (upDateEntity.belongUpDate(tag)) {
                    return upDateEntity;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //改变主界面模式的文字
    private void setModeText(int type) {
        // Modes 1, 2 and 3 map to the three labels; any other value leaves the previous text in
        // place.
        if (type == 1) {
            main_activity_mode_text.setText(getString(R.string.wanka_17));
        } else if (type == 2) {
            main_activity_mode_text.setText(getString(R.string.wanka_18));
        } else if (type == 3) {
            main_activity_mode_text.setText(getString(R.string.tizhichengmoshi));
        }

    }
}
