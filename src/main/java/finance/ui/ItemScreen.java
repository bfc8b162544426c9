/*
 * Shows the detail page for one selected ledger record and runs the actions offered on it.
 * createForm, or the lazy creation in show and getScreen, supplies the Form, and buildUi fills it
 * by mode with text and matching commands. Record ids come from RecordListScreen.viewState[3] or
 * from the bottom entry of AppState.viewStack. commandAction either navigates by a code through
 * ScreenNavigator, or calls showConfirm, which stores an action code in itemCode and shows an
 * Alert whose confirm button runs that action. All state is static, so every ItemScreen instance
 * works as the same listener.
 */
package finance.ui;

import finance.controller.ScreenNavigator;
import finance.ledger.Account;
import finance.ledger.AssetRecord;
import finance.ledger.AuditEntry;
import finance.ledger.BondAccount;
import finance.ledger.CbcCipher;
import finance.ledger.CreditRecord;
import finance.ledger.Dream;
import finance.ledger.FinancialInstitution;
import finance.ledger.Fund;
import finance.ledger.Holding;
import finance.ledger.InsurancePolicy;
import finance.ledger.InvestAccount;
import finance.ledger.InvestProfit;
import finance.ledger.LedgerEntry;
import finance.ledger.LicenseSettings;
import finance.ledger.LoanRecord;
import finance.ledger.Memo;
import finance.ledger.TradeRecord;
import finance.ledger.Transfer;
import finance.ledger.TripRecord;
import finance.state.AppState;
import finance.util.CalendarDate;
import finance.util.DatabaseBackup;
import finance.util.ValueCodec;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Ticker;

/**
 * 明细信息查询,用于显示各类项目的详细信息. 如账户/贷款/保险/基金/股票等
 */
public final class ItemScreen implements CommandListener {
	/**
	 * 创建此屏的Form对象
	 */
	private static Form form = null;
	/**
	 * 要显示的信息标识号
	 */
	private static short mode = 0;
	/**
	 * Action code chosen by showConfirm and read back when confirmCommand fires. It must be set
	 * before the confirm Alert is shown, because commandAction's confirm switch has nothing else
	 * to go on.
	 */
	private static short itemCode = 0;
	/**
	 * Confirm and cancel buttons live only on the Alert built by showConfirm. They are created
	 * once and then reused.
	 */
	private static Command confirmCommand = null;
	private static Command cancelCommand = null;
	/**
	 * Created lazily in buildUi and shared by every mode. Pressing it closes screen (5, 3) through
	 * ScreenNavigator.
	 */
	private static Command backCommand = null; // 返回按钮

	// 其它的命令按钮
	private static Command editCommand = null;
	/**
	 * Shared by all modes and created on first use, so its label stays whatever the first mode
	 * that built it chose until clearState sets it back to null. The same create-once pattern
	 * holds for every command field below.
	 */
	private static Command deleteCommand = null;
	/**
	 * Offered only for deposit accounts of type 0 and handled by navigating to code 1005.
	 */
	private static Command setBalanceCommand = null;
	/**
	 * Shared by deposit account types 0, 1, 11, 12, 13 and 14. Pressing it pushes the current list
	 * state and opens list type 43.
	 */
	private static Command transferLogCommand = null;
	private static Command currentAccountCommand = null;
	private static Command closeAccountCommand = null;
	private static Command fixedDepositCommand = null;
	private static Command lumpSumCommand = null;
	private static Command creditCardCommand = null;
	private static Command topUpCommand = null;
	private static Command depositCommand = null;
	private static Command transferCommand = null;
	private static Command cancelAccountCommand = null;
	private static Command cashOutCommand = null;
	private static Command voidCommand = null;
	// 信贷业务命令按钮
	private static Command repayCommand = null;
	private static Command reborrowCommand = null;
	private static Command writeOffCommand = null;
	private static Command earlyRepayCommand = null;
	// 给保险业务命令按钮使用
	private static Command insuranceBusinessCommand = null;
	private static Command terminateCommand = null;
	private static Command cashValueCommand = null;
	// 给债券业务命令按钮使用
	private static Command redeemCommand = null;
	private static Command interestCommand = null;
	// 给基金业务命令按钮使用
	private static Command latestNetValueCommand = null;
	private static Command fundBusinessCommand = null;
	// 给股票业务命令按钮使用
	private static Command latestPriceCommand = null;
	private static Command stockTradeCommand = null;
	// 给投资业务命令按钮使用
	private static Command investBusinessCommand = null;
	private static Command unregisterAccountCommand = null;
	// 给收租业务命令按钮使用
	private static Command rentIncomeCommand = null;
	private static Command latestValueCommand = null;
	private static Command sellAssetCommand = null;

	/**
	 * Holds no instance state. A fresh instance is created only to serve as the CommandListener
	 * for the Form or the confirm Alert.
	 */
	public ItemScreen() {
	}

	/**
	 * 创建新的Form并记录要显示的信息类型
	 *
	 * @param newMode short
	 * @return Form
	 */
	public static Form createForm(short newMode) {
		// Replaces any earlier Form, so every item appended by a previous buildUi run is dropped
		// with it.
		form = new Form("");
		// The mode picks which branch buildUi and the edit/delete switches in commandAction take.
		// Modes 10 to 13 match no branch, which leaves only the back button.
		mode = newMode;
		return form;
	}

	/**
	 * 简化的事件监听
	 *
	 * @param command Command
	 * @param screen Displayable
	 */
	public final void commandAction(Command command, Displayable screen) {
		// The back button is checked first and returns at once, so no other branch runs for it.
		if (command == backCommand) {
			ScreenNavigator.closeScreen((short) 5, (short) 3);
			return;
		}
		// The confirm button exists only on the Alert from showConfirm, so itemCode already holds
		// the action to run when this branch is reached.
		if (command == confirmCommand) {
			// Stays empty for codes the switch does not handle. The empty text then shows in the
			// Alert, and control returns to this form because it does not match the success
			// message.
			String msg = ""; // 验证信息
			// Every case builds a ledger object from an id and calls one of its methods. The
			// String each call returns is both the text shown to the user and the success test
			// applied further down.
			switch (itemCode) {
				case 219: // 删除金融机构
					FinancialInstitution obj = new FinancialInstitution(RecordListScreen.viewState[3]);
					msg = obj.removeBank();
					break;
				case 220: // 删除备忘
					Memo memoObj = new Memo(RecordListScreen.viewState[3]);
					msg = memoObj.delete();
					break;
				case 1004: // 注销账户
				{
					// The account id is the 2-byte value at offset viewState[3] + 1 in record
					// 11 of the "index" store. The same lookup is used for every account action
					// and for the deposit display, so they all resolve the same account.
					Account obj2 = new Account((short) ValueCodec.readLong(
																							DatabaseBackup.getRecordFromStore("index", 11),
																							RecordListScreen.viewState[3] + 1, 2));
					// Only types 1 and 11 have a close action here. For any other type msg stays
					// empty, so the Alert is blank and the form comes back.
					if (obj2.getType() == 1) {
						msg = obj2.closeAccount();
					} else if (obj2.getType() == 11) {
						msg = obj2.cancelAccount();
					}
				}
				break;
				case 1006: // 删除账户
				{
					// Same account-id lookup as for code 1004: two bytes read from record 11 of
					// the "index" store, starting at viewState[3] + 1. For example, viewState[3] =
					// 4 reads offsets 5 and 6.
					Account obj2 = new Account((short) ValueCodec.readLong(
																							DatabaseBackup.getRecordFromStore("index", 11),
																							RecordListScreen.viewState[3] + 1, 2));
					// closeByType chooses its own handling from the account, so this case needs no
					// type check.
					msg = obj2.closeByType();
				}
				break;
				case 1014: // 作废
				{
					Account obj2 = new Account((short) ValueCodec.readLong(
																							DatabaseBackup.getRecordFromStore("index", 11),
																							RecordListScreen.viewState[3] + 1, 2));
					// Reached from the void command, which buildUi offers only on deposit accounts
					// of type 12.
					msg = obj2.forceClose();
				}
				break;
				case 1017: // 注销
				{
					Account obj2 = new Account((short) ValueCodec.readLong(
																							DatabaseBackup.getRecordFromStore("index", 11),
																							RecordListScreen.viewState[3] + 1, 2));
					// Reached from cancelAccountCommand, which buildUi offers only on deposit
					// accounts of type 13.
					msg = obj2.removeIfEmpty();
				}
				break;
				case 1019: // 信贷-删除
				{
					// viewState[3] is used directly as the credit record id, with no index-store
					// lookup.
					CreditRecord creditRecord = new CreditRecord(RecordListScreen.viewState[3]);
					msg = creditRecord.closeRecord();
				}
				break;
				case 1024: // 删除流水信息
				{
					AuditEntry auditEntry = new AuditEntry(RecordListScreen.viewState[3]);
					msg = auditEntry.deleteHint();
				}
				break;
				case 1029: // 保险-终止
				{
					InsurancePolicy policy = new InsurancePolicy(RecordListScreen.viewState[3]);
					msg = policy.surrender();
				}
				break;
				case 1043: // 删除债券
				{
					BondAccount bond = new BondAccount(RecordListScreen.viewState[3]);
					msg = bond.close();
				}
				break;
				case 1032: // 删除保险
				{
					InsurancePolicy policy = new InsurancePolicy(RecordListScreen.viewState[3]);
					msg = policy.cancelPolicy();
				}
				break;
				case 1039: // 删除流水明细
				{
					LedgerEntry ledgerEntry = new LedgerEntry(RecordListScreen.viewState[3]);
					msg = ledgerEntry.remove();
				}
				break;
				case 1045: // 删除出差
					// The trip id comes from the bottom of the view stack, not from viewState.
					TripRecord tripRecord = new TripRecord(((short[]) AppState.viewStack.elementAt(0))[3]);
					msg = tripRecord.remove();

					// 通知主界面重新显示
					if (msg == "  操作成功完成!") {
						// On success the list goes back to type 7 and to the state saved at the
						// bottom of the view stack. Clearing the stack drops every deeper level,
						// because they referred to the deleted trip.
						RecordListScreen.screenType = 7;
						RecordListScreen.viewState = (short[]) AppState.viewStack.elementAt(0);
						AppState.viewStack.removeAllElements();
					}
					break;
				case 1051: // 删除基金
				{
					Fund fund = new Fund(RecordListScreen.viewState[3]);
					msg = fund.remove();
				}
				break;
				case 1058: // 删除股票
				{
					Holding holding = new Holding(RecordListScreen.viewState[3]);
					msg = holding.close();
				}
				break;
				case 1063: // 注销投资账户
				{
					// Mode 6 means the selected row is in viewState. Otherwise the account
					// comes from the state at the bottom of the view stack.
					InvestAccount investAccount = (RecordListScreen.screenType == 6) ?
						new InvestAccount(RecordListScreen.viewState[3]) :
						new InvestAccount(((short[]) AppState.viewStack.elementAt(0))[3]);
					// CalendarDate.today() is passed as the closing date, so the close is recorded
					// for the current day.
					msg = investAccount.close(CalendarDate.today());

					// 通知主界面重新显示
					if (msg == "  操作成功完成!" && RecordListScreen.screenType != 6) {
						RecordListScreen.screenType = 6;
						RecordListScreen.viewState = (short[]) AppState.viewStack.elementAt(0);
						AppState.viewStack.removeAllElements();
					}
				}
				break;
				case 1065: // 删除投资账户
				{
					// Picks the account id the same way as code 1063 and buildUi mode 14. This
					// keeps the record being shown and the record being deleted the same.
					InvestAccount investAccount = (RecordListScreen.screenType == 6) ?
						new InvestAccount(RecordListScreen.viewState[3]) :
						new InvestAccount(((short[]) AppState.viewStack.elementAt(0))[3]);
					msg = investAccount.remove();

					// 通知主界面重新显示
					if (msg == "  操作成功完成!" && RecordListScreen.screenType != 6) {
						RecordListScreen.screenType = 6;
						RecordListScreen.viewState = (short[]) AppState.viewStack.elementAt(0);
						AppState.viewStack.removeAllElements();
					}
				}
				break;
				case 1067: // 删除梦想储蓄罐
					// The (byte) cast keeps only the low 8 bits of the stored short. Ids above 127
					// wrap around, for example 200 becomes -56, so slot ids must stay within the
					// byte range.
					Dream dream = new Dream((byte) ((short[]) AppState.viewStack.elementAt(0))[3]);
					msg = dream.deleteSlot();

					// 删除后返回上一显示页
					if (msg == "  操作成功完成!") {
						// Unlike trips and investment accounts, this pops a single level. The list
						// type is restored from viewState[5], which the transfer-log branch below
						// writes before it pushes a state.
						RecordListScreen.viewState = (short[]) AppState.viewStack.pop();
						RecordListScreen.screenType = RecordListScreen.viewState[5];
					}
					break;
				case 1069: // 删除转账
					// Deleting a transfer row is done through undo(), which returns the message
					// shown in the Alert.
					Transfer transfer = new Transfer(RecordListScreen.viewState[3]);
					msg = transfer.undo();
					break;
				case 1101: // 删除资产交易流水
					Transfer assetTransfer = new Transfer(RecordListScreen.viewState[3]);
					// Asset transaction rows are Transfer records too, but their deletion goes
					// through apply() rather than undo().
					msg = assetTransfer.apply();
					break;
				case 1090: // 删除交易流水
					TradeRecord tradeRecord = new TradeRecord(RecordListScreen.viewState[3]);
					// Trade rows are deleted through applyTrade(), and its returned text is
					// checked like every other case.
					msg = tradeRecord.applyTrade();
					break;
				case 1094: // 删除资产
				{
					AssetRecord asset = new AssetRecord(RecordListScreen.viewState[3]);
					msg = asset.removeAsset();
				}
				break;
				case 1096: // 借贷流水删除操作
				{
					LoanRecord record = new LoanRecord(RecordListScreen.viewState[3]);
					msg = record.applyRecord();
				}
				break;
				default:
					break;
			}

			// The result Alert has no image or type and closes itself after 3000 ms. It then hands
			// the display to the screen given as the second argument of setCurrent.
			Alert alertDialog = new Alert("提示信息", msg, null, null);
			alertDialog.setTimeout(3000);

			// The same reference test as in the cases above decides where the display goes after
			// the Alert. Failure, including an empty message, returns to this form so the user can
			// try again.
			if (msg != "  操作成功完成!") {
				AppState.display.setCurrent(alertDialog, form);
			} else {
				// 转入显示其它界面
				AppState.display.setCurrent(alertDialog, ScreenNavigator.getScreen((short) 5, (short) 3));
			}
		} else if (command == cancelCommand) {
			// Cancel on the confirm Alert simply puts the detail form back. itemCode keeps its
			// value until showConfirm sets a new one.
			AppState.display.setCurrent(form);
		} else if (command == editCommand) {
			// Each mode maps to the edit screen code for its record kind. Modes 17, 18, 22 and 23
			// have no case here, and buildUi never gives them an edit command.
			switch (mode) {
				case 1: {// 流水信息
					AuditEntry auditEntry = new AuditEntry(RecordListScreen.viewState[3]);
					// Subject codes of 275 and above open edit screen 1026, and lower codes open
					// 1025. For example, a code of 300 goes to 1026 and a code of 120 goes to
					// 1025.
					if (auditEntry.getSubjectCode() >= 275) {
						ScreenNavigator.navigate((short) 5, (short) 2, (short) 1026);
					} else {
						ScreenNavigator.navigate((short) 5, (short) 2, (short) 1025);
					}
				}
				break;
				case 2: // 存款信息
				{
					ScreenNavigator.navigate((short) 5, (short) 2, (short) 1007);
				}
				break;
				case 3: // 金融机构
				{
					ScreenNavigator.navigate((short) 5, (short) 2, (short) 1033);
				}
				break;
				case 4: // 借贷
				{
					ScreenNavigator.navigate((short) 5, (short) 2, (short) 1020);
				}
				break;
				case 5: // 转账
				{
					ScreenNavigator.navigate((short) 5, (short) 2, (short) 1068);
				}
				break;
				case 6: // 保险
				{
					ScreenNavigator.navigate((short) 5, (short) 2, (short) 1031);
				}
				break;
				case 7: // 债券
				{
					ScreenNavigator.navigate((short) 5, (short) 2, (short) 1042);
				}
				break;
				case 8: // 基金
				{
					ScreenNavigator.navigate((short) 5, (short) 2, (short) 1050);
				}
				break;
				case 9: // 股票
				{
					ScreenNavigator.navigate((short) 5, (short) 2, (short) 1057);
				}
				break;
				case 14: // 投资帐户
				{
					ScreenNavigator.navigate((short) 5, (short) 2, (short) 1064);
				}
				break;
				case 15: // 出差信息
					ScreenNavigator.navigate((short) 5, (short) 2, (short) 1044);
					break;
				case 16: // 流水明细
					ScreenNavigator.navigate((short) 5, (short) 2, (short) 1038);
					break;
				case 19: // 梦想储蓄罐
				{
					ScreenNavigator.navigate((short) 5, (short) 2, (short) 1066);
				}
				break;
				case 20: // 财务备忘
					ScreenNavigator.navigate((short) 5, (short) 2, (short) 1091);
					break;
				case 21: // 资产
					ScreenNavigator.navigate((short) 5, (short) 2, (short) 1095);
					break;
				default:
					break;
			}
		} else if (command == deleteCommand) {
			// Maps each mode to the action code that showConfirm stores in itemCode. Mode 18 has
			// no delete entry, and buildUi gives it no delete command.
			switch (mode) {
				case 1: // 流水信息
					showConfirm((short) 1024);
					break;
				case 2: // 存款信息
					showConfirm((short) 1006);
					break;
				case 3: // 金融机构
					showConfirm((short) 219);
					break;
				case 4: // 借贷
					showConfirm((short) 1019);
					break;
				case 5: // 转账
					showConfirm((short) 1069);
					break;
				case 6: // 保险
					showConfirm((short) 1032);
					break;
				case 7: // 债券
					showConfirm((short) 1043);
					break;
				case 8: // 基金
					showConfirm((short) 1051);
					break;
				case 9: // 股票
					showConfirm((short) 1058);
					break;
				case 14: // 投资帐户
					showConfirm((short) 1065);
					break;
				case 15: // 出差信息
					showConfirm((short) 1045);
					break;
				case 16: // 流水明细
					showConfirm((short) 1039);
					break;
				case 17: // 交易流水
					showConfirm((short) 1090);
					break;
				case 19: // 梦想储蓄罐
					showConfirm((short) 1067);
					break;
				case 20: // 财务备忘
					showConfirm((short) 220);
					break;
				case 21: // 资产
					showConfirm((short) 1094);
					break;
				case 22: // 借贷流水
					showConfirm((short) 1096);
					break;
				case 23: // 资产交易流水
					showConfirm((short) 1101);
					break;
				default:
					break;
			}
		} else if (command == setBalanceCommand) { // 设置余额
			// Each of the following single-action commands navigates to screen (5, 2) with its own
			// code. The target screen finds the record on its own, since nothing is passed here
			// but the code.
			ScreenNavigator.navigate((short) 5, (short) 2, (short) 1005);
		} else if (command == currentAccountCommand) { // 活期业务
			ScreenNavigator.navigate((short) 5, (short) 2, (short) 1000);
		} else if (command == fixedDepositCommand) { // 定期业务
			ScreenNavigator.navigate((short) 5, (short) 2, (short) 1008);
		} else if (command == lumpSumCommand) { // 零整业务
			ScreenNavigator.navigate((short) 5, (short) 2, (short) 1034);
		} else if (command == creditCardCommand) { // 信用卡业务
			ScreenNavigator.navigate((short) 5, (short) 2, (short) 1011);
		} else if (command == topUpCommand) { // 充值
			ScreenNavigator.navigate((short) 5, (short) 2, (short) 1010);
		} else if (command == depositCommand) { // 充值
			ScreenNavigator.navigate((short) 5, (short) 2, (short) 1012);
		} else if (command == transferCommand) { // 转账
			ScreenNavigator.navigate((short) 5, (short) 2, (short) 1013);
		} else if (command == voidCommand) { // 作废
			// Voiding removes data, so it goes through the confirm Alert rather than opening a
			// screen.
			showConfirm((short) 1014);
		} else if (command == cashOutCommand) { // 折现
			ScreenNavigator.navigate((short) 5, (short) 2, (short) 1015);
		} else if (command == cancelAccountCommand) {// 注销
			showConfirm((short) 1017);
		} else if (command == transferLogCommand) {// 查看转账流水
			// clearState nulls the Form and most commands. Because of that, the next time this
			// detail screen is shown it must be given a new Form.
			clearState(); // 先清除引用
			// viewState[5] is used as the slot for the list type, so a later pop can restore it:
			// the dream deletion in the confirm branch reads it back the same way.
			RecordListScreen.viewState[5] = RecordListScreen.screenType;

			// The pushed array is the same object that RecordListScreen was using. The next line
			// therefore sets a new array instead of changing it in place.
			AppState.viewStack.push(RecordListScreen.viewState); // 将当前内容推入栈中
			// A fresh six-element state starts with every entry zero. This is the size indexed by
			// [3] and [5] elsewhere in this class.
			RecordListScreen.viewState = new short[6];
			// List type 43 is the transfer-log list. refreshList is called after the type and
			// state are set, so it builds that list.
			RecordListScreen.screenType = 43;
			RecordListScreen.refreshList();

			// Writes the stack depth to standard output after every push.
			System.out.println("viewstatck.size=" + AppState.viewStack.size());
		} else if (command == repayCommand) {
			// 进入还款窗口
			ScreenNavigator.navigate((short) 5, (short) 2, (short) 1021);
		} else if (command == reborrowCommand) {
			// 进入再借窗口
			ScreenNavigator.navigate((short) 5, (short) 2, (short) 1022);
		} else if (command == writeOffCommand) {
			// 进入坏账核销界面
			ScreenNavigator.navigate((short) 5, (short) 2, (short) 1023);
		} else if (command == earlyRepayCommand) {
			// 进入提前还款窗口
			ScreenNavigator.navigate((short) 5, (short) 2, (short) 1037);
		} else if (command == insuranceBusinessCommand) { // 保险业务
			ScreenNavigator.navigate((short) 5, (short) 2, (short) 1028);
		} else if (command == terminateCommand) { // 终止
			showConfirm((short) 1029);
		} else if (command == cashValueCommand) { // 现金价值
			ScreenNavigator.navigate((short) 5, (short) 2, (short) 1030);
		} else if (command == redeemCommand) { // 兑付
			ScreenNavigator.navigate((short) 5, (short) 2, (short) 1040);
		} else if (command == interestCommand) { // 计息
			ScreenNavigator.navigate((short) 5, (short) 2, (short) 1041);
		} else if (command == latestNetValueCommand) { // 最新净值
			ScreenNavigator.navigate((short) 5, (short) 2, (short) 1052);
		} else if (command == fundBusinessCommand) { // 基金业务
			ScreenNavigator.navigate((short) 5, (short) 2, (short) 1046);
		} else if (command == latestPriceCommand) { // 最新价格
			ScreenNavigator.navigate((short) 5, (short) 2, (short) 1059);
		} else if (command == stockTradeCommand) { // 股票交易
			ScreenNavigator.navigate((short) 5, (short) 2, (short) 1053);
		} else if (command == investBusinessCommand) { // 投资业务
			ScreenNavigator.navigate((short) 5, (short) 2, (short) 1060);
		} else if (command == unregisterAccountCommand) { // 注销投资账户
			showConfirm((short) 1063);
		} else if (command == rentIncomeCommand) { // 租赁收入
			ScreenNavigator.navigate((short) 5, (short) 2, (short) 1100);
		} else if (command == latestValueCommand) { // 最新价值
			ScreenNavigator.navigate((short) 5, (short) 2, (short) 1093);
		} else if (command == sellAssetCommand) { // 卖出资产
			ScreenNavigator.navigate((short) 5, (short) 2, (short) 1092);
		} else if (command == closeAccountCommand) { // 销户
			showConfirm((short) 1004);
		}
	}

	// 清除引用
	public static void clearState() {
		// Dropping the Form and the lazily created commands lets them be garbage-collected, and
		// their labels are rebuilt on the next buildUi. mode, itemCode, cancelCommand and
		// setBalanceCommand are left as they were.
		form = null;
		confirmCommand = null;
		backCommand = null;

		editCommand = null;
		deleteCommand = null;
		transferLogCommand = null;
		currentAccountCommand = null;
		closeAccountCommand = null;
		fixedDepositCommand = null;
		lumpSumCommand = null;
		creditCardCommand = null;
		topUpCommand = null;
		depositCommand = null;
		transferCommand = null;

		cancelAccountCommand = null;
		voidCommand = null;
		cashOutCommand = null;

		repayCommand = null;
		reborrowCommand = null;
		writeOffCommand = null;
		earlyRepayCommand = null;

		insuranceBusinessCommand = null;
		terminateCommand = null;
		cashValueCommand = null;

		redeemCommand = null;
		interestCommand = null;

		latestNetValueCommand = null;
		fundBusinessCommand = null;

		latestPriceCommand = null;
		stockTradeCommand = null;
		investBusinessCommand = null;
		unregisterAccountCommand = null;

		rentIncomeCommand = null;
		latestValueCommand = null;
		sellAssetCommand = null;
	}

	/**
	 * Needs form to be non-null, since buildUi calls methods on it without a check. Call
	 * createForm first.
	 */
	public static void display() {
		// buildUi only appends items and adds commands, so the Form should be fresh, as createForm
		// gives, to avoid showing text twice.
		buildUi();
		AppState.display.setCurrent(form);
	}

	private static void buildUi() {
		// The back button is created once. After clearState sets it to null, it is created again
		// here on the next build.
		if (backCommand == null) {
			backCommand = new Command("返回", Command.CANCEL, 0);
		}

		// A new listener instance each build is harmless, because every field it reads is static.
		form.setCommandListener(new ItemScreen());
		form.addCommand(backCommand);

		// A value of 0 in settingsData[VALUE_TEN] adds a ticker showing AppState.getSiteName().
		// Any other value leaves the form without a ticker.
		if (AppState.model.settingsData[LicenseSettings.VALUE_TEN] == 0) {
			form.setTicker(new Ticker(AppState.getSiteName()));
		}

		// Each mode sets a title, adds commands and appends text lines. Modes 9, 17, 18, 19 and 20
		// hand off to helper methods that do the same on the shared form.
		switch (mode) {
			case 1: { // 流水信息
				form.setTitle("流水信息");
				AuditEntry auditEntry = new AuditEntry(RecordListScreen.viewState[3]);
				// Only standalone entries can be edited, but every entry gets the delete command.
				if (auditEntry.isStandalone()) {
					if (editCommand == null) {
						editCommand = new Command("修改", Command.OK, 1);
					}
					form.addCommand(editCommand);
				}

				if (deleteCommand == null) {
					deleteCommand = new Command("删除", Command.OK, 1);
				}
				form.addCommand(deleteCommand);

				// The subject is shown as its group name, found with getGroupIndex, then "->",
				// then its own name. Both names come from CbcCipher.getMainName.
				form.append("　　科目： " + CbcCipher.getMainName(CbcCipher.getGroupIndex(auditEntry.getSubjectCode())) + "->" +
					CbcCipher.getMainName(auditEntry.getSubjectCode()));
				form.append("\n　　金额：" + ValueCodec.formatCents(auditEntry.getAmount()));
				form.append("\n　　日期：" + auditEntry.getDate().toString());
				// An account id of 0 or less means no account is linked, so no account line is
				// added. The label depends on whether isCustomCode is true for the subject.
				if (auditEntry.getAccountId() > 0) {
					if (CbcCipher.isCustomCode(auditEntry.getSubjectCode())) {
						form.append("\n支付账户：" + (new Account(auditEntry.getAccountId())).getNote());
					} else {
						form.append("\n资金账户：" + (new Account(auditEntry.getAccountId())).getNote());
					}
				}
				form.append("\n　　说明：" + auditEntry.getRemark());
			}
			break;
			case 2: { // 存款信息
				form.setTitle("存款信息");

				// Same two-byte index-store lookup as in the confirm branch, so the account shown
				// is the one the account actions will change.
				Account obj = new Account((short) ValueCodec.readLong(
																				 DatabaseBackup.getRecordFromStore("index", 11),
																				 RecordListScreen.viewState[3] + 1, 2));
				form.append("　　名称： " + obj.getNote());
				// The type indexes Account.typeNames directly, so a type outside that array's
				// range throws.
				form.append("\n　　储种： " + Account.typeNames[obj.getType()]);

				// 根据账户类型显示相应的其它细节
				switch (obj.getType()) {
					// Type 0 gets only a balance, a transfer log and set-balance. The shared edit
					// and delete commands are held back by the getType() != 0 check after this
					// switch.
					case 0:
						form.append("\n　　余额：" + ValueCodec.formatCents(obj.getBalance()));

						if (transferLogCommand == null) {
							transferLogCommand = new Command("转账流水", Command.OK, 1);
						}
						form.addCommand(transferLogCommand);

						if (setBalanceCommand == null) {
							setBalanceCommand = new Command("设置余额", Command.OK, 1);
						}
						form.addCommand(setBalanceCommand);
						break;
					case 1: // 活期
						form.append("\n　　余额：" + ValueCodec.formatCents(obj.getBalance()));
						form.append("\n　　银行：" + obj.getStatusText());
						form.append("\n开户日期：" + obj.getDate().toString());

						// 命令
						if (currentAccountCommand == null) {
							currentAccountCommand = new Command("活期业务", Command.OK, 1);
						}
						form.addCommand(currentAccountCommand);

						// 命令:转账流水
						if (transferLogCommand == null) {
							transferLogCommand = new Command("转账流水", Command.OK, 1);
						}
						form.addCommand(transferLogCommand);

						// 命令：销户
						if (closeAccountCommand == null) {
							closeAccountCommand = new Command("销户", Command.OK, 1);
						}
						form.addCommand(closeAccountCommand);
						break;
					// Types 2 to 7 are shown the same way. shiftDate moves the opening date by an
					// amount tied to the type, and the result is shown as the maturity date.
					case 2: // 定期
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
						form.append("\n　　余额：" + ValueCodec.formatCents(obj.getBalance()));
						form.append("\n　　利率：" + ValueCodec.formatCents(obj.getRate()) + "%");

						// 显示利息计算
						form.append("\n到期利息：" + ValueCodec.formatCents(obj.calcFee()));

						form.append("\n　　银行：" + obj.getStatusText());
						form.append("\n　到期日：" + Account.shiftDate(obj.getDate(), obj.getType()).toString());

						if (fixedDepositCommand == null) {
							fixedDepositCommand = new Command("定期业务", Command.OK, 1);
						}
						form.addCommand(fixedDepositCommand);
						break;
					case 8: // 零整
					case 9:
					case 10:
						// Types 8 to 10 add a monthly deposit, read from getPrincipal, to the
						// fixed-deposit layout.
						form.append("\n　　余额：" + ValueCodec.formatCents(obj.getBalance()));
						form.append("\n月存金额：" + ValueCodec.formatCents(obj.getPrincipal()));
						form.append("\n　　利率：" + ValueCodec.formatCents(obj.getRate()) + "%");

						// 显示利息计算
						form.append("\n到期利息：" + ValueCodec.formatCents(obj.calcFee()));

						form.append("\n　　银行：" + obj.getStatusText());
						form.append("\n到期日：" + Account.shiftDate(obj.getDate(), obj.getType()).toString());

						if (lumpSumCommand == null) {
							lumpSumCommand = new Command("零整业务", Command.OK, 1);
						}
						form.addCommand(lumpSumCommand);
						break;
					// For a credit card, getLinkFlag and getCardType are shown as the statement
					// day and the repayment day.
					case 11: // 信用卡
						form.append("\n本期账单：" + ValueCodec.formatCents(obj.getPending()));
						form.append("\n　　余额：" + ValueCodec.formatCents(obj.getBalance()));
						form.append("\n透支限额：" + ValueCodec.formatCents(obj.getPrincipal()));
						form.append("\n账单日期：" + obj.getLinkFlag());
						form.append("\n还款日期：" + obj.getCardType());
						form.append("\n　　银行：" + obj.getStatusText());
						// The repayment account line appears only when the linked id is greater
						// than 1. Ids 0 and 1 add no line.
						if (obj.getLinkedCard() > 1) {
							form.append("\n还款账户：" + (new Account(obj.getLinkedCard())).getNote());
						}
						form.append("\n发卡日期：" + obj.getDate().toString());

						if (creditCardCommand == null) {
							creditCardCommand = new Command("信用卡业务", Command.OK, 1);
						}
						form.addCommand(creditCardCommand);

						// 命令:转账流水
						if (transferLogCommand == null) {
							transferLogCommand = new Command("转账流水", Command.OK, 1);
						}
						form.addCommand(transferLogCommand);

						// 命令：注销
						if (closeAccountCommand == null) {
							closeAccountCommand = new Command("注销", Command.OK, 1);
						}
						form.addCommand(closeAccountCommand);
						break;
					// Type 12 shows a validity date and offers cash-out, transfer log and void.
					// Void leads to forceClose after confirmation.
					case 12:
						form.append("\n　　余额：" + ValueCodec.formatCents(obj.getBalance()));
						form.append("\n　有效期：" + obj.getDate().toString());

						// 命令
						if (cashOutCommand == null) {
							cashOutCommand = new Command("折现", Command.OK, 1);
						}
						form.addCommand(cashOutCommand);

						// 命令:转账流水
						if (transferLogCommand == null) {
							transferLogCommand = new Command("转账流水", Command.OK, 1);
						}
						form.addCommand(transferLogCommand);

						// 命令：作废
						if (voidCommand == null) {
							voidCommand = new Command("作废", Command.OK, 1);
						}
						form.addCommand(voidCommand);
						break;
					// Type 13 offers both a deposit and a transfer. Its cancel command leads to
					// removeIfEmpty after confirmation.
					case 13:
						form.append("\n　　余额：" + ValueCodec.formatCents(obj.getBalance()));
						form.append("\n开户日期：" + obj.getDate().toString());

						// 命令
						if (depositCommand == null) {
							depositCommand = new Command("充值", Command.OK, 1);
						}
						form.addCommand(depositCommand);

						// 命令
						if (transferCommand == null) {
							transferCommand = new Command("转账", Command.OK, 1);
						}
						form.addCommand(transferCommand);

						// 命令:转账流水
						if (transferLogCommand == null) {
							transferLogCommand = new Command("转账流水", Command.OK, 1);
						}
						form.addCommand(transferLogCommand);

						// 命令：注销
						if (cancelAccountCommand == null) {
							cancelAccountCommand = new Command("注销", Command.OK, 1);
						}
						form.addCommand(cancelAccountCommand);
						break;
					// Type 14 offers top-up and transfer log only. It has no close command of its
					// own, though the shared edit and delete are still added below.
					case 14:
						form.append("\n　　余额：" + ValueCodec.formatCents(obj.getBalance()));

						if (topUpCommand == null) {
							topUpCommand = new Command("充值", Command.OK, 1);
						}
						form.addCommand(topUpCommand);

						// 命令:转账流水
						if (transferLogCommand == null) {
							transferLogCommand = new Command("转账流水", Command.OK, 1);
						}
						form.addCommand(transferLogCommand);
						break;
					default:
						break;
				}

				// Every type except 0 gets edit, and also delete when settingsData[FLAG_SIX] is 0.
				// The same FLAG_SIX test guards the starred delete labels in the other modes.
				if (obj.getType() != 0) {
					// 公共命令
					if (editCommand == null) {
						editCommand = new Command("修改信息", Command.OK, 1);
					}
					form.addCommand(editCommand);

					// A value of 0 in FLAG_SIX allows the delete command. Any other value hides it
					// for this record kind.
					if (AppState.model.settingsData[LicenseSettings.FLAG_SIX] == 0) {
						if (deleteCommand == null) {
							deleteCommand = new Command("**删除账户", Command.OK, 1);
						}
						form.addCommand(deleteCommand);
					}
				}
			}
			break;
			case 3: { // 金融机构
				form.setTitle("金融机构");
				FinancialInstitution bankObj = new FinancialInstitution(RecordListScreen.viewState[3]);

				// 命令
				if (editCommand == null) {
					editCommand = new Command("修改", Command.OK, 1);
				}
				form.addCommand(editCommand);

				if (deleteCommand == null) {
					deleteCommand = new Command("删除", Command.OK, 1);
				}
				form.addCommand(deleteCommand);

				// 处理显示内容
				form.append("机构名称：" + bankObj.getName());
				form.append("\n机构性质：" + bankObj.getKindName());
				form.append("\n　　电话：" + bankObj.getPhone());
				form.append("\n　　备注：" + bankObj.getRemark());
			}
			break;
			case 4: { // 信贷
				form.setTitle("借贷信息");
				// The repay command is added before the type switch, so every credit type offers
				// it.
				CreditRecord creditObj = new CreditRecord(RecordListScreen.viewState[3]);

				// 命令
				if (repayCommand == null) {
					repayCommand = new Command("还款还息", Command.OK, 1);
				}
				form.addCommand(repayCommand);

				// 根据借贷类型不同显示内容不同
				switch (creditObj.getType()) {
					case 0:
					case 1: {
						if (reborrowCommand == null) {
							reborrowCommand = new Command("再借", Command.OK, 1);
						}
						form.addCommand(reborrowCommand);

						form.append("名称：" + creditObj.getName());
						form.append("\n类型：" + creditObj.getTypeName());
						form.append("\n金额：" + ValueCodec.formatCents(creditObj.getAmount()));
						// For types 0 and 1 the rate line is left out when the rate is 0 or below.
						// For types 2 to 4 it is always shown.
						if (creditObj.getRate() > 0) {
							form.append("\n利率：" + ValueCodec.formatThousandths(creditObj.getRate()) + "%");
						}
						form.append("\n备注：" + creditObj.getNote());
						form.append("\n日期：" + creditObj.getAccount().toString());
					}
					break;
					case 2: {
						form.append("名称：" + creditObj.getName());
						form.append("\n类型：" + creditObj.getTypeName());
						form.append("\n金额：" + ValueCodec.formatCents(creditObj.getAmount()));
						form.append("\n利率：" + ValueCodec.formatThousandths(creditObj.getRate()) + "%");
						form.append("\n银行：" + creditObj.getFlagLabel());
						form.append("\n备注：" + creditObj.getNote());
						form.append("\n日期：" + creditObj.getAccount().toString());
					}
					break;
					// The remaining amount, the next payment from currentInterest, the total
					// interest from interestDue and the remaining term are all read from the
					// record. Nothing is worked out on this screen.
					case 3:
					case 4: {
						if (earlyRepayCommand == null) {
							earlyRepayCommand = new Command("提前还贷", Command.OK, 1);
						}
						form.addCommand(earlyRepayCommand);

						form.append("　　名称：" + creditObj.getName());
						form.append("\n　　类型：" + creditObj.getTypeName());
						form.append("\n剩余金额：" + ValueCodec.formatCents(creditObj.getAmount()));
						form.append("\n下月还款：" + ValueCodec.formatCents(creditObj.currentInterest()));
						form.append("\n利息总额：" + ValueCodec.formatCents(creditObj.interestDue()));
						form.append("\n剩余期限：" + creditObj.getCount());
						form.append("\n　　利率：" + ValueCodec.formatThousandths(creditObj.getRate()) + "%");
						form.append("\n　总金额：" + ValueCodec.formatCents(creditObj.getPeriod()));
						form.append("\n　总期限：" + creditObj.getTermCount());
						form.append("\n　　银行：" + creditObj.getFlagLabel());
						// As with credit cards, the repayment account is shown only for ids
						// greater than 1.
						if (creditObj.getCardId() > 1) {
							form.append("\n还款账户：" + (new Account(creditObj.getCardId())).getNote());
						}
						form.append("\n　　备注：" + creditObj.getNote());
						form.append("\n　　日期：" + creditObj.getAccount().toString());
					}
					break;
					default:
						break;
				}

				// 命令:坏账核销
				if (writeOffCommand == null) {
					// Write-off and edit are added for every credit type, after the type-specific
					// commands.
					writeOffCommand = new Command("坏账核销", Command.OK, 1);
				}
				form.addCommand(writeOffCommand);

				// 修改
				if (editCommand == null) {
					editCommand = new Command("修改信息", Command.OK, 1);
				}
				form.addCommand(editCommand);

				// The delete command for credit records is hidden when FLAG_SIX is not 0.
				if (AppState.model.settingsData[LicenseSettings.FLAG_SIX] == 0) {
					if (deleteCommand == null) {
						deleteCommand = new Command("**删除", Command.OK, 1);
					}
					form.addCommand(deleteCommand);
				}
			}
			break;
			case 5: { // 转账流水
				form.setTitle("转账流水");
				Transfer likeData = new Transfer(RecordListScreen.viewState[3]);
				String postfix = null;

				// 显示相关联的账户信息
				form.append("\n账户：" + (new Account(likeData.getAccountId())).getNote());
				form.append("\n类型：" + likeData.getTypeName());

				// The transfer type decides which kind of record getTargetAccountId refers to: a
				// deposit account, an investment account, a credit record, a policy, a bond, a
				// fund, a trip or an asset. Its name is shown as the linked account.
				switch (likeData.getType()) {
					case 3:
					case 4:
						postfix = (new Account(likeData.getTargetAccountId())).getNote();
						break;
					case 5:
					case 6:
						postfix = (new InvestAccount(likeData.getTargetAccountId())).getName();
						break;
					case 7:
					case 8:
					case 9:
					case 10:
					case 12:
						postfix = (new Account(likeData.getTargetAccountId())).getNote();
						break;
					case 13:
					case 14:
					case 15:
					case 16:
					case 17:
					case 18:
					case 19:
					case 20:
					case 21:
						postfix = (new CreditRecord(likeData.getTargetAccountId())).getName();
						break;
					case 22:
					case 23:
						postfix = (new InsurancePolicy(likeData.getTargetAccountId())).getPolicyName();
						break;
					case 24:
					case 25:
					case 26:
						postfix = (new BondAccount(likeData.getTargetAccountId())).getName();
						break;
					case 27:
					case 28:
					case 29:
						postfix = (new Fund(likeData.getTargetAccountId())).getNote();
						break;
					case 30:
					case 31:
					case 32:
					case 33:
						postfix = (new TripRecord(likeData.getTargetAccountId())).getDestination();
						break;
					case 34:
					case 35:
						postfix = (new AssetRecord(likeData.getTargetAccountId())).getTenantName();
						break;
					default:
						break;
				}

				// Types the switch does not handle leave postfix null, and the linked-account line
				// is left out.
				if (postfix != null) {
					form.append("\n关联账户：" + postfix);
				}
				form.append("\n金额：" + ValueCodec.formatCents(likeData.getAmount()));
				form.append("\n日期：" + likeData.getDate().toString());

				if (deleteCommand == null) {
					deleteCommand = new Command("删除", Command.OK, 1);
				}
				form.addCommand(deleteCommand);
			}
			break;
			case 6: { // 保险业务
				form.setTitle("保险明细");
				InsurancePolicy policy = new InsurancePolicy(RecordListScreen.viewState[3]);
				if (insuranceBusinessCommand == null) {
					insuranceBusinessCommand = new Command("保险业务", Command.OK, 1);
				}
				form.addCommand(insuranceBusinessCommand);

				form.append("保险名称：" + policy.getPolicyName());
				form.append("\n　　保额：" + ValueCodec.formatCents(policy.getStartDate()));
				// Status 0 shows the premium, and the payment history only when more than one
				// operation was recorded. Any other status offers cash value and the payment
				// details.
				if (policy.getStatus() == 0) {
					form.append("\n　　保费：" + ValueCodec.formatCents(policy.getPremiumPaid()));
					if (policy.getOperationCount() > 1) {// 缴费不只一次才显示
						form.append("\n　历史缴费：" + ValueCodec.formatCents(policy.getSumInsured()));
					}
				} else {
					if (cashValueCommand == null) {
						cashValueCommand = new Command("现金价值", Command.OK, 1);
					}
					form.addCommand(cashValueCommand);

					form.append("\n　已缴费：" + ValueCodec.formatCents(policy.getSumInsured()));
					form.append("\n保单价值：" + ValueCodec.formatCents(policy.getCashValue()));
					form.append("\n缴费方式：" + policy.getPaymentModeName());
					// Inside the non-zero branch, the per-period details are added only for a
					// positive status. A negative status shows just the paid total, the policy
					// value and the payment mode.
					if (policy.getStatus() > 0) {
						form.append("\n每期保费：" + ValueCodec.formatCents(policy.getPremiumPaid()));
						form.append("\n已缴期数：" + policy.getOperationCount());
						form.append("\n  总期数：" + policy.getActiveFlag());
						if (policy.getAccountType() > 0) {
							form.append("\n缴费账户：" + (new Account(policy.getAccountType())).getNote());
						}
					}
				}
				form.append("\n保险公司：" + policy.getProductName());
				form.append("\n投保日期：" + policy.getFundAccount().toString());
				form.append("\n　　备注：" + policy.getNote());

				if (terminateCommand == null) {
					terminateCommand = new Command("终止", Command.OK, 1);
				}
				form.addCommand(terminateCommand);

				if (editCommand == null) {
					editCommand = new Command("修改信息", Command.OK, 1);
				}
				form.addCommand(editCommand);

				// Terminate and edit are always offered. Delete also needs FLAG_SIX to be 0.
				if (AppState.model.settingsData[LicenseSettings.FLAG_SIX] == 0) {
					if (deleteCommand == null) {
						deleteCommand = new Command("**删除保险", Command.OK, 1);
					}
					form.addCommand(deleteCommand);
				}
			}
			break;
			case 7: { // 债券
				form.setTitle("债券明细");
				BondAccount bond = new BondAccount(RecordListScreen.viewState[3]);

				if (redeemCommand == null) {
					redeemCommand = new Command("兑付", Command.OK, 1);
				}
				form.addCommand(redeemCommand);

				if (interestCommand == null) {
					interestCommand = new Command("计息", Command.OK, 1);
				}
				form.addCommand(interestCommand);

				if (editCommand == null) {
					editCommand = new Command("修改信息", Command.OK, 1);
				}
				form.addCommand(editCommand);

				if (AppState.model.settingsData[LicenseSettings.FLAG_SIX] == 0) {
					if (deleteCommand == null) {
						deleteCommand = new Command("**删除债券", Command.OK, 1);
					}
					form.addCommand(deleteCommand);
				}

				form.append("保险名称：" + bond.getName());
				form.append("\n票面金额：" + ValueCodec.formatCents(bond.getCount()));
				form.append("\n　总成本：" + ValueCodec.formatCents(bond.getFaceValue()));
				form.append("\n　已兑现：" + ValueCodec.formatCents(bond.getHoldings()));
				form.append("\n年利率(%)：" + ValueCodec.formatCents(bond.getRate()));
				form.append("\n期限(月)：" + bond.getTerm());
				if (bond.getAccountId() > 0) {
					form.append("\n托管账户：" + (new Account(bond.getAccountId())).getNote());
				}
				form.append("\n购买机构：" + bond.getTypeLabel());
				form.append("\n购买日期：" + bond.getIssueDate().toString());
				form.append("\n　　备注：" + bond.getRemark());
			}
			break;
			case 8: { // 基金
				form.setTitle("基金明细");
				Fund fund = new Fund(RecordListScreen.viewState[3]);

				// 命令-基金业务
				if (fundBusinessCommand == null) {
					fundBusinessCommand = new Command("基金业务", Command.OK, 1);
				}
				form.addCommand(fundBusinessCommand);

				// 命令
				if (latestNetValueCommand == null) {
					latestNetValueCommand = new Command("最新净值", Command.OK, 1);
				}
				form.addCommand(latestNetValueCommand);

				if (editCommand == null) {
					editCommand = new Command("修改信息", Command.OK, 1);
				}
				form.addCommand(editCommand);

				if (AppState.model.settingsData[LicenseSettings.FLAG_SIX] == 0) {
					if (deleteCommand == null) {
						deleteCommand = new Command("**删除基金", Command.OK, 1);
					}
					form.addCommand(deleteCommand);
				}

				form.append("基金名称：" + fund.getNote());
				form.append("\n基金代码：" + fund.getName());
				form.append("\n　　份额：" + ValueCodec.formatCents(fund.getShares()));
				// Net value and buy price are formatted with formatTenThousandths, while shares
				// and amounts use formatCents.
				form.append("\n　　净值：" + ValueCodec.formatTenThousandths(fund.getValue()));
				form.append("\n买入价格：" + ValueCodec.formatTenThousandths(fund.getLastPrice()));
				form.append("\n　　市值：" + ValueCodec.formatCents(fund.marketAmount()));

				// 浮动盈亏=市值+累计-成本
				form.append("\n浮动盈亏：" + ValueCodec.formatCents(fund.marketAmount() + fund.getAccumulated() - fund.getAmount()));

				form.append("\n基金公司：" + fund.getTypeName());
				if (fund.getCode() > 0) {
					form.append("\n资金账户：" + (new Account(fund.getCode())).getNote());
				}
				form.append("\n购买日期：" + fund.getAccount().toString());
				form.append("\n　　备注：" + fund.getMemo());
			}
			break;
			case 9: { // 股票
				showStock();
			}
			break;
			case 14: { // 投资账户
				form.setTitle("投资帐户");
				// Chooses the account id by list type, in the same way as the register and delete
				// confirm cases, so this screen and its actions stay on the same account.
				InvestAccount itemObj =
					(RecordListScreen.screenType == 6) ?
						new InvestAccount(RecordListScreen.viewState[3]) :
						new InvestAccount(((short[]) AppState.viewStack.elementAt(0))[3]);
				// Only types above 3 get the business command. Types above 2 get unregister, edit
				// and delete, so type 3 has no business command, and types 0 to 2 show no action
				// commands.
				if (itemObj.getAccountType() > 3) {
					if (investBusinessCommand == null) {
						investBusinessCommand = new Command("投资业务", Command.OK, 5);
					}
					form.addCommand(investBusinessCommand);
				}

				if (itemObj.getAccountType() > 2) {
					if (unregisterAccountCommand == null) {
						unregisterAccountCommand = new Command("注销帐户", Command.OK, 5);
					}
					form.addCommand(unregisterAccountCommand);

					if (editCommand == null) {
						editCommand = new Command("修改信息", Command.OK, 5);
					}
					form.addCommand(editCommand);

					if (AppState.model.settingsData[LicenseSettings.FLAG_SIX] == 0) {
						if (deleteCommand == null) {
							deleteCommand = new Command("**删除账户", Command.OK, 5);
						}
						form.addCommand(deleteCommand);
					}
				}

				form.append("帐户名称：" + itemObj.getName());
				form.append("\n　　品种：" + CbcCipher.getInvestmentName(itemObj.getAccountType()));
				// Type 3 shows cash and market value separately and works out the floating profit
				// as market value plus cash minus total input. For example, 1000 + 200 - 900 gives
				// 300. Other types show getBalance as the market value.
				switch (itemObj.getAccountType()) {
					case 3:
						form.append("\n　　资金：" + ValueCodec.formatCents(itemObj.getBalance()));
						form.append("\n　　市值：" + ValueCodec.formatCents(itemObj.getMarketValue()));
						// 浮动盈亏=市值+资金-总投入
						form.append("\n浮动盈亏：" + ValueCodec.formatCents(itemObj.getMarketValue() + itemObj.getBalance() - itemObj.getCostBasis()));
						form.append("\n　　券商：" + itemObj.getCategoryName());
						if (itemObj.getStatus() > 0) {
							form.append("\n存管账户：" + (new Account(itemObj.getStatus())).getNote()); // 存管账户
						}
						form.append("\n手续费率(%)" + ValueCodec.formatCents(itemObj.getPeriod())); // 手续费率
						break;
					default:
						form.append("\n　　市值：" + ValueCodec.formatCents(itemObj.getBalance())); // 市值
						form.append("\n　总投入：" + ValueCodec.formatCents(itemObj.getCostBasis())); // 总投入
						form.append("\n浮动盈亏：" + ValueCodec.formatCents(itemObj.getMarketValue() + itemObj.getBalance() - itemObj.getCostBasis())); // 浮动盈亏
						if (itemObj.getStatus() > 0) {
							form.append("\n资金账户：" + (new Account(itemObj.getStatus())).getNote()); // 资金
						}
						form.append("\n理财机构：" + itemObj.getCategoryName());
						break;
				} // end of switch
			}
			break;
			case 15: // 出差信息
			{
				form.setTitle("出差信息");
				// Trip details are read from the bottom stack entry, the same source the delete
				// confirm case uses, not from viewState.
				TripRecord trip = new TripRecord(((short[]) AppState.viewStack.elementAt(0))[3]);

				form.append("　　城市：" + trip.getDestination());
				form.append("\n出差日期：" + trip.getTime().toString());
				// 结束日期
				if (trip.getStatus() == 1) {
					// The end date is shown only when the trip's status is 1.
					form.append("\n结束日期：" + trip.getBalance().toString());
				}
				form.append("\n备注：" + trip.getRemark());

				if (editCommand == null) {
					editCommand = new Command("修改", Command.OK, 1);
				}
				form.addCommand(editCommand);

				if (deleteCommand == null) {
					deleteCommand = new Command("删除", Command.OK, 1);
				}
				form.addCommand(deleteCommand);
			}
			break;
			case 16: { // 流水明细
				form.setTitle("流水明细");
				LedgerEntry ledgerEntry = new LedgerEntry(RecordListScreen.viewState[3]);
				form.append("　　科目：" + ledgerEntry.getKindName());
				form.append("\n　　金额：" + ValueCodec.formatCents(ledgerEntry.getAmount()));
				if (ledgerEntry.getAccountId() > 0) {
					form.append("\n支付账户：" + (new Account(ledgerEntry.getAccountId())).getNote());
				}
				form.append("\n　　备注：" + ledgerEntry.getRemark());
				form.append("\n　　日期：" + ledgerEntry.getDate().toString());

				// 按所属出差的状态决定可用的命令
				TripRecord trip = new TripRecord(ledgerEntry.getType());
				// The owning trip is found from the entry's getType(). While that trip has status
				// 0, the entry can be edited and deleted.
				if (trip.getStatus() == 0) {
					if (editCommand == null) {
						editCommand = new Command("修改", Command.OK, 1);
					}
					form.addCommand(editCommand);
				}
				// Once the trip's status is no longer 0, deletion is still allowed for entries
				// whose kind is 0.
				if (trip.getStatus() == 0 || ledgerEntry.getKind() == 0) {
					if (deleteCommand == null) {
						deleteCommand = new Command("删除", Command.OK, 1);
					}
					form.addCommand(deleteCommand);
				}
			}
			break;
			case 17: // 交易流水
				showTrade();
				break;
			case 18: // 盈亏记录
				showProfit();
				break;
			case 19: { // 梦想储蓄罐
				showDream();
			}
			break;
			case 20: { // 财务备忘
				showMemo();
			}
			break;
			case 21: // 资产
			{
				form.setTitle("资产信息");

				AssetRecord asset = new AssetRecord(RecordListScreen.viewState[3]);

				if (rentIncomeCommand == null) {
					rentIncomeCommand = new Command("租赁收入", Command.OK, 1);
				}
				form.addCommand(rentIncomeCommand);

				if (latestValueCommand == null) {
					latestValueCommand = new Command("最新价值", Command.OK, 1);
				}
				form.addCommand(latestValueCommand);

				if (sellAssetCommand == null) {
					sellAssetCommand = new Command("卖出资产", Command.OK, 1);
				}
				form.addCommand(sellAssetCommand);

				if (editCommand == null) {
					editCommand = new Command("修改", Command.OK, 1);
				}
				form.addCommand(editCommand);

				// The command is created only when FLAG_SIX is 0. An existing deleteCommand is
				// still added below whatever the flag's value.
				if ((AppState.model.settingsData[LicenseSettings.FLAG_SIX] == 0) && deleteCommand == null) {
					deleteCommand = new Command("**删除", Command.OK, 1);
				}
				if (deleteCommand != null) {
					form.addCommand(deleteCommand);
				}

				// 细节数据显示
				form.append("　　名称：" + asset.getTenantName());
				form.append("\n　　市值：" + ValueCodec.formatCents(asset.getAmount()));
				form.append("\n　　成本：" + ValueCodec.formatCents(asset.getInitialAmount()));
				form.append("\n购买日期：" + asset.getHolder().toString()); // 购置日期
				form.append("\n　　备注：" + asset.getRemark());
			}
			break;
			case 22: // 借贷流水
			{
				form.setTitle("借贷流水");
				LoanRecord record = new LoanRecord(RecordListScreen.viewState[3]);
				form.append("　　日期：" + record.getDate().toString());
				form.append("\n　　类型：" + record.getTypeName());
				form.append("\n　　金额：" + ValueCodec.formatCents(record.getAmount()));
				// getAccountId is read as a credit record id here, so the loan account line shows
				// the credit record's name.
				form.append("\n借贷帐户：" + (new CreditRecord(record.getAccountId())).getName());
				// Write-offs move no money and keep account id 0, which has no deposit record.
				if (record.getCardId() > 0) {
					form.append("\n支付帐户：" + (new Account(record.getCardId())).getNote());
				}

				if (deleteCommand == null) {
					deleteCommand = new Command("删除", Command.OK, 5);
				}
				form.addCommand(deleteCommand);
			}
			break;
			case 23: // 资产交易流水
			{
				form.setTitle("资产交易科流水");
				Transfer assetTransfer = new Transfer(RecordListScreen.viewState[3]);
				// An asset transaction stores the asset id in getTargetAccountId and the paying
				// deposit account in getAccountId.
				form.append("\n名称：" + (new AssetRecord(assetTransfer.getTargetAccountId())).getTenantName());
				form.append("\n类型：" + assetTransfer.getTypeName());
				form.append("\n金额：" + ValueCodec.formatCents(assetTransfer.getAmount()));
				form.append("\n账户：" + (new Account(assetTransfer.getAccountId())).getNote());
				form.append("\n日期：" + assetTransfer.getDate().toString());

				if (deleteCommand == null) {
					deleteCommand = new Command("删除", Command.OK, 1);
				}
				form.addCommand(deleteCommand);
			}
			break;
			default:
				break;
		}
	}

	/**
	 * 根据类型显示预设的内容
	 */
	public static void show() {
		// Creates a Form only when there is none, for example after clearState. An existing Form
		// is reused, and buildUi appends to whatever it already holds.
		if (form == null) {
			form = new Form("");
		}
		buildUi();
		AppState.display.setCurrent(form);
	}

	/**
	 * Builds the screen in the same way as show, but returns it to the caller instead of
	 * displaying it.
	 */
	public static Displayable getScreen() {
		if (form == null) {
			form = new Form("");
		}
		buildUi();
		return form;
	}

	/**
	 * 显示财务备忘的细节
	 */
	private static void showMemo() {
		form.setTitle("财务备忘");

		Memo memoObj = new Memo(RecordListScreen.viewState[3]);

		// Only memos whose type is 10 or above can be edited. Every memo can be deleted.
		if (memoObj.getType() >= 10) {
			if (editCommand == null) {
				editCommand = new Command("修改", Command.OK, 1);
			}
			form.addCommand(editCommand);
		}

		if (deleteCommand == null) {
			deleteCommand = new Command("删除", Command.OK, 1);
		}
		form.addCommand(deleteCommand);

		form.append("　日期：" + memoObj.getDate().toString());
		form.append("\n　类型：" + memoObj.getTypeName());

		String content = memoObj.getDescription();
		// The description line is skipped when getDescription returns null.
		if (content != null) {
			form.append("\n　" + content);
		}

		form.append("\n　金额：" + ValueCodec.formatCents(memoObj.getAmount()));

		// 如果有的话显示扩展信息
		if (memoObj.getFlag() == 1) {
			// A flag of 1 shows the automatic-posting subject, using getPeriod as the subject
			// code. The name is built from its group and its own name, as in mode 1.
			form.append("\n自动入账：" + CbcCipher.getMainName(CbcCipher.getGroupIndex(memoObj.getPeriod())) + "->" +
				CbcCipher.getMainName(memoObj.getPeriod())); // 科目名
		}
		form.append("\n　内容：" + memoObj.getNote());
	}

	/**
	 * 显示梦想储蓄罐的细节
	 */
	private static void showDream() {
		form.setTitle("梦想储蓄罐");

		if (editCommand == null) {
			editCommand = new Command("修改", Command.OK, 1);
		}
		form.addCommand(editCommand);

		if (deleteCommand == null) {
			deleteCommand = new Command("删除", Command.OK, 1);
		}
		form.addCommand(deleteCommand);

		// Uses the same byte-cast id from the bottom stack entry as the delete confirm case, so
		// the same wrap-around above 127 applies.
		Dream dream = new Dream((byte) ((short[]) AppState.viewStack.elementAt(0))[3]);

		// 注意,根据归档情况显示不同
		form.append("名称：" + dream.getTitle());
		form.append("\n目标：" + ValueCodec.formatCents(dream.getTotal()));
		form.append("\n开始时间：" + dream.getStartAccount().toString());
		form.append("\n计划完成时间：" + dream.getEndAccount().toString());
		// An active dream, flag 0, with linked account codes shows their current balances added
		// together. A completed one, flag 1, shows the recorded result. Any other flag shows
		// neither.
		if (dream.getFlag() == 0 && dream.getCodes() != null) {
			// 累计关联账户的余额
			int amount = 0;
			// One Account object is reused, and loadFull reloads it for each code before its
			// balance is read.
			Account account = new Account();
			// The sum is kept in an int. For example, balances of 500 and 1200 give 1700.
			for (int i = 0; i < dream.getCodes().length; i++) {
				account.loadFull(dream.getCodes()[i]);
				amount += account.getBalance();
			}

			form.append("\n目前储蓄：" + ValueCodec.formatCents(amount));
		} else if (dream.getFlag() == 1) {
			form.append("\n实际完成金额：" + ValueCodec.formatCents(dream.getDays()));
			form.append("\n实际完成时间：" + dream.getLastAccount().toString());
		}
		form.append("\n说明：" + dream.getDescription());
	}

	/**
	 * 显示交易流水的细节
	 */
	private static void showTrade() {
		form.setTitle("交易流水");

		// The trade type decides which of amount, price and quantity are shown.
		TradeRecord tradeRecord = new TradeRecord(RecordListScreen.viewState[3]);

		form.append("交易：" + tradeRecord.typeName());
		form.append("名称：" + tradeRecord.getDescription());

		// 根据不同类型显示不同信息
		switch (tradeRecord.getType()) {
			// Types 1 and 2 show price with formatCents, while types 19 and 20 show it with
			// formatTenThousandths and the quantity as shares. Unknown types show only the type,
			// name and date.
			case 1:
			case 2:
				form.append("\n金额：" + ValueCodec.formatCents(tradeRecord.getAmount()));
				form.append("\n价格：" + ValueCodec.formatCents(tradeRecord.getExtraAmount()));
				form.append("\n数量：" + ValueCodec.formatCents(tradeRecord.getQuantity()));
				break;
			case 3:
				form.append("\n金额：" + ValueCodec.formatCents(tradeRecord.getAmount()));
				break;
			case 4:
				form.append("\n数量：" + ValueCodec.formatCents(tradeRecord.getQuantity()));
				break;
			case 5:
			case 6:
			case 7:
			case 8:
				form.append("\n金额：" + ValueCodec.formatCents(tradeRecord.getAmount()));
				break;
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 17:
				form.append("\n金额：" + ValueCodec.formatCents(tradeRecord.getAmount()));
				break;
			case 16:
			case 18:
				form.append("\n金额：" + ValueCodec.formatCents(tradeRecord.getAmount()));
				form.append("\n面值：" + ValueCodec.formatCents(tradeRecord.getQuantity()));
				break;
			case 19:
			case 20:
				form.append("\n金额：" + ValueCodec.formatCents(tradeRecord.getAmount()));
				form.append("\n价格：" + ValueCodec.formatTenThousandths(tradeRecord.getExtraAmount()));
				form.append("\n份额：" + ValueCodec.formatCents(tradeRecord.getQuantity()));
				break;
			case 21:
				form.append("\n金额：" + ValueCodec.formatCents(tradeRecord.getAmount()));
				break;
			case 22:
				form.append("\n份额：" + ValueCodec.formatCents(tradeRecord.getQuantity()));
				break;
			default:
				break;
		}

		form.append("\n日期：" + tradeRecord.getDate().toString());
		if (deleteCommand == null) {
			deleteCommand = new Command("删除", Command.OK, 1);
		}
		form.addCommand(deleteCommand);
	}

	/**
	 * 显示盈亏记录的细节
	 */
	private static void showProfit() {
		form.setTitle("盈亏记录");
		InvestProfit profit = new InvestProfit(RecordListScreen.viewState[3]);
		// The profit is the end value minus the start value. For example, 15000 - 12000 gives
		// 3000.
		int amount = profit.getEndValue() - profit.getStartValue();

		form.append("　　名称：" + profit.getName());
		form.append("\n　　盈亏：" + ValueCodec.formatCents(amount));
		form.append("\n收益率(%)：" + ValueCodec.formatCents(profit.getDiff()));
		// The annualised rate is shown only for a positive result. A break-even or a loss shows
		// just the plain rate.
		if (amount > 0) {
			form.append("\n年化收益率(%)：" + ValueCodec.formatCents(profit.getDays()));
		}

		form.append("\n买入日期：" + profit.getStartDate().toString());
		form.append("\n卖出日期：" + profit.getEndDate().toString());
	}

	/**
	 * 显示股票的持有/状态等细节资料
	 */
	private static void showStock() {
		form.setTitle("股票明细");
		Holding holding = new Holding(RecordListScreen.viewState[3]);

		// 命令-股票业务
		if (stockTradeCommand == null) {
			stockTradeCommand = new Command("股票交易", Command.OK, 1);
		}
		form.addCommand(stockTradeCommand);

		// 命令
		if (latestPriceCommand == null) {
			latestPriceCommand = new Command("最新价格", Command.OK, 1);
		}
		form.addCommand(latestPriceCommand);

		if (editCommand == null) {
			editCommand = new Command("修改信息", Command.OK, 1);
		}
		form.addCommand(editCommand);

		if (AppState.model.settingsData[LicenseSettings.FLAG_SIX] == 0) {
			if (deleteCommand == null) {
				deleteCommand = new Command("**删除股票", Command.OK, 1);
			}
			form.addCommand(deleteCommand);
		}

		form.append("股票名称：" + holding.getName());
		form.append("\n股票代码：" + holding.getCode());
		form.append("\n　　数量：" + holding.getQuantity());
		form.append("\n　当前价：" + ValueCodec.formatCents(holding.getPrice()));
		form.append("\n　买入价：" + ValueCodec.formatCents(holding.getLastAmount()));
		// calcCommission is shown as the market value, and the floating profit below is that value
		// plus the realised amount minus the cost.
		form.append("\n　　市值：" + ValueCodec.formatCents(holding.calcCommission()));

		// 浮动盈亏=市值+已实现-成本
		form.append("\n浮动盈亏：" + ValueCodec.formatCents(holding.calcCommission() + holding.getRealizedAmount() - holding.getAmount()));

		form.append("\n购买日期：" + holding.getMarket().toString());
	}

	/**
	 * 显示确认对话框
	 *
	 * @param msgType short
	 */
	private static void showConfirm(short msgType) {
		// Stored first so that commandAction's confirm branch runs the action this dialog asks
		// about.
		itemCode = msgType;

		if (confirmCommand == null) {
			confirmCommand = new Command("确认", Command.OK, 1);
		}
		if (cancelCommand == null) {
			cancelCommand = new Command("取消", Command.CANCEL, 1);
		}

		// Codes with no message case leave an empty prompt. Several codes share one text: 1004,
		// 1014 and 1017 share one, and 1024 and 1039 share another.
		String msg = ""; // 验证信息
		switch (itemCode) {
			case 219: // 删除金融机构
				msg = "确认要删除金融机构吗？";
				break;
			case 220: // 删除备忘
				msg = "确认要删除备忘吗？";
				break;
			case 1004: // 注销账户
			case 1014: // 作废
			case 1017: // 注销
				msg = "确认要注销账户吗？";
				break;
			case 1006: // 删除账户
				msg = "确认要删除账户吗？";
				break;
			case 1019: // 信贷-删除
				msg = "确认要删除该项借贷吗？";
				break;
			case 1024: // 删除流水信息
			case 1039: // 删除流水明细
				msg = "确认要删除流水吗？";
				break;
			case 1029: // 保险-终止
				msg = "完成理赔/退保等事宜后才能终止,确认要终止吗？";
				break;
			case 1032: // 删除保险
				msg = "确认要删除保险吗？";
				break;
			case 1043: // 删除债券
				msg = "确认要删除改债券吗？";
				break;
			case 1045: // 删除出差
				msg = "确认要删除出差信息吗？";
				break;
			case 1051: // 删除基金
				msg = "确认要删除该基金吗？";
				break;
			case 1058: // 删除股票
				msg = "确认要删除该股票吗？";
				break;
			case 1063: // 注销投资帐户
				msg = "确认要注销投资帐户吗？";
				break;
			case 1065: // 删除投资帐户
				msg = "确认要删除投资帐户吗？";
				break;
			case 1067: // 删除梦想储蓄罐
				msg = "确认要删除梦想储蓄罐吗？";
				break;
			case 1069: // 删除转账
				msg = "确认要删除转帐流水吗？";
				break;
			case 1090: // 删除交易流水
				msg = "确认要删除交易流水吗？";
				break;
			case 1094: // 删除资产
				msg = "确认要删除该项资产吗？";
				break;
			case 1096: // 删除借贷流水
				msg = "确认要删除借贷流水吗？";
				break;
			case 1101: // 删除资产交易流水
				msg = "确认要删除交易流水吗？";
				break;
			default:
				break;
		}

		// The title, prompt and buttons are set here, and the listener is what runs the chosen
		// action.
		Alert alertDialog = new Alert("确认提示", msg, null, null);
		// FOREVER keeps the Alert up until the user picks confirm or cancel.
		alertDialog.setTimeout(Alert.FOREVER);

		alertDialog.addCommand(confirmCommand);
		alertDialog.addCommand(cancelCommand);
		// Listener calls from this Alert go to commandAction, where confirm and cancel are matched
		// by reference against the static command fields.
		alertDialog.setCommandListener(new ItemScreen());

		// The form is given as the next screen, although with a FOREVER timeout and a listener
		// set, the handlers decide where the display goes next.
		AppState.display.setCurrent(alertDialog, form);
	}
}
