import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws one line of marked-up text in a box.
 */
public final class TextDrawer {

    /**
     * Draws the text, reading the marks that <code>MenuItem.textWidth</code>
     * measures: \t and a font byte, \u0001..\u0003 left, right and centred,
     * \u000b and an icon index, \u0004 a dotted gap that pushes the rest to the
     * right edge, \u0006 and \u000e with three colour bytes for the text and
     * the outline, \u0007 the red text colour and \u000f no outline.
     *
     * @param g the graphics where to draw
     * @param s the text
     * @param x the left side of the box
     * @param y the top side of the box
     * @param w the width of the box
     * @param h the height of the box; the text is centred in it vertically
     */
    public static void drawText(Graphics g, String s, int x, int y, int w, int h) {
        if (s == null) {
            return;
        }
        int align = 1;
        for (int i = 0; i < s.length() && !MenuItem.isPrintable(s.charAt(i)); i++) {
            if (s.charAt(i) >= '\u0001' && s.charAt(i) <= '\u0003') {
                align = s.charAt(i);
            }
        }
        Font f = Game.smallFont;
        int natural = MenuItem.textWidth(s, false);
        // the gap takes the room the text leaves; without one the alignment places the text
        int gap = (s.indexOf('\u0004') >= 0) ? Math.max(0, w - natural) : 0;
        int dx = x;
        if (gap == 0 && align == 2) {
            dx = x + w - natural;
        } else if (gap == 0 && align == 3) {
            dx = x + (w - natural) / 2;
        }
        int ty = y + Math.max(0, (h - f.getHeight()) / 2);
        int outline = -1;
        int i = 0;
        while (i < s.length()) {
            int start = i;
            while ((i < s.length()) && MenuItem.isPrintable(s.charAt(i))) {
                i++;
            }
            if (i > start) {
                g.setFont(f);
                if (outline != -1) {
                    int color = g.getColor();
                    g.setColor(outline);
                    for (int o = -1; o <= 1; o += 2) {
                        g.drawSubstring(s, start, i - start, dx + o, ty, Graphics.LEFT | Graphics.TOP);
                        g.drawSubstring(s, start, i - start, dx, ty + o, Graphics.LEFT | Graphics.TOP);
                    }
                    g.setColor(color);
                }
                g.drawSubstring(s, start, i - start, dx, ty, Graphics.LEFT | Graphics.TOP);
                dx += f.substringWidth(s, start, i - start);
            }
            if (i >= s.length()) {
                break;
            }
            char c = s.charAt(i++);
            switch (c) {
                case '\t':
                    c = s.charAt(i++);
                    f = Font.getFont(c & 0x60, c & 0x07, c & 0x18);
                    break;
                case '\u000b':
                    TextBox.drawIcon(g, dx, ty + (f.getHeight() - 12) / 2, 0, s.charAt(i++));
                    dx += 13;
                    break;
                case '\u0004':
                    for (int d = 0; d < gap; d += f.charWidth('.')) {
                        g.drawChar('.', dx + d, ty, Graphics.LEFT | Graphics.TOP);
                    }
                    dx += gap;
                    break;
                case '\u0006':
                case '\u000e':
                    int rgb = (s.charAt(i) & 255) << 16 | (s.charAt(i + 1) & 255) << 8 | s.charAt(i + 2) & 255;
                    i += 3;
                    if (c == '\u0006') {
                        g.setColor(rgb);
                    } else {
                        outline = rgb;
                    }
                    break;
                case '\u0007':
                    g.setColor(0xEE0000);
                    break;
                case '\u000f':
                    outline = -1;
                    break;
            }
        }
    }
}
