import javax.microedition.lcdui.Graphics;

/**
 * The initial loading screen.
 * Cannot be inherited.
 */
public final class LoadingState
	extends GameState
{

	/**
	 * Paints the state information.
	 *
	 * @param g Graphics
	 */
	public final void paint(Graphics g)
	{
		g.setColor(16777215);
		g.drawString("Loading.", 20, 40, 20);
	}

	/**
	 * Gets the next state.
	 *
	 * @return GameState
	 * @throws Exception
	 */
	public final GameState nextState() throws Exception
	{
		// Sets the canvas to be cleared to black before each paint.
		backgroundColor = 0;
		GameState.syncFrame(100L);
		// Waits one frame period so that "Loading." is shown before GameData is built.
		return new GameData();
	}
}
