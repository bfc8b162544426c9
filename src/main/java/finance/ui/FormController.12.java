package finance.ui;

import finance.app.App;
import finance.controller.ScreenNavigator;
import finance.ledger.Account;
import finance.ledger.AuditEntry;
import finance.ledger.Budget;
import finance.ledger.CbcCipher;
import finance.ledger.CreditRecord;
import finance.ledger.MonthReport;
import finance.ledger.YearReport;
import finance.util.DatabaseBackup;
import finance.util.ValueCodec;

import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;

public final class FormController implements CommandListener {
	static Command sideSaveCommand = null;
	private static Command backCommand = null;
	private static Command startCommand = null;
	private static Command extraCommand = null;
	static Logger choiceHandler = new Logger();
	private static CommandListener confirmListener = new FormController();

	/**
	 * 类型
	 * */
	public static short[] typeCodes = null;
	public static short[] categoryIds = null;
	public static short[] accountCodes = null;
	public static short[] accountCodes2 = null;
	static Form form = null;
	static short mode2 = 0;
	public static String message = "";

	/**
	 * 把科目移到所选的上级科目下
	 */
	static void renameSubject2() {
		// Moves the subject at selectedCodes[3] out of the parent at selectedCodes[0] and under
		// the parent chosen in form item 1. It then carries its audit entries, yearly and monthly
		// figures and budget items over to a new code.
		short oldSiblingSubjectCode = AppState.selectedCodes[3];
		short oldParentSubjectCode = AppState.selectedCodes[0];
		// typeCodes must still hold the list filled for form item 1, because the selected index is
		// looked up in it.
		short newParentCode = FormController.typeCodes[((ChoiceGroup) (FormController.form).get(1))
				.getSelectedIndex()];
		String newSubjectName;
		// A km entry is 12 bytes. Names longer than 6 characters are refused before anything is
		// written.
		if ((newSubjectName = CbcCipher.getMainName(oldSiblingSubjectCode)).length() > 6) {
			showResultAlert(" 长度超出限制！！");
			return;
		}
		int eventType;
		byte[] record;
		// 每个上级科目在 index 中占 16 个槽位
		int j = 19 + (newParentCode - 3 << 4), j2 = j + 16;
		// Finds the first slot whose high byte is negative, meaning the slot is free. A full run
		// of 16 ends with eventType == j2.
		for (record = DatabaseBackup.getRecordFromStore("index", 1), eventType = j; eventType < j2
				&& record[eventType - 1 << 1] >= 0; eventType++) {
		}
		if (eventType == j2) {
			showResultAlert(" 记录数达到上限！");
			return;
		}
		// A free slot holds the negated number of the km entry it may use, so k is that entry
		// number and the new subject code.
		short k = (short) -(short) (int) ValueCodec.readLong(record, eventType - 1 << 1, 2);
		byte[] km = DatabaseBackup.getRecordFromStore("km", 1);
		ValueCodec.writeStringPadded(newSubjectName, km, (k - 1) * 12, 12);
		DatabaseBackup.setRecordInStore("km", 1, km);
		// Overwriting the slot with k marks it as used, so the next search skips it.
		ValueCodec.writeShortAt(k, record, eventType - 1 << 1);
		if (newParentCode >= 3 && newParentCode < 19) {
			// Parent slots 3..18 hold the parent code in the low byte. Setting the high byte to 1
			// gives 256 + code, which the list builders treat as a parent that has children (j >
			// 256).
			for (int j1 = 3; j1 < 19; j1++) {
				if (record[(j1 << 1) - 1] == newParentCode) {
					record[(j1 << 1) - 2] = 1;
					break;
				}
			}
		}
		DatabaseBackup.setRecordInStore("index", 1, record);
		// The old code is deleted only after the new slot and name are stored.
		CbcCipher.deleteSubject(oldSiblingSubjectCode);
		byte[] rs = DatabaseBackup.getRecordFromStore("index", 9);
		final AuditEntry cr = new AuditEntry();
		if (rs != null) {
			// Index record 9 holds 6-byte entries: subject code in bytes 0-1 and audit record id
			// in bytes 4-5. Each matching audit record is rewritten, and then the index copy is
			// updated.
			j2 = rs.length / 6;
			for (eventType = 0; eventType < j2; ++eventType) 
                            if (ValueCodec.readLong(rs, eventType * 6, 2) == oldSiblingSubjectCode) {
                                cr.load((int) (short) (int) (ValueCodec
							.readLong(rs, eventType * 6 + 4, 2)));
                                cr.setSubjectCode(k);
                                cr.save();
                                ValueCodec.writeShortAt(k, rs, eventType * 6);
                            }
		}
		DatabaseBackup.setRecordInStore("index", 9, rs);
		record = DatabaseBackup.getRecordFromStore("index", 7);
		final YearReport yr = new YearReport(1);
		// Index record 7 holds 3-byte entries, and byte 2 is the yearly report id. The amount
		// moves to k, and the old parent's total is reduced by the same amount that the new
		// parent's total gains.
		j2 = record.length / 3;
		for (eventType = 0; eventType < j2; ++eventType) {
			yr.load(record[eventType * 3 + 2]);
			int amount = yr.getValue(oldSiblingSubjectCode);
			yr.setAmount(k, amount);
			yr.setAmount(oldSiblingSubjectCode, 0);
			yr.accumulate(oldParentSubjectCode, -amount);
			yr.accumulate(newParentCode, amount);
			yr.save();
		}
		record = DatabaseBackup.getRecordFromStore("index", 8);
		final MonthReport mr = new MonthReport(1);
		// Monthly reports use the same 3-byte layout and follow the yearly step.
		j2 = (record.length) / 3;
		for (eventType = 0; eventType < j2; ++eventType) {
			mr.load(record[eventType * 3 + 2]);
			j = mr.getValue(oldSiblingSubjectCode);
			mr.setRaw(k, j);
			mr.setRaw(oldSiblingSubjectCode, 0);
			mr.setValueRaw(oldParentSubjectCode, -j);
			mr.setValueRaw(newParentCode, j);
			mr.save();
		}
		byte[] budgetBytes;
		if ((budgetBytes = DatabaseBackup.getRecordFromStore("index", 35)) != null) {
			final Budget budget = new Budget(1);
			// Index record 35 holds 4-byte entries, and byte 2 is the budget id. It may be absent,
			// in which case budgets are skipped.
			j2 = budgetBytes.length / 4;
			for (eventType = 0; eventType < j2; ++eventType) {
				budget.load(budgetBytes[(eventType << 2) + 2]);
				budget.setItem(k, budget.getItem(oldSiblingSubjectCode));
				budget.setItem(oldSiblingSubjectCode, 0);
				budget.save();
			}
		}
		showResultAlert("  " + "操作成功完成!");
	}

	private static void showMergeForm() {
		form.setTitle("合并科目");
		addOkBackCommands();
		form.append("科目: "
				+ CbcCipher.getMainName(AppState.selectedCodes[0])
				+ "->"
				+ CbcCipher.getMainName(AppState.selectedCodes[3]));
		ChoiceGroup group;
		// POPUP choice (type 4) listing the siblings under the same parent, leaving out the
		// subject being merged.
		fillChildSubjects(group = new ChoiceGroup("合并到",
				4), AppState.selectedCodes[0], AppState.selectedCodes[3]);
		form.append(group);
		App.display.setCurrentItem(form.get(1));
	}

	/**
	 * 把科目并入所选科目
	 */
	static void mergeSubject() {
		// Deletes the subject and adds its audit entries, report figures and budget items into the
		// chosen target. Unlike a rename, no new code or slot is taken.
		short se = AppState.selectedCodes[3];
		int j, j2;
		final short newParentCode = typeCodes[((ChoiceGroup) (form).get(1))
				.getSelectedIndex()];
		byte[] rs;
		CbcCipher.deleteSubject(se);
		rs = DatabaseBackup.getRecordFromStore("index", 9);
		final AuditEntry cr = new AuditEntry();
		if (rs != null) {
			j2 = rs.length / 6;
			for (j = 0; j < j2; ++j) 
                            if (ValueCodec.readLong(rs, j * 6, 2) == se) {
                                cr.load((int) (short) (int) (ValueCodec
                                                .readLong(rs, j * 6 + 4, 2)));
                                cr.setSubjectCode(newParentCode);
                                cr.save();
                                ValueCodec.writeShortAt(newParentCode, rs, j * 6);
                            }
		}
		DatabaseBackup.setRecordInStore("index", 9, rs);
		rs = DatabaseBackup.getRecordFromStore("index", 7);
		final YearReport yr = new YearReport(1);
		j2 = rs.length / 3;
		for (j = 0; j < j2; ++j) {
			yr.load(rs[j * 3 + 2]);
			// The target keeps its own amount plus the merged one. For example, 30 and 45 become
			// 75, and the old code is set to 0.
			yr.setAmount(newParentCode, yr.getValue(se) + yr.getValue(newParentCode));
			yr.setAmount(se, 0);
			yr.save();
		}
		rs = DatabaseBackup.getRecordFromStore("index", 8);
		final MonthReport mr = new MonthReport(1);
		j2 = (rs.length) / 3;
		for (j = 0; j < j2; ++j) {
			mr.load(rs[j * 3 + 2]);
			mr.getValue(se);
			mr.setRaw(newParentCode, mr.getValue(se) + mr.getValue(newParentCode));
			mr.setRaw(se, 0);
			mr.save();
		}
		if ((rs = DatabaseBackup.getRecordFromStore("index", 35)) != null) {
			final Budget budget = new Budget(1);
			j2 = rs.length / 4;
			for (j = 0; j < j2; ++j) {
				budget.load(rs[(j << 2) + 2]);
				budget.setItem(newParentCode, budget.getItem(se) + budget.getItem(newParentCode));
				budget.setItem(se, 0);
				budget.save();
			}
		}
		showResultAlert("  " + "操作成功完成!");
	}

	private static void addOkBackCommands() {
		// Commands are created once and shared by every form.
		if (sideSaveCommand == null) {
			sideSaveCommand = new Command("确定", Command.OK, 5);
		}
		if (backCommand == null) {
			backCommand = new Command("返回", Command.CANCEL, 1);
		}
		form.addCommand(sideSaveCommand);
		form.addCommand(backCommand);
	}

	/**
	 * 添加日期字段
	 * */
	static void addDateField(String paramName, Date date) {
		final DateField df = new DateField(paramName, DateField.DATE);
		df.setDate(date);
		form.append(df);
	}

	static void showResultAlert(String contents) {
		final Alert alert = new Alert("提示信息", contents, null, null);
		// This is an identity comparison. It matches only when the caller passes the same
		// compile-time constant, which Java interns. Text built at run time goes to the else
		// branch and returns to the form.
		if (contents == ("  " + "操作成功完成!")) {
			alert.setTimeout(2000);
			// On success, the alert closes after 2 seconds and shows screen (2,3). Failure alerts
			// stay until dismissed.
			App.display.setCurrent(alert, ScreenNavigator.getScreen((short) 2, (short) 3));
		} else {
			alert.setTimeout(Alert.FOREVER);
			App.display.setCurrent(alert, form);
		}
	}

	static void showResultAlertBack(String contents) {
		final Alert alert = new Alert("提示信息", contents, null, null);
		if (contents == ("  " + "操作成功完成!")) {
			alert.setTimeout(2000);
			App.display.setCurrent(alert, ScreenNavigator.getScreen((short) 2, (short) 1));
		} else {
			alert.setTimeout(Alert.FOREVER);
			App.display.setCurrent(alert, form);
		}
	}

	private static void showInfoAlert(String contents) {
		Alert al;
		(al = new Alert("提示信息", contents, null, null))
				.setTimeout(Alert.FOREVER);
		App.display.setCurrent(al);
	}

	private static void showDelayedAlert(String contents) {
		final Alert alert = new Alert("提示信息", contents, null, null);
		alert.setTimeout(3000);
		// The later setTimeout wins, so this alert waits for the user.
		alert.setTimeout(Alert.FOREVER);
		if (contents == ("  " + "操作成功完成!")) {
			App.display.setCurrent(alert, ScreenNavigator
					.getScreen((short) 2, (short) 5));
		} else {
			App.display.setCurrent(alert, form);
		}
	}

	private static void showContinueAlert(String contents) {
		final Alert alert = new Alert("提示信息", contents, null, null);
		if (startCommand == null) {
			startCommand = new Command("继续记账", Command.OK, 0);
		}
		alert.addCommand(startCommand);
		if (backCommand == null) {
			backCommand = new Command("返回", Command.CANCEL, 1);
		}
		alert.addCommand(backCommand);
		// Choices on this alert go to confirmListener instead of the form.
		alert.setCommandListener(confirmListener);
		alert.setTimeout(Alert.FOREVER);
		App.display.setCurrent(alert, form);
	}

	/**
	 * 提示框
	 * */
	static void showAlert(String contents) {
		final Alert alert = new Alert("提示信息", contents, null, null);
		alert.setTimeout(Alert.FOREVER);
		App.display.setCurrent(alert, form);
	}

	static void addNetworkChoice(String label, int i) {
		ChoiceGroup networkTypesGroup = new ChoiceGroup(label, 4);
		networkTypesGroup.append("直连(含wifi)", null);
		networkTypesGroup.append("移动cmwap", null);
		networkTypesGroup.append("联通uniwap", null);
		networkTypesGroup.append("电信ctwap", null);
		// i must be 0..3 to match the four entries above.
		networkTypesGroup.setSelectedIndex(i, true);
		form.append(networkTypesGroup);
	}

	private static void fillSubjectGroup(ChoiceGroup choice, short topLevelCode) {
		int i = 0;
		short j = 0;
		short count = 0;
		// Every fill method replaces typeCodes, which stays parallel to the items it appended.
		// Index n in the ChoiceGroup maps to typeCodes[n].
		typeCodes = new short[26];
		byte[] km = DatabaseBackup.getRecordFromStore("km", 1);
		byte[] index = DatabaseBackup.getRecordFromStore("index", 1);
		if (topLevelCode == 0) {
			// Slots 1 and 2 hold the two root subjects.
			for (i = 1; i <= 2; i++) {
				j = (short) (int) ValueCodec.readLong(index, (i << 1) - 2, 2);
				choice.append(ValueCodec
						.readStringLength(km, (j - 1) * 12, 12), null);
                                typeCodes[count++] = j;
			}
		} else if (topLevelCode == 1) {
			// Slots 275..300 are 26 slots, which matches the 26-entry array.
			for (i = 275; i <= 300; i++) {
				j = (short) (int) ValueCodec.readLong(index, (i << 1) - 2, 2);
				if (j > 0) {
					choice.append(ValueCodec.readStringLength(km, (j - 1) * 12, 12), null);
					typeCodes[count++] = j;
				}
			}
		} else if (topLevelCode == 2) {
			for (i = 3; i < 19; i++) {
				j = (short) (int) ValueCodec.readLong(index, (i << 1) - 2, 2);
				if (j > 0) {
					// Drops the has-children flag in the high byte. For example, 259 becomes 3.
					j = (short) (j % 256);
					choice.append(ValueCodec.readStringLength(km, (j - 1) * 12, 12), null);
					typeCodes[count++] = j;
				}
			}
		} else {
			// Any other code lists the 16 child slots of that parent.
			final int start = 19 + (topLevelCode - 3 << 4);
			for (i = start; i < start + 16; i++) {
				j = (short) (int) ValueCodec.readLong(index, (i << 1) - 2, 2);
				if (j > 0) {
					choice.append(ValueCodec
                                                .readStringLength(km, (j - 1) * 12, 12), null);
					typeCodes[count++] = j;
				}
			}
		}
	}

	/**
	 * 列出除指定科目外的上级科目
	 */
	private static void fillSubjectsExcept(ChoiceGroup choice, int excludedCode) {
		int i = 0;
		short j = 0;
		final byte[] index = DatabaseBackup.getRecordFromStore("index", 1);
		final byte[] km = DatabaseBackup.getRecordFromStore("km", 1);
		typeCodes = new short[16];
		for (int i2 = 3; i2 < 19; i2++) {
			j = (short) (int) ValueCodec.readLong(index, (i2 << 1) - 2, 2);
			if (j > 0) {
				j = (short) (j % 256);
				if (j != excludedCode) {
					choice.append(new StringBuffer().append(" ")
							.append(ValueCodec.readStringLength(km, (j - 1) * 12, 12)).toString(), null);
                                        typeCodes[i++] = j;
				}
			}
		}
	}

	private static void fillChildSubjects(ChoiceGroup typesGroup, int parentCode, int excludedCode) {
		int i = 0;
		short j = 0;
		final byte[] index = DatabaseBackup.getRecordFromStore("index", 1);
		final byte[] km = DatabaseBackup.getRecordFromStore("km", 1);
		typeCodes = new short[16];
		// Parent 1 keeps its children from slot 275 instead of the computed range. Only the first
		// 16 of those slots are read here.
		int start = 19 + (parentCode - 3 << 4);
		if (parentCode == 1) {
			start = 275;
		}
		for (int i2 = 0; i2 < 16; i2++) {
			j = (short) (int) ValueCodec.readLong(index, (start + i2 << 1) - 2, 2);
			// Codes 0 and 1 are skipped, and so is the subject being moved or merged.
			if (j > 1 && j != excludedCode) {
				typesGroup.append(new StringBuffer().append(" ")
						.append(ValueCodec.readStringLength(km, (j - 1) * 12, 12)).toString(), null);
                                typeCodes[i++] = j;
			}
		}
	}

	private static void fillAllSubjects(ChoiceGroup choice) {
		int i = 0;
		short j = 0;
		typeCodes = new short[16];
		categoryIds = new short[26];
		byte[] km = DatabaseBackup.getRecordFromStore("km", 1);
		byte[] index = DatabaseBackup.getRecordFromStore("index", 1);
		// km entry 0 belongs to code 1 and is always offered first.
		choice.append(ValueCodec.readStringLength(km, 0, 12), null);
                typeCodes[i++] = 1;
		// Only slots 3..17 are read, and only parents flagged as having children are listed.
		for (int i2 = 0; i2 < 15; i2++) {
			j = (short) (int) ValueCodec.readLong(index, (i2 + 3 << 1) - 2, 2);
			if (j > 256) {
				j = (short) (j % 256);
				choice.append(ValueCodec.readStringLength(km, (j - 1) * 12, 12), null);
				typeCodes[i++] = j;
			}
		}
	}

	static void fillMergeTargets(ChoiceGroup choice, ChoiceGroup choice2) {
		int i = 0;
		short j = 0;
		typeCodes = new short[16];
		categoryIds = new short[26];
		accountCodes = new short[17];
		byte[] km = DatabaseBackup.getRecordFromStore("km", 1);
		// Entries 0 and 1 of km are codes 1 and 2.
		choice.append(ValueCodec.readStringLength(km, 0, 12), null);
		typeCodes[i++] = 1;
		choice.append(ValueCodec.readStringLength(km, 12, 12), null);
		typeCodes[i++] = 2;
		int i2 = 0;
		choice2.append(choice.getString(i2), null);
		categoryIds[i2++] = 1;
		byte[] index = DatabaseBackup.getRecordFromStore("index", 1);
		for (int k = 275; k <= 300; k++) {
			j = (short) (int) ValueCodec.readLong(index, (k << 1) - 2, 2);
			if (j > 0) {
				choice2.append(new StringBuffer().append(" ")
						.append(ValueCodec.readStringLength(km, (j - 1) * 12, 12)).toString(), null);
                                categoryIds[i2++] = j;
			}
		}
	}

	/**
	 * 选择科目
	 */
	static void fillSubjectsSelect(ChoiceGroup choice, short selectedCode){
		int i = 0;
                short j = 0;
		int count = 0;
		typeCodes = new short[16];
		byte[] index = DatabaseBackup.getRecordFromStore("index", 1);
		byte[] km = DatabaseBackup
				.getRecordFromStore("km", 1);
		// Reads slots 275..290 only, which limits the list to 16 entries.
		for (i = 275; i < 291; i++) {
			j = ((short) ((int)ValueCodec.readLong(index, (i << 1) - 2, 2)));
			if (j > 0) {
				choice.append(ValueCodec.readStringLength(km, (j - 1) * 12, 12), null);
                                typeCodes[count++] = j;
			}
		}
		if (selectedCode > 0) {
			// The selected code is searched in typeCodes. A code that is not listed leaves the
			// default selection.
			for (i = 0; i < typeCodes.length; i++) {
				if (typeCodes[i] == selectedCode) {
					choice.setSelectedIndex(i, true);
                                        break;
				}
			}
		}
	}

	/**
	 * 列出上级科目
	 */
	private static void fillTopSubjects(ChoiceGroup choice) {
		int i = 0;
		short j = 0;
		typeCodes = new short[17];
		byte[] index = DatabaseBackup.getRecordFromStore("index", 1);
		byte[] km = DatabaseBackup.getRecordFromStore("km", 1);
		for (int k = 0; k < 15; k++) {
			j = (short) (int) ValueCodec.readLong(index, (k + 3 << 1) - 2, 2);
			if (j > 256) {
				j = (short) (j % 256);
				choice.append(ValueCodec.readStringLength(km, (j - 1) * 12, 12), null);
				typeCodes[i++] = j;
			}
		}
	}

	private static void fillMergeSelection(ChoiceGroup choice,
			ChoiceGroup choice2, short selectedCode) {
                int j;
		int i = j = 0;
		typeCodes = new short[16];
		categoryIds = new short[16];
		byte[] index = DatabaseBackup.getRecordFromStore("index", 1);
		byte[] km = DatabaseBackup.getRecordFromStore("km", 1);
		short k;
		switch (mode2) {
		case 1025:
		case 1:
		case 3000:
		case 3:
		case 3002:
			for (int i2 = 0; i2 < 15; i2++) {
				k = (short) (int) ValueCodec.readLong(index, (i2 + 3 << 1) - 2, 2);
				if (k > 256) {
					k = (short) (k % 256);
					choice.append(ValueCodec.readStringLength(km, (k - 1) * 12, 12), null);
					typeCodes[i++] = k;
				}
			}
			for (int i2 = 0; i2 < 16; i2++) {
				// Child slots are taken from the first listed parent, typeCodes[0].
				k = (short) (int) ValueCodec.readLong(index, (19 + (typeCodes[0] - 3 << 4) + i2 << 1) - 2, 2);
				if (k > 0) {
					choice2.append(ValueCodec.readStringLength(km, (k - 1) * 12, 12), null);
					categoryIds[j++] = k;
				}
			}
			break;
		case 209:
			choice.append(ValueCodec.readStringLength(km, 12, 12), null);
			typeCodes[i++] = 2;
			for (int i2 = 0; i2 < 15; i2++) {
				k = (short) (int) ValueCodec.readLong(index, (i2 + 3 << 1) - 2, 2);
				if (k > 256) {
					k = (short) (k % 256);
					choice.append(ValueCodec.readStringLength(km, (k - 1) * 12, 12), null);
					typeCodes[i++] = k;
				}
			}
			for (int i2 = 0; i2 < 15; i2++) {
				k = (short) (int) ValueCodec.readLong(index, (i2 + 3 << 1) - 2, 2);
				if (k > 256) {
					k = (short) (k % 256);
					choice2.append(ValueCodec.readStringLength(km, (k - 1) * 12, 12), null);
					categoryIds[j++] = k;
				}
			}
			break;
		default:
			break;
		}
		if (selectedCode > 0) {
			// Selects the group that owns selectedCode. choiceHandler is notified before choice2
			// is searched, so it can act on the new group first.
			k = CbcCipher.getGroupIndex(selectedCode);
			for (int i2 = 0; i2 < choice.size(); i2++) {
				if (typeCodes[i2] == k) {
					choice.setSelectedIndex(i2, true);
					break;
				}
			}
			choiceHandler.itemStateChanged(choice);
			for (int i2 = 0; i2 < choice2.size(); i2++) {
				if (categoryIds[i2] == selectedCode) {
					choice2.setSelectedIndex(i2, true);
					break;
				}
			}
		}
	}

	private static ChoiceGroup createUnitGroup(String labelText) {
		final ChoiceGroup typesGroup = new ChoiceGroup(labelText, 4);
		for (int j = 0; j < Account.categoryNames.length; j++) {
			typesGroup.append(Account.categoryNames[j], null);
		}
		form.append(typesGroup);
		return typesGroup;
	}

	private static ChoiceGroup createCategoryGroup(String labelText) {
		ChoiceGroup choiceGroup = new ChoiceGroup(labelText, 4);
		for (int i = 0; i < CreditRecord.typeNames.length; i++) {
			choiceGroup.append(CreditRecord.typeNames[i], null);
		}
		form.append(choiceGroup);
		return choiceGroup;
	}

	private static void fillAccountGroup(ChoiceGroup choice) {
		int i = 0;
		typeCodes = new short[16];
		byte[] index = DatabaseBackup.getRecordFromStore(
				"index", 2);
		byte[] km = DatabaseBackup.getRecordFromStore(
				"km", 3);
		// Index record 2 has one byte per account, and -1 means unused. Entries 0..2 are never
		// listed. The name is at i2*12 in km record 3.
		for (int i2 = 3; i2 < index.length; i2++) {
			if (index[i2] != -1) {
				choice.append(ValueCodec
						.readStringLength(km, i2 * 12, 12), null);
                                typeCodes[i++] = (byte) i2;
			}
		}
	}

	private static ChoiceGroup createAccountGroup(String labelText, int mode) {
		final ChoiceGroup group = new ChoiceGroup(labelText,	4);
		fillAccountGroup(group);
		form.append(group);
		return group;
	}

	private static void fillAccountGroupPage(ChoiceGroup choice, int page) {
		int i = 0;
		typeCodes = new short[16];
		byte[] index = DatabaseBackup.getRecordFromStore(
				"index", 3);
		byte[] km = DatabaseBackup.getRecordFromStore(
				"km", 4);
		// A page covers 16 entries. For example, page 1 covers entries 16..31, and their codes are
		// j + 4, which is 20..35.
		for (int j = 0 + (page << 4); j < (page + 1 << 4); j++) {
			if (index[j] != -1) {
				choice.append(ValueCodec
						.readStringLength(km, j * 12, 12), null);
				typeCodes[i++] = (byte) (j + 4);
			}
		}
	}

	static ChoiceGroup createSelectedGroup(String labelText, int page, int pos) {
		ChoiceGroup choiceGroup = new ChoiceGroup(labelText,4);
		fillAccountGroupPage(choiceGroup, page);
		// pos is compared with the offset codes. pos of 0 or less keeps the first item.
		if (pos > 0) {
			for (int i = 0; i < choiceGroup.size(); i++) 
                            if (pos == typeCodes[i]) {
                                choiceGroup.setSelectedIndex(i, true);
                                break;
                            }
			
		}
		form.append(choiceGroup);
		return choiceGroup;
	}

}
