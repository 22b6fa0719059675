/*
 * Opens the hidden debug screen by tapping the main screen's title seven times, then works through
 * its preference rows. Three raw sleep records are added first so the export, delete and import
 * rows have data to move. Mounted external storage gives the copies a place to go. The tap helper
 * finds each row by preference key in the screen's list and settles the app after each click, and
 * edit uses it to open a text preference's dialog. Results are checked in files, the sleep table,
 * toasts, shared preferences and the two screens the last rows open.
 */
package com.cymetro.wankasportwristlet.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.common.util.StorageUtils;
import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.entity.Wanka_WristSleepRaw;
import com.cymetro.wankasportwristlet.sql.table.SourceSleepDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Seven title taps open the debug tools: database copy, sleep export, import and re-analysis, the
 * server setting, ConnectStateActivity and SleepDataActivity.
 */
@RunWith(AppTestRunner.class)
public class DebugToolsTest {

    /**
     * Set once the debug screen opens; tap, edit and preference all read it.
     */
    private DebugActivity debug;

    @Test
    public void debugToolsWork() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final SetsSteps steps = new SetsSteps();
        steps.startLoggedIn();
        // Start times 23:00, 23:01 and 23:02 with no-motion counts 10, 11 and 12 make three
        // distinct rows.
        for (int i = 0; i < 3; i++) {
            Wanka_WristSleepRaw raw = new Wanka_WristSleepRaw();
            raw.setStartSecsStr("2026-12-15 23:0" + i + ":00");
            raw.setNoMotionTotalNum(10 + i);
            SourceSleepDBManager.addSleep(raw);
        }
        View title = steps.main.findViewById(R.id.title);
        for (int tap = 0; tap < 7; tap++) {
            title.performClick();
        }
        debug = (DebugActivity) steps.follow(steps.main);

        // the database copied out
        tap("copy_out_db");
        final File copy = new File(StorageUtils.getCacheDir("db"), "db.db");
        // The copy is not checked until the wanka_295 toast shows it has finished.
        assertTrue("not copied", SetsSteps.waitFor(new SetsSteps.Condition() {
            @Override
            public boolean holds() {
                return debug.getString(R.string.wanka_295).equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // The copy must have the same length as the app's deliverMS.db file.
        assertEquals(debug.getDatabasePath("deliverMS.db").length(), copy.length());

        // sleep records exported twice (the second replaces the first), deleted, imported again, re-analysed
        tap("copy_out_txt");
        tap("copy_out_txt");
        String exported = new String(java.nio.file.Files.readAllBytes(new File(StorageUtils.getCacheDir("db"), "sleep.txt").toPath()), "UTF-8");
        // The split pattern swallows blank space around each newline, so only text lines are
        // counted. That gives three, where an appended second export would give six.
        assertEquals(3, exported.trim().split("\\s*\n\\s*").length);
        tap("delete_sleep_source_data");
        // Delete and then import must take the table from 0 rows back to 3.
        assertEquals(0, SourceSleepDBManager.getAllSourceSleepInfo().size());
        tap("copy_input_process_txt");
        assertEquals(3, SourceSleepDBManager.getAllSourceSleepInfo().size());
        // This tap is checked only for completing without an exception.
        tap("copy_out_process_txt");

        // the server setting: a bad text is refused, a good one kept
        EditTextPreference server = (EditTextPreference) preference(debug.getString(R.string.pref_key_custom_service));
        String kept = server.getText();
        edit(server, "no server");
        // A text that fails the format check is refused with a toast quoting it, and the stored
        // text stays as it was.
        assertEquals("格式错误: no server", ShadowToast.getTextOfLatestToast());
        assertEquals(kept, server.getText());
        // A text in this form passes the check; it is saved under the preference key and shown at
        // the end of the summary.
        edit(server, "10.0.0.2:8080:5222/Other");
        assertEquals("10.0.0.2:8080:5222/Other", PreferenceManager.getDefaultSharedPreferences(debug)
                .getString(debug.getString(R.string.pref_key_custom_service), null));
        assertTrue(server.getSummary().toString().endsWith("10.0.0.2:8080:5222/Other"));

        tap("look_sleep_data");
        Activity sleep = steps.follow(debug);
        // The sleep screen's count line must be the sleep_data_count string filled with the 3
        // records added above.
        assertEquals(sleep.getString(R.string.sleep_data_count, 3), ((TextView) sleep.findViewById(R.id.tv_count)).getText().toString());
        sleep.finish();
        tap("look_connect_state");
        Activity state = steps.follow(debug);
        state.sendBroadcast(new Intent("ACTION_INTENT_BLUECONNSUCCESS"));
        // A second identical connect broadcast must not add a second row to the state list.
        state.sendBroadcast(new Intent("ACTION_INTENT_BLUECONNSUCCESS"));
        SetsSteps.settle();
        assertEquals(1, ((ListView) state.findViewById(R.id.list_view)).getAdapter().getCount());
    }

    /**
     * The debug preferences live in a DebugFragment placed in the window's content frame.
     */
    private Preference preference(String key) {
        DebugActivity.DebugFragment fragment = (DebugActivity.DebugFragment) debug.getFragmentManager().findFragmentById(android.R.id.content);
        return fragment.findPreference(key);
    }

    /** Taps the row of this preference in the debug list. */
    private void tap(String key) throws Exception {
        // Rows are matched by preference key, not by position, and the click passes the row's
        // position and adapter id. A key with no row fails the test.
        ListView list = find((ViewGroup) debug.getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                SetsSteps.settle();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** Opens the preference's dialog, types the text and presses OK. */
    private void edit(EditTextPreference pref, String text) throws Exception {
        tap(pref.getKey());
        // The dialog's EditText is set directly, and then the latest dialog's OK button runs the
        // preference's change check.
        pref.getEditText().setText(text);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SetsSteps.settle();
    }

    /**
     * Searches depth-first in child order and returns the first ListView found without looking
     * inside it, or null when the tree holds none.
     */
    private static ListView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) {
                return (ListView) child;
            }
            if (child instanceof ViewGroup) {
                ListView found = find((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
