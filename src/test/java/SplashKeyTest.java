/*
 * Presses Star then 2 on the splash screen from a watcher as soon as mainScreen exists, then
 * starts normally with no locale in the JAD and checks that the English strings are used.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** On the splash, Star then 2 choose English before the game loads. */
public class SplashKeyTest extends Harness {
  @BeforeClass
  public static void startGame() throws Exception {
    watch(() -> {
      if (SaveData.midlet == null || SaveData.midlet.mainScreen == null) {
        return false;
      }
      SaveData.midlet.mainScreen.keyPressed(Canvas.KEY_STAR);
      SaveData.midlet.mainScreen.keyPressed(Canvas.KEY_NUM2);
      return true;
    });
    start();
    key(SELECT);
  }

  @Test
  public void starThenTwoChoosesEnglish() throws Exception {
    LocaleTest.assertLanguage("New game", "Quit the game ?", "How to play", "menu", "t_en", "Select");
  }
}
