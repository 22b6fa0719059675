/*
 * Sends the request through the base Http and reads the body as a JSON object with code and
 * message fields. On success it returns only the message field, not the whole body. Malformed JSON
 * or a missing field becomes an HttpException with CODE_FORMAT_ERR.
 */
package com.cymetro.wankasportwristlet.api.cymetro;

import com.cymetro.wankasportwristlet.api.base.Http;
import com.cymetro.wankasportwristlet.api.base.HttpException;
import com.cymetro.wankasportwristlet.api.base.Param;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析返回的JSON，code不为0时抛出HttpException
 */
public class CymetroHttp extends Http {

	@Override
	public String request(Http.Method method, String url, Param params)
			throws HttpException {
		String result = super.request(method, url, params);
		try {
			JSONObject jsonObject = new JSONObject(result);
			int code = jsonObject.getInt("code");
			String message = jsonObject.getString("message");
			if (code != 0)
				throw new HttpException(code, message);
			return message;
		} catch (JSONException e) {
			throw new HttpException(e, HttpException.CODE_FORMAT_ERR);
		}
	}

}
