/*
 * Shows the save menu and stores the current level and car into one of two slots. Input and
 * waiting work as in the load menu: keyPressed changes the selection or sets the volatile done
 * flag, and nextState polls it every 100 ms. Choosing a slot updates that slot in GameData,
 * rebuilds the whole record from both slots and the five best times, writes it to the "rms" store
 * and goes to TrackSelectScene; MAIN MENU returns to MenuScene.
 */
import javax.microedition.lcdui.Graphics;

public final class SaveMenuScreen extends GameState
{
    public static final String[] labels= new String[] { "SAVE 1", "SAVE 2", "MAIN MENU" };
    /**
     * 0 is slot 1, 1 is slot 2 and 2 is MAIN MENU, matching labels.
     */
    private int selected;
    private volatile int done;

    public final void paint(final Graphics graphics) {
        GameData.menuSheet.drawBackground(graphics);
        GameData.menuSheet.drawFrame(graphics, 1);
        graphics.setColor(16777215);
        final int titleX = GameData.menuSheet.getX(5);
        final int titleY = GameData.menuSheet.getY(5);
        graphics.drawString("SAVE GAME", titleX + (GameData.menuSheet.getWidth(5) - GameState.getFont().stringWidth("SAVE GAME")) / 2, titleY + 7 - 1, 20);
        for (int i = 0; i < 3; ++i) {
            final int itemX = GameData.menuSheet.getX(2);
            final int itemY = GameData.menuSheet.getY(2) + (8 + GameData.menuSheet.getHeight(2)) * i;
            GameData.menuSheet.drawFrameAt(graphics, (this.selected == i) ? 3 : 2, itemX, itemY);
            graphics.setColor((this.selected == i) ? 16776960 : 16777215);
            graphics.drawString(SaveMenuScreen.labels[i], itemX + (GameData.menuSheet.getWidth(3) - GameState.getFont().stringWidth(SaveMenuScreen.labels[i])) / 2, itemY + 7 + (GameData.menuSheet.getHeight(3) - GameState.getFont().getHeight()) / 2 - 1, 20);
        }
    }

    public final void keyPressed(final int keyCode, final int gameAction) {
        if (keyCode == 42) {
            MusicPlayer.setMuted(!MusicPlayer.isMuted());
            return;
        }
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
        this.done = 0;
        while (this.done != 1) {
            GameData.menuSheet.advanceScroll();
            GameState.syncFrame(100L);
        }
        switch (this.selected) {
            case 0: {
                GameData.slot1Level = GameData.level;
                GameData.slot1Car = GameData.selectedIndex;
                // Both slots are written every time, so the other slot's values must already be in
                // GameData. Example: level 3, car 2 into slot 1 with slot 2 at 1,1 and default
                // times gives "3,2,;1,1,;14400,14400,14400,14400,14400,;".
                String record = GameData.slot1Level + "," + GameData.slot1Car + ",;" + GameData.slot2Level + "," + GameData.slot2Car + ",;";
                for (int i = 0; i < 5; ++i) {
                    record = record + GameData.bestTimes[i] + ",";
                }
                // The final ';' closes the times group so the record matches what loadRecords
                // parses; writeRecord reports no failure, so TrackSelectScene follows either way.
                GameData.writeRecord(record + ";", "rms");
                return new TrackSelectScene();
            }
            case 1: {
                GameData.slot2Level = GameData.level;
                GameData.slot2Car = GameData.selectedIndex;
                String record = GameData.slot1Level + "," + GameData.slot1Car + ",;" + GameData.slot2Level + "," + GameData.slot2Car + ",;";
                for (int j = 0; j < 5; ++j) {
                    record = record + GameData.bestTimes[j] + ",";
                }
                GameData.writeRecord(record + ";", "rms");
                return new TrackSelectScene();
            }
            default: {
                return new MenuScene();
            }
        }
    }
}
