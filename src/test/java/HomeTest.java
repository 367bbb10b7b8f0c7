import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Home's screens, through the running game with the server stand-in. The
 * tests go on from the state the one before left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HomeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Phone.startServer("");
    }

    @AfterClass
    public static void stopServer() {
        Phone.server.destroy();
    }

    static int[][] savedDoll() throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(GameCanvas.readRecord(1)));
        in.skipBytes(8);
        in.readUTF();
        in.skipBytes(1);
        byte[] doll = new byte[28];
        in.readFully(doll);
        return DollPainter.decodeState(doll);
    }

    @Test
    public void a_wardrobeDressesAndDoneKeepsTheOutfit() throws Exception {
        Phone.menu();
        Phone.press(Canvas.RIGHT, Canvas.RIGHT, Canvas.FIRE);
        Phone.waitForScreen(30);
        Phone.press(Canvas.FIRE);
        WardrobeScreen w = (WardrobeScreen) Phone.waitForScreen(15);
        Phone.press(Canvas.DOWN, Canvas.RIGHT);
        assertEquals(4002, w.slots[4][0]);
        assertEquals("Worn out:\n3%", w.items[3].subtext);
        // the tabs choose the list
        Phone.press(Canvas.UP, Canvas.RIGHT);
        assertEquals("Lower body", w.items[3].text);
        Phone.press(Canvas.DOWN, Canvas.RIGHT);
        assertEquals(3002, w.slots[3][0]);
        Phone.press(Canvas.DOWN, Canvas.FIRE);
        assertEquals(30, Phone.active().type);
        assertEquals(4002, GameState.current.doll[4][0]);
        assertEquals(3002, savedDoll()[3][0]);
    }

    @Test
    public void b_backLeavesTheOutfitAsItWas() throws Exception {
        Phone.press(Canvas.FIRE);
        WardrobeScreen w = (WardrobeScreen) Phone.waitForScreen(15);
        Phone.press(Canvas.DOWN, Canvas.RIGHT);
        assertEquals(4003, w.slots[4][0]);
        Phone.press(Phone.BACK);
        assertEquals(30, Phone.active().type);
        assertEquals(4002, GameState.current.doll[4][0]);
    }

    @Test
    public void c_appearanceChangesSkinFaceAndHair() throws Exception {
        Phone.press(Canvas.DOWN, Canvas.FIRE);
        WardrobeScreen w = (WardrobeScreen) Phone.waitForScreen(100);
        Phone.press(Canvas.RIGHT);
        assertEquals(2, w.slots[0][2]);
        // the face takes the skin colour
        assertEquals(2, w.slots[2][2]);
        Phone.press(Canvas.DOWN, Canvas.RIGHT);
        assertEquals(2, w.slots[2][1]);
        Phone.press(Canvas.DOWN, Canvas.DOWN, Canvas.RIGHT);
        assertEquals(2, w.slots[1][2]);
        Phone.press(Canvas.DOWN, Canvas.FIRE);
        int[][] doll = GameState.current.doll;
        assertEquals(2, doll[0][2]);
        assertEquals(2, doll[2][1]);
        assertEquals(2, doll[1][2]);
        assertEquals(2, savedDoll()[1][2]);
    }

    @Test
    public void d_profileShowsThePlayer() throws Exception {
        Phone.press(Canvas.DOWN, Canvas.FIRE);
        FormScreen profile = (FormScreen) Phone.waitForScreen(75);
        assertEquals("Player\nMoney: 500\u000b'\nFame: 0", profile.items[1].text);
        Phone.press(Phone.BACK);
    }

    @Test
    public void e_aTypedNameReachesTheServer() throws Exception {
        Phone.press(Canvas.DOWN, Canvas.FIRE);
        WardrobeScreen page = (WardrobeScreen) Phone.waitForScreen(25);
        Phone.press(Canvas.FIRE);
        Phone.waitForScreen(27);
        Phone.press(Canvas.FIRE, Canvas.KEY_NUM7, Canvas.KEY_NUM7, Canvas.KEY_NUM7, Canvas.FIRE, Canvas.DOWN, Canvas.FIRE);
        assertEquals("Playerr", page.items[2].subtext);
        Phone.press(Canvas.DOWN, Canvas.FIRE);
        assertEquals("On", page.items[3].subtext);
        // the page selector leaves the page and sends the settings
        Phone.press(Canvas.DOWN, Canvas.RIGHT);
        assertEquals("settings: name Playerr, flag 1", Phone.serverOutput.readLine());
        assertEquals("Playerr", GameState.current.name);
        assertEquals(30, Phone.active().type);
    }

    @Test
    public void f_clothesAreSavedAndLoaded() throws Exception {
        GameState.current.store.addItem(6, new int[]{6002, 1, 2, 9});
        GameState.current.save();
        EntryStore loaded = new EntryStore();
        assertEquals(2, loaded.copyList(6).size());
        assertEquals(1, loaded.indexOf(6, new int[]{6002, 1, 2}));
        assertEquals(9, ((int[]) loaded.copyList(6).elementAt(1))[3]);
    }
}
