package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.synolor.main.MIDApp;

/**
 * Opens a stored mail in MailPageCanvas and a stored text attachment in TextPageCanvas, each on
 * its PageLoader thread, and pages down and back up with the keys.
 */
public class PagedCanvasTest {
    private static String root;

    @BeforeClass
    public static void startDevice() throws Exception {
        DeviceTestSupport.start();
        AppResources.locale = 2;
        AppResources.initStrings();
        AppConfig.platform = 2;
        root = AppConfig.buildRootPath((String) FileSystemRegistry.listRoots().nextElement());
        new MIDApp();
        MIDApp.settings = new MailSettings();
        MIDApp.currentAccount = new MailConfig();
    }

    private static String text(String word, int lines) {
        StringBuffer sb = new StringBuffer();
        for (int i = 1; i <= lines; i++) {
            sb.append(word).append(' ').append(i).append(" of the stored text\n");
        }
        return sb.toString();
    }

    private static void writeFile(String path, byte[] data) {
        FileTool file = new FileTool();
        assertTrue(path, file.open(path, 3));
        assertTrue(file.write(data));
        file.close2();
    }

    /**
     * Waits for the loader thread, then paints the canvas off screen and returns the pixels left
     * of the 16 px scroll bar (its thumb position depends on the paging history).
     */
    private static int[] page(PagedCanvas canvas) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (canvas.isLoading() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        assertFalse("still loading", canvas.isLoading());
        assertEquals(0, canvas.getErrorCode());
        Image image = Image.createImage(AppResources.screenWidth, AppResources.screenHeight);
        canvas.paint(image.getGraphics());
        int width = AppResources.screenWidth - 16;
        int[] pixels = new int[width * AppResources.screenHeight];
        image.getRGB(pixels, 0, width, 0, 0, width, AppResources.screenHeight);
        return pixels;
    }

    private static void press(PagedCanvas canvas, int key) {
        if (canvas instanceof MailPageCanvas) {
            ((MailPageCanvas) canvas).keyPressed(key);
        } else {
            ((TextPageCanvas) canvas).keyPressed(key);
        }
    }

    private static void pageThrough(PagedCanvas canvas) throws InterruptedException {
        int[] first = page(canvas);
        press(canvas, AppResources.keyDown);
        int[] second = page(canvas);
        assertFalse("down shows the next page", java.util.Arrays.equals(first, second));
        press(canvas, AppResources.keyDown);
        int[] third = page(canvas);
        assertFalse("down again shows a third page", java.util.Arrays.equals(second, third));
        press(canvas, AppResources.keyUp);
        assertTrue("up returns to the second page", java.util.Arrays.equals(second, page(canvas)));
        press(canvas, AppResources.keyUp);
        assertTrue("up again returns to the first page", java.util.Arrays.equals(first, page(canvas)));
    }

    @Test
    public void pagesThroughAStoredMail() throws Exception {
        MailItem header = new MailItem();
        header.setId(1);
        header.setFolderId(2);
        header.setBoxType((byte) 2);
        header.setSubject("paging");
        header.setSender("b@example.org");
        header.setReceipt("");
        header.setRecipient("1262304000000");
        header.setBody(root);
        header.setSource("7");
        Account mail = new Account(header);
        mail.setFrom("a@example.org");
        mail.setTo("b@example.org");
        mail.setBody(text("Mail line", 60));
        writeFile(root + "Acc7/Mail1/mail.bdy", MailCodec.serialize(mail));

        MailPageCanvas canvas = new MailPageCanvas(new MailItem[] {header}, 0, false);
        pageThrough(canvas);
        assertTrue("the header lines come first", canvas.getLines()[0].indexOf("a@example.org") >= 0);
    }

    @Test
    public void pagesThroughAStoredTextAttachment() throws Exception {
        String path = root + "Acc7/Mail1/2.txt";
        writeFile(path, TextCodec.encodeUtf8(text("Text line", 60).toCharArray()));
        MailAccount attachment = new MailAccount();
        attachment.setUser("notes.txt");
        attachment.setAddress("txt");

        TextPageCanvas canvas = new TextPageCanvas(attachment, "notes.txt", null, 2, path);
        MIDApp.instance.showScreen(canvas);
        pageThrough(canvas);
    }
}
