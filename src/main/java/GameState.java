import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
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
    // the player's clothes: lists 3 lower body, 4 upper body, 6 accessories
    public EntryStore store;
    // the clothes the player sold, for the second-hand shop: {id, frame, price, colour, wear, slot}
    public Vector sold = new Vector();
    // the answer to the photo shoot the player joined
    private Dialog shoot;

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
            for (int n = in.readUnsignedShort(); n > 0; n--) {
                sold.addElement(new int[]{in.readUnsignedShort(), in.readUnsignedByte(), in.readUnsignedShort(),
                    in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte()});
            }
            store = new EntryStore();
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
            out.writeShort(sold.size());
            for (int i = 0; i < sold.size(); i++) {
                int[] e = (int[]) sold.elementAt(i);
                out.writeShort(e[0]);
                out.writeByte(e[1]);
                out.writeShort(e[2]);
                out.writeByte(e[3]);
                out.writeByte(e[4]);
                out.writeByte(e[5]);
            }
        } catch (IOException e) {
            return;
        }
        writeRecord(1, bytes.toByteArray());
        store.saveAll();
    }

    public void saveSettings(String name, int flag) {
        this.name = name;
        settingsFlag = flag;
        save();
    }

    public static void freeMemory() {
        FormScreen.releaseImages();
        Game.resourceCache.clear();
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
        try {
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
                // one selector for all pages, so it names the page shown
                MenuItem selector = new MenuItem("Page", options, 0);
                selector.data = all;
                for (int i = 0; i < pages.length; i++) {
                    Vector items = new Vector();
                    MenuItem header = new MenuItem("How to play");
                    MenuItem page = new MenuItem(pages[i]);
                    header.enabled = page.enabled = false;
                    items.addElement(header);
                    items.addElement(page);
                    items.addElement(selector);
                    items.addElement("Back");
                    all[i] = new WardrobeScreen(21, "Help", items, dollPainter, doll, 0, null, null, 0, 0);
                }
                s = all[0];
            }
            if (type == 30) {
                Vector items = new Vector();
                String[] names = {"Wardrobe", "Appearance", "Profile", "Settings", "Back"};
                String[] hints = {"Dress up in your own clothes.", "Change skin, face and hair.",
                    "See your model, money and fame.", "Your name and what you have.", "Back to the main menu."};
                for (int i = 0; i < names.length; i++) {
                    MenuItem item = new MenuItem(names[i]);
                    item.hint = hints[i];
                    items.addElement(item);
                }
                s = new Screen(30, "Home", items, 109);
            } else if (type == 15) {
                Vector items = new Vector();
                items.addElement(header("Wardrobe"));
                addTabs(items, new Object[]{clothes(4), clothes(3), clothes(6)}, "Move left/right to try on your clothes.");
                items.addElement(null);
                items.addElement("Done");
                items.addElement("Back");
                s = new WardrobeScreen(15, "Wardrobe", items, dollPainter, copy(doll), 0, null, null, 0, 0);
            } else if (type == 100) {
                Vector faces = new Vector(), hairstyles = new Vector();
                for (int i = 1; i <= 3; i++) {
                    faces.addElement(new int[]{1300, i});
                    hairstyles.addElement(new int[]{1200, i, 0});
                }
                MenuItem skin = new MenuItem("Skin colour", new Object[5][0], 0);
                skin.hint = "Move left/right to change the skin colour.";
                MenuItem face = new MenuItem("Face", new Object[faces.size()][0], 0);
                face.data = faces;
                face.hint = "Move left/right to change the face.";
                MenuItem hair = new MenuItem("Hairstyle", new Object[hairstyles.size()][0], 0);
                hair.data = hairstyles;
                hair.hint = "Move left/right to change the hairstyle.";
                MenuItem colour = new MenuItem("Hair colour", new Object[5][0], 0);
                colour.hint = "Move left/right to change hair colour.";
                Vector items = new Vector();
                items.addElement(header("Appearance"));
                items.addElement(skin);
                items.addElement(face);
                items.addElement(hair);
                items.addElement(colour);
                items.addElement(null);
                items.addElement("Done");
                items.addElement("Back");
                s = new WardrobeScreen(100, "Appearance", items, dollPainter, copy(doll), 0, null, null, 0, 0);
            } else if (type == 75) {
                Image picture = picture(doll, 96);
                Vector items = new Vector();
                MenuItem text = new MenuItem(name + "\nMoney: " + money + "\u000b'\nFame: " + fame);
                text.enabled = false;
                items.addElement(text);
                items.addElement(null);
                items.addElement(null);
                items.addElement("Back");
                s = new IconForm(75, "Profile", picture, items);
            } else if (type == 24 || type == 25) {
                Object[][] pages = {{"Back"}, {"What you have"}, {"Settings"}};
                MenuItem page = new MenuItem("\u0003Page", pages, type - 23);
                Vector items = new Vector();
                if (type == 24) {
                    items.addElement(header("\u0003What you have"));
                    items.addElement(line("Money", money + "\u000b'"));
                    items.addElement(line("Fame", String.valueOf(fame)));
                    page.subtext = "Clothes: " + (store.copyList(3).size() + store.copyList(4).size() + store.copyList(6).size());
                } else {
                    MenuItem nameItem = line("Name", name);
                    nameItem.data = name;
                    nameItem.hint = "Select to type your name.";
                    MenuItem online = line("Online", settingsFlag == 1 ? "On" : "Off");
                    online.data = new Boolean(settingsFlag == 1);
                    online.hint = "Select to switch it on or off.";
                    items.addElement(header("\u0003Settings"));
                    items.addElement(nameItem);
                    items.addElement(online);
                }
                page.hint = "Move left/right to turn the page.";
                items.addElement(page);
                s = new WardrobeScreen(type, "Profile", items, dollPainter, copy(doll), 0, null, null, 0, 0);
            } else if (type == 27) {
                Vector items = new Vector();
                MenuItem field = new MenuItem("Name", (String) param, 12);
                field.hint = "Fire starts and ends typing; type with the keypad.";
                items.addElement(field);
                items.addElement("OK");
                s = new FormScreen(27, "Your name", items, 0, new int[][]{{0, 2, 176, 25}, {13, 60, 150, 19}, {13, 100, 150, 19}}, new int[]{0, -4, -4}, 3000, 109);
            }
            if (type == 32) {
                Vector items = new Vector();
                items.addElement("Models");
                items.addElement("High scores");
                items.addElement("Back");
                s = new Screen(32, "Café", items, 109);
            } else if (type == 101) {
                Object[][] shops = RecordTable.getAllRecords();
                int shop = 0;
                while (((Integer) shops[shop][3]).intValue() != 17) {
                    shop++;
                }
                Object[][] styles = RecordTable.loadRecords(((Integer) shops[shop][0]).intValue());
                Object[] lists = {styles[0][2], styles[1][2], styles[2][2]};
                int[] colours = {((Integer) styles[0][1]).intValue(), ((Integer) styles[1][1]).intValue(), ((Integer) styles[2][1]).intValue()};
                MenuItem colour = new MenuItem("Colour", new Object[colours[0]][0], 0);
                colour.data = colours;
                colour.hint = "Move left/right to change colour of the selected item.";
                MenuItem buy = new MenuItem("Buy gift", ((Object[]) param)[0]);
                Vector items = new Vector();
                items.addElement(header("\u000b' left: " + money));
                addTabs(items, lists, "Move left/right to see the clothes.");
                items.addElement(colour);
                items.addElement(buy);
                items.addElement("Back");
                s = new WardrobeScreen(101, "Gift shop", items, dollPainter, copy((int[][]) ((Object[]) param)[1]), 0, null, null, 0, 0);
                // every entry of the gift shop is a gift
                buy.enabled = true;
            } else if (type == 31) {
                Object[][] shops = RecordTable.getAllRecords();
                Vector items = new Vector();
                for (int i = 0; i < shops.length; i++) {
                    MenuItem item = new MenuItem((String) shops[i][1], shops[i]);
                    item.hint = (String) shops[i][2];
                    items.addElement(item);
                }
                items.addElement("Back");
                s = new Screen(31, "Shops", items, 109);
            } else if (type == 17 || type == 44 || type == 43) {
                // the tabs' lists: upper body, lower body, accessories, each after the entry for nothing
                Object[] lists = new Object[3];
                int[] slots = {4, 3, 6};
                Object[][] styles = (type == 17) ? RecordTable.loadRecords(((Integer) ((Object[]) param)[0]).intValue()) : null;
                int[] colours = new int[3];
                for (int i = 0; i < 3; i++) {
                    Vector v = new Vector();
                    v.addElement(new int[6]);
                    if (type == 17) {
                        Vector parts = (Vector) styles[i][2];
                        for (int k = 0; k < parts.size(); k++) {
                            v.addElement(parts.elementAt(k));
                        }
                        colours[i] = ((Integer) styles[i][1]).intValue();
                    } else if (type == 44) {
                        for (int k = 0; k < sold.size(); k++) {
                            if (((int[]) sold.elementAt(k))[5] == slots[i]) {
                                v.addElement(sold.elementAt(k));
                            }
                        }
                    } else {
                        Vector own = store.copyList(slots[i]);
                        for (int k = 0; k < own.size(); k++) {
                            int[] e = (int[]) own.elementAt(k);
                            int price = usedPrice(e);
                            v.addElement(new int[]{e[0], e[1], e[2], e[3], price, price / 2});
                        }
                    }
                    lists[i] = v;
                }
                Vector items = new Vector();
                items.addElement(header("\u000b' left: " + money));
                addTabs(items, lists, "Move left/right to see the clothes.");
                if (type == 17) {
                    MenuItem colour = new MenuItem("Colour", new Object[colours[0]][0], 0);
                    colour.data = colours;
                    colour.hint = "Move left/right to change colour of the selected item.";
                    items.addElement(colour);
                } else {
                    items.addElement(null);
                }
                items.addElement(type == 43 ? "Sell" : "Buy");
                items.addElement("Back");
                s = new WardrobeScreen(type, type == 17 ? "Clothes shop" : (type == 44 ? "Second-hand shop" : "Sell clothes"), items, dollPainter, copy(doll), 0, null, null, 0, 0);
            } else if (type == 19) {
                Object[][] styles = RecordTable.loadRecords(((Integer) ((Object[]) param)[0]).intValue());
                MenuItem hair = new MenuItem("Hairstyle", new Object[((Vector) styles[0][2]).size()][0], 0);
                hair.data = styles[0][2];
                hair.hint = "Move left/right to see the hairstyles.";
                MenuItem colour = new MenuItem("Hair colour", new Object[((Integer) styles[0][1]).intValue()][0], 0);
                colour.hint = "Move left/right to change hair colour.";
                Vector items = new Vector();
                items.addElement(header("\u000b' left: " + money));
                items.addElement(hair);
                items.addElement(colour);
                items.addElement("Buy");
                items.addElement("Back");
                s = new WardrobeScreen(19, "Hairdresser", items, dollPainter, copy(doll), 0, null, null, 0, 0);
            } else if (type == 23) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(Game.loadBytes(12)));
                int count = in.readUnsignedByte();
                Object[][] options = new Object[count + 1][];
                options[0] = new Object[]{"Back", ""};
                Vector teasers = new Vector();
                Vector texts = new Vector();
                for (int i = 1; i <= count; i++) {
                    options[i] = new Object[]{in.readUTF(), new Integer(in.readUnsignedShort())};
                    teasers.addElement(in.readUTF());
                    texts.addElement(in.readUTF());
                }
                MenuItem teaser = new MenuItem((String) teasers.elementAt(0));
                teaser.data = teasers;
                teaser.enabled = false;
                MenuItem magazine = new MenuItem("Magazine", options, 1);
                magazine.data = texts;
                magazine.subtext = "Price: " + options[1][1];
                magazine.hint = "Move left/right to choose a magazine.";
                Vector items = new Vector();
                items.addElement(header("\u000b' left: " + money));
                items.addElement(teaser);
                items.addElement(magazine);
                items.addElement("Buy");
                s = new WardrobeScreen(23, "Magazines", items, dollPainter, copy(doll), 0, null, null, 0, 0);
            }
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
        if (s != null) {
            switchScreen(from, s, clearScreens);
            if (activate) {
                activateScreen();
            }
        }
        return s;
    }

    private static MenuItem header(String text) {
        MenuItem item = new MenuItem(text);
        item.enabled = false;
        return item;
    }

    private static MenuItem line(String label, String text) {
        MenuItem item = new MenuItem(label);
        item.subtext = text;
        return item;
    }

    /**
     * Adds the tabs over the lists of upper body, lower body and accessories,
     * and the item that browses the chosen list.
     */
    private static void addTabs(Vector items, Object[] lists, String hint) {
        MenuItem tabs = new MenuItem("", (Object) null, MenuItem.ITEM_RADIO);
        tabs.data = lists;
        tabs.hint = "Move left/right to choose upper body, lower body or accessories.";
        MenuItem list = new MenuItem("Upper body", new Object[((Vector) lists[0]).size()][0], 0);
        list.data = lists[0];
        list.hint = hint;
        items.addElement(tabs);
        items.addElement(list);
    }

    /**
     * The price a worn piece of clothing is worth: its catalog price, less its wear.
     */
    private static int usedPrice(int[] entry) {
        try {
            Object[][] shops = RecordTable.getAllRecords();
            for (int i = 0; i < shops.length; i++) {
                Object[][] styles = RecordTable.loadRecords(((Integer) shops[i][0]).intValue());
                for (int k = 0; styles != null && k < styles.length; k++) {
                    Vector parts = (Vector) styles[k][2];
                    for (int j = 0; j < parts.size(); j++) {
                        int[] part = (int[]) parts.elementAt(j);
                        if (part[0] == entry[0] && part[1] == entry[1]) {
                            return part[2] * (255 - entry[3]) / 255;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * The fashion screen of a photo shoot: the three wardrobes merged, each
     * entry {id, frame, colour, whose}, and the answer's score rule.
     */
    private Game fashion(Dialog r) throws IOException {
        byte[] t = r.getBytes(3);
        int[] scores = new int[t.length / 4];
        for (int i = 0; i < scores.length; i++) {
            scores[i] = Dialog.readInt(t, i * 4);
        }
        byte[] b = r.getBytes(4);
        short[] bonus = new short[b.length / 2];
        for (int i = 0; i < bonus.length; i++) {
            bonus[i] = (short) (b[i * 2] << 8 | b[i * 2 + 1] & 255);
        }
        EntryStore friend = new EntryStore(), designer = new EntryStore();
        friend.deserialize(r.getBytes(5), false);
        designer.deserialize(r.getBytes(6), false);
        EntryStore[] owners = {store, friend, designer};
        int[] slots = {4, 3, 6};
        Object[] lists = new Object[3];
        for (int i = 0; i < 3; i++) {
            Vector v = new Vector();
            v.addElement(new int[4]);
            for (int w = 0; w < 3; w++) {
                Vector own = owners[w].copyList(slots[i]);
                for (int k = 0; k < own.size(); k++) {
                    int[] e = (int[]) own.elementAt(k);
                    v.addElement(new int[]{e[0], e[1], e[2], w});
                }
            }
            lists[i] = v;
        }
        Vector items = new Vector();
        items.addElement(header(""));
        addTabs(items, lists, "Dress your model before the time runs out.");
        items.addElement("Done");
        return new WardrobeScreen(r.getInt(1, 104), "Photo shoot", items, dollPainter, copy(doll), r.getInt(2, 0), scores, bonus, 0, 0);
    }

    /**
     * The photo shoot's result: the player and the three competitors; the
     * player gains fame and money as the result's winners do.
     */
    private Game result(WardrobeScreen f) {
        Dialog r = shoot;
        String[] names = {"You", r.getString(10), r.getString(11), r.getString(12)};
        int[] scores = {f.getFashionScore(), r.getInt(20, 0), r.getInt(21, 0), r.getInt(22, 0)};
        Vector ids = new Vector();
        int[][][] thumbs = {f.slots, null, null, null};
        int top = 0, second = 0;
        for (int i = 0; i < 4; i++) {
            if (i > 0) {
                ids.addElement(new Integer(r.getInt(39 + i, 0)));
                thumbs[i] = DollPainter.decodeState(r.getBytes(29 + i));
            }
            top = Math.max(top, scores[i]);
        }
        for (int i = 0; i < 4; i++) {
            if (scores[i] < top) {
                second = Math.max(second, scores[i]);
            }
        }
        int topFame = r.getInt(50, 0), topBonus = r.getInt(51, 0), secondFame = r.getInt(52, 0), secondBonus = r.getInt(53, 0);
        if (scores[0] == top) {
            fame += topFame;
            money += topBonus;
        } else if (scores[0] == second) {
            fame += secondFame;
            money += secondBonus;
        }
        save();
        return new PhotoResultScreen(105, topBonus, topFame, names, scores, ids, thumbs, dollPainter, secondBonus, secondFame);
    }

    private Image picture(int[][] state, int height) {
        Image picture = Image.createImage(60, height);
        Graphics g = picture.getGraphics();
        g.setColor(0xF7D3EC);
        g.fillRect(0, 0, 60, height);
        dollPainter.drawAll(g, -5, -2, state);
        return picture;
    }

    private static int[][] copy(int[][] state) {
        int[][] c = new int[7][3];
        DollPainter.copyState(state, c);
        return c;
    }

    /**
     * The player's clothes of a list, after the entry for wearing nothing.
     */
    private Vector clothes(int list) {
        Vector v = store.copyList(list);
        v.insertElementAt(new int[]{0, 0, 0, 0}, 0);
        return v;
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
        String label = (commandParam instanceof MenuItem) ? ((MenuItem) commandParam).text : null;
        if (s instanceof MainMenuScreen) {
            switch (commandId) {
                case 0:
                    open(30, s, false, false, null);
                    break;
                case 1:
                    open(32, s, false, false, null);
                    break;
                case 2:
                    CountdownView wait = new CountdownView(12, "\u0003Waiting for the other models...", 20000);
                    switchScreen(s, wait, false);
                    Dialog join = new Dialog(80, wait, true);
                    join.setObject(1, DollPainter.encodeState(doll));
                    join.setObject(2, store.serialize());
                    dispatchResponse(wait, join);
                    break;
                case 3:
                    open(31, s, false, false, null);
                    break;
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
        } else if (s.type == 30 && commandId < 5) {
            open(new int[]{15, 100, 75, 25}[commandId - 1], s, false, false, null);
        } else if (s.type == 32 && commandId < 3) {
            dispatchResponse(s, new Dialog(80 + commandId, s));
        } else if ("Done".equals(label) && (s.type == 104 || s.type == 10)) {
            replaceScreen(s, result((WardrobeScreen) s));
            activateScreen();
        } else if (s instanceof PhotoResultScreen && "Main menu".equals(label)) {
            findScreen(6);
        } else if (s instanceof PhotoResultScreen && ((MenuItem) commandParam).value instanceof Integer) {
            int id = ((Integer) ((MenuItem) commandParam).value).intValue();
            if (id != 0) {
                Dialog profile = new Dialog(84, s);
                profile.setInt(1, id);
                dispatchResponse(s, profile);
            }
        } else if ("Send gift".equals(label)) {
            open(101, s, false, false, ((MenuItem) commandParam).value);
        } else if ("Buy gift".equals(label)) {
            WardrobeScreen shop = (WardrobeScreen) s;
            int[] entry = shop.getSelectedSlot();
            if (pay(s, ((int[]) ((Vector) shop.items[3].data).elementAt(shop.items[3].selected))[2])) {
                save();
                shop.setStatusText("\u000b' left: " + money);
                Dialog gift = new Dialog(83, s);
                gift.setInt(1, ((Integer) ((MenuItem) commandParam).value).intValue());
                gift.setInt(2, entry[0]);
                gift.setInt(3, entry[1]);
                gift.setInt(4, entry[2]);
                gift.setObject(5, name);
                dispatchResponse(s, gift);
            }
        } else if (s.type == 31 && commandParam != null && ((MenuItem) commandParam).value != null) {
            Object[] shop = (Object[]) ((MenuItem) commandParam).value;
            open(((Integer) shop[3]).intValue(), s, false, false, shop);
        } else if ("Buy".equals(label) && s.type == 23) {
            MenuItem magazine = ((FormScreen) s).items[3];
            int price = ((Integer) magazine.options[magazine.selected][1]).intValue();
            if (pay(s, price)) {
                ((WardrobeScreen) s).setStatusText("\u000b' left: " + money);
                switchScreen(s, new DialogScreen(208, null, (String) magazine.options[magazine.selected][0], (String) ((Vector) magazine.data).elementAt(magazine.selected - 1), null), false);
            }
        } else if ("Buy".equals(label) || "Sell".equals(label)) {
            WardrobeScreen shop = (WardrobeScreen) s;
            MenuItem[] answers = {new MenuItem("Yes"), new MenuItem("No")};
            switchScreen(s, new FrameDialogScreen(209, s, label + " it?", shop.slots, shop.slotIndex, 1, answers, Integer.MAX_VALUE, dollPainter), false);
        } else if (s.type == 209 && commandId == 0) {
            WardrobeScreen shop = (WardrobeScreen) popScreen(s);
            activateScreen();
            int[] entry = shop.getSelectedSlot();
            Vector list = (Vector) ((shop.type == 19) ? shop.items[2] : shop.items[3]).data;
            int[] item = (int[]) list.elementAt(((shop.type == 19) ? shop.items[2] : shop.items[3]).selected);
            if (shop.type == 43) {
                money += shop.getItemValue();
                shop.removeSelectedItem();
                store.removeItem(shop.slotIndex, item);
                sold.addElement(new int[]{item[0], item[1], item[4], item[2], item[3], shop.slotIndex});
            } else if (pay(shop, shop.getItemPrice())) {
                if (shop.type == 19) {
                    DollPainter.setSlot(1, entry, doll);
                } else {
                    store.addItem(shop.slotIndex, new int[]{entry[0], entry[1], entry[2], shop.type == 44 ? item[4] : 0});
                }
                if (shop.type == 44) {
                    sold.removeElement(item);
                    shop.removeSelectedItem();
                }
            } else {
                return;
            }
            save();
            shop.setStatusText("\u000b' left: " + money);
            shop.resetSlots();
        } else if ("Done".equals(label)) {
            doll = copy(((WardrobeScreen) s).slots);
            save();
            popScreen(s);
        } else if (s.type == 25 && commandId == 2) {
            open(27, s, false, false, ((MenuItem) commandParam).subtext);
        } else if (s.type == 25 && commandId == 3) {
            MenuItem online = (MenuItem) commandParam;
            online.subtext = online.subtext.equals("On") ? "Off" : "On";
            online.lines = null;
        } else if (s.type == 27) {
            MenuItem name = ((FormScreen) popScreen(s)).items[2];
            name.subtext = ((FormScreen) s).items[1].detail.toString();
            name.lines = null;
        } else if (s.type == 40 && commandId == 0) {
            save();
            shutdown();
        } else if (s instanceof DialogScreen && ((MenuItem) commandParam).value instanceof Integer) {
            // the mail command: read the mail
            Dialog d = new Dialog(79, s);
            d.setInt(1, ((Integer) ((MenuItem) commandParam).value).intValue());
            dispatchResponse(s, d);
        } else if (s.type == 40 || s.type == 209 || s instanceof DialogScreen || "Back".equals(label)) {
            popScreen(s);
        }
    }

    /**
     * Takes the price from the player's money; with too little money, tells the player.
     */
    private boolean pay(Game s, int price) {
        if (money < price) {
            switchScreen(s, new TextBox(41, "Shop", "You don't have enough money.", null, 3000), false);
            return false;
        }
        money -= price;
        return true;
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

    public void handleError(Game s, Dialog r, Throwable t) throws IOException {
        if (t == null && r.id == 79) {
            switchScreen(s, new DialogScreen(207, null, r.getString(1), r.getString(3), DollPainter.decodeState(r.getBytes(2))), false);
        } else if (t == null && r.id == 80 && findCountdown() != null) {
            shoot = r;
            replaceScreen(findCountdown(), fashion(r));
        } else if (t == null && (r.id == 81 || r.id == 82)) {
            Vector names = new Vector(), dolls = new Vector(), items = new Vector();
            items.addElement(header("\u0003The most famous models"));
            for (int i = 0; i < r.getInt(1, 0); i++) {
                names.addElement(r.getString(10 + i));
                dolls.addElement(DollPainter.decodeState(r.getBytes(50 + i)));
                items.addElement("\u0001" + (i + 1) + ". " + r.getString(10 + i) + "\u0004" + r.getInt(90 + i, 0));
            }
            items.addElement("Back");
            switchScreen(s, r.id == 81 ? (Game) new ItemListScreen(73, dollPainter, dolls, names)
                : new WardrobeScreen(47, "High scores", items, dollPainter, copy(doll), 0, null, null, 0, 0), false);
        } else if (t == null && r.id == 84) {
            int[][] model = DollPainter.decodeState(r.getBytes(2));
            Vector items = new Vector();
            items.addElement(new MenuItem("Send gift", new Object[]{new Integer(r.getInt(4, 0)), model}));
            items.addElement("Back");
            switchScreen(s, new IconForm(76, r.getString(1), picture(model, 118), items), false);
        } else if (t != null && !r.handled) {
            switchScreen(s, new TextBox(41, "Error", "The game server could not be reached. Please try again later.", null, 3000), false);
        }
    }
}
