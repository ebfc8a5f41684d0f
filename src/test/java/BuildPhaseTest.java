/*
 * Tests the chapter 3 build phase: research refused for lack of gold, earth research at index 7
 * bought by key and by soft-key tap for its listed price, and a sale's refund. Every test shares
 * one battle that is set up once, so each test must leave gold, researchIndex and an open dialog
 * as it found them, because JUnit does not fix the order of tests.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class BuildPhaseTest {

    /**
     * Shared by the tests; built once by continueAt(3) and never rebuilt.
     */
    private static Battle b;

    @BeforeClass
    public static void chapterThree() {
        Phone.device = new String[] {"--resizableDevice", "240", "320"};   // for the soft-key tap
        b = Battle.continueAt(3);           // research opens in chapter 3
    }

    @Test
    public void researchIsRefusedWithoutTheGold() {
        int gold = b.get("gold");           // 50, and fire research costs 100
        Phone.press(-7);                    // 菜单
        Phone.press('6');                   // research tab, fire
        Phone.press('5');
        assertEquals(0, b.get("fireResearched"));
        assertEquals(gold, b.get("gold"));
        assertEquals(0, b.get("researchIndex"));
        // The two presses must leave no dialog open, because the next test opens 菜单 from the
        // board.
        Phone.press('0');
        Phone.press('0');
        assertEquals(0, b.get("dialogState"));
    }

    @Test
    public void earthResearchAtIndexSevenTakesItsListedPrice() {
        int[] costs = (int[]) b.value("costs");
        int gold = b.get("gold");
        b.set("researchIndex", 7);
        b.set("gold", 5000);
        Phone.press(-7);                    // 菜单
        Phone.press('6');                   // research tab, fire
        Phone.press('8');
        Phone.press('8');                   // earth
        Phone.press('5');
        assertEquals(1, b.get("earthResearched"));
        // The price comes from the game's own costs table at index 7 and not from a fixed number,
        // so it holds if the table changes.
        assertEquals(5000 - costs[7], b.get("gold"));
        // Cleared so that the second purchase, made by tap, can be seen as the flag turning to 1
        // again.
        Phone.set(b.game, "earthResearched", Boolean.FALSE);
        b.set("researchIndex", 7);
        b.set("gold", 5000);
        Phone.tap(50, 305);                 // clears the message
        Phone.tap(50, 305);                 // the left soft key takes the same price
        b.waitUntil("the tap's purchase", "earthResearched", 1);
        assertEquals(5000 - costs[7], b.get("gold"));
        Phone.press('0');
        Phone.press('0');
        assertEquals(0, b.get("dialogState"));
        b.set("researchIndex", 0);          // as the other tests found it
        b.set("gold", gold);
    }

    @Test
    public void sellingRefundsThreeQuartersAndFreesTheCell() {
        int gold = b.get("gold");
        b.build(8, 2, 1);
        b.build(11, 2, 1);
        // Two choice-1 towers cost 40 together, which is 20 each.
        assertEquals(gold - 40, b.get("gold"));
        assertEquals(52, b.cell(11, 2));
        b.moveTo(8, 2);
        Phone.press('5');                   // the tower menu
        Phone.press('8');                   // sell
        Phone.press('5');
        Phone.press('6');                   // yes
        Phone.press('5');
        // The refund is 15, three quarters of one tower's 20.
        assertEquals(gold - 40 + 15, b.get("gold"));
        assertEquals(12, b.cell(8, 2));
        assertEquals(51, b.cell(11, 2));    // the other tower renumbered
        assertEquals(1, b.get("towerCount"));
    }
}
