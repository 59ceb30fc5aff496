/*
 * Keeps the three best times and three-byte names for each of four difficulties on one track, in
 * an RMS store named from the group and track. open clears the times, creates the store if needed
 * and loads its first record. insert and findSlot change only the in-memory tables, so save must
 * run afterwards to persist them, and close releases the store.
 */
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordTable {
  /**
   * Times are in hundredths of a second, kept in ascending order per difficulty; 0 marks an empty
   * slot.
   */
  private long[][] times = new long[4][3];
  private byte[][][] names;
  private RecordStore store;
  /**
   * Stays -1 until a record is known, which makes save add a new record instead of overwriting
   * one.
   */
  private int recordId;
  /**
   * 96 bytes is 12 times of 5 bytes (60) plus 12 names of 3 bytes (36).
   */
  private byte[] buffer;
  private String storeName;

  public RecordTable() {
    this.names = new byte[4][3][3];
    this.store = null;
    this.recordId = -1;
    this.buffer = new byte[96];
    this.storeName = null;
  }

  public final void open(int group, int track) {
    RecordEnumeration enumeration;

    for (int difficulty = 0; difficulty < 4; difficulty++) {
      for (int idx = 0; idx < 3; idx++) {
        this.times[difficulty][idx] = 0L;
      }
    }

    try {
      // The store name is group then track as decimal text, e.g. group 2 and track 1 give "21".
      this.storeName = new StringBuffer().append(group).append(track).toString();
      // The true argument creates the store on first use, so a new track starts with an empty
      // table.
      this.store = RecordStore.openRecordStore(this.storeName, true);
    }
    catch (RecordStoreException e) {
      return;
    }

    this.recordId = -1;

    try {
      enumeration = this.store.enumerateRecords(null, null, false);
    }
    catch (RecordStoreNotOpenException e) {
      return;
    }

    if (enumeration.numRecords() > 0) {
      try {
        byte[] data = enumeration.nextRecord();
        // nextRecord moved the enumeration past the record, so it is reset to read back the same
        // record's id for later setRecord calls.
        enumeration.reset();
        this.recordId = enumeration.nextRecordId();

        this.parseRecord(data);
        return;
      }
      catch (RecordStoreNotOpenException e) {
        return;
      }
      catch (InvalidRecordIDException e) {
        return;
      }
      catch (RecordStoreException e) {
        return;
      }
      finally {
        // The finally destroys the enumeration on the path that read a record, and the call after
        // this block covers an empty store.
        enumeration.destroy();
      }
    }
    enumeration.destroy();
  }
  private void parseRecord(byte[] data) {
    int bytesRead = 0;

    // Each time is stored as 5 unsigned bytes, least significant first
    for (int difficulty = 0; difficulty < 4; difficulty++) {
      for (int idx = 0; idx < 3; idx++) {
        long value = 0L;
        long factor = 1L;
        for (int b = bytesRead; b < bytesRead + 5; b++) {
          // Adding 256 and taking the remainder turns a signed byte into 0..255; for example byte
          // -1 becomes 255.
          value += factor * ((data[b] + 256) % 256);
          factor <<= 8;
        }
        this.times[difficulty][idx] = value;
        bytesRead += 5;
      }
    }

    // Followed by 3-byte names for every entry
    for (int difficulty = 0; difficulty < 4; difficulty++) {
      for (int idx = 0; idx < 3; idx++) {
        for (int c = 0; c < 3; c++) {
          this.names[difficulty][idx][c] = data[bytesRead++];
        }
      }
    }
  }
  public final String[] getEntries(int difficulty) {
    String[] entries = new String[3];

    for (int idx = 0; idx < 3; idx++) {
      if (this.times[difficulty][idx] != 0L) {
        // The cast applies before division; for 12345 hundredths, totalSeconds is 123 and fraction
        // 45, and the entry becomes the name, then "  02:03.45" (two minutes, three seconds).
        int totalSeconds = (int)this.times[difficulty][idx] / 100;
        int fraction = (int)this.times[difficulty][idx] % 100;

        entries[idx] = new StringBuffer().append(new String(this.names[difficulty][idx])).append(" ").toString();

        // Minutes, seconds and hundredths are each padded to two digits with a leading zero.
        if (totalSeconds / 60 < 10) {
          entries[idx] = new StringBuffer().append(entries[idx]).append(" 0").append(totalSeconds / 60).toString();
        } else {
          entries[idx] = new StringBuffer().append(entries[idx]).append(" ").append(totalSeconds / 60).toString();
        }

        if (totalSeconds % 60 < 10) {
          entries[idx] = new StringBuffer().append(entries[idx]).append(":0").append(totalSeconds % 60).toString();
        } else {
          entries[idx] = new StringBuffer().append(entries[idx]).append(":").append(totalSeconds % 60).toString();
        }

        if (fraction < 10) {
          entries[idx] = new StringBuffer().append(entries[idx]).append(".0").append(fraction).toString();
        } else {
          entries[idx] = new StringBuffer().append(entries[idx]).append(".").append(fraction).toString();
        }
      } else {
        // Empty slots give null, so callers receive a three-element array that may contain null
        // entries.
        entries[idx] = null;
      }
    }

    return entries;
  }
  public final void save() {
    long value;
    int idx;
    int pos = 0;

    for (int difficulty = 0; difficulty < 4; difficulty++) {
      for (idx = 0; idx < 3; idx++) {
        value = this.times[difficulty][idx];
        for (int i = pos; i < pos + 5; i++) {
          // Writes the low byte first; five bytes hold values up to 2^40 - 1, well above the cap
          // applied in insert.
          this.buffer[i] = (byte)(value % 256L);
          value /= 256L;
        }
        pos += 5;
      }
    }

    for (int difficulty = 0; difficulty < 4; difficulty++) {
      for (idx = 0; idx < 3; idx++) {
        for (int c = 0; c < 3; c++) {
          this.buffer[pos++] = this.names[difficulty][idx][c];
        }
      }
    }

    // The first save adds a record and keeps its id; later saves overwrite that record in place.
    if (this.recordId == -1) {
      try {
        this.recordId = this.store.addRecord(this.buffer, 0, 96);
        return;
      }
      catch (RecordStoreNotOpenException e) {
        return;
      }
      catch (RecordStoreException e) {
        return;
      }
    }
    try {
      this.store.setRecord(this.recordId, this.buffer, 0, 96);
      return;
    }
    catch (RecordStoreNotOpenException e) {
      return;
    }
    catch (RecordStoreException e) {
      return;
    }
  }


  /**
   * Returns the first slot holding a larger time or an empty one, so ties rank after existing
   * entries. For example, times {500, 900, 0} and value 700 give 1; 3 means the time does not
   * qualify.
   */
  public final int findSlot(int difficulty, long value) {
    for (int idx = 0; idx < 3; idx++) {
      if (this.times[difficulty][idx] > value || this.times[difficulty][idx] == 0L) {
        return idx;
      }
    }
    return 3;
  }
  public final void insert(int difficulty, byte[] name, long value) {
    int slot;
    if ((slot = this.findSlot(difficulty, value)) == 3) {
      return;
    }
    // The cap is applied after the slot is chosen, so it only limits the stored value and not the
    // ranking.
    if (value > 16777000L) {
      value = 16777000L;
    }
    // Works from the bottom up, so each entry is copied before being overwritten and the third
    // entry drops off.
    for (int idx = 2; idx > slot; idx--) {
      this.times[difficulty][idx] = this.times[difficulty][idx - 1];
      System.arraycopy(this.names[difficulty][idx - 1], 0, this.names[difficulty][idx], 0, 3);
    }
    this.times[difficulty][slot] = value;
    for (int pos = 0; pos < 3; pos++) {
      this.names[difficulty][slot][pos] = name[pos];
    }
  }
  /**
   * Deletes every record store in the suite except the one named "GDTRStates", ignoring any store
   * that fails to delete.
   */
  public final void deleteAll() {
    String[] stores = RecordStore.listRecordStores();
    for (int i = 0; stores != null && i < stores.length; i++) {
      if (!stores[i].equals("GDTRStates")) {
        try {
          RecordStore.deleteRecordStore(stores[i]);
        }
        catch (RecordStoreException rse) {
        }
      }
    }
  }
  public final void close() {
    if (this.store != null) {
      try {
        // Closing is skipped when open never got a store; a failing close is ignored.
        this.store.closeRecordStore();
      }
      catch (RecordStoreException e) {
        return;
      }
    }
  }
}
