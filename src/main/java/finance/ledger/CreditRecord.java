/*
 * Keeps lending, borrowing and loan records, including the two installment types 3 and 4, in the
 * "credit" record store. It turns each money movement against a record into account balance
 * changes, transfer rows, audit entries, loan history rows and year and month report totals.
 * serialize packs a record into 60 bytes, or 68 for types 3 and 4, and the constructor and load
 * unpack it. Registration goes through saveToIndex, which takes a record id and adds an entry to
 * index record 17. A balance reaching zero calls removeFromMainIndex, which moves the id onto the
 * free list in index record 18. Static FixedDecimal routines work out installment and interest
 * figures, rounded to whole cents.
 */
package finance.ledger;

import finance.state.AppState;
import finance.util.CalendarDate;
import finance.util.DatabaseBackup;
import finance.util.FixedDecimal;
import finance.util.ValueCodec;

import javax.microedition.rms.RecordStore;

public final class CreditRecord {
   /**
    * Stays 0 until saveToIndex assigns a real id; saveToIndex treats 0 as failure, so 0 never
    * names a stored record.
    */
   private short recordId = 0;
   /**
    * Indexes typeNames, so only 0 to 4 are valid; types 3 and 4 also switch serialize and load to
    * the longer layout.
    */
   private byte type = 0;
   /**
    * Outstanding balance, which toString formats as cents; change it through setAmount so the
    * AccountSummary total follows.
    */
   private int amount = 0;
   private short rate = 0;
   /**
    * Remaining installments; repay lowers it by one for every type except 2, and currentInterest
    * divides by it for type 4.
    */
   private short count = 0;
   private byte flag = 0;
   /**
    * Stored in two bytes at offset 10; its day of month fixes the day on which installment Memo
    * entries fall.
    */
   private CalendarDate account;
   /**
    * For types 3 and 4 this holds the principal: createRecord copies value into it and
    * updateInstallment copies principal. interestDue uses it instead of the current amount.
    */
   private int period = 0;
   /**
    * Total number of terms for types 3 and 4, set at creation while count counts down.
    */
   private short termCount = 0;
   /**
    * Written to and read from storage only for types 3 and 4, so a loaded record of another type
    * keeps 0 here. The write-off methods pass it as the account id of their history row.
    */
   private short cardId = 0;
   private String name;
   private String note;
   /**
    * toString uses index 2 for every type above 1, so types 2, 3 and 4 share one short name.
    */
   private static String[] shortTypeNames = new String[3];
   /**
    * getTypeName indexes this by type directly; a type outside 0 to 4 throws
    * ArrayIndexOutOfBoundsException.
    */
   public static final String[] typeNames = new String[5];

   static {
      typeNames[0] = "借出";
      typeNames[1] = "借入";
      typeNames[2] = "普通贷款";
      typeNames[3] = "等额本息";
      typeNames[4] = "等额本金";
      shortTypeNames[0] = "借出";
      shortTypeNames[1] = "借入";
      shortTypeNames[2] = "贷款";
   }

   /**
    * Used for a new record; one of the register or create methods must fill the fields and call
    * saveToIndex before the record has an id.
    */
   public CreditRecord() {
   }

   public CreditRecord(int recordId) {
      // The byte layout read here matches serialize, and load repeats the same parsing, so a
      // layout change must be made in all three places.
      byte[] data = DatabaseBackup.getRecordFromStore("credit", recordId);
      this.recordId = (short)recordId;
      this.type = data[0];
      this.amount = (int)ValueCodec.readLong(data, 1, 4);
      this.rate = (short)ValueCodec.readLong(data, 5, 2);
      this.count = (short)ValueCodec.readLong(data, 7, 2);
      this.flag = data[9];
      this.account = new CalendarDate((short)ValueCodec.readLong(data, 10, 2));
      // Types 3 and 4 insert termCount, period and cardId at offsets 12 to 19, which pushes name
      // and note 8 bytes later.
      if(this.type == 4 || this.type == 3) {
         this.termCount = (short)ValueCodec.readLong(data, 12, 2);
         this.period = (int)ValueCodec.readLong(data, 14, 4);
         this.cardId = (short)ValueCodec.readLong(data, 18, 2);
         this.name = ValueCodec.readStringLength(data, 20, 8);
         this.note = ValueCodec.readStringLength(data, 28, 40);
      } else {
         this.name = ValueCodec.readStringLength(data, 12, 8);
         this.note = ValueCodec.readStringLength(data, 20, 40);
      }

   }

   

   /**
    * Returns a message string instead of throwing; a negative part or a zero total is rejected
    * before anything is written. For example, principal 1000 with interest 200 debits 1200 from
    * the account. Type 3 writes one transfer for 1200, type 4 writes separate transfers of 1000
    * and 200, and other types write the principal transfer with no audit entry for it.
    */
   public final String repay(CalendarDate date, int principal, int interest, short accountId) {
      if(principal >= 0 && interest >= 0 && principal + interest != 0) {
         Account bankAccount;
         // The shortfall check uses the combined total and comes before any write, so a refusal
         // leaves the account, the record and the reports unchanged.
         if((bankAccount = new Account(accountId)).isShortOf(principal + interest)) {
            return " 账户余额不足!";
         } else {
            bankAccount.setBalance(bankAccount.getBalance() - principal - interest);
            bankAccount.persist();
            AuditEntry audit = new AuditEntry();
            Transfer transfer = new Transfer();
            LoanRecord loanRecord = new LoanRecord();
            short entryId;
            if(this.type == 3) {
               // The single transfer carries principal plus interest, and its returned id links
               // the principal audit entry to it.
               entryId = audit.insertRecord(date, (short)268, principal, accountId, transfer.insert(date, (byte)18, principal + interest, accountId, this.recordId), "还贷款: " + this.name);
               loanRecord.saveRecord(principal, (byte)7, this.recordId, accountId, entryId, date);
               if(interest > 0) {
                  // No second transfer is made for type 3. The interest entry is linked through
                  // audit.getPostingRecordId(), because the transfer above already includes the
                  // interest.
                  entryId = audit.insertRecord(date, (short)271, interest, accountId, audit.getPostingRecordId(), "贷款还息: " + this.name);
                  loanRecord.saveRecord(interest, (byte)13, this.recordId, accountId, entryId, date);
               }
            } else if(this.type == 4) {
               entryId = audit.insertRecord(date, (short)268, principal, accountId, transfer.insert(date, (byte)18, principal, accountId, this.recordId), "还贷款: " + this.name);
               loanRecord.saveRecord(principal, (byte)7, this.recordId, accountId, entryId, date);
               if(interest > 0) {
                  entryId = audit.insertRecord(date, (short)271, interest, accountId, transfer.insert(date, (byte)20, interest, accountId, this.recordId), "贷款还息: " + this.name);
                  loanRecord.saveRecord(interest, (byte)13, this.recordId, accountId, entryId, date);
               }
            } else {
               entryId = transfer.insert(date, (byte)18, principal, accountId, this.recordId);
               loanRecord.saveRecord(principal, (byte)7, this.recordId, accountId, entryId, date);
               if(interest > 0) {
                  entryId = transfer.insert(date, (byte)20, interest, accountId, this.recordId);
                  // The interest transfer id is replaced by the audit entry id, so the loan
                  // history row points at the audit entry.
                  entryId = audit.insertRecord(date, (short)271, interest, accountId, entryId, "贷款还息: " + this.name);
                  loanRecord.saveRecord(interest, (byte)13, this.recordId, accountId, entryId, date);
               }
            }

            // Report totals count principal only; interest reaches the books through the audit
            // entries with code 271.
            if(principal > 0) {
               new YearReport(date).addAmount((short)307, principal);
               new MonthReport(date).setValueAndSave((short)307, principal);
            }
            // Only principal lowers the balance, and setAmount passes minus principal to
            // AccountSummary; for example, 5000 repaid by 1000 records -1000.
            this.setAmount(this.amount - principal);
            
            if(this.type != 2) {
            	this.count--;
            }
            // Saved before the zero check, so the stored record keeps its final zero balance after
            // it leaves the main index.
            this.saveRecord();
            // A zero balance takes the record out of the main index, and installment types also
            // drop their Memo entries.
            if(this.amount == 0) {
               this.removeFromMainIndex();
               if(this.type == 3 || this.type == 4) {
                  Memo.deleteBySource((byte)9, this.recordId);
               }
            } else if(this.type == 3 || this.type == 4) {
            	//分期贷款未还清时，按下月同日登记下一期还款
            	Memo schedule = Memo.findOrCreateLoan(this);
            	// schedule.flag is passed back unchanged so the stored auto-repay setting carries
            	// over to the next installment.
            	schedule.updateWith(CalendarDate.ofDayNextMonth(this.account.getDay()), this.currentInterest(), schedule.flag);
            }

            return "  操作成功完成!";
         }
      } else {
         return " 金额输入错误！";
      }
   }

   /**
    * Follows repay's steps without the type branches: principal makes a transfer of kind 17 and
    * history kind 5, and interest makes a transfer of kind 19 followed by an audit entry. count
    * and the Memo schedule are not touched. With principal 0 and interest 50 only the interest
    * rows are written, and the record is still saved with its amount unchanged.
    */
   public final String withdraw(CalendarDate date, int principal, int interest, short accountId) {
      if(principal >= 0 && interest >= 0 && principal + interest != 0) {
         Account bankAccount;
         if((bankAccount = new Account(accountId)).isShortOf(principal + interest)) {
            return " 账户余额不足!";
         } else {
            bankAccount.setBalance(bankAccount.getBalance() - principal - interest);
            bankAccount.persist();
            Transfer transfer = new Transfer();
            LoanRecord loanRecord = new LoanRecord();
            short entryId;
            if(principal > 0) {
               entryId = transfer.insert(date, (byte)17, principal, accountId, this.recordId);
               loanRecord.saveRecord(principal, (byte)5, this.recordId, accountId, entryId, date);
               new YearReport(date).addAmount((short)307, principal);
               new MonthReport(date).setValueAndSave((short)307, principal);
            }

            if(interest > 0) {
               entryId = transfer.insert(date, (byte)19, interest, accountId, this.recordId);
               AuditEntry audit = new AuditEntry();
               entryId = audit.insertRecord(date, (short)271, interest, accountId, entryId, "借款还息: " + this.name);
               loanRecord.saveRecord(interest, (byte)11, this.recordId, accountId, entryId, date);
            }

            // Like repay, only principal is taken off the outstanding amount.
            this.setAmount(this.amount - principal);
            this.saveRecord();
            if(this.amount == 0) {
               this.removeFromMainIndex();
            }

            return "  操作成功完成!";
         }
      } else {
         return " 金额输入错误！";
      }
   }

   /**
    * Money flows into the account here, so there is no balance check. Principal still lowers the
    * outstanding amount and is reported under code 304, and interest becomes an audit entry under
    * code 292.
    */
   public final String receiveInterest(CalendarDate date, int principal, int interest, short accountId) {
      if(principal >= 0 && interest >= 0 && principal + interest != 0) {
         Account bankAccount;
         (bankAccount = new Account(accountId)).setBalance(bankAccount.getBalance() + principal + interest);
         bankAccount.persist();
         Transfer transfer = new Transfer();
         LoanRecord loanRecord = new LoanRecord();
         short entryId;
         if(principal > 0) {
            entryId = transfer.insert(date, (byte)16, principal, accountId, this.recordId);
            loanRecord.saveRecord(principal, (byte)6, this.recordId, accountId, entryId, date);
            new YearReport(date).addAmount((short)304, principal);
            new MonthReport(date).setValueAndSave((short)304, principal);
         }

         if(interest > 0) {
            entryId = transfer.insert(date, (byte)21, interest, accountId, this.recordId);
            AuditEntry audit = new AuditEntry();
            entryId = audit.insertRecord(date, (short)292, interest, accountId, entryId, "债权利息收入: " + this.name);
            loanRecord.saveRecord(interest, (byte)12, this.recordId, accountId, entryId, date);
         }

         // The same reduction by principal as in repay; a record that reaches exactly 0 leaves the
         // main index below.
         this.setAmount(this.amount - principal);
         this.saveRecord();
         if(this.amount == 0) {
            this.removeFromMainIndex();
         }

         return "  操作成功完成!";
      } else {
         return " 金额输入错误！";
      }
   }

   /**
    * Credits the account and raises the outstanding amount by the same value. It uses the same
    * transfer kind 14, history kind 2 and report code 306 as registerWithAccount for type 1.
    */
   public final String deposit(CalendarDate date, int value, short accountId) {
      if(value <= 0) {
         return " 金额输入错误！";
      } else {
         Account bankAccount;
         (bankAccount = new Account(accountId)).setBalance(bankAccount.getBalance() + value);
         bankAccount.persist();
         Transfer transfer;
         short entryId = (transfer = new Transfer()).insert(date, (byte)14, value, accountId, this.recordId);
         new YearReport(date).addAmount((short)306, value);
         new MonthReport(date).setValueAndSave((short)306, value);
         LoanRecord loanRecord;
         (loanRecord = new LoanRecord()).saveRecord(value, (byte)2, this.recordId, accountId, entryId, date);
         this.setAmount(this.amount + value);
         this.saveRecord();
         return "  操作成功完成!";
      }
   }

   /**
    * Debits the account and raises the outstanding amount. It pairs transfer kind 13, history kind
    * 1 and report code 305 in the same way as registerWithAccount for type 0.
    */
   public final String drawDown(CalendarDate date, int value, short accountId) {
      if(value <= 0) {
         return " 金额输入错误！";
      } else {
         Account bankAccount;
         if((bankAccount = new Account(accountId)).isShortOf(value)) {
            return " 账户余额不足!";
         } else {
            bankAccount.setBalance(bankAccount.getBalance() - value);
            bankAccount.persist();
            Transfer transfer;
            short entryId = (transfer = new Transfer()).insert(date, (byte)13, value, accountId, this.recordId);
            new YearReport(date).addAmount((short)305, value);
            new MonthReport(date).setValueAndSave((short)305, value);
            LoanRecord loanRecord;
            (loanRecord = new LoanRecord()).saveRecord(value, (byte)1, this.recordId, accountId, entryId, date);
            this.setAmount(this.amount + value);
            this.saveRecord();
            return "  操作成功完成!";
         }
      }
   }

   /**
    * Clears the whole remaining amount as one audit entry with account and link both 0; no bank
    * balance changes. A balance of 0 or less is rejected, so a record that is already cleared
    * cannot be written off twice.
    */
   public final String writeOffIncome(CalendarDate date) {
      if(this.amount <= 0) {
         return " 金额输入错误！";
      } else {
         AuditEntry audit;
         short entryId = (audit = new AuditEntry()).insertRecord(date, (short)293, this.amount, (short)0, (short)0, "借入核销收入: " + this.name);
         LoanRecord loanRecord;
         (loanRecord = new LoanRecord()).saveRecord(this.amount, (byte)8, this.recordId, this.cardId, entryId, date);
         // setAmount(0) passes minus the old amount to AccountSummary before the save, and the
         // record then leaves the main index.
         this.setAmount(0);
         this.saveRecord();
         this.removeFromMainIndex();
         return "  操作成功完成!";
      }
   }

   /**
    * Same steps as writeOffIncome, but with audit code 274 and history kind 9.
    */
   public final String writeOffLoss(CalendarDate date) {
      if(this.amount <= 0) {
         return " 金额输入错误！";
      } else {
         AuditEntry audit;
         short entryId = (audit = new AuditEntry()).insertRecord(date, (short)274, this.amount, (short)0, (short)0, "借出核销损失: " + this.name);
         LoanRecord loanRecord;
         (loanRecord = new LoanRecord()).saveRecord(this.amount, (byte)9, this.recordId, this.cardId, entryId, date);
         this.setAmount(0);
         this.saveRecord();
         this.removeFromMainIndex();
         return "  操作成功完成!";
      }
   }

   /**
    * Same steps again, with audit code 293 and history kind 10.
    */
   public final String writeOffLoanIncome(CalendarDate date) {
      if(this.amount <= 0) {
         return " 金额输入错误！";
      } else {
         AuditEntry audit;
         short entryId = (audit = new AuditEntry()).insertRecord(date, (short)293, this.amount, (short)0, (short)0, "贷款核销收入: " + this.name);
         LoanRecord loanRecord;
         (loanRecord = new LoanRecord()).saveRecord(this.amount, (byte)10, this.recordId, this.cardId, entryId, date);
         this.setAmount(0);
         this.saveRecord();
         this.removeFromMainIndex();
         return "  操作成功完成!";
      }
   }

   /**
    * Reads the flag of the loan's Memo schedule, the same value repay passes back into updateWith;
    * the result is true only when that flag is 1.
    */
   public final boolean isSettled() {
      Memo schedule;
      return (schedule = Memo.findOrCreateLoan(this)).flag == 1;
   }

   /**
    * A value of 0 is accepted and saved; setAmount sends the difference from the old amount to
    * AccountSummary.
    */
   public final String update(CalendarDate date, int value, short rate, String name, String note) {
      if(value < 0) {
         return " 金额输入错误！";
      } else {
         this.setAmount(value);
         this.account = date;
         this.rate = rate;
         this.name = name;
         this.note = note;
         this.saveRecord();
         return "  操作成功完成!";
      }
   }

   /**
    * Same as update, but also replaces flag.
    */
   public final String updateWithFlag(CalendarDate date, int value, short rate, byte flag, String name, String note) {
      if(value < 0) {
         return " 金额输入错误！";
      } else {
         this.setAmount(value);
         this.account = date;
         this.flag = flag;
         this.rate = rate;
         this.name = name;
         this.note = note;
         this.saveRecord();
         return "  操作成功完成!";
      }
   }

   /**
    * Rewrites every installment field on the same record id; principal goes into period and value
    * into amount. The card check runs first, so a rejected call writes nothing.
    */
   public final String updateInstallment(CalendarDate date, int type, int value, int principal, short rate, short count, short termCount, byte flag, short cardId, boolean autoRepay, String name, String note) {
      if(value >= 0 && principal >= 0) {
         if(autoRepay && cardId == 1) {
            return "自动还款必须关联银行卡!";
         }
         this.setAmount(value);
         // The type can change here; serialize picks the 60- or 68-byte layout from the new type
         // when saveRecord runs.
         this.type = (byte)type;
         this.account = date;
         this.flag = flag;
         this.period = principal;
         this.rate = rate;
         this.termCount = termCount;
         this.count = count;
         this.cardId = cardId;
         this.name = name;
         this.note = note;
         this.saveRecord();
         // The fields are saved before the schedule is refreshed, so currentInterest uses the new
         // amount, rate and count. The date comes from ofDay on the start day, while repay uses
         // ofDayNextMonth.
         byte autoRepayState = (byte)(autoRepay ? 1 : 0);
         Memo schedule = Memo.findOrCreateLoan(this);
         schedule.updateWith(CalendarDate.ofDay(this.account.getDay()), this.currentInterest(), autoRepayState);
         return "  操作成功完成!";
      } else {
         return " 金额输入错误！";
      }
   }

   public final String closeRecord() {
      // Case 3 and case 4 have no break, so they delete their Memo entries and then run the
      // default steps. Every type ends at zero and leaves the main index.
      switch(this.type) {
      case 3:
      case 4:
         Memo.deleteBySource((byte)9, this.recordId);
      default:
         this.setAmount(0);
         this.saveRecord();
         this.removeFromMainIndex();
         return "  操作成功完成!";
      }
   }

   /**
    * Type 0 needs enough balance and debits the account, type 1 credits it, and any other type is
    * saved and counted in AccountSummary with no transfer or history row. persist still runs for
    * those types.
    */
   public final String registerWithAccount(CalendarDate date, byte type, int value, short rate, short accountId, String name, String note) {
      if(value <= 0) {
         return " 金额输入错误！";
      } else {
         Account bankAccount = new Account(accountId);
         if(type == 0 && bankAccount.getBalance() < value) {
            return " 账户余额不足!";
         } else {
            this.account = date;
            this.type = type;
            // Assigned directly rather than through setAmount; a new record starts from 0, so
            // recording the full value below gives the same AccountSummary total.
            this.amount = value;
            this.rate = rate;
            this.name = name;
            this.note = note;
            // The index entry is made before the account moves, so a full index returns with no
            // balance change.
            if (!saveToIndex()) {
                return " 记录数达到上限！";
            }
            
            if (type == 0) {
               bankAccount.setBalance(bankAccount.getBalance() - value);
            } else if (type == 1) {
               bankAccount.setBalance(bankAccount.getBalance() + value);
            }

            bankAccount.persist();
            // interestCategory is read after the type has been assigned, so the value goes to
            // category 3 for type 0 and to 4 otherwise.
            AccountSummary.addToAccount(this.interestCategory(), value);
            Transfer transfer = new Transfer();
            LoanRecord loanRecord;
            short entryId;
            if (type == 0) {
               new YearReport(date).addAmount((short)305, value);
               new MonthReport(date).setValueAndSave((short)305, value);
               entryId = transfer.insert(date, (byte)13, value, accountId, this.recordId);
               (loanRecord = new LoanRecord()).saveRecord(value, (byte)1, this.recordId, accountId, entryId, date);
            } else if (type == 1) {
               new YearReport(date).addAmount((short)306, value);
               new MonthReport(date).setValueAndSave((short)306, value);
               entryId = transfer.insert(date, (byte)14, value, accountId, this.recordId);
               (loanRecord = new LoanRecord()).saveRecord(value, (byte)2, this.recordId, accountId, entryId, date);
            }

            return "  操作成功完成!";
         }
      }
   }

   /**
    * Registers without moving any money; a value of 0 is accepted.
    */
   public final String register(CalendarDate date, byte type, int value, short rate, String name, String note) {
      if(value < 0) {
         return " 金额输入错误！";
      } else {
         this.account = date;
         this.type = type;
         this.amount = value;
         this.rate = rate;
         this.name = name;
         this.note = note;
         if(this.saveToIndex()) {
            AccountSummary.addToAccount(this.interestCategory(), value);
            return "  操作成功完成!";
         } else {
            return " 记录数达到上限！";
         }
      }
   }

   /**
    * Always creates a type 2 record and credits the account with its value, using transfer kind 15
    * and history kind 3.
    */
   public final String registerBorrow(CalendarDate date, int value, short rate, byte flag, short accountId, String name, String note) {
      if(value < 0) {
         return " 金额输入错误！";
      } else {
         this.account = date;
         this.type = 2;
         this.flag = flag;
         this.amount = value;
         this.rate = rate;
         this.name = name;
         this.note = note;
         if(this.saveToIndex()) {
            AccountSummary.addToAccount(this.interestCategory(), value);
            Account bankAccount;
            (bankAccount = new Account(accountId)).setBalance(bankAccount.getBalance() + value);
            bankAccount.persist();
            new YearReport(date).addAmount((short)306, value);
            new MonthReport(date).setValueAndSave((short)306, value);
            Transfer transfer;
            short entryId = (transfer = new Transfer()).insert(date, (byte)15, value, accountId, this.recordId);
            LoanRecord loanRecord;
            (loanRecord = new LoanRecord()).saveRecord(value, (byte)3, this.recordId, accountId, entryId, date);
            return "  操作成功完成!";
         } else {
            return " 记录数达到上限！";
         }
      }
   }

   /**
    * A type 2 record like registerBorrow, but with no account, transfer or report entries.
    */
   public final String registerLoan(CalendarDate date, int value, short rate, byte flag, String name, String note) {
      if(value < 0) {
         return " 金额输入错误！";
      } else {
         this.account = date;
         this.type = 2;
         this.flag = flag;
         this.amount = value;
         this.rate = rate;
         this.name = name;
         this.note = note;
         if(this.saveToIndex()) {
            AccountSummary.addToAccount(this.interestCategory(), value);
            return "  操作成功完成!";
         } else {
            return " 记录数达到上限！";
         }
      }
   }

   /**
    * period and termCount start equal to value and count, so interestDue later works from the
    * starting figures. accountId is kept in cardId for later write-offs.
    */
   public final String createRecord(CalendarDate date, byte type, int value, short rate, short count, byte flag, short accountId, String name, String note) {
      if(value < 0) {
         return " 金额输入错误！";
      } else {
         this.account = date;
         this.type = type;
         this.flag = flag;
         this.amount = value;
         this.period = value;
         this.rate = rate;
         this.count = count;
         this.termCount = count;
         this.name = name;
         this.note = note;
         this.cardId = accountId;
         if(this.saveToIndex()) {
            AccountSummary.addToAccount(this.interestCategory(), value);
            Account bankAccount;
            (bankAccount = new Account(accountId)).setBalance(bankAccount.getBalance() + value);
            bankAccount.persist();
            new YearReport(date).addAmount((short)306, value);
            new MonthReport(date).setValueAndSave((short)306, value);
            Transfer transfer;
            short entryId = (transfer = new Transfer()).insert(date, (byte)15, value, accountId, this.recordId);
            LoanRecord loanRecord;
            (loanRecord = new LoanRecord()).saveRecord(value, (byte)4, this.recordId, accountId, entryId, date);
            // Runs after saveToIndex, so the Memo is built from a record that already has its id.
            Memo.fromLoan(this);
            return "  操作成功完成!";
         } else {
            return " 记录数达到上限！";
         }
      }
   }

   /**
    * Sets cardId to 0 and moves no money; only the record, the index, AccountSummary and the Memo
    * are written.
    */
   public final String createRecordWithTerm(CalendarDate date, byte type, int value, int principal, short rate, short count, short termCount, byte flag, String name, String note) {
      if(value >= 0 && principal >= 0) {
         this.account = date;
         this.type = type;
         this.flag = flag;
         this.amount = value;
         this.period = principal;
         this.rate = rate;
         this.count = count;
         this.termCount = termCount;
         this.name = name;
         this.note = note;
         this.cardId = 0;
         if(this.saveToIndex()) {
            AccountSummary.addToAccount(this.interestCategory(), value);
            Memo.fromLoan(this);
               return "  操作成功完成!";
         } else {
            return " 记录数达到上限！";
         }
      } else {
         return " 金额输入错误！";
      }
   }

   /**
    * For type 4 the result is amount / count + amount × monthly rate, rounded to cents. Type 3
    * uses the annuity payment on the remaining amount and count, and other types return 0.
    */
   public final int currentInterest() {
      if(this.type == 4) {
         FixedDecimal value = new FixedDecimal((long)this.amount, (short)(("" + this.amount).length() - 2));
         FixedDecimal monthlyRate = new FixedDecimal(((long)this.rate) * 1000000L / 12L, (short)(("" + (this.rate * 100) / 12).length() - 7));
         FixedDecimal interestPart = new FixedDecimal();
         FixedDecimal terms = new FixedDecimal((long)this.count, (short)("" + this.count).length());
         FixedDecimal remainder = new FixedDecimal();
         value.multiply(monthlyRate, interestPart);
         // monthlyRate receives the quotient here; this is safe only because the rate was already
         // used by the multiply above.
         value.divideAndRemainder(terms, monthlyRate, remainder);
         interestPart.add(monthlyRate, value);
         int result = 0;

         // Reads the leading scale + 2 digits, starting at digits[64 - length], into an int. For
         // example, digits 1,2,3,4,5,6 with scale 2 give 1234.
         for(int i = 0; i < (value.scale + 2) && i - value.length < 0; ++i) {
            result = result * 10 + value.digits[64 - value.length + i];
         }

         // If the digit after those is 5 or more the result rounds up; in the example, 5 turns
         // 1234 into 1235. The other calculations below end with the same two steps.
         if(value.scale + 2 - value.length < 0 && value.digits[64 - value.length + value.scale + 2] >= 5) {
            ++result;
         }

         return result;
      } else {
         return this.type == 3?monthlyInstallment((long)this.amount, (long)this.rate, (int)this.count):0;
      }
   }

   /**
    * amount × (rate / 12) for any type, with the same digit reading and rounding as
    * currentInterest.
    */
   public final int monthlyInterest() {
      FixedDecimal value = new FixedDecimal((long)this.amount, (short)(("" + this.amount).length() - 2));
      FixedDecimal monthlyRate = new FixedDecimal(((long)this.rate) * 1000000L / 12L, (short)(("" + (this.rate * 100) / 12).length() - 7));
      FixedDecimal interestPart = new FixedDecimal();
      value.multiply(monthlyRate, interestPart);
      int result = 0;

      for(int i = 0; i < (interestPart.scale + 2) && i - interestPart.length < 0; ++i) {
         result = result * 10 + interestPart.digits[64 - interestPart.length + i];
      }

      if(interestPart.scale + 2 - interestPart.length < 0 && interestPart.digits[64 - interestPart.length + interestPart.scale + 2] >= 5) {
         ++result;
      }

      return result;
   }

   /**
    * Type 0 maps to AccountSummary category 3; every other type maps to 4.
    */
   private byte interestCategory() {
      switch(this.type) {
      case 0:
         return 3;
      default:
         return 4;
      }
   }

   /**
    * Index record 17 holds 3-byte entries (type, then a 2-byte record id) with room for maxMonthly
    * entries. The buffer has 3 spare bytes so one new entry fits after the used ones. Returns
    * false when the index is full or no record id can be obtained.
    */
   private boolean saveToIndex() {
      // 3 bytes beyond the full capacity, so one more entry can be written after the used bytes.
      byte[] index = new byte[(AppState.model.maxMonthly * 3 + 3)];
      int used;
      // used is the byte length of record 17; a full index is rejected before any record is
      // written.
      if((used = DatabaseBackup.readRecord("index", 17, index, 0)) >= AppState.model.maxMonthly * 3) {
         return false;
      } else {
         // Once the credit store holds maxMonthly records, no more are appended; a freed id from
         // record 18 is reused instead.
         if(DatabaseBackup.countRecords("credit") >= AppState.model.maxMonthly) {
            // 记录已满时复用空闲列表中的记录号
            byte[] freeIds;
            if((freeIds = DatabaseBackup.getRecordFromStore("index", 18)) != null) {
               // Takes the first id on the free list and writes the list back shortened by two
               // bytes. removeFromMainIndex appends freed ids at the end, so ids are reused oldest
               // first.
               int freeId = (int)ValueCodec.readLong(freeIds, 0, 2);
               DatabaseBackup.setRecordRange("index", 18, freeIds, 2, freeIds.length - 2);
               DatabaseBackup.setRecordInStore("credit", freeId, this.serialize());
               this.recordId = (short)freeId;
            } else {
               this.recordId = 0;
            }
         } else {
            this.recordId = (short)DatabaseBackup.appendRecord("credit", this.serialize());
         }

         if(this.recordId == 0) {
            return false;
         } else {
            // Appends type and the 2-byte id at the old end of the index, then writes used + 3
            // bytes back.
            index[used] = this.type;
            ValueCodec.writeShortAt(this.recordId, index, used + 1);
            DatabaseBackup.setRecordRange("index", 17, index, 0, used + 3);
            return true;
         }
      }
   }

   /**
    * Same compaction for the 2-byte ids in record 18. Then type and id are placed in front of
    * record 17's existing contents, which are read in at offset 3 to leave room.
    */
   public final void removeFromIndex() {
      byte[] entries = DatabaseBackup.getRecordFromStore("index", 18);

      int i;
      int j;
      search:
      for(i = 0; i < entries.length / 2; ++i) {
         if(ValueCodec.readLong(entries, i << 1, 2) == (long)this.recordId) {
            j = i;

            // Each later 2-byte id moves one slot left over the match. For example, ids 5,9,7 with
            // 9 removed become 5,7,7, and the write below drops the last two bytes to give 5,7.
            do {
               if(j >= entries.length / 2 - 1) {
                  break search;
               }

               entries[j << 1] = entries[(j << 1) + 2];
               entries[(j << 1) + 1] = entries[(j << 1) + 3];
               ++j;
            } while(true);
         }
      }

      DatabaseBackup.setRecordRange("index", 18, entries, 0, entries.length - 2);
      // Record 17 is read starting at offset 3, so the 3 bytes in front take the new entry.
      entries = new byte[DatabaseBackup.getRecordSize2("index", 17) + 3];
      j = DatabaseBackup.readRecord("index", 17, entries, 3);
      entries[0] = this.type;
      ValueCodec.writeShortAt(this.recordId, entries, 1);
      DatabaseBackup.setRecordRange("index", 17, entries, 0, j + 3);
   }

   private void removeFromMainIndex() {
      byte[] entries = DatabaseBackup.getRecordFromStore("index", 17);

      int i;
      int j;
      search:
      for(i = 0; i < entries.length / 3; ++i) {
         // The id sits at offset 1 of each 3-byte entry, after the type byte.
         if(ValueCodec.readLong(entries, i * 3 + 1, 2) == (long)this.recordId) {
            j = i;

            // Shifts every later 3-byte entry one slot left; the write below drops the last 3
            // bytes.
            do {
               if(j >= entries.length / 3 - 1) {
                  break search;
               }

               entries[j * 3] = entries[j * 3 + 3];
               entries[j * 3 + 1] = entries[j * 3 + 4];
               entries[j * 3 + 2] = entries[j * 3 + 5];
               ++j;
            } while(true);
         }
      }

      DatabaseBackup.setRecordRange("index", 17, entries, 0, entries.length - 3);
      // Two extra bytes let the freed id be appended at the end of the free list.
      entries = new byte[DatabaseBackup.getRecordSize2("index", 18) + 2];
      j = DatabaseBackup.readRecord("index", 18, entries, 0);
      ValueCodec.writeShortAt(this.recordId, entries, j);
      DatabaseBackup.setRecordRange("index", 18, entries, 0, j + 2);
   }

   /**
    * Overwrites the stored bytes for the current recordId; this needs an id from saveToIndex or
    * from loading.
    */
   public final void saveRecord() {
      DatabaseBackup.setRecordInStore("credit", this.recordId, this.serialize());
   }

   private byte[] serialize() {
      int size;
      byte[] data;
      (data = new byte[(size = this.type != 4 && this.type != 3?60:68)])[0] = this.type;
      ValueCodec.writeInt(this.amount, data, 1);
      ValueCodec.writeShortAt(this.rate, data, 5);
      ValueCodec.writeShortAt(this.count, data, 7);
      data[9] = this.flag;
      ValueCodec.writeShortValued(this.account, data, 10);
      if(this.type != 4 && this.type != 3) {
         // name is padded into 8 bytes and note into 40.
         ValueCodec.writeStringPadded(this.name, data, 12, 8);
         ValueCodec.writeStringPadded(this.note, data, 20, 40);
      } else {
         // The extra installment fields take offsets 12 to 19, which moves name and note 8 bytes
         // later.
         ValueCodec.writeShortAt(this.termCount, data, 12);
         ValueCodec.writeInt(this.period, data, 14);
         ValueCodec.writeShortAt(this.cardId, data, 18);
         ValueCodec.writeStringPadded(this.name, data, 20, 8);
         ValueCodec.writeStringPadded(this.note, data, 28, 40);
      }

      return data;
   }

   /**
    * Same parsing as the constructor, so an existing instance can be pointed at another stored
    * record.
    */
   public final void load(int recordId) {
      byte[] data = DatabaseBackup.getRecordFromStore("credit", recordId);
      this.recordId = (short)recordId;
      this.type = data[0];
      this.amount = (int)ValueCodec.readLong(data, 1, 4);
      this.rate = (short)ValueCodec.readLong(data, 5, 2);
      this.count = (short)ValueCodec.readLong(data, 7, 2);
      this.flag = data[9];
      this.account = new CalendarDate((short)ValueCodec.readLong(data, 10, 2));
      if(this.type == 4 || this.type == 3) {
         this.termCount = (short)ValueCodec.readLong(data, 12, 2);
         this.period = (int)ValueCodec.readLong(data, 14, 4);
         this.cardId = (short)ValueCodec.readLong(data, 18, 2);
         this.name = ValueCodec.readStringLength(data, 20, 8);
         this.note = ValueCodec.readStringLength(data, 28, 40);
      } else {
         this.name = ValueCodec.readStringLength(data, 12, 8);
         this.note = ValueCodec.readStringLength(data, 20, 40);
      }

   }

   /**
    * Every change to amount should pass through here so the AccountSummary total for this record's
    * category gets the difference. For example, 5000 set to 3000 records -2000. The delta must be
    * taken before amount is overwritten.
    */
   public final void setAmount(int amount) {
      AccountSummary.addToAccount(this.interestCategory(), amount - this.amount);
      this.amount = amount;
   }

   /**
    * Only changes the field; nothing reaches the store until saveRecord.
    */
   public final void setRate(short rate) {
      this.rate = rate;
   }

   public static void createTable() {
      System.out.println("创建借贷表....");
      RecordStore store;
      // Creates the store and closes it at once; later calls open it by name through
      // DatabaseBackup.
      DatabaseBackup.closeStore(store = DatabaseBackup.createStore("credit"));
   }

   public final String getTypeName() {
      return typeNames[this.type];
   }

   public final byte getType() {
      return this.type;
   }

   public final int getAmount() {
      return this.amount;
   }

   public final int getPeriod() {
      return this.period;
   }

   public final short getRate() {
      return this.rate;
   }

   public final short getCount() {
      return this.count;
   }

   public final short getTermCount() {
      return this.termCount;
   }

   public final byte getFlag() {
      return this.flag;
   }

   public final CalendarDate getAccount() {
      return this.account;
   }

   public final String getName() {
      return this.name;
   }

   public final String getNote() {
      return this.note;
   }

   public final short getRecordId() {
      return this.recordId;
   }

   public final short getCardId() {
      return this.cardId;
   }

   /**
    * flag is treated as a FinancialInstitution id.
    */
   public final String getFlagLabel() {
      return (new FinancialInstitution(this.flag)).getName();
   }

   /**
    * Works from period and termCount, the starting principal and term count, so the figure covers
    * the whole loan rather than the remaining balance.
    */
   public final int interestDue() {
      if(this.type == 4) {
         return computeBalance(this.period, this.rate, this.termCount);
      } else {
         return this.type == 3?computeInstallment(this.period, this.rate, this.termCount):0;
      }
   }

   public static int computeInterest(long principal, long annualRate, int terms, int period) {
      // A period of 0 is treated as period 1.
      if(period == 0) {
         period = 1;
      }

      FixedDecimal value = new FixedDecimal(principal, (short)(("" + principal).length() - 2));
      FixedDecimal quotient = new FixedDecimal();
      FixedDecimal remaining = new FixedDecimal((long)terms - (long)period + 1, (short)("" + (terms - period + 1)).length());
      FixedDecimal remainder = new FixedDecimal();
      // quotient = principal / terms, the principal part of each period.
      value.divideAndRemainder(new FixedDecimal((long)terms, (short)("" + terms).length()), quotient, remainder);
      // value becomes the number of unpaid terms × monthly rate; with principal 120000, 12 terms
      // and period 3, that is 10 × monthly rate.
      remaining.multiply(new FixedDecimal(annualRate * 1000000L / 12L, (short)(("" + (100L * annualRate) / 12L).length() - 7)), value);
      value.multiply(quotient, remaining);
      // Result = quotient + unpaid terms × monthly rate × quotient; in the example, 10000 + 10 ×
      // rate × 10000.
      remaining.add(quotient, value);
      int result = 0;

      for(int i = 0; i < (value.scale + 2) && i - value.length < 0; ++i) {
         result = result * 10 + value.digits[64 - value.length + i];
      }

      if(value.scale + 2 - value.length < 0 && value.digits[64 - value.length + value.scale + 2] >= 5) {
         ++result;
      }

      return result;
   }

   public static int monthlyInstallment(long principal, long annualRate, int terms) {
      // Computes P × r × (1+r)^n / ((1+r)^n - 1), with r the annual rate / 12, rounded to cents.
      FixedDecimal work = new FixedDecimal(annualRate, (short)(("" + annualRate).length() - 5));
      FixedDecimal temp = new FixedDecimal(12L, (short)2);
      FixedDecimal monthly = new FixedDecimal();
      work.divide(temp, monthly);
      FixedDecimal monthlyRate = monthly.copy();
      // temp is reused to hold the constant 1, and work becomes 1 + r.
      temp.setValue(1L, (short)1);
      monthly.add(temp, work);
      FixedDecimal power = work.copy();

      // (1 + 月利率) 的期数次方
      int i;
      // Multiplies terms - 1 times, so power ends at (1+r)^terms; with terms 0 or 1 it stays at 1
      // + r.
      for(i = 1; i < terms; ++i) {
         power.multiply(work, temp);
         // multiply writes into temp, so power must be copied from it before temp is used again.
         power = temp.copy();
      }

      FixedDecimal denominator = new FixedDecimal();
      denominator = power.copy();
      work.setValue(1L, (short)1);
      denominator.subtract(work, temp);
      denominator = temp.copy();
      FixedDecimal principalValue = new FixedDecimal(principal, (short)(("" + principal).length() - 2));
      power.multiply(principalValue, work);
      FixedDecimal scaled;
      (scaled = work.copy()).multiply(monthlyRate, work);
      FixedDecimal numerator;
      (numerator = work.copy()).divideAndRemainder(denominator, work, principalValue);
      i = 0;

      for(int j = 0; j < (work.scale + 2) && j - work.length < 0; ++j) {
         i = i * 10 + work.digits[64 - work.length + j];
      }

      if(work.scale + 2 - work.length < 0 && work.digits[64 - work.length + work.scale + 2] >= 5) {
         ++i;
      }

      return i;
   }

   /**
    * Total interest of an annuity loan: the monthly payment worked out as in monthlyInstallment,
    * times terms, minus principal. For example, 10500 × 12 − 120000 = 6000.
    */
   public static int computeInstallment(int principal, int annualRate, int terms) {
      FixedDecimal work = new FixedDecimal((long)annualRate, (short)(("" + annualRate).length() - 5));
      FixedDecimal temp = new FixedDecimal(12L, (short)2);
      FixedDecimal monthly = new FixedDecimal();
      work.divide(temp, monthly);
      FixedDecimal monthlyRate = monthly.copy();
      temp.setValue(1L, (short)1);
      monthly.add(temp, work);
      FixedDecimal power = work.copy();

      int i;
      for(i = 1; i < terms; ++i) {
         power.multiply(work, temp);
         power = temp.copy();
      }

      FixedDecimal installment = new FixedDecimal();
      installment = power.copy();
      // 直接置为 1
      work.length = 1;
      work.digits[63] = 1;
      work.scale = 1;
      // installment becomes (1+r)^n − 1, the denominator of the payment.
      installment.subtract(work, temp);
      installment = temp.copy();
      FixedDecimal principalValue = new FixedDecimal((long)principal, (short)(("" + principal).length() - 2));
      power.multiply(principalValue, work);
      FixedDecimal scaled;
      (scaled = work.copy()).multiply(monthlyRate, work);
      FixedDecimal numerator;
      (numerator = work.copy()).divideAndRemainder(installment, work, principalValue);
      // principalValue is rebuilt because divideAndRemainder overwrote it with the remainder.
      principalValue = new FixedDecimal((long)principal, (short)(("" + principal).length() - 2));
      // The variable is reused to hold the term count for the multiplication below.
      monthlyRate = new FixedDecimal((long)terms, (short)(("" + terms).length()));
      work.multiply(monthlyRate, installment);
      installment.subtract(principalValue, work);
      i = 0;

      for(int j = 0; j < (work.scale + 2) && j - work.length < 0; ++j) {
         i = i * 10 + work.digits[64 - work.length + j];
      }

      if(work.scale + 2 - work.length < 0 && work.digits[64 - work.length + work.scale + 2] >= 5) {
         ++i;
      }

      return i;
   }

   /**
    * Total interest when an equal share of principal is repaid each period: P × (n + 1) × r / 2,
    * rounded to cents. With n = 12 that is P × 13 × r / 2.
    */
   public static int computeBalance(int principal, int annualRate, int terms) {
      FixedDecimal product = new FixedDecimal();
      FixedDecimal termsPlusOne = new FixedDecimal((long)terms + 1L, (short)(("" + (terms + 1)).length()));
      FixedDecimal result;
      (result = new FixedDecimal((long)principal, (short)(("" + principal).length() - 2))).multiply(termsPlusOne, product);
      // The halving is built into the rate constant (divided by 12, then by 2), with the scale
      // taken from that same number.
      product.multiply(new FixedDecimal((long)annualRate * 1000000L / 12L / 2L, (short)(("" + (long)annualRate * 1000000L / 12L / 2L).length() - 11)), result);
      int cents = 0;

      for(int i = 0; i < (result.scale + 2) && i - result.length < 0; ++i) {
         cents = cents * 10 + result.digits[64 - result.length + i];
      }

      if(result.scale + 2 - result.length < 0 && result.digits[64 - result.length + result.scale + 2] >= 5) {
         ++cents;
      }

      return cents;
   }

   public final String toString() {
      // Types above 1 all use the short name at index 2, followed by the name and the amount
      // formatted by ValueCodec.formatCents.
      return (this.type > 1?shortTypeNames[(byte)2]:shortTypeNames[this.type]) + " " + this.name + " " + ValueCodec.formatCents(this.amount);
   }
}
