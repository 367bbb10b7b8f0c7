/*
 * Drives the running game through its exit question: one choice returns to the same main menu, the
 * other saves and ends the MIDlet, checked by reading the money back from record 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SaveExitTest {

    @Test
    public void noClosesTheQuestionAndYesSavesAndEnds() throws Exception {
        MainMenuScreen menu = Phone.menu();
        Phone.press(Canvas.LEFT, Canvas.LEFT, Canvas.FIRE);
        assertEquals(40, Phone.active().type);
        Phone.press(Canvas.RIGHT, Canvas.FIRE);
        assertSame(menu, Phone.active());

        GameState.current.money = 123;
        // The first FIRE reopens the question from the same menu position and the second confirms
        // the choice that saves and ends.
        Phone.press(Canvas.FIRE, Canvas.FIRE);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(GameCanvas.readRecord(1)));
        // The save record starts with the money as a four-byte int, so the 123 set above reads
        // back first.
        assertEquals(123, saved.readInt());
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
    }
}
