/*
 * Starts the game with the JAD property locale 2 and opens the menu with SELECT, then checks the
 * English strings. assertLanguage is reused by the partner and splash-key tests for their own
 * languages. It waits until the canvas has a leftCommand before reading that command's label.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The JAD's locale 2 gives the English menu, texts, help and soft keys. */
public class LocaleTest extends Harness {
  @BeforeClass
  public static void startGame() throws Exception {
    start("locale: 2");
    key(SELECT);
  }

  /** Checks the menu, texts, help, title art and soft-key labels of one language. */
  static void assertLanguage(String newGame, String quitAsk, String help, String menuSheet,
      String title, String select) throws Exception {
    assertEquals(game.stateMenu, game.gameState);
    assertEquals(newGame, ((String[][]) get(game, "menuLabels"))[1][0]);
    assertEquals(quitAsk, game.texts[3]);
    assertEquals(help, ((String[]) get(game, "helpLines"))[0]);
    assertEquals(menuSheet, ((String[]) get(game, "cardImageNames"))[4]);
    assertEquals(title, get(game, "titleImageName"));
    Canvas canvas = (Canvas) get(game, "canvas");
    waitFor(() -> get(canvas, "leftCommand") != null);
    assertEquals(select, ((Command) get(canvas, "leftCommand")).getLabel());
  }

  @Test
  public void englishFromTheJad() throws Exception {
    assertLanguage("New game", "Quit the game ?", "How to play", "menu", "t_en", "Select");
  }
}
