/*
 * Declares the remote service contract that BasicApiImpl turns into a Hessian proxy, so each
 * method name and parameter list must match what the server exposes for a call to resolve. Most
 * calls return a String reply; file, icon and chart transfers move raw byte arrays.
 */
package com.cymetro.wankasportwristlet.httphessian;

import java.io.Serializable;
import java.util.Map;

public interface BasicAPI extends Serializable{
	/**
	 * 获取附近的人
	 * @param params 包含参数
	 * @return
	 */
	public String getNearByPeople(Map<String, Object> params);
	
	/**
	 * 根据查询条件获取用户列表
	 * @param params 包含参数
	 * @return
	 */
	public String searchUsers(Map<String, Object> params);
	
	/**
	 * BasicApiImpl only prints this reply and returns its own marker string to its callers.
	 */
	public String sendFile(byte[] file,String type);
	
	public byte[] recvFile(String type);
	
	public byte[] getIcon(String iconPath);
	
	public byte[] getLogChart(String chartPath); 
	
	public String uploadSingleBigFile(byte[] data,String filename,boolean isAppend);
	
	/**
	 * Reached through BasicApiImpl.getAppUpdate, whose name differs from this one.
	 */
	public String checkAppUpdate(int type, String version);//检测升级信息
	
	public byte[] downloadBigFile(String filename,int type,String rangeBytes);
	
	public String regist(String userJSON, byte[] face);
	
	public String bindPhone(String username, String code, String phoneNum);
	
	public String checkPhoneBoundStatus(String username);
	
	public String getGroupById(String teamId);
	
	/**
	 * 运动健身记录详情
	 */
	public String getExerciseLogDetailByNum(String userId, String date, int num);
	
	/**
	 * 睡眠记录详情
	 */
	public String getSleepLogDetailByNum(String userId, String date, int num);
	
	/**
	 * 获取分享
	 */
	public String getShareLogById(String userId, long shareId);

	/**获取评论 **/
	public String getShareComments(long shareId, int pageNum, int pageSize) ;

	/***点赞**/
	public String praise(long shareId,String  userId);
	/**
	 * 找回密码
	 */
	public String pwdForgotten(String email);
	public String getCode(String phone);
	
	public String getUnreadCommentsCount(String useId);
	
	public String getUserInfoWithSubStatus(String fromUser, String otherUser);
	
	/**
	 * BasicApiImpl.checkEmail may pass JSON object text here in place of a bare address.
	 */
	public String checkEmail(String email);
	public String checkUsername(String name);
	public String checkUsernameAndEmail(String email, String username);
	
	/**
	 * @param userId
	 * @param type
	 * @param value
	 * @return
	 */
	public String addUserSetting(String userId, int type, String value, String updataid);
	
	/**
	 * 更新绑定的手机号
	 * @param userId
	 * @param phone
	 * @return
	 */
	public String updateUserPhone(String userId, String phone);
	
	public String checkPhone(String phone);
	
	public String checkPhoneCode(String phone, String code);

}
