import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game {

	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static int smallFontHeight = smallFont.getHeight();
	public static final Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static int largeFontHeight = largeFont.getHeight();

	public static final Random random = new Random();
	public int type;
	public long expireTime;
	private int exitMode;
	public int limit;
	public static GameCanvas app;
	public static GameState host;
	public long startTime;
	public int messageDuration;
	public String message;
	public int messageWidth;
	public boolean messageSticky;
	public static int maxCacheEntries;
	public static int maxCachedSize;
	public static final Hashtable resourceCache;
	public static final Class ownerClass;
	public static final byte[] copyBuffer;
	public boolean focusable;
	public static int savedClipX;
	public static int savedClipY;
	public static int savedClipWidth;
	public static int savedClipHeight;

	public Game(int type) {
		this(type, false);
	}

	public Game(int type, boolean focusable) {
		this(type, 0, Integer.MAX_VALUE, focusable);
	}

	public Game(int type, int exitMode) {
		this(type, exitMode, Integer.MAX_VALUE, false);
	}

	public Game(int type, int exitMode, int limit) {
		this(type, exitMode, limit, false);
	}

	public Game(int type, int exitMode, int limit, boolean focusable) {
		this.expireTime = Long.MAX_VALUE;
		this.messageDuration = 3000;
		this.message = null;
		this.messageSticky = false;
		this.messageWidth = 0;
		this.type = type;
		this.exitMode = exitMode;
		this.limit = limit;
		this.focusable = focusable;
	}

	public final void showMessage(String text, boolean sticky) {
		this.message = text;
		this.messageSticky = sticky;
		this.expireTime = System.currentTimeMillis() + (long)this.messageDuration;
		if (text != null) {
			this.messageWidth = smallFont.stringWidth(text);
		}

	}

	public void paint(Graphics g, boolean full) {
	}

	public boolean keyPressed(int keyCode, int gameAction) {
		return false;
	}

	public boolean onCommand(Dialog dialog) {
		return false;
	}

	public void tick() {
	}

	public void activate() {
		if (this.exitMode == 1) {
			app.midlet.notifyDestroyed();
		}

	}

	public void onHide() {
	}

	public final void repaintCanvas() {
		if (app != null) {
			app.repaint();
		}

	}

	public static void forwardRegion(int x, int y, int width, int height) {
		app.repaintRegion(x, y, width, height);
	}

	public static final String replaceAll(String text, String search, String replacement) {
		// The search goes on after the inserted text; an empty search replaces nothing.
		for (int index = search.length() == 0 ? -1 : text.indexOf(search); index != -1; index = text.indexOf(search, index + replacement.length())) {
			StringBuffer buffer = new StringBuffer();
			text = buffer.append(text.substring(0, index)).append(replacement).append(text.substring(index + search.length())).toString();
		}

		return text;
	}

	// Splits the text on '$' and substitutes every part that equals a key with its value.
	public static final String replaceTokens(String text, String[] keys, String[] values) {
		if (text == null) {
			return "";
		} else {
			StringBuffer buffer = new StringBuffer();
			Vector parts = splitString(text, '$');

			for(int i = 0; i < parts.size(); ++i) {
				String part = (String)parts.elementAt(i);

				for(int k = 0; k < keys.length; ++k) {
					if (keys[k].equals(part)) {
						part = values[k];
					}
				}

				buffer.append(part);
			}

			return buffer.toString();
		}
	}

	// A vertical tab, tab or backspace makes the following character be skipped as well.
	public static final Vector splitString(String text, char separator) {
		Vector parts = new Vector();
		if (text == null) {
			return parts;
		} else {
			int start = 0;

			int pos;
			for(pos = 0; pos < text.length(); ++pos) {
				if (text.charAt(pos) != '\u000b' && text.charAt(pos) != '\t' && text.charAt(pos) != '\b') {
					if (text.charAt(pos) == separator) {
						parts.addElement(text.substring(start, pos));
						start = pos + 1;
					}
				} else {
					++pos;
				}
			}

			if (pos > start) {
				parts.addElement(text.substring(start));
			}

			return parts;
		}
	}

	public static final Image loadImage(int imageId, int palette) throws Exception {
		Image image = null;
		int colorTable = imageId + 600;

		for(int attempt = 0; attempt < 3 && image == null; ++attempt) {
			try {
				image = loadImageWithPalette(imageId, palette, colorTable);
			} catch (Throwable e) {
				if (attempt >= 2) {
					throw new Exception("Unable to read resource imageName=" + imageId + " colorTable=" + colorTable + " palette=" + palette + " Exception:" + e.toString() + " free mem:" + Runtime.getRuntime().freeMemory());
				}

				GameState.freeMemory();
				GameCanvas.collectGarbage(true);
			}
		}

		return image;
	}

	private static Image loadImageWithPalette(int imageId, int palette, int colorTable) throws Exception {
		Image image = null;
		byte[] imageData;
		byte[] tableData = (imageData = GameCanvas.findData(imageId)) != null && palette != 0 ? GameCanvas.findData(colorTable) : null;
		if (palette == 0 && imageData == null) {
			image = Image.createImage("/" + imageId + ".png");
		} else {
			if (imageData == null) {
				if (readResource("/" + imageId + ".png", false) == null) {
					GameState.freeMemory();
				}

				imageData = readResource("/" + imageId + ".png", false);
				tableData = loadBytes(colorTable);
			}

			if (palette != 0) {
				// Copy the chosen palette entry from the color table over the palette in the PNG data.
				int entrySize = Dialog.readInt(tableData, 4);
				System.arraycopy(tableData, 16 + (palette - 1) * entrySize + 4, imageData, Dialog.readInt(tableData, 12), entrySize - 4);
			}

			image = Image.createImage(imageData, 0, imageData.length);
		}

		return image;
	}

	public static Image tryLoadImage(int imageId) {
		try {
			return loadImage(imageId, 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] loadBytes(int resourceId) {
		byte[] data;
		if ((data = GameCanvas.findData(resourceId)) != null) {
			return data;
		} else {
			byte[] resource;
			if ((resource = readResource("/" + String.valueOf(resourceId), true)) == null) {
				throw new RuntimeException("Unable to read resource '" + resourceId + "'");
			} else {
				return resource;
			}
		}
	}

	private static byte[] readResource(String path, boolean cacheable) {
		synchronized(copyBuffer) {
			byte[] cached;
			if ((cached = (byte[])resourceCache.get(path)) != null) {
				return cached;
			} else {
				InputStream in;
				if ((in = ownerClass.getResourceAsStream(path)) != null) {
					byte[] data;
					try {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						int read;
						while((read = in.read(copyBuffer)) >= 0) {
							out.write(copyBuffer, 0, read);
						}

						data = out.toByteArray();
						if (cacheable && data.length < maxCachedSize) {
							putCached(path, data, resourceCache);
						}
					} catch (IOException e) {
						return null;
					} finally {
						try {
							in.close();
						} catch (IOException e) {
						}

					}

					return data;
				} else {
					return null;
				}
			}
		}
	}

	// Evicts one arbitrary entry once the cache is full.
	private static void putCached(String key, Object value, Hashtable table) {
		if (table.size() >= maxCacheEntries) {
			table.remove(table.keys().nextElement());
		}

		table.put(key, value);
	}

	public static final void drawScrollbar(Graphics g, int x, int y, int height, int position, int visible, int total, int barColor, int arrowColor) {
		int barOffset = (height - 7) * position / total;
		int barHeight = Math.min((height - 7) * visible / total, height - 8 - barOffset);
		g.setColor(barColor);
		g.fillRect(x, y + 4 + barOffset, 5, barHeight);
		g.setColor(arrowColor);
		g.drawLine(x + 2, y, x + 2, y);
		g.drawLine(x + 1, y + 1, x + 3, y + 1);
		g.drawLine(x, y + 2, x + 4, y + 2);
		g.drawLine(x, y + height - 3, x + 4, y + height - 3);
		g.drawLine(x + 1, y + height - 2, x + 3, y + height - 2);
		g.drawLine(x + 2, y + height - 1, x + 2, y + height - 1);
	}

	public static void saveClip(Graphics g) {
		savedClipX = g.getClipX();
		savedClipY = g.getClipY();
		savedClipWidth = g.getClipWidth();
		savedClipHeight = g.getClipHeight();
	}

	public static void restoreClip(Graphics g) {
		g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
	}

	// Each frame takes 8 bytes: width, height, source x (2 bytes), source y (2 bytes), x offset, y offset.
	public static final void drawSprite(Graphics g, Image image, byte[] frames, int frame, int x, int y, int transform, int anchor) {
		int offset = frame << 3;
		if (transform == 2) {
			x -= (frames[offset + 6] + (frames[offset + 0] & 255));
		} else {
			x += frames[offset + 6];
		}

		drawImageRegion(g, image, frames[offset + 2] << 8 | frames[offset + 2 + 1] & 255, frames[offset + 4] << 8 | frames[offset + 4 + 1] & 255, frames[offset + 0] & 255, frames[offset + 1] & 255, transform, x, y + frames[offset + 7], anchor);
	}

	public static final void copyRegion(Graphics g, int x, int y, int width, int height, int destX, int destY, int anchor) {
		g.copyArea(x, y, width, height, destX, destY, anchor);
	}

	public static final void drawImageRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
		g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
	}

	static {
		maxCacheEntries = 20;
		maxCachedSize = 1024;
		resourceCache = new Hashtable();
		ownerClass = (new Game(0)).getClass();
		copyBuffer = new byte[128];
	}
}
