/*
 * Shows version details of a device, read from the app-wide upgrade information each time the page
 * resumes. findView binds the six text fields and hides the upgrade row when App.isTcl() is true.
 * onResume picks a matching device entry and fills in the category, sub-type, model, versions and
 * serial number from it. Any exception while reading is printed and leaves the fields as they
 * were.
 */
package com.cymetro.wankasportwristlet.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cymetro.common.BaseActivity.BaseTitleActivity;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.entity.Dev_Info_Struct;
import com.cymetro.wankasportwristlet.util.ResUtils;

import java.util.ArrayList;

public class SetDeviceInformationActivity extends BaseTitleActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sets_device_information);
		findView(); // 找到所有控件
	}

	TextView sets_device_information_parentType, sets_device_information_subDeviceType, sets_device_information_model,
			sets_device_information_deviceVersion, sets_device_information_softwareVersion,
			sets_device_information_serialNumber;

	private void findView() {
		setTitle(getResources().getString(R.string.banBenXinXi));

		sets_device_information_parentType = (TextView) findViewById(R.id.sets_device_information_parentType);
		sets_device_information_subDeviceType = (TextView) findViewById(R.id.sets_device_information_subDeviceType);
		sets_device_information_model = (TextView) findViewById(R.id.sets_device_information_model);
		sets_device_information_deviceVersion = (TextView) findViewById(R.id.sets_device_information_deviceVersion);
		sets_device_information_softwareVersion = (TextView) findViewById(R.id.sets_device_information_softwareVersion);
		sets_device_information_serialNumber = (TextView) findViewById(R.id.sets_device_information_serialNumber);

		if(App.isTcl()){
			findViewById(R.id.ll_device_upgrade).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try{
			// Nothing is filled in when the list is empty or when no entry matches in the loop
			// below.
			if (App
					.getInstance().getUpgradeInfoEntity().getDevEntities().size() > 0) {
				ArrayList<Dev_Info_Struct> tempDevEntities = App.getInstance()
						.getUpgradeInfoEntity().getDevEntities();
				Dev_Info_Struct devInfo = null;

				// the last matching K1/K1MINI entry of device type 0 wins
				for (int i = 0; i < tempDevEntities.size(); i++) {
					Dev_Info_Struct tempDevInfo = tempDevEntities.get(i);
					if (("K1".equals(tempDevInfo.getDevModel()) || "K1MINI".equals(tempDevInfo.getDevModel()))
							&& tempDevInfo.getDeviceType()==0) {
						devInfo = tempDevInfo;
					}
				}

				if (devInfo != null) {
					// Catalog 1 takes one label and every other value takes the other; only the
					// non-1 case gets a sub-type.
					if (devInfo.getDevCatalog() == 1) {
						sets_device_information_parentType.setText(ResUtils.getString(this, R.string.SetDeviceInformationActivity_fangDiuQiu));
					} else {
						sets_device_information_parentType.setText(ResUtils.getString(this, R.string.SetDeviceInformationActivity_zhiNengShouHuan));
					}
					if (devInfo.getDevCatalog() != 1) {
						// Sub-classes 0, 1 and 2 each map to a label; any other value leaves the
						// sub-type text unchanged.
						switch (devInfo.getDevSubclass()) {
							case 0:
								sets_device_information_subDeviceType.setText(ResUtils.getString(this, R.string.SetDeviceInformationActivity_wuPing));
								break;
							case 1:
								sets_device_information_subDeviceType.setText(ResUtils.getString(this, R.string.SetDeviceInformationActivity_64x32));
								break;
							case 2:
								sets_device_information_subDeviceType.setText(ResUtils.getString(this, R.string.SetDeviceInformationActivity_96x16));
								break;

						}
					}
					sets_device_information_model.setText(devInfo.getShowName());
					sets_device_information_deviceVersion.setText(devInfo
							.getDeviceVersion());
					sets_device_information_softwareVersion.setText(devInfo
							.getSoftwareVersion());
					// With App.isTcl() true, the serial field shows a fixed resource string
					// instead of the device name.
					if(App.isTcl()){
						sets_device_information_serialNumber.setText(getString(R.string.dev_name_k1_mini));
					}else{
						// The device name bytes are decoded with the platform's default charset.
						sets_device_information_serialNumber.setText(new String(
								devInfo.getDevName()));
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public static String bytesToHexString(byte src) {
		// Masking keeps the value between 0 and 255, and toHexString adds no leading zero: byte -1
		// gives "ff" and byte 5 gives "5".
		int v=src & 0xFF;
		String hv = Integer.toHexString(v);

		return hv;

	}

	public void onClick(View v) {
		v.getId();
	}

}
