/*
 * Stores one savings goal as a record in the "dream" record store: a fixed 67-byte block holding
 * the balance, the day count, three dates, a flag byte, a 12-byte title and a 40-byte description,
 * followed by two bytes for each attached code. Slot bookkeeping lives in the "index" store.
 * Record 36 lists used slots as single bytes, and record 37 is a free list that create draws from
 * and deleteSlot feeds. After a slot is known, addCode, removeCode and update rewrite the whole
 * record through save. Loading happens either through the byte constructor or an explicit load
 * call.
 */
package finance.ledger;

import finance.state.AppState;
import finance.util.CalendarDate;
import finance.util.DatabaseBackup;
import finance.util.ValueCodec;

import javax.microedition.rms.RecordStore;

public final class Dream {
   /**
    * Record id in the "dream" store, kept as one byte because the index lists in records 36 and 37
    * store each slot as a single byte.
    */
   private byte slot;
   private int balance;
   private int days;
   private CalendarDate startAccount;
   private CalendarDate endAccount;
   /**
    * Set equal to endAccount by create; update leaves it as it was.
    */
   private CalendarDate lastAccount;
   /**
    * Reset to 0 by create and otherwise only read back from storage.
    */
   private byte flag;
   private String title;
   private String description;
   /**
    * Either null or non-empty: addCode starts from a one-element array, and removeCode switches to
    * null instead of leaving an empty array. load assigns it only when the record has bytes past
    * offset 67.
    */
   private short[] codes;

   public Dream() {
      this.slot = 0;
      this.balance = 0;
      this.days = 0;
      this.startAccount = null;
      this.endAccount = null;
      this.lastAccount = null;
      this.flag = 0;
      this.title = null;
      this.description = null;
      this.codes = null;
   }

   /**
    * Reads the stored record for the slot straight away, so the slot must already exist in the
    * "dream" store.
    */
   public Dream(byte slot) {
      this.slot = 0;
      this.balance = 0;
      this.days = 0;
      this.startAccount = null;
      this.endAccount = null;
      this.lastAccount = null;
      this.flag = 0;
      this.title = null;
      this.description = null;
      this.codes = null;
      this.load(slot);
   }

   /**
    * Scans linearly for a duplicate and returns a message without saving if it finds one.
    * Otherwise it copies the codes into an array one longer and puts the new code last, so {5, 9}
    * plus 7 becomes {5, 9, 7}. The record is then saved.
    */
   public final String addCode(short code) {
      if (this.codes != null) {
         for(int index = 0; index < this.codes.length; ++index) {
            if (this.codes[index] == code) {
               return "存款已经在储蓄罐里！";
            }
         }
      }

      short[] grown;
      if (this.codes != null) {
         grown = new short[this.codes.length + 1];

         for(int index = 0; index < this.codes.length; ++index) {
            grown[index] = this.codes[index];
         }
      } else {
         grown = new short[1];
      }

      grown[grown.length - 1] = code;
      this.codes = grown;
      this.save();
      return "  操作成功完成!";
   }

   /**
    * Builds an array one shorter; from the matching index onward, each read is shifted by one so
    * the match is skipped. For {5, 9, 7} minus 9: index 0 copies 5, index 1 matches and copies
    * codes[2] = 7, giving {5, 7}. A one-element list becomes null whatever its value. codes must
    * be non-null on entry.
    */
   public final String removeCode(short code) {
      if (this.codes.length == 1) {
         this.codes = null;
      } else {
         short[] shrunk = new short[this.codes.length - 1];
         boolean passed = false;

         for(int index = 0; index < shrunk.length; ++index) {
            if (this.codes[index] == code) {
               passed = true;
            }

            shrunk[index] = this.codes[index + (passed ? 1 : 0)];
         }

         this.codes = shrunk;
      }

      this.save();
      return "  操作成功完成!";
   }

   public final String create(int balance, CalendarDate startAccount, CalendarDate endAccount, String title, String description) {
      this.balance = balance;
      this.startAccount = startAccount;
      this.endAccount = endAccount;
      this.lastAccount = endAccount;
      this.title = title;
      this.description = description;
      this.flag = 0;
      // index 36 lists used slots, index 37 freed slots for reuse
      byte[] usedSlots = new byte[AppState.model.maxBond + 1];
      int count = DatabaseBackup.readRecord("index", 36, usedSlots, 1);
      if (count >= AppState.model.maxBond) {
         return " 记录数达到上限！";
      } else {
         byte[] freeSlots = DatabaseBackup.getRecordFromStore("index", 37);
         int newSlot;
         if (freeSlots != null) {
            // Reuses the first free slot, writes the rest of the free list back starting at byte
            // 1, and overwrites that slot's old record with this goal.
            newSlot = freeSlots[0];
            DatabaseBackup.setRecordRange("index", 37, freeSlots, 1, freeSlots.length - 1);
            DatabaseBackup.setRecordInStore("dream", newSlot, this.toBytes());
         } else {
            // With no free list, a new record is appended and the store's returned id becomes the
            // slot.
            newSlot = DatabaseBackup.appendRecord("dream", this.toBytes());
         }

         this.slot = (byte)newSlot;
         // Prepends the new slot to the used list. With used slots {4, 2, 7} (count 3), the buffer
         // becomes {new, 4, 2, 7} and 4 bytes are written.
         usedSlots[0] = this.slot;
         if (count >= AppState.model.maxBond) {
            DatabaseBackup.setRecordRange("index", 36, usedSlots, 0, count);
         } else {
            DatabaseBackup.setRecordRange("index", 36, usedSlots, 0, count + 1);
         }

         return "  操作成功完成!";
      }
   }

   /**
    * Changes only the five given fields and saves; lastAccount, flag, days and codes keep their
    * current values.
    */
   public final String update(int balance, CalendarDate startAccount, CalendarDate endAccount, String title, String description) {
      this.balance = balance;
      this.startAccount = startAccount;
      this.endAccount = endAccount;
      this.title = title;
      this.description = description;
      this.save();
      return "  操作成功完成!";
   }

   /**
    * Takes this slot out of the used list by shifting later bytes left and writing one byte less,
    * then prepends it to the free list. The "dream" record itself stays in the store so create can
    * overwrite it later.
    */
   public final String deleteSlot() {
      byte[] usedSlots = DatabaseBackup.getRecordFromStore("index", 36);
      int position = 0;

      for(int index = 0; index < usedSlots.length; ++index) {
         if (usedSlots[index] == this.slot) {
            position = index;
            break;
         }
      }

      for(int index = position; index < usedSlots.length - 1; ++index) {
         usedSlots[index] = usedSlots[index + 1];
      }

      DatabaseBackup.setRecordRange("index", 36, usedSlots, 0, usedSlots.length - 1);
      // The buffer is one byte larger than the stored free list so that the freed slot can go at
      // index 0 ahead of the entries read from offset 1.
      byte[] freeSlots = new byte[DatabaseBackup.getRecordSize2("index", 37) + 1];
      int length = DatabaseBackup.readRecord("index", 37, freeSlots, 1);
      // a single non-positive byte means the free list is empty
      if (length == 1 && freeSlots[1] <= 0) {
         length = 0;
      }

      // Without the empty-list check above, an empty free list would carry a stale byte behind the
      // freed slot. With it, length 0 writes just {slot}.
      freeSlots[0] = this.slot;
      DatabaseBackup.setRecordRange("index", 37, freeSlots, 0, length + 1);
      return "  操作成功完成!";
   }

   private void save() {
      DatabaseBackup.setRecordInStore("dream", this.slot, this.toBytes());
   }

   /**
    * A null description is replaced by "" on the object itself before encoding. The title sits at
    * 15 and the description at 27, and codes start at 67, two bytes each, so three codes give 73
    * bytes.
    */
   private byte[] toBytes() {
      if (this.description == null) {
         this.description = "";
      }

      byte[] data = new byte[67 + (this.codes == null ? 0 : this.codes.length << 1)];
      ValueCodec.writeInt(this.balance, data, 0);
      ValueCodec.writeInt(this.days, data, 4);
      ValueCodec.writeShortValued(this.startAccount, data, 8);
      ValueCodec.writeShortValued(this.endAccount, data, 10);
      ValueCodec.writeShortValued(this.lastAccount, data, 12);
      data[14] = this.flag;
      ValueCodec.writeString(this.title, data, 15);
      ValueCodec.writeString(this.description, data, 27);
      if (this.codes != null) {
         for(int index = 0; index < this.codes.length; ++index) {
            ValueCodec.writeShortAt(this.codes[index], data, 67 + (index << 1));
         }
      }

      return data;
   }

   /**
    * Field offsets mirror toBytes; the number of codes is (record length - 67) / 2, so a 73-byte
    * record yields three codes.
    */
   public final void load(byte slot) {
      this.slot = slot;
      byte[] data = DatabaseBackup.getRecordFromStore("dream", slot);
      this.balance = (int)ValueCodec.readLong(data, 0, 4);
      this.days = (int)ValueCodec.readLong(data, 4, 4);
      this.startAccount = new CalendarDate((short)ValueCodec.readLong(data, 8, 2));
      this.endAccount = new CalendarDate((short)ValueCodec.readLong(data, 10, 2));
      this.lastAccount = new CalendarDate((short)ValueCodec.readLong(data, 12, 2));
      this.flag = data[14];
      this.title = ValueCodec.readStringLength(data, 15, 12);
      this.description = ValueCodec.readStringLength(data, 27, 40);
      if ((data.length - 67) / 2 > 0) {
         this.codes = new short[(data.length - 67) / 2];

         for(int index = 0; index < this.codes.length; ++index) {
            this.codes[index] = (short)ValueCodec.readLong(data, 67 + (index << 1), 2);
         }
      }

   }

   public final String toString() {
      // endAccount must be non-null here, because its toString is called directly.
      return (new StringBuffer()).append(this.title).append("  ").append(ValueCodec.formatCents(this.balance)).append("  ").append(this.endAccount.toString()).toString();
   }

   /**
    * Creates the "dream" record store and closes the returned handle right away.
    */
   public static void createStore() {
      System.out.println("创建梦想储蓄罐....");
      RecordStore store = DatabaseBackup.createStore("dream");
      DatabaseBackup.closeStore(store);
   }

   public final CalendarDate getStartAccount() {
      return this.startAccount;
   }

   public final CalendarDate getEndAccount() {
      return this.endAccount;
   }

   public final CalendarDate getLastAccount() {
      return this.lastAccount;
   }

   public final byte getFlag() {
      return this.flag;
   }

   public final String getTitle() {
      return this.title;
   }

   public final String getDescription() {
      return this.description;
   }

   public final short[] getCodes() {
      return this.codes;
   }

   /**
    * Returns the stored balance field.
    */
   public final int getTotal() {
      return this.balance;
   }

   public final int getDays() {
      return this.days;
   }
}
