/*
 * Holds one upgrade package description, filled either field by field or from one of two JSON
 * layouts with different keys. The first layout reads platformCode, tag, url and similar keys. The
 * second reads type, fileName, updateDesc, downloadURL, pubTime, version and an optional
 * appVersion. Both JSON constructors stop at the first missing or mistyped required key, so fields
 * after it keep their defaults. Equality and hashing rest on tag alone, and belongUpDate matches a
 * key against the download url.
 */
package com.cymetro.wankasportwristlet.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 升级包实体
 */
public class UpDateEntity implements Serializable {

	private static final long serialVersionUID = 3327138211744852783L;

	public static final String TAG_CODE = "code";
	public static final String TAG_PICTURE = "picture";

	/*发布平台代码*/
	private int platformCode;
	/*发布平台名称*/
	private String platformName;

	/*产品代码*/
	private int productCode;
	/* 产品标签*/
	private int tag;
	public static final int TYPE_K1 = 4;
	public static final int TYPE_K1_MINI = 5;
	
	public static final int TYPE_SCALE = 7;
	public static final int TYPE_APP = 1 ;

	/*版本描述*/
	private String versionDescrib;

	/*产品型号字符串*/
	private String productName;

	/*返回升级url地址*/
	private String url;
    private String publishDate ;

    private String version ;

	private String name;

	private String limiteDevUpDateAppVersion;


	/**
	 * True when key occurs anywhere in url as a substring. url must be set: after the no-argument
	 * or tag-only constructor it is null, and contains then throws a NullPointerException.
	 */
	public boolean belongUpDate(String key){
		return url.contains(key);
	}
	
	
	public UpDateEntity() {
		super();
	}
	/**
	 * Sets only tag, which is enough to build an entity that equals any other entity with the same
	 * tag.
	 */
	public UpDateEntity(int tag) {
		super();
		this.tag = tag;


	}
	/**
	 * @param jsonObject
	 * example:{"platformCode":0,"platformName":"DR_IOS","productCode":0,"tag":1,"versionDescrib":"",
	 * "productName":"","names":"DRacerK2_IOS_00_01_00_02.ipa","publishDate":"2014-06-25 12:10:05","version":"20140625"}
	 */
	public UpDateEntity(JSONObject jsonObject) {
		// The getters throw JSONException on a missing key or a value of the wrong type. The
		// single catch then skips every later assignment, so a missing tag, for example, also
		// leaves versionDescrib through version null.
		try {
			platformCode =  (jsonObject.getInt("platformCode"));
			platformName =  (jsonObject.getString("platformName"));
			productCode =  (jsonObject.getInt("productCode"));
			tag =  (jsonObject.getInt("tag"));
			versionDescrib =  (jsonObject.getString("versionDescrib"));
			productName =  (jsonObject.getString("productName"));
			url =  (jsonObject.getString("url"));
			publishDate =  (jsonObject.getString("publishDate"));
			version =  (jsonObject.getString("version"));

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * @param jsonObject
	 * example:{"fileName":"NioBand_V022.bin","type":"0","pubTime":"2016-07-30 13:29:44.623","version":"20140625",}
	 */
	public UpDateEntity(JSONObject jsonObject , int in) {
		try {
                // The server's type goes into platformCode and fileName into platformName, so
                // getType and getPlatformName return them for this layout. productCode,
                // productName and tag keep their defaults, so tag stays 0 and every entity built
                // here is equal to every other under equals.
                platformCode =  (jsonObject.getInt("type"));
                platformName =  (jsonObject.getString("fileName"));
                versionDescrib =  (jsonObject.getString("updateDesc"));
                url =  (jsonObject.getString("downloadURL"));
			    publishDate =  (jsonObject.getString("pubTime"));
				version =  (jsonObject.getString("version"));
				// optString gives an empty string instead of throwing when appVersion is absent.
				// This line runs only if all five reads above succeeded; otherwise the field stays
				// null.
				limiteDevUpDateAppVersion = jsonObject.optString("appVersion") ;

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}



	public UpDateEntity(int platformCode, String platformName, int productCode,
			int tag, String versionDescrib, String productName, String url,
			String publishDate, String version) {
		this.platformCode = platformCode;
		this.platformName = platformName;
		this.productCode = productCode;
		this.tag = tag;
		this.versionDescrib = versionDescrib;
		this.productName = productName;
		this.url = url;
		this.publishDate = publishDate;
		this.version = version;
	}

	@Deprecated
	public int getPlatformCode() {
		return platformCode;
	}
	/**
	 * Returns platformCode, which the second JSON constructor fills from the type key.
	 */
	public int getType(){
		return getPlatformCode() ;
	}




	/**
	 * @param platformCode the platformCode to set
	 */
	public void setPlatformCode(int platformCode) {
		this.platformCode = platformCode;
	}
	/**
	 * @return the platformName
	 */
	public String getPlatformName() {
		return platformName;
	}
	/**
	 * @param platformName the platformName to set
	 */
	public void setPlatformName(String platformName) {
		this.platformName = platformName;
	}
	/**
	 * @return the productCode
	 */
	public int getProductCode() {
		return productCode;
	}
	/**
	 * @param productCode the productCode to set
	 */
	public void setProductCode(int productCode) {
		this.productCode = productCode;
	}
	/**
	 * @return the tag
	 */
	public int getTag() {
		return tag;
	}
	/**
	 * @param tag the tag to set
	 */
	public void setTag(int tag) {
		this.tag = tag;
	}
	/**
	 * @return the versionDescrib
	 */
	public String getVersionDescrib() {
		return versionDescrib;
	}
	/**
	 * @param versionDescrib the versionDescrib to set
	 */
	public void setVersionDescrib(String versionDescrib) {
		this.versionDescrib = versionDescrib;
	}
	/**
	 * @return the productName
	 */
	public String getProductName() {
		return productName;
	}
	/**
	 * @param productName the productName to set
	 */
	public void setProductName(String productName) {
		this.productName = productName;
	}
	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}
	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	/**
	 * @return the publishDate
	 */
	public String getPublishDate() {
		return publishDate;
	}
	/**
	 * @param publishDate the publishDate to set
	 */
	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}
	/**
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}
	/**
	 * @param version the version to set
	 */
	public void setVersion(String version) {
		this.version = version;
	}
	

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Leaves out name and limiteDevUpDateAppVersion.
		return "UpDateEntity [platformCode=" + platformCode
				+ ", platformName=" + platformName + ", productCode="
				+ productCode + ", tag=" + tag + ", versionDescrib="
				+ versionDescrib + ", productName=" + productName + ", url="
				+ url + ", publishDate=" + publishDate + ", version="
				+ version + "]";
	}
	/**
	 * Uses tag alone, matching equals; tag 1 gives 31 * 1 + 1 = 32.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + tag;
		return result;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UpDateEntity other = (UpDateEntity) obj;
		// Only tag is compared, so url, version and the other fields do not affect equality.
		if (tag != other.tag)
			return false;
		return true;
	}


	/**
	 * No setter exists; only the second JSON constructor assigns this value.
	 */
	public String getLimiteDevUpDateAppVersion() {
		return limiteDevUpDateAppVersion;
	}
}
