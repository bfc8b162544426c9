/*
 * Keeps one fund position as an 83-byte record in the "funds" store and applies trades to it while
 * keeping other ledgers in step. The trade methods check their inputs and move cash through
 * Account(code). Each one subtracts this position's marketAmount from InvestAccount(3) before
 * changing shares or price and adds it back afterwards, so the aggregate market value moves only
 * by the difference. Cash trades also post YearReport and MonthReport amounts and write Transfer
 * and TradeRecord rows, with the transfer id linking the two. Open record ids are two-byte entries
 * in "index" record 23 and closed ones in record 24: allocateSlot adds an open id, removeFromIndex
 * moves an id from open to closed, and deleteRecord moves it back.
 */
package finance.ledger;

import finance.state.AppState;
import finance.util.CalendarDate;
import finance.util.DatabaseBackup;
import finance.util.FixedDecimal;
import finance.util.ValueCodec;

import javax.microedition.rms.RecordStore;

public final class Fund {
   /**
    * Static column header text, assigned in the static initializer.
    */
   public static String header;
   /**
    * Id of this position in the "funds" store and the two-byte value kept in index records 23 and
    * 24; allocateSlot treats 0 as failure.
    */
   private short recordId;
   private int shares;
   /**
    * Average cost per share: buy recomputes it from the net invested amount, and the opening
    * methods set it to the opening price.
    */
   private int lastPrice;
   /**
    * Current price per share; every revaluing method overwrites it, and marketAmount multiplies it
    * by shares.
    */
   private int value;
   /**
    * Total money put in. buy adds to it; redeem, sellUnits and exchange leave it alone and raise
    * accumulated instead.
    */
   private int amount;
   /**
    * Money taken back out. amount - accumulated is the net cost that buy divides by shares and
    * that remove takes off the cost basis.
    */
   private int accumulated;
   private byte type;
   private CalendarDate account;
   /**
    * Cash account id passed to Account(code) when opening; stored in the record at offset 23.
    */
   private short code;
   private String name;
   private String note;
   private String memo;

   public Fund() {
      this.recordId = 0;
      this.shares = 0;
      this.lastPrice = 0;
      this.value = 0;
      this.amount = 0;
      this.accumulated = 0;
      this.type = 0;
      this.code = 0;
   }

   /**
    * Reads the record through loadWithCode, the layout that toBytes writes.
    */
   public Fund(short recordId) {
      this.recordId = 0;
      this.shares = 0;
      this.lastPrice = 0;
      this.value = 0;
      this.amount = 0;
      this.accumulated = 0;
      this.type = 0;
      this.code = 0;
      this.loadWithCode(recordId);
   }

   /**
    * Checks the three amounts and a non-empty name before touching anything. The balance check
    * comes before allocateSlot, so a shortfall writes nothing. allocateSlot writes the record, and
    * only after that is the account debited, so a full index leaves the account unchanged.
    */
   public final String subscribe(int shares, int price, int amount, byte type, short code, CalendarDate date, String name, String note, String memo) {
      if (shares > 0 && amount > 0 && price > 0) {
         if (name.length() == 0) {
            return " 代码不能为空！";
         } else {
            this.shares = shares;
            this.value = price;
            this.lastPrice = price;
            this.amount = amount;
            this.accumulated = 0;
            this.type = type;
            this.account = date;
            this.code = code;
            this.name = name;
            this.note = note;
            this.memo = memo;
            Account sourceAccount = new Account(code);
            if (sourceAccount.isShortOf(amount)) {
               return " 账户余额不足!";
            } else if (!this.allocateSlot()) {
               return " 记录数达到上限！";
            } else {
               sourceAccount.setBalance(sourceAccount.getBalance() - amount);
               sourceAccount.persist();
               YearReport yearReport = new YearReport(date);
               // Code 313 is the bucket that buy also posts to; the year and month reports get the
               // same amount.
               yearReport.addAmount((short)313, amount);
               MonthReport monthReport = new MonthReport(date);
               monthReport.setValueAndSave((short)313, amount);
               InvestAccount investAccount = new InvestAccount(3);
               investAccount.setCostBasis(investAccount.getCostBasis() + amount);
               investAccount.setMarketValue(investAccount.getMarketValue() + this.marketAmount());
               investAccount.save();
               Transfer transfer = new Transfer();
               // The transfer id is returned first so that the trade record below can point to it.
               short transferId = transfer.insert(date, (byte)27, amount, code, this.recordId);
               TradeRecord tradeRecord = new TradeRecord();
               tradeRecord.saveRecord((byte)19, (short)3, this.recordId, price, shares, amount, code, transferId, date);
               return "  操作成功完成!";
            }
         }
      } else {
         return " 金额输入错误！";
      }
   }

   /**
    * Same checks and fields as subscribe, but it only registers the position and adds to the
    * InvestAccount(3) totals. No account debit, report posting, transfer or trade record is made.
    */
   public final String addRecord(int shares, int price, int amount, byte type, short code, CalendarDate date, String name, String note, String memo) {
      if (shares > 0 && amount > 0 && price > 0) {
         if (name.length() == 0) {
            return " 代码不能为空！";
         } else {
            this.shares = shares;
            this.value = price;
            this.lastPrice = price;
            this.amount = amount;
            this.accumulated = 0;
            this.type = type;
            this.account = date;
            this.code = code;
            this.name = name;
            this.note = note;
            this.memo = memo;
            if (!this.allocateSlot()) {
               return " 记录数达到上限！";
            } else {
               InvestAccount investAccount = new InvestAccount(3);
               investAccount.setCostBasis(investAccount.getCostBasis() + amount);
               investAccount.setMarketValue(investAccount.getMarketValue() + this.marketAmount());
               investAccount.save();
               return "  操作成功完成!";
            }
         }
      } else {
         return " 金额输入错误！";
      }
   }

   /**
    * Adds shares to an open position. The old market amount leaves the aggregate before shares and
    * value change, and the new one is added after; lastPrice is recomputed from net cost over
    * total shares.
    */
   public final String buy(int shares, int price, int amount, short code, CalendarDate date) {
      if (shares > 0 && amount > 0 && price > 0) {
         Account sourceAccount = new Account(code);
         if (sourceAccount.isShortOf(amount)) {
            return " 账户余额不足!";
         } else {
            sourceAccount.setBalance(sourceAccount.getBalance() - amount);
            sourceAccount.persist();
            InvestAccount investAccount = new InvestAccount(3);
            investAccount.setMarketValue(investAccount.getMarketValue() - this.marketAmount());
            this.shares += shares;
            this.value = price;
            this.amount += amount;
            // average cost per share = net invested amount / total shares
            FixedDecimal netCost = new FixedDecimal(this.amount - this.accumulated, (short)((new StringBuffer("")).append(this.amount - this.accumulated).toString().length() - 2));
            FixedDecimal totalShares = new FixedDecimal(this.shares, (short)((new StringBuffer("")).append(this.shares).toString().length() - 2));
            FixedDecimal quotient = new FixedDecimal();
            FixedDecimal remainder = new FixedDecimal();
            netCost.divideAndRemainder(totalShares, quotient, remainder);
            this.lastPrice = quotient.tenThousandthsRounded();
            investAccount.setCostBasis(investAccount.getCostBasis() + amount);
            investAccount.setMarketValue(investAccount.getMarketValue() + this.marketAmount());
            investAccount.save();
            this.save();
            YearReport yearReport = new YearReport(date);
            yearReport.addAmount((short)313, amount);
            MonthReport monthReport = new MonthReport(date);
            monthReport.setValueAndSave((short)313, amount);
            Transfer transfer = new Transfer();
            short transferId = transfer.insert(date, (byte)27, amount, code, this.recordId);
            TradeRecord tradeRecord = new TradeRecord();
            tradeRecord.saveRecord((byte)19, (short)3, this.recordId, price, shares, amount, code, transferId, date);
            return "  操作成功完成!";
         }
      } else {
         return " 金额输入错误！";
      }
   }

   /**
    * Moves money from this position into a newly allocated fund that inherits this fund's type and
    * code. Cost basis rises by money for the new fund and falls by money for this one, so the
    * aggregate cost basis is unchanged. No cash account, transfer or report is touched, and a
    * failed allocation returns before this position changes.
    */
   public final String exchange(int money, int price, int sharesOut, int newPrice, int newShares, String newName, String newNote, CalendarDate date) {
      if (money > 0 && price > 0 && sharesOut > 0 && newPrice > 0 && newShares > 0) {
         if (sharesOut > this.shares) {
            return "您没有这么多份额！";
         } else {
            // the exchanged money opens a new fund record
            String targetMemo = (new StringBuffer("基金转换:")).append(this.note).toString();
            Fund target = new Fund();
            target.shares = newShares;
            target.value = newPrice;
            target.lastPrice = newPrice;
            target.amount = money;
            target.accumulated = 0;
            target.type = this.type;
            target.account = date;
            target.code = this.code;
            target.name = newName;
            target.note = newNote;
            target.memo = targetMemo;
            if (!target.allocateSlot()) {
               return " 记录数达到上限！";
            } else {
               InvestAccount targetInvest = new InvestAccount(3);
               targetInvest.setCostBasis(targetInvest.getCostBasis() + money);
               targetInvest.setMarketValue(targetInvest.getMarketValue() + target.marketAmount());
               targetInvest.save();
               TradeRecord targetRecord = new TradeRecord();
               // Type 23 marks the incoming side and type 24 the outgoing side; both pass 0 for
               // account and transfer id.
               targetRecord.saveRecord((byte)23, (short)3, target.recordId, newPrice, newShares, money, (short)0, (short)0, date);
               InvestAccount investAccount = new InvestAccount(3);
               investAccount.setMarketValue(investAccount.getMarketValue() - this.marketAmount());
               this.accumulated += money;
               this.shares -= sharesOut;
               this.value = price;
               investAccount.setCostBasis(investAccount.getCostBasis() - money);
               investAccount.setMarketValue(investAccount.getMarketValue() + this.marketAmount());
               investAccount.save();
               this.save();
               TradeRecord tradeRecord = new TradeRecord();
               tradeRecord.saveRecord((byte)24, (short)3, this.recordId, price, sharesOut, money, (short)0, (short)0, date);
               // A position emptied to zero shares is moved to the closed list and an InvestProfit
               // row is written with its total amount and accumulated withdrawals.
               if (this.shares == 0) {
                  this.removeFromIndex();
                  InvestProfit investProfit = new InvestProfit();
                  investProfit.save((byte)2, (short)3, this.recordId, this.amount, this.accumulated, this.account, date);
               }

               return "  操作成功完成!";
            }
         }
      } else {
         return "输入有误！";
      }
   }

   /**
    * Credits money to the account without changing shares, so only accumulated and the current
    * price move. The trade record is written with the old value because value is replaced only
    * afterwards, and its share count is 0.
    */
   public final String redeem(int money, int price, short code, CalendarDate date) {
      if (money > 0 && price > 0) {
         Account targetAccount = new Account(code);
         targetAccount.setBalance(targetAccount.getBalance() + money);
         targetAccount.persist();
         InvestAccount investAccount = new InvestAccount(3);
         investAccount.setMarketValue(investAccount.getMarketValue() - this.marketAmount());
         Transfer transfer = new Transfer();
         short transferId = transfer.insert(date, (byte)29, money, code, this.recordId);
         TradeRecord tradeRecord = new TradeRecord();
         tradeRecord.saveRecord((byte)21, (short)3, this.recordId, this.value, 0, money, code, transferId, date);
         this.accumulated += money;
         this.value = price;
         investAccount.setCostBasis(investAccount.getCostBasis() - money);
         investAccount.setMarketValue(investAccount.getMarketValue() + this.marketAmount());
         investAccount.save();
         this.save();
         YearReport yearReport = new YearReport(date);
         // Code 312 collects money coming back out; sellUnits posts to the same code.
         yearReport.addAmount((short)312, money);
         MonthReport monthReport = new MonthReport(date);
         monthReport.setValueAndSave((short)312, money);
         return "  操作成功完成!";
      } else {
         return " 金额输入错误！";
      }
   }

   /**
    * Adds shares at no cost, with no input checks: the cost basis stays put and only market value
    * changes. The trade record carries the price from before the update and zero money.
    */
   public final String addUnits(int shares, int price, CalendarDate date) {
      InvestAccount investAccount = new InvestAccount(3);
      investAccount.setMarketValue(investAccount.getMarketValue() - this.marketAmount());
      TradeRecord tradeRecord = new TradeRecord();
      tradeRecord.saveRecord((byte)22, (short)3, this.recordId, this.value, shares, 0, (short)0, (short)0, date);
      this.shares += shares;
      this.value = price;
      investAccount.setMarketValue(investAccount.getMarketValue() + this.marketAmount());
      investAccount.save();
      this.save();
      return "  操作成功完成!";
   }

   /**
    * Rejects selling more shares than are held. It credits the account, lowers the cost basis by
    * money, and closes the position once shares reach zero.
    */
   public final String sellUnits(int shares, int price, int money, short code, CalendarDate date) {
      if (money > 0 && price > 0 && shares > 0) {
         if (shares > this.shares) {
            return "您没有这么多份额！";
         } else {
            Account targetAccount = new Account(code);
            targetAccount.setBalance(targetAccount.getBalance() + money);
            targetAccount.persist();
            InvestAccount investAccount = new InvestAccount(3);
            investAccount.setMarketValue(investAccount.getMarketValue() - this.marketAmount());
            this.accumulated += money;
            this.shares -= shares;
            this.value = price;
            investAccount.setCostBasis(investAccount.getCostBasis() - money);
            investAccount.setMarketValue(investAccount.getMarketValue() + this.marketAmount());
            investAccount.save();
            this.save();
            YearReport yearReport = new YearReport(date);
            yearReport.addAmount((short)312, money);
            MonthReport monthReport = new MonthReport(date);
            monthReport.setValueAndSave((short)312, money);
            Transfer transfer = new Transfer();
            short transferId = transfer.insert(date, (byte)28, money, code, this.recordId);
            TradeRecord tradeRecord = new TradeRecord();
            tradeRecord.saveRecord((byte)20, (short)3, this.recordId, price, shares, money, code, transferId, date);
            if (this.shares == 0) {
               this.removeFromIndex();
               InvestProfit investProfit = new InvestProfit();
               investProfit.save((byte)2, (short)3, this.recordId, this.amount, this.accumulated, this.account, date);
            }

            return "  操作成功完成!";
         }
      } else {
         return "输入有误！";
      }
   }

   /**
    * Only revalues: market value is swapped from the old price to the new one. Shares, cost and
    * the reports stay as they are.
    */
   public final String setPrice(int price) {
      if (price <= 0) {
         return " 金额输入错误！";
      } else {
         InvestAccount investAccount = new InvestAccount(3);
         investAccount.setMarketValue(investAccount.getMarketValue() - this.marketAmount());
         this.value = price;
         this.save();
         investAccount.setMarketValue(investAccount.getMarketValue() + this.marketAmount());
         investAccount.save();
         return "  操作成功完成!";
      }
   }

   /**
    * Returns 0 when either price or shares is 0. The price scale is its digit count minus 4 and
    * the shares scale is digit count minus 2, so value 12345 gets 1 and shares 1000 get 2. The
    * product is rounded by centsRounded.
    */
   public final int marketAmount() {
      if (this.value != 0 && this.shares != 0) {
         FixedDecimal price = new FixedDecimal(this.value, (short)((new StringBuffer("")).append(this.value).toString().length() - 4));
         FixedDecimal units = new FixedDecimal(this.shares, (short)((new StringBuffer("")).append(this.shares).toString().length() - 2));
         FixedDecimal product = new FixedDecimal();
         units.multiply(price, product);
         return product.centsRounded();
      } else {
         return 0;
      }
   }

   /**
    * Allows zero shares. It swaps the old amount out of the cost basis for the new one and
    * replaces the market amount computed with the old shares. value and accumulated are left as
    * they were.
    */
   public final String update(int shares, int lastPrice, int amount, byte type, short code, CalendarDate date, String name, String note, String memo) {
      if (shares >= 0 && amount > 0 && lastPrice > 0) {
         if (name.length() == 0) {
            return " 代码不能为空！";
         } else {
            InvestAccount investAccount = new InvestAccount(3);
            investAccount.setCostBasis(investAccount.getCostBasis() - this.amount);
            investAccount.setMarketValue(investAccount.getMarketValue() - this.marketAmount());
            this.shares = shares;
            this.lastPrice = lastPrice;
            this.amount = amount;
            this.type = type;
            this.account = date;
            this.code = code;
            this.name = name;
            this.note = note;
            this.memo = memo;
            this.save();
            investAccount.setCostBasis(investAccount.getCostBasis() + amount);
            investAccount.setMarketValue(investAccount.getMarketValue() + this.marketAmount());
            investAccount.save();
            return "  操作成功完成!";
         }
      } else {
         return " 金额输入错误！";
      }
   }

   /**
    * Takes the market amount and the net cost (amount - accumulated) out of the aggregate and
    * moves the id to the closed list. The record stays in "funds" for later reuse.
    */
   public final String remove() {
      InvestAccount investAccount = new InvestAccount(3);
      investAccount.setMarketValue(investAccount.getMarketValue() - this.marketAmount());
      investAccount.setCostBasis(investAccount.getCostBasis() - (this.amount - this.accumulated));
      investAccount.save();
      this.removeFromIndex();
      return "  操作成功完成!";
   }

   // index 23 lists open fund ids, index 24 closed ones whose records may be reused
   private boolean allocateSlot() {
      // Two spare bytes in front let the open list be read from offset 2 so the new id can be
      // prepended. A length of maxMemo * 2 bytes means the list is full.
      byte[] openIds = new byte[(AppState.model.maxMemo << 1) + 2];
      int length = DatabaseBackup.readRecord("index", 23, openIds, 2);
      if (length == AppState.model.maxMemo << 1) {
         return false;
      } else {
         // Once the store holds maxMemo records, the first id in the closed list is reused. The
         // rest of that list is written back from byte 2, and the old record is overwritten; if
         // there is no closed list, the id stays 0.
         if (DatabaseBackup.countRecords("funds") >= AppState.model.maxMemo) {
            byte[] closedIds = DatabaseBackup.getRecordFromStore("index", 24);
            int reusedId;
            if (closedIds != null) {
               reusedId = (int)ValueCodec.readLong(closedIds, 0, 2);
               DatabaseBackup.setRecordRange("index", 24, closedIds, 2, closedIds.length - 2);
               DatabaseBackup.setRecordInStore("funds", reusedId, this.toBytes());
            } else {
               reusedId = 0;
            }

            this.recordId = (short)reusedId;
         } else {
            this.recordId = (short)DatabaseBackup.appendRecord("funds", this.toBytes());
         }

         // An id of 0 fails the allocation before record 23 is written, so the open list is never
         // given a zero entry.
         if (this.recordId == 0) {
            return false;
         } else {
            ValueCodec.writeShortAt(this.recordId, openIds, 0);
            DatabaseBackup.setRecordRange("index", 23, openIds, 0, length + 2);
            return true;
         }
      }
   }

   /**
    * Reverse of removeFromIndex: removes the id from the closed list by shifting the two-byte
    * entries left, then prepends it to the open list. The fund record itself is not rewritten.
    */
   public final void deleteRecord() {
      short position = 0;
      byte[] closedIds = DatabaseBackup.getRecordFromStore("index", 24);

      for(int index = 0; index < closedIds.length / 2; ++index) {
         if (this.recordId == ValueCodec.readLong(closedIds, index << 1, 2)) {
            position = (short)index;
            break;
         }
      }

      for(int index = position; index < closedIds.length / 2 - 1; ++index) {
         closedIds[index << 1] = closedIds[(index << 1) + 2];
         closedIds[(index << 1) + 1] = closedIds[(index << 1) + 3];
      }

      DatabaseBackup.setRecordRange("index", 24, closedIds, 0, closedIds.length - 2);
      byte[] openIds = new byte[DatabaseBackup.getRecordSize2("index", 23) + 2];
      int length = DatabaseBackup.readRecord("index", 23, openIds, 2);
      ValueCodec.writeShortAt(this.recordId, openIds, 0);
      DatabaseBackup.setRecordRange("index", 23, openIds, 0, length + 2);
   }

   /**
    * Removes the id from the open list and appends it to the end of the closed list. Since
    * allocateSlot reuses from the front, closed ids are reused oldest first: closing 9 onto {7, 3}
    * gives {7, 3, 9}, and the next reuse takes 7.
    */
   private void removeFromIndex() {
      short position = 0;
      byte[] openIds = DatabaseBackup.getRecordFromStore("index", 23);

      for(int index = 0; index < openIds.length / 2; ++index) {
         if (this.recordId == ValueCodec.readLong(openIds, index << 1, 2)) {
            position = (short)index;
            break;
         }
      }

      for(int index = position; index < openIds.length / 2 - 1; ++index) {
         openIds[index << 1] = openIds[(index << 1) + 2];
         openIds[(index << 1) + 1] = openIds[(index << 1) + 3];
      }

      DatabaseBackup.setRecordRange("index", 23, openIds, 0, openIds.length - 2);
      byte[] closedIds = new byte[DatabaseBackup.getRecordSize2("index", 24) + 2];
      // Reading from offset 0 makes the returned length the place where the new id is written.
      int length = DatabaseBackup.readRecord("index", 24, closedIds, 0);
      ValueCodec.writeShortAt(this.recordId, closedIds, length);
      DatabaseBackup.setRecordRange("index", 24, closedIds, 0, length + 2);
   }

   public final void save() {
      DatabaseBackup.setRecordInStore("funds", this.recordId, this.toBytes());
   }

   /**
    * Fixed layout: five ints at 0 to 19, type at 20, date at 21, code at 23, the name's raw bytes
    * from 25, note padded to 12 bytes at 31 and memo to 40 at 43. The loaders read the name as six
    * bytes, 25 to 30.
    */
   private byte[] toBytes() {
      byte[] data = new byte[83];
      ValueCodec.writeInt(this.shares, data, 0);
      ValueCodec.writeInt(this.lastPrice, data, 4);
      ValueCodec.writeInt(this.value, data, 8);
      ValueCodec.writeInt(this.amount, data, 12);
      ValueCodec.writeInt(this.accumulated, data, 16);
      data[20] = this.type;
      ValueCodec.writeShortValued(this.account, data, 21);
      ValueCodec.writeShortAt(this.code, data, 23);
      byte[] nameBytes = this.name.getBytes();

      for(int index = 0; index < nameBytes.length; ++index) {
         data[25 + index] = nameBytes[index];
      }

      ValueCodec.writeStringPadded(this.note, data, 31, 12);
      ValueCodec.writeStringPadded(this.memo, data, 43, 40);
      return data;
   }

   // reads a record laid out without the code field
   public final void load(short recordId) {
      // code keeps whatever value it held before, and from byte 23 on every offset is two lower
      // than in loadWithCode.
      byte[] data = DatabaseBackup.getRecordFromStore("funds", recordId);
      this.recordId = recordId;
      this.shares = (int)ValueCodec.readLong(data, 0, 4);
      this.lastPrice = (int)ValueCodec.readLong(data, 4, 4);
      this.value = (int)ValueCodec.readLong(data, 8, 4);
      this.amount = (int)ValueCodec.readLong(data, 12, 4);
      this.accumulated = (int)ValueCodec.readLong(data, 16, 4);
      this.type = data[20];
      this.account = new CalendarDate((short)ValueCodec.readLong(data, 21, 2));
      if (data[23] == 0) {
         this.name = "";
      } else {
         this.name = new String(data, 23, 6);
      }

      this.note = ValueCodec.readStringLength(data, 29, 12);
      this.memo = ValueCodec.readStringLength(data, 41, 40);
   }

   /**
    * Matches the toBytes layout. A zero first name byte gives an empty name; otherwise exactly six
    * bytes are decoded with the platform's default charset.
    */
   public final void loadWithCode(short recordId) {
      byte[] data = DatabaseBackup.getRecordFromStore("funds", recordId);
      this.recordId = recordId;
      this.shares = (int)ValueCodec.readLong(data, 0, 4);
      this.lastPrice = (int)ValueCodec.readLong(data, 4, 4);
      this.value = (int)ValueCodec.readLong(data, 8, 4);
      this.amount = (int)ValueCodec.readLong(data, 12, 4);
      this.accumulated = (int)ValueCodec.readLong(data, 16, 4);
      this.type = data[20];
      this.account = new CalendarDate((short)ValueCodec.readLong(data, 21, 2));
      this.code = (short)ValueCodec.readLong(data, 23, 2);
      if (data[25] == 0) {
         this.name = "";
      } else {
         this.name = new String(data, 25, 6);
      }

      this.note = ValueCodec.readStringLength(data, 31, 12);
      this.memo = ValueCodec.readStringLength(data, 43, 40);
   }

   public final String toString() {
      // Shows the note, shares formatted as cents and the price formatted as ten-thousandths.
      return (new StringBuffer()).append(this.note).append(" ").append(ValueCodec.formatCents(this.shares)).append(" ").append(ValueCodec.formatTenThousandths(this.value)).toString();
   }

   public static void createStore() {
      System.out.println("创建基金表....");
      RecordStore store = DatabaseBackup.createStore("funds");
      DatabaseBackup.closeStore(store);
   }

   public final short getRecordId() {
      return this.recordId;
   }

   public final int getLastPrice() {
      return this.lastPrice;
   }

   public final int getValue() {
      return this.value;
   }

   public final void setValue(int value) {
      this.value = value;
   }

   public final int getAmount() {
      return this.amount;
   }

   public final void setAmount(int amount) {
      this.amount = amount;
   }

   public final int getAccumulated() {
      return this.accumulated;
   }

   public final void setAccumulated(int accumulated) {
      this.accumulated = accumulated;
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

   public final void setNote(String note) {
      this.note = note;
   }

   public final String getMemo() {
      return this.memo;
   }

   public final int getShares() {
      return this.shares;
   }

   public final void setShares(int shares) {
      this.shares = shares;
   }

   public final byte getType() {
      return this.type;
   }

   public final String getTypeName() {
      // Resolves the type byte through FinancialInstitution and returns that institution's name.
      FinancialInstitution institution = new FinancialInstitution(this.type);
      return institution.getName();
   }

   public final short getCode() {
      return this.code;
   }

   static {
      header = " 名称 份额 净值 ";
   }
}
