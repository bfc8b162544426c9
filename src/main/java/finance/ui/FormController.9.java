package finance.ui;

import finance.ledger.AuditEntry;
import finance.ledger.CbcCipher;
import finance.ledger.DailySummary;
import finance.ledger.InvestAccount;

import finance.state.AppState;
import finance.controller.ScreenNavigator;
import finance.util.CalendarDate;
import finance.util.DatabaseBackup;
import finance.util.ValueCodec;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form handlers read items by position, so each handler's index order must match the order in
 * which its form was built. All state is static and shared across screens.
 */
public final class FormController implements CommandListener {
    static byte mode = 0;
    private static Command continueCommand = null;
    private static Command addCommand = null;
    private static Command discardCommand = null;
    private static Command deleteCommand = null;
    private static Command cancelCommand = null;
    private static Command backToListCommand = null;
    private static Command addCommand2 = null;
    /**
     * Holds AuditEntry objects. Their amounts are summed into the count-and-total line on the add
     * and record-list screens.
     */
    static Vector entries = new Vector();
    /**
     * Query arguments are appended in order: the op first, then op-specific values. Screens opened
     * by ScreenNavigator read them in that order.
     */
    static Vector choiceIds = new Vector();
    static ChoiceHandler choiceHandler = new ChoiceHandler();
    private static CommandListener commandListener = new FormController();
    public static short[] typeCodes = null;
    public static short[] categoryIds = null;
    public static short[] accountCodes = null;
    public static short[] accountCodes2 = null;
    private static byte[] typeCodes2 = null;
    static Form form = null;
    static short formCode = 0;
    public static String message = "";

    /**
     * The amount and remark are checked only for emptiness. The parsed cents value is truncated to
     * int.
     */
    static void saveExpense() {
        int index = 0;
        short category = typeCodes[((ChoiceGroup)form.get(index++)).getSelectedIndex()];
        String sType = ((TextField)form.get(index++)).getString();
        String cents2 = ((TextField)form.get(index++)).getString();
        if (cents2.length() == 0 || sType.length() == 0) {
            showAlert(" 输入不能为空！");
            return;
        }
        int amount = (int)ValueCodec.parseCents(cents2);
        byte method = typeCodes2[((ChoiceGroup)form.get(index++)).getSelectedIndex()];
        short type = accountCodes2[((ChoiceGroup)form.get(index++)).getSelectedIndex()];
        int password = 0;
        // Only category 3 has an extra text field before the date. Skipping it here would shift
        // the date read onto the wrong item.
        if (category == 3) {
            String cents = ((TextField)form.get(index++)).getString();
            if (cents == null || cents.length() == 0) {
                showAlert(" 输入不能为空！");
                return;
            }
            password = (int)ValueCodec.parseCents(cents);
        }
        CalendarDate entryDate = new CalendarDate(((DateField)form.get(index++)).getDate());
        InvestAccount invest = new InvestAccount();
        String result = invest.deposit(amount, (byte)category, (byte)method, (short)type, password, entryDate, sType);
        showResultAlert(result);
    }

    static void saveAccountEntry() {
        String name = ((TextField)form.get(0)).getString();
        String cents = ((TextField)form.get(1)).getString();
        short type = accountCodes2[((ChoiceGroup)form.get(2)).getSelectedIndex()];
        byte method = typeCodes2[((ChoiceGroup)form.get(3)).getSelectedIndex()];
        byte irrelevant = 0;
        if (cents.length() == 0 || name.length() == 0) {
            showAlert(" 输入不能为空！");
            return;
        }
        int amount = (int)ValueCodec.parseCents(cents);
        if (amount < 0) {
            showAlert(" 金额输入错误！");
            return;
        }
        // On screenType 6 the account id comes from viewState[3]. Otherwise it comes from slot 3
        // of the short[] at the bottom of the view stack.
        InvestAccount invest = RecordListScreen.screenType == 6 ? new InvestAccount(RecordListScreen.viewState[3]) : new InvestAccount(((short[])AppState.viewStack.elementAt(0))[3]);
        if (invest.getAccountType() == 3) {
            String cents2 = ((TextField)form.get(4)).getString();
            if (cents2.length() == 0 || name.length() == 0) {
                showAlert(" 输入不能为空！");
                return;
            }
            // The parsed value is narrowed to a byte before the check. For example, 200 becomes
            // -56 and 256 becomes 0, and both are rejected by the <= 0 test.
            irrelevant = (byte)((int)ValueCodec.parseCents(cents2));
            if (irrelevant <= 0) {
                showAlert(" 密码输入不正确！");
                return;
            }
        }
        String result = invest.update(amount, (byte)irrelevant, (byte)method, (short)type, name);
        showDelayedAlert(result);
    }

    static void queryTotal2() {
        InvestAccount invest = new InvestAccount(RecordListScreen.viewState[3]);
        // Item 0 is skipped. The account choice exists only for ops above 1, so the date's
        // position depends on op.
        int index = 1;
        int op = ((ChoiceGroup)form.get(index++)).getSelectedIndex();
        String cents = ((TextField)form.get(index++)).getString();
        if (cents.length() == 0) {
            showAlert(" 输入不能为空！");
            return;
        }
        int amount = (int)ValueCodec.parseCents(cents);
        short accountIndex = 0;
        if (op > 1) {
            accountIndex = accountCodes2[((ChoiceGroup)form.get(index++)).getSelectedIndex()];
        }
        CalendarDate entryDate = new CalendarDate(((DateField)form.get(index++)).getDate());
        String result = null;
        // Ops 0 and 1 both go to adjust, with the op itself passed as the adjust kind. Any index
        // above 4 leaves result null.
        switch(op) {
            case 0: 
            case 1: {
                result = invest.adjust((short)op, amount, entryDate);
                break;
            }
            case 2: {
                result = invest.redeem(amount, accountIndex, entryDate);
                break;
            }
            case 3: {
                result = invest.buy(amount, accountIndex, entryDate);
                break;
            }
            case 4: {
                result = invest.sell(amount, accountIndex, entryDate);
            }
        }
        showDelayedAlert(result);
    }

    /**
     * Neither date may be after the model's current date, and an equal start and end are accepted.
     */
    static void queryPeriod() {
        int op = ((ChoiceGroup)form.get(0)).getSelectedIndex();
        int start = new CalendarDate(((DateField)form.get(1)).getDate()).toPacked();
        int end = new CalendarDate(((DateField)form.get(2)).getDate()).toPacked();
        if (start > AppState.model.currentDate.toPacked() || end > AppState.model.currentDate.toPacked()) {
            showAlert("不能查询未来日期");
            return;
        }
        if (start > end) {
            showAlert("结束日期必须大于开始日期 ");
            return;
        }
        switch (op) {
            case 0: {
                choiceIds.addElement(new Integer(start));
                choiceIds.addElement(new Integer(end));
                AppState.viewStack.removeAllElements();
                ScreenNavigator.navigate((short)2, (short)3, (short)9);
                break;
            }
            case 1: {
                short type = typeCodes[((ChoiceGroup)form.get(3)).getSelectedIndex()];
                // A type code of 1 takes the actual code from the category choice and 2 takes it
                // from the account choice. Any other value is used as is. collectQueryArgs
                // resolves codes the same way.
                if (type == 1) {
                    type = categoryIds[((ChoiceGroup)form.get(4)).getSelectedIndex()];
                } else if (type == 2) {
                    type = accountCodes[((ChoiceGroup)form.get(5)).getSelectedIndex()];
                }
                // 6-byte index records: subject code, packed date, entry id
                byte[] record = DatabaseBackup.getRecordFromStore("index", 9);
                int i = 0;
                // Index records are 6 bytes each: subject code at offset 0, packed date at offset
                // 2, entry id at offset 4. For example, the record at i = 12 has its date in bytes
                // 14 and 15. This loop skips records dated after end, so it assumes records are
                // stored newest first.
                while (i < record.length && end < ValueCodec.readLong(record, i + 2, 2)) {
                    i += 6;
                }
                long sum = 0L;
                if (i < record.length) {
                    // Scanning stops at the first record older than start, which is only correct
                    // while dates are in descending order. Records after that point are never
                    // read, even if a later one falls in range.
                    while (i < record.length && start <= (int)ValueCodec.readLong(record, i + 2, 2)) {
                        int opCode = (int)ValueCodec.readLong(record, i, 2);
                        if (CbcCipher.belongsToGroup((short)opCode, type)) {
                            int entryId = (int)ValueCodec.readLong(record, i + 4, 2);
                            AuditEntry ref = new AuditEntry((short)entryId);
                            sum += (long)ref.getAmount();
                        }
                        i += 6;
                    }
                }
                // The total is written into the last form item, and the form is shown again in
                // place of a navigation.
                TextField field = (TextField)form.get(form.size() - 1);
                field.setString(ValueCodec.formatCents(sum));
                AppState.display.setCurrent(form);
            }
        }
    }

    /**
     * On a validation failure the method returns before navigating.
     */
    static void collectQueryArgs() {
        CalendarDate date = null;
        int op = ((ChoiceGroup)form.get(0)).getSelectedIndex();
        choiceIds.addElement(new Integer(op));
        switch (op) {
            case 0: {
                int category = typeCodes[((ChoiceGroup)form.get(1)).getSelectedIndex()];
                if (category == 1) {
                    category = categoryIds[((ChoiceGroup)form.get(2)).getSelectedIndex()];
                } else if (category == 2) {
                    category = accountCodes[((ChoiceGroup)form.get(3)).getSelectedIndex()];
                }
                choiceIds.addElement(new Integer(category));
                break;
            }
            case 1: {
                date = new CalendarDate(((DateField)form.get(1)).getDate());
                if (date.toPacked() > AppState.model.currentDate.toPacked()) {
                    showAlert("不能查询未来日期");
                    return;
                }
                choiceIds.addElement(new Integer(date.toPacked()));
                break;
            }
            case 2: {
                CalendarDate begin = new CalendarDate(((DateField)form.get(1)).getDate());
                date = new CalendarDate(((DateField)form.get(2)).getDate());
                if (begin.toPacked() > AppState.model.currentDate.toPacked() || date.toPacked() > AppState.model.currentDate.toPacked()) {
                    showAlert("不能查询未来日期");
                    return;
                }
                if (begin.toPacked() > date.toPacked()) {
                    showAlert("结束日期必须大于开始日期 ");
                    return;
                }
                choiceIds.addElement(new Integer(begin.toPacked()));
                choiceIds.addElement(new Integer(date.toPacked()));
                break;
            }
            case 3: {
                int account = accountCodes2[((ChoiceGroup)form.get(1)).getSelectedIndex()];
                choiceIds.addElement(new Integer(account));
                break;
            }
            case 4: {
                String cents1 = ((TextField)form.get(1)).getString();
                if (cents1 == null || cents1.length() == 0) {
                    showAlert(" 请输入金额！");
                    return;
                }
                int minAmount = (int)ValueCodec.parseCents(cents1);
                String cents2 = ((TextField)form.get(2)).getString();
                if (cents2 == null || cents2.length() == 0) {
                    showAlert(" 请输入金额！");
                    return;
                }
                int maxAmount = (int)ValueCodec.parseCents(cents2);
                // Zero is allowed as a minimum, but the maximum must be positive.
                if (minAmount < 0 || maxAmount <= 0) {
                    showAlert(" 金额输入错误！");
                    return;
                }
                if (minAmount > maxAmount) {
                    showAlert("最小金额不能大于最大金额！");
                    return;
                }
                choiceIds.addElement(new Integer(minAmount));
                choiceIds.addElement(new Integer(maxAmount));
                break;
            }
            case 5: {
                String word = ((TextField)form.get(1)).getString();
                if (word == null || word.length() == 0) {
                    showAlert(" 输入不能为空！");
                    return;
                }
                // Unlike every other case, this one stores a String rather than an Integer, so
                // readers of choiceIds must check the element type.
                choiceIds.addElement(word);
                break;
            }
            case 6: {
                CalendarDate begin = new CalendarDate(((DateField)form.get(1)).getDate());
                date = new CalendarDate(((DateField)form.get(2)).getDate());
                if (begin.toPacked() > AppState.model.currentDate.toPacked() || date.toPacked() > AppState.model.currentDate.toPacked()) {
                    showAlert("不能查询未来日期");
                    return;
                }
                // This range needs begin strictly before end, while case 2 accepts a single-day
                // range.
                if (begin.toPacked() >= date.toPacked()) {
                    showAlert("结束日期必须大于开始日期 ");
                    return;
                }
                int category = typeCodes[((ChoiceGroup)form.get(3)).getSelectedIndex()];
                if (category == 1) {
                    category = categoryIds[((ChoiceGroup)form.get(4)).getSelectedIndex()];
                } else if (category == 2) {
                    category = accountCodes[((ChoiceGroup)form.get(5)).getSelectedIndex()];
                }
                choiceIds.addElement(new Integer(begin.toPacked()));
                choiceIds.addElement(new Integer(date.toPacked()));
                choiceIds.addElement(new Integer(category));
            }
        }
        AppState.viewStack.removeAllElements();
        ScreenNavigator.navigate((short)2, (short)3, (short)8);
    }

    static void saveCashOut() {
        AuditEntry ref = new AuditEntry(RecordListScreen.viewState[3]);
        int index = 0;
        int category = typeCodes[((ChoiceGroup)form.get(index++)).getSelectedIndex()];
        String cents = ((TextField)form.get(index++)).getString();
        int accountId = 0;
        // The account choice is present only when the entry already has an account. Otherwise the
        // remark sits one position earlier.
        if (ref.getAccountId() > 0) {
            accountId = accountCodes2[((ChoiceGroup)form.get(index++)).getSelectedIndex()];
        }
        String remark = ((TextField)form.get(index++)).getString();
        CalendarDate entryDate = new CalendarDate(((DateField)form.get(index++)).getDate());
        if (cents == null || cents.length() == 0) {
            showAlert(" 请输入金额！");
            return;
        }
        int amount = (int)ValueCodec.parseCents(cents);
        if (entryDate.toPacked() > CalendarDate.today().toPacked()) {
            showAlert(" 日期不能大于今天！");
            return;
        }
        // An empty remark becomes a single space before it is stored.
        if (remark == null || remark.length() == 0) {
            remark = " ";
        }
        String result = ref.correct((CalendarDate)entryDate, (short)category, (int)amount, (short)accountId, remark);
        showDelayedAlert(result);
    }

    static void saveCashIn() {
        AuditEntry ref = new AuditEntry(RecordListScreen.viewState[3]);
        // Item 0 is skipped. This form reads the category straight from categoryIds instead of
        // resolving through typeCodes.
        int index = 1;
        int category = categoryIds[((ChoiceGroup)form.get(index++)).getSelectedIndex()];
        String cents = ((TextField)form.get(index++)).getString();
        int accountId = 0;
        if (ref.getAccountId() > 0) {
            accountId = accountCodes2[((ChoiceGroup)form.get(index++)).getSelectedIndex()];
        }
        String remark = ((TextField)form.get(index++)).getString();
        CalendarDate entryDate = new CalendarDate(((DateField)form.get(index++)).getDate());
        if (cents == null || cents.length() == 0) {
            showAlert(" 请输入金额！");
            return;
        }
        int amount = (int)ValueCodec.parseCents(cents);
        if (entryDate.toPacked() > CalendarDate.today().toPacked()) {
            showAlert(" 日期不能大于今天！");
            return;
        }
        if (remark == null || remark.length() == 0) {
            remark = " ";
        }
        String result = ref.update((CalendarDate)entryDate, (short)category, (int)amount, (short)accountId, remark);
        showDelayedAlert(result);
    }

    private static void showAddForm() {
        int index;
        form.setTitle("pos支出记账");
        if (addCommand == null) {
            // Commands are created once and reused. Type 4 is Command.OK and type 3 is
            // Command.CANCEL.
            addCommand = new Command("\u4fdd\u5b58", 4, 0);
        }
        form.addCommand(addCommand);
        if (discardCommand == null) {
            discardCommand = new Command("\u653e\u5f03", 3, 0);
        }
        form.addCommand(discardCommand);
        // Type 4 is ChoiceGroup.POPUP. The handler keeps both groups so that the detail list can
        // follow the subject selection.
        ChoiceGroup subjectGroup = new ChoiceGroup("\u79d1\u76ee", 4);
        ChoiceGroup detailGroup = new ChoiceGroup("", 4);
        FormController.fillMergeSelection(subjectGroup, detailGroup, (short)0);
        choiceHandler.subjectGroup = subjectGroup;
        choiceHandler.detailGroup = detailGroup;
        form.append(subjectGroup);
        form.append(detailGroup);
        // Constraint 5 is TextField.DECIMAL, and the field is pre-filled with message.
        form.append(new TextField("\u91d1\u989d(\u5143)\uff1a", message, 20, 5));
        form.append(new TextField("\u8bf4\u660e\uff1a", "", 80, 0));
        int cents = 0;
        for (index = 0; index < entries.size(); ++index) {
            AuditEntry ref = (AuditEntry)entries.elementAt(index);
            cents += ref.getAmount();
        }
        form.append("\n" + "\u5171" + entries.size() + "\u7b14,\u91d1\u989d\u5408\u8ba1\uff1a" + ValueCodec.formatCents(cents));
    }

    private static void showMessage(String message) {
        // The success literal gets a continue command. Any other message gets a return command.
        Alert alert = new Alert("\u63d0\u793a\u4fe1\u606f", message == "  \u64cd\u4f5c\u6210\u529f\u5b8c\u6210!" ? "\u5df2\u7ecf\u8bb0\u5f55,\u8bf7\u9009\u62e9\u4e0b\u4e00\u6b65\u64cd\u4f5c" : message, null, null);
        if (message == "  \u64cd\u4f5c\u6210\u529f\u5b8c\u6210!") {
            if (continueCommand == null) {
                continueCommand = new Command("\u7ee7\u7eed", 4, 1);
            }
            alert.addCommand(continueCommand);
        } else {
            // Unlike the other commands, this one is created anew on each call.
            addCommand2 = new Command("\u8fd4\u56de", 4, 1);
            alert.addCommand(addCommand2);
        }
        if (deleteCommand == null) {
            deleteCommand = new Command("\u7ed3\u675f\u4fdd\u5b58", 3, 1);
        }
        alert.addCommand(deleteCommand);
        alert.setCommandListener(commandListener);
        // A timeout of -2 is Alert.FOREVER, so the alert stays until a command is chosen.
        alert.setTimeout(-2);
        // Once the alert is dismissed, the form is displayed.
        AppState.display.setCurrent(alert, form);
    }

    private static void showRecordList() {
        // The add and discard commands are swapped for the save-all and return commands before the
        // items are rebuilt.
        form.removeCommand(addCommand);
        form.removeCommand(discardCommand);
        if (cancelCommand == null) {
            cancelCommand = new Command("\u5168\u90e8\u4fdd\u5b58", 3, 5);
        }
        form.addCommand(cancelCommand);
        if (backToListCommand == null) {
            backToListCommand = new Command("\u8fd4\u56de\u8bb0\u5e10", 3, 1);
        }
        form.addCommand(backToListCommand);
        // Clearing all items first leaves only the account choice, the date and the total line.
        form.deleteAll();
        FormController.addProductGroup("\u8d26\u6237");
        FormController.addDateField("\u65e5\u671f", new Date());
        AppState.display.setCurrent(form);
        int cents = 0;
        for (int index = 0; index < entries.size(); ++index) {
            AuditEntry ref = (AuditEntry)entries.elementAt(index);
            cents += ref.getAmount();
        }
        form.append("\n" + "\u5171" + entries.size() + "\u7b14,\u91d1\u989d\u5408\u8ba1\uff1a" + ValueCodec.formatCents(cents));
    }

    /**
     * Items are read from position 1. The amount must be positive and the date not after today.
     */
    static void saveBudgetLimit() {
        int detailCode = categoryIds[((ChoiceGroup)form.get(1)).getSelectedIndex()];
        String cents = ((TextField)form.get(2)).getString();
        int accountCode = accountCodes2[((ChoiceGroup)form.get(3)).getSelectedIndex()];
        String detail = ((TextField)form.get(4)).getString();
        CalendarDate entryDate = new CalendarDate(((DateField)form.get(5)).getDate());
        if (cents.length() == 0) {
            showAlert(" 输入不能为空！");
            return;
        }
        int amount = (int)ValueCodec.parseCents(cents);
        if (amount <= 0) {
            showAlert(" 金额输入错误！");
            return;
        }
        if (entryDate.toPacked() > CalendarDate.today().toPacked()) {
            showAlert(" 日期不能大于今天！");
            return;
        }
        AuditEntry ref = new AuditEntry();
        String result = ref.insert2(entryDate, (short)detailCode, amount, (short)accountCode, detail);
        // This is an identity comparison against the literal. It matches only when insert2 returns
        // that same interned literal, not an equal string built at runtime. showMessage relies on
        // the same rule.
        if (result == "  \u64cd\u4f5c\u6210\u529f\u5b8c\u6210!") {
            int groupIdx;
            int idx;
            int i = detailCode;
            CalendarDate date = entryDate;
            StringBuffer str = new StringBuffer();
            // Index record 6 holds 2-byte subject codes, and km record 2 holds 4-byte limits in
            // the same slot order. For example, slot 3 has its code in bytes 6-7 and its limit in
            // bytes 12-15.
            byte[] index = DatabaseBackup.getRecordFromStore("index", 6);
            byte[] limits = DatabaseBackup.getRecordFromStore("km", 2);
            int target = -1;
            groupIdx = -1;
            short mainCode = CbcCipher.getGroupIndex((short)i);
            // The loop does not break, so the last slot matching the group code wins. A slot
            // matching the exact detail code takes precedence over any group match.
            for (idx = 0; idx < index.length / 2; ++idx) {
                if (ValueCodec.readLong(index, idx << 1, 2) == i) {
                    target = idx;
                    continue;
                }
                if (ValueCodec.readLong(index, idx << 1, 2) != mainCode) continue;
                groupIdx = idx;
            }
            DailySummary count = new DailySummary(date);
            // Here idx is reused to hold the amount the DailySummary for the entry date reports
            // for the code, not a slot index.
            if (target >= 0) {
                idx = count.getValue((short)i);
                int realSpent = (int)ValueCodec.readLong(limits, target << 2, 4);
                // Reaching the limit exactly already selects the over-limit wording. When neither
                // an exact nor a group slot exists, the summary stays empty and the plain result
                // is shown instead.
                if (idx >= realSpent) {
                    str.append("\u79d1\u76ee\uff1a").append(CbcCipher.getMainName((short)i)).append("\n \u8ba1\u5212\u9650\u989d\uff1a").append(ValueCodec.formatCents(realSpent)).append("\n \u672c\u6708\u652f\u51fa(\u8d85\u652f):").append(ValueCodec.formatCents(idx)).append("\n");
                } else {
                    str.append("\u79d1\u76ee\uff1a").append(CbcCipher.getMainName((short)i)).append("\n \u8ba1\u5212\u9650\u989d\uff1a").append(ValueCodec.formatCents(realSpent)).append("\n \u672c\u6708\u5df2\u7ecf\u652f\u51fa:").append(ValueCodec.formatCents(idx)).append("\n");
                }
            } else if (groupIdx >= 0) {
                idx = count.getValue(mainCode);
                int realSpent = (int)ValueCodec.readLong(limits, groupIdx << 2, 4);
                if (idx >= realSpent) {
                    str.append("\u79d1\u76ee\uff1a").append(CbcCipher.getMainName((short)i)).append(" \u8ba1\u5212\u9650\u989d\uff1a").append(ValueCodec.formatCents(realSpent)).append("\n \u672c\u6708\u652f\u51fa(\u8d85\u652f):").append(ValueCodec.formatCents(idx)).append("\n");
                } else {
                    str.append("\u79d1\u76ee\uff1a").append(CbcCipher.getMainName((short)i)).append(" \u8ba1\u5212\u9650\u989d\uff1a").append(ValueCodec.formatCents(realSpent)).append("\n \u672c\u6708\u5df2\u7ecf\u652f\u51fa:").append(ValueCodec.formatCents(idx)).append("\n");
                }
            }
            String summary = str.toString();
            if (summary.length() != 0) {
                FormController.showContinueAlert(summary);
                return;
            }
            FormController.showContinueAlert(result);
        } else {
            FormController.showAlert(result);
        }
    }

}
