/*
 * Checks Text's anchor and width helpers and NetworkSession's line splitter against the device's
 * small system font. The headless device is opened once for the class before Font and Image are
 * used. inkTopLeft draws "IIII" in black on a white 176x220 image and finds the top-left corner of
 * the ink. Comparing each anchor with the TOP|LEFT result cancels out the glyphs' inset inside
 * their box.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextTest {

    private static Font font;

    @BeforeClass
    public static void device() {
        Phone.device();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    /** Top-left corner of the pixels drawn black on white. */
    private static int[] inkTopLeft(int anchor, int x, int y) {
        Image image = Image.createImage(176, 220);
        Graphics g = image.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 176, 220);
        g.setColor(0);
        Text.drawAligned(g, "IIII", x, y, anchor);
        int[] rgb = new int[176 * 220];
        image.getRGB(rgb, 0, 176, 0, 0, 176, 220);
        // Starting at the image's size means a blank image gives back (176, 220).
        int minX = 176, minY = 220;
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xFFFFFF) != 0xFFFFFF) {
                // getRGB fills the array row by row with a scan length of 176, so i % 176 is the
                // column and i / 176 the row.
                minX = Math.min(minX, i % 176);
                minY = Math.min(minY, i / 176);
            }
        }
        return new int[] {minX, minY};
    }

    @Test
    public void drawAlignedTurnsTheAnchorIntoTheTopLeftCorner() {
        int w = font.stringWidth("IIII");
        int h = font.getHeight();
        int[] topLeft = inkTopLeft(Graphics.TOP | Graphics.LEFT, 88, 110);
        int dx = topLeft[0] - 88, dy = topLeft[1] - 110;   // the glyphs' own inset from their box

        int[] bottomRight = inkTopLeft(Graphics.BOTTOM | Graphics.RIGHT, 88, 110);
        // BOTTOM|RIGHT at (88,110) puts the box's corner at (88 - w, 110 - h); a width of 24, for
        // example, puts the ink's left at 64 + dx.
        assertEquals(88 - w + dx, bottomRight[0]);
        assertEquals(110 - h + dy, bottomRight[1]);

        int[] centre = inkTopLeft(Graphics.VCENTER | Graphics.HCENTER, 88, 110);
        // w / 2 is integer division, so an odd width rounds the half down.
        assertEquals(88 - w / 2 + dx, centre[0]);
        assertEquals(110 - h / 2 + dy, centre[1]);
    }

    @Test
    public void measureSubstringWidthMeasuresTheRange() {
        assertEquals(font.stringWidth("bcd"), Text.measureSubstringWidth("abcdef", 1, 3));
        // A length past the end of the string measures only up to the end.
        assertEquals(font.stringWidth("bcdef"), Text.measureSubstringWidth("abcdef", 1, 10));
        assertEquals(0, Text.measureSubstringWidth("abc", 1, 0));
        // A zero length and a null string both measure 0.
        assertEquals(0, Text.measureSubstringWidth(null, 0, 1));
    }

    @Test
    public void splitTextToLinesKeepsTheLastCharacter() {
        // '&' breaks lines, and 190 fits each piece, so "ab& &cd" splits into "ab", " ", "cd".
        assertEquals(Arrays.asList("ab", " ", "cd"), Arrays.asList(NetworkSession.splitTextToLines("ab& &cd", 190)));
        // a last character that does not fit goes on to a line of its own
        assertEquals(Arrays.asList("abc", "d"),
                Arrays.asList(NetworkSession.splitTextToLines("abcd", font.stringWidth("abc"))));
    }
}
