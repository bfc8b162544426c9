/*
 * Stores loan entries as 13-byte records in the "creditaudit" store and keeps a date index of them
 * in "index" record 38, with "index" record 39 as a list of freed record ids. saveRecord writes
 * the fields and inserts a (date, id) entry into the index. The index is kept in descending date
 * order and capped at AppState.model.sessionCount entries; when full, the oldest entry's record is
 * reused. applyRecord takes an entry back out: by its type it adjusts the linked CreditRecord, the
 * Account given by cardId and the year and month reports, then settles, reverses or deletes the
 * linked item. Finally it removes the entry from the index and frees its id.
 */
package finance.ledger;

import finance.state.AppState;
import finance.util.CalendarDate;
import finance.util.DatabaseBackup;
import finance.util.ValueCodec;
import javax.microedition.rms.RecordStore;

public final class LoanRecord
{

    /**
     * 2 date + 2 account + 2 card + 4 amount + 2 item + 1 type = 13 bytes.
     */
    private static final byte REC_SIZE = 13;

    private CalendarDate date = null;
    private short accountId = 0;
    private short cardId = (short) 0;
    private int amount = 0;
    private short itemId = 0;
    private byte type = 0;

    private short recordId = (short) 0;

    private static final byte TYPE_NONE = 0;
    private static final byte TYPE_LND = 1;
    private static final byte TYPE_BRW = 2;
    private static final byte TYPE_DEB = 3;
    private static final byte TYPE_MDB = 4;
    private static final byte TYPE_PLND = 5;
    private static final byte TYPE_PBRW = 6;
    private static final byte TYPE_PDEB = 7;
    private static final byte TYPE_ELND = 8;
    private static final byte TYPE_EBRW = 9;
    private static final byte TYPE_EDEB = 10;
    private static final byte TYPE_PEBRW = 11;
    private static final byte TYPE_PELND = 12;
    private static final byte TYPE_PEDEB = 13;

    private static String[] typeNames = new String[14];

    static
    {
        typeNames[TYPE_NONE] = "无此科目";
        typeNames[TYPE_LND] = "借出";
        typeNames[TYPE_BRW] = "借入";
        typeNames[TYPE_DEB] = "贷款";
        typeNames[TYPE_MDB] = "按揭贷款";

        typeNames[TYPE_PLND] = "还借款";
        typeNames[TYPE_PBRW] = "收欠款";
        typeNames[TYPE_PDEB] = "还贷款";

        typeNames[TYPE_ELND] = "借入核销";
        typeNames[TYPE_EBRW] = "借出核销";
        typeNames[TYPE_EDEB] = "贷款核销";

        typeNames[TYPE_PEBRW] = "借入付息";
        typeNames[TYPE_PELND] = "借出收息";
        typeNames[TYPE_PEDEB] = "贷款付息";
    }

    public static String headerLabels = " 时间  科目  金额 ";

    public LoanRecord()
    {
    }

    public LoanRecord(short recordId)
    {
        load(recordId);
    }

    /**
     * Stores the entry, files it in the date index and returns a success message. The record id
     * comes from the evicted oldest entry when the index already holds sessionCount entries.
     * Otherwise it comes from the free list in index record 39, or failing that from a newly
     * appended record.
     */
    public final String saveRecord(int amount, byte type, short accountId,
            short cardId, short itemId, CalendarDate date)
    {
        this.date = date;
        this.accountId = accountId;
        this.cardId = cardId;
        this.amount = amount;
        this.itemId = itemId;
        this.type = type;
        // index record 38 holds 4-byte entries (date, record id), read in
        // after one free slot at the front
        byte[] recData = new byte[(AppState.model.sessionCount * 4) + 4];

        int numR = 0;
        // numR is the byte count read, so there are numR / 4 entries, placed from offset 4.
        if ((numR = DatabaseBackup.readRecord("index", 38,
                recData, 4)) / 4 >= AppState.model.sessionCount)
        {
            // list is full: reuse the record of the last entry
            this.recordId = (short) ValueCodec.readLong(recData, numR + 2, 2);
            // A -1 in the first byte of that entry stops the shifting loop there, so the evicted
            // entry is overwritten or left outside the written range.
            recData[numR] = -1;
            saveAudit();

        }
        else
        {
            // index record 39 holds the ids of freed records
            byte[] idxRecords = DatabaseBackup.getRecordFromStore("index",
                    39);
            if (idxRecords != null)
            {
                // Ids in this list are 2 bytes each; the first one is taken and the rest are
                // written back from offset 2.
                int tmp = (int) ValueCodec.readLong(idxRecords, 0, 2);
                DatabaseBackup.setRecordRange("index", 39,
                        idxRecords, 2, idxRecords.length - 2);
                DatabaseBackup.setRecordInStore("creditaudit", tmp, toBytes());
                this.recordId = (short) tmp;

            }
            else
            {
                this.recordId = (short) DatabaseBackup.appendRecord(
                        "creditaudit", toBytes());

            }

        }

        // shift newer entries one slot forward to find the insert position
        int t = date.toPacked();
        int i = 0;
        while (true)
        {
            i += 4;
            if (i >= recData.length || recData[i] == -1
                    || new CalendarDate((short) ValueCodec.readLong(recData, i, 2))
                            .toPacked() <= t)
            {
                break;
            }
            for (int z = 0; z < 4; z++)
            {
                recData[i - 4 + z] = recData[i + z];
            }
        }
        i -= 4;

        ValueCodec.writeShortValued(this.date, recData, i);
        ValueCodec.writeShortAt(this.recordId, recData, i + 2);

        // A full list keeps length numR, so the oldest entry drops out; otherwise the record grows
        // by one 4-byte entry.
        if (numR / 4 >= AppState.model.sessionCount)
            DatabaseBackup.setRecordRange("index", 38,
                    recData, 0, numR);
        else
            DatabaseBackup.setRecordRange("index", 38,
                    recData, 0, numR + 4);
        return "  操作成功完成!";
    }

    /**
     * Reverses this entry against its credit record, funds account and reports, then unlinks it
     * from the date index and frees its record id. The CreditRecord is found by accountId. Each
     * error message is returned before anything is written. For a type that matches no case, only
     * the steps after the switch run.
     */
    public final String applyRecord()
    {
        CreditRecord rec = new CreditRecord(this.accountId);
        boolean isIgnore = false;
        // A credit record already at zero is put back into its index before it is saved.
        if (rec.getAmount() == 0)
            isIgnore = true;
        Account mac = null;
        if (this.cardId > 0)
            mac = new Account(this.cardId);
        switch (this.type)
        {
        case TYPE_LND:
            // The outstanding amount must cover the entry. The account is credited, and the credit
            // record is closed when the entry equals its whole amount, otherwise reduced; for
            // example, 500 outstanding and an entry of 200 leave 300.
            if (rec.getAmount() < this.amount)
                return "借出余额不足,可能已经部分收回!";
            mac.setBalance(mac.getBalance() + this.amount);
            mac.persist();
            if (rec.getAmount() == this.amount)
                rec.closeRecord();
            else
                rec.setAmount(rec.getAmount() - this.amount);
            new YearReport(this.date).addAmount((short) 305, -this.amount);
            new MonthReport(this.date).setValueAndSave((short) 305, -this.amount);
            break;
        case TYPE_BRW:
            if (rec.getAmount() < this.amount)
                return "借入余额不足,可能已经部分还款!";
            // For BRW, DEB and MDB, the account must also be able to pay the amount out before
            // anything changes.
            if (mac.isShortOf(this.amount))
                return "资金账户余额不足!";
            mac.setBalance(mac.getBalance() - this.amount);
            mac.persist();
            if (rec.getAmount() == this.amount)
                rec.closeRecord();
            else
                rec.setAmount(rec.getAmount() - this.amount);
            new YearReport(this.date).addAmount((short) 306, -this.amount);
            new MonthReport(this.date).setValueAndSave((short) 306, -this.amount);
            break;
        case TYPE_DEB:
            if (rec.getAmount() < this.amount)
                return "贷款余额不足,可能已经部分还款!";
            if (mac.isShortOf(this.amount))
                return "资金账户余额不足!";
            mac.setBalance(mac.getBalance() - this.amount);
            mac.persist();
            if (rec.getAmount() == this.amount)
                rec.closeRecord();
            else
                rec.setAmount(rec.getAmount() - this.amount);
            new YearReport(this.date).addAmount((short) 306, -this.amount);
            new MonthReport(this.date).setValueAndSave((short) 306, -this.amount);
            break;
        case TYPE_MDB:
            if (rec.getAmount() < this.amount)
                return "按揭贷款余额不足,可能已经部分还款!";
            if (mac.isShortOf(this.amount))
                return "资金账户余额不足!";
            mac.setBalance(mac.getBalance() - this.amount);
            mac.persist();
            // Unlike the other loan types, a mortgage credit is closed whatever amount it still
            // holds after the check.
            rec.closeRecord();
            new YearReport(this.date).addAmount((short) 306, -this.amount);
            new MonthReport(this.date).setValueAndSave((short) 306, -this.amount);
            break;
        // Repayment types add the amount back to the credit record's outstanding amount instead of
        // checking it.
        case TYPE_PLND:
            mac.setBalance(mac.getBalance() + this.amount);
            mac.persist();
            rec.setAmount(rec.getAmount() + this.amount);
            new YearReport(this.date).addAmount((short) 307, -this.amount);
            new MonthReport(this.date).setValueAndSave((short) 307, -this.amount);
            break;
        case TYPE_PBRW:
            if (mac.isShortOf(this.amount))
                return "资金账户余额不足!";
            mac.setBalance(mac.getBalance() - this.amount);
            mac.persist();
            rec.setAmount(rec.getAmount() + this.amount);
            new YearReport(this.date).addAmount((short) 304, -this.amount);
            new MonthReport(this.date).setValueAndSave((short) 304, -this.amount);
            break;
        case TYPE_PDEB:
            // The credit record's own type decides the handling. A BRW credit gets the account
            // credited. A DEB or MDB credit has its linked item settled and its account left
            // alone. Any other credit type only touches the reports.
            if (rec.getType() == TYPE_BRW)
            {
                mac.setBalance(mac.getBalance() + this.amount);
                mac.persist();
                rec.setAmount(rec.getAmount() + this.amount);
            }
            else if (rec.getType() == TYPE_DEB
                    || rec.getType() == TYPE_MDB)
            {
                (new AuditEntry(this.itemId)).settle();
                // Clearing the item id keeps it from being passed to Transfer.deleteRecord below.
                this.itemId = 0;
                rec.setAmount(rec.getAmount() + this.amount);
            }
            new YearReport(this.date).addAmount((short) 307, -this.amount);
            new MonthReport(this.date).setValueAndSave((short) 307, -this.amount);
            break;
        case TYPE_ELND:
        case TYPE_EBRW:
        case TYPE_EDEB:
            // A write-off entry has no account and no transfer, so only reports and index roll back.
            (new AuditEntry(this.itemId)).reverse();
            this.itemId = 0;
            rec.setAmount(rec.getAmount() + this.amount);
            break;
        case TYPE_PELND:
            // Only PELND checks the balance, then shares the settle step with the two interest
            // types below.
            if (mac.isShortOf(this.amount))
                return "资金账户余额不足！";
            // falls through
        case TYPE_PEBRW:
        case TYPE_PEDEB:
            (new AuditEntry(this.itemId)).settle();
            this.itemId = 0;
            break;
        }
        // A positive item id reaching here was not settled or reversed by any case, so its
        // transfer is deleted.
        if (this.itemId > 0)
            Transfer.deleteRecord(this.itemId);

        if (isIgnore)
            rec.removeFromIndex();
        rec.saveRecord();

        // drop this record's entry from the date index
        byte[] recData = DatabaseBackup.getRecordFromStore("index",
                38);
        // Entries are 4 bytes with the record id at offset 2. The match is removed by shifting
        // later entries left, and the record is rewritten 4 bytes shorter.
        for (int i = 0; i < recData.length / 4; i++)
        {
            if (ValueCodec.readLong(recData, (i << 2) + 2, 2) != this.recordId)
                continue;
            for (int j = i; j < recData.length / 4 - 1; j++)
            {
                for (int k = 0; k < 4; k++)
                    recData[(j << 2) + k] = recData[(j << 2) + 4 + k];
            }
            break;
        }
        DatabaseBackup.setRecordRange("index", 38, recData, 0,
                recData.length - 4);

        // put the id at the front of the free list
        byte[] idxRecords = new byte[2
                + DatabaseBackup.getRecordSize2("index",
                        39)];
        int idxRec = DatabaseBackup.readRecord("index",
                39, idxRecords, 2);

        ValueCodec.writeShortAt(recordId, idxRecords, 0);
        DatabaseBackup.setRecordRange("index", 39,
                idxRecords, 0, idxRec + 2);

        return "  操作成功完成!";
    }

    /**
     * Overwrites the record at recordId with the current fields; saveRecord uses it when reusing
     * an evicted record.
     */
    public final void saveAudit()
    {
        DatabaseBackup
                .setRecordInStore("creditaudit", this.recordId, toBytes());
    }

    /**
     * Layout: date at 0, account at 2, card at 4, 4-byte amount at 6, item at 10 and type at 12,
     * matching the offsets load reads.
     */
    private byte[] toBytes()
    {
        byte[] bytes = new byte[REC_SIZE];
        ValueCodec.writeShortValued(this.date, bytes, 0);
        ValueCodec.writeShortAt(this.accountId, bytes, 2);
        ValueCodec.writeShortAt(this.cardId, bytes, 4);
        ValueCodec.writeInt(this.amount, bytes, 6);
        ValueCodec.writeShortAt(this.itemId, bytes, 10);
        bytes[12] = this.type;
        return bytes;
    }

    public final void load(int recordId)
    {
        byte[] data = DatabaseBackup.getRecordFromStore("creditaudit", recordId);
        this.recordId = (short) recordId;
        this.date = new CalendarDate((short) ValueCodec.readLong(data, 0, 2));
        this.accountId = (short) ValueCodec.readLong(data, 2, 2);
        this.cardId = (short) ValueCodec.readLong(data, 4, 2);
        this.amount = (int) ValueCodec.readLong(data, 6, 4);
        this.itemId = (short) ValueCodec.readLong(data, 10, 2);
        this.type = data[12];
    }

    public final String toString()
    {
        return this.date.toSpacedString() + "  " + typeNames[this.type] + "  "
                + ValueCodec.formatCents(this.amount);
    }

    public static void createTable()
    {
        System.out.println("创建借贷流水....");
        RecordStore rs = DatabaseBackup.createStore("creditaudit");
        DatabaseBackup.closeStore(rs);
    }

    public final CalendarDate getDate()
    {
        return date;
    }

    public final short getAccountId()
    {
        return accountId;
    }

    public final short getCardId()
    {
        return cardId;
    }

    public final int getAmount()
    {
        return amount;
    }

    public final String getTypeName()
    {
        return typeNames[this.type];
    }

    public final byte getType()
    {
        return type;
    }

    /**
     * Changes the type only in memory; it reaches the store through saveAudit or saveRecord.
     */
    public final void setType(byte type)
    {
        this.type = type;
    }

    public final short getRecordId()
    {
        return this.recordId;
    }
}
