import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator without a window, as the program itself starts, and plays it
 * through the keys of its canvas.
 */
final class Play {
    private Play() {}

    /** Starts Joymaster on a memory record store and waits for the title and its music. */
    static void start() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Joymaster"});
        waitFor(SplashScreen.class);
        until(() -> MusicPlayer.current != null);
        Thread.sleep(400);
    }

    /** Starts the game and leaves the title screen for the main menu. */
    static MenuScene startToMenu() throws Exception {
        start();
        action(Canvas.FIRE);
        return waitFor(MenuScene.class);
    }

    /**
     * Waits until the engine runs a state of the given class and has had time to reach its key
     * loop, and returns it.
     */
    static <T> T waitFor(Class<T> type) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!type.isInstance(GameState.currentState)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("never reached " + type.getName() + ", still at " + GameState.currentState);
            }
            Thread.sleep(20);
        }
        Thread.sleep(400);
        return type.cast(GameState.currentState);
    }

    /** From the main menu: START, then a main menu entry (0 championship, 2 single race). */
    static CarSelectScreen toCarSelect(int entry) throws Exception {
        action(Canvas.FIRE);
        waitFor(MainMenuScreen.class);
        choose(entry);
        return waitFor(CarSelectScreen.class);
    }

    /** From the car choice: keeps the car and the track and starts the race. */
    static RaceTrack toRace() throws Exception {
        action(Canvas.FIRE);
        waitFor(TrackScreen.class);
        action(Canvas.FIRE);
        return waitFor(RaceTrack.class);
    }

    /** Ends a race by putting the player past the third lap. */
    static PlayScreen finish(RaceTrack race) throws Exception {
        race.segmentIndex = race.trackLength * 4;
        return waitFor(PlayScreen.class);
    }

    /** Once the race runs, pauses it and picks Main Menu. */
    static void quitRace(Condition running) throws Exception {
        until(running);
        raceKey(Canvas.FIRE);
        raceKey(Canvas.DOWN);
        raceKey(Canvas.FIRE);
        waitFor(MenuScene.class);
    }

    /** Taps a game action's key in a race and waits until the race loop has taken it. */
    static void raceKey(int gameAction) throws Exception {
        action(gameAction);
        until(() -> GameState.keyCode == 0);
    }

    /** On a screen left by any key: '*' keeps it, another key opens the next state. */
    static void anyKeyButStarLeaves(Class<?> screen, Class<?> next) throws Exception {
        paint();
        key(Canvas.KEY_STAR);
        waitFor(screen);
        action(Canvas.LEFT);
        waitFor(next);
    }

    /** Presses DOWN the given number of times, then FIRE. */
    static void choose(int downs) throws InterruptedException {
        for (int i = 0; i < downs; i++) action(Canvas.DOWN);
        action(Canvas.FIRE);
    }

    /** Presses and releases the key the device maps to a game action (Canvas.UP, FIRE, ...). */
    static void action(int gameAction) throws InterruptedException {
        key(GameState.canvas.getKeyCode(gameAction));
    }

    /** Presses and releases a key code (Canvas.KEY_STAR, KEY_NUM1, ...). */
    static void key(int keyCode) throws InterruptedException {
        canvas().keyPressed(keyCode);
        Thread.sleep(50);
        canvas().keyReleased(keyCode);
        Thread.sleep(250);
    }

    /** Taps a game action's key several times at once, for screens that act on the key itself. */
    static void taps(int gameAction, int times) {
        int keyCode = GameState.canvas.getKeyCode(gameAction);
        for (int i = 0; i < times; i++) {
            canvas().keyPressed(keyCode);
            canvas().keyReleased(keyCode);
        }
    }

    /** Presses the key of a game action and keeps it down. */
    static void hold(int gameAction) {
        canvas().keyPressed(GameState.canvas.getKeyCode(gameAction));
    }

    static void release(int gameAction) {
        canvas().keyReleased(GameState.canvas.getKeyCode(gameAction));
    }

    static GameCanvas canvas() {
        return (GameCanvas) GameState.canvas;
    }

    /** Draws the current state into a screen-sized image; unlike the canvas, lets errors out. */
    static void paint() {
        GameState.currentState.render(Image.createImage(176, 220).getGraphics());
    }

    /** Waits up to ten seconds for a condition. */
    static boolean until(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
        return true;
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Reads an int field, private ones included, of a state. */
    static int field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(owner);
    }

    /** Reads record 1 of the "rms" store. */
    static String record() throws Exception {
        RecordStore store = RecordStore.openRecordStore("rms", false);
        try {
            return new String(store.getRecord(1));
        } finally {
            store.closeRecordStore();
        }
    }
}
