import javax.microedition.lcdui.Graphics;

/**
 * The help state. Explains the game rules.
 * Cannot be inherited.
 */
public final class HelpState
	extends GameState
{
	/**
	 * The text of each line of help instructions.
	 */
	public static final String[] helpLines = new String[]
		{
		"This is a vehicle",
		"race game with",
		"two patterns.",
		"The challenge",
		"pattern requires",
		"you to be top 2",
		"in each ",
		"competition to",
		"move forward to",
		"the next location.",
		"The single field",
		"pattern allows",
		"you to choose",
		"any location to",
		"compete, with",
		"this you can be",
		"familiar with the",
		"location and the",
		"operating mode.",
		"",
		"Controls:",
		"key up or 2:",
		"accelerate.",
		"key down or 8:",
		"brake.",
		"key left or 4:",
		"turn left.",
		"key right or 6:",
		"turn right.",
		"key 1:",
		"accelerate and",
		"left.",
		"key 3:",
		"accelerate and",
		"right.",
		"OK:",
		"pause.",
		"* key:",
		"sound on/off",
	};
	/**
	 * This field will be set to 1 when the state should end.
	 */
	private volatile int finished;
	/**
	 * The number of lines the help text is scrolled.
	 */
	private volatile int scrollOffset;
	/**
	 * The number of lines of help text visible at once.
	 */
	private int visibleLines;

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
		String title = "HELP";
		g.drawString(title, 0 + left + (GameData.menuSheet.getWidth(5) - getFont().stringWidth(title)) / 2, 7 + top - 1, 20);
		g.setColor(16777215);
		for (int index = 0; index < helpLines.length; index++)
		{
			drawLine(g, helpLines[index], index);
		}
	}

	/**
	 * Draws a line of help text to the canvas.
	 *
	 * @param g Graphics
	 * @param text String
	 * @param lineIndex int
	 */
	public final void drawLine(Graphics g, String text, int lineIndex)
	{
		lineIndex -= scrollOffset;
		if (lineIndex >= 0 && lineIndex < visibleLines)
		{
			// Lines start below the header frame plus a 24 pixel margin and are 18 pixels apart.
			g.drawString(text, 8, GameData.menuSheet.getHeight(1) + 24 + lineIndex * 18, 20);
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
		if (keyCode == '*')
		{
			MusicPlayer.setMuted(!MusicPlayer.isMuted());
			return;
		}
		// Game actions 1 and 2 (UP and LEFT) scroll up; 6 and 5 (DOWN and RIGHT) scroll down; 8
		// (FIRE) leaves.
		if (gameAction == 1 || gameAction == 2)
		{
			scrollOffset = scrollOffset > 0 ? scrollOffset - 1 : 0;
			GameState.repaintCanvas();
		}
		else if (gameAction == 6 || gameAction == 5)
		{
			// The offset is kept at most total lines minus visible lines, so the last page stays
			// full.
			scrollOffset = scrollOffset >= helpLines.length - visibleLines ? helpLines.length - visibleLines : scrollOffset + 1;
			GameState.repaintCanvas();
		}
		else if (gameAction == 8)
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
		// Number of 18 pixel lines that fit in the 205 pixel play area below the header, with 48
		// pixels kept as margins.
		visibleLines = (205 - GameData.menuSheet.getHeight(1) - 48) / 18;
		scrollOffset = 0;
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
