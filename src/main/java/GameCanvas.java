import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Main canvas for games laid out for a 176x208 screen.
 */
public abstract class GameCanvas extends Canvas implements Runnable {

    public final Stack screenStack = new Stack();
    public MIDlet midlet;
    // the screen that should be shown
    private Game baseScreen;
    // the screen that is currently being shown
    public Game activeScreen;
    // keeps the update thread running
    private volatile boolean running = true;
    // thread used for updating the GameCanvas
    private final Thread thread = new Thread(this);
    // is the device double buffered
    private final boolean doubleBuffered;
    // if the device is not double buffered, a buffer needs to be used
    private Image offscreenImage;
    // graphics for the offscreen buffer
    private Graphics offscreenGraphics;
    // is the app loading something
    private boolean loading = false;
    // the system time of the last frame
    public long lastFrameTime;
    // events that have occured since the last frame update
    private Vector pendingEvents = new Vector();

    /**
     * Creates a new GameCanvas
     *
     * @param midlet the associated MIDlet, from which this GameCanvas can be exited
     * @param defaultScreen the screen that will be shown after the start-up
     */
    public GameCanvas(MIDlet midlet, Game defaultScreen) {
        // save midlet reference
        this.midlet = midlet;

        // show the start-up screen
        this.baseScreen = defaultScreen;
        // activeScreen only follows baseScreen in activateScreen; both start as the same screen,
        // so no onHide runs for the first one.
        activeScreen = baseScreen;
        Game.app = this;

        // is the device double buffered
        doubleBuffered = isDoubleBuffered();

        // start the thread that updates GameCanvas
        thread.start();
    }

    /**
     * Draws this GameCanvas to the given instance of Graphics by drawing the
     * given screen using the drawScreen method.
     *
     * @param g the instance of Graphics used for drawing
     */
    public final void drawFrame(Graphics g) {
        // On a screen larger than the 176x208 game area the border is blacked out and the origin
        // moved so the area is centred; a 240x320 screen gives an offset of (32, 56). Subtracting
        // the current translation makes the result absolute, so repeated calls do not add up.
        if ((getHeight() > 208) || (getWidth() > 176)) {
            g.setColor(0x000000);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.translate(((getWidth() - 176) >> 1) - g.getTranslateX(), ((getHeight() - 208) >> 1) - g.getTranslateY());
        }

        if (loading) {
            drawLoading(g);
        } else {
            drawScreen(g, activeScreen);
        }
    }

    /**
     * Called by the screen when it needs to be redrawn.
     *
     * @param g the instance of Graphics used for drawing
     */
    public final void paint(Graphics g) {

        try {
            try {
                if (!doubleBuffered) {
                    // if the device is not double buffered, it may be that we
                    // need to create the offscreen buffer used for double buffering

                    if (offscreenImage == null) {
                        // create an offscreen buffer and use its graphics instead
                        // of the parameter given to this function
                        offscreenImage = Image.createImage(getWidth(), getHeight());
                        // The buffer is sized once, from the canvas size at the first paint.
                        offscreenGraphics = offscreenImage.getGraphics();
                    }

                    // carry the clipping of g over to the offscreen graphics
                    Game.saveClip(g);
                    // The offscreen drawing is limited to the area being repainted.
                    Game.restoreClip(offscreenGraphics);

                    // draw to offscreen buffer
                    drawFrame(offscreenGraphics);

                    // draw from offscreen image using the
                    // drawImage function of the parameter instance of Graphics
                    g.drawImage(offscreenImage, 0, 0, Graphics.LEFT | Graphics.TOP);
                } else {
                    // using the device's inherent double buffering
                    drawFrame(g);
                }

            } catch (Throwable t) {
                // unhandled exception while drawing
                // another try, draw without double buffering
                try {
                    // Second attempt draws straight to the given Graphics, bypassing the offscreen
                    // buffer.
                    drawFrame(g);
                } catch (Throwable t2) {
                    // still an exception.
                    logError("paint ", activeScreen, null, t2, true);
                    // Switches to the base screen if it differs, so a different screen is painted
                    // next time.
                    activateScreen();
                }
            }
        } catch (Throwable t3) {
            throw t3;
        }
    }

    /**
     * Draws a "Loading..." notice in the middle of the screen.
     *
     * @param g the instance of Graphics used for drawing
     */
    public static void drawLoading(Graphics g) {
        // Any exception is swallowed; the notice is best effort.
        try {
            g.setColor(0);
            g.setFont(Game.smallFont);

            // amount of text to display
            int strHeight = Game.smallFontHeight;
            int x = Game.smallFont.stringWidth("Loading..."), y = strHeight + 2;

            // draw the pattern (a series of horizontal lines)
            for (int yi = 0; yi < strHeight + 4; yi += 2) {
                // Lines on every second pixel over a band strHeight + 4 high; with strHeight 12
                // that is 8 lines starting at y 97.
                g.drawLine(0, (208 - strHeight - 2) / 2 + yi, 176, (208 - strHeight - 2) / 2 + yi);
            }
            // draw the white background (a rounded rectangle)
            g.setColor(0xffffff);
            // The box reaches 5 pixels past the text on each side and starts 1 pixel above it.
            g.fillRoundRect((176 - x) / 2 - 5, (208 - strHeight) / 2 - 1, x + 10, y, 3, 3);
            // draw the text
            g.setColor(0);
            g.drawString("Loading...", (176 - x) / 2, (208 - strHeight) / 2 + 0, Graphics.LEFT | Graphics.TOP);
        } catch (Exception e) {
        }
    }

    /**
     * Called if a key has been pressed.
     *
     * @param keyCode the code of the pressed key
     */
    public final void keyPressed(int keyCode) {
        int gameAction = 0;

        // These raw key codes get fixed actions instead of going through getGameAction; -10 and -8
        // keep their code as the action.
        if (keyCode == -6) {
            gameAction = 3;
        } else if (keyCode == -7) {
            gameAction = 4;
        } else if (keyCode == -10) {
            gameAction = -10;
        } else if (keyCode == -8) {
            gameAction = -8;
        } else {
            try {
                // getGameAction throws for a code that is not a valid key; the action then stays
                // 0.
                gameAction = getGameAction(keyCode);
            } catch (IllegalArgumentException e) {
            }
        }
        synchronized (this) {
            // Key events are int arrays {0, keyCode, gameAction}; processEvents only acts on type
            // 0.
            pendingEvents.addElement(new int[]{0, keyCode, gameAction});
            wakeUp();
        }
    }

    /**
     * Called if a key has been released.
     *
     * @param keyCode the code of the released key
     */
    public final void keyReleased(int keyCode) {
    }

    /**
     * The main thread of the GameCanvas, which handles pending events, updates
     * the active screen and then waits until the next frame is due or a new
     * event arrives.
     */
    public final void run() {
        // One pass per frame: queued events, then tick of the active screen, then a wait for the
        // next frame or event.
        while (running) {
            // first process events, because they are the ones that wake the thread
            processEvents();
            // startTime and lastFrameTime share one reading, so the delay below counts the time
            // tick takes.
            activeScreen.startTime = lastFrameTime = System.currentTimeMillis();
            try {
                activeScreen.tick();
            } catch (Throwable t2) {
                logError("run_s", activeScreen, null, t2, false);
                activateScreen();
            }
            // Stays 0 if frameDelay or limit throws, so no wait follows an error.
            long delay = 0;
            try {
                // time left until the next frame is due
                int frame = frameDelay(activeScreen);
                // The shorter of the screen's limit and the frame delay, minus the time already
                // spent this frame. Example: limit 3000, frame 100 and a tick that took 30 ms
                // give a delay of 70. A negative value means the frame is late and no wait
                // happens.
                delay = Math.min(activeScreen.limit, frame) - System.currentTimeMillis() + lastFrameTime;
            } catch (Throwable t) {
                logError("run", activeScreen, null, t, false);
                activateScreen();
            }
            // Same lock as keyPressed and postResponse, so an event added after processEvents is
            // either seen by the size check here or its notifyAll arrives once wait has started.
            synchronized (this) {
                // pending events are handled right away
                if (pendingEvents.size() > 0) {
                    delay = 0;
                }
                if (delay > 0) {
                    // will be notified when a key is pressed or a response arrives
                    try {
                        // wait releases the lock; wakeUp from keyPressed, postResponse,
                        // activateScreen or shutdown ends it early.
                        wait(delay);
                    } catch (InterruptedException ie) {
                    }
                }
                // Only an exact zero yields; a negative delay goes straight to the next pass.
                if (delay == 0) {
                    // give other threads a chance to run
                    Thread.yield();
                }
            }
        }
    }

    /**
     * Call this method to close the application.
     */
    public void shutdown() {
        // stop the thread
        running = false;

        // wake thread if it's waiting
        wakeUp();

        // close the application
        midlet.notifyDestroyed();
    }

    /**
     * Processes this GameCanvas's pending events, which are key presses
     * and command responses.
     */
    private void processEvents() {
        if (pendingEvents.size() > 0) {
            // The current batch is taken over whole; events that arrive meanwhile go to the fresh
            // Vector and are handled on the next pass.
            Vector evVector;
            // Taken under the lock that keyPressed and postResponse add under, so no event goes
            // to the old Vector after it was taken.
            synchronized (this) {
                evVector = pendingEvents;
                // clear vector for new events
                pendingEvents = new Vector();
            }

            for (int u = 0; u < evVector.size(); u++) {

                Object ev = evVector.elementAt(u);
                // Anything other than an int array is taken to be the Object[] from postResponse.
                if ((ev instanceof int[])) {
                    // key event, process
                    int[] event = (int[]) ev;
                    int ev_type = event[0];
                    int ev_key = event[1];
                    int ev_gAction = event[2];

                    if (ev_type == 0) {
                        try {
                            // The key code and game action are passed as the two arguments; true
                            // means the screen used the event.
                            if (activeScreen.keyPressed(ev_key, ev_gAction)) {
                                // event caught, should update screen
                                activeScreen.repaintCanvas();
                            } else {
                                try {
                                    // event uncaught by the screen
                                    handleKey(ev_key, ev_gAction, activeScreen);
                                } catch (Throwable t) {
                                    logError("key(" + ev_key + ")", activeScreen, null, t, false);
                                }
                            }
                        } catch (Throwable t2) {
                            logError("key_s(" + ev_key + ")", activeScreen, null, t2, false);
                        }
                    }
                } else {
                    // command response, process
                    Object[] event = (Object[]) ev;
                    // Layout matches postResponse: {screen, dialog, throwable, screens to switch
                    // to}.
                    Game s = (Game) event[0];
                    Dialog r = (Dialog) event[1];
                    Throwable t = (Throwable) event[2];
                    Vector v = (Vector) event[3];
                    try {
                        // handleError only runs when the screen did not take the response.
                        if (!s.onCommand(r)) {
                            try {
                                handleError(s, r, t);
                            } catch (Throwable t3) {
                                logError("resp(" + r.resultCode + ")", s, null, t3, false);
                            }
                        }
                    } catch (Throwable t2) {
                        logError("resp_s(" + r.resultCode + ")", s, null, t2, false);
                    }
                    // remove the dialog from the screen stack
                    popScreen(r);
                    // Runs after the dialog is popped, whether the response was handled or failed.
                    for (int i = 0; i < v.size(); i++) {
                        switchScreen(s, (Game) v.elementAt(i), false);
                    }
                }
                // Runs after every event, so a screen chosen by one handler is active before the
                // next event.
                activateScreen();
            }
        }
    }

    /**
     * Wakes the GameCanvas's main thread using notifyAll.
     */
    public synchronized final void wakeUp() {
        notifyAll();
    }

    /**
     * Switches to the given dialog unless it has already been handled,
     * then releases the dialog.
     *
     * @param rs Game the dialog belongs to.
     * @param r Dialog response to be delivered.
     */
    public final void dispatchResponse(Game rs, Dialog r) {
        // A dialog already marked handled is only released, not shown.
        if (!r.handled) {
            switchScreen(rs, r, false);
            activateScreen();
        }
        r.release();
    }

    /**
     * Used by command processing threads to post their results to the
     * update thread.
     *
     * @param rs The Game that created the command.
     * @param r The response object.
     * @param t Throwable containing the exception stating what failed.
     * @param v Screens to switch to after the response has been handled.
     */
    public final void postResponse(Game rs, Dialog r, Throwable t, Vector v) {
        // Result code 99 is dropped: no onCommand, no pop of the dialog and no screen switch.
        if (r.resultCode == 99) {
            return;
        }
        synchronized (this) {
            Object[] ev = new Object[]{rs, r, t, v};
            pendingEvents.addElement(ev);
            wakeUp();
        }
    }

    /**
     * Processes a menu command, logging any error it throws.
     */
    public final void runCommand(Game s, int commandId, Object commandParam) {
        // Errors are logged and not rethrown, so the calling thread keeps running.
        try {
            handleCommand(s, commandId, commandParam);
        } catch (Throwable t) {
            logError("menu", s, null, t, false);
        }
    }

    /**
     * Runs the garbage collector and sleeps a while afterwards.
     *
     * @param longSleep Should the collection be repeated with a longer sleep.
     */
    public static void collectGarbage(boolean longSleep) {
        try {
            // An interrupt during a sleep ends it early and skips the second collection.
            System.gc();
            Thread.sleep(300);
            if (longSleep) {
                System.gc();
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
        }
    }

    /**
     * This method can be called to switch to the specified screen.
     *
     * @param oldScreen The screen the switch is made from, or null for the
     * current base screen.
     * @param newScreen The new screen to be shown.
     * @param clearScreens Indicates whether the screens below should be removed
     * from the screen stack.
     */
    public final void switchScreen(Game oldScreen, Game newScreen, boolean clearScreens) {
        // Stack changes lock screenStack, not this, so they do not hold up the event queue.
        synchronized (screenStack) {
            if ((oldScreen == null) || (oldScreen == baseScreen)) {
                // old screen is the base screen -> push it and show the new one
                if (baseScreen != null) {
                    screenStack.push(baseScreen);
                }
                baseScreen = newScreen;
                if (clearScreens) {
                    // Clearing comes after the push, so the old base is dropped too and only
                    // newScreen remains.
                    screenStack.removeAllElements();
                }
            } else {
                int index = screenStack.indexOf(oldScreen);
                // An old screen not in the stack is treated like the base screen, but clearScreens
                // is ignored.
                if (index < 0) {
                    // old screen wasn't found in the stack -> push the base screen
                    if (baseScreen != null) {
                        screenStack.push(baseScreen);
                    }
                    baseScreen = newScreen;
                } else {
                    // the old screen was found in the stack -> the new screen
                    // is inserted right above it
                    screenStack.insertElementAt(newScreen, index + 1);

                    // remove the old screen and everything below it
                    while (clearScreens) {
                        // index starts at the old screen's position, so index + 1 entries are
                        // removed from the bottom: the old screen and everything below it.
                        // Example: old screen at 2 removes entries 0, 1 and 2, leaving newScreen
                        // at 0.
                        if (index-- < 0) {
                            break;
                        }
                        screenStack.removeElementAt(0);
                    }
                }
            }
        }
    }

    /**
     * peek throws EmptyStackException on an empty stack.
     */
    public final Game peekScreen() {
        return (Game) screenStack.peek();
    }

    /**
     * The base screen is checked first, then the stack from top to bottom.
     */
    public final Game findScreen(int type) {
        if (baseScreen.type == type) {
            return baseScreen;
        }
        int endIndex = 0;
        synchronized (screenStack) {
            for (int i = screenStack.size() - 1; i >= 0; i--) {
                endIndex++;
                Game s = (Game) screenStack.elementAt(i);
                if (s.type == type) {
                    // pop everything down to the found screen
                    for (int u = 0; u < endIndex; u++) {
                        // Each pop moves the top entry into baseScreen, so after endIndex pops the
                        // match is the base screen and the screens above it are gone. Example: a
                        // match one below the top takes two pops.
                        s = popScreen(null);
                    }
                    return s;
                }
            }
        }
        // No match leaves the stack unchanged.
        return baseScreen;
    }

    /**
     * Removes the given screen from the stack, or pops the stack if the given
     * screen is the base screen or null.
     *
     * @param s The screen to be removed.
     * @return The base screen after the removal.
     */
    public final Game popScreen(Game s) {
        synchronized (screenStack) {
            // compare using '==' -> meaning that the same instance has to be there
            if ((s == baseScreen) || (s == null)) {
                // this screen was the base screen -> a single pop can do all
                if (!screenStack.isEmpty()) {
                    // Popping an empty stack keeps the current base screen.
                    baseScreen = (Game) screenStack.pop();
                }
            } else {
                // compare using '==' -> meaning that the same instance has to be there
                screenStack.removeElement(s);
            }
        }
        return baseScreen;
    }

    /**
     * Replaces the latest instance of the specified screen from the screen stack.
     *
     * @param oldScreen The latest instance of the screen to be replaced.
     * @param newScreen The new screen to replace the old one.
     */
    public final void replaceScreen(Game oldScreen, Game newScreen) {
        synchronized (screenStack) {
            // activeScreen is not changed here; activateScreen does that.
            if (oldScreen == baseScreen) {
                baseScreen = newScreen;
            } else {
                // compare using '==' -> meaning that the same instance has to be there
                int i = screenStack.indexOf(oldScreen);
                if (i >= 0) {
                    screenStack.setElementAt(newScreen, i);
                }
            }
        }
    }

    /**
     * Return to the specified screen, dropping the screens above it.
     *
     * @param s The screen to return to.
     */
    public final void returnTo(Game s) {
        checkStack();
        synchronized (screenStack) {
            int pos = screenStack.lastIndexOf(s);
            if (pos > -1) {
                // screen found -> get rid of everything above it
                screenStack.setSize(pos);
                baseScreen = s;
                // now there's a new shown screen
                activateScreen();
                checkStack();
            }
        }
    }

    /**
     * Finds a CountdownView instance among the active screen, the base screen
     * and the screen stack.
     *
     * @return CountdownView, or null if none could be found.
     */
    public final CountdownView findCountdown() {
        // Order: active screen, base screen, then the stack from the top; the first match wins.
        if (activeScreen instanceof CountdownView) {
            return (CountdownView) activeScreen;
        }
        if (baseScreen instanceof CountdownView) {
            return (CountdownView) baseScreen;
        }
        for (int i = screenStack.size() - 1; i >= 0; i--) {
            Game s = (Game) screenStack.elementAt(i);
            if (s instanceof CountdownView) {
                return (CountdownView) s;
            }
        }
        return null;
    }

    /**
     * Checks the screen stack; only reads its size.
     */
    public final void checkStack() {
        screenStack.size();
    }

    /**
     * Hides the active screen and shows the base screen, if they differ.
     */
    public final void activateScreen() {
        // Nothing happens when the base screen is already shown or is null.
        if ((activeScreen != baseScreen) && (baseScreen != null)) {
            activeScreen.onHide();

            activeScreen = baseScreen;
            activeScreen.activate();
            // Wakes the update thread so the new screen is shown without waiting out the old
            // screen's delay.
            wakeUp();
            repaint();

        }
    }

    /**
     * Sets this canvas to be either a loading screen or a regular screen.
     *
     * @param loading is this canvas to be a loading screen
     */
    public final void setLoading(boolean loading) {
        // serviceRepaints blocks until the notice is painted, so it is visible before the caller
        // starts slow work; ending loading only queues a repaint.
        if (loading) {
            this.loading = true;
            repaint();
            serviceRepaints();
        } else {
            this.loading = false;
            repaint();
        }
    }

    /**
     * Reads a record from the RMS.
     *
     * @param index the index of the record that is read
     *
     * @return the read record, or <code>null</code> if the record do not exist, or if it could not be read
     */
    public static byte[] readRecord(int index) {

        // Each index has its own store, named by its decimal value, holding one record with ID 1.
        RecordStore r = null;
        try {
            // open a record store with the index (converted to a String)
            r = RecordStore.openRecordStore(String.valueOf(index), false);

            byte[] rec = r.getRecord(1);

            // return what was read to the user
            return rec;
        } catch (RecordStoreNotFoundException e) {
            return null;
        } catch (Exception e) {
            // some kind of an error (unlikely)
            return null;
        } finally {
            try {
                // r is null when opening failed; the resulting exception is swallowed here.
                r.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Finds the data the game keeps for a resource id.
     *
     * @return the record stored under the id, or <code>null</code> if there is none
     */
    public static byte[] findData(int id) {
        return readRecord(id);
    }

    /**
     * Reads an integer from the RMS.
     *
     * @param index the index of the record that is read
     * @param defaultValue if the record could not be read, this value is returned instead
     * @return the read record, or the default value if the record could not be read
     */
    public static int readIntRecord(int index, int defaultValue) {
        byte[] rec;

        if ((rec = readRecord(index)) != null) {
            // Only a record of exactly 4 bytes counts as an int.
            if (rec.length == 4) {
                return Dialog.readInt(rec, 0);
            }
        }
        return defaultValue;
    }

    /**
     * Writes a record to the RMS.
     *
     * @param index the index of the record that is written
     * @param value data to write
     */
    public static void writeRecord(int index, byte[] value) {
        RecordStore r = null;
        try {
            // open a record store with the index (converted to a String)
            r = RecordStore.openRecordStore(String.valueOf(index), true);

            // add or set the record on the store
            if (r.getNumRecords() == 0) {
                // In a new store the first added record gets ID 1, which readRecord reads; later
                // writes overwrite it.
                r.addRecord(value, 0, value.length);
            } else {
                r.setRecord(1, value, 0, value.length);
            }
        } catch (Exception e) {
            return;
        } finally {
            try {
                // r is null when opening failed; the resulting exception is swallowed here.
                r.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Writes an integer to the RMS.
     *
     * @param index the index of the record that is written
     * @param value data to write
     */
    public static void writeIntRecord(int index, int value) {
        // readIntRecord only accepts a record of 4 bytes.
        writeRecord(index, Dialog.intToBytes(value));
    }

    /**
     * Called when a command response was not handled by the screen it
     * was delivered to.
     *
     * @param s The screen the response was delivered to.
     * @param r The response.
     * @param t The exception stating what failed, if any.
     */
    public abstract void handleError(Game s, Dialog r, Throwable t) throws java.io.IOException, Exception;

    /**
     * Draws the given screen to the given graphics parameter.
     *
     * @param g the instance of Graphics used for drawing
     * @param s the screen that is drawn
     */
    public abstract void drawScreen(javax.microedition.lcdui.Graphics g, Game s);

    /**
     * Handles key events that the active screen did not handle.
     *
     * @param keyCode Event key code.
     * @param gameAction Game action if relevant.
     * @param s Current screen which the event is targeted to.
     */
    public abstract void handleKey(int keyCode, int gameAction, Game s) throws java.io.IOException, Exception;

    /**
     * Used to route the menu command events to the screen.
     *
     * @param s Current top screen which the command is targeted to.
     * @param commandId The menu command id.
     * @param commandParam Possible parameter to the menu command.
     */
    public abstract void handleCommand(Game s, int commandId, Object commandParam) throws java.io.IOException;

    /**
     * Returns the GameCanvas update interval for the given screen.
     */
    public abstract int frameDelay(Game s);

    /**
     * Handles logging needed for errors.
     *
     * @param info Explanation why the method was called.
     * @param s Screen where the error may have originated.
     * @param stack The stack trace where the error originated, if available.
     * @param t The exception that caused the error.
     * @param silent True if the error happened while painting.
     */
    public abstract void logError(String info, Game s, String stack, Throwable t, boolean silent);

    /**
     * Requests for a repaint of a specific area of the 176x208 game area.
     *
     * @param x top left corner of the updated area
     * @param y top left corner of the updated area
     * @param w width of the updated area
     * @param h height of the updated area
     */
    public final void repaintRegion(int x, int y, int w, int h) {
        // Applies the same centring offset as drawFrame, only where drawFrame centres; on 240x320,
        // (0, 0) becomes (32, 56).
        boolean centred = (getHeight() > 208) || (getWidth() > 176);
        repaint(x + (centred ? (getWidth() - 176) >> 1 : 0), y + (centred ? (getHeight() - 208) >> 1 : 0), w, h);
    }
}
