import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * The rules Home's screens rest on: the clothes store, the doll's slots and
 * text field editing.
 */
public class HomeRulesTest {

    @Test
    public void entryStore() throws Exception {
        Phone.start();
        EntryStore store = new EntryStore();
        int upper = store.copyList(4).size();
        store.addItem(4, new int[]{4003, 1, 2, 7});
        store.addItem(4, new int[]{4003, 1, 2, 8});
        assertEquals(upper, store.indexOf(4, new int[]{4003, 1, 2, 99}));
        assertEquals(-1, store.indexOf(4, new int[]{4003, 1, 3}));
        // only the first match goes
        assertTrue(store.removeItem(4, new int[]{4003, 1, 2}));
        assertEquals(upper + 1, store.copyList(4).size());
        assertFalse(store.removeItem(4, new int[]{1, 1, 1}));

        EntryStore other = new EntryStore();
        other.deserialize(store.serialize(), false);
        Vector list = other.copyList(4);
        assertEquals(upper + 1, list.size());
        assertEquals(8, ((int[]) list.elementAt(upper))[3]);
        assertEquals(store.copyList(6).size(), other.copyList(6).size());
    }

    @Test
    public void dollSlots() throws Exception {
        Phone.start();
        int[][] doll = new int[7][3];
        int[] skin = {1100, 0, 3};
        DollPainter.setSlot(0, skin, doll);
        skin[2] = 4;
        // a copy is kept, and the face takes the skin colour
        assertEquals(3, doll[0][2]);
        assertEquals(3, doll[2][2]);
        DollPainter.setSlot(2, new int[]{1300, 2, 0}, doll);
        assertEquals(3, doll[2][2]);
        // the hair's back is one frame lower
        DollPainter.setSlot(1, new int[]{1200, 3, 1}, doll);
        assertEquals(1200, doll[5][0]);
        assertEquals(2, doll[5][1]);
        byte[] bytes = DollPainter.encodeState(doll);
        assertEquals(28, bytes.length);
        assertTrue(DollPainter.statesEqual(doll, DollPainter.decodeState(bytes)));
    }

    @Test
    public void textFieldEditingAndFocus() throws Exception {
        Phone.start();
        Vector items = new Vector();
        MenuItem off = new MenuItem("Off");
        off.enabled = false;
        items.addElement(new MenuItem("Name", "", 4));
        items.addElement(off);
        items.addElement("OK");
        FormScreen form = new FormScreen(27, "Name", items, 0, new int[][]{{0, 2, 176, 25}, {13, 60, 150, 19}, {13, 80, 150, 19}, {13, 100, 150, 19}}, new int[]{0, -4, -4, -4}, 3000, 109);
        MenuItem field = form.items[1];
        form.keyPressed(-5, 8);
        assertTrue(form.editing);
        // repeated presses of a key go through its letters; the first letter is upper case
        form.keyPressed(50, 0);
        form.keyPressed(50, 0);
        form.keyPressed(51, 0);
        form.keyPressed(51, 0);
        form.keyPressed(51, 0);
        form.keyPressed(51, 0);
        assertEquals("B3", field.detail.toString());
        form.keyPressed(53, 0);
        form.keyPressed(54, 0);
        form.keyPressed(55, 0);
        // no more than the field's length
        assertEquals("B3jm", field.detail.toString());
        form.keyPressed(0, 2);
        form.keyPressed(-8, 0);
        assertEquals("B3m", field.detail.toString());
        form.keyPressed(-5, 8);
        assertFalse(form.editing);
        // focus skips the disabled item, and wraps
        form.keyPressed(-2, 6);
        assertEquals(3, form.focusIndex);
        form.keyPressed(-2, 6);
        assertEquals(1, form.focusIndex);
    }
}
