import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The map editor (screen 13) and the user's maps; with the helpers the editor tests share. */
public class MapEditorTest {

    @Test
    public void aMapDrawnAndSavedInTheEditorIsPlayedFromTheMapSelectScreen() throws Exception {
        final NetworkSession game = toEditor(0);
        drawStraightPathDown();
        for (int i = 0; i < 5; i++) {
            Phone.press(-5);  // path done, comes once, plain look, preview, first slot
        }
        waitForStep(game, 8);  // 顺利完成
        assertEquals(1, Phone.read(game, "userMapCount"));
        RecordStore store = RecordStore.openRecordStore("td_usemapa", false);
        assertEquals(1624, store.getRecordSize(1));
        store.closeRecordStore();
        Phone.press(-5);
        Phone.waitForScreen(game, 5);
        ChallengeMenuTest.toSubMenu(game);
        Phone.press(-1);  // up: the map select entry
        Phone.press(-5);
        Phone.waitForScreen(game, 12);
        ChallengeMenuTest.keyOnMapSelect(game, -2);  // no challenge maps: down goes to the user's maps
        assertEquals(2, Phone.read(game, "mapGroup"));
        ChallengeMenuTest.keyOnMapSelect(game, -2);  // and from them down wraps to the story maps
        assertEquals(0, Phone.read(game, "mapGroup"));
        ChallengeMenuTest.keyOnMapSelect(game, -1);  // up from the story maps skips the challenge maps too
        assertEquals(2, Phone.read(game, "mapGroup"));
        ChallengeMenuTest.keyOnMapSelect(game, -5);
        Phone.waitForScreen(game, 16);
        int[][] board = (int[][]) Phone.get(game, "board");
        for (int y = 0; y < 20; y++) {
            assertTrue(board[1][y] < 12 && board[2][y] < 12 && board[3][y] >= 12);
        }
        assertEquals(13, board[0][0]);
        assertEquals(32, Phone.read(game, "originX"));
        assertEquals(-16, Phone.read(game, "originY"));
        assertEquals(320, Phone.read(game, "exitY"));
        assertEquals(0, Phone.read(game, "entryDirection")); // they walk down from the top gate
        assertEquals(3, Phone.read(game, "stageTotal")); // usemap_data's stages
    }

    /** The gate at the first top-edge place, then the path straight down to the bottom edge. */
    static void drawStraightPathDown() {
        Phone.press(-5);
        for (int i = 0; i < 18; i++) {
            Phone.press(-2);
        }
    }

    /**
     * Starts the game with the story cleared and `userMapCount` user maps in its settings record
     * (record 5 of "TowerDefence", read again when the title loads) and opens the editor from the
     * main menu.
     */
    static NetworkSession toEditor(int userMapCount) throws Exception {
        final NetworkSession game = toMainMenu(userMapCount);
        openNotice(game);
        Phone.press(-6);
        Phone.waitForScreen(game, 13);
        return game;
    }

    /** Starts the game with the story cleared and `userMapCount` user maps, and goes to the main menu. */
    static NetworkSession toMainMenu(int userMapCount) throws Exception {
        NetworkSession game = Phone.start();
        Phone.waitForSettings();
        byte[] settings = new byte[116];
        settings[7] = 11;  // chapter
        settings[107] = (byte) userMapCount;
        RecordStore store = RecordStore.openRecordStore("TowerDefence", true);
        store.setRecord(5, settings, 0, 116);
        store.closeRecordStore();
        Phone.waitForScreen(game, 4);
        Phone.press('5');
        Phone.waitForScreen(game, 5);
        return game;
    }

    /** Key 1 on the main menu: the editor's notice (dialog 11). */
    static void openNotice(final NetworkSession game) {
        Phone.press('1');
        Phone.waitFor("the editor's notice", new Phone.Check() {
            public boolean done() {
                return Phone.read(game, "dialogState") == 11;  // ＜地图编辑＞
            }
        });
    }

    /** Waits for the editor to reach a step; the preview (step 5) takes a moment to build. */
    static void waitForStep(final NetworkSession game, final int step) {
        Phone.waitFor("editor step " + step, new Phone.Check() {
            public boolean done() {
                return Phone.read(game, "editorStep") == step;
            }
        });
    }
}
