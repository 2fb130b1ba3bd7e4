/*
 * Walks the title menu and the screens behind it in one emulator run, with the methods in name
 * order and each starting on the screen the last one left. The steps cover ranking, both help
 * screens with their scroll limits, the sound toggle by menu entry and by '*', and the main and
 * race menus. The run ends on the exit entry, which returns the engine to its root state with no
 * music.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu, the menus behind it, help and exit, in one emulator run, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {
    @Test
    public void a_menuSceneWrapsAndOpensRankingAndHelp() throws Exception {
        Play.startToMenu();
        // UP then DOWN ends on the same entry, so the cursor wraps at the top.
        Play.action(Canvas.UP);
        Play.action(Canvas.DOWN);
        Play.choose(1);
        Play.waitFor(RankingState.class);
        // 14400 tenths format as 24:00:0, the default best time.
        assertEquals("24:00:0", Sprite.formatTime(GameData.bestTimes[0]));
        // '*' mutes in place and does not leave the ranking.
        Play.key(Canvas.KEY_STAR);
        assertTrue(MusicPlayer.isMuted());
        Play.anyKeyButStarLeaves(RankingState.class, MenuScene.class);
        Play.choose(2);
        Play.waitFor(HelpState.class);
    }

    @Test
    public void b_helpStateScrollsWithinItsText() throws Exception {
        HelpState help = (HelpState) GameState.currentState;
        int visible = Play.field(help, "visibleLines");
        // Tapping more times than there are lines shows that scrolling stops with the last line at
        // the bottom: offset = lines - visibleLines.
        Play.taps(Canvas.DOWN, HelpState.helpLines.length + 5);
        assertEquals(HelpState.helpLines.length - visible, Play.field(help, "scrollOffset"));
        Play.taps(Canvas.UP, HelpState.helpLines.length + 5);
        assertEquals(0, Play.field(help, "scrollOffset"));
        Play.paint();
        Play.action(Canvas.FIRE);
        Play.waitFor(MenuScene.class);
    }

    @Test
    public void c_soundEntryAndStarToggleMuteInPlace() throws Exception {
        Play.choose(3);
        assertTrue(MusicPlayer.isMuted());
        // The sound entry's label follows the mute state, and '*' flips both without leaving
        // MenuScene.
        assertEquals("SOUND(OFF)", MenuScene.menuItems[3]);
        Play.key(Canvas.KEY_STAR);
        assertFalse(MusicPlayer.isMuted());
        assertEquals("SOUND(ON)", MenuScene.menuItems[3]);
        assertTrue(GameState.currentState instanceof MenuScene);
    }

    @Test
    public void d_mainMenuScreenEntries() throws Exception {
        // Three UPs take the cursor from SOUND, entry 3, back to START.
        Play.action(Canvas.UP);
        Play.action(Canvas.UP);
        Play.action(Canvas.UP);
        Play.choose(0);
        Play.waitFor(MainMenuScreen.class);
        Play.paint();
        // Entry 3 opens RaceScreen, whose entry 0 returns to the main menu; entry 1 opens
        // LoadMenuScreen, whose entry 2 returns to MenuScene.
        Play.choose(3);
        Play.waitFor(RaceScreen.class);
        Play.choose(0);
        Play.waitFor(MainMenuScreen.class);
        Play.choose(1);
        Play.waitFor(LoadMenuScreen.class);
        Play.choose(2);
        Play.waitFor(MenuScene.class);
        Play.action(Canvas.FIRE);
        Play.waitFor(MainMenuScreen.class);
        Play.choose(2);
        Play.waitFor(CarSelectScreen.class);
        // Entry 2 is the single race, mode 1.
        assertEquals(1, GameData.mode);
    }

    @Test
    public void e_raceScreenEntries() throws Exception {
        // Finishing the single race and pressing FIRE reaches RaceScreen.
        Play.finish(Play.toRace());
        Play.action(Canvas.FIRE);
        Play.waitFor(RaceScreen.class);
        Play.choose(1);
        ResultScreen results = Play.waitFor(ResultScreen.class);
        // 754 tenths: 75.4 s, shown as 01:15:4.
        assertEquals("01:15:4", results.formatTime(754));
        Play.anyKeyButStarLeaves(ResultScreen.class, RaceScreen.class);
        Play.choose(2);
        HelpScreen help = Play.waitFor(HelpScreen.class);
        Play.taps(Canvas.DOWN, HelpScreen.HELP_TEXT.length);
        // HelpScreen shows five lines, so topLine stops at length - 5.
        assertEquals(HelpScreen.HELP_TEXT.length - 5, Play.field(help, "topLine"));
        Play.taps(Canvas.UP, HelpScreen.HELP_TEXT.length);
        assertEquals(0, Play.field(help, "topLine"));
        Play.paint();
        Play.action(Canvas.FIRE);
        Play.waitFor(RaceScreen.class);
        boolean muted = MusicPlayer.isMuted();
        // Entry 3 toggles mute and stays on RaceScreen.
        Play.choose(3);
        assertEquals(!muted, MusicPlayer.isMuted());
        assertTrue(GameState.currentState instanceof RaceScreen);
    }

    @Test
    public void f_exitEndsTheMidlet() throws Exception {
        // DOWN moves from SOUND to the exit entry below it.
        Play.action(Canvas.DOWN);
        Play.action(Canvas.FIRE);
        assertTrue(Play.until(() -> GameState.currentState == GameState.rootState));
        // Leaving stops the music, so no player remains current.
        assertEquals(null, MusicPlayer.current);
    }
}
