import javax.microedition.lcdui.Graphics;

/**
 * Shows the five record times over a scrolling tiled background.
 */
public final class ScoreScreen extends GameEngine {

    private volatile int scrollX;
    private volatile int scrollY;
    private volatile int done;

    /**
     * Draws the background tiles, the heading and the five record rows.
     */
    public final void paint(Graphics graphics) {
        // Background tiles
        for (int y = 0; y < 11; ++y) {
            for (int x = 0; x < 11; ++x) {
                drawSprite(graphics, 0, x * 24 - scrollX, y * 24 - scrollY);
            }
        }

        drawSprite(graphics, 1, 0, 0);
        drawSprite(graphics, 2, 60, 12);

        // 5 rows: mode name + formatted time
        graphics.setColor(16777215);
        // Every row shows the same mode name, picked by locale. Locale 2 only moves it from x 8 to
        // x 15. Rows sit at y 34, 53, 72, 91 and 110.
        for (int i = 0; i < 5; ++i) {
            if (LoadingScreen.localeIndex == 2) {
                graphics.drawString(Labels.modeNames[LoadingScreen.localeIndex], 15, 31 + i * 19 + 3, 20);
            } else {
                graphics.drawString(Labels.modeNames[LoadingScreen.localeIndex], 8, 34 + i * 19, 20);
            }
            graphics.drawString((i + 1) + ":  " + formatTime(Game.bestTimes[i]), 53, 31 + i * 19 + 3, 20);
        }
    }

    /**
     * Draws one frame of the sprite sheet by clipping to the frame's
     * rectangle: 0=background cell, 1=title bar, 2=heading.
     */
    public final void drawSprite(Graphics graphics, int frame, int screenX, int screenY) {
        int srcX = 0, srcY = 0, w = 0, h = 0;

        switch (frame) {
            case 0: // background cell (24x24)
                srcX = 144;
                srcY = 198;
                w = 24;
                h = 24;
                break;
            case 1: // title bar
                srcX = 132;
                srcY = 0;
                w = 128;
                h = 28;
                break;
            case 2: // heading
                // This heading frame differs from the one SelectScreen uses.
                srcX = 216;
                srcY = 66;
                w = 48;
                h = 13;
                break;
        }

        graphics.setClip(screenX, screenY, w, h);
        graphics.drawImage(Game.spriteSheet, screenX - srcX, screenY - srcY, 20);
        graphics.setClip(0, 0, 128, 128);
    }

    /**
     * The star key toggles mute; any other key closes the screen.
     */
    public final void onKey(int key, int action) {
        if (key == 42) {
            MusicPlayer.setMuted(!MusicPlayer.isMuted());
            return;
        }
        // Any key other than '*' closes the screen.
        done = 1;
    }

    /**
     * Scrolls the background until a key is pressed, then returns to the menu.
     */
    public final GameEngine execute() throws Exception {
        GameEngine.repaintCanvas();
        GameEngine.repaintCanvas();
        done = 0;
        while (done != 1) {
            scrollX = scrollX >= 24 ? 0 : scrollX + 1;
            scrollY = scrollY >= 24 ? 0 : scrollY + 1;
            GameEngine.repaintCanvas();
            GameEngine.sleep(100);
        }
        return new MenuScreen();
    }

    /**
     * Formats a time value (tenths) as "mm:ss:t".
     */
    public final String formatTime(int tenths) {
        int t = tenths % 10;
        int totalSec = tenths / 10;
        int m = totalSec / 60;
        int s = totalSec % 60;
        String mStr = m < 10 ? "0" + m : "" + m;
        mStr += s < 10 ? ":0" + s : ":" + s;
        mStr += ":" + t;
        return mStr;
    }
    
}
