/*
 * Keeps one bond holding as a record in the "bond" store and carries out the money and bookkeeping
 * for adding, buying, redeeming, editing and deleting it. Record ids are tracked in the "index"
 * store: record 21 lists the ids in use and record 22 lists freed ids, 2 bytes each, and
 * allocateRecord and releaseRecord move an id between the two lists. Each money operation updates
 * the cash Account, InvestAccount 2, and the year and month reports, and writes a Transfer whose
 * returned id is passed on to a TradeRecord. Fields are set before allocation or saveBond because
 * serialize builds the stored bytes from them.
 */
package finance.ledger;

import javax.microedition.rms.RecordStore;

import finance.state.AppState;
import finance.util.CalendarDate;
import finance.util.DatabaseBackup;
import finance.util.ValueCodec;

/**
 * 债券账户，一张bond表，无内部键，账号为主键。
 * bond表中的item与idx:bond对应。新增记录，需在2个表中各append一条。
 * 删除记录，需要将后续的记录向前覆盖。
 * 	   _____________________________________________________
 * bond |revord0|record1|record2|record3|record4|record5|...|
 *      ------------------------------------------------------
 * idx: _____________________________________________________
 *      | 0   | 1   | 2   | 3   | 4   | 5   | 6   | 7   | 8 |
 *      -----------------------------------------------------
 */
public final class BondAccount {

	/**
	 * Record id in the bond store; stays 0 when allocateRecord finds no id to use.
	 */
	private short bondId = 0;
	private int count = 0;
	private int faceValue = 0;
	/**
	 * Grows by every amount paid out in redeem and withdraw, and is passed as the total to
	 * InvestProfit when the holding is cleared.
	 */
	private int holdings = 0; //累积利息
	private short term = 0;
	private short rate = 0;
	private byte type = 0;
	private CalendarDate issueDate;
	private short accountId = 0;
	private String name;
	private String remark;

	public static String columnHeaders = " 名称 面值 利率 ";

	public BondAccount() {
	}

	public BondAccount(short bondId) {
		loadRecord(bondId);
	}

	/**
	 * 已有的债券
	 */
	public final String add(int count, int faceValue, int holdings, short term, short rate, byte type, CalendarDate issueDate, String name, String remark) {
		// Unlike open, a face value of zero is accepted here, and no cash account is charged,
		// because the bond is recorded as already owned.
		if (count <= 0 || faceValue < 0) {
			return " 金额输入错误！";
		}

		this.count = count;
		this.faceValue = faceValue;
		this.holdings = holdings;
		this.term = term;
		this.rate = rate;
		this.type = type;
		this.issueDate = issueDate;
		this.name = name;
		this.remark = remark;
		// The fields must be set before this call because the new record is written from them.
		if (!allocateRecord()) {
			return " 记录数达到上限！";
		}

		// Only InvestAccount 2 changes: its cost basis grows by the face value and its market
		// value by the count.
		InvestAccount investAcc = new InvestAccount(2);

		investAcc.setCostBasis(investAcc.getCostBasis() + faceValue);
		investAcc.setMarketValue(investAcc.getMarketValue() + count);
		investAcc.save();
		return "  操作成功完成!";
	}

	/**
	 * 购买债券
	 */
	public final String open(int count, int faceValue, short term, short rate, byte type, short accountId, CalendarDate issueDate, String name, String remark) {

		if (count <= 0 || faceValue <= 0) {
			return " 金额输入错误！";
		}
		this.count = count;
		this.faceValue = faceValue;
		this.term = term;
		this.rate = rate;
		this.type = type;
		this.issueDate = issueDate;
		this.accountId = accountId;
		this.name = name;
		this.remark = remark;
		// 账户转账
		Account account = new Account(accountId);

		// The balance is checked before a record is taken, so a refused purchase leaves no bond.
		if (account.getBalance() < faceValue) {
			return " 账户余额不足!";
		}
		if (!allocateRecord()) {
			return " 记录数达到上限！";
		}
		// The debit happens only after a record id is secured, so a full store leaves the balance
		// untouched.
		account.setBalance(account.getBalance() - faceValue);

		account.persist();
		// 年报,月报
		YearReport yearReport = new YearReport(issueDate);
		yearReport.addAmount((short) 311, faceValue);
		MonthReport monthReport = new MonthReport(issueDate);
		monthReport.setValueAndSave((short) 311, faceValue);
		// 账户添加投资,金额总计
		InvestAccount account1 = new InvestAccount(2);

		account1.setCostBasis(account1.getCostBasis() + faceValue);
		account1.setMarketValue(account1.getMarketValue() + count);

		account1.save();
		Transfer transfer = new Transfer();
		// The transfer id returned here links the trade record written next to this transfer.
		short transferId = transfer.insert(issueDate, (byte) 24, faceValue, accountId, bondId);

		TradeRecord trade = new TradeRecord();
		trade.saveRecord((byte) 16, (short) 2, bondId, 1, count, faceValue, accountId, transferId, issueDate);
		return "  操作成功完成!";
	}

	/**
	 * 清仓赎回，更新2个账户。
	 */
	public final String redeem(int count, int amount, short accountId, CalendarDate ts) {
		if (amount <= 0 || count <= 0) {
			return " 金额输入错误！";
		}
		// Redeeming exactly the held count is allowed and leads to the clearing branch at the end.
		if (count > this.count) {
			return "您没有这么多债券!";
		}
		// 账户转账
		Account account = new Account(accountId);

		account.setBalance(account.getBalance() + amount);

		account.persist();
		// 更新投资账户 市值－count, 累计利息+amount
		InvestAccount accountAsset = new InvestAccount(2);

		// The old count is taken out before this.count is reduced, and the new count is added back
		// after the reduction, so market value drops by the redeemed count; e.g. holding 5 and
		// redeeming 2 gives −5 then +3, net −2.
		accountAsset.setMarketValue(accountAsset.getMarketValue() - this.count);

		this.count -= count;
		this.holdings += amount;
		// The bond is saved even when its count reaches zero, before its id is released.
		saveBond();
		// 添加投资 市值＋count

		accountAsset.setCostBasis(accountAsset.getCostBasis() - amount);
		accountAsset.setMarketValue(accountAsset.getMarketValue() + this.count);

		accountAsset.save();
		Transfer transfer = new Transfer();
		short transferId = transfer.insert(ts, (byte) 25, amount, accountId, bondId);

		TradeRecord trade = new TradeRecord();
		trade.saveRecord((byte) 18, (short) 2, bondId, 0, count, amount, accountId, transferId, ts);
		
		// 年报,月报
		YearReport yearReport = new YearReport(ts);

		yearReport.addAmount((short) 310, amount);

		MonthReport monthReport = new MonthReport(ts);
		monthReport.setValueAndSave((short) 310, amount);
		// At zero the id moves from the in-use list to the free list, and a profit entry is
		// written with the face value and the total paid out over the holding's life.
		if (this.count == 0) {
			// 清仓
			releaseRecord();
			InvestProfit profit = new InvestProfit();
			profit.save((byte) 1, (short) 2, bondId, faceValue, holdings, issueDate,ts);
		}
		return "  操作成功完成!";
	}

	/**
	 * 部分赎回
	 */
	public final String withdraw(int amount, short accountId, CalendarDate ts){
		// Pays out without changing the count, so the bond stays open; holdings grows by the
		// amount and the cost basis of InvestAccount 2 drops by it.
		if (amount <= 0) {
			return " 金额输入错误！";
		}
		// 账户转账
		Account account = new Account(accountId);

		account.setBalance(account.getBalance() + amount);

		account.persist();
		this.holdings += amount;
		saveBond();
		// 添加投资,成本-amount

		InvestAccount accountAsset = new InvestAccount(2);

		accountAsset.setCostBasis(accountAsset.getCostBasis() - amount);

		accountAsset.save();

		//保存账户转账记录
		Transfer transfer = new Transfer();
		short transferId = transfer.insert(ts, (byte) 26, amount, accountId, bondId);
		//保存交易记录
		TradeRecord trade = new TradeRecord();
		trade.saveRecord((byte) 17, (short) 2, bondId, 0, 0, amount, accountId, transferId,ts);
		
		// 年报,月报
		YearReport yearReport = new YearReport(ts);

		yearReport.addAmount((short) 310, amount);

		MonthReport monthReport = new MonthReport(ts);
		monthReport.setValueAndSave((short) 310, amount);

		return "  操作成功完成!";
	}

	/**
	 * 更新信息,不处理资金转账,及相关账户变动.
	 */
	public final String update(int count, int faceValue, short term, short rate, byte type, short accountId, CalendarDate issueDate, String name, String remark) {

		// 更新投资账户
		InvestAccount account = new InvestAccount(2);

		// The old face value and count are backed out before the new ones are added, so
		// InvestAccount 2 changes only by the difference; e.g. a face value edited from 1000 to
		// 1200 adds 200. Holdings and cash are not touched.
		account.setCostBasis(account.getCostBasis() - this.faceValue);
		account.setMarketValue(account.getMarketValue() - this.count);

		account.setCostBasis(account.getCostBasis() + faceValue);
		account.setMarketValue(account.getMarketValue() + count);

		account.save();
		this.count = count;
		this.faceValue = faceValue;
		this.term = term;
		this.rate = rate;
		this.type = type;
		this.issueDate = issueDate;
		this.accountId = accountId;
		this.name = name;
		this.remark = remark;
		saveBond();
		Memo.fromBond(this);
		return "  操作成功完成!";

	}

	/**
	 * 删除账户，更新对应的投资账户
	 */
	public final String close() {

		// 更新投资账户
		InvestAccount account = new InvestAccount(2);

		// Reverses what add or open put into InvestAccount 2; no cash is returned and no transfer
		// or trade is recorded.
		account.setMarketValue(account.getMarketValue() - count);
		account.setCostBasis(account.getCostBasis() - faceValue);
		account.save();
		releaseRecord();
		return "  操作成功完成!";
	}

	/**
	 * 分配一个记录,从index表的22号记录中取一个未用的id。将新id写入index表的21号记录。
	 * 
	 * @return 失败返回false
	 */
	private boolean allocateRecord() {
		// The buffer has room for every id allowed by maxBudget plus two leading bytes for the new
		// id; the current list is read in after those two bytes.
		byte buf[] = new byte[2 * AppState.model.maxBudget + 2];
		
		int idLength = DatabaseBackup.readRecord("index", 21, buf, 2);
		// Each id takes 2 bytes, so the in-use list is full at maxBudget ids; e.g. maxBudget 10
		// stops at 20 bytes.
		if (idLength >= 2 *  AppState.model.maxBudget) {
			return false;
		}
		int recordCount = DatabaseBackup.countRecords("bond");

		// Once the store holds maxBudget records no more are appended; the first id in record 22
		// is taken off the free list and its bond record is overwritten.
		if (recordCount >= AppState.model.maxBudget) { //删除过就需要重用
			int bondId = 0;

			byte[] freeIds = DatabaseBackup.getRecordFromStore("index", 22);

			// With no free list, bondId stays 0 and the allocation fails below.
			if (freeIds != null) {
				bondId = (int)ValueCodec.readLong(freeIds, 0, 2);
				DatabaseBackup.setRecordRange("index", 22, freeIds, 2, freeIds.length - 2);
				DatabaseBackup.setRecordInStore("bond", bondId, serialize());
			}
			this.bondId = (short)bondId;

		} else {
			this.bondId = (short)DatabaseBackup.appendRecord("bond", serialize());
		}
		if (this.bondId == 0) {
			return false;
		}
		// The new id goes in front of the existing list, and the record grows by 2 bytes.
		ValueCodec.writeShortAt(this.bondId, buf, 0);
		DatabaseBackup.setRecordRange("index", 21, buf, 0, idLength + 2);
		Memo.fromBond(this);
		return true;
	}
	
	/**
	 * 将id从index表的22号记录中移除, 重新加入21号记录
	 */
	final void removeFromIndex() {
		// Works as the inverse of releaseRecord: the id is removed from the free list and put at
		// the front of the in-use list.
		short index = 0;
		byte buf[] = DatabaseBackup.getRecordFromStore("index", 22);
		for(int i = 0; i < buf.length/2; i ++) {
			if (bondId == ValueCodec.readLong(buf, i<<1, 2)) {
				index = (short) i;
				break;
			}
		}
		// Entries after the match are shifted one slot left, and the last 2 bytes are dropped when
		// the record is written.
		for(int i = index; i < buf.length/2 -1; i++) {
			buf[i<<1]  = buf[(i<<1) + 2];
			buf[(i<<1) + 1]  = buf[(i<<1) + 3];
		}
		DatabaseBackup.setRecordRange("index", 22, buf, 0, buf.length - 2);
		buf = new byte[DatabaseBackup.getRecordSize2("index", 21) + 2];
		int idLength = DatabaseBackup.readRecord("index", 21, buf, 2);
		ValueCodec.writeShortAt(bondId, buf, 0);
		DatabaseBackup.setRecordRange("index", 21, buf, 0, idLength + 2);
		Memo.fromBond(this);
	}

	/**
	 * 释放一个记录,更新index表的21号记录, 将id写入index表的22号记录。
	 */
	private void releaseRecord() {
		// The id is removed from the in-use list by the same search and shift, then appended at
		// the end of the free list.
		short index = 0;
		byte buf[] = DatabaseBackup.getRecordFromStore("index", 21);
		for(int i = 0; i < buf.length/2; i ++) {
			if (bondId == ValueCodec.readLong(buf, i<<1, 2)) {
				index = (short) i;
				break;
			}
		}
		for(int i = index; i < buf.length/2 -1; i++) {
			buf[i<<1]  = buf[(i<<1) + 2];
			buf[(i<<1) + 1]  = buf[(i<<1) + 3];
		}
		DatabaseBackup.setRecordRange("index", 21, buf, 0, buf.length - 2);
		buf = new byte[DatabaseBackup.getRecordSize2("index", 22) + 2];
		// Reading at offset 0 lets the id be written directly after the existing entries.
		int idLength = DatabaseBackup.readRecord("index", 22, buf, 0);
		ValueCodec.writeShortAt(bondId, buf, idLength);
		DatabaseBackup.setRecordRange("index", 22, buf, 0, idLength + 2);

		// Memo entries keyed by 4 and this bond id are deleted.
		Memo.deleteBySource((byte) 4, bondId);
	}

	public final void saveBond() {
		DatabaseBackup.setRecordInStore("bond", bondId, serialize());
	}

	/**
	 * 序列化为61字节
	 */
	private byte[] serialize() {
		// Field offsets are count 0, face value 4, holdings 8, term 12, rate 14, type 16, issue
		// date 17, account id 19, name 21 and remark 29; loadRecord reads back the same offsets.
		final byte[] buf = new byte[61];
		ValueCodec.writeInt(count, buf, 0);
		ValueCodec.writeInt(faceValue, buf, 4);
		ValueCodec.writeInt(holdings, buf, 8);
		ValueCodec.writeShortAt(term, buf, 12);
		ValueCodec.writeShortAt(rate, buf, 14);
		buf[16] = type;
		ValueCodec.writeShortValued(issueDate, buf, 17);
		ValueCodec.writeShortAt(accountId, buf, 19);
		ValueCodec.writeStringPadded(name, buf, 21, 8);
		ValueCodec.writeStringPadded(remark, buf, 29, 40);
		return buf;
	}

	/**
	 * Reads the numeric fields as loadRecord does but leaves accountId unchanged, and takes name
	 * and remark from offsets 19 and 27.
	 */
	public final void load(short bondId) {
		byte[] buf = DatabaseBackup.getRecordFromStore("bond", bondId);

		this.bondId = bondId;
		count = (int)ValueCodec.readLong(buf, 0, 4);
		faceValue = (int)ValueCodec.readLong(buf, 4, 4);
		holdings = (int)ValueCodec.readLong(buf, 8, 4);
		term = (short) ValueCodec.readLong(buf, 12, 2);
		rate = (short) ValueCodec.readLong(buf, 14, 2);
		type = buf[16];
		issueDate = new CalendarDate((short) ValueCodec.readLong(buf, 17, 2));
		name = ValueCodec.readStringLength(buf, 19, 8);
		remark = ValueCodec.readStringLength(buf, 27, 40);
	}

	/**
	 * 按照recordId 查找
	 */
	public final void loadRecord(short bondId) {
		byte[] buf = DatabaseBackup.getRecordFromStore("bond", bondId);

		this.bondId = bondId;
		count = (int)ValueCodec.readLong(buf, 0, 4);
		faceValue = (int)ValueCodec.readLong(buf, 4, 4);
		holdings = (int)ValueCodec.readLong(buf, 8, 4);
		term = (short) ValueCodec.readLong(buf, 12, 2);
		rate = (short) ValueCodec.readLong(buf, 14, 2);
		type = buf[16];
		issueDate = new CalendarDate((short) ValueCodec.readLong(buf, 17, 2));
		accountId = (short) ValueCodec.readLong(buf, 19, 2);
		name = ValueCodec.readStringLength(buf, 21, 8);
		remark = ValueCodec.readStringLength(buf, 29, 40);
	}

	/**
	 * Override toString
	 */
	public final String toString() {
		return name + " " + ValueCodec.formatCents(count) + " " + ValueCodec.formatCents(rate);
	}

	/**
	 * Create bond store
	 */
	public static void createTable() {

		System.out.println("创建债券表....");
		RecordStore rs = DatabaseBackup.createStore("bond");
		DatabaseBackup.closeStore(rs);
	}

	public final int getCount() {
		return count;
	}

	public final void setCount(int count) {
		this.count = count;
	}

	public final int getFaceValue() {
		return faceValue;
	}

	public final int getHoldings() {
		return holdings;
	}

	public final void setHoldings(int holdings) {
		this.holdings = holdings;
	}

	public final short getTerm() {
		return term;
	}

	public final short getRate() {
		return rate;
	}

	public final byte getType() {
		return type;
	}
	
	/**
	 * The type byte is used as the id of a FinancialInstitution, whose name is returned as the
	 * label.
	 */
	public final String getTypeLabel() {
		return new FinancialInstitution(type).getName();
	}

	public final CalendarDate getIssueDate() {
		return issueDate;
	}

	public final String getName() {
		return name;
	}

	public final String getRemark() {
		return remark;
	}

	public final short getBondId() {
		return bondId;
	}

	public final short getAccountId() {
		return accountId;
	}

}
