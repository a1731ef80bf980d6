/*
 * Drives one running game, started once for the class, through its states with keys and pointer
 * taps, and reads its private fields by reflection. The tests run in name order, not file order,
 * and all share that game. Each test therefore starts where the one before it stopped: b runs
 * before c, d replays the round c finished, and g and i count on the rounds played before them.
 * Most steps go through Harness.key, which waits for the game to settle both before and after each
 * key.
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
    // The round gets three minutes; after that the assertion fails the test instead of letting the
    // loop spin forever.
    long end = System.currentTimeMillis() + 180000;
    while (game.gameState != game.stateResult) {
      assertTrue("round did not end", System.currentTimeMillis() < end);
      // A key goes in only on the player's turn with input enabled. On computer turns the loop
      // just sleeps and polls.
      if (game.gameState == game.statePlay && BigTwoCanvas.loopState == 2 && game.canRender) {
        game.handleAction(SELECT);
      }
      Thread.sleep(30);
    }
    // Settling here lets the result screen finish its state change before the caller presses
    // anything.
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
  public void c_newGameDealsAndRoundEndsWithScoreTable() throws Exception {
    toMenu();
    // Entry 0 is reached with UP. OK then goes through handleAction directly, so the deal is
    // awaited with waitFor rather than with settle.
    while ((Integer) get(game, "menuCursor") != 0) {
      key(UP);
    }
    game.handleAction(OK);
    waitFor(() -> game.gameState == game.stateRound);
    // turnIndex is the seat that leads the deal.
    int leader = (Integer) get(game, "turnIndex");
    java.util.Set<Integer> dealt = new java.util.HashSet<Integer>();
    for (int seat = 0; seat < 4; seat++) {
      assertEquals(13, get(game.slots[seat], "count"));
      boolean holds = false;
      for (int card : (int[]) get(game.slots[seat], "cards")) {
        // Only the leader holds card 103, which the rules tests treat as the three of suit 1.
        // Collecting all 52 hands' cards into a set proves the deal had no duplicates.
        holds |= card == 103;
        dealt.add(card);
      }
      assertEquals(seat == leader, holds);
    }
    assertEquals(52, dealt.size());
    playRound();
    assertEquals(game.stateResult, game.gameState);
    int sum = 0;
    int emptied = 0;
    for (int seat = 0; seat < 4; seat++) {
      sum += game.slots[seat].scoreDelta;
      emptied += (Integer) get(game.slots[seat], "count") == 0 ? 1 : 0;
    }
    // The four scoreDelta values must cancel out, and exactly one seat must have emptied its hand.
    assertEquals(0, sum);
    assertEquals(1, emptied);
    assertEquals(5, game.cardSlots[0]);
    assertEquals(3, game.cardSlots[1]);
  }

  /** Waits for the player's turn in a running round. */
  static void playerTurn() throws Exception {
    // Same condition as playRound's, but with 60 seconds allowed, because computer seats may play
    // first.
    waitFor(() -> game.gameState == game.statePlay && BigTwoCanvas.loopState == 2 && game.canRender, 60000);
    settle();
  }

  @Test
  public void d_replayStartsTheNextRound() throws Exception {
    int round = (Integer) get(game, "roundNo");
    key(BACK);
    // key settles after BACK, so by then the new round may already have gone past the deal into
    // play; either state is accepted.
    waitFor(() -> game.gameState == game.stateRound || game.gameState == game.statePlay);
    assertEquals(round + 1, get(game, "roundNo"));
  }

  @Test
  public void e_pauseContinuesTheSameDealAndRestartDealsAgain() throws Exception {
    playerTurn();
    int[] hand = ((int[]) get(game.slots[0], "cards")).clone();
    // OK during play pauses into the menu. There, id 1 resumes the same hand, while id 0, chosen
    // from a second pause, deals again and leads straight to statePlay.
    key(OK);
    assertEquals(game.stateMenu, game.gameState);
    assertTrue((Boolean) get(game, "paused"));
    short[] ids = (short[]) get(game, "menuIds");
    assertEquals(1, ids[0]);
    assertEquals(0, ids[1]);
    choose(1);
    playerTurn();
    assertTrue(java.util.Arrays.equals(hand, (int[]) get(game.slots[0], "cards")));
    key(OK);
    choose(0);
    assertEquals(game.statePlay, game.gameState);
    assertFalse(java.util.Arrays.equals(hand, (int[]) get(game.slots[0], "cards")));
  }

  @Test
  public void f_rightSoftKeySwitchesSoundDuringPlay() throws Exception {
    playerTurn();
    boolean sound = SaveData.midlet.data.flags[0];
    // BACK on the player's turn flips flags[0]. cardSlots[1] becomes 10 when sound was on before
    // and 9 when it was off, and a second BACK restores both.
    key(BACK);
    assertEquals(!sound, SaveData.midlet.data.flags[0]);
    assertEquals(sound ? 10 : 9, game.cardSlots[1]);
    key(BACK);
    assertEquals(sound, SaveData.midlet.data.flags[0]);
    assertEquals(sound ? 9 : 10, game.cardSlots[1]);
  }

  @Test
  public void b_settingSwitchesSoundAndVibrationAndReturnsToTheCursor() throws Exception {
    toMenu();
    // at remembers the row of item 10, so the test can check that leaving the setting screen
    // returns the cursor there.
    int at = 0;
    while (((short[]) get(game, "menuIds"))[at] != 10) {
      at++;
    }
    choose(10);
    assertEquals(game.stateSetting, game.gameState);
    short[] ids = (short[]) get(game, "menuIds");
    assertEquals((short) 2, get(game, "menuCount"));
    assertEquals(4, ids[0]);
    assertEquals(9, ids[1]);
    boolean[] flags = SaveData.midlet.data.flags;
    boolean sound = flags[0];
    boolean vibration = flags[1];
    // SELECT flips flags[0]; DOWN then SELECT flips flags[1]; SELECT flips it back; UP then SELECT
    // flips flags[0] back. Both flags therefore end where they started.
    key(SELECT);
    assertEquals(!sound, flags[0]);
    key(DOWN);
    key(SELECT);
    assertEquals(!vibration, flags[1]);
    key(SELECT);
    key(UP);
    key(SELECT);
    assertEquals(sound, flags[0]);
    assertEquals(vibration, flags[1]);
    key(OK);
    assertEquals(game.stateMenu, game.gameState);
    assertEquals(at, get(game, "menuCursor"));
  }

  @Test
  public void g_resultMenuReturnsWithoutContinue() throws Exception {
    playRound();
    // OK on the result screen opens a menu whose first two ids are 1 and 2, and hasContinue is
    // false.
    key(OK);
    assertEquals(game.stateMenu, game.gameState);
    assertFalse((Boolean) get(game, "hasContinue"));
    short[] ids = (short[]) get(game, "menuIds");
    assertEquals(1, ids[0]);
    assertEquals(2, ids[1]);
  }

  @Test
  public void h_menuCursorWrapsHidesAndExitAsks() throws Exception {
    toMenu();
    int count = (Short) get(game, "menuCount");
    while ((Integer) get(game, "menuCursor") != 0) {
      key(UP);
    }
    // The cursor wraps: UP from row 0 lands on count - 1, and DOWN from there lands on 0.
    key(UP);
    assertEquals(count - 1, get(game, "menuCursor"));
    key(DOWN);
    assertEquals(0, get(game, "menuCursor"));
    // Item 5 hides the menu box, and the next key (DOWN here) only shows it again.
    choose(5);
    assertFalse((Boolean) get(game, "menuOpen"));
    key(DOWN);
    assertTrue((Boolean) get(game, "menuOpen"));
    // BACK from the menu opens the quit prompt, whose text is texts[3]; a second BACK cancels back
    // to the menu.
    key(BACK);
    assertEquals(game.stateQuit, game.gameState);
    assertEquals("\u662f\u5426\u7d50\u675f\u904a\u6232?", game.texts[3]);
    key(BACK);
    assertEquals(game.stateMenu, game.gameState);
  }

  @Test
  public void i_rankShowsWinsAndTotals() throws Exception {
    toMenu();
    choose(3);
    assertEquals(game.stateRank, game.gameState);
    int wins = 0;
    int total = 0;
    for (int seat = 0; seat < 4; seat++) {
      wins += game.slots[seat].turns;
      total += game.slots[seat].score;
      assertEquals(SaveData.midlet.data.scores[seat], game.slots[seat].score);
    }
    // Two rounds have reached a result by now (in c and in g), so the seats' turns sum to 2. Each
    // round's deltas cancel out, so the scores sum to 0.
    assertEquals(2, wins);
    assertEquals(0, total);
    key(OK);
    assertEquals(game.stateMenu, game.gameState);
  }

  @Test
  public void j_clearScoreYesZeroesAndNoKeeps() throws Exception {
    SaveData data = SaveData.midlet.data;
    data.highScore = 5;
    int[] before = data.scores.clone();
    toMenu();
    choose(7);
    // BACK at the clear prompt keeps the scores and highScore of 5. OK clears all eight saved
    // scores and the high score, and the rank screen then shows zeros.
    key(BACK);
    assertTrue(java.util.Arrays.equals(before, data.scores));
    assertEquals(5, data.highScore);
    choose(7);
    key(OK);
    assertTrue(java.util.Arrays.equals(new int[8], data.scores));
    assertEquals(0, data.highScore);
    choose(3);
    for (int seat = 0; seat < 4; seat++) {
      assertEquals(0, game.slots[seat].turns);
      assertEquals(0, game.slots[seat].score);
    }
    key(OK);
  }

  @Test
  public void k_touchMovesTheCursorPagesHelpAndPlays() throws Exception {
    toMenu();
    int[][] pos = (int[][]) get(game, "menuPos");
    int count = (Short) get(game, "menuCount");
    // pitch is one menu row's height plus its padding. y therefore falls just inside row 1, and x
    // uses the left edge stored at index count of menuPos.
    int pitch = (Integer) get(game, "rowHeight") + (Integer) get(game, "rowPad");
    int x = pos[count][0] + 4;
    int y = pos[0][1] + pitch + 1;
    // The first tap on a row only moves the cursor to it. A second tap on the same row selects it,
    // which here opens help.
    game.handlePointer(x, y);
    assertEquals(1, get(game, "menuCursor"));
    assertEquals(2, ((short[]) get(game, "menuIds"))[1]);
    settle();
    game.handlePointer(x, y);
    settle();
    assertEquals(game.stateHelp, game.gameState);
    // A tap at the bottom of the help screen turns to page 1, and a tap at the top goes back to
    // page 0.
    game.handlePointer(1, game.screenHeight - 1);
    assertEquals((short) 1, get(game, "pageIndex"));
    game.handlePointer(1, 1);
    assertEquals((short) 0, get(game, "pageIndex"));
    toMenu();
    choose(10);
    boolean[] flags = SaveData.midlet.data.flags;
    boolean sound = flags[0];
    pos = (int[][]) get(game, "menuPos");
    // Tapping row 0 of the setting screen at the x stored in menuPos[2] flips sound directly.
    game.handlePointer(pos[2][0] + 4, pos[0][1] + 1);
    settle();
    assertEquals(game.stateSetting, game.gameState);
    assertEquals(!sound, flags[0]);
    toMenu();
    choose(1);
    playerTurn();
    // A tap at this point during play flips sound back.
    game.handlePointer(game.centerX + game.frameW[3] / 2, game.centerY + game.frameH[3] / 2);
    assertEquals(sound, flags[0]);
    boolean[] playable = (boolean[]) get(game, "playable");
    long end = System.currentTimeMillis() + 240000;
    // Keeps playing selected rows, replaying from any result screen with BACK. It stops at a free
    // lead (ruleMode 3) where row 1 is offered and the player holds at least 3 cards, giving up
    // after four minutes.
    while (BigTwoCanvas.ruleMode != 3 || !playable[1] || (Integer) get(game.slots[0], "count") < 3) {
      assertTrue("no free lead", System.currentTimeMillis() < end);
      key(SELECT);
      waitFor(() -> game.gameState == game.stateResult || BigTwoCanvas.loopState == 2, 60000);
      if (game.gameState == game.stateResult) {
        key(BACK);
      }
      playerTurn();
      playable = (boolean[]) get(game, "playable");
    }
    int row = 1;
    // row ends as the last offered row after row 1. A tap at x 2 and y row * frameH[4] + 2 picks
    // that row of the list.
    for (int i = 2; i < playable.length; i++) {
      row = playable[i] ? i : row;
    }
    if (row != 1) {
      game.handlePointer(2, row * game.frameH[4] + 2);
      assertEquals(row, get(game, "selIndex"));
    }
    game.handlePointer(2, game.frameH[4] + 2);
    assertEquals(1, get(game, "selIndex"));
    int[] first = (int[]) get(game, "selGroup");
    waitFor(() -> game.slots[0].selStart >= 0);
    Thread.sleep(300);
    int start = game.slots[0].selStart;
    int handY = game.slots[0].originY + 2;
    // Tapping just right of selEnd on the hand's line selects another group, which is a different
    // array. Once the selection has moved right, tapping just left of it returns the first group's
    // array object.
    game.handlePointer(game.slots[0].selEnd + 2, handY);
    assertTrue(get(game, "selGroup") != first);
    waitFor(() -> game.slots[0].selStart > start);
    game.handlePointer(game.slots[0].selStart - 2, handY);
    assertTrue(get(game, "selGroup") == first);
  }

  @Test
  public void l_howToPlayLoadsTheTextAndPages() throws Exception {
    // With no mobileId in the JAD the game runs as model 4.
    assertEquals(4, SaveData.mobileId);
    toMenu();
    choose(2);
    assertEquals(game.stateHelp, game.gameState);
    String[] lines = (String[]) get(game, "helpLines");
    assertTrue(lines.length > 1);
    int last = (Integer) get(game, "pageCount");
    assertTrue(last > 0);
    // One press more than the number of pages shows that paging stops at each end: pageIndex stays
    // at pageCount going down and at 0 going up.
    for (int i = 0; i <= last; i++) {
      key(DOWN);
    }
    assertEquals((short) last, get(game, "pageIndex"));
    for (int i = 0; i <= last; i++) {
      key(UP);
    }
    assertEquals((short) 0, get(game, "pageIndex"));
    key(OK);
    assertEquals(game.stateMenu, game.gameState);
  }

  @Test
  public void m_aReplacedClipEndsItsWorker() throws Exception {
    toMenu();
    // Sound is forced on so both effects reach the renderer. The thread started for clip 2 must
    // end within two seconds once clip 1 replaces it.
    SaveData.midlet.data.flags[0] = true;
    game.playEffect(2);
    Thread worker = (Thread) get(game.renderer, "thread");
    game.playEffect(1);
    worker.join(2000);
    assertFalse(worker.isAlive());
  }

  @Test
  public void n_debugModeTracesStateChanges() throws Exception {
    toMenu();
    java.io.PrintStream out = System.out;
    java.io.ByteArrayOutputStream trace = new java.io.ByteArrayOutputStream();
    // Standard output is captured. Opening and leaving rank traces nothing containing s:14 while
    // debugMode is off, and does once it is on. Both are restored in finally so later tests print
    // normally.
    System.setOut(new java.io.PrintStream(trace, true));
    try {
      choose(3);
      key(OK);
      assertFalse(trace.toString().contains("s:14"));
      SaveData.debugMode = true;
      choose(3);
      key(OK);
    } finally {
      SaveData.debugMode = false;
      System.setOut(out);
    }
    assertTrue(trace.toString().contains("s:14"));
  }

  @Test
  public void z_quitKeepsScoresAndFlags() throws Exception {
    toMenu();
    SaveData data = SaveData.midlet.data;
    data.scores[0] = 7;
    data.scores[4] = 2;
    data.highScore = 6;
    data.flags[0] = false;
    data.flags[1] = true;
    // BACK then OK quits. A fresh SaveData then reads back the scores, high score and flags
    // written before the quit. The name starting with z keeps this test last, because it ends the
    // MIDlet.
    key(BACK);
    key(OK);
    SaveData next = new SaveData();
    assertEquals(7, next.scores[0]);
    assertEquals(2, next.scores[4]);
    assertEquals(6, next.highScore);
    assertFalse(next.flags[0]);
    assertTrue(next.flags[1]);
  }
}
