/*
 * Calls the static ImageTable slots directly, without going through the game's screens. Sorting
 * slots by bound y must move each slot's other fields with it. A text entry's second argument
 * picks the default or alternate image and the flag.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ImageTableTest {

    @BeforeClass
    public static void device() {
        Phone.device();
    }

    @Test
    public void sortBoundsOrdersSlotsByBoundYKeepingTheirData() {
        // slot i: entry "i", position (i, 10 i), size (i + 1, 2 i), bound (100 + i, y)
        int[] ys = {50, 10, 40, 20, 30};
        for (int i = 0; i < ys.length; i++) {
            ImageTable.storeText("" + i, "" + i, i, 10 * i, i + 1, 2 * i, 100 + i, ys[i]);
        }
        ImageTable.sortBounds(ys.length);

        // Tracing ys 50, 10, 40, 20, 30 gives rising order 10 (slot 1), 20 (3), 30 (4), 40 (2), 50
        // (0).
        int[] order = {1, 3, 4, 2, 0};   // the old slots by rising y
        int[] sorted = ImageTable.getBoundYs(ys.length);
        for (int k = 0; k < order.length; k++) {
            int i = order[k];
            assertEquals(ys[i], sorted[k]);
            assertEquals(100 + i, ImageTable.getBoundX(k));
            assertEquals(i, ImageTable.getX(k));
            assertEquals(10 * i, ImageTable.getY(k));
            assertEquals(i + 1, ImageTable.getWidth(k));
            assertEquals(2 * i, ImageTable.getHeight(k));
            // Only slot 1 was stored with second argument "1", which sets the flag, and its y of
            // 10 puts it at k = 0.
            assertEquals(i == 1 ? 1 : 0, ImageTable.isFlagSet(k));
        }
    }

    @Test
    public void textEntriesPickTheDefaultOrAltImageAndTheFlag() {
        Image def = Image.createImage(1, 1);
        Image alt = Image.createImage(2, 2);
        ImageTable.setDefaultImage(def);
        ImageTable.setAltImage(alt);
        // A second argument of "0" or "1" gives the default image, "2" gives the alternate, and
        // only "1" sets the flag. storeImage keeps the image it is given, with no flag.
        ImageTable.storeText("10", "0", 0, 0, 1, 1, 0, 0);
        ImageTable.storeText("11", "1", 0, 0, 1, 1, 0, 0);
        ImageTable.storeText("12", "2", 0, 0, 1, 1, 0, 0);
        ImageTable.storeImage("13", alt, 0, 0, 2, 2, 0, 0);

        assertSame(def, ImageTable.getImage(10));
        assertSame(def, ImageTable.getImage(11));
        assertSame(alt, ImageTable.getImage(12));
        assertSame(alt, ImageTable.getImage(13));
        assertEquals(0, ImageTable.isFlagSet(10));
        assertEquals(1, ImageTable.isFlagSet(11));
        assertEquals(0, ImageTable.isFlagSet(12));
        assertEquals(0, ImageTable.isFlagSet(13));
    }
}
