import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** A saved game on a user map resumes on that map with its towers. */
public class UserMapResumeTest {

    @Test
    public void aSavedGameOnAUserMapResumesWithItsTowers() throws Exception {
        NetworkSession game = ChallengeMenuTest.toMainMenu(11, 0, 0, 1);  // a saved map game
        // User map 0 as saveMap writes it: shown once, gate (2,-1), exit (2,20), columns 1-2 path
        int[] map = new int[406];
        map[1] = 1;
        map[2] = 2;
        map[3] = -1;
        map[4] = 2;
        map[5] = 20;
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 20; y++) {
                map[6 + x * 20 + y] = x == 1 || x == 2 ? 0 : 12;
            }
        }
        store("td_usemapa", 0, map);
        // The map game's save (record 6): list 2 map 0, stage 1, HP 3/100, 50 gold, one arrow
        // tower of level 1 at cell (5,5), time limit 300
        store("TowerDefence", 6, new int[] {2, 0, 1, 3, 100, 50, 0, 0, 0, 0, 0, 0, 0, 1,
                1 << 3 | 88 << 6 | 88 << 15, 300});
        ChallengeMenuTest.toSubMenu(game);
        Phone.press(-1);  // up: continue the map game
        Phone.press(-5);
        Phone.waitForScreen(game, 16);
        int[][] board = (int[][]) Phone.get(game, "board");
        assertEquals(51, board[5][5]);
        assertTrue(board[1][5] < 12 && board[2][5] < 12 && board[3][5] == 12);
        assertEquals(1, Phone.read(game, "towerCount"));
        assertEquals(50, Phone.read(game, "gold"));
    }

    static void store(String name, int id, int[] ints) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < ints.length; i++) {
            out.writeInt(ints[i]);
        }
        RecordStore store = RecordStore.openRecordStore(name, true);
        if (id == 0) {
            store.addRecord(bytes.toByteArray(), 0, bytes.size());
        } else {
            store.setRecord(id, bytes.toByteArray(), 0, bytes.size());
        }
        store.closeRecordStore();
    }

}
