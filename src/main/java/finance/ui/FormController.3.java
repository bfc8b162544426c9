package finance.ui;

import finance.controller.ScreenNavigator;
import finance.ledger.Account;
import finance.ledger.CbcCipher;
import finance.ledger.CreditRecordHolder;
import finance.ledger.Dream;
import finance.ledger.InvestProfit;
import finance.ledger.Memo;
import finance.state.AppState;
import finance.util.CalendarDate;
import finance.util.ValueCodec;

import java.util.Date;
import java.util.Vector;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Builds each input form and reads it back on submit. Every handler reads items by their position
 * in the form, so the item order in a builder must match the indices its handler uses.
 */
public final class FormController implements CommandListener {

    static byte mode = 0;
    private static Command okCommand = null;
    private static Command backCommand = null;

    static Vector choiceIds = new Vector();
    /**
     * One shared handler for every form. Each builder rebinds its groups and fields, so it always
     * serves the form built last.
     */
    static EntryForm choiceHandler = new EntryForm();

    /**
     * Parallel lookup tables: entry i is the code behind item i of the matching choice group.
     * Handlers index them with getSelectedIndex, so they must be refilled whenever the group
     * contents change.
     */
    public static short[] typeCodes = null;
    public static short[] categoryIds = null;
    public static short[] accountCodes = null;
    public static short[] accountCodes2 = null;
    static Form form = null;
    static short mode2 = 0;

    /**
     * Initial text for amount fields on several forms.
     */
    public static String message = "";

    /**
     * Item order: 0 report type, 1 date, 2 analysis content, 3 second-level subject.
     * submitExpenseChart reads these positions.
     */
    private static void buildExpenseChartForm() {
        form.setTitle("费用分析图");
        FormController.addOkBackCommands();

        ChoiceGroup group;
        ChoiceGroup contentGroup;
        (group = new ChoiceGroup("报表类型", 4)).append("月报", null);
        group.append("年报", null);
        form.append(group);
        FormController.addDateField("报表时间", new Date());
        (contentGroup = new ChoiceGroup("分析内容", 4)).append("二级支出科目分析", null);
        contentGroup.append("三级支出科目分析", null);
        form.append(contentGroup);
        // The group variable is reused for the subject popup, which becomes item 3.
        FormController.fillTopSubjects(group = new ChoiceGroup("二级科目", 4));
        form.append(group);
    }

    static void submitExpenseChart() {
        Notice.recordType = (byte) ((ChoiceGroup) FormController.form.get(0)).getSelectedIndex();
        // Maps the selected index to a report type: monthly (index 0) becomes 1, yearly (index 1)
        // becomes 2.
        Notice.recordType = Notice.recordType == 0 ? (byte) 1 : 2;
        Notice.recordDate = new CalendarDate(((DateField) FormController.form.get(1)).getDate());
        int selectedIndex;
        // Second-level analysis always uses period 2. Third-level analysis uses the type code of
        // the subject picked in item 3.
        if ((selectedIndex = ((ChoiceGroup) FormController.form.get(2)).getSelectedIndex()) == 0) {
            Notice.recordPeriod = 2;
        } else if (selectedIndex == 1) {
            Notice.recordPeriod = typeCodes[((ChoiceGroup) FormController.form.get(3)).getSelectedIndex()];
        }
        ScreenNavigator.navigate((short) 2, (short) 4, (short) 4);
    }

    private static void buildIncomeChartForm() {
        form.setTitle("收入分析图");
        FormController.addOkBackCommands();
        ChoiceGroup group;
        (group = new ChoiceGroup("报表类型", 4)).append("月报", null);
        group.append("年报", null);
        form.append(group);
        FormController.addDateField("报表时间", new Date());
    }

    static void submitIncomeChart() {
        Notice.recordType = (byte) ((ChoiceGroup) FormController.form.get(0)).getSelectedIndex();
        Notice.recordType = Notice.recordType == 0 ? (byte) 1 : 2;
        Notice.recordDate = new CalendarDate(((DateField) FormController.form.get(1)).getDate());
        ScreenNavigator.navigate((short) 2, (short) 4, (short) 5);
    }

    /**
     * Binding both groups to the shared handler lets a subject change refill the detail group.
     */
    private static void buildCategoryChartForm() {
        form.setTitle("科目分析图");
        FormController.addOkBackCommands();
        ChoiceGroup subjectGroup = new ChoiceGroup("科目", 4);
        ChoiceGroup detailGroup = new ChoiceGroup("", 4);
        FormController.choiceHandler.subjectGroup = subjectGroup;
        FormController.choiceHandler.detailGroup = detailGroup;
        FormController.fillMergeTargets(subjectGroup, detailGroup);
        form.append(subjectGroup);
        form.append(detailGroup);
    }

    static void submitCategoryChart() {
        short code;
        // The subject's type code decides which table the detail index is looked up in. Codes
        // other than 1 and 2 are passed on as they are.
        if ((code = typeCodes[((ChoiceGroup) FormController.form.get(0)).getSelectedIndex()]) == 1) {
            code = categoryIds[((ChoiceGroup) FormController.form.get(1)).getSelectedIndex()];
        } else if (code == 2) {
            code = accountCodes[((ChoiceGroup) FormController.form.get(2)).getSelectedIndex()];
        }

        Notice.recordPeriod = code;
        ScreenNavigator.navigate((short) 2, (short) 4, (short) 7);
    }

    private static void buildAddSavingsForm() {
        form.setTitle("增加储蓄罐");
        FormController.addOkBackCommands();
        // Constraint 5 is DECIMAL, so only a decimal amount can be typed.
        form.append(new TextField("目标金额(元)：", message, 20, 5));
        FormController.addDateField("目标时间", new Date());
        form.append(new TextField("名称：", "", 20, 0));
        form.append(new TextField("说明)：", "", 20, 0));
    }

    static void addSavingsAccount() {
        String amountText = ((TextField) form.get(0)).getString();
        CalendarDate targetDate = new CalendarDate(((DateField) form.get(1)).getDate());
        String name = ((TextField) form.get(2)).getString();
        String description = ((TextField) form.get(3)).getString();
        // Amount and name are required. The description may be empty.
        if (amountText.length() != 0 && name.length() != 0) {
            int amount = (int) ValueCodec.parseCents(amountText);

            String result;
            // The savings goal always starts today. Only the target date comes from the form.
            FormController.showResultAlert(result = new Dream().create(
                    amount, new CalendarDate(new Date()), targetDate, name, description));
        } else {
            FormController.showAlert(" 输入不能为空！");
        }
    }

    private static void buildAddReminderForm() {
        form.setTitle("添加备忘");
        FormController.addOkBackCommands();

        ChoiceGroup typeGroup;
        (typeGroup = new ChoiceGroup("类型", 4)).append("一次性备忘", null);
        typeGroup.append("月度备忘", null);
        typeGroup.append("年度备忘", null);
        form.append(typeGroup);

        DateField dateField;
        (dateField = new DateField("提醒日期", 1)).setDate(new Date());
        form.append(dateField);
        form.append(new TextField("金额：", FormController.message, 80, 5));
        form.append(new TextField("备忘：", "", 80, 0));

        ChoiceGroup autoGroup;
        (autoGroup = new ChoiceGroup("", 2)).append("自动记账", null);
        form.append(autoGroup);

        FormController.addProductGroup("记账帐户:");

        ChoiceGroup detailGroup;
        ChoiceGroup subjectGroup = new ChoiceGroup("科目:", 4);
        detailGroup = new ChoiceGroup("", 4);
        FormController.choiceHandler.subjectGroup = subjectGroup;
        FormController.choiceHandler.detailGroup = detailGroup;
        FormController.fillAllSubjects(subjectGroup);
        form.append(subjectGroup);
        form.append(detailGroup);

        // Changing the selection in code does not notify an item state listener, so the handler is
        // run once by hand for the initial subject.
        FormController.choiceHandler.itemStateChanged(subjectGroup);
    }

    static void addReminder() {
        // memo type codes start at 10
        byte type = (byte) (((ChoiceGroup) FormController.form.get(0)).getSelectedIndex() + 10);
        CalendarDate date = new CalendarDate(((DateField) FormController.form.get(1)).getDate());
        String amountText = ((TextField) FormController.form.get(2)).getString();
        String note = ((TextField) FormController.form.get(3)).getString();
        if (amountText.length() == 0) {
            FormController.showAlert(" 输入不能为空！");
        } else {
            int amount = (int) ValueCodec.parseCents(amountText);
            boolean[] flags = new boolean[1];
            ((ChoiceGroup) FormController.form.get(4)).getSelectedFlags(flags);

            int autoFlag = flags[0] ? 1 : 0;
            // Index into accountCodes2, which belongs to whatever helper built item 5.
            short account = FormController.accountCodes2[((ChoiceGroup) FormController.form.get(5)).getSelectedIndex()];
            short category = categoryIds[((ChoiceGroup) FormController.form.get(7)).getSelectedIndex()];

            String result;
            // The auto-booking checkbox is stored as byte 0 or 1.
            FormController.showResultAlert(result = new Memo().save(date, type, amount, account, category, (byte) autoFlag, note));
        }
    }

    private static void buildEditReminderForm() {
        form.setTitle("修改备忘");
        FormController.addOkBackCommands();
        Memo memo = new Memo(RecordList.selectedRecord[3]);
        ChoiceGroup typeGroup;
        (typeGroup = new ChoiceGroup("类型", 4)).append("一次性备忘", null);
        typeGroup.append("月度备忘", null);
        typeGroup.append("年度备忘", null);
        form.append(typeGroup);
        // Stored types 10, 11 and 12 map back to indices 0, 1 and 2. Any other stored type would
        // fall outside the three entries.
        typeGroup.setSelectedIndex(memo.getType() - 10, true);

        DateField dateField;
        (dateField = new DateField("提醒日期", 1)).setDate(memo.getDate().toDate());
        form.append(dateField);
        form.append(new TextField("金额：", ValueCodec.formatCents(memo.getAmount()), 80, 5));
        form.append(new TextField("备忘：", memo.getNote(), 80, 0));
        ChoiceGroup autoGroup;
        (autoGroup = new ChoiceGroup("", 2)).append("自动记账", null);
        boolean[] flags;
        (flags = new boolean[1])[0] = memo.getFlag() == 1;
        autoGroup.setSelectedFlags(flags);
        form.append(autoGroup);
        // The account item is built by one of two helpers. Both must leave it at position 5 so the
        // submit handlers still find it.
        if (flags[0]) {
            FormController.addNetworkChoice("记账帐户:", memo.getSourceId());
        } else {
            FormController.addProductGroup("记账帐户:");
        }

        ChoiceGroup detailGroup;
        ChoiceGroup subjectGroup = new ChoiceGroup("科目:", 4);
        detailGroup = new ChoiceGroup("", 4);
        FormController.choiceHandler.subjectGroup = subjectGroup;
        FormController.choiceHandler.detailGroup = detailGroup;
        FormController.fillAllSubjects(subjectGroup);
        form.append(subjectGroup);
        form.append(detailGroup);

        FormController.choiceHandler.itemStateChanged(subjectGroup);
        // When auto-booking is on, this restores the saved subject and detail from the memo's
        // period code. If no entry matches, the default selection stays.
        if (flags[0]) {
            short groupCode = CbcCipher.getGroupIndex(memo.getPeriod());
            int index;
            for (index = 0; index < typeCodes.length; ++index) {
                if (typeCodes[index] == groupCode) {
                    subjectGroup.setSelectedIndex(index, true);
                    break;
                }
            }

            // The handler must run again before categoryIds is searched, so the detail list
            // belongs to the subject selected just above.
            FormController.choiceHandler.itemStateChanged(subjectGroup);
            for (index = 0; index < categoryIds.length; ++index) {
                if (categoryIds[index] == memo.getPeriod()) {
                    detailGroup.setSelectedIndex(index, true);
                    break;
                }
            }
        }
    }

    static void updateReminder() {
        byte type = (byte) (((ChoiceGroup) FormController.form.get(0)).getSelectedIndex() + 10);
        CalendarDate date = new CalendarDate(((DateField) FormController.form.get(1)).getDate());
        String amountText = ((TextField) FormController.form.get(2)).getString();
        String note = ((TextField) FormController.form.get(3)).getString();
        if (amountText.length() == 0) {
            FormController.showAlert(" 输入不能为空！");
        } else {
            int amount = (int) ValueCodec.parseCents(amountText);
            boolean[] flags = new boolean[1];
            ((ChoiceGroup) FormController.form.get(4)).getSelectedFlags(flags);

            int autoFlag = flags[0] ? 1 : 0;
            short account = FormController.accountCodes2[((ChoiceGroup) FormController.form.get(5)).getSelectedIndex()];
            short category = categoryIds[((ChoiceGroup) FormController.form.get(7)).getSelectedIndex()];
            String result;
            FormController.showResultAlert(result = new Memo(RecordList.selectedRecord[3]).updateEntry(
                    date, type, amount, account, category, (byte) autoFlag, note));
        }
    }

    private static void buildEditSavingsForm() {
        form.setTitle("修改储蓄罐");
        FormController.addOkBackCommands();
        // The element at index 3 of the first view-stack entry is narrowed to a byte. Values above
        // 127 wrap to negative.
        Dream dream = new Dream((byte) ((short[]) AppState.viewStack.elementAt(0))[3]);
        form.append(new TextField("名称：", dream.getTitle(), 20, 0));
        form.append(new TextField("目标金额(元)：", ValueCodec.formatCents(dream.getTotal()), 20, 5));

        DateField dateField;
        (dateField = new DateField("目标时间", 1)).setDate(dream.getStartAccount().toDate());
        form.append(dateField);
        (dateField = new DateField("目标时间", 1)).setDate(dream.getEndAccount().toDate());
        form.append(dateField);
        form.append(new TextField("说明)：", "", 20, 0));
    }

    static void updateSavingsAccount() {
        String name = ((TextField) form.get(0)).getString();
        String amountText = ((TextField) form.get(1)).getString();
        CalendarDate startDate = new CalendarDate(((DateField) form.get(2)).getDate());
        CalendarDate endDate = new CalendarDate(((DateField) form.get(3)).getDate());
        String description = ((TextField) form.get(4)).getString();
        // Name and amount are required. Neither date is checked against the other.
        if (amountText.length() != 0 && name.length() != 0) {
            int amount = (int) ValueCodec.parseCents(amountText);
            String result;
            FormController.showResultAlert(result = new Dream((byte) ((short[]) AppState.viewStack.elementAt(0))[3]).update(
                    amount, startDate, endDate, name, description));
        } else {
            FormController.showAlert(" 输入不能为空！");
        }
    }

    static void removeSavingsAccount() {
        short code = accountCodes2[((ChoiceGroup) form.get(0)).getSelectedIndex()];
        String result;
        FormController.showResultAlert(result = new Dream((byte) ((short[]) AppState.viewStack.elementAt(0))[3]).addCode(code));
    }

    private static void buildRemoveDepositForm() {
        form.setTitle("移除存款");
        FormController.addOkBackCommands();
        Account account = new Account(RecordList.selectedRecord[3]);
        form.append(new StringBuffer().append("帐户名称：").append(account.getNote()).toString());
        // The account type is used directly as an index into typeNames.
        form.append(new StringBuffer().append("\n储种：").append(Account.typeNames[account.getType()]).toString());
        form.append(new StringBuffer().append("\n余额：").append(ValueCodec.formatCents(account.getBalance())).toString());
    }

    static void calculateSavingsInfo() {
        String result;
        FormController.showResultAlert(result = new Dream((byte) ((short[]) AppState.viewStack.elementAt(0))[3]).removeIfEmpty(RecordList.selectedRecord[3]));
    }

    private static void buildTaxForm() {
        form.setTitle("所得税计算");
        FormController.addOkBackCommands();

        TextField incomeField = new TextField("收入金额(元)：", message, 20, 5);
        // Default threshold text is 2000 yuan. It is parsed in cents like the income.
        TextField thresholdField = new TextField("起征点(元)：", "2000", 20, 5);
        TextField taxField = new TextField("所得税(元)：", "", 40, 0);
        form.append(incomeField);
        form.append(thresholdField);
        form.append(taxField);
    }

    static void calculateTax() {
        String incomeText = ((TextField) form.get(0)).getString();
        String thresholdText = ((TextField) form.get(1)).getString();
        TextField taxField = (TextField) form.get(2);
        if (incomeText.length() != 0 && thresholdText.length() != 0) {
            int amount = (int) ValueCodec.parseCents(incomeText);
            int threshold = (int) ValueCodec.parseCents(thresholdText);
            // The computed tax replaces the income value and is shown in item 2.
            amount = Account.calcTax(amount, threshold);
            taxField.setString(ValueCodec.formatCents(amount));
        } else {
            FormController.showAlert(" 输入不能为空！");
        }
    }

    private static void buildInterestForm() {
        form.setTitle("利息计算");
        FormController.addOkBackCommands();
        ChoiceGroup termGroup = new ChoiceGroup("存期：", 4);

        // Nine terms, type indices 2 to 10. Selection index i maps back to type i + 2, so index 0
        // gives type 2 and index 8 gives type 10.
        for (int index = 2; index <= 10; ++index) {
            termGroup.append(Account.typeNames[index], null);
        }

        TextField amountField = new TextField("金额(元)：", FormController.message, 20, 5);
        TextField rateField = new TextField("利率(%)：", FormController.message, 20, 5);
        TextField interestField = new TextField("利息(元)：", "", 20, 5);
        FormController.choiceHandler.termKindGroup = termGroup;
        FormController.choiceHandler.rateField = rateField;
        FormController.choiceHandler.amountField = amountField;
        // Runs the handler for the initial term, so the rate field reflects it before any user
        // change.
        FormController.choiceHandler.itemStateChanged(termGroup);
        form.append(termGroup);
        form.append(amountField);
        form.append(rateField);
        form.append(interestField);
    }

    static void calculateInterest() {
        // the term list starts at type index 2
        int term = ((ChoiceGroup) form.get(0)).getSelectedIndex() + 2;
        String amountText = ((TextField) form.get(1)).getString();
        String rateText = ((TextField) form.get(2)).getString();
        TextField interestField = (TextField) form.get(3);
        if (amountText.length() != 0 && rateText.length() != 0) {
            int amount = (int) ValueCodec.parseCents(amountText);
            int rate = (int) ValueCodec.parseCents(rateText);
            // Negative amounts or rates are refused. Zero is accepted.
            if (amount >= 0 && rate >= 0) {
                amount = Account.calcInterest((byte) term, amount, rate);
                interestField.setString(ValueCodec.formatCents(amount));
            } else {
                FormController.showAlert("输入错误!");
            }
        } else {
            FormController.showAlert(" 输入不能为空！");
        }
    }

    private static void buildMortgageForm() {
        form.setTitle("房贷计算器");
        FormController.addOkBackCommands();

        ChoiceGroup methodGroup;
        (methodGroup = new ChoiceGroup("按揭方式：", 4)).append("等额本息", null);
        methodGroup.append("等额本金", null);
        form.append(methodGroup);
        form.append(new TextField("贷款总额(元)：", message, 20, 5));
        // The rate is parsed with parseRate, not parseCents, so its scale differs from the amount
        // fields.
        form.append(new TextField("贷款利率(%)：", "6.000", 20, 5));
        // Constraint 2 is NUMERIC, so these two fields hold whole numbers for Integer.parseInt.
        form.append(new TextField("还款期限(月)：", "", 20, 2));
        form.append(new TextField("第几期：", "1", 20, 2));
        form.append(new TextField("还款金额(元)：", "", 20, 5));
        form.append(new TextField("应还利息总额：", "", 20, 5));
    }

    static void calculateMortgage() {
        int method = ((ChoiceGroup) form.get(0)).getSelectedIndex();
        String amountText = ((TextField) form.get(1)).getString();
        String rateText = ((TextField) form.get(2)).getString();
        String monthsText = ((TextField) form.get(3)).getString();
        String periodText = ((TextField) form.get(4)).getString();
        TextField paymentField = (TextField) form.get(5);
        TextField interestField = (TextField) form.get(6);
        if (amountText.length() != 0 && rateText.length() != 0 && monthsText.length() != 0) {
            int amount = (int) ValueCodec.parseCents(amountText);
            int rate = (int) ValueCodec.parseRate(rateText);
            int months = Integer.parseInt(monthsText);
            int period = 0;
            // An empty period field counts as period 0.
            if (periodText.length() > 0) {
                period = Integer.parseInt(periodText);
            }

            // The term must be at least one month. Period 0 is allowed.
            if (amount >= 0 && rate >= 0 && months > 0 && period >= 0) {
                int payment;
                int totalInterest;
                // index 0: equal installments, otherwise equal principal
                if (method == 0) {
                    // The equal-installment payment is the same every month, so the period number
                    // is only used by the equal-principal branch.
                    payment = CreditRecordHolder.computeAnnuity((long) amount, (long) rate, months);
                    totalInterest = CreditRecordHolder.computeInstallment(amount, rate, months);
                } else {
                    payment = CreditRecordHolder.computeInterest(amount, rate, months, period);
                    totalInterest = CreditRecordHolder.computeBalance(amount, rate, months);
                }

                paymentField.setString(ValueCodec.formatCents(payment));
                interestField.setString(ValueCodec.formatCents(totalInterest));
            } else {
                FormController.showAlert("输入错误!");
            }
        } else {
            FormController.showAlert(" 输入不能为空！");
        }
    }

    private static void buildYieldForm() {
        form.setTitle("收益率计算");
        FormController.addOkBackCommands();
        form.append(new TextField("总投入：", message, 20, 5));
        form.append(new TextField("总收入：", message, 20, 5));
        DateField dateField;
        (dateField = new DateField("投入时间：", 1)).setDate(new Date());
        form.append(dateField);
        (dateField = new DateField("变现时间：", 1)).setDate(new Date());
        form.append(dateField);
        form.append(new TextField("收益率(%)：", "", 20, 5));
        form.append(new TextField("年化收益率(%)：", "", 20, 5));
    }

    static void calculateYield() {
        String investText = ((TextField) FormController.form.get(0)).getString();
        String returnText = ((TextField) FormController.form.get(1)).getString();
        CalendarDate investDate = new CalendarDate(((DateField) FormController.form.get(2)).getDate());
        CalendarDate cashDate = new CalendarDate(((DateField) FormController.form.get(3)).getDate());
        TextField rateField = (TextField) FormController.form.get(4);
        TextField annualField = (TextField) FormController.form.get(5);
        // The investment date must be strictly earlier. A same-day sale is refused, so the holding
        // period is always at least one day.
        if (investDate.toPacked() >= cashDate.toPacked()) {
            FormController.showAlert("买入日期必须小于卖出日起！");
        } else if (investText.length() != 0 && returnText.length() != 0) {
            int invested = (int) ValueCodec.parseCents(investText);
            int returned = (int) ValueCodec.parseCents(returnText);
            // The yield is relative to the amount invested, so zero invested is refused. A return
            // of 0 (total loss) is allowed.
            if (invested > 0 && returned >= 0) {
                int rate = InvestProfit.diffRounded(invested, returned);
                int annualRate = InvestProfit.rateDiff(invested, returned, investDate, cashDate);
                // Both rates are shown with the two-decimal cents format.
                rateField.setString(ValueCodec.formatCents(rate));
                annualField.setString(ValueCodec.formatCents(annualRate));
            } else {
                FormController.showAlert("输入错误!");
            }
        } else {
            FormController.showAlert(" 输入不能为空！");
        }
    }

    private static void buildFeeForm() {
        form.setTitle("费率计算器");
        FormController.addOkBackCommands();
        form.append("还没有实现!");
    }

    private static void buildBudgetForm() {
        form.setTitle("增加预算");
        FormController.addOkBackCommands();

        ChoiceGroup group;
        (group = new ChoiceGroup("预算周期", 4)).append("月度预算", null);
        group.append("年度预算", null);
        form.append(group);
        FormController.addDateField("对应年月", new Date());
        (group = new ChoiceGroup("", 2)).append("同时生成月度预算", null);
        form.append(group);
    }
}
