package com.cymetro.wankasportwristlet.api.base;

import com.cymetro.wankasportwristlet.Constants;

/**
 * 非上传文件的API请求
 * 
 */
public abstract  class BaseSimpleApi extends BaseApi {

	protected Http.Method method;
	protected String url;

	public BaseSimpleApi(Http.Method method, String url) {
		super();
		this.method = method;
		this.url = onServer(url);
	}

	/**
	 * The address the code names, or, when the server setting (Constants) names another server
	 * than the default, the same path on that server's host and Hessian port.
	 */
	static String onServer(String url) {
		if (Constants.DEFAULT_CONFIG.equals(Constants.getConfig().toString())) {
			return url;
		}
		return url.replaceFirst("^https?://[^/]+", "http://" + Constants.getHost() + ":" + Constants.getHessianPort());
	}

	/**
	 * 开始请求
	 * 
	 * @throws HttpException
	 */
	public  String request() throws HttpException {
		// Each call uses a new Http and builds the parameters again through getParam.
		return new Http().request(method, url, getParam());
	}

	/**
	 * 获取参数
	 */
	protected abstract Param getParam();
}
