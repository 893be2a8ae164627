package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.synolor.main.MIDApp;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import mailserver.MailServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An attachment's list: saving it where the file already is or with no received copy, the Level 2
 * format form, and for the seed mail's picture fetched from the mail server stand-in: viewing and
 * zooming it, downloading it again and deleting it.
 */
public class AttachmentChoicesTest {
    private static String dir;

    @BeforeClass
    public static void startDevice() throws Exception {
        dir = DeviceTestSupport.startWithMailFolder();
        new MIDApp();
        MIDApp.settings = new MailSettings();
        MIDApp.currentAccount = new MailConfig();
        MIDApp.settings.setFolder(dir);
        AppConfig.platform = 2;
    }

    private MailServer server;
    private Account mail;
    private MailAccount picture;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Fetches the seed mails for a new account on the stand-in (with the picture downloaded as
     * jpg if asked) and opens the picture mail's attachment list from the reader, picture chosen.
     */
    private AttachmentList pictureList(String name, boolean downloaded) throws Exception {
        server = DeviceTestSupport.startMailServer(false);
        MIDApp.currentAccount = DeviceTestSupport.account(server, name, "demo@localhost", "demo");
        MailProtocolClient c = new MailProtocolClient((byte) 0, MIDApp.currentAccount);
        Vector mails = (Vector) c.fetchMail(new SyncScreen(false, c)).get("mail");
        for (int i = 0; i < mails.size(); i++) {
            if (((Account) mails.elementAt(i)).hasAttachments()) {
                mail = (Account) mails.elementAt(i);
            }
        }
        picture = mail.getAttachments()[1];
        if (downloaded) {
            picture.setPassword("-jpg");
            c = new MailProtocolClient((byte) 0, MIDApp.currentAccount);
            assertEquals(0, c.uploadAttachment(mail, picture, null));
            c.quit();
        }
        MailPageCanvas reader = DeviceTestSupport.openMail(MIDApp.entries[0]);
        Command detail = DeviceTestSupport.command(reader, "Attachment Detail");
        // the reader takes commands once its first page is laid out
        for (int i = 0; i < 100 && !(MIDApp.instance.getCurrentScreen() instanceof AttachmentList); i++) {
            reader.commandAction(detail, reader);
            Thread.sleep(100);
        }
        AttachmentList list = (AttachmentList) MIDApp.instance.getCurrentScreen();
        list.setSelectedIndex(1, true);
        return list;
    }

    /** The downloaded picture's file, named by the jpg it was converted to. */
    private String pictureFile() {
        return picture.getBasePath() + "Acc" + mail.getAccountId() + "/Mail" + mail.getMailId() + "/" + picture.getHost() + ".png.jpg";
    }

    /** Waits until the viewer shows and has read its file; returns the picture it shows. */
    private static Image shownPicture() throws Exception {
        for (int i = 0; i < 100 && !(MIDApp.instance.getCurrentScreen() instanceof ContentViewCanvas
                && ((ContentViewCanvas) MIDApp.instance.getCurrentScreen()).loaded); i++) {
            Thread.sleep(100);
        }
        Field shown = ContentViewCanvas.class.getDeclaredField("scaledImage");
        shown.setAccessible(true);
        return (Image) shown.get(MIDApp.instance.getCurrentScreen());
    }

    @Test
    public void savingSaysWhenTheFileExistsOrTheAttachmentIsNotReceived() throws Exception {
        FileTool file = new FileTool();
        assertTrue(file.open(dir + "notes.txt", 3));
        file.close();
        AttachmentList list = new AttachmentList(new Account());
        list.current.setUser("notes.txt");
        list.current.setPassword("original");
        Field chosen = AttachmentList.class.getDeclaredField("pathInput");
        chosen.setAccessible(true);
        ((Vector) chosen.get(list)).addElement(dir);
        list.perform();
        assertEquals(AppResources.fileExistsText, ((SelectionCanvas) MIDApp.instance.getCurrentScreen()).getContent());

        // an attachment with no cached copy leaves no empty file behind
        list.current.setUser("missing.txt");
        ((Vector) chosen.get(list)).addElement(dir);
        list.perform();
        assertEquals(AppResources.attachmentNotCachedMessage, ((SelectionCanvas) MIDApp.instance.getCurrentScreen()).getContent());
        assertFalse(file.open(dir + "missing.txt", 1));
    }

    @Test
    public void formatFormFirstChoiceIsTheOriginal() {
        AttachmentList list = new AttachmentList(new Account());
        list.current.setAddress("doc");
        FileTypeForm form = new FileTypeForm("doc", list, list);
        ((ChoiceGroup) form.get(0)).setSelectedIndex(0, true);
        form.commandAction(AppResources.okCommand, form);
        assertEquals("original", list.current.getPassword());
    }

    @Test
    public void pictureIsDownloadedShownAndZoomedIn() throws Exception {
        AttachmentList list = pictureList("61", false);
        list.commandAction(List.SELECT_COMMAND, list);
        int width = shownPicture().getWidth();
        ContentViewCanvas viewer = (ContentViewCanvas) MIDApp.instance.getCurrentScreen();
        viewer.commandAction(DeviceTestSupport.command(viewer, "Zoom In"), viewer);
        assertEquals(width * 125 / 100, shownPicture().getWidth());
    }

    @Test
    public void reloadDownloadsThePictureAgain() throws Exception {
        AttachmentList list = pictureList("62", true);
        FileTool file = new FileTool();
        assertTrue(file.open(pictureFile(), 3) && file.write("old".getBytes()));
        file.close();
        list.commandAction(DeviceTestSupport.command(list, "Reload"), list);
        Displayable confirm = MIDApp.instance.getCurrentScreen();
        ((MessageScreen) confirm).commandAction(DeviceTestSupport.command(confirm, "OK"), confirm);
        FileTypeForm form = (FileTypeForm) MIDApp.instance.getCurrentScreen();
        form.commandAction(DeviceTestSupport.command(form, "OK"), form);
        assertEquals(32, shownPicture().getWidth());
    }

    @Test
    public void deletingThePictureRemovesItsFile() throws Exception {
        AttachmentList list = pictureList("63", true);
        list.commandAction(DeviceTestSupport.command(list, "LocalDel"), list);
        Displayable confirm = MIDApp.instance.getCurrentScreen();
        ((MessageScreen) confirm).commandAction(DeviceTestSupport.command(confirm, "OK"), confirm);
        assertFalse(new FileTool().open(pictureFile(), 1));
        AttachmentList shown = (AttachmentList) MIDApp.instance.getCurrentScreen();
        assertFalse(shown.getString(1).endsWith(AppResources.unloadedEntryMark));
    }
}
