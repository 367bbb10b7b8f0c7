/*
 * Walks the main menu from a fresh start: the splash before the menu, the help text each entry
 * shows as the selection moves, the help pages reached from one entry and the commercial entry's
 * dialog. Each test expects the selection on the entry the previous test left it on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The start and the main menu's entries, through the running game. The tests
 * go on from the state the one before left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {

    @Test
    public void a_startShowsSplashThenMainMenu() throws Exception {
        Phone.start();
        // Checked right after start, before menu() waits, because the splash only shows until the
        // game moves on to the menu.
        assertTrue(Phone.active() instanceof SplashScreen);
        MainMenuScreen menu = Phone.menu();
        assertTrue(menu.message.startsWith("Play multiplayer games"));
    }

    @Test
    public void b_keysMoveTheSelectionAroundTheMenu() throws Exception {
        MainMenuScreen menu = Phone.menu();
        Phone.press(Canvas.RIGHT);
        // the commercial entry has no help text
        assertNull(menu.message);
        Phone.press(Canvas.RIGHT);
        assertTrue(menu.message.startsWith("Manage your profile"));
        Phone.press(Canvas.DOWN, Canvas.LEFT);
        assertTrue(menu.message.startsWith("Play multiplayer games"));
    }

    @Test
    public void c_helpPagesTurnAndBackReturnsToTheMenu() throws Exception {
        MainMenuScreen menu = Phone.menu();
        // The selection is still on the play entry where test b left it, so LEFT reaches the
        // answers entry.
        Phone.press(Canvas.LEFT);
        assertTrue(menu.message.startsWith("View my answers"));
        Phone.press(Canvas.FIRE);
        WardrobeScreen first = (WardrobeScreen) Phone.active();
        assertEquals(21, first.type);
        assertTrue(first.items[2].text.startsWith("Move with up"));
        // RIGHT on the page selector builds a new screen for the next page, while LEFT returns to
        // the very first instance.
        Phone.press(Canvas.RIGHT);
        WardrobeScreen second = (WardrobeScreen) Phone.active();
        assertNotSame(first, second);
        assertTrue(second.items[2].text.startsWith("The right soft"));
        Phone.press(Canvas.LEFT);
        assertSame(first, Phone.active());
        MenuItem selector = first.items[3];
        // The selector's label for its current option, still page 1 after going forward and back.
        assertEquals("Page 1/3", selector.options[selector.selected][0]);
        Phone.press(Phone.BACK);
        // BACK returns the same menu instance, not a new one.
        assertSame(menu, Phone.active());
    }

    @Test
    public void d_commercialShowsItsDialog() throws Exception {
        MainMenuScreen menu = Phone.menu();
        // From the answers entry left by test c, two RIGHT presses reach the commercial entry;
        // screen 66 is its dialog.
        Phone.press(Canvas.RIGHT, Canvas.RIGHT, Canvas.FIRE);
        assertEquals(66, Phone.active().type);
        Phone.press(Canvas.FIRE);
        assertSame(menu, Phone.active());
    }
}
