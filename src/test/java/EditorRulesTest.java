import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The editor's own rules for the path it lets a player draw, and its way back from a path step. */
public class EditorRulesTest {

    @Test
    public void aPathBesideItselfIsRefusedAndAStepBackUndoesTheLastStep() throws Exception {
        NetworkSession game = MapEditorTest.toEditor(0);
        Phone.press(-5);  // the gate at (1,0)
        int[] keys = {-2, -2, -2, -2, -4, -4, -4, -4, -1, -1};  // down 4, right 4, up 2: (5,2)
        for (int i = 0; i < keys.length; i++) {
            Phone.press(keys[i]);
        }
        int[][] board = (int[][]) Phone.get(game, "board");
        int[][] before = new int[20][];
        for (int x = 0; x < 20; x++) {
            before[x] = (int[]) board[x].clone();
        }
        Phone.press(-3);  // left would run beside the path it came along: refused
        assertEquals(5, Phone.read(game, "cursorColumn"));
        assertEquals(2, Phone.read(game, "cursorRow"));
        for (int x = 0; x < 20; x++) {
            assertArrayEquals(before[x], board[x]);
        }
        Phone.press(-2);  // back down its own path: the last step is taken back
        assertEquals(3, Phone.read(game, "cursorRow"));
        assertEquals(12, board[5][2]);
        assertEquals(12, board[6][2]);
        assertEquals(1, Phone.read(game, "editorStep"));
        Phone.press(-5);  // to the second gate (step 12), which has no label of its own
        assertEquals(12, Phone.read(game, "editorStep"));
        Phone.press(-7);  // back to the gate choice, not to a step that takes no key
        assertEquals(0, Phone.read(game, "editorStep"));
        Phone.press(-7);
        Phone.waitForScreen(game, 5);
    }
}
