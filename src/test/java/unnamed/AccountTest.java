package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.synolor.main.MIDApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import mailserver.MailServer;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import smsradio.SendPush;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Accounts: Get Parameter ends when the settings push answers, one pause sends one
 * "set account disable", Use Others is offered only when another account has a signature,
 * the first start and the account application, the account list.
 */
public class AccountTest {
    private static MIDApp app;

    @BeforeClass
    public static void startDevice() throws Exception {
        app = DeviceTestSupport.startApp();
    }

    @Before
    public void storedSettings() {
        MIDApp.settings = new DataTable().getSystemInfo();
    }

    /** The account list once its own thread has built the rows, so a command finds it ready. */
    private static MailAccountScreen accountList() throws Exception {
        MailAccountScreen list = new MailAccountScreen(null);
        long end = System.currentTimeMillis() + 10000;
        while (list.getItemCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return list;
    }

    @Test
    public void getParameterEndsWhenTheSettingsPushAnswers() throws Exception {
        String rule = MIDApp.settings.getAccountList();
        MailAccountScreen list = accountList();
        list.commandAction(AppResources.getParameterCommand, list);
        for (int i = 0; i < 50 && MailConstants.pushState != 2; i++) {
            Thread.sleep(100);
        }
        SmsPushManager.senderAddress = "sms://+8613900139000";
        byte[] pdu = new SendPush("+8613900139000", 16000, 0, "127.0.0.1:1", "127.0.0.1:2").settings("get@localhost");
        new WapPushHandler(new ByteArrayInputStream(pdu)).run();
        for (int i = 0; i < 50 && MailAccountScreen.confirmPending; i++) {
            Thread.sleep(100);
        }
        MIDApp.settings.setAccountList(rule); // the account the push made is left out for the other tests
        new DataTable().updateRecord("sys", MIDApp.settings, 1);
        assertFalse("still waiting: a second Get Parameter would not send", MailAccountScreen.confirmPending);
    }

    @Test
    public void onePauseSendsOneDisable() throws Exception {
        MailServer server = DeviceTestSupport.startMailServer(false);
        server.setVerbose(true);
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(log, true));
        try {
            MailConfig acc = DeviceTestSupport.account(server, "71", "demo@localhost", "demo");
            acc.setReceiveEnabled(true);
            acc.setSendEnabled(true);
            new DataTable().addRecord("acc71", acc);
            AccountForm form = new AccountForm((byte) 4, acc);
            form.actionChoice.setSelectedIndex(1, true);
            form.commandAction(AppResources.applyCommand, form);
            MessageScreen notice = (MessageScreen) app.getCurrentScreen();
            notice.commandAction(AppResources.okCommand, notice);
            String shown = null;
            for (int i = 0; i < 100 && !AppResources.pauseOkText.equals(shown) && !AppResources.pauseFailedText.equals(shown); i++) {
                Thread.sleep(100);
                Displayable d = app.getCurrentScreen();
                shown = d instanceof SelectionCanvas ? ((SelectionCanvas) d).getContent() : null;
            }
            Thread.sleep(1000);
            assertEquals(AppResources.pauseOkText, shown);
            assertEquals(1, log.toString().split("C: set account disable", -1).length - 1);
        } finally {
            System.setOut(out);
            server.stop();
        }
    }

    @Test
    public void useOthersOnlyWhenAnotherAccountHasASignature() throws Exception {
        MailConfig self = new MailConfig();
        self.setAccountName("91");
        MailConfig other = new MailConfig();
        other.setAccountName("92");
        DataTable table = new DataTable();
        table.addRecord("acc91", self);
        table.addRecord("acc92", other);
        MIDApp.settings.setAccountList("*91 92");
        MIDApp.currentAccount = self;
        assertNull(DeviceTestSupport.command(new AccountSettingsForm(self), AppResources.useOthersLabel));
        other.setSignature("Cheers");
        table.updateRecord("acc92", other, 1);
        assertNotNull(DeviceTestSupport.command(new AccountSettingsForm(self), AppResources.useOthersLabel));
    }

    @Test
    public void firstStartShowsTheWelcomeScreenThenTheAccountApplication() throws Exception {
        String rule = MIDApp.settings.getAccountList();
        boolean push = MIDApp.settings.isSmsPushEnabled();
        byte locale = AppResources.locale;
        MIDApp.settings.setAccountList("");
        MIDApp.settings.setSmsPushEnabled(false); // the SMS ports stay closed for WapPushHandlerTest
        new DataTable().updateRecord("sys", MIDApp.settings, 1);
        try {
            app.startApp();
            Displayable welcome = app.getCurrentScreen();
            assertTrue(welcome instanceof SplashCanvas);
            ((SplashCanvas) welcome).commandAction(AppResources.nextCommand, welcome);
            assertTrue(app.getCurrentScreen() instanceof MailCheckMenu);
        } finally {
            MIDApp.settings.setAccountList(rule);
            MIDApp.settings.setSmsPushEnabled(push);
            new DataTable().updateRecord("sys", MIDApp.settings, 1);
            AppResources.locale = locale;
            AppResources.initStrings();
        }
    }

    @Test
    public void enterpriseInformationDialsItsNumber() throws Exception {
        MailCheckMenu menu = new MailCheckMenu(null);
        menu.setSelectedIndex(1, true);
        menu.commandAction(List.SELECT_COMMAND, menu);
        SelectionCanvas info = (SelectionCanvas) app.getCurrentScreen();
        assertEquals(AppResources.mailCheckInfoText, info.getContent());
        info.paint(Image.createImage(AppResources.screenWidth, AppResources.screenHeight).getGraphics());
        MicroEmulator phone = MIDletBridge.getMicroEmulator();
        String[] asked = new String[1];
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MicroEmulator.class}, (proxy, method, args) -> {
                    if (method.getName().equals("platformRequest")) {
                        asked[0] = (String) args[0];
                        return false;
                    }
                    return method.invoke(phone, args);
                }));
        try {
            info.keyReleased(AppResources.keyFire);
        } finally {
            MIDletBridge.setMicroEmulator(phone);
        }
        assertEquals("tel:4000000000", asked[0]);
    }

    @Test
    public void choosingAnotherAccountMakesItCurrent() throws Exception {
        DataTable table = new DataTable();
        for (int i = 81; i <= 82; i++) {
            MailConfig acc = new MailConfig();
            acc.setSendEnabled(true);
            table.addRecord("acc" + i, acc);
        }
        MailItem mail = new MailItem();
        mail.setFolderId(1);
        table.saveHeaders("82", new MailItem[] {mail});
        MIDApp.settings.setAccountList("*81 82");
        MIDApp.currentAccount = table.getAccount("81");
        MailAccountScreen list = accountList();
        list.setSelected(1);
        list.commandAction(AppResources.selectCommand, list);
        assertTrue(app.getCurrentScreen() instanceof FolderListScreen);
        assertEquals("82", MIDApp.currentAccount.getAccountName());
        assertEquals(1, MIDApp.inboxCount);
    }

    /** Types the unlock key sequence on the account list, pressing and releasing each key. */
    private static void unlock(MailAccountScreen list) {
        int[] keys = {AppResources.keyUp, AppResources.keyUp, AppResources.keyDown, AppResources.keyDown};
        for (int key : keys) {
            list.keyPressed(key);
            list.keyReleased(key);
        }
    }

    @Test
    public void unlockKeysOpenTheFormThatStoresTheAccount() throws Exception {
        String rule = MIDApp.settings.getAccountList();
        MIDApp.settings.setAccountList("*84 85 86 87 88");
        unlock(accountList());
        assertEquals(AppResources.accountLimitReachedText, ((SelectionCanvas) app.getCurrentScreen()).getContent());
        MIDApp.settings.setAccountList("*84");
        try {
            unlock(accountList());
            AccountForm form = (AccountForm) app.getCurrentScreen();
            ((TextField) form.get(1)).setString("friend@localhost");
            ((TextField) form.get(2)).setString("friend");
            form.commandAction(AppResources.saveCommand, form);
            String failed = AppResources.getErrorMessage(-6); // the form has no server fields
            for (int i = 0; i < 50 && !(app.getCurrentScreen() instanceof LoginScreen
                    && failed.equals(((LoginScreen) app.getCurrentScreen()).titleText)); i++) {
                Thread.sleep(100);
            }
            assertEquals("*84 85", new DataTable().getSystemInfo().getAccountList());
            assertEquals("friend@localhost", new DataTable().getAccount("85").getEmailAddress());
        } finally {
            MIDApp.settings.setAccountList(rule);
            new DataTable().updateRecord("sys", MIDApp.settings, 1);
        }
    }

    @Test
    public void savingAVerifiedAccountKeepsItVerified() throws Exception {
        MailConfig current = MIDApp.currentAccount;
        MailConfig acc = new MailConfig();
        acc.setAccountName("73");
        acc.setEmailAddress("kept@localhost");
        acc.setSendEnabled(true);
        acc.setVerified(true);
        new DataTable().addRecord("acc73", acc);
        try {
            AccountForm form = new AccountForm((byte) 3, acc);
            ((TextField) form.get(0)).setString("Renamed");
            form.commandAction(AppResources.saveCommand, form);
            assertTrue(new DataTable().getAccount("73").isVerified());
        } finally {
            MIDApp.currentAccount = current;
        }
    }

    @Test
    public void deletingAnAccountDropsItsStoresAndFiles() throws Exception {
        String rule = MIDApp.settings.getAccountList();
        DataTable table = new DataTable();
        table.addRecord("acc89", new MailConfig());
        table.saveHeaders("89", new MailItem[] {new MailItem()});
        table.addRecord("subdir89", new Category[0]);
        String dir = AppConfig.buildRootPath((String) FileSystemRegistry.listRoots().nextElement()) + "PushEmail/Acc89/";
        FileTool file = new FileTool();
        assertTrue(file.open(dir + "Mail1/mail.bdy", 3) && file.write(new byte[] {1}));
        file.close();
        MIDApp.settings.setAccountList("*89");
        try {
            MailAccountScreen list = accountList();
            list.setSelected(0);
            list.commandAction(AppResources.deleteAccountCommand, list);
            MessageScreen confirm = (MessageScreen) app.getCurrentScreen();
            confirm.commandAction(AppResources.okCommand, confirm);
            assertEquals("", new DataTable().getSystemInfo().getAccountList());
            assertTrue(app.getCurrentScreen() instanceof MailAccountScreen);
            assertFalse(((FileConnection) Connector.open("file://" + dir)).exists());
            for (String name : RecordStore.listRecordStores()) {
                assertFalse(name, name.endsWith("89"));
            }
        } finally {
            MIDApp.settings.setAccountList(rule);
            new DataTable().updateRecord("sys", MIDApp.settings, 1);
        }
    }
}
