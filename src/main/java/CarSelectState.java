import javax.microedition.lcdui.Graphics;

/**
 * The car selection state.
 * Cannot be inherited.
 */
public final class CarSelectState
	extends GameState
{
	/**
	 * This field will be set to 1 when the state should end.
	 */
	private volatile int finished;

	/**
	 * Paints the state information.
	 *
	 * @param g Graphics
	 */
	public final void paint(Graphics g)
	{
		GameData.tileMountainUp.drawBackground(g);
		GameData.tileMountainUp.drawFrame(g, 1);
		g.setColor(16777215);
		int left = GameData.tileMountainUp.getX(5);
		int top = GameData.tileMountainUp.getY(5);
		String title = "SELECT CAR";
		g.drawString(title, 0 + left + (GameData.tileMountainUp.getWidth(5) - getFont().stringWidth(title)) / 2, 7 + top - 1, 20);
		GameData.tileMountainCorner.drawFrame(g, GameData.selectedIndex);
		GameData.tileMountainCorner.drawFrame(g, 5);
		GameData.tileMountainCorner.drawFrame(g, 6);
		GameData.tileNA.drawText(g, "max s:", GameData.tileNA.getX(0), GameData.tileNA.getY(0));
		// The bar lengths come from the car's stats. For example speed 322 gives (322-294)/7 = 4
		// blocks, and power 9 gives (9-3)/3 = 2.
		GameData.tileNA.drawTileRow(g, ((GameData.speeds[GameData.selectedIndex] - 294) / 7), GameData.tileNA.getX(3), GameData.tileNA.getY(0) - 4);
		GameData.tileNA.drawText(g, "power:", GameData.tileNA.getX(1), GameData.tileNA.getY(1));
		GameData.tileNA.drawTileRow(g, ((GameData.powers[GameData.selectedIndex] - 3) / 3), GameData.tileNA.getX(3), GameData.tileNA.getY(1) - 4);
		GameData.tileNA.drawText(g, "controls:", GameData.tileNA.getX(2), GameData.tileNA.getY(2));
		GameData.tileNA.drawTileRow(g, ((GameData.controls[GameData.selectedIndex] - 2) / 2), GameData.tileNA.getX(3), GameData.tileNA.getY(2) - 4);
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
		// Reference comparison: input counts only after nextState has set this exact string
		// literal, so keys before the screen is ready are ignored.
		if (GameData.status != "menu")
		{
			return;
		}
		if (gameAction == 1 || gameAction == 2)
		{
			// The five cars, indexes 0 to 4, wrap around in both directions.
			GameData.selectedIndex = GameData.selectedIndex <= 0 ? 4 : GameData.selectedIndex - 1;
			GameState.repaintCanvas();
		}
		else if (gameAction == 6 || gameAction == 5)
		{
			GameData.selectedIndex = GameData.selectedIndex >= 4 ? 0 : GameData.selectedIndex + 1;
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
		// Top speeds are reset on every visit, because the loop below lowers the rivals' speeds
		// each time.
		GameData.speeds[0] = 315;
		GameData.speeds[1] = 322;
		GameData.speeds[2] = 308;
		GameData.speeds[3] = 322;
		GameData.speeds[4] = 301;

		GameData.selectedIndex = 0;
		GameState.repaintCanvas();
		GameData.status = "menu";
		finished = 0;
		while (finished != 1)
		{
			GameData.tileMountainUp.advanceScroll();
			GameState.syncFrame(100L);
		}
		// The four cars not chosen become rivals, each slowed by 5 to 14.
		int rivalIndex = 0;
		for (int index = 0; index < 5; index++)
		{
			if (index != GameData.selectedIndex)
			{
				GameData.rivals[rivalIndex++] = index;
				GameData.speeds[index] -= GameState.randomInt(5, 15);
			}
		}
		return new TrackSelectScene();
	}
}
