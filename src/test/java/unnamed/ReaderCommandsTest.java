package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import com.synolor.main.MIDApp;

/**
 * The mail reader's menu for a received mail: each entry's label names what it does (Reply
 * answers the sender, Forward asks how to forward), and nothing reads Compose, Drafts or Send.
 */
public class ReaderCommandsTest {
    private static Displayable run(MIDApp app, MailPageCanvas canvas, Command c, Class shown) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!shown.isInstance(app.getCurrentScreen()) && System.currentTimeMillis() < end) {
            canvas.commandAction(c, canvas);
            Thread.sleep(100);
        }
        return app.getCurrentScreen();
    }

    /** Gives the reader the command with this label until it opens another screen, and returns that. */
    private static Displayable choose(MailPageCanvas canvas, String label) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (MIDApp.instance.getCurrentScreen() == canvas && System.currentTimeMillis() < end) {
            canvas.commandAction(DeviceTestSupport.command(canvas, label), canvas);
            Thread.sleep(100);
        }
        return MIDApp.instance.getCurrentScreen();
    }

    /** The info page lines of the reader the command opened, once its loader has laid them out. */
    private static String shownLines(Displayable reader) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (((MailPageCanvas) reader).isLoading() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return String.join("|", ((MailPageCanvas) reader).getLines());
    }

    @Test
    public void nextTwiceThenBackPutsTheListCursorOnTheLastMailShown() throws Exception {
        MailItem[] mails = {DeviceTestSupport.storeReceivedMail(5, 9, "a@example.org"),
                DeviceTestSupport.storeReceivedMail(6, 9, "b@example.org"), DeviceTestSupport.storeReceivedMail(7, 9, "c@example.org")};
        MIDApp.entries = mails;
        // as the mail list leaves them when it opens its first mail
        AppResources.focusIndexCopy = 0;
        AppResources.topIndexCopy = 0;
        MailPageCanvas reader = new MailPageCanvas(mails, 0, false);
        reader = (MailPageCanvas) choose(reader, "Next");
        reader = (MailPageCanvas) choose(reader, "Next");
        assertEquals(2, ((MailListCanvas) choose(reader, "Back")).getSelected());
    }

    @Test
    public void showCurrentAndShowAllSwitchTheAttachmentLinesOfTheInfoPage() throws Exception {
        MailItem header = DeviceTestSupport.storeReceivedMail(8, 9, "friend@example.org");
        header.setStatus((byte) 1);
        MailAccount[] attachments = {new MailAccount(), new MailAccount()};
        attachments[0].setUser("notes.txt");
        attachments[1].setUser("picture.png");
        FileTool file = new FileTool();
        assertTrue(file.open(header.getRootPath() + "Acc9/Mail8/E0.bdy", 3) && file.write(MailCodec.serialize(attachments)));
        file.close();
        MIDApp.currentAccount.setAccountName("22");
        new DataTable().addRecord("acc22", MIDApp.currentAccount);

        MailPageCanvas reader = (MailPageCanvas) choose(DeviceTestSupport.openMail(header), "Show Current");
        String lines = shownLines(reader);
        assertTrue(lines, lines.contains("2 items") && !lines.contains("picture.png"));
        assertTrue(new DataTable().getAccount("22").isGroupView());
        lines = shownLines(choose(reader, "Show All"));
        assertTrue(lines, lines.contains("notes.txt") && lines.contains("picture.png"));
    }

    @Test
    public void fontChoiceIsKeptInTheSettings() throws Exception {
        MailItem header = DeviceTestSupport.storeReceivedMail(4, 9, "friend@example.org");
        MIDApp.settings = new DataTable().getSystemInfo();
        MIDApp.settings.setFontSize((byte) 0);
        new DataTable().updateRecord("sys", MIDApp.settings, 1);
        choose(DeviceTestSupport.openMail(header), "large font");
        assertEquals(-128, new DataTable().getSystemInfo().getFontSize());
    }

    @Test
    public void receivedMailMenuDoesWhatItSays() throws Exception {
        MailItem header = DeviceTestSupport.storeReceivedMail(2, 9, "friend@example.org");
        MIDApp app = MIDApp.instance;

        MailPageCanvas canvas = new MailPageCanvas(new MailItem[] {header}, 0, false);
        assertTrue(DeviceTestSupport.command(canvas, "Reply All") != null && DeviceTestSupport.command(canvas, "Delete") != null);
        assertFalse(DeviceTestSupport.command(canvas, "Compose") != null || DeviceTestSupport.command(canvas, "Drafts") != null || DeviceTestSupport.command(canvas, "Send") != null);

        Form reply = (Form) run(app, canvas, DeviceTestSupport.command(canvas, "Reply"), ComposeForm.class);
        String subject = null;
        for (int i = 0; i < reply.size(); i++) {
            if (reply.get(i) instanceof TextField && subject == null) {
                subject = ((TextField) reply.get(i)).getString();
            }
        }
        assertEquals("Re:hello", subject);

        List forward = (List) run(app, canvas, DeviceTestSupport.command(canvas, "Forward"), ItemListScreen.class);
        assertEquals("Forward type", forward.getTitle());
        assertEquals("Forward Directly", forward.getString(0));
    }
}
