/*
 * Starts the whole program once through Phone and drives the menus with key presses and commands,
 * checking which list Menu.current returns. Before each test it backs out to the main list. The
 * class also serves as the Host for ItemLists built in the tests themselves, recording into acted,
 * in order, each element that reaches itemChosen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The menus, started as the player starts them; each test begins in the main list. */
public class MenusTest implements Host {
  private static Micro micro;
  private static ItemList main;
  /**
   * Elements in the order itemChosen received them, from lists built with this test as host.
   */
  private Vector acted = new Vector();

  @BeforeClass
  public static void start() throws Exception {
    micro = Phone.start("memory");
    // The main list is the one shown right after start.
    main = micro.menu.current();
  }

  @AfterClass
  public static void stop() throws Exception {
    Phone.stop();
  }

  @Before
  public void backToTheMainList() throws Exception {
    // Presses back until the main list shows, so a test that ends deeper still leaves the next one
    // at the start.
    while (micro.menu.current() != main) {
      Phone.command("Назад");
    }
  }

  @Test
  public void theLinksOpenTheirListsAndBackReturns() throws Exception {
    assertNull(main.getParent());
    // Rows 0 to 3 of the main list are links; row 4, the quit action, is never pressed.
    for (int row = 0; row < 4; row++) {
      Phone.press(Canvas.FIRE);
      ItemList opened = micro.menu.current();
      assertNotSame(main, opened);
      assertSame(main, opened.getParent());
      Phone.command("Назад");
      assertSame(main, micro.menu.current());
      Phone.press(Canvas.DOWN);
    }
    // The main list has no parent: back leaves it shown.
    Phone.command("Назад");
    assertSame(main, micro.menu.current());
    assertTrue(micro.menu.shown);
  }

  @Test
  public void aPickerListPicksARowAndALockedTrackIsRefused() throws Exception {
    Phone.press(Canvas.FIRE);
    ItemList play = micro.menu.current();
    // The first row is the group picker: right moves the group from 0 to 1, and left moves it
    // back.
    Phone.press(Canvas.RIGHT);
    assertEquals(1, micro.menu.getGroup());
    Phone.press(Canvas.LEFT);
    assertEquals(0, micro.menu.getGroup());
    // Fire on the track row opens a list whose parent is play; down and fire there pick track 1
    // and return to play.
    Phone.press(Canvas.DOWN);
    Phone.press(Canvas.FIRE);
    assertSame(play, micro.menu.current().getParent());
    Phone.press(Canvas.DOWN);
    Phone.press(Canvas.FIRE);
    assertSame(play, micro.menu.current());
    assertEquals(1, micro.menu.getTrack());
    // Track 1 is locked until track 0 is finished: Старт leaves the list shown.
    Phone.press(Canvas.DOWN);
    Phone.press(Canvas.DOWN);
    Phone.press(Canvas.FIRE);
    assertSame(play, micro.menu.current());
    assertTrue(micro.menu.shown);
    assertFalse(micro.menu.restartChosen());
    // Goes back up to the track row and presses left, undoing the pick for later tests.
    Phone.press(Canvas.UP);
    Phone.press(Canvas.UP);
    Phone.press(Canvas.LEFT);
  }

  @Test
  public void theSelectionStartsPastTextAndScrollsThroughLongLists() {
    ItemList list = new ItemList("", micro, null, null);
    ChoiceItem[] items = new ChoiceItem[30];
    // The text row comes first, yet the first handleKey acts on items[0].
    list.addItem(new TextLine("", micro));
    for (int i = 0; i < items.length; i++) {
      items[i] = new ChoiceItem("" + i, 0, this, null, false, micro, null, true);
      list.addItem(items[i]);
    }
    list.handleKey(1);
    // Twenty downs from items[0] reach items[20].
    for (int i = 0; i < 20; i++) {
      list.moveDown();
    }
    list.handleKey(1);
    // Up from the first row goes round to the last one.
    list.focusFirst();
    list.moveUp();
    list.handleKey(1);
    assertSame(items[0], this.acted.elementAt(0));
    assertSame(items[20], this.acted.elementAt(1));
    assertSame(items[29], this.acted.elementAt(2));
  }

  @Test
  public void downStaysInsideTheListAtItsEnd() throws Exception {
    // The help text fits the screen and takes no keys: down leaves it drawable.
    for (int row = 0; row < 3; row++) {
      Phone.press(Canvas.DOWN);
    }
    Phone.press(Canvas.FIRE);
    ItemList help = micro.menu.current();
    Phone.press(Canvas.DOWN);
    help.paint(Image.createImage(micro.canvas.getWidth(), micro.canvas.getHeight()).getGraphics());
    Phone.command("Назад");
    for (int row = 0; row < 3; row++) {
      Phone.press(Canvas.UP);
    }
    // Down from the last row that takes keys, with text below it in the window, stays on that row.
    ItemList list = new ItemList("", micro, null, null);
    ChoiceItem item = new ChoiceItem("", 0, this, null, false, micro, null, true);
    list.addItem(item);
    list.addItem(new TextLine("", micro));
    // There is no row below that takes keys, so the selection stays on item.
    list.moveDown();
    list.handleKey(1);
    assertSame(item, this.acted.elementAt(0));
  }

  /**
   * Host stub: only itemChosen records anything.
   */
  public ItemList current() {
    return null;
  }

  public void activate(ItemList target, boolean keepSelection) {
  }

  public void itemChosen(Element element) {
    this.acted.addElement(element);
  }
}
