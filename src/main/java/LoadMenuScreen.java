/*
 * Shows the load menu with two save slots and a way back, and starts a race setup from the chosen
 * slot. keyPressed only changes the selection or sets done, while nextState blocks, polling done
 * every 100 ms and scrolling the menu background meanwhile. For a slot it copies that slot's level
 * and car into GameData, sets mode 0, picks rivals and moves to TrackSelectScene; otherwise it
 * returns to MenuScene.
 */
import javax.microedition.lcdui.Graphics;

public final class LoadMenuScreen extends GameState
{
    public static final String[] labels= new String[] { "SAVE 1", "SAVE 2", "MAIN MENU" };
    private int selected;
    /**
     * Volatile because keyPressed sets it while nextState polls it in a loop.
     */
    private volatile int done;

    public final void paint(final Graphics graphics) {
        GameData.menuSheet.drawBackground(graphics);
        GameData.menuSheet.drawFrame(graphics, 1);
        graphics.setColor(16777215);
        final int titleX = GameData.menuSheet.getX(5);
        final int titleY = GameData.menuSheet.getY(5);
        // The title is centred across frame 5; anchor 20 is TOP|LEFT, so x is the string's left
        // edge.
        graphics.drawString("LOAD GAME", titleX + (GameData.menuSheet.getWidth(5) - GameState.getFont().stringWidth("LOAD GAME")) / 2, titleY + 7 - 1, 20);
        for (int i = 0; i < 3; ++i) {
            final int itemX = GameData.menuSheet.getX(2);
            // Items sit one frame-2 height plus 8 pixels apart; the selected one uses frame 3 and
            // yellow text, the others white.
            final int itemY = GameData.menuSheet.getY(2) + (8 + GameData.menuSheet.getHeight(2)) * i;
            GameData.menuSheet.drawFrameAt(graphics, (this.selected == i) ? 3 : 2, itemX, itemY);
            graphics.setColor((this.selected == i) ? 16776960 : 16777215);
            graphics.drawString(LoadMenuScreen.labels[i], itemX + (GameData.menuSheet.getWidth(2) - GameState.getFont().stringWidth(LoadMenuScreen.labels[i])) / 2, itemY + 7 + (GameData.menuSheet.getHeight(2) - GameState.getFont().getHeight()) / 2 - 1, 20);
        }
    }

    public final void keyPressed(final int keyCode, final int gameAction) {
        if (keyCode == 42) {
            MusicPlayer.setMuted(!MusicPlayer.isMuted());
            return;
        }
        // UP or LEFT moves up, wrapping from 0 to 2; DOWN or RIGHT wraps from 2 to 0.
        if (gameAction == 1 || gameAction == 2) {
            this.selected = ((this.selected > 0) ? (this.selected - 1) : 2);
            GameState.repaintCanvas();
            return;
        }
        if (gameAction == 6 || gameAction == 5) {
            this.selected = ((this.selected < 2) ? (this.selected + 1) : 0);
            GameState.repaintCanvas();
            return;
        }
        if (gameAction == 8) {
            this.done = 1;
        }
    }

    public final GameState nextState() throws Exception {
        GameState.repaintCanvas();
        // Cleared before the loop, so only a FIRE press after this point ends the wait.
        this.done = 0;
        while (this.done != 1) {
            GameData.menuSheet.advanceScroll();
            GameState.syncFrame(100L);
        }
        switch (this.selected) {
            case 0: {
                GameData.level = GameData.slot1Level;
                GameData.mode = 0;
                GameData.selectedIndex = GameData.slot1Car;
                this.pickRivals();
                return new TrackSelectScene();
            }
            case 1: {
                GameData.level = GameData.slot2Level;
                GameData.mode = 0;
                GameData.selectedIndex = GameData.slot2Car;
                this.pickRivals();
                return new TrackSelectScene();
            }
            default: {
                return new MenuScene();
            }
        }
    }

    /**
     * Fills rivals with the four car indices other than the player's, in ascending order. It also
     * lowers each rival's top speed by a random 5 to 15, and that cut adds up each time this runs.
     */
    public final void pickRivals() {
        // rival advances only on non-player indices; with selectedIndex 2, rivals becomes {0, 1,
        // 3, 4}. selectedIndex must be 0 to 4, or a fifth index is written past the end of rivals.
        for (int i = 0, rival = 0; i < 5; ++i) {
            if (i != GameData.selectedIndex) {
                GameData.rivals[rival] = i;
                ++rival;
            }
        }
        for (int j = 0; j < 5; ++j) {
            if (j != GameData.selectedIndex) {
                GameData.speeds[j] -= GameState.randomInt(5, 15);
            }
        }
    }
}
