/*
 * Checks the record tables and track progress, on one MIDlet shared by the whole class. The tests
 * that go through menus start in the main list and must leave it there, or the next test's key
 * presses land on the wrong screen. The other tests work on RecordTable directly, opened by group
 * and track and read per league. They use groups no menu test touches, so these tables cannot
 * clash with the menu tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Records and progress, on one MIDlet; the tests through its menus begin and end in the main list. */
public class RecordsTest {
  private static Micro micro;

  @BeforeClass
  public static void start() throws Exception {
    micro = Phone.start("memory");
  }

  @AfterClass
  public static void stop() throws Exception {
    Phone.stop();
  }

  /**
   * Opens the table of a group and track afresh, so it returns what was saved and not what some
   * open table holds.
   */
  private static String[] entries(int group, int track, int league) {
    RecordTable table = new RecordTable();
    table.open(group, track);
    String[] entries = table.getEntries(league);
    table.close();
    return entries;
  }

  @Test
  public void aFinishKeepsTheNamedTimeAndOpensTheNextTrack() throws Exception {
    Phone.ride();
    // The name editor: A to B on the first letter, then three confirms.
    Phone.press(Canvas.UP);
    for (int i = 0; i < 3; i++) {
      Phone.press(Canvas.FIRE);
    }
    assertNull(micro.menu.current().getChars());
    // raceTime is in milliseconds and formatTime takes hundredths, so a ride of 12345 ms shows as
    // 00:12.34.
    assertEquals("BAA  " + MainCanvas.formatTime(micro.raceTime / 10), entries(0, 0, 0)[0]);
    // Далее: track 1, locked before, rides now.
    Phone.press(Canvas.FIRE);
    Phone.waitForMenu(false);
    // assertSame means the board rides the very point array the tracks hold for group 0, track 1.
    assertSame(micro.tracks.points(0, 1), micro.board.track);
    Phone.command("Пауза");
    Phone.waitForMenu(true);
    // Pause, then Главное меню, to leave the test in the main list.
    Phone.press(Canvas.DOWN);
    Phone.press(Canvas.DOWN);
    Phone.press(Canvas.FIRE);
  }

  @Test
  public void theRecordsListDeletesTheTablesButNotTheSettings() throws Exception {
    RecordTable table = new RecordTable();
    table.open(1, 2);
    table.insert(0, "ABC".getBytes(), 500);
    table.save();
    table.close();
    Phone.press(Canvas.DOWN);
    Phone.press(Canvas.FIRE);
    // The delete action is the list's only action row.
    Phone.press(Canvas.FIRE);
    // A null first entry means the table that was saved above is gone.
    assertNull(entries(1, 2, 0)[0]);
    String[] stores = RecordStore.listRecordStores();
    boolean settingsKept = false;
    for (int i = 0; i < stores.length; i++) {
      settingsKept |= stores[i].equals("GDTRStates");
    }
    assertTrue(settingsKept);
    Phone.command("Назад");
    Phone.press(Canvas.UP);
  }

  @Test
  public void theTableKeepsTheThreeBestTimesInOrder() {
    RecordTable table = new RecordTable();
    table.open(9, 0);
    table.insert(1, "CCC".getBytes(), 300);
    table.insert(1, "AAA".getBytes(), 100);
    table.insert(1, "BBB".getBytes(), 200);
    // With three times already kept, 400 finds slot 3, past the end, so inserting it changes
    // nothing.
    assertEquals(3, table.findSlot(1, 400));
    table.insert(1, "DDD".getBytes(), 400);
    // 150 goes into slot 1 and pushes CCC out: 100, 150, 200.
    table.insert(1, "EEE".getBytes(), 150);
    String[] entries = table.getEntries(1);
    assertEquals("AAA  00:01.00", entries[0]);
    assertEquals("EEE  00:01.50", entries[1]);
    assertEquals("BBB  00:02.00", entries[2]);
    // Each league keeps its own entries, so league 0 stays empty.
    assertNull(table.getEntries(0)[0]);
    table.close();
  }

  @Test
  public void aSavedTableReadsBackAndASecondSaveOverwrites() {
    RecordTable table = new RecordTable();
    table.open(9, 1);
    table.insert(3, "XYZ".getBytes(), 12345);
    table.save();
    table.close();
    table = new RecordTable();
    table.open(9, 1);
    // 12345 hundredths are 123.45 s, shown as 02:03.45.
    assertEquals("XYZ  02:03.45", table.getEntries(3)[0]);
    table.insert(3, "QRS".getBytes(), 99);
    table.save();
    table.close();
    assertEquals("QRS  00:00.99", entries(9, 1, 3)[0]);
    assertEquals("XYZ  02:03.45", entries(9, 1, 3)[1]);
  }
}
