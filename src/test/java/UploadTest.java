/*
 * Gets a free port by opening and closing a ServerSocket, starts the game uploading to that port
 * with serviceId 7, and sets saved score 0 to 12. Test a runs with nothing listening. Test b
 * starts stubs/ScoreServer.java as a child JVM on the port, waits until it accepts connections and
 * uploads again. The process is destroyed after the class.
 */
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Rank's Upload against the score server stand-in, and with no server listening. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UploadTest extends Harness {
  static int port;
  static Process server;

  @BeforeClass
  public static void startGame() throws Exception {
    ServerSocket free = new ServerSocket(0);
    port = free.getLocalPort();
    free.close();
    start("serviceId: 7", "uploadType: 1", "uploadUrl: http://127.0.0.1:" + port + "/upload");
    key(SELECT);
    SaveData.midlet.data.scores[0] = 12;
  }

  @AfterClass
  public static void stopServer() {
    if (server != null) {
      server.destroy();
    }
  }

  /** Rank, then Upload and Yes. */
  static void upload() throws Exception {
    toMenu();
    choose(3);
    // The rank screen shows cardSlots[1] as 6 until a score is uploaded, and BACK there opens
    // stateUpload.
    assertEquals(6, game.cardSlots[1]);
    key(BACK);
    assertEquals(game.stateUpload, game.gameState);
    // handleAction is called directly, without settle. The wait ends on the menu after a failure
    // or on uploadMode 2 once a reply is shown.
    game.handleAction(OK);
    waitFor(() -> game.gameState == game.stateMenu || (Integer) get(game, "uploadMode") == 2);
    settle();
  }

  @Test
  public void a_failedConnectionReturnsToTheMenu() throws Exception {
    upload();
    assertEquals(game.stateMenu, game.gameState);
    // A failed upload leaves the high score at 0.
    assertEquals(0, SaveData.midlet.data.highScore);
  }

  @Test
  public void b_uploadShowsTheServerReplyAndKeepsTheHighScore() throws Exception {
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    server = new ProcessBuilder(java, "stubs/ScoreServer.java", "" + port).inheritIO().start();
    waitFor(() -> {
      try {
        new Socket("127.0.0.1", port).close();
        return true;
      } catch (Exception e) {
        return false;
      }
    }, 60000);
    upload();
    assertEquals(game.stateUpload, game.gameState);
    assertEquals(2, get(game, "uploadMode"));
    // The attempt in a never reached the server, so it holds only this upload: score 12 is taken
    // at rank 1 of 1, and the high score becomes 12.
    assertEquals("Score 12 taken", game.uploadSource.label);
    assertEquals("Rank 1", game.uploadSource.options[0]);
    assertEquals("of 1 scores", game.uploadSource.options[1]);
    assertEquals(12, SaveData.midlet.data.highScore);
    key(OK);
    assertEquals(game.stateMenu, game.gameState);
    choose(3);
    // After an upload, the rank screen no longer shows 6 in cardSlots[1].
    assertTrue(game.cardSlots[1] != 6);
  }
}
