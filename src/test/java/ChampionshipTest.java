/*
 * Runs one championship from a fresh memory store, with each step building on the last in
 * method-name order. Every step compares record 1 of "rms", whose three groups are slot 1 level
 * and car, slot 2 level and car, and the five best track times. The static bestTime carries the
 * first race's time into the expected records of the later steps.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A championship from a first start: best time, save, and a lost race, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChampionshipTest {
    /**
     * Player time of the track 1 race, read from GameData.resultTimes[4] in b_.
     */
    static int bestTime;

    @Test
    public void a_firstStartWritesTheDefaultRecord() throws Exception {
        Play.startToMenu();
        // With no earlier record, both slots start at level 1 and car 1, and every best time is
        // 14400.
        assertEquals("1,1,;1,1,;14400,14400,14400,14400,14400,;", Play.record());
    }

    @Test
    public void b_aBetterTimeIsStoredAndAWinAdvancesToSave() throws Exception {
        Play.toCarSelect(0);
        Play.action(Canvas.RIGHT);
        final RaceTrack race = Play.toRace();
        assertTrue(Play.until(() -> race.elapsed > 0));
        Play.finish(race);
        bestTime = GameData.resultTimes[4];
        // Only the first best time changes, because the race was on track 1.
        assertEquals("1,1,;1,1,;" + bestTime + ",14400,14400,14400,14400,;", Play.record());
        Play.paint();
        Play.action(Canvas.FIRE);
        Play.waitFor(SaveMenuScreen.class);
        // A win moves the championship on to track 2 before the save menu shows.
        assertEquals(2, GameData.level);
    }

    @Test
    public void c_saveTwoStoresTrackAndCarAndRacesOn() throws Exception {
        Play.paint();
        // Entry 1 of the save menu writes level 2 into the second slot and opens the next track.
        Play.choose(1);
        Play.waitFor(TrackSelectScene.class);
        assertEquals("1,1,;2,1,;" + bestTime + ",14400,14400,14400,14400,;", Play.record());
        Play.paint();
    }

    @Test
    public void d_outsideTheTopTwoIsGameOver() throws Exception {
        Play.action(Canvas.FIRE);
        final GameScene race = Play.waitFor(GameScene.class);
        assertTrue(Play.until(() -> race.elapsed > 0));
        // Moving rivals 0 and 1 past the finish lets them take the first two places before the
        // player ends.
        race.carSegments[0] = race.carSegments[1] = race.trackLength * 4;
        // Waits for a rival time to be written, so the player cannot finish ahead of both.
        assertTrue(Play.until(() -> GameData.resultTimes[1] > 0));
        race.segmentIndex = race.trackLength * 4;
        Play.waitFor(PlayScreen.class);
        Play.action(Canvas.FIRE);
        Play.waitFor(GameOverScreen.class);
        assertEquals("game over.mid", MusicPlayer.current.midiName);
        assertEquals(1, MusicPlayer.current.loopCount);
        Play.anyKeyButStarLeaves(GameOverScreen.class, RaceScreen.class);
        // The lost race's time still replaces the 14400 stored for track 2.
        assertEquals("1,1,;2,1,;" + bestTime + "," + race.elapsed + ",14400,14400,14400,;", Play.record());
    }
}
