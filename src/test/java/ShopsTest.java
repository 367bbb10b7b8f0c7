import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The shops, through the running game. The tests go on from the state the
 * one before left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopsTest {

    static void confirm() throws Exception {
        Phone.press(Canvas.FIRE);
        Phone.waitForScreen(209);
        Phone.press(Canvas.LEFT, Canvas.FIRE);
    }

    @Test
    public void a_buyingTakesThePriceAndAddsTheItem() throws Exception {
        Phone.menu();
        Phone.press(Canvas.LEFT, Canvas.LEFT, Canvas.LEFT, Canvas.FIRE);
        Phone.waitForScreen(31);
        Phone.press(Canvas.FIRE);
        WardrobeScreen shop = (WardrobeScreen) Phone.waitForScreen(17);
        Phone.press(Canvas.DOWN, Canvas.RIGHT);
        assertEquals("Price:\n80\u000b'", shop.items[3].subtext);
        Phone.press(Canvas.DOWN, Canvas.RIGHT);
        assertEquals(1, shop.slots[4][2]);
        Phone.press(Canvas.DOWN);
        confirm();
        assertEquals(420, GameState.current.money);
        assertEquals("\u000b' left: 420", shop.items[1].text);
        assertTrue(GameState.current.store.indexOf(4, new int[]{4001, 0, 1}) >= 0);
    }

    @Test
    public void b_tooLittleMoneyIsRefused() throws Exception {
        WardrobeScreen shop = (WardrobeScreen) Phone.active();
        int owned = GameState.current.store.copyList(4).size();
        GameState.current.money = 79;
        Phone.press(Canvas.DOWN, Canvas.RIGHT, Canvas.DOWN, Canvas.DOWN);
        confirm();
        assertEquals(41, Phone.active().type);
        assertEquals(79, GameState.current.money);
        assertEquals(owned, GameState.current.store.copyList(4).size());
        Phone.press(Phone.BACK);
        // the whole price is enough
        GameState.current.money = 80;
        confirm();
        assertEquals(0, GameState.current.money);
        assertEquals(owned + 1, GameState.current.store.copyList(4).size());
        assertTrue(Phone.active() == shop);
        GameState.current.money = 500;
    }

    @Test
    public void c_soldClothesGoToTheSecondHandShop() throws Exception {
        Phone.press(Phone.BACK, Canvas.DOWN, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
        WardrobeScreen sell = (WardrobeScreen) Phone.waitForScreen(43);
        int owned = GameState.current.store.copyList(4).size();
        Phone.press(Canvas.DOWN, Canvas.RIGHT);
        // the start's first top: price 80 less 60/255 worn, and half of that back
        assertEquals(30, sell.getItemValue());
        Phone.press(Canvas.DOWN);
        confirm();
        assertEquals(530, GameState.current.money);
        assertEquals(owned - 1, GameState.current.store.copyList(4).size());
        assertEquals(1, GameState.current.sold.size());

        Phone.press(Phone.BACK, Canvas.UP, Canvas.FIRE);
        WardrobeScreen used = (WardrobeScreen) Phone.waitForScreen(44);
        Phone.press(Canvas.DOWN, Canvas.RIGHT);
        assertEquals("Price:\n61\u000b'\nWorn out:\n23%", used.items[3].subtext);
        Phone.press(Canvas.DOWN);
        confirm();
        assertEquals(469, GameState.current.money);
        assertEquals(0, GameState.current.sold.size());
        int[] back = (int[]) GameState.current.store.copyList(4).lastElement();
        assertEquals(4001, back[0]);
        assertEquals(60, back[3]);
    }

    @Test
    public void d_hairdresserChangesTheHairForItsPrice() throws Exception {
        Phone.press(Phone.BACK, Canvas.UP, Canvas.FIRE);
        Phone.waitForScreen(19);
        Phone.press(Canvas.RIGHT, Canvas.DOWN, Canvas.RIGHT, Canvas.DOWN);
        confirm();
        assertEquals(409, GameState.current.money);
        assertEquals(1200, GameState.current.doll[1][0]);
        assertEquals(2, GameState.current.doll[1][1]);
        assertEquals(1, GameState.current.doll[1][2]);
        assertEquals(1, GameState.current.doll[5][1]);
    }

    @Test
    public void e_aMagazineIsPaidAndRead() throws Exception {
        Phone.press(Phone.BACK, Canvas.DOWN, Canvas.DOWN, Canvas.DOWN, Canvas.FIRE);
        WardrobeScreen shop = (WardrobeScreen) Phone.waitForScreen(23);
        Phone.press(Canvas.RIGHT);
        assertTrue(shop.items[2].text.startsWith("How to win"));
        assertEquals("Price: 25", shop.items[3].subtext);
        Phone.press(Canvas.DOWN, Canvas.FIRE);
        DialogScreen text = (DialogScreen) Phone.waitForScreen(208);
        assertTrue(text.text.startsWith("Judges like"));
        assertEquals(384, GameState.current.money);
        Phone.press(Phone.BACK);
        // the first choice leaves the magazines
        Phone.press(Canvas.UP, Canvas.LEFT, Canvas.LEFT);
        assertEquals(31, Phone.active().type);
    }

    @Test
    public void f_catalogReading() throws Exception {
        Object[][] shops = RecordTable.getAllRecords();
        assertEquals(5, shops.length);
        assertEquals("Hairdresser", shops[1][1]);
        assertEquals(new Integer(19), shops[1][3]);
        assertEquals(shops[4], RecordTable.findRecordById(5));
        Object[][] styles = RecordTable.loadRecords(1);
        assertEquals(3, styles.length);
        assertEquals(new Integer(3), styles[1][0]);
        Vector lower = (Vector) styles[1][2];
        assertEquals(4, lower.size());
        assertEquals(160, ((int[]) lower.elementAt(3))[2]);
        assertNull(RecordTable.loadRecords(99));
        assertEquals(0, RecordTable.loadRecords(3).length);
    }
}
