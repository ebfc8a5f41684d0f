import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class HelpTest {

    @Test
    public void helpFromTheMainMenuTurnsItsPagesAndReturnsToTheMenu() {
        NetworkSession game = Phone.toMainMenu();
        for (int i = 0; i < 4; i++) {
            Phone.press(-2);            // to 帮助
        }
        Phone.press(-5);
        Phone.waitForScreen(game, 6);
        List shown = Screen.texts(game);
        assertTrue(shown.toString(), shown.contains("〈游戏描述〉"));
        Phone.press('6');               // next page
        shown = Screen.texts(game);
        assertTrue(shown.toString(), shown.contains("2.4.6.8:移动光标"));
        Phone.press(-2);                // every page fits the screen: scrolling keeps the page
        assertEquals(shown, Screen.texts(game));
        Phone.press('4');
        Phone.press('4');               // back past the first page to the last
        shown = Screen.texts(game);
        assertTrue(shown.toString(), shown.contains("<项目>"));
        Phone.press(-7);
        Phone.waitForScreen(game, 5);
    }
}
