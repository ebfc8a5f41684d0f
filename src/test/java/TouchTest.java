import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TouchTest {

    @Test
    public void aTapOnTheMainMenusSoftKeyOpensTheRowsScreenAndATapLeavesIt() {
        // the touch handler's soft-key boxes (y 290-320) are laid out for a 240x320 screen
        Phone.device = new String[] {"--resizableDevice", "240", "320"};
        NetworkSession game = Phone.toMainMenu();
        assertTrue(game.getWidth() + "x" + game.getHeight(), game.getHeight() >= 320);
        Phone.press(-2);
        Phone.press(-2);                // rows are chosen by keys; 高分榜
        Phone.tap(50, 305);             // left soft key, as the select key
        Phone.waitForScreen(game, 24);
        Phone.press(-7);                // the send prompt takes keys only: no, the high scores
        Phone.waitForScreen(game, 8);
        Phone.tap(190, 305);            // back
        Phone.waitForScreen(game, 5);
        Phone.press(-2);
        Phone.press(-2);                // 帮助
        Phone.tap(50, 305);
        Phone.waitForScreen(game, 6);
        Phone.tap(190, 305);
        Phone.waitForScreen(game, 5);
        MapEditorTest.openNotice(game);
        Phone.tap(50, 305);
        Phone.waitForScreen(game, 13);
    }
}
