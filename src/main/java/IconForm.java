/*
 * Shows a form with an optional icon above a list of multi-line items. The type picks the layout
 * and offset tables: type 76 gets the four-row set, any other type the five-row set. The overlay
 * frames the icon in black. Each item is drawn as a box whose height fits its lines, with white
 * stripes on alternate rows.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IconForm extends FormScreen {

   private final Image icon;
   private static final int[][] layoutSmall;
   private static final int[][] layoutLarge;
   private static final int[] offsetsLarge;
   private static final int[] offsetsSmall;
   private int iconX;
   private int iconY;


   public IconForm(int type, String title, Image icon, Vector content) {
		// The five-row layout has a narrower, offset first item row at y 124, so the other rows
		// start lower than in the four-row set.
		super(type, title, content, 0, type == 76?layoutSmall:layoutLarge, type == 76?offsetsSmall:offsetsLarge, 3000, 109);
		this.iconX = 88;
		this.iconY = 24;
		this.icon = icon;
   }

   public final void paintOverlay(Graphics g, boolean full) {
		if (this.icon != null) {
			g.setColor(0);
			// iconX is the icon's centre; this black rectangle leaves
			// a one-pixel border.
			g.fillRect(this.iconX - this.icon.getWidth() / 2 - 1, this.iconY - 1, this.icon.getWidth() + 2, this.icon.getHeight() + 2);
			g.drawImage(this.icon, this.iconX, this.iconY, Graphics.TOP | Graphics.HCENTER);
		}

   }

   public final void paintItem(Graphics g, int x, int y, int w, int h, MenuItem item, boolean selected) {
		Vector lines;
		// The split is stored on the item, so later paints reuse the cached lines.
		if ((lines = item.lines) == null) {
			item.lines = lines = Game.splitString(item.text, '\n');
		}

		// The box grows with the line count. With a 12-pixel font, three lines give 12 * 3 + 6 =
		// 42.
		FormScreen.drawBox(g, x, y, w, Game.smallFontHeight * lines.size() + 6, 0, false);

		for(int i = 0; i < lines.size(); ++i) {
			int ty = y + 3 + i * Game.smallFontHeight;
			// Every second line gets a white background.
			if ((i % 2) == 1) {
				g.setColor(0xFFFFFF);
				g.fillRect(x + 3, ty, w - 6, Game.smallFontHeight);
			}

			g.setColor(0);
			TextDrawer.drawText(g, (String)lines.elementAt(i), x + 4, ty, w - 8, Game.smallFontHeight);
		}
	}

	static {
		layoutSmall = new int[][]{{0, 2, 176, 20}, {13, 148, 150, 19}, {13, 168, 150, 19}, {13, 188, 150, 19}};
		layoutLarge = new int[][]{{0, 2, 176, 20}, {21, 124, 135, 19}, {13, 149, 150, 19}, {13, 169, 150, 19}, {13, 189, 150, 19}};
		// Each offsets array has one entry per layout row: five for the large set, four for the
		// small.
		offsetsLarge = new int[]{0, -3, -4, -4, -4};
		offsetsSmall = new int[]{0, -4, -4, -4};
	}
}
