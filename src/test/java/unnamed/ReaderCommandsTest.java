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
