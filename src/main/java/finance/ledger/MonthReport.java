/*
 * Holds one month's income and expense totals as a record in the "mreport" store, found through
 * index record 8, whose 3-byte entries hold year minus 2000, month and record id. Items are 4-byte
 * ints at offset (n - 1) * 4, and from offset 1276 a copy of account record 1 supplies the 8-byte
 * amounts read by getAmount. setValue adds to an item and rolls the amount into its category and
 * grand totals, save writes the record back, and carryOver snapshots the accounts and adds the
 * month's net change to item 301. setValue, setValueAndSave, getValue, getAmount and save do
 * nothing or return 0 while valid is 0.
 */
package finance.ledger;

import java.util.Date;

import finance.state.AppState;
import finance.util.CalendarDate;
import finance.util.DatabaseBackup;
import finance.util.ValueCodec;

import javax.microedition.rms.RecordStore;

// ============================================================================
// 类名: MonthReport
// 功能: 月报类
//       管理月度收支统计数据，包括支出、收入、储蓄等各项汇总。
//       支持月度结转、结余计算等功能。
// ============================================================================
public final class MonthReport implements Report {
    /**
     * Record id in "mreport"; 0 after the date constructor means no index entry matched.
     */
    private int id = 0;             // 月报ID，用于标识具体月份

    private CalendarDate date;      // 月报日期

    private byte[] data;            // 月报数据：各项汇总金额（每项4字节）及账户金额区（每项8字节）

    /**
     * Package-visible so Budget.getReport can test it; 0 means no record is loaded.
     */
    byte valid = 0;                 // 月报有效性标记

    // ========== 方法: MonthReport (无参构造) ==========
    // 功能: 创建空月报对象
    public MonthReport() {
    }

    // ========== 方法: MonthReport (日期加载构造) ==========
    // 功能: 根据日期加载月报数据
    //       在索引中查找指定年月的月报记录，若无则标记为无效
    public MonthReport(CalendarDate dateIn) {
        int i;
        byte[] temp;
        byte year;
        byte month;

        date = dateIn;
        id = 0;

        temp = DatabaseBackup.getRecordFromStore("index", 8);

        year = (byte) (dateIn.getYear() - 2000);
        month = (byte) dateIn.getMonth();

        // The first entry with the same year offset and month wins.
        for (i = 0; i < temp.length / 3; i++) {
            if (year == temp[i * 3] && month == temp[i * 3 + 1]) {
                id = temp[i * 3 + 2];
                break;
            }
        }

        valid = 1;

        // With no match data stays unset, which is why the accessors check valid first.
        if (id == 0) {
            valid = 0;
            return;
        }

        data = DatabaseBackup.getRecordFromStore("mreport", id);
    }

    // ========== 方法: MonthReport (ID加载构造) ==========
    // 功能: 根据月报ID加载月报数据
    public MonthReport(int idIn) {
        byte[] temp;
        int i;

        id = idIn;

        temp = DatabaseBackup.getRecordFromStore("index", 8);

        // Year and month come from the entry whose id matches; the day stays today's, and with no
        // match the whole date stays today's.
        date = CalendarDate.today();

        for (i = 0; i < temp.length / 3; i++) {
            if (idIn == temp[i * 3 + 2]) {
                date.setYear((short) (temp[i * 3] + 2000));
                date.setMonth(temp[i * 3 + 1]);
                break;
            }
        }

        data = DatabaseBackup.getRecordFromStore("mreport", idIn);

        valid = 1;
    }

    // ========== 方法: carryOver ==========
    // 功能: 月度结转
    //       将账户记录复制到月报的账户金额区，
    //       并根据上月日期对应的年报计算第301项结余后保存
    public final void carryOver() {
        try {
            CalendarDate lastMonth;
            long current;
            YearReport previous;

            byte[] temp = DatabaseBackup.getRecordFromStore("account", 1);

            // Copies account record 1 byte for byte into the amount area; a record made by
            // createTable has 96 bytes after offset 1276, so the account record must fit in them.
            for (int i = 0; i < temp.length; i++) {
                data[i + 1276] = temp[i];
            }

            (lastMonth = date.copy()).setMonth((byte) (lastMonth.getMonth() - 1));

            // Month 1 minus one gives 0, which becomes month 12 of the previous year.
            if (lastMonth.getMonth() == 0) {
                lastMonth.setMonth((byte) 12);
                lastMonth.setYear((short) (lastMonth.getYear() - 1));
            }

            // The previous figures come from the year report for that month's date.
            previous = new YearReport(lastMonth);

            // The tracked figure is amount 9 plus amount 8 minus amount 10.
            current = AccountSummary.getAccountValue((byte) 9) + AccountSummary.getAccountValue((byte) 8)
                    - AccountSummary.getAccountValue((byte) 10);

            // setValue adds, so item 301 grows by the change since the previous figures rather
            // than being replaced; 301 lies outside both roll-up ranges and changes alone.
            setValueAndSave((short) 301,
                    (int) (current - (previous.getAmount(9) + previous.getAmount(8) - previous.getAmount(10))));
        } catch (Exception e) {
            // Any exception is printed and swallowed; if it comes before setValueAndSave, nothing
            // is saved.
            e.printStackTrace();
        }
    }

    // ========== 方法: setValueAndSave ==========
    // 功能: 累加指定索引的汇总值并保存月报
    public final void setValueAndSave(short index, int amount) {
        if (valid == 0) {
            return;
        }

        setValue(index, amount);
        save();
    }

    // ========== 方法: setValue ==========
    // 功能: 累加月报指定索引的汇总值
    //       子项同时累加到所属大类和总计
    public final void setValue(short index, int amount) {
        int offset;
        int groupOffset;

        if (valid == 0) {
            return;
        }

        // Example: setValue(35, 500) adds 500 to item 35 at offset 136, to its category 3 + 16 /
        // 16 = 4 at offset 12, and to item 2 at offset 4.
        offset = (index << 2) - 4;
        ValueCodec.writeInt((int) ValueCodec.readLong(data, offset, 4) + amount, data, offset);

        if (index >= 19 && index < 275) {
            groupOffset = (3 + (index - 19) / 16 << 2) - 4;
            ValueCodec.writeInt((int) ValueCodec.readLong(data, groupOffset, 4) + amount, data, groupOffset);
            ValueCodec.writeInt((int) ValueCodec.readLong(data, 4, 4) + amount, data, 4);
            return;
        }

        // Items 275 to 300 roll into item 1; items below 19 and above 300 change alone.
        if (index >= 275 && index <= 300) {
            ValueCodec.writeInt((int) ValueCodec.readLong(data, 0, 4) + amount, data, 0);
        }
    }

    // ========== 方法: getValue ==========
    // 功能: 获取指定索引的汇总值
    //       当月的第301项按当前账户金额与上月月报实时计算
    public final int getValue(int index) {
        if (valid == 0) {
            return 0;
        }

        CalendarDate today = AppState.model.expiryDate.copy();

        // For the month of AppState.model.expiryDate only, item 301 is computed live from today's
        // accounts minus the previous month report's stored amounts; a previous month with no
        // report contributes 0.
        if (index == 301 && date.getYear() == today.getYear() && date.getMonth() == today.getMonth()) {
            CalendarDate lastMonth;
            MonthReport previous;
            long current;

            (lastMonth = date.copy()).setMonth((byte) (lastMonth.getMonth() - 1));

            if (lastMonth.getMonth() == 0) {
                lastMonth.setMonth((byte) 12);
                lastMonth.setYear((short) (lastMonth.getYear() - 1));
            }

            previous = new MonthReport(lastMonth);

            current = AccountSummary.getAccountValue((byte) 9) + AccountSummary.getAccountValue((byte) 8)
                    - AccountSummary.getAccountValue((byte) 10);

            return (int) (current - (previous.getAmount(9) + previous.getAmount(8) - previous.getAmount(10)));
        }

        // Every other case reads the stored item.
        return (int) ValueCodec.readLong(data, (index << 2) - 4, 4);
    }

    // ========== 方法: setRaw ==========
    // 功能: 直接写入月报指定索引的值（无汇总计算）
    public final void setRaw(short index, int value) {
        // Overwrites instead of adding and touches no totals; it does not check valid, so data
        // must already be loaded.
        ValueCodec.writeInt(value, data, (index << 2) - 4);
    }


    // ========== 方法: getAmount ==========
    // 功能: 获取指定索引的账户金额（8字节long）
    public final long getAmount(int index) {
        if (valid == 0) {
            return 0L;
        }

        // Amount n is the long at 1276 + 8n, so amount 0 is the first 8 bytes of the copied
        // account record.
        return ValueCodec.readLong(data, 1276 + (index << 3), 8);
    }

    public final void save() {
        if (valid == 0) {
            return;
        }

        DatabaseBackup.setRecordInStore("mreport", id, data);
    }

    // ========== 方法: load ==========
    // 功能: 根据月报ID加载月报数据
    public final void load(int idIn) {
        byte[] temp;
        int i;

        id = idIn;

        temp = DatabaseBackup.getRecordFromStore("index", 8);

        date = CalendarDate.today();

        for (i = 0; i < temp.length / 3; i++) {
            if (idIn == temp[i * 3 + 2]) {
                date.setYear((short) (temp[i * 3] + 2000));
                date.setMonth(temp[i * 3 + 1]);
                break;
            }
        }

        data = DatabaseBackup.getRecordFromStore("mreport", idIn);

        valid = 1;
    }

    // ========== 方法: init ==========
    // 功能: 初始化月报数据
    public final void init(CalendarDate dateIn, int idIn) {
        valid = 1;
        id = idIn;
        date = dateIn;

        // Unlike load, takes the given date as is and does not consult index record 8.
        data = DatabaseBackup.getRecordFromStore("mreport", idIn);
    }

    public final String toString() {
        // Shows items 1 and 2 for the month.
        return "" + date.getYear() + "年" + date.getMonth() + "月   " + ValueCodec.formatCents(getValue(1)) + "  " + ValueCodec.formatCents(getValue(2));
    }

    // ========== 方法: createTable ==========
    // 功能: 创建月报存储表
    //       创建新记录并更新索引
    public static void createTable() {
        CalendarDate date;
        byte[] temp;


        System.out.println("创建月报....");
        RecordStore rs = DatabaseBackup.createStore("mreport");
        // The first record is 343 four-byte slots, 1372 bytes, all zero.
        DatabaseBackup.addRecord2(rs, new byte[343 * 4]);
        DatabaseBackup.closeStore(rs);

        date = new CalendarDate(new Date());
        temp = new byte[3];
        // Points the current month at record id 1, the id RMS gives the first record of a new
        // store.
        temp[2] = 1;
        temp[0] = (byte) (date.getYear() - 2000);
        temp[1] = (byte) date.getMonth();

        // Replaces index record 8 with this single entry.
        DatabaseBackup.setRecordInStore("index", 8, temp);
    }

    public final CalendarDate getDate() {
        return date;
    }

    // ========== 方法: getData ==========
    // 功能: 获取月报数据数组
    public final byte[] getData() {
        return data;
    }

    public final void setData(byte[] dataIn) {
        data = dataIn;
    }
}
