/*
 * Composes a doll from seven layered slots, each holding an image id, a frame and a palette, into
 * an off-screen buffer. Finished frames are published through a second image that callers blit
 * with drawBuffer. Callers change slots through updateSlots or getStateCopy, which call
 * signalRender; the worker thread started by the shared instance then wakes, runs renderFrame, and
 * asks the callback to repaint. The worker holds this object's monitor while rendering and waits
 * on it between requests, while paintLock guards the hand-off into the back image and the
 * pendingRenders count. setup must run first, since renderFrame does nothing until it has.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DollPainter extends Game implements Runnable {
    private Image bufferImage;
    private Image backImage;
    private Graphics bufferGraphics;
    private Graphics backGraphics;
    private Image tmpImage;
    private Graphics tmpGraphics;
    private Object paintLock;
    private Object drawLock;
    /**
     * Stays true until a render finishes with no new request arriving meanwhile; while it is true,
     * drawBuffer draws nothing.
     */
    private boolean dirty = true;
    /**
     * Highest slot index treated as a lower layer. With flag 16, slots 0..level are cached in the
     * middle buffer region and the rest are redrawn every frame. The no-argument constructor
     * replaces this initial 2 with 0.
     */
    private int level = 2;
    public int[][] dollState = null;
    /**
     * Written by the static saveState and read back by getStateCopy, so it is shared by every
     * instance.
     */
    private static int[][] savedState = null;
    public Game callback;
    private Thread worker;
    /**
     * One row per cache index, holding the loaded image, the Integer key it was drawn with, and
     * the sprite data.
     */
    public Object[][] cache = new Object[7][3];
    /**
     * Key each slot was last drawn with; renderFrame compares these to find which slots changed.
     */
    public int[] slotKeys = new int[7];
    public int offsetX;
    public int offsetY;
    private int width;
    private int height;
    /**
     * Render requests not yet served; the worker sleeps only while this is zero.
     */
    private int pendingRenders = 0;
    private static DollPainter instance;
    private static Object instanceLock = new Object();
    private boolean ready = false;
    
    /**
     * Delegates with seven empty slots and level 0, then starts the worker, so the instance
     * returned by getInstance is already waiting for a signal.
     */
    private DollPainter() {
        this(new int[7][3], 0);
        startWorker();
    }
    
    /**
     * Double-checked creation under instanceLock; after releaseImages clears instance, the next
     * call builds a fresh painter with a new worker.
     */
    public static final DollPainter getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new DollPainter();
                }
            }
        }
        
        return instance;
    }
    
    private DollPainter(int[][] states, int level) {
        super(0);
        dollState = states;
        this.level = level;
    }
    
    /**
     * Only an actual change clears the image cache and slot keys and marks the frame dirty. It
     * then renders at once on the caller's thread, not the worker's.
     */
    public final void setLevel(int level) {
        if (this.level != level) {
            this.level   = level;
            this.slotKeys  = new int[7];
            this.cache      =
                    new Object[7][3];
            this.dirty         = true;
            
            this.render();
        }
    }
    
    /**
     * Slots 1, 2 and 5 form the head that drawHead paints.
     */
    private static boolean isHeadSlot(int slot) {
        if (slot == 2 || slot == 5 || slot == 1) {
            return true;
        } else {
            return false;
        }
    }

    private void startWorker() {
        this.paintLock = new Object();
        this.drawLock = new Object();
        
        if (this.worker == null) {
            this.worker = new Thread(this);
            this.worker.start();
        }
    }
    
    public final byte[] saveState() {
        return encodeState(this.dollState);
    }
    
    /**
     * Writes four bytes per slot: the image id as a 16-bit short, then frame and palette as single
     * bytes, so seven slots give 28 bytes. Values wider than those fields keep only their low
     * bits.
     */
    public static byte[]   encodeState(int[][]   state) {
        ByteArrayOutputStream bytes =
                new ByteArrayOutputStream();
        DataOutputStream      out =
                new DataOutputStream(bytes);
        
        try {
            for (int i = 0; i < state.length; ++i) {
                out.writeShort(state[i][0]);
                out.writeByte (state[i][1]);
                out.writeByte (state[i][2]);
            }
        }
        catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        
        return bytes.toByteArray();
    }
    
    /**
     * Always reads exactly seven four-byte slots; shorter input ends in an EOFException rethrown
     * as a RuntimeException. The image id is read unsigned (0..65535), but frame and palette are
     * read as signed bytes, so a frame of 200 written by encodeState comes back as -56.
     */
    public static int[][] decodeState(byte[] state) {
        int[][] result =
                new int[7][3];
        
        try {
            ByteArrayInputStream bytes =
                    new ByteArrayInputStream(state);
            DataInputStream      in =
                    new DataInputStream(bytes);
            
            for (int i = 0; i < 7; ++i) {
                result[i][0] = in .readUnsignedShort();
                result[i][1] = in .readByte();
                result[i][2] = in .readByte();
            }
            
            in.close();
            bytes.close();
        }
        catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        
        return result;
    }
    
    /**
     * The buffer is one, two or three widths wide. With flag 16, the left region receives the
     * finished frame and the middle region holds the lower layers. With flag 2 as well, the right
     * region keeps the background copied from image at x, y.
     */
    public final void setup(Image image, int x, int y, int width, int height, int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width   = width;
        this.height  = height;
        
        if ((GameState.flags & 16) != 0) {
            if ((GameState.flags & 2) == 0) {
                bufferImage = Image.createImage(width * 2, height);
            } else {
                bufferImage = Image.createImage(width * 3, height);
            }
        } else {
            bufferImage = Image.createImage(width, height);
        }
        
        backImage = Image.createImage(width, height);
        
        bufferGraphics = bufferImage.getGraphics();
        backGraphics = backImage.getGraphics();
        
        dirty = true;
        // The new buffer holds none of the slots drawn before, into it or elsewhere.
        resetSlots();
        
        // Without flag 2 the background is a plain fill. With flag 2 but not flag 16, the
        // background is copied once into tmpImage, which renderFrame draws under every frame.
        if ((GameState.flags & 2) == 0) {
            if ((GameState.flags & 16) != 0) {
                Graphics graphics;
                
                (graphics = bufferGraphics).setColor(0xDC85C4);
                graphics.fillRect(0, 0, width, height);
            }
        } else if ((GameState.flags & 16) != 0) {
            Game.drawImageRegion(bufferGraphics, image, x, y, width, height, 0, width * 2, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            tmpImage = Image.createImage(width, height);
            tmpGraphics = tmpImage.getGraphics();
            
            Game.drawImageRegion(tmpGraphics, image, x, y, width, height, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        
        // ready is set before the signal so that the worker's renderFrame does not return early.
        ready = true;
        signalRender();
    }
    
    public static int[] getSlot(int slot, int[][] dollState) {
        return dollState[slot];
    }
    
    /**
     * Stores a copy of state, then keeps the derived slots in step: slot 2 always carries slot 0's
     * palette, and slot 5 mirrors slot 1 with its frame one lower. Example: slot 1 set to image 7,
     * frame 4, palette 2 makes slot 5 image 7, frame 3, palette 2.
     */
    public static void setSlot(int slot, int[] state, int[][] dollState) {
        int[] copy = new int[3];
        System.arraycopy(state, 0, copy, 0, 3);
        dollState[slot] = copy;
        
        if (slot == 0 || slot == 2) {
            copy = new int[3];
            System.arraycopy(dollState[2], 0, copy, 0, 3);
            copy[2] = dollState[0][2];
            dollState[2] = copy;
        }
        
        if (slot == 1) {
            copy    = new int[3];
            copy[0] = dollState[1][0];
            copy[2] = dollState[1][2];
            copy[1] = dollState[1][1]
                    - 1;
            dollState[5] =
                    copy;
        }
    }
    
    /**
     * Image id 0 marks an empty slot, which is skipped without touching its key. Image and data
     * are reloaded only when the cached key's image or palette differs. They are kept only when
     * flag 32 is set and, for slots 0 and 2, flag 128 as well. Otherwise the stored image stays
     * null and the next draw loads them again.
     */
    private void drawSlot(Graphics graphics, int slot, int x, int y, int[][] dollState) {
        int cacheIndex;
        int[] entry;
        if ((entry = dollState[slot])[0] == 0) {
            return;
        }
        
        int imageId = entry[0];
        int frame = entry[1];
        int palette = entry[2];
        
        // Packs a slot into one key: the frame in the low 7 bits, the palette in the next 5, the
        // image id above them. Keys stay distinct only while the frame is 0..127 and the palette
        // 0..31. Example: image 3, palette 2, frame 5 gives 12288 + 256 + 5 = 12549.
        int key = imageId << 12 | palette << 7 | frame;
        
        // slots 2 and 5 share the cache entries of slots 0 and 1
        if (slot == 2) {
            cacheIndex = 0;
        } else if (slot == 5) {
            cacheIndex = 1;
        } else {
            cacheIndex = slot;
        }
        
        Object[] obj;
        Image      image = (Image)(obj = cache[cacheIndex])[0];
        Integer    cacheKey = (Integer)obj[1];
        byte[]       data = (byte[])obj[2];
        
        // Comparing key >> 7 ignores the frame, so a frame change reuses the loaded image and
        // data. Only a change of image or palette reloads them.
        if (image == null || cacheKey == null || cacheKey.intValue() >> 7 != key >> 7) {
            obj =
                    new Object[3];
            
            try {
                image = Game.loadImage (imageId, palette);
                data = Game.loadBytes  (imageId + 300);
            }
            catch (Exception e) {
                // If loading fails, the error is logged and drawing goes on with the image and
                // data read from the cache before, which may be null. They are not kept under the
                // new key, so the next draw loads them again.
                Game.host.logError("Doll", new Game(0), "", e, false);
                key = -1;
            }
            
            if ((GameState.flags & 32) != 0 &&
                    (slot != 0 && slot != 2 ||
                    (GameState.flags & 128   ) != 0)) {
                
                obj[0] = image;
                obj[2] = data;
            }
        }
        
        // The key is refreshed on a frame change too, so the cache and slotKeys both record what
        // was last drawn; a failed load stores -1.
        if (cacheKey == null || cacheKey.intValue() != key) {
            obj[1] = new Integer(key);
        }
        
        cache[cacheIndex] = obj;
        slotKeys[slot] = key;
        
        // drawLock serializes drawSprite across threads, including drawAll and drawHead callers
        // that hold no other lock.
        synchronized (drawLock) {
            Game.drawSprite(graphics, image, data, frame, 35 + x, 75 + y, 0, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    /**
     * Copies under paintLock so it never reads the back image while renderFrame's finally block is
     * writing to it.
     */
    public final void drawBuffer(Graphics graphics, int x, int y) {
        if (dirty) {
            return;
        } else {
            synchronized (paintLock) {
                Game.drawImageRegion(graphics, backImage, 0, 0, width, height, 0, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
    
    private void signalRender() {
        // Counted up under paintLock, the lock the worker counts down under.
        synchronized (paintLock) { pendingRenders ++; }
        
        // Waking the worker needs this object's monitor, which the worker releases only while
        // waiting, so a caller blocks here until any render in progress ends.
        synchronized (this) { this.notifyAll(); }
    }
    
    public final void render() {
        renderFrame();
    }
    
    /**
     * The whole loop runs while holding this object's monitor; wait() releases it between frames.
     * Clearing worker in releaseImages ends the loop after the current wait.
     */
    public final void run() {
        synchronized (this) {
            while (this.worker != null) {
                try {
                    this.renderFrame();
                }
                catch (Throwable e) {
                    this.cache    = new Object[7][3];
                    this.slotKeys = new int[7];
                    
                    try {
                        this.renderFrame();
                    }
                    catch (Throwable retryError) {
                        Game.host.switchScreen(null,
                                new Game(0, 1), true);
                        
                        Game.host.logError("Doll paint", null, "Doll Error", retryError, false);
                        Game.host.activateScreen();
                    }
                }
                
                // If pendingRenders is still above zero, a request arrived during the render, so
                // the loop renders again without waiting.
                while (this.pendingRenders == 0 && this.worker != null) {
                    try {
                        this.wait();
                    }
                    catch (Throwable ignored) { }
                }
            }
        }
    }
    
    public final void drawAll(Graphics g, int x, int y, int[][] dollState) {
        for (int slot = 0; slot < 7; ++slot) {
            drawSlot(g, slot, x, y, dollState);
        }
    }
    
    public final void drawHead(Graphics g, int x, int y, int[][] dollState) {
        for (int slot = 0; slot < 7; ++slot) {
            if (DollPainter.isHeadSlot(slot)) {
                drawSlot(g, slot, x, y, dollState);
            }
        }
    }
    
    /**
     * Clearing worker and then notifying ends the run loop; clearing instance makes getInstance
     * build a new painter.
     */
    public final void releaseImages() {
        worker = null;
        
        synchronized (this) {
            try {
                this.notifyAll();
            }
            catch (Exception ignored) { }
        }
        
        resetSlots();
        instance = null;
    }
    
    /**
     * Setting slot 0's key to -1 makes it differ from any non-negative key in renderFrame's check,
     * so the next frame repaints every lower layer. The new arrays are swapped in under this
     * object's monitor so that a render never sees them half set.
     */
    public final void resetSlots() {
        Object[][] emptyCache =
                new Object[7][3];
        int[] emptyKeys;
        (emptyKeys = new int[7])[0] = -1;
        
        synchronized (this) {
            this.slotKeys  = emptyKeys;
            this.cache      = emptyCache;
        }
    }
    
    /**
     * Without a back image, pendingRenders is cleared so that the worker goes back to waiting.
     */
    private void renderFrame() {
        if (backGraphics == null) {
            pendingRenders = 0;
            return;
        }
        
        if (!this.ready) {
            return;
        }
        
        try {
            synchronized (this) {
                // Forced to 1 here; the finally block lowers it after publishing, so any
                // signalRender that arrives during the frame leaves it above zero.
                pendingRenders = 1;
                
                if ((GameState.flags & 16) != 0) {
                    // Scans from the top slot down and ends with the lowest slot whose key differs
                    // from slotKeys, or dollState.length if none does. Example: with level 2, a
                    // change only in slot 4 leaves 4, so the cached lower layers are reused.
                    int lastDirtySlot; {
                        int i = (lastDirtySlot = dollState.length) - 1;
                        
                        while (i >= 0) {
                            int imageId =
                                    (dollState[i])[0];
                            int frame =
                                    (dollState[i])[1];
                            int palette =
                                    (dollState[i])[2];
                            
                            if (slotKeys[i] != (imageId << 12 | palette << 7 | frame)) {
                                lastDirtySlot = i;
                            }
                            
                            i --;
                        }
                    }
                    
                    // repaint the lower layers only when one of them changed
                    if (lastDirtySlot <= level) {
                        // The middle region is reset first: filled plain without flag 2, or copied
                        // from the background kept in the right region.
                        if ((GameState.flags & 2  ) == 0) {
                            bufferGraphics.setColor(0xDC85C4);
                            bufferGraphics.fillRect(width, 0, width, height);
                        } else {
                            Game.copyRegion(bufferGraphics, width * 2, 0, width, height, width, 0, Graphics.TOP | Graphics.LEFT);
                        }
                        
                        for (int i = 0; i <= level; i++) {
                            drawSlot(bufferGraphics, i, width + offsetX, 0 + offsetY, dollState);
                        }
                    }
                    
                    // The finished lower layers are copied into the left region, and the upper
                    // slots from level + 1 onward are drawn over them every frame.
                    Game.copyRegion(bufferGraphics, width, 0, width, height, 0, 0, Graphics.TOP | Graphics.LEFT);
                         
                    
                    for (int i = level + 1; i < dollState.length; i++) {
                        drawSlot(bufferGraphics, i, 0 + offsetX, offsetY, dollState);
                    }
                } else {
                    if ((GameState.flags & 2) == 0) {
                        bufferGraphics.setColor(0xDC85C4);
                        bufferGraphics.fillRect(0, 0, width, height);
                    } else {
                        Game.drawImageRegion(bufferGraphics, tmpImage, 0, 0, width, height, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
                    }
                    
                    for (int i = 0; i < dollState.length; i++) {
                        drawSlot(bufferGraphics, i, offsetX, offsetY, dollState);
                    }
                }
                
                // A value of 1 here means no request arrived during this frame, so the buffer now
                // matches dollState.
                if (pendingRenders == 1) {
                    dirty = false;
                }
            }
        }
        finally {
            // Runs even when drawing threw, so the back image still receives the buffer's current
            // contents and the callback is still asked to repaint.
            synchronized (paintLock) {
                Game.drawImageRegion(backGraphics, bufferImage, 0, 0, width, height, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
                
                pendingRenders --;
            }
            
            Game repaintTarget;
            if ((repaintTarget = callback) != null) {
                repaintTarget.repaintCanvas();
            }
        }
    }
    
    /**
     * Goes from the last slot to the first and skips slot 5, which setSlot derives from slot 1.
     * With markDirty false, dirty keeps its current value, so a frame already shown stays visible
     * while the next one renders.
     */
    public final void updateSlots(int[][] state, boolean markDirty) {
        for (int slot = state.length-1; slot >= 0; --slot) {
            if (slot != 5) {
                DollPainter.setSlot(slot, state[slot], dollState);
            }
        }
        
        if (markDirty) {
            dirty = true;
        }
        
        signalRender();
    }
    
    /**
     * Keeps seven four-column rows; any column past a source row's length stays 0.
     */
    public static void saveState(int[][] state) {
        savedState = new int[7][4];
        copyState(state, savedState);
    }
    
    /**
     * Needs a prior call to the static saveState. Applies the saved slots to dollState without
     * marking dirty, and returns a fresh copy the caller may change.
     */
    public final int[][] getStateCopy() {
        int[][] copy = new int[7][4];
        copyState(savedState, copy);
        updateSlots(copy, false);
        
        return copy;
    }
    
    /**
     * Copies as many columns as both rows hold, for from.length slots, so to must have at least
     * that many rows.
     */
    public static void copyState(int[][] from, int[][] to) {
        for (int slot = 0; slot < from.length; ++slot) {
            System.arraycopy(from[slot], 0, to[slot], 0, Math.min(from[slot].length, to[slot].length));
        }
    }
    
    /**
     * Reads the frame's eight-byte record: width and height as unsigned bytes 0 and 1, and signed
     * anchor offsets at bytes 6 and 7. Subtracting 35 and 75 cancels drawSlot's fixed offset.
     * Example: width 40, anchorX 2 and x 100 give 100 - 35 - 2 - 20 = 43, which drawSlot draws at
     * 78.
     */
    public final void drawSlotCentered(Graphics graphics, int slot, int x, int y, int[][] dollState) {
        int imageId =
                dollState[slot][0];
        int frame =
                dollState[slot][1];
        
        byte[] data = Game.loadBytes(imageId + 300);
        
        // each frame record is 8 bytes long
        int frameOffset = frame << 3;
        int spriteWidth = data[frameOffset] & 0xFF;
        int spriteHeight = data[frameOffset + 1] & 0xFF;
        byte anchorX = data[frameOffset + 6];
        byte anchorY = data[frameOffset + 7];
        
        this.drawSlot(graphics, slot, x - 35 - anchorX - spriteWidth / 2, y - 75 - anchorY - spriteHeight / 2, dollState);
    }
    
    /**
     * Compares the first three columns of each slot in first; second needs at least as many slots.
     */
    public static boolean statesEqual(int[][] first, int[][] second) {
        for (int slot = 0; slot < first.length; ++slot) {
            for (int col = 0; col < 3; ++col) {
                if (first[slot][col] == second[slot][col]) {
                    continue;
                }
                
                return false;
            }
        }
        
        return true;
    }
}
