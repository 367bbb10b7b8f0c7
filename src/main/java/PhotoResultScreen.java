import javax.microedition.lcdui.Graphics;

/**
 * Shows the ranked results after a photoshoot competition.
 * Winning ranks show the fame and bonus awarded; other competitors
 * can be clicked to visit their profile (if they have one).
 */
public final class PhotoResultScreen extends FormScreen {

    private DollPainter    thumbRenderer;
    private int[][][]      thumbs;
    private static int[]   rankIndex;  // maps sorted position -> original slot index

    // Layout rectangles and offsets passed to the form
    private static final int[][] bounds  = {{0,2,176,20},{38,22,137,42},{38,65,137,42},{38,108,137,41},{38,150,137,41},{38,190,137,18}};
    private static final int[]   offsets = {0,-3,-3,-3,-3,-4};

    // Thumbnail box positions for the four ranked competitors
    private static int[][] slotBounds = {{1,22,36,42},{1,65,36,42},{1,108,36,41},{1,150,36,41}};

    private javax.microedition.lcdui.Image       buffer;
    private javax.microedition.lcdui.Graphics    bufferGraphics;

    public PhotoResultScreen(int type, int topBonus, int topFame,
                             String[] names, int[] scores, java.util.Vector profileIds,
                             int[][][] thumbnails, DollPainter renderer,
                             int secondBonus, int secondFame) {
        super(type, "Photoshoot result",
              buildItems(topBonus, topFame, secondBonus, secondFame,
                         names, scores, profileIds),
              0, bounds, offsets, 3000, 109);
        this.thumbs      = thumbnails;
        this.thumbRenderer = renderer;
    }

    /** Build the menu items: sort competitors by descending score then assign ranks */
    private static java.util.Vector buildItems(int topBonus, int topFame,
                                               int secondBonus, int secondFame,
                                               String[] names, int[] scores,
                                               java.util.Vector profileIds) {
        java.util.Vector items = new java.util.Vector();

        // Compute ranks (handles ties via rankIndex mapping)
        int[] ranks = new int[4];
        rankIndex = new int[4];
        int rankCursor = 0, prevScore = Integer.MAX_VALUE;
        int[] sortedScores = new int[4];
        System.arraycopy(scores, 0, sortedScores, 0, scores.length);
        for (int rank = 0; rank < 4; rank++) {
            int best = Integer.MIN_VALUE;
            for (int i = 0; i < scores.length; i++)
                if (scores[i] > best && scores[i] < prevScore) best = scores[i];
            for (int i = 0; i < scores.length; i++)
                if (scores[i] == best) { rankIndex[rankCursor] = i; ranks[rankCursor] = rank; rankCursor++; }
            prevScore = best;
        }

        int topScore = scores[rankIndex[0]];
        int secondScore = 0;
        for (int i = 1; i < scores.length; i++) {
            if (scores[rankIndex[i]] < topScore) { secondScore = scores[rankIndex[i]]; break; }
        }

        String[] medals = {"\u0007", "\u0006", "\u0005", "\0"};

        for (int i = 0; i < scores.length; i++) {
            MenuItem item = new MenuItem((String)null);
            Integer profileId = rankIndex[i] == 0 ? null : (Integer)profileIds.elementAt(rankIndex[i]-1);
            item.value = profileId;

            String base = "\u0001\u000b" + medals[ranks[i]] + names[rankIndex[i]]
                        + '\u0004' + "\t\t" + scores[rankIndex[i]] + "\t\b" + "\n" + '\u0001';

            String desc;
            boolean isWinner = (scores[rankIndex[i]] == topScore) ||
                               (scores[rankIndex[i]] == secondScore && (secondFame > 0 || secondBonus > 0));

            if (isWinner) {
                int fame = scores[rankIndex[i]] == topScore ? topFame : secondFame;
                int bonus = scores[rankIndex[i]] == topScore ? topBonus : secondBonus;
                desc = base + "+" + fame + " " + "Fame" + '\u0004' + "+" + bonus + "\u000b'";
            } else if (rankIndex[i] != 0) {
                desc = base + (profileId.intValue() == 0 ? " " : "Click to visit profile.");
            } else {
                if (i == 0) Game.host.playSound(7001);
                desc = base + "(You)";
                item.value = null;
            }

            item.setText(desc);
            items.addElement(item);
        }

        // Pad to 4 slots if some competitor slots are empty
        for (int i = names.length; i < 4; i++) items.addElement(null);

        items.addElement("Main menu");
        return items;
    }

    /** Paint the four competitor doll thumbnails */
    private void paintThumbs(Graphics g) {
        for (int k = 0; k < thumbs.length; k++) {
            FormScreen.drawBox(g, slotBounds[k][0], slotBounds[k][1],
                               slotBounds[k][2], slotBounds[k][3], 0, true);
            g.setClip(slotBounds[k][0]+1, slotBounds[k][1]+1,
                      slotBounds[k][2]-2, slotBounds[k][3]-2);
            thumbRenderer.drawHead(g, slotBounds[k][0]-21, slotBounds[k][1]-6, thumbs[rankIndex[k]]);
            g.setClip(0, 0, 176, 208);
        }
    }

    /** Draws one result item as a box holding its text lines */
    public final void paintItem(Graphics g, int x, int y, int w, int h, MenuItem item, boolean selected) {
        if (item == null) return;
        Game.saveClip(g);
        g.setClip(0, 0, 176, 208);
        int box = 0;
        if (!item.enabled) box = 2;
        else if (selected)  box = 1;
        FormScreen.drawBox(g, x, y, w, h, box, true);
        g.clipRect(x+1, y+1, w-2, h-2);
        g.setColor(0);
        java.util.Vector lines;
        if ((lines = item.lines) == null) {
            lines = Game.splitString(item.text, '\n');
            item.lines = lines;
        }
        for (int i = 0; i < lines.size(); i++) {
            String line = (String)lines.elementAt(i);
            int ty = y + 3 + i * Game.smallFontHeight;
            g.setColor(0);
            TextDrawer.drawText(g, line, x+4, ty, w-8, Game.smallFontHeight);
        }
        Game.restoreClip(g);
    }

    public final void activate() {
        if (FormScreen.cachedImageId != -1) {
            super.activate();
            if (buffer == null) {
                buffer = javax.microedition.lcdui.Image.createImage(176, 208);
                bufferGraphics = buffer.getGraphics();
            }
            super.paint(bufferGraphics, true);
            paintThumbs(bufferGraphics);
            FormScreen.cachedImageId = -1;
            FormScreen.backgroundImage = buffer;
        }
        repaintCanvas();
    }

    public final void onHide() {}
}
