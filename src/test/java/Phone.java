import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts ArkaMidlet the way the phone does, in MicroEmulator without a window, and
 * waits for what it shows.
 */
final class Phone {
    static ArkaMidlet start() throws InterruptedException {
        new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--appclassloader", "system", "ArkaMidlet"});
            }
        }).start();
        for (int i = 0; i < 200 && !(MIDletBridge.getCurrentMIDlet() instanceof ArkaMidlet); i++) {
            Thread.sleep(50);
        }
        return (ArkaMidlet) MIDletBridge.getCurrentMIDlet();
    }

    static Displayable shown(ArkaMidlet midlet) {
        return Display.getDisplay(midlet).getCurrent();
    }
}
