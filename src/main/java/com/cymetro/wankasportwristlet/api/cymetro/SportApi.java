/*
 * Sends a step count with its timestamp and unionid as GET parameters to the step service. It goes
 * through CymetroHttp, so the server's code and message are checked instead of the raw body being
 * returned.
 */
package com.cymetro.wankasportwristlet.api.cymetro;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.api.base.BaseSimpleApi;
import com.cymetro.wankasportwristlet.api.base.Http;
import com.cymetro.wankasportwristlet.api.base.HttpException;
import com.cymetro.wankasportwristlet.api.base.Param;

public class SportApi extends BaseSimpleApi {
    private int timestamp;
    private int step;
    private String unionid;

    public SportApi(int timestamp, int step, String unionid) {
        // The fixed address passes through BaseSimpleApi.onServer, which moves it to the
        // configured host and Hessian port when the server setting is not the default.
        super(Http.Method.GET, "http://203.0.113.10/WeiXinService/wx/step");
        this.timestamp = timestamp;
        this.step = step;
        this.unionid = unionid;
    }

    @Override
    public String request() throws HttpException {
        String result;
        try {
            result = new CymetroHttp().request(method, url, getParam());
        } catch (HttpException e) {
            // 服务器返回错误码3时通知应用
            if (e.getCode() == 3) {
                App.getHandler().sendEmptyMessage(10002);
            }
            // The exception is rethrown after the notification, so callers still see the failure.
            throw e;
        }
        return result;
    }

    @Override
    protected Param getParam() {
        // The three values go out as the request parameters in this order: timestamp, step,
        // unionid.
        return new Param().__("timestamp", timestamp).__("step", step).__("unionid", unionid);
    }

}
