import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The challenge sub-menu (screen 11) after the story: its new-game entry starts the 100-stage run. */
public class HundredStageRunTest {

    @Test
    public void afterTheStoryTheSubMenuStartsTheHundredStageRun() {
        final NetworkSession game = ChallengeMenuTest.toMainMenu(11, 10, 0, 0);
        ChallengeMenuTest.toSubMenu(game);
        Phone.press(-5);
        Phone.waitForScreen(game, 16);
        assertEquals(10, Phone.read(game, "mapIndex"));
        assertEquals(0, Phone.read(game, "mapGroup"));
        assertEquals(100, Phone.read(game, "stageTotal"));
        assertEquals(1, Phone.read(game, "challengeStageIndex"));
    }
}
