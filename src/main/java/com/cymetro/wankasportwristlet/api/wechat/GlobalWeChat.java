/*
 * Fans out WeChat SDK request and response events to every handler registered on the single
 * instance, which itself serves as the SDK's event handler; onReq and onResp loop over the
 * observers kept by the Android Observable base class. The WeChat union id is not held here but
 * read from and written to shared preferences.
 */
package com.cymetro.wankasportwristlet.api.wechat;

import android.database.Observable;

import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

//全局的微信操作类
public class GlobalWeChat extends Observable<IWXAPIEventHandler> implements IWXAPIEventHandler {

    /**
     * Double-checked locking, which depends on sInstance being volatile so another thread never
     * sees a partly built object.
     */
    public static GlobalWeChat getInstance() {
        if (sInstance == null) {
            synchronized (GlobalWeChat.class) {
                if (sInstance == null) {
                    sInstance = new GlobalWeChat();
                }
            }
        }
        return sInstance;
    }

    public static String getUnionId() {
        return SharedPreferenceUtils.getInstance().getWeChatUnionId();
    }

    public static void setUnionId(String unionId) {
        SharedPreferenceUtils.getInstance().setWeChatUnionId(unionId);
    }


    private static volatile GlobalWeChat sInstance = null;

    private GlobalWeChat() {
    }

    @Override
    public void onReq(BaseReq baseReq) {
        for (IWXAPIEventHandler observer : mObservers) {
            observer.onReq(baseReq);
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        for (IWXAPIEventHandler observer : mObservers) {
            observer.onResp(baseResp);
        }
    }
}
