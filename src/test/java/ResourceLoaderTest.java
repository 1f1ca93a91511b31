/*
 * Reads the menu.MID pack once through the host's class loader, then checks its index of names,
 * offsets and sizes, image loading by name, and a null image for an unknown name.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The pack rules, on the packs that the game ships, read through the host's class loader. */
public class ResourceLoaderTest {
    static Class<?> loader;

    @BeforeClass
    public static void load() throws Exception {
        GameHost.start();
        loader = GameHost.type("ResourceLoader");
        GameHost.call(loader, "loadResourceData", "menu.MID");
    }

    @Test
    public void packIndexListsItsFilesInOrder() throws Exception {
        assertArrayEquals(new String[] {"menu.png", "caidan.png", "zi1.png", "zi2.png", "guanka.png", "wenhao.png", "shou.png"},
                (String[]) GameHost.get("ResourceLoader.resourceNames"));
        int[] offsets = (int[]) GameHost.get("ResourceLoader.resourceOffsets");
        int[] sizes = (int[]) GameHost.get("ResourceLoader.resourceSizes");
        // The index takes 1 + 7 * 28 = 197 units: one before the entries and 28 for each of the
        // seven names.
        assertEquals("data starts after the index", 1 + 7 * 28, offsets[0]);
        // Entries are stored back to back, so each one starts where the previous one ends.
        assertEquals(offsets[0] + sizes[0], offsets[1]);
    }

    @Test
    public void imageComesFromItsEntry() throws Exception {
        Image strip = (Image) GameHost.call(loader, "loadImage", "zi1.png");
        assertEquals(156, strip.getWidth());
        assertEquals(13, strip.getHeight());
    }

    @Test
    public void missingNameGivesNoImage() throws Exception {
        assertNull(GameHost.call(loader, "loadImage", "nothing.png"));
    }
}
