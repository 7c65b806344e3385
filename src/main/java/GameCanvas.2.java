/*
 * Runs the whole game on one thread. run() loops while loopState is 1 or 2, and each pass switches
 * on the static state byte: splash, title menu, a full battle, a section battle, save handling or
 * a sliding alert. It then sleeps about 50 ms and repaints. Battle data lives in shared fields
 * (scroll position, phase flags, HP and troop counts, order timers, combo counters) that each tick
 * reads and rewrites. To start a battle, set state to 11 with isgotofight false: the first pass
 * loads assets and sets isgotofight, and later passes fight until one side's HP reaches zero and
 * state moves to 15, 19 or 99.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

// Main game canvas: shared fields and the game loop state machine
public class GameCanvas extends Canvas implements Runnable {
    public GameMidlet game;
    /**
     * Six main-menu labels in display order. Code elsewhere picks them by position, so inserting
     * or removing an entry shifts the index of every later one.
     */
    public static final String[] mainMenuItems = {
            "新的故事", "继续旅程", "游戏帮助", "关于游戏", "音乐-开", "退出游戏"
    };
    /**
     * Three tab labels kept in display order; the tab index selects the label.
     */
    public static final String[] tabNames = {
            "状态", "道具", "阵型"
    };
    /**
     * Five labels for the camp menu, kept in display order so a selected index maps to one entry.
     */
    public static final String[] campMenuItems = {
            "战略设定", "征兵处", "商店", "移动", "存档"
    };
    public static final String[] statLabels = {
            "等级", "经验", "下级", "生命", "攻击", "防御", "带兵数"
    };
    public static final String[] itemActions = {
            "使用", "丢弃"
    };
    /**
     * Screen selector shared across the program. run() switches on it every tick, and 100 is the
     * splash branch, so the game starts on the splash sequence.
     */
    public static byte state = 100;
    /**
     * Read only by state 13 in run(): when it equals 15, menu images are released and state moves
     * to 98.
     */
    public byte lastScreen;
    public boolean die;
    /**
     * Built from MIDP Font constants: face 0 is FACE_SYSTEM, style 1 is STYLE_BOLD, size 8 is
     * SIZE_SMALL.
     */
    public static final Font smallFont = Font.getFont(0, 1, 8);
    private Thread loopThread;
    /**
     * Set to null partway through battle loading, just before a System.gc() call, so its memory
     * can be reclaimed before the sprite sets load.
     */
    public static PakFile battleData;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * One MIDI player shared statically. It is created during battle loading only when null, and
     * stopped, closed and set to null whenever a battle ends. The next battle therefore always
     * builds a fresh one.
     */
    public static Player midiPlayer;
    public InputStream midiStream;
    public Random random = new Random();
    public static Image splashImage;
    public static Image titleImage;
    public static Image[] arrowImages = new Image[4];
    public static Image backgroundImage;
    /**
     * Advanced by one after a won battle, subject to the chapter caps in the win branch. Together
     * with chapter it chooses which mount backdrop images are loaded.
     */
    public static int stageId = 1;
    public static int chapter = 1;
    /**
     * Counts splash ticks in state 100: images are swapped at 15 and 45, and the title loads once
     * it passes 60.
     */
    public int fadeTimer;
    /**
     * Ends the opening pan at 21. The battle branch jumps it straight to 21 when the pan returns
     * to 0; state 54 increments it once per tick up to 22. Orders only advance once it is above
     * 20.
     */
    public int introTimer;
    /**
     * Grows by 2 per tick while orders run. Multiplied by 4 and taken mod 112, it gives
     * orderPhase, which cycles 0, 8, ..., 104.
     */
    public int commandTimer;
    /**
     * Clash countdown during an advance. Extra list box items are added at a fixed value, and at 0
     * damage is applied and the value reloads to 150.
     */
    public int clashTimer;
    /**
     * Orders issued in the current round, counting both player and enemy orders. It is kept below
     * 10 by the guards in run(), and when it reaches 10 it goes back to 0 and the round restarts.
     */
    public int orderCount;
    public int lastOrder;
    public int orderOffset;
    public int orderPhase;
    /**
     * Holds commandTimer at the moment each player order was issued, indexed by orderCount % 12.
     * orderCount never exceeds 9 at the write, so only slots 0..9 are filled.
     */
    public int[] orderTimes = new int[12];
    /**
     * At 100 or more the order cycle stops, and the loop either pauses or calls reset(), depending
     * on autoMode.
     */
    public int chargeGauge;
    /**
     * Current run length. When orderCount moves on while lastOrder lags behind, the run is banked
     * into maxCombo if it is at least as large, then cleared.
     */
    public int combo;
    public int orderKind;
    public Image[] digitImages;
    public static String[] helpTexts;
    public static Image powerImage;
    public static Image powerImageFlipped;
    public Image[] buttonImages = new Image[3];
    public Image[] numberImages = new Image[6];
    public Image[] fsImages = new Image[5];
    public Image[] fsImagesFlipped = new Image[5];
    public Image[] fsSlots = new Image[5];
    public Image[] qsSlots = new Image[7];
    public Image[] qsImages = new Image[7];
    public Image[] qsImagesFlipped = new Image[7];
    public Image[] diedImages = new Image[2];
    public Image[] mountImages = new Image[3];
    public Image[] fireballImages = new Image[2];
    public Image[] fireballImagesFlipped = new Image[2];
    public Image defenceImage;
    public Image powerIconImage;
    public Image arrowImage;
    public Image arrowImageFlipped;
    public Image zzwtjImage;
    public Image binlingImage;
    public Image thunderImage;
    public Image victoryImage;
    public Image introImage;
    public boolean isgotofight;
    public boolean soundOn = true;
    /**
     * Four background layer offsets 120 apart. Each tick lowers every one by 1, and a layer wraps
     * to 360 when it reaches -120, so the spacing is kept over a 480-tick cycle.
     */
    public int bgOffsets[] = {
            0, 120, 240, 360
    };
    public int playerFormation;
    public int enemyFormation;
    /**
     * Horizontal camera position. It runs from 0 (player side) to screenWidth * 2 + 28 (enemy
     * side), and the melee views stop it at 150.
     */
    public int scrollX = 0;
    public int scrollPhase = 0;
    public int effectScrollX;
    /**
     * Camera position used while a far effect runs. 380 equals screenWidth * 2 + 28 for a
     * 176-pixel screen.
     */
    public int farScrollX = 380;
    public BoardRenderer playerBoard;
    public BoardRenderer enemyBoard;
    /**
     * Wall time of one full loop pass in milliseconds, including the 50 ms sleep and any paused
     * time.
     */
    public long ct;
    /**
     * Stamped with the current time at the start of a state 11 pass. At the end of the pass it is
     * replaced by the time elapsed since that stamp.
     */
    public long tick;
    public boolean midEffect1 = false;
    public boolean farEffect1;
    public boolean midEffect2;
    public boolean farEffect2;
    public boolean playerSideEffect1 = false;
    public boolean enemySideEffect1 = false;
    public boolean meleeAdvance = false;
    public boolean enemyAdvance = false;
    public boolean commandPhase = false;
    public boolean meleeRetreat;
    public boolean enemyRetreat;
    public boolean sceneEffect = false;
    public boolean playerSideEffect2;
    public boolean enemySideEffect2;
    public boolean playerSideEffect3;
    public boolean enemySideEffect3;
    public boolean sectionLoaded = false;
    public boolean commandActive = false;
    public boolean playerSideEffect4;
    public boolean enemySideEffect4;
    public boolean playerSideEffect5;
    public boolean enemySideEffect5;
    public boolean alertShown = false;
    /**
     * 1 is set when stage 1's opening pan finishes. Steps 1 and 2 each pause the loop at a fixed
     * point in the order cycle.
     */
    public int tutorialStep = 0;
    public int sectionPhase;
    public int maxCombo;
    public int enemyOrderTimer = 0;
    public int enemyOrderOffset = 0;
    public int enemyOrderPhase = 0;
    public int enemyOrderKind;
    public boolean enemyOrderActive;
    /**
     * Loading progress from 1 to 11, repainted after each step. It is set back to 0 when the
     * battle assets are ready.
     */
    public int loadStep;
    public int alertTimer = 0;
    /**
     * Alert starts at y 208 and climbs 2 pixels per tick until it is below 110.
     */
    public int alertY = 208;
    public int sectionEnemyHp = 100;
    public int sectionPlayerHp = 100;
    public int enemyHp = 100;
    public int playerHp = 100;
    public int playerTroops = 6;
    public int enemyTroops = 6;
    public int playerLeaders = 2;
    public int enemyLeaders = 2;
    /**
     * Starting troop and leader counts. They are reset to 6 and 2 at the start of every battle
     * load, as are the live counts later.
     */
    public int playerTroopsStart = 6;
    public int enemyTroopsStart = 6;
    public int playerLeadersStart = 2;
    public int enemyLeadersStart = 2;
    public int stageScore;
    public int totalScore = 0;
    public int playerMaxHp;
    public int enemyMaxHp;
    // 1 pauses the loop, 2 keeps it running
    public int loopState = 2;
    /**
     * Chosen when the charge gauge fills with no command active: 0 pauses the loop, 1 calls
     * reset() so play continues.
     */
    public byte autoMode = 0;

    /**
     * Each pass reads the clock, waits out a pause, runs one state step, sleeps 50 ms, then calls
     * repaintScreen() and records the pass time in ct.
     */
    public void run()
    {
        while(loopState == 1 || loopState == 2)
        {
            long millis = System.currentTimeMillis();
            // Paused: polls every 100 ms until another thread sets loopState back to 2 (continue)
            // or to another value (exit at the next outer check).
            while(loopState == 1)
            {
                try
                {
                    loopThread.sleep(100L);
                }
                catch (InterruptedException interruptedexception)
                {
                    interruptedexception.printStackTrace();
                }
            }
            // Each branch does one tick of work and returns, so the repaint and 50 ms sleep below
            // run after every state, loading steps included.
            switch(state)
            {
                case 11:
                    tick = System.currentTimeMillis();
                    // The first pass after entering state 11 does all the loading and then breaks.
                    // Only later passes, with isgotofight true, run the fight.
                    if(!isgotofight)
                    {
                        // Battle is loaded step by step, repainting the loading progress in between
                        repaint();
                        scrollX = 0;
                        System.out.println("isgotofight=" + isgotofight);
                        commandPhase = true;
                        // Created once and reused. If opening the MIDI resource or creating the
                        // player fails, midiPlayer stays null, and every later start or stop is
                        // skipped by its null check.
                        if(midiPlayer == null)
                        {
                            try
                            {
                                midiStream = getClass().getResourceAsStream("/file3.mid");
                                midiPlayer = Manager.createPlayer(midiStream, "audio/midi");
                            }
                            catch (IOException ioexception)
                            {
                                ioexception.printStackTrace();
                            }
                            catch (MediaException mediaexception)
                            {
                                mediaexception.printStackTrace();
                            }
                        }
                        // Each loadStep value is followed by repaint() so the loading screen can
                        // show progress between the slower steps.
                        loadStep = 1;
                        repaint();
                        playerTroopsStart = 6;
                        enemyTroopsStart = 6;
                        playerLeadersStart = 2;
                        enemyLeadersStart = 2;
                        scrollPhase = 0;
                        scrollX = 0;
                        // HP maxima are captured right after prepareBattle(), so they hold
                        // whatever playerHp and enemyHp are at that point.
                        prepareBattle();
                        playerMaxHp = playerHp;
                        enemyMaxHp = enemyHp;
                        chargeGauge = 0;
                        tutorialStep = 0;
                        isgotofight = false;
                        commandTimer = 0;
                        enemyOrderTimer = 0;
                        // Every phase and side effect flag is cleared here, so a new battle never
                        // inherits camera or animation state from the last one.
                        loadStep = 2;
                        repaint();
                        sceneEffect = false;
                        meleeAdvance = false;
                        meleeRetreat = false;
                        enemyAdvance = false;
                        enemyRetreat = false;
                        midEffect1 = false;
                        farEffect1 = false;
                        midEffect2 = false;
                        farEffect2 = false;
                        playerSideEffect1 = false;
                        enemySideEffect1 = false;
                        playerSideEffect2 = false;
                        enemySideEffect2 = false;
                        playerSideEffect3 = false;
                        enemySideEffect3 = false;
                        playerSideEffect4 = false;
                        enemySideEffect4 = false;
                        playerSideEffect5 = false;
                        enemySideEffect5 = false;
                        scrollPhase = 0;
                        loadStep = 3;
                        repaint();
                        // Sheets are cut into equal frames by splitFrames: 38x38 for the buttons,
                        // 20x20 for the numbers, 13x18 for the second digit set.
                        buttonImages = splitFrames(loadImage("/ddk.png"), 38, 38, -1, true);
                        numberImages = splitFrames(loadImage("/num.png"), 20, 20, -1, true);
                        System.gc();
                        loadStep = 4;
                        repaint();
                        powerImage = loadImage("/power.png");
                        // Each right-side variant is made with transformImage mode 2 from the
                        // image just loaded, so the source must load first.
                        powerImageFlipped = transformImage(powerImage, 2);
                        introImage = loadImage("/intr.png");
                        digitImages = splitFrames(loadImage("/num2.png"), 13, 18, -1, true);
                        loadStep = 5;
                        repaint();
                        thunderImage = loadImage("/thrund.png");
                        loadStep = 6;
                        repaint();
                        for(int i = 0; i < fireballImages.length; i++)
                        {
                            fireballImages[i] = loadImage("/fireball" + i + ".png");
                            fireballImagesFlipped[i] = transformImage(fireballImages[i], 2);
                        }
                        arrowImage = loadImage("/arrow.png");
                        arrowImageFlipped = transformImage(arrowImage, 2);
                        defenceImage = loadImage("/defence.png");
                        powerIconImage = loadImage("/powerimage.png");
                        binlingImage = loadImage("/binling.png");
                        diedImages[0] = loadImage("/died.png");
                        zzwtjImage = loadImage("/zzwtj8.png");
                        // Dropped before a collection and the larger sprite batches, to lower peak
                        // memory during loading.
                        battleData = null;
                        System.gc();
                        loadStep = 7;
                        repaint();
                        // Loops are bounded by the slot arrays' lengths, 7 and 5, which match the
                        // lengths of the image arrays filled.
                        for(int i = 0; i < qsSlots.length; i++)
                        {
                            qsImages[i] = loadImage("/qs" + i + ".png");
                            qsImagesFlipped[i] = transformImage(qsImages[i], 2);
                        }
                        for(int i = 0; i < fsSlots.length; i++)
                        {
                            fsImages[i] = loadImage("/fs" + i + ".png");
                            fsImagesFlipped[i] = transformImage(fsImages[i], 2);
                        }
                        loadStep = 8;
                        repaint();
                        victoryImage = loadImage("/victory.png");
                        // diedImages[1] is derived from diedImages[0], which was loaded a few
                        // steps earlier in this pass.
                        diedImages[1] = transformImage(diedImages[0], 2);
                        // Backdrop set depends on the chapter, else on the stage
                        if(chapter != 3 && chapter != 5 && chapter != 7)
                        {
                            // Backdrop sets by group: chapter 3 or 7 gives mount6-8, chapter 5
                            // gives mount3-5. Otherwise the stage decides: stage 1, 2, 4, 8, 10,
                            // 11 or 22 gives mount9-11; stage 3 or 7 gives mount6-8; stage 5, 6 or
                            // 13 gives mount3-5; any other stage gives mount0-2. For example,
                            // chapter 1 with stage 9 falls through to mount0, mount1, mount2.
                            if(stageId != 1 && stageId != 2 && stageId != 4 && stageId != 8 && stageId != 10 && stageId != 11 && stageId != 22)
                            {
                                if(stageId != 3 && stageId != 7)
                                {
                                    if(stageId != 5 && stageId != 6 && stageId != 13)
                                    {
                                        for(int i = 0; i < 3; i++)
                                            mountImages[i] = loadImage("/mount" + i + ".png");
                                    } else
                                    {
                                        for(int i = 0; i < 3; i++)
                                            mountImages[i] = loadImage("/mount" + (i + 3) + ".png");
                                    }
                                } else
                                {
                                    for(int i = 0; i < 3; i++)
                                        mountImages[i] = loadImage("/mount" + (i + 6) + ".png");
                                }
                            } else
                            {
                                for(int i = 0; i < 3; i++)
                                    mountImages[i] = loadImage("/mount" + (i + 9) + ".png");
                            }
                        } else
                        if(chapter == 3)
                        {
                            for(int i = 0; i < 3; i++)
                                mountImages[i] = loadImage("/mount" + (i + 6) + ".png");
                        } else
                        if(chapter == 5)
                        {
                            for(int i = 0; i < 3; i++)
                                mountImages[i] = loadImage("/mount" + (i + 3) + ".png");
                        } else
                        if(chapter == 7)
                        {
                            for(int i = 0; i < 3; i++)
                                mountImages[i] = loadImage("/mount" + (i + 6) + ".png");
                        }
                        loadStep = 9;
                        repaint();
                        loadStep = 10;
                        repaint();
                        repaintScreen();
                        // Boards are built with side 0 for the player and 2 for the enemy, the
                        // same side codes passed to genListBoxItems.
                        playerBoard = new BoardRenderer(playerFormation, 0, this);
                        // nextInt() % 4 lies in -3..3, so the absolute value picks formation 0..3.
                        enemyFormation = Math.abs(random.nextInt() % 4);
                        playerTroops = 6;
                        enemyTroops = 6;
                        playerLeaders = 2;
                        enemyLeaders = 2;
                        enemyBoard = new BoardRenderer(enemyFormation, 2, this);
                        loadStep = 11;
                        repaint();
                        // loadStep was just set to 11, so this clears it, marking loading as done.
                        // isgotofight then sends the next pass to the fight logic.
                        if(loadStep == 11)
                            loadStep = 0;
                        isgotofight = true;
                        break;
                    }
                    // Runs every tick while sound is on. Under MMAPI, realize() and start() return
                    // at once on a player that is already realized and started, so repeating them
                    // is cheap.
                    if(soundOn)
                    {
                        try
                        {
                            if(midiPlayer != null)
                            {
                                midiPlayer.realize();
                                midiPlayer.start();
                            }
                        }
                        catch (MediaException mediaexception)
                        {
                            mediaexception.printStackTrace();
                        }
                    }
                    for(int i = 0; i < bgOffsets.length; i++)
                    {
                        bgOffsets[i]--;
                        // Integer division: -120 / 2 + 60 is 0, so a layer wraps after 120 ticks
                        // below zero. Because the offsets only drop by 1, -120 is hit before -121.
                        if(bgOffsets[i] / 2 + 60 == 0)
                            bgOffsets[i] = 360;
                    }
                    // Only one camera behaviour runs per tick, checked in this order: command pan,
                    // player advance, player retreat, enemy advance, enemy retreat, scene effect,
                    // then effect camera positions.
                    if(commandPhase)
                    {
                        // Opening pan over the enemy side and back
                        if(introTimer < 21)
                        {
                            // Phase 0 pans right 8 pixels per tick to the enemy edge, and phase 2
                            // pans back. With screenWidth 176 the edge is 380, so each leg takes
                            // 48 ticks including the clamp.
                            switch(scrollPhase)
                            {
                                case 0:
                                    scrollX += 8;
                                    if(scrollX >= screenWidth * 2 + 28)
                                    {
                                        scrollX = screenWidth * 2 + 28;
                                        scrollPhase = 2;
                                    }
                                    break;

                                case 2:
                                    scrollX -= 8;
                                    if(scrollX <= 0)
                                    {
                                        scrollX = 0;
                                        scrollPhase = 1;
                                        introTimer = 21;
                                        // Only stage 1 enters the tutorial, which is what pauses
                                        // the loop at commandTimer 6 and at orderPhase 104 below.
                                        if(stageId == 1)
                                            tutorialStep = 1;
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                    } else
                    if(meleeAdvance)
                    {
                        // The player advance stops at scrollX 150.
                        scrollX += 4;
                        if(scrollX >= 150)
                            scrollX = 150;
                        resetAminFrame();
                        // Counts down from wherever it was left. At 30 both sides get list box
                        // items of kind 0..5, and at 0 the clash resolves.
                        clashTimer--;
                        if(clashTimer == 30)
                        {
                            genListBoxItems(Math.abs(random.nextInt() % 6), 0, 0, 1);
                            genListBoxItems(Math.abs(random.nextInt() % 6), 2, 0, 1);
                        }
                        if(clashTimer == 0)
                        {
                            clashTimer = 150;
                            // Damage scales with the opponent's HP: factor = HP / 50, at least 1,
                            // times a roll of 0..7. Example: enemyHp 120 gives factor 2, so the
                            // player loses 0..14, while playerHp 40 gives factor 1 and the enemy
                            // loses 0..7.
                            int enemyFactor = enemyHp / 50;
                            if(enemyFactor <= 0)
                                enemyFactor = 1;
                            int playerFactor = playerHp / 50;
                            if(playerFactor <= 0)
                                playerFactor = 1;
                            playerHp -= Math.abs(random.nextInt() % 8) * enemyFactor;
                            enemyHp -= Math.abs(random.nextInt() % 8) * playerFactor;
                            // Only one of the advance and retreat flags is set at a time;
                            // switching here hands the next tick to the retreat branch.
                            meleeRetreat = true;
                            meleeAdvance = false;
                        }
                    } else
                    if(meleeRetreat)
                    {
                        // Unlike the advance, the retreat has no lower clamp during the move; the
                        // snap to 0 happens in the block below once 0 is reached.
                        scrollX -= 4;
                        resetAminFrame();
                        if(scrollX <= 0)
                        {
                            // Cells flagged 0 or 1 on both 6x6 boards get their offsets and frames
                            // zeroed. Cells with other flags keep their animation state.
                            for(int i = 0; i < 6; i++)
                            {
                                for(int j = 0; j < 6; j++)
                                {
                                    if(playerBoard.cellFlags[i][j] == 0 || playerBoard.cellFlags[i][j] == 1)
                                    {
                                        playerBoard.formationOffsets[i][j] = 0;
                                        playerBoard.cellFrames[i][j] = 0;
                                    }
                                    if(enemyBoard.cellFlags[i][j] == 0 || enemyBoard.cellFlags[i][j] == 1)
                                    {
                                        enemyBoard.formationOffsets[i][j] = 0;
                                        enemyBoard.cellFrames[i][j] = 0;
                                    }
                                }
                            }
                            // Back in the command phase, commandActive is cleared so a finished
                            // order round can call reset() again.
                            scrollX = 0;
                            meleeRetreat = false;
                            scrollPhase = 1;
                            commandPhase = true;
                            commandActive = false;
                        }
                    } else
                    if(enemyAdvance)
                    {
                        // The enemy advance moves the camera left and holds it at 150 from above,
                        // stopping in the same place the player advance does.
                        scrollX -= 4;
                        if(scrollX <= 150)
                            scrollX = 150;
                        resetAminFrame();
                        clashTimer--;
                        if(clashTimer == 50 && clashTimer == 50)
                        {
                            // The enemy version uses kinds 1..5 rather than 0..5, and triggers at
                            // 50 instead of 30.
                            genListBoxItems(Math.abs(random.nextInt() % 5) + 1, 0, 0, 1);
                            genListBoxItems(Math.abs(random.nextInt() % 5) + 1, 2, 0, 1);
                        }
                        if(clashTimer == 0)
                        {
                            clashTimer = 150;
                            int enemyFactor = enemyHp / 50;
                            if(enemyFactor <= 0)
                                enemyFactor = 1;
                            int playerFactor = playerHp / 50;
                            if(playerFactor <= 0)
                                playerFactor = 1;
                            playerHp -= Math.abs(random.nextInt() % 8) * enemyFactor;
                            enemyHp -= Math.abs(random.nextInt() % 8) * playerFactor;
                            enemyRetreat = true;
                            enemyAdvance = false;
                        }
                    } else
                    if(enemyRetreat)
                    {
                        // The camera moves right past the enemy edge, then jumps to 0 (the player
                        // side) instead of panning back.
                        scrollX += 4;
                        if(scrollX > screenWidth * 2 + 28)
                        {
                            scrollX = 0;
                            enemyRetreat = false;
                            for(int i = 0; i < 6; i++)
                            {
                                for(int j = 0; j < 6; j++)
                                {
                                    if(playerBoard.cellFlags[i][j] == 0 || playerBoard.cellFlags[i][j] == 1)
                                    {
                                        playerBoard.formationOffsets[i][j] = 0;
                                        playerBoard.cellFrames[i][j] = 0;
                                    }
                                    if(enemyBoard.cellFlags[i][j] == 0 || enemyBoard.cellFlags[i][j] == 1)
                                    {
                                        enemyBoard.formationOffsets[i][j] = 0;
                                        enemyBoard.cellFrames[i][j] = 0;
                                    }
                                }
                            }
                            commandPhase = true;
                            commandActive = false;
                            scrollPhase = 1;
                        }
                        resetAminFrame();
                    } else
                    if(sceneEffect)
                        resetAminFrame();
                    else
                    if(!midEffect1 && !midEffect2)
                    {
                        if(!farEffect1 && !farEffect2)
                        {
                            // With no mid or far effect, the camera jumps to 0 for any player side
                            // effect, or to the enemy edge for any enemy side effect. When both
                            // are set, the player side wins.
                            if(!playerSideEffect1 && !playerSideEffect2 && !playerSideEffect3 && !playerSideEffect4 && !playerSideEffect5)
                            {
                                if(enemySideEffect1 || enemySideEffect2 || enemySideEffect3 || enemySideEffect4 || enemySideEffect5)
                                {
                                    scrollX = screenWidth * 2 + 28;
                                    resetAminFrame();
                                }
                            } else
                            {
                                scrollX = 0;
                                resetAminFrame();
                            }
                        } else
                        {
                            // Far effects use the fixed farScrollX, while mid effects use
                            // effectScrollX, which is set elsewhere.
                            resetAminFrame();
                            scrollX = farScrollX;
                        }
                    } else
                    {
                        resetAminFrame();
                        scrollX = effectScrollX;
                    }
                    // Orders advance only after the intro, while the gauge is below 100, and when
                    // none of the listed side or scene effects is active. Other flags, such as
                    // playerSideEffect3, do not block it.
                    if(introTimer > 20 && chargeGauge < 100 && !playerSideEffect1 && !playerSideEffect2 && !enemySideEffect5 && !enemySideEffect4 && !enemySideEffect3 && !sceneEffect)
                    {
                        commandTimer += 2;
                        // commandTimer goes 2, 4, 6, so the first tutorial pause comes on the
                        // third order tick after the intro.
                        if(tutorialStep == 1 && commandTimer == 6)
                        {
                            loopState = 1;
                            repaint();
                        }
                        // Example: commandTimer 27 gives 108 % 112 = 108, and commandTimer 28
                        // gives 112 % 112 = 0. In practice the timer moves by 2, so the phase
                        // steps 0, 8, ..., 104 and wraps to 0 every 14 ticks, which is when a new
                        // player order is issued.
                        orderOffset = commandTimer * 4 % 112;
                        orderPhase = commandTimer * 4 % 112;
                        // 104 is the last phase before the wrap, so tutorial step 2 pauses just
                        // before the next order appears.
                        if(orderPhase == 104 && tutorialStep == 2)
                        {
                            loopState = 1;
                            repaint();
                        }
                        // An enemy order may start only once the player's phase reaches 28 in the
                        // current cycle.
                        if(orderPhase >= 28 && !enemyOrderActive)
                        {
                            enemyOrderActive = true;
                            // random.nextInt() % 6 lies in -5..5. A negative result, which happens
                            // for about half of draws, cancels the start, so the draw is retried
                            // on a later tick.
                            enemyOrderKind = random.nextInt() % 6;
                            if(enemyOrderKind < 0)
                                enemyOrderActive = false;
                        }
                        if(enemyOrderActive)
                        {
                            enemyOrderTimer += 2;
                            enemyOrderOffset = enemyOrderTimer * 4 % 112;
                            enemyOrderPhase = enemyOrderTimer * 4 % 112;
                            // The enemy order finishes when its own phase wraps to 0, 14 ticks
                            // after starting, and counts toward the same orderCount as player
                            // orders.
                            if(enemyOrderPhase == 0 && orderCount < 10)
                            {
                                enemyOrderActive = false;
                                enemyOrderPhase = 0;
                                enemyOrderOffset = 0;
                                enemyOrderTimer = 0;
                                orderCount++;
                                // Example: lastOrder 3 and orderCount now 5 means 4 != 3, so the
                                // run is broken. maxCombo takes combo if it is at least as large,
                                // combo resets to 0, and lastOrder becomes 4.
                                if(lastOrder != orderCount - 1)
                                {
                                    if(maxCombo - combo <= 0)
                                        maxCombo = combo;
                                    combo = 0;
                                    lastOrder = orderCount - 1;
                                }
                            }
                        }
                        // The orderCount < 10 guard keeps orderCount below 10 before the write,
                        // which also keeps orderTimes in bounds.
                        if(orderPhase == 0 && orderCount < 10)
                        {
                            orderTimes[orderCount % 12] = commandTimer;
                            orderKind = Math.abs(random.nextInt() % 6);
                            orderCount++;
                            if(lastOrder != orderCount - 1)
                            {
                                if(maxCombo - combo <= 0)
                                    maxCombo = combo;
                                combo = 0;
                                lastOrder = orderCount - 1;
                            }
                        } else
                        if(orderCount >= 10)
                        {
                            // A full round of 10 orders restarts the count. reset() runs only
                            // during the command phase with no command active.
                            orderCount = 0;
                            if(!commandActive && commandPhase)
                                reset();
                            System.out.println("bb");
                        }
                    } else
                    if(chargeGauge >= 100)
                    {
                        // The gauge is full: the order count is dropped, and autoMode decides what
                        // follows. With 0 the loop pauses until loopState is set again; with 1,
                        // reset() continues play.
                        orderCount = 0;
                        if(!commandActive && commandPhase)
                        {
                            if(autoMode == 0)
                                loopState = 1;
                            else
                            if(autoMode == 1)
                                reset();
                        }
                    }
                    // The enemy loss check comes before the player loss check, so if both sides
                    // drop to 0 in the same tick, state ends at 19.
                    if(enemyHp <= 0)
                    {
                        for(int i = 0; i < 6; i++)
                        {
                            for(int j = 0; j < 6; j++)
                            {
                                // Enemy cells with a flag below 4 get 5 when below the diagonal
                                // (row greater than column) and 6 on or above it. For example,
                                // cell 3,1 gets 5 and cell 1,3 gets 6.
                                if(enemyBoard.cellFlags[i][j] < 4)
                                {
                                    if(i > j)
                                        enemyBoard.cellFlags[i][j] = 5;
                                    else
                                        enemyBoard.cellFlags[i][j] = 6;
                                }
                            }
                        }
                        // isgotofight and sectionLoaded are cleared, so entering state 11 or 54
                        // again reloads from scratch.
                        isgotofight = false;
                        sectionLoaded = false;
                        commandActive = false;
                        if(midiPlayer != null)
                        {
                            try
                            {
                                midiPlayer.stop();
                            }
                            catch (MediaException mediaexception)
                            {
                                mediaexception.printStackTrace();
                            }
                            // close() releases the player's resources. Setting it to null makes
                            // the next battle load open a new player.
                            midiPlayer.close();
                            midiPlayer = null;
                        }
                        releaseMapImages();
                        // A true result sends play to state 99, the save branch, without adding
                        // the stage score or advancing the stage.
                        if(checkSingleNum())
                        {
                            System.out.println("getsinglenum()");
                            commandTimer = 0;
                            orderOffset = 0;
                            orderPhase = 0;
                            scrollX = 0;
                            state = 99;
                        } else
                        {
                            commandTimer = 0;
                            orderOffset = 0;
                            orderPhase = 0;
                            scrollX = 0;
                            if(midiPlayer != null)
                            {
                                try
                                {
                                    midiPlayer.stop();
                                }
                                catch (MediaException mediaexception)
                                {
                                    mediaexception.printStackTrace();
                                }
                                midiPlayer.close();
                                midiPlayer = null;
                            }
                            state = 15;
                            // Points are added to totalScore only on this path.
                            totalScore += stageScore;
                            // The stage advances unless a chapter cap is reached: chapter 3 past
                            // stage 3, chapter 5 past 5, chapter 7 past 7, and never from stage
                            // 13. For example, chapter 3 stage 4 stays at 4, while chapter 1 stage
                            // 4 moves to 5.
                            if((stageId <= 3 || chapter != 3) && (stageId <= 5 || chapter != 5) && (stageId <= 7 || chapter != 7) && stageId != 13)
                                stageId++;
                        }
                    }
                    // Checked after the enemy, so state 19 overrides 15 or 99 set in the same
                    // tick.
                    if(playerHp <= 0)
                    {
                        isgotofight = false;
                        state = 19;
                        if(midiPlayer != null)
                        {
                            try
                            {
                                midiPlayer.stop();
                            }
                            catch (MediaException mediaexception)
                            {
                                mediaexception.printStackTrace();
                            }
                            midiPlayer.close();
                            midiPlayer = null;
                        }
                    }
                    break;

                case 13:
                    // Only lastScreen 15 leads anywhere; any other value leaves state 13 waiting.
                    switch(lastScreen)
                    {
                        case 15:
                            releaseMenuImages();
                            state = 98;
                            break;

                        default:
                            break;
                    }
                    break;

                case 39:
                    repaint();
                    // repaint() is only a request and updateTitleMenu() runs at once, so the title
                    // screen is redrawn every pass besides the repaintScreen() call at the end.
                    updateTitleMenu();
                    break;

                case 54:
                    // loadSection() runs once per tick until sectionLoaded is set, and nothing
                    // else in this state runs meanwhile.
                    if(!sectionLoaded)
                    {
                        loadSection();
                        break;
                    }
                    if(soundOn)
                    {
                        try
                        {
                            if(midiPlayer != null)
                            {
                                midiPlayer.realize();
                                midiPlayer.start();
                            }
                        }
                        catch (MediaException mediaexception)
                        {
                            mediaexception.printStackTrace();
                        }
                    }
                    for(int i = 0; i < bgOffsets.length; i++)
                    {
                        bgOffsets[i]--;
                        if(bgOffsets[i] / 2 + 60 == 0)
                            bgOffsets[i] = 360;
                    }
                    // introTimer climbs to 22 and stops. Until then sectionPhase is held at 0, and
                    // because this switch has only a default case, any value reaches the same
                    // code.
                    if(introTimer <= 21)
                    {
                        introTimer++;
                        sectionPhase = 0;
                    }
                    switch(sectionPhase)
                    {
                        default:
                            if(introTimer > 20)
                            {
                                // Same order cycle as the battle branch, but without tutorial
                                // pauses, gauge or effect gates. reset() is called on 10 orders
                                // whenever no command is active.
                                commandTimer += 2;
                                orderOffset = commandTimer * 4 % 112;
                                orderPhase = commandTimer * 4 % 112;
                                if(orderPhase >= 28 && !enemyOrderActive)
                                {
                                    enemyOrderActive = true;
                                    enemyOrderKind = random.nextInt() % 6;
                                    if(enemyOrderKind < 0)
                                        enemyOrderActive = false;
                                }
                                if(enemyOrderActive)
                                {
                                    enemyOrderTimer += 2;
                                    enemyOrderOffset = enemyOrderTimer * 4 % 112;
                                    enemyOrderPhase = enemyOrderTimer * 4 % 112;
                                    if(enemyOrderPhase == 0 && orderCount < 10)
                                    {
                                        enemyOrderActive = false;
                                        enemyOrderPhase = 0;
                                        enemyOrderOffset = 0;
                                        enemyOrderTimer = 0;
                                        orderCount++;
                                        if(lastOrder != orderCount - 1)
                                        {
                                            if(maxCombo - combo <= 0)
                                                maxCombo = combo;
                                            combo = 0;
                                            lastOrder = orderCount - 1;
                                        }
                                    }
                                }
                                if(orderPhase == 0 && orderCount < 10)
                                {
                                    System.out.println("ddrOrder" + orderCount);
                                    orderTimes[orderCount % 12] = commandTimer;
                                    orderKind = Math.abs(random.nextInt() % 6);
                                    orderCount++;
                                    if(lastOrder != orderCount - 1)
                                    {
                                        if(maxCombo - combo <= 0)
                                            maxCombo = combo;
                                        combo = 0;
                                        lastOrder = orderCount - 1;
                                    }
                                } else
                                if(orderCount >= 10 && !commandActive)
                                {
                                    orderCount = 0;
                                    reset();
                                    System.out.println("bb");
                                }
                            }
                            // On a section win, the stage advances unless it is 14, the score is
                            // added, and finishSection() runs after state is already set to 15.
                            if(sectionEnemyHp <= 0)
                            {
                                if(midiPlayer != null)
                                {
                                    try
                                    {
                                        midiPlayer.stop();
                                    }
                                    catch (MediaException mediaexception)
                                    {
                                        mediaexception.printStackTrace();
                                    }
                                    midiPlayer.close();
                                    midiPlayer = null;
                                }
                                commandActive = false;
                                totalScore += stageScore;
                                state = 15;
                                if(stageId != 14)
                                    stageId++;
                                finishSection();
                            }
                            // This check comes after the win check, so a tick where both sides
                            // reach zero ends in state 19.
                            if(sectionPlayerHp <= 0)
                            {
                                if(midiPlayer != null)
                                {
                                    try
                                    {
                                        midiPlayer.stop();
                                    }
                                    catch (MediaException mediaexception)
                                    {
                                        mediaexception.printStackTrace();
                                    }
                                    midiPlayer.close();
                                    midiPlayer = null;
                                }
                                commandActive = false;
                                state = 19;
                            }
                            break;
                    }
                    break;

                case 99:
                    updateSaveState();
                    break;

                case 100:
                    fadeTimer++;
                    System.out.println("LOGO_TIME");
                    // The splash sequence shows two images one after the other: the first at tick
                    // 15 and the second at tick 45, roughly 0.75 s and 2.25 s at 50 ms per tick.
                    if(fadeTimer == 15)
                        splashImage = loadImage("/sp.png");
                    else
                    if(fadeTimer == 45)
                        splashImage = loadImage("/cp.png");
                    if(fadeTimer > 60)
                    {
                        try
                        {
                            // If the title image fails to load, state stays 100 and the load is
                            // tried again on every later tick.
                            titleImage = Image.createImage("/title.png");
                            state = 39;
                        }
                        catch (IOException ioexception)
                        {
                            ioexception.printStackTrace();
                        }
                    }
                    break;

                case 120:
                case 125:
                    // Slide the alert in, then keep it shown for a while
                    if(alertY >= 110)
                    {
                        // From 208 it takes 50 ticks to reach 108, the first value below 110. The
                        // break skips the timer until then.
                        alertY -= 2;
                        break;
                    }
                    alertShown = true;
                    alertTimer++;
                    // The alert stays up for screenHeight * 2 + 1 ticks. With screenHeight 208
                    // that is 417 ticks before state 98.
                    if(alertTimer > screenHeight * 2)
                    {
                        alertTimer = 0;
                        state = 98;
                    }
                    break;

                default:
                    break;
            }
            // Only state 11 restamps tick at the start of a pass. In other states this subtracts
            // the value left from the previous pass.
            tick = System.currentTimeMillis() - tick;
            try
            {
                // A fixed 50 ms sleep after the work, not a frame budget, so slow passes make the
                // whole loop slower.
                loopThread.sleep(50L);
            }
            catch (InterruptedException interruptedexception1)
            {
                interruptedexception1.printStackTrace();
            }
            repaintScreen();
            // Covers the entire pass from the clock read at the top, including pauses, the sleep
            // and the final repaint.
            ct = System.currentTimeMillis() - millis;
        }
    }
}
