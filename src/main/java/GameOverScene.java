/*
 * Shows a closing image and a centred "LOST" caption over the scrolling menu background while the
 * game-over tune plays once. nextState scrolls and waits in syncFrame(100L) steps until keyPressed
 * sets state to 1 on any key but 42. It then drops the image, stops the music and returns a
 * MenuScene.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game over screen. Shows the end image and waits for a key,
 * then returns to the menu.
 */
public final class GameOverScene extends GameState {

    private volatile int state;
    private Image endImage;

    // ---- painting ----

    public final void paint(Graphics g) {
        GameData.menuSheet.drawBackground(g);
        // Centres on a 176-wide area, so an image 100 wide starts at x 38.
        g.drawImage(endImage, (176 - endImage.getWidth()) / 2,
                48, Graphics.LEFT | Graphics.TOP);
        g.setColor(0xFFFFFF);
        int px = GameData.menuSheet.getX(5);
        int py = GameData.menuSheet.getY(5);
        String t = "LOST";
        int tx = px + (GameData.menuSheet.getWidth(5) - getFont().stringWidth(t)) / 2;
        g.drawString(t, tx, 7 + py - 1, Graphics.LEFT | Graphics.TOP);
    }

    // ---- input ----

    public final void keyPressed(int key, int action) {
        if (key == 42) {
            MusicPlayer.setMuted(!MusicPlayer.isMuted());
        } else {
            state = 1;
        }
    }

    // ---- state machine ----

    public final GameState nextState() throws Exception {
        endImage = Image.createImage("/end_2.png");
        MusicPlayer.loadTrack("game over.mid").play(1);
        repaintCanvas();
        // Cleared after setup, so a key pressed before this point does not end the wait.
        state = 0;

        while (state != 1) {
            GameData.menuSheet.advanceScroll();
            GameState.syncFrame(100L);
        }

        endImage = null;
        MusicPlayer.stop();
        return new MenuScene();
    }
}
