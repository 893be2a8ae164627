package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.synolor.main.MIDApp;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import mailserver.MailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MailProtocolClient against the mail server stand-in (stubs/mailserver): fetch of the seed mail,
 * attachment download, send with an attachment, forward on the server, a refused password, a
 * fetch over TLS and through the CONNECT gateway, and the account menu's filter editor saving its
 * rules (XSET FILTER) and reading them back (XGET FILTER).
 */
public class MailProtocolClientTest {
    private MailServer server;

    @BeforeClass
    public static void startDevice() throws Exception {
        String dir = DeviceTestSupport.startWithMailFolder();
        MIDApp.settings = new MailSettings();
        MIDApp.settings.setFolder(dir);
    }

    @Before
    public void startServer() throws Exception {
        server = DeviceTestSupport.startMailServer(true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private MailConfig account(String name, String password) {
        return DeviceTestSupport.account(server, name, "demo@localhost", password);
    }

    /** Fetches and returns the mails by subject; the status must be the expected count. */
    private static Hashtable fetch(MailConfig acc, int expected) {
        MailProtocolClient c = new MailProtocolClient((byte) 0, acc);
        Hashtable res = c.fetchMail(new SyncScreen(false, c));
        assertEquals(new Integer(expected), res.get(AppResources.statusKey));
        Hashtable bySubject = new Hashtable();
        Vector v = (Vector) res.get("mail");
        for (int i = 0; i < v.size(); i++) {
            bySubject.put(((Account) v.elementAt(i)).getSubject(), v.elementAt(i));
        }
        return bySubject;
    }

    private static byte[] read(Account mail, MailAccount att, String suffix) {
        FileTool f = new FileTool();
        String path = att.getBasePath() + "Acc" + mail.getAccountId() + "/Mail" + mail.getMailId() + "/" + att.getHost() + "."
                + att.getAddress() + suffix;
        assertTrue(path, f.open(path, 1));
        byte[] data = f.readAll();
        f.close();
        return data;
    }

    private static MailAccount download(MailConfig acc, Account mail, int index, String variant) {
        MailAccount att = mail.getAttachments()[index];
        att.setPassword(variant);
        MailProtocolClient c = new MailProtocolClient((byte) 0, acc);
        assertEquals(0, c.uploadAttachment(mail, att, null));
        c.quit();
        return att;
    }

    @Test
    public void fetchesSeedMailAndDownloadsItsAttachments() {
        MailConfig acc = account("41", "demo");
        Hashtable mails = fetch(acc, 2);
        Account mail = (Account) mails.get("Notes and a picture");
        assertNotNull(mail);
        assertTrue(mail.getBody(), mail.getBody().startsWith("Hi,"));
        assertEquals(2, mail.getAttachments().length);
        assertEquals("notes.txt", mail.getAttachments()[0].getUser());
        assertEquals("2", mail.getAttachments()[1].getHost());
        // "disc" took both: a second fetch finds nothing new
        fetch(acc, 0);

        MailAccount notes = download(acc, mail, 0, "txt");
        assertTrue(new String(read(mail, notes, ".txt")).indexOf("Meeting notes") > 0);
        byte[] jpeg = read(mail, download(acc, mail, 1, "-jpg"), ".jpg");
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);
    }

    @Test
    public void sendsWithAnAttachmentAndForwardsOnTheServer() throws Exception {
        MailConfig acc = account("42", "demo");
        Account orig = (Account) fetch(acc, 2).get("Notes and a picture");
        MailAccount notes = download(acc, orig, 0, "ORIGINAL");

        Account mail = new Account();
        mail.setAccountId(orig.getAccountId());
        mail.setId(orig.getMailId());
        mail.setRecipients("<demo@localhost>");
        mail.setSubject("Report");
        mail.setBody("The report is attached.");
        mail.setAttachments(new MailAccount[] {notes});
        Account fwd = new Account();
        fwd.setComposeMode((byte) 4);
        fwd.setMessageId(orig.getMessageId());
        fwd.setRecipients("<demo@localhost>");

        MailSendCanvas progress = DeviceTestSupport.idleSendScreen(acc);
        MailProtocolClient c = new MailProtocolClient((byte) 0, acc);
        assertEquals(0, c.sendMessage(progress, mail));
        assertEquals(0, c.sendMessage(progress, fwd));
        c.quit();

        Hashtable mails = fetch(acc, 2);
        Account sent = (Account) mails.get("Report");
        assertEquals("The report is attached.", sent.getBody());
        assertEquals("notes.txt", sent.getAttachments()[0].getUser());
        assertEquals(2, ((Account) mails.get("Fw: Notes and a picture")).getAttachments().length);
    }

    @Test
    public void refusesAWrongPassword() {
        MailProtocolClient c = new MailProtocolClient((byte) 0, account("43", "wrong"));
        assertEquals(-4, c.login(null, null, null, false));
    }

    @Test
    public void fetchesOverTlsAndThroughTheGateway() {
        MailConfig acc = account("44", "demo");
        acc.setConnectionMode((byte) 0);
        acc.setServerPort(server.getPopsPort());
        fetch(acc, 2);

        MailConfig wap = account("45", "demo");
        wap.setServiceName("cmwap");
        wap.setSignature("127.0.0.1");
        wap.setGatewayPort(server.getGatewayPort());
        MailProtocolClient c = new MailProtocolClient((byte) 0, wap);
        assertEquals(0, c.login(null, null, null, false));
        c.quit();
    }

    /** Opens the mail filter from the account menu, answering OK to loading the rules. */
    private static RecipientEditor openFilter(MenuScreen menu) throws Exception {
        menu.setSelected(5);
        menu.commandAction(DeviceTestSupport.command(menu, "Enter"), menu);
        Displayable ask = MIDApp.instance.getCurrentScreen();
        ((MessageScreen) ask).commandAction(DeviceTestSupport.command(ask, "OK"), ask);
        for (int i = 0; i < 100 && !(MIDApp.instance.getCurrentScreen() instanceof RecipientEditor); i++) {
            Thread.sleep(100);
        }
        return (RecipientEditor) MIDApp.instance.getCurrentScreen();
    }

    /** Moves the editor's focus down the given times and selects; returns the entry form shown. */
    private static TextEntryForm select(RecipientEditor editor, int downs) throws Exception {
        for (int i = 0; i < downs; i++) {
            editor.keyReleased(AppResources.keyDown);
        }
        editor.commandAction(DeviceTestSupport.command(editor, "Select"), editor);
        return (TextEntryForm) MIDApp.instance.getCurrentScreen();
    }

    @Test
    public void filterEditorSavesItsRulesAndReadsThemBack() throws Exception {
        new MIDApp();
        MIDApp.currentAccount = account("46", "demo");
        MenuScreen menu = new MenuScreen();
        MIDApp.instance.showScreen(menu);
        RecipientEditor editor = openFilter(menu);
        // past the two tabs (Edit and Delete are off with no rules) to Add
        TextEntryForm add = select(editor, 3);
        ((TextField) add.get(0)).setString("spam@example.org");
        add.commandAction(DeviceTestSupport.command(add, "OK"), add);
        editor.commandAction(DeviceTestSupport.command(editor, "Save"), editor);
        for (int i = 0; i < 100 && MIDApp.instance.getCurrentScreen() != menu; i++) {
            Thread.sleep(100);
        }
        // the rule read back is selected, so the third step down is Edit
        TextEntryForm edit = select(openFilter(menu), 3);
        assertEquals("spam@example.org", ((TextField) edit.get(0)).getString());
    }
}
