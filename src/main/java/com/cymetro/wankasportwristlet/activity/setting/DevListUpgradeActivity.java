/*
 * Lists the wristband models and the optional scale as upgrade rows, and sends a chosen row to the
 * firmware upgrade screen. initList builds the rows from the app-wide UpgradeInfoEntity. It
 * attaches an upgrade struct only to the wrist model reported there and to the scale. Row taps, or
 * onCreate itself on one preset launch type, call gotoUpgrade, which checks network, scale
 * connection, need and battery before goUpdate starts AboutDeviceUpgrade. curClickDevInfo must be
 * set before goUpdate runs, because goUpdate reads its model. When the upgrade screen returns,
 * onActivityResult clears the shared device entities and rebuilds the rows.
 */
package com.cymetro.wankasportwristlet.activity.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.common.util.PhonetInfoUtil;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.adapter.DevListUpgradeAdapter;
import com.cymetro.wankasportwristlet.bluetooth.BleDeviceProxy;
import com.cymetro.wankasportwristlet.entity.Dev_Info_Struct;
import com.cymetro.wankasportwristlet.entity.UpDateEntity;
import com.cymetro.wankasportwristlet.entity.UpgradeInfoEntity;
import com.cymetro.wankasportwristlet.sql.table.SportDBManager;
import com.cymetro.wankasportwristlet.util.DialogUtil;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 界面显示所有可供升级的设备
 */

public class DevListUpgradeActivity extends BaseTitleActivity {

    /**
     * Request and result pair for a device-connect screen; when this pair comes back,
     * onActivityResult runs gotoUpgrade again for the last clicked row.
     */
    public static final int DEVICE_CONNECT_RESULT_OK = 0x1002;
    public static final int DEVICE_CONNECT_REQUEST_CODE = 0x1003;
    /**
     * Request code for AboutDeviceUpgrade; DEVICE_UPGRADE_RESULT_CODE coming back means success,
     * and any other result still resets the list and the OTA flag.
     */
    private static final int DEVICE_UPGRADE_REQUEST_CODE = 0x1000;
    public static final int DEVICE_UPGRADE_RESULT_CODE = 0x1001;
    /**
     * Rows shown by the adapter; initList clears and refills this same instance, so the adapter
     * keeps pointing at it.
     */
    List<DevInfo> list = new ArrayList<DevInfo>();
    ListView listview;
    LinearLayout ll_alarm;
    DevListUpgradeAdapter adapter;
    /**
     * Row whose upgrade is under way; goUpdate and getDeviceUpdateEntitybyType take the platform
     * code from its model, and onActivityResult reuses its struct.
     */
    DevInfo curClickDevInfo;
    /**
     * Value of the UPGRADE_TYPE launch extra, 0 when absent; it is only compared with 43681 in
     * onCreate.
     */
    int upgradeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_list_upgrade);

        setTitle(getString(R.string.wanka_297));
        // Rows must exist before the adapter is built on the list.
        initList();
        ll_alarm = (LinearLayout) findViewById(R.id.ll_alarm);
        listview = (ListView) findViewById(R.id.lv_content);

        adapter = new DevListUpgradeAdapter(this, list);

        listview.setAdapter(adapter);
        upgradeType = getIntent().getIntExtra("UPGRADE_TYPE", 0);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                DevInfo dev = list.get(position);
                curClickDevInfo = dev;
                Dev_Info_Struct struct = dev.getStruct();
                // A null struct means the row is not the wrist model reported in the upgrade info,
                // so the user is told to connect the device instead.
                if (struct != null) {
                    gotoUpgrade(dev.getStruct());
                } else {
                    Toast.makeText(DevListUpgradeActivity.this, R.string.sets_about_updata_shebei_lianjie_Toast, Toast.LENGTH_SHORT).show();
                }

            }
        });

        // A preset launch with exactly one reported device skips the list and upgrades that device
        // at once. This happens only if the device equals some row's struct, and that row also
        // supplies curClickDevInfo for goUpdate.
        if (upgradeType == 43681 && App.getInstance().getUpgradeInfoEntity().getDevEntities().size() == 1) {
            DevInfo info = getDevInfo(App.getInstance().getUpgradeInfoEntity().getDevEntities().get(0));
            if (info != null) {
                curClickDevInfo = info;
                gotoUpgrade(App.getInstance().getUpgradeInfoEntity().getDevEntities().get(0));
            }
        }

        // With more than one reported device, the ll_alarm notice is shown.
        if (App.getInstance().getUpgradeInfoEntity().getDevEntities().size() > 1) {
            ll_alarm.setVisibility(View.VISIBLE);
        }
        Log.d("rd62", "oncreate");
    }


    /**
     * Finds the row whose struct equals the given one, or returns null; equals is called on the
     * argument, so rows with a null struct simply do not match.
     */
    private DevInfo getDevInfo(Dev_Info_Struct struct) {
        for (DevInfo devInfo : list) {
            if (struct.equals(devInfo.getStruct())) {
                return devInfo;
            }
        }
        return null;
    }


    /**
     * One list row: display name, model code (K1, K1MINI or SCALE), version, whether a Bluetooth
     * address is stored, and the upgrade struct that lets the row start an upgrade.
     */
    public class DevInfo {
        String name; //设备名
        String version;// 设备版本
        String devModel;// 设备型号
        /**
         * True when a Bluetooth address is saved for the device slot: slot 1 for both wrist
         * models, slot 3 for the scale.
         */
        boolean nowIsBound;

        public DevInfo() {
        }

        public DevInfo(String name, String devModel, boolean needUpdate, String version, boolean nowIsBound, Dev_Info_Struct struct) {
            this.name = name;
            this.devModel = devModel;
            this.version = version;
            this.nowIsBound = nowIsBound;
            this.struct = struct;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }


        public String getDevModel() {
            return devModel;
        }

        public void setDevModel(String devModel) {
            this.devModel = devModel;
        }

        public Dev_Info_Struct getStruct() {
            return struct;
        }

        public void setStruct(Dev_Info_Struct struct) {
            this.struct = struct;
        }

        Dev_Info_Struct struct;


        public boolean isNowIsBound() {
            return nowIsBound;
        }

        public void setNowIsBound(boolean nowIsBound) {
            this.nowIsBound = nowIsBound;
        }
    }

    /**
     * Rebuilds the rows in fixed order: K1, K1MINI, then SCALE only when App.showScale() is true.
     * Both wrist rows look up their struct, but only the model returned by boundWristType keeps
     * it. For example, with entities [K1] the K1 row gets its struct and the K1MINI row gets null.
     * The scale row always takes whatever getDevInfoStruct returns.
     */
    public void initList() {
        list.clear();
        DevInfo devInfo = new DevInfo();
        devInfo.setName(getString(R.string.dev_name_k1));
        devInfo.setDevModel("K1");
        devInfo.setNowIsBound(!TextUtils.isEmpty(SharedPreferenceUtils.getInstance().getBlueToothAddress(1)));
        Dev_Info_Struct struct = App.getInstance().getUpgradeInfoEntity().getDevInfoStruct(devInfo.getDevModel());

        if (boundWristType().equals("K1")) {
            devInfo.setStruct(struct);
        } else {
            devInfo.setStruct(null);
        }

        list.add(devInfo);

        DevInfo devInfomini = new DevInfo();
        devInfomini.setName(getString(R.string.dev_name_k1_mini));
        devInfomini.setDevModel("K1MINI");
        devInfomini.setNowIsBound(!TextUtils.isEmpty(SharedPreferenceUtils.getInstance().getBlueToothAddress(1)));
        Dev_Info_Struct structmini = App.getInstance().getUpgradeInfoEntity().getDevInfoStruct(devInfomini.getDevModel());
        if (boundWristType().equals("K1MINI")) {
            devInfomini.setStruct(structmini);
        } else {
            devInfomini.setStruct(null);
        }

        list.add(devInfomini);

        if (App.showScale()) {
            DevInfo devInfo1 = new DevInfo();
            devInfo1.setName(getString(R.string.dev_name_scale));
            devInfo1.setDevModel("SCALE");
            devInfo1.setNowIsBound(!TextUtils.isEmpty(SharedPreferenceUtils.getInstance().getBlueToothAddress(3)));
            Dev_Info_Struct structScale = App.getInstance().getUpgradeInfoEntity().getDevInfoStruct(devInfo1.getDevModel());
            devInfo1.setStruct(structScale);
            list.add(devInfo1);
        }
    }




    /**
     * Returns the model of the last K1 or K1MINI entry among the reported device entities, or an
     * empty string if there is none. For example, entities [SCALE, K1MINI] give K1MINI; after
     * onActivityResult clears the entities the result is empty, so both wrist rows get no struct.
     */
    private String boundWristType() {
        ArrayList<Dev_Info_Struct> list = App.getInstance().getUpgradeInfoEntity().getDevEntities();
        Dev_Info_Struct dev_Info_Struct = null;
        for (Dev_Info_Struct dev : list) {
            if ("K1".equals(dev.getDevModel()) || "K1MINI".equals(dev.getDevModel())) {
                dev_Info_Struct = dev;
            }
        }
        if (dev_Info_Struct == null) {
            return "";
        } else {
            return dev_Info_Struct.getDevModel();
        }
    }

    /**
     * Checks an upgrade in order: network first, then for the scale a live connection on proxy 3,
     * then isDeviceNeedUpgrade, otherwise a toast says no update is needed. A battery level under
     * 30 blocks it only when battery info exists, so 25 shows a toast and 30 passes. The scale
     * goes straight to goUpdate, while either wrist model first asks for confirmation.
     */
    public void gotoUpgrade(final Dev_Info_Struct dev) {
        if (!PhonetInfoUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.AboutDeviceUpgrade_netbreak, Toast.LENGTH_SHORT).show();
            return;
        }
        if ("SCALE".equals(dev.getDevModel())) {
            if (!BleDeviceProxy.getInstance(3).isConnectOk()) {
                Toast.makeText(this, getResources().getString(R.string.sets_about_updata_shebei_lianjie_Toast), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (dev.isDeviceNeedUpgrade()) {

            if (App.battery_Info_Struct != null && App.battery_Info_Struct.getBattery_lvl() < 30) {
                Toast.makeText(this, getString(R.string.wanka_300), Toast.LENGTH_SHORT).show();

            } else if ("SCALE".equals(dev.getDevModel())) {
                // Exceptions from goUpdate are only printed, and the user stays on this screen.
                try {
                    goUpdate(dev);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if ("K1".equals(dev.getDevModel()) || "K1MINI".equals(dev.getDevModel())) {
                // Confirmation dialog: the positive button removes today's sport records before
                // goUpdate, and any other button only closes the dialog.
                final AlertDialog builderSimpleDialog = DialogUtil.builderSimpleDialog(DevListUpgradeActivity.this, getString(R.string.wanka_131), getString(R.string.wanka_301), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    try {
                                        SportDBManager.removeToday();
                                        goUpdate(dev);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                dialog.cancel();
                            }
                        },
                        new String[]{
                                getString(R.string.wanka_302),
                                getString(R.string.wanka_70)});
                // Touching outside the dialog does not close it, so a button must be chosen.
                builderSimpleDialog.setCanceledOnTouchOutside(false);
                builderSimpleDialog.show();
            }

        } else {
            Toast.makeText(this, R.string.sets_about_updata_shebeiToast, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Needs both a code and a picture update entity for the clicked row's platform; if either is
     * missing, it shows a toast and clears the device's force-upgrade flag. Otherwise the two
     * entities, the device struct and its two description strings go to AboutDeviceUpgrade under
     * fixed bundle keys, and the result comes back through onActivityResult.
     */
    public void goUpdate(Dev_Info_Struct dev) {
        Intent intent = new Intent(this, AboutDeviceUpgrade.class);
        Bundle bundle = new Bundle();
        UpgradeInfoEntity upgradeInfoEntity = App.getInstance().getUpgradeInfoEntity();
        UpDateEntity code = getDeviceUpdateEntitybyType("code", curClickDevInfo.getDevModel(), upgradeInfoEntity.getUpDateEntities());
        UpDateEntity pic = getDeviceUpdateEntitybyType("picture", curClickDevInfo.getDevModel(), upgradeInfoEntity.getUpDateEntities());
        if (code == null || pic == null) {
            Toast.makeText(this, getString(R.string.wanka_292), Toast.LENGTH_SHORT).show();
            dev.setNeedForceUpgrade(false);
        } else {
            bundle.putSerializable("code.bin", code);
            bundle.putSerializable("pic.bin", pic);
            bundle.putSerializable("devinfo", dev);
            bundle.putString("shebeiString", dev.getShebeiString());
            bundle.putString("shebei_updateinfo_forWeb", dev.getShebei_updateinfo_forWeb());
            intent.putExtras(bundle);
            startActivityForResult(intent, DEVICE_UPGRADE_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == DEVICE_CONNECT_REQUEST_CODE && resultCode == DEVICE_CONNECT_RESULT_OK) {
            gotoUpgrade(curClickDevInfo.getStruct());
        } else if (requestCode == DEVICE_UPGRADE_REQUEST_CODE && resultCode == DEVICE_UPGRADE_RESULT_CODE) {
            // On success the shared device entities are cleared before initList, so boundWristType
            // finds no wrist and the rebuilt wrist rows have no struct. The adapter receives the
            // same refilled list, then a toast reports success and the OTA flag on proxy 1 is
            // reset.
            UpgradeInfoEntity upgradeInfoEntity = App.getInstance().getUpgradeInfoEntity();
            upgradeInfoEntity.getDevEntities().clear();
            initList();
            adapter.setData(list);
            Toast.makeText(this, getString(R.string.wanka_303), Toast.LENGTH_SHORT).show();
            BleDeviceProxy.getInstance(1).setUpatingOTA(false);
        } else if (requestCode == DEVICE_UPGRADE_REQUEST_CODE && resultCode != DEVICE_UPGRADE_RESULT_CODE) {
            // Any other result resets the same state without the success toast, so OTA mode on
            // proxy 1 is cleared whatever the outcome.
            UpgradeInfoEntity upgradeInfoEntity = App.getInstance().getUpgradeInfoEntity();
            upgradeInfoEntity.getDevEntities().clear();
            initList();
            adapter.setData(list);
            BleDeviceProxy.getInstance(1).setUpatingOTA(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Picks the first update entity whose platform code matches the clicked row's model and whose
     * belongUpDate accepts devType ("code" or "picture" in goUpdate). The model is read from
     * curClickDevInfo: K1 maps to 4, K1MINI to 5, SCALE to 7, and any other model to 4. Returns
     * null when nothing matches or on any exception, such as a null curClickDevInfo.
     */
    public UpDateEntity getDeviceUpdateEntitybyType(String devType, String devModel, ArrayList<UpDateEntity> upDateEntities) {
        try {
            int platfromcode = 0x04;
            if (curClickDevInfo.getDevModel().equals("K1")) {
                platfromcode = 4;
            } else if (curClickDevInfo.getDevModel().equals("K1MINI")) {
                platfromcode = 5;
            } else if (curClickDevInfo.getDevModel().equals("SCALE")) {
                platfromcode = 7;
            }
            for (UpDateEntity entity : upDateEntities) {
                if (entity.getPlatformCode() == platfromcode) {
                    if (entity.belongUpDate(devType)) {
                        return entity;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
