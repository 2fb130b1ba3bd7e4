import javax.microedition.lcdui.Graphics;

/**
 * Preloads game resources.
 * Cannot be inherited.
 */
public final class PreloadState
	extends GameState
{
	/**
	 * Status message during the preloading.
	 */
	public String message;

	/**
	 * Paints the state information.
	 *
	 * @param g Graphics
	 */
	public final void paint(Graphics g)
	{
		g.setColor(16777215);
		g.drawString(message, 32, 56, 20);
	}

	/**
	 * Gets the next state.
	 *
	 * @return GameState
	 * @throws Exception
	 */
	public final GameState nextState() throws Exception
	{
		backgroundColor = 0;
		// One dot is added after each of the six steps, so the text grows as loading goes on.
		message = "Loading.....";
		GameState.repaintCanvas();
		for (int step = 0, totalSteps = 6; step < totalSteps; step++)
		{
			// Step 5 loads nothing and only adds a final pause.
			loadStep(step);
			message += ".";
			GameState.syncFrame(100L);
		}
		return new AssetLoadScreen();
	}

	/**
	 * Performs the specified loading step.
	 *
	 * @param step int
	 */
	private void loadStep(int step)
	{
		// A failed step is ignored. OutOfMemoryError is not an Exception, so it is not caught here
		// and reaches the thread in run.
		try
		{
			switch (step)
			{
				case 0:
					GameData.fontSheet.loadImage();
					break;
				case 1:
					GameData.cityBackground.loadImage();
					GameData.mountainBackground.loadImage();
					break;
				case 2:
					GameData.menuSheet.loadImage();
					GameData.carSelectSheet.loadImage();
					break;
				case 3:
					GameData.carSheet.loadImage();
					GameData.backgroundAll.loadImage();
					GameData.countdownSheet.loadImage();
					GameData.signSheet.loadImage();
					GameData.roadTile.loadImage();
					break;
				case 4:
					GameData.trackTile.loadImage();
					break;
			}
		}
		catch (Exception ex)
		{}
	}
}
