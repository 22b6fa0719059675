/*
 * Exercises the upload service's batching and retry rules against a recorded backend. The first
 * test stores twelve GPS sport sections and expects one uploadData call to send them all, leave
 * none pending and drop the GPS flag. The second removes the user so a sport upload fails and
 * flags its type, then restores the user and retries through a connectivity broadcast. It then
 * checks that a receiver registered again ignores a broadcast that comes soon after its last
 * round.
 */
package com.cymetro.wankasportwristlet.common.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.activity.setting.SetsSteps;
import com.cymetro.wankasportwristlet.entity.SportSections;
import com.cymetro.wankasportwristlet.entity.Sport_Info_Struct;
import com.cymetro.wankasportwristlet.sql.table.SportDBManager;
import com.cymetro.wankasportwristlet.sql.table.SportSectionsDao;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.BackendState;

/** The upload rules: batches of a task's size until fewer are left, reply codes that fail, and the retry flags and throttle. */
@RunWith(AppTestRunner.class)
public class UploadRulesTest {

    @Test
    public void fullBatchesAreFollowedByAnotherUntilAllAreSent() throws Exception {
        String userId = SetsSteps.loggedIn();
        // The GPS flag is set by hand first, so its clearing shows that nothing of that type is
        // left.
        SharedPreferenceUtils.getInstance().addUploadFlag(UploadService.TYPE_GPS);
        // Twelve distinct sport ids on distinct days; the test passes only if every one is sent,
        // however many batches that takes.
        for (int i = 0; i < 12; i++) {
            SportSections run = new SportSections();
            run.setUserId(userId);
            run.setSportId("b" + i);
            run.setStartTime(String.format("2026-12-%02d 07:00:00", i + 1));
            run.setEndTime(String.format("2026-12-%02d 07:30:00", i + 1));
            run.setType(1);
            SportSectionsDao.save(run);
        }
        // Only this one call is made, so any further batch must be started by the service itself.
        UploadService.uploadData(UploadService.TYPE_GPS);
        SetsSteps.settle();
        // Counted by username, so only this user's entries in the backend's upload list matter.
        assertEquals(12, count(BackendState.get().uploads("gps"), userId));
        assertEquals(0, SportSectionsDao.getAllNoUploadGpsData(-1).size());
        assertFalse(SharedPreferenceUtils.getInstance().hasUploadFlag(UploadService.TYPE_GPS));
    }

    @Test
    public void aFailReplyFlagsTheTypeAndOnlyFlaggedTypesAreRetriedOncePerMinute() throws Exception {
        String userId = SetsSteps.loggedIn();
        // Without the user the backend sends a fail reply; the removed User is kept to be put back
        // below.
        BackendState.User user = BackendState.get().users.remove(userId);
        addSport("2026-12-10 10:00:00");
        UploadService.uploadData(UploadService.TYPE_DEV_SPORT);
        SetsSteps.settle();
        // "2": the server has no such user, one of HessianThreadHelper's fail replies
        assertTrue(SharedPreferenceUtils.getInstance().hasUploadFlag(UploadService.TYPE_DEV_SPORT));
        // The failed sport row is still returned as not uploaded.
        assertEquals(1, SportDBManager.getAllNoUploadData(-1).size());

        BackendState.get().users.put(userId, user);
        // GPS is flagged with no GPS rows pending, so the retry must clear a flag even when it has
        // nothing to send.
        SharedPreferenceUtils.getInstance().addUploadFlag(UploadService.TYPE_GPS);
        // The connectivity broadcast starts the retry round for the flagged types.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        SetsSteps.settle();
        // One sport upload for this user, made by the retry.
        assertEquals(1, count(BackendState.get().uploads("sport"), userId));
        assertEquals(0, SportDBManager.getAllNoUploadData(-1).size());
        // nothing pending for GPS: its flag is cleared too
        assertEquals(0, SharedPreferenceUtils.getInstance().getUploadFlag());

        // the receiver went away; registered again, it waits a minute after its last round
        addSport("2026-12-11 10:00:00");
        // The flag is set again for the new row, and a broadcast is sent before the receiver is
        // registered again.
        SharedPreferenceUtils.getInstance().addUploadFlag(UploadService.TYPE_DEV_SPORT);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        com.cymetro.wankasportwristlet.App.getInstance().registerNetChangeReceiverForUpload();
        // This broadcast comes right after registration, within the wait after the last round, so
        // it must not upload.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        SetsSteps.settle();
        // Still one sport upload: the second row was not sent, and its type stays flagged.
        assertEquals(1, count(BackendState.get().uploads("sport"), userId));
        assertTrue(SharedPreferenceUtils.getInstance().hasUploadFlag(UploadService.TYPE_DEV_SPORT));
    }

    /**
     * Stores a 1000-step sport record at the given time; it starts out not uploaded, as the
     * pending-count check after the failed upload shows.
     */
    private static void addSport(String time) {
        Sport_Info_Struct sport = new Sport_Info_Struct();
        sport.setTimeStamp(time);
        sport.setSteps(1000);
        SportDBManager.addSport(sport);
    }

    /**
     * Counts the backend upload entries whose username equals the given id; an empty array gives
     * 0.
     */
    private static int count(JSONArray uploads, String userId) throws Exception {
        int n = 0;
        for (int i = 0; i < uploads.length(); i++) {
            if (userId.equals(uploads.getJSONObject(i).getString("username"))) {
                n++;
            }
        }
        return n;
    }
}
