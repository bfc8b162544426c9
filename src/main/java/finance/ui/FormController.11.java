package finance.ui;

import finance.ledger.CbcCipher;
import finance.ledger.LicenseSettings;
import finance.state.AppState;
import finance.util.DatabaseBackup;
import finance.util.ValueCodec;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Each build method fills the shared form, and the matching valid method reads its items by
 * position. The order of appends must therefore match the get indexes used later. The current
 * selection is read from ViewState.viewStack[3], or from [0] for a parent subject.
 */
public final class FormController implements CommandListener {

    static byte formMode = 0;
    static SubjectChoices monitorChoices = new SubjectChoices();
    /**
     * validAddMonitor indexes this by the selected position of form item 1, so it must list codes
     * in the same order as that choice group.
     */
    public static short[] subjectCodes = null;
    static Form form = null;
    /**
     * This is the initial text of the limit field in buildAddMonitor.
     */
    public static String message = "";

    static void validRateSetting() {
        String rateText;
        if ((rateText = ((TextField) form.get(1)).getString()) != null && rateText.length() != 0) {
            int rate;
            // The parsed value is cast to int before the range test, and 0 to 10000 inclusive is
            // accepted.
            if ((rate = (int) ValueCodec.parseAmount(rateText)) >= 0 && rate <= 10000) {
                short rateSlot = ViewState.viewStack[3];
                byte[] rates = DatabaseBackup.getRecordFromStore("km", 5);
                // Rate slots are numbered from 1 at 4 bytes each, so slot 11 is written at byte
                // 40. The slot comes from the view stack and is not range-checked here.
                ValueCodec.writeInt(rate, rates, (rateSlot << 2) - 4);
                DatabaseBackup.saveRecordToStore("km", 5, rates);
                // slot 11 is the tax rate, which also stores the chosen tax mode
                if (ViewState.viewStack[3] == 11) {
                    // The selected position of the choice group is stored directly as a byte in
                    // the settings.
                    AppState.settings.values[LicenseSettings.taxModeIndex] = (byte) ((ChoiceGroup) form.get(2)).getSelectedIndex();
                    AppState.settings.save();
                }
                showResultAlert("  操作成功完成!");
                return;
            }
            if (ViewState.viewStack[3] == 11) {
                showAlert("请正确输入税率！");
                return;
            }
            showAlert("请正确输入利率！");
            return;
        }
        showAlert(" 输入不能为空！");
    }

    private static void buildAddCategory() {
        form.setTitle("增加出差科目");
        addOkBackCommands();
        ChoiceGroup parentChoice = new ChoiceGroup("父科目", 4);
        parentChoice.append("支出", null);
        parentChoice.append("收入", null);
        form.append(parentChoice);
        TextField nameField = new TextField("科目名称：", "", 8, 0);
        form.append(nameField);
    }

    static void validAddCategory() {
        int parentIndex = ((ChoiceGroup) form.get(0)).getSelectedIndex();
        String name;
        if ((name = ((TextField) form.get(1)).getString()) != null && name.length() != 0) {
            String result;
            // The text field accepts 8 characters, but only 6 are stored, in a 12-byte name cell.
            if (name.length() <= 6) {
                byte[] index = DatabaseBackup.getRecordFromStore("index", 3);
                int freeSlot = -1;
                // each parent owns a block of 16 slots
                for (int slot = parentIndex << 4; slot < parentIndex + 1 << 4; slot++) {
                    if (index[slot] == -1) {
                        freeSlot = slot;
                        break;
                    }
                }
                if (freeSlot == -1) {
                    result = " 记录数达到上限！";
                } else {
                    // The index is saved before the name. A name left from a deleted slot stays in
                    // the record until this write replaces it.
                    index[freeSlot] = 1;
                    DatabaseBackup.saveRecordToStore("index", 3, index);
                    byte[] names = DatabaseBackup.getRecordFromStore("km", 4);
                    ValueCodec.writeString(name, names, freeSlot * 12, 12);
                    DatabaseBackup.saveRecordToStore("km", 4, names);
                    result = "  操作成功完成!";
                }
            } else {
                result = " 长度超出限制！！";
            }
            showResultAlert(result);
            return;
        }
        showAlert(" 输入不能为空！");
    }

    private static void buildEditCategory() {
        form.setTitle("修改出差科目");
        addOkBackCommands();
        TextField nameField = new TextField("科目名称：", "", 8, 0);
        form.append(nameField);
        nameField.setString(CbcCipher.getTravelSubjectName((int) ViewState.viewStack[3]));
    }

    static void validEditCategory() {
        String name;
        if ((name = ((TextField) form.get(0)).getString()) != null && name.length() != 0) {
            // View codes for travel subjects are the index slot plus 4. For example, code 20 edits
            // slot 16 at name offset 192.
            int slot = ViewState.viewStack[3];
            slot -= 4;
            String result;
            if (name.length() > 6) {
                result = " 长度超出限制！！";
            } else {
                byte[] names = DatabaseBackup.getRecordFromStore("km", 4);
                ValueCodec.writeString(name, names, slot * 12, 12);
                DatabaseBackup.saveRecordToStore("km", 4, names);
                result = "  操作成功完成!";
            }
            showResultAlert(result);
            return;
        }
        showAlert(" 输入不能为空！");
    }

    private static void buildDeleteCategory() {
        addOkBackCommands();
        form.setTitle("删除出差科目");
        form.append(new StringBuffer().append("投资品种：").append(CbcCipher.getTravelSubjectName((int) ViewState.viewStack[3]))
                .toString());
        form.append("\n\n确认要删除吗？ ");
    }

    static void validDeleteCategory() {
        int slot = ViewState.viewStack[3];
        slot -= 4;
        byte[] index = DatabaseBackup.getRecordFromStore("index", 3);
        // Only the index entry is freed. The name stays in record 4 until the slot is reused.
        index[slot] = -1;
        DatabaseBackup.saveRecordToStore("index", 3, index);
        showResultAlert("  操作成功完成!");
    }

    private static void buildEditInvestment() {
        form.setTitle("修改投资品种");
        addOkBackCommands();
        TextField nameField = new TextField("名称：", "", 8, 0);
        form.append(nameField);
        nameField.setString(CbcCipher.getInvestmentName((int) ViewState.viewStack[3]));
    }

    static void validEditInvestment() {
        String name;
        if ((name = ((TextField) form.get(0)).getString()) != null && name.length() != 0) {
            short slot = ViewState.viewStack[3];
            String result;
            // the first four investment types are built in
            if (slot < 4) {
                result = " 系统内置，不能修改!";
            } else if (name.length() > 6) {
                result = " 长度超出限制！！";
            } else {
                byte[] names = DatabaseBackup.getRecordFromStore("km", 3);
                ValueCodec.writeString(name, names, slot * 12, 12);
                DatabaseBackup.saveRecordToStore("km", 3, names);
                result = "  操作成功完成!";
            }
            showResultAlert(result);
            return;
        }
        showAlert(" 输入不能为空！");
    }

    private static void buildAddInvestment() {
        form.setTitle("增加投资品种");
        addOkBackCommands();
        form.append(new TextField("名称：", "", 8, 0));
    }

    static void validAddInvestment() {
        String name;
        if ((name = ((TextField) form.get(0)).getString()) != null && name.length() != 0) {
            String result;
            if (name.length() <= 6) {
                byte[] index = DatabaseBackup.getRecordFromStore("index", 2);
                int freeSlot = -1;
                // The whole index is scanned, so the first free entry anywhere is taken. That
                // includes slots below 4 if they are marked -1.
                for (int slot = 0; slot < index.length; slot++) {
                    if (index[slot] == -1) {
                        freeSlot = slot;
                        break;
                    }
                }
                if (freeSlot == -1) {
                    result = " 记录数达到上限！";
                } else {
                    index[freeSlot] = 1;
                    DatabaseBackup.saveRecordToStore("index", 2, index);
                    byte[] names = DatabaseBackup.getRecordFromStore("km", 3);
                    ValueCodec.writeString(name, names, freeSlot * 12, 12);
                    DatabaseBackup.saveRecordToStore("km", 3, names);
                    result = "  操作成功完成!";
                }
            } else {
                result = " 长度超出限制！！";
            }
            showResultAlert(result);
            return;
        }
        showAlert(" 输入不能为空！");
    }

    private static void buildDeleteInvestment() {
        addOkBackCommands();
        form.setTitle("删除投资品种");
        form.append(new StringBuffer().append("投资品种：").append(CbcCipher.getInvestmentName((int) ViewState.viewStack[3]))
                .toString());
        form.append("\n\n确认要删除吗？ ");
    }

    static void validDeleteInvestment() {
        short slot;
        String result;
        // Slots 0 to 3 are built in, so only slots 4 and up can be freed.
        if ((slot = ViewState.viewStack[3]) < 4) {
            result = " 系统内置，不能删除!";
        } else {
            byte[] index = DatabaseBackup.getRecordFromStore("index", 2);
            index[slot] = -1;
            DatabaseBackup.saveRecordToStore("index", 2, index);
            result = "  操作成功完成!";
        }
        showResultAlert(result);
    }

    private static void buildAddMonitor() {
        form.setTitle("增加监控");
        addOkBackCommands();
        ChoiceGroup subjectChoice = new ChoiceGroup("科目", 4);
        ChoiceGroup childChoice = new ChoiceGroup("", 4);
        fillSubjectChoices(subjectChoice, childChoice, (short) 0);
        monitorChoices.parentGroup = subjectChoice;
        monitorChoices.childGroup = childChoice;
        form.append(subjectChoice);
        form.append(childChoice);
        form.append(new TextField("计划限额：", message, 20, 5));
    }

    static void validAddMonitor() {
        String amountText;
        // An empty string is rejected here. A zero or negative parsed amount is rejected on the
        // next check.
        if ((amountText = ((TextField) form.get(2)).getString()).length() == 0) {
            showAlert(" 请输入金额！");
            return;
        }
        int amount;
        if ((amount = (int) ValueCodec.parseAmount(amountText)) <= 0) {
            showAlert(" 金额输入错误！");
            return;
        }
        short subjectCode = subjectCodes[((ChoiceGroup) form.get(1)).getSelectedIndex()];
        // the plan index holds one two-byte subject code per slot, -1 marks a free slot
        byte[] planIndex = DatabaseBackup.getRecordFromStore("index", 6);
        int freeSlot = -1;
        // The first pass finds a free slot. The second pass checks every slot for a duplicate
        // code. When the table is full, the limit message is shown even if the subject already has
        // a plan.
        for (int slot = 0; slot < planIndex.length / 2; slot++) {
            if (ValueCodec.readValue(planIndex, slot << 1, 2) == -1L) {
                freeSlot = slot;
                break;
            }
        }
        String result;
        if (freeSlot != -1) {
            int slot = 0;
            while (true) {
                if (slot >= planIndex.length / 2) {
                    ValueCodec.writeShort(subjectCode, planIndex, freeSlot << 1);
                    DatabaseBackup.saveRecordToStore("index", 6, planIndex);
                    byte[] limits = DatabaseBackup.getRecordFromStore("km", 2);
                    // Limits are 4 bytes per plan slot, kept in parallel with the 2-byte codes.
                    // For example, slot 3 uses bytes 6 to 7 of the index and bytes 12 to 15 of the
                    // limits.
                    ValueCodec.writeInt(amount, limits, freeSlot << 2);
                    DatabaseBackup.saveRecordToStore("km", 2, limits);
                    result = "  操作成功完成!";
                    break;
                }
                if (ValueCodec.readValue(planIndex, slot << 1, 2) == subjectCode) {
                    result = " 该科目理财计划已存在！";
                    break;
                }
                slot++;
            }
        } else {
            result = " 记录数达到上限！";
        }
        showResultAlert(result);
    }

    private static void buildEditPlan() {
        form.setTitle("修改计划");
        addOkBackCommands();
        short planSlot = ViewState.viewStack[3];
        byte[] planIndex = DatabaseBackup.getRecordFromStore("index", 6);
        short subjectCode;
        int parentCode;
        // codes from 19 on are sub-subjects, 16 to each parent starting at 3
        if ((subjectCode = (short) ValueCodec.readValue(planIndex, planSlot << 1, 2)) >= 19) {
            // This inverts the layout in validAddSubject. For example, code 35 gives (35 - 19) /
            // 16 + 3 = 4, and codes 19 to 34 give parent 3.
            parentCode = (subjectCode - 19) / 16 + 3;
        } else {
            parentCode = 2;
        }
        // Code 2 is shown by itself. Every other code below 19 is shown under parent 2.
        if (subjectCode == 2) {
            form.append(new StringBuffer().append("科目：").append(CbcCipher.getSubjectName(subjectCode)).toString());
        } else {
            form.append(new StringBuffer().append("科目：").append(CbcCipher.getSubjectName(parentCode)).append("->")
                    .append(CbcCipher.getSubjectName(subjectCode)).toString());
        }
        byte[] limits = DatabaseBackup.getRecordFromStore("km", 2);
        form.append(new TextField("计划限额：", ValueCodec.formatCents(ValueCodec.readValue(limits, planSlot << 2, 4)), 20, 5));
        // This moves focus to the limit field, which is item 1.
        AppState.display.setCurrentItem(form.get(1));
    }

    static void validEditPlan() {
        short planSlot = ViewState.viewStack[3];
        String amountText;
        if ((amountText = ((TextField) form.get(1)).getString()).length() == 0) {
            showAlert(" 请输入金额！");
            return;
        }
        int amount;
        if ((amount = (int) ValueCodec.parseAmount(amountText)) <= 0) {
            showAlert(" 金额输入错误！");
            return;
        }
        byte[] limits = DatabaseBackup.getRecordFromStore("km", 2);
        // The subject code is not changed here, only the limit for this slot.
        ValueCodec.writeInt(amount, limits, planSlot << 2);
        DatabaseBackup.saveRecordToStore("km", 2, limits);
        showResultAlert("  操作成功完成!");
    }

    private static void buildDeletePlan() {
        form.setTitle("删除计划");
        addOkBackCommands();
        short planSlot = ViewState.viewStack[3];
        byte[] planIndex = DatabaseBackup.getRecordFromStore("index", 6);
        short subjectCode;
        int parentCode;
        if ((subjectCode = (short) ValueCodec.readValue(planIndex, planSlot << 1, 2)) >= 19) {
            parentCode = (subjectCode - 19) / 16 + 3;
        } else {
            parentCode = 2;
        }
        if (subjectCode == 2) {
            form.append(new StringBuffer().append("科目：").append(CbcCipher.getSubjectName(subjectCode)).toString());
        } else {
            form.append(new StringBuffer().append("科目：").append(CbcCipher.getSubjectName(parentCode)).append("->")
                    .append(CbcCipher.getSubjectName(subjectCode)).toString());
        }
        byte[] limits = DatabaseBackup.getRecordFromStore("km", 2);
        form.append(new StringBuffer().append("\n计划限额：")
                .append(ValueCodec.formatCents(ValueCodec.readValue(limits, planSlot << 2, 4))).toString());
        form.append("\n 确认要删除吗?");
    }

    static void validDeletePlan() {
        short planSlot = ViewState.viewStack[3];
        byte[] planIndex = DatabaseBackup.getRecordFromStore("index", 6);
        // Only the code is cleared to -1. The old limit stays until the slot is reused by
        // validAddMonitor.
        ValueCodec.writeShort((short) -1, planIndex, planSlot << 1);
        DatabaseBackup.saveRecordToStore("index", 6, planIndex);
        showResultAlert("  操作成功完成!");
    }

    private static void buildAddSubject() {
        form.setTitle("增加科目");
        addOkBackCommands();
        form.append(new StringBuffer().append("父科目: ").append(CbcCipher.getSubjectName(ViewState.viewStack[0])).toString());
        // The field allows 10 characters, but validAddSubject rejects anything over 6.
        form.append(new TextField("科目名称：", "", 10, 0));
        AppState.display.setCurrentItem(form.get(1));
    }

    static void validAddSubject() {
        String name;
        if ((name = ((TextField) form.get(1)).getString()).length() == 0) {
            showAlert(" 输入不能为空！");
            return;
        }
        if (name.length() > 6) {
            showAlert(" 长度超出限制！！");
            return;
        }
        short parentCode = ViewState.viewStack[0];
        String result;
        if (name.length() > 6) {
            result = " 长度超出限制！！";
        } else {
            // range of index slots that belong to the parent subject
            int firstSlot = 0;
            int endSlot = 0;
            // Parent 1 owns slots 275 to 290, and parent 2 owns slots 3 to 18.
            if (parentCode == 1) {
                firstSlot = 275;
                endSlot = 291;
            } else if (parentCode == 2) {
                firstSlot = 3;
                endSlot = 19;
            } else if (parentCode >= 3 && parentCode < 19) {
                // Each parent from 3 to 18 owns 16 slots, so parent 4 gets slots 35 to 50. Any
                // other parent code leaves the range empty and ends in the limit message.
                endSlot = (firstSlot = 19 + (parentCode - 3 << 4)) + 16;
            }
            byte[] index = DatabaseBackup.getRecordFromStore("index", 1);
            int slot;
            // a negative entry marks an unused slot
            for (slot = firstSlot; slot < endSlot && index[slot - 1 << 1] >= 0; slot++) {}
            // Reaching endSlot means the parent's range is full, and slot 18 is never handed out,
            // so parent 2 can only fill slots 3 to 17.
            if (slot != endSlot && slot != 18) {
                short storedCode;
                short newCode = (short) -(storedCode = (short) ValueCodec.readValue(index, slot - 1 << 1, 2));
                byte[] names = DatabaseBackup.getRecordFromStore("km", 1);
                // Names are 12 bytes per code, starting at code 1, so code 35 is written at byte
                // 408.
                ValueCodec.writeString(name, names, (newCode - 1) * 12, 12);
                DatabaseBackup.saveRecordToStore("km", 1, names);
                ValueCodec.writeShort(newCode, index, slot - 1 << 1);
                if (parentCode >= 3 && parentCode < 19) {
                    // flag the parent entry as having children
                    for (int parentSlot = 3; parentSlot < 19; parentSlot++) {
                        // This matches the low byte of entries 3 to 18 against the parent code. It
                        // then sets that entry's high byte to 1, which changes its stored short
                        // value.
                        if (index[(parentSlot << 1) - 1] == parentCode) {
                            index[(parentSlot << 1) - 2] = 1;
                            break;
                        }
                    }
                }
                // The name record is saved before the index, so the new code becomes visible only
                // after its name exists.
                DatabaseBackup.saveRecordToStore("index", 1, index);
                result = "  操作成功完成!";
            } else {
                result = " 记录数达到上限！";
            }
        }
        showResultAlert(result);
    }

    private static void buildEditSubject() {
        form.setTitle("修改科目");
        addOkBackCommands();
        form.append(new StringBuffer().append("科目: ").append(CbcCipher.getSubjectName(ViewState.viewStack[0])).append("->")
                .append(CbcCipher.getSubjectName(ViewState.viewStack[3])).toString());
        form.append(new TextField("新名称：", CbcCipher.getSubjectName(ViewState.viewStack[3]), 10, 0));
        AppState.display.setCurrentItem(form.get(1));
    }

    static void validEditSubject() {
        String name;
        if ((name = ((TextField) form.get(1)).getString()).length() == 0) {
            showAlert(" 输入不能为空！");
            return;
        }
        if (name.length() > 6) {
            showAlert(" 长度超出限制！！");
            return;
        }
        short subjectCode = ViewState.viewStack[3];
        String result;
        if (name.length() > 6) {
            result = " 长度超出限制！！";
        } else {
            byte[] names = DatabaseBackup.getRecordFromStore("km", 1);
            // Subject codes start at 1, and names are 12 bytes each, so code 1 is at byte 0.
            ValueCodec.writeString(name, names, (subjectCode - 1) * 12, 12);
            DatabaseBackup.saveRecordToStore("km", 1, names);
            result = "  操作成功完成!";
        }
        showResultAlert(result);
    }

    private static void buildDeleteSubject() {
        form.setTitle("删除科目");
        addOkBackCommands();
        form.append(new StringBuffer().append("科目: ").append(CbcCipher.getSubjectName(ViewState.viewStack[0])).append("->")
                .append(CbcCipher.getSubjectName(ViewState.viewStack[3])).toString());
        form.append("\n 确认要删除吗?");
    }

    static void validDeleteSubject() {
        // The message returned by deleteSubject is shown as the result.
        showResultAlert(CbcCipher.deleteSubject(ViewState.viewStack[3]));
    }

    private static void buildMoveSubject() {
        form.setTitle("转移科目");
        addOkBackCommands();
        form.append(new StringBuffer().append("科目: ").append(CbcCipher.getSubjectName(ViewState.viewStack[0])).append("->")
                .append(CbcCipher.getSubjectName(ViewState.viewStack[3])).toString());
        ChoiceGroup parentChoice;
        // The current parent is passed in so the choice list can be built from it.
        fillParentChoices(parentChoice = new ChoiceGroup("新父科目", 4), (int) ViewState.viewStack[0]);
        form.append(parentChoice);
        AppState.display.setCurrentItem(form.get(1));
    }
}
