/*
 * Keeps a table of financial institutions in the "bank" record store as fixed 80-byte records,
 * alongside two records of the "index" store. Index record 4 lists a (kind, id) byte pair for each
 * institution. Index record 5 is a list of freed bank ids that addBank reuses. addBank, updateBank
 * and removeBank change the bank record and both index records together, so the three stay in step
 * only while changes go through these methods. updateBank and removeBank key on bankId, so the
 * object is filled first by the int constructor or load.
 */
package finance.ledger;

import finance.util.DatabaseBackup;
import finance.util.ValueCodec;
import javax.microedition.rms.RecordStore;

public final class FinancialInstitution
{

    /**
     * Record length: a kind byte, then fixed 20-byte name, 20-byte phone and 40-byte remark
     * fields, 1 + 20 + 20 + 40 = 80.
     */
    private static final byte REC_SIZE = 80;

    /**
     * Id in the "bank" store, held as a byte; updateBank and removeBank find the index pair by it.
     */
    private byte bankId = 0;

    private byte kind = 0;

    private String name;

    private String phone;

    private String remark;

    public static String bankHeaderLabels = " 机构名称  机构性质 ";

    public FinancialInstitution()
    {
    }

    public FinancialInstitution(int recordId)
    {
        byte[] data = DatabaseBackup.getRecordFromStore("bank", recordId);
        this.bankId = (byte) recordId;
        this.kind = data[0];
        this.name = ValueCodec.readStringLength(data, 1, 20);
        this.phone = ValueCodec.readStringLength(data, 21, 20);
        this.remark = ValueCodec.readStringLength(data, 41, 40);
    }

    /**
     * Stores a new institution and adds its pair to index record 4, returning a message string. It
     * refuses once that record holds 200 bytes, which is 100 pairs. The id comes from the head of
     * the free list in index record 5, or from appending a new record when that list is absent.
     */
    public final String addBank(byte kind, String name, String phone,
            String remark)
    {
        this.kind = kind;
        this.name = name;
        this.phone = phone;
        this.remark = remark;
        // index record 4 holds 2-byte entries (kind, bank id)
        byte[] recData = new byte[202];
        int numR = 0;
        // The byte count read is also the offset of the new pair; for example, 6 bytes read means
        // three pairs, and the new one goes at offsets 6 and 7.
        if ((numR = DatabaseBackup.readRecord("index", 4,
                recData, 0)) == 200)
            return " 记录数达到上限！";
        // index record 5 holds the ids of freed records
        byte[] idxRecords = DatabaseBackup.getRecordFromStore("index",
                5);
        if (idxRecords != null)
        {
            int tmp = idxRecords[0];
            DatabaseBackup.setRecordInStore("bank", tmp, toBytes());
            if (idxRecords.length == 1)
                idxRecords[0] = -1;
            DatabaseBackup.setRecordRange("index", 5,
                    idxRecords, 1, idxRecords.length - 1);
            this.bankId = (byte) tmp;
        }
        else
            this.bankId = (byte) DatabaseBackup.appendRecord("bank", toBytes());
        recData[numR] = this.kind;
        recData[numR + 1] = this.bankId;
        // Writing numR + 2 bytes makes the record exactly one pair longer.
        DatabaseBackup.setRecordRange("index", 4, recData, 0,
                numR + 2);
        return "  操作成功完成!";
    }

    /**
     * Always rewrites the bank record under the current bankId. Index record 4 is touched only
     * when the kind changes, because each pair there carries the kind.
     */
    public final String updateBank(byte kind, String name, String phone,
            String remark)
    {
        this.name = name;
        this.phone = phone;
        this.remark = remark;
        if (kind != this.kind)
        {
            this.kind = kind;
            byte[] index1 = DatabaseBackup.getRecordFromStore("index",
                    4);
            int offset = 0;
            // Pairs are (kind, id), so pair i keeps its id at 2i + 1 and its kind at 2i.
            for (int i = 0; i < index1.length / 2; i++)
            {
                if (this.bankId == index1[(i << 1) + 1])
                {
                    offset = i;
                    break;
                }
            }
            index1[(offset << 1)] = this.kind;
            DatabaseBackup.setRecordInStore("index", 4, index1);
        }
        DatabaseBackup.setRecordInStore("bank", this.bankId, toBytes());
        return "  操作成功完成!";
    }

    /**
     * Drops the institution's pair from index record 4 and pushes its id onto the free list in
     * index record 5. The bank record stays in the store until a later addBank overwrites it.
     */
    public final String removeBank()
    {
        byte[] recData = DatabaseBackup.getRecordFromStore("index",
                4);
        int offset = 0;

        for (int i = 0; i < recData.length / 2; i++)
        {
            if (this.bankId != recData[(i << 1) + 1])
                continue;
            offset = i;
            break;
        }

        // Each later pair moves one slot left, and writing length - 2 bytes cuts the duplicated
        // tail; for example, ids [a, b, c] with b removed become [a, c].
        for (int i = offset; i < recData.length / 2 - 1; i++)
        {
            recData[i * 2] = recData[i * 2 + 2];
            recData[i * 2 + 1] = recData[i * 2 + 3];
        }
        DatabaseBackup.setRecordRange("index", 4, recData, 0,
                recData.length - 2);

        // put the id at the front of the free list; a lone non-positive
        // byte there marks an empty list
        byte[] idxRecords = new byte[1 + DatabaseBackup.getRecordSize2("index",
                5)];
        int idxRec = DatabaseBackup.readRecord("index",
                5, idxRecords, 1);
        // In that case only the new id is written, so it replaces the marker.
        if (idxRec == 1 && idxRecords[1] <= 0)
            idxRec = 0;
        idxRecords[0] = this.bankId;
        DatabaseBackup.setRecordRange("index", 5,
                idxRecords, 0, idxRec + 1);

        return "  操作成功完成!";
    }

    public final String toString()
    {
        return this.name + "  " + getKindName();
    }

    public final String getKindName()
    {
        return kindNames[this.kind];
    }

    public final void load(int recordId)
    {
        byte[] data = DatabaseBackup.getRecordFromStore("bank", recordId);
        this.bankId = (byte) recordId;
        this.kind = data[0];
        this.name = ValueCodec.readStringLength(data, 1, 20);
        this.phone = ValueCodec.readStringLength(data, 21, 20);
        this.remark = ValueCodec.readStringLength(data, 41, 40);
    }

    /**
     * Writes the same offsets the constructor and load read back, with each string padded to its
     * fixed width.
     */
    private byte[] toBytes()
    {
        byte[] bytes = new byte[REC_SIZE];
        bytes[0] = this.kind;
        ValueCodec.writeStringPadded(this.name, bytes, 1, 20);
        ValueCodec.writeStringPadded(this.phone, bytes, 21, 20);
        ValueCodec.writeStringPadded(this.remark, bytes, 41, 40);
        return bytes;
    }

    /**
     * Creates the "bank" store, then adds fourteen default institutions through addBank, which
     * also fills index record 4. The one reused object holds the last institution afterwards.
     */
    public static void createTable()
    {
        System.out.println("创建金融机构表....");
        RecordStore rs = DatabaseBackup.createStore("bank");
        DatabaseBackup.closeStore(rs);
        FinancialInstitution bank = new FinancialInstitution();
        bank.addBank(KIND_BANK, "工商银行", "95588", "工商银行");
        bank.addBank(KIND_BANK, "建设银行", "95533", "建设银行");
        bank.addBank(KIND_BANK, "中国银行", "95566", "中国银行");
        bank.addBank(KIND_BANK, "农业银行", "95599", "农业银行");
        bank.addBank(KIND_BANK, "交通银行", "95559", "交通银行");
        bank.addBank(KIND_BANK, "招商银行", "95555", "招商银行");
        bank.addBank(KIND_BANK, "浦发银行", "95528", "浦发银行");
        bank.addBank(KIND_BANK, "华夏银行", "95577", "华夏银行");
        bank.addBank(KIND_BANK, "兴业银行", "95561", "兴业银行");
        bank.addBank(KIND_BANK, "中信银行", "95558", "中信银行");
        bank.addBank(KIND_BANK, "民生银行", "95568", "民生银行");

        bank.addBank(KIND_FUND, "华夏基金", "4008186666", "华夏基金");

        bank.addBank(KIND_INSURANCE, "中国人寿", "95519", "中国人寿");

        bank.addBank(KIND_SECURITIES, "中信证券", "4008888108", "中信证券");

    }

    private static final byte KIND_BANK = 0;

    private static final byte KIND_INSURANCE = 1;

    private static final byte KIND_FUND = 2;

    private static final byte KIND_SECURITIES = 3;

    private static final byte KIND_PRIVATE = 4;

    private static final byte KIND_OTHER = 5;

    public static final String[] kindNames = new String[6];

    static
    {
        kindNames[KIND_BANK] = "银行";
        kindNames[KIND_INSURANCE] = "保险公司";
        kindNames[KIND_FUND] = "基金公司";
        kindNames[KIND_SECURITIES] = "证券公司";
        kindNames[KIND_PRIVATE] = "私募基金";
        kindNames[KIND_OTHER] = "其他机构";
    }

    public final byte getKind()
    {
        return kind;
    }

    public final String getName()
    {
        return name;
    }

    public final String getPhone()
    {
        return phone;
    }

    public final String getRemark()
    {
        return remark;
    }

    public final byte getBankId()
    {
        return this.bankId;
    }
}
