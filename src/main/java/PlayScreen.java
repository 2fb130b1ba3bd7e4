/*
 * Shows each slot's run time for the finished stage over a scrolling tiled backdrop, then picks
 * the next screen. execute() first saves a better best time and copies GameData.resultTimes into
 * times. It then animates until onKey() sets done and branches on mode, the first two slots and
 * the stage. The fields are volatile because onKey() writes done while execute() polls it, and
 * render() reads the rest.
 */
import javax.microedition.lcdui.Graphics;

// Stage result screen: shows the run times, stores a new best time and picks the next screen.
public final class PlayScreen extends GameState {

  /**
   * Times in tenths of a second, indexed by slot id; index 4 is shown for every empty slot.
   */
  public int[] times;
  private volatile int done;
  private volatile int offsetX;
  private volatile int offsetY;
  private volatile boolean blink;
  private volatile int[] slots;

  /**
   * slotIds needs at least five entries; -1 marks an empty slot, and any other value indexes
   * times and GameData.rivals.
   */
  public PlayScreen(int[] slotIds) {
    super();
    times = new int[5];
    slots = new int[5];
    for (int idx = 0; idx < 5; idx++) slots[idx] = slotIds[idx];
  }

  public final void render(Graphics graphics) {
    // Tiles start at row 1 because the 28-pixel header drawn next covers the top; 11 tiles of 24
    // pixels span 264 pixels, which still fills the 128-pixel screen after a shift of up to 24.
    for (int row = 1; row < 11; row++) {
      for (int col = 0; col < 11; col++) drawSprite(graphics, 7, (col * 24) - offsetX, (row * 24) - offsetY);
    }
    drawSprite(graphics, 8, 0, 0);
    graphics.setColor(0xFFFFFF);
    drawSprite(graphics, 6, 60, 12);
    drawIcon(graphics, 5, 14, 30);
    for (int slot = 0; slot < 5; slot++) {
      // blink flips every 100 ms frame, so an empty slot's icon flashes while filled slots stay
      // steady; icons step 15 pixels per row, times 16.
      if (blink && slots[slot] == -1) drawIcon(graphics, GameData.selectedIndex, 18, (slot * 15) + 40);
      else if (slots[slot] != -1) drawIcon(graphics, GameData.rivals[slots[slot]], 18, (slot * 15) + 40);

      if (slots[slot] == -1) Game.drawText(graphics, formatTime(times[4]), 50, (slot * 16) + 41);
      else {
        if (times[slots[slot]] > 0) {
          Game.drawText(graphics, formatTime(times[slots[slot]]), 50, (slot * 16) + 41);
        }
      }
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
      case 7: // '\007'
        srcX = 144;
        srcY = 198;
        height = width = 24;
        break;
      case 8: // '\b'
        srcX = 132;
        srcY = 0;
        width = 128;
        height = 28;
        break;
      case 6: // '\006'
        srcX = 192;
        srcY = 30;
        width = 66;
        height = 13;
        break;
    }
    // Clipping to the target rectangle and offsetting the whole sheet by the source corner draws
    // only that region at (x,y); unknown ids keep size 0 and draw nothing. Anchor 20 is TOP|LEFT.
    graphics.setClip(x, y, width, height);
    graphics.drawImage(Game.spriteSheet, x - srcX, y - srcY, 20);
    graphics.setClip(0, 0, 128, 128);
  }

  public final void drawIcon(Graphics graphics, int id, int x, int y) {
    // Ids 1 to 4 keep the 20x11 size and move 12 pixels down the sheet each; id 5 is a 100x84
    // region at the origin.
    int width = 20;
    int height = 11;
    int srcX = 102;
    int srcY = 0;
    switch (id) {
      case 1: // '\001'
        srcY = 12;
        break;
      case 2: // '\002'
        srcY = 24;
        break;
      case 3: // '\003'
        srcY = 36;
        break;
      case 4: // '\004'
        srcY = 48;
        break;
      case 5: // '\005'
        width = 100;
        height = 84;
        srcX = 0;
        break;
    }
    graphics.setClip(x, y, width, height);
    graphics.drawImage(Game.endCarImage, x - srcX, y - srcY, 20);
    graphics.setClip(0, 0, 128, 128);
  }

  public final void onKey(int keyCode, int gameAction) {
    // Key code 42 is the star key, which toggles sound; any other key ends the wait.
    if (keyCode == 42) {
      MusicPlayer.setMuted(!MusicPlayer.isMuted());
      return;
    } else {
      done = 1;
      return;
    }
  }

  public final GameState execute() throws Exception {
    // store a new best time for this stage
    if (GameData.bestTimes[GameData.level - 1] > GameData.resultTimes[4]) {
      // Only a strictly smaller run time replaces the best; the save string then lists all five
      // best times, comma-separated and ended with ';'.
      GameData.bestTimes[GameData.level - 1] = GameData.resultTimes[4];
      String text = GameData.slot1Level + "," +
          GameData.slot1Car + ",;" +
          GameData.slot2Level + "," +
          GameData.slot2Car + ",;";

      for (int idx = 0; idx < 5; idx++) text += GameData.bestTimes[idx] + ",";

      text += ";";
      GameData.writeRecord(text, "rms");
    }


    // initialize
    blink = true;
    for (int idx = 0; idx < 5; idx++) times[idx] = GameData.resultTimes[idx];


    refresh();

    // repaint
    refresh();

    // animation loop until a key is pressed
    done = 0;
    while (done != 1) {
      offsetX = (offsetX >= 24) ? 0 : offsetX + 1;
      offsetY = (offsetY >= 24) ? 0 : offsetY + 1;
      blink = !blink;

      refresh();
      sleep(100L);
    }

    // Mode 1 goes back to the title menu; otherwise both first slots filled ends the game, stage 5
    // finishes it, and other stages advance by one.
    if (GameData.mode == 1) return new RaceScreen();
    else {
      if ((slots[0] != -1) && (slots[1] != -1)) return new GameOverScreen();
      if (GameData.level == 5) return new EndScreen();

      GameData.level++;
      return new SaveMenuScreen();
    }
  }

  public final String formatTime(int tenths) {
    // Example: 754 tenths gives dec 4, totalSec 75, min 1, sec 15, so "01:15:4".
    int dec = tenths % 10;
    int totalSec = tenths / 10;
    int min = totalSec / 60;
    int sec = totalSec % 60;

    String res;
    if (min < 10) res = "0" + min;
    else res = "" + min;

    if (sec < 10) res += ":0" + sec;
    else res += ":" + sec;

    res += ":" + dec;
    return res;
  }
}
