/*
 * Static wrappers over the remote BasicAPI: each asks getBasicAPI for a new Hessian proxy bound to
 * a service URL from Constants, makes one remote call and turns failures into a return value
 * instead of an exception. Callers get the server's reply, null when no proxy could be built, or,
 * for most String calls, the localized net_time_out text when the call throws. Byte-array calls
 * and getUserInfoWithSubStatus return null on every failure. A few calls first rewrite their
 * argument into a JSON object when App.isTcl() is true.
 */
package com.cymetro.wankasportwristlet.httphessian;

import android.util.Log;

import com.caucho.hessian.client.HessianProxyFactory;
import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.Constants;
import com.cymetro.wankasportwristlet.R;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

public class BasicApiImpl implements Serializable{

    private static final long serialVersionUID = -4702558013748214807L;
	
	public static final String Tag = "BasicApiImpl";
	/**
	 * Overwritten by every getBasicAPI call; the wrappers use the returned value, not this field.
	 */
	private static BasicAPI basicAPI = null;

	/**
	 * Private so the class is used only through its static methods.
	 */
	private BasicApiImpl() {
	}

	/**
	 * Builds a fresh factory and proxy on every call, so nothing is cached between requests.
	 * Chunked posting is off and reads time out after 30000 ms, i.e. 30 seconds; creation failures
	 * such as a malformed URL are logged and reported as null.
	 */
	public static  BasicAPI getBasicAPI(String url) {
		try {
			
			HessianProxyFactory factory = new HessianProxyFactory();
			factory.setDebug(false);
			factory.setChunkedPost(false);
			factory.setReadTimeout(30000);

			basicAPI = (BasicAPI)factory.create(BasicAPI.class, url, BasicApiImpl.class.getClassLoader());
			return basicAPI;
		} catch (Exception e) {
			Log.d("ming", "getBasicAPI:"+e.getMessage());
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Pattern for the String wrappers below: result stays null if the proxy is null, becomes the
	 * reply on success, and becomes the net_time_out text on any exception, including a read
	 * timeout.
	 */
	public static String getNearByPeople(Map<String, Object> params){
		String result = null;
		try {
			BasicAPI api = getBasicAPI(Constants.userService);
			if(api!=null){
				result = api.getNearByPeople(params);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result =App.getInstance().getString(R.string.net_time_out);
		}
		return result;
	}
	public static String getSearchPeople(Map<String, Object> params){
		String result = null;
		try {
			BasicAPI api = getBasicAPI(Constants.userService);
			if(api!=null){
				result = api.searchUsers(params);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result =App.getInstance().getString(R.string.net_time_out);
		}
		return result;
	}
	/**
	 * 向服务器发送文件
	 * @param file
	 * @param type
	 * @return
	 */
	public static String sendFile(byte[] file,String type){
		// The return value never carries the server's reply: success gives "@@@" followed by type,
		// while a missing proxy or any exception gives "$$$" followed by type. Example: type
		// "icon" yields "@@@icon" or "$$$icon".
		String result = null;
		try {
			BasicAPI api = getBasicAPI(Constants.fileService);
			if(api!=null){
				result = api.sendFile(file,type);
				// The reply is only printed to standard output before being replaced.
				if(result!=null)System.out.println(result);
				result = "@@@"+type;
			}else{
				result = "$$$"+type;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "$$$"+type;
		}
		return result;
	}
	/**
	 * 从服务器上获取文件
	 * @param type
	 * @return
	 */
	public static byte[] recvFile(String type){
		// Unlike the String wrappers, file reads give null both when no proxy exists and when the
		// call throws, so callers must null-check the result.
		byte[] result = null;
		try {
			BasicAPI api = getBasicAPI(Constants.fileService);
			if(api!=null){
				result = api.recvFile(type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 从服务器上获取用户头像
	 * @param index
	 * @return
	 */
	public static byte[] getIcon(String index){
		byte[] result = null;
		try {
			BasicAPI api = getBasicAPI(Constants.fileService);
			if(api!=null){
				result = api.getIcon(index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 向服务器上传大文件
	 * @param data
	 * @param filename
	 * @param isAppend
	 * @return
	 */
	public static String uploadSingleBigFile(byte[] data,String filename,boolean isAppend){
		// isAppend is forwarded unchanged and the wrapper keeps no state between calls, so putting
		// the pieces of a file in order is up to the caller.
		String result = null;
		try {
			BasicAPI api = getBasicAPI(Constants.fileService);
			if(api!=null){
				result = api.uploadSingleBigFile(data,filename,isAppend);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 从服务器上下载大文件
	 * @param filename
	 * @param type
	 * @param rangeBytes
	 * @return
	 */
	public static byte[] downloadBigFile(String filename,int type,String rangeBytes){
		// rangeBytes is passed as text exactly as given; any failure gives null.
		byte[] result = null;
		try {
			BasicAPI api = getBasicAPI(Constants.fileService);
			if(api!=null){
				result = api.downloadBigFile(filename,type,rangeBytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 注册用户服务
	 * @param userJSON
	 * @return
	 */
	public static String regist(String userJSON,byte[] face){
		String result = null;
		try {
			BasicAPI api = getBasicAPI(Constants.userService);
			if(api!=null){
				// When App.isTcl() is true, userJSON is parsed and a versionLog field is added;
				// text that is not a JSON object throws JSONException, which the catch turns into
				// the net_time_out text.
				if (App.isTcl()) {
					JSONObject owner = new JSONObject(userJSON);
					owner.put("versionLog", "TCL");
					userJSON = owner.toString();
				}
				result = api.regist(userJSON,face);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result =App.getInstance().getString(R.string.net_time_out);
		}
		return result;
	}
	/**
	 * 获取分享的评论
	 * @param shareId
	 * @param pageNum
	 * @param pageSize
	 * @return
	 */
	public static String getShareComments(long shareId,int pageNum,int pageSize){
		String result = null;
		try {
			BasicAPI api = getBasicAPI(Constants.userService);
			if(api!=null){
				result = api.getShareComments(shareId,pageNum,pageSize);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result =App.getInstance().getString(R.string.net_time_out);
		}
		return result;
	}
	/**
	 * shareId is a long while userId is text; both are forwarded unchanged.
	 */
	public static String praise(long shareId,String  userId){
		String result = null;
		try {
			BasicAPI api = getBasicAPI(Constants.userService);
			if(api!=null){
				result = api.praise(shareId,userId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result =App.getInstance().getString(R.string.net_time_out);
		}
		return result;
	}
	/**
	 * 找回密码
	 * @param email
	 * @return
	 */
	public static String pwdForgotten(String email) {
		String result = null;
		try {
			BasicAPI api = getBasicAPI(Constants.userService);
			if(api!=null){
				if (App.isTcl()) {
					JSONObject object = new JSONObject();
					object.put("email", email);
					object.put("versionLog", "TCL");
					email = object.toString();
				}
				result = api.pwdForgotten(email);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result =App.getInstance().getString(R.string.net_time_out);
		}
		return result;
	
	}
	/**
	 * 从服务器端上获取图表
	 * @param filename
	 * @return
	 */
	public static byte[] getLogChart(String filename){
		byte[] result = null;
		try {
			BasicAPI api = getBasicAPI(Constants.fileService);
			if(api!=null){
				result = api.getLogChart(filename);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获取我的未读评论
	 * @param useId
	 * @return
	 */
	
	public static String getUnreadCommentsCount(String useId){
		// The reply is passed back as received, with no parsing here.
		String result = null;
		try {
			BasicAPI api = getBasicAPI(Constants.userService);
			if(api!=null){
				result = api.getUnreadCommentsCount(useId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result =App.getInstance().getString(R.string.net_time_out);
		}
		return result;
	}
	/**
	 * 获取升级信息
	 * @param type  类型
	 * @param version
	 * @return
	 */
	public static  String getAppUpdate(int type,String version){
		// Calls the remote checkAppUpdate; type and version go through unchanged.
		String result = null;
		try {
			BasicAPI api = getBasicAPI(Constants.userService);
			if(api!=null){
				result = api.checkAppUpdate(type, version);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result =App.getInstance().getString(R.string.net_time_out);
		}
		return result;
	}
	public static  String getUserInfoWithSubStatus(String userId,String friendId){
		String result = null;
		try {
			BasicAPI api = getBasicAPI(Constants.userService);
			if(api!=null){
				result = api.getUserInfoWithSubStatus(userId, friendId);
			}
		} catch (Exception e) {
			// This wrapper leaves result null on exceptions instead of returning the net_time_out
			// text.
			e.printStackTrace();
		}
		return result;
	}

	public static String checkPhoneBoundStatus(String username) {
		String result = null;
		try {
			BasicAPI api = getBasicAPI(Constants.userService);
			if(api!=null){
				result = api.checkPhoneBoundStatus(username);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result =App.getInstance().getString(R.string.net_time_out);
		}
		return result;
	}

	/**
	 * The phone-binding calls below share the same three outcomes and do no checking of their
	 * arguments before the remote call.
	 */
	public static String getCode(String phoneNum) {
		String result = null;
		try {
			BasicAPI api = getBasicAPI(Constants.userService);
			if(api!=null){
				result = api.getCode(phoneNum);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result =App.getInstance().getString(R.string.net_time_out);
		}
		return result;
	}

	public static String bindPhone(String username, String code, String phoneNum) {
		String result = null;
		try {
			BasicAPI api = getBasicAPI(Constants.userService);
			if(api!=null){
				result = api.bindPhone(username, code, phoneNum);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result =App.getInstance().getString(R.string.net_time_out);
		}
		return result;
	}
	/**
	 * teamId is forwarded as text without any parsing.
	 */
	public static String getGroupById(String teamId) {
		String result = null;
		try {
			BasicAPI api = getBasicAPI(Constants.userService);
			if(api!=null){
				result = api.getGroupById(teamId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result =App.getInstance().getString(R.string.net_time_out);
		}
		return result;
	}
	public static String getShareLogById(String userId, long shareId) {
		String result = null;
		try {
			BasicAPI api = getBasicAPI(Constants.userService);
			if(api!=null){
				result = api.getShareLogById(userId, shareId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result =App.getInstance().getString(R.string.net_time_out);
		}
		return result;
	}
	public static String checkEmail(String email) {
		String result = null;
		try {
			BasicAPI api = getBasicAPI(Constants.userService);
			if(api!=null){
				// Same rewrite as pwdForgotten, applied before the remote check.
				if (App.isTcl()) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("email", email);
					jsonObject.put("versionLog", "TCL");
					email = jsonObject.toString();
				}
				result = api.checkEmail(email);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result =App.getInstance().getString(R.string.net_time_out);
		}
		return result;
	}
	public static String checkUsername(String username) {
		String result = null;
		try {
			BasicAPI api = getBasicAPI(Constants.userService);
			if(api!=null){
				result = api.checkEmail(username);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result =App.getInstance().getString(R.string.net_time_out);
		}
		return result;
		
	}
	public static String checkUsernameAndEmail(String email,String username) {
		String result = null;
		try {
			BasicAPI api = getBasicAPI(Constants.userService);
			if(api!=null){
				// Arguments go out in email, username order, matching BasicAPI.
				result = api.checkUsernameAndEmail(email,username);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result =App.getInstance().getString(R.string.net_time_out);
		}
		return result;
		
	}
	public static String addUserSetting(String userId,int type,String value,String updataid) {
		String result = null;
		try {
			BasicAPI api = getBasicAPI(Constants.userService);
			if(api!=null){
				// Logs the setting value at debug level before sending it.
				Log.d("liu", "value="+value);
				result = api.addUserSetting(userId, type, value,updataid);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result =App.getInstance().getString(R.string.net_time_out);
		}
		return result;
		
	}

	/**
	 * 获取运动健身记录详情
	 * @param userId
	 * @param date
	 * @param num
	 * @return
	 */
	public static String getExerciseLogDetailByNum(String userId, String date, int num) {
		String result = null;
		try {
			// Uses Constants.rserService rather than userService, as getSleepLogDetailByNum does.
			BasicAPI api = getBasicAPI(Constants.rserService);
			if(api!=null){
				result = api.getExerciseLogDetailByNum(userId, date, num);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result =App.getInstance().getString(R.string.net_time_out);
		}
		return result;
	}
	
	/**
	 * 获取睡眠记录详情
	 * @param userId
	 * @param date
	 * @param num
	 * @return
	 */
	public static String getSleepLogDetailByNum(String userId, String date, int num) {
		String result = null;
		try {
			BasicAPI api = getBasicAPI(Constants.rserService);
			if(api!=null){
				result = api.getSleepLogDetailByNum(userId, date, num);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result =App.getInstance().getString(R.string.net_time_out);
		}
		return result;
	}
	
	/**
	 * 更换绑定手机号
	 * @return
	 */
	public static String updateUserPhone(String userId, String phone) {
		// Same pattern as the other user-service calls: null without a proxy, net_time_out text on
		// any exception.
		String result = null;
		try {
			BasicAPI api = getBasicAPI(Constants.userService);
			if (api != null) {
				result = api.updateUserPhone(userId, phone);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result =App.getInstance().getString(R.string.net_time_out);
		}
		return result;
	}
	
	public static String checkPhone(String phone) {
		String result = null;
		try {
			BasicAPI api = getBasicAPI(Constants.userService);
			if (api != null) {
				result = api.checkPhone(phone);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result =App.getInstance().getString(R.string.net_time_out);
		}
		return result;
	}
	
	/**
	 * Both the phone and the code are forwarded unchanged for the server to verify.
	 */
	public static String checkPhoneCode(String phone, String code) {
		String result = null;
		try {
			BasicAPI api = getBasicAPI(Constants.userService);
			if (api != null) {
				result = api.checkPhoneCode(phone, code);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result =App.getInstance().getString(R.string.net_time_out);
		}
		return result;
	}
}
