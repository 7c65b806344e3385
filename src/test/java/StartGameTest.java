import static org.junit.Assert.*;

import org.junit.Test;

// Job 1 and 2: the game starts in its host, shows the splash and the title, and a key opens the main menu
public class StartGameTest
{
    @Test
    public void splashThenTitleThenMainMenu()
    {
        GameCanvas canvas = GameHost.start();
        assertNotNull(GameHost.frame());
        assertEquals(101, GameCanvas.state);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(104);
        assertEquals(6, canvas.menuGrid.itemCount);
        assertEquals("新的故事", canvas.menuGrid.labels[0]);
        assertEquals("退出游戏", canvas.menuGrid.labels[5]);
    }
}
