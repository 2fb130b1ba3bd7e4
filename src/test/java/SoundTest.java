/*
 * Follows the music through one run: the title track, a pause and resume of the canvas, '*' on the
 * main menu and in a race, and the race track. A muted MusicPlayer stays current with no player,
 * and unmuting keeps the same object.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Music through MusicPlayer: the tracks, muting, and hiding and showing the canvas. */
public class SoundTest {
    @Test
    public void tracksMuteAndInterruptions() throws Exception {
        Play.start();
        // The title plays play2.mid with loopCount 0.
        assertEquals("play2.mid", MusicPlayer.current.midiName);
        assertEquals(0, MusicPlayer.current.loopCount);

        // Hiding the canvas pauses the engine and drops the current music; showing it resumes the
        // title track.
        Play.canvas().hideNotify();
        assertEquals(GameState.PAUSED, GameState.getStatus());
        assertNull(MusicPlayer.current);
        Play.canvas().showNotify();
        assertEquals(GameState.RUNNING, GameState.getStatus());
        assertEquals("play2.mid", MusicPlayer.current.midiName);

        Play.action(Canvas.FIRE);
        Play.waitFor(MenuScene.class);
        Play.action(Canvas.FIRE);
        Play.waitFor(MainMenuScreen.class);
        Play.key(Canvas.KEY_STAR);
        assertTrue(MusicPlayer.isMuted());
        MusicPlayer menuMusic = MusicPlayer.current;
        // '*' on the main menu mutes, leaving the current MusicPlayer with no player.
        assertNull(menuMusic.player);
        Play.key(Canvas.KEY_STAR);
        assertSame(menuMusic, MusicPlayer.current);
        Play.choose(2);
        Play.waitFor(CarSelectScreen.class);
        Play.action(Canvas.FIRE);
        Play.waitFor(TrackScreen.class);
        Play.action(Canvas.FIRE);
        Play.waitFor(RaceTrack.class);
        // The race switches to play1.mid.
        assertEquals("play1.mid", MusicPlayer.current.midiName);
        Play.key(Canvas.KEY_STAR);
        // In a race the loop reads '*' later, so the mute is awaited.
        assertTrue(Play.until(MusicPlayer::isMuted));
    }
}
