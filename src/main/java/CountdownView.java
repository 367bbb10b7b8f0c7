import javax.microedition.lcdui.Graphics;

/**
 * A screen that shows the time left while the player waits.
 */
public class CountdownView extends Game {

    private final long start;
    private final int duration;
    private final String text;

    public CountdownView(int type, String text, int duration) {
        super(type, 0, 1000);
        this.start = System.currentTimeMillis();
        this.duration = duration;
        this.text = text;
    }

    public void paint(Graphics g, boolean full) {
        g.setColor(0xDC85C4);
        g.fillRect(0, 0, 176, 208);
        g.setColor(0);
        TextDrawer.drawText(g, text, 0, 80, 176, Game.smallFontHeight);
        draw(g, 68, 110, start, startTime, duration, null);
    }

    /**
     * When the time is up the player is told, and the screen under this one
     * comes back.
     */
    public void tick() {
        if (startTime - start > duration) {
            Game.host.switchScreen(Game.host.popScreen(this), new TextBox(41, null, "Nobody came in time. Try again later.", null, 3000), false);
            Game.host.activateScreen();
        }
        repaintCanvas();
    }

    /**
     * Draws the time left of a countdown in a box, as minutes and seconds.
     *
     * @param start when the countdown started
     * @param now the time now
     * @param duration the length of the countdown in milliseconds
     * @param label drawn before the time, or null
     */
    public static void draw(Graphics g, int x, int y, long start, long now, int duration, String label) {
        long left = Math.max(0, (start + duration - now + 999) / 1000);
        String time = (label == null ? "" : label) + left / 60 + ":" + (left % 60 < 10 ? "0" : "") + left % 60;
        FormScreen.drawBox(g, x, y, 40, Game.smallFontHeight + 6, left < 10 ? 1 : 0, true);
        g.setColor(0);
        TextDrawer.drawText(g, "\u0003" + time, x, y + 3, 40, Game.smallFontHeight);
    }
}
