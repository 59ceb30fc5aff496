import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts Micro in MicroEmulator without a window, and presses its keys and commands as a player
 * does, through the emulator's display.
 */
final class Phone {
  static Micro micro;

  /** Starts the MIDlet on record stores in memory ("memory") or in files ("file"). */
  static Micro start(String rms) throws InterruptedException {
    // A launch loads the class afresh on a phone; here the class stays loaded.
    Micro.stage = 0;
    Micro.paused = false;
    Headless.main(new String[]{"--rms", rms, "--appclassloader", "system", "Micro"});
    micro = (Micro) MIDletBridge.getCurrentMIDlet();
    waitForMenu(true);
    return micro;
  }

  /**
   * Destroys the MIDlet as the host does. A ride is paused first, so that its game thread waits in
   * the list for good rather than end later, in the next test's MIDlet.
   */
  static void stop() throws Exception {
    if (MIDletBridge.getCurrentMIDlet() == micro) {
      if (!micro.menu.shown) {
        command("Пауза");
        waitForMenu(true);
      }
      MIDletBridge.getMIDletAccess().destroyApp(true);
    }
  }

  static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  /** Presses and releases the key of a game action. */
  static void press(int action) throws InterruptedException {
    hold(action, true);
    hold(action, false);
  }

  /** Presses (down) or releases the key of a game action, and waits until the screen took it. */
  static void hold(int action, boolean down) throws InterruptedException {
    int code = micro.canvas.getKeyCode(action);
    if (down) {
      display().keyPressed(code);
    } else {
      display().keyReleased(code);
    }
    // The key is taken once a call queued after it has run.
    final boolean[] ran = new boolean[1];
    display().getDisplay().callSerially(new Runnable() {
      public void run() {
        synchronized (ran) {
          ran[0] = true;
          ran.notifyAll();
        }
      }
    });
    synchronized (ran) {
      for (int i = 0; i < 100 && !ran[0]; i++) {
        ran.wait(50);
      }
    }
  }

  /** Gives the command of the screen shown that has label. */
  static void command(String label) {
    Vector commands = display().getCurrentUI().getCommandsUI();
    for (int i = 0; i < commands.size(); i++) {
      Command command = ((CommandUI) commands.elementAt(i)).getCommand();
      if (command.getLabel().equals(label)) {
        display().commandAction(command, micro.canvas);
      }
    }
  }

  /** From the main list: Играть>, Старт, then gas held until the ride ends in a list. */
  static void ride() throws InterruptedException {
    startRide();
    gas();
    waitForMenu(true);
    hold(Canvas.UP, false);
  }

  /** From the main list: Играть>, then Старт on the track chosen; the ride waits for a key. */
  static void startRide() throws InterruptedException {
    press(Canvas.FIRE);
    for (int i = 0; i < 3; i++) {
      press(Canvas.DOWN);
    }
    press(Canvas.FIRE);
    waitForMenu(false);
  }

  /**
   * Holds the gas until the timer runs: the restart that follows Старт on the game thread forgets
   * a key taken before it.
   */
  static void gas() throws InterruptedException {
    for (int i = 0; i < 100 && micro.raceTime == 0; i++) {
      hold(Canvas.UP, true);
      Thread.sleep(100);
    }
  }

  /** Fire on Выход: waits up to 5 s for the MIDlet to end, and for no release of the key. */
  static void quit() throws InterruptedException {
    display().keyPressed(micro.canvas.getKeyCode(Canvas.FIRE));
    for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == micro; i++) {
      Thread.sleep(50);
    }
  }

  /** Waits up to 30 s until a list is shown (true) or the ride runs (false). */
  static void waitForMenu(boolean shown) throws InterruptedException {
    for (int i = 0; i < 600 && (micro.menu == null || micro.menu.shown != shown); i++) {
      Thread.sleep(50);
    }
    if (micro.menu.shown != shown) {
      throw new AssertionError("menu shown is not " + shown);
    }
  }
}
