package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.synolor.main.MIDApp;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import mailserver.MailServer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A file picked on the phone in the compose form is sent with its content: ComposeForm copies it
 * into the mail's folder under the name MailProtocolClient then reads it from. The Outbox sends a
 * queued mail, a saved draft opens again, Sent's Resend opens a copy.
 */
public class ComposeSendTest {
    private static String dir;

    @BeforeClass
    public static void startDevice() throws Exception {
        dir = DeviceTestSupport.startWithMailFolder();
        new MIDApp();
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = ComposeForm.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void sendsTheContentOfAFilePickedOnThePhone() throws Exception {
        String root = (String) FileSystemRegistry.listRoots().nextElement();
        MIDApp.settings = new MailSettings();
        MIDApp.settings.setFolder(dir);
        FileTool f = new FileTool();
        f.open("/" + root + "pick.txt", 3);
        f.write("picked on the phone".getBytes());
        f.close();

        MailServer server = DeviceTestSupport.startMailServer(false);
        try {
            MailConfig acc = DeviceTestSupport.account(server, "51", "demo@localhost", "demo");
            MIDApp.currentAccount = acc;

            ComposeForm form = new ComposeForm(null, 10);
            FileEntry picked = new FileEntry();
            picked.setPath(root + "pick.txt");
            picked.setSize(19);
            ((Vector) field(form, "pendingFiles")).addElement(picked);
            form.perform();
            Account draft = (Account) field(form, "draft");
            draft.setRecipients("<demo@localhost>");
            draft.setSubject("Picked");

            MailProtocolClient c = new MailProtocolClient((byte) 0, acc);
            assertEquals(0, c.sendMessage(DeviceTestSupport.idleSendScreen(acc), draft));
            c.quit();

            c = new MailProtocolClient((byte) 0, acc);
            Vector mails = (Vector) c.fetchMail(new SyncScreen(false, c)).get("mail");
            Account sent = (Account) mails.lastElement();
            assertEquals("Picked", sent.getSubject());
            MailAccount att = sent.getAttachments()[0];
            att.setPassword("original");
            c = new MailProtocolClient((byte) 0, acc);
            assertEquals(0, c.uploadAttachment(sent, att, null));
            c.quit();
            f = new FileTool();
            f.open(att.getBasePath() + "Acc51/Mail" + sent.getMailId() + "/" + att.getHost() + "." + att.getAddress(), 1);
            assertEquals("picked on the phone", new String(f.readAll()));
            f.close();
        } finally {
            server.stop();
        }
    }

    /** The program with this account and no mails. */
    private static void use(MailConfig acc) {
        MIDApp.settings = new MailSettings();
        MIDApp.settings.setFolder(dir);
        MIDApp.currentAccount = acc;
        MIDApp.entries = null;
        MIDApp.groups = null;
        MIDApp.resetCounts();
        AppResources.focusIndexCopy = 0;
    }

    /** The composer's n-th text field: 0 the subject, 1 the body. */
    private static TextField text(ComposeForm form, int n) {
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof TextField && n-- == 0) {
                return (TextField) form.get(i);
            }
        }
        return null;
    }

    private static Displayable show(Displayable d) {
        MIDApp.instance.showScreen(d);
        return d;
    }

    /** Waits until the send pass shown on screen has ended. */
    private static void sendPassEnds() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        Displayable d;
        while (!((d = MIDApp.instance.getCurrentScreen()) instanceof MailSendCanvas
                && DeviceTestSupport.command(d, "Cancel") == null && !MailSendCanvas.running)
                && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
    }

    @Test
    public void queuedMailIsSentWhenTheServerAnswers() throws Exception {
        MailServer server = DeviceTestSupport.startMailServer(false);
        MailConfig acc = DeviceTestSupport.account(server, "53", "demo@localhost", "demo");
        server.stop();
        use(acc);
        ComposeForm form = new ComposeForm(null, 10);
        Vector to = new Vector();
        to.addElement("<demo@localhost>");
        AddressPicker picker = new AddressPicker(3, form, to, form.toItem);
        picker.commandAction(DeviceTestSupport.command(picker, "OK"), picker);
        text(form, 0).setString("Queued");
        MailListTest.run(form, "Send");
        sendPassEnds();
        assertEquals(2, MIDApp.entries[0].getFolderType());

        server.start(acc.getServerPort(), acc.getProxyPort(), -1, -1, -1);
        try {
            MailListTest.run(show(new MailListCanvas(2, false)), "Send");
            sendPassEnds();
            assertEquals(3, MIDApp.entries[0].getFolderType());
            MailProtocolClient c = new MailProtocolClient((byte) 0, acc);
            Vector mails = (Vector) c.fetchMail(new SyncScreen(false, c)).get("mail");
            assertEquals("Queued", ((Account) mails.lastElement()).getSubject());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aSecondSendScreenLeavesTheRunningPassItsQueue() throws Exception {
        MailItem[] queue = {new MailItem()};
        MailSendTask.accountList = queue;
        DeviceTestSupport.idleSendScreen(new MailConfig());
        Thread.sleep(300);
        assertSame(queue, MailSendTask.accountList);
        MailSendTask.accountList = null;
    }

    @Test
    public void savedDraftOpensAgainInTheComposer() throws Exception {
        MailConfig acc = new MailConfig();
        acc.setAccountName("54");
        acc.setSendEnabled(true);
        use(acc);
        ComposeForm form = (ComposeForm) MailListTest.run(show(MIDApp.createHome()), "Compose");
        text(form, 0).setString("Plans");
        text(form, 1).setString("see you at eight");
        MailListTest.run(form, "Save");
        ComposeForm again = (ComposeForm) MailListTest.run(show(new MailListCanvas(4, false)), "Open");
        assertEquals("Plans", text(again, 0).getString());
        assertEquals("see you at eight", text(again, 1).getString());
    }

    @Test
    public void resendFromSentOpensACopyInTheComposer() throws Exception {
        MailItem header = DeviceTestSupport.storeReceivedMail(5, 55, "friend@example.org");
        header.setFolderId(3);
        AppResources.focusIndexCopy = 0;
        ComposeForm copy = (ComposeForm) MailListTest.run(show(new MailListCanvas(3, false)), "Resend");
        assertEquals("me@example.org;", copy.toItem.getText());
        assertEquals("hello", text(copy, 0).getString());
        assertEquals("hi", text(copy, 1).getString());
    }
}
