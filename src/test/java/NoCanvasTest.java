/*
 * Launches with mobileId 12 and waits only for stateStart, because start() would wait for a splash
 * state, then checks that the game has no canvas.
 */
import org.junit.Test;

import static org.junit.Assert.assertNull;

/** Model 12 creates no canvas; the game still loads and enters its start state. */
public class NoCanvasTest extends Harness {
  @Test
  public void modelWithoutCanvasLoadsTheGame() throws Exception {
    launch("mobileId: 12");
    waitFor(() -> SaveData.midlet != null && SaveData.midlet.game != null
        && SaveData.midlet.game.gameState == SaveData.midlet.game.stateStart);
    assertNull(SaveData.midlet.game.canvas);
  }
}
