/*
 * Holds one seat's sorted hand, works out which card groups it contains, and picks or draws the
 * seat's play. rebuildGroups fills per-type lists of position arrays and a tier per card from the
 * sorted cards array. findGroup, findNeighbor, chooseDiscard and chooseMove read those lists to
 * pick a play. removeGroup then takes the chosen cards out, records them for display and compacts
 * the hand, which rebuilds the lists. Groups hold positions rather than cards, so any change to
 * cards must be followed by rebuildGroups before a group is read. Many decisions read the other
 * seats through game.slots, and the computer's choices draw on BigTwoCanvas.randomInt.
 */
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// One seat at the table: its hand, the combinations found in it and the computer's choice of play.
// A card is stored as suit * 100 + value, with values from 3 to 15.
public class Slot {

    /**
     * Highest card tier chooseDiscard may use, picked by how many cards the closest other seat
     * holds: index 0 for more than 7, 1 for 6 or 7, 2 for 4 or 5, 3 otherwise. A limit of 4 lifts
     * the filter.
     */
    final int[] tiers;
    private int boardHeight;
    private int boardWidth;
    private int slotSpacing;
    /**
     * Number of cards in each group type, indexed by type; type 0 takes no cards, and types 4 to 7
     * all take five.
     */
    public final int[] cardCounts = {0, 1, 2, 3, 5, 5, 5, 5};
    /**
     * Hand kept sorted ascending by compareCards in positions 0 to count-1; removeGroup leaves 0
     * in played slots until compact runs.
     */
    private int[] cards = new int[13];
    private int count;
    private int pad;
    /**
     * byValue[value - 3] lists the positions of cards of that value, each wrapped in a one-element
     * array, for the straight search.
     */
    private Vector[] byValue;
    private int cardStep;
    public int originX;
    public int originY;
    private int cardSize;
    private int inset;
    private int rowStep;
    public int pileX;
    public int pileY;
    /**
     * Positions already given tier 4 by a low straight during the current rebuild.
     */
    private int[] marked;
    /**
     * Always position 0, which in the sorted hand is the lowest card; chooseMove uses it as a
     * one-card move.
     */
    private final int[] lowestSingle;
    /**
     * otherMin as of the last rebuildGroups; chooseMove rebuilds when minOtherCount no longer
     * matches it.
     */
    int lastCount;
    /**
     * Fewest cards held by any other seat, and which seat holds them, both set by minOtherCount.
     */
    int otherMin;
    int minSlot;
    /**
     * Tier of each position, the last one assigned in rebuildGroups: 0 free single, 2 low pair, 3
     * low triple, 4 low straight, 6 four of a kind, 7 one-suit straight.
     */
    private int[] cardTier;
    /**
     * Left and right x of the lifted cards from the last paintSelected call, or -1 when nothing
     * was lifted; zoneOf reads them.
     */
    int selStart;
    int selEnd;
    /**
     * Type order tried when ruleMode is 1, five-card types first.
     */
    final int[] moveOrder;
    private BigTwoCanvas game;
    /**
     * No method here writes this bar, so it stays zero and every real card compares above it,
     * which lets findGroup accept any group when a play is led.
     */
    private int[] scratch;
    /**
     * Shared result for no group; the -1 in slot 0 is what callers test for.
     */
    private final int[] noMatch;
    /**
     * -1 before any play this round, 0 once this seat has played nothing (markTurnEnded or
     * chooseMove), otherwise the type of its last play; paintPiles draws from it.
     */
    public int lastAction;
    // groups[type]: 1 single, 2 pair, 3 triple, 4 straight, 5 triple with pair, 6 four with one, 7 one-suit straight
    private Vector[] groups;
    public int poolX;
    public int poolY;
    /**
     * Lead orders for ruleMode 3. patterns[1] to [4] each drop one type (single, pair, triple,
     * triple with pair) and are used when the fewest-card seat holds 1, 2, 3 or 5 cards, matching
     * that type's card count.
     */
    final int[][] patterns;
    private int index;
    public int scoreDelta;
    public int twoCards;
    /**
     * Holds the position chosen by chooseDiscard in slot 0; chooseMove returns it as a one-card
     * group.
     */
    private final int[] result;
    private int lowSingles;
    /**
     * Scratch buffer shared by insertCard, compact and paintSelected; its contents matter only
     * within one call.
     */
    private int[] tmp = new int[13];
    /**
     * Four-of-a-kind position sets, used only to build the four-with-kicker groups.
     */
    private Vector fours;
    public int score;
    /**
     * Cards of the last play in display order, for paintPiles; cleared by clearShown.
     */
    private int[] shown;
    public int turns;

    /**
     * Lays out this seat from the game's screen and frame sizes: seat 0 along the bottom face up,
     * seat 1 down the right, seat 2 across the top, seat 3 down the left. Seats 2 and 3 copy
     * values from game.slots[0] and game.slots[1], so those must be built and stored first. Any
     * other index returns before the group and value lists are created.
     */
    public Slot(int index, BigTwoCanvas game) {
        this.count = 0;
        this.shown = new int[]{0, 0, 0, 0, 0};
        this.noMatch = new int[]{-1, 0, 0, 0, 0};
        this.lowestSingle = new int[]{0, 0, 0, 0, 0};
        this.result = new int[]{0, 0, 0, 0, 0};
        this.scratch = new int[]{0, 0, 0, 0, 0};
        this.cardTier = new int[13];
        this.marked = new int[13];
        this.lowSingles = 0;
        this.twoCards = 0;
        this.lastCount = 13;
        this.lastAction = -1;
        this.byValue = new Vector[13];
        this.groups = new Vector[8];
        this.moveOrder = new int[]{7, 6, 4, 5, 3, 2};
        this.patterns = new int[][]{
                new int[]{4, 5, 3, 2, 1, 7, 6}, new int[]{4, 5, 3, 2, 7, 6},
                new int[]{4, 5, 3, 1, 7, 6}, new int[]{4, 5, 2, 1, 7, 6}, new int[]{4, 3, 2, 1, 7, 6}
        };
        this.tiers = new int[]{0, 3, 2, 4};
        this.game = game;
        this.index = index;
        this.boardWidth = game.screenWidth;
        this.boardHeight = game.screenHeight;
        // Width of the side frame; seats 0 and 2 center their pile and top row in the area widened
        // by it, and seat 3 starts just to its right.
        int sideWidth = game.frameW[4];
        switch (index) {
            case 0:
                int shift = 2;
                this.pad = 3;
                this.inset = 3;
                switch (SaveData.mobileId) {
                    case 1:
                    case 4:
                    case 8:
                    case 18:
                        this.inset = 4;
                        break;
                    case 2:
                    case 10:
                    case 11:
                        shift = 4;
                        this.pad = 2;
                        break;
                    case 14:
                        this.inset = 4;
                        shift = 1;
                        break;
                }
                this.slotSpacing = game.frameH[0];
                this.cardSize = this.slotSpacing;
                this.cardStep = game.frameW[0] - this.pad;
                this.rowStep = game.frameW[0] - this.inset;
                // Right-aligns room for 13 cards: with boardWidth 240, cardStep 15 and pad 3,
                // originX is 240 - 195 - 3 = 42, and the shift then moves it left.
                this.originX = (this.boardWidth - (this.cardStep * 13)) - this.pad;
                this.originX -= shift;
                this.originY = (this.boardHeight - this.slotSpacing) - 1;
                this.pileX = ((this.boardWidth + sideWidth) - (this.rowStep * 5)) - this.inset;
                this.pileX /= 2;
                this.pileY = (this.originY - this.slotSpacing) - (this.slotSpacing / 3);
                this.poolX = (this.boardWidth + sideWidth) - game.frameW[5];
                this.poolX /= 2;
                this.poolY = this.pileY;
                break;
            case 1:
                this.pad = 2;
                this.inset = 5;
                switch (SaveData.mobileId) {
                    case 1:
                    case 14:
                        this.inset = 6;
                        break;
                    case 16:
                        this.pad = 3;
                        break;
                }
                this.slotSpacing = game.frameH[1];
                this.cardSize = game.frameH[0] - this.inset;
                this.cardStep = game.frameW[1] - this.pad;
                this.rowStep = game.frameW[0];
                // Seat 1 sits one pixel from the right edge, its column centered vertically by the
                // halving below.
                this.originX = (this.boardWidth - this.slotSpacing) - 1;
                this.originY = (this.boardHeight - (this.cardStep * 13)) - this.pad;
                this.originY /= 2;
                this.pileX = this.originX - this.rowStep;
                this.pileX -= this.cardStep / 4;
                this.pileY = (this.boardHeight - (this.cardSize * 5)) - this.inset;
                this.pileY /= 2;
                this.pileY--;
                this.poolX = this.originX - game.frameW[5];
                this.poolX -= this.cardStep / 5;
                this.poolY = (this.boardHeight - game.frameH[5]) / 2;
                break;
            case 2:
                this.pad = 2;
                // Seat 2 takes its inset, pile x and pool x from seat 0.
                this.inset = game.slots[0].inset;
                switch (SaveData.mobileId) {
                    case 2:
                    case 10:
                    case 11:
                        this.pad = 4;
                        break;
                }
                this.slotSpacing = game.frameH[1];
                this.cardSize = game.frameH[0];
                this.cardStep = game.frameW[1] - this.pad;
                this.rowStep = game.frameW[0] - this.inset;
                this.originX = (this.boardWidth + sideWidth) - (this.cardStep * 13);
                this.originX -= this.pad;
                this.originX /= 2;
                this.originY = 1;
                this.pileX = game.slots[0].pileX;
                this.pileY = this.originY + this.slotSpacing;
                this.pileY += this.slotSpacing / 4;
                this.poolX = game.slots[0].poolX;
                this.poolY = this.pileY;
                break;
            case 3:
                // Seat 3 mirrors seat 1's sizes and vertical positions, placed just after the side
                // frame.
                this.pad = game.slots[1].pad;
                this.inset = game.slots[1].inset;
                this.slotSpacing = game.slots[1].slotSpacing;
                this.cardSize = game.slots[1].cardSize;
                this.cardStep = game.slots[1].cardStep;
                this.rowStep = game.slots[1].rowStep;
                this.originX = sideWidth + 1;
                this.originY = game.slots[1].originY;
                this.pileX = this.originX + this.slotSpacing;
                this.pileX += this.cardStep / 4;
                this.pileY = game.slots[1].pileY;
                this.poolX = this.originX + this.slotSpacing;
                this.poolX += this.cardStep / 5;
                this.poolY = game.slots[1].poolY;
                break;
            default:
                // Not a seat index: the lists below stay null.
                return;
        }
        for (int i = 0; i < 8; i++) {
            this.groups[i] = new Vector();
        }
        for (int i = 0; i < 13; i++) {
            this.byValue[i] = new Vector();
        }
        this.fours = new Vector();
    }

    /**
     * True when any of the group's first cardCounts[type] positions holds a card of the given suit
     * and value; a negative suit or value matches anything.
     */
    public final boolean hasCardIn(int[] group, int type, int suit, int value) {
        int size = this.cardCounts[type];
        for (int i = 0; i < size; i++) {
            if ((suit < 0 || this.cards[group[i]] / 100 == suit) && (value < 0
                    || this.cards[group[i]] % 100 == value)) {
                return true;
            }
        }
        return false;
    }

    // true when the group holds the 3 of suit 1
    public final boolean hasMatch(int[] group, int type) {
        return hasCardIn(group, type, 1, 3);
    }

    /**
     * Inserts before the first card that compares above the new one, so equal values stay ordered
     * by suit and the hand remains sorted. The caller keeps count below 13 and runs rebuildGroups
     * before any group is read.
     */
    public final void insertCard(int card) {
        int pos = 0;
        // Example: with cards 103, 205, 314, inserting 204 stops at position 1 because 205 is
        // above it, giving 103, 204, 205, 314.
        while (pos < this.count && compareCards(this.cards[pos], card) != 1) {
            pos++;
        }
        for (int i = pos; i < this.count; i++) {
            this.tmp[i - pos] = this.cards[i];
        }
        this.cards[pos] = card;
        for (int i = pos; i < this.count; i++) {
            this.cards[i + 1] = this.tmp[i - pos];
        }
        this.count++;
    }

    /**
     * Scores the cards left at the end of a round. The loss is one point per card, doubled once
     * for holding 10 or more cards, once for any four with kicker, once for any one-suit straight
     * and once per card of value 15. The negative delta is added to score and kept in scoreDelta;
     * the positive amount is returned.
     */
    public final int computeScore() {
        int doublings = 0;
        int delta = -this.count;
        if (this.count >= 10) {
            doublings = 1;
        }
        if (this.groups[6].size() > 0) {
            doublings++;
        }
        if (this.groups[7].size() > 0) {
            doublings++;
        }
        for (int i = 0; i < this.count; i++) {
            if (this.cards[i] % 100 == 15) {
                doublings++;
            }
        }
        // Example: 10 cards, one four and one 15 give three doublings, so delta is -10 * 8 = -80,
        // and the groups are logged because that is below -50.
        for (int i = 0; i < doublings; i++) {
            delta *= 2;
        }
        if (delta < -50) {
            logGroups();
        }
        this.scoreDelta = delta;
        this.score += delta;
        return -delta;
    }

    /**
     * Orders by value, then suit: 1 when card ranks above other, 0 when identical, -1 otherwise.
     * Example: 205 against 405 gives -1, since suit 2 is below 4.
     */
    private int compareCards(int card, int other) {
        int otherSuit = other / 100;
        int otherValue = other % 100;
        int suit = card / 100;
        int value = card % 100;
        if (value > otherValue) {
            return 1;
        }
        if (value == otherValue) {
            if (suit > otherSuit) {
                return 1;
            }
            return suit == otherSuit ? 0 : -1;
        }
        return -1;
    }

    /**
     * Moves the nonzero cards to the front in their sorted order. A removed card is 0, which no
     * real card can be since values start at 3. Groups store positions into cards, so they go
     * stale here and must be rebuilt before any group is read; rebuildGroups at the end also
     * clears the tiers, marks and both counters.
     */
    private void compact() {
        int kept = 0;
        for (int i = 0; i < 13; i++) {
            if (this.cards[i] != 0) {
                this.tmp[kept] = this.cards[i];
                kept++;
                this.cards[i] = 0;
            }
        }
        for (int i = 0; i < kept; i++) {
            this.cards[i] = this.tmp[i];
        }
        rebuildGroups();
    }

    /**
     * Plays the group at the given positions: the cards go to the game through setRuleState and
     * into shown, their slots become 0 and count drops. Returns this seat's index when the hand is
     * now empty, skipping compact, and -1 otherwise; type 0 changes nothing.
     */
    public final int removeGroup(int type, int[] group) {
        int[] played = new int[5];
        if (type > 0) {
            int size = this.cardCounts[type];
            for (int i = 0; i < size; i++) {
                played[i] = this.cards[group[i]];
                this.shown[i] = this.cards[group[i]];
                this.cards[group[i]] = 0;
            }
            // a straight whose last card has value 15 is shown with that card first
            if ((type == 4 || type == 7) && this.shown[4] % 100 == 15) {
                // Example: shown 303, 404, 105, 206, 115 becomes 115, 303, 404, 105, 206.
                int last = this.shown[4];
                this.shown[4] = this.shown[3];
                this.shown[3] = this.shown[2];
                this.shown[2] = this.shown[1];
                this.shown[1] = this.shown[0];
                this.shown[0] = last;
            }
            this.lastAction = type;
            this.game.setRuleState(2, type, played);
            this.count -= size;
            if (this.count <= 0) {
                return this.index;
            }
            compact();
        }
        return -1;
    }

    /**
     * Draws the hand in its frame: seat 0 face up, seats 1 and 3 as a column of image 2, seat 2 as
     * a row of image 1. Cards are centered in room for 13, so with cardStep 10 and 9 cards the
     * first starts 20 pixels in.
     */
    public final void paint(Graphics g) {
        int x = this.originX;
        int y = this.originY;
        g.setColor(0x00640F);
        if (this.index == 0) {
            int lift = this.slotSpacing / 4;
            drawFrame(g, x, y - lift, (this.cardStep * 13) + this.pad, this.slotSpacing + lift);
            int cardX = x + ((this.cardStep * (13 - this.count)) / 2);
            for (int i = 0; i < this.count; i++) {
                this.game.drawCardAt(g, this.cards[i], cardX, y);
                cardX += this.cardStep;
            }
        } else if (this.index == 1 || this.index == 3) {
            int frameHeight = 13 * this.cardStep;
            drawFrame(g, x, y, this.slotSpacing, frameHeight + this.pad);
            int cardY = y + ((this.cardStep * (13 - this.count)) / 2);
            for (int i = 0; i < this.count; i++) {
                this.game.drawImageAt(g, 2, 0, x, cardY);
                cardY += this.cardStep;
            }
        } else if (this.index == 2) {
            drawFrame(g, x, y, (this.cardStep * 13) + this.pad, this.slotSpacing);
            int cardX = x + ((this.cardStep * (13 - this.count)) / 2);
            for (int i = 0; i < this.count; i++) {
                this.game.drawImageAt(g, 1, 0, cardX, y);
                cardX += this.cardStep;
            }
        }
    }

    /**
     * Draws seat 0's hand with the group's cards lifted by a quarter of slotSpacing. selStart and
     * selEnd record the span from the first lifted card's left edge to the last lifted card's left
     * edge plus cardStep. Type 0 lifts nothing, and a group marked as none returns before drawing,
     * leaving both at -1.
     */
    public final void paintSelected(Graphics g, int type, int[] group) {
        int selected = 0;
        int lift = this.slotSpacing / 4;
        int x = this.originX;
        int y = this.originY;
        this.selEnd = -1;
        this.selStart = -1;
        if (type > 0) {
            if (group[0] < 0) {
                return;
            }
            selected = this.cardCounts[type];
        }
        g.setColor(0x00640F);
        drawFrame(g, x, y - lift, (13 * this.cardStep) + this.pad, lift + this.slotSpacing);
        int cardX = x + ((this.cardStep * (13 - this.count)) / 2);
        // tmp serves as a per-position flag, cleared up to count before the group's positions are
        // set.
        for (int i = 0; i < this.count; i++) {
            this.tmp[i] = 0;
        }
        for (int i = 0; i < selected; i++) {
            this.tmp[group[i]] = 1;
        }
        for (int i = 0; i < this.count; i++) {
            this.game.drawCardAt(g, this.cards[i], cardX, this.tmp[i] > 0 ? y - lift : y);
            if (this.tmp[i] > 0) {
                if (this.selStart < 0) {
                    this.selStart = cardX;
                }
                if (this.selEnd < cardX + this.cardStep) {
                    this.selEnd = cardX + this.cardStep;
                }
            }
            cardX += this.cardStep;
        }
    }

    /**
     * Draws this seat's last play. Seats 0 and 2 use a horizontal frame five cards wide, and seats
     * 1 and 3 a vertical one plus a pool frame. lastAction 0 draws image 5 at the pool position, a
     * positive type draws shown centered in the frame, and -1 leaves only the frame.
     */
    public final void paintPiles(Graphics g) {
        int x = this.pileX;
        int y = this.pileY;
        if (this.index == 0 || this.index == 2) {
            g.setColor(0x00640F);
            drawFrame(g, this.pileX, this.pileY, (this.rowStep * 5) + this.inset, this.cardSize);
            if (this.lastAction == 0) {
                this.game.drawImageAt(g, 5, 0, this.poolX, this.poolY);
            } else if (this.lastAction > 0) {
                int size = this.cardCounts[this.lastAction];
                int cardX = this.pileX + ((this.rowStep * (5 - size)) / 2);
                for (int i = 0; i < size; i++) {
                    this.game.drawCardAt(g, this.shown[i], cardX, y);
                    cardX += this.rowStep;
                }
                return;
            }
            return;
        }
        g.setColor(0x00640F);
        drawFrame(g, this.pileX, this.pileY, this.rowStep, (this.cardSize * 5) + this.inset);
        g.setColor(0x00640F);
        drawFrame(g, this.poolX, this.poolY, this.game.frameW[5], this.game.frameH[5]);
        if (this.lastAction == 0) {
            this.game.drawImageAt(g, 5, 0, this.poolX, this.poolY);
        } else if (this.lastAction > 0) {
            int size = this.cardCounts[this.lastAction];
            int cardY = this.pileY + ((this.cardSize * (5 - size)) / 2);
            for (int i = 0; i < size; i++) {
                this.game.drawCardAt(g, this.shown[i], x, cardY);
                cardY += this.cardSize;
            }
        }
    }

    /**
     * Searches the groups of the type in build order for one whose card at the last position beats
     * bar's card at the same index, and returns noMatch when none does. Seat 0 takes the first
     * such group. Other seats apply the filters below and may settle for a fallback straight.
     */
    public final int[] findGroup(int type, int[] bar) {
        int[] fallback = this.noMatch;
        if (type > 0) {
            Enumeration elements = this.groups[type].elements();
            int size = this.cardCounts[type];
            // The last position holds the highest card for most types, the triple's top for a
            // triple with pair, and the four's top for a four with kicker. For straights it is the
            // last run value, so 14-15-3-4-5 is judged by its 5.
            int barTop = bar[size - 1];
            while (elements.hasMoreElements()) {
                int[] group;
                try {
                    group = (int[]) elements.nextElement();
                } catch (NoSuchElementException e) {
                    break;
                }
                if (compareCards(this.cards[group[size - 1]], barTop) == 1) {
                    if (this.index == 0) {
                        return group;
                    }
                    // A four with kicker is taken only if canAddCard allows spending its top card,
                    // which only matters when that card is a 15.
                    if (type == 6) {
                        if (canAddCard(type, this.cards[group[size - 1]])) {
                            return group;
                        }
                        continue;
                    }
                    // A straight without a 15 is taken at once; the first one holding a 15 is kept
                    // as a fallback, and later ones go through the checks below.
                    if (type == 4 || type == 7) {
                        if (!hasCardIn(group, type, -1, 15)) {
                            return group;
                        }
                        if (fallback[0] < 0) {
                            fallback = group;
                            continue;
                        }
                    }
                    // Skips any group using a card of tier 4 or more, so pairs and triples are not
                    // drawn from a straight, four or one-suit straight.
                    int i = 0;
                    while (i < size && this.cardTier[group[i]] < 4) {
                        i++;
                    }
                    // Next, canAddCard must allow the first card of a pair or triple, and the
                    // first card of both the pair and the triple in a triple with pair; this holds
                    // back 15s.
                    if (i < size) {
                        continue;
                    } else if ((type == 2 || type == 3)
                            && !canAddCard(type, this.cards[group[0]])) {
                        continue;
                    } else if (type == 5 && (!canAddCard(type, this.cards[group[0]])
                            || !canAddCard(type, this.cards[group[2]]))) {
                        continue;
                    } else {
                        return group;
                    }
                }
            }
        }
        return fallback[0] >= 0 ? fallback : this.noMatch;
    }

    // key 113 steps to the next beating group, key 112 to the previous one
    public final int[] findNeighbor(int type, int key, int[] current, boolean needMatch,
                                    boolean onTable) {
        // Steps from current through the list of the type: 113 scans forward and 112 backward for
        // the next group beating the bar, either the table's scratchA or the zero scratch.
        // needMatch limits the search to groups holding the 3 of suit 1. indexOf matches arrays by
        // identity, so a current array not taken from this list starts the forward scan at the
        // front.
        int[] bar = onTable ? this.game.scratchA : this.scratch;
        if (type > 0) {
            int size = this.cardCounts[type];
            int total = this.groups[type].size();
            if (key == 113) {
                if (isValidGroup(type, current)) {
                    for (int i = this.groups[type].indexOf(current) + 1; i < total; i++) {
                        int[] group = (int[]) this.groups[type].elementAt(i);
                        if (compareCards(this.cards[group[size - 1]], bar[size - 1]) == 1) {
                            if (!needMatch) {
                                return group;
                            }
                            if (hasMatch(group, type)) {
                                return group;
                            }
                        }
                    }
                } else if (total <= 0) {
                    return this.noMatch;
                } else {
                    int[] group = (int[]) this.groups[type].firstElement();
                    if (compareCards(this.cards[group[size - 1]], bar[size - 1]) == 1) {
                        return group;
                    }
                }
            } else if (key == 112 && isValidGroup(type, current)) {
                for (int i = this.groups[type].indexOf(current) - 1; i >= 0; i--) {
                    int[] group = (int[]) this.groups[type].elementAt(i);
                    if (compareCards(this.cards[group[size - 1]], bar[size - 1]) == 1) {
                        if (!needMatch) {
                            return group;
                        }
                        if (hasMatch(group, type)) {
                            return group;
                        }
                    }
                }
            }
        }
        return this.noMatch;
    }

    /**
     * Picks one card to play as a single, storing its position in result[0], and returns false
     * when none fits. playLast takes the highest card outright. An aggressive seat that cannot
     * pass, and whose top card does not beat every other seat's, plays the highest beating card
     * outside any four or one-suit straight. Otherwise the seat takes the lowest-tier beating card
     * that tiers allows.
     */
    public final boolean chooseDiscard(boolean aggressive, boolean playLast, int barCard) {
        int best = -1;
        int topWins = 0;
        this.result[0] = -1;
        if (playLast) {
            this.result[0] = this.count - 1;
            return true;
        }
        // topWins: more than one card left, no other seat down to a single card, and this hand's
        // highest card beating every other seat's highest.
        if (aggressive && this.otherMin >= 2 && this.count > 1 && beatsAllTops(this.cards[this.count - 1])) {
            topWins = 1;
        }
        if (aggressive && !canPass() && topWins == 0) {
            int i = this.count - 1;
            while (i >= 0 && compareCards(this.cards[i], barCard) > 0) {
                if (this.cardTier[i] < 6) {
                    this.result[0] = i;
                    return true;
                }
                i--;
            }
        } else {
            // Example: otherMin 6 with topWins 0 gives tiers[1] = 3, letting through only free
            // singles and tier-3 triple cards; otherMin 3 or topWins gives 4, which lets every
            // beating card through.
            int maxTier;
            if (this.otherMin > 3 && topWins == 0) {
                if (this.otherMin <= 5) {
                    maxTier = this.tiers[2];
                } else if (this.otherMin <= 7) {
                    maxTier = this.tiers[1];
                } else {
                    maxTier = this.tiers[0];
                }
            } else {
                maxTier = this.tiers[3];
            }
            // Scanning upward, only a strictly lower tier replaces the pick, so the result is the
            // lowest-valued card of the lowest allowed tier, and a free single ends the scan
            // early.
            for (int i = 0; i < this.count; i++) {
                if (compareCards(this.cards[i], barCard) > 0) {
                    if (maxTier != 4) {
                        if (maxTier == 3) {
                            if (this.cardTier[i] > maxTier || this.cardTier[i] == 2) {
                                continue;
                            }
                        } else if (maxTier == 2) {
                            if (this.cardTier[i] > maxTier) {
                                continue;
                            }
                        } else if (this.cardTier[i] > maxTier) {
                            continue;
                        }
                    }
                    if (best < 0) {
                        best = i;
                    } else if (this.cardTier[best] > this.cardTier[i]) {
                        best = i;
                    }
                    if (this.cardTier[i] == 0) {
                        break;
                    }
                }
            }
            if (best >= 0) {
                this.result[0] = best;
            }
        }
        if (this.result[0] < 0) {
            return false;
        }
        // A non-aggressive pick of a 15 must still pass canAddCard.
        if (!aggressive && !canAddCard(1, this.cards[this.result[0]])) {
            return false;
        }
        return true;
    }

    /**
     * Decides whether a computer seat may spend a card of value 15 in a play of the type; other
     * cards and type 0 always pass. reserve is set per type: 1 for singles and straights, 2 for
     * pairs and triple with pair, 3 for triples, 4 for a four with kicker. It is subtracted from
     * count before the random test against otherMin.
     */
    public final boolean canAddCard(int type, int card) {
        if (type <= 0) {
            return true;
        }
        if (card % 100 != 15) {
            return true;
        }
        int size = this.cardCounts[type];
        int reserve = 1;
        if (type == 2) {
            reserve = 2;
        } else if (type == 5) {
            reserve = 2;
        } else if (type == 3) {
            reserve = 3;
        } else if (type == 6) {
            reserve = 4;
        }
        // The inner bound (3 + index) / 2 is 1 for seat 0, 2 for seats 1 and 2, and 3 for seat 3.
        // Plays of more than one card also need a draw up to otherMin to come out at 3 or less.
        if (BigTwoCanvas.randomInt(
                (this.count - reserve) + BigTwoCanvas.randomInt((3 + this.index) / 2)) > this.otherMin
                && (size == 1 || BigTwoCanvas.randomInt(this.otherMin + 1) <= 3)) {
            return true;
        }
        // Refuses while more low singles (lowSingles) are held than 15s plus a random margin.
        if (this.lowSingles > this.twoCards + BigTwoCanvas.randomInt(3)) {
            return false;
        }
        // Only a nearly empty hand spends the 15 here: a single with 2 cards left passes when
        // randomInt(3) returns at least 1.
        if (this.count < (size + 1) + BigTwoCanvas.randomInt(3)) {
            return true;
        }
        return false;
    }

    /**
     * True with exactly two cards when the higher one beats every other seat's top card;
     * chooseMove then plays that top card first.
     */
    public final boolean isPairLead() {
        if (this.count != 2) {
            return false;
        }
        if (!beatsAllTops(this.cards[this.count - 1])) {
            return false;
        }
        return true;
    }

    /**
     * Compares card with the highest card of each other seat. A seat holding no cards makes the
     * index -1, and the handler then returns false.
     */
    public final boolean beatsAllTops(int card) {
        try {
            for (int i = 0; i < 4; i++) {
                if (i != this.index) {
                    if (compareCards(card, this.game.slots[i].cards
                            [this.game.slots[i].count - 1]) <= 0) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Random choice read by chooseDiscard. Only seats 1 and 2 can return true, and never with 10
     * or more cards or while holding a 15. The odds rise when seat 0 holds 10 or more cards or a
     * 15.
     */
    public final boolean canPass() {
        int nextCount = this.game.slots[(this.index + 1) % 4].count;
        if (this.count >= 10) {
            return false;
        }
        if (this.twoCards > 0) {
            return false;
        }
        if (this.index == 1 || this.index == 2) {
            int humanCount = this.game.slots[0].count;
            int chance = 1;
            if (humanCount >= 10) {
                chance = 2;
            }
            if (this.game.slots[0].twoCards > 0) {
                chance++;
            }
            // With the next seat down to one card, true when randomInt(6) is at most chance;
            // otherwise the bound is one higher when seat 3's top beats seat 0's. Example: seat 0
            // with 11 cards and a 15 gives chance 3.
            if (nextCount == 1) {
                if (BigTwoCanvas.randomInt(6) <= chance) {
                    return true;
                }
                return false;
            } else if (isGreaterTop(3, 0)) {
                if (BigTwoCanvas.randomInt(6) <= chance + 1) {
                    return true;
                }
                return false;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * True when seat first's highest card ranks above seat second's; both seats must hold at least
     * one card.
     */
    public final boolean isGreaterTop(int first, int second) {
        return compareCards(this.game.slots[first].cards[this.game.slots[first].count - 1],
                this.game.slots[second].cards[this.game.slots[second].count - 1]) > 0;
    }

    /**
     * True with exactly three cards, a pair among them, and a top card that beats every other
     * seat's top and differs in value from the card below it, so the pair is the two lower cards.
     * chooseMove then leads the top card rather than the pair.
     */
    public final boolean threeWithPair() {
        if (this.count != 3) {
            return false;
        }
        if (this.groups[2].size() <= 0) {
            return false;
        }
        if (!beatsAllTops(this.cards[this.count - 1])) {
            return false;
        }
        if (this.cards[this.count - 1] % 100 != this.cards[this.count - 2] % 100) {
            return true;
        }
        return false;
    }

    /**
     * The same test for four cards: a triple below a top card that beats every other seat's top.
     */
    public final boolean fourWithTriple() {
        if (this.count != 4) {
            return false;
        }
        if (this.groups[3].size() <= 0) {
            return false;
        }
        if (!beatsAllTops(this.cards[this.count - 1])) {
            return false;
        }
        if (this.cards[this.count - 1] % 100 != this.cards[this.count - 2] % 100) {
            return true;
        }
        return false;
    }

    /**
     * A single needs a position in slot 0, and larger groups also need one in slot 1; noMatch
     * fails on its -1 in slot 0.
     */
    private final boolean isValidGroup(int type, int[] group) {
        if (type > 0) {
            if (type == 1) {
                return group[0] >= 0;
            }
            return group[0] >= 0 && group[1] >= 0;
        }
        return false;
    }

    /**
     * Tells which side of the lifted cards an x coordinate falls on: 1 for left, 2 for right, 0
     * when nothing is lifted or the type is 0 or unknown. Groups of one to three cards split at
     * selStart alone.
     */
    public final int zoneOf(int type, int x) {
        if (this.selStart < 0) {
            return 0;
        }
        switch (type) {
            case 0:
                return 0;
            case 1:
            case 2:
            case 3:
                if (x < this.selStart) {
                    return 1;
                }
                return 2;
            default:
                switch (type) {
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        // Five-card groups split at the middle of the span: with selStart 40 and
                        // selEnd 100, x 60 gives 1 and x 80 gives 2.
                        if (x < this.selStart) {
                            return 1;
                        }
                        if (x > this.selEnd) {
                            return 2;
                        }
                        if (x < (this.selStart + this.selEnd) / 2) {
                            return 1;
                        }
                        return 2;
                    default:
                        return 0;
                }
        }
    }

    public final void drawFrame(Graphics g, int x, int y, int width, int height) {
        g.fillRect(x, y, width, height);
    }

    /**
     * Also sets lastAction to -1, so paintPiles draws only the frame.
     */
    public final void clearShown() {
        for (int i = 0; i < this.shown.length; i++) {
            this.shown[i] = 0;
        }
        this.lastAction = -1;
    }

    /**
     * Scans seats 3 down to 0, skipping this one, so on a tie the highest index stays in minSlot.
     * The start of 14 is above any hand size, so the first other seat always replaces it.
     */
    public final int minOtherCount() {
        int fewest = 14;
        this.minSlot = this.index;
        for (int i = 3; i >= 0; i--) {
            if (this.game.slots[i].count < fewest && i != this.index) {
                fewest = this.game.slots[i].count;
                this.minSlot = i;
            }
        }
        return fewest;
    }

    /**
     * Rebuilds every group list and cardTier from cards[0..count-1], which must be sorted. Pairs,
     * triples and fours come first, then triple with pair, straights, free singles and fours with
     * kickers. Later steps can overwrite earlier tiers, and the singles list sees only the final
     * ones.
     */
    public final void rebuildGroups() {
        this.otherMin = minOtherCount();
        this.lastCount = this.otherMin;
        // 1, 2 or 3: leave the cards of value 15 out of pairs, triples or fours
        int keepTwos = 0;
        // Only computer seats with six or more cards draw a keepTwos level, and only on a low
        // random draw; otherMin sets the level.
        if (this.index != 0 && this.count >= 6 && BigTwoCanvas.randomInt(5) <= 1) {
            if (this.otherMin > 9) {
                keepTwos = 1;
            } else if (this.otherMin > 6) {
                keepTwos = 2;
            } else if (this.otherMin > 3) {
                keepTwos = 3;
            }
        }
        for (int i = 0; i < 8; i++) {
            this.groups[i].removeAllElements();
        }
        for (int i = 0; i < 13; i++) {
            this.cardTier[i] = 0;
            this.marked[i] = 0;
        }
        this.fours.removeAllElements();
        // Every pair within a run of equal values is listed. A triple is first, next and the
        // position after next. A four is added only when count is 5 or more. Example: three 7s at
        // positions 4, 5, 6 give pairs 4-5, 4-6 and 5-6 and the single triple 4-5-6.
        for (int first = 0; first < this.count - 1; first++) {
            int value = this.cards[first] % 100;
            for (int next = first + 1; next < this.count; next++) {
                int nextValue = this.cards[next] % 100;
                if (value != nextValue) {
                    break;
                } else if (nextValue != 15 || keepTwos != 1) {
                    int[] pair = new int[2];
                    pair[0] = first;
                    pair[1] = next;
                    this.groups[2].addElement(pair);
                    // Pairs of value 10 or less get tier 2; higher pairs stay free unless a later
                    // step claims them.
                    if (this.cards[pair[0]] % 100 <= 10) {
                        for (int k = 0; k < 2; k++) {
                            this.cardTier[pair[k]] = 2;
                        }
                    }
                    if (next + 1 < this.count) {
                        int thirdValue = this.cards[next + 1] % 100;
                        if (value != thirdValue) {
                            continue;
                        } else if (thirdValue != 15 || keepTwos != 2) {
                            // Reached unless keepTwos is 2 and the value is 15; triples of value 8
                            // or less get tier 3.
                            int[] triple = new int[3];
                            triple[0] = first;
                            triple[1] = next;
                            triple[2] = next + 1;
                            this.groups[3].addElement(triple);
                            if (this.cards[triple[0]] % 100 <= 8) {
                                for (int k = 0; k < 3; k++) {
                                    this.cardTier[triple[k]] = 3;
                                }
                            }
                            if (next + 2 < this.count) {
                                int fourthValue = this.cards[next + 2] % 100;
                                // keepTwos 3 drops a four of 15s; any other four marks its cards
                                // tier 6.
                                if ((fourthValue != 15 || keepTwos != 3) && value == fourthValue && this.count >= 5) {
                                    int[] four = new int[4];
                                    four[0] = first;
                                    four[1] = next;
                                    four[2] = next + 1;
                                    four[3] = next + 2;
                                    this.fours.addElement(four);
                                    if (this.cards[four[0]] % 100 < 15) {
                                        for (int k = 0; k < 4; k++) {
                                            this.cardTier[four[k]] = 6;
                                        }
                                    }
                                }
                            }
                        } else {
                            continue;
                        }
                    }
                }
            }
        }
        // Triple-with-pair groups need the finished pair and triple lists, so they follow the run
        // scan.
        collectMixed();
        for (int i = 0; i < 13; i++) {
            this.byValue[i].removeAllElements();
        }
        // Values 3 to 15 map to byValue indexes 0 to 12.
        for (int i = 0; i < this.count; i++) {
            int value = this.cards[i] % 100;
            int[] single = new int[1];
            single[0] = i;
            this.byValue[value - 3].addElement(single);
        }
        int[] run = new int[5];
        int[] counts = new int[5];
        int[] picks = new int[5];
        int[][] chosen = new int[][]{
                new int[1], new int[1], new int[1], new int[1], new int[1]
        };
        // Ten runs of five values: start 0 is 14, 15, 3, 4, 5; start 9 is 3, 4, 5, 6, 15; starts 1
        // to 8 cover 3-7 up to 10-14.
        for (int start = 0; start < 10; start++) {
            if (start == 0) {
                run[0] = 11;
                run[1] = 12;
                run[2] = 0;
                run[3] = 1;
                run[4] = 2;
            } else if (start == 9) {
                run[0] = 0;
                run[1] = 1;
                run[2] = 2;
                run[3] = 3;
                run[4] = 12;
            } else {
                run[0] = start - 1;
                run[1] = start;
                run[2] = start + 1;
                run[3] = start + 2;
                run[4] = start + 3;
            }
            // A run is skipped unless every one of its five values is held.
            int filled = 0;
            while (filled < 5) {
                counts[filled] = this.byValue[run[filled]].size();
                if (counts[filled] <= 0) {
                    break;
                }
                filled++;
            }
            if (filled < 5) {
                continue;
            } else {
                // Every choice of one card per value becomes a straight, so two 5s in the 3-to-7
                // run yield two straights.
                picks[0] = 0;
                while (picks[0] < counts[0]) {
                    chosen[0][0] = ((int[]) this.byValue[run[0]].elementAt(picks[0]))[0];
                    int firstSuit = this.cards[chosen[0][0]] / 100;
                    picks[1] = 0;
                    while (picks[1] < counts[1]) {
                        chosen[1][0] = ((int[]) this.byValue[run[1]].elementAt(picks[1]))[0];
                        picks[2] = 0;
                        while (picks[2] < counts[2]) {
                            chosen[2][0] = ((int[]) this.byValue[run[2]].elementAt(picks[2]))[0];
                            picks[3] = 0;
                            while (picks[3] < counts[3]) {
                                chosen[3][0] = ((int[]) this.byValue[run[3]].elementAt(picks[3]))[0];
                                picks[4] = 0;
                                while (picks[4] < counts[4]) {
                                    chosen[4][0] = ((int[]) this.byValue[run[4]].elementAt(picks[4]))[0];
                                    int[] straight = new int[5];
                                    boolean sameSuit = true;
                                    for (int k = 0; k < 5; k++) {
                                        straight[k] = chosen[k][0];
                                        if (sameSuit && k > 0) {
                                            if (firstSuit != this.cards[straight[k]] / 100) {
                                                sameSuit = false;
                                            }
                                        }
                                    }
                                    // A one-suit straight always takes tier 7; a mixed one whose
                                    // last run card is 10 or less takes tier 4 on cards not yet
                                    // marked.
                                    if (sameSuit) {
                                        this.groups[7].addElement(straight);
                                        for (int k = 0; k < 5; k++) {
                                            this.cardTier[straight[k]] = 7;
                                        }
                                    } else {
                                        this.groups[4].addElement(straight);
                                        if (this.cards[straight[4]] % 100 <= 10) {
                                            for (int k = 0; k < 5; k++) {
                                                if (this.marked[straight[k]] == 0) {
                                                    this.cardTier[straight[k]] = 4;
                                                    this.marked[straight[k]] = 1;
                                                }
                                            }
                                        }
                                    }
                                    picks[4] = picks[4] + 1;
                                }
                                picks[3] = picks[3] + 1;
                            }
                            picks[2] = picks[2] + 1;
                        }
                        picks[1] = picks[1] + 1;
                    }
                    picks[0] = picks[0] + 1;
                }
            }
        }
        // lowSingles counts singles of value 11 or less; twoCards counts cards of value 15.
        this.lowSingles = 0;
        this.twoCards = 0;
        // The singles list holds only free (tier 0) cards for computer seats but every card for
        // seat 0, so seat 0 can select any card.
        for (int i = 0; i < this.count; i++) {
            if (this.cards[i] % 100 == 15) {
                this.twoCards++;
            }
            if (this.cardTier[i] == 0 || this.index == 0) {
                int[] single = new int[1];
                single[0] = i;
                this.groups[1].addElement(single);
                if (this.cards[single[0]] % 100 <= 11) {
                    this.lowSingles++;
                }
            }
        }
        // Runs last, so the kicker choice reads the final tiers.
        collectFourWithKicker();
    }

    /**
     * Builds type 6 groups as kicker first, then the four positions. Seat 0 gets one group per
     * card outside the four, and other seats get one group. A four is contiguous in the sorted
     * hand, so a card lies outside it exactly when its position is below four[0] or above four[3].
     */
    private void collectFourWithKicker() {
        int size = this.fours.size();
        for (int i = 0; i < size; i++) {
            int[] four;
            try {
                four = (int[]) this.fours.elementAt(i);
            } catch (Exception e) {
                return;
            }
            if (this.index == 0) {
                for (int k = 0; k < this.count; k++) {
                    if (k < four[0] || k > four[3]) {
                        int[] group = new int[5];
                        group[0] = k;
                        group[1] = four[0];
                        group[2] = four[1];
                        group[3] = four[2];
                        group[4] = four[3];
                        this.groups[6].addElement(group);
                    }
                }
            } else {
                // The kicker starts as the first outside card and is replaced only by a later card
                // of strictly lower tier and value below 15, so free singles are preferred.
                int kicker = -1;
                for (int k = 0; k < this.count; k++) {
                    if (k < four[0] || k > four[3]) {
                        if (kicker < 0) {
                            kicker = k;
                        } else if (this.cardTier[kicker] > this.cardTier[k]) {
                            if (this.cards[k] % 100 < 15) {
                                kicker = k;
                            }
                        }
                    }
                }
                if (kicker >= 0) {
                    int[] group = new int[5];
                    group[0] = kicker;
                    group[1] = four[0];
                    group[2] = four[1];
                    group[3] = four[2];
                    group[4] = four[3];
                    this.groups[6].addElement(group);
                }
            }
        }
    }

    /**
     * Pairs every triple with every pair of a different value into a type 5 group, laid out pair
     * first and triple last, so findGroup compares the triple's top card. Example: a triple of 9s
     * with pairs of 4s and 6s gives two groups.
     */
    private void collectMixed() {
        int[] pairBuffer = new int[2];
        int[] tripleBuffer = new int[3];
        int tripleCount = this.groups[3].size();
        int pairCount = this.groups[2].size();
        for (int i = 0; i < tripleCount; i++) {
            int[] triple;
            try {
                triple = (int[]) this.groups[3].elementAt(i);
            } catch (Exception e) {
                return;
            }
            for (int k = 0; k < pairCount; k++) {
                int[] pair;
                try {
                    pair = (int[]) this.groups[2].elementAt(k);
                } catch (Exception e) {
                    break;
                }
                if (this.cards[triple[0]] % 100 != this.cards[pair[0]] % 100) {
                    int[] fullHouse = new int[5];
                    fullHouse[0] = pair[0];
                    fullHouse[1] = pair[1];
                    fullHouse[2] = triple[0];
                    fullHouse[3] = triple[1];
                    fullHouse[4] = triple[2];
                    this.groups[5].addElement(fullHouse);
                }
            }
        }
    }

    /**
     * ruleMode 1 must play the 3 of suit 1, and 3 leads freely. Other modes follow currentType
     * against scratchA.
     */
    public final int[] chooseMove() {
        // Picks the computer seat's play and sets game.currentType. It returns positions into
        // cards, result or lowestSingle for a single, or noMatch when there is no play. Groups are
        // first rebuilt if otherMin has changed since the last rebuild, because the keepTwos draw
        // depends on it.
        int[] move = this.noMatch;
        this.otherMin = minOtherCount();
        if (this.lastCount != this.otherMin) {
            rebuildGroups();
        }
        // Each flags a hand whose top card beats every other seat's; in ruleMode 3 they make the
        // seat lead that top card.
        boolean isPairLead = isPairLead();
        boolean threeWithPair = threeWithPair();
        boolean fourWithTriple = fourWithTriple();
        if (BigTwoCanvas.ruleMode == 1) {
            // the play has to hold the 3 of suit 1
            int type = 1;
            int[] order = this.moveOrder;
            // Only the first group findGroup accepts for each type is tested. A four counts only
            // when the four itself is of 3s, because move[0] is its kicker.
            for (int i = 0; i < order.length; i++) {
                move = findGroup(order[i], this.scratch);
                if (move[0] >= 0 && hasMatch(move, order[i])
                        && (order[i] != 6 || this.cards[move[1]] % 100 == 3)) {
                    type = order[i];
                    break;
                }
            }
            this.game.currentType = type;
            // With no such group, position 0 is played as a single.
            if (type == 1) {
                move = this.lowestSingle;
            }
        } else if (BigTwoCanvas.ruleMode == 3) {
            // Leading: the order follows otherMin, and every group beats the zero bar.
            int type = 1;
            int[] order = this.patterns[0];
            switch (this.otherMin) {
                case 1:
                    order = this.patterns[1];
                    break;
                case 2:
                    order = this.patterns[2];
                    break;
                case 3:
                    order = this.patterns[3];
                    break;
                case 5:
                    order = this.patterns[4];
                    break;
            }
            for (int i = 0; i < order.length; i++) {
                int[] found = findGroup(order[i], this.scratch);
                // A pair is led only when threeWithPair is false and either two cards or fewer are
                // held or the top card can be beaten; triples follow the same rule with
                // fourWithTriple and three cards.
                if (found[0] >= 0
                        && (order[i] != 2 || !threeWithPair
                        && (this.count <= 2 || !beatsAllTops(this.cards[this.count - 1])))
                        && (order[i] != 3 || !fourWithTriple
                        && (this.count <= 3 || !beatsAllTops(this.cards[this.count - 1])))
                        && found[0] >= 0) {
                    type = order[i];
                    move = found;
                    break;
                }
            }
            this.game.currentType = type;
            // A single lead goes through chooseDiscard against a bar of 0, which plays the top
            // card when playLast is set; if it declines, position 0 is played.
            if (type == 1) {
                if (chooseDiscard(canPlayType(1), isPairLead || threeWithPair || fourWithTriple, 0)) {
                    return this.result;
                }
                move = this.lowestSingle;
            }
        } else if (this.lastAction != 0 || this.otherMin <= 7) {
            // Following the current type against the table's scratchA. This branch is skipped,
            // returning noMatch, once this seat has played nothing and every other seat holds more
            // than 7 cards.
            int type = this.game.currentType;
            move = findGroup(type, this.game.scratchA);
            // With no beating group, or when canPlayType allows, a random draw may swap in a
            // one-suit straight and then a four with a kicker. The four wins when both exist, and
            // neither is tried when currentType is already 7.
            if ((move[0] < 0 || canPlayType(type))
                    && BigTwoCanvas.randomInt((this.otherMin / 4) + 1) <= 1) {
                if (this.game.currentType != 7) {
                    int[] straightFlush = findGroup(7, this.scratch);
                    if (straightFlush[0] >= 0) {
                        this.game.currentType = 7;
                        move = straightFlush;
                    }
                    if (this.game.currentType != 6) {
                        int[] fourOfKind = findGroup(6, this.scratch);
                        if (fourOfKind[0] >= 0) {
                            this.game.currentType = 6;
                            move = fourOfKind;
                        }
                    }
                }
            }
            // For singles, chooseDiscard's pick against the table's card replaces what findGroup
            // returned.
            if (this.game.currentType == 1 && chooseDiscard(canPlayType(1), false,
                    this.game.scratchA[0])) {
                move = this.result;
            }
            // Setting lastAction to 0 makes paintPiles show image 5 and, while otherMin stays
            // above 7, sends later turns to the final else.
            if (move[0] < 0) {
                move = this.noMatch;
                this.lastAction = 0;
            }
        } else {
            move = this.noMatch;
        }
        return move;
    }

    /**
     * Writes the seat index and every group's positions through SaveData.log, one line per group.
     */
    public final void logGroups() {
        SaveData.log("POS: " + this.index);
        for (int type = 1; type < 8; type++) {
            int size = this.cardCounts[type];
            int total = this.groups[type].size();
            SaveData.log("PPPPP: " + type + ",cnt= " + total);
            for (int i = 0; i < total; i++) {
                int[] group;
                String line;
                try {
                    group = (int[]) this.groups[type].elementAt(i);
                    line = "";
                } catch (Exception e) {
                    break;
                }
                for (int k = 0; k < size; k++) {
                    line = line + group[k] + ",";
                }
                SaveData.log(line);
            }
        }
        SaveData.log(" ");
    }

    /**
     * Clears the hand and this round's delta; score and turns carry over.
     */
    public final void reset() {
        this.count = 0;
        this.scoreDelta = 0;
        clearShown();
    }

    /**
     * Marks this seat as having played nothing, the same state chooseMove sets when it finds no
     * play.
     */
    public final void markTurnEnded() {
        this.lastAction = 0;
    }

    public final void setCounters(int score, int turns) {
        this.score = score;
        this.turns = turns;
    }

    /**
     * Records a round's result and, unlike computeScore, also counts a turn.
     */
    public final void addScore(int delta) {
        this.scoreDelta = delta;
        this.score += delta;
        this.turns++;
    }

    /**
     * Random gate used as chooseDiscard's aggressive flag and to allow a one-suit straight or four
     * swap in chooseMove. Plays of three or more cards are refused when at most 2 plus a random
     * draw cards remain. It returns true when otherMin equals the play's card count or falls below
     * 1 plus a draw. Otherwise it returns true only with 10 or more cards, otherMin below 10, and
     * a draw up to otherMin of 1 or less.
     */
    public final boolean canPlayType(int type) {
        if (type <= 0) {
            return false;
        }
        int size = this.cardCounts[type];
        if (size >= 3 && this.count <= 2 + BigTwoCanvas.randomInt(3)) {
            return false;
        }
        if (this.otherMin == size) {
            return true;
        }
        if (this.otherMin < 1 + BigTwoCanvas.randomInt(3)) {
            return true;
        }
        if (this.count < 10 || this.otherMin >= 10
                || BigTwoCanvas.randomInt(this.otherMin + 1) > 1) {
            return false;
        }
        return true;
    }
}
