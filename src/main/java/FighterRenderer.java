/*
 * Draws one side of a two-fighter duel on an lcdui Graphics and advances the duel's state machine,
 * which is stored in game.commandMode and read by both renderers. Each call picks a branch by
 * state and role, moves this instance's own counters and position, and draws one clipped cell of
 * the fighter strip plus any effect. On the draw that finishes a sequence, it writes the next
 * state and changes hit points or stats on game. Within this method the states go 3, 1, 5, 7, then
 * 4 when game.pressSum has reached 5 or straight to 2, then 6, 8 and back to 0, and nothing here
 * moves play out of state 0. The left fighter's sequences (3, 1, 5, 7) end on role 0 draws and the
 * right fighter's (4, 2, 6, 8) end on role 2 draws, so each state only advances on draws of the
 * matching renderer.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Draws one fighter per call and advances its animation counters. Role 0 is the left fighter and
 * uses game.playerFighterImage; role 2 is the right fighter and uses game.enemyFighterImage. Every counter moves
 * once per draw call, and several branches write game.commandMode, so the paint rate sets both the
 * animation speed and the pace of the fight.
 */
public class FighterRenderer
{
    /**
     * Shared game state. Both renderers read and write the same object, so a state change or hit
     * point change made by one is seen by the other.
     */
    public GameCanvas game;
    /**
     * Only 0 and 2 are handled by the inner switches. Any other value draws nothing and changes
     * nothing.
     */
    public int role;

    /**
     * How far this fighter has moved from its home spot toward the middle, from 0 to 90. The left
     * fighter is drawn at x = slideX and the right fighter at screenWidth - 50 - slideX, so the
     * same number brings them toward each other. Each renderer keeps its own value.
     */
    public int slideX;
    /**
     * Draw counter used only when role is 0. It wraps at 8 in state 3 and at 4 everywhere else,
     * and it indexes the frame tables either directly or halved.
     */
    public int leftFrame;
    /**
     * The role 2 counterpart of leftFrame. It wraps at 8 in state 4 and at 4 everywhere else.
     */
    public int rightFrame;
    /**
     * Counts completed passes of leftFrame or rightFrame in the multi-pass sequences of states 3
     * to 6. Every exit that uses it sets it back to 0, and the next sequence relies on that,
     * because its tests count from cycle 0.
     */
    public int cycle;
    /**
     * Cell counter for the overlay effect in state 3. It is cleared whenever state 3 or state 4
     * ends, so each effect starts at its first cell.
     */
    public int effectFrame;

    /**
     * Index 0 and index 1 are the travel distances of the first and second projectile in the
     * game.levelIndex 1 attack. Only offsets in (0, 110] are drawn, and reaching exactly 110 is what
     * lands a hit.
     */
    public int[] hitOffsets;
    /**
     * 0 while no projectile is moving, 1 once the first projectile is launched, and 2 once both
     * are. It is set at the end of the first and second windup passes and cleared when the second
     * projectile lands.
     */
    public int hitState;

    /**
     * Reward picked in state 7, from 0 to 2. It is only read on the draw that sets it.
     */
    public int randomChoice;

    /**
     * Each table lists column numbers in a strip of 50 px cells. The tables are static, so both
     * renderers share them. Cells 0 and 1 alternate for the rest pose.
     */
    public static int[] idleFrames = {0, 1};
    /**
     * Indexed by the 0..3 counter itself, not halved, so the step alternates between cells 2 and 3
     * with the rest cell 0 between them.
     */
    public static int[] slideFrames = {0, 2, 0, 3};
    /**
     * Indexed directly by the 0..3 counter, one cell per draw, so each blow in states 5 and 6
     * takes four draws.
     */
    public static int[] strikeFrames = {0, 4, 5, 6};
    /**
     * Indexed by counter / 2 with the counter running 0..7, so each cell holds for two draws. Cell
     * 9, the last entry, is also the pose that state 3 holds during its effect.
     */
    public static int[] windupFrames = {0, 7, 8, 9};
    /**
     * Index 1 is the flinch cell 10 and index 0 is the rest cell, so counter / 2 over 0..3 blinks
     * between them.
     */
    public static int[] hitFrames = {0, 10};

    /**
     * Only hitOffsets needs allocating. Every int field starts at 0, so the fighter begins at its
     * home spot with all counters cleared.
     */
    public FighterRenderer(int role, GameCanvas game)
    {
        this.hitOffsets = new int[2];
        this.hitState = 0;

        this.role = role;
        this.game = game;
    }

    /**
     * Clipping is how a single cell is cut out of a strip. The clip is set to a one-cell window,
     * and the strip is drawn shifted left by cell * width. For example, cell 3 of a 50 px strip at
     * x = 0 is drawn at x = -150. Each draw restores the full-screen clip, so later drawing on the
     * same Graphics is not cut to the last window.
     */
    public void draw(Graphics g)
    {
        // Whichever renderer is drawn after another has changed game.commandMode already sees the new
        // state in the same paint.
        switch (this.game.commandMode)
        {
            // State 0 is the rest pose for both fighters. No branch in this state changes
            // game.commandMode.
            case 0:
            {
                switch (this.role)
                {
                    case 0:
                    {
                        // leftFrame runs 1, 2, 3, 0, so leftFrame / 2 shows cell 0 for two draws
                        // and then cell 1 for two draws.
                        this.leftFrame++;
                        if (this.leftFrame >= 4)
                        {
                            this.leftFrame = 0;
                        }
                        g.setClip(0, 50, 50, 50);
                        g.drawImage(this.game.playerFighterImage, 0 - (this.leftFrame / 2) * 50, 50, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        break;
                    }
                    case 2:
                    {
                        this.rightFrame++;
                        if (this.rightFrame >= 4)
                        {
                            this.rightFrame = 0;
                        }
                        // The right fighter's home cell starts 50 px from the right edge at y =
                        // 55, five pixels lower than the left fighter.
                        g.setClip((GameCanvas.screenWidth - 50), 55, 55, 50);
                        g.drawImage(this.game.enemyFighterImage, (GameCanvas.screenWidth - 50) - (this.rightFrame / 2) * 50, 55, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        break;
                    }
                }
                break;
            }
            // State 1: the left fighter slides toward the right one while the right one idles.
            case 1:
            {
                switch (this.role)
                {
                    case 0:
                    {
                        this.leftFrame++;
                        if (this.leftFrame >= 4)
                        {
                            this.leftFrame = 0;
                        }
                        // From 0 the steps are 16, 32, 48, 64, 80 and 96. The clamp turns 96 into
                        // 90, which lets the equality test below fire on the sixth draw. Without
                        // the clamp the fighter would overshoot and the state would never change.
                        this.slideX += 16;
                        if (this.slideX > 90)
                        {
                            this.slideX = 90;
                        }
                        g.setClip(this.slideX, 50, 50, 50);
                        // The clip window moves with slideX, so the cell is cut out at the
                        // fighter's current position rather than at its home spot.
                        g.drawImage(this.game.playerFighterImage, this.slideX - slideFrames[this.leftFrame] * 50, 50, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        if (this.slideX == 90)
                        {
                            // The arrival draw already hands over to state 5, so there is no pause
                            // at the end point.
                            this.game.commandMode = 5;
                        }
                        break;
                    }
                    case 2:
                    {
                        this.rightFrame++;
                        if (this.rightFrame >= 4)
                        {
                            this.rightFrame = 0;
                        }
                        g.setClip((GameCanvas.screenWidth - 50), 55, 55, 50);
                        g.drawImage(this.game.enemyFighterImage, (GameCanvas.screenWidth - 50) - (this.rightFrame / 2) * 50, 55, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        break;
                    }
                }
                break;
            }
            // State 2 mirrors state 1. The right fighter slides left using its own slideX while
            // the left one idles.
            case 2:
            {
                switch (this.role)
                {
                    case 0:
                    {
                        this.leftFrame++;
                        if (this.leftFrame >= 4)
                        {
                            this.leftFrame = 0;
                        }
                        g.setClip(0, 50, 50, 50);
                        // idleFrames[leftFrame / 2] gives the same cells 0 and 1 as state 0's
                        // leftFrame / 2.
                        g.drawImage(this.game.playerFighterImage, 0 - idleFrames[this.leftFrame / 2] * 50, 50, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        break;
                    }
                    case 2:
                    {
                        this.rightFrame++;
                        if (this.rightFrame >= 4)
                        {
                            this.rightFrame = 0;
                        }
                        this.slideX += 16;
                        if (this.slideX > 90)
                        {
                            this.slideX = 90;
                        }
                        // The clip moves with the fighter. At slideX 90 its left edge is
                        // screenWidth - 140, for example 36 if screenWidth were 176.
                        g.setClip(GameCanvas.screenWidth - 50 - this.slideX, 55, 50, 50);
                        g.drawImage(this.game.enemyFighterImage, (GameCanvas.screenWidth - 50 - this.slideX) - slideFrames[this.rightFrame] * 50, 55, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

                        if (this.slideX == 90)
                        {
                            // Arrival passes play to state 6, where the right fighter strikes.
                            this.game.commandMode = 6;
                        }
                        break;
                    }
                }
                break;
            }
            // State 3 is the left fighter's special move. game.actionRoll chooses which of four
            // moves plays.
            case 3:
            {
                switch (this.role)
                {
                    case 0:
                    {
                        // game.actionRoll wraps within 0..3, and each value here picks one of
                        // game.portraitImages[0..3].
                        switch (this.game.actionRoll)
                        {
                            case 0:
                            {
                                this.leftFrame++;
                                // One pass is 8 draws. Cycles 0 and 1 show the four-cell windup
                                // from windupFrames. Cycles 2 to 4 show the effect. Reaching cycle
                                // 5 resets the counters and switches to state 1, and nothing is
                                // drawn on that draw.
                                if (this.leftFrame >= 8)
                                {
                                    this.leftFrame = 0;
                                    this.cycle++;
                                }
                                if (this.cycle <= 1)
                                {
                                    g.setClip(0, 50, 50, 50);
                                    g.drawImage(this.game.playerFighterImage, 0 - windupFrames[this.leftFrame / 2] * 50, 50, Graphics.TOP | Graphics.LEFT);
                                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                }
                                else if (this.cycle <= 4)
                                {
                                    this.effectFrame++;
                                    if (this.effectFrame >= 6)
                                    {
                                        this.effectFrame = 0;
                                    }
                                    g.setClip(0, 50, 50, 50);
                                    // x = -450 selects cell 9, the last windupFrames cell, so the
                                    // fighter holds its final windup pose while the effect plays.
                                    g.drawImage(this.game.playerFighterImage, -450, 50, Graphics.TOP | Graphics.LEFT);
                                    // The effect overlay sits inside the fighter's cell, in a 32
                                    // by 35 window at (7, 65).
                                    g.setClip(7, 65, 32, 35);
                                    // effectFrame runs 1 to 5 and then 0, so effectFrame / 2 gives
                                    // cells 0 to 2 for two draws each. At effectFrame 5 the strip
                                    // is placed at x = 7 - 64 = -57 to show its third cell.
                                    g.drawImage(this.game.portraitImages[0], 7 - (this.effectFrame / 2) * 32, 65, Graphics.TOP | Graphics.LEFT);
                                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                }
                                else
                                {
                                    // Play moves on to the slide in state 1. leftFrame is already
                                    // 0 from the wrap that raised cycle to 5.
                                    this.game.commandMode = 1;
                                    this.cycle = 0;
                                    this.effectFrame = 0;
                                }
                                break;
                            }
                            // Same timing as case 0. Only the overlay differs: it uses 36 px cells
                            // of game.portraitImages[1] in a 36 by 36 window at (5, 65).
                            case 1:
                            {
                                this.leftFrame++;
                                if (this.leftFrame >= 8)
                                {
                                    this.leftFrame = 0;
                                    this.cycle++;
                                }
                                if (this.cycle <= 1)
                                {
                                    g.setClip(0, 50, 50, 50);
                                    g.drawImage(this.game.playerFighterImage, 0 - windupFrames[this.leftFrame / 2] * 50, 50, Graphics.TOP | Graphics.LEFT);
                                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                }
                                else if (this.cycle <= 4)
                                {
                                    this.effectFrame++;
                                    if (this.effectFrame >= 6)
                                    {
                                        this.effectFrame = 0;
                                    }
                                    g.setClip(0, 50, 50, 50);
                                    g.drawImage(this.game.playerFighterImage, -450, 50, Graphics.TOP | Graphics.LEFT);
                                    g.setClip(5, 65, 36, 36);
                                    // effectFrame 4 gives cell 2, drawn at x = 5 - 72 = -67.
                                    g.drawImage(this.game.portraitImages[1], 5 - (this.effectFrame / 2) * 36, 65, Graphics.TOP | Graphics.LEFT);
                                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                }
                                else
                                {
                                    this.game.commandMode = 1;
                                    this.cycle = 0;
                                    this.effectFrame = 0;
                                }
                                break;
                            }
                            // Same timing again, but the held pose is drawn 10 px lower at y = 60,
                            // and the overlay uses 60 px cells, wider than the fighter's cell.
                            case 2:
                            {
                                this.leftFrame++;
                                if (this.leftFrame >= 8)
                                {
                                    this.leftFrame = 0;
                                    this.cycle++;
                                }
                                if (this.cycle <= 1)
                                {
                                    g.setClip(0, 50, 50, 50);
                                    g.drawImage(this.game.playerFighterImage, 0 - windupFrames[this.leftFrame / 2] * 50, 50, Graphics.TOP | Graphics.LEFT);
                                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                }
                                else if (this.cycle <= 4)
                                {
                                    this.effectFrame++;
                                    if (this.effectFrame >= 6)
                                    {
                                        this.effectFrame = 0;
                                    }
                                    g.setClip(0, 60, 50, 50);
                                    g.drawImage(this.game.playerFighterImage, -450, 60, Graphics.TOP | Graphics.LEFT);
                                    g.setClip(0, 65, 60, 50);
                                    // effectFrame / 2 over 0..5 gives cells 0 to 2, drawn at x =
                                    // 0, -60 and -120.
                                    g.drawImage(this.game.portraitImages[2], 0 - (this.effectFrame / 2) * 60, 65, Graphics.TOP | Graphics.LEFT);
                                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                }
                                else
                                {
                                    this.game.commandMode = 1;
                                    this.cycle = 0;
                                    this.effectFrame = 0;
                                }
                                break;
                            }
                            // Same windup as the other cases, but this overlay has four cells
                            // instead of three.
                            case 3:
                            {
                                this.leftFrame++;
                                if (this.leftFrame >= 8)
                                {
                                    this.leftFrame = 0;
                                    this.cycle++;
                                }
                                if (this.cycle <= 1)
                                {
                                    g.setClip(0, 50, 50, 50);
                                    g.drawImage(this.game.playerFighterImage, 0 - windupFrames[this.leftFrame / 2] * 50, 50, Graphics.TOP | Graphics.LEFT);
                                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                }
                                else if (this.cycle <= 4)
                                {
                                    this.effectFrame++;
                                    // Wrapping at 8 instead of 6 lets effectFrame / 2 reach cell
                                    // 3.
                                    if (this.effectFrame >= 8)
                                    {
                                        this.effectFrame = 0;
                                    }
                                    g.setClip(0, 50, 50, 50);
                                    g.drawImage(this.game.playerFighterImage, -450, 50, Graphics.TOP | Graphics.LEFT);
                                    // The window starts at y = 25 and is 80 px tall, so this
                                    // effect reaches 25 px above the top of the fighter's cell.
                                    g.setClip(0, 25, 50, 80);
                                    g.drawImage(this.game.portraitImages[3], 0 - (this.effectFrame / 2) * 50, 25, Graphics.TOP | Graphics.LEFT);
                                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                }
                                else
                                {
                                    this.game.commandMode = 1;
                                    this.cycle = 0;
                                    this.effectFrame = 0;
                                }
                                break;
                            }
                        }
                        break;
                    }
                    // The right fighter idles while the special move plays.
                    case 2:
                    {
                        this.rightFrame++;
                        if (this.rightFrame >= 4)
                        {
                            this.rightFrame = 0;
                        }
                        g.setClip((GameCanvas.screenWidth - 50), 55, 50, 50);
                        g.drawImage(this.game.enemyFighterImage, (GameCanvas.screenWidth - 50) - (this.rightFrame / 2) * 50, 55, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        break;
                    }
                }
                break;
            }
            case 4:
            {
                // State 4 is the right fighter's attack. game.levelIndex 1 fires two travelling
                // projectiles. Moves 2 to 4 play a single effect and then apply damage once.
                switch (this.game.levelIndex)
                {
                    case 1:
                    {
                        switch (this.role)
                        {
                            // The left fighter idles while the projectiles fly. Its flinch pose is
                            // drawn separately on the draw where a projectile lands.
                            case 0:
                            {
                                this.leftFrame++;
                                if (this.leftFrame >= 4)
                                {
                                    this.leftFrame = 0;
                                }
                                g.setClip(0, 50, 50, 50);
                                g.drawImage(this.game.playerFighterImage, 0 - (this.leftFrame / 2) * 50, 50, Graphics.TOP | Graphics.LEFT);
                                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                break;
                            }
                            case 2:
                            {
                                this.rightFrame++;
                                // rightFrame reaches 8 once per eight-draw pass, so the first
                                // projectile launches at the end of the first windup pass and the
                                // second at the end of the second. Both tests depend on cycle
                                // being 0 on entry, and every earlier exit that uses cycle leaves
                                // it at 0.
                                if ((this.rightFrame == 8) && (this.cycle == 0))
                                {
                                    this.hitState = 1;
                                }
                                else if ((this.rightFrame == 8) && (this.cycle == 1))
                                {
                                    this.hitState = 2;
                                }
                                if ((this.hitState == 1) && (this.hitOffsets[0] <= 110))
                                {
                                    this.hitOffsets[0] += 10;
                                }
                                // Once hitState is 2, the first offset keeps moving as well. When
                                // the second projectile launches, the first is at 90 and the
                                // second at 10, so the first lands two draws later, when the
                                // second is at 30.
                                if ((this.hitState == 2) && (this.hitOffsets[1] <= 110))
                                {
                                    this.hitOffsets[0] += 10;
                                    this.hitOffsets[1] += 10;
                                }
                                // The wrap has to come after the rightFrame == 8 checks above, or
                                // they would never see 8.
                                if (this.rightFrame >= 8)
                                {
                                    this.rightFrame = 0;
                                    this.cycle++;
                                }
                                // Both launches fall within cycles 0 and 1, so the projectiles are
                                // released while the windup cells are playing.
                                if (this.cycle <= 1)
                                {
                                    g.setClip((GameCanvas.screenWidth - 50), 55, 50, 50);
                                    g.drawImage(this.game.enemyFighterImage, (GameCanvas.screenWidth - 50) - windupFrames[this.rightFrame / 2] * 50, 55, Graphics.TOP | Graphics.LEFT);
                                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                }
                                else
                                {
                                    g.setClip((GameCanvas.screenWidth - 50), 55, 50, 50);
                                    // After the windup, rightFrame / 4 alternates between cells 0
                                    // and 1 every four draws.
                                    g.drawImage(this.game.enemyFighterImage, (GameCanvas.screenWidth - 50) - (this.rightFrame / 4) * 50, 55, Graphics.TOP | Graphics.LEFT);
                                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                }
                                // Offsets are always multiples of 10, because they start at 0,
                                // move in steps of 10 and are reset only to 0 or 120.
                                if ((this.hitOffsets[0] > 0) && (this.hitOffsets[0] <= 110))
                                {
                                    if (this.hitOffsets[0] == 110)
                                    {
                                        // Damage is applied only on the draw where the offset
                                        // equals 110. The parking step further down stops the
                                        // offset from matching 110 again.
                                        this.game.playerLeaderHp -= this.game.damage;
                                        g.setClip(0, 60, 50, 50);
                                        // The left fighter's flinch cell 10 is drawn over its idle
                                        // pose, 10 px lower at y = 60.
                                        g.drawImage(this.game.playerFighterImage, 0 - hitFrames[1] * 50, 60, Graphics.TOP | Graphics.LEFT);
                                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                        g.setClip((GameCanvas.screenWidth - 50) - this.hitOffsets[0], 60, 40, 45);
                                        // At impact the projectile shows the third 40 px cell of
                                        // its strip, drawn at x - 80.
                                        g.drawImage(this.game.dialogImage, ((GameCanvas.screenWidth - 50) - this.hitOffsets[0]) - 80, 60, Graphics.TOP | Graphics.LEFT);
                                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                    }
                                    else
                                    {
                                        // The 40 by 45 window starts offset px left of the right
                                        // fighter's home x, so the projectile moves left as the
                                        // offset grows.
                                        g.setClip((GameCanvas.screenWidth - 50) - this.hitOffsets[0], 60, 40, 45);
                                        // offset % 20 is either 0 or 10, so ((offset % 20) / 10)
                                        // alternates cells 0 and 1 on each step. Offset 30 shows
                                        // cell 1, and offset 40 shows cell 0.
                                        g.drawImage(this.game.dialogImage, (GameCanvas.screenWidth - 50) - this.hitOffsets[0] - ((this.hitOffsets[0] % 20) / 10) * 40, 60, Graphics.TOP | Graphics.LEFT);
                                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                    }
                                }
                                if ((this.hitOffsets[1] > 0) && (this.hitOffsets[1] <= 110))
                                {
                                    if (this.hitOffsets[1] == 110)
                                    {
                                        // The second projectile's impact mirrors the first. Its
                                        // reset further down happens on the same draw, so this
                                        // damage is also applied only once.
                                        this.game.playerLeaderHp -= this.game.damage;
                                        g.setClip(0, 60, 50, 50);
                                        g.drawImage(this.game.playerFighterImage, 0 - hitFrames[1] * 50, 60, Graphics.TOP | Graphics.LEFT);
                                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                        g.setClip((GameCanvas.screenWidth - 50) - this.hitOffsets[1], 60, 40, 45);
                                        g.drawImage(this.game.dialogImage, ((GameCanvas.screenWidth - 50) - this.hitOffsets[1]) - 80, 60, Graphics.TOP | Graphics.LEFT);
                                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                    }
                                    else
                                    {
                                        g.setClip((GameCanvas.screenWidth - 50) - this.hitOffsets[1], 60, 40, 45);
                                        g.drawImage(this.game.dialogImage, (GameCanvas.screenWidth - 50) - this.hitOffsets[1] - ((this.hitOffsets[1] % 20) / 10) * 40, 60, Graphics.TOP | Graphics.LEFT);
                                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                    }
                                }
                                // 120 lies outside (0, 110], so the landed first projectile is
                                // neither drawn nor counted again. While hitState is 2, it is
                                // bumped to 130 on each draw and set back to 120 here.
                                if (this.hitOffsets[0] >= 110)
                                {
                                    this.hitOffsets[0] = 120;
                                }
                                if (this.hitOffsets[1] >= 110)
                                {
                                    // The second projectile has landed. Both offsets and hitState
                                    // are cleared so the next game.levelIndex 1 attack starts from zero,
                                    // and play passes to state 2.
                                    this.hitOffsets[1] = 0;
                                    this.hitOffsets[0] = 0;
                                    this.hitState = 0;
                                    // As with the other levels, the right fighter's slide in state
                                    // 2 follows the attack.
                                    this.game.commandMode = 2;
                                    this.cycle = 0;
                                    this.effectFrame = 0;
                                }
                                break;
                            }
                        }
                        break;
                    }
                    // Any game.levelIndex outside 1 to 4 matches no case, so in state 4 neither
                    // fighter is drawn and the state is not left.
                    case 2:
                    case 3:
                    case 4:
                    {
                        switch (this.role)
                        {
                            case 0:
                            {
                                this.leftFrame++;
                                if (this.leftFrame >= 4)
                                {
                                    this.leftFrame = 0;
                                }
                                g.setClip(0, 50, 50, 50);
                                // The left fighter blinks between its rest and flinch cells for
                                // the whole attack.
                                g.drawImage(this.game.playerFighterImage, 0 - hitFrames[this.leftFrame / 2] * 50, 50, Graphics.TOP | Graphics.LEFT);
                                g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                break;
                            }
                            case 2:
                            {
                                this.rightFrame++;
                                if (this.rightFrame >= 8)
                                {
                                    this.rightFrame = 0;
                                    this.cycle++;
                                }
                                // Same five-cycle shape as state 3: two windup passes, three
                                // effect passes, and then a finishing draw.
                                if (this.cycle <= 1)
                                {
                                    g.setClip((GameCanvas.screenWidth - 50), 55, 50, 50);
                                    g.drawImage(this.game.enemyFighterImage, (GameCanvas.screenWidth - 50) - windupFrames[this.rightFrame / 2] * 50, 55, Graphics.TOP | Graphics.LEFT);
                                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                }
                                else if (this.cycle <= 4)
                                {
                                    g.setClip((GameCanvas.screenWidth - 50), 55, 50, 50);
                                    g.drawImage(this.game.enemyFighterImage, (GameCanvas.screenWidth - 50) - (this.rightFrame / 4) * 50, 55, Graphics.TOP | Graphics.LEFT);
                                    g.setClip(10, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                    if (this.game.levelIndex == 2)
                                    {
                                        // Each level replaces the clip with a window sized to its
                                        // own effect cells: 34 by 60, 50 by 50 or 60 by 100.
                                        g.setClip(0, 40, 34, 60);
                                        // game.dialogImage cells are 34 px wide, and rightFrame / 2 gives
                                        // cell 0..3.
                                        g.drawImage(this.game.dialogImage, 10 - 34 * (this.rightFrame / 2), 40, Graphics.TOP | Graphics.LEFT);
                                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                    }
                                    else if (this.game.levelIndex == 3)
                                    {
                                        g.setClip(0, 40, 50, 50);
                                        // Level 3 cells are 50 px wide. rightFrame 5 gives cell 2,
                                        // drawn at x = 10 - 100 = -90.
                                        g.drawImage(this.game.dialogImage, 10 - 50 * (this.rightFrame / 2), 40, Graphics.TOP | Graphics.LEFT);
                                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                    }
                                    else if (this.game.levelIndex == 4)
                                    {
                                        g.setClip(0, 10, 60, 100);
                                        // Level 4 cells are 60 px wide and are drawn from y = 10
                                        // with a 100 px tall window.
                                        g.drawImage(this.game.dialogImage, 10 - 60 * (this.rightFrame / 2), 10, Graphics.TOP | Graphics.LEFT);
                                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                                    }
                                }
                                else
                                {
                                    // The damage comes on the draw where cycle reaches 5. That
                                    // draw shows neither the right fighter nor the effect, and
                                    // play moves to state 2.
                                    this.game.playerLeaderHp -= this.game.damage;
                                    this.game.commandMode = 2;
                                    this.cycle = 0;
                                    this.effectFrame = 0;
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
            // State 5: the left fighter, still at slideX 90 from state 1, strikes repeatedly while
            // the right one flinches.
            case 5:
            {
                switch (this.role)
                {
                    case 0:
                    {
                        this.leftFrame++;
                        // Each completed four-draw pass is one blow and subtracts game.damage from
                        // game.enemyLeaderHp.
                        if (this.leftFrame >= 4)
                        {
                            this.leftFrame = 0;
                            // cycle counts blows. With myPressed 2, the exchange ends when cycle
                            // reaches 5, after five blows that take 5 * game.damage from
                            // game.enemyLeaderHp.
                            this.cycle++;
                            this.game.enemyLeaderHp -= this.game.damage;
                        }
                        // Pinning slideX keeps the strike at the end point of the slide, and state
                        // 7 slides back from this 90.
                        this.slideX = 90;
                        g.setClip(this.slideX, 50, 50, 50);
                        g.drawImage(this.game.playerFighterImage, this.slideX - strikeFrames[this.leftFrame] * 50, 50, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        // The exchange lasts 3 + game.myPressed blows. This is an equality test, so
                        // cycle must start at or below 3 + myPressed for it to end.
                        if (this.cycle == 3 + this.game.myPressed)
                        {
                            // myPressed is consumed here, so only the current exchange is lengthened
                            // by it.
                            this.game.commandMode = 7;
                            this.game.myPressed = 0;
                            this.cycle = 0;
                        }
                        break;
                    }
                    case 2:
                    {
                        this.rightFrame++;
                        if (this.rightFrame >= 4)
                        {
                            this.rightFrame = 0;
                        }
                        g.setClip((GameCanvas.screenWidth - 50), 55, 50, 50);
                        // The right fighter blinks between its rest and flinch cells while the
                        // blows land.
                        g.drawImage(this.game.enemyFighterImage, (GameCanvas.screenWidth - 50) - hitFrames[this.rightFrame / 2] * 50, 55, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        break;
                    }
                }
                break;
            }
            case 6:
            {
                switch (this.role)
                {
                    case 0:
                    {
                        this.leftFrame++;
                        if (this.leftFrame >= 4)
                        {
                            this.leftFrame = 0;
                        }
                        g.setClip(0, 50, 50, 50);
                        // The left fighter flinches while the right one strikes.
                        g.drawImage(this.game.playerFighterImage, 0 - hitFrames[this.leftFrame / 2] * 50, 50, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        break;
                    }
                    case 2:
                    {
                        // This is the same exchange as state 5 with the roles swapped. Each pass
                        // costs game.playerLeaderHp, and game.enemyPressed adds extra blows.
                        this.rightFrame++;
                        if (this.rightFrame >= 4)
                        {
                            this.rightFrame = 0;
                            this.cycle++;
                            this.game.playerLeaderHp -= this.game.damage;
                        }
                        this.slideX = 90;
                        // The strike is drawn at the right fighter's end point, screenWidth - 140.
                        g.setClip((GameCanvas.screenWidth - 50 - this.slideX), 55, 50, 50);
                        g.drawImage(this.game.enemyFighterImage, (GameCanvas.screenWidth - 50 - this.slideX) - strikeFrames[this.rightFrame] * 50, 55, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        // With enemyPressed 1, four blows land before play moves on to state 8.
                        if (this.cycle == 3 + this.game.enemyPressed)
                        {
                            this.game.enemyPressed = 0;
                            this.game.commandMode = 8;
                            this.cycle = 0;
                        }
                        break;
                    }
                }
                break;
            }
            // State 7: the left fighter walks back home, and on arrival the damage for the
            // following states is worked out.
            case 7:
            {
                switch (this.role)
                {
                    case 0:
                    {
                        this.leftFrame++;
                        if (this.leftFrame >= 4)
                        {
                            this.leftFrame = 0;
                        }
                        // From 90 the steps are 74, 58, 42, 26, 10 and -6. The clamp turns -6 into
                        // 0, so the arrival test fires on the sixth draw.
                        this.slideX -= 16;
                        if (this.slideX <= 0)
                        {
                            this.slideX = 0;
                        }
                        g.setClip(this.slideX, 50, 50, 50);
                        g.drawImage(this.game.playerFighterImage, this.slideX - slideFrames[this.leftFrame] * 50, 50, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        if (this.slideX == 0)
                        {
                            // game.damage is rebuilt from 0 here, so neither an earlier +3 bonus
                            // nor an earlier base carries over. The value set here is what the
                            // following states 4 and 6 subtract from game.playerLeaderHp.
                            this.game.damage = 0;
                            this.game.myPressed = 0;
                            // A press total of 5 or more sends play through state 4, the right
                            // fighter's attack, and grants one random stat reward. Below 5, play
                            // goes straight to state 2 with no reward, and pressSum is left as it
                            // is.
                            if (this.game.pressSum >= 5)
                            {
                                this.game.commandMode = 4;
                                this.game.pressSum = 0;
                                // nextInt() may be negative, and % keeps the sign, so the raw
                                // value is -2 to 2. Math.abs folds it to 0 to 2; for example, -2
                                // becomes 2.
                                this.randomChoice = Math.abs(this.game.random.nextInt() % 3);

                                switch (this.randomChoice)
                                {
                                    case 0:
                                    {
                                        // The same fold over % 2 gives 0 or 1, an even choice
                                        // between the two stats.
                                        if (Math.abs(this.game.random.nextInt() % 2) == 0)
                                        {
                                            this.game.heroDefense++;
                                        }
                                        else
                                        {
                                            this.game.attackBase++;
                                        }
                                        break;
                                    }
                                    case 1:
                                    {
                                        this.game.heroDefense++;
                                        this.game.attackBase++;
                                        break;
                                    }
                                    case 2:
                                    {
                                        // This +3 stacks with the base added below. With
                                        // attackBase 7 and damageReduce 4, the total is 6.
                                        this.game.damage += 3;
                                        break;
                                    }
                                }

                                // The reward is applied before this line, so an attackBase increase
                                // counts immediately. The base damage is at least 1. For example,
                                // attackBase 7 and damageReduce 4 gives 3, and attackBase 2 and damageReduce 5 gives 1.
                                int damageBottom = this.game.attackBase - this.game.damageReduce;

                                if (damageBottom < 1)
                                {
                                    damageBottom = 1;
                                }
                                
                                this.game.damage += damageBottom;
                            }
                            else
                            {
                                // Without the reward, the damage is only the clamped base, for
                                // example 3 for attackBase 7 and damageReduce 4.
                                this.game.commandMode = 2;
                                int damageBottom = this.game.attackBase - this.game.damageReduce;

                                if (damageBottom < 1)
                                {
                                    damageBottom = 1;
                                }
                                
                                this.game.damage += damageBottom;
                            }
                        }
                        break;
                    }
                    case 2:
                    {
                        this.rightFrame++;
                        if (this.rightFrame >= 4)
                        {
                            this.rightFrame = 0;
                        }
                        g.setClip((GameCanvas.screenWidth - 50), 55, 50, 50);
                        g.drawImage(this.game.enemyFighterImage, (GameCanvas.screenWidth - 50) - (this.rightFrame / 2) * 50, 55, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        break;
                    }
                }
                break;
            }
            // State 8 mirrors state 7 for the right fighter: it walks back home, and the round
            // ends when it arrives.
            case 8:
            {
                switch (this.role)
                {
                    case 0:
                    {
                        this.leftFrame++;
                        if (this.leftFrame >= 4)
                        {
                            this.leftFrame = 0;
                        }
                        g.setClip(0, 50, 50, 50);
                        g.drawImage(this.game.playerFighterImage, 0 - idleFrames[this.leftFrame / 2] * 50, 50, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        break;
                    }
                    case 2:
                    {
                        this.rightFrame++;
                        if (this.rightFrame >= 4)
                        {
                            this.rightFrame = 0;
                        }
                        // These are the same six steps back from 90 as in state 7. The < 0 clamp
                        // gives the same result as state 7's <= 0.
                        this.slideX -= 16;
                        if (this.slideX < 0)
                        {
                            this.slideX = 0;
                        }
                        g.setClip(GameCanvas.screenWidth - 50 - this.slideX, 55, 50, 50);
                        g.drawImage(this.game.enemyFighterImage, (GameCanvas.screenWidth - 50 - this.slideX) - slideFrames[this.rightFrame] * 50, 55, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                        if (this.slideX == 0)
                        {
                            // The round ends. game.actionRoll steps on in 0..3, matching the
                            // four cases in state 3, and state 0 starts again.
                            this.game.commandMode = 0;
                            this.game.myPressed = 0;
                            // myPressed is zeroed here as well as in states 5 and 7, and
                            // commandActive is cleared as the round closes.
                            this.game.commandActive = false;
                            this.game.actionRoll++;
                            if (this.game.actionRoll > 3)
                            {
                                this.game.actionRoll = 0;
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
    }
}
