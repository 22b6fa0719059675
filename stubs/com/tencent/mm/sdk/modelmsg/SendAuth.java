// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelmsg.SendAuth): the WeChat sign-in request
// and its answer (code to trade for the user's ids on the server).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;
    }
}
