/*
 * Checks that the main menu's sound row turns the tune off and on and stores the setting as text
 * in record 4, "1" for off and "0" for on. Starting and closing the player happen on the game's
 * own ticks rather than inside the key press. For that reason waitForTune polls the canvas's
 * player until it reaches the wanted Player state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SoundTest {

    @Test
    public void theSoundRowTurnsTheTuneOffAndOnAndSavesTheSetting() throws Exception {
        final NetworkSession game = Phone.toMainMenu();
        waitForTune(game, Player.STARTED);     // the menu's loader starts /s0.mid
        assertTrue(Screen.texts(game).contains("声音  开"));
        // Three downs move from the first row to 声音.
        for (int i = 0; i < 3; i++) {
            Phone.press(-2);                   // to 声音
        }
        Phone.press(-5);
        waitForTune(game, Player.CLOSED);
        assertTrue(Screen.texts(game).contains("声音  关"));
        assertEquals("1", soundRecord());
        Phone.press(-5);
        waitForTune(game, Player.STARTED);
        assertTrue(Screen.texts(game).contains("声音  开"));
        assertEquals("0", soundRecord());
    }

    private static void waitForTune(final NetworkSession game, final int state) {
        Phone.waitFor("the tune's player in state " + state, new Phone.Check() {
            public boolean done() {
                // The player stays null until the menu's loader has made one.
                return game.player != null && game.player.getState() == state;
            }
        });
    }

    private static String soundRecord() throws Exception {
        RecordStore store = RecordStore.openRecordStore("TowerDefence", false);
        String flag = new String(store.getRecord(4));
        store.closeRecordStore();
        return flag;
    }
}
