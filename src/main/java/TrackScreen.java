/*
 * Shows the current stage's name and its path as a dot plot over a scrolling backdrop. loadPath()
 * fills xs, ys and count from GameData.getLevelData(), and drawDots() scales and offsets those
 * points. onKey() cycles the stage and reloads the path only when mode is not 0; in mode 0 only
 * fire works. execute() loads the path, sets GameData.status, waits for fire and hands over to
 * RaceTrack.
 */
import javax.microedition.lcdui.Graphics;

// Stage selection screen: previews the stage's path and, outside mode 0, lets the player change stage.
public final class TrackScreen extends GameState {

  /**
   * Capacity is 300 points; a longer path makes loadPath() throw ArrayIndexOutOfBoundsException.
   */
  public int[] xs;  // x path
  public int[] ys;  // y path
  /**
   * Number of valid entries in xs and ys; only the first count points are drawn.
   */
  public int count; // length

  private volatile int done, offsetX, offsetY;

  public TrackScreen() {
    super();

    xs = new int[300]; // x max
    ys = new int[300]; // y max
    count = 0;
  }

  public final void render(Graphics graphics) {
    for (int row = 0; row < 11; row++) {
      for (int col = 0; col < 11; col++) drawSprite(graphics, 0, (col * 24) - offsetX, (row * 24) - offsetY);
    }
    drawSprite(graphics, 1, 0, 0);
    // Mode 0 shows one 66-pixel title; other modes show two shorter labels, and the two side
    // arrows are drawn below.
    if (GameData.mode == 0) drawSprite(graphics, 4, 60, 12);
    else {
      drawSprite(graphics, 2, 60, 12);
      drawSprite(graphics, 3, 90, 12);
    }

    // track name
    Game.drawText(graphics, "way" + GameData.level, 55, 40);

    // NEXT / BACK arrows
    if (GameData.mode != 0) {
      drawSprite(graphics, 5, 18, 35);
      drawSprite(graphics, 6, 100, 35);
    }


    drawDots(graphics);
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

      case 4: // '\004'
        srcX = 84;
        srcY = 66;
        width = 66;
        height = 13;
        break;

      case 2: // '\002'
        srcX = 84;
        srcY = 48;
        width = 30;
        height = 13;
        break;

      case 3: // '\003'
        srcX = 150;
        srcY = 48;
        width = 36;
        height = 13;
        break;

      case 5: // '\005'
        srcX = 144;
        srcY = 174;
        width = 12;
        height = 19;
        break;

      case 6: // '\006'
        srcX = 156;
        srcY = 174;
        width = 12;
        height = 19;
        break;
    }
    graphics.setClip(x, y, width, height);
    graphics.drawImage(Game.spriteSheet, x - srcX, y - srcY, 20);
    graphics.setClip(0, 0, 128, 128);
  }

  public final void drawDots(Graphics graphics) {
    int size = 2;
    int offX = 15;
    int offY = 60;

    // Paths under 10 points use 3-pixel dots instead of 2, and the coordinates scale by the same
    // factor.
    if (count < 10) size = 3; // length

    // rough left/right path position adjust
    switch (GameData.level) {
      // Example: at stage 3, point (10,5) and size 2 give offX 35, so the dot is drawn at (55,70).
      default:
        break;

      case 1: // '\001' // = 30
        offX += 15;
        break;

      case 2: // '\002'
        offX += 15;
        break;

      case 3: // '\003'
        offX += 20;
        break;

      case 4: // '\004'
        offX += 8;
        break;

      case 5: // '\005'
        offX -= 3;
        offY -= 5;
        break;
    }

    graphics.setColor(0xffffff);
    for (int idx = 0; idx < count; idx++) {
      graphics.fillRect(offX + (xs[idx] * size), offY + (ys[idx] * size), size, size);
    }
  }

  public final void onKey(int keyCode, int gameAction) {
    if (keyCode == 42) { // sound On/Off
      MusicPlayer.setMuted(!MusicPlayer.isMuted());
      return;
    } else {
      // up button
      if ((gameAction == 1 || gameAction == 2) && GameData.mode != 0) {
        // Stage wraps within 1..5; the path is reloaded before the repaint so drawDots() never
        // shows the previous stage.
        GameData.level = (GameData.level <= 1) ? 5 : GameData.level - 1;
        loadPath();
        refresh();
        return;
      }
      // down button
      if ((gameAction == 6 || gameAction == 5) && GameData.mode != 0) {
        GameData.level = (GameData.level >= 5) ? 1 : GameData.level + 1;
        loadPath();
        refresh();
        return;
      }

      // center button
      if (gameAction == 8) {
        done = 1; // leave the animation loop
      }
      return;
    }
  }

  // Parses the current stage's path points into xs/ys.
  public final void loadPath() {
    String path = GameData.getLevelData(GameData.level);
    boolean run = true;
    int idx = 1;
    String grp;
    // Groups are read from index 1 upward until nthToken() yields an empty string; fields 1 and 2 of
    // group idx become xs[idx-1] and ys[idx-1], so two groups leave count at 2.
    while (run) {
      grp = GameData.nthToken(idx, path, ";");
      if (grp.length() <= 0) {
        run = false;
      } else {
        count = idx; // length record
        // A non-numeric field makes parseInt throw NumberFormatException, which propagates out of
        // loadPath() to execute() or onKey().
        xs[idx - 1] = Integer.parseInt(GameData.nthToken(1, grp, ","));
        ys[idx - 1] = Integer.parseInt(GameData.nthToken(2, grp, ","));
      }
      idx++;
    }
  }

  public final GameState execute() throws Exception {
    // stage setup
    loadPath();

    refresh();

    // Set before the wait loop, so the value holds while this screen shows and when
    // RaceTrack begins.
    GameData.status = "menu";

    // animation loop until confirmed
    done = 0;
    while (done != 1) {
      offsetX = (offsetX >= 24) ? 0 : offsetX + 1;
      offsetY = (offsetY >= 24) ? 0 : offsetY + 1;

      refresh();
      sleep(100L);
    }
    return new RaceTrack();
  }
}
