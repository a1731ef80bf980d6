/**
 * Subclasses define matches; options starts as a two-element array.
 */
abstract class StringSource {
  public String[] options;

  public String label = "";

  public StringSource() {
    this.options = new String[]{"", ""};
  }

  public abstract boolean matches(final String text, final int value);
}
