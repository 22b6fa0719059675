/*
 * Runs doThread in the background through MyAsyncTask. When doThread throws an HttpException, the
 * exception is kept and the task is cancelled, and the cancel callback passes it on to the
 * subclass.
 */
package com.cymetro.wankasportwristlet.api.base;

import com.cymetro.common.util.MyAsyncTask;

/**
 * 异步线程的请求方式，可以设置进度
 * 
 */
public abstract class HttpAsyncTask<Result> extends MyAsyncTask<Void, Integer, Result> {

	/**
	 * Stays null unless doThread threw, so subclasses may receive a null exception in onCancelled.
	 */
	private HttpException e;
    /**
     * 请求失败时保存异常并取消任务，之后由onCancelled把异常交给子类
     */
	@Override
	protected final Result doInBackground(Void... params) {
		Result obj = null;
		try {
			obj = doThread();
		} catch (HttpException e) {
			this.e = e;
			cancel(true);
		}
		return obj;
	}

	/**
	 * 请求代码
	 * 
	 * @throws HttpException
	 */
	public abstract Result doThread() throws HttpException;

	/**
	 * 请求失败
	 * 
	 * @param e
	 */
	public void onCancelled(HttpException e,Result result) {
	}

	@Override
	protected final void onCancelled(Result result) {
		super.onCancelled(result);
		onCancelled(e,result);
	}
}
