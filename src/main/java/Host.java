/**
 * Task.handleEvent calls add, then current, then activate on this.
 */
public interface Host {
  g current();

  void activate(g target, boolean immediate);

  void add(Element element);
}
