/*
 * Draws every screen of the game from one paint method that switches on the static state byte,
 * reading fields that other code sets: flags, counters, images and panels. Painting is not
 * read-only: several screens advance their own animation counters while drawing (flash countdowns,
 * blink cycles, result-row slides, sprite frames), so animation speed follows how often paint
 * runs. Most battle drawing adds scrollX so it lands in the visible strip. Any exception thrown
 * while drawing is caught and printed, which abandons the rest of that frame instead of ending the
 * program.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    
    public GameMidlet game;
    
    public static final String[] separators = {"\n\n", ""};
    /**
     * Screen id read by paint's switch. Starting at 100 makes the first frame the splash screen.
     * Values with no case draw nothing.
     */
    public static byte state = 100;
    public boolean paused;
    /**
     * In MIDP terms this is the system face, bold style, small size. Paint restores it at the end
     * of every frame that finishes without an exception, so the next frame starts from a known
     * font.
     */
    public static final Font smallFont = Font.getFont(0, 1, 8);
    public static int screenWidth;
    public static int screenHeight;
    public static Image splashImage;
    public static Image titleImage;
    /**
     * Only indices 0, 2 and 3 are drawn here: 0 bobs on the title screen, and 2 and 3 sit beside
     * the battle skill explanation.
     */
    public static Image[] arrowImages = new Image[4];
    public int animFrame2;
    public int animFrame;
    public IconGrid dialog2;
    public IconGrid dialogPanel;
    public IconGrid dialog;
    public static Image bottomBar;
    public static Image hintIcon;
    public static Image backgroundImage;
    /**
     * Stage 1 is the only one that shows the battle tutorial hints, and several hints also check
     * it.
     */
    public static int stageId = 1;
    public static int cursor = 1;
    /**
     * Paired with cursorYs, entry k is the map position for cursor value k + 1, because the help
     * screen indexes both with cursor - 1. That means cursor must stay within 1 to 9.
     */
    public static int[] cursorXs = {132, 128, 146, 98, 116, 49, 51, 64, 24};
    public static int[] cursorYs = {29, 57, 97, 92, 122, 84, 118, 60, 36};
    public int fadeTimer;
    /**
     * Below 21 the battle screen hides the command icons and can show the tutorial hints instead.
     */
    public int funds;
    public int commandSlot;
    public int menuIndex2;
    public int animOffset;
    public int animOffsetB;
    public int progress;
    public IconGrid overlayPanel;
    public static Image leftPortrait;
    public static Image powerIconSmall;
    public Image[] buttonImages = new Image[3];
    /**
     * Indexed by leftFormation and randomFirst on the battle screen, so both must stay within 0 to
     * 5.
     */
    public Image[] characterFrames = new Image[6];
    public Image[] backdropImages = new Image[3];
    public Image backImage;
    public Image titleLogo;
    public Image[] buttonImages2;
    public Image interruptImage;
    public boolean inBattle;
    public boolean isReviving;
    public boolean enemyDefeat;
    public boolean fleeing;
    public boolean archiving;
    public boolean scouting;
    public boolean buffing;
    public int cooldown;
    public int actionKind;
    public boolean pendingRevive;
    public boolean confirmQuit;
    public int tutorialPhase;
    /**
     * Number of paints the flickering troop digits last after a hit. Paint counts it down and puts
     * it back to 6 when the flicker ends.
     */
    public int flashFrames = 6;
    public int commandMode;
    public int barOffset;
    public int randomFirst;
    public boolean ordering;
    public int loadStep;
    public int blinkCounter;
    /**
     * Curtain size for the opening screen: each black bar is blinkY / 2 high, so the initial 208
     * gives two 104-pixel bars.
     */
    public int blinkY = 208;
    public int enemyHp2 = 100;
    public int enemyHp = 100;
    /**
     * Only column 0 of each row is used here, as the x offset of a result-screen row that slides
     * in 10 pixels per paint.
     */
    public int[][] gridCounts = new int[6][2];
    /**
     * Paints of random digits shown on the result screen before the real totals. It stops counting
     * at 15, which keeps it well inside the byte range.
     */
    public byte fxTicks;
    public int actionRoll;
    public int enemyTroops = 100;
    public int gold = 100;
    public int gainAmount;
    public String introText;
    public String resultText;
    public int killedSoldiers;
    public int killedLeaders;
    /**
     * The first-stage tutorial hints set this to 1. Together with helpShown2 == 0, that value lets
     * the skill explanation appear once the power bar is full.
     */
    public int resumeState = 2;
    public byte helpShown2 = 0;

    /**
     * Each case draws one whole screen. The cases that begin with a full-screen fill do not depend
     * on what the previous frame left behind, while the others paint over it.
     */
    protected void paint(Graphics graphics) {
        long startTime = System.currentTimeMillis();
        try {
            switch (state) {
                case 11:
                    // battle screen; shows a loading indicator until the battle is ready
                    if (!inBattle) {
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        graphics.setColor(255, 0, 0);
                        graphics.drawString("加载中...", screenWidth / 2, 155, 0x10 | 1);
                        // Twelve dots sit 12 pixels apart. The ring is drawn 2 pixels up and left
                        // at twice the dot size, so it encircles dot number loadStep. For example,
                        // loadStep 3 puts the ring at x 49 around the dot at x 51, so loadStep is
                        // expected to stay within 0 to 11.
                        for (int i = 0; i < 12; i++) {
                            graphics.fillArc(15 + i * 12, 130, 3, 3, 0, 360);
                        }
                        graphics.drawArc(13 + loadStep * 12, 128, 6, 6, 0, 360);
                        break;
                    }
                    drawBackground(graphics);
                    // With a single int argument, setColor takes an RGB value, so 16 * i sets only
                    // the blue channel, from 0 up to 160. Eleven 8-pixel strips run inward from
                    // each edge, covering 88 pixels per side and leaving the middle darkest at the
                    // edges.
                    for (int i = 0; i < 11; i++) {
                        graphics.setColor(16 * i);
                        graphics.fillRect(scrollX + 8 * i, screenHeight - 68, 8, 68);
                        graphics.fillRect(scrollX + screenWidth - 8 * i - 8, screenHeight - 68, 8, 68);
                    }
                    graphics.drawImage(buttonImages[2], scrollX + baseX, screenHeight - 60, 0x10 | 1);
                    // Values 0 to 2 of leftFormation draw on the left column, sliding in with
                    // animOffset. Values 3 to 5 draw in the mirrored right column, measured from
                    // the right edge.
                    if (menuIndex2 < 10 && funds >= 21) {
                        if (leftFormation < 3) {
                            graphics.drawImage(buttonImages[0], scrollX + animOffset - 37, 162, 0x10 | 4);
                            graphics.drawImage(characterFrames[leftFormation], scrollX + animOffset - 28, screenHeight - 51, 0x10 | 4);
                        } else {
                            graphics.drawImage(buttonImages[1], scrollX + screenWidth - animOffset - 3, 162, 0x10 | 4);
                            graphics.drawImage(characterFrames[leftFormation], scrollX + screenWidth - animOffset + 6, screenHeight - 51, 0x10 | 4);
                        }
                        // A second icon, chosen by randomFirst and positioned by barOffset,
                        // follows the same left/right split while ordering is set.
                        if (ordering) {
                            if (randomFirst < 3) {
                                graphics.drawImage(buttonImages[0], scrollX + barOffset - 37, 162, 0x10 | 4);
                                graphics.drawImage(characterFrames[randomFirst], scrollX + barOffset - 28, screenHeight - 51, 0x10 | 4);
                            } else {
                                graphics.drawImage(buttonImages[1], scrollX + screenWidth - barOffset - 3, 162, 0x10 | 4);
                                graphics.drawImage(characterFrames[randomFirst], scrollX + screenWidth - barOffset + 6, screenHeight - 51, 0x10 | 4);
                            }
                        }
                    }
                    eraseCursor(graphics);
                    graphics.drawImage(leftPortrait, scrollX + 33, screenHeight - 20, 0x10 | 1);
                    graphics.drawImage(powerIconSmall, scrollX + 142, screenHeight - 20, 0x10 | 1);
                    // The power bar is a 5-pixel frame, a 3-pixel track 100 wide, then a fill
                    // whose width is progress itself. So progress runs from 0 to 100 in pixels;
                    // for example, progress 40 fills the leftmost 40 pixels.
                    graphics.setColor(15719936);
                    graphics.fillRect(scrollX + 40, screenHeight - 17, 100, 5);
                    graphics.setColor(16711422);
                    graphics.fillRect(scrollX + 40, screenHeight - 16, 100, 3);
                    graphics.setColor(16648466);
                    graphics.fillRect(scrollX + 40, screenHeight - 16, progress, 3);
                    drawPanelShadow(graphics, 4, 1, scrollX + 0, 152, false);
                    // the side that just took damage shows flickering digits for a few frames
                    if (isReviving) {
                        // isReviving wins when both flags are set. It scrambles the left count and
                        // keeps enemyTroops steady, while pendingRevive does the opposite. Each
                        // lasts flashFrames paints (6) before its own flag is cleared below.
                        drawRandomDigits(graphics, scrollX + 5, 10, 15);
                        drawNumber(graphics, scrollX + 110, 10, 15, enemyTroops);
                        flashFrames--;
                        if (flashFrames <= 0) {
                            flashFrames = 6;
                            isReviving = false;
                        }
                    } else if (pendingRevive) {
                        drawRandomDigits(graphics, scrollX + 110, 10, 15);
                        drawNumber(graphics, scrollX + 10 - 5, 10, 15, gold);
                        flashFrames--;
                        if (flashFrames <= 0) {
                            flashFrames = 6;
                            pendingRevive = false;
                        }
                    } else {
                        drawNumber(graphics, scrollX + 10 - 5, 10, 15, gold);
                        drawNumber(graphics, scrollX + 110, 10, 15, enemyTroops);
                    }
                    // When no skill flag is set and the bar is not full, the only banner possible
                    // is the attack one, shown while attackMode is on. attackType 0 and 1 have
                    // names; any other value leaves just the banner image.
                    if (!(addedSoldiers || (fleeing || (archiving || (scouting || (buffing || progress == 100)))))) {
                        if (attackMode && progress < 100) {
                            drawPanelShadow(graphics, 4, 1, scrollX + 0, 152, true);
                            graphics.setColor(255, 255, 255);
                            graphics.drawImage(interruptImage, scrollX + screenWidth / 2, screenHeight - 48, 0x10 | 1);
                            switch (attackType) {
                                case 0:
                                    graphics.drawString("攻城车", scrollX + screenWidth / 2, screenHeight - 44, 0x10 | 1);
                                    break;
                                case 1:
                                    graphics.drawString("投石车", scrollX + screenWidth / 2, screenHeight - 44, 0x10 | 1);
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        // The name is picked by the first match in order: addedSoldiers or
                        // actionKind 0, then fleeing or 1, archiving or 2, scouting or 3, and
                        // buffing or 4. An actionKind above 4 with no flag set leaves the banner
                        // without text.
                        drawPanelShadow(graphics, 4, 1, scrollX + 0, 152, true);
                        graphics.setColor(255, 255, 255);
                        graphics.drawImage(interruptImage, scrollX + screenWidth / 2, screenHeight - 50, 0x10 | 1);
                        if (!addedSoldiers && actionKind != 0) {
                            if (!fleeing && actionKind != 1) {
                                if (!archiving && actionKind != 2) {
                                    if (!scouting && actionKind != 3) {
                                        if (buffing || actionKind == 4) {
                                            graphics.drawString("大地囚笼", scrollX + screenWidth / 2, screenHeight - 44, 0x10 | 1);
                                        }
                                    } else {
                                        graphics.drawString("雷神之怒", scrollX + screenWidth / 2, screenHeight - 44, 0x10 | 1);
                                    }
                                } else {
                                    graphics.drawString("飞沙走石", scrollX + screenWidth / 2, screenHeight - 44, 0x10 | 1);
                                }
                            } else {
                                graphics.drawString("力量守护", scrollX + screenWidth / 2, screenHeight - 44, 0x10 | 1);
                            }
                        } else {
                            graphics.drawString("坚若磐石", scrollX + screenWidth / 2, screenHeight - 44, 0x10 | 1);
                        }
                    }
                    // This is drawn after the skill banner, so once progress reaches 100 it covers
                    // whatever the block above drew.
                    if (progress >= 100) {
                        drawPanelShadow(graphics, 4, 1, scrollX + 0, 152, true);
                        graphics.setColor(255, 255, 255);
                        graphics.drawImage(interruptImage, scrollX + screenWidth / 2, screenHeight - 50, 0x10 | 1);
                        graphics.drawString("魔法预备", scrollX + screenWidth / 2, screenHeight - 44, 0x10 | 1);
                    }
                    // tutorial hints for the first stage
                    if (funds < 21) {
                        // Each hint appears only at one exact scroll position: 8 for phase 0, and
                        // screenWidth * 2 + 20 for phase 2 (372 if screenWidth is 176). Showing
                        // either hint sets resumeState to 1, which later enables the skill
                        // explanation.
                        switch (phase) {
                            case 0:
                                if (scrollX == 8 && stageId == 1) {
                                    drawPanelShadow(graphics, 3, 3, scrollX + 18, 12, true);
                                    graphics.setFont(Font.getFont(0, 1, 0));
                                    graphics.setColor(255, 255, 255);
                                    drawTextSpaced(graphics, 0, false, "左边显示的是我方的部队，左上方是我方的士兵数量，为零时战斗失败。", scrollX + 38, 21, 15, 20, 8);
                                    resumeState = 1;
                                }
                                break;
                            case 2:
                                if (scrollX == screenWidth * 2 + 20 && stageId == 1) {
                                    drawPanelShadow(graphics, 3, 3, scrollX + 18, 12, true);
                                    graphics.setFont(Font.getFont(0, 1, 0));
                                    graphics.setColor(255, 255, 255);
                                    drawTextSpaced(graphics, 0, false, "右边显示的是敌方的部队，右上方是敌方的士兵数量，为零时战斗胜利。", scrollX + 38, 21, 15, 20, 8);
                                    resumeState = 1;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // The later hints depend on tutorialPhase together with commandSlot being
                    // exactly 6, or animOffsetB being exactly 104, so they show only on the paints
                    // where those values match.
                    if (tutorialPhase == 1 && commandSlot == 6 && stageId == 1) {
                        drawPanelShadow(graphics, 3, 3, scrollX + 18, 12, true);
                        graphics.setFont(Font.getFont(0, 1, 0));
                        graphics.setColor(255, 255, 255);
                        drawTextSpaced(graphics, 0, false, "下方左右两边出现的是战斗指令，分别对应数字键盘上左右两列的数字键1，4，7和3，6，9。", scrollX + 38, 21, 15, 20, 8);
                    }
                    if (animOffsetB == 104 && tutorialPhase == 2 && stageId == 1) {
                        drawPanelShadow(graphics, 3, 3, scrollX + 18, 12, true);
                        graphics.setFont(Font.getFont(0, 1, 0));
                        graphics.setColor(255, 255, 255);
                        drawTextSpaced(graphics, 0, false, "当一个指令进入中间判定框内时按下指令所对应数字键，下方技力槽就会增长，技力槽满时就会发动特技。", scrollX + 38, 21, 15, 20, 8);
                    }
                    // Shown once the bar is full after a tutorial hint has set resumeState. Row
                    // actionKind of skillNames gives the name at index 0 and the description at
                    // index 1. The two arrows are placed without the scrollX offset the rest of
                    // this screen uses.
                    if (helpShown2 == 0 && progress >= 100 && resumeState == 1) {
                        drawPanelShadow(graphics, 3, 3, scrollX + 18, 12, true);
                        drawPanelShadow(graphics, 4, 1, scrollX + 0, 152, true);
                        graphics.setColor(255, 255, 255);
                        graphics.drawString(skillNames[actionKind][0], scrollX + screenWidth / 2, screenHeight - 44, 0x10 | 1);
                        drawTextSpaced(graphics, 0, false, skillNames[actionKind][1], scrollX + 38, 25, 15, 20, 8);
                        graphics.drawImage(arrowImages[2], screenWidth / 2 - 42, screenHeight - 40, 4 | 0x10);
                        graphics.drawImage(arrowImages[3], screenWidth / 2 + 40, screenHeight - 40, 4 | 0x10);
                    }
                    break;
                case 14:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    // hintIcon is added only for the stage ids listed; every other stage shows
                    // just the bar image.
                    graphics.drawImage(bottomBar, 3, 152, 0x20 | 4);
                    if (stageId == 2 || stageId == 7 || stageId == 9 || stageId == 4 || stageId == 10 || stageId == 11 || stageId == 12 || stageId == 13) {
                        graphics.drawImage(hintIcon, 173, 147, 0x20 | 8);
                    }
                    // The bottom 68-pixel strip uses the black already set above, before the panel
                    // and dialog are drawn over it.
                    graphics.fillRect(0, screenHeight - 68, screenWidth, 68);
                    drawPanelShadow(graphics, 4, 1, scrollX + 0, 152, false);
                    graphics.setColor(16777215);
                    // Until dialog exists this screen shows the loading text instead.
                    if (dialog != null) {
                        dialog.paint(graphics);
                        break;
                    }
                    graphics.drawString("加载中...", screenWidth / 2, 160, Graphics.HCENTER | Graphics.TOP);
                    break;
                case 15:
                    // battle result screen with rows sliding in one after another
                    scrollX = 0;
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, 176, 208);
                    // Four copies of the far backdrop are placed at bgOffsets / 2, that is at x 0,
                    // 60, 120 and 180.
                    for (int i = 0; i < 4; i++) {
                        graphics.drawImage(backdropImages[0], bgOffsets[i] / 2, 0, 4 | 0x10);
                    }
                    graphics.translate(0 - scrollX, 0);
                    // With scrollX 0, the normal branch tiles twelve 16-pixel pieces from x 0 to
                    // 176. The other branch, taken when slowScroll or enemyDefeat is set, lays 24
                    // pieces shifted by scrollX / 2.
                    if (!slowScroll && !enemyDefeat) {
                        for (int i = scrollX / 16; i < scrollX / 16 + 12; i++) {
                            graphics.drawImage(backdropImages[2], i * 16, 35, 4 | 0x10);
                        }
                    } else {
                        for (int i = scrollX / 32; i < scrollX / 32 + 24; i++) {
                            graphics.drawImage(backdropImages[2], i * 16 - scrollX / 2, 35, 4 | 0x10);
                        }
                    }
                    for (int i = 0; i < 3; i++) {
                        graphics.drawImage(backdropImages[1], scrollX + i * 60, 35, 4 | 0x20);
                    }
                    drawPanelShadow(graphics, 3, 3, scrollX + 18, 0, true);
                    drawPanelShadow(graphics, 4, 1, scrollX + 0, 152, true);
                    graphics.setColor(255, 0, 124);
                    graphics.setFont(Font.getFont(0, 1, 16));
                    graphics.drawImage(titleLogo, screenWidth / 2 + scrollX, 9, 0x10 | 1);
                    // Rows slide in one after another: a row gains 10 per paint once the row
                    // before it has reached its target, starting on the same paint that row
                    // arrives. Rows 0 to 2 stop at 90 and rows 3 to 5 at 100, so row 0 needs 9
                    // paints from 0. Rows 3 and 5 carry no label and only time the sequence.
                    if (gridCounts[0][0] < 90) {
                        gridCounts[0][0] += 10;
                    }
                    if (gridCounts[0][0] == 90 && gridCounts[1][0] < 90) {
                        gridCounts[1][0] += 10;
                    }
                    if (gridCounts[1][0] == 90 && gridCounts[2][0] < 90) {
                        gridCounts[2][0] += 10;
                    }
                    if (gridCounts[2][0] == 90 && gridCounts[3][0] < 100) {
                        gridCounts[3][0] += 10;
                    }
                    if (gridCounts[3][0] == 100 && gridCounts[4][0] < 100) {
                        gridCounts[4][0] += 10;
                    }
                    if (gridCounts[4][0] == 100 && gridCounts[5][0] < 100) {
                        gridCounts[5][0] += 10;
                    }
                    // After the last row arrives, 15 paints of random digits come before the real
                    // numbers. The first value shown is killedSoldiers minus gold, and resultText
                    // starts 8 pixels right of row 2, at x 98 once that row has stopped.
                    if (gridCounts[5][0] == 100) {
                        if (fxTicks < 15) {
                            fxTicks++;
                            drawRandomDigits(graphics, 90, 40, 13);
                            drawRandomDigits(graphics, 90, 70, 13);
                            drawRandomDigits(graphics, 100, 166, 13);
                        } else {
                            drawNumber(graphics, 90, 40, 13, killedSoldiers - gold);
                            drawNumber(graphics, 90, 70, 13, killedLeaders);
                            drawNumber(graphics, 100, 166, 13, gainAmount);
                            graphics.setFont(Font.getFont(0, 0, 8));
                            drawTextSpaced(graphics, 0, false, resultText, scrollX + gridCounts[2][0] + 8, 100, 16, 15, 3);
                        }
                    }
                    graphics.setFont(Font.getFont(0, 0, 0));
                    graphics.setColor(225, 255, 255);
                    graphics.drawString("伤亡士兵", scrollX + gridCounts[0][0], 40, 0x10 | 8);
                    graphics.drawString("消灭士兵", scrollX + gridCounts[1][0], 70, 0x10 | 8);
                    graphics.drawString("消灭首领", scrollX + gridCounts[2][0], 100, 0x10 | 8);
                    graphics.drawString("获得金钱数", scrollX + gridCounts[4][0] - 10, 166, 0x10 | 8);
                    break;
                case 19:
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("游戏失败", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
                    break;
                case 39:
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(255, 255, 255);
                    graphics.drawString("加载中...", screenWidth / 2, 160, Graphics.HCENTER | Graphics.TOP);
                    break;
                case 54:
                    // Nothing is drawn until loaded is set. Layer order matters: backdrops, then
                    // bottomPanel, then battlefield, then the counts, edge gradient and bar on
                    // top, so later layers hide earlier ones.
                    if (loaded) {
                        for (int i = 0; i < 4; i++) {
                            graphics.drawImage(backdropImages[0], bgOffsets[i] / 2, 7, 4 | 0x10);
                        }
                        for (int i = scrollX / 16; i < scrollX / 16 + 12; i++) {
                            graphics.drawImage(backdropImages[2], i * 16, 42, 4 | 0x10);
                        }
                        for (int i = 0; i < 3; i++) {
                            graphics.drawImage(backdropImages[1], scrollX + i * 60, 42, 4 | 0x20);
                        }
                        bottomPanel.paint(graphics);
                        battlefield.paint(graphics);
                        drawNumber(graphics, scrollX + 10 - 5, 10, 15, enemyHp);
                        drawNumber(graphics, scrollX + 110, 10, 15, enemyHp2);
                        for (int i = 0; i < 11; i++) {
                            graphics.setColor(16 * i);
                            graphics.fillRect(scrollX + 8 * i, screenHeight - 68, 8, 68);
                            graphics.fillRect(scrollX + screenWidth - 8 * i - 8, screenHeight - 68, 8, 68);
                        }
                        eraseCursor(graphics);
                        graphics.drawImage(buttonImages[2], scrollX + baseX, screenHeight - 60, 0x10 | 1);
                        drawSideCharacters(graphics);
                        graphics.drawImage(leftPortrait, scrollX + 33, screenHeight - 20, 0x10 | 1);
                        graphics.drawImage(powerIconSmall, scrollX + 142, screenHeight - 20, 0x10 | 1);
                        graphics.setColor(15719936);
                        graphics.fillRect(scrollX + 40, screenHeight - 17, 100, 5);
                        graphics.setColor(16711422);
                        graphics.fillRect(scrollX + 40, screenHeight - 16, 100, 3);
                        graphics.setColor(16648466);
                        graphics.fillRect(scrollX + 40, screenHeight - 16, progress, 3);
                        drawPanelShadow(graphics, 4, 1, scrollX + 0, 152, false);
                        // commandMode 3 names actionRoll 0 to 3 in white, and commandMode 4 names
                        // levelIndex 1 to 4 in red. Values outside those ranges leave only the
                        // banner image.
                        if (commandMode == 3) {
                            drawPanelShadow(graphics, 4, 1, scrollX + 0, 152, true);
                            graphics.setColor(255, 255, 255);
                            graphics.drawImage(interruptImage, scrollX + screenWidth / 2, screenHeight - 50, 0x10 | 1);
                            switch (actionRoll) {
                                case 0:
                                    graphics.drawString("强力攻击", scrollX + screenWidth / 2, screenHeight - 44, 0x10 | 1);
                                    break;
                                case 1:
                                    graphics.drawString("圣愈术", scrollX + screenWidth / 2, screenHeight - 44, 0x10 | 1);
                                    break;
                                case 2:
                                    graphics.drawString("极限防御", scrollX + screenWidth / 2, screenHeight - 44, 0x10 | 1);
                                    break;
                                case 3:
                                    graphics.drawString("战争咆哮", scrollX + screenWidth / 2, screenHeight - 44, 0x10 | 1);
                                    break;
                                default:
                                    break;
                            }
                        } else if (commandMode == 4) {
                            drawPanelShadow(graphics, 4, 1, scrollX + 0, 152, true);
                            graphics.setColor(255, 0, 0);
                            graphics.drawImage(interruptImage, scrollX + screenWidth / 2, screenHeight - 50, 0x10 | 1);
                            switch (levelIndex) {
                                case 1:
                                    graphics.drawString("风车轮舞", scrollX + screenWidth / 2, screenHeight - 44, 0x10 | 1);
                                    break;
                                case 2:
                                    graphics.drawString("树藤缠绕", scrollX + screenWidth / 2, screenHeight - 44, 0x10 | 1);
                                    break;
                                case 3:
                                    graphics.drawString("疾速杀阵", scrollX + screenWidth / 2, screenHeight - 44, 0x10 | 1);
                                    break;
                                case 4:
                                    graphics.drawString("火龙腾渊", scrollX + screenWidth / 2, screenHeight - 44, 0x10 | 1);
                                    break;
                                default:
                                    break;
                            }
                        }
                        // This is the same once-only skill explanation as on the battle screen,
                        // but without the arrow images and 5 pixels higher.
                        if (helpShown2 == 0 && progress >= 100 && resumeState == 1) {
                            drawPanelShadow(graphics, 3, 3, scrollX + 18, 12, true);
                            drawPanelShadow(graphics, 4, 1, scrollX + 0, 152, true);
                            graphics.setColor(255, 255, 255);
                            graphics.drawString(skillNames[actionKind][0], scrollX + screenWidth / 2, screenHeight - 44, 0x10 | 1);
                            drawTextSpaced(graphics, 0, false, skillNames[actionKind][1], scrollX + 38, 20, 15, 20, 8);
                        }
                    }
                    break;
                case 98:
                    // help pages over the map with a blinking cursor
                    if (cooldown >= 1) {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        // animFrame cycles 0 to 3, and animFrame / 2 picks cell 0 or 1, each held
                        // for two paints. Shifting the image left by 16 times that cell inside a
                        // 16x16 clip shows one cell of a two-cell strip at the cursor's map
                        // position.
                        animFrame++;
                        if (animFrame >= 4) {
                            animFrame = 0;
                        }
                        graphics.setClip(cursorXs[cursor - 1] - 3, cursorYs[cursor - 1] - 2, 16, 16);
                        graphics.drawImage(backgroundImage, cursorXs[cursor - 1] - 16 * (animFrame / 2) - 3, cursorYs[cursor - 1] - 2, 0x10 | 4);
                        // The clip must be reset, or the bar, panels and text drawn next would be
                        // cut down to the 16x16 cursor box.
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(bottomBar, 3, 152, 0x20 | 4);
                        drawPanelShadow(graphics, 4, 1, scrollX + 0, 152, false);
                        drawPanelShadow(graphics, 4, 3, scrollX + 0, 12, true);
                        // Only pages 1 to 3 have text; any larger cooldown shows just the continue
                        // prompt. With cooldown 0 the screen comes from drawScreen instead.
                        switch (cooldown) {
                            case 1:
                                graphics.setColor(255, 255, 255);
                                drawTextSpaced(graphics, 0, false, "中间键或5键确认，右软键返回，左软键调出系统菜单。", 15, 20, 16, 20, 10);
                                drawTextSpaced(graphics, 0, false, "在城镇中可选择移动光标来向各据点移动。", 15, 80, 16, 20, 10);
                                break;
                            case 2:
                                graphics.setColor(255, 255, 255);
                                drawTextSpaced(graphics, 0, false, "在商店中，上下键调整商品的数量，左右键调整商品的种类。", 15, 20, 16, 20, 10);
                                drawTextSpaced(graphics, 0, false, "在征兵处中，上下键调整招募士兵的数量。", 15, 80, 16, 20, 10);
                                break;
                            case 3:
                                graphics.setColor(255, 255, 255);
                                drawTextSpaced(graphics, 0, false, "在阵形菜单中可以选择使用的阵形。", 15, 20, 16, 20, 10);
                                drawTextSpaced(graphics, 0, false, "在战略设定菜单中可以查看自己的状态。", 15, 60, 16, 20, 10);
                                drawTextSpaced(graphics, 0, false, "在道具菜单中可以装备和卸下道具。", 15, 100, 16, 20, 10);
                                break;
                            default:
                                break;
                        }
                        graphics.setColor(255, 0, 128);
                        graphics.drawString("按中间键或5键继续", scrollX + screenWidth / 2, screenHeight - 44, 0x10 | 1);
                        break;
                    }
                    drawScreen(graphics);
                    break;
                case 100:
                    // The three blocks act by drawing order. From fadeTimer 30 to 69 the screen is
                    // white, but a loaded splash image replaces that white. From 60 on, the black
                    // loading screen covers everything, so 60 to 69 already show loading.
                    if (fadeTimer >= 30 && fadeTimer < 70) {
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                    }
                    if (splashImage != null) {
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(splashImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    if (fadeTimer >= 60) {
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        graphics.setColor(255, 255, 255);
                        graphics.drawString("加载中...", screenWidth / 2, 160, Graphics.HCENTER | Graphics.TOP);
                    }
                    break;
                case 101:
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    if (titleImage != null) {
                        graphics.drawImage(titleImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                    } else {
                        // The title image is loaded by the first paint that finds it missing, so
                        // that frame shows only black. If the load throws, the handler prints it
                        // and the next paint tries again.
                        titleImage = Image.createImage("/title.png");
                    }
                    // Because of the post-increment, the arrow offset runs 1, 2, 3, 0 and repeats,
                    // bobbing the arrow by up to 3 pixels.
                    if (animFrame2++ >= 3) {
                        animFrame2 = 0;
                    }
                    if (arrowImages[0] != null) {
                        graphics.drawImage(arrowImages[0], screenWidth - 10, screenHeight - 12 + animFrame2, 0x10 | 4);
                    }
                    graphics.setColor(185, 89, 10);
                    // loadStep counts up to 20 and wraps to 0. The prompt is drawn while it is 0
                    // to 10, so it shows for 11 of every 21 paints. The same counter also drives
                    // the battle loading ring.
                    loadStep++;
                    if (loadStep > 20) {
                        loadStep = 0;
                    }
                    if (loadStep <= 10) {
                        drawOutlinedText(graphics, "按键开始游戏", screenWidth / 2 - 45, screenHeight / 2 + 30, 16777215, 0);
                    }
                    break;
                case 102:
                    paintPage(graphics);
                    break;
                case 103:
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    drawPanel(graphics, 1, 3, 52, 40, true);
                    dialog2.paint(graphics);
                    break;
                case 104:
                    // Resets the counter shared with the title blink and the battle loading ring.
                    loadStep = 0;
                    graphics.setColor(185, 89, 10);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(titleImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                    drawPanel(graphics, 1, 3, 52, 39, true);
                    dialog2.paint(graphics);
                    if (overlayPanel != null) {
                        overlayPanel.paint(graphics);
                    }
                    // Requests another paint from inside paint, so this screen redraws
                    // continuously while the state stays 104.
                    repaint();
                    break;
                case 105:
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    drawPanel(graphics, 1, 3, 52, 40, true);
                    dialogPanel.paint(graphics);
                    break;
                case 120:
                case 125:
                    // story text scrolling up, or the opening curtain effect
                    graphics.setFont(Font.getFont(0, 1, 8));
                    // confirmQuit selects the scrolling story. The text top is screenHeight -
                    // blinkCounter, so raising blinkCounter moves it up; for example, blinkCounter
                    // 48 on a 208-high screen puts it at y 160. A black band then masks the top
                    // and the image is drawn over it, hiding lines that scroll too high.
                    if (confirmQuit) {
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        graphics.setColor(255, 255, 255);
                        // States 120 and 125 share all of this code and differ only in which story
                        // text is assigned.
                        if (state == 120) {
                            introText = "召唤者萨菲洛斯在战斗之后失踪了，而亚丁传来了爷爷的消息，全国各地都发生了叛乱，费奥雷又踏上了征途，揭开整个历史的一角。";
                        } else {
                            introText = "众神之战的真相淹没在历史的洪流之中，人类背弃了他的创造者却迎来了发展的黄金时代，成为了陆地上的统治者，但是战争的阴影一直笼罩在人类国度之上，无休止的征伐预示着新时代的来临。费奥雷是瓦尔德尼尔家族卢温公爵的孙子，在亚丁游历的他得知领地古鲁丁发生了叛乱，立即带领自己的侍从们回到了家乡.......";
                        }
                        drawTextSpaced(graphics, 0, false, introText, 15, screenHeight - blinkCounter, 16, 20, 10);
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, -30, screenWidth, blinkY / 2 + 20);
                        graphics.drawImage(backImage, screenWidth / 2, screenHeight / 2 - 30, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        // The curtain bars are blinkY / 2 high, one from y -30 and one from the
                        // bottom. On a 208-high screen with blinkY 208, the top bar covers -30 to
                        // 74 and the bottom one 74 to 178. They meet at the image's centre line,
                        // 74, and hide it completely; a smaller blinkY opens them.
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(backImage, screenWidth / 2, screenHeight / 2 - 30, Graphics.HCENTER | Graphics.VCENTER);
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, -30, screenWidth, blinkY / 2);
                        graphics.fillRect(0, screenHeight - blinkY / 2 - 30, screenWidth, blinkY / 2);
                        graphics.setColor(0, 255, 0);
                    }
                    // Anchored bottom-right, so it sits in the screen corner whatever its size.
                    // buttonImages2 has no initial array, so it must be assigned before either
                    // state is painted.
                    graphics.drawImage(buttonImages2[1], screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
                    break;
                default:
                    break;
            }
            // Restores the small font for the next frame. This step is skipped when an exception
            // jumps to the handler.
            graphics.setFont(smallFont);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        long elapsed = System.currentTimeMillis() - startTime;
    }

    /**
     * Horizontal view offset added to most battle-screen x positions. The tutorial hints fire only
     * at exact values of it.
     */
    public int scrollX = 0;
    public int attackType = 0;
    public int phase = 0;
    public static int baseX;
    /**
     * Starts at 1, the first value the commandMode 4 banner has a name for.
     */
    public int levelIndex = 1;
    public boolean addedSoldiers = false;
    public boolean slowScroll = false;
    public boolean attackMode = false;
    public boolean loaded = false;
    public BattleLayer battlefield;
    public BattleLayer bottomPanel;
    public int leftFormation;
    /**
     * These offsets are halved when drawn, giving backdrop copies 60 pixels apart.
     */
    public int[] bgOffsets = {0, 120, 240, 360};

}
