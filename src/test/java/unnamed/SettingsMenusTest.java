package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.synolor.main.MIDApp;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The system settings menu, the startup window and the account settings menu, driven through
 * their commands in MicroEmulator's device with the program's own settings and account records.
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

    @Test
    public void detailScreenStoresTheStartupOption() {
        DetailScreen detail = new DetailScreen();
        app.showScreen(detail);
        detail.setSelected(4);
        detail.commandAction(AppResources.enterCommand, detail);
        Form options = (Form) current();
        ((ChoiceGroup) options.get(0)).setSelectedIndex(0, true);
        detail.commandAction(AppResources.okCommand, options);
        assertSame(detail, current());
        assertTrue(new DataTable().getSystemInfo().isFlagBit0());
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
        MIDApp.settings.setFlagBit5(false);
        SettingsForm form = new SettingsForm(4);
        app.showScreen(form);
        ((ChoiceGroup) form.get(0)).setSelectedIndex(0, true);
        form.commandAction(AppResources.saveCommand, form);
        assertTrue(new DataTable().getSystemInfo().isFlagBit5());
    }

    @Test
    public void accountMenuSavesTheSignature() {
        MailConfig account = new MailConfig();
        account.setAccountName("81");
        assertTrue(new DataTable().addRecord("acc81", account) > 0);
        MIDApp.currentAccount = account;
        MenuScreen menu = new MenuScreen();
        app.showScreen(menu);
        menu.setSelected(3);
        menu.commandAction(AppResources.enterCommand, menu);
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
        account.setContactNumber("demo@localhost");
        MIDApp.currentAccount = account;
        MenuScreen menu = new MenuScreen();
        app.showScreen(menu);
        menu.setSelected(0);
        menu.commandAction(AppResources.enterCommand, menu);
        Form form = (Form) current();
        assertEquals(AppResources.accountPropertyTitle, form.getTitle());
        assertEquals(AppResources.addressLabelTxt, form.get(2).getLabel());
        assertEquals("demo@localhost", ((TextField) form.get(2)).getString());
        ((CommandListener) form).commandAction(AppResources.backCommand, form);
        assertSame(menu, current());
    }
}
