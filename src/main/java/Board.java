/**
 * The board: one ride on a track of Tracks. The bike is three points held apart as a rigid frame:
 * the rear wheel (0), the front wheel (1) and the rider's head (2), in pixels with y up. The wheels
 * roll on the track's segments; gas spins the rear wheel up, the brake stops both wheels, and
 * leaning turns the frame. The head meeting the ground is a crash.
 */
public final class Board {
  private static final float GRAVITY = 250f;
  private static final float WHEEL = 7f;
  private static final float HEAD = 5f;
  private static final float GRIP = 700f;
  private static final float LEAN = 350f;
  // The engine of each league: how fast the rear wheel spins up, and its top speed.
  private static final float[] POWER = new float[]{450f, 550f, 650f, 750f};
  private static final float[] TOP = new float[]{160f, 190f, 220f, 250f};
  // The frame: rear wheel to front wheel, rear wheel to head, front wheel to head.
  private static final float[] FRAME = new float[]{30f, 28.64f, 31.62f};

  /** True while the rider has not crashed since the restart. */
  public boolean unhurt;
  /** The keys held, set by the screen. */
  public boolean gas;
  public boolean brake;
  public boolean leanBack;
  public boolean leanForward;
  /** The track's points, and the three points as the last frame left them, for the screen. */
  public int[] track;
  public float[] shown = new float[6];

  private Tracks tracks;
  private int league;
  private int lowest;
  private float[] x = new float[3];
  private float[] y = new float[3];
  private float[] vx = new float[3];
  private float[] vy = new float[3];
  private float[] oldX = new float[3];
  private float[] oldY = new float[3];
  private float[] spin = new float[2];
  private boolean[] touching = new boolean[3];
  private float[] normalX = new float[3];
  private float[] normalY = new float[3];
  private boolean started;
  private boolean finished;
  private boolean crashed;

  public Board(Tracks tracks) {
    this.tracks = tracks;
  }

  public final void loadFirst() {
    this.load(0, 0);
  }

  public final void load(int group, int number) {
    this.track = this.tracks.points(group, number);
    this.lowest = this.track[1];
    for (int i = 3; i < this.track.length; i += 2) {
      if (this.track[i] < this.lowest) {
        this.lowest = this.track[i];
      }
    }
    this.restart();
  }

  public final void restart() {
    float startX = this.track[2] + 20;
    float startY = this.track[3] + WHEEL;
    this.place(0, startX, startY);
    this.place(1, startX + FRAME[0], startY);
    this.place(2, startX + 12, startY + 26);
    this.spin[0] = 0;
    this.spin[1] = 0;
    this.unhurt = true;
    this.started = false;
    this.finished = false;
    this.crashed = false;
    this.snapshot();
  }

  private void place(int i, float px, float py) {
    this.x[i] = px;
    this.y[i] = py;
    this.vx[i] = 0;
    this.vy[i] = 0;
  }

  public final int getLeague() {
    return this.league;
  }

  public final void setLeague(int league) {
    this.league = league;
  }

  /**
   * One step of 20 ms in two halves of 10 ms: 0 riding, 1 the finish crossed, 2 crossed in the
   * first half, 3 crashed, 4 waiting for the first key, 5 fallen below the track.
   */
  public final int step() {
    if (!this.started) {
      if (!(this.gas || this.brake || this.leanBack || this.leanForward)) {
        return 4;
      }
      this.started = true;
    }
    for (int half = 0; half < 2; half++) {
      this.move(0.005f);
      this.move(0.005f);
      for (int i = 0; i < 3; i++) {
        if (this.y[i] < this.lowest - 150) {
          return 5;
        }
      }
      if (!this.finished && this.x[1] >= this.track[this.track.length - 2]) {
        this.finished = true;
        return half == 0 ? 2 : 1;
      }
    }
    if (this.crashed) {
      this.crashed = false;
      return 3;
    }
    return 0;
  }

  private void move(float dt) {
    float frameX = (this.x[1] - this.x[0]) / FRAME[0];
    float frameY = (this.y[1] - this.y[0]) / FRAME[0];
    float lean = 0;
    if (this.unhurt) {
      if (this.leanBack) {
        lean = LEAN * dt;
      } else if (this.leanForward) {
        lean = -LEAN * dt;
      }
      if (this.gas) {
        this.spin[0] = Math.min(this.spin[0] + POWER[this.league] * dt, TOP[this.league]);
      }
      if (this.brake) {
        this.spin[0] = 0;
        this.spin[1] = 0;
      }
    }
    // Leaning pushes the wheels apart across the frame: back lifts the front wheel.
    this.vx[0] += frameY * lean;
    this.vy[0] -= frameX * lean;
    this.vx[1] -= frameY * lean;
    this.vy[1] += frameX * lean;
    for (int i = 0; i < 3; i++) {
      this.vy[i] -= GRAVITY * dt;
      this.oldX[i] = this.x[i];
      this.oldY[i] = this.y[i];
      this.x[i] += this.vx[i] * dt;
      this.y[i] += this.vy[i] * dt;
      this.touching[i] = false;
    }
    for (int pass = 0; pass < 4; pass++) {
      this.keep(0, 1, FRAME[0]);
      this.keep(0, 2, FRAME[1]);
      this.keep(1, 2, FRAME[2]);
      for (int i = 0; i < 3; i++) {
        this.touch(i, i == 2 ? HEAD : WHEEL);
      }
    }
    for (int i = 0; i < 3; i++) {
      this.vx[i] = (this.x[i] - this.oldX[i]) / dt;
      this.vy[i] = (this.y[i] - this.oldY[i]) / dt;
    }
    // A wheel on the ground and its spin pull each other to the same speed along the ground, as
    // far as the grip allows.
    for (int i = 0; i < 2; i++) {
      if (this.touching[i]) {
        float alongX = this.normalY[i];
        float alongY = -this.normalX[i];
        float change = (this.spin[i] - (this.vx[i] * alongX + this.vy[i] * alongY)) / 2;
        change = Math.max(-GRIP * dt, Math.min(GRIP * dt, change));
        this.vx[i] += alongX * change;
        this.vy[i] += alongY * change;
        this.spin[i] -= change;
      }
    }
    if (this.touching[2] && this.unhurt) {
      this.unhurt = false;
      this.crashed = true;
    }
  }

  private void keep(int i, int j, float length) {
    float dx = this.x[j] - this.x[i];
    float dy = this.y[j] - this.y[i];
    float distance = (float) Math.sqrt(dx * dx + dy * dy);
    float k = (distance - length) / distance / 2;
    this.x[i] += dx * k;
    this.y[i] += dy * k;
    this.x[j] -= dx * k;
    this.y[j] -= dy * k;
  }

  // Pushes point i out of every segment closer than radius, keeping the last push as its normal.
  private void touch(int i, float radius) {
    for (int s = 2; s < this.track.length; s += 2) {
      float ax = this.track[s - 2];
      float ay = this.track[s - 1];
      float ex = this.track[s] - ax;
      float ey = this.track[s + 1] - ay;
      float t = ((this.x[i] - ax) * ex + (this.y[i] - ay) * ey) / (ex * ex + ey * ey);
      t = Math.max(0, Math.min(1, t));
      float dx = this.x[i] - ax - ex * t;
      float dy = this.y[i] - ay - ey * t;
      float distance = (float) Math.sqrt(dx * dx + dy * dy);
      if (distance < radius) {
        this.normalX[i] = dx / distance;
        this.normalY[i] = dy / distance;
        this.x[i] += this.normalX[i] * (radius - distance);
        this.y[i] += this.normalY[i] * (radius - distance);
        this.touching[i] = true;
      }
    }
  }

  /** Copies the points for the screen once a frame, so a paint never sees a step half made. */
  public final void snapshot() {
    float[] copy = new float[6];
    for (int i = 0; i < 3; i++) {
      copy[i * 2] = this.x[i];
      copy[i * 2 + 1] = this.y[i];
    }
    this.shown = copy;
  }
}
