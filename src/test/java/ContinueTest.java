/*
 * Writes one save record to the "storex" record store, picks Continue from the main menu and
 * checks that the map (state 98) shows the saved stage, troops, money, cursor, first equipped slot
 * and first item count. The second test runs after it by name order on the same running game. It
 * leaves the map through the pause menu to the title and starts a new story. It then checks that
 * stage, troops, items and equipment are back at their starting values.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Job 4 with a save: Continue reads the record in saveGame's order; a New story afterwards starts empty
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContinueTest
{
    static GameCanvas canvas = GameHost.start();

    @Test
    public void a_continueRestoresTheSavedGame() throws Exception
    {
        // loadMode, stageId, troops, money, chapter, cursor, 3 equipped slots, 18 item counts
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        String[] head = {"2", "4", "350", "1234", "4", "4", "0", "17", "17"};
        for (String s : head)
        {
            out.writeUTF(s);
        }
        for (int i = 0; i < 18; i++)
        {
            // Only item 0 gets a count, so inventory[0] must read 3 after loading.
            out.writeUTF(i == 0 ? "3" : "0");
        }
        RecordStore store = RecordStore.openRecordStore("storex", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();

        // Item 1 of the main menu is Continue; state 98 is the map.
        MainMenuTest.menuItem(1);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(98);
        // Each expected value is the one written in the head above: stage 4, troops 350, money
        // 1234, cursor 4, first equipped slot 0.
        assertEquals(4, GameCanvas.stageId);
        assertEquals(350, canvas.troopCount);
        assertEquals(1234, canvas.money);
        assertEquals(4, GameCanvas.cursor);
        assertEquals(0, GameCanvas.equipIndices[0]);
        assertEquals(3, GameCanvas.inventory[0]);
    }

    @Test
    public void b_newStoryAfterContinueStartsWithNoItems()
    {
        // The pause menu (103) opened from the map has its back-to-title item at index 1, one DOWN
        // from the top.
        GameHost.press(GameHost.SOFT_LEFT);
        GameHost.waitForState(103);
        GameHost.press(GameHost.DOWN);
        GameHost.press(GameHost.FIRE);
        GameHost.waitForState(101);
        MainMenuTest.menuItem(0);
        GameHost.press(GameHost.FIRE);
        // State 125 is the opening of a new story.
        GameHost.waitForState(125);
        assertEquals(1, GameCanvas.stageId);
        assertEquals(100, canvas.troopCount);
        assertEquals(0, GameCanvas.inventory[0]);
        // A new story must clear what Continue loaded: no item count, and slot 0 holds 17, the
        // value the save gave its other two slots.
        assertEquals(17, GameCanvas.equipIndices[0]);
    }
}
