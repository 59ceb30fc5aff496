/**
 * The tracks: two groups of three, each a line of points (x, y pairs, y up, in pixels). The first
 * segment is a wall behind the start and the last point is the finish.
 */
public final class Tracks {
  public String[] groupNames = new String[]{"Лёгкие", "Трудные"};

  private String[][] trackNames = new String[][]{
      {"Разминка", "Холмы", "Яма"},
      {"Горки", "Ступени", "Трамплин"}
  };

  private int[][][] tracks = new int[][][]{
      {
          {0, 150, 0, 0, 300, 0, 400, 20, 500, 0, 800, 0, 900, -20, 1000, 0, 1200, 0},
          {0, 150, 0, 0, 200, 0, 350, 50, 500, 0, 650, 70, 800, 0, 950, 40, 1100, 0, 1300, 0},
          {0, 150, 0, 0, 250, 0, 340, -50, 450, -50, 540, 0, 700, 0, 800, -60, 900, -60, 1000, 0, 1200, 0}
      },
      {
          {0, 150, 0, 0, 200, 0, 320, 60, 440, 0, 560, 90, 680, 0, 800, 0, 920, 90, 1000, 90, 1120, 0, 1300, 0},
          {0, 150, 0, 0, 200, 0, 240, 25, 400, 25, 440, 50, 600, 50, 640, 75, 800, 75, 1000, 0, 1200, 0},
          {0, 150, 0, 0, 300, 0, 420, 60, 440, 60, 500, -20, 700, -20, 800, -90, 980, -90, 1100, 0, 1300, 0}
      }
  };

  public final String trackName(int group, int track) {
    return this.trackNames[group][track];
  }

  public final String[] trackNames(int group) {
    return this.trackNames[group];
  }

  public final int[] points(int group, int track) {
    return this.tracks[group][track];
  }
}
