import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DefeatTest {

    @Test
    public void enemiesAtTheGoalCostTownHpAndHpZeroIsTheDefeatScreen() {
        Battle b = Battle.continueAt(1);
        b.set("townHp", 20);                // a town already worn down to 20 of 100
        Phone.press(-6);                    // no tower: the first wave walks through
        Phone.waitFor("a leak", new Phone.Check() {
            public boolean done() {
                return b.get("townHp") < 20;
            }
        });
        assertEquals(10, b.get("townHp"));      // stage 1 costs 10 per enemy
        b.waitUntil("the defeat screen", "gameMode", 4);
        assertEquals(16, b.game.currentMode);
        Phone.press(-6);                    // retry
        Phone.waitForScreen(b.game, 2);
        Phone.waitForScreen(b.game, 16);
        b.waitUntil("the build phase", "gameMode", 1);
        assertEquals(100, b.get("townHp"));
        assertEquals(1, b.get("stageIndex"));
    }
}
