package finance.ui;
import finance.ledger.Account;
import finance.ledger.AuditEntry;
import finance.ledger.FinancialInstitution;
import finance.util.CalendarDate;
import finance.util.StorageUtils;
import finance.util.ValueCodec;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class FormController implements CommandListener {
    public static short[] typeCodes = null;
    public static short[] accountCodes2 = null;
    private static byte[] typeCodes2 = null;
    static Form form = null;
    static short mode2 = 0;
    public static String message = "";

    private static void showTestForm() {
        // Item 0 must stay the count field and item 1 its text, because runInsertTest reads them
        // by position. Constraint 2 is TextField.NUMERIC, limited to 20 characters.
        FormController.form.setTitle("测试功能");
        addOkBackCommands();
        FormController.form.append(new TextField("录入数目", "", 20, 2));
        FormController.form.append("正常记帐，可以在流水列表中看到，数目不要过多，可能运行时间较长，耐心等待。");
    }

    // The "index" record 4 holds (kind, id) byte pairs.
    private static void fillBasicTypeGroup(final ChoiceGroup choiceGroup) {
        // Slot i holds the id behind choice i, and the array has 30 slots. Entry k of record 4 is
        // bytes 2k (kind) and 2k+1 (id); a trailing odd byte is ignored. Only kinds 0 and 3 are
        // listed.
        FormController.typeCodes2 = new byte[30];
        final byte[] actionRecord = StorageUtils.getActionRecord("index", 4);
        final FinancialInstitution financialInstitution = new FinancialInstitution();
        int n = 0;
        for (int n2 = 0; n2 < actionRecord.length / 2; ++n2) {
            if (actionRecord[n2 * 2] == 0 || actionRecord[n2 * 2] == 3) {
                financialInstitution.load(actionRecord[n2 * 2 + 1]);
                choiceGroup.append(financialInstitution.getName(), null);
                FormController.typeCodes2[n++] = actionRecord[(n2 << 1) + 1];
            }
        }
    }

    /**
     * Type 4 is Choice.POPUP. A positive n preselects the choice whose stored id equals n. Zero or
     * a negative n keeps the group's default first item.
     */
    private static void addBasicTypeGroup(final String str, final int n) {
        final ChoiceGroup choiceGroup;
        fillBasicTypeGroup(choiceGroup = new ChoiceGroup(str, 4));
        if (n > 0) {
            for (int i = 0; i < choiceGroup.size(); ++i) {
                // The id is compared, not the position. Ids are bytes, so an n above 127 never
                // matches.
                if (n == FormController.typeCodes2[i]) {
                    choiceGroup.setSelectedIndex(i, true);
                    break;
                }
            }
        }
        FormController.form.append(choiceGroup);
    }

    /**
     * Same scan as fillBasicTypeGroup, but kinds 4 and 5 are listed as well.
     */
    static void fillTypeGroup(final ChoiceGroup choiceGroup) {
        FormController.typeCodes2 = new byte[30];
        final byte[] actionRecord = StorageUtils.getActionRecord("index", 4);
        final FinancialInstitution financialInstitution = new FinancialInstitution();
        int n = 0;
        for (int n2 = 0; n2 < actionRecord.length / 2; ++n2) {
            if (actionRecord[n2 * 2] == 0 || actionRecord[n2 * 2] == 3 || actionRecord[n2 * 2] == 4 || actionRecord[n2 * 2] == 5) {
                financialInstitution.load(actionRecord[n2 * 2 + 1]);
                choiceGroup.append(financialInstitution.getName(), null);
                FormController.typeCodes2[n++] = actionRecord[(n2 << 1) + 1];
            }
        }
    }

    private static void addTypeGroup(final String str, final int n) {
        final ChoiceGroup choiceGroup;
        fillTypeGroup(choiceGroup = new ChoiceGroup(str, 4));
        if (n > 0) {
            for (int i = 0; i < choiceGroup.size(); ++i) {
                if (n == FormController.typeCodes2[i]) {
                    choiceGroup.setSelectedIndex(i, true);
                    break;
                }
            }
        }
        FormController.form.append(choiceGroup);
    }

    /**
     * Lists only the entries whose kind byte equals n. typeCodes2 is rebuilt here, so any earlier
     * group's mapping is lost.
     */
    static void fillGroupByType(final int n, final ChoiceGroup choiceGroup) {
        FormController.typeCodes2 = new byte[30];
        final byte[] actionRecord = StorageUtils.getActionRecord("index", 4);
        final FinancialInstitution financialInstitution = new FinancialInstitution();
        int n2 = 0;
        for (int i = 0; i < actionRecord.length / 2; ++i) {
            if (actionRecord[i * 2] == n) {
                financialInstitution.load(actionRecord[i * 2 + 1]);
                choiceGroup.append(financialInstitution.getName(), null);
                FormController.typeCodes2[n2++] = actionRecord[(i << 1) + 1];
            }
        }
    }

    /**
     * Callers select by position, so this append order fixes which index stands for which period.
     */
    static ChoiceGroup createPeriodGroup() {
        final ChoiceGroup choiceGroup;
        (choiceGroup = new ChoiceGroup("缴费周期", 4)).append("趸缴", null);
        choiceGroup.append("年缴", null);
        choiceGroup.append("月缴", null);
        choiceGroup.append("季缴", null);
        choiceGroup.append("半年缴", null);
        return choiceGroup;
    }

    private static void addPeriodGroup(final int n) {
        final ChoiceGroup choiceGroup;
        (choiceGroup = createPeriodGroup()).setSelectedIndex(n, true);
        FormController.form.append(choiceGroup);
    }

    static void addSelectableGroup(final int n, final String str, final int n2) {
        final ChoiceGroup choiceGroup = new ChoiceGroup(str, 4);
        fillGroupByType(n, choiceGroup);
        if (n2 > 0) {
            for (int i = 0; i < choiceGroup.size(); ++i) {
                if (n2 == FormController.typeCodes2[i]) {
                    choiceGroup.setSelectedIndex(i, true);
                    break;
                }
            }
        }
        FormController.form.append(choiceGroup);
    }

    // The "index" record 11 holds entries of three bytes: a kind and a two-byte account id.
    static void fillProductGroup(final ChoiceGroup choiceGroup) {
        final Account account = new Account();
        int n = 0;
        final byte[] actionRecord = StorageUtils.getActionRecord("index", 11);
        // Entry k of record 11 starts at byte 3k. For example, entry 2 has its kind at byte 6 and
        // its account id in bytes 7 and 8. Each mode lists its own set of kinds. A mode with no
        // case leaves the choices empty and accountCodes2 unchanged.
        switch (FormController.mode2) {
            case 1:
            case 4:
            case 16:
            case 3000: {
                // The first pass counts matches so accountCodes2 is sized exactly. The second loop
                // must test the same set of kinds, even if in another order, or it will under- or
                // over-fill the array.
                for (int n2 = 0; n2 < actionRecord.length / 3; ++n2) {
                    if (actionRecord[n2 * 3] == 1 || actionRecord[n2 * 3] == 11 || actionRecord[n2 * 3] == 12 || actionRecord[n2 * 3] == 0 || actionRecord[n2 * 3] == 14 || actionRecord[n2 * 3] == 13) {
                        ++n;
                    }
                }
                FormController.accountCodes2 = new short[n];
                int n3 = 0;
                for (int n4 = 0; n4 < actionRecord.length / 3; ++n4) {
                    if (actionRecord[n4 * 3] == 1 || actionRecord[n4 * 3] == 11 || actionRecord[n4 * 3] == 12 || actionRecord[n4 * 3] == 13 || actionRecord[n4 * 3] == 14 || actionRecord[n4 * 3] == 0) {
                        account.loadFull((short)ValueCodec.readLong(actionRecord, n4 * 3 + 1, 2));
                        choiceGroup.append(account.describe(), null);
                        // The stored id comes from the loaded account, so slot i of accountCodes2
                        // matches choice i.
                        FormController.accountCodes2[n3++] = account.getRecordId();
                    }
                }
                return;
            }
            case 2:
            case 37:
            case 40:
            case 1091:
            case 1092:
            case 3001: {
                for (int n2 = 0; n2 < actionRecord.length / 3; ++n2) {
                    if (actionRecord[n2 * 3] == 1 || actionRecord[n2 * 3] == 11 || actionRecord[n2 * 3] == 0 || actionRecord[n2 * 3] == 13) {
                        ++n;
                    }
                }
                FormController.accountCodes2 = new short[n];
                int n3 = 0;
                for (int n4 = 0; n4 < actionRecord.length / 3; ++n4) {
                    if (actionRecord[n4 * 3] == 1 || actionRecord[n4 * 3] == 11 || actionRecord[n4 * 3] == 13 || actionRecord[n4 * 3] == 0) {
                        account.loadFull((short)ValueCodec.readLong(actionRecord, n4 * 3 + 1, 2));
                        choiceGroup.append(account.describe(), null);
                        FormController.accountCodes2[n3++] = account.getRecordId();
                    }
                }
                break;
            }
            case 3:
            case 3002: {
                for (int n2 = 0; n2 < actionRecord.length / 3; ++n2) {
                    if (actionRecord[n2 * 3] == 1 || actionRecord[n2 * 3] == 11 || actionRecord[n2 * 3] == 12 || actionRecord[n2 * 3] == 13 || actionRecord[n2 * 3] == 14) {
                        ++n;
                    }
                }
                // One extra slot for account 1, appended after the loop.
                FormController.accountCodes2 = new short[n + 1];
                int n3 = 0;
                for (int n4 = 0; n4 < actionRecord.length / 3; ++n4) {
                    if (actionRecord[n4 * 3] == 1 || actionRecord[n4 * 3] == 11 || actionRecord[n4 * 3] == 12 || actionRecord[n4 * 3] == 13 || actionRecord[n4 * 3] == 14) {
                        account.loadFull((short)ValueCodec.readLong(actionRecord, n4 * 3 + 1, 2));
                        choiceGroup.append(account.describe(), null);
                        FormController.accountCodes2[n3++] = account.getRecordId();
                    }
                }
                account.loadFull((short)1);
                choiceGroup.append(account.describe(), null);
                FormController.accountCodes2[n3] = account.getRecordId();
                return;
            }
            // These modes list only kinds 1 and 0.
            case 8:
            case 10:
            case 12:
            case 21:
            case 23:
            case 24:
            case 31:
            case 1008:
            case 1011:
            case 1015:
            case 1021:
            case 1022:
            case 1034:
            case 1040:
            case 1041:
            case 1060:
            case 1100: {
                for (int n2 = 0; n2 < actionRecord.length / 3; ++n2) {
                    if (actionRecord[n2 * 3] == 1 || actionRecord[n2 * 3] == 0) {
                        ++n;
                    }
                }
                FormController.accountCodes2 = new short[n];
                int n3 = 0;
                for (int n4 = 0; n4 < actionRecord.length / 3; ++n4) {
                    if (actionRecord[n4 * 3] == 1 || actionRecord[n4 * 3] == 0) {
                        account.loadFull((short)ValueCodec.readLong(actionRecord, n4 * 3 + 1, 2));
                        choiceGroup.append(account.describe(), null);
                        FormController.accountCodes2[n3++] = account.getRecordId();
                    }
                }
                return;
            }
            // These modes add kind 11 to kinds 1 and 0.
            case 13:
            case 14:
            case 1012:
            case 1013:
            case 1028: {
                for (int n2 = 0; n2 < actionRecord.length / 3; ++n2) {
                    if (actionRecord[n2 * 3] == 1 || actionRecord[n2 * 3] == 11 || actionRecord[n2 * 3] == 0) {
                        ++n;
                    }
                }
                FormController.accountCodes2 = new short[n];
                int n3 = 0;
                for (int n4 = 0; n4 < actionRecord.length / 3; ++n4) {
                    if (actionRecord[n4 * 3] == 1 || actionRecord[n4 * 3] == 11 || actionRecord[n4 * 3] == 0) {
                        account.loadFull((short)ValueCodec.readLong(actionRecord, n4 * 3 + 1, 2));
                        choiceGroup.append(account.describe(), null);
                        FormController.accountCodes2[n3++] = account.getRecordId();
                    }
                }
                return;
            }
            default:
                break;
        }
    }

    static void addProductGroup(final String str) {
        final ChoiceGroup choiceGroup;
        fillProductGroup(choiceGroup = new ChoiceGroup(str, 4));
        FormController.form.append(choiceGroup);
    }

    /**
     * Builds the same kind of list as fillProductGroup, with its own mode table, then selects the
     * account whose id equals n. If no id matches, the default first item stays selected.
     */
    static void addSelectedProductGroup(final String str, final short n) {
        final ChoiceGroup choiceGroup = new ChoiceGroup(str, 4);
        final Account account = new Account();
        int n2 = 0;
        final byte[] actionRecord = StorageUtils.getActionRecord("index", 11);
        switch (FormController.mode2) {
            case 27:
            case 1007:
            case 1011:
            case 1020:
            case 1042:
            case 1046:
            case 1050:
            case 1060:
            case 1064: {
                for (int n3 = 0; n3 < actionRecord.length / 3; ++n3) {
                    if (actionRecord[n3 * 3] == 1 || actionRecord[n3 * 3] == 0) {
                        ++n2;
                    }
                }
                FormController.accountCodes2 = new short[n2];
                int n4 = 0;
                for (int n5 = 0; n5 < actionRecord.length / 3; ++n5) {
                    if (actionRecord[n5 * 3] == 1 || actionRecord[n5 * 3] == 0) {
                        account.loadFull((short)ValueCodec.readLong(actionRecord, n5 * 3 + 1, 2));
                        choiceGroup.append(account.describe(), null);
                        FormController.accountCodes2[n4++] = account.getRecordId();
                    }
                }
                break;
            }
            case 1025:
            case 1038: {
                for (int n3 = 0; n3 < actionRecord.length / 3; ++n3) {
                    if (actionRecord[n3 * 3] == 1 || actionRecord[n3 * 3] == 11 || actionRecord[n3 * 3] == 12 || actionRecord[n3 * 3] == 0 || actionRecord[n3 * 3] == 14 || actionRecord[n3 * 3] == 13) {
                        ++n2;
                    }
                }
                FormController.accountCodes2 = new short[n2];
                int n4 = 0;
                for (int n5 = 0; n5 < actionRecord.length / 3; ++n5) {
                    if (actionRecord[n5 * 3] == 1 || actionRecord[n5 * 3] == 11 || actionRecord[n5 * 3] == 12 || actionRecord[n5 * 3] == 13 || actionRecord[n5 * 3] == 14 || actionRecord[n5 * 3] == 0) {
                        account.loadFull((short)ValueCodec.readLong(actionRecord, n5 * 3 + 1, 2));
                        choiceGroup.append(account.describe(), null);
                        FormController.accountCodes2[n4++] = account.getRecordId();
                    }
                }
                break;
            }
            case 1026:
            case 1091: {
                for (int n3 = 0; n3 < actionRecord.length / 3; ++n3) {
                    if (actionRecord[n3 * 3] == 1 || actionRecord[n3 * 3] == 11 || actionRecord[n3 * 3] == 12 || actionRecord[n3 * 3] == 0 || actionRecord[n3 * 3] == 13) {
                        ++n2;
                    }
                }
                FormController.accountCodes2 = new short[n2];
                int n4 = 0;
                for (int n5 = 0; n5 < actionRecord.length / 3; ++n5) {
                    if (actionRecord[n5 * 3] == 1 || actionRecord[n5 * 3] == 11 || actionRecord[n5 * 3] == 12 || actionRecord[n5 * 3] == 13 || actionRecord[n5 * 3] == 0) {
                        account.loadFull((short)ValueCodec.readLong(actionRecord, n5 * 3 + 1, 2));
                        choiceGroup.append(account.describe(), null);
                        FormController.accountCodes2[n4++] = account.getRecordId();
                    }
                }
                break;
            }
            case 1031: {
                for (int n3 = 0; n3 < actionRecord.length / 3; ++n3) {
                    if (actionRecord[n3 * 3] == 1 || actionRecord[n3 * 3] == 11 || actionRecord[n3 * 3] == 0) {
                        ++n2;
                    }
                }
                FormController.accountCodes2 = new short[n2];
                int n4 = 0;
                for (int n5 = 0; n5 < actionRecord.length / 3; ++n5) {
                    if (actionRecord[n5 * 3] == 1 || actionRecord[n5 * 3] == 11 || actionRecord[n5 * 3] == 0) {
                        account.loadFull((short)ValueCodec.readLong(actionRecord, n5 * 3 + 1, 2));
                        choiceGroup.append(account.describe(), null);
                        FormController.accountCodes2[n4++] = account.getRecordId();
                    }
                }
                break;
            }
            default:
                break;
        }
        // This reads accountCodes2 as the switch left it. For a mode with no case, that is the
        // array from an earlier call.
        for (int n3 = 0; n3 < FormController.accountCodes2.length; ++n3) {
            if (FormController.accountCodes2[n3] == n) {
                choiceGroup.setSelectedIndex(n3, true);
                break;
            }
        }
        FormController.form.append(choiceGroup);
    }

    // Same as fillProductGroup for mode 1000, but leaves out the given account.
    static void fillProductGroupExcept(final ChoiceGroup choiceGroup, final short n) {
        int n2 = 0;
        final byte[] actionRecord = StorageUtils.getActionRecord("index", 11);
        switch (FormController.mode2) {
            case 1000: {
                for (int i = 0; i < actionRecord.length / 3; ++i) {
                    if (actionRecord[i * 3] == 1 || actionRecord[i * 3] == 0) {
                        ++n2;
                    }
                }
                FormController.accountCodes2 = new short[n2];
                int n3 = 0;
                for (int j = 0; j < actionRecord.length / 3; ++j) {
                    if ((actionRecord[j * 3] == 1 || actionRecord[j * 3] == 0) && n != (short)ValueCodec.readLong(actionRecord, j * 3 + 1, 2)) {
                        // This builds the account through the constructor with the id, not through
                        // loadFull as the other lists do.
                        final Account account = new Account((short)ValueCodec.readLong(actionRecord, j * 3 + 1, 2));
                        choiceGroup.append(account.describe(), null);
                        FormController.accountCodes2[n3++] = account.getRecordId();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The options mirror FinancialInstitution.labels in order. n must be a valid index into it.
     */
    private static void addOptionGroup(final String str, final int n) {
        final ChoiceGroup choiceGroup = new ChoiceGroup(str, 4);
        for (int i = 0; i < FinancialInstitution.labels.length; ++i) {
            choiceGroup.append(FinancialInstitution.labels[i], null);
        }
        choiceGroup.setSelectedIndex(n, true);
        FormController.form.append(choiceGroup);
    }

    // Inserts the requested number of test entries, showing progress in the form.
    static void runInsertTest() {
        // Throws NumberFormatException if the field is empty. Zero or a negative count inserts
        // nothing, but the success alert still shows.
        final int int1 = Integer.parseInt(((TextField)FormController.form.get(0)).getString());
        final CalendarDate today = CalendarDate.today();
        final AuditEntry entry = new AuditEntry();
        for (int i = 0; i < int1; ++i) {
            // The same date, amount and text are used for every entry. Only the third argument,
            // the loop index, varies.
            entry.insert2(today, (short)294, i, (short)1, "aaaa");
            // Form.append(String) in showTestForm created a StringItem, so item 1 can be cast. The
            // progress text shows the 0-based index, so the last value shown is the count minus
            // one.
            final StringItem stringItem = (StringItem)FormController.form.get(1);
            final StringBuffer sb = new StringBuffer().append("");
            final int j = i;
            final String s = sb.append(j).toString();
            final StringItem stringItem2 = stringItem;
            stringItem2.setText(s);
        }
        showResultAlert("  操作成功完成!");
    }
}
