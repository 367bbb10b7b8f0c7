import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * This class is used to store menu items.
 */
public final class MenuItem {

    /**
     * The type of the menu item being a normal text item.
     */
    public final static int ITEM_TEXT = 0;
    /**
     * The type of the menu item being a text field.
     */
    public final static int ITEM_TEXTFIELD = 2;
    /**
     * The type of the menu item being a item with a list of options.
     */
    public final static int ITEM_ARRAY = 1;
    /**
     * The type of the menu item that gets an empty options array.
     */
    public final static int ITEM_RADIO = 3;
    /**
     * The text content of this item.
     */
    public String text;
    /**
     * The text content of this item, starting with a font style character.
     */
    public String styledText;
    /**
     * An additional text, also taken into account when measuring the width.
     */
    public String hint;
    /**
     * The description text of this item.
     */
    public String subtext;
    /**
     * A text field of this item (used only by text fields).
     */
    public StringBuffer detail;
    /*
     * The longest text a text field item takes; when non-zero, the text field
     * content is taken into account when measuring the width.
     */
    public int maxLength;
    /**
     * The index of the icon shown by this item, or -1 if no icon should
     * be shown.
     */
    public int iconIndex = -1;
    /**
     * Flags of this item.
     */
    public int flags;
    /**
     * The width of this menu item.
     */
    public int measuredWidth;
    /**
     * The options of this menu item; the first element of each option is its label.
     */
    public Object[][] options;
    /**
     * The selected option, or -1.
     */
    public int selected = -1;
    /**
     * The user data of this item.
     */
    public Object value;
    public Object data;
    /**
     * The cache of the lines this item's text is split into when drawn.
     */
    public Vector lines;
    /**
     * Is this item enabled (can be selected etc.).
     */
    public boolean enabled = true;
    /**
     * The type of this menu item, used to determine how to handle this item.
     */
    public final int kind;
    /**
     * Used for keeping cache of the recently calculated items.
     */
    private static int cacheIndex = 0;
    /**
     * Used for keeping cache of the recently calculated items.
     */
    private final static Object[][] widthCache = new Object[20][2];

    /**
     * Creates a text item with the specified text and value.
     *
     * @param label The text displayed in the menu item.
     * @param value The value attached to the menu item.
     */
    public MenuItem(String label, Object value) {
        this(label, value, ITEM_TEXT);
    }

    /**
     * Creates an item that has a text field as the content.
     */
    public MenuItem(String label, String initialValue, int maxLength) {
        setText(label);
        detail = (initialValue == null) ? new StringBuffer() : new StringBuffer(initialValue);
        this.maxLength = maxLength;
        kind = ITEM_TEXTFIELD;
    }

    /**
     * Creates an item with the specified text.
     *
     * @param label
     *            The text displayed in the menu item.
     */
    public MenuItem(String label) {
        this(label, (Object) null, ITEM_TEXT);
    }

    /**
     * Creates an item with the specified text and value type.
     *
     * @param label The text displayed in the menu item.
     * @param value The value attached to the menu item.
     * @param type The type of the menu item.
     */
    public MenuItem(String label, Object value, int type) {
        setText(label);

        this.value = value;
        kind = type;
        if (kind == ITEM_RADIO) {
            options = new Object[3][];
            selected = 0;
        }
    }

    /**
     * Creates a menu item by reading the information from the DataInputStream.
     *
     * @param dis The inputstream to load this item from.
     * @throws IOException If the data could not be read.
     */
    public MenuItem(DataInputStream dis) throws java.io.IOException {
        int len;

        setText(Dialog.readString(dis, dis.readUnsignedByte()));

        // the second text is not used
        len = dis.readUnsignedByte();
        Dialog.readString(dis, len);

        iconIndex = dis.readByte();

        flags = dis.readUnsignedByte();

        len = dis.readUnsignedByte();
        hint = Dialog.readString(dis, len);

        // read some additional information
        if ((len = dis.readUnsignedShort()) > 0) {
            value = new byte[len];
            dis.readFully((byte[]) value);
        }

        kind = ITEM_TEXT;
    }

    /**
     * Creates an item with a multiple choice list.
     *
     * @param label The text displayed in the menu item.
     * @param options The options shown for the item.
     * @param selected The index of the selected option.
     */
    public MenuItem(String label, Object[][] options, int selected) {
        setText(label);

        // populate array-type of item
        this.options = options;
        this.kind = ITEM_ARRAY;
        this.selected = selected;
    }

    /**
     * Helper method for setting the text of this MenuItem, the styled
     * text is automatically updated.
     *
     * @param text
     */
    public final void setText(String text) {
        if (text != null && text.length() > 0) {
            char ch = text.charAt(0);
            if ((ch == '\u0003') || (ch == '\u0002') || (ch == '\u0001')) {
                styledText = text;
            } else {
                styledText = "\u0003" + text;
            }
        } else {
            styledText = "";
        }
        this.text = text;
    }

    /**
     * Calculates the minimum width of this menu item, including the width of
     * the value of the item.
     *
     * @return The minimum width of the menu item.
     */
    public final int measureWidth() {
        if (iconIndex >= 0) {
            measuredWidth = 15 + textWidth(text, true);
        } else if (maxLength != 0) {
            measuredWidth = 5 + Math.max(textWidth(text, true), textWidth(detail.toString(), true));
        } else if (options != null) {
            measuredWidth = 5 + Math.max((selected >= 0) ? textWidth(options[selected][0].toString(), true) : 0, textWidth(text, true));
        } else {
            measuredWidth = textWidth(text, true);
        }

        // the item must be wide enough for the hint as well
        if (hint != null) {
            measuredWidth = Math.max(measuredWidth, textWidth(hint, true));
        }
        return measuredWidth;
    }

    /**
     * Returns whether the given character is a printable character (that is,
     * not a special indicator).
     *
     * @param c The character used for checking.
     * @return true, if the given character is a character that should be printed
     * to the screen.
     */
    public final static boolean isPrintable(char c) {
        return (c > 11) && (c != 14) && (c != 15);
    }

    /**
     * Calculates the width of the given text, taking the special
     * characters into account.
     *
     * @param s The string whose width is being measured.
     * @param adjust Boolean value indicating whether the adjust spaces
     * should be added to the width.
     *
     * @return The width of the given string.
     */
    public static int textWidth(String s, boolean adjust) {
        // an item without a label is as wide as an empty one
        if (s == null) {
            return 0;
        }
        for (int u = 0; u < widthCache.length; u++) {
            Object[] entry = widthCache[u];
            if (s == entry[0]) {
                return ((Integer) entry[1]).intValue();
            }
        }

        int i = 0, start = 0, w = 0;
        char c = 0;
        Font f = Game.smallFont;

        while (i < s.length()) {
            while ((i < s.length()) && (isPrintable((c = (s.charAt(i)))))) {
                i++;
            }
            w += f.substringWidth(s, start, i - start);
            switch (c) {
                case '\u0004':
                    if (adjust) {
                        w += 6;
                    }
                    break;
                case '\u0006':
                case '\b':
                case '\u000e':
                    // control character followed by three more
                    i += 4;
                    start = i;
                    continue;
                case '\t':
                    // font change, the next character holds the font
                    i += 2;
                    start = i;
                    f = Font.getFont((c = s.charAt(i - 1)) & 0x60, c & 0x07, c & 0x18);
                    continue;
                case '\u000b':
                    w += 13;
                    i += 2;
                    start = i;
                    c = 0;
                    continue;
            }
            i++;
            start = i;
        }

        widthCache[(cacheIndex++) % widthCache.length] = new Object[]{s, new Integer(w)};
        return w;
    }

    /**
     * Returns whether flag 8 is set in the <code>flags</code> of this item.
     */
    public final boolean isSpecial() {
        return (flags & 8) != 0;
    }
}
