/*
 * Checks that the "TowerDefence" record store outlives a restart of the MIDlet, with Phone
 * switched to record stores kept on disk. Each test first deletes any stored file, then drives the
 * game by key presses or sets the canvas's fields by reflection. It closes the MIDlet, starts it
 * again and reads the same fields back from the new canvas. After each test the MIDlet is switched
 * off so its ticks cannot run into the next test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The record store "TowerDefence" kept on disk between two starts of the MIDlet. */
public class SaveTest {

    private NetworkSession game;

    @Before
    public void noStoreYet() {
        // Phone.rms is static and is not set back here, so later starts in this JVM also keep
        // their stores on disk.
        Phone.rms = "file";
        // listFiles gives null while the folder does not exist yet, and the loop's null check then
        // skips the deletes.
        File[] suites = new File("target/phone/.microemulator").listFiles();   // pom.xml's user.home
        for (int i = 0; suites != null && i < suites.length; i++) {
            new File(suites[i], "TowerDefence.rs").delete();
        }
    }

    @After
    public void switchOff() {
        // game stays null when a test fails before its first start, and then there is nothing to
        // close.
        if (game != null) {
            Phone.close(game);
        }
    }

    private void toMainMenu() {
        game = Phone.toMainMenu();
    }

    private void restart() {
        // The old canvas is kept so the test can check that the restart built a new one, which
        // means values read afterwards came back through the store.
        NetworkSession before = game;
        Phone.close(game);
        toMainMenu();
        assertNotSame(before, game);
    }

    private Object get(String name) {
        return Phone.get(game, name);
    }

    private void set(String name, Object value) {
        Phone.set(game, name, value);
    }

    @Test
    public void aFirstStartCreatesTheStoreWithItsDefaults() throws Exception {
        game = Phone.start();
        Phone.waitForScreen(game, 4);   // the title, before the membership check counts a start
        assertTrue("first run", game.active);
        RecordStore store = RecordStore.openRecordStore("TowerDefence", false);
        // The first start writes all six records before any key is pressed, so they already exist
        // at the title.
        assertEquals(6, store.getNumRecords());
        assertEquals("00000000", new String(store.getRecord(1)));
        assertEquals("2", new String(store.getRecord(3)));   // free plays left
        assertEquals("0", new String(store.getRecord(4)));   // sound on
        assertEquals(116, store.getRecordSize(5));
        assertEquals(624, store.getRecordSize(6));
        store.closeRecordStore();
    }

    @Test
    public void soundOffChapterAndScoresStayAfterARestart() throws Exception {
        toMainMenu();
        set("chapter", 11);                       // as clearing chapter 10 leaves it
        ((int[]) get("scores"))[0] = 1234;
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-2);
        // Three downs move from the first row to the sound row, and the select key both toggles
        // the setting and saves it.
        Phone.press(-5);                          // 声音 开 -> 关, saved
        assertEquals(1, get("soundOff"));

        restart();
        assertEquals(1, get("soundOff"));
        // The pause gives the menu's loader time to start a tune if it were going to; -1 means
        // none is playing.
        Thread.sleep(500);
        assertEquals("no tune started", -1, game.playingSound);
        assertEquals(11, get("chapter"));
        assertEquals(1234, ((int[]) get("scores"))[0]);
    }

    @Test
    public void aSavedStoryGameContinuesAfterARestart() throws Exception {
        toMainMenu();
        Phone.press(-5);
        Phone.waitForScreen(game, 10);
        Phone.press(-5);                          // 新游戏
        Phone.waitForScreen(game, 14);
        Phone.press(-7);                          // skip the story
        Phone.waitForScreen(game, 15);
        Phone.press(-5);
        Phone.waitForScreen(game, 16);
        // a battle of chapter 1 as a player leaves it after wave 4, saved as startNextWave does
        set("stageIndex", 4);
        set("gold", 321);
        set("baseHp", 2);
        set("researchIndex", 1);
        set("fireResearched", true);
        Unit tower = game.units[0];
        tower.type = 2;
        tower.level = 3;
        // (5 << 4) + 8 = 88 is the middle of cell 5 in 16-pixel cells, and likewise 120 for cell
        // 7.
        tower.x = (5 << 4) + 8;
        tower.y = (7 << 4) + 8;
        set("towerCount", 1);
        game.saveGame(0);

        restart();
        Phone.press(-5);
        Phone.waitForScreen(game, 10);
        Phone.press(-1);                          // 继续游戏
        Phone.press(-5);
        Phone.press(-5);                          // resume from the last wave
        Phone.waitForScreen(game, 15);
        Phone.press(-5);
        Phone.waitForScreen(game, 16);
        assertEquals(1, get("chapter"));
        // The save holds wave 4, so play resumes at the wave after it.
        assertEquals(5, get("stageIndex"));       // the next wave
        assertEquals(321, get("gold"));
        assertEquals(2, get("baseHp"));
        assertEquals(1, get("researchIndex"));
        assertEquals(Boolean.TRUE, get("fireResearched"));
        assertEquals(1, get("towerCount"));
        tower = game.units[0];
        assertEquals(2, tower.type);
        assertEquals(3, tower.level);
        assertEquals((5 << 4) + 8, tower.x);
        assertEquals((7 << 4) + 8, tower.y);
        // Restoring the tower also marks its cell (5,7) on the board.
        assertEquals(51, ((int[][]) get("board"))[5][7]);
    }
}
