import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// End screen: shows the ending image, plays the end theme and waits for a
// key press before returning to the menu.
public final class EndScene extends GameEngine {

	private volatile int done;
	private volatile int offsetX;
	private volatile int offsetY;

	private Image endImage;
	public MusicPlayer music;

	public final void paint(Graphics g) {
		// tiled backdrop
		for (int y = 0; y < 11; y++) {
			for (int x = 0; x < 11; x++) {
				drawSprite(g, 0, x * 24 - offsetX, y * 24 - offsetY);
			}
		}

		// localised ending illustration
		g.drawImage(endImage, 4, 32, Graphics.TOP | Graphics.LEFT);
	}

	/** Blits one frame of the HUD sprite sheet to the given screen slot. */
	public final void drawSprite(Graphics g, int frame, int x, int y) {
		int sx = 0;
		int sy = 0;
		int w = 0;
		int h = 0;
		switch (frame) {
		case 0: sx = 144; sy = 198; w = 24; h = 24; break;
		case 1: sx = 132; sy = 0;   w = 128; h = 28; break;
		case 2: sx = 198; sy = 156; w = 66; h = 13; break;
		}
		g.setClip(x, y, w, h);
		g.drawImage(Game.spriteSheet, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, 128, 128);
	}

	public final void onKey(int keyCode, int gameAction) {
		if (keyCode == Canvas.KEY_STAR) {
			MusicPlayer.setMuted(!MusicPlayer.isMuted());
		} else {
			// Any key other than star ends the screen.
			done = 1;
		}
	}

	/** Loads the localised ending image, plays the theme and waits. */
	public final GameEngine execute() throws Exception {
		// If the localised image is missing, createImage throws and the exception leaves execute.
		endImage =
			Image.createImage("/image" +
					LoadingScreen.localeDirs[LoadingScreen.localeIndex] +
					"/end_1.png");
		music = MusicPlayer.loadTrack("pass.mid");
		music.play(1);

		GameEngine.repaintCanvas();
		done = 0;
		while (done != 1) {
			offsetX = offsetX < 24 ? offsetX + 1 : 0;
			offsetY = offsetY < 24 ? offsetY + 1 : 0;
			GameEngine.repaintCanvas();
			GameEngine.sleep(100L);
		}

		// Dropping the reference lets the image memory be reclaimed before the menu loads.
		endImage = null;
		// The theme is stopped so it does not carry on into the menu.
		MusicPlayer.stop();
		return new MenuScreen();
	}
}
