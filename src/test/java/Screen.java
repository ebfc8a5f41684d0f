import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.microemu.device.j2se.J2SEDisplayGraphics;

/** The texts the game's current screen draws, read by drawing it once more on a graphics that keeps them. */
class Screen {

    static List texts(NetworkSession game) {
        final List texts = new ArrayList();
        BufferedImage image = new BufferedImage(240, 320, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setClip(0, 0, 240, 320);
        game.drawCurrentMode(new J2SEDisplayGraphics(graphics, null) {
            public void drawString(String text, int x, int y, int anchor) {
                texts.add(text);
            }
        });
        return texts;
    }
}
