import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest {

    @Test
    public void hidingTheGameInABattlePausesItAndTheRightSoftKeyResumes() {
        final NetworkSession game = Phone.toMainMenu();
        Phone.press(-5);                // 情节模式
        Phone.waitForScreen(game, 10);
        Phone.press(-2);
        Phone.press(-5);                // 新游戏: the story's opening
        Phone.waitForScreen(game, 14);
        Phone.press(-7);                // skip the opening
        Phone.waitForScreen(game, 15);
        Phone.press(-5);                // the chapter's battle
        Phone.waitForScreen(game, 16);

        MIDletBridge.getMIDletAccess().pauseApp();   // what MicroEmulator does when its window is hidden
        Phone.waitForScreen(game, 19);
        assertTrue(Screen.texts(game).contains("暂停"));
        assertEquals(-1, game.playingSound);         // the music stopped
        Phone.press(-5);
        assertEquals(19, game.currentMode);          // only the right soft key resumes
        Phone.press(-7);
        Phone.waitForScreen(game, 16);
        assertEquals(0, game.playingSound);          // and the battle's music plays again
    }
}
