/*
 * Runs a five-row title menu. It starts the shared GameData.music looping and scrolls the backdrop
 * until onKey() sets done; the highlighted row then picks the next screen or null. Row 3 is a
 * sound toggle that never sets done, so fire on it or the star key flips mute, repaints, and keeps
 * the loop running. render() draws the other rows through drawMenuItem() and builds row 3 from a
 * label plus a state sprite chosen by MusicPlayer.isMuted().
 */
import javax.microedition.lcdui.Graphics;

// Title menu: plays the menu music and lets the player pick an entry, toggle sound or exit.
public final class RaceScreen extends GameState {

  /**
   * Highlighted row, kept in 0..4 by onKey().
   */
  private int selected;
  private volatile int done, offsetX, offsetY;
  private MusicPlayer music;

  public final void render(Graphics graphics) {
    // background draw
    for (int row = 1; row < 11; row++) {
      for (int col = 0; col < 11; col++) drawSprite(graphics, 7, (col * 24) - offsetX, (row * 24) - offsetY);
    }
    drawSprite(graphics, 8, 0, 0);

    // menu draw
    for (int item = 0; item < 5; item++) {
      if (item == 3) continue; // row 3 is the sound toggle, drawn below
      // Rows are 20 pixels apart from y=30, so the skipped row 3 would sit at y=90, where the
      // toggle is drawn.
      drawMenuItem(graphics, item, 30 + (item * 20), selected == item);
    }

    // sound toggle draw
    if (selected == 3) {
      // Highlighted toggle: frame 6, label 23, state 9 or 10; plain: frame 5, label 3, state 11 or
      // 12, the first of each pair when muted.
      drawSprite(graphics, 6, 18, 90);
      drawSprite(graphics, 23, 32, 92);
      drawSprite(graphics, (MusicPlayer.isMuted() ? 9 : 10), 62, 92);
    } else {
      drawSprite(graphics, 5, 18, 90);
      drawSprite(graphics, 3, 32, 92);
      drawSprite(graphics, (MusicPlayer.isMuted() ? 11 : 12), 62, 92);
    }
  }

  // draws one menu row
  public final void drawMenuItem(Graphics graphics, int id, int y, boolean chosen) {
    if (chosen) {
      drawSprite(graphics, 6, 18, y);
      drawSprite(graphics, 20 + id, 31, y + 2);
      return;
    } else {
      drawSprite(graphics, 5, 18, y);
      drawSprite(graphics, id, 31, y + 2);
      return;
    }
  }

  public final void onKey(int keyCode, int gameAction) {
    // This repaints so the toggle's state sprite changes at once.
    if (keyCode == 42) { // sound On/Off
      MusicPlayer.setMuted(!MusicPlayer.isMuted());
      refresh();
      return;
    } else {
      // up button
      if (gameAction == 1 || gameAction == 2) {
        // Up from 0 wraps to 4, down from 4 wraps to 0.
        selected = (selected <= 0) ? 4 : selected - 1;
        refresh();
        return;
      }
      // down button
      if (gameAction == 6 || gameAction == 5) {
        selected = (selected >= 4) ? 0 : selected + 1;
        refresh();
        return;
      }
      // center button
      if (gameAction == 8) {
        // Row 3 returns early so done stays 0; every other row, the default included, reaches done
        // = 1.
        switch (selected) {
          default:
            break;

          case 4:
            done = 1; // leave the animation loop
            break;

          case 3: // sound On/Off
            MusicPlayer.setMuted(!MusicPlayer.isMuted());
            refresh();
            return;
        }

        done = 1;
      }
      return;
    }
  }

  public final void drawSprite(Graphics graphics, int id, int x, int y) {
    int width = 0;
    int height = 0;
    int srcX = 0;
    int srcY = 0;
    switch (id) {
      default:
        break;

      case 1: // '\001'
        srcX = 216;
        srcY = 66;
        width = 48;
        height = 13;
        break;

      case 21: // '\025'
        srcX = 216;
        srcY = 84;
        width = 48;
        height = 13;
        break;

      case 0: // '\0'
        srcX = 0;
        srcY = 84;
        width = 66;
        height = 13;
        break;

      case 20: // '\024'
        srcX = 66;
        srcY = 84;
        width = 66;
        height = 13;
        break;

      case 2: // '\002'
        srcX = 132;
        srcY = 84;
        width = 66;
        height = 13;
        break;

      case 22: // '\026'
        srcX = 0;
        srcY = 102;
        width = 66;
        height = 13;
        break;

      case 3: // '\003'
        srcX = 66;
        srcY = 102;
        width = 30;
        height = 13;
        break;

      case 23: // '\027'
        srcX = 96;
        srcY = 102;
        width = 30;
        height = 13;
        break;

      case 4: // '\004'
        srcX = 126;
        srcY = 102;
        width = 66;
        height = 13;
        break;

      case 24: // '\030'
        srcX = 192;
        srcY = 102;
        width = 66;
        height = 13;
        break;

      case 7: // '\007'
        srcX = 144;
        srcY = 198;
        height = width = 24;
        break;

      case 8: // '\b'
        srcX = 0;
        srcY = 0;
        width = 128;
        height = 28;
        break;

      case 9: // '\t'
        srcX = 108;
        srcY = 174;
        width = 36;
        height = 13;
        break;

      case 10: // '\n'
        srcX = 36;
        srcY = 174;
        width = 36;
        height = 13;
        break;

      case 11: // '\013'
        srcX = 72;
        srcY = 174;
        width = 36;
        height = 13;
        break;

      case 12: // '\f'
        srcX = 0;
        srcY = 174;
        width = 36;
        height = 13;
        break;

      case 5: // '\005'
        srcX = 0;
        srcY = 30;
        width = 92;
        height = 18;
        break;

      case 6: // '\006'
        srcX = 96;
        srcY = 30;
        width = 92;
        height = 18;
        break;
    }

    // Ids 1 and 21 are 48 pixels wide and are drawn 9 pixels right of x, clip and image shifted
    // together so the source mapping is unchanged.
    if (id == 1 || id == 21) {
      graphics.setClip(x + 9, y, width, height);
      graphics.drawImage(Game.spriteSheet, (x - srcX) + 9, y - srcY, 20);
    } else {
      graphics.setClip(x, y, width, height);
      graphics.drawImage(Game.spriteSheet, x - srcX, y - srcY, 20);
    }
    graphics.setClip(0, 0, 128, 128);
  }

  public final GameState execute() throws Exception {
    refresh();

    // background sound
    music = GameData.music;
    // play() stops the current track first; a track that is already current keeps its player and
    // starts again.
    music.play(0);

    for (; ;) {
      done = 0;
      while (done != 1) {
        offsetX = (offsetX >= 24) ? 0 : offsetX + 1;
        offsetY = (offsetY >= 24) ? 0 : offsetY + 1;

        refresh();
        sleep(100L);
      }

      // select button
      switch (selected) {
        // Row 4 returns null; row 3 breaks back into the outer loop, which resets done and waits
        // again.
        case 0:
          return new MainMenuScreen();

        case 1:
          return new ResultScreen();

        case 2:
          return new HelpScreen();

        case 4: // Exit
          return null;

        case 3: // sound is toggled in onKey
          break;
      }
    }
  }

}
