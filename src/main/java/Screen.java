import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A <code>FormScreen</code> with a scroll bar for lists that have more items
 * than fit on the screen.
 */
public class Screen extends FormScreen {

    /**
     * How many visible items does the visible area hold?
     */
    private int visibleRows = 6;
    /**
     * Coordinates and the length of the scroll bar.
     */
    private final int scrollBarX, scrollBarY, scrollBarLength;
    /**
     * The total number of items (used for scroll bar drawing).
     */
    private final int totalItems;
    private final static int[][] plainLayout = new int[][]{
        {0, 6, 176, 25},
        {12, 47, 150, 19},
        {12, 71, 150, 19},
        {12, 95, 150, 19},
        {12, 119, 150, 19},
        {12, 143, 150, 19},
        {12, 167, 150, 19}};
    /**
     * Default item layout for a menu-screen with a scroll bar at the right side.
     */
    private final static int[][] scrollLayout = new int[][]{
        {0, 6, 176, 25},
        {1, 47, 167, 19},
        {1, 71, 167, 19},
        {1, 95, 167, 19},
        {1, 119, 167, 19},
        {1, 143, 167, 19},
        {1, 167, 167, 19}};
    private final static int[] offsets = new int[]{
        0, -4, -4, -4, -4, -4, -4};

    /**
     * scrollStart is the focusIndex treated as the top of the list when scrolling.
     */
    public Screen(int type, String header, Vector items, int[][] layout, int[] offsets, int messageDelay, int headerStyle, int scrollBarX, int scrollBarY, int scrollBarLength, int visibleRows, int scrollStart) {
        super(type, header, items, 0, layout, offsets, messageDelay, headerStyle);

        totalItems = items.size();
        this.scrollBarX = scrollBarX;
        this.scrollBarY = scrollBarY;
        this.scrollBarLength = scrollBarLength;
        this.visibleRows = visibleRows;
        this.scrollStart = scrollStart;
    }

    public Screen(int type, String header, Vector items, int headerStyle) {
        // The scroll layout is used only for more than six items. The bar spans y 47 to 186, the
        // top of the first item row to the bottom of the last (167 + 19).
        this(type, header, items, (items != null) && (items.size() > 6) ? scrollLayout : plainLayout, offsets, 3000, headerStyle, 164, 47, 139, 6, 1);
    }

    public void paintOverlay(Graphics g, boolean sel) {
    }

    /**
     * Draws a vertical scroll bar with arrows at both ends and a scroll button
     * whose size and position follow the visible part of the list.
     *
     * @param g the graphics where to draw
     * @param x the x coordinate of the left side of the scroll bar
     * @param y the y coordinate of the top side of the scroll bar
     * @param length the scroll bar length
     * @param itemIndex the index of the first visible menu item
     * @param visible the amount of visible menu items
     * @param items the total amount of menu items
     */
    public static void drawScrollBar(Graphics g, int x, int y, int length, int itemIndex, int visible, int items) {
        // length reduced by the space for the arrows
        int track = length - 9 * 2;
        // Positions scale with the track: length 139 gives 103; with 10 items, 6 visible and the
        // first visible at 2, buttonPos is 103*2/10 = 20 and buttonLength 103*6/10 = 61. Only
        // called when items exceeds the visible rows, so items is never zero.
        int buttonPos = track * itemIndex / items;
        int buttonLength = track * visible / items;

        // the last item is visible -> the button ends at the bottom of the track
        if (itemIndex + visible == items) {
            // Integer division can leave a gap below the button; pinning it to the end removes the
            // gap.
            buttonPos = track - buttonLength;
        }

        int grip = buttonPos + buttonLength / 2;

        drawBox(g, x, y, 11, length, 0, false);

        // scroll bar background
        g.setColor(colorPalette[0][5]);
        g.fillRect(x + 1, y + 9, 9, track);

        // arrows at both ends
        g.setColor(colorPalette[0][1]);
        for (int u = 0; u < 4; u++) {
            g.drawLine(x + 5 - u, y + 3 + u, x + 5 + u, y + 3 + u);
            g.drawLine(x + 5 - u, y + length - 4 - u, x + 5 + u, y + length - 4 - u);
        }

        // scroll button
        g.setColor(colorPalette[0][0]);
        g.fillRect(x + 1, y + 10 + buttonPos, 9, buttonLength - 2);

        // top and bottom edges of the scroll button
        g.setColor(colorPalette[0][3]);
        g.drawLine(x + 1, y + 9 + buttonPos, x + 11 - 2, y + 9 + buttonPos);
        g.drawLine(x + 1, y + 8 + buttonPos + buttonLength, x + 11 - 2, y + 8 + buttonPos + buttonLength);

        // grip lines in the middle of the scroll button
        g.setColor(colorPalette[0][4]);
        g.drawLine(x + 3, y + 6 + grip, x + 11 - 6, y + 6 + grip);
        g.drawLine(x + 3, y + 8 + grip, x + 11 - 6, y + 8 + grip);
        g.drawLine(x + 3, y + 10 + grip, x + 11 - 6, y + 10 + grip);
        g.setColor(colorPalette[0][1]);
        g.drawLine(x + 4, y + 7 + grip, x + 11 - 5, y + 7 + grip);
        g.drawLine(x + 4, y + 9 + grip, x + 11 - 5, y + 9 + grip);
        g.drawLine(x + 4, y + 11 + grip, x + 11 - 5, y + 11 + grip);
    }

    public final boolean keyPressed(int keyCode, int gameAction) {
        boolean ret = false;
        if ((totalItems > this.visibleRows)) {
            // UP on the first row scrolls; at the top it wraps to the last page with focus on the
            // last row.
            if ((focusIndex == scrollStart) && (gameAction == Canvas.UP)) {
                //up
                if (scrollOffset == 0) {
                    scrollOffset = totalItems - visibleRows;
                    focusIndex = visibleRows;
                } else {
                    scrollOffset -= 1;
                }
                ret = true;
            } else if ((focusIndex == visibleRows) && (gameAction == Canvas.DOWN)) {
                //down
                if (scrollOffset == totalItems - visibleRows) {
                    // DOWN at the end wraps to the top of the list.
                    focusIndex = scrollStart;
                    scrollOffset = 0;
                } else {
                    scrollOffset += 1;
                }
                ret = true;
            }
        }
        if (!ret) {
            ret = super.keyPressed(keyCode, gameAction);
        }
        // focusIndex + scrollOffset is the index of the focused entry in items.
        showMessage(items[focusIndex + scrollOffset].hint, false);
        // limit caps the wait between frames in GameCanvas.run: 50 ms with the overlay, 400 while
        // editing, otherwise messageDelay.
        limit = (overlayShown) ? 50 : (editing ? 400 : messageDuration);
        return ret;
    }

    public final void paint(Graphics g, boolean sb) {
        super.paint(g, sb);
        // The bar only appears when items exceed the visible rows, matching the layout choice.
        if (totalItems > this.visibleRows) {
            drawScrollBar(g, scrollBarX, scrollBarY, scrollBarLength, scrollOffset, visibleRows, totalItems);
        }
    }
}
