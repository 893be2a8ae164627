package unnamed;

import static org.junit.Assert.assertEquals;

import com.synolor.main.MIDApp;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.io.file.FileSystemRegistry;

import mailserver.MailServer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A file picked on the phone in the compose form is sent with its content: ComposeForm copies it
 * into the mail's folder under the name MailProtocolClient then reads it from.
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
        f.close2();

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

            MailSendCanvas.running = true; // keeps the canvas' own send pass out of the way
            try {
                MailProtocolClient c = new MailProtocolClient((byte) 0, acc);
                assertEquals(0, c.sendMessage(new MailSendCanvas(acc, false), draft));
                c.quit();
            } finally {
                MailSendCanvas.running = false;
            }

            MailProtocolClient c = new MailProtocolClient((byte) 0, acc);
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
            f.close2();
        } finally {
            server.stop();
        }
    }
}
