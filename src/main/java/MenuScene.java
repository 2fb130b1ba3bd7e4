import javax.microedition.lcdui.Graphics;

/**
 * Main menu screen. Loops animating the menu and handles input
 * until an item is chosen, then returns the matching next scene.
 */
public final class MenuScene extends GameState {

    /**
     * Volatile because the input thread sets it to 1 while nextState polls it.
     */
    private volatile int state;
    private int selectedIndex;
    private MusicPlayer music;

    /** Sound label prefix, ON value, and OFF value */
    public static final String[] soundLabels = {"SOUND", "(ON)", "(OFF)"};

    /** Selectable menu items: start game, view rankings, view help, toggle sound, exit */
    public static final String[] menuItems = {"START", "RANKING", "HELP",
            "SOUND" + soundLabels[1], "EXIT"};

    // ---- Rendering ----

    /**
     * Renders the menu screen — background and 5 menu items with
     * highlight on the currently selected index.
     */
    public final void paint(Graphics g) {
        GameData.menuSheet.drawBackground(g);
        GameData.menuSheet.drawFrame(g, 0);

        for (int j = 0; j < 5; j++) {
            paintItem(g, j,
                    GameData.menuSheet.getX(2),
                    GameData.menuSheet.getY(2) + j * (1 + GameData.menuSheet.getHeight(2) + 1),
                    selectedIndex == j);
        }
    }

    /**
     * Paints a single menu item with highlighting for the selected one.
     */
    public final void paintItem(Graphics g, int idx, int lx, int ly, boolean isSelected) {
        int fi = isSelected ? 3 : 2;
        GameData.menuSheet.drawFrameAt(g, fi, lx, ly);
        g.setColor(isSelected ? 0xFFFF00 : 0xFFFFFF);
        String label = menuItems[idx];
        int tx = lx + (GameData.menuSheet.getWidth(3) - getFont().stringWidth(label)) / 2;
        // Centres the font height in element 3's height, then shifts down by 7 minus 1 pixel.
        int ty = 7 + ly + (GameData.menuSheet.getHeight(3) - getFont().getHeight()) / 2 - 1;
        g.drawString(label, tx, ty, Graphics.LEFT | Graphics.TOP);
    }

    // ---- Input ----

    /**
     * Handles keyboard/D-pad input for menu navigation.
     * Up/Down moves selection, Fire (action 8) triggers state transition,
     * key 42 toggles sound.
     */
    public final void keyPressed(int key, int action) {
        if (key == 42) {
            MusicPlayer.setMuted(!MusicPlayer.isMuted());
            // The label is rebuilt after toggling so it shows the mute state now in effect.
            menuItems[3] = soundLabels[0] + (MusicPlayer.isMuted()
                    ? soundLabels[2] : soundLabels[1]);
            return;
        }
        if ((action == 1) || (action == 2)) {
            // Up wraps from item 0 to item 4; down below wraps from 4 back to 0.
            selectedIndex = (selectedIndex > 0) ? selectedIndex - 1 : 4;
            repaintCanvas();
        } else if ((action == 6) || (action == 5)) {
            selectedIndex = (selectedIndex < 4) ? selectedIndex + 1 : 0;
            repaintCanvas();
        } else if (action == 8) {
            // The sound item toggles in place and keeps the menu open instead of setting state.
            if (selectedIndex == 3) {
                MusicPlayer.setMuted(!MusicPlayer.isMuted());
                menuItems[3] = soundLabels[0] + (MusicPlayer.isMuted()
                        ? soundLabels[2] : soundLabels[1]);
                repaintCanvas();
            } else {
                state = 1;
            }
        }
    }

    // ---- Scene loop ----

    /**
     * Main state machine for the menu. If the user selects an item,
     * returns the corresponding next scene, or null for exit.
     */
    public final GameState nextState() throws Exception {
        menuItems[3] = soundLabels[0] + (MusicPlayer.isMuted()
                ? soundLabels[2] : soundLabels[1]);
        repaintCanvas();
        music = GameData.music;
        music.play(0);

        while (true) {
            // Reset on every pass so the loop waits for a fresh choice; case 3 only breaks, so the
            // loop repeats.
            state = 0;
            while (state != 1) {
                GameData.menuSheet.advanceScroll();
                syncFrame(100L);
            }
            switch (selectedIndex) {
                case 0:
                    return new MainMenuScreen();
                case 1:
                    return new RankingState();
                case 2:
                    return new HelpState();
                case 3:
                    break;
                case 4:
                    // A null next state is returned for EXIT.
                    return null;
                default:
                    break;
            }
        }
    }
}
