package unnamed;

import com.synolor.main.MIDApp;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import mailserver.MailServer;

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

    /** Starts the device, loads the strings and makes the application that screens are shown in. */
    public static MIDApp startApp() throws Exception {
        start();
        AppResources.initStrings();
        return new MIDApp();
    }

    /** As startApp, with the settings read from (or first written to) the "sys" record. */
    public static MIDApp startAppWithStoredSettings() throws Exception {
        MIDApp app = startApp();
        MIDApp.settings = new DataTable().getSystemInfo();
        return app;
    }

    /**
     * Starts the device with the English strings and points the base, push-mail and default
     * directories at PushEmail/ on the first file root; returns that directory.
     */
    public static String startWithMailFolder() throws Exception {
        start();
        AppResources.locale = 2;
        AppResources.initStrings();
        String dir = "/" + FileSystemRegistry.listRoots().nextElement() + "PushEmail/";
        AppResources.baseDirPath = dir;
        AppResources.pushEmailDirPath = dir;
        AppResources.defaultDirPath = dir;
        return dir;
    }

    /**
     * Starts the mail server stand-in on free ports: POP3 and SMTP, and with secure also POP3S,
     * SMTPS and the CONNECT gateway, whose TLS certificate the client is then made to trust.
     */
    public static MailServer startMailServer(boolean secure) throws Exception {
        int more = secure ? 0 : -1;
        MailServer server = new MailServer(new File("stubs/mailserver")).start(0, 0, more, more, more);
        if (secure) {
            System.setProperty("javax.net.ssl.trustStore", MailServer.trustStoreFile().getPath());
        }
        return server;
    }

    /** The commands a screen shows (MicroEmulator keeps them in a package-private Vector). */
    public static Vector commands(Displayable d) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector) m.invoke(d);
    }

    /** The command with this label among those the screen shows, or null. */
    public static Command command(Displayable d, String label) throws Exception {
        Vector commands = commands(d);
        for (int i = 0; i < commands.size(); i++) {
            if (((Command) commands.elementAt(i)).getLabel().equals(label)) {
                return (Command) commands.elementAt(i);
            }
        }
        return null;
    }

    /**
     * Opens a stored mail in the reader and waits until its PageLoader has laid out the first page
     * and the reader's own thread has ended its first pass (mail state saved, receipt question asked).
     */
    public static MailPageCanvas openMail(MailItem header) throws Exception {
        MailPageCanvas canvas = new MailPageCanvas(new MailItem[] {header}, 0, false);
        long end = System.currentTimeMillis() + 10000;
        while ((canvas.isLoading() || canvas.isListTop()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return canvas;
    }

    /**
     * A send screen for MailProtocolClient.sendMessage's progress, once its own send pass has stood
     * aside (it does while MailSendCanvas.running is set), so that pass sends nothing.
     */
    public static MailSendCanvas idleSendScreen(MailConfig acc) throws Exception {
        MailSendCanvas.running = true;
        try {
            MailSendCanvas canvas = new MailSendCanvas(acc, false);
            Field thread = MailSendCanvas.class.getDeclaredField("thread");
            thread.setAccessible(true);
            long end = System.currentTimeMillis() + 10000;
            while (thread.get(canvas) != null && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            return canvas;
        } finally {
            MailSendCanvas.running = false;
        }
    }

    /** An account (id, address, password) on the stand-in's POP and SMTP ports, over plain sockets. */
    public static MailConfig account(MailServer server, String name, String address, String password) {
        MailConfig acc = new MailConfig();
        acc.setAccountName(name);
        acc.setEmailAddress(address);
        acc.setPassword(password);
        acc.setServerHost("127.0.0.1");
        acc.setServerPort(server.getPopPort());
        acc.setProxyHost("127.0.0.1");
        acc.setProxyPort(server.getSmtpPort());
        acc.setConnectionMode((byte) 1);
        return acc;
    }

    /**
     * Starts the program with the English strings, an empty account and settings, and stores a
     * received mail (mail id, account id, sender) under the first file root; returns its header.
     */
    public static MailItem storeReceivedMail(int id, int account, String from) throws Exception {
        start();
        AppResources.locale = 2;
        AppResources.initStrings();
        AppConfig.platform = 2;
        String root = AppConfig.buildRootPath((String) FileSystemRegistry.listRoots().nextElement());
        new MIDApp();
        MIDApp.settings = new MailSettings();
        MIDApp.currentAccount = new MailConfig();
        MailItem header = new MailItem();
        header.setId(id);
        header.setFolderId(1);
        header.setBoxType((byte) 1);
        header.setSubject("hello");
        header.setSender("me@example.org");
        header.setReceipt("");
        header.setRecipient("1262304000000");
        header.setBody(root);
        header.setSource(String.valueOf(account));
        Account mail = new Account(header);
        mail.setFrom(from);
        mail.setTo("me@example.org");
        mail.setBody("hi");
        FileTool file = new FileTool();
        if (!file.open(root + "Acc" + account + "/Mail" + id + "/mail.bdy", 3) || !file.write(MailCodec.serialize(mail))) {
            throw new IllegalStateException("the mail could not be stored");
        }
        file.close();
        MIDApp.entries = new MailItem[] {header};
        return header;
    }
}
