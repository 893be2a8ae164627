package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import com.synolor.main.MIDApp;

/**
 * The home screen and a folder's mail list: the Inbox counts follow Read and UnRead,
 * Delete removes the mail, Search lists the mails whose subject holds the word.
 */
public class MailListTest {
    /** Received mails of account 23 in the Inbox, their headers stored and counted as on loading. */
    private static MailItem[] store(int... ids) throws Exception {
        MailItem[] headers = new MailItem[ids.length];
        for (int i = 0; i < ids.length; i++) {
            headers[i] = DeviceTestSupport.storeReceivedMail(ids[i], 23, "friend@example.org");
        }
        MIDApp.entries = headers;
        MIDApp.currentAccount.setAccountName("23");
        MIDApp.currentAccount.setMaxPages(ids.length);
        MIDApp.currentAccount.setSendEnabled(true);
        MIDApp.groups = null;
        MIDApp.resetCounts();
        MIDApp.countItems();
        AppResources.selectedIds.removeAllElements();
        AppResources.savedFocusIndex = 0;
        AppResources.focusIndexCopy = 0;
        new DataTable().saveHeaders("23", headers);
        return headers;
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Runs the command with this label once the screen shows it; returns the next screen (also for ComposeSendTest and UserFolderTest). */
    static Displayable run(Displayable d, String label) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        Command c;
        while ((c = DeviceTestSupport.command(d, label)) == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        ((CommandListener) d).commandAction(c, d);
        while (MIDApp.instance.getCurrentScreen() == d && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return MIDApp.instance.getCurrentScreen();
    }

    private static Displayable show(Displayable d) {
        MIDApp.instance.showScreen(d);
        return d;
    }

    /** Home, Open (the Inbox), the list command with this label, Back; returns the Inbox row. */
    private static String inboxRowAfter(String label) throws Exception {
        Displayable back = run(run(run(show(MIDApp.createHome()), "Open"), label), "Back");
        Vector rows = (Vector) field(back, "lines");
        long end = System.currentTimeMillis() + 10000;
        while (rows.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return (String) rows.elementAt(0);
    }

    @Test
    public void inboxCountFollowsAMailMarkedReadAndBack() throws Exception {
        store(5);
        assertEquals("Inbox(0/1)", inboxRowAfter("Read"));
        assertEquals(2, new DataTable().getHeaders("23")[0].getState());
        assertEquals("Inbox(1/1)", inboxRowAfter("UnRead"));
    }

    @Test
    public void deleteRemovesTheFocusedMailAndItsFiles() throws Exception {
        String dir = store(6, 8)[0].getBasePath() + "Acc23/Mail";
        run(run(show(new MailListCanvas(1, false)), "Delete"), "Back");
        AppResources.focusIndexCopy = 1;
        Displayable inbox = run(run(show(new MailListCanvas(1, false)), "Delete"), "LocalDel");
        assertEquals(6, new DataTable().getHeaders("23")[0].getId());
        run(run(inbox, "Delete"), "LocalDel");
        assertNull(new DataTable().getHeaders("23"));
        FileTool file = new FileTool();
        assertFalse(file.open(dir + "6/mail.bdy", 1) || file.open(dir + "8/mail.bdy", 1));
        file.close();
    }

    @Test
    public void deleteWithAMarkLeftFromAnotherListDeletesTheMarkedMail() throws Exception {
        store(6, 8);
        AppResources.selectedIds.addElement("99");
        AppResources.selectedIds.addElement("6");
        run(run(show(new MailListCanvas(1, false)), "Delete"), "LocalDel");
        assertEquals(8, new DataTable().getHeaders("23")[0].getId());
    }

    /** Search in the Inbox for a word of the subject; returns the subjects the result list shows. */
    private static String found(String word) throws Exception {
        SearchForm form = (SearchForm) run(show(new MailListCanvas(1, false)), "Search");
        ((TextField) form.get(0)).setString(word);
        MailItem[] result = (MailItem[]) field(run(form, "OK"), "items");
        String subjects = "";
        for (int i = 0; i < result.length; i++) {
            subjects += result[i].getSubject();
        }
        return subjects;
    }

    @Test
    public void searchListsTheMailWhoseSubjectHoldsTheWord() throws Exception {
        store(7);
        assertEquals("hello", found("ell"));
        assertEquals("", found("bye"));
    }
}
