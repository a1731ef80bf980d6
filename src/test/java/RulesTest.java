/*
 * Checks grouping, scoring, computer moves and the rows offered to the player by setting hands and
 * table state directly on the live game's Slot objects. Card codes keep the suit in the hundreds
 * and the value below it. hand() resets a seat, inserts its cards and rebuilds its groups. offer()
 * pauses a running round, changes its state and resumes it, so the round loop itself computes
 * playable.
 */
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules that the play rests on, through the seats and the round loop of the running game. */
public class RulesTest extends Harness {
  @BeforeClass
  public static void startGame() throws Exception {
    start();
    key(SELECT);
  }

  /** Gives a seat exactly these cards. */
  static Slot hand(int seat, int... cards) {
    Slot slot = game.slots[seat];
    slot.reset();
    for (int card : cards) {
      slot.insertCard(card);
    }
    slot.rebuildGroups();
    return slot;
  }

  static int groups(Slot slot, int type) {
    // groups holds one Vector per group type, indexed by type.
    return ((Vector[]) get(slot, "groups"))[type].size();
  }

  /**
   * Pauses a running round on the player's turn, sets the player's hand and the table, then lets
   * the round loop choose whose turn it is and which rows of the list the player is offered.
   */
  static boolean[] offer(int mode, int rank, int[] table, int passes, int turn, int... cards)
      throws Exception {
    // If no round is running, one is started from the menu. The state is changed while the game is
    // paused, and loopState is set to 3 before choose(1) resumes it.
    if (game.gameState != game.statePlay) {
      toMenu();
      choose(1);
    }
    GameTest.playerTurn();
    key(OK);
    hand(0, cards);
    game.setRuleState(mode, rank, table);
    set(game, "passCount", passes);
    set(game, "leadSlot", 0);
    set(game, "turnIndex", turn);
    BigTwoCanvas.loopState = 3;
    choose(1);
    GameTest.playerTurn();
    return (boolean[]) get(game, "playable");
  }

  @Test
  public void cardsOrderByValueThenSuit() {
    Slot slot = hand(1, 405, 109, 309, 115, 203);
    int[] cards = (int[]) get(slot, "cards");
    // Values 3, 5, 9, 9 and 15 come out in that order, and the two nines order by suit, so 109
    // comes before 309.
    assertEquals("[203, 405, 109, 309, 115]", java.util.Arrays.toString(java.util.Arrays.copyOf(cards, 5)));
  }

  @Test
  public void handBuildsEachGroup() {
    Slot four = hand(0, 103, 203, 303, 403, 110);
    // Four threes and a ten give 5 singles, 6 pairs (4 choose 2 from the threes) and one group of
    // type 6.
    assertEquals(5, groups(four, 1));
    assertEquals(6, groups(four, 2));
    assertEquals(1, groups(four, 6));
    Slot fullHouse = hand(0, 107, 207, 307, 109, 209);
    // Three sevens and two nines give 3 + 1 = 4 pairs, one triple (type 3) and one group of type
    // 5.
    assertEquals(4, groups(fullHouse, 2));
    assertEquals(1, groups(fullHouse, 3));
    assertEquals(1, groups(fullHouse, 5));
    // Values 14 and 15 join 3, 4 and 5 as a run of type 4 from either end.
    assertEquals(1, groups(hand(0, 114, 215, 103, 204, 305), 4));
    assertEquals(1, groups(hand(0, 103, 204, 305, 406, 115), 4));
    Slot oneSuit = hand(0, 103, 104, 105, 106, 107);
    // A same-suit run counts as type 7 and not as type 4.
    assertEquals(0, groups(oneSuit, 4));
    assertEquals(1, groups(oneSuit, 7));
  }

  @Test
  public void losingHandsPay() {
    // Three cards pay 3 and ten cards pay 20. Five cards with four of a kind, or with a same-suit
    // run, pay 10, and three cards holding two 15s pay 12, so the count alone doesn't set the pay.
    assertEquals(3, hand(1, 104, 205, 306).computeScore());
    assertEquals(20, hand(1, 103, 204, 305, 406, 108, 209, 310, 411, 113, 214).computeScore());
    assertEquals(10, hand(1, 103, 203, 303, 403, 110).computeScore());
    assertEquals(10, hand(1, 103, 104, 105, 106, 107).computeScore());
    assertEquals(12, hand(1, 104, 115, 215).computeScore());
  }

  @Test
  public void aNewDealGroupsOnlyItsOwnCards() {
    hand(1, 103, 203, 115, 215);
    // Reusing seat 1 must drop the first hand's pair of threes: the new hand has two 15s, so
    // twoCards is 2, and it has four singles.
    Slot slot = hand(1, 103, 204, 115, 215);
    assertEquals(2, slot.twoCards);
    assertEquals(4, groups(slot, 1));
  }

  @Test
  public void computerFirstLeadHoldsTheThreeOfSuitOne() {
    // On a first lead (ruleMode 1) the computer plays a group holding 103: the pair of threes when
    // it has one, and otherwise a single, even beside another pair.
    BigTwoCanvas.ruleMode = 1;
    Slot pair = hand(1, 103, 203, 107, 209, 311);
    int[] move = pair.chooseMove();
    assertEquals(2, game.currentType);
    assertTrue(pair.hasMatch(move, 2));
    Slot single = hand(1, 104, 204, 103, 110, 111);
    move = single.chooseMove();
    assertEquals(1, game.currentType);
    assertTrue(single.hasMatch(move, 1));
  }

  @Test
  public void playerIsOfferedOnlyWhatMayBePlayed() throws Exception {
    // On a first lead holding 103 only row 1 is offered, and the pair of fours is not.
    boolean[] first = offer(1, 0, new int[5], 0, 0, 103, 104, 204, 110, 111);
    assertFalse(first[0]);
    assertTrue(first[1]);
    assertFalse(first[2]);
    // Rows follow group types. Against a table pair of eights, rows 0 and 2 (pairs of nines and
    // twelves), 6 (four twelves) and 7 (the same-suit run) are offered.
    boolean[] follow = offer(2, 2, new int[] {108, 308, 0, 0, 0}, 0, 0,
        103, 104, 105, 106, 107, 109, 209, 112, 212, 312, 412, 115);
    assertEquals("[true, false, true, false, false, false, true, true]", java.util.Arrays.toString(follow));
    boolean[] lower = offer(2, 2, new int[] {310, 410, 0, 0, 0}, 0, 0, 104, 109, 209, 111);
    assertEquals("[true, false, false, false, false, false, false, false]", java.util.Arrays.toString(lower));
    // With 3 passes on turn 3 the loop sets ruleMode 3, a free lead. Row 0 is dropped, and the
    // singles, pairs and three nines are offered.
    boolean[] free = offer(2, 2, new int[] {310, 410, 0, 0, 0}, 3, 3, 104, 109, 209, 309, 111);
    assertEquals(3, BigTwoCanvas.ruleMode);
    assertEquals("[false, true, true, true, false, false, false, false]", java.util.Arrays.toString(free));
  }
}
