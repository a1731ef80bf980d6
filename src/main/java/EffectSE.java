import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Plays one MIDI clip per setValue call, repeating it a set number of times; a worker thread
 * starts it and waits until the listener marks it finished or a later thread replaces it.
 */
public class EffectSE extends Renderer implements Runnable {
  private Thread thread;

  private boolean finished;

  private int loops;

  private Player player;

  private int soundCount;

  private Player vibPlayer;

  public EffectSE() {
    this.soundCount = 0;
    this.loops = -1;
    this.active = true;
  }

  /**
   * Static accessors let the anonymous listener read and change this object's fields.
   */
  static final Player getPlayer(final EffectSE effectSE) {
    return effectSE.player;
  }

  static final int decrementLoops(final EffectSE effectSE) {
    return --effectSE.loops;
  }

  static final boolean setFinished(final EffectSE effectSE, final boolean value) {
    return effectSE.finished = value;
  }

  public final void releasePlayer() {
    try {
      if (this.player != null) {
        this.player.stop();
        this.player.close();
        this.player = null;
      }
    } catch (Exception ex) {
    }
  }

  public final void startPlaybackThread() {
    try {
      this.thread = new Thread(this);
      this.finished = false;
      this.thread.start();
    } catch (Exception ex) {
    }
  }

  public final void stopPlaybackThread() {
    try {
      if (this.thread != null) {
        if (!this.finished) {
          // Waits once for 100 ms if playback has not finished; the thread is neither joined nor
          // interrupted, and stops polling once this field no longer refers to it.
          Thread.sleep(100L);
        }
        this.thread = null;
      }
    } catch (Exception ex) {
    }
  }

  /**
   * Only the length is kept as the clip count; the array is not read. A length of zero or less
   * leaves the previous count.
   */
  public final void fill(final int length, final int[] array) {
    if (length <= 0) {
      return;
    }
    try {
      this.soundCount = length;
    } catch (Exception ex) {
      this.soundCount = 0;
    }
  }

  public final void setValue(final int index, final int loops) {
    // Only indices below the count set by fill are played; before fill the count is 0, so nothing
    // plays.
    if (index < this.soundCount) {
      try {
        final String fileName = "/s" + index + ".mid";
        this.player = Manager.createPlayer(this.getClass().getResourceAsStream(fileName), "audio/midi");
        // A loops value of 0 becomes 999. The listener restarts the clip until the count reaches
        // 0, so 3 plays it three times, and a negative value plays it once.
        this.loops = ((loops == 0) ? 999 : loops);
        this.player.addPlayerListener(new PlayerListener() {
          public void playerUpdate(final Player player, final String event, final Object eventData) {
            // Events from a player that a later setValue call has replaced are ignored.
            if (event == PlayerListener.END_OF_MEDIA && getPlayer(EffectSE.this) == player) {
              try {
                if (decrementLoops(EffectSE.this) <= 0) {
                  setFinished(EffectSE.this, true);
                } else {
                  getPlayer(EffectSE.this).start();
                }
              } catch (Exception ex) {
              }
            }
          }
        });
        this.startPlaybackThread();
      } catch (Exception ex) {
        this.stopPlaybackThread();
        this.releasePlayer();
      }
    }
  }

  @Override
  public final void run() {
    if (this.player != null) {
      try {
        this.player.prefetch();
        this.player.start();
      } catch (Exception ex) {
        this.finished = true;
      }
      // Polls every 50 ms, so run returns after the listener or a failed start sets finished, or
      // once end() or a later clip has replaced this thread.
      while (!this.finished && this.thread == Thread.currentThread()) {
        try {
          Thread.sleep(50L);
        } catch (Exception ex) {
        }
      }
    }
  }

  @Override
  public final void begin() {
    if (!this.active) {
      return;
    }
    try {
      // If the /vib.dat clip cannot be created or started, active is cleared and later begin calls
      // return at once.
      this.vibPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/vib.dat"), "audio/iMelody");
      this.vibPlayer.prefetch();
      this.vibPlayer.start();
    } catch (Exception ex) {
      this.active = false;
    }
  }

  @Override
  public final void end() {
    this.stopPlaybackThread();
    this.releasePlayer();
  }

  @Override
  public final void reset() {
    try {
      if (this.vibPlayer != null) {
        this.vibPlayer.stop();
        this.vibPlayer.close();
        this.vibPlayer = null;
      }
    } catch (Exception ex) {
    }
  }
}
