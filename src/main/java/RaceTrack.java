public final class RaceTrack extends GameState {

	// ── Game States ──
	private static final int STATE_COUNTDOWN = 0;
	private static final int STATE_GAMEOVER  = 3;
	private static final int STATE_RUNNING   = 2;
	private static final int STATE_FINISHED  = 4;

	// ── Tile Layer Indices ──
	private static final int TILE_BACKGROUND = 0;
	private static final int TILE_MIDDLE     = 1;
	private static final int TILE_TOP        = 2;

	// ── Tunable Constants ──
	private static final int VISIBLE_ROWS      = 77;          // road depth visible on screen
	private static final int ROAD_EDGE_HALF    = 84;          // x offset of the road sprite
	private static final int STEER_LEFT        = 2;           // steer input: left
	private static final int STEER_RIGHT       = 4;           // steer input: right
	private static final int COUNTDOWN_END     = -11;
	private static final int BACKGROUND_SCROLL = 48;          // wrap length of the background offset
	private static final int TILE_COLUMNS      = 6;
	private static final int HORIZON_Y         = 128;
	private static final int ROAD_BOTTOM_Y     = 212;
	private static final int TILE_WIDTH        = 48;
	private static final int BACKDROP_SCROLL_X = 80;
	private static final int LAPS              = 3;

	// ── Internal Engine Constants ──
	private static final int PHASE_DIV     = 20;              // fine-pixel → row conversion
	private static final int LAP_UNITS     = 400;             // fine units per block
	private static final int LAP_THRESH    = 1960;            // total fine units for a segment
	private static final int LAP_CARRY     = 360;             // carry-over after segment wrap
	private static final int EDGE_THRESH   = 56;              // road edge offset limit
	private static final int MAX_PLAYERS   = 4;
	private static final int DRAW_SCALE    = 264;             // sprite perspective factor
	private static final int DEPTH_DIV     = 120;             // perspective divisor
	private static final int LAP_WRAP_THRESH = 1960;          // same as LAP_THRESH
	private static final int SPRITE_H_BASE = 188;
	private static final int BASE_SPEED    = 30;

	// ── Instance State ──
	private volatile int state;
	private volatile int speedInput;
	private volatile boolean paused;
	private volatile int menuChoice;
	public boolean active;

	public int countdown;
	public int elapsed;
	public int lapFlashTimer;

	/** Time of each completed lap. */
	public int[] lapTimes = new int[5];

	/** Current race order by racer index; -1 is the player. */
	public int[] rankOrder = new int[5];

	/** Minimap position of each track segment. */
	public int[] trackX = new int[300];
	public int[] trackY = new int[300];
	/** Type of each track segment; 1 and 5 are bends. */
	public int[] trackTypes = new int[300];
	/** Per-segment flag; 2 draws roadside markers. */
	public int[] segmentStates = new int[300];
	public int trackLength;
	public int[] curveTable = new int[89]; // curve offset per scanline row on bends
	public int lateralOffset;
	public int segmentDistance;
	public int steerInput;
	public int segmentIndex;
	public int segmentPart;
	public int speed;
	// ── NPC Arrays ──
	public int[] carOffsets = new int[4]; // lateral position on track
	public int[] carDistances = new int[4]; // distance within the current block
	public int[] carSegments = new int[4]; // track segment reached by each car
	public int[] carParts = new int[4]; // block index within the current segment
	public int[] carSpeed = new int[4]; // opponent speeds

	// ── Background Scroll Offsets ──
	public int scrollOffset;
	public int scrollDistance;

	/**
	 * Draws three bands of tiles (frames 0, 1 and 2) upward from the horizon,
	 * then the backdrop strip. Both scroll with {@code scrollDistance}.
	 */
	public final void drawBackground(javax.microedition.lcdui.Graphics raw) {
		// Phase 1: tile 0, drawn 3 rows upward
		int yPos = HORIZON_Y;
		int rh = GameData.backgroundAll.getHeight(TILE_BACKGROUND);
		for (int s = 0; s < 3; ++s) {
			yPos -= rh;
			for (int col = 0; col < TILE_COLUMNS; ++col)
				GameData.backgroundAll.drawFrameAt(raw, TILE_BACKGROUND, col * TILE_WIDTH - (scrollDistance - scrollOffset) % TILE_WIDTH, yPos);
		}

		// Phase 2: one row of tile 1
		yPos -= GameData.backgroundAll.getHeight(TILE_MIDDLE);
		for (int col = 0; col < TILE_COLUMNS; ++col)
			GameData.backgroundAll.drawFrameAt(raw, TILE_MIDDLE, col * TILE_WIDTH - (scrollDistance - scrollOffset) % TILE_WIDTH, yPos);

		// Phase 3: tile 2 up to the top of the screen
		int hHeight = GameData.backgroundAll.getHeight(TILE_TOP);
		while ((yPos -= hHeight) >= 0) {
			for (int col = 0; col < TILE_COLUMNS; ++col)
				GameData.backgroundAll.drawFrameAt(raw, TILE_TOP, col * TILE_WIDTH - (scrollDistance - scrollOffset) % TILE_WIDTH, yPos);
		}

		// Phase 4: backdrop resting on the horizon
		yPos = HORIZON_Y - GameData.backdrop.getHeight(0);
		for (int s = 0; s < 4; ++s)
			GameData.backdrop.drawFrameAt(raw, 0, s * BACKDROP_SCROLL_X - scrollDistance % BACKDROP_SCROLL_X, yPos);
	}

	/**
	 * Draws the road one scanline at a time, with roadside markers and the
	 * opponent cars, then the finish marker and the player's car.
	 */
	public final void drawTrack(javax.microedition.lcdui.Graphics raw) {
		int tileStart = segmentIndex % trackLength;
		int tileType  = trackTypes[tileStart];
		int scanOff   = segmentDistance / PHASE_DIV;
		int state     = segmentStates[tileStart];
		// Maps lateralOffset, held within ±56, to a road shift of ±30 pixels against the car.
		// Example: lateralOffset 28 gives -15.
		int accum     = -(lateralOffset * 30) / 56;
		int[] npcScan = new int[4];

		// Scanline row of each opponent relative to the player's segment
		for (int v = 0; v < 4; ++v) {
			if (carSegments[v] % trackLength == tileStart) {
				// Rows ahead of the player in fine units / 20. The +400 places a car level with
				// the player at row 20. Example: opponent in block 3 at 200, player in block 2 at
				// 100: (1200+200-800-100+400)/20 = 45.
				npcScan[v] = (carParts[v] * LAP_UNITS + carDistances[v] - segmentPart * LAP_UNITS - segmentDistance + LAP_UNITS) / PHASE_DIV;
			} else if (carSegments[v] % trackLength == tileStart + 1 || (carSegments[v] % trackLength == 0 && tileStart == trackLength - 1)) {
				// A car on the next segment is one segment length (1960) further ahead. The second
				// test catches the wrap from the last segment to segment 0.
				npcScan[v] = (carParts[v] * LAP_UNITS + carDistances[v] - segmentPart * LAP_UNITS - segmentDistance + LAP_WRAP_THRESH + LAP_UNITS) / PHASE_DIV;
			} else if (carSegments[v] % trackLength == tileStart - 1 || (carSegments[v] % trackLength == trackLength - 1 && tileStart == 0)) {
				npcScan[v] = (carParts[v] * LAP_UNITS + carDistances[v] - segmentPart * LAP_UNITS - segmentDistance - LAP_WRAP_THRESH + LAP_UNITS) / PHASE_DIV;
			} else {
				// Rows run 0..77, so -20 never matches and the car is not drawn.
				npcScan[v] = -PHASE_DIV; // off-screen sentinel
			}
		}

		// ── Per-scanline render loop ──
		for (int row = 0; row <= VISIBLE_ROWS; ++row) {
			int yOffset = accum;

			// Curve offset on bend segments
			if (tileType == 1)
				yOffset -= curveTable[row > 89 ? 88 : row];
			else if (tileType == 5)
				yOffset += curveTable[row > 89 ? 88 : row];

			// Clip to current scanline
			raw.setClip(0, ROAD_BOTTOM_Y - row, 176, 1);

			// Tile style within the segment repeat pattern (0 = road, 1 = edge)
			int tileStyle = 0;
			int scanMod = (row + scanOff) % 78;
			if ((0 < scanMod && scanMod < 18) ||
				(32 < scanMod && scanMod < 42) ||
				(50 < scanMod && scanMod < 57) ||
				(63 < scanMod && scanMod < 68) ||
				(72 < scanMod && scanMod < 75) ||
				77 < scanMod && scanMod < 78) {
				tileStyle = 1;
			}

			// Draw road surface on this scanline
			GameData.roadTile.drawFrameAt(raw, tileStyle, -ROAD_EDGE_HALF + yOffset, HORIZON_Y);

			// ── Roadside markers on flagged segments ──
			if (state == 2 && (segmentPart * PHASE_DIV + segmentDistance / PHASE_DIV) + row == 90) {
				drawSignPair(raw, yOffset, VISIBLE_ROWS - row,
				              (DEPTH_DIV - row) * SPRITE_H_BASE / DEPTH_DIV);
			}

			// ── Draw NPC cars on this scanline ──
			int spriteW = (DEPTH_DIV - row) * DRAW_SCALE / DEPTH_DIV;
			for (int v = 0; v < MAX_PLAYERS; ++v) {
				if (row == npcScan[v] && GameData.resultTimes[v] < 0)
					drawCarMarker(raw, yOffset + carOffsets[v] * spriteW / DRAW_SCALE,
					               VISIBLE_ROWS - row, GameData.rivals[v], (scanOff % 2 == 0));
			}
		}

		// ── Finish marker ──
		drawFinishLine(raw, scanOff);

		// ── Draw player car at fixed bottom position ──
		drawCarIcon(raw, steerInput, lateralOffset, 45, (scanOff % 2 == 0));
	}

	/**
	 * Draws the player's car. Steering left/right shifts the front wheels by -4/+4.
	 * Wheels are icons 20/21 and 24/25 (alternating with {@code spin}); the body
	 * is icon {@code trackIndex*4+3}.
	 */
	public final void drawCarIcon(javax.microedition.lcdui.Graphics raw, int input, int x, int y, boolean spin) {
		int dx = 0;
		if (input == STEER_LEFT) {
			dx = -4;
		} else if (input == STEER_RIGHT) {
			dx = 4;
		}

		int half = GameData.carSheet.getWidth(GameData.selectedIndex * 4 + 3) / 2;
		x += 88;
		y += HORIZON_Y;
		GameData.carSheet.drawFrameAt(raw, spin ? 20 : 21, x - 36 + dx, y);
		GameData.carSheet.drawFrameAt(raw, spin ? 20 : 21, x + 20 + dx, y);
		GameData.carSheet.drawFrameAt(raw, GameData.selectedIndex * 4 + 3, x - half, y);
		GameData.carSheet.drawFrameAt(raw, spin ? 24 : 25, x - 36, y + 8);
		GameData.carSheet.drawFrameAt(raw, spin ? 24 : 25, x + 20, y + 8);
	}

	/**
	 * Draws an opponent car of type {@code car} at ({@code cenX}, {@code cenY});
	 * the sprite size (frame {@code car*4+0..3}) grows as the car comes nearer.
	 */
	public final void drawCarMarker(javax.microedition.lcdui.Graphics raw, int cenX, int cenY, int car, boolean spin) {
		int size;
		// cenY counts up toward the bottom of the screen, so larger values are nearer and use
		// bigger frames.
		if (cenY > 32) {
			size = 3;
		} else if (cenY > 16) {
			size = 2;
		} else if (cenY > 8) {
			size = 1;
		} else {
			size = 0;
		}

		int single = GameData.carSheet.getWidth(car * 4 + size);
		int half = single / 2;
		cenX = cenX + 88;
		cenY = cenY + HORIZON_Y;
		// The two smallest frames are drawn from cenX without centring.
		if (size < 2) {
			GameData.carSheet.drawFrameAt(raw, car * 4 + size, cenX, cenY);
		} else if (size == 2) {
			GameData.carSheet.drawFrameAt(raw, car * 4 + 2, cenX - half, cenY);
			GameData.carSheet.drawFrameAt(raw, spin ? 20 : 21, cenX - 28, cenY);
			GameData.carSheet.drawFrameAt(raw, spin ? 20 : 21, cenX + 12, cenY);
		} else {
			GameData.carSheet.drawFrameAt(raw, spin ? 20 : 21, cenX - 36, cenY);
			GameData.carSheet.drawFrameAt(raw, spin ? 20 : 21, cenX + 20, cenY);
			GameData.carSheet.drawFrameAt(raw, car * 4 + 3, cenX - half, cenY);
			GameData.carSheet.drawFrameAt(raw, spin ? 24 : 25, cenX - 36, cenY + 8);
			GameData.carSheet.drawFrameAt(raw, spin ? 24 : 25, cenX + 20, cenY + 8);
		}
	}

	/**
	 * Draws the finish marker when the player is on the last track segment.
	 */
	public final void drawFinishLine(javax.microedition.lcdui.Graphics raw, int scroll) {
		// The marker is drawn only on the last segment, from block 1 on.
		if (segmentIndex % trackLength != trackLength - 1 || segmentPart < 1) {
			return;
		}
		int i = scroll + segmentPart * PHASE_DIV;
		for (int j = 0; j <= VISIBLE_ROWS; ++j) {
			if (j + i == 77) {
				int x = -(lateralOffset * 30) / 56;
				switch (trackTypes[segmentIndex % trackLength]) {
					case 1:
						x -= curveTable[j > 89 ? 88 : j];
						break;
					case 5:
						x = x + curveTable[j > 89 ? 88 : j];
						break;
					default:
						break;
				}
				drawSignBoard(raw, x, j, EDGE_THRESH * 2 - j * 2);
				return;
			}
		}
	}

	/**
	 * Draws the finish marker sprite at row {@code y}: a centre piece with a
	 * side piece on each side, sized by distance.
	 */
	public final void drawSignBoard(javax.microedition.lcdui.Graphics raw, int x, int y, int lead) {
		int tileIndex0;
		int tileIndex1;
		if (y > 70) { tileIndex0 = 0; tileIndex1 = 4; }
		else if (y > 64) { tileIndex0 = 1; tileIndex1 = 5; }
		else if (y > 46) { tileIndex0 = 2; tileIndex1 = 6; }
		else { tileIndex0 = 3; tileIndex1 = 7; }

		int tileWidth0 = GameData.signSheet.getWidth(tileIndex0) / 2;
		int tileHeight1 = GameData.signSheet.getHeight(tileIndex1);
		int tileWidth1 = GameData.signSheet.getWidth(tileIndex1);
		x += 88;
		y = 205 - y - tileHeight1;

		GameData.signSheet.drawFrameAt(raw, tileIndex1, x + tileWidth0 + tileWidth1, y);
		GameData.signSheet.drawFrameAt(raw, tileIndex1, x - tileWidth0 - tileWidth1, y);
		GameData.signSheet.drawFrameAt(raw, tileIndex0, x - tileWidth0, y);
	}

	/**
	 * Draws a pair of roadside markers, {@code width} pixels to each side of the
	 * road centre, sized by distance.
	 */
	public final void drawSignPair(javax.microedition.lcdui.Graphics raw, int x, int y, int width) {
		int idx = y > 48 ? 11 : (y > 24 ? 10 : (y > 8 ? 9 : 8));
		x += 88;
		y += HORIZON_Y;
		int tileWidth = GameData.signSheet.getWidth(idx);
		GameData.signSheet.drawFrameAt(raw, idx, x - width - tileWidth, y);
		GameData.signSheet.drawFrameAt(raw, idx, x + width, y);
	}

	/**
	 * Draws the speed bar (clipped to the current share of top speed), the race
	 * time and the player's rank.
	 */
	public final void drawHud(javax.microedition.lcdui.Graphics raw) {
		GameData.carSheet.drawFrameAt(raw, 26, 100, 1);
		// The bar clip width is the share of top speed in 64 pixels. Example: half of top speed
		// gives 32.
		raw.setClip(100, 8, speed * 64 / GameData.speeds[GameData.selectedIndex], 176);
		GameData.carSheet.drawFrameAt(raw, 27, 100, 1);
		GameData.fontSheet.drawText(raw, "t:" + Sprite.formatTime(elapsed), 100, 28);

		for (int i = 0; i < MAX_PLAYERS + 1; i++) {
			// The player's rank is its index in rankOrder plus one.
			if (rankOrder[i] == -1) {
				GameData.fontSheet.drawText(raw, "rank:" + (i + 1), 100, 41);
			}
		}
	}

	/**
	 * Draws the minimap: track segments as white dots, opponents still racing
	 * as green boxes, the player as a red box, and the lap counter. Scale and
	 * offsets depend on {@code trackLength} and the track number.
	 */
	public final void drawMinimap(javax.microedition.lcdui.Graphics raw) {
		int mscale = 2;          // map pixel scale factor
		int offX = 6;            // map horizontal offset
		int offY = 0;            // map vertical offset

		if (trackLength < 10) {
			mscale = 3;
			offX += 3;
			offY += 3;
		}

		switch (GameData.level) {
			case 1: offX -= 3; break;
			case 2: offX += 2; offY -= 5; break;
			case 3: offX -= 3; break;
			case 4: offX += 5; offY -= 2; break;
			case 5: offX += 16; offY++; break;
		}

		// Track segments — white
		raw.setColor(0xffffff);
		for (int i = 0; i < trackLength; i++) {
			raw.fillRect(0 + trackX[i] * mscale - offX, 7 + trackY[i] * mscale - offY, mscale, mscale);
		}

		// Opponents still racing — green boxes
		raw.setColor(0x00ff00);
		for (int i = 0; i < MAX_PLAYERS; i++) {
			if (GameData.resultTimes[i] < 0) {
				raw.fillRect(0 + trackX[carSegments[i] % trackLength] * mscale - offX,
						7 + trackY[carSegments[i] % trackLength] * mscale - 1 - offY,
						mscale * 2, mscale * 2);
			}
		}

		// Player car — red box
		raw.setColor(0xff0000);
		raw.fillRect(0 + trackX[segmentIndex % trackLength] * mscale - offX,
				7 + trackY[segmentIndex % trackLength] * mscale - 1 - offY,
				mscale * 2, mscale * 2);

		// Lap counter
		int lap = segmentIndex / trackLength;
		if (lap > LAPS) lap = LAPS;     // cap at LAPS
		GameData.fontSheet.drawText(raw, lap + "/" + LAPS, 0, 0);
	}

	/**
	 * Draws the start countdown frame while the countdown is running.
	 */
	public final void drawCountdown(javax.microedition.lcdui.Graphics raw) {
		if (countdown > 0) {
			GameData.countdownSheet.drawFrame(raw, countdown - 1);
		}
	}

	/**
	 * Draws a black box with the "Continue" and "Main Menu" labels at
	 * (1,172) and (1,188), the selected one in yellow.
	 */
	public final void drawPauseMenu(javax.microedition.lcdui.Graphics raw) {
		raw.setColor(0x000000);
		raw.fillRect(0, 171, 92, 42);

		if (menuChoice == 0) {
			raw.setColor(0xffff00);
			// Anchor 20 is TOP | LEFT in MIDP Graphics.
			raw.drawString("Continue", 1, 172, 20);
			raw.setColor(0xffffff);
			raw.drawString("Main Menu", 1, 188, 20);
		} else {
			raw.setColor(0xffffff);
			raw.drawString("Continue", 1, 172, 20);
			raw.setColor(0xffff00);
			raw.drawString("Main Menu", 1, 188, 20);
		}
	}

	/**
	 * While {@code lapFlashTimer} runs, draws a bordered box with the time of
	 * the lap just completed.
	 */
	public final void drawLapTimes(javax.microedition.lcdui.Graphics raw) {
		if (lapFlashTimer > 0) {
			raw.setColor(0x000000);
			raw.fillRect(32, 23, 112, 56);
			raw.setColor(0xc0c0c0);
			raw.drawRect(32, 23, 112, 56);
			// lapFlashTimer is set only once lap > 1, so lap - 1 is at least 1 here.
			int lap = segmentIndex / trackLength;
			GameData.fontSheet.drawText(raw, "time:" + Sprite.formatTime(lapTimes[lap - 1]), 40, 40);
		}
	}

	/**
	 * Updates the player's lap timing, speed, steering and track position for
	 * one frame. Ends the race once the last lap is done.
	 */
	public final void updatePhysics() {
		if (lapFlashTimer > 0) {
			lapFlashTimer--;
		} else {
			lapFlashTimer = 0;
		}

		int lap = segmentIndex / trackLength;
		// Each lap is recorded once, on the first frame of the following lap. lapTimes[0] stays 0,
		// so on lap 2 the whole race time is stored as the first lap. On lap 4 the subtraction
		// leaves lap 1 plus lap 3, so lapTimes[1] is taken off again. Example with laps of 100,
		// 120 and 110: lapTimes[1]=100, lapTimes[2]=220-100=120, lapTimes[3]=330-120-100=110.
		if (lap > 1 && lapTimes[lap - 1] == 0) {
			lapFlashTimer = 30;
			lapTimes[lap - 1] = elapsed - lapTimes[lap - 2];
			if (lap == 4) {
				lapTimes[3] = lapTimes[3] - lapTimes[1];
			}
		}

		if (lap > LAPS) {
			GameData.resultTimes[MAX_PLAYERS] = elapsed;
			state = STATE_FINISHED;
			return;
		}

		// Gas/brake input
		switch (speedInput) {
			case 1:
				if (speed < GameData.speeds[GameData.selectedIndex]) speed += GameData.powers[GameData.selectedIndex];
				else speed = GameData.speeds[GameData.selectedIndex];
				break;
			case 2:
				// Braking removes 10 per frame. Below 11 the car stops at 0, so speed never goes
				// negative here.
				speed = speed >= BASE_SPEED / 3 + 1 ? speed - BASE_SPEED / 3 : 0;
				break;
			default: break;
		}

		// Steering (only while moving)
		if (speed > 0) {
			if (steerInput == STEER_LEFT) {
				lateralOffset = lateralOffset >= -EDGE_THRESH ? lateralOffset - GameData.controls[GameData.selectedIndex] : -EDGE_THRESH;
				speed = speed > 3 ? speed - 3 : 0;
				scrollDistance++;
			} else if (steerInput == STEER_RIGHT) {
				lateralOffset = lateralOffset <= EDGE_THRESH ? lateralOffset + GameData.controls[GameData.selectedIndex] : EDGE_THRESH;
				scrollDistance--;
				speed = speed > 3 ? speed - 3 : 0;
			}

			// Bends push the car sideways
			if (trackTypes[segmentIndex % trackLength] == 5) {
				lateralOffset -= speed / 40 + GameData.drifts[GameData.selectedIndex];
			} else if (trackTypes[segmentIndex % trackLength] == 1) {
				lateralOffset += speed / 40 + GameData.drifts[GameData.selectedIndex];
			}

			lateralOffset = lateralOffset >= -EDGE_THRESH ? (lateralOffset <= EDGE_THRESH ? lateralOffset : EDGE_THRESH) : -EDGE_THRESH;

			// Touching the road edge slows the car
			if (lateralOffset <= -EDGE_THRESH || EDGE_THRESH <= lateralOffset) {
				// At the edge, speeds above 80 lose 20 each frame while the sound plays.
				speed = speed > 80 ? speed - 20 : speed;
				MusicPlayer.vibrate(300);
			}
		}

		// Advance to the next block or segment
		if (segmentPart * LAP_UNITS + segmentDistance > LAP_THRESH) {
			segmentIndex++;
			segmentPart = 0;
			segmentDistance -= LAP_CARRY;
		} else if (segmentDistance >= LAP_UNITS) {
			segmentPart++;
			segmentDistance -= LAP_UNITS;
		}

		// Position update
		segmentDistance += speed;
	}

	/**
	 * Updates the opponents: finish times, lane limits, speed with catch-up
	 * around the player, track position, and random lane changes on type 3
	 * segments.
	 */
	public final void updateCars() {
		for (int v = 0; v < MAX_PLAYERS; ++v) {
			if (GameData.resultTimes[v] <= 0) {
				// Finished check: record the finish time after the last lap
				if (carSegments[v] / trackLength > LAPS) {
					GameData.resultTimes[v] = elapsed;
				} else {
					// Track bounds: keep within road
					if (carOffsets[v] <= -EDGE_THRESH) {
						carOffsets[v] += GameData.powers[GameData.rivals[v]];
					} else if (carOffsets[v] > EDGE_THRESH) {
						carOffsets[v] -= GameData.powers[GameData.rivals[v]];
					}
				}
			}
		}

		// Acceleration toward top speed
		for (int v = 0; v < MAX_PLAYERS; ++v) {
			if (GameData.resultTimes[v] < 0) {
				int speed = GameData.speeds[GameData.rivals[v]];
				int accel = GameData.powers[GameData.rivals[v]];
				carSpeed[v] = carSpeed[v] < speed - accel ? carSpeed[v] + accel : speed;

				// The car just ahead of the player slows, the car just behind speeds up
				for (int v2 = 0; v2 < MAX_PLAYERS + 1; ++v2) {
					if (rankOrder[v2] == -1) {
						if (v2 > 0 && rankOrder[v2 - 1] == v) {
							carSpeed[v] = carSpeed[v] > 100 ? carSpeed[v] - 20 : carSpeed[v];
						}
						// v2 < 4 keeps v2 + 1 inside the 5-entry rankOrder.
						if (v2 < MAX_PLAYERS && rankOrder[v2 + 1] == v) {
							carSpeed[v] = carSpeed[v] + 20;
						}
					}
				}
				carDistances[v] += carSpeed[v];
				// Opponents move first and wrap afterwards, the reverse of the player's order in
				// updatePhysics, using the same 400/1960/360 units.
				if (carParts[v] * LAP_UNITS + carDistances[v] >= LAP_THRESH) {
					carSegments[v]++;
					carParts[v] = 0;
					carDistances[v] -= LAP_CARRY;
				} else if (carDistances[v] >= LAP_UNITS) {
					carParts[v]++;
					carDistances[v] -= LAP_UNITS;
				}
			}
		}

		// Random lane changes on type 3 segments, at intervals of the race time
		if (elapsed / 10 % 8 == 1) {
			for (int v = 0; v < MAX_PLAYERS; ++v) {
				int laneIdx = carSegments[v] % trackLength;
				if (trackTypes[laneIdx] == 3) {
					int change = randomInt(0, 3);
					// Any value other than 0 or 2 leaves the lane unchanged.
					if (change == 0) {
						if (carOffsets[v] > -EDGE_THRESH) carOffsets[v] -= GameData.powers[GameData.rivals[v]];
					} else if (change == 2) {
						if (carOffsets[v] < EDGE_THRESH) carOffsets[v] += GameData.powers[GameData.rivals[v]];
					}
				}
			}
		}
	}

	/**
	 * Determines whether racer {@code orderA} is ahead of {@code orderB} by comparing
	 * finish times (if finished), segment reached, or position within the segment.
	 */
	public final boolean isAhead(int orderA, int orderB) {
		// Convert ranking ID to finish-time index (-1 = MAX_PLAYERS)
		int a = orderA == -1 ? MAX_PLAYERS : orderA;
		int b = orderB == -1 ? MAX_PLAYERS : orderB;

		int ta = GameData.resultTimes[a];
		int tb = GameData.resultTimes[b];

		// A finished racer beats one still racing; two finished ones compare by time
		if (ta > 0) {
			if (tb < 0) return true;
			return ta < tb;
		}
		if (tb > 0) return false;

		// Neither finished — compare by segment, then position within it
		int pa, pb, fa, fb;
		if (orderA == -1) {
			pa = segmentPart * LAP_UNITS + segmentDistance;
			fa = segmentIndex;
		} else {
			pa = carParts[a] * LAP_UNITS + carDistances[a];
			fa = carSegments[a];
		}
		if (orderB == -1) {
			pb = segmentPart * LAP_UNITS + segmentDistance;
			fb = segmentIndex;
		} else {
			pb = carParts[b] * LAP_UNITS + carDistances[b];
			fb = carSegments[b];
		}

		if (fa > fb) return true;
		if (fa != fb) return false;
		return pa > pb;
	}

	/**
	 * Resolves a collision between two racers if they overlap depth and lane.
	 * Returns true if a collision was resolved.
	 */
	public final boolean resolveContact(int orderA, int orderB) {
		// The player takes no contact once finished, when slow, or before passing the start
		int a = orderA, b = orderB;
		// The player has no contact after finishing, below speed 10, or while segmentIndex is still on
		// the grid run-up before the start line.
		if (a == -1) {
			if (GameData.resultTimes[MAX_PLAYERS] > 0) return false;
			if (speed < 10 || segmentIndex < trackLength) return false;
		} else {
			// Skip opponents that finished, are slow, or are still before the start
			if (GameData.resultTimes[a] > 0 || carSpeed[a] < 20) return false;
			if (carSegments[a] < trackLength) return false;
		}

		// Get positions and lap data for both
		int pa, pb, fa, fb, ca, cb;
		if (a == -1) {
			pa = segmentPart * LAP_UNITS + segmentDistance;
			fa = segmentIndex;
			ca = lateralOffset;
		} else {
			pa = carParts[a] * LAP_UNITS + carDistances[a];
			fa = carSegments[a];
			ca = carOffsets[a];
		}
		if (b == -1) {
			pb = segmentPart * LAP_UNITS + segmentDistance;
			fb = segmentIndex;
			cb = lateralOffset;
		} else {
			pb = carParts[b] * LAP_UNITS + carDistances[b];
			fb = carSegments[b];
			cb = carOffsets[b];
		}

		// Overlap check — same segment, not too far apart
		if (fa != fb || pa >= pb + 400) {
			return false;
		}
		// Lane alignment — within hitbox width
		if (ca + 64 < cb || cb < ca - 64) {
			return false;
		}

		if (pa < pb + 400) {
			// Push apart, deflect sideways and slow both
			if (a == -1) {
				segmentDistance += 100;
				lateralOffset = ca < cb ? lateralOffset - BASE_SPEED : lateralOffset + BASE_SPEED;
				speed = speed > 50 ? speed - 50 : 0;
			} else {
				carDistances[a] += 100;
				carOffsets[a] = ca < cb ? carOffsets[a] - BASE_SPEED : carOffsets[a] + BASE_SPEED;
				carSpeed[a] = carSpeed[a] > 50 ? carSpeed[a] - 50 : 0;
			}
			if (b == -1) {
				segmentDistance -= 100;
				lateralOffset = ca < cb ? lateralOffset + BASE_SPEED : lateralOffset - BASE_SPEED;
				speed = speed > 50 ? speed - 50 : 0;
			} else {
				carDistances[b] -= 100;
				carOffsets[b] = ca < cb ? carOffsets[b] + BASE_SPEED : carOffsets[b] - BASE_SPEED;
				carSpeed[b] = carSpeed[b] > 50 ? carSpeed[b] - 50 : 0;
			}
		} else {
			// Push further apart and slow the one behind
			if (a == -1) segmentDistance += 200;
			else carDistances[a] += 200;
			if (b == -1) {
				segmentDistance -= 200;
				speed = speed > 100 ? speed - 100 : 0;
			} else {
				carDistances[b] -= 200;
				carSpeed[b] = carSpeed[b] > 100 ? carSpeed[b] - 100 : 0;
			}
		}
		return true;
	}

	/**
	 * Sorts the ranking array with a bubble sort based on who is ahead, then
	 * resolves contacts between all pairs of racers.
	 */
	public final void sortRanking() {
		// Bubble sort — ranking order by position
		for (int pass = MAX_PLAYERS; pass > 0; --pass) {
			for (int i = 0; i < pass; ++i) {
				if (!isAhead(rankOrder[i], rankOrder[i + 1])) {
					int tmp = rankOrder[i];
					rankOrder[i] = rankOrder[i + 1];
					rankOrder[i + 1] = tmp;
				}
			}
		}

		// Pairwise collision check; a sound plays when the player is involved
		for (int i = 0; i < MAX_PLAYERS; ++i) {
			// rankOrder is sorted first, so rankOrder[i] is always ranked above rankOrder[j], as
			// resolveContact expects.
			for (int j = i + 1; j < MAX_PLAYERS + 1; ++j) {
				if (resolveContact(rankOrder[i], rankOrder[j])) {
					if (rankOrder[i] == -1 || rankOrder[j] == -1) {
						MusicPlayer.vibrate(500);
					}
				}
			}
		}
	}

	/**
	 * Loads the track layout for the current track number. Entries are separated
	 * by {@code ;}; each gives the minimap position ({@code trackX[n]}, {@code trackY[n]})
	 * and the segment type of one track segment.
	 */
	public final void loadTrack() {
		int i = 1;
		boolean more = true;
		String data = Game.trackData(GameData.level);
		while (more) {
			String splittable = Game.splitField(i, data, ";");
			if (splittable.length() > 0) {
				trackLength = i;
				trackX[i - 1] = Integer.parseInt(Game.splitField(1, splittable, ","));
				trackY[i - 1] = Integer.parseInt(Game.splitField(2, splittable, ","));
				trackTypes[i - 1] = Integer.parseInt(Game.splitField(4, (splittable + ","), ","));
			} else {
				more = false;
			}
			// Sets the slot one past the last segment that was read so far to type 3. The array
			// holds 300 entries, so a track may have at most 299 segments.
			trackTypes[trackLength] = 3;
			i++;
		}
	}

	/**
	 * Loads the track and resets all race state: player, opponents, ranking
	 * and timers.
	 */
	public final void resetRace() {
		loadTrack();
		String curveCSV = "0,1,1,1,1,1,1,1,1,1,1,1,1,1,1,2,2,2,2,2,3,3,3,3,3,4,4,4,4,5,5,5,6,6,6,7,7,8,8,8,9,9,10,10,11,11,12,12,13,13,14,14,15,16,16,17,18,18,19,20,20,21,22,23,24,25,25,26,27,28,29,30,31,32,33,34,36,37,38,39,40,42,43,45,46,48,49,51,53,";
		boolean more = true;
		int i = 1;
		while (more) {
			String splittable = Game.splitField(i, curveCSV, ",");
			if (splittable.length() > 0) {
				curveTable[i - 1] = Integer.parseInt(splittable);
			} else {
				more = false;
			}
			i++;
		}

		// Flag every segment for roadside markers
		for (int i2 = 0; i2 <= trackLength; i2++) {
			segmentStates[i2] = 2;
		}
		// The player starts on the last segment, so segmentIndex / trackLength stays 0 until the start
		// line is passed. It then counts laps 1 to 3, and reaching 4 ends the race.
		segmentIndex = trackLength - 1;
		// Player state
		speedInput = 0;
		segmentDistance = 0;
		speed = 0;
		// 3 matches neither STEER_LEFT nor STEER_RIGHT, so the car steers straight.
		steerInput = 3;
		// Starts high so that scrollDistance - scrollOffset and scrollDistance stay positive for
		// the modulo in drawBackground; Java's % of a negative value is negative.
		scrollDistance = 4000;
		segmentPart = 2;
		lateralOffset = 28;
		segmentDistance = 0;

		// Opponent start positions
		carOffsets[0] = EDGE_THRESH;
		carDistances[0] = 360;
		carOffsets[1] = -EDGE_THRESH;
		carDistances[1] = 360;
		carOffsets[2] = EDGE_THRESH;
		carDistances[2] = 120;
		carOffsets[3] = -EDGE_THRESH;
		carDistances[3] = 120;

		// Opponent segment state
		carSegments[3] = carSegments[2] = carSegments[1] = carSegments[0] = trackLength - 1;
		// Opponents start in block 3 at 360 and 120 (fine 1560 and 1320), ahead of the player's
		// block 2 at 0 (fine 800).
		carParts[3] = carParts[2] = carParts[1] = carParts[0] = 3;
		carSpeed[3] = carSpeed[2] = carSpeed[1] = carSpeed[0] = 0;

		// Countdown state
		countdown = 3;

		// Ranking setup
		for (int i2 = 0; i2 < 4; i2++) {
			rankOrder[i2] = i2;
			GameData.resultTimes[i2] = -1;
		}
		GameData.resultTimes[MAX_PLAYERS] = -1;
		rankOrder[MAX_PLAYERS] = -1;

		// Timing reset
		elapsed = 0;
		lapFlashTimer = 0;
		for (int i2 = 0; i2 < 5; i2++) {
			lapTimes[i2] = 0;
		}
	}

	public final void render(javax.microedition.lcdui.Graphics g) {
		if (!active) return;
		g.setClip(0, 7, 176, 205);

		// ── Game Scene ──
		drawBackground(g);
		drawTrack(g);
		drawHud(g);
		drawMinimap(g);
		drawCountdown(g);
		drawLapTimes(g);

		// ── Pause Overlay ──
		if (paused) {
			drawPauseMenu(g);
		}

		// The clip is opened to the whole screen, below the play area too, so the black strip
		// covers rows 212 to 219.
		g.setClip(0, 0, 176, 220);
		g.setColor(0x000000);
		g.fillRect(0, ROAD_BOTTOM_Y, 176, 8);
	}

	// =====================================================================
	//  Main Loop
	// =====================================================================

	@Override
	public final GameState nextState() throws Exception {
		// Odd track numbers use the city backdrop.
		GameData.backdrop = GameData.level % 2 == 1 ? GameData.cityBackground : GameData.mountainBackground;
		resetRace();

		MusicPlayer.loadTrack("play1.mid").play(0);
		active = true;
		state = STATE_COUNTDOWN;
		while (true) {
			if (state == STATE_GAMEOVER) {
				break;
			} else if (state == STATE_FINISHED) {
				MusicPlayer.stop();
				clearKeys();
				return new PlayScreen(rankOrder);
			}
			if (paused) {
				if (keyCode == '*') {
					MusicPlayer.setMuted(!MusicPlayer.isMuted());
				} else {
					switch (gameAction) {
						case 1: menuChoice = 0; break;
						case 6: menuChoice = 1; break;
						case 8:
							if (menuChoice == 1) state = STATE_GAMEOVER;
							paused = false;
							break;
					}
				}
				clearKeys();
				repaintCanvas();
				syncFrame(200L);
			} else {
				switch (keyCode) {
					case Integer.MIN_VALUE + 1: case Integer.MIN_VALUE:
					// Key codes 49 to 57 are '1' to '9': '1' to '3' accelerate and '7' to '9'
					// brake.
					case 50: case 51: case 49:
						speedInput = 1; break;
					case '*': MusicPlayer.setMuted(!MusicPlayer.isMuted()); break;
					case 55: case 56: case 57:
						speedInput = 2; break;
					default: speedInput = 0; break;
				}
				switch (keyCode) {
					// '3' and '6' steer right, '1' and '4' steer left, so '1' and '3' accelerate
					// and steer together.
					case Integer.MIN_VALUE: case 51: case 54: steerInput = STEER_RIGHT; break;
					case Integer.MIN_VALUE + 1: case 49: case 52: steerInput = STEER_LEFT; break;
					default: steerInput = 3; break;
				}
				switch (gameAction) {
					case 1: speedInput = 1; steerInput = 3; break;
					case 2: speedInput = 1; steerInput = STEER_LEFT; break;
					case 5: speedInput = 1; steerInput = STEER_RIGHT; break;
					case 6: speedInput = 2; steerInput = 3; break;
					case 8: paused = true; repaintCanvas(); clearKeys(); continue;
				}
				// Action codes are read after the key switches, so they override key input. Action
				// 8 pauses without running a frame.
				releaseAll();
				if (state == STATE_COUNTDOWN) {
					syncFrame(1000L);
					if (--countdown == 0) {
						state = STATE_RUNNING;
					}
				} else if (state == STATE_RUNNING) {
					// After the countdown reaches 0, the clock and background drift wait 11 more
					// running frames, while the cars already move.
					if (countdown > COUNTDOWN_END)
						countdown--;
					if (countdown <= COUNTDOWN_END) {
						elapsed = elapsed + 4;
						scrollOffset = ++scrollOffset % BACKGROUND_SCROLL;
					}
					updateCars();
					updatePhysics();
					sortRanking();
					syncFrame(200L);
				}
			}
		}
		MusicPlayer.stop();
		clearKeys();
		return new MenuScene();
	}
}
