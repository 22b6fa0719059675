/*
 * Runs a full upload cycle for four record types across network loss and return. It logs a user
 * in, seeds one sport, sleep, GPS and body-fat record, takes the network down and asks for each
 * type's upload. It then polls until all four failures are flagged. Bringing the network back
 * sends a connectivity broadcast. The test then waits for the flags to clear and the body-fat
 * upload to arrive, and checks the uploaded fields and that no table has pending rows. The offline
 * switch, the shadowed ConnectivityManager and the records are state shared by seed, network and
 * the test body.
 */
package com.cymetro.wankasportwristlet.common.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.activity.setting.SetsSteps;
import com.cymetro.wankasportwristlet.entity.BodyFat;
import com.cymetro.wankasportwristlet.entity.SportSections;
import com.cymetro.wankasportwristlet.entity.Sleep_Info_Struct;
import com.cymetro.wankasportwristlet.entity.Sport_Info_Struct;
import com.cymetro.wankasportwristlet.sql.table.BodyFatManager;
import com.cymetro.wankasportwristlet.sql.table.SleepDBManager;
import com.cymetro.wankasportwristlet.sql.table.SportDBManager;
import com.cymetro.wankasportwristlet.sql.table.SportSectionsDao;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;
import com.cymetro.wankasportwristlet.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.BackendState;
import standin.HessianStandIn;

/**
 * Sport, sleep, GPS and body-fat records reach the stand-in and are marked uploaded; an upload that
 * fails without network is tried again when the network comes back (UploadReceiver).
 */
@RunWith(AppTestRunner.class)
public class UploadTest {

    /**
     * The four types uploaded in each round; their combined flags are the value awaited after the
     * failed round.
     */
    private static final int[] TYPES = {UploadService.TYPE_DEV_SPORT, UploadService.TYPE_DEV_SLEEP,
            UploadService.TYPE_GPS, UploadService.TYPE_BODY_FAT};

    @Test
    public void recordsAreUploadedAndRetriedWhenTheNetworkReturns() throws Exception {
        final String userId = new SetsSteps().startLoggedIn();
        // The user id is parsed to an int because seed passes it to the BodyFat constructor and
        // turns it back into a string for the GPS section.
        seed(Integer.parseInt(userId));

        // The network goes down before any upload, so every one of the four attempts fails.
        network(false);
        for (int type : TYPES) {
            UploadService.uploadData(type);
        }
        // Polls for the combined flag of all four failed types instead of sleeping a fixed time.
        assertTrue("failed uploads not flagged", SetsSteps.waitFor(new SetsSteps.Condition() {
            @Override
            public boolean holds() {
                return SharedPreferenceUtils.getInstance().getUploadFlag() == 0x407;
            }
        }));
        // The failed sport row remains pending rather than being lost.
        assertEquals(1, SportDBManager.getAllNoUploadData(-1).size());

        network(true);
        // Both conditions are polled together: every flag cleared and the single body-fat upload
        // recorded.
        assertTrue("not retried", SetsSteps.waitFor(new SetsSteps.Condition() {
            @Override
            public boolean holds() {
                return SharedPreferenceUtils.getInstance().getUploadFlag() == 0
                        && BackendState.get().uploads("bodyfat").length() == 1;
            }
        }));
        BackendState state = BackendState.get();
        // The uploaded fields must match what seed stored: 4321 steps, the user name, sport id g1
        // and weight 61.5.
        assertEquals(4321, state.uploads("sport").getJSONObject(0).getInt("steps"));
        assertEquals(userId, state.uploads("sleep").getJSONObject(0).getString("username"));
        assertEquals("g1", state.uploads("gps").getJSONObject(0).getString("sportID"));
        assertEquals(61.5, state.uploads("bodyfat").getJSONObject(0).getDouble("weight"), 0.01);
        // After the retry, each table's not-uploaded query is empty.
        assertEquals(0, SportDBManager.getAllNoUploadData(-1).size());
        assertEquals(0, SleepDBManager.getAllNoUploadData(-1).size());
        assertEquals(0, SportSectionsDao.getAllNoUploadGpsData(-1).size());
        assertEquals(0, BodyFatManager.queryNoUploadBodyFat().size());
    }

    /** A day's records, as the band, the GPS workout and the scale leave them. */
    private static void seed(int userId) {
        // Calories, distance and minutes are stored too, but only steps are checked on the backend
        // side.
        Sport_Info_Struct sport = new Sport_Info_Struct();
        sport.setTimeStamp("2026-12-15 10:00:00");
        sport.setSteps(4321);
        sport.setCalories(120);
        sport.setDistance(3000);
        sport.setSustain_mins(40);
        SportDBManager.addSport(sport);
        Sleep_Info_Struct sleep = new Sleep_Info_Struct();
        sleep.setTimeStamp("2026-12-15 01:00:00");
        sleep.setSleep_type((byte) 2);
        SleepDBManager.addSleep(sleep);
        SportSections gps = new SportSections();
        gps.setUserId(String.valueOf(userId));
        gps.setSportId("g1");
        gps.setStartTime("2026-12-15 07:00:00");
        gps.setEndTime("2026-12-15 07:30:00");
        gps.setType(2);
        gps.setCalorie(200);
        gps.setData1(5000);
        gps.setData2(1800);
        SportSectionsDao.save(gps);
        // The record carries the user id and weight 61.5 among its arguments; its time is
        // converted to milliseconds through TimeUtil.
        BodyFatManager.insertBodyFat(new BodyFat(0, 30, 1, userId, 0, 61.5, 20, 55, 3, 40, 8, 1500, 21.3,
                TimeUtil.string2Long("2026-12-15 08:00:00"), 0, 0));
    }

    /** The phone's network goes away (the stand-in can't be reached) or comes back (with the system's broadcast). */
    private static void network(boolean up) {
        // The offline flag makes backend calls fail, and the shadowed ConnectivityManager reports
        // a WiFi network as connected or disconnected to match.
        HessianStandIn.offline = !up;
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // Only a return sends the broadcast, since that is what starts the retry; going down sends
        // none.
        if (up) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }
}
