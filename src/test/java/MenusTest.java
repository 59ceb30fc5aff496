import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

public class MenusTest {
  @After
  public void stop() throws Exception {
    Phone.stop();
  }

  @Test
  public void theMainListLeadsToTheListsAndBack() throws Exception {
    Micro micro = Phone.start("memory");
    ItemList main = micro.menu.current();
    assertNull(main.getParent());
    Phone.press(Canvas.FIRE);
    ItemList play = micro.menu.current();
    assertSame(main, play.getParent());
    Phone.command("Назад");
    assertSame(main, micro.menu.current());
    Phone.command("Назад");
    assertSame(main, micro.menu.current());
  }
}
