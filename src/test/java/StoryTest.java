/*
 * Plays a fresh story game's first stage through Battle. It builds one arrow tower, which costs 20
 * of the 50 gold, then starts the wave with the right soft key and waits for the result panel.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoryTest {

    @Test
    public void aNewGameBuildsATowerAndClearsTheFirstWave() {
        Battle b = Battle.newGame();
        assertEquals(1, b.get("stageIndex"));
        assertEquals(50, b.get("gold"));
        b.build(11, 4, 1);                  // an arrow tower beside the path
        assertEquals(51, b.cell(11, 4));
        assertEquals(30, b.get("gold"));
        Phone.press(-6);                    // 开始
        // gameMode 2 is the running wave, and waveResultShown turns 1 when it ends.
        b.waitUntil("the wave", "gameMode", 2);
        b.waitUntil("the wave's end", "waveResultShown", 1);
        assertEquals(0, b.get("enemiesLeft"));
        assertEquals(3, b.get("killCount"));
        assertTrue(b.get("gold") > 30);
        assertTrue(b.get("runScore") > 0);
        Phone.press(-6);                    // the result panel leads to stage 2
        assertEquals(2, b.get("stageIndex"));
    }
}
