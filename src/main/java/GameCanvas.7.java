/*
 * Draws the game's menu-side screens and battle scenery onto a MIDP Graphics. drawScreen paints
 * the map with the chapter marker and a blinking cursor, then switches on the static screenState
 * to overlay the selected page: town name, camp menu, shop, recruiting, tabs, save prompt, stats,
 * equipment or formation choice. The static fields (chapter, cursor, selectedUnit, quantity,
 * confirmPending, inventory, equipIndices) and instance counters (money, troopCount, animFrame,
 * animFrame2) are shared state that input code changes between repaints. drawBackground shifts the
 * Graphics origin by scrollX, and the later helpers draw in that shifted space.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    public GameMidlet midlet;
    public static final String[] separators = {"\n\n", ""};
    public static final String[] tabNames = {"状态", "道具", "阵型"};
    public static final String[] campMenuItems = {"战略设定", "征兵处", "商店", "移动", "存档"};
    public static int screenWidth;
    public static int screenHeight;
    public Random random = new Random();
    /**
     * Indices 0 and 1 are drawn as vertical bobbing arrows and 2 and 3 as horizontal ones; slot 0
     * being null stops the centred arrow pairs from being drawn.
     */
    public static Image[] arrowImages = new Image[4];
    public int menuIndex;
    public int animFrame2;
    public int animFrame;
    public static Image backgroundImage2;
    public static Image bottomBar;
    public static Image characterImage;
    public static Image backgroundImage;
    public static Image[] itemImages;
    /**
     * Unit price per item, indexed by selectedUnit on the shop page; 17 entries, so selectedUnit
     * must stay below 17 there.
     */
    public static int[] unitCosts = {50, 300, 1000, 2200, 80, 400, 1500, 2200, 500, 1000, 1, 1, 1, 1, 1, 1, 1};
    /**
     * Indexed by an equipped slot's item index to give the attack or defence bonus on the stats
     * and equipment pages, e.g. equipIndices[0] = 2 adds 10.
     */
    public static int[] formationCosts = {2, 7, 10, 15, 4, 8, 12, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static String[] heroStatLabels = {"金钱：", "带兵数量：", "攻击力：", "防御：", "装备武器：", "装备防甲："};
    public static int selectedUnit;
    public static int quantity;
    public static boolean confirmPending;
    /**
     * chapter and cursor are 1-based indices into cursorXs/cursorYs, so both must stay in 1..9.
     */
    public static int chapter = 1;
    public static int cursor = 1;
    /**
     * Picks the overlay that drawScreen paints; values 0 and 2 to 9 have a page, and any other
     * value shows only the map and bottom bar.
     */
    public static int screenState = 0;
    public static int[] cursorXs = {132, 128, 146, 98, 116, 49, 51, 64, 24};
    public static int[] cursorYs = {29, 57, 97, 92, 122, 84, 118, 60, 36};
    public int soldierStat2;
    public int soldierStat1;
    public int eraseStep;
    public int cursorDirty = 0;
    public int panelDirty = 0;
    public int selectedHero;
    public Image[] digitImages;
    /**
     * Held item count per item index; the shop shows inventory plus the pending quantity.
     */
    public static byte[] inventory = new byte[18];
    /**
     * Must be declared before equipIndices: static initialisers run in text order, so equipIndices
     * gets length 3 only because slotCount is already set. Changing slotCount later does not
     * resize the array.
     */
    public static byte slotCount = 3;
    public static byte[] equipIndices = new byte[slotCount];
    public Image[] buttonImages = new Image[3];
    public Image[] characterFrames = new Image[6];
    public Image[] sceneryImages = new Image[3];
    public Image binlingImage;
    public Image[] buttonImages2;
    /**
     * Halved when drawn, placing the four far-scenery copies at x = 0, 60, 120 and 180.
     */
    public int[] bgOffsets = {0, 120, 240, 360};
    public int formationIndex;
    /**
     * Horizontal camera offset; drawBackground translates by minus this value, so later drawing
     * adds scrollX to reach screen positions.
     */
    public int scrollX = 0;
    public Board playerBoard;
    public Board enemyBoard;
    public boolean enemyTurn = false;
    public boolean enemyDefeat;
    public int barOffset = 0;
    public int playerSide;
    public boolean showPlayerHero;
    public int troopCount = 100;
    public int baseAttack = 6;
    public int baseDefense = 4;
    public int digitPlace = 3;
    public int money = 0;

    /**
     * Redraws the whole map every call and advances animFrame, so the cursor blink speed is set by
     * how often this is called.
     */
    public void drawScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(backgroundImage2, 0, 12, 4 | 0x10);
        // The marker sits at the current chapter's position, while the blinking box below follows
        // cursor, so the two can differ.
        graphics.drawImage(characterImage, cursorXs[chapter - 1], cursorYs[chapter - 1], 4 | 0x10);
        animFrame++;
        if (animFrame >= 4) {
            animFrame = 0;
        }
        // Clips to a 16x16 box at the cursor so only one cell of the backgroundImage strip shows
        // through.
        graphics.setClip(cursorXs[cursor - 1] - 3, cursorYs[cursor - 1] - 2, 16, 16);
        // animFrame runs 0 to 3, so animFrame / 2 gives 0,0,1,1; at frame 3 the strip is moved 16
        // px left and its second cell fills the clip, making the cursor change every two frames.
        graphics.drawImage(backgroundImage, cursorXs[cursor - 1] - 16 * (animFrame / 2) - 3, cursorYs[cursor - 1] - 2, 4 | 0x10);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.drawImage(bottomBar, 3, 152, 0x20 | 4);
        // Bottom bar plus its shadow panel are drawn for every screenState before the page
        // overlay.
        drawPanelShadow(graphics, 4, 1, scrollX + 0, 152, false);
        graphics.setFont(Font.getFont(0, 1, 0));
        graphics.setColor(16777215);
        // Each page draws its own softkey images from buttonImages2; index 0 is anchored
        // bottom-left and index 1 bottom-right.
        switch (screenState) {
            case 0:
                graphics.drawString(townNames[cursor - 1], screenWidth / 2, screenHeight - 40, 0x10 | 1);
                // Post-increment then reset keeps animFrame2 in 0..3; the up arrow rises and the
                // down arrow drops by that amount, so the pair moves apart by up to 3 px and back.
                if (animFrame2++ >= 3) {
                    animFrame2 = 0;
                }
                if (arrowImages[0] != null) {
                    graphics.drawImage(arrowImages[1], screenWidth / 2, screenHeight - 45 - animFrame2, 0x20 | 1);
                    graphics.drawImage(arrowImages[0], screenWidth / 2, screenHeight - 20 + animFrame2, 0x10 | 1);
                }
                graphics.drawImage(buttonImages2[0], 0, screenHeight, 4 | 0x20);
                break;
            case 2:
                graphics.drawString(campMenuItems[menuIndex], screenWidth / 2, screenHeight - 40, 0x10 | 1);
                if (animFrame2++ >= 3) {
                    animFrame2 = 0;
                }
                if (arrowImages[0] != null) {
                    graphics.drawImage(arrowImages[1], screenWidth / 2, screenHeight - 45 - animFrame2, 0x20 | 1);
                    graphics.drawImage(arrowImages[0], screenWidth / 2, screenHeight - 20 + animFrame2, 0x10 | 1);
                }
                graphics.drawImage(buttonImages2[0], 0, screenHeight, 4 | 0x20);
                graphics.drawImage(buttonImages2[1], screenWidth, screenHeight, 8 | 0x20);
                break;
            case 3:
                drawPanelShadow(graphics, 2, 2, scrollX + 12, 24, true);
                // Shop page: selectedUnit picks the icon, price, name and description shown
                // together.
                graphics.drawImage(itemImages[selectedUnit], 25, 36, 0x10 | 4);
                if (++animFrame2 > 3) {
                    animFrame2 = 0;
                }
                graphics.drawImage(arrowImages[2], 16 + animFrame2, 48, 4 | 0x10);
                graphics.drawImage(arrowImages[3], 60 - animFrame2, 48, 4 | 0x10);
                graphics.drawImage(arrowImages[1], 85, 32 + animFrame2, 4 | 0x10);
                graphics.drawImage(arrowImages[0], 85, 60 - animFrame2, 4 | 0x10);
                graphics.setColor(16777215);
                // Shows the count the player would hold after the deal, e.g. 2 held with quantity
                // -1 shows 1.
                graphics.drawString((inventory[selectedUnit] + quantity) + "", 88, 42, 0x10 | 1);
                graphics.drawString(weaponNames[selectedUnit] + " 单价：" + unitCosts[selectedUnit], 10, screenHeight - 60, 0x10 | 4);
                graphics.setFont(Font.getFont(0, 1, 0));
                drawTextSpaced(graphics, 0, false, foodDescriptions[selectedUnit], 29, screenHeight - 150, 16, 18, 5);
                // The sign of quantity picks the prompt: positive asks to buy, negative asks to
                // sell, and zero shows no prompt even while confirmPending is set.
                if (confirmPending && quantity > 0) {
                    graphics.drawString("确定购买吗？", 50, screenHeight - 20, 0x10 | 4);
                } else if (confirmPending && quantity < 0) {
                    graphics.drawString("确定卖出吗？", 50, screenHeight - 20, 0x10 | 4);
                }
                graphics.drawImage(buttonImages2[0], 0, screenHeight, 4 | 0x20);
                graphics.drawImage(buttonImages2[1], screenWidth, screenHeight, 8 | 0x20);
                graphics.drawString("你的金钱数：" + money, 10, screenHeight - 40, 0x10 | 4);
                break;
            case 4:
                drawPanelShadow(graphics, 2, 2, scrollX + 12, 24, true);
                if (++animFrame2 > 3) {
                    animFrame2 = 0;
                }
                graphics.drawImage(arrowImages[2], 26 + animFrame2, 68, 4 | 0x10);
                graphics.drawImage(arrowImages[3], 95 - animFrame2, 68, 4 | 0x10);
                graphics.drawImage(arrowImages[1], 58, 42 + animFrame2, 4 | 0x10);
                graphics.drawImage(arrowImages[0], 58, 90 - animFrame2, 4 | 0x10);
                graphics.setColor(0, 255, 0);
                // Recruit page splits quantity into four decimal digits at x = 35, 50, 65, 80; for
                // 1207 these read 1, 2, 0, 7. Values above 9999 lose their higher digits here.
                graphics.drawString(quantity / 1000 % 10 + "", 35, 67, 4 | 0x10);
                graphics.drawString(quantity / 100 % 10 + "", 50, 67, 4 | 0x10);
                graphics.drawString(quantity / 10 % 10 + "", 65, 67, 4 | 0x10);
                graphics.drawString(quantity % 10 + "", 80, 67, 4 | 0x10);
                // underline under the digit being edited
                graphics.fillRect(33 + (4 - digitPlace) * 15, 82, 10, 2);
                graphics.setColor(16777215);
                graphics.drawImage(buttonImages2[0], 0, screenHeight, 4 | 0x20);
                graphics.drawImage(buttonImages2[1], screenWidth, screenHeight, 8 | 0x20);
                // Cost shown is one unit of money per soldier, so the cost equals quantity.
                graphics.drawString("征兵费用：" + 1 * quantity, 10, screenHeight - 60, 0x10 | 4);
                graphics.drawString("金钱:" + money, 23, 100, 0x10 | 4);
                graphics.drawString("目前兵数量：" + troopCount, 10, screenHeight - 40, 0x10 | 4);
                if (confirmPending && quantity > 0) {
                    graphics.drawString("确定征兵吗？", 50, screenHeight - 20, 0x10 | 4);
                }
                break;
            case 5:
                // menuIndex indexes tabNames on this page, so it must be 0..2 here, while the camp
                // menu lets it go up to 4.
                graphics.drawString(tabNames[menuIndex], screenWidth / 2, screenHeight - 40, 0x10 | 1);
                graphics.drawImage(buttonImages2[0], 0, screenHeight, 4 | 0x20);
                if (animFrame2++ >= 3) {
                    animFrame2 = 0;
                }
                if (arrowImages[0] != null) {
                    graphics.drawImage(arrowImages[1], screenWidth / 2, screenHeight - 45 - animFrame2, 0x20 | 1);
                    graphics.drawImage(arrowImages[0], screenWidth / 2, screenHeight - 20 + animFrame2, 0x10 | 1);
                }
                graphics.drawImage(buttonImages2[0], 0, screenHeight, 4 | 0x20);
                graphics.drawImage(buttonImages2[1], screenWidth, screenHeight, 8 | 0x20);
                break;
            case 6:
                if (confirmPending) {
                    // Font size 8 is the MIDP small size; the font is set back to medium so the
                    // following screens are not drawn small.
                    graphics.setFont(Font.getFont(0, 1, 8));
                    graphics.drawString("存档完毕！", screenWidth / 2, screenHeight - 40, 0x20 | 1);
                    graphics.setFont(Font.getFont(0, 1, 0));
                } else {
                    graphics.setFont(Font.getFont(0, 1, 8));
                    graphics.drawString("按确认键存档！", screenWidth / 2, screenHeight - 40, 0x20 | 1);
                    graphics.setFont(Font.getFont(0, 1, 0));
                }
                graphics.drawImage(buttonImages2[0], 0, screenHeight, 4 | 0x20);
                graphics.drawImage(buttonImages2[1], screenWidth, screenHeight, 8 | 0x20);
                break;
            case 7:
                drawPanelShadow(graphics, 3, 3, scrollX + 18, 0, true);
                graphics.setColor(16777215);
                // The label array is overwritten on every draw, so its starting contents are only
                // used until this page is first shown.
                heroStatLabels[0] = "金钱：" + money;
                heroStatLabels[1] = "带兵数量：" + troopCount;
                // Attack is base plus the bonus of the item in slot 0; with baseAttack 6 and item
                // 2 equipped this reads 16. Defence uses slot 1 the same way.
                heroStatLabels[2] = "攻击力：" + (baseAttack + formationCosts[equipIndices[0]]);
                heroStatLabels[3] = "防御：" + (baseDefense + formationCosts[equipIndices[1]]);
                heroStatLabels[4] = "武器：" + weaponNames[equipIndices[0]];
                heroStatLabels[5] = "防甲：" + weaponNames[equipIndices[1]];
                for (int i = 0; i < heroStatLabels.length; i++) {
                    graphics.drawString(heroStatLabels[i], 25, 8 + i * 20, 0x10 | 4);
                }
                graphics.drawImage(buttonImages2[0], 0, screenHeight, 4 | 0x20);
                graphics.drawImage(buttonImages2[1], screenWidth, screenHeight, 8 | 0x20);
                break;
            case 8:
                drawPanelShadow(graphics, 3, 3, scrollX + 18, 0, true);
                graphics.setColor(16777215);
                // Has one label per equipment slot; the loop below reads one entry per slot, so it
                // must have at least slotCount entries.
                String[] equipTypeLabels = {"武器：", "防具：", ""};
                for (int i = 0; i < slotCount; i++) {
                    graphics.drawString(equipTypeLabels[i] + weaponNames[equipIndices[i]], 26, 14 + 18 * i, 0x10 | 4);
                }
                if (animFrame2++ >= 3) {
                    animFrame2 = 0;
                }
                graphics.drawImage(arrowImages[2], 34 + animFrame2, 90, 4 | 0x10);
                graphics.drawImage(arrowImages[3], 84 - animFrame2, 90, 4 | 0x10);
                // Both bonuses come from the items now in slots 0 and 1, not from selectedUnit.
                graphics.drawString("防御" + formationCosts[equipIndices[1]], 100, 94, 0x10 | 4);
                graphics.drawString("攻击" + formationCosts[equipIndices[0]], 100, 74, 0x10 | 4);
                graphics.drawImage(itemImages[selectedUnit], 44, 74, 0x10 | 4);
                graphics.drawString(weaponNames[selectedUnit] + " " + inventory[selectedUnit], 35, 112, 0x10 | 4);
                // confirmPending chooses which of the two action labels is shown.
                graphics.drawString(confirmPending ? "装备" : "卸下", screenWidth / 2, screenHeight - 40, 0x10 | 1);
                if (animFrame2++ >= 3) {
                    animFrame2 = 0;
                }
                if (arrowImages[0] != null) {
                    graphics.drawImage(arrowImages[1], screenWidth / 2, screenHeight - 45 - animFrame2, 0x20 | 1);
                    graphics.drawImage(arrowImages[0], screenWidth / 2, screenHeight - 20 + animFrame2, 0x10 | 1);
                }
                graphics.drawImage(buttonImages2[0], 0, screenHeight, 4 | 0x20);
                graphics.drawImage(buttonImages2[1], screenWidth, screenHeight, 8 | 0x20);
                break;
            case 9:
                drawPanelShadow(graphics, 3, 3, scrollX + 18, 0, true);
                graphics.setColor(16777215);
                // Outlines one of four 28x28 boxes, each framing a 5x5 dot grid below;
                // formationIndex must be 0..3 since it also indexes formationDescriptions.
                switch (formationIndex) {
                    case 0:
                        graphics.drawRect(40, 11, 28, 28);
                        break;
                    case 1:
                        graphics.drawRect(96, 11, 28, 28);
                        break;
                    case 2:
                        graphics.drawRect(40, 76, 28, 28);
                        break;
                    case 3:
                        graphics.drawRect(96, 76, 28, 28);
                }
                graphics.setFont(Font.getFont(0, 1, 0));
                drawTextSpaced(graphics, 0, false, formationDescriptions[formationIndex], 20, screenHeight - 60, 16, 16, 8);
                // Dots are 2x2 on a 6 px pitch, so a 5x5 grid spans 26 px inside its 28 px box.
                // Cells where i + j is odd form a checkerboard of 12 dots.
                for (int i = 0; i < 5; i++) {
                    for (int j = 0; j < 5; j++) {
                        if ((i + j) % 2 == 1) {
                            graphics.fillRect(42 + i * 6, 13 + j * 6, 2, 2);
                        }
                    }
                }
                graphics.drawString("散阵", 45, 48, 0x10 | 4);
                // Every cell is filled, giving 25 dots.
                for (int i = 0; i < 5; i++) {
                    for (int j = 0; j < 5; j++) {
                        graphics.fillRect(98 + i * 6, 13 + j * 6, 2, 2);
                    }
                }
                graphics.drawString("方阵", 102, 48, 0x10 | 4);
                // Leaves out only the four corners (i + j of 0 or 8, or i and j differing by 4),
                // giving 21 dots.
                for (int i = 0; i < 5; i++) {
                    for (int j = 0; j < 5; j++) {
                        if (i + j > 0 && i + j < 8 && i - j < 4 && j - i < 4) {
                            graphics.fillRect(42 + i * 6, 78 + j * 6, 2, 2);
                        }
                    }
                }
                graphics.drawString("圆阵", 45, 110, 0x10 | 4);
                // Keeps cells with i <= j and i + j <= 4, a wedge of 1, 2, 3, 2, 1 dots across the
                // rows, 9 in total.
                for (int i = 0; i < 5; i++) {
                    for (int j = 0; j < 5; j++) {
                        if (i - j <= 0 && j + i <= 4) {
                            graphics.fillRect(98 + i * 6, 78 + j * 6, 2, 2);
                        }
                    }
                }
                graphics.drawString("三角阵", 102, 110, 0x10 | 4);
                graphics.drawImage(buttonImages2[0], 0, screenHeight, 4 | 0x20);
                graphics.drawImage(buttonImages2[1], screenWidth, screenHeight, 8 | 0x20);
                if (confirmPending) {
                    graphics.drawString("选择成功！", 50, screenHeight - 20, 0x10 | 4);
                }
        }
    }

    // Draws a value as four digit images (thousands down to units), spaced by step.
    public void drawNumber(Graphics graphics, int startX, int startY, int step, int value) {
        // Negative values are shown as 0000.
        if (value < 0) {
            value = 0;
        }
        // The thousands digit is value / 1000 with no modulo, so it is used directly as an index
        // into digitImages.
        int d1 = value / 1000;
        int d2 = (value / 100) % 10;
        int d3 = (value / 10) % 10;
        int d4 = value % 10;
        graphics.drawImage(digitImages[d1], startX, startY, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(digitImages[d2], startX + step, startY, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(digitImages[d3], startX + 2 * step, startY, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(digitImages[d4], startX + 3 * step, startY, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draws four random digits with the same layout as drawNumber.
     */
    public void drawRandomDigits(Graphics graphics, int startX, int startY, int step) {
        // Java's % keeps the sign of a negative nextInt(), giving -9..9, and Math.abs folds that
        // into 0..9 so it can index digitImages.
        int d1 = Math.abs(random.nextInt() % 10);
        int d2 = Math.abs(random.nextInt() % 10);
        int d3 = Math.abs(random.nextInt() % 10);
        int d4 = Math.abs(random.nextInt() % 10);
        graphics.drawImage(digitImages[d1], startX, startY, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(digitImages[d2], startX + step, startY, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(digitImages[d3], startX + 2 * step, startY, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(digitImages[d4], startX + 3 * step, startY, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Clears a fixed 176x208 area regardless of screenWidth and screenHeight.
     */
    public void drawBackground(Graphics graphics) {
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, 176, 208);
        // Far scenery is drawn before the translate, so it stays fixed on screen while the camera
        // scrolls.
        for (int i = 0; i < 4; i++) {
            graphics.drawImage(sceneryImages[0], bgOffsets[i] / 2, 7, Graphics.LEFT | Graphics.TOP);
        }
        // The translate is not undone here, so the caller's Graphics stays shifted by -scrollX
        // after this returns.
        graphics.translate(0 - scrollX, 0);
        if (!enemyTurn && !enemyDefeat) {
            // Draws 12 tiles of 16 px (192 px) starting at the tile under scrollX, enough to cover
            // the 176 px view; at scrollX 40 this is tiles 2 to 13.
            for (int i = scrollX / 16; i < scrollX / 16 + 12; i++) {
                graphics.drawImage(sceneryImages[2], i * 16, 160 - 118, Graphics.LEFT | Graphics.TOP);
            }
        } else {
            // While enemyTurn or enemyDefeat is set, tiles are placed with an extra -scrollX / 2
            // shift and 24 are drawn starting at scrollX / 32.
            for (int i = scrollX / 32; i < scrollX / 32 + 24; i++) {
                graphics.drawImage(sceneryImages[2], i * 16 - scrollX / 2, 160 - 118, Graphics.LEFT | Graphics.TOP);
            }
        }
        // Adding scrollX cancels the translate, so these three copies keep fixed screen positions
        // 60 px apart, with their bottoms on y = 42.
        for (int i = 0; i < 3; i++) {
            graphics.drawImage(sceneryImages[1], scrollX + i * 60, 160 - 118, Graphics.LEFT | Graphics.BOTTOM);
        }
        // Both boards draw in the scrolled space, after all scenery, so units appear over it.
        playerBoard.render(graphics);
        enemyBoard.render(graphics);
    }

    /**
     * Restores the area behind a cursor or panel by redrawing binlingImage inside a 33x33 clip
     * near the bottom centre. Both flags are reset afterwards.
     */
    public void eraseCursor(Graphics graphics) {
        // Any nonzero value clears the flag, but only the value 1 causes a redraw.
        if (cursorDirty != 0) {
            if (cursorDirty == 1) {
                graphics.setClip(screenWidth / 2 + scrollX - 16, screenHeight - 56, 33, 33);
                graphics.drawImage(binlingImage, screenWidth / 2 + scrollX - 16, screenHeight - 56, Graphics.TOP | Graphics.HCENTER);
                // The full clip starts at scrollX because the Graphics is expected to be
                // translated by -scrollX, which maps it back to screen x 0.
                graphics.setClip(scrollX, 0, screenWidth, screenHeight);
                cursorDirty = 0;
            }
            cursorDirty = 0;
        }
        if (panelDirty != 0) {
            if (panelDirty == 1) {
                graphics.setClip(screenWidth / 2 + scrollX - 16, screenHeight - 56, 33, 33);
                graphics.drawImage(binlingImage, screenWidth / 2 + scrollX - 16, screenHeight - 56, Graphics.TOP | Graphics.HCENTER);
                graphics.setClip(scrollX, 0, screenWidth, screenHeight);
                panelDirty = 0;
            }
            panelDirty = 0;
        }

    }

    public void drawSideCharacters(Graphics graphics) {
        // Any exception while drawing, such as an index outside characterFrames, is caught and
        // printed so the frame still finishes.
        try {
            // Portraits appear only while soldierStat1 is under 10 and soldierStat2 is at least
            // 21.
            if (soldierStat1 < 10 && soldierStat2 >= 21) {
                // Heroes 0 to 2 slide in from the left by eraseStep; with eraseStep 40 the frame
                // is at scrollX + 3 and the face at scrollX + 12.
                if (selectedHero < 3) {
                    graphics.drawImage(buttonImages[0], scrollX + eraseStep - 37, 162, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(characterFrames[selectedHero], scrollX + eraseStep - 28, screenHeight - 51, Graphics.TOP | Graphics.LEFT);
                } else {
                    // Heroes 3 and up use the mirrored right-hand frame, moved in from the right
                    // edge by eraseStep.
                    graphics.drawImage(buttonImages[1], scrollX + screenWidth - eraseStep - 3, 162, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(characterFrames[selectedHero], scrollX + screenWidth - eraseStep + 6, screenHeight - 51, Graphics.TOP | Graphics.LEFT);
                }
                // A second portrait for playerSide is placed the same way, using barOffset as its
                // slide distance.
                if (showPlayerHero) {
                    if (playerSide < 3) {
                        graphics.drawImage(buttonImages[0], scrollX + barOffset - 37, 162, Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(characterFrames[playerSide], scrollX + barOffset - 28, screenHeight - 51, Graphics.TOP | Graphics.LEFT);
                    } else {
                        graphics.drawImage(buttonImages[1], scrollX + screenWidth - barOffset - 3, 162, Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(characterFrames[playerSide], scrollX + screenWidth - barOffset + 6, screenHeight - 51, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
