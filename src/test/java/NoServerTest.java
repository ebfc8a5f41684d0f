import org.junit.Test;

public class NoServerTest {

    @Test
    public void withoutTheServerTheErrorScreensShowAndRetryWorks() {
        NetworkSession game = Phone.start();
        Phone.waitForScreen(game, 4);
        Phone.serverDown();
        Phone.press('5');
        Phone.waitForScreen(game, 30);      // the check failed: retry?
        Phone.serverUp();
        Phone.press(-6);
        Phone.waitForScreen(game, 5);

        Phone.serverDown();
        Phone.press(-2);
        Phone.press(-2);
        Phone.press(-5);
        Phone.waitForScreen(game, 24);
        Phone.press(-6);
        Phone.waitForScreen(game, 28);      // the upload failed
        Phone.press(-5);
        Phone.waitForScreen(game, 5);       // back to the menu: the MIDlet runs on
        Phone.press(-5);
        Phone.waitForScreen(game, 24);
        Phone.press(-7);                    // "no": the high scores, nothing sent
        Phone.waitForScreen(game, 8);
    }
}
