import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

// Steps of the campaign that the story, duel and ending tests share
public class Campaign
{
    static final int[] ORDER_KEYS = {49, 52, 55, 51, 54, 57};

    // On the map, 5 on the current town: its script's message box, then (any key) the army battle
    static void scriptToBattle(GameCanvas canvas)
    {
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(14);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(11);
    }

    // The precondition of an army win: the enemy's troops are gone once the battle has loaded
    static void winArmy(GameCanvas canvas, int next)
    {
        GameHost.waitFor("battle loaded", 60000, () -> canvas.inBattle);
        canvas.enemyTroops = 0;
        GameHost.waitForState(next);
    }

    // After an army win on a duel stage: the duel script's box, then any key starts the duel
    static void toDuel(GameCanvas canvas, String message)
    {
        winArmy(canvas, 14);
        assertEquals(message, text(canvas));
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(54);
        GameHost.waitFor("duel loaded", 60000, () -> canvas.loaded);
    }

    static String text(GameCanvas canvas)
    {
        String s = "";
        for (int i = 0; i < canvas.messageBox.labels.length; i++)
        {
            s += canvas.messageBox.labels[i];
        }
        return s;
    }

    // Presses the key of each order as it reaches the judgement box (or none), until done
    static void playDuel(GameCanvas canvas, boolean hit, String what, BooleanSupplier done)
    {
        int[] slot = {-1};
        GameHost.waitFor(what, 60000, () -> {
            if (hit && canvas.orderIconX > 96 && canvas.commandTimer != slot[0])
            {
                slot[0] = canvas.commandTimer;
                GameHost.press(ORDER_KEYS[canvas.orderKind]);
            }
            return done.getAsBoolean();
        });
    }
}
