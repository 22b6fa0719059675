/*
 * Remote user service that HessianUtil turns into Hessian calls to the uservice URL. Each method
 * is a blocking network call returning the server's reply as a string, which HessianThreadHelper
 * counts as a failure when it equals one of its codes. Calls therefore belong in Callback.method,
 * which runs off the UI thread.
 */
package com.cymetro.wankasportwristlet.wankahessian;

/**
 * The annotation only silences unused warnings for this interface.
 */
@SuppressWarnings("unused")
public interface UService {
	
	/**
	 * Like most methods here, takes its request as JSON text; those with a byte array send the
	 * file bytes alongside it.
	 */
	String getLoginInfo(String json);
	
	//发送短信
	String sendSms(String json);
	
	//根据验证码修改密码
	String findpswBySms(String json);

    //修改密码
    String repsw(String json);

    //根据邮箱找回密码
    String findpswByEmail(String json);

    //获取登录验证码
    String getCode(String json);

	//修改指定家庭成员
	String modifyUserInFamily(String json,byte[] photo);
	
	//添加用户设置
	String addUserSetting(String json,int channelId,String regId,String deviceType);
	
	//删除扭拧用户到家庭成员
	String deleteNwkUserFromFamily(String json);
	
	//获取家庭
	String getMyFamily(String json);
	
	//获取用户
	String getUsers(String json);
	
	//上传检测结果
	String uploadMeasureItems(String json);
	
	//加载健康周总结
	String getHealthDaySummary(String json);
	
	//加载检测详细信息
	String getHealthDayDetail(String json);

	// 添加用户建议
	String addUserIdea(String json);
	
	//获得指定家庭成员
	String getMember(String json);
	
	//添加扭拧用户到家庭
	String addNwkUserToFamily(String json,byte[] photo);

	//修改家庭
	String modifyFamily(String json,byte[] photo);
	
	//家庭成员积分排行
	String getMemberSortByPoint(String json);
	
	//获取积分规则
	String getPointRule();
	
	//获取积分排行
	String getPointRanking(String json);
	
	//获取我的积分排行
	String getMyPointRanking(String json);

    //获取更新信息
    String getAppInfo(String json);
    String getAppInfoNew(String json);
	// 根据手机号段查找好友
	String getFriendByPhone(String json);
	// 查找群
	String serachGroup(String json);
	// 获得热门群
	String getHotGroup(String json);
	// 获得群排行
	String getRankingGA(String json);
	// 发送邀请短信
	String sendInvite(String json);
	// 获取群或活动用户
	String getGroupOrActivityUsers(String json);
	//获取群的数量
	String getGroupCount(String json);
	//获取活动的数量
	String getActivityCount(String json);
	//获取某个用户所有的活动
	String getUserAllActivity(String json);
	//获取最火的活动
	String getHotActivity(String json);
	//根据Groupid获取活动
	String getActivityByGroupId(String json);
	//朋友运动排行榜
	String getFriendActivity(String json);
	//上传分享照片
	String uploadSharePhoto(String json);
	//上传分享照片的字节流
	String uploadSharePhotoByte(String json,byte[] buf);
	//更新手机号
	String updateUserPhone(String username,String phone);
	//获取好友信息
	String getFriendInfo(String json);
	//获得消息数量
	String getMessageCount(String json);
	//获得消息详情
	String getMessageByUserName(String json);
	//更新消息的状态
	String updateUserMessageByID(String json);


}
