/*
 * Checks the ride rules on a Board with the real Tracks and no screen, setting its key fields
 * directly and reading the status codes that step returns. The tests cover the wait for a first
 * key, a crash reported once, the fall after the finish, a finish in each half of a step, the
 * league speed gap, and a leaning rider finishing every track.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules of the ride, on the board alone. */
public class BoardTest {
  /**
   * JUnit makes a new instance for each test, so each one starts with a fresh board.
   */
  private Board board = new Board(new Tracks());
  /**
   * The number of steps the last stepUntil took, read by the league test.
   */
  private int steps;

  // Steps until the board reports one of the statuses, and gives that status.
  private int stepUntil(int first, int second) {
    // Gives up after 2999 steps, about a minute of riding at 20 ms a step, and returns -1.
    for (this.steps = 1; this.steps < 3000; this.steps++) {
      int status = this.board.step();
      if (status == first || status == second) {
        return status;
      }
    }
    return -1;
  }

  @Test
  public void theBoardWaitsForTheFirstKey() {
    this.board.loadFirst();
    assertEquals(4, this.board.step());
    assertEquals(4, this.board.step());
    // Any one of the four keys starts the ride.
    this.board.brake = true;
    assertEquals(0, this.board.step());
  }

  @Test
  public void theHeadOnTheGroundIsACrashReportedOnce() {
    this.board.loadFirst();
    this.board.gas = true;
    this.board.leanBack = true;
    assertEquals(3, this.stepUntil(3, 3));
    assertFalse(this.board.unhurt);
    this.board.leanBack = false;
    for (int i = 0; i < 50; i++) {
      assertTrue(this.board.step() != 3);
    }
  }

  @Test
  public void pastTheFinishTheBikeFallsBelowTheTrack() {
    this.board.loadFirst();
    this.board.gas = true;
    assertTrue(this.stepUntil(1, 2) > 0);
    // There is no ground past the last point, so riding on takes the bike below lowest - 150.
    assertEquals(5, this.stepUntil(5, 5));
  }

  @Test
  public void aFinishInTheFirstHalfOfAStepIsTwo() {
    int[] leagues = new int[]{0, 2};
    // League 0 is expected to cross in the first half of a step (2), and league 2 in the second
    // half (1).
    int[] statuses = new int[]{2, 1};
    for (int i = 0; i < 2; i++) {
      this.board.loadFirst();
      this.board.setLeague(leagues[i]);
      this.board.gas = true;
      float step = 0;
      float last = 0;
      int status = 0;
      while (status != 1 && status != 2) {
        step = last;
        float before = this.board.shown[2];
        status = this.board.step();
        this.board.snapshot();
        last = this.board.shown[2] - before;
      }
      assertEquals(statuses[i], status);
      // A step cut after its first half moves the bike about half as far as the step before.
      assertEquals(status == 2 ? step / 2 : step, last, step / 8);
    }
  }

  @Test
  public void aHigherLeagueHasTheFasterEngine() {
    int[] steps = new int[2];
    for (int i = 0; i < 2; i++) {
      this.board.loadFirst();
      this.board.setLeague(i * 3);
      this.board.gas = true;
      this.stepUntil(1, 2);
      steps[i] = this.steps;
    }
    // League 3 must reach the finish in under 80% of the steps that league 0 needs.
    assertTrue(steps[1] < steps[0] * 0.8);
  }

  @Test
  public void everyTrackCanBeRiddenToTheFinishInEveryLeague() {
    Tracks tracks = new Tracks();
    for (int group = 0; group < tracks.groupNames.length; group++) {
      for (int track = 0; track < tracks.trackNames(group).length; track++) {
        for (int league = 0; league < 4; league++) {
          this.board.load(group, track);
          this.board.setLeague(league);
          this.board.gas = true;
          int status = 0;
          while (status != 1 && status != 2 && status != 5) {
            // Leans against the frame's tilt.
            this.board.snapshot();
            float[] p = this.board.shown;
            // The rear-to-front wheel slope with y up: above 0.6 leans forward, below -0.6 leans
            // back.
            float slope = (p[3] - p[1]) / (p[2] - p[0]);
            this.board.leanForward = slope > 0.6f;
            this.board.leanBack = slope < -0.6f;
            status = this.board.step();
          }
          assertTrue(group + "/" + track + " league " + league, status != 5 && this.board.unhurt);
        }
      }
    }
  }
}
