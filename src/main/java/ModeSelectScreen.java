/*
 * Runs a three-entry menu over a diagonally scrolling tiled background, with every sprite cut from
 * Game.spriteSheet. execute animates the scroll until onKey records a fire press, then acts on the
 * highlighted entry. The first two entries copy a saved track and car from Game's slot fields,
 * adjust rival data with prepareRound and wait four seconds before returning a LevelScene. The
 * third returns to MenuScreen, and the * key toggles music mute at any time.
 */
import javax.microedition.lcdui.Graphics;

public final class ModeSelectScreen extends GameEngine {

    /**
     * Highlighted entry, kept in 0..2 by the wrap-around in onKey.
     */
    private int selected;
    private volatile int scrollX;
    private volatile int scrollY;
    /**
     * Set to 1 by a fire press. It is volatile so that the polling loop in execute sees the write
     * made in onKey.
     */
    private volatile int stopFlag;

    public ModeSelectScreen() {
    }

    public final void paint(Graphics g) {
        // Draws an 11x11 grid of 24 px tiles shifted left and up by the scroll offsets. Because
        // each offset stays in 0..24, the grid covers at least 240x240 pixels from the origin.
        for (int i = 0; i < 11; i++) {
            for (int k = 0; k < 11; k++) {
                drawSprite(g, 0, k * 24 - scrollX, i * 24 - scrollY);
            }
        }

        drawSprite(g, 1, 0, 0);
        drawSprite(g, 2, 60, 12);

        // Each row draws a bar, an icon and a label. The highlighted row swaps in sprites 4, 12
        // and 8 (or 10) for the plain 3, 11 and 7 (or 9); the last row uses only a bar and label,
        // 4 and 5 against 3 and 6.
        if (selected == 0) {
            drawSprite(g, 4, 18, 35);
            drawSprite(g, 12, 40, 37);
            drawSprite(g, 8, 75, 37);
        } else {
            drawSprite(g, 3, 18, 35);
            drawSprite(g, 11, 40, 37);
            drawSprite(g, 7, 75, 37);
        }

        if (selected == 1) {
            drawSprite(g, 4, 18, 60);
            drawSprite(g, 12, 40, 62);
            drawSprite(g, 10, 75, 62);
        } else {
            drawSprite(g, 3, 18, 60);
            drawSprite(g, 11, 40, 62);
            drawSprite(g, 9, 75, 62);
        }

        if (selected == 2) {
            drawSprite(g, 4, 18, 90);
            drawSprite(g, 5, 31, 92);
        } else {
            drawSprite(g, 3, 18, 90);
            drawSprite(g, 6, 31, 92);
        }
    }

    /**
     * Draws the region (left, top, right, bottom) of Game.spriteSheet at (x, y); right and bottom
     * act as width and height. The clip limits drawing to that box while the whole sheet is offset
     * so the region lands on (x, y). For sprite 0 the sheet is drawn at (x - 144, y - 198) through
     * a 24x24 clip. An unknown id leaves a zero-size clip and draws nothing, and the clip is then
     * reset to 128x128 at the origin.
     */
    public final void drawSprite(Graphics g, int sprite, int x, int y) {
        int right = 0;
        int bottom = 0;
        int top = 0;
        int left = 0;
        switch (sprite) {
            default:
                break;

            case 0:
                left = 144;
                top = 198;
                bottom = 24;
                right = 24;
                break;

            case 1:
                left = 132;
                top = 0;
                right = 128;
                bottom = 28;
                break;

            case 2:
                left = 198;
                top = 120;
                right = 66;
                bottom = 13;
                break;

            case 3:
                left = 0;
                top = 30;
                right = 92;
                bottom = 18;
                break;

            case 4:
                left = 96;
                top = 30;
                right = 92;
                bottom = 18;
                break;

            case 5:
                left = 132;
                top = 138;
                right = 66;
                bottom = 13;
                break;

            case 6:
                left = 198;
                top = 138;
                right = 66;
                bottom = 13;
                break;

            case 7:
                left = 0;
                top = 48;
                right = 18;
                bottom = 13;
                break;

            case 8:
                left = 0;
                top = 66;
                right = 18;
                bottom = 13;
                break;

            case 9:
                left = 18;
                top = 48;
                right = 18;
                bottom = 13;
                break;

            case 10:
                left = 18;
                top = 66;
                right = 18;
                bottom = 13;
                break;

            case 11:
                left = 54;
                top = 48;
                right = 30;
                bottom = 13;
                break;

            case 12:
                left = 54;
                top = 66;
                right = 30;
                bottom = 13;
                break;
        }
        g.setClip(x, y, right, bottom);
        g.drawImage(Game.spriteSheet, x - left, y - top, 20);
        g.setClip(0, 0, 128, 128);
    }

    public final void onKey(int keyCode, int action) {
        // keyCode 42 is checked before the action switch, so * toggles mute even though
        // getGameAction maps it to 0.
        if (keyCode == 42) {
            MusicPlayer.setMuted(!MusicPlayer.isMuted());
            return;
        }
        switch (action) {
            case 0:
            case 3:
            case 4:
            case 7:
            default:
                break;

            // Up or left moves the highlight up, wrapping from 0 to 2. Down or right wraps from 2
            // to 0.
            case 1:
            case 2:
                if (selected <= 0) {
                    selected = 2;
                } else {
                    selected--;
                }
                GameEngine.canvas.repaint();
                break;

            case 5:
            case 6:
                if (selected >= 2) {
                    selected = 0;
                } else {
                    selected++;
                }
                GameEngine.canvas.repaint();
                break;

            case 8:
                // This only ends the waiting loop in execute, which then acts on selected.
                stopFlag = 1;
                break;
        }
    }

    public final GameEngine execute()
            throws Exception {
        GameEngine.repaintCanvas();
        // If no case returns, the outer loop clears stopFlag and waits again.
        while (true) {
            stopFlag = 0;
            while (stopFlag != 1) {
                // Each offset counts from 0 to 24 and then resets, one step per throttle(100)
                // call. Since the tiles are identical and 24 px wide, offsets 24 and 0 give the
                // same picture.
                if (scrollX >= 24) {
                    scrollX = 0;
                } else {
                    scrollX++;
                }
                if (scrollY >= 24) {
                    scrollY = 0;
                } else {
                    scrollY++;
                }
                GameEngine.throttle(100L);
            }
            switch (selected) {
                case 0:
                    // The Game fields must be set before prepareRound, which reads
                    // Game.selectedCar.
                    Game.currentTrack = Game.slot1Level;
                    Game.mode = 0;
                    Game.selectedCar = Game.slot1Car;
                    prepareRound();
                    GameEngine.sleep(4000L);
                    return new LevelScene();

                case 1:
                    Game.currentTrack = Game.slot2Level;
                    Game.mode = 0;
                    Game.selectedCar = Game.slot2Car;
                    prepareRound();
                    GameEngine.sleep(4000L);
                    return new LevelScene();

                case 2:
                    return new MenuScreen();

                default:
                    continue;
            }
        }
    }

    /**
     * Fills rivals[0..3] in ascending order with the indices 0..4 other than
     * Game.selectedCar. For example, 2 gives 0,1,3,4. If selectedCar is outside 0..4, all five are
     * written. It then lowers speeds for every other index by randomInRange(5, 15).
     */
    public final void prepareRound() {
        int i = 0;
        for (int k = 0; k < 5; k++) {
            if (k != Game.selectedCar) {
                Game.rivals[i] = k;
                i++;
            }
        }

        // Speeds are lowered in place and nothing here restores them, so each round prepared
        // lowers the rivals' speeds again.
        for (int j = 0; j < 5; j++) {
            if (j != Game.selectedCar) {
                Game.speeds[j] -= GameEngine.randomInRange(5, 15);
            }
        }

    }
}
