package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;

import com.synolor.main.MIDApp;

/**
 * The mail reader offers "save contact" when the descriptor allows the contact book
 * (canAccessPBook: 0, read by MIDApp) and it lists the received mail's sender to be saved.
 */
public class SaveContactTest {
    private static Vector commands(Displayable d) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector) m.invoke(d);
    }

    private static MailPageCanvas open(MailItem header) throws Exception {
        MailPageCanvas canvas = new MailPageCanvas(new MailItem[] {header}, 0, false);
        long end = System.currentTimeMillis() + 10000;
        while (canvas.isLoading() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return canvas;
    }

    @Test
    public void readerSavesTheSenderWhenContactsAreAllowed() throws Exception {
        MailItem header = DeviceTestSupport.storeReceivedMail(1, 8, "\"Friend\" <friend@example.org>");
        MIDApp app = MIDApp.instance;

        AppResources.canAccessPBook = false;
        assertFalse(commands(open(header)).contains(AppResources.saveContactCommand));
        AppResources.canAccessPBook = true;
        MailPageCanvas canvas = open(header);
        assertTrue(commands(canvas).contains(AppResources.saveContactCommand));
        // the command acts once the first page is laid out
        long end = System.currentTimeMillis() + 10000;
        while (!(app.getCurrentScreen() instanceof AddressPicker) && System.currentTimeMillis() < end) {
            canvas.commandAction(AppResources.saveContactCommand, canvas);
            Thread.sleep(100);
        }
        AddressPicker picker = (AddressPicker) app.getCurrentScreen();
        assertEquals("\"Friend\" <friend@example.org>", picker.getString(0));
    }
}
