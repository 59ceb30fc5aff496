/**
 * Task.handleEvent calls itemChosen, then current, then activate on this.
 */
public interface Host {
  ItemList current();

  void activate(ItemList target, boolean keepSelection);

  void itemChosen(Element element);
}
