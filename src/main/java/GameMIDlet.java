/*
 * Builds the game canvas once, with a splash screen as its first screen and the main menu on its
 * screen stack, then shows it; pausing and destroying do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: the splash shown over the main menu.
 */
public class GameMIDlet extends MIDlet {

    protected void startApp() {
        // The GameState constructor sets current, so resuming the MIDlet does not build a second
        // canvas.
        if (GameState.current == null) {
            GameState state = new GameState(this, new SplashScreen(1, 3000, Game.tryLoadImage(100)));
            state.screenStack.push(new MainMenuScreen(6));
            Display.getDisplay(this).setCurrent(state);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
