/*
 * Drives the WeChat SDK from four buttons. They open an official-account profile through the SDK
 * or through a VIEW intent aimed at the WeChat package, and send two OAuth login requests. The
 * IWXAPI field is created and registered with Constants.WX_APP_ID in onCreate and detached in
 * onDestroy. The fourth button builds, uses and detaches its own local instance under a separate
 * app id.
 */
package com.cymetro.wankasportwristlet.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.cymetro.wankasportwristlet.Constants;
import com.cymetro.wankasportwristlet.R;
import com.tencent.mm.sdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class TestActivity extends Activity implements View.OnClickListener {
    private IWXAPI mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        mApi = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, false);
        mApi.registerApp(Constants.WX_APP_ID);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_goto_wx_sport:
                JumpToBizProfile.Req req = new JumpToBizProfile.Req();
                req.toUserName = "gh_placeholder_account";
                req.profileType = 1;//不填默认为1, 0:普通公众号 1:硬件公众号
                req.extMsg = "http://we.qq.com/d/AQAHL4O-Ufp0SsB_euObEDTp28iW3ydLrrMkT4eJ";
                mApi.sendReq(req);
                break;
            case R.id.btn_goto_wx_sport_intent:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://we.qq.com/d/AQAHL4O-Ufp0SsB_euObEDTp28iW3ydLrrMkT4eJ"));
                // Restricts the intent to the WeChat package; if that app is not installed,
                // startActivity throws ActivityNotFoundException.
                intent.setPackage("com.tencent.mm");
                startActivity(intent);
                break;
            case R.id.wechat_login:
                // send oauth request
                SendAuth.Req reqa = new SendAuth.Req();
                reqa.scope = "snsapi_userinfo";
                // The OAuth state value is echoed back in the login response so it can be matched
                // to this request.
                reqa.state = "login_wx";
                mApi.sendReq(reqa);
                break;
            case R.id.wechat_login_public:

                // send oauth request
                String appId = "YOUR_WECHAT_APP_ID";
                // This local variable shadows the field, so the field registered in onCreate is
                // left untouched and still detached in onDestroy.
                IWXAPI mApi = WXAPIFactory.createWXAPI(this, appId);
                mApi.registerApp(appId);

                final SendAuth.Req reqa2 = new SendAuth.Req();
                reqa2.scope = "snsapi_userinfo";
                reqa2.state = "com.cymetro";
                mApi.sendReq(reqa2);
                mApi.detach();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mApi.detach();
    }
}
