import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

public final class Task extends TimerTask implements Element {
  public int level;
  public int score;
  public int stepCount;
  public int hits;
  public int deaths;
  public int kills;
  public int time;
  public int bonus;
  public int misses;
  private int index;
  private Micro micro;
  private String label;
  private ItemList target;
  private Host host;

  /**
   * This constructor gives a plain counter record. run needs the (index, micro) constructor, and
   * handleEvent and paint need the (label, target, host) one.
   */
  public Task() {
    this.reset();
  }

  public final void reset() {
    this.level = 0;
    this.score = 0;
    this.stepCount = 0;
    this.hits = 0;
    this.deaths = 0;
    this.kills = 0;
    this.time = 0;
    this.bonus = 0;
    this.misses = 0;
  }
  public Task(int index, Micro micro) {
    this.micro = micro;
    this.index = index;
  }

  public final void run() {
    this.micro.canvas.clearMessage(this.index);
  }

  public Task(String label, ItemList target, Host host) {
    this.label = new StringBuffer().append(label).append(">").toString();
    this.target = target;
    this.host = host;
  }

  public final boolean isFocusable() {
    return true;
  }
  public final void handleEvent(int code) {
    // Codes 1 and 2 act the same. Every other code is ignored.
    switch (code) {
      case 1:
      case 2:
        this.host.itemChosen(this);

        // current is read before activate switches the host to target.
        this.target.setParent(this.host.current());
        this.host.activate(this.target, false);
        return;
      default:
        return;
    }
  }
  public final void paint(Graphics graphics, int y, int x) {
    graphics.setColor(Colors.color);
    graphics.drawString(this.label, x, y, Graphics.TOP | Graphics.LEFT);
  }
}
