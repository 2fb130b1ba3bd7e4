/*
 * Three-item menu over a scrolling tiled background. onKey moves the selection with wraparound and
 * sets done on FIRE. execute animates the background about every 100 ms until done is set. Items 0
 * and 1 then store currentTrack and selectedCar in save slot 1 or 2, save the whole record and
 * start LevelScene; item 2 returns to MenuScreen. paint picks the highlighted or normal sprite
 * frames from selected.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SelectScreen extends GameEngine {

    /**
     * Stays within 0 to 2 because onKey wraps it.
     */
    private int selected;
    /**
     * The background offset cycles 0 to 24 pixels, one tile's width.
     */
    private volatile int scrollX;
    private volatile int scrollY;
    /**
     * Volatile so that the polling loop in execute sees the value onKey writes.
     */
    private volatile int done;

    /**
     * Draws the selection menu over a scrolling tiled background.
     *
     * @param graphics the graphics context
     */
    public final void paint(Graphics graphics) {
        // Scrolling background tiles
        for (int y = 0; y < 11; ++y) {
            for (int x = 0; x < 11; ++x) {
                // An 11 by 11 grid of 24-pixel tiles spans 264 pixels, so shifting it by up to 24
                // still covers the 128-pixel screen.
                drawSprite(graphics, 0, x * 24 - scrollX, y * 24 - scrollY);
            }
        }

        drawSprite(graphics, 1, 0, 0);
        drawSprite(graphics, 2, 60, 12);

        // Menu item 0
        if (selected == 0) {
            // Highlighted set: row background 4, label 12 and icon 8. The else branch draws the
            // normal frames 3, 11 and 7 at the same positions.
            drawSprite(graphics, 4, 18, 35);
            drawSprite(graphics, 12, 40, 37);
            drawSprite(graphics, 8, 75, 37);
        } else {
            drawSprite(graphics, 3, 18, 35);
            drawSprite(graphics, 11, 40, 37);
            drawSprite(graphics, 7, 75, 37);
        }

        // Menu item 1
        if (selected == 1) {
            drawSprite(graphics, 4, 18, 60);
            drawSprite(graphics, 12, 40, 62);
            drawSprite(graphics, 10, 75, 62);
        } else {
            drawSprite(graphics, 3, 18, 60);
            drawSprite(graphics, 11, 40, 62);
            drawSprite(graphics, 9, 75, 62);
        }

        // Menu item 2
        if (selected == 2) {
            // Item 2 has only a row background and a label, 5 when highlighted and 6 when not.
            drawSprite(graphics, 4, 18, 90);
            drawSprite(graphics, 5, 31, 92);
        } else {
            drawSprite(graphics, 3, 18, 90);
            drawSprite(graphics, 6, 31, 92);
        }
    }

    /**
     * Draws one frame of the sprite sheet by clipping to the frame's
     * rectangle and offsetting the sheet.
     */
    public final void drawSprite(Graphics graphics, int frame, int screenX, int screenY) {
        // An unknown frame leaves w and h at 0, so the clip is empty and nothing is drawn.
        int srcX = 0;
        int srcY = 0;
        int w = 0;
        int h = 0;

        switch (frame) {
            case 0: // background cell (24x24)
                srcX = 144;
                srcY = 198;
                w = 24;
                h = 24;
                break;
            case 1: // Title bar
                srcX = 132;
                srcY = 0;
                w = 128;
                h = 28;
                break;
            case 2: // Heading
                srcX = 186;
                srcY = 48;
                w = 66;
                h = 13;
                break;
            case 3: // Menu item - normal state
                srcX = 0;
                srcY = 30;
                w = 92;
                h = 18;
                break;
            case 4: // Menu item - selected/highlighted state
                srcX = 96;
                srcY = 30;
                w = 92;
                h = 18;
                break;
            case 5: // Menu label icon - highlighted
                srcX = 132;
                srcY = 138;
                w = 66;
                h = 13;
                break;
            case 6: // Menu label icon - normal
                srcX = 198;
                srcY = 138;
                w = 66;
                h = 13;
                break;
            case 7: // Item 0 icon
                srcX = 0;
                srcY = 48;
                w = 18;
                h = 13;
                break;
            case 8: // Item 0 icon - highlighted
                srcX = 0;
                srcY = 66;
                w = 18;
                h = 13;
                break;
            case 9: // Item 1 icon
                srcX = 18;
                srcY = 48;
                w = 18;
                h = 13;
                break;
            case 10: // Item 1 icon - highlighted
                srcX = 18;
                srcY = 66;
                w = 18;
                h = 13;
                break;
            case 11: // Item label
                srcX = 54;
                srcY = 48;
                w = 30;
                h = 13;
                break;
            case 12: // Item label - highlighted
                srcX = 54;
                srcY = 66;
                w = 30;
                h = 13;
                break;
        }

        // Example: frame 0 at (0, 0) draws the sheet at (-144, -198), putting sheet pixel (144,
        // 198) in the screen's top-left corner, clipped to 24 by 24.
        graphics.setClip(screenX, screenY, w, h);
        graphics.drawImage(Game.spriteSheet, screenX - srcX, screenY - srcY, 20);
        graphics.setClip(0, 0, 128, 128);
    }

    public final void onKey(int key, int action) {
        // Key code 42 is the '*' key (Canvas.KEY_STAR); it toggles mute and returns before any
        // game action is handled.
        if (key == 42) {
            MusicPlayer.setMuted(!MusicPlayer.isMuted());
            return;
        }
        switch (action) {
            case Canvas.UP:
            case Canvas.LEFT:
                // Wraps upward: 0 goes to 2. DOWN and RIGHT wrap 2 back to 0.
                selected = selected > 0 ? selected - 1 : 2;
                GameEngine.repaintCanvas();
                break;
            case Canvas.DOWN:
            case Canvas.RIGHT:
                selected = selected >= 2 ? 0 : selected + 1;
                GameEngine.repaintCanvas();
                break;
            case Canvas.FIRE:
                done = 1; 
                break;
        }
    }

    public final GameEngine execute() throws Exception {
        GameEngine.repaintCanvas();
        while (true) {
            // Cleared before each wait so an earlier FIRE does not skip the animation loop.
            done = 0;
            while (done != 1) {
                // Example: 23 becomes 24, then 24 resets to 0.
                scrollX = scrollX >= 24 ? 0 : scrollX + 1;
                scrollY = scrollY >= 24 ? 0 : scrollY + 1;
                GameEngine.repaintCanvas();
                GameEngine.sleep(100);
            }
            // selected is always 0 to 2, so every pass through the loop ends in one of these
            // returns.
            switch (selected) {
                case 0:
                    // Item 0 keeps currentTrack and selectedCar in the first group. Item 1 keeps
                    // them in the second group.
                    Game.slot1Level = Game.currentTrack;
                    Game.slot1Car = Game.selectedCar;
                    // This builds the same layout loadRecord parses. Example: track 2, car 3,
                    // defaults elsewhere gives "2,3,;1,1,;14400,14400,14400,14400,14400,;", which
                    // is 41 bytes, well under the 200-byte read buffer.
                    String payload = "" + Game.slot1Level + "," + Game.slot1Car + ",;" + Game.slot2Level + "," + Game.slot2Car + ",;";
                    // Each best time is followed by a comma, and a final ';' closes the group that
                    // loadRecord reads as group 3.
                    for (int i = 0; i < 5; ++i) {
                        payload = payload + Game.bestTimes[i] + ",";
                    }
                    // The save happens before the level starts, so the chosen slot is stored even
                    // if the level never finishes.
                    Game.saveRecord(payload + ";", "rms");
                    return new LevelScene();
                case 1:
                    Game.slot2Level = Game.currentTrack;
                    Game.slot2Car = Game.selectedCar;
                    // Reuses the payload declared under case 0; a switch block is one scope, so
                    // case 1 assigns it without declaring it again.
                    payload = "" + Game.slot1Level + "," + Game.slot1Car + ",;" + Game.slot2Level + "," + Game.slot2Car + ",;";
                    for (int i = 0; i < 5; ++i) {
                        payload = payload + Game.bestTimes[i] + ",";
                    }
                    Game.saveRecord(payload + ";", "rms");
                    return new LevelScene();
                case 2:
                    return new MenuScreen();
            }
        }
    }
    
}
