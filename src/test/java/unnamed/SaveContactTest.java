package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.List;

import org.junit.Test;

import com.synolor.main.MIDApp;

/**
 * The mail reader offers "save contact" when the descriptor allows the contact book
 * (canAccessPBook: 0, read by MIDApp) and it lists the received mail's sender to be saved.
 */
public class SaveContactTest {
    @Test
    public void readerSavesTheSenderWhenContactsAreAllowed() throws Exception {
        MailItem header = DeviceTestSupport.storeReceivedMail(1, 8, "\"Friend\" <friend@example.org>");
        MIDApp app = MIDApp.instance;

        AppResources.canAccessPBook = false;
        assertFalse(DeviceTestSupport.commands(DeviceTestSupport.openMail(header)).contains(AppResources.saveContactCommand));
        AppResources.canAccessPBook = true;
        MailPageCanvas canvas = DeviceTestSupport.openMail(header);
        assertTrue(DeviceTestSupport.commands(canvas).contains(AppResources.saveContactCommand));
        // the command acts once the first page is laid out
        long end = System.currentTimeMillis() + 10000;
        while (!(app.getCurrentScreen() instanceof AddressPicker) && System.currentTimeMillis() < end) {
            canvas.commandAction(AppResources.saveContactCommand, canvas);
            Thread.sleep(100);
        }
        AddressPicker picker = (AddressPicker) app.getCurrentScreen();
        assertEquals("\"Friend\" <friend@example.org>", picker.getString(0));
    }

    @Test
    public void aBlankAddressOpensAnEmptyNewContact() throws Exception {
        MIDApp app = DeviceTestSupport.startApp();
        Vector addresses = new Vector();
        addresses.addElement("");
        AddressPicker picker = new AddressPicker(1, null, addresses, null);
        picker.setSelectedIndex(0, true);
        picker.commandAction(List.SELECT_COMMAND, picker);
        EditForm form = (EditForm) app.getCurrentScreen();
        // OK with the name left empty asks for a name
        form.commandAction(AppResources.okCommand, form);
        assertEquals(AppResources.enterNameText, ((SelectionCanvas) app.getCurrentScreen()).getContent());
    }
}
