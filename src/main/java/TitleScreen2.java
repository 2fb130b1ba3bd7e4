/*
 * Runs a four-entry title menu over a scrolling tiled background, with all graphics cut from
 * Game.spriteSheet through drawIcon. onKey moves the highlight with wrap-around, toggles mute on *
 * and sets stopFlag on fire. Until then, execute advances the scroll and repaints around each 100
 * ms sleep. It then sets Game.mode and Game.currentTrack where needed and returns the next scene.
 */
import javax.microedition.lcdui.Graphics;

public final class TitleScreen2 extends GameEngine {

    private int selected;
    private volatile int scrollX;
    private volatile int scrollY;
    private volatile int stopFlag;

    public TitleScreen2() {
    }

    public final void paint(Graphics g) {
        // Rows start at i = 1, so the first tile row lies at y = 24 - scrollY. The 28 px header
        // drawn next covers the top of the screen.
        for (int i = 1; i < 11; i++) {
            for (int k = 0; k < 11; k++) {
                drawIcon(g, 7, k * 24 - scrollX, i * 24 - scrollY);
            }
        }
        drawIcon(g, 8, 0, 0);
        for (int j = 0; j < 4; j++) {
            // Entries sit 25 px apart, starting at y = 30: 30, 55, 80 and 105.
            drawMenuItem(g, j, 30 + j * 25, selected == j);
        }
    }

    /**
     * A selected entry uses bar 6 and label item + 20, and an unselected one uses bar 5 and label
     * item. For item 2 that is label 22 or label 2.
     */
    public final void drawMenuItem(Graphics g, int item, int y, boolean isSelected) {
        if (isSelected) {
            drawIcon(g, 6, 18, y);
            drawIcon(g, item + 20, 31, y + 2);
            return;
        } else {
            drawIcon(g, 5, 18, y);
            drawIcon(g, item, 31, y + 2);
            return;
        }
    }

    /**
     * Uses the same clip-and-offset drawing as ModeSelectScreen.drawSprite, with right and bottom
     * as width and height. Ids with no case, such as 4, draw nothing.
     */
    public final void drawIcon(Graphics g, int icon, int x, int y) {
        int right = 0;
        int bottom = 0;
        int top = 0;
        int left = 0;
        switch (icon) {
            default:
                break;

            case 0:
                left = 66;
                top = 120;
                right = 66;
                bottom = 13;
                break;

            case 1:
                left = 198;
                top = 120;
                right = 66;
                bottom = 13;
                break;

            case 2:
                left = 66;
                top = 138;
                right = 66;
                bottom = 13;
                break;

            case 3:
                left = 198;
                top = 138;
                right = 66;
                bottom = 13;
                break;

            case 5:
                left = 0;
                top = 30;
                right = 92;
                bottom = 18;
                break;

            case 6:
                left = 96;
                top = 30;
                right = 92;
                bottom = 18;
                break;

            case 7:
                left = 144;
                top = 198;
                bottom = 24;
                right = 24;
                break;

            case 8:
                left = 0;
                top = 0;
                right = 128;
                bottom = 28;
                break;

            case 20:
                left = 0;
                top = 120;
                right = 66;
                bottom = 13;
                break;

            case 21:
                left = 132;
                top = 120;
                right = 66;
                bottom = 13;
                break;

            case 22:
                left = 0;
                top = 138;
                right = 66;
                bottom = 13;
                break;

            case 23:
                left = 132;
                top = 138;
                right = 66;
                bottom = 13;
                break;
        }
        g.setClip(x, y, right, bottom);
        g.drawImage(Game.spriteSheet, x - left, y - top, 20);
        g.setClip(0, 0, 128, 128);
    }

    public final void onKey(int keyCode, int action) {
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

            case 1:
            case 2:
                // Wraps between 0 and 3 so that the highlight always names one of the four
                // entries.
                if (selected <= 0) {
                    selected = 3;
                } else {
                    selected--;
                }
                GameEngine.repaintCanvas();
                break;

            case 5:
            case 6:
                if (selected >= 3) {
                    selected = 0;
                } else {
                    selected++;
                }
                GameEngine.repaintCanvas();
                break;

            case 8:
                // Read by the waiting loop in execute, which then branches on selected.
                stopFlag = 1;
                break;
        }
    }

    public final GameEngine execute()
            throws Exception {
        GameEngine.repaintCanvas();
        while (true) {
            stopFlag = 0;
            while (stopFlag != 1) {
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
                // Unlike ModeSelectScreen's loop, this one repaints on every step.
                GameEngine.repaintCanvas();
                GameEngine.sleep(100L);
            }
            // Entry 0 starts at track 1 with mode 0. Entry 2 sets mode 1, which makes
            // ResultScreen return to the menu.
            switch (selected) {
                case 0:
                    Game.mode = 0;
                    Game.currentTrack = 1;
                    return new SetupScene();

                case 1:
                    return new ModeSelectScreen();

                case 2:
                    // currentTrack keeps whatever value it had before.
                    Game.mode = 1;
                    return new SetupScene();

                case 3:
                    return new MenuScreen();

                default:
                    continue;
            }
        }
    }
}
