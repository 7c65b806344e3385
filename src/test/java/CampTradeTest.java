/*
 * Checks the money rules of recruiting and the shop with key presses. The tests run in name order
 * and carry over state: a leaves money at 470 and troops at 130 on the recruit page, b keeps
 * working on that page, and c sets money to 1000 and opens the shop. quantity is the pending
 * amount, and key 5 first asks for confirmation and then applies it.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Jobs 15 and 16: recruiting troops and the shop, with their money rules
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CampTradeTest
{
    @Test
    public void a_recruitMovesMoneyIntoTroops()
    {
        GameCanvas canvas = CampMapTest.toMap();
        GameCanvas.stageId = 2;
        canvas.money = 500;
        GameHost.press(53);
        GameHost.press(56);
        GameHost.press(53);
        assertEquals(4, GameCanvas.screenState);
        // The tens digit, up three
        GameHost.press(52);
        GameHost.press(56, 3);
        assertEquals(30, GameCanvas.quantity);
        GameHost.press(53);
        assertTrue(GameCanvas.confirmPending);
        GameHost.press(53);
        // Recruiting costs 1 money per troop: 500 − 30 = 470, and troops go from 100 to 130.
        assertEquals(470, canvas.money);
        assertEquals(130, canvas.troopCount);
    }

    @Test
    public void b_recruitStaysWithinMoneyAndCapsTroopsAt9999()
    {
        GameCanvas canvas = GameHost.start();
        // The hundreds digit stops at what the money pays
        GameHost.press(52);
        GameHost.press(56, 6);
        // With 470 money the hundreds digit stops at 4 (400) however often 8 is pressed; three
        // presses of 2 lower it to 100.
        assertEquals(400, GameCanvas.quantity);
        GameHost.press(50, 3);
        assertEquals(100, GameCanvas.quantity);
        // Past 9999 troops the excess money comes back
        canvas.troopCount = 9950;
        GameHost.press(53);
        // 9950 + 100 would be 10050, so troops stop at 9999. The 51 troops not added are refunded:
        // 470 − 100 + 51 = 421.
        assertEquals(9999, canvas.troopCount);
        assertEquals(470 - 100 + 51, canvas.money);
        GameHost.press(GameHost.SOFT_RIGHT);
        assertEquals(2, GameCanvas.screenState);
    }

    @Test
    public void c_shopBuysWithinMoneyAndSellsBelowZero()
    {
        GameCanvas canvas = GameHost.start();
        canvas.money = 1000;
        GameHost.press(56);
        GameHost.press(53);
        assertEquals(3, GameCanvas.screenState);
        GameHost.press(54);
        // Key 6 selects item 1, which costs 300.
        assertEquals(300, GameCanvas.unitCosts[GameCanvas.selectedUnit]);
        // A fourth would cost 1200: refused
        GameHost.press(56, 5);
        // 1000 pays for three (900); a fourth would need 1200, so quantity stays at 3.
        assertEquals(3, GameCanvas.quantity);
        GameHost.press(53);
        assertTrue(GameCanvas.confirmPending);
        assertEquals(0, GameCanvas.inventory[1]);
        GameHost.press(53);
        assertEquals(3, GameCanvas.inventory[1]);
        // 1000 − 900 = 100 left.
        assertEquals(100, canvas.money);
        // Selling stops at the count held
        GameHost.press(50, 5);
        // Selling goes below zero, but only as far as the 3 held.
        assertEquals(-3, GameCanvas.quantity);
        GameHost.press(53, 2);
        assertEquals(0, GameCanvas.inventory[1]);
        // Selling gives back the full 300 each, so money returns to 1000.
        assertEquals(1000, canvas.money);
        GameHost.press(GameHost.SOFT_RIGHT);
        assertEquals(2, GameCanvas.screenState);
    }
}
