/*
 * Plays the first battle twice, once to a loss and once to a win, by zeroing one side's troop
 * count once the battle is running. fightUntil clears any held tutorial hint until the end state
 * appears. The loss must lead back to the title with stage, chapter and cursor reset to 1. The win
 * must pay the reward, advance the stage, animate the result rows and draw the camp map again.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Jobs 24 and 23: a lost battle restarts the campaign; a won one pays, advances and returns to the camp
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleEndTest
{
    static GameCanvas c = GameHost.start();

    // Goes on through the tutorial pauses until the battle ends in the given state
    static void fightUntil(int end)
    {
        // A held hint (state 11 with resumeState 1) would stop the battle from reaching its end,
        // so FIRE is pressed on every poll where one is showing.
        GameHost.waitFor("battle end", 45000, () -> {
            if (GameCanvas.state == 11 && c.resumeState == 1) GameHost.press(GameHost.FIRE);
            return GameCanvas.state == end;
        });
    }

    @Test
    public void a_defeatRestartsTheCampaign()
    {
        ArmyBattleTest.enterFirstBattle();
        c.troopCount = 0; // no troops left
        // 19 is the state a lost battle ends in; FIRE on it leads to the title, 101.
        fightUntil(19);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(101);
        assertEquals(1, GameCanvas.stageId);
        assertEquals(1, GameCanvas.chapter);
        assertEquals(1, GameCanvas.cursor);
    }

    @Test
    public void b_winShowsTheResultsAndTheCampDrawsAgain()
    {
        ArmyBattleTest.enterFirstBattle();
        c.enemyTroops = 0;
        // A won battle ends in state 15: the stage goes from 1 to 2, and the reward of 100 takes
        // money from 0 to 100.
        fightUntil(15);
        assertEquals(2, GameCanvas.stageId);
        assertEquals(100, c.rewardGold);
        assertEquals(100, c.money);
        assertEquals(80, c.enemyStartTroops);
        GameHost.waitFor("result rows", 60000, () -> c.fxTicks == 15);
        assertEquals(90, c.resultRowX[2][0]);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(98);
        GameHost.waitFor("the camp draws its map", 10000, () -> mapPixels() > 10000);
    }

    /**
     * Counts the pixels of colour 0x406080 in x 0 to 175 and y 12 to 139, an area of 176 × 128 =
     * 22528 pixels. More than 10000 counts as the map being drawn.
     */
    static int mapPixels()
    {
        BufferedImage frame = GameHost.frame();
        int map = 0;
        for (int x = 0; x < 176; x++)
        {
            for (int y = 12; y < 140; y++)
            {
                // The mask drops the alpha byte, so only RGB is compared.
                map += (frame.getRGB(x, y) & 0xFFFFFF) == 0x406080 ? 1 : 0;
            }
        }
        return map;
    }
}
