/*
 * Builds the main menu and its submenus on one shared IMPLICIT List, and turns picks on that list
 * into ScreenNavigator calls. All state is static. buildMenu asks buildItems for a title and entry
 * labels, and buildItems also refills the parallel itemIds and itemTypes vectors. buildMenu then
 * attaches commands and a fresh Reportable as listener. A pick reads those vectors at the chosen
 * position: a type-1 entry pushes a digit onto selectionPath, and the back command pops it and
 * reselects the entry it came from.
 */
package finance.ui;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;

import finance.controller.ScreenNavigator;
import finance.ledger.LicenseSettings;
import finance.state.AppState;

/*
 * 主菜单及各级子菜单列表
 * selectionPath 按十进制逐级记录所进入的菜单项：进入子菜单时乘10加序号，返回时除以10
 */
public final class Reportable implements CommandListener {
	public static List listScreen = null;
	/**
	 * Holds one decimal digit per level, and each digit is the 1-based list position chosen there;
	 * 0 is the main menu. For example, position 7 in the menu at path 8 gives 8*10+7 = 87.
	 */
	private static short selectionPath = 0;
	/**
	 * The 1-based position to highlight on the next buildMenu. It is saved before leaving for
	 * another screen so that the same entry is selected on return, and it is reset to 1 on
	 * entering a submenu.
	 */
	private static byte selectedItem = 1;

	private static Command exitCommand = null;
	private static Command expenseCommand = null;
	private static Command memoCommand = null;
	private static Command incomeCommand = null;
	private static Command posCommand = null;
	/**
	 * Parallel to the current menu's entries, without the title: itemIds holds each entry's target
	 * id and itemTypes how handleAction dispatches it. Both are replaced on every buildItems call.
	 */
	private static Vector itemIds;
	private static Vector itemTypes;

	public final void commandAction(Command cmd,
			Displayable displayable) {
		if (cmd == List.SELECT_COMMAND) {
			handleAction(1);
		}else if (cmd == expenseCommand) {
			// Remember the highlighted entry before switching screens so that buildMenu can
			// restore it.
			selectedItem = (byte)(listScreen.getSelectedIndex()+1);
			ScreenNavigator.navigate((short) 1, (short) 2, (short) 3000);
		}else if (cmd == incomeCommand) {
			selectedItem = (byte)(listScreen.getSelectedIndex()+1);
			ScreenNavigator.navigate((short) 1, (short) 2, (short) 3001);
		}else if (cmd == posCommand) {
			selectedItem = (byte)(listScreen.getSelectedIndex()+1);
			ScreenNavigator.navigate((short) 1, (short) 2, (short) 3002);
		}else if (cmd == memoCommand) {
			ScreenNavigator.navigate((short) 1, (short) 3, (short) 47);
		} else if (cmd == exitCommand) {
			// exitCommand is 退出 on the main menu and 主菜单 on submenus; handleAction(0) tells them
			// apart by selectionPath.
			handleAction(0);
		}
	}

	/**
	 * Only creates an empty list and sets the menu level; nothing is filled in until buildMenu
	 * runs.
	 */
	public static List createScreen(
			short selectionPath) {
		// Picking an entry of an IMPLICIT list raises List.SELECT_COMMAND.
		listScreen = new List("", List.IMPLICIT);
		Reportable.selectionPath = selectionPath;
		return listScreen;
	}
	/**
	 * Drops the list and command references so that later access creates new ones; selectionPath
	 * and selectedItem are kept.
	 */
	public static void clearState() {
		itemIds = null;
		itemTypes = null;
		listScreen = null;
		exitCommand = null;
		expenseCommand = null;
		incomeCommand = null;
		posCommand = null;
		memoCommand = null;
	}
	/**
	 * listScreen must already be set, because buildMenu dereferences it; after clearState, this
	 * throws NullPointerException unless createScreen runs first.
	 */
	public static void show() {
		buildMenu();
		AppState.display.setCurrent(listScreen);
	}
	private static void buildMenu() {
		// Only the top level gets the record and memo shortcuts; every other level gets a single
		// back command.
		if(selectionPath == 0){
			// 增加命令到主菜单
			expenseCommand = new Command("支出记账",Command.CANCEL,8);
			listScreen.addCommand(expenseCommand);
			posCommand = new Command("pos记账",Command.OK,5);
			listScreen.addCommand(posCommand);
			incomeCommand = new Command("收入记账",Command.OK,5);
			listScreen.addCommand(incomeCommand);
			memoCommand = new Command("财务备忘",Command.OK,5);
			listScreen.addCommand(memoCommand);			
			exitCommand = new Command("退出",Command.OK,5);
			listScreen.addCommand(exitCommand);
		}else{
			exitCommand = new Command("主菜单",Command.CANCEL,4);
			listScreen.addCommand(exitCommand);
		}
		// The ticker is added only when this settings value is 0.
		if (AppState.model.settingsData[LicenseSettings.VALUE_TEN] == 0)
				listScreen.setTicker(new Ticker(AppState.getSiteName()));
		// A new listener instance is enough, because commandAction works only on static state.
		listScreen.setCommandListener(new Reportable());
		Vector items = buildItems(selectionPath);
		// Element 0 of the returned vector is the title. For a path buildItems does not handle,
		// the vector is empty and elementAt(0) throws ArrayIndexOutOfBoundsException.
		listScreen.setTitle((String) items.elementAt(0));
		listScreen.deleteAll();
		for (int i = 1; i < items.size(); i++){
			// Element i becomes list index i-1, so list positions match the indexes of itemIds and
			// itemTypes.
			listScreen.append("      "+(String) items.elementAt(i),null);
		}
		// selectedItem must lie in 1..size(), otherwise setSelectedIndex throws
		// IndexOutOfBoundsException.
		listScreen.setSelectedIndex(selectedItem - 1, true);
	}

	/**
	 * Creates the list lazily and rebuilds it for the current selectionPath without making it
	 * current.
	 */
	public static Displayable getScreen() {
		if (listScreen == null) {
			listScreen = new List("", List.IMPLICIT);
		}
		buildMenu();
		return listScreen;
	}

	/**
	 * Same as getScreen, but also makes the list the current Displayable.
	 */
	public static void showNew() {
		if (listScreen == null)
			listScreen = new List("", List.IMPLICIT);
		buildMenu();
		AppState.display.setCurrent(listScreen);
	}
	/**
	 * cmdCode 1 opens the highlighted entry; cmdCode 0 goes back one level, or ends the MIDlet on
	 * the main menu.
	 */
	private static void handleAction(int cmdCode) {
		selectedItem = (byte) (listScreen.getSelectedIndex() + 1);
		if (cmdCode == 1) {
			// Index selectedItem-1 in the parallel vectors belongs to the highlighted entry; ids
			// and types are stored as Integer and narrowed to short.
			short itemType = ((Integer) itemTypes.elementAt(selectedItem - 1))
					.shortValue();
			short itemScreenId = ((Integer) itemIds.elementAt(selectedItem - 1))
					.shortValue();
			if (itemType == 4) {
				ScreenNavigator.navigate((short) 1, itemType, itemScreenId);
			} else if (itemType == 1) {
				// 进入子菜单
				selectionPath *= 10;
				// The digit is the entry's list position, not its id. For example, the second
				// main-menu entry gives path 2, which buildItems handles as the report menu. The
				// position of later main-menu entries shifts with how many optional entries were
				// included before them.
				selectionPath += selectedItem;
				selectedItem = 1;
				ScreenNavigator.navigate((short) 1, itemType, itemScreenId);
			} else
				ScreenNavigator.navigate((short) 1, itemType, itemScreenId);
		} else if (cmdCode == 0) {
			if (selectionPath == 0) {
				// Back from the main menu ends the application.
				AppState.midlet.notifyDestroyed();
			} else {
				// 返回上一级菜单并选中原来进入的菜单项
				buildItems(selectionPath/10);
				// buildItems has just refilled itemIds for the parent level, and the full child
				// path is searched among those ids. Going back from 87, parent 8 lists 87 at index
				// 6, so selectedItem becomes 7. If nothing matches, selectedItem stays at the
				// position last highlighted in the submenu.
				for (int i = 0; i < itemIds.size(); i++) {
					if (((Integer) (itemIds.elementAt(i))).intValue() == selectionPath) {
						selectedItem = (byte) (i + 1);
						break;
					}
				}
				// Drop the last digit only after the search, because the search compares ids
				// against the full child path.
				selectionPath = (short) (selectionPath / 10);
				ScreenNavigator.navigate((short) 1, (short) 1,
						selectionPath);
			}
		}
	}

	/**
	 * Returns the title plus entry labels for one level and refills itemIds and itemTypes in step.
	 * Paths other than 0, 2, 7, 8, 9 and 87 yield an empty vector and leave both lists empty.
	 */
	private static Vector buildItems(int selectionPath) {
		Vector itemsText = new Vector();
		itemIds = new Vector();
		itemTypes = new Vector();
		if (selectionPath == 0) {
			itemsText.addElement("  主菜单   ");
			itemsText.addElement(" 记 帐 查 询 ");
			itemsText.addElement(" 报 表 中 心 ");
			itemsText.addElement(" 存 款 管 理 ");
			// Each optional entry is guarded by the same settings value in all three blocks, which
			// keeps labels, ids and types aligned; a value of 0 includes the entry.
			if(AppState.model.settingsData[LicenseSettings.VALUE_FOURTEEN] == 0)
				itemsText.addElement(" 投 资 管 理 ");			
			if(AppState.model.settingsData[LicenseSettings.VALUE_THIRTEEN] == 0)
				itemsText.addElement(" 借 贷 管 理 ");
			if(AppState.model.settingsData[LicenseSettings.FLAG_UPGRADE_LIMIT] == 0)
				itemsText.addElement(" 资 产 管 理 ");
			itemsText.addElement(" 财 务 分 析 ");
			if(AppState.model.settingsData[LicenseSettings.VALUE_FIVE] == 0)
				itemsText.addElement(" 出 差 记 账 ");
			itemsText.addElement(" 账 务 字 典 ");
			itemsText.addElement(" 系 统 设 置 ");
			itemIds.addElement(new Integer(1));
			itemIds.addElement(new Integer(2));
			itemIds.addElement(new Integer(3));
			if(AppState.model.settingsData[LicenseSettings.VALUE_FOURTEEN] == 0)
				itemIds.addElement(new Integer(6));
			if(AppState.model.settingsData[LicenseSettings.VALUE_THIRTEEN] == 0)
				itemIds.addElement(new Integer(4));
			if(AppState.model.settingsData[LicenseSettings.FLAG_UPGRADE_LIMIT] == 0)
				itemIds.addElement(new Integer(5));
			itemIds.addElement(new Integer(7));
			if(AppState.model.settingsData[LicenseSettings.VALUE_FIVE] == 0)
				itemIds.addElement(new Integer(7));
			itemIds.addElement(new Integer(8));
			itemIds.addElement(new Integer(9));
			itemTypes.addElement(new Integer(3));
			itemTypes.addElement(new Integer(1));
			itemTypes.addElement(new Integer(3));
			if(AppState.model.settingsData[LicenseSettings.VALUE_FOURTEEN] == 0)
				itemTypes.addElement(new Integer(3));
			if(AppState.model.settingsData[LicenseSettings.VALUE_THIRTEEN] == 0)
				itemTypes.addElement(new Integer(3));
			if(AppState.model.settingsData[LicenseSettings.FLAG_UPGRADE_LIMIT] == 0)
				itemTypes.addElement(new Integer(3));
			itemTypes.addElement(new Integer(1));
			if(AppState.model.settingsData[LicenseSettings.VALUE_FIVE] == 0)
				itemTypes.addElement(new Integer(3));
			itemTypes.addElement(new Integer(1));
			itemTypes.addElement(new Integer(1));
		} else if (selectionPath == 2) {
			itemsText.addElement("  报表中心   ");
			itemsText.addElement(" 日常收支表 ");
			itemsText.addElement(" 资产负债表 ");
			itemsText.addElement(" 财务备忘录 ");
			itemsText.addElement(" 资产明细表 ");
			itemsText.addElement(" 负债明细表 ");
			itemsText.addElement(" 收支预算表 ");

			itemIds.addElement(new Integer(2));
			itemIds.addElement(new Integer(11));
			itemIds.addElement(new Integer(47));

			itemIds.addElement(new Integer(45));
			itemIds.addElement(new Integer(46));
			itemIds.addElement(new Integer(39));

			// Types are added once per id so that both vectors have the same length.
			for (int i = 0; i < itemIds.size(); i++) {
				itemTypes.addElement(new Integer(3));
			}
		}else if (selectionPath == 7) {
			itemsText.addElement("  财务分析   ");
			itemsText.addElement(" 资产负债图 ");
			itemsText.addElement(" 资金分布图 ");
			itemsText.addElement(" 资产变化图 ");
			itemsText.addElement(" 费 用 分 析 ");
			itemsText.addElement(" 收 入 分 析 ");
			itemsText.addElement(" 收支对比图  ");
			itemsText.addElement(" 科目分析图  ");

			itemIds.addElement(new Integer(1));
			itemIds.addElement(new Integer(2));
			itemIds.addElement(new Integer(3));
			itemIds.addElement(new Integer(3018));
			itemIds.addElement(new Integer(3019));
			itemIds.addElement(new Integer(6));
			itemIds.addElement(new Integer(3020));
			// Type 4 and type 2 entries both go straight to navigate with their id; only type 1
			// changes selectionPath.
			itemTypes.addElement(new Integer(4));
			itemTypes.addElement(new Integer(4));
			itemTypes.addElement(new Integer(4));
			itemTypes.addElement(new Integer(2));
			itemTypes.addElement(new Integer(2));
			itemTypes.addElement(new Integer(4));
			itemTypes.addElement(new Integer(2));
		}else if (selectionPath == 9) {
			itemsText.addElement("  系统设置   ");
			itemsText.addElement(" 关 于 软 件 ");
			itemsText.addElement(" 参 数 设 置 ");
			itemsText.addElement(" 密 码 设 置 ");
			itemsText.addElement(" 核 心 参 数 ");
			itemsText.addElement(" 重 建 数 据 ");

			itemIds.addElement(new Integer(3022));
			itemIds.addElement(new Integer(3023));
			itemIds.addElement(new Integer(3024));
			itemIds.addElement(new Integer(3017));
			itemIds.addElement(new Integer(3006));
			for (int i = 0; i < itemIds.size(); i++) {
				itemTypes.addElement(new Integer(2));
			}
		}else if (selectionPath == 8) {
			itemsText.addElement("  字典维护   ");
			itemsText.addElement(" 科 目 字 典 ");
			itemsText.addElement(" 理 财 计 划 ");
			itemsText.addElement(" 投 资 品 种 ");
			itemsText.addElement(" 出 差 科 目 ");
			itemsText.addElement(" 利率税率表 ");
			itemsText.addElement(" 金 融 机 构 ");
			itemsText.addElement(" 理财计算器 ");

			itemIds.addElement(new Integer(16));
			itemIds.addElement(new Integer(17));
			itemIds.addElement(new Integer(18));
			itemIds.addElement(new Integer(19));
			itemIds.addElement(new Integer(20));
			itemIds.addElement(new Integer(21));
			itemIds.addElement(new Integer(87));
			itemTypes.addElement(new Integer(3));
			itemTypes.addElement(new Integer(3));
			itemTypes.addElement(new Integer(3));
			itemTypes.addElement(new Integer(3));
			itemTypes.addElement(new Integer(3));
			itemTypes.addElement(new Integer(3));
			// The calculator is the only type-1 entry here, so choosing it at position 7 enters
			// path 87.
			itemTypes.addElement(new Integer(1));
			
		}else if (selectionPath == 87) {
			itemsText.addElement("  理财计算器   ");
			itemsText.addElement(" 利息计算器 ");
			itemsText.addElement(" 房贷计算器 ");
			itemsText.addElement(" 个税计算器 ");
			itemsText.addElement(" 投资收益率 ");

			itemIds.addElement(new Integer(3012));
			itemIds.addElement(new Integer(3015));
			itemIds.addElement(new Integer(3013));
			itemIds.addElement(new Integer(3014));
			for (int i = 0; i < itemIds.size(); i++) {
				itemTypes.addElement(new Integer(2));
			}
		}
		// itemsText is one element longer than itemIds and itemTypes because of the title.
		return itemsText;
	}

}
