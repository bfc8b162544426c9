/*
 * Holds one account record in memory and carries out the money movements on it: opening, deposits,
 * transfers between accounts, card repayments, deposit settlement and closing. Operations check
 * their input and return a status string. Balances change through setBalance so AccountSummary
 * totals follow each change, then persist writes the record to the "deposit" store, and Transfer,
 * AuditEntry, report and Memo records are written alongside. Opening methods set fields directly
 * and then call allocateRecord, which registers the account in index record 11 or reuses a freed
 * id from index record 12; removeRecord reverses that registration. Static helpers compute
 * interest, tax, maturity dates and the periodic card update.
 */
package finance.ledger;

import finance.state.AppState;
import finance.util.CalendarDate;
import finance.util.DatabaseBackup;
import finance.util.FixedDecimal;
import finance.util.ValueCodec;

import javax.microedition.rms.RecordStore;

/**
 * An instance is a working copy of one record; nothing reaches the store until allocateRecord or
 * persist runs.
 */
public final class Account {
   /**
    * Record id of the account that repayCredit, repayCardDebt and withdrawCard load as their
    * counterpart.
    */
   private static byte defaultRecord = 1;
   /**
    * Id in the "deposit" store; stays 0 until allocateRecord succeeds, and allocateRecord treats 0
    * as failure. removeRecord leaves it set, so closing methods can still log transfers against
    * it.
    */
   private short recordId = 0;
   /**
    * Kind of account, 0 to 14, indexing typeNames; it picks the summary bucket in getTypeCode, the
    * term in shiftDate and calcFee, and which fields loadById reads.
    */
   private byte type = 0;
   /**
    * Start date; getMaturityDate shifts it by the term, and for type 11 accrueInterest uses its
    * month and day as the yearly date that resets counter.
    */
   private CalendarDate date;
   /**
    * Shown through ValueCodec.formatCents and may go negative on a card (type 11); change it
    * through setBalance so AccountSummary stays in step.
    */
   private int balance;
   /**
    * Principal for deposits; for a card it is the limit that isShortOf allows below zero, and for
    * types 8 to 10 calcFee multiplies it by the rate.
    */
   private int principal;
   /**
    * Passed to FinancialInstitution by getStatusText.
    */
   private byte status;
   /**
    * Rate fed to calcFee; the fixed and interest opening methods refuse a value at or below zero.
    */
   private short rate;
   private byte cardType;
   /**
    * For cards, the day of month that accrueInterest treats as the billing day.
    */
   private byte linkFlag;
   /**
    * Set to 1 by openCredit; openBankCard refuses autoRepay while it is 1.
    */
   private short linkedCard;
   /**
    * Card bill amount, kept at zero or below: openCredit refuses a positive one, accrueInterest
    * copies a negative balance into it on the billing day, and withdrawFromCredit raises it toward
    * 0 without passing 0.
    */
   private int pending;
   /**
    * Count of card balance decreases made through setBalance, capped at 127 so the byte never
    * wraps; accrueInterest resets it on the yearly anniversary of date.
    */
   private byte counter;
   private String note;
   /**
    * Labels indexed by type; getTypeName reads it, so type must stay within 0 to 14.
    */
   public static final String[] typeNames = new String[15];
   public static final String[] categoryNames = new String[7];

   static {
      typeNames[0] = "现金";
      typeNames[1] = "活期";
      typeNames[2] = "三个月";
      typeNames[3] = "六个月";
      typeNames[4] = "一年期";
      typeNames[5] = "二年期";
      typeNames[6] = "三年期";
      typeNames[7] = "五年期";
      typeNames[8] = "零整一年";
      typeNames[9] = "零整三年";
      typeNames[10] = "零整五年";
      typeNames[11] = "信用卡";
      typeNames[12] = "代币卡";
      typeNames[13] = "电子支付";
      typeNames[14] = "社保账户";
      categoryNames[0] = "活期";
      categoryNames[1] = "信用卡";
      categoryNames[2] = "整存整取";
      categoryNames[3] = "零存整取";
      categoryNames[4] = "电子支付";
      categoryNames[5] = "社保账户";
      categoryNames[6] = "代币卡";
   }

   /**
    * Walks every type-11 entry of index record 11, loads it fully and writes it back. It returns
    * without change when from is before to; equal dates still run. Example key: 2009-03-15 gives
    * (2009*12+3)*32+15 = 771567. Days stay below 32, so keys sort in date order; one month is +32
    * and one year +384.
    */
   public static void accrueInterest(CalendarDate from, CalendarDate to) {
      byte[] index = DatabaseBackup.getRecordFromStore("index", 11);
      // One instance is reused for every card; loadFull overwrites all stored fields on each pass.
      Account card = new Account();
      // dates are encoded as comparable keys: (year * 12 + month) * 32 + day
      int fromKey = (from.getYear() * 12 << 5) + (from.getMonth() << 5) + from.getDay();
      int toKey = (to.getYear() * 12 << 5) + (to.getMonth() << 5) + to.getDay();
      if (fromKey < toKey) {
         return;
      }

      for (int entry = 0; entry < index.length / 3; entry++) {
         if (index[entry * 3] == 11) {
            card.loadFull((short)ValueCodec.readLong(index, entry * 3 + 1, 2));
            // The billing key is linkFlag's day in to's month, or in the next month when to is on
            // or past that day. With to as in the example above (day 15) and linkFlag 10: 771562,
            // plus 32 gives 771594, the 10th of the next month.
            int billingKey = (to.getYear() * 12 << 5) + (to.getMonth() << 5) + card.linkFlag;
            if (to.getDay() >= card.linkFlag) {
               billingKey += 32;
            }

            // A bill is taken only for an indebted card whose billing day falls after to and no
            // later than from. With from on the 12th of that next month (key 771596), the example
            // qualifies, so pending becomes the balance and the card memo is refreshed.
            if (card.balance < 0 && toKey < billingKey && billingKey <= fromKey) {
               card.pending = card.balance;
               Memo.refreshCreditCard(card);
            }

            // Same idea by year: the card's month and day placed in to's year, moved one year on
            // (+384) when not after to, so only the next anniversary after to is tested.
            int anniversaryKey = (to.getYear() * 12 << 5) + (card.date.getMonth() << 5) + card.date.getDay();
            if (anniversaryKey <= toKey) {
               anniversaryKey += 384;
            }

            if (toKey < anniversaryKey && anniversaryKey <= fromKey) {
               card.counter = 0;
            }

            // Written back for every type-11 entry, whether or not anything changed.
            card.persist();
         }
      }
   }

   /**
    * Moves money from this account to targetId: credit is added to the target, debit taken from
    * this account, and the two may differ. Both must be positive and debit may not exceed this
    * balance. No Transfer record is written, and the target is persisted before this account.
    */
   public final String transferFunds(int debit, int credit, short targetId) {
      if (credit > 0 && debit > 0) {
         if (debit > this.balance) {
            return " 账户余额不足!";
         } else {
            Account target = new Account(targetId);
            target.setBalance(target.balance + credit);
            target.persist();
            this.setBalance(this.balance - debit);
            this.persist();
            return "  操作成功完成!";
         }
      } else {
         return " 金额输入错误！";
      }
   }

   /**
    * Moves a positive amount covered by the balance to targetId. Like the other two-account moves
    * here, it logs a pair: type 4 with (payer, payee) and type 3 with (payee, payer).
    */
   public final String withdraw(int amount, short targetId, CalendarDate date) {
      if (amount <= 0) {
         return " 金额输入错误！";
      } else if (amount > this.balance) {
         return " 账户余额不足!";
      } else {
         Account target = new Account(targetId);
         target.setBalance(target.balance + amount);
         target.persist();
         Transfer transfer = new Transfer();
         transfer.insert(date, (byte)3, amount, targetId, this.recordId);
         transfer.insert(date, (byte)4, amount, this.recordId, targetId);
         this.setBalance(this.balance - amount);
         this.persist();
         return "  操作成功完成!";
      }
   }

   /**
    * Adds a positive amount that comes from no stored account, logged as Transfer type 36 with 1
    * as the other id.
    */
   public final String deposit(int amount, CalendarDate date) {
      if (amount <= 0) {
         return " 金额输入错误！";
      } else {
         this.setBalance(this.balance + amount);
         this.persist();
         Transfer transfer = new Transfer();
         transfer.insert(date, (byte)36, amount, this.recordId, (short)1);
         return "  操作成功完成!";
      }
   }

   /**
    * Pulls amount from sourceId into this account. The check is source.isShortOf, so a card source
    * may go below zero up to the limit in its principal.
    */
   public final String refund(int amount, short sourceId, CalendarDate date) {
      if (amount <= 0) {
         return " 金额输入错误！";
      } else {
         Account source = new Account(sourceId);
         if (source.isShortOf(amount)) {
            return " 账户余额不足!";
         } else {
            source.setBalance(source.balance - amount);
            source.persist();
            Transfer transfer = new Transfer();
            transfer.insert(date, (byte)4, amount, sourceId, this.recordId);
            transfer.insert(date, (byte)3, amount, this.recordId, sourceId);
            this.setBalance(this.balance + amount);
            this.persist();
            return "  操作成功完成!";
         }
      }
   }

   /**
    * Refuses only a positive balance, so a zero or negative one is removed; removeRecord edits the
    * index records and leaves the stored record in place.
    */
   public final String removeIfEmpty() {
      if (this.balance > 0) {
         return " 余额不为零！";
      } else {
         this.removeRecord();
         return "  操作成功完成!";
      }
   }

   /**
    * Zeroing through setBalance first takes the remaining balance out of AccountSummary; the
    * record is saved with 0 before its id goes on the free list.
    */
   public final String forceClose() {
      this.setBalance(0);
      this.persist();
      this.removeRecord();
      return "  操作成功完成!";
   }

   /**
    * Creates a type 14 account dated today. Fields are set directly rather than through
    * setBalance, so the summary is credited only after allocateRecord succeeds; a full store
    * returns the limit message and leaves the summary untouched.
    */
   public final String open(int balance, String note) {
      if (balance < 0) {
         return " 金额输入错误！";
      } else {
         this.type = 14;
         this.date = CalendarDate.today();
         this.balance = balance;
         this.principal = balance;
         this.status = 1;
         this.note = note;
         if (!this.allocateRecord()) {
            return " 记录数达到上限！";
         } else {
            AccountSummary.addToAccount(this.getTypeCode(), balance);
            return "  操作成功完成!";
         }
      }
   }

   /**
    * Same as open, with the caller choosing type and date; a zero balance is allowed.
    */
   public final String openWithType(CalendarDate date, byte type, int balance, String note) {
      if (balance < 0) {
         return " 金额输入错误！";
      } else {
         this.type = type;
         this.date = date;
         this.balance = balance;
         this.principal = balance;
         this.status = 1;
         this.note = note;
         if (!this.allocateRecord()) {
            return " 记录数达到上限！";
         } else {
            AccountSummary.addToAccount(this.getTypeCode(), balance);
            return "  操作成功完成!";
         }
      }
   }

   /**
    * Only writes an AuditEntry with code 267 and returns its result; the balance is not changed
    * here.
    */
   public final String creditLateFee(int amount, CalendarDate date) {
      AuditEntry entry = new AuditEntry();
      return entry.insert(date, (short)267, amount, this.recordId, "信用卡罚息：" + this.note);
   }

   /**
    * Moves amount from this account to the defaultRecord account with no sign or balance check,
    * logged as a single Transfer type 12 with (cash, this).
    */
   public final String repayCredit(int amount, CalendarDate date) {
      Account cash = new Account(defaultRecord);
      cash.setBalance(cash.balance + amount);
      cash.persist();
      this.setBalance(this.balance - amount);
      this.persist();
      Transfer transfer = new Transfer();
      transfer.insert(date, (byte)12, amount, cash.recordId, this.recordId);
      return "  操作成功完成!";
   }

   /**
    * Repays this card from sourceId. The source check compares balances directly, not through
    * isShortOf. pending rises by amount but stops at 0: pending -300 plus 500 gives 0.
    */
   public final String withdrawFromCredit(int amount, short sourceId, CalendarDate date) {
      if (amount <= 0) {
         return " 金额输入错误！";
      } else {
         Account source = new Account(sourceId);
         if (source.balance < amount) {
            return " 账户余额不足!";
         } else {
            source.setBalance(source.balance - amount);
            source.persist();
            Transfer transfer = new Transfer();
            transfer.insert(date, (byte)10, amount, sourceId, this.recordId);
            this.pending += amount;
            if (this.pending > 0) {
               this.pending = 0;
            }

            this.setBalance(this.balance + amount);
            this.persist();
            // Only the part that covered debt is reported: balance -300 plus 500 ends at 200, so
            // the reports get max(0, 500 - 200) = 300. Starting at 100 instead, the result is 600
            // and the reports get 0.
            if (this.balance > 0) {
               amount = Math.max(0, amount - this.balance);
            }

            // Code 307 is added to the year total by addAmount and saved in the month report by
            // setValueAndSave.
            new YearReport(date).addAmount((short)307, amount);
            new MonthReport(date).setValueAndSave((short)307, amount);
            Memo.applyCreditCardRepayment(this);
            return "  操作成功完成!";
         }
      }
   }

   /**
    * Moves amount from sourceId into this account, checked with isShortOf on the source; the sign
    * of amount is not checked. Logged as Transfer type 7 and passed to Memo.addZeroCouponDeposit.
    */
   public final String payWithCard(int amount, CalendarDate date, short sourceId) {
      Account source = new Account(sourceId);
      if (source.isShortOf(amount)) {
         return " 账户余额不足!";
      } else {
         source.setBalance(source.balance - amount);
         source.persist();
         this.setBalance(this.balance + amount);
         this.persist();
         Transfer transfer = new Transfer();
         transfer.insert(date, (byte)7, amount, sourceId, this.recordId);
         Memo.addZeroCouponDeposit(this);
         return "  操作成功完成!";
      }
   }

   /**
    * Closes this deposit early. The target gets balance plus interest, and this account is zeroed,
    * saved and dropped from the index. closingBalance is kept first because setBalance(0)
    * overwrites the balance. The principal is logged as Transfer type 8, and a positive interest
    * as type 9, whose id links the AuditEntry. Memos of sources 2 and 1 are deleted.
    */
   public final String prepayDeposit(int interest, CalendarDate date, short targetId) {
      Account target = new Account(targetId);
      target.setBalance(target.balance + this.balance + interest);
      target.persist();
      int closingBalance = this.balance;
      this.setBalance(0);
      this.persist();
      this.removeRecord();
      short interestId = 0;
      Transfer transfer = new Transfer();
      transfer.insert(date, (byte)8, closingBalance, target.recordId, this.recordId);
      if (interest > 0) {
         interestId = transfer.insert(date, (byte)9, interest, target.recordId, this.recordId);
      }

      if (interest > 0) {
         AuditEntry entry = new AuditEntry();
         entry.insertRecord(date, (short)291, interest, target.recordId, interestId, "零整提前支取利息：" + this.note);
      }

      Memo.deleteBySource((byte)2, this.recordId);
      Memo.deleteBySource((byte)1, this.recordId);
      return "  操作成功完成!";
   }

   /**
    * Same steps as prepayDeposit, but interest must be positive, so the type 9 transfer and the
    * audit entry are always written.
    */
   public final String settleDeposit(int interest, CalendarDate date, short targetId) {
      if (interest <= 0) {
         return " 金额输入错误！";
      } else {
         Account target = new Account(targetId);
         target.setBalance(target.balance + this.balance + interest);
         target.persist();
         int closingBalance = this.balance;
         this.setBalance(0);
         this.persist();
         this.removeRecord();
         Transfer transfer = new Transfer();
         transfer.insert(date, (byte)8, closingBalance, target.recordId, this.recordId);
         short interestId = transfer.insert(date, (byte)9, interest, target.recordId, this.recordId);
         AuditEntry entry = new AuditEntry();
         entry.insertRecord(date, (short)291, interest, target.recordId, interestId, "零整到期利息：" + this.note);
         Memo.deleteBySource((byte)2, this.recordId);
         Memo.deleteBySource((byte)1, this.recordId);
         return "  操作成功完成!";
      }
   }

   /**
    * Rolls a fixed deposit into a new term: interest joins the balance and date becomes the new
    * start, which moves getMaturityDate on by one term. The audit entry carries transfer id 0
    * because no Transfer is written.
    */
   public final String renewFixed(int interest, CalendarDate date) {
      this.setBalance(this.balance + interest);
      this.date = date;
      this.persist();
      AuditEntry entry = new AuditEntry();
      entry.insertRecord(date, (short)291, interest, this.recordId, (short)0, "定期到期定期利息：" + this.note);
      Memo.settleFixedDeposit(this);
      return "  操作成功完成!";
   }

   /**
    * Pays amount plus interest out of this fixed deposit into targetId; amount is not checked
    * against the balance. A balance of exactly zero afterwards removes the account and its source
    * 0 memos; any other result refreshes the memo through settleFixedDeposit.
    */
   public final String partialWithdraw(int amount, int interest, CalendarDate date, short targetId) {
      Account target = new Account(targetId);
      target.setBalance(target.balance + amount + interest);
      target.persist();
      this.setBalance(this.balance - amount);
      this.persist();
      if (this.balance == 0) {
         this.removeRecord();
         Memo.deleteBySource((byte)0, this.recordId);
      } else {
         Memo.settleFixedDeposit(this);
      }

      short interestId = 0;
      Transfer transfer = new Transfer();
      transfer.insert(date, (byte)8, amount, target.recordId, this.recordId);
      if (interest > 0) {
         interestId = transfer.insert(date, (byte)9, interest, target.recordId, this.recordId);
      }

      if (interest > 0) {
         AuditEntry entry = new AuditEntry();
         entry.insertRecord(date, (short)291, interest, target.recordId, interestId, "定期提前支取利息：" + this.note);
      }

      return "  操作成功完成!";
   }

   /**
    * Fixed-term counterpart of settleDeposit; it deletes memos of source 0 instead of 2 and 1.
    */
   public final String settleFixedMaturity(int interest, CalendarDate date, short targetId) {
      if (interest <= 0) {
         return " 金额输入错误！";
      } else {
         Account target = new Account(targetId);
         target.setBalance(target.balance + this.balance + interest);
         target.persist();
         int closingBalance = this.balance;
         this.setBalance(0);
         this.persist();
         this.removeRecord();
         Transfer transfer = new Transfer();
         transfer.insert(date, (byte)8, closingBalance, target.recordId, this.recordId);
         short interestId = transfer.insert(date, (byte)9, interest, target.recordId, this.recordId);
         AuditEntry entry = new AuditEntry();
         entry.insertRecord(date, (short)291, interest, target.recordId, interestId, "定期到期支取利息：" + this.note);
         Memo.deleteBySource((byte)0, this.recordId);
         return "  操作成功完成!";
      }
   }

   /**
    * Same rule as removeIfEmpty, with a different message.
    */
   public final String closeAccount() {
      if (this.balance > 0) {
         return "余额不为0，不能销户！";
      } else {
         this.removeRecord();
         return "  操作成功完成!";
      }
   }

   /**
    * Card closing: balance and pending must both be exactly 0, and then the memos of source 3 are
    * deleted.
    */
   public final String cancelAccount() {
      if (this.balance == 0 && this.pending == 0) {
         this.removeRecord();
         Memo.deleteBySource((byte)3, this.recordId);
         return "  操作成功完成!";
      } else {
         return "帐单没有清还，不能注销！";
      }
   }

   /**
    * Writes an AuditEntry with code 269 only; the balance is not changed here.
    */
   public final String chargeFee(CalendarDate date, int fee) {
      AuditEntry entry = new AuditEntry();
      return entry.insert(date, (short)269, fee, this.recordId, "银行卡费: " + this.note);
   }

   /**
    * Credits interest to this account; the type 9 transfer names this account on both sides, and
    * its id links the audit entry.
    */
   public final String addDemandInterest(CalendarDate date, int interest) {
      if (interest <= 0) {
         return " 金额输入错误！";
      } else {
         this.setBalance(this.balance + interest);
         this.persist();
         Transfer transfer = new Transfer();
         short interestId = transfer.insert(date, (byte)9, interest, this.recordId, this.recordId);
         AuditEntry entry = new AuditEntry();
         entry.insertRecord(date, (short)291, interest, this.recordId, interestId, "活期利息: " + this.note);
         return "  操作成功完成!";
      }
   }

   /**
    * Same move and transfer pair as withdraw, but this account is saved before the transfers are
    * written.
    */
   public final String withdrawSave(CalendarDate date, int amount, short targetId) {
      if (amount <= 0) {
         return " 金额输入错误！";
      } else if (amount > this.balance) {
         return " 账户余额不足!";
      } else {
         Account target = new Account(targetId);
         target.setBalance(target.balance + amount);
         target.persist();
         this.setBalance(this.balance - amount);
         this.persist();
         Transfer transfer = new Transfer();
         transfer.insert(date, (byte)4, amount, this.recordId, targetId);
         transfer.insert(date, (byte)3, amount, targetId, this.recordId);
         return "  操作成功完成!";
      }
   }

   /**
    * Moves amount from the defaultRecord account into this one; this account is saved only after
    * both transfers are logged.
    */
   public final String repayCardDebt(CalendarDate date, int amount) {
      if (amount <= 0) {
         return " 金额输入错误！";
      } else {
         Account cash = new Account(defaultRecord);
         if (cash.balance < amount) {
            return " 账户余额不足!";
         } else {
            cash.setBalance(cash.balance - amount);
            cash.persist();
            this.setBalance(this.balance + amount);
            Transfer transfer = new Transfer();
            transfer.insert(date, (byte)4, amount, cash.recordId, this.recordId);
            transfer.insert(date, (byte)3, amount, this.recordId, cash.recordId);
            this.persist();
            return "  操作成功完成!";
         }
      }
   }

   /**
    * Moves amount from this account to the defaultRecord account, logged as the usual type 3 and
    * type 4 pair.
    */
   public final String withdrawCard(CalendarDate date, int amount) {
      if (amount <= 0) {
         return " 金额输入错误！";
      } else if (amount > this.balance) {
         return " 账户余额不足!";
      } else {
         Account cash = new Account(defaultRecord);
         cash.setBalance(cash.balance + amount);
         cash.persist();
         this.setBalance(this.balance - amount);
         this.persist();
         Transfer transfer = new Transfer();
         transfer.insert(date, (byte)3, amount, cash.recordId, this.recordId);
         transfer.insert(date, (byte)4, amount, this.recordId, cash.recordId);
         return "  操作成功完成!";
      }
   }

   /**
    * Creates a card (type 11). billAmount must be 0 or less and balance no higher than it:
    * billAmount -500 with balance -800 passes, while balance -200 is refused. principal holds the
    * limit, and linkedCard starts at 1.
    */
   public final String openCredit(CalendarDate date, int balance, int billAmount, int limit, int status, byte cardType, byte linkFlag, String note) {
      if (billAmount > 0) {
         return " 帐单金额错误！";
      } else if (balance > billAmount) {
         return " 信用卡金额错误！";
      } else {
         this.type = 11;
         this.date = date;
         this.balance = balance;
         this.pending = billAmount;
         this.principal = limit;
         this.status = (byte)status;
         this.cardType = cardType;
         this.linkFlag = linkFlag;
         this.linkedCard = 1;
         this.note = note;
         if (!this.allocateRecord()) {
            return " 记录数达到上限！";
         } else {
            // balance was set directly, so the summary is updated here by sign, as setBalance does
            // for cards: debt goes to bucket 4 as a positive amount, a credit balance to bucket 1.
            if (balance < 0) {
               AccountSummary.addToAccount((byte)4, -balance);
            } else if (balance > 0) {
               AccountSummary.addToAccount((byte)1, balance);
            }

            // A memo is created only when there is an outstanding bill.
            if (billAmount < 0) {
               Memo.fromCreditCard(this);
            }

            return "  操作成功完成!";
         }
      }
   }

   /**
    * Opens an interest-bearing account whose principal is given apart from its balance. With a
    * source, the balance check runs first and allocateRecord runs before the debit, so a full
    * store returns before money leaves the source. A sourceId of 0 or less skips the debit and the
    * transfer.
    */
   public final String openInterestAccount(CalendarDate date, byte type, int balance, int principal, short rate, int status, short sourceId, String note) {
      if (balance <= 0) {
         return " 金额输入错误！";
      } else if (rate <= 0) {
         return " 利率必须大于0！";
      } else {
         this.type = type;
         this.date = date;
         this.balance = balance;
         this.principal = principal;
         this.rate = rate;
         this.status = (byte)status;
         this.note = note;
         if (sourceId > 0) {
            Account source = new Account(sourceId);
            if (source.balance < balance) {
               return " 金额输入错误！";
            }

            if (!this.allocateRecord()) {
               return " 记录数达到上限！";
            }

            source.setBalance(source.balance - balance);
            source.persist();
         } else if (!this.allocateRecord()) {
            return " 记录数达到上限！";
         }

         // The summary is credited only once a record exists; Transfer type 7 records where the
         // funds came from.
         AccountSummary.addToAccount(this.getTypeCode(), balance);
         if (sourceId > 0 && balance > 0) {
            Transfer transfer = new Transfer();
            transfer.insert(date, (byte)7, balance, sourceId, this.recordId);
         }

         Memo.createZeroCoupon(this);
         return "  操作成功完成!";
      }
   }

   /**
    * Like openInterestAccount, with principal equal to the opening balance; the memo comes from
    * Memo.fromFixedDeposit.
    */
   public final String openFixed(CalendarDate date, byte type, int balance, short rate, int status, short sourceId, String note) {
      if (balance <= 0) {
         return " 金额输入错误！";
      } else if (rate <= 0) {
         return " 利率必须大于0！";
      } else {
         this.type = type;
         this.date = date;
         this.balance = balance;
         this.rate = rate;
         this.principal = balance;
         this.status = (byte)status;
         this.note = note;
         if (sourceId > 0) {
            Account source = new Account(sourceId);
            if (source.balance < balance) {
               return " 金额输入错误！";
            }

            if (!this.allocateRecord()) {
               return " 记录数达到上限！";
            }

            source.setBalance(source.balance - balance);
            source.persist();
         } else if (!this.allocateRecord()) {
            return " 记录数达到上限！";
         }

         AccountSummary.addToAccount(this.getTypeCode(), balance);
         if (sourceId > 0 && balance > 0) {
            Transfer transfer = new Transfer();
            transfer.insert(date, (byte)7, balance, sourceId, this.recordId);
         }

         Memo.fromFixedDeposit(this);
         return "  操作成功完成!";
      }
   }

   /**
    * Opens a type 1 account with a zero balance allowed. A funded open logs the type 4 and type 3
    * pair rather than type 7.
    */
   public final String openDemand(CalendarDate date, int balance, int status, short sourceId, String note) {
      if (balance < 0) {
         return " 金额输入错误！";
      } else {
         this.type = 1;
         this.date = date;
         this.balance = balance;
         this.principal = balance;
         this.status = (byte)status;
         this.note = note;
         if (sourceId > 0) {
            Account source = new Account(sourceId);
            if (source.balance < balance) {
               return " 账户余额不足!";
            }

            if (!this.allocateRecord()) {
               return " 记录数达到上限！";
            }

            source.setBalance(source.balance - balance);
            source.persist();
         } else if (!this.allocateRecord()) {
            return " 记录数达到上限！";
         }

         AccountSummary.addToAccount(this.getTypeCode(), balance);
         if (sourceId > 0 && balance > 0) {
            Transfer transfer = new Transfer();
            transfer.insert(date, (byte)4, balance, sourceId, this.recordId);
            transfer.insert(date, (byte)3, balance, this.recordId, sourceId);
         }

         return "  操作成功完成!";
      }
   }

   /**
    * Edits a fixed deposit in place and refreshes its memo. The balance goes through setBalance so
    * the summary sees the difference. A negative rate is refused and zero passes.
    */
   public final String updateRate(CalendarDate date, int balance, int type, short rate, int status, String note) {
      if (balance <= 0) {
         return " 金额输入错误！";
      } else if (rate < 0) {
         return "利率不能为0!";
      } else {
         this.setBalance(balance);
         this.type = (byte)type;
         this.status = (byte)status;
         this.note = note;
         this.rate = rate;
         this.date = date;
         this.persist();
         Memo.settleFixedDeposit(this);
         return "  操作成功完成!";
      }
   }

   /**
    * Same edit as updateRate, but it also sets principal, and balance and principal must both be
    * positive; the memo is refreshed through Memo.updateZeroCoupon.
    */
   public final String updateRateAndType(CalendarDate date, int type, int balance, short rate, int principal, int status, String note) {
      if (balance > 0 && principal > 0) {
         if (rate < 0) {
            return "利率不能为0!";
         } else {
            this.setBalance(balance);
            this.type = (byte)type;
            this.status = (byte)status;
            this.note = note;
            this.principal = principal;
            this.rate = rate;
            this.date = date;
            this.persist();
            Memo.updateZeroCoupon(this);
            return "  操作成功完成!";
         }
      } else {
         return " 金额输入错误！";
      }
   }

   /**
    * A null note throws NullPointerException at note.length().
    */
   public final String rename(int balance, String note) {
      if (balance <= 0) {
         return " 金额输入错误！";
      } else if (note.length() == 0) {
         return " 输入不能为空！";
      } else {
         this.note = note;
         this.setBalance(balance);
         this.persist();
         return "  操作成功完成!";
      }
   }

   /**
    * True when the card's memo flag is 1; openBankCard passes 1 to Memo.updateCreditCard when
    * autoRepay is set.
    */
   public final boolean hasPendingOp() {
      Memo memo = Memo.findOrCreateCreditCard(this);
      return memo.flag == 1;
   }

   /**
    * Rewrites this existing card record with persist; no new record is allocated. It keeps
    * openCredit's amount rules and adds one: autoRepay needs a linkedCard other than 1.
    */
   public final String openBankCard(int balance, int billAmount, int limit, byte cardType, byte linkFlag, short linkedCard, int status, boolean autoRepay, String note, CalendarDate date) {
      if (billAmount > 0) {
         return " 帐单金额错误！";
      } else if (balance > billAmount) {
         return " 信用卡金额错误！";
      } else if (autoRepay && linkedCard == 1) {
         return "自动还款必须关联银行卡!";
      } else {
         this.setBalance(balance);
         this.pending = billAmount;
         this.principal = limit;
         this.cardType = cardType;
         this.linkFlag = linkFlag;
         this.linkedCard = linkedCard;
         this.status = (byte)status;
         this.note = note;
         this.date = date;
         this.persist();
         // autoRepay reaches the memo as 1 or 0.
         Memo.updateCreditCard(this, (byte)(autoRepay ? 1 : 0));
         return "  操作成功完成!";
      }
   }

   /**
    * Only note, date and balance change; the balance change still reaches the summary.
    */
   public final String updateMemo(String note, int balance, CalendarDate date) {
      this.note = note;
      this.date = date;
      this.setBalance(balance);
      this.persist();
      return "  操作成功完成!";
   }

   /**
    * Leaves date unchanged; balance goes through setBalance.
    */
   public final String updateTypeMemo(int balance, int status, String note) {
      this.status = (byte)status;
      this.note = note;
      this.setBalance(balance);
      this.persist();
      return "  操作成功完成!";
   }

   /**
    * Deletes the memos tied to this kind of account, using the same source codes as the settle and
    * cancel methods. It then zeroes the balance out of the summary and drops the record from the
    * index.
    */
   public final String closeByType() {
      switch(this.type) {
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
         Memo.deleteBySource((byte)0, this.recordId);
         break;
      case 8:
      case 9:
      case 10:
         Memo.deleteBySource((byte)2, this.recordId);
         Memo.deleteBySource((byte)1, this.recordId);
         break;
      case 11:
         Memo.deleteBySource((byte)3, this.recordId);
         break;
      default:
         break;
      }

      this.setBalance(0);
      this.persist();
      this.removeRecord();
      return "  操作成功完成!";
   }

   // index record 11 holds [type, id(2)] per account; index record 12 holds freed deposit ids
   private boolean allocateRecord() {
      int maxRecords = AppState.model.maxDaily;
      // The buffer leaves room for one more 3-byte entry: maxDaily 50 gives 153 bytes, and the
      // index counts as full at 150 bytes, which is 50 accounts.
      byte[] index = new byte[maxRecords * 3 + 3];
      // used is taken as the byte length of index record 11 and becomes the offset of the new
      // entry.
      int used = DatabaseBackup.readRecord("index", 11, index, 0);
      if (used >= maxRecords * 3) {
         return false;
      }

      // Once the deposit store already holds maxDaily records, a new account can only reuse a
      // freed id. The first 2 bytes of index record 12 are taken and the rest written back; with
      // no free id, recordId becomes 0 and the call fails.
      if (DatabaseBackup.countRecords("deposit") >= maxRecords) {
         byte[] freeIds = DatabaseBackup.getRecordFromStore("index", 12);
         int reusedId;
         if (freeIds != null && freeIds.length >= 2) {
            int freeId = (int)ValueCodec.readLong(freeIds, 0, 2);
            DatabaseBackup.setRecordRange("index", 12, freeIds, 2, freeIds.length - 2);
            // toBytes does not include recordId, so writing before recordId is set stores the same
            // bytes.
            DatabaseBackup.setRecordInStore("deposit", freeId, this.toBytes());
            reusedId = freeId;
         } else {
            reusedId = 0;
         }

         this.recordId = (short)reusedId;
      } else {
         this.recordId = (short)DatabaseBackup.appendRecord("deposit", this.toBytes());
      }

      if (this.recordId == 0) {
         return false;
      }

      index[used] = this.type;
      ValueCodec.writeShortAt(this.recordId, index, used + 1);
      // Index record 11 is rewritten with the new entry appended.
      DatabaseBackup.setRecordRange("index", 11, index, 0, used + 3);
      return true;
   }

   /**
    * Registers this record again: its id is taken out of the free list in index record 12 by
    * shifting later ids down one slot, and a type and id entry is appended to index record 11.
    * This undoes removeRecord for an id that is on the free list.
    */
   public final void saveRecord() {
      short position = 0;
      byte[] freeIds = DatabaseBackup.getRecordFromStore("index", 12);

      for (int i = 0; i < freeIds.length / 2; i++) {
         if (this.recordId == ValueCodec.readLong(freeIds, i << 1, 2)) {
            position = (short)i;
            break;
         }
      }

      for (int i = position; i < freeIds.length / 2 - 1; i++) {
         freeIds[i << 1] = freeIds[(i << 1) + 2];
         freeIds[(i << 1) + 1] = freeIds[(i << 1) + 3];
      }

      DatabaseBackup.setRecordRange("index", 12, freeIds, 0, freeIds.length - 2);
      byte[] index = new byte[DatabaseBackup.getRecordSize2("index", 11) + 3];
      int used = DatabaseBackup.readRecord("index", 11, index, 0);
      index[used] = this.type;
      ValueCodec.writeShortAt(this.recordId, index, used + 1);
      DatabaseBackup.setRecordRange("index", 11, index, 0, used + 3);
   }

   /**
    * Takes this account's entry out of index record 11 by shifting later 3-byte entries down, then
    * appends its id to the free list in index record 12. The stored record itself stays, which is
    * why the closing methods save a zero balance first.
    */
   private void removeRecord() {
      short position = 0;
      byte[] index = DatabaseBackup.getRecordFromStore("index", 11);

      for (int i = 0; i < index.length / 3; i++) {
         if (this.recordId == ValueCodec.readLong(index, i * 3 + 1, 2)) {
            position = (short)i;
            break;
         }
      }

      for (int i = position; i < index.length / 3 - 1; i++) {
         index[i * 3] = index[i * 3 + 3];
         index[i * 3 + 1] = index[i * 3 + 4];
         index[i * 3 + 2] = index[i * 3 + 5];
      }

      DatabaseBackup.setRecordRange("index", 11, index, 0, index.length - 3);
      byte[] freeIds = new byte[DatabaseBackup.getRecordSize2("index", 12) + 2];
      int used = DatabaseBackup.readRecord("index", 12, freeIds, 0);
      // A read length of 1 is treated as an empty list, so the id is written from offset 0.
      if (used == 1) {
         used = 0;
      }

      ValueCodec.writeShortAt(this.recordId, freeIds, used);
      DatabaseBackup.setRecordRange("index", 12, freeIds, 0, used + 2);
   }

   /**
    * Overwrites the whole record at recordId; callers set fields or call setBalance first.
    */
   public final void persist() {
      DatabaseBackup.setRecordInStore("deposit", this.recordId, this.toBytes());
   }

   /**
    * Fixed 35-byte layout: type at 0, date at 1 (2 bytes), balance at 3, principal at 7, status
    * 11, cardType 12, linkFlag 13, linkedCard 14 (2 bytes), pending 16, counter 20, rate 21 (2
    * bytes), note from 23. Every field is written for every type, and loadFull reads the same
    * offsets.
    */
   private byte[] toBytes() {
      byte[] bytes = new byte[35];
      bytes[0] = this.type;
      ValueCodec.writeShortValued(this.date, bytes, 1);
      ValueCodec.writeInt(this.balance, bytes, 3);
      ValueCodec.writeInt(this.principal, bytes, 7);
      bytes[11] = this.status;
      bytes[12] = this.cardType;
      bytes[13] = this.linkFlag;
      ValueCodec.writeShortAt(this.linkedCard, bytes, 14);
      ValueCodec.writeInt(this.pending, bytes, 16);
      bytes[20] = this.counter;
      ValueCodec.writeShortAt(this.rate, bytes, 21);
      ValueCodec.writeString(this.note, bytes, 23);
      return bytes;
   }

   /**
    * Reads the shared fields, then a set chosen by type: card fields for type 11, rate for types 2
    * to 10, and otherwise only note. Fields it does not read keep whatever this instance held
    * before.
    */
   public final void loadById(int id) {
      byte[] bytes = DatabaseBackup.getRecordFromStore("deposit", id);
      this.recordId = (short)id;
      this.type = bytes[0];
      this.date = new CalendarDate((short)ValueCodec.readLong(bytes, 1, 2));
      this.balance = (int)ValueCodec.readLong(bytes, 3, 4);
      this.principal = (int)ValueCodec.readLong(bytes, 7, 4);
      this.status = bytes[11];
      if (this.type == 11) {
         this.cardType = bytes[12];
         this.linkFlag = bytes[13];
         this.linkedCard = (short)ValueCodec.readLong(bytes, 14, 2);
         this.pending = (int)ValueCodec.readLong(bytes, 16, 4);
         this.counter = bytes[20];
         this.note = ValueCodec.readString(bytes, 21);
      } else if (this.type >= 2 && this.type <= 10) {
         this.rate = (short)ValueCodec.readLong(bytes, 12, 2);
         this.note = ValueCodec.readString(bytes, 14);
      } else {
         this.note = ValueCodec.readString(bytes, 12);
      }
   }

   /**
    * Reads every field at the offsets toBytes writes; the id constructor and accrueInterest use
    * it.
    */
   public final void loadFull(int id) {
      byte[] bytes = DatabaseBackup.getRecordFromStore("deposit", id);
      this.recordId = (short)id;
      this.type = bytes[0];
      this.date = new CalendarDate((short)ValueCodec.readLong(bytes, 1, 2));
      this.balance = (int)ValueCodec.readLong(bytes, 3, 4);
      this.principal = (int)ValueCodec.readLong(bytes, 7, 4);
      this.status = bytes[11];
      this.cardType = bytes[12];
      this.linkFlag = bytes[13];
      this.linkedCard = (short)ValueCodec.readLong(bytes, 14, 2);
      this.pending = (int)ValueCodec.readLong(bytes, 16, 4);
      this.counter = bytes[20];
      this.rate = (short)ValueCodec.readLong(bytes, 21, 2);
      this.note = ValueCodec.readString(bytes, 23);
   }

   public final String describe() {
      return this.note + " " + ValueCodec.formatCents(this.balance);
   }

   /**
    * Types 2 to 7 share one label and types 8 to 10 share another; a type outside 0 to 14 gives
    * blanks.
    */
   public final String toString() {
      switch(this.type) {
      case 0:
         return " 现金  " + this.note + " [" + ValueCodec.formatCents(this.balance) + "]";
      case 1:
         return " 活期  " + this.note + " [" + ValueCodec.formatCents(this.balance) + "]";
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
         return " 整整  " + this.note + " [" + ValueCodec.formatCents(this.balance) + "]";
      case 8:
      case 9:
      case 10:
         return " 零整  " + this.note + " [" + ValueCodec.formatCents(this.balance) + "]";
      case 11:
         return " 信用卡  " + this.note + " [" + ValueCodec.formatCents(this.balance) + "]";
      case 12:
         return " 代币卡  " + this.note + " [" + ValueCodec.formatCents(this.balance) + "]";
      case 13:
         return " 电子支付  " + this.note + " [" + ValueCodec.formatCents(this.balance) + "]";
      case 14:
         return " 社保  " + this.note + " [" + ValueCodec.formatCents(this.balance) + "]";
      default:
         return "    ";
      }
   }

   public final String getNote() {
      return this.note;
   }

   public final CalendarDate getDate() {
      return this.date;
   }

   public final short getRecordId() {
      return this.recordId;
   }

   public final int getBalance() {
      return this.balance;
   }

   public final byte getType() {
      return this.type;
   }

   /**
    * A type outside 0 to 14 throws ArrayIndexOutOfBoundsException.
    */
   public final String getTypeName() {
      return typeNames[this.type];
   }

   /**
    * Maps a type to its AccountSummary bucket: type 0 to 0; types 1, 12, 13 and any unlisted type
    * such as 14 to 1; the term types 2 to 10 to 2; type 11 to 4.
    */
   private byte getTypeCode() {
      switch(this.type) {
      case 0:
         return 0;
      case 1:
      case 12:
      case 13:
         return 1;
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
         return 2;
      case 11:
         return 4;
      default:
         return 1;
      }
   }

   /**
    * Creates the "deposit" store and then a type 0 account with a zero balance. It goes through
    * allocateRecord, so that account is registered in index record 11 like any other.
    */
   public static void initStore() {
      System.out.println("创建存款....");
      RecordStore store = DatabaseBackup.createStore("deposit");
      DatabaseBackup.closeStore(store);
      Account cash = new Account();
      cash.type = 0;
      cash.date = new CalendarDate(2008, 12, 12);
      cash.balance = 0;
      cash.principal = 0;
      cash.status = 1;
      cash.note = "现金";
      cash.allocateRecord();
   }

   /**
    * Keeps AccountSummary in step before storing the new value. Non-card types add the difference
    * to their getTypeCode bucket. For a card, the old balance is taken out and the new one put in
    * by sign: old -500 and new 200 call addToAccount(4, -500), then addToAccount(1, 200). A card
    * decrease also raises counter, up to 127. Nothing is persisted here.
    */
   public final void setBalance(int balance) {
      if (this.type != 11) {
         AccountSummary.addToAccount(this.getTypeCode(), balance - this.balance);
      } else if (this.type != 14) {
         if (this.balance < 0) {
            AccountSummary.addToAccount((byte)4, this.balance);
         } else {
            AccountSummary.addToAccount((byte)1, -this.balance);
         }

         if (balance < 0) {
            AccountSummary.addToAccount((byte)4, -balance);
         } else {
            AccountSummary.addToAccount((byte)1, balance);
         }
      }

      if (this.type == 11 && balance < this.balance && this.counter < 127) {
         ++this.counter;
      }

      this.balance = balance;
   }

   public final int getPrincipal() {
      return this.principal;
   }

   public final byte getStatus() {
      return this.status;
   }

   public final String getStatusText() {
      return (new FinancialInstitution(this.status)).getName();
   }

   public final short getRate() {
      return this.rate;
   }

   public final byte getCardType() {
      return this.cardType;
   }

   public final byte getLinkFlag() {
      return this.linkFlag;
   }

   public final short getLinkedCard() {
      return this.linkedCard;
   }

   public final int getPending() {
      return this.pending;
   }

   /**
    * Adds pending straight to balance, bypassing setBalance, so AccountSummary and counter do not
    * change and nothing is saved.
    */
   public final void applyPending() {
      this.balance += this.pending;
   }

   public final CalendarDate getMaturityDate() {
      return shiftDate(this.date, this.type);
   }

   /**
    * Same computation as getMaturityDate.
    */
   public final CalendarDate getDueDate() {
      return shiftDate(this.date, this.type);
   }

   /**
    * Interest from this account's own balance, rate and type, computed as calcInterest does,
    * except that types 8 to 10 multiply principal instead of balance. A zero balance or zero rate
    * returns 0 at once.
    */
   public final int calcFee() {
      if (this.balance != 0 && this.rate != 0) {
         FixedDecimal amount = new FixedDecimal(this.balance, (short)(("" + this.balance).length() - 2));
         FixedDecimal rateValue = new FixedDecimal(this.rate, (short)(("" + this.rate).length() - 2));
         FixedDecimal product = new FixedDecimal();
         amount.multiply(rateValue, product);
         long interest = product.centsRounded();
         // Scales the one-term product by term: a quarter for type 2, half for 3, unchanged for 4,
         // and 2, 3 and 5 times for 5, 6 and 7. Types 8 to 10 replace it with a formula on
         // principal.
         switch(this.type) {
         case 2:
            interest /= 4L;
            break;
         case 3:
            interest /= 2L;
            break;
         case 4:
         default:
            break;
         case 5:
            interest <<= 1;
            break;
         case 6:
            interest *= 3L;
            break;
         case 7:
            interest *= 5L;
            break;
         case 8:
            interest = 13L * (long)this.principal * (long)this.rate / 2L / 100L;
            break;
         case 9:
            interest = 111L * (long)this.principal * (long)this.rate / 2L / 100L;
            break;
         case 10:
            interest = 305L * (long)this.principal * (long)this.rate / 2L / 100L;
         }

         // Drops the last digit, then rounds half up on the next one: 12345 gives tenths 1234 and
         // a result of 123, while 12355 gives 1235 and 124.
         long tenths = interest / 10L;
         if (tenths % 10L >= 5L) {
            interest = tenths / 10L + 1L;
         } else {
            interest = tenths / 10L;
         }

         return (int)interest;
      } else {
         return 0;
      }
   }

   /**
    * A card may go below zero until the debt passes principal: limit 10000, balance -8000 and
    * amount 2500 give 10500 > 10000, so it is short, while 2000 reaches exactly 10000 and passes.
    * Other types need amount no more than balance.
    */
   public final boolean isShortOf(int amount) {
      if (this.type == 11) {
         if (amount - this.balance > this.principal) {
            return true;
         }
      } else if (amount > this.balance) {
         return true;
      }

      return false;
   }

   /**
    * Adds the term of type to start: months for types 2 and 3, years for the others, with types 8,
    * 9 and 10 taking the same 1, 3 and 5 years as 4, 6 and 7. Other types keep the date and only
    * pass through the clamp.
    */
   public static CalendarDate shiftDate(CalendarDate start, byte type) {
      int year = start.getYear();
      int month = start.getMonth();
      byte day = start.getDay();
      switch(type) {
      case 2:
         month += 3;
         break;
      case 3:
         month += 6;
         break;
      case 4:
      case 8:
         ++year;
         break;
      case 5:
         year += 2;
         break;
      case 6:
      case 9:
         year += 3;
         break;
      case 7:
      case 10:
         year += 5;
         break;
      default:
         break;
      }

      // At most 6 months are added, so one wrap is enough.
      if (month > 12) {
         ++year;
         month -= 12;
      }

      // Clamps days that the target month lacks: 31 becomes 30 in April, June, September and
      // November, and a February day past 28 becomes 29 in Gregorian leap years and 28 otherwise.
      // Example: August 31 with type 3 reaches month 14, so February of the next year, with day 28
      // unless that year is a leap year.
      if (month != 4 && month != 6 && month != 9 && month != 11 || day != 31) {
         if (month == 2 && day > 28) {
            if (year % 400 != 0 && (year % 4 != 0 || year % 100 == 0)) {
               day = 28;
            } else {
               day = 29;
            }
         }
      } else {
         day = 30;
      }

      return new CalendarDate(year, month, day);
   }

   /**
    * Progressive tax on income minus deduction, with amounts in hundredths, since every threshold
    * and quick deduction is multiplied by 100. The bracket is the i with thresholds[i]*100 <
    * taxable <= thresholds[i+1]*100, and 8 when none matches. Tax is the rounded taxable * rate /
    * 100 minus the quick deduction, floored at 0.
    */
   public static int calcTax(int income, int deduction) {
      int[] thresholds = new int[9];
      int[] rates = new int[9];
      int[] quickDeductions = new int[9];
      int taxable = income - deduction;
      thresholds[0] = 0;
      rates[0] = 5;
      quickDeductions[0] = 0;
      thresholds[1] = 500;
      rates[1] = 10;
      quickDeductions[1] = 25;
      thresholds[2] = 2000;
      rates[2] = 15;
      quickDeductions[2] = 125;
      thresholds[3] = 5000;
      rates[3] = 20;
      quickDeductions[3] = 375;
      thresholds[4] = 20000;
      rates[4] = 25;
      quickDeductions[4] = 1375;
      thresholds[5] = 40000;
      rates[5] = 30;
      quickDeductions[5] = 3375;
      thresholds[6] = 60000;
      rates[6] = 35;
      quickDeductions[6] = 6375;
      thresholds[7] = 80000;
      rates[7] = 40;
      quickDeductions[7] = 10375;
      thresholds[8] = 100000;
      rates[8] = 45;
      quickDeductions[8] = 15375;
      int bracket = 8;

      // A taxable amount of 0 or below matches no bracket and falls to 8; its negative result is
      // then clamped to 0.
      for (int i = 0; i < 8; ++i) {
         if (taxable > thresholds[i] * 100 && taxable <= thresholds[i + 1] * 100) {
            bracket = i;
            break;
         }
      }

      // Example: taxable 300000 is in bracket 2, so 300000 * 15 = 4500000, (4500000 + 50) / 100 =
      // 45000, and minus 12500 gives 32500.
      long product = taxable * rates[bracket];
      long tax = (product + 50L) / 100L - quickDeductions[bracket] * 100;
      if (tax < 0L) {
         tax = 0L;
      }

      return (int)tax;
   }

   /**
    * Static form of calcFee for a given type, amount and rate; for types 8 to 10, amount takes the
    * place of principal. The long first factor keeps 13L * amount * rate from overflowing int.
    */
   public static int calcInterest(byte type, int amount, int rate) {
      FixedDecimal amountValue = new FixedDecimal(amount, (short)(("" + amount).length() - 2));
      FixedDecimal rateValue = new FixedDecimal(rate, (short)(("" + rate).length() - 2));
      FixedDecimal product = new FixedDecimal();
      amountValue.multiply(rateValue, product);
      long interest = product.centsRounded();
      switch(type) {
      case 2:
         interest /= 4L;
         break;
      case 3:
         interest /= 2L;
         break;
      case 4:
      default:
         break;
      case 5:
         interest <<= 1;
         break;
      case 6:
         interest *= 3L;
         break;
      case 7:
         interest *= 5L;
         break;
      case 8:
         interest = 13L * amount * rate / 2L / 100L;
         break;
      case 9:
         interest = 111L * amount * rate / 2L / 100L;
         break;
      case 10:
         interest = 305L * amount * rate / 2L / 100L;
      }

      long tenths = interest / 10L;
      if (tenths % 10L >= 5L) {
         interest = tenths / 10L + 1L;
      } else {
         interest = tenths / 10L;
      }

      return (int)interest;
   }

   public final void setType(byte type) {
      this.type = type;
   }

   /**
    * Leaves date and note null and recordId 0; the opening methods fill the fields before calling
    * allocateRecord.
    */
   public Account() {
   }

   /**
    * Loads the stored record with this id through loadFull.
    */
   public Account(int id) {
      this.loadFull(id);
   }
}
