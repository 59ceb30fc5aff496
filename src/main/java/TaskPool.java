/**
 * Preallocates six counter-record Tasks; reset zeroes head, tail, active and every task's
 * counters, but leaves next unchanged.
 */
public final class TaskPool {
  public int active;
  public int next;
  public int head;
  public int tail;
  public Task[] tasks = new Task[6];

  public TaskPool() {
    for (int i = 0; i < 6; i++) {
      this.tasks[i] = new Task();
    }
    this.reset();
  }

  public final void reset() {
    this.head = 0;
    this.tail = 0;
    this.active = 0;
    for (int i = 0; i < 6; i++) {
      this.tasks[i].reset();
    }
  }
}
