/*
 * Runs a single remote API request on its own thread and reports back through an Android Handler.
 * The constructor stores the handler, a request code and an argument object, starts the thread,
 * and posts a start notice (65576). run() picks a helper by request code; each helper unpacks the
 * shared argument object, mostly an Object[] read by position, and calls a BasicApiImpl static
 * method. On success the handler receives a Message whose what is the request code and whose obj
 * is the result, then a stop notice (65577); an exception reaching run() instead yields the stop
 * notice followed by a Message with what 131072.
 */
package com.cymetro.wankasportwristlet.httphessian;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

/**
 * Each instance serves exactly one request, because the constructor calls start() and a Thread
 * cannot be started twice.
 */
public class ThreadUtils extends Thread {

	private String Tag = "ThreadUtils";
	private Handler callBackHandler;
	private int TYPE = 0;
	private Object object;

	public ThreadUtils(Handler handler, int type, Object object) {
		this.callBackHandler = handler;
		this.TYPE = type;
		this.object = object;
		this.start();
		// thread started
		callBackHandler.sendEmptyMessage(65576);
	}

	@Override
	public void run() {
		Object returnValue = null;
		try {
			// A code not listed here leaves returnValue null, and a Message with that code and a
			// null obj is still sent.
			switch (TYPE) {
			case 131078:
				returnValue = regist();
				break;
			case 131075:
				returnValue = getNearByPeople();
				break;
			case 131077:
				returnValue = getSearchPeople();
				break;
			case 131076:
				returnValue = getIcon();
				break;
			case 131073:
				byte[] bytes = recvFile();
				Object[] recvReturnValue = null;
				// Here object must be the URL String that recvFile also used, so the handler gets
				// the bytes paired with their URL; it gets null when no bytes arrive.
				if (null != bytes)
					recvReturnValue = new Object[] { bytes, (String) object };
				returnValue = recvReturnValue;
				break;
			case 131074:
				returnValue = sendFile();
				break;
			case 131079:
				returnValue = getShareComments();
				break;
			case 131088:
				returnValue = pwdForgotten();
				break;
			case 131081:
				returnValue = getUnreadCommentsCount();
				break;
			case 131080:
				returnValue = praise();
				break;
			case 131089:
				returnValue = checkAppUpdate();
				break;
			case 131091:
				returnValue = sendBigFile();
				Log.e("upload",returnValue.toString());
				break;
			case 131090:
				returnValue = downloadBigFile();
				break;
			case 131092:
				returnValue = checkPhoneBoundStatus();
				break;
			case 131093:
				returnValue = getCode();
				break;
			case 131094:
				returnValue = bindPhone();
				break;
			case 131095:
				returnValue = getGroupById();
				break;
			case 131096:
				returnValue = getShareLogById();
				break;
			case 131104:
				returnValue = checkUsername();
				break;
			case 131105:
				returnValue = checkEmail();
				break;
			case 131106:
				returnValue = checkUsernameAndEmail();
				break;
			case 131107:
				returnValue = addUserSetting();
				break;
			case 131108:
				returnValue = getSleepLogDetailByNum();
				break;
			case 131109:
				returnValue = getExerciseLogDetailByNum();
				break;
			case 131110:
				returnValue = updateUserPhone();
				break;
			case 131111:
				returnValue = checkPhone();
				break;
			case 131112:
				returnValue = checkPhoneCode();
				break;

			default:
				break;
			}
			// Sending the result before the 65577 notice lets the handler process the data before
			// it sees the stop signal.
			Message msg = new Message();
			msg.what = TYPE;
			msg.obj = returnValue;
			Log.d("liu", "resultObject=" + returnValue);
			Log.d("liu", "msg112231=" + msg.toString());
			callBackHandler.sendMessage(msg);
			// thread stopped
			callBackHandler.sendEmptyMessage(65577);
		} catch (Exception e) {
			// Casts, unboxing and parsing in the helpers throw here, so a badly shaped argument
			// array becomes the 131072 failure message rather than crashing the thread.
			e.printStackTrace();
			callBackHandler.sendEmptyMessage(65577);
			// request failed
			Message msg = new Message();
			msg.what = 131072;
			callBackHandler.sendMessage(msg);
		}
	}

	/**
	 * 用户名校验
	 */
	public String checkUsername() {
		// The helpers below read the argument array by position; a missing element throws
		// ArrayIndexOutOfBoundsException and a wrongly typed one throws ClassCastException.
		String username = (String) ((Object[]) object)[0];
		String result = BasicApiImpl.checkUsername(username);
		return result;
	}

	/**
	 * 邮箱校验
	 */
	public String checkEmail() {
		String email = (String) ((Object[]) object)[0];
		String result = BasicApiImpl.checkEmail(email);
		return result;
	}

	/**
	 * 获取邮箱和账户是否对应的校验
	 */
	public String checkUsernameAndEmail() {
		Object[] objects = (Object[]) object;

		String email = (String) objects[0];
		String username = (String) objects[1];

		String result = BasicApiImpl.checkUsernameAndEmail(email, username);
		return result;
	}

	/**
	 * 修改用户信息
	 */
	public String addUserSetting() {
		Object[] objects = (Object[]) object;
		String username = (String) objects[0];
		// The setting type must arrive as a boxed Integer; a null element throws
		// NullPointerException when unboxed.
		int settingType = (Integer) objects[1];
		String settingContent = (String) objects[2];
		String settingKey = (String) objects[3];

		String result = BasicApiImpl.addUserSetting(username, settingType,
				settingContent, settingKey);

		return result;
	}

	public String getExerciseLogDetailByNum() {
		Object[] objects = (Object[]) object;
		String username = (String) objects[0];
		String date = (String) objects[1];
		int number = (Integer) objects[2];
		String result = BasicApiImpl.getExerciseLogDetailByNum(username, date,
				number);
		return result;
	}

	public String getSleepLogDetailByNum() {
		Object[] objects = (Object[]) object;
		String username = (String) objects[0];
		String date = (String) objects[1];
		int number = (Integer) objects[2];
		String result = BasicApiImpl.getSleepLogDetailByNum(username, date,
				number);
		return result;
	}

	public String updateUserPhone() {
		Object[] objects = (Object[]) object;
		String username = (String) objects[0];
		String phone = (String) objects[1];
		String result = BasicApiImpl.updateUserPhone(username, phone);
		return result;
	}

	public String checkPhone() {
		String phone = (String) ((Object[]) object)[0];
		String result = BasicApiImpl.checkPhone(phone);
		return result;
	}

	public String checkPhoneCode() {
		Object[] objects = (Object[]) object;
		String phone = (String) objects[0];
		String code = (String) objects[1];
		String result = BasicApiImpl.checkPhoneCode(phone, code);
		return result;
	}

	private String getUnreadCommentsCount() throws Exception {
		String userName = (String) ((Object[]) object)[0];
		String result = BasicApiImpl.getUnreadCommentsCount(userName);
		return result;
	}
	// 获取分组
	public Object getGroupById() {
		Object[] objects = (Object[]) object;
		String wid = (String) objects[0];
		// fails with an exception when the second argument is missing
		objects[1].toString();
		String result = BasicApiImpl.getGroupById(wid);
		// The caller's own array is changed in place: slot 0 now holds the server reply, while
		// slot 1 keeps whatever the caller put there, so the handler gets both back.
		objects[0] = result;
		return objects;
	}
	// 根据id获取帖子
	public String getShareLogById() {
		Object[] objects = (Object[]) object;
		String userId = (String) objects[0];
		long sId = (Long) objects[1];
		String result = BasicApiImpl.getShareLogById(userId, sId);
		return result;
	}

	private String praise() throws Exception {
		Object[] objects = (Object[]) object;
		// Any element whose toString parses as a long is accepted, for example Integer 42 or the
		// String "42"; other text throws NumberFormatException.
		long id = Long.parseLong(objects[0].toString());
		String userName = objects[1].toString();
		String result = BasicApiImpl.praise(id, userName);
		return result;
	}

	/**
	 * 密码找回
	 * 
	 * @throws Exception
	 */
	private String pwdForgotten() throws Exception {
		String email = ((Object[]) object)[0].toString();
		String result = BasicApiImpl.pwdForgotten(email);
		return result;
	}

	private String getShareComments() throws Exception {
		Object[] objects = (Object[]) object;
		long id = Long.parseLong(objects[0].toString());
		// Page number and size are parsed from text the same way, so "2" and Integer 2 both work.
		int pageNum = Integer.parseInt(objects[1].toString());
		int pageSize = Integer.parseInt(objects[2].toString());
		String result = BasicApiImpl.getShareComments(id, pageNum, pageSize);
		return result;
	}

	private byte[] getIcon() throws Exception {
		// Unlike most helpers, this one and recvFile expect object to be a plain String rather
		// than an array.
		String name = (String) object;
		byte[] result = BasicApiImpl.getIcon(name);
		return result;
	}

	private String getNearByPeople() throws Exception {
		// Unchecked cast: the map is passed on unchanged, and a non-Map argument throws
		// ClassCastException.
		Map<String, Object> map = (Map<String, Object>) object;
		String result = BasicApiImpl.getNearByPeople(map);
		return result;
	}

	private String getSearchPeople() throws Exception {
		Map<String, Object> map = (Map<String, Object>) object;
		String result = BasicApiImpl.getSearchPeople(map);
		return result;
	}

	private byte[] recvFile() throws Exception {
		String url = (String) object;
		byte[] result = BasicApiImpl.recvFile(url);
		return result;
	}

	public Object[] sendFile() throws Exception {
		Object[] objects = (Object[]) object;
		byte[] bytes = (byte[]) objects[0];
		String fileSuffix = (String) objects[1];
		String result = BasicApiImpl.sendFile(bytes, fileSuffix);
		// The third element is passed back untouched next to the server reply, so the handler can
		// tell which send produced it.
		Object[] returnObject = new Object[] { result, objects[2] };
		return returnObject;
	}

	public String regist() throws Exception {
		Object[] objects = (Object[]) object;
		String user = (String) objects[0];
		byte[] photoByte = (byte[]) objects[1];
		String result = BasicApiImpl.regist(user, photoByte);
		return result;
	}

	public String checkAppUpdate() throws Exception {
		Object[] objects = (Object[]) object;
		int clientId = (Integer) objects[0];
		String version = (String) objects[1];
		String result = BasicApiImpl.getAppUpdate(clientId, version);
		return result;
	}

	/**
	 * Not dispatched by run(); sendBigFile calls it once per chunk after refilling the shared
	 * array with bytes, name and append flag.
	 */
	public String uploadSingleBigFile() {
		Object[] objects = (Object[]) object;
		byte[] bytes = (byte[]) objects[0];
		String fileName = (String) objects[1];
		boolean append = (Boolean) objects[2];
		String result = BasicApiImpl.uploadSingleBigFile(bytes, fileName,
				append);
		return result;
	}

	public byte[] downloadBigFile() {
		Object[] objects = (Object[]) object;
		String filename = (String) objects[0];
		int filetype = (Integer) objects[1];
		String range = (String) objects[2];
		byte[] result = BasicApiImpl.downloadBigFile(filename, filetype, range);
		return result;
	}

	/**
	 * Uploads the file in chunks; the first element of the result is
	 * "@@@" + fileName on success and "$$$" + fileName on failure.
	 */
	public Object[] sendBigFile() {
		Object[] objects = (Object[]) object;
		String filePath = (String) objects[0];
		String fileName = (String) objects[1];
		// Built before the loop because the loop overwrites objects[2] with the append flag; this
		// keeps the caller's original third element for the handler.
		Object[] returnValue = new Object[] { "", objects[2] };// 创建一个返回对象
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(filePath);
			// Chunks of up to 102400 bytes. A 250000-byte file usually goes as 102400, 102400 and
			// 45200 bytes, the first with append false and the others with append true.
			byte[] bytes = new byte[1024 * 100];
			boolean append = false;
			int len = -1;
			while ((len = fileInputStream.read(bytes)) != -1) {
				// Trimming to len keeps stale bytes from the previous read out of a short final
				// chunk.
				objects[0] = Arrays.copyOf(bytes, len);
				Log.i("rd72", "len=" + len + "、bytes=" + bytes.length
						+ "、objects[0]=" + ((byte[]) objects[0]).length);
				objects[1] = fileName;
				objects[2] = append;
				// Reassigning object lets uploadSingleBigFile read the chunk; the caller's array
				// now holds the last chunk, not the path.
				object = objects;
				// The reply must parse as an integer; any value other than 1 stops the upload, and
				// non-numeric text throws into the catch below, which also reports failure.
				int code = Integer.parseInt(uploadSingleBigFile());
				if (code != 1) {
					returnValue[0] = "$$$" + fileName;
					return returnValue;
				}
				if (!append)
					append = true;// 如果一次还读不完
			}
			// An empty file skips the loop and is reported as a success without any upload call.
			returnValue[0] = "@@@" + fileName;
		} catch (Exception e) {
			e.printStackTrace();
			returnValue[0] = "$$$" + fileName;
		} finally {
			// The stream is closed on every path, including the early return after a rejected
			// chunk.
			if (fileInputStream != null)
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return returnValue;
	}

	/**
	 * 根据用户名查询绑定状态
	 */
	public String checkPhoneBoundStatus() {
		// Takes the username from slot 0 and returns the server's raw reply string.
		String username = (String) ((Object[]) object)[0];
		String result = BasicApiImpl.checkPhoneBoundStatus(username);
		return result;
	}

	/**
	 * 通过手机号获取验证码
	 */
	public String getCode() {
		String phone = (String) ((Object[]) object)[0];
		String result = BasicApiImpl.getCode(phone);
		return result;
	}

	/**
	 * 绑定帐号或手机号
	 */
	public String bindPhone() {
		// Slot order is username, code, phone, which differs from checkPhoneCode's phone-then-code
		// order.
		Object[] objects = (Object[]) object;
		String username = (String) objects[0];
		String code = (String) objects[1];
		String phone = (String) objects[2];
		String result = BasicApiImpl.bindPhone(username, code, phone);
		return result;
	}

}
