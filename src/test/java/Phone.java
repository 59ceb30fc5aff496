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

  /** Destroys the MIDlet as the host does, and lets its game thread end. */
  static void stop() throws Exception {
    if (MIDletBridge.getCurrentMIDlet() == micro) {
      MIDletBridge.getMIDletAccess().destroyApp(true);
    }
    Thread.sleep(200);
  }

  static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  /** Presses and releases the key of a game action, then lets the screen take it. */
  static void press(int action) throws InterruptedException {
    hold(action, true);
    hold(action, false);
  }

  static void hold(int action, boolean down) throws InterruptedException {
    int code = micro.canvas.getKeyCode(action);
    if (down) {
      display().keyPressed(code);
    } else {
      display().keyReleased(code);
    }
    Thread.sleep(60);
  }

  /** Gives the command of the screen shown that has label. */
  static void command(String label) throws InterruptedException {
    Vector commands = display().getCurrentUI().getCommandsUI();
    for (int i = 0; i < commands.size(); i++) {
      Command command = ((CommandUI) commands.elementAt(i)).getCommand();
      if (command.getLabel().equals(label)) {
        display().commandAction(command, micro.canvas);
      }
    }
    Thread.sleep(100);
  }

  /** From the main list: Играть>, Старт, then gas held until the ride ends in a list. */
  static void ride() throws InterruptedException {
    startRide();
    hold(Canvas.UP, true);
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
