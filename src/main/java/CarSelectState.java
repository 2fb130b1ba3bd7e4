/*
 * Shows a car selection screen where the player cycles through five cars and sees bars for each
 * car's stats. nextState resets the shared GameData speeds and selection, then ticks the scrolling
 * background every 100 ms until keyPressed sets the volatile finished flag on confirm. keyPressed
 * and paint both work on GameData.selectedIndex. The cars not chosen then become rivals, and a
 * track selection state follows.
 */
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
		GameData.menuSheet.drawBackground(g);
		GameData.menuSheet.drawFrame(g, 1);
		g.setColor(16777215);
		int left = GameData.menuSheet.getX(5);
		int top = GameData.menuSheet.getY(5);
		String title = "SELECT CAR";
		g.drawString(title, 0 + left + (GameData.menuSheet.getWidth(5) - getFont().stringWidth(title)) / 2, 7 + top - 1, 20);
		GameData.carSelectSheet.drawFrame(g, GameData.selectedIndex);
		GameData.carSelectSheet.drawFrame(g, 5);
		GameData.carSelectSheet.drawFrame(g, 6);
		GameData.fontSheet.drawText(g, "max s:", GameData.fontSheet.getX(0), GameData.fontSheet.getY(0));
		// Bar count is (speed - 294) / 7, so 322 draws 4 tiles and 301 draws 1.
		GameData.fontSheet.drawTileRow(g, ((GameData.speeds[GameData.selectedIndex] - 294) / 7), GameData.fontSheet.getX(3), GameData.fontSheet.getY(0) - 4);
		GameData.fontSheet.drawText(g, "power:", GameData.fontSheet.getX(1), GameData.fontSheet.getY(1));
		GameData.fontSheet.drawTileRow(g, ((GameData.powers[GameData.selectedIndex] - 3) / 3), GameData.fontSheet.getX(3), GameData.fontSheet.getY(1) - 4);
		GameData.fontSheet.drawText(g, "controls:", GameData.fontSheet.getX(2), GameData.fontSheet.getY(2));
		GameData.fontSheet.drawTileRow(g, ((GameData.controls[GameData.selectedIndex] - 2) / 2), GameData.fontSheet.getX(3), GameData.fontSheet.getY(2) - 4);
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
		// Reference comparison with the literal assigned in nextState, so only that exact string
		// lets navigation through.
		if (GameData.status != "menu")
		{
			return;
		}
		if (gameAction == 1 || gameAction == 2)
		{
			// Wraps around, so going back from 0 selects 4.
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
		// Resets speeds on every entry, because the rival step below subtracts random amounts that
		// would otherwise pile up.
		GameData.speeds[0] = 315;
		GameData.speeds[1] = 322;
		GameData.speeds[2] = 308;
		GameData.speeds[3] = 322;
		GameData.speeds[4] = 301;

		GameData.selectedIndex = 0;
		GameState.repaintCanvas();
		GameData.status = "menu";
		finished = 0;
		// The background keeps scrolling until the player confirms with action 8.
		while (finished != 1)
		{
			GameData.menuSheet.advanceScroll();
			GameState.syncFrame(100L);
		}
		// Rivals receive the unselected indices in ascending order; for example, selecting 2 gives
		// 0, 1, 3, 4.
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
