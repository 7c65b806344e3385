/*
 * Drives the first army battle of the story with real key presses on one canvas shared by all four
 * tests. The tests run in name order, and each one carries on from where the last one stopped. a
 * enters the battle and steps through the tutorial hints, b fills the gauge and fires a skill, c
 * waits until both armies have lost troops, and d checks the pause menu. Throughout, resumeState 1
 * is the held state in which FIRE is pressed, and 2 is the value expected once the fight runs
 * again.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

// Jobs 20 and 21: the stage 1 army battle reached through the story, and its pause menu
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ArmyBattleTest
{
    /**
     * Index i is the key pressed for order kind i, so orderKind and enemyOrderKind index it
     * directly; 49 to 57 are the MIDP key codes of the digit keys.
     */
    static final int[] ORDER_KEYS = {49, 52, 55, 51, 54, 57}; // 1 4 7 and 3 6 9
    /**
     * Static, so the tests share it: nothing restarts between tests, and b, c and d depend on the
     * battle that a entered.
     */
    static GameCanvas c = GameHost.start();

    // New story, the first-visit help pages, the town's script message, then the battle loads
    static void enterFirstBattle()
    {
        GameHost.press(GameHost.FIRE);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(125);
        GameHost.press(GameHost.SOFT_RIGHT, 2);
        GameHost.waitForState(98);
        GameHost.press(GameHost.FIRE, 4);
        // State 14 is the script's message box, as in Campaign.scriptToBattle; FIRE on it leads to
        // state 11.
        GameHost.waitForState(14);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(11);
        // Loading counts as finished only when inBattle is set and loadStep is back at 0; 60 s
        // leaves room for slow loading.
        GameHost.waitFor("battle loaded", 60000, () -> c.inBattle && c.loadStep == 0);
    }

    // Presses an order's key while its icon stands in the judgement box, until the gauge holds at least min
    static void hitOrders(int min)
    {
        // The assertion inside the loop turns a gauge that never fills into a failure that reports
        // the current value, rather than a loop that never ends.
        long end = System.currentTimeMillis() + 180000;
        while (c.progress < min)
        {
            assertTrue("gauge " + c.progress, System.currentTimeMillis() < end);
            // The player's order is checked first, and only after introTicks passes 20; the
            // enemy's order counts only while ordering is true. The key is pressed only at x 104,
            // the judgement box.
            if (c.orderIconX == 104 && c.introTicks > 20)
            {
                GameHost.press(ORDER_KEYS[c.orderKind]);
            }
            else if (c.ordering && c.enemyOrderIconX == 104)
            {
                GameHost.press(ORDER_KEYS[c.enemyOrderKind]);
            }
            GameHost.sleep(2);
        }
    }

    @Test
    public void a_cameraPansOverBothArmiesWithTutorialPauses()
    {
        enterFirstBattle();
        // Waits until the first hint holds the loop with the camera already moved at least 8 px
        // and phase still 0.
        GameHost.waitFor("first hint", 5000, () -> c.resumeState == 1 && c.scrollX >= 8 && c.phase == 0);
        GameHost.press(GameHost.FIRE);
        GameHost.waitFor("enemy side hint", 10000, () -> c.resumeState == 1 && c.phase == 2);
        // The pan stops two screen widths plus 20 to the right; with a width of 176 that is 372.
        assertEquals(GameCanvas.screenWidth * 2 + 20, c.scrollX);
        GameHost.press(GameHost.FIRE);
        GameHost.waitFor("orders hint", 10000, () -> c.resumeState == 1 && c.tutorialPhase == 1);
        // At the orders hint the camera is back at 0 and commandTimer reads 6.
        assertEquals(0, c.scrollX);
        assertEquals(6, c.commandTimer);
        GameHost.press(GameHost.FIRE);
        GameHost.waitFor("judgement box hint", 5000, () -> c.resumeState == 1 && c.tutorialPhase == 2);
        assertEquals(104, c.orderIconX);
        // A single hit while the icon is in the box must add at least 8 to the gauge.
        GameHost.press(ORDER_KEYS[c.orderKind]);
        assertTrue(c.progress >= 8);
        GameHost.press(GameHost.FIRE);
        // FIRE ends the tutorial and lets the fight run again (resumeState 2).
        assertEquals(0, c.tutorialPhase);
        assertEquals(2, c.resumeState);
    }

    @Test
    public void b_fullGaugeFiresTheChosenSkill()
    {
        // Continues in the battle that a left running.
        hitOrders(100);
        GameHost.waitFor("skill choice", 180000, () -> c.resumeState == 1 && c.skillChosen == 0);
        // Key 6 moves the choice from action 0 to action 1.
        GameHost.press(54);
        assertEquals(1, c.actionKind);
        int attack = c.attackPower;
        GameHost.press(GameHost.FIRE);
        GameHost.waitFor("skill fired", 3000, () -> c.progress == 0);
        // Firing action 1 empties the gauge and raises attackPower by attackStep.
        assertEquals(attack + c.attackStep, c.attackPower);
    }

    @Test
    public void c_troopCountersFallOnBothSides()
    {
        // Allows up to five minutes and presses FIRE at any held hint so the fight keeps going;
        // 100 and 80 are the two starting troop counts.
        GameHost.waitFor("both armies hit", 300000, () -> {
            if (c.resumeState == 1) GameHost.press(GameHost.FIRE);
            return c.troopCount < 100 && c.enemyTroops < 80;
        });
    }

    @Test
    public void d_pauseMenuHoldsTheFight()
    {
        GameHost.press(GameHost.SOFT_LEFT);
        GameHost.waitForState(105);
        // bgOffsets[0] staying the same over 500 ms shows that the pause menu stops the scene.
        int bg = c.bgOffsets[0];
        GameHost.sleep(500);
        assertEquals(bg, c.bgOffsets[0]);
        GameHost.press(GameHost.SOFT_RIGHT);
        GameHost.waitForState(11);
        // After the right soft key the offsets change again within 2 s.
        GameHost.waitFor("fight goes on", 2000, () -> c.bgOffsets[0] != bg);
        // the phone hides the game: the same menu; showing it again keeps the menu until continue
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        // A Form takes the screen as a phone call would, and the game must show its pause menu
        // 105.
        display.setCurrent(new Form("call"));
        GameHost.waitForState(105);
        display.setCurrent(c);
        java.util.concurrent.atomic.AtomicBoolean handled = new java.util.concurrent.atomic.AtomicBoolean();
        // callSerially runs after the events already queued, so once the flag is set both the hide
        // and the show have been handled.
        display.callSerially(() -> handled.set(true));
        GameHost.waitFor("hide and show handled", 10000, handled::get);
        GameHost.sleep(500);
        assertEquals(105, GameCanvas.state);
        assertEquals(1, c.resumeState);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(11);
        // Only FIRE on the menu resumes the fight.
        assertEquals(2, c.resumeState);
    }
}
