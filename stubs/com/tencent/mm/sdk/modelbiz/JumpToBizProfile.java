// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelbiz.JumpToBizProfile): opens an official
// account's profile in WeChat.
package com.tencent.mm.sdk.modelbiz;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class JumpToBizProfile {

    public static class Req extends BaseReq {
        public String toUserName;
        public String extMsg;
        public int profileType;
    }
}
