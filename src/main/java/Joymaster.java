/*
 * A MIDlet entry point that sets up the engine in its constructor. On the first startApp, status
 * is still 0, so LoadingScreen is passed to changeState, which starts the engine thread. Later
 * calls only set the status. pauseApp and destroyApp set the PAUSED and EXIT values.
 */
import javax.microedition.midlet.MIDlet;

public class Joymaster extends MIDlet {
    public Joymaster() {
        GameState.init(this);
    }

    public final void startApp() {
        // 0 is EXIT, the status before any start. The setStatus(1) below keeps a resume after a
        // pause from starting a second engine thread.
        if (GameState.getStatus() == 0) {
            try {
                GameState.changeState(new LoadingScreen());

            } catch (Exception e) {
                GameState.showMessage(e.toString());
            }
        }
        GameState.setStatus(1);
    }

    public final void pauseApp() {
        GameState.setStatus(2);
    }

    public final void destroyApp(boolean unconditional) {
        // 0 is EXIT. The state loops in run and changeState stop once the running state returns.
        GameState.setStatus(0); // exit
    }
}
