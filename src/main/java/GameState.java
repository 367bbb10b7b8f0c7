import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The game's canvas: draws the screens, routes the keys and commands they
 * leave to it, makes the screens and keeps the player's data.
 */
public class GameState extends GameCanvas {

    /**
     * 2 backgrounds from images, 16/32/128 doll layers and image caching,
     * 64 keep the main menu images.
     */
    public static int flags = 2 | 16 | 32 | 64 | 128;
    // height of the message bar at the bottom of the screen
    public static int statusHeight = 20;
    public static GameState current;
    public static DollPainter dollPainter;

    // the player's data, record 1 (a new player gets resource 1)
    public int money;
    public int fame;
    public String name;
    public int settingsFlag;
    public int[][] doll;

    public GameState(MIDlet midlet, Game defaultScreen) {
        super(midlet, defaultScreen);
        setFullScreenMode(true);
        Game.host = this;
        current = this;
        dollPainter = DollPainter.getInstance();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(Game.loadBytes(1)));
            money = in.readInt();
            fame = in.readInt();
            name = in.readUTF();
            settingsFlag = in.readByte();
            byte[] state = new byte[28];
            in.readFully(state);
            doll = DollPainter.decodeState(state);
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Writes the player's data to record 1.
     */
    public void save() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(money);
            out.writeInt(fame);
            out.writeUTF(name);
            out.writeByte(settingsFlag);
            out.write(DollPainter.encodeState(doll));
        } catch (IOException e) {
            return;
        }
        writeRecord(1, bytes.toByteArray());
    }

    public void saveSettings(String name, int flag) {
        this.name = name;
        settingsFlag = flag;
        save();
    }

    public static void freeMemory() {
        FormScreen.releaseImages();
        Game.cache2.clear();
    }

    /**
     * Draws the message bar that shows the screen's message, scrolling a
     * message wider than the bar.
     *
     * @return true while the message is shown
     */
    public static boolean drawDialog(Graphics g, Game s) {
        String text = s.message;
        long shown = System.currentTimeMillis() - (s.expireTime - s.messageDuration);
        // a wide message scrolls after a second and stays until its end has been seen
        int scroll = Math.max(0, s.messageWidth - 128);
        if (text == null || (!s.messageSticky && shown > Math.max(s.messageDuration, 2000 + scroll * 25))) {
            return false;
        }
        Game.saveClip(g);
        g.setClip(36, 188, 136, statusHeight);
        FormScreen.drawBox(g, 36, 188, 136, statusHeight, 0, true);
        g.clipRect(38, 188, 132, statusHeight);
        g.setColor(0);
        TextDrawer.drawText(g, text, 40 - (int) Math.min(scroll, Math.max(0, shown - 1000) / 25), 188, s.messageWidth + 13, statusHeight);
        Game.restoreClip(g);
        return true;
    }

    public static void playSound(int id) {
        try {
            Player p = Manager.createPlayer(GameState.class.getResourceAsStream("/" + id), "audio/x-wav");
            p.start();
        } catch (Throwable t) {
        }
    }

    /**
     * Makes the screen of the given type and shows it above the given screen.
     */
    public Game open(int type, Game from, boolean clearScreens, boolean activate, Object param) {
        Game s = null;
        if (type == 21) {
            String[] pages = {
                "Move with up\nand down, change\na choice with\nleft and right\nand take it\nwith fire.",
                "The right soft\nkey goes back.\nThe main menu\nleads to Home,\nCafé, Photo\nshoot and Shops.",
                "Win photo\nshoots to earn\nfame and money,\nthen buy new\nclothes in the\nshops."};
            Game[] all = new Game[pages.length];
            Object[][] options = new Object[pages.length][];
            for (int i = 0; i < pages.length; i++) {
                options[i] = new Object[]{"Page " + (i + 1) + "/" + pages.length};
            }
            for (int i = 0; i < pages.length; i++) {
                Vector items = new Vector();
                MenuItem header = new MenuItem("How to play");
                MenuItem page = new MenuItem(pages[i]);
                MenuItem selector = new MenuItem("Page", options, i);
                header.enabled = page.enabled = false;
                selector.data = all;
                items.addElement(header);
                items.addElement(page);
                items.addElement(selector);
                items.addElement("Back");
                all[i] = new WardrobeScreen(21, "Help", items, dollPainter, doll, 0, null, null, 0, 0);
            }
            s = all[0];
        }
        if (s != null) {
            switchScreen(from, s, clearScreens);
            if (activate) {
                activateScreen();
            }
        }
        return s;
    }

    public void drawScreen(Graphics g, Game s) {
        s.paint(g, true);
    }

    public void handleKey(int keyCode, int gameAction, Game s) {
        // the back key closes the screen it was pressed on
        if (gameAction == 4 && !(s instanceof MainMenuScreen)) {
            popScreen(s);
        }
    }

    public void handleCommand(Game s, int commandId, Object commandParam) throws IOException {
        if (s instanceof MainMenuScreen) {
            switch (commandId) {
                case 4:
                    switchScreen(s, new TextBox(40, "Save & Exit", "Save the game and exit?", new String[]{"Yes", "No"}), false);
                    break;
                case 5:
                    open(21, s, false, false, null);
                    break;
                case 6:
                    switchScreen(s, new DialogScreen(66, null, "Commercial", "Dress up your model, win photo shoots against other players and become the most famous model in town!", null), false);
                    break;
            }
        } else if (s.type == 40 && commandId == 0) {
            save();
            shutdown();
        } else if (s instanceof DialogScreen && ((MenuItem) commandParam).value instanceof Integer) {
            // the mail command: read the mail
            Dialog d = new Dialog(79, s);
            d.setInt(1, ((Integer) ((MenuItem) commandParam).value).intValue());
            dispatchResponse(s, d);
        } else if (s.type == 40 || s instanceof DialogScreen || "Back".equals(((MenuItem) commandParam).text)) {
            popScreen(s);
        }
    }

    public int frameDelay(Game s) {
        if (s instanceof Widget) {
            Widget w = (Widget) s;
            w.currentTime = System.currentTimeMillis();
            w.checkTimeout();
            w.repaintCanvas();
            return w.timeoutMs;
        }
        return Integer.MAX_VALUE;
    }

    public void logError(String info, Game s, String stack, Throwable t, boolean silent) {
        System.out.println("Error " + info + " on " + s + (stack != null ? " " + stack : "") + ": " + t);
        if (t != null) {
            t.printStackTrace();
        }
    }

    public void handleError(Game s, Dialog r, Throwable t) {
        if (t == null && r.id == 79) {
            switchScreen(s, new DialogScreen(207, null, r.getString(1), r.getString(3), DollPainter.decodeState(r.getBytes(2))), false);
        } else if (!r.handled) {
            switchScreen(s, new TextBox(41, "Error", "The game server could not be reached. Please try again later.", null, 3000), false);
        }
    }
}
