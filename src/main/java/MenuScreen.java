/*
 * Runs a scrolling-background menu of five items. execute starts the music, then repaints every
 * 100 ms while advancing the scroll offsets, until onKey sets exitFlag to 1. The value in selected
 * then decides which GameEngine is returned next. paint and drawMenuItem draw everything through
 * drawSprite, which cuts a sprite out of Game.spriteSheet by clipping. The volatile fields are
 * written by the loop or key handler and read when painting, so their updates stay visible across
 * threads.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends GameEngine {

    /**
     * Reset to 0 each time execute enters its animation loop, and set to 1 by the select action on
     * any item except 3; the loop ends only when it reads 1.
     */
    private volatile int exitFlag;

    /**
     * Advances by one per tick and wraps from 24 to 0, so it ranges 0 to 24; paint subtracts it
     * from each tile's position.
     */
    private volatile int scrollX;

    private volatile int scrollY;

    /**
     * Menu index in the range 0 to 4, kept in range by the wraparound in onKey.
     */
    private int selected;

    private MusicPlayer music;

    @Override // GameEngine
    public final void paint(final Graphics graphics) {
        // scrolling tiled background
        int i = 1;
        // Draws rows 1 to 10 and columns 0 to 10 of 24-pixel tiles; with scrollY 5, row 1 lands at
        // y 19.
        while (i < 11) {
            int j = 0;
            while (j < 11) {
                this.drawSprite(graphics, 7, j * 24 - this.scrollX, i * 24 - this.scrollY);
                ++j;
            }
            ++i;
        }
        // Header sprite, 128 by 28, drawn over the tiles at the top left.
        this.drawSprite(graphics, 8, 0, 0);
        int item = 0;
        int y = 30;
        // Items sit 20 pixels apart at y 30, 50, 70, 90 and 110; item 3's slot at 90 is drawn by
        // the toggle code below.
        while (item < 5) {
            if (item != 3) {
                this.drawMenuItem(graphics, item, y, this.selected == item);
            }
            ++item;
            y += 20;
        }
        // item 3 is the sound toggle
        if (this.selected == 3) {
            this.drawSprite(graphics, 6, 18, 90);
            // Locale 1 swaps the two parts: the label goes at x 65 and the on/off state at 35,
            // instead of 32 and 62.
            if (LoadingScreen.localeIndex == 1) {
                this.drawSprite(graphics, 23, 65, 92);
                // The highlighted state sprites are 10 and 9, the plain ones 12 and 11, picked by
                // the mute flag.
                this.drawSprite(graphics, (!MusicPlayer.isMuted()) ? 10 : 9, 35, 92);
            }
            else {
                this.drawSprite(graphics, 23, 32, 92);
                this.drawSprite(graphics, (!MusicPlayer.isMuted()) ? 10 : 9, 62, 92);
            }
        }
        else {
            this.drawSprite(graphics, 5, 18, 90);
            if (LoadingScreen.localeIndex == 1) {
                this.drawSprite(graphics, 3, 65, 92);
                this.drawSprite(graphics, (!MusicPlayer.isMuted()) ? 12 : 11, 35, 92);
            }
            else {
                this.drawSprite(graphics, 3, 32, 92);
                this.drawSprite(graphics, (!MusicPlayer.isMuted()) ? 12 : 11, 62, 92);
            }
        }
    }

    /**
     * Highlighted items use frame 6 and label sprite item + 20, so item 4 uses 24; plain items use
     * frame 5 and label sprite item.
     */
    public final void drawMenuItem(final Graphics graphics, final int item, final int y, final boolean highlighted) {
        if (highlighted) {
            this.drawSprite(graphics, 6, 18, y);
            this.drawSprite(graphics, item + 20, 31, y + 2);
        }
        else {
            this.drawSprite(graphics, 5, 18, y);
            this.drawSprite(graphics, item, 31, y + 2);
        }
    }

    @Override // GameEngine
    public final void onKey(final int keyCode, final int action) {
        // Key code 42 toggles mute whatever the action is, and returns before the action switch.
        if (keyCode == 42) {
            MusicPlayer.setMuted(!MusicPlayer.isMuted());
            GameEngine.repaintCanvas();
            return;
        }
        switch (action) {
            case 1:
            case 2:
                // Moving up from 0 wraps to 4.
                this.selected = ((this.selected > 0) ? (this.selected - 1) : 4);
                GameEngine.repaintCanvas();
                break;
            case 5:
            case 6:
                // Moving down from 4 wraps to 0.
                this.selected = ((this.selected < 4) ? (this.selected + 1) : 0);
                GameEngine.repaintCanvas();
                break;
            case 8:
                // Selecting item 3 flips mute in place and keeps the loop running; every other
                // item ends the loop.
                if (this.selected == 3) {
                    MusicPlayer.setMuted(!MusicPlayer.isMuted());
                    GameEngine.repaintCanvas();
                    break;
                }
                this.exitFlag = 1;
                break;
        }
    }

    /**
     * Looks up a source rectangle on the sheet, clips to a rectangle of that size at x,y, then
     * draws the whole sheet shifted by the source origin. For id 5 at (18, 30), the clip is (18,
     * 30, 92, 18) and the sheet is drawn at (18, 0), so sheet row 30 lands at y 30.
     */
    public final void drawSprite(final Graphics graphics, final int id, final int x, final int y) {
        int height;
        int width;
        int srcY;
        int srcX;
        switch (id) {
            case 0:
                width = 66;
                height = 13;
                srcX = 0;
                srcY = 84;
                break;
            case 20:
                width = 66;
                height = 13;
                srcX = 66;
                srcY = 84;
                break;
            case 2:
                width = 66;
                height = 13;
                srcX = 132;
                srcY = 84;
                break;
            case 22:
                width = 66;
                height = 13;
                srcX = 0;
                srcY = 102;
                break;
            case 21:
                height = 13;
                srcX = 216;
                srcY = 84;
                width = 48;
                break;
            case 1:
                height = 13;
                srcX = 216;
                srcY = 66;
                width = 48;
                break;
            case 5:
                width = 92;
                height = 18;
                srcX = 0;
                srcY = 30;
                break;
            case 23:
                width = 30;
                height = 13;
                srcX = 96;
                srcY = 102;
                break;
            case 24:
                height = 13;
                width = 66;
                srcX = 192;
                srcY = 102;
                break;
            case 3:
                width = 30;
                height = 13;
                srcX = 66;
                srcY = 102;
                break;
            case 4:
                width = 66;
                height = 13;
                srcX = 126;
                srcY = 102;
                break;
            case 6:
                width = 92;
                height = 18;
                srcX = 96;
                srcY = 30;
                break;
            case 7:
                srcX = 144;
                srcY = 198;
                width = 24;
                height = 24;
                break;
            case 8:
                height = 28;
                srcX = 0;
                srcY = 0;
                width = 128;
                break;
            case 9:
                height = 13;
                srcX = 108;
                srcY = 174;
                width = 36;
                break;
            case 10:
                height = 13;
                srcX = 36;
                srcY = 174;
                width = 36;
                break;
            case 11:
                height = 13;
                srcX = 72;
                srcY = 174;
                width = 36;
                break;
            case 12:
                height = 13;
                srcX = 0;
                srcY = 174;
                width = 36;
                break;
            // Unknown ids get a zero-size clip, so nothing shows.
            default:
                height = 0;
                srcX = 0;
                srcY = 0;
                width = 0;
                break;
        }
        // the narrower sprites 1 and 21 are shifted right by 9 pixels
        if (id == 1 || id == 21) {
            graphics.setClip(x + 9, y, width, height);
            // Anchor 20 is Graphics.TOP | LEFT, so the offsets place the sheet's top-left corner.
            graphics.drawImage(Game.spriteSheet, x - srcX + 9, y - srcY, 20);
        }
        else {
            graphics.setClip(x, y, width, height);
            graphics.drawImage(Game.spriteSheet, x - srcX, y - srcY, 20);
        }
        // Restores the full 128 by 128 clip so later drawing is not cut to the last sprite.
        graphics.setClip(0, 0, 128, 128);
    }

    @Override // GameEngine
    public final GameEngine execute() throws Exception {
        GameEngine.repaintCanvas();
        this.music = Game.music;
        this.music.play(0);
        while (true) {
            this.exitFlag = 0;
            while (this.exitFlag != 1) {
                // Each 100 ms tick moves both offsets one pixel, giving a diagonal scroll.
                this.scrollX = ((this.scrollX < 24) ? (this.scrollX + 1) : 0);
                this.scrollY = ((this.scrollY < 24) ? (this.scrollY + 1) : 0);
                GameEngine.repaintCanvas();
                GameEngine.sleep(100L);
            }
            // Cases 2 and 3 go back to the loop instead of leaving; this menu has no help screen of
            // its own.
            switch (this.selected) {
                case 0: {
                    // The returned engine runs next; item 4 returns null instead.
                    return new TitleScreen2();
                }
                case 1: {
                    return new ScoreScreen();
                }
                case 2: {
                    continue;
                }
                case 3: {
                    continue;
                }
                case 4: {
                    return null;
                }
            }
        }
    }
}
