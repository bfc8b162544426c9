/*
 * Keeps running totals as 8-byte longs in record 1 of the "account" store, one slot per offset.
 * addToAccount reads, adds to and rewrites a slot, getAccountValue reads one, and
 * createAccountStore must run first to make the zeroed 96-byte record.
 */
package finance.ledger;

import finance.util.DatabaseBackup;
import finance.util.ValueCodec;
import javax.microedition.rms.RecordStore;

public final class AccountSummary {
    public static final String[] itemNames = new String[]{"现金", "活期", "定期", "债权", "债务", "保险价值", "总价值", "总领取", "总缴费", "投资市值", "总市值", "总盈亏", "总投入", "净资产", "金融资产", "不动产"};

    public static void addToAccount(byte offset, long value) {
        byte[] record = DatabaseBackup.getRecordFromStore("account", 1);
        // Offset 3 maps to bytes 24 to 31, so the 96-byte record holds slots 0 to 11.
        long current = ValueCodec.readLong(record, offset << 3, 8);
        ValueCodec.writeLong(value + current, record, offset << 3);
        DatabaseBackup.setRecordInStore("account", 1, record);
    }

    public static long getAccountValue(byte offset) {
        byte[] record = DatabaseBackup.getRecordFromStore("account", 1);
        return ValueCodec.readLong(record, offset << 3, 8);
    }

    public static void createAccountStore() {
        System.out.println("创建账户....");
        RecordStore store = DatabaseBackup.createStore("account");
        DatabaseBackup.addRecord2(store, new byte[96]);
        DatabaseBackup.closeStore(store);
    }
}
