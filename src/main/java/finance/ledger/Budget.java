/*
 * Keeps one budget per month or per year as a record of 4-byte amounts in the "budget" store,
 * located through index record 35, whose 4-byte entries hold year minus 2000, month, budget record
 * id and type. addBudget creates the zeroed record and its index entry. The id constructor or load
 * then finds the entry, reads the amounts and attaches the matching MonthReport or YearReport.
 * setItem keeps category and grand totals in step and saves at once, while formatRow pairs each
 * budgeted amount with the report's actual figure.
 */
package finance.ledger;

import finance.state.AppState;
import finance.util.CalendarDate;
import finance.util.DatabaseBackup;
import finance.util.ValueCodec;

import javax.microedition.rms.RecordStore;

// ============================================================================
// 类名: Budget
// 功能: 预算管理类
//       管理月度和年度预算数据，包括预算的创建、编辑和与实际收支的比较。
// ============================================================================
public final class Budget {

    /**
     * Record id in the "budget" store despite its name; save writes data back under it, and index
     * entries match it against their third byte.
     */
    private int year = 0;       // 预算记录ID

    private CalendarDate date;  // 预算日期

    /**
     * Item n is a 4-byte int at offset (n - 1) * 4; addBudget creates the record as 1200 bytes,
     * room for 300 items.
     */
    private byte[] data;        // 预算数据

    /**
     * Stays 0 when no index entry matched the id, which turns setItem, setItemRaw, getItem and
     * save into no-ops and makes getReport return null.
     */
    private byte type = 0;      // 预算类型：1=月度预算，2=年度预算

    /**
     * Null when no valid report exists for the budget's period, in which case formatRow leaves the
     * actual column empty.
     */
    private Report report = null;  // 关联的收支报表，用于比较预算与实际

    // ========== 方法: Budget (无参构造) ==========
    // 功能: 创建空预算对象
    public Budget() {
    }

    // ========== 方法: Budget (记录ID加载构造) ==========
    // 功能: 根据记录ID加载预算数据
    public Budget(int yearIn) {
        byte temp[];

        year = yearIn;

        temp = DatabaseBackup.getRecordFromStore("index", 35);

        // Starts from today so a match only has to replace year and month; the day keeps today's
        // value, and with no match the whole date stays today's.
        date = CalendarDate.today();

        // Linear scan of 4-byte entries; the first whose third byte equals the id wins.
        for (int i = 0; i < temp.length / 4; i++) {
            if (temp[(i << 2) + 2] == yearIn) {
                date.setYear((short) (temp[i << 2 + 0] + 2000));
                date.setMonth(temp[(i << 2) + 1]);
                type = temp[(i << 2) + 3];
                break;
            }
        }

        // Read even when no entry matched; type then stays 0 and the amounts are never used by the
        // item methods.
        data = DatabaseBackup.getRecordFromStore("budget", yearIn);

        report = getReport();
    }

    // ========== 方法: addBudget ==========
    // 功能: 添加新预算
    //       检查同一日期是否已存在预算，若存在则提示错误
    public static String addBudget(byte typeIn, CalendarDate dateIn) {
        short yearIn = dateIn.getYear();
        byte monthIn = dateIn.getMonth();

        byte data[];
        byte budgetData[];

        int length;

        // A 4-byte slot at the front for the new entry, followed by up to maxEvection existing
        // entries read in at offset 4.
        data = new byte[AppState.model.maxEvection * 4 + 4];

        // length is the byte count of existing entries, so entry k, counting from 1, sits at
        // data[4k] to data[4k + 3].
        length = DatabaseBackup.readRecord("index", 35, data, 4);
        int year;
        int month;

        // A monthly budget clashes only with a type-1 entry of the same year and month; a yearly
        // one clashes with any type-2 entry of the same year, whatever its month byte.
        if (typeIn == 1) {
            for (int i = 1; i <= length / 4; i++) {
                if (data[(i << 2) + 3] == 1 && data[(i << 2) + 0] == yearIn - 2000 && data[(i << 2) + 1] == monthIn) {
                    return "该月度预算已经存在！";
                }
            }
        } else if (typeIn == 2) {
            for (int i = 1; i <= length / 4; i++) {
                if (data[(i << 2) + 3] == 2 && data[(i << 2) + 0] == yearIn - 2000) {
                    return "该年度预算已经存在！";
                }
            }
        }

        year = yearIn - 2000;
        month = monthIn;

        // Years are kept as one-byte offsets from 2000.
        data[0] = (byte) year;
        data[1] = (byte) month;
        budgetData = new byte[1200];

        // While there is room, the new entry takes the id of its newly appended record and is
        // written in front of the old ones, growing the index by 4 bytes.
        if (length < AppState.model.maxEvection << 2) {
            data[2] = (byte) DatabaseBackup.appendRecord("budget", budgetData);
            data[3] = typeIn;
            DatabaseBackup.setRecordRange("index", 35, data, 0, length + 4);
        } else {
            // 索引已满：复用最后一条索引的记录ID
            data[2] = data[length + 2];
            data[3] = typeIn;
            DatabaseBackup.setRecordInStore("budget", data[2], budgetData);
            // Writing only length bytes out of length + 4 keeps the new front entry and drops the
            // old last one, so the index never grows past maxEvection entries.
            DatabaseBackup.setRecordRange("index", 35, data, 0, length);
        }

        return "  操作成功完成!";
    }

    // ========== 方法: setItem ==========
    // 功能: 设置预算项目值
    //       自动更新所在类别和总预算的汇总值
    public final void setItem(short itemIn, int num) {
        int oldValue;

        if (type == 0) {
            return;
        }

        // Items 1 and 2 are the totals themselves and are written with no roll-up.
        if (itemIn < 3) {
            ValueCodec.writeInt(num, data, (itemIn << 2) - 4);
        } else if (itemIn >= 3 && itemIn < 19) {
                // Items 3 to 18 are categories; the difference between the new and old value is
                // added to the total in item 2 at offset 4.
                oldValue = (int) ValueCodec.readLong(data, (itemIn << 2) - 4, 4);
                ValueCodec.writeInt((int) ValueCodec.readLong(data, 4, 4) + num - oldValue, data, 4);
            ValueCodec.writeInt(num, data, (itemIn << 2) - 4);
        } else if (itemIn >= 19 && itemIn < 275) {
            // Items 19 to 274 come in blocks of 16, block k belonging to category 3 + k; the
            // difference goes to that category and to item 2. Example: item 35 gives (35 - 19) /
            // 16 = 1, so category 4 at offset 12.
            oldValue = (int) ValueCodec.readLong(data, (itemIn << 2) - 4, 4);
            ValueCodec.writeInt((int) ValueCodec.readLong(data, (3 + (itemIn - 19) / 16 << 2) - 4, 4)
                + num - oldValue, data, (3 + (itemIn - 19) / 16 << 2) - 4);
            ValueCodec.writeInt((int) ValueCodec.readLong(data, 4, 4) + num - oldValue, data, 4);
            ValueCodec.writeInt(num, data, (itemIn << 2) - 4);
        } else if (itemIn >= 275) {
            // Items 275 and up add their difference to item 1 at offset 0.
            oldValue = (int) ValueCodec.readLong(data, (itemIn << 2) - 4, 4);
            ValueCodec.writeInt((int) ValueCodec.readLong(data, 0, 4) + num - oldValue, data, 0);
            ValueCodec.writeInt(num, data, (itemIn << 2) - 4);
        }
        // Every call rewrites the whole record.
        save();
    }

    // ========== 方法: setItemRaw ==========
    // 功能: 直接设置预算项目值（不更新汇总）
    public final void setItemRaw(short itemIn, int num) {
        if (type == 0) {
            return;
        }

        // Leaves every total as it was, so the caller must keep categories and grand totals
        // consistent itself.
        ValueCodec.writeInt(num, data, (itemIn << 2) - 4);

        save();
    }

    // ========== 方法: getItem ==========
    // 功能: 获取指定项目的预算金额
    public final int getItem(int itemIn) {
        // An unloaded budget reads as 0 without touching data.
        if (type == 0) {
            return 0;
        }

        return (int) ValueCodec.readLong(data, (itemIn << 2) - 4, 4);
    }

    public final void save() {
        if (type == 0) {
            return;
        }

        DatabaseBackup.setRecordInStore("budget", year, data);
    }

    // ========== 方法: load ==========
    // 功能: 根据记录ID加载预算数据
    public final void load(byte yearIn) {
        byte[] temp;

        year = yearIn;

        temp = DatabaseBackup.getRecordFromStore("index", 35);

        // Unlike the constructor, a missing index record leaves date and type as they were.
        if (temp != null) {
            date = CalendarDate.today();

            for (int i = 0; i < temp.length / 4; i++) {
                if (temp[(i << 2) + 2] == yearIn) {
                    date.setYear((short) (temp[(i << 2) + 0] + 2000));
                    date.setMonth(temp[(i << 2) + 1]);
                    type = temp[(i << 2) + 3];
                    break;
                }
            }
        }

        data = DatabaseBackup.getRecordFromStore("budget", yearIn);

        report = getReport();
    }

    public final String toString() {
        return null;
    }

    // ========== 方法: createTable ==========
    // 功能: 创建预算存储表
    public static void createTable() {
        RecordStore rs;

        System.out.println("创建预算表....");
        rs = DatabaseBackup.createStore("budget");
        DatabaseBackup.closeStore(rs);
    }

    // ========== 方法: getReport ==========
    // 功能: 获取与预算日期对应的收支报表
    //       用于比较预算执行情况
    public final Report getReport() {
        // Type 1 compares with the month report for the budget's date and type 2 with the year
        // report; a report whose valid flag is 0 counts as absent.
        if (type == 1) {
            MonthReport mr = new MonthReport(date);
            if (mr.valid != 0) {
                return mr;
            }
        } else if (type == 2) {
            YearReport mr = new YearReport(date);
            if (mr.valid != 0) {
                return mr;
            }
        }

        return null;
    }


    // ========== 方法: formatRow ==========
    // 功能: 格式化预算行，显示项目名称、预算值和实际值
    public final String formatRow(short currentRowIndex) {
        StringBuffer temp;

        temp = new StringBuffer();

        // The row index serves as the item number for both the budget amount and the report value.
        temp.append(CbcCipher.getMainName(currentRowIndex)).append("  ").append(ValueCodec.formatCents(getItem((int) currentRowIndex))).append("  ").append(report == null ? "" : ValueCodec.formatCents(
                report.getValue(currentRowIndex))
        );

        return temp.toString();
    }

    // ========== 方法: getTitle ==========
    // 功能: 获取预算标题（根据预算类型显示月度或年度）
    public final String getTitle() {
        // Month titles show year and month; year titles show only the year.
        if (type == 1) {
            return "" + date.getYear() + "-" + date.getMonth() + "月度预算";
        } else if (type == 2) {
            return "" + date.getYear() + "年度预算";
        } else {
            return "";
        }
    }

    public final CalendarDate getDate() {
        return date;
    }

    public final byte getType() {
        return type;
    }

    public final byte[] getData() {
        return data;
    }

    public final void setData(byte[] dataIn) {
        data = dataIn;
    }
}
