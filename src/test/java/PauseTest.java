/*
 * Checks how a running ride stops and goes on. Each test starts a MIDlet on in-memory record
 * stores, starts a ride from the main list, holds the gas until the timer runs, then lets it ride
 * for a second. The tests drive the game only through Phone's keys, commands and host calls. They
 * read the timer and the board's shown position straight from the MIDlet, and the After step
 * destroys that MIDlet so the next test gets its own.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Pause, resume and quit, from a ride started as the player starts it. */
public class PauseTest {
  private Micro micro;

  @Before
  public void start() throws Exception {
    this.micro = Phone.start("memory");
    Phone.startRide();
    Phone.gas();
    Thread.sleep(1000);
  }

  @After
  public void stop() throws Exception {
    Phone.stop();
  }

  @Test
  public void pauseHoldsTheRideAndContinueGoesOn() throws Exception {
    Phone.command("Пауза");
    Phone.waitForMenu(true);
    // Both values are read only after the list shows, so the game has already stopped moving them.
    long time = this.micro.raceTime;
    float x = this.micro.board.shown[0];
    Thread.sleep(500);
    assertEquals(time, this.micro.raceTime);
    assertEquals(x, this.micro.board.shown[0], 0);
    // Fire on the first row continues the ride.
    Phone.press(Canvas.FIRE);
    Phone.waitForMenu(false);
    Thread.sleep(500);
    assertTrue(this.micro.raceTime > time);
    assertTrue(this.micro.board.shown[0] > x);
  }

  @Test
  public void againFromTheHostsPauseRestartsTheTrack() throws Exception {
    // The gas held since setup is let go first, so no key stays down across the host's pause and
    // the restart.
    Phone.hold(Canvas.UP, false);
    MIDletBridge.getMIDletAccess().pauseApp();
    MIDletBridge.getMIDletAccess().startApp();
    Phone.waitForMenu(true);
    Phone.press(Canvas.DOWN);
    Phone.press(Canvas.FIRE);
    Phone.waitForMenu(false);
    Thread.sleep(200);
    assertEquals(0, this.micro.raceTime);
    assertEquals(this.micro.board.track[2] + 20, this.micro.board.shown[0], 0);
  }

  @Test
  public void quitFromTheMainListEndsTheMidletAndSavesTheSettings() throws Exception {
    Phone.command("Пауза");
    Phone.waitForMenu(true);
    // Главное меню, then up from Играть> round to Выход.
    Phone.press(Canvas.DOWN);
    Phone.press(Canvas.DOWN);
    Phone.press(Canvas.FIRE);
    assertNull(this.micro.menu.current().getParent());
    Phone.press(Canvas.UP);
    Phone.quit();
    // Phone.quit gives up after about 5 s without failing, so whether the MIDlet ended is checked
    // here.
    assertFalse(MIDletBridge.getCurrentMIDlet() == this.micro);
    assertFalse(Micro.running);
    // With false, openRecordStore throws instead of creating the store, so a missing settings
    // store fails the test.
    RecordStore settings = RecordStore.openRecordStore("GDTRStates", false);
    assertEquals(1, settings.getNumRecords());
    settings.closeRecordStore();
  }
}
