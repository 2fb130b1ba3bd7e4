import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Track-selection menu displayed before a race.  Lets the player pick one of
 * the course layouts and shows its overall shape.
 */
public final class LevelScene extends GameEngine {

	private volatile int exitFlag;
	/**
	 * The backdrop scroll offsets cycle 0..24, advancing one step per loop pass.
	 */
	private volatile int offsetX;
	private volatile int offsetY;

	// recorded outline of the selected track
	public int[] wayX = new int[300];
	/**
	 * There is room for 300 waypoints. loadWay writes past that limit with no check.
	 */
	public int[] wayY = new int[300];
	public int wayCount = 0;

	public final void paint(Graphics g) {
		// 11 tiles of 24 px are 264 px, which still covers the 128 px screen after a shift of up
		// to 24.
		for (int y = 0; y < 11; y++) {
			for (int x = 0; x < 11; x++) {
				drawSprite(g, 0, x * 24 - offsetX, y * 24 - offsetY);
			}
		}

		drawSprite(g, 1, 0, 0);

		// A mode of 0 hides the arrows, and onKey then ignores the track-switch keys as well.
		if (Game.mode == 0) {
			drawSprite(g, 4, 60, 12);
		} else {
			if (LoadingScreen.localeIndex == 1) {
				drawSprite(g, 2, 60, 13);
			} else {
				drawSprite(g, 2, 60, 12);
			}
			drawSprite(g, 3, 90, 12);
		}

		if (LoadingScreen.localeIndex == 2) {
			Game.drawText(g, "way" + Game.currentTrack, 55, 40);
		} else {
			g.setColor(0xFFFFFF);
			g.drawString(Labels.modeNames[LoadingScreen.localeIndex],
					38, 43, Graphics.TOP | Graphics.LEFT);
			// Appending the empty string turns the track number into text.
			g.drawString(Game.currentTrack + "",
					83, 43, Graphics.TOP | Graphics.LEFT);
		}

		if (Game.mode != 0) {
			drawSprite(g, 5, 18, 35);
			drawSprite(g, 6, 100, 35);
		}

		drawWay(g);
	}

	/**
	 * Blits one frame of the HUD sprite sheet into the given screen slot by
	 * clipping a small region at the target position.
	 */
	public final void drawSprite(Graphics g, int frame, int x, int y) {
		int sx = 0;
		int sy = 0;
		int w = 0;
		int h = 0;
		switch (frame) {
		case 0: // background tile
			sx = 144; sy = 198; w = 24; h = 24; break;
		case 1: // title banner
			sx = 132; sy = 0; w = 128; h = 28; break;
		case 2:
			if (LoadingScreen.localeIndex == 1) {
				sx = 132; sy = 157;
			} else {
				sx = 84; sy = 48;
			}
			w = 30; h = 13; break;
		case 3:
			sx = 150; sy = 48; w = 36; h = 13; break;
		case 4:
			sx = 84; sy = 66; w = 66; h = 13; break;
		case 5: // left arrow
			sx = 144; sy = 174; w = 12; h = 19; break;
		case 6: // right arrow
			sx = 156; sy = 174; w = 12; h = 19; break;
		}
		// The clip is w by h at (x, y), and the whole sheet is drawn shifted so that (sx, sy)
		// lands at (x, y). An unlisted frame has a zero-size clip and draws nothing.
		g.setClip(x, y, w, h);
		g.drawImage(Game.spriteSheet, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 128, 128);
	}

	/** Renders the track outline as white dots inside a 128px layout box. */
	public final void drawWay(Graphics g) {
		int scale = 2;
		int left = 15;
		int top = 60;

		// Short outlines of fewer than 10 points are drawn at triple scale.
		if (wayCount < 10) {
			scale = 3;
		}

		// Per-track offset. For example, point (10, 20) on track 3 at scale 2 lands at (55, 100).
		switch (Game.currentTrack) {
		case 1:
			left += 15;
			break;
		case 2:
			left += 15;
			break;
		case 3:
			left += 20;
			break;
		case 4:
			left += 8;
			break;
		case 5:
			left -= 3;
			top -= 5;
			break;
		}

		g.setColor(0xFFFFFF);
		for (int i = 0; i < wayCount; i++) {
			g.fillRect(wayX[i] * scale + left, wayY[i] * scale + top,
					scale, scale);
		}
	}

	public final void onKey(int keyCode, int gameAction) {
		if (keyCode == Canvas.KEY_STAR) {
			MusicPlayer.setMuted(!MusicPlayer.isMuted());
		} else if ((gameAction == Canvas.UP || gameAction == Canvas.LEFT)
				&& Game.mode != 0) {
			// previous track, wrapping 1..5
			Game.currentTrack = Game.currentTrack <= 1 ? 5 : Game.currentTrack - 1;
			// Reloading keeps the drawn outline in step with the newly chosen track.
			loadWay();
			GameEngine.repaintCanvas();
		} else if ((gameAction == Canvas.DOWN || gameAction == Canvas.RIGHT)
				&& Game.mode != 0) {
			// next track, wrapping 1..5
			Game.currentTrack = Game.currentTrack >= 5 ? 1 : Game.currentTrack + 1;
			loadWay();
			GameEngine.repaintCanvas();
		} else if (gameAction == Canvas.FIRE) {
			exitFlag = 1;
		}
	}

	/** Parses the semicolon separated waypoint list from the track database. */
	public final void loadWay() {
		String data = Game.trackData(Game.currentTrack);
		String record;
		boolean more = true;
		int index = 1;
		while (more) {
			// Fields are 1-based, and parsing stops at the first empty record. wayCount ends as
			// the number of records read.
			record = Game.splitField(index, data, ";");
			if (record.length() <= 0) {
				more = false;
			} else {
				wayCount = index;
				// A non-numeric coordinate makes parseInt throw, and the exception leaves execute.
				wayX[index - 1] = Integer.parseInt(Game.splitField(1, record, ","));
				wayY[index - 1] = Integer.parseInt(Game.splitField(2, record, ","));
			}
			index++;
		}
	}

	/** Scene main loop.  Returns the race scene once the selection is confirmed. */
	public final GameEngine execute() throws Exception {
		loadWay();
		GameEngine.repaintCanvas();
		// SetupScene compares this field to the literal "menu" by reference, so it has to be
		// assigned that literal.
		Game.status = "menu";
		exitFlag = 0;
		while (exitFlag != 1) {
			offsetX = offsetX < 24 ? offsetX + 1 : 0;
			offsetY = offsetY < 24 ? offsetY + 1 : 0;
			GameEngine.repaintCanvas();
			GameEngine.sleep(100L);
		}
		// Confirming always leads back to the menu screen.
		return new MenuScreen();
	}
}
