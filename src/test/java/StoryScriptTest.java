import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Job 19: 5 on the town where the story goes on runs its script (state 99): message boxes, then the fight
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryScriptTest
{
    static GameCanvas canvas = CampMapTest.toMap();

    @Test
    public void a_messageBoxWaitsForAKeyThenTheBattle()
    {
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(14);
        assertEquals("敌军出现在前方，准备迎战！", Campaign.text(canvas));
        GameHost.sleep(1500);
        assertEquals("the box stays until a key", 14, GameCanvas.state);
        // the text is drawn in the box
        GameHost.waitFor("text pixels", 5000, () -> brightPixels() > 30);
        GameHost.press(53);
        GameHost.waitForState(11);
    }

    // Bright pixels in the first 20 lines of the message box, as the last paint drew them
    static int brightPixels()
    {
        BufferedImage frame = GameHost.frame();
        int bright = 0;
        for (int y = canvas.messageBox.offsetY; y < canvas.messageBox.offsetY + 20; y++)
        {
            for (int x = 0; x < frame.getWidth(); x++)
            {
                bright += (frame.getRGB(x, y) & 0xFF) > 200 ? 1 : 0;
            }
        }
        return bright;
    }

    // Labels are skipped; a "4" line's fields are text, duration and wait; other commands are skipped
    @SuppressWarnings("unchecked")
    @Test
    public void b_scriptFieldsAndLabels() throws Exception
    {
        Campaign.winArmy(canvas, 15);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(98);
        assertEquals(2, GameCanvas.stageId);
        GameHost.press(GameHost.LEFT);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(14);
        java.lang.reflect.Field f = GameCanvas.class.getDeclaredField("scriptLines");
        f.setAccessible(true);
        Vector<String> lines = (Vector<String>) f.get(null);
        assertEquals("I11", lines.elementAt(1));
        lines.insertElementAt("4开始:", 1);
        lines.insertElementAt("4甲，乙,500,false", 2);
        lines.insertElementAt("X跳过", 3);
        lines.insertElementAt("4丙", 4);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(14);
        assertEquals("甲，乙", Campaign.text(canvas));
        assertEquals(500, canvas.messageDelay);
        assertFalse(canvas.messageBox.waitForKey);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(14);
        assertEquals("丙", Campaign.text(canvas));
        assertEquals(1000, canvas.messageDelay);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(11);
    }
}
