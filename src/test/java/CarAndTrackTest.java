/*
 * Plays one single race and one championship start from the car choice. In single race mode, the
 * car cursor wraps both ways. Rivals are the four other cars, each slowed by 5 to 14 below its top
 * speed, and UP and DOWN on TrackScreen move the track between 1 and 5 with wrap-around. In
 * championship mode the track stays at 1 whatever is pressed.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Car choice and track choice, single race and championship, in one emulator run. */
public class CarAndTrackTest {
    /**
     * Top speed of each of the five cars, by car index; the player's car keeps its entry
     * unchanged.
     */
    static final int[] TOP_SPEEDS = {315, 322, 308, 322, 301};

    @Test
    public void carsCycleRivalsLoseSpeedAndOnlySingleRacesPickTheTrack() throws Exception {
        Play.startToMenu();
        Play.toCarSelect(2);
        // One LEFT lands on index 4, so stepping back from the start wraps to the last car.
        Play.action(Canvas.LEFT);
        assertEquals(4, GameData.selectedIndex);
        Play.action(Canvas.DOWN);
        Play.action(Canvas.RIGHT);
        // From 4, DOWN and RIGHT each step forward, wrapping through 0 to end at 1.
        assertEquals(1, GameData.selectedIndex);
        Play.paint();
        Play.action(Canvas.FIRE);
        Play.waitFor(TrackScreen.class);
        // The rivals are every car but the chosen one, in index order.
        assertArrayEquals(new int[] {0, 2, 3, 4}, GameData.rivals);
        assertEquals(TOP_SPEEDS[1], GameData.speeds[1]);
        for (int rival : GameData.rivals) {
            int cut = TOP_SPEEDS[rival] - GameData.speeds[rival];
            assertTrue(cut >= 5 && cut <= 14);
        }

        int track = GameData.level;
        Play.action(Canvas.UP);
        // UP steps the track back, wrapping from 1 to 5.
        assertEquals(track == 1 ? 5 : track - 1, GameData.level);
        Play.action(Canvas.DOWN);
        Play.action(Canvas.DOWN);
        // Two DOWNs undo the UP and step once more forward, wrapping from 5 to 1.
        assertEquals(track == 5 ? 1 : track + 1, GameData.level);
        Play.paint();
        Play.action(Canvas.FIRE);
        final RaceTrack race = Play.waitFor(RaceTrack.class);
        // Quits only once the countdown has run out.
        Play.quitRace(() -> race.countdown <= 0);

        Play.toCarSelect(0);
        assertEquals(0, GameData.mode);
        assertEquals(1, GameData.level);
        Play.action(Canvas.FIRE);
        Play.waitFor(TrackScreen.class);
        Play.action(Canvas.UP);
        Play.action(Canvas.DOWN);
        // Neither key moves the track away from 1 in the championship.
        assertEquals(1, GameData.level);
    }
}
