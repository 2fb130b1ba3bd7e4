import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Represents a set of tiles or sprites stored in one image.
 * Cannot be inherited.
 */
public final class Sprite
{
	/**
	 * The image containing the tiles.
	 */
	public Image image;
	/**
	 * The image resource path.
	 */
	public String path;
	/**
	 * The tile frames.
	 */
	public short[][] frames;
	/**
	 * The X offset in the scroller.
	 */
	public static int scrollX = 0;
	/**
	 * The Y offset in the scroller.
	 */
	public static int scrollY = 0;

	/**
	 * Creates the sprite.
	 *
	 * @param path String
	 * @param frames short[][]
	 */
	public Sprite(String path, short[][] frames)
	{
		this.path = path;
		this.frames = frames;
	}

	/**
	 * Loads the image.
	 */
	public final void loadImage()
	{
		if (path != null)
		{
			int tries;
			// Up to 15 attempts, with a garbage collection after each failure, to free memory
			// before giving up.
			for (tries = 16; --tries > 0 && image == null; System.gc())
			{
				try
				{
					image = Image.createImage(path);
				}
				catch (Throwable ex)
				{}
			}

			// Every failed attempt is reported as out of memory, even when the cause was something
			// else, such as a missing resource.
			if (image == null)
			{
				throw new OutOfMemoryError();
			}
		}
	}

	/**
	 * Unloads the image.
	 */
	public final void unloadImage()
	{
		if (path != null)
		{
			image = null;
			System.gc();
		}
	}

	/**
	 * Gets the X coordinate of the specified frame.
	 *
	 * @param frame int
	 * @return int
	 */
	public final int getX(int frame)
	{
		return frames[frame][0];
	}

	/**
	 * Gets the Y coordinate of the specified frame.
	 *
	 * @param frame int
	 * @return int
	 */
	public final int getY(int frame)
	{
		return frames[frame][1];
	}

	/**
	 * Gets the width of the specified frame.
	 *
	 * @param frame int
	 * @return int
	 */
	public final int getWidth(int frame)
	{
		return frames[frame][4];
	}

	/**
	 * Gets the height of the specified frame.
	 *
	 * @param frame int
	 * @return int
	 */
	public final int getHeight(int frame)
	{
		return frames[frame][5];
	}

	/**
	 * Draws the specified frame to the canvas.
	 *
	 * @param g Graphics
	 * @param frame int
	 */
	public final void drawFrame(Graphics g, int frame)
	{
		// Each frame row holds the screen x and y, the x and y of the tile inside the image, then
		// the width and height. The image is shifted so that only that tile shows through the
		// clip.
		g.clipRect(0 + frames[frame][0], 7 + frames[frame][1], frames[frame][4], frames[frame][5]);
		g.drawImage(image, 0 + frames[frame][0] - frames[frame][2], 7 + frames[frame][1] - frames[frame][3], 20);
		// Restores the play area, which is 176 wide by 205 high and starts 7 pixels down, so later
		// drawing is not clipped to the tile.
		g.setClip(0, 7, 176, 205);
	}

	/**
	 * Draws the specified frame to the canvas at the specified location.
	 *
	 * @param g Graphics
	 * @param frame int
	 * @param x int
	 * @param y int
	 */
	public final void drawFrameAt(Graphics g, int frame, int x, int y)
	{
		g.clipRect(0 + x, 7 + y, frames[frame][4], frames[frame][5]);
		g.drawImage(image, 0 + x - frames[frame][2], 7 + y - frames[frame][3], 20);
		g.setClip(0, 7, 176, 205);
	}

	/**
	 * Formats the time as minutes, seconds, tenths.
	 *
	 * @param time int
	 * @return String
	 */
	public static final String formatTime(int time)
	{
		// The time is counted in tenths of a second; for example 1234 gives "02:03:4".
		int tenths = time % 10;
		time /= 10;
		int minutes = time / 60;
		int seconds = time % 60;
		String result = minutes < 10 ? "0" + minutes : minutes + "";
		result = result + (seconds < 10 ? ":0" + seconds : ":" + seconds);
		result += ":" + tenths;
		return result;
	}

	/**
	 * Renders the specified text at the specified location.
	 *
	 * @param g Graphics
	 * @param text String
	 * @param x int
	 * @param y int
	 */
	public final void drawText(Graphics g, String text, int x, int y)
	{
		byte[] data = text.getBytes();
		for (int index = 0; index < data.length; index++)
		{
			g.setClip(0 + x + index * 8, 7 + y, 8, 16);
			// Each character is an 8x16 cell of the font image. Digits 1 to 9 lie side by side on
			// the top row, so a digit's offset is its value times 8.
			if (data[index] == '/')
			{
				g.drawImage(image, 0 + x + index * 8 - 56, 7 + y - 48, 20);
			}
			else if (data[index] == '0')
			{
				g.drawImage(image, 0 + x + index * 8 - 72, 7 + y, 20);
			}
			else if (data[index] < 58)
			{
				// 1-9
				int value = data[index] - '1';
				g.drawImage(image, 0 + x + (index - value) * 8, 7 + y, 20);
			}
			else if (data[index] == ':')
			{
				g.drawImage(image, 0 + x + index * 8 - 48, 7 + y - 48, 20);
			}
			else if (data[index] < 91)
			{
				// A-Z
				int value = data[index] - 'A';
				// Letters are laid out 10 per row, starting one row of 16 pixels above the digits.
				// For example 'M' (value 12) is column 2 of the second letter row.
				g.drawImage(image, 0 + x + (index - (value % 10)) * 8, 7 + y - (value / 10 + 1) * 8 * 2, 20);
			}
			else if (data[index] < 123)
			{
				// a-z
				int value = data[index] - 'a';
				g.drawImage(image, 0 + x + (index - (value % 10)) * 8, 7 + y - (value / 10 + 1) * 8 * 2, 20);
			}
		}
		g.setClip(0, 7, 176, 205);
	}

	/**
	 * Draws frame 3 repeated the specified number of times side by side at the specified location.
	 *
	 * @param g Graphics
	 * @param count int
	 * @param x int
	 * @param y int
	 */
	public final void drawTileRow(Graphics g, int count, int x, int y)
	{
		for (int index = 0; index < count; index++)
		{
			// Each copy of frame 3 is placed one frame width further right; a count of zero or
			// less draws nothing.
			g.setClip(0 + x + index * frames[3][4], 7 + y, frames[3][4], frames[3][5]);
			g.drawImage(image, 0 + x - frames[3][2] + index * frames[3][4], 7 + y - frames[3][3], 20);
		}
		g.setClip(0, 7, 176, 205);
	}

	/**
	 * Moves the scroller to the next location.
	 */
	public final void advanceScroll()
	{
		// The offset wraps back to 0 after it reaches the tile size, so the tiled background seems
		// to scroll forever.
		scrollX = scrollX >= getWidth(4) ? 0 : scrollX + 1;
		scrollY = scrollY >= getHeight(4) ? 0 : scrollY + 1;
	}

	/**
	 * Draws the background to the canvas.
	 *
	 * @param g Graphics
	 */
	public final void drawBackground(Graphics g)
	{
		g.setClip(0, 7, 176, 205);
		// An 11 by 11 grid of frame 4 covers the play area at every scroll offset, as long as the
		// tile is at least about 19 pixels square.
		for (int indexY = 0, rowCount = 11; indexY < rowCount; indexY++)
		{
			for (int indexX = 0, columnCount = 11; indexX < columnCount; indexX++)
			{
				drawFrameAt(g, 4, indexX * getWidth(4) - scrollX, indexY * getHeight(4) - scrollY);
			}
		}
	}
}
