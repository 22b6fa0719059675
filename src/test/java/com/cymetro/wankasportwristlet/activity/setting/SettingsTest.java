/*
 * Drives the settings screen as a guest after a fresh launch. The test picks the scale main mode
 * through ChooseMainModeActivity, flips the message switch and the weight unit, and follows each
 * link row. It then relaunches to check that the chosen mode decides the screens of the next
 * start. A single SetsSteps instance, and with it one Launcher, spans the whole test, so the
 * Launcher's reached and opened lists can record the relaunch once they are cleared.
 */
package com.cymetro.wankasportwristlet.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.R;
import com.cymetro.wankasportwristlet.activity.MainActivity;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;
import com.cymetro.wankasportwristlet.util.WeightUnit;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The settings screen's main mode (the next start follows it), switches, weight unit and links. */
@RunWith(AppTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsAreKeptAndTheLinksOpenTheirScreens() throws Exception {
        SetsSteps steps = new SetsSteps();
        SetsAboutActivity sets = steps.openSettings();
        TextView mode = (TextView) sets.findViewById(R.id.main_activity_mode_text);
        // A fresh install shows wanka_17 as the mode text, which is the value the later mode
        // choice must replace.
        assertEquals(sets.getString(R.string.wanka_17), mode.getText().toString());

        sets.findViewById(R.id.choose_main_mode_llayout).performClick();
        Activity choose = steps.follow(sets);
        assertEquals("ChooseMainModeActivity", choose.getClass().getSimpleName());
        choose.findViewById(R.id.ll_blescale_mode_setting_main_activity).performClick();
        choose.finish();
        // The chooser is finished and the settings screen is paused and resumed by hand, so it can
        // reread the mode the chooser stored before the label is checked.
        sets.onPause();
        sets.onResume();
        assertEquals(sets.getString(R.string.tizhichengmoshi), mode.getText().toString());

        // this build hides the voice switch's row; the message ring switch sets ring and vibration
        assertFalse(sets.findViewById(R.id.btn_voice_switch).isShown());
        // The ring flag is read first, so the test holds for whatever the stored default is; one
        // click must invert both the ring flag and the vibrator flag.
        boolean ring = SharedPreferenceUtils.getInstance().getRingSwitch();
        sets.findViewById(R.id.btn_message_inform_switch).performClick();
        assertEquals(!ring, SharedPreferenceUtils.getInstance().getRingSwitch());
        assertEquals(!ring, SharedPreferenceUtils.getInstance().getVibratorSwitch());

        sets.findViewById(R.id.rb_unit_lb).performClick();
        assertEquals(WeightUnit.Unit.UNIT_LB, SharedPreferenceUtils.getInstance().getScalesUnit());

        // Each row is clicked in this order, and its screen is finished before the next click, so
        // follow always pops the Intent that row started. Names are joined with a trailing space,
        // which the expected string keeps.
        int[] rows = {R.id.ll_shouhuan_bang_layout, R.id.ll_version_information, R.id.ll_scales_help,
                R.id.ll_technique_support, R.id.ll_suggestion_layout, R.id.ll_about_wanka_layout};
        StringBuilder opened = new StringBuilder();
        for (int row : rows) {
            sets.findViewById(row).performClick();
            Activity screen = steps.follow(sets);
            opened.append(screen.getClass().getSimpleName()).append(' ');
            screen.finish();
        }
        assertEquals("BoundDeviceActivity SetDeviceInformationActivity ScaleHelpActivity TechniqueSupportActivity "
                + "FeedbackActivity AboutWankaActivity ", opened.toString());
        // a guest has no log-out row
        assertFalse(sets.findViewById(R.id.user_logout_layout).isShown());

        // the next start opens the scale screen, the chosen main mode (which sends a guest to log in)
        steps.launcher.reached.clear();
        // Clearing both lists leaves only the relaunch in them, so index 1 of opened is the new
        // MainActivity under the scale screen and the login screen.
        steps.launcher.opened.clear();
        steps.launcher.launchFromLauncher();
        assertEquals("[LaunchActivity, MainActivity, ElectronicScaleActivity, LoginAcitivty]", steps.launcher.reached.toString());
        // under it the main screen shows one sport tab, the GPS one
        MainActivity main = (MainActivity) steps.launcher.opened.get(1);
        assertTrue(main.findViewById(R.id.gps_sport_tab).isSelected());
        // A null result from findFragmentByTag for dev would end the test with an exception here,
        // not with an assertion message.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("dev").isHidden());
    }

}
