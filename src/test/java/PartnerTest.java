/*
 * Runs the game with partner 1. A watcher starts before the launch so it can log the splash
 * screen's early phases and images, which start() would otherwise miss. The test then expects
 * locale 1, the partner's strings, no item 7 and an About entry.
 */
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The partner build: carrier and publisher images first, Simplified Chinese, About in the menu. */
public class PartnerTest extends Harness {
  static final List<Integer> phases = new ArrayList<Integer>();
  static Object carrier, publisher;

  @BeforeClass
  public static void startGame() throws Exception {
    watch(() -> {
      SplashScreen splash = SaveData.midlet == null ? null : SaveData.midlet.mainScreen;
      // A phase is added only when it differs from the last one logged, so phases holds each phase
      // once, in order. carrier keeps the first value read, and publisher is read while the phase
      // is 1.
      if (splash != null && (phases.isEmpty() || phases.get(phases.size() - 1) != splash.getPhase())) {
        phases.add(splash.getPhase());
        carrier = carrier != null ? carrier : get(splash, "carrierImage");
        publisher = splash.getPhase() == 1 ? get(splash, "publisherImage") : publisher;
      }
      // The watcher stops once the splash reaches phase 3.
      return splash != null && splash.getPhase() >= 3;
    });
    start("partner: 1");
    key(SELECT);
  }

  @Test
  public void partnerShowsItsImagesThenSimplifiedChineseWithAbout() throws Exception {
    assertEquals(0, (int) phases.get(0));
    assertEquals(1, (int) phases.get(1));
    assertNotNull(carrier);
    assertNotNull(publisher);
    assertEquals(1, SaveData.locale);
    LocaleTest.assertLanguage("\u5f00\u59cb\u6e38\u620f", "\u662f\u5426\u7ed3\u675f\u6e38\u620f?",
        "\u6e38\u620f\u8bf4\u660e", "menu_cn", "t_tw", "\u9009\u62e9");
    short[] ids = (short[]) get(game, "menuIds");
    int count = (Short) get(game, "menuCount");
    boolean clear = false;
    for (int i = 0; i < count; i++) {
      clear |= ids[i] == 7;
    }
    assertFalse(clear);
    // The last entry is item 8, which opens stateAbout; OK returns to the menu with its box shown.
    assertEquals(8, ids[count - 1]);
    choose(8);
    assertEquals(game.stateAbout, game.gameState);
    key(OK);
    assertEquals(game.stateMenu, game.gameState);
    assertTrue((Boolean) get(game, "menuOpen"));
  }
}
