package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * AppResources.initStrings() inside MicroEmulator's device: the locale chosen at start picks the
 * strings, every Command built has its label, and every image loadImages cuts is there.
 */
public class AppResourcesTest {

    @BeforeClass
    public static void startDevice() throws Exception {
        DeviceTestSupport.start();
    }

    @Test
    public void initStringsForBothLocales() throws Exception {
        AppResources.locale = 1;
        AppResources.initStrings();
        assertCommandsAndImages();
        assertEquals("\u8fd4\u56de", AppResources.backCommand.getLabel());
        String chineseExit = AppResources.exitCommand.getLabel();

        AppResources.locale = 2;
        AppResources.initStrings();
        assertCommandsAndImages();
        assertEquals("LOADING", AppResources.loadingText);
        assertEquals(AppResources.backLabel, AppResources.backCommand.getLabel());
        assertTrue(!AppResources.exitCommand.getLabel().equals(chineseExit));
        assertNotNull(AppResources.storageMissingText);

        assertTrue(AppResources.screenWidth > 0 && AppResources.screenHeight > 0);
        assertTrue(AppResources.keyUp != AppResources.keyDown && AppResources.keyFire != 0);
    }

    private static void assertCommandsAndImages() throws Exception {
        int commands = 0;
        for (Field f : AppResources.class.getFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            Object value = f.get(null);
            if (f.getType() == Command.class && value != null) {
                commands++;
                String label = ((Command) value).getLabel();
                assertTrue(f.getName() + " has no label", label != null && label.length() > 0);
            } else if (f.getType() == Image.class && !f.getName().equals("fileIcon")) {
                assertNotNull(f.getName() + " not loaded", value);
            }
        }
        assertTrue(commands > 50);
        for (int i = 0; i < AppResources.statusIcons.length; i++) {
            if (i != 8 && i != 9) {
                assertNotNull("statusIcons[" + i + "]", AppResources.statusIcons[i]);
            }
        }
    }
}
