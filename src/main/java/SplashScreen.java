import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen showing a centered image.
 */
public final class SplashScreen extends Game {
    private long hideTime;
    private Image image;
    private int imageX;
    private int imageY;

    /**
     * Creates a new splash screen which closes after the indicated duration.
     *
     * @param duration The duration in milliseconds.
     */
    public SplashScreen(int id, int duration, Image image) {
        super(id, 0, duration);
        this.hideTime = System.currentTimeMillis() + duration;
        this.image = image;

        // Centers the image on the 176x208 screen, e.g. width 120 gives imageX = 28. A larger image is
        // clamped to 0 and shows from its top-left.
        imageX = Math.max(0, (176 - image.getWidth()) / 2);
        imageY = Math.max(0, (208 - image.getHeight()) / 2);
    }

    public final void paint(Graphics g, boolean full) {
        // The white fill runs only when the image is offset.
        if ((imageX != 0) || (imageY != 0)) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, app.getWidth(), app.getHeight());
        }
        g.drawImage(image, imageX, imageY, Graphics.LEFT | Graphics.TOP);
    }

    public final void tick() {
        if (System.currentTimeMillis() > hideTime) {
            host.popScreen(this);
            host.activateScreen();
        }
    }

    /**
     * Closes the screen on one of the dismiss keys.
     */
    public final boolean keyPressed(int keyCode, int gameAction) {
        // Fire and the soft keys 3 and 4 close the screen early. Any other action returns false as
        // unhandled.
        switch (gameAction) {
        case Canvas.FIRE:
        case 3:
        case 4:
            host.popScreen(this);
            return true;
        default:
            return false;
        }
    }
}
