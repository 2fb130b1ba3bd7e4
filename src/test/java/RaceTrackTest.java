import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The race after TrackScreen, played through the canvas in one emulator run, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceTrackTest {
    /** From the main menu, a single race (main menu entry 2) with the first car and track. */
    static RaceTrack singleRace() throws Exception {
        Play.action(Canvas.FIRE);
        Play.waitFor(MainMenuScreen.class);
        Play.choose(2);
        Play.waitFor(CarSelectScreen.class);
        Play.action(Canvas.FIRE);
        Play.waitFor(TrackScreen.class);
        Play.action(Canvas.FIRE);
        return Play.waitFor(RaceTrack.class);
    }

    @Test
    public void a_countsDownThenAcceleratesPastTheStartWhileRivalsMove() throws Exception {
        Play.startToMenu();
        final RaceTrack race = singleRace();
        Play.hold(Canvas.UP);
        assertTrue(race.countdown > 0);
        assertEquals(0, race.speed);
        assertTrue(Play.until(() -> race.leadCar >= race.carCount));
        assertTrue(race.speed > 0 && race.speed <= GameData.scores[GameData.selectedIndex]);
        assertTrue(race.carLaps[0] >= race.carCount && race.carLaps[3] >= race.carCount);
        Play.paint();
        Play.release(Canvas.UP);
    }

    @Test
    public void b_pauseHoldsTheRaceUntilContinue() throws Exception {
        final RaceTrack race = (RaceTrack) GameState.currentState;
        Play.action(Canvas.FIRE);
        int score = race.score;
        Thread.sleep(600);
        assertEquals(score, race.score);
        Play.action(Canvas.FIRE);
        assertTrue(Play.until(() -> race.score > score + 8));
        assertEquals(race, GameState.currentState);
    }

    @Test
    public void c_allLapsDoneLeadsToPlayScreen() throws Exception {
        RaceTrack race = (RaceTrack) GameState.currentState;
        race.leadCar = race.carCount * 4;
        Play.waitFor(PlayScreen.class);
        assertEquals(race.score, GameData.resultTimes[4]);
        assertEquals(-1, race.rankOrder[0]);
        Play.paint();
    }

    @Test
    public void d_pauseThenMainMenuLeavesForMenuScene() throws Exception {
        Play.action(Canvas.FIRE);
        Play.waitFor(RaceScreen.class);
        Play.action(Canvas.FIRE);
        Play.waitFor(MainMenuScreen.class);
        Play.choose(2);
        Play.waitFor(CarSelectScreen.class);
        Play.action(Canvas.FIRE);
        Play.waitFor(TrackScreen.class);
        Play.action(Canvas.FIRE);
        final RaceTrack race = Play.waitFor(RaceTrack.class);
        assertTrue(Play.until(() -> race.countdown <= 0));
        Play.action(Canvas.FIRE);
        Play.action(Canvas.DOWN);
        Play.action(Canvas.FIRE);
        Play.waitFor(MenuScene.class);
    }
}
