/*
 * Builds seven menu lists over seven loading stages, keeps the settings in record 1 of
 * "GDTRStates", and keeps each track's records through a RecordTable. The stages must run in
 * order: stage 1 loads the settings and sizes the progress array, stage 2 reads them into the
 * pickers, and stage 7 links the lists from stages 2 to 5. Key presses on the screen's thread
 * reach itemChosen, which acts by comparing the item with the fields it holds. The game thread
 * blocks in showAndWait until leave or resume clears shown under this menu's lock and wakes it.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The menu: the main, play, records, options, help, pause and finish lists, the settings kept in
 * the record store "GDTRStates", and the records of each track. The screen's thread drives the
 * lists; the game thread waits in showAndWait until the player leaves them.
 */
public final class Menu implements Host {
  private static final String HELP = "Вверх - газ, вниз - тормоз, влево и вправо - наклон назад и вперёд. "
      + "Доедьте до финиша, не ударившись головой: финиш открывает следующую трассу группы.";

  /** True while a list is shown. */
  public boolean shown;

  private Micro micro;
  private RecordTable records = new RecordTable();
  private ItemList shownList;
  private ItemList mainList;
  private ItemList playList;
  private ItemList recordsList;
  private ItemList optionsList;
  private ItemList helpList;
  private ItemList pauseList;
  private ItemList finishList;
  private ItemList editor;
  private ChoiceItem groupPicker;
  private ChoiceItem trackPicker;
  private ChoiceItem leaguePicker;
  private ChoiceItem slowToggle;
  private ChoiceItem startItem;
  private ChoiceItem deleteItem;
  private ChoiceItem resumeItem;
  private ChoiceItem againItem;
  private ChoiceItem mainMenuItem;
  private ChoiceItem nextItem;
  private ChoiceItem quitItem;
  /**
   * itemChosen compares against this link to refill the records list for the picked group, track
   * and league before it is seen.
   */
  private Task recordsLink;
  private TextLine finishTime;
  /**
   * What the last leave chose: true for Старт, Далее and Заново, false for Продолжить and Выход;
   * show clears it.
   */
  private boolean restart;
  /**
   * The time that made the table, held from recordFinish until activate enters it as the editor is
   * left.
   */
  private long recordTime;
  // The settings: league, group, track, the slow-down toggle, the last name and each group's last
  // open track.
  private int league;
  /**
   * Used only as the pickers' first selections in stage 2; after that the pickers hold the live
   * values.
   */
  private int group;
  private int track;
  private int slow = 1;
  /**
   * Handed to the name editor and inserted with each new record; saved as bytes 4 to 6 of the
   * settings.
   */
  private byte[] name = new byte[]{'A', 'A', 'A'};
  /**
   * For each group, the highest open track index; created in stage 1 with one slot per group.
   */
  private int[] progress;

  public Menu(Micro micro) {
    this.micro = micro;
  }

  /** Builds part 1 to 7 of the menu, one a loading stage. */
  public final void build(int part) {
    // Stage 2 reads progress and the loaded settings from stage 1, and stage 7 needs the lists
    // from stages 2 to 5.
    switch (part) {
      case 1:
        this.loadSettings();
        break;
      case 2:
        this.playList = new ItemList("Играть", this.micro, null, null);
        this.groupPicker = new ChoiceItem("Группа", this.group, this, this.micro.tracks.groupNames, false, this.micro, this.playList, false);
        this.trackPicker = new ChoiceItem("Трасса", this.track, this, this.micro.tracks.trackNames(this.group), false, this.micro, this.playList, false);
        this.trackPicker.setLastUnlocked(this.progress[this.group]);
        this.leaguePicker = new ChoiceItem("Лига", this.league, this, new String[]{"1", "2", "3", "4"}, false, this.micro, this.playList, false);
        this.startItem = this.action("Старт");
        this.playList.addItem(this.groupPicker);
        this.playList.addItem(this.trackPicker);
        this.playList.addItem(this.leaguePicker);
        this.playList.addItem(this.startItem);
        break;
      case 3:
        this.recordsList = new ItemList("Рекорды", this.micro, null, null);
        // The records list is left empty here; showRecords refills it on each visit and ends it
        // with this item.
        this.deleteItem = this.action("Удалить рекорды");
        break;
      case 4:
        this.optionsList = new ItemList("Опции", this.micro, null, null);
        this.slowToggle = new ChoiceItem("Замедление", this.slow, this, null, true, this.micro, this.optionsList, false);
        this.optionsList.addItem(this.slowToggle);
        // Passed through itemChosen so the loaded toggle reaches micro.setSteps, the same as a
        // change by the player.
        this.itemChosen(this.slowToggle);
        break;
      case 5:
        this.helpList = new ItemList("Помощь", this.micro, null, null);
        TextLine[] lines = TextLine.split(HELP, this.micro);
        for (int i = 0; i < lines.length; i++) {
          this.helpList.addItem(lines[i]);
        }
        break;
      case 6:
        this.resumeItem = this.action("Продолжить");
        // The same three items go into both the pause and finish lists, so itemChosen treats them
        // alike in either one.
        this.againItem = this.action("Заново");
        this.mainMenuItem = this.action("Главное меню");
        this.nextItem = this.action("Далее");
        this.finishTime = new TextLine("", this.micro);
        this.pauseList = new ItemList("Пауза", this.micro, null, null);
        this.pauseList.addItem(this.resumeItem);
        this.pauseList.addItem(this.againItem);
        this.pauseList.addItem(this.mainMenuItem);
        this.finishList = new ItemList("Финиш", this.micro, null, null);
        this.finishList.addItem(this.finishTime);
        this.finishList.addItem(this.nextItem);
        this.finishList.addItem(this.againItem);
        this.finishList.addItem(this.mainMenuItem);
        break;
      case 7:
        this.mainList = new ItemList("Меню", this.micro, null, null);
        this.recordsLink = new Task("Рекорды", this.recordsList, this);
        this.quitItem = this.action("Выход");
        this.mainList.addItem(new Task("Играть", this.playList, this));
        this.mainList.addItem(this.recordsLink);
        this.mainList.addItem(new Task("Опции", this.optionsList, this));
        this.mainList.addItem(new Task("Помощь", this.helpList, this));
        this.mainList.addItem(this.quitItem);
        this.shownList = this.mainList;
        break;
    }
  }

  /**
   * An action row has no options and no picker list; itemChosen recognises it only by identity.
   */
  private ChoiceItem action(String label) {
    return new ChoiceItem(label, 0, this, null, false, this.micro, null, true);
  }

  /**
   * Shows the main (0), pause (1) or finish (2) list and returns when the player leaves it. The
   * pause list is already chosen by pause; it shows only once the game thread waits here.
   */
  public final void showAndWait(int mode) {
    // Mode 1 shows nothing here, since pause has already chosen the pause list.
    if (mode == 0) {
      this.show(this.mainList);
    } else if (mode == 2) {
      // A pending name editor from recordFinish comes first; its parent is the finish list.
      this.show(this.editor != null ? this.editor : this.finishList);
    }
    // Waits until resume clears shown; a wakeup with shown still true, or an interrupt, waits
    // again.
    synchronized (this) {
      this.shown = true;
      while (this.shown) {
        try {
          this.wait();
        } catch (InterruptedException e) {
          // Ignore.
        }
      }
    }
  }

  private void show(ItemList list) {
    // Cleared on each showing, so restartChosen reports only the way this showing was left.
    this.restart = false;
    this.activate(list, false);
    this.micro.canvas.pause();
  }

  /** True when the player left the menu to (re)start a track. */
  public final boolean restartChosen() {
    return this.restart;
  }

  /**
   * Read from the picker and not from the loaded field, so it follows the player's picks.
   */
  public final int getGroup() {
    return this.groupPicker.getSelectedIndex();
  }

  public final int getTrack() {
    return this.trackPicker.getSelectedIndex();
  }

  public final int getLeague() {
    return this.leaguePicker.getSelectedIndex();
  }

  public final void setLeague(int league) {
    this.leaguePicker.setSelectedIndex(league);
  }

  /**
   * Keeps a finish time in hundredths: the next track of the group opens, and a time that makes
   * the table asks for a name first.
   */
  public final void recordFinish(long time) {
    int group = this.getGroup();
    int track = this.getTrack();
    this.finishTime.setText(MainCanvas.formatTime(time));
    // Only finishing the group's last open track opens another, and never past the picker's last
    // index: with progress 0, finishing track 0 sets progress to 1, and finishing track 0 again
    // leaves it at 1.
    if (track == this.progress[group] && track < this.trackPicker.getLastIndex()) {
      this.progress[group]++;
      this.trackPicker.setLastUnlocked(this.progress[group]);
    }
    // When the time makes the table, the records stay open so activate can insert into them after
    // the editor; otherwise they are closed here.
    this.records.open(group, track);
    if (this.records.findSlot(this.getLeague(), time) < 3) {
      this.recordTime = time;
      this.editor = new ItemList("", this.micro, this.finishList, this.name);
    } else {
      this.records.close();
    }
  }

  /** Pause: the pause list is chosen. */
  public final void pause() {
    this.show(this.pauseList);
  }

  /** Resume: the menu is left. */
  public final void resume() {
    synchronized (this) {
      this.shown = false;
      this.notifyAll();
    }
  }

  /** Quit: saves the settings and closes the records. */
  public final void quit() {
    // Seven fixed bytes followed by one per group: league, group, track, slow toggle, three name
    // bytes, then the progress values. loadSettings reads the same layout.
    byte[] data = new byte[7 + this.progress.length];
    data[0] = (byte) this.getLeague();
    data[1] = (byte) this.getGroup();
    data[2] = (byte) this.getTrack();
    data[3] = (byte) this.slowToggle.getSelectedIndex();
    System.arraycopy(this.name, 0, data, 4, 3);
    for (int i = 0; i < this.progress.length; i++) {
      data[7 + i] = (byte) this.progress[i];
    }
    try {
      RecordStore store = RecordStore.openRecordStore("GDTRStates", true);
      // The settings live in record 1: the first save adds it, and later saves overwrite it.
      if (store.getNumRecords() == 0) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(1, data, 0, data.length);
      }
      store.closeRecordStore();
    } catch (RecordStoreException e) {
      // The settings stay as they were.
    }
    this.records.close();
  }

  private void loadSettings() {
    this.progress = new int[this.micro.tracks.groupNames.length];
    try {
      RecordStore store = RecordStore.openRecordStore("GDTRStates", true);
      if (store.getNumRecords() > 0) {
        // Reads the layout that quit writes.
        byte[] data = store.getRecord(1);
        this.league = data[0];
        this.group = data[1];
        this.track = data[2];
        this.slow = data[3];
        System.arraycopy(data, 4, this.name, 0, 3);
        for (int i = 0; i < this.progress.length; i++) {
          this.progress[i] = data[7 + i];
        }
      }
      store.closeRecordStore();
    } catch (RecordStoreException e) {
      // The defaults stay.
    }
  }

  public final ItemList current() {
    return this.shownList;
  }

  /**
   * Shows list: from its first row, or with its selection kept when keepSelection. Leaving the
   * editor enters the record.
   */
  public final void activate(ItemList list, boolean keepSelection) {
    // Whatever list comes after the editor, the record is entered once, and editor is set to null
    // so that it is not entered again.
    if (this.shownList == this.editor && this.editor != null) {
      this.records.insert(this.getLeague(), this.name, this.recordTime);
      this.records.save();
      this.records.close();
      this.editor = null;
    }
    if (!keepSelection) {
      list.focusFirst();
    }
    this.shownList = list;
    this.micro.canvas.repaint();
  }

  /** An item acted. */
  public final void itemChosen(Element item) {
    // When a picker reports a change, its list selects the picked index and is shown again with
    // that selection kept.
    if (item instanceof ChoiceItem && ((ChoiceItem) item).consumeChanged()) {
      ChoiceItem picker = (ChoiceItem) item;
      picker.getList().selectIndex(picker.getSelectedIndex());
      this.activate(picker.getList(), true);
    } else if (item == this.groupPicker) {
      // A new group replaces the track names and the open limit with those of that group.
      this.trackPicker.setOptions(this.micro.tracks.trackNames(this.getGroup()));
      this.trackPicker.setLastUnlocked(this.progress[this.getGroup()]);
    } else if (item == this.startItem) {
      this.start();
    } else if (item == this.nextItem) {
      // Далее picks the next track and starts it; start refuses it if that track is locked.
      this.trackPicker.setSelectedIndex(this.getTrack() + 1);
      this.start();
    } else if (item == this.recordsLink) {
      this.showRecords();
    } else if (item == this.deleteItem) {
      this.records.close();
      // Closes the open table before all records are deleted, then shows the list, now empty.
      this.records.deleteAll();
      this.showRecords();
    } else if (item == this.slowToggle) {
      // Toggle index 0 passes 1 to setSteps, and any other index passes 2.
      this.micro.setSteps(this.slowToggle.getSelectedIndex() == 0 ? 1 : 2);
    } else if (item == this.resumeItem) {
      this.leave(false);
    } else if (item == this.againItem) {
      this.leave(true);
    } else if (item == this.mainMenuItem) {
      this.activate(this.mainList, false);
    } else if (item == this.quitItem) {
      // Cleared before leave, so it is already false when the waiting game thread resumes.
      Micro.running = false;
      this.leave(false);
    }
  }

  // A locked track is refused; otherwise the board takes it and the menu is left.
  private void start() {
    // With progress 0, picking track 1 shows the message and the menu stays shown with restart
    // false.
    if (this.getTrack() > this.progress[this.getGroup()]) {
      this.micro.canvas.showMessage("Трасса закрыта", 2000);
      return;
    }
    // The board is loaded before leave, so the game thread finds the new track when it resumes.
    this.micro.board.load(this.getGroup(), this.getTrack());
    this.leave(true);
  }

  private void leave(boolean restart) {
    this.restart = restart;
    this.micro.resume();
  }

  private void showRecords() {
    // Rebuilt each time from the picked group, track and league; null entries are skipped.
    this.recordsList.clear();
    this.records.open(this.getGroup(), this.getTrack());
    String[] entries = this.records.getEntries(this.getLeague());
    this.records.close();
    for (int i = 0; i < entries.length; i++) {
      if (entries[i] != null) {
        TextLine line = new TextLine(entries[i], this.micro);
        line.setIcon(5);
        // Text begins 3 pixels after icon 5: 6 + 3 = 9.
        line.setOffsetX(MainCanvas.iconWidths[5] + 3);
        this.recordsList.addItem(line);
      }
    }
    this.recordsList.addItem(this.deleteItem);
  }
}
