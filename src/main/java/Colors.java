/**
 * Holds one shared, mutable RGB colour value; Task.paint sets it on the Graphics before drawing
 * each label.
 */
public final class Colors {
  public static int color = 13546562;
}
