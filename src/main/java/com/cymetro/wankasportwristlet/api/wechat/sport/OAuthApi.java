/*
 * Builds a GET request to WeChat's OAuth access-token endpoint that trades a one-time
 * authorization code, together with the app id and secret from Constants, for a token.
 */
package com.cymetro.wankasportwristlet.api.wechat.sport;

import com.cymetro.wankasportwristlet.Constants;
import com.cymetro.wankasportwristlet.api.base.BaseSimpleApi;
import com.cymetro.wankasportwristlet.api.base.Http;
import com.cymetro.wankasportwristlet.api.base.Param;

public class OAuthApi extends BaseSimpleApi {

    private String appid = Constants.WX_APP_ID;
    private String secret = Constants.WX_APP_SECRET;
    private String grant_type = "authorization_code";
    private String code;

    public OAuthApi(String code) {
        super(Http.Method.GET, "https://api.weixin.qq.com/sns/oauth2/access_token");

        this.code = code;

    }


    /**
     * Supplies the four query parameters chained through Param's __ method; only the code differs
     * between instances, the grant type staying authorization_code.
     */
    @Override
    protected Param getParam() {
        return new Param().
                __("appid", appid).
                __("secret", secret).
                __("code", code).
                __("grant_type", grant_type);
    }
}
