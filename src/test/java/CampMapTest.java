import static org.junit.Assert.*;

import javax.imageio.ImageIO;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Jobs 10 and 11: moving between towns on the map as the stage allows, and the camp menu
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CampMapTest
{
    // New story from the title, skip the curtain and the three first-visit help pages: the map
    static GameCanvas toMap()
    {
        GameCanvas canvas = GameHost.start();
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(104);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(125);
        GameHost.press(GameHost.SOFT_RIGHT, 2);
        GameHost.waitForState(98);
        GameHost.press(53, 3);
        assertEquals(0, canvas.cooldown);
        return canvas;
    }

    // The blinking box (curse.png) covers the town's spot on the drawn map
    static void assertBoxAt(int town) throws Exception
    {
        int box = ImageIO.read(CampMapTest.class.getResource("/mo.pak/curse.png")).getRGB(0, 0) & 0xFFFFFF;
        GameHost.waitFor("box at town " + town, 5000, () -> (GameHost.frame().getRGB(GameCanvas.cursorXs[town - 1] - 1, GameCanvas.cursorYs[town - 1] + 11) & 0xFFFFFF) == box);
        assertEquals(town, GameCanvas.cursor);
    }

    @Test
    public void a_mapMovesOnlyWhereTheStageAllows() throws Exception
    {
        toMap();
        assertEquals(0, GameCanvas.screenState);
        // Stage 1: no other town is open yet
        GameHost.press(52);
        GameHost.press(54);
        GameHost.press(56);
        GameHost.press(50);
        assertBoxAt(1);
        // Two battles won: towns 2 and 3 are open, 4 is not
        GameCanvas.stageId = 3;
        GameHost.press(52);
        assertBoxAt(2);
        assertEquals("古鲁丁城", GameCanvas.townNames[GameCanvas.cursor - 1]);
        GameHost.press(52);
        assertBoxAt(2);
        GameHost.press(56);
        assertBoxAt(3);
        GameHost.press(56);
        assertBoxAt(3);
        // Stage 9 opens the far end of the path
        GameHost.press(50);
        GameCanvas.stageId = 9;
        GameHost.press(52, 6);
        assertBoxAt(9);
        GameHost.press(GameHost.RIGHT);
        assertBoxAt(8);
    }

    @Test
    public void b_campMenuOnATownWithNothingPending()
    {
        GameCanvas canvas = GameHost.start();
        GameCanvas.stageId = 3;
        GameHost.press(54, 3);
        GameHost.press(GameHost.FIRE);
        assertEquals(2, GameCanvas.screenState);
        assertEquals(2, GameCanvas.chapter);
        GameHost.press(56, 2);
        assertEquals("商店", GameCanvas.campMenuItems[canvas.menuIndex]);
        GameHost.press(56, 3);
        assertEquals(4, canvas.menuIndex);
        GameHost.press(GameHost.UP, 4);
        assertEquals(0, canvas.menuIndex);
        GameHost.press(GameHost.SOFT_RIGHT);
        assertEquals(0, GameCanvas.screenState);
        // 移动 also leaves for the map
        GameHost.press(53);
        GameHost.press(56, 3);
        GameHost.press(53);
        assertEquals(0, GameCanvas.screenState);
    }

    @Test
    public void c_campMenuSkipsRecruitAndShopWhereTheChapterHasNone()
    {
        GameCanvas canvas = GameHost.start();
        // Back at town 3 after its battle was won (stage 4)
        GameCanvas.stageId = 4;
        GameCanvas.chapter = 3;
        GameCanvas.cursor = 3;
        GameHost.press(53);
        assertEquals(2, GameCanvas.screenState);
        GameHost.press(56);
        assertEquals("移动", GameCanvas.campMenuItems[canvas.menuIndex]);
        GameHost.press(50);
        assertEquals(0, canvas.menuIndex);
    }
}
