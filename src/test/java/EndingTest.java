import static org.junit.Assert.*;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.Test;

// Job 25: winning the last duel (stage 13) gives stage 14, the result, then the ending text; 5 leads to the title
public class EndingTest
{
    @Test
    public void lastDuelWonShowsTheEnding() throws Exception
    {
        GameCanvas canvas = CampMapTest.toMap();
        GameCanvas.stageId = 13;
        GameCanvas.cursor = 6;
        Campaign.scriptToBattle(canvas);
        Campaign.toDuel(canvas, "敌将：最后的对决，来吧！");
        assertEquals(500, canvas.enemyLeaderHp);
        // precondition: the leader is one blow from defeat
        canvas.enemyLeaderHp = 1;
        Campaign.playDuel(canvas, false, "duel won", () -> GameCanvas.state != 54);
        assertEquals(15, GameCanvas.state);
        assertEquals(14, GameCanvas.stageId);
        // the leader's move (4 on stage 13) draws its own 60x100 effect cell (sig4.png from y 10),
        // not move 2's 34x60 one; drawn off screen, as the result page draws no fighter
        assertEquals(4, canvas.levelIndex);
        canvas.commandMode = 4;
        canvas.rightFighter.cycle = 2;
        canvas.rightFighter.rightFrame = 0;
        Image image = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        canvas.rightFighter.draw(image.getGraphics());
        int[] drawn = new int[1];
        image.getRGB(drawn, 0, 1, 40, 20, 1, 1);
        assertEquals(ImageIO.read(EndingTest.class.getResource("/mo.pak/sig4.png")).getRGB(0, 0), drawn[0]);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(120);
        // the ending draws the scene picture
        GameHost.waitFor("scene picture", 10000, () -> canvas.backImage != null);
        GameHost.press(GameHost.FIRE);
        assertTrue(canvas.confirmQuit);
        GameHost.waitFor("ending text", 10000, () -> canvas.introText.startsWith("召唤者萨菲洛斯在战斗之后失踪了"));
        assertEquals(120, GameCanvas.state);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(101);
        assertEquals(1, GameCanvas.stageId);
    }
}
