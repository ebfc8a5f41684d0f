import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * MicroEmulator's headless device in the test JVM, set up as its Headless start does; start()
 * runs the built MIDlet on it, and the player's keys go in through the device's display.
 */
class Phone {

    private static Common emulator;

    static synchronized Common device() {
        if (emulator == null) {
            emulator = open(new ArrayList(Arrays.asList(new String[] {"--rms", "memory"})));
        }
        return emulator;
    }

    /** Starts the MIDlet with the .jad's properties and returns its game canvas. */
    static synchronized NetworkSession start() {
        String jad = new File("target/towerdefence.jad").getAbsolutePath();
        emulator = open(new ArrayList(Arrays.asList(new String[] {"--rms", "memory",
                "--appclassloader", "system", "--propertiesjad", jad, "Midlet"})));
        emulator.initMIDlet(true);
        waitFor("the MIDlet's canvas", new Check() {
            public boolean done() {
                return MIDletBridge.getCurrentMIDlet() instanceof Midlet
                        && ((Midlet) MIDletBridge.getCurrentMIDlet()).canvas != null;
            }
        });
        return ((Midlet) MIDletBridge.getCurrentMIDlet()).canvas;
    }

    /** Device arguments for the next start, e.g. {"--resizableDevice", "240", "320"}; none: the default device. */
    static String[] device = {};

    private static Common open(List params) {
        params.addAll(0, Arrays.asList(device));
        Common common = new Common(context());
        common.initParams(params, new DeviceEntry("Default device",
                null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        return common;
    }

    private static org.microemu.EmulatorContext context() {
        try {
            // Headless's own context: no display, J2SE fonts and input
            java.lang.reflect.Field f = Headless.class.getDeclaredField("context");
            f.setAccessible(true);
            return (org.microemu.EmulatorContext) f.get(new Headless());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A press and release of one key, as the device hands them to the current screen. */
    static void press(int keyCode) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
        sleep(150);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
        sleep(150);
    }

    interface Check {
        boolean done();
    }

    /** Waits for the game's own ticks to bring about a state, for at most 30 seconds. */
    static void waitFor(String what, Check check) {
        long end = System.currentTimeMillis() + 30000;
        while (!check.done()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(50);
        }
    }

    static void waitForScreen(final NetworkSession game, final int screen) {
        waitFor("screen " + screen + " (on " + game.currentState2 + ")", new Check() {
            public boolean done() {
                return game.currentState2 == screen;
            }
        });
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
