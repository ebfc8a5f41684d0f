import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import javax.tools.ToolProvider;

import com.sun.net.httpserver.HttpServer;

import javax.microedition.rms.RecordStore;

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

    /** "memory", or "file" to keep record stores on disk between starts (under user.home). */
    static String rms = "memory";

    /** stubs/ScoreServer, while this JVM runs it; stopped with the JVM. */
    private static HttpServer server;
    private static Class stub;

    static synchronized Common device() {
        if (emulator == null) {
            emulator = open(new ArrayList(Arrays.asList(new String[] {"--rms", "memory"})));
        }
        return emulator;
    }

    /** Starts the MIDlet with the .jad's properties and returns its game canvas. */
    static synchronized NetworkSession start() {
        serverUp();
        String jad = new File("target/towerdefence.jad").getAbsolutePath();
        emulator = open(new ArrayList(Arrays.asList(new String[] {"--rms", rms,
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

    /** Starts the MIDlet and goes as a player does through the title to the main menu. */
    static NetworkSession toMainMenu() {
        NetworkSession game = start();
        waitForScreen(game, 4);
        press('5');
        waitForScreen(game, 5);
        return game;
    }

    /** Closes the MIDlet as a phone switched off does; its loop never ends, so its ticks stop. */
    static synchronized void close(NetworkSession game) {
        Common.dispose();
        game.destroyed = true;
    }

    /** The server the .jad's URL names: the stand-in, unless something listens there already. */
    static synchronized void serverUp() {
        if (listening()) {
            return;
        }
        try {
            if (stub == null) {
                File out = new File("target/stubs");
                out.mkdirs();
                if (ToolProvider.getSystemJavaCompiler().run(null, null, null,
                        "-d", out.getPath(), "stubs/ScoreServer.java") != 0) {
                    throw new IllegalStateException("stubs/ScoreServer.java does not compile");
                }
                stub = new URLClassLoader(new URL[] {out.toURI().toURL()}).loadClass("ScoreServer");
            }
            server = (HttpServer) stub.getMethod("start", int.class).invoke(null, serverUrl().getPort());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** No server at the .jad's URL, as when it is down. */
    static synchronized void serverDown() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (listening()) {
            throw new IllegalStateException("a server the tests did not start listens at " + serverUrl());
        }
    }

    /** The scores the stand-in holds, a line each: MIDlet-Version, classic, challenge. */
    static String serverScores() throws Exception {
        InputStream in = serverUrl().openStream();
        try {
            Scanner all = new Scanner(in, "US-ASCII").useDelimiter("\\A");
            return all.hasNext() ? all.next() : "";
        } finally {
            in.close();
        }
    }

    private static URL serverUrl() {
        try {
            for (String line : Files.readAllLines(new File("target/towerdefence.jad").toPath(),
                    StandardCharsets.ISO_8859_1)) {
                if (line.startsWith("URL:")) {
                    return new URL(line.substring(4).trim());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("no URL in target/towerdefence.jad");
    }

    private static boolean listening() {
        try {
            new Socket(serverUrl().getHost(), serverUrl().getPort()).close();
            return true;
        } catch (Exception e) {
            return false;
        }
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

    /** The value of one of the canvas's fields, private ones too, as a player's progress left it. */
    static Object get(NetworkSession game, String name) {
        try {
            return field(name).get(game);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static int read(NetworkSession game, String name) {
        return ((Integer) get(game, name)).intValue();
    }

    /** Sets one of the canvas's fields, as a player's progress would leave it. */
    static void set(NetworkSession game, String name, Object value) {
        try {
            field(name).set(game, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static java.lang.reflect.Field field(String name) {
        try {
            java.lang.reflect.Field f = NetworkSession.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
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

    /** A tap on the screen, as the device hands it to the current screen. */
    static void tap(int x, int y) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(x, y);
        MIDletBridge.getMIDletAccess().getDisplayAccess().pointerReleased(x, y);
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

    /** Waits for the game to have made its record store, settings (record 5) and save included. */
    static void waitForSettings() {
        waitFor("the settings record", new Check() {
            public boolean done() {
                try {
                    RecordStore store = RecordStore.openRecordStore("TowerDefence", true);
                    int n = store.getNumRecords();
                    store.closeRecordStore();
                    return n >= 6;
                } catch (Exception e) {
                    return false;
                }
            }
        });
    }

    static void waitForScreen(final NetworkSession game, final int screen) {
        waitFor("screen " + screen + " (on " + game.currentMode + ")", new Check() {
            public boolean done() {
                return game.currentMode == screen;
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
