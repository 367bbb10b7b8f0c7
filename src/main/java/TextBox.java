import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextBox extends Widget {
   public Vector lines;
   public String text;
   private final String[] buttons;
   private int textScroll;
   private int selectedButton;
   private final int buttonsWidth;
   private int buttonScroll;
   private boolean blink;
   public long deadline;
   private final int lineWidth;
   public int textColor = 0xFF0000;
   private char lineStyle = 1;
   private Font font = Game.smallFont;
   public int highlightColor = -1;
   private int fontFlags = -1;
   private boolean pendingBreak;
   private int[] currentLine = new int[]{0, this.lineStyle, 0};
   private int totalHeight;
   private final int maxHeight;

   public TextBox(int id, String title, String text) {
      this(id, title, text, null);
   }

   public TextBox(int id, String title, String text, String[] buttons) {
      this(id, title, text, buttons, Integer.MAX_VALUE);
   }

   public TextBox(int id, String title, String text, String[] buttons, int timeout) {
      this(id, 156, 188, title, text, buttons, timeout);
   }

   public TextBox(int id, int width, int maxH, String title, String text, String[] buttons, int timeout) {
      super(id, title);
      this.setWidth(width);
      this.deadline = System.currentTimeMillis() + (long)timeout;
      this.buttons = buttons;
      this.lineWidth = width - 6 - 2;
      this.setWidth(width);
      this.maxHeight = Math.min(190 - this.padding - this.buttonHeight - 2, maxH);
      if (buttons != null) {
         int total = buttons.length << 2;

         for(int i = 0; i < buttons.length; ++i) {
            total += Game.smallFont.stringWidth(buttons[i]);
         }

         this.buttonsWidth = total;
         this.timeoutMs = 300;
      } else {
         this.buttonsWidth = 0;
         this.timeoutMs = timeout;
      }

      this.setText(text);
   }

   public void setText(String text) throws IllegalArgumentException {
      synchronized(this) {
         this.lines = new Vector();
         this.text = text;
         this.totalHeight = 0;
         int i = 0;
         int textStart = 0;
         this.highlightColor = -1;
         this.pendingBreak = false;

         while(i < text.length()) {
            char c = text.charAt(i++);
            switch(c) {
               case '\t':
                  this.layoutWords(textStart, i - 1);
                  this.fontFlags = text.charAt(i);
                  this.font = Font.getFont(this.fontFlags & 96, this.fontFlags & 7, this.fontFlags & 24);
                  textStart = ++i;
                  break;
               case '\n':
                  this.layoutWords(textStart, i - 1);
                  textStart = i;
                  this.endLine();
                  break;
               case '\u000b':
                  this.layoutWords(textStart, i - 1);
                  if (13 + this.currentLine[0] > this.lineWidth) {
                     this.endLine();
                  }

                  this.addSegment(13, 12, -11, text.charAt(i));
                  textStart = ++i;
                  break;
               case '\f':
                  this.layoutWords(textStart, i - 1);
                  textStart = i;
                  if (this.currentLine.length > 3) {
                     this.endLine();
                  }

                  this.lines.addElement(new int[]{0, 12, 5});
                  break;
               case '\u0001':
               case '\u0002':
               case '\u0003':
                  this.layoutWords(textStart, i - 1);
                  textStart = i;
                  this.lineStyle = c;
                  break;
               case '\u0004':
                  this.layoutWords(textStart, i - 1);
                  textStart = i;
                  this.addSegment(0, 0, 0, 0);
                  this.pendingBreak = true;
                  break;
               case '\u0006':
                  this.layoutWords(textStart, i - 1);
                  this.textColor = (text.charAt(i) & 255) << 16 | (text.charAt(i + 1) & 255) << 8 | text.charAt(i + 2) & 255;
                  textStart = i += 3;
                  break;
               case '\u0007':
                  this.layoutWords(textStart, i - 1);
                  textStart = i;
                  this.textColor = 0xEE0000;
                  break;
               case '\u000e':
                  this.layoutWords(textStart, i - 1);
                  this.highlightColor = (text.charAt(i) & 255) << 16 | (text.charAt(i + 1) & 255) << 8 | text.charAt(i + 2) & 255;
                  textStart = i += 3;
                  break;
               case '\u000f':
                  this.layoutWords(textStart, i - 1);
                  textStart = i;
                  this.highlightColor = -1;
            }
         }

         this.layoutWords(textStart, i);
         this.endLine();
         int widestLine = 0;
         int visibleHeight = 0;

         for(int j = 0; j < this.lines.size(); ++j) {
            int[] line = (int[])this.lines.elementAt(j);
            this.totalHeight += line[2];
            widestLine = Math.max(widestLine, line[0]);
            if (this.totalHeight <= this.maxHeight) {
               visibleHeight = this.totalHeight;
            }
         }

         this.setHeights(Math.min(this.totalHeight, visibleHeight) + 4, this.buttons != null ? Game.smallFontHeight + 4 : 0);
         this.setWidth(Math.max(Math.max(widestLine + (this.boxHeight - 2 < this.totalHeight ? 8 : 2), Math.min(this.buttonsWidth, this.boxWidth)), this.lineWidth));
      }
   }

   private void layoutWords(int segmentStart, int segmentEnd) {
      if (segmentStart != segmentEnd) {
         int width = 0;
         int pos = segmentStart;

         while(width <= this.lineWidth - this.currentLine[0] && pos < segmentEnd) {
            int wordStart = pos;
            char c;
            while(pos < segmentEnd && (c = this.text.charAt(pos++)) != ' ' && c != '-') {
            }

            int wordWidth = this.font.substringWidth(this.text, wordStart, pos - wordStart);
            if (width + wordWidth > this.lineWidth - this.currentLine[0]) {
               if (segmentStart == wordStart && this.currentLine.length == 3) {
                  // a word wider than an empty line is cut at the last character that fits
                  width += wordWidth;
                  while(width > this.lineWidth - this.currentLine[0]) {
                     width -= this.font.charWidth(this.text.charAt(--pos));
                  }
               } else {
                  pos = wordStart;
               }

               if (width > 0) {
                  this.addSegment(width, Game.smallFontHeight, segmentStart, pos - segmentStart);
               }

               this.endLine();
               width = 0;
               segmentStart = pos;
            } else {
               width += wordWidth;
            }
         }

         this.addSegment(width, Game.smallFontHeight, segmentStart, pos - segmentStart);
      }
   }

   private void addSegment(int w, int h, int start, int len) {
      int[] newSegment = new int[this.currentLine.length + 6];
      System.arraycopy(this.currentLine, 0, newSegment, 0, this.currentLine.length);
      newSegment[this.currentLine.length + 0] = w;
      newSegment[this.currentLine.length + 1] = this.fontFlags;
      newSegment[this.currentLine.length + 2] = this.textColor;
      newSegment[this.currentLine.length + 3] = start;
      newSegment[this.currentLine.length + 4] = len;
      newSegment[this.currentLine.length + 5] = this.highlightColor;
      newSegment[0] += w;
      newSegment[1] = this.lineStyle;
      newSegment[2] = Math.max(newSegment[2], h);
      this.currentLine = newSegment;
   }

   private void endLine() {
      if (this.pendingBreak) {
         this.pendingBreak = false;

         for(int i = 3; i < this.currentLine.length; i += 6) {
            if (this.currentLine[i + 0] == 0) {
               this.currentLine[i + 0] = this.lineWidth - this.currentLine[0];
               this.currentLine[0] = this.lineWidth;
               this.currentLine[i + 2] = 0x606060;
               break;
            }
         }
      }

      this.lines.addElement(this.currentLine);
      this.currentLine = new int[]{0, this.lineStyle, Game.smallFontHeight};
   }

   public void paint(Graphics graphics, boolean redraw) {
      Game.saveClip(graphics);
      String text;
      Vector lines;
      synchronized(this) {
         text = this.text;
         lines = this.lines;
      }

      this.drawBackground(graphics);
      if (this.boxHeight - 2 < this.totalHeight) {
         Game.drawScrollbar(graphics, this.boxX + this.boxWidth - 6, this.boxY + 1, this.boxHeight - 2, this.textScroll * 10, this.boxHeight - 2, this.totalHeight, 0xA18877, 0xEE0000);
      }

      int currentFlags = -1;
      int y = Math.max(-this.textScroll * 10 + 1, -this.totalHeight + this.boxHeight - 1);
      int indent = this.boxX + 1;
      graphics.setClip(this.boxX + 1, this.boxY + 1, this.boxWidth - 2, this.boxHeight - 2);

      int[] item;
      for(int row = 0; row < lines.size() && y <= this.boxHeight; y += item[2], ++row) {
         item = (int[])lines.elementAt(row);
         if (y + item[2] > 0) {
            int drawX = indent;
            switch(item[1]) {
               case 2:
                  drawX = this.boxX + this.boxWidth - 7 - item[0];
                  break;
               case 3:
                  drawX = indent + (this.boxWidth - 7 - item[0] >> 1);
                  break;
               case 12:
                  graphics.drawLine(this.boxX + 5, this.boxY + 2 + y, this.boxX + this.boxWidth - (this.boxHeight - 2 < this.totalHeight ? 12 : 6), this.boxY + 2 + y);
            }

            for(int i = 3; i < item.length; i += 6) {
               if (item[i + 3] == -11) {
                  if (iconImage == null) {
                     iconImage = Game.tryLoadImage(110);
                  }

                  drawIcon(graphics, drawX, this.boxY + y + (item[2] - 12 >> 1), 0, item[i + 4]);
               } else {
                  graphics.setColor(item[i + 2]);
                  if (item[i + 4] == 0) {
                     int dotWidth = this.font.charWidth('.');

                     for(int j = 0; j < item[i + 0]; j += dotWidth) {
                        graphics.drawChar('.', drawX + j, 0 + this.boxY + y, Graphics.TOP | Graphics.LEFT);
                     }

                     drawX += item[i + 0];
                     continue;
                  }

                  if (currentFlags != item[i + 1]) {
                     graphics.setFont(Font.getFont((currentFlags = item[i + 1]) & 96, currentFlags & 7, currentFlags & 24));
                  }

                  this.highlightColor = item[i + 5];
                  if (this.highlightColor != -1) {
                     int color = graphics.getColor();
                     graphics.setColor(this.highlightColor);

                     for(int offset = -1; offset <= 1; offset += 2) {
                        graphics.drawSubstring(text, item[i + 3], item[i + 4], drawX + offset, 0 + this.boxY + y, Graphics.TOP | Graphics.LEFT);
                        graphics.drawSubstring(text, item[i + 3], item[i + 4], drawX, 0 + this.boxY + y + offset, Graphics.TOP | Graphics.LEFT);
                     }

                     graphics.setColor(color);
                  }

                  graphics.drawSubstring(text, item[i + 3], item[i + 4], drawX, 0 + this.boxY + y, Graphics.TOP | Graphics.LEFT);
               }

               drawX += item[i + 0];
            }
         }
      }

      if (this.buttons != null) {
         graphics.setClip(this.boxX, this.boxY + this.boxHeight + 1, this.boxWidth, this.buttonHeight - 1);
         graphics.setColor(0xF4EAE4);
         graphics.fillRect(this.boxX, this.boxY + this.boxHeight, this.boxWidth, this.buttonHeight);
         graphics.setFont(Game.smallFont);
         graphics.setClip(this.boxX + 1, this.boxY + this.boxHeight, this.boxWidth - 2, this.buttonHeight);
         int x;
         if (this.buttonsWidth < this.boxWidth) {
            x = this.boxX + (this.boxWidth - this.buttonsWidth >> 1);
         } else if (this.selectedButton != 0) {
            int offset = 0;

            for(int j = 0; j < this.selectedButton; ++j) {
               offset += Game.smallFont.stringWidth(this.buttons[j]) + 4;
            }

            if (this.buttonScroll + offset < 10) {
               this.buttonScroll = 12 - offset;
            } else if (this.buttonScroll + offset + Game.smallFont.stringWidth(this.buttons[this.selectedButton]) > this.boxWidth - 10) {
               this.buttonScroll = this.boxWidth - 12 - offset - Game.smallFont.stringWidth(this.buttons[this.selectedButton]);
            }

            x = this.boxX + 3 + this.buttonScroll;
         } else {
            x = this.boxX + 3;
         }

         for(int j = 0; j < this.buttons.length; ++j) {
            int buttonWidth = Game.smallFont.stringWidth(this.buttons[j]) + 1;
            int background;
            int topLeftLine;
            int bottomRightLine;
            int textColor;
            if (this.selectedButton == j) {
               background = 0xCDB1A0;
               this.blink = !this.blink;
               topLeftLine = bottomRightLine = this.blink ? 0xFFFFFF : 0;
               textColor = 0x800000;
            } else {
               background = 0x3E3016;
               topLeftLine = 0x806512;
               bottomRightLine = 0x332911;
               textColor = 0xEE0000;
            }

            graphics.setColor(background);
            graphics.fillRect(x - 1, this.boxY + this.boxHeight + 3, buttonWidth, Game.smallFontHeight);
            graphics.setColor(topLeftLine);
            graphics.drawLine(x - 2, this.boxY + this.boxHeight + 2, x + buttonWidth - 1, this.boxY + this.boxHeight + 2);
            graphics.drawLine(x - 2, this.boxY + this.boxHeight + 2, x - 2, this.boxY + this.boxHeight + this.buttonHeight - 2);
            graphics.setColor(bottomRightLine);
            graphics.drawLine(x - 2, this.boxY + this.boxHeight + this.buttonHeight - 2, x + buttonWidth - 1, this.boxY + this.boxHeight + this.buttonHeight - 2);
            graphics.drawLine(x + buttonWidth - 1, this.boxY + this.boxHeight + 2, x + buttonWidth - 1, this.boxY + this.boxHeight + this.buttonHeight - 2);
            graphics.setColor(textColor);
            graphics.drawString(this.buttons[j], x, 0 + this.boxY + this.boxHeight + 3, Graphics.TOP | Graphics.LEFT);
            x += buttonWidth + 3;
         }
      }

      Game.restoreClip(graphics);
   }

   public static void drawIcon(Graphics graphics, int x, int y, int transform, int index) {
      Image img;
      if ((img = iconImage) == null) {
         img = iconImage = Game.tryLoadImage(110);
      }

      Game.drawImageRegion(graphics, img, index * 12 % 252, index * 12 / 252 * 12, 12, 12, transform, x, y, Graphics.TOP | Graphics.LEFT);
   }

   public void checkTimeout() {
      if (this.deadline < this.currentTime) {
         Game.app.popScreen(this);
         Game.app.activateScreen();
      }

      this.resetTimeout();
   }

   public boolean keyPressed(int keyCode, int gameAction) {
      if (gameAction == Canvas.UP || gameAction == Canvas.DOWN) {
         this.textScroll = Math.max(0, Math.min(this.textScroll + (gameAction == Canvas.UP ? -1 : 1), (this.totalHeight - this.boxHeight + 1 + 10) / 10));
         return true;
      } else if (this.buttons != null && (gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT)) {
         this.selectedButton = (this.selectedButton + this.buttons.length + (gameAction == Canvas.RIGHT ? 1 : -1)) % this.buttons.length;
         return true;
      } else if (gameAction != Canvas.FIRE && gameAction != 3 && gameAction != 4) {
         return false;
      } else {
         if (this.buttons != null && gameAction != 4) {
            Game.app.runCommand(this, this.selectedButton, this.buttons[this.selectedButton]);
         } else {
            Game.app.popScreen(this);
         }

         return true;
      }
   }
}
