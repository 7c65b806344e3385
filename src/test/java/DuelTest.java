import static org.junit.Assert.*;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Jobs 22-24 for the duel: after the army win on a duel stage the leaders fight (state 54)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DuelTest
{
    static GameCanvas canvas = CampMapTest.toMap();

    static int rgb(String path) throws Exception
    {
        return ImageIO.read(DuelTest.class.getResource(path)).getRGB(0, 0) & 0xFFFFFF;
    }

    // Stage 2: the leaders' HPs (60, 60) both fall; the win gives the result, the reward and stage 3
    @Test
    public void a_duelWonGivesResultAndNextStage() throws Exception
    {
        Campaign.scriptToBattle(canvas);
        Campaign.winArmy(canvas, 15);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(98);
        GameHost.press(GameHost.LEFT);
        Campaign.scriptToBattle(canvas);
        Campaign.toDuel(canvas, "敌将：来者何人，报上名来！");
        assertEquals(60, canvas.playerLeaderHp);
        assertEquals(60, canvas.enemyLeaderHp);
        assertEquals(0, canvas.commandMode);
        // the player's fighter (single0.png) on the left, the leader's (single1.png) on the right
        int player = rgb("/single0.png"), leader = rgb("/single.pak/single1.png");
        GameHost.waitFor("both fighters drawn", 5000, () -> {
            BufferedImage frame = GameHost.frame();
            return (frame.getRGB(25, 75) & 0xFFFFFF) == player && (frame.getRGB(GameCanvas.screenWidth - 25, 80) & 0xFFFFFF) == leader;
        });
        int money = canvas.money;
        // the player's fighter strikes first, the leader's strikes back: both HPs fall
        Campaign.playDuel(canvas, true, "the leader strikes back", () -> canvas.playerLeaderHp < 60);
        assertTrue(canvas.enemyLeaderHp < 60 && canvas.playerLeaderHp > 0);
        // precondition of the win, however many hits landed: the leader is one blow from defeat
        canvas.enemyLeaderHp = 1;
        Campaign.playDuel(canvas, true, "duel won", () -> GameCanvas.state != 54);
        assertEquals(15, GameCanvas.state);
        assertTrue(canvas.enemyLeaderHp <= 0);
        assertTrue("the player's HP fell too", canvas.playerLeaderHp < 60 && canvas.playerLeaderHp > 0);
        assertEquals(3, GameCanvas.stageId);
        assertEquals(money + 200, canvas.money);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(98);
    }

    // Stage 4 (100 against 120), no key hit: the leader wins. Each fall of an HP is whole blows of
    // the damage the game has set: attack - defence, raised by the rewards it rolls
    @Test
    public void b_duelLostGivesDefeat()
    {
        GameCanvas.stageId = 4;
        GameHost.press(GameHost.LEFT);
        Campaign.scriptToBattle(canvas);
        Campaign.toDuel(canvas, "敌将：能走到这里，算你有些本事。");
        assertEquals(100, canvas.playerLeaderHp);
        assertEquals(120, canvas.enemyLeaderHp);
        int player = 100, leader = 120, exchanges = 0, mode = 0;
        long end = System.currentTimeMillis() + 40000;
        while (GameCanvas.state == 54 && System.currentTimeMillis() < end)
        {
            int damage = canvas.damage, playerNow = canvas.playerLeaderHp, leaderNow = canvas.enemyLeaderHp;
            assertBlows(player, playerNow, damage);
            assertBlows(leader, leaderNow, damage);
            player = playerNow;
            leader = leaderNow;
            if (canvas.commandMode == 7 && mode != 7)
            {
                exchanges++;
            }
            mode = canvas.commandMode;
            GameHost.sleep(5);
        }
        assertEquals(19, GameCanvas.state);
        assertTrue(exchanges > 1);
        assertTrue(canvas.playerLeaderHp <= 0);
        assertEquals(4, GameCanvas.stageId);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(101);
        assertEquals(1, GameCanvas.stageId);
    }

    // damage is 0 only for a moment, while the player's fighter returns and it is rebuilt
    static void assertBlows(int before, int now, int damage)
    {
        if (now != before && damage > 0)
        {
            assertEquals("blows of " + damage + " (hp " + before + " to " + now + ")", 0, (before - now) % damage);
        }
        assertTrue(now <= before);
    }
}
