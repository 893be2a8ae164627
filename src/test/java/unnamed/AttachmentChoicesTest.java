package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.synolor.main.MIDApp;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An attachment's list: saving it where the file already is, and the Level 2 format form.
 */
public class AttachmentChoicesTest {
    private static String dir;

    @BeforeClass
    public static void startDevice() throws Exception {
        dir = DeviceTestSupport.startWithMailFolder();
        new MIDApp();
        MIDApp.settings = new MailSettings();
        MIDApp.currentAccount = new MailConfig();
    }

    @Test
    public void savingOverAnExistingFileSaysTheFileExists() throws Exception {
        FileTool file = new FileTool();
        assertTrue(file.open(dir + "notes.txt", 3));
        file.close2();
        AttachmentList list = new AttachmentList(new Account());
        list.current.setUser("notes.txt");
        list.current.setPassword("original");
        Field chosen = AttachmentList.class.getDeclaredField("pathInput");
        chosen.setAccessible(true);
        ((Vector) chosen.get(list)).addElement(dir);
        list.perform();
        assertEquals(AppResources.fileExistsText, ((SelectionCanvas) MIDApp.instance.getCurrentScreen()).getContent());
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
}
