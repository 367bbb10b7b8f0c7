import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.ServerSocket;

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
     * Presses, one after another, the key of each game action (Canvas.UP, FIRE...), or the raw
     * key code when negative (-6 left soft key, -7 right soft key) or a digit
     * key (Canvas.KEY_NUM0...).
     */
    public static void press(int... keys) throws InterruptedException {
        for (int i = 0; i < keys.length; i++) {
            GameState.current.keyPressed(keys[i] < 0 || keys[i] >= Canvas.KEY_NUM0 ? keys[i] : GameState.current.getKeyCode(keys[i]));
            Thread.sleep(150);
        }
    }

    public static final int BACK = -7;
    public static final int FIRE = Canvas.FIRE;

    public static File mails, gifts;
    public static Process server;
    public static BufferedReader serverOutput;

    /**
     * Starts the server stand-in with a mail file of the given text, polls
     * every second, and points the game at it.
     */
    public static void startServer(String mailText) throws Exception {
        mails = File.createTempFile("mails", ".txt");
        FileWriter w = new FileWriter(mails);
        w.write(mailText);
        w.close();
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        gifts = File.createTempFile("gifts", ".txt");
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/GameServer.java",
                String.valueOf(port), mails.getPath(), "1", "stubs/players.txt", "stubs/shoot.txt", gifts.getPath())
                .redirectErrorStream(true).start();
        serverOutput = new BufferedReader(new InputStreamReader(server.getInputStream()));
        serverOutput.readLine();
        System.setProperty("server.url", "http://127.0.0.1:" + port + "/");
    }

    public static Game waitForScreen(final int type) throws Exception {
        waitFor(new Check() {
            public boolean done() {
                return active().type == type;
            }
        });
        return active();
    }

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
