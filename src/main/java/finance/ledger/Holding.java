/*
 * Keeps one stock position per record in the "stock" record store as a fixed 42-byte layout, and
 * applies buy, add, sell, bonus, profit, price, amend and close operations to it. The operations
 * that change an existing position load the owning InvestAccount, take this holding's current
 * market value (calcCommission) out of the account's market value, change the fields, add the new
 * value back and save both. In that way the account total follows every holding. Most trades are
 * also logged through TradeRecord. Index record 25 lists active holdings as 4-byte (account,
 * record number) pairs and index record 26 lists reusable record numbers. allocateSlot,
 * removeIndexEntry and deleteRecord move numbers between these two lists.
 */
package finance.ledger;

import finance.util.CalendarDate;
import finance.util.DatabaseBackup;
import finance.util.FixedDecimal;
import finance.util.ValueCodec;

import javax.microedition.rms.RecordStore;

/**
 * 股票持仓头记录.
 *
 * <p>记录说明如下(共42字节):
 *
 * <p>2字节 账户记录号
 *
 * <p>4字节 股票持有数量
 *
 * <p>4字节 每股成本均价
 *
 * <p>4字节 最新价格
 *
 * <p>4字节 买入总金额
 *
 * <p>4字节 迄今卖出及收益总额
 *
 * <p>2字节 日期
 *
 * <p>6字节 股票代码
 *
 * <p>12字节 股票名称
 */
public final class Holding {
    public static String columnHeader = " 名称  持仓  买入价格 ";

    /**
     * Record number of this holding in the "stock" store, set by load or allocateSlot and used by
     * save, the trade log and both index records; allocateSlot treats 0 as no record obtained.
     */
    private short recordIndex = 0; // 记录号,冗余信息，便于更新
    private short accountId = 0; // 所属账户
    private int quantity = 0; // 持有数量
    /**
     * Set to the buy price on creation, recomputed as (amount - realizedAmount) / quantity in
     * addShares, and replaced by the corrected price in amend.
     */
    private int lastAmount = 0; // 每股成本均价
    /**
     * Also the price calcCommission multiplies by quantity, so the operations that change it
     * remove and re-add the holding's market value on the account around the change.
     */
    private int price = 0; // 用于新建、买入或者卖出交易的成交价格,对应multiple为2
    private int amount = 0; // 用于新建、买入或者卖出交易的成交金额,对应multiple为2
    /**
     * Sums sell and takeProfit proceeds; addShares subtracts it from amount to get the capital
     * still invested.
     */
    private int realizedAmount = 0; // 用于迄今得卖出收入总额,对应multiple为2
    /* 新建或者修改持仓时的日期 */
    private CalendarDate market;
    private String code; // 股票代码
    private String name; // 股票名称

    /** Creates a new instance of Holding */
    public Holding() {
    }

    /**
     * Builds the holding from stored record rid through load.
     */
    public Holding(short rid) {
        load(rid);
    }

    /* 购入新股 */
    public final String buy(short accountId, int insertQuantity,
            int insertPrice, int insertAmount, CalendarDate market, String code,
            String name) {

        // Results are message strings, not exceptions; these checks and the balance check run
        // before any field or store is touched.
        if ((insertQuantity <= 0) || (insertAmount <= 0) || (insertPrice <= 0))
            return " 金额输入错误！";

        if (code.length() == 0)
            return " 代码不能为空！";

        // The cash check is against the account balance; buyNew skips it.
        InvestAccount account = new InvestAccount(accountId);
        if (account.getBalance() < insertAmount)
            return " 账户余额不足!";

        // 保存数据
        this.accountId = accountId;
        quantity = insertQuantity;
        // Cost per share and latest price both start at the buy price, e.g. 1250 meaning 12.50
        // with two implied decimals.
        lastAmount = price = insertPrice;
        amount = insertAmount;
        realizedAmount = 0;
        this.market = market;
        this.code = code;
        this.name = name;

        // 将购入的股票信息作为新记录加入数据库
        if (!this.allocateSlot())
            return " 记录数达到上限！";

        // Only reached once allocateSlot has written and indexed the record, so a full index
        // leaves the account untouched; a new holding had no earlier value, so its price ×
        // quantity is only added.
        account.setBalance(account.getBalance() - insertAmount); // 更新账户资金
        account.setMarketValue(account.getMarketValue()
            + this.calcCommission());
        account.save();

        TradeRecord trans = new TradeRecord();
        // Type 1 entries carry the buy price, quantity and amount; recordIndex is valid here
        // because allocateSlot set it.
        trans.saveRecord((byte)1, accountId,
            recordIndex, insertPrice, insertQuantity, insertAmount, (short)0, // state
            (short)0, // currency
            market);

        return "  操作成功完成!";
    }

    /* Buy New Stock */
    public final String buyNew(short accountId, int insertQuantity,
            int insertPrice, int insertAmount, CalendarDate market, String code,
            String name) {

        // Same checks and field setup as buy, but the account is opened only after allocation, no
        // balance is required, the amount goes onto the cost basis instead of coming off the
        // balance, and no trade entry is written.
        if (insertQuantity <= 0 || insertAmount <= 0 || insertPrice <= 0)
            return " 金额输入错误！";

        if (code.length() == 0)
            return " 代码不能为空！";

        // 保存数据
        this.accountId = accountId;
        quantity = insertQuantity;
        lastAmount = price = insertPrice;
        amount = insertAmount;
        realizedAmount = 0;
        this.market = market;
        this.code = code;
        this.name = name;

        // 将购入新股的股票信息作为新记录加入数据库
        if (!this.allocateSlot())
            return " 记录数达到上限！";

        InvestAccount account = new InvestAccount(accountId);
        account.setCostBasis(account.getCostBasis() + insertAmount); // 更新账户资金
        account.setMarketValue(
            account.getMarketValue() + this.calcCommission());
        account.save();

        return "  操作成功完成!";
    }

    /* 追加持仓 */
    public final String addShares(int insertQuantity, int insertPrice,
            int insertAmount, CalendarDate market) {

        if (insertQuantity <= 0 || insertAmount <= 0 || insertPrice <= 0)
            return " 金额输入错误！";

        InvestAccount account = new InvestAccount(accountId);
        if (account.getBalance() < insertAmount)
            return " 账户余额不足!";

        account.setBalance(account.getBalance() - insertAmount);
        // Removes the value at the old quantity and price before they change; the add after the
        // new cost per share is computed puts the updated value back.
        account.setMarketValue(
            account.getMarketValue() - this.calcCommission());

        quantity = quantity + insertQuantity;
        price = insertPrice;
        // Sales never lower amount; their proceeds go to realizedAmount instead.
        amount = amount + insertAmount;

        // 以持仓本金除以持有数量得到每股成本均价
        FixedDecimal oldSum =
            new FixedDecimal(
                amount - realizedAmount,
                (short)(("" + (amount - realizedAmount)).length() - 2));

        // Each FixedDecimal gets the value and a digit count from its decimal string: length minus
        // 2 for the cent-scaled sum, full length for whole shares. A net 150000 (1500.00) over
        // 1000 shares gives counts 4 and 4, and the quotient 1.50 is stored through centsRounded
        // in lastAmount.
        FixedDecimal oldQuantity = new FixedDecimal(
            quantity, (short)(("" + quantity).length()));

        FixedDecimal insertLastAmount = new FixedDecimal();
        // The remainder goes into a throwaway FixedDecimal; only the quotient is kept.
        oldSum.divideAndRemainder(
            oldQuantity,
            insertLastAmount,
            new FixedDecimal());
        // 更新每股均价，头记录
        lastAmount = insertLastAmount.centsRounded();

        account.setMarketValue(
            account.getMarketValue() + this.calcCommission());
        account.save();
        // The record is rewritten at the same record number; the index records do not change.
        this.save();

        TradeRecord trans = new TradeRecord();
        trans.saveRecord((byte)1, accountId,
            recordIndex, insertPrice, insertQuantity, insertAmount, (short)0, // state
            (short)0, // currency
            market);

        return "  操作成功完成!";
    }

    /* Take Profit income */
    public final String takeProfit(int takeProfitAmount, int takeProfitPrice, CalendarDate market) {
        if (takeProfitAmount <= 0 || takeProfitPrice <= 0)
            return " 金额输入错误！";

        InvestAccount account = new InvestAccount(accountId);
        // Profit is cash into the balance; quantity stays, only realizedAmount and the latest
        // price move.
        account.setBalance(account.getBalance() + takeProfitAmount);
        account.setMarketValue(
            account.getMarketValue() - this.calcCommission());

        // 写入交易日志
        TradeRecord trans = new TradeRecord();
        // Type 3 is logged with the price held before this call and quantity 0, because the entry
        // is written before price is replaced.
        trans.saveRecord((byte)3, accountId,
            recordIndex, price,
            0, takeProfitAmount, (short)0, // state
            (short)0, // currency
            market);
        realizedAmount = realizedAmount + takeProfitAmount;
        price = takeProfitPrice;

        account.setMarketValue(
            account.getMarketValue() + this.calcCommission());
        account.save();
        this.save();

        return "  操作成功完成!";
    }

    /** 股息红利投资收益 */
    public final String receiveBonus(int bonusQuantity, int bonusPrice, CalendarDate market) {
        InvestAccount account = new InvestAccount(accountId);
        account.setMarketValue(
            account.getMarketValue() - this.calcCommission());

        // 写入交易日志
        TradeRecord trans = new TradeRecord();
        // Type 4 records the added share count with amount 0; quantity grows while amount and
        // lastAmount stay, since no cash moves.
        trans.saveRecord((byte)4, accountId,
            recordIndex, price, bonusQuantity, 0, (short)0, // state
            (short)0, // currency
            market);
        quantity = quantity + bonusQuantity;
        price = bonusPrice;

        account.setMarketValue(
            account.getMarketValue() + this.calcCommission());
        account.save();
        this.save();

        return "  操作成功完成!";
    }

    /* 卖出交易 */
    /***
     * Sell Function
     * 
     * @param sellQuantity quantity of the shares
     * @param sellPrice price with multiple 2
     * @param sellAmount multiple is 2
     * @param market trade date
     **/
    public final String sell(int sellQuantity, int sellPrice,
            int sellAmount, CalendarDate market) {
        // Selling more than is held is refused; selling exactly all of it is allowed and leads to
        // the close-out below.
        if (sellAmount <= 0 || sellPrice <= 0 || sellQuantity <= 0)
            return "输入有误！";
        if (sellQuantity > quantity)
            return "您没有这么多股份！";

        InvestAccount account = new InvestAccount(accountId);
        account.setBalance(account.getBalance() + sellAmount);
        account.setMarketValue(
            account.getMarketValue() - this.calcCommission());

        // amount is not reduced by a sale, so the net capital still invested is amount -
        // realizedAmount.
        realizedAmount = realizedAmount + sellAmount; // 更改账户内相应股票的持仓本金、投资收益
        quantity = quantity - sellQuantity;
        price = sellPrice; // 保存最新价格

        account.setMarketValue(
            account.getMarketValue() + this.calcCommission());
        account.save();
        this.save();

        TradeRecord trans = new TradeRecord();
        trans.saveRecord((byte)2, accountId,
            recordIndex, sellPrice,
            sellQuantity, sellAmount, (short)0, (short)0, // currency
            market);

        // On a full sale the holding leaves the active index and its number joins the free list,
        // while the stock record stays with quantity 0. The InvestProfit notice (type 3) gets the
        // total bought, total realized, the opening date in this.market and the sale date.
        if (quantity == 0) {
            // 全部卖出后移除本股票在索引中的记录
            this.removeIndexEntry();

            InvestProfit notice = new InvestProfit(); // 发清仓提示
            notice.save((byte)3, accountId,
                recordIndex, amount, realizedAmount, this.market, market);
        }
        return "  操作成功完成!";
    }

    /* Update Price */
    public final String updatePrice(int newPrice) {
        if (newPrice <= 0)
            return " 金额输入错误！";

        InvestAccount account = new InvestAccount(accountId);
        account.setMarketValue(
            account.getMarketValue() - this.calcCommission());

        price = newPrice;
        this.save();

        account.setMarketValue(
            account.getMarketValue() + this.calcCommission());
        account.save();

        return "  操作成功完成!";
    }

    /*
     * 按当前价格乘以持有数量计算持仓市值
     */
    public final int calcCommission() {
        // Zero price or quantity returns 0 at once; this also avoids the digit count of -1 that
        // "0".length() - 2 would give.
        if (price == 0 || quantity == 0)
            return 0;

        // Price has two implied decimals, so its integer digit count is its length minus 2, e.g.
        // 1234 (12.34) gives 2; whole quantity 100 gives 3.
        final FixedDecimal fdPrice = new FixedDecimal(
            price, (short)(("" + price).length() - 2));

        final FixedDecimal fdQuantity = new FixedDecimal(
            quantity, (short) new String(quantity + "").length());

        FixedDecimal fdAmount = new FixedDecimal();
        fdQuantity.multiply(fdPrice, fdAmount);

        // The product, e.g. 12.34 × 100 = 1234.00, goes through centsRounded and is the amount
        // every operation adds to or removes from the account market value.
        return fdAmount.centsRounded();
    }

    /* Amend Stock */
    public final String amend(
            int correctQuantity,
            int correctPrice,
            int correctAmount, CalendarDate market, String correctCode, String correctName) {

        if (correctQuantity <= 0 || correctAmount <= 0 || correctPrice <= 0)
            return " 金额输入错误！";

        if (correctCode.length() == 0)
            return " 代码不能为空！";

        // 账户资金调整
        InvestAccount account = new InvestAccount(accountId);
        // The old amount and value leave the account before the fields are overwritten, and the
        // corrected ones go back after the save, so the account moves by exactly the difference.
        account.setCostBasis(account.getCostBasis() - amount);
        account.setMarketValue(
            account.getMarketValue() - this.calcCommission());

        // 持仓相关信息调整
        quantity = correctQuantity;
        // The corrected price sets the cost per share only; the latest price and realizedAmount
        // are kept.
        lastAmount = correctPrice;
        amount = correctAmount;
        this.market = market;
        code = correctCode;
        name = correctName;
        this.save();

        // 账户资金调整
        account.setCostBasis(account.getCostBasis() + correctAmount);
        account.setMarketValue(
            account.getMarketValue() + this.calcCommission());
        account.save();
        return "  操作成功完成!";
    }

    /* 清仓 */
    public final String close() {
        // Takes this holding's market value and purchase amount out of the account and drops it
        // from the active index; the stock record is kept, its number goes on the free list and no
        // trade entry is written.
        InvestAccount account = new InvestAccount(accountId);
        account.setMarketValue(
            account.getMarketValue() - this.calcCommission());
        account.setCostBasis(account.getCostBasis() - amount);
        account.save();
        this.removeIndexEntry();
        return "  操作成功完成!";
    }

    /**
     * Reverses removeIndexEntry: takes recordIndex off the free list in record 26, read as 2-byte
     * entries shifted left over the match and rewritten 2 bytes shorter, then puts (accountId,
     * recordIndex) back at the front of the active list in record 25.
     */
    public final void deleteRecord() {
        // 清除stock map，删除指定记录号的索引
        byte[] controlArray = DatabaseBackup.getRecordFromStore("index", 26);
        short idx = 0;
        for (int i = 0; i < controlArray.length / 2; i++) {
            if (recordIndex == ValueCodec.readLong(controlArray,
                2 * i, 2)) {
                idx = (short)i; // 找到要清除的记录下标
                break;
            }
        }
        for (int j = idx; j < controlArray.length / 2 - 1; j++) {
            controlArray[j * 2] = controlArray[(j + 1) * 2];
            controlArray[j * 2 + 1] = controlArray[(j + 1) * 2
                + 1];
        }
        DatabaseBackup.setRecordRange("index", 26, controlArray,
            0, controlArray.length - 2);

        // 将账户号和记录号插入索引首部
        controlArray = new byte[4
            + DatabaseBackup.getRecordSize2("index", 25)]; // 2字节账户ID和2字节记录号
        // The buffer is 4 bytes longer than record 25 and is filled from offset 4, leaving room
        // for the new pair in front; 12 bytes of entries become 16.
        int contentLength = DatabaseBackup.readRecord("index", 25,
            controlArray, 4);

        ValueCodec.writeShortAt(accountId, controlArray, 0);
        ValueCodec.writeShortAt(recordIndex, controlArray, 2);
        DatabaseBackup.setRecordRange("index", 25, controlArray, 0,
            contentLength + 4);
    }

    /**
     * Removes this holding from record 25, whose 4-byte entries hold the account at +0 and the
     * record number at +2; the match uses the record number only, later entries shift left one
     * slot and the record is rewritten 4 bytes shorter.
     */
    private void removeIndexEntry() {
        // 清除stock map，删除指定记录号的索引
        byte[] controlArray = DatabaseBackup.getRecordFromStore("index", 25);
        short idx = 0;
        for (int i = 0; i < controlArray.length / 4; i++) {
            if (recordIndex == ValueCodec.readLong(controlArray,
                4 * i + 2, 2)) {
                idx = (short)i; // 找到要清除的记录下标
                break;
            }
        }
        for (int j = idx; j < controlArray.length / 4 - 1; j++) {
            controlArray[j * 4] = controlArray[(j + 1) * 4];
            controlArray[j * 4 + 1] = controlArray[(j + 1) * 4
                + 1];
            controlArray[j * 4 + 2] = controlArray[(j + 1) * 4
                + 2];
            controlArray[j * 4 + 3] = controlArray[(j + 1) * 4
                + 3];
        }
        DatabaseBackup.setRecordRange("index", 25, controlArray, 0,
            controlArray.length - 4);

        // 将记录号追加到空闲记录列表末尾
        controlArray = new byte[2
            + DatabaseBackup.getRecordSize2("index", 26)]; // 2字节的记录号
        // The free list is read into a buffer with 2 spare bytes and recordIndex is written at its
        // end, so freed numbers are appended while allocateSlot takes them from the front.
        int contentLength = DatabaseBackup.readRecord("index", 26,
            controlArray, 0);

        ValueCodec.writeShortAt(recordIndex, controlArray, contentLength);
        DatabaseBackup.setRecordRange("index", 26, controlArray, 0,
            contentLength + 2);
    }

    public final void save() {
        // Overwrites record recordIndex, so the holding must have been loaded or allocated first.
        DatabaseBackup.setRecordInStore("stock", recordIndex, this.encode());
    }

    private byte[] encode() {
        byte[] code2byte;
        // Offsets: 0 account, 2 quantity, 6 lastAmount, 10 price, 14 amount, 18 realizedAmount, 22
        // date, 24 code, 30 name; load reads the same offsets.
        byte[] buf = new byte[42];

        ValueCodec.writeShortAt(accountId, buf, 0);
        ValueCodec.writeInt(quantity, buf, 2);
        ValueCodec.writeInt(lastAmount, buf, 6);
        ValueCodec.writeInt(price, buf, 10);
        ValueCodec.writeInt(amount, buf, 14);
        ValueCodec.writeInt(realizedAmount, buf, 18);
        ValueCodec.writeShortValued(market, buf, 22);

        // Code bytes are copied unpadded from offset 24; load reads back exactly 6 bytes there and
        // treats a zero first byte as an empty code.
        code2byte = code.getBytes();// 6个字节

        for (int i = 0; i < code2byte.length; i++) {
            buf[i + 24] = code2byte[i];
        }

        // Written after the code, so the name always owns bytes 30 to 41.
        ValueCodec.writeStringPadded(name, buf, 30, 12);

        return buf;
    }

    public final void load(short rid) {
        byte[] buf = DatabaseBackup.getRecordFromStore("stock", rid);
        // The record number is not among the 42 bytes; it comes from the caller.
        recordIndex = rid;
        accountId = (short)ValueCodec.readLong(buf, 0, 2);
        quantity = (int)ValueCodec.readLong(buf, 2, 4);
        lastAmount = (int)ValueCodec.readLong(buf, 6, 4);
        price = (int)ValueCodec.readLong(buf, 10, 4);
        amount = (int)ValueCodec.readLong(buf, 14, 4);
        realizedAmount = (int)ValueCodec.readLong(buf, 18, 4);
        market = new CalendarDate((short)ValueCodec.readLong(buf,
            22, 2));

        if (buf[24] == 0)
            code = "";
        else
            code = new String(buf, 24, 6);

        name = ValueCodec.readStringLength(buf, 30, 12);
    }

    private boolean allocateSlot() {
        // Room for the new 4-byte pair plus an active list of at most maxAsset 4-byte entries;
        // maxAsset 20 gives 84 bytes.
        byte[] controlArray = new byte[4
            + (finance.state.AppState.model.maxAsset << 2)];

        int contentLength = DatabaseBackup.readRecord("index", 25,
            controlArray, 4);
        // The slot is refused once index record 25 holds maxAsset << 2 bytes; at that point
        // nothing has been written to either store.
        if (contentLength == (finance.state.AppState.model.maxAsset << 2))
        {
            return false;
        }

        // 重用 stock record
        if (DatabaseBackup.countRecords("stock") >= finance.state.AppState.model.maxAsset) {
            // Once the stock store holds maxAsset records, the first freed number is popped by
            // rewriting record 26 from byte 2 and that record is overwritten in place; below the
            // limit a new record is appended and its id is used.
            byte[] deleted = DatabaseBackup.getRecordFromStore("index", 26);
            if (deleted != null) {
                int recNum = (int)ValueCodec.readLong(deleted, 0, 2);
                DatabaseBackup.setRecordRange("index", 26, deleted, 2,deleted.length - 2);
                DatabaseBackup.setRecordInStore("stock",recNum, this.encode());
                recordIndex = (short)recNum;
            } else
                recordIndex = 0;
        } else
            recordIndex = (short)DatabaseBackup.appendRecord("stock",
                this.encode());
            
        // 0 means neither path produced a record number, so the index is left unchanged.
        if (recordIndex == 0) return false;

        // 将账户号和记录号插入索引首部
        ValueCodec.writeShortAt(accountId, controlArray, 0);
        // The pair goes in front of the entries read at offset 4, so the newest holding comes
        // first in record 25.
        ValueCodec.writeShortAt(recordIndex, controlArray, 2);
        DatabaseBackup.setRecordRange("index", 25, controlArray, 0,
            contentLength + 4);

        return true;
    }

    public final String toString() {
        // Follows the columns of columnHeader: name, quantity and latest price formatted from
        // cents.
        return name + " " + quantity + " "
                + ValueCodec.formatCents(price);
    }

    /**
     * Creates the empty stock store and closes it straight away; allocateSlot adds the records
     * later.
     */
    public static void createStockTable() {
        System.out.println("创建股票表....");
        RecordStore store = DatabaseBackup.createStore("stock");
        DatabaseBackup.closeStore(store);
    }

    // Accessors
    public final short getAccountId() {
        return this.accountId;
    }

    public final int getQuantity() {
        return this.quantity;
    }

    public final void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public final int getLastAmount() {
        return this.lastAmount;
    }

    public final int getPrice() {
        return this.price;
    }

    public final void setPrice(int price) {
        this.price = price;
    }

    public final int getAmount() {
        return this.amount;
    }

    public final void setAmount(int amount) {
        this.amount = amount;
    }

    public final int getRealizedAmount() {
        return this.realizedAmount;
    }

    public final void setRealizedAmount(int realizedAmount) {
        this.realizedAmount = realizedAmount;
    }

    public final CalendarDate getMarket() {
        return this.market;
    }

    public final String getCode() {
        return this.code;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final short getRecordIndex() {
        return this.recordIndex;
    }

    // 计算购入或者卖出包含费用的成本
    public static long calculateFee(String code, short accountId, int quantity, int price, byte transType) {
        // stampRate is applied like the period below: totalPrice × stampRate / 1000, then divided
        // by 10 with half-up rounding.
        long stampRate = CbcCipher.getCodeOffset(11);
        // 实际支付或者获得的资金总额
        // 以分为单位
        long totalPrice = (long) quantity * price;
        // 计算手续费,最低500
        long firstCharger = totalPrice
            * new InvestAccount(accountId).getPeriod() / 1000;
        // 四舍五入
        if (firstCharger % 10 >= 5)
            firstCharger = firstCharger / 10 + 1;
        else
            firstCharger = firstCharger / 10;

        // The commission is totalPrice × period / 1000, rounded half up on the last digit and
        // divided by 10, so period counts parts per ten thousand; 1000 shares at 1000 (10.00) give
        // 1000000, period 3 gives 3000, then 300, which this floor lifts to 500.
        if (firstCharger < 500)
            firstCharger = 500;

        long lastCharger;

        // Stamp duty applies to transType 1, or to every type when the stamp-tax mode setting
        // is 1, with the same rounding.
        if (transType == 1 || finance.state.AppState.model.settingsData[LicenseSettings.STAMP_TAX_MODE] == 1) {
            // 计算印花税
            lastCharger = totalPrice * stampRate / 1000;
            if (lastCharger % 10 >= 5)
                lastCharger = lastCharger / 10 + 1;
            else
                lastCharger = lastCharger / 10;
        } else {
            lastCharger = 0;
        }

        // 计算沪市过户费
        int europeCharger = 0;
        // Codes starting with '6' also pay price / 10 rounded half up, floored at 100 and
        // independent of quantity: price 1234 gives 123, price 800 gives 80, raised to 100.
        if (code.charAt(0) == '6') {
            europeCharger = price / 10;
            if (price % 10 >= 5)
                ++europeCharger;
            if (europeCharger < 100)
                europeCharger = 100;
        }

        // transType 0 adds all fees to the cost paid; any other type subtracts them from the
        // proceeds.
        if (transType == 0) {
            totalPrice += firstCharger + lastCharger + europeCharger;
        } else {
            totalPrice -= firstCharger + lastCharger + europeCharger;
        }

        return totalPrice;
    }
}
