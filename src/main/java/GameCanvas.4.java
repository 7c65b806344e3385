/*
 * Routes every key press of a MIDP canvas through a two-level state machine: the static byte state
 * picks the screen, and on camp screen 98 the static state1 picks a sub-screen. Handlers mostly
 * change shared fields, such as cursors, amounts, gold, bonusCount, inventory, equipment and
 * formation values, and then switch state, leaving the drawing to repaint(). Three menus are built
 * as IconGrid dialogs, and the menu states pass each key to the dialog before reading its focus
 * index. The static label arrays are rewritten in place so that the music item matches soundOn
 * whenever a menu is rebuilt.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Progress, shop and inventory data are static, so every instance shares them and they outlive any
 * single canvas; per-screen and battle flags are instance fields.
 */
public class GameCanvas
        extends Canvas
        implements Runnable {
    public GameMidlet midlet;
    /**
     * Index 4 is the music label. The main-menu code overwrites it with the on or off text before
     * each rebuild and on each toggle, so the contents change even though the array reference is
     * final.
     */
    public static final String[] mainMenuItems = {
        "新的故事", "继续旅程", "游戏帮助", "关于游戏", "音乐-开", "退出游戏"
    };
    /**
     * Shared by the camp pause menu in dialog2 and the battle pause menu in dialogPanel. Index 3
     * is the music label, kept in step with soundOn by every handler that builds or toggles these
     * menus.
     */
    public static final String[] pauseMenuItems = {
        "继续游戏", "回主界面", "游戏帮助", "音乐-开", "退出游戏"
    };
    /**
     * Order matters. The camp-menu confirm maps focus 0 to strategy, 1 to recruiting (state1 4), 2
     * to the shop (state1 3), 3 back to the map and 4 to saving. Chapters without a shop skip
     * indices 1 and 2.
     */
    public static final String[] campMenuItems = {
        "战略设定", "征兵处", "商店", "移动", "存档"
    };
    public static final String[] optionMenuItems = {
        "保存并退出", "音效：", "帮助信息", "返回游戏"
    };
    public static final String[] itemActions = {
        "使用", "丢弃"
    };
    public static final String[] buyActions = {
        "买进", "取消"
    };
    public static final String[] confirmLabels = {
        "卖出", "取消"
    };
    /**
     * Current screen, and the value keyPressed switches on first. It starts at 100, which has no
     * branch in keyPressed, so key presses change nothing but keyCode and hashPressed until other
     * code moves it on.
     */
    public static byte state = 100;
    /**
     * Screen that state 102 returns to on -7. Every path into 102 sets it, and leaving the stage
     * result screen sets it to 15.
     */
    public byte lastScreen;
    /**
     * Records which play state, 11 or 54, opened the pause menu, so that state 105 can return
     * there; any other value makes its return branches do nothing.
     */
    public byte previousState;
    public boolean running = true;
    public boolean paused;
    /**
     * While true, keyPressed only records keyCode and ignores the press; the new-game and continue
     * paths set it back to false.
     */
    public boolean active;
    /**
     * Set when code 35 (Canvas.KEY_POUND) arrives in any state; nothing in this handler clears it.
     */
    public boolean hashPressed;
    /**
     * Opened when screen 101 builds the main menu, but only if resourcesLoaded is false.
     */
    public static PakFile oePak;
    /**
     * Replaced with a fresh /mo.pak each time the stage result screen is confirmed.
     */
    public static PakFile battleData;
    public static int screenWidth;
    /**
     * Every stop path calls stop(), then close(), then sets this to null, so a null check tells
     * whether a player still exists.
     */
    public static Player midiPlayer;
    public InputStream midiStream;
    public Random random = new Random();
    public static Image titleImage;
    public int menuIndex;
    public IconGrid dialog2;
    /**
     * Price per unit in bonusCount, indexed like inventory. The shop cycles selectedUnit through 0
     * to 7, so buying and selling use only the first eight prices.
     */
    public static int[] unitCosts = {
        50, 300, 1000, 2200, 80, 400, 1500, 2200,
        500, 1000, 1, 1, 1, 1, 1, 1, 1
    };
    /**
     * Shared by the shop and the equipment screen, and reset to 0 when either is entered.
     */
    public static int selectedUnit;
    /**
     * Signed count being traded: positive buys or recruits, and negative sells in the shop.
     */
    public static int amount;
    public static int lastAmount;
    /**
     * Upper bound for amount. It is set from bonusCount on entering the shop and on each raise
     * while recruiting.
     */
    public static int maxAmount;
    /**
     * Gives the camp sub-screens two-step actions: the first confirm sets it, the second performs
     * the action, and -7 or cursor moves clear it.
     */
    public static boolean confirmPending;
    /**
     * Campaign progress. It gates which map positions cursor2 may reach, and at 14 the stage
     * result screen leads to screen 120 instead of 13.
     */
    public static int stageId = 1;
    /**
     * 1-based chapter used as shopAvailable[chapter - 1], so it must stay in 1..9. Confirming on
     * the map copies cursor2 into it.
     */
    public static int chapter = 1;
    /**
     * Map cursor in 1..9, moved only along the paths coded in the map navigation branch.
     */
    public static int cursor2 = 1;
    /**
     * Sub-screen of camp state 98: 0 map, 2 camp menu, 3 shop, 4 recruiting, 5 strategy, 6 save,
     * 7, 8 equipment and 9 formation.
     */
    public static int state1 = 0;
    // per chapter: whether the camp menu offers recruiting and the shop
    public static final boolean[] shopAvailable = {true, true, false, true, false, true, false, true, true};
    /**
     * Lowest focus the camp menu's up key stops at; every assignment in this handler sets it to 0.
     */
    public int menuStart;
    public int commandSlot;
    public int menuIndex2;
    public int lastState;
    /**
     * Checked in state 11, where a value of exactly 100 enables actionKind cycling and any value
     * of 100 or more sets helpShown2.
     */
    public int cursor;
    public boolean paused2;
    public boolean resourcesLoaded = true;
    /**
     * Item counts of 18 bytes each, so each count lies in -128..127. Index 17 is the marker for an
     * empty equipment slot.
     */
    public static byte[] inventory = new byte[18];
    /**
     * Holds the inventory index equipped in each slot, with its length taken from equipSlots. The
     * equip code writes slots 0 to 2, so it needs at least three, and entries start at 0 until
     * unequipping stores 17.
     */
    public static byte[] equipIndices = new byte[((GameCanvas) null).equipSlots];
    public IconGrid dialogPanel;
    public int keyCode;
    public boolean inBattle;
    public boolean soundOn = true;
    /**
     * Formation 0..3 on a two-by-two grid, where keys 4/6 step by one and keys 2/8 step by two.
     */
    public int formationIndex;
    /**
     * Battle scroll offset, moved in steps of 8 by the state 11 confirm key and reset to 0 on
     * leaving a stage.
     */
    public int scrollX = 0;
    public int attackType = 0;
    public int phase = 0;
    /**
     * Set after one special item is used with key 2, and blocks further uses until other code
     * clears it.
     */
    public boolean actionDone = false;
    public boolean loaded = false;
    public boolean helpShown = false;
    /**
     * While nonzero, map confirm presses are counted up to reset it instead of acting.
     */
    public int cooldown = 0;
    /**
     * Cycled by keys in state 11 through 0, 1, 2 and 4; the key handlers never leave it at 3.
     */
    public int actionKind = 0;
    /**
     * Set to 2 around saveGame(); after loadGame(), a value of 2 decides that play resumes in the
     * camp.
     */
    public int loadMode = 0;
    /**
     * First half of the two-step exit from screens 120 and 125.
     */
    public boolean confirmQuit = false;
    /**
     * Tutorial progress: 1 moves to 2 when commandSlot is 6, and 2 goes back to 0 when lastState
     * is 104.
     */
    public int tutorialPhase = 0;
    public int blinkCounter = 0;
    /**
     * Reset to 208 whenever screen 120 or 125 is left.
     */
    public int blinkY = 208;
    /**
     * Six rows of two counters, all zeroed when the stage result screen is confirmed.
     */
    public int[][] gridCounts = new int[6][2];
    public byte fxTicks;
    /**
     * Starts at 100 and is restored to 100 by a new game; recruiting caps it at 9999.
     */
    public int gold = 100;
    /**
     * Together with playerFlag, set by the formation choice. The defaults 6 and 2 equal formation
     * 1, and every formation's pair sums to 8.
     */
    public int attackPower = 6;
    public int playerFlag = 2;
    /**
     * Reused by several screens: recruiting uses 1..4 to select the ones, tens, hundreds or
     * thousands step, and screen 102 uses it as a counter from 0.
     */
    public int digitPlace = 3;
    /**
     * Currency spent in the shop at unitCosts prices and converted one-for-one into gold when
     * recruiting.
     */
    public int bonusCount = 0;
    /**
     * The state 11 confirm acts only while this is 1 and then sets it to 2. Opening the pause menu
     * sets it to 1, and resuming from that menu sets it to 2.
     */
    public int resumeState = 2;
    /**
     * Once set to 1, it turns off the actionKind cycling bound to the direction keys and keys 4
     * and 6 in state 11.
     */
    public byte helpShown2 = 0;

    /**
     * MIDP calls this for each press. Digit keys arrive as 48-57 (Canvas.KEY_NUM0 to KEY_NUM9),
     * and each negative code is handled together with a digit key: -1 with 2, -2 with 8, -3 with
     * 4, -4 with 6 and -5 with 5. In menus, -6 opens a pause menu or selects, and -7 backs out.
     * Many branches only change fields and rely on a later paint to show the result.
     */
    public void keyPressed(int kc) {
        // Stored before the active check so that the last key is recorded even while input is
        // blocked.
        keyCode = kc;
        if (active) {
            return;
        }
        if (kc == 35) {
            hashPressed = true;
        }
        switch (state) {
            case 11:
                switch (kc) {
                    // Opens the battle pause menu only while inBattle, recording 11 as the state
                    // to return to.
                    case -6: {
                        if (inBattle) {
                            if (soundOn) {
                                pauseMenuItems[3] = "音乐-开";
                            } else {
                                pauseMenuItems[3] = "音乐-关";
                            }
                            // Rebuilt on each opening so that the music label just written at
                            // index 3 is shown.
                            dialogPanel = new IconGrid(null, pauseMenuItems, 23, 22, pauseMenuItems.length, 1, 80);
                            dialogPanel.alignment = 1;
                            dialogPanel.centerVertically();
                            System.out.println("mm");
                            state = 105;
                            previousState = 11;
                            resumeState = 1;
                            repaint();
                        }
                        break;
                    }
                    case -5:
                    case 53: {
                        if (resumeState == 1) {
                            resumeState = 2;
                            // Order matters: with commandSlot 6 and lastState 104 in one press,
                            // the tutorial goes from phase 1 to 2 and then straight to 0.
                            if (tutorialPhase == 1 && commandSlot == 6) {
                                tutorialPhase = 2;
                            }
                            if (lastState == 104 && tutorialPhase == 2) {
                                tutorialPhase = 0;
                            }
                            // Phase 0 moves forward 8 per press. Phase 2 steps back 8 only from
                            // exactly screenWidth*2+20, for example 372 when screenWidth is 176,
                            // and leaves any other offset alone.
                            switch (phase) {
                                case 0: {
                                    scrollX += 8;
                                    break;
                                }
                                case 2: {
                                    if (scrollX == screenWidth * 2 + 20) {
                                        scrollX -= 8;
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                            // The first such press with cursor at 100 or more switches off the
                            // actionKind cycling for the rest of play.
                            if (helpShown2 == 0 && cursor >= 100) {
                                helpShown2 = 1;
                            }
                        }
                        repaint();
                        return;
                    }
                    case -4: {
                        // Cycles upward with wrap and skips 3: 2 becomes 3 and then 4, and 4
                        // becomes 5 and wraps to 0. It is active only while helpShown2 is 0 and
                        // cursor is exactly 100.
                        if (helpShown2 == 0 && cursor == 100) {
                            actionKind++;
                            if (actionKind > 4) {
                                actionKind = 0;
                            }
                            if (actionKind == 3) {
                                actionKind = 4;
                            }
                            repaint();
                        }
                        break;
                    }
                    case -3: {
                        // Same cycle downward: 4 becomes 3 and then 2, and 0 becomes -1 and wraps
                        // to 4.
                        if (helpShown2 == 0 && cursor == 100) {
                            actionKind--;
                            if (actionKind < 0) {
                                actionKind = 4;
                            }
                            if (actionKind == 3) {
                                actionKind = 2;
                            }
                            repaint();
                        }
                        break;
                    }
                    case 49: {
                        // Keys 1, 4 and 7 pass 0, 1 and 2, and keys 3, 6 and 9 pass 3, 4 and 5,
                        // giving one index per button in the keypad's left and right columns.
                        onDigitButton(0);
                        break;
                    }
                    case 50: {
                        // use one of the two special items, picking at random when both are held
                        if (!actionDone) {
                            // With both items held, nextInt() % 2 is -1, 0 or 1, and Math.abs
                            // folds it to 0 or 1, so each item has an even chance. The break
                            // leaves the key switch, so the single-item checks below are skipped.
                            if (inventory[8] > 0 && inventory[9] > 0) {
                                actionDone = true;
                                switch (Math.abs(random.nextInt() % 2)) {
                                    case 0: {
                                        attackType = 0;
                                        inventory[8]--;
                                        break;
                                    }
                                    case 1: {
                                        attackType = 1;
                                        inventory[9]--;
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                break;
                            }
                            // Otherwise the one item held is used. With neither held, nothing
                            // happens and actionDone stays false.
                            if (inventory[8] > 0 && inventory[9] == 0) {
                                actionDone = true;
                                attackType = 0;
                                inventory[8]--;
                            } else if (inventory[8] == 0 && inventory[9] > 0) {
                                actionDone = true;
                                attackType = 1;
                                inventory[9]--;
                            }
                        }
                        break;
                    }
                    case 51: {
                        onDigitButton(3);
                        break;
                    }
                    case 52: {
                        if (helpShown2 == 0 && cursor == 100) {
                            actionKind--;
                            if (actionKind < 0) {
                                actionKind = 4;
                            }
                            if (actionKind == 3) {
                                actionKind = 2;
                            }
                            repaint();
                            break;
                        }
                        // When cycling is not active, key 4 acts as a keypad button like the other
                        // digits.
                        onDigitButton(1);
                        break;
                    }
                    case 54: {
                        if (helpShown2 == 0 && cursor == 100) {
                            actionKind++;
                            if (actionKind > 4) {
                                actionKind = 0;
                            }
                            if (actionKind == 3) {
                                actionKind = 4;
                            }
                            repaint();
                            break;
                        }
                        // Key 6 falls back to a keypad button in the same way.
                        onDigitButton(4);
                        break;
                    }
                    case 55: {
                        onDigitButton(2);
                        break;
                    }
                    case 57: {
                        onDigitButton(5);
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 14: {
                // Any key closes the dialog shown on this screen.
                closeDialog();
                break;
            }
            case 15: {
                switch (kc) {
                    case -5:
                    case 53: {
                        // Images are dropped and System.gc() is requested before /mo.pak is
                        // opened, so the old graphics can be reclaimed before the new data is
                        // read.
                        releaseMapImages();
                        releaseMenuImages();
                        releaseSceneImages();
                        releaseUnitImages();
                        System.gc();
                        helpShown = false;
                        menuIndex2 = 0;
                        battleData = new PakFile("/mo.pak", true);
                        scrollX = 0;
                        fxTicks = 0;
                        // Clears every counter; the inner bound reads row 0's length, and the
                        // field initializer gave every row length 2.
                        for (int row = 0; row < gridCounts.length; row++) {
                            for (int col = 0; col < gridCounts[0].length; col++) {
                                gridCounts[row][col] = 0;
                            }
                        }
                        // Reaching stageId 14 leads to screen 120 and restarts stageId at 1; any
                        // other stage leads to screen 13.
                        if (stageId == 14) {
                            state = 120;
                            stageId = 1;
                        } else {
                            state = 13;
                        }
                        lastScreen = 15;
                        repaint();
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 19: {
                // Images are released on any key here, before the key is checked, but only confirm
                // restarts the campaign at stage 1, chapter 1 and moves to screen 39.
                releaseMapImages();
                releaseMenuImages();
                releaseSceneImages();
                releaseUnitImages();
                switch (kc) {
                    case -5:
                    case 53: {
                        helpShown = false;
                        menuIndex2 = 0;
                        stageId = 1;
                        chapter = 1;
                        cursor2 = 1;
                        state = 39;
                        repaint();
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 54: {
                switch (kc) {
                    case -6: {
                        // Same pause menu as in state 11, gated on loaded instead of inBattle, and
                        // recording 54 as the state to return to.
                        if (loaded) {
                            if (soundOn) {
                                pauseMenuItems[3] = "音乐-开";
                            } else {
                                pauseMenuItems[3] = "音乐-关";
                            }
                            dialogPanel = new IconGrid(null, pauseMenuItems, 23, 22, pauseMenuItems.length, 1, 80);
                            dialogPanel.alignment = 1;
                            dialogPanel.centerVertically();
                            System.out.println("mm");
                            state = 105;
                            previousState = 54;
                            resumeState = 1;
                            repaint();
                        }
                        break;
                    }
                    case -5:
                    case 53: {
                        // Confirm is ignored on this screen and returns without a repaint.
                        return;
                    }
                    case 49: {
                        onDigitButton(0);
                        break;
                    }
                    case 51: {
                        onDigitButton(3);
                        break;
                    }
                    case 52: {
                        onDigitButton(1);
                        break;
                    }
                    case 54: {
                        onDigitButton(4);
                        break;
                    }
                    case 55: {
                        onDigitButton(2);
                        break;
                    }
                    case 57: {
                        onDigitButton(5);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 98: {
                // camp screens, one per value of state1
                switch (state1) {
                    case 0: {
                        // map navigation
                        switch (kc) {
                            case -6: {
                                openCampPauseMenu();
                                break;
                            }
                            case -5:
                            case 53: {
                                // Each press while cooldown is nonzero is swallowed and counts it
                                // up, resetting it past 3: from 1, three presses bring it back to
                                // 0 and the fourth press acts.
                                if (cooldown > 0) {
                                    cooldown++;
                                    if (cooldown > 3) {
                                        cooldown = 0;
                                    }
                                    break;
                                }
                                // Confirming on the current chapter, unless it is chapter 1, opens
                                // the camp menu directly. Otherwise the cursor's chapter becomes
                                // current, and isBattlePending() chooses between the menu and a
                                // battle.
                                if (chapter == cursor2 && chapter != 1) {
                                    if (!shopAvailable[chapter - 1]) {
                                        menuStart = 0;
                                    } else {
                                        menuStart = 0;
                                    }
                                    state1 = 2;
                                    menuIndex = 0 + menuStart;
                                    break;
                                }
                                chapter = cursor2;
                                if (!isBattlePending()) {
                                    if (!shopAvailable[chapter - 1]) {
                                        menuStart = 0;
                                    } else {
                                        menuStart = 0;
                                    }
                                    state1 = 2;
                                    menuIndex = 0 + menuStart;
                                    break;
                                }
                                // With a battle pending, these stage and chapter pairs go to state
                                // 11, and every other case goes to state 99.
                                if (stageId > 3 && chapter == 3 || stageId > 5 && chapter == 5 || stageId > 7 && chapter == 7) {
                                    state = 11;
                                    break;
                                }
                                state = 99;
                                break;
                            }
                            case -4:
                            case 54: {
                                // Steps one place along the path 9, 8, 6, 4, 2, 1. The first if is
                                // separate from the else-if chain, but 2 becomes 1, which the
                                // chain does not match, so each press moves one step. Stage 10
                                // turns 6 into 8, and stage 11 turns 1 into 2.
                                if (cursor2 == 2) {
                                    cursor2 = 1;
                                }
                                if (cursor2 == 4) {
                                    cursor2 = 2;
                                } else if (cursor2 == 6) {
                                    cursor2 = 4;
                                } else if (cursor2 == 8) {
                                    cursor2 = 6;
                                } else if (cursor2 == 9) {
                                    cursor2 = 8;
                                }
                                if (stageId == 10 && cursor2 == 6) {
                                    cursor2 = 8;
                                }
                                if (stageId == 11 && cursor2 == 1) {
                                    cursor2 = 2;
                                }
                                break;
                            }
                            case -3:
                            case 52: {
                                // Steps the other way along 1, 2, 4, 6, 8, 9. Moving to 2 needs
                                // stageId above 1, to 4 needs 4, to 6 needs 6, and to 8 or 9 needs
                                // 8. The two chains run in turn, so with stageId 8 at 6 the first
                                // gives 8 and the second leaves it. Stage 13 keeps the cursor off
                                // 8.
                                if (cursor2 == 8 && stageId >= 8) {
                                    cursor2 = 9;
                                } else if (cursor2 == 6 && stageId >= 8) {
                                    cursor2 = 8;
                                }
                                if (cursor2 == 4 && stageId >= 6) {
                                    cursor2 = 6;
                                } else if (cursor2 == 2 && stageId >= 4) {
                                    cursor2 = 4;
                                } else if (cursor2 == 1 && stageId > cursor2) {
                                    cursor2 = 2;
                                }
                                if (stageId == 13 && cursor2 == 8) {
                                    cursor2 = 6;
                                }
                                break;
                            }
                            case -2:
                            case 56: {
                                // Advances from 1, 2, 4 or 6 to the next number if stageId is
                                // beyond the current position; for example, 2 to 3 needs stageId 3
                                // or more. After that, 8 is pulled to 6 and 9 to 8, and the stage
                                // rules send 7 to 6 in stage 13, 3 to 2 in stage 11 and 6 to 8 in
                                // stage 10.
                                if (cursor2 != 9 && cursor2 != 8 && cursor2 != 3 && cursor2 != 5 && cursor2 != 7 && stageId > cursor2) {
                                    cursor2++;
                                }
                                if (cursor2 == 8) {
                                    cursor2 = 6;
                                } else if (cursor2 == 9) {
                                    cursor2 = 8;
                                }
                                if (stageId == 13 && cursor2 == 7) {
                                    cursor2 = 6;
                                }
                                if (stageId == 11 && cursor2 == 3) {
                                    cursor2 = 2;
                                }
                                if (stageId == 10 && cursor2 == 6) {
                                    cursor2 = 8;
                                }
                                break;
                            }
                            case -1:
                            case 50: {
                                // Decrements except at 1 and 9, then corrects by where it landed.
                                // Leaving 6 lands on 5, which becomes 8 from stageId 8 or else 6.
                                // Leaving 4 lands on 3, which becomes 2. Leaving 8 lands on 7,
                                // which becomes 9 from stageId 9 or else 8. The moves 3 to 2, 5 to
                                // 4 and 7 to 6 are plain.
                                if (cursor2 != 1 && cursor2 != 9) {
                                    cursor2--;
                                }
                                if (cursor2 + 1 == 6) {
                                    if (stageId >= 8) {
                                        cursor2 = 8;
                                    } else {
                                        cursor2 = 6;
                                    }
                                } else if (cursor2 + 1 == 4) {
                                    cursor2 = 2;
                                } else if (cursor2 + 1 == 8) {
                                    if (stageId >= 9) {
                                        cursor2 = 9;
                                    } else {
                                        cursor2 = 8;
                                    }
                                }
                                if (stageId == 11 && cursor2 == 1) {
                                    cursor2 = 2;
                                }
                                if (stageId == 13 && cursor2 == 8) {
                                    cursor2 = 6;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 2: {
                        // camp menu
                        switch (kc) {
                            case -7: {
                                // -7 leaves the camp menu for the map.
                                state1 = 0;
                                break;
                            }
                            case -6: {
                                openCampPauseMenu();
                                break;
                            }
                            case -5:
                            case 53: {
                                switch (menuIndex) {
                                    case 0: {
                                        state1 = 5;
                                        menuIndex = 0;
                                        break;
                                    }
                                    case 1: {
                                        state1 = 4;
                                        // Recruiting starts with no amount and the ones digit
                                        // selected.
                                        amount = 0;
                                        confirmPending = false;
                                        digitPlace = 1;
                                        break;
                                    }
                                    case 2: {
                                        state1 = 3;
                                        amount = 0;
                                        confirmPending = false;
                                        selectedUnit = 0;
                                        // Sets how many of unit 0 bonusCount affords, for example
                                        // 1000 / 50 = 20. The per-press cost check in the shop
                                        // caps the amount for every unit.
                                        maxAmount = bonusCount / unitCosts[selectedUnit];
                                        break;
                                    }
                                    case 3: {
                                        state1 = 0;
                                        break;
                                    }
                                    case 4: {
                                        state1 = 6;
                                        confirmPending = false;
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                break;
                            }
                            case -2:
                            case 56: {
                                // Stops at the last item. In a chapter without a shop, moving down
                                // from 0 lands on 1 and jumps to 3, skipping recruiting and the
                                // shop.
                                if (menuIndex != campMenuItems.length - 1) {
                                    menuIndex++;
                                    if (!shopAvailable[chapter - 1] && menuIndex == 1) {
                                        menuIndex = 3;
                                    }
                                }
                                break;
                            }
                            case -1:
                            case 50: {
                                // Stops at menuStart. Without a shop, moving up from 3 lands on 2
                                // and jumps to 0.
                                if (menuIndex != 0 + menuStart) {
                                    menuIndex--;
                                    if (!shopAvailable[chapter - 1] && menuIndex == 2) {
                                        menuIndex = 0;
                                    }
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 3: {
                        // shop: a negative amount sells
                        switch (kc) {
                            case -7: {
                                // The first -7 cancels a pending confirmation, and a second leaves
                                // for the camp menu.
                                if (confirmPending) {
                                    confirmPending = false;
                                    break;
                                }
                                state1 = 2;
                                break;
                            }
                            case -6: {
                                openCampPauseMenu();
                                break;
                            }
                            case -5:
                            case 53: {
                                // Commits on the second press by adding amount to the unit's count
                                // and charging amount times its price. A negative amount removes
                                // units and refunds, so -2 of unit 1 returns 600.
                                if (!confirmPending) {
                                    confirmPending = true;
                                    break;
                                }
                                inventory[selectedUnit] += amount;
                                bonusCount -= amount * unitCosts[selectedUnit];
                                confirmPending = false;
                                amount = 0;
                                break;
                            }
                            case -4:
                            case 54: {
                                // Cycles through the eight priced units, wrapping from 7 to 0 and
                                // from 0 to 7, and clears amount because it was sized for the
                                // previous unit.
                                if (selectedUnit == 7) {
                                    selectedUnit = 0;
                                } else {
                                    selectedUnit++;
                                }
                                amount = 0;
                                break;
                            }
                            case -3:
                            case 52: {
                                if (selectedUnit == 0) {
                                    selectedUnit = 7;
                                } else {
                                    selectedUnit--;
                                }
                                amount = 0;
                                break;
                            }
                            case -2:
                            case 56: {
                                // Raises amount by one unless it has reached maxAmount, and undoes
                                // the step if the total price would exceed bonusCount. With price
                                // 300 and bonusCount 1000, amount stops at 3, because 4 would cost
                                // 1200.
                                if (amount != maxAmount) {
                                    amount++;
                                    if (bonusCount - amount * unitCosts[selectedUnit] < 0) {
                                        amount--;
                                    }
                                }
                                break;
                            }
                            case -1:
                            case 50: {
                                // Lowers toward zero, then below zero for selling, but only while
                                // amount plus the units held stays positive; with 2 units held,
                                // amount stops at -2.
                                if (amount > 0) {
                                    amount--;
                                } else if (amount <= 0 && amount + inventory[selectedUnit] > 0) {
                                    amount--;
                                }
                                lastAmount = amount;
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 4: {
                        // recruiting, digitPlace selects the digit being changed
                        switch (kc) {
                            case -7: {
                                if (confirmPending) {
                                    confirmPending = false;
                                    break;
                                }
                                state1 = 2;
                                break;
                            }
                            case -6: {
                                openCampPauseMenu();
                                break;
                            }
                            case -5:
                            case 53: {
                                // The first confirm needs a positive amount that keeps gold within
                                // 9999, and it only sets confirmPending; any other press transfers
                                // at once. The amount moves from bonusCount to gold one-for-one.
                                // Gold above 9999 is trimmed and the excess returned: 9900 plus
                                // 200 gives 10100, so 101 goes back and gold is 9999.
                                if (!confirmPending && amount > 0 && gold + amount <= 9999) {
                                    confirmPending = true;
                                    break;
                                }
                                bonusCount -= amount * 1;
                                gold += amount;
                                if (gold >= 10000) {
                                    bonusCount += (gold - 9999) * 1;
                                    gold = 9999;
                                }
                                confirmPending = false;
                                amount = 0;
                                break;
                            }
                            case -4:
                            case 54: {
                                // -4 and 6 move toward the ones digit, and -3 and 4 toward the
                                // thousands, clamped to 1..4.
                                digitPlace--;
                                if (digitPlace < 1) {
                                    digitPlace = 1;
                                }
                                break;
                            }
                            case -3:
                            case 52: {
                                digitPlace++;
                                if (digitPlace > 4) {
                                    digitPlace = 4;
                                }
                                break;
                            }
                            case -2:
                            case 56: {
                                // maxAmount is refreshed from bonusCount on every raise, and a
                                // step is added only if the result stays within it. With 250 and
                                // the hundreds digit, amount goes 0, 100, 200 and then stays.
                                maxAmount = bonusCount / 1;
                                switch (digitPlace) {
                                    case 1: {
                                        if (amount <= maxAmount - 1) {
                                            amount++;
                                        }
                                        break;
                                    }
                                    case 2: {
                                        if (amount <= maxAmount - 10) {
                                            amount += 10;
                                        }
                                        break;
                                    }
                                    case 3: {
                                        if (amount <= maxAmount - 100) {
                                            amount += 100;
                                        }
                                        break;
                                    }
                                    case 4: {
                                        if (amount <= maxAmount - 1000) {
                                            amount += 1000;
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                break;
                            }
                            case -1:
                            case 50: {
                                // Subtracts the selected step only if amount stays at zero or
                                // above, so 150 with the hundreds digit becomes 50 and then stays.
                                switch (digitPlace) {
                                    case 1: {
                                        if (amount > 0) {
                                            amount--;
                                        }
                                        break;
                                    }
                                    case 2: {
                                        if (amount >= 10) {
                                            amount -= 10;
                                        }
                                        break;
                                    }
                                    case 3: {
                                        if (amount >= 100) {
                                            amount -= 100;
                                        }
                                        break;
                                    }
                                    case 4: {
                                        if (amount >= 1000) {
                                            amount -= 1000;
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 5: {
                        // strategy submenu
                        switch (kc) {
                            case -7: {
                                // Resetting focus makes the camp menu reopen on its first item.
                                menuIndex = 0;
                                state1 = 2;
                                break;
                            }
                            case -6: {
                                openCampPauseMenu();
                                break;
                            }
                            case -5:
                            case 53: {
                                // Focus 0 opens state1 7, focus 1 opens equipment with the first
                                // item selected, and focus 2 opens the formation choice.
                                switch (menuIndex) {
                                    case 0: {
                                        state1 = 7;
                                        break;
                                    }
                                    case 1: {
                                        state1 = 8;
                                        selectedUnit = 0;
                                        break;
                                    }
                                    case 2: {
                                        state1 = 9;
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                break;
                            }
                            case -2:
                            case 56: {
                                if (menuIndex < 2) {
                                    menuIndex++;
                                }
                                break;
                            }
                            case -1:
                            case 50: {
                                if (menuIndex > 0) {
                                    menuIndex--;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 6: {
                        // saving
                        switch (kc) {
                            case -7: {
                                confirmPending = false;
                                state1 = 2;
                                break;
                            }
                            case -6: {
                                openCampPauseMenu();
                                break;
                            }
                            case -5:
                            case 53: {
                                // The first confirm runs saveGame() with loadMode 2 and leaves
                                // loadMode at 1, and confirmPending then marks the save as done.
                                // The next confirm returns to the camp menu.
                                if (!confirmPending) {
                                    loadMode = 2;
                                    saveGame();
                                    loadMode = 1;
                                    confirmPending = true;
                                    break;
                                }
                                confirmPending = false;
                                state1 = 2;
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 7: {
                        // This sub-screen only responds to back, which returns to the strategy
                        // menu, and to the pause menu.
                        switch (kc) {
                            case -7: {
                                state1 = 5;
                                break;
                            }
                            case -6: {
                                openCampPauseMenu();
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 8: {
                        // equipment: slot 0 takes items 0-3, slot 1 items 4-7, index 17 marks an empty slot
                        switch (kc) {
                            case -7: {
                                confirmPending = false;
                                state1 = 5;
                                break;
                            }
                            case -6: {
                                openCampPauseMenu();
                                break;
                            }
                            case -5:
                            case 53: {
                                // With confirmPending set by key 2, confirm equips the selected
                                // item if one is held. The slot's old item goes back to inventory,
                                // the slot takes the new index, and the item's count drops by one,
                                // so held plus equipped stays constant.
                                if (confirmPending) {
                                    if (inventory[selectedUnit] > 0) {
                                        if (selectedUnit < 4) {
                                            inventory[equipIndices[0]]++;
                                            equipIndices[0] = (byte) selectedUnit;
                                            inventory[selectedUnit]--;
                                        } else if (selectedUnit < 8) {
                                            inventory[equipIndices[1]]++;
                                            equipIndices[1] = (byte) selectedUnit;
                                            inventory[selectedUnit]--;
                                        } else if (selectedUnit >= 8) {
                                            inventory[equipIndices[2]]++;
                                            equipIndices[2] = (byte) selectedUnit;
                                            inventory[selectedUnit]--;
                                        }
                                    }
                                    break;
                                }
                                // Without confirmPending, confirm unequips every slot, returning
                                // each item to inventory and storing 17 as the empty marker.
                                for (int slot = 0; slot < equipIndices.length; slot++) {
                                    inventory[equipIndices[slot]]++;
                                    equipIndices[slot] = 17;
                                }
                                break;
                            }
                            case -4:
                            case 54: {
                                // Cycles the selected item through 0 to 7, with wrap in both
                                // directions.
                                if (selectedUnit >= 7) {
                                    selectedUnit = 0;
                                    break;
                                }
                                selectedUnit++;
                                break;
                            }
                            case -3:
                            case 52: {
                                if (selectedUnit == 0) {
                                    selectedUnit = 7;
                                    break;
                                }
                                selectedUnit--;
                                break;
                            }
                            case -2:
                            case 56: {
                                // Key 8 clears and key 2 sets confirmPending, which chooses
                                // whether confirm equips or unequips.
                                confirmPending = false;
                                break;
                            }
                            case -1:
                            case 50: {
                                confirmPending = true;
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 9: {
                        // formation choice
                        switch (kc) {
                            case -7: {
                                confirmPending = false;
                                state1 = 5;
                                confirmPending = false;
                                break;
                            }
                            case -6: {
                                openCampPauseMenu();
                                break;
                            }
                            case -5:
                            case 53: {
                                // Each confirm toggles confirmPending and applies the focused
                                // formation's attackPower and playerFlag.
                                if (!confirmPending) {
                                    confirmPending = true;
                                } else {
                                    confirmPending = false;
                                }
                                switch (formationIndex) {
                                    case 0: {
                                        attackPower = 5;
                                        playerFlag = 3;
                                        break;
                                    }
                                    case 1: {
                                        attackPower = 6;
                                        playerFlag = 2;
                                        break;
                                    }
                                    case 2: {
                                        attackPower = 4;
                                        playerFlag = 4;
                                        break;
                                    }
                                    case 3: {
                                        attackPower = 8;
                                        playerFlag = 0;
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                break;
                            }
                            case -4:
                            case 54: {
                                // Keys 4 and 6 step by one with wrap and clear confirmPending only
                                // when wrapping; keys 2 and 8 step by two, staying within 0..3.
                                formationIndex++;
                                if (formationIndex > 3) {
                                    formationIndex = 0;
                                    confirmPending = false;
                                }
                                break;
                            }
                            case -3:
                            case 52: {
                                formationIndex--;
                                if (formationIndex < 0) {
                                    formationIndex = 3;
                                    confirmPending = false;
                                }
                                break;
                            }
                            case -2:
                            case 56: {
                                if (formationIndex + 2 <= 3) {
                                    confirmPending = false;
                                    formationIndex += 2;
                                }
                                break;
                            }
                            case -1:
                            case 50: {
                                if (formationIndex - 2 >= 0) {
                                    confirmPending = false;
                                    formationIndex -= 2;
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 101: {
                // Any key here builds the main menu with the current music label, opens /oe.pak
                // when resourcesLoaded is false, and moves to screen 104.
                if (soundOn) {
                    mainMenuItems[4] = "音乐-开";
                } else {
                    mainMenuItems[4] = "音乐-关";
                }
                dialog2 = new IconGrid(null, mainMenuItems, 23, 22, mainMenuItems.length, 1, 80);
                dialog2.alignment = 1;
                dialog2.centerVertically();
                if (!resourcesLoaded) {
                    oePak = new PakFile("/oe.pak", true);
                }
                state = 104;
                repaint();
                break;
            }
            case 102: {
                switch (kc) {
                    case -2:
                    case 56: {
                        // Here digitPlace is a counter. Key 8 raises it, capped at 5 when the menu
                        // focus that opened this screen was 2 and at 2 when it was 3, with no cap
                        // otherwise; key 2 lowers it to no less than 0.
                        digitPlace++;
                        if (menuIndex == 2) {
                            if (digitPlace > 5) {
                                digitPlace = 5;
                            }
                            break;
                        }
                        if (menuIndex == 3 && digitPlace > 2) {
                            digitPlace = 2;
                        }
                        break;
                    }
                    case -1:
                    case 50: {
                        digitPlace--;
                        if (digitPlace < 0) {
                            digitPlace = 0;
                        }
                        break;
                    }
                    default:
                        break;
                }
                // -7 returns to whichever screen stored itself in lastScreen before entering.
                if (kc == -7) {
                    state = lastScreen;
                }
                repaint();
                break;
            }
            case 103: {
                // The key goes to the dialog first, so getFocusIndex() already reflects any
                // navigation in this press.
                dialog2.handleKeyEvent(kc);
                menuIndex = dialog2.getFocusIndex();
                switch (kc) {
                    case -7: {
                        state = 98;
                        break;
                    }
                    case -6:
                    case -5:
                    case 53: {
                        // Focus 0 returns to the camp, focus 1 drops scene images and leaves for
                        // screen 39, focus 2 opens screen 102 with this menu as the return target,
                        // focus 3 flips soundOn and its label, and focus 4 ends the application.
                        switch (menuIndex) {
                            case 0: {
                                state = 98;
                                lastScreen = 103;
                                break;
                            }
                            case 1: {
                                inBattle = false;
                                helpShown = false;
                                releaseSceneImages();
                                state = 39;
                                repaint();
                                break;
                            }
                            case 2: {
                                state = 102;
                                digitPlace = 0;
                                lastScreen = 103;
                                break;
                            }
                            case 3: {
                                if (soundOn) {
                                    soundOn = false;
                                    pauseMenuItems[3] = "音乐-关";
                                    break;
                                }
                                soundOn = true;
                                pauseMenuItems[3] = "音乐-开";
                                break;
                            }
                            case 4: {
                                // Runs stop, close and null in that order; a MediaException from
                                // stop() is only printed, so close() still runs.
                                if (midiPlayer != null) {
                                    try {
                                        midiPlayer.stop();
                                    } catch (MediaException e) {
                                        e.printStackTrace();
                                    }
                                    midiPlayer.close();
                                    midiPlayer = null;
                                }
                                soundOn = false;
                                resumeState = 1;
                                GameMidlet.exit();
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 104: {
                dialog2.handleKeyEvent(kc);
                menuIndex = dialog2.getFocusIndex();
                switch (kc) {
                    case -7: {
                        state = 101;
                        break;
                    }
                    case -6:
                    case -5:
                    case 53: {
                        switch (menuIndex) {
                            case 0: {
                                // New game: resets progress, currency and the camp sub-state,
                                // clears titleImage, calls resetStage(paused2), unblocks input and
                                // moves to screen 125.
                                stageId = 1;
                                chapter = 1;
                                cursor2 = 1;
                                state1 = 0;
                                bonusCount = 0;
                                gold = 100;
                                titleImage = null;
                                resetStage(paused2);
                                loadMode = 0;
                                active = false;
                                state = 125;
                                break;
                            }
                            case 1: {
                                // When loadGame() leaves loadMode at 2, the stage is rebuilt and
                                // play resumes on camp screen 98; otherwise screen 102 is shown
                                // with this menu as the return target.
                                loadGame();
                                if (loadMode == 2) {
                                    titleImage = null;
                                    resetStage(paused2);
                                    state = 98;
                                    active = false;
                                    break;
                                }
                                state = 102;
                                lastScreen = 104;
                                break;
                            }
                            case 2:
                            case 3: {
                                state = 102;
                                lastScreen = 104;
                                digitPlace = 0;
                                break;
                            }
                            case 4: {
                                if (soundOn) {
                                    soundOn = false;
                                    mainMenuItems[4] = "音乐-关";
                                    break;
                                }
                                soundOn = true;
                                mainMenuItems[4] = "音乐-开";
                                break;
                            }
                            case 5: {
                                running = false;
                                resumeState = 1;
                                GameMidlet.exit();
                                break;
                            }
                            default:
                                break;
                        }
                        repaint();
                        // serviceRepaints() blocks until the pending paint has run, so the new
                        // state is drawn before this handler returns.
                        serviceRepaints();
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 105: {
                dialogPanel.handleKeyEvent(kc);
                menuIndex = dialogPanel.getFocusIndex();
                switch (kc) {
                    case -7: {
                        // -7 and focus 0 both resume the play state that opened the menu and set
                        // resumeState back to 2.
                        switch (previousState) {
                            case 11: {
                                resumeState = 2;
                                state = 11;
                                break;
                            }
                            case 54: {
                                resumeState = 2;
                                state = 54;
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case -6:
                    case -5:
                    case 53: {
                        switch (menuIndex) {
                            case 0: {
                                switch (previousState) {
                                    case 11: {
                                        resumeState = 2;
                                        state = 11;
                                        break;
                                    }
                                    case 54: {
                                        resumeState = 2;
                                        state = 54;
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                break;
                            }
                            case 1: {
                                // Leaving for screen 39 stops any music, clears the battle flags,
                                // resets scrollX, and releases map, menu and unit images.
                                if (midiPlayer != null) {
                                    try {
                                        midiPlayer.stop();
                                    } catch (MediaException e) {
                                        e.printStackTrace();
                                    }
                                    midiPlayer.close();
                                    midiPlayer = null;
                                }
                                inBattle = false;
                                helpShown = false;
                                resumeState = 2;
                                scrollX = 0;
                                releaseMapImages();
                                releaseMenuImages();
                                releaseUnitImages();
                                inBattle = false;
                                state = 39;
                                break;
                            }
                            case 2: {
                                state = 102;
                                digitPlace = 0;
                                lastScreen = 105;
                                break;
                            }
                            case 3: {
                                // Turning music off stops and closes the player. Turning it on
                                // builds a new MIDI player from /file3.mid, and soundOn becomes
                                // true only if no exception was thrown.
                                if (soundOn) {
                                    pauseMenuItems[3] = "音乐-关";
                                    if (midiPlayer != null) {
                                        try {
                                            midiPlayer.stop();
                                        } catch (MediaException e) {
                                            e.printStackTrace();
                                        }
                                        midiPlayer.close();
                                        midiPlayer = null;
                                    }
                                    soundOn = false;
                                } else {
                                    pauseMenuItems[3] = "音乐-开";
                                    try {
                                        midiStream = getClass().getResourceAsStream("/file3.mid");
                                        midiPlayer = Manager.createPlayer(midiStream, "audio/midi");
                                        soundOn = true;
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } catch (MediaException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            }
                            case 4: {
                                if (midiPlayer != null) {
                                    try {
                                        midiPlayer.stop();
                                    } catch (MediaException e) {
                                        e.printStackTrace();
                                    }
                                    midiPlayer.close();
                                    midiPlayer = null;
                                }
                                soundOn = false;
                                resumeState = 1;
                                GameMidlet.exit();
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Unlike the other menu states, this one repaints after every key, including
                // navigation keys.
                repaint();
                break;
            }
            case 120:
            case 125: {
                switch (kc) {
                    case -7: {
                        // Two-step exit: the first press sets confirmQuit and the second leaves.
                        // On 125 only -7 does this and leads to camp 98; on 120 the confirm keys
                        // lead to screen 39, and -7 there only sets confirmQuit. Leaving resets
                        // blinkCounter and blinkY.
                        if (confirmQuit && state == 125) {
                            blinkCounter = 0;
                            blinkY = 208;
                            confirmQuit = false;
                            state = 98;
                            return;
                        }
                        if (!confirmQuit) {
                            confirmQuit = true;
                        }
                        break;
                    }
                    case -6:
                    case -5:
                    case 53: {
                        if (confirmQuit && state == 120) {
                            blinkCounter = 0;
                            blinkY = 208;
                            confirmQuit = false;
                            inBattle = false;
                            helpShown = false;
                            state = 39;
                            return;
                        }
                        if (!confirmQuit && state == 120) {
                            confirmQuit = true;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
    }

    // opens the pause menu over the camp screens
    private void openCampPauseMenu() {
        if (soundOn) {
            pauseMenuItems[3] = "音乐-开";
        } else {
            pauseMenuItems[3] = "音乐-关";
        }
        dialog2 = new IconGrid(null, pauseMenuItems, 23, 22, pauseMenuItems.length, 1, 80);
        dialog2.alignment = 1;
        dialog2.centerVertically();
        state = 103;
    }
}
