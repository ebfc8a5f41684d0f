import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Entry point. Creates and owns the single NetworkSession instance.
 */
public class Midlet extends MIDlet {

    NetworkSession canvas;

    int state;

    public void startApp() {
        // Only the first start builds the session; later starts after a pause show the same
        // instance again, so its state survives.
        if (canvas == null) {
            canvas = new NetworkSession(this);
            Display.getDisplay(this).setCurrent(canvas);
        } else {

            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    public void pauseApp() {
        // Sends a release of keyNone to the session on pause, so no key stays held while the app
        // is paused, and pauses a battle as hiding the canvas does.
        canvas.keyReleased(Constants.keyNone);
        canvas.pauseGame();
    }

    public void destroyApp(boolean unconditional) { }

    public void clearCanvas() {
    }
}
