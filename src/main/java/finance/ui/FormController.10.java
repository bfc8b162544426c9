package finance.ui;

import finance.ledger.Account;
import finance.ledger.AssetRecord;
import finance.ledger.AuditEntry;
import finance.ledger.CbcCipher;
import finance.ledger.CreditRecord;
import finance.ledger.SettingKeys;
import finance.state.AppState;
import finance.util.CalendarDate;
import finance.util.ValueCodec;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Handles form submissions. Each submit method reads the shared form by item position, checks the
 * text fields, passes the values to the ledger classes and reports the returned message. The item
 * positions must match the order in which the form was built for the current mode2.
 */
public final class FormController implements CommandListener {

    /**
     * Maps the selected index of a type choice group to a type code, so the array order must match
     * the choice order.
     */
    public static short[] typeCodes = null;

    /**
     * Maps the selected index of an account choice group to an account code, in the same order as
     * the choices.
     */
    public static short[] accountCodes2 = null;

    /**
     * Maps the selected index of a currency choice group to a currency code, in choice order.
     */
    private static byte[] typeCodes2 = null;

    static Form form = null;

    /**
     * Selects both the form layout and the ledger call. Several submit methods read extra items
     * only in some modes, so this must still hold the mode the form was built for.
     */
    static short mode2 = 0;

    public static String resultText = "";

    /**
     * Layout is type choice, amount, account choice, note, date. The note may be empty.
     */
    static void submitEntry() {

        short typeCode = FormController.typeCodes[((ChoiceGroup)FormController.form.get(0)).getSelectedIndex()];
        String amountText = ((TextField)FormController.form.get(1)).getString();
        short accountCode = FormController.accountCodes2[((ChoiceGroup)FormController.form.get(2)).getSelectedIndex()];
        String note = ((TextField)FormController.form.get(3)).getString();
        CalendarDate date = new CalendarDate(((DateField)FormController.form.get(4)).getDate());
        if (amountText.length() == 0) {

            FormController.showAlert(" 输入不能为空！");
            return;
        }

        int amount;
        // Zero is rejected here, while the asset forms below accept zero.
        if ((amount = (int)ValueCodec.parseCents(amountText)) <= 0) {

            FormController.showAlert(" 金额输入错误！");
            return;
        }

        // Compares whole day numbers, so an entry dated today is accepted.
        if (date.toDayNumber() > CalendarDate.today().toDayNumber()) {

            FormController.showAlert(" 日期不能大于今天！");
            return;
        }

        String result = new AuditEntry().createEntry(date, typeCode, amount, accountCode, note);
        // Only modes 3001 and 2 report the result; in any other mode the entry is still created
        // but nothing is shown.
        if (FormController.mode2 == 3001) {

            FormController.showEntryResult(result);
            return;
        }

        if (FormController.mode2 == 2) {

            FormController.showResultAlert(result);
        }
    }

    static void submitAsset() {

        // Positions are counted rather than fixed because the account choice exists only in mode
        // 40.
        int index = 0;
        short accountCode = 0;
        String name = ((TextField)FormController.form.get(index++)).getString();
        String amountText = ((TextField)FormController.form.get(index++)).getString();
        // Outside mode 40 the asset keeps account code 0.
        if (FormController.mode2 == 40) {

            accountCode = FormController.accountCodes2[((ChoiceGroup)FormController.form.get(index++)).getSelectedIndex()];
        }

        String note = ((TextField)FormController.form.get(index++)).getString();
        CalendarDate date = new CalendarDate(((DateField)FormController.form.get(index)).getDate());
        // Name and amount are required and the note may be empty.
        if (name.length() != 0 && amountText.length() != 0) {

            int amount;
            if ((amount = (int)ValueCodec.parseCents(amountText)) < 0) {

                FormController.showAlert(" 金额输入错误！");
                return;
            }

            FormController.showResultAlert(new AssetRecord().addAsset(date, amount, accountCode, name, note));
            return;
        }

        FormController.showAlert(" 输入不能为空！");
    }

    static void submitValuation() {

        String amountText;
        if ((amountText = ((TextField)FormController.form.get(1)).getString()).length() == 0) {

            FormController.showAlert(" 输入不能为空！");
            return;
        }

        int amount;
        if ((amount = (int)ValueCodec.parseCents(amountText)) < 0) {

            FormController.showAlert(" 金额输入错误！");
            return;
        }

        // viewStack[3] identifies the asset record the form was opened for.
        AssetRecord record = new AssetRecord(ViewState.viewStack[3]);
        FormController.showResultAlert(record.updateValue(amount));
    }

    static void submitAmountQuery() {

        String amountText;
        if ((amountText = ((TextField)FormController.form.get(1)).getString()).length() == 0) {

            FormController.showAlert(" 输入不能为空！");
            return;
        }

        // Only emptiness is checked; the parsed amount goes to receiveRent as is.
        int amount = (int)ValueCodec.parseCents(amountText);
        short accountCode = FormController.accountCodes2[((ChoiceGroup)FormController.form.get(2)).getSelectedIndex()];
        CalendarDate date = new CalendarDate(((DateField)FormController.form.get(3)).getDate());
        AssetRecord record = new AssetRecord(ViewState.viewStack[3]);
        FormController.showResultAlert(record.receiveRent(amount, accountCode, date));
    }

    static void submitCalcQuery() {

        String amountText = ((TextField)FormController.form.get(1)).getString();
        short accountCode = FormController.accountCodes2[((ChoiceGroup)FormController.form.get(2)).getSelectedIndex()];
        CalendarDate date = new CalendarDate(((DateField)FormController.form.get(3)).getDate());
        if (amountText.length() == 0) {

            FormController.showAlert(" 输入不能为空！");
            return;
        }

        int amount;
        if ((amount = (int)ValueCodec.parseCents(amountText)) < 0) {

            FormController.showAlert(" 金额输入错误！");
            return;
        }

        AssetRecord record = new AssetRecord(ViewState.viewStack[3]);
        FormController.showResultAlert(record.refund(amount, accountCode, date));
    }

    /**
     * The first item picks the record kind, and the rest of the layout depends on kind and mode2.
     * Kinds 0 and 1 share a layout, and kind 2 adds a currency choice after the rate. Kinds 3 and
     * 4 add a term count and currency, and in mode 11 also a paid amount before the amount and a
     * paid term count after the rate. Mode 10 adds an account choice after the counterparty.
     */
    static void submitRecordByType() {

        short accountCode = 1;
        int index = 0;
        byte kind = (byte)((ChoiceGroup)FormController.form.get(index++)).getSelectedIndex();
        String result = null;
        CreditRecord record = new CreditRecord();
        switch (kind) {

            case 0:
            case 1: {
                String amountText;
                if ((amountText = ((TextField)FormController.form.get(index++)).getString()) != null && amountText.length() != 0) {

                    int amount = (int)ValueCodec.parseCents(amountText);
                    String rateText;
                    short rate;
                    // An empty rate is stored as 0 for these kinds, whereas kinds 3 and 4 require
                    // a rate.
                    if ((rateText = ((TextField)FormController.form.get(index++)).getString()) != null && rateText.length() != 0) {

                        // The cast to short wraps values above 32767; for example, 40000 becomes
                        // -25536.
                        rate = (short)(int)ValueCodec.parseThousandths(rateText);
                    }
                    else {

                        rate = 0;
                    }

                    String counterparty;
                    if ((counterparty = ((TextField)FormController.form.get(index++)).getString()) != null && counterparty.length() != 0) {

                        if (FormController.mode2 == 10) {

                            accountCode = FormController.accountCodes2[((ChoiceGroup)FormController.form.get(index++)).getSelectedIndex()];
                        }

                        String note = ((TextField)FormController.form.get(index++)).getString();
                        CalendarDate date = new CalendarDate(((DateField)FormController.form.get(index)).getDate());
                        // In a mode other than 10 or 11, result stays null and null is what gets
                        // reported.
                        if (FormController.mode2 == 10) {

                            result = record.transfer(date, kind, amount, rate, accountCode, counterparty, note);
                            break;
                        }

                        if (FormController.mode2 == 11) {

                            result = record.register(date, kind, amount, rate, counterparty, note);
                        }

                        break;
                    }

                    FormController.showAlert(" 输入不能为空！");
                    return;
                }

                FormController.showAlert(" 输入不能为空！");
                return;
            }

            case 2: {
                String amountText;
                if ((amountText = ((TextField)FormController.form.get(index++)).getString()) != null && amountText.length() != 0) {

                    int amount = (int)ValueCodec.parseCents(amountText);
                    String rateText;
                    short rate;
                    if ((rateText = ((TextField)FormController.form.get(index++)).getString()) != null && rateText.length() != 0) {

                        rate = (short)(int)ValueCodec.parseThousandths(rateText);
                    }
                    else {

                        rate = 0;
                    }

                    byte currency = FormController.typeCodes2[((ChoiceGroup)FormController.form.get(index++)).getSelectedIndex()];
                    String counterparty;
                    if ((counterparty = ((TextField)FormController.form.get(index++)).getString()) != null && counterparty.length() != 0) {

                        if (FormController.mode2 == 10) {

                            accountCode = FormController.accountCodes2[((ChoiceGroup)FormController.form.get(index++)).getSelectedIndex()];
                        }

                        String note = ((TextField)FormController.form.get(index++)).getString();
                        CalendarDate date = new CalendarDate(((DateField)FormController.form.get(index)).getDate());
                        if (FormController.mode2 == 10) {

                            result = record.registerBorrow(date, amount, rate, (byte)currency, accountCode, counterparty, note);
                            break;
                        }

                        if (FormController.mode2 == 11) {

                            result = record.registerLoan(date, amount, rate, (byte)currency, counterparty, note);
                        }

                        break;
                    }

                    FormController.showAlert(" 输入不能为空！");
                    return;
                }

                FormController.showAlert(" 输入不能为空！");
                return;
            }

            case 3:
            case 4: {
                short paidTerms = 0;
                int paidAmount = 0;
                // Only mode 11 asks for the paid amount and paid terms; in mode 10 both stay 0.
                if (FormController.mode2 == 11) {

                    String paidText;
                    if ((paidText = ((TextField)FormController.form.get(index++)).getString()) == null || paidText.length() == 0) {

                        FormController.showAlert(" 输入不能为空！");
                        return;
                    }

                    paidAmount = (int)ValueCodec.parseCents(paidText);
                }

                String amountText;
                if ((amountText = ((TextField)FormController.form.get(index++)).getString()) != null && amountText.length() != 0) {

                    int amount = (int)ValueCodec.parseCents(amountText);
                    String rateText;
                    if ((rateText = ((TextField)FormController.form.get(index++)).getString()) != null && rateText.length() != 0) {

                        short rate = (short)(int)ValueCodec.parseThousandths(rateText);
                        if (FormController.mode2 == 11) {

                            String paidTermsText;
                            if ((paidTermsText = ((TextField)FormController.form.get(index++)).getString()) == null || paidTermsText.length() == 0) {

                                FormController.showAlert(" 输入不能为空！");
                                return;
                            }

                            // Term counts are parsed as whole numbers. Integer.parseInt throws
                            // NumberFormatException on other text, and that exception propagates
                            // from here.
                            paidTerms = (short)Integer.parseInt(paidTermsText);
                        }

                        String termsText;
                        if ((termsText = ((TextField)FormController.form.get(index++)).getString()) != null && termsText.length() != 0) {

                            short terms = (short)Integer.parseInt(termsText);
                            byte currency = FormController.typeCodes2[((ChoiceGroup)FormController.form.get(index++)).getSelectedIndex()];
                            String counterparty;
                            if ((counterparty = ((TextField)FormController.form.get(index++)).getString()) != null && counterparty.length() != 0) {

                                if (FormController.mode2 == 10) {

                                    accountCode = FormController.accountCodes2[((ChoiceGroup)FormController.form.get(index++)).getSelectedIndex()];
                                }

                                String note = ((TextField)FormController.form.get(index++)).getString();
                                CalendarDate date = new CalendarDate(((DateField)FormController.form.get(index)).getDate());
                                if (FormController.mode2 == 10) {

                                    result = record.createRecord(date, kind, amount, rate, terms, (byte)currency, accountCode, counterparty, note);
                                    break;
                                }

                                if (FormController.mode2 == 11) {

                                    result = record.createRecordWithTerm(date, kind, amount, paidAmount, rate, terms, paidTerms, (byte)currency, counterparty, note);
                                }

                                break;
                            }

                            FormController.showAlert(" 输入不能为空！");
                            return;
                        }

                        FormController.showAlert(" 输入不能为空！");
                        return;
                    }

                    FormController.showAlert(" 输入不能为空！");
                    return;
                }

                FormController.showAlert(" 输入不能为空！");
                return;
            }

            // A kind beyond 4 leaves result null.
            default:
                break;
        }

        FormController.showResultAlert(result);
    }

    //接受表单中的输入，并验证输入框中的值是否合理
    static void submitUnifiedCalc() {

        // Parsed only in mode 9, after the name check.
        String openingText = null;
        int index = 0;
        // Stays 0 unless mode 9 supplies an opening balance, in the credit or kind 4 layouts.
        int balance = 0;
        byte kind = (byte)((ChoiceGroup)FormController.form.get(index++)).getSelectedIndex();
        String result = null;
        Account account = new Account();
        switch (kind) {

            // Fixed layout of amount, currency choice, name, date.
            case 0: {
                String amountText = ((TextField)FormController.form.get(1)).getString();
                byte currency = FormController.typeCodes2[((ChoiceGroup)FormController.form.get(2)).getSelectedIndex()];
                String name = ((TextField)FormController.form.get(3)).getString();
                if (amountText != null && amountText.length() != 0 && name != null && name.length() != 0) {

                    int amount = (int)ValueCodec.parseCents(amountText);
                    CalendarDate date = new CalendarDate(((DateField)FormController.form.get(4)).getDate());
                    int flag;
                    // Mode 8 opens with flag 1, and any other mode with 0.
                    if (FormController.mode2 == 8) {

                        flag = 1;
                    }
                    else {

                        flag = 0;
                    }

                    result = account.openDemand(date, amount, currency, (short)flag, name);
                    break;
                }

                FormController.showAlert(" 输入不能为空！");
                return;
            }

            case 1: {
                int extraAmount = 0;
                // Mode 9 puts balance and extra amount ahead of the other fields. In other modes
                // both are passed as 0.
                if (FormController.mode2 == 9) {

                    String balanceText = ((TextField)FormController.form.get(index++)).getString();
                    String extraText = ((TextField)FormController.form.get(index++)).getString();
                    if (balanceText == null || balanceText.length() == 0 || extraText == null || extraText.length() == 0) {

                        FormController.showAlert(" 输入不能为空！");
                        return;
                    }

                    balance = (int)ValueCodec.parseCents(balanceText);
                    extraAmount = (int)ValueCodec.parseCents(extraText);
                }

                String amountText = ((TextField)FormController.form.get(index++)).getString();
                String billDayText = ((TextField)FormController.form.get(index++)).getString();
                String payDayText = ((TextField)FormController.form.get(index++)).getString();
                byte currency = FormController.typeCodes2[((ChoiceGroup)FormController.form.get(index++)).getSelectedIndex()];
                String name = ((TextField)FormController.form.get(index++)).getString();
                CalendarDate date = new CalendarDate(((DateField)FormController.form.get(index)).getDate());
                if (amountText.length() != 0 && name.length() != 0 && payDayText.length() != 0 && billDayText.length() != 0) {

                    int amount = (int)ValueCodec.parseCents(amountText);
                    byte payDay;
                    // Pay day and bill day must be 1 to 28, so each exists in every month,
                    // February included. The non-short-circuit | evaluates both sides, which has
                    // no side effect here.
                    if ((payDay = (byte)Integer.parseInt(payDayText)) <= 0 | payDay > 28) {

                        FormController.showAlert("还款日期不正确！");
                        return;
                    }

                    byte billDay;
                    if ((billDay = (byte)Integer.parseInt(billDayText)) > 0 && billDay <= 28) {

                        result = account.openCredit(date, balance, extraAmount, amount, currency, payDay, billDay, name);
                        break;
                    }

                    FormController.showAlert("账单日期不正确！");
                    return;
                }

                FormController.showAlert(" 输入不能为空！");
                return;
            }

            case 2: {
                // The choice index is offset so the first option maps to subtype 2, the second to
                // 3, and so on.
                byte subtype;
                if (kind == 3) {

                    subtype = (byte)(8 + ((ChoiceGroup)FormController.form.get(index++)).getSelectedIndex());
                }
                else {

                    subtype = (byte)(2 + ((ChoiceGroup)FormController.form.get(index++)).getSelectedIndex());
                }

                String amountText = ((TextField)FormController.form.get(index++)).getString();
                String rateText = ((TextField)FormController.form.get(index++)).getString();
                byte currency = FormController.typeCodes2[((ChoiceGroup)FormController.form.get(index++)).getSelectedIndex()];
                String name = ((TextField)FormController.form.get(index++)).getString();
                if (amountText != null && amountText.length() != 0 && name != null && name.length() != 0) {

                    short accountCode;
                    // Only mode 8 adds an account choice before the date; otherwise the account
                    // code is 0.
                    if (FormController.mode2 == 8) {

                        accountCode = FormController.accountCodes2[((ChoiceGroup)FormController.form.get(index++)).getSelectedIndex()];
                    }
                    else {

                        accountCode = 0;
                    }

                    int amount = (int)ValueCodec.parseCents(amountText);
                    // This rate goes through parseCents, while the record forms above use
                    // parseThousandths, so the two kinds of rate field are on different scales.
                    int rate = (int)ValueCodec.parseCents(rateText);
                    result = account.openFixed(new CalendarDate(((DateField)FormController.form.get(index)).getDate()), subtype, amount, (short)rate, currency, accountCode,
                            name);
                    break;
                }

                FormController.showAlert(" 输入不能为空！");
                return;
            }

            case 3: {
                // Subtypes for this kind start at 8: choice index 0 gives 8 and index 1 gives 9.
                byte subtype = (byte)(8 + ((ChoiceGroup)FormController.form.get(index++)).getSelectedIndex());
                String amountText;
                // Outside mode 9 the balance is the entered amount. Mode 9 reads a separate
                // balance field after it.
                String balanceText = amountText = ((TextField)FormController.form.get(index++)).getString();
                if (FormController.mode2 == 9) {

                    balanceText = ((TextField)FormController.form.get(index++)).getString();
                }

                String rateText = ((TextField)FormController.form.get(index++)).getString();
                byte currency = FormController.typeCodes2[((ChoiceGroup)FormController.form.get(index++)).getSelectedIndex()];
                String name = ((TextField)FormController.form.get(index++)).getString();
                if (amountText.length() != 0 && name.length() != 0 && balanceText.length() != 0) {

                    short accountCode;
                    if (FormController.mode2 == 8) {

                        accountCode = FormController.accountCodes2[((ChoiceGroup)FormController.form.get(index++)).getSelectedIndex()];
                    }
                    else {

                        accountCode = 0;
                    }

                    result = account.openInterestAccount(new CalendarDate(((DateField)FormController.form.get(index)).getDate()), subtype, (int)ValueCodec.parseCents(amountText),
                            (int)ValueCodec.parseCents(balanceText), (short)(int)ValueCodec.parseCents(rateText), currency, accountCode, name);
                    break;
                }

                FormController.showAlert(" 输入不能为空！");
                return;
            }

            case 4: {
                if (FormController.mode2 == 9) {

                    // The opening balance is asked for only in mode 9; otherwise the account opens
                    // with balance 0.
                    if ((openingText = ((TextField)FormController.form.get(index++)).getString()).length() == 0) {

                        FormController.showAlert(" 输入不能为空！");
                        return;
                    }
                }

                String name;
                if ((name = ((TextField)FormController.form.get(index++)).getString()).length() == 0) {

                    FormController.showAlert(" 输入不能为空！");
                    return;
                }

                if (FormController.mode2 == 9) {

                    balance = (int)ValueCodec.parseCents(openingText);
                }

                // Kind 4 always opens with type 13.
                result = account.openWithType(new CalendarDate(((DateField)FormController.form.get(index)).getDate()), (byte)13, balance, name);
                break;
            }

            case 5: {
                // Fixed layout without a date: amount, then name.
                String amountText = ((TextField)FormController.form.get(1)).getString();
                String name = ((TextField)FormController.form.get(2)).getString();
                if (amountText != null && amountText.length() != 0 && name != null && name.length() != 0) {

                    result = account.open((int)ValueCodec.parseCents(amountText), name);
                    break;
                }

                FormController.showAlert(" 输入不能为空！");
                return;
            }

            case 6: {
                String amountText = ((TextField)FormController.form.get(1)).getString();
                String name = ((TextField)FormController.form.get(2)).getString();
                if (amountText != null && amountText.length() != 0 && name != null && name.length() != 0) {

                    int amount = (int)ValueCodec.parseCents(amountText);
                    CalendarDate date = new CalendarDate(((DateField)FormController.form.get(3)).getDate());
                    // Kind 6 opens with type 12. Item 4 is a checkbox and item 5 is the spending
                    // type used when it is ticked.
                    result = account.openWithType(date, (byte)12, amount, name);
                    // The success check below compares references with ==. It holds only when
                    // openWithType returns that same literal, since identical string literals
                    // share one interned instance.
                    boolean[] flags = new boolean[1];
                    ((ChoiceGroup)FormController.form.get(4)).getSelectedFlags(flags);
                    short typeCode = FormController.typeCodes[((ChoiceGroup)FormController.form.get(5)).getSelectedIndex()];
                    // 勾选后同时记一笔购物卡支出
                    if (flags[0] && result == "  操作成功完成!") {

                        // The spending entry reuses the new account's record id, the opening
                        // amount and the date, with account code 0.
                        new AuditEntry().insertRecord(date, typeCode, amount, account.getRecordId(), (short)0,
                                new StringBuffer().append("购物卡：").append(account.getNote()).toString());
                        // Remembers the chosen type under shoppingCardType for later use.
                        AppState.Config.setFlag(SettingKeys.shoppingCardType, typeCode);
                    }

                    break;
                }

                FormController.showAlert(" 输入不能为空！");
                return;
            }

            default:
                break;
        }

        FormController.showResultAlert(result);
    }

    //修改印花税或利率
    private static void buildEditForm() {

        // A viewStack[3] value of 11 selects the stamp tax form. Any other value edits the rate
        // for the account type at viewStack[1].
        FormController.addOkBackCommands();
        if (ViewState.viewStack[3] == 11) {

            FormController.form.setTitle("修改印花税");
            FormController.form.append(" 税种：交易印花税");
            // Constraint 5 is TextField.DECIMAL, limited to 8 characters. The current value comes
            // from getCodeOffset for the same viewStack[3] key.
            FormController.form.append(new TextField("新税率(%)：", ValueCodec.formatCents(CbcCipher.getCodeOffset(((int)ViewState.viewStack[3]))), 8, 5));
            // Type 4 is Choice.POPUP. The saved stampTaxMode setting is the selected index, so 0
            // means one side and 1 means both sides.
            ChoiceGroup modeGroup = new ChoiceGroup("方式", 4);
            modeGroup.append("单边", null);
            modeGroup.append("双边", null);
            modeGroup.setSelectedIndex(AppState.Config.settings[SettingKeys.stampTaxMode], true);
            FormController.form.append(modeGroup);
        }
        else {

            FormController.form.setTitle("修改利率");
            StringBuffer label = new StringBuffer().append(" 储种： ").append(Account.typeNames[ViewState.viewStack[1]]);
            FormController.form.append(label.toString());
            FormController.form.append(new TextField("新利率(%)：", ValueCodec.formatCents(CbcCipher.getCodeOffset(((int)ViewState.viewStack[3]))), 8, 5));
        }

        // In both layouts the new value field is item 1, because the label string appended first
        // is item 0.
        AppState.display.setCurrentItem(FormController.form.get(1));
    }
}
