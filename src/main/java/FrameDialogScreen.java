/*
 * Shows a dialog that also paints one sprite frame. The subclass keeps the frame index, frame data
 * and sprite sheet, and its overlay hands them to drawSlotCentered at the point (104, 118).
 */
import javax.microedition.lcdui.Graphics;

public final class FrameDialogScreen extends DialogScreen {

	 private int[][] frameData;
	 private int frame;
	 private DollPainter spriteSheet;


	 public FrameDialogScreen(int type, Game owner, String title, int[][] frameData, int frame, int style, MenuItem[] items, int selectedIndex, DollPainter spriteSheet) {
		  // The base dialog gets empty text and a null table, so only the overlay uses the frame
		  // data.
		  super(type, owner, title, "", (int[][])null, style, items, selectedIndex);
		  this.frameData = frameData;
		  this.frame = frame;
		  this.spriteSheet = spriteSheet;
	 }

	 public final void paintOverlay(Graphics g) {
		  this.spriteSheet.drawSlotCentered(g, this.frame, 104, 118, this.frameData);
	 }
}
