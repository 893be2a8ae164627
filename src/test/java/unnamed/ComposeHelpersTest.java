package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.synolor.main.MIDApp;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The compose form's tab row and address chooser, the one-field entry form of the filter editor
 * and the mail list's "mark mail" form, in MicroEmulator's device.
 */
public class ComposeHelpersTest {
    private static MIDApp app;

    @BeforeClass
    public static void startDevice() throws Exception {
        app = DeviceTestSupport.startAppWithStoredSettings();
        MailConfig account = new MailConfig();
        account.setAccountName("3");
        MIDApp.currentAccount = account;
    }

    @Test
    public void textEntryFormWritesTheHolderAndCallsBack() {
        final int[] calls = new int[1];
        Action callback = new Action() {
            public void perform() { calls[0]++; }
            public void perform(String arg) { }
        };
        Form back = new Form("back");
        Vector holder = new Vector();
        holder.addElement("");
        TextEntryForm form = new TextEntryForm("t", "old", back, callback, holder, 10);
        ((TextField) form.get(0)).setString("x@y.z");
        form.commandAction(AppResources.okCommand, form);
        assertEquals("x@y.z", holder.elementAt(0));
        assertEquals(1, calls[0]);
        assertSame(back, app.getCurrentScreen());
    }

    @Test
    public void tabBarMovesAndTellsTheForm() {
        final Item[] changed = new Item[1];
        Form form = new Form("compose");
        TabBar tabs = new TabBar(16, form, 3);
        form.append(tabs);
        form.setItemStateListener(new ItemStateListener() {
            public void itemStateChanged(Item item) { changed[0] = item; }
        });
        int[] rect = new int[4];
        assertTrue(tabs.traverse(Canvas.DOWN, 200, 200, rect));
        assertTrue(tabs.traverse(Canvas.LEFT, 200, 200, rect));
        assertEquals(2, tabs.selected);
        assertSame(tabs, changed[0]);
        assertTrue(!tabs.traverse(Canvas.DOWN, 200, 200, rect));
    }

    @Test
    public void markFormMarksTheMailsBeforeTheDay() {
        MailItem[] items = new MailItem[3];
        long[] dates = {1000000000000L, 1300000000000L, 1600000000000L};
        for (int i = 0; i < 3; i++) {
            items[i] = new MailItem();
            items[i].setId(i + 1);
            items[i].setRecipient(String.valueOf(dates[i]));
        }
        AppResources.selectedIds.removeAllElements();
        DateRangeForm form = new DateRangeForm(null, items[2], items, 1, true);
        ((DateField) form.get(1)).setDate(new java.util.Date(1400000000000L));
        form.commandAction(AppResources.okCommand, form);
        assertEquals(2, AppResources.selectedIds.size());
        assertTrue(AppResources.selectedIds.contains("1") && AppResources.selectedIds.contains("2"));
        assertTrue(app.getCurrentScreen() instanceof MailListCanvas);
    }

    @Test
    public void addressChooserFillsTheComposeField() {
        ComposeForm compose = new ComposeForm(null, 10);
        Vector old = new Vector();
        old.addElement("a@b.c");
        AddressPicker picker = new AddressPicker(3, compose, old, compose.toItem);
        app.showScreen(picker);
        picker.setSelectedIndex(0, true);
        picker.commandAction(List.SELECT_COMMAND, picker);
        EditForm add = (EditForm) app.getCurrentScreen();
        ((TextField) add.get(1)).setString("d@e.f");
        add.commandAction(AppResources.okCommand, add);
        assertSame(picker, app.getCurrentScreen());
        picker.commandAction(AppResources.okCommand, picker);
        assertSame(compose, app.getCurrentScreen());
        assertTrue(compose.toItem.getText().indexOf("a@b.c") >= 0);
        assertTrue(compose.toItem.getText().indexOf("d@e.f") >= 0);
    }
}
