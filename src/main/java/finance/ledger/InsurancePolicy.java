/*
 * Models one insurance policy stored as an 86-byte record in the "insurance" store, and keeps
 * investment account 1, a customer Account and the Transfer, AuditEntry, TradeRecord and Memo
 * records in step with it. The creating methods fill the fields before calling allocateIndexSlot,
 * because it serializes them while picking a record id. Those that debit an account do so only
 * after that call, and the linked records carry the new id. Later operations change fields,
 * rewrite the record with saveToStore and shift the investment account's cost basis or market
 * value by the same amount. Index records 19 and 20 track live and freed ids, and surrender and
 * cancelPolicy both return the id to the free list.
 */
package finance.ledger;

import finance.state.AppState;
import finance.util.CalendarDate;
import finance.util.DatabaseBackup;
import finance.util.ValueCodec;

public final class InsurancePolicy {
    public static String headerLabels = " 名称 保费 保额 ";
    /**
     * Id in the "insurance" store, set by allocateIndexSlot or by a load; it stays 0 when no slot
     * could be obtained.
     */
    private short recordId;
    /**
     * Entered premium; recordPayment replaces it with the latest payment, and modifyPolicy passes
     * it to the memo.
     */
    private int premiumPaid;
    /**
     * Raised by each addPremium and recordPayment, and taken back off the investment account's
     * cost basis by cancelPolicy.
     */
    private int sumInsured;
    private int totalClaimed;
    /**
     * Amount that claimBenefit, updateCashValue and cancelPolicy move in or out of investment
     * account 1's market value; claimBenefit never lets it drop below 0.
     */
    private int cashValue;
    private int startDate;
    /**
     * Starts at 1 on creation and is raised by each later payment.
     */
    private short operationCount;
    /**
     * Any nonzero value makes getStatus return 1, which gates checks and updates in modifyPolicy
     * and surrender.
     */
    private short activeFlag;
    private byte productType;
    /**
     * Date stamped on the Transfer, AuditEntry and TradeRecord rows; it is stored as a short at
     * byte 25.
     */
    private CalendarDate fundAccount;
    /**
     * Id of the Account that premiums are debited from and benefits are credited to.
     */
    private short accountType;
    /**
     * Index into the table in getPaymentModeName; mode 0 blocks auto payment in modifyPolicy.
     */
    private byte paymentMode;
    private String policyName;
    private String note;

    public InsurancePolicy() {
        this.recordId = 0;
        this.premiumPaid = 0;
        this.sumInsured = 0;
        this.totalClaimed = 0;
        this.cashValue = 0;
        this.startDate = 0;
        this.operationCount = 0;
        this.activeFlag = 0;
        this.productType = 0;
        this.accountType = 0;
        this.paymentMode = 0;
    }

    /**
     * Every field is overwritten by loadPolicyDetail, which reads the record with this id.
     */
    public InsurancePolicy(short recordId) {
        this.recordId = 0;
        this.premiumPaid = 0;
        this.sumInsured = 0;
        this.totalClaimed = 0;
        this.cashValue = 0;
        this.startDate = 0;
        this.operationCount = 0;
        this.activeFlag = 0;
        this.productType = 0;
        this.accountType = 0;
        this.paymentMode = 0;
        this.loadPolicyDetail(recordId);
    }

    /**
     * Creates an active policy from a first premium paid out of the customer account. It checks
     * the balance, allocates a slot, debits the account and raises investment account 1's cost
     * basis and market value by the premium. A positive premium also writes the linked transfer,
     * audit and trade records. On an early failure nothing is debited.
     */
    public final String payPremium(CalendarDate fundAccount, int premiumPaid, int paymentMode,
                                   int startDate, short activeFlag, byte productType,
                                   short accountType, String policyName, String note) {
        // Zero passes this test, creating the policy but skipping the linked records below.
        if (premiumPaid < 0) {
            return " 金额输入错误！";
        } else {
            this.fundAccount = fundAccount;
            this.sumInsured = premiumPaid;
            this.premiumPaid = premiumPaid;
            this.paymentMode = (byte)paymentMode;
            this.cashValue = premiumPaid;
            this.totalClaimed = 0;
            this.startDate = startDate;
            this.activeFlag = activeFlag;
            this.operationCount = 1;
            this.productType = productType;
            this.accountType = accountType;
            this.policyName = policyName;
            this.note = note;
            Account customerAccount;
            // Checked before allocateIndexSlot, so a short balance leaves no record in the store.
            if ((customerAccount = new Account(accountType)).isShortOf(premiumPaid)) {
                return " 账户余额不足!";
            } else if (!this.allocateIndexSlot()) {
                return " 记录数达到上限！";
            } else {
                customerAccount.setBalance(customerAccount.getBalance() - premiumPaid);
                customerAccount.persist();
                InvestAccount investAccount;
                (investAccount = new InvestAccount(1)).setCostBasis(investAccount.getCostBasis() + premiumPaid);
                investAccount.setMarketValue(investAccount.getMarketValue() + premiumPaid);
                investAccount.save();
                if (premiumPaid > 0) {
                    Transfer transfer;
                    // The transfer id feeds the audit entry and the audit id feeds the trade
                    // record, so these three inserts must stay in this order.
                    short transferId = (transfer = new Transfer()).insert(fundAccount, (byte)22, premiumPaid, accountType, this.recordId);
                    AuditEntry auditEntry;
                    short auditId = (auditEntry = new AuditEntry()).insertRecord(fundAccount, (short)270, premiumPaid, accountType, transferId, "保费支出: " + policyName);
                    TradeRecord tradeRecord;
                    (tradeRecord = new TradeRecord()).saveRecord((byte)11, (short)1, this.recordId, 0, 0, premiumPaid, accountType, auditId, fundAccount);
                }

                Memo.fromInsurance(this);
                return "  操作成功完成!";
            }
        }
    }

    /**
     * Same flow as payPremium, but the policy starts inactive with cashValue 0, and only the cost
     * basis is raised, not the market value.
     */
    public final String payPremiumSimple(CalendarDate fundAccount, int premiumPaid, int paymentMode,
                                         int startDate, byte productType, short accountType,
                                         String policyName, String note) {
        if (premiumPaid < 0) {
            return " 金额输入错误！";
        } else {
            this.fundAccount = fundAccount;
            this.sumInsured = premiumPaid;
            this.premiumPaid = premiumPaid;
            this.paymentMode = (byte)paymentMode;
            this.cashValue = 0;
            this.totalClaimed = 0;
            this.startDate = startDate;
            this.activeFlag = 0;
            this.operationCount = 1;
            this.productType = productType;
            this.accountType = accountType;
            this.policyName = policyName;
            this.note = note;
            Account customerAccount;
            if ((customerAccount = new Account(accountType)).isShortOf(premiumPaid)) {
                return " 账户余额不足!";
            } else if (!this.allocateIndexSlot()) {
                return " 记录数达到上限！";
            } else {
                customerAccount.setBalance(customerAccount.getBalance() - premiumPaid);
                customerAccount.persist();
                InvestAccount investAccount;
                (investAccount = new InvestAccount(1)).setCostBasis(investAccount.getCostBasis() + premiumPaid);
                investAccount.save();
                if (premiumPaid > 0) {
                    Transfer transfer;
                    short transferId = (transfer = new Transfer()).insert(fundAccount, (byte)22, premiumPaid, accountType, this.recordId);
                    AuditEntry auditEntry;
                    short auditId = (auditEntry = new AuditEntry()).insertRecord(fundAccount, (short)270, premiumPaid, accountType, transferId, "保费支出: " + policyName);
                    TradeRecord tradeRecord;
                    (tradeRecord = new TradeRecord()).saveRecord((byte)11, (short)1, this.recordId, 0, 0, premiumPaid, accountType, auditId, fundAccount);
                }

                Memo.fromInsurance(this);
                return "  操作成功完成!";
            }
        }
    }

    /**
     * Registers a policy without touching any customer account or writing transfer rows. The given
     * sumInsured becomes the starting cash value and is added to both the cost basis and the
     * market value of investment account 1.
     */
    public final String updatePolicy(CalendarDate fundAccount, int premiumPaid, int paymentMode,
                                     int sumInsured, int startDate, short operationCount,
                                     short activeFlag, byte productType, short accountType,
                                     String policyName, String note) {
        if (premiumPaid < 0) {
            return " 金额输入错误！";
        } else {
            this.fundAccount = fundAccount;
            this.premiumPaid = premiumPaid;
            this.paymentMode = (byte)paymentMode;
            this.sumInsured = sumInsured;
            this.totalClaimed = 0;
            this.cashValue = sumInsured;
            this.startDate = startDate;
            this.operationCount = operationCount;
            this.activeFlag = activeFlag;
            this.productType = productType;
            this.accountType = accountType;
            this.policyName = policyName;
            this.note = note;
            if (!this.allocateIndexSlot()) {
                return " 记录数达到上限！";
            } else {
                InvestAccount investAccount;
                (investAccount = new InvestAccount(1)).setCostBasis(investAccount.getCostBasis() + sumInsured);
                investAccount.setMarketValue(investAccount.getMarketValue() + sumInsured);
                investAccount.save();
                Memo.fromInsurance(this);
                return "  操作成功完成!";
            }
        }
    }

    /**
     * Records an inactive policy with no account debit and no transfer rows; cashValue starts at 0
     * and only the cost basis rises by the premium.
     */
    public final String createPolicy(CalendarDate fundAccount, int premiumPaid, int paymentMode,
                                     int startDate, byte productType, String policyName, String note) {
        if (premiumPaid < 0) {
            return " 金额输入错误！";
        } else {
            this.fundAccount = fundAccount;
            this.premiumPaid = premiumPaid;
            this.paymentMode = (byte)paymentMode;
            this.sumInsured = premiumPaid;
            this.totalClaimed = 0;
            this.cashValue = 0;
            this.startDate = startDate;
            this.operationCount = 1;
            this.activeFlag = 0;
            this.productType = productType;
            this.policyName = policyName;
            this.note = note;
            if (!this.allocateIndexSlot()) {
                return " 记录数达到上限！";
            } else {
                InvestAccount investAccount;
                (investAccount = new InvestAccount(1)).setCostBasis(investAccount.getCostBasis() + premiumPaid);
                investAccount.save();
                Memo.fromInsurance(this);
                return "  操作成功完成!";
            }
        }
    }

    /**
     * Adds a payment to a loaded policy: it debits the account, counts the operation, raises
     * sumInsured and cashValue and saves, then raises both cost basis and market value. For
     * example, sumInsured 1000 and cashValue 800 with a payment of 200 become 1200 and 1000.
     */
    public final String addPremium(int amount, short accountType, CalendarDate paidDate) {
        // Zero is rejected here, unlike at creation, so the amount > 0 test below always holds.
        if (amount <= 0) {
            return " 金额输入错误！";
        } else {
            Account customerAccount;
            if ((customerAccount = new Account(accountType)).isShortOf(amount)) {
                return " 账户余额不足!";
            } else {
                customerAccount.setBalance(customerAccount.getBalance() - amount);
                customerAccount.persist();
                ++this.operationCount;
                this.sumInsured += amount;
                this.cashValue += amount;
                // recordId is already set by the load, so the record is rewritten in place before
                // the linked rows are written.
                this.saveToStore();
                InvestAccount investAccount;
                (investAccount = new InvestAccount(1)).setCostBasis(investAccount.getCostBasis() + amount);
                investAccount.setMarketValue(investAccount.getMarketValue() + amount);
                investAccount.save();
                if (amount > 0) {
                    Transfer transfer;
                    short transferId = (transfer = new Transfer()).insert(paidDate, (byte)22, amount, accountType, this.recordId);
                    AuditEntry auditEntry;
                    short auditId = (auditEntry = new AuditEntry()).insertRecord(paidDate, (short)270, amount, accountType, transferId, "保费支出: " + this.policyName);
                    TradeRecord tradeRecord;
                    (tradeRecord = new TradeRecord()).saveRecord((byte)12, (short)1, this.recordId, 0, 0, amount, accountType, auditId, paidDate);
                }

                Memo.applyInsurance(this);
                return "  操作成功完成!";
            }
        }
    }

    /**
     * Like addPremium, but leaves cashValue alone, replaces premiumPaid with this payment and
     * raises only the cost basis.
     */
    public final String recordPayment(int paymentAmount, short accountType, CalendarDate paymentDate) {
        if (paymentAmount <= 0) {
            return " 金额输入错误！";
        } else {
            Account customerAccount;
            if ((customerAccount = new Account(accountType)).isShortOf(paymentAmount)) {
                return " 账户余额不足!";
            } else {
                customerAccount.setBalance(customerAccount.getBalance() - paymentAmount);
                customerAccount.persist();
                // A count of 0 is lifted to 1 before the increment, so it goes 0 to 2, while 3
                // goes to 4.
                if (this.operationCount == 0) {
                    this.operationCount = 1;
                }

                ++this.operationCount;
                this.sumInsured += paymentAmount;
                this.premiumPaid = paymentAmount;
                this.saveToStore();
                InvestAccount investAccount;
                (investAccount = new InvestAccount(1)).setCostBasis(investAccount.getCostBasis() + paymentAmount);
                investAccount.save();
                if (paymentAmount > 0) {
                    Transfer transfer;
                    short transferId = (transfer = new Transfer()).insert(paymentDate, (byte)22, paymentAmount, accountType, this.recordId);
                    AuditEntry auditEntry;
                    short auditId = (auditEntry = new AuditEntry()).insertRecord(paymentDate, (short)270, paymentAmount, accountType, transferId, "保费支出: " + this.policyName);
                    TradeRecord tradeRecord;
                    (tradeRecord = new TradeRecord()).saveRecord((byte)12, (short)1, this.recordId, 0, 0, paymentAmount, accountType, auditId, paymentDate);
                }

                Memo.applyInsurance(this);
                return "  操作成功完成!";
            }
        }
    }

    public final boolean isFrozen() {
        Memo memo;
        // True when the memo returned by Memo.findOrCreateInsurance has flag 1.
        return (memo = Memo.findOrCreateInsurance(this)).flag == 1;
    }

    /**
     * Credits a benefit to the account with no balance check. The market value drops by at most
     * the current cashValue, while the full amount is credited and added to totalClaimed. Example:
     * cashValue 300 and a claim of 500 credit 500, lower the market value by 300 and leave
     * cashValue at 0.
     */
    public final String claimBenefit(int paymentAmount, short accountType, CalendarDate claimDate) {
        if (paymentAmount <= 0) {
            return " 金额输入错误！";
        } else {
            Account customerAccount;
            (customerAccount = new Account(accountType)).setBalance(customerAccount.getBalance() + paymentAmount);
            customerAccount.persist();
            InvestAccount investAccount;
            (investAccount = new InvestAccount(1)).setMarketValue(investAccount.getMarketValue() - (paymentAmount > this.cashValue ? this.cashValue : paymentAmount));
            investAccount.save();
            Transfer transfer = new Transfer();
            short transferId = transfer.insert(claimDate, (byte)23, paymentAmount, accountType, this.recordId);
            AuditEntry auditEntry;
            short auditId = (auditEntry = new AuditEntry()).insertRecord(claimDate, (short)295, paymentAmount, accountType, transferId, "保险收益: " + this.policyName);
            TradeRecord tradeRecord;
            (tradeRecord = new TradeRecord()).saveRecord((byte)13, (short)1, this.recordId, paymentAmount > this.cashValue ? this.cashValue : paymentAmount, 0, paymentAmount, accountType, auditId, claimDate);
            // Reduced only after the capped amount above and in the trade record has been taken
            // from the old value, then clamped to 0.
            this.cashValue -= paymentAmount;
            if (this.cashValue < 0) {
                this.cashValue = 0;
            }

            this.totalClaimed += paymentAmount;
            this.saveToStore();
            return "  操作成功完成!";
        }
    }

    public final String surrender() {
        // Only an active policy with a positive cash value is refused. Unlike cancelPolicy, this
        // changes no investment totals.
        if (this.getStatus() == 1 && this.cashValue > 0) {
            return "保险账户现金价值大于0,不能终止!";
        } else {
            this.removeFromIndex();
            return "  操作成功完成!";
        }
    }

    /**
     * Shifts the market value by the new cash value minus the old one, for example 950 - 800 =
     * 150. The old value must still be in the field when the difference is taken.
     */
    public final String updateCashValue(int cashValue) {
        InvestAccount investAccount;
        (investAccount = new InvestAccount(1)).setMarketValue(investAccount.getMarketValue() + cashValue - this.cashValue);
        investAccount.save();
        this.cashValue = cashValue;
        this.saveToStore();
        return "  操作成功完成!";
    }

    /**
     * Edits a policy in place. The auto-payment checks, and changes to sumInsured, operationCount,
     * activeFlag and accountType, apply only when the status is 1. Date, premium, mode, product,
     * name and note always change.
     */
    public final String modifyPolicy(CalendarDate fundAccount, int premiumPaid, int paymentMode, int sumInsured,
                                     int startDate, short operationCount, short activeFlag, byte productType,
                                     short accountType, boolean autoPayment, String policyName,
                                     String note) {
        if (premiumPaid < 0) {
            return " 金额输入错误！";
        } else {
            if (this.getStatus() == 1) {
                if (autoPayment && accountType == 1) {
                    return "现金账户不能自动缴费!";
                }

                if (autoPayment && paymentMode == 0) {
                    return "趸缴方式无需自动缴费!";
                }
            }

            InvestAccount investAccount;
            (investAccount = new InvestAccount(1)).setCostBasis(investAccount.getCostBasis() + sumInsured - this.sumInsured);
            investAccount.save();
            this.fundAccount = fundAccount;
            this.premiumPaid = premiumPaid;
            this.startDate = startDate;
            this.paymentMode = (byte)paymentMode;
            if (this.getStatus() == 1) {
                this.sumInsured = sumInsured;
                this.operationCount = operationCount;
                this.activeFlag = activeFlag;
                this.accountType = accountType;
            }

            this.productType = productType;
            this.policyName = policyName;
            this.note = note;
            this.saveToStore();
            // Status is read again after the save, so a cleared activeFlag routes to
            // applyInsurance.
            if (this.getStatus() == 1) {
                byte autoFlag = (byte)(autoPayment ? 1 : 0);
                // Mode 0 gets no memo update; otherwise the memo is refreshed with a date from
                // CalendarDate.fromRule, the premium and the auto-pay flag.
                if (this.paymentMode != 0) {
                    Memo memo;
                    (memo = Memo.findOrCreateInsurance(this)).updateWith(CalendarDate.fromRule(this), this.premiumPaid, autoFlag);
                }
            } else {
                Memo.applyInsurance(this);
            }

            return "  操作成功完成!";
        }
    }

    /**
     * Removes this policy's share of investment account 1 (cash value from market value,
     * sumInsured from cost basis), frees its id and deletes its memos through Memo.deleteBySource.
     */
    public final String cancelPolicy() {
        InvestAccount investAccount;
        (investAccount = new InvestAccount(1)).setMarketValue(investAccount.getMarketValue() - this.cashValue);
        investAccount.setCostBasis(investAccount.getCostBasis() - this.sumInsured);
        investAccount.save();
        this.removeFromIndex();
        Memo.deleteBySource((byte)5, this.recordId);
        return "  操作成功完成!";
    }

    // Index record 19 lists the ids of live policies; record 20 holds ids freed for reuse.
    private boolean allocateIndexSlot() {
        // Two bytes per id plus two spare, so one more id fits when the list is not full;
        // maxInsurance 10 gives 22 bytes.
        byte[] indexBytes = new byte[(AppState.model.maxInsurance << 1) + 2];
        int indexLength;
        // A read length of maxInsurance ids, which is 20 bytes for a limit of 10, means the list
        // is full.
        if ((indexLength = DatabaseBackup.readRecord("index", 19, indexBytes, 0)) == AppState.model.maxInsurance << 1) {
            return false;
        } else {
            // Once the store holds the maximum number of records, a freed id is reused and its
            // record is overwritten instead of appending a new one.
            if (DatabaseBackup.countRecords("insurance") >= AppState.model.maxInsurance) {
                byte[] freeIds;
                int reusedId;
                // Takes the first free id and keeps the rest by rewriting record 20 from byte 2
                // on. With no free-list record the id stays 0 and the call fails.
                if ((freeIds = DatabaseBackup.getRecordFromStore("index", 20)) != null) {
                    reusedId = (int)ValueCodec.readLong(freeIds, 0, 2);
                    DatabaseBackup.setRecordRange("index", 20, freeIds, 2, freeIds.length - 2);
                    DatabaseBackup.setRecordInStore("insurance", reusedId, this.serialize());
                } else {
                    reusedId = 0;
                }

                this.recordId = (short)reusedId;
            } else {
                // Below the limit, the new record is appended and the returned id becomes
                // recordId.
                this.recordId = (short)DatabaseBackup.appendRecord("insurance", this.serialize());
            }

            if (this.recordId == 0) {
                return false;
            } else {
                // Writes the id after the existing entries and saves the list two bytes longer, so
                // 3 ids (6 bytes) become 4 (8 bytes).
                ValueCodec.writeShortAt(this.recordId, indexBytes, indexLength);
                DatabaseBackup.setRecordRange("index", 19, indexBytes, 0, indexLength + 2);
                return true;
            }
        }
    }

    // Drops this policy's id from the live list and appends it to the free-id list.
    private void removeFromIndex() {
        short position = 0;
        byte[] indexBytes = DatabaseBackup.getRecordFromStore("index", 19);

        int slot;
        int freeLength;
        // Each entry is 2 bytes; the loop stops at the first slot holding this id.
        for(slot = 0; slot < indexBytes.length / 2; ++slot) {
            if (this.recordId == ValueCodec.readLong(indexBytes, slot << 1, 2)) {
                position = (short)slot;
                break;
            }
        }

        // Shifts later entries down over the removed slot and saves the list two bytes shorter,
        // keeping the remaining ids in order.
        for(slot = position; slot < indexBytes.length / 2 - 1; ++slot) {
            indexBytes[slot << 1] = indexBytes[(slot << 1) + 2];
            indexBytes[(slot << 1) + 1] = indexBytes[(slot << 1) + 3];
        }

        DatabaseBackup.setRecordRange("index", 19, indexBytes, 0, indexBytes.length - 2);
        // Sized to the free list plus room for one more id.
        byte[] freeIds = new byte[DatabaseBackup.getRecordSize2("index", 20) + 2];
        // A read length of 1 is treated as an empty list, so the id is written at offset 0.
        if ((freeLength = DatabaseBackup.readRecord("index", 20, freeIds, 0)) == 1) {
            freeLength = 0;
        }

        ValueCodec.writeShortAt(this.recordId, freeIds, freeLength);
        DatabaseBackup.setRecordRange("index", 20, freeIds, 0, freeLength + 2);
    }

    /**
     * Overwrites the record at recordId, so a load or allocateIndexSlot must have set it first.
     */
    public final void saveToStore() {
        DatabaseBackup.setRecordInStore("insurance", this.recordId, this.serialize());
    }

    /**
     * Fixed 86-byte layout: five ints at 0 to 19, shorts at 20 and 22, productType at 24, the date
     * as a short at 25, accountType at 27, paymentMode at 29, the name in 16 bytes at 30 and the
     * note in 40 bytes at 46.
     */
    private byte[] serialize() {
        byte[] data = new byte[86];
        ValueCodec.writeInt(this.premiumPaid, data, 0);
        ValueCodec.writeInt(this.sumInsured, data, 4);
        ValueCodec.writeInt(this.totalClaimed, data, 8);
        ValueCodec.writeInt(this.startDate, data, 12);
        ValueCodec.writeInt(this.cashValue, data, 16);
        ValueCodec.writeShortAt(this.operationCount, data, 20);
        ValueCodec.writeShortAt(this.activeFlag, data, 22);
        data[24] = this.productType;
        ValueCodec.writeShortValued(this.fundAccount, data, 25);
        ValueCodec.writeShortAt(this.accountType, data, 27);
        data[29] = this.paymentMode;
        ValueCodec.writeStringPadded(this.policyName, data, 30, 16);
        ValueCodec.writeStringPadded(this.note, data, 46, 40);
        return data;
    }

    /**
     * Unlike loadPolicyDetail, this leaves accountType and paymentMode as they were.
     */
    public final void loadPolicy(short recordId) {
        byte[] data = DatabaseBackup.getRecordFromStore("insurance", recordId);
        this.recordId = recordId;
        this.premiumPaid = (int)ValueCodec.readLong(data, 0, 4);
        this.sumInsured = (int)ValueCodec.readLong(data, 4, 4);
        this.totalClaimed = (int)ValueCodec.readLong(data, 8, 4);
        this.startDate = (int)ValueCodec.readLong(data, 12, 4);
        this.cashValue = (int)ValueCodec.readLong(data, 16, 4);
        this.operationCount = (short)ValueCodec.readLong(data, 20, 2);
        this.activeFlag = (short)ValueCodec.readLong(data, 22, 2);
        this.productType = data[24];
        this.fundAccount = new CalendarDate((short)ValueCodec.readLong(data, 25, 2));
        this.policyName = ValueCodec.readStringLength(data, 27, 16);
        this.note = ValueCodec.readStringLength(data, 35, 40);
    }

    /**
     * Reads every field back from the offsets that serialize writes.
     */
    public final void loadPolicyDetail(short recordId) {
        byte[] data = DatabaseBackup.getRecordFromStore("insurance", recordId);
        this.recordId = recordId;
        this.premiumPaid = (int)ValueCodec.readLong(data, 0, 4);
        this.sumInsured = (int)ValueCodec.readLong(data, 4, 4);
        this.totalClaimed = (int)ValueCodec.readLong(data, 8, 4);
        this.startDate = (int)ValueCodec.readLong(data, 12, 4);
        this.cashValue = (int)ValueCodec.readLong(data, 16, 4);
        this.operationCount = (short)ValueCodec.readLong(data, 20, 2);
        this.activeFlag = (short)ValueCodec.readLong(data, 22, 2);
        this.productType = data[24];
        this.fundAccount = new CalendarDate((short)ValueCodec.readLong(data, 25, 2));
        this.accountType = (short)ValueCodec.readLong(data, 27, 2);
        this.paymentMode = data[29];
        this.policyName = ValueCodec.readStringLength(data, 30, 16);
        this.note = ValueCodec.readStringLength(data, 46, 40);
    }

    public final String toString() {
        return this.policyName + " " + ValueCodec.formatCents(this.premiumPaid) + " " + ValueCodec.formatCents(this.startDate);
    }

    /**
     * Creates the empty store and closes it at once; the store must exist before allocateIndexSlot
     * counts or appends records.
     */
    public static void createInsuranceTable() {
        System.out.println("创建保险表....");
        DatabaseBackup.closeStore(DatabaseBackup.createStore("insurance"));
    }

    public final int getPremiumPaid() {
        return this.premiumPaid;
    }

    public final int getSumInsured() {
        return this.sumInsured;
    }

    public final void setSumInsured(int sumInsured) {
        this.sumInsured = sumInsured;
    }

    public final int getCashValue() {
        return this.cashValue;
    }

    public final void setCashValue(int cashValue) {
        this.cashValue = cashValue;
    }

    public final int getStartDate() {
        return this.startDate;
    }

    public final short getOperationCount() {
        return this.operationCount;
    }

    public final void setOperationCount(short operationCount) {
        this.operationCount = operationCount;
    }

    public final short getActiveFlag() {
        return this.activeFlag;
    }

    public final CalendarDate getFundAccount() {
        return this.fundAccount;
    }

    public final String getPolicyName() {
        return this.policyName;
    }

    public final String getNote() {
        return this.note;
    }

    public final short getRecordId() {
        return this.recordId;
    }

    public final byte getStatus() {
        // Any nonzero flag, for example 2 or -1, counts as active.
        return (byte)(this.activeFlag == 0 ? 0 : 1);
    }

    public final String getProductName() {
        // Builds a FinancialInstitution from productType on each call to read its name.
        return (new FinancialInstitution(this.productType)).getName();
    }

    public final int getTotalClaimed() {
        return this.totalClaimed;
    }

    public final void setTotalClaimed(int totalClaimed) {
        this.totalClaimed = totalClaimed;
    }

    public final short getAccountType() {
        return this.accountType;
    }

    public final byte getPaymentMode() {
        return this.paymentMode;
    }

    public final String getPaymentModeName() {
        String[] modeNames = new String[]{"趸缴", "年缴", "月缴", "季缴", "半年缴"};
        // paymentMode indexes this five-entry table, so it must lie in 0 to 4.
        return modeNames[this.paymentMode];
    }
}
