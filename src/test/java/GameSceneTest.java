/*
 * Repeats the race checks for GameScene, the championship race reached through the save menu and
 * TrackSelectScene rather than TrackScreen. The methods run in name order and share one emulator
 * run, so each starts where the last left the game. a_ wins a first race to get there, and d_
 * starts from the PlayScreen that c_ leaves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The race after a save, reached through TrackSelectScene, in one emulator run, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameSceneTest {
    /** From PlayScreen in the championship: SAVE 1, then the next track. */
    static GameScene saveAndRaceOn() throws Exception {
        // FIRE on PlayScreen opens the save menu, its first entry saves and opens
        // TrackSelectScene, and FIRE there starts the race.
        Play.action(Canvas.FIRE);
        Play.waitFor(SaveMenuScreen.class);
        Play.action(Canvas.FIRE);
        Play.waitFor(TrackSelectScene.class);
        Play.action(Canvas.FIRE);
        return Play.waitFor(GameScene.class);
    }

    @Test
    public void a_countsDownThenAcceleratesPastTheStartWhileRivalsMove() throws Exception {
        Play.startToMenu();
        Play.toCarSelect(0);
        // Finishing the first race at once reaches PlayScreen on track 1.
        Play.finish(Play.toRace());

        final GameScene race = saveAndRaceOn();
        assertEquals(2, GameData.level);
        // UP stays down from before the countdown ends, yet speed remains 0 until it does.
        Play.hold(Canvas.UP);
        assertTrue(race.countdown > 0);
        assertEquals(0, race.speed);
        // Reaching trackLength segments means one lap done; Play.finish uses trackLength * 4 as
        // past the third lap.
        assertTrue(Play.until(() -> race.segmentIndex >= race.trackLength));
        assertTrue(race.speed > 0 && race.speed <= GameData.speeds[GameData.selectedIndex]);
        // Rivals 0 and 3 have also covered a lap, so the rivals move by themselves.
        assertTrue(race.carSegments[0] >= race.trackLength && race.carSegments[3] >= race.trackLength);
        Play.paint();
        Play.release(Canvas.UP);
    }

    @Test
    public void b_pauseHoldsTheRaceUntilContinue() throws Exception {
        final GameScene race = (GameScene) GameState.currentState;
        Play.raceKey(Canvas.FIRE);
        int elapsed = race.elapsed;
        // While paused for 600 ms, elapsed must not move.
        Thread.sleep(600);
        assertEquals(elapsed, race.elapsed);
        Play.raceKey(Canvas.FIRE);
        // The second FIRE continues the race, and the clock runs past its paused value again.
        assertTrue(Play.until(() -> race.elapsed > elapsed + 8));
        assertEquals(race, GameState.currentState);
    }

    @Test
    public void c_allLapsDoneLeadsToPlayScreen() throws Exception {
        GameScene race = (GameScene) GameState.currentState;
        race.segmentIndex = race.trackLength * 4;
        Play.waitFor(PlayScreen.class);
        assertEquals(race.elapsed, GameData.resultTimes[4]);
        // The finished race leaves rankOrder[0] at -1.
        assertEquals(-1, race.rankOrder[0]);
        Play.paint();
    }

    @Test
    public void d_pauseThenMainMenuLeavesForMenuScene() throws Exception {
        final GameScene race = saveAndRaceOn();
        Play.quitRace(() -> race.countdown <= 0);
    }
}
