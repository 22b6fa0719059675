/*
 * Walks the third-party binding screens as a logged-in user with one stored step record. QQ Health
 * is bound by handing a login response to Tencent, and WeChat by opening WXEntryActivity with a
 * code. Next, two UploadService starts must each leave one step record in BackendState carrying
 * the bound openid or union id. Finally both bindings are undone. The QQ and WeChat screens stay
 * open from binding to unbinding, so the same two buttons are clicked again at the end.
 */
package com.cymetro.wankasportwristlet.activity.thrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.Button;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.setting.SetsSteps;
import com.cymetro.wankasportwristlet.api.qq.GlobalTencent;
import com.cymetro.wankasportwristlet.api.wechat.GlobalWeChat;
import com.cymetro.wankasportwristlet.common.upload.UploadService;
import com.cymetro.wankasportwristlet.entity.Sport_Info_Struct;
import com.cymetro.wankasportwristlet.sql.table.SportDBManager;
import com.cymetro.wankasportwristlet.util.TimeUtil;
import com.cymetro.wankasportwristlet.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;

import standin.BackendState;

/**
 * QQ Health and WeChat Sport (ThridPartyActivity, started directly: this build's menu hides it): bind
 * through the sign-in stand-ins, the day's steps pushed by UploadService to both, then unbind.
 */
@RunWith(AppTestRunner.class)
public class ThridPartyTest {

    @Test
    public void qqHealthAndWeChatAreBoundFedAndUnbound() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = WXAPIFactory.WECHAT_PACKAGE;
        // The WeChat package is registered as installed before the app starts, so any lookup of it
        // in the package manager finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        final SetsSteps steps = new SetsSteps();
        steps.startLoggedIn();
        Sport_Info_Struct sport = new Sport_Info_Struct();
        sport.setTimeStamp("2026-12-15 10:00:00");
        sport.setSteps(4321);
        sport.setDistance(3000);
        // This single record of 4321 steps is what both pushes must report later, as the string
        // 4321.
        SportDBManager.addSport(sport);
        Activity list = steps.launcher.open(new Intent(steps.main, ThridPartyActivity.class));

        // QQ Health: the intro page, then bind with QQ's sign-in answer
        list.findViewById(R.id.ll_qq_health).performClick();
        Activity qq = steps.follow(list);
        Button button = (Button) qq.findViewById(R.id.btn_bind_unbind);
        // The QQ button moves through three labels: qq_next on the intro, qq_bind after the first
        // click, and qq_unbind after the second. The login response is set between those clicks,
        // just before the one that signs in.
        assertEquals(qq.getString(R.string.qq_next), button.getText().toString());
        button.performClick();
        assertEquals(qq.getString(R.string.qq_bind), button.getText().toString());
        Tencent.setLoginResponse("{\"access_token\":\"qqtoken1\",\"expires_in\":\"7776000\",\"openid\":\"qqopen1\"}");
        button.performClick();
        assertEquals(qq.getString(R.string.qq_unbind), button.getText().toString());
        assertTrue(GlobalTencent.getTencent().isReady());

        // WeChat: log in; WeChat answers through WXEntryActivity; the OAuth stand-in gives the unionid
        list.findViewById(R.id.ll_we_chat_sport).performClick();
        final Activity wx = steps.follow(list);
        final Button wxButton = (Button) wx.findViewById(R.id.btn_bind_unbind);
        assertEquals(wx.getString(R.string.login_we_chat), wxButton.getText().toString());
        wxButton.performClick();
        // The WeChat reply is played by opening WXEntryActivity with error code 0 and a code. The
        // bind completes later, so the label is polled instead of being read at once.
        steps.launcher.open(new Intent(wx, WXEntryActivity.class)
                .putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0).putExtra(WXAPIFactory.EXTRA_CODE, "wxcode1"));
        assertTrue("not bound", SetsSteps.waitFor(new SetsSteps.Condition() {
            @Override
            public boolean holds() {
                return wx.getString(R.string.we_chat_unbind).equals(wxButton.getText().toString());
            }
        }));
        final String unionId = GlobalWeChat.getUnionId();
        // The union id comes from BackendState's answer to the code. Only its wxunion prefix is
        // known here, so the value is kept to compare with the pushed record.
        assertTrue(unionId.startsWith("wxunion"));

        // the day's steps, as UploadService.uploadDataToQQ / uploadDataToWeChat hand them over
        HashSet<Long> days = new HashSet<Long>();
        // The set holds the start of the day as a long, which is the day the stored record falls
        // on.
        days.add(TimeUtil.string2Long("2026-12-15 00:00:00"));
        // Both intents carry the same day set and differ in the target extra; only the first also
        // carries UploadService.TYPE.
        Intent toQq = new Intent(RuntimeEnvironment.getApplication(), UploadService.class)
                .putExtra("target", 1).putExtra(UploadService.TYPE, UploadService.TYPE_DEV_SPORT).putExtra(UploadService.DATA, days);
        Intent toWeChat = new Intent(RuntimeEnvironment.getApplication(), UploadService.class)
                .putExtra("target", 2).putExtra(UploadService.DATA, days);
        RuntimeEnvironment.getApplication().startService(toQq);
        RuntimeEnvironment.getApplication().startService(toWeChat);
        final BackendState state = BackendState.get();
        assertTrue("not pushed", SetsSteps.waitFor(new SetsSteps.Condition() {
            @Override
            public boolean holds() {
                // Requiring exactly one record in each list means that a duplicate push stops the
                // wait from ever holding.
                return state.uploads("qq_report_steps").length() == 1 && state.uploads("wx_step").length() == 1;
            }
        }));
        JSONObject qqSteps = state.uploads("qq_report_steps").getJSONObject(0);
        // The QQ record names its field steps and carries the openid from the login response,
        // while the WeChat record names it step and carries the union id read after binding.
        assertEquals("4321", qqSteps.getString("steps"));
        assertEquals("qqopen1", qqSteps.getString("openid"));
        JSONObject wxSteps = state.uploads("wx_step").getJSONObject(0);
        assertEquals("4321", wxSteps.getString("step"));
        assertEquals(unionId, wxSteps.getString("unionid"));

        // unbind both
        wxButton.performClick();
        // Unbinding WeChat takes effect with no wait: the union id is cleared and the label
        // returns to login_we_chat right after the click.
        assertEquals("", GlobalWeChat.getUnionId());
        assertEquals(wx.getString(R.string.login_we_chat), wxButton.getText().toString());
        button.performClick();
        // After unbinding, the QQ button shows qq_bind rather than qq_next, and the stored QQ
        // Health login info must be emptied.
        assertEquals(qq.getString(R.string.qq_bind), button.getText().toString());
        assertEquals("", com.cymetro.wankasportwristlet.util.SharedPreferenceUtils.getInstance().getQQHealthLoginInfo());
    }
}
