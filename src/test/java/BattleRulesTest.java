/*
 * Checks battle rules, mostly by calling GameCanvas methods and setting its fields directly rather
 * than pressing keys. The tests run in name order, so h runs after g even though it is written
 * before f. From c on, the tests work on the chapter 2, stage 2 battle that c enters, and its
 * boards and fields carry over from test to test.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// The rules the army battle rests on: damage, gauge and combo, skills, stage advance and reward
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleRulesTest
{
    static GameCanvas c = GameHost.start();

    // Enters the army battle of a chapter and stage the way setStateCode does, and waits for its loading
    static void battle(int chapter, int stage)
    {
        // The statics must be set before setStateCode(11), because the battle loads for whatever
        // chapter and stage they hold.
        GameCanvas.chapter = chapter;
        GameCanvas.stageId = stage;
        c.setStateCode(11);
        long end = System.currentTimeMillis() + 60000;
        while (!c.inBattle && System.currentTimeMillis() < end)
        {
            GameHost.sleep(20);
        }
        assertTrue(c.inBattle);
    }

    @Test
    public void a_damageGrowsWithTroopLeadAndHasAFloor()
    {
        // The expected results: 4 for (6, 2, 100, 80), 138 when the attacker leads 300 to 100, and
        // 2 when attack 2 meets defence 10, which is a floor rather than zero or a negative value.
        assertEquals(4, c.calculateDamage(6, 2, 100, 80));
        assertEquals(138, c.calculateDamage(10, 4, 300, 100));
        assertEquals(2, c.calculateDamage(2, 10, 50, 100));
    }

    @Test
    public void b_stageAdvancesUpToTheChapterCapAndTheRewardIsPaid()
    {
        int money = c.money;
        battle(3, 3);
        // The enemy of chapter 3, stage 3 starts with 350 troops.
        assertEquals(350, c.enemyTroops);
        c.enemyTroops = 0;
        GameHost.waitForState(15);
        assertEquals(4, GameCanvas.stageId);
        // Winning at stage 3 pays 300 and moves the stage to 4.
        assertEquals(money + 300, c.money);
        battle(3, 4);
        c.enemyTroops = 0;
        GameHost.waitForState(15);
        // At stage 4 of chapter 3 the stage stays at 4, the chapter's cap, and a further 200 is
        // paid, 500 in all.
        assertEquals(4, GameCanvas.stageId);
        assertEquals(money + 500, c.money);
    }

    @Test
    public void c_ordersInTheBoxFillTheGaugeAndStreaksAddABonus()
    {
        battle(2, 2);
        // Holding the loop keeps the fields set below from being changed by running frames.
        c.resumeState = 1; // the fight stands still, as in the pause menu
        GameHost.sleep(200);
        c.progress = 0;
        c.combo = 0;
        c.orderKind = 2;
        c.enemyOrderKind = 2;
        c.orderIconX = 96; // not yet in the box
        c.enemyOrderIconX = 104;
        // Only the enemy's icon is in the box, so one matching hit gives 8 gauge and a combo of 1.
        c.tickCombo(2);
        assertEquals(8, c.progress);
        assertEquals(1, c.combo);
        c.orderIconX = 104;
        // With both icons in the box one call scores two hits, and each adds a streak bonus of 1:
        // 8 + 9 + 9 = 26, combo 3.
        c.tickCombo(2);
        assertEquals(8 + 9 + 9, c.progress); // the second and third hits in a row add 1 each
        assertEquals(3, c.combo);
        // A key that matches neither order resets the streak.
        c.tickCombo(0);
        assertEquals(0, c.combo);
        c.progress = 95;
        c.tickCombo(2);
        // 95 plus a hit is capped at 100.
        assertEquals(100, c.progress);
        // Expected bonus by streak length: 0 up to 1, 1 from 2 to 6, 2 from 7 to 9, then 3, 4 and
        // 6 at 10, 11 and 12.
        int[] bonus = {0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 3, 4, 6};
        for (int p = 0; p < bonus.length; p++)
        {
            c.combo = p;
            assertEquals("streak " + p, bonus[p], c.comboBonus());
        }
    }

    @Test
    public void d_keysChooseTheSkillThatAFullGaugeFires()
    {
        c.skillChosen = 0;
        c.progress = 100;
        c.actionKind = 0;
        // Key 6 steps actionKind up (0, 1, 2, then 4, skipping 3) and key 4 steps it down (4, 2,
        // 1).
        GameHost.press(54);
        GameHost.press(54);
        assertEquals(2, c.actionKind);
        GameHost.press(54);
        assertEquals(4, c.actionKind); // 3 is skipped
        GameHost.press(52);
        GameHost.press(52);
        assertEquals(1, c.actionKind);
        int attack = c.attackPower;
        // Action 1 sets the attack boost, adds 6 to attackPower and empties the gauge; action 0
        // sets the defence boost and adds 2 to playerDefence.
        c.startCommand();
        assertTrue(c.playerAttackBoost);
        assertEquals(attack + 6, c.attackPower);
        assertEquals(0, c.progress);
        // Clears the boost so that later tests start without it.
        c.playerAttackBoost = false;
        c.progress = 100;
        c.actionKind = 0;
        int defence = c.playerDefence;
        c.startCommand();
        assertTrue(c.playerDefenceBoost);
        assertEquals(defence + 2, c.playerDefence);
        c.playerDefenceBoost = false;
    }

    @Test
    public void e_skillDamageIsLoweredByTheDefendersDefence()
    {
        c.attackPower = 10;
        c.enemyAttackPower = 10;
        c.playerDefence = 6;
        c.enemyDefence = 2;
        c.troopCount = 100;
        c.enemyTroops = 100;
        c.playerBoard.placeRandomTiles(0);
        // The enemy loses 8 = 10 attack minus 2 defence; the player below loses 4 = 10 minus 6.
        assertEquals(100 - 8, c.enemyTroops);
        c.enemyBoard.placeRandomTiles(2);
        assertEquals(100 - 4, c.troopCount);
    }

    @Test
    public void g_everyBigEnemyMoveEndsAndHitsThePlayer()
    {
        // An offscreen 176 × 220 target, so render can run 60 frames without the display.
        javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(176, 220).getGraphics();
        boolean[] moves = {true, false};
        for (boolean heavy : moves)
        {
            c.busy = false;
            c.heavyStrike = heavy;
            c.bombRain = !heavy;
            int troopCount = c.troopCount;
            for (int i = 0; i < 60; i++)
            {
                c.playerBoard.render(g);
            }
            // Within those frames each big enemy move must clear its flag, leave the board busy
            // and lower the player's troops.
            assertFalse(c.heavyStrike || c.bombRain);
            assertTrue(c.busy);
            assertTrue(c.troopCount < troopCount);
        }
    }

    // The player's sweep over the mirrored enemy board shows its 63x121 sprite where it draws it:
    // row 0, column 1 stands at x 464 to 527, from 100 px above the row
    @Test
    public void h_sweepOverTheEnemyBoardShowsItsSprite()
    {
        // 600 px wide so that x 464 to 527 fits; one drawn pixel near the top is compared with the
        // top-left pixel of bridgeImage.
        Image image = Image.createImage(600, 220);
        new BoardRenderer(c.enemyFormation, 2, c).drawSweepMirrored(image.getGraphics());
        int[] drawn = new int[1], sprite = new int[1];
        image.getRGB(drawn, 0, 1, 515, 3, 1, 1);
        c.bridgeImage.getRGB(sprite, 0, 1, 0, 0, 1, 1);
        assertEquals(sprite[0], drawn[0]);
    }

    @Test
    public void f_afterAClashEveryAdvancedUnitWalksBack()
    {
        c.busy = false;
        c.playerRetreat = true;
        for (int i = 0; i < 6; i++)
        {
            for (int j = 0; j < 6; j++)
            {
                // Puts kind 0 units at -210 and all others at -110, that is, advanced.
                c.enemyBoard.offsets[i][j] = c.enemyBoard.grid[i][j] == 0 ? -210 : -110;
            }
        }
        // One retreat step: the test expects -210 to become -208 and -110 to become -106, so kind
        // 0 moves back 2 and kind 1 moves back 4; kinds from 2 up are not checked.
        c.updateBoards();
        c.playerRetreat = false;
        for (int i = 0; i < 6; i++)
        {
            for (int j = 0; j < 6; j++)
            {
                int kind = c.enemyBoard.grid[i][j];
                if (kind < 2)
                {
                    assertEquals("enemy unit " + i + "," + j, kind == 0 ? -208 : -106, c.enemyBoard.offsets[i][j]);
                }
            }
        }
    }
}
