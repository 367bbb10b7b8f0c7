import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Photo shoots, the Café and gifts against the server stand-in, and the
 * rules they rest on. The tests go on from the state the one before left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PhotoShootTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Phone.startServer("");
    }

    @AfterClass
    public static void stopServer() {
        Phone.server.destroy();
    }

    static void setField(Object o, Class c, String name, long value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.setLong(o, value);
    }

    @Test
    public void a_joinDressAndFinish() throws Exception {
        Phone.menu();
        Phone.press(Canvas.FIRE);
        WardrobeScreen fashion = (WardrobeScreen) Phone.waitForScreen(104);
        Phone.press(Canvas.DOWN, Canvas.RIGHT);
        assertEquals("Your own\nwardrobe", fashion.items[3].subtext);
        assertEquals("Fashion score: " + fashion.getFashionScore(), fashion.items[1].text);
        Phone.press(Canvas.DOWN, Canvas.FIRE);
        FormScreen result = (FormScreen) Phone.waitForScreen(105);
        // the player won: the first row, with the first place's fame and bonus, which the player gets
        assertTrue(result.items[1].text.startsWith("\u0001\u000b\u0007You"));
        assertTrue(result.items[1].text.indexOf("+20 Fame") > 0);
        assertEquals(20, GameState.current.fame);
        assertEquals(560, GameState.current.money);
        assertTrue(result.items[2].text.indexOf("Lena") > 0);
    }

    @Test
    public void b_aCompetitorsProfileAndAGift() throws Exception {
        Phone.press(Canvas.DOWN, Canvas.FIRE);
        FormScreen profile = (FormScreen) Phone.waitForScreen(76);
        assertEquals("Send gift", profile.items[1].text);
        Phone.press(Canvas.FIRE);
        WardrobeScreen shop = (WardrobeScreen) Phone.waitForScreen(101);
        Phone.press(Canvas.DOWN, Canvas.RIGHT);
        int[] gift = shop.getSelectedSlot();
        int price = ((int[]) ((Vector) shop.items[3].data).elementAt(shop.items[3].selected))[2];
        Phone.press(Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
        Phone.waitFor(new Phone.Check() {
            public boolean done() throws Exception {
                return Phone.gifts.length() > 0;
            }
        });
        assertEquals("5\tPlayer\tA gift for you: item " + gift[0] + ", style " + gift[1] + ", colour " + gift[2] + "\n",
                new String(Files.readAllBytes(Phone.gifts.toPath())));
        assertEquals(560 - price, GameState.current.money);
        Phone.press(Phone.BACK, Phone.BACK, Canvas.DOWN, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
        assertTrue(Phone.active() instanceof MainMenuScreen);
    }

    @Test
    public void c_whenTheTimeRunsOutTheShootEnds() throws Exception {
        Phone.press(Canvas.FIRE);
        Game fashion = Phone.waitForScreen(104);
        setField(fashion, WardrobeScreen.class, "countdownStart", System.currentTimeMillis() - 61000);
        Phone.waitForScreen(105);
        Phone.press(Phone.BACK);
    }

    @Test
    public void d_modelsAndHighScores() throws Exception {
        Phone.menu();
        Phone.press(Canvas.RIGHT, Canvas.RIGHT, Canvas.RIGHT, Canvas.FIRE);
        Phone.waitForScreen(32);
        Phone.press(Canvas.FIRE);
        FormScreen models = (FormScreen) Phone.waitForScreen(73);
        assertEquals(10, models.items[1].options.length);
        Phone.press(Canvas.RIGHT);
        assertEquals(1, models.items[1].selected);
        Phone.press(Phone.BACK, Canvas.DOWN, Canvas.FIRE);
        FormScreen scores = (FormScreen) Phone.waitForScreen(47);
        assertEquals("\u00011. Anna\u0004340", scores.items[2].text);
        for (int i = 0; i < 9; i++) {
            Phone.press(Canvas.DOWN);
        }
        assertTrue(scores.scrollOffset > 0);
        Phone.press(Phone.BACK, Phone.BACK);
    }

    @Test
    public void e_noAnswerWithinTheCountdown() throws Exception {
        Phone.server.destroy();
        Phone.server.waitFor();
        Phone.press(Canvas.LEFT, Canvas.LEFT, Canvas.LEFT, Canvas.FIRE);
        Game wait = Phone.waitForScreen(12);
        setField(wait, CountdownView.class, "start", System.currentTimeMillis() - 21000);
        Phone.waitForScreen(41);
        Phone.menu();
    }

    @Test
    public void f_tiesShareARankAndItsPrize() throws Exception {
        Vector ids = new Vector();
        ids.addElement(new Integer(4));
        ids.addElement(new Integer(0));
        ids.addElement(new Integer(6));
        int[][] doll = new int[7][3];
        FormScreen r = new PhotoResultScreen(105, 60, 20, new String[]{"You", "A", "B", "C"}, new int[]{10, 30, 20, 30},
                ids, new int[][][]{doll, doll, doll, doll}, GameState.dollPainter, 25, 10);
        assertTrue(r.items[1].text.startsWith("\u0001\u000b\u0007A"));
        assertTrue(r.items[2].text.startsWith("\u0001\u000b\u0007C"));
        assertTrue(r.items[2].text.indexOf("+20 Fame") > 0);
        // the next score is second
        assertTrue(r.items[3].text.startsWith("\u0001\u000b\u0006B"));
        assertTrue(r.items[3].text.indexOf("+10 Fame") > 0);
        assertTrue(r.items[4].text.endsWith("(You)"));
        assertEquals(new Integer(4), r.items[1].value);
        // fewer competitors: a row each, the rest of the four rows empty
        r = new PhotoResultScreen(105, 60, 20, new String[]{"You", "A"}, new int[]{10, 30},
                ids, new int[][][]{doll, doll}, GameState.dollPainter, 25, 10);
        assertTrue(r.items[2].text.startsWith("\u0001\u000b\u0006You"));
        assertNull(r.items[3]);
        assertEquals("Main menu", r.items[5].text);
    }

    static WardrobeScreen fashion(int type, int[] scores, short[] bonus, int[][] doll) {
        Vector list = new Vector();
        list.addElement(new int[4]);
        MenuItem tabs = new MenuItem("", (Object) null, MenuItem.ITEM_RADIO);
        tabs.data = new Object[]{list, list, list};
        MenuItem upper = new MenuItem("Upper body", new Object[1][0], 0);
        upper.data = list;
        Vector items = new Vector();
        items.addElement("");
        items.addElement(tabs);
        items.addElement(upper);
        items.addElement("Done");
        return new WardrobeScreen(type, "", items, GameState.dollPainter, doll, 7, scores, bonus, 0, 0);
    }

    @Test
    public void g_bothScoreRules() throws Exception {
        int[][] doll = new int[7][3];
        doll[3] = new int[]{3002, 1, 2};
        doll[4] = new int[]{4001, 0, 2};
        doll[6] = new int[]{6001, 0, 2};
        short[] bonus = {(short) ((2 << 13) + (2 << 10) + (2 << 8) + 15)};
        // 104: the worn ids and frames summed index the table
        int[] table = {1, 2, 3, 4, 5};
        assertEquals(7 + table[(3002 + 1 + 4001 + 6001) % 5] + 15, fashion(104, table, bonus, doll).getFashionScore());
        // 10: the outfit is looked up; another outfit scores nothing
        int key = (2 << 27) + (1 << 24) + (1 << 19) + (0 << 16) + (1 << 11) + (0 << 8);
        assertEquals(7 + 40 + 15, fashion(10, new int[]{99, key + 40}, bonus, doll).getFashionScore());
        doll[6] = new int[]{6002, 0, 1};
        assertEquals(7, fashion(10, new int[]{key + 40}, bonus, doll).getFashionScore());
        // a lower body colour of 4 or more sets the entry's top bit
        doll[3] = new int[]{3002, 1, 4};
        bonus = new short[]{(short) ((4 << 13) + (2 << 10) + (1 << 8) + 15)};
        assertEquals(7 + 15, fashion(10, new int[0], bonus, doll).getFashionScore());
    }
}
