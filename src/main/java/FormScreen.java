/*
 * Draws a form screen whose title and rows sit in fixed rectangles on a 176 by 208 area, and turns
 * key presses into focus moves, option cycling, multi-tap text entry and commands. The constructor
 * fills items from slot 1 upward and focuses the first enabled one. activate loads the shared
 * background and sprite data that paint, paintItemBox and paintArrows read. paint lays out each
 * row from boxes and boxStyles, while keyPressed changes the focus, edit and cursor state that the
 * next paint and tick show. The images, sprite data and palette are static, so every form shares
 * them, and activate or releaseImages decide when they are reloaded.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * 表单的基类
 */
public class FormScreen extends Game 
{
    /**
     * Background drawn at the top-left by paint; when null, paint shows either the loading screen
     * or a plain fill.
     */
    public static Image         backgroundImage;//背景图像
    /**
     * Kind whose background is held in backgroundImage; -1 means none, so the next activate with a
     * real kind reloads.
     */
    public static int          cachedImageId  = -1;
    /**
     * Chooses the background in activate, and for 101 and 109 allows the plain-fill background in
     * paint.
     */
    public final int           kind;//说明menu的kind
    /**
     * Sprite sheet and frame data used for arrows and tab icons, shared by all forms and loaded on
     * first use.
     */
    public static Image           spriteImage;//字符修饰图像
    public static byte[]          spriteData;        
                               
    /**
     * Multi-tap letter cycles indexed by digit key: key 2 cycles a, b, c, 2, then back to a.
     */
    private final static String[] multiTapChars   = { " 0", ".,?!1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" };
    /**
     * Page id the sprite sheet was last loaded for; it is passed to Game.loadImage, so it must be
     * updated before loadResources.
     */
    private static int loadedKind=0;
    private final int           pageId;
    /**
     * Top padding that centres small-font text in a 19-pixel row; with a 13-pixel font it is
     * (19-13)/2+1 = 4.
     */
    public final int           textOffsetY;
    /**
     * Item slots; the constructor never fills slot 0, so entries line up with boxes, where index 0
     * is the title rectangle.
     */
    public final MenuItem[]     items;
    /**
     * Number of items placed above slot 0; the modulus when UP or DOWN wraps focus.
     */
    private int               itemCount;
    /**
     * Box number of the focused row, counted from 1, or -1 when nothing is focused, which disables
     * keyPressed and tick. Items are read at focusIndex + scrollOffset.
     */
    public int                 focusIndex     = -1;
    /**
     * Multi-tap state: last digit key, its repeat count, the insert position in the edited text
     * and the time of the last accepted key.
     */
    private int               lastKey; 
    private int               tapIndex;
    private int                  cursorPos;
    private long                 lastKeyTime;   
    /**
     * Time at which the arrow highlight after an option change ends.
     */
    private long        shakeUntil;      
    /**
     * Direction of the last option change, -1 for LEFT, 1 otherwise and 0 when idle; it picks the
     * highlighted arrow.
     */
    private int               shiftDir       =0;
    /**
     * Rectangles as {x, y, width, height}; boxes[0] is the title, boxes[i] the i-th row.
     */
    private final int[][]       boxes;
    /**
     * Per-row style: -1 draws only the label, -2 a white rectangle, -3 hands the row to paintItem,
     * -5 adds a subtext panel below the box, any other value a palette box.
     */
    private final int[] boxStyles;

    // overlay status
    public boolean              editing;
    /**
     * Blink phase of the edit cursor, flipped by paint once a second has passed since the last
     * key.
     */
    public boolean         cursorVisible;
    /**
     * True while GameState.drawDialog reports a dialog on screen; it hides the cursor and shortens
     * the limit in tick.
     */
    public boolean         overlayShown   = false;
    /**
     * Added to box numbers at or past scrollStart to find the item shown there.
     */
    public int            scrollOffset = 0;
    public int 			 scrollStart = 0;

    // color palette
    public final static int[][] colorPalette   = new int[][] {
        {0xF7D3EC, 0x8C2A6E, 0xFFFFFF, 0xF2BCE0, 0xF7CDEA, 0xFBE6F4, 0xFFF4FB},//normal
        {0xFFE9A8, 0xB0400E, 0xFFFFFF, 0xFFDD80, 0xFFE596, 0xFFF0C4, 0xFFF8E0},//focused
        {0xD8D0D6, 0x7A6F77, 0xF0F0F0, 0xCFC6CC, 0xD4CCD2, 0xE2DCE0, 0xEEEAEC}};//disabled

    /**
     * Title text with padding and two trailing control characters, drawn into boxes[0]; null means
     * no title.
     */
    private String title;

    /**
     * Strings in itemList become new MenuItems; the first enabled item gets focus and its hint is
     * shown. A null list leaves only the empty slot 0 and focus at -1.
     */
    public FormScreen(int status, String text, Vector itemList, int pageId, int[][] boxes, int[] boxStyles, int time, int kind)
    {
        super(status, 0, time);//调用父类game
        textOffsetY  = ((19 - smallFontHeight) / 2) + 1;
        this.messageDuration       = time;
        this.boxes   = boxes;
        this.boxStyles = boxStyles;
        this.pageId    = pageId;
        this.kind      = kind;
        if(text != null){
            title = "" + text;
            // Titles wider than 176 pixels get two leading tab characters.
            if(MenuItem.textWidth(title,false) > 176){
                title = "" + text;
                if(MenuItem.textWidth(title,false) > 176){
                    title = "\t\t" + text;
                }
            }
            title = "" + title + "" + (char)7 + (char)15;
        }     
        MenuItem item;
        // One slot more than the list so entries start at index 1.
        items  = new MenuItem[itemList == null ? 1 : itemList.size() + 1];
        for (int i=0;itemList != null && i < itemList.size() && i + 1 < items.length;i++) {//添加itemlist中的item到items中
            if ((item = putItem(itemList.elementAt(i),i+1)) != null && focusIndex == -1 && item.enabled) {
                focusIndex = i + 1;
                showMessage(item.hint, false);
            }
        }
    }

    /**
     * Needs focusIndex to be set; with scrolling, the item may differ from the focused box number.
     */
    public final MenuItem getFocusedItem() {
        return items[focusIndex + scrollOffset];
    }

    /**
     * Drops the old sprite sheet and data, then loads both for loadedKind; a failure is rethrown
     * unchecked with the original message text and may leave either field null.
     */
    public static void loadResources()
    {
        spriteImage = null;
        spriteData  = null;
        try {
            spriteImage = Game.loadImage(104,loadedKind);
            spriteData  = Game.loadBytes(404);
        }
        catch (final Exception e) {
            throw new RuntimeException(e.toString());
        }
    }


    /**
     * Only positions above 0 raise itemCount, so slot 0 never takes part in focus cycling;
     * anything that is not a String is cast to MenuItem.
     */
    public final MenuItem putItem(final Object o, final int pos) {
        final MenuItem i;
        if (o instanceof String) {
            i = new MenuItem((String)o);
        }
        else {
            i = (MenuItem)o;
        }
        items[pos] = i;
        if (pos > 0) {
            itemCount++;
        }
        return (i);
    }


    /**
     * Rows are marked focused by comparing focusIndex with the box number, not the scrolled item
     * index; the dialog layer is drawn only when flashMessage is set.
     */
    public void paint(final Graphics g, boolean flashMessage)
    {
        if (backgroundImage != null) {
            g.drawImage(backgroundImage,0,0,Graphics.TOP | Graphics.LEFT);
        }
        else if ((GameState.flags & 2) != 0 || (kind != 101 && kind != 109)) {
            GameCanvas.drawLoading(g);
            return;
        }
        else {
            g.setColor(0xDC85C4);
            g.fillRect(0,0,176,208);
        }

        paintOverlay(g,flashMessage);//空函数
        paintTitle(g);//画标题

        g.setFont(smallFont);
        g.setColor(0);
        
        // Rows are counted by boxStyles, starting at 1 to skip the title box.
        for (int i = 1; items != null && i < boxStyles.length; i++) {//画出items
			// Rows before scrollStart stay fixed and later ones shift: with scrollStart 2 and
			// scrollOffset 3, box 1 shows items[1] and box 2 shows items[5]. Indexes past the end
			// leave the box empty.
			int index = i + ((i >= scrollStart) ? scrollOffset : 0);
            if ((index >= items.length))
                continue;
            int[] box = boxes[i];
            paintItemBox(g, box[0], box[1], box[2], box[3], items[index], 
                focusIndex == i, boxStyles[i]);
        }  
        // draw main UI overlay
        if (!flashMessage) return;
        // The first paint that shows the dialog sets overlayShown and wakes the host once; when
        // the dialog goes away the normal limit is restored.
        if (GameState.drawDialog(g,this)) {
            if (!overlayShown)
            {
                overlayShown = true;
                host.wakeUp();
            }
        }
        else if (overlayShown) {
            overlayShown = false;
            limit = editing ? 400 : messageDuration;
        }
    }


    public void paintOverlay(Graphics g, boolean flashMessage) {
        // for subclasses
    }

    public void paintItem(Graphics g, int x, int y, int width, int height, MenuItem i, boolean isFocused) {
        // for subclasses
    }


    /**
     * Frame 2 marks the focused direction and frame 1 the plain one; the arrows sit 12 pixels
     * outside the box's left edge and 12 past its right edge.
     */
    public static void paintArrows(final Graphics g, final int tx, final int ty, final int width,boolean leftFocus,boolean rightFocus,boolean leftArrow,boolean rightArrow) {
        if (spriteImage == null || spriteData == null) {
            loadResources();
        }
        if (leftArrow) {
            drawSprite(g,spriteImage,spriteData,  leftFocus  ? 2 : 1,tx - 12 ,ty+1, 0, Graphics.TOP | Graphics.LEFT);
        }
        if (rightArrow) {
            drawSprite(g,spriteImage,spriteData, rightFocus ? 2 : 1, tx + width + 4 + 8, ty+1, 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void paintTitle(Graphics g) {
        if(title!=null){
            int[] rect  = boxes[0];
            TextDrawer.drawText(g,title,rect[0],rect[1],rect[2],rect[3]);//画标题

        }
    }//paintTitle

    /**
     * Kind 3 items become three tab tiles; other items are drawn by boxType, then get a label and,
     * while editing, a cursor. Kinds 1 and 3 also get arrows, and null items draw nothing.
     */
    public final void paintItemBox(Graphics g, int x, int y, int width, int height, MenuItem item, boolean isFocused, int boxType) {
        if (item == null) {
            return;
        }
        if (item.kind == 3) {
            // Tiles are 26 by 33, 27 pixels apart. When focused, the selected tile uses palette
            // row 1 and the others row 2; when unfocused, the selected tile uses row 0 unless the
            // item is disabled.
            for (int i=0;i < 3;i++) {
                int type;
                if (isFocused) {
                    type = item.selected == i ? 1 : 2;
                }
                else {
                    type = !item.enabled ? 2 : (item.selected == i ? 0 : 2);
                }
                drawBox(g,x+i*27,y,26,33,type,true);
                drawSprite(g,spriteImage,spriteData,3+i,x+1+i*27,y,0,Graphics.TOP|Graphics.LEFT);
            }
        }//if boolean tabs
        else {
            if (boxType == -3) {
                paintItem(g,x,y,width,height,item,isFocused);
                return;
            }
            // The clip is widened to the whole screen and restored after the label.
            saveClip(g);
            g.setClip(0,0,176,208);
            String label = item.text;
            if (boxType == -2) {
                g.setColor(0xFFFFFF);
                g.fillRect(x,y,width,height);
            }
            else if (boxType != -1) {
                // Palette row 2 when disabled, 1 when focused, 0 otherwise.
                int type = !item.enabled ? 2 : (isFocused ? 1 : 0);//根据lock，focused，unfocused决定type

                if (boxType == -5)
                {
                    Vector lines;
                    // Subtext is split on newlines once and cached in item.lines, so later subtext
                    // changes are not shown until lines is cleared.
                    if ((lines = item.lines) == null)
                    {
                        lines = splitString(item.subtext,'\n');
                        for (int i=0;i < lines.size();i++) {
                            String s = (String)lines.elementAt(i);
                            if (s.length() > 1 && s.charAt(0) > 3) {
                                lines.setElementAt("" + lines.elementAt(i),i);
                            }
                        }

                        item.lines = lines;
                    }

                    // The unfilled panel starts 3 pixels above the box bottom, and the box drawn
                    // next covers its top edge; its height is one font line per line plus 7.
                    if (lines.size() > 0) {
                        drawBox(g,x,y + height - 3,width,lines.size()*smallFontHeight + 7,type,false);
                    }
                    g.setColor(0);
                    for (int i=0;i < lines.size();i++) {
                        TextDrawer.drawText(g,(String)lines.elementAt(i),x+5,y + height + i*smallFontHeight,width-10,height);
                    }
                }

                drawBox(g,x,y,width,height,type,true);
                // A choice item shows its selected option's first entry instead of item.text, only
                // when selected is in range and that entry is non-null.
                if (item.kind == 1 && item.selected != -1 
                        && item.selected < item.options.length
                        && item.options[item.selected].length > 0
                        && item.options[item.selected][0]!=  null ) {
                    label = (String) item.options[item.selected][0];
                }
                else if (item.kind == 2 && ((isFocused && editing) || item.detail.length() > 0)) {
                    // An editable item shows its typed text while edited or once it holds any
                    // text.
                    String mask  = item.detail.toString();//被修饰文本
                    if (isFocused && editing) {
                        label = "" + mask;
                    }
                    else {
                        label = "" + mask;
                    }
                }
            }
            // Label clipping is inset one pixel from the border.
            g.clipRect(x + 1,y + 1,width - 2,height - 2);
            g.setColor(0);
            TextDrawer.drawText(g,label,x+5,y+textOffsetY,width-10,height-textOffsetY);
            restoreClip(g);
            //draw the cursor if items editing
            if (isFocused && editing && ((System.currentTimeMillis() - lastKeyTime) < 1000 || (cursorVisible = !cursorVisible && !overlayShown))) {
                // The cursor stays solid for one second after a key; then each paint flips
                // cursorVisible, and an open dialog forces it off. Its x is the width of the first
                // cursorPos characters after the 5-pixel padding.
                g.fillRect(x+5+smallFont.substringWidth(item.detail.toString(),0,cursorPos),y + textOffsetY,2,smallFontHeight);
            }
        }
        
        if ((item.kind == 1 || item.kind == 3))//画箭头
        {
            boolean uf = isFocused && shiftDir == -1;
            boolean df = isFocused && shiftDir == 1;
            // Choice items with fewer than two options get no arrows; tab items always do.
            boolean uc = item.kind != 1 || item.options.length >= 2;
            boolean dc = uc;

            paintArrows(g,x,y + (item.kind == 3 ? 7 : 0),width,uf,df,uc,dc);
        }
    }

    /**
     * Returns true when the key is consumed. Digits, star and the -7 and -8 delete codes act only
     * while editing. LEFT and RIGHT move the cursor while editing and cycle options otherwise. UP
     * and DOWN move focus, and FIRE or action 3 toggles editing or runs a command.
     */
    public boolean keyPressed(final int keyCode, int gameAction) {
        if (items.length <= 1 || focusIndex == -1) {
            return false;
        }
        final MenuItem item = items[focusIndex+scrollOffset];

        // On tab items, FIRE and action 3 take the DOWN branch, so they move focus.
        if (item.kind == 3 && (gameAction == Canvas.FIRE || gameAction == 3)) {
            gameAction = Canvas.DOWN;
        } // if select

        long curTime = System.currentTimeMillis();//current time

        if (editing && ((keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) 
                || (keyCode == Canvas.KEY_STAR) || (keyCode == -7) || (keyCode == -8))
                ) {//-7、-8为删除键
            // Deleting removes the character before the cursor; at the start, the new first
            // character is capitalised.
            if (keyCode == -7 || keyCode == -8) {
                if (cursorPos > 0) {
                    item.detail.deleteCharAt(--cursorPos);
                }
                if (cursorPos == 0 && item.detail.length() > 0) {
                    item.detail.setCharAt(0,Character.toUpperCase(item.detail.charAt(0)));
                }
            }
            else {
                String keyChars;
                keyChars = keyCode == Canvas.KEY_STAR ? "" : multiTapChars[keyCode - Canvas.KEY_NUM0];
                // The same key within one second replaces the character before the cursor with the
                // next one in its cycle, so pressing 2 three times gives c. A different or slower
                // key starts a new character.
                if (lastKey == keyCode && (curTime - lastKeyTime) < 1000) {
                    item.detail.setCharAt(Math.max(0,cursorPos - 1),//多次点击
                            keyChars.charAt(++tapIndex %  keyChars.length()));
                    lastKeyTime = curTime;
                }
                else {
                    tapIndex = 0;
                    // At maxLength the new character is dropped and lastKey stays unchanged.
                    if (item.detail.length() < item.maxLength)
                    {
                        item.detail.insert(cursorPos++,keyChars.charAt(tapIndex %  keyChars.length()));
                        lastKey = keyCode;
                        lastKeyTime = curTime;
                    }
                }
                // 大小写切换
                item.detail.setCharAt(0, Character.toUpperCase(item.detail.charAt(0)));
                // Case is reapplied on every key: first letter upper, the rest lower.
                for (int j=1;j < item.detail.length();j++) 
                {
                    item.detail.setCharAt(j, Character.toLowerCase(item.detail.charAt(j)));
                }
                cursorVisible = true;
            }
        }//if editing
        else if (editing && gameAction == Canvas.LEFT && cursorPos > 0) 
        {
            // Clearing lastKeyTime ends the solid-cursor second and makes the next digit insert
            // rather than repeat.
            lastKeyTime = 0;
            --cursorPos;
        }
        else if (editing && gameAction == Canvas.RIGHT)
        {
            lastKeyTime = 0;
            if (cursorPos < item.detail.length()) {
                ++cursorPos;
            }
        }
        else if ((item.kind == 3
                || item.kind == 1) && (gameAction == Canvas.FIRE
                || gameAction == 3 || gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT)) {
            if (gameAction == Canvas.LEFT) {
                shiftDir = -1;
            }
            else {
                shiftDir = 1;
            }
            final int length = item.kind != 3 ? item.options.length : 3;//决定长度:行数，选择数
            // Adding length keeps the result non-negative: selected 0, shiftDir -1, length 3 gives
            // (0-1+3)%3 = 2.
            int i = (item.selected + shiftDir + length) % length;
            // A change calls onItemChanged and starts a 250 ms arrow highlight that tick ends; a
            // single option leaves selected unchanged and clears shiftDir.
            if (item.selected != i) {
                item.selected = i;
                onItemChanged(item);
                shakeUntil = System.currentTimeMillis() + 250;//直接让界面闪动250ms
                limit = 250;
                app.wakeUp();
            }
            else {
                shiftDir = 0;//i和selected相等
            }
        }
        else if (gameAction == Canvas.DOWN || gameAction == Canvas.UP) {//当这两个键的时候切换焦点
            // startAt counts from 0 and steps with wrap until it reaches a non-null enabled item:
            // with itemCount 4 and focus 4, DOWN gives (3+4+1)%4 = 0, so row 1.
            int startAt=focusIndex-1;
            do 
            {
                startAt = (startAt+itemCount+(gameAction==Canvas.DOWN?1:-1))%itemCount;
            } while (items[startAt+1] == null || !items[startAt+1].enabled);
            // Moving focus ends editing and clears any arrow highlight.
            focusIndex  = startAt+1;
            editing = false;
            shiftDir     = 0;
        }
        else if (gameAction != Canvas.FIRE && gameAction != 3) 
        {
            return false;
        }
        else {
            // Special items ignore FIRE. Items with a maxLength toggle editing, with the cursor at
            // the end of the text; other items run their command.
            if (!item.isSpecial()) {
                if (item.maxLength != 0) {
                    if (editing = !editing) {
                        cursorPos = item.detail.length();
                        limit = 400;
                    }
                    else {
                        limit = messageDuration;
                    }
                    app.wakeUp();
                }
                else {
                    selectFocused();
                } 
            } // if item not blocked
        } // if item is list or bool
        // Every handled key refreshes the focused hint and sets limit to 400 while editing, else
        // messageDuration.
        showMessage(items[focusIndex+scrollOffset].hint,false);
        limit = editing ? 400 : messageDuration;
        return true;
    }
    /*item选择变化时的响应函数*/
    public void onItemChanged(MenuItem item){
        //do nothing in my plan
    }

    /**
     * While an arrow highlight runs on the focused item, only its box area is repainted; otherwise
     * the whole canvas is.
     */
    public void tick() {
        if (focusIndex == -1) {
            return;
        }
        final MenuItem item = items[focusIndex + scrollOffset];
        if (item != null 
                && (item.kind == 1 || item.kind == 3) 
                && shiftDir != 0) 
        {
            // Once startTime passes shakeUntil, the highlight ends and limit becomes 50 with a
            // dialog, 400 while editing, else messageDuration; before that it is the remaining
            // time.
            if (shakeUntil < startTime) {
                limit = overlayShown ? 50 : (editing ? 400 : messageDuration);
                shiftDir = 0;
            }
            else {
                limit = (int) (shakeUntil - startTime);
            }
            // The region is widened 20 pixels on each side and 10 below so it covers both arrows.
            int[] box = boxes[focusIndex];
            forwardRegion(box[0] - 20,box[1],box[2] + 40,box[3] +10);
        }
        else {
           repaintCanvas();
        }//else
    }


    public void onHide() {
    }

    /**
     * Uses palette row boxType: column 0 fills when fill is set, column 6 otherwise, column 1 is
     * the outline and columns 2 to 5 the shading. Boxes wholly outside the clip draw nothing.
     */
    public static void drawBox(final Graphics g, final int x, final int y, int width, int height, final int boxType, final boolean fill) 
    {
        if (g.getClipX() >= x + width || g.getClipY() >= y + height || g.getClipX() + g.getClipWidth() <= x || g.getClipY() + g.getClipHeight() <= y) {
            return;
        }

        if (fill) {
            g.setColor(colorPalette[boxType][0]);
        }
        else {
            g.setColor(colorPalette[boxType][6]);
        }
        g.fillRect(x+1,y+1,width-2,height-2);

        //draw shadow
        g.setColor(colorPalette[boxType][1]);
        
        // draw corners
        g.drawLine(x   , y + 3           , x             , y + height - 4);
        g.drawLine(x   + width - 1, y + 3, x  + width - 1, y + height - 4);
        g.drawLine(x+3 , y               , x  + width - 4, y);  
        g.drawLine(x+3 , y + height - 1  , x  + width - 4, y + height - 1);
        // Straight edges stop 3 pixels short of each corner; these short lines round the corners
        // in steps.
        g.drawLine(x+1 , y + 1           , x+1           , y + 2);
        g.drawLine(x+2 , y + 1           , x+2           , y + 1);
        g.drawLine(x + width - 2  , y + 1  , x + width - 2  , y + 2);
        g.drawLine(x + width - 3  , y + 1  , x + width - 3  , y + 1);
        g.drawLine(x + width - 2  , y + height - 2  , x + width - 2  , y + height - 3);
        g.drawLine(x + width - 3  , y + height - 2  , x + width - 3  , y + height - 2);
        g.drawLine(x+1 , y + height - 2  , x + 1        , y + height - 3);
        g.drawLine(x+2 , y + height - 2  , x + 2        , y + height - 2);

        // Shading is clipped to the inside of the border.
        saveClip(g);
        g.clipRect(x+2, y+2, width-4, height-4);

        if (fill) 
        { // draw shading in box
            g.setColor(colorPalette[boxType][2]);

            // Shading scales with the box: a 26 by 33 tile gives w3 8, w4 6, w5 5, h3 11, h4 8, h5
            // 6. The extra dashes need a width over 24.
            int w3 = width / 3;
            int w4 = width / 4;
            int w5 = width / 5;
            g.drawLine(x + width - 5 - w3, y + 2, x + width - 5, y + 2);
            if (width > 24)
            {
                g.drawLine(x + width - w3 - w4 - 5 - 2, y + 2, x + width - 5 - w3 - 2, y + 2);
                g.drawLine(x + width - w3 - w4 - 5 - 4, y + 2, x + width - 5  - w3 - w4 - 6 - 6, y + 2);
                g.drawLine(x + width - 4, y + 3, x + width - 4, y + 3);
            }           
            int h3 = height / 3;
            int h4 = height / 4;
            int h5 = height / 5;
            g.drawLine(x + width - 3      , y + 4         , x + width - 3, y + 4 + h3);
            

            // Three nested ellipses, each clipped one more pixel from the bottom than the one
            // before.
            g.setColor(colorPalette[boxType][3]);
            g.fillArc(x + 3, y + 5, w3 + w4 + w5, h3 * 2 + h4 + h5, 0, 360);
            g.clipRect(x + 2, y + 2, width - 4, height - 5);
            g.setColor(colorPalette[boxType][4]);     
            g.fillArc(x + 5, y + 7, w3 + w4, h3 * 2 + h4, 0, 360);
            g.clipRect(x + 2, y + 2, width - 4, height - 6);
            g.setColor(colorPalette[boxType][5]);
            g.fillArc(x + 7, y + 9, w3, h3 * 2, 0, 360);
        }

        restoreClip(g);
    }

    /**
     * Passes the scrolled item index and its item to app.runCommand.
     */
    public final void selectFocused() {
        app.runCommand(this, focusIndex+scrollOffset, items[focusIndex+scrollOffset]);
    }

    /**
     * Reloads the background when kind differs from the cached one, reloads sprites when pageId
     * changed, then shows the focused hint.
     */
    public void activate() {

        if (kind != -1 && kind != cachedImageId) 
        {
            host.setLoading(true);//显示等待界面
            cachedImageId        = kind;
            // With flag bit 2 set every kind loads its image; otherwise 101 and 109 get none and a
            // reset cache id, which paint turns into the plain fill.
            if ((GameState.flags & 2) != 0) {
                backgroundImage  = Game.tryLoadImage(kind);
            }
            else if (kind == 101 || kind == 109) {
                backgroundImage = null;
                cachedImageId = -1;
            }
            else {
                backgroundImage  = Game.tryLoadImage(kind);
            }
            host.setLoading(false);//不显示等待状态

        }
        // loadedKind is set first because loadResources loads the sheet for it.
        if (loadedKind != pageId || spriteImage == null) {
            loadedKind = pageId;
            loadResources();
        }//载入资源文件
        // Skips the hint when focus is -1 or the scrolled index is past the end.
        if (items != null && items.length > focusIndex+scrollOffset && (focusIndex+scrollOffset) >= 0) {
            showMessage(items[focusIndex+scrollOffset].hint,false);
        }
    }

    /**
     * Resetting cachedImageId makes the next activate reload the background.
     */
    public static void releaseImages() {
        backgroundImage = null;
        cachedImageId = -1; 

    }
}
