import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * Wardrobe and clothing shop screen: lets the player pick clothing, hair and face
 * options, previews the outfit on the shared DollPainter and shows the fashion score.
 */
public final class WardrobeScreen extends Screen {
	private static DollPainter painter;
	private static boolean painterReady = false;
	public int[][] slots; // doll slot contents, shared with the DollPainter
	private Image frameImage = null;
	private byte[] frameData = null;
	private int frameIndex = 0;
	public int slotIndex = 4;
	private MenuItem sellItem = null;
	private MenuItem balanceItem = null;
	private MenuItem clothesItem = null;
	private MenuItem colourItem = null;
	private MenuItem buyItem = null;
	private MenuItem hairColourItem = null;
	private MenuItem hairstyleItem = null;
	private MenuItem skinColourItem = null;
	private MenuItem faceItem = null;
	private MenuItem doneItem = null;
	private long countdownStart = System.currentTimeMillis();
	private int baseScore;
	private int[] scoreTable;
	private short[] bonusTable;
	private boolean dollVisible = false;
	public static int[][] defaultLayout = {{0, 2, 176, 25}, {0, 23, 176, 19}, {82, 45, 81, 19}, {82, 65, 81, 19},
			{82, 85, 81, 19}, {82, 105, 81, 19}, {82, 125, 81, 19}, {82, 168, 81, 19}, {82, 188, 81, 19}};
	public static int[][] altLayout = {{0, 2, 176, 25}, {0, 23, 176, 19}, {82, 45, 81, 19}, {82, 133, 81, 19},
			{82, 148, 81, 19}, {82, 168, 81, 19}, {82, 188, 81, 19}};
	public static int[][] wardrobeLayout = {{0, 2, 176, 25}, {0, 23, 176, 19}, {82, 45, 81, 19}, {82, 80, 81, 19},
			{82, 80 + (19 + Game.smallFontHeight * 2 + 4) + 1, 81, 19}, {82, 168, 81, 19}, {82, 188, 81, 19}};
	public static int[][] hairLayout = {{0, 2, 176, 25}, {0, 23, 176, 19}, {82, 59, 81, 19},
			{82, 59 + (19 + Game.smallFontHeight * 2 + 4) + 1, 81, 19}, {82, 168, 81, 19}, {82, 188, 81, 19}};
	public static int[][] giftLayout = {{0, 2, 176, 25}, {0, 23, 176, 19}, {82, 45, 81, 19}, {82, 80, 81, 19},
			{82, 100, 81, 19}, {82, 168, 81, 19}, {82, 188, 81, 19}};
	public static int[][] pageLayout = {{0, 2, 176, 25}, {0, 23, 176, 19}, {70, 45, 105, 90},
			{70, 52 + Game.smallFontHeight * (Game.smallFontHeight <= 16 ? 6 : 4), 105, 19}, {82, 188, 81, 19}};
	public static int[][] settingsLayout = {{0, 2, 176, 25}, {0, 23, 176, 19}, {70, 45, 105, 19},
			{70, 45 + (19 + Game.smallFontHeight + 4) * 1, 105, 19}, {70, 45 + (19 + Game.smallFontHeight + 4) * 2, 105, 19},
			{82, 188, 81, 19}};
	public static int[][] fashionLayout = {{0, 2, 176, 25}, {0, 23, 176, 19}, {82, 77, 81, 19}, {82, 112, 81, 19},
			{82, 188, 81, 19}};
	public static int[][] listLayout = {{0, 2, 176, 25}, {0, 23, 176, 19}, {70, 45, 105, 19}, {70, 65, 105, 19},
			{70, 85, 105, 19}, {70, 105, 105, 19}, {70, 125, 105, 19}, {70, 145, 105, 19}, {70, 165, 105, 19},
			{70, 188, 105, 19}};
	public static int[][] narrowListLayout = {{0, 2, 176, 25}, {0, 23, 176, 19}, {70, 45, 93, 19}, {70, 65, 93, 19},
			{70, 85, 93, 19}, {70, 105, 93, 19}, {70, 125, 93, 19}, {70, 145, 93, 19}, {70, 165, 93, 19},
			{70, 185, 93, 19}};
	public static int[] boxStylesDefault = {0, -1, -4, -4, -4, -4, -4, -4, -4, -4};
	public static int[] boxStylesPrice = {0, -1, -4, -5, -4, -4, -4, -4, -4, -4};
	public static int[] boxStylesAlt = {0, -1, -3, -4, -4, -4, -4};
	public static int[] boxStylesWardrobe = {0, -1, -4, -5, -4, -4, -4, -4};
	public static int[] boxStylesHair = {0, -1, -5, -4, -4, -4};
	public static int[] boxStylesPage = {0, -1, -3, -5, -4, -4};
	public static int[] boxStylesSettings = {0, -1, -5, -4, -4, -4};
	public static int[] boxStylesProfile = {0, -1, -5, -5, -5, -4};
	public static int[] boxStylesFashion = {0, -1, -4, -5, -4};
	public static int[] boxStylesList = {0, -1, -4, -4, -4, -4, -4, -4, -4, -4};

	private static int[] getBoxStyles(int screen) {
		switch (screen) {
		case 10:
		case 104:
			return boxStylesFashion;
		case 15:
		case 17:
		case 43:
		case 44:
		case 72:
		case 86:
		case 101:
		case 110:
		case 114:
			return boxStylesWardrobe;
		case 19:
		case 108:
			return boxStylesHair;
		case 21:
		case 23:
		case 36:
			return boxStylesPage;
		case 22:
			return boxStylesSettings;
		case 24:
		case 25:
			return boxStylesProfile;
		case 47:
		case 50:
			return boxStylesList;
		case 61:
			return boxStylesAlt;
		case 81:
			return boxStylesPrice;
		default:
			return boxStylesDefault;
		}
	}

	private static int[][] getLayout(int screen) {
		switch (screen) {
		case 10:
		case 104:
			return fashionLayout;
		case 15:
		case 17:
		case 43:
		case 44:
		case 72:
		case 86:
		case 110:
		case 114:
			return wardrobeLayout;
		case 19:
		case 108:
			return hairLayout;
		case 20:
		case 26:
		case 57:
		case 113:
			return listLayout;
		case 21:
		case 23:
		case 36:
			return pageLayout;
		case 22:
		case 24:
		case 25:
			return settingsLayout;
		case 47:
		case 50:
			return narrowListLayout;
		case 61:
			return altLayout;
		case 101:
			return giftLayout;
		default:
			return defaultLayout;
		}
	}

	public WardrobeScreen(int screen, String title, Vector items, DollPainter dollPainter, int[][] slots,
				  int baseScore, int[] scoreTable, short[] bonusTable, int frameId, int frameIndex) {
		super(screen, title, items, getLayout(screen), getBoxStyles(screen),
				3000, 101, 165, 45, 159, 9, 2);
		this.baseScore = baseScore;
		this.scoreTable = scoreTable;
		this.bonusTable = bonusTable;
		this.slots = slots;
		painter = dollPainter;
		if(screen != 36) {
			bindControls();
			resetSlots();
		}

		if(screen == 101) {
			this.selectCategory(this.items[2], false);
		}

		if(frameId != 0) {
			this.frameImage = Game.tryLoadImage(frameId);
			this.frameData = Game.loadBytes(frameId + 300);
			this.frameIndex = frameIndex;
		}

	}

	public final void resetSlots() {
		if(this.type == 43) {
			// Dress the doll in the first entry of each category.
			Object[] categories = (Object[])this.items[2].data;
			int[] slotIds = {4, 3, 6};
			for(int i = 0; i < 3; ++i) {
				Vector list = (Vector)categories[i];
				int[] entry = (int[])list.elementAt(0);
				DollPainter.setSlot(slotIds[i], entry, this.slots);
			}
			painter.updateSlots(this.slots, false);
		}

		if(this.type == 43 || (this.type == 17 || this.type == 110 || this.type == 72 || this.type == 44) && this.clothesItem.selected != 0) {
			this.clothesItem.selected = 0;
			if(this.colourItem != null) {
				this.colourItem.selected = 0;
			}

			int[] selected = this.getSelectedSlot();
			this.updateItemText();
			DollPainter.setSlot(this.slotIndex, selected, this.slots);
			painter.updateSlots(this.slots, false);
			this.focusIndex = 2;
		}

		if(this.clothesItem != null && this.type != 19 && this.type != 108) {
			Vector list = (Vector)this.clothesItem.data;
			this.clothesItem.selected = findItemIndex(this.slotIndex, list, true);
			this.updateItemText();
		}

		if(this.buyItem != null && this.clothesItem != null && this.type != 19) {
			this.buyItem.enabled = this.clothesItem.selected > 0;
		}

		if(this.colourItem != null && this.type != 19 && this.type != 108) {
			if((this.type == 17 || this.type == 72 || this.type == 110 || this.type == 44) && this.clothesItem.selected == 0) {
				this.colourItem.selected = 0;
				this.colourItem.enabled = false;
			} else {
				this.colourItem.selected = DollPainter.getSlot(this.slotIndex, this.slots)[2];
			}
		}

		if(this.skinColourItem != null) {
			this.skinColourItem.selected = DollPainter.getSlot(0, this.slots)[2];
		}

		if(this.faceItem != null) {
			this.faceItem.selected = DollPainter.getSlot(2, this.slots)[1];
			this.faceItem.selected--;
		}

		if(this.type == 100) {
			this.slotIndex = 1;
			Vector hairstyles = (Vector)this.hairstyleItem.data;
			int[] hair = DollPainter.getSlot(1, this.slots);

			for(int i = 0; i < hairstyles.size(); ++i) {
				int[] entry = (int[])hairstyles.elementAt(i);
				if(hair[0] == entry[0] && hair[1] == entry[1]) {
					this.hairstyleItem.selected = i;
				}
			}

			this.hairColourItem.selected = hair[2];
		} else if(this.type == 19 || this.type == 108) {
			this.slotIndex = 1;
			this.applyHairstyle();
		}

		if(this.type == 10 || this.type == 104) {
			this.showFashionScore();
		}

	}

	public final int getFashionScore() {
		return this.baseScore + this.findItemScore() + this.findBonusScore();
	}

	private void showFashionScore() {
		int fashionScore = this.getFashionScore();
		this.items[1].setText("Fashion score: " + fashionScore);
	}

	private int findItemScore() {
		int lowerId = this.slots[3][0];
		int lowerStyle = this.slots[3][1];
		int upperId = this.slots[4][0];
		int upperStyle = this.slots[4][1];
		int accessoryId = this.slots[6][0];
		int accessoryStyle = this.slots[6][1];
		if(this.type == 104) {
			return this.scoreTable[(upperId + upperStyle + lowerId + lowerStyle + accessoryId + accessoryStyle) % this.scoreTable.length];
		}

		// The worn pieces are packed into the upper bits; the low byte of a table entry is its score.
		int key = (lowerId % 1000 << 27) + (lowerStyle << 24) + (upperId % 1000 << 19) + (upperStyle << 16)
				+ (accessoryId % 1000 << 11) + (accessoryStyle << 8);

		for(int i = 0; i < this.scoreTable.length; ++i) {
			if((this.scoreTable[i] & ~0xff) == key) {
				return this.scoreTable[i] & 0xff;
			}
		}

		return 0;
	}

	private int findBonusScore() {
		int key = (this.slots[3][2] << 13) + (this.slots[4][2] << 10) + (this.slots[6][2] << 8);

		for(int i = 0; i < this.bonusTable.length; ++i) {
			if((this.bonusTable[i] & 0xff00) == key) {
				return this.bonusTable[i] & 0xff;
			}
		}

		return 0;
	}

	private void bindControls() {
		for(int i = 0; i < this.items.length; ++i) {
			if(this.items[i] != null && this.items[i].text != null) {
				MenuItem item;
				String label;
				if(!(label = (item = this.items[i]).text).equals("Buy") && !label.equals("Buy gift")) {
					if(label.equals("Sell")) {
						this.sellItem = item;
					} else if(label.equals("Colour") && item.hint.equals("Move left/right to change colour of the selected item.")) {
						this.colourItem = item;
					} else if(label.equals("Upper body")) {
						this.clothesItem = item;
					} else if(label.equals("Skin colour") && item.hint.equals("Move left/right to change the skin colour.")) {
						this.skinColourItem = item;
					} else if(label.equals("Hair colour") && item.hint.equals("Move left/right to change hair colour.")) {
						this.hairColourItem = item;
					} else if(label.endsWith("Hairstyle")) {
						this.hairstyleItem = item;
					} else if(label.endsWith("Face")) {
						this.faceItem = item;
					} else if(label.startsWith("\u000b' left")) {
						this.balanceItem = item;
					} else if(label.equals("Done")) {
						this.doneItem = item;
					}
				} else {
					this.buyItem = item;
				}
			}
		}

	}

	public final void paintOverlay(Graphics gc, boolean full) {
		if(full) {
			super.paintOverlay(gc, false);
			if(this.dollVisible) {
				painter.drawBuffer(gc, 0, 51);
			}

			if(this.type == 10 || this.type == 104) {
				CountdownView.draw(gc, 125, 44, this.countdownStart, startTime, 60000, null);
			}

		}

		if(this.frameData != null) {
			int offset = 176 - (this.frameData[(this.frameIndex << 3) + 0] & 0xff) >> 1;
			Game.drawSprite(gc, this.frameImage, this.frameData, this.frameIndex, 50 + offset, 80, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	private int findItemIndex(int slot, Vector list, boolean matchColour) {
		int[] current = DollPainter.getSlot(slot, this.slots);

		for(int i = 0; i < list.size(); ++i) {
			int[] entry;
			if((entry = (int[])list.elementAt(i))[0] == current[0]
					&& entry[1] == current[1] && (!matchColour || entry[2] == current[2])) {
				return i;
			}
		}

		return 0;
	}

	public final void onItemChanged(MenuItem item) {
		synchronized(this) {
			switch(this.type) {
			case 10:
			case 15:
			case 17:
			case 43:
			case 44:
			case 72:
			case 86:
			case 101:
			case 104:
			case 110:
			case 114:
				this.applyItem(item);
				break;
			case 19:
			case 108:
				this.applyHairstyle();
				break;
			case 21:
			case 22:
				this.openPage(item);
				break;
			case 23:
				this.showTeaser(item);
				// falls through
			case 81:
				showPrice(item);
				break;
			case 24:
			case 25:
				this.openProfilePage(item);
				break;
			case 100:
				this.applyColour(item);
				break;
			default:
				break;
			}

		}
	}

	private void showTeaser(MenuItem item) {
		int sel;
		if ((sel = item.selected - 1) == -1) {
			Game.app.popScreen(this);
			return;
		}
		Vector v = (Vector)this.items[2].data;
		this.items[2].setText((String)v.elementAt(sel));
		this.items[2].lines = null;
	}

	private static void showPrice(MenuItem item) {
		Object[][] options = item.options;
		item.subtext = "Price: " + options[item.selected][1];
		item.lines = null;
	}

	private void openPage(MenuItem item) {
		if(item.text.startsWith("Page")) {
			Game[] pages = (Game[])item.data;
			Game target = pages[item.selected];
			Game current = Game.host.popScreen(this);
			if(target != null) {
				Game.host.switchScreen(current, target, false);
			}

		}
	}

	private void openProfilePage(MenuItem item) {
		if(item.text.startsWith("\u0003Page")) {
			Dialog dialog = null;
			if(this.type != 24 && this.type == 25) {
				for(int i = 0; i < this.items.length; ++i) {
					item = this.items[i];
				}
			}

			Game current = Game.host.popScreen(this);
			if(item.selected == 1) {
				current = Game.host.open(24, current, false, false, null);
			} else if(item.selected == 2) {
				Game.host.open(25, this, false, false, null);
			}

			if(this.type == 25) {
				MenuItem nameItem = this.items[2];
				MenuItem switchItem = this.items[3];
				Boolean oldValue = (Boolean)switchItem.data;
				String name = nameItem.subtext;
				int flag = switchItem.subtext.equals("On") ? 1 : 0;
				if(!name.equals(nameItem.data) || switchItem.subtext.equals("On") != oldValue.booleanValue()) {
					dialog = new Dialog(90, current);
					dialog.setObject(1, name);
					dialog.setInt(2, flag);
					Game.host.saveSettings(name, flag);
				}
			}

			if(dialog != null) {
				Game.app.dispatchResponse(current, dialog);
			}

		}
	}

	private void applyItem(MenuItem item) {
		if(item.kind == 3) {
			this.selectCategory(item, false);
		}
		int[] entry = DollPainter.getSlot(this.slotIndex, this.slots);
		if(item.kind != 3 && !item.text.equals("Colour") && item != this.clothesItem) {
			if(item.options[item.selected].length > 0) {
				entry = (int[])item.options[item.selected][1];
			}
		} else {
			entry = this.getSelectedSlot();
			DollPainter.setSlot(this.slotIndex, entry, this.slots);
			this.updateItemText();
		}

		if(item.kind != 3) {
			DollPainter.setSlot(this.slotIndex, entry, this.slots);
			painter.updateSlots(this.slots, false);
		}

	}

	private void updateItemText() {
		String text = null;
		Vector list = (Vector)this.clothesItem.data;
		int[] entry = (int[])list.elementAt(this.clothesItem.selected);
		switch(this.type) {
		case 10:
		case 104:
			String[] wardrobes = new String[]{"Your own\nwardrobe", "Best friend\'s\nwardrobe", "Designer\'s\nwardrobe"};
			text = wardrobes[entry[3]];
			this.showFashionScore();
			break;
		case 15:
		case 86:
		case 114:
			if(entry[0] == 0) {
				text = "";
			} else {
				text = "Worn out:\n" + entry[3] * 100 / 255 + "%";
			}
			break;
		case 17:
		case 44:
		case 72:
		case 110:
			boolean empty = this.clothesItem.selected == 0;
			if(empty) {
				text = "";
			} else {
				int price = entry[2];
				text = "Price:\n" + price + "\u000b\'";
				if(this.type == 44) {
					text = text + "\nWorn out:\n" + entry[4] * 100 / 255 + "%";
				}
			}

			if(this.colourItem != null) {
				this.colourItem.enabled = !empty;
			}

			this.buyItem.enabled = !empty;
			break;
		case 43:
			if(entry[0] != 0 && entry[0] != 1001) {
				String prefix = 16 < Game.smallFontHeight ? "\u0001" : "";
				int separator = 16 < Game.smallFontHeight ? 4 : 10;
				int condition = entry[3] * 100 / 255;
				int price = entry[4];
				int wornSeparator = separator;
				String wornLabel = prefix + "Worn out" + ":";
				// Put the percentage on its own line when it doesn't fit beside the label.
				if(separator == 4 && MenuItem.textWidth(wornLabel + condition + '%', false) > defaultLayout[2][2]) {
					wornSeparator = 10;
				}

				text = wornLabel + "" + (char)wornSeparator + condition + "%\n" + prefix
						+ "Price" + ":" + (char)separator + price + "\u000b\'";
			} else {
				text = "";
			}

			this.sellItem.enabled = this.clothesItem.selected > 0;
			break;
		default:
			break;
		}

		if(text != null) {
			this.clothesItem.subtext = text;
			this.clothesItem.lines = null;
		}

	}

	private void applyColour(MenuItem item) {
		String label;
		if((label = item.text).equals("Hairstyle") || label.equals("Hair colour")) {
			this.applyHairstyle();
			return;
		}

		int[] entry = null;
		int slot = 0;
		if(label.equals("Skin colour")) {
			slot = 0;
			entry = DollPainter.getSlot(0, this.slots);
			entry[2] = item.selected;
		} else if(label.equals("Face")) {
			slot = 2;
			entry = DollPainter.getSlot(2, this.slots);
			Vector faces = (Vector)this.faceItem.data;
			int[] face = (int[])faces.elementAt(item.selected);
			entry[1] = face[1];
			entry[0] = face[0];
		}

		DollPainter.setSlot(slot, entry, this.slots);
		painter.updateSlots(this.slots, false);
	}

	private void applyHairstyle() {
		Vector hairstyles = (Vector)this.hairstyleItem.data;
		int[] entry = (int[])hairstyles.elementAt(this.hairstyleItem.selected);
		int price = entry[2];
		this.hairstyleItem.subtext = "Price:\n" + price + "\u000b\'";
		this.hairstyleItem.lines = null;
		int[] hair = DollPainter.getSlot(1, this.slots);
		hair[0] = entry[0];
		hair[1] = entry[1];
		hair[2] = this.hairColourItem.selected;
		DollPainter.setSlot(1, hair, this.slots);
		painter.updateSlots(this.slots, false);
	}

	private void selectCategory(MenuItem item, boolean matchColour) {
		String title;
		if(item.selected == 0) {
			this.slotIndex = 4;
			title = "Upper body";
		} else if(item.selected == 1) {
			this.slotIndex = 3;
			title = "Lower body";
		} else {
			this.slotIndex = 6;
			title = "Accessories";
		}

		this.clothesItem.setText(title);
		int[] current = DollPainter.getSlot(this.slotIndex, this.slots);
		Object[] categories = (Object[])item.data;
		Vector list = (Vector)categories[item.selected];
		if(this.colourItem != null) {
			int[] colourCounts = (int[])this.colourItem.data;
			if(this.colourItem.options.length != colourCounts[item.selected]) {
				this.colourItem.selected = 0;
				this.colourItem.options = new Object[colourCounts[item.selected]][0];
			}
		}

		this.clothesItem.data = categories[item.selected];
		this.clothesItem.options = new Object[list.size()][0];
		this.clothesItem.selected = findItemIndex(this.slotIndex, list, matchColour);
		if(this.type == 17 || this.type == 110 || this.type == 44 || this.type == 72) {
			this.updateItemText();
		}

		if(this.type != 86 && this.type != 15 && this.type != 114 && this.type != 10
		   && this.type != 104 && this.type != 43 && this.type != 44) {
			this.colourItem.selected = current[2];
		}

	}

	public final int[] getSelectedSlot() {
		int[] result = new int[3];
		Vector list;
		if(this.type == 19 || this.type == 108) {
			list = (Vector)this.hairstyleItem.data;
			int[] entry = (int[])list.elementAt(this.hairstyleItem.selected);
			result[0] = entry[0];
			result[1] = entry[1];
			result[2] = this.hairColourItem.selected;
		} else {
			list = (Vector)this.clothesItem.data;
			int[] entry = (int[])list.elementAt(this.clothesItem.selected);
			result[0] = entry[0];
			result[1] = entry[1];
			if(this.type == 44) {
				result[2] = entry[3];
			} else if(this.type != 86 && this.type != 15 && this.type != 114
					  && this.type != 10 && this.type != 104 && this.type != 43) {
				result[2] = this.colourItem.selected;
			} else {
				result[2] = entry[2];
			}
		}

		return result;
	}

	public final int getItemValue() {
		Vector list = (Vector)this.clothesItem.data;
		int[] entry = (int[])list.elementAt(this.clothesItem.selected);
		return entry[5];
	}

	public final int getItemPrice() {
		MenuItem item;
		if(this.type != 17 && this.type != 110 && this.type != 43 && this.type != 44 && this.type != 72) {
			item = this.hairstyleItem;
		} else {
			item = this.clothesItem;
		}

		Vector list = (Vector)item.data;
		int[] entry = (int[])list.elementAt(item.selected);
		return entry[2];
	}

	public final void setStatusText(String text) {
		this.balanceItem.setText(text);
	}

	public final void paintItem(Graphics gc, int x, int y, int width, int height, MenuItem item,
								boolean selected) {

		Vector lines;
		if((lines = item.lines) == null) {
			lines = Game.splitString(item.text, '\n');
			item.lines = lines;
		}

		FormScreen.drawBox(gc, x, y, width, Game.smallFontHeight * lines.size() + 6, 0, false);

		for(int i = 0; i < lines.size(); ++i) {
			int rowY = y + 3 + i * Game.smallFontHeight;
			if(i % 2 == 1) {
				gc.setColor(0xffffff);
				gc.fillRect(x + 3, rowY, width - 6, Game.smallFontHeight);
			}

			gc.setColor(0);
			TextDrawer.drawText(gc, (String)lines.elementAt(i), x + 4, rowY, width - 8, Game.smallFontHeight);
		}

	}

	public final void onHide() {
		super.onHide();
		this.dollVisible = false;
	}

	public final void tick() {
		if(this.type == 104 || this.type == 10) {
			if(startTime - this.countdownStart > 60000L) {
				try {
					Game.host.handleCommand(this, 0, this.doneItem);
				} catch(IOException e) {
					;
				}
			}
		}

		super.tick();
	}

	public final void activate() {
		if(this.type == 104) {
			this.countdownStart = System.currentTimeMillis();
		}

		super.activate();
		// The shared doll painter is set up only once.
		if(!painterReady) {
			WardrobeScreen.painter.setup(FormScreen.backgroundImage, 0, 51, 70, 150,
									   0, 0);
			painterReady = true;
		}

		WardrobeScreen.painter.callback = this;
		WardrobeScreen.painter.updateSlots(this.slots, true);
		this.dollVisible = true;
		this.repaintCanvas();
	}

	public final void removeSelectedItem() {
		Vector list = (Vector)this.clothesItem.data;
		int index = this.clothesItem.selected;
		if(this.clothesItem.selected == list.size() - 1) {
			this.clothesItem.selected--;
		}

		list.removeElementAt(index);
		this.clothesItem.options = new Object[list.size()][0];
	}
}
