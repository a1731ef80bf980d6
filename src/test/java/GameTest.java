import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start and a whole round, through the MIDlet as the phone runs it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest extends Harness {
  @BeforeClass
  public static void startGame() throws Exception {
    start();
  }

  /** Plays the selected row on each of the player's turns until the result screen. */
  static void playRound() throws Exception {
    long end = System.currentTimeMillis() + 180000;
    while (game.gameState != game.stateResult) {
      assertTrue("round did not end", System.currentTimeMillis() < end);
      if (game.gameState == game.statePlay && BigTwoCanvas.loopState == 2 && game.canRender) {
        game.handleAction(SELECT);
      }
      Thread.sleep(30);
    }
    settle();
  }

  @Test
  public void a_startShowsTitleThenKeyOpensMenu() throws Exception {
    assertEquals(game.stateSplash, game.gameState);
    key(SELECT);
    assertEquals(game.stateMenu, game.gameState);
    assertTrue((Boolean) get(game, "menuOpen"));
  }

  @Test
  public void b_newGameDealsAndRoundEndsWithScoreTable() throws Exception {
    toMenu();
    settle();
    game.handleAction(OK);
    waitFor(() -> game.gameState == game.stateRound);
    int leader = (Integer) get(game, "turnIndex");
    for (int seat = 0; seat < 4; seat++) {
      assertEquals(13, get(game.slots[seat], "count"));
      boolean holds = false;
      for (int card : (int[]) get(game.slots[seat], "cards")) {
        holds |= card == 103;
      }
      assertEquals(seat == leader, holds);
    }
    playRound();
    assertEquals(game.stateResult, game.gameState);
    int sum = 0;
    int emptied = 0;
    for (int seat = 0; seat < 4; seat++) {
      sum += game.slots[seat].scoreDelta;
      emptied += (Integer) get(game.slots[seat], "count") == 0 ? 1 : 0;
    }
    assertEquals(0, sum);
    assertEquals(1, emptied);
    assertEquals(5, game.cardSlots[0]);
    assertEquals(3, game.cardSlots[1]);
  }
}
