package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import mailserver.MailServer;

import org.junit.Test;

import com.synolor.main.MIDApp;

/**
 * User folders: Move To from the mail list files the mail there; a folder's Delete removes it;
 * New and the folder's edit add and rename one, refusing an empty, a system or a used name; a rule
 * from the rule editor files an arriving mail into its folder.
 */
public class UserFolderTest {
    /** Types the name into the folder name form and saves it; returns the screen shown next. */
    private static Displayable save(FolderForm form, String name) throws Exception {
        ((TextField) form.get(0)).setString(name);
        form.commandAction(DeviceTestSupport.command(form, "Save"), form);
        return MIDApp.instance.getCurrentScreen();
    }

    /** Stores the one folder "Work" (id 1) as the current account's user folders. */
    private static void storeWorkFolder() {
        Category work = new Category();
        work.setId(1);
        work.setName("Work");
        MIDApp.groups = new Category[] {work};
        new DataTable().saveCustomFolders(MIDApp.currentAccount.getAccountName(), MIDApp.groups);
    }

    /** The folder list of the current account with the one folder "Work" stored. */
    private static FolderForm workFolder() {
        storeWorkFolder();
        return new FolderForm(0, "", "", MIDApp.currentAccount, null);
    }

    @Test
    public void pickerOkMovesTheMailToTheFolder() throws Exception {
        MailItem header = DeviceTestSupport.storeReceivedMail(3, 9, "friend@example.org");
        storeWorkFolder();
        AppResources.selectedIds.removeAllElements();
        AppResources.focusIndexCopy = 0;
        AppResources.topIndexCopy = 0;
        // Move waits until the list's own thread has loaded the mails and shows the command
        Displayable picker = MailListTest.run(new MailListCanvas(1, false, new MailItem[] {header}),
                AppResources.moveCommand.getLabel());
        assertTrue(picker instanceof ItemListScreen);
        ((ItemListScreen) picker).commandAction(AppResources.okCommand, picker);
        long end = System.currentTimeMillis() + 10000;
        while (header.getFolder() != 7 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(7, header.getFolder());
        // the mark the list put on the moved mail is dropped, so a later Delete takes the focused mail
        while (!(MIDApp.instance.getCurrentScreen() instanceof SelectionCanvas) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(AppResources.selectedIds.isEmpty());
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

    @Test
    public void newFolderIsAddedAndRenamed() throws Exception {
        DeviceTestSupport.storeReceivedMail(5, 9, "friend@example.org");
        FolderForm folders = workFolder();
        folders.commandAction(DeviceTestSupport.command(folders, "New"), folders);
        folders = (FolderForm) save((FolderForm) MIDApp.instance.getCurrentScreen(), "Misc");
        String name = MIDApp.currentAccount.getAccountName();
        assertEquals("Misc", new DataTable().getCustomFolders(name)[1].getName());
        folders.commandAction(FolderForm.editItemCommand, (StringItem) folders.get(1));
        save((FolderForm) MIDApp.instance.getCurrentScreen(), "Jobs");
        Category[] stored = new DataTable().getCustomFolders(name);
        assertEquals(2, stored.length);
        assertEquals("Jobs", stored[1].getName());
    }

    @Test
    public void emptySystemAndUsedNamesAreRefused() throws Exception {
        DeviceTestSupport.storeReceivedMail(6, 9, "friend@example.org");
        FolderForm folders = workFolder();
        folders.commandAction(DeviceTestSupport.command(folders, "New"), folders);
        FolderForm add = (FolderForm) MIDApp.instance.getCurrentScreen();
        assertEquals(AppResources.folderNameNullText, ((SelectionCanvas) save(add, " ")).getContent());
        assertEquals(AppResources.folderExistsSysText, ((SelectionCanvas) save(add, "Inbox")).getContent());
        assertEquals(AppResources.folderExistedText, ((SelectionCanvas) save(add, "Work")).getContent());
        assertEquals(1, new DataTable().getCustomFolders(MIDApp.currentAccount.getAccountName()).length);
    }

    @Test
    public void ruleFilesAnArrivingMailIntoItsFolder() throws Exception {
        DeviceTestSupport.storeReceivedMail(7, 9, "friend@example.org");
        MailServer server = DeviceTestSupport.startMailServer(false);
        try {
            MIDApp.currentAccount = DeviceTestSupport.account(server, "72", "demo@localhost", "demo");
            FolderForm folders = workFolder();
            folders.commandAction(FolderForm.listCommand, (StringItem) folders.get(0));
            List rules = (List) MIDApp.instance.getCurrentScreen();
            folders.commandAction(DeviceTestSupport.command(rules, "Add"), rules);
            FolderForm rule = (FolderForm) MIDApp.instance.getCurrentScreen();
            ((TextField) rule.get(2)).setString("friend@");
            rule.commandAction(DeviceTestSupport.command(rule, "Save"), rule);

            MailProtocolClient c = new MailProtocolClient((byte) 0, MIDApp.currentAccount);
            c.fetchMail(new SyncScreen(false, c));
            MailItem[] stored = new DataTable().getHeaders("72");
            assertEquals(2, stored.length);
            for (int i = 0; i < stored.length; i++) {
                assertEquals(stored[i].getSubject(), stored[i].getSubject().startsWith("Notes") ? 7 : 1, stored[i].getFolderId());
            }
        }
        finally {
            server.stop();
        }
    }
}
