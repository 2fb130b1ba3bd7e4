/*
 * Runs a four-entry menu over a scrolling tiled backdrop. onKey() moves the highlight with
 * wrap-around and sets done on fire. execute() animates until done, then maps the chosen entry to
 * a mode, a stage and the next screen. render() draws each entry through drawMenuItem().
 */
import javax.microedition.lcdui.Graphics;

// Main menu screen.
public final class MainMenuScreen extends GameState {

  /**
   * Index of the highlighted entry, kept in 0..3 by onKey().
   */
  private int selected;
  private volatile int done;
  private volatile int offsetX;
  private volatile int offsetY;

  public final void render(Graphics graphics) {
    for (int row = 1; row < 11; row++) {
      for (int col = 0; col < 11; col++) drawSprite(graphics, 7, (col * 24) - offsetX, (row * 24) - offsetY);
    }
    drawSprite(graphics, 8, 0, 0);
    // Entries sit 25 pixels apart starting at y=30.
    for (int item = 0; item < 4; item++) drawMenuItem(graphics, item, 30 + (item * 25), selected == item);
  }

  public final void drawMenuItem(Graphics graphics, int id, int y, boolean chosen) {
    // A chosen entry uses frame 6 and label id+20, a plain one frame 5 and label id, so each label
    // in drawSprite() has a highlighted twin 20 higher.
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

  public final void drawSprite(Graphics graphics, int id, int x, int y) {
    int width = 0;
    int height = 0;
    int srcX = 0;
    int srcY = 0;
    switch (id) {
      default:
        break;
      case 0: // '\0'
        srcX = 66;
        srcY = 120;
        width = 66;
        height = 13;
        break;
      case 20: // '\024'
        srcX = 0;
        srcY = 120;
        width = 66;
        height = 13;
        break;
      case 1: // '\001'
        srcX = 198;
        srcY = 120;
        width = 66;
        height = 13;
        break;
      case 21: // '\025'
        srcX = 132;
        srcY = 120;
        width = 66;
        height = 13;
        break;
      case 2: // '\002'
        srcX = 66;
        srcY = 138;
        width = 66;
        height = 13;
        break;
      case 22: // '\026'
        srcX = 0;
        srcY = 138;
        width = 66;
        height = 13;
        break;
      case 3: // '\003'
        srcX = 198;
        srcY = 138;
        width = 66;
        height = 13;
        break;
      case 23: // '\027'
        srcX = 132;
        srcY = 138;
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
    // Only the source rectangle lands at (x,y); unlisted ids keep size 0 and draw nothing.
    graphics.setClip(x, y, width, height);
    graphics.drawImage(Game.spriteSheet, x - srcX, y - srcY, 20);
    graphics.setClip(0, 0, 128, 128);
  }

  public final void onKey(int keyCode, int gameAction) {
    if (keyCode == 42) {
      MusicPlayer.setMuted(!MusicPlayer.isMuted());
      return;
    } else {
      // Game actions 1 and 2 are UP and LEFT, 5 and 6 RIGHT and DOWN, 8 FIRE; up from 0 wraps to
      // 3, down from 3 wraps to 0.
      if ((gameAction == 1) || (gameAction == 2)) {
        selected = (selected <= 0) ? 3 : selected - 1;
        refresh();
        return;
      }
      if ((gameAction == 6) || (gameAction == 5)) {
        selected = (selected >= 3) ? 0 : selected + 1;
        refresh();
        return;
      }
      if (gameAction == 8) done = 1;
      return;
    }
  }

  public final GameState execute() throws Exception {
    refresh();
    for (; ; ) {
      // The loop polls done every 100 ms, so a fire press is acted on within one frame.
      done = 0;
      while (done != 1) {
        offsetX = (offsetX >= 24) ? 0 : offsetX + 1;
        offsetY = (offsetY >= 24) ? 0 : offsetY + 1;

        refresh();
        sleep(100L);
      }
      switch (selected) {
        case 0: // '\0'
          // Entry 0 starts a new game in mode 0 at stage 1; entry 2 sets mode 1 and leaves the
          // stage as it was.
          GameData.mode = 0;
          GameData.level = 1;
          return new CarSelectScreen();
        case 1: // '\001'
          return new LoadMenuScreen();
        case 2: // '\002'
          GameData.mode = 1;
          return new CarSelectScreen();
        case 3: // '\003'
          return new RaceScreen();
      }
    }
  }
}
