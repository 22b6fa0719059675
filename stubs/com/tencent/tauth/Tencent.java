/*
 * Stand-in for the QQ SDK (com.tencent.tauth.Tencent), a sign-in service that is not rebuilt.
 * It keeps the session (app id, token, expiry, open id) as the app sets it. With no QQ client on
 * the machine, login() reports that the user cancelled, unless a test has handed in the sign-in
 * answer with setLoginResponse (JSON with access_token, expires_in, openid).
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

public class Tencent {

    private static String sLoginResponse;

    private final String mAppId;
    private String mAccessToken;
    private String mOpenId;
    /** Expiry time in ms, 0 when no token is set. */
    private long mExpiresAt;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Stand-in only: the answer the next login() hands back, null to report a cancel. */
    public static void setLoginResponse(String json) {
        sLoginResponse = json;
    }

    public boolean isReady() {
        return !TextUtils.isEmpty(mAccessToken) && !TextUtils.isEmpty(mOpenId)
                && System.currentTimeMillis() < mExpiresAt;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        return login(listener);
    }

    public int login(Fragment fragment, String scope, IUiListener listener) {
        return login(listener);
    }

    private int login(IUiListener listener) {
        String response = sLoginResponse;
        if (response == null) {
            listener.onCancel();
        } else {
            try {
                listener.onComplete(new org.json.JSONObject(response));
            } catch (org.json.JSONException e) {
                listener.onError(new UiError("bad sign-in answer: " + response));
            }
        }
        return 0;
    }

    public void logout(Context context) {
        mAccessToken = null;
        mOpenId = null;
        mExpiresAt = 0;
    }

    /** expiresIn: seconds from now, as the sign-in answer gives it. */
    public void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken;
        try {
            mExpiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        } catch (NumberFormatException e) {
            mExpiresAt = 0;
        }
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public String getAppId() {
        return mAppId;
    }
}
