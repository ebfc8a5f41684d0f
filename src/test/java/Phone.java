import java.util.ArrayList;
import java.util.List;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/** Sets up MicroEmulator's headless device in the test JVM, as its Headless start does. */
class Phone {

    private static Common emulator;

    static synchronized Common device() {
        if (emulator == null) {
            List params = new ArrayList();
            params.add("--rms");
            params.add("memory");
            emulator = new Common(context());
            emulator.initParams(params, new DeviceEntry("Default device",
                    null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        }
        return emulator;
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
}
