/*
 * Serves as the full-screen canvas that passes drawing and key input to GameEngine.currentScene.
 * paint fills the background and then draws the scene's nextScene beneath the current scene. Key
 * presses and releases become game actions, which are recorded as bits in pressedKeys and
 * releasedKeys and then passed to the scene. Hiding the canvas saves and stops the current music,
 * and showing it again may restart that track.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas {

    /**
     * Bit n is set whenever a key that maps to action n is pressed, and nothing in this class
     * clears it.
     */
    public int pressedKeys;
    public int releasedKeys;

    public final void paint(Graphics g) {
        try {
            // Any backgroundColor other than -1 is used as an RGB colour and fills the canvas with a 2 px
            // margin beyond each edge.
            if (GameEngine.currentScene.backgroundColor != -1) {
                g.setClip(-2, -2, GameEngine.canvas.getWidth() + 4, GameEngine.canvas.getHeight() + 4);
                g.setColor(GameEngine.currentScene.backgroundColor);
                g.fillRect(-2, -2, GameEngine.canvas.getWidth() + 4, GameEngine.canvas.getHeight() + 4);
            }
            g.setFont(GameEngine.defaultFont);
            // nextScene is painted first so that the current scene draws over it.
            if (GameEngine.currentScene.nextScene != null) {
                GameEngine.currentScene.nextScene.paint(g);
            }
            GameEngine.currentScene.paint(g);
        } catch (Exception e) {
        }
    }

    public final int getGameAction(int keyCode) {
        // The number keys map to the MIDP Canvas action codes: 2 to up (1), 4 to left (2), 6 to
        // right (5), 8 to down (6) and 5 to fire (8). Corner digits, 0, # and * give 0, which sets
        // bit 0 in the key masks.
        switch (keyCode) {
            case 49: // '1'
            case 51: // '3'
            case 55: // '7'
            case 57: // '9'
                return 0;
            case 50: // '2'
                return 1;
            case 52: // '4'
                return 2;
            case 54: // '6'
                return 5;
            case 56: // '8'
                return 6;
            case 53: // '5'
                return 8;
            case 48: // '0'
            case 35: // '#'
            case 42: // '*'
                return 0;
        }
        return super.getGameAction(keyCode);
    }

    public final void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        pressedKeys |= 1 << action;
        GameEngine.currentScene.onKey(keyCode, action);
    }

    public final void keyReleased(int keyCode) {
        int action = getGameAction(keyCode);
        releasedKeys |= 1 << action;
        GameEngine.currentScene.onKeyRelease(keyCode, action);
    }

    public final void hideNotify() {
        MusicPlayer.lastPlayer = MusicPlayer.current;
        MusicPlayer.stop();
        // The state changes only when the current scene is drawn on this canvas.
        if (GameEngine.currentScene.getCanvas() == this) {
            GameEngine.setState(2);
        }
    }

    public final void showNotify() {
        GameEngine.setState(1);
        // Only a player with loopCount 0 is restarted, as a new player built from its
        // midiName.
        if (MusicPlayer.lastPlayer != null && MusicPlayer.lastPlayer.loopCount == 0) {
            try {
                MusicPlayer.loadTrack(MusicPlayer.lastPlayer.midiName).play(0);
            } catch (Exception e) {
            }
        }
        // lastPlayer is cleared whether or not a restart happened, so a later show never replays
        // the same player.
        MusicPlayer.lastPlayer = null;
    }

    public GameView() {
        // Passing false keeps keyPressed and keyReleased receiving events.
        super(false);
        setFullScreenMode(true);
    }
}
