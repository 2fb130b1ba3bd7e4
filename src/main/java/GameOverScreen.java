/*
 * When execute() starts, loads the end image and the game-over music and plays the music once. It
 * scrolls the backdrop until any non-star key sets done, then drops the image, stops all sound and
 * returns to the title menu.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// End screen: shows the end image with music until a key is pressed.
public final class GameOverScreen extends GameState {

  private volatile int done;
  private volatile int offsetX;
  private volatile int offsetY;
  private Image endImage; // end_2.png

  public MusicPlayer music;

  // image drawing method
  public final void render(Graphics graphics) {
    // No header is drawn here, so tiling starts at row 0.
    for (int row = 0; row < 11; row++) {
      for (int col = 0; col < 11; col++) drawSprite(graphics, 0, (col * 24) - offsetX, (row * 24) - offsetY);
    }
    drawSprite(graphics, 2, 60, 12);
    graphics.drawImage(endImage, 4, 32, 20);
  }

  public final void drawSprite(Graphics graphics, int id, int x, int y) {
    int width = 0;
    int height = 0;
    int srcX = 0;
    int srcY = 0;
    switch (id) {
      default:
        break;
      case 0: // '\0'
        srcX = 144;
        srcY = 198;
        height = width = 24;
        break;
      case 1: // '\001'
        srcX = 132;
        srcY = 0;
        width = 128;
        height = 28;
        break;
      case 2: // '\002'
        srcX = 132;
        srcY = 156;
        width = 66;
        height = 13;
        break;
    }
    graphics.setClip(x, y, width, height);
    graphics.drawImage(Game.spriteSheet, x - srcX, y - srcY, 20);
    graphics.setClip(0, 0, 128, 128);
  }

  // event handler
  public final void onKey(int keyCode, int gameAction) {
    if (keyCode == 42) {
      MusicPlayer.setMuted(!MusicPlayer.isMuted());
      return;
    } else {
      done = 1;
      return;
    }
  }

  public final GameState execute() throws Exception {
    endImage = Image.createImage("/image/end_2.png");
    music = MusicPlayer.loadTrack("game over.mid");
    // A loop count of 1 plays once; play() also stops whatever track was current.
    music.play(1);

    // repaint
    refresh();

    // animation loop until a key is pressed
    done = 0;
    while (done != 1) {
      offsetX = (offsetX >= 24) ? 0 : offsetX + 1;
      offsetY = (offsetY >= 24) ? 0 : offsetY + 1;

      refresh();
      sleep(100L);
    }

    endImage = null;
    // stop() also clears current, so the next play() has nothing to stop.
    MusicPlayer.stop();
    return new RaceScreen();
  }
}
