/*
 * Sends user-related network requests (nearby users, user search, registration, phone and code
 * checks) and routes each reply back to a DataListener. Every request method packs its arguments
 * into a map or Object array, stamps the shared progress dialog with a request code, and hands the
 * handler, that code and the arguments to a new ThreadUtils. The handler receives messages keyed
 * by those codes. It compares each code with the dialog's stored type to decide whether to close
 * the dialog or drop the message, and forwards accepted results to the listener as a fresh
 * Message.
 */
package com.cymetro.wankasportwristlet.httphessian;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cymetro.common.View.LoadNetDataProgressDialog;
import com.cymetro.wankasportwristlet.bluetooth.DataListener;

import java.util.HashMap;
import java.util.Map;

public class HTTP_USERUtils {
	private final static String Tag = HTTP_USERUtils.class.getSimpleName();
	DataListener dataListener;
	LoadNetDataProgressDialog dialog;

	public HTTP_USERUtils(DataListener dataListener) {
		this.dataListener = dataListener;
		// The listener is cast to Context for the dialog, so it must also be a Context, such as an
		// Activity, or this throws ClassCastException.
		dialog = new LoadNetDataProgressDialog((Context) dataListener);
		// The Handler uses the no-argument constructor, so it binds to the Looper of the thread
		// running this constructor, and that thread must have one.
		createHandler();
	}
	/***
	 * 设置加载框的类型
	 * @param type
	 * @return
	 */
	public HTTP_USERUtils setLoadingType(int type) {
		dialog.setType(type);
		return this;
	}
	/***
	 * 查询加载框是否已经显示
	 * @return
	 */
	public boolean isDialogShow()
	{
		return dialog.isShowing();
	}
	/***
	 * 设置是否需要禁用回退键
	 * @param islimit 是否需要禁用
	 */
	public void setNeedLimitBackBtn(boolean islimit) {
		dialog.setLimitBack(islimit);
	}

	/**
	 * Leaves dataListener, dialog and handler null, so any request or dialog method on such an
	 * instance throws NullPointerException.
	 */
	public HTTP_USERUtils() {
		super();
	}

	Handler handler;

	private void createHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				// 处理消息
				Message message2 = new Message();
				// Gate: code 65576, or a dialog whose type is 65584, skips every check and leaves
				// the dialog alone. Otherwise the reply must carry the code the last request
				// stored with setType, and the dialog must still be showing, or it is logged and
				// dropped. Example: getNearByPeople stores 131075, so a 131075 reply closes the
				// showing dialog and is forwarded, while a 131077 reply is dropped.
				message2.what = msg.what;
                //只有当匹配到加载框类型才取消对话框
                if(msg.what==65576||dialog.getType()==65584)
                {

                }else
                if(msg.what != dialog.getType()){
                    Log.d("cymetro_rd62", "不是正在加载的类型");
                    return;
                }
                else if(!dialog.isShowing())
                {
                    Log.d("cymetro_rd62", "对话框没有显示");
                    return;
                }
                else {
					setNeedLimitBackBtn(false);
                    dialog.dismiss();
                }

                // Codes with no case stop here after closing the dialog; dataListener never
                // receives them.
                switch (msg.what) {
                case 65576:
                    dialog.show();
                    break;
                case 65577:
                    dialog.dismiss();
                    break;
				case 131072:
                    message2 = new Message();
                    message2.what = msg.what;
					dataListener.resultBack(message2);
                    break;
                // Reuses message2 from the top, whose what is already set, and only adds the
                // result object.
                case 131078:
                    message2.obj = msg.obj;
                    dataListener.resultBack(message2);
					break;
				case 131075:
				case 131077:
				case 131111:
                    message2 = new Message();
                    message2.what = msg.what;
                    message2.obj = msg.obj;
                    dataListener.resultBack(message2);
					break;
				case 131112:
					message2 = new Message();
					message2.what = msg.what;
					message2.obj = msg.obj;
					dataListener.resultBack(message2);
					break;
				default:
					break;
				}

			};
		};
	}
	/**
	 * 获取周边附近用户
	 * @param lat
	 * @param lng
	 * @param pageSize
	 * @param pageNum
	 */
	public void getNearByPeople(double lat, double lng, int pageSize ,int pageNum) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("lat", lat);
		params.put("lng", lng);
		params.put("pageSize", pageSize);
		params.put("pageNum", pageNum);
		dialog.setType(131075);
		new ThreadUtils(handler, 131075, params);
	}
	/**
	 * 根据关键字、地区、性别和年龄搜索用户，空的条件不传
	 * @param username
	 * @param cityId
	 * @param gender
	 * @param age
	 * @param pageNum
	 * @param pagesize
	 */
	public void getSearchPeople(String username, String cityId, String gender,
                                String age, int pageNum ,int pagesize) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Null or empty conditions are left out of the map, while pageNum and pageSize are always
		// sent.
		if(username!=null&&!"".equals(username))
			params.put("username", username);
		if(cityId!=null&&!"".equals(cityId))
			params.put("cityId", cityId);
		if(gender!=null&&!"".equals(gender))
			params.put("gender", gender);
		if(age!=null&&!"".equals(age))
			params.put("age", age);
		params.put("pageNum", pageNum);
		params.put("pageSize", pagesize);
		dialog.setType(131077);
		new ThreadUtils(handler, 131077, params);
	}


	/**
	 * 注册
	 * @param userJSON
	 * @param icon
	 */
	public void regist(String userJSON,byte [] icon)
	{
		// Arguments go as a positional array, userJSON then the icon bytes, not as a named map.
		Object [] objects = {userJSON,icon};
		dialog.setType(131078);
		new ThreadUtils(handler, 131078, objects);
	}

	/**
	 * 根据关键字、地区、性别和年龄搜索用户
	 * @param username
	 * @param cityId
	 * @param gender
	 * @param age
	 * @param pageNum
	 * @param pagesize
	 */
	public void searchUsers(String username, String cityId, String gender,
							String age, int pageNum ,int pagesize) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Unlike getSearchPeople, every condition is put even when null or empty, and the page
		// size goes under the lowercase key pagesize. The reply shares code 131077 with that
		// method.
		params.put("username", username);
		params.put("cityId", cityId);
		params.put("gender", gender);
		params.put("age", age);
		params.put("pageNum", pageNum);
		params.put("pagesize", pagesize);
		dialog.setType(131077);
		new ThreadUtils(handler, 131077, params);
	}
	/**
	 * 检查手机号是否可用
	 * @param phone
	 */
	public void checkPhone(String phone)
	{
		Object [] objects = {phone};
		dialog.setType(131111);
		new ThreadUtils(handler, 131111, objects);
	}
	/**
	 * 检查验证码是否正确
	 * @param phone
	 * @param code
	 */
	public void checkPhoneCode(String phone,String code)
	{
		Object [] objects = {phone,code};
		dialog.setType(131112);
		new ThreadUtils(handler, 131112, objects);
	}

}
