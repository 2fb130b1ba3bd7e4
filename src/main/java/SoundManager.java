/*
 * Wraps one MIDI player per instance and keeps one static current track that play(), stopAll(),
 * setMuted(), pause() and resume() all act on. Media errors are swallowed, which leaves a null or
 * unstarted player rather than an exception. Muting deallocates the current player, and unmuting
 * restarts it only if it loops forever.
 */
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

// One sound effect or music track.
// Sound, music, and vibration manager.
public final class SoundManager implements Runnable, PlayerListener {
  public String resourceName;
  /**
   * Loop count given to play(); 0 means forever, which setMuted() and resume() check.
   */
  public int loops;
  public volatile Player player;
  public static SoundManager pendingPlayer;
  public static SoundManager current;
  public static boolean muted;
  public static boolean vibrationEnabled = true;

  // sound constructor
  public static final SoundManager createPlayer(String media) throws IOException {
    SoundManager sound = new SoundManager();
    try {
      sound.resourceName = media;
      // If creation throws, player stays null and the instance is silent; if only realize()
      // throws, player is set but unrealized.
      sound.player = Manager.createPlayer(ResourceLoader.openResource(media), "audio/midi");
      sound.player.realize();
    } catch (Throwable t) {
    }

    return sound;
  }

  // Plays this track after stopping the current one; 0 loops forever.
  public final void play(int loop) {
    try {
      // While muted nothing starts, but current and loops are still set below, so a later unmute
      // can restart a looping track.
      if (!muted) {
        if (current != null && current.player != null) {
          // stop and release the current track
          if (current.player.getState() == Player.STARTED) current.player.stop();
          current.player.deallocate();
        }

        if (player != null) {
          // Prefetch only from UNREALIZED or REALIZED; rewinding to 0 makes replaying the same
          // track restart it, since it was just stopped and deallocated above.
          if (player.getState() < Player.PREFETCHED) player.prefetch();
          player.setMediaTime(0L);
          // MMAPI treats -1 as looping indefinitely.
          player.setLoopCount(loop == 0 ? -1 : loop);
          player.start();
        }
      }
    } catch (Throwable t) {
    }
    current = this;
    this.loops = loop;
  }

  // stop all
  public static final void stopAll() {
    if (current != null) {
      try {
        if (current.player != null) { // current stop
          if (current.player.getState() == Player.STARTED) current.player.stop();
          current.player.deallocate();
        }
      } catch (Throwable t) {
      }
      current = null;
    }
  }

  // sound On/Off
  public static final boolean isMuted() {
    return muted;
  }

  public static final void setMuted(boolean mute) {
    if (SoundManager.muted != mute) {
      SoundManager.muted = mute;
      // Example: muting looping menu music deallocates it; unmuting calls play(0) and restarts it
      // from time 0, while a one-shot track (loops 1) stays silent.
      if (current != null) {
        // sound off
        if (mute) {
          if (current.player != null) current.player.deallocate();
        } else if (current.loops == 0) {
          // sound on
          current.play(current.loops);
        }
      }
    }
  }

  // background sound
  public static final void pause() {
    if (current != null) {
      try {
        current.player.stop();
      } catch (Exception ex) {
      }
    }
  }

  public static final void resume() {
    // Muting deallocates the player, so a muted or missing player is left stopped.
    if (current != null && current.player != null && current.loops == 0 && !muted) {
      try {
        current.player.start();
      } catch (MediaException ex) {
      }
    }
  }

  public static final void vibrate(int duration) {
    if (vibrationEnabled) GameState.display.vibrate(duration);
  }

  // Loads the player and wakes up waiting threads.
  public final void run() {
    // Runs under this object's monitor and always calls notifyAll(), even on failure, so threads
    // waiting on this instance wake whether or not the player loaded.
    synchronized (this) {
      try {
        player = createPlayer(resourceName).player;
      } catch (Throwable t) {
      } finally {
        notifyAll();
      }
    }
  }

  public final void playerUpdate(Player player, String event, Object eventData) {
  }

  private SoundManager() {
    super();
  }
}
