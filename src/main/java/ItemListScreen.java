import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A list screen that previews the selected doll.
 */
public final class ItemListScreen extends FormScreen {
    private static final int[][] AREAS =
    {
        {},
        {13, 2, 150, 19},
        {13, 22, 150, 19},
    };
    private static final int[] OFFSETS = 
    {
        0,
        -4,
        -4,
    };
    private DollPainter painter;
    private Vector dolls;
    private Image bufferImage;
    private Graphics buffer;
    private Image savedBackground;
    private static MenuItem focused;

    private boolean busy = false;

    public ItemListScreen(int id, DollPainter painter, Vector dolls, Vector names) {
        super(id, null, buildItems(names), 0, AREAS, OFFSETS, 3000, 114);
        this.painter = painter;
        this.dolls = dolls;
    }

    private static Vector buildItems(Vector names) {
        Vector list = new Vector();
        Object items[][] = new Object[names.size()][2];
        for (int i = 0; i < names.size(); i++) {
            items[i][0] = "\u0003" + names.elementAt(i);
        }
        focused = new MenuItem("", items, 0);
        list.addElement(focused);
        list.addElement("Back");
        return list;
    }

    public final void activate() {
        if (bufferImage == null) {
            super.activate();
            savedBackground = backgroundImage;
            bufferImage = Image.createImage(176, 208);
            buffer = bufferImage.getGraphics();
            backgroundImage = bufferImage;
            renderPreview();
        }
    }

    private void renderPreview() {
        synchronized (this) {
            busy = true;
            buffer.setClip(0, 0, 176, 208);
            buffer.drawImage(savedBackground, 0, 0, Graphics.LEFT | Graphics.TOP);
            int doll[][] = (int[][]) dolls.elementAt(focused.selected);
            painter.drawAll(buffer, 50, 50, doll);
            busy = false;
        }
    }

    public final void paint(Graphics g, boolean z) {
        if (busy) {
            GameCanvas.drawLoading(g);
            return;
        }
        synchronized (this) {
            super.paint(g, z);
        }
    }

    public final void onItemChanged(MenuItem item) {
        renderPreview();
    }

    public final boolean keyPressed(int keyCode, int gameAction) {
        if (busy) {
            return true;
        } else {
            return super.keyPressed(keyCode, gameAction);
        }
    }

    public final void onHide() {
        busy = true;
        bufferImage = null;
        buffer = null;
    }

}
