/*
 * Runs the WeChat sport binding screen. It first checks that WeChat is installed. It then shows
 * the login, querying, subscribe or unbind model based on the stored union id and the cached
 * subscription state in mBindState. Login sends a SendAuth request, and the reply reaches onResp
 * because this fragment registers as a GlobalWeChat observer. The returned code is exchanged
 * through OAuthApi for a union id. With a union id, QueryStateApi fetches the "state" flag.
 * onDestroy closes both HTTP tasks, unregisters the observer and detaches the API.
 */
package com.cymetro.wankasportwristlet.activity.thrid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.cymetro.wankasportwristlet.Constants;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.thrid.ThridPartyOAuthActivity.Model;
import com.cymetro.wankasportwristlet.api.base.HttpAsyncTask;
import com.cymetro.wankasportwristlet.api.base.HttpException;
import com.cymetro.wankasportwristlet.api.wechat.GlobalWeChat;
import com.cymetro.wankasportwristlet.api.wechat.sport.OAuthApi;
import com.cymetro.wankasportwristlet.api.wechat.sport.QueryStateApi;
import com.cymetro.wankasportwristlet.util.DialogUtil;
import com.cymetro.wankasportwristlet.util.FileUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatFragment extends Fragment implements View.OnClickListener, IWXAPIEventHandler {

    private IWXAPI mApi;
    private Model mLoginModel;
    private Model mSubscribeModel;
    private Model mUnbindModel;
    private Model mQueryingModel;
    private HttpAsyncTask<String> mQueryBindStateTask;
    private Boolean mBindState;
    private HttpAsyncTask<String> mOAuthTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApi = WXAPIFactory.createWXAPI(getActivity(), Constants.WX_APP_ID, false);

        //检测是否安装微信
        if (!mApi.isWXAppInstalled()) {
            // Without WeChat nothing on this screen can work. The dialog offers a download page,
            // and any dismissal finishes the host activity.
            AlertDialog dialog = DialogUtil.builderSimpleDialog(getActivity(), R.string.no_install_wechat, R.string.weixin_no_install_my, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (DialogInterface.BUTTON_POSITIVE == which) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://weixin.qq.com/m")));
                    }
                }
            }, new int[]{R.string.wanka_317, R.string.MainActivity_quXiao});
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    getActivity().finish();
                }
            });
            dialog.show();
        }

        // All four models share the title. The querying model reuses the subscribe text but its
        // button label shows that a check is in progress.
        mLoginModel = new Model(R.string.title_we_chat, R.drawable.wechat_login, R.string.wechat_login_info, R.string.login_we_chat);
        mSubscribeModel = new Model(R.string.title_we_chat, R.drawable.wechat_bind, R.string.wechat_subscribe_info, R.string.we_chat_subscribe);
        // The unbind text is built once here, with its clickable range already attached.
        mUnbindModel = new Model(R.string.title_we_chat, R.drawable.wechat_bind, getUnbindInfoText(), R.string.we_chat_unbind);
        mQueryingModel = new Model(R.string.title_we_chat, R.drawable.wechat_bind, R.string.wechat_subscribe_info, R.string.we_chat_query_bind_state_ing);
        // Registration is what routes SendAuth responses into onResp, and it is undone in
        // onDestroy.
        GlobalWeChat.getInstance().registerObserver(this);
    }

    //未绑定时的提示内容（最后需要intent到添加公众号页面）
    private Spannable getUnbindInfoText() {
        // The first span found in the styled resource, of any type, marks the range to turn into a
        // link. If the resource has no span, the text is returned plain.
        CharSequence text = getText(R.string.wechat_unbind_info);
        Spannable ssb = new SpannableString(text);
        Object[] spans = ssb.getSpans(0, ssb.length(), Object.class);
        if (spans.length > 0) {
            Object markSpan = spans[0];
            int start = ssb.getSpanStart(markSpan);
            int end = ssb.getSpanEnd(markSpan);

            ssb.removeSpan(markSpan);
            // The marker span is replaced by a ClickableSpan over the same start and end. Tapping
            // that range opens the official account profile, just like the subscribe button.
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    skipTo();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // The link is drawn red with no underline, instead of the default link style.
                    ds.setColor(getResources().getColor(R.color.red));
                    ds.setUnderlineText(false);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the cache forces a fresh state query on every resume, for example after the
        // user returns from subscribing inside WeChat.
        mBindState = null;
        refreshUI();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FileUtil.close(mOAuthTask, mQueryBindStateTask);
        GlobalWeChat.getInstance().unregisterObserver(this);
        mApi.detach();
    }

    /**
     * An empty union id shows the login model. Otherwise a null mBindState starts a query, true
     * shows the unbind model and false shows the subscribe model.
     */
    private void refreshUI() {
        final ThridPartyOAuthActivity activity = (ThridPartyOAuthActivity) getActivity();
        if (activity != null) {
            final String unionId = GlobalWeChat.getUnionId();
            if (TextUtils.isEmpty(unionId)) {
                activity.setModel(mLoginModel);
            } else {
                //本地没有缓存微信号订阅状态
                if (null == mBindState) {
                    mQueryBindStateTask = new HttpAsyncTask<String>() {
                        @Override
                        protected void onPreExecute() {
                            activity.setModel(mQueryingModel);
                        }

                        @Override
                        public String doThread() throws HttpException {
                            return new QueryStateApi(unionId).request();
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            try {
                                // A reply of {"state":true} leads to the unbind model. Malformed
                                // JSON or a missing key counts as not subscribed.
                                mBindState = new JSONObject(s).getBoolean("state");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mBindState = false;
                            }
                            // mBindState is non-null now, so this refresh picks a model instead of
                            // starting another query.
                            refreshUI();
                        }

                        @Override
                        public void onCancelled(HttpException e, String s) {
                            // A failed request is treated the same as not subscribed, so the
                            // subscribe model shows.
                            mBindState = false;
                            refreshUI();
                        }
                    };
                    mQueryBindStateTask.execute();
                } else {
                    //已订阅公众号，显示解绑
                    if (mBindState) {
                        activity.setModel(mUnbindModel);
                    }
                    //未订阅公众号，显示订阅
                    else {
                        activity.setModel(mSubscribeModel);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bind_unbind:
                String unionId = GlobalWeChat.getUnionId();
                if (TextUtils.isEmpty(unionId)) {
                    login();
                } else {
                    // While the state query is still running mBindState is null, and a click does
                    // nothing.
                    if (null != mBindState)
                        //state为true时，表示已绑定，则解绑微信的unionId
                        if (mBindState) {
                            // Unbinding only clears the locally stored union id. The refresh then
                            // shows the login model.
                            GlobalWeChat.setUnionId("");
                            refreshUI();
                        } else {
                            //订阅公众号
                            skipTo();
                        }

                }
                break;
        }
    }

    //跳转至公众号主页
    private void skipTo() {
        JumpToBizProfile.Req req = new JumpToBizProfile.Req();
        req.toUserName = "YOUR_OFFICIAL_ACCOUNT_ID";  // 公众号原始ID
        req.profileType = 1;
        req.extMsg = "http://we.qq.com/d/YOUR_EXT_MSG_ID";
        // This opens the official account's profile in WeChat. Its reply is not a SendAuth
        // response, so onResp ignores it.
        mApi.sendReq(req);
    }

    //登录
    private void login() {
        final SendAuth.Req req = new SendAuth.Req();
        // The state value is sent along with the auth request, and WeChat returns it in the
        // response.
        req.scope = "snsapi_userinfo";
        req.state = "login_wx";
        mApi.sendReq(req);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(final BaseResp resp) {
        // Only successful SendAuth responses are acted on. Failed or cancelled logins and other
        // response types leave the screen unchanged.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            mOAuthTask = new HttpAsyncTask<String>() {
                @Override
                protected void onPreExecute() {
                    ((ThridPartyOAuthActivity) getActivity()).setModel(mQueryingModel);
                }

                @Override
                public String doThread() throws HttpException {
                    //拿resp的code发送到服务器
                    return new OAuthApi(((SendAuth.Resp) resp).code).request();
                }

                @Override
                protected void onPostExecute(String json) {
                    try {
                        // If "unionid" is missing, the stored id stays as it was and the refresh
                        // reflects the earlier state.
                        String unionid = new JSONObject(json).getString("unionid");
                        GlobalWeChat.setUnionId(unionid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // After a new union id is stored, mBindState is usually still null from
                    // onResume, so this refresh goes on to query the subscription state.
                    refreshUI();
                }

                @Override
                public void onCancelled(HttpException e, String s) {
                    // On failure the refresh replaces the querying model with whatever the stored
                    // state allows.
                    refreshUI();
                }
            };
            mOAuthTask.execute();
        }
    }
}
