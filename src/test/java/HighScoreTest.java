/*
 * Writes a settings record with chosen scores before the title loads it. It then opens the high
 * scores from the main menu, declining to send the scores, and checks the classic total and the
 * challenge score that are shown.
 */
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class HighScoreTest {

    @Test
    public void theHighScoresShowTheClassicTotalAndTheChallengeScore() throws Exception {
        final NetworkSession game = Phone.start();
        // the settings record (5) as a player's progress leaves it: chapters 1-3 scored, a challenge score
        Phone.waitForSettings();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0);
        out.writeInt(4);                 // chapter
        for (int i = 0; i < 4; i++) {
            out.writeInt(0);             // stageCount, customMapCount, storySaved, mapGameSaved
        }
        // Slots 0-9 add up to the classic total, 1200 + 3400 + 560 = 5160, and slot 10 is the
        // challenge score 7890.
        int[] scores = {1200, 3400, 560, 0, 0, 0, 0, 0, 0, 0, 7890};
        for (int i = 0; i < 20; i++) {
            out.writeInt(i < scores.length ? scores[i] : 0);
        }
        // Six ints and twenty score ints make 104 bytes, and zeros pad the record out to the 116
        // bytes written.
        out.write(new byte[116 - bytes.size()]);
        RecordStore store = RecordStore.openRecordStore("TowerDefence", false);
        store.setRecord(5, bytes.toByteArray(), 0, 116);
        store.closeRecordStore();

        Phone.waitForScreen(game, 4);   // the title's loader reads the settings
        Phone.press('5');
        Phone.waitForScreen(game, 5);
        Phone.press(-2);
        Phone.press(-2);                // 高分榜
        Phone.press(-5);
        Phone.waitForScreen(game, 24);  // send the scores? no: the high scores
        Phone.press(-7);
        Phone.waitForScreen(game, 8);
        List shown = Screen.texts(game);
        assertTrue(shown.toString(), shown.contains("最高得分") && shown.contains("5160 点"));
        assertTrue(shown.toString(), shown.contains("挑战模式得分记录") && shown.contains("7890 点"));
        Phone.press(-7);
        Phone.waitForScreen(game, 5);
    }
}
