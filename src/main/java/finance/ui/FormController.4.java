package finance.ui;

import finance.app.AppState;
import finance.ledger.Budget;
import finance.ledger.Fund;
import finance.ledger.Holding;
import finance.ledger.InvestAccount;
import finance.util.CalendarDate;
import finance.util.DatabaseBackup;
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

/**
 * Every reader fetches items from the shared form by position, so each reader's indexes depend on
 * the append order of the matching show method.
 */
public final class FormController implements CommandListener {
    private static Command backCommand = null;
    private static Command backCommand2=null;
    private static Command deleteCommand=null;
    private static Command cancelCommand=null;
    private static Command backToListCommand=null;
    private static Command discardConfirmCommand=null;
    private static Command addCommand2=null;
    static Vector entries = new Vector();
    static EntryForm choiceHandler = new EntryForm();
    private static CommandListener commandListener = new FormController();
    public static short[] typeCodes = null;
    public static short[] accountCodes2 = null;
    private static byte[] typeCodes2 = null;
    /**
     * One form is shared by every screen; the show methods fill it and the readers take values
     * back out of it.
     */
    static Form form = null;
    public static String message = "";

    static void showBudget() {
        // The popup position is shifted by one to get the stored type: position 0 gives 1
        // (monthly) and position 1 gives 2 (yearly), matching the types tested when deleting.
        byte type = (byte) (1 + ((ChoiceGroup) form.get(0)).getSelectedIndex());
        CalendarDate date = new CalendarDate(((DateField) form.get(1)).getDate());
        boolean[] preserved = new boolean[1];
        ((ChoiceGroup) form.get(2)).getSelectedFlags(preserved);
        // a yearly budget can also create the budgets of all twelve months
        if (type == 2 && preserved[0]) {
            // The months are added from 12 down to 1: i = 0 gives month 12 and i = 11 gives month
            // 1, so the date is left at month 1 when the yearly budget is added after the loop.
            for (int i = 0; i < 12; ++i) {
                date.setMonth((byte) (12 - i));
                Budget.addBudget((byte) 1, date);
            }
        }
        // This local message hides the static field of the same name.
        String message = Budget.addBudget(type, date);
        showResultAlert(message);
    }

    private static void showDeleteBudget() {
        form.setTitle("删除预算");
        addOkBackCommands();
        // Entry 3 of the current selection is the record being deleted.
        Budget budget = new Budget(SelectionState.selection[3]);
        if (budget.getType() == 1)
            form.append("月度预算：" + budget.getDate().getYear() + "年"
                    + budget.getDate().getMonth() + "月");
        else if (budget.getType() == 2)
            form.append("年度预算：" + budget.getDate().getYear() + "年");
        form.append("\n\n确认要删除吗？ ");
    }

    static void deleteRecord() {
        short recordId = SelectionState.selection[3];
        byte []temp=DatabaseBackup.getRecordFromStore("index", 35);
        // With an empty index the loop never runs and nothing is written, yet the success alert
        // below is still shown.
        int length = temp.length;
        // the index holds four bytes per entry; the matching entry is shifted out
        for(int i = 0;i < length / 4;++i) {
            // An entry matches on its third byte only; bytes 0, 1 and 3 of the entry are not
            // compared.
            if(temp[4*i+2]==recordId) {
                // Every later byte moves down four places to close the gap, and the store is
                // rewritten four bytes shorter, so only the first matching entry is removed.
                for(int j = i*4; j < length - 4;++j) temp[j]=temp[j+4];
                DatabaseBackup.setRecordRange("index", 35, temp, 0, length - 4);
                break;
            }
        }
        showResultAlert("  操作成功完成!");
    }

    private static void showNewBudget() {
        form.setTitle("预算编制");
        addOkBackCommands();

        // Entry 3 of the first view-stack array is used as the budget record id.
        Budget budget = new Budget(((short[]) AppState.viewStack.elementAt(0))[3]);
        form.append(budget.getTitle());
        
        ChoiceGroup productGroup = new ChoiceGroup(" 科目 ", Choice.POPUP);
        fillSubjectGroup(productGroup, SelectionState.selection[0]);
        form.append(productGroup);

        TextField amountField = new TextField("预算金额：", "0.00", 20,
                TextField.DECIMAL);
        form.append(amountField);

        // The checkbox starts checked.
        final boolean[] preserved = {true};

        ChoiceGroup preserve = new ChoiceGroup("", Choice.MULTIPLE);
        preserve.append("自动累加到父科目", null);
        preserve.setSelectedFlags(preserved);
        form.append(preserve);

        choiceHandler.productGroup = productGroup;
        choiceHandler.amountField = amountField;

        Budget record = new Budget(((short[]) AppState.viewStack.elementAt(0))[3]);
        // The amount field starts at the budget's stored value for the subject selected first in
        // the popup.
        amountField.setString(ValueCodec.formatCents(record.getItem(typeCodes[productGroup
                .getSelectedIndex()])));
    }

    static void addBudgetEntry() {
        Budget budget = new Budget(((short[]) AppState.viewStack.elementAt(0))[3]);
        // Items are read from index 1 because index 0 is the budget title string appended first;
        // typeCodes is indexed by the subject popup's position.
        short type = typeCodes[((ChoiceGroup) form.get(1)).getSelectedIndex()];
        String amount = ((TextField) form.get(2)).getString();
        final boolean[] preserve = new boolean[1];
        ((ChoiceGroup) form.get(3)).getSelectedFlags(preserve);
        if (amount.length() == 0) {
            showAlert(" 输入不能为空！");
            return;
        }
        int amount2 = (int) ValueCodec.parseCents(amount);
        // A negative amount is rejected before anything is stored.
        if (amount2 < 0) {
            showAlert(" 金额输入错误！");
            return;
        }
        // A checked box ("add to parent subject") stores the amount through setItem; an unchecked
        // one uses setItemRaw.
        if (preserve[0])
            budget.setItem(type, amount2);
        else
            budget.setItemRaw(type, amount2);
        showAlert("  操作成功完成!");
    }

    private static void showBuyStock() {
        form.setTitle("买入股票");
        addOkBackCommands();
        form.append(new TextField("股票代码：", "", 20, TextField.NUMERIC));
        form.append(new TextField("股票名称：", "", 20, TextField.ANY));
        // The price and amount fields start with the text held in the static message field.
        form.append(new TextField("买入价格：", message, 20, TextField.DECIMAL));
        form.append(new TextField("数量：", "", 20, TextField.NUMERIC));
        form.append(new TextField("金额(元)：", message, 20, TextField.DECIMAL));
        // The handler gets the price, quantity and amount fields, at positions 2 to 4 of this
        // form.
        choiceHandler.principalField = (TextField) form.get(2);
        choiceHandler.periodField = (TextField) form.get(3);
        choiceHandler.resultField = (TextField) form.get(4);
        choiceHandler.tradeMode = 0;
        choiceHandler.tradeRecord = null;
        // The date is appended last, at index 5, where buyStock and recordStock read it.
        addDateField("购买日期", new Date());
    }

    static void buyStock()
    {
        String code = ((TextField) form.get(0)).getString();
        String name = ((TextField) form.get(1)).getString();
        String price = ((TextField) form.get(2)).getString();
        String number = ((TextField) form.get(3)).getString();
        String amount = ((TextField) form.get(4)).getString();
        CalendarDate date = new CalendarDate(((DateField) form.get(5)).getDate());
        if (price.length() == 0 || amount.length() == 0 || number.length() == 0 || name.length() == 0) {
            showAlert(" 输入不能为空！");
            return;
        }
        int price1 = (int) ValueCodec.parseCents(price);
        int amount1 = (int) ValueCodec.parseCents(amount);
        int number1 = Integer.parseInt(number);
        String message = new Holding().buy(((short[]) AppState.viewStack.elementAt(0))[3], number1, price1,
                amount1, date, code, name);
        showResultAlert(message);
    }

    private static void showRecordStock() {
        form.setTitle("登记股票");
        addOkBackCommands();
        form.append(new TextField("股票代码：", "", 20, TextField.NUMERIC));
        form.append(new TextField("股票名称：", "", 20, TextField.ANY));
        form.append(new TextField("买入价格：", message, 20, TextField.DECIMAL));
        form.append(new TextField("数量：", "", 20, TextField.NUMERIC));
        form.append(new TextField("金额(元)：", message, 20, TextField.DECIMAL));
        addDateField("购买日期", new Date());
    }

    static void recordStock() {
        String code = ((TextField) form.get(0)).getString();
        String name = ((TextField) form.get(1)).getString();
        String price = ((TextField) form.get(2)).getString();
        String number = ((TextField) form.get(3)).getString();
        String amount = ((TextField) form.get(4)).getString();
        CalendarDate date = new CalendarDate(((DateField) form.get(5)).getDate());
        if (price.length() == 0 || amount.length() == 0 || number.length() == 0 || name.length() == 0) {
            showAlert(" 输入不能为空！");
            return;
        }
        int price1 = (int) ValueCodec.parseCents(price);
        int amount1 = (int) ValueCodec.parseCents(amount);
        int number1 = Integer.parseInt(number);
        String message = new Holding().buyNew(((short[]) AppState.viewStack.elementAt(0))[3], number1, price1,
                amount1, date, code, name);
        showResultAlert(message);
    }

    private static void showStockTrade() {
        form.setTitle("股票交易");
        addOkBackCommands();
        Holding record = new Holding(SelectionState.selection[3]);
        ChoiceGroup productGroup = new ChoiceGroup("股票交易", Choice.POPUP);
        productGroup.append("减仓", null);
        productGroup.append("加仓", null);
        productGroup.append("分红派息", null);
        productGroup.append("送转增派", null);
        form.append("股票：" + record.getName());
        form.append(productGroup);
        form.append(new TextField("卖出价格：", ValueCodec.formatCents(record.getPrice()), 20,
                TextField.DECIMAL));
        form.append(new TextField("数量：", record.getQuantity() + "", 20,
                TextField.NUMERIC));
        form.append(new TextField("金额(元)：", message, 20, TextField.DECIMAL));
        addDateField("日期", new Date());
        choiceHandler.principalField = (TextField) form.get(2);
        choiceHandler.periodField = (TextField) form.get(3);
        choiceHandler.resultField = (TextField) form.get(4);
        // Mode 1 with a holding record marks a trade on an existing stock; the buy form uses mode
        // 0 with no record.
        choiceHandler.tradeMode = 1;
        choiceHandler.tradeRecord = record;
        choiceHandler.stockActionGroup = productGroup;
        // The handler is called once as if the price had been edited, before the user changes
        // anything.
        choiceHandler.itemStateChanged(choiceHandler.principalField);
        // Focus starts on the trade-type popup.
        AppState.display.setCurrentItem(form.get(1));
    }

    static void doStockTrade() {
        Holding record = new Holding(SelectionState.selection[3]);
        int transactionType = ((ChoiceGroup) form.get(1)).getSelectedIndex();
        // The date is read from the last item because it is always appended after every other
        // field of this form.
        CalendarDate date = new CalendarDate(((DateField) form.get(form
                .size() - 1)).getDate());
        String message = null;
        switch (transactionType) {
            case 0: {
                String price = ((TextField) form.get(2)).getString();
                String number = ((TextField) form.get(3)).getString();
                String amount = ((TextField) form.get(4)).getString();
                if (price.length() == 0 || amount.length() == 0
                        || number.length() == 0) {
                    showAlert(" 输入不能为空！");
                    return;
                }
                int priceInt = (int) ValueCodec.parseCents(price);
                int amountInt = (int) ValueCodec.parseCents(amount);
                int numberInt = Integer.parseInt(number);
                message = record.sell(numberInt, priceInt, amountInt, date);
                // A sale that leaves zero shares gets the result alert instead of the delayed one.
                if (record.getQuantity() == 0) {
                    showResultAlert(message);
                    return;
                }
                break;
            }
            case 1: {
                String price = ((TextField) form.get(2)).getString();
                String number = ((TextField) form.get(3)).getString();
                String amount = ((TextField) form.get(4)).getString();
                if (price.length() == 0 || amount.length() == 0
                        || number.length() == 0) {
                    showAlert(" 输入不能为空！");
                    return;
                }
                int priceInt = (int) ValueCodec.parseCents(price);
                int amountInt = (int) ValueCodec.parseCents(amount);
                int numberInt = Integer.parseInt(number);
                message = record.addShares(numberInt, priceInt, amountInt, date);
                break;
            }
            case 2: {
                // For dividends and bonus shares, the price field holds the price and the quantity
                // field holds the cash amount.
                String price = ((TextField) form.get(2)).getString();
                String cash = ((TextField) form.get(3)).getString();
                if (price.length() == 0) {
                    showAlert(" 输入不能为空！");
                    return;
                }
                int priceInt = (int) ValueCodec.parseCents(price);
                int cashInt = (int) ValueCodec.parseCents(cash);
                message = record.takeProfit(priceInt, cashInt, date);
                break;
            }
            case 3: {
                String price = ((TextField) form.get(2)).getString();
                String cash = ((TextField) form.get(3)).getString();
                if (price.length() == 0) {
                    showAlert(" 输入不能为空！");
                    return;
                }
                // The bonus value is parsed as a whole number, not as cents like the other prices.
                int priceInt = Integer.parseInt(price);
                int cashInt = (int) ValueCodec.parseCents(cash);
                message = record.receiveBonus(priceInt, cashInt, date);
                break;
            }
            default:
                break;
        }
        showDelayedAlert(message);
    }

    private static void showEditStock() {
        form.setTitle("修改信息");
        addOkBackCommands();
        Holding record = new Holding(SelectionState.selection[3]);

        // The edit form puts quantity before price, unlike the buy forms; updateStock reads the
        // fields in this order.
        form.append(new TextField("股票代码：", record.getCode(), 20,
                TextField.NUMERIC));
        form.append(new TextField("股票名称：", record.getName(), 20, TextField.ANY));
        form.append(new TextField("数量：", record.getQuantity() + "", 20,
                TextField.NUMERIC));
        form.append(new TextField("买入价：", ValueCodec.formatCents(record
                .getLastAmount()), 20, TextField.DECIMAL));
        form.append(new TextField("买入金额(元)：", ValueCodec.formatCents(record
                .getAmount()), 20, TextField.DECIMAL));
        // The date field starts at today, not at a stored date.
        addDateField("购买日期", new Date());
    }

    static void updateStock() {
        String code = ((TextField) form.get(0)).getString();
        String name = ((TextField) form.get(1)).getString();
        String number = ((TextField) form.get(2)).getString();
        String price = ((TextField) form.get(3)).getString();
        String amount = ((TextField) form.get(4)).getString();
        CalendarDate date = new CalendarDate(((DateField) form.get(5)).getDate());
        if (price.length() == 0 || amount.length() == 0 || number.length() == 0 || name.length() == 0) {
            showAlert(" 输入不能为空！");
            return;
        }
        int price1 = (int) ValueCodec.parseCents(price);
        int amount1 = (int) ValueCodec.parseCents(amount);
        int number1 = Integer.parseInt(number);
        Holding record = new Holding(SelectionState.selection[3]);
        String message = record.amend(number1, price1, amount1, date, code, name);
        showDelayedAlert(message);
    }

    private static void showLatestPrice() {
        form.setTitle("最新价格");
        addOkBackCommands();
        Holding record = new Holding(SelectionState.selection[3]);
        form.append("名称：" + record.getName());
        form.append(new TextField("最新价格：", ValueCodec.formatCents(record
                .getPrice()), 20, TextField.DECIMAL));
    }

    static void queryPrice() {
        // Index 1 is the price field; index 0 is the name string.
        String price = ((TextField) form.get(1)).getString();
        if (price.length() == 0) {
            showAlert(" 输入不能为空！");
            return;
        }
        int priceInt=(int)ValueCodec.parseCents(price);
        Holding record = new Holding(SelectionState.selection[3]);
        String message=record.updatePrice(priceInt);
        showDelayedAlert(message);
    }

    static void calcDeposit() {
        InvestAccount record = new InvestAccount(((short[]) AppState.viewStack.elementAt(0))[3]);
        // Fields are read through a running index because the account popup is present only for
        // operations 0 and 1. For type 0 the principal is at 2, the account at 3 and the date at
        // 4; for type 2 the principal is at 2 and the date at 3.
        int index = 2;
        int type = ((ChoiceGroup) form.get(1)).getSelectedIndex();
        String principalText = ((TextField) form.get(index++)).getString();
        if (principalText.length() == 0) {
            showAlert(" 输入不能为空！");
            return;
        }
        int principal = (int) ValueCodec.parseCents(principalText);
        // Operation 2 uses no account, so net stays 0.
        short net = 0;
        // only the first two operations have an account choice before the date field
        if (type < 2)
            net = accountCodes2[((ChoiceGroup) form.get(index++)).getSelectedIndex()];
        CalendarDate date = new CalendarDate(((DateField) form.get(index++)).getDate());
        String message = null;
        switch (type) {
            case 0:
                message = record.buy(principal, net, date);
                break;
            case 1:
                message = record.sell(principal, net, date);
                break;
            case 2:
                message = record.accrue(principal, date);
                break;
            default:
                break;
        }
        showResultAlert(message);
    }

    static void addFund2() {
        String principal = ((TextField) form.get(0)).getString();
        String name = ((TextField) form.get(1)).getString();
        String price = ((TextField) form.get(2)).getString();
        String amount = ((TextField) form.get(3)).getString();
        String fee = ((TextField) form.get(4)).getString();
        // Positions in the type and account popups are mapped to stored codes through typeCodes2
        // and accountCodes2, so those arrays must follow the popup order.
        byte form0 = typeCodes2[((ChoiceGroup) form.get(5)).getSelectedIndex()];
        short net = accountCodes2[((ChoiceGroup) form.get(6)).getSelectedIndex()];
        String note = ((TextField) form.get(7)).getString();
        CalendarDate date = new CalendarDate(((DateField) form.get(8)).getDate());
        // This check requires the first field but not the name; recordFund requires the name but
        // not the first field.
        if (price.length() == 0 || fee.length() == 0 || amount.length() == 0 || principal.length() == 0) {
            showAlert(" 输入不能为空！");
            return;
        }
        // The fund price is parsed in ten-thousandths, while fee and amount are parsed in cents.
        int price1 = (int) ValueCodec.parseTenThousandths(price);
        int fee1 = (int) ValueCodec.parseCents(fee);
        int amount1 = (int) ValueCodec.parseCents(amount);
        Fund record = new Fund();
        String message = record.subscribe(amount1, price1, fee1, form0, net, date, principal, name, note);
        showResultAlert(message);
    }

    static void recordFund() {
        String principal = ((TextField) form.get(0)).getString();
        String name = ((TextField) form.get(1)).getString();
        String price = ((TextField) form.get(2)).getString();
        String amount = ((TextField) form.get(3)).getString();
        String fee = ((TextField) form.get(4)).getString();
        byte form0 = typeCodes2[((ChoiceGroup) form.get(5)).getSelectedIndex()];
        short net = accountCodes2[((ChoiceGroup) form.get(6)).getSelectedIndex()];
        String note = ((TextField) form.get(7)).getString();
        CalendarDate date = new CalendarDate(((DateField) form.get(8)).getDate());
        if (price.length() == 0 || fee.length() == 0 || amount.length() == 0 || name.length() == 0) {
            showAlert(" 输入不能为空！");
            return;
        }
        int price1 = (int) ValueCodec.parseTenThousandths(price);
        int fee1 = (int) ValueCodec.parseCents(fee);
        int amount1 = (int) ValueCodec.parseCents(amount);
        Fund record = new Fund();
        String message = record.addRecord(amount1, price1, fee1, form0, net, date, principal, name, note);
        showResultAlert(message);
    }

    private static void showFundBusiness() {
        form.setTitle("基金业务");
        addOkBackCommands();
        Fund record = new Fund(SelectionState.selection[3]);
        ChoiceGroup productGroup = new ChoiceGroup("基金业务", Choice.POPUP);
        productGroup.append("赎回", null);
        productGroup.append("申购/定投", null);
        productGroup.append("现金分红", null);
        productGroup.append("分红再投资", null);
        productGroup.append("转换", null);
        // Item 0 is the fund string, item 1 the operation popup, items 2 to 4 the value, shares
        // and amount, followed by the account choice and the date.
        form.append("基金：" + record.getNote());
        form.append(productGroup);
        // The fund's value is shown in ten-thousandths and its shares in cents, the same units
        // used when fund records are entered.
        form.append(new TextField("净值：", ValueCodec.formatTenThousandths(record
                .getValue()), 20, TextField.DECIMAL));
        form.append(new TextField("份额：", ValueCodec.formatCents( record
                .getShares()), 20, TextField.DECIMAL));
        form.append(new TextField("金额(元)：", message, 20, TextField.DECIMAL));
        addNetworkChoice("资金账户", record.getCode());
        addDateField("日期", new Date());
        choiceHandler.fundOperationGroup = productGroup;
        AppState.display.setCurrentItem(form.get(1));
    }


}
