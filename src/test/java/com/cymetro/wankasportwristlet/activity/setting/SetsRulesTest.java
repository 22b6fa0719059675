/*
 * Three focused checks that skip the full settings path. Version strings are compared part by
 * part. An upgrade screen is opened while a download service reports progress. Feedback is sent
 * from the send button with no text, and the backend refuses it. The second and third checks open
 * their screens straight from intents through SetsSteps' launcher.
 */
package com.cymetro.wankasportwristlet.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.entity.UpDateEntity;
import com.cymetro.wankasportwristlet.entity.UpgradeInfoEntity;
import com.cymetro.wankasportwristlet.shadows.ShadowSystemServices;
import com.cymetro.wankasportwristlet.util.VersionUtils;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.BackendState;

/** The settings' rules: the app version comparison, the download progress in bytes and the feedback reply codes. */
@RunWith(AppTestRunner.class)
public class SetsRulesTest {

    @Test
    public void appVersionsCompareByNumberPartByPart() {
        UpgradeInfoEntity info = new UpgradeInfoEntity();
        assertTrue(info.comparaAppVersion("3.7.0", "3.6.9"));
        // 3.10.0 beats 3.9.9 only if the parts compare as numbers; compared as text, "10" would
        // sort below "9".
        assertTrue(info.comparaAppVersion("3.10.0", "3.9.9"));
        assertTrue(info.comparaAppVersion("4.0.0", "3.12.12"));
        assertFalse(info.comparaAppVersion("2.9.9", "3.0.0"));
        assertFalse(info.comparaAppVersion("3.6.8", "3.6.9"));
        // Equal versions do not count as newer.
        assertFalse(info.comparaAppVersion("3.6.9", "3.6.9"));
        // A freshly built entity reports no upgrade needed.
        assertFalse(info.isAppNeedUpgrade());
    }

    @Test
    public void reopenedDuringADownloadTheUpgradeScreenShowsItsProgressInBytes() throws Exception {
        VersionUtils download = (VersionUtils) ShadowSystemServices.start(
                new Intent(RuntimeEnvironment.getApplication(), VersionUtils.class));
        // Sets up a download in progress: 25 % of 4000 bytes.
        download.isdownload = true;
        download.fileLength = 4000;
        download.percent = 25;
        AboutAppUpgrade upgrade = (AboutAppUpgrade) new SetsSteps().launcher.open(
                new Intent(RuntimeEnvironment.getApplication(), AboutAppUpgrade.class)
                        .putExtra("appUpdateEntity", new UpDateEntity(new JSONObject("{\"type\":1,\"fileName\":\"wanka.apk\",\"version\":\"3.7.0\"}"), 1)));
        // Opened while the service reports a download, the screen shows its progress dialog at
        // once.
        assertTrue(upgrade.progressDialog.isShowing());
        // the dialog takes a progress only once it has started: the button shows it again
        upgrade.findViewById(R.id.btn_download_new_version).performClick();
        assertEquals(4000, upgrade.progressDialog.getMax());
        // Progress is 25 % of 4000 bytes, so 1000, in bytes like the maximum.
        assertEquals(1000, upgrade.progressDialog.getProgress());
        assertEquals(upgrade.getString(R.string.zhengzaihoutaigengxin),
                ((TextView) upgrade.findViewById(R.id.text_download_new_version)).getText().toString());
    }

    @Test
    public void emptyFeedbackFromTheSendButtonGetsTheServersRefusal() throws Exception {
        final FeedbackActivity feedback = (FeedbackActivity) new SetsSteps().launcher.open(
                new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class));
        // Empty text sent from this button gets the wanka_307 toast, the refusal reply.
        feedback.findViewById(R.id.send).performClick();
        assertTrue("no reply", SetsSteps.waitFor(new SetsSteps.Condition() {
            @Override
            public boolean holds() {
                return feedback.getString(R.string.wanka_307).equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // After the refusal the screen stays open and no idea is stored.
        assertFalse(feedback.isFinishing());
        assertEquals(0, BackendState.get().uploads("idea").length());
    }
}
