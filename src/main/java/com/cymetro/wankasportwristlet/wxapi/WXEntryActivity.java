/*
 * Receives the intents that WeChat sends to the app and passes each to the WeChat API, with
 * GlobalWeChat as the event handler, then closes the activity right away so it never stays on
 * screen.
 */
package com.cymetro.wankasportwristlet.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cymetro.wankasportwristlet.Constants;
import com.cymetro.wankasportwristlet.api.wechat.GlobalWeChat;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat answers the app through this activity; the answer goes on to GlobalWeChat's observers.
 */
public class WXEntryActivity extends Activity {

    /**
     * Created in onCreate and used by onNewIntent and onDestroy, so both of them depend on
     * onCreate having run first.
     */
    private IWXAPI mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApi = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, false);
        mApi.handleIntent(getIntent(), GlobalWeChat.getInstance());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so a later getIntent returns this one instead of the intent
        // that first launched the activity.
        setIntent(intent);
        mApi.handleIntent(intent, GlobalWeChat.getInstance());
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the API object that onCreate created.
        mApi.detach();
    }
}
