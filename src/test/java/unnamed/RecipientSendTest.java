package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.synolor.main.MIDApp;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import mailserver.MailServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Recipients that reach the compose form without brackets are sent to: one picked from the
 * contact book and the Cc that Reply All copies from a received mail.
 */
public class RecipientSendTest {
    private static MailServer server;

    @BeforeClass
    public static void start() throws Exception {
        String dir = DeviceTestSupport.startWithMailFolder();
        new MIDApp();
        MIDApp.settings = new MailSettings();
        MIDApp.settings.setFolder(dir);
        server = DeviceTestSupport.startMailServer(false);
        server.addUser("carol@localhost", "carol");
        MIDApp.currentAccount = account("demo@localhost", "demo");
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private static MailConfig account(String address, String password) {
        return DeviceTestSupport.account(server, "52", address, password);
    }

    private static Object field(Object o, Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Sends the form as the Send command stores it; returns the subjects in the user's mailbox. */
    private static Vector sendAndFetch(ComposeForm form, String user, String password) throws Exception {
        MailSendCanvas.running = true; // keeps the send task out of the way
        try {
            form.commandAction(AppResources.sendCommand, form);
        } finally {
            MailSendCanvas.running = false;
        }
        MailProtocolClient c = new MailProtocolClient((byte) 0, MIDApp.currentAccount);
        c.sendMessage(DeviceTestSupport.idleSendScreen(MIDApp.currentAccount), (Account) field(form, ComposeForm.class, "draft"));
        c.quit();
        c = new MailProtocolClient((byte) 0, account(user, password));
        Vector mails = (Vector) c.fetchMail(new SyncScreen(false, c)).get("mail");
        Vector subjects = new Vector();
        for (int i = 0; mails != null && i < mails.size(); i++) {
            subjects.addElement(((Account) mails.elementAt(i)).getSubject());
        }
        return subjects;
    }

    @Test
    public void contactPickedFromTheBookReceivesTheMail() throws Exception {
        System.setProperty("pim.contacts", File.createTempFile("contacts", ".txt").getPath());
        ContactInfo friend = new ContactInfo();
        friend.setDisplayName("Friend");
        friend.setPhones(new String[] {"friend@localhost"});
        ContactStore.openContactList();
        ContactStore.addContact(friend);
        ContactStore.closeContactList();

        ComposeForm form = new ComposeForm(null, 10);
        AddressPicker picker = new AddressPicker(3, form, new Vector(), form.toItem);
        picker.commandAction((Command) field(picker, AddressPicker.class, "addressBookCommand"), picker);
        long end = System.currentTimeMillis() + 10000;
        while (AddressPicker.state == 2 && picker.size() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        picker.setSelectedIndex(0, true);
        picker.commandAction(List.SELECT_COMMAND, picker);
        picker.commandAction(AppResources.okCommand, picker);
        ((TextField) field(form, ComposeForm.class, "subjectField")).setString("Picked");

        assertTrue(sendAndFetch(form, "friend@localhost", "friend").contains("Picked"));
    }

    @Test
    public void replyAllSendsToTheBareCc() throws Exception {
        Account original = new Account();
        original.setFrom("\"Friend\" <friend@localhost>");
        original.setTo("<demo@localhost>");
        original.setCc("carol@localhost");
        original.setSubject("Party");
        original.setBody("hi");
        ComposeForm form = new ComposeForm(original, 17);

        assertTrue(sendAndFetch(form, "carol@localhost", "carol").contains("Re:Party"));
    }

    @Test
    public void replyAndForwardCutALongBodyToTheFieldSize() throws Exception {
        Account original = new Account();
        original.setFrom("<friend@localhost>");
        original.setTo("<demo@localhost>");
        original.setSubject("Long");
        original.setBody(new String(new char[AppResources.maxBodyLength + 100]).replace('\0', 'a'));
        ComposeForm reply = new ComposeForm(original, 11);
        ComposeForm forward = new ComposeForm(original, 12);

        assertEquals(AppResources.maxBodyLength, ((TextField) field(reply, ComposeForm.class, "bodyField")).getString().length());
        assertEquals(AppResources.maxBodyLength, ((TextField) field(forward, ComposeForm.class, "bodyField")).getString().length());
    }
}
