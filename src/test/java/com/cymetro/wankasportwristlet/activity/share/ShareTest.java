/*
 * Logs a new user in, stores one GPS run with three track points, opens its history detail and
 * presses share. The test waits for a showing ShareDialog and presses its share button. It then
 * waits until a chooser Intent has been started and BackendState holds an upload under share.
 * Finally it checks that the upload names the user id, and that the wrapped ACTION_SEND carries
 * text ending in the uploaded url plus a non-empty image file.
 */
package com.cymetro.wankasportwristlet.activity.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.history.HistoryGpsDetailActivity;
import com.cymetro.wankasportwristlet.activity.setting.SetsSteps;
import com.cymetro.wankasportwristlet.entity.SportSections;
import com.cymetro.wankasportwristlet.sql.table.GpsPointManager;
import com.cymetro.wankasportwristlet.sql.table.SportSectionsDao;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import standin.BackendState;

/** A workout's share button: the screenshot goes to the stand-in (uploadSharePhotoByte), then to the share sheet with text and link. */
@RunWith(AppTestRunner.class)
public class ShareTest {

    @Test
    public void screenshotIsUploadedAndShared() throws Exception {
        // External storage is marked mounted before anything runs, because the shared picture is
        // read back as a file whose length is checked at the end.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SetsSteps steps = new SetsSteps();
        String userId = steps.startLoggedIn();
        // a run stored by the GPS workout, opened from the history as AnalysisDetailActivity opens it
        SportSections run = new SportSections();
        run.setUserId(userId);
        run.setSportId("run1");
        run.setStartTime("2026-12-15 07:00:00");
        run.setEndTime("2026-12-15 07:30:00");
        run.setType(2);
        run.setCalorie(250000);
        run.setData1(5000);
        run.setData2(1800);
        // The run is saved under the logged-in user's id, and the points below use the same sport
        // id run1, so the detail screen can find both.
        SportSectionsDao.save(run);
        for (int i = 0; i < 3; i++) {
            Location fix = new Location("gps");
            // Each fix moves 0.01 degrees north (31.20, 31.21, 31.22), giving the track three
            // distinct points.
            fix.setLatitude(31.2 + i * 0.01);
            fix.setLongitude(121.4);
            GpsPointManager.saveDBLoc("run1", 0, fix, 3);
        }
        // The run travels in the data extra; steps.main only supplies the Intent's context.
        final HistoryGpsDetailActivity detail = (HistoryGpsDetailActivity) steps.launcher.open(
                new Intent(steps.main, HistoryGpsDetailActivity.class).putExtra("data", run));

        detail.findViewById(R.id.base_right_imagebtn).performClick();
        assertTrue("no share dialog", SetsSteps.waitFor(new SetsSteps.Condition() {
            @Override
            public boolean holds() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof ShareDialog && dialog.isShowing();
            }
        }));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share).performClick();
        // A one-slot array lets the anonymous Condition keep the chooser. getNextStartedActivity
        // removes each Intent it returns, so a chooser seen in one poll would be gone by the next.
        final Intent[] chooser = new Intent[1];
        assertTrue("nothing shared", SetsSteps.waitFor(new SetsSteps.Condition() {
            @Override
            public boolean holds() {
                Intent next = shadowOf(detail).getNextStartedActivity();
                if (next != null && Intent.ACTION_CHOOSER.equals(next.getAction())) {
                    chooser[0] = next;
                }
                // Both must hold in the same poll, because the upload may land before or after the
                // chooser starts, and neither alone may end the wait.
                return chooser[0] != null && BackendState.get().uploads("share").length() > 0;
            }
        }));
        JSONObject upload = BackendState.get().uploads("share").getJSONObject(0);
        assertEquals(userId, upload.getString("username"));
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text doubles as the assertion message, so a failure prints it; the test pairs the
        // run's data1 of 5000 with the 5.00 it expects to find.
        assertTrue(text, text.endsWith(" " + upload.getString("url")) && text.contains("5.00"));
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(picture);
        // The stream Uri is read as a plain file path and must point at a non-empty file, which
        // needs the mounted storage set at the start.
        assertTrue(new File(picture.getPath()).length() > 0);
    }
}
