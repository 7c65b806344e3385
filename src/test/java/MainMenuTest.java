import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

// Jobs 2, 4 (no save), 5, 6, 7 and 8 from the main menu 104; help stops at pages 0 and 5, about at 0 and 2
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest
{
    static GameCanvas canvas = GameHost.start();

    // Opens the main menu from the title and moves the focus to the given item
    static void menuItem(int item)
    {
        if (GameCanvas.state == 101)
        {
            GameHost.press(GameHost.FIRE);
        }
        GameHost.waitForState(104);
        while (canvas.menuGrid.getFocusIndex() != item)
        {
            GameHost.press(GameHost.DOWN);
        }
    }

    // Turns n pages down (8) or up (2); returns the page shown
    static int turn(int key, int n)
    {
        GameHost.press(key, n);
        return canvas.digitPlace;
    }

    // Fire on an exit item: the key release would find the game already gone
    static void fireExit()
    {
        MIDlet game = MIDletBridge.getCurrentMIDlet();
        assertTrue(game instanceof GameMidlet);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(GameHost.FIRE);
        GameHost.waitFor("game ended", 5000, () -> MIDletBridge.getCurrentMIDlet() != game);
    }

    @Test
    public void a_menuMovesAndGoesBack()
    {
        menuItem(0);
        GameHost.press(GameHost.UP);
        assertEquals(5, canvas.menuGrid.getFocusIndex());
        GameHost.press(56);
        assertEquals(0, canvas.menuGrid.getFocusIndex());
        GameHost.press(GameHost.SOFT_RIGHT);
        GameHost.waitForState(101);
    }

    @Test
    public void b_helpPagesStopAtZeroAndFive()
    {
        menuItem(2);
        GameHost.press(53);
        GameHost.waitForState(102);
        assertEquals(0, canvas.digitPlace);
        assertEquals(1, turn(GameHost.DOWN, 1));
        assertEquals(5, turn(56, 7));
        assertEquals(4, turn(GameHost.UP, 1));
        assertEquals(0, turn(50, 6));
        assertEquals(2, canvas.menuIndex);
        GameHost.press(GameHost.SOFT_RIGHT);
        GameHost.waitForState(104);
    }

    @Test
    public void c_aboutPagesStopAtZeroAndTwo()
    {
        menuItem(3);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(102);
        assertEquals(3, canvas.menuIndex);
        assertEquals(2, turn(GameHost.DOWN, 4));
        assertEquals(0, turn(GameHost.UP, 4));
        GameHost.press(GameHost.SOFT_RIGHT);
        GameHost.waitForState(104);
    }

    @Test
    public void d_continueWithoutSaveShowsNoSavePage()
    {
        menuItem(1);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(102);
        assertEquals(1, canvas.menuIndex); // paintPage: "没有存档"
        GameHost.press(GameHost.SOFT_RIGHT);
        GameHost.waitForState(104);
    }

    @Test
    public void e_musicLabelFlips()
    {
        menuItem(4);
        assertEquals("音乐-开", canvas.menuGrid.labels[4]);
        GameHost.press(GameHost.FIRE);
        assertFalse(canvas.soundOn);
        assertEquals("音乐-关", canvas.menuGrid.labels[4]);
        // the label is built from soundOn when the menu opens again
        GameHost.press(GameHost.SOFT_RIGHT);
        menuItem(4);
        assertEquals("音乐-关", canvas.menuGrid.labels[4]);
        GameHost.press(GameHost.FIRE);
        assertTrue(canvas.soundOn);
        assertEquals("音乐-开", canvas.menuGrid.labels[4]);
    }

    // A grid of two rows in three columns, three rows high, without wrap: up from the top row and
    // left from the first item go to the last item, and the grid still shows from row 0
    @Test
    public void f_gridWithColumnsWrapsToItsLastItem()
    {
        IconGrid menu = IconGrid.activeGrid;
        String[] six = {"1", "2", "3", "4", "5", "6"};
        int[] keys = {GameHost.UP, GameHost.LEFT};
        for (int key : keys)
        {
            IconGrid grid = new IconGrid(null, six, 0, 0, 3, 3, 40);
            grid.handleKeyEvent(key);
            assertEquals(5, grid.getFocusIndex());
            assertEquals(0, grid.firstRow);
            grid.paint(Image.createImage(176, 220).getGraphics());
        }
        menu.activate();
    }

    @Test
    public void z_exitEndsTheMidlet()
    {
        menuItem(5);
        fireExit();
    }
}
