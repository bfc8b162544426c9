/*
 * Rebuilds parts of a shared LCDUI form as the user makes choices, acting as the ItemStateListener
 * for items whose references it keeps in public fields. itemStateChanged compares the changed Item
 * by identity against those fields and runs an inline branch or a private builder. The builder
 * deletes trailing items from FormController.form and appends or inserts new ones, chosen by the
 * selected index and by FormController.formMode. Subject and detail pickers take slot entries from
 * the "index" record store and 12-byte names from the "km" store, and write the matching codes
 * into FormController.categoryIds and accountCodes in list order. Several builders store newly
 * created items back into these fields, so later events on those items come back here; the price,
 * quantity and result fields must be set together with tradeMode and tradeRecord before a fee is
 * recalculated.
 */
package finance.ui;

import finance.ledger.Account;
import finance.ledger.Budget;
import finance.ledger.CbcCipher;
import finance.ledger.Fund;
import finance.ledger.Holding;
import finance.ledger.InsurancePolicy;
import finance.ledger.InvestAccount;
import finance.ledger.LicenseSettings;
import finance.ledger.TripRecord;
import finance.state.AppState;
import finance.util.CalendarDate;
import finance.util.DatabaseBackup;
import finance.util.ValueCodec;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Stateful dynamic form builder reacting to user selections.
 * Holds trade flags and references to live form items.
 */
final class EntryForm implements ItemStateListener {

    /**
     * Top-level subject picker whose changes reload detailGroup. Builders replace this reference,
     * so itemStateChanged matches only the most recently assigned instance.
     */
    public ChoiceGroup subjectGroup = null;
    /**
     * Lists entries for the selected subject. Entry i corresponds to
     * FormController.categoryIds[i], which buildSubjectDetails reads back by selected index, so
     * the two must be filled in the same order.
     */
    public ChoiceGroup detailGroup = null;
    /**
     * Third-level list built on subject and detail changes. Entry i corresponds to
     * FormController.accountCodes[i]. Its own selection changes match no branch in
     * itemStateChanged.
     */
    private ChoiceGroup subDetailGroup = null;
    public ChoiceGroup accountTypeGroup = null;
    public ChoiceGroup termKindGroup = null;
    /**
     * Fixed-term popup whose entries are Account.typeNames 2 to 7, so selected index i maps to
     * rate code 2 + i.
     */
    public ChoiceGroup fixedTermGroup = null;
    /**
     * Notice-term popup whose entries are Account.typeNames 8 to 10, so selected index i maps to
     * rate code 8 + i.
     */
    public ChoiceGroup noticeTermGroup = null;
    public ChoiceGroup loanKindGroup = null;
    /**
     * In formMode 12 and 31 this popup switches between two layouts, adding or removing a decimal
     * rate field after the target group.
     */
    public ChoiceGroup custodyGroup = null;
    public ChoiceGroup productGroup = null;

    /**
     * Query filter selector. Each change rebuilds everything after form item 0 through
     * buildQueryForm.
     */
    public ChoiceGroup filterGroup = null;
    public ChoiceGroup statModeGroup = null;
    /**
     * Selects one of the 19 record types in the reportGroup branch; that branch then shows the
     * type's limit and its stored record count.
     */
    public ChoiceGroup reportGroup = null;
    public ChoiceGroup planModeGroup = null;
    public ChoiceGroup settingsGroup = null;

    /**
     * Receives a budget amount on productGroup changes and a new label on termKindGroup changes.
     */
    public TextField amountField = null;
    /**
     * Refreshed from CbcCipher.getCodeOffset when a term group changes. buildDepositForm replaces
     * it with the field it has just appended, so updates always target the visible field.
     */
    public TextField rateField = null;
    public TextField valueField = null;
    /**
     * Shows the stored record count for the type chosen in reportGroup.
     */
    public StringItem reportLabelItem = null;

    /**
     * Price input for the fee calculation. Changes to it or to periodField recompute resultField.
     */
    public TextField principalField = null;
    /**
     * Quantity input paired with principalField. Its text goes to Integer.parseInt.
     */
    public TextField periodField = null;
    public TextField resultField = null;
    /**
     * Passed to Holding.calculateFee. buildStockTradeForm sets it to 1 for action 0 and to 0 for
     * action 1.
     */
    public byte tradeMode = 0;
    /**
     * Supplies the code and account id for the fee. When null, they come from form item 0 and from
     * the head of AppState.viewStack.
     */
    public Holding tradeRecord = null;

    public ChoiceGroup chargeTypeGroup = null;
    public ChoiceGroup transferGroup = null;
    public ChoiceGroup saveGroup = null;
    public ChoiceGroup repayGroup = null;
    public ChoiceGroup fundTradeGroup = null;
    public ChoiceGroup fundSellGroup = null;
    public ChoiceGroup stockActionGroup = null;
    public ChoiceGroup fundOperationGroup = null;
    public ChoiceGroup bondActionGroup = null;
    public ChoiceGroup payActionGroup = null;
    public ChoiceGroup backupModeGroup = null;
    /**
     * Location popup. Once buildBackupForm sets it in mode 3008, its changes trigger loadFileList.
     */
    private ChoiceGroup fileSourceGroup = null;
    /**
     * File popup that loadFileList refills from the directory chosen in fileSourceGroup.
     */
    private ChoiceGroup fileListGroup = null;

    /**
     * Dispatches by identity: the first field that matches decides the branch, and an Item that
     * matches none is ignored. The subject and detail branches return early; every other branch
     * falls to the end of the if-else chain.
     */
    public final void itemStateChanged(Item item) {
        if (item == subjectGroup) {
            EntryForm self = this;
            // Both records are read on every subject change. The index record holds 2-byte entries
            // numbered from slot 1, and the km record holds fixed 12-byte names addressed by code
            // minus one; for example, code 5 reads bytes 48 to 59.
            byte[] indexData = DatabaseBackup.getRecordFromStore("index", 1);
            byte[] nameData = DatabaseBackup.getRecordFromStore("km", 1);
            // Write position into FormController.categoryIds. It restarts at 0 so the array lines
            // up with the rebuilt detail list from its first entry.
            int count = 0;

            // How detail entries are loaded depends on the form type in formMode. Some modes refill
            // the existing detail group, others delete and recreate the detail and sub-detail
            // items.
            switch (FormController.formMode) {
                // These modes keep the existing detail item and only refill it, with up to 16
                // entries for the selected subject type.
                case 1: case 3: case 1025: case 3000: case 3002:
                    // Clearing first means entries from the previous subject never stay mixed with
                    // the new ones.
                    self.detailGroup.deleteAll();
                    for (int slot = 0; slot < 16; slot++) {
                        short code;
                        // Shift binds looser than minus, so the base slot is 19 + (type - 3) * 16
                        // and the byte offset is slot * 2 - 2. For example, type 3 at slot 0 reads
                        // offset 36, and type 4 at slot 0 reads offset 68. Entries of zero or
                        // below count as empty and are skipped.
                        if ((code = (short)ValueCodec.readLong(indexData, (19 + (FormController.typeCodes[self.subjectGroup.getSelectedIndex()] - 3 << 4) + slot) * 2 - 2, 2)) > 0) {
                            self.detailGroup.append(ValueCodec.readStringLength(nameData, (code - 1) * 12, 12), null);
                            FormController.categoryIds[count++] = code;
                        }
                    }
                    break;
                // Mode 4 replaces the detail and sub-detail items instead of refilling them, so
                // the trailing part of the form is trimmed first.
                case 4:
                    // Rebuild detail/sub-detail chain
                    int s = FormController.form.size();
                    // How much is kept depends on form item 0. With its first option selected,
                    // only items 0 and 1 stay; otherwise items 0 to 3 stay. Deleting at the same
                    // index removes every later item, because each delete shifts the rest down.
                    if (((ChoiceGroup) FormController.form.get(0)).getSelectedIndex() == 0) {
                        for (int i = 2; i < s; i++) {
                            FormController.form.delete(2);
                        }
                    } else {
                        for (int i = 4; i < s; i++) {
                            FormController.form.delete(4);
                        }
                    }
                    switch (FormController.typeCodes[self.subjectGroup.getSelectedIndex()]) {
                        // Type 1: the first entry repeats the subject name with id 1. Up to 26
                        // entries follow from slots 275 to 300, which are byte offsets 548 to 598.
                        case 1:
                            self.detailGroup = new ChoiceGroup("", Choice.POPUP);
                            self.detailGroup.append(self.subjectGroup.getString(self.subjectGroup.getSelectedIndex()), null);
                            FormController.categoryIds[count++] = 1;
                            for (int slot = 0; slot < 26; slot++) {
                                short code;
                                if ((code = (short)ValueCodec.readLong(indexData, (275 + slot) * 2 - 2, 2)) > 0) {
                                    self.detailGroup.append(ValueCodec.readStringLength(nameData, (code - 1) * 12, 12), null);
                                    FormController.categoryIds[count++] = code;
                                }
                            }
                            // The new list is appended, which puts it right after the kept items.
                            FormController.form.append(self.detailGroup);
                            break;
                        // Type 2: the first entry repeats the subject with id 2. Slots 3 to 18
                        // hold combined values, and only values of 256 or more are listed, with
                        // the low byte used as the name code.
                        case 2:
                            self.detailGroup = new ChoiceGroup("", Choice.POPUP);
                            self.detailGroup.append(self.subjectGroup.getString(self.subjectGroup.getSelectedIndex()), null);
                            FormController.categoryIds[count++] = 2;
                            for (int slot = 0; slot < 16; slot++) {
                                short code;
                                if ((code = (short)ValueCodec.readLong(indexData, (3 + slot) * 2 - 2, 2)) >= 256) {
                                    // For example, a stored 261 becomes code 5.
                                    code = (short)(code % 256);
                                    self.detailGroup.append(ValueCodec.readStringLength(nameData, (code - 1) * 12, 12), null);
                                    FormController.categoryIds[count++] = code;
                                }
                            }
                            FormController.form.append(self.detailGroup);
                            // The sub-detail list starts with just the selected detail entry,
                            // which is the subject header. accountCodes[0] takes that entry's id
                            // so the two stay parallel.
                            self.subDetailGroup = new ChoiceGroup("", Choice.POPUP);
                            self.subDetailGroup.append(self.detailGroup.getString(self.detailGroup.getSelectedIndex()), null);
                            FormController.accountCodes[0] = FormController.categoryIds[0];
                            FormController.form.append(self.subDetailGroup);
                            break;
                    }
                    break;
                // Mode 5 keeps items 0 to 3 and the final item. With 8 items, i runs from 4 to 6,
                // three deletes at index 4 leave 5 items, and the new lists go in before the
                // former last item.
                case 5:
                    int s2 = FormController.form.size();
                    for (int i2 = 4; i2 < s2 - 1; i2++) {
                        FormController.form.delete(4);
                    }
                    switch (FormController.typeCodes[self.subjectGroup.getSelectedIndex()]) {
                        case 1:
                            self.detailGroup = new ChoiceGroup("", Choice.POPUP);
                            self.detailGroup.append(self.subjectGroup.getString(self.subjectGroup.getSelectedIndex()), null);
                            FormController.categoryIds[count++] = 1;
                            for (int slot = 0; slot < 26; slot++) {
                                short code;
                                if ((code = (short)ValueCodec.readLong(indexData, (275 + slot) * 2 - 2, 2)) > 0) {
                                    self.detailGroup.append(ValueCodec.readStringLength(nameData, (code - 1) * 12, 12), null);
                                    FormController.categoryIds[count++] = code;
                                }
                            }
                            // Inserting at 4 instead of appending keeps the preserved trailing
                            // item last.
                            FormController.form.insert(4, self.detailGroup);
                            break;
                        case 2:
                            self.detailGroup = new ChoiceGroup("", Choice.POPUP);
                            self.detailGroup.append(self.subjectGroup.getString(self.subjectGroup.getSelectedIndex()), null);
                            FormController.categoryIds[count++] = 2;
                            for (int slot = 0; slot < 16; slot++) {
                                short code;
                                if ((code = (short)ValueCodec.readLong(indexData, (3 + slot) * 2 - 2, 2)) >= 256) {
                                    code = (short)(code % 256);
                                    self.detailGroup.append(ValueCodec.readStringLength(nameData, (code - 1) * 12, 12), null);
                                    FormController.categoryIds[count++] = code;
                                }
                            }
                            FormController.form.insert(4, self.detailGroup);
                            self.subDetailGroup = new ChoiceGroup("", Choice.POPUP);
                            self.subDetailGroup.append(self.detailGroup.getString(self.detailGroup.getSelectedIndex()), null);
                            FormController.accountCodes[0] = FormController.categoryIds[0];
                            // Index 5 puts the sub-detail list right after the detail list and
                            // pushes the kept trailing item to index 6.
                            FormController.form.insert(5, self.subDetailGroup);
                            break;
                    }
                    break;
                // Refills in place like the first group. For subject type 1, however, it reads 16
                // slots from 275 instead of the type-based block and adds no header entry.
                case 37: case 1091:
                    // This clear also runs for the type 1 path, so both paths rebuild the list
                    // from empty.
                    self.detailGroup.deleteAll();
                    switch (FormController.typeCodes[self.subjectGroup.getSelectedIndex()]) {
                        case 1:
                            for (int slot = 0; slot < 16; slot++) {
                                short code;
                                if ((code = (short)ValueCodec.readLong(indexData, (275 + slot) * 2 - 2, 2)) > 0) {
                                    self.detailGroup.append(ValueCodec.readStringLength(nameData, (code - 1) * 12, 12), null);
                                    FormController.categoryIds[count++] = code;
                                }
                            }
                            break;
                        default:
                            for (int slot = 0; slot < 16; slot++) {
                                short code;
                                if ((code = (short)ValueCodec.readLong(indexData, (19 + (FormController.typeCodes[self.subjectGroup.getSelectedIndex()] - 3 << 4) + slot) * 2 - 2, 2)) > 0) {
                                    self.detailGroup.append(ValueCodec.readStringLength(nameData, (code - 1) * 12, 12), null);
                                    FormController.categoryIds[count++] = code;
                                }
                            }
                            break;
                    }
                    break;
                // Types other than 2 get a two-space prefix on each name. Type 2 reads slots 3 to
                // 17 and lists only values strictly above 256.
                case 209:
                    self.detailGroup.deleteAll();
                    if (FormController.typeCodes[self.subjectGroup.getSelectedIndex()] != 2) {
                        // The slot advances once per row whether or not its entry is used, so row
                        // r always reads slot 19 + (type - 3) * 16 + r.
                        int slot = 19 + (FormController.typeCodes[self.subjectGroup.getSelectedIndex()] - 3 << 4);
                        for (int row = 0; row < 16; row++) {
                            short code;
                            if ((code = (short)ValueCodec.readLong(indexData, slot * 2 - 2, 2)) > 0) {
                                self.detailGroup.append(new StringBuffer().append("  ").append(ValueCodec.readStringLength(nameData, (code - 1) * 12, 12)).toString(), null);
                                FormController.categoryIds[count++] = code;
                            }
                            slot++;
                        }
                    } else {
                        for (int slot = 0; slot < 15; slot++) {
                            short code;
                            if ((code = (short)ValueCodec.readLong(indexData, (3 + slot) * 2 - 2, 2)) > 256) {
                                code = (short)(code % 256);
                                self.detailGroup.append(ValueCodec.readStringLength(nameData, (code - 1) * 12, 12), null);
                                FormController.categoryIds[count++] = code;
                            }
                        }
                    }
                    break;
                // Mode 3020 keeps only form item 0 and rebuilds the rest. Type 1 reads 16 slots
                // from 275, and type 2 reads slots 3 to 17 and adds a sub-detail list.
                case 3020:
                    int s3 = FormController.form.size();
                    // Each pass deletes at index 1, so s - 1 deletions leave exactly one item.
                    for (int i3 = 1; i3 < s3; i3++) {
                        FormController.form.delete(1);
                    }
                    switch (FormController.typeCodes[self.subjectGroup.getSelectedIndex()]) {
                        case 1:
                            self.detailGroup = new ChoiceGroup("", Choice.POPUP);
                            self.detailGroup.append(self.subjectGroup.getString(self.subjectGroup.getSelectedIndex()), null);
                            FormController.categoryIds[count++] = 1;
                            for (int slot = 0; slot < 16; slot++) {
                                short code;
                                if ((code = (short)ValueCodec.readLong(indexData, (275 + slot) * 2 - 2, 2)) > 0) {
                                    self.detailGroup.append(ValueCodec.readStringLength(nameData, (code - 1) * 12, 12), null);
                                    FormController.categoryIds[count++] = code;
                                }
                            }
                            FormController.form.append(self.detailGroup);
                            break;
                        case 2:
                            self.detailGroup = new ChoiceGroup("", Choice.POPUP);
                            self.detailGroup.append(self.subjectGroup.getString(self.subjectGroup.getSelectedIndex()), null);
                            FormController.categoryIds[count++] = 2;
                            for (int slot = 0; slot < 15; slot++) {
                                short code;
                                if ((code = (short)ValueCodec.readLong(indexData, (3 + slot) * 2 - 2, 2)) >= 256) {
                                    code = (short)(code % 256);
                                    self.detailGroup.append(ValueCodec.readStringLength(nameData, (code - 1) * 12, 12), null);
                                    FormController.categoryIds[count++] = code;
                                }
                            }
                            FormController.form.append(self.detailGroup);
                            self.subDetailGroup = new ChoiceGroup("", Choice.POPUP);
                            self.subDetailGroup.append(self.detailGroup.getString(self.detailGroup.getSelectedIndex()), null);
                            FormController.accountCodes[0] = FormController.categoryIds[0];
                            FormController.form.append(self.subDetailGroup);
                            break;
                    }
                    break;
            }
            // Returning here stops a subject change from also reaching the dispatch chain below.
            return;
        }

        if (item == detailGroup) {
            // A detail change rebuilds the third-level list from the categoryIds entry of the
            // chosen detail.
            buildSubjectDetails();
            return;
        }

        // Dynamic form dispatch by ChoiceGroup identity
        if (item == filterGroup) {
            buildQueryForm();
        } else if (item == statModeGroup) {
            updateStatFields();
        } else if (item == fixedTermGroup) {
            // The rate code is offset by 2 because the popup starts at Account.typeNames[2]; for
            // example, index 3 asks for code 5.
            rateField.setString(ValueCodec.formatCents(CbcCipher.getCodeOffset(2 + fixedTermGroup.getSelectedIndex())));
        } else if (item == noticeTermGroup) {
            // The rate code is offset by 8 because the popup starts at Account.typeNames[8]; for
            // example, index 2 asks for code 10.
            rateField.setString(ValueCodec.formatCents(CbcCipher.getCodeOffset(8 + noticeTermGroup.getSelectedIndex())));
        } else if (item == custodyGroup) {
            EntryForm self = this;
            ChoiceGroup cmdGroup = null;
            ChoiceGroup targetGroup = null;
            int field;
            // Mode 12 reads the command and target groups at items 2 and 3, with the optional rate
            // field at 4. Mode 31 sits one item later, at 3, 4 and 5.
            if (FormController.formMode == 12) {
                cmdGroup = (ChoiceGroup) FormController.form.get(2);
                targetGroup = (ChoiceGroup) FormController.form.get(3);
                field = 4;
            } else if (FormController.formMode == 31) {
                cmdGroup = (ChoiceGroup) FormController.form.get(3);
                targetGroup = (ChoiceGroup) FormController.form.get(4);
                field = 5;
            } else {
                field = 4;
            }

            // The command list is cleared before it is refilled for the newly chosen option.
            cmdGroup.deleteAll();
            switch (self.custodyGroup.getSelectedIndex()) {
                case 0:
                    FormController.fillGroupByType(3, cmdGroup);
                    targetGroup.setLabel("\u5b58\u7ba1\u8d26\u6237");
                    // A size of field + 1 means the rate field is absent, so it is inserted at
                    // index field with a default of 0.10. For example, in mode 12 a 5-item form
                    // becomes 6 items.
                    if (FormController.form.size() == field + 1) {
                        FormController.form.insert(field, new TextField("\u624b\u7eed\u8d39\u7387(%)\uff1a", "0.10", 20, TextField.DECIMAL));
                    }
                    break;
                default:
                    FormController.fillTypeGroup(cmdGroup);
                    targetGroup.setLabel("\u8d44\u91d1\u8d26\u6237");
                    // A size of field + 2 means the rate field is present, so it is removed.
                    // Switching options back and forth therefore never adds the field twice.
                    if (FormController.form.size() == field + 2) {
                        FormController.form.delete(field);
                    }
                    break;
            }
        } else if (item == accountTypeGroup) {
            buildDepositForm();
        } else if (item == productGroup) {
            // The Budget comes from element 3 of the short array at the head of
            // AppState.viewStack. The amount shown is the budget item for the selected product's
            // type code.
            Budget budget = new Budget(((short[]) AppState.viewStack.elementAt(0))[3]);
            amountField.setString(ValueCodec.formatCents(budget.getItem(FormController.typeCodes[productGroup.getSelectedIndex()])));
        } else if (item == termKindGroup) {
            EntryForm self = this;
            // Uses the same offset rule as fixedTermGroup: index i asks for rate code 2 + i.
            rateField.setString(ValueCodec.formatCents(CbcCipher.getCodeOffset(2 + self.termKindGroup.getSelectedIndex())));
            // Indices 0 to 6 keep the first label and index 7 and above switch to the second,
            // because 1 + index is compared with 7.
            if (1 + self.termKindGroup.getSelectedIndex() <= 7) {
                self.amountField.setLabel("\u91d1\u989d");
            } else {
                self.amountField.setLabel("\u6708\u5b58\u91d1\u989d");
            }
        } else if (item == loanKindGroup) {
            buildLoanForm();
        } else if (item == reportGroup) {
            EntryForm self = this;
            // recordTypes and limits are parallel arrays. The selected index picks one store name
            // for the record count and one limit for valueField; for example, index 3 pairs the
            // "deposit" store with maxDaily.
            String[] recordTypes = new String[19];
            recordTypes[0] = "audit";
            recordTypes[1] = "mreport";
            recordTypes[2] = "yreport";
            recordTypes[3] = "deposit";
            recordTypes[4] = "credit";
            recordTypes[5] = "investaccount";
            recordTypes[6] = "virement";
            recordTypes[7] = "investaudit";
            recordTypes[8] = "investprofit";
            recordTypes[9] = "stock";
            recordTypes[10] = "funds";
            recordTypes[11] = "bond";
            recordTypes[12] = "insurance";
            recordTypes[13] = "budget";
            recordTypes[14] = "evection";
            recordTypes[15] = "evectionaudit";
            recordTypes[16] = "memo";
            recordTypes[17] = "asset";
            recordTypes[18] = "creditaudit";

            int[] limits = new int[19];
            limits[0] = AppState.model.maxAmount;
            limits[1] = AppState.model.maxDays;
            limits[2] = AppState.model.maxRecords;
            limits[3] = AppState.model.maxDaily;
            limits[4] = AppState.model.maxMonthly;
            limits[5] = AppState.model.maxAccounts;
            limits[6] = AppState.model.maxYearly;
            limits[7] = AppState.model.maxCredit;
            limits[8] = AppState.model.maxLoan;
            limits[9] = AppState.model.maxAsset;
            limits[10] = AppState.model.maxMemo;
            limits[11] = AppState.model.maxBudget;
            limits[12] = AppState.model.maxInsurance;
            limits[13] = AppState.model.maxEvection;
            limits[14] = AppState.model.maxFunds;
            limits[15] = AppState.model.maxStock;
            limits[16] = AppState.model.maxAudit;
            limits[17] = AppState.model.maxPages;
            limits[18] = AppState.model.sessionCount;

            int idx = self.reportGroup.getSelectedIndex();
            // Appending to an empty string turns the int into text.
            self.valueField.setString(new StringBuffer().append("").append(limits[idx]).toString());
            self.reportLabelItem.setText(new StringBuffer().append("").append(DatabaseBackup.getRecordCount(recordTypes[idx])).toString());
        } else if (item == planModeGroup) {
            updateLoanFields();
        } else if (item == settingsGroup) {
            buildSettingsForm();
        } else if (item == chargeTypeGroup) {
            EntryForm self = this;
            // The account id is the 2-byte value in index record 11 at offset viewState[3] + 1.
            byte[] indexData = DatabaseBackup.getRecordFromStore("index", 11);
            Account acct = new Account((short)ValueCodec.readLong(indexData, RecordListScreen.viewState[3] + 1, 2));
            int op = self.chargeTypeGroup.getSelectedIndex();

            // With four items and option 2, an account popup that leaves out the current account
            // is inserted at 3. With five items and any other option, that popup is removed. The
            // form therefore moves between 4 and 5 items without a duplicate popup.
            if (FormController.form.size() == 4 && op == 2) {
                ChoiceGroup debtGroup = new ChoiceGroup("\u8d26\u6237", Choice.POPUP);
                FormController.fillProductGroupExcept(debtGroup, acct.getRecordId());
                FormController.form.insert(3, debtGroup);
            }
            if (FormController.form.size() == 5 && op != 2) {
                FormController.form.delete(3);
            }

            // Item 2 is the decimal field in both layouts, because the popup is inserted after it.
            // Only its label changes, one each for options 3 and 4 and a default for the rest.
            TextField tf = (TextField) FormController.form.get(2);
            if (op == 3) {
                tf.setLabel("\u5229\u606f");
            } else if (op == 4) {
                tf.setLabel("\u5361\u8d39");
            } else {
                tf.setLabel("\u91d1\u989d");
            }
            // Focus returns to item 2 after the layout change.
            AppState.display.setCurrentItem(FormController.form.get(2));
        } else if (item == transferGroup) {
            buildTransferForm();
        } else if (item == saveGroup) {
            buildSaveForm();
        } else if (item == repayGroup) {
            buildRepayForm();
        } else if (item == fundTradeGroup) {
            EntryForm self = this;
            // Here the investment account comes from RecordListScreen.viewState[3], whereas
            // fundSellGroup reads it from the head of AppState.viewStack.
            InvestAccount inv = new InvestAccount(RecordListScreen.viewState[3]);
            int op = self.fundTradeGroup.getSelectedIndex();

            // When the option is above 1, a 4-item form loses item 3 and gains a product popup
            // preselected with inv.getStatus(), followed by a date field. When the option returns
            // to 0 or 1, a 5-item form drops item 3.
            if (FormController.form.size() == 4) {
                if (op > 1) {
                    FormController.form.delete(3);
                    FormController.addSelectedProductGroup("\u8d44\u91d1\u5e10\u6237", inv.getStatus());
                    FormController.addDateField("\u65e5\u671f", new Date());
                }
            } else if (FormController.form.size() == 5 && op <= 1) {
                FormController.form.delete(3);
            }

            // Option 4 prefills item 2 with the account balance. Every other option resets it to
            // FormController.message.
            if (op == 4) {
                ((TextField) FormController.form.get(2)).setString(ValueCodec.formatCents(inv.getBalance()));
            } else {
                ((TextField) FormController.form.get(2)).setString(FormController.message);
            }
            AppState.display.setCurrentItem(FormController.form.get(2));
        } else if (item == fundSellGroup) {
            EntryForm self = this;
            InvestAccount inv = new InvestAccount(((short[]) AppState.viewStack.elementAt(0))[3]);
            int op = self.fundSellGroup.getSelectedIndex();

            // Mirrors fundTradeGroup with the condition reversed. Options 0 and 1 expand a 4-item
            // form, option 2 shrinks a 5-item form, and option 1 prefills the balance.
            if (FormController.form.size() == 4) {
                if (op < 2) {
                    FormController.form.delete(3);
                    FormController.addSelectedProductGroup("\u8d44\u91d1\u5e10\u6237", inv.getStatus());
                    FormController.addDateField("\u65e5\u671f", new Date());
                }
            } else if (FormController.form.size() == 5 && op == 2) {
                FormController.form.delete(3);
            }

            if (op == 1) {
                ((TextField) FormController.form.get(2)).setString(ValueCodec.formatCents(inv.getBalance()));
            } else {
                ((TextField) FormController.form.get(2)).setString(FormController.message);
            }
            AppState.display.setCurrentItem(FormController.form.get(2));
        } else if (item == stockActionGroup) {
            buildStockTradeForm();
        } else if (item == fundOperationGroup) {
            buildFundTradeForm();
        } else if (item == bondActionGroup) {
            EntryForm self = this;
            TextField target = (TextField) FormController.form.get(2);
            // Item 2 is overwritten from the policy selected in the list view. Options beyond 2
            // leave it unchanged.
            InsurancePolicy ins = new InsurancePolicy(RecordListScreen.viewState[3]);
            switch (self.bondActionGroup.getSelectedIndex()) {
                case 0:
                    target.setString(ValueCodec.formatCents(ins.getPremiumPaid()));
                    break;
                case 1:
                    target.setString(ValueCodec.formatCents(ins.getStartDate()));
                    break;
                case 2:
                    // Option 2 resets the field to zero.
                    target.setString("0.00");
                    break;
            }
        } else if (item == payActionGroup) {
            buildPaymentForm();
        } else if (item == backupModeGroup) {
            buildBackupForm();
        } else if (item == fileSourceGroup) {
            loadFileList();
        } else if (item == principalField || item == periodField) {
            // Trade amount from price and quantity
            EntryForm self = this;
            // Both inputs are the fields wired by buildStockTradeForm. An empty value in either
            // resets the result to FormController.message instead of calculating.
            String amtStr = principalField.getString();
            String periodStr = self.periodField.getString();

            if (amtStr.length() == 0 || periodStr.length() == 0) {
                self.resultField.setString(FormController.message);
                return;
            }

            // The price is parsed to cents and narrowed to int, and the quantity goes through
            // Integer.parseInt. A zero or negative value in either also resets the result.
            int amount = (int) ValueCodec.parseCents(amtStr);
            int period = Integer.parseInt(periodStr);
            if (amount <= 0 || period <= 0) {
                self.resultField.setString(FormController.message);
                return;
            }

            String code;
            short accountId;
            // Without a holding, the code is the text of form item 0 and the account is element 3
            // of the view-stack head. With a holding, both come from the holding.
            if (self.tradeRecord == null) {
                code = ((TextField) FormController.form.get(0)).getString();
                accountId = ((short[]) AppState.viewStack.elementAt(0))[3];
            } else {
                code = self.tradeRecord.getCode();
                accountId = self.tradeRecord.getAccountId();
            }

            // The fee depends on tradeMode, so that field must match the action currently shown
            // before this runs.
            long result = Holding.calculateFee(code, accountId, amount, period, self.tradeMode);
            // The long result is shown in the same cents format as the inputs.
            self.resultField.setString(ValueCodec.formatCents(result));
        }
    }

    // -- Builders dispatched from itemStateChanged --

    private void buildSettingsForm() {
        // Keeps only form item 0, then appends the controls for the selected settings page. Each
        // two-option popup is preselected from settingsData, so a stored value outside 0 and 1
        // makes setSelectedIndex throw IndexOutOfBoundsException.
        LicenseSettings settings = AppState.model;
        int size = FormController.form.size();
        // The count goes down with each delete at index 1, which leaves exactly one item.
        while (size > 1) {
            FormController.form.delete(1);
            size--;
        }

        switch (settingsGroup.getSelectedIndex()) {
            case 0:
                // Page 0 starts with settingsData[0] shown in a numeric field limited to 4
                // characters.
                FormController.form.append(new TextField("\u6bcf\u9875\u8bb0\u5f55\u6570\u76ee\uff1a", new StringBuffer().append("").append(settings.settingsData[0]).toString(), 4, TextField.NUMERIC));
                ChoiceGroup scroll = new ChoiceGroup("\u9876\u90e8\u6eda\u52a8\u63d0\u793a", Choice.POPUP);
                scroll.append("\u5f00\u542f", null);
                scroll.append("\u5173\u95ed", null);
                scroll.setSelectedIndex(settings.settingsData[LicenseSettings.SCROLL_HINT], true);
                FormController.form.append(scroll);
                ChoiceGroup remember = new ChoiceGroup("\u767b\u8bb0\u5df2\u6709", Choice.POPUP);
                remember.append("\u5f00\u542f", null);
                remember.append("\u5173\u95ed", null);
                remember.setSelectedIndex(settings.settingsData[LicenseSettings.REGISTER_EXISTING], true);
                FormController.form.append(remember);
                // The network popup is built from the stored NETWORK_MODE value.
                FormController.addNetworkChoice("\u7f51\u7edc\u8fde\u63a5", AppState.model.settingsData[LicenseSettings.NETWORK_MODE]);
                ChoiceGroup decimal = new ChoiceGroup("\u5c0f\u6570\u70b9\u652f\u6301", Choice.POPUP);
                decimal.append("\u4e0d\u63d0\u4f9b\u652f\u6301", null);
                decimal.append("\u81ea\u52a8\u663e\u793a\u5c0f\u6570\u70b9", null);
                decimal.setSelectedIndex(settings.settingsData[LicenseSettings.DECIMAL_MODE], true);
                FormController.form.append(decimal);
                break;
            case 1:
                // Page 1 holds four popups, preselected from the INVEST_FEATURE, LENDING_FEATURE,
                // ASSET_FEATURE and TRIP_FEATURE slots.
                ChoiceGroup invest = new ChoiceGroup("\u6295\u8d44\u529f\u80fd", Choice.POPUP);
                invest.append("\u5f00\u542f", null);
                invest.append("\u5173\u95ed", null);
                invest.setSelectedIndex(settings.settingsData[LicenseSettings.INVEST_FEATURE], true);
                FormController.form.append(invest);
                ChoiceGroup debt = new ChoiceGroup("\u501f\u8d37\u529f\u80fd", Choice.POPUP);
                debt.append("\u5f00\u542f", null);
                debt.append("\u5173\u95ed", null);
                debt.setSelectedIndex(settings.settingsData[LicenseSettings.LENDING_FEATURE], true);
                FormController.form.append(debt);
                ChoiceGroup assets = new ChoiceGroup("\u8d44\u4ea7\u7ba1\u7406", Choice.POPUP);
                assets.append("\u5f00\u542f", null);
                assets.append("\u5173\u95ed", null);
                assets.setSelectedIndex(settings.settingsData[LicenseSettings.ASSET_FEATURE], true);
                FormController.form.append(assets);
                ChoiceGroup trip = new ChoiceGroup("\u51fa\u5dee\u529f\u80fd", Choice.POPUP);
                trip.append("\u5f00\u542f", null);
                trip.append("\u5173\u95ed", null);
                trip.setSelectedIndex(settings.settingsData[LicenseSettings.TRIP_FEATURE], true);
                FormController.form.append(trip);
                break;
        }
    }

    private void buildTransferForm() {
        // Looks up the account whose 2-byte id sits at viewState[3] + 1 in index record 11, keeps
        // the first two items and appends the fields for the chosen option.
        byte[] indexData = DatabaseBackup.getRecordFromStore("index", 11);
        Account acct = new Account((short)ValueCodec.readLong(indexData, RecordListScreen.viewState[3] + 1, 2));

        int size = FormController.form.size();
        while (size > 2) {
            FormController.form.delete(2);
            size--;
        }

        switch (transferGroup.getSelectedIndex()) {
            case 0:
                // Options 0 and 1 show the balance as read-only text through append(String). The
                // editable field prefilled from acct.calcFee() therefore lands at item 3 and takes
                // focus.
                FormController.form.append(new StringBuffer().append("\n\u91d1\u989d\uff1a").append(ValueCodec.formatCents(acct.getBalance())).toString());
                FormController.form.append(new TextField("\u5229\u606f\uff1a", ValueCodec.formatCents(acct.calcFee()), 20, TextField.DECIMAL));
                FormController.addProductGroup("\u8f6c\u5165\u8d26\u6237");
                // The date defaults to the account's due date instead of today.
                FormController.addDateField("\u65e5\u671f", acct.getDueDate().toDate());
                AppState.display.setCurrentItem(FormController.form.get(3));
                break;
            case 1:
                FormController.form.append(new StringBuffer().append("\n\u91d1\u989d\uff1a").append(ValueCodec.formatCents(acct.getBalance())).toString());
                FormController.form.append(new TextField("\u5229\u606f\uff1a", ValueCodec.formatCents(acct.calcFee()), 20, TextField.DECIMAL));
                FormController.addDateField("\u65e5\u671f", acct.getDueDate().toDate());
                AppState.display.setCurrentItem(FormController.form.get(3));
                break;
            case 2:
                // Option 2 makes the balance editable at item 2, gives it focus and dates the
                // entry today.
                FormController.form.append(new TextField("\u91d1\u989d", ValueCodec.formatCents(acct.getBalance()), 20, TextField.DECIMAL));
                FormController.form.append(new TextField("\u5229\u606f\uff1a", ValueCodec.formatCents(acct.calcFee()), 20, TextField.DECIMAL));
                FormController.addProductGroup("\u8f6c\u5165\u8d26\u6237");
                FormController.addDateField("\u65e5\u671f", new Date());
                AppState.display.setCurrentItem(FormController.form.get(2));
                break;
        }
    }

    private void buildSaveForm() {
        // Uses the same account lookup as buildTransferForm; 0xb is record 11.
        byte[] indexData = DatabaseBackup.getRecordFromStore("index", 0xb);
        Account acct = new Account((short)ValueCodec.readLong(indexData, RecordListScreen.viewState[3] + 1, 2));

        int size = FormController.form.size();
        while (size > 2) {
            FormController.form.delete(2);
            size--;
        }

        switch (saveGroup.getSelectedIndex()) {
            case 0:
                // Option 0 edits the principal at item 2. Options 1 and 2 show the balance as
                // text, so the field prefilled with FormController.message sits at item 3 and
                // takes focus.
                FormController.form.append(new TextField("\u5b58\u5165\u91d1\u989d\uff1a", ValueCodec.formatCents(acct.getPrincipal()), 20, TextField.DECIMAL));
                FormController.addProductGroup("\u8d26\u6237");
                FormController.addDateField("\u65e5\u671f", new Date());
                AppState.display.setCurrentItem(FormController.form.get(2));
                break;
            case 1: case 2:
                FormController.form.append(new StringBuffer().append("\n\u91d1\u989d\uff1a").append(ValueCodec.formatCents(acct.getBalance())).toString());
                FormController.form.append(new TextField("\u5229\u606f\uff1a", FormController.message, 20, TextField.DECIMAL));
                FormController.addProductGroup("\u8f6c\u5165\u8d26\u6237");
                FormController.addDateField("\u65e5\u671f", new Date());
                AppState.display.setCurrentItem(FormController.form.get(3));
                break;
        }
    }

    private void buildRepayForm() {
        // Uses the same lookup again. Every option puts its editable decimal field at item 2,
        // which takes focus at the end.
        byte[] indexData = DatabaseBackup.getRecordFromStore("index", 0xb);
        Account acct = new Account((short)ValueCodec.readLong(indexData, RecordListScreen.viewState[3] + 1, 2));

        int size = FormController.form.size();
        while (size > 2) {
            FormController.form.delete(2);
            size--;
        }

        switch (repayGroup.getSelectedIndex()) {
            case 0:
                // The pending value is negated before formatting, so -15000 becomes 15000. The
                // account popup is preselected with acct.getLinkedCard().
                FormController.form.append(new TextField("\u8fd8\u6b3e\u91d1\u989d\uff1a", ValueCodec.formatCents(-acct.getPending()), 20, TextField.DECIMAL));
                FormController.addSelectedProductGroup("\u8fd8\u6b3e\u8d26\u6237", acct.getLinkedCard());
                FormController.addDateField("\u65e5\u671f", new Date());
                break;
            case 1:
                // Options 1 to 3 share a layout of a blank decimal field plus a date and differ
                // only in the label.
                FormController.form.append(new TextField("\u53d6\u73b0\u91d1\u989d\uff1a", FormController.message, 20, TextField.DECIMAL));
                FormController.addDateField("\u65e5\u671f", new Date());
                break;
            case 2:
                FormController.form.append(new TextField("\u7f5a\u606f\u91d1\u989d\uff1a", FormController.message, 20, TextField.DECIMAL));
                FormController.addDateField("\u65e5\u671f", new Date());
                break;
            case 3:
                FormController.form.append(new TextField("\u5361\u8d39\uff1a", FormController.message, 20, TextField.DECIMAL));
                FormController.addDateField("\u65e5\u671f", new Date());
                break;
        }
        AppState.display.setCurrentItem(FormController.form.get(2));
    }

    private void buildStockTradeForm() {
        // The holding is loaded before the form is trimmed so its price and quantity can prefill
        // the new fields.
        Holding holding = new Holding(RecordListScreen.viewState[3]);
        int action = stockActionGroup.getSelectedIndex();

        int size = FormController.form.size();
        while (size > 2) {
            FormController.form.delete(2);
            size--;
        }

        switch (action) {
            // Option 0 prefills the price and the held quantity, wires the three fields with
            // tradeMode 1 into FormController.choiceHandler, and computes the fee once before the
            // date field is added.
            case 0:
                FormController.form.append(new TextField("\u5356\u51fa\u4ef7\u683c\uff1a", ValueCodec.formatCents(holding.getPrice()), 20, TextField.DECIMAL));
                FormController.form.append(new TextField("\u6570\u91cf\uff1a", new StringBuffer().append("").append(holding.getQuantity()).toString(), 20, TextField.NUMERIC));
                FormController.form.append(new TextField("\u91d1\u989d(\u5143)\uff1a", FormController.message, 20, TextField.DECIMAL));
                FormController.choiceHandler.principalField = (TextField) FormController.form.get(2);
                FormController.choiceHandler.periodField = (TextField) FormController.form.get(3);
                FormController.choiceHandler.resultField = (TextField) FormController.form.get(4);
                FormController.choiceHandler.tradeMode = 1;
                FormController.choiceHandler.tradeRecord = holding;
                // This call reaches the price and quantity branch only because principalField was
                // just assigned, so it must follow the five assignments above.
                FormController.choiceHandler.itemStateChanged(FormController.choiceHandler.principalField);
                FormController.addDateField("\u65e5\u671f", new Date());
                break;
            case 1:
                // Option 1 leaves the quantity empty, so the first calculation happens once both
                // fields hold positive values.
                FormController.form.append(new TextField("\u4e70\u5165\u4ef7\uff1a", FormController.message, 20, TextField.DECIMAL));
                FormController.form.append(new TextField("\u6570\u91cf\uff1a", "", 20, TextField.NUMERIC));
                FormController.form.append(new TextField("\u91d1\u989d(\u5143)\uff1a", FormController.message, 20, TextField.DECIMAL));
                FormController.choiceHandler.principalField = (TextField) FormController.form.get(2);
                FormController.choiceHandler.periodField = (TextField) FormController.form.get(3);
                FormController.choiceHandler.resultField = (TextField) FormController.form.get(4);
                FormController.choiceHandler.tradeMode = 0;
                FormController.choiceHandler.tradeRecord = holding;
                FormController.addDateField("\u65e5\u671f", new Date());
                break;
            case 2:
                // Options 2 and 3 are not wired to the calculation. Their second field is
                // prefilled with the holding's price.
                FormController.form.append(new TextField("\u5206\u7ea2\u91d1\u989d(\u5143)\uff1a", FormController.message, 20, TextField.DECIMAL));
                FormController.form.append(new TextField("\u9664\u6743\u4ef7\u683c(\u5143)\uff1a", ValueCodec.formatCents(holding.getPrice()), 20, TextField.DECIMAL));
                FormController.addDateField("\u65e5\u671f", new Date());
                break;
            case 3:
                FormController.form.append(new TextField("\u9001\u8f6c\u6570\u91cf\uff1a", "", 20, TextField.NUMERIC));
                FormController.form.append(new TextField("\u9664\u6743\u4ef7\u683c(\u5143)\uff1a", ValueCodec.formatCents(holding.getPrice()), 20, TextField.DECIMAL));
                FormController.addDateField("\u65e5\u671f", new Date());
                break;
        }
        // Item 2 is the first field appended by each option.
        AppState.display.setCurrentItem(FormController.form.get(2));
    }

    private void buildPaymentForm() {
        // The head of the view stack is cast to short[], and element 3 identifies the trip record.
        Object hdr = AppState.viewStack.elementAt(0);
        int size = FormController.form.size();
        while (size > 2) {
            FormController.form.delete(2);
            size--;
        }

        TripRecord trip = new TripRecord(((short[]) hdr)[3]);
        int payType;
        // Options 0 and 1 add a subject popup for that option ahead of the amount. Options 2 and 3
        // build the same layout. Option 4 prefills trip field 1. Option 5 shows trip field 0 as
        // text and prefills the free-text field with the destination.
        switch (payType = payActionGroup.getSelectedIndex()) {
            case 0: case 1:
                FormController.createSelectedGroup("\u79d1\u76ee\uff1a", payType, 0);
                FormController.form.append(new TextField("\u91d1\u989d\uff1a", FormController.message, 20, TextField.DECIMAL));
                FormController.addProductGroup("\u652f\u4ed8\u8d26\u6237");
                FormController.form.append(new TextField("\u5907\u6ce8\uff1a", "", 40, TextField.ANY));
                FormController.addDateField("\u65e5\u671f", new Date());
                break;
            case 2:
                FormController.form.append(new TextField("\u91d1\u989d\uff1a", FormController.message, 20, TextField.DECIMAL));
                FormController.addProductGroup("\u8d44\u91d1\u8d26\u6237");
                FormController.form.append(new TextField("\u5907\u6ce8\uff1a", "", 40, TextField.ANY));
                FormController.addDateField("\u65e5\u671f", new Date());
                break;
            case 3:
                FormController.form.append(new TextField("\u91d1\u989d\uff1a", FormController.message, 20, TextField.DECIMAL));
                FormController.addProductGroup("\u8d44\u91d1\u8d26\u6237");
                FormController.form.append(new TextField("\u5907\u6ce8\uff1a", "", 40, TextField.ANY));
                FormController.addDateField("\u65e5\u671f", new Date());
                break;
            case 4:
                FormController.form.append(new TextField("\u91d1\u989d\uff1a", ValueCodec.formatCents(trip.getField(1)), 20, TextField.DECIMAL));
                FormController.addProductGroup("\u8d44\u91d1\u8d26\u6237");
                FormController.form.append(new TextField("\u5907\u6ce8\uff1a", "", 40, TextField.ANY));
                FormController.addDateField("\u65e5\u671f", new Date());
                break;
            case 5:
                int residual = trip.getField(0);
                FormController.form.append(new StringBuffer().append("\n\u7ed3\u4f59\uff1a").append(ValueCodec.formatCents(residual)).toString());
                FormController.form.append(new TextField("\u5907\u6ce8\uff1a", new StringBuffer().append("\u51fa\u5dee\u7ed3\u675f\uff1a").append(trip.getDestination()).toString(), 40, TextField.ANY));
                FormController.addDateField("\u65e5\u671f", new Date());
                break;
        }
        // Focus goes to item 1, ahead of the newly built fields.
        AppState.display.setCurrentItem(FormController.form.get(1));
    }

    private void buildFundTradeForm() {
        // Fund values are formatted with formatTenThousandths and shares with formatCents. Options
        // 0 to 2 also add a popup preselected with fund.getCode() before the date.
        Fund fund = new Fund(RecordListScreen.viewState[3]);
        int op = fundOperationGroup.getSelectedIndex();

        int size = FormController.form.size();
        while (size > 2) {
            FormController.form.delete(2);
            size--;
        }

        switch (op) {
            case 0:
                // Option 0 prefills the current value and all held shares, and leaves the total at
                // FormController.message.
                FormController.form.append(new TextField("\u8d4e\u56de\u51c0\u503c\uff1a", ValueCodec.formatTenThousandths(fund.getValue()), 20, TextField.DECIMAL));
                FormController.form.append(new TextField("\u4efd\u989d\uff1a", ValueCodec.formatCents(fund.getShares()), 20, TextField.DECIMAL));
                FormController.form.append(new TextField("\u91d1\u989d(\u5143)\uff1a", FormController.message, 20, TextField.DECIMAL));
                FormController.addSelectedProductGroup("\u8d44\u91d1\u8d26\u6237", fund.getCode());
                FormController.addDateField("\u65e5\u671f", new Date());
                break;
            case 1:
                FormController.form.append(new TextField("\u51c0\u503c\uff1a", ValueCodec.formatTenThousandths(fund.getValue()), 20, TextField.DECIMAL));
                FormController.form.append(new TextField("\u4efd\u989d\uff1a", FormController.message, 20, TextField.DECIMAL));
                FormController.form.append(new TextField("\u91d1\u989d(\u5143)\uff1a", FormController.message, 20, TextField.DECIMAL));
                FormController.addSelectedProductGroup("\u8d44\u91d1\u8d26\u6237", fund.getCode());
                FormController.addDateField("\u65e5\u671f", new Date());
                break;
            case 2:
                FormController.form.append(new TextField("\u5206\u7ea2\u91d1\u989d(\u5143)\uff1a", FormController.message, 20, TextField.DECIMAL));
                // Options 2 and 3 place the latest value after the blank input field.
                FormController.form.append(new TextField("\u6700\u65b0\u51c0\u503c(\u5143)\uff1a", ValueCodec.formatTenThousandths(fund.getValue()), 20, TextField.DECIMAL));
                FormController.addSelectedProductGroup("\u8d44\u91d1\u8d26\u6237", fund.getCode());
                FormController.addDateField("\u65e5\u671f", new Date());
                break;
            case 3:
                FormController.form.append(new TextField("\u5206\u7ea2\u4efd\u989d\uff1a", FormController.message, 20, TextField.DECIMAL));
                FormController.form.append(new TextField("\u6700\u65b0\u51c0\u503c(\u5143)\uff1a", ValueCodec.formatTenThousandths(fund.getValue()), 20, TextField.DECIMAL));
                FormController.addDateField("\u65e5\u671f", new Date());
                break;
            case 4:
                // Option 4 carries both outgoing and incoming values: seven text fields plus the
                // date, eight items in all after the kept two.
                FormController.form.append(new TextField("\u8f6c\u51fa\u51c0\u503c\uff1a", ValueCodec.formatTenThousandths(fund.getValue()), 20, TextField.DECIMAL));
                FormController.form.append(new TextField("\u8f6c\u51fa\u4efd\u989d\uff1a", ValueCodec.formatCents(fund.getShares()), 20, TextField.DECIMAL));
                FormController.form.append(new TextField("\u7ed3\u7b97\u91d1\u989d(\u5143)\uff1a", FormController.message, 20, TextField.DECIMAL));
                FormController.form.append(new TextField("\u8f6c\u5165\u4ee3\u7801\uff1a", "", 20, TextField.NUMERIC));
                FormController.form.append(new TextField("\u540d\u79f0\uff1a", "", 20, TextField.ANY));
                FormController.form.append(new TextField("\u8f6c\u5165\u4ef7\u683c\uff1a", FormController.message, 20, TextField.DECIMAL));
                FormController.form.append(new TextField("\u8f6c\u5165\u4efd\u989d\uff1a", FormController.message, 20, TextField.DECIMAL));
                FormController.addDateField("\u65e5\u671f", new Date());
                break;
        }
        AppState.display.setCurrentItem(FormController.form.get(2));
    }

    private void loadFileList() {
        String path;
        // Index 0 lists the root directory, and any other index uses the memory-card directory.
        if (fileSourceGroup.getSelectedIndex() == 0) {
            path = DatabaseBackup.getRootDir();
        } else {
            path = DatabaseBackup.getMemoryCardDir();
        }
        Vector files = DatabaseBackup.listDbFiles(path);
        // The list is cleared before the null check, so a null result leaves it empty.
        fileListGroup.deleteAll();
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                fileListGroup.append((String) files.elementAt(i), null);
            }
        }
    }

    private void buildBackupForm() {
        // Keeps only form item 0 before rebuilding for the chosen backup mode.
        int mode = backupModeGroup.getSelectedIndex();

        int size = FormController.form.size();
        while (size > 1) {
            FormController.form.delete(1);
            size--;
        }

        switch (mode) {
            case 0:
                ChoiceGroup loc = new ChoiceGroup("\u5b58\u50a8\u5361", Choice.POPUP);
                // The location list has one entry, plus a second only when a memory-card directory
                // exists.
                loc.append(DatabaseBackup.getPhotosDir(), null);
                String cardPath = DatabaseBackup.getMemoryCardDir();
                if (cardPath != null) {
                    loc.append("\u5b58\u50a8\u5361E:\\", null);
                }
                // The stored location is applied only when there are two entries, so a saved card
                // choice cannot overrun a one-entry list.
                if (loc.size() > 1) {
                    loc.setSelectedIndex(AppState.model.settingsData[LicenseSettings.STORAGE_LOCATION], true);
                }
                FormController.form.append(loc);

                if (FormController.formMode == 3007) {
                    FormController.form.append(new TextField("\u6587\u4ef6\u540d:", DatabaseBackup.getDbFileName(), 20, TextField.ANY));
                    // 65536 is TextField.PASSWORD. The field is prefilled from
                    // AppState.model.ownerName only when SAVE_BACKUP_PASSWORD is nonzero.
                    FormController.form.append(new TextField("\u5bc6\u7801\uff1a", AppState.model.settingsData[LicenseSettings.SAVE_BACKUP_PASSWORD] == 0 ? "" : AppState.model.ownerName, 20, 65536));
                    ChoiceGroup remember = new ChoiceGroup("", Choice.MULTIPLE);
                    remember.append("\u4fdd\u5b58\u5bc6\u7801", null);
                    boolean[] flags = new boolean[1];
                    // The checkbox is ticked only when the same setting equals exactly 1.
                    flags[0] = AppState.model.settingsData[LicenseSettings.SAVE_BACKUP_PASSWORD] == 1;
                    remember.setSelectedFlags(flags);
                    FormController.form.append(remember);
                } else if (FormController.formMode == 3008) {
                    ChoiceGroup fileChoice = new ChoiceGroup("\u6587\u4ef6\u540d", Choice.POPUP);
                    FormController.form.append(fileChoice);
                    // Both fields must be set before the call below. It reaches loadFileList only
                    // because fileSourceGroup now equals loc, and loadFileList fills fileChoice.
                    fileListGroup = fileChoice;
                    fileSourceGroup = loc;
                    itemStateChanged(fileSourceGroup);
                    FormController.form.append(new TextField("\u5bc6\u7801\uff1a", AppState.model.settingsData[LicenseSettings.SAVE_BACKUP_PASSWORD] == 0 ? "" : AppState.model.ownerName, 20, 65536));
                }
                // Both modes of option 0 end with the two date texts from the model.
                FormController.form.append(new StringItem("\u4e0a\u6b21\u5907\u4efd\uff1a", AppState.model.getStartDateText()));
                FormController.form.append(new StringItem("\u4e0a\u6b21\u6062\u590d\uff1a", AppState.model.getEndDateText()));
                break;
            case 1:
                // Option 1 prefills its inputs from LicenseSettings.getSecret1 and getSecret2 and
                // uses SAVE_ONLINE_PASSWORD for its checkbox, not the backup flag.
                FormController.addNetworkChoice("\u7f51\u7edc\u8fde\u63a5", AppState.model.settingsData[LicenseSettings.NETWORK_MODE]);
                FormController.form.append(new TextField("email\uff1a", LicenseSettings.getSecret1(), 30, TextField.EMAILADDR));
                FormController.form.append(new TextField("\u5bc6\u7801\uff1a", LicenseSettings.getSecret2(), 20, 65536));
                ChoiceGroup remember = new ChoiceGroup("", Choice.MULTIPLE);
                remember.append("\u4fdd\u5b58\u5bc6\u7801", null);
                boolean[] flags = new boolean[1];
                flags[0] = AppState.model.settingsData[LicenseSettings.SAVE_ONLINE_PASSWORD] == 1;
                remember.setSelectedFlags(flags);
                FormController.form.append(remember);
                FormController.form.append(new StringItem("\u63d0\u793a\uff1a", "\u6b64\u5904\u7528\u6237\u4e3awww.ledger.example\u7f51\u7ad9\u7528\u6237"));
                FormController.form.append(new StringItem("\u4e0a\u6b21\u5907\u4efd\uff1a", AppState.model.getStartDateText()));
                FormController.form.append(new StringItem("\u4e0a\u6b21\u6062\u590d\uff1a", AppState.model.getEndDateText()));
                break;
        }
    }

    private void updateLoanFields() {
        // Item counts show which layout is present, so each change is applied once however often
        // the same option is chosen.
        switch (FormController.formMode) {
            case 13:
                if (planModeGroup.getSelectedIndex() == 0) {
                    // Mode 13: option 0 removes item 4 from an 11-item form, and any other option
                    // inserts a numeric field at 4 into a 10-item form.
                    if (FormController.form.size() == 11) {
                        FormController.form.delete(4);
                    }
                } else if (FormController.form.size() == 10) {
                    FormController.form.insert(4, new TextField("\u603b\u671f\u6570\uff1a", "", 10, TextField.NUMERIC));
                }
                break;
            case 14:
                if (planModeGroup.getSelectedIndex() == 0) {
                    // Mode 14 with option 0: 13 items minus 7 deleted at index 2 leaves 6, and
                    // three inserts at indices 2 to 4 give 9.
                    if (FormController.form.size() == 13) {
                        for (int i = 0; i < 7; i++) {
                            FormController.form.delete(2);
                        }
                        FormController.form.insert(2, new TextField("\u4fdd\u8d39\uff1a", "", 20, TextField.DECIMAL));
                        FormController.form.insert(3, new TextField("\u4fdd\u989d\uff1a", FormController.message, 20, TextField.DECIMAL));
                        FormController.form.insert(4, FormController.createPeriodGroup());
                    }
                } else if (FormController.form.size() == 9) {
                    // Other options: 9 items minus 3 leaves 6, and seven inserts at indices 2 to 8
                    // bring the form back to 13, ending with a popup filled by fillProductGroup.
                    FormController.form.delete(2);
                    FormController.form.delete(2);
                    FormController.form.delete(2);
                    FormController.form.insert(2, new TextField("\u4fdd\u989d\uff1a", FormController.message, 20, TextField.DECIMAL));
                    FormController.form.insert(3, new TextField("\u5df2\u7f34\u8d39\u603b\u989d\uff1a", FormController.message, 20, TextField.DECIMAL));
                    FormController.form.insert(4, new TextField("\u6bcf\u671f\u4fdd\u8d39\uff1a", "", 20, TextField.DECIMAL));
                    FormController.form.insert(5, FormController.createPeriodGroup());
                    FormController.form.insert(6, new TextField("\u5df2\u7f34\u8d39\u671f\u6570\uff1a", "", 10, TextField.NUMERIC));
                    FormController.form.insert(7, new TextField("\u603b\u671f\u6570\uff1a", "", 10, TextField.NUMERIC));
                    ChoiceGroup paySource = new ChoiceGroup("\u7f34\u8d39\u5e10\u6237:", Choice.POPUP);
                    FormController.fillProductGroup(paySource);
                    FormController.form.insert(8, paySource);
                }
                break;
        }
    }

    private void updateStatFields() {
        // Option 0 trims the form to its first three items. Option 1 appends the subject, detail
        // and amount items only when they are not already there.
        int size = FormController.form.size();
        switch (statModeGroup.getSelectedIndex()) {
            case 0:
                if (size != 3) {
                    while (size > 3) {
                        FormController.form.delete(3);
                        size--;
                    }
                }
                break;
            case 1:
                if (size <= 3) {
                    // New picker instances replace the fields so that their changes reach the
                    // subject and detail branches of itemStateChanged.
                    subjectGroup = new ChoiceGroup("\u79d1\u76ee", Choice.POPUP);
                    detailGroup = new ChoiceGroup("", Choice.POPUP);
                    FormController.fillMergeTargets(subjectGroup, detailGroup);
                    FormController.form.append(subjectGroup);
                    FormController.form.append(detailGroup);
                    FormController.form.append(new TextField("\u7edf\u8ba1\u91d1\u989d", "", 20, TextField.DECIMAL));
                }
                break;
        }
    }

    private void buildQueryForm() {
        // Every item after item 0 is removed before the filter's inputs are appended.
        int s = FormController.form.size();
        for (int i = 1; i < s; i++) {
            FormController.form.delete(1);
        }

        int op;
        CalendarDate from;
        DateField start;
        DateField end;
        switch (op = filterGroup.getSelectedIndex()) {
            case 0:
                // Option 0 rebinds subjectGroup and detailGroup to new pickers.
                subjectGroup = new ChoiceGroup("\u79d1\u76ee", Choice.POPUP);
                detailGroup = new ChoiceGroup("", Choice.POPUP);
                FormController.fillMergeTargets(subjectGroup, detailGroup);
                FormController.form.append(subjectGroup);
                FormController.form.append(detailGroup);
                break;
            case 1:
                FormController.addDateField("\u65e5\u671f", new Date());
                break;
            case 2:
                // The start date is the first day of the current month and the end date is today.
                // DateField mode 1 is DateField.DATE.
                from = CalendarDate.today();
                from.setDay((byte) 1);
                start = new DateField("\u5f00\u59cb\u65e5\u671f", 1);
                start.setDate(from.toDate());
                end = new DateField("\u622a\u6b62\u65e5\u671f", 1);
                end.setDate(new Date());
                FormController.form.append(start);
                FormController.form.append(end);
                break;
            case 3:
                FormController.addProductGroup("\u652f\u4ed8\u5e10\u6237");
                break;
            case 4:
                // Option 4 takes a pair of decimal bounds, both starting at
                // FormController.message.
                FormController.form.append(new TextField("\u6700\u5c0f\u91d1\u989d", FormController.message, 20, TextField.DECIMAL));
                FormController.form.append(new TextField("\u6700\u5927\u91d1\u989d", FormController.message, 20, TextField.DECIMAL));
                break;
            case 5:
                FormController.form.append(new TextField("\u8bf4\u660e", "", 60, TextField.ANY));
                break;
            case 6:
                from = CalendarDate.today();
                from.setDay((byte) 1);
                start = new DateField("\u5f00\u59cb\u65e5\u671f", 1);
                start.setDate(from.toDate());
                end = new DateField("\u622a\u6b62\u65e5\u671f", 1);
                end.setDate(new Date());
                FormController.form.append(start);
                FormController.form.append(end);
                // Option 6 combines the month range with the subject pickers and again rebinds
                // subjectGroup and detailGroup.
                subjectGroup = new ChoiceGroup("\u79d1\u76ee", Choice.POPUP);
                detailGroup = new ChoiceGroup("", Choice.POPUP);
                FormController.fillMergeTargets(subjectGroup, detailGroup);
                FormController.form.append(subjectGroup);
                FormController.form.append(detailGroup);
                break;
        }
    }

    private void buildDepositForm() {
        // Created before the form is trimmed so each option can relabel it before appending.
        // Option 5 never appends it.
        DateField opened = new DateField("\u5f00\u6237\u65e5\u671f", 1);
        opened.setDate(new Date());

        // Deleting size - 1 times at index 1 keeps only item 0.
        int s = FormController.form.size() - 1;
        for (int i = 0; i < s; i++) {
            FormController.form.delete(1);
        }

        int type;
        switch (type = accountTypeGroup.getSelectedIndex()) {
            case 0:
                FormController.form.append(new TextField("\u91d1\u989d(\u5143)\uff1a", FormController.message, 20, TextField.DECIMAL));
                FormController.addSelectableGroup(0, "\u5f00\u6237\u94f6\u884c", 0);
                FormController.form.append(new TextField("\u8d26\u6237\u540d\u79f0\uff1a", "", 20, TextField.ANY));
                FormController.form.append(opened);
                break;
            case 1:
                // formMode 9 adds extra balance fields in several options, and formMode 8 adds an
                // account popup to the two term options.
                if (FormController.formMode == 9) {
                    FormController.form.append(new TextField("\u603b\u4f59\u989d(\u5143)\uff1a", FormController.message, 20, TextField.DECIMAL));
                    FormController.form.append(new TextField("\u5e10\u5355\u91d1\u989d(\u5143)\uff1a", FormController.message, 20, TextField.DECIMAL));
                }
                FormController.form.append(new TextField("\u900f\u652f\u9650\u989d\uff1a", FormController.message, 20, TextField.DECIMAL));
                FormController.form.append(new TextField("\u8d26\u5355\u65e5\u671f\uff1a", "", 2, TextField.NUMERIC));
                FormController.form.append(new TextField("\u8fd8\u6b3e\u65e5\u671f\uff1a", "", 2, TextField.NUMERIC));
                FormController.addSelectableGroup(0, "\u5f00\u6237\u94f6\u884c", 0);
                FormController.form.append(new TextField("\u8d26\u6237\u540d\u79f0\uff1a", "", 20, TextField.ANY));
                opened.setLabel("\u53d1\u5361\u65e5\u671f");
                FormController.form.append(opened);
                break;
            case 2:
                ChoiceGroup term = new ChoiceGroup("\u5b58\u671f", Choice.POPUP);
                int j = 2;
                while (j <= 7) {
                    term.append(Account.typeNames[j], null);
                    j++;
                }
                FormController.form.append(term);
                FormController.form.append(new TextField("\u91d1\u989d(\u5143)\uff1a", FormController.message, 20, TextField.DECIMAL));
                // A new rateField replaces the old reference and starts at rate code 2, matching
                // the first term entry. The term popup is then registered on
                // FormController.choiceHandler, so its changes update this field.
                rateField = new TextField("\u5229\u7387(%)\uff1a", ValueCodec.formatCents(CbcCipher.getCodeOffset(2)), 20, TextField.DECIMAL);
                FormController.form.append(rateField);
                FormController.addSelectableGroup(0, "\u5f00\u6237\u94f6\u884c", 0);
                FormController.form.append(new TextField("\u8d26\u6237\u540d\u79f0\uff1a", "", 20, TextField.ANY));
                if (FormController.formMode == 8) {
                    FormController.addProductGroup("\u5e10\u6237");
                }
                FormController.form.append(opened);
                FormController.choiceHandler.fixedTermGroup = term;
                break;
            case 3:
                ChoiceGroup noticeTerm = new ChoiceGroup("\u5b58\u671f", Choice.POPUP);
                int k = 8;
                while (k <= 10) {
                    noticeTerm.append(Account.typeNames[k], null);
                    k++;
                }
                FormController.form.append(noticeTerm);
                FormController.form.append(new TextField("\u4f59\u989d(\u5143)\uff1a", FormController.message, 20, TextField.DECIMAL));
                if (FormController.formMode == 9) {
                    FormController.form.append(new TextField("\u6708\u5b58\u91d1\u989d(\u5143)\uff1a", FormController.message, 20, TextField.DECIMAL));
                }
                // Notice deposits start at rate code 8, matching Account.typeNames[8], which is
                // this popup's first entry.
                rateField = new TextField("\u5229\u7387(%)\uff1a", ValueCodec.formatCents(CbcCipher.getCodeOffset(8)), 20, TextField.DECIMAL);
                FormController.form.append(rateField);
                FormController.addSelectableGroup(0, "\u5f00\u6237\u94f6\u884c", 0);
                FormController.form.append(new TextField("\u8d26\u6237\u540d\u79f0\uff1a", "", 20, TextField.ANY));
                if (FormController.formMode == 8) {
                    FormController.addProductGroup("\u5e10\u6237");
                }
                FormController.form.append(opened);
                FormController.choiceHandler.noticeTermGroup = noticeTerm;
                break;
            case 4:
                if (FormController.formMode == 9) {
                    FormController.form.append(new TextField("\u91d1\u989d(\u5143)\uff1a", FormController.message, 20, TextField.DECIMAL));
                }
                FormController.form.append(new TextField("\u7b80\u79f0\uff1a", "", 20, TextField.ANY));
                FormController.form.append(opened);
                break;
            case 5:
                FormController.form.append(new TextField("\u91d1\u989d(\u5143)\uff1a", FormController.message, 20, TextField.DECIMAL));
                FormController.form.append(new TextField("\u7b80\u79f0\uff1a", "", 20, TextField.ANY));
                break;
            case 6:
                FormController.form.append(new TextField("\u91d1\u989d(\u5143)\uff1a", FormController.message, 20, TextField.DECIMAL));
                FormController.form.append(new TextField("\u7b80\u79f0\uff1a", "", 20, TextField.ANY));
                opened.setLabel("\u6709\u6548\u671f");
                FormController.form.append(opened);
                // A checkbox that starts ticked follows the date, and then a subject popup
                // preselected from the stored INCOME_SUBJECT value.
                ChoiceGroup importFlow = new ChoiceGroup("", Choice.MULTIPLE);
                importFlow.append("\u8bb0\u5f55\u6536\u5165\u6d41\u6c34", null);
                boolean[] checks = new boolean[1];
                checks[0] = true;
                importFlow.setSelectedFlags(checks);
                FormController.form.append(importFlow);
                ChoiceGroup subjectSelect = new ChoiceGroup("\u79d1\u76ee\uff1a", Choice.POPUP);
                FormController.fillSubjectsSelect(subjectSelect, AppState.model.readShortAt(LicenseSettings.INCOME_SUBJECT));
                FormController.form.append(subjectSelect);
                break;
        }
    }

    private void buildLoanForm() {
        // Trims the form to item 0 like buildDepositForm, then builds fields for the chosen loan
        // kind. Mode 10 uses single amount and term fields plus an account popup, while mode 11
        // asks for total and remaining values.
        DateField dateField = new DateField("\u65e5\u671f", 1);
        dateField.setDate(new Date());

        int s = FormController.form.size() - 1;
        for (int i = 0; i < s; i++) {
            FormController.form.delete(1);
        }

        int type;
        switch (type = loanKindGroup.getSelectedIndex()) {
            case 0: case 1:
                FormController.form.append(new TextField("\u91d1\u989d(\u5143)\uff1a", FormController.message, 20, TextField.DECIMAL));
                FormController.form.append(new TextField("\u5229\u7387(%)\uff1a", FormController.message, 20, TextField.DECIMAL));
                FormController.form.append(new TextField("\u7b80\u79f0\uff1a", "", 20, TextField.ANY));
                break;
            case 2:
                FormController.form.append(new TextField("\u91d1\u989d(\u5143)\uff1a", FormController.message, 20, TextField.DECIMAL));
                FormController.form.append(new TextField("\u5229\u7387(%)\uff1a", FormController.message, 20, TextField.DECIMAL));
                FormController.addSelectableGroup(0, "\u8d37\u6b3e\u94f6\u884c", 0);
                FormController.form.append(new TextField("\u7b80\u79f0\uff1a", "", 20, TextField.ANY));
                // Kinds 2 to 4 relabel the shared date field before it is appended at the end.
                dateField.setLabel("\u653e\u6b3e\u65e5\u671f");
                break;
            case 3: case 4:
                // Kinds 3 and 4 add nothing for amount or term when formMode is neither 10 nor 11.
                if (FormController.formMode == 10) {
                    FormController.form.append(new TextField("\u91d1\u989d(\u5143)\uff1a", FormController.message, 20, TextField.DECIMAL));
                } else if (FormController.formMode == 11) {
                    FormController.form.append(new TextField("\u603b\u91d1\u989d(\u5143)\uff1a", FormController.message, 20, TextField.DECIMAL));
                    FormController.form.append(new TextField("\u5269\u4f59\u91d1\u989d(\u5143)\uff1a", FormController.message, 20, TextField.DECIMAL));
                }
                FormController.form.append(new TextField("\u5229\u7387(%)\uff1a", FormController.message, 20, TextField.DECIMAL));
                if (FormController.formMode == 10) {
                    FormController.form.append(new TextField("\u8fd8\u6b3e\u671f\u9650(\u6708)\uff1a", "", 20, TextField.NUMERIC));
                } else if (FormController.formMode == 11) {
                    FormController.form.append(new TextField("\u603b\u671f\u9650(\u6708)\uff1a", "", 20, TextField.NUMERIC));
                    FormController.form.append(new TextField("\u5269\u4f59\u671f\u9650(\u6708)\uff1a", "", 20, TextField.NUMERIC));
                }
                FormController.addSelectableGroup(0, "\u8d37\u6b3e\u94f6\u884c", 0);
                FormController.form.append(new TextField("\u7b80\u79f0\uff1a", "", 20, TextField.ANY));
                dateField.setLabel("\u653e\u6b3e\u65e5\u671f");
                break;
        }
        // In mode 10 the account popup follows the kind-specific fields and comes before the
        // free-text and date fields, which every kind shares.
        if (FormController.formMode == 10) {
            FormController.addProductGroup("\u5e10\u6237");
        }
        FormController.form.append(new TextField("\u5907\u6ce8\uff1a", "", 40, TextField.ANY));
        FormController.form.append(dateField);
    }

    private void buildSubjectDetails() {
        // Acts only in modes 4, 5 and 3020, and only when the subject selection is not its first
        // entry.
        byte[] indexData = DatabaseBackup.getRecordFromStore("index", 1);
        byte[] nameData = DatabaseBackup.getRecordFromStore("km", 1);
        int count = 0;

        switch (FormController.formMode) {
            case 4:
                if (subjectGroup.getSelectedIndex() != 0) {
                    int s = FormController.form.size();
                    // Mode 4 keeps items up to and including the detail list, 3 or 5 items
                    // depending on form item 0, which mirrors the trim done on a subject change.
                    if (((ChoiceGroup) FormController.form.get(0)).getSelectedIndex() == 0) {
                        for (int i = 3; i < s; i++) {
                            FormController.form.delete(3);
                        }
                    } else {
                        for (int i = 5; i < s; i++) {
                            FormController.form.delete(5);
                        }
                    }
                    subDetailGroup = new ChoiceGroup("", Choice.POPUP);
                    subDetailGroup.append(detailGroup.getString(detailGroup.getSelectedIndex()), null);
                    // The first sub-detail entry repeats the chosen detail with its categoryIds
                    // value, so accountCodes stays parallel to the list.
                    FormController.accountCodes[count++] = FormController.categoryIds[detailGroup.getSelectedIndex()];
                    // Index 0 is the subject header and gets no children. For any other entry, the
                    // block starts at slot 19 + (id - 3) * 16 and is read over 16 rows; for
                    // example, id 4 starts at slot 35.
                    if (detailGroup.getSelectedIndex() > 0) {
                        int slot = 19 + (FormController.categoryIds[detailGroup.getSelectedIndex()] - 3 << 4);
                        int row = 0;
                        while (row < 16) {
                            short code;
                            if ((code = (short)ValueCodec.readLong(indexData, (slot + row) * 2 - 2, 2)) > 0) {
                                subDetailGroup.append(ValueCodec.readStringLength(nameData, (code - 1) * 12, 12), null);
                                FormController.accountCodes[count++] = code;
                            }
                            row++;
                        }
                    }
                    FormController.form.append(subDetailGroup);
                }
                break;
            case 5:
                if (subjectGroup.getSelectedIndex() != 0) {
                    int s1 = FormController.form.size();
                    // Mode 5 deletes at index 5 up to, but not including, the last item, then
                    // inserts the new list before it.
                    for (int i = 5; i < s1 - 1; i++) {
                        FormController.form.delete(5);
                    }
                    subDetailGroup = new ChoiceGroup("", Choice.POPUP);
                    subDetailGroup.append(detailGroup.getString(detailGroup.getSelectedIndex()), null);
                    FormController.accountCodes[count++] = FormController.categoryIds[detailGroup.getSelectedIndex()];
                    if (detailGroup.getSelectedIndex() > 0) {
                        int slot = 19 + (FormController.categoryIds[detailGroup.getSelectedIndex()] - 3 << 4);
                        int row = 0;
                        while (row < 16) {
                            short code;
                            if ((code = (short)ValueCodec.readLong(indexData, (slot + row) * 2 - 2, 2)) > 0) {
                                subDetailGroup.append(ValueCodec.readStringLength(nameData, (code - 1) * 12, 12), null);
                                FormController.accountCodes[count++] = code;
                            }
                            row++;
                        }
                    }
                    FormController.form.insert(5, subDetailGroup);
                }
                break;
            case 3020:
                if (subjectGroup.getSelectedIndex() != 0) {
                    int s2 = FormController.form.size();
                    // Mode 3020 keeps items 0 and 1 and appends the new list after them.
                    for (int i = 2; i < s2; i++) {
                        FormController.form.delete(2);
                    }
                    subDetailGroup = new ChoiceGroup("", Choice.POPUP);
                    subDetailGroup.append(detailGroup.getString(detailGroup.getSelectedIndex()), null);
                    FormController.accountCodes[count++] = FormController.categoryIds[detailGroup.getSelectedIndex()];
                    if (detailGroup.getSelectedIndex() > 0) {
                        int slot = 19 + (FormController.categoryIds[detailGroup.getSelectedIndex()] - 3 << 4);
                        int row = 0;
                        while (row < 16) {
                            short code;
                            if ((code = (short)ValueCodec.readLong(indexData, (slot + row) * 2 - 2, 2)) > 0) {
                                subDetailGroup.append(ValueCodec.readStringLength(nameData, (code - 1) * 12, 12), null);
                                FormController.accountCodes[count++] = code;
                            }
                            row++;
                        }
                    }
                    FormController.form.append(subDetailGroup);
                }
                break;
        }
    }
}
