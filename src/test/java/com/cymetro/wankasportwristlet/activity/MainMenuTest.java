package com.cymetro.wankasportwristlet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cymetro.wankasportwristlet.AppTestRunner;
import com.cymetro.wankasportwristlet.Launcher;
import com.cymetro.wankasportwristlet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's side menu, header, title buttons and the seven title taps open their screens; each
 * screen is saved as a PNG under target/screens/.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMenuTest {

    @Test
    public void eachMenuRowAndTitleButtonOpensItsScreen() throws Exception {
        Launcher launcher = new Launcher(new java.io.File("target/screens/menu"));
        Launcher.grantManifestPermissions();
        MainActivity main = (MainActivity) launcher.launchFromLauncher();
        assertNotNull(main.findViewById(R.id.dl));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("gps").isVisible());
        main.findViewById(R.id.dev_sport_tab).performClick();
        Launcher.idle(1);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("dev").isVisible());
        // drawn on its own: drawn through the window, the tab shown after a hide comes out empty here
        launcher.screen(main.getSupportFragmentManager().findFragmentByTag("dev").getView(), "MainActivity band tab");
        main.findViewById(R.id.gps_sport_tab).performClick();
        Launcher.idle(1);

        ListView menu = (ListView) main.findViewById(R.id.lv);
        List<String> rows = new ArrayList<String>();
        for (int row = 0; row < menu.getCount(); row++) {
            menu.performItemClick(menu.getChildAt(row), row, row);
            rows.add(follow(launcher, main));
        }
        // a guest is sent to log in before the friends' circle; the third-party row is hidden in this build
        assertEquals("[LoginAcitivty, WristBandConfiguration, ClockAndSpaceActivity, ElectronicScaleActivity]", rows.toString());

        main.findViewById(R.id.ll1).performClick();
        assertEquals("LoginAcitivty", follow(launcher, main));
        main.findViewById(R.id.LnL_about).performClick();
        assertEquals("SetsAboutActivity", follow(launcher, main));
        main.findViewById(R.id.ib_right).performClick();
        assertEquals("AnalysisActivity", follow(launcher, main));

        View title = main.findViewById(R.id.title);
        for (int tap = 0; tap < 7; tap++) {
            title.performClick();
        }
        assertEquals("DebugActivity", follow(launcher, main));
    }

    /** Opens the screen that the main screen started, checks that it shows, and goes back. */
    private static String follow(Launcher launcher, MainActivity main) throws Exception {
        Launcher.idle(1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("nothing was started", next);
        Activity screen = launcher.open(next);
        assertFalse(screen.getClass().getSimpleName() + " closed itself", screen.isFinishing());
        assertNotNull(screen.findViewById(android.R.id.content));
        screen.finish();
        Launcher.idle(1);
        return screen.getClass().getSimpleName();
    }
}
