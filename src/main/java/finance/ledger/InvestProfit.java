/*
 * Stores investment profit-and-loss entries as 17-byte records in the "investprofit" store,
 * tracked by index record 29, whose 6-byte entries hold period, record id and state, and by a list
 * of reusable ids in index record 30. save fills the fields, takes an id from that list, from a
 * new record or, once the index holds maxLoan entries, from the last entry, and puts a new index
 * entry in front. remove drops an index entry and pushes its id onto the reuse list. diffRounded
 * and rateDiff turn start and end values into a plain and an annualized rate through FixedDecimal
 * division and last-digit rounding, and getName resolves a display name through the account type.
 */
package finance.ledger;

import finance.state.AppState;
import finance.util.CalendarDate;
import finance.util.DatabaseBackup;
import finance.util.FixedDecimal;
import finance.util.ValueCodec;

import javax.microedition.rms.RecordStore;

// ============================================================================
// 类名: InvestProfit
// 功能: 投资盈亏记录类
//       记录投资账户的盈亏，包含期初价值、期末价值、类型、关联品种和日期信息。
// ============================================================================
public final class InvestProfit {
    /**
     * Column header matching the name, profit and type layout of toString.
     */
    public static String header = " 名称  盈亏金额  品种  ";

    /**
     * Record id in "investprofit", set by save, load or loadFull.
     */
    private short id = 0;           // 盈亏记录标识

    private byte type = 0;          // 盈亏类型（投资账户类型）

    /**
     * Account id passed to InvestAccount in getName and kept as the first short of index entries.
     */
    private short period = 0;       // 投资账户标识

    /**
     * Product id that getName looks up according to the account's type; loadFull turns a stored 0
     * into 1.
     */
    private short state = 0;        // 关联的投资品种标识（0表示直接使用账户名称）

    private int startValue = 0;     // 期初价值

    private int endValue = 0;       // 期末价值

    private CalendarDate startDate = null;  // 开始日期

    private CalendarDate endDate = null;    // 结束日期

    // ========== 方法: InvestProfit (无参构造) ==========
    // 功能: 创建空盈亏记录对象
    public InvestProfit() {
    }

    // ========== 方法: InvestProfit (ID加载构造) ==========
    // 功能: 根据记录ID加载盈亏记录(使用完整加载)
    public InvestProfit(short idIn) {
        loadFull(idIn);
    }

    // ========== 方法: getDiff ==========
    // 功能: 获取收益率(相对期初价值)
    public final int getDiff() {
        // Plain rate from diffRounded on the stored values.
        return diffRounded(startValue, endValue);
    }

    // ========== 方法: getDays ==========
    // 功能: 获取年化收益率
    public final int getDays() {
        // Returns the annualized rate from rateDiff, not a day count.
        return rateDiff(startValue, endValue, startDate, endDate);
    }

    // ========== 方法: diffRounded ==========
    // 功能: 计算收益率(盈亏差额相对期初价值，四舍五入)
    public static int diffRounded(int startValueIn, int endValueIn) {
        FixedDecimal diff;
        long value;
        long result;

        // Equal values return 0 without any division.
        if (endValueIn == startValueIn) {
            return 0;
        }

        // Only the magnitude is divided and the sign is restored at the end; each FixedDecimal
        // gets its decimal digit count minus 2 as second argument.
        if (endValueIn - startValueIn > 0) {
            diff = new FixedDecimal(endValueIn - startValueIn, (short) (("" + (endValueIn - startValueIn)).length() - 2));
        } else {
            diff = new FixedDecimal(startValueIn - endValueIn, (short) (("" + (startValueIn - endValueIn)).length() - 2));
        }

        FixedDecimal base = new FixedDecimal(startValueIn, (short) (("" + startValueIn).length() - 2));
        FixedDecimal tmp = new FixedDecimal();

        diff.divide(base, tmp);

        value = 0L;
        // Collects the quotient's digits from the left, starting at digits[64 - length], at most
        // scale + 5 of them and never more than length; the final collected digit serves only for
        // rounding.
        for (int i = 0; i < tmp.scale + 5 && i - tmp.length < 0; i++) {
            value = value * 10L + tmp.digits[64 - tmp.length + i];
        }

        // 按最后一位四舍五入
        if (value % 10L >= 5L) {
            result = value / 10L + 1L;
        } else {
            result = value / 10L;
        }

        // A loss turns the rounded magnitude negative.
        if (endValueIn - startValueIn < 0) {
            result = -result;
        }

        return (int) result;
    }

    // ========== 方法: daysBetween ==========
    // 功能: 计算两个日期之间的天数差
    private static int daysBetween(CalendarDate dateIn, CalendarDate dateOut) {
        int days;
        int year;
        short yearTo;
        int month;
        byte monthTo;

        // Returns 1 when dateIn is not before dateOut in packed form, so the result is at least 1
        // on that path.
        if (dateIn.toPacked() >= dateOut.toPacked()) {
            return 1;
        }

        days = 0;

        year = dateIn.getYear();
        yearTo = dateOut.getYear();

        month = dateIn.getMonth();
        monthTo = dateOut.getMonth();

        // Adds each whole month's length from dateIn's month until reaching dateOut's year and
        // month, then corrects by the day difference, which may be negative. Example: day 30 of
        // month 1 to day 2 of month 3 in a leap year gives 31 + 29 + (2 - 30) = 32.
        while (true) {
            if (year == yearTo && month == monthTo) {
                break;
            }

            if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
                days += 31;
            } else if (month == 4 || month == 6 || month == 9 || month == 11) {
                days += 30;
            } else {
                // February gets 29 days in Gregorian leap years: divisible by 4 and not by 100,
                // unless divisible by 400.
                days += 28 + (((year % 4 == 0) && ((year % 100 != 0) || (year % 400 == 0))) ? 1 : 0);
            }

            month++;

            if (month == 13) {
                month = 1;
                year++;
            }
        }

        days += dateOut.getDay() - dateIn.getDay();

        return days;
    }

    // ========== 方法: rateDiff ==========
    // 功能: 计算年化收益率(按持有天数折算为年，四舍五入)
    public static int rateDiff(int startValueIn, int endValueIn, CalendarDate startDateIn, CalendarDate endDateIn) {
        int days;
        FixedDecimal scaled;
        long value;
        long result;

        if (endValueIn == startValueIn) {
            return 0;
        }

        if (endValueIn - startValueIn > 0) {
            // The difference times 365 is formed in long so the product cannot overflow int; it is
            // then divided by the start value.
            scaled = new FixedDecimal((long) (endValueIn - startValueIn) * 365, (short) (("" + ((long) (endValueIn - startValueIn) * 365)).length() - 2));
        } else {
            scaled = new FixedDecimal((long) (startValueIn - endValueIn) * 365, (short) (("" + ((long) (startValueIn - endValueIn) * 365)).length() - 2));
        }

        FixedDecimal base = new FixedDecimal(startValueIn, (short) (("" + startValueIn).length() - 2));
        FixedDecimal tmp = new FixedDecimal();

        scaled.divide(base, tmp);

        days = daysBetween(startDateIn, endDateIn);
        // Keeps the later divisor at least one day.
        if (days <= 0) {
            days = 1;
        }

        // The second division by the day count reuses scaled as its output; the day operand gets
        // its full digit count as second argument, unlike the value operands.
        tmp.divide(new FixedDecimal(days, (short) ("" + days).length()), scaled);
        FixedDecimal temp = scaled.copy();

        // Same digit collection and last-digit rounding as diffRounded.
        value = 0L;
        for (int i = 0; i < temp.scale + 5 && i - temp.length < 0; i++) {
            value = value * 10L + temp.digits[64 - temp.length + i];
        }

        // 按最后一位四舍五入
        if (value % 10L >= 5L) {
            result = value / 10L + 1L;
        } else {
            result = value / 10L;
        }

        if (endValueIn - startValueIn < 0) {
            result = -result;
        }

        return (int) result;
    }

    // ========== 方法: save ==========
    // 功能: 保存盈亏记录(新建或更新)
    public final String save(byte typeIn, short periodIn, short stateIn, int startValueIn, int endValueIn, CalendarDate startDateIn, CalendarDate endDateIn) {
        // Fields are set first so toBytes and save() both write the new values.
        this.type = typeIn;

        this.period = periodIn;

        this.state = stateIn;

        this.startValue = startValueIn;

        this.endValue = endValueIn;

        this.startDate = startDateIn;

        this.endDate = endDateIn;

        // 6 bytes at the front for the new index entry, then up to maxLoan existing entries read
        // in at offset 6; num is their byte count.
        byte[] data = new byte[AppState.model.maxLoan * 6 + 6];
        int num = DatabaseBackup.readRecord("index", 29, data, 6);
        boolean found = false;

        if (num >= AppState.model.maxLoan * 6) {
            // 索引已满：复用最后一条索引的记录ID
            found = true;

            // The last old entry starts at data[num], so its record id sits at num + 2; save()
            // overwrites that record with the new fields.
            id = (short) ValueCodec.readLong(data, num + 2, 2);

            save();
        } else {
            // Otherwise the first id on the reuse list is taken and removed by rewriting the list
            // from byte 2; with no list a new record is appended.
            byte[] tmp = DatabaseBackup.getRecordFromStore("index", 30);

            if (tmp != null) {
                int idTmp = (int) ValueCodec.readLong(tmp, 0, 2);

                DatabaseBackup.setRecordRange("index", 30, tmp, 2, tmp.length - 2);
                DatabaseBackup.setRecordInStore("investprofit", idTmp, toBytes());
                id = (short) idTmp;
            } else {
                id = (short) DatabaseBackup.appendRecord("investprofit", toBytes());
            }
        }

        // The new entry goes in front, so index 29 stays ordered newest first.
        ValueCodec.writeShortAt(period, data, 0);
        ValueCodec.writeShortAt(id, data, 2);
        ValueCodec.writeShortAt(state, data, 4);

        // When full, writing num of the num + 6 bytes keeps the new entry and drops the last old
        // one, whose id was just reused.
        if (found) {
            DatabaseBackup.setRecordRange("index", 29, data, 0, num);
        } else {
            DatabaseBackup.setRecordRange("index", 29, data, 0, num + 6);
        }

        return "  操作成功完成!";
    }

    // ========== 方法: remove ==========
    // 功能: 删除指定关联的盈亏记录，并将其ID放入空闲列表
    public static void remove(short idInvest, short periodIn) {
        // Acts on the first entry whose first short equals idInvest and whose third short equals
        // periodIn; with no match nothing changes.
        byte[] data = DatabaseBackup.getRecordFromStore("index", 29);

        for (int i = 0; i < data.length / 6; i++) {
            if (ValueCodec.readLong(data, i * 6 + 0, 2) == idInvest && ValueCodec.readLong(data, i * 6 + 4, 2) == periodIn) {
                // Loading through the id constructor runs loadFull, which rewrites the record when
                // its state is 0.
                InvestProfit tmp = new InvestProfit((short) ValueCodec.readLong(data, i * 6 + 2, 2));

                // Re-reads the index, shifts every later entry 6 bytes left over the one holding
                // this record id, and writes the index back 6 bytes shorter.
                byte[] record = DatabaseBackup.getRecordFromStore("index", 29);

                for (int j = 0; j < record.length / 6; j++) {
                    if (ValueCodec.readLong(record, j * 6 + 2, 2) == tmp.id) {
                        for (int k = j; k < record.length / 6 - 1; k++) {
                            for (int l = 0; l < 6; l++) {
                                record[k * 6 + l] = record[k * 6 + 6 + l];
                            }
                        }
                    }
                }

                DatabaseBackup.setRecordRange("index", 29, record, 0, record.length - 6);

                // Pushes the freed id onto the front of the reuse list in index 30: existing ids
                // are read in at offset 2 and the new id goes at offset 0. The "investprofit"
                // record itself stays until save takes the id again.
                byte[] arr = new byte[DatabaseBackup.getRecordSize2("index", 30) + 2];
                int leng = DatabaseBackup.readRecord("index", 30, arr, 2);

                ValueCodec.writeShortAt(tmp.id, arr, 0);
                DatabaseBackup.setRecordRange("index", 30, arr, 0, leng + 2);

                return;
            }
        }
    }

    // ========== 方法: save ==========
    // 功能: 保存盈亏记录到数据库
    public final void save() {
        // Overwrites the record under the current id; id must already be set by save, load or
        // loadFull.
        DatabaseBackup.setRecordInStore("investprofit", id, toBytes());
    }

    // ========== 方法: toBytes ==========
    // 功能: 将盈亏信息转换为字节数组
    private byte[] toBytes() {
        // Layout: type at 0, period at 1, start and end values at 3 and 7, start and end dates as
        // shorts at 11 and 13, state at 15; load and loadFull read the same offsets.
        byte[] data = new byte[17];

        data[0] = type;
        ValueCodec.writeShortAt(period, data, 1);
        ValueCodec.writeInt(startValue, data, 3);
        ValueCodec.writeInt(endValue, data, 7);
        ValueCodec.writeShortValued(startDate, data, 11);
        ValueCodec.writeShortValued(endDate, data, 13);
        ValueCodec.writeShortAt(state, data, 15);

        return data;
    }

    // ========== 方法: load ==========
    // 功能: 根据盈亏ID加载记录
    public final void load(short idIn) {
        // Reads every field but state, which keeps whatever value the object already held.
        byte[] tmp = DatabaseBackup.getRecordFromStore("investprofit", idIn);

        id = idIn;
        type = tmp[0];
        period = (short) ValueCodec.readLong(tmp, 1, 2);
        startValue = (int) ValueCodec.readLong(tmp, 3, 4);
        endValue = (int) ValueCodec.readLong(tmp, 7, 4);
        startDate = new CalendarDate((short) ValueCodec.readLong(tmp, 11, 2));
        endDate = new CalendarDate((short) ValueCodec.readLong(tmp, 13, 2));
    }

    // ========== 方法: loadFull ==========
    // 功能: 完全加载记录(关联标识为0时改为1并保存)
    public final void loadFull(short idIn) {
        byte[] tmp;

        tmp = DatabaseBackup.getRecordFromStore("investprofit", idIn);

        id = idIn;
        type = tmp[0];
        period = (short) ValueCodec.readLong(tmp, 1, 2);
        startValue = (int) ValueCodec.readLong(tmp, 3, 4);
        endValue = (int) ValueCodec.readLong(tmp, 7, 4);
        startDate = new CalendarDate((short) ValueCodec.readLong(tmp, 11, 2));
        endDate = new CalendarDate((short) ValueCodec.readLong(tmp, 13, 2));
        state = (short) ValueCodec.readLong(tmp, 15, 2);

        // A stored 0 becomes 1 and is written back at once, so after loadFull getName always takes
        // the account-type path for this record.
        if (state == 0) {
            state = 1;
            save();
        }
    }

    // ========== 方法: toString ==========
    // 功能: 将盈亏记录转换为字符串表示
    public final String toString() {
        // Profit is end minus start, so a loss shows as a negative amount.
        return "" + getName() + " " + ValueCodec.formatCents(endValue - startValue) + " " + CbcCipher.getInvestmentName((int) type);
    }

    // ========== 方法: createTable ==========
    // 功能: 创建盈亏记录存储表
    public static void createTable() {
        RecordStore rs;

        System.out.println("创建投资损益表....");
        rs = DatabaseBackup.createStore("investprofit");
        DatabaseBackup.closeStore(rs);
    }

    // ========== 方法: getStartValue ==========
    // 功能: 获取期初价值
    public final int getStartValue() {
        return startValue;
    }

    // ========== 方法: getEndValue ==========
    // 功能: 获取期末价值
    public final int getEndValue() {
        return endValue;
    }

    // ========== 方法: getStartDate ==========
    // 功能: 获取开始日期
    public final CalendarDate getStartDate() {
        return startDate;
    }

    // ========== 方法: getEndDate ==========
    // 功能: 获取结束日期
    public final CalendarDate getEndDate() {
        return endDate;
    }

    // ========== 方法: getName ==========
    // 功能: 获取盈亏记录的显示名称(根据账户类型转换)
    public final String getName() {
        InvestAccount account;

        account = new InvestAccount(period);

        // A state of 0 shows the account's own name.
        if (state == 0) {
            return account.getName();
        } else {
            // Type 1 resolves state as a bond account, 2 as a fund whose note is shown, 3 as a
            // holding; any other type falls back to the account name.
            switch (account.getAccountType()) {
                case 1:
                    return new BondAccount(state).getName();
                case 2:
                    return new Fund(state).getNote();
                case 3:
                    return new Holding(state).getName();
                default:
                    return account.getName();
            }

        }
    }

    // ========== 方法: getId ==========
    // 功能: 获取记录ID
    public final short getId() {
        return id;
    }

    // ========== 方法: markComplete ==========
    // 功能: 将关联标识设为1
    public final void markComplete(short ts) {
        // Only changes the field; the argument is unused and nothing is stored until save() runs.
        state = 1;
    }
}
