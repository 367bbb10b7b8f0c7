import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless device, in this JVM, and
 * presses its keys.
 */
public class Phone {

    public static GameState start() throws Exception {
        if (GameState.current == null) {
            Headless.main(new String[]{"--appclassloader", "system", "GameMIDlet"});
        }
        waitFor(new Check() {
            public boolean done() {
                return GameState.current != null;
            }
        });
        return GameState.current;
    }

    /**
     * Starts the game and waits for the main menu.
     */
    public static MainMenuScreen menu() throws Exception {
        start();
        waitFor(new Check() {
            public boolean done() {
                return active() instanceof MainMenuScreen;
            }
        });
        return (MainMenuScreen) active();
    }

    public static Game active() {
        return GameState.current.activeScreen;
    }

    /**
     * Presses the key of the game action (Canvas.UP, FIRE...), or the raw
     * key code when negative (-6 left soft key, -7 right soft key).
     */
    public static void press(int key) throws InterruptedException {
        GameState.current.keyPressed(key < 0 ? key : GameState.current.getKeyCode(key));
        Thread.sleep(150);
    }

    public static final int BACK = -7;
    public static final int FIRE = Canvas.FIRE;

    public interface Check {
        boolean done() throws Exception;
    }

    public static void waitFor(Check check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!check.done()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }
}
