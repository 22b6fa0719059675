/*
 * Carries a numeric error code and an optional message. getMsg resolves text in three steps: the
 * explicit message, then a string resource named after the code, then the unknown-error text
 * followed by the code. Subclasses can override obtainMsg and call parseCode with a different
 * resource name prefix.
 */
package com.cymetro.wankasportwristlet.api.base;

import android.content.res.Resources;
import android.text.TextUtils;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.R;

/**
 * 请求错误
 * 
 */
public class HttpException extends Exception {
	/**
	 * URI 不匹配错误
	 */
	public static final int CODE_URL_ERR = 1234560;
	/**
	 * 网络错误
	 */
	public static final int CODE_NET_ERR = 1234561;
	/**
	 * 发送 数据包 的时候出现异常
	 */
	public static final int CODE_FORMAT_ERR = 1234562;

	private int code;
	private String msg;

	/**
	 * No message is set here, so getMsg falls back to the resource lookup and then to the
	 * unknown-error text.
	 */
	public HttpException(Throwable cause, int code) {
		super(cause);
		this.code = code;
	}

	public HttpException(int code, String msg) {
		super();
		this.code = code;
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public final String getMsg() {
		String result = obtainMsg();
		// For example, code 1234561 with no message and no matching resource gives the
		// unknown-error string followed directly by 1234561.
		if (TextUtils.isEmpty(result))
			result = App.getInstance().getString(R.string.unknow_error) + getCode();
		return result;
	}

	protected String obtainMsg() {
		return TextUtils.isEmpty(msg) ? parseCode("code_base") : msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	protected final String parseCode(String pre) {
		App context = App.getInstance();
		// For example, code 3 gives "code_base_3" and code -5 gives "code_base_n5".
		String key = pre + "_" + (getCode() < 0 ? "n" + (-getCode()) : "" + getCode());
		// getIdentifier returns 0 when no resource has this name. getString then throws
		// NotFoundException, which is caught, so the method returns null.
		int id = context.getResources().getIdentifier(key, "string",
				context.getPackageName());
		String result = null;
		try {
			result = context.getResources().getString(id);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public String toString() {
		String result = super.toString();
		// The code and the resolved message come first, ahead of the standard exception text.
		return getCode() + ":" + getMsg() + "\n" + result;
	}
}
