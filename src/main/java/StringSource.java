/**
 * Subclasses define upload; options starts as a two-element array.
 */
abstract class StringSource {
  public String[] options;

  public String label = "";

  public StringSource() {
    this.options = new String[]{"", ""};
  }

  public abstract boolean upload(final String serviceId, final int score);
}
