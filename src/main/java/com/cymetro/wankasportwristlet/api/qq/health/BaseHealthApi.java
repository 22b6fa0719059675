/*
 * Base for QQ health report requests. The constructor takes the access token, app id and open id
 * from the shared Tencent instance. request posts through QQHttp with those values plus pf.
 * Subclasses extend getParam by calling super.getParam() and chaining their own fields.
 */
package com.cymetro.wankasportwristlet.api.qq.health;

import com.cymetro.wankasportwristlet.api.base.BaseSimpleApi;
import com.cymetro.wankasportwristlet.api.base.Http;
import com.cymetro.wankasportwristlet.api.base.HttpException;
import com.cymetro.wankasportwristlet.api.base.Param;
import com.cymetro.wankasportwristlet.api.qq.GlobalTencent;
import com.cymetro.wankasportwristlet.api.qq.QQHttp;

public class BaseHealthApi extends BaseSimpleApi {
    private String token;
    private String appId;
    private String openId;
    
    public BaseHealthApi(String url) {
        super(Http.Method.POST, url);

        // The values are read once, here. A token restored or changed after construction does not
        // reach an existing instance.
        token = GlobalTencent.getTencent().getAccessToken();
        appId = GlobalTencent.getTencent().getAppId();
        openId = GlobalTencent.getTencent().getOpenId();
    }

    @Override
    public String request() throws HttpException {
        // Goes through QQHttp, so the ret code is unwrapped and failures surface as QQException.
        return new QQHttp().request(Http.Method.POST, url, getParam());
    }

    @Override
    protected Param getParam() {
        

        // These four fields go on every health report. pf is always the constant "qzone".
        return new Param()
                .__("access_token", token)
                .__("oauth_consumer_key", appId)
                .__("openid", openId)
                .__("pf", "qzone")
                ;
    }
}
