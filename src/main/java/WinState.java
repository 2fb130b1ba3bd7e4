import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The state that is called when the game has ended and the player won.
 * Cannot be inherited.
 */
public final class WinState
	extends GameState
{
	/**
	 * This field will be set to 1 when the state should end.
	 */
	private volatile int finished;
	/**
	 * The ending image.
	 */
	private Image endImage;

	/**
	 * Paints the state information.
	 *
	 * @param g Graphics
	 */
	public final void paint(Graphics g)
	{
		GameData.menuSheet.drawBackground(g);
		g.drawImage(endImage, (176 - endImage.getWidth()) / 2, 48, 20);
		g.setColor(16777215);
		int left = GameData.menuSheet.getX(5);
		int top = GameData.menuSheet.getY(5);
		String title = "WIN";
		g.drawString(title, 0 + left + (GameData.menuSheet.getWidth(5) - getFont().stringWidth(title)) / 2, 7 + top - 1, 20);
	}

	/**
	 * Handles a key press event.
	 *
	 * @param keyCode int
	 * @param gameAction int
	 */
	public final void keyPressed(int keyCode, int gameAction)
	{
		if (keyCode == '*')
		{
			MusicPlayer.setMuted(!MusicPlayer.isMuted());
		}
		else
		{
			finished = 1;
		}
	}

	/**
	 * Gets the next state.
	 *
	 * @return GameState
	 * @throws Exception
	 */
	public final GameState nextState() throws Exception
	{
		// Plays the track once.
		MusicPlayer.loadTrack("pass.mid").play(1);
		// The image is loaded before the first repaint, because paint uses endImage without
		// checking for null.
		endImage = Image.createImage("/end_1.png");
		GameState.repaintCanvas();
		finished = 0;
		while (finished != 1)
		{
			GameData.menuSheet.advanceScroll();
			GameState.syncFrame(100L);
		}
		// Dropping the image lets its memory be freed before the menu loads.
		endImage = null;
		MusicPlayer.stop();
		return new MenuScene();
	}
}
