import javax.microedition.lcdui.Graphics;

/**
 * Track selection screen.
 *
 * <p>Loads the points for the chosen track, renders a preview of the
 * track layout and waits for confirmation.
 */
public final class TrackSelectScene extends GameState {

    /**
     * Volatile because keyPressed sets it on the input thread while nextState polls it.
     */
    private volatile int finished;
    public int[] xs;
    public int[] ys;
    public int count;

    public TrackSelectScene() {
        // At most 300 points fit; a track with more would index past the end in loadPoints.
        xs = new int[300];
        ys = new int[300];
        count = 0;
    }

    // ---- Rendering ----

    /**
     * Paints the scene layers: background, frame, title,
     * track label, extra frames, and the track preview dots.
     */
    public final void paint(Graphics g) {
        // Layer 0: background
        GameData.menuSheet.drawBackground(g);
        // Layer 1: frame 1
        GameData.menuSheet.drawFrame(g, 1);

        g.setColor(0xFFFFFF);
        int px = GameData.menuSheet.getX(5);
        int py = GameData.menuSheet.getY(5);
        String title = (GameData.mode == 0) ? "TRACK" : "SELECT TRACK";
        int tx = px + (GameData.menuSheet.getWidth(5) - getFont().stringWidth(title)) / 2;
        g.drawString(title, tx, 7 + py - 1, Graphics.LEFT | Graphics.TOP);

        // Current track label, e.g. "way1"
        String label = "way" + GameData.level;
        GameData.fontSheet.drawText(g, label, 72, 68);

        // Extra frames when the track can be chosen (mode != 0)
        if (GameData.mode != 0) {
            GameData.carSelectSheet.drawFrame(g, 5);
            GameData.carSelectSheet.drawFrame(g, 6);
        }

        // Track preview dots
        paintDots(g);
    }

    /**
     * Plots the track layout as white dots, offset per track.
     */
    public final void paintDots(Graphics g) {
        int scale = 2;   // dot sizes
        int ox = 40;
        int oy = 96;

        // Larger dots for tracks with few points
        if (count < 10) scale = 3;

        // Adjust offsets based on track selection
        switch (GameData.level) {
            // Each level gets its own offset so its layout sits in place; levels outside 1 to 5
            // keep the base 40, 96.
            case 1: ox += 8 + 7;   break;
            case 2: ox += 8 + 7;   break;
            case 3: ox += 13 + 7;  break;
            case 4: ox += 1 + 7;   break;
            case 5: ox -= 3;
                    oy -= 5;       break;
        }

        g.setColor(0xFFFFFF);
        for (int i = 0; i < count; i++) {
            g.fillRect(xs[i] * scale + ox, ys[i] * scale + oy, scale, scale);
        }
    }

    // ---- Input ----

    /**
     * Handles keyboard/D-pad input; track cycling only when mode != 0.
     */
    public final void keyPressed(int key, int action) {
        if (key == 42) {
            MusicPlayer.setMuted(!MusicPlayer.isMuted());
            return;
        }
        // Navigation only available when mode != 0
        if ((action == 1) || (action == 2)) {
            if (GameData.mode != 0) {
                // Levels cycle through 1 to 5, wrapping at both ends, and the points are reloaded
                // at once.
                GameData.level = (GameData.level > 1) ? GameData.level - 1 : 5;
                loadPoints();
                repaintCanvas();
            }
        } else if ((action == 6) || (action == 5)) {
            if (GameData.mode != 0) {
                GameData.level = (GameData.level < 5) ? GameData.level + 1 : 1;
                loadPoints();
                repaintCanvas();
            }
        } else if (action == 8) {
            finished = 1;
        }
    }

    // ---- Track data ----

    /**
     * Parses level data points into the xs[]/ys[] arrays.
     * Points in the string are separated by ";" with coordinates
     * separated by ",".
     */
    public final void loadPoints() {
        String data = GameData.getLevelData(GameData.level);
        int active = 1;
        int idx = 1;
        // Tokens are 1-based; parsing stops at the first empty token, and count ends as the last
        // non-empty index.
        while (active != 0) {
            String token;
            if ((token = GameData.nthToken(idx, data, ";")).length() > 0) {
                // count is left unchanged when the first token is empty, so it can keep a previous
                // track's value.
                count = idx;
                // A token without a number in field 1 or 2 makes parseInt throw here.
                xs[idx - 1] = Integer.parseInt(GameData.nthToken(1, token, ","));
                ys[idx - 1] = Integer.parseInt(GameData.nthToken(2, token, ","));
            } else {
                active = 0;
            }
            idx++;
        }
    }

    // ---- State machine ----

    /**
     * Loads the level points and starts the track selection loop.
     * Always transitions to a new {@link GameScene} after a track is chosen.
     */
    public final GameState nextState() throws Exception {
        loadPoints();
        repaintCanvas();
        GameData.status = "menu";

        // Cleared only after loading and the first repaint, so an earlier confirm press does not
        // skip the screen.
        finished = 0;
        while (finished != 1) {
            GameData.menuSheet.advanceScroll();
            syncFrame(100L);
        }
        return new GameScene();
    }
}
