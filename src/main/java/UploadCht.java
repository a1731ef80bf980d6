/*
 * Makes one HTTP GET to the uploadUrl application property with serviceId and score added as query
 * parameters. On a 200 reply it splits the body into up to three trimmed, newline-separated lines,
 * which become label, options[0] and options[1]. Both options are cleared before the request, so
 * any failure leaves them empty. label is not cleared, so after a failure it keeps its earlier
 * value.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends the service id and the score to the score server named by the JAD property uploadUrl.
 * The server's reply lines fill label, options[0] and options[1].
 */
public class UploadCht extends StringSource {
  public UploadCht() {
  }

  /**
   * True only when the server answered 200; a failure leaves options[0] empty, so no reply box is
   * shown.
   */
  public boolean upload(final String serviceId, final int score) {
    HttpConnection connection = null;
    InputStream inputStream = null;
    this.options[0] = "";
    this.options[1] = "";
    try {
      connection = (HttpConnection) Connector.open(SaveData.midlet.getAppProperty("uploadUrl") + "?serviceId=" + serviceId + "&score=" + score);
      if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
        return false;
      }
      inputStream = connection.openInputStream();
      final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      int b;
      while ((b = inputStream.read()) != -1) {
        byteArrayOutputStream.write(b);
      }
      // One reply line each for label, options[0] and options[1].
      String reply = new String(byteArrayOutputStream.toByteArray(), "UTF-8");
      final String[] lines = {"", "", ""};
      for (int i = 0; i < lines.length && reply.length() > 0; ++i) {
        // A last line without a newline runs to the end of the reply. For "A\nB" the first pass
        // gives "A" and leaves "B"; the second gives "B" and leaves "", so the loop stops with
        // lines[2] still empty.
        final int end = (reply.indexOf('\n') < 0) ? reply.length() : reply.indexOf('\n');
        lines[i] = reply.substring(0, end).trim();
        reply = reply.substring(Math.min(end + 1, reply.length()));
      }
      this.label = lines[0];
      this.options[0] = lines[1];
      this.options[1] = lines[2];
      return true;
    } catch (Exception ex) {
      // Any exception on the way, such as a bad URL, no listener or a read error, ends in false
      // with both options already emptied.
      return false;
    } finally {
      // Errors while closing are swallowed, so they cannot replace the value already being
      // returned.
      try {
        if (inputStream != null) {
          inputStream.close();
        }
        if (connection != null) {
          connection.close();
        }
      } catch (Exception ex) {
      }
    }
  }
}
