import java.util.Arrays;

import org.junit.Test;

/** User maps whose path runs along the board's last row: the preview's pieces and a battle's enemies walk it. */
public class EdgePathTest {

    @Test
    public void piecesAndEnemiesWalkAPathAlongTheBoardsEdge() throws Exception {
        final NetworkSession game = MapEditorTest.toMainMenu(2);
        // As saveMap writes them, shown once: along the last row from the left edge to the right,
        // and along it from the right edge to columns 10-11, then up them to the top edge
        int[] along = Arrays.copyOf(new int[] {0, 1, -1, 19, 20, 19}, 406);
        int[] turning = Arrays.copyOf(new int[] {0, 1, 20, 19, 11, -1}, 406);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 20; y++) {
                along[6 + x * 20 + y] = y >= 18 ? 0 : 12;
                turning[6 + x * 20 + y] = y >= 18 && x >= 10 || x == 10 || x == 11 ? 0 : 12;
            }
        }
        UserMapResumeTest.store("td_usemapa", 0, along);
        UserMapResumeTest.store("td_usemapb", 0, turning);
        ChallengeMenuTest.toSubMenu(game);
        Phone.press(-1);  // up: the map select entry
        Phone.press(-5);
        Phone.waitForScreen(game, 12);
        ChallengeMenuTest.keyOnMapSelect(game, -2);  // the user's maps
        ChallengeMenuTest.keyOnMapSelect(game, -4);  // the second, which turns up at the edge
        final Props[] enemies = (Props[]) Phone.get(game, "enemies");  // the preview's pieces, then the battle's enemies
        Phone.waitFor("the preview's first piece to turn up from the last row", new Phone.Check() {
            public boolean done() {
                return enemies[0].y < 18 << 4;
            }
        });
        ChallengeMenuTest.keyOnMapSelect(game, -3);  // the first, straight along the last row
        ChallengeMenuTest.keyOnMapSelect(game, -5);
        Battle b = Battle.buildPhase(game);
        Phone.press(-6);  // 开始
        b.waitUntil("the wave", "gameMode", 2);
        final int gap = enemies[0].x - enemies[1].x;
        // a step lost at a cell's edge would leave the second enemy further behind
        Phone.waitFor("the first enemy five cells along the last row, the second as far behind as it set out", new Phone.Check() {
            public boolean done() {
                return enemies[0].x > 5 << 4 && enemies[0].state < 100 && enemies[0].x - enemies[1].x == gap;
            }
        });
    }
}
