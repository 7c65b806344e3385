/*
 * Switches the music on and off and checks whether the battle's MIDI player runs. The tests share
 * one canvas in name order. a turns sound off from the main menu and then enters the first battle,
 * b turns it on from the battle pause menu 105, c turns it off again, and z leaves through the
 * exit item.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Jobs 7 and 8 from the battle pause menu 105: the music item, battle music only when on, exit
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleMenuTest
{
    static GameCanvas canvas = GameHost.start();

    // Back to the fight, past the stage 1 hint that holds the loop
    static void resume()
    {
        // The right soft key leaves the pause menu; FIRE then clears the stage 1 hint, and the 500
        // ms let the loop run.
        GameHost.press(GameHost.SOFT_RIGHT);
        GameHost.waitForState(11);
        GameHost.press(GameHost.FIRE);
        GameHost.sleep(500);
    }

    static void pauseMusicItem()
    {
        GameHost.press(GameHost.SOFT_LEFT);
        GameHost.waitForState(105);
        // Three DOWN presses reach the music item, which is labels[3] of battlePauseMenu.
        GameHost.press(GameHost.DOWN, 3);
        GameHost.press(GameHost.FIRE);
    }

    @Test
    public void a_musicOffFromMainMenuKeepsBattleSilent()
    {
        // Main menu item 4 toggles sound; FIRE on it must leave soundOn false.
        MainMenuTest.menuItem(4);
        GameHost.press(GameHost.FIRE);
        assertFalse(canvas.soundOn);
        // new story, skip the opening and the help, then town 1's story into its battle
        MainMenuTest.menuItem(0);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(125);
        GameHost.press(GameHost.SOFT_RIGHT, 2);
        GameHost.waitForState(98);
        GameHost.press(GameHost.FIRE, 4);
        long end = System.currentTimeMillis() + 60000;
        // Presses FIRE on each script message box (state 14) until the battle is up. The same 60 s
        // deadline also covers the wait for the first hint below.
        while (!(GameCanvas.state == 11 && canvas.inBattle) && System.currentTimeMillis() < end)
        {
            if (GameCanvas.state == 14)
            {
                GameHost.press(GameHost.FIRE);
            }
            GameHost.sleep(100);
        }
        assertTrue("in battle", canvas.inBattle);
        while (canvas.resumeState != 1 && System.currentTimeMillis() < end)
        {
            GameHost.sleep(20); // the first hint holds the loop; 5 goes on
        }
        GameHost.press(GameHost.FIRE);
        GameHost.sleep(500);
        // With sound off the player may exist but must not be STARTED.
        assertNotEquals(Player.STARTED, canvas.midiPlayer.getState());
    }

    @Test
    public void b_musicOnInBattleStarts()
    {
        pauseMusicItem();
        GameHost.waitFor("music on", 10000, () -> canvas.soundOn);
        // The music label must change as soon as the item fires.
        assertEquals("音乐-开", canvas.battlePauseMenu.labels[3]);
        resume();
        GameHost.waitFor("music started", 10000, () -> canvas.midiPlayer.getState() == Player.STARTED);
    }

    @Test
    public void c_musicOffInBattleStops()
    {
        pauseMusicItem();
        assertFalse(canvas.soundOn);
        assertEquals("音乐-关", canvas.battlePauseMenu.labels[3]);
        resume();
        // Turning music off from the pause menu leaves midiPlayer null, not just stopped.
        assertNull(canvas.midiPlayer);
    }

    @Test
    public void z_exitEndsTheMidlet()
    {
        GameHost.press(GameHost.SOFT_LEFT);
        GameHost.waitForState(105);
        // One UP from where the pause menu opens selects the item that fireExit fires.
        GameHost.press(GameHost.UP);
        MainMenuTest.fireExit();
    }
}
