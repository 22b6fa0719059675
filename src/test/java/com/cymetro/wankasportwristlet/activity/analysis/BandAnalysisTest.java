/*
 * Launches the app through Launcher and writes band sport records straight into SportDBManager,
 * flagging each record's day in DaySummaryManager. It then walks the screens: band tab, sport
 * ring, the Today screen, and the analysis screen. The analysis Gallery is read only after it has
 * loaded more than one bar, and its grid adapter renders each figure as a label and value. The
 * left button steps the bars from days to weeks to months; clicking the selected bar steps back
 * down. The sport/sleep switch changes both what the share dialog sends and which Today screen a
 * day bar opens.
 */
package com.cymetro.wankasportwristlet.activity.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.MainActivity;
import com.cymetro.wankasportwristlet.activity.devsport.TodaySleepActivity;
import com.cymetro.wankasportwristlet.activity.devsport.TodaySportActivity;
import com.cymetro.wankasportwristlet.entity.Sport_Info_Struct;
import com.cymetro.wankasportwristlet.sql.table.DaySummaryManager;
import com.cymetro.wankasportwristlet.sql.table.SportDBManager;
import com.cymetro.wankasportwristlet.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * From the band tab's sport ring and its Today screen to the band analysis: a bar a day from the
 * band's stored records, the day's and week's figures; month, week and day bars drill down to the Today
 * screens of sport and of sleep; a day's sleep is shared as sleep.
 */
@RunWith(AppTestRunner.class)
public class BandAnalysisTest {

    @Test
    public void barsFromTheBandsRecordsDrillDownToTheTodayScreens() throws Exception {
        Launcher.grantManifestPermissions();
        Launcher launcher = new Launcher(null);
        MainActivity main = (MainActivity) launcher.launchFromLauncher();
        long now = System.currentTimeMillis();
        // Nine days back from now, so the day bars span ten days with today included.
        storeBandRecord(now - 9 * 24 * 3600 * 1000L, 7000, 5000);
        // Both of today's records sit a minute or two past midnight, so they fall on today
        // whenever the test runs. Since the values are running totals, the later one, 5000 steps
        // and 3500 m, is the day's figure.
        storeBandRecord(TimeUtil.getNowDateNoHMS().getTime() + 60 * 1000L, 3000, 2000);  // today, 00:01
        storeBandRecord(TimeUtil.getNowDateNoHMS().getTime() + 120 * 1000L, 5000, 3500);

        main.findViewById(R.id.dev_sport_tab).performClick();
        Launcher.idle(1);
        main.findViewById(R.id.home_yundongmapan_Home_SportCircle_View).performClick();
        Activity today = launcher.open(shadowOf(main).getNextStartedActivity());
        assertTrue(today instanceof TodaySportActivity);
        today.findViewById(R.id.ib_left_ico).performClick();
        Activity analysis = launcher.open(shadowOf(today).getNextStartedActivity());
        assertTrue(analysis instanceof AnalysisActivity);

        Gallery bars = (Gallery) analysis.findViewById(R.id.gallery);
        // The bars may fill in after the screen opens, so this idles and sleeps for up to 50
        // rounds of 100 ms until more than one bar shows; the count is then checked exactly.
        for (int i = 0; i < 50 && bars.getCount() < 2; i++) {
            Launcher.idle(1);
            Thread.sleep(100);
        }
        assertEquals(10, bars.getCount());
        // Cell 1 is steps and cell 0 is distance; 3500 m shows as 3.50 km, the latest total rather
        // than 5000 + 3000 or 3500 + 2000.
        assertEquals("Steps\n5000", gridText(analysis, 1));
        assertEquals("Distance\n3.50 km", gridText(analysis, 0));

        analysis.findViewById(R.id.ib_left_ico).performClick();   // week
        // The record nine days back always lies in an earlier week, so this week's steps are
        // today's 5000 alone.
        assertTrue(gridText(analysis, 1), gridText(analysis, 1).endsWith("\n5000"));
        analysis.findViewById(R.id.ib_left_ico).performClick();   // month
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(now - 9 * 24 * 3600 * 1000L);
        // One month bar if nine days back is still this month, otherwise two.
        int months = start.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH) ? 1 : 2;
        assertEquals(months, bars.getCount());

        // this month's bar, this week's, today's: the Today screen of that day
        bars.performItemClick(bars.getSelectedView(), bars.getSelectedItemPosition(), 0);
        bars.performItemClick(bars.getSelectedView(), bars.getSelectedItemPosition(), 0);
        assertEquals(10, bars.getCount());
        // Position 9 is today's bar; in sport mode it starts TodaySportActivity with today's date
        // in the "date" extra.
        bars.performItemClick(bars.getSelectedView(), 9, 0);
        Intent sport = shadowOf(analysis).getNextStartedActivity();
        assertEquals(TodaySportActivity.class.getName(), sport.getComponent().getClassName());
        assertEquals(TimeUtil.getNowString("yyyy-MM-dd"), sport.getStringExtra("date"));

        analysis.findViewById(R.id.ib_switch_sport_sleep).performClick();
        // today's sleep shared: the sleep text goes to the share sheet
        analysis.findViewById(R.id.base_right_imagebtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share).performClick();
        Launcher.idle(1);
        Intent chooser = shadowOf(analysis).getNextStartedActivity();
        // The share goes through a chooser, so the text is read from the Intent held in its
        // EXTRA_INTENT.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("slept"));

        // The same bar, now in sleep mode, opens the sleep Today screen instead.
        bars.performItemClick(bars.getSelectedView(), 9, 0);
        Activity sleep = launcher.open(shadowOf(analysis).getNextStartedActivity());
        assertTrue(sleep instanceof TodaySleepActivity);
    }

    /** A band record stored as the band sync stores it: steps and metres are the day's running totals. */
    private static void storeBandRecord(long time, int steps, int metres) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // The year is stored as an offset from 2000, and the month is one-based after Calendar's
        // zero-based month.
        Sport_Info_Struct record = new Sport_Info_Struct((byte) 0, (byte) (c.get(Calendar.YEAR) - 2000),
                (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
                (byte) c.get(Calendar.MINUTE), (byte) 0, steps, 100, metres, 1, 0);
        SportDBManager.saveSport(record);
        // The day flagged is taken from the record's own timestamp with the time of day dropped.
        DaySummaryManager.needUpdateData(TimeUtil.string2DateNoHMS(record.getTimeStamp()), true, false);
    }

    private static String gridText(Activity analysis, int i) {
        GridView grid = (GridView) analysis.findViewById(R.id.gv_show_data);
        // Each cell is rendered through the adapter with no recycled view, and its text is read.
        return ((TextView) grid.getAdapter().getView(i, null, grid)).getText().toString();
    }
}
