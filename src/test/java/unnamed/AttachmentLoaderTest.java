package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.synolor.main.MIDApp;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The attachment download screen: a cancelled download goes back to the attachment list that
 * started it, through MailProtocolClient's own cancel checks.
 */
public class AttachmentLoaderTest {
    private static MIDApp app;

    @BeforeClass
    public static void startDevice() throws Exception {
        app = DeviceTestSupport.startAppWithStoredSettings();
        MIDApp.currentAccount = new MailConfig();
    }

    @Test
    public void cancelledDownloadReturnsToTheList() throws Exception {
        Account mail = new Account();
        MailAccount attachment = new MailAccount();
        attachment.setUser("notes.txt");
        attachment.setPassword("txt");
        AttachmentList list = new AttachmentList(mail);
        app.setPendingScreen(list);
        AttachmentLoader loader = new AttachmentLoader(mail, attachment);
        loader.commandAction(AppResources.cancelCommand, loader);
        assertEquals(AppResources.cancellingText, loader.titleText);
        loader.load();
        for (int i = 0; i < 50 && app.getCurrentScreen() != list; i++) {
            Thread.sleep(100);
        }
        assertSame(list, app.getCurrentScreen());
    }
}
