/*
 * Records a trip ledger entry (date, trip type, kind code, amount, account, linked record and a
 * remark of up to 40 bytes) in the "evectionaudit" store and lists it in a date-ordered directory
 * kept in record 33 of the "index" store. Each posting method checks the amount and balance,
 * updates the Account, writes a Transfer or AuditEntry and keeps its id in linkedId. It then sets
 * the fields, calls saveIndex to store both the record and its directory entry, and adds the
 * amount to the TripRecord of the same type. Ids freed by deleteIndex are stacked in record 34 of
 * "index" and reused before any record is appended.
 */
package finance.ledger;

import javax.microedition.rms.RecordStore;
import finance.state.AppState;
import finance.util.CalendarDate;
import finance.util.DatabaseBackup;
import finance.util.ValueCodec;

public final class LedgerEntry
{
   /**
    * Column header matching the date, kind and amount that toString joins into one line.
    */
   public static String COLUMN_TITLE = " 时间  科目  金额 ";
   /**
    * Stays 0 for a new entry until saveIndex assigns an overwritten, recycled or appended id.
    */
   private short recordId = 0;
   private CalendarDate date;  // 日期
   private byte type; // 行程类型
   private byte kind; // 科目
   private int amount; // 金额
   private short accountId; // 账户ID
   private short linkedId; // 关联科目记录Id
   private String remark = null; // 备注
   
   /** 交易记录的构造 */ 
   public LedgerEntry(byte type)
   {      
      this.type = type;
   }
   /** 交易记录的构造 */
   public LedgerEntry(int id)
   {
      byte[] buf = DatabaseBackup.getRecordFromStore("evectionaudit", id);
      this.recordId = (short)id;
      date = new CalendarDate((short)ValueCodec.readLong(buf, 0, 2));
      type = buf[2];
		kind = buf[3];
		amount = (int)ValueCodec.readLong(buf, 4, 4);
		accountId = (short)ValueCodec.readLong(buf, 8, 2);
		linkedId = (short)ValueCodec.readLong(buf,10, 2);
		remark = ValueCodec.readStringLength(buf, 12, 40);      
   }
   
   /**
	* 交易记录登账
	*/
	public final String postEntry(int amount, byte kind, short accountId, CalendarDate date, String remark )
	{
		if (amount <= 0)
			return " 金额输入错误！";
		if (CbcCipher.isValidCode(kind)) // 如果是贷项
		{
			Account acc = new Account(accountId);
			acc.setBalance(acc.getBalance() + amount);
			acc.persist();
			Transfer note = new Transfer();
			// The returned flow row id goes into linkedId so that revise and remove can later
			// update or delete it; credits use code 39 and debits code 33.
			short linkedId = note.insert(date, (byte) 39, amount, accountId, type);

			// Fields must be set before saveIndex, because saveIndex writes the record bytes as
			// well as the directory entry.
			this.date = date;
			this.kind = kind;
			this.amount = amount;
			this.accountId = accountId;
			this.linkedId = linkedId;
			this.remark = remark;
			saveIndex();
			
			TripRecord trip = new TripRecord(type);
			trip.addAmount(amount, kind);
			trip.writeRecord();
			return "  操作成功完成!";
		}
		else // 这是一项借项
		{
			Account acc = new Account(accountId);
			if (acc.isShortOf(amount))
				return " 账户余额不足!";
			acc.setBalance(acc.getBalance() - amount);
			acc.persist();
			Transfer note = new Transfer();
			short linkedId = note.insert(date, (byte) 33, amount, accountId, type);

			this.date = date;
			this.kind = kind;
			this.amount = amount;
			this.accountId = accountId;
			this.linkedId = linkedId;
			this.remark = remark;
			saveIndex();

			TripRecord trip = new TripRecord(type);
			trip.addAmount(amount, kind);
			trip.writeRecord();
			return "  操作成功完成!";
		}
	}
	/**
	 * 修改交易记录
	 */
	public final String revise(int amount, byte kind, short accountId, CalendarDate date, String remark )
	{
		// When the account is unchanged, acc2 is the same object as acc1, so only one balance is
		// adjusted and saved.
		Account acc1 = new Account(accountId);
		Account acc2 = (this.accountId == accountId ? acc1 : new Account(this.accountId));
		// Checks follow the original kind only. For a debit kept on the same account, raising 300
		// to 500 needs 200 more, so acc1 must cover amount minus this.amount; a debit moved to
		// another account must cover the whole new amount.
		if (!CbcCipher.isValidCode(this.kind)) // 如果原来是借项
		{
			if ((this.accountId == accountId && acc1.isShortOf(amount - this.amount)) ||
				 (this.accountId != accountId && acc1.isShortOf(amount)))
			return " 账户余额不足!";
		}
		else // 原来是一项贷项
		{
			// For a credit the check runs the other way: lowering it takes back this.amount minus
			// amount, and moving it takes the whole old amount from the old account.
			if ((this.accountId == accountId && acc1.isShortOf(-amount + this.amount)) ||
				 (this.accountId != accountId && acc2.isShortOf(this.amount)))
				return " 账户余额不足!";
		}
		
		if (!CbcCipher.isValidCode(this.kind)) // 如果是借项
		{
			if (this.accountId == accountId) // 相同账户只需要改余额
			{
				acc1.setBalance(acc1.getBalance() + this.amount - amount); // 加回原记录金额，减去新金额
				acc1.persist();
			}
			else // 不同账户需要改两个账户的余额
			{
				acc2.setBalance(acc2.getBalance() + this.amount); // 原账户加回原金额
				acc2.persist();
				acc1.setBalance(acc1.getBalance() - amount); // 新账户减去新金额
				acc1.persist();
			}
		}
		else // 这是一项贷项
		{
			if (this.accountId == accountId) // 相同账户只需要改余额
			{
				acc1.setBalance(acc1.getBalance() - this.amount + amount); // 减去原记录金额，加上新金额
				acc1.persist();
			}
			else // 不同账户需要改两个账户的余额
			{
				acc2.setBalance(acc2.getBalance() - this.amount); // 原账户减去原金额
				acc2.persist();
				acc1.setBalance(acc1.getBalance() + amount); // 新账户加上新金额
				acc1.persist();
			}
		}

		if (linkedId > 0)
		{
			Transfer note = new Transfer(linkedId);
			note.update( date, amount, accountId ); // 修改科目流水
		}
		
		// The old amount is taken off under the old kind and the new amount is added under the new
		// kind, so a change of kind moves the sum between categories.
		TripRecord trip = new TripRecord(type);
		trip.addAmount(-this.amount, this.kind);
		trip.addAmount(amount, kind);
		trip.writeRecord();
		
		this.amount = amount;
		this.kind = kind;
		this.accountId = accountId;
		this.date = date;
		this.remark = remark;
		// The record keeps its id and is rewritten in place; only its directory position may
		// change.
		this.saveRecord();
		
		int lastRecordSize = AppState.model.maxStock * 6 + 6;
		byte[] allIndices = new byte[lastRecordSize];
		int size = DatabaseBackup.readRecord("index", 33, allIndices, 6);   // 读取目录记录

		// 有项目就需要重新排序
		if (size/6 > 0) 
		{
			// 所有日期比此记录新的索引项，都要提前一位
			int newer = this.date.toPacked(); // 此记录日期
			// Example with A dated 9, this record R moving from 5 to 7, and B dated 3 at offsets
			// 6, 12 and 18. A shifts to 0, and the scan stops at R, whose directory date is still
			// 5. pos finds the old R at 12, the new R goes to 6, and B is pulled back to 12, so
			// bytes 0 to 18 read A, R, B.
			int i, j, pos;
			for (i=6; i<size+6 && new CalendarDate((short)ValueCodec.readLong(allIndices, i+2, 2)).toPacked() > newer; i+=6)
				for (j=0; j<6; j++) // 复制整条索引记录
					allIndices[i-6+j] = allIndices[i+j];
			// 找到当前记录的位置
			for (pos=0; pos<size+6 && ValueCodec.readLong(allIndices, pos+4, 2) != this.recordId; pos+=6);
			i -= 6;   // 回退一个记录
			allIndices[i] = this.type;
			allIndices[i+1] = this.kind;
			ValueCodec.writeShortValued( this.date, allIndices, i+2 );
			ValueCodec.writeShortAt( this.recordId, allIndices, i+4 );
			// 这一次是向后推
			while (pos < size) 
			{
				for (j=0; j<6; j++) 
					allIndices[pos+j] = allIndices[pos+6+j];
				pos += 6;
			}
			DatabaseBackup.setRecordRange("index", 33, allIndices, 0, size);
		}
		
		return "  操作成功完成!";
	}
	/** 删除交易记录 */
	public final String remove()
	{
		// Kind 0 is the closing entry written by settle. It touches no account, so undoing it only
		// reverses its audit row and resets the trip status.
		if (this.kind == 0)
		{
			if (this.linkedId > 0)
			{
				AuditEntry audit = new AuditEntry(this.linkedId);
				audit.reverse();
			}
			TripRecord trip = new TripRecord(this.type);
			trip.resetStatus((byte) 0);
			trip.writeRecord();
			this.deleteIndex();
			return "  操作成功完成!";
		}

		Account acc = new Account(this.accountId);
		if (acc.getType() < 0)
			return "对应存款账户已经注销，不能删除！";
		// Undoing a credit takes money out of the account, so the account must still hold it;
		// undoing a debit only adds money.
		if (CbcCipher.isValidCode(this.kind) && acc.isShortOf(this.amount))
			return " 账户余额不足!";

		if (CbcCipher.isValidCode(this.kind)) // 如果是贷项
			acc.setBalance(acc.getBalance() - this.amount);
		else // 这是一项借项
			acc.setBalance(acc.getBalance() + this.amount);
		acc.persist();

		if (this.linkedId > 0)
		{
			Transfer note = new Transfer(this.linkedId);
			note.remove();
		}

		// Undoes the AccountSummary change made at creation: recordLoan subtracts from code 4 and
		// recordRepayment adds to it.
		if (this.kind == 3) // 还款
			AccountSummary.addToAccount((byte) 4, this.amount);
		else if (this.kind == 1) // 借款
			AccountSummary.addToAccount((byte) 4, -this.amount);

		TripRecord trip = new TripRecord(this.type);
		trip.addAmount(-this.amount, this.kind);
		trip.writeRecord();

		// Only the directory entry is dropped and the id is pushed for reuse; the stored bytes
		// stay until a later saveIndex overwrites them.
		this.deleteIndex();

		return "  操作成功完成!";
	}
	/** 纪录存款交易 */
	public final String recordDeposit( int amount, short accountId, CalendarDate date, String remark)
	{
		if (amount <= 0)
			return " 金额输入错误！";
		Account acc = new Account(accountId);
		acc.setBalance(acc.getBalance() + amount);
		acc.persist();

		Transfer note = new Transfer();
		short linkedId = note.insert(date, (byte) 31, amount, accountId, type);

		this.date = date;
		this.kind = 2;
		this.amount = amount;
		this.accountId = accountId;
		this.linkedId = linkedId;
		this.remark = remark;
		this.saveIndex();

		TripRecord trip = new TripRecord(type);
		trip.addAmount(amount, kind);
		trip.writeRecord();

		return "  操作成功完成!";
	}
	/** 纪录贷款交易 */
	public final String recordLoan( int amount, short accountId, CalendarDate date, String remark )
	{
		if (amount <= 0)
			return " 金额输入错误！";
		Account acc = new Account(accountId);
		TripRecord trip = new TripRecord( type );
		// Trip field 3 plus this amount may not exceed trip field 1.
		if (trip.getField(3) + amount > trip.getField(1))
			return "没有这么多借款！";
		if (acc.isShortOf(amount))
			return " 账户余额不足!";
		acc.setBalance(acc.getBalance() - amount);
		acc.persist();

		Transfer note = new Transfer();
		short linkedId = note.insert(date, (byte) 32, amount, accountId, this.type);

		this.date = date;
		this.kind = 3;
		this.amount = amount;
		this.accountId = accountId;
		this.linkedId = linkedId;
		this.remark = remark;
		this.saveIndex();
		
		AccountSummary.addToAccount((byte) 4, -amount);

		trip.addAmount(amount, this.kind);
		trip.writeRecord();

		return "  操作成功完成!";
	}
	/** 纪录还款交易 */
	public final String recordRepayment( int amount, short accountId, CalendarDate date, String remark )
	{
		if (amount <= 0)
			return " 金额输入错误！";
		Account acc = new Account(accountId);
		acc.setBalance(acc.getBalance() + amount);
		acc.persist();

		Transfer note = new Transfer();
		short linkedId = note.insert(date, (byte) 30, amount, accountId, type);

		this.date = date;
		this.kind = 1;
		this.amount = amount;
		this.accountId = accountId;
		this.linkedId = linkedId;
		this.remark = remark;
		this.saveIndex();
		
		AccountSummary.addToAccount((byte) 4, amount);

		TripRecord trip = new TripRecord(type);
		trip.addAmount(amount, kind);
		trip.writeRecord();

		return "  操作成功完成!";
	}
	/** 结束一项行程 */
	public final String settle( CalendarDate date, String remark ) 
	{
		TripRecord trip = new TripRecord(type);
		// Refused while trip field 1 still exceeds field 3, the limit that recordLoan keeps.
		if (trip.getField(1) > trip.getField(3))
			return "欠款没有清还，不能结束。";
		trip.markUpdated( date );
		trip.writeRecord();
		// 纪录结余
		int balance = trip.getField(0);
		// 纪录结余日志
		AuditEntry audit = new AuditEntry();
		short linkedId = 0;
		// A positive balance is logged with code 294, and a negative one with code 273 as a
		// positive amount. A zero balance writes no audit row and leaves linkedId at 0.
		if (balance > 0)
			linkedId = audit.insertRecord(date, (short) 294, balance,(short)0, (short)0, remark);
		else
		if (balance < 0)
			linkedId = audit.insertRecord(date, (short) 273, -balance,(short)0, (short)0, remark);
			
		this.date = date;
		this.kind = 0;
		// The signed balance is stored with no account; remove recognises this entry by its kind
		// 0.
		this.amount = balance;
		this.accountId = 0;
		this.linkedId = linkedId;
		this.remark = remark;
		this.saveIndex();

		return "  操作成功完成!";
	}
	/** 修改目录：调整当前流水记录的下标位置，如果是新记录，那么直接插入 */
	private void saveIndex()
	{
		// The directory is read from offset 6, leaving slot 0 free for the first entry shifted
		// forward.
		byte[] indices = new byte[AppState.model.maxStock * 6 + 6];
		int lastRecordSize = DatabaseBackup.readRecord("index", 33, indices, 6);
		// 更新或使用新的记录ID
		if (lastRecordSize/6 >= AppState.model.maxStock) 
		{
			recordId = (short)ValueCodec.readLong(indices, lastRecordSize+4, 2); // 读取当前索引指定记录ID
			// Stops the shift loop at the oldest slot so that slot is not read as a live entry.
			indices[lastRecordSize] = -1; // 最旧一项已被覆盖，插入扫描到此为止
			saveRecord();
		}
		else // 否则需要新的记录存放空间，先到删除索引去找
		{
			// Record 34 works as a stack whose first two bytes are the id most recently pushed by
			// deleteIndex.
			byte[] deleteIndices = DatabaseBackup.getRecordFromStore("index", 34);
			if (deleteIndices != null) // 如果可用索引找到
			{
				// 前两个字节是可复用的记录ID
				recordId = (short)ValueCodec.readLong(deleteIndices, 0, 2);
				DatabaseBackup.setRecordRange("index", 34, deleteIndices, 2, deleteIndices.length - 2); // 删除此记录
				DatabaseBackup.setRecordInStore("evectionaudit", recordId, toBytes()); // 写入对应记录
			}
			else // 没办法，增加一条数据
			{
				recordId = (short)DatabaseBackup.appendRecord("evectionaudit", toBytes());
			}
		}
		// 所有日期比此记录新的索引项，都要提前一位
		int newer = this.date.toPacked(); // 此记录日期
		int i, j;
		for (i=6; i<indices.length && indices[i]!=-1 && new CalendarDate((short)ValueCodec.readLong(indices, i+2, 2)).toPacked() > newer; i+=6)
			for (j=0; j<6; j++) // 复制整条索引记录
				indices[i-6+j] = indices[i+j];
		i -= 6;   // 回退一个记录
		indices[i] = this.type;
		indices[i+1] = this.kind;
		ValueCodec.writeShortValued( this.date, indices, i+2 );
		ValueCodec.writeShortAt( this.recordId, indices, i+4 );
		// 直接覆写索引记录
		if (lastRecordSize/6 >= AppState.model.maxStock)
		{
			DatabaseBackup.setRecordRange("index", 33, indices, 0, lastRecordSize);
		}
		else // 否则增加为新的一条记录
		{
			DatabaseBackup.setRecordRange("index", 33, indices, 0, lastRecordSize+6);
		}
	}
	/** 将流水记录标记为删除状态 */
	private void deleteIndex()
	{
		// 从索引表中移除当前记录
		byte[] indices = DatabaseBackup.getRecordFromStore("index", 33);
		// Each matching entry is removed by pulling the later entries back one slot, and the
		// record is then written 6 bytes shorter.
		for (int recordIndex=0; recordIndex<indices.length/6; recordIndex++)
		{
			 if (ValueCodec.readLong(indices, recordIndex*6+4, 2) != this.recordId) continue;
			 for (int i=recordIndex; i<indices.length/6-1; i++)
				 for (int j=0; j<6; j++)
					 indices[i*6+j] = indices[i*6+6+j];
		}
		DatabaseBackup.setRecordRange("index", 33, indices, 0, indices.length - 6);

		// 读取已删除记录ID表，留出前两个字节
		byte[] deleteIndices = new byte[DatabaseBackup.getRecordSize2("index", 34) + 2];
		int size = DatabaseBackup.readRecord("index", 34, deleteIndices, 2);
		// 如果不包含任何数据，就初始化
		if (size == 1) size = 0;
		// 将当前记录ID写入
		ValueCodec.writeShortAt( this.recordId, deleteIndices, 0 );
		// 写回删除索引表
		DatabaseBackup.setRecordRange("index", 34, deleteIndices, 0, size+2);
	}
	/** 保存记录到指定的位置 */
	private void saveRecord()
	{
		DatabaseBackup.setRecordInStore("evectionaudit", recordId, toBytes());
	}
	/** 把交易记录转换为字节数组 */
	private byte[] toBytes()
	{
		// A null remark becomes an empty string, and the field itself is changed too.
		if (remark == null) remark = "";
		byte[] buf = new byte[12+40];
		ValueCodec.writeShortValued( this.date, buf, 0 );
		buf[ 2] = this.type;
		buf[ 3] = this.kind;
		ValueCodec.writeInt(this.amount, buf, 4); 
		ValueCodec.writeShortAt( this.accountId, buf, 8 );
		ValueCodec.writeShortAt( this.linkedId, buf, 10 );
		ValueCodec.writeString( this.remark, buf, 12 );
		return buf;
	}
	/**
	 * Reloads this object from a stored record, using the same offsets as the int constructor.
	 */
	public final void loadRecord(int id)
	{
		byte[] buf = DatabaseBackup.getRecordFromStore("evectionaudit", id);
		this.recordId = (short)id;
		date = new CalendarDate((short)ValueCodec.readLong(buf, 0, 2));
		type = buf[2];
		kind = buf[3];
		amount = (int)ValueCodec.readLong(buf, 4, 4);
		accountId = (short)ValueCodec.readLong(buf, 8, 2);
		linkedId = (short)ValueCodec.readLong(buf,10, 2);
		remark = ValueCodec.readStringLength(buf, 12, 40);
	}
	/** 转换为一行显示字符串：日期、科目、金额 */
	public final String toString() 
	{
		return this.date.toSpacedString() + "  " + CbcCipher.getTypeName(this.kind) + "  " + ValueCodec.formatCents(this.amount);
	}
	/** 创建出差流水数据库 */
	public static void createStore()
	{
		System.out.println("创建出差流水....");
		RecordStore store;
		DatabaseBackup.closeStore(store = DatabaseBackup.createStore("evectionaudit"));
	}
	/** 是否为贷项 */
	public final boolean isCredit()
	{
		// Credit and debit are told apart by CbcCipher.isValidCode on the kind, as in postEntry,
		// revise and remove.
		return CbcCipher.isValidCode(this.kind);
	}
	/** 科目名称 */
	public final String getKindName()
	{
		return CbcCipher.getTypeName(this.kind);
	}
	/** 记录日期 */
	public final CalendarDate getDate()
	{
		return this.date;
	}
	/** 科目代码 */
	public final byte getKind()
	{
		return this.kind;
	}
	/** 金额 */
	public final int getAmount()
	{
		return this.amount;
	}
	/** 账户ID */
	public final short getAccountId()
	{
		return this.accountId;
	}
	/** 备注 */
	public final String getRemark()
	{
		return this.remark;
	}
	public final short getRecordId() {
		return recordId;
	}
	/** 取得行程类型 */
	public final byte getType() {
		return type;
	}
}
