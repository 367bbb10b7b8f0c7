import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main menu screen.
 */
public final class MainMenuScreen extends Game {
    private boolean active = false;


    private static final Font MENU_FONT = Font.getFont(Font.FACE_SYSTEM,
    Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    private static final int FONT_HEIGHT = MENU_FONT.getHeight();

    private static Image backgroundImage;

    private static Image headsImage;

    private static Image spriteImage;

    private static byte[] spriteData;


    /**
     * The index of the selected menu item.
     */
    private int selectedIndex = 5;


    /**
     * The number of menu items shown.
     */
    private static int menuLength = 6;

    /**
     * The order the menu items are displayed in on the main menu.
     */
    private static int[] itemOrder =
    {
        0, /* Home */
        1, /* Café */
        3, /* Shops */
        4, /* Save & Exit */
        5, /* Help */
        2, /* Photo shoot */
        6, /* Commercial */
    };

    ///////////////////////////////////////////////////////////////////////
    // Menu item highlight state
    ///////////////////////////////////////////////////////////////////////

    /**
     * The width of the current menu highlighted.
     */
    private int highlightWidth = 20;

    /**
     * The height of the current menu item highlight.
     */
    private int highlightHeight = 10;

    /**
     * The next menu item highlight x pos.
     */
    private int targetX = 37;

    /**
     * The next menu item highlight y pos.
     */
    private int targetY = 65;

    /**
     * The next menu item highlight width.
     */
    private int targetWidth = 0;

    /**
     * The next menu item highlight height.
     */
    private int targetHeight = 0;

    /**
     * The end time of the menu item highlight animation.
     */
    private long animationTime = 0L;

    /**
     * The current menu item highlight animation state.
     */
    private int animationState = 4;

    ///////////////////////////////////////////////////////////////////////
    // Menu item constants
    ///////////////////////////////////////////////////////////////////////

    private static final String[] MENU_ITEMS =
    {
        "Home",
        "Café",
        "Photo shoot",
        "Shops",
        "Save & Exit",
        "Help",
        "Commercial",
    };

    /**
     * The resting position of each menu item's highlight.
     */
    private final int[][] restPositions =
    {
        /* Home */
        {145, 125},
        /* Café */
        {100, 192},
        /* Photo shoot */
        {110, 91},
        /* Shops */
        {64, 147},
        /* Save & Exit */
        {24, 28},
        /* Help */
        {107, 127},
        /* Commercial */
        {280, 78},
    };

    /**
     * The help text shown for each menu item.
     */
    private static final String[] help =
    {
        "Manage your profile, wardrobe, diary, view your photos, and " +
        "adjust game settings.",
        "Read/write mails, view high scores, view diary, search for models " +
        "and invite new players.",
        "Play multiplayer games and win \u000b' and fame.",
        "Buy clothes, accessories and daily fashion magazines.",
        "Auto-save and Exit the game.",
        "View my answers to some Frequently Asked Questions.",
        null,
    };

    ///////////////////////////////////////////////////////////////////////
    // Coordinate interpolation states
    ///////////////////////////////////////////////////////////////////////

    /**
     * The current x position of the highlight on the screen.
     */
    private int curX = restPositions[itemOrder[selectedIndex]][0];

    /**
     * The current y position of the highlight on the screen.
     */
    private int curY = restPositions[itemOrder[selectedIndex]][1];
    private boolean overlayPainted;

    public final int menuWidth;
    public final int menuX;

    public final int itemHeight;

    public static void clearMailDialog()
    {
        mailDialog = null;
    }

    public MainMenuScreen(int id)
    {
        super(id, 0, 200);

        itemHeight = FONT_HEIGHT + 4;

        origin = new int[] {levelOrigins[0][0], levelOrigins[0][1]};
        originStep = new int[2];

        messageDuration = 5000;

        rayData = loadBytes(115);

        if (rayData == null)
        {
            rayCount = 0;
        }
        else
        {
            rayCount = rayData.length / 2 / 7;
            rays = new int[rayCount][2];
            raySteps = new int[rayCount][2];
        }

        // Calculate the maximum menu item width
        int w = 0;

        for (int i = 0; i < menuLength; i++)
        {
            w = Math.max(w, MENU_FONT.stringWidth(MENU_ITEMS[itemOrder[i]]));
        }

        menuWidth = w + 10;
        menuX = ((176 - w) / 2) - 5;

    }

    ///////////////////////////////////////////////////////////////////////
    // MENU ITEM STATES
    ///////////////////////////////////////////////////////////////////////

    public final boolean keyPressed(int keyCode, int gameAction)
    {
        if (!active)
            return true;

        switch (gameAction)
        {
            case Canvas.DOWN :
            case Canvas.LEFT :
            case Canvas.UP :
            case Canvas.RIGHT :
            {
                if (gameAction == Canvas.DOWN || gameAction == Canvas.LEFT)
                {
                    selectedIndex--;

                    if (selectedIndex < 0)
                        selectedIndex = menuLength - 1;

                    direction = -1;
                }
                else
                {
                    selectedIndex = (selectedIndex + 1) % menuLength;
                    direction = 1;
                }


                arrowUntil = System.currentTimeMillis() + 250;

                // Move the highlight to the new menu item location
                curX = restPositions[itemOrder[selectedIndex]][0];
                curY = restPositions[itemOrder[selectedIndex]][1];

                // The initial menu item highlight dimensions.
                highlightWidth = 20;
                highlightHeight = 10;

                if (itemOrder[selectedIndex] == 6)
                {
                    targetX = 104;
                    targetY = 78;
                }
                else
                {
                    targetX = 37;
                    targetY = 65;
                }

                // The final menu item highlight dimensions.
                targetWidth = 101;
                targetHeight = 46;

                showMessage(help[itemOrder[selectedIndex]], false);

                // Start the menu item highlight animation
                animationState = 0;

                animationTime = System.currentTimeMillis() + 1000;

                setLevel(itemOrder[selectedIndex]);

                break;
            }

            case Canvas.FIRE :
            case 3 :
            {
                app.runCommand(this,
                              itemOrder[selectedIndex],
                      MENU_ITEMS[itemOrder[selectedIndex]]);
                break;
            }

            default:
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Paints the main menu screen.
     *
     * @param    g the Graphics instance used to paint the menu screen.
     */
    public final void paint(Graphics g, boolean full)
    {
        Image background = backgroundImage;
        Image title      = headsImage;

        if (background == null)
        {
            // The background isn't loaded.
            GameCanvas.drawLoading(g);
            return;
        }

        // Render the background
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

        if (full)
        {
            // Determine the area of the clip
            int cx = g.getClipX();
            int cy = g.getClipY();
            int cw = g.getClipWidth();
            int ch = g.getClipHeight();

            if ((cx != 36) || (cy != 188) || (cw != 136) || (ch != GameState.statusHeight))
            {

                // Render the background sprite frames
                if ((spriteData != null) && (spriteImage != null))
                {
                    for (int i = spriteData.length / 8 - 1; i >= 1; i--)
                    {
                        drawSprite(g, spriteImage, spriteData, i, 104, 78, 0,
                                           Graphics.LEFT | Graphics.TOP);
                    }
                }

                // Render the ray animation
                paintRays(g);

                g.setFont(MENU_FONT);

                int textY = (17 - FONT_HEIGHT) / 2;

                FormScreen.drawBox(g, menuX, 1, menuWidth, itemHeight, 1,
                                   true);

                g.setColor(0);
                g.drawString(MENU_ITEMS[itemOrder[selectedIndex]], 88, 2 + textY + 0,
                             Graphics.TOP | Graphics.HCENTER);

                FormScreen.paintArrows(g, menuX, 1, menuWidth, (direction == -1),
                                       (direction == 1), true, true);

                // Render the current menu item avatar and highlight
                if ((animationState == 1) || (animationState == 3) || (animationState == 2))
                {
                    if (title == null)
                    {
                        title = tryLoadImage(103);
                    }

                    if (itemOrder[selectedIndex] == 6)
                    {
                        // Commercial
                        drawSprite(g, spriteImage, spriteData, 0, curX, curY, 0,
                                   Graphics.LEFT | Graphics.TOP);
                    }
                    else
                    {
                        // Everything else
                        g.setColor(0xffffff);
                        g.drawRect(curX - 1, curY - 1, highlightWidth + 1, highlightHeight + 1);
                        g.drawRect(curX - 3, curY - 3, highlightWidth + 5, highlightHeight + 5);
                        g.setColor(0);
                        g.drawRect(curX - 2, curY - 2, highlightWidth + 3, highlightHeight + 3);

                        saveClip(g);
                        g.setClip(curX, curY, highlightWidth, highlightHeight);

                        g.drawImage(title, curX, curY - (itemOrder[selectedIndex] * 46), 
                Graphics.TOP | Graphics.LEFT);
                        restoreClip(g);
                    }

                    // Advance the position and size of the current menu item
                    // highlight
                    if (animationState == 1 || animationState == 3)
                    {
                        // Interpolate the x and y coordinates
                        curX += (targetX - curX) / 2;
                        curY += (targetY - curY) / 2;

                        // Interpolate the width and height of the current menu
                        // item highlight.
                        highlightWidth += (targetWidth - highlightWidth) / 2;
                        highlightHeight += (targetHeight - highlightHeight) / 2;

                        if (Math.abs(curX - targetX) == 1)
                        {
                            curX = targetX;
                        }

                        if (Math.abs(curY - targetY) == 1)
                        {
                            curY = targetY;
                        }

                        if (Math.abs(highlightWidth - targetWidth) == 1)
                            highlightWidth = targetWidth;

                        if (Math.abs(highlightHeight - targetHeight) == 1)
                            highlightHeight = targetHeight;
                    }
                }
            }

            g.setClip(0, 0, 176, 208);

            // Render the "New mail available" indicator
            if (mailAvailable && !overlayPainted && (startTime % 400L) > 200L)
                drawSprite(g, FormScreen.spriteImage, FormScreen.spriteData, 6, 155, 1, 0, Graphics.LEFT | Graphics.TOP);


            overlayPainted = GameState.drawDialog(g, this);
        }
    }

    public final void tick()
    {
        Dialog message = mailDialog;

        if (frame == 6)
        {
            rayColor = levelColors[level];
            frame++;

            int offset = level * ((rayCount) * 2);

            // Initialize the new starting rays and origin.
            for (int i = 0; i < rayCount; i++)
            {
                rays[i][0] = (rayData[offset + (i * 2) + 0] << 16);
                rays[i][1] = (rayData[offset + (i * 2) + 1] << 16);

                if (i < origin.length)
                {
                    origin[i] = levelOrigins[level][i];
                }
            }
        }


        // Advance the ray animation.
        if (frame < 6)
        {
            // Advance the animation.
            frame++;

            // Advance the color
            int newColor = 0;

            for (int j = 0; j < 3; j++)
            {
                int b = 0xff << (8 * j);

                newColor += (rayColor & b) + colorSteps[j] & b;
            }

            rayColor = newColor;

            limit = 30;


            // Interpolate the ray verticies along their path.
            for (int j = 0; j < rays.length; j++)
            {
                for (int k = 0; k < rays[j].length; k++)
                {
                    rays[j][k] += raySteps[j][k];
                }

                if (j < origin.length)
                {
                    origin[j] += originStep[j];
                }
            }
        }
        else if (direction != 0)
        {
            if (arrowUntil < startTime)
            {
                // If it's been long enough, stop in place.
                direction = 0;
                limit = 200;
            }
            else
            {
                limit = (int) (startTime - arrowUntil);
            }
        }

        if (message == null && pollDeadline > startTime && type == 6)
        {
            // Send the first mail poll and prepare the next one.
            message = mailDialog = new Dialog(78, this, true);

            host.dispatchResponse(this, message);

            mailDialog = new Dialog(78, this, true);

            mailTime = Long.MAX_VALUE;
        }


        if (animationState == 0)
        {
            if (startTime > animationTime)
            {
                animationState = 1;
            }
        }
        else if (animationState == 3 || animationState == 1)
        {
            // Are we done animating?
            if ((curX == targetX) && (curY == targetY) &&
                (highlightWidth == targetWidth) && (highlightHeight == targetHeight))
            {
                // Hold the highlight on the menu item.
                if (animationState == 1)
                {
                    animationState = 2;
                    animationTime = startTime + 250 * 2;
                }
                else
                {
                    animationState = 4;
                    // No animation
                }
            }
        }
        else if (animationState == 2)
        {
            if (startTime > animationTime)
            {
                // Shrink the highlight back onto the menu item
                animationState = 3;

                targetX = restPositions[itemOrder[selectedIndex]][0];
                targetY = restPositions[itemOrder[selectedIndex]][1];
                targetWidth = 20;
                targetHeight = 10;
            }
        }

        repaintCanvas();

        if (startTime > mailTime && message != null)
        {
            mailTime = Long.MAX_VALUE;
            host.dispatchResponse(
            this, message);
            mailDialog = new Dialog(78, this, true);
        }

        app.serviceRepaints();
    }

    /**
     * Activates the menu and loads its resources.
     */
    public final void activate()
    {
        synchronized (this)
        {
            // Reset the mail poll response and mail poll time
            mailAvailable = false;
            pollDeadline = System.currentTimeMillis() + 5000;

            // Save the account data.
            GameState.current.save();

            // Purge the old images.
            FormScreen.releaseImages();

            showMessage(help[itemOrder[selectedIndex]], false);
            loadResources();
            active = true;

            setLevel(
                      itemOrder[selectedIndex] % rays.length);
        }
    }

    public static void loadResources()
    {
        if (backgroundImage == null)
        {
            backgroundImage = tryLoadImage(102);
        }

        try
        {
            if (spriteImage == null)
            {
                spriteImage = tryLoadImage(6000);
                spriteData  = loadBytes(6300);
            }
        }
        catch (Exception e)
        {
        }

        if (spriteImage != null)
        {
            menuLength = 7;
        }
    }

    /**
     * Purge memory.
     */
    public final void onHide()
    {
        synchronized (this)
        {
            active = false;
            mailDialog = null;

            if ((GameState.flags & 0x40) == 0)
            {
                headsImage = null;
                spriteImage = null;
                spriteData = null;
            }

            backgroundImage = null;
        }
    }

    public final boolean onCommand(Dialog dialog)
    {
        if (dialog.id == 78)
        {
            boolean hasMail = dialog.getInt(20, 0) == 1;
            int newMailCount = dialog.getInt(21, 0);
            int pollDelay = dialog.getInt(22, 0);
            String sender = dialog.getString(23);
            byte[] skin = dialog.getBytes(24);
            int mailId = dialog.getInt(25, 0);

            // Calculate the next mail time
            mailTime = System.currentTimeMillis() + pollDelay * 1000;

            if (mailAvailable != hasMail)
            {
                // Update the mail availability indicator
                mailAvailable = hasMail;
                host.wakeUp();
            }

            if (active)
            {
                if (newMailCount > mailCount)
                {
                    String message;


                    MenuItem[] menu =
                    {
                        new MenuItem("\u000b\u0011"),
                        new MenuItem("\u000b\u0017")
                    };

                    int[][] image = null;

                    if ((newMailCount - mailCount) == 1)
                    {
                        message = replaceTokens("$MODEL$ has sent you a new mail. Select the mail icon to read the message.",
                                                new String[] 
                        {
                            "MODEL"
                        }, 
                                                new String[] 
                        {
                            sender
                        });
                        menu[0].value = new Integer(mailId);

                        if (skin != null)
                            image = DollPainter.decodeState(skin);
                    }
                    else
                    {
                        message = replaceTokens("You have $NUMBER$ " +
                                                "new mails. Go to your mail " +
                                                "inbox to read messages.",
                                                new String[] 
                        {
                            "NUMBER"
                        }, new String[] 
                        {
                            String.valueOf(newMailCount)
                        });
                    }

                    DialogScreen d = new DialogScreen(206,
                                                      null, "New mail",
                                              message, image, 2, menu);
                    host.switchScreen(this, d, false);
                    host.activateScreen();
                    host.playSound(7001);
                }

                // Save the current mail count so the difference can be computed
                // when the next response arrives.
                mailCount = newMailCount;
            }

            return true;
        }

        return false;
    }

    ///////////////////////////////////////////////////////////////////////
    // TITLE SCREEN ANIMATION
    ///////////////////////////////////////////////////////////////////////

    /**
     * The dialog used to poll for new mail.
     */
    private static Dialog mailDialog;

    /**
     * The time until which the first mail poll may be sent.
     */
    private long pollDeadline;

    /**
     * The time of the next mail poll.
     */
    public long mailTime = Long.MAX_VALUE;

    private static int mailCount = 0;

    private boolean mailAvailable = false;

    private long arrowUntil = 0;

    /**
     * which direction to paint the arrows: 1 = right, 0 = none, -1 = left
     */
    private int direction = 0;

    // The title screen animation frame. Ranges between 0 and 7.

    public int frame = 5;

    public int rayColor = 0xFFF600;

    /**
     * The color of each level.
     */
    public int[] levelColors =
    {
        0xfff600,
        0xfff600,
        0xfff600,
        0xfff600,
        0x00fCFF,
        0xfff600,
        0xfff600,
    };

    /**
     * The RGB values to update the current display colors by.
     */
    public int[] colorSteps = new int[3];

    /**
     * The per-frame change of each ray coordinate.
     */
    public int[][] raySteps = null;

    /**
     * The current ray coordinates in 16.16 fixed point.
     */
    public int[][] rays;

    /**
     * The ray origin in 16.16 fixed point.
     */
    public int[] origin;

    /**
     * The per-frame change of the ray origin.
     */
    public int[] originStep;

    ///////////////////////////////////////////////////////////////////////
    // Ray Paint
    ///////////////////////////////////////////////////////////////////////

    private void paintRays(Graphics g)
    {
        final int originX = (origin[0] >> 16);
        final int originY = (origin[1] >> 16);

        g.setColor(rayColor);

        g.setClip(0, 0, 176, 208);

        for (int i = 0; i < rays.length; i++)
        {
            if (rays[i][1] == 0)
            {
                // Once we hit a ray that has no length
                // we know there are no more.
                return;
            }

            int start = (rays[i][0] >> 16) - 1;
            int end = start - (rays[i][1] >> 16) + 1;
            g.drawLine(originX + i + start, originY + i - start, originX + i + end, originY +
                       i - end);
        }
    }

    /**
     * Interpolate for one level towards the passed level.
     */
    private void setLevel(int toLevel)
    {
        final int offset = rayCount * toLevel * 2;

        // Compute the per-frame change of each ray.
        for (int i = 0; i < rayCount; i++)
        {
            for (int j = 0; j < 2; j++)
            {
                raySteps[i][j] = ((rayData[offset +
                                                 (i << 1) + j] << 16) - rays[i][j]) / 6;
            }
        }

        for (int j = 0; j < origin.length; j++)
        {
            originStep[j] = (levelOrigins[toLevel][j] - origin[j]) / 6;
        }


        level = toLevel;

        frame = 0;

        // Determine the per-frame change of each RGB component.
        for (int i = 0; i < 3; i++)
        {
            int shift = i * 8;
            int b = (levelColors[toLevel] >> shift) & 0xFF;
            int a = (rayColor >> shift) & 0xFF;

            colorSteps[i] = (((b - a) / 6) << shift);
        }
    }

    ///////////////////////////////////////////////////////////////////////
    // DATA
    ///////////////////////////////////////////////////////////////////////

    /**
     * The ray coordinates of every level.
     */
    public final byte[] rayData;


    /**
     * The number of rays per level.
     */
    public final int rayCount;

    /**
     * The ray origin of each level in 16.16 fixed point.
     */
    public int[][] levelOrigins =
    {
        {127 << 16, 120 << 16},
        {90 << 16, 186 << 16},
        {91 << 16, 81 << 16},
        {3 << 16, 176 << 16},
        {11 << 16, 28 << 16},
        {100 << 16, 123 << 16},
        {127 << 16, 65 << 16},
    };

    private int level;

}
