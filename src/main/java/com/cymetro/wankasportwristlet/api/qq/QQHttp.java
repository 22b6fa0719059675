/*
 * Sends a request through the base Http, then unwraps the QQ JSON envelope. It returns msg when
 * ret is 0 and throws QQException otherwise.
 */
package com.cymetro.wankasportwristlet.api.qq;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.api.base.Http;
import com.cymetro.wankasportwristlet.api.base.HttpException;
import com.cymetro.wankasportwristlet.api.base.Param;

import org.json.JSONException;
import org.json.JSONObject;

public class QQHttp extends Http {
    public static final int CODE_TOKEN_INVALID = -23;

    @Override
    public String request(Method method, String url, Param param) throws HttpException {
        String result = super.request(method, url, param);

        try {
            JSONObject obj = new JSONObject(result);

            // If ret or msg is absent, getInt or getString throws JSONException, which the catch
            // below turns into a QQException.
            int code = obj.getInt("ret");
            String msg = obj.getString("msg");

            if(0 == code)
                return msg;
            else {
                // For ret -23, empty message 10001 is posted to the app handler before the throw.
                // Whatever handles that message runs, and the caller still gets the exception.
                if (code == CODE_TOKEN_INVALID) {
                    // token invalid
                    App.getHandler().sendEmptyMessage(10001);
                }
                throw new QQException(code, msg);
            }

        } catch (JSONException e) {
            // Unparseable or incomplete replies become a QQException that wraps the parse error
            // with the fixed code 1234562.
            throw new QQException(e, 1234562);
        }
    }
}
