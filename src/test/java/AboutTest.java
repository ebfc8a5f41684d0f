/*
 * Presses up twice and selects on the main menu, checks that screen 7 lists the company name and
 * the contact address, then backs out with key -7 to screen 5.
 */
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class AboutTest {

    @Test
    public void aboutShowsTheCompanyAndReturnsToTheMenu() {
        NetworkSession game = Phone.toMainMenu();
        Phone.press(-1);
        Phone.press(-1);                // up past 结束 to 关于
        Phone.press(-5);
        Phone.waitForScreen(game, 7);
        List shown = Screen.texts(game);
        assertTrue(shown.toString(), shown.contains("示例游戏公司") && shown.contains("contact@mail.example"));
        Phone.press(-7);
        Phone.waitForScreen(game, 5);
    }
}
