package unnamed;

import static org.junit.Assert.assertTrue;

import com.synolor.main.MIDApp;

import org.junit.Test;

/**
 * The mail count limits: one value for the mail total and one for the mails of an account.
 */
public class MailLimitsTest {
    @Test
    public void composeFromTheHomeScreenWithTwelveStoredMails() throws Exception {
        DeviceTestSupport.startWithMailFolder();
        new MIDApp();
        MIDApp.settings = new DataTable().getSystemInfo();
        MIDApp.settings.setTotalMailCount(12);
        MIDApp.currentAccount = new MailConfig();
        MIDApp.currentAccount.setMaxPages(12);
        FolderListScreen home = new FolderListScreen();
        MIDApp.instance.showScreen(home);
        home.commandAction(AppResources.composeCommand, home);
        assertTrue(MIDApp.instance.getCurrentScreen() instanceof ComposeForm);
    }
}
