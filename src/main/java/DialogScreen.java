import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DialogScreen extends TextBox {
   private Game parent;
   private int[][] pictureData;
   public int scrollIndex = 0;
   private int maxScrollIndex;
   public int selectedCommand = 0;
   private static final int rowHeight = 110 / Game.smallFontHeight;
   public int scrollOffset = 0;
   public MenuItem[] commands = null;
   private int[] commandWidths = null;
   private int totalCommandWidth = 0;
   private final int mode;
   private final int listY;
   private static final int listHeight = 110 + Game.largeFontHeight + 10;
   private int scrollDelay = 50;
   private boolean visible = false;

   public DialogScreen(int id, Game game, String title, String text, int[][] picture) {
      this(id, game, title, text, picture, 0, new MenuItem[] {new MenuItem("\u000b\u0017")}, Integer.MAX_VALUE);
   }

   public DialogScreen(int id, Game game, String title, String text, int[][] picture, int mode) {
      this(id, game, title, text, picture, mode, mode == 0 ? new MenuItem[] {new MenuItem("\u000b\u0017")} : new MenuItem[] {new MenuItem("\u000b\u0017"), new MenuItem("\u000b\u0016")}, Integer.MAX_VALUE);
      this.selectedCommand = 0;
   }

   public DialogScreen(int id, Game game, String title, String text, int[][] picture, int mode, MenuItem[] commands) {
      this(id, game, title, text, picture, mode, commands, Integer.MAX_VALUE);
   }

   public DialogScreen(int id, Game game, String title, String text, int[][] picture, int mode, MenuItem[] commands, int timeout) {
      super(id, 130, 208, title, "", null, timeout);
      this.commands = commands;
      if (commands != null) {
         this.commandWidths = new int[commands.length];

         for(int i = 0; i < commands.length; ++i) {
            if (commands[i] != null) {
               if (commands[i].text.length() > 0 && commands[i].text.charAt(0) == 11) {
                  this.commandWidths[i] = 14;
               } else {
                  this.commandWidths[i] = Game.smallFont.stringWidth(commands[i].text);
               }

               this.totalCommandWidth += this.commandWidths[i];
            }
         }
      }

      this.mode = mode;
      this.parent = game;
      this.text = text;
      this.pictureData = picture;
      this.textColor = 0;
      if (title != null) {
         if (MenuItem.textWidth('\t' + "\u0001" + title + '\t' + "\b", false) < 122) {
            this.title = '\t' + "\u0001" + title + '\t' + "\b";
         } else {
            this.title = '\t' + "\t" + title + '\t' + "\b";
         }
      }

      this.listY = this.boxY - Game.largeFontHeight - 2;
      this.selectedCommand = Math.max(0, commands.length - 1);
      this.timeoutMs = 3000;
   }

   public final void setText(String text) {
      super.setText(text);
      this.maxScrollIndex = (this.lines.size() - 1) / rowHeight;
      this.boxX = 40;
      this.boxY = 51 + Game.largeFontHeight;
   }

   private void scrollBy(int delta) {
      int newIndex;
      if ((newIndex = Math.min(Math.max(0, this.scrollIndex + delta), this.maxScrollIndex)) > this.scrollIndex) {
         this.scrollOffset = 1 - rowHeight;
      } else if (newIndex < this.scrollIndex) {
         this.scrollOffset = rowHeight;
      }

      this.scrollIndex = newIndex;
      Game.host.wakeUp();
   }

   public final boolean keyPressed(int keyCode, int gameAction) {
      if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
         this.scrollBy(gameAction == Canvas.UP ? -1 : 1);
         this.updateHint();
         return true;
      } else if (this.mode == 3) {
         return true;
      } else if (gameAction != Canvas.FIRE && gameAction != 3) {
         if (gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT) {
            if (this.mode == 2) {
               int direction = gameAction == Canvas.LEFT ? -1 : 1;
               this.selectedCommand = (this.selectedCommand + direction + this.commands.length) % this.commands.length;
            } else if (this.mode == 1) {
               this.selectedCommand = (this.selectedCommand + 1) % 2;
            }

            this.updateHint();
            return true;
         } else {
            return false;
         }
      } else {
         if (this.mode != 1 && this.mode != 2) {
            if (this.scrollIndex != this.maxScrollIndex || this.selectedCommand != 0) {
               this.scrollBy(1);
               this.updateHint();
               return true;
            }

            Game.app.popScreen(this);
         } else {
            this.fireCommand();
         }

         this.updateHint();
         return true;
      }
   }

   public void paint(Graphics graphics, boolean redraw) {
      if (!this.visible) {
         GameCanvas.drawLoading(graphics);
      } else {
         if (this.parent != null) {
            this.parent.paint(graphics, false);
         }

         if (this.scrollOffset != 0) {
            if (Math.abs(this.scrollOffset) != 1) {
               this.scrollOffset -= this.scrollOffset > 0 ? 2 : -2;
            } else {
               this.scrollOffset = 0;
            }
         }

         Game.saveClip(graphics);
         graphics.setFont(Game.smallFont);
         graphics.clipRect(0, 0, 176, 208);
         graphics.setColor(0x888888);

         for(int lineY = 1; lineY < 208; lineY += 2) {
            graphics.drawLine(0, lineY, 176, lineY);
         }

         FormScreen.drawBox(graphics, 31, this.listY, 142, listHeight, 0, true);
         FormScreen.drawBox(graphics, 1, 70, 36, 47, 0, true);
         if (this.pictureData == null) {
            int frame;
            switch(this.type) {
               case 9:
                  frame = 7;
                  break;
               case 66:
                  frame = 9;
                  break;
               default:
                  frame = 0;
            }

            Image img = FormScreen.spriteImage;
            byte[] data = FormScreen.spriteData;
            if (FormScreen.spriteImage == null) {
               FormScreen.loadResources();
               img = FormScreen.spriteImage;
               data = FormScreen.spriteData;
            }

            Game.drawSprite(graphics, img, data, frame, 1, 67, 0, Graphics.TOP | Graphics.LEFT);
         } else {
            graphics.clipRect(2, 71, 34, 45);
            GameState.dollPainter.drawHead(graphics, -19, 68, this.pictureData);
            Game.restoreClip(graphics);
         }

         graphics.setColor(128);
         if (this.title != null) {
            TextDrawer.drawText(graphics, this.title, 40, this.boxY - Game.largeFontHeight, 122, Game.largeFontHeight);
         }

         Font renderFont = Game.smallFont;
         graphics.setFont(renderFont);
         String text;
         Vector lineList;
         synchronized(this) {
            text = this.text;
            lineList = this.lines;
         }

         if (this.maxScrollIndex > 0) {
            Screen.drawScrollBar(graphics, 163, this.listY, listHeight, this.scrollOffset + rowHeight * this.scrollIndex, rowHeight, (this.maxScrollIndex + 1) * rowHeight);
         }

         int fontFlags = -1;
         int y = 0;

         for(int i = rowHeight * this.scrollIndex + this.scrollOffset; i < lineList.size() && i < rowHeight + rowHeight * this.scrollIndex + this.scrollOffset; ++i) {
            int[] line = (int[])lineList.elementAt(i);
            if (y + line[2] > 0) {
               int drawX = 40;
               switch(line[1]) {
                  case 2:
                     drawX = this.boxX + this.boxWidth - line[0];
                     break;
                  case 3:
                     drawX = 40 + (this.boxWidth - line[0] >> 1);
                     break;
                  case 12:
                     graphics.drawLine(this.boxX + 2, this.boxY + 2 + y, this.boxX + this.boxWidth - 2, this.boxY + 2 + y);
               }

               for(int j = 3; j < line.length; j += 6) {
                  if (line[j + 3] == -11) {
                     if (Widget.iconImage == null) {
                        Widget.iconImage = Game.tryLoadImage(110);
                     }

                     TextBox.drawIcon(graphics, drawX, this.boxY + y + (line[2] - 12 >> 1), 0, line[j + 4]);
                  } else {
                     graphics.setColor(line[j + 2]);
                     if (line[j + 4] == 0) {
                        int dotWidth = renderFont.charWidth('.');

                        for(int k = 0; k < line[j + 0]; k += dotWidth) {
                           graphics.drawChar('.', drawX + k, 0 + this.boxY + y, Graphics.TOP | Graphics.LEFT);
                        }

                        drawX += line[j + 0];
                        continue;
                     }

                     if (fontFlags != line[j + 1]) {
                        renderFont = Font.getFont((fontFlags = line[j + 1]) & 96, fontFlags & 7, fontFlags & 24);
                        graphics.setFont(renderFont);
                     }

                     this.highlightColor = line[j + 5];
                     if (this.highlightColor != -1) {
                        int color = graphics.getColor();
                        graphics.setColor(this.highlightColor);

                        for(int offset = -1; offset <= 1; offset += 2) {
                           graphics.drawSubstring(text, line[j + 3], line[j + 4], drawX + offset, 0 + this.boxY + y, Graphics.TOP | Graphics.LEFT);
                           graphics.drawSubstring(text, line[j + 3], line[j + 4], drawX, 0 + this.boxY + y + offset, Graphics.TOP | Graphics.LEFT);
                        }

                        graphics.setColor(color);
                     }

                     graphics.drawSubstring(text, line[j + 3], line[j + 4], drawX, 0 + this.boxY + y, Graphics.TOP | Graphics.LEFT);
                  }

                  drawX += line[j + 0];
               }
            }

            y += line[2];
         }

         if (this.mode != 3) {
            int iconOffset = (Game.smallFontHeight - 12) / 2;
            int x = 160 - this.totalCommandWidth - (this.commands.length - 1) * 7;

            for(int i = 0; i < this.commands.length; ++i) {
               int style;
               if (this.mode == 0) {
                  style = this.scrollIndex == this.maxScrollIndex && this.selectedCommand == 0 ? 1 : 0;
               } else {
                  style = i == this.selectedCommand ? 1 : 0;
               }

               FormScreen.drawBox(graphics, x, this.listY + listHeight - 5, this.commandWidths[i] + 4, Game.smallFontHeight + 8, style, true);
               if (this.commands[i].text.length() > 0 && this.commands[i].text.charAt(0) == 11) {
                  TextBox.drawIcon(graphics, x + 3, this.listY + listHeight - 5 + 4 + iconOffset, 0, this.commands[i].text.charAt(1));
               } else {
                  graphics.setColor(0);
                  graphics.drawString(this.commands[i].text, x + 2, this.listY + listHeight - 5 + 4 + 0, Graphics.TOP | Graphics.LEFT);
               }

               x += this.commandWidths[i] + 4 + 3;
            }
         }

         Game.restoreClip(graphics);
         this.paintOverlay(graphics);
         if (this.mode != 3) {
            GameState.drawDialog(graphics, this);
         }
      }
   }

   public void onPause() {
   }

   public void tick() {
      this.setText(this.text);
      this.resetTimeout();
      this.visible = true;
      if (this.parent != null) {
         this.parent.activate();
      }

      this.updateHint();
   }

   private void updateHint() {
      if (this.commands != null && this.commands.length > this.selectedCommand && this.commands[this.selectedCommand] != null) {
         this.showMessage(this.commands[this.selectedCommand].hint, true);
      } else {
         this.showMessage(null, true);
      }
   }

   public final MenuItem getSelectedCommand() {
      return this.commands[this.selectedCommand];
   }

   public void paintOverlay(Graphics graphics) {
   }

   public final void fireCommand() {
      try {
         Game.host.handleCommand(this, this.selectedCommand, this.commands[this.selectedCommand]);
      } catch (Exception e) {
      }

   }

   public void checkTimeout() {
      if (this.scrollOffset != 0) {
         this.timeoutMs = this.scrollDelay;
      } else {
         this.timeoutMs = 3000;
      }

      super.checkTimeout();
   }
}
