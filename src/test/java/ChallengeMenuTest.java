import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The main menu's challenge row, locked until the story is cleared; with the helpers the
 * challenge tests share.
 */
public class ChallengeMenuTest {

    @Test
    public void theChallengeRowIsLockedUntilTheStoryIsCleared() {
        NetworkSession game = toMainMenu(10, 9, 0, 0);
        Phone.press(-2);
        Phone.press(-5);
        assertEquals(5, Phone.read(game, "dialogState"));
        assertEquals(5, game.currentMode);
        Phone.press(-7);
        assertEquals(0, Phone.read(game, "dialogState"));
    }

    /** From the main menu's first row down to 挑战模式 and into the challenge sub-menu (11). */
    static void toSubMenu(NetworkSession game) {
        Phone.press(-2);
        Phone.press(-5);
        Phone.waitForScreen(game, 11);
    }

    /** Keys on the map select screen count only once its throttle has run out. */
    static void keyOnMapSelect(final NetworkSession game, int key) {
        waitForKeys(game);
        Phone.press(key);
        Phone.waitFor("the map to load", new Phone.Check() {
            public boolean done() {
                return Phone.read(game, "tickCounter") <= 5 && Phone.read(game, "loadProgress") == 100
                        || game.currentMode != 12;
            }
        });
    }

    /** Waits out the map select screen's throttle: the ticks that count it also walk the pieces. */
    static void waitForKeys(final NetworkSession game) {
        Phone.waitFor("the map select screen to take keys", new Phone.Check() {
            public boolean done() {
                return Phone.read(game, "tickCounter") > 5;
            }
        });
    }

    /**
     * Starts the game with the given progress in its settings record (record 5 of "TowerDefence",
     * read again when the title loads) and goes to the main menu.
     */
    static NetworkSession toMainMenu(int chapter, int stageCount, int customMapCount, int mapGameSaved) {
        NetworkSession game = Phone.start();
        Phone.waitForSettings();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(0);
            out.writeInt(chapter);
            out.writeInt(stageCount);
            out.writeInt(customMapCount);
            out.writeInt(0);
            out.writeInt(mapGameSaved);
            out.write(new byte[116 - 24]);
            RecordStore store = RecordStore.openRecordStore("TowerDefence", true);
            store.setRecord(5, bytes.toByteArray(), 0, 116);
            store.closeRecordStore();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Phone.waitForScreen(game, 4);
        Phone.press('5');
        Phone.waitForScreen(game, 5);
        return game;
    }

}
