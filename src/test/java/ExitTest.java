/*
 * Checks that key -7 closes the exit prompt and key -6 ends the MIDlet. Before the yes, record 5
 * of "TowerDefence" is overwritten with zeros. Bytes that match the earlier copy afterwards show
 * that exiting wrote the settings back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitAsksThenNoClosesAndYesSavesAndEndsTheMidlet() throws Exception {
        final NetworkSession game = Phone.toMainMenu();
        Phone.press(-1);                       // up to 结束
        Phone.press(-5);
        assertTrue(Screen.texts(game).contains("是否退出应用"));
        Phone.press(-7);                       // no
        assertTrue(!Screen.texts(game).contains("是否退出应用"));

        // the settings record as the game keeps it, then spoilt, so that only a save restores it
        RecordStore store = RecordStore.openRecordStore("TowerDefence", false);
        byte[] settings = store.getRecord(5);
        store.setRecord(5, new byte[116], 0, 116);
        store.closeRecordStore();
        Phone.press(-5);
        assertTrue(Screen.texts(game).contains("是否退出应用"));
        Phone.press(-6);                       // yes
        // The record is read only after the emulator's current MIDlet is no longer the game's
        // Midlet, so the save has finished.
        Phone.waitFor("the MIDlet to end", new Phone.Check() {
            public boolean done() {
                return !(MIDletBridge.getCurrentMIDlet() instanceof Midlet);
            }
        });
        store = RecordStore.openRecordStore("TowerDefence", false);
        assertArrayEquals(settings, store.getRecord(5));
        store.closeRecordStore();
    }
}
