/*
 * Shows /image/title.png on a white background, starts "play2.mid" from position 0 and waits for
 * any key, then drops the image and returns MenuScreen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleScreen extends GameEngine {

    private volatile Image titleImage;
    private volatile int done;

    public final void paint(Graphics graphics) {
        graphics.drawImage(titleImage, 0, 0, 20);
    }

    public final void onKey(int k, int g) {
        done = 1;
    }

    public final GameEngine execute() throws Exception {
        super.backgroundColor = 16777215;

        titleImage = Image.createImage("/image/title.png");
        GameEngine.repaintCanvas();

        Game.music = MusicPlayer.loadTrack("play2.mid");
        Game.music.play(0);

        done = 0;
        while (done != 1) {
            GameEngine.sleep(100);
        }
        // Releasing the image lets it be garbage-collected after the scene ends.
        titleImage = null;
        return new MenuScreen();
    }

}
