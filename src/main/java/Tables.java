/**
 * Two fixed nine-entry int tables, read through accessors whose index shifts by six, so valid
 * indices run -6 to 2.
 */
public final class Tables {

  private static final int[] first = new int[]{0, 170, 0, 0, 106, 255, 254, 111, 24};

  private static final int[] second = new int[]{0, 255, 0, 48, 134, 255, 255, 96, 1};

  // Indices start at -6
  public static int firstAt(int index) {
    return first[index + 6];
  }

  public static int secondAt(int index) {
    return second[index + 6];
  }
}
