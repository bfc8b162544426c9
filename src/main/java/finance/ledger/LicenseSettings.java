/*
 * Keeps the app's licence state, login password and per-module record limits in a record store
 * named "param". The constructor reads records 1–7 into fields, and saveSettings writes them all
 * back; other setters persist only the settings record (id 7) by store name. Record 7 is a
 * 100-byte array: some bytes are flags, others hold two-byte limits and start/end timestamps at
 * fixed offsets, and loadLimits copies the limits into int fields after every change. Records 8
 * and 9 hold XOR-chained strings. activate, extendTrial and checkRegistration share currentDate,
 * userName and registrationCode.
 */
package finance.ledger;

import finance.ui.FormController;
import finance.util.BigNumber;
import finance.util.CalendarDate;
import finance.util.DatabaseBackup;
import finance.util.Md5Digest;
import finance.util.TimeOfDay;
import finance.util.ValueCodec;

import java.util.Date;
import java.util.Random;

import javax.microedition.rms.RecordStore;

public final class LicenseSettings {
    public static byte FLAG_NONE = 0;
    /**
     * IDX_ and RECORD_ values are record ids in the "param" store. They must match the order in
     * which createStore adds records.
     */
    private static byte IDX_EXPIRE = 1;
    private static byte IDX_NAME = 2;
    private static byte IDX_PASSWORD = 3; // 保留密码
    private static byte IDX_OWNER = 4;
    private static byte IDX_CURRENT = 5;
    private static byte IDX_CODE = 6;
    public static byte RECORD_SETTINGS = 7;
    private static byte RECORD_SECRET1 = 8;
    private static byte RECORD_SECRET2 = 9;

    /**
     * Length of the settings array that createStore writes. Every offset below (up to 69) and
     * every flag index (up to 79) must stay below it.
     */
    private static byte BUFFER_SIZE = 100;
    /**
     * These constants, and the aliases further down, are used as byte indexes into settingsData.
     * For example, FLAG_PASSWORD_SET is byte 1, FLAG_REGISTERED byte 11 and FLAG_EXTENDED byte 79.
     */
    public static byte FLAG_OFF = 0;
    public static byte FLAG_PASSWORD_SET = 1;
    public static byte FLAG_TWO = 2;
    public static byte FLAG_THREE = 3;
    public static byte FLAG_SIX = 6;
    public static byte VALUE_TEN = 10;
    public static byte FLAG_REGISTERED = 11;
    public static byte VALUE_TWELVE = 12;
    public static byte VALUE_SIXTY_FOUR = 64;
    public static byte VALUE_SIXTY_FIVE = 65;
    public static byte VALUE_SIXTY_SEVEN = 67;
    public static byte VALUE_SEVENTY = 70;
    public static byte FLAG_EXTENDED = 79;

    /**
     * Copy of settingsData[0], which createStore initialises to 16.
     */
    public byte headerValue;
    /**
     * Defaults set in the constructor are replaced by loadLimits from the settings record.
     */
    public int maxAmount ;
    public int maxDaily;
    public int maxMonthly;
    public int maxYearly;
    public int sessionCount ;
    public int maxAccounts;
    public int maxCredit;
    public int maxLoan;
    public int maxFunds ;
    public int maxStock;
    public int maxBond;
    public int maxInsurance;
    public int maxBudget;
    public int maxMemo;
    public int maxAsset;
    public int maxRecords;
    public int maxDays;
    public int maxEvection;
    public int maxAudit;
    public int maxPages;
    /**
     * Each limit is a two-byte value at this offset; the offsets step by 2 from 16 to 52. Each
     * timestamp takes five bytes: a two-byte date followed by a three-byte time, so the start date
     * covers 54–58 and the end date 59–63. The session count uses bytes 68–69.
     */
    private static byte offsetMaxAmount = 16;
    private static byte offsetMaxDaily = 18;
    private static byte offsetMaxMonthly = 20;
    private static byte offsetMaxYearly = 22;
    private static byte offsetMaxAccounts = 24;
    private static byte offsetMaxCredit = 26;
    private static byte offsetMaxLoan = 28;
    private static byte offsetMaxFunds = 30;
    private static byte offsetMaxStock = 32;
    private static byte offsetMaxBond = 34;
    private static byte offsetMaxInsurance = 36;
    private static byte offsetMaxBudget = 38;
    private static byte offsetMaxMemo = 40;
    private static byte offsetMaxAsset = 42;
    private static byte offsetMaxRecords = 44;
    private static byte offsetMaxDays = 46;
    private static byte offsetMaxEvection = 48;
    private static byte offsetMaxAudit = 50;
    private static byte offsetMaxPages = 52;
    private static byte offsetStartDate = 54;
    private static byte offsetEndDate = 59;
    private static byte offsetSessionCount = 68;
    /**
     * Compared with currentDate in checkRegistration; a value later than currentDate reports the
     * expired message.
     */
    public CalendarDate expiryDate;
    private String userName;
    /**
     * Lower-cased MD5 text of the password, matched by checkPassword.
     */
    private String passwordHash;
    public String ownerName;
    public CalendarDate currentDate;
    /**
     * 实际授权码
     */
    private String registrationCode;
    /**
     * Raw bytes of record 7. Edits to this array reach the store only through saveSettings or
     * setRecordInStore.
     */
    public byte[] settingsData;

    /**
     * Feature-named aliases for settings byte indexes. Several share an index, so they read and
     * write the same byte. ASSET_FEATURE, STORAGE_LOCATION and FLAG_UPGRADE_LIMIT are all byte 3,
     * and DECIMAL_MODE is byte 11, the same as FLAG_REGISTERED.
     */
    public static byte FLAG_UPGRADE_LIMIT = 3;
    public static byte VALUE_FIVE = 5;
    public static byte VALUE_THIRTEEN = 13;
    public static byte VALUE_FOURTEEN = 14;
    public static byte INCOME_SUBJECT = VALUE_SIXTY_FIVE;
    public static byte STAMP_TAX_MODE = VALUE_SEVENTY;
    public static byte NETWORK_MODE = VALUE_TWELVE;
    public static byte SAVE_ONLINE_PASSWORD = VALUE_SIXTY_SEVEN;
    public static byte SCROLL_HINT = VALUE_TEN;
    public static byte REGISTER_EXISTING = FLAG_SIX;
    public static byte DECIMAL_MODE = FLAG_REGISTERED;
    public static byte INVEST_FEATURE = VALUE_FOURTEEN;
    public static byte LENDING_FEATURE = VALUE_THIRTEEN;
    public static byte ASSET_FEATURE = FLAG_UPGRADE_LIMIT;
    public static byte TRIP_FEATURE = VALUE_FIVE;
    public static byte STORAGE_LOCATION = FLAG_THREE;
    public static byte SAVE_BACKUP_PASSWORD = FLAG_TWO;

    /**
     * Loads the store in a fixed order: pad the record count, read records 1–7, close the store,
     * fill in the limits, then clamp byte 3. Reading assumes record 7 is long enough for offset
     * 68, which a store built by createStore provides.
     */
    public LicenseSettings() {
        headerValue = 0;
        maxAmount = 100;
        maxDaily = 10;
        maxMonthly = 10;
        maxYearly = 100;
        sessionCount = 100;
        maxAccounts = 10;
        maxCredit = 100;
        maxLoan = 100;
        maxFunds = 100;
        maxStock = 100;
        maxBond = 100;
        maxInsurance = 10;
        maxBudget = 10;
        maxMemo = 10;
        maxAsset = 10;
        maxRecords = 10;
        maxDays = 12;
        maxEvection = 15;
        maxAudit = 40;
        maxPages = 32;

        RecordStore store = DatabaseBackup.openStore("param");

        try {
            // Appends empty records until the store holds 9, so every later getRecord2 id from 1
            // to 9 exists. Any exception is printed and loading continues.
            if (store.getNumRecords() < RECORD_SECRET2) {
                byte[] emptyRecord = new byte[1];

                for (int recordCount = store.getNumRecords(); recordCount < RECORD_SECRET2; ++recordCount) {
                    store.addRecord(emptyRecord, 0, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Dates are kept as two-byte packed values that CalendarDate rebuilds.
        this.expiryDate = new CalendarDate((short)(int)ValueCodec.readLong(DatabaseBackup.getRecord2(store, IDX_EXPIRE), 0, 2));
        this.userName = new String(DatabaseBackup.getRecord2(store, IDX_NAME));
        // Lower-cased so the comparison with checkPassword's lower-cased hash does not depend on
        // how the hash was stored.
        this.passwordHash = (new String(DatabaseBackup.getRecord2(store, IDX_PASSWORD))).toLowerCase();
        this.ownerName = (new String(DatabaseBackup.getRecord2(store, IDX_OWNER))).toLowerCase();
        this.currentDate = new CalendarDate((short)(int)ValueCodec.readLong(DatabaseBackup.getRecord2(store, IDX_CURRENT), 0, 2));
        this.registrationCode = new String(DatabaseBackup.getRecord2(store, IDX_CODE));
        this.settingsData = DatabaseBackup.getRecord2(store, RECORD_SETTINGS);
        // Only the byte at offset 68 is tested, so 100 is written whenever that single byte is
        // zero. The write stays in memory until a later save.
        if (this.settingsData[offsetSessionCount] == 0) {
            ValueCodec.writeShortAt((short)100, this.settingsData, offsetSessionCount);
        }
        this.headerValue = this.settingsData[0];
        DatabaseBackup.closeStore(store);
        // Publishes "0." to the form layer when byte 11 is 1, otherwise an empty string.
        // saveSettings repeats this so the two stay in step.
        FormController.message = this.settingsData[FLAG_REGISTERED] == 1 ? "0." : "";
        this.loadLimits();
        // A stored byte 3 above 1 is reduced to 1, and every record is rewritten at once.
        if (this.settingsData[FLAG_UPGRADE_LIMIT] > 1) {
            this.settingsData[FLAG_UPGRADE_LIMIT] = 1;
            this.saveSettings();
        }

    }

    /**
     * Reads every two-byte limit from settingsData as unsigned, so values range from 0 to 65535. A
     * zero maxAmount is taken as "never configured", as in a fresh createStore settings record.
     * The whole set, including sessionCount, is then replaced by defaults and persisted.
     */
    private void loadLimits() {
        this.maxAmount = (int)ValueCodec.readUnsignedShort(this.settingsData, offsetMaxAmount, 2);
        this.maxDaily = (int)ValueCodec.readUnsignedShort(this.settingsData, offsetMaxDaily, 2);
        this.maxMonthly = (int)ValueCodec.readUnsignedShort(this.settingsData, offsetMaxMonthly, 2);
        this.maxYearly = (int)ValueCodec.readUnsignedShort(this.settingsData, offsetMaxYearly, 2);
        this.maxAccounts = (int)ValueCodec.readUnsignedShort(this.settingsData, offsetMaxAccounts, 2);
        this.maxCredit = (int)ValueCodec.readUnsignedShort(this.settingsData, offsetMaxCredit, 2);
        this.maxLoan = (int)ValueCodec.readUnsignedShort(this.settingsData, offsetMaxLoan, 2);
        this.maxFunds = (int)ValueCodec.readUnsignedShort(this.settingsData, offsetMaxFunds, 2);
        this.maxStock = (int)ValueCodec.readUnsignedShort(this.settingsData, offsetMaxStock, 2);
        this.maxBond = (int)ValueCodec.readUnsignedShort(this.settingsData, offsetMaxBond, 2);
        this.maxInsurance = (int)ValueCodec.readUnsignedShort(this.settingsData, offsetMaxInsurance, 2);
        this.maxBudget = (int)ValueCodec.readUnsignedShort(this.settingsData, offsetMaxBudget, 2);
        this.maxMemo = (int)ValueCodec.readUnsignedShort(this.settingsData, offsetMaxMemo, 2);
        this.maxAsset = (int)ValueCodec.readUnsignedShort(this.settingsData, offsetMaxAsset, 2);
        this.maxRecords = (int)ValueCodec.readUnsignedShort(this.settingsData, offsetMaxRecords, 2);
        this.maxDays = (int)ValueCodec.readUnsignedShort(this.settingsData, offsetMaxDays, 2);
        this.maxEvection = (int)ValueCodec.readUnsignedShort(this.settingsData, offsetMaxEvection, 2);
        this.maxAudit = (int)ValueCodec.readUnsignedShort(this.settingsData, offsetMaxAudit, 2);
        this.maxPages = (int)ValueCodec.readUnsignedShort(this.settingsData, offsetMaxPages, 2);
        this.sessionCount = (int)ValueCodec.readUnsignedShort(this.settingsData, offsetSessionCount, 2);
        if (this.maxAmount == 0) {
            this.maxAmount = 3000;
            this.maxDaily = 1000;
            this.maxMonthly = 1000;
            this.sessionCount = 2000;
            this.maxYearly = 2000;
            this.maxAccounts = 1000;
            this.maxCredit = 2000;
            this.maxLoan = 1000;
            this.maxFunds = 200;
            this.maxStock = 1000;
            this.maxBond = 100;
            this.maxInsurance = 300;
            this.maxBudget = 300;
            this.maxMemo = 300;
            this.maxAsset = 1000;
            this.maxRecords = 10;
            this.maxDays = 60;
            this.maxEvection = 40;
            this.maxAudit = 40;
            this.maxPages = 32;
            ValueCodec.writeShortAt((short)this.maxAmount, this.settingsData, offsetMaxAmount);
            ValueCodec.writeShortAt((short)this.maxDaily, this.settingsData, offsetMaxDaily);
            ValueCodec.writeShortAt((short)this.maxMonthly, this.settingsData, offsetMaxMonthly);
            ValueCodec.writeShortAt((short)this.maxYearly, this.settingsData, offsetMaxYearly);
            ValueCodec.writeShortAt((short)this.maxAccounts, this.settingsData, offsetMaxAccounts);
            ValueCodec.writeShortAt((short)this.maxCredit, this.settingsData, offsetMaxCredit);
            ValueCodec.writeShortAt((short)this.maxLoan, this.settingsData, offsetMaxLoan);
            ValueCodec.writeShortAt((short)this.maxFunds, this.settingsData, offsetMaxFunds);
            ValueCodec.writeShortAt((short)this.maxStock, this.settingsData, offsetMaxStock);
            ValueCodec.writeShortAt((short)this.maxBond, this.settingsData, offsetMaxBond);
            ValueCodec.writeShortAt((short)this.maxInsurance, this.settingsData, offsetMaxInsurance);
            ValueCodec.writeShortAt((short)this.maxBudget, this.settingsData, offsetMaxBudget);
            ValueCodec.writeShortAt((short)this.maxMemo, this.settingsData, offsetMaxMemo);
            ValueCodec.writeShortAt((short)this.maxAsset, this.settingsData, offsetMaxAsset);
            ValueCodec.writeShortAt((short)this.maxRecords, this.settingsData, offsetMaxRecords);
            ValueCodec.writeShortAt((short)this.maxDays, this.settingsData, offsetMaxDays);
            ValueCodec.writeShortAt((short)this.maxEvection, this.settingsData, offsetMaxEvection);
            ValueCodec.writeShortAt((short)this.maxAudit, this.settingsData, offsetMaxAudit);
            ValueCodec.writeShortAt((short)this.maxPages, this.settingsData, offsetMaxPages);
            ValueCodec.writeShortAt((short)this.sessionCount, this.settingsData, offsetSessionCount);
            // Only record 7 is written, and it goes through the store name because the
            // constructor's handle is already closed.
            DatabaseBackup.setRecordInStore("param", RECORD_SETTINGS, this.settingsData);
        }

    }

    /**
     * moduleIndex selects a table name and a settings offset at the same position in two parallel
     * arrays. For example, 3 pairs "deposit" with offsetMaxDaily (18), and 18 pairs "creditaudit"
     * with the session count. An index outside 0–18 throws ArrayIndexOutOfBoundsException.
     */
    public final String setModuleLimit(int moduleIndex, int limit) {
        String[] tableNames;
        (tableNames = new String[19])[0] = "audit";
        tableNames[1] = "mreport";
        tableNames[2] = "yreport";
        tableNames[3] = "deposit";
        tableNames[4] = "credit";
        tableNames[5] = "investaccount";
        tableNames[6] = "virement";
        tableNames[7] = "investaudit";
        tableNames[8] = "investprofit";
        tableNames[9] = "stock";
        tableNames[10] = "funds";
        tableNames[11] = "bond";
        tableNames[12] = "insurance";
        tableNames[13] = "budget";
        tableNames[14] = "evection";
        tableNames[15] = "evectionaudit";
        tableNames[16] = "memo";
        tableNames[17] = "asset";
        tableNames[18] = "creditaudit";
        short[] offsets;
        (offsets = new short[19])[0] = (short)offsetMaxAmount;
        offsets[1] = (short)offsetMaxDays;
        offsets[2] = (short)offsetMaxRecords;
        offsets[3] = (short)offsetMaxDaily;
        offsets[4] = (short)offsetMaxMonthly;
        offsets[5] = (short)offsetMaxAccounts;
        offsets[6] = (short)offsetMaxYearly;
        offsets[7] = (short)offsetMaxCredit;
        offsets[8] = (short)offsetMaxLoan;
        offsets[9] = (short)offsetMaxAsset;
        offsets[10] = (short)offsetMaxMemo;
        offsets[11] = (short)offsetMaxBudget;
        offsets[12] = (short)offsetMaxInsurance;
        offsets[13] = (short)offsetMaxEvection;
        offsets[14] = (short)offsetMaxFunds;
        offsets[15] = (short)offsetMaxStock;
        offsets[16] = (short)offsetMaxAudit;
        offsets[17] = (short)offsetMaxPages;
        offsets[18] = (short)offsetSessionCount;
        // A limit below the table's current record count is refused with an error message and
        // nothing is stored.
        if (limit < DatabaseBackup.getRecordCount(tableNames[moduleIndex])) {
            return "\u8bbe\u5b9a\u6570\u4e0d\u80fd\u5c0f\u4e8e\u5f53\u524d\u8bb0\u5f55\u6570";
        } else {
            // The limit is cut to 16 bits. For example, 70000 is stored and read back as 70000 -
            // 65536 = 4464. loadLimits then refreshes the int fields before the record is saved.
            ValueCodec.writeShortAt((short)limit, this.settingsData, offsets[moduleIndex]);
            this.loadLimits();
            DatabaseBackup.setRecordInStore("param", RECORD_SETTINGS, this.settingsData);
            return "  \u64cd\u4f5c\u6210\u529f\u5b8c\u6210!";
        }
    }

    /**
     * Checks in order: new and confirmation must match; then, if byte 1 marks a password as set,
     * the old password must match. An empty new password only clears byte 1, leaving the stored
     * hash as it was. Any other new password sets byte 1 and stores its hash. Each outcome returns
     * a message string.
     */
    public final String changePassword(String oldPassword, String newPassword, String confirmPassword) {
        if (newPassword.length() == confirmPassword.length() && newPassword.equals(confirmPassword)) {
            if (this.settingsData[FLAG_PASSWORD_SET] == 1 && !this.checkPassword(oldPassword)) {
                return "旧密码不对！";
            } else if (newPassword.length() == 0) {
                this.settingsData[FLAG_PASSWORD_SET] = 0;
                DatabaseBackup.setRecordInStore("param", RECORD_SETTINGS, this.settingsData);
                return "  \u64cd\u4f5c\u6210\u529f\u5b8c\u6210!";
            } else {
                if (this.settingsData[FLAG_PASSWORD_SET] == 0) {
                    this.settingsData[FLAG_PASSWORD_SET] = 1;
                    DatabaseBackup.setRecordInStore("param", RECORD_SETTINGS, this.settingsData);
                }

                // The hash is lower-cased to match the form the constructor loads and
                // checkPassword compares.
                this.passwordHash = (new Md5Digest()).hash(newPassword).toLowerCase();
                DatabaseBackup.setRecordInStore("param", IDX_PASSWORD, this.passwordHash.getBytes());
                return "  \u64cd\u4f5c\u6210\u529f\u5b8c\u6210!";
            }
        } else {
            return "两次输入密码不一致！";
        }
    }

    /**
     * Returns true only when the lower-cased MD5 text of the input equals passwordHash exactly.
     */
    public final boolean checkPassword(String password) {
        Md5Digest digest = new Md5Digest();
        String hash = digest.hash(password).toLowerCase();
        return hash.equals(this.passwordHash);
    }

    /**
     * Packs the character codes at positions 2, 6, 10 and 14 of registrationCode into one number,
     * eight bits each, first character highest. It then pads the decimal form with zeros to 10
     * digits. For example, '0','1','2','3' (48, 49, 50, 51) give 48*16777216 + 49*65536 + 50*256 +
     * 51 = 808530483, returned as "0808530483". registrationCode needs at least 15 characters, or
     * charAt throws.
     */
    public final String getSerialNumber() {
        long serial;
        if (this.registrationCode.charAt(2) < 0) {
            serial = 256L + (long)this.registrationCode.charAt(2);
        } else {
            serial = 0L + (long)this.registrationCode.charAt(2);
        }

        if (this.registrationCode.charAt(6) < 0) {
            serial <<= 8;
            serial = serial + 256L + (long)this.registrationCode.charAt(6);
        } else {
            serial <<= 8;
            serial += (long)this.registrationCode.charAt(6);
        }

        if (this.registrationCode.charAt(10) < 0) {
            serial <<= 8;
            serial = serial + 256L + (long)this.registrationCode.charAt(10);
        } else {
            serial <<= 8;
            serial += (long)this.registrationCode.charAt(10);
        }

        if (this.registrationCode.charAt(14) < 0) {
            serial <<= 8;
            serial = serial + 256L + (long)this.registrationCode.charAt(14);
        } else {
            serial <<= 8;
            serial += (long)this.registrationCode.charAt(14);
        }

        StringBuffer buffer = new StringBuffer();

        // left-pad to 10 digits
        for (buffer.append(serial); buffer.length() < 10; buffer.insert(0, "0")) {
        }

        return buffer.toString();
    }

    /**
     * Reads two bytes at offset as a signed short, unlike loadLimits, which reads them unsigned.
     */
    public final short readShortAt(int offset) {
        return (short)(int)ValueCodec.readLong(this.settingsData, offset, 2);
    }

    /**
     * Writes two bytes and then rewrites every record through saveSettings, not just record 7.
     */
    public final void writeShortAt(int offset, short value) {
        ValueCodec.writeShortAt(value, this.settingsData, offset);
        this.saveSettings();
    }


    /**
     * Sets currentDate to today plus three months. A day above 28 moves to the 1st of the
     * following month. For example, month 11 day 30 becomes month 14, then month 15 day 1, then
     * the next year's month 3 day 1. The code is then rebuilt as the MD5 of userName plus that
     * date, which is what checkRegistration recomputes, and everything is saved.
     */
    public final void extendTrial() {
        short ly;
        short lm;
        short ld;
        CalendarDate trialEnd = CalendarDate.today();
        ly = trialEnd.getYear();
        lm = (short) trialEnd.getMonth();
        ld = (short) trialEnd.getDay();
        lm = (short) (lm + 3);
        if (ld > 28) {
            lm++;
            ld = 1 ;
        }
        if (lm > 12) {
            ly++;
            lm -= 12;
        }
        trialEnd.setYear(ly);
        trialEnd.setMonth( (byte)lm);
        trialEnd.setDay( (byte)ld);
        this.currentDate = trialEnd;
        System.out.println("试用期: " + trialEnd.toString());
        String source = this.userName + this.currentDate.toString(); // 用户名和当前日期
        Md5Digest digest = new Md5Digest();
        this.registrationCode = digest.hash(source);
        this.saveSettings();
    }

    /**
     * Returns the number of months added, or 0 when the code is refused. The serial number is
     * reordered and hashed, then combined with modular arithmetic into an expected value. The
     * 16-character code is reordered back, a month digit is taken out of it, and the rest is
     * raised to a modular power and compared digit by digit with the expected value. On a match,
     * currentDate and registrationCode are advanced and saved.
     */
    public final int activate(String code) {
        // 特征码
        int[] order;
        (order = new int[16])[0] = 8;
        // order is a permutation of 0–9 in its first ten entries and of 10–15 in its last six. It
        // scrambles the serial here and unscrambles the code below.
        order[1] = 0;
        order[2] = 6;
        order[3] = 3;
        order[4] = 9;
        order[5] = 7;
        order[6] = 1;
        order[7] = 5;
        order[8] = 2;
        order[9] = 4;
        order[10] = 13;
        order[11] = 14;
        order[12] = 11;
        order[13] = 10;
        order[14] = 12;
        order[15] = 15;
        // placeholder key material
        byte[] keyBytes;
        (keyBytes = new byte[8])[0] = 0;
        keyBytes[1] = 0;
        keyBytes[2] = 0;
        keyBytes[3] = 0;
        keyBytes[4] = 0;
        keyBytes[5] = 0;
        keyBytes[6] = 0;
        keyBytes[7] = 0;
        BigNumber modulus = new BigNumber(keyBytes);
        keyBytes[0] = 0;
        keyBytes[1] = 0;
        keyBytes[2] = 0;
        keyBytes[3] = 0;
        keyBytes[4] = 0;
        keyBytes[5] = 0;
        keyBytes[6] = 0;
        BigNumber base = new BigNumber(keyBytes, 7);
        keyBytes[0] = 0;
        keyBytes[1] = 0;
        keyBytes[2] = 0;
        keyBytes[3] = 0;
        keyBytes[4] = 0;
        keyBytes[5] = 0;
        keyBytes[6] = 0;
        keyBytes[7] = 0;
        BigNumber factor = new BigNumber(keyBytes);
        byte[] scrambledSerial = new byte[10];
        byte[] serial = getSerialNumber().getBytes();
        System.out.println();
        System.out.println("  serial from reg : " + new String(serial));

        // Only order[0..9] are used, so each of the 10 serial digits appears once in
        // scrambledSerial.
        for (int i = 0; i < 10; ++i) {
            scrambledSerial[i] = serial[order[i]];
        }

        Md5Digest digest;
        byte[] hashBytes = (digest = new Md5Digest()).hash(new String(scrambledSerial)).getBytes();
        // Characters 16 to 31 of the hash text form the message value, so the hash string must be
        // at least 32 characters long.
        BigNumber message = new BigNumber(new String(hashBytes, 16, 16));
        // placeholder key material
        hashBytes[0] = 0;
        hashBytes[1] = 0;
        hashBytes[2] = 0;
        hashBytes[3] = 0;
        hashBytes[4] = 0;
        hashBytes[5] = 0;
        hashBytes[6] = 0;
        hashBytes[7] = 0;
        BigNumber multiplier = new BigNumber(hashBytes, 8);
        BigNumber power = new BigNumber();
        // power must be computed here, before message is reused as an output at the modPow call
        // below.
        factor.modPow(message, modulus, power);
        BigNumber expected = new BigNumber();
        power.modMultiply(multiplier, modulus, expected);
        byte[] codeBytes = new byte[16];
        byte[] input = code.getBytes();

        // Inverse of the scrambling above: input character i lands at position order[i]. The code
        // must be at least 16 bytes long.
        for (int i = 0; i < 16; ++i) {
            codeBytes[order[i]] = input[i];
        }

        byte[] buffer = codeBytes;
        int checksum;
        // Position 10 holds a single digit: '0'–'9' give 0–9, and any higher byte is read as an
        // upper-case letter. For example, 'C' (67) gives 67 - 65 + 10 = 12.
        if (codeBytes[10] <= 57) {
            checksum = buffer[10] - 48;
        } else {
            checksum = buffer[10] - 65 + 10;
        }

        // Removes the digit at position 10 by shifting bytes 11–15 left. Byte 15 is left
        // duplicated at the end.
        for (int i = 10; i < buffer.length - 1; ++i) {
            buffer[i] = buffer[i + 1];
        }

        // XORs the 15 remaining code bytes into the digit read above.
        for (int i = 0; i < 15; ++i) {
            checksum ^= (char) buffer[i];
        }

        // For a non-negative checksum the result runs from 1 to 16. For example, a checksum of 35
        // gives 35 % 16 = 3, so months = 13.
        int months = 16 - checksum % 16;

        // Shifting right drops the duplicated last byte. Setting byte 0 to '0' then makes the
        // string "0" followed by the 15 decoded characters.
        for (int i = buffer.length - 1; i > 0; --i) {
            buffer[i] = buffer[i - 1];
        }

        buffer[0] = 48;
        base.modPow(new BigNumber(new String(buffer)), modulus, message);
        System.out.println(" m= " + message.toString());
        System.out.println(" y= " + expected.toString());
        // A length mismatch refuses the code. Otherwise the digits are compared starting from
        // index 31 and moving down, and any difference returns 0.
        if (message.length == expected.length) {
            for (int i = 0; i < message.length; ++i) {
                System.out.println(" i=" + i + "  m[i]= " + message.digits[31 - i] + "  y[i]= " + expected.digits[31 - i]);
                if (message.digits[31 - i] != expected.digits[31 - i]) {
                    return 0;
                }
            }

            System.out.println(" m= " + message.toString());
            System.out.println(" y= " + expected.toString());
            if (months <= 0) {
                return 0;
            } else {
                // Starts from whichever is later, currentDate or today, so time still left is kept
                // while a lapsed licence restarts from today.
                CalendarDate validUntil = this.currentDate.copy();
                CalendarDate today = CalendarDate.today();
                if (validUntil.toPacked() < today.toPacked()) {
                    validUntil = today;
                }
                short ly;
                short lm;
                short ld;
                ly = validUntil.getYear();
                lm = (short) validUntil.getMonth();
                ld = (short) validUntil.getDay();
                // Values up to 12 are used as months. From 13 upward they become whole years: 13
                // to 24, 14 to 36, 15 to 48, 16 to 60.
                int addedMonths = months > 12 ? (months - 11) * 12 : months;

                lm = (short) (lm + addedMonths);
                if (ld > 28) {
                    lm++;
                    ld = 1 ;
                }
                // Adds whole years and keeps the month in 1–12. For example, month 10 plus 24
                // gives 34, then year + 33/12 = 2 and month 34 % 12 = 10. Month 24 gives year + 1
                // and a remainder of 0, which is turned into 12.
                if (lm > 12) {
                    ly += (lm - 1) / 12 ;
                    lm %= 12 ;
                    if (lm == 0) {
                        lm = 12 ;
                    }
                }

                validUntil.setYear(ly);
                validUntil.setMonth( (byte)lm );
                validUntil.setDay( (byte)ld );
                this.currentDate = validUntil;
                System.out.println("" + validUntil.toString());
                String source = this.userName + validUntil.toString();
                this.registrationCode = new Md5Digest().hash(source);
                // Twelve months or more set byte 79, after which checkRegistration reports success
                // without checking the code.
                if (addedMonths >= 12) {
                    this.settingsData[FLAG_EXTENDED] = 1;
                }

                this.saveSettings();
                return addedMonths;
            }
        } else {
            return 0;
        }
    }

    /**
     * Byte 79 set returns success immediately. Otherwise the MD5 of userName plus currentDate must
     * end with registrationCode, ignoring case, or an error message is returned. After that, an
     * expiryDate later than currentDate returns a second message, and anything else returns
     * success.
     */
    public final String checkRegistration() {
        if (this.settingsData[FLAG_EXTENDED] == 1) {
            return "  \u64cd\u4f5c\u6210\u529f\u5b8c\u6210!";
        } else {
            String source = this.userName + this.currentDate.toString();
            Md5Digest digest = new Md5Digest();
            boolean valid = digest.hash(source).toUpperCase().endsWith(this.registrationCode.toUpperCase());
            if (!valid) {
                return "\u6ce8\u518c\u4fe1\u606f\u6709\u95ee\u9898\uff01\uff01" ;
            } else if (this.expiryDate.toPacked() > this.currentDate.toPacked()) {
                return  "\u8f6f\u4ef6\u8fc7\u671f,\u90e8\u5206\u529f\u80fd\u53d7\u9650\uff0c\u8bf7\u6ce8\u518c\uff01";
            } else {
                return "  \u64cd\u4f5c\u6210\u529f\u5b8c\u6210!";
            }
        }
    }

    /**
     * Rewrites records 1–7 through one open store handle and closes it. The form message is
     * refreshed first, from byte 11.
     */
    public final void saveSettings() {
        FormController.message = this.settingsData[FLAG_REGISTERED] == 1 ? "0." : "";
        byte[] valueData = new byte[2];
        RecordStore store = DatabaseBackup.createStore("param");
        // valueData is reused for both dates; each date is encoded right before its own setRecord2
        // call.
        ValueCodec.writeShort((short)this.expiryDate.toPacked(), valueData);
        DatabaseBackup.setRecord2(store, IDX_EXPIRE, valueData);
        DatabaseBackup.setRecord2(store, IDX_NAME, this.userName.getBytes());
        DatabaseBackup.setRecord2(store, IDX_PASSWORD, this.passwordHash.getBytes());
        DatabaseBackup.setRecord2(store, IDX_OWNER, this.ownerName.getBytes());
        ValueCodec.writeShort((short)this.currentDate.toPacked(), valueData);
        DatabaseBackup.setRecord2(store, IDX_CURRENT, valueData);
        DatabaseBackup.setRecord2(store, IDX_CODE, this.registrationCode.getBytes());
        DatabaseBackup.setRecord2(store, RECORD_SETTINGS, this.settingsData);
        DatabaseBackup.closeStore(store);
    }

    /**
     * Builds a fresh "param" store, adding records in the id order the constructor expects. Record
     * 1 is today's packed date; records 2–4 hold the same 10 random digits; record 5 is that
     * buffer with its first two bytes replaced by the date; record 6 is the MD5 of digits plus
     * date; record 7 is the settings array; records 8 and 9 are empty.
     */
    public static void createStore() {
        System.out.println("创建系统表....");
        RecordStore param = DatabaseBackup.createStore("param");
        byte[] valueData = new byte[2];
        CalendarDate currentDate = new CalendarDate();
        ValueCodec.writeShort((short)currentDate.toPacked(), valueData);
        DatabaseBackup.addRecord2(param, valueData);
        byte[] serialBytes = new byte[10];
        Random random;
        (random = new Random()).setSeed((new Date()).getTime());

        // Seeded from the clock. Math.abs of nextInt() % 10 falls in 0–9, so each byte is an ASCII
        // digit from '0' to '9'.
        for(int i = 0; i < 10; ++i) {
            serialBytes[i] = (byte)(48 + Math.abs(random.nextInt() % 10));
        }

        DatabaseBackup.addRecord2(param, serialBytes);
        // The digits are captured as a string before the buffer is overwritten with the date, so
        // the MD5 below still uses the original digits.
        String serialNum = new String(serialBytes);
        DatabaseBackup.addRecord2(param, serialBytes);
        DatabaseBackup.addRecord2(param, serialBytes);
        ValueCodec.writeShort((short)currentDate.toPacked(), serialBytes);
        DatabaseBackup.addRecord2(param, serialBytes);
        // 授权码 = md5(序列号 + 当前日期)
        String serialDate = serialNum + currentDate.toString();
        Md5Digest digest = new Md5Digest();
        DatabaseBackup.addRecord2(param, digest.hash(serialDate).getBytes());
        byte[] settings;
        (settings = new byte[BUFFER_SIZE])[0] = 16;
        // All limit bytes stay zero, which makes loadLimits write its default limits on first
        // load.
        settings[VALUE_SIXTY_FOUR] = 2;
        DatabaseBackup.addRecord2(param, settings);
        DatabaseBackup.addRecordWithLength(param, settings, 0, 0);
        DatabaseBackup.addRecordWithLength(param, settings, 0, 0);
        DatabaseBackup.closeStore(param);
    }

    /**
     * Undoes setSecret1. The chain is reversed from the last byte down while each earlier byte is
     * still encoded, then byte 0 is XORed with the restored bytes. For example, stored [a^b, a]
     * becomes [a^b, b], then [a, b]. A missing record returns "", and an empty one decodes to an
     * empty string.
     */
    public static String getSecret1() {
        byte[] data;
        if ((data = DatabaseBackup.getRecordFromStore("param", RECORD_SECRET1)) != null) {
            for (int i = data.length - 1; i > 0; --i) {
                data[i] = (byte)(data[i - 1] ^ data[i]);
            }

            for (int i = 1; i < data.length; ++i) {
                data[0] ^= data[i];
            }

            return new String(data);
        } else {
            return "";
        }
    }

    /**
     * XORs all later bytes into byte 0, then replaces each byte with the XOR of its encoded
     * predecessor and itself. An empty value stores a zero-length record.
     */
    public static void setSecret1(String value) {
        if (value.length() == 0) {
            byte[] empty = new byte[1];
            DatabaseBackup.setRecordRange("param", RECORD_SECRET1, empty, 0, 0);
        } else {
            byte[] data = value.getBytes();

            for (int i = 1; i < data.length; ++i) {
                data[0] ^= data[i];
            }

            for (int i = 1; i < data.length; ++i) {
                data[i] = (byte)(data[i - 1] ^ data[i]);
            }

            DatabaseBackup.setRecordInStore("param", RECORD_SECRET1, data);
        }
    }

    /**
     * Same decoding as getSecret1, applied to record 9.
     */
    public static String getSecret2() {
        byte[] data;
        if ((data = DatabaseBackup.getRecordFromStore("param", RECORD_SECRET2)) != null) {
            for (int i = data.length - 1; i > 0; --i) {
                data[i] = (byte)(data[i - 1] ^ data[i]);
            }

            for (int i = 1; i < data.length; ++i) {
                data[0] ^= data[i];
            }

            return new String(data);
        } else {
            return "";
        }
    }

    /**
     * Same encoding as setSecret1, stored in record 9.
     */
    public static void setSecret2(String value) {
        if (value.length() == 0) {
            byte[] empty = new byte[1];
            DatabaseBackup.setRecordRange("param", RECORD_SECRET2, empty, 0, 0);
        } else {
            byte[] data = value.getBytes();

            for (int i = 1; i < data.length; ++i) {
                data[0] ^= data[i];
            }

            for (int i = 1; i < data.length; ++i) {
                data[i] = (byte)(data[i - 1] ^ data[i]);
            }

            DatabaseBackup.setRecordInStore("param", RECORD_SECRET2, data);
        }
    }

    /**
     * Formats the two-byte date at offset 54 and the three-byte time right after it as "date
     * time".
     */
    public final String getStartDateText() {
        StringBuffer buffer = new StringBuffer();
        CalendarDate date = new CalendarDate((short)(int)ValueCodec.readLong(this.settingsData, offsetStartDate, 2));
        TimeOfDay time = ValueCodec.readByteTriple(this.settingsData, offsetStartDate + 2);
        buffer.append(date.toSpacedString()).append(" ").append(time.toString());
        return buffer.toString();
    }

    /**
     * Same format as getStartDateText, read from offset 59.
     */
    public final String getEndDateText() {
        StringBuffer buffer = new StringBuffer();
        CalendarDate date = new CalendarDate((short)(int)ValueCodec.readLong(this.settingsData, offsetEndDate, 2));
        TimeOfDay time = ValueCodec.readByteTriple(this.settingsData, offsetEndDate + 2);
        buffer.append(date.toSpacedString()).append(" ").append(time.toString());
        return buffer.toString();
    }

    /**
     * Stores date and time at offset 54 and persists only record 7. Unlike saveSettings, it does
     * not refresh FormController.message.
     */
    public final void setStartDate(Date value) {
        CalendarDate date = new CalendarDate(value);
        TimeOfDay time = new TimeOfDay(value);
        ValueCodec.writeShortValued(date, this.settingsData, offsetStartDate);
        ValueCodec.writeByteTriple(time, this.settingsData, offsetStartDate + 2);
        DatabaseBackup.setRecordInStore("param", RECORD_SETTINGS, this.settingsData);
    }

    /**
     * Same as setStartDate, at offset 59.
     */
    public final void setEndDate(Date value) {
        CalendarDate date = new CalendarDate(value);
        TimeOfDay time = new TimeOfDay(value);
        ValueCodec.writeShortValued(date, this.settingsData, offsetEndDate);
        ValueCodec.writeByteTriple(time, this.settingsData, offsetEndDate + 2);
        DatabaseBackup.setRecordInStore("param", RECORD_SETTINGS, this.settingsData);
    }
}
