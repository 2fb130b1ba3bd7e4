import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// Base scene handler. Drives the scene loop on a background thread and
// routes the J2ME low-level UI events (paint / key / pointer) to whichever
// scene is current.
public class GameEngine implements Runnable, CommandListener {

	public static Font defaultFont = Font.getDefaultFont();

	private static volatile long lastFrameTime = System.currentTimeMillis();

	public static Display display;
	public static MIDlet midlet;
	public static GameView canvas;
	public static GameEngine currentScene;
	public static GameEngine sharedInstance;

	public static volatile int state;

	public static Command okCommand;
	public static Command cancelCommand;

	public GameEngine nextScene;
	public int backgroundColor;

	// shared PRNG
	private static Random random =
			new Random(System.currentTimeMillis());

	// set by commandAction when the modal dialog has been dismissed
	private static volatile boolean dialogClosed;

	public void onKey(int keyCode, int gameAction) {
	}

	public void onKeyRelease(int keyCode, int gameAction) {
	}

	public void paint(Graphics g) {
	}

	public GameEngine execute() throws Exception {
		return null;
	}

	/** Switches the current Displayable and waits until it is active. */
	public static final void showScreen(Displayable d) {
		// The display switches screens later, not during this call, so poll every 100 ms until the
		// new screen is reported as current.
		display.setCurrent(d);
		while (display.getCurrent() != d) {
			sleep(100L);
		}
	}

	/** Shows a modal message and blocks until the user acknowledges it. */
	public static final void showMessage(String message) {
		showDialog("Information", message, "OK", null);
	}

	/**
	 * Displays a modal form.  If no action is supplied the dialog only ends
	 * when the default option is chosen; otherwise the action runs with the
	 * dialog still on screen.
	 */
	public static final void showDialog(String title, String body, String ok,
			Runnable action) {
		// Remembered so the screen that was showing before the dialog comes back afterwards.
		Displayable previous = display.getCurrent();
		sleep(200L);
		Form form = new Form(title);
		form.append(body);
		if (action == null) {
			form.addCommand(new Command(ok, Command.OK, 1));
			// The shared engine receives the command, and its commandAction sets dialogClosed
			// whatever the command was.
			form.setCommandListener(sharedInstance);
			dialogClosed = false;
			showScreen(form);
			// This blocks the calling thread in 200 ms steps, so it must not run in an event
			// callback that the command itself has to be delivered through.
			while (!dialogClosed) {
				sleep(200L);
			}
		} else {
			// No command is added here, so the form stays up only while the action runs.
			showScreen(form);
			action.run();
		}
		showScreen(previous);
	}

	/** Binds the engine to the MIDlet and creates the shared game view. */
	public static final void init(MIDlet app) {
		display = Display.getDisplay(app);
		midlet = app;
		canvas = new GameView();
		canvas.getWidth();
		currentScene = sharedInstance = new GameEngine();
	}

	public static final int getState() {
		return state;
	}

	public static final void setState(int s) {
		state = s;
	}

	public static final void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// ignore
		}
	}

	/** Handles the watchdog case where one frame took far too long. */
	private void handleLongFrame(long elapsed) {
		// Only a gap over 5000 ms counts. Music is stopped only while the player reports a
		// non-zero play state.
		if (elapsed > 5000L) {
			if (MusicPlayer.current != null
					&& MusicPlayer.current.loopCount != 0) {
				MusicPlayer.stop();
			}
			setState(2);
			setState(1);
		}
	}

	/**
	 * Caps the loop rate: draws the frame, then sleeps for whatever is left
	 * of the target frame time.
	 */
	public static final boolean throttle(long frameMillis) {
		// This measures from the end of the previous throttle, so it includes the work the scene
		// did since then.
		currentScene.handleLongFrame(System.currentTimeMillis() - lastFrameTime);
		repaintCanvas();
		Thread.yield();
		// For example, with frameMillis 100 and 30 ms spent since lastFrameTime, this sleeps 70
		// ms. If the frame is over budget it does not sleep at all.
		long remaining = frameMillis -
				(System.currentTimeMillis() - lastFrameTime);
		if (remaining > 0L) {
			sleep(remaining);
		}
		// The timestamp is taken after sleeping, so the next frame's budget starts here.
		lastFrameTime = System.currentTimeMillis();
		return true;
	}

	public static final void repaintCanvas() {
		canvas.repaint();
		// serviceRepaints waits until the pending paint is done, so the frame is drawn before
		// timing continues.
		canvas.serviceRepaints();
	}

	public final Displayable getCanvas() {
		return canvas;
	}

	public final void showCanvas() {
		if (display.getCurrent() != canvas) {
			showScreen(canvas);
		}
	}

	/**
	 * When no scene is running, starts the scene loop on a new thread with the
	 * entry scene.  Otherwise runs the entry scene chain nested and then
	 * restores the calling scene.
	 */
	public static final void setScene(GameEngine entry) throws Exception {
		// When the shared instance is current, no loop is running. The entry chain then runs on a
		// new thread and this call returns at once.
		if (currentScene == sharedInstance) {
			currentScene = entry;
			new Thread(sharedInstance).start();
			return;
		}

		// Nested case: the chain runs on the caller's thread and returns once a scene returns null
		// or state becomes 0.
		GameEngine previous = currentScene;

		GameEngine scene = entry;
		do {
			scene.showCanvas();
			currentScene = scene;
			scene = scene.execute();
		} while (state != 0 && scene != null);

		previous.showCanvas();
		currentScene = previous;
	}

	/** Background loop that executes the scene chain rooted at currentScene. */
	public final void run() {
		// A non-zero state keeps both scene loops going, and exit sets it back to 0.
		state = 1;
		try {
			GameEngine scene = currentScene;
			do {
				scene.showCanvas();
				currentScene = scene;
				scene = scene.execute();
			} while (state != 0 && scene != null);
			// Marking the shared instance as current lets the next setScene start a fresh thread.
			currentScene = sharedInstance;
		} catch (Throwable t) {
			// Any Throwable, including an exception thrown by a scene's execute, ends here, and
			// exit still follows.
			showMessage("Insufficient memory, program terminated.");
		}
		exit();
	}

	// CommandListener - closes dialogs and forwards their result
	public final void commandAction(Command command, Displayable displayable) {
		if (command == okCommand) {
			// OK and cancel arrive as sentinel key codes, Integer.MIN_VALUE and MIN_VALUE + 1,
			// with game action 0.
			onKey(Integer.MIN_VALUE, 0);
		} else if (command == cancelCommand) {
			onKey(Integer.MIN_VALUE + 1, 0);
		}
		// Any command closes a waiting dialog, including the plain OK command that showDialog
		// creates.
		dialogClosed = true;
	}

	/** Tears down audio and shuts the MIDlet down. */
	public static final void exit() {
		// State is cleared first so that running scene loops stop.
		state = 0;
		MusicPlayer.stop();
		midlet.notifyDestroyed();
	}

	/** Returns a pseudo-random value in the range [min, max). */
	public static final int randomInRange(int min, int max) {
		// max must be greater than min, because an equal pair divides by zero. For example, (5,
		// 15) yields 5 to 14.
		int sample = random.nextInt();
		if (sample < 0) {
			sample = -(sample + 1);
		}
		return min + sample % (max - min);
	}
}
