package finance.ui;

import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.TextField;

import finance.app.AppState;
import finance.model.Account;
import finance.ledger.BondAccount;
import finance.ledger.Fund;
import finance.ledger.LedgerEntry;
import finance.model.Trip;
import finance.util.CalendarDate;
import finance.util.ValueCodec;

/**
 * Screen controller for forms.
 * Builds the edit forms and reads the submitted widget values before
 * handing them to the domain objects.
 */
public final class FormController implements CommandListener {
    /** State flag, set to 1 while the database creation alert is shown. */
    static byte mode = 0;
    /** Command that dismisses the database creation alert. */
    private static Command backCommand = null;
    /** Shared choice handler instance for ChoiceGroup event dispatch. */
    static EntryForm choiceHandler = new EntryForm();
    /** Global command listener. */
    private static CommandListener commandListener = new FormController();
    /** Maps category choice indices to category codes. */
    public static short[] typeCodes = null;
    /** Maps account choice indices to account ids. */
    public static short[] accountCodes2 = null;
    /** Maps type choice indices to type codes. */
    private static byte[] typeCodes2 = null;
    /** The form currently being built or read. */
    static Form form = null;
    /** Id of the screen currently shown. */
    static short screenId = 0;
    public static String statusText = "";

    /**
     * Handle fund form commands.
     * Reads the fund form according to the selected operation and applies it to the fund.
     */
    static void submitFund() {
        final Fund fund = new Fund(ListScreen.reload[3]);
        // Item 1 is the operation choice; the meaning of every later index depends on it, so each
        // case reads its own layout.
        final int selectedIndex = ((ChoiceGroup) form.get(1)).getSelectedIndex();
        // The date is read from the last item rather than a fixed index, because each operation
        // lays out a different number of fields before it.
        final CalendarDate date = new CalendarDate(((DateField) form.get(form.size() - 1)).getDate());
        String errMsg = null;

        switch (selectedIndex) {
            case 0: {
                final String priceStr = ((TextField) form.get(2)).getString();
                final String quantityStr = ((TextField) form.get(3)).getString();
                final String amountStr = ((TextField) form.get(4)).getString();
                // accountCodes2 must be the table built for the account choice on this form, or
                // the index maps to the wrong account.
                final short accountIdx = accountCodes2[((ChoiceGroup) form.get(5)).getSelectedIndex()];

                if (priceStr.length() == 0 || amountStr.length() == 0 || quantityStr.length() == 0) {
                    showAlert(" 输入不能为空！");
                    return;
                }

                // Both parsed values are narrowed to int before they reach the fund.
                final int price = (int) ValueCodec.parsePrice(priceStr);
                final int amount = (int) ValueCodec.parseAmount(amountStr);
                errMsg = fund.sell((int) ValueCodec.parseAmount(quantityStr), price, amount, accountIdx, date);
                // A sale that leaves no shares also shows the result alert; control still reaches
                // showDelayedAlert afterwards.
                if (fund.getShares() == 0) {
                    showResultAlert(errMsg);
                }
                break;
            }
            case 1: {
                final String priceStr = ((TextField) form.get(2)).getString();
                final String quantityStr = ((TextField) form.get(3)).getString();
                final String amountStr = ((TextField) form.get(4)).getString();
                final short accountIdx = accountCodes2[((ChoiceGroup) form.get(5)).getSelectedIndex()];

                if (priceStr.length() == 0 || amountStr.length() == 0 || quantityStr.length() == 0) {
                    showAlert(" 输入不能为空！");
                    return;
                }

                final int price = (int) ValueCodec.parsePrice(priceStr);
                final int amount = (int) ValueCodec.parseAmount(amountStr);
                errMsg = fund.buy((int) ValueCodec.parseAmount(quantityStr), price, amount, accountIdx, date);
                break;
            }
            case 2: {
                final String amountStr = ((TextField) form.get(2)).getString();
                final String priceStr = ((TextField) form.get(3)).getString();
                final short accountIdx = accountCodes2[((ChoiceGroup) form.get(4)).getSelectedIndex()];

                // Only the amount is required here; the price text is passed on even when empty.
                if (amountStr.length() == 0) {
                    showAlert(" 输入不能为空！");
                    return;
                }

                errMsg = fund.recordDividend((int) ValueCodec.parseAmount(amountStr),
                        (int) ValueCodec.parsePrice(priceStr), accountIdx, date);
                break;
            }
            // Reinvesting has no account choice, so this layout has no account field.
            case 3: {
                final String amountStr = ((TextField) form.get(2)).getString();
                final String priceStr = ((TextField) form.get(3)).getString();

                if (amountStr.length() == 0) {
                    showAlert(" 输入不能为空！");
                    return;
                }

                errMsg = fund.reinvestDividend((int) ValueCodec.parseAmount(amountStr),
                        (int) ValueCodec.parsePrice(priceStr), date);
                break;
            }
            case 4: {
                final String amountStr = ((TextField) form.get(2)).getString();
                final String feeStr = ((TextField) form.get(3)).getString();
                final String sharesStr = ((TextField) form.get(4)).getString();
                final String targetCodeStr = ((TextField) form.get(5)).getString();
                final String targetNameStr = ((TextField) form.get(6)).getString();
                final String targetPriceStr = ((TextField) form.get(7)).getString();
                final String targetSharesStr = ((TextField) form.get(8)).getString();

                // The target name is the only field here that may be left empty.
                if (amountStr.length() == 0 || feeStr.length() == 0 || sharesStr.length() == 0
                        || targetCodeStr.length() == 0 || targetPriceStr.length() == 0
                        || targetSharesStr.length() == 0) {
                    showAlert(" 输入不能为空！");
                    return;
                }

                final int amount = (int) ValueCodec.parseAmount(amountStr);
                final int fee = (int) ValueCodec.parseAmount(feeStr);
                errMsg = fund.convert((int) ValueCodec.parseAmount(sharesStr), amount, fee,
                        (int) ValueCodec.parsePrice(targetPriceStr), (int) ValueCodec.parseAmount(targetSharesStr),
                        targetCodeStr, targetNameStr, date);
                // A conversion that leaves no shares also shows the result alert before the
                // delayed one.
                if (fund.getShares() == 0) {
                    showResultAlert(errMsg);
                }
                break;
            }
            default:
                break;
        }

        // errMsg is still null when the selection is outside 0 to 4.
        showDelayedAlert(errMsg);
    }

    /**
     * Show the fund edit form.
     */
    private static void showEditFund() {
        form.setTitle("修改信息");
        addOkBackCommands();
        final Fund fund = new Fund(ListScreen.reload[3]);
        // Items are appended in the order addFund reads them back: 0 code, 1 name, 2 price, 3
        // amount, 4 shares, 5 account, 6 company, 7 memo, 8 date. Constraint 2 is NUMERIC, 5 is
        // DECIMAL and 0 is ANY.
        form.append(new TextField("基金代码：", fund.getCode(), 20, 2));
        form.append(new TextField("名称：", fund.getName(), 20, 0));
        // Prices are formatted with formatPrice and amounts and shares with formatAmount, matching
        // the parse calls in addFund.
        form.append(new TextField("买入净值：", ValueCodec.formatPrice(fund.getBuyPrice()), 20, 5));
        form.append(new TextField("买入金额(元)：", ValueCodec.formatAmount(fund.getAmount()), 20, 5));
        form.append(new TextField("份额：", ValueCodec.formatAmount(fund.getShares()), 20, 5));
        addAccountChoice("资金帐户", fund.getAccount());
        addSelectableGroup(2, "基金公司", fund.getCompany());
        form.append(new TextField("备注：", fund.getMemo(), 80, 0));
        addDateField("购买日期", fund.getPurchaseDate().toDate());
    }

    /**
     * Save the fund edit form.
     */
    static void addFund() {
        final String code = ((TextField) form.get(0)).getString();
        final String name = ((TextField) form.get(1)).getString();
        final String priceStr = ((TextField) form.get(2)).getString();
        final String amountStr = ((TextField) form.get(3)).getString();
        final String sharesStr = ((TextField) form.get(4)).getString();
        final short accountIdx = accountCodes2[((ChoiceGroup) form.get(5)).getSelectedIndex()];
        // The company index is mapped through typeCodes2, the table filled for this form's
        // selectable group.
        final byte company = typeCodes2[((ChoiceGroup) form.get(6)).getSelectedIndex()];
        final String memo = ((TextField) form.get(7)).getString();
        final CalendarDate date = new CalendarDate(((DateField) form.get(8)).getDate());

        // The code and memo may be empty; only name, price, amount and shares are required.
        if (priceStr.length() == 0 || amountStr.length() == 0 ||
                sharesStr.length() == 0 || name.length() == 0) {
            showAlert(" 输入不能为空！");
        } else {
            final int price = (int) ValueCodec.parsePrice(priceStr);
            final int amount = (int) ValueCodec.parseAmount(amountStr);
            final int shares = (int) ValueCodec.parseAmount(sharesStr);
            showDelayedAlert(new Fund(ListScreen.reload[3]).update(shares, price, amount, company, accountIdx,
                    date, code, name, memo));
        }
    }

    /**
     * Show the latest net value form.
     */
    private static void showLatestNetValue() {
        form.setTitle("最新净值");
        addOkBackCommands();
        final Fund fund = new Fund(ListScreen.reload[3]);
        // The name is a plain string item at index 0, so queryFund reads the value from index 1.
        form.append(new StringBuffer().append("名称：").append(fund.getName()).toString());
        form.append(new TextField("最新净值：", ValueCodec.formatPrice(fund.getLatestValue()), 20, 5));
    }

    /**
     * Save the latest net value of the fund.
     */
    static void queryFund() {
        String price;
        if ((price = ((TextField) form.get(1)).getString()).length() == 0) {
            showAlert(" 输入不能为空！");
        } else {
            final int value = (int) ValueCodec.parsePrice(price);
            showDelayedAlert(new Fund(ListScreen.reload[3]).setPrice(value));
        }
    }

    /**
     * Add a new bond investment.
     */
    static void addInvestment() {
        final String amountStr = ((TextField) form.get(0)).getString();
        final String secondAmountStr = ((TextField) form.get(1)).getString();
        final String rateStr = ((TextField) form.get(2)).getString();
        final String termStr = ((TextField) form.get(3)).getString();
        final byte type = typeCodes2[((ChoiceGroup) form.get(4)).getSelectedIndex()];
        final short accountIdx = accountCodes2[((ChoiceGroup) form.get(5)).getSelectedIndex()];
        final String name = ((TextField) form.get(6)).getString();
        final String memo = ((TextField) form.get(7)).getString();
        final CalendarDate date = new CalendarDate(((DateField) form.get(8)).getDate());

        if (amountStr.length() == 0 || secondAmountStr.length() == 0 || rateStr.length() == 0
                || termStr.length() == 0 || name.length() == 0) {
            showAlert(" 输入不能为空！");
        } else {
            final int amount = (int) ValueCodec.parseAmount(amountStr);
            final int secondAmount = (int) ValueCodec.parseAmount(secondAmountStr);
            // The parsed rate is narrowed to short, so it has to fit in 16 bits after parsing.
            final short rate = (short) (int) ValueCodec.parseAmount(rateStr);
            // Short.parseShort throws NumberFormatException for text that is not a whole number in
            // -32768..32767.
            final short term = Short.parseShort(termStr);
            showResultAlert(new BondAccount().open(amount, secondAmount, term, rate, type, accountIdx, date, name, memo));
        }
    }

    /**
     * Add a new monthly installment savings entry.
     */
    static void addInvestmentDetail() {
        final String amountStr = ((TextField) form.get(0)).getString();
        final String secondAmountStr = ((TextField) form.get(1)).getString();
        final String thirdAmountStr = ((TextField) form.get(2)).getString();
        final String rateStr = ((TextField) form.get(3)).getString();
        final String termStr = ((TextField) form.get(4)).getString();
        final byte type = typeCodes2[((ChoiceGroup) form.get(5)).getSelectedIndex()];
        final String name = ((TextField) form.get(6)).getString();
        final String memo = ((TextField) form.get(7)).getString();
        final CalendarDate date = new CalendarDate(((DateField) form.get(8)).getDate());

        if (amountStr.length() == 0 || secondAmountStr.length() == 0 || rateStr.length() == 0
                || termStr.length() == 0 || thirdAmountStr.length() == 0 || name.length() == 0) {
            showAlert(" 输入不能为空！");
        } else {
            final int amount = (int) ValueCodec.parseAmount(amountStr);
            final int secondAmount = (int) ValueCodec.parseAmount(secondAmountStr);
            final int thirdAmount = (int) ValueCodec.parseAmount(thirdAmountStr);
            final short rate = (short) (int) ValueCodec.parseAmount(rateStr);
            final short term = Short.parseShort(termStr);
            showResultAlert(new BondAccount().add(amount, secondAmount, thirdAmount, term, rate, type, date, name, memo));
        }
    }

    /**
     * Redeem a bond investment.
     */
    static void queryInvestment() {
        // Item 0 is not read; the fields start at index 1.
        final String codeText = ((TextField) form.get(1)).getString();
        final String amountText = ((TextField) form.get(2)).getString();
        final short accountIdx = accountCodes2[((ChoiceGroup) form.get(3)).getSelectedIndex()];
        final CalendarDate date = new CalendarDate(((DateField) form.get(4)).getDate());

        if (codeText.length() == 0 || amountText.length() == 0) {
            showAlert(" 输入不能为空！");
            return;
        }

        final int code = (int) ValueCodec.parseAmount(codeText);
        final int amount = (int) ValueCodec.parseAmount(amountText);
        final BondAccount account = new BondAccount(ListScreen.reload[3]);
        final String msg = account.redeem(code, amount, accountIdx, date);
        // A redemption that empties the balance ends with the result alert; any other outcome uses
        // the delayed alert.
        if (account.getBalance() == 0) {
            showResultAlert(msg);
            return;
        }
        showDelayedAlert(msg);
    }

    /**
     * Withdraw from a monthly installment savings entry.
     */
    static void queryInvestmentByDate() {
        // Indices 0 to 2 are not read here; the editable fields start at 3.
        final String amountStr = ((TextField) form.get(3)).getString();
        final short accountIdx = accountCodes2[((ChoiceGroup) form.get(4)).getSelectedIndex()];
        final CalendarDate date = new CalendarDate(((DateField) form.get(5)).getDate());

        if (amountStr.length() == 0) {
            showAlert(" 输入不能为空！");
        } else {
            final int amount = (int) ValueCodec.parseAmount(amountStr);
            showDelayedAlert(new BondAccount(ListScreen.reload[3]).withdraw(amount, accountIdx, date));
        }
    }

    /**
     * Update a bond investment.
     */
    static void updateInvestment() {
        final String name = ((TextField) form.get(0)).getString();
        final String amountStr = ((TextField) form.get(1)).getString();
        final String secondAmountStr = ((TextField) form.get(2)).getString();
        final String rateStr = ((TextField) form.get(3)).getString();
        final String termStr = ((TextField) form.get(4)).getString();
        final byte type = typeCodes2[((ChoiceGroup) form.get(5)).getSelectedIndex()];
        final short accountIdx = accountCodes2[((ChoiceGroup) form.get(6)).getSelectedIndex()];
        final String memo = ((TextField) form.get(7)).getString();
        final CalendarDate date = new CalendarDate(((DateField) form.get(8)).getDate());

        if (amountStr.length() == 0 || secondAmountStr.length() == 0 || rateStr.length() == 0
                || termStr.length() == 0 || name.length() == 0) {
            showAlert(" 输入不能为空！");
        } else {
            final int amount = (int) ValueCodec.parseAmount(amountStr);
            final int secondAmount = (int) ValueCodec.parseAmount(secondAmountStr);
            final short rate = (short) (int) ValueCodec.parseAmount(rateStr);
            final short term = Short.parseShort(termStr);
            showDelayedAlert(new BondAccount(ListScreen.reload[3]).update(amount, secondAmount, term, rate, type,
                    accountIdx, date, name, memo));
        }
    }

    /**
     * Create and display the database creation dialog.
     * Shows a Gauge indicator and keeps the alert visible until the user dismisses it.
     */
    public static void createDatabase() {
        screenId = 3010;

        final Alert alert = new Alert("创建数据库", "开始创建...", null, null);
        // FOREVER keeps the alert up until its command is chosen, instead of timing out while the
        // worker still runs.
        alert.setTimeout(Alert.FOREVER);

        // MIDP requires an Alert indicator to be a non-interactive gauge with no label, or
        // setIndicator throws IllegalArgumentException; the range is 0 to 100, starting at 0.
        final Gauge gauge = new Gauge(null, false, 100, 0);
        alert.setIndicator(gauge);

        AppState.display.setCurrent(alert);

        // Set before the command and listener are attached, so any dismissal that reaches the
        // listener already sees mode 1.
        mode = 1;

        // Created once and reused on every later call.
        if (backCommand == null) {
            backCommand = new Command("确定", Command.CANCEL, 5);
        }
        alert.addCommand(backCommand);
        alert.setCommandListener(commandListener);

        // The worker thread updates the gauge shown in the alert
        try {
            final StartupThread thread = new StartupThread(gauge, alert);
            thread.start();
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Show the form for editing a flow record.
     * Includes: category (fixed label or choice) + amount + account + notes + date.
     */
    private static void showEditFlow() {
        form.setTitle("修改流水");

        addOkBackCommands();

        final LedgerEntry tr = new LedgerEntry(ListScreen.reload[3]);
        // Item 0 is a plain label for kinds 0 to 3 and a category choice above 3, so the fields
        // after it keep the same indices either way. The choice's group is kind / 16, for example
        // kind 37 gives group 2.
        if (tr.getKind() <= 3) {
            form.append(new StringBuffer().append("科目：").append(tr.getKindName()).toString());
        } else {
            addCategoryChoice("科目：", tr.getKind() / 16, tr.getKind());
        }

        form.append(new TextField("金额：", ValueCodec.formatAmount(tr.getAmount()), 20, 5));
        addAccountChoice("支付账户", tr.getAccountId());
        form.append(new TextField("备注：", tr.getRemark(), 40, 0));
        addDateField("日期", tr.getDate().toDate());
    }

    /**
     * Save the flow record edit form.
     */
    static void addFlow() {
        final LedgerEntry tr = new LedgerEntry(ListScreen.reload[3]);
        // Kinds up to 3 keep their stored kind, because item 0 is then only a label and has no
        // selection to read.
        byte type = tr.getKind();

        // Only kinds above 3 have a category choice at the top of the form
        if (tr.getKind() > 3) {
            // typeCodes maps the choice index back to the category code.
            type = (byte) typeCodes[((ChoiceGroup) form.get(0)).getSelectedIndex()];
        }

        final String amountStr = ((TextField) form.get(1)).getString();
        final short accountIdx = accountCodes2[((ChoiceGroup) form.get(2)).getSelectedIndex()];
        final String remark = ((TextField) form.get(3)).getString();
        final CalendarDate date = new CalendarDate(((DateField) form.get(4)).getDate());

        if (amountStr.length() == 0) {
            showAlert(" 输入不能为空！");
        } else {
            showResultAlert(tr.revise((int) ValueCodec.parseAmount(amountStr), type, accountIdx, date, remark));
        }
    }

    /**
     * Show the bookkeeping form of the current business trip.
     */
    private static void showTripBookkeeping() {
        form.setTitle("出差记账");
        addOkBackCommands();
        final Trip trip = new Trip(((short[]) AppState.selectionStack.elementAt(0))[3]);
        form.append(new StringBuffer().append("出差：").append(trip.getCity()).toString());
        final ChoiceGroup group = new ChoiceGroup("记账", 4);
        group.append("支出", null);
        group.append("收入", null);
        group.append("借款", null);
        group.append("报销", null);
        group.append("还款", null);
        group.append("结束出差", null);
        form.append(group);
        // itemStateChanged is called directly because no state-change event fires for the initial
        // selection, so the handler still reacts to the first entry.
        choiceHandler.typeGroup = group;
        choiceHandler.itemStateChanged(group);
    }

    /**
     * Save the business trip bookkeeping form according to the selected operation.
     */
    static void submitTripEntry() {
        final int selectedIndex = ((ChoiceGroup) form.get(1)).getSelectedIndex();
        String msg = null;
        final LedgerEntry entry = new LedgerEntry((byte) ((short[]) AppState.selectionStack.elementAt(0))[3]);

        switch (selectedIndex) {
            case 0:
            case 1: {
                // The category choice is at index 2 only for expense and income; the other cases
                // start their fields at index 2.
                final byte kind = (byte) typeCodes[((ChoiceGroup) form.get(2)).getSelectedIndex()];
                final String amountStr = ((TextField) form.get(3)).getString();
                final short accountIdx = accountCodes2[((ChoiceGroup) form.get(4)).getSelectedIndex()];
                final String remark = ((TextField) form.get(5)).getString();
                final CalendarDate date = new CalendarDate(((DateField) form.get(6)).getDate());
                if (amountStr.length() == 0) {
                    showAlert(" 输入不能为空！");
                    return;
                }
                // Success is detected by reference identity, not equals(), so this only matches
                // when record returns this very literal; an equal string built at run time falls
                // through to showResultAlert below.
                if ((msg = entry.record((int) ValueCodec.parseAmount(amountStr), kind, accountIdx, date, remark))
                        == "  操作成功完成!") {
                    showSuccess(msg);
                    return;
                }
                break;
            }
            case 2: {
                final String amountStr = ((TextField) form.get(2)).getString();
                final short accountIdx = accountCodes2[((ChoiceGroup) form.get(3)).getSelectedIndex()];
                final String remark = ((TextField) form.get(4)).getString();
                final CalendarDate date = new CalendarDate(((DateField) form.get(5)).getDate());
                if (amountStr.length() == 0) {
                    showAlert(" 输入不能为空！");
                    return;
                }
                msg = entry.borrow((int) ValueCodec.parseAmount(amountStr), accountIdx, date, remark);
                break;
            }
            case 3: {
                final String amountStr = ((TextField) form.get(2)).getString();
                final short accountIdx = accountCodes2[((ChoiceGroup) form.get(3)).getSelectedIndex()];
                final String remark = ((TextField) form.get(4)).getString();
                final CalendarDate date = new CalendarDate(((DateField) form.get(5)).getDate());
                if (amountStr.length() == 0) {
                    showAlert(" 输入不能为空！");
                    return;
                }
                msg = entry.reimburse((int) ValueCodec.parseAmount(amountStr), accountIdx, date, remark);
                break;
            }
            case 4: {
                final String amountStr = ((TextField) form.get(2)).getString();
                final short accountIdx = accountCodes2[((ChoiceGroup) form.get(3)).getSelectedIndex()];
                final String remark = ((TextField) form.get(4)).getString();
                final CalendarDate date = new CalendarDate(((DateField) form.get(5)).getDate());
                if (amountStr.length() == 0) {
                    showAlert(" 输入不能为空！");
                    return;
                }
                msg = entry.repay((int) ValueCodec.parseAmount(amountStr), accountIdx, date, remark);
                break;
            }
            // Ending a trip needs no amount, so nothing here is checked for empty; index 2 is not
            // read.
            case 5: {
                final String remark = ((TextField) form.get(3)).getString();
                msg = entry.endTrip(new CalendarDate(((DateField) form.get(4)).getDate()), remark);
                break;
            }
            default:
                break;
        }

        showResultAlert(msg);
    }

    /**
     * Show the form for adding a business trip.
     */
    private static void showAddTrip() {
        form.setTitle("增加出差");
        addOkBackCommands();
        form.append(new TextField("城市：", "", 12, 0));
        addDateField("出差日期", new Date());
        form.append(new TextField("备注：", "", 40, 0));
    }

    /**
     * Add a new business trip.
     */
    static void addTrip() {
        // Nothing is checked for empty here; an empty city goes to create unchanged.
        final String city = ((TextField) form.get(0)).getString();
        final CalendarDate date = new CalendarDate(((DateField) form.get(1)).getDate());
        final String memo = ((TextField) form.get(2)).getString();
        showResultAlert(new Trip().create(date, city, memo));
    }

    /**
     * Show the form for editing the current business trip.
     * A finished trip also shows its end date.
     */
    private static void showEditTrip() {
        final Trip trip = new Trip(((short[]) AppState.selectionStack.elementAt(0))[3]);
        form.setTitle("增加出差");
        addOkBackCommands();
        form.append(new TextField("城市：", trip.getCity(), 12, 0));
        addDateField("出差日期", trip.getStartDate().toDate());
        // A finished trip (state 1) gets an extra end-date field at index 2, which pushes the memo
        // to index 3; updateTrip reads the same layout and must change with it.
        if (trip.getState() == 1) {
            final DateField field = new DateField("结束日期", 1);
            field.setDate(trip.getEndDate().toDate());
            form.append(field);
        }
        form.append(new TextField("备注：", trip.getMemo(), 40, 0));
    }

    /**
     * Save the business trip edit form.
     */
    static void updateTrip() {
        final Trip trip = new Trip(((short[]) AppState.selectionStack.elementAt(0))[3]);
        final String city = ((TextField) form.get(0)).getString();
        final CalendarDate startDate;
        // While the trip is not in state 1 there is no end-date field, so the end date is passed
        // as the start date.
        CalendarDate endDate = startDate = new CalendarDate(((DateField) form.get(1)).getDate());
        final String memo;
        if (trip.getState() == 1) {
            endDate = new CalendarDate(((DateField) form.get(2)).getDate());
            memo = ((TextField) form.get(3)).getString();
        } else {
            memo = ((TextField) form.get(2)).getString();
        }
        showDelayedAlert(trip.update(startDate, endDate, city, memo));
    }

    /**
     * Save the balance entered for the current account.
     */
    static void submitBalance() {
        String amountStr;
        // Item 0 is not read; the balance is entered at index 1.
        if ((amountStr = ((TextField) form.get(1)).getString()).length() == 0) {
            showAlert(" 输入不能为空！");
            return;
        }
        final int amount = (int) ValueCodec.parseAmount(amountStr);
        showDelayedAlert(new Account(ListScreen.reload[3]).setBalance(amount));
    }
}
