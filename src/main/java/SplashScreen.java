/*
 * Shows the title image centred in a 176 by 220 area on white, starts the track into
 * GameData.music and waits for any key before freeing the image and moving to MenuScene; paint
 * draws nothing while the image is null.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends GameState
{
    private volatile Image titleImage;
    private volatile int done;

    public final void paint(final Graphics graphics) {
        if (this.titleImage == null) {
            return;
        }
        graphics.drawImage(this.titleImage, (176 - this.titleImage.getWidth()) / 2, (220 - this.titleImage.getHeight()) / 2, 20);
    }

    public final void keyPressed(final int keyCode, final int gameAction) {
        this.done = 1;
    }

    public final GameState nextState() throws Exception {
        super.backgroundColor = 16777215;
        this.titleImage = Image.createImage("/title.png");
        (GameData.music = MusicPlayer.loadTrack("play2.mid")).play(0);
        GameState.repaintCanvas();
        this.done = 0;
        while (this.done != 1) {
            GameState.sleep(100L);
        }
        // The reference is dropped before gc so the image can be reclaimed.
        this.titleImage = null;
        System.gc();
        return new MenuScene();
    }
}
