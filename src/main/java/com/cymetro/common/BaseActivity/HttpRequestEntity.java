/*
 * Serializable pair of a requested service method name and its String result or time-out marker,
 * built by the request tasks.
 */
package com.cymetro.common.BaseActivity;

import java.io.Serializable;

public class HttpRequestEntity implements Serializable {

	private static final long serialVersionUID = -1377391574504561481L;

	public HttpRequestEntity() {
	}
	public HttpRequestEntity(String type,String result) {
		this.type=type;
		this.result=result;
	}
	
	String type;
	String result;
}
