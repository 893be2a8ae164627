package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import com.synolor.main.MIDApp;

/** User folders: Move To from the mail list files the mail there; a folder's Delete removes it. */
public class UserFolderTest {
    @Test
    public void pickerOkMovesTheMailToTheFolder() throws Exception {
        MailItem header = DeviceTestSupport.storeReceivedMail(3, 9, "friend@example.org");
        Category work = new Category();
        work.setId(1);
        work.setName("Work");
        MIDApp.groups = new Category[] {work};
        new DataTable().saveCustomFolders(MIDApp.currentAccount.getAccountName(), MIDApp.groups);
        AppResources.selectedIds.removeAllElements();
        MailListCanvas list = new MailListCanvas(1, false, new MailItem[] {header});
        list.commandAction(AppResources.moveCommand, list);
        Displayable picker = MIDApp.instance.getCurrentScreen();
        assertTrue(picker instanceof ItemListScreen);
        ((ItemListScreen) picker).commandAction(AppResources.okCommand, picker);
        long end = System.currentTimeMillis() + 10000;
        while (header.getFolder() != 7 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(7, header.getFolder());
    }

    @Test
    public void deleteFolderRemovesIt() throws Exception {
        DeviceTestSupport.storeReceivedMail(4, 9, "friend@example.org");
        Category a = new Category();
        a.setId(1);
        a.setName("Work");
        Category b = new Category();
        b.setId(2);
        b.setName("Misc");
        MIDApp.groups = new Category[] {a, b};
        String name = MIDApp.currentAccount.getAccountName();
        new DataTable().saveCustomFolders(name, MIDApp.groups);
        FolderForm form = new FolderForm(0, "", null, MIDApp.currentAccount, null);
        form.commandAction(FolderForm.removeItemCommand, (StringItem) ((Form) form).get(0));
        MessageScreen confirm = (MessageScreen) MIDApp.instance.getCurrentScreen();
        confirm.commandAction(AppResources.actionCommand, confirm);
        Category[] left = new DataTable().getCustomFolders(name);
        assertEquals(1, left.length);
        assertEquals("Misc", left[0].getName());
    }
}
