/*
 * Keeps dated financial reminders (memos). Each memo is a record in the "memo" store plus a 5-byte
 * entry (type byte, packed date, record id) in record 40 of the "index" store, and that entry list
 * is kept sorted by date. Static factory and find-or-create methods take a memo's type, date and
 * amount from an account, loan, insurance policy or bond, then save a new record or rewrite the
 * one found by type and source id. saveToStore adds entries in date order, reusing ids from the
 * free list in record 41; rewriteIndex moves an entry after its date changes; delete and
 * rollForward remove entries and put their ids back on that list. Instances are mutable and are
 * loaded, changed and rewritten in place.
 */
package finance.ledger;

import finance.state.AppState;
import finance.util.CalendarDate;
import finance.util.DatabaseBackup;
import finance.util.ValueCodec;

public final class Memo {
    /**
     * Id of this memo in the "memo" store, set by saveToStore or loadRecord; 0 means the memo was
     * never stored, and delete then does nothing.
     */
    private short recordId = 0;
    private CalendarDate date = null;
    /**
     * Memo kind, 0 to 13 as named by getTypeName; it is also copied into the first byte of the
     * memo's index entry.
     */
    private byte type = 0;
    /**
     * Record id of the account, policy, loan or bond this memo belongs to; lookups match on it
     * together with type.
     */
    private short sourceId = 0;
    private int amount = 0;
    private short period = 0;
    /**
     * Package-visible so the factory methods can set it before saveSimple, which leaves it alone.
     * The factories set 1 when payment goes through a card or account rather than id 1; for types
     * 10 to 12, getDescription shows the account only when it is 1.
     */
    byte flag = 0;
    private String note = null;
    
    public Memo() {
        super();
        recordId = 0;
        date = null;
        type = 0;
        sourceId = 0;
        amount = 0;
        period = 0;
        flag = 0;
        note = null;
    }
    
    /**
     * Fills every field from the stored record with this id; findBySourceId and deleteBySource
     * build one of these for each index entry they check.
     */
    public Memo(short id) {
        super();
        recordId = 0;
        date = null;
        type = 0;
        sourceId = 0;
        amount = 0;
        period = 0;
        flag = 0;
        note = null;
        loadRecord(id);
    }
    
    /**
     * Stores a new memo. An empty or null note becomes a single space, and the limit message or
     * exception text from saveToStore is passed back unchanged.
     */
    public final String save(CalendarDate newDate, byte newType, int newAmount, short newSourceId, short newPeriod, byte newFlag, String newNote) {
        String result;
        if (newNote == null || newNote.length() == 0) {
            newNote = " ";
        }
        date = newDate;
        type = newType;
        sourceId = newSourceId;
        amount = newAmount;
        period = newPeriod;
        flag = newFlag;
        note = newNote;
        if (!(result = saveToStore()).equals("  操作成功完成!")) {
            return result;
        } else {
            System.out.println(" insert res: " + result);
            return "  操作成功完成!";
        }
    }
    
    /**
     * Same as save but leaves period and flag as they are, so a flag set by a factory survives and
     * period stays 0 on a fresh Memo.
     */
    private String saveSimple(CalendarDate newDate, byte newType, int newAmount, short newSourceId, String newNote) {
        String result;
        if (newNote == null || newNote.length() == 0) {
            newNote = " ";
        }
        date = newDate;
        type = newType;
        sourceId = newSourceId;
        amount = newAmount;
        note = newNote;
        if (!(result = saveToStore()).equals("  操作成功完成!")) {
            return result;
        } else {
            System.out.println(" insert res: " + result);
            return "  操作成功完成!";
        }
    }
    
    /**
     * Creates and stores a type 3 card repayment memo. The amount is the negated pending value, so
     * a pending of -1200 is stored as 1200.
     */
    public static Memo fromCreditCard(Account account) {
        Memo memo = new Memo();
        
        if (account.getLinkedCard() > (short) 1) {
            memo.flag = 1;
        }
        
        CalendarDate dueDate = CalendarDate.ofDayAfterToday((int) account.getCardType());
        int dueAmount = -account.getPending();
        
        memo.saveSimple(dueDate, (byte) 3, dueAmount, account.getRecordId(), "信用卡还款");
        
        return memo;
    }
    
    
    /**
     * Differs from refreshCreditCard only in taking the date from ofDayNextMonth. When no memo
     * exists yet, findOrCreateCreditCard first saves one and updateWith then rewrites it.
     */
    public static void applyCreditCardRepayment(Account account) {
        Memo memo = findOrCreateCreditCard(account);
        CalendarDate dueDate = CalendarDate.ofDayNextMonth((int) account.getCardType());
        int dueAmount = -account.getPending();
        memo.updateWith(dueDate, dueAmount, memo.flag);
    }
    
    
    /**
     * Like refreshCreditCard but replaces the stored flag with newFlag.
     */
    public static void updateCreditCard(Account account, byte newFlag) {
        Memo memo = findOrCreateCreditCard(account);
        CalendarDate dueDate = CalendarDate.ofDayAfterToday((int) account.getCardType());
        int dueAmount = -account.getPending();
        memo.updateWith(dueDate, dueAmount, newFlag);
    }
    
    public static void refreshCreditCard(Account account) {
        Memo memo = findOrCreateCreditCard(account);
        CalendarDate dueDate = CalendarDate.ofDayAfterToday((int) account.getCardType());
        int dueAmount = -account.getPending();
        memo.updateWith(dueDate, dueAmount, memo.flag);
    }
    
    /**
     * Stores a type 0 memo dated at the account's due date, for its balance.
     */
    public static Memo fromFixedDeposit(Account account) {
        Memo memo;
        (memo = new Memo()).saveSimple(account.getDueDate(), (byte) 0, account.getBalance(), account.getRecordId(), "定期到期");
        return memo;
    }
    
    
    /**
     * When the memo is created here, setDateAmount writes the same date and balance a second time.
     */
    public static void settleFixedDeposit(Account account) {
        Memo memo;
        if ((memo = findBySourceId((byte) 0, account.getRecordId())) == null) {
            memo = fromFixedDeposit(account);
        }
        memo.setDateAmount(account.getDueDate(), account.getBalance());
    }
    
    
    /**
     * Saves the same instance twice. Each saveSimple call stores a new record and index entry, so
     * two memos result (type 1 due tomorrow for the principal, type 2 at the due date for the
     * balance), and the instance is left holding the type 2 record id.
     */
    public static void createZeroCoupon(Account account) {
        Memo memo;
        (memo = new Memo()).saveSimple(CalendarDate.tomorrow(), (byte) 1, account.getPrincipal(), account.getRecordId(), "零整存款");
        memo.saveSimple(account.getDueDate(), (byte) 2, account.getBalance(), account.getRecordId(), "零整到期");
    }
    
    public static void updateZeroCoupon(Account account) {
        Memo memo = findOrCreateZeroCoupon(account);
        // Keeps the deposit memo's own date and refreshes only its amount.
        memo.setDateAmount(memo.date, account.getPrincipal());
        Memo maturity;
        // The maturity memo is created if missing, or else moved to the current due date and
        // balance.
        if ((maturity = findBySourceId((byte) 2, account.getRecordId())) == null) {
            (maturity = new Memo()).saveSimple(account.getDueDate(), (byte) 2, account.getBalance(), account.getRecordId(), "零整到期");
        } else {
            maturity.setDateAmount(account.getDueDate(), account.getBalance());
        }
    }
    
    public static void addZeroCouponDeposit(Account account) {
        Memo memo;
        (memo = findOrCreateZeroCoupon(account)).setDateAmount(CalendarDate.tomorrow(), account.getPrincipal());
    }
    
    /**
     * Type 9 memo. The flag (auto repayment) is 1 when the repayment account is a card, not cash (id 1).
     */
    public static Memo fromLoan(CreditRecord loan) {
        Memo memo = new Memo();
        
        if (loan.getCardId() > (short) 1) {
            memo.flag = 1;
        }
        
        // The day comes from the loan account's day setting and the amount from currentInterest().
        CalendarDate dueDate = CalendarDate.ofDayAfterToday((int) loan.getAccount().getDay());
        int dueAmount = loan.currentInterest();
        
        memo.saveSimple(dueDate, (byte) 9, dueAmount, loan.getRecordId(), "按揭还款");
        
        return memo;
    }
    
    public static Memo fromInsurance(InsurancePolicy policy) {
        // A payment mode of 0 yields no memo, and findOrCreateInsurance passes this null on to its
        // caller.
        if (policy.getPaymentMode() == 0) {
            return null;
        } else {
            Memo memo = new Memo();
            
            // The auto-payment flag needs both status 1 and an account type above 1.
            if (policy.getStatus() == 1 && policy.getAccountType() > (short) 1) {
                memo.flag = 1;
            }
            
            CalendarDate dueDate = CalendarDate.fromRule(policy);
            int dueAmount = policy.getPremiumPaid();
            
            memo.saveSimple(dueDate, (byte) 5, dueAmount, policy.getRecordId(), "保险缴费");
            
            return memo;
        }
    }
    
    public static void applyInsurance(InsurancePolicy policy) {
        // Returns early so a null memo from findOrCreateInsurance is never updated.
        if (policy.getPaymentMode() == 0) {
            return;
        } else {
            Memo memo = findOrCreateInsurance(policy);
            
            CalendarDate dueDate = CalendarDate.fromRule(policy);
            int dueAmount = policy.getPremiumPaid();
            
            memo.updateWith(dueDate, dueAmount, memo.flag);
        }
    }
    
    /**
     * Stores a type 4 memo for the bond count, dated term months after today on the issue date's
     * day.
     */
    public static Memo fromBond(BondAccount bond) {
        Memo memo = new Memo();
        CalendarDate maturity;
        (maturity = CalendarDate.today()).setYear((short) (maturity.getYear() + (maturity.getMonth() + bond.getTerm() - 1) / 12));
        maturity.setMonth((byte) ((maturity.getMonth() + bond.getTerm() - 1) % 12 + 1));
        maturity.setDay(bond.getIssueDate().getDay());
        memo.saveSimple(maturity, (byte) 4, bond.getCount(), bond.getBondId(), "债券到期");
        return memo;
    }
    
    /**
     * Overwrites all fields of an already stored memo and moves its index entry. Unlike save, it
     * keeps an empty note, and a null one is written as "" by toBytes.
     */
    public final String updateEntry(CalendarDate newDate, byte newType, int newAmount, short newSourceId, short newPeriod, byte newFlag, String newNote) {
        sourceId = newSourceId;
        period = newPeriod;
        flag = newFlag;
        date = newDate;
        type = newType;
        note = newNote;
        amount = newAmount;
        rewriteIndex();
        return "  操作成功完成!";
    }
    
    /**
     * Changes only flag, date and amount, then writes the record and moves its index entry.
     */
    public final String updateWith(CalendarDate newDate, int newAmount, byte newFlag) {
        flag = newFlag;
        date = newDate;
        amount = newAmount;
        rewriteIndex();
        return "  操作成功完成!";
    }
    
    private String setDateAmount(CalendarDate newDate, int newAmount) {
        date = newDate;
        amount = newAmount;
        rewriteIndex();
        return "  操作成功完成!";
    }
    
    /**
     * Removes this memo's index entry and puts its id at the front of the free list; the memo
     * record itself stays in the store until saveToStore reuses the id. Reports success even when
     * nothing was stored.
     */
    public final String delete() {
        if (recordId != 0) {
            
            Memo self = this;
            int freeLength = 0;
            byte[] index = DatabaseBackup.getRecordFromStore("index", (short) 40);
            
            // drop this memo's 5-byte entry from the index
            for (int entry = 0; entry < index.length / 5; ++entry) {
                // Bytes 3 and 4 of each 5-byte entry hold the record id. A match is closed up by
                // copying every later entry one slot left.
                if (ValueCodec.readLong(index, entry * 5 + 3, 2) == (long) self.recordId) {
                    for (int moved = entry; moved < index.length / 5 - 1; ++moved) {
                        for (int k = 0; k < 5; ++k) {
                            index[moved * 5 + k] = index[moved * 5 + 5 + k];
                        }
                    }
                }
            }
            
            // Writes the list one entry shorter.
            DatabaseBackup.setRecordRange("index", (short) 40, index, 0, index.length - 5);
            
            // put the record id in front of the free id list
            byte[] freeIds = new byte[DatabaseBackup.getRecordSize2("index", (short) 41) + 2];
            // The list is read into offset 2, leaving the first two bytes for this id, and a
            // result of 1 counts as an empty list. With free ids 7, 9 stored, deleting id 3 writes
            // 3, 7, 9.
            if ((freeLength = DatabaseBackup.readRecord("index", (short) 41, freeIds, 2)) == 1) {
                freeLength = 0;
            }
            
            
            ValueCodec.writeShortAt(self.recordId, freeIds, 0);
            
            DatabaseBackup.setRecordRange("index", (short) 41, freeIds, 0, freeLength + 2);
        }
        
        return "  操作成功完成!";
    }
    
    /**
     * Loads each memo of the given type in index order and deletes only the first whose source id
     * matches; it returns success whether or not one was found.
     */
    public static String deleteBySource(byte type, short sourceId) {
        byte[] indexData = DatabaseBackup.getRecordFromStore("index", (short) 40);
        if (indexData == null) {
            return "  操作成功完成!";
        }

        for (int i = 0; i < indexData.length; i += 5) {
            if (indexData[i] != type) continue;

            int recordRefId = (int) ValueCodec.readLong(indexData, i + 3, 2);
            Memo memo = new Memo((short) recordRefId);

            if (memo.sourceId == sourceId) {
                memo.delete();
                break;
            }
        }
        return "  操作成功完成!";
    }
    
    /**
     * When no type 3 memo exists for the account, fromCreditCard creates and saves one.
     */
    public static Memo findOrCreateCreditCard(Account account) {
        Memo memo;
        if ((memo = findBySourceId((byte) 3, account.getRecordId())) == null) {
            memo = fromCreditCard(account);
        }
        return memo;
    }
    
    
    public static Memo findOrCreateLoan(CreditRecord loan) {
        Memo memo;
        if ((memo = findBySourceId((byte) 9, loan.getRecordId())) == null) {
            memo = fromLoan(loan);
        }
        return memo;
    }
    
    private static Memo findOrCreateZeroCoupon(Account account) {
        Memo memo;
        if ((memo = findBySourceId((byte) 1, account.getRecordId())) == null) {
            (memo = new Memo()).saveSimple(CalendarDate.tomorrow(), (byte) 1, account.getPrincipal(), account.getRecordId(), "零整存款");
        }
        return memo;
    }
    
    /**
     * Can return null when the policy's payment mode is 0.
     */
    public static Memo findOrCreateInsurance(InsurancePolicy policy) {
        Memo memo;
        if ((memo = findBySourceId((byte) 5, policy.getRecordId())) == null) {
            memo = fromInsurance(policy);
        }
        return memo;
    }
    
    /**
     * Returns the first memo in date order whose type and source id match, or null. Each candidate
     * is read from the store. Because loadRecord turns a source id of 0 or below into 1, a search
     * for 1 also finds those records.
     */
    private static Memo findBySourceId(byte type, short sourceId) {
        byte[] indexData = DatabaseBackup.getRecordFromStore("index", (short) 40);
        if (indexData == null) {
            return null;
        }

        for (int i = 0; i < indexData.length; i += 5) {
            if (indexData[i] != type) continue;

            int recordRefId = (int) ValueCodec.readLong(indexData, i + 3, 2);
            Memo memo = new Memo((short) recordRefId);

            if (memo.sourceId == sourceId) {
                return memo;
            }
        }
        return null;
    }
    
    
    /**
     * Advances overdue monthly (11) and yearly (12) memos, then drops index entries dated more
     * than the shifted cutoff back. The loop walks the index as read before any rewriteIndex call.
     */
    public static void rollForward(CalendarDate today) {
        byte[] index;
        int entry;
        if ((index = DatabaseBackup.getRecordFromStore("index", (short) 40)) == null) {
            return;
        }
        else {
            Memo memo = new Memo();
            
            // move passed monthly and yearly memos to their next date
            for (entry = 0; entry < index.length / 5; ++entry) {
                // Entries are sorted by date, so the first entry not before today ends the scan.
                if (today.toPacked() <= ValueCodec.readLong(index, entry * 5 + 1, 2)) {
                    break;
                }
                
                if (index[entry * 5] == 11) {
                    // One Memo is reused, and loadRecord replaces all its fields for each entry.
                    memo.loadRecord((short) ValueCodec.readLong(index, entry * 5 + 3, 2));
                    // December rolls over to January of the next year; other months just add one.
                    if (memo.date.getMonth() == (byte) 12) {
                        memo.date.setYear((short) (memo.date.getYear() + 1));
                        memo.date.setMonth((byte) 1);
                    } else {
                        memo.date.setMonth((byte) (memo.date.getMonth() + 1));
                    }
                    memo.date.clampDayToMonth();
                    memo.rewriteIndex();
                } else if (index[entry * 5] == 12) {
                    memo.loadRecord((short) ValueCodec.readLong(index, entry * 5 + 3, 2));
                    memo.date.setYear((short) (memo.date.getYear() + 1));
                    memo.date.clampDayToMonth();
                    memo.rewriteIndex();
                }
            }
            
            // Read again because rewriteIndex has changed the stored list.
            byte[] remaining = DatabaseBackup.getRecordFromStore("index", (short) 40);
            // entries older than a week are dropped
            if (today.getDay() > (byte) 7) {
                // This changes the caller's today object in place, and only within its month: day
                // 10 becomes 3, and day 5 becomes 1.
                today.setDay((byte) (today.getDay() - 7));
            } else {
                today.setDay((byte) 1);
            }
            
            int cut = remaining.length;
            // cut becomes the byte offset of the first entry on or after the cutoff. If there is
            // none, it stays at the full length and every entry is dropped.
            for (entry = 0; entry < remaining.length / 5; ++entry) {
                if (today.toPacked() <= ValueCodec.readLong(remaining, entry * 5 + 1, 2)) {
                    cut = entry * 5;
                    break;
                }
            }
            
            // Keeps the entries from cut onward as the new index.
            DatabaseBackup.setRecordRange("index", (short) 40, remaining, cut, remaining.length - cut);
            int removed;
            if ((removed = cut / 5) <= 0) {
                return;
            } else {
                // append the ids of dropped entries, except notices, to the free id list
                byte[] freeIds = new byte[DatabaseBackup.getRecordSize2("index", (short) 41) + (removed << 1)];
                int freeLength;
                // Read at offset 0, so the dropped ids are added after the ones already listed,
                // unlike delete, which puts its id in front.
                if ((freeLength = DatabaseBackup.readRecord("index", (short) 41, freeIds, 0)) == 1) {
                    freeLength = 0;
                }
                
                int added = 0;
                
                for (entry = 0; entry < removed; ++entry) {
                    // Entries of type 13 are dropped without freeing their id. With a cutoff at
                    // day 3 and dropped entries (type 10, id 4) and (type 13, id 6), only id 4 is
                    // added.
                    if (remaining[entry * 5] != 13) {
                        freeIds[freeLength + (added << 1)] = remaining[entry * 5 + 3];
                        freeIds[freeLength + (added << 1) + 1] = remaining[entry * 5 + 4];
                        ++added;
                    }
                }
                
                DatabaseBackup.setRecordRange("index", (short) 41, freeIds, 0, freeLength + (added << 1));
                return;
            }
        }
    }
    
    /**
     * Stores the record under a reused or newly appended id, then adds its index entry in date
     * order. It returns the success text, a limit message when maxAudit entries already exist, or
     * the text of any exception.
     */
    private String saveToStore() {
        int position = 5 * AppState.model.maxAudit;
        
        try {
            byte[] index = new byte[position + 5];
            int indexLength;
            
            // Existing entries are read into offset 5, so slot 0 is free for the shift below.
            if ((indexLength = DatabaseBackup.readRecord("index", (short) 40, index, 5)) / 5 >= AppState.model.maxAudit) {
                return " 记录数达到上限！";
            } else {
                Memo self = this;
                
                int id;
                byte[] freeIds;
                if ((freeIds = DatabaseBackup.getRecordFromStore("index", (short) 41)) != null) {
                    // reuse the first freed record id
                    id = (int) ValueCodec.readLong(freeIds, 0, 2);
                    // The remaining ids are written back without the one taken.
                    DatabaseBackup.setRecordRange("index", (short) 41, freeIds, 2, freeIds.length - 2);
                    DatabaseBackup.setRecordInStore("memo", id, self.toBytes());
                } else {
                    id = DatabaseBackup.appendRecord("memo", self.toBytes());
                }
                
                // The id is kept in the memo so later rewriteIndex and delete calls can find its
                // entry.
                recordId = (short) id;
                position = 0;
                int packedDate = date.toPacked();
                
                // shift earlier entries down until the slot for this date is reached
                while (true) {
                    position += 5;
                    // Earlier entries move one slot left into the free slot, and the new entry
                    // goes in front of the first entry dated the same or later. With dates 3 and 8
                    // stored and a new date 5, date 3 moves to slot 0, the new entry fills slot 5,
                    // and the result is 3, 5, 8.
                    if (position > indexLength || new CalendarDate((short) ValueCodec.readLong(index, position + 1, 2)).toPacked() >= packedDate) {
                        position -= 5;
                        index[position] = type;
                        ValueCodec.writeShortValued(date, index, position + 1);
                        ValueCodec.writeShortAt(recordId, index, position + 3);
                        System.out.println("index .length= " + indexLength);
                        // Writes one entry more than was read.
                        DatabaseBackup.setRecordRange("index", (short) 40, index, 0, indexLength + 5);
                        return "  操作成功完成!";
                    }
                    
                    for (int k = 0; k < 5; ++k) {
                        index[position - 5 + k] = index[position + k];
                    }
                }
            }
        } catch (Exception e) {
            // The exception text becomes the returned result, and save passes it on.
            e.printStackTrace();
            return e.toString();
        }
    }
    
    /**
     * Writes the record under recordId and moves its index entry to its new date order. It relies
     * on the memo's own entry being in the index, because that entry is the one removed. If the
     * index is empty, only the record is written.
     */
    public final void rewriteIndex() {
        DatabaseBackup.setRecordInStore("memo", recordId, toBytes());
        Memo self = this;
        int insertPos = 0;
        int oldPos = 0;
        byte[] index = new byte[5 * AppState.model.maxAudit + 5];
        int k = 0;
        int indexLength;
        // The index is reordered only when it holds at least one entry.
        if ((indexLength = DatabaseBackup.readRecord("index", (short) 40, index, 5)) / 5 > 0) {
            int packedDate = self.date.toPacked();
            
            while (true) {
                insertPos += 5;
                // The same left shift as in saveToStore. For dates A=3 and B=8 with A moved to 9,
                // A and B shift to slots 0 and 5 and the new A goes to slot 10; the old A found at
                // slot 0 is then closed up, leaving B, A.
                if (insertPos >= indexLength + 5 || new CalendarDate((short) ValueCodec.readLong(index, insertPos + 1, 2)).toPacked() >= packedDate) {
                    // locate the old entry of this memo
                    while (oldPos < indexLength + 5 && (short) ValueCodec.readLong(index, oldPos + 3, 2) != self.recordId) {
                        oldPos += 5;
                    }
                    
                    // The old entry is searched for before this write, so the new entry is never
                    // matched as the old one.
                    insertPos -= 5;
                    index[insertPos] = self.type;
                    ValueCodec.writeShortValued(self.date, index, insertPos + 1);
                    ValueCodec.writeShortAt(self.recordId, index, insertPos + 3);
                    
                    // Later entries are copied one slot left over the old entry, which undoes the
                    // extra slot from the shift.
                    while (oldPos < indexLength) {
                        for (k = 0; k < 5; ++k) {
                            index[oldPos + k] = index[oldPos + 5 + k];
                        }
                        oldPos += 5;
                    }
                    
                    // Writes the same number of entries as were read.
                    DatabaseBackup.setRecordRange("index", (short) 40, index, 0, indexLength);
                    break;
                }
                
                for (k = 0; k < 5; ++k) {
                    index[insertPos - 5 + k] = index[insertPos + k];
                }
            }
        }
    }
    
    /**
     * Returns a label with the name of the source record for types 0, 2, 3, 5 and 9, and for 10 to
     * 12 only when flag is 1; every other case returns null, which callers must handle.
     */
    public final String getDescription() {
        switch (type) {
            case 0:
                return new StringBuffer().append("定期：").append(new Account(sourceId).getNote()).toString();
            case 2:
                return "零整：" + new Account(sourceId).getNote();
            case 3:
                return "信用卡：" + new Account(sourceId).getNote();
            case 5:
                return "保险：" + new InsurancePolicy(sourceId).getPolicyName();
            case 6:
            case 7:
            case 8:
                return null;
            case 9:
                return "贷款：" + new CreditRecord(sourceId).getName();
            case 10:
            case 11:
            case 12:
                if (flag == (byte) 1) {
                    return "记账帐户：" + new Account(sourceId).getNote();
                }
                return null;
            default:
                return null;
        }
    }
    
    /**
     * Codes outside 0 to 13 fall back to the undefined label.
     */
    public final String getTypeName() {
        switch (type) {
            case 0:
                return "定期到期";
            case 1:
                return "零整存款";
            case 2:
                return "零整到期";
            case 3:
                return "信用卡还款";
            case 4:
                return "债券到期";
            case 5:
                return "保险缴费";
            case 6:
                return "借入还款";
            case 7:
                return "借出收款";
            case 8:
                return "贷款还款";
            case 9:
                return "按揭还款";
            case 10:
                return "普通备忘";
            case 11:
                return "月备忘";
            case 12:
                return "年备忘";
            case 13:
                return "通知";
            default:
                return "未定义";
        }
    }
    
    /**
     * Layout: packed date at 0, type at 2, source id at 3, a 4-byte amount at 5, period at 9, flag
     * at 11, note from 12. A null note is replaced by "" in the field itself.
     */
    private byte[] toBytes() {
        if (note == null) {
            note = "";
        }
        
        // Two bytes are sized per note character.
        byte[] bytes = new byte[12 + (note.length() << 1)];
        
        ValueCodec.writeShortValued(date, bytes, 0);
        bytes[2] = type;
        ValueCodec.writeShortAt(sourceId, bytes, 3);
        ValueCodec.writeInt(amount, bytes, 5);
        ValueCodec.writeShortAt(period, bytes, 9);
        bytes[11] = flag;
        ValueCodec.writeStringPadded(note, bytes, 12, 80);
        
        return bytes;
    }
    
    
    /**
     * Reads the same offsets that toBytes writes. The record must exist, since its bytes are read
     * directly.
     */
    public final void loadRecord(short id) {
        byte[] bytes = DatabaseBackup.getRecordFromStore("memo", id);
        this.recordId = id;
        this.date = new CalendarDate((short) ValueCodec.readLong(bytes, 0, 2));
        this.type = bytes[2];
        this.sourceId = (short) ValueCodec.readLong(bytes, 3, 2);
        this.amount = (int) ValueCodec.readLong(bytes, 5, 4);
        this.period = (short) ValueCodec.readLong(bytes, 9, 2);
        this.flag = bytes[11];
        this.note = ValueCodec.readStringLength(bytes, 12, 80);
        // A source id of 0 or below is read back as 1.
        if (this.sourceId <= 0) {
            this.sourceId = 1;
        }
    }
    
    
    /**
     * Reads fewer fields than loadRecord: period and flag are left as they were and the source id
     * is not normalized. Any exception is printed and the fields set so far are kept.
     */
    public final void loadRecordSafely(short id) {
        try {
            byte[] bytes = DatabaseBackup.getRecordFromStore("memo", id);
            recordId = id;
            date = new CalendarDate((short) ValueCodec.readLong(bytes, 0, 2));
            type = bytes[2];
            sourceId = (short) ValueCodec.readLong(bytes, 3, 2);
            amount = (int) ValueCodec.readLong(bytes, 5, 4);
            note = ValueCodec.readStringLength(bytes, 9, 80);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Formats as date, type name, then a title. The title is the source record's name by type and
     * the note otherwise, e.g. for type 13. Types 10 to 12 always show the account name here,
     * whatever the flag.
     */
    public final String toString() {
        String title = note;
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
                title = new Account(sourceId).getNote();
                break;
            case 4:
                title = new BondAccount(sourceId).getName();
                break;
            case 5:
                title = new InsurancePolicy(sourceId).getPolicyName();
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                title = new CreditRecord(sourceId).getName();
                break;
            case 10:
            case 11:
            case 12:
                title = new Account(sourceId).getNote();
                break;
        }
        
        return date.toSpacedString() + " " + getTypeName() + " " + title;
    }
    
    
    /**
     * Creates the "memo" store and closes it straight away.
     */
    public static void createMemoStore() {
        System.out.println("创建财务备忘录");
        DatabaseBackup.closeStore(DatabaseBackup.createStore("memo"));
    }
    
    public final CalendarDate getDate() {
        return date;
    }
    
    public final byte getType() {
        return type;
    }
    
    public final void setType(byte newType) {
        type = newType;
    }
    
    public final short getSourceId() {
        return sourceId;
    }
    
    public final void setSourceId(short value) {
        sourceId = value;
    }
    
    public final String getNote() {
        return note;
    }
    
    public final short getRecordId() {
        return recordId;
    }
    
    public final int getAmount() {
        return amount;
    }
    
    public final short getPeriod() {
        return period;
    }
    
    public final byte getFlag() {
        return flag;
    }
}
