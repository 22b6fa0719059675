/*
 * Launches the app twice from the launcher on one Launcher, comparing the activity names it
 * records in reached. The first start must pass through the guide and clear the guide flag. The
 * second start must go straight to the main screen.
 */
package com.cymetro.wankasportwristlet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.util.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

/** The first start goes through the guide to the main screen, a later start straight to it. */
@RunWith(AppTestRunner.class)
public class LaunchTest {

    @Test
    public void firstRunShowsTheGuideThenLaterRunsGoStraightToMain() throws Exception {
        // Built with null, where MainMenuTest passes a folder for screenshots.
        Launcher launcher = new Launcher(null);
        Launcher.grantManifestPermissions();
        // The first run's last screen is finished before the second launch starts.
        launcher.launchFromLauncher().finish();
        assertEquals(Arrays.asList("LaunchActivity", "GuidePageActivity", "MainActivity"), launcher.reached);
        assertFalse(SharedPreferenceUtils.getInstance().getLauchShow());

        // reached keeps collecting across launches, so it is emptied to check the second run on
        // its own.
        launcher.reached.clear();
        launcher.launchFromLauncher();
        assertEquals(Arrays.asList("LaunchActivity", "MainActivity"), launcher.reached);
    }
}
