package finance.ui;

import finance.app.FinanceMidlet;
import finance.ledger.Account;
import finance.ledger.AssetRecord;
import finance.ledger.CreditRecord;
import finance.ledger.InsurancePolicy;
import finance.util.CalendarDate;
import finance.util.DatabaseBackup;
import finance.util.ValueCodec;

import java.util.Date;
import java.util.Vector;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class FormController implements CommandListener {

    static Vector entries = new Vector();

    /**
     * Indexed by the selected position of an account choice group on the current form, so its
     * order must match that group's entries.
     */
    public static short[] accountCodes2 = null;
    /**
     * Same pairing for type choice groups: the selected index picks the stored type code.
     */
    private static byte[] typeCodes2 = null;

    /**
     * Shared by every build and submit method. Each submit method reads items by position, so it
     * must only run on the form its matching build method produced.
     */
    static Form form = null;

    /**
     * Prefilled into the amount field of the renewal form.
     */
    public static String message = "";

    /**
     * Both layouts count items through idx. With status 1 there are eight items after the name
     * before the type choice. Otherwise there are only remaining, total and a choice, and the
     * term, start-charge and unit strings keep their "0" defaults.
     */
    static void submitLoan() {
        int idx = 0;
        String docName = ((TextField) form.get(idx++)).getString();
        // The record comes from AppState.viewStack[3], the same slot every edit and payment method
        // here reads.
        InsurancePolicy ins = new InsurancePolicy(AppState.viewStack[3]);

        String startChargeStr = "0";
        String termStr = "0";
        String unitStr = "0";
        short startChargeCode = 0;
        boolean[] flagArr = new boolean[1];
        String totalStr;
        String remainStr;
        int fee;

        // The form layout depends on the record's status
        if (ins.getStatus() == 1) {
            totalStr = ((TextField) form.get(idx++)).getString();
            unitStr = ((TextField) form.get(idx++)).getString();
            remainStr = ((TextField) form.get(idx++)).getString();
            fee = ((ChoiceGroup) form.get(idx++)).getSelectedIndex();
            termStr = ((TextField) form.get(idx++)).getString();
            startChargeStr = ((TextField) form.get(idx++)).getString();
            startChargeCode = accountCodes2[((ChoiceGroup) form.get(idx++)).getSelectedIndex()];
            ((ChoiceGroup) form.get(idx++)).getSelectedFlags(flagArr);
        } else {
            remainStr = ((TextField) form.get(idx++)).getString();
            totalStr = ((TextField) form.get(idx++)).getString();
            fee = ((ChoiceGroup) form.get(idx++)).getSelectedIndex();
        }
        byte feerMode = typeCodes2[((ChoiceGroup) form.get(idx++)).getSelectedIndex()];
        String label = ((TextField) form.get(idx++)).getString();
        CalendarDate purchaseDate = new CalendarDate(((DateField) form.get(idx)).getDate());
        // unitStr is only read from the form when status is 1, so otherwise this check cannot fail
        // on it.
        if (docName.length() == 0 || totalStr.length() == 0 || unitStr.length() == 0) {
            showAlert(" \u8f93\u5165\u4e0d\u80fd\u4e3a\u7a7a\uff01");
        } else {
            // The defaults for term and start charge only take effect with status 1, since
            // otherwise those strings already hold "0".
            if (remainStr.length() == 0)
                remainStr = "0.00";
            if (termStr.length() == 0)
                termStr = "1";
            if (startChargeStr.length() == 0)
                startChargeStr = "1";
            // Amounts are parsed as cents into a long and later narrowed to int, so values above
            // 2147483647 cents (21474836.47) do not survive the cast.
            long insuredValueVal = ValueCodec.parseCents(totalStr);
            long avgCostVal = ValueCodec.parseCents(unitStr);
            long valueVal = ValueCodec.parseCents(remainStr);
            // Short.parseShort throws NumberFormatException on non-digits or anything outside
            // -32768 to 32767.
            short debitCard2 = Short.parseShort(startChargeStr);
            String msg = ins.updatePolicy(purchaseDate, (int) valueVal, fee, (int) avgCostVal, (int) insuredValueVal,
                    Short.parseShort(termStr), debitCard2, feerMode, startChargeCode, flagArr[0], docName, label);
            showDelayedAlert(msg);
        }
    }

    /**
     * Item 0 is not read; items 1 to 4 are mode, amount, account and date.
     */
    static void submitPayment() {
        int payMode = ((ChoiceGroup) form.get(1)).getSelectedIndex();
        String amtStr = ((TextField) form.get(2)).getString();
        short acctCode = accountCodes2[((ChoiceGroup) form.get(3)).getSelectedIndex()];
        CalendarDate paymentDate = new CalendarDate(((DateField) form.get(4)).getDate());
        if (amtStr.length() == 0) {
            showAlert(" \u8f93\u5165\u4e0d\u80fd\u4e3a\u7a7a\uff01");
        } else {
            int amtCents = (int) ValueCodec.parseCents(amtStr);
            InsurancePolicy ins = new InsurancePolicy(AppState.viewStack[3]);
            String msg;
            // Mode 0 pays in and picks the call by status; any other mode claims.
            if (payMode == 0) {
                if (ins.getStatus() == 1) {
                    msg = ins.addPremium(amtCents, acctCode, paymentDate);
                } else {
                    msg = ins.recordPayment(amtCents, acctCode, paymentDate);
                }
            } else {
                msg = ins.claimBenefit(amtCents, acctCode, paymentDate);
            }
            showDelayedAlert(msg);
        }
    }

    static void submitInstallment() {
        int idx = 0;
        String docName = ((TextField) form.get(idx++)).getString();
        // The selected index itself is the mode. Only mode 1 adds the extra unit field, which
        // shifts every later index by one.
        byte feerMode = (byte) ((ChoiceGroup) form.get(idx++)).getSelectedIndex();
        String avgCostStr = ((TextField) form.get(idx++)).getString();
        String insuredValueStr = ((TextField) form.get(idx++)).getString();
        // Stays "0" when the field is absent, so the empty check below only applies to it in mode
        // 1.
        String unitStr = "0";
        if (feerMode == 1)
            unitStr = ((TextField) form.get(idx++)).getString();
        int positionVal = ((ChoiceGroup) form.get(idx++)).getSelectedIndex();
        byte eventMode = typeCodes2[((ChoiceGroup) form.get(idx++)).getSelectedIndex()];
        short acctCode = accountCodes2[((ChoiceGroup) form.get(idx++)).getSelectedIndex()];
        String label = ((TextField) form.get(idx++)).getString();
        CalendarDate purchaseDate = new CalendarDate(((DateField) form.get(idx)).getDate());
        if (docName.length() == 0 || insuredValueStr.length() == 0 || avgCostStr.length() == 0
                || unitStr.length() == 0) {
            showAlert(" \u8f93\u5165\u4e0d\u80fd\u4e3a\u7a7a\uff01");
        } else {
            long insuredValueVal = ValueCodec.parseCents(avgCostStr);
            long avgCostVal = ValueCodec.parseCents(insuredValueStr);
            short quantityVal = Short.parseShort(unitStr);
            // Uses the no-argument constructor, while the update paths load the record from
            // AppState.viewStack[3].
            InsurancePolicy ins = new InsurancePolicy();
            String msg;
            if (feerMode == 1) {
                msg = ins.createPolicyWithTerm(purchaseDate, (int) insuredValueVal, positionVal, (int) avgCostVal,
                        quantityVal, eventMode, acctCode, docName, label);
            } else {
                msg = ins.createPolicy(purchaseDate, (int) insuredValueVal, positionVal, (int) avgCostVal, eventMode,
                        acctCode, docName, label);
            }
            // Creation paths finish with showResultAlert; the update paths use showDelayedAlert.
            showResultAlert(msg);
        }
    }

    static void submitLoanCreation() {
        int idx = 0;
        String docName = ((TextField) form.get(idx++)).getString();
        // Index 1 selects the full layout with seven fields after the choice. Any other index
        // leaves unit, remaining and insured value at "0" and acctCode at 0.
        byte feerTypeCode = (byte) ((ChoiceGroup) form.get(idx++)).getSelectedIndex();
        String unitStr = "0", insuredValueStr = "0", remainStr = "0";
        short acctCode = 0;
        String totalStr;
        String avgCostStr;
        int positionVal;
        if (feerTypeCode == 1) {
            totalStr = ((TextField) form.get(idx++)).getString();
            unitStr = ((TextField) form.get(idx++)).getString();
            avgCostStr = ((TextField) form.get(idx++)).getString();
            positionVal = ((ChoiceGroup) form.get(idx++)).getSelectedIndex();
            remainStr = ((TextField) form.get(idx++)).getString();
            insuredValueStr = ((TextField) form.get(idx++)).getString();
            acctCode = accountCodes2[((ChoiceGroup) form.get(idx++)).getSelectedIndex()];
        } else {
            avgCostStr = ((TextField) form.get(idx++)).getString();
            totalStr = ((TextField) form.get(idx++)).getString();
            positionVal = ((ChoiceGroup) form.get(idx++)).getSelectedIndex();
        }
        byte feerMode = typeCodes2[((ChoiceGroup) form.get(idx++)).getSelectedIndex()];
        String label = ((TextField) form.get(idx++)).getString();
        CalendarDate purchaseDate = new CalendarDate(((DateField) form.get(idx)).getDate());
        if (docName.length() == 0 || totalStr.length() == 0 || unitStr.length() == 0) {
            showAlert(" \u8f93\u5165\u4e0d\u80fd\u4e3a\u7a7a\uff01");
        } else {
            // Remaining and insured value fall back to "1" when left empty. In the short layout
            // they already hold "0" and pass through unchanged.
            if (avgCostStr.length() == 0)
                avgCostStr = "0.00";
            if (remainStr.length() == 0)
                remainStr = "1";
            if (insuredValueStr.length() == 0)
                insuredValueStr = "1";
            long insuredValueVal = ValueCodec.parseCents(avgCostStr);
            long avgCostVal = ValueCodec.parseCents(unitStr);
            long currentValueVal = ValueCodec.parseCents(totalStr);
            short quantityVal = Short.parseShort(insuredValueStr);
            short debitCard2 = Short.parseShort(remainStr);
            InsurancePolicy ins = new InsurancePolicy();
            String msg;
            if (feerTypeCode == 1) {
                msg = ins.createPolicyWithSchedule(purchaseDate, (int) insuredValueVal, positionVal, (int) avgCostVal,
                        (int) currentValueVal, debitCard2, quantityVal, feerMode, acctCode, docName, label);
            } else {
                msg = ins.createPolicyBasic(purchaseDate, (int) insuredValueVal, positionVal, (int) currentValueVal,
                        feerMode, docName, label);
            }
            showResultAlert(msg);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="修改金额">
    private static void buildEditAmountForm() {
        form.setTitle("\u4fee\u6539\u91d1\u989d");

        addOkBackCommands();
        CreditRecord arc2 = new CreditRecord(AppState.viewStack[3]);
        switch (arc2.getType()) {
            case 0:
            case 1:
            case 2: {
                // Types 0 to 2 still get one item at position 0, so the name field sits at index 1
                // for every type.
                form.append("\u7c7b\u578b\uff1a" + arc2.getTypeName());
                break;
            }
            case 3:
            case 4: {
                ChoiceGroup cg = new ChoiceGroup("\u8fd8\u6b3e\u65b9\u5f0f", ChoiceGroup.POPUP);
                cg.append("\u7b49\u989d\u672c\u606f", null);
                cg.append("\u7b49\u989d\u672c\u91d1", null);
                form.append(cg);
                cg.setSelectedIndex(arc2.getType() - 3, true);
                break;
            }
        }
        form.append(new TextField("\u540d\u79f0\uff1a", arc2.getName(), 8, TextField.ANY));
        form.append(new TextField("\u4f59\u989d\uff1a", ValueCodec.formatCents(arc2.getAmount()), 20,
                TextField.DECIMAL));
        form.append(new TextField("\u5229\u7387(%)\uff1a", ValueCodec.formatThousandths(arc2.getRate()), 20,
                TextField.DECIMAL));
        // Focus starts on the name field; types 3 and 4 move it back to the popup at item 0.
        FinanceMidlet.display.setCurrentItem(form.get(1));
        switch (arc2.getType()) {
            case 2: {
                addSelectableGroup(0, "\u8d37\u6b3e\u94f6\u884c", arc2.getFlag());
                break;
            }
            case 3:
            case 4: {
                addNetworkChoice("\u8fd8\u6b3e\u8d26\u6237", arc2.getCardId());
                // A single-entry MULTIPLE group acts as a checkbox; the submit method reads its
                // one flag from item 5.
                ChoiceGroup cg = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
                cg.append("\u81ea\u52a8\u8fd8\u6b3e", null);
                boolean[] flag = new boolean[1];
                flag[0] = arc2.isSettled();
                cg.setSelectedFlags(flag);
                form.append(cg);
                form.append(new TextField("\u603b\u91d1\u989d\uff1a", ValueCodec.formatCents(arc2.getPeriod()), 20,
                        TextField.DECIMAL));
                form.append(new TextField("\u5269\u4f59\u671f\u9650\uff1a", "" + arc2.getCount(), 20, TextField.NUMERIC));
                form.append(new TextField("\u603b\u671f\u9650\uff1a", "" + arc2.getTermCount(), 20, TextField.NUMERIC));
                addSelectableGroup(0, "\u8d37\u6b3e\u94f6\u884c", arc2.getFlag());
                FinanceMidlet.display.setCurrentItem(form.get(0));
                break;
            }
        }
        form.append(new TextField("\u5907\u6ce8\uff1a", arc2.getName(), 40, TextField.ANY));
        addDateField("\u65e5\u671f", arc2.getAccount().forceClose());
    }

    /**
     * Reads items by the position buildEditAmountForm gave them. Name is item 1, amount 2 and rate
     * 3 for every type. Types 0 and 1 then have remark 4 and date 5. Type 2 has a group at 4,
     * remark 5 and date 6. Types 3 and 4 continue up to the date at 11. Adding or removing an item
     * in the build method shifts all of these.
     */
    static void submitEditAmount() {
        CreditRecord arc2 = new CreditRecord(AppState.viewStack[3]);
        String name = ((TextField) form.get(1)).getString();
        String str2 = ((TextField) form.get(2)).getString();
        String str3 = ((TextField) form.get(3)).getString();
        if (str2.length() == 0 || str3.length() == 0 || name.length() == 0) {
            showAlert(" \u8f93\u5165\u4e0d\u80fd\u4e3a\u7a7a\uff01");
        } else {
            int amount = (int) ValueCodec.parseCents(str2);
            // The rate text is parsed as thousandths and cast to short, so a result above 32767
            // wraps to a negative value.
            short rate = (short) ValueCodec.parseThousandths(str3);
            String r = null;
            switch (arc2.getType()) {
                case 1: {
                    String memo = ((TextField) form.get(4)).getString();
                    r = arc2.update(new CalendarDate(((DateField) form.get(5)).getDate()), amount, rate, name, memo);
                    break;
                }
                case 2: {
                    int inBank = ((ChoiceGroup) form.get(4)).getSelectedIndex();
                    byte acctCode = typeCodes2[inBank];
                    String memo = ((TextField) form.get(5)).getString();
                    r = arc2.updateWithFlag(new CalendarDate(((DateField) form.get(6)).getDate()), amount, rate,
                            acctCode, name, memo);
                    break;
                }
                case 3:
                case 4: {
                    // The popup lists the two installment kinds in type order, so index 0 maps
                    // back to type 3 and index 1 to type 4; the build method uses type - 3 for the
                    // reverse.
                    int rtype = 3 + ((ChoiceGroup) form.get(0)).getSelectedIndex();
                    int payType = accountCodes2[((ChoiceGroup) form.get(4)).getSelectedIndex()];
                    boolean[] flag = new boolean[1];
                    ((ChoiceGroup) form.get(5)).getSelectedFlags(flag);
                    str2 = ((TextField) form.get(6)).getString();
                    if (str2.length() == 0) {
                        showAlert(" \u8f93\u5165\u4e0d\u80fd\u4e3a\u7a7a\uff01");
                        return;
                    }
                    int rtotal = (int) ValueCodec.parseCents(str2);
                    str3 = ((TextField) form.get(7)).getString();
                    if (str3.length() == 0) {
                        showAlert(" \u8f93\u5165\u4e0d\u80fd\u4e3a\u7a7a\uff01");
                        return;
                    }
                    // Integer.parseInt followed by a short cast wraps large values instead of
                    // rejecting them: 40000 becomes -25536. Short.parseShort, used in the submit
                    // methods above, throws for the same input.
                    short rcount = (short) Integer.parseInt(str3);
                    str3 = ((TextField) form.get(8)).getString();
                    if (str3.length() == 0) {
                        showAlert(" \u8f93\u5165\u4e0d\u80fd\u4e3a\u7a7a\uff01");
                        return;
                    }
                    short tcount = (short) Integer.parseInt(str3);
                    byte acctCode = typeCodes2[((ChoiceGroup) form.get(9)).getSelectedIndex()];
                    String memox = ((TextField) form.get(10)).getString();
                    r = arc2.updateInstallment(new CalendarDate(((DateField) form.get(11)).getDate()), rtype, amount,
                            rtotal, rate, rcount, tcount, acctCode, (short) payType, flag[0], name, memox);
                    break;
                }
                case 0: {
                    String memo = ((TextField) form.get(4)).getString();
                    r = arc2.update(new CalendarDate(((DateField) form.get(5)).getDate()), amount, rate, name, memo);
                    break;
                }
            }
            showDelayedAlert(r);
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="修改信息">
    private static void buildEditInfoForm() {
        form.setTitle("\u4fee\u6539\u4fe1\u606f");
        addOkBackCommands();

        AssetRecord arc = new AssetRecord(AppState.viewStack[3]);
        form.append(new TextField("\u540d\u79f0\uff1a", arc.getTenantName(), 80, TextField.ANY));
        form.append(new TextField("\u5907\u6ce8\uff1a", arc.getRemark(), 80, TextField.ANY));
    }

    static void submitEditInfo() {
        String name = ((TextField) form.get(0)).getString();
        String str2 = ((TextField) form.get(1)).getString();
        if (name.length() == 0) {
            showAlert(" \u8f93\u5165\u4e0d\u80fd\u4e3a\u7a7a\uff01");
        } else {
            AssetRecord arc = new AssetRecord(AppState.viewStack[3]);
            showDelayedAlert(arc.updateInfo(name, str2));
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="还款">
    private static void buildRepaymentForm() {
        form.setTitle("\u8fd8\u6b3e\u64cd\u4f5c");
        addOkBackCommands();
        CreditRecord arc = new CreditRecord(AppState.viewStack[3]);
        form.append("\u540d\u79f0\uff1a" + arc.getName());
        form.append("\n\u7c7b\u578b\uff1a" + arc.getTypeName());
        form.append("\n\u4f59\u989d\uff1a" + ValueCodec.formatCents(arc.getAmount()));
        int str2 = 0;
        int str3 = 0;
        if (arc.getType() == 0 || arc.getType() == 1 || arc.getType() == 2) {
            str2 = arc.getAmount();
        } else if (arc.getType() == 4 || arc.getType() == 3) {
            str2 = arc.currentInterest() - arc.monthlyInterest();
            str3 = arc.monthlyInterest();
        }
        // Types 0 to 2 prefill the whole balance as principal with zero interest. Types 3 and 4
        // prefill currentInterest() minus monthlyInterest() as principal and monthlyInterest() as
        // interest.
        form.append(new TextField("\u8fd8\u672c\u91d1\uff1a", ValueCodec.formatCents(str2), 20, TextField.DECIMAL));
        form.append(new TextField("\u5229\u606f\u91d1\u989d\uff1a", ValueCodec.formatCents(str3), 20, TextField.DECIMAL));
        addProductGroup("\u8d44\u91d1\u8d26\u6237");
        addDateField("\u65e5\u671f", new Date());
        // Items 0 to 2 are plain strings, so item 3 is the first editable field.
        FinanceMidlet.display.setCurrentItem(form.get(3));
    }

    static void submitRepayment() {
        String str2 = ((TextField) form.get(3)).getString();
        if (str2.length() == 0) {
            showAlert(" \u8f93\u5165\u4e0d\u80fd\u4e3a\u7a7a\uff01");
        } else {
            int amount = (int) ValueCodec.parseCents(str2);
            str2 = ((TextField) form.get(4)).getString();
            if (str2.length() == 0) {
                showAlert(" \u8f93\u5165\u4e0d\u80fd\u4e3a\u7a7a\uff01");
            } else {
                int rate = (int) ValueCodec.parseCents(str2);
                // After the two amount fields at 3 and 4, the account group is item 5 and the date
                // item 6.
                CalendarDate date = new CalendarDate(((DateField) form.get(6)).getDate());
                CreditRecord arc2 = new CreditRecord(AppState.viewStack[3]);
                // Type 1 and type 0 each have their own repayment call; every other type goes
                // through repayLoan.
                String r = arc2.getType() == 1
                        ? arc2.repayIncome(date, amount, rate,
                                accountCodes2[((ChoiceGroup) form.get(5)).getSelectedIndex()])
                        : arc2.getType() == 0
                                ? arc2.repayLoss(date, amount, rate,
                                        accountCodes2[((ChoiceGroup) form.get(5)).getSelectedIndex()])
                                : arc2.repayLoan(date, amount, rate,
                                        accountCodes2[((ChoiceGroup) form.get(5)).getSelectedIndex()]);
                // A zero balance after the call selects showResultAlert; any other balance keeps
                // showDelayedAlert.
                if (arc2.getAmount() == 0)
                    showResultAlert(r);
                else
                    showDelayedAlert(r);
            }
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="续借">
    private static void buildRenewalForm() {
        form.setTitle("\u7eed\u501f\u64cd\u4f5c");
        addOkBackCommands();
        CreditRecord arc = new CreditRecord(AppState.viewStack[3]);
        form.append("\u540d\u79f0\uff1a" + arc.getName());
        form.append("\n\u7c7b\u578b\uff1a" + arc.getTypeName());
        form.append("\n\u4f59\u989d\uff1a" + ValueCodec.formatCents(arc.getAmount()));
        // Item 3 is the amount, item 4 the account group and item 5 the date, matching
        // submitRenewal.
        form.append(new TextField("\u501f\u6b3e\u91d1\u989d\uff1a", message, 20, TextField.DECIMAL));
        addProductGroup("\u8d44\u91d1\u8d26\u6237");
        addDateField("\u65e5\u671f", new Date());
        FinanceMidlet.display.setCurrentItem(form.get(3));
    }

    static void submitRenewal() {
        String str2 = ((TextField) form.get(3)).getString();
        if (str2.length() == 0) {
            showAlert(" \u8f93\u5165\u4e0d\u80fd\u4e3a\u7a7a\uff01");
        } else {
            int amount = (int) ValueCodec.parseCents(str2);
            CalendarDate date = new CalendarDate(((DateField) form.get(5)).getDate());
            CreditRecord arc = new CreditRecord(AppState.viewStack[3]);
            String r = null;
            // Only types 1 and 0 have a renewal call here.
            if (arc.getType() == 1) {
                r = arc.renewIncome(date, amount, accountCodes2[((ChoiceGroup) form.get(4)).getSelectedIndex()]);
            } else if (arc.getType() == 0) {
                r = arc.renewLoss(date, amount, accountCodes2[((ChoiceGroup) form.get(4)).getSelectedIndex()]);
            }
            showDelayedAlert(r);
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="核销">
    private static void buildWriteOffForm() {
        form.setTitle("\u6838\u9500\u5904\u7406");
        addOkBackCommands();
        CreditRecord arc2 = new CreditRecord(AppState.viewStack[3]);
        form.append("\u540d\u79f0\uff1a" + arc2.getName());
        form.append("\n\u7c7b\u578b\uff1a" + arc2.getTypeName());
        form.append("\n\u4f59\u989d\uff1a" + ValueCodec.formatCents(arc2.getAmount()));
        addDateField("\u65e5\u671f", new Date());
        FinanceMidlet.display.setCurrentItem(form.get(3));
    }

    static void submitWriteOff() {
        // The date is item 3, right after the three strings.
        CalendarDate date = new CalendarDate(((DateField) form.get(3)).getDate());
        CreditRecord arc2 = new CreditRecord(AppState.viewStack[3]);
        // Same type dispatch as repayment: 1, then 0, then every other type.
        String r = arc2.getType() == 1 ? arc2.writeOffIncome(date)
                : arc2.getType() == 0 ? arc2.writeOffLoss(date) : arc2.writeOffLoanIncome(date);
        showResultAlert(r);
    }

    // </editor-fold>

    // The account id is read from the "index" record at the selected position
    static void submitWithdrawal() {
        // Record 11 of the "index" store is read with offset AppState.viewStack[3] + 1 and width
        // 2, and the result is cast to short. The same lookup opens submitTransfer and
        // submitRefund.
        Account bac = new Account((short) ValueCodec.readLong(
                DatabaseBackup.getRecordFromStore("index", 11), AppState.viewStack[3] + 1, 2));
        String amtStr = ((TextField) form.get(1)).getString();
        int amount = (int) ValueCodec.parseCents(amtStr);
        short accountCode = accountCodes2[((ChoiceGroup) form.get(2)).getSelectedIndex()];
        CalendarDate date = new CalendarDate(((DateField) form.get(3)).getDate());
        String r = bac.withdraw(amount, accountCode, date);
        showResultAlert(r);
    }

    static void submitTransfer() {
        Account bac = new Account((short) ValueCodec.readLong(
                DatabaseBackup.getRecordFromStore("index", 11), AppState.viewStack[3] + 1, 2));
        String str2 = ((TextField) form.get(1)).getString();
        String str3 = ((TextField) form.get(2)).getString();
        // Both amount fields must be non-empty before anything is parsed.
        if (str3 != null && str3.length() != 0 && str2 != null && str2.length() != 0) {
            int amount = (int) ValueCodec.parseCents(str3);
            int transfer = (int) ValueCodec.parseCents(str2);
            new CalendarDate(((DateField) form.get(4)).getDate());
            String r = bac.transferFunds(transfer, amount,
                    accountCodes2[((ChoiceGroup) form.get(3)).getSelectedIndex()]);
            // As in repayment, a zero balance after the call selects showResultAlert.
            if (bac.getBalance() == 0)
                showResultAlert(r);
            else
                showDelayedAlert(r);
        } else {
            showAlert(" \u8f93\u5165\u4e0d\u80fd\u4e3a\u7a7a\uff01");
        }
    }

    static void submitRefund() {
        Account bac = new Account((short) ValueCodec.readLong(
                DatabaseBackup.getRecordFromStore("index", 11), AppState.viewStack[3] + 1, 2));
        String amtStr = ((TextField) form.get(1)).getString();
        int amount = (int) ValueCodec.parseCents(amtStr);
        short accountCode = accountCodes2[((ChoiceGroup) form.get(2)).getSelectedIndex()];
        CalendarDate date = new CalendarDate(((DateField) form.get(3)).getDate());
        String r = bac.refund(amount, accountCode, date);
        showResultAlert(r);
    }

}
