package finance.ui;

import finance.app.AppState;
import finance.ledger.Account;
import finance.ledger.AssetRecord;
import finance.ledger.AuditEntry;
import finance.ledger.BondAccount;
import finance.ledger.CbcCipher;
import finance.ledger.InsurancePolicy;
import finance.ledger.InvestAccount;
import finance.ledger.LicenseSettings;
import finance.util.DateStamp;
import finance.util.IndexDatastore;
import finance.util.ValueCodec;

import java.util.Date;
import java.util.Vector;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

/**
 * Builds the data-entry forms. Its static fields hold the shared form, its commands and the choice
 * state for the form that is currently open.
 */
public final class FormController implements CommandListener {

    static byte mode = 0;
    static Command confirmCommand = null;

    // 通用按钮
    private static Command backCommand = null;

    private static Command cancelCommand = null;
    private static Command backToListCommand = null;

    private static Command addCommand2 = null;

    static Vector entries = new Vector();

    static Vector choiceIds = new Vector();
    static EntryForm choiceHandler = new EntryForm();

    public static short[] typeCodes = null;

    public static short[] categoryIds = null;

    public static short[] accountCodes2 = null;

    static Form form = null;

    static short mode2 = 0;

    public static String message = "";

    /**
     * Builds the form for the current mode2 code, then makes it the current screen. form must
     * already exist, because every branch calls methods on it. Items are only appended here and
     * nothing removes earlier ones, so form should arrive empty.
     */
    public static void showForm() {
        mode = 0;

        // The scrolling ticker is added only when a model exists and its settings slot
        // LicenseSettings.VALUE_TEN holds 0.
        if (AppState.model != null && AppState.model.settingsData[LicenseSettings.VALUE_TEN] == 0) {
            form.setTicker(new Ticker(AppState.getSiteName())); // 增加滚动的文字
        }

        String info;
        // 备份和转Excel需先检查注册结果，结果与成功提示为同一字符串时才继续
        if ((mode2 == 3007 || mode2 == 3009)
                && (info = AppState.getInfo()) != "  操作成功完成!") {
            // On this path the form shows only the returned text with a back command. No OK
            // command is added, so the backup or export cannot go on from here.
            String lastString = info;

            form.setTitle("注册提示");
            // 显示处理结果
            if (backCommand == null) {
                backCommand = new Command("返回", Command.CANCEL, 1);
            }
            form.addCommand(backCommand);
            form.append(lastString);

        } else
            switch (mode2) {
                // Each pair of codes, such as 1 and 3000, opens the same form. Changing one label
                // in a pair changes both entry points.
                case 1: // 支出记账
                case 3000: {
                    form.setTitle("支出记账");

                    addOkBackCommands();

                    ChoiceGroup subjects = new ChoiceGroup("科目",
                            Choice.POPUP);
                    ChoiceGroup detail = new ChoiceGroup("", Choice.POPUP);

                    // 0 is passed here for a new entry. The edit form passes the stored subject
                    // code in this position instead.
                    fillMergeSelection(subjects, detail, (short) 0);

                    // 设置事件处理对象
                    choiceHandler.subjectGroup = subjects;
                    choiceHandler.detailGroup = detail;

                    form.append(subjects);
                    form.append(detail);

                    // Every amount field starts with the shared static message text. Whatever
                    // message holds at this point appears pre-filled in all such fields.
                    form.append(new TextField("金额(元)：", message, 20, TextField.DECIMAL));

                    addProductGroup("账户");

                    form.append(new TextField("说明：", "", 80, TextField.ANY));

                    addDateField("日期", new Date());

                    break;
                }
                case 2: // 收入记账
                case 3001: {
                    form.setTitle("收入记账");

                    addOkBackCommands();

                    ChoiceGroup subjects;
                    fillSubjectsSelect(subjects = new ChoiceGroup("科目", Choice.POPUP), (short) 0);
                    form.append(subjects);
                    form.append(new TextField("金额(元)：", message, 20, TextField.DECIMAL));

                    addProductGroup("账户");

                    form.append(new TextField("说明：", "", 80, TextField.ANY));

                    addDateField("日期", new Date());

                    break;
                }
                case 3:
                case 3002: {
                    showAddForm();
                    break;
                }
                case 4: { // 查询流水
                    form.setTitle("查询流水");

                    addOkBackCommands();

                    ChoiceGroup filterType;
                    (filterType = new ChoiceGroup("查询方式", Choice.POPUP)).append("按科目", null);
                    filterType.append("按日期", null);
                    filterType.append("按时间段", null);
                    filterType.append("按支付账户", null);
                    filterType.append("按金额", null);
                    filterType.append("按说明", null);
                    filterType.append("按时间+科目", null);

                    ChoiceGroup subjects = new ChoiceGroup("科目", Choice.POPUP);
                    ChoiceGroup detail = new ChoiceGroup("", Choice.POPUP);

                    // 设置事件处理对象
                    choiceHandler.subjectGroup = subjects;
                    choiceHandler.detailGroup = detail;

                    fillMergeTargets(subjects, detail);

                    form.append(filterType);
                    form.append(subjects);
                    form.append(detail);

                    // 清空选择对象
                    choiceIds.removeAllElements();

                    choiceHandler.filterGroup = filterType;

                    break;
                }
                case 5: // 统计
                {
                    form.setTitle("科目统计");

                    addOkBackCommands();

                    ChoiceGroup statType;
                    (statType = new ChoiceGroup("统计方式", Choice.POPUP)).append("统计全部科目", null);
                    statType.append("统计单个科目", null);

                    form.append(statType);
                    choiceHandler.statModeGroup = statType;

                    // 时间段
                    DateStamp startDate;
                    (startDate = DateStamp.today()).setDay((byte) 1);

                    DateField startD = new DateField("开始日期", DateField.DATE);
                    startD.setDate(startDate.toDate());

                    DateField endD = new DateField("截止日期", DateField.DATE);
                    endD.setDate(new Date());

                    form.append(startD);
                    form.append(endD);
                    // 清空科目选择对象
                    choiceIds.removeAllElements();

                    break;
                }
                case 8: // 设置帐户
                case 9: {
                    if (mode2 == 10) {
                        form.setTitle("新增账户");
                    } else if (mode2 == 11) {
                        form.setTitle("登记账户");
                    }

                    addOkBackCommands();

                    ChoiceGroup accountTypeGroup = createUnitGroup("帐户类型");
                    choiceHandler.accountTypeGroup = accountTypeGroup;
                    // LCDUI calls itemStateChanged only on user changes, not on programmatic ones.
                    // It is called directly here so the fields that depend on the initial account
                    // type are built before the form is first shown.
                    choiceHandler.itemStateChanged(accountTypeGroup);

                    break;
                }
                case 10: // 新增借贷
                case 11: // 登记借贷
                {
                    if (mode2 == 10) {
                        form.setTitle("新增借贷");
                    } else if (mode2 == 11) {
                        form.setTitle("登记借贷");
                    }

                    addOkBackCommands();

                    choiceHandler.loanKindGroup = createCategoryGroup("借贷类型");

                    // 文本框：金额、利率
                    form.append(new TextField("金额(元)：", message, 20, TextField.DECIMAL));
                    form.append(new TextField("利率(%)：", message, 20, TextField.DECIMAL));

                    // 文本框：名称
                    form.append(new TextField("名称：", "", 20, TextField.ANY));

                    // 仅新增借贷时选择账户
                    if (mode2 == 10) {
                        addProductGroup("帐户");
                    }

                    // 文本框：备注；日期
                    form.append(new TextField("备注：", "", 40, TextField.ANY));
                    addDateField("日期", new Date());

                    break;
                }
                case 12: // 新建投资账户
                {
                    form.setTitle("投资帐户");
                    addOkBackCommands();

                    choiceHandler.custodyGroup = createAccountGroup("投资品种", 0);

                    form.append(new TextField("简称：", "", 8, TextField.ANY));
                    addSelectableGroup(3, "证券公司", 0); // 3 证券公司
                    addProductGroup("存管账户");
                    form.append(new TextField("手续费率(%)：", "0.10", 20, TextField.DECIMAL));
                    addDateField("开户日期", new Date());
                    break;
                }
                case 13: // 购买保险
                {
                    form.setTitle("新投保");
                    addOkBackCommands();

                    form.append(new TextField("名称：", "", 16, TextField.ANY));
                    ChoiceGroup planSave;
                    (planSave = new ChoiceGroup("类型", Choice.POPUP)).append("消费型", null);
                    planSave.append("储蓄型", null);
                    form.append(planSave);
                    choiceHandler.planModeGroup = planSave;

                    form.append(new TextField("保费：", message, 20, TextField.DECIMAL));
                    form.append(new TextField("保额：", message, 20, TextField.DECIMAL));

                    addPeriodGroup(0);
                    addSelectableGroup(1, "保险公司", 0);
                    addProductGroup("付款账户");
                    form.append(new TextField("备注：", "", 40, TextField.ANY));
                    addDateField("投保日期", new Date());
                    form.append("储蓄型保险指具有现金价值的储蓄或投资型保单。消费型不具有现金价值，保费直接记入支出。");

                    break;
                }
                case 14: // 登记保单
                {
                    form.setTitle("登记保险");
                    addOkBackCommands();

                    form.append(new TextField("名称：", "", 16, TextField.ANY));
                    ChoiceGroup planSave;
                    (planSave = new ChoiceGroup("类型", Choice.POPUP)).append("消费型", null);
                    planSave.append("储蓄型", null);
                    form.append(planSave);
                    choiceHandler.planModeGroup = planSave;

                    // Unlike the new-policy form, the premium here starts empty instead of using
                    // message.
                    form.append(new TextField("保费：", "", 20, TextField.DECIMAL));
                    form.append(new TextField("保额：", message, 20, TextField.DECIMAL));

                    addPeriodGroup(0);
                    addSelectableGroup(1, "保险公司", 0);
                    form.append(new TextField("备注：", "", 40, TextField.ANY));
                    addDateField("投保日期", new Date());
                    form.append("储蓄型保险指具有现金价值的储蓄或投资型保单。消费型不具有现金价值，保费直接记入支出。");

                    break;
                }
                case 15: {
                    showAddTrip();
                    break;
                }
                case 16: {
                    showTripMenu();
                    break;
                }
                case 21: // 购买债券
                {
                    form.setTitle("购买债券");
                    addOkBackCommands();

                    form.append(new TextField("票面价值：", message, 20, TextField.DECIMAL));
                    form.append(new TextField("金额(元)：", message, 20, TextField.DECIMAL));

                    form.append(new TextField("利率(%)：", message, 20, TextField.DECIMAL));
                    form.append(new TextField("期限(月)：", "", 20, TextField.NUMERIC));

                    addIndexGroup("选择银行/券商", 0); // 券商
                    // 资金账户
                    addProductGroup("支付账户");

                    form.append(new TextField("名称：", "", 20, TextField.ANY));
                    form.append(new TextField("备注：", "", 80, TextField.ANY));

                    addDateField("购买日期", new Date());

                    break;
                }
                case 22: // 登记债券
                {
                    form.setTitle("登记债券");
                    addOkBackCommands();

                    form.append(new TextField("票面价值：", message, 20, TextField.DECIMAL));
                    form.append(new TextField("金额(元)：", message, 20, TextField.DECIMAL));

                    form.append(new TextField("已支付利息：", message, 20, TextField.DECIMAL));

                    form.append(new TextField("利率(%)：", message, 20, TextField.DECIMAL));
                    form.append(new TextField("期限(月)：", "", 20, TextField.NUMERIC));

                    // 券商
                    addIndexGroup("选择银行/券商", 0);

                    form.append(new TextField("名称：", "", 20, TextField.ANY));
                    form.append(new TextField("备注：", "", 80, TextField.ANY));

                    addDateField("购买日期", new Date());

                    break;
                }
                case 23: // 申购基金
                {
                    form.setTitle("申购基金");

                    addOkBackCommands();

                    // 基金代码
                    form.append(new TextField("基金代码：", "", 20, TextField.NUMERIC));
                    form.append(new TextField("名称：", "", 20, TextField.ANY));
                    form.append(new TextField("申购价格：", message, 20, TextField.DECIMAL));
                    form.append(new TextField("份额：", message, 20, TextField.DECIMAL));
                    form.append(new TextField("金额(元)：", message, 20, TextField.DECIMAL));

                    // 基金公司
                    addSelectableGroup(2, "基金公司", 0);

                    // 资金账户
                    addProductGroup("支付账户");

                    form.append(new TextField("备注：", "", 80, TextField.ANY));

                    addDateField("购买日期", new Date());

                    break;
                }
                case 24: // 登记基金
                {
                    form.setTitle("登记基金");

                    addOkBackCommands();

                    // 基金代码
                    form.append(new TextField("基金代码：", "", 20, TextField.NUMERIC));
                    form.append(new TextField("名称：", "", 20, TextField.ANY));
                    form.append(new TextField("买入净值：", message, 20, TextField.DECIMAL));
                    form.append(new TextField("份额：", message, 20, TextField.DECIMAL));
                    form.append(new TextField("买入金额(元)：", message, 20, TextField.DECIMAL));

                    // 基金公司
                    addSelectableGroup(2, "基金公司", 0);

                    // 资金账户
                    addProductGroup("资金帐户");

                    form.append(new TextField("备注：", "", 80, TextField.ANY));

                    addDateField("购买日期", new Date());

                    break;
                }
                case 25: {
                    showBuyStock();
                    break;
                }
                case 26: {
                    showRecordStock();
                    break;
                }
                case 27: { // 资金业务
                    form.setTitle("资金业务");

                    addOkBackCommands();

                    // 资金账户
                    InvestAccount custodyAccount = new InvestAccount(
                            ((short[]) AppState.viewStack.elementAt(0))[3]);

                    ChoiceGroup fundSell;
                    (fundSell = new ChoiceGroup("证券业务", Choice.POPUP)).append("资金转入", null);
                    fundSell.append("资金转出", null);
                    fundSell.append("计息", null);

                    form.append("账户：" + custodyAccount.getName());
                    form.append(fundSell);
                    form.append(new TextField("金额(元)：", message, 20, TextField.DECIMAL));
                    addSelectedProductGroup("存管账户", custodyAccount.getPeriod());
                    addDateField("日期", new Date());

                    choiceHandler.fundSellGroup = fundSell;
                    // Index 1 is the business choice, because the account name string was appended
                    // first at index 0. Inserting an item ahead of it moves the focus onto the
                    // wrong item.
                    AppState.display.setCurrentItem(form.get(1)); // 焦点定位于第二项

                    break;
                }
                case 29: {
                    showNewBudget();
                    break;
                }
                case 30: {
                    showBudget();
                    break;
                }
                case 31: // 新建投资账户
                {
                    form.setTitle("投资帐户");

                    addOkBackCommands();

                    choiceHandler.custodyGroup = createAccountGroup("投资品种",
                            0);

                    form.append(new TextField("简称：", "", 8, TextField.ANY));
                    form.append(new TextField("资金余额：", message, 20, TextField.DECIMAL));

                    addSelectableGroup(3, "证券公司", 0); // 3 证券公司

                    // 资金账户
                    addProductGroup("存管账户");

                    form.append(new TextField("手续费率(%)：", "0.10", 20, TextField.DECIMAL));

                    addDateField("开户日期", new Date());

                    break;
                }
                case 32: {
                    buildAddSavingsForm();
                    break;
                }
                case 33: // 增加存款
                {
                    form.setTitle("增加存款");

                    addOkBackCommands();

                    addProductGroup("存款账户");

                    break;
                }
                case 34: {
                    buildRemoveDepositForm();
                    break;
                }
                case 36: {
                    showRealtimeQuotes();
                    break;
                }
                case 37: {
                    buildAddReminderForm();
                    break;
                }
                case 39: // 登记资产
                case 40: { // 资产购置
                    addOkBackCommands();

                    if (mode2 == 40) {
                        form.setTitle("资产购置");
                    } else if (mode2 == 39) {
                        form.setTitle("登记资产");
                    }

                    form.append(new TextField("名称：", "", 20, TextField.ANY));
                    form.append(new TextField("金额(元)：", message, 20, TextField.DECIMAL));

                    if (mode2 == 40) {
                        addProductGroup("支付帐户");
                    }

                    form.append(new TextField("备注：", "", 40, TextField.ANY));

                    addDateField("日期", new Date());

                    break;
                }
                case 41: {
                    buildMoveSubject();
                    break;
                }
                case 42: {
                    showDeleteBudget();
                    break;
                }
                case 43: {
                    showMergeForm();
                    break;
                }
                case 206: {
                    buildAddSubject();
                    break;
                }
                case 207: {
                    buildEditSubject();
                    break;
                }
                case 208: {
                    buildDeleteSubject();
                    break;
                }
                case 209: {
                    buildAddMonitor();
                    break;
                }
                case 210: {
                    buildEditPlan();
                    break;
                }
                case 211: {
                    buildDeletePlan();
                    break;
                }
                case 212: {
                    buildAddInvestment();
                    break;
                }
                case 213: {
                    buildEditInvestment();
                    break;
                }
                case 214: {
                    buildDeleteInvestment();
                    break;
                }
                case 215: {
                    buildAddCategory();
                    break;
                }
                case 216: {
                    buildEditCategory();
                    break;
                }
                case 217: {
                    buildDeleteCategory();
                    break;
                }
                case 218: {
                    showAddInstitutionForm();
                    break;
                }
                case 221: {
                    buildEditForm();
                    break;
                }

                case 229: {
                    showTestForm();
                    break;
                }

                case 1000: {
                    form.setTitle("活期业务");

                    addOkBackCommands();

                    ChoiceGroup depositType;
                    (depositType = new ChoiceGroup("活期业务", Choice.POPUP)).append("取钱", null);
                    depositType.append("存钱", null);
                    depositType.append("转帐", null);
                    depositType.append("计息", null);
                    depositType.append("银行卡费", null);

                    // The account id comes from index record 11. It is read at viewState[3] + 1
                    // with width 2 and narrowed to short. The same lookup is repeated in every
                    // account-business case below, so a change to that record layout must be made
                    // in each of them.
                    Account currentAcct = new Account((short) ValueCodec.readLong(
                            IndexDatastore.getRecordFromStore("index", 11),
                            RecordListScreen.viewState[3] + 1, 2));

                    form.append("账户：" + currentAcct.getNote());
                    form.append(depositType);
                    form.append(new TextField("金额：", message, 20, TextField.DECIMAL));
                    addDateField("日期", new Date());

                    choiceHandler.chargeTypeGroup = depositType;

                    // 定位于第二项
                    AppState.display.setCurrentItem(form.get(1));

                    break;
                }

                case 1005: // 设置余额
                {
                    form.setTitle("设置余额");

                    addOkBackCommands();

                    Account current = new Account((short) ValueCodec.readLong(
                            IndexDatastore.getRecordFromStore("index", 11),
                            RecordListScreen.viewState[3] + 1, 2));

                    form.append("账户：" + current.getNote());
                    form.append(new TextField("余额：", ValueCodec.formatCents(current.getBalance()), 20, TextField.DECIMAL));

                    // 定位于第二项
                    AppState.display.setCurrentItem(form.get(1));
                    break;
                }

                case 1007: {
                    showEditAccountForm();
                    break;
                }
                case 1008: // 定期业务
                {
                    form.setTitle("定期业务");

                    addOkBackCommands();

                    ChoiceGroup depositService;
                    (depositService = new ChoiceGroup("定期业务", Choice.POPUP)).append("到期支取", null);
                    depositService.append("转存", null);
                    depositService.append("提前支取", null);

                    Account currentAcct = new Account((short) ValueCodec.readLong(
                            IndexDatastore.getRecordFromStore("index", 11),
                            RecordListScreen.viewState[3] + 1, 2));

                    form.append("名称：" + currentAcct.getNote() + "  存期："
                            + Account.typeNames[currentAcct.getType()]);
                    form.append(depositService);
                    form.append("\n" + "金额："
                            + ValueCodec.formatCents(currentAcct.getBalance()));
                    form.append(new TextField("利息：", ValueCodec.formatCents(
                            currentAcct.calcFee()), 20, TextField.DECIMAL));
                    addProductGroup("转入账户");
                    // The default date is the account's maturity date rather than today. This
                    // matches the maturity withdrawal that is listed first.
                    addDateField("日期", currentAcct.getMaturityDate().toDate());

                    // 添加事件处理对象
                    choiceHandler.transferGroup = depositService;
                    AppState.display.setCurrentItem(form.get(1)); // 定位于第二项

                    break;
                }

                case 1010: // 社保充值
                {
                    form.setTitle("社保充值");

                    addOkBackCommands();

                    Account currentAcct = new Account((short) ValueCodec.readLong(
                            IndexDatastore.getRecordFromStore("index", 11),
                            RecordListScreen.viewState[3] + 1, 2));

                    form.append("名称：" + currentAcct.getNote());
                    form.append(new TextField("充值金额：", message, 20, TextField.DECIMAL));

                    addDateField("日期", new Date());

                    // 定位于第二项
                    AppState.display.setCurrentItem(form.get(1));

                    break;
                }
                case 1011: // 信用卡业务
                {
                    form.setTitle("信用卡业务");

                    addOkBackCommands();

                    ChoiceGroup cardType;
                    (cardType = new ChoiceGroup("信用卡业务", Choice.POPUP)).append("还款", null);
                    cardType.append("取现", null);
                    cardType.append("罚息", null);
                    cardType.append("信用卡费", null);

                    Account currentAcct = new Account((short) ValueCodec.readLong(
                            IndexDatastore.getRecordFromStore("index", 11),
                            RecordListScreen.viewState[3] + 1, 2));

                    form.append("名称：" + currentAcct.getNote() + " "
                            + currentAcct.getStatusText());
                    form.append(cardType);
                    // The pending value is negated for display. A negative pending balance is
                    // therefore offered as a positive repayment amount.
                    form.append(new TextField("还款金额：", ValueCodec.formatCents(-currentAcct.getPending()),
                            20, TextField.DECIMAL));
                    addSelectedProductGroup("还款账户", currentAcct.getRepayAccountId());

                    addDateField("日期", new Date());

                    // 添加事件处理对象
                    choiceHandler.repayGroup = cardType;
                    AppState.display.setCurrentItem(form.get(1)); // 定位于第二项

                    break;
                }
                case 1012: // 账户充值
                {
                    form.setTitle("账户充值");

                    addOkBackCommands();

                    Account currentAcct = new Account((short) ValueCodec.readLong(
                            IndexDatastore.getRecordFromStore("index", 11),
                            RecordListScreen.viewState[3] + 1, 2));

                    form.append("名称：" + currentAcct.getNote());
                    form.append(new TextField("充值金额：", message,
                            20, TextField.DECIMAL));
                    addProductGroup("账户");

                    addDateField("日期", new Date());

                    // 定位于第二项
                    AppState.display.setCurrentItem(form.get(1));

                    break;
                }
                case 1013: // 账户转账
                {
                    form.setTitle("转账操作");

                    addOkBackCommands();

                    Account currentAcct = new Account((short) ValueCodec.readLong(
                            IndexDatastore.getRecordFromStore("index", 11),
                            RecordListScreen.viewState[3] + 1, 2));

                    form.append("名称：" + currentAcct.getNote());
                    // The transfer amount defaults to the whole current balance.
                    form.append(new TextField("转账金额：", ValueCodec.formatCents(currentAcct.getBalance()),
                            20, TextField.DECIMAL));
                    addProductGroup("账户");

                    addDateField("日期", new Date());

                    // 定位于第二项
                    AppState.display.setCurrentItem(form.get(1));

                    break;
                }
                case 1015: // 代币券折现
                {
                    form.setTitle("代币券折现");

                    addOkBackCommands();

                    Account currentAcct = new Account((short) ValueCodec.readLong(
                            IndexDatastore.getRecordFromStore("index", 11),
                            RecordListScreen.viewState[3] + 1, 2));

                    form.append("名称：" + currentAcct.getNote());
                    form.append(new TextField("面值：", ValueCodec.formatCents(currentAcct.getBalance()),
                            20, TextField.DECIMAL));
                    form.append(new TextField("折现金额：", message, 20, TextField.DECIMAL));

                    addProductGroup("账户");
                    addDateField("日期", new Date());

                    // 定位于第二项
                    AppState.display.setCurrentItem(form.get(1));

                    break;
                }
                case 1020: {
                    showEditFlow();
                    break;
                }

                case 1021: {
                    buildRepaymentForm();
                    break;
                }
                case 1022: {
                    buildRenewalForm();
                    break;
                }
                case 1023: {
                    buildWriteOffForm();
                    break;
                }
                case 1025: // 支出流水编辑
                {
                    // Edit forms load the record named by RecordListScreen.viewState[3] and
                    // pre-fill every field from it.
                    AuditEntry entryBean = new AuditEntry(RecordListScreen.viewState[3]);

                    form.setTitle("修改流水");
                    addOkBackCommands();

                    ChoiceGroup costGroup = new ChoiceGroup("科目", Choice.POPUP);
                    ChoiceGroup detailGroup = new ChoiceGroup("", Choice.POPUP);

                    // 系统科目不能修改，只显示科目名称
                    if (!CbcCipher.isSystemCode(entryBean.getSubjectCode())) {
                        choiceHandler.subjectGroup = costGroup;
                        choiceHandler.detailGroup = detailGroup;

                        fillMergeSelection(costGroup, detailGroup, entryBean.getSubjectCode());
                        form.append(costGroup);
                        form.append(detailGroup);
                    } else {
                        form.append("科目：" + CbcCipher.getMainName(entryBean.getSubjectCode()));
                    }

                    form.append(new TextField("金额(元)：", ValueCodec.formatCents(entryBean.getAmount()),
                            20, TextField.DECIMAL));

                    // The account group is added only for an id above 0. With no account the form
                    // has one field fewer, so anything reading fields by position must allow for
                    // both layouts.
                    if (entryBean.getAccountId() > 0) {
                        addSelectedProductGroup("账户", entryBean.getAccountId());
                    }

                    form.append(new TextField("说明：", entryBean.getRemark(), 80, TextField.ANY));
                    addDateField("日期", entryBean.getDate().toDate());

                    break;
                }
                case 1026: // 收入流水编辑
                {
                    AuditEntry entryBean = new AuditEntry(RecordListScreen.viewState[3]);

                    form.setTitle("修改收入流水");
                    addOkBackCommands();

                    ChoiceGroup costGroup = new ChoiceGroup("科目", Choice.POPUP);
                    // 系统科目不能修改，只显示科目名称
                    if (!CbcCipher.isSystemCode(entryBean.getSubjectCode())) {
                        fillSubjectsSelect(costGroup, entryBean.getSubjectCode());
                        form.append(costGroup);
                    } else {
                        form.append("科目：" + CbcCipher.getMainName(entryBean.getSubjectCode()));
                    }

                    form.append(new TextField("金额(元)：", ValueCodec.formatCents(entryBean.getAmount()),
                            20, TextField.DECIMAL));

                    if (entryBean.getAccountId() > 0) {
                        addSelectedProductGroup("账户", entryBean.getAccountId());
                    }

                    form.append(new TextField("说明：", entryBean.getRemark(), 80, TextField.ANY));
                    addDateField("日期", entryBean.getDate().toDate());
                    break;

                }
                case 1028: // 保险业务
                {
                    form.setTitle("保险业务");

                    addOkBackCommands();

                    InsurancePolicy insBean = new InsurancePolicy(
                            RecordListScreen.viewState[3]);

                    form.append("名称：" + insBean.getPolicyName());

                    ChoiceGroup insuranceAction;
                    (insuranceAction = new ChoiceGroup("业务", Choice.POPUP)).append("缴费", null);
                    insuranceAction.append("理赔", null);

                    // The withdraw option exists only for status 1. Indices 0 and 1 (pay, claim)
                    // are fixed, and index 2 is present only in that case.
                    if (insBean.getStatus() == 1) {
                        insuranceAction.append("领取", null);
                    }

                    form.append(insuranceAction);
                    choiceHandler.bondActionGroup = insuranceAction;

                    form.append(new TextField("金额：", ValueCodec.formatCents(insBean.getPremiumPaid()), 20,
                            TextField.DECIMAL));
                    addProductGroup("银行账户");
                    addDateField("操作日期", new Date());

                    // 定位于第二项
                    AppState.display.setCurrentItem(form.get(1));

                    break;
                }
                case 1030: // 新现金价值
                {
                    form.setTitle("新现金价值");

                    addOkBackCommands();

                    InsurancePolicy insBean = new InsurancePolicy(RecordListScreen.viewState[3]);

                    form.append("名称：" + insBean.getPolicyName());
                    form.append(new TextField("新现金价值：", ValueCodec.formatCents(insBean.getPremiumPaid()),
                            20, TextField.DECIMAL));

                    // 定位于第二项
                    AppState.display.setCurrentItem(form.get(1));

                    break;
                }
                case 1031: // 更改保险信息 - 根据保险类型显示不同的字段
                {
                    InsurancePolicy insBean = new InsurancePolicy(RecordListScreen.viewState[3]);

                    form.setTitle("修改保险信息");

                    addOkBackCommands();

                    form.append(new TextField("名称：", insBean.getPolicyName(), 16, TextField.ANY));

                    // The field sets of the two branches differ in number and order. Code reading
                    // this form back must branch on the same status value to find each field.
                    if (insBean.getStatus() == 1) { // 储蓄型保险
                        form.append(new TextField("保额：", ValueCodec.formatCents(insBean.getCoverageAmount()), 20, TextField.DECIMAL));
                        form.append(new TextField("已缴费总额：", ValueCodec.formatCents(insBean.getSumInsured()), 20, TextField.DECIMAL));
                        form.append(new TextField("每期保费：", ValueCodec.formatCents(insBean.getPremiumPaid()), 20, TextField.DECIMAL));
                        addPeriodGroup((int) insBean.getPaymentMode());
                        form.append(new TextField("已缴费期数：", "" + insBean.getOperationCount(), 10, TextField.NUMERIC));
                        form.append(new TextField("总期数：", "" + insBean.getActiveFlag(), 10, TextField.NUMERIC));
                        addSelectedProductGroup("缴费帐户:", insBean.getAccountType());

                        ChoiceGroup incentiveGroup;
                        (incentiveGroup = new ChoiceGroup("", Choice.MULTIPLE)).append("自动缴费", null);
                        // setSelectedFlags needs an array at least as long as the group. The group
                        // has one element, so one flag is enough. It is taken from isFrozen and
                        // shown under the auto-pay label.
                        boolean[] selected = new boolean[1];
                        selected[0] = insBean.isFrozen();
                        incentiveGroup.setSelectedFlags(selected);
                        form.append(incentiveGroup);
                    } else { // 消费型
                        form.append(new TextField("保费：", ValueCodec.formatCents(insBean.getSumInsured()), 20, TextField.DECIMAL));
                        form.append(new TextField("保额：", ValueCodec.formatCents(insBean.getCoverageAmount()), 20, TextField.DECIMAL));
                        addPeriodGroup((int) insBean.getPaymentMode());
                    }
                    addSelectableGroup(1, "保险公司", 0);
                    form.append(new TextField("备注：", insBean.getNote(), 40, TextField.ANY));
                    addDateField("投保日期", insBean.getStartDate().toDate());

                    break;
                }
                case 1033: {
                    showEditInstitutionForm();
                    break;
                }
                case 1034: // 零整业务
                {
                    form.setTitle("零整业务");

                    addOkBackCommands();

                    ChoiceGroup depositType;
                    (depositType = new ChoiceGroup("零整业务", Choice.POPUP)).append("存款", null);
                    depositType.append("到期支取", null);
                    depositType.append("提前支取", null);

                    Account currentAcct = new Account((short) ValueCodec.readLong(
                            IndexDatastore.getRecordFromStore("index", 11),
                            RecordListScreen.viewState[3] + 1, 2));

                    form.append("名称：" + currentAcct.getNote() + "  存期："
                            + Account.typeNames[currentAcct.getType()]);
                    form.append(depositType);
                    // The deposit amount defaults to the account's stored principal.
                    form.append(new TextField("存入金额：", ValueCodec.formatCents(currentAcct.getPrincipal()),
                            20, TextField.DECIMAL));
                    addProductGroup("账户");
                    addDateField("日期", new Date());

                    // 添加事件处理对象
                    choiceHandler.stockFlowCommandGroup = depositType;
                    AppState.display.setCurrentItem(form.get(1)); // 定位于第二项

                    break;
                }
                case 1038: {
                    buildEditFlowPlaceholder();
                    break;
                }
                case 1040: // 债券兑付
                {
                    form.setTitle("债券兑付");

                    addOkBackCommands();

                    BondAccount custodyAccount = new BondAccount(RecordListScreen.viewState[3]);

                    form.append("名称：" + custodyAccount.getName());
                    form.append(new TextField("兑付票面金额：", ValueCodec.formatCents(custodyAccount.getCount()),
                            20, TextField.DECIMAL));
                    form.append(new TextField("金额(元)：", message, 20, TextField.DECIMAL));

                    addProductGroup("资金账户");
                    addDateField("日期", new Date());

                    // 定位于第二项
                    AppState.display.setCurrentItem(form.get(1));

                    break;
                }
                case 1041: // 债券计息
                {
                    form.setTitle("债券计息");

                    addOkBackCommands();

                    BondAccount custodyAccount = new BondAccount(RecordListScreen.viewState[3]);

                    form.append("名称：" + custodyAccount.getName());
                    form.append("票面金额：" + ValueCodec.formatCents(custodyAccount.getCount()));
                    form.append("利率(%)：" + ValueCodec.formatCents(custodyAccount.getRate()));

                    form.append(new TextField("利息(元)：", message, 20, TextField.DECIMAL));

                    addProductGroup("资金账户");
                    addDateField("日期", new Date());

                    // 定位于利息输入框
                    AppState.display.setCurrentItem(form.get(3));

                    break;
                }
                case 1042: // 编辑债券
                {
                    form.setTitle("购买债券");

                    addOkBackCommands();

                    BondAccount bond = new BondAccount(RecordListScreen.viewState[3]);
                    form.append(new TextField("名称：", bond.getName(), 20, TextField.ANY));
                    form.append(new TextField("票面价值：", ValueCodec.formatCents(bond.getCount()),
                            20, TextField.DECIMAL));
                    form.append(new TextField("金额(元)：", ValueCodec.formatCents(bond.getFaceValue()),
                            20, TextField.DECIMAL));
                    form.append(new TextField("利率(%)：", ValueCodec.formatCents(bond.getRate()),
                            20, TextField.DECIMAL));
                    form.append(new TextField("期限(月)：", "" + bond.getTerm(), 20, TextField.NUMERIC));

                    addSelectedProductGroup("托管帐户", bond.getAccountId());

                    // 券商
                    addIndexGroup("选择银行/券商", bond.getType());

                    form.append(new TextField("备注：", bond.getRemark(), 80, TextField.ANY));

                    addDateField("购买日期", bond.getIssueDate().toDate());

                    break;
                }
                case 1044: {
                    showEditTrip();
                    break;
                }
                case 1046: {
                    showFundBusiness();
                    break;
                }
                case 1050: {
                    showEditFund();
                    break;
                }
                case 1052: {
                    showLatestNetValue();
                    break;
                }
                case 1053: {
                    showStockTrade();
                    break;
                }
                case 1057: {
                    showEditStock();
                    break;
                }
                case 1059: {
                    showLatestPrice();
                    break;
                }
                case 1060: // 投资业务
                {
                    form.setTitle("投资业务");

                    addOkBackCommands();

                    InvestAccount custodyAccount = new InvestAccount(RecordListScreen.viewState[3]);

                    ChoiceGroup fundSell;
                    (fundSell = new ChoiceGroup("投资业务", Choice.POPUP))
                            .append("账面盈利", null);
                    fundSell.append("账面亏损", null);
                    fundSell.append("现金分红", null);
                    fundSell.append("资金转入", null);
                    fundSell.append("资金转出", null);

                    form.append("账户：" + custodyAccount.getName());
                    form.append(fundSell);
                    form.append(new TextField("金额(元)：", message, 20, TextField.DECIMAL));
                    addDateField("日期", new Date());

                    choiceHandler.investActionGroup = fundSell;

                    AppState.display.setCurrentItem(form.get(1)); // 定位于第二项

                    break;
                }
                case 1064: { // 修改信息
                    form.setTitle("修改信息");

                    addOkBackCommands();

                    InvestAccount custodyAccount;

                    // Screen type 6 reads the account from RecordListScreen.viewState[3]. Every
                    // other screen reads it from element 3 of the short[] at the bottom of
                    // viewStack, as case 27 does. Both sources must name the same kind of record.
                    if (RecordListScreen.screenType == 6) {
                        custodyAccount = new InvestAccount(RecordListScreen.viewState[3]);
                    } else {
                        custodyAccount = new InvestAccount(
                                ((short[]) AppState.viewStack.elementAt(0))[3]);
                    }

                    form.append(new TextField("帐户名称：", custodyAccount.getName(), 20, TextField.ANY));
                    form.append(new TextField("资金余额：", ValueCodec.formatCents(custodyAccount.getBalance()), 20, TextField.DECIMAL));

                    switch (custodyAccount.getAccountType()) {
                        case 3: // 证券公司
                            addSelectedProductGroup("存管账户", custodyAccount.getPeriod());
                            addSelectableGroup(3, "证券公司", custodyAccount.getCategory());
                            form.append(new TextField("手续费率(%)：", ValueCodec.formatCents(custodyAccount
                                            .getStatus()), 20,
                                    TextField.DECIMAL));
                            // Both branches make the form current and return on their own. This
                            // case therefore never falls through to case 1066, even though it has
                            // no break. Any new branch added to this inner switch must also
                            // return.
                            AppState.display.setCurrent(form);
                            return;
                        default:
                            addSelectedProductGroup("资金账户", custodyAccount.getPeriod());
                            addTypeGroup("开户机构", custodyAccount.getCategory());
                            AppState.display.setCurrent(form);
                            return;
                    }
                }
                case 1066: {
                    buildYieldForm();
                    break;
                }
                case 1091: {
                    buildEditReminderForm();
                    break;
                }
                case 1092: {
                    addOkBackCommands();

                    form.setTitle("资产卖出");

                    AssetRecord currentAsset = new AssetRecord(RecordListScreen.viewState[3]);

                    form.append("名称：" + currentAsset.getTenantName());
                    form.append(new TextField("金额(元)：", ValueCodec.formatCents(currentAsset.getAmount()),
                            20, TextField.DECIMAL));
                    addProductGroup("付款帐户");
                    addDateField("日期", new Date());

                    break;
                }
                case 1093: {
                    addOkBackCommands();

                    form.setTitle("资产价值");

                    AssetRecord currentAsset = new AssetRecord(RecordListScreen.viewState[3]);

                    form.append("名称：" + currentAsset.getTenantName());
                    form.append(new TextField("新价值(元)：", ValueCodec.formatCents(currentAsset.getAmount()),
                            20, TextField.DECIMAL));

                    break;
                }
                case 1095: {
                    buildEditInfoForm();
                    break;
                }
                case 1099: {
                    form.setTitle("银行卡费");

                    addOkBackCommands();

                    Account currentAcct = new Account((short) ValueCodec.readLong(
                            IndexDatastore.getRecordFromStore("index", 11),
                            RecordListScreen.viewState[3] + 1, 2));

                    form.append("账户：" + currentAcct.getNote());
                    form.append(new TextField("卡费：", message, 20, TextField.DECIMAL));

                    addDateField("日期", new Date());

                    // 定位于第二项
                    AppState.display.setCurrentItem(form.get(1));

                    break;
                }
                case 1100: {
                    addOkBackCommands();

                    form.setTitle("租赁收入");

                    AssetRecord currentAsset = new AssetRecord(RecordListScreen.viewState[3]);

                    form.append("名称：" + currentAsset.getTenantName());
                    form.append(new TextField("租金(元)：", ValueCodec.formatCents(currentAsset.getAmount()),
                            20, TextField.DECIMAL));
                    addProductGroup("转入账户:");
                    addDateField("日期", new Date());

                    break;
                }
                case 3005: {
                    showRegistration();
                    break;
                }
                case 3006: {
                    showDataRebuild();
                    break;
                }
                case 3007: {
                    showBackup();
                    break;
                }
                case 3008: {
                    showRestore();
                    break;
                }
                case 3009: {
                    showExcelExport();
                    break;
                }
                case 3011: {
                    showLogin();
                    break;
                }
                case 3012: {
                    buildInterestForm();
                    break;
                }
                case 3013: {
                    buildTaxForm();
                    break;
                }
                case 3014: {
                    buildReturnCalcForm();
                    break;
                }
                case 3015: {
                    buildLoanCalcForm();
                    break;
                }
                case 3016: {
                    buildSavingsCalcForm();
                    break;
                }
                case 3017: {
                    showCoreParameters();
                    break;
                }
                case 3018: {
                    buildExpenseChartForm();
                    break;
                }
                case 3019: {
                    buildIncomeChartForm();
                    break;
                }
                case 3020: {
                    buildCategoryChartForm();
                    break;
                }
                case 3021: {
                    showUpgrade();
                    break;
                }
                case 3022: {
                    showAbout();
                    break;
                }
                case 3023: {
                    showSettings();
                    break;
                }
                case 3024: {
                    showPasswordSettings();
                    break;
                }
                // Codes with no form of their own show a notice with only a back command.
                default: {
                    if (backCommand == null) {
                        backCommand = new Command("返回", Command.CANCEL, 1);
                    }
                    form.addCommand(backCommand);
                    form.append("还没有实现此功能！！");
                    form.setTitle("提示信息");
                    break;
                }
            }

        // This is the single point where every branch without its own return makes the form
        // current.
        AppState.display.setCurrent(form);
    }

}
