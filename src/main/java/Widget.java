/*
 * Lays out and paints a box centred on a 176 by 208 screen: an optional dark red title bar, a
 * white text area and room for buttons below it. setWidth and setHeights must run before
 * drawBackground, since the box fields start at zero. padding, fixed by the constructor, is the
 * title bar's height.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Widget extends Game {
   public static Image iconImage;
   public String title;
   public int boxX;
   public int boxY;
   public int boxWidth;
   public int boxHeight;
   public int padding;
   public int buttonHeight;
   public int timeoutMs = Integer.MAX_VALUE;
   public long currentTime;

   public Widget(int id, String title) {
      super(id);
      this.title = title;
      // Title bar height is the small font's height plus 4, leaving 2 pixels above the title;
      // without a title it is 0, so no bar is drawn or reserved.
      this.padding = title != null ? Game.smallFontHeight + 4 : 0;
   }

   public void setWidth(int width) {
      this.boxWidth = width;
      // Example: width 150 gives boxX 13.
      this.boxX = (176 - width) / 2;
   }

   /**
    * Example: padding 16, text 100 and buttons 20 leave 72 spare rows, so boxY is 36 + 16 = 52 and
    * the title bar starts at row 36.
    */
   public void setHeights(int textHeight, int buttonHeight) {
      this.boxHeight = textHeight;
      this.buttonHeight = buttonHeight;
      // the title, the text box and the buttons are centred together
      this.boxY = (208 - this.padding - textHeight - buttonHeight) / 2 + this.padding;
   }

   public void drawBackground(Graphics graphics) {
      graphics.setClip(0, 0, 176, 208);
      if (this.title != null) {
         graphics.setColor(0x800000);
         graphics.fillRect(this.boxX, this.boxY - this.padding, this.boxWidth, this.padding);
         graphics.setColor(0xFFFFFF);
         TextDrawer.drawText(graphics, this.title, this.boxX + 3, this.boxY - this.padding + 2, this.boxWidth - 6, Game.smallFontHeight);
      }

      graphics.setColor(0xFFFFFF);
      graphics.fillRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
      graphics.setColor(0x800000);
      // The outline spans the title bar, text area and buttons together; the minus ones keep
      // drawRect's extra pixel inside the box.
      graphics.drawRect(this.boxX, this.boxY - this.padding, this.boxWidth - 1, this.padding + this.boxHeight + this.buttonHeight - 1);
   }

   /**
    * Called by the host on each frame, which comes at most timeoutMs apart.
    */
   public void checkTimeout() {
      // Only restarts the clock; timeoutMs is never compared here.
      this.resetTimeout();
   }

   public void resetTimeout() {
      this.currentTime = System.currentTimeMillis();
   }
}
