/*
 * Represents one paired wristband or scale as an 18-byte record read from the device, plus
 * firmware-upgrade state that the app fills in later. parseDevInfo splits the raw bytes into eight
 * one-byte header fields and a 10-byte name, and getBytes writes the same layout back out. The
 * device-number high byte drives the lookups that give a region tag, a model name and a display
 * string, while the two software version bytes feed comparaDeviceVersion. isDeviceNeedUpgrade
 * combines the values stored by setNowDeviceVersion, setNewDeviceVersion, setNeedLimitupgrade and
 * setNeedForceUpgrade with the upgrade list held by the App singleton, so those should be set
 * before it is asked. Equality and hashing use only the two device-number bytes.
 */
package com.cymetro.wankasportwristlet.entity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;

import java.io.Serializable;
import java.util.Arrays;

public class Dev_Info_Struct implements Serializable{
	private static final long serialVersionUID = 3765629512912029068L;
	/**
	 * Values of devCatalog; getDevModel checks them only for device-number code 0x01.
	 */
	public static final int DEVICE_WRIST = 0;
	public static final int DEVICE_SCALE = 2;
	
	public static final String DEV_NAME_K1 = "K1";
	public static final String DEV_NAME_K1MINI = "K1MINI";
	public static final String DEV_NAME_SCALE = "SCALE";
	
	//设备种类代码
	private static final int DEV_NUM_MSB_K1_GERMANY = 0x01;
	private static final int DEV_NUM_MSB_L1_GERMANY = 0x02;
	private static final int DEV_NUM_MSB_K1_ESI = 0x03;
	private static final int DEV_NUM_MSB_L1_ESI = 0x04;
	private static final int DEV_NUM_MSB_K1MIN_WANKA_XBY = 0x06;
	private static final int DEV_NUM_MSB_K1_WANKA_XBY = 0x05;
	private static final int DEV_NUM_MSB_K1_WANKA_ST = 0x09;
	private static final int DEV_NUM_MSB_K1MIN_WANKA_ST = 0x0A;
	/**
	 * Same value as DEV_NUM_MSB_K1_GERMANY, and only getScaleVersionLog reads it, so 0x01 means a
	 * new scale there and a German K1 in the other lookups.
	 */
	private static final int DEV_NUM_MSB_NEW_SCALE = 0x01;
	private static final int DEV_NUM_MSB_K1MIN_TCL = 0x08;
	private static final int DEV_NUM_MSB_SCALE = 0x53;

	private static final int DEV_NUM_MSB_K1_ENGLISH = 0x48;//版本区分
	private static final int DEV_NUM_MSB_L1_ENGLISH = 0x4C;//版本区分
	public static final String VERSION_LOG_ENGLISH = "english";
	public static final String VERSION_LOG_ESI = "esi";
	public static final String VERSION_LOG_GERMANY = "germany";
	public static final String VERSION_LOG_SPANISH = "spanish";
	public static final String VERSION_LOG_OTHER = "other";
	public static final String VERSION_LOG_WANKA_ST = "wankast";
	private static final int DEV_NUM_LSB = 0x31;
	public static final String VERSION_LOG_TCL = "tcl";
	public static final String VERSION_LOG_NEW_SCALE = "uartwankascale";
	/**
	 * 8 header bytes plus the 10-byte name, which is the minimum parseDevInfo reads.
	 */
	public static final int devInfoByteLen = 18;

	/**
	 * Maps the device-number high byte to a region tag, e.g. 0x48 or 0x4C gives "english"; any
	 * code without a case gives "other".
	 */
	public String getVersionLog() {
		String log = VERSION_LOG_OTHER;
		Log.d("rd96", "devNum:::::"+getDevNumberMsb());
		switch (getDevNumberMsb()) {
		case DEV_NUM_MSB_K1_ENGLISH:
		case DEV_NUM_MSB_L1_ENGLISH:
			log = VERSION_LOG_ENGLISH;
			break;

		case DEV_NUM_MSB_K1_WANKA_XBY:
		case DEV_NUM_MSB_K1MIN_WANKA_XBY:
			log = VERSION_LOG_SPANISH;
			break;
		
		case DEV_NUM_MSB_K1_ESI:
		case DEV_NUM_MSB_L1_ESI:
			log = VERSION_LOG_ESI;
			break;
		case DEV_NUM_MSB_K1_WANKA_ST:
		case DEV_NUM_MSB_K1MIN_WANKA_ST:
		    log = VERSION_LOG_WANKA_ST;
			break;
		case DEV_NUM_MSB_K1_GERMANY:
		case DEV_NUM_MSB_L1_GERMANY:
			log = VERSION_LOG_GERMANY;
			break;
		case DEV_NUM_MSB_K1MIN_TCL:
			log = VERSION_LOG_TCL;
			break;
		default:
			break;
		}
		return log;
	}
	/**
	 * 返回体重体脂秤的硬件版本
	 */
	public String getScaleVersionLog() {
		// English is the default, and only code 0x01 switches the tag to the new-scale value.
		String log = 	VERSION_LOG_ENGLISH;		
		switch (getDevNumberMsb()) {
		
		case DEV_NUM_MSB_NEW_SCALE:
			 log = VERSION_LOG_NEW_SCALE;
			 break;
		
		default:
			break;
		}
		return  log;
		
	}
	
	/**
	 * Code 0x01 is shared, so devCatalog decides: 2 gives SCALE, while 0 or any other value gives
	 * K1. Codes with no case, such as 0x02, leave the model empty.
	 */
	public String getDevModel() {
		String model = "";
		switch (getDevNumberMsb()) {
		case DEV_NUM_MSB_K1_ENGLISH:
		case DEV_NUM_MSB_K1_WANKA_XBY:
		case DEV_NUM_MSB_K1_ESI:
		case DEV_NUM_MSB_K1_WANKA_ST:
			model = DEV_NAME_K1;
			break;
		case DEV_NUM_MSB_L1_ENGLISH:
		case DEV_NUM_MSB_K1MIN_WANKA_XBY:
		case DEV_NUM_MSB_L1_ESI:
		case DEV_NUM_MSB_K1MIN_TCL:
		case DEV_NUM_MSB_K1MIN_WANKA_ST:
			model = DEV_NAME_K1MINI;
			break;
		case DEV_NUM_MSB_K1_GERMANY:
			if(devCatalog == DEVICE_WRIST){
				model = DEV_NAME_K1;
			}else if(devCatalog == DEVICE_SCALE){
				model = DEV_NAME_SCALE;
			}else{
				model = DEV_NAME_K1;
			}
			break;	
		case DEV_NUM_MSB_SCALE:
			model = DEV_NAME_SCALE;
		}
		return model;
	}
	
	/**
	 * Unlike getDevModel, the German codes get their own string resources and unknown codes fall
	 * back to R.string.empty. The text is resolved through the App singleton, so it must already
	 * exist.
	 */
	public String getShowName(){
		int resId;
		switch (getDevNumberMsb()) {
		case DEV_NUM_MSB_K1_ENGLISH:
		case DEV_NUM_MSB_K1_WANKA_XBY:
		case DEV_NUM_MSB_K1_ESI:
		case DEV_NUM_MSB_K1_WANKA_ST:
			resId = R.string.dev_name_k1;
			break;
		case DEV_NUM_MSB_L1_ENGLISH:
		case DEV_NUM_MSB_K1MIN_WANKA_XBY:
		case DEV_NUM_MSB_L1_ESI:
		case DEV_NUM_MSB_K1MIN_TCL:
		case DEV_NUM_MSB_K1MIN_WANKA_ST:
			resId = R.string.dev_name_k1_mini;
			break;
		case DEV_NUM_MSB_K1_GERMANY:
			resId = R.string.dev_name_k1_germany;
			break;	
		case DEV_NUM_MSB_L1_GERMANY:
			resId = R.string.dev_name_k1_mini_germany;
			break;
		case DEV_NUM_MSB_SCALE:
			resId = R.string.dev_name_scale;
			break;
		default:
			resId = R.string.empty;
			break;
		}
		return App.getInstance().getString(resId);
	}
	
	/**
	 * Each hardware byte becomes one character in the platform default charset, e.g. the bytes for
	 * '2' and '1' give "2.1", so each part holds exactly one character.
	 */
	public String getDeviceVersion(){
		String v1 = new String(new byte[] {getDevHWHighVer()});
		String v2 = new String(new byte[] {getDevHWLowVer()});
		return v1 + "." + v2;
	}
	
	/**
	 * Builds the same text that comparaDeviceVersion stores in nowDeviceVersion from these two
	 * bytes.
	 */
	public String getSoftwareVersion(){
		String v1 = new String(new byte[] {getDevSWHighVer()});
		String v2 = new String(new byte[] {getDevSWLowVer()});
		return v1 + "." + v2;
	}
	
	
	byte devCatalog; // 设备种类:0-手环，2-体重体脂秤
	byte devSubclass; // 设备子类
	byte devNumberMsb; // 设备号高
	byte devNumberLsb; // 设备号低
	byte devHWHighVer; // 设备硬件高版本
	byte devHWLowVer; // 设备硬件低版本
	byte devSWHighVer; // 设备软件高版本
	byte devSWLowVer; // 设备软件低版本

	/**
	 * Ten zero bytes until a constructor or setDevName replaces the reference; getBytes copies
	 * whatever length it then has.
	 */
	byte[] devName = new byte[10];	
	/**
	 * Written by comparaDeviceVersion and setDeviceNeedUpgrade; isDeviceNeedUpgrade() computes its
	 * answer without reading this field.
	 */
	boolean isDeviceNeedUpgrade = false;    //true的话，需要升级
	private String nowDeviceVersion = "";     //当前的版本
	private String newDeviceVersion = "";    //最新的版本
	private String shebeiString = "";        //升级信息，
	private String shebei_updateinfo_forWeb =""; //升级信息单独传给网站服务器
	
	/**
	 * setNeedLimitupgrade only ever sets this to true; nothing in this class sets it back to
	 * false.
	 */
	private boolean needLimitupgrade = false;//当前应用版本低于限制版本时为true
	private boolean needForceUpgrade = false;//强制升级

	public Dev_Info_Struct() {
		super();
	}

	/**
	 * Stores the devName array reference itself, so later changes to that array show up here.
	 */
	public Dev_Info_Struct(byte devCatalog, byte devSubclass, byte devNumberMsb, byte devNumberLsb, byte devHWHighVer,
			byte devHWLowVer, byte devSWHighVer, byte devSWLowVer, byte[] devName) {
		super();
		this.devCatalog = devCatalog;
		this.devSubclass = devSubclass;
		this.devNumberMsb = devNumberMsb;
		this.devNumberLsb = devNumberLsb;
		this.devHWHighVer = devHWHighVer;
		this.devHWLowVer = devHWLowVer;
		this.devSWHighVer = devSWHighVer;
		this.devSWLowVer = devSWLowVer;
		this.devName = devName;
		getDevModel();
	}
	
	/**
	 * The first two bytes of strmodel in the default charset become the device-number high and low
	 * bytes, so strmodel must encode to at least two bytes. All other header fields stay zero.
	 */
	public Dev_Info_Struct(boolean needForceUpgrade, String strmodel) {
		super();
		this.needForceUpgrade = needForceUpgrade;
		byte model[] = strmodel.getBytes();	
		this.devNumberMsb = model[0];
		this.devNumberLsb = model[1];
	}

	public byte getDevCatalog() {
		return devCatalog;
	}

	public void setDevCatalog(byte devCatalog) {
		this.devCatalog = devCatalog;
	}

	public byte getDevSubclass() {
		return devSubclass;
	}

	public void setDevSubclass(byte devSubclass) {
		this.devSubclass = devSubclass;
	}

	public byte getDevNumberMsb() {
		return devNumberMsb;
	}

	public void setDevNumberMsb(byte devNumberMsb) {
		this.devNumberMsb = devNumberMsb;
	}

	public byte getDevNumberLsb() {
		return devNumberLsb;
	}

	public void setDevNumberLsb(byte devNumberLsb) {
		this.devNumberLsb = devNumberLsb;
	}

	public byte getDevHWHighVer() {
		return devHWHighVer;
	}

	public void setDevHWHighVer(byte devHWHighVer) {
		this.devHWHighVer = devHWHighVer;
	}

	public byte getDevHWLowVer() {
		return devHWLowVer;
	}

	public void setDevHWLowVer(byte devHWLowVer) {
		this.devHWLowVer = devHWLowVer;
	}

	public byte getDevSWHighVer() {
		return devSWHighVer;
	}

	public void setDevSWHighVer(byte devSWHighVer) {
		this.devSWHighVer = devSWHighVer;
	}

	public byte getDevSWLowVer() {
		return devSWLowVer;
	}

	public void setDevSWLowVer(byte devSWLowVer) {
		this.devSWLowVer = devSWLowVer;
	}

	public byte[] getDevName() {
		return devName;
	}

	public void setDevName(byte[] devName) {
		this.devName = devName;
	}
	
	/**
	 * Reverse of parseDevInfo: indexes 0 to 7 hold the header fields in declaration order and the
	 * name follows, giving 18 bytes with the default name.
	 */
	public byte[] getBytes(){
		byte[] bytes = new byte[8 + devName.length];
		bytes[0] = devCatalog;
		bytes[1] = devSubclass;
		bytes[2] = devNumberMsb;
		bytes[3] = devNumberLsb;
		bytes[4] = devHWHighVer;
		bytes[5] = devHWLowVer;
		bytes[6] = devSWHighVer;
		bytes[7] = devSWLowVer;
		System.arraycopy(devName, 0, bytes, 8, devName.length);
		return bytes;
	}
	
	/**
	 * True whenever no current version is known (null or empty). The needForceUpgrade flag plays
	 * no part here.
	 */
	public boolean isForceUpgrade(){
		if(TextUtils.isEmpty(getNowDeviceVersion())){
			return true;
		}
		return false;
	}

	/**
	 * The order of checks matters. An unknown current version gives false, an empty upgrade list
	 * gives false, the force flag then wins over the limit flag, and only after that are the
	 * version strings compared.
	 */
	public boolean isDeviceNeedUpgrade() {
	      if (this.getNowDeviceVersion() == null) {
	    	  return false;
	      }
		  
		  // An upgrade entity whose list is present but empty means nothing is on offer; a null
		  // entity or a null list skips this check.
		  if ((App.getInstance().getUpgradeInfoEntity() != null)
		    && (App.getInstance().getUpgradeInfoEntity().getUpDateEntities() != null)
		    && (App.getInstance().getUpgradeInfoEntity().getUpDateEntities().size() == 0)) {
			  return false;
		   }
		     
		  if (needForceUpgrade) {
			 return true;
		  }
		  if (needLimitupgrade) {
			 return false;
		  }
		     
		 // Plain String comparison, character by character, e.g. "1.2" against "1.3" is negative,
		 // so the result is true.
		 boolean isDeviceNeed = this.getNowDeviceVersion().compareTo(this.newDeviceVersion) < 0;
		 return isDeviceNeed;
	}
	/**
	 * Reads the app's own versionName and marks the limit when the given minimum is higher,
	 * comparing the dot-separated parts in order.
	 */
	public void setNeedLimitupgrade(String mLimitupgradeversion) {
		String version = "";
		PackageManager manager = App.getInstance().getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(App.getInstance().getPackageName(), 0);
			if (info != null) {
				version = info.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(version) || TextUtils.isEmpty(mLimitupgradeversion)) {
			return;
		}
		String[] appVersion = version.split("\\.");
		String[] limitupgradeVersion = mLimitupgradeversion.split("\\.");
		// Versions with different part counts are left uncompared and the flag stays as it was.
		if (appVersion.length != limitupgradeVersion.length) {
			return;
		}
		// Example: app 1.2.3 and limit 1.3.0 have equal first parts and 3 > 2, so the flag becomes
		// true. A non-numeric part, or fewer than three parts reaching index 2, is swallowed and
		// leaves the flag unchanged.
		try {
			if (Integer.parseInt(limitupgradeVersion[0]) > Integer.parseInt(appVersion[0])) {
				needLimitupgrade = true;
			}else if(Integer.parseInt(limitupgradeVersion[0]) == Integer.parseInt(appVersion[0])
					&&Integer.parseInt(limitupgradeVersion[1]) > Integer.parseInt(appVersion[1]) ){
				needLimitupgrade = true;
			}else if(Integer.parseInt(limitupgradeVersion[0]) == Integer.parseInt(appVersion[0])
					&&Integer.parseInt(limitupgradeVersion[1]) == Integer.parseInt(appVersion[1])
					&&Integer.parseInt(limitupgradeVersion[2]) > Integer.parseInt(appVersion[2])){
				needLimitupgrade = true;
			}
		} catch (Exception e) {
		}
	}
	
	public void setNeedForceUpgrade(boolean needForceUpgrade) {
		this.needForceUpgrade = needForceUpgrade;
	}
	
	public void setDeviceNeedUpgrade(boolean isDeviceNeedUpgrade) {
		this.isDeviceNeedUpgrade = isDeviceNeedUpgrade;
	}

	public String getNowDeviceVersion() {
		return nowDeviceVersion;
	}

	public void setNowDeviceVersion(String nowDeviceVersion) {
		this.nowDeviceVersion = nowDeviceVersion;
	}

	public String getNewDeviceVersion() {
		return newDeviceVersion;
	}

	public void setNewDeviceVersion(String newDeviceVersion) {
		this.newDeviceVersion = newDeviceVersion;
	}
	
	public String getShebeiString() {
		return shebeiString;
	}

	public void setShebeiString(String shebeiString) {
		this.shebeiString = shebeiString;
	}
	
	public String getShebei_updateinfo_forWeb() {
		return shebei_updateinfo_forWeb;
	}

	public void setShebei_updateinfo_forWeb(String shebei_updateinfo_forWeb) {
		this.shebei_updateinfo_forWeb = shebei_updateinfo_forWeb;
	}
	
	/**
	 * Kept separately from devCatalog; nothing in this class keeps the two in step.
	 */
	private int deviceType;  //手表0, 体重体脂秤2
	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * Resets the flag on each call, then compares the server version's first two numeric parts
	 * with the device's software bytes, major part first.
	 */
	public boolean comparaDeviceVersion(String newDeviceVersion){
		isDeviceNeedUpgrade = false; //每次都是恢复原来的参数
		if(newDeviceVersion == null || newDeviceVersion.trim().equals("")){
			return false;
		}
		
		String deviceHigh = new String(new byte[] {getDevSWHighVer()});
		String deviceLow = new String(new byte[] {getDevSWLowVer()});
		
		if(deviceHigh == null || deviceHigh.trim().equals("") || deviceLow == null || deviceLow.trim().equals("")){
			return false;
		}
		
		// Stored before any parsing, so nowDeviceVersion keeps the device version even when the
		// comparison below fails.
		nowDeviceVersion = deviceHigh + "." + deviceLow; //先保存再说
		
		// Example: the device bytes for '1' and '2' give n1=1 and n2=2; a server version of "1.5"
		// gives w1=1 and w2=5, so 5 > 2 sets the flag.
		String[] webCode = newDeviceVersion.split("\\.");
		try {
			int w1 = Integer.parseInt(webCode[0]);
			int w2 = Integer.parseInt(webCode[1]);
			int n1 = Integer.parseInt(deviceHigh);
			int n2 = Integer.parseInt(deviceLow);
			
			Log.d("rd65", "web1 = "+w1 +" web2 = "+w2+" now1 = "+n1+"now2 = "+n2);
			if(w1 > n1){
				isDeviceNeedUpgrade = true;
			}else if(w1 == n1 && w2 > n2){
				isDeviceNeedUpgrade = true;
			}else{
				isDeviceNeedUpgrade = false;
			}
		} catch (Exception e) {
			// Non-digit characters, or a server version with no dot (webCode[1] missing), end here
			// with false.
			return false;
		}
		return isDeviceNeedUpgrade;
	}
	
	/**
	 * Needs at least 18 bytes, because the name is copied from indexes 8 to 17; any further bytes
	 * are ignored.
	 */
	public static Dev_Info_Struct parseDevInfo(byte[] devInfoBytes){
		System.out.println("收到的设备信息字节:" + Arrays.toString(devInfoBytes));
		byte[] devNameByte = new byte[10];
		System.arraycopy(devInfoBytes, 8, devNameByte, 0, 10);
		Dev_Info_Struct devInfo = new Dev_Info_Struct(devInfoBytes[0], devInfoBytes[1],
				devInfoBytes[2], devInfoBytes[3],devInfoBytes[4], devInfoBytes[5], 
				devInfoBytes[6], devInfoBytes[7], devNameByte);
		return devInfo;
	}

	/**
	 * Uses the same two fields as equals, e.g. lsb 0x31 and msb 0x05 give 31*(31+0x31)+0x05.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + devNumberLsb;
		result = prime * result + devNumberMsb;
		return result;
	}

	/**
	 * Two records are equal when their device-number bytes match, whatever their versions, names
	 * or upgrade state.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Dev_Info_Struct other = (Dev_Info_Struct) obj;
		if (devNumberLsb != other.devNumberLsb) {
			return false;
		}
		if (devNumberMsb != other.devNumberMsb) {
			return false;
		}
		return true;
	}

	/**
	 * Includes getDevModel(), so the text depends on devCatalog for code 0x01.
	 */
	@Override
	public String toString() {
		return "Dev_Info_Struct [devCatalog=" + devCatalog + ", devSubclass="
				+ devSubclass + ", devNumberMsb=" + devNumberMsb
				+ ", devNumberLsb=" + devNumberLsb + ", devHWHighVer="
				+ devHWHighVer + ", devHWLowVer=" + devHWLowVer
				+ ", devSWHighVer=" + devSWHighVer + ", devSWLowVer="
				+ devSWLowVer + ", devName=" + Arrays.toString(devName)
				+ ", isDeviceNeedUpgrade=" + isDeviceNeedUpgrade
				+ ", nowDeviceVersion=" + nowDeviceVersion
				+ ", newDeviceVersion=" + newDeviceVersion
				+ ", shebeiString=" + shebeiString
				+ ", shebei_updateinfo_forWeb=" + shebei_updateinfo_forWeb
				+ ", devModel=" + getDevModel()
				+ ", needForceUpgrade=" + needForceUpgrade
				+ "]";
	}
	
}
