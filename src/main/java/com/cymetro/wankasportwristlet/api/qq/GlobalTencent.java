/*
 * Keeps one process-wide Tencent SDK object and restores a saved QQ health login into it.
 * getTencent creates the object lazily under the class lock, then passes the login JSON stored in
 * SharedPreferenceUtils to parseLoginInfoToTencent, which copies token, expiry and open id into
 * the SDK object. checkLoginToken repeats that restore whenever the object has no access token.
 * After either call, readers such as BaseHealthApi can take the token, app id and open id from
 * getTencent().
 */
package com.cymetro.wankasportwristlet.api.qq;

import android.text.TextUtils;

import com.cymetro.wankasportwristlet.App;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;
import com.tencent.tauth.Tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalTencent {

    /**
     * QQ 健康相关
     */
    public static final String FROM_QQ_HEALTH = "qqhealth";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_TOKEN = "accesstoken";
    public static final String EXTRA_EXPIRE_TIME = "accesstokenexpiretime";
    public static final String EXTRA_OPEN_ID = "openid";
    public static final String SCOPE_ALL = "all";
    /**
     * Assigned only inside getTencent. Because that method is synchronized, two threads cannot
     * each create an instance.
     */
    private static Tencent sTencent;
    /**
     * thread safe
     * @return
     */
    public static synchronized Tencent getTencent() {
        if (sTencent == null) {
            sTencent = Tencent.createInstance("YOUR_QQ_APP_ID", App.getInstance());
            String qqHealthLoginInfo = SharedPreferenceUtils.getInstance().getQQHealthLoginInfo();
            // The stored login is applied only when the instance is first created. A login saved
            // later reaches the SDK only through parseLoginInfoToTencent or checkLoginToken.
            parseLoginInfoToTencent(sTencent, qqHealthLoginInfo);
        }
        return sTencent;
    }

    // info: {"access_token":"...","expires_in":"...","openid":"..."}
    public static void parseLoginInfoToTencent(Tencent tencent, String info) {
        // Null or empty info leaves the SDK untouched. All three getString calls run before any
        // setter, so a missing key throws before anything is written. The exception is only
        // printed, which makes a partial login impossible.
        if (TextUtils.isEmpty(info)) return;
        try {
            JSONObject jsonObject = new JSONObject(info);
            String token = jsonObject.getString("access_token");

            String expireTime = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");

            tencent.setAccessToken(token, expireTime);
            tencent.setOpenId(openId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void checkLoginToken() {
        // The first getTencent call restores the saved info itself. This branch covers an instance
        // that already exists but holds no token, and re-reads the stored JSON for it.
        if (TextUtils.isEmpty(GlobalTencent.getTencent().getAccessToken())) {
            String qqHealthLoginInfo = SharedPreferenceUtils.getInstance().getQQHealthLoginInfo();
            parseLoginInfoToTencent(GlobalTencent.getTencent(), qqHealthLoginInfo);
        }
    }
}
