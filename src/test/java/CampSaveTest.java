import static org.junit.Assert.*;

import org.junit.Test;

// Job 17: saving in the camp, and Continue from the main menu bringing the saved game back
public class CampSaveTest
{
    // Camp pause menu → 回到主菜单 → title → main menu
    static void toMainMenu()
    {
        GameHost.press(GameHost.SOFT_LEFT);
        GameHost.waitForState(103);
        GameHost.press(56);
        GameHost.press(53);
        GameHost.waitForState(101);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(104);
    }

    @Test
    public void saveThenNewStoryThenContinueRestoresTheCamp()
    {
        GameCanvas canvas = CampMapTest.toMap();
        // A campaign at stage 5 with money, troops and gear
        GameCanvas.stageId = 5;
        canvas.money = 1234;
        canvas.troopCount = 567;
        GameCanvas.inventory[3] = 2;
        GameCanvas.equipIndices[0] = 1;
        GameHost.press(52, 2);
        GameHost.press(53);
        assertEquals(4, GameCanvas.chapter);
        GameHost.press(56, 4);
        GameHost.press(53);
        assertEquals(6, GameCanvas.screenState);
        GameHost.press(53);
        assertTrue(GameCanvas.confirmPending);

        // A new story wipes the campaign
        toMainMenu();
        GameHost.press(53);
        GameHost.waitForState(125);
        assertEquals(1, GameCanvas.stageId);
        assertEquals(0, canvas.money);
        assertEquals(0, GameCanvas.inventory[3]);
        GameHost.press(GameHost.SOFT_RIGHT, 2);
        GameHost.waitForState(98);

        toMainMenu();
        GameHost.press(56);
        GameHost.press(53);
        GameHost.waitForState(98);
        assertEquals(0, GameCanvas.screenState);
        assertEquals(5, GameCanvas.stageId);
        assertEquals(1234, canvas.money);
        assertEquals(567, canvas.troopCount);
        assertEquals(4, GameCanvas.chapter);
        assertEquals(4, GameCanvas.cursor);
        assertEquals(2, GameCanvas.inventory[3]);
        assertArrayEquals(new byte[] {1, 17, 17}, GameCanvas.equipIndices);
        // The camp draws again with the restored values (after the help pages, if shown)
        GameHost.press(53, canvas.cooldown > 0 ? 3 : 0);
        GameHost.press(53);
        GameHost.press(53);
        GameHost.press(53);
        GameHost.waitFor("restored money and weapon", 5000, () -> "金钱：1234".equals(GameCanvas.heroStatLabels[0]) && "武器：死息之剑".equals(GameCanvas.heroStatLabels[4]));
    }
}
