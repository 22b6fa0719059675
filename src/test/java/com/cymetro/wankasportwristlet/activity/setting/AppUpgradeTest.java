/*
 * Checks the app-update path. With a newer version on offer, the main screen and settings show
 * their badges. The upgrade screen shows that version, downloads the APK to external storage, and
 * then starts a package-install view intent for the file. The download runs off the main thread,
 * so the test polls for the intent. Only then does it compare the file, the byte-counting progress
 * dialog and the download service's percent.
 */
package com.cymetro.wankasportwristlet.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import standin.HessianStandIn;

/** The update badge from getAppInfoNew, the APK downloaded from the stand-in with its progress, then the install intent. */
@RunWith(AppTestRunner.class)
public class AppUpgradeTest {

    @Test
    public void newVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // the phone has its SD card in, where the APK goes
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final SetsSteps steps = new SetsSteps();
        SetsAboutActivity sets = steps.openSettings();
        assertEquals(View.VISIBLE, steps.main.findViewById(R.id.iv_hasNewVersion).getVisibility());
        assertEquals(View.VISIBLE, sets.findViewById(R.id.sets_about_new).getVisibility());

        sets.findViewById(R.id.ll_APP_upgrade).performClick();
        final AboutAppUpgrade upgrade = (AboutAppUpgrade) steps.follow(sets);
        assertTrue(((TextView) upgrade.findViewById(R.id.tv_app_new_version)).getText().toString()
                .endsWith(HessianStandIn.APP_VERSION));

        // A one-element array lets the anonymous condition hand the intent back, since a captured
        // local must be effectively final.
        final Intent[] install = new Intent[1];
        assertTrue("no install intent", SetsSteps.waitFor(new SetsSteps.Condition() {
            @Override
            public boolean holds() {
                // The install intent is looked for on the application, not on the upgrade
                // activity.
                install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return install[0] != null;
            }
        }));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(Uri.parse(install[0].getDataString()).getPath());
        int size = upgrade.versionUtils.fileLength;
        assertTrue(size > 0);
        // The file on disk must have exactly the length the download recorded.
        assertEquals(size, apk.length());
        // the bar counts bytes: all of them at the end
        assertEquals(size, upgrade.progressDialog.getMax());
        assertEquals(size, upgrade.progressDialog.getProgress());
        assertEquals(100, upgrade.versionUtils.percent);
        // Once the download is done, the button text is the wanka download label again.
        assertEquals(upgrade.getString(R.string.xiazai), ((TextView) upgrade.findViewById(R.id.text_download_new_version)).getText().toString());
    }
}
