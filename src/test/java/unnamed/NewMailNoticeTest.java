package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.synolor.main.MIDApp;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * OK on the new-mail notice opens the notified account's inbox (StartupChecker).
 */
public class NewMailNoticeTest {
    @BeforeClass
    public static void startDevice() throws Exception {
        DeviceTestSupport.startAppWithStoredSettings();
    }

    @Test
    public void okOpensTheInbox() {
        MailConfig account = new MailConfig();
        account.setAccountName("5");
        MIDApp.currentAccount = account;
        Vector mails = new Vector();
        mails.addElement("1");
        MessageScreen notice = new MessageScreen(mails, new StartupChecker(mails, account), null, "me", account);
        MIDApp.instance.showScreen(notice);
        notice.commandAction(AppResources.okCommand, notice);
        assertTrue(MIDApp.instance.getCurrentScreen() instanceof MailListCanvas);
        assertEquals(1, ((MailListCanvas) MIDApp.instance.getCurrentScreen()).category);
    }
}
