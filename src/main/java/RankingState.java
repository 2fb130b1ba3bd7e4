import javax.microedition.lcdui.Graphics;

/**
 * The ranking state. Lists the best times for each track.
 * Cannot be inherited.
 */
public final class RankingState
	extends GameState
{
	/**
	 * Set to 1 by the key handler while nextState polls it on the game thread, so it is volatile.
	 */
	private volatile int finished;

	/**
	 * Paints the state information.
	 *
	 * @param g Graphics
	 */
	public final void paint(Graphics g)
	{
		GameData.menuSheet.drawBackground(g);
		GameData.menuSheet.drawFrame(g, 1);
		g.setColor(16777215);
		int left = GameData.menuSheet.getX(5);
		int top = GameData.menuSheet.getY(5);
		String title = "RANKING";
		g.drawString(title, 0 + left + (GameData.menuSheet.getWidth(5) - getFont().stringWidth(title)) / 2, 7 + top - 1, 20);
		for (int index = 0; index < 5; index++)
		{
			String entry = "way" + (index + 1) + " " + Sprite.formatTime(GameData.bestTimes[index]);
			GameData.fontSheet.drawText(g, entry, 32, 24 * index + 48);
		}
	}

	/**
	 * Handles a key press event.
	 *
	 * @param keyCode int
	 * @param gameAction int
	 */
	public final void keyPressed(int keyCode, int gameAction)
	{
		// The star key toggles the sound and does not leave the screen; any other key returns to
		// the menu.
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
		// The list is drawn once up front; after that syncFrame only repaints it while the
		// background scrolls.
		GameState.repaintCanvas();
		finished = 0;
		while (finished != 1)
		{
			GameData.menuSheet.advanceScroll();
			GameState.syncFrame(100L);
		}
		return new MenuScene();
	}
}
