/*
 * Shows a settings list with two device slots: the wristlet (type 1) and the scale (type 2). The
 * scale slot appears only when the user is logged in and App.showScale() is true, and each slot
 * carries the Bluetooth address saved in shared preferences under key 1 or 3. Tapping an empty
 * slot resets the matching BleDeviceProxy instance and opens that slot's search screen. Tapping a
 * bound slot asks for confirmation, then clears the saved address, the in-memory device entries
 * and the proxy state, and persists the user record. On each resume the list is rebuilt from
 * preferences; when App.isTcl() is true and the wristlet is connected, the activity then prompts
 * for notification-listener access or the accessibility service, whichever is missing.
 */
package com.cymetro.wankasportwristlet.activity.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.bluetoothcheng.BluetoothSearchChengActivity;
import com.cymetro.wankasportwristlet.activity.devsport.BluetoothSearchActivity;
import com.cymetro.wankasportwristlet.adapter.BoundDeviceAdapter;
import com.cymetro.wankasportwristlet.bluetooth.BleDeviceProxy;
import com.cymetro.wankasportwristlet.common.NncMService;
import com.cymetro.wankasportwristlet.common.NotificationCollector;
import com.cymetro.wankasportwristlet.entity.BleDeviceEntity;
import com.cymetro.wankasportwristlet.entity.Dev_Info_Struct;
import com.cymetro.wankasportwristlet.sql.table.UserInfoDao;
import com.cymetro.wankasportwristlet.util.DialogUtil;
import com.cymetro.wankasportwristlet.util.MyNotificationUtil;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class BoundDeviceActivity extends BaseTitleActivity {

    /**
     * Rows for the adapter. initList clears and refills this same list object, so the adapter
     * built in onCreate keeps pointing at current data.
     */
    List<BleDeviceEntity> list = new ArrayList<>();
    ListView listView;
    BoundDeviceAdapter adapter;

    /**
     * Intent action for the system notification-listener settings screen, started by
     * openNotificationAccess.
     */
    public static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bound_device);
        setTitle(getString(R.string.shebeibangding));

        listView = (ListView) findViewById(R.id.listview);
        adapter = new BoundDeviceAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are chosen by entity type, not by position: index 0 is always the wristlet
                // and index 1, when present, is the scale.
                final BleDeviceEntity entity = list.get(position);
                String blueAddress = entity.getAddress();
                // An empty address means the slot is unbound, so the tap starts pairing instead of
                // unbinding.
                if (TextUtils.isEmpty(blueAddress)) {   //没有绑定
                    // Proxy instance 1 decides whether Bluetooth is on for both slots. When it is
                    // off, a toast is shown and the tap does nothing else.
                    if (!BleDeviceProxy.getInstance(1).isBleEnabled()) {
                        Toast.makeText(BoundDeviceActivity.this, getString(R.string.wanka_266), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Type 1 pairs through proxy instance 1 and BluetoothSearchActivity. Any other
                    // type, which here is the scale's type 2, uses proxy instance 3 and
                    // BluetoothSearchChengActivity. The proxy is reset before the search screen
                    // starts.
                    if (entity.getType() == 1) {
                        BleDeviceProxy.getInstance(1).reset();
                        Intent intent = new Intent(BoundDeviceActivity.this, BluetoothSearchActivity.class);
                        BoundDeviceActivity.this.startActivity(intent);
                    } else {
                        BleDeviceProxy.getInstance(3).reset();
                        Intent intent = new Intent(BoundDeviceActivity.this, BluetoothSearchChengActivity.class);
                        BoundDeviceActivity.this.startActivity(intent);
                    }
                } else {    //已经绑定
                    if (entity.getType() == 1) {
                        // Unbinding runs only on BUTTON_NEGATIVE; BUTTON_POSITIVE dismisses the
                        // dialog without any change.
                        DialogUtil.builderSimpleDialog(BoundDeviceActivity.this, getString(R.string.wanka_131), getString(R.string.wanka_309),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case Dialog.BUTTON_NEGATIVE:
                                                // Clears the address in three places that must
                                                // agree: user info, this row's entity, and
                                                // preference key 1, which initList reads on the next
                                                // resume.
                                                App.getInstance().getUserInfo().setBlue_address("");
                                                entity.setAddress("");
                                                SharedPreferenceUtils.getInstance().setBlueToothAddress(1, "");
                                                //移除蓝牙对应的Dev_Info_Struct
                                                //内存中的处理
                                                Dev_Info_Struct scale = null;
                                                // Keeps only the last entry whose model is SCALE and
                                                // drops every other entry from the in-memory upgrade
                                                // info. Example: [wristlet, SCALE] becomes [SCALE],
                                                // and [wristlet] becomes empty.
                                                for (Dev_Info_Struct devEntity : App.getInstance().getUpgradeInfoEntity().getDevEntities()) {
                                                    if ("SCALE".equals(devEntity.getDevModel())) {
                                                        scale = devEntity;
                                                    }
                                                }
                                                App.getInstance().getUpgradeInfoEntity().getDevEntities().clear();
                                                if (scale != null) {
                                                    App.getInstance().getUpgradeInfoEntity().addDevEntity(scale);
                                                }
                                                BleDeviceProxy.getInstance(1).reset();
                                                // Saves the user info after blue_address has been
                                                // cleared above.
                                                UserInfoDao.updateDBUserInfoAllByUserid(App.getInstance().getUserInfo());
                                                // The entity was changed in place, so passing the
                                                // same list is enough to redraw the row as unbound.
                                                adapter.setData(list);
                                                break;
                                            case Dialog.BUTTON_POSITIVE:
                                                break;
                                        }
                                    }
                                }, new String[]{getString(R.string.wanka_70), getString(R.string.wanka_16)}).show();
                    } else {
                        // Confirmation for unbinding the scale, with the same button handling as
                        // the wristlet dialog. The clearing is delegated to unbindBle, which
                        // leaves non-scale device entries in place.
                        DialogUtil.builderSimpleDialog(BoundDeviceActivity.this, getString(R.string.wanka_131), getString(R.string.wanka_340),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case Dialog.BUTTON_NEGATIVE:
                                                unbindBle();
                                                // unbindBle may have cleared blue_address, so the
                                                // user record is saved after it returns.
                                                UserInfoDao.updateDBUserInfoAllByUserid(App.getInstance().getUserInfo());
                                                entity.setAddress("");
                                                adapter.setData(list);
                                                break;
                                            case Dialog.BUTTON_POSITIVE:
                                                break;
                                        }
                                    }
                                }, new String[]{getString(R.string.wanka_70), getString(R.string.wanka_16)}).show();
                    }
                }
                // Runs on every tap that does not return early because Bluetooth is off. Showing a
                // dialog does not block, so in the bound case this save happens before the user
                // picks a button.
                UserInfoDao.updateDBUserInfoAllByUserid(App.getInstance().getUserInfo());
            }
        });
    }

    /**
     * Unbinds the scale. It clears the blue_address field on user info only when the wristlet
     * is not bound. It removes only the last "SCALE" entry; if there is none, remove(null) leaves
     * a list without null elements unchanged.
     */
    public static void unbindBle() {
        // Preference key 1 holds the wristlet address. Because of this check, unbinding the scale
        // leaves a still-bound wristlet's blue_address untouched.
        if (TextUtils.isEmpty(SharedPreferenceUtils.getInstance().getBlueToothAddress(1))) {
            App.getInstance().getUserInfo().setBlue_address("");
        }
        // Key 3 is the scale's address slot, the one initList reads for the scale row.
        SharedPreferenceUtils.getInstance().setBlueToothAddress(3, "");
        //移除秤对应的Dev_Info_Struct
        //内存中的处理
        Dev_Info_Struct scale = null;
        for (Dev_Info_Struct entity : App.getInstance().getUpgradeInfoEntity().getDevEntities()) {
            if ("SCALE".equals(entity.getDevModel())) {
                scale = entity;
            }
        }
        App.getInstance().getUpgradeInfoEntity().getDevEntities().remove(scale);
        BleDeviceProxy.getInstance(3).reset();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the rows from preferences on every resume, so addresses saved by the search
        // screens appear on return.
        initList();
        adapter.setData(list);
        // The permission prompts are considered only when App.isTcl() is true and wristlet proxy 1
        // reports a connection. Otherwise resume ends after refreshing the list.
        if (!App.isTcl() || !BleDeviceProxy.getInstance(1).isConnectOk()) {
            return;
        }
        dealNotifactionDialog();

    }


    private void initList() {//初始化list
        list.clear();
        // The wristlet row is always added first. Its type 1, and the scale row's type 2, select
        // the click branches.
        list.add(new BleDeviceEntity(1, SharedPreferenceUtils.getInstance().getBlueToothAddress(1)));
        // With this condition false the list has exactly one row.
        if (App.isLogin() && App.showScale()) {
            list.add(new BleDeviceEntity(2, SharedPreferenceUtils.getInstance().getBlueToothAddress(3)));
        }
    }

    private void dealNotifactionDialog() {//处理通知排线显示逻辑
        //检测NotificationCollector服务是否运行
        if (App.api18() && !MyNotificationUtil.isServiceRunning(App.getInstance(), NotificationCollector.class.getName())) {
            SharedPreferenceUtils.getInstance().setNotificationTYpe(-1);
        } else {
            SharedPreferenceUtils.getInstance().setNotificationTYpe(2);
        }
        // Missing listener permission takes priority, and only that dialog is shown. Otherwise the
        // accessibility prompt is considered only when the type is not 2, which means the
        // collector service was found not running.
        if (App.api18() && !MyNotificationUtil.haveNotificationListenPermission()) {
            needNotifactionDailog();
        } else {
            if (SharedPreferenceUtils.getInstance().getNotificationTYpe() != 2) {
                needShowNccServeceDailog();
            }
        }
    }

    private synchronized void needShowNccServeceDailog() {
        // Shows nothing if the wristlet proxy is not connected or the accessibility service is
        // already on.
        boolean isConnectOk = BleDeviceProxy.getInstance(1).isConnectOk();
        if (isConnectOk) {
            if (!NncMService.isAccessibilitySettingsOn(this)) {
                DialogUtil.builderSimpleDialog(BoundDeviceActivity.this, getString(R.string.wanka_131), getString(R.string.open_accessibility),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    // Here BUTTON_NEGATIVE finishes the whole activity and
                                    // BUTTON_POSITIVE opens the accessibility settings. The label
                                    // array is in the reverse order of the unbind dialogs' array.
                                    case Dialog.BUTTON_NEGATIVE:
                                        finish();
                                        break;
                                    case Dialog.BUTTON_POSITIVE:
                                        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                                        startActivity(intent);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }, new String[]{getString(R.string.wanka_16), getString(R.string.wanka_70)}).show();
            }
        }
    }

    private synchronized void needNotifactionDailog() {
        boolean isConnectOk = BleDeviceProxy.getInstance(1).isConnectOk();
        if (isConnectOk) {
            // Same button handling as the accessibility prompt: negative finishes the activity,
            // and positive opens the notification-listener settings.
            DialogUtil.builderSimpleDialog(BoundDeviceActivity.this, getString(R.string.wanka_131), getString(R.string.to_open_notifyListener),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case Dialog.BUTTON_NEGATIVE:
                                    finish();
                                    break;
                                case Dialog.BUTTON_POSITIVE:
                                    openNotificationAccess(BoundDeviceActivity.this);
                                    // Type is set to 2 as soon as the settings screen opens,
                                    // before access is actually granted. The next resume
                                    // recomputes it from the service state.
                                    SharedPreferenceUtils.getInstance().setNotificationTYpe(2);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }, new String[]{getString(R.string.wanka_16), getString(R.string.wanka_70)}).show();
        }
    }

    public static void openNotificationAccess(Context context) {
        context.startActivity(new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS));
    }

}
