import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** The ride, from the main list as the player starts it. */
public class RideTest {
  @After
  public void stop() throws Exception {
    Phone.stop();
  }

  @Test
  public void startRidesTheChosenTrackToTheFinish() throws Exception {
    Micro micro = Phone.start("memory");
    Phone.startRide();
    Thread.sleep(300);
    // The timer waits at zero for the first key.
    assertEquals(0, micro.raceTime);
    assertSame(micro.tracks.points(0, 0), micro.board.track);
    Phone.gas();
    Phone.waitForMenu(true);
    Phone.hold(Canvas.UP, false);
    assertTrue(micro.raceTime > 0);
    // A first time on the track makes its table: the name editor shows.
    assertNotNull(micro.menu.current().getChars());
  }

  @Test
  public void slowDownRunsOneStepAFrame() throws Exception {
    Micro micro = Phone.start("memory");
    // Опции>, Замедление: Выкл. to Вкл., back, then Играть>.
    Phone.press(Canvas.DOWN);
    Phone.press(Canvas.DOWN);
    Phone.press(Canvas.FIRE);
    Phone.press(Canvas.FIRE);
    Phone.command("Назад");
    Phone.press(Canvas.UP);
    Phone.press(Canvas.UP);
    Phone.startRide();
    Phone.gas();
    long start = System.currentTimeMillis();
    long startTime = micro.raceTime;
    Thread.sleep(1500);
    long time = micro.raceTime - startTime;
    long elapsed = System.currentTimeMillis() - start;
    Phone.hold(Canvas.UP, false);
    // One step of 20 ms a frame of at least 30 ms; two steps would run ahead of the clock.
    assertTrue(time + " ms of game in " + elapsed, time < elapsed * 0.7);
  }
}
