package com.cymetro.wankasportwristlet.api.base;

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
		this.url = url;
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
