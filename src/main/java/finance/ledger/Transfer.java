/*
 * Stores transfer entries as 11-byte records in the "virement" store and keeps a date-sorted index
 * of them in record 13 of the "index" store, with freed record ids stacked in record 14 of that
 * store. insert writes a record and places its 7-byte index entry, update re-sorts that entry when
 * the date changes, and deleteRecord removes the entry and pushes the id for reuse by the next
 * insert. undo and apply reverse a transfer's effect on Account balances, and on AssetRecord for
 * asset trades, before deleting it, and return a status message for display. The fields mirror one
 * record and must be filled by load or the id constructor before update, remove, apply or undo
 * run.
 */
package finance.ledger;

import finance.state.AppState;
import finance.util.CalendarDate;
import finance.util.DatabaseBackup;
import finance.util.ValueCodec;
import javax.microedition.rms.RecordStore;

public final class Transfer
{
    /**
     * Column heading matching the order toString produces: date, type name, amount.
     */
    public static String header = " 日期  转账类型  金额 ";
    /**
     * Id of this transfer's record in "virement"; the same value fills the last two bytes of its
     * index entry, which is how update, deleteRecord and removeDuplicate find the entry.
     */
    private short recordId;
    /**
     * One-based code into typeNames; undo and apply pick their balance changes by it.
     */
    private byte type;
    private int amount;
    private short accountId;
    /**
     * Counterpart of accountId in undo; for types 34 and 35 it is the AssetRecord id instead.
     */
    private short targetAccountId;
    private CalendarDate date;

    public Transfer()
    {
    }

    /**
     * Reads the layout written by toBytes: date at 0, type at 2, four-byte amount at 3, account at
     * 7, target at 9.
     */
    public Transfer(int id)
    {
        final byte[] record = DatabaseBackup.getRecordFromStore("virement", id);
        recordId = (short) id;
        date = new CalendarDate((short) ValueCodec.readLong(record, 0, 2));
        type = record[2];
        amount = (int) ValueCodec.readLong(record, 3, 4);
        accountId = (short) ValueCodec.readLong(record, 7, 2);
        targetAccountId = (short) ValueCodec.readLong(record, 9, 2);
    }

    /**
     * Moves this record's index entry to the slot matching the new date, then rewrites the record;
     * an entry is 7 bytes: type, date, account id, record id.
     */
    public final void update(final CalendarDate date, final int amount, final short accountId)
    {
        // The index is read 7 bytes into the buffer so entries can shift one slot toward the front
        // while a place is made for the new entry.
        int startPosition = 7;
        final byte[] data = new byte[AppState.model.maxYearly * 7 + 7];
        int bytesRead = DatabaseBackup.readRecord("index", 13, data, startPosition);

        // With an empty index there is nothing to re-sort, and only the record is rewritten.
        if ((bytesRead / 7) > 0) {
            final int i = date.toPacked();

            int position = startPosition;

            // Entries dated later than the new date move one slot forward, and startPosition ends
            // on the first entry dated on or before it. Example: dates 10, 8, 5 at 7, 14 and 21,
            // updating the 8 to 9: the 10 moves to 0 and the loop stops at 14.
            while (position < bytesRead + 7) {
                if (i >= (new CalendarDate((short) ValueCodec.readLong(data,
                                                                             position + 1, 2))).toPacked()) {
                    break;
                }

                for (int j = 0; j < 7; j++) {
                    data[position - 7 + j] = data[position + j];
                }

                startPosition += 7;
                position += 7;
            }

            // Finds this record's old entry in the shifted buffer so its stale copy can be removed
            // below.
            for (position = 0; position < bytesRead + 7; position += 7) {
                if ((short) ValueCodec.readLong(data, position + 5, 2) ==
                    recordId) {
                    break;
                }
            }

            // The new entry takes the slot just before the stopping entry: 7 in the example,
            // giving 10, 9 (new), 8 (old), 5.
            startPosition -= 7;

            data[startPosition] = this.type;
            ValueCodec.writeShortValued(date, data, startPosition + 1);
            ValueCodec.writeShortAt(accountId, data, startPosition + 3);
            ValueCodec.writeShortAt(this.recordId, data, startPosition + 5);

            // Pulls the entries after the old copy forward one slot, so the list shrinks back to
            // bytesRead bytes: 10, 9, 5 in the example.
            while (position < bytesRead) {
                for (int j = 0; j < 7; j++) {
                    data[position + j] = data[position + 7 + j];
                }

                position += 7;
            }

            DatabaseBackup.setRecordRange("index", 13, data, 0, bytesRead);
        }

        // The index was written from the parameters before the fields change; the type and target
        // account are kept.
        this.date = date;
        this.amount = amount;
        this.accountId = accountId;

        save();
    }

    public final void remove() {
        deleteRecord(recordId);
    }

    /**
     * Reverses an asset trade, type 34 purchase or 35 sale, and deletes it, returning a status
     * message; any other type gets an error message and nothing changes.
     */
    public final String apply()
    {
        if (type != 34 && type != 35) {
            return "不是资产交易流水!";
        }

        AssetRecord asset = new AssetRecord(targetAccountId);

        if (type == 34) {
            boolean found = false;

            // Index record 42 is read as a list of two-byte asset ids; a purchase can only be
            // reversed while its asset is still listed.
            byte[] record = DatabaseBackup.getRecordFromStore("index", 42);

            if (record == null) {
                return "对应资产已经不存在!";
            }

            for (int i = 0; i < record.length; i += 2) {
                if (ValueCodec.readLong(record, i, 2) == (long) targetAccountId) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                return "对应资产已经不存在!";
            }
        }

        Account account = new Account(accountId);
        // A negative account type marks a closed account, and nothing is changed then.
        if (account.getType() < 0) {
            return "对应存款账户已经注销，不能删除！";
        }

        switch (type) {
            case 34:
                // Reversing a purchase refunds the amount and removes the asset.
                account.setBalance(account.getBalance() + amount);
                account.persist();

                asset.removeAsset();
                break;

            case 35:
                // Reversing a sale takes the proceeds back, so it stops without changes when the
                // account cannot cover the amount.
                if (account.isShortOf(amount))
                    return "资金帐户余额不足!";
                account.setBalance(account.getBalance() - amount);
                account.persist();

                asset.restoreIndex();
                break;
        }

        deleteRecord(recordId);

        return "  操作成功完成!";
    }

    /**
     * Reverses a transfer's balance effect by type and then deletes it; each refusal returns
     * before any balance is written. Types tied to loan, trip, asset, investment or income and
     * expense entries are refused with a message, and a type with no case, such as 11, is deleted
     * with no balance change.
     */
    public final String undo()
    {
        Account account = new Account(accountId);
        if (account.getType() < 0) {
            return "对应存款账户已经注销，不能删除！";
        }

        switch (type) {
            // Types 3 and 4 are paired; after the balances are reversed, removeDuplicate deletes
            // the mirror entry so it cannot be reversed a second time.
            case 3:
                if (account.isShortOf(amount)) {
                    return "帐户余额不足,无法删除!";
                }

                Account account2 = new Account(targetAccountId);
                if (account2.getType() < 0) {
                    return "帐户已经不存在！";
                }
                account.setBalance(account.getBalance() - amount);
                account.persist();

                account2.setBalance(account2.getBalance() + amount);
                account2.persist();

                removeDuplicate();
                break;

            case 4:
                account2 = new Account(targetAccountId);
                if (account2.getType() < 0) {
                    return "帐户已经不存在！";
                }
                if (account2.isShortOf(amount)) {
                    return "帐户余额不足,无法删除!";
                }

                account.setBalance(account.getBalance() + amount);
                account.persist();

                account2.setBalance(account2.getBalance() - amount);
                account2.persist();

                removeDuplicate();
                break;

            case 7:
            case 37:
                account2 = new Account(targetAccountId);
                if (account2.getType() < 0) {
                    return "定期帐户账户已经不存在！";
                }

                account.setBalance(account.getBalance() + amount);
                account.persist();

                account2.setBalance(account2.getBalance() - amount);
                // A fixed-term account emptied by the reversal is closed instead of saved with a
                // zero balance.
                if (account2.getBalance() == 0) {
                    account2.closeByType();
                } else {
                    account2.persist();
                }

                break;

            case 8:
            case 38:
                if (account.isShortOf(this.amount)) {
                    return "帐户余额不足,无法删除!";
                }

                account2 = new Account(targetAccountId);
                // A closed account is reopened by flipping its type back to positive before it is
                // credited.
                if (account2.getType() < 0) {
                    account2.setType((byte) -account2.getType());
                    account2.saveRecord();
                }

                // There is no break here, so execution continues into case 36 and debits the first
                // account; type 36 alone only does that debit.
                account2.setBalance(account2.getBalance() + amount);
                account2.persist();
            case 36:
                account.setBalance(account.getBalance() - amount);
                account.persist();
                break;

            case 10:
                account2 = new Account(targetAccountId);
                if (account2.getType() < 0) {
                    return "信用卡已经不存在！";
                }
                account2.setBalance(account2.getBalance() - amount);
                account2.persist();

                account.setBalance(account.getBalance() + amount);
                account.persist();
                break;

            case 12:
                if (account.isShortOf(amount)) {
                    return "帐户余额不足,无法删除!";
                }

                account2 = new Account(targetAccountId);
                if (account2.getType() < 0) {
                    return "信用卡已经不存在！";
                }
                account.setBalance(account.getBalance() - amount);
                account.persist();

                account2.setBalance(account2.getBalance() + amount);
                account2.persist();
                break;

            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                return "请直接删除对应借贷流水！！";

            case 30:
            case 31:
            case 32:
            case 33:
            case 39:
                return "请直接删除对应出差流水！";

            case 34:
            case 35:
                return "请直接删除对应资产交易流水！！";

            case 5:
            case 6:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
                return "请直接删除对应投资交易流水！";

            case 1:
            case 2:
            case 9:
            case 19:
            case 20:
            case 21:
                return "请直接删除对应收支流水！";
        }

        deleteRecord(recordId);

        return "  操作成功完成!";
    }

    /**
     * Stores a new transfer and its index entry and returns the record id; a non-positive amount
     * stores nothing and returns 0.
     */
    public final short insert(final CalendarDate date, final byte type,
                              final int amount, final short accountId,
                              final short targetAccountId) {

        if (amount <= 0) {
            return 0;
        }

        this.date = date;
        this.type = type;
        this.amount = amount;
        this.accountId = accountId;
        this.targetAccountId = targetAccountId;

        final byte[] data = new byte[AppState.model.maxYearly * 7 + 7];
        int offedlength = DatabaseBackup.readRecord("index", 13, data, 7);

        // A one-byte index record counts as empty, as in deleteRecord.
        if (offedlength == 1) {
            offedlength = 0;
        }

        int index = 0;
        int id = 0;

        if (offedlength >= AppState.model.maxYearly * 7) {
            // Index is full: reuse the record id of the last entry.
            index = 1;
            // The last entry starts at offedlength because the buffer starts 7 bytes in; it is the
            // oldest, since the index runs newest first. Setting its type byte to -1 stops the
            // scan below there, so the new entry takes its place and the oldest entry drops out.
            recordId = (short) ValueCodec.readLong(data, offedlength + 5, 2);
            data[offedlength] = -1;

            save();
        } else {
            // Otherwise the id on top of the free-id stack in record 14 is popped and its record
            // overwritten; with no free id, a new record is appended.
            final byte[] data2 = DatabaseBackup.getRecordFromStore("index", 14);
            if (data2 != null && data2.length >= 2) {
                id = (int) ValueCodec.readLong(data2, 0, 2);

                DatabaseBackup.setRecordRange("index", 14, data2, 2,
                               data2.length - 2);
                DatabaseBackup.setRecordInStore("virement", id, toBytes());
            } else {
                id = DatabaseBackup.appendRecord("virement", toBytes());
            }

            recordId = (short) id;
        }

        int current_pos = 0;
        // Keeps the index ordered by packed date, newest first, as update does. Entries dated
        // later than the new one move one slot toward the front, so the new entry lands just
        // before the first entry dated on or before it. The scan also stops at a type byte of -1
        // or after the last stored entry.
        for (int i = date.toPacked(); (current_pos += 7) < offedlength + 7 && data[current_pos] != -1 &&
                 i < (new CalendarDate((short) ValueCodec.readLong(data, current_pos + 1, 2)).toPacked()); ) {
            // Example: dates 10, 8, 5 and new date 9: the 10 moves from 7 to 0, the scan stops at
            // 14, and the new entry is written at 7.
            for (int j = 0; j < 7; j++) {
                data[(current_pos - 7) + j] = data[current_pos + j];
            }
        }

        // Index entry layout: type, date, account id, record id (7 bytes).
        current_pos -= 7;
        data[current_pos] = this.type;

        ValueCodec.writeShortValued(this.date, data, current_pos + 1);

        ValueCodec.writeShortAt(this.accountId, data, current_pos + 3);

        ValueCodec.writeShortAt(recordId, data, current_pos + 5);

        // A full index keeps its length because the oldest entry was dropped; otherwise it grows
        // by one entry.
        if (index == 1) {
            DatabaseBackup.setRecordRange("index", 13, data, 0, offedlength);
        } else if (index == 0) {
            DatabaseBackup.setRecordRange("index", 13, data, 0, offedlength + 7);
        }
        return recordId;
    }

    /**
     * type must be 1 to 39; any other value falls outside typeNames.
     */
    public final String getTypeName() {
        return typeNames[type - 1];

    }

    /**
     * Deletes the mirror of a type 3 or 4 transfer: the opposite type (3 for any type but 3), same
     * amount and date, accounts swapped. Only the index entries directly before and after this one
     * are checked, and at most one match is deleted.
     */
    private void removeDuplicate() {
        byte type = 3;
        if (this.type == 3)
            type = 4;

        int position = 0;
        byte[] index = DatabaseBackup.getRecordFromStore("index", 13);

        for (int i = 0; i < index.length / 7; i++) {
            if (ValueCodec.readLong(index, i * 7 + 5, 2) ==
                recordId) {
                position = i * 7;
                break;

            }
        }

        Transfer sibling = new Transfer();
        if ((position >= 7) && (index[position - 7] == type)) {
            sibling.load((short) ValueCodec.readLong(index,
                    position - 7 + 5, 2));
            if (sibling.amount == amount && sibling.targetAccountId == accountId &&
                  sibling.accountId == targetAccountId &&
                    (sibling.date.toPacked() == this.date.toPacked())) {
                deleteRecord(sibling.recordId);
                return;
            }
        }

        if ((position + 7 < index.length) && (index[position + 7] == type)) {
            sibling.load((short) ValueCodec.readLong(index,
                    position + 7 + 5, 2));
            if (sibling.amount == amount && sibling.targetAccountId == accountId &&
                  sibling.accountId == targetAccountId &&
                    (sibling.date.toPacked() == this.date.toPacked())) {
                deleteRecord(sibling.recordId);
                return;
            }
        }
    }

    /**
     * Removes the index entry whose record id matches by shifting later entries forward and
     * writing the index one entry shorter, then pushes the id onto the free-id stack; the
     * "virement" record stays and is overwritten when insert reuses the id.
     */
    public static void deleteRecord(final int id) {
        byte[] record = DatabaseBackup.getRecordFromStore("index", 13);
        int i;
        for (i = 0; i < record.length / 7; i++) {
            if (ValueCodec.readLong(record, i * 7 + 5, 2) ==
                id) {
                break;
            }
        }

        for (int j = i; j < record.length / 7 - 1; j++) {
            for (int k = 0; k < 7; k++) {
                record[j * 7 + k] = record[j * 7 + 7 + k];
            }
        }

        DatabaseBackup.setRecordRange("index", 13, record, 0, record.length - 7);

        // Push the freed id onto the list of reusable ids.
        byte[] record2 = new byte[DatabaseBackup.getRecordSize2("index", 14) +
                                  2];

        // Existing ids are read in after a two-byte gap, and the freed id is written into that
        // gap, so the newest freed id is the one insert pops first.
        int offedlength = DatabaseBackup.readRecord("index", 14, record2,
                2);
        if (offedlength == 1) {
            offedlength = 0;
        }
        ValueCodec.writeShortAt((short) id, record2, 0);
        DatabaseBackup.setRecordRange("index", 14, record2, 0, offedlength + 2);
    }

    /**
     * Overwrites the record at recordId only; the index is not touched, so a changed date is not
     * re-sorted here, which update does.
     */
    public final void save() {
        DatabaseBackup.setRecordInStore("virement", recordId, toBytes());
    }

    /**
     * Builds the 11-byte record read back by load and the id constructor; the amount takes four
     * bytes.
     */
    private byte[] toBytes() {
        final byte[] record = new byte[11];
        ValueCodec.writeShortValued(date, record, 0);
        record[2] = type;
        ValueCodec.writeInt(amount, record, 3);
        ValueCodec.writeShortAt(accountId, record, 7);
        ValueCodec.writeShortAt(targetAccountId, record, 9);

        return record;
    }

    public final void load(int recordId) {
        final byte[] record = DatabaseBackup.getRecordFromStore("virement", recordId);
        this.recordId = (short) recordId;
        date = new CalendarDate((short) ValueCodec.readLong(record, 0, 2));
        type = record[2];
        amount = (int) ValueCodec.readLong(record, 3, 4);
        accountId = (short) ValueCodec.readLong(record, 7, 2);
        targetAccountId = (short) ValueCodec.readLong(record, 9, 2);
    }

    public final String toString() {
        return date.toSpacedString() + "  " + getTypeName() + "  " +
                ValueCodec.formatCents(amount);
    }

    /**
     * Row text for asset trades: type 34 reads as a purchase and every other type as a sale,
     * followed by the name from the AssetRecord at targetAccountId.
     */
    public final String describe() {

        final String type = (this.type == 34) ? "购买" : "出售";
        AssetRecord asset = new AssetRecord(targetAccountId);
        return date.toSpacedString() + "  " + type + "  " + asset.tenantName +
                "  " + ValueCodec.formatCents(amount);
    }

    private static final String[] typeNames;

    /**
     * Creates the empty "virement" store and closes it at once; insert adds records later.
     */
    public static void createStore() {
        System.out.println("创建转账流水....");
        RecordStore rs = DatabaseBackup.createStore("virement");
        DatabaseBackup.closeStore(rs);
    }

    public final byte getType() {
        return type;
    }

    public final int getAmount() {
        return amount;
    }

    public final void setAmount(final int amount) {
        this.amount = amount;
    }

    public final short getAccountId() {
        return accountId;
    }

    public final void setAccountId(final short accountId) {
        this.accountId = accountId;
    }

    public final short getTargetAccountId() {
        return targetAccountId;
    }

    public final CalendarDate getDate() {
        return date;
    }

    public final void setDate(final CalendarDate date) {
        this.date = date;
    }

    public final short getRecordId() {
        return recordId;
    }

    static {
        // Entry n-1 names type n, so this order must match the codes used in undo and apply, such
        // as 34 asset purchase and 35 asset sale.
        typeNames = new String[] { "支出",
                   "收入",
                   "资金转入",
                   "资金转出",
                   "证券转入",
                   "证券转出",
                   "活转定",
                   "定转活",
                   "利息",
                   "信用卡还款",
                   "信用卡罚息",
                   "信用卡取现",
                   "借出",
                   "借入",
                   "贷款",
                   "收欠款",
                   "还借款",
                   "还贷款",
                   "借出利息",
                   "借入利息",
                   "贷款利息",
                   "保险缴费",
                   "保险领取",
                   "购买债券",
                   "兑换债券",
                   "债券利息",
                   "基金申购",
                   "基金赎回",
                   "基金红利",
                   "出差借款",
                   "出差报销",
                   "出差还款",
                   "出差支出",
                   "资产购置",
                   "资产出售",
                   "社保充值",
                   "零整存款",
                   "零整支取",
                   "出差收入" };
    }
}
