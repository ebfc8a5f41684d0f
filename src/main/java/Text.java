import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text rendering wrapper around the MIDP font used for in-game UI text.
 *
 * Exposes two simplified capabilities:
 *
 *     1. drawAligned(g, str, x, y, anchor)        — convenience drawString
 *                                                   with alignment flags.
 *     2. measureSubstringWidth(str, start, len)   — pixel width of a string
 *                                                   range.
 *
 * Design: static methods only; no instances or state needed.
 */
class Text {

    /**
     * One shared small plain system font is used for every measure and draw call.
     */
    protected static final Font font = Font.getFont(
	Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public static int measureWidth(String str) {
	if (str != null) {
            try {
		return font.stringWidth(str);
            } catch (Exception e) {
		return 0;
            }
	}
	return 0;
    }

    // Measure the drawn width of a range of characters in a string

    public static int measureSubstringWidth(String str,
					    int start, int len) {
        if (str != null) {
            try {
                // getBytes uses the platform default encoding, so start and len count bytes,
                // not characters.
                byte[] bytes = str.getBytes();
                int byteCount = bytes.length;

                if ((byteCount >= start) && (len != 0)) {
                    if ((len + start) > byteCount) {
                        len = byteCount - start;
                    }

                    str = new String(bytes, start , len);
                    return font.stringWidth(str);
		} else {
                    return 0;
		}
            } catch (Exception e) {
            }
	}
	return 0;
    }

    public static int getFontHeight() {
	return font.getHeight();
    }

    public static void setSpacing(int spacing) {
    }

    /**
     * Converts the anchor into a top-left position, then draws with a BOTTOM|LEFT anchor at top +
     * height. For example, VCENTER at y = 50 with a 14-pixel font gives a top of 43 and a bottom
     * at 57.
     */
    public static void drawAligned(Graphics g, String str, int x, int y,
				   int anchor) {
	int _x = x;

	int _y = y;
	int _w = font.stringWidth(str);
	int _h = font.getHeight();

	if ((anchor & Graphics.RIGHT) != 0) {
	    _x -= _w;
	} else if ((anchor & Graphics.HCENTER) != 0) {
	    _x -= _w / 2;
	}

	if ((anchor & Graphics.BOTTOM) != 0) {
	    _y -= _h;
	} else if ((anchor & Graphics.VCENTER) != 0) {
	    _y -= _h / 2;
	}
	g.drawString(str, _x, _y + _h, Graphics.BOTTOM | Graphics.LEFT);
    }

}
