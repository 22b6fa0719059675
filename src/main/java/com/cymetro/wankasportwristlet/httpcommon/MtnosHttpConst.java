/*
 * Shared settings for Httpcommon: the parameter encoding, 150-second connect and read timeouts,
 * the codes written to Message.arg1 for the transport outcome, and arg2 codes for business-level
 * results.
 */
package com.cymetro.wankasportwristlet.httpcommon;

/**
 * Holds only compile-time constants, which the compiler inlines into callers, so changing a value
 * requires rebuilding those callers.
 */
public class MtnosHttpConst {
	/**
	 * HTTP请求服务器时参数的编码
	 */
	public static final String HTTP_ENCODER = "UTF-8";

	/**
	 * 客户端连接超时时间Milliseconds
	 */
	public static final int HTTP_CONNECTION_TIMEOUT = 150000;
	/**
	 * socket读取超时时间Milliseconds
	 */
	public static final int HTTP_SO_TIMEOUT = 150000;
	
	/**
	 * HTTP消息参数0：服务器返回数据成功
	 */
	public static final int HTTP_MSG_ARG1_SUCCESS = 0;
	/**
	 * HTTP消息参数1：服务器返回数据失败
	 */
	public static final int HTTP_MSG_ARG1_FAILED = 1;
	
	/**
	 * HTTP消息参数2：业务调用成功
	 */
	public static final int HTTP_MSG_ARG2_CALL_SUCCESS = 1;
	/**
	 * HTTP消息参数2：业务调用失败，session失效
	 */
	public static final int HTTP_MSG_ARG2_SESSION_INVALID = 2;
	/**
	 * HTTP消息参数2：业务调用失败，权限禁止
	 */
	public static final int HTTP_MSG_ARG2_PRI_PROHIBIT = 3;
	/**
	 * HTTP消息参数2：业务调用失败，输入参数错误
	 */
	public static final int HTTP_MSG_ARG2_INPUT_PARAM_ERROR = 4;
	/**
	 * HTTP消息参数2：业务调用失败，其他错误
	 */
	public static final int HTTP_MSG_ARG2_OTHER_ERROR = 5;
}
