/*
 * Keeps one record of the "evection" store: a 144-byte block of 4-byte amounts whose first int is
 * a running total, a status byte, two dates and two padded strings, turned into 201 bytes by
 * toBytes and read back by the id constructor or load. Records in store "index" tie records
 * together: record 31 lists (id, status) byte pairs, record 32 lists freed ids that save reuses
 * before appending, record 33 holds 6-byte entries starting with a record id, and record 34
 * gathers the 2-byte values remove takes from them. save and remove keep records 31 and 32 in
 * step.
 */
package finance.ledger;

import finance.state.AppState;
import finance.util.CalendarDate;
import finance.util.DatabaseBackup;
import finance.util.ValueCodec;

public final class TripRecord {
    public static String columnHeader;
    private byte recordId;
    /**
     * Thirty-six 4-byte ints; int 0 is the total that addAmount keeps in step with the others.
     */
    private byte[] data;
    private byte status;
    private CalendarDate time;
    private CalendarDate balance;
    private String destination;
    private String remark;

    static {
        columnHeader = " \u76ee\u7684\u5730 \u4f59\u989d \u65f6\u95f4 ";
    }

    public TripRecord() {
        this.recordId = 0;
        this.status = 0;
        this.data = new byte[144];
    }

    /**
     * Reads the stored 201-byte layout written by toBytes; the id is kept as a byte, so ids 128 to
     * 255 become negative.
     */
    public TripRecord(final int recordId) {
        this.recordId = 0;
        this.status = 0;
        final byte[] recordFromStore = DatabaseBackup.getRecordFromStore("evection", recordId);
        this.recordId = (byte)recordId;
        this.data = new byte[144];
        for (int i = 0; i < this.data.length; ++i) {
            this.data[i] = recordFromStore[i];
        }
        this.status = recordFromStore[144];
        this.time = new CalendarDate((short)ValueCodec.readLong(recordFromStore, 145, 2));
        this.balance = new CalendarDate((short)ValueCodec.readLong(recordFromStore, 147, 2));
        this.destination = ValueCodec.readStringLength(recordFromStore, 149, 12);
        this.remark = ValueCodec.readStringLength(recordFromStore, 161, 40);
    }

    /**
     * The date fills both date fields, and the two strings become destination and remark; status
     * keeps its current value.
     */
    public final String save(final CalendarDate calendarDate, final String time, final String remark) {
        boolean reusedSlot = false;
        // Room for maxFunds index pairs plus two bytes at the front for the new pair, so the old
        // pairs are read in from offset 2.
        final byte[] data = new byte[(AppState.model.maxFunds << 1) + 2];
        final int readRecord = DatabaseBackup.readRecord("index", 31, data, 2);
        this.time = calendarDate;
        this.balance = calendarDate;
        this.destination = time;
        this.remark = remark;
        // The code treats the value readRecord returns as the count of index bytes read. A full
        // index reuses the id of its last pair: with maxFunds 3 the pairs sit at 2-3, 4-5 and 6-7,
        // readRecord is 6, and data[6] is the last id, whose record is overwritten.
        if (readRecord >= AppState.model.maxFunds << 1) {
            this.recordId = data[readRecord];
            this.writeRecord();
        }
        else {
            byte[] recordFromStore = null;
            // reuse a freed record id if one is available
            if ((recordFromStore = DatabaseBackup.getRecordFromStore("index", 32)) != null) {
                reusedSlot = true;
                this.recordId = recordFromStore[0];
                final String storeName = "evection";
                final byte recordId = this.recordId;
                final byte[] bytes = this.toBytes();
                DatabaseBackup.setRecordInStore(storeName, recordId, bytes);
                // Writes back every freed id but the first, so the one taken here is not handed
                // out again.
                DatabaseBackup.setRecordRange("index", 32, recordFromStore, 1, recordFromStore.length - 1);
            }
            if (!reusedSlot) {
                // No freed id, so the store's append result becomes the new id.
                this.recordId = (byte)DatabaseBackup.appendRecord("evection", this.toBytes());
            }
        }
        data[0] = this.recordId;
        data[1] = this.status;
        // When full, only readRecord bytes are written: the new pair plus all old pairs but the
        // last, whose id was just reused; otherwise the new pair is put before all old pairs.
        if (readRecord >= AppState.model.maxFunds << 1) {
            DatabaseBackup.setRecordRange("index", 31, data, 0, readRecord);
        }
        else {
            DatabaseBackup.setRecordRange("index", 31, data, 0, readRecord + 2);
        }
        return "  \u64cd\u4f5c\u6210\u529f\u5b8c\u6210!";
    }

    public final String update(final CalendarDate time, final CalendarDate balance, final String destination, final String remark) {
        this.time = time;
        this.balance = balance;
        this.destination = destination;
        this.remark = remark;
        this.writeRecord();
        return "  \u64cd\u4f5c\u6210\u529f\u5b8c\u6210!";
    }

    public final String remove() {
        // An open trip (status 0) is refused while record 33 holds an entry of this trip (its id
        // is byte 0 of each 6-byte entry), and only the message is returned.
        final byte[] entries = DatabaseBackup.getRecordFromStore("index", 33);
        for (int j = 0; this.status == 0 && entries != null && j < entries.length / 6; ++j) {
            if (entries[j * 6] == this.recordId) {
                return "\u8bf7\u5220\u9664\u6d41\u6c34\u540e\u518d\u5220\u9664\u51fa\u5dee!";
            }
        }
        final byte[] recordFromStore = DatabaseBackup.getRecordFromStore("index", 31);
        int i = 0;
        // If the id is not found, i stays 0.
        for (int j = 0; j < recordFromStore.length / 2; ++j) {
            if (recordFromStore[j << 1] == this.recordId) {
                i = j;
                break;
            }
        }
        // shift the following index pairs down over the removed entry
        for (int j = i; j < recordFromStore.length / 2 - 1; ++j) {
            recordFromStore[j << 1] = recordFromStore[(j << 1) + 2];
            recordFromStore[(j << 1) + 1] = recordFromStore[(j << 1) + 3];
        }
        // The array keeps its length after the shift, so writing two bytes fewer drops the
        // duplicated last pair.
        DatabaseBackup.setRecordRange("index", 31, recordFromStore, 0, recordFromStore.length - 2);
        int readCount = 0;
        final byte[] data = new byte[DatabaseBackup.getRecordSize2("index", 32) + 1];
        // A record 32 that reads as a single byte not above zero is taken as empty, so the freed
        // id is written alone.
        if ((readCount = DatabaseBackup.readRecord("index", 32, data, 1)) == 1 && data[1] <= 0) {
            readCount = 0;
        }
        // The freed id goes in front, where save takes it from first.
        data[0] = this.recordId;
        DatabaseBackup.setRecordRange("index", 32, data, 0, readCount + 1);
        // Record 33 as read above; removing the trip's index entries does not change it.
        byte[] recordFromStore2 = entries;
        if (recordFromStore2 == null) {
            // An empty record 33 reads as null; no entries are then moved.
            recordFromStore2 = new byte[0];
        }
        byte[] recordFromStore3;
        if ((recordFromStore3 = DatabaseBackup.getRecordFromStore("index", 34)) == null) {
            // Each record 33 entry can add two bytes to record 34, so the array is sized for all
            // of them after the readCount bytes already there.
            recordFromStore3 = new byte[recordFromStore2.length / 6 << 1];
            readCount = 0;
        }
        else {
            final byte[] array = new byte[recordFromStore3.length + (recordFromStore2.length / 6 << 1)];
            readCount = DatabaseBackup.readRecord("index", 34, array, 0);
            recordFromStore3 = array;
        }
        if (recordFromStore2.length >= 6) {
            final int recordId = this.recordId;
            int movedCount = 0;
            int keptCount = 0;
            int entry = 0;
            // entries are 6 bytes each; entries of this trip are cleared and their ids collected
            while (entry < recordFromStore2.length / 6) {
                if (recordFromStore2[entry * 6] == recordId) {
                    recordFromStore2[entry * 6] = 0;
                    // Bytes 4 and 5 of the entry are copied to the end of record 34.
                    ValueCodec.writeShortAt((short)ValueCodec.readLong(recordFromStore2, entry * 6 + 4, 2), recordFromStore3, readCount + (movedCount << 1));
                    ++movedCount;
                }
                else {
                    if (keptCount != entry) {
                        for (int k = 0; k < 6; ++k) {
                            recordFromStore2[keptCount * 6 + k] = recordFromStore2[entry * 6 + k];
                        }
                    }
                    ++keptCount;
                }
                ++entry;
            }
            DatabaseBackup.setRecordRange("index", 34, recordFromStore3, 0, readCount + (movedCount << 1));
            DatabaseBackup.setRecordRange("index", 33, recordFromStore2, 0, keptCount * 6);
        }
        return "  \u64cd\u4f5c\u6210\u529f\u5b8c\u6210!";
    }

    /**
     * Changes only this object; writeRecord or save must follow for the store to see it. With
     * fieldIndex 3 the int at bytes 12 to 15 changes.
     */
    public final void addAmount(final int amount, final int fieldIndex) {
        ValueCodec.writeInt((int)ValueCodec.readLong(this.data, fieldIndex << 2, 4) + amount, this.data, fieldIndex << 2);
        int total = (int)ValueCodec.readLong(this.data, 0, 4);
        // CbcCipher.isValidCode picks whether the amount is added to or taken from the total.
        if (CbcCipher.isValidCode(fieldIndex)) {
            total += amount;
        }
        else {
            total -= amount;
        }
        ValueCodec.writeInt(total, this.data, 0);
    }

    /**
     * Only the status byte in the index pair is written here; the "evection" record keeps its old
     * status and date until writeRecord or save stores them.
     */
    public final void markUpdated(final CalendarDate balance) {
        this.balance = balance;
        this.status = 1;
        final byte[] recordFromStore = DatabaseBackup.getRecordFromStore("index", 31);
        for (int i = 0; i < recordFromStore.length; i += 2) {
            if (recordFromStore[i] == this.recordId) {
                recordFromStore[i + 1] = this.status;
                DatabaseBackup.setRecordInStore("index", 31, recordFromStore);
                break;
            }
        }
    }

    /**
     * Overwrites the slot at recordId, so recordId must already name an existing record.
     */
    public final void writeRecord() {
        DatabaseBackup.setRecordInStore("evection", this.recordId, this.toBytes());
    }

    public final byte getStatus() {
        return this.status;
    }

    public final void resetStatus(final byte value) {
        this.status = 0;
    }

    // layout: 144 bytes of amounts, status, two dates, destination (12) and remark (40)
    private byte[] toBytes() {
        final byte[] array = new byte[201];
        for (int i = 0; i < this.data.length; ++i) {
            array[i] = this.data[i];
        }
        array[144] = this.status;
        ValueCodec.writeShortValued(this.time, array, 145);
        ValueCodec.writeShortValued(this.balance, array, 147);
        ValueCodec.writeStringPadded(this.destination, array, 149, 12);
        ValueCodec.writeStringPadded(this.remark, array, 161, 40);
        return array;
    }

    /**
     * Same reading as the id constructor, but it fills the existing data array, so the object must
     * already have its 144-byte block.
     */
    public final void load(final short id) {
        final byte[] recordFromStore = DatabaseBackup.getRecordFromStore("evection", id);
        this.recordId = (byte)id;
        for (int i = 0; i < this.data.length; ++i) {
            this.data[i] = recordFromStore[i];
        }
        this.status = recordFromStore[144];
        this.time = new CalendarDate((short)ValueCodec.readLong(recordFromStore, 145, 2));
        this.balance = new CalendarDate((short)ValueCodec.readLong(recordFromStore, 147, 2));
        this.destination = ValueCodec.readStringLength(recordFromStore, 149, 12);
        this.remark = ValueCodec.readStringLength(recordFromStore, 161, 40);
    }

    public final String toString() {
        // Line of destination, total from int 0 formatted by ValueCodec.formatCents, and time.
        return new StringBuffer().append(this.destination).append(" ").append(ValueCodec.formatCents(ValueCodec.readLong(this.data, 0, 4))).append(" ").append(this.time.toSpacedString()).toString();
    }

    public static void closeStore() {
        // Opens the "evection" store by name and closes it at once.
        DatabaseBackup.closeStore(DatabaseBackup.createStore("evection"));
    }

    public final CalendarDate getBalance() {
        return this.balance;
    }

    public final String getDestination() {
        return this.destination;
    }

    public final String getRemark() {
        return this.remark;
    }

    public final short getRecordId() {
        // The byte is sign-extended, so stored ids above 127 come back negative.
        return (short)this.recordId;
    }

    public final int getField(final int index) {
        // Index n reads the int at byte n times 4; index 0 is the total.
        return (int)ValueCodec.readLong(this.data, index << 2, 4);
    }

    public final CalendarDate getTime() {
        return this.time;
    }
}
