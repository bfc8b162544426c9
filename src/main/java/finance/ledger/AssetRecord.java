/*
 * Stores one rented-out asset as a fixed-layout byte record in the "asset" store and keeps its id
 * in one of two id lists in the "index" store: record 42 for active assets and record 43 for ids
 * freed for reuse. rentOut validates the amount, takes a freed id or appends a new record, and
 * puts the id at the front of list 42. refund and removeAsset move the id to list 43, and
 * restoreIndex moves it back. Each of these also adjusts AccountSummary slot 11 by the asset's
 * amount; rentOut and refund also change an Account balance and write Transfer and report entries.
 */
package finance.ledger;

import finance.state.AppState;
import finance.util.CalendarDate;
import finance.util.DatabaseBackup;
import finance.util.ValueCodec;

public final class AssetRecord{
    /**
     * Slot in the "asset" store; set by rentOut or loadRecord and used by every later write and by
     * both index lists.
     */
    private short recordId = 0;
    /**
     * Set only by rentOut; adjustAmount changes amount but leaves this as it was.
     */
    private int initialAmount = 0;
    private int amount = 0;
    private CalendarDate holder = null;
    String tenantName = null;
    private String remark = null;

    public AssetRecord() {
    }

    /**
     * Loads every field from the stored record with this id, so the id must already exist in the
     * "asset" store.
     */
    public AssetRecord(final short record) {
        loadRecord(record);
    }

    /**
     * The Account is built only when accountId is positive, and every later use of temp is guarded
     * by the same test. The balance check runs before the amount check, so an account shortfall is
     * reported even when the amount is also invalid. The fields are assigned before the capacity
     * check, so a capacity refusal leaves the new values in this object although nothing is
     * written. remark must be non-null because serialize calls remark.length().
     */
    public final String rentOut(final CalendarDate date, final int amount, final short accountId, final String name, final String remark) {
        final Account temp = (accountId > 0) ? new Account(accountId) : null;
        String status = null;

        if ((accountId > 0) && temp.isShortOf(amount)) {
            status = " \u8d26\u6237\u4f59\u989d\u4e0d\u8db3!";
        } else if (amount <= 0) {
            status = " \u91d1\u989d\u8f93\u5165\u9519\u8bef\uff01";
        } else {
            this.holder = date;
            this.amount = amount;
            this.initialAmount = amount;
            this.tenantName = name;
            this.remark = remark;
            // index record 42 lists the active asset ids, record 43 the freed ids available for reuse
            final byte[] realAsset = new byte[2 + (2 * AppState.model.maxPages)];
            final int size;
            // size is in bytes and each id takes 2 bytes; with maxPages 50 and 50 ids stored, size
            // is 100, 100 / 2 = 50 and the asset is refused.
            if (((size = DatabaseBackup.readRecord("index", 42, realAsset, 2)) / 2) >= AppState.model.maxPages) {
                status = " \u8bb0\u5f55\u6570\u8fbe\u5230\u4e0a\u9650\uff01";
            } else {
                final byte[] freeIds;
                if ((freeIds = DatabaseBackup.getRecordFromStore("index", 43)) != null) {
                    // Takes the first freed id and writes the list back without its first 2 bytes;
                    // for a free list [3, 9], id 3 is reused and [9] is stored.
                    final int reusedId = (int) ValueCodec.readLong(freeIds, 0, 2);
                    DatabaseBackup.setRecordRange("index", 43, freeIds, 2, freeIds.length - 2);
                    DatabaseBackup.setRecordInStore("asset", reusedId, serialize());
                    recordId = (short) reusedId;
                } else {
                    recordId = (short) DatabaseBackup.appendRecord("asset", serialize());
                }
                // Writes 2 + size bytes, the new id followed by the old list; with active ids [5,
                // 7] and new id 9, the list becomes [9, 5, 7].
                ValueCodec.writeShortAt(recordId, realAsset, 0);
                DatabaseBackup.setRecordRange("index", 42, realAsset, 0, 2 + size);

                status = "  \u64cd\u4f5c\u6210\u529f\u5b8c\u6210!";
            }
            // Comparing with == works only because status was set from the same string literal,
            // which Java interns; a status string built at run time would not match.
            if (status == "  \u64cd\u4f5c\u6210\u529f\u5b8c\u6210!") {
                // Slot 11 grows on every success, but the account is debited and the Transfer and
                // report entries are written only when an account was given.
                AccountSummary.addToAccount((byte) 11, amount);
                if (accountId > 0) {
                    temp.setBalance(temp.getBalance() - amount);
                    temp.persist();
                    (new Transfer()).insert(date, (byte) 34, amount, accountId, recordId);
                    new YearReport(date).addAmount((short) 319, amount);
                    new MonthReport(date).setValueAndSave((short) 319, amount);
                }

            }

        }
        return status;
    }

    /**
     * Overwrites only the name and remark, leaves the amounts and the index lists unchanged, and
     * returns the same status string as a successful rentOut.
     */
    public final String updateInfo(final String name, final String remark) {
        tenantName = name;
        this.remark = remark;
        saveAsset();
        return "  \u64cd\u4f5c\u6210\u529f\u5b8c\u6210!";
    }

    /**
     * Records the income through AuditEntry with the tenant name in the note and returns
     * AuditEntry's status; this asset's amounts are not changed.
     */
    public final String receiveRent(final int amount, final short accountId, final CalendarDate date) {
        return (new AuditEntry()).insert(date, (short) 296, amount, accountId, new StringBuffer().append("\u79df\u91d1\u6536\u5165:").append(tenantName).toString());
    }

    /**
     * Zero is accepted here, though rentOut rejects it. Slot 11 gets the difference, so going from
     * 5000 to 3000 adds -2000.
     */
    public final String adjustAmount(final int newAmount) {
        String status = null;
        if (newAmount < 0) {
            status = " \u91d1\u989d\u8f93\u5165\u9519\u8bef\uff01";
        } else {
            AccountSummary.addToAccount((byte) 11, newAmount - amount);
            amount = newAmount;
            saveAsset();
            status = "  \u64cd\u4f5c\u6210\u529f\u5b8c\u6210!";
        }
        return status;
    }

    /**
     * Slot 11 loses the stored amount, while the account is credited with the amount argument, so
     * the two can differ. There is no balance check. The "asset" record stays in place; only its
     * id moves to the free list.
     */
    public final String refund(final int amount, final short accountId, final CalendarDate date) {
        AccountSummary.addToAccount((byte) 11, -this.amount);
        final Account account = new Account(accountId);
        account.setBalance(account.getBalance() + amount);
        account.persist();
        (new Transfer()).insert(date, (byte) 35, amount, accountId, recordId);
        new YearReport(date).addAmount((short) 318, amount);
        new MonthReport(date).setValueAndSave((short) 318, amount);
        removeIndex();
        return "  \u64cd\u4f5c\u6210\u529f\u5b8c\u6210!";
    }

    /**
     * Works like refund but touches no account, transfer or report.
     */
    public final String removeAsset() {
        AccountSummary.addToAccount((byte) 11, -amount);
        removeIndex();
        return "  \u64cd\u4f5c\u6210\u529f\u5b8c\u6210!";
    }

    // moves this record's id from the active list (42) to the free list (43)
    private void removeIndex() {
        // Linear scan over 2-byte ids; on a match each later id moves one slot left, and the list
        // is then written back 2 bytes shorter, which drops the duplicated last slot.
        final byte[] r = DatabaseBackup.getRecordFromStore("index", 42);
        int counter = 0;
        while (counter < (r.length / 2)) {
            if (ValueCodec.readLong(r, counter << 1, 2) == (recordId)) {
                for (int counter2 = counter; counter2 < ((r.length / 2) - 1); counter2++) {
                    r[counter2 << 1] = r[(counter2 << 1) + 2];
                    r[(counter2 << 1) + 1] = r[(counter2 << 1) + 3];
                }
                break;
            }
            counter++;
        }
        DatabaseBackup.setRecordRange("index", 42, r, 0, r.length - 2);
        // Two extra bytes leave room for one more id; readRecord returns the current byte count,
        // so the id goes at the end: a free list [3] becomes [3, 9].
        final byte[] r2 = new byte[2 + DatabaseBackup.getRecordSize2("index", 43)];
        final int size = DatabaseBackup.readRecord("index", 43, r2, 0);
        ValueCodec.writeShortAt(recordId, r2, size);
        DatabaseBackup.setRecordRange("index", 43, r2, 0, size + 2);
    }

    // moves this record's id from the free list (43) back to the front of the active list (42)
    public final void restoreIndex() {
        // Adds the amount back to slot 11, reversing what removeAsset or refund subtracted.
        AccountSummary.addToAccount((byte) 11, amount);
        final byte[] r = DatabaseBackup.getRecordFromStore("index", 43);
        int counter = 0;
        while (counter < (r.length / 2)) {
            if (ValueCodec.readLong(r, counter << 1, 2) == (recordId)) {
                for (int counter2 = counter; counter2 < ((r.length / 2) - 1); counter2++) {
                    r[counter2 << 1] = r[(counter2 << 1) + 2];
                    r[(counter2 << 1) + 1] = r[(counter2 << 1) + 3];
                }
                break;
            }
            counter++;
        }
        DatabaseBackup.setRecordRange("index", 43, r, 0, r.length - 2);
        // Mirrors the append in rentOut: the old active list is read in at offset 2 and the id is
        // placed at offset 0.
        final byte[] r2 = new byte[2 + DatabaseBackup.getRecordSize2("index", 42)];
        final int size = DatabaseBackup.readRecord("index", 42, r2, 2);
        ValueCodec.writeShortAt(recordId, r2, 0);
        DatabaseBackup.setRecordRange("index", 42, r2, 0, size + 2);
    }

    private void saveAsset() {
        DatabaseBackup.setRecordInStore("asset", recordId, serialize());
    }

    /**
     * Layout: a 2-byte date at 0, initialAmount at 2 to 5, amount at 6 to 9, the tenant name
     * padded to 16 bytes at 10, and the remark at 26 with a width of 80. loadRecord reads the same
     * offsets, so the two methods must change together.
     */
    private byte[] serialize() {
        final byte[] realAsset = new byte[10 + (16 + (2 * remark.length()))];
        ValueCodec.writeShortValued(holder, realAsset, 0);
        ValueCodec.writeInt(initialAmount, realAsset, 2);
        ValueCodec.writeInt(amount, realAsset, 6);
        ValueCodec.writeStringPadded(tenantName, realAsset, 10, 16);
        ValueCodec.writeStringPadded(remark, realAsset, 26, 80);
        return realAsset;
    }

    public final void loadRecord(final short record) {
        final byte[] array = DatabaseBackup.getRecordFromStore("asset", record);
        recordId = record;
        holder = new CalendarDate((short) ValueCodec.readLong(array, 0, 2));
        initialAmount = (int) ValueCodec.readLong(array, 2, 4);
        amount = (int) ValueCodec.readLong(array, 6, 4);
        tenantName = ValueCodec.readStringLength(array, 10, 16);
        remark = ValueCodec.readStringLength(array, 26, 80);
    }

    /**
     * Produces a space, the tenant name, two spaces and the amount formatted by
     * ValueCodec.formatCents.
     */
    public final String toString() {
        return new StringBuffer().append(" ").append(tenantName).append("  ").append(ValueCodec.formatCents(amount)).toString();
    }

    /**
     * Prints a progress message and creates the "asset" store, closing it again at once.
     */
    public static void createAssetTable() {
        System.out.println("\u521b\u5efa\u8d44\u4ea7\u8868....");
        DatabaseBackup.closeStore(DatabaseBackup.createStore("asset"));
    }

    public final int getInitialAmount() {
        return initialAmount;
    }

    public final int getAmount() {
        return amount;
    }

    public final CalendarDate getHolder() {
        return holder;
    }

    public final String getTenantName() {
        return tenantName;
    }

    public final String getRemark() {
        return remark;
    }

    public final short getRecordId() {
        return recordId;
    }
}
