/*
 * Contract for a list element: paint it at a position (y comes before x), report whether it can
 * take focus, and take integer event codes.
 */
import javax.microedition.lcdui.Graphics;

public interface Element {
  void paint(Graphics graphics, int y, int x);

  boolean isFocusable();

  void handleEvent(int code);
}
