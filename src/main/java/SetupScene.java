import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Selection menu: cycles through five entries, shows three stat bars for the
// highlighted one and waits for the player to confirm the choice.
public final class SetupScene extends GameEngine {

	private volatile int done;
	private volatile int offsetX;
	private volatile int offsetY;

	public final void paint(Graphics g) {
		// tiled backdrop
		for (int y = 0; y < 11; y++) {
			for (int x = 0; x < 11; x++) {
				drawSprite(g, 9, x * 24 - offsetX, y * 24 - offsetY);
			}
		}

		drawSprite(g, 10, 0, 0); // title banner

		// highlighted entry, selection arrows and header captions
		drawSprite(g, Game.selectedCar, 40, 35);
		drawSprite(g, 5, 18, 40);
		drawSprite(g, 6, 100, 40);
		drawSprite(g, 7, 60, 12);
		drawSprite(g, 8, 90, 12);

		g.setColor(0xFFFFFF);
		if (LoadingScreen.localeIndex == 2) {
			Game.drawText(g, "max s:", 10, 72);
			Game.drawText(g, "power:", 10, 91);
			Game.drawText(g, "controls:", 10, 110);
			// Bars are computed as (value - 294) / 7. For example, 315 gives 3 and 301 gives 1,
			// while values of 300 or less draw none.
			drawPowerBar(g, (Game.speeds[Game.selectedCar] - 294) / 7, 62, 67);
			// The bar count here is (value - 3) / 3, so a value of 12 gives 3 bars.
			drawPowerBar(g, (Game.powers[Game.selectedCar] - 3) / 3, 62, 86);
			// The bar count here is (value - 2) / 2, so a value of 8 gives 3 bars.
			drawPowerBar(g, (Game.controls[Game.selectedCar] - 2) / 2, 62, 105);
		} else {
			g.drawString(Labels.statNames[LoadingScreen.localeIndex][0],
					29, 59, Graphics.TOP | Graphics.LEFT);
			g.drawString(Labels.statNames[LoadingScreen.localeIndex][1],
					29, 81, Graphics.TOP | Graphics.LEFT);
			g.drawString(Labels.statNames[LoadingScreen.localeIndex][2],
					29, 103, Graphics.TOP | Graphics.LEFT);
			drawPowerBar(g, (Game.speeds[Game.selectedCar] - 294) / 7, 29, 71);
			drawPowerBar(g, (Game.powers[Game.selectedCar] - 3) / 3, 29, 93);
			drawPowerBar(g, (Game.controls[Game.selectedCar] - 2) / 2, 29, 115);
		}
	}

	/** Blits a single HUD sprite frame to the given screen position. */
	public final void drawSprite(Graphics g, int frame, int x, int y) {
		int sx = 0;
		int sy = 0;
		int w = 0;
		int h = 0;
		switch (frame) {
		case 0: sx = 0;   sy = 192; w = 44; h = 23; break;
		case 1: sx = 48;  sy = 192; w = 44; h = 23; break;
		case 2: sx = 96;  sy = 192; w = 44; h = 23; break;
		case 3: sx = 174; sy = 174; w = 44; h = 23; break;
		case 4: sx = 174; sy = 198; w = 44; h = 23; break;
		case 5: sx = 144; sy = 174; w = 12; h = 19; break;
		case 6: sx = 156; sy = 174; w = 12; h = 19; break;
		case 7: sx = 84;  sy = 48;  w = 30; h = 13; break;
		case 8: sx = 114; sy = 48;  w = 36; h = 13; break;
		case 9: sx = 144; sy = 198; w = 24; h = 24; break;
		case 10: sx = 132; sy = 0;  w = 128; h = 28; break;
		}
		g.setClip(x, y, w, h);
		g.drawImage(Game.spriteSheet, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 128, 128);
	}

	/** Draws `bars` unit segments of the meter image starting at (x, y). */
	public final void drawPowerBar(Graphics g, int bars, int x, int y) {
		for (int i = 0; i < bars; i++) {
			// Each segment repeats the same 12 by 12 tile found at (48, 32) in the font image.
			g.setClip(x + i * 12, y, 12, 12);
			g.drawImage(Game.fontImage, x - 48 + i * 12, y - 32,
					Graphics.TOP | Graphics.LEFT);
		}
		g.setClip(0, 0, 128, 128);
	}

	/** Up/left and down/right cycle the highlighted entry, fire confirms the menu. */
	public final void onKey(int keyCode, int gameAction) {
		if (keyCode == Canvas.KEY_STAR) {
			MusicPlayer.setMuted(!MusicPlayer.isMuted());
		} else if (Game.status == "menu") {
			if (gameAction == Canvas.UP || gameAction == Canvas.LEFT) {
				// The selection wraps within 0..4 in both directions.
				Game.selectedCar = Game.selectedCar <= 0 ? 4 : Game.selectedCar - 1;
				GameEngine.repaintCanvas();
			} else if (gameAction == Canvas.DOWN || gameAction == Canvas.RIGHT) {
				Game.selectedCar = Game.selectedCar >= 4 ? 0 : Game.selectedCar + 1;
				GameEngine.repaintCanvas();
			} else if (gameAction == Canvas.FIRE) {
				done = 1;
			}
		}
	}

	/** Shows the selection menu, then hands off to the track selection. */
	public final GameEngine execute() throws Exception {
		// Values are reset on every visit, so the random reductions below never pile up.
		Game.speeds[0] = 315;
		Game.speeds[1] = 322;
		Game.speeds[2] = 308;
		Game.speeds[3] = 322;
		Game.speeds[4] = 301;

		GameEngine.repaintCanvas();

		offsetX = 0;
		offsetY = 0;
		Game.status = "menu";
		Game.selectedCar = 0;
		done = 0;

		while (done != 1) {
			offsetX = offsetX < 24 ? offsetX + 1 : 0;
			offsetY = offsetY < 24 ? offsetY + 1 : 0;
			GameEngine.repaintCanvas();
			GameEngine.sleep(100L);
		}

		// list the entries that were not selected and lower their values by a random amount
		int trackPtr = 0;
		for (int i = 0; i < 5; i++) {
			if (i != Game.selectedCar) {
				Game.rivals[trackPtr] = i;
				trackPtr++;
			}
		}
		for (int i = 0; i < 5; i++) {
			if (i != Game.selectedCar) {
				// Every unselected entry loses between 5 and 14.
				Game.speeds[i] -= GameEngine.randomInRange(5, 15);
			}
		}

		return new LevelScene();
	}
}
