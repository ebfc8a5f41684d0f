import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The membership check at start and the score upload, against stubs/ScoreServer. */
public class NetworkTest {

    @Test
    public void aStartPassesTheCheckAndTheHighScoreRowSendsTheScores() throws Exception {
        NetworkSession game = Phone.toMainMenu();
        // the stand-in refused membership; a fresh store's start is the first of the free ones
        assertEquals("1", new String(RecordStore.openRecordStore("TowerDefence", false).getRecord(3)));

        // as a player's stages leave them: the classic total is slots 0-9, the challenge slot 10
        int[] scores = (int[]) Phone.get(game, "scores");
        scores[0] = 1200;
        scores[9] = 34;
        scores[10] = 56;
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-5);
        Phone.waitForScreen(game, 24);
        Phone.press(-6);
        Phone.waitForScreen(game, 9);
        assertTrue(Phone.serverScores(), Phone.serverScores().contains("1.0.0 1234 56\n"));
    }
}
