/*
 * Keeps one investment account as a 43-byte record in the "investaccount" record store, lists it
 * in index record 15 and puts freed ids on a list in index record 16. Creation goes through
 * allocate, which appends or reuses a record and adds a 3-byte index entry; close and remove drop
 * that entry through removeIndexEntry. The money operations change balance and cost basis through
 * setters that post each difference to AccountSummary, then save. Buy, sell and redeem also move
 * cash in an Account, write linked Transfer and TradeRecord entries and add to the year and month
 * reports.
 */
package finance.ledger;

import javax.microedition.rms.RecordStore;
import finance.state.AppState;
import finance.util.CalendarDate;
import finance.util.DatabaseBackup;
import finance.util.ValueCodec;

public final class InvestAccount
{
	/**
	 * Column titles for the three parts that toString joins: name, investment type name and the
	 * formatted balance plus market value.
	 */
	public static String columnHeader = " 名称  品种 市值 ";
	/**
	 * Stays 0 until allocate or load sets it; allocate treats 0 as failure, and save writes to
	 * whatever id this holds.
	 */
	private short accountId = 0;
	private byte accountType = 0;
	private long balance;
	private long marketValue;
	private long costBasis;
	/**
	 * Start date, stored as a 2-byte value at offset 25 of the record.
	 */
	private CalendarDate product = null;
	private byte category;
	private byte period;
	private short status = 0;
	private String name;

	public InvestAccount()
	{
	}

	/**
	 * Fills every field from the stored record with this id.
	 */
	public InvestAccount(int index)
	{
		load(index);
	}

	/**
	 * Starts a new account with all amounts zero, assigned directly, so nothing is posted to
	 * AccountSummary; the message reports whether allocate found room.
	 */
	public final String init(byte type, byte category, short status, int months,
			CalendarDate startDate, String name)
	{
		System.out.println(" in invest account insert !!");
		this.accountType = type;
		this.name = name;
		this.category = category;
		this.costBasis = 0;
		this.marketValue = 0;
		this.balance = 0;
		this.period = (byte) months;
		this.product = startDate;
		this.status = status;
		if (!this.allocate())
		{
			return " 记录数达到上限！";
		}
		return "  操作成功完成!";
	}

	public final String deposit(int amount, byte type,
			byte category, short status, int months, CalendarDate start,
			String name)
	{
		if (amount < 0)
		{
			return " 金额输入错误！";
		}
		// Fields are assigned directly, not through the setters. The opening amount is posted to
		// AccountSummary below, and only if allocate succeeds.
		this.accountType = type;
		this.name = name;
		this.category = category;
		this.costBasis = amount;
		this.marketValue = 0;
		this.balance = amount;
		this.period = (byte) months;
		this.product = start;
		this.status = status;
		if (!this.allocate())
		{
			return " 记录数达到上限！";
		}
		// Posted to entries 8 and 10 whatever the accountType, unlike the setters, which choose
		// entries by type.
		AccountSummary.addToAccount((byte) 8, amount);
		AccountSummary.addToAccount((byte) 10, amount);
		return "  操作成功完成!";
	}

	/**
	 * Only the balance goes through its setter, so only its difference is posted; cost basis and
	 * market value are left as they are.
	 */
	public final String update(int balance, byte months,
			byte category, short status, String name)
	{
		this.name = name;
		this.category = category;
		this.period = months;
		this.status = status;
		this.setBalance(balance);
		this.save();
		return "  操作成功完成!";
	}

	/**
	 * Checks the cash account with isShortOf before any write. The cash side is persisted first,
	 * then the investment side; the Transfer sequence number returned by insert is stored in the
	 * TradeRecord to link the two entries.
	 */
	public final String buy(int amount, short cashAccountId,
			CalendarDate date)
	{
		if (amount <= 0)
		{
			return " 金额输入错误！";
		}
		Account cashAccount = new Account(cashAccountId);
		if (cashAccount.isShortOf(amount))
		{
			return " 账户余额不足!";
		}
		cashAccount.setBalance(cashAccount.getBalance() - amount);
		cashAccount.persist();
		this.setBalance(this.balance + amount);
		this.setCostBasis(this.costBasis + amount);
		this.save();
		Transfer
				logger = new Transfer();
		short seqNo = logger.insert(date, (byte) 6, amount,
				cashAccountId, this.accountId);
		new TradeRecord().saveRecord((byte) 7, this.accountId,
				this.accountId, 0, 0, amount, cashAccountId,
				seqNo, date);
		// Report entry is 315 for type 3 and 317 for every other type.
		int type = 315;
		if (this.accountType != 3)
		{
			type = 317;
		}
		new YearReport(date).addAmount((short) type,
				amount);
		new MonthReport(date).setValueAndSave((short) type, amount);
		return "  操作成功完成!";
	}

	/**
	 * Unlike buy, nothing limits the amount, so balance and cost basis can go below zero; the cash
	 * account is credited.
	 */
	public final String sell(int amount, short cashAccountId,
			CalendarDate date)
	{
		if (amount <= 0)
		{
			return " 金额输入错误！";
		}
		Account cashAccount = new Account(cashAccountId);
		cashAccount.setBalance(cashAccount.getBalance() + amount);
		cashAccount.persist();
		this.setBalance(this.balance - amount);
		this.setCostBasis(this.costBasis - amount);
		this.save();
		Transfer
				logger = new Transfer();
		short seqNo = logger.insert(date, (byte) 5, amount,
				cashAccountId, this.accountId);
		new TradeRecord().saveRecord((byte) 8, this.accountId,
				this.accountId, 0, 0, amount, cashAccountId,
				seqNo, date);
		// Report entry is 314 for type 3 and 316 otherwise.
		int type = 314;
		if (this.accountType != 3)
		{
			type = 316;
		}
		new YearReport(date).addAmount((short) type,
				amount);
		new MonthReport(date).setValueAndSave((short) type, amount);
		return "  操作成功完成!";
	}

	/**
	 * Lowers only the cost basis; the balance is left unchanged. The report entry is 316 for every
	 * type.
	 */
	public final String redeem(int principal, short cashAccountId,
			CalendarDate date)
	{
		if (principal <= 0)
		{
			return " 金额输入错误！";
		}
		Account cashAccount = new Account(cashAccountId);
		cashAccount.setBalance(cashAccount.getBalance() + principal);
		cashAccount.persist();
		this.setCostBasis(this.costBasis - principal);
		this.save();
		Transfer
				logger = new Transfer();
		short seqNo = logger.insert(date, (byte) 5, principal,
				cashAccountId, this.accountId);
		new TradeRecord().saveRecord((byte) 25, this.accountId,
				this.accountId, 0, 0, principal, cashAccountId,
				seqNo, date);
		new YearReport(date).addAmount((short) 316,
				principal);
		new MonthReport(date).setValueAndSave((short) 316, principal);
		return "  操作成功完成!";
	}

	/**
	 * No range check, so a negative amount lowers the balance. No cash moves, and the trade record
	 * carries zero for the cash account and sequence number.
	 */
	public final String accrue(int amount, CalendarDate date)
	{
		this.setBalance(this.balance + amount);
		this.save();
		new TradeRecord().saveRecord((byte) 9, this.accountId, (short) 0,
				0, 0, amount, (short) 0, (short) 0, date);
		return "  操作成功完成!";
	}

	/**
	 * Direction 0 is a gain and 1 a loss. Any other direction changes nothing but still saves and
	 * reports success.
	 */
	public final String adjust(short direction, int amount,
			CalendarDate date)
	{
		if (amount <= 0)
		{
			return " 金额输入错误！";
		}
		// A loss may not exceed the balance: with a balance of 300, a loss of 500 is refused,
		// while a loss of 300 leaves 0.
		if ((direction == 1) && (this.balance < amount))
		{
			return "亏损太大，爆仓了！！";
		}
		TradeRecord journal = new TradeRecord();
		if (direction == 0)
		{
			this.setBalance(this.balance + amount);
			journal.saveRecord((byte) 5, this.accountId,
					this.accountId, 0, 0, amount, (short) 0,
					(short) 0, date);
		} else if (direction == 1)
		{
			this.setBalance(this.balance - amount);
			journal.saveRecord((byte) 6, this.accountId,
					this.accountId, 0, 0, amount, (short) 0,
					(short) 0, date);
		}
		this.save();
		return "  操作成功完成!";
	}

	/**
	 * Closing is refused while market value or balance is positive; zero or negative amounts let
	 * it proceed. The account's record is left in the store; only its index entry is dropped and
	 * its id freed.
	 */
	public final String close(CalendarDate date)
	{
		if ((this.marketValue > 0) || (this.balance > 0))
		{
			return "帐户余额不为0，不能注销！";
		}
		if (this.accountType == 3)
		{
			// For type 3, stock entries in index record 25 owned by this account block closing.
			byte[] indexData = DatabaseBackup.getRecordFromStore("index", 25);
			if (indexData != null)
			{
				for (int j = 0; j < indexData.length; j += 4)
				{
					if (this.accountId == (int) ValueCodec.readLong(indexData, j, 2))
					{
						return "帐户下有股票，不能注销！";
					}
				}
			}
		} else
		{
			// Records cost basis and balance, each cast to int, with the start date, before the
			// index entry is dropped.
			InvestProfit notice = new InvestProfit();
			notice
					.save(this.accountType, this.accountId, this.accountId,
							(int) this.costBasis, (int) this.balance,
							this.product, date);
		}
		this.removeIndexEntry();
		return "  操作成功完成!";
	}

	public final String remove()
	{
		if (this.accountType == 3)
		{
			boolean hasStocks = false;
			byte[] indexData = DatabaseBackup.getRecordFromStore("index", 25);
			if (indexData != null)
			{
				// stock entries are 4 bytes, starting with the owning account id
				for (int j = 0; j < indexData.length; j += 4)
				{
					int stockAccountId = (int) ValueCodec.readLong(indexData, j,
							2);
					if (this.accountId == stockAccountId)
					{
						hasStocks = true;
						break;
					}
				}
				if (hasStocks)
				{
					return "帐户下有股票，不能删除！";
				}
			}
		}
		// Zeroing through the setters posts the reversal of the remaining amounts to AccountSummary
		// before the id is freed.
		this.setBalance(0);
		this.setCostBasis(0);
		this.setMarketValue(0);
		this.removeIndexEntry();
		return "  操作成功完成!";
	}

	/**
	 * Returns false when index record 15 already holds maxAccounts 3-byte entries: with
	 * maxAccounts 50 the buffer is 153 bytes and the index is full at 150. Otherwise the record is
	 * written first, because the new entry needs its id.
	 */
	private boolean allocate()
	{
		byte[] indexBuffer = new byte[AppState.model.maxAccounts * 3 + 3];
		int indexLen = DatabaseBackup.readRecord("index", 15, indexBuffer, 0);
		if (indexLen == AppState.model.maxAccounts * 3)
		{
			return false;
		}
		// Once the store holds limit records, ids come only from the list in index record 16. Its
		// first 2-byte id is taken and the rest of the list is written back.
		if (DatabaseBackup.countRecords("investaccount") >= AppState.model.maxAccounts)
		{
			// store is full: reuse the first id from the free list
			byte[] freeList = DatabaseBackup.getRecordFromStore("index", 16);
			if (freeList != null)
			{
				int reuseId = (int) ValueCodec.readLong(freeList, 0, 2);
				DatabaseBackup.setRecordRange("index", 16, freeList, 2,
						freeList.length - 2);
				DatabaseBackup.setRecordInStore("investaccount", reuseId,
						this.serialize());
				this.accountId = (short) reuseId;
			} else
			{
				// No free list: the id stays 0, so allocate fails below.
				this.accountId = 0;
			}
		} else
		{
			this.accountId = (short) DatabaseBackup.appendRecord("investaccount",
					this.serialize());
		}
		if (this.accountId == 0)
		{
			return false;
		}
		// index entry: type byte followed by the 2-byte account id
		indexBuffer[indexLen] = this.accountType;
		ValueCodec.writeShortAt(this.accountId, indexBuffer, indexLen + 1);
		DatabaseBackup.setRecordRange("index", 15, indexBuffer, 0, indexLen + 3);
		return true;
	}

	/**
	 * Each 3-byte entry is a type byte followed by a 2-byte id. On a match, later entries shift
	 * left by 3, and the record is rewritten 3 bytes shorter.
	 */
	private void removeIndexEntry()
	{
		byte[] indexData = DatabaseBackup.getRecordFromStore("index", 15);
		for (int j = 0; j < (indexData.length / 3); j++)
		{
			long id = ValueCodec.readLong(indexData, j * 3 + 1, 2);
			if (id == this.accountId)
			{
				for (int i = j; i < ((indexData.length / 3) - 1); i++)
				{
					int srcOffset = (i + 1) * 3;
					int dstOffset = i * 3;
					for (int k = 0; k < 3; k++)
					{
						indexData[dstOffset + k] = indexData[srcOffset + k];
					}
				}
			}
		}
		DatabaseBackup.setRecordRange("index", 15, indexData, 0, indexData.length - 3);
		// append the removed id to the list in index record 16
		byte[] trashData = new byte[DatabaseBackup.getRecordSize2("index", 16) + 2];
		int trashLen = DatabaseBackup.readRecord("index", 16, trashData, 0);
		// A one-byte record counts as empty, so the id overwrites it instead of following it.
		if (trashLen == 1)
		{
			trashLen = 0;
		}
		// Appends after the existing ids: a list holding ids 4 and 9 (4 bytes) becomes 6 bytes
		// with this id last.
		ValueCodec.writeShortAt(this.accountId, trashData, trashLen);
		DatabaseBackup.setRecordRange("index", 16, trashData, 0, trashLen + 2);
	}

	public final void save()
	{
		DatabaseBackup.setRecordInStore("investaccount", this.accountId,
				this.serialize());
	}

	/**
	 * Layout: type at 0, balance at 1, market value at 9, cost basis at 17 (8 bytes each), start
	 * date at 25, category at 27, period at 28, status at 29, and the name padded to 12 bytes at
	 * 31; load reads the same offsets.
	 */
	private byte[] serialize()
	{
		byte[] data = new byte[43];
		data[0] = this.accountType;
		ValueCodec.writeLong(this.balance, data, 1);
		ValueCodec.writeLong(this.marketValue, data, 9);
		ValueCodec.writeLong(this.costBasis, data, 17);
		ValueCodec.writeShortValued(this.product, data, 25);
		data[27] = this.category;
		data[28] = this.period;
		ValueCodec.writeShortAt(this.status, data, 29);
		ValueCodec.writeStringPadded(this.name, data, 31, 12);
		return data;
	}

	public final void load(int id)
	{
		this.accountId = (short) id;
		byte[] data = DatabaseBackup.getRecordFromStore("investaccount", id);
		this.accountType = data[0];
		this.balance = ValueCodec.readLong(data, 1, 8);
		this.marketValue = ValueCodec.readLong(data, 9, 8);
		this.costBasis = ValueCodec.readLong(data, 17, 8);
		this.product = new CalendarDate((short) ValueCodec.readLong(data, 25, 2));
		this.category = data[27];
		this.period = data[28];
		this.status = (short) ValueCodec.readLong(data, 29, 2);
		this.name = ValueCodec.readStringLength(data, 31, 12);
	}

	// reads a record without the status field: the name starts at offset 29
	public final void reload(int id)
	{
		this.accountId = (short) id;
		byte[] data = DatabaseBackup.getRecordFromStore("investaccount", id);
		this.accountType = data[0];
		this.balance = ValueCodec.readLong(data, 1, 8);
		this.marketValue = ValueCodec.readLong(data, 9, 8);
		this.costBasis = ValueCodec.readLong(data, 17, 8);
		this.product = new CalendarDate((short) ValueCodec.readLong(data, 25, 2));
		this.category = data[27];
		this.period = data[28];
		this.name = ValueCodec.readStringLength(data, 29, 12);
	}

	public final String toString()
	{
		// The amount shown is balance plus market value, formatted by ValueCodec.formatCents.
		return new StringBuffer().append(" ").append(this.name).append(" ")
				.append(CbcCipher.getInvestmentName(this.accountType)).append(" ")
				.append(
						ValueCodec.formatCents(this.balance
								+ this.marketValue)).toString();
	}

	/**
	 * Creates the store and seeds accounts of types 0, 1 and 2. One instance serves all three,
	 * since each init call runs allocate, which assigns a fresh accountId.
	 */
	public static void createTable()
	{
		System.out.println("创建投资账户表....");
		RecordStore store = DatabaseBackup.createStore("investaccount");
		DatabaseBackup.closeStore(store);
		CalendarDate today = CalendarDate.today();
		InvestAccount sample = new InvestAccount();
		sample.init((byte) 0, (byte) 0, (short) 0, 0, today,
				"保险帐户");
		sample.init((byte) 1, (byte) 0, (short) 0, 0, today,
				"债券帐户");
		sample.init((byte) 2, (byte) 0, (short) 0, 0, today,
				"基金账户");
	}

	public final long getCostBasis()
	{
		return this.costBasis;
	}

	/**
	 * Like setBalance, this posts the difference to AccountSummary: entry 7 for type 0, entry 10
	 * otherwise.
	 */
	public final void setCostBasis(long costBasis)
	{
		if (this.accountType == 0)
		{
			AccountSummary.addToAccount((byte) 7, costBasis - this.costBasis);
		} else
		{
			AccountSummary.addToAccount((byte) 10, costBasis - this.costBasis);
		}
		this.costBasis = costBasis;
	}

	public final long getBalance()
	{
		return this.balance;
	}

	/**
	 * Every change posts its difference (new minus old) to AccountSummary. For example, going from 500
	 * to 800 posts +300. Writes that skip this setter leave those totals unchanged.
	 */
	public final void setBalance(long balance)
	{
		if (this.accountType == 0)
		{
			AccountSummary.addToAccount((byte) 6, balance - this.balance);
		} else
		{
			AccountSummary.addToAccount((byte) 8, balance - this.balance);
		}
		this.balance = balance;
	}

	public final long getMarketValue()
	{
		return this.marketValue;
	}

	/**
	 * Posts the difference to AccountSummary: entry 5 for type 0, entry 9 otherwise.
	 */
	public final void setMarketValue(long marketValue)
	{
		if (this.accountType == 0)
		{
			AccountSummary.addToAccount((byte) 5, marketValue - this.marketValue);
		} else
		{
			AccountSummary.addToAccount((byte) 9, marketValue - this.marketValue);
		}
		this.marketValue = marketValue;
	}

	public final String getCategoryName()
	{
		// The category byte is used as the id of the FinancialInstitution whose name is returned.
		return new FinancialInstitution(this.category).getName();
	}

	public final byte getCategory()
	{
		return this.category;
	}

	public final short getAccountId()
	{
		return this.accountId;
	}

	public final String getName()
	{
		return this.name;
	}

	public final byte getAccountType()
	{
		return this.accountType;
	}

	public final byte getPeriod()
	{
		return this.period;
	}

	public final short getStatus()
	{
		return this.status;
	}

	// always sets the status to 1, whatever is passed
	public final void setStatus(short status)
	{
		this.status = 1;
	}
}
