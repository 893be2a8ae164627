package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

import com.synolor.main.MIDApp;

/**
 * Opens a stored mail in MailPageCanvas and a stored text attachment in TextPageCanvas, each on
 * its PageLoader thread, pages down to the end and back up with the keys, and reads what each
 * page draws between the 30 px title bar and the 16 px bar at the bottom.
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
            sb.append(word).append(' ').append(i).append('\n');
        }
        return sb.toString();
    }

    private static void writeFile(String path, byte[] data) {
        FileTool file = new FileTool();
        assertTrue(path, file.open(path, 3));
        assertTrue(file.write(data));
        file.close();
    }

    /** Keeps the strings drawn on rows that show in full; all other drawing is dropped. */
    private static class Screen extends Graphics {
        private final StringBuffer rows = new StringBuffer();
        private Font font = Font.getDefaultFont();

        public void setFont(Font f) { font = f; }
        public Font getFont() { return font; }
        public void setColor(int rgb) { }
        public void fillRect(int x, int y, int w, int h) { }
        public void drawRect(int x, int y, int w, int h) { }
        public void drawLine(int x1, int y1, int x2, int y2) { }
        public void drawString(String s, int x, int y, int anchor) {
            if (x >= 0 && y >= 30 && y + font.getHeight() <= AppResources.screenHeight - 16) {
                rows.append(s.trim()).append('|');
            }
        }
    }

    /**
     * Waits for the loader thread and the canvas' own first pass, then paints the canvas and
     * returns the rows it shows.
     */
    private static String page(PagedCanvas canvas) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while ((canvas.isLoading() || canvas.isListTop()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        Thread.sleep(150);
        assertFalse("still loading", canvas.isLoading());
        assertEquals(0, canvas.getErrorCode());
        Screen screen = new Screen();
        canvas.paint(screen);
        return screen.rows.toString();
    }

    private static void press(PagedCanvas canvas, int key) {
        if (canvas instanceof MailPageCanvas) {
            ((MailPageCanvas) canvas).keyPressed(key);
        } else {
            ((TextPageCanvas) canvas).keyPressed(key);
        }
    }

    /**
     * Pages down until the page stops changing, then back up the same number of pages: the way
     * back shows the same pages in reverse. Returns the rows shown on the way down.
     */
    private static String pageThrough(PagedCanvas canvas) throws InterruptedException {
        List pages = new ArrayList();
        pages.add(page(canvas));
        for (int i = 0; i < 40; i++) {
            press(canvas, AppResources.keyDown);
            String next = page(canvas);
            if (next.equals(pages.get(pages.size() - 1))) {
                break;
            }
            pages.add(next);
        }
        List back = new ArrayList();
        back.add(pages.get(pages.size() - 1));
        for (int i = 1; i < pages.size(); i++) {
            press(canvas, AppResources.keyUp);
            back.add(page(canvas));
        }
        Collections.reverse(back);
        assertEquals("up shows the pages down showed", pages, back);
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < pages.size(); i++) {
            all.append(pages.get(i));
        }
        return all.toString();
    }

    /** Stores a received mail with this body under account 7 and returns its header. */
    private static MailItem storeMail(String body) {
        MailItem header = new MailItem();
        header.setId(1);
        header.setFolderId(1);
        header.setBoxType((byte) 1);
        header.setSubject("paging");
        header.setSender("a@example.org");
        header.setReceipt("");
        header.setRecipient("1262304000000");
        header.setBody(root);
        header.setSource("7");
        Account mail = new Account(header);
        mail.setFrom("a@example.org");
        mail.setTo("b@example.org");
        mail.setBody(body);
        writeFile(root + "Acc7/Mail1/mail.bdy", MailCodec.serialize(mail));
        MIDApp.entries = new MailItem[] {header};
        return header;
    }

    /** Rows that Wrap shows: the whole line, each row within the screen's text area. */
    private static void assertRowsFit(String line, String rows) {
        assertTrue(rows, rows.replace("|", "").replace(" ", "").endsWith(line.replace(" ", "")));
        for (String row : rows.split("\\|")) {
            assertTrue(row, AppResources.defaultFont.stringWidth(row) <= AppResources.screenWidth - 16);
        }
    }

    @Test
    public void pagesAStoredMailToItsEndAndBack() throws Exception {
        MailItem header = storeMail(text("Line", 30));
        String shown = pageThrough(new MailPageCanvas(new MailItem[] {header}, 0, false));
        assertTrue(shown, shown.startsWith("From") && shown.endsWith(text("Line", 30).replace('\n', '|')));
    }

    @Test
    public void pagesAStoredTextAttachmentToItsEndAndBack() throws Exception {
        String path = root + "Acc7/Mail1/2.txt";
        byte[] body = TextCodec.encodeUtf8(text("Row", 40).toCharArray());
        byte[] file = new byte[body.length + 3];
        file[0] = (byte) 0xEF;
        file[1] = (byte) 0xBB;
        file[2] = (byte) 0xBF;
        System.arraycopy(body, 0, file, 3, body.length);
        writeFile(path, file);
        MailAccount attachment = new MailAccount();
        attachment.setUser("notes.txt");
        attachment.setAddress("txt");

        TextPageCanvas canvas = new TextPageCanvas(attachment, "notes.txt", null, 2, path);
        MIDApp.instance.showScreen(canvas);
        assertEquals(text("Row", 40).replace('\n', '|'), pageThrough(canvas));
    }

    /**
     * No Wrap keeps a long line in rows of up to 128 characters, which Right scrolls sideways; Wrap
     * breaks it into rows that fit the screen. The reader starts in No Wrap, the text viewer in
     * Wrap; each pages to the end and back in both.
     */
    @Test
    public void noWrapKeepsLongRowsAndWrapFitsThemToTheScreen() throws Exception {
        String line = text("word", 30).replace('\n', ' ');
        MailPageCanvas reader = new MailPageCanvas(new MailItem[] {storeMail(line)}, 0, false);
        assertTrue(pageThrough(reader).contains(line.substring(0, 128)));

        String path = root + "Acc7/Mail1/3.txt";
        writeFile(path, TextCodec.encodeUtf8(line.toCharArray()));
        MailAccount attachment = new MailAccount();
        attachment.setUser("long.txt");
        attachment.setAddress("txt");
        TextPageCanvas viewer = new TextPageCanvas(attachment, "long.txt", null, 2, path);
        MIDApp.instance.showScreen(viewer);
        assertRowsFit(line, pageThrough(viewer));
        viewer.commandAction(DeviceTestSupport.command(viewer, "No Wrap"), viewer);
        assertTrue(pageThrough(viewer).startsWith(line.substring(0, 128)));
        viewer.keyPressed(AppResources.keyRight);
        viewer.commandAction(DeviceTestSupport.command(viewer, "Wrap"), viewer);
        assertRowsFit(line, pageThrough(viewer));
        // with no line wider than the screen, Right has nothing to scroll
        String shortPath = root + "Acc7/Mail1/4.txt";
        writeFile(shortPath, TextCodec.encodeUtf8(text("word", 30).toCharArray()));
        TextPageCanvas narrow = new TextPageCanvas(attachment, "short.txt", null, 2, shortPath);
        MIDApp.instance.showScreen(narrow);
        narrow.commandAction(DeviceTestSupport.command(narrow, "No Wrap"), narrow);
        pageThrough(narrow);
        narrow.keyPressed(AppResources.keyRight);
        // nor has holding Right or a press on the strip where that bar would be
        Thread.sleep(100);
        narrow.keyRepeated(AppResources.keyRight);
        narrow.pointerPressed(100, AppResources.screenHeight - 8);

        reader.commandAction(DeviceTestSupport.command(reader, "Wrap"), reader);
        AppResources.fullScreenMode = false;
        assertRowsFit(line, pageThrough((PagedCanvas) MIDApp.instance.getCurrentScreen()));
    }
}
