/*
 * A game canvas that keeps held-key flags, the current stage and chapter counters, and many image
 * references grouped by screen. keyReleased clears the flags that key presses set, and
 * advanceStage compares stageId with chapter to decide whether to load a stage script, end the
 * battle state or do nothing. Each release method drops one group of images and then asks for
 * garbage collection, so a scene's pictures can be freed before the next scene's are loaded.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    public GameMidlet game;
    /**
     * The six menu labels are kept in display order, so any code that picks an entry by index
     * depends on this order.
     */
    public static final String[] mainMenuItems = { "新的故事", "继续旅程", "游戏帮助", "关于游戏",
            "音乐-开", "退出游戏" };
    public static final String[] itemActions = { "使用", "丢弃" };
    public static final String[] buyActions = { "买进", "取消" };
    public boolean paused;
    public boolean downPressed;
    public boolean leftPressed;
    public boolean rightPressed;
    public boolean active;
    public boolean starPressed;
    public boolean hashPressed;
    public static PakFile battleData;
    public static Image backgroundImage2;
    public static Image characterImage;
    public static Image backgroundImage;
    public static Image[] itemImages;
    /**
     * stageId and chapter are static and start at 1, so every canvas instance shares them and they
     * keep their values when a new canvas is built.
     */
    public static int stageId = 1;
    public static int chapter = 1;
    public int funds;
    public Image[] itemIcons;
    public Image[] digitImages;
    public Image[] effectImages;
    public static Image leftPortrait;
    public static Image menuImage;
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
    public Image waterImage;
    public Image bridgeImage;
    public Image flagImage;
    public Image backImage;
    public boolean inBattle;
    public int scrollX = 0;
    public BoardRenderer playerBoard;
    public BoardRenderer enemyBoard;
    public SubScreen battlefield;
    public SubScreen bottomPanel;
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
            singleImage = loadImage("/single0.png");
            return true;
        }
        // These four fixed stage and chapter pairs load their own script the same way; for
        // example, stageId 11 with chapter 2 loads "/11.s".
        if ((stageId == 10 && chapter == 8) || (stageId == 11 && chapter == 2) || (stageId == 12 && chapter == 1)
                || (stageId == 13 && chapter == 6)) {
            // The script is loaded before the scene images are released, and singleImage is
            // reloaded only after garbage collection has been requested.
            loadScript(battleData, "/" + stageId + ".s");
            releaseSceneImages();
            singleImage = loadImage("/single0.png");
            return true;
        }
        // For example, stageId 6 with chapter 5 lands here: no script is loaded, and the battle
        // flag, funds and active flag are all reset.
        if ((stageId > 3 && chapter == 3) || (stageId > 5 && chapter == 5) || (stageId > 7 && chapter == 7)) {
            inBattle = false;
            funds = 0;
            active = false;
            releaseSceneImages();
            singleImage = loadImage("/single0.png");
            return true;
        }
        return false;
    }

    public void releaseSceneImages() {
        backgroundImage2 = null;
        characterImage = null;
        backgroundImage = null;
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
        leftPortrait = null;
        menuImage = null;
        itemIcons = null;
        digitImages = null;
        effectImages = null;
        singleImage = null;
        System.gc();
    }

    public void releaseMapImages() {
        for (int i = 0; i < doorImages.length; i++)
            doorImages[i] = null;
        bridgeImage = null;
        cursorImage = null;
        // One loop clears both arrays because each has two elements; if their lengths ever differ,
        // this loop can go out of bounds.
        for (int j = 0; j < arrowImages2.length; j++) {
            arrowImages2[j] = null;
            fireballSmall[j] = null;
        }

        flagImage = null;
        waterImage = null;
        arrowImage = null;
        arrowSmall = null;
        defenceImage = null;
        borderImage = null;
        // The loop bound comes from qsImages (7) but also indexes the attack, hurt and death frame
        // arrays, so all four must keep the same length.
        for (int i = 0; i < qsImages.length; i++) {
            qsImages[i] = null;
            attackFrames[i] = null;
            hurtFrames[i] = null;
            deathFrames[i] = null;
        }

        // The armor, shield, face and small flag arrays all have 5 elements, and this shared loop
        // relies on that.
        for (int i = 0; i < armorImages.length; i++) {
            armorImages[i] = null;
            shieldImages[i] = null;
            faceImages[i] = null;
            flagSmall[i] = null;
        }

        extraImage = null;
        playerBoard = null;
        enemyBoard = null;
        System.gc();
    }

    public void releaseMenuImages() {
        effectImages = null;
        dialogImage = null;
        singleImage2 = null;
        for (int i = 0; i < portraitImages.length; i++)
            portraitImages[i] = null;

        // The two SubScreen references are dropped along with the menu images, so they must be set
        // again before the next drawing.
        battlefield = null;
        bottomPanel = null;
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

}
