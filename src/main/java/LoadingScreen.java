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

        // On the first call lastFrameTime is still 0, so no pause happens and the watchdog branch
        // runs once.
        LoadingScreen.waitFrame(100);
      	// Start data loading screen
      	return new GameData();

    }
}
