/*
 * Fills one shared MIDP List with a page of records for whichever screen type is current, and
 * turns the commands chosen on that list into navigation, paging and reordering. buildScreen
 * attaches back/menu commands and dispatches on screenType to a show method that reads packed
 * index records through DatabaseBackup, passes over viewState[0] pages of
 * AppState.model.headerValue rows, appends one row per record below a non-record line at row 0,
 * and stores each record's id in rowIds, so list row n maps to rowIds[n-1]. commandAction reads
 * that mapping back into viewState and then calls ScreenNavigator, or rewrites an index record and
 * calls refreshList. All state is static: list, screenType, viewState, rowIds and lazily created
 * Command fields, which reset clears before a popped view is rebuilt.
 */
package finance.ui;

import finance.controller.ScreenNavigator;
import finance.ledger.Account;
import finance.ledger.AccountSummary;
import finance.ledger.AssetRecord;
import finance.ledger.AuditEntry;
import finance.ledger.BondAccount;
import finance.ledger.Budget;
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
import finance.ledger.MonthReport;
import finance.ledger.Report;
import finance.ledger.TradeRecord;
import finance.ledger.Transfer;
import finance.ledger.TripRecord;
import finance.ledger.YearReport;
import finance.state.AppState;
import finance.util.CalendarDate;
import finance.util.DatabaseBackup;
import finance.util.ValueCodec;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

/**
 * 列表界面：根据screenType构建相应的列表内容，并处理列表上的命令。
 * viewState[0]为当前页号（或当前科目类别），viewState[1]为选中行，viewState[3]为选中行的编号，viewState[5]为界面类型。
 * rowIds保存每一行对应的记录编号。
 */
public final class RecordListScreen implements CommandListener {
	private static Command spareCommand = null;
	/**
	 * The one list every screen type draws into; createList and createLoadingList replace it,
	 * reset nulls it, and commandAction reads its selected index to find the matching rowIds
	 * entry.
	 */
	public static List list = null;      //列表对象
	/**
	 * Chooses both the show method buildScreen runs and the branch commandAction takes for shared
	 * commands; after a back command it is restored from [5] of the popped state.
	 */
	public static short screenType = 1; //当前页面类型
	private static Command backCommand = null;  //返回
	private static Command menuCommand = null; //回菜单
	/**
	 * One field serves every screen, so its label (开户, 增加, 投保, 买入 and so on) comes from whichever
	 * show method creates it while it is null; commandAction picks its target from screenType, and
	 * reset must null it so the next screen can relabel it.
	 */
	private static Command createCommand = null; //增加、开户等
	/**
	 * Added only by screens that find settingsData[LicenseSettings.FLAG_SIX] equal to 0, so
	 * commandAction meets it only on those screens.
	 */
	private static Command linkCommand = null;  //登记已有
	/**
	 * Added only when viewState[0] is above 0; its handler decrements the page and puts the focus
	 * on the first data row.
	 */
	private static Command lastPageCmd = null; //上一页
	/**
	 * Non-null only after a show method found more matching entries past the current page; the
	 * down-move handlers test it to let the last visible row move onto the next page.
	 */
	private static Command nextPageCmd = null; //下一页
	/**
	 * Added only where the page holds enough rows to reorder; its handler works on the stored
	 * index order, not on the list, and then rebuilds.
	 */
	private static Command moveUpCommand = null; //上移
	private static Command moveDownCommand = null; //下移
	private static Command incomeCommand = null; //收入记账
	private static Command expenseCommand = null; //支出记账
	private static Command posExpenseCommand = null; //pos支出
	private static Command editCommand = null; //修改
	private static Command deleteCommand = null; //删除
	private static Command queryCommand = null; //查询流水
	private static Command subjectStatCommand = null; //科目统计
	private static Command monthCommand = null; //月报
	private static Command yearCommand = null; //年报
	private static Command detailCommand = null; //详细信息
	private static Command subjectFlowCommand = null; //科目流水
	private static Command flowCommand = null; //交易流水
	private static Command profitCommand = null; //盈亏记录
	private static Command recentCommand = null; //最新行情
	private static Command fundCommand = null; //资金业务
	private static Command assetFlowCommand = null; //资产交易流水
	private static Command tripSubjectCommand = null; //出差科目统计
	private static Command tripInfoCommand = null; //出差信息
	private static Command accountInfoCommand = null; //帐户信息
	private static Command transferToCommand = null; //转移到
	private static Command mergeToCommand = null; //合并到
	private static Command loanFlowCommand = null; //借贷流水
	/**
	 * Replaced as a whole by the array popped from AppState.viewStack on back, so code must read
	 * viewState afresh and never keep an older reference to it.
	 */
	public static short[] viewState = new short[6]; //浏览参数
	/**
	 * Entry k belongs to list row k+1 because row 0 carries a header or summary line. Some
	 * display-only rows get -1, which the select handler ignores; the bank account list stores
	 * byte offsets into its index instead of ids. Sixty-four slots bound how many rows one page
	 * may map.
	 */
	public static short[] rowIds = new short[64]; //每行的编号

	/**
	 * 建立相应界面的列表对象
	 */
	public static List createList(short type) {
		// Resets paging for a new screen type and returns an empty implicit list; buildScreen must
		// run afterwards to fill it and attach commands.
		screenType = type;
		short[] state = viewState;
		viewState[1] = 0;
		// state is the same array as viewState, so this clears the page number; the selection then
		// settles on row 1, the first row under the header.
		state[0] = 0;
		viewState[1] = 1;
		return list = new List("", List.IMPLICIT);
	}

	/**
	 * Drops the list, zeroes rowIds and nulls the cached commands so the next build creates them
	 * again; without this a lazily created command would keep the label and type chosen by the
	 * previous screen.
	 */
	public static void reset() {
		list = null;
		for (int i = 0; i < rowIds.length; i++) {
			rowIds[i] = 0;
		}
		createCommand = null;
		linkCommand = null;
		backCommand = null;
		menuCommand = null;
		lastPageCmd = null;
		nextPageCmd = null;
		moveUpCommand = null;
		moveDownCommand = null;
		incomeCommand = null;
		expenseCommand = null;
		posExpenseCommand = null;
		queryCommand = null;
		subjectStatCommand = null;
		subjectFlowCommand = null;
		editCommand = null;
		deleteCommand = null;
		monthCommand = null;
		yearCommand = null;
		detailCommand = null;
		assetFlowCommand = null;
		flowCommand = null;
		profitCommand = null;
		recentCommand = null;
		fundCommand = null;
		tripSubjectCommand = null;
		tripInfoCommand = null;
		accountInfoCommand = null;
		loanFlowCommand = null;
		transferToCommand = null;
		mergeToCommand = null;
	}

	//命令监听器
	public final void commandAction(Command command, Displayable displayable) {
		// Commands are matched by identity against the cached fields, which is why those fields
		// must hold the very objects that were added to the list.
		if (command == createCommand) { //点击了创建命令
			// The focused row is saved first; buildScreen restores focus from viewState[1] the
			// next time a list is built from this state.
			viewState[1] = (short) list.getSelectedIndex();
			switch (screenType) {
			case 3:
				ScreenNavigator.navigate((short) 3, (short) 2, (short) 8);
				return;
			case 4:
				ScreenNavigator.navigate((short) 3, (short) 2, (short) 10);
				return;
			case 5:
				ScreenNavigator.navigate((short) 3, (short) 2, (short) 40);
				return;
			case 6:
				ScreenNavigator.navigate((short) 3, (short) 2, (short) 12);
				return;
			case 7:
				ScreenNavigator.navigate((short) 3, (short) 2, (short) 15);
				return;
			case 16:
				// list.size() counts the header row, so fewer than 17 rows means at most 15
				// records exist and one more still fits under the 16-record limit the show methods
				// also use; otherwise an alert is shown and nothing opens.
				if (list.size() < 17) {
					ScreenNavigator.navigate((short) 3, (short) 2, (short) 206);
					return;
				}
				showAlert(" 记录数达到上限！");
				return;
			case 17:
				if (list.size() < 17) {
					ScreenNavigator.navigate((short) 3, (short) 2, (short) 209);
					return;
				}
				showAlert(" 记录数达到上限！");
				return;
			case 18:
				if (list.size() < 17) {
					ScreenNavigator.navigate((short) 3, (short) 2, (short) 212);
					return;
				}
				showAlert(" 记录数达到上限！");
				return;
			case 19:
				if (list.size() < 17) {
					ScreenNavigator.navigate((short) 3, (short) 2, (short) 215);
				} else {
					showAlert(" 记录数达到上限！");
				}
				return;
			case 21:
				ScreenNavigator.navigate((short) 3, (short) 2, (short) 218);
				return;
			case 23:
				ScreenNavigator.navigate((short) 3, (short) 2, (short) 13);
				return;
			case 24:
				ScreenNavigator.navigate((short) 3, (short) 2, (short) 21);
				return;
			case 25:
				ScreenNavigator.navigate((short) 3, (short) 2, (short) 23);
				return;
			case 26:
				ScreenNavigator.navigate((short) 3, (short) 2, (short) 25);
				return;
			case 28:
				ScreenNavigator.navigate((short) 3, (short) 2, (short) 16);
				break;
			case 39:
				ScreenNavigator.navigate((short) 3, (short) 2, (short) 29);
				return;
			case 40:
				ScreenNavigator.navigate((short) 3, (short) 2, (short) 30);
				return;
			case 41:
				ScreenNavigator.navigate((short) 3, (short) 2, (short) 32);
				return;
			case 42:
				ScreenNavigator.navigate((short) 3, (short) 2, (short) 33);
				return;
			case 47:
				ScreenNavigator.navigate((short) 3, (short) 2, (short) 37);
				return;
			default:
				break;
			}
			return;
		} else if (command == linkCommand) { //点击了登记已有命令
			viewState[1] = (short) list.getSelectedIndex();
			switch (screenType) {
			case 3:
				ScreenNavigator.navigate((short) 3, (short) 2, (short) 9);
				return;
			case 4:
				ScreenNavigator.navigate((short) 3, (short) 2, (short) 11);
				return;
			case 5:
				ScreenNavigator.navigate((short) 3, (short) 2, (short) 39);
				return;
			case 6:
				ScreenNavigator.navigate((short) 3, (short) 2, (short) 31);
				break;
			case 23:
				ScreenNavigator.navigate((short) 3, (short) 2, (short) 14);
				return;
			case 24:
				ScreenNavigator.navigate((short) 3, (short) 2, (short) 22);
				return;
			case 25:
				ScreenNavigator.navigate((short) 3, (short) 2, (short) 24);
				return;
			case 26:
				ScreenNavigator.navigate((short) 3, (short) 2, (short) 26);
				return;
			default:
				break;
			}
			return;
		} else if (command == editCommand) { //点击了编辑命令
			// Row 0 has no record, so editing needs a row above 0; the record id for row n is
			// rowIds[n-1], stored in viewState[3] for the form that opens next.
			if (list.getSelectedIndex() > 0) {
				viewState[1] = (short) list.getSelectedIndex();
				viewState[3] = rowIds[viewState[1] - 1];
				switch (screenType) {
				case 16:
					ScreenNavigator.navigate((short) 3, (short) 2, (short) 207);
					return;
				case 17:
					ScreenNavigator.navigate((short) 3, (short) 2, (short) 210);
					return;
				case 18:
					// On the investment type screen rowIds holds the slot number; slots below 4
					// are refused here for editing and again below for deletion.
					if (rowIds[viewState[1] - 1] < 4) {
						showAlert(" 系统内置，不能修改!");
						return;
					}
					ScreenNavigator.navigate((short) 3, (short) 2, (short) 213);
					return;
				case 19:
					ScreenNavigator.navigate((short) 3, (short) 2, (short) 216);
					break;
				case 20:
					ScreenNavigator.navigate((short) 3, (short) 2, (short) 221);
					return;
				default:
					break;
				}
				return;
			}
		} else if (command == deleteCommand) { //点击了删除命令
			if (list.getSelectedIndex() > 0) {
				viewState[1] = (short) list.getSelectedIndex();
				viewState[3] = rowIds[viewState[1] - 1];
				switch (screenType) {
				case 16: {
					short code;
					boolean flag;
					// flag ends true only when deletion may go ahead. System codes are refused
					// outright. For codes 3 to 18 the loop searches index 1 positions 3 to 18 for
					// an entry whose low byte equals the code; a missing code, or a found entry
					// whose high byte is 1, is refused. Codes outside 3 to 18 pass. Example: code
					// 5 stored at position 7 as bytes {1,5} is refused.
					if (CbcCipher.isSystemCode((short) (code = viewState[3]))) {
						flag = false;
					} else {
						// 类别科目下若还有子科目则不能删除
						byte[] index = DatabaseBackup.getRecordFromStore("index", 1);
						if (code >= 3 && code < 19) {
							int i;
							for (i = 3; i < 19 && index[(i << 1) - 1] != code; i++) {
							}
							if (i == 19) {
								flag = false;
							} else if (code < 19 && code >= 3 && index[(i - 1) << 1] == 1) {
								flag = false;
							} else {
								flag = true;
							}
						} else {
							flag = true;
						}
					}
					if (!flag) {
						showAlert("  存在子科目不能删除!");
						return;
					}
					ScreenNavigator.navigate((short) 3, (short) 2, (short) 208);
					return;
				}
				case 17:
					ScreenNavigator.navigate((short) 3, (short) 2, (short) 211);
					return;
				case 18:
					if (rowIds[viewState[1] - 1] < 4) {
						showAlert(" 系统内置，不能删除!");
						return;
					}
					ScreenNavigator.navigate((short) 3, (short) 2, (short) 214);
					return;
				case 19:
					// Two rows mean the header plus a single trip subject, so the last remaining
					// subject cannot be deleted.
					if (list.size() == 2) {
						showAlert(" 至少保留一个科目！");
						return;
					}
					ScreenNavigator.navigate((short) 3, (short) 2, (short) 217);
					break;
				case 39:
					ScreenNavigator.navigate((short) 3, (short) 2, (short) 42);
					return;
				case 42:
					ScreenNavigator.navigate((short) 3, (short) 2, (short) 34);
					return;
				default:
					break;
				}
				return;
			}
		} else if (command == backCommand) { //返回上一个界面
			// With nothing stacked there is no earlier list to return to, so the screen is closed
			// instead.
			if (AppState.viewStack.size() <= 0) {
				ScreenNavigator.closeScreen((short) 3, (short) 1);
				return;
			}
			switch (screenType) {
			case 43: {
				// reset runs before the pop so the rebuilt screen creates its commands afresh; the
				// popped array becomes viewState, bringing back its page, focus and record id, and
				// its [5] names the screen type to draw.
				reset();
				viewState = (short[]) AppState.viewStack.pop();
				screenType = viewState[5];
				System.out.println("viewstatck.size=" + AppState.viewStack.size());
				// Leaving the transfer list (screen 43) shows an ItemScreen form built with 2
				// rather than rebuilding a list.
				ItemScreen.createForm((short) 2);
				ItemScreen.display();
				break;
			}
			default: {
				reset();
				viewState = (short[]) AppState.viewStack.pop();
				screenType = viewState[5];
				refreshList();
				System.out.println("viewstatck.size=" + AppState.viewStack.size());
				break;
			}
			}
		} else if (command == menuCommand) { //返回菜单
			// Clearing choiceIds discards stored query parameters and cached summary totals, and
			// clearing the stack makes the next list start with no back command.
			FormController.choiceIds.removeAllElements();
			AppState.viewStack.removeAllElements();
			ScreenNavigator.closeScreen((short) 3, (short) 1);
			return;
		} else if (command == List.SELECT_COMMAND) {
			// Row 0 is a header and carries no record, so selecting it does nothing.
			if (list.getSelectedIndex() != 0) { //第0行为标题行
				viewState[1] = (short) list.getSelectedIndex();
				viewState[3] = rowIds[viewState[1] - 1];
				// Negative ids mark display-only rows, such as the stock account summary lines and
				// the report separators, so selecting them opens nothing.
				if (viewState[3] >= 0) {
					switch (screenType) {
					case 1:
					case 8:
					case 49:
						ScreenNavigator.navigate((short) 3, (short) 5, (short) 1);
						return;
					case 2:
					case 9:
					case 14:
					case 15:
					case 40:
						// Drilling down works only on rows with a positive id and only while
						// viewState[0] is 0 (the root totals) or 2 (expenses); the report methods
						// take their category from [3] of the top stacked view, which is how the
						// chosen subject or a 10001 to 10003 sub-report id is carried into the
						// rebuilt screen.
						if (rowIds[list.getSelectedIndex() - 1] > 0 && (viewState[0] == 2 || viewState[0] == 0)) {
							ScreenNavigator.pushView(screenType);
							return;
						}
						break;
					case 3:
						ScreenNavigator.navigate((short) 3, (short) 5, (short) 2);
						return;
					case 4:
						ScreenNavigator.navigate((short) 3, (short) 5, (short) 4);
						return;
					case 5:
						ScreenNavigator.navigate((short) 3, (short) 5, (short) 21);
						return;
					case 6: { //按投资账户类型打开相应列表
						InvestAccount account;
						// Investment accounts open a list by account type: types 0 to 3 push
						// screens 23 to 26, which buildScreen draws as the insurance, bond, fund
						// and stock lists; any other type goes straight to the same form as the
						// account-info command.
						switch ((account = new InvestAccount(viewState[3])).getAccountType()) {
						case 0:
							ScreenNavigator.pushView((short) 23);
							break;
						case 1:
							ScreenNavigator.pushView((short) 24);
							break;
						case 2:
							ScreenNavigator.pushView((short) 25);
							break;
						case 3:
							ScreenNavigator.pushView((short) 26);
							break;
						default:
							ScreenNavigator.navigate((short) 3, (short) 5, (short) 14);
							return;
						}
						break;
					}
					case 7:
						ScreenNavigator.pushView((short) 28);
						return;
					case 12:
						ScreenNavigator.pushView((short) 14);
						return;
					case 13:
						ScreenNavigator.pushView((short) 15);
						return;
					case 16:
						// Subject dictionary rows drill into a category only from the root list or
						// the expense list, the same rule as on the report screens.
						if (rowIds[list.getSelectedIndex() - 1] > 0 && (viewState[0] == 2 || viewState[0] == 0)) {
							ScreenNavigator.pushView(screenType);
						}
						break;
					case 21:
						ScreenNavigator.navigate((short) 3, (short) 5, (short) 3);
						return;
					case 23:
						ScreenNavigator.navigate((short) 3, (short) 5, (short) 6);
						return;
					case 24:
						ScreenNavigator.navigate((short) 3, (short) 5, (short) 7);
						return;
					case 25:
						ScreenNavigator.navigate((short) 3, (short) 5, (short) 8);
						return;
					case 26:
						ScreenNavigator.navigate((short) 3, (short) 5, (short) 9);
						return;
					case 28:
						ScreenNavigator.navigate((short) 3, (short) 5, (short) 16);
						return;
					case 30:
					case 31:
					case 32:
					case 33:
						ScreenNavigator.navigate((short) 3, (short) 5, (short) 17);
						return;
					case 36:
					case 37:
					case 38:
						ScreenNavigator.navigate((short) 3, (short) 5, (short) 18);
						return;
					case 39:
						ScreenNavigator.pushView((short) 40);
						return;
					case 41:
						ScreenNavigator.pushView((short) 42);
						return;
					case 43:
						ScreenNavigator.navigate((short) 3, (short) 5, (short) 5);
						return;
					case 47:
						ScreenNavigator.navigate((short) 3, (short) 5, (short) 20);
						return;
					case 48:
						ScreenNavigator.navigate((short) 3, (short) 5, (short) 22);
						return;
					case 50:
						ScreenNavigator.navigate((short) 3, (short) 5, (short) 23);
						return;
					default:
						break;
					}
				}
			}
			return;
		} else if (command == incomeCommand) { //收入记账
			ScreenNavigator.navigate((short) 3, (short) 2, (short) 2);
			return;
		} else if (command == expenseCommand) { //支出记账
			ScreenNavigator.navigate((short) 3, (short) 2, (short) 1);
			return;
		} else if (command == posExpenseCommand) { //pos支出
			ScreenNavigator.navigate((short) 3, (short) 2, (short) 3);
			return;
		} else if (command == queryCommand) { //查询流水
			ScreenNavigator.navigate((short) 3, (short) 2, (short) 4);
			return;
		} else if (command == subjectStatCommand) { //科目统计
			ScreenNavigator.navigate((short) 3, (short) 2, (short) 5);
			return;
		} else if (command == subjectFlowCommand) { //科目流水
			// Subject flow needs a real subject row; screen 49 then reads the subject code and
			// period type from [3] and [5] of the top stacked view.
			if (list.getSelectedIndex() > 0 && rowIds[list.getSelectedIndex() - 1] > 0) {
				ScreenNavigator.pushView((short) 49);
				return;
			}
		} else if (command == tripSubjectCommand) {
			ScreenNavigator.pushView((short) 29);
			return;
		} else if (command == tripInfoCommand) {
			ScreenNavigator.navigate((short) 3, (short) 5, (short) 15);
			return;
		} else if (command == assetFlowCommand) {
			ScreenNavigator.pushView((short) 50);
			return;
		} else if (command == flowCommand) {
			// Each investment list pushes its own trade flow screen, 30 to 33, and showTrades
			// derives the account id from that screen type.
			if (screenType == 23) {
				ScreenNavigator.pushView((short) 30);
				return;
			}
			if (screenType == 24) {
				ScreenNavigator.pushView((short) 31);
				return;
			}
			if (screenType == 25) {
				ScreenNavigator.pushView((short) 32);
				return;
			}
			if (screenType == 26) {
				ScreenNavigator.pushView((short) 33);
				return;
			}
		} else if (command == transferToCommand) {
			if (list.getSelectedIndex() > 0) {
				viewState[1] = (short) list.getSelectedIndex();
				viewState[3] = rowIds[viewState[1] - 1];
				ScreenNavigator.navigate((short) 3, (short) 2, (short) 41);
				return;
			}
		} else if (command == mergeToCommand) {
			if (list.getSelectedIndex() > 0) {
				viewState[1] = (short) list.getSelectedIndex();
				viewState[3] = rowIds[viewState[1] - 1];
				ScreenNavigator.navigate((short) 3, (short) 2, (short) 43);
				return;
			}
		} else if (command == loanFlowCommand) {
			ScreenNavigator.pushView((short) 48);
			return;
		} else if (command == accountInfoCommand) {
			ScreenNavigator.navigate((short) 3, (short) 5, (short) 14);
			return;
		} else if (command == fundCommand) {
			ScreenNavigator.navigate((short) 3, (short) 2, (short) 27);
			return;
		} else if (command == recentCommand) {
			ScreenNavigator.navigate((short) 3, (short) 2, (short) 36);
			return;
		} else if (command == profitCommand) {
			// The insurance list (screen 23) has no profit list; bonds, funds and stocks push
			// screens 36, 37 and 38.
			if (screenType == 24) {
				ScreenNavigator.pushView((short) 36);
				return;
			}
			if (screenType == 25) {
				ScreenNavigator.pushView((short) 37);
				return;
			}
			if (screenType == 26) {
				ScreenNavigator.pushView((short) 38);
				return;
			}
		} else if (command == null) {
			ScreenNavigator.navigate((short) 3, (short) 2, (short) 229);
			return;
		} else if (command == yearCommand) {
			// The year and month report lists are opened with an empty view stack.
			AppState.viewStack.removeAllElements();
			ScreenNavigator.navigate((short) 3, (short) 3, (short) 12);
			return;
		} else if (command == monthCommand) {
			AppState.viewStack.removeAllElements();
			ScreenNavigator.navigate((short) 3, (short) 3, (short) 13);
			return;
		} else if (command == detailCommand) {
			ScreenNavigator.navigate((short) 3, (short) 5, (short) 19);
			return;
		} else if (command == nextPageCmd) { //下一页动作
			// Changing page puts the focus on the first data row; refreshList then rebuilds from
			// the new viewState.
			viewState[0]++;
			viewState[1] = 1;
			refreshList();
			return;
		} else if (command == lastPageCmd) { //上一页动作
			viewState[0]--;
			viewState[1] = 1;
			refreshList();
			return;
		} else if (command == moveUpCommand) { //上移动作
			if (list.getSelectedIndex() > 0) {
				switch (screenType) {
				case 3: { //银行账户上移
					// The first row of the first page has nothing above it to swap with.
					if (list.getSelectedIndex() == 1 && viewState[0] == 0) {
						return;
					}
					// Here rowIds holds the byte offset of the account's 3-byte entry in index
					// record 11, so the entry above starts three bytes earlier. The upper entry's
					// type byte and 2-byte id are saved, the current entry is copied up and the
					// saved one written down. Example: offset 6 swaps bytes 3..5 with bytes 6..8.
					// Offset 0 fails the id > 0 test and nothing moves.
					short id = rowIds[list.getSelectedIndex() - 1];
					byte[] index = DatabaseBackup.getRecordFromStore("index", 11);
					if (id > 0) {
						byte b1 = index[id - 3];
						short b2 = (short) ValueCodec.readLong(index, id - 2, 2);
						index[id - 3] = index[id];
						index[id - 2] = index[id + 1];
						index[id - 1] = index[id + 2];
						index[id] = b1;
						ValueCodec.writeShortAt(b2, index, id + 1);
						DatabaseBackup.setRecordInStore("index", 11, index);
						// When the moved row was first on its page, the record now sits at the
						// bottom of the previous page, so the page goes back and focus goes to row
						// headerValue.
						if (list.getSelectedIndex() == 1) {
							viewState[0]--;
							viewState[1] = (short) AppState.model.headerValue;
						} else {
							viewState[1] = (short) (list.getSelectedIndex() - 1);
						}
						refreshList();
					}
					return;
				}
				case 6:
					moveInvestAccountUp();
					break;
				case 16:
					moveSubjectUp();
					return;
				case 21:
					moveInstitutionUp();
					return;
				default:
					break;
				}
				return;
			}
		} else if (command == moveDownCommand && list.getSelectedIndex() > 0) { //下移动作
			switch (screenType) {
			case 3: //银行账户下移
				// The last visible row may move only when a next page exists; the id + 3 < length
				// test below also demands a following entry.
				if (list.getSelectedIndex() != list.size() - 1 || nextPageCmd != null) {
					short id = rowIds[list.getSelectedIndex() - 1];
					byte[] index = DatabaseBackup.getRecordFromStore("index", 11);
					if (id + 3 < index.length) {
						byte b1 = index[id + 3];
						short b2 = (short) ValueCodec.readLong(index, id + 4, 2);
						index[id + 3] = index[id];
						index[id + 4] = index[id + 1];
						index[id + 5] = index[id + 2];
						index[id] = b1;
						ValueCodec.writeShortAt(b2, index, id + 1);
						DatabaseBackup.setRecordInStore("index", 11, index);
						// Moving the last row pushes the record onto the next page, where it
						// becomes row 1.
						if (list.getSelectedIndex() == list.size() - 1) {
							viewState[0]++;
							viewState[1] = 1;
						} else {
							viewState[1] = (short) (list.getSelectedIndex() + 1);
						}
						refreshList();
					}
				}
				return;
			case 6:
				moveInvestAccountDown();
				break;
			case 16:
				moveSubjectDown();
				return;
			case 21:
				moveInstitutionDown();
				return;
			default:
				break;
			}
		}
	}

	//创建对象
	static void buildScreen() {
		// A zero in settingsData[LicenseSettings.VALUE_TEN] shows the site name as a scrolling
		// ticker.
		if (AppState.model.settingsData[LicenseSettings.VALUE_TEN] == 0) {
			list.setTicker(new Ticker(AppState.getSiteName()));
		}
		// The class has no instance fields and the listener works only on static state, so each
		// build can attach a new instance.
		list.setCommandListener(new RecordListScreen());
		// Stack depth decides navigation: two or more stacked views give both back and menu, one
		// gives back only, and none gives only menu, which then takes the CANCEL slot.
		if (AppState.viewStack.size() > 1) {
			backCommand = new Command("返回", Command.CANCEL, 3); //返回界面
			list.addCommand(backCommand);
			menuCommand = new Command("回菜单", Command.OK, 4); //回菜单
			list.addCommand(menuCommand);
		} else if (AppState.viewStack.size() == 1) {
			backCommand = new Command("返回", Command.CANCEL, 3); //返回界面
			list.addCommand(backCommand);
		} else {
			menuCommand = new Command("回菜单", Command.CANCEL, 3);
			list.addCommand(menuCommand);
		}
		/** 根据不同界面绘制内容 */
		switch (screenType) {
		case 1:
			showEntries();
			break;
		case 2:
		case 14:
		case 15:
			showReport();
			break;
		case 3:
			showBankAccounts();
			break;
		case 4:
			showLoans();
			break;
		case 5:
			showAssets();
			break;
		case 6:
			showInvestAccounts();
			break;
		case 7:
			showTripList();
			break;
		case 8:
			showQueryResult();
			break;
		case 9:
			showSubjectSummary();
			break;
		case 11:
			showBalanceSheet();
			break;
		case 12:
			showYearReports();
			break;
		case 13:
			showMonthReports();
			break;
		case 16:
			showSubjects();
			break;
		case 17:
			showExpenseMonitor();
			break;
		case 18:
			showInvestTypes();
			break;
		case 19:
			showTripSubjects();
			break;
		case 20:
			showRates();
			break;
		case 21:
			showInstitutions();
			break;
		case 23:
			showInsurances();
			break;
		case 24:
			showBonds();
			break;
		case 25:
			showFunds();
			break;
		case 26:
			showStocks();
			break;
		case 28:
			showTripFlow();
			break;
		case 29:
			showTripReport();
			break;
		case 30:
		case 31:
		case 32:
		case 33:
			showTrades();
			break;
		case 36:
		case 37:
		case 38:
			showProfits();
			break;
		case 39:
			showBudgets();
			break;
		case 40:
			showBudgetReport();
			break;
		case 41:
			showDreams();
			break;
		case 42:
			showDreamDeposits();
			break;
		case 43:
			showTransfers();
			break;
		case 45:
			showAssetDetails();
			break;
		case 46:
			showLiabilityDetails();
			break;
		case 47:
			showMemos();
			break;
		case 48:
			showLoanFlow();
			break;
		case 49:
			showSubjectFlow();
			break;
		case 50:
			showAssetFlow();
			break;
		default:
			list.append("没有实现", null);
			break;
		}
		/** 重新设置当前行坐标 */
		viewState[1] = (short) (viewState[1] >= list.size() ? list.size() - 1 : (int) viewState[1]);
		list.setSelectedIndex(viewState[1], true);
	}

	/**
	 * Starts a ShowMenuThread and returns at once.
	 */
	public static void buildInBackground() {
		new ShowMenuThread().start();
	}

	/**
	 * Starts a ShowListThread and returns at once; commandAction calls it after changing viewState
	 * or an index record, so those changes must be made before the call.
	 */
	public static void refreshList() {
		new ShowListThread().start();
	}

	/**
	 * The new empty list is returned immediately, so the caller can show it while the
	 * RefreshMenuThread runs.
	 */
	public static Displayable createLoadingList() {
		list = new List("", List.IMPLICIT);
		new RefreshMenuThread().start();
		return list;
	}

	/**
	 * Index record 31 holds 2-byte entries whose first byte is the trip id; the second byte is
	 * tested for 0 by the liability list. The create command is added before the null check so a
	 * trip can be started when none exist yet.
	 */
	private static void showTripList() {
		list.setTitle("出差记账");
		list.append(TripRecord.columnHeader, null);
		byte[] index = DatabaseBackup.getRecordFromStore("index", 31);
		if (createCommand == null)
			createCommand = new Command("出差", Command.OK, 5);
		list.addCommand(createCommand);
		if (index == null)
			return;
		// The shift binds after the multiplication, so the byte offset is page × headerValue × 2;
		// example: page 2 with 8 rows per page starts at byte 32.
		int i = viewState[0] * AppState.model.headerValue << 1;
		TripRecord trip = new TripRecord();
		int k = 0;
		int count = 0;
		for (; count < AppState.model.headerValue && i < index.length; i += 2, count++) {
			trip.load((short) index[i]);
			rowIds[k++] = (short) index[i];
			list.append(trip.toString(), null);
		}
		if (viewState[0] > 0) {
			if (lastPageCmd == null)
				lastPageCmd = new Command("上一页", Command.OK, 5);
			list.addCommand(lastPageCmd);
		}
		// Any bytes left after the page mean another page exists.
		if (i < index.length) {
			if (nextPageCmd == null)
				nextPageCmd = new Command("下一页", Command.OK, 5);
			list.addCommand(nextPageCmd);
		}
	}

	private static void showTripReport() {
		list.setTitle("出差报表");
		list.append("  科目  发生金额", null);
		// The trip is [3] of the bottom stacked view. Fields 1 to 3, 4 to 19 and 20 to 35 form
		// three groups; only fields above zero are listed, and each of the last two groups prints
		// its heading once, just before its first listed field.
		TripRecord trip = new TripRecord(((short[]) AppState.viewStack.elementAt(0))[3]);
		for (int i = 1; i < 4; i++) {
			int value;
			if ((value = trip.getField(i)) > 0) {
				list.append("  " + CbcCipher.getTypeName(i) + " " + ValueCodec.formatCents(value), null);
			}
		}
		boolean expenseShown = false;
		for (int i = 4; i < 20; i++) {
			int value;
			if ((value = trip.getField(i)) > 0) {
				if (!expenseShown) {
					list.append("------<   支出   >--------", null);
					expenseShown = true;
				}
				list.append("  " + CbcCipher.getTypeName(i) + " " + ValueCodec.formatCents(value), null);
			}
		}
		boolean incomeShown = false;
		for (int i = 20; i < 36; i++) {
			int value;
			if ((value = trip.getField(i)) > 0) {
				if (!incomeShown) {
					list.append("------<   收入   >--------", null);
					incomeShown = true;
				}
				list.append("  " + CbcCipher.getTypeName(i) + " " + ValueCodec.formatCents(value), null);
			}
		}
		// More than one row means at least one field was listed, so a separator goes before the
		// balance, which is field 0 and is printed even when zero.
		if (list.size() > 1) {
			list.append("--------------------", null);
		}
		list.append("结余：" + ValueCodec.formatCents(trip.getField(0)), null);
	}

	private static void showTripFlow() {
		list.setTitle("出差流水");
		list.append(LedgerEntry.COLUMN_TITLE, null);
		// A missing /smile.png leaves the icon null and rows are then drawn without it.
		Image smile = null;
		try {
			smile = Image.createImage("/smile.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		TripRecord trip;
		// Entries can be added only while the trip's status is 0.
		if ((trip = new TripRecord(((short[]) AppState.viewStack.elementAt(0))[3])).getStatus() == 0) {
			if (createCommand == null)
				createCommand = new Command("出差记账", Command.OK, 5);
			list.addCommand(createCommand);
		}
		if (tripSubjectCommand == null)
			tripSubjectCommand = new Command("科目统计", Command.OK, 5);
		list.addCommand(tripSubjectCommand);
		if (tripInfoCommand == null)
			tripInfoCommand = new Command("出差信息", Command.OK, 5);
		list.addCommand(tripInfoCommand);
		// Index record 33 holds 6-byte entries: byte 0 is the trip id and bytes 4..5 the entry
		// record id. Entries of other trips are interleaved, so paging counts matches rather than
		// bytes.
		byte[] index;
		if ((index = DatabaseBackup.getRecordFromStore("index", 33)) == null)
			return;
		int i = 0;
		// The skip loop counts matching entries until all earlier pages are passed; i then points
		// just past the last skipped match.
		int skipped = 0;
		// 跳过前面各页的记录
		for (; i < index.length && skipped < viewState[0] * AppState.model.headerValue; i += 6) {
			if (index[i] == trip.getRecordId()) {
				skipped++;
			}
		}
		LedgerEntry entry = new LedgerEntry((byte) trip.getRecordId());
		int k = 0;
		// k advances only on matches, while i walks every entry until the page is full or the
		// index ends.
		for (; k < AppState.model.headerValue && i < index.length; i += 6) {
			if (index[i] == trip.getRecordId()) {
				entry.loadRecord((short) ValueCodec.readLong(index, i + 4, 2));
				rowIds[k++] = entry.getRecordId();
				if (entry.isCredit()) {
					list.append(entry.toString(), smile);
				} else {
					list.append(entry.toString(), null);
				}
			}
		}
		if (viewState[0] > 0) {
			if (lastPageCmd == null)
				lastPageCmd = new Command("上一页", Command.OK, 5);
			list.addCommand(lastPageCmd);
		}
		// Looks for one more match past the page; finding it is the only case that adds the
		// next-page command.
		for (; i < index.length; i += 6) {
			if (index[i] == trip.getRecordId()) {
				if (nextPageCmd == null)
					nextPageCmd = new Command("下一页", Command.OK, 5);
				list.addCommand(nextPageCmd);
				return;
			}
		}
	}

	private static void showInstitutions() {
		list.setTitle("金融机构");
		list.append(FinancialInstitution.bankHeaderLabels, null);
		byte[] index;
		if ((index = DatabaseBackup.getRecordFromStore("index", 4)) == null)
			return;
		// Index record 4 holds 2-byte entries whose second byte is the bank id; i counts entries,
		// not bytes, so the page starts at entry page × headerValue.
		int i = viewState[0] * AppState.model.headerValue;
		FinancialInstitution institution = new FinancialInstitution();
		int k = 0;
		int count = 0;
		for (; count < AppState.model.headerValue && i < index.length / 2; i++, count++) {
			institution.load(index[(i << 1) + 1]);
			rowIds[k++] = (short) institution.getBankId();
			list.append(institution.toString(), null);
		}
		if (createCommand == null)
			createCommand = new Command("增加", Command.OK, 5);
		list.addCommand(createCommand);
		// Reordering needs at least two rows on the page.
		if (k > 1) {
			if (moveUpCommand == null)
				moveUpCommand = new Command("上移", Command.OK, 5);
			list.addCommand(moveUpCommand);
			if (moveDownCommand == null)
				moveDownCommand = new Command("下移", Command.OK, 5);
			list.addCommand(moveDownCommand);
		}
		if (viewState[0] > 0) {
			if (lastPageCmd == null)
				lastPageCmd = new Command("上一页", Command.OK, 5);
			list.addCommand(lastPageCmd);
		}
		if (i < index.length / 2) {
			if (nextPageCmd == null)
				nextPageCmd = new Command("下一页", Command.OK, 5);
			list.addCommand(nextPageCmd);
		}
	}

	private static void showRates() {
		list.setTitle("利率字典");
		list.append("  储种   利率(%)", null);
		byte[] value;
		// A rate record shorter than 44 bytes is widened: readRecord fills a 44-byte buffer from
		// the store, 10 is written into the last four bytes as the stock stamp duty, and the
		// result is saved, so later builds skip this step.
		if ((value = DatabaseBackup.getRecordFromStore("km", 5)).length < 44) { // 获取利率表
			value = new byte[44];
			DatabaseBackup.readRecord("km", 5, value, 0);
			// 最后4个字节为股票印花税
			ValueCodec.writeInt(10, value, 40);
			DatabaseBackup.setRecordInStore("km", 5, value);
		}
		int k = 0;
		// One row per 4-byte rate except the last slot; with 44 bytes that is ten rows with ids 1
		// to 10, and rate i is read at byte i × 4, so i = 3 reads bytes 12..15 and gets id 4.
		for (int i = 0; i < (value.length / 4) - 1; i++) {
			list.append("  " + Account.typeNames[i + 1] + "   "
					+ ValueCodec.formatCents(ValueCodec.readLong(value, i << 2, 4)), null);
			rowIds[k++] = (short) (i + 1);
		}
		list.append("  股票印花税 " + ValueCodec.formatCents(ValueCodec.readLong(value, 40, 4)), null);
		// The stamp duty row, read from offset 40, gets id 11.
		rowIds[k] = 11;
		if (editCommand == null)
			editCommand = new Command("修改", Command.OK, 5);
		list.addCommand(editCommand);
	}

	/**
	 * Index record 3 holds one flag byte per slot, 1 meaning in use, and km record 4 a 12-byte
	 * name per slot. Slots before 16 are expenses and later ones incomes; the 支出 or 收入 label is
	 * printed only on the first listed row of its group, later rows get padding. Row id is slot +
	 * 4.
	 */
	private static void showTripSubjects() {
		list.setTitle("出差科目");
		list.append("  出差科目", null);
		int k = 0;
		byte[] index = DatabaseBackup.getRecordFromStore("index", 3);
		byte[] km = DatabaseBackup.getRecordFromStore("km", 4);
		boolean flag = true;
		String flg = " 支出  ";
		for (int i = 0; i < index.length; i++) {
			// Entering the income group re-arms the label for its first row.
			if (i == 16) {
				flag = true;
				flg = " 收入  ";
			}
			if (index[i] == 1) {
				list.append(flg + ValueCodec.readStringLength(km, i * 12, 12), null);
				rowIds[k++] = (short) (i + 4);
				if (flag) {
					flag = false;
					flg = "          ";
				}
			}
		}
		// Sixteen subjects is the limit, matching the row check in commandAction.
		if (k < 16) {
			if (createCommand == null)
				createCommand = new Command("增加", Command.OK, 5);
			list.addCommand(createCommand);
		}
		if (k > 0) {
			if (editCommand == null)
				editCommand = new Command("修改", Command.OK, 5);
			list.addCommand(editCommand);
			if (deleteCommand == null)
				deleteCommand = new Command("删除", Command.OK, 5);
			list.addCommand(deleteCommand);
		}
	}

	/**
	 * Index record 2 flags which slots are in use and km record 3 holds their 12-byte names; the
	 * row id is the slot number, and commandAction refuses edits and deletes for slots below 4.
	 */
	private static void showInvestTypes() {
		list.setTitle("投资品种");
		list.append("  投资品种名称", null);
		int k = 0;
		byte[] index = DatabaseBackup.getRecordFromStore("index", 2);
		byte[] names = DatabaseBackup.getRecordFromStore("km", 3);
		for (int i = 0; i < index.length; i++) {
			if (index[i] == 1) {
				list.append("  " + ValueCodec.readStringLength(names, i * 12, 12), null);
				rowIds[k++] = (short) i;
			}
		}
		if (k < 16) {
			if (createCommand == null)
				createCommand = new Command("增加", Command.OK, 5);
			list.addCommand(createCommand);
		}
		if (k > 0) {
			if (editCommand == null)
				editCommand = new Command("修改", Command.OK, 5);
			list.addCommand(editCommand);
			if (deleteCommand == null)
				deleteCommand = new Command("删除", Command.OK, 5);
			list.addCommand(deleteCommand);
		}
	}

	/**
	 * Index record 6 holds a 2-byte subject code per slot and km record 2 a 4-byte limit at slot ×
	 * 4. A code of 0 is rewritten to -1, so empty slots read as -1 after the first build; the
	 * record is written back on each build.
	 */
	private static void showExpenseMonitor() {
		list.setTitle("  支出监控");
		list.append("  科目  计划限额", null);
		int k = 0;
		byte[] index = DatabaseBackup.getRecordFromStore("index", 6);
		byte[] limits = DatabaseBackup.getRecordFromStore("km", 2);
		for (int i = 0; i < index.length / 2; i++) {
			short subjectId;
			if ((subjectId = (short) ValueCodec.readLong(index, i << 1, 2)) == 0) {
				// 空位标记为-1
				ValueCodec.writeShortAt((short) -1, index, i << 1);
			} else if (subjectId != -1) {
				list.append("  " + CbcCipher.getMainName(subjectId) + "  "
						+ ValueCodec.formatCents(ValueCodec.readLong(limits, i << 2, 4)), null);
				// Row id is the slot, not the subject code, so edit and delete act on the slot
				// position.
				rowIds[k++] = (short) i;
			}
		}
		DatabaseBackup.setRecordInStore("index", 6, index);
		if (k < 16) {
			if (createCommand == null)
				createCommand = new Command("增加", Command.OK, 5);
			list.addCommand(createCommand);
		}
		if (k > 0) {
			if (editCommand == null)
				editCommand = new Command("修改", Command.OK, 5);
			list.addCommand(editCommand);
			if (deleteCommand == null)
				deleteCommand = new Command("删除", Command.OK, 5);
			list.addCommand(deleteCommand);
		}
	}

	/**
	 * Index record 1 stores 2-byte subject entries by 1-based position p at byte (p − 1) × 2, and
	 * km record 1 holds 12-byte names at (code − 1) × 12. The category shown is [3] of the top
	 * stacked view, or 0 when the stack is empty.
	 */
	private static void showSubjects() {
		list.setTitle("  科目字典");
		list.append("科目名称", null);
		int k = 0;
		byte[] index = DatabaseBackup.getRecordFromStore("index", 1);
		byte[] nak = DatabaseBackup.getRecordFromStore("km", 1);
		if (AppState.viewStack.size() > 0) {
			viewState[0] = ((short[]) AppState.viewStack.elementAt(AppState.viewStack.size() - 1))[3];
		} else {
			viewState[0] = 0;
		}
		// Category 0 is the root list: positions 1 and 2, listed without a negative check.
		if (viewState[0] == 0) {
			for (int i = 0; i < 2; i++) {
				short d = (short) ValueCodec.readLong(index, i << 1, 2);
				list.append(ValueCodec.readStringLength(nak, (d - 1) * 12, 12), null);
				rowIds[k++] = d;
			}
		} else if (viewState[0] == 2) { // 支出
			// Expense categories are read from positions 3 to 17; the code is the entry value
			// modulo 256, and negative entries are empty slots that are skipped.
			for (int i = 3; i < 18; i++) {
				short d;
				if ((d = (short) ValueCodec.readLong(index, (i - 1) << 1, 2)) >= 0) {
					short m = (short) (d % 256);
					list.append(ValueCodec.readStringLength(nak, (m - 1) * 12, 12), null);
					rowIds[k++] = m;
				}
			}
		} else if (viewState[0] == 1) { // 收入
			// Any exception while reading income positions is printed, and the rows read before it
			// stay.
			try {
				for (int i = 275; i <= 290; i++) {
					short d;
					if ((d = (short) ValueCodec.readLong(index, (i - 1) << 1, 2)) >= 0) {
						list.append(ValueCodec.readStringLength(nak, (d - 1) * 12, 12), null);
						rowIds[k++] = d;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Any other category c owns 16 positions starting at 19 + (c − 3) × 16; example:
			// category 5 reads positions 51 to 66.
			for (int i = 19 + ((viewState[0] - 3) << 4); i < 19 + ((viewState[0] - 3 + 1) << 4); i++) {
				short m;
				if ((m = (short) ValueCodec.readLong(index, (i - 1) << 1, 2)) >= 0) {
					list.append(ValueCodec.readStringLength(nak, (m - 1) * 12, 12), null);
					rowIds[k++] = m;
				}
			}
		}
		// The root list is read-only; other lists offer create while fewer than sixteen subjects
		// are shown, and edit and delete when any subject row exists.
		if (viewState[0] != 0) {
			if (k < 16) {
				if (createCommand == null)
					createCommand = new Command("增加", Command.OK, 5);
				list.addCommand(createCommand);
			}
			if (list.size() > 1) {
				if (editCommand == null)
					editCommand = new Command("修改", Command.OK, 5);
				list.addCommand(editCommand);
				if (deleteCommand == null)
					deleteCommand = new Command("删除", Command.OK, 5);
				list.addCommand(deleteCommand);
			}
		}
		// Transfer is offered only inside the child categories (3 and above), merge everywhere
		// except the root and expense lists.
		if (viewState[0] >= 3) {
			if (transferToCommand == null)
				transferToCommand = new Command("转移到", Command.OK, 5);
			list.addCommand(transferToCommand);
		}
		if (viewState[0] != 0 && viewState[0] != 2) {
			if (mergeToCommand == null)
				mergeToCommand = new Command("合并到", Command.OK, 5);
			list.addCommand(mergeToCommand);
		}
		if (k > 1) {
			if (moveUpCommand == null)
				moveUpCommand = new Command("上移", Command.OK, 5);
			list.addCommand(moveUpCommand);
			if (moveDownCommand == null)
				moveDownCommand = new Command("下移", Command.OK, 5);
			list.addCommand(moveDownCommand);
		}
	}

	/**
	 * Index record 15 holds 3-byte entries, a type byte then a 2-byte account id. The commands are
	 * added first, so they are present even when the record is missing.
	 */
	private static void showInvestAccounts() {
		if (createCommand == null)
			createCommand = new Command("开户", Command.OK, 5); // 开户
		list.addCommand(createCommand);
		if (AppState.model.settingsData[LicenseSettings.FLAG_SIX] == 0) {
			if (linkCommand == null)
				linkCommand = new Command("登记已有", Command.OK, 5); // 已有账户
			list.addCommand(linkCommand);
		}
		if (recentCommand == null)
			recentCommand = new Command("最新行情", Command.OK, 5); // 最新行情
		list.addCommand(recentCommand);
		list.setTitle("投资账户");
		list.append(InvestAccount.columnHeader, null);
		byte[] infex;
		if ((infex = DatabaseBackup.getRecordFromStore("index", 15)) == null)
			return;
		// The page starts at entry page × headerValue, that is byte page × headerValue × 3.
		int i = viewState[0] * AppState.model.headerValue * 3;
		InvestAccount ia = new InvestAccount();
		int k = 0;
		for (; k < AppState.model.headerValue && i < infex.length; i += 3, k++) {
			ia.load((int) ValueCodec.readLong(infex, i + 1, 2));
			list.append(ia.toString(), null);
			rowIds[k] = ia.getAccountId();
		}
		// 创建命令
		if (list.size() > 2) {
			// More than two rows means at least two accounts on this page that can swap places.
			if (moveUpCommand == null)
				moveUpCommand = new Command("上移", Command.OK, 5);
			list.addCommand(moveUpCommand);
			if (moveDownCommand == null)
				moveDownCommand = new Command("下移", Command.OK, 5);
			list.addCommand(moveDownCommand);
		}
		if (viewState[0] > 0) {
			if (lastPageCmd == null)
				lastPageCmd = new Command("上一页", Command.OK, 5);
			list.addCommand(lastPageCmd);
		}
		if (i < infex.length) {
			if (nextPageCmd == null)
				nextPageCmd = new Command("下一页", Command.OK, 5);
			list.addCommand(nextPageCmd);
		}
	}

	private static void showTrades() {
		list.setTitle("交易流水");
		list.append(TradeRecord.header, null);
		short accountId = 1;
		// Screens 31 and 32 are fixed to accounts 2 and 3, and 33 takes the account from the
		// bottom view. Screen 30 (insurance) keeps account 1.
		if (screenType == 31) {
			accountId = 2;
		} else if (screenType == 32) {
			accountId = 3;
		} else if (screenType == 33) {
			accountId = ((short[]) AppState.viewStack.elementAt(0))[3];
		}
		byte[] index;
		// Index record 27 holds 6-byte entries: bytes 0..1 the account id and bytes 4..5 the trade
		// record id; entries of other accounts are passed over while paging.
		if ((index = DatabaseBackup.getRecordFromStore("index", 27)) == null)
			return;
		int i = 0;
		int skipped = 0;
		// Counts matching entries to pass the earlier pages; i is left just after the last skipped
		// match.
		for (; i < index.length && skipped < viewState[0] * AppState.model.headerValue; i += 6) {
			if (ValueCodec.readLong(index, i, 2) == accountId) {
				skipped++;
			}
		}
		TradeRecord trade = new TradeRecord();
		int k = 0;
		for (; i < index.length && k < AppState.model.headerValue; i += 6) {
			if (ValueCodec.readLong(index, i, 2) == accountId) {
				trade.loadRecord((short) ValueCodec.readLong(index, i + 4, 2));
				list.append(trade.toString(), null);
				rowIds[k++] = trade.getRecordId();
			}
		}
		if (viewState[0] > 0) {
			if (lastPageCmd == null)
				lastPageCmd = new Command("上一页", Command.OK, 5);
			list.addCommand(lastPageCmd);
		}
		// Adds the next-page command only when one more entry for the same account exists.
		for (; i < index.length; i += 6) {
			if (ValueCodec.readLong(index, i, 2) == accountId) {
				if (nextPageCmd == null)
					nextPageCmd = new Command("下一页", Command.OK, 5);
				list.addCommand(nextPageCmd);
				return;
			}
		}
	}

	private static void showProfits() {
		list.setTitle("盈亏记录");
		list.append(InvestProfit.header, null);
		// Screens 36 and 37 read accounts 2 and 3 and screen 38 takes [3] of the bottom stacked
		// view; any other type keeps account 0.
		short accountId = 0;
		if (screenType == 36) {
			accountId = 2;
		} else if (screenType == 37) {
			accountId = 3;
		} else if (screenType == 38) {
			accountId = ((short[]) AppState.viewStack.elementAt(0))[3];
		}
		byte[] index;
		// Index record 29 has 6-byte entries with the account id at bytes 0..1 and the profit
		// record id at bytes 2..3, unlike the trade index.
		if ((index = DatabaseBackup.getRecordFromStore("index", 29)) == null)
			return;
		int i = 0;
		int skipped = 0;
		for (; i < index.length && skipped < viewState[0] * AppState.model.headerValue; i += 6) {
			if (ValueCodec.readLong(index, i, 2) == accountId) {
				skipped++;
			}
		}
		InvestProfit profit = new InvestProfit();
		int k = 0;
		for (; i < index.length && k < AppState.model.headerValue; i += 6) {
			if (ValueCodec.readLong(index, i, 2) == accountId) {
				profit.loadFull((short) ValueCodec.readLong(index, i + 2, 2));
				list.append(profit.toString(), null);
				rowIds[k++] = profit.getId();
			}
		}
		// 分页按钮创建
		if (viewState[0] > 0) {
			if (lastPageCmd == null)
				lastPageCmd = new Command("上一页", Command.OK, 5);
			list.addCommand(lastPageCmd);
		}
		for (; i < index.length; i += 6) {
			if (ValueCodec.readLong(index, i, 2) == accountId) {
				if (nextPageCmd == null)
					nextPageCmd = new Command("下一页", Command.OK, 5);
				list.addCommand(nextPageCmd);
				return;
			}
		}
	}

	private static void showInsurances() {
		list.setTitle("全部保险");
		list.append(InsurancePolicy.headerLabels, null);
		if (createCommand == null)
			createCommand = new Command("投保", Command.OK, 5);
		list.addCommand(createCommand);
		if (AppState.model.settingsData[LicenseSettings.FLAG_SIX] == 0) {
			if (linkCommand == null)
				linkCommand = new Command("登记已有", Command.OK, 5);
			list.addCommand(linkCommand);
		}
		if (flowCommand == null)
			flowCommand = new Command("交易流水", Command.OK, 5);
		list.addCommand(flowCommand);
		InsurancePolicy policy = new InsurancePolicy();
		byte[] index;
		// Index record 19 holds one 2-byte policy id per entry, and every entry is listed, so
		// paging runs straight over the bytes.
		if ((index = DatabaseBackup.getRecordFromStore("index", 19)) == null)
			return;
		// The page starts at byte page × headerValue × 2.
		int i = viewState[0] * AppState.model.headerValue << 1;
		int k = 0;
		for (; k < AppState.model.headerValue && i < index.length; i += 2, k++) {
			policy.loadPolicyDetail((short) ValueCodec.readLong(index, i, 2));
			list.append(policy.toString(), null);
			rowIds[k] = policy.getRecordId();
		}
		if (viewState[0] > 0) {
			if (lastPageCmd == null)
				lastPageCmd = new Command("上一页", Command.OK, 5);
			list.addCommand(lastPageCmd);
		}
		if (i < index.length) {
			if (nextPageCmd == null)
				nextPageCmd = new Command("下一页", Command.OK, 5);
			list.addCommand(nextPageCmd);
		}
	}

	private static void showBonds() {
		list.setTitle("全部债券");
		list.append(BondAccount.columnHeaders, null);
		if (createCommand == null)
			createCommand = new Command("购买", Command.OK, 5);
		list.addCommand(createCommand);
		if (AppState.model.settingsData[LicenseSettings.FLAG_SIX] == 0) {
			if (linkCommand == null)
				linkCommand = new Command("登记已有", Command.OK, 5);
			list.addCommand(linkCommand);
		}
		if (flowCommand == null)
			flowCommand = new Command("交易流水", Command.OK, 5);
		list.addCommand(flowCommand);
		if (profitCommand == null)
			profitCommand = new Command("盈亏记录", Command.OK, 5);
		list.addCommand(profitCommand);
		BondAccount ba = new BondAccount();
		byte[] index;
		// Index record 21 holds 2-byte bond ids, paged straight over the bytes like the policy
		// list.
		if ((index = DatabaseBackup.getRecordFromStore("index", 21)) == null)
			return;
		int i = viewState[0] * AppState.model.headerValue << 1;
		int k = 0;
		for (; k < AppState.model.headerValue && i < index.length; i += 2, k++) {
			ba.loadRecord((short) ValueCodec.readLong(index, i, 2));
			list.append(ba.toString(), null);
			rowIds[k] = ba.getBondId();
		}
		if (viewState[0] > 0) {
			if (lastPageCmd == null)
				lastPageCmd = new Command("上一页", Command.OK, 5);
			list.addCommand(lastPageCmd);
		}
		if (i < index.length) {
			if (nextPageCmd == null)
				nextPageCmd = new Command("下一页", Command.OK, 5);
			list.addCommand(nextPageCmd);
		}
	}

	private static void showFunds() {
		list.setTitle("全部基金");
		list.append(Fund.header, null);
		if (createCommand == null)
			createCommand = new Command("申购", Command.OK, 5);
		list.addCommand(createCommand);
		if (AppState.model.settingsData[LicenseSettings.FLAG_SIX] == 0) {
			if (linkCommand == null)
				linkCommand = new Command("登记已有", Command.OK, 5);
			list.addCommand(linkCommand);
		}
		if (flowCommand == null)
			flowCommand = new Command("交易流水", Command.OK, 5);
		list.addCommand(flowCommand);
		if (profitCommand == null)
			profitCommand = new Command("盈亏记录", Command.OK, 5);
		list.addCommand(profitCommand);
		Fund fund = new Fund();
		byte[] index;
		// Index record 23 holds 2-byte fund ids, paged the same way.
		if ((index = DatabaseBackup.getRecordFromStore("index", 23)) == null)
			return;
		int i = viewState[0] * AppState.model.headerValue << 1;
		int k = 0;
		for (; k < AppState.model.headerValue && i < index.length; i += 2, k++) {
			fund.loadWithCode((short) ValueCodec.readLong(index, i, 2));
			list.append(fund.toString(), null);
			rowIds[k] = fund.getRecordId();
		}
		if (viewState[0] > 0) {
			if (lastPageCmd == null)
				lastPageCmd = new Command("上一页", Command.OK, 5);
			list.addCommand(lastPageCmd);
		}
		if (i < index.length) {
			if (nextPageCmd == null)
				nextPageCmd = new Command("下一页", Command.OK, 5);
			list.addCommand(nextPageCmd);
		}
	}

	private static void showStocks() {
		list.setTitle("股票持仓");
		list.append(Holding.columnHeader, null);
		if (createCommand == null)
			createCommand = new Command("买入", Command.OK, 5);
		list.addCommand(createCommand);
		if (AppState.model.settingsData[LicenseSettings.FLAG_SIX] == 0) {
			if (linkCommand == null)
				linkCommand = new Command("登记已有", Command.OK, 5);
			list.addCommand(linkCommand);
		}
		if (fundCommand == null)
			fundCommand = new Command("资金业务", Command.OK, 5);
		list.addCommand(fundCommand);
		if (flowCommand == null)
			flowCommand = new Command("交易流水", Command.OK, 5);
		list.addCommand(flowCommand);
		if (profitCommand == null)
			profitCommand = new Command("盈亏记录", Command.OK, 5);
		list.addCommand(profitCommand);
		if (accountInfoCommand == null)
			accountInfoCommand = new Command("帐户信息", Command.OK, 5);
		list.addCommand(accountInfoCommand);
		// The stock account is [3] of the bottom stacked view.
		short accountId = ((short[]) AppState.viewStack.elementAt(0))[3];
		byte[] index;
		// Without a holdings index the account's cash and fee lines are still shown, and nothing
		// else.
		if ((index = DatabaseBackup.getRecordFromStore("index", 25)) == null) {
			InvestAccount account = new InvestAccount(accountId);
			list.append("可用资金：" + ValueCodec.formatCents(account.getBalance()), null);
			list.append(" 手续费:" + ValueCodec.formatCents(account.getPeriod()) + "%", null);
			return;
		}
		// Index record 25 has 4-byte entries: bytes 0..1 the account id and bytes 2..3 the holding
		// id.
		int i = 0;
		int skipped = 0;
		for (; i < index.length && skipped < viewState[0] * AppState.model.headerValue; i += 4) {
			if (ValueCodec.readLong(index, i, 2) == accountId) {
				skipped++;
			}
		}
		Holding holding = new Holding();
		int k = 0;
		for (; i < index.length && k < AppState.model.headerValue; i += 4) {
			if (ValueCodec.readLong(index, i, 2) == accountId) {
				holding.load((short) ValueCodec.readLong(index, i + 2, 2));
				list.append(holding.toString(), null);
				rowIds[k++] = holding.getRecordIndex();
			}
		}
		// The cash and fee lines follow the holdings on each page; their rowIds are -1, so
		// selecting them opens nothing.
		InvestAccount account = new InvestAccount(accountId);
		list.append("可用资金：" + ValueCodec.formatCents(account.getBalance()), null);
		list.append(" 手续费:" + ValueCodec.formatCents(account.getPeriod()) + "%", null);
		rowIds[k++] = -1;
		rowIds[k] = -1;
		if (viewState[0] > 0) {
			if (lastPageCmd == null)
				lastPageCmd = new Command("上一页", Command.OK, 5);
			list.addCommand(lastPageCmd);
		}
		for (; i < index.length; i += 4) {
			if (ValueCodec.readLong(index, i, 2) == accountId) {
				if (nextPageCmd == null)
					nextPageCmd = new Command("下一页", Command.OK, 5);
				list.addCommand(nextPageCmd);
				return;
			}
		}
	}

	private static void showSubjectSummary() {
		list.setTitle("科目汇总");
		list.append("  科目  发生金额", null);
		int array[] = null;
		// Totals are computed once per query: with two elements in FormController.choiceIds (start
		// and stop packed dates) the index is scanned and the int[320] totals appended as a third
		// element, which later builds with three elements reuse.
		if (FormController.choiceIds.size() == 2) {
			AuditEntry audit = new AuditEntry();
			byte[] index = DatabaseBackup.getRecordFromStore("index", 9);
			array = new int[320];
			// 生成所有科目余额
			int startTime = ((Integer) FormController.choiceIds.elementAt(0)).intValue();
			int stopTime = ((Integer) FormController.choiceIds.elementAt(1)).intValue();
			// Index record 9 holds 6-byte entries: bytes 0..1 subject code, 2..3 packed date, 4..5
			// entry id. The scan relies on dates descending along the index: it skips entries
			// newer than stopTime, then adds entries until one is older than startTime or the
			// index ends.
			int offset;
			for (offset = 0; offset < index.length && stopTime < ValueCodec.readLong(index, offset + 2, 2); offset += 6) {
			}
			if (offset < index.length) {
				for (int time = (int) ValueCodec.readLong(index, offset + 2, 2); startTime <= time; time = (int) ValueCodec
						.readLong(index, offset + 2, 2)) {
					audit.load((int) (short) ValueCodec.readLong(index, offset + 4, 2));
					// Each amount goes to its own subject and to rollups: custom codes into slot
					// 1; the rest into slot 2 and also into slot 18 for system codes or into
					// category (code − 19) / 16 + 3. Example: code 40 adds to slot 4.
					array[audit.getSubjectCode()] += audit.getAmount();
					if (CbcCipher.isCustomCode(audit.getSubjectCode())) {
						array[1] += audit.getAmount();
					} else {
						if (CbcCipher.isSystemCode(audit.getSubjectCode())) {
							array[18] += audit.getAmount();
						} else {
							array[(audit.getSubjectCode() - 19) / 16 + 3] += audit.getAmount();
						}
						array[2] += audit.getAmount();
					}
					offset += 6;
					if (offset >= index.length) {
						break;
					}
				}
			}
			FormController.choiceIds.addElement(array);
		} else if (FormController.choiceIds.size() == 3) {
			array = (int[]) FormController.choiceIds.elementAt(2);
		}
		byte[] index = DatabaseBackup.getRecordFromStore("index", 1);
		// The category comes from the top view whenever a view is stacked; otherwise
		// the general ledger is shown.
		if (AppState.viewStack.size() > 0) {
			viewState[0] = ((short[]) AppState.viewStack.elementAt(AppState.viewStack.size() - 1))[3];
		} else {
			viewState[0] = 0;
		}
		int id = 0;
		// The root view shows the totals of the subjects at positions 1 and 2 and a net row of
		// slot 1 minus slot 2.
		if (viewState[0] == 0) { // 总账
			for (int i = 1; i <= 2; i++) {
				short subjectId = (short) ValueCodec.readLong(index, (i << 1) - 2, 2);
				list.append(CbcCipher.getMainName(subjectId) + "  " + ValueCodec.formatCents(array[subjectId]), null);
				rowIds[id++] = subjectId;
			}
			list.append(" 净收入  " + ValueCodec.formatCents(array[1] - array[2]), null);
			if (subjectFlowCommand == null)
				subjectFlowCommand = new Command("科目流水", Command.OK, 5);
			list.addCommand(subjectFlowCommand);
		} else if (viewState[0] == 1) { // 收入
			// Incomes list positions 275 to 300 whose code is positive and whose total is nonzero.
			for (int i = 275; i <= 300; i++) {
				short subjectId;
				if ((subjectId = (short) ValueCodec.readLong(index, (i << 1) - 2, 2)) > 0 && array[subjectId] != 0) {
					list.append(CbcCipher.getMainName(subjectId) + "  " + ValueCodec.formatCents(array[subjectId]), null);
					rowIds[id++] = subjectId;
				}
			}
			if (subjectFlowCommand == null)
				subjectFlowCommand = new Command("科目流水", Command.OK, 5);
			list.addCommand(subjectFlowCommand);
		} else if (viewState[0] == 2) { // 支出
			// Expense categories show nonzero totals by code modulo 256, then the system rollup in
			// slot 18 when positive; its rowIds slot is written without advancing id since it is
			// last.
			for (int i = 3; i < 19; i++) {
				short subjectId;
				if ((subjectId = (short) ValueCodec.readLong(index, (i << 1) - 2, 2)) > 0) {
					short code = (short) (subjectId % 256);
					if (array[code] != 0) {
						list.append(CbcCipher.getMainName(code) + "  " + ValueCodec.formatCents(array[code]), null);
						rowIds[id++] = code;
					}
				}
			}
			if (array[18] > 0) {
				list.append(CbcCipher.getMainName(18) + "  " + ValueCodec.formatCents(array[18]), null);
				rowIds[id] = 18;
			}
			if (subjectFlowCommand == null)
				subjectFlowCommand = new Command("科目流水", Command.OK, 5);
			list.addCommand(subjectFlowCommand);
		} else { // 根据类别显示科目
			int start;
			// Other categories list their 16 positions as the subject dictionary does, but only
			// subjects with nonzero totals.
			for (int i = start = 19 + ((viewState[0] - 3) << 4); i < start + 16; i++) {
				short subjectId;
				if ((subjectId = (short) ValueCodec.readLong(index, (i << 1) - 2, 2)) > 0 && array[subjectId] != 0) {
					list.append(CbcCipher.getMainName(subjectId) + "  " + ValueCodec.formatCents(array[subjectId]), null);
					rowIds[id++] = subjectId;
				}
			}
			if (subjectFlowCommand == null)
				subjectFlowCommand = new Command("科目流水", Command.OK, 5);
			list.addCommand(subjectFlowCommand);
		}
		addEntryCommands();
	}

	private static void showSubjectFlow() {
		list.setTitle("科目流水");
		list.append(AuditEntry.columnHeader, null);
		int startTime = 0;
		int stopTime = 0;
		short state;
		// The period depends on [5] of the top stacked view; each bound is a packed date and the
		// stop bound is exclusive.
		switch (state = ((short[]) AppState.viewStack.elementAt(AppState.viewStack.size() - 1))[5]) {
		case 2: { // 当月
			// Current month: from day 1 of this month to day 1 of the next; month 12 rolls over to
			// month 1 of the following year.
			CalendarDate date;
			(date = CalendarDate.today()).setDay((byte) 1);
			startTime = date.toPacked();
			if (date.getMonth() < 12) {
				date.setMonth((byte) (date.getMonth() + 1));
			} else {
				date.setMonth((byte) 1);
				date.setYear((short) (date.getYear() + 1));
			}
			stopTime = date.toPacked();
			break;
		}
		case 9: // 查询区间
			startTime = ((Integer) FormController.choiceIds.elementAt(0)).intValue();
			// The query's stop date is inclusive, so one is added to the packed value to keep it
			// inside the exclusive test below.
			stopTime = ((Integer) FormController.choiceIds.elementAt(1)).intValue() + 1;
			System.out.println(" size=" + FormController.choiceIds.size() + " " + stopTime + "  +startvalue ");
			break;
		case 14: { // 年报
			YearReport y;
			// Year report: from day 1 of month 1 of the report's year to the same day one year
			// later.
			CalendarDate date;
			(date = (y = new YearReport(((short[]) AppState.viewStack.elementAt(0))[3])).getDate()).setDay((byte) 1);
			date.setMonth((byte) 1);
			startTime = date.toPacked();
			date.setYear((short) (date.getYear() + 1));
			stopTime = date.toPacked();
			break;
		}
		case 15: { // 月报
			MonthReport month;
			CalendarDate date;
			(date = (month = new MonthReport(((short[]) AppState.viewStack.elementAt(0))[3])).getDate()).setDay((byte) 1);
			startTime = date.toPacked();
			if (date.getMonth() < 12) {
				date.setMonth((byte) (date.getMonth() + 1));
			} else {
				date.setMonth((byte) 1);
				date.setYear((short) (date.getYear() + 1));
			}
			stopTime = date.toPacked();
			break;
		}
		default:
			break;
		}
		short subjectCode = ((short[]) AppState.viewStack.elementAt(AppState.viewStack.size() - 1))[3]; // 查询的类别
		// The previous-page command is added before the index is read.
		if (viewState[0] > 0) {
			if (lastPageCmd == null)
				lastPageCmd = new Command("上一页", Command.OK, 5);
			list.addCommand(lastPageCmd);
		}
		// Entries dated on or after stopTime are skipped first, which assumes dates descend along
		// the index.
		byte[] infex = DatabaseBackup.getRecordFromStore("index", 9);
		int offset = 0;
		int k = 0;
		new AuditEntry();
		Image smile = null;
		try {
			smile = Image.createImage("/smile.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 查找时间段
		for (; offset < infex.length && stopTime <= ValueCodec.readLong(infex, offset + 2, 2); offset += 6) {
		}
		if (offset < infex.length) {
			// 跳过前面各页的记录
			for (; offset < infex.length && k < AppState.model.headerValue * viewState[0]; offset += 6) {
				// Counts matches, decided by CbcCipher.belongsToGroup on the entry's subject code,
				// to pass the earlier pages.
				if (CbcCipher.belongsToGroup((short) ValueCodec.readLong(infex, offset, 2), subjectCode)) {
					k++;
				}
			}
			k = 0;
			ValueCodec.readLong(infex, offset + 2, 2);
			// Fills the page and stops when the next entry is older than startTime; entries with
			// custom subject codes get the icon.
			while (offset < infex.length && k < AppState.model.headerValue) {
				if (CbcCipher.belongsToGroup((short) ValueCodec.readLong(infex, offset, 2), subjectCode)) {
					AuditEntry te;
					if (CbcCipher.isCustomCode((te = new AuditEntry((short) ValueCodec.readLong(infex, offset + 4, 2)))
							.getSubjectCode())) {
						list.append(te.toString(), smile);
					} else {
						list.append(te.toString(), null);
					}
					rowIds[k++] = te.getRecordId();
				}
				offset += 6;
				if (offset >= infex.length || startTime > (int) ValueCodec.readLong(infex, offset + 2, 2)) {
					break;
				}
			}
			// Looks ahead within the period for one more match to decide on the next-page command.
			for (; offset < infex.length && startTime <= ValueCodec.readLong(infex, offset + 2, 2); offset += 6) {
				if (CbcCipher.belongsToGroup((short) ValueCodec.readLong(infex, offset, 2), subjectCode)) {
					if (nextPageCmd == null)
						nextPageCmd = new Command("下一页", Command.OK, 5);
					list.addCommand(nextPageCmd);
					break;
				}
			}
		}
		// Here the entry commands are added last, after paging.
		addEntryCommands();
	}

	private static void showQueryResult() {
		list.setTitle("查询流水");
		list.append(AuditEntry.columnHeader, null);
		Image smile = null;
		try {
			smile = Image.createImage("/smile.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Unlike the subject flow, the entry and previous-page commands come before the rows.
		addEntryCommands();
		if (viewState[0] > 0) {
			if (lastPageCmd == null) {
				lastPageCmd = new Command("上一页", Command.OK, 5);
			}
			list.addCommand(lastPageCmd);
		}
		byte[] infex;
		if ((infex = DatabaseBackup.getRecordFromStore("index", 9)) == null)
			return;
		int offset = 0;
		AuditEntry te = new AuditEntry();
		int skipped = 0;
		// choiceIds[0] picks the query mode and later elements carry its parameters; each mode
		// passes the earlier pages' matches, fills one page and then looks ahead for another match
		// to decide on the next-page command.
		switch (((Integer) FormController.choiceIds.elementAt(0)).intValue()) {
		case 0: { // 根据科目查询
			// Mode 0 matches entries whose subject belongs to the chosen group code.
			int value = ((Integer) FormController.choiceIds.elementAt(1)).intValue();
			for (; offset < infex.length && skipped < viewState[0] * AppState.model.headerValue; offset += 6) {
				if (CbcCipher.belongsToGroup((short) ValueCodec.readLong(infex, offset, 2), (short) value)) {
					skipped++;
				}
			}
			int k = 0;
			for (; offset < infex.length && k < AppState.model.headerValue; offset += 6) {
				if (CbcCipher.belongsToGroup((short) ValueCodec.readLong(infex, offset, 2), (short) value)) {
					AuditEntry found;
					if (CbcCipher.isCustomCode((found = new AuditEntry((short) ValueCodec.readLong(infex, offset + 4, 2)))
							.getSubjectCode())) {
						list.append(found.toString(), smile);
					} else {
						list.append(found.toString(), null);
					}
					rowIds[k++] = found.getRecordId();
				}
			}
			for (; offset < infex.length; offset += 6) {
				if (CbcCipher.belongsToGroup((short) ValueCodec.readLong(infex, offset, 2), (short) value)) {
					if (nextPageCmd == null) {
						nextPageCmd = new Command("下一页", Command.OK, 5);
					}
					list.addCommand(nextPageCmd);
					return;
				}
			}
			return;
		}
		case 1: { // 根据日期查询
			// Mode 1 matches one exact packed date; the next-page test looks only at the entry
			// right after the page.
			int value = ((Integer) FormController.choiceIds.elementAt(1)).intValue();
			for (; offset < infex.length && skipped < viewState[0] * AppState.model.headerValue; offset += 6) {
				if (value == ValueCodec.readLong(infex, offset + 2, 2)) {
					skipped++;
				}
			}
			int k = 0;
			for (; offset < infex.length && k < AppState.model.headerValue; offset += 6) {
				if (value == ValueCodec.readLong(infex, offset + 2, 2)) {
					AuditEntry found;
					if (CbcCipher.isCustomCode((found = new AuditEntry((short) ValueCodec.readLong(infex, offset + 4, 2)))
							.getSubjectCode())) {
						list.append(found.toString(), smile);
					} else {
						list.append(found.toString(), null);
					}
					rowIds[k++] = found.getRecordId();
				}
			}
			if (offset < infex.length && value == ValueCodec.readLong(infex, offset + 2, 2)) {
				if (nextPageCmd == null) {
					nextPageCmd = new Command("下一页", Command.OK, 5);
				}
				list.addCommand(nextPageCmd);
				return;
			}
			return;
		}
		case 2: { // 根据时间查询
			// Mode 2 lists entries dated from startTime to stopTime inclusive; skipping counts
			// entries dated on or before stopTime, and a next page is offered when the following
			// entry is not older than startTime.
			int startTime = ((Integer) FormController.choiceIds.elementAt(1)).intValue();
			int stopTime = ((Integer) FormController.choiceIds.elementAt(2)).intValue();
			for (; offset < infex.length && skipped < viewState[0] * AppState.model.headerValue; offset += 6) {
				if (stopTime >= ValueCodec.readLong(infex, offset + 2, 2)) {
					skipped++;
				}
			}
			int k = 0;
			for (; offset < infex.length && k < AppState.model.headerValue; offset += 6) {
				int time = (int) ValueCodec.readLong(infex, offset + 2, 2);
				if (stopTime >= time && startTime <= time) {
					AuditEntry found;
					if (CbcCipher.isCustomCode((found = new AuditEntry((short) ValueCodec.readLong(infex, offset + 4, 2)))
							.getSubjectCode())) {
						list.append(found.toString(), smile);
					} else {
						list.append(found.toString(), null);
					}
					rowIds[k++] = found.getRecordId();
				}
			}
			if (offset < infex.length && startTime <= ValueCodec.readLong(infex, offset + 2, 2)) {
				if (nextPageCmd == null) {
					nextPageCmd = new Command("下一页", Command.OK, 5);
				}
				list.addCommand(nextPageCmd);
				return;
			}
			return;
		}
		case 3: { // 根据账号查询
			// Mode 3 must load each entry to read its account, unlike modes 0 to 2 which test the
			// index bytes alone; te is reused for every load.
			short accountId = (short) ((Integer) FormController.choiceIds.elementAt(1)).intValue();
			for (; offset < infex.length && skipped < viewState[0] * AppState.model.headerValue; offset += 6) {
				te.load((int) (short) ValueCodec.readLong(infex, offset + 4, 2));
				if (te.getAccountId() == accountId) {
					skipped++;
				}
			}
			int k = 0;
			for (; offset < infex.length && k < AppState.model.headerValue; offset += 6) {
				te.load((int) (short) ValueCodec.readLong(infex, offset + 4, 2));
				if (te.getAccountId() == accountId) {
					if (CbcCipher.isCustomCode(te.getSubjectCode())) {
						list.append(te.toString(), smile);
					} else {
						list.append(te.toString(), null);
					}
					rowIds[k++] = te.getRecordId();
				}
			}
			for (; offset < infex.length; offset += 6) {
				te.load((int) (short) ValueCodec.readLong(infex, offset + 4, 2));
				if (te.getAccountId() == accountId) {
					if (nextPageCmd == null)
						nextPageCmd = new Command("下一页", Command.OK, 5);
					list.addCommand(nextPageCmd);
					return;
				}
			}
			return;
		}
		case 4: { // 根据金额区间查询
			// Mode 4 matches amounts from minimum to maximum inclusive, loading each entry.
			int minimum = ((Integer) FormController.choiceIds.elementAt(1)).intValue();
			int maximum = ((Integer) FormController.choiceIds.elementAt(2)).intValue();
			for (; offset < infex.length && skipped < viewState[0] * AppState.model.headerValue; offset += 6) {
				te.load((int) (short) ValueCodec.readLong(infex, offset + 4, 2));
				if (te.getAmount() >= minimum && te.getAmount() <= maximum) {
					skipped++;
				}
			}
			int k = 0;
			for (; offset < infex.length && k < AppState.model.headerValue; offset += 6) {
				te.load((int) (short) ValueCodec.readLong(infex, offset + 4, 2));
				if (te.getAmount() >= minimum && te.getAmount() <= maximum) {
					if (CbcCipher.isCustomCode(te.getSubjectCode())) {
						list.append(te.toString(), smile);
					} else {
						list.append(te.toString(), null);
					}
					rowIds[k++] = te.getRecordId();
				}
			}
			for (; offset < infex.length; offset += 6) {
				te.load((int) (short) ValueCodec.readLong(infex, offset + 4, 2));
				if (te.getAmount() >= minimum && te.getAmount() <= maximum) {
					if (nextPageCmd == null)
						nextPageCmd = new Command("下一页", Command.OK, 5);
					list.addCommand(nextPageCmd);
					return;
				}
			}
			return;
		}
		case 5: { // 根据摘要查询
			// Mode 5 matches entries whose remark contains the given text, loading each entry.
			String remarks = (String) FormController.choiceIds.elementAt(1);
			for (; offset < infex.length && skipped < viewState[0] * AppState.model.headerValue; offset += 6) {
				te.load((int) (short) ValueCodec.readLong(infex, offset + 4, 2));
				if (te.getRemark().indexOf(remarks) >= 0) {
					skipped++;
				}
			}
			int k = 0;
			for (; offset < infex.length && k < AppState.model.headerValue; offset += 6) {
				te.load((int) (short) ValueCodec.readLong(infex, offset + 4, 2));
				if (te.getRemark().indexOf(remarks) >= 0) {
					if (CbcCipher.isCustomCode(te.getSubjectCode())) {
						list.append(te.toString(), smile);
					} else {
						list.append(te.toString(), null);
					}
					rowIds[k++] = te.getRecordId();
				}
			}
			for (; offset < infex.length; offset += 6) {
				te.load((int) (short) ValueCodec.readLong(infex, offset + 4, 2));
				if (te.getRemark().indexOf(remarks) >= 0) {
					if (nextPageCmd == null)
						nextPageCmd = new Command("下一页", Command.OK, 5);
					list.addCommand(nextPageCmd);
					return;
				}
			}
			return;
		}
		case 6: { // 根据类别和时间区间查询
			// Mode 6 combines a group code with a period: it skips entries newer than stopTime,
			// then pages like the subject flow and stops at the first entry older than startTime.
			int startTime = ((Integer) FormController.choiceIds.elementAt(1)).intValue();
			int stopTime = ((Integer) FormController.choiceIds.elementAt(2)).intValue();
			int subjectCode = ((Integer) FormController.choiceIds.elementAt(3)).intValue();
			// 查找时间段
			for (; offset < infex.length && stopTime < ValueCodec.readLong(infex, offset + 2, 2); offset += 6) {
			}
			if (offset < infex.length) {
				for (; offset < infex.length && skipped < viewState[0] * AppState.model.headerValue; offset += 6) {
					if (CbcCipher.belongsToGroup((short) ValueCodec.readLong(infex, offset, 2), (short) subjectCode)) {
						skipped++;
					}
				}
				int k = 0;
				ValueCodec.readLong(infex, offset + 2, 2);
				while (offset < infex.length && k < AppState.model.headerValue) {
					if (CbcCipher.belongsToGroup((short) ValueCodec.readLong(infex, offset, 2), (short) subjectCode)) {
						AuditEntry found;
						if (CbcCipher.isCustomCode((found = new AuditEntry((short) ValueCodec.readLong(infex, offset + 4, 2)))
								.getSubjectCode())) {
							list.append(found.toString(), smile);
						} else {
							list.append(found.toString(), null);
						}
						rowIds[k++] = found.getRecordId();
					}
					offset += 6;
					if (offset >= infex.length || startTime > (int) ValueCodec.readLong(infex, offset + 2, 2)) {
						break;
					}
				}
				// 循环到浏览细目为止
				for (; offset < infex.length && startTime <= ValueCodec.readLong(infex, offset + 2, 2); offset += 6) {
					if (CbcCipher.belongsToGroup((short) ValueCodec.readLong(infex, offset, 2), (short) subjectCode)) {
						if (nextPageCmd == null)
							nextPageCmd = new Command("下一页", Command.OK, 5);
						list.addCommand(nextPageCmd);
						return;
					}
				}
			}
			break;
		}
		default:
			break;
		}
	}

	private static void showMonthReports() {
		list.setTitle("月报列表");
		list.append("  报表月份   收入   支出 ", null);
		if (yearCommand == null)
			yearCommand = new Command("年报", Command.OK, 5);
		list.addCommand(yearCommand);
		byte[] index;
		// A one-byte record counts as empty.
		if ((index = DatabaseBackup.getRecordFromStore("index", 8)).length == 1) {
			return;
		}
		// Index record 8 holds 3-byte entries: year minus 2000, month and report id; the page
		// starts at entry page × headerValue.
		int i = viewState[0] * AppState.model.headerValue * 3;
		int k = 0;
		CalendarDate curDate = CalendarDate.today();
		MonthReport monthreport = new MonthReport();
		for (; i < index.length && k < AppState.model.headerValue; i += 3) {
			// curDate is reused for each row with its year and month overwritten.
			curDate.setYear((short) (index[i] + 2000));
			curDate.setMonth(index[i + 1]);
			monthreport.init(curDate, index[i + 2]);
			list.append(monthreport.toString(), null);
			rowIds[k++] = (short) index[i + 2];
		}
		if (viewState[0] > 0) {
			if (lastPageCmd == null)
				lastPageCmd = new Command("上一页", Command.OK, 5);
			list.addCommand(lastPageCmd);
		}
		if (i < index.length) {
			if (nextPageCmd == null)
				nextPageCmd = new Command("下一页", Command.OK, 5);
			list.addCommand(nextPageCmd);
		}
	}

	private static void showYearReports() {
		list.setTitle("年报列表");
		list.append("  报表年份   收入   支出 ", null);
		if (monthCommand == null)
			monthCommand = new Command("月报", Command.OK, 5);
		list.addCommand(monthCommand);
		// Index record 7 holds 3-byte entries with the year minus 2000 at byte 0 and the report id
		// at byte 2; all years go on one page, so rowIds is indexed by entry.
		byte[] index = DatabaseBackup.getRecordFromStore("index", 7);
		YearReport y = new YearReport();
		CalendarDate curDate = CalendarDate.today();
		// 循环输出
		for (int i = 0; i < index.length / 3; i++) {
			int pos = i * 3;
			curDate.setYear((short) (index[pos] + 2000));
			y.bind(curDate, index[pos + 2]);
			list.append(y.toString(), null);
			rowIds[i] = (short) index[pos + 2];
		}
	}

	private static void showBudgets() {
		list.setTitle("预算管理");
		list.append("  预算列表 ", null);
		// These two commands are created anew on each build rather than reused.
		createCommand = new Command("增加", Command.OK, 5);
		list.addCommand(createCommand);
		deleteCommand = new Command("删除", Command.OK, 5);
		list.addCommand(deleteCommand);
		byte[] index;
		if ((index = DatabaseBackup.getRecordFromStore("index", 35)) == null) {
			return;
		}
		// Index record 35 has 4-byte entries: year minus 2000, month, budget id and a kind byte,
		// where 1 gives a monthly row and 2 a yearly row.
		int i = viewState[0] * AppState.model.headerValue << 2;
		int k = 0;
		for (; i < index.length && k < AppState.model.headerValue; i += 4) {
			if (index[i + 3] == 1) {
				list.append(" 月度预算：" + (index[i] + 2000) + "年" + index[i + 1] + "月", null);
			} else if (index[i + 3] == 2) {
				list.append(" 年度预算：" + (index[i] + 2000) + "年", null);
			}
			rowIds[k++] = (short) index[i + 2];
		}
		if (viewState[0] > 0) {
			if (lastPageCmd == null)
				lastPageCmd = new Command("上一页", Command.OK, 5);
			list.addCommand(lastPageCmd);
		}
		if (i < index.length) {
			if (nextPageCmd == null)
				nextPageCmd = new Command("下一页", Command.OK, 5);
			list.addCommand(nextPageCmd);
		}
	}

	private static void showMemos() {
		list.setTitle("财务备忘录");
		list.append("  时间   类型  账户  ", null);
		if (createCommand == null)
			createCommand = new Command("添加备忘", Command.OK, 5);
		list.addCommand(createCommand);
		// Memo.rollForward runs with today's date before the memo index is read.
		Memo.rollForward(CalendarDate.today());
		byte[] index;
		if ((index = DatabaseBackup.getRecordFromStore("index", 40)) == null)
			return;
		Memo m = new Memo();
		// Index record 40 holds 5-byte entries with the memo id at bytes 3..4.
		int i = viewState[0] * AppState.model.headerValue * 5;
		int k = 0;
		for (; i < index.length && k < AppState.model.headerValue; i += 5) {
			m.loadRecord((short) ValueCodec.readLong(index, i + 3, 2));
			list.append(m.toString(), null);
			rowIds[k++] = m.getRecordId();
		}
		if (viewState[0] > 0) {
			if (lastPageCmd == null)
				lastPageCmd = new Command("上一页", Command.OK, 5);
			list.addCommand(lastPageCmd);
		}
		if (i < index.length) {
			if (nextPageCmd == null)
				nextPageCmd = new Command("下一页", Command.OK, 5);
			list.addCommand(nextPageCmd);
		}
	}

	private static void showDreams() {
		list.setTitle("梦想储蓄罐");
		list.append("  梦想  目标金额  目标时间  ", null);
		if (createCommand == null)
			createCommand = new Command("增加", Command.OK, 5);
		list.addCommand(createCommand);
		byte[] index;
		// Index record 36 holds one byte per dream, its id, so paging counts bytes as entries.
		if ((index = DatabaseBackup.getRecordFromStore("index", 36)) == null) // 获取梦想列表
			return;
		Dream d = new Dream();
		int i = viewState[0] * AppState.model.headerValue;
		int k = 0;
		for (; i < index.length && k < AppState.model.headerValue; i++) {
			d.load(index[i]);
			list.append(d.toString(), null);
			rowIds[k++] = (short) index[i];
		}
		if (viewState[0] > 0) {
			if (lastPageCmd == null)
				lastPageCmd = new Command("上一页", Command.OK, 5);
			list.addCommand(lastPageCmd);
		}
		if (i < index.length) {
			if (nextPageCmd == null)
				nextPageCmd = new Command("下一页", Command.OK, 5);
			list.addCommand(nextPageCmd);
		}
	}

	private static void showDreamDeposits() {
		if (createCommand == null)
			createCommand = new Command("增加存款", Command.OK, 5);
		list.addCommand(createCommand);
		if (deleteCommand == null)
			deleteCommand = new Command("移除存款", Command.OK, 5);
		list.addCommand(deleteCommand);
		if (detailCommand == null)
			detailCommand = new Command("详细信息", Command.OK, 5);
		list.addCommand(detailCommand);
		// The dream is [3] of the bottom stacked view, and its title becomes the list title.
		Dream dream = new Dream((byte) ((short[]) AppState.viewStack.elementAt(0))[3]);
		list.setTitle(dream.getTitle());
		// With no deposit accounts only the progress line, showing zero saved, is drawn.
		if (dream.getCodes() == null) {
			list.insert(0, " 完成/目标：" + ValueCodec.formatCents(0L) + "/"
					+ ValueCodec.formatCents(dream.getTotal()), null);
			return;
		}
		int start = viewState[0] * AppState.model.headerValue;
		int k = 0;
		Account account = new Account();
		// Each account's balance counts toward the saved total, but only those on the current page
		// become rows.
		int saved = 0;
		// 累计全部存款，只列出当前页
		for (int i = 0; i < dream.getCodes().length; i++) {
			account.loadFull(dream.getCodes()[i]);
			saved += account.getBalance();
			if (i >= start && i < start + AppState.model.headerValue) {
				list.append("  " + account.toString(), null);
				rowIds[k++] = account.getRecordId();
			}
		}
		// The progress line is inserted at row 0 after the rows were appended, moving them to rows
		// 1 and up, which keeps row n matched to rowIds[n-1].
		list.insert(0, " 完成/目标：" + ValueCodec.formatCents(saved) + "/"
				+ ValueCodec.formatCents(dream.getTotal()), null);
		if (viewState[0] > 0) {
			if (lastPageCmd == null)
				lastPageCmd = new Command("上一页", Command.OK, 5);
			list.addCommand(lastPageCmd);
		}
		// Paging compares against the number of deposit codes, since this screen has no index
		// record.
		if (start + AppState.model.headerValue < dream.getCodes().length) {
			if (nextPageCmd == null)
				nextPageCmd = new Command("下一页", Command.OK, 5);
			list.addCommand(nextPageCmd);
		}
	}

	private static void showReport() {
		list.append("  科目  发生金额", null);
		if (monthCommand == null)
			monthCommand = new Command("月报", Command.OK, 5);
		list.addCommand(monthCommand);
		if (yearCommand == null)
			yearCommand = new Command("年报", Command.OK, 5);
		list.addCommand(yearCommand);
		Report report = null;
		// The report depends on screen type: 14 and 15 load a year or month report from [3] of the
		// bottom stacked view, and 2 builds a month report from a copy of
		// AppState.model.expiryDate.
		if (screenType == 14) { //年报合计
			report = new YearReport(((short[]) AppState.viewStack.elementAt(0))[3]);
			list.setTitle("" + report.getDate().getYear() + " 年报");
		} else if (screenType == 15) { //月报合计
			report = new MonthReport(((short[]) AppState.viewStack.elementAt(0))[3]);
			list.setTitle("" + report.getDate().getYear() + "-" + report.getDate().getMonth() + " 月报");
		} else if (screenType == 2) { // 当月总账合计
			report = new MonthReport(AppState.model.expiryDate.copy());
			list.setTitle("" + report.getDate().getYear() + "-" + report.getDate().getMonth() + " 月报");
		}
		byte[] index = DatabaseBackup.getRecordFromStore("index", 1);
		// The category stays 0 unless a drill-down view is stacked: screen 2 needs one stacked
		// view, screens 14 and 15 need two because the bottom one holds the report id; otherwise
		// the top view's [3] is the category.
		if (AppState.viewStack.size() <= 1 && (screenType != 2 || AppState.viewStack.size() <= 0)) {
			viewState[0] = 0;
		} else {
			viewState[0] = ((short[]) AppState.viewStack.elementAt(AppState.viewStack.size() - 1))[3];
		}
		int id = 0;
		if (viewState[0] == 0) { // 总账
			for (int i = 1; i <= 2; i++) {
				short subjectId = (short) ValueCodec.readLong(index, (i << 1) - 2, 2);
				list.append("   " + CbcCipher.getMainName(subjectId) + "  "
						+ ValueCodec.formatCents(report.getValue(subjectId)), null);
				rowIds[id++] = subjectId;
			}
			// The net income row and the separator get -1, so selecting them opens nothing.
			list.append("   净收入  " + ValueCodec.formatCents(report.getValue(1) - report.getValue(2)), null);
			rowIds[id++] = -1;
			list.append(" --------------", null);
			rowIds[id++] = -1;
			// Each sub-report row appears only when one of its report values is set; it gets a
			// synthetic id from 10001 to 10003 that the next drill-down uses as its category. The
			// last one does not advance id because nothing follows it.
			if (report.getValue(301) != 0
					|| report.getValue(310) > 0
					|| report.getValue(311) > 0
					|| report.getValue(312) > 0
					|| report.getValue(270) > 0
					|| report.getValue(295) > 0
					|| report.getValue(313) > 0
					|| report.getValue(314) > 0
					|| report.getValue(315) > 0
					|| report.getValue(316) > 0
					|| report.getValue(317) > 0) {
				list.append("   投资报表(" + ValueCodec.formatCents(report.getValue(301)) + ")", null);
				rowIds[id++] = 10002;
			}
			if (report.getValue(292) > 0
					|| report.getValue(271) > 0
					|| report.getValue(306) > 0
					|| report.getValue(307) > 0
					|| report.getValue(304) > 0
					|| report.getValue(305) > 0) { // 借贷
				list.append("   借贷报表", null);
				rowIds[id++] = 10001;
			}
			if (report.getValue(318) > 0
					|| report.getValue(296) > 0
					|| report.getValue(319) > 0) { // 资产
				list.append("   资产报表", null);
				rowIds[id] = 10003;
			}
			if (subjectFlowCommand == null)
				subjectFlowCommand = new Command("科目流水", Command.OK, 5);
			list.addCommand(subjectFlowCommand);
			return;
		}
		// The sub-report views replace the header with a two-column title and list fixed values;
		// their rows get no rowIds entries.
		if (viewState[0] == 10001) { // 借贷报表
			list.append(" 债务报表：", null);
			list.set(0, "   科目     发生金额", null);
			list.append("   债务新增：" + ValueCodec.formatCents(report.getValue(306)), null);
			list.append("   债务减少：" + ValueCodec.formatCents(report.getValue(307)), null);
			list.append("   利息支出：" + ValueCodec.formatCents(report.getValue(271)), null);
			list.append(" 债权报表：", null);
			list.append("   债权新增：" + ValueCodec.formatCents(report.getValue(305)), null);
			list.append("   债权减少：" + ValueCodec.formatCents(report.getValue(304)), null);
			list.append("   利息收入：" + ValueCodec.formatCents(report.getValue(292)), null);
			return;
		}
		if (viewState[0] == 10002) { // 投资报表
			list.append(" 投资报表：", null);
			list.set(0, "   科目     发生金额", null);
			list.append("   基金申购：" + ValueCodec.formatCents(report.getValue(313)), null);
			list.append("   基金赎回：" + ValueCodec.formatCents(report.getValue(312)), null);
			list.append("   股票投入：" + ValueCodec.formatCents(report.getValue(315)), null);
			list.append("   股票转出：" + ValueCodec.formatCents(report.getValue(314)), null);
			list.append("   保险支出：" + ValueCodec.formatCents(report.getValue(270)), null);
			list.append("   保险收入：" + ValueCodec.formatCents(report.getValue(295)), null);
			list.append("   债券购买：" + ValueCodec.formatCents(report.getValue(311)), null);
			list.append("   债券出售：" + ValueCodec.formatCents(report.getValue(310)), null);
			list.append("   其他支出：" + ValueCodec.formatCents(report.getValue(317)), null);
			list.append("   其他收回：" + ValueCodec.formatCents(report.getValue(316)), null);
			list.append(" --------------", null);
			list.append(" 投资盈利：" + ValueCodec.formatCents(report.getValue(301)), null);
			return;
		}
		if (viewState[0] == 10003) { // 资产报表
			list.append(" 资产报表：", null);
			list.set(0, "   科目     发生金额", null);
			list.append("   资产购买：" + ValueCodec.formatCents(report.getValue(319)), null);
			list.append("   资产出售：" + ValueCodec.formatCents(report.getValue(318)), null);
			list.append("   租赁收入：" + ValueCodec.formatCents(report.getValue(296)), null);
			return;
		}
		if (viewState[0] == 1) { // 收入
			// Incomes list positions 275 to 300 whose code is positive and whose value is nonzero.
			for (int i = 275; i <= 300; i++) {
				short subjectId;
				int value;
				if ((subjectId = (short) ValueCodec.readLong(index, (i << 1) - 2, 2)) > 0
						&& (value = report.getValue(subjectId)) != 0) {
					list.append(CbcCipher.getMainName(subjectId) + "  " + ValueCodec.formatCents(value), null);
					rowIds[id++] = subjectId;
				}
			}
			if (subjectFlowCommand == null)
				subjectFlowCommand = new Command("科目流水", Command.OK, 5);
			list.addCommand(subjectFlowCommand);
			return;
		}
		if (viewState[0] == 2) { // 支出
			// Expense categories are read by code modulo 256, as in the subject dictionary.
			for (int i = 3; i < 19; i++) {
				short subjectId;
				if ((subjectId = (short) ValueCodec.readLong(index, (i << 1) - 2, 2)) > 0) {
					short code = (short) (subjectId % 256);
					int value;
					if ((value = report.getValue(code)) != 0) {
						list.append(CbcCipher.getMainName(code) + "  " + ValueCodec.formatCents(value), null);
						rowIds[id++] = code;
					}
				}
			}
			if (subjectFlowCommand == null)
				subjectFlowCommand = new Command("科目流水", Command.OK, 5);
			list.addCommand(subjectFlowCommand);
			return;
		}
		// 根据类别显示科目
		int start;
		for (int i = start = 19 + ((viewState[0] - 3) << 4); i < start + 16; i++) {
			short subjectId;
			int value;
			if ((subjectId = (short) ValueCodec.readLong(index, (i << 1) - 2, 2)) > 0
					&& (value = report.getValue(subjectId)) != 0) {
				list.append(CbcCipher.getMainName(subjectId) + "  " + ValueCodec.formatCents(value), null);
				rowIds[id++] = subjectId;
			}
		}
		if (subjectFlowCommand == null)
			subjectFlowCommand = new Command("科目流水", Command.OK, 5);
		list.addCommand(subjectFlowCommand);
	}

	private static void showBudgetReport() {
		createCommand = new Command("编制预算", Command.OK, 5);
		list.addCommand(createCommand);
		Budget budget;
		// When getReport() returns non-null the header gains a third column for the amounts that
		// occurred.
		if ((budget = new Budget(((short[]) AppState.viewStack.elementAt(0))[3])).getReport() == null) {
			list.append("  科目   预算金额  ", null);
		} else {
			list.append("  科目  预算额  发生额", null);
		}
		list.setTitle(budget.getTitle());
		byte[] index = DatabaseBackup.getRecordFromStore("index", 1);
		// Unlike showReport, a category is taken only when more than one view is stacked, since
		// the bottom view holds the budget id.
		if (AppState.viewStack.size() > 1) {
			viewState[0] = ((short[]) AppState.viewStack.elementAt(AppState.viewStack.size() - 1))[3];
		} else {
			viewState[0] = 0;
		}
		int id = 0;
		// Subjects are listed whatever their amounts, each formatted by budget.formatRow.
		if (viewState[0] == 0) { // 总账
			for (int i = 1; i <= 2; i++) {
				short subjectId = (short) ValueCodec.readLong(index, (i << 1) - 2, 2);
				list.append(budget.formatRow(subjectId), null);
				rowIds[id++] = subjectId;
			}
			return;
		}
		if (viewState[0] == 1) { // 收入
			for (int i = 275; i <= 300; i++) {
				short subjectId;
				if ((subjectId = (short) ValueCodec.readLong(index, (i << 1) - 2, 2)) > 0) {
					list.append(budget.formatRow(subjectId), null);
					rowIds[id++] = subjectId;
				}
			}
			return;
		}
		if (viewState[0] == 2) { // 支出
			for (int i = 3; i < 19; i++) {
				short subjectId;
				if ((subjectId = (short) ValueCodec.readLong(index, (i << 1) - 2, 2)) > 0) {
					short code = (short) (subjectId % 256);
					list.append(budget.formatRow(code), null);
					rowIds[id++] = code;
				}
			}
			return;
		}
		// 根据类别显示科目
		int start;
		for (int i = start = 19 + ((viewState[0] - 3) << 4); i < start + 16; i++) {
			short subjectId;
			if ((subjectId = (short) ValueCodec.readLong(index, (i << 1) - 2, 2)) > 0) {
				list.append(budget.formatRow(subjectId), null);
				rowIds[id++] = subjectId;
			}
		}
	}

	private static void showAssetDetails() {
		list.setTitle("资产明细表");
		list.append(" 名称   金额", null);
		// Account record 1 holds 8-byte totals at fixed offsets; the first four are summed as
		// cash, and the pair at offsets 64 and 72 is shown as one row.
		byte[] account = DatabaseBackup.getRecordFromStore("account", 1);
		int cash = 0;
		for (int i = 0; i < 4; i++) {
			list.append("  " + AccountSummary.itemNames[i] + "  "
					+ ValueCodec.formatCents(ValueCodec.readLong(account, i << 3, 8)), null);
			cash = (int) (cash + ValueCodec.readLong(account, i << 3, 8));
		}
		list.append("  " + AccountSummary.itemNames[9] + "  "
				+ ValueCodec.formatCents(ValueCodec.readLong(account, 64, 8) + ValueCodec.readLong(account, 72, 8)), null);
		// The bond, fund, stock and other rows break down investments for display only; they do
		// not enter the totals below.
		InvestAccount bonds = new InvestAccount(2);
		list.append("    债券  " + ValueCodec.formatCents(bonds.getMarketValue()), null);
		InvestAccount funds = new InvestAccount(3);
		list.append("    基金  " + ValueCodec.formatCents(funds.getMarketValue()), null);
		byte[] investIndex = DatabaseBackup.getRecordFromStore("index", 15);
		int stocks = 0;
		int others = 0;
		// Stock accounts (type 3) count market value plus cash balance; accounts with a type above
		// 3 count balance only.
		for (int i = 0; i < investIndex.length / 3; i++) {
			if (investIndex[i * 3] == 3) {
				InvestAccount stock = new InvestAccount((short) ValueCodec.readLong(investIndex, i * 3 + 1, 2));
				stocks = (int) (stocks + (stock.getMarketValue() + stock.getBalance()));
			} else if (investIndex[i * 3] > 3) {
				others = (int) (others
						+ new InvestAccount((short) ValueCodec.readLong(investIndex, i * 3 + 1, 2)).getBalance());
			}
		}
		list.append("    股票  " + ValueCodec.formatCents(stocks), null);
		list.append("    其他  " + ValueCodec.formatCents(others), null);
		list.append("  " + AccountSummary.itemNames[5] + "  "
				+ ValueCodec.formatCents(ValueCodec.readLong(account, 40, 8)), null);
		// Total = cash + offset 40 + offset 64 + offset 72, and the grand total adds offset 88;
		// each sum is narrowed to int.
		int subtotal = (int) (cash + ValueCodec.readLong(account, 40, 8));
		subtotal = (int) (subtotal + ValueCodec.readLong(account, 64, 8));
		int total = (int) (subtotal + ValueCodec.readLong(account, 72, 8));
		list.append("  ---------------", null);
		list.append("  " + AccountSummary.itemNames[14] + "  " + ValueCodec.formatCents(total), null);
		list.append("  " + AccountSummary.itemNames[15] + "  "
				+ ValueCodec.formatCents(ValueCodec.readLong(account, 88, 8)), null);
		list.append("  ---------------", null);
		int grandTotal = (int) (total + ValueCodec.readLong(account, 88, 8));
		list.append(" 总资产  " + ValueCodec.formatCents(grandTotal), null);
	}

	private static void showLiabilityDetails() {
		list.setTitle("负债明细表");
		list.append(" 名称   金额", null);
		byte[] bankIndex = DatabaseBackup.getRecordFromStore("index", 11);
		int offset = 0;
		int creditCardDebt = 0;
		if (bankIndex != null) {
			Account account = new Account();
			// Bank entries of type 11 subtract their balance, so a negative card balance shows as
			// positive debt.
			for (; offset < bankIndex.length; offset += 3) {
				if (bankIndex[offset] == 11) {
					account.loadFull((int) ValueCodec.readLong(bankIndex, offset + 1, 2));
					creditCardDebt -= account.getBalance();
				}
			}
		}
		list.append("  信用卡债： " + ValueCodec.formatCents(creditCardDebt), null);
		byte[] creditIndex = DatabaseBackup.getRecordFromStore("index", 17);
		int personalOffset = 0;
		int personalDebt = 0;
		if (creditIndex != null) {
			CreditRecord record = new CreditRecord();
			for (; personalOffset < creditIndex.length; personalOffset += 3) {
				// Credit entries of type 1 count as personal debt and type 2 or higher as loans;
				// each group is summed in its own pass over the same index.
				if (creditIndex[personalOffset] == 1) {
					record.load((int) ValueCodec.readLong(creditIndex, personalOffset + 1, 2));
					personalDebt += record.getAmount();
				}
			}
		}
		list.append("  个人债务： " + ValueCodec.formatCents(personalDebt), null);
		int loanOffset = 0;
		int loanDebt = 0;
		if (creditIndex != null) {
			CreditRecord record = new CreditRecord();
			for (; loanOffset < creditIndex.length; loanOffset += 3) {
				if (creditIndex[loanOffset] >= 2) {
					record.load((int) ValueCodec.readLong(creditIndex, loanOffset + 1, 2));
					loanDebt += record.getAmount();
				}
			}
		}
		list.append("  贷款债务： " + ValueCodec.formatCents(loanDebt), null);
		byte[] tripIndex = DatabaseBackup.getRecordFromStore("index", 31);
		int tripOffset = 0;
		int tripLoans = 0;
		if (tripIndex != null) {
			TripRecord trip = new TripRecord();
			// Only trips whose second index byte is 0 count, adding field 1 minus field 3; the row
			// appears only when the sum is positive.
			for (; tripOffset < tripIndex.length; tripOffset += 2) {
				if (tripIndex[tripOffset + 1] == 0) {
					trip.load((short) tripIndex[tripOffset]);
					tripLoans += trip.getField(1) - trip.getField(3);
				}
			}
		}
		if (tripLoans > 0) {
			list.append("  出差借款： " + ValueCodec.formatCents(tripLoans), null);
		}
		byte[] account = DatabaseBackup.getRecordFromStore("account", 1);
		list.append("  ---------------", null);
		// The total comes from offset 32 of the account record, not from the rows above.
		list.append("  总负债：  " + ValueCodec.formatCents(ValueCodec.readLong(account, 32, 8)), null);
	}

	private static void showBalanceSheet() {
		list.setTitle("资产负债表");
		list.append(" 名称   金额 ", null);
		byte[] account = DatabaseBackup.getRecordFromStore("account", 1);
		int cash = 0;
		for (int i = 0; i < 4; i++) {
			cash = (int) (cash + ValueCodec.readLong(account, i << 3, 8));
		}
		// The 资金 row covers the first three slots and the fourth gets its own row, while cash sums
		// all four.
		list.append("  资金  " + ValueCodec.formatCents(ValueCodec.readLong(account, 0, 8)
				+ ValueCodec.readLong(account, 8, 8) + ValueCodec.readLong(account, 16, 8)), null);
		list.append("  " + AccountSummary.itemNames[3] + "  "
				+ ValueCodec.formatCents(ValueCodec.readLong(account, 24, 8)), null);
		list.append("  " + AccountSummary.itemNames[9] + "  "
				+ ValueCodec.formatCents(ValueCodec.readLong(account, 64, 8) + ValueCodec.readLong(account, 72, 8)), null);
		list.append("  " + AccountSummary.itemNames[5] + "  "
				+ ValueCodec.formatCents(ValueCodec.readLong(account, 40, 8)), null);
		int subtotal = (int) (cash + ValueCodec.readLong(account, 40, 8));
		subtotal = (int) (subtotal + ValueCodec.readLong(account, 64, 8));
		int total = (int) (subtotal + ValueCodec.readLong(account, 72, 8));
		list.append("  ---------------", null);
		list.append("  " + AccountSummary.itemNames[14] + "  " + ValueCodec.formatCents(total), null);
		list.append("  " + AccountSummary.itemNames[15] + "  "
				+ ValueCodec.formatCents(ValueCodec.readLong(account, 88, 8)), null);
		list.append("  " + AccountSummary.itemNames[4] + "  "
				+ ValueCodec.formatCents(ValueCodec.readLong(account, 32, 8)), null);
		// Net worth = cash + offsets 40, 64 and 72, plus offset 88, minus the liabilities at
		// offset 32.
		int assets = (int) (total + ValueCodec.readLong(account, 88, 8));
		int netWorth = (int) (assets - ValueCodec.readLong(account, 32, 8));
		list.append("  ---------------", null);
		list.append(AccountSummary.itemNames[13] + "  " + ValueCodec.formatCents(netWorth), null);
	}

	/**
	 * Adds the bookkeeping and query commands shared by the entry, summary and flow lists; the
	 * expense command is recreated on each call while the others are reused.
	 */
	private static void addEntryCommands() {
		expenseCommand = new Command("支出记账", Command.OK, 5);
		list.addCommand(expenseCommand);
		if (posExpenseCommand == null)
			posExpenseCommand = new Command("pos支出", Command.OK, 5);
		list.addCommand(posExpenseCommand);
		if (incomeCommand == null)
			incomeCommand = new Command("收入记账", Command.OK, 5);
		list.addCommand(incomeCommand);
		if (queryCommand == null)
			queryCommand = new Command("查询流水", Command.OK, 5);
		list.addCommand(queryCommand);
		if (subjectStatCommand == null)
			subjectStatCommand = new Command("科目统计", Command.OK, 5);
		list.addCommand(subjectStatCommand);
	}

	private static void showEntries() {
		Image smile = null;
		try {
			smile = Image.createImage("/smile.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		list.setTitle("收支流水");
		list.append(AuditEntry.columnHeader, null);
		addEntryCommands();
		byte[] infex;
		if ((infex = DatabaseBackup.getRecordFromStore("index", 9)) == null)
			return;
		// Every entry in index record 9 is listed, so the page starts at byte page × headerValue ×
		// 6 and the entry id is read from bytes 4..5.
		int offset = viewState[0] * AppState.model.headerValue * 6;
		AuditEntry te = new AuditEntry();
		int k = 0;
		for (; k < AppState.model.headerValue && offset < infex.length; offset += 6, k++) {
			te.load((int) ValueCodec.readLong(infex, offset + 4, 2));
			if (CbcCipher.isCustomCode(te.getSubjectCode())) {
				list.append(te.toString(), smile);
			} else {
				list.append(te.toString(), null);
			}
			rowIds[k] = te.getRecordId();
		}
		if (viewState[0] > 0) {
			if (lastPageCmd == null)
				lastPageCmd = new Command("上一页", Command.OK, 5);
			list.addCommand(lastPageCmd);
		}
		if (offset < infex.length) {
			if (nextPageCmd == null)
				nextPageCmd = new Command("下一页", Command.OK, 5);
			list.addCommand(nextPageCmd);
		}
	}

	private static void showTransfers() {
		list.setTitle("转账流水");
		list.append(Transfer.header, null);
		byte[] index = DatabaseBackup.getRecordFromStore("index", 13);
		// [3] of the bottom stacked view is used as a byte offset into index record 11, matching
		// the offsets the bank account list stores in rowIds; skipping its type byte gives the
		// 2-byte account id.
		short accountId = (short) ValueCodec.readLong(DatabaseBackup.getRecordFromStore("index", 11),
				((short[]) AppState.viewStack.elementAt(0))[3] + 1, 2);
		if (index == null)
			return;
		int i = 0;
		int skipped = 0;
		// Index record 13 has 7-byte entries with the account id at bytes 3..4 and the transfer id
		// at bytes 5..6.
		for (; i < index.length && skipped < viewState[0] * AppState.model.headerValue; i += 7) {
			if (ValueCodec.readLong(index, i + 3, 2) == accountId) {
				skipped++;
			}
		}
		Transfer transfer = new Transfer();
		int k = 0;
		for (; i < index.length && k < AppState.model.headerValue; i += 7) {
			if (ValueCodec.readLong(index, i + 3, 2) == accountId) {
				transfer.load((short) ValueCodec.readLong(index, i + 5, 2));
				list.append(transfer.toString(), null);
				rowIds[k++] = transfer.getRecordId();
			}
		}
		if (viewState[0] > 0) {
			if (lastPageCmd == null)
				lastPageCmd = new Command("上一页", Command.OK, 5);
			list.addCommand(lastPageCmd);
		}
		for (; i < index.length; i += 7) {
			if (ValueCodec.readLong(index, i + 3, 2) == accountId) {
				if (nextPageCmd == null)
					nextPageCmd = new Command("下一页", Command.OK, 5);
				list.addCommand(nextPageCmd);
				return;
			}
		}
	}

	private static void showBankAccounts() {
		if (createCommand == null)
			createCommand = new Command("开户", Command.OK, 5);
		list.addCommand(createCommand);
		if (AppState.model.settingsData[LicenseSettings.FLAG_SIX] == 0) {
			if (linkCommand == null)
				linkCommand = new Command("登记已有", Command.OK, 5);
			list.addCommand(linkCommand);
		}
		list.setTitle("银行账户");
		list.append(" 储种  名称  余额 ", null);
		// 获取指定账户索引
		byte[] infex = DatabaseBackup.getRecordFromStore("index", 11);
		// Each bank entry is 3 bytes, a type byte then a 2-byte account id; rowIds keeps the
		// entry's byte offset so the move handlers can swap entries in place.
		int offset = viewState[0] * AppState.model.headerValue * 3;
		Account ta = new Account();
		int k = 0;
		for (; k < AppState.model.headerValue && offset < infex.length; offset += 3, k++) {
			ta.loadFull((int) ValueCodec.readLong(infex, offset + 1, 2));
			list.append(ta.toString(), null);
			rowIds[k] = (short) offset;
		}
		// Moving is offered when the page shows two or more accounts, or on a later page where a
		// row can move back onto the previous page.
		if (list.size() > 2 || viewState[0] > 0) {
			if (moveUpCommand == null)
				moveUpCommand = new Command("上移", Command.OK, 5);
			list.addCommand(moveUpCommand);
			if (moveDownCommand == null)
				moveDownCommand = new Command("下移", Command.OK, 5);
			list.addCommand(moveDownCommand);
		}
		if (viewState[0] > 0) {
			if (lastPageCmd == null)
				lastPageCmd = new Command("上一页", Command.OK, 5);
			list.addCommand(lastPageCmd);
		}
		if (offset < infex.length) {
			if (nextPageCmd == null)
				nextPageCmd = new Command("下一页", Command.OK, 5);
			list.addCommand(nextPageCmd);
		}
	}

	private static void showLoanFlow() {
		list.setTitle("借贷流水");
		list.append(LoanRecord.headerLabels, null);
		try {
			byte[] index;
			// Index record 38 holds 4-byte entries with the loan record id at bytes 2..3; any
			// exception while listing is printed and the rows built so far stay.
			if ((index = DatabaseBackup.getRecordFromStore("index", 38)) == null)
				return;
			int i = viewState[0] * AppState.model.headerValue << 2;
			LoanRecord lr = new LoanRecord();
			int k = 0;
			for (; k < AppState.model.headerValue && i < index.length; i += 4, k++) {
				lr.load((int) ValueCodec.readLong(index, i + 2, 2));
				list.append(lr.toString(), null);
				rowIds[k] = lr.getRecordId();
			}
			if (viewState[0] > 0) {
				if (lastPageCmd == null)
					lastPageCmd = new Command("上一页", Command.OK, 5);
				list.addCommand(lastPageCmd);
			}
			if (i < index.length) {
				if (nextPageCmd == null)
					nextPageCmd = new Command("下一页", Command.OK, 5);
				list.addCommand(nextPageCmd);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void showLoans() {
		if (createCommand == null)
			createCommand = new Command("增加", Command.OK, 5);
		list.addCommand(createCommand);
		if (AppState.model.settingsData[LicenseSettings.FLAG_SIX] == 0) {
			if (linkCommand == null)
				linkCommand = new Command("登记已有", Command.OK, 5);
			list.addCommand(linkCommand);
		}
		if (loanFlowCommand == null)
			loanFlowCommand = new Command("借贷流水", Command.OK, 5);
		list.addCommand(loanFlowCommand);
		list.setTitle("借贷管理");
		list.append(" 类型  名称  金额 ", null);
		// 获取指定账户索引
		byte[] index;
		if ((index = DatabaseBackup.getRecordFromStore("index", 17)) == null)
			return;
		// Index record 17 holds 3-byte entries, a type byte then a 2-byte record id.
		int i = viewState[0] * AppState.model.headerValue * 3;
		CreditRecord cr = new CreditRecord();
		int k = 0;
		for (; k < AppState.model.headerValue && i < index.length; i += 3, k++) {
			cr.load((int) ValueCodec.readLong(index, i + 1, 2));
			list.append(cr.toString(), null);
			// rowIds holds the record id.
			rowIds[k] = cr.getRecordId();
		}
		if (viewState[0] > 0) {
			if (lastPageCmd == null)
				lastPageCmd = new Command("上一页", Command.OK, 5);
			list.addCommand(lastPageCmd);
		}
		if (i < index.length) {
			if (nextPageCmd == null)
				nextPageCmd = new Command("下一页", Command.OK, 5);
			list.addCommand(nextPageCmd);
		}
	}

	private static void showAssets() {
		if (createCommand == null)
			createCommand = new Command("购置资产", Command.OK, 5);
		list.addCommand(createCommand);
		if (AppState.model.settingsData[LicenseSettings.FLAG_SIX] == 0) {
			if (linkCommand == null)
				linkCommand = new Command("登记已有", Command.OK, 5);
			list.addCommand(linkCommand);
		}
		if (assetFlowCommand == null)
			assetFlowCommand = new Command("交易流水", Command.OK, 5);
		list.addCommand(assetFlowCommand);
		list.setTitle("资产管理");
		list.append("  名称   价值  ", null);
		byte[] index;
		// Index record 42 holds 2-byte asset ids, paged straight over the bytes.
		if ((index = DatabaseBackup.getRecordFromStore("index", 42)) == null)
			return;
		int i = viewState[0] * AppState.model.headerValue << 1;
		AssetRecord as = new AssetRecord();
		int k = 0;
		for (; k < AppState.model.headerValue && i < index.length; i += 2, k++) {
			as.loadRecord((short) ValueCodec.readLong(index, i, 2));
			list.append(as.toString(), null);
			rowIds[k] = as.getRecordId();
		}
		if (viewState[0] > 0) {
			if (lastPageCmd == null)
				lastPageCmd = new Command("上一页", Command.OK, 5);
			list.addCommand(lastPageCmd);
		}
		if (i < index.length) {
			if (nextPageCmd == null)
				nextPageCmd = new Command("下一页", Command.OK, 5);
			list.addCommand(nextPageCmd);
		}
	}

	private static void showAssetFlow() {
		list.setTitle("交易流水");
		list.append(" 日期  操作  资产  金额", null);
		byte[] index;
		if ((index = DatabaseBackup.getRecordFromStore("index", 13)) == null)
			return;
		int i = 0;
		int skipped = 0;
		// 类型34、35为资产交易
		for (; i < index.length && skipped < viewState[0] * AppState.model.headerValue; i += 7) {
			if (index[i] == 34 || index[i] == 35) {
				skipped++;
			}
		}
		// Asset rows use describe() rather than toString().
		Transfer transfer = new Transfer();
		int k = 0;
		for (; i < index.length && k < AppState.model.headerValue; i += 7) {
			if (index[i] == 34 || index[i] == 35) {
				transfer.load((short) ValueCodec.readLong(index, i + 5, 2));
				list.append(transfer.describe(), null);
				rowIds[k++] = transfer.getRecordId();
			}
		}
		if (viewState[0] > 0) {
			if (lastPageCmd == null)
				lastPageCmd = new Command("上一页", Command.OK, 5);
			list.addCommand(lastPageCmd);
		}
		// Scans on for another asset entry, type 34 or 35, to decide on the next-page command.
		while (i < index.length) {
			if (index[i] != 34 && index[i] != 35) {
				i += 7;
				continue;
			}
			if (nextPageCmd == null)
				nextPageCmd = new Command("下一页", Command.OK, 5);
			list.addCommand(nextPageCmd);
			return;
		}
	}

	/**
	 * 科目上移排序
	 */
	private static void moveSubjectUp() {
		// Reorders subjects inside the category shown, viewState[0], by swapping 2-byte entries in
		// index record 1. Positions run 1 to 2 for the root, 275 to 300 for incomes, 3 to 18 for
		// expenses and 16 per child category. Row 1 cannot move up.
		if (list.getSelectedIndex() == 1)
			return;
		byte[] index = DatabaseBackup.getRecordFromStore("index", 1);
		int startPos = 0;
		int stopPos = 0;
		short rootCode = viewState[0];
		short currentCode = rowIds[list.getSelectedIndex() - 1];
		viewState[1] = (short) list.getSelectedIndex();
		if (rootCode == 0) {
			startPos = 1;
			stopPos = 3;
		} else if (rootCode == 1) {
			startPos = 275;
			stopPos = 301;
		} else if (rootCode == 2) {
			startPos = 3;
			stopPos = 19;
		} else if (rootCode >= 3 && rootCode < 19) {
			startPos = 19 + ((rootCode - 3) << 4);
			stopPos = startPos + 16;
		}
		// 找到所选元素在系统的位置
		int selectedPos = startPos;
		// Compares values modulo 256, so expense entries match on their code; if nothing in range
		// matches, nothing changes.
		while (((int) ValueCodec.readLong(index, (selectedPos << 1) - 2, 2) % 256) != (currentCode % 256)) {
			if (selectedPos >= stopPos)
				break;
			selectedPos++;
		}
		if (selectedPos >= stopPos)
			return;
		// 找到上一个非负数的位置
		int preNotMarkPos = selectedPos - 1;
		// Skips empty slots, marked negative, to find the nearest used entry above, not going past
		// startPos. Example: positions 3..5 holding A, −1, B; moving B up swaps it with A, giving
		// B, −1, A.
		while (ValueCodec.readLong(index, (preNotMarkPos << 1) - 2, 2) < 0) {
			if (preNotMarkPos <= startPos)
				break;
			preNotMarkPos--;
		}
		int selectedCode = (int) ValueCodec.readLong(index, (selectedPos << 1) - 2, 2);
		index[(selectedPos << 1) - 2] = index[(preNotMarkPos << 1) - 2];
		index[(selectedPos << 1) - 1] = index[(preNotMarkPos << 1) - 1];
		ValueCodec.writeShortAt((short) selectedCode, index, (preNotMarkPos << 1) - 2);
		DatabaseBackup.setRecordInStore("index", 1, index);

		// 重新设置焦点选项
		if (viewState[1] > 1)
			viewState[1]--;
		// Focus follows the subject one row up before the list is rebuilt.
		refreshList();
	}

	/**
	 * 科目下移排序
	 */
	private static void moveSubjectDown() {
		// Mirror of moving up; the last row cannot move down.
		if (list.getSelectedIndex() == list.size() - 1)
			return;
		byte[] index = DatabaseBackup.getRecordFromStore("index", 1);
		int startPos = 0;
		int stopPos = 0;
		short rootCode = viewState[0];
		short currentCode = rowIds[list.getSelectedIndex() - 1];
		viewState[1] = (short) list.getSelectedIndex();
		if (rootCode == 0) {
			startPos = 1;
			stopPos = 3;
		} else if (rootCode == 1) {
			startPos = 275;
			stopPos = 301;
		} else if (rootCode == 2) {
			startPos = 3;
			stopPos = 19;
		} else if (rootCode >= 3 && rootCode < 19) {
			startPos = 19 + ((rootCode - 3) << 4);
			stopPos = startPos + 16;
		}

		// 找到所选元素在系统的位置
		int selectedPos = startPos;
		while (((int) ValueCodec.readLong(index, (selectedPos << 1) - 2, 2) % 256) != (currentCode % 256)) {
			if (selectedPos >= stopPos)
				break;
			selectedPos++;
		}
		if (selectedPos >= stopPos)
			return;
		// 找到下一个非负数的位置
		int nextNotMarkPos = selectedPos + 1;
		// Skips negative slots to the nearest used entry below, stopping at stopPos.
		while (ValueCodec.readLong(index, (nextNotMarkPos << 1) - 2, 2) < 0) {
			if (nextNotMarkPos >= stopPos)
				break;
			nextNotMarkPos++;
		}
		int selectedCode = (int) ValueCodec.readLong(index, (selectedPos << 1) - 2, 2);
		index[(selectedPos << 1) - 2] = index[(nextNotMarkPos << 1) - 2];
		index[(selectedPos << 1) - 1] = index[(nextNotMarkPos << 1) - 1];
		ValueCodec.writeShortAt((short) selectedCode, index, (nextNotMarkPos << 1) - 2);
		DatabaseBackup.setRecordInStore("index", 1, index);

		// 重新设置焦点选项
		viewState[1]++;
		// Focus follows the subject one row down before the list is rebuilt.
		refreshList();
	}

	/**
	 * 金融机构上移排序
	 */
	private static void moveInstitutionUp() {
		// Swaps the bank's 2-byte entry in index record 4 with the one before it; the first row of
		// the first page stays put.
		if (list.getSelectedIndex() == 1 && viewState[0] == 0)
			return;
		short currentBankId = rowIds[list.getSelectedIndex() - 1];

		byte[] index = DatabaseBackup.getRecordFromStore("index", 4);
		int selectedIndex = 0;

		for (int i = 0; i < index.length / 2; i++) {
			// The bank id is the second byte of each entry; selectedIndex stays 0 for the first
			// entry or a missing id, and then nothing moves.
			if (currentBankId == index[(i << 1) + 1]) {
				selectedIndex = i << 1;
				break;
			}
		}

		if (selectedIndex > 0) {
			byte b0 = index[selectedIndex - 2];
			byte b1 = index[selectedIndex - 1];

			index[selectedIndex - 2] = index[selectedIndex];
			index[selectedIndex - 1] = index[selectedIndex + 1];

			index[selectedIndex] = b0;
			index[selectedIndex + 1] = b1;

			DatabaseBackup.setRecordInStore("index", 4, index);
			// A move from the top row of a page lands on the previous page's last row.
			if (list.getSelectedIndex() == 1) {
				viewState[0]--;
				viewState[1] = (short) AppState.model.headerValue;
			} else {
				viewState[1] = (short) (list.getSelectedIndex() - 1);
			}
			refreshList();
		}
	}

	/**
	 * 金融机构下移排序
	 */
	private static void moveInstitutionDown() {
		// The last visible row may move only when a next page exists.
		if (list.getSelectedIndex() == list.size() - 1 && nextPageCmd == null)
			return;
		short currentBankId = rowIds[list.getSelectedIndex() - 1];

		byte[] index;
		// Defaulting to the last entry makes a missing id fail the swap test below.
		int selectedIndex = (index = DatabaseBackup.getRecordFromStore("index", 4)).length - 2;
		for (int i = 0; i < index.length / 2; i++) {
			if (currentBankId == index[(i << 1) + 1]) {
				selectedIndex = i << 1;
				break;
			}
		}
		if (selectedIndex < index.length - 2) {
			byte b0 = index[selectedIndex + 2];
			byte b1 = index[selectedIndex + 3];

			index[selectedIndex + 2] = index[selectedIndex];
			index[selectedIndex + 3] = index[selectedIndex + 1];

			index[selectedIndex] = b0;
			index[selectedIndex + 1] = b1;

			DatabaseBackup.setRecordInStore("index", 4, index);

			// The last row moves onto the next page as its first row.
			if (list.getSelectedIndex() == list.size() - 1) {
				viewState[0]++;
				viewState[1] = 1;
			} else {
				viewState[1] = (short) (list.getSelectedIndex() + 1);
			}
			refreshList();
		}
	}

	/**
	 * 投资账户上移排序
	 */
	private static void moveInvestAccountUp() {
		// Same as the institution move, over 3-byte entries in index record 15 matched by their
		// 2-byte account id.
		if (list.getSelectedIndex() == 1 && viewState[0] == 0)
			return;
		short currentId = rowIds[list.getSelectedIndex() - 1];

		byte[] index = DatabaseBackup.getRecordFromStore("index", 15);
		int selectedIndex = 0;

		for (int i = 0; i < index.length / 3; i++) {
			if (currentId == ValueCodec.readLong(index, i * 3 + 1, 2)) {
				selectedIndex = i * 3;
				break;
			}
		}
		// Entry 0 or a missing id leaves selectedIndex at 0, so nothing moves.
		if (selectedIndex > 0) {
			byte b0 = index[selectedIndex - 3];
			short b1 = (short) ValueCodec.readLong(index, selectedIndex - 2, 2);

			index[selectedIndex - 3] = index[selectedIndex];
			index[selectedIndex - 2] = index[selectedIndex + 1];
			index[selectedIndex - 1] = index[selectedIndex + 2];

			index[selectedIndex] = b0;
			ValueCodec.writeShortAt(b1, index, selectedIndex + 1);

			DatabaseBackup.setRecordInStore("index", 15, index);
			if (list.getSelectedIndex() == 1) {
				viewState[0]--;
				viewState[1] = (short) AppState.model.headerValue;
			} else {
				viewState[1] = (short) (list.getSelectedIndex() - 1);
			}
			refreshList();
		}
	}

	/**
	 * 投资账户下移排序
	 */
	private static void moveInvestAccountDown() {
		// Mirror of the upward move; the last row needs a next page to move.
		if (list.getSelectedIndex() == list.size() - 1 && nextPageCmd == null)
			return;
		short currentId = rowIds[list.getSelectedIndex() - 1];

		byte[] index;
		// Defaulting to the last entry makes a missing id fail the swap test below.
		int selectedIndex = (index = DatabaseBackup.getRecordFromStore("index", 15)).length - 3;
		for (int i = 0; i < index.length / 3; i++) {
			if (currentId == ValueCodec.readLong(index, i * 3 + 1, 2)) {
				selectedIndex = i * 3;
				break;
			}
		}
		if (selectedIndex < index.length - 3) {
			byte b0 = index[selectedIndex + 3];
			short b1 = (short) ValueCodec.readLong(index, selectedIndex + 4, 2);

			index[selectedIndex + 3] = index[selectedIndex];
			index[selectedIndex + 4] = index[selectedIndex + 1];
			index[selectedIndex + 5] = index[selectedIndex + 2];
			index[selectedIndex] = b0;
			ValueCodec.writeShortAt(b1, index, selectedIndex + 1);
			DatabaseBackup.setRecordInStore("index", 15, index);

			if (list.getSelectedIndex() == list.size() - 1) {
				viewState[0]++;
				viewState[1] = 1;
			} else {
				viewState[1] = (short) (list.getSelectedIndex() + 1);
			}
			refreshList();
		}
	}

	/**
	 * Shows a message that stays until dismissed, then returns to the list.
	 */
	private static void showAlert(String str) {
		Alert alert;
		(alert = new Alert("提示信息", str, null, null)).setTimeout(Alert.FOREVER);
		AppState.display.setCurrent(alert, list);
	}
}
