/*
 * Static helpers shared by every test class. launch writes a JAD holding the given properties to a
 * temp file and runs MicroEmulator's Headless main on its own thread with the system class loader.
 * start then waits until SaveData.midlet.game is on its splash state and keeps it in game. Keys go
 * to handleAction wrapped in settle, which waits for canRender and for threadRunning to clear. get
 * and set reach private fields by reflection.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import static org.junit.Assert.assertTrue;

/**
 * Starts the real MIDlet in MicroEmulator's Headless mode, one per JVM, and hands it keys as
 * UICanvas11 does.
 */
public class Harness {
  static final int OK = -6, BACK = -7, UP = Canvas.KEY_NUM2, LEFT = Canvas.KEY_NUM4,
      SELECT = Canvas.KEY_NUM5, RIGHT = Canvas.KEY_NUM6, DOWN = Canvas.KEY_NUM8;

  static BigTwoCanvas game;

  /** Starts the MIDlet and waits for its canvas. */
  static BigTwoCanvas start(String... properties) throws Exception {
    launch(properties);
    waitFor(() -> SaveData.midlet != null && SaveData.midlet.game != null
        && SaveData.midlet.game.gameState == SaveData.midlet.game.stateSplash);
    game = SaveData.midlet.game;
    settle();
    return game;
  }

  /** Starts the MIDlet with the given JAD properties ("name: value"). */
  static void launch(String... properties) throws Exception {
    File jad = File.createTempFile("Big2", ".jad");
    jad.deleteOnExit();
    StringBuilder text = new StringBuilder("MIDlet-1: New Big2, , MugeMIDlet\nMIDlet-Name: Big2\n"
        + "MIDlet-Vendor: Big2\nMIDlet-Version: 1.4\nMIDlet-Jar-URL: Big2.jar\n");
    for (String property : properties) {
      text.append(property).append('\n');
    }
    FileOutputStream out = new FileOutputStream(jad);
    out.write(text.toString().getBytes("UTF-8"));
    out.close();
    System.setProperty("java.awt.headless", "true");
    // Headless.main runs on its own thread so launch returns at once; callers poll with waitFor.
    new Thread(() -> org.microemu.app.Headless.main(new String[] {
        "--appclassloader", "system", "--propertiesjad", jad.getPath(), "MugeMIDlet"})).start();
  }

  /** Runs step every few milliseconds on its own thread, from before the start, until it is done. */
  static void watch(Check step) {
    // step can run before and during start, so a test can catch or change the MIDlet before
    // start's waits finish. An exception in step ends only this daemon thread.
    Thread thread = new Thread(() -> {
      try {
        while (!step.ok()) {
          Thread.sleep(2);
        }
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    });
    thread.setDaemon(true);
    thread.start();
  }

  static void waitFor(Check check) throws Exception {
    waitFor(check, 20000);
  }

  static void waitFor(Check check, long timeout) throws Exception {
    long end = System.currentTimeMillis() + timeout;
    while (!check.ok()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(20);
    }
  }

  /** Waits until input is enabled again and the state-change thread has finished. */
  static void settle() throws Exception {
    waitFor(() -> game.canRender && !(Boolean) get(game, "threadRunning"));
    // The pause and the second check catch a state change that starts just after the first wait
    // has passed.
    Thread.sleep(150);
    waitFor(() -> game.canRender);
  }

  static void key(int code) throws Exception {
    settle();
    game.handleAction(code);
    settle();
  }

  /** From any menu state, back to the main menu with its box shown. */
  static void toMenu() throws Exception {
    // From statePlay one OK pauses into the menu. Other screens take OK until they reach
    // stateMenu, and a hidden menu box is then shown with UP.
    if (game.gameState == game.statePlay) {
      key(OK);
    }
    while (game.gameState != game.stateMenu) {
      key(OK);
    }
    if (!(Boolean) get(game, "menuOpen")) {
      key(UP);
    }
  }

  /** Moves the menu cursor to the entry with the given item id and selects it. */
  static void choose(int item) throws Exception {
    short[] ids = (short[]) get(game, "menuIds");
    int count = (Short) get(game, "menuCount");
    int at = -1;
    // The last row with the id wins, and a missing id fails the test. The cursor only moves down,
    // so reaching a row above it relies on the wrap from the last row to 0.
    for (int i = 0; i < count; i++) {
      if (ids[i] == item) {
        at = i;
      }
    }
    assertTrue("no menu entry " + item, at >= 0);
    while ((Integer) get(game, "menuCursor") != at) {
      key(DOWN);
    }
    key(OK);
  }

  static Object get(Object owner, String name) {
    try {
      // getDeclaredField searches only the object's own class, not its superclasses, so the field
      // must be declared there.
      Field field = owner.getClass().getDeclaredField(name);
      field.setAccessible(true);
      return field.get(owner);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  static void set(Object owner, String name, Object value) throws Exception {
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    field.set(owner, value);
  }

  interface Check {
    boolean ok() throws Exception;
  }
}
