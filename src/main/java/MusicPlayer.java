import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Wraps a MIDI music resource with playback lifecycle
 * (play / loop / stop / close).
 */
public final class MusicPlayer implements Runnable, PlayerListener {

    /**
     * Also passed as the loop count to play; 0 becomes -1, the MMAPI value for endless looping.
     */
    public int loopCount;                      // 0 = loop forever
    public volatile Player player;             // underlying MMAPI Player
    public String midiName;                    // MIDI resource filename
    public ByteArrayInputStream midiStream;

    public static MusicPlayer current;         // currently playing instance
    public static MusicPlayer lastPlayer;      // track stopped when the canvas was hidden
    public static boolean muted;
    public static boolean vibrationEnabled = true;
    public static boolean resumeAllowed = false;

    //==================================================================
    // Factory
    //==================================================================

    /**
     * Creates a new MusicPlayer wrapping the given MIDI resource filename.
     * Audio data is pre-read into memory for random-access playback.
     */
    public static final MusicPlayer loadTrack(String name) throws IOException {
        MusicPlayer mp = new MusicPlayer();
        try {
            mp.midiName = name;
            // A failed read leaves midiStream null; play then fails inside its try and only the
            // bookkeeping at the end runs.
            mp.midiStream = RecordStoreHelper.readResource(name);
        } catch (Throwable t) {
            // Resource read failed — stream stays null
        }
        return mp;
    }

    //==================================================================
    // Playback control
    //==================================================================

    /**
     * Starts (or resumes) MIDI playback.
     */
    public final void play(int loops) {
        try {
            if (!muted) {
                // Any other track is stopped and its Player closed first; the same instance keeps
                // its Player so it can restart.
                if (current != null && current.player != null) {
                    if (current.player.getState() == Player.STARTED) {
                        current.player.stop();
                    }
                    if (current != this) {
                        current.player.close();
                        current.player = null;
                    }
                }
                if (player == null) {
                    // The stream is rewound before each new Player, because a previous Player may
                    // have consumed it.
                    midiStream.reset();
                    player = Manager.createPlayer(midiStream, "audio/midi");
                }
                if (player != null) {
                    if (player.getState() < Player.PREFETCHED) {
                        player.prefetch();
                    }
                    player.setLoopCount(loops == 0 ? -1 : loops);
                    player.start();
                }
            }
        } catch (Throwable t) {
            // Swallow — audio failure is non-fatal
        }
        // Set even when muted or when playback failed, so a later unmute or resume knows which
        // track to restart.
        current = this;
        loopCount = loops;
    }

    /**
     * Stops any currently playing MIDI and releases its Player.
     */
    public static final void stop() {
        if (current != null) {
            try {
                if (current.player != null) {
                    if (current.player.getState() == Player.STARTED) {
                        current.player.stop();
                    }
                    current.player.close();
                    current.player = null;
                }
            } catch (Throwable t) {
                // swallow
            }
            current = null;
        }
    }

    /**
     * Enables or disables automatic resume when un-muting.
     */
    public static final void setResumeAllowed(boolean flag) {
        resumeAllowed = flag;
    }

    //==================================================================
    // Mute
    //==================================================================

    /** @return {@code true} if music is muted */
    public static final boolean isMuted() {
        return muted;
    }

    /**
     * Mutes or unmutes music playback.
     */
    public static final void setMuted(boolean flag) {
        if (muted != flag) {
            muted = flag;
            if (current != null) {
                if (flag) {
                    try {
                        if (current.player != null) {
                            // The state is read but not used; the Player is closed and dropped on
                            // mute, so play must build a new one.
                            current.player.getState();
                            current.player.close();
                            current.player = null;
                        }
                    } catch (Throwable t) {
                        GameState.showMessage(t.toString());
                    }
                } else if (current.loopCount == 0 && resumeAllowed) {
                    current.play(current.loopCount);
                }
            }
        }
    }

    //==================================================================
    // Static stop / resume helpers
    //==================================================================

    /**
     * Stops the current player and remembers its state
     * for later resumption.
     */
    public static final void stopPreservingCurrent() {
        if (current != null) {
            MusicPlayer saved = current;
            stop();
            // stop clears current, so it is put back to let resumeCurrent find the stopped track.
            current = saved;
        }
    }

    /**
     * Resumes whatever looping music was previously stopped via
     * {@link #stopPreservingCurrent()}.
     */
    public static final void resumeCurrent() {
        if (current != null && current.loopCount == 0) {
            current.play(0);
        }
    }

    //==================================================================
    // Vibration helper
    //==================================================================

    /**
     * Triggers device vibration for the given duration in ms.
     */
    public static final void vibrate(int duration) {
        if (vibrationEnabled) {
            GameState.display.vibrate(duration);
        }
    }

    //==================================================================
    // Runnable
    //==================================================================

    /** Loads the track again, takes its data and wakes waiting threads. */
    public final void run() {
        synchronized (this) {
            try {
                // A fresh MusicPlayer from loadTrack has no Player yet, so only its data is taken
                // and this instance keeps its own Player.
                midiStream = loadTrack(midiName).midiStream;
            } catch (Throwable t) {
                // swallow
            } finally {
                // Runs in finally so threads waiting on this instance are woken even when loading
                // fails.
                notifyAll();
            }
        }
    }

    //==================================================================
    // PlayerListener
    //==================================================================

    /** Player state-change callback — intentionally empty. */
    public final void playerUpdate(Player p, String event, Object data) {
    }

    //==================================================================
    // Private constructor
    //==================================================================

    private MusicPlayer() {
        // fields filled by the factory
    }
}
