/*
 * Builds a GET request to the WeiXinService subscribeState endpoint that asks about a user's
 * subscription state, sending the given union id as its single unionid parameter.
 */
package com.cymetro.wankasportwristlet.api.wechat.sport;

import com.cymetro.wankasportwristlet.api.base.BaseSimpleApi;
import com.cymetro.wankasportwristlet.api.base.Http;
import com.cymetro.wankasportwristlet.api.base.Param;

public class QueryStateApi extends BaseSimpleApi {

    private String unionId;

    public QueryStateApi(String unionId) {
        super(Http.Method.GET, "http://203.0.113.1/WeiXinService/wx/subscribeState");

        this.unionId = unionId;
    }

    @Override
    protected Param getParam() {
        return new Param().__("unionid", unionId);
    }
}
