/*
 * Stores ledger entries as 52-byte records in the "audit" record store. Depending on the path,
 * each change is carried into account balances, Transfer postings, month and year report totals,
 * and a date-ordered index. The insert paths (insert, insertAll, insertRecord) set the fields
 * first and then call updateIndex. updateIndex picks a record id (reused from the free list in
 * index record 10, appended, or taken from the oldest entry once the index holds maxAmount
 * entries), writes the record, and places a 6-byte entry in index record 9, newest first. update
 * and correct take the old amount out of the old date's reports before adding the new one, and
 * move the index entry through insertIndex. settle and reverse undo the totals and call
 * removeIndex, which pushes the freed record id onto the free list for the next insert.
 */
package finance.ledger;

import finance.state.AppState;
import finance.util.CalendarDate;
import finance.util.DatabaseBackup;
import finance.util.ValueCodec;
import java.util.Vector;
import javax.microedition.rms.RecordStore;

public final class AuditEntry {

    /**
     * Heading for the rows toString builds: date, subject, amount.
     */
    public static String columnHeader = " 日期   科目  金额 ";

    /**
     * Set by updateIndex when the entry is stored, or by load; 0 until then. The same id is kept
     * in the index entry and, once freed, on the free list.
     */
    private short recordId = 0;

    /**
     * Stored as a packed short. The packed value orders the index, and the packed value divided by
     * 32 decides whether two dates share month and year reports.
     */
    private CalendarDate date;
    private short subjectCode;
    private int amount;
    /**
     * 0 means no account: insert then changes no balance and creates no Transfer.
     */
    private short accountId;
    /**
     * Id of the Transfer made by insert or shared by insertAll, or 0 when there is none. settle,
     * update and correct adjust that Transfer by this entry's amount.
     */
    private short postingRecordId;
    private String remark;

    public AuditEntry() {
    }

    /**
     * Reading by id can also rewrite the stored record, because load converts old subject codes.
     */
    public AuditEntry(int recordId) {
        this.load(recordId);
    }

    /**
     * Fills only what insertAll needs; insertAll sets the date, account and Transfer id before
     * storing.
     */
    public AuditEntry(short subjectCode, int amount, String remark) {
        this.subjectCode = subjectCode;
        this.amount = amount;
        this.remark = remark;
    }

    /**
     * Takes the amount back out of the month and year totals and drops the index entry, whose
     * record id goes onto the free list. The account balance and any Transfer are left as they
     * are.
     */
    public final String reverse() {
        MonthReport mrep = new MonthReport(this.date);
        mrep.setValueAndSave(this.subjectCode, -this.amount);
        YearReport yrep = new YearReport(this.date);
        yrep.addAmount(this.subjectCode, -this.amount);
        removeIndex();
        return "  操作成功完成!";
    }

    /**
     * Refuses the same nine subject codes that isStandalone excludes, returning a message that
     * names the related entry to delete first. Any other code is removed through settle.
     */
    public final String deleteHint() {
        if (this.subjectCode == 294 || this.subjectCode == 273) {
            return "请删除对应的出差结束流水!";
        } else if (this.subjectCode == 293 || this.subjectCode == 274) {
            return "请删除对应的借贷坏账流水!";
        } else if (this.subjectCode == 295 || this.subjectCode == 270) {
            return "请删除对应的保险交易流水!";
        } else if (this.subjectCode == 268) {
            return "请删除对应的按揭还款流水!";
        } else if (this.subjectCode == 292 || this.subjectCode == 271) {
            return "请删除对应的借贷交易流水!";
        } else {
            return this.settle();
        }
    }

    /**
     * Undoes what insert did: the reports lose the amount, the account is moved back, the Transfer
     * is shrunk or removed, and the index entry is freed. Codes 275 and above had been added to
     * the account, so they are taken off after a balance check; lower codes are given back. For
     * example, a 300 credit on an account now holding 200 is refused before anything changes.
     */
    public final String settle() {
        Account acc = this.accountId > 0 ? new Account(this.accountId) : null;
        if (acc != null && this.subjectCode >= 275 && acc.getBalance() < this.amount) {
            return " 账户余额不足!";
        }
        MonthReport mrep = new MonthReport(this.date);
        mrep.setValueAndSave(this.subjectCode, -this.amount);
        YearReport yrep = new YearReport(this.date);
        yrep.addAmount(this.subjectCode, -this.amount);
        if (acc != null) {
            if (this.subjectCode >= 275) {
                acc.setBalance(acc.getBalance() - amount);
            } else {
                acc.setBalance(acc.getBalance() + amount);
            }
            acc.persist();
        }
        if (this.postingRecordId > 0) {
            Transfer tx = new Transfer(this.postingRecordId);
            // If this entry is the Transfer's whole amount, the Transfer is removed. Otherwise the
            // Transfer keeps the other entries' share; for example, a 200 Transfer with a 120
            // entry leaves 80.
            if (this.amount == tx.getAmount()) {
                tx.remove();
            } else {
                tx.setAmount(tx.getAmount() - this.amount);
                tx.save();
            }
        }
        removeIndex();
        return "  操作成功完成!";
    }

    /**
     * True for any code outside the nine that deleteHint refuses, so such an entry can be settled
     * on its own.
     */
    public final boolean isStandalone() {
        return (this.subjectCode != 268 && this.subjectCode != 270 && this.subjectCode != 273 && this.subjectCode != 274 && this.subjectCode != 271 && this.subjectCode != 292 && this.subjectCode != 293 && this.subjectCode != 294 && this.subjectCode != 295);
    }

    /**
     * Changes an entry that took money out of its account (insert debits codes below 275). The
     * old amount is given back and the new one taken, and only the extra is checked. For example,
     * old 500 and new 800 on the same account checks 300 and lowers the balance by 300. On a
     * failed check nothing has been changed yet.
     */
    public final String update(CalendarDate date, short subjectCode, int amount, short accountId, String remark) {
        // A zero or negative amount is rejected before anything is touched.
        if (amount <= 0) {
            return " 金额输入错误！";
        }
        // Balances change only when the entry already had an account; the same account with the
        // same amount needs no change.
        if (this.accountId > 0) {
            Account a;
            if (accountId == this.accountId && this.amount != amount) {
                a = new Account(this.accountId);
                if (a.isShortOf(amount - this.amount)) {
                    return " 账户余额不足!";
                }
                a.setBalance(a.getBalance() + this.amount - amount);
                a.persist();
            } else if (accountId != this.accountId) {
                // On a change of account, the new account must cover the whole new amount, and
                // then the old account gets the old amount back. For example, 500 on account 1
                // changed to 600 on account 2 takes 600 from 2 and returns 500 to 1.
                a = new Account(accountId);
                if (a.isShortOf(amount)) {
                    return " 账户余额不足!";
                }
                a.setBalance(a.getBalance() - amount);
                a.persist();
                a = new Account(this.accountId);
                a.setBalance(a.getBalance() + this.amount);
                a.persist();
            }
        }
        // The Transfer changes by the difference. For example, a shared 200 Transfer whose 120
        // entry becomes 150 ends at 230.
        if (this.postingRecordId > 0) {
            Transfer tx = new Transfer(this.postingRecordId);
            tx.setAccountId(accountId);
            tx.setAmount(tx.getAmount() - this.amount + amount);
            tx.setDate(date);
            tx.save();
        }
        // Reports change when the subject, the month key (packed date divided by 32) or the amount
        // changes. The old amount leaves the reports of the old date, and the new amount goes into
        // the same reports unless the month key differs.
        if (this.subjectCode != subjectCode || this.date.toPacked() / 32 != date.toPacked() / 32 || this.amount != amount) {
            MonthReport mrep = new MonthReport(this.date);
            YearReport yrep = new YearReport(this.date);
            mrep.setValueAndSave(this.subjectCode, -this.amount);
            yrep.addAmount(this.subjectCode, -this.amount);
            if (date.toPacked() / 32 != this.date.toPacked() / 32) {
                mrep = new MonthReport(date);
                yrep = new YearReport(date);
            }
            mrep.setValueAndSave(subjectCode, amount);
            yrep.addAmount(subjectCode, amount);
        }
        // The index entry is rewritten only when the exact date or the subject changes.
        if (this.date.toPacked() != date.toPacked() || this.subjectCode != subjectCode) {
            // Must run before the fields below are replaced: insertIndex finds the old index entry
            // by this.recordId and writes the new date and subject passed to it.
            insertIndex(date, subjectCode);
        }
        this.subjectCode = subjectCode;
        this.date = date;
        this.amount = amount;
        this.accountId = accountId;
        this.remark = remark;
        // The record keeps its id; only its bytes are rewritten.
        this.save();
        return "  操作成功完成!";
    }

    /**
     * Mirror of update for an entry that added money to its account (codes 275 and above in
     * insert). Lowering the amount or moving to another account takes money out, and that is what
     * gets checked. For example, old 800 and new 500 checks 300 and lowers the balance by 300.
     */
    public final String correct(CalendarDate date, short subjectCode, int amount, short accountId, String remark) {
        if (amount <= 0) {
            return " 金额输入错误！";
        }
        if (this.accountId > 0) {
            Account a;
            if (accountId == this.accountId && this.amount != amount) {
                a = new Account(this.accountId);
                // Here it is lowering the amount that takes money out, so old minus new is
                // checked; raising the amount only adds to the balance.
                if (a.isShortOf(this.amount - amount)) {
                    return " 账户余额不足!";
                }
                a.setBalance(a.getBalance() - this.amount + amount);
                a.persist();
            } else if (accountId != this.accountId) {
                // On a change of account, the old account must still hold the old amount before it
                // is removed; the new account simply receives the new amount.
                a = new Account(this.accountId);
                if (a.isShortOf(this.amount)) {
                    return " 账户余额不足!";
                }
                a.setBalance(a.getBalance() - this.amount);
                a.persist();
                a = new Account(accountId);
                a.setBalance(a.getBalance() + amount);
                a.persist();
            }
        }
        if (this.postingRecordId > 0) {
            Transfer tx = new Transfer(this.postingRecordId);
            tx.setAccountId(accountId);
            tx.setAmount(tx.getAmount() - this.amount + amount);
            tx.setDate(date);
            tx.save();
        }
        // Same report and index steps as in update.
        if (this.subjectCode != subjectCode || this.date.toPacked() / 32 != date.toPacked() / 32 || this.amount != amount) {
            MonthReport mrep = new MonthReport(this.date);
            YearReport yrep = new YearReport(this.date);
            mrep.setValueAndSave(this.subjectCode, -this.amount);
            yrep.addAmount(this.subjectCode, -this.amount);
            if (date.toPacked() / 32 != this.date.toPacked() / 32) {
                mrep = new MonthReport(date);
                yrep = new YearReport(date);
            }
            mrep.setValueAndSave(subjectCode, amount);
            yrep.addAmount(subjectCode, amount);
        }
        if (this.date.toPacked() != date.toPacked() || this.subjectCode != subjectCode) {
            insertIndex(date, subjectCode);
        }
        this.subjectCode = subjectCode;
        this.date = date;
        this.amount = amount;
        this.accountId = accountId;
        this.remark = remark;
        this.save();
        return "  操作成功完成!";
    }

    /**
     * Stores a batch against one account as a single debit: the total must be covered, one type-1
     * Transfer of the total is created, and every entry points to it. For example, entries of 120
     * and 80 lower the balance by 200 and share a 200 Transfer, which settle later reduces one
     * entry at a time.
     */
    public static String insertAll(Vector auditVector, short accountId, CalendarDate date) {
        int totalAmount = 0;
        for (int i = 0; i < auditVector.size(); i++) {
            AuditEntry oneAudit = (AuditEntry) auditVector.elementAt(i);
            totalAmount += oneAudit.amount;
        }
        Account account = new Account(accountId);
        if (account.isShortOf(totalAmount)) {
            return " 账户余额不足!";
        }
        account.setBalance(account.getBalance() - totalAmount);
        account.persist();
        Transfer tx = new Transfer();
        short postingRecordId = tx.insert(date, (byte) 1, totalAmount, accountId, accountId);
        MonthReport mrep = new MonthReport(date);
        YearReport yrep = new YearReport(date);
        for (int i = 0; i < auditVector.size(); i++) {
            AuditEntry oneAudit = (AuditEntry) auditVector.elementAt(i);
            System.out.println("insertAuditOfPos");
            // These fields must be set before updateIndex, because updateIndex serializes the
            // entry into its audit record.
            oneAudit.date = date;
            oneAudit.accountId = accountId;
            oneAudit.postingRecordId = postingRecordId;
            oneAudit.updateIndex();
            System.out.println("insertAuditOfPos  insert index");
            // The setValue and accumulate calls are followed by one save of each report after the loop.
            mrep.setValue(oneAudit.subjectCode, oneAudit.amount);
            yrep.accumulate(oneAudit.subjectCode, oneAudit.amount);
        }
        mrep.save();
        yrep.save();
        return "  操作成功完成!";
    }

    /**
     * Stores an entry with a Transfer id chosen by the caller and no balance change, then adds it
     * to the reports. Returns the record id that updateIndex assigned.
     */
    public final short insertRecord(CalendarDate date, short subjectCode, int amount, short accountId, short postingRecordId, String remark) {
        this.date = date;
        this.subjectCode = subjectCode;
        this.amount = amount;
        this.accountId = accountId;
        this.remark = remark;
        this.postingRecordId = postingRecordId;
        this.updateIndex();
        MonthReport mrep = new MonthReport(date);
        mrep.setValueAndSave(subjectCode, amount);
        YearReport yrep = new YearReport(date);
        yrep.addAmount(subjectCode, amount);
        return this.recordId;
    }

    /**
     * On the account side, codes below 275 take money out after a balance check and get a type-1
     * Transfer; codes 275 and above add money and get a type-2 Transfer. With accountId 0 neither
     * happens and postingRecordId stays 0.
     */
    public final String insert(CalendarDate date, short subjectCode, int amount, short accountId, String remark) {
        System.out.println(" in insert() ");
        if (amount <= 0) {
            return " 金额输入错误！";
        }
        if (subjectCode < 19) {
            return "  该科目不能直接记账！！!";
        }
        // The fields are set before the balance check, so a refused insert leaves this object
        // holding the new values although nothing is stored.
        this.date = date;
        this.subjectCode = subjectCode;
        this.amount = amount;
        this.accountId = accountId;
        this.remark = remark;
        this.postingRecordId = 0;
        if (accountId > 0) {
            Account account = new Account(accountId);
            if (subjectCode < 275) {
                if (account.isShortOf(amount)) {
                    return " 账户余额不足!";
                }
                account.setBalance(account.getBalance() - amount);
            } else {
                account.setBalance(account.getBalance() + amount);
            }
            account.persist();
            Transfer tx = new Transfer();
            if (subjectCode < 275) {
                this.postingRecordId = tx.insert(date, (byte) 1, amount, accountId, accountId);
            } else {
                this.postingRecordId = tx.insert(date, (byte) 2, amount, accountId, accountId);
            }
        }
        MonthReport mrep = new MonthReport(date);
        mrep.setValueAndSave(subjectCode, amount);
        YearReport yrep = new YearReport(date);
        yrep.addAmount(subjectCode, amount);
        // Runs last so that the record updateIndex writes already holds the Transfer id.
        this.updateIndex();
        return "  操作成功完成!";
    }

    /**
     * Overwrites the record at recordId, so the entry needs an id from updateIndex or load first.
     */
    public final void save() {
        DatabaseBackup.setRecordInStore("audit", this.recordId, this.serialize());
    }

    /**
     * Layout: date at 0, subject at 2, amount at 4 (4 bytes), account at 8, Transfer id at 10,
     * remark from 12; load reads the remark back as 40 bytes. A null remark is replaced by the
     * empty string on the object itself.
     */
    private byte[] serialize() {
        if (this.remark == null) {
            this.remark = "";
        }
        byte[] record = new byte[52];
        ValueCodec.writeShortValued(this.date, record, 0);
        ValueCodec.writeShortAt(this.subjectCode, record, 2);
        ValueCodec.writeInt(this.amount, record, 4);
        ValueCodec.writeShortAt(this.accountId, record, 8);
        ValueCodec.writeShortAt(this.postingRecordId, record, 10);
        ValueCodec.writeString(this.remark, record, 12);
        return record;
    }

    public final void load(int recordId) {
        byte[] buff = DatabaseBackup.getRecordFromStore("audit", recordId);
        this.recordId = (short) recordId;
        // Fields are read from the same offsets that serialize writes.
        this.date = new CalendarDate((short) ValueCodec.readLong(buff, 0, 2));
        this.subjectCode = (short) ValueCodec.readLong(buff, 2, 2);
        this.amount = (int) ValueCodec.readLong(buff, 4, 4);
        this.accountId = (short) ValueCodec.readLong(buff, 8, 2);
        this.postingRecordId = (short) ValueCodec.readLong(buff, 10, 2);
        this.remark = ValueCodec.readStringLength(buff, 12, 40);
        // Map old subject codes to their current values and store the record again
        if (this.subjectCode > 290) {
            if (this.subjectCode == 306) {
                this.subjectCode = 291;
            } else if (this.subjectCode == 307) {
                this.subjectCode = 292;
            } else if (this.subjectCode == 308) {
                this.subjectCode = 293;
            } else if (this.subjectCode == 309) {
                this.subjectCode = 295;
            } else if (this.subjectCode == 310) {
                this.subjectCode = 294;
            } else if (this.subjectCode == 317) {
                this.subjectCode = 271;
            } else if (this.subjectCode == 318) {
                this.subjectCode = 274;
            } else if (this.subjectCode == 319) {
                this.subjectCode = 270;
            }
            else if (this.subjectCode == 320) {
                this.subjectCode = 272;
            }
            else if (this.subjectCode == 321) {
                this.subjectCode = 269;
            }
            else if (this.subjectCode == 322) {
                this.subjectCode = 273;
            }
            // Runs for every code above 290, including codes left as they are, such as 291 to 295.
            // A stored 309, for example, is loaded and rewritten as 295.
            this.save();
        }
    }

    /**
     * One list row: the date, the subject name and the formatted amount, matching columnHeader.
     */
    public final String toString() {
        StringBuffer rec = new StringBuffer();
        rec.append(this.date.toSpacedString()).append("  ");
        rec.append(CbcCipher.getMainName(this.subjectCode)).append("  ");
        rec.append(ValueCodec.formatCents(this.amount));
        return rec.toString();
    }

    // Index entries are 6 bytes each: subject code, packed date, record id; kept sorted by date, newest first
    private void updateIndex() {
        // The record is read in at offset 6, which leaves slot 0 free so that entries dated later
        // than the new one can each move up a slot. That extra slot is why the buffer holds
        // maxAmount + 1 entries.
        byte[] buff = new byte[6 * (AppState.model.maxAmount + 1)];
        int len = DatabaseBackup.readRecord("index", 9, buff, 6);
        int written = 0;
        // Below capacity, the first id on the free list in index record 10 is popped and reused;
        // if the list is empty, a new audit record is appended.
        if (len / 6 < AppState.model.maxAmount) {
            byte[] recycle = DatabaseBackup.getRecordFromStore("index", 10);
            if (recycle != null && recycle.length >= 2) {
                int freeId = (int) ValueCodec.readLong(recycle, 0, 2);
                DatabaseBackup.setRecordRange("index", 10, recycle, 2, recycle.length - 2);
                DatabaseBackup.setRecordInStore("audit", freeId, serialize());
                this.recordId = (short) freeId;
            } else {
                this.recordId = (short) DatabaseBackup.appendRecord("audit", serialize());
            }
        } else {
            // Index is full: reuse the record of the oldest entry
            written = 1;
            // The last index entry is the oldest. Its record id is taken, its slot is marked -1 so
            // the scan below stops there, and its audit record is overwritten with this entry.
            this.recordId = (short) ValueCodec.readLong(buff, len + 4, 2);
            buff[len] = -1;
            this.save();
        }
        short iDate;
        int i = 0;
        int iPacked = date.toPacked();
        // Each entry dated later than the new one moves up a slot. The scan stops at the first
        // entry not later, at the -1 marker or at the end of the buffer, and the new entry goes
        // into the slot just freed. For example, entries packed 9, 7, 3 with a new 5: 9 and 7 move
        // up, the scan stops at 3, and the result is 9, 7, 5, 3.
        while ((i += 6) < buff.length) {
            if (buff[i] == -1) {
                break;
            }
            iDate = (short) ValueCodec.readLong(buff, i + 2, 2);
            if (new CalendarDate(iDate).toPacked() > iPacked) {
                for (int k = 0; k < 6; k++) {
                    buff[i - 6 + k] = buff[i + k];
                }
            }
            else {
                break;
            }
        }
        i -= 6;
        ValueCodec.writeShortAt(this.subjectCode, buff, i);
        ValueCodec.writeShortValued(date, buff, i + 2);
        ValueCodec.writeShortAt(this.recordId, buff, i + 4);
        // Below capacity, one more slot is stored; when full, the count stays at maxAmount and the
        // oldest entry falls off the end.
        if (written == 1) {
            DatabaseBackup.setRecordRange("index", 9, buff, 0, len);
        } else if (written == 0) {
            DatabaseBackup.setRecordRange("index", 9, buff, 0, len + 6);
        }
    }

    /**
     * Moves this entry's index entry to fit a new date and subject. The new entry is placed as in
     * updateIndex, and the old one, found by record id, is removed by shifting later entries up,
     * so the count stays the same. For example, dates 9, 7, 5, 3 with 5 changed to 8: 9 moves to
     * slot 0, 8 is written over the leftover copy of 9, and removing the old 5 gives 9, 8, 7, 3.
     */
    private void insertIndex(CalendarDate date, short subjectCode) {
        byte[] indexRecord = new byte[6 * (AppState.model.maxAmount + 1)];
        int i;
        int iPacked;
        int j;
        short iDate;
        int len = DatabaseBackup.readRecord("index", 9, indexRecord, 6);
        // With no entries there is nothing to reorder.
        if (len / 6 < 1) {
            return;
        }
        i = 6;
        iPacked = date.toPacked();
        while (i < len + 6) {
            iDate = (short) ValueCodec.readLong(indexRecord, i + 2, 2);
            if (new CalendarDate(iDate).toPacked() > iPacked) {
                for (int k = 0; k < 6; k++) {
                    indexRecord[i - 6 + k] = indexRecord[i + k];
                }
                i += 6;
            }
            else {
                break;
            }
        }
        // The search starts at slot 0, so it also finds the old entry if the scan above moved it
        // up a slot.
        j = 0;
        while (j < len + 6) {
            if ((short) ValueCodec.readLong(indexRecord, j + 4, 2) == this.recordId) {
                break;
            }
            j += 6;
        }
        i -= 6;
        ValueCodec.writeShortAt(subjectCode, indexRecord, i);
        ValueCodec.writeShortValued(date, indexRecord, i + 2);
        ValueCodec.writeShortAt(this.recordId, indexRecord, i + 4);
        for (; j < len; j += 6) {
            for (int k = 0; k < 6; k++) {
                indexRecord[j + k] = indexRecord[j + 6 + k];
            }
        }
        // Writes len bytes, since one entry was added and one removed.
        DatabaseBackup.setRecordRange("index", 9, indexRecord, 0, len);
    }

    /**
     * Removes each index entry holding this record id by shifting later entries up, then stores
     * the index one entry shorter.
     */
    private void removeIndex() {
        byte[] buff = DatabaseBackup.getRecordFromStore("index", 9);
        for (int i = 0; i < buff.length / 6; i++) {
            if (ValueCodec.readLong(buff, i * 6 + 4, 2) == this.recordId) {
                for (int k = i; k < buff.length / 6 - 1; k++) {
                    for (int j = 0; j < 6; j++) {
                        buff[k * 6 + j] = buff[(k * 6) + 6 + j];
                    }
                }
            }
        }
        DatabaseBackup.setRecordRange("index", 9, buff, 0, buff.length - 6);
        // Remember the freed record id for reuse
        byte[] recycle = new byte[DatabaseBackup.getRecordSize2("index", 10) + 2];
        int length = DatabaseBackup.readRecord("index", 10, recycle, 2);
        if (length == 1) {
            length = 0;
        }
        ValueCodec.writeShortAt(this.recordId, recycle, 0);
        DatabaseBackup.setRecordRange("index", 10, recycle, 0, length + 2);
    }

    /**
     * Creates the audit record store and closes it straight away.
     */
    public static void createStore() {
        System.out.println("创建流水....");
        RecordStore rs = DatabaseBackup.createStore("audit");
        DatabaseBackup.closeStore(rs);
    }

    public final String getRemark() {
        return remark;
    }

    public final CalendarDate getDate() {
        return date;
    }

    public final short getRecordId() {
        return recordId;
    }

    public final short getSubjectCode() {
        return subjectCode;
    }

    public final int getAmount() {
        return amount;
    }

    public final short getAccountId() {
        return accountId;
    }

    public final short getPostingRecordId() {
        return postingRecordId;
    }

    /**
     * Changes only the in-memory code; nothing is stored until save or an update.
     */
    public final void setSubjectCode(short subjectCode) {
        this.subjectCode = subjectCode;
    }
}
