package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.synolor.main.MIDApp;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Properties;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import mailserver.MailServer;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The system settings menu, the startup window, the account settings menu, Help and About, driven
 * through their commands in MicroEmulator's device with the program's own settings and account
 * records, the SMS monitor of the SMS radio stand-in and the mail server stand-in.
 */
public class SettingsMenusTest {
    private static MIDApp app;

    @BeforeClass
    public static void startDevice() throws Exception {
        app = DeviceTestSupport.startApp();
    }

    @Before
    public void freshSettings() {
        MIDApp.settings = new DataTable().getSystemInfo();
    }

    static Displayable current() {
        return app.getCurrentScreen();
    }

    /** Waits for a screen shown from another thread. */
    static void awaitScreen(Displayable expected) throws InterruptedException {
        for (int i = 0; i < 50 && current() != expected; i++) {
            Thread.sleep(100);
        }
        assertSame(expected, current());
    }

    /** Shows the system settings menu and enters its item at this index; returns the menu. */
    private static DetailScreen enterDetailItem(int index) {
        DetailScreen detail = new DetailScreen();
        app.showScreen(detail);
        detail.setSelected(index);
        detail.commandAction(AppResources.enterCommand, detail);
        return detail;
    }

    /** Shows the settings menu of this account and enters its item at this index; returns the menu. */
    private static MenuScreen enterAccountMenuItem(MailConfig account, int index) {
        MIDApp.currentAccount = account;
        MenuScreen menu = new MenuScreen();
        app.showScreen(menu);
        menu.setSelected(index);
        menu.commandAction(AppResources.enterCommand, menu);
        return menu;
    }

    @Test
    public void detailScreenStoresTheStartupOption() {
        DetailScreen detail = enterDetailItem(4);
        Form options = (Form) current();
        ((ChoiceGroup) options.get(0)).setSelectedIndex(0, true);
        detail.commandAction(AppResources.okCommand, options);
        assertSame(detail, current());
        assertTrue(new DataTable().getSystemInfo().isStartupScreenEnabled());
        // with the stored option the program's first screen is the startup window
        MIDApp.settings = new DataTable().getSystemInfo();
        StartupScreen.shown = false;
        app.refreshScreen();
        assertTrue(current() instanceof StartupScreen);
    }

    @Test
    public void storageOptionStoresTheChosenRootWhereMailsGo() throws Exception {
        String old = AppResources.defaultDirPath;
        DetailScreen detail = enterDetailItem(0);
        Form options = (Form) current();
        ChoiceGroup roots = (ChoiceGroup) options.get(0);
        int last = roots.size() - 1;
        roots.setSelectedIndex(last, true);
        String folder = AppConfig.buildRootPath(roots.getString(last)) + "PushEmail/";
        detail.commandAction(DeviceTestSupport.command(options, AppResources.okLabel), options);
        assertSame(detail, current());
        assertEquals(folder, new DataTable().getSystemInfo().getFolder());
        // from the first root's folder (as at start), a mail stored from now on goes to the chosen one
        AppResources.defaultDirPath = AppResources.baseDirPath + "PushEmail/";
        MailUtils.fixStoragePath();
        assertEquals(folder, AppResources.defaultDirPath);
        AppResources.defaultDirPath = old;
    }

    @Test
    public void homeScreenOpensTheSystemSettingsUnderThatName() {
        FolderListScreen home = new FolderListScreen();
        app.showScreen(home);
        assertEquals(AppResources.systemSettingsTitle, AppResources.systemSettingsCommand.getLabel());
        home.commandAction(AppResources.systemSettingsCommand, home);
        assertTrue(current() instanceof DetailScreen);
    }

    @Test
    public void startupWindowAsksThePasswordThenGoesOn() throws Exception {
        MIDApp.settings.setPassword("secret");
        MIDApp.settings.setPasswordEnabled(true);
        Form next = new Form("next");
        StartupScreen startup = new StartupScreen(next, true);
        app.showScreen(startup);
        startup.commandAction(AppResources.enterCommand, startup);
        Form check = (Form) current();
        assertTrue(check instanceof SettingsForm);
        ((TextField) check.get(0)).setString("secret");
        ((CommandListener) check).commandAction(AppResources.okCommand, check);
        awaitScreen(next);
        assertTrue(StartupScreen.shown);
    }

    @Test
    public void promptInformationFirstBoxTurnsTheNewMailNoticeOn() {
        MIDApp.settings.setNewMailNoticeEnabled(false);
        SettingsForm form = new SettingsForm(4);
        app.showScreen(form);
        ((ChoiceGroup) form.get(0)).setSelectedIndex(0, true);
        form.commandAction(AppResources.saveCommand, form);
        assertTrue(new DataTable().getSystemInfo().isNewMailNoticeEnabled());
    }

    @Test
    public void accountMenuSavesTheSignature() {
        MailConfig account = new MailConfig();
        account.setAccountName("81");
        assertTrue(new DataTable().addRecord("acc81", account) > 0);
        enterAccountMenuItem(account, 3);
        AccountSettingsForm form = (AccountSettingsForm) current();
        form.forwardField.setString("Regards");
        ((ChoiceGroup) form.get(1)).setSelectedFlags(new boolean[] {true, false, false});
        form.commandAction(AppResources.saveCommand, form);
        assertTrue(current() instanceof MenuScreen);
        MailConfig stored = new DataTable().getAccount("81");
        assertEquals("Regards", stored.getSignature());
        assertEquals(2, stored.getMaxSegments());
    }

    @Test
    public void accountPropertyShowsTheReadOnlyViewAndGoesBackToTheMenu() {
        MailConfig account = new MailConfig();
        account.setAccountName("82");
        account.setEmailAddress("demo@localhost");
        MenuScreen menu = enterAccountMenuItem(account, 0);
        Form form = (Form) current();
        assertEquals(AppResources.accountPropertyTitle, form.getTitle());
        assertEquals(AppResources.addressLabelTxt, form.get(2).getLabel());
        assertEquals("demo@localhost", ((TextField) form.get(2)).getString());
        ((CommandListener) form).commandAction(AppResources.backCommand, form);
        assertSame(menu, current());
    }

    @Test
    public void applySendsItsTextToTheSmsNumberSet() throws Exception {
        DetailScreen detail = enterDetailItem(6);
        Form number = (Form) current();
        // unticking 10086 tells the form, which then shows the number field
        ((ChoiceGroup) number.get(0)).setSelectedIndex(0, false);
        ((ItemStateListener) number).itemStateChanged(number.get(0));
        ((TextField) number.get(1)).setString("12345");
        ((CommandListener) number).commandAction(DeviceTestSupport.command(number, AppResources.okLabel), number);
        assertSame(detail, current());

        ServerSocket monitor = new ServerSocket(0);
        try {
            monitor.setSoTimeout(10000);
            System.setProperty("smsradio.monitor", Integer.toString(monitor.getLocalPort()));
            MailCheckMenu apply = new MailCheckMenu(detail);
            apply.setSelectedIndex(0, true);
            apply.commandAction(List.SELECT_COMMAND, apply);
            Socket s = monitor.accept();
            assertEquals("12345\tJHPE", new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8")).readLine());
            s.close();
        } finally {
            monitor.close();
        }
    }

    /** Resets through the reset form, keeping the accounts or not, and waits for the end. */
    private static void reset(boolean keepAccounts) throws Exception {
        enterDetailItem(8);
        Form form = (Form) current();
        ((ChoiceGroup) form.get(1)).setSelectedIndex(0, keepAccounts);
        ((TextField) form.get(3)).setString("reset");
        ((CommandListener) form).commandAction(DeviceTestSupport.command(form, AppResources.okLabel), form);
        for (int i = 0; i < 100 && !AppResources.clearDoneText.equals(((SelectionCanvas) current()).getContent()); i++) {
            Thread.sleep(100);
        }
        assertEquals(AppResources.clearDoneText, ((SelectionCanvas) current()).getContent());
    }

    @Test
    public void resetKeepsOrClearsTheAccounts() throws Exception {
        MailConfig account = new MailConfig();
        account.setAccountName("84");
        assertTrue(new DataTable().addRecord("acc84", account) > 0);
        RecordStore.openRecordStore("header84", true).closeRecordStore();
        MIDApp.settings.setAccountList("84");
        // keeping the accounts drops their mails; otherwise every record store goes
        reset(true);
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("acc84"));
        assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("header84"));
        reset(false);
        assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("acc84"));
    }

    @Test
    public void downloadSizeIsTheSizeEretAsksFor() throws Exception {
        MailServer server = DeviceTestSupport.startMailServer(false);
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        try {
            MailConfig account = DeviceTestSupport.account(server, "95", "demo@localhost", "demo");
            assertTrue(new DataTable().addRecord("acc95", account) > 0);
            enterAccountMenuItem(account, 4);
            Form form = (Form) current();
            ((TextField) form.get(0)).setString("7");
            ((CommandListener) form).commandAction(DeviceTestSupport.command(form, AppResources.saveLabel), form);
            assertTrue(current() instanceof MenuScreen);

            // the stand-in prints the commands it gets
            server.setVerbose(true);
            System.setOut(new PrintStream(log, true));
            MailProtocolClient c = new MailProtocolClient((byte) 0, new DataTable().getAccount("95"));
            c.fetchMail(new SyncScreen(false, c));
        } finally {
            System.setOut(out);
            server.stop();
        }
        assertTrue(log.toString(), log.toString().contains(" 0 txt 0 7168 \n"));
    }

    @Test
    public void downloadSizeLeftEmptyKeepsTheStoredSize() throws Exception {
        MailConfig account = new MailConfig();
        account.setAccountName("96");
        account.setDownloadSize(7);
        assertTrue(new DataTable().addRecord("acc96", account) > 0);
        enterAccountMenuItem(account, 4);
        Form form = (Form) current();
        ((TextField) form.get(0)).setString("");
        ((CommandListener) form).commandAction(DeviceTestSupport.command(form, AppResources.saveLabel), form);
        assertTrue(current() instanceof MenuScreen);
        assertEquals(7, new DataTable().getAccount("96").getDownloadSize());
    }

    @Test
    public void helpAndAboutOpenWithTheirText() throws Exception {
        FolderListScreen home = new FolderListScreen();
        app.showScreen(home);
        home.commandAction(DeviceTestSupport.command(home, AppResources.helpLabel), home);
        Form help = (Form) current();
        assertEquals(AppResources.helpLabel, help.getTitle());
        Item first = help.get(0);
        assertEquals(AppResources.readingEmailHelp, first.getLabel());
        // the link's own listener (MicroEmulator keeps it package-private) opens the first section
        Method listener = Item.class.getDeclaredMethod("getItemCommandListener");
        listener.setAccessible(true);
        ((ItemCommandListener) listener.invoke(first)).commandAction(AppResources.selectCommand, first);
        assertEquals(AppResources.readingTextHelp, ((Form) current()).get(1).getLabel());
        assertEquals(AppResources.startClientTip, ((StringItem) ((Form) current()).get(1)).getText());

        // the device answers the app properties from the descriptor, as the program's window does
        final MicroEmulator device = MIDletBridge.getMicroEmulator();
        final Properties jad = new Properties();
        FileInputStream in = new FileInputStream("src/main/jad/MIDApp.jad");
        jad.load(in);
        in.close();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, (proxy, m, args) -> m.getName().equals("getAppProperty")
                        ? jad.getProperty((String) args[0]) : m.invoke(device, args)));
        try {
            app.showScreen(home);
            home.commandAction(DeviceTestSupport.command(home, AppResources.aboutLabel), home);
        } finally {
            MIDletBridge.setMicroEmulator(device);
        }
        Field lines = AboutCanvas.class.getDeclaredField("lines");
        lines.setAccessible(true);
        String text = String.join("", (java.util.Vector<String>) lines.get(current()));
        assertTrue(text, text.startsWith(AppResources.versionLabel + jad.getProperty("MIDlet-Version") + "Build01"));
        assertTrue(text, text.contains(AppResources.copyrightText));
    }
}
