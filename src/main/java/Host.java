/**
 * Task.handleEvent calls add, then current, then activate on this.
 */
public interface Host {
  ItemList current();

  void activate(ItemList target, boolean immediate);

  void add(Element element);
}
