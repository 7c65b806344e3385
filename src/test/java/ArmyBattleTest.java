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
    static final int[] ORDER_KEYS = {49, 52, 55, 51, 54, 57}; // 1 4 7 and 3 6 9
    static GameCanvas c = GameHost.start();

    // New story, the first-visit help pages, the town's script message, then the battle loads
    static void enterFirstBattle()
    {
        GameHost.press(GameHost.FIRE);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(125, 3000);
        GameHost.press(GameHost.SOFT_RIGHT, 2);
        GameHost.waitForState(98, 5000);
        GameHost.press(GameHost.FIRE, 4);
        GameHost.waitForState(14, 5000);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(11, 5000);
        waitFor("battle loaded", 5000, () -> c.inBattle && c.loadStep == 0);
    }

    static void waitFor(String what, long millis, java.util.function.BooleanSupplier done)
    {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean())
        {
            assertTrue(what, System.currentTimeMillis() < end);
            GameHost.sleep(2);
        }
    }

    // Presses an order's key while its icon stands in the judgement box, until the gauge holds at least min
    static void hitOrders(int min)
    {
        long end = System.currentTimeMillis() + 30000;
        while (c.progress < min)
        {
            assertTrue("gauge " + c.progress, System.currentTimeMillis() < end);
            if (c.animOffset == 104 && c.funds > 20)
            {
                GameHost.press(ORDER_KEYS[c.leftFormation]);
            }
            else if (c.ordering && c.barOffset == 104)
            {
                GameHost.press(ORDER_KEYS[c.randomFirst]);
            }
            GameHost.sleep(2);
        }
    }

    @Test
    public void a_cameraPansOverBothArmiesWithTutorialPauses()
    {
        enterFirstBattle();
        waitFor("first hint", 5000, () -> c.resumeState == 1 && c.scrollX >= 8 && c.phase == 0);
        GameHost.press(GameHost.FIRE);
        waitFor("enemy side hint", 10000, () -> c.resumeState == 1 && c.phase == 2);
        assertEquals(GameCanvas.screenWidth * 2 + 20, c.scrollX);
        GameHost.press(GameHost.FIRE);
        waitFor("orders hint", 10000, () -> c.resumeState == 1 && c.tutorialPhase == 1);
        assertEquals(0, c.scrollX);
        assertEquals(6, c.commandSlot);
        GameHost.press(GameHost.FIRE);
        waitFor("judgement box hint", 5000, () -> c.resumeState == 1 && c.tutorialPhase == 2);
        assertEquals(104, c.animOffset);
        GameHost.press(ORDER_KEYS[c.leftFormation]);
        assertTrue(c.progress >= 8);
        GameHost.press(GameHost.FIRE);
        assertEquals(0, c.tutorialPhase);
        assertEquals(2, c.resumeState);
    }

    @Test
    public void b_fullGaugeFiresTheChosenSkill()
    {
        hitOrders(100);
        waitFor("skill choice", 25000, () -> c.resumeState == 1 && c.helpShown2 == 0);
        GameHost.press(54);
        assertEquals(1, c.actionKind);
        int attack = c.attackPower;
        GameHost.press(GameHost.FIRE);
        waitFor("skill fired", 3000, () -> c.progress == 0);
        assertEquals(attack + c.attackStep, c.attackPower);
    }

    @Test
    public void c_troopCountersFallOnBothSides()
    {
        waitFor("both armies hit", 40000, () -> {
            if (c.resumeState == 1) GameHost.press(GameHost.FIRE);
            return c.gold < 100 && c.enemyTroops < 80;
        });
    }

    @Test
    public void d_pauseMenuHoldsTheFight()
    {
        GameHost.press(GameHost.SOFT_LEFT);
        GameHost.waitForState(105, 2000);
        int bg = c.bgOffsets[0];
        GameHost.sleep(500);
        assertEquals(bg, c.bgOffsets[0]);
        GameHost.press(GameHost.SOFT_RIGHT);
        GameHost.waitForState(11, 2000);
        waitFor("fight goes on", 2000, () -> c.bgOffsets[0] != bg);
        // the phone hides the game: the same menu; showing it again keeps the menu until continue
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        display.setCurrent(new Form("call"));
        GameHost.waitForState(105, 2000);
        display.setCurrent(c);
        GameHost.sleep(500);
        assertEquals(105, GameCanvas.state);
        assertEquals(1, c.resumeState);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(11, 2000);
        assertEquals(2, c.resumeState);
    }
}
