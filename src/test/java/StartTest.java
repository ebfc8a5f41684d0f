import org.junit.Test;

public class StartTest {

    @Test
    public void aKeyOnTheTitleOpensTheMainMenu() {
        NetworkSession game = Phone.start();
        Phone.waitForScreen(game, 4);   // through splash and loading to the title
        Phone.press('5');
        Phone.waitForScreen(game, 5);
    }
}
