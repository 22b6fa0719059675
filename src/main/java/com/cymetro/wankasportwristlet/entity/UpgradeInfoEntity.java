/*
 * Collects the result of an upgrade check: app version text and metadata, an app-upgrade flag, a
 * remind flag, a list of UpDateEntity packages and a list of per-model device records. Device
 * records are keyed by model. addDevEntity replaces any record with the same model,
 * getDevInfoStruct looks one up, and isDeviceNeedUpgrade ORs their upgrade flags.
 * comparaAppVersion both returns and stores its verdict, so isAppNeedUpgrade reflects the last
 * comparison or setter call.
 */
package com.cymetro.wankasportwristlet.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class UpgradeInfoEntity implements Serializable {
	private static final long serialVersionUID = 1033748712214369186L;
	private String nowAppVersion = "";// 当前最新的app版本
	private String app_updateinfo_forWeb = "";//app更新信息
	private String app_updatatime_forWeb = "";//app更新时间
	private String app_fileSize = "";//app文件大小
	private boolean isAppNeedUpgrade = false;
	private boolean isNeedToRemindUpgrade = true;//是否需要提醒用户
	private ArrayList<UpDateEntity> upDateEntities = new ArrayList<UpDateEntity>();
	private ArrayList<Dev_Info_Struct> devEntities = new ArrayList<Dev_Info_Struct>() ;
	
	
	/**
	 * Linear search that returns the first record whose model equals devModel. A null devModel or
	 * no match gives null.
	 */
	public Dev_Info_Struct getDevInfoStruct(String devModel){
		if(devModel != null){
			for (Iterator iterator = devEntities.iterator(); iterator.hasNext();) {
				Dev_Info_Struct dev_Info_Struct = (Dev_Info_Struct) iterator
						.next();
				if(devModel.equals(dev_Info_Struct.getDevModel())){
					return dev_Info_Struct ;
				}
			}
		}
		
		return null ;
	}
	public String getNowAppVersion() {
		return nowAppVersion;
	}

	public void setNowAppVersion(String nowAppVersion) {
		this.nowAppVersion = nowAppVersion;
	}

	/**
	 * @return the app_updateinfo_forWeb
	 */
	public String getApp_updateinfo_forWeb() {
		return app_updateinfo_forWeb;
	}

	/**
	 * @param app_updateinfo_forWeb the app_updateinfo_forWeb to set
	 */
	public void setApp_updateinfo_forWeb(String app_updateinfo_forWeb) {
		this.app_updateinfo_forWeb = app_updateinfo_forWeb;
	}

	/**
	 * @return the app_updatatime_forWeb
	 */
	public String getApp_updatatime_forWeb() {
		return app_updatatime_forWeb;
	}

	/**
	 * @param app_updatatime_forWeb the app_updatatime_forWeb to set
	 */
	public void setApp_updatatime_forWeb(String app_updatatime_forWeb) {
		this.app_updatatime_forWeb = app_updatatime_forWeb;
	}

	/**
	 * @return the app_fileSize
	 */
	public String getApp_fileSize() {
		return app_fileSize;
	}

	/**
	 * @param app_fileSize the app_fileSize to set
	 */
	public void setApp_fileSize(String app_fileSize) {
		this.app_fileSize = app_fileSize;
	}

	public ArrayList<UpDateEntity> getUpDateEntities() {
		return upDateEntities;
	}

	public void setUpDateEntities(ArrayList<UpDateEntity> upDateEntities) {
		this.upDateEntities = upDateEntities;
	}

	// 增加升级内容
	public void addUpDateEntity(UpDateEntity upDateEntity) {
		this.upDateEntities.add(upDateEntity);
	}

	public ArrayList<Dev_Info_Struct> getDevEntities() {
		return devEntities;
	}

	public void setDevEntities(ArrayList<Dev_Info_Struct> devEntities) {
		this.devEntities = devEntities;
	}

	// 增加升级内容，替换同型号的旧设备信息
	public void addDevEntity(Dev_Info_Struct devEntity) {
		// Matches are gathered first and removed in a second loop, because removing from
		// devEntities while its iterator runs would make the iterator throw
		// ConcurrentModificationException. Each stored record's getDevModel must be non-null,
		// since equals is called on it.
		ArrayList<Dev_Info_Struct> removelist = new ArrayList<Dev_Info_Struct>();
		
		for (Iterator iterator = this.devEntities.iterator(); iterator.hasNext();) {
			Dev_Info_Struct dev_Info_Struct = (Dev_Info_Struct) iterator
					.next();
			if(dev_Info_Struct.getDevModel().equals(devEntity.getDevModel())){
				removelist.add(dev_Info_Struct) ;
			}
		}
		
		for (Iterator iterator = removelist.iterator(); iterator.hasNext();) {
			Dev_Info_Struct dev_Info_Struct = (Dev_Info_Struct) iterator.next();
			
			this.devEntities.remove(dev_Info_Struct) ;
		}
		
		
		// The new record is appended, so a replaced model moves to the end of the list.
		this.devEntities.add(devEntity);
	}

	public boolean isDeviceNeedUpgrade() {
		boolean isneedupdate = false ;
		// The loop runs over every record instead of stopping at the first true. An empty list
		// returns false.
		for (Iterator iterator = devEntities.iterator(); iterator.hasNext();) {
			Dev_Info_Struct dev_Info_Struct = (Dev_Info_Struct) iterator
					.next();
			if(isneedupdate || dev_Info_Struct.isDeviceNeedUpgrade()){
				isneedupdate = true ;
			}
		}
		return isneedupdate;
	}

	public boolean isAppNeedUpgrade() {
		return isAppNeedUpgrade;
	}

	public void setAppNeedUpgrade(boolean isAppNeedUpgrade) {
		this.isAppNeedUpgrade = isAppNeedUpgrade;
	}

	/**
	 * @return the isNeedToRemindUpgrade
	 */
	public boolean isNeedToRemindUpgrade() {
		return isNeedToRemindUpgrade;
	}

	/**
	 * @param isNeedToRemindUpgrade the isNeedToRemindUpgrade to set
	 */
	public void setNeedToRemindUpgrade(boolean isNeedToRemindUpgrade) {
		this.isNeedToRemindUpgrade = isNeedToRemindUpgrade;
	}

	/**
	 * Compares the first three dot-separated parts as integers, in the order major, minor, patch,
	 * and stops at the first part that differs; only a strictly greater server version gives true.
	 * For example, server 1.10.0 against local 1.9.5 reaches the minor part, where 10 > 9, so the
	 * result is true. Server 2.0.0 against local 2.0.0 gives false. Both strings need at least
	 * three numeric parts, or indexing or parseInt throws.
	 */
	public boolean comparaAppVersion(String versionFromServer ,
			String versionFromLocal) {
		boolean isAppNeedUpgrade = false;
		String[] verS = versionFromServer.split("\\.");
		String[] verL = versionFromLocal.split("\\.");

		if (Integer.parseInt(verS[0]) > Integer.parseInt(verL[0]))
			isAppNeedUpgrade = true;
		else if (Integer.parseInt(verS[0]) == Integer.parseInt(verL[0]))
			if (Integer.parseInt(verS[1]) > Integer.parseInt(verL[1]))
				isAppNeedUpgrade = true;
			else if (Integer.parseInt(verS[1]) == Integer
					.parseInt(verL[1]))
				if (Integer.parseInt(verS[2]) > Integer.parseInt(verL[2]))
					isAppNeedUpgrade = true;
		// Stores the verdict so later isAppNeedUpgrade calls return it.
		this.isAppNeedUpgrade = isAppNeedUpgrade;
		return isAppNeedUpgrade;
	}

}
