package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Test support: hosts a small MIDlet in MicroEmulator's headless device, so that tests can build
 * screens (Form, Canvas, Display), open record stores and file:/// connections as on a phone.
 */
public final class DeviceTestSupport {
    /** The hosted MIDlet; its Display is the one tests show screens on. */
    public static volatile MIDlet midlet;
    private static final Object started = new Object();

    private DeviceTestSupport() {
    }

    /** The MIDlet MicroEmulator starts: it only records itself. */
    public static class HostMIDlet extends MIDlet {
        protected void startApp() {
            synchronized (started) {
                midlet = this;
                started.notifyAll();
            }
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    /** Starts the device once per test JVM (record stores in memory, file roots under a temporary home). */
    public static synchronized void start() throws Exception {
        if (midlet != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        java.io.File home = java.nio.file.Files.createTempDirectory("device-home").toFile();
        System.setProperty("user.home", home.getAbsolutePath());
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                HostMIDlet.class.getName()});
        synchronized (started) {
            long end = System.currentTimeMillis() + 20000;
            while (midlet == null && System.currentTimeMillis() < end) {
                started.wait(500);
            }
        }
        if (midlet == null) {
            throw new IllegalStateException("MicroEmulator did not start the host MIDlet");
        }
    }

    public static Display display() {
        return Display.getDisplay(midlet);
    }
}
