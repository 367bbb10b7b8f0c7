import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The rules the screens rest on, in the running game.
 */
public class RulesTest {

    @Test
    public void screenStack() throws Exception {
        MainMenuScreen menu = Phone.menu();
        GameState canvas = GameState.current;
        Game a = new Game(50), b = new Game(51), c = new Game(52);
        canvas.switchScreen(menu, a, false);
        canvas.switchScreen(a, b, false);
        // a screen inside the stack gets the new one right above it
        canvas.switchScreen(menu, c, false);
        assertEquals(3, canvas.screenStack.size());
        assertSame(c, canvas.screenStack.elementAt(1));
        // removing a screen below the top keeps the base
        assertSame(b, canvas.popScreen(a));
        // finding a screen drops the ones above it
        assertSame(c, canvas.findScreen(52));
        assertSame(menu, canvas.popScreen(null));
        // clearing the screens below leaves only the new one
        canvas.switchScreen(menu, a, true);
        assertEquals(0, canvas.screenStack.size());
        assertSame(a, canvas.popScreen(a));
        canvas.switchScreen(a, menu, true);
        assertSame(menu, canvas.popScreen(null));
    }

    @Test
    public void textLayoutAndMarks() throws Exception {
        Phone.start();
        TextBox box = new TextBox(41, "Title", "one\ntwo");
        assertEquals(2, box.lines.size());
        // long text wraps within the box
        box.setText("a long text that cannot stand on one line of this box at all");
        assertTrue(box.lines.size() > 1);
        for (int i = 0; i < box.lines.size(); i++) {
            assertTrue(((int[]) box.lines.elementAt(i))[0] <= 148);
        }
        // the dotted gap pushes the rest of the line to its right edge
        box.setText("a\u0004b");
        assertEquals(148, ((int[]) box.lines.elementAt(0))[0]);
        // an icon is 13 wide, colour marks take no room
        assertEquals(13 + Game.smallFont.stringWidth("ab"), MenuItem.textWidth("\u000b\u0017a\u0006\u0001\u0002\u0003b", false));
        assertEquals(Game.smallFont.stringWidth("x") + 6, MenuItem.textWidth("x\u0004", true));
        // an item without a label
        assertEquals(0, new MenuItem((String) null).measureWidth());

        // right alignment draws at the right side of the box only
        Image img = Image.createImage(100, 20);
        Graphics g = img.getGraphics();
        g.setColor(0);
        TextDrawer.drawText(g, "\u0002W", 0, 0, 100, 20);
        int[] row = new int[100 * 20];
        img.getRGB(row, 0, 100, 0, 0, 100, 20);
        int left = 100;
        for (int i = 0; i < row.length; i++) {
            if ((row[i] & 0xffffff) != 0xffffff) {
                left = Math.min(left, i % 100);
            }
        }
        assertTrue(left >= 100 - Game.smallFont.stringWidth("W") - 1 && left < 100);
    }

    @Test(timeout = 20000)
    public void replacing() throws Exception {
        Phone.start();
        // the search goes on after what was put in
        assertEquals("xaax", Game.replaceAll("xax", "a", "aa"));
        assertEquals("ab", Game.replaceAll("ab", "", "-"));
    }

    @Test
    public void theDollAfterAPictureOfIt() throws Exception {
        Phone.menu();
        // the profile draws the doll before any screen has set up the doll's buffer
        Phone.press(Canvas.RIGHT, Canvas.RIGHT, Canvas.FIRE);
        Phone.waitForScreen(30);
        Phone.press(Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
        Phone.waitForScreen(75);
        Phone.press(Phone.BACK, Canvas.UP, Canvas.UP, Canvas.FIRE);
        Phone.waitForScreen(15);
        final Image shown = Image.createImage(70, 150);
        // the skin shows at the neck
        Phone.waitFor(new Phone.Check() {
            public boolean done() {
                GameState.dollPainter.drawBuffer(shown.getGraphics(), 0, 0);
                int[] pixel = new int[1];
                shown.getRGB(pixel, 0, 1, 22, 24, 1, 1);
                return (pixel[0] & 0xffffff) == 0xFFDCBE;
            }
        });
    }

    @Test
    public void messageBar() throws Exception {
        Phone.start();
        Graphics g = Image.createImage(176, 208).getGraphics();
        Game s = new Game(50);
        assertFalse(GameState.drawDialog(g, s));
        s.showMessage("Short", false);
        assertTrue(GameState.drawDialog(g, s));
        s.expireTime = System.currentTimeMillis() - 1;
        assertFalse(GameState.drawDialog(g, s));
        s.messageSticky = true;
        assertTrue(GameState.drawDialog(g, s));
        // a message wider than the bar stays until it has scrolled past
        s.showMessage("A message that is much wider than the bar at the bottom of the screen", false);
        s.expireTime = System.currentTimeMillis() - 1;
        assertTrue(GameState.drawDialog(g, s));
    }

    @Test
    public void recordStorage() throws Exception {
        Phone.start();
        assertNull(GameCanvas.readRecord(77));
        GameCanvas.writeRecord(77, new byte[]{1, 2});
        GameCanvas.writeRecord(77, new byte[]{3});
        assertEquals(3, GameCanvas.findData(77)[0]);
        assertEquals(1, GameCanvas.readRecord(77).length);
        // only a record of four bytes is an int
        assertEquals(-5, GameCanvas.readIntRecord(77, -5));
        GameCanvas.writeIntRecord(77, 300);
        assertEquals(300, GameCanvas.readIntRecord(77, -5));
    }
}
