import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends GameState {
    // Language of the GameEngine screens' resources, in the order of Labels.
    public static int localeIndex=0;
    public static final String[] localeDirs={"/ru","/uk","/en"};
    public final void render(Graphics g) {
        g.setColor(0xffffff);
        g.drawString("Loading.",20,40,Graphics.TOP|Graphics.LEFT);
    }
    public final GameState execute() throws Exception {
        // Display loading message
        backgroundColor=0;
        LoadingScreen.refresh();

        // The first frame is timed from the engine's start, so the watchdog does not fire on it.
        LoadingScreen.waitFrame(100);
      	// Start data loading screen
      	return new GameData();

    }
}
