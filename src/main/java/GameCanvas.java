/*
 * Holds the state and static tables of a full-screen MIDP game canvas: menu and label strings,
 * price and description tables for equipment and formations, battle stats for both sides, and many
 * image slots. The constructor fixes the screen at 176x220, loads a splash image, and starts a
 * thread that runs this object as its Runnable. initEnemyStats fills the enemy-side fields from
 * the static chapter and stageId. calculateDamage turns attack, defence and the two troop counts
 * into a value, stores it in the damage field and returns it. Most tables and position fields are
 * static, so every instance shares them.
 */
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class GameCanvas extends Canvas
  implements Runnable
{
  public int zoomLevel = 40;
  public int score = 0;
  public GameMidlet game;
  public static final String[] separators = { "\n\n", "" };
  public static final String[] mainMenuItems = { "新的故事", "继续旅程", "游戏帮助", "关于游戏", "音乐-开", "退出游戏" };
  public static final String[] pauseMenuItems = { "继续游戏", "回主界面", "游戏帮助", "音乐-开", "退出游戏" };
  public static final String[] townNames = { "古鲁丁城镇", "古鲁丁城", "绝望废墟", "美罗兰村庄", "风之丘陵", "青天草原", "古战场", 
    "迪恩城镇", "邪教徒之墓" };
  public static final String[] tabNames = { "状态", "道具", "阵型" };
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
  public static byte state = 100;
  public byte lastScreen;
  public byte previousState;
  public boolean running = true;
  public static int screenTop = 0;
  public boolean paused;
  public boolean downPressed;
  public boolean leftPressed;
  public boolean rightPressed;
  public boolean active;
  public boolean starPressed;
  public boolean hashPressed;
  /**
   * The arguments are the MIDP Font constants FACE_SYSTEM (0), STYLE_BOLD (1) and SIZE_SMALL (8);
   * largeFont uses SIZE_LARGE (16).
   */
  public static final Font smallFont = Font.getFont(0, 1, 8);
  public static final Font largeFont = Font.getFont(0, 1, 16);
  private Thread loopThread;
  /**
   * The constructor sets this to 80 when it loads splashImage.
   */
  public static int splashTicks;
  public static PakFile oePak;
  public static PakFile diaPak;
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
  public static Player midiPlayer;
  public InputStream midiStream;
  public Random random = new Random();
  public static Image splashImage;
  public static Image titleImage;
  public static Image[] arrowImages = new Image[4];
  public static Image[] characterImages = new Image[8];
  public int menuIndex;
  public int animFrame;
  public int animFrame2;
  public IconGrid dialog2;
  public byte[] choiceBytes = new byte[2];
  public static Image leftPortrait;
  public static Image powerIconSmall;
  public static Image menuImage;
  public static Image bottomBar;
  public static Image hintIcon;
  public static Image[] itemImages;

  /**
   * Indexed in parallel with weaponNames and weaponDescriptions. Going by those names, entries 0–3
   * are swords, 4–7 armour and 8–9 siege engines. Every entry from index 10 onward costs 1.
   */
  public static int[] unitCosts = { 50, 300, 1000, 2200, 80, 400, 1500, 2200, 500, 1000, 1, 1, 1, 1, 1, 1, 1 };

  public static String[] weaponNames = { "见习之剑", "死息之剑", "圣堂之剑", "黑暗之泪", "皮甲", "骨片胸甲", "合金鳞甲", "水晶胸甲", "攻城车", "投石车", "创造", "毁灭", "祝福", "愤怒", "沉默", "迅猛", "快乐", "" };

  public static String[] weaponDescriptions = { "骑士训练之长剑", "充满死灵气息的武器", "高级骑士的制式武器", "黑暗精灵使用的巨大威力的武器", "有轻微的防护效果", "以坚硬的骨片制造的防具", "混合各种金属的高级防具", "以稀有的材料制作的超级铠甲", "对城堡有特效的攻城器械", "攻城使用的巨大器械", "创造", "毁灭", "祝福", "愤怒", "沉默", "迅猛", "快乐", "" };

  /**
   * Four entries, one per formation, so a valid index here is 0 to 3.
   */
  public static String[] formationDescriptions = { "力量分散，但能减少损失的阵形。", "强调防御力的阵形，持久力强。", "攻守平衡的阵形，适用性好。", "强调攻击力的阵形，一往无前。" };

  /**
   * Shares the 18-entry layout of weaponNames. The first eight values are non-zero, and index 8
   * onward is 0.
   */
  public static int[] formationCosts = { 2, 7, 10, 15, 4, 8, 12, 15, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

  public static String[] heroStatLabels = { "金钱：", "带兵数量：", "攻击力：", "防御：", "装备武器：", "装备防甲：" };
  public static int selectedUnit;
  public static int selectedItem;
  public static int listOffset;
  public static int listCount;
  public static boolean confirmPending;
  public static int stageId = 1;
  public static int chapter = 1;
  public static int cursor = 1;
  public static int screenState = 0;

  /**
   * Paired index-for-index with cursorYs. Both have nine entries, as do townNames and
   * chapterFlags, so one index into all four stays in range from 0 to 8.
   */
  public static int[] cursorXs = { 132, 128, 146, 98, 116, 49, 51, 64, 24 };

  public static int[] cursorYs = { 29, 57, 97, 92, 122, 84, 118, 60, 36 };

  public static final boolean[] chapterFlags = { true, true, false, true, false, true, false, true, true };
  public int stepCount;

  public int[] animationFrames = { 30, 1, 16, 144, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0,
    1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0, 0, 1 };

  public static byte lineGap = 44;

  public static Vector inventory = new Vector();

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
  public int posA;
  public int posB;
  public int posC;
  public int offsetA;
  public int offsetB;
  public int totalA;
  public int totalB;
  public int phase;
  public int[] orderTimes = new int[12];
  public int randomFirst;
  public int pending;
  public int barOffset = 0;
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

  public static byte slotCount3 = 3;

  /**
   * Sized from slotCount3 (3) when the class loads, under the same ordering rule as townLabels.
   */
  public static byte[] equipIndices = new byte[slotCount3];
  public int digitPlace;
  public String mapKey = "a";
  public IconGrid dialogPanel;
  public IconGrid dialog;
  public IconGrid overlayPanel;
  public int spriteA;
  public int spriteB;
  public static String[] helpTexts;
  public boolean playerTurn = true;
  public String resultText = " ";
  private static int mode;
  private static Vector scriptLines;
  public static Vector pendingScripts;
  public static int scriptIndex;
  public String currentScript;
  public int messageIndex;
  public static Image characterImage;
  public static Image backgroundImage;
  public static Image backgroundImage2;
  public Image[] buttonImages = new Image[3];

  public Image[] characterFrames = new Image[6];

  public Image[] monsterImages = new Image[10];

  public Image[] faceImages = new Image[5];

  public Image[] flagSmall = new Image[5];

  public Image[] armorImages = new Image[5];

  public Image[] shieldImages = new Image[5];

  public Image[] qsImages = new Image[7];

  public Image[] attackFrames = new Image[7];
  public Image[] hurtFrames = new Image[7];
  public Image[] deathFrames = new Image[7];
  public Image[] diedImages = new Image[2];

  public Image[] effectFrames = new Image[4];

  public Image[] backdropImages = new Image[3];
  public Image[] doorImages = new Image[2];
  public Image cursorImage;
  public Image[] arrowImages2 = new Image[2];
  public Image[] fireballSmall = new Image[2];

  public Image defenceImage;

  public Image borderImage;

  public Image arrowImage;
  public Image arrowSmall;
  public Image extraImage;
  public Image singleImage;
  public Image singleImage2;
  public Image dialogImage;

  public Image flagImage;

  public Image backImage;

  public Image titleLogo;
  public Image interruptImage;
  public Image panelImage;
  public Image frameImage;

  public Image[] buttonImages2;
  public Image logoImage;
  public Image[] troopImages = new Image[6];
  public boolean resourcesLoaded;
  public boolean music = true;
  public boolean loaded;

  public int[] bgOffsets = { 0, 120, 240, 360 };
  public int bgOffset;
  public int scrollPos;

  public int formationIndex = 0;

  public int enemyIndex = 0;

  public int enemyTroops = 100;

  public int enemyHp = 100;
  public int myHp;
  public int enemyHp2;

  public int speedA = 10;

  public int commandSlot = 0;
  public int barLeft;
  public int barRight;

  public int speedB = 10;
  public int fireHeight;
  public int animOffset;
  public int animOffsetB;
  public int maxScroll = 380;
  public int posiA;
  public int posiB;

  public int[] randomX = new int[6];

  public int[] randomY = new int[6];

  public int actionCounter = 0;

  public int levelIndex = 1;
  public BoardRenderer playerBoard;
  public BoardRenderer enemyBoard;
  public long frameTime;
  public long lastTick;

  public boolean enemyTurn = false;
  public boolean busy;
  public boolean enemyDefeat;
  public boolean playerDefeat;

  public boolean rhythm = false;

  public boolean hoverLocked = false;

  public boolean leftBlowUp = false;

  public boolean leftFire = false;

  public boolean attackMode = false;
  public boolean confirming;
  public boolean cancelled;

  public boolean ended = false;

  public boolean enemyAttack = false;
  public boolean bombRain2;
  public boolean tacticApplied;
  public boolean bandit;
  public boolean buff3;
  public boolean restore;

  public boolean pendingRevive = false;

  public boolean hoverCursorVisible = false;
  public boolean buff2;
  public boolean tactic2;
  public boolean tacticApplied2;
  public boolean singleLoaded;
  public boolean handled;
  public boolean evadePending;

  public boolean attacking = false;
  public boolean helpShown2 = false;
  public boolean tutorialDone = false;

  public int bigFireChoice = 0;

  public int heavyStrike = 0;
  public int scrollX = 0;
  public boolean confirmQuit = false;

  public boolean musicWasOn = false;
  public boolean pressReset = false;

  public int bombRain = 0;

  public int flashFrames = 6;
  public Actor playerActor;
  public Actor enemyActor;

  public int actionRoll;
  public int randomRange;
  public int rhythmCount = 10;
  public Image[] skillIcons = new Image[5];
  public int orderTimer = 0;

  public int cooldown = 0;

  public int actionKind = 0;
  public int roundCount;
  public boolean orderReady;
  public int power1;
  public int power2;
  public int power3;
  public int power4;

  public int tutorialPhase = 0;
  public int blinkY = 208;
  public static int[] frameOffsets = { 0, 4, 5, 6 };

  public int enemyAtk = 100;
  public int enemyDef = 100;
  /**
   * Six rows, each holding two ints.
   */
  public int[][] gridCounts = new int[6][2];
  public byte battleState;
  public int fxTicks;
  public int damage;
  public int enemySoldiers = 100;
  public int playerSoldiers = 100;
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
  public int bonusCount = 0;
  public int digitIndex;
  public int digitCount;
  public int attackPower2 = 2;
  public byte helpShown = 0;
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
    // Only the fields written in the chosen branch change. enemyAtk, enemyDef and the two level
    // fields keep whatever values they had before unless that branch sets them; for example,
    // chapter 3 sets only enemySoldiers and rewardGold.
    switch (chapter) {
      case 1:
        // When chapter is 1 and stageId is anything other than 1 or 12, no field except enemyName
        // is touched.
        if (stageId == 1) {
          enemySoldiers = 80;
          enemyDef = 60;
          rewardGold = 100;
          // chapter is already 1 in this branch. The branch also resets the static cursor to 1,
          // its starting value.
          chapter = 1;
          cursor = 1;
          break;
        }
        if (stageId == 12) {
          enemySoldiers = 5200;
          rewardGold = 2500;
          enemyAtk = 400;
          enemyDef = 360;
          enemyAttackLevel = 35;
          enemyDefenceLevel = 16;
          enemyName = "萨菲洛斯";
        }
        break;
      case 2:
        if (stageId == 2) {
          enemySoldiers = 150;
          rewardGold = 200;
          enemyAtk = 60;
          enemyDef = 60;
          enemyAttackLevel = 5;
          enemyDefenceLevel = 2;
          enemyName = "库罗巴尔";
          break;
        }
        if (stageId == 11) {
          enemySoldiers = 4300;
          rewardGold = 2000;
          enemyAtk = 300;
          enemyDef = 300;
          enemyAttackLevel = 30;
          enemyDefenceLevel = 17;
          enemyName = "萨菲洛斯";
        }
        break;
      case 3:
        if (stageId == 3) {
          enemySoldiers = 350;
          rewardGold = 300;
          break;
        }
        // Any stageId other than 3 in chapter 3 falls through to this smaller army and reward.
        enemySoldiers = 250;
        rewardGold = 200;
        break;
      case 4:
        // Chapter 4 ignores stageId and always yields the same named opponent.
        enemySoldiers = 600;
        rewardGold = 500;
        enemyAtk = 120;
        enemyDef = 100;
        enemyAttackLevel = 10;
        enemyDefenceLevel = 5;
        enemyName = "阿雷克西尔";
        break;
      case 5:
        if (stageId == 5) {
          enemySoldiers = 800;
          rewardGold = 500;
          break;
        }
        enemySoldiers = 550;
        rewardGold = 350;
        break;
      case 6:
        if (stageId == 6) {
          enemySoldiers = 1000;
          rewardGold = 800;
          break;
        }
        if (stageId == 13) {
          enemySoldiers = 6000;
          rewardGold = 5000;
          enemyAtk = 500;
          enemyDef = 450;
          enemyAttackLevel = 45;
          enemyDefenceLevel = 20;
          enemyName = "沙尔肯";
        }
        break;
      case 7:
        if (stageId == 7) {
          enemySoldiers = 1600;
          rewardGold = 1000;
          enemyAtk = 150;
          enemyDef = 150;
          enemyAttackLevel = 15;
          enemyDefenceLevel = 5;
          enemyName = "库罗巴尔";
          break;
        }
        enemySoldiers = 1200;
        rewardGold = 800;
        break;
      case 8:
        if (stageId == 8) {
          enemySoldiers = 2200;
          rewardGold = 1100;
          break;
        }
        if (stageId == 10) {
          enemySoldiers = 3500;
          rewardGold = 1600;
          enemyAtk = 250;
          enemyDef = 240;
          enemyAttackLevel = 25;
          enemyDefenceLevel = 14;
          enemyName = "萨菲洛斯";
        }
        break;
      case 9:
        // Chapter 9 also ignores stageId and always sets the same full stat block.
        enemySoldiers = 2800;
        rewardGold = 1500;
        enemyAtk = 200;
        enemyDef = 210;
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
    screenCenterX = screenWidth / 2;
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

}
