/*
 * Drives a new story from the main menu through the opening (state 125) to the map (state 98),
 * then the first-visit help and the camp pause menu (state 103). Tests run in name order on the
 * one shared game, each starting on the screen the one before left: a ends on the map, c and d
 * leave and reenter the map, and e returns to the title and starts again. The z test exits the
 * MIDlet, so it must stay last. pauseItem opens the pause menu, checks it, and presses DOWN once
 * per index to reach the given item.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Jobs 3, 9 and 18: new story through the opening to the map, the first-visit help, the camp pause menu
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewStoryTest
{
    static GameCanvas canvas = GameHost.start();

    static void pauseItem(int item)
    {
        GameHost.press(GameHost.SOFT_LEFT);
        GameHost.waitForState(103);
        assertEquals("继续游戏", canvas.menuGrid.labels[0]);
        // With five items, DOWN pressed 0 to 4 times reaches each one without wrapping: 0
        // continue, 1 title, 2 help, 3 music, 4 exit.
        assertEquals(5, canvas.menuGrid.itemCount);
        GameHost.press(GameHost.DOWN, item);
    }

    // The opening runs out by itself here; e skips the second one with -7, -7
    @Test
    public void a_openingCurtainThenStoryThenMap()
    {
        MainMenuTest.menuItem(0);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(125);
        // After 1.5 s the curtain has begun to open; confirmQuit is still false until the story
        // text shows.
        GameHost.sleep(1500);
        assertTrue("curtain opens", canvas.curtainHeight < 200);
        assertFalse(canvas.confirmQuit);
        long end = System.currentTimeMillis() + 30000;
        while (!canvas.confirmQuit && System.currentTimeMillis() < end)
        {
            GameHost.sleep(50);
        }
        // The extra 200 ms lets textScroll move past 0 before it is checked.
        GameHost.sleep(200);
        assertTrue("story text", canvas.confirmQuit);
        assertTrue("text scrolls", canvas.textScroll > 0);
        // The story text runs out by itself, so this waits up to two minutes for the map.
        GameHost.waitForState(98, 120000);
        assertEquals(1, GameCanvas.stageId);
        assertEquals(1, GameCanvas.cursor);
        assertEquals(0, canvas.screenState);
    }

    @Test
    public void b_firstVisitHelpTakesThreePresses()
    {
        // A cooldown of 1 on arrival marks the first-visit help; FIRE sets it to 2 and two presses
        // of 53 (the '5' key) clear it to 0.
        assertEquals(1, canvas.cooldown);
        GameHost.press(GameHost.FIRE);
        assertEquals(2, canvas.cooldown);
        GameHost.press(53, 2);
        assertEquals(0, canvas.cooldown);
    }

    @Test
    public void c_pauseMenuContinueHelpMusic()
    {
        pauseItem(0);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(98);
        // Help opens the pages screen (102); SOFT_RIGHT goes back to the pause menu, whose focus
        // is still on 2, so one DOWN reaches music at 3.
        pauseItem(2);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(102);
        assertEquals(2, canvas.menuIndex); // the help pages
        GameHost.press(GameHost.SOFT_RIGHT);
        GameHost.waitForState(103);
        GameHost.press(GameHost.DOWN);
        assertEquals("音乐-开", canvas.menuGrid.labels[3]);
        GameHost.press(GameHost.FIRE);
        assertFalse(canvas.soundOn);
        assertEquals("音乐-关", canvas.menuGrid.labels[3]);
        GameHost.press(GameHost.SOFT_RIGHT);
        GameHost.waitForState(98);
    }

    // The pause menu's focus must not become the camp page's own menuIndex (here the 战略设定 tab)
    @Test
    public void d_pauseMenuKeepsTheCampPage()
    {
        GameCanvas.stageId = 2; // a won first battle: town 1 opens the camp menu
        // The first FIRE on town 1 gives screenState 2, the second the camp page 5, where DOWN
        // sets the camp's menuIndex to 1.
        GameHost.press(GameHost.FIRE);
        assertEquals(2, canvas.screenState);
        GameHost.press(GameHost.FIRE);
        assertEquals(5, canvas.screenState);
        GameHost.press(GameHost.DOWN);
        assertEquals(1, canvas.menuIndex);
        // Both ways out of the pause menu, SOFT_RIGHT from item 3 and FIRE on continue, must leave
        // the camp's menuIndex at 1.
        pauseItem(3);
        GameHost.press(GameHost.SOFT_RIGHT);
        GameHost.waitForState(98);
        assertEquals(5, canvas.screenState);
        assertEquals(1, canvas.menuIndex);
        pauseItem(0);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(98);
        assertEquals(1, canvas.menuIndex);
    }

    @Test
    public void e_pauseMenuBackToTitleAndNewStoryAgain()
    {
        pauseItem(1);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(101);
        MainMenuTest.menuItem(0);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(125);
        // After 300 ms the curtain is still above 110 and no text shows; the first SOFT_RIGHT
        // skips to the story text, the second to the map.
        GameHost.sleep(300);
        assertTrue("curtain again", canvas.curtainHeight > 110 && !canvas.confirmQuit);
        GameHost.press(GameHost.SOFT_RIGHT);
        assertTrue("story text", canvas.confirmQuit);
        GameHost.press(GameHost.SOFT_RIGHT);
        GameHost.waitForState(98);
    }

    @Test
    public void z_pauseMenuExitEndsTheMidlet()
    {
        // Exit ends the game, so fireExit sends only the key press.
        pauseItem(4);
        MainMenuTest.fireExit();
    }
}
