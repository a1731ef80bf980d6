/*
 * Sets up and tears down the MIDlet. The constructor publishes the display and the MIDlet itself
 * through static fields of SaveData, then loads the saved data. While no game exists, startApp
 * reads the application properties into SaveData and shows a splash screen. startGame builds and
 * initialises the game canvas only if none exists yet. destroyApp stops the splash screen and the
 * game, then saves records; quit runs it before signalling destruction.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MugeMIDlet extends MIDlet {
  public BigTwoCanvas game;

  private MugeMIDlet midlet;

  public SplashScreen mainScreen;

  public SaveData data;

  public MugeMIDlet() {
    this.midlet = this;
    SaveData.display = Display.getDisplay(this);
    SaveData.midlet = this;
    this.data = new SaveData();
  }

  private int readIntProperty(final String name, final int def) {
    int value;
    try {
      final String text = this.getAppProperty(name);
      // Carriage returns and line feeds become NUL characters, and trim removes them because it
      // strips every character at or below a space; for example "5\r\n" parses as 5. A missing
      // property gives def, and unparsable text also gives def through the catch.
      value = ((text == null) ? def : Integer.parseInt(text.replace('\r', '\0').
              trim().replace('\n', '\0').trim()));
    } catch (Exception ex) {
      value = def;
    }
    return value;
  }

  private void loadConfig() {
    int mobileId = this.readIntProperty("mobileId", 0);
    // Only 1 to 18 are accepted; anything else, including the default 0, falls back to probing
    // bundled resources.
    if (mobileId > 0 && mobileId <= 18) {
      SaveData.mobileId = (short) mobileId;
    } else {
      SaveData.mobileId = this.data.detectMobileId();
    }
    int serviceId = this.readIntProperty("serviceId", 0);
    // Uploads stay off without a positive serviceId; uploadType becomes 1 only when both serviceId
    // and the uploadType property are positive.
    if (serviceId <= 0) {
      this.data.uploadType = 0;
    } else {
      this.data.serviceId = "" + serviceId;
      if (this.readIntProperty("uploadType", 0) > 0) {
        this.data.uploadType = 1;
      }
    }
    SaveData.locale = (short) this.readIntProperty("locale", 99);
    SaveData.partner = (short) this.readIntProperty("partner", 0);
  }

  public final void destroyApp(final boolean unconditional) {
    if (this.mainScreen != null) {
      this.mainScreen.stop();
      this.mainScreen = null;
    }
    if (this.game != null) {
      this.game.stopGame();
    }
    this.data.saveRecords();
  }

  public final void startGame() {
    if (this.game == null) {
      this.game = new BigTwoCanvas(this);
      this.game.initGame();
    }
  }

  public final void pauseApp() {
  }

  public final void quit() {
    try {
      this.midlet.destroyApp(false);
      this.midlet.notifyDestroyed();
      this.midlet = null;
    } catch (Exception ex) {
    }
  }

  public final void showGame() {
    this.game.showCanvas();
  }

  public final void startApp() {
    if (this.game == null) {
      this.loadConfig();
      this.mainScreen = new SplashScreen(this);
      SaveData.setScreen(this.mainScreen);
      this.mainScreen.start();
    }
  }
}
