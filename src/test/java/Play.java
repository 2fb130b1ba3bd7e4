import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator without a window, as the program itself starts, and plays it
 * through the keys of its canvas.
 */
final class Play {
    private Play() {}

    /** Starts Joymaster on a memory record store and waits for the title screen. */
    static void start() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Joymaster"});
        waitFor(SplashScreen.class);
    }

    /**
     * Waits until the engine runs a state of the given class and has had time to reach its key
     * loop, and returns it.
     */
    static <T> T waitFor(Class<T> type) throws InterruptedException {
        T state = within(type, 20000);
        if (state == null) {
            throw new AssertionError("never reached " + type.getName() + ", still at " + GameState.currentState);
        }
        Thread.sleep(400);
        return state;
    }

    private static <T> T within(Class<T> type, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            GameState state = GameState.currentState;
            if (type.isInstance(state)) return type.cast(state);
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Presses and releases the key the device maps to a game action (Canvas.UP, FIRE, ...). */
    static void action(int gameAction) throws InterruptedException {
        key(GameState.canvas.getKeyCode(gameAction));
    }

    static GameCanvas canvas() {
        return (GameCanvas) GameState.canvas;
    }

    /** Presses and releases a key code (Canvas.KEY_STAR, KEY_NUM1, ...). */
    static void key(int keyCode) throws InterruptedException {
        canvas().keyPressed(keyCode);
        Thread.sleep(50);
        canvas().keyReleased(keyCode);
        Thread.sleep(250);
    }
}
