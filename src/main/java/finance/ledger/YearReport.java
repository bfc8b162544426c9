/*
 * Holds one year's report as a byte record in the "yreport" store, addressed as 4-byte columns,
 * where column n starts at byte 4·(n−1), plus 8-byte account summary values from byte 1276. Record
 * 7 of the "index" store maps years to record ids in 3-byte entries: the first byte is the year
 * minus 2000 and the third is the record id. When a year has no entry the report is marked
 * invalid, getValue and getAmount return 0, and addAmount, accumulate and save do nothing.
 * accumulate changes only the in-memory bytes until save writes them back.
 */
package finance.ledger;

import java.util.Date;

import javax.microedition.rms.RecordStore;

import finance.state.AppState;
import finance.util.CalendarDate;
import finance.util.DatabaseBackup;
import finance.util.ValueCodec;

/**
 * Year Report
 */
public final class YearReport implements Report {

	private CalendarDate bondYear;

	private int yearValue = 0;
	private byte[] data; // 长度1372
	
	/**
	 * Set to 2 by every loader that found or was given a record id.
	 */
	byte valid = 0; //valid : 0->not exist, 2->valid 

	public YearReport() {
	}

	/**
	 * From yyyy-mm-dd
	 */
	public YearReport(final CalendarDate date) {
		bondYear = date;
		final byte[] arr = DatabaseBackup.getRecordFromStore("index", 7);
		// Entries store the year as an offset from 2000, e.g. 2024 as 24.
		byte bondYearTemp = (byte) (date.getYear() - 2000);
		for (int i = 0; i < (arr.length / 3); i++) {
			if (arr[3 * i] == bondYearTemp) {
				yearValue = arr[3 * i + 2];
				break;
			}
		}
		valid = 2;
		// A missing entry leaves yearValue at 0, which marks the report invalid and leaves data
		// null.
		if (yearValue == 0) {
			valid = 0;
		} else {
			data = DatabaseBackup.getRecordFromStore("yreport", yearValue);
		}
		
	}

	/**
	 * 按记录id加载
	 */
	public YearReport(final int nYearValue) {
		try {
			yearValue = nYearValue;

			byte[] arr = DatabaseBackup.getRecordFromStore("index", 7);
			// Today's date is the fallback when no index entry points at this record id; its year
			// is replaced when one does.
			bondYear = CalendarDate.today();
			for (int i = 0; i < (arr.length / 3); i++) {
				if (arr[3 * i + 2] == nYearValue) {
					bondYear.setYear((short) (2000 + arr[3 * i]));
					break;
				}
			}
			valid = 2;
			data = DatabaseBackup.getRecordFromStore("yreport", nYearValue);


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 复制account表1号记录的账户金额, 并记录本年汇总利息金额.
	 */
	public final void archiveYear() {
		// Account record 1 is copied into the summary area at byte 1276, which getAmount later
		// reads for this year.
		byte[] arr = DatabaseBackup.getRecordFromStore("account", 1);
		
		for (int i = 0; i < arr.length; i++) {
			data[i + 1276] = arr[i];
		}
		// Last year's archived summary is subtracted so that column 301 holds only this year's
		// change; getValue computes the same figure for the current year.
		CalendarDate bondYearTemp = bondYear.copy();
		
		bondYearTemp.setYear((short) (bondYearTemp.getYear()- 1)); //取上一年综合收益

		YearReport nYear = new YearReport(bondYearTemp);
		
		long interestBeforeTax = AccountSummary.getAccountValue((byte) 9)
				+ AccountSummary.getAccountValue((byte) 8)
				- AccountSummary.getAccountValue((byte) 10);
		long interestBeforeTax2 = nYear.getAmount(9)
				+ nYear.getAmount(8)
				- nYear.getAmount(10);

		// 保存综合收益
		this.addAmount((short) 301, (int) (interestBeforeTax - interestBeforeTax2));
	}
	
	
	/**
	 * 累加数据并保存.
	 */
	public final void addAmount(final short colId, final int value) {
		if (valid == 0) {
			return;
		}
		accumulate(colId, value);
		save();
	}

	public final void accumulate(final short colId, final int value) {
		if (valid == 0) {
			return;
		}
		// 累加
		int colPos = (colId << 2) - 4;
		ValueCodec.writeInt((int)ValueCodec.readLong(data, colPos, 4) + value, data, colPos);
		
		// Columns 19 to 274 fall into 16 groups of 16, each rolled up into one of columns 3 to 18
		// and also into column 2; e.g. column 40 goes to column 4 at byte 12, since (40−19)/16 =
		// 1.
		if (colId >= 19 && colId < 275) {
			colPos = ((3 + ((colId - 19) / 16)) << 2) - 4;
			ValueCodec.writeInt((int)ValueCodec.readLong(data, colPos, 4) + value, data, colPos);
		
			ValueCodec.writeInt((int)ValueCodec.readLong(data, 4, 4) + value, data, 4); // 同时累加到第2列
			
		} else if (colId >= 275 && colId <= 300) { // 累加到第1列
			ValueCodec.writeInt((int)ValueCodec.readLong(data, 0, 4) + value, data, 0);
		}
		//保存到数据库的工作放到save()中进行
	}

	/**
	 * 设置数据.
	 */
	public final void setAmount(final short colId, final int value) {
		// update
		int colPos = (colId << 2) - 4;
		ValueCodec.writeInt(value, data, colPos);

	}
	
	/**
	 * 读取数据. 当年的301项根据上一年数据重新计算.
	 */
	public final int getValue(int colId) {
		if (valid == 0) {
			return 0;
		}
		// The current year is taken from AppState.model.expiryDate, not from the clock.
		CalendarDate today = AppState.model.expiryDate.copy();
		if (colId == 301 
				&& bondYear.getYear() == today.getYear()) { // 与上一年数据相减
			CalendarDate bondYearTemp = bondYear.copy();
			bondYearTemp.setYear((short) (bondYearTemp.getYear() - 1));

			YearReport nYear = new YearReport(bondYearTemp);

			long interestBeforeTax = AccountSummary.getAccountValue((byte) 9)
				+ AccountSummary.getAccountValue((byte) 8)
				- AccountSummary.getAccountValue((byte) 10);
			long interestBeforeTax2 = nYear.getAmount(9)
				+ nYear.getAmount(8)
				- nYear.getAmount(10);
			return (int)(interestBeforeTax - interestBeforeTax2);
		} else { // 从数据库读取出来的数据.
			// Other columns, and column 301 for past years, are read as stored.
			return (int)ValueCodec.readLong(data, (colId << 2) - 4, 4);
		}
	}

	/**
	 * 读取8字节的账户汇总数据
	 */
	public final long getAmount(final int idColumn) {
		if (valid == 0) {
			return 0;
		}
		// Index n reads 8 bytes at 1276 + 8n; e.g. index 9 starts at byte 1348.
		return ValueCodec.readLong(data,
			1276 + (idColumn << 3), 8);
	}

	/**
	 * Saves the data.
	 */
	public final void save() {
		if (valid == 0) {
			return;
		}
		DatabaseBackup.setRecordInStore("yreport", yearValue, data);
	}

	/**
	 * Skips the index lookup and uses the given year and record id as they are.
	 */
	public final void bind(CalendarDate year, int recordId) {
		valid = 2;
		yearValue = recordId;
		bondYear = year;
		data = DatabaseBackup.getRecordFromStore("yreport", yearValue);
	}

	/**
	 * Does the same lookup as the record-id constructor, on an existing object.
	 */
	public final void load(final int nYearValue) {
		yearValue = nYearValue;

		final byte[] arr = DatabaseBackup.getRecordFromStore("index", 7);
		bondYear = CalendarDate.today();
		for (int i = 0; i < (arr.length / 3); i++) {
			if (arr[3 * i + 2] == nYearValue) {
				bondYear.setYear((short) (2000 + arr[3 * i]));
				break;
			}
		}
		valid = 2;
		data = DatabaseBackup.getRecordFromStore("yreport", nYearValue);
	}

	/**
	 * override toString.
	 */
	public final String toString() {
		return "" + bondYear.getYear() + "年   "
			+ ValueCodec.formatCents(getValue(1)) + "  "
			+ ValueCodec.formatCents(getValue(2));

	}

	/**
	 * 创建年报表
	 */
	public static void createYearTable() {
		System.out.println("创建年报....");

		final RecordStore rs = DatabaseBackup.createStore("yreport");
		// The first yreport record is an all-zero 1372-byte report, and index record 7 is reset to
		// a single entry pointing this year at record id 1.
		DatabaseBackup.addRecord2(rs, new byte[1372]);
		DatabaseBackup.closeStore(rs);

		final CalendarDate bondYearTemp = new CalendarDate(new Date());
		final byte[] arr = new byte[3];
		arr[2] = 1;
		arr[0] = (byte) (bondYearTemp.getYear() - 2000);

		DatabaseBackup.setRecordInStore("index", 7, arr);
	}

	// ============= Getters and Setters ==================
	public final CalendarDate getDate() {
		return bondYear;
	}

	public final byte[] getData() {
		return data;
	}

	public final void setData(byte[] data) {
		this.data = data;
	}


}
