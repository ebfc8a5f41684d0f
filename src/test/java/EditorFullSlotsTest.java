import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Saving a map with all ten user-map slots in use. */
public class EditorFullSlotsTest {

    @Test
    public void withAllTenSlotsUsedTheEleventhPlaceHasNoRoom() throws Exception {
        NetworkSession game = MapEditorTest.toEditor(10);
        MapEditorTest.drawStraightPathDown();
        for (int i = 0; i < 4; i++) {
            Phone.press(-5);  // to the slot choice
        }
        MapEditorTest.waitForStep(game, 6);
        for (int i = 0; i < 10; i++) {
            Phone.press(-4);  // past the tenth slot
        }
        assertEquals(10, Phone.read(game, "menuIndex2"));
        Phone.press(-5);
        MapEditorTest.waitForStep(game, 7);  // 空间容量不足
        assertEquals(10, Phone.read(game, "userMapCount"));
        Phone.press(-5);
        Phone.waitForScreen(game, 5);
    }
}
