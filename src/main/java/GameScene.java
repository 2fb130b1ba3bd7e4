/*
 * Runs one race of a pseudo-3D road racer on a J2ME canvas. nextState resets the race, then loops:
 * it reads keys, steps the rivals, the player and the ranking, and paces each pass with syncFrame
 * until the race ends or the player quits, then returns the next GameState. All positions share
 * one scheme: a segment counter that keeps counting across laps, a part within the segment and a
 * distance within the part, with parts 400 units long. updateRivals and updatePlayer advance these
 * values, rankCars orders the cars by them through isAhead and resolves bumps, and paint turns
 * them into screen rows. Per-car tables, sprite sheets and the shared result times come from
 * GameData.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final public class GameScene extends GameState
{
    // Race phase: 0 countdown, 2 racing, 3 back to menu, 4 finished
    private volatile int phase;
    // Throttle: 0 coast, 1 accelerate, 2 brake
    private volatile int throttle;
    /**
     * Set by FIRE in the race loop. While it is true the loop only handles the pause menu, and
     * paint draws the menu over the race.
     */
    private volatile boolean paused;
    /**
     * Pause menu selection: 0 highlights Continue and 1 highlights Main Menu. FIRE with 1 selected
     * sets phase 3.
     */
    private volatile int menuState;

    /**
     * paint draws nothing until nextState sets this after resetRace, so the race is not drawn
     * before its state is reset.
     */
    public boolean visible;

    /**
     * Starts at 3 and drops once per one-second step in phase 0. In phase 2 it keeps falling to
     * -11, and only then does the race timer start. drawCountdown shows a frame only while it is
     * positive.
     */
    public int countdown;
    /**
     * Race timer, raised by 4 per racing step. It feeds the lap times, the result times and the
     * rival swerve window.
     */
    public int elapsed;

    /**
     * Steps left to show the lap-time box. Set to 30 when a lap is recorded.
     */
    public int      lapFlashTimer;
    /**
     * Slot n holds the time of lap n. Slot 0 stays 0 and serves as the base for lap 1.
     */
    public int[]    lapTimes = new int[5];

    /**
     * Five entries, best first: rivals 0 to 3 and -1 for the player. rankCars reorders them each
     * step.
     */
    public int[]    rankOrder = new int[5];

    // Track
    public int[]    trackX = new int[300];
    /**
     * Mini-map grid cell of each track node, read from level data. The arrays hold 300 entries and
     * loadTrack also writes one slot past the last node, so a level can have at most 299 nodes.
     */
    public int[]    trackY = new int[300];
    /**
     * Node shape: 1 and 5 bend the road and push the car sideways, and 3 lets rivals swerve.
     * loadTrack writes 3 just past the last node.
     */
    public int[]    trackTypes = new int[300];
    /**
     * resetRace sets every entry to 2, which makes drawTrack show roadside signs.
     */
    public int[]    segmentStates = new int[300];

    /**
     * Number of nodes loaded. Every segment counter is taken modulo this to find its node.
     */
    public int trackLength;
    /**
     * Horizontal bend offset per screen row, filled by resetRace from a comma-separated list.
     */
    public int[]    curveTable = new int[89];

    // Player
    public int        lateralOffset;

    /**
     * Distance into the current part. Once it passes 400, updatePlayer moves to the next part.
     */
    public int segmentDistance;
    // Steering: 2 left, 3 straight, 4 right
    public int inputDirection;
    /**
     * Keeps counting across laps: segmentIndex / trackLength is the lap and segmentIndex %
     * trackLength is the node.
     */
    public int    segmentIndex;
    /**
     * Part within the current segment, 400 units each. The position within a segment is
     * segmentPart * 400 + segmentDistance.
     */
    public int    segmentPart;
    /**
     * Player speed in distance units per step, capped by the GameData.speeds entry of the selected
     * car.
     */
    public int speed;

    // Rivals
    public int[]    carOffsets = new int[4];
    /**
     * Rival distance into its current part, like segmentDistance.
     */
    public int[]    carDistances = new int[4];
    /**
     * Rival segment counters, counting across laps like segmentIndex.
     */
    public int[]    carSegments = new int[4];
    /**
     * Rival part within its segment, the same role segmentPart has for the player.
     */
    public int[]    carLaps = new int[4];

    // AI
    public int[]    carSpeeds = new int[4];

    // Overlay
    public int        scrollPhase;
    /**
     * Sideways scroll of the background and backdrop. Steering left adds 1 and steering right
     * subtracts 1.
     */
    public int        scrollX;

    /**
     * Draw the background.
     */
    public final void drawBackground(final Graphics g) {
        // Rows are stacked upward from y 128: three rows of frame 0, one row of frame 1, then
        // frame 2 up to the top. Each row has six 48-pixel tiles (288 pixels), which still covers
        // the 176-pixel screen after a left shift of up to 47.
        int y = 128;

        int tileHeight = GameData.backgroundAll.getHeight(0);
        for (int i = 0; i < 3; i++) {
            y -= tileHeight;
            for (int j = 0; j < 6; j++)
                GameData.backgroundAll.drawFrameAt(g, 0,
                                          j * 48 - (scrollX - scrollPhase) % 48,
                                          y);
        }

        y -= GameData.backgroundAll.getHeight(1);
        for (int j = 0; j < 6; j++)
            GameData.backgroundAll.drawFrameAt(g, 1,
                                      j * 48 - (scrollX - scrollPhase) % 48,
                                      y);

        tileHeight = GameData.backgroundAll.getHeight(2);
        // The test moves up one tile height before comparing, so only rows whose top edge lands at
        // y 0 or more are drawn.
        while ((y -= tileHeight) >= 0)
            for (int j = 0; j < 6; j++)
                GameData.backgroundAll.drawFrameAt(g, 2,
                                          j * 48 - (scrollX - scrollPhase) % 48,
                                          y);

        // Backdrop
        y = 128 - GameData.backdrop.getHeight(0);
        // Four 80-pixel backdrop frames sit on the bottom row. They are shifted by scrollX alone,
        // so unlike the tiles above they do not drift with scrollPhase.
        for (int i = 0; i < 4; i++)
            GameData.backdrop.drawFrameAt(g, 0, i * 80 - scrollX % 80, y);
    }

    /**
     * Draw and clip the road.
     */
    public final void drawTrack(final Graphics g)
    {
        // Draw track relative to stage
        int node = segmentIndex % trackLength;

        // The type of the player's node sets the bend direction for every road row drawn below.
        int nodeType = trackTypes[node];

        // Each screen row stands for 20 distance units, so one 400-unit part spans 20 rows. scale
        // is the player's row offset into the part and drives both the stripe scroll and the wheel
        // animation.
        int scale = segmentDistance / 20;    // Scale effect

        // Segment state; 2 shows the roadside signs
        int nodeState = segmentStates[node];

        // Maps the lateral offset to a road shift in the opposite direction: offset 56 gives -30
        // and offset -56 gives 30.
        final int rampX = -(lateralOffset * 30) / 56;
        int carOffsetAI; // Ground stripe index
        final int[] carYAI = new int[4]; // Screen row of each AI car

        // Turns each rival's distance ahead of the player into a screen row: (rival position -
        // player position + 400) / 20. 1960 is added or removed when the rival is one node ahead
        // or behind, including the wrap at the lap end. Example: rival at part 3, distance 100 and
        // player at part 2, distance 50 in the same node gives (1200 + 100 - 800 - 50 + 400) / 20
        // = 42.
        for (int car = 0; car < 4; car++)
            if (carSegments[car] % trackLength == node) {
                carYAI[car] = (carLaps[car] * 400 +
                               carDistances[car] -
                               segmentPart * 400 -
                               segmentDistance +
                               400
                               ) / 20;
            }
            else if (carSegments[car] % trackLength == node + 1 ||
                     carSegments[car] % trackLength == 0 && node == trackLength - 1)
            {
                // Car is in the next segment
                carYAI[car] = (carLaps[car] * 400 +
                               carDistances[car] -
                               segmentPart * 400 -
                               segmentDistance +
                               1960 +
                               400
                               ) / 20;
            }
            else if (carSegments[car] % trackLength == node - 1 ||
                     carSegments[car] % trackLength == trackLength - 1 && node == 0)
            {
                // Car is in the previous segment
                carYAI[car] = (carLaps[car] * 400 +
                               carDistances[car] -
                               segmentPart * 400 -
                               segmentDistance -
                               1960 +
                               400
                               ) / 20;
            }
            else
                carYAI[car] = -20; // Out of view

        // Draw the road line by line from the bottom of the screen
        for (int carY = 0; carY <= 77; carY++)   {
            // Each row is shifted by the player's offset plus the curveTable entry for that row.
            // The entry is subtracted for type 1 and added for type 5.
            int x = rampX;
            switch (nodeType) {
            case 1: x -= curveTable[carY > 89 ? 88 : carY]; break;
            case 5: x += curveTable[carY > 89 ? 88 : carY]; break;
            }

            // A one-pixel-high clip at screen row 212 - carY lets the road tile paint only this
            // scanline, so each row gets its own shift and stripe tile.
            g.setClip(0, 212 - carY, 176, 1);

            int nodeTile = 0; // Ground

            // Adding scale scrolls the stripe bands down the screen as the player advances. The
            // bands get narrower the higher the row.
            carOffsetAI = (carY + scale) % 78;

            if (0 < carOffsetAI && carOffsetAI < 18 ||
                32 < carOffsetAI && carOffsetAI < 42 ||
                50 < carOffsetAI && carOffsetAI < 57 ||
                63 < carOffsetAI && carOffsetAI < 68 ||
                72 < carOffsetAI && carOffsetAI < 75 ||
                77 < carOffsetAI && carOffsetAI < 78)
            nodeTile = 1;

            GameData.roadTile.drawFrameAt(g, nodeTile, -84 + x, 128);

            // Draw signs
            if (nodeState == 2 &&
                segmentPart * 20 + scale + carY == 90)
                drawSignPair(g, x, 77 - carY, (120 - carY) * 188 / 120);

            // Draw AI car
            int playerRoadWidth = (120 - carY) * 264 / 120;
            // Road width shrinks linearly from 264 at the bottom row toward 0 at row 120, and
            // rival offsets are scaled by the same ratio. A rival is drawn only on the row that
            // matches its computed row, and only while its result time is negative, meaning it is
            // still racing.
            for (int car = 0; car < 4; car++)
                if (carY == carYAI[car] && GameData.resultTimes[car] < 0)
                    drawCarScaled(g,
                                  // Scale by road width
                                  x + carOffsets[car] * playerRoadWidth / 264,
                                  77 - carY, GameData.rivals[car], scale % 2 == 0);
        }

        // Draw finish sign
        drawLeadMarker(g, scale);

        // Draw player car
        drawCar(g, inputDirection, lateralOffset, 45, scale % 2 == 0);
    }

    /**
     * Draw a car from a sprite sheet.
     */
    public final void drawCar(final Graphics g, final int carX, final int x, final int y, final boolean isBlueFront)
    {
        // carX carries the steering value here: 2 shifts the front wheels 4 pixels left, 4 shifts
        // them right, and any other value leaves them centred. Wheel frames 20/21 and 24/25
        // alternate with the parity of scale, which animates the wheels as the car moves.
        int customIndex = 0;
        if (carX == 2) customIndex = -4;
        else if (carX == 4) customIndex = 4;

        // Half the width of the full-size body frame (selectedIndex * 4 + 3) is used to centre the
        // body on posX.
        int wheelSize3 = GameData.carSheet.getWidth(GameData.selectedIndex * 4 + 3) / 2;

        // x is relative to the road centre at 88 and y to row 128.
        int posX = x + 88;
        int posY = y + 128;

        // Draw wheel, front
        GameData.carSheet.drawFrameAt(g, isBlueFront ? 20 : 21, posX - 36 + customIndex, posY);
        GameData.carSheet.drawFrameAt(g, isBlueFront ? 20 : 21, posX + 20 + customIndex, posY);

        // Draw car body
        GameData.carSheet.drawFrameAt(g, GameData.selectedIndex * 4 + 3, posX - wheelSize3, posY);

        // Draw wheel, rear
        GameData.carSheet.drawFrameAt(g, isBlueFront ? 24 : 25, posX - 36, posY + 8);
        GameData.carSheet.drawFrameAt(g, isBlueFront ? 24 : 25, posX + 20, posY + 8);
    }

    /**
     * Draw AI car.
     */
    public final void drawCarScaled(Graphics g,
                                     final int x, final int y,
                                     final int junc,
                                     final boolean isBlueFront)
    {
        // Picks one of four sizes by screen row; a larger y, nearer the bottom, gives a higher
        // size index. The sheet frame is junc * 4 + size. Sizes 0 and 1 are single frames drawn at
        // posX, size 2 adds a pair of wheels, and size 3 matches drawCar.
        int scale;
        if (y > 32) scale = 3;
        else if (y > 16) scale = 2;
        else if (y > 8) scale = 1;
        else scale = 0;

        int wheelSize3 = GameData.carSheet.getWidth(junc * 4 + scale) / 2;

        int posX = x + 88;
        int posY = y + 128;

        if (scale < 2)
            GameData.carSheet.drawFrameAt(g, junc * 4 + scale, posX, posY);
        else if (scale == 2) {
            GameData.carSheet.drawFrameAt(g, junc * 4 + 2, posX - wheelSize3, posY);
            GameData.carSheet.drawFrameAt(g, isBlueFront ? 20 : 21, posX - 28, posY);
            GameData.carSheet.drawFrameAt(g, isBlueFront ? 20 : 21, posX + 12, posY);
        }
        else{
            GameData.carSheet.drawFrameAt(g, isBlueFront ? 20 : 21, posX - 36, posY);
            GameData.carSheet.drawFrameAt(g, isBlueFront ? 20 : 21, posX + 20, posY);
            // Body
            GameData.carSheet.drawFrameAt(g, junc * 4 + 3, posX - wheelSize3, posY);
            GameData.carSheet.drawFrameAt(g, isBlueFront ? 24 : 25, posX - 36, posY + 8);
            GameData.carSheet.drawFrameAt(g, isBlueFront ? 24 : 25, posX + 20, posY + 8);
        }
    }

    /**
     * Draw lead marker.
     */
    public final void drawLeadMarker(Graphics g, final int scale)
    {
        // Runs only in the last node of a lap and from part 1 on, so the finish board approaches
        // as the player nears the lap line.
        if (segmentIndex % trackLength != trackLength - 1 || segmentPart < 1)
            return;

        // The board sits on the row where carY + leadTime = 77. At part 1 with scale 0 that is row
        // 57. It moves toward the bottom as scale and part grow, and it is no longer drawn once
        // leadTime passes 77.
        int leadTime = scale + segmentPart * 20;

        // Draw finish line sign
        for (int carY = 0; carY <= 77; carY++)   {
            if (carY + leadTime != 77) continue;

            // Uses the same shift and bend as drawTrack for that row, so the board stays on the
            // road.
            int x = -(lateralOffset * 30) / 56;
            switch (trackTypes[segmentIndex % trackLength]) {
            case 1: x -= curveTable[carY > 89 ? 88 : carY]; break;
            case 5: x += curveTable[carY > 89 ? 88 : carY]; break;
            }
            drawSignBoard(g, x, carY, 112 - carY * 2);
            return;
        }
    }

    /**
     * Draw finish sign.
     */
    public final void drawSignBoard(Graphics g, final int x, final int y, final int lead) {

        int tileIndex0, tileIndex1;

        // Frame pair chosen by the row band the board is in.
        if (y > 70)      { tileIndex0 = 0; tileIndex1 = 4; }
        else if (y > 64) { tileIndex0 = 1; tileIndex1 = 5; }
        else if (y > 46) { tileIndex0 = 2; tileIndex1 = 6; }
        else             { tileIndex0 = 3; tileIndex1 = 7; }

        int tileWidth0 = GameData.signSheet.getWidth(tileIndex0) / 2;
        int tileHeight1 = GameData.signSheet.getHeight(tileIndex1);
        int tileWidth1 = GameData.signSheet.getWidth(tileIndex1);

        int posX = x + 88;
        // The board's bottom edge is at 205 - y. Two post frames (tileIndex1) are placed on either
        // side of the centred middle frame.
        int posY = 205 - y - tileHeight1;

        GameData.signSheet.drawFrameAt(g, tileIndex1, posX + tileWidth0 + tileWidth1, posY);
        GameData.signSheet.drawFrameAt(g, tileIndex1, posX - tileWidth0 - tileWidth1, posY);

        GameData.signSheet.drawFrameAt(g, tileIndex0, posX - tileWidth0, posY);
    }

	/**
	 * Draw a pair of signs beside the road.
	 */
	public final void drawSignPair(Graphics g, final int x, final int y, final int width)
	{
		int idx;

		// Frames 8 to 11 are chosen by row band; a higher y, nearer the bottom, picks a higher
		// index.
		if (y > 48)
			idx = 11;
		else if (y > 24)
			idx = 10;
		else if (y > 8)
			idx = 9;
		else
			idx = 8;

		int tileWidth = GameData.signSheet.getWidth(idx);

		// Signs are placed width pixels to either side of the road centre 88 + x. The left sign is
		// moved left by its own width so its right edge meets that point.
		GameData.signSheet.drawFrameAt(g, idx, 88 + x - width - tileWidth, 128 + y);
		GameData.signSheet.drawFrameAt(g, idx, 88 + x + width, 128 + y);
	}

    /**
     * Draw status bar.
     */
    public final void drawHud(Graphics g) {
        // Draws gauge frame 26, then clips frame 27 to speed * 64 / top speed pixels, so a full
        // bar means top speed. For example, speed 150 with a top speed of 300 shows 32 pixels.
        GameData.carSheet.drawFrameAt(g, 26, 100, 1);
        g.setClip(100, 8, speed * 64 / GameData.speeds[GameData.selectedIndex], 176);
        GameData.carSheet.drawFrameAt(g, 27, 100, 1);
        GameData.fontSheet.drawText(g, "t:" + Sprite.formatTime(elapsed), 100, 28);
        // The rank shown (1 to 5) is the index of -1, the player, in rankOrder, plus one.
        for (int i = 0; i < 5; i++) {
            if (rankOrder[i] != -1) continue;
            GameData.fontSheet.drawText(g, "rank:" + (i + 1), 100, 41);
        }
    }

    /**
     * Draw mini map.
     */
    public final void drawMiniMap(final Graphics g) {
        // Calculate window size
        int miniMapCellSize = 2;
        // Each node is a square of cell-size pixels at its grid position minus a start offset.
        // Tracks under 10 nodes get 3-pixel cells, and each level then shifts the map further to
        // fit.
        int miniMapStartX = 6;
        int miniMapStartY = 0;
        if (trackLength < 10) {
            miniMapCellSize = 3;
            miniMapStartX += 3;
            miniMapStartY += 3;
        }
        switch (GameData.level) {
        case 1: miniMapStartX -= 3; break;
        case 2: miniMapStartX += 2; miniMapStartY -= 5; break;
        case 3: miniMapStartX -= 3; break;
        case 4: miniMapStartX += 5; miniMapStartY -= 2; break;
        case 5: miniMapStartX += 16; miniMapStartY += 1; break;
        }

        // Draw the boundary of map
        g.setColor(0xffffff);
        for (int i = 0; i < trackLength; i++)
            g.fillRect(0 + trackX[i] * miniMapCellSize - miniMapStartX,
                       7 + trackY[i] * miniMapCellSize - miniMapStartY,
                       miniMapCellSize, miniMapCellSize);

        // Draw rivals
        g.setColor(0x00ff00);
        // Rivals still racing and the player get markers two cells wide, raised one pixel, drawn
        // over the white track.
        for (int i = 0; i < 4; i++)
            if (GameData.resultTimes[i] < 0) // Racing
                g.fillRect(0 + trackX[carSegments[i] % trackLength] * miniMapCellSize - miniMapStartX,
                           7 + trackY[carSegments[i] % trackLength] * miniMapCellSize - 1 - miniMapStartY,
                           miniMapCellSize * 2, miniMapCellSize * 2);

        // Draw the cursor
        int segment = segmentIndex;
        g.setColor(0xff0000);
        g.fillRect(0 + trackX[segment % trackLength] * miniMapCellSize - miniMapStartX,
                   7 + trackY[segment % trackLength] * miniMapCellSize - 1 - miniMapStartY,
                   miniMapCellSize * 2, miniMapCellSize * 2);

        // The lap is segmentIndex / trackLength, capped at 3 so the finishing step does not show
        // 4/3. Before the first line crossing it shows 0.
        int currentLap = segment / trackLength;
        if (currentLap > 3)
            currentLap = 3;
        GameData.fontSheet.drawText(g, currentLap + "/" + 3, 0, 0);
    }

    /**
     * Countdown values 3, 2 and 1 show frames 2, 1 and 0 of countdownSheet. Zero and below draw
     * nothing.
     */
    public final void drawCountdown(final Graphics g) {
        if (countdown <= 0) return;
        GameData.countdownSheet.drawFrame(g, countdown - 1);
    }

    /**
     * Black box at the bottom left; the selected item is yellow and the other white.
     */
    public final void drawPauseMenu(final Graphics g) {
        g.setColor(0x0);
        g.fillRect(0, 171, 92, 42);
        if (menuState == 0) {
            g.setColor(0xffff00);
            g.drawString("Continue", 1, 172, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xffffff);
            g.drawString("Main Menu", 1, 188, Graphics.TOP | Graphics.LEFT);
        }
        else {
            g.setColor(0xffffff);
            g.drawString("Continue", 1, 172, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xffff00);
            g.drawString("Main Menu", 1, 188, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Shows the lap just finished, using slot segmentIndex / trackLength - 1. updatePlayer arms
     * the timer only when the lap count is above 1, so the index is at least 1.
     */
    public final void drawLapTimeBox(final Graphics g) {
        if (lapFlashTimer <= 0) return;
        g.setColor(0);
        g.fillRect(32, 23, 112, 56);
        g.setColor(0xc0c0c0);
        g.drawRect(32, 23, 112, 56);
        GameData.fontSheet.drawText(g, "time:" + Sprite.formatTime(lapTimes[segmentIndex / trackLength - 1]), 40, 40);
    }

    /**
     * Player step update routine.
     */
    public final void updatePlayer() {

        // Ticks the lap-time box down, stopping at 0.
        lapFlashTimer = lapFlashTimer > 0 ? lapFlashTimer - 1 : 0;
        // Record the time of the lap just completed
        final int currentLap = segmentIndex / trackLength;
        // A zero slot means this lap boundary has not been recorded yet, and slot currentLap - 2
        // holds the base. With laps ending at elapsed 100, 220 and 360: lapTimes[1] = 100,
        // lapTimes[2] = 220 - 100 = 120, and lapTimes[3] = 360 - 120 = 240. The extra subtraction
        // of lapTimes[1] then gives 140, so each slot holds that lap's own time.
        if (currentLap > 1 && lapTimes[currentLap - 1] == 0) {
            lapFlashTimer = 30;
            lapTimes[currentLap - 1] = elapsed - lapTimes[currentLap - 2];
            if (currentLap == 4) {
                // Calculate the 3rd lap
                lapTimes[3] -= lapTimes[1];
            }
        }

        // Reached finish line
        if (currentLap > 3) {
            // Finish race
            GameData.resultTimes[4] = elapsed;
            // The player starts in lap 0, so three laps are done once segmentIndex reaches 4 *
            // trackLength. The player's time goes in slot 4 of resultTimes, and the next pass of
            // nextState returns the result screen.
            phase = 4;
            return;
        }

	// Control of speed
        switch (throttle) {
        case 1:
            // Accelerating adds the selected car's GameData.powers entry until speed reaches its
            // GameData.speeds entry. The check comes before the add, so speed can pass the cap for
            // one step. With cap 100 and step 15, speed 90 becomes 105, then 100 on the next step.
            speed = speed >= GameData.speeds[GameData.selectedIndex] ? GameData.speeds[GameData.selectedIndex] : speed + GameData.powers[GameData.selectedIndex];
            break;
        case 2:
            // Braking removes 10 per step, floored at 0.
            speed = speed <= 10 ? 0 : speed - 10;
            break;
        default: break; // Coast
        }
        // Steering, the bend push and wall handling apply only while the car is moving.
        if (speed > 0) {
            // Steering, movements to left and right
            if (inputDirection == 2) {
                // Left
                lateralOffset = lateralOffset >= -56 ? lateralOffset - GameData.controls[GameData.selectedIndex] : -56;
                speed = speed > 3 ? speed - 3 : 0;  // Brake while turning
                scrollX += 1;
            }
            else if (inputDirection == 4) {
                // Right
                lateralOffset = lateralOffset <= 56 ? lateralOffset + GameData.controls[GameData.selectedIndex] : 56;
                scrollX += -1;
                speed = speed > 3 ? speed - 3 : 0;
            }

            // Curves push the car sideways
            if (trackTypes[segmentIndex % trackLength] == 5)
                lateralOffset -= speed / 40 + GameData.drifts[GameData.selectedIndex];
            else if (trackTypes[segmentIndex % trackLength] == 1)
                lateralOffset += speed / 40 + GameData.drifts[GameData.selectedIndex];
            // Clamps after both steering and the bend push, since either can carry the offset past
            // ±56.
            if (lateralOffset < -56)
                lateralOffset = -56;
            else if (lateralOffset > 56)
                lateralOffset = 56;

            // Wall collision check
            if (lateralOffset <= -56 || 56 <= lateralOffset) {
                // Wall speed penalty
                speed = speed > 80 ? speed - 20 : speed;
                // At a wall, speeds above 80 lose 20 per step and lower speeds are kept. The phone
                // vibrates on every step the car touches a wall.
                MusicPlayer.vibrate(300);
            }
        }

        // Advance, segment to segment
        if (segmentPart * 400 + segmentDistance > 1960) {
            // A segment ends past 1960 units, and only 360 is removed because the part counter
            // resets. This matches the 1960 offset drawTrack uses for neighbouring nodes. For
            // example, part 4 at distance 370 gives 1600 + 370 > 1960, so the next segment starts
            // at part 0, distance 10.
            segmentIndex++;
            segmentPart = 0;
            segmentDistance -= 360;
        }
        else if (segmentDistance >= 400) {
            // Part to part
            segmentPart++;
            // Otherwise a full 400 moves the car to the next part. These checks run before speed
            // is added, so the distance can exceed 400 for one step.
            segmentDistance -= 400;
        }

        // Distance add
        segmentDistance += speed;
    }

    /**
     * Calculate AI behaviors.
     */
    public final void updateRivals()
    {
        // New position and status check
        for (int car = 0; car < 4; car++)
            if (GameData.resultTimes[car] > 0); // Finish race
            else if (carSegments[car] / trackLength > 3)
                GameData.resultTimes[car] = elapsed;
            else if (carOffsets[car] <= -56) // Wall collision
                carOffsets[car] += GameData.powers[GameData.rivals[car]];
            else if (carOffsets[car] > 56)
                carOffsets[car] -= GameData.powers[GameData.rivals[car]];

        // Speed and distances
        for (int car = 0; car < 4; car++)
            if (GameData.resultTimes[car] < 0) // Racing
            {
                // The loop above records a rival's finish time once its segment counter passes 4 *
                // trackLength. Otherwise it pushes the rival back from a wall by its powers entry.
                // That loop skips rivals with a positive result time.
                int topSpeed = GameData.speeds[GameData.rivals[car]];
                // Top speed and acceleration come from the rival's GameData.speeds and
                // GameData.powers entries. The widths entry is also the wall bounce and swerve
                // step.
                int accel = GameData.powers[GameData.rivals[car]];

                // Logic of AI car speed
                carSpeeds[car] = carSpeeds[car] < topSpeed - accel ? carSpeeds[car] + accel : topSpeed;

                // Slow down just ahead of the player, speed up just behind
                for (int i = 0; i < 5; i++) {
                    // Finds the player's rank i. The rival just ahead, at i - 1, loses 20 if it is
                    // above 100, and the rival just behind, at i + 1, gains 20. The gain can lift
                    // speed above topSpeed; the next step's acceleration line resets it to
                    // topSpeed before the bonus is applied again.
                    if (rankOrder[i] != -1) continue;
                    if (i > 0 && rankOrder[i - 1] == car)
                        carSpeeds[car] = carSpeeds[car] > 100 ? carSpeeds[car] - 20 : carSpeeds[car];
                    if (i < 4 && rankOrder[i + 1] == car)
                        carSpeeds[car] += 20;
                }

                // Distance moved by AI car
                carDistances[car] += carSpeeds[car];
                // Reached next segment?
                if (carLaps[car] * 400 + carDistances[car] >= 1960) {
                    // Same rule as the player: past 1960 the rival moves to part 0 of the next
                    // segment and keeps the overshoot.
                    carSegments[car] += 1;
                    carLaps[car] = 0;
                    carDistances[car] -= 360;
                }
                else {
                    // Reached next part
                    if (carDistances[car] >= 400) {
                        carLaps[car] += 1;
                        carDistances[car] -= 400;
                    }
                }
            }

        // Random swerving on segment type 3
        if (elapsed / 10 % 8 == 1)
            for (int car = 0; car < 4; car++) {
                // Runs on steps where elapsed / 10 % 8 == 1, that is elapsed 10 to 19, 90 to 99
                // and so on. On type 3 nodes a randomInt result of 0 steers left and 2 steers
                // right, any other value keeps the line, and moves stop at ±56.
                int active = carSegments[car] % trackLength;
                if (trackTypes[active] == 3) {
                    switch (randomInt(0, 3)) {
                    case 0:
                        if (carOffsets[car] > -56)
                            carOffsets[car] -= GameData.powers[GameData.rivals[car]];
                        break;
                    case 2:
                        if (carOffsets[car] < 56)
                            carOffsets[car] += GameData.powers[GameData.rivals[car]];
                        break;
                    }
                }
            }
    }

    /**
     * Whether car1 is ahead of car2 (-1 is the player).
     */
    public final boolean isAhead(final int car1, final int car2) {
        // Timer compare
        int timer1 = car1 == -1 ? GameData.resultTimes[4] : GameData.resultTimes[car1];
        // A positive result time means finished and -1 means still racing. A finisher beats a car
        // still racing, and among finishers the lower time wins; equal times give false.
        int timer2 = car2 == -1 ? GameData.resultTimes[4] : GameData.resultTimes[car2];
        if (timer1 > 0) {
            if (timer2 < 0) return true;
            return timer1 < timer2 ? true : false;
        }
        else if (timer2 > 0)
            return false;

        // Segment compare
        int car1Distance = car1 == -1 ? segmentPart * 400 + segmentDistance : carLaps[car1] * 400 + carDistances[car1];
        // If neither car has finished, the higher segment counter wins, then the greater
        // in-segment position. Equal positions give false.
        int car1Segment = car1 == -1 ? segmentIndex : carSegments[car1];
        int car2Distance = car2 == -1 ? segmentPart * 400 + segmentDistance : carLaps[car2] * 400 + carDistances[car2];
        int car2Segment = car2 == -1 ? segmentIndex : carSegments[car2];

        if (car1Segment > car2Segment) return true;
        else if (car1Segment == car2Segment && car1Distance > car2Distance) return true;
        return false;
    }

    /**
     * Car-to-car collision check.
     */
    public final boolean resolveCollision(final int car1, final int car2) {
        // As rankCars calls it, car1 is the higher-ranked car. The player takes no part while
        // finished, below speed 10, or before first crossing the lap line (segmentIndex below
        // trackLength); a rival likewise while finished, below speed 20, or before the line.
        if (car1 == -1) {
            if (GameData.resultTimes[4] > 0)
                return false;
            if (speed < 10 || segmentIndex < trackLength)
                return false;
        }
        else if (GameData.resultTimes[car1] > 0 || carSpeeds[car1] < 20 || carSegments[car1] < trackLength)
            return false;

        // Create car data compatible with both player and AI
        final int car1Y;
        final int car1Seg;
        final int car1X;
        final int car2Y;
        final int car2Seg;
        final int car2X;
        if (car1 == -1) {
            // Player and rival data are copied into the same three values (in-segment position,
            // segment and lateral offset), so the test below needs no split by car kind.
            car1Y = segmentPart * 400 + segmentDistance;
            car1Seg = segmentIndex;
            car1X = lateralOffset;
        }
        else {
            car1Y = carLaps[car1] * 400 + carDistances[car1];
            car1Seg = carSegments[car1];
            car1X = carOffsets[car1];
        }

        if (car2 == -1) {
            car2Y = segmentPart * 400 + segmentDistance;
            car2Seg = segmentIndex;
            car2X = lateralOffset;
        }
        else {
            car2Y = carLaps[car2] * 400 + carDistances[car2];
            car2Seg = carSegments[car2];
            car2X = carOffsets[car2];
        }

        // Collision check
        if (car1Seg == car2Seg && car1Y < car2Y + 400)
            if (car1X + 64 >= car2X && car2X >= car1X - 64)
                if (car1Y < car2Y + 400) {
                    // Collision damage
                    if (car1 == -1) {
                        // Reached when both cars share a segment, their lateral offsets are within
                        // 64 of each other, and car1 is less than 400 units ahead of car2. car1 is
                        // shoved 100 forward and car2 100 back, each moves 30 sideways away from
                        // the other, and each loses 50 speed, floored at 0. For example, car1X 10
                        // and car2X 40 become -20 and 70.
                        segmentDistance += 100;
                        lateralOffset = car1X < car2X ? lateralOffset - 30 : lateralOffset + 30;
                        speed = speed > 50 ? speed - 50 : 0;
                    }
                    else {
                        carDistances[car1] += 100;
                        carOffsets[car1] = car1X < car2X ? carOffsets[car1] - 30 : carOffsets[car1] + 30;
                        carSpeeds[car1] = carSpeeds[car1] > 50 ? carSpeeds[car1] - 50 : 0;
                    }

                    if (car2 == -1) {
                        segmentDistance -= 100; // Backward
                        lateralOffset = car1X < car2X ? lateralOffset + 30 : lateralOffset - 30;
                        speed = speed > 50 ? speed - 50 : 0;
                    }
                    else {
                        carDistances[car2] -= 100;
                        carOffsets[car2] = car1X < car2X ? carOffsets[car2] + 30 : carOffsets[car2] - 30;
                        carSpeeds[car2] = carSpeeds[car2] > 50 ? carSpeeds[car2] - 50 : 0;
                    }

                }
                else { // Offset so car1 is ahead
                    if (car1 == -1)
                        segmentDistance += 200;
                    else
                        carDistances[car1] += 200;

                    if (car2 == -1) {
                        segmentDistance -= 200;
                        speed = speed > 100 ? speed - 100 : 0;
                    }
                    else {
                        carDistances[car2] -= 200;
                        carSpeeds[car2] = carSpeeds[car2] > 100 ? carSpeeds[car2] - 100 : 0;
                    }
                }
            else return false;
        else return false;

        // Returning true tells rankCars that a hit was applied.
        return true; // Collision
    }

    /**
     * Sort the ranking and resolve collisions.
     */
    public final void rankCars()
    {
        // Sort the car orders
        for (int i = 4; i > 0; i--)
            for (int j = 0; j < i; j++)
                if (!isAhead(rankOrder[j], rankOrder[j + 1])) {
                    // Swap rank
                    int tmp = rankOrder[j];
                    // Four bubble-sort passes with isAhead put the leader at index 0. Each pair is
                    // then tested once with the higher-ranked car as car1, so positions changed by
                    // earlier pairs feed later pairs in the same step.
                    rankOrder[j] = rankOrder[j + 1];
                    rankOrder[j + 1] = tmp;
                }

        // Car collision and calculating the damage
        for (int i = 0; i < 4; i++)
            for (int j = i + 1; j < 5; j++)
                if (resolveCollision(rankOrder[i], rankOrder[j]))
                    // Vibrate only when the player is involved
                    if (rankOrder[i] == -1 || rankOrder[j] == -1)
                        MusicPlayer.vibrate(500);
    }

    /**
     * Set up track data.
     */
    public final void loadTrack()
    {
        // Load a track
        final String levelData = GameData.getLevelData(GameData.level);
        // Level data is a list of nodes separated by ';', with each node's fields separated by
        // ','. Fields 1 and 2 are the mini-map x and y, field 4 is the type, and field 3 is not
        // read. Tokens are 1-based, and loading stops at the first empty node.
        boolean pI = true; // Parse iterator
        int token = 1; // 1st token
        while (pI) {
            // Fetch node
            String saveData = GameData.nthToken(token, levelData, ";");

            if (saveData.length() <= 0) {
                // All loaded
                pI = false;
            }
            else {
                // Set on every round, so after the loop it equals the number of nodes read.
                trackLength = token;

                trackX[token - 1] = Integer.parseInt(GameData.nthToken(1, saveData, ","));
                trackY[token - 1] = Integer.parseInt(GameData.nthToken(2, saveData, ","));
                trackTypes[token - 1] = Integer.parseInt(GameData.nthToken(4, saveData + ",", ","));
            }

            // Segment after the last one
            trackTypes[trackLength] = 3;
            token++;
        }
    }

    /**
     * Set all game parameters to initial value.
     */
    public final void resetRace()
    {
        // Load a level
        loadTrack();

        // Curve table
        final String curve = "0,1,1,1,1,1,1,1,1,1,1,1,1,1,1,2,2,2,2,2,3,3,3,3,3,4,4,4,4,5,5,5,6,6,6,7,7,8,8,8,9,9,10,10,11,11,12,12,13,13,14,14,15,16,16,17,18,18,19,20,20,21,22,23,24,25,25,26,27,28,29,30,31,32,33,34,36,37,38,39,40,42,43,45,46,48,49,51,53,";

        // Same token loop as loadTrack: curveTable gets one entry per comma field until an empty
        // token ends the loop.
        boolean pI = true; // Parse iterator
        int token = 1; // 1st token
        while (pI) {
            // Fetch node
            String saveData = GameData.nthToken(token, curve, ",");
            if (saveData.length() <= 0) {
                // All loaded
                pI = false;
            }
            else {
                curveTable[token - 1] = Integer.parseInt(saveData);
            }

            token++;
        }

        // Set to game start ready condition
        for (int i = 0; i <= trackLength; i++)
            segmentStates[i] = 2;
        // The loop above marks nodes 0 to trackLength, one past the last node. The player starts
        // in the last node of lap 0 at part 2, so entering segment trackLength begins lap 1.
        segmentIndex = trackLength - 1;

        throttle = 0;
        segmentDistance = 0;
        speed = 0;

        // Player car state
        inputDirection = 3;
        // Java's % keeps the sign of its left operand, so this large start value keeps the tile
        // offsets in drawBackground nonnegative until thousands of net right-steer steps have
        // passed.
        scrollX = 4000;
        segmentPart = 2;
        // The player starts at offset 28, halfway to the right wall.
        lateralOffset = 28;
        segmentDistance = 0;

        // Rival start positions
        carOffsets[0] = 56;
        // Rivals start in pairs against both walls: cars 0 and 1 at distance 360, cars 2 and 3 at
        // 120.
        carDistances[0] = 360;
        carOffsets[1] = -56;
        carDistances[1] = 360;
        carOffsets[2] = 56;
        carDistances[2] = 120;
        carOffsets[3] = -56;
        carDistances[3] = 120;

        carSegments[3] = carSegments[2] = carSegments[1] = carSegments[0] = trackLength - 1;
        // Rival part 3 puts them 760 and 520 units ahead of the player, who starts at part 2,
        // distance 0, in the same node.
        carLaps[3] = carLaps[2] = carLaps[1] = carLaps[0] = 3;

        carSpeeds[3] = carSpeeds[2] = carSpeeds[1] = carSpeeds[0] = 0;
        // Gives three one-second countdown steps in phase 0 before racing starts.
        countdown = 3;

        // Rank and result initialization
        for (int i = 0; i < 4; i++) {
            // Rivals start ranked 0 to 3 with the player last as -1. Result times of -1 mark every
            // car as racing.
            rankOrder[i] = i;
            GameData.resultTimes[i] = -1;
        }
        GameData.resultTimes[4] = -1;
        rankOrder[4] = -1;

        // Reset the timer
        elapsed = 0;
        // Reset the flag
        lapFlashTimer = 0;
        // Clear lap time
        for (int i = 0; i < 5; i++)
            lapTimes[i] = 0;
    }

    public final void paint(final Graphics g) {
        if (!visible) return;
        // Limits drawing to the 176 x 205 play area starting at row 7. Layers go back to front:
        // background, road, HUD, map, countdown, lap box, then the pause menu.
        g.setClip(0, 7, 176, 205);

        // Draw background
        drawBackground(g);
        // Draw the track
        drawTrack(g);

        // Draw the status bar
        drawHud(g);

        drawMiniMap(g);
        drawCountdown(g);
        drawLapTimeBox(g);

        // Paused?
        if (paused) drawPauseMenu(g);

        // The clip is opened to the whole screen so the black strip below the play area is drawn.
        g.setClip(0, 0, 176, 220);
        g.setColor(0);
        g.fillRect(0, 212, 176, 8);
    }

    /**
     * Picks the backdrop by level parity, resets the race, starts the music and runs the step
     * loop. Each pass acts on phase and pause: 3 returns a MenuScene, 4 returns a PlayScreen
     * built from rankOrder, pause runs the menu, 0 counts down and 2 steps the race.
     */
    public final GameState nextState() throws Exception {
        // Odd levels use a different backdrop
        GameData.backdrop = GameData.level % 2 == 1 ? GameData.cityBackground : GameData.mountainBackground;

        // Set up all game variables
        resetRace();

        // Load the BGM
        MusicPlayer.loadTrack("play1.mid").play(0);

        // Run game stepping
        visible = true;
        phase = 0;

        while (true) {
            if (phase == 3) {
                MusicPlayer.stop();
                repaintCanvas();
                return new MenuScene();
            }

            if (phase == 4) {
                MusicPlayer.stop();
                repaintCanvas();
                // Load the result scene
                return new PlayScreen(rankOrder);
            }

            // While paused, no race step runs. UP and DOWN move the selection and FIRE resumes;
            // with Main Menu selected, FIRE also sets phase 3, which the next pass turns into a
            // return to the menu.
            if (paused) {

                // Mute play
                if (keyCode == Canvas.KEY_STAR)
                    MusicPlayer.setMuted(!MusicPlayer.isMuted());
                else
                    switch (gameAction) {
                    case Canvas.UP:
                        menuState = 0;
                        break;
                    case Canvas.DOWN:
                        menuState = 1;
                        break;
                    case Canvas.FIRE:
                        if (menuState == 1) phase = 3;

                        paused = false;
                        break;
                    }
                clearKeys();
                syncFrame(200);
                continue;
            }

            // Throttle keys
            switch (keyCode) {
            // Keypad throttle: 1, 2 and 3 accelerate, 7, 8 and 9 brake, and any other key, or
            // none, coasts. The two Integer.MIN_VALUE codes also accelerate.
            case Integer.MIN_VALUE:
            case Integer.MIN_VALUE + 1:
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM3:
                throttle = 1; break;
            case Canvas.KEY_STAR:
                MusicPlayer.setMuted(!MusicPlayer.isMuted()); break;
            case Canvas.KEY_NUM7:
            case Canvas.KEY_NUM8:
            case Canvas.KEY_NUM9:
                throttle = 2; break;
            default:
                throttle = 0; break;
            }

            // Steering keys
            switch (keyCode) {
            // Keypad steering: 3 and 6 turn right, 1 and 4 turn left, so 1 and 3 accelerate while
            // turning; 7 and 9 brake without turning.
            case Integer.MIN_VALUE:
            case Canvas.KEY_NUM3:
            case Canvas.KEY_NUM6:
                inputDirection = 4; break;
            case Integer.MIN_VALUE + 1:
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM4:
                inputDirection = 2; break;
            default:
                inputDirection = 3; break;
            }
            // Game actions are checked last and override both keypad results. FIRE pauses and
            // skips the rest of the pass, so no race update runs that step.
            switch (gameAction) {
            case Canvas.UP:
                throttle = 1;
                inputDirection = 3;
                break;
            case Canvas.LEFT:
                throttle = 1;
                inputDirection = 2;
                break;
            case Canvas.RIGHT:
                throttle = 1;
                inputDirection = 4;
                break;
            case Canvas.DOWN:
                throttle = 2;
                inputDirection = 3;
                break;
            case Canvas.FIRE: paused = true; clearKeys(); repaintCanvas(); continue;
            }

            releaseAll();

            // Countdown phase: one step per syncFrame(1000) with no car movement. Reaching 0
            // switches to racing.
            if (phase == 0) {
		// Slow down for countdown
                syncFrame(1000);
                if (-- countdown == 0)
                    phase = 2;
                continue;
            }

            if (phase == 2) {

                // countdown keeps falling to -11 after the start, so the timer and the sky drift
                // begin 11 steps into racing while the cars already move.
                countdown = countdown > -11 ? countdown - 1 : countdown;
                if (countdown <= -11) {
                    elapsed += 4;
                    // Overlay
                    scrollPhase = ++scrollPhase % 48;
                }

                // Rivals move before the player, and ranking and collisions then run on both sets
                // of new positions.
                updateRivals();

                updatePlayer();

                // Ranking and collisions
                rankCars();

                syncFrame(200);
            }
        }
    }
}
