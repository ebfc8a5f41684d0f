import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The map select screen (12), reached from the challenge sub-menu's first entry. */
public class MapSelectTest {

    @Test
    public void theMapSelectScreenMovesBetweenListsAndStartsABattleOnTheChosenMap() {
        final NetworkSession game = ChallengeMenuTest.toMainMenu(11, 1, 2, 0);
        ChallengeMenuTest.toSubMenu(game);
        Phone.press(-1);  // up: entry 0, with no saved map game to resume
        Phone.press(-5);
        Phone.waitForScreen(game, 12);
        ChallengeMenuTest.keyOnMapSelect(game, -2);  // down: the challenge maps
        assertEquals(1, Phone.read(game, "mapGroup"));
        int[][] board = (int[][]) Phone.get(game, "board");
        assertTrue(board[0][9] < 12 && board[9][0] == 12);  // map_1_0's row-wise path
        ChallengeMenuTest.waitForKeys(game);  // ticks that walk the pieces
        assertEquals(10, Phone.read(game, "waveEnemyCount")); // all ten pieces walk the preview
        ChallengeMenuTest.keyOnMapSelect(game, -4);  // right: the next challenge map
        assertEquals(1, Phone.read(game, "mapIndex"));
        assertTrue(board[14][0] < 12 && board[0][9] == 12);  // map_1_1's column-wise path
        ChallengeMenuTest.keyOnMapSelect(game, -2);  // no user maps: down wraps to the story maps,
        assertEquals(0, Phone.read(game, "mapGroup"));
        assertEquals(0, Phone.read(game, "mapIndex")); // where map 2 is past the one map
        ChallengeMenuTest.keyOnMapSelect(game, -1);  // up: the challenge maps again
        assertEquals(1, Phone.read(game, "mapGroup"));
        ChallengeMenuTest.keyOnMapSelect(game, -3);  // left from the first map wraps to the last
        assertEquals(1, Phone.read(game, "mapIndex"));
        ChallengeMenuTest.keyOnMapSelect(game, -5);
        Phone.waitForScreen(game, 16);
        assertEquals(1, Phone.read(game, "gameType"));
        assertEquals(15, Phone.read(game, "stageTotal")); // custom_data_1's stages
    }
}
