/*
 * Plays one single race from TrackScreen on RaceTrack in one emulator run, with the methods in
 * name order sharing the race. The steps check the countdown and acceleration, pause and continue,
 * and finishing to PlayScreen. d_ goes back through RaceScreen to start a second race and quits it
 * from the pause menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The race after TrackScreen, played through the canvas in one emulator run, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceTrackTest {
    @Test
    public void a_countsDownThenAcceleratesPastTheStartWhileRivalsMove() throws Exception {
        Play.startToMenu();
        Play.toCarSelect(2);
        final RaceTrack race = Play.toRace();
        // UP is held from the countdown on, yet speed stays 0 until the countdown ends.
        Play.hold(Canvas.UP);
        assertTrue(race.countdown > 0);
        assertEquals(0, race.speed);
        assertTrue(Play.until(() -> race.segmentIndex >= race.trackLength));
        // The speed never passes the chosen car's speed in GameData.speeds.
        assertTrue(race.speed > 0 && race.speed <= GameData.speeds[GameData.selectedIndex]);
        // Rivals 0 and 3 have each completed a lap as well.
        assertTrue(race.carSegments[0] >= race.trackLength && race.carSegments[3] >= race.trackLength);
        Play.paint();
        Play.release(Canvas.UP);
    }

    @Test
    public void b_pauseHoldsTheRaceUntilContinue() throws Exception {
        final RaceTrack race = (RaceTrack) GameState.currentState;
        // raceKey returns only once the race loop has consumed the key, so the pause is in effect.
        Play.raceKey(Canvas.FIRE);
        int elapsed = race.elapsed;
        Thread.sleep(600);
        // While paused for 600 ms, elapsed does not move.
        assertEquals(elapsed, race.elapsed);
        Play.raceKey(Canvas.FIRE);
        // A second FIRE continues, and the clock passes its paused value by more than 8.
        assertTrue(Play.until(() -> race.elapsed > elapsed + 8));
        assertEquals(race, GameState.currentState);
    }

    @Test
    public void c_allLapsDoneLeadsToPlayScreen() throws Exception {
        RaceTrack race = (RaceTrack) GameState.currentState;
        Play.finish(race);
        // The player's time is stored at resultTimes[4].
        assertEquals(race.elapsed, GameData.resultTimes[4]);
        assertEquals(-1, race.rankOrder[0]);
        Play.paint();
    }

    @Test
    public void d_pauseThenMainMenuLeavesForMenuScene() throws Exception {
        // FIRE on PlayScreen in a single race goes to RaceScreen, not to a save menu.
        Play.action(Canvas.FIRE);
        Play.waitFor(RaceScreen.class);
        Play.toCarSelect(2);
        final RaceTrack race = Play.toRace();
        Play.quitRace(() -> race.countdown <= 0);
    }
}
