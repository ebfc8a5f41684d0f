import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TargetTest {

    @Test
    public void towersLeaveTargetsOutsideTheirModeAndRange() {
        Battle b = Battle.continueAt(1);
        b.set("gold", 55);
        b.build(11, 4, 3);                  // anti-air beside the path; stage 1 walks on the ground
        b.build(15, 4, 1);                  // an arrow tower five cells off the path, range 3
        assertEquals(0, b.get("gold"));
        Phone.press(-6);
        b.waitUntil("the wave", "gameMode", 2);
        Phone.waitFor("the wave's end, with no shot fired", new Phone.Check() {
            public boolean done() {
                assertEquals(0, b.get("bulletCount"));
                return b.game.gameMode != 2;
            }
        });
        assertEquals(0, b.get("killCount"));
        assertEquals(70, b.get("townHp"));      // all three reached the goal
    }
}
