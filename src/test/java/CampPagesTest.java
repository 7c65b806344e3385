/*
 * Works the camp's status, equipment and formation pages with keys and reads the results from
 * GameCanvas statics. The status lines are read from heroStatLabels, which the page's paint fills.
 * So assertStatus polls until the joined lines match, instead of checking them once. b and c start
 * from wherever GameHost.start leaves the canvas, and use key 5 to confirm and SOFT_RIGHT to go
 * back.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Jobs 12, 13 and 14: the strategy pages of the camp: status, equipment and formation
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CampPagesTest
{
    // The status page's lines, as its paint writes them
    static void assertStatus(String expected)
    {
        // Joining with | lets a single string name all six lines, with empty text for a free
        // weapon or armour slot.
        GameHost.waitFor("status " + expected, 5000, () -> expected.equals(String.join("|", GameCanvas.heroStatLabels)));
    }

    @Test
    public void a_statusShowsMoneyTroopsAndStats()
    {
        CampMapTest.toMap();
        GameCanvas.stageId = 2;
        GameHost.press(53);
        // From the camp menu, two more presses of 5 reach the status page 7; SOFT_RIGHT goes back
        // to the strategy page 5.
        GameHost.press(53, 2);
        assertEquals(7, GameCanvas.screenState);
        assertStatus("金钱：0|带兵数量：100|攻击力：6|防御：4|武器：|防甲：");
        GameHost.press(GameHost.SOFT_RIGHT);
        assertEquals(5, GameCanvas.screenState);
    }

    @Test
    public void b_equipAndUnequipChangeSlotsCountsAndBonuses()
    {
        GameHost.start();
        // Bought earlier: one 圣堂之剑 (item 2) and one 骨片胸甲 (item 5)
        GameCanvas.inventory[2] = 1;
        GameCanvas.inventory[5] = 1;
        GameHost.press(56);
        GameHost.press(53);
        assertEquals(8, GameCanvas.screenState);
        GameHost.press(54, 2);
        GameHost.press(50);
        // Key 2 here only asks for confirmation; nothing is equipped until 5.
        assertTrue(GameCanvas.confirmPending);
        GameHost.press(53);
        GameHost.press(54, 3);
        GameHost.press(53);
        // equipIndices holds the weapon, armour and third slot; 17 marks an empty slot. Equipping
        // moves the item out of inventory, so both counts drop to 0.
        assertArrayEquals(new byte[] {2, 5, 17}, GameCanvas.equipIndices);
        assertEquals(0, GameCanvas.inventory[2]);
        assertEquals(0, GameCanvas.inventory[5]);
        // An item not held is not equipped
        GameHost.press(52);
        GameHost.press(53);
        // Confirming an item with a count of 0 leaves the armour slot as it was.
        assertEquals(5, GameCanvas.equipIndices[1]);
        GameHost.press(GameHost.SOFT_RIGHT);
        GameHost.press(50);
        GameHost.press(53);
        // The two items raise attack from 6 to 16 and defence from 4 to 12.
        assertStatus("金钱：0|带兵数量：100|攻击力：16|防御：12|武器：圣堂之剑|防甲：骨片胸甲");
        // 8 is unequip mode: 5 takes every item back
        GameHost.press(GameHost.SOFT_RIGHT);
        GameHost.press(56);
        GameHost.press(53);
        GameHost.press(56);
        GameHost.press(53);
        // Unequipping empties every slot and puts each item back into inventory.
        assertArrayEquals(new byte[] {17, 17, 17}, GameCanvas.equipIndices);
        assertEquals(1, GameCanvas.inventory[2]);
        assertEquals(1, GameCanvas.inventory[5]);
        GameHost.press(GameHost.SOFT_RIGHT);
        GameHost.press(50);
        GameHost.press(53);
        assertStatus("金钱：0|带兵数量：100|攻击力：6|防御：4|武器：|防甲：");
        GameHost.press(GameHost.SOFT_RIGHT);
    }

    @Test
    public void c_formationChosenSetsItsAttackAndDefence()
    {
        GameCanvas canvas = GameHost.start();
        GameHost.press(56, 2);
        GameHost.press(53);
        assertEquals(9, GameCanvas.screenState);
        GameHost.press(54);
        GameHost.press(56);
        // Key 6 and then key 8 move the formation cursor to 3.
        assertEquals(3, canvas.formationIndex);
        GameHost.press(53);
        assertTrue(GameCanvas.confirmPending);
        // Formation 3 gives attack 8 and defence 0; formation 0, below, gives 5 and 3.
        assertEquals(8, canvas.attackPower);
        assertEquals(0, canvas.playerDefence);
        GameHost.press(50);
        GameHost.press(52);
        // Moving the cursor clears a pending confirmation.
        assertEquals(0, canvas.formationIndex);
        assertFalse(GameCanvas.confirmPending);
        GameHost.press(53);
        assertTrue(GameCanvas.confirmPending);
        assertEquals(5, canvas.attackPower);
        assertEquals(3, canvas.playerDefence);
        GameHost.press(GameHost.SOFT_RIGHT);
        assertEquals(5, GameCanvas.screenState);
    }
}
