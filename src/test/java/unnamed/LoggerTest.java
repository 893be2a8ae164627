package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.io.file.FileSystemRegistry;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Logger as the program uses it, writing through FileTool into the storage folder of the device:
 * lines at or below the set level are appended, lines above it or with logging off are not.
 */
public class LoggerTest {

    @BeforeClass
    public static void device() throws Exception {
        DeviceTestSupport.start();
        AppResources.defaultDirPath = "/" + FileSystemRegistry.listRoots().nextElement() + "LoggerTest/";
    }

    private static String logText() throws Exception {
        String[] names = FileTool.list(AppResources.defaultDirPath);
        StringBuffer text = new StringBuffer();
        for (int i = 0; names != null && i < names.length; i++) {
            FileTool f = new FileTool();
            if (names[i].endsWith(Logger.fileSuffix) && f.open(names[i], 1)) {
                text.append(new String(f.readAll(), "UTF-8"));
            }
            f.close();
        }
        return text.toString();
    }

    @Test
    public void writesOnlyLinesAtOrBelowTheLevel() throws Exception {
        Logger.configure((byte) 2);
        Logger.open();
        Logger.write("first error", (byte) 2);
        Logger.write("debug detail", (byte) 4);
        Logger.close();
        Logger.open();
        Logger.write("second error", (byte) 2);
        Logger.close();
        Logger.configure((byte) 0);
        Logger.open();
        Logger.write("fatal while off", (byte) 1);
        Logger.close();

        String text = logText();
        assertTrue(text, text.indexOf("first error") >= 0 && text.indexOf("second error") >= 0);
        assertEquals(text, -1, text.indexOf("debug detail"));
        assertEquals(text, -1, text.indexOf("while off"));
    }
}
