/*
 * Holds the state and static tables of a full-screen MIDP game canvas: menu and label strings,
 * price and description tables for equipment and formations, battle stats for both sides, and many
 * image slots. The constructor fixes the screen at 176x220, loads a splash image, and starts a
 * thread that runs this object as its Runnable. initEnemyStats fills the enemy-side fields from
 * the static chapter and stageId. calculateDamage turns attack, defence and the two troop counts
 * into a value, stores it in the damage field and returns it. Most tables and position fields are
 * static, so every instance shares them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements Runnable {
  public int zoomLevel = 40;
  public int score = 0;
  public GameMidlet game;
  public static final String[] separators = { "\n\n", "" };
  /**
   * Six main-menu labels in display order. Code elsewhere picks them by position, so inserting
   * or removing an entry shifts the index of every later one.
   */
  /**
   * Index 4 is the music label. The main-menu code overwrites it with the on or off text before
   * each rebuild and on each toggle, so the contents change even though the array reference is
   * final.
   */
  /**
   * The six menu labels are kept in display order, so any code that picks an entry by index
   * depends on this order.
   */
  public static final String[] mainMenuItems = { "新的故事", "继续旅程", "游戏帮助", "关于游戏", "音乐-开", "退出游戏" };
  /**
   * Shared by the camp pause menu in menuGrid and the battle pause menu in battlePauseMenu. Index 3
   * is the music label, kept in step with soundOn by every handler that builds or toggles these
   * menus.
   */
  /**
   * The entries are shared across all instances, and index 3 is overwritten by hideNotify with
   * the current music label.
   */
  public static final String[] pauseMenuItems = { "继续游戏", "回主界面", "游戏帮助", "音乐-开", "退出游戏" };
  public static final String[] townNames = { "古鲁丁城镇", "古鲁丁城", "绝望废墟", "美罗兰村庄", "风之丘陵", "青天草原", "古战场", 
    "迪恩城镇", "邪教徒之墓" };
  /**
   * Three tab labels kept in display order; the tab index selects the label.
   */
  public static final String[] tabNames = { "状态", "道具", "阵型" };
  /**
   * Five labels for the camp menu, kept in display order so a selected index maps to one entry.
   */
  /**
   * Order matters. The camp-menu confirm maps focus 0 to strategy, 1 to recruiting (screenState 4), 2
   * to the shop (screenState 3), 3 back to the map and 4 to saving. Chapters without a shop skip
   * indices 1 and 2.
   */
  public static final String[] campMenuItems = { "战略设定", "征兵处", "商店", "移动", "存档" };
  public static final String[] shopMenuItems = { "移动", "检视", "存档" };
  /**
   * Entry stageId-1 matches the enemyName that initEnemyStats assigns for that stage; for example,
   * index 3 holds the name used when chapter is 4 and stageId is 4. The empty entries (indices 0,
   * 2, 4, 5, 7) line up with stages 1, 3, 5, 6 and 8, which get no name.
   */
  public static final String[] townRegionNames = { 
    "", "库罗巴尔", "", "阿雷克西尔", "", "", "库罗巴尔", "", "库罗巴尔", "萨菲洛斯", 
    "萨菲洛斯", "萨菲洛斯", "沙尔肯" };
  public static final String[] statLabels = { "等级", "经验", "下级", "生命", "攻击", "防御", "带兵数" };
  public static final String[] optionMenuItems = { "保存并退出", "音效：", "帮助信息", "返回游戏" };
  public static final String[] itemActions = { "使用", "丢弃" };
  public static final String[] itemUnequipLabels = { "卸下", "丢弃" };
  public static final String[] buyActions = { "买进", "取消" };
  public static final String[] confirmLabels = { "卖出", "取消" };
  /**
   * Static, so it is shared by every instance; it starts at 100 before any code here changes it.
   */
  /**
   * Screen selector shared across the program. run() switches on it every tick, and 100 is the
   * splash branch, so the game starts on the splash sequence.
   */
  /**
   * startCommand reacts only to 11 and 54; with the starting value 100 it only sets commandActive.
   */
  /**
   * Current screen, and the value keyPressed switches on first. It starts at 100, which has no
   * branch in keyPressed, so key presses change nothing but keyCode and hashPressed until other
   * code moves it on.
   */
  /**
   * Screen id read by paint's switch. Starting at 100 makes the first frame the splash screen.
   * Values with no case draw nothing.
   */
  /**
   * Current screen code shared by all instances: loadImages sets 101, resetStage 13 and
   * showMessage 14, closeDialog restores the saved code or falls back to 11, and setStateCode
   * sets any value narrowed to a byte.
   */
  /**
   * Shared game state code; 105 marks the pause dialog opened by hideNotify.
   */
  public static byte state = 100;
  /**
   * Read only by state 13 in run(): when it equals 15, menu images are released and state moves
   * to 98.
   */
  /**
   * Screen that state 102 returns to on -7. Every path into 102 sets it, and leaving the stage
   * result screen sets it to 15.
   */
  /**
   * Screen code saved by showMessage so closeDialog can return to it.
   */
  public byte lastScreen;
  /**
   * Records which play state, 11 or 54, opened the pause menu, so that state 105 can return
   * there; any other value makes its return branches do nothing.
   */
  public byte previousState;
  public boolean running = true;
  public static int screenTop = 0;
  public boolean paused;
  public boolean downPressed;
  public boolean leftPressed;
  public boolean rightPressed;
  /**
   * While true, keyPressed only records keyCode and ignores the press; the new-game and continue
   * paths set it back to false.
   */
  public boolean inputLocked;
  public boolean starPressed;
  /**
   * Set when code 35 (Canvas.KEY_POUND) arrives in any state; nothing in this handler clears it.
   */
  public boolean hashPressed;
  /**
   * The arguments are the MIDP Font constants FACE_SYSTEM (0), STYLE_BOLD (1) and SIZE_SMALL (8);
   * largeFont uses SIZE_LARGE (16).
   */
  /**
   * Built from MIDP Font constants: face 0 is FACE_SYSTEM, style 1 is STYLE_BOLD, size 8 is
   * SIZE_SMALL.
   */
  /**
   * In MIDP terms this is the system face, bold style, small size. Paint restores it at the end
   * of every frame that finishes without an exception, so the next frame starts from a known
   * font.
   */
  public static final Font smallFont = Font.getFont(0, 1, 8);
  public static final Font largeFont = Font.getFont(0, 1, 16);
  private Thread loopThread;
  /**
   * The constructor sets this to 80 when it loads splashImage.
   */
  public static int splashTicks;
  /**
   * Opened when screen 101 builds the main menu, but only if resourcesLoaded is false.
   */
  public static PakFile oePak;
  public static PakFile diaPak;
  /**
   * Set to null partway through battle loading, just before a System.gc() call, so its memory
   * can be reclaimed before the sprite sets load.
   */
  /**
   * Replaced with a fresh /mo.pak each time the stage result screen is confirmed.
   */
  public static PakFile battleData;
  /**
   * These four values are assigned only in the constructor, so they stay 0 until the first
   * GameCanvas is built.
   */
  public static int screenWidth;
  public static int screenHeight;
  public static int screenCenterX;
  public static int screenCenterY;
  public String statusText = " ";
  /**
   * One MIDI player shared statically. It is created during battle loading only when null, and
   * stopped, closed and set to null whenever a battle ends. The next battle therefore always
   * builds a fresh one.
   */
  /**
   * Every stop path calls stop(), then close(), then sets this to null, so a null check tells
   * whether a player still exists.
   */
  public static Player midiPlayer;
  public InputStream midiStream;
  public Random random = new Random();
  public static Image splashImage;
  public static Image titleImage;
  /**
   * Only indices 0, 2 and 3 are drawn here: 0 bobs on the title screen, and 2 and 3 sit beside
   * the battle skill explanation.
   */
  /**
   * Indices 0 and 1 are drawn as vertical bobbing arrows and 2 and 3 as horizontal ones; slot 0
   * being null stops the centred arrow pairs from being drawn.
   */
  /**
   * paintPage uses only slots 0 and 1, and tests slot 0 to decide whether arrows are drawn.
   */
  public static Image[] arrowImages = new Image[4];
  public static Image[] characterImages = new Image[8];
  public int menuIndex;
  public int animFrame;
  public int arrowBob;
  public IconGrid menuGrid;
  public byte[] choiceBytes = new byte[2];
  public static Image powerIcon;
  public static Image powerIconMirrored;
  public static Image menuImage;
  public static Image bottomBar;
  public static Image hintIcon;
  public static Image[] itemImages;

  /**
   * Indexed in parallel with itemNames and itemDescriptions. Going by those names, entries 0–3
   * are swords, 4–7 armour and 8–9 siege engines. Every entry from index 10 onward costs 1.
   */
  /**
   * Price per unit in money, indexed like inventory. The shop cycles selectedUnit through 0
   * to 7, so buying and selling use only the first eight prices.
   */
  /**
   * Unit price per item, indexed by selectedUnit on the shop page; 17 entries, so selectedUnit
   * must stay below 17 there.
   */
  public static int[] unitCosts = { 50, 300, 1000, 2200, 80, 400, 1500, 2200, 500, 1000, 1, 1, 1, 1, 1, 1, 1 };

  public static String[] itemNames = { "见习之剑", "死息之剑", "圣堂之剑", "黑暗之泪", "皮甲", "骨片胸甲", "合金鳞甲", "水晶胸甲", "攻城车", "投石车", "创造", "毁灭", "祝福", "愤怒", "沉默", "迅猛", "快乐", "" };

  public static String[] itemDescriptions = { "骑士训练之长剑", "充满死灵气息的武器", "高级骑士的制式武器", "黑暗精灵使用的巨大威力的武器", "有轻微的防护效果", "以坚硬的骨片制造的防具", "混合各种金属的高级防具", "以稀有的材料制作的超级铠甲", "对城堡有特效的攻城器械", "攻城使用的巨大器械", "创造", "毁灭", "祝福", "愤怒", "沉默", "迅猛", "快乐", "" };

  /**
   * Four entries, one per formation, so a valid index here is 0 to 3.
   */
  public static String[] formationDescriptions = { "力量分散，但能减少损失的阵形。", "强调防御力的阵形，持久力强。", "攻守平衡的阵形，适用性好。", "强调攻击力的阵形，一往无前。" };

  /**
   * Shares the 18-entry layout of itemNames. The first eight values are non-zero, and index 8
   * onward is 0.
   */
  /**
   * Indexed by an equipped slot's item index to give the attack or defence bonus on the stats
   * and equipment pages, e.g. equipIndices[0] = 2 adds 10.
   */
  /**
   * Bonus that loadStage adds to attackBase and heroDefense, indexed by equipIndices[0] and
   * [1]. Entries from index 8 on are 0, so index 17, which resetStage writes as the default,
   * adds nothing.
   */
  public static int[] equipBonuses = { 2, 7, 10, 15, 4, 8, 12, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

  public static String[] heroStatLabels = { "金钱：", "带兵数量：", "攻击力：", "防御：", "装备武器：", "装备防甲：" };
  /**
   * Shared by the shop and the equipment screen, and reset to 0 when either is entered.
   */
  public static int selectedUnit;
  public static int selectedItem;
  public static int listOffset;
  public static int listCount;
  /**
   * Gives the camp sub-screens two-step actions: the first confirm sets it, the second performs
   * the action, and -7 or cursor moves clear it.
   */
  public static boolean confirmPending;
  /**
   * Advanced by one after a won battle, subject to the chapter caps in the win branch. Together
   * with chapter it chooses which mount backdrop images are loaded.
   */
  /**
   * Campaign progress. It gates which map positions cursor may reach, and at 14 the stage
   * result screen leads to screen 120 instead of 13.
   */
  /**
   * stageId and chapter are static and start at 1, so every canvas instance shares them and they
   * keep their values when a new canvas is built.
   */
  /**
   * Stage 1 is the only one that shows the battle tutorial hints, and several hints also check
   * it.
   */
  public static int stageId = 1;
  /**
   * 1-based chapter used as shopAvailable[chapter - 1], so it must stay in 1..9. Confirming on
   * the map copies cursor into it.
   */
  /**
   * chapter and cursor are 1-based indices into cursorXs/cursorYs, so both must stay in 1..9.
   */
  public static int chapter = 1;
  /**
   * Map cursor in 1..9, moved only along the paths coded in the map navigation branch.
   */
  public static int cursor = 1;
  /**
   * Sub-screen of camp state 98: 0 map, 2 camp menu, 3 shop, 4 recruiting, 5 strategy, 6 save,
   * 7, 8 equipment and 9 formation.
   */
  /**
   * Picks the overlay that drawScreen paints; values 0 and 2 to 9 have a page, and any other
   * value shows only the map and bottom bar.
   */
  public static int screenState = 0;

  /**
   * Paired index-for-index with cursorYs. Both have nine entries, as do townNames and
   * shopAvailable, so one index into all four stays in range from 0 to 8.
   */
  /**
   * Paired with cursorYs, entry k is the map position for cursor value k + 1, because the help
   * screen indexes both with cursor - 1. That means cursor must stay within 1 to 9.
   */
  public static int[] cursorXs = { 132, 128, 146, 98, 116, 49, 51, 64, 24 };

  public static int[] cursorYs = { 29, 57, 97, 92, 122, 84, 118, 60, 36 };

  // per chapter: whether the camp menu offers recruiting and the shop
  public static final boolean[] shopAvailable = { true, true, false, true, false, true, false, true, true };
  public int stepCount;

  public int[] animationFrames = { 30, 1, 16, 144, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0,
    1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 0, 1 };

  public static byte lineGap = 44;

  public static Vector itemList = new Vector();

  /**
   * Lists the indices 0 to 5 twice in a row.
   */
  public static int[] slotOrder = { 0, 1, 2, 3, 4, 5, 0, 1, 2, 3, 4, 5 };

  public byte sizeCode = 2;
  public int selectRow;
  public int selectColumn;
  /**
   * Static initializers run in textual order, so this field must stay above townLabels and
   * townFrames. Those two are sized from it once, when the class loads; a later change to
   * regionCount does not resize them.
   */
  public static byte regionCount = 6;
  public static String[] townLabels = new String[regionCount];
  /**
   * Each of the six rows starts as a one-element array of null images.
   */
  public static Image[][] townFrames = new Image[regionCount][1];
  public int posC;
  public int offsetA;
  public int offsetB;
  public int totalA;
  public int totalB;
  public int phase;
  /**
   * Holds commandTimer at the moment each player order was issued, indexed by orderCount % 12.
   * orderCount never exceeds 9 at the write, so only slots 0..9 are filled.
   */
  public int[] orderTimes = new int[12];
  public int enemyOrderKind;
  /**
   * Current run length. When orderCount moves on while lastOrder lags behind, the run is banked
   * into maxCombo if it is at least as large, then cleared.
   */
  public int combo;
  public int enemyOrderIconX = 0;
  public int barOffsetB = 0;
  public int pressSum;
  public int hpMax = 100;
  public int speed2 = 119;
  public Image[] digitImages;
  public Image[] effectImages;
  public Image[] itemIcons;
  public String introText = null;
  public String detailText = new String(" ");
  public boolean inBattle;
  public boolean soundOn = true;
  public int slotCapacity = 5;
  /**
   * Instance initializers run in declaration order, so slotCapacity is already 5 here. Both slot
   * arrays get length 5 and keep it even if slotCapacity changes later.
   */
  public int[] slotTypes = new int[slotCapacity];
  public int[] slotLevels = new int[slotCapacity];

  public static byte gridStep = 10;

  public static byte gridGap = 2;

  public static byte boxStep = 10;

  public static byte boxGap = 2;

  public String infoLeft = " ";

  public String infoRight = " ";
  public int selectedSlot;
  public int hoverIndex;
  public int lastKey = -1;
  public String emptyText = "";
  /**
   * A long value of 3000.
   */
  public long frameDelay = 3000L;

  public static byte[] tickStates = new byte[18];

  /**
   * Must be declared before equipIndices: static initialisers run in text order, so equipIndices
   * gets length 3 only because slotCount is already set. Changing slotCount later does not
   * resize the array.
   */
  public static byte slotCount = 3;

  /**
   * Sized from slotCount (3) when the class loads, under the same ordering rule as townLabels.
   */
  /**
   * Holds the inventory index equipped in each slot, with its length taken from slotCount. The
   * equip code writes slots 0 to 2, so it needs at least three, and entries start at 0 until
   * unequipping stores 17.
   */
  public static byte[] equipIndices = new byte[slotCount];
  public String mapKey = "a";
  public IconGrid battlePauseMenu;
  public IconGrid messageBox;
  public IconGrid overlayPanel;
  public int spriteA;
  public int spriteB;
  public static String[] helpTexts;
  public boolean playerTurn = true;
  public String resultText = " ";
  private static Vector scriptLines;
  public static Vector pendingScripts;
  public static int scriptIndex;
  public String currentScript;
  public int messageIndex;
  public static Image characterImage;
  public static Image mapCursorImage;
  public static Image mapImage;
  public Image[] buttonImages = new Image[3];

  /**
   * Indexed by orderKind and enemyOrderKind on the battle screen, so both must stay within 0 to
   * 5.
   */
  public Image[] characterFrames = new Image[6];

  public Image[] monsterImages = new Image[10];

  public Image[] faceImages = new Image[5];

  public Image[] faceImagesMirrored = new Image[5];

  public Image[] armorImages = new Image[5];

  public Image[] shieldImages = new Image[5];

  public Image[] qsImages = new Image[7];

  public Image[] attackFrames = new Image[7];
  public Image[] hurtFrames = new Image[7];
  public Image[] hurtFramesMirrored = new Image[7];
  public Image[] diedImages = new Image[2];

  public Image[] effectFrames = new Image[4];

  public Image[] backdropImages = new Image[3];
  public Image[] doorImages = new Image[2];
  public Image cursorImage;
  public Image[] fireballImages = new Image[2];
  public Image[] fireballMirrored = new Image[2];

  public Image defenceImage;

  public Image borderImage;

  public Image arrowImage;
  public Image arrowMirrored;
  public Image extraImage;
  public Image playerFighterImage;
  public Image enemyFighterImage;
  public Image dialogImage;

  public Image flagImage;

  public Image backImage;

  public Image victoryImage;
  public Image interruptImage;
  public Image panelImage;
  public Image frameImage;

  public Image[] softKeyImages;
  public Image logoImage;
  public Image[] troopImages = new Image[6];
  public boolean music = true;
  public boolean loaded;

  /**
   * Four background layer offsets 120 apart. Each tick lowers every one by 1, and a layer wraps
   * to 360 when it reaches -120, so the spacing is kept over a 480-tick cycle.
   */
  /**
   * These offsets are halved when drawn, giving backdrop copies 60 pixels apart.
   */
  /**
   * Halved when drawn, placing the four far-scenery copies at x = 0, 60, 120 and 180.
   */
  public int[] bgOffsets = { 0, 120, 240, 360 };
  public int bgOffset;
  public int scrollPos;

  /**
   * Formation 0..3 on a two-by-two grid, where keys 4/6 step by one and keys 2/8 step by two.
   */
  public int formationIndex = 0;

  public int enemyIndex = 0;

  public int enemyTroops = 100;

  public int enemyHp = 100;
  public int myHp;

  public int speedA = 10;

  /**
   * Grows by 2 per tick while orders run. Multiplied by 4 and taken mod 112, it gives
   * orderPhase, which cycles 0, 8, ..., 104.
   */
  public int commandTimer = 0;
  public int barLeft;
  public int barRight;

  public int speedB = 10;
  public int orderIconX;
  public int orderPhase;
  public int maxScroll = 380;
  public int posiA;
  public int posiB;

  /**
   * Scratch coordinates for markRandomCells; their length limits how many cells one call can
   * pick.
   */
  public int[] randomX = new int[6];

  public int[] randomY = new int[6];

  /**
   * Counts enemyBigFire's ordinary moves; at 5 the next call makes a big move instead.
   */
  public int actionCounter = 0;

  /**
   * Starts at 1, the first value the commandMode 4 banner has a name for.
   */
  public int levelIndex = 1;
  public BoardRenderer playerBoard;
  public BoardRenderer enemyBoard;
  public long frameTime;
  public long lastTick;

  public boolean playerAdvance = false;
  public boolean busy;
  public boolean playerRetreat;
  public boolean enemyRetreat;

  public boolean rhythm = false;

  public boolean hoverLocked = false;

  public boolean playerFireballs = false;

  public boolean enemyFireballs = false;

  public boolean attackMode = false;
  public boolean playerArrows;
  public boolean enemyArrows;

  public boolean ended = false;

  public boolean enemyAdvance = false;
  public boolean bombRain2;
  public boolean tacticApplied;
  public boolean bandit;
  public boolean buff3;
  public boolean restore;

  public boolean enemyHitFlash = false;

  public boolean hoverCursorVisible = false;
  public boolean buff2;
  public boolean tactic2;
  public boolean tacticApplied2;
  public boolean singleLoaded;
  public boolean handled;
  public boolean evadePending;

  public boolean enemyDefenceBoost = false;
  public boolean tutorialDone = false;

  public int bigFireChoice = 0;
  /**
   * Horizontal camera position. It runs from 0 (player side) to screenWidth * 2 + 28 (enemy
   * side), and the melee views stop it at 150.
   */
  /**
   * Battle scroll offset, moved in steps of 8 by the state 11 confirm key and reset to 0 on
   * leaving a stage.
   */
  /**
   * Horizontal view offset added to most battle-screen x positions. The tutorial hints fire only
   * at exact values of it.
   */
  /**
   * Horizontal camera offset; drawBackground translates by minus this value, so later drawing
   * adds scrollX to reach screen positions.
   */
  public int scrollX = 0;
  /**
   * First half of the two-step exit from screens 120 and 125.
   */
  public boolean confirmQuit = false;

  public boolean musicWasOn = false;
  public boolean pressReset = false;

  /**
   * Number of paints the flickering troop digits last after a hit. Paint counts it down and puts
   * it back to 6 when the flicker ends.
   */
  public int flashFrames = 6;
  public Actor playerActor;
  public Actor enemyActor;

  public int actionRoll;
  public int randomRange;
  public int rhythmCount = 10;
  public Image[] skillIcons = new Image[5];
  public int orderTimer = 0;

  /**
   * While nonzero, map confirm presses are counted up to reset it instead of acting.
   */
  public int cooldown = 0;

  public int actionKind = 0;
  public int roundCount;
  public boolean orderReady;
  public int power1;
  public int power2;
  public int power3;
  public int power4;

  /**
   * 1 is set when stage 1's opening pan finishes. Steps 1 and 2 each pause the loop at a fixed
   * point in the order cycle.
   */
  /**
   * Tutorial progress: 1 moves to 2 when commandTimer is 6, and 2 goes back to 0 when orderPhase
   * is 104.
   */
  public int tutorialPhase = 0;
  /**
   * Alert starts at y 208 and climbs 2 pixels per tick until it is below 110.
   */
  /**
   * Reset to 208 whenever screen 120 or 125 is left.
   */
  /**
   * Curtain size for the opening screen: each black bar is curtainHeight / 2 high, so the initial 208
   * gives two 104-pixel bars.
   */
  public int curtainHeight = 208;
  public static int[] frameOffsets = { 0, 4, 5, 6 };

  // The duel HPs (state 54): the enemy leader's and the player's, set per stage by initEnemyStats
  public int enemyLeaderHp = 100;
  public int playerLeaderHp = 100;
  /**
   * Six rows, each holding two ints.
   */
  /**
   * Six rows of two counters, all zeroed when the stage result screen is confirmed.
   */
  /**
   * Only column 0 of each row is used here, as the x offset of a result-screen row that slides
   * in 10 pixels per paint.
   */
  public int[][] resultRowX = new int[6][2];
  public byte battleState;
  /**
   * Paints of random digits shown on the result screen before the real totals. It stops counting
   * at 15, which keeps it well inside the byte range.
   */
  public int fxTicks;
  public int damage;
  /**
   * Starts at 100 and is restored to 100 by a new game; recruiting caps it at 9999.
   */
  public int troopCount = 100;
  public int playerAttackBase = 6;
  public int enemyAttackBase = 6;
  public int playerDefenceBase = 2;
  public int enemyDefenceBase = 2;
  public int playerAttackCap = 6;
  public int enemyAttackCap = 6;
  public int playerDefenceCap = 2;
  public int enemyDefenceCap = 2;
  public int attackCap = 6;
  public int enemyAttackLevel = 4;
  public int playerAttackLevel = 4;
  public int enemyDefenceLevel = 2;
  public int playerDefenceLevel = 1;
  public int formationLevel = 1;
  public int rewardGold;
  public String heroName;
  public String enemyName;
  public int retryCount = 3;
  /**
   * Currency spent in the shop at unitCosts prices and converted one-for-one into troopCount when
   * recruiting.
   */
  public int money = 0;
  public int digitIndex;
  public int digitCount;
  /**
   * Each row is a pair: element 0 is a skill's name and element 1 is its description.
   */
  public String[][] skillNames = { 
    { "坚若磐石", "战神的祝福让士兵们的皮肤硬化，在战斗中受到更少的伤害。" }, 
    { "力量守护", "沐浴在战神的光辉的人们犹如具备了更强的攻击力。" }, 
    { "飞沙走石", "龙卷飓风肆虐对方的阵地，杀伤敌方大量的士兵。" }, 
    { "雷神之怒", "万千落雷似阵雨般密集的掉落在敌方阵中，只有很少的人能存活下来。" }, 
    { "大地囚笼", "石柱犹如利刃一样从地下不断的打击对方的部队。" } };

  // Damage grows with the troop advantage over the defender and with the attacker's troop count
  public int calculateDamage(int attack, int defence, int troops, int enemyTroopCount)
  {
    // The multiplier starts at 1, so an attacker with no troop advantage deals its bare attack
    // minus defence.
    int multiplier = 1;
    int advantage = 0;
    // When enemyTroopCount is 0, this guard skips the division and advantage stays 0, so no
    // ArithmeticException is thrown.
    if (enemyTroopCount > 0) {
      // Integer division truncates, so only a large lead counts. With troops 120 against 100,
      // (20*2)/100 is 0 and adds nothing. With troops 300 against 100, 200*2/100 is 4, and the
      // multiplier becomes 5.
      advantage = (troops - enemyTroopCount) * 2 / enemyTroopCount;
    }
    // A negative advantage (fewer troops than the defender) is ignored rather than lowering the
    // multiplier below 1.
    if (advantage > 0) {
      multiplier += advantage;
    }
    damage = attack * multiplier - defence;
    System.out.println(new StringBuffer().append("fireall").append(damage).toString());
    // Each full hundred troops multiplies the damage. Below 100 troops, integer division gives 0,
    // which is raised to 1. Worked example: attack 10, defence 4, troops 300, enemy 100 gives
    // 10*5-4 = 46, and 46*3 = 138.
    int troopFactor = troops / 100;
    if (troopFactor <= 0) {
      troopFactor = 1;
    }
    damage *= troopFactor;
    System.out.println(new StringBuffer().append("fireall").append(damage).toString());
    // A zero or negative result, for example when defence exceeds attack*multiplier, becomes a
    // minimum of 2, so every hit does some damage.
    if (damage <= 0) {
      damage = 2;
    }
    return damage;
  }

  // Sets the enemy's troops, reward and, for boss stages, its stats and name for the current town and stage
  public void initEnemyStats()
  {
    // Cleared first, so any chapter and stage that assigns no name ends with an empty enemyName.
    enemyName = "";
    // Only the fields written in the chosen branch change. enemyLeaderHp, playerLeaderHp and the two level
    // fields keep whatever values they had before unless that branch sets them; for example,
    // chapter 3 sets only enemyTroops and rewardGold.
    switch (chapter) {
      case 1:
        // When chapter is 1 and stageId is anything other than 1 or 12, no field except enemyName
        // is touched.
        if (stageId == 1) {
          enemyTroops = 80;
          playerLeaderHp = 60;
          rewardGold = 100;
          // chapter is already 1 in this branch. The branch also resets the static cursor to 1,
          // its starting value.
          chapter = 1;
          cursor = 1;
          break;
        }
        if (stageId == 12) {
          enemyTroops = 5200;
          rewardGold = 2500;
          enemyLeaderHp = 400;
          playerLeaderHp = 360;
          enemyAttackLevel = 35;
          enemyDefenceLevel = 16;
          enemyName = "萨菲洛斯";
        }
        break;
      case 2:
        if (stageId == 2) {
          enemyTroops = 150;
          rewardGold = 200;
          enemyLeaderHp = 60;
          playerLeaderHp = 60;
          enemyAttackLevel = 5;
          enemyDefenceLevel = 2;
          enemyName = "库罗巴尔";
          break;
        }
        if (stageId == 11) {
          enemyTroops = 4300;
          rewardGold = 2000;
          enemyLeaderHp = 300;
          playerLeaderHp = 300;
          enemyAttackLevel = 30;
          enemyDefenceLevel = 17;
          enemyName = "萨菲洛斯";
        }
        break;
      case 3:
        if (stageId == 3) {
          enemyTroops = 350;
          rewardGold = 300;
          break;
        }
        // Any stageId other than 3 in chapter 3 falls through to this smaller army and reward.
        enemyTroops = 250;
        rewardGold = 200;
        break;
      case 4:
        // Chapter 4 ignores stageId and always yields the same named opponent.
        enemyTroops = 600;
        rewardGold = 500;
        enemyLeaderHp = 120;
        playerLeaderHp = 100;
        enemyAttackLevel = 10;
        enemyDefenceLevel = 5;
        enemyName = "阿雷克西尔";
        break;
      case 5:
        if (stageId == 5) {
          enemyTroops = 800;
          rewardGold = 500;
          break;
        }
        enemyTroops = 550;
        rewardGold = 350;
        break;
      case 6:
        if (stageId == 6) {
          enemyTroops = 1000;
          rewardGold = 800;
          break;
        }
        if (stageId == 13) {
          enemyTroops = 6000;
          rewardGold = 5000;
          enemyLeaderHp = 500;
          playerLeaderHp = 450;
          enemyAttackLevel = 45;
          enemyDefenceLevel = 20;
          enemyName = "沙尔肯";
        }
        break;
      case 7:
        if (stageId == 7) {
          enemyTroops = 1600;
          rewardGold = 1000;
          enemyLeaderHp = 150;
          playerLeaderHp = 150;
          enemyAttackLevel = 15;
          enemyDefenceLevel = 5;
          enemyName = "库罗巴尔";
          break;
        }
        enemyTroops = 1200;
        rewardGold = 800;
        break;
      case 8:
        if (stageId == 8) {
          enemyTroops = 2200;
          rewardGold = 1100;
          break;
        }
        if (stageId == 10) {
          enemyTroops = 3500;
          rewardGold = 1600;
          enemyLeaderHp = 250;
          playerLeaderHp = 240;
          enemyAttackLevel = 25;
          enemyDefenceLevel = 14;
          enemyName = "萨菲洛斯";
        }
        break;
      case 9:
        // Chapter 9 also ignores stageId and always sets the same full stat block.
        enemyTroops = 2800;
        rewardGold = 1500;
        enemyLeaderHp = 200;
        playerLeaderHp = 210;
        enemyAttackLevel = 19;
        enemyDefenceLevel = 10;
        enemyName = "库罗巴尔";
        break;
      // A chapter outside 1 to 9 leaves every enemy stat unchanged apart from the cleared name.
      default:
        break;
    }
  }

  public GameCanvas(GameMidlet midlet)
  {
    PakFile.init();
    game = midlet;
    screenWidth = 176;
    screenHeight = 220;
    // With the fixed 176x220 size, the center is (88, 110).
    baseX = screenWidth / 2;
    screenCenterY = screenHeight / 2;
    // Reassigns the same 380 that the field initializer already set.
    maxScroll = 380;
    // This is the MIDP Canvas call that hides the title and command areas, so the canvas gets the
    // whole display.
    setFullScreenMode(true);
    splashImage = loadImage("/n.png");
    splashTicks = 80;
    // The thread is created and started last, after the screen fields and splash data are set.
    // Thread.start makes those writes visible to run().
    loopThread = new Thread(this);
    loopThread.start();
  }



/*
 * Runs the whole game on one thread. run() loops while resumeState is 1 or 2, and each pass switches
 * on the static state byte: splash, title menu, a full battle, a section battle, save handling or
 * a sliding alert. It then sleeps about 50 ms and repaints. Battle data lives in shared fields
 * (scroll position, phase flags, HP and troop counts, order timers, combo counters) that each tick
 * reads and rewrites. To start a battle, set state to 11 with inBattle false: the first pass
 * loads assets and sets inBattle, and later passes fight until one side's HP reaches zero and
 * state moves to 15, 19 or 99.
 */
// Main game canvas: shared fields and the game loop state machine

    public boolean die;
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
    /**
     * Below 21 the battle screen hides the command icons and can show the tutorial hints instead.
     */
    public int introTicks;
    /**
     * Clash countdown during an advance. Extra list box items are added at a fixed value, and at 0
     * damage is applied and the value reloads to 150.
     */
    public int clashCountdown;
    /**
     * Orders issued in the current round, counting both player and enemy orders. It is kept below
     * 10 by the guards in run(), and when it reaches 10 it goes back to 0 and the round restarts.
     */
    public int orderCount;
    public int lastOrder;
    /**
     * At 100 or more the order cycle stops, and the loop either pauses or calls startCommand(), depending
     * on skillChosen.
     */
    /**
     * Action bar from 0 to 100; tickCombo clamps it, so a full bar is always exactly 100.
     */
    /**
     * Checked in state 11, where a value of exactly 100 enables actionKind cycling and any value
     * of 100 or more sets skillChosen.
     */
    public int progress;
    public int orderKind;
    public Image[] fsSlots = new Image[5];
    public Image[] qsSlots = new Image[7];
    public Image powerIconImage;
    public Image zzwtjImage;
    public Image binlingImage;
    public Image bridgeImage;
    public int enemyFormation;
    public int effectScrollX;
    /**
     * Camera position used while a far effect runs. 380 equals screenWidth * 2 + 28 for a
     * 176-pixel screen.
     */
    public int farScrollX = 380;
    /**
     * Wall time of one full loop pass in milliseconds, including the 50 ms sleep and any paused
     * time.
     */
    public long loopMillis;
    /**
     * Stamped with the current time at the start of a state 11 pass. At the end of the pass it is
     * replaced by the time elapsed since that stamp.
     */
    public long tick;
    public boolean playerDefenceBoost = false;
    public boolean playerAttackBoost;
    public boolean enemyAttackBoost;
    public boolean fireSpread;
    public boolean buffing;
    public boolean scouting;
    public boolean barrage;
    public boolean strikeWave;
    public int sectionPhase;
    public int maxCombo;
    public int enemyOrderTimer = 0;
    public int enemyOrderPhase = 0;
    public boolean ordering;
    /**
     * Loading progress from 1 to 11, repainted after each step. It is set back to 0 when the
     * battle assets are ready.
     */
    public int loadStep;
    public int textScroll = 0;
    public int enemyHp2 = 100;
    /**
     * Together with playerDefence, set by the formation choice. The defaults 6 and 2 equal formation
     * 1, and every formation's pair sums to 8.
     */
    public int attackPower = 6;
    public int enemyAttackPower = 6;
    public int playerDefence = 2;
    public int enemyDefence = 2;
    /**
     * Steps the boosts add to attackPower, enemyAttackPower, playerDefence and enemyDefence.
     * They are reset to 6, 6, 2 and 2 at the start of every battle load, as are the stats they raise.
     */
    public int attackStep = 6;
    public int enemyAttackStep = 6;
    public int playerDefenceStep = 2;
    public int enemyDefenceStep = 2;
    public int startTroops;
    public int enemyStartTroops;
    // 1 pauses the loop, 2 keeps it running
    /**
     * The state 11 confirm acts only while this is 1 and then sets it to 2. Opening the pause menu
     * sets it to 1, and resuming from that menu sets it to 2.
     */
    /**
     * The first-stage tutorial hints set this to 1. Together with skillChosen == 0, that value lets
     * the skill explanation appear once the power bar is full.
     */
    /**
     * Set to 2 by showNotify and to 1 by hideNotify or when resuming into the pause dialog.
     */
    public int resumeState = 2;

    /**
     * Each pass reads the clock, waits out a pause, runs one state step, sleeps 50 ms, then calls
     * repaintScreen() and records the pass time in loopMillis.
     */
    // After a section win: clears what the army win clears, so the next section loads afresh
    public void finishSection()
    {
        inBattle = false;
        loaded = false;
        commandTimer = 0;
        orderIconX = 0;
        orderPhase = 0;
        scrollX = 0;
    }

    public void run()
    {
        while(resumeState == 1 || resumeState == 2)
        {
            long millis = System.currentTimeMillis();
            // Paused: polls every 100 ms until another thread sets resumeState back to 2 (continue)
            // or to another value (exit at the next outer check).
            while(resumeState == 1)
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
                    // Only later passes, with inBattle true, run the fight.
                    if(!inBattle)
                    {
                        // Battle is loaded step by step, repainting the loading progress in between
                        repaint();
                        scrollX = 0;
                        System.out.println("isgotofight=" + inBattle);
                        busy = true;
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
                        attackStep = 6;
                        enemyAttackStep = 6;
                        playerDefenceStep = 2;
                        enemyDefenceStep = 2;
                        phase = 0;
                        scrollX = 0;
                        // HP maxima are captured right after initEnemyStats(), so they hold
                        // whatever troopCount and enemyTroops are at that point.
                        initEnemyStats();
                        startTroops = troopCount;
                        enemyStartTroops = enemyTroops;
                        progress = 0;
                        tutorialPhase = 0;
                        inBattle = false;
                        commandTimer = 0;
                        enemyOrderTimer = 0;
                        // Every phase and side effect flag is cleared here, so a new battle never
                        // inherits camera or animation state from the last one.
                        loadStep = 2;
                        repaint();
                        attackMode = false;
                        playerAdvance = false;
                        playerRetreat = false;
                        enemyAdvance = false;
                        enemyRetreat = false;
                        playerFireballs = false;
                        enemyFireballs = false;
                        playerArrows = false;
                        enemyArrows = false;
                        playerDefenceBoost = false;
                        enemyDefenceBoost = false;
                        playerAttackBoost = false;
                        enemyAttackBoost = false;
                        fireSpread = false;
                        buffing = false;
                        bombRain = false;
                        scouting = false;
                        barrage = false;
                        strikeWave = false;
                        phase = 0;
                        loadStep = 3;
                        repaint();
                        // Sheets are cut into equal frames by splitImage: 38x38 for the buttons,
                        // 20x20 for the numbers, 13x18 for the second digit set.
                        buttonImages = splitImage(loadImage("/ddk.png"), 38, 38, -1, true);
                        characterFrames = splitImage(loadImage("/num.png"), 20, 20, -1, true);
                        System.gc();
                        loadStep = 4;
                        repaint();
                        powerIcon = loadImage("/power.png");
                        // Each right-side variant is made with turnImage mode 2 from the
                        // image just loaded, so the source must load first.
                        powerIconMirrored = turnImage(powerIcon, 2);
                        interruptImage = loadImage("/intr.png");
                        digitImages = splitImage(loadImage("/num2.png"), 13, 18, -1, true);
                        loadStep = 5;
                        repaint();
                        bridgeImage = loadImage("/thrund.png");
                        loadStep = 6;
                        repaint();
                        for(int i = 0; i < fireballImages.length; i++)
                        {
                            fireballImages[i] = loadImage("/fireball" + i + ".png");
                            fireballMirrored[i] = turnImage(fireballImages[i], 2);
                        }
                        arrowImage = loadImage("/arrow.png");
                        arrowMirrored = turnImage(arrowImage, 2);
                        defenceImage = loadImage("/defence.png");
                        borderImage = loadImage("/powerimage.png");
                        binlingImage = loadImage("/binling.png");
                        diedImages[0] = loadImage("/died.png");
                        doorImages[1] = loadImage("/zzwtj8.png");
                        // The other sprites BoardRenderer draws: the catapult, the slide-in and
                        // the falling stones
                        doorImages[0] = loadImage("/door0.png");
                        extraImage = loadImage("/extra.png");
                        cursorImage = loadImage("/cursor.png");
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
                            hurtFrames[i] = loadImage("/qs" + i + ".png");
                            hurtFramesMirrored[i] = turnImage(hurtFrames[i], 2);
                        }
                        for(int i = 0; i < fsSlots.length; i++)
                        {
                            faceImages[i] = loadImage("/fs" + i + ".png");
                            faceImagesMirrored[i] = turnImage(faceImages[i], 2);
                        }
                        loadStep = 8;
                        repaint();
                        victoryImage = loadImage("/victory.png");
                        // diedImages[1] is derived from diedImages[0], which was loaded a few
                        // steps earlier in this pass.
                        diedImages[1] = turnImage(diedImages[0], 2);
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
                                            backdropImages[i] = loadImage("/mount" + i + ".png");
                                    } else
                                    {
                                        for(int i = 0; i < 3; i++)
                                            backdropImages[i] = loadImage("/mount" + (i + 3) + ".png");
                                    }
                                } else
                                {
                                    for(int i = 0; i < 3; i++)
                                        backdropImages[i] = loadImage("/mount" + (i + 6) + ".png");
                                }
                            } else
                            {
                                for(int i = 0; i < 3; i++)
                                    backdropImages[i] = loadImage("/mount" + (i + 9) + ".png");
                            }
                        } else
                        if(chapter == 3)
                        {
                            for(int i = 0; i < 3; i++)
                                backdropImages[i] = loadImage("/mount" + (i + 6) + ".png");
                        } else
                        if(chapter == 5)
                        {
                            for(int i = 0; i < 3; i++)
                                backdropImages[i] = loadImage("/mount" + (i + 3) + ".png");
                        } else
                        if(chapter == 7)
                        {
                            for(int i = 0; i < 3; i++)
                                backdropImages[i] = loadImage("/mount" + (i + 6) + ".png");
                        }
                        loadStep = 9;
                        repaint();
                        loadStep = 10;
                        repaint();
                        repaintScreen();
                        // Boards are built with side 0 for the player and 2 for the enemy, the
                        // same side codes passed to markRandomCells.
                        playerBoard = new BoardRenderer(formationIndex, 0, this);
                        // nextInt() % 4 lies in -3..3, so the absolute value picks formation 0..3.
                        enemyFormation = Math.abs(random.nextInt() % 4);
                        attackPower = 6;
                        enemyAttackPower = 6;
                        playerDefence = 2;
                        enemyDefence = 2;
                        enemyBoard = new BoardRenderer(enemyFormation, 2, this);
                        loadStep = 11;
                        repaint();
                        // loadStep was just set to 11, so this clears it, marking loading as done.
                        // inBattle then sends the next pass to the fight logic.
                        if(loadStep == 11)
                            loadStep = 0;
                        inBattle = true;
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
                    if(busy)
                    {
                        // Opening pan over the enemy side and back
                        if(introTicks < 21)
                        {
                            // Phase 0 pans right 8 pixels per tick to the enemy edge, and phase 2
                            // pans back. With screenWidth 176 the edge is 380, so each leg takes
                            // 48 ticks including the clamp.
                            switch(phase)
                            {
                                case 0:
                                    scrollX += 8;
                                    if(scrollX >= screenWidth * 2 + 28)
                                    {
                                        scrollX = screenWidth * 2 + 28;
                                        phase = 2;
                                    }
                                    break;

                                case 2:
                                    scrollX -= 8;
                                    if(scrollX <= 0)
                                    {
                                        scrollX = 0;
                                        phase = 1;
                                        introTicks = 21;
                                        // Only stage 1 enters the tutorial, which is what pauses
                                        // the loop at commandTimer 6 and at orderPhase 104 below.
                                        if(stageId == 1)
                                            tutorialPhase = 1;
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                    } else
                    if(playerAdvance)
                    {
                        // The player advance stops at scrollX 150.
                        scrollX += 4;
                        if(scrollX >= 150)
                            scrollX = 150;
                        updateBoards();
                        // Counts down from wherever it was left. At 30 both sides get list box
                        // items of kind 0..5, and at 0 the clash resolves.
                        clashCountdown--;
                        if(clashCountdown == 30)
                        {
                            markRandomCells(Math.abs(random.nextInt() % 6), 0, 0, 1);
                            markRandomCells(Math.abs(random.nextInt() % 6), 2, 0, 1);
                        }
                        if(clashCountdown == 0)
                        {
                            clashCountdown = 150;
                            // Damage scales with the opponent's HP: factor = HP / 50, at least 1,
                            // times a roll of 0..7. Example: enemyTroops 120 gives factor 2, so the
                            // player loses 0..14, while troopCount 40 gives factor 1 and the enemy
                            // loses 0..7.
                            int enemyFactor = enemyTroops / 50;
                            if(enemyFactor <= 0)
                                enemyFactor = 1;
                            int playerFactor = troopCount / 50;
                            if(playerFactor <= 0)
                                playerFactor = 1;
                            troopCount -= Math.abs(random.nextInt() % 8) * enemyFactor;
                            enemyTroops -= Math.abs(random.nextInt() % 8) * playerFactor;
                            // Only one of the advance and retreat flags is set at a time;
                            // switching here hands the next tick to the retreat branch.
                            playerRetreat = true;
                            playerAdvance = false;
                        }
                    } else
                    if(playerRetreat)
                    {
                        // Unlike the advance, the retreat has no lower clamp during the move; the
                        // snap to 0 happens in the block below once 0 is reached.
                        scrollX -= 4;
                        updateBoards();
                        if(scrollX <= 0)
                        {
                            // Cells flagged 0 or 1 on both 6x6 boards get their offsets and frames
                            // zeroed. Cells with other flags keep their animation state.
                            for(int i = 0; i < 6; i++)
                            {
                                for(int j = 0; j < 6; j++)
                                {
                                    if(playerBoard.grid[i][j] == 0 || playerBoard.grid[i][j] == 1)
                                    {
                                        playerBoard.offsets[i][j] = 0;
                                        playerBoard.cellFlags[i][j] = 0;
                                    }
                                    if(enemyBoard.grid[i][j] == 0 || enemyBoard.grid[i][j] == 1)
                                    {
                                        enemyBoard.offsets[i][j] = 0;
                                        enemyBoard.cellFlags[i][j] = 0;
                                    }
                                }
                            }
                            // Back in the command phase, commandActive is cleared so a finished
                            // order round can call startCommand() again.
                            scrollX = 0;
                            playerRetreat = false;
                            phase = 1;
                            busy = true;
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
                        updateBoards();
                        clashCountdown--;
                        if(clashCountdown == 50)
                        {
                            // The enemy version uses kinds 1..5 rather than 0..5, and triggers at
                            // 50 instead of 30.
                            markRandomCells(Math.abs(random.nextInt() % 5) + 1, 0, 0, 1);
                            markRandomCells(Math.abs(random.nextInt() % 5) + 1, 2, 0, 1);
                        }
                        if(clashCountdown == 0)
                        {
                            clashCountdown = 150;
                            int enemyFactor = enemyTroops / 50;
                            if(enemyFactor <= 0)
                                enemyFactor = 1;
                            int playerFactor = troopCount / 50;
                            if(playerFactor <= 0)
                                playerFactor = 1;
                            troopCount -= Math.abs(random.nextInt() % 8) * enemyFactor;
                            enemyTroops -= Math.abs(random.nextInt() % 8) * playerFactor;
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
                                    if(playerBoard.grid[i][j] == 0 || playerBoard.grid[i][j] == 1)
                                    {
                                        playerBoard.offsets[i][j] = 0;
                                        playerBoard.cellFlags[i][j] = 0;
                                    }
                                    if(enemyBoard.grid[i][j] == 0 || enemyBoard.grid[i][j] == 1)
                                    {
                                        enemyBoard.offsets[i][j] = 0;
                                        enemyBoard.cellFlags[i][j] = 0;
                                    }
                                }
                            }
                            busy = true;
                            commandActive = false;
                            phase = 1;
                        }
                        updateBoards();
                    } else
                    if(attackMode)
                        updateBoards();
                    else
                    if(!playerFireballs && !playerArrows)
                    {
                        if(!enemyFireballs && !enemyArrows)
                        {
                            // With no mid or far effect, the camera jumps to 0 for any player side
                            // effect, or to the enemy edge for any enemy side effect. When both
                            // are set, the player side wins.
                            if(!playerDefenceBoost && !playerAttackBoost && !fireSpread && !bombRain && !barrage && !heavyStrike)
                            {
                                if(enemyDefenceBoost || enemyAttackBoost || buffing || scouting || strikeWave || sandstorm)
                                {
                                    scrollX = screenWidth * 2 + 28;
                                    updateBoards();
                                }
                            } else
                            {
                                scrollX = 0;
                                updateBoards();
                            }
                        } else
                        {
                            // Far effects follow fireX down to the player side, while mid
                            // effects follow barLeft up to the enemy side.
                            updateBoards();
                            scrollX = fireX;
                        }
                    } else
                    {
                        updateBoards();
                        scrollX = barLeft;
                    }
                    // Orders advance only after the intro, while the gauge is below 100, and when
                    // none of the listed side or scene effects is active. Other flags, such as
                    // sandstorm, do not block it.
                    if(introTicks > 20 && progress < 100 && !playerDefenceBoost && !playerAttackBoost && !strikeWave && !scouting && !buffing && !attackMode)
                    {
                        commandTimer += 2;
                        // commandTimer goes 2, 4, 6, so the first tutorial pause comes on the
                        // third order tick after the intro.
                        if(tutorialPhase == 1 && commandTimer == 6)
                        {
                            resumeState = 1;
                            repaint();
                        }
                        // Example: commandTimer 27 gives 108 % 112 = 108, and commandTimer 28
                        // gives 112 % 112 = 0. In practice the timer moves by 2, so the phase
                        // steps 0, 8, ..., 104 and wraps to 0 every 14 ticks, which is when a new
                        // player order is issued.
                        orderIconX = commandTimer * 4 % 112;
                        orderPhase = commandTimer * 4 % 112;
                        // 104 is the last phase before the wrap, so tutorial step 2 pauses just
                        // before the next order appears.
                        if(orderPhase == 104 && tutorialPhase == 2)
                        {
                            resumeState = 1;
                            repaint();
                        }
                        // An enemy order may start only once the player's phase reaches 28 in the
                        // current cycle.
                        if(orderPhase >= 28 && !ordering)
                        {
                            ordering = true;
                            // random.nextInt() % 6 lies in -5..5. A negative result, which happens
                            // for about half of draws, cancels the start, so the draw is retried
                            // on a later tick.
                            enemyOrderKind = random.nextInt() % 6;
                            if(enemyOrderKind < 0)
                                ordering = false;
                        }
                        if(ordering)
                        {
                            enemyOrderTimer += 2;
                            enemyOrderIconX = enemyOrderTimer * 4 % 112;
                            enemyOrderPhase = enemyOrderTimer * 4 % 112;
                            // The enemy order finishes when its own phase wraps to 0, 14 ticks
                            // after starting, and counts toward the same orderCount as player
                            // orders.
                            if(enemyOrderPhase == 0 && orderCount < 10)
                            {
                                ordering = false;
                                enemyOrderPhase = 0;
                                enemyOrderIconX = 0;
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
                            // A full round of 10 orders restarts the count. startCommand() runs only
                            // during the command phase with no command active.
                            orderCount = 0;
                            if(!commandActive && busy)
                                startCommand();
                            System.out.println("bb");
                        }
                    } else
                    if(progress >= 100)
                    {
                        // The gauge is full: the order count is dropped, and skillChosen decides what
                        // follows. With 0 the loop pauses until resumeState is set again; with 1,
                        // startCommand() continues play.
                        orderCount = 0;
                        if(!commandActive && busy)
                        {
                            if(skillChosen == 0)
                                resumeState = 1;
                            else
                            if(skillChosen == 1)
                                startCommand();
                        }
                    }
                    // The enemy loss check comes before the player loss check, so if both sides
                    // drop to 0 in the same tick, state ends at 19.
                    if(enemyTroops <= 0)
                    {
                        for(int i = 0; i < 6; i++)
                        {
                            for(int j = 0; j < 6; j++)
                            {
                                // Enemy cells with a flag below 4 get 5 when below the diagonal
                                // (row greater than column) and 6 on or above it. For example,
                                // cell 3,1 gets 5 and cell 1,3 gets 6.
                                if(enemyBoard.grid[i][j] < 4)
                                {
                                    if(i > j)
                                        enemyBoard.grid[i][j] = 5;
                                    else
                                        enemyBoard.grid[i][j] = 6;
                                }
                            }
                        }
                        // inBattle and loaded are cleared, so entering state 11 or 54
                        // again reloads from scratch.
                        inBattle = false;
                        loaded = false;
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
                        if(loadAssets())
                        {
                            System.out.println("getsinglenum()");
                            commandTimer = 0;
                            orderIconX = 0;
                            orderPhase = 0;
                            scrollX = 0;
                            state = 99;
                        } else
                        {
                            commandTimer = 0;
                            orderIconX = 0;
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
                            // rewardGold is added to money on this branch; the one that goes to
                            // state 99 adds nothing.
                            money += rewardGold;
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
                    if(troopCount <= 0)
                    {
                        inBattle = false;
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
                            // The result key released the map images; the camp draws them
                            loadMapImages();
                            state = 98;
                            break;

                        default:
                            break;
                    }
                    break;

                case 39:
                    repaint();
                    // repaint() is only a request and loadImages() runs at once, so the title
                    // screen is redrawn every pass besides the repaintScreen() call at the end.
                    loadImages();
                    break;

                case 54:
                    // loadStage() runs once per tick until loaded is set, and nothing
                    // else in this state runs meanwhile.
                    if(!loaded)
                    {
                        loadStage();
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
                    // introTicks climbs to 22 and stops. Until then sectionPhase is held at 0, and
                    // because this switch has only a default case, any value reaches the same
                    // code.
                    if(introTicks <= 21)
                    {
                        introTicks++;
                        sectionPhase = 0;
                    }
                    switch(sectionPhase)
                    {
                        default:
                            if(introTicks > 20)
                            {
                                // Same order cycle as the battle branch, but without tutorial
                                // pauses, gauge or effect gates. startCommand() is called on 10 orders
                                // whenever no command is active.
                                commandTimer += 2;
                                orderIconX = commandTimer * 4 % 112;
                                orderPhase = commandTimer * 4 % 112;
                                if(orderPhase >= 28 && !ordering)
                                {
                                    ordering = true;
                                    enemyOrderKind = random.nextInt() % 6;
                                    if(enemyOrderKind < 0)
                                        ordering = false;
                                }
                                if(ordering)
                                {
                                    enemyOrderTimer += 2;
                                    enemyOrderIconX = enemyOrderTimer * 4 % 112;
                                    enemyOrderPhase = enemyOrderTimer * 4 % 112;
                                    if(enemyOrderPhase == 0 && orderCount < 10)
                                    {
                                        ordering = false;
                                        enemyOrderPhase = 0;
                                        enemyOrderIconX = 0;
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
                                    startCommand();
                                    System.out.println("bb");
                                }
                            }
                            // On a section win, the stage advances unless it is 14, the score is
                            // added, and finishSection() runs after state is already set to 15.
                            if(enemyLeaderHp <= 0)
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
                                money += rewardGold;
                                state = 15;
                                if(stageId != 14)
                                    stageId++;
                                finishSection();
                            }
                            // This check comes after the win check, so a tick where both sides
                            // reach zero ends in state 19.
                            if(playerLeaderHp <= 0)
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
                    processScript();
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
                    if(curtainHeight >= 110)
                    {
                        // From 208 it takes 50 ticks to reach 108, the first value below 110. The
                        // break skips the timer until then.
                        curtainHeight -= 2;
                        break;
                    }
                    confirmQuit = true;
                    textScroll++;
                    // The alert stays up for screenHeight * 2 + 1 ticks. With screenHeight 208
                    // that is 417 ticks before state 98.
                    if(textScroll > screenHeight * 2)
                    {
                        textScroll = 0;
                        // Reset as the -7 exit does, so the next opening shows its curtain again
                        curtainHeight = 208;
                        confirmQuit = false;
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
            catch (InterruptedException interruptedexception)
            {
                interruptedexception.printStackTrace();
            }
            repaintScreen();
            // Covers the entire pass from the clock read at the top, including pauses, the sleep
            // and the final repaint.
            loopMillis = System.currentTimeMillis() - millis;
        }
    }


/*
 * Runs the turn logic and per-frame animation for a two-sided battle on a Canvas, with all state
 * held in shared public fields. tickCombo scores key hits into progress and a hit streak, and
 * comboBonus turns that streak into extra progress. startCommand then checks whether progress has
 * reached exactly 100 and either applies a chosen boost or picks a random reply. The flags it sets
 * are consumed frame by frame in updateBoards, which calls enemyBigFire when the attack animation
 * ends. loadAssets opens the pak files only for certain stage and chapter values.
 */

	public int comboPressCount;
	public int playerOrderResult = 0;
	public int enemyOrderResult = 0;
	public int attackType = 0;
	public int ramX = 100;
	public int catapultX = 100;
	public int burstOffsetX;
	public int stepCounter;
	public int fireX = maxScroll;
	public int choice;
	/**
	 * Set after one special item is used with key 2, and blocks further uses until other code
	 * clears it.
	 */
	public boolean itemAttackQueued = false;
	public boolean commandActive = false;
	public boolean bombRain;
	public boolean heavyStrike;
	public boolean sandstorm;
	/**
	 * Cycled by keys in state 11 through 0, 1, 2 and 4; the key handlers never leave it at 3.
	 */
	public int attackAction = 0;
	public int commandMode;
	public int eventCount;
	/**
	 * Kept in 0..10 by tickCombo, starting full.
	 */
	public int comboCount = 10;
	public int myPressed;
	public int enemyPressed;
	public int attackBase = 6;
	public int heroDefense = 4;
	public int damageReduce = 2;
	public int boostStep = 1;
	/**
	 * Chosen when the charge gauge fills with no command active: 0 pauses the loop, 1 calls
	 * startCommand() so play continues.
	 */
	/**
	 * Once set to 1, it turns off the actionKind cycling bound to the direction keys and keys 4
	 * and 6 in state 11.
	 */
	public byte skillChosen = 0;

	public void startCommand() {
		commandActive = true;
		// Full bar spends progress on the actionKind boost; otherwise itemAttackQueued starts the
		// attack animation or a random reply flag is set.
		if (state == 11) {
			if (progress == 100) { // 动作条已满
				skillChosen = 0;
				// 根据行动类型更新属性
				switch (actionKind) {
				case 0:
					playerDefence += playerDefenceStep;
					playerDefenceBoost = true; // 标记为我方防御提升
					break;
				case 1:
					attackPower += attackStep; // 攻击力增加
					playerAttackBoost = true;
					break;
				case 2:
					attackPower += 2 * attackStep; // 攻击力增加两倍
					sandstorm = true;
					break;
				case 3:
					attackPower += 2 * attackStep; // 攻击力增加两倍
					scouting = true;
					break;
				case 4:
					attackPower += 2 * attackStep; // 攻击力增加两倍
					buffing = true;
					break;
				}
				progress = 0; // 重置动作条进度
				pressReset = false; // 重置按键标志
			} else {
				if (itemAttackQueued) {
					// updateBoards subtracts this same 2 * attackStep when the attack animation
					// ends, so the raise lasts one attack.
					attackPower += 2 * attackStep; // 攻击力增加两倍
					attackMode = true; // 切换到攻击模式
					itemAttackQueued = false;
				} else {
					// 随机决定我方行动
					choice = Math.abs((random.nextInt() % 3)); // 随机选择0-2的数字
					switch (choice) {
					case 0:
						scrollX = 0; // 滚动位置归零
						playerAdvance = true; // 标记为我方前进
						clashCountdown = 160;
						break;
					case 1:
						scrollX = 0; // 滚动位置归零
						playerFireballs = true;
						barLeft = 0;
						break;
					case 2:
						scrollX = 0; // 滚动位置归零
						playerArrows = true;
						barLeft = 0;
						break;
					}
				}
			}
			// updateBoards returns at once while busy, so clearing it here lets the chosen flag
			// start animating.
			busy = false; // 清除忙碌状态
		} else if (state == 54) {
			if (progress == 100) { // 动作条已满
				commandMode = 3;
				actionRoll = Math.abs(random.nextInt() % 4); // 随机选择0-3的数字
				progress = 0; // 重置动作条进度

				// 根据随机结果临时调整属性并计算伤害
				switch (actionRoll) {
				case 0:
					attackBase += boostStep;
					damage = attackBase - damageReduce; // 计算伤害
					break;
				case 1:
					heroDefense += boostStep;
					damage = attackBase - damageReduce; // 计算伤害
					break;
				case 2:
					heroDefense += 2 * boostStep;
					damage = attackBase - damageReduce; // 计算伤害
					heroDefense -= 2 * boostStep; // 恢复原值
					break;
				case 3:
					attackBase += 2 * boostStep;
					damage = attackBase - damageReduce; // 计算伤害
					attackBase -= 2 * boostStep; // 恢复原值
					break;
				}

				if (damage <= 0) // 确保伤害不低于1
					damage = 1;
			} else {
				damage = attackBase - damageReduce; // 计算伤害
				if (damage <= 0) // 确保伤害不低于1
					damage = 1;
				commandMode = 1;

				// 事件计数越少，敌方按键的随机范围越大
				if (eventCount < 6) {
					if (eventCount < 4) {
						if (eventCount < 2) {
							enemyPressed = Math.abs((random.nextInt() % 6)); // 随机0-5
							++pressSum; // 计数加1
						} else {
							enemyPressed = Math.abs((random.nextInt() % 4)); // 随机0-3
							pressSum = pressSum + 2; // 计数加2
						}
					} else {
						enemyPressed = Math.abs((random.nextInt() % 2)); // 随机0-1
						pressSum = pressSum + 3; // 计数加3
					}
				}

				// Example: eventCount 5 gives myPressed 3, enemyPressed 0 or 1, and pressSum + 3;
				// eventCount 1 gives myPressed 0.
				myPressed = eventCount - 2;
				eventCount = 0; // 重置事件计数
				if (myPressed < 0) // 确保非负
					myPressed = 0;

				// 输出调试信息
				System.out.println("debug-1204-enemypressednum" + enemyPressed);
				System.out.println("debug-1205-mypressednum" + myPressed);
			}
		}
	}

	public void enemyBigFire() {
		// Every call takes one of cases 0 to 2 and increments the counter, so five ordinary calls
		// bring it to 5 and the sixth makes the big move and resets it.
		if (actionCounter != 5) {
			bigFireChoice = Math.abs(random.nextInt() % 3); // 选择敌方进行哪种行为

			scrollX = screenWidth * 2 + 28;
			// 清零类型为0或1的格子的偏移和标志
			int i = 0;
			do {
				if (i >= 6)
					break;
				for (int j = 0; j < 6; j++) {
					if (playerBoard.grid[i][j] == 0
							|| playerBoard.grid[i][j] == 1) {
						playerBoard.offsets[i][j] = 0;
						playerBoard.cellFlags[i][j] = 0;
					}
					if (enemyBoard.grid[i][j] == 0
							|| enemyBoard.grid[i][j] == 1) {
						enemyBoard.offsets[i][j] = 0;
						enemyBoard.cellFlags[i][j] = 0;
					}
				}

				i++;
			} while (true);
			switch (bigFireChoice) {
			case 0:
				actionCounter++;
				enemyAdvance = true;
				clashCountdown = 160;
				break;
			case 1:
				actionCounter++;
				enemyFireballs = true;
				// Starts enemyFireballs and enemyArrows at the same x, the enemy edge, that
				// updateBoards moves down to zero.
				fireX = 2 * screenWidth + 28;
				break;
			case 2:
				actionCounter++;
				enemyArrows = true;
				fireX = 2 * screenWidth + 28;
				break;
			}
		} else {
			actionCounter = 0;

			// 计数满5次时，敌方发大招，随机决定大招的类型
			switch (Math.abs(random.nextInt() % 5)) {
			case 0:
				enemyDefence += enemyDefenceStep;
				enemyDefenceBoost = true;
				break;
			case 1:
				enemyAttackPower += enemyAttackStep;
				enemyAttackBoost = true;
				break;
			case 2:
				enemyAttackPower += 2 * enemyAttackStep;
				heavyStrike = true;
				break;
			case 3:
				enemyAttackPower += 2 * enemyAttackStep;
				bombRain = true;
				break;
			case 4:
				enemyAttackPower += 2 * enemyAttackStep;
				fireSpread = true;
				break;
			}
		}
		System.out.println("debug-1179-enemybigfire" + actionCounter);

	}

	public boolean loadAssets() {
		singleLoaded = false;
		scrollX = 0;
		System.out.println("issingle");

		// Loads only when stageId is not 1, 3, 5, 6 or 8 and chapter is not 3, 5 or 7 (the
		// repeat-battle towns; town 7 keeps stage 7's own duel); e.g.
		// stageId 2 in chapter 1 loads both paks and the script "/single2.s".
		if (stageId != 1 && stageId != 3 && stageId != 5 && stageId != 6
				&& stageId != 8 && chapter != 3 && chapter != 5 && (chapter != 7 || stageId == 7)) {
			singleLoaded = true;

			battleData = new PakFile("/single.pak", true);
			try {
				// sleep is static, so this pauses the calling thread for 10 ms between loads.
				loopThread.sleep(10L);
			} catch (InterruptedException interruptedexception) {
				interruptedexception.printStackTrace();
			}
			diaPak = new PakFile("/dia.pak", true);

			try {
				loopThread.sleep(10L);
			} catch (InterruptedException interruptedexception) {
				interruptedexception.printStackTrace();
			}

			loadScript(diaPak, "/single" + stageId + ".s");

		}

		return singleLoaded;
	}

	public void updateBoards() {
		// 如果正在忙碌中，不执行任何操作
		if (busy)
			return;

		// 双方前进时移动棋盘
		if (playerAdvance || enemyAdvance) {
			for (int i = 0; i < playerBoard.grid.length; i++) {
				for (int j = 0; j < playerBoard.grid[0].length; j++) {
					switch (playerBoard.grid[i][j]) {
					case 0:
						// Offsets grow from 0 by even steps, so type 0 stops at 150 and type 1 at
						// 72 (0, 4, … 68, 72).
						if (playerBoard.offsets[i][j] < 150) {
							playerBoard.offsets[i][j] += 2;
						}
						break;
					case 1:
						if (playerBoard.offsets[i][j] < 70) {
							playerBoard.offsets[i][j] += 4;
						}
						break;
					}
				}
			}

			for (int i = 0; i < enemyBoard.grid.length; i++) {
				for (int j = 0; j < enemyBoard.grid[0].length; j++) {
					switch (enemyBoard.grid[i][j]) {
					case 0:
						// Enemy offsets move the opposite way until at or below -210 for type 0,
						// or -110 for type 1.
						if (enemyBoard.offsets[i][j] + 210 > 0) {
							enemyBoard.offsets[i][j] -= 2;
						}
						break;
					case 1:
						if (enemyBoard.offsets[i][j] + 110 > 0) {
							enemyBoard.offsets[i][j] -= 4;
						}
						break;
					}
				}
			}
		}
		// 双方后退时，偏移逐步归零
		else if (playerRetreat || enemyRetreat) {
			// On defeat the offsets step back toward zero by the same amounts they grew by.
			for (int i = 0; i < playerBoard.grid.length; i++) {
				for (int j = 0; j < playerBoard.grid[0].length; j++) {
					switch (playerBoard.grid[i][j]) {
					case 0:
						if (playerBoard.offsets[i][j] > 0) {
							playerBoard.offsets[i][j] -= 2;
						}
						break;
					case 1:
						if (playerBoard.offsets[i][j] > 0) {
							playerBoard.offsets[i][j] -= 4;
						}
						break;
					}
				}
			}

			for (int i = 0; i < enemyBoard.grid.length; i++) {
				for (int j = 0; j < enemyBoard.grid[0].length; j++) {
					switch (enemyBoard.grid[i][j]) {
					case 0:
						if (enemyBoard.offsets[i][j] < 0) {
							enemyBoard.offsets[i][j] += 2;
						}
						break;
					case 1:
						if (enemyBoard.offsets[i][j] < 0) {
							enemyBoard.offsets[i][j] += 4;
						}
						break;
					}
				}
			}
		}
		// 如果处于攻击模式（攻击动画效果）
		else if (attackMode) {
			switch (attackType) {
			case 0:
				// 移动攻击动画位置
				ramX += 4;
				scrollX = ramX - 30;
				// 如果攻击动画到达目标位置
				if (ramX > screenWidth * 2 + 100) {
					ramX = 100; // 重置攻击动画位置
					attackMode = false; // 退出攻击模式
					enemyBigFire();
					scrollX = screenWidth * 2 + 28; // 重置滚动位置
					// 计算并应用伤害
					enemyTroops -= calculateDamage(attackPower, enemyDefence,
							troopCount, enemyTroops);
					// Takes back the 2 * attackStep raise made before the attack, once damage has
					// been applied.
					attackPower = attackPower - 2 * attackStep;
				}
				break;

			case 1:
				// 移动攻击动画位置
				catapultX += 8;
				scrollX = catapultX - 30;
				// 如果攻击动画到达目标位置
				if (catapultX >= screenWidth * 2 + 28) {
					catapultX = screenWidth * 2 + 28; // 位置固定
					speedA += 4;
					offsetA = offsetA + 4;
					totalA = totalA + speedA;
					scrollX = screenWidth * 2 + 28; // 重置滚动位置
				}
				break;
			}
		}
		else if (playerFireballs) {
			++stepCounter; // 增加步骤计数器
			// The bar waits five frames and moves from the sixth; once clamped at 2 * screenWidth
			// + 28, each frame raises speedB by 2 and adds it to totalB, e.g. 10 → 12 and totalB +
			// 12.
			if (stepCounter > 5) {
				barLeft += 8;
				barRight += 8;
				if (barLeft >= screenWidth * 2 + 28) {
					barLeft = screenWidth * 2 + 28; // 位置固定
					barRight = barLeft; // 右侧位置与左侧相同
					speedB += 2;
					burstOffsetX += 4;
					totalB = totalB + speedB;
				}
			}
		}
		else if (enemyFireballs) {
			++stepCounter; // 增加步骤计数器
			if (stepCounter > 5) {
				// Falls from 2 * screenWidth + 28 when set by enemyBigFire, else from its starting
				// 380.
				fireX -= 8; // 火焰x坐标左移
				if (fireX <= 0) {
					fireX = 0;
					speedB += 2;
					burstOffsetX += 4;
					totalB = totalB + speedB;
				}
			}
		}
		else if (playerArrows) {
			++stepCounter; // 增加步骤计数器
			if (stepCounter > 5) {
				barLeft += 8;
				barRight += 8;
				if (barLeft >= screenWidth * 2 + 28) {
					barLeft = screenWidth * 2 + 28; // 位置固定
					barRight = barLeft; // 右侧位置与左侧相同
					speedB += 2;
					burstOffsetX += 4;
					totalB = totalB + speedB;
				}
			}
		}
		else if (enemyArrows) {
			++stepCounter; // 增加步骤计数器
			if (stepCounter > 5) {
				fireX -= 8; // 火焰x坐标左移
				if (fireX <= 0) {
					fireX = 0;
					speedB += 2;
					burstOffsetX += 4;
					totalB = totalB + speedB;
				}
			}
		}
		else if (playerAttackBoost) {

		}
		else if (enemyAttackBoost) {

		} else if (barrage) {

		} else if (strikeWave) {

		}

	}

	/**
	 * Checks two columns against index on each call; a miss in either column resets combo, so a
	 * streak needs both to hit.
	 */
	public void tickCombo(int index) {
		// 第一列：值匹配且偏移超过96时算命中
		if (orderKind == index && orderIconX > 96) {
			progress += 8; // 增加进度
			playerOrderResult = 1; // 标记为命中
			++combo; // 连续命中数加1
			// The bonus is read after combo has already risen; e.g. a streak reaching 2 adds 8 +
			// 1 = 9.
			progress += comboBonus(); // 处理连击奖励
			++eventCount; // 增加事件计数
			if (progress > 100)
				progress = 100; // 限制进度为100
			++comboCount;
			if (comboCount > 10)
				comboCount = 10; // 限制为10
		} else {
			playerOrderResult = 2; // 标记为未命中
			combo = 0; // 重置连续命中数
			--comboCount;
			if (comboCount < 0)
				comboCount = 0; // 限制为0
		}

		// 第二列：值匹配且偏移超过96时算命中
		if (enemyOrderKind == index && enemyOrderIconX > 96) {
			progress += 8; // 增加进度
			enemyOrderResult = 1; // 标记为命中
			++combo; // 连续命中数加1
			progress += comboBonus(); // 处理连击奖励
			++eventCount; // 增加事件计数
			if (progress > 100)
				progress = 100; // 限制进度为100
			++comboCount;
			if (comboCount > 10)
				comboCount = 10; // 限制为10
		} else {
			enemyOrderResult = 2; // 标记为未命中
			combo = 0; // 重置连续命中数
			--comboCount;
			if (comboCount < 0)
				comboCount = 0; // 限制为0
		}

		// Rises on every call, hit or miss.
		++comboPressCount; // 增加按键计数
	}

	/**
	 * Streak tiers: 2–6 give 1, 7–9 give 2, 10 gives 3, 11 gives 4, 12 or more give 6, and 0 or 1
	 * give nothing.
	 */
	public int comboBonus() {
		// 根据连续命中数返回相应的奖励
		if (combo > 1 && combo < 7)
			return 1;
		if (combo >= 7 && combo < 10)
			return 2;
		if (combo == 10)
			return 3;
		if (combo == 11)
			return 4;
		if (combo >= 12)
			return 6;
		return 0;
	}



/*
 * Routes every key press of a MIDP canvas through a two-level state machine: the static byte state
 * picks the screen, and on camp screen 98 the static screenState picks a sub-screen. Handlers mostly
 * change shared fields, such as cursors, amounts, troopCount, money, inventory, equipment and
 * formation values, and then switch state, leaving the drawing to repaint(). Three menus are built
 * as IconGrid dialogs, and the menu states pass each key to the dialog before reading its focus
 * index. The static label arrays are rewritten in place so that the music item matches soundOn
 * whenever a menu is rebuilt.
 */
/**
 * Progress, shop and inventory data are static, so every instance shares them and they outlive any
 * single canvas; per-screen and battle flags are instance fields.
 */

    /**
     * Signed count being traded: positive buys or recruits, and negative sells in the shop.
     */
    public static int quantity;
    public static int lastAmount;
    /**
     * Upper bound for quantity. It is set from money on entering the shop and on each raise
     * while recruiting.
     */
    public static int maxAmount;
    /**
     * Lowest focus the camp menu's up key stops at; every assignment in this handler sets it to 0.
     */
    public int menuStart;
    public boolean paused2;
    public boolean resourcesLoaded = true;
    /**
     * Item counts of 18 bytes each, so each count lies in -128..127. Index 17 is the marker for an
     * empty equipment slot.
     */
    /**
     * Held item count per item index; the shop shows inventory plus the pending quantity.
     */
    /**
     * Eighteen byte slots; resetStage replaces it with zeros unless loadMode is 2.
     */
    /**
     * All 18 entries are saved and loaded as single bytes.
     */
    public static byte[] inventory = new byte[18];
    public int keyCode;
    /**
     * Set to 2 around saveGame(); after loadGame(), a value of 2 decides that play resumes in the
     * camp.
     */
    /**
     * When 2, resetStage keeps the current inventory and equipIndices instead of clearing them.
     */
    public int loadMode = 0;
    /**
     * Reused by several screens: recruiting uses 1..4 to select the ones, tens, hundreds or
     * thousands step, and screen 102 uses it as a counter from 0.
     */
    /**
     * Page index within the help or about group; it starts at 3.
     */
    public int digitPlace = 3;

    /**
     * MIDP calls this for each press. Digit keys arrive as 48-57 (Canvas.KEY_NUM0 to KEY_NUM9),
     * and each negative code is handled together with a digit key: -1 with 2, -2 with 8, -3 with
     * 4, -4 with 6 and -5 with 5. In menus, -6 opens a pause menu or selects, and -7 backs out.
     * Many branches only change fields and rely on a later paint to show the result.
     */
    public void keyPressed(int kc) {
        // Stored before the inputLocked check so that the last key is recorded even while input is
        // blocked.
        keyCode = kc;
        if (inputLocked) {
            return;
        }
        if (kc == Canvas.KEY_POUND) {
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
                            battlePauseMenu = new IconGrid(null, pauseMenuItems, 23, 22, pauseMenuItems.length, 1, 80);
                            battlePauseMenu.alignment = 1;
                            battlePauseMenu.centerVertically();
                            System.out.println("mm");
                            state = 105;
                            previousState = 11;
                            resumeState = 1;
                            repaint();
                        }
                        break;
                    }
                    case -5:
                    case Canvas.KEY_NUM5: {
                        if (resumeState == 1) {
                            resumeState = 2;
                            // Order matters: with commandTimer 6 and orderPhase 104 in one press,
                            // the tutorial goes from phase 1 to 2 and then straight to 0.
                            if (tutorialPhase == 1 && commandTimer == 6) {
                                tutorialPhase = 2;
                            }
                            if (orderPhase == 104 && tutorialPhase == 2) {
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
                            // The first such press with progress at 100 or more switches off the
                            // actionKind cycling for the rest of play.
                            if (skillChosen == 0 && progress >= 100) {
                                skillChosen = 1;
                            }
                        }
                        repaint();
                        return;
                    }
                    case -4: {
                        // Cycles upward with wrap and skips 3: 2 becomes 3 and then 4, and 4
                        // becomes 5 and wraps to 0. It is active only while skillChosen is 0 and
                        // progress is exactly 100.
                        if (skillChosen == 0 && progress == 100) {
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
                        if (skillChosen == 0 && progress == 100) {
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
                    case Canvas.KEY_NUM1: {
                        // Keys 1, 4 and 7 pass 0, 1 and 2, and keys 3, 6 and 9 pass 3, 4 and 5,
                        // giving one index per button in the keypad's left and right columns.
                        tickCombo(0);
                        break;
                    }
                    case Canvas.KEY_NUM2: {
                        // use one of the two special items, picking at random when both are held
                        if (!itemAttackQueued) {
                            // With both items held, nextInt() % 2 is -1, 0 or 1, and Math.abs
                            // folds it to 0 or 1, so each item has an even chance. The break
                            // leaves the key switch, so the single-item checks below are skipped.
                            if (inventory[8] > 0 && inventory[9] > 0) {
                                itemAttackQueued = true;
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
                            // happens and itemAttackQueued stays false.
                            if (inventory[8] > 0 && inventory[9] == 0) {
                                itemAttackQueued = true;
                                attackType = 0;
                                inventory[8]--;
                            } else if (inventory[8] == 0 && inventory[9] > 0) {
                                itemAttackQueued = true;
                                attackType = 1;
                                inventory[9]--;
                            }
                        }
                        break;
                    }
                    case Canvas.KEY_NUM3: {
                        tickCombo(3);
                        break;
                    }
                    case Canvas.KEY_NUM4: {
                        if (skillChosen == 0 && progress == 100) {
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
                        tickCombo(1);
                        break;
                    }
                    case Canvas.KEY_NUM6: {
                        if (skillChosen == 0 && progress == 100) {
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
                        tickCombo(4);
                        break;
                    }
                    case Canvas.KEY_NUM7: {
                        tickCombo(2);
                        break;
                    }
                    case Canvas.KEY_NUM9: {
                        tickCombo(5);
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
                    case Canvas.KEY_NUM5: {
                        // Images are dropped and System.gc() is requested before /mo.pak is
                        // opened, so the old graphics can be reclaimed before the new data is
                        // read.
                        releaseMapImages();
                        releaseMenuImages();
                        releaseSceneImages();
                        releaseUnitImages();
                        System.gc();
                        commandActive = false;
                        orderCount = 0;
                        battleData = new PakFile("/mo.pak", true);
                        scrollX = 0;
                        fxTicks = 0;
                        // Clears every counter; the inner bound reads row 0's length, and the
                        // field initializer gave every row length 2.
                        for (int row = 0; row < resultRowX.length; row++) {
                            for (int col = 0; col < resultRowX[0].length; col++) {
                                resultRowX[row][col] = 0;
                            }
                        }
                        // Reaching stageId 14 leads to screen 120 and restarts stageId at 1; any
                        // other stage leads to screen 13.
                        if (stageId == 14) {
                            state = 120;
                            stageId = 1;
                            // The ending draws backImage, and its timeout leads to the map
                            loadMapImages();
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
                    case Canvas.KEY_NUM5: {
                        commandActive = false;
                        orderCount = 0;
                        stageId = 1;
                        chapter = 1;
                        cursor = 1;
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
                            battlePauseMenu = new IconGrid(null, pauseMenuItems, 23, 22, pauseMenuItems.length, 1, 80);
                            battlePauseMenu.alignment = 1;
                            battlePauseMenu.centerVertically();
                            System.out.println("mm");
                            state = 105;
                            previousState = 54;
                            resumeState = 1;
                            repaint();
                        }
                        break;
                    }
                    case -5:
                    case Canvas.KEY_NUM5: {
                        // Confirm is ignored on this screen and returns without a repaint.
                        return;
                    }
                    case Canvas.KEY_NUM1: {
                        tickCombo(0);
                        break;
                    }
                    case Canvas.KEY_NUM3: {
                        tickCombo(3);
                        break;
                    }
                    case Canvas.KEY_NUM4: {
                        tickCombo(1);
                        break;
                    }
                    case Canvas.KEY_NUM6: {
                        tickCombo(4);
                        break;
                    }
                    case Canvas.KEY_NUM7: {
                        tickCombo(2);
                        break;
                    }
                    case Canvas.KEY_NUM9: {
                        tickCombo(5);
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 98: {
                // camp screens, one per value of screenState
                switch (screenState) {
                    case 0: {
                        // map navigation
                        switch (kc) {
                            case -6: {
                                openCampPauseMenu();
                                break;
                            }
                            case -5:
                            case Canvas.KEY_NUM5: {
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
                                // current, and advanceStage() chooses between the menu and a
                                // battle.
                                if (chapter == cursor && chapter != 1) {
                                    if (!shopAvailable[chapter - 1]) {
                                        menuStart = 0;
                                    } else {
                                        menuStart = 0;
                                    }
                                    screenState = 2;
                                    menuIndex = menuStart;
                                    break;
                                }
                                chapter = cursor;
                                if (!advanceStage()) {
                                    if (!shopAvailable[chapter - 1]) {
                                        menuStart = 0;
                                    } else {
                                        menuStart = 0;
                                    }
                                    screenState = 2;
                                    menuIndex = menuStart;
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
                            case Canvas.KEY_NUM6: {
                                // Steps one place along the path 9, 8, 6, 4, 2, 1. The first if is
                                // separate from the else-if chain, but 2 becomes 1, which the
                                // chain does not match, so each press moves one step. Stage 10
                                // turns 6 into 8, and stage 11 turns 1 into 2.
                                if (cursor == 2) {
                                    cursor = 1;
                                }
                                if (cursor == 4) {
                                    cursor = 2;
                                } else if (cursor == 6) {
                                    cursor = 4;
                                } else if (cursor == 8) {
                                    cursor = 6;
                                } else if (cursor == 9) {
                                    cursor = 8;
                                }
                                if (stageId == 10 && cursor == 6) {
                                    cursor = 8;
                                }
                                if (stageId == 11 && cursor == 1) {
                                    cursor = 2;
                                }
                                break;
                            }
                            case -3:
                            case Canvas.KEY_NUM4: {
                                // Steps the other way along 1, 2, 4, 6, 8, 9. Moving to 2 needs
                                // stageId above 1, to 4 needs 4, to 6 needs 6, and to 8 or 9 needs
                                // 8. The two chains run in turn, so with stageId 8 at 6 the first
                                // gives 8 and the second leaves it. Stage 13 keeps the cursor off
                                // 8.
                                if (cursor == 8 && stageId >= 8) {
                                    cursor = 9;
                                } else if (cursor == 6 && stageId >= 8) {
                                    cursor = 8;
                                }
                                if (cursor == 4 && stageId >= 6) {
                                    cursor = 6;
                                } else if (cursor == 2 && stageId >= 4) {
                                    cursor = 4;
                                } else if (cursor == 1 && stageId > cursor) {
                                    cursor = 2;
                                }
                                if (stageId == 13 && cursor == 8) {
                                    cursor = 6;
                                }
                                break;
                            }
                            case -2:
                            case Canvas.KEY_NUM8: {
                                // Advances from 1, 2, 4 or 6 to the next number if stageId is
                                // beyond the current position; for example, 2 to 3 needs stageId 3
                                // or more. After that, 8 is pulled to 6 and 9 to 8, and the stage
                                // rules send 7 to 6 in stage 13, 3 to 2 in stage 11 and 6 to 8 in
                                // stage 10.
                                if (cursor != 9 && cursor != 8 && cursor != 3 && cursor != 5 && cursor != 7 && stageId > cursor) {
                                    cursor++;
                                }
                                if (cursor == 8) {
                                    cursor = 6;
                                } else if (cursor == 9) {
                                    cursor = 8;
                                }
                                if (stageId == 13 && cursor == 7) {
                                    cursor = 6;
                                }
                                if (stageId == 11 && cursor == 3) {
                                    cursor = 2;
                                }
                                if (stageId == 10 && cursor == 6) {
                                    cursor = 8;
                                }
                                break;
                            }
                            case -1:
                            case Canvas.KEY_NUM2: {
                                // Decrements except at 1 and 9, then corrects by where it landed.
                                // Leaving 6 lands on 5, which becomes 8 from stageId 8 or else 6.
                                // Leaving 4 lands on 3, which becomes 2. Leaving 8 lands on 7,
                                // which becomes 9 from stageId 9 or else 8. The moves 3 to 2, 5 to
                                // 4 and 7 to 6 are plain.
                                if (cursor != 1 && cursor != 9) {
                                    cursor--;
                                }
                                if (cursor + 1 == 6) {
                                    if (stageId >= 8) {
                                        cursor = 8;
                                    } else {
                                        cursor = 6;
                                    }
                                } else if (cursor + 1 == 4) {
                                    cursor = 2;
                                } else if (cursor + 1 == 8) {
                                    if (stageId >= 9) {
                                        cursor = 9;
                                    } else {
                                        cursor = 8;
                                    }
                                }
                                if (stageId == 11 && cursor == 1) {
                                    cursor = 2;
                                }
                                if (stageId == 13 && cursor == 8) {
                                    cursor = 6;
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
                                screenState = 0;
                                break;
                            }
                            case -6: {
                                openCampPauseMenu();
                                break;
                            }
                            case -5:
                            case Canvas.KEY_NUM5: {
                                switch (menuIndex) {
                                    case 0: {
                                        screenState = 5;
                                        menuIndex = 0;
                                        break;
                                    }
                                    case 1: {
                                        screenState = 4;
                                        // Recruiting starts with no amount and the ones digit
                                        // selected.
                                        quantity = 0;
                                        confirmPending = false;
                                        digitPlace = 1;
                                        break;
                                    }
                                    case 2: {
                                        screenState = 3;
                                        quantity = 0;
                                        confirmPending = false;
                                        selectedUnit = 0;
                                        // Sets how many of unit 0 money affords, for example
                                        // 1000 / 50 = 20. The per-press cost check in the shop
                                        // caps the amount for every unit.
                                        maxAmount = money / unitCosts[selectedUnit];
                                        break;
                                    }
                                    case 3: {
                                        screenState = 0;
                                        break;
                                    }
                                    case 4: {
                                        screenState = 6;
                                        confirmPending = false;
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                break;
                            }
                            case -2:
                            case Canvas.KEY_NUM8: {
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
                            case Canvas.KEY_NUM2: {
                                // Stops at menuStart. Without a shop, moving up from 3 lands on 2
                                // and jumps to 0.
                                if (menuIndex != menuStart) {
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
                                screenState = 2;
                                break;
                            }
                            case -6: {
                                openCampPauseMenu();
                                break;
                            }
                            case -5:
                            case Canvas.KEY_NUM5: {
                                // Commits on the second press by adding quantity to the unit's count
                                // and charging quantity times its price. A negative quantity removes
                                // units and refunds, so -2 of unit 1 returns 600.
                                if (!confirmPending) {
                                    confirmPending = true;
                                    break;
                                }
                                inventory[selectedUnit] += quantity;
                                money -= quantity * unitCosts[selectedUnit];
                                confirmPending = false;
                                quantity = 0;
                                break;
                            }
                            case -4:
                            case Canvas.KEY_NUM6: {
                                // Cycles through the eight priced units, wrapping from 7 to 0 and
                                // from 0 to 7, and clears quantity because it was sized for the
                                // previous unit.
                                if (selectedUnit == 7) {
                                    selectedUnit = 0;
                                } else {
                                    selectedUnit++;
                                }
                                quantity = 0;
                                break;
                            }
                            case -3:
                            case Canvas.KEY_NUM4: {
                                if (selectedUnit == 0) {
                                    selectedUnit = 7;
                                } else {
                                    selectedUnit--;
                                }
                                quantity = 0;
                                break;
                            }
                            case -2:
                            case Canvas.KEY_NUM8: {
                                // Raises quantity by one unless it has reached maxAmount, and undoes
                                // the step if the total price would exceed money. With price
                                // 300 and money 1000, quantity stops at 3, because 4 would cost
                                // 1200.
                                if (quantity != maxAmount) {
                                    quantity++;
                                    if (money - quantity * unitCosts[selectedUnit] < 0) {
                                        quantity--;
                                    }
                                }
                                break;
                            }
                            case -1:
                            case Canvas.KEY_NUM2: {
                                // Lowers toward zero, then below zero for selling, but only while
                                // quantity plus the units held stays positive; with 2 units held,
                                // quantity stops at -2.
                                if (quantity > 0) {
                                    quantity--;
                                } else if (quantity <= 0 && quantity + inventory[selectedUnit] > 0) {
                                    quantity--;
                                }
                                lastAmount = quantity;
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
                                screenState = 2;
                                break;
                            }
                            case -6: {
                                openCampPauseMenu();
                                break;
                            }
                            case -5:
                            case Canvas.KEY_NUM5: {
                                // The first confirm needs a positive amount that keeps troopCount within
                                // 9999, and it only sets confirmPending; any other press transfers
                                // at once. The amount moves from money to troopCount one-for-one.
                                // A troopCount above 9999 is trimmed and the excess returned: 9900 plus
                                // 200 gives 10100, so 101 goes back and troopCount is 9999.
                                if (!confirmPending && quantity > 0 && troopCount + quantity <= 9999) {
                                    confirmPending = true;
                                    break;
                                }
                                money -= quantity * 1;
                                troopCount += quantity;
                                if (troopCount >= 10000) {
                                    money += (troopCount - 9999) * 1;
                                    troopCount = 9999;
                                }
                                confirmPending = false;
                                quantity = 0;
                                break;
                            }
                            case -4:
                            case Canvas.KEY_NUM6: {
                                // -4 and 6 move toward the ones digit, and -3 and 4 toward the
                                // thousands, clamped to 1..4.
                                digitPlace--;
                                if (digitPlace < 1) {
                                    digitPlace = 1;
                                }
                                break;
                            }
                            case -3:
                            case Canvas.KEY_NUM4: {
                                digitPlace++;
                                if (digitPlace > 4) {
                                    digitPlace = 4;
                                }
                                break;
                            }
                            case -2:
                            case Canvas.KEY_NUM8: {
                                // maxAmount is refreshed from money on every raise, and a
                                // step is added only if the result stays within it. With 250 and
                                // the hundreds digit, amount goes 0, 100, 200 and then stays.
                                maxAmount = money / 1;
                                switch (digitPlace) {
                                    case 1: {
                                        if (quantity <= maxAmount - 1) {
                                            quantity++;
                                        }
                                        break;
                                    }
                                    case 2: {
                                        if (quantity <= maxAmount - 10) {
                                            quantity += 10;
                                        }
                                        break;
                                    }
                                    case 3: {
                                        if (quantity <= maxAmount - 100) {
                                            quantity += 100;
                                        }
                                        break;
                                    }
                                    case 4: {
                                        if (quantity <= maxAmount - 1000) {
                                            quantity += 1000;
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                break;
                            }
                            case -1:
                            case Canvas.KEY_NUM2: {
                                // Subtracts the selected step only if amount stays at zero or
                                // above, so 150 with the hundreds digit becomes 50 and then stays.
                                switch (digitPlace) {
                                    case 1: {
                                        if (quantity > 0) {
                                            quantity--;
                                        }
                                        break;
                                    }
                                    case 2: {
                                        if (quantity >= 10) {
                                            quantity -= 10;
                                        }
                                        break;
                                    }
                                    case 3: {
                                        if (quantity >= 100) {
                                            quantity -= 100;
                                        }
                                        break;
                                    }
                                    case 4: {
                                        if (quantity >= 1000) {
                                            quantity -= 1000;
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
                                screenState = 2;
                                break;
                            }
                            case -6: {
                                openCampPauseMenu();
                                break;
                            }
                            case -5:
                            case Canvas.KEY_NUM5: {
                                // Focus 0 opens screenState 7, focus 1 opens equipment with the first
                                // item selected, and focus 2 opens the formation choice.
                                switch (menuIndex) {
                                    case 0: {
                                        screenState = 7;
                                        break;
                                    }
                                    case 1: {
                                        screenState = 8;
                                        selectedUnit = 0;
                                        break;
                                    }
                                    case 2: {
                                        screenState = 9;
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                break;
                            }
                            case -2:
                            case Canvas.KEY_NUM8: {
                                if (menuIndex < 2) {
                                    menuIndex++;
                                }
                                break;
                            }
                            case -1:
                            case Canvas.KEY_NUM2: {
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
                                screenState = 2;
                                break;
                            }
                            case -6: {
                                openCampPauseMenu();
                                break;
                            }
                            case -5:
                            case Canvas.KEY_NUM5: {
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
                                screenState = 2;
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
                                screenState = 5;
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
                                screenState = 5;
                                break;
                            }
                            case -6: {
                                openCampPauseMenu();
                                break;
                            }
                            case -5:
                            case Canvas.KEY_NUM5: {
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
                            case Canvas.KEY_NUM6: {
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
                            case Canvas.KEY_NUM4: {
                                if (selectedUnit == 0) {
                                    selectedUnit = 7;
                                    break;
                                }
                                selectedUnit--;
                                break;
                            }
                            case -2:
                            case Canvas.KEY_NUM8: {
                                // Key 8 clears and key 2 sets confirmPending, which chooses
                                // whether confirm equips or unequips.
                                confirmPending = false;
                                break;
                            }
                            case -1:
                            case Canvas.KEY_NUM2: {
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
                                screenState = 5;
                                break;
                            }
                            case -6: {
                                openCampPauseMenu();
                                break;
                            }
                            case -5:
                            case Canvas.KEY_NUM5: {
                                // Each confirm toggles confirmPending and applies the focused
                                // formation's attackPower and playerDefence.
                                if (!confirmPending) {
                                    confirmPending = true;
                                } else {
                                    confirmPending = false;
                                }
                                switch (formationIndex) {
                                    case 0: {
                                        attackPower = 5;
                                        playerDefence = 3;
                                        break;
                                    }
                                    case 1: {
                                        attackPower = 6;
                                        playerDefence = 2;
                                        break;
                                    }
                                    case 2: {
                                        attackPower = 4;
                                        playerDefence = 4;
                                        break;
                                    }
                                    case 3: {
                                        attackPower = 8;
                                        playerDefence = 0;
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                break;
                            }
                            case -4:
                            case Canvas.KEY_NUM6: {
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
                            case Canvas.KEY_NUM4: {
                                formationIndex--;
                                if (formationIndex < 0) {
                                    formationIndex = 3;
                                    confirmPending = false;
                                }
                                break;
                            }
                            case -2:
                            case Canvas.KEY_NUM8: {
                                if (formationIndex + 2 <= 3) {
                                    confirmPending = false;
                                    formationIndex += 2;
                                }
                                break;
                            }
                            case -1:
                            case Canvas.KEY_NUM2: {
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
                menuGrid = new IconGrid(null, mainMenuItems, 23, 22, mainMenuItems.length, 1, 80);
                menuGrid.alignment = 1;
                menuGrid.centerVertically();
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
                    case Canvas.KEY_NUM8: {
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
                    case Canvas.KEY_NUM2: {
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
                menuGrid.handleKeyEvent(kc);
                switch (kc) {
                    case -7: {
                        state = 98;
                        break;
                    }
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5: {
                        // Focus 0 returns to the camp, focus 1 drops scene images and leaves for
                        // screen 39, focus 2 opens screen 102 with this menu as the return target,
                        // focus 3 flips soundOn and its label, and focus 4 ends the application.
                        // The focus stays out of menuIndex, which the camp pages read.
                        switch (menuGrid.getFocusIndex()) {
                            case 0: {
                                state = 98;
                                lastScreen = 103;
                                break;
                            }
                            case 1: {
                                inBattle = false;
                                commandActive = false;
                                releaseSceneImages();
                                state = 39;
                                repaint();
                                break;
                            }
                            case 2: {
                                // paintPage shows the help group for menuIndex 2
                                menuIndex = 2;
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
                menuGrid.handleKeyEvent(kc);
                menuIndex = menuGrid.getFocusIndex();
                switch (kc) {
                    case -7: {
                        state = 101;
                        break;
                    }
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5: {
                        switch (menuIndex) {
                            case 0: {
                                // New game: resets progress, currency and the camp sub-state,
                                // clears titleImage, calls resetStage(paused2), unblocks input and
                                // moves to screen 125.
                                stageId = 1;
                                chapter = 1;
                                cursor = 1;
                                screenState = 0;
                                money = 0;
                                troopCount = 100;
                                titleImage = null;
                                // loadMode 0 first, so resetStage clears the items a Continue loaded
                                loadMode = 0;
                                resetStage(paused2);
                                inputLocked = false;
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
                                    inputLocked = false;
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
                battlePauseMenu.handleKeyEvent(kc);
                menuIndex = battlePauseMenu.getFocusIndex();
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
                    case Canvas.KEY_NUM5: {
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
                                commandActive = false;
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
                        // textScroll and curtainHeight.
                        if (confirmQuit && state == 125) {
                            textScroll = 0;
                            curtainHeight = 208;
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
                    case Canvas.KEY_NUM5: {
                        if (confirmQuit && state == 120) {
                            textScroll = 0;
                            curtainHeight = 208;
                            confirmQuit = false;
                            inBattle = false;
                            commandActive = false;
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
        menuGrid = new IconGrid(null, pauseMenuItems, 23, 22, pauseMenuItems.length, 1, 80);
        menuGrid.alignment = 1;
        menuGrid.centerVertically();
        state = 103;
    }


/*
 * A game canvas that keeps held-key flags, the current stage and chapter counters, and many image
 * references grouped by screen. keyReleased clears the flags that key presses set, and
 * advanceStage compares stageId with chapter to decide whether to load a stage script, end the
 * battle state or do nothing. Each release method drops one group of images and then asks for
 * garbage collection, so a scene's pictures can be freed before the next scene's are loaded.
 */

    public Image waterImage;
    public FighterRenderer leftFighter;
    public FighterRenderer rightFighter;
    public Image[] portraitImages = new Image[5];

    // -1..-4 are the device's direction keys; the diagonal number keys release two directions
    protected void keyReleased(int keyCode) {
        switch (keyCode) {
        case -4:
        case Canvas.KEY_NUM6:
            rightPressed = false;
            break;
        case -3:
        case Canvas.KEY_NUM4:
            leftPressed = false;
            break;
        case -2:
        case Canvas.KEY_NUM8:
            downPressed = false;
            break;
        case -1:
        case Canvas.KEY_NUM2:
            paused = false;
            break;
        case Canvas.KEY_POUND:
            hashPressed = false;
            break;
        case Canvas.KEY_STAR:
            starPressed = false;
            break;
        case Canvas.KEY_NUM1:
            paused = false;
            leftPressed = false;
            break;
        case Canvas.KEY_NUM3:
            paused = false;
            rightPressed = false;
            break;
        case Canvas.KEY_NUM7:
            downPressed = false;
            leftPressed = false;
            break;
        case Canvas.KEY_NUM9:
            downPressed = false;
            rightPressed = false;
            break;
        default:
            break;
        }
    }

    /**
     * scrollX is reset on every call, even when no branch matches and the method returns false.
     */
    public boolean advanceStage() {
        scrollX = 0;
        // This matches when the two counters are equal; for example, stageId 3 with chapter 3
        // loads the script "/3.s" from battleData.
        if (stageId - chapter == 0) {
            loadScript(battleData, "/" + stageId + ".s");
            releaseSceneImages();
            playerFighterImage = loadImage("/single0.png");
            return true;
        }
        // These four fixed stage and chapter pairs load their own script the same way; for
        // example, stageId 11 with chapter 2 loads "/11.s".
        if ((stageId == 10 && chapter == 8) || (stageId == 11 && chapter == 2) || (stageId == 12 && chapter == 1)
                || (stageId == 13 && chapter == 6)) {
            // The script is loaded before the scene images are released, and playerFighterImage is
            // reloaded only after garbage collection has been requested.
            loadScript(battleData, "/" + stageId + ".s");
            releaseSceneImages();
            playerFighterImage = loadImage("/single0.png");
            return true;
        }
        // For example, stageId 6 with chapter 5 lands here: no script is loaded, and the battle
        // flag, introTicks and inputLocked flag are all reset.
        if ((stageId > 3 && chapter == 3) || (stageId > 5 && chapter == 5) || (stageId > 7 && chapter == 7)) {
            inBattle = false;
            introTicks = 0;
            inputLocked = false;
            releaseSceneImages();
            playerFighterImage = loadImage("/single0.png");
            return true;
        }
        return false;
    }

    public void releaseSceneImages() {
        mapImage = null;
        characterImage = null;
        mapCursorImage = null;
        backImage = null;
        // itemImages is static and may still be null; clearImages ignores that case.
        clearImages(itemImages);
        System.gc();
    }

    public void releaseUnitImages() {
        for (int i = 0; i < backdropImages.length; i++)
            backdropImages[i] = null;
        // Only the first effect frame is dropped; the other three stay referenced.
        effectFrames[0] = null;
        // Unlike the other release methods, this one nulls the array fields themselves, so code
        // must allocate new arrays before it indexes them again.
        buttonImages = null;
        characterFrames = null;
        monsterImages = null;
        powerIcon = null;
        menuImage = null;
        itemIcons = null;
        digitImages = null;
        effectImages = null;
        playerFighterImage = null;
        System.gc();
    }

    public void releaseMapImages() {
        for (int i = 0; i < doorImages.length; i++)
            doorImages[i] = null;
        bridgeImage = null;
        cursorImage = null;
        // One loop clears both arrays because each has two elements; if their lengths ever differ,
        // this loop can go out of bounds.
        for (int j = 0; j < fireballImages.length; j++) {
            fireballImages[j] = null;
            fireballMirrored[j] = null;
        }

        flagImage = null;
        waterImage = null;
        arrowImage = null;
        arrowMirrored = null;
        defenceImage = null;
        borderImage = null;
        // The loop bound comes from qsImages (7) but also indexes the attackFrames, hurtFrames and
        // hurtFramesMirrored arrays, so all four must keep the same length.
        for (int i = 0; i < qsImages.length; i++) {
            qsImages[i] = null;
            attackFrames[i] = null;
            hurtFrames[i] = null;
            hurtFramesMirrored[i] = null;
        }

        // The armor, shield, face and mirrored face arrays all have 5 elements, and this shared loop
        // relies on that.
        for (int i = 0; i < armorImages.length; i++) {
            armorImages[i] = null;
            shieldImages[i] = null;
            faceImages[i] = null;
            faceImagesMirrored[i] = null;
        }

        extraImage = null;
        playerBoard = null;
        enemyBoard = null;
        System.gc();
    }

    public void releaseMenuImages() {
        effectImages = null;
        dialogImage = null;
        enemyFighterImage = null;
        for (int i = 0; i < portraitImages.length; i++)
            portraitImages[i] = null;

        // The two FighterRenderer references are dropped along with the menu images, so they must be set
        // again before the next drawing.
        leftFighter = null;
        rightFighter = null;
        System.gc();
    }

    /**
     * A null array throws NullPointerException on its length check; this is caught, so a null
     * argument changes nothing.
     */
    public void clearImages(Image[] images) {
        try {
            for (int i = 0; i < images.length; i++)
                images[i] = null;
        } catch (NullPointerException _ex) {
        }
    }



/*
 * Draws every screen of the game from one paint method that switches on the static state byte,
 * reading fields that other code sets: flags, counters, images and panels. Painting is not
 * read-only: several screens advance their own animation counters while drawing (flash countdowns,
 * blink cycles, result-row slides, sprite frames), so animation speed follows how often paint
 * runs. Most battle drawing adds scrollX so it lands in the visible strip. Any exception thrown
 * while drawing is caught and printed, which abandons the rest of that frame instead of ending the
 * program.
 */

    public boolean playerHitFlash;

    /**
     * Each case draws one whole screen. The cases that begin with a full-screen fill do not depend
     * on what the previous frame left behind, while the others paint over it.
     */
    protected void paint(Graphics graphics) {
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
                    // Values 0 to 2 of orderKind draw on the left column, sliding in with
                    // orderIconX. Values 3 to 5 draw in the mirrored right column, measured from
                    // the right edge.
                    if (orderCount < 10 && introTicks >= 21) {
                        if (orderKind < 3) {
                            graphics.drawImage(buttonImages[0], scrollX + orderIconX - 37, 162, 0x10 | 4);
                            graphics.drawImage(characterFrames[orderKind], scrollX + orderIconX - 28, screenHeight - 51, 0x10 | 4);
                        } else {
                            graphics.drawImage(buttonImages[1], scrollX + screenWidth - orderIconX - 3, 162, 0x10 | 4);
                            graphics.drawImage(characterFrames[orderKind], scrollX + screenWidth - orderIconX + 6, screenHeight - 51, 0x10 | 4);
                        }
                        // A second icon, chosen by enemyOrderKind and positioned by enemyOrderIconX,
                        // follows the same left/right split while ordering is set.
                        if (ordering) {
                            if (enemyOrderKind < 3) {
                                graphics.drawImage(buttonImages[0], scrollX + enemyOrderIconX - 37, 162, 0x10 | 4);
                                graphics.drawImage(characterFrames[enemyOrderKind], scrollX + enemyOrderIconX - 28, screenHeight - 51, 0x10 | 4);
                            } else {
                                graphics.drawImage(buttonImages[1], scrollX + screenWidth - enemyOrderIconX - 3, 162, 0x10 | 4);
                                graphics.drawImage(characterFrames[enemyOrderKind], scrollX + screenWidth - enemyOrderIconX + 6, screenHeight - 51, 0x10 | 4);
                            }
                        }
                    }
                    eraseCursor(graphics);
                    graphics.drawImage(powerIcon, scrollX + 33, screenHeight - 20, 0x10 | 1);
                    graphics.drawImage(powerIconMirrored, scrollX + 142, screenHeight - 20, 0x10 | 1);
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
                    if (playerHitFlash) {
                        // playerHitFlash wins when both flags are set. It scrambles the left count and
                        // keeps enemyTroops steady, while enemyHitFlash does the opposite. Each
                        // lasts flashFrames paints (6) before its own flag is cleared below.
                        drawRandomDigits(graphics, scrollX + 5, 10, 15);
                        drawNumber(graphics, scrollX + 110, 10, 15, enemyTroops);
                        flashFrames--;
                        if (flashFrames <= 0) {
                            flashFrames = 6;
                            playerHitFlash = false;
                        }
                    } else if (enemyHitFlash) {
                        drawRandomDigits(graphics, scrollX + 110, 10, 15);
                        drawNumber(graphics, scrollX + 10 - 5, 10, 15, troopCount);
                        flashFrames--;
                        if (flashFrames <= 0) {
                            flashFrames = 6;
                            enemyHitFlash = false;
                        }
                    } else {
                        drawNumber(graphics, scrollX + 10 - 5, 10, 15, troopCount);
                        drawNumber(graphics, scrollX + 110, 10, 15, enemyTroops);
                    }
                    // When no skill flag is set and the bar is not full, the only banner possible
                    // is the attack one, shown while attackMode is on. attackType 0 and 1 have
                    // names; any other value leaves just the banner image.
                    if (!(playerDefenceBoost || (playerAttackBoost || (sandstorm || (scouting || (buffing || progress == 100)))))) {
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
                        // The name is picked by the first match in order: playerDefenceBoost or
                        // actionKind 0, then playerAttackBoost or 1, sandstorm or 2, scouting or 3, and
                        // buffing or 4. An actionKind above 4 with no flag set leaves the banner
                        // without text.
                        drawPanelShadow(graphics, 4, 1, scrollX + 0, 152, true);
                        graphics.setColor(255, 255, 255);
                        graphics.drawImage(interruptImage, scrollX + screenWidth / 2, screenHeight - 50, 0x10 | 1);
                        if (!playerDefenceBoost && actionKind != 0) {
                            if (!playerAttackBoost && actionKind != 1) {
                                if (!sandstorm && actionKind != 2) {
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
                    if (introTicks < 21) {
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
                    // The later hints depend on tutorialPhase together with commandTimer being
                    // exactly 6, or orderPhase being exactly 104, so they show only on the paints
                    // where those values match.
                    if (tutorialPhase == 1 && commandTimer == 6 && stageId == 1) {
                        drawPanelShadow(graphics, 3, 3, scrollX + 18, 12, true);
                        graphics.setFont(Font.getFont(0, 1, 0));
                        graphics.setColor(255, 255, 255);
                        drawTextSpaced(graphics, 0, false, "下方左右两边出现的是战斗指令，分别对应数字键盘上左右两列的数字键1，4，7和3，6，9。", scrollX + 38, 21, 15, 20, 8);
                    }
                    if (orderPhase == 104 && tutorialPhase == 2 && stageId == 1) {
                        drawPanelShadow(graphics, 3, 3, scrollX + 18, 12, true);
                        graphics.setFont(Font.getFont(0, 1, 0));
                        graphics.setColor(255, 255, 255);
                        drawTextSpaced(graphics, 0, false, "当一个指令进入中间判定框内时按下指令所对应数字键，下方技力槽就会增长，技力槽满时就会发动特技。", scrollX + 38, 21, 15, 20, 8);
                    }
                    // Shown once the bar is full after a tutorial hint has set resumeState. Row
                    // actionKind of skillNames gives the name at index 0 and the description at
                    // index 1. The two arrows are placed without the scrollX offset the rest of
                    // this screen uses.
                    if (skillChosen == 0 && progress >= 100 && resumeState == 1) {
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
                    // and messageBox are drawn over it.
                    graphics.fillRect(0, screenHeight - 68, screenWidth, 68);
                    drawPanelShadow(graphics, 4, 1, scrollX + 0, 152, false);
                    graphics.setColor(16777215);
                    // Until messageBox exists this screen shows the loading text instead.
                    if (messageBox != null) {
                        messageBox.paint(graphics);
                        break;
                    }
                    graphics.drawString("加载中...", screenWidth / 2, 160, Graphics.HCENTER | Graphics.TOP);
                    break;
                case 15:
                    // battle result screen with rows sliding in one after another
                    scrollX = 0;
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, screenWidth, 208);
                    // Four copies of the far backdrop are placed at bgOffsets / 2, that is at x 0,
                    // 60, 120 and 180.
                    for (int i = 0; i < 4; i++) {
                        graphics.drawImage(backdropImages[0], bgOffsets[i] / 2, 0, 4 | 0x10);
                    }
                    graphics.translate(0 - scrollX, 0);
                    // With scrollX 0, the normal branch tiles twelve 16-pixel pieces from x 0 to
                    // 176. The other branch, taken when slowScroll or playerRetreat is set, lays 24
                    // pieces shifted by scrollX / 2.
                    if (!slowScroll && !playerRetreat) {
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
                    graphics.drawImage(victoryImage, screenWidth / 2 + scrollX, 9, 0x10 | 1);
                    // Rows slide in one after another: a row gains 10 per paint once the row
                    // before it has reached its target, starting on the same paint that row
                    // arrives. Rows 0 to 2 stop at 90 and rows 3 to 5 at 100, so row 0 needs 9
                    // paints from 0. Rows 3 and 5 carry no label and only time the sequence.
                    if (resultRowX[0][0] < 90) {
                        resultRowX[0][0] += 10;
                    }
                    if (resultRowX[0][0] == 90 && resultRowX[1][0] < 90) {
                        resultRowX[1][0] += 10;
                    }
                    if (resultRowX[1][0] == 90 && resultRowX[2][0] < 90) {
                        resultRowX[2][0] += 10;
                    }
                    if (resultRowX[2][0] == 90 && resultRowX[3][0] < 100) {
                        resultRowX[3][0] += 10;
                    }
                    if (resultRowX[3][0] == 100 && resultRowX[4][0] < 100) {
                        resultRowX[4][0] += 10;
                    }
                    if (resultRowX[4][0] == 100 && resultRowX[5][0] < 100) {
                        resultRowX[5][0] += 10;
                    }
                    // After the last row arrives, 15 paints of random digits come before the real
                    // numbers. The first value shown is startTroops minus troopCount, and enemyName
                    // starts 8 pixels right of row 2, at x 98 once that row has stopped.
                    if (resultRowX[5][0] == 100) {
                        if (fxTicks < 15) {
                            fxTicks++;
                            drawRandomDigits(graphics, 90, 40, 13);
                            drawRandomDigits(graphics, 90, 70, 13);
                            drawRandomDigits(graphics, 100, 166, 13);
                        } else {
                            drawNumber(graphics, 90, 40, 13, startTroops - troopCount);
                            drawNumber(graphics, 90, 70, 13, enemyStartTroops);
                            drawNumber(graphics, 100, 166, 13, rewardGold);
                            graphics.setFont(Font.getFont(0, 0, 8));
                            drawTextSpaced(graphics, 0, false, enemyName, scrollX + resultRowX[2][0] + 8, 100, 16, 15, 3);
                        }
                    }
                    graphics.setFont(Font.getFont(0, 0, 0));
                    graphics.setColor(225, 255, 255);
                    graphics.drawString("伤亡士兵", scrollX + resultRowX[0][0], 40, 0x10 | 8);
                    graphics.drawString("消灭士兵", scrollX + resultRowX[1][0], 70, 0x10 | 8);
                    graphics.drawString("消灭首领", scrollX + resultRowX[2][0], 100, 0x10 | 8);
                    graphics.drawString("获得金钱数", scrollX + resultRowX[4][0] - 10, 166, 0x10 | 8);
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
                    // rightFighter, then leftFighter, then the counts, edge gradient and bar on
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
                        rightFighter.draw(graphics);
                        leftFighter.draw(graphics);
                        drawNumber(graphics, scrollX + 10 - 5, 10, 15, playerLeaderHp);
                        drawNumber(graphics, scrollX + 110, 10, 15, enemyLeaderHp);
                        for (int i = 0; i < 11; i++) {
                            graphics.setColor(16 * i);
                            graphics.fillRect(scrollX + 8 * i, screenHeight - 68, 8, 68);
                            graphics.fillRect(scrollX + screenWidth - 8 * i - 8, screenHeight - 68, 8, 68);
                        }
                        eraseCursor(graphics);
                        graphics.drawImage(buttonImages[2], scrollX + baseX, screenHeight - 60, 0x10 | 1);
                        drawSideCharacters(graphics);
                        graphics.drawImage(powerIcon, scrollX + 33, screenHeight - 20, 0x10 | 1);
                        graphics.drawImage(powerIconMirrored, scrollX + 142, screenHeight - 20, 0x10 | 1);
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
                        if (skillChosen == 0 && progress >= 100 && resumeState == 1) {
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
                        graphics.drawImage(mapCursorImage, cursorXs[cursor - 1] - 16 * (animFrame / 2) - 3, cursorYs[cursor - 1] - 2, 0x10 | 4);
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
                    if (arrowBob++ >= 3) {
                        arrowBob = 0;
                    }
                    if (arrowImages[0] != null) {
                        graphics.drawImage(arrowImages[0], screenWidth - 10, screenHeight - 12 + arrowBob, 0x10 | 4);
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
                    menuGrid.paint(graphics);
                    break;
                case 104:
                    // Resets the counter shared with the title blink and the battle loading ring.
                    loadStep = 0;
                    graphics.setColor(185, 89, 10);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(titleImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                    drawPanel(graphics, 1, 3, 52, 39, true);
                    menuGrid.paint(graphics);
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
                    battlePauseMenu.paint(graphics);
                    break;
                case 120:
                case 125:
                    // story text scrolling up, or the opening curtain effect
                    graphics.setFont(Font.getFont(0, 1, 8));
                    // confirmQuit selects the scrolling story. The text top is screenHeight -
                    // textScroll, so raising textScroll moves it up; for example, textScroll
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
                        drawTextSpaced(graphics, 0, false, introText, 15, screenHeight - textScroll, 16, 20, 10);
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, -30, screenWidth, curtainHeight / 2 + 20);
                        graphics.drawImage(backImage, screenWidth / 2, screenHeight / 2 - 30, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        // The curtain bars are curtainHeight / 2 high, one from y -30 and one from the
                        // bottom. On a 208-high screen with curtainHeight 208, the top bar covers -30 to
                        // 74 and the bottom one 74 to 178. They meet at the image's centre line,
                        // 74, and hide it completely; a smaller curtainHeight opens them.
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        graphics.drawImage(backImage, screenWidth / 2, screenHeight / 2 - 30, Graphics.HCENTER | Graphics.VCENTER);
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, -30, screenWidth, curtainHeight / 2);
                        graphics.fillRect(0, screenHeight - curtainHeight / 2 - 30, screenWidth, curtainHeight / 2);
                        graphics.setColor(0, 255, 0);
                    }
                    // Anchored bottom-right, so it sits in the screen corner whatever its size.
                    // softKeyImages has no initial array, so it must be assigned before either
                    // state is painted.
                    graphics.drawImage(softKeyImages[1], screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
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
    }
    public static int baseX;
    public boolean slowScroll = false;



/*
 * Draws the game's menu-side screens and battle scenery onto a MIDP Graphics. drawScreen paints
 * the map with the chapter marker and a blinking cursor, then switches on the static screenState
 * to overlay the selected page: town name, camp menu, shop, recruiting, tabs, save prompt, stats,
 * equipment or formation choice. The static fields (chapter, cursor, selectedUnit, quantity,
 * confirmPending, inventory, equipIndices) and instance counters (money, troopCount, animFrame,
 * arrowBob) are shared state that input code changes between repaints. drawBackground shifts the
 * Graphics origin by scrollX, and the later helpers draw in that shifted space.
 */

    public int baseAttack = 6;
    public int baseDefense = 4;

    /**
     * Redraws the whole map every call and advances animFrame, so the cursor blink speed is set by
     * how often this is called.
     */
    public void drawScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(mapImage, 0, 12, 4 | 0x10);
        // The marker sits at the current chapter's position, while the blinking box below follows
        // cursor, so the two can differ.
        graphics.drawImage(characterImage, cursorXs[chapter - 1], cursorYs[chapter - 1], 4 | 0x10);
        animFrame++;
        if (animFrame >= 4) {
            animFrame = 0;
        }
        // Clips to a 16x16 box at the cursor so only one cell of the mapCursorImage strip shows
        // through.
        graphics.setClip(cursorXs[cursor - 1] - 3, cursorYs[cursor - 1] - 2, 16, 16);
        // animFrame runs 0 to 3, so animFrame / 2 gives 0,0,1,1; at frame 3 the strip is moved 16
        // px left and its second cell fills the clip, making the cursor change every two frames.
        graphics.drawImage(mapCursorImage, cursorXs[cursor - 1] - 16 * (animFrame / 2) - 3, cursorYs[cursor - 1] - 2, 4 | 0x10);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.drawImage(bottomBar, 3, 152, 0x20 | 4);
        // Bottom bar plus its shadow panel are drawn for every screenState before the page
        // overlay.
        drawPanelShadow(graphics, 4, 1, scrollX + 0, 152, false);
        graphics.setFont(Font.getFont(0, 1, 0));
        graphics.setColor(16777215);
        // Each page draws its own softkey images from softKeyImages; index 0 is anchored
        // bottom-left and index 1 bottom-right.
        switch (screenState) {
            case 0:
                graphics.drawString(townNames[cursor - 1], screenWidth / 2, screenHeight - 40, 0x10 | 1);
                // Post-increment then reset keeps arrowBob in 0..3; the up arrow rises and the
                // down arrow drops by that amount, so the pair moves apart by up to 3 px and back.
                if (arrowBob++ >= 3) {
                    arrowBob = 0;
                }
                if (arrowImages[0] != null) {
                    graphics.drawImage(arrowImages[1], screenWidth / 2, screenHeight - 45 - arrowBob, 0x20 | 1);
                    graphics.drawImage(arrowImages[0], screenWidth / 2, screenHeight - 20 + arrowBob, 0x10 | 1);
                }
                graphics.drawImage(softKeyImages[0], 0, screenHeight, 4 | 0x20);
                break;
            case 2:
                graphics.drawString(campMenuItems[menuIndex], screenWidth / 2, screenHeight - 40, 0x10 | 1);
                if (arrowBob++ >= 3) {
                    arrowBob = 0;
                }
                if (arrowImages[0] != null) {
                    graphics.drawImage(arrowImages[1], screenWidth / 2, screenHeight - 45 - arrowBob, 0x20 | 1);
                    graphics.drawImage(arrowImages[0], screenWidth / 2, screenHeight - 20 + arrowBob, 0x10 | 1);
                }
                graphics.drawImage(softKeyImages[0], 0, screenHeight, 4 | 0x20);
                graphics.drawImage(softKeyImages[1], screenWidth, screenHeight, 8 | 0x20);
                break;
            case 3:
                drawPanelShadow(graphics, 2, 2, scrollX + 12, 24, true);
                // Shop page: selectedUnit picks the icon, price, name and description shown
                // together.
                graphics.drawImage(itemImages[selectedUnit], 25, 36, 0x10 | 4);
                if (++arrowBob > 3) {
                    arrowBob = 0;
                }
                graphics.drawImage(arrowImages[2], 16 + arrowBob, 48, 4 | 0x10);
                graphics.drawImage(arrowImages[3], 60 - arrowBob, 48, 4 | 0x10);
                graphics.drawImage(arrowImages[1], 85, 32 + arrowBob, 4 | 0x10);
                graphics.drawImage(arrowImages[0], 85, 60 - arrowBob, 4 | 0x10);
                graphics.setColor(16777215);
                // Shows the count the player would hold after the deal, e.g. 2 held with quantity
                // -1 shows 1.
                graphics.drawString((inventory[selectedUnit] + quantity) + "", 88, 42, 0x10 | 1);
                graphics.drawString(itemNames[selectedUnit] + " 单价：" + unitCosts[selectedUnit], 10, screenHeight - 60, 0x10 | 4);
                graphics.setFont(Font.getFont(0, 1, 0));
                drawTextSpaced(graphics, 0, false, itemDescriptions[selectedUnit], 29, screenHeight - 150, 16, 18, 5);
                // The sign of quantity picks the prompt: positive asks to buy, negative asks to
                // sell, and zero shows no prompt even while confirmPending is set.
                if (confirmPending && quantity > 0) {
                    graphics.drawString("确定购买吗？", 50, screenHeight - 20, 0x10 | 4);
                } else if (confirmPending && quantity < 0) {
                    graphics.drawString("确定卖出吗？", 50, screenHeight - 20, 0x10 | 4);
                }
                graphics.drawImage(softKeyImages[0], 0, screenHeight, 4 | 0x20);
                graphics.drawImage(softKeyImages[1], screenWidth, screenHeight, 8 | 0x20);
                graphics.drawString("你的金钱数：" + money, 10, screenHeight - 40, 0x10 | 4);
                break;
            case 4:
                drawPanelShadow(graphics, 2, 2, scrollX + 12, 24, true);
                if (++arrowBob > 3) {
                    arrowBob = 0;
                }
                graphics.drawImage(arrowImages[2], 26 + arrowBob, 68, 4 | 0x10);
                graphics.drawImage(arrowImages[3], 95 - arrowBob, 68, 4 | 0x10);
                graphics.drawImage(arrowImages[1], 58, 42 + arrowBob, 4 | 0x10);
                graphics.drawImage(arrowImages[0], 58, 90 - arrowBob, 4 | 0x10);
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
                graphics.drawImage(softKeyImages[0], 0, screenHeight, 4 | 0x20);
                graphics.drawImage(softKeyImages[1], screenWidth, screenHeight, 8 | 0x20);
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
                graphics.drawImage(softKeyImages[0], 0, screenHeight, 4 | 0x20);
                if (arrowBob++ >= 3) {
                    arrowBob = 0;
                }
                if (arrowImages[0] != null) {
                    graphics.drawImage(arrowImages[1], screenWidth / 2, screenHeight - 45 - arrowBob, 0x20 | 1);
                    graphics.drawImage(arrowImages[0], screenWidth / 2, screenHeight - 20 + arrowBob, 0x10 | 1);
                }
                graphics.drawImage(softKeyImages[0], 0, screenHeight, 4 | 0x20);
                graphics.drawImage(softKeyImages[1], screenWidth, screenHeight, 8 | 0x20);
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
                graphics.drawImage(softKeyImages[0], 0, screenHeight, 4 | 0x20);
                graphics.drawImage(softKeyImages[1], screenWidth, screenHeight, 8 | 0x20);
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
                heroStatLabels[2] = "攻击力：" + (baseAttack + equipBonuses[equipIndices[0]]);
                heroStatLabels[3] = "防御：" + (baseDefense + equipBonuses[equipIndices[1]]);
                heroStatLabels[4] = "武器：" + itemNames[equipIndices[0]];
                heroStatLabels[5] = "防甲：" + itemNames[equipIndices[1]];
                for (int i = 0; i < heroStatLabels.length; i++) {
                    graphics.drawString(heroStatLabels[i], 25, 8 + i * 20, 0x10 | 4);
                }
                graphics.drawImage(softKeyImages[0], 0, screenHeight, 4 | 0x20);
                graphics.drawImage(softKeyImages[1], screenWidth, screenHeight, 8 | 0x20);
                break;
            case 8:
                drawPanelShadow(graphics, 3, 3, scrollX + 18, 0, true);
                graphics.setColor(16777215);
                // Has one label per equipment slot; the loop below reads one entry per slot, so it
                // must have at least slotCount entries.
                String[] equipTypeLabels = {"武器：", "防具：", ""};
                for (int i = 0; i < slotCount; i++) {
                    graphics.drawString(equipTypeLabels[i] + itemNames[equipIndices[i]], 26, 14 + 18 * i, 0x10 | 4);
                }
                if (arrowBob++ >= 3) {
                    arrowBob = 0;
                }
                graphics.drawImage(arrowImages[2], 34 + arrowBob, 90, 4 | 0x10);
                graphics.drawImage(arrowImages[3], 84 - arrowBob, 90, 4 | 0x10);
                // Both bonuses come from the items now in slots 0 and 1, not from selectedUnit.
                graphics.drawString("防御" + equipBonuses[equipIndices[1]], 100, 94, 0x10 | 4);
                graphics.drawString("攻击" + equipBonuses[equipIndices[0]], 100, 74, 0x10 | 4);
                graphics.drawImage(itemImages[selectedUnit], 44, 74, 0x10 | 4);
                graphics.drawString(itemNames[selectedUnit] + " " + inventory[selectedUnit], 35, 112, 0x10 | 4);
                // confirmPending chooses which of the two action labels is shown.
                graphics.drawString(confirmPending ? "装备" : "卸下", screenWidth / 2, screenHeight - 40, 0x10 | 1);
                if (arrowBob++ >= 3) {
                    arrowBob = 0;
                }
                if (arrowImages[0] != null) {
                    graphics.drawImage(arrowImages[1], screenWidth / 2, screenHeight - 45 - arrowBob, 0x20 | 1);
                    graphics.drawImage(arrowImages[0], screenWidth / 2, screenHeight - 20 + arrowBob, 0x10 | 1);
                }
                graphics.drawImage(softKeyImages[0], 0, screenHeight, 4 | 0x20);
                graphics.drawImage(softKeyImages[1], screenWidth, screenHeight, 8 | 0x20);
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
                graphics.drawImage(softKeyImages[0], 0, screenHeight, 4 | 0x20);
                graphics.drawImage(softKeyImages[1], screenWidth, screenHeight, 8 | 0x20);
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
        int thousands = value / 1000;
        int hundreds = (value / 100) % 10;
        int tens = (value / 10) % 10;
        int ones = value % 10;
        graphics.drawImage(digitImages[thousands], startX, startY, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(digitImages[hundreds], startX + step, startY, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(digitImages[tens], startX + 2 * step, startY, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(digitImages[ones], startX + 3 * step, startY, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draws four random digits with the same layout as drawNumber.
     */
    public void drawRandomDigits(Graphics graphics, int startX, int startY, int step) {
        // Java's % keeps the sign of a negative nextInt(), giving -9..9, and Math.abs folds that
        // into 0..9 so it can index digitImages.
        int thousands = Math.abs(random.nextInt() % 10);
        int hundreds = Math.abs(random.nextInt() % 10);
        int tens = Math.abs(random.nextInt() % 10);
        int ones = Math.abs(random.nextInt() % 10);
        graphics.drawImage(digitImages[thousands], startX, startY, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(digitImages[hundreds], startX + step, startY, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(digitImages[tens], startX + 2 * step, startY, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(digitImages[ones], startX + 3 * step, startY, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Clears a screenWidth x 208 area, whatever screenHeight is.
     */
    public void drawBackground(Graphics graphics) {
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, screenWidth, 208);
        // Far scenery is drawn before the translate, so it stays fixed on screen while the camera
        // scrolls.
        for (int i = 0; i < 4; i++) {
            graphics.drawImage(backdropImages[0], bgOffsets[i] / 2, 7, Graphics.LEFT | Graphics.TOP);
        }
        // The translate is not undone here, so the caller's Graphics stays shifted by -scrollX
        // after this returns.
        graphics.translate(0 - scrollX, 0);
        if (!playerAdvance && !playerRetreat) {
            // Draws 12 tiles of 16 px (192 px) starting at the tile under scrollX, enough to cover
            // the 176 px view; at scrollX 40 this is tiles 2 to 13.
            for (int i = scrollX / 16; i < scrollX / 16 + 12; i++) {
                graphics.drawImage(backdropImages[2], i * 16, 160 - 118, Graphics.LEFT | Graphics.TOP);
            }
        } else {
            // While playerAdvance or playerRetreat is set, tiles are placed with an extra -scrollX / 2
            // shift and 24 are drawn starting at scrollX / 32.
            for (int i = scrollX / 32; i < scrollX / 32 + 24; i++) {
                graphics.drawImage(backdropImages[2], i * 16 - scrollX / 2, 160 - 118, Graphics.LEFT | Graphics.TOP);
            }
        }
        // Adding scrollX cancels the translate, so these three copies keep fixed screen positions
        // 60 px apart, with their bottoms on y = 42.
        for (int i = 0; i < 3; i++) {
            graphics.drawImage(backdropImages[1], scrollX + i * 60, 160 - 118, Graphics.LEFT | Graphics.BOTTOM);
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
        if (playerOrderResult != 0) {
            if (playerOrderResult == 1) {
                graphics.setClip(screenWidth / 2 + scrollX - 16, screenHeight - 56, 33, 33);
                graphics.drawImage(binlingImage, screenWidth / 2 + scrollX - 16, screenHeight - 56, Graphics.TOP | Graphics.HCENTER);
                // The full clip starts at scrollX because the Graphics is expected to be
                // translated by -scrollX, which maps it back to screen x 0.
                graphics.setClip(scrollX, 0, screenWidth, screenHeight);
                playerOrderResult = 0;
            }
            playerOrderResult = 0;
        }
        if (enemyOrderResult != 0) {
            if (enemyOrderResult == 1) {
                graphics.setClip(screenWidth / 2 + scrollX - 16, screenHeight - 56, 33, 33);
                graphics.drawImage(binlingImage, screenWidth / 2 + scrollX - 16, screenHeight - 56, Graphics.TOP | Graphics.HCENTER);
                graphics.setClip(scrollX, 0, screenWidth, screenHeight);
                enemyOrderResult = 0;
            }
            enemyOrderResult = 0;
        }

    }

    public void drawSideCharacters(Graphics graphics) {
        // Any exception while drawing, such as an index outside characterFrames, is caught and
        // printed so the frame still finishes.
        try {
            // Portraits appear only while orderCount is under 10 and introTicks is at least
            // 21.
            if (orderCount < 10 && introTicks >= 21) {
                // Heroes 0 to 2 slide in from the left by orderIconX; with orderIconX 40 the frame
                // is at scrollX + 3 and the face at scrollX + 12.
                if (orderKind < 3) {
                    graphics.drawImage(buttonImages[0], scrollX + orderIconX - 37, 162, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(characterFrames[orderKind], scrollX + orderIconX - 28, screenHeight - 51, Graphics.TOP | Graphics.LEFT);
                } else {
                    // Heroes 3 and up use the mirrored right-hand frame, moved in from the right
                    // edge by orderIconX.
                    graphics.drawImage(buttonImages[1], scrollX + screenWidth - orderIconX - 3, 162, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage(characterFrames[orderKind], scrollX + screenWidth - orderIconX + 6, screenHeight - 51, Graphics.TOP | Graphics.LEFT);
                }
                // A second portrait for enemyOrderKind is placed the same way, using enemyOrderIconX as its
                // slide distance.
                if (ordering) {
                    if (enemyOrderKind < 3) {
                        graphics.drawImage(buttonImages[0], scrollX + enemyOrderIconX - 37, 162, Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(characterFrames[enemyOrderKind], scrollX + enemyOrderIconX - 28, screenHeight - 51, Graphics.TOP | Graphics.LEFT);
                    } else {
                        graphics.drawImage(buttonImages[1], scrollX + screenWidth - enemyOrderIconX - 3, 162, Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(characterFrames[enemyOrderKind], scrollX + screenWidth - enemyOrderIconX + 6, screenHeight - 51, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


/*
 * Runs a MIDP game screen: it loads packed images and stage data, scales stage stats, draws framed
 * panels and outlined text, and steps through a small line-based script. loadImages opens the two
 * PakFile archives, and loadMapImages and loadStage read from them, so it must run first.
 * resetStage clears the cursor and inventory and calls initLists, which the script methods need.
 * loadScript fills the shared static scriptLines and processScript runs one line per call while
 * mode is 3; a '4' line opens a message through showMessage, which sets mode 4 so processScript
 * stops until closeDialog sets it back.
 */
/**
 * Static fields hold images, archives and script data shared by every instance; instance fields
 * hold per-stage stats and UI state.
 */

    public static Image[] frameImages = new Image[8];
    public int cursorX;
    public int cursorY;
    public int fontIndex;
    public int messageDelay;
    public boolean needsRedraw = true;
    /**
     * Index of the next line processScript runs; it is static, so all instances share one script
     * position, and loadScript resets it to 0.
     */
    private static int lineIndex;
    /**
     * Script gate: processScript acts only at 3, showMessage and loadScript set 4 while busy, and
     * 5 marks the script as used up.
     */
    public static int mode;
    /**
     * The help page shows slots 0 to 2 and 3 to 5 as two rows of icons.
     */
    public Image[] unitIcons = new Image[6];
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
        this.softKeyImages = splitImage(oePak.getImage("/yon.png"), 27, 27, -1, true);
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
                inventory[i] = 0;
            }
            for (int i = 0; i < equipIndices.length; i++) {
                // 17 is the last index of equipBonuses, whose value is 0, so a freshly reset
                // slot gives no bonus in loadStage.
                equipIndices[i] = 17;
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
        mapImage = battleData.getImage("/map.png");
        this.backImage = battleData.getImage("/back.png");
        characterImage = battleData.getImage("/charact.png");
        mapCursorImage = battleData.getImage("/curse.png");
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
        } catch (MediaException exception) {
            exception.printStackTrace();
        }
        this.damage = 0;
        this.eventCount = 0;
        this.scrollX = 0;
        this.progress = 0;
        // Stats grow by one for each stage above 1. For stageId 3, damageReduce is 4, boostStep and
        // rank are 3, attackBase is 8, and heroDefense ends at 6 because its later assignment is
        // the one that stays.
        this.heroDefense = 2 + stageId - 1;
        this.damageReduce = 2 + stageId - 1;
        this.boostStep = 1 + stageId - 1;
        this.rank = 1 + stageId - 1;
        this.attackBase = 6 + stageId - 1;
        this.heroDefense = 4 + stageId - 1;
        System.out.println(new StringBuffer().append("this.STAGE").append(stageId).toString());
        // Stages without a matching level keep the previously loaded images
        if (stageId == 2 || stageId == 7 || stageId == 9) {
            levelIndex = 1;
            this.enemyFighterImage = battleData.getImage("/single" + this.levelIndex + ".png");
            this.dialogImage = battleData.getImage("/sig" + this.levelIndex + ".png");
        } else if (stageId == 4) {
            levelIndex = 2;
            this.enemyFighterImage = battleData.getImage("/single" + this.levelIndex + ".png");
            this.dialogImage = battleData.getImage("/sig" + this.levelIndex + ".png");
        } else if (stageId == 10 || stageId == 11 || stageId == 12) {
            levelIndex = 3;
            this.enemyFighterImage = battleData.getImage("/single" + this.levelIndex + ".png");
            this.dialogImage = battleData.getImage("/sig" + this.levelIndex + ".png");
        } else if (stageId == 13) {
            levelIndex = 4;
            this.enemyFighterImage = battleData.getImage("/single" + this.levelIndex + ".png");
            this.dialogImage = battleData.getImage("/sig" + this.levelIndex + ".png");
        }
        // Loads portraits /rwtj1.png to /rwtj5.png into the five slots.
        for (int i = 0; i < this.portraitImages.length; i++) {
            this.portraitImages[i] = battleData.getImage("/rwtj" + (i + 1) + ".png");
        }
        // Equipped slots add their equipBonuses entry; for example, equipIndices[0] = 2 raises
        // attackBase by 10. Each index must lie in 0 to 17 or the array lookup throws.
        this.attackBase += equipBonuses[equipIndices[0]];
        this.heroDefense += equipBonuses[equipIndices[1]];
        // Both FighterRenderers are built with this canvas after all stats are set, and loaded turns
        // true only once everything above has finished.
        this.leftFighter = new FighterRenderer(0, this);
        this.commandMode = 0;
        this.rightFighter = new FighterRenderer(2, this);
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
                Image[] singleTile = new Image[1];
                singleTile[0] = Image.createImage(dstW, dstH);
                singleTile[0].getGraphics().drawImage(srcImage, x, y, Graphics.TOP | Graphics.LEFT);
                int[] rgb = new int[dstW * dstH];
                singleTile[0].getRGB(rgb, 0, dstW, 0, 0, dstW, dstH);
                if (isTransparent) {
                    for (int p1 = 0; p1 < rgb.length; p1++) {
                        // Only pixels exactly equal to the key colour become 0, which is fully
                        // transparent because createRGBImage is told to process alpha.
                        if (rgb[p1] == -459528) {
                            rgb[p1] = 0;
                        }
                    }
                }
                singleTile[0] = Image.createRGBImage(rgb, dstW, dstH, true);
                return singleTile;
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
        this.messageBox = new IconGrid(null, helpTexts, 8, (screenHeight - helpTexts.length * 14) / 2, helpTexts.length, 1, screenWidth - 26);
        this.messageBox.enabled = false;
        this.messageBox.waitForKey = waitForKey;
        this.messageBox.activate();
        this.messageBox.setMaxHeight(screenHeight - 70);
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
        this.messageBox = null;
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
     * Draws the text four times in outlineColor, offset one pixel left, right, up and down, then once
     * in textColor at the exact spot, giving a one-pixel outline.
     */
    public static void drawOutlinedText(Graphics graphics, String str, int x, int y, int outlineColor, int textColor) {
        graphics.setColor(outlineColor);
        graphics.drawString(str, x - 1, y, Graphics.LEFT | Graphics.TOP);
        graphics.drawString(str, x + 1, y, Graphics.LEFT | Graphics.TOP);
        graphics.drawString(str, x, y - 1, Graphics.LEFT | Graphics.TOP);
        graphics.drawString(str, x, y + 1, Graphics.LEFT | Graphics.TOP);
        graphics.setColor(textColor);
        graphics.drawString(str, x, y, Graphics.LEFT | Graphics.TOP);
    }

    public static String[] wrapText(String str, int maxWidth) {
        int pos = 0;
        int width = 0;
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
                // The character left for the next line starts its width
                width = str.charAt(i) == '\n' ? 0 : smallFont.charWidth(str.charAt(i));
            }
        }
        String[] arr = new String[v.size()];
        for (int i = 0; i < v.size(); i++) {
            arr[i] = (String) v.elementAt(i);
        }
        return arr;
    }

    public static void drawImageIfPresent(Graphics graphics, Image image, int x, int y) {
        if (image != null) {
            graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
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
        // True for key codes -6, -5 and 53 (Canvas.KEY_NUM5).
        return keyCode == -6 || keyCode == Canvas.KEY_NUM5 || keyCode == -5;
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
        int imgWidth = image.getWidth();
        int imgHeight = image.getHeight();
        try {
            return Image.createImage(image, 0, 0, imgWidth, imgHeight, transform);
        } catch (Exception exception) {
            System.out.println(new StringBuffer().append("Image turnImage error, ").append(exception.getMessage()).toString());
            return null;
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
     * Also zeroes introTicks, clears inputLocked and asks for a redraw; the code is narrowed to a byte, so
     * 200 would become -56.
     */
    public void setStateCode(int nextState) {
        this.introTicks = 0;
        state = (byte) nextState;
        this.needsRedraw = true;
        this.inputLocked = false;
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


/*
 * Implements the game's main canvas: it draws the help, about and "no save" pages, builds a pause
 * dialog and reloads background music when the display is hidden, and saves and loads progress in
 * a record store. Drawing is driven by menuIndex, which picks the page group, and digitPlace,
 * which picks the page inside it. hideNotify and showNotify work as a pair through state 105,
 * musicWasOn and soundOn. saveGame and loadGame share one string-encoded record whose field order
 * must match on both sides. markRandomCells rewrites cells of the player or enemy board grid.
 */


	// Draws the "no save" notice, the help pages (menuIndex 2) or the about pages (menuIndex 3)
	public void paintPage(Graphics graphics) {
		// The whole screen is cleared to black on every paint so text from the previous page never
		// remains; the font is the system face, bold, medium size.
		graphics.setColor(0, 0, 0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.setFont(Font.getFont(0, 1, 0));
		this.drawPanelShadow(graphics, 4, 5, 0, 6, false);
		graphics.setColor(255, 255, 255);
		if(menuIndex == 1) {
			graphics.drawString("没有存档", screenWidth / 2, screenHeight / 2, 17);
		} else if(menuIndex == 2) {
			// digitPlace is the page number: help pages are 0 to 5 and about pages 0 to 2, and any
			// other value leaves only the background and panel drawn.
			switch(digitPlace) {
			case 0:
				graphics.drawString("游戏介绍", screenWidth / 2, 15, 1 | 16);
				graphics.setFont(Font.getFont(0, 1, 8));
				introText = "这是一款以网络游戏“天堂”为背景的策略游戏，使用Q版化的人物造型，独创了DDR式的战斗方法，战斗场面十分紧张激烈。作为铺垫的序章剧情为人类骑士费奥雷通过讨伐叛乱";
				this.drawTextSpaced(graphics, 0, false, introText, 15, 45, 16, 20, 10);
				// arrowBob is post-incremented before the test, so the arrow offsets cycle 1, 2,
				// 3, 0; at 3 the test passes and the counter is reset instead of reaching 4.
				if(arrowBob++ >= 3) {
					arrowBob = 0;
				}

				// The first page shows only arrowImages[0], anchored TOP|LEFT near the bottom edge
				// and bobbing downward; middle pages also draw arrowImages[1], anchored
				// BOTTOM|LEFT and bobbing upward.
				if(arrowImages[0] != null) {
					graphics.drawImage(arrowImages[0], screenWidth - 20, screenHeight - 18 + arrowBob, 16 | 4);
				}

				return;
			case 1:
				graphics.setFont(Font.getFont(0, 1, 8));
				this.drawTextSpaced(graphics, 0, false, "军进而发现席卷整个大陆的阴谋。", 15, 15, 16, 20, 10);
				this.drawTextSpaced(graphics, 0, false, "战略中：", 15, 55, 16, 20, 10);

				int iconIndex;
				// unitIcons 0 to 2 form one row at y 70 and icons 3 to 5 a second row at y 130,
				// each icon 14 pixels right of the previous one.
				for(iconIndex = 0; iconIndex < 3; ++iconIndex) {
					graphics.drawImage(unitIcons[iconIndex], 15 + iconIndex * 14, 70, 16 | 4);
				}

				this.drawTextSpaced(graphics, 0, false, "可进行招募士兵和道具买卖以及休整的据点。", 15, 95, 16, 20, 10);

				for(iconIndex = 0; iconIndex < 3; ++iconIndex) {
					graphics.drawImage(unitIcons[iconIndex + 3], 15 + iconIndex * 14, 130, 16 | 4);
				}

				this.drawTextSpaced(graphics, 0, false, "可以反复进入战斗获取金钱的据点。", 15, 155, 16, 20, 10);
				if(arrowBob++ >= 3) {
					arrowBob = 0;
				}

				if(arrowImages[0] != null) {
					graphics.drawImage(arrowImages[0], screenWidth - 20, screenHeight - 18 + arrowBob, 16 | 4);
					graphics.drawImage(arrowImages[1], screenWidth - 20, screenHeight - 20 - arrowBob, 32 | 4);
				}

				return;
			case 2:
				graphics.setFont(Font.getFont(0, 1, 8));
				this.drawTextSpaced(graphics, 0, false, "中间键或5键确认，右软键返回，左软键调出系统菜单。", 15, 15, 16, 20, 10);
				this.drawTextSpaced(graphics, 0, false, "在城镇中可选择移动光标来向各据点移动。", 15, 75, 16, 20, 10);
				this.drawTextSpaced(graphics, 0, false, "在商店中，上下键调整商品的数量，左右键调整商品的种类。", 15, 115, 16, 20, 10);
				this.drawTextSpaced(graphics, 0, false, "在征兵处中，上下键调整招募士兵的数量。", 15, 175, 16, 20, 10);
				if(arrowBob++ >= 3) {
					arrowBob = 0;
				}

				if(arrowImages[0] != null) {
					graphics.drawImage(arrowImages[0], screenWidth - 20, screenHeight - 18 + arrowBob, 16 | 4);
					graphics.drawImage(arrowImages[1], screenWidth - 20, screenHeight - 20 - arrowBob, 32 | 4);
				}

				return;
			case 3:
				graphics.setFont(Font.getFont(0, 1, 8));
				this.drawTextSpaced(graphics, 0, false, "在阵形菜单中可以选择使用的阵形。", 15, 15, 16, 20, 10);
				this.drawTextSpaced(graphics, 0, false, "在道具菜单中可以装备和卸下道具。", 15, 55, 16, 20, 10);
				this.drawTextSpaced(graphics, 0, false, "战斗结束后可以在城镇中进行存档。", 15, 95, 16, 20, 10);
				this.drawTextSpaced(graphics, 0, false, "战斗中：", 15, 130, 16, 20, 10);
				this.drawTextSpaced(graphics, 0, false, "在战斗开始后屏幕下方的会从左右两边出现数字提示，", 15, 155, 16, 20, 10);
				if(arrowBob++ >= 3) {
					arrowBob = 0;
				}

				if(arrowImages[0] != null) {
					graphics.drawImage(arrowImages[0], screenWidth - 20, screenHeight - 18 + arrowBob, 16 | 4);
					graphics.drawImage(arrowImages[1], screenWidth - 20, screenHeight - 20 - arrowBob, 32 | 4);
				}

				return;
			case 4:
				graphics.setFont(Font.getFont(0, 1, 8));
				this.drawTextSpaced(graphics, 0, false, "左面出现的数字对应手机数字键盘上左面的1，4，7键，而右面出现的数字对应手机数字键盘右面的3，6，9键，当一个数字进入屏幕中央的判定框内时按下对应的数字键就可获得技力，同时会显示一个消去的十字星提示。", 15, 15, 16, 20, 10);
				if(arrowBob++ >= 3) {
					arrowBob = 0;
				}

				if(arrowImages[0] != null) {
					graphics.drawImage(arrowImages[0], screenWidth - 20, screenHeight - 18 + arrowBob, 16 | 4);
					graphics.drawImage(arrowImages[1], screenWidth - 20, screenHeight - 20 - arrowBob, 32 | 4);
				}

				return;
			case 5:
				graphics.setFont(Font.getFont(0, 1, 8));
				this.drawTextSpaced(graphics, 0, false, "技力槽满就可以发动随机一种特技。根据按键的准确率还可以获得一定的攻防能力的修正。按2键可以发动装备在身上的战争类的道具。士兵之间的战斗结束后，会根据剧情进入首领的PK战或者直接结束战斗，获得评定。", 15, 15, 16, 20, 10);
				if(arrowBob++ >= 3) {
					arrowBob = 0;
				}

				if(arrowImages[0] != null) {
					// The last help page draws only arrowImages[1], since there is no page after
					// it.
					graphics.drawImage(arrowImages[1], screenWidth - 20, screenHeight - 20 - arrowBob, 32 | 4);
				}
			}
		} else if(menuIndex == 3) {
			// About pages use the medium font, not the small one, and have fixed line positions 20
			// pixels apart starting at y 45.
			switch(digitPlace) {
			case 0:
				graphics.setFont(Font.getFont(0, 1, 0));
				graphics.drawString("关于发行", screenWidth / 2, 15, 1 | 16);
				graphics.drawString("示例发行商代理发行，", 18, 45, 0);
				graphics.drawString("发行网站：", 18, 65, 0);
				graphics.drawString("http://", 18, 85, 0);
				graphics.drawString("publisher.example", 18, 105, 0);
				graphics.drawString("Tel:555-0100", 18, 125, 0);
				graphics.drawString("EMAIL:", 18, 145, 0);
				graphics.drawString("support@publisher.example", 18, 165, 0);
				if(arrowBob++ >= 3) {
					arrowBob = 0;
				}

				if(arrowImages[0] != null) {
					graphics.drawImage(arrowImages[0], screenWidth - 20, screenHeight - 18 + arrowBob, 16 | 4);
				}

				return;
			case 1:
				graphics.setFont(Font.getFont(0, 1, 0));
				graphics.drawString("关于制作", screenWidth / 2, 15, 1 | 16);
				graphics.drawString("示例工作室（ExampleStudio）：", 18, 45, 0);
				graphics.drawString("致力于全方位多平", 18, 65, 0);
				graphics.drawString("台无线增值服务的", 18, 85, 0);
				graphics.drawString("内容提供商。", 18, 105, 0);
				graphics.drawString("URL:", 18, 125, 0);
				graphics.drawString("http://", 18, 145, 0);
				graphics.drawString("www.studio.example/", 18, 165, 0);
				if(arrowBob++ >= 3) {
					arrowBob = 0;
				}

				if(arrowImages[0] != null) {
					graphics.drawImage(arrowImages[0], screenWidth - 20, screenHeight - 18 + arrowBob, 16 | 4);
					graphics.drawImage(arrowImages[1], screenWidth - 20, screenHeight - 20 - arrowBob, 32 | 4);
				}

				return;
			case 2:
				graphics.setFont(Font.getFont(0, 1, 0));
				graphics.drawString("关于制作", screenWidth / 2, 15, 1 | 16);
				// Anchor 4|16 is LEFT|TOP, the same placement the other pages get from anchor 0.
				graphics.drawString("制作群：", 15, 45, 4 | 16);
				graphics.drawString("监制：张三", 15, 65, 4 | 16);
				graphics.drawString("策划：王五", 15, 85, 4 | 16);
				graphics.drawString("程序：钱七", 15, 105, 4 | 16);
				graphics.drawString("美术：周九", 15, 125, 4 | 16);
				graphics.drawString("测试：吴十、郑一、", 15, 145, 4 | 16);
				graphics.drawString("陈二、刘六、杨八", 15, 165, 4 | 16);
				if(arrowBob++ >= 3) {
					arrowBob = 0;
				}

				if(arrowImages[0] != null) {
					graphics.drawImage(arrowImages[1], screenWidth - 20, screenHeight - 20 - arrowBob, 32 | 4);
				}

				return;
			}
		}

	}


    /**
     * Called when the canvas becomes visible: it forces a repaint, sets resumeState to 2 and
     * clears commandActive and orderCount.
     */
    public void showNotify() {
		this.repaint();
		this.resumeState = 2;
		this.commandActive = false;
        this.orderCount = 0;
        // State 105 is the pause dialog that hideNotify opens, so resumeState drops to 1 and sound
        // comes back on only if it was on when the canvas was hidden.
        if(state == 105) {
			this.resumeState = 1;
			if(this.musicWasOn) {
				this.soundOn = true;
			}
		}
	}

    public void hideNotify() {
		// The sound setting is saved before anything else so that showNotify can restore it, even
		// when no pause dialog is opened.
		this.musicWasOn = this.soundOn;
		// Only states 11 and 54 are paused; previousState keeps the interrupted state so the game
		// can return to it later.
		if(state == 11 || state == 54) {
			this.previousState = state;
			this.soundOn = false;
			if(this.musicWasOn) {
				// Slot 3 of the shared pause menu is rewritten in place, so the label reflects the
				// music setting from before it was muted.
				pauseMenuItems[3] = "音乐-开";
			} else {
				pauseMenuItems[3] = "音乐-关";
			}

			// The dialog is rebuilt on every hide so it uses the label just written into
			// pauseMenuItems.
			this.battlePauseMenu = new IconGrid(null, pauseMenuItems, 23, 22, pauseMenuItems.length, 1, 80);
			this.battlePauseMenu.alignment = 1;
			this.battlePauseMenu.centerVertically();
			state = 105;

			try {
				// The shared player is stopped, closed and cleared before a new one is created
				// from the same MIDI resource; the new player is only created here, not started.
				if(midiPlayer != null) {
					midiPlayer.stop();
					midiPlayer.close();
					midiPlayer = null;
				}

				// An IOException from the resource stream is caught here, while a MediaException
				// from stop or createPlayer falls to the outer handler; either way state 105 is
				// already set.
				try {
                    this.midiStream = this.getClass().getResourceAsStream("/file3.mid");
					midiPlayer = Manager.createPlayer(this.midiStream, "audio/midi");
				} catch (IOException ioException) {
					ioException.printStackTrace();
				}
			} catch (MediaException mediaException) {
				mediaException.printStackTrace();
			}
		}

		// This runs for every hide, paused or not.
		this.resumeState = 1;
	}

    // 保存游戏数据
    public void saveGame() {
        // Every value is written as a UTF string in a fixed order: loadMode, stageId, troopCount,
        // money, chapter, cursor, then all equipIndices, then all 18 inventory bytes.
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("storex", true);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            dataStream.writeUTF(String.valueOf(this.loadMode));
            dataStream.writeUTF(String.valueOf(stageId));
            dataStream.writeUTF(String.valueOf(troopCount));
            dataStream.writeUTF(String.valueOf(this.money));
            dataStream.writeUTF(String.valueOf(chapter));
            dataStream.writeUTF(String.valueOf(cursor));

            int index;
            for(index = 0; index < equipIndices.length; ++index) {
                dataStream.writeUTF(String.valueOf(equipIndices[index]));
            }

            for(index = 0; index < inventory.length; ++index) {
                dataStream.writeUTF(String.valueOf(inventory[index]));
            }

            byte[] data = byteStream.toByteArray();
            // The first record added to a new store gets id 1, so later saves overwrite that same
            // record.
            if(store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }

            store.closeRecordStore();
        } catch (Exception ignored) {
            closeStore(store);
        }

        this.saving = false;
    }

    // 读取游戏数据
    public void loadGame() {
        RecordStore store = null;
        try {
            // The store is not created here; if it is missing, the exception is swallowed and
            // screenState and menuIndex stay unchanged.
            store = RecordStore.openRecordStore("storex", false);
            byte[] record = store.getRecord(1);
            ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
            DataInputStream dataStream = new DataInputStream(byteStream);
            // The remaining fields are read only when the stored loadMode is 2, and they are read
            // in the same order saveGame writes them.
            this.loadMode = (byte)(Integer.parseInt(dataStream.readUTF()));
            if(this.loadMode == 2) {
                // Narrowing through byte wraps large values; for example, a stored stage of 200
                // would load as -56, while troopCount and money keep their full int range.
                stageId = (byte)(Integer.parseInt(dataStream.readUTF()));
                troopCount = Integer.parseInt(dataStream.readUTF());
                System.out.println("minenum" + troopCount);
                this.money = Integer.parseInt(dataStream.readUTF());
                chapter = (byte)(Integer.parseInt(dataStream.readUTF()));
                cursor = (byte)(Integer.parseInt(dataStream.readUTF()));

                int index;
                // The array lengths at load time decide how many strings are read, so they must
                // equal the lengths used when the record was saved.
                for(index = 0; index < equipIndices.length; ++index) {
                    equipIndices[index] = (byte)Integer.parseInt(dataStream.readUTF());
                }

                for(index = 0; index < inventory.length; ++index) {
                    inventory[index] = (byte)Integer.parseInt(dataStream.readUTF());
                }
            }

            store.closeRecordStore();
            // screenState and menuIndex are reset only after a complete read; a parse error part
            // way through leaves the earlier fields already overwritten.
            screenState = 0;
            this.menuIndex = 0;
        } catch (Exception ignored) {
            closeStore(store);
        }
    }

    // Closes a store that an error left open
    private static void closeStore(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception notOpen) {
            ;
        }
    }

    // Picks random cells on one board; cells whose value lies in [minValue, maxValue] become 5 or 6
    public void markRandomCells(int count, int boardSide, int minValue, int maxValue) {
		// count must not exceed 6, the length of randomX and randomY, and both boards need grids
		// of at least 6 by 6.
		for(int n = 0; n < count; ++n) {
			// Java's % keeps the sign of the dividend, so nextInt() % 6 falls in -5 to 5, and
			// Math.abs maps it to 0 to 5.
			this.randomX[n] = Math.abs(this.random.nextInt() % 6);
			System.out.println("i[a]" + this.randomX[n]);
			this.randomY[n] = Math.abs(this.random.nextInt() % 6);
			System.out.println("j[a]" + this.randomY[n]);
			switch(boardSide) {
			case 0:
				if(this.playerBoard.grid[this.randomX[n]][this.randomY[n]] >= minValue && this.playerBoard.grid[this.randomX[n]][this.randomY[n]] <= maxValue) {
					// Cells on or below the diagonal become 5 and the rest become 6; for example,
					// (4,1) becomes 5 and (1,4) becomes 6. Cells outside the value range are left
					// alone, and a cell picked twice is only changed again if 5 or 6 lies in the
					// range.
					if(this.randomX[n] >= this.randomY[n]) {
						this.playerBoard.grid[this.randomX[n]][this.randomY[n]] = 5;
					} else {
						this.playerBoard.grid[this.randomX[n]][this.randomY[n]] = 6;
					}
				}
				break;
			// Only boardSide 0 (playerBoard) and 2 (enemyBoard) are handled; any other value
			// consumes random numbers but changes nothing.
			case 2:
				if(this.enemyBoard.grid[this.randomX[n]][this.randomY[n]] >= minValue && this.enemyBoard.grid[this.randomX[n]][this.randomY[n]] <= maxValue) {
					if(this.randomX[n] >= this.randomY[n]) {
						this.enemyBoard.grid[this.randomX[n]][this.randomY[n]] = 5;
					} else {
						this.enemyBoard.grid[this.randomX[n]][this.randomY[n]] = 6;
					}
				}
			}
		}

	}

    /**
     * Returns null and logs the path when the image cannot be created, so callers must check for
     * null, as paintPage does for arrowImages.
     */
    public Image loadImage(String path) {

		Image image;
		try {
			image = Image.createImage(path);
		} catch (Exception exception) {
			System.out.println("load image " + path + " failed!");
			image = null;
		}

		return image;
	}
    public boolean saving = false;
}
