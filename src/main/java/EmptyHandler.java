/**
 * Accepts reset and update calls and does nothing with either.
 */
class EmptyHandler {
  public EmptyHandler() {
  }

  public final void reset() {
  }

  public final void update(final int level, final int[] keys) {
  }
}
