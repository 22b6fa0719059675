package com.cymetro.wankasportwristlet;

import android.app.Activity;

import com.cymetro.wankasportwristlet.ble.BandWorld;
import com.cymetro.wankasportwristlet.ble.BleAir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.util.UUID;

import standin.ScaleStandIn;

/**
 * The start: does the launcher's part and no more (see Launcher), twice: a first run and a second one.
 * Each screen reached is printed and saved as a PNG under target/screens/. Run: mvn -B test -Dtest=Start
 * With -Dattach=band,scale the band and scale stand-ins are put on the air first, so that a run can find,
 * bind and sync them.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void launch() throws Exception {
        attachDevices(System.getProperty("attach", ""));
        Launcher launcher = new Launcher(new java.io.File("target/screens"));
        Launcher.grantManifestPermissions();
        System.out.println("== first run");
        Activity main = launcher.launchFromLauncher();
        System.out.println("== second run");
        main.finish();
        launcher.launchFromLauncher();
        System.out.println("== screens reached: " + launcher.reached);
    }

    static void attachDevices(String which) {
        if (which.contains("band")) {
            new BandWorld();
            System.out.println("band stand-in on the air: " + BandWorld.ADDRESS);
        }
        if (which.contains("scale")) {
            final BleAir[] air = new BleAir[1];
            final ScaleStandIn scale = new ScaleStandIn(new ScaleStandIn.Radio() {
                @Override
                public void send(byte[] packet) {
                    air[0].notifyPhone(packet);
                }
            });
            air[0] = BleAir.attach("C8:FD:19:00:00:08", ScaleStandIn.NAME, UUID.fromString(ScaleStandIn.SERVICE),
                    new BleAir.WriteHandler() {
                        @Override
                        public void onWrite(UUID characteristic, byte[] value) {
                            scale.received(value);
                        }
                    });
            System.out.println("scale stand-in on the air: C8:FD:19:00:00:08");
        }
    }
}
