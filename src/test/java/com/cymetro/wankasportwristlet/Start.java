package com.cymetro.wankasportwristlet;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the launcher's part and no more (see Launcher), twice: a first run and a second one.
 * Each screen reached is printed and saved as a PNG under target/screens/. Run: mvn -B test -Dtest=Start
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void launch() throws Exception {
        Launcher launcher = new Launcher(new java.io.File("target/screens"));
        Launcher.grantManifestPermissions();
        System.out.println("== first run");
        Activity main = launcher.launchFromLauncher();
        System.out.println("== second run");
        main.finish();
        launcher.launchFromLauncher();
        System.out.println("== screens reached: " + launcher.reached);
    }
}
