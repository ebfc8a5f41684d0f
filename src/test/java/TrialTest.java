/*
 * Checks that a start with the trial used up leads from the title to the membership screen.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrialTest {

    @Test
    public void aStartWithTheTrialUsedUpShowsTheMembershipScreen() {
        NetworkSession game = Phone.start();
        Phone.waitForScreen(game, 4);
        // as the records stand after the counted starts
        game.tickCount = 0;
        game.active = false;
        Phone.press('5');
        Phone.waitForScreen(game, 29);
        assertTrue("the screen's link", game.isMember);
    }
}
