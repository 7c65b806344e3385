import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Which army wins lead to a duel: the stages with a leader (2, 4, 7, 9-13) at their own town, not
// the others and not the repeat battles of towns 3, 5 and 7
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DuelStagesTest
{
    static GameCanvas canvas = CampMapTest.toMap();

    // Stage 9 is past town 7: a repeat battle there, no script, no duel, the stage stays
    @Test
    public void a_repeatBattleHasNoDuel()
    {
        GameCanvas.stageId = 9;
        GameCanvas.cursor = 7;
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(11);
        Campaign.winArmy(canvas, 15);
        assertEquals(9, GameCanvas.stageId);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(98);
    }

    @Test
    public void b_stage8HasNoDuel()
    {
        GameCanvas.stageId = 8;
        GameCanvas.cursor = 8;
        Campaign.scriptToBattle(canvas);
        Campaign.winArmy(canvas, 15);
        assertEquals(9, GameCanvas.stageId);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(98);
    }

    // Stage 7 has its leader, duel art and duel script: its army win leads to the duel
    @Test
    public void c_stage7HasADuel()
    {
        GameCanvas.stageId = 7;
        GameCanvas.cursor = 7;
        Campaign.scriptToBattle(canvas);
        Campaign.toDuel(canvas, "敌将：就让我来会会你！");
        assertEquals(150, canvas.enemyLeaderHp);
        assertEquals(7, GameCanvas.stageId);
    }
}
