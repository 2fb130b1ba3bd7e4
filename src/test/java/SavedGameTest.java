/*
 * Plays from a record written as if by an earlier run, with the methods in name order sharing one
 * emulator run. a_ rewrites record 1 of "rms" and reloads it through GameData. b_ continues slot 1
 * on track 5, c_ wins it to reach EndScreen, and d_ continues slot 2 and checks that leaving the
 * save menu writes nothing.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A record from an earlier run: loaded at start, continued, and the last track won, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SavedGameTest {
    @Test
    public void a_aLaterStartReadsSlotsAndBestTimes() throws Exception {
        Play.startToMenu();
        // Empty fields load as defaults: level 1 and best times of 14400.
        startWith(";;;");
        assertEquals(1, GameData.slot2Level);
        assertArrayEquals(new int[] {14400, 14400, 14400, 14400, 14400}, GameData.bestTimes);
        // Slot 1 is track 5 with car 2, slot 2 is track 3 with car 4, and the best times are 100
        // to 500.
        startWith("5,2,;3,4,;100,200,300,400,500,;");
        assertEquals(5, GameData.slot1Level);
        assertEquals(2, GameData.slot1Car);
        assertEquals(3, GameData.slot2Level);
        assertEquals(4, GameData.slot2Car);
        assertArrayEquals(new int[] {100, 200, 300, 400, 500}, GameData.bestTimes);
    }

    /** Stores a record as an earlier run left it, then loads it as a start does. */
    static void startWith(String record) throws Exception {
        // Overwrites record 1, then has a fresh GameData state load it as a start does.
        byte[] saved = record.getBytes();
        RecordStore store = RecordStore.openRecordStore("rms", false);
        store.setRecord(1, saved, 0, saved.length);
        store.closeRecordStore();
        // Zeroing slot2Level first means the checks see only what this load set.
        GameData.slot2Level = 0;
        new GameData().nextState();
    }

    @Test
    public void b_continueRestoresSlotOneWithNewRivals() throws Exception {
        Play.action(Canvas.FIRE);
        Play.waitFor(MainMenuScreen.class);
        // Main menu entry 1 opens LoadMenuScreen, and its first entry continues slot 1.
        Play.choose(1);
        Play.waitFor(LoadMenuScreen.class);
        Play.paint();
        Play.action(Canvas.FIRE);
        Play.waitFor(TrackSelectScene.class);
        assertEquals(0, GameData.mode);
        assertEquals(5, GameData.level);
        assertEquals(2, GameData.selectedIndex);
        // Slot 1's car 2 is the player, and the rivals are the other four.
        assertArrayEquals(new int[] {0, 1, 3, 4}, GameData.rivals);
        assertEquals(CarAndTrackTest.TOP_SPEEDS[2], GameData.speeds[2]);
        for (int rival : GameData.rivals) {
            int cut = CarAndTrackTest.TOP_SPEEDS[rival] - GameData.speeds[rival];
            assertTrue(cut >= 5 && cut <= 14);
        }
    }

    @Test
    public void c_winningTheLastTrackEndsTheChampionship() throws Exception {
        Play.action(Canvas.FIRE);
        final GameScene race = Play.waitFor(GameScene.class);
        assertTrue(Play.until(() -> race.elapsed > 0));
        race.segmentIndex = race.trackLength * 4;
        Play.waitFor(PlayScreen.class);
        // Only the fifth best time changes, to this race's time; both slots stay as loaded.
        assertEquals("5,2,;3,4,;100,200,300,400," + race.elapsed + ",;", Play.record());
        Play.action(Canvas.FIRE);
        // Winning track 5 ends the championship on EndScreen, playing pass.mid with loopCount 1.
        Play.waitFor(EndScreen.class);
        assertEquals("pass.mid", MusicPlayer.current.midiName);
        assertEquals(1, MusicPlayer.current.loopCount);
        Play.anyKeyButStarLeaves(EndScreen.class, RaceScreen.class);
    }

    @Test
    public void d_saveMenuMainMenuKeepsTheRecordAndLeaves() throws Exception {
        // From RaceScreen, entry 0 reaches the main menu, then LoadMenuScreen, where entry 1
        // continues slot 2.
        Play.choose(0);
        Play.waitFor(MainMenuScreen.class);
        Play.choose(1);
        Play.waitFor(LoadMenuScreen.class);
        Play.choose(1);
        Play.waitFor(TrackSelectScene.class);
        assertEquals(3, GameData.level);
        assertEquals(4, GameData.selectedIndex);
        Play.action(Canvas.FIRE);
        final GameScene race = Play.waitFor(GameScene.class);
        race.segmentIndex = race.trackLength * 4;
        Play.waitFor(PlayScreen.class);
        Play.action(Canvas.FIRE);
        Play.waitFor(SaveMenuScreen.class);
        String record = Play.record();
        Play.choose(2);
        Play.waitFor(MenuScene.class);
        // The save menu's main menu entry leaves record 1 as it was.
        assertEquals(record, Play.record());
    }
}
