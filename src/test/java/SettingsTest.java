/*
 * Checks that the group and league chosen in the play menu come back after a quit and a new start
 * on record stores kept in files.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/** The settings across a quit and a new start, on record stores in files. */
public class SettingsTest {
  @After
  public void stop() throws Exception {
    Phone.stop();
  }

  /**
   * Children go first, since File.delete fails on a directory that is not empty. listFiles returns
   * null for a plain file, which ends the recursion.
   */
  private static void delete(File file) {
    File[] files = file.listFiles();
    for (int i = 0; files != null && i < files.length; i++) {
      delete(files[i]);
    }
    file.delete();
  }

  @Test
  public void theChoicesComeBackAfterQuitAndStart() throws Exception {
    delete(new File(System.getProperty("user.home"), ".microemulator"));
    Micro micro = Phone.start("file");
    // Играть>: Группа 2, Лига 3; back; Выход.
    Phone.press(Canvas.FIRE);
    Phone.press(Canvas.RIGHT);
    Phone.press(Canvas.DOWN);
    Phone.press(Canvas.DOWN);
    Phone.press(Canvas.RIGHT);
    Phone.press(Canvas.RIGHT);
    Phone.command("Назад");
    Phone.press(Canvas.UP);
    Phone.quit();
    micro = Phone.start("file");
    // Группа 2 and Лига 3 read back as the indexes 1 and 2.
    assertEquals(1, micro.menu.getGroup());
    assertEquals(2, micro.menu.getLeague());
  }
}
