import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen: the intro, the ride seen from the side, and the menu's lists over a light
 * background. Keys go to the list shown, or else to the board. No art exists for the intro, the
 * icons and the selection: they are blank placeholders made here.
 */
public final class MainCanvas extends Canvas implements CommandListener {
  /**
   * Widths and heights of the icons: 2 rows hidden above, 3 rows hidden below, 5 a record's row,
   * 8 locked, 9 open.
   */
  public static int[] iconWidths = new int[]{6, 6, 7, 7, 6, 6, 6, 6, 7, 7};
  public static int[] iconHeights = new int[]{6, 6, 4, 4, 6, 8, 6, 6, 7, 7};

  /** The alpha of the noise over the intro screens. */
  public int noiseAlpha = 40;
  /** The frames of the selection mark, frameWidth by frameHeight each, six to a row. */
  public Image selectionFrames;
  public int frameWidth = 5;
  public int frameHeight = 5;

  private Micro micro;
  private Board board;
  private Menu menu;
  private int intro = 1;
  private int offsetX;
  private int offsetY;
  private String message;
  private int messageIndex;
  private Timer timer = new Timer();
  private Command pauseCommand = new Command("Пауза", Command.STOP, 1);
  private Command backCommand = new Command("Назад", Command.BACK, 1);

  public MainCanvas(Micro micro) {
    this.micro = micro;
    this.selectionFrames = Image.createImage(this.frameWidth * 6, this.frameHeight * 6);
    Graphics g = this.selectionFrames.getGraphics();
    g.setColor(0xCC0000);
    g.fillRect(0, 0, this.frameWidth * 6, this.frameHeight * 6);
  }

  /** The league the board can take, 0 to 3. */
  public static int allowedLeague(int league) {
    return Math.max(0, Math.min(3, league));
  }

  /** Hundredths of a second as mm:ss.cc. */
  public static String formatTime(long hundredths) {
    int seconds = (int) (hundredths / 100);
    return twoDigits(seconds / 60) + ":" + twoDigits(seconds % 60) + "." + twoDigits((int) (hundredths % 100));
  }

  private static String twoDigits(int value) {
    return value < 10 ? "0" + value : "" + value;
  }

  /** Shows intro screen 1 or 2; 0 ends the intro. */
  public final void showIntro(int screen) {
    this.intro = screen;
    this.repaint();
  }

  public final void setBoard(Board board) {
    this.board = board;
  }

  public final void setMenu(Menu menu) {
    this.menu = menu;
  }

  /** The world point drawn at the top-left corner is the bike's position plus (x, y). */
  public final void setViewOffset(int x, int y) {
    this.offsetX = x;
    this.offsetY = y;
  }

  /** Forgets the keys held before a restart. */
  public final void releaseKeys() {
    this.board.gas = false;
    this.board.brake = false;
    this.board.leanBack = false;
    this.board.leanForward = false;
  }

  /** Shows text over the view for ms milliseconds. */
  public final void showMessage(String text, int ms) {
    this.message = text;
    this.messageIndex++;
    this.timer.schedule(new Task(this.messageIndex, this.micro), ms);
    this.repaint();
  }

  /** Clears message index if it is still the one shown. */
  public final void clearMessage(int index) {
    if (index == this.messageIndex) {
      this.message = null;
      this.repaint();
    }
  }

  /** Pause: the menu's command replaces the ride's. */
  public final void pause() {
    this.removeCommand(this.pauseCommand);
    this.addCommand(this.backCommand);
  }

  /** Resume: the ride's command replaces the menu's. */
  public final void resume() {
    this.removeCommand(this.backCommand);
    this.addCommand(this.pauseCommand);
  }

  /** Draws icon i as a blank block. */
  public final void drawIcon(Graphics g, int i, int x, int y) {
    g.fillRect(x, y, iconWidths[i], iconHeights[i]);
  }

  protected void paint(Graphics g) {
    int width = this.getWidth();
    int height = this.getHeight();
    if (this.intro != 0) {
      g.setColor(0);
      g.fillRect(0, 0, width, height);
      // The noise goes before the progress: a host may set its pixels rather than blend them.
      this.micro.noise.draw(g);
      g.setColor(0xFFFFFF);
      g.drawRect(10, height / 2, width - 21, 6);
      g.fillRect(10, height / 2, (width - 20) * Micro.stage / 10, 6);
      return;
    }
    g.setColor(0xF0F0E0);
    g.fillRect(0, 0, width, height);
    if (this.menu.shown) {
      this.menu.current().paint(g);
    } else {
      this.paintRide(g, width);
    }
    if (this.message != null) {
      g.setColor(0);
      g.drawString(this.message, width / 2, height / 3, Graphics.TOP | Graphics.HCENTER);
    }
  }

  private void paintRide(Graphics g, int width) {
    float[] p = this.board.shown;
    int left = (int) (p[0] + p[2]) / 2 + this.offsetX;
    int top = (int) (p[1] + p[3]) / 2 + this.offsetY;
    int[] track = this.board.track;
    g.setColor(0x406020);
    for (int i = 2; i < track.length; i += 2) {
      g.drawLine(track[i - 2] - left, top - track[i - 1], track[i] - left, top - track[i + 1]);
    }
    int finishX = track[track.length - 2] - left;
    int finishY = top - track[track.length - 1];
    g.drawLine(finishX, finishY, finishX, finishY - 40);
    int[] x = new int[3];
    int[] y = new int[3];
    for (int i = 0; i < 3; i++) {
      x[i] = (int) p[i * 2] - left;
      y[i] = top - (int) p[i * 2 + 1];
    }
    g.setColor(0);
    g.drawArc(x[0] - 7, y[0] - 7, 14, 14, 0, 360);
    g.drawArc(x[1] - 7, y[1] - 7, 14, 14, 0, 360);
    g.drawLine(x[0], y[0], x[1], y[1]);
    g.drawLine(x[1], y[1], x[2], y[2]);
    g.drawLine((x[0] + x[1]) / 2, (y[0] + y[1]) / 2, x[2], y[2]);
    g.drawArc(x[2] - 5, y[2] - 5, 10, 10, 0, 360);
    g.drawString(formatTime(this.micro.raceTime / 10), width - 2, 2, Graphics.TOP | Graphics.RIGHT);
  }

  protected void keyPressed(int keyCode) {
    this.key(this.getGameAction(keyCode), true);
  }

  protected void keyReleased(int keyCode) {
    this.key(this.getGameAction(keyCode), false);
  }

  // A press goes to the list shown, if any; everything else drives the board.
  private void key(int action, boolean down) {
    if (down && this.menu != null && this.menu.shown) {
      ItemList list = this.menu.current();
      if (action == UP) {
        list.moveUp();
      } else if (action == DOWN) {
        list.moveDown();
      } else if (action == FIRE) {
        list.handleKey(1);
      } else if (action == RIGHT) {
        list.handleKey(2);
      } else if (action == LEFT) {
        list.handleKey(3);
      }
      this.repaint();
    } else if (action == UP) {
      this.board.gas = down;
    } else if (action == DOWN) {
      this.board.brake = down;
    } else if (action == LEFT) {
      this.board.leanBack = down;
    } else if (action == RIGHT) {
      this.board.leanForward = down;
    }
  }

  public void commandAction(Command command, Displayable displayable) {
    if (command == this.pauseCommand) {
      this.micro.pause();
    } else if (this.menu.current().getParent() != null) {
      this.menu.activate(this.menu.current().getParent(), true);
    }
  }
}
