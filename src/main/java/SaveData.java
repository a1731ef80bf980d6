/*
 * Holds the app-wide settings and the persistent score data, and provides text and image drawing
 * helpers tuned per phone model. Static fields carry the display, the MIDlet, and the model id,
 * locale and partner set at startup. The instance holds two flags, eight scores and a high score;
 * the constructor loads them from the record store and saveRecords writes them back in the same
 * order. The text helpers shift text or change line spacing depending on mobileId and locale, and
 * the image helpers load PNG resources on demand. Model ids index the modelNames and modelVolumes
 * tables.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class SaveData {
  public static Display display;

  public static MugeMIDlet midlet;

  /**
   * boolCount and intCount size flags and scores and also fix the record layout, so changing
   * either makes previously stored records read wrongly.
   */
  public final short boolCount;
  public final short intCount;
  public final short boolBase;
  public final short boolStep;
  /**
   * Defaults to 99 in the static block; getLocale turns any value outside 0 to 2 into 0.
   */
  public static short locale;

  /**
   * Model id used to index modelNames and modelVolumes; loadConfig sets it to a value from 1 to
   * 18, and detectMobileId falls back to 6.
   */
  public static short mobileId;
  public static short partner;

  public int uploadType;

  public static boolean debugMode;
  public String recordName;

  public static final byte[] modelVolumes;

  public static final String[] modelNames;
  public boolean[] flags;
  public int[] scores;

  public int recordCount;
  public int highScore;

  public String serviceId;

  /**
   * Constructor: initializes the settings and loads the saved flags and scores.
   */
  public SaveData() {
    this.recordName = "Big2DB";
    this.boolBase = 0;
    this.boolStep = 1;
    this.boolCount = 2;
    this.flags = new boolean[this.boolCount];
    this.recordCount = 0;
    this.intCount = 8;
    this.scores = new int[this.intCount];
    this.highScore = 0;
    this.uploadType = 0;
    this.loadRecords();
  }

  public final boolean hasNewRecord() {
    // A new record needs scores[0] to be positive and strictly above the stored highScore; a tie
    // does not count.
    return this.scores[0] > 0 && this.scores[0] > this.highScore;
  }

  public static final void setScreen(final Displayable current) {
    SaveData.display.setCurrent(current);
  }

  public static final void log(final String text) {
    if (SaveData.debugMode) {
      System.out.println(text);
    }
  }

  /**
   * An out-of-range locale, such as the default 99, yields 0, and models 3, 13 and 14 get 0
   * whatever the locale.
   */
  public static final short getLocale() {
    short result = 0;
    try {
      if (SaveData.locale >= 0 && SaveData.locale <= 2) {
        result = SaveData.locale;
      }
    } catch (Exception ex) {
    }
    switch (SaveData.mobileId) {
      case 3:
      case 13:
      case 14:
        result = 0;
        break;
    }
    return result;
  }

  /**
   * Probes model 3 first, then 18, then 1 upward, and returns the first id whose text resource
   * exists, so 3 wins when several are bundled. If none is found, or on error, it returns 6.
   */
  public final short detectMobileId() {
    try {
      if (this.hasResource((short) 3)) {
        return 3;
      }
      if (this.hasResource((short) 18)) {
        return 18;
      }
      for (short id = 1; id <= 18; ++id) {
        if (this.hasResource(id)) {
          return id;
        }
      }
      return 6;
    } catch (Exception ex) {
      return 6;
    }
  }

  public static final Image loadPng(final String name) {
    // An empty name gives null without touching resources; loadPngAlways skips this check.
    if (name.length() == 0) {
      return null;
    }
    return loadImage("/" + name + ".png");
  }

  /**
   * Returns null on any failure, and logs the outcome only when debugMode is set.
   */
  public static final Image loadImage(final String path) {
    Image image = null;
    try {
      image = Image.createImage(path);
      log("Ld: " + path);
    } catch (Exception ex) {
      image = null;
      log(path + ":" + ex.getMessage());
    }
    return image;
  }

  public static final Image loadPngAlways(final String name) {
    return loadImage("/" + name + ".png");
  }

  public static final Image drawImage(final Graphics graphics, final Image image, final String name, final int x, final int y) {
    return drawImageScaled(graphics, image, name, x, y, 0);
  }

  public static final Image drawImageScaled(final Graphics graphics, final Image image, final String name, final int x, final int y, final int anchor) {
    Image drawn = image;
    // A null image is loaded from name and returned, so callers can keep it and pass it back on
    // the next call.
    if (drawn == null) {
      drawn = loadPng(name);
    }
    if (drawn != null) {
      try {
        // Anchor 0 means TOP | LEFT.
        graphics.drawImage(drawn, x, y, (anchor == 0) ? Graphics.TOP | Graphics.LEFT : anchor);
      } catch (Exception ex) {
      }
    }
    return drawn;
  }

  public static final int drawText(final Graphics graphics, final String text, final int x, final int y) {
    return drawTextAligned(graphics, text, x, y, 0, 0);
  }

  public static final int drawTextAligned(final Graphics graphics, final String text, final int x, int y, final int advance, final int anchor) {
    try {
      final int align = (anchor == 0) ? Graphics.TOP | Graphics.LEFT : anchor;
      // Models 7 (except in locale 2) and 8 draw text 2 pixels higher; the returned y does not
      // include this shift.
      int shiftY = 0;
      switch (SaveData.mobileId) {
        case 7: {
          if (SaveData.locale == 2) {
            break;
          }
          shiftY = -2;
          break;
        }
        case 8: {
          shiftY = -2;
          break;
        }
      }
      graphics.drawString(text, x, y + shiftY, align);
      // Returns y advanced by advance when it is positive, otherwise y unchanged; returns 0 on
      // failure.
      if (advance > 0) {
        y += advance;
      }
      return y;
    } catch (Exception ex) {
      return 0;
    }
  }

  /**
   * Only the scores are zeroed; highScore and flags keep their values.
   */
  public final void clearScores() {
    for (int i = 0; i < this.intCount; ++i) {
      this.scores[i] = 0;
    }
  }

  public static final void drawMessageBox(final Graphics graphics, final String line1, final String line2, final String line3, final String line4, final int x, final int y, final int width, final int height, final Font font, final int bgColor, final int textColor) {
    // Every line must be non-null, because drawTextBox calls length on each entry; pass an empty
    // string to leave a line out.
    final String[] lines = new String[4];
    lines[0] = line1;
    lines[1] = line2;
    lines[2] = line3;
    lines[3] = line4;
    drawTextBox(graphics, lines, x, y, width, height, font, bgColor, textColor, false);
  }

  /**
   * Draws the non-empty lines centred in a framed box; a negative x or y centres the box
   * in the given width or height. Returns the box height, and only measures when measureOnly is set.
   */
  public static final int drawTextBox(final Graphics graphics, final String[] lines, final int x, final int y, final int width, final int height, final Font font, final int bgColor, final int textColor, final boolean measureOnly) {
    int lineCount = 0;
    int maxWidth = 0;
    int textHeight = 0;
    int lineGap = 1;
    int padDivisor = 1;
    final int fontHeight = font.getHeight();
    // Models 7, 8, 11 and 15, and models 5 and 17 in locale 2, get 3-pixel line gaps and
    // half-font-height padding. Every other combination gets 1-pixel gaps and full-font-height
    // padding.
    switch (SaveData.mobileId) {
      case 5:
      case 17:
        if (SaveData.locale != 2) {
          break;
        }
        // falls through
      case 7:
      case 8:
      case 11:
      case 15:
        lineGap = 3;
        padDivisor = 2;
        break;
      default:
        lineGap = 1;
        padDivisor = 1;
        break;
    }
    // Only non-empty lines are measured, and a gap is added between lines, not before the first.
    for (int i = 0; i < lines.length; ++i) {
      if (lines[i].length() > 0) {
        final int lineWidth = font.stringWidth(lines[i]);
        if (lineWidth > maxWidth) {
          maxWidth = lineWidth;
        }
        textHeight += fontHeight;
        if (lineCount > 0) {
          textHeight += lineGap;
        }
        ++lineCount;
      }
    }
    // The width adds the width of one "X" as a margin on each side of the widest line.
    final int boxWidth = maxWidth + font.stringWidth("X") * 2;
    // Example with three lines and font height 12: the default spacing gives textHeight 36 + 2 =
    // 38 and a box height of 38 + 12 = 50, while the wider spacing gives 36 + 6 = 42 and 42 + 6 =
    // 48.
    final int boxHeight = textHeight + fontHeight / padDivisor;
    if (measureOnly) {
      return boxHeight;
    }
    final int boxX = (x >= 0) ? x : (width - boxWidth) / 2;
    final int boxY = (y >= 0) ? y : (height - boxHeight) / 2;
    graphics.setFont(font);
    // Filling the whole box grey and then the inner area in bgColor leaves a one-pixel grey frame.
    graphics.setColor(0xC4C4C4);
    graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
    graphics.setColor(bgColor);
    graphics.fillRect(boxX + 1, boxY + 1, boxWidth - 2, boxHeight - 2);
    // Centres the text block vertically; for example boxHeight 50 and textHeight 38 give lineY =
    // boxY + (13 / 2) + 1 = boxY + 7.
    int lineY = boxY + (boxHeight - textHeight + 1) / 2 + 1;
    graphics.setColor(textColor);
    for (int j = 0; j < lines.length; ++j) {
      if (lines[j].length() > 0) {
        // Every line starts at the same x, so the block is centred by its widest line while the
        // lines themselves are left-aligned within it.
        drawText(graphics, lines[j], boxX + (boxWidth - maxWidth) / 2, lineY);
        lineY += fontHeight + lineGap;
      }
    }
    return boxHeight;
  }

  /**
   * Draws the text with an outline; a negative x or y centres it in the given width or height.
   */
  public static final void drawOutlinedText(final Graphics graphics, final String text, final int x, final int y, final int width, final int height, final Font font, final int textColor, final int outlineColor) {
    try {
      graphics.setFont(font);
      // Seven offset copies in outlineColor form the outline around the text. The text is then
      // drawn twice in textColor, at textX and textX + 1, which thickens it by one pixel.
      graphics.setColor(outlineColor);
      final int textX = (x >= 0) ? x : (width - font.stringWidth(text)) / 2;
      final int textY = (y >= 0) ? y : (height - font.getHeight()) / 2;
      drawText(graphics, text, textX + 1, textY);
      drawText(graphics, text, textX - 1, textY);
      drawText(graphics, text, textX, textY - 1);
      drawText(graphics, text, textX, textY + 1);
      drawText(graphics, text, textX - 1, textY - 1);
      drawText(graphics, text, textX + 1, textY + 1);
      drawText(graphics, text, textX + 2, textY);
      graphics.setColor(textColor);
      drawText(graphics, text, textX, textY);
      drawText(graphics, text, textX + 1, textY);
    } catch (Exception ex) {
    }
  }

  /**
   * Defaults are set first (flags true, scores 0), so a missing record keeps them, and a read that
   * fails partway keeps the values already read; highScore is not reset here.
   */
  public final void loadRecords() {
    RecordStore recordStore = null;
    DataInputStream dataInputStream = null;
    try {
      for (int i = 0; i < this.boolCount; ++i) {
        this.flags[i] = true;
      }
      for (int j = 0; j < this.intCount; ++j) {
        this.scores[j] = 0;
      }
      recordStore = RecordStore.openRecordStore(this.recordName, true);
      if (recordStore.getNumRecords() > 0) {
        // Reads the record whose id is getNextRecordID() - 1, the most recently added one; if that
        // id is absent, getRecord throws and the defaults remain.
        final byte[] record = recordStore.getRecord(recordStore.getNextRecordID() - 1);
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
        dataInputStream = new DataInputStream(byteArrayInputStream);
        for (int k = 0; k < this.boolCount; ++k) {
          this.flags[k] = dataInputStream.readBoolean();
        }
        for (int l = 0; l < this.intCount; ++l) {
          this.scores[l] = dataInputStream.readInt();
        }
        this.highScore = dataInputStream.readInt();
      }
    } catch (Exception ex) {
    } finally {
      try {
        if (dataInputStream != null) {
          dataInputStream.close();
        }
      } catch (Exception ex) {
      }
      try {
        if (recordStore != null) {
          recordStore.closeRecordStore();
        }
      } catch (Exception ex) {
      }
    }
  }

  /**
   * Writes two booleans, then the eight scores, then highScore, 38 bytes in all, in the exact
   * order loadRecords reads them.
   */
  public final void saveRecords() {
    RecordStore recordStore = null;
    DataOutputStream dataOutputStream = null;
    try {
      recordStore = RecordStore.openRecordStore(this.recordName, true);
      final int numRecords = recordStore.getNumRecords();
      final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      dataOutputStream = new DataOutputStream(byteArrayOutputStream);
      for (int i = 0; i < this.boolCount; ++i) {
        dataOutputStream.writeBoolean(this.flags[i]);
      }
      for (int j = 0; j < this.intCount; ++j) {
        dataOutputStream.writeInt(this.scores[j]);
      }
      dataOutputStream.writeInt(this.highScore);
      final byte[] byteArray = byteArrayOutputStream.toByteArray();
      // Once a record exists it is overwritten in place, so repeated saves do not add records to
      // the store.
      if (numRecords > 0) {
        recordStore.setRecord(recordStore.getNextRecordID() - 1, byteArray, 0, byteArray.length);
      } else {
        recordStore.addRecord(byteArray, 0, byteArray.length);
      }
    } catch (Exception ex) {
    } finally {
      try {
        if (dataOutputStream != null) {
          dataOutputStream.close();
        }
      } catch (Exception ex) {
      }
      try {
        if (recordStore != null) {
          recordStore.closeRecordStore();
        }
      } catch (Exception ex) {
      }
    }
  }

  /**
   * Checks if the resource file for the given phone model ID exists.
   *
   * @param id The phone model ID
   * @return true if the resource file is found
   */
  public final boolean hasResource(final short id) {
    try {
      if (id <= 0 || id > 18) {
        return false;
      }
      // The path has no leading slash, so it is resolved relative to this class's package, and its
      // name is modelNames[id] followed by "_tw.txt".
      final InputStream resourceAsStream = this.getClass().getResourceAsStream(SaveData.modelNames[id] + "_tw.txt");
      if (resourceAsStream == null) {
        return false;
      }
      resourceAsStream.close();
      return true;
    } catch (Exception ex) {
      return false;
    }
  }

  static {
    SaveData.debugMode = false;
    SaveData.mobileId = 0;
    SaveData.locale = 99;
    SaveData.partner = 0;
    // Both tables have 19 entries indexed by model id; slot 0 never matches a valid id, because
    // hasResource rejects 0.
    modelNames = new String[]{"", "s40", "s60", "bq830", "se610", "lg5410", "mt720", "ok762", "bq660", "hh950", "n6600", "mt303", "mt878", "shp21", "shp98", "db7", "se800", "lg7050", "bq150"};
    modelVolumes = new byte[]{0, 90, 100, 45, 30, 70, 70, 60, 80, 100, 100, 100, 100, 100, 100, 40, 100, 40, 90};
  }
}
