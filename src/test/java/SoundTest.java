/*
 * Puts a Recorder in place of the game's renderer from a watcher that acts as soon as the game
 * reaches stateStart, so even the first clip request is logged. The tests run in name order: a
 * plays a round with sound on, and b turns sound off in the settings and plays another.
 */
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;

/** What the game asks the effect renderer to play, with sound on and off. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest extends Harness {
  /** Records each clip request as "clip loops"; this host has no audio device to play them. */
  static class Recorder extends Renderer {
    final List<String> played = new ArrayList<String>();

    /**
     * Drawing and lifecycle calls are ignored; only setValue is logged.
     */
    public void fill(int color, int[] rect) {
    }

    public void setValue(int index, int value) {
      played.add(index + " " + value);
    }

    public void begin() {
    }

    public void end() {
    }

    public void reset() {
    }
  }

  static final Recorder recorder = new Recorder();

  @BeforeClass
  public static void startGame() throws Exception {
    watch(() -> {
      BigTwoCanvas loaded = SaveData.midlet == null ? null : SaveData.midlet.game;
      if (loaded == null || loaded.gameState != loaded.stateStart) {
        return false;
      }
      loaded.renderer = recorder;
      return true;
    });
    start();
  }

  /** A new game played through to its result, then back to the menu. */
  static void playToMenu() throws Exception {
    toMenu();
    choose(1);
    // soundCode is set to -1 so that the value read on the player's turn shows only what was set
    // after the deal.
    game.soundCode = -1;
    GameTest.playerTurn();
    int turn = game.soundCode;
    GameTest.playRound();
    // Markers added between the clip entries show where in the round each request came from.
    recorder.played.add("turn " + turn);
    recorder.played.add("scored " + (game.slots[0].scoreDelta > 0));
    key(OK);
  }

  @Test
  public void a_soundOnAsksForEachClip() throws Exception {
    assertEquals("0 0", recorder.played.get(0));
    recorder.played.clear();
    playToMenu();
    boolean scored = game.slots[0].scoreDelta > 0;
    // The round's end requests clip 2 after a win or clip 1 otherwise, each with value 1. The turn
    // sets soundCode 3, and returning to the menu requests 0 0.
    assertEquals("[" + (scored ? "2 1" : "1 1") + ", turn 3, scored " + scored + ", 0 0]",
        recorder.played.toString());
  }

  @Test
  public void b_soundOffAsksForNone() throws Exception {
    toMenu();
    choose(10);
    // Sound was on from a, so SELECT on setting row 0 turns it off.
    key(SELECT);
    key(OK);
    recorder.played.clear();
    playToMenu();
    assertEquals("[turn -1, scored " + (game.slots[0].scoreDelta > 0) + "]", recorder.played.toString());
  }
}
