/*
 * Runs a MIDP game screen: it loads packed images and stage data, scales stage stats, draws framed
 * panels and outlined text, and steps through a small line-based script. loadImages opens the two
 * PakFile archives, and loadMapImages and loadStage read from them, so it must run first.
 * resetStage clears the cursor and inventory and calls initLists, which the script methods need.
 * loadScript fills the shared static scriptLines and processScript runs one line per call while
 * mode is 3; a '4' line opens a message through showMessage, which sets mode 4 so processScript
 * stops until closeDialog sets it back.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Static fields hold images, archives and script data shared by every instance; instance fields
 * hold per-stage stats and UI state.
 */
public class GameCanvas extends Canvas implements Runnable {
    public GameMidlet game;
    public static final String[] separators = new String[]{"\n\n", ""};
    public static final String[] campMenuItems = new String[]{"战略设定", "征兵处", "商店", "移动", "存档"};
    public static final String[] itemActions = new String[]{"使用", "丢弃"};
    public static final String[] confirmLabels = new String[]{"卖出", "取消"};
    /**
     * Current screen code shared by all instances: loadImages sets 101, resetStage 13 and
     * showMessage 14, closeDialog restores the saved code or falls back to 11, and setStateCode
     * sets any value narrowed to a byte.
     */
    public static byte state = 100;
    /**
     * Screen code saved by showMessage so closeDialog can return to it.
     */
    public byte lastScreen;
    public boolean active;
    public static final Font smallFont = Font.getFont(0, 1, 8);
    public static final Font largeFont = Font.getFont(0, 1, 16);
    private Thread loopThread;
    public static PakFile oePak;
    public static PakFile battleData;
    public static int screenWidth;
    public static int screenHeight;
    public static Player midiPlayer;
    public InputStream midiStream;
    public static Image splashImage;
    public static Image[] arrowImages = new Image[4];
    public static Image[] frameImages = new Image[8];
    public int menuIndex;
    public static Image backgroundImage2;
    public static Image bottomBar;
    public static Image hintIcon;
    public static Image characterImage;
    public static Image backgroundImage;
    public static Image[] itemImages;
    /**
     * Bonus that loadStage adds to attackBase and attackPower2, indexed by equipIndices[0] and
     * [1]. Entries from index 8 on are 0, so index 17, which resetStage writes as the default,
     * adds nothing.
     */
    public static int[] formationCosts = new int[]{2, 7, 10, 15, 4, 8, 12, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static int stageId = 1;
    public int cursorX;
    public int cursorY;
    public int funds;
    public int progress;
    public int selectedSlot;
    public int hoverIndex;
    public int lastKey = -1;
    /**
     * Eighteen byte slots; resetStage replaces it with zeros unless loadMode is 2.
     */
    public static byte[] inventory = new byte[18];
    public static byte[] equipIndices = new byte[((GameCanvas) null).slotCount];
    public int fontIndex;
    public IconGrid dialog;
    public int messageDelay;
    public int messageIndex;
    public static String[] helpTexts;
    public boolean needsRedraw = true;
    /**
     * Index of the next line processScript runs; it is static, so all instances share one script
     * position, and loadScript resets it to 0.
     */
    private static int lineIndex;
    private static Vector scriptLines;
    public static Vector pendingScripts;
    /**
     * Script gate: processScript acts only at 3, showMessage and loadScript set 4 while busy, and
     * 5 marks the script as used up.
     */
    public static int mode;
    public String currentScript;
    public Image singleImage2;
    public Image dialogImage;
    public Image backImage;
    public Image[] buttonImages2;
    public Image[] unitIcons = new Image[6];
    public int scrollX = 0;
    public int levelIndex = 1;
    public boolean loaded = false;
    public int cooldown = 0;
    /**
     * When 2, resetStage keeps the current inventory and equipIndices instead of clearing them.
     */
    public int loadMode = 0;
    public SubScreen battlefield;
    public SubScreen bottomPanel;
    public int commandMode;
    public int eventCount;
    public Image[] portraitImages = new Image[5];
    public int damage;
    public int attackBase = 6;
    public int attackPower2 = 4;
    public int damageReduce = 2;
    public int speed = 1;
    public int rank = 1;

    /**
     * Opens both archives, builds the arrow and frame images, loads the button sheet and six unit
     * icons, then moves to screen 101. The arrow and frame arrays are static and checked at index
     * 0, so later calls reuse them.
     */
    public void loadImages() {
        // Drops the splash image reference so it is no longer held here.
        splashImage = null;
        this.scrollX = 0;
        battleData = new PakFile("/mo.pak", true);
        oePak = new PakFile("/oe.pak", true);
        if (arrowImages[0] == null) {
            arrowImages[0] = oePak.getImage("/ad.png");
            // The rotated and mirrored copies are built from one source with turnImage;
            // arrowImages[3] is derived from arrowImages[2], so [2] has to be built first.
            arrowImages[1] = turnImage(arrowImages[0], 1);
            arrowImages[2] = turnImage(arrowImages[0], 5);
            arrowImages[3] = turnImage(arrowImages[2], 2);
        }
        // Cut into 27 by 27 tiles with the key colour made transparent; unlike the arrays above,
        // this is rebuilt on every call.
        this.buttonImages2 = splitImage(oePak.getImage("/yon.png"), 27, 27, -1, true);
        if (frameImages[0] == null) {
            frameImages[0] = oePak.getImage("/frame2.png");
            frameImages[1] = turnImage(frameImages[0], 5);
            frameImages[2] = turnImage(frameImages[0], 1);
            frameImages[3] = turnImage(frameImages[1], 2);
            // frame1 goes into index 5 before index 4 is made, because 4, 6 and 7 are all derived
            // from it; likewise 3 is derived from 1.
            frameImages[5] = oePak.getImage("/frame1.png");
            frameImages[4] = turnImage(frameImages[5], 2);
            frameImages[6] = turnImage(frameImages[5], 1);
            frameImages[7] = turnImage(frameImages[6], 2);
        }
        for (int i = 0; i < this.unitIcons.length; i++) {
            this.unitIcons[i] = oePak.getImage("/x" + i + ".png");
        }
        this.menuIndex = 0;
        state = 101;
        // Only the first stage sets cooldown here; other stages keep whatever value it already
        // had.
        if (stageId == 1) {
            this.cooldown = 1;
        }
    }

    public void resetStage(boolean flag) {
        this.fontIndex = getDefaultIndex();
        loadMapImages();
        this.cursorY = 0;
        this.cursorX = 0;
        this.lastKey = -1;
        // -1 marks no last key, no hover and no selected slot.
        this.hoverIndex = -1;
        this.selectedSlot = -1;
        if (this.loadMode != 2) {
            inventory = new byte[18];
            for (int i = 0; i < inventory.length; i++) {
                inventory[i] = (byte) 0;
            }
            for (int i = 0; i < equipIndices.length; i++) {
                // 17 is the last index of formationCosts, whose value is 0, so a freshly reset
                // slot gives no bonus in loadStage.
                equipIndices[i] = (byte) 17;
            }
        }
        state = 13;
        // Creates the vectors that loadScript and processScript use; until this runs, scriptLines
        // is still null.
        initLists();
        if (!flag) {
            mode = 3;
        } else {
            mode = 3;
        }
        repaintScreen();
    }

    public int getDefaultIndex() {
        return 1;
    }

    public void initLists() {
        pendingScripts = new Vector();
        scriptLines = new Vector();
        mode = 3;
    }

    /**
     * Needs battleData opened by loadImages. The hint icon follows the same stage grouping as the
     * level images in loadStage: stages 2, 7 and 9 use /1.png, 4 uses /2.png, 10 to 12 use /3.png
     * and 13 uses /4.png. Any other stage leaves the previous hintIcon in place.
     */
    public void loadMapImages() {
        backgroundImage2 = battleData.getImage("/map.png");
        this.backImage = battleData.getImage("/back.png");
        characterImage = battleData.getImage("/charact.png");
        backgroundImage = battleData.getImage("/curse.png");
        bottomBar = battleData.getImage("/0.png");
        if (stageId == 2 || stageId == 7 || stageId == 9) {
            hintIcon = battleData.getImage("/1.png");
        } else if (stageId == 4) {
            hintIcon = battleData.getImage("/2.png");
        } else if (stageId == 10 || stageId == 11 || stageId == 12) {
            hintIcon = battleData.getImage("/3.png");
        } else if (stageId == 13) {
            hintIcon = battleData.getImage("/4.png");
        }
        // Item sheet cut into 34 by 34 tiles with the key colour cleared.
        itemImages = splitImage(battleData.getImage("/item.png"), 34, 34, -1, true);
    }

    public void loadStage() {
        try {
            // The MIDI player is only created here, not started. If opening or creating it fails,
            // the error is printed and midiPlayer keeps its previous value.
            this.midiStream = getClass().getResourceAsStream("/file3.mid");
            midiPlayer = Manager.createPlayer(this.midiStream, "audio/midi");
        } catch (IOException exception) {
            exception.printStackTrace();
        } catch (MediaException exception2) {
            exception2.printStackTrace();
        }
        this.damage = 0;
        this.eventCount = 0;
        this.scrollX = 0;
        this.progress = 0;
        // Stats grow by one for each stage above 1. For stageId 3, damageReduce is 4, speed and
        // rank are 3, attackBase is 8, and attackPower2 ends at 6 because its later assignment is
        // the one that stays.
        this.attackPower2 = 2 + stageId - 1;
        this.damageReduce = 2 + stageId - 1;
        this.speed = 1 + stageId - 1;
        this.rank = 1 + stageId - 1;
        this.attackBase = 6 + stageId - 1;
        this.attackPower2 = 4 + stageId - 1;
        PrintStream printStream = System.out;
        StringBuffer append = new StringBuffer().append("this.STAGE");
        int i = stageId;
        printStream.println(append.append(i).toString());
        // Stages without a matching level keep the previously loaded images
        if (stageId == 2 || stageId == 7 || stageId == 9) {
            levelIndex = 1;
            this.singleImage2 = battleData.getImage("/single" + this.levelIndex + ".png");
            this.dialogImage = battleData.getImage("/sig" + this.levelIndex + ".png");
        } else if (stageId == 4) {
            levelIndex = 2;
            this.singleImage2 = battleData.getImage("/single" + this.levelIndex + ".png");
            this.dialogImage = battleData.getImage("/sig" + this.levelIndex + ".png");
        } else if (stageId == 10 || stageId == 11 || stageId == 12) {
            levelIndex = 3;
            this.singleImage2 = battleData.getImage("/single" + this.levelIndex + ".png");
            this.dialogImage = battleData.getImage("/sig" + this.levelIndex + ".png");
        } else if (stageId == 13) {
            levelIndex = 4;
            this.singleImage2 = battleData.getImage("/single" + this.levelIndex + ".png");
            this.dialogImage = battleData.getImage("/sig" + this.levelIndex + ".png");
        }
        // Loads portraits /rwtj1.png to /rwtj5.png into the five slots.
        for (int i2 = 0; i2 < this.portraitImages.length; i2++) {
            this.portraitImages[i2] = battleData.getImage("/rwtj" + (i2 + 1) + ".png");
        }
        // Equipped slots add their formationCosts entry; for example, equipIndices[0] = 2 raises
        // attackBase by 10. Each index must lie in 0 to 17 or the array lookup throws.
        this.attackBase += formationCosts[equipIndices[0]];
        this.attackPower2 += formationCosts[equipIndices[1]];
        // Both SubScreens are built with this canvas after all stats are set, and loaded turns
        // true only once everything above has finished.
        this.battlefield = new SubScreen(0, this);
        this.commandMode = 0;
        this.bottomPanel = new SubScreen(2, this);
        this.loaded = true;
    }

    /**
     * Cuts the source image into dstW x dstH tiles, making the key colour transparent when asked.
     * With a non-negative singleIndex only that tile is returned.
     */
    public static Image[] splitImage(Image srcImage, int dstW, int dstH, int singleIndex, boolean isTransparent) {
        // Negative offset that shifts the source so the wanted tile lands at (0, 0)
        int offset = 0;
        // Partial tiles at the right or bottom edge are dropped, and a sheet smaller than one tile
        // yields an empty array.
        int cols = srcImage.getWidth() / dstW;
        int rows = srcImage.getHeight() / dstH;
        Image[] split = new Image[cols * rows];
        int q = 0;
        while (q < cols * rows) {
            split[q] = Image.createImage(dstW, dstH);
            // Java's remainder and division keep the sign of the negative offset. With a
            // 54-pixel-wide sheet and 27-pixel tiles, tile 1 gives offset -27 (x -27, y 0), tile 2
            // gives -54 (x 0, y -dstH) and tile 3 gives -81 (x -27, y -dstH). This relies on the
            // sheet width being a multiple of dstW.
            int x = offset % srcImage.getWidth();
            int y = offset / srcImage.getWidth() * dstH;
            // For the requested tile, a one-element array is returned at once and later tiles are
            // never built. An index beyond the last tile never matches, so the full array is
            // returned instead.
            if (singleIndex >= 0 && singleIndex == q) {
                Image[] temp = new Image[1];
                temp[0] = Image.createImage(dstW, dstH);
                temp[0].getGraphics().drawImage(srcImage, x, y, Graphics.TOP | Graphics.LEFT);
                int[] rgb = new int[dstW * dstH];
                temp[0].getRGB(rgb, 0, dstW, 0, 0, dstW, dstH);
                if (isTransparent) {
                    for (int p1 = 0; p1 < rgb.length; p1++) {
                        // Only pixels exactly equal to the key colour become 0, which is fully
                        // transparent because createRGBImage is told to process alpha.
                        if (rgb[p1] == -459528) {
                            rgb[p1] = 0;
                        }
                    }
                }
                temp[0] = Image.createRGBImage(rgb, dstW, dstH, true);
                return temp;
            }
            split[q].getGraphics().drawImage(srcImage, x, y, Graphics.TOP | Graphics.LEFT);
            int[] rgb = new int[dstW * dstH];
            split[q].getRGB(rgb, 0, dstW, 0, 0, dstW, dstH);
            if (isTransparent) {
                for (int w = 0; w < rgb.length; w++) {
                    if (rgb[w] == -459528) {
                        rgb[w] = 0;
                    }
                }
            }
            // The mutable tile is replaced by an immutable RGB image that carries the alpha
            // channel.
            split[q] = Image.createRGBImage(rgb, dstW, dstH, true);
            q++;
            offset -= dstW;
        }
        System.gc();
        return split;
    }

    /**
     * serviceRepaints makes the call wait until the queued full-screen paint has been processed.
     */
    public void repaintScreen() {
        repaint(0, 0, screenWidth, screenHeight);
        serviceRepaints();
    }

    /**
     * Lines are wrapped to 40 pixels less than the screen width, and the dialog is centred
     * vertically at 14 pixels per line: 4 lines on a 208-pixel screen put its top at (208 - 56) /
     * 2 = 76.
     */
    public void showMessage(String text, int messageDelay, boolean waitForKey) {
        this.messageDelay = messageDelay;
        helpTexts = wrapText(text, screenWidth - 40);
        int length = helpTexts.length;
        this.dialog = new IconGrid(null, helpTexts, 8, (screenHeight - helpTexts.length * 14) / 2, length, 1, screenWidth - 26);
        this.dialog.selectable = false;
        this.dialog.waitForKey = waitForKey;
        this.dialog.setActive(true);
        this.dialog.setMaxHeight(screenHeight - 70);
        // Saves the current screen before switching to 14; mode 4 makes processScript pause until
        // closeDialog.
        this.lastScreen = state;
        state = 14;
        mode = 4;
    }

    /**
     * Clears the message and sets mode back to 3 so processScript resumes. If the current state
     * equals the saved one, as when a message was opened over another with both at 14, it goes to
     * 11; otherwise the saved screen returns, e.g. 13 after a message opened from 13.
     */
    private void closeDialog() {
        this.messageIndex = 0;
        this.dialog = null;
        mode = 3;
        if (state == this.lastScreen) {
            state = 11;
        } else {
            state = this.lastScreen;
        }
        repaintScreen();
        // A short pause after the blocking repaint; an interrupt is printed and otherwise ignored.
        try {
            Thread.sleep(5);
        } catch (InterruptedException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Draws the text four times in colour i3, offset one pixel left, right, up and down, then once
     * in colour i4 at the exact spot, giving a one-pixel outline; anchor 4 | 16 is LEFT | TOP.
     */
    public static void drawOutlinedText(Graphics graphics, String str, int i, int i2, int i3, int i4) {
        graphics.setColor(i3);
        graphics.drawString(str, i - 1, i2, 4 | 16);
        graphics.drawString(str, i + 1, i2, 4 | 16);
        graphics.drawString(str, i, i2 - 1, 4 | 16);
        graphics.drawString(str, i, i2 + 1, 4 | 16);
        graphics.setColor(i4);
        graphics.drawString(str, i, i2, 4 | 16);
    }

    public static String[] wrapText(String str, int maxWidth) {
        int pos = 0;
        int start = 0;
        int width = 0;
        int count = 0;
        Vector v = new Vector();
        // A trailing newline is added so the last line is always flushed; an empty string
        // therefore yields one empty line.
        str = new StringBuffer().append(str).append('\n').toString();
        for (int i = 0; i < str.length(); i++) {
            width += smallFont.charWidth(str.charAt(i));
            // A line breaks when the running width reaches maxWidth or at a newline. The character
            // that crossed the limit is left out and starts the next line, while a newline is
            // skipped. With 4-pixel characters and maxWidth 10, "abcd" gives "ab" at the third
            // character, then "cd" at the added newline.
            if (width >= maxWidth || str.charAt(i) == '\n') {
                v.addElement(new String(str.substring(pos, i)));
                pos = i;
                if (str.charAt(i) == '\n') {
                    pos++;
                }
                count++;
                width = 0;
            }
        }
        String[] arr = new String[v.size()];
        for (int i = 0; i < v.size(); i++) {
            arr[i] = (String) v.elementAt(i);
        }
        return arr;
    }

    public static void drawImageIfPresent(Graphics graphics, Image image, int i, int i2) {
        if (image != null) {
            graphics.drawImage(image, i, i2, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Sums per-character widths in the given font; for smallFont this is the same measure wrapText
     * uses.
     */
    public static int measureText(String str, Font font) {
        int width = 0;
        for (int i = 0; i < str.length(); i++) {
            width += font.charWidth(str.charAt(i));
        }
        return width;
    }

    public static boolean isConfirmKey(int keyCode) {
        // True for key codes -6, -5 and 53; 53 equals Canvas.KEY_NUM5.
        return keyCode == -6 || keyCode == 53 || keyCode == -5;
    }

    /**
     * The frame's outer width is 2 * cornerSize + tilesW * edgeSize, and its height follows the
     * same formula; cornerSize 8, edgeSize 4 and tilesW 10 give 56 pixels. Corner pieces come from
     * frameImages 5, 4, 6 and 7, and edges from 0, 3, 1 and 2. The left pieces sit 2 pixels left
     * of x and the right pieces 2 pixels beyond the fill, so the frame overhangs the filled area.
     * frameImages must already be filled by loadImages.
     */
    public static void drawPanel(Graphics g, int tilesW, int tilesH, int x, int y, boolean fill) {
        g.setColor(0);
        int cornerSize = frameImages[4].getWidth();
        int edgeSize = frameImages[0].getWidth();
        if (fill) {
            g.fillRect(x, y, (cornerSize * 2) + (tilesW * edgeSize), (cornerSize * 2) + (tilesH * edgeSize));
        }
        g.drawImage(frameImages[5], x - 2, y, 0x4 | Graphics.TOP);
        for (int col = 0; col < tilesW; col++) {
            g.drawImage(frameImages[0], (x + (col * edgeSize)) + cornerSize, y, 0x4 | Graphics.TOP);
        }
        g.drawImage(frameImages[4], (x + cornerSize) + (tilesW * edgeSize) + 2, y, 0x4 | Graphics.TOP);
        for (int row = 0; row < tilesH; row++) {
            g.drawImage(frameImages[3], x - 2, (y + cornerSize) + (row * edgeSize), 0x4 | Graphics.TOP);
            // The right edge is anchored by its right side (0x8), so it ends exactly at the outer
            // right border whatever its width.
            g.drawImage(frameImages[1], (x + (cornerSize * 2)) + (tilesW * edgeSize) + 2, (y + cornerSize) + (row * edgeSize), 0x8 | Graphics.TOP);
        }
        g.drawImage(frameImages[6], x - 2, (y + cornerSize) + (tilesH * edgeSize), 0x4 | Graphics.TOP);
        g.drawImage(frameImages[7], (x + cornerSize) + (tilesW * edgeSize) + 2, (y + cornerSize) + (tilesH * edgeSize), 0x4 | Graphics.TOP);
        for (int col = 0; col < tilesW; col++) {
            // The bottom edge is anchored by its bottom at the outer bottom border.
            g.drawImage(frameImages[2], (x + (col * edgeSize)) + cornerSize, (y + (cornerSize * 2)) + (tilesH * edgeSize), 0x4 | Graphics.BOTTOM);
        }
    }

    /**
     * Same layout as drawPanel, but the frame stays within x and the outer width, and the fill is
     * inset by 2 pixels on every side so it sits under the frame pieces.
     */
    public static void drawPanelShadow(Graphics g, int tilesW, int tilesH, int x, int y, boolean fill) {
        g.setColor(0);
        int cornerSize = frameImages[4].getWidth();
        int edgeSize = frameImages[0].getWidth();
        if (fill) {
            g.fillRect(x + 2, y + 2, ((cornerSize * 2) + (tilesW * edgeSize)) - 4, ((cornerSize * 2) + (tilesH * edgeSize)) - 4);
        }
        g.drawImage(frameImages[5], x, y, 0x4 | Graphics.TOP);
        for (int col = 0; col < tilesW; col++) {
            g.drawImage(frameImages[0], (x + (col * edgeSize)) + cornerSize, y, 0x4 | Graphics.TOP);
        }
        g.drawImage(frameImages[4], (x + cornerSize) + (tilesW * edgeSize), y, 0x4 | Graphics.TOP);
        for (int row = 0; row < tilesH; row++) {
            g.drawImage(frameImages[3], x, (y + cornerSize) + (row * edgeSize), 0x4 | Graphics.TOP);
            g.drawImage(frameImages[1], (x + (cornerSize * 2)) + (tilesW * edgeSize), (y + cornerSize) + (row * edgeSize), 0x8 | Graphics.TOP);
        }
        g.drawImage(frameImages[6], x, (y + cornerSize) + (tilesH * edgeSize), 0x4 | Graphics.TOP);
        g.drawImage(frameImages[7], (x + cornerSize) + (tilesW * edgeSize), (y + cornerSize) + (tilesH * edgeSize), 0x4 | Graphics.TOP);
        for (int col = 0; col < tilesW; col++) {
            g.drawImage(frameImages[2], (x + (col * edgeSize)) + cornerSize, (y + (cornerSize * 2)) + (tilesH * edgeSize), 0x4 | Graphics.BOTTOM);
        }
    }

    /**
     * Returns a transformed copy using MIDP's region-copy createImage with a Sprite transform
     * code. On any failure it prints the message and returns null, which loadImages stores as it
     * is.
     */
    public Image turnImage(Image image, int transform) {
        Image flipped = null;
        int imgWidth = image.getWidth();
        int imgHeight = image.getHeight();
        try {
            return Image.createImage(image, 0, 0, imgWidth, imgHeight, transform);
        } catch (Exception exception) {
            PrintStream printStream = System.out;
            StringBuffer append = new StringBuffer().append("Image turnImage error, ");
            String message = exception.getMessage();
            printStream.println(append.append(message).toString());
            return flipped;
        }
    }

    /**
     * Runs one script line per call, and only while mode is 3. When the list is used up it sets
     * mode 5 and empties scriptLines. A line that opens a message switches mode to 4, so later
     * calls do nothing until closeDialog restores 3.
     */
    public final void processScript() {
        if (mode == 3) {
            if (lineIndex < scriptLines.size()) {
                runScriptLine((String) scriptLines.elementAt(lineIndex));
                lineIndex++;
            } else {
                mode = 5;
                scriptLines.removeAllElements();
            }
        }
    }

    /**
     * Null, non-numeric or space-padded text gives 0 after the stack trace is printed.
     */
    public static int parseInt(String s) {
        try {
            return Integer.valueOf(s).intValue();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public final int parseIntArg(String line, int argIndex) {
        try {
            return parseInt(parseStringArg(line, argIndex));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Drops the command character, trims the rest and appends a comma so the last field is
     * terminated. For example, "4Hello,2000,true" gives "Hello", "2000" and "true" for indexes 1
     * to 3. One index past the last field yields an empty string and further indexes yield null.
     * Fields themselves are not trimmed, so " 2000" later fails to parse.
     */
    public final String parseStringArg(String line, int argIndex) {
        try {
            String body = new String(line.substring(1, line.length()).trim());
            return splitField(new StringBuffer().append(body).append(",").toString(), argIndex, ",");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Combines the two scans below; an index of 0 or less also returns null, since findFieldStart
     * never reaches it.
     */
    public static String splitField(String line, int fieldIndex, String sep) {
        int start = findFieldStart(line, fieldIndex, sep);
        if (start == -1) return null;
        int end = findFieldEnd(line, fieldIndex, sep);
        return new String(line.substring(start, end));
    }

    // Fields are numbered from 1; returns -1 when there are too few separators
    public static int findFieldStart(String line, int fieldIndex, String sep) {
        if (fieldIndex == 1) return 0;
        int pos = 0;
        int count = 1;
        while (true) {
            int next = line.indexOf(sep, pos);
            count++;
            if (next == -1) return -1;
            // pos moves just past each separator, so after fieldIndex - 1 separators it points at
            // the field's first character.
            pos = next + sep.length();
            if (count == fieldIndex) return pos;
        }
    }

    /**
     * Returns the index of the fieldIndex-th separator, or the line length when there are fewer;
     * with "a,b," and index 2 it returns 3.
     */
    public static int findFieldEnd(String line, int fieldIndex, String sep) {
        int count = 0;
        int pos = 0;
        while (true) {
            int next = line.indexOf(sep, pos);
            count++;
            if (next == -1) return line.length();
            if (count == fieldIndex) return next;
            pos = next + sep.length();
        }
    }

    /**
     * True only when the field equals "true" ignoring case; a missing field throws inside and
     * gives false.
     */
    public final boolean parseBoolArg(String line, int argIndex) {
        try {
            return parseStringArg(line, argIndex).toLowerCase().compareTo("true") == 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Also zeroes funds, clears active and asks for a redraw; the code is narrowed to a byte, so
     * 200 would become -56.
     */
    public void setStateCode(int nextState) {
        this.funds = 0;
        state = (byte) nextState;
        this.needsRedraw = true;
        this.active = false;
    }

    public final boolean runScriptLine(String line) {
        // Lines ending in ':' are labels
        if (line.charAt(line.length() - 1) == ':') return true;
        // Logs the numeric code of the command character and the whole line.
        System.out.println(new StringBuffer().append("CID:").append((int) line.charAt(0)).append("[").append(line).append("]").toString());
        new Logger();
        // Only two commands act: '4' shows a message, with text, duration and wait flag as fields
        // 1 to 3, and 'I' sets the screen code from field 1. Other codes are ignored, and the
        // method always returns true. An empty line would fail at the label check, which
        // loadScript avoids by skipping blank lines.
        switch (line.charAt(0)) {
            case '4':
                int msgDuration = parseIntArg(line, 2);
                // A missing or non-positive duration becomes 1000, so "4Hi" shows "Hi" for 1000
                // with waitForKey false.
                if (msgDuration <= 0) msgDuration = 1000;
                showMessage(parseStringArg(line, 1), msgDuration, parseBoolArg(line, 3));
                break;
            case 'I':
                setStateCode(parseIntArg(line, 1));
                break;
            default:
                break;
        }
        return true;
    }

    private boolean loadScript(PakFile scriptPak, String entryName) {
        if (entryName == null) {
            return false;
        }
        if (scriptPak.findEntry(entryName) < 0) {
            scriptPak = battleData;
        }
        mode = 4;
        this.currentScript = entryName;
        // A closing carriage return is appended so the last line is collected.
        String script = new StringBuffer().append(scriptPak.readText(entryName)).append('\r').toString();
        int lineNum = 0;
        int lineStart = 0;
        lineIndex = 0;
        scriptLines.removeAllElements();
        for (int i = 0; i < script.length(); i++) {
            if (script.charAt(i) == '\r') {
                // The substring starts at the previous '\r', and trim removes it along with any
                // '\n' after it, so CR and CRLF text both split cleanly; blank lines are dropped.
                String line = new String(script.substring(lineStart, i).trim());
                lineStart = i;
                if (line.trim().length() > 0) {
                    scriptLines.addElement(line);
                }
            }
        }
        System.gc();
        mode = 3;
        return true;
    }

    // mode 0 draws rows left to right, mode 1 draws columns right to left
    public void drawTextSpaced(Graphics g, int mode, boolean mirror, String text, int x, int y, int hSpacing, int vSpacing, int charsPerLine) {
        int textLen = text.length();
        int drawY = y;
        int start = 0;
        int end = charsPerLine;
        if (end > textLen) {
            end = textLen;
        }
        // The loop runs textLen / charsPerLine + 1 times: text of length 7 with 3 per line draws
        // [0,3), [3,6) and [6,7), while at length 6 the last pass draws an empty chunk.
        int lines = textLen / charsPerLine;
        for (int j = 0; j <= lines; j++) {
            char[] chars = text.substring(start, end).toCharArray();
            // This mode parameter hides the static script mode field.
            if (mode == 0) {
                for (int i = 0; i < chars.length; i++) {
                    // Mode 0 centres each character horizontally at x + i * hSpacing, and each row
                    // moves down by vSpacing.
                    g.drawString(String.valueOf(chars[i]), x + (i * hSpacing), drawY, Graphics.TOP | Graphics.HCENTER);
                }
                drawY += vSpacing;
            } else if (mode == 1) {
                for (int i = 0; i < chars.length; i++) {
                    // Mode 1 stacks each chunk downward from y with anchor 0 (top-left) and shifts
                    // the next column hSpacing to the left.
                    g.drawString(String.valueOf(chars[i]), x, y + (i * vSpacing), 0);
                }
                x -= hSpacing;
            }
            start += charsPerLine;
            end += charsPerLine;
            if (end >= textLen) {
                end = textLen;
            }
        }
    }
}
