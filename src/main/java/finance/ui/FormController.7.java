package finance.ui;

import finance.ledger.Account;
import finance.ledger.FinancialInstitution;
import finance.ledger.LicenseSettings;
import finance.state.Registry;
import finance.util.CalendarDate;
import finance.util.DatabaseBackup;
import finance.util.ValueCodec;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * All state is static and one shared form is rebuilt for each screen. Every handler reads its
 * items by position, so any change to append order must be made in both the show and save code.
 */
public final class FormController implements CommandListener{//事件监听类

	private static Command backCommand=null;
	static EntryForm choiceHandler=new EntryForm();
	/**
	 * Indexed by a group's selected index, so it must hold an entry for every choice in whichever
	 * group is read through it.
	 */
	public static short []accountCodes2 = null;
	private static byte []typeCodes2 = null;
	static Form form = null;
	public static String message="";

	static void addDeposit(){
		// The current account code is read from record 11 of the "index" store at offset
		// AppState.viewStack[3]+1 and narrowed to short. Every handler here repeats this lookup.
		Account accountData = new Account((short)ValueCodec.readLong(DatabaseBackup.getRecordFromStore("index", 11) ,AppState.viewStack[3]+1, 2));
		String str=((TextField)(form.get(1))).getString();
		int balance = (int)ValueCodec.parseCents(str);
		CalendarDate da=new CalendarDate(((DateField)(form.get(2))).getDate());
		String result = accountData.deposit(balance, da);
		showDelayedAlert(result);
	}

	static void computeResult(){
		Account accountData = new Account((short)ValueCodec.readLong(DatabaseBackup.getRecordFromStore("index", 11) ,AppState.viewStack[3]+1, 2));
		int balance = 0;
		short dd = 0;
		String result = null;
		String str = ((TextField)(form.get(2))).getString();
		if(str==null||str.length()==0) {
			showAlert(" 输入不能为空！");
			return;
		}
		balance = (int)ValueCodec.parseCents(str);
		switch(((ChoiceGroup)(form.get(1))).getSelectedIndex()) {
		case 0:
			{
				// Only this case has the account popup at item 3, so its date sits at item 4. The
				// other cases read the date from item 3.
				dd = accountCodes2[((ChoiceGroup)(form.get(3))).getSelectedIndex()];
				CalendarDate da=new CalendarDate(((DateField)(form.get(4))).getDate());
				result = accountData.withdrawFromCredit(balance, dd, da);
			}
			break;
		case 1:
			{
				CalendarDate da=new CalendarDate(((DateField)(form.get(3))).getDate());
				result = accountData.repayCredit(balance, da);
			}
			break;
		case 2:
			{
				CalendarDate da=new CalendarDate(((DateField)(form.get(3))).getDate());
				result = accountData.creditLateFee(balance, da);
			}
			break;
		case 3:
			{
				CalendarDate da=new CalendarDate(((DateField)(form.get(3))).getDate());
				result = accountData.chargeFee(da, balance);
			}
			break;
		}
		showDelayedAlert(result);
	}

	static void queryTotal(){
		Account accountData = new Account((short)ValueCodec.readLong(DatabaseBackup.getRecordFromStore("index", 11) ,AppState.viewStack[3]+1, 2));
		int balance = 0;
		short dd = 0;
		String result = null;
		String str = "";
		switch(((ChoiceGroup)(form.get(1))).getSelectedIndex()) {
		case 0:
			{
				str = ((TextField)(form.get(3))).getString();
				if(str==null||str.length()==0) {
					showAlert(" 输入不能为空！");
					return;
				}
				balance = (int)ValueCodec.parseCents(str);
				CalendarDate da=new CalendarDate(((DateField)(form.get(5))).getDate());
				// Cases 0 and 2 put the account popup at item 4 and the date at item 5. Case 1 has
				// no popup, so its date is at item 4.
				dd=accountCodes2[((ChoiceGroup)(form.get(4))).getSelectedIndex()];
				result = accountData.renewFixed(balance, da, dd);
			}
			break;

		case 1:
			{
				str = ((TextField)(form.get(3))).getString();
				if(str==null||str.length()==0) {
					showAlert(" 输入不能为空！");
					return;
				}
				balance = (int)ValueCodec.parseCents(str);
				CalendarDate da=new CalendarDate(((DateField)(form.get(4))).getDate());
				result = accountData.renewFixed(balance, da);
			}
			break;
		case 2:
			{
				str = ((TextField)(form.get(2))).getString();
				String str2 = ((TextField)(form.get(3))).getString();
				if(str==null||str.length()==0||str2==null||str2.length()==0) {
					showAlert(" 输入不能为空！");
					return;
				}
				CalendarDate da=new CalendarDate(((DateField)(form.get(5))).getDate());
				dd=accountCodes2[((ChoiceGroup)(form.get(4))).getSelectedIndex()];
				// Both amounts are checked for emptiness before either is parsed.
				result = accountData.partialWithdraw((int)ValueCodec.parseCents(str), (int)ValueCodec.parseCents(str2), da, dd);
			}
			break;
		}
		// The kind of alert depends on the balance after the operation, not before. If no case
		// ran, result stays null and still reaches the alert.
		if (accountData.getBalance()>0){
			showDelayedAlert(result);
		}else{
			showResultAlert(result);
		}
	}

	static void queryInterest() {
		Account accountData = new Account((short)ValueCodec.readLong(DatabaseBackup.getRecordFromStore("index", 11) ,AppState.viewStack[3]+1, 2));
		int balance = 0;
		short dd = 0;
		String result = null;
		String str = "";
		switch(((ChoiceGroup)(form.get(1))).getSelectedIndex()) {
		case 0:
			{
				// Case 0 puts the amount at item 2. Cases 1 and 2 put it at item 3, with the popup
				// and date one place later.
				str = ((TextField)(form.get(2))).getString();
				if(str==null||str.length()==0) {
					showAlert(" 输入不能为空！");
					return;
				}
				balance = (int)ValueCodec.parseCents(str);
				CalendarDate da=new CalendarDate(((DateField)(form.get(4))).getDate());
				dd=accountCodes2[((ChoiceGroup)(form.get(3))).getSelectedIndex()];
				result = accountData.payWithCard(balance, da, dd);
			}
			break;
		case 1:
			{
				str = ((TextField)(form.get(3))).getString();
				if(str==null||str.length()==0) {
					showAlert(" 输入不能为空！");
					return;
				}
				balance = (int)ValueCodec.parseCents(str);
				CalendarDate da=new CalendarDate(((DateField)(form.get(5))).getDate());
				dd=accountCodes2[((ChoiceGroup)(form.get(4))).getSelectedIndex()];
				result = accountData.settleDeposit(balance, da, dd);
			}
			break;
		case 2:
			{
				str = ((TextField)(form.get(3))).getString();
				if(str==null||str.length()==0) {
					showAlert(" 输入不能为空！");
					return;
				}
				balance = (int)ValueCodec.parseCents(str);
				CalendarDate da=new CalendarDate(((DateField)(form.get(5))).getDate());
				dd=accountCodes2[((ChoiceGroup)(form.get(4))).getSelectedIndex()];
				result = accountData.prepayDeposit(balance, da, dd);
			}
			break;
		}
		if (accountData.getBalance()>0){
			showDelayedAlert(result);
		}else{
			showResultAlert(result);
		}
	}

	private static void showEditAccountForm(){//显示帐户信息修改窗口
		form.setTitle("修改信息");
		addOkBackCommands();
		Account accountData = new Account((short)ValueCodec.readLong(DatabaseBackup.getRecordFromStore("index", 11) ,AppState.viewStack[3]+1, 2));
		form.append(new TextField("名称：",accountData.getNote(), 20, TextField.ANY));
		form.append(new TextField("余额：",ValueCodec.formatCents(accountData.getBalance()), 20, TextField.DECIMAL));
		ChoiceGroup chg=null;
		switch(accountData.getType()) {
		case 1:
			addSelectableGroup(0,"开户银行",accountData.getStatus());
			break;
		case 11:
			form.append(new TextField("帐单金额：",ValueCodec.formatCents(accountData.getPending()), 20, TextField.DECIMAL));
			addSelectableGroup(0,"开户银行",accountData.getStatus());
			form.append(new TextField("透支限额：",ValueCodec.formatCents(accountData.getPrincipal()), 20, TextField.DECIMAL));
			form.append(new TextField("账单日期：",""+accountData.getLinkFlag(), 4, TextField.NUMERIC));
			form.append(new TextField("还款日期：",""+accountData.getCardType(), 4, TextField.NUMERIC));
			addNetworkChoice("还款账户",accountData.getLinkedCard());
			// A MULTIPLE group with one entry holds the auto-repay flag. saveAccountChanges reads
			// it back into a one-element array.
			chg=new ChoiceGroup("", Choice.MULTIPLE);
			chg.append("自动还款",null);
			boolean sel[]=new boolean[1];
			sel[0]=accountData.hasPendingOp();
			chg.setSelectedFlags(sel);
			form.append(chg);
			addDateField("发卡日期",accountData.getDate().toDate());
			break;
		case 12:
			addDateField("有效日期",accountData.getDate().toDate());
			break;
		case 13:
			addDateField("开户日期",accountData.getDate().toDate());
			break;
		case 14:
			break;
		case 8:
		case 9:
		case 10:
			chg=new ChoiceGroup("存期",Choice.POPUP);
			for(int i=8;i<=10;i++){
				chg.append(Account.typeNames[i],null);
				// The popup starts at type 8, so the selected index is the type minus 8.
				if (i==accountData.getType()) chg.setSelectedIndex(i-8, true);
			}
			form.append(chg);
			// rateField and the term group are handed to choiceHandler only for the term types.
			// Other account types leave the earlier values in place.
			choiceHandler.rateField = new TextField("利率：",ValueCodec.formatCents(accountData.getRate()), 20, TextField.DECIMAL);
			form.append(choiceHandler.rateField);
			choiceHandler.fixedTermGroup = chg;
			form.append(new TextField("月存金额：",ValueCodec.formatCents(accountData.getPrincipal()), 20, TextField.DECIMAL));
			addSelectableGroup(0,"开户银行",accountData.getStatus());
			addDateField("开户日期",accountData.getDate().toDate());
			break;
		default:
			chg=new ChoiceGroup("存期",Choice.POPUP);
			for(int i=2;i<=7;i++){
				chg.append(Account.typeNames[i],null);
				if (i==accountData.getType()) chg.setSelectedIndex(i-2, true);
			}
			form.append(chg);
			choiceHandler.rateField = new TextField("利率：",ValueCodec.formatCents(accountData.getRate()), 20, TextField.DECIMAL);
			form.append(choiceHandler.rateField);
			choiceHandler.noticeTermGroup = chg;
			addSelectableGroup(0,"开户银行",accountData.getStatus());
			addDateField("开户日期",accountData.getDate().toDate());
		}
	}

	static void saveAccountChanges(){//保存帐户信息的修改
		Account accountData = new Account((short)ValueCodec.readLong(DatabaseBackup.getRecordFromStore("index", 11) ,AppState.viewStack[3]+1, 2));
		String str=((TextField)(form.get(0))).getString();
		if(str==null||str.length()==0) {
			showAlert(" 输入不能为空！");
			return;
		}
		String str2=((TextField)(form.get(1))).getString();
		if(str2==null||str2.length()==0) {
			showAlert(" 输入不能为空！");
			return;
		}
		// The balance is parsed before the type switch, so every account type requires item 1 to
		// be filled.
		int balance=(int)ValueCodec.parseCents(str2);
		String result=null;
		switch(accountData.getType()) {
		case 1:
			byte bankStatus=typeCodes2[((ChoiceGroup)(form.get(2))).getSelectedIndex()];
			result = accountData.updateTypeMemo(balance, bankStatus, str);
			break;
		case 12:
		case 13:
			// Types 12 and 13 share one layout with the date at item 2, matching the edit form.
			CalendarDate da=new CalendarDate(((DateField)(form.get(2))).getDate());
			result = accountData.updateMemo(str, balance, da);
			break;
		case 14:
			// Type 14 adds no items, so only the name and the balance are saved.
			result = accountData.rename(balance, str);
			break;
		case 11:
			str2=((TextField)(form.get(2))).getString();
			if(str2==null||str2.length()==0) {
				showAlert(" 输入不能为空！");
				return;
			}
			int mStatus=(int)ValueCodec.parseCents(str2);
			byte mTypeFlag=typeCodes2[((ChoiceGroup)(form.get(3))).getSelectedIndex()];
			String str4=((TextField)(form.get(4))).getString();
			String str5=((TextField)(form.get(5))).getString();
			String str6=((TextField)(form.get(6))).getString();
			short mCurrency=accountCodes2[((ChoiceGroup)(form.get(7))).getSelectedIndex()];
			// Items 4 to 9 follow the order built in showEditAccountForm for type 11: limit, then
			// two day fields, then repayment account, then the auto-repay flag and the card date.
			boolean []tmpbuf2=new boolean[1];
			((ChoiceGroup)(form.get(8))).getSelectedFlags(tmpbuf2);
			CalendarDate mOpenDate=new CalendarDate(((DateField)(form.get(9))).getDate());
			if(str4.length()==0||str6.length()==0||str5.length()==0) {
				showAlert(" 输入不能为空！");
				return;
			}
			int mPrinciple=(int)ValueCodec.parseCents(str4);
			byte mLinkFlag=(byte)Integer.parseInt(str6);
			// Both day numbers must fall in 1..28. They are checked only after the cast to byte,
			// and parseInt throws on text that is not a number.
			if(mLinkFlag<=0|mLinkFlag>28) {
				showAlert("还款日期不正确！");
				return;
			}
			byte mCardType=(byte)Integer.parseInt(str5);
			if(mCardType<=0||mCardType>28) {
				showAlert("账单日期不正确！");
				return;
			}
			result=accountData.openBankCard(balance, mStatus, mPrinciple, mLinkFlag, mCardType, mCurrency, mTypeFlag, tmpbuf2[0], str, mOpenDate);
			break;
		case 8:
		case 9:
		case 10:
			// The type is rebuilt from the popup position. The edit form appended types 8..10 in
			// order, so index 1 gives type 9.
			byte nType=(byte)(8+((ChoiceGroup)(form.get(2))).getSelectedIndex());
			String str7=((TextField)(form.get(3))).getString();
			String str8=((TextField)(form.get(4))).getString();
			byte nBankStatus=typeCodes2[((ChoiceGroup)(form.get(5))).getSelectedIndex()];
			if(str.length()==0||str7.length()==0||str8.length()==0) {
				showAlert(" 输入不能为空！");
				return;
			}
			CalendarDate tempDate=new CalendarDate(((DateField)(form.get(6))).getDate());
			int denomiate=(int)ValueCodec.parseCents(str7);
			int bonus=(int)ValueCodec.parseCents(str8);
			// Both the rate and the balance must be positive. The rate is narrowed to short before
			// it is stored.
			if (denomiate<=0||balance<=0) {
				showAlert(" 金额输入错误！");
				return;
			}
			result = accountData.updateRateAndType(tempDate, balance, nType, (short)denomiate, bonus, nBankStatus, str);
			break;
		default:
			// Same mapping for the popup of types 2..7, so index 0 gives type 2 and index 5 gives
			// type 7.
			nType=(byte)(2+((ChoiceGroup)(form.get(2))).getSelectedIndex());
			str7=((TextField)(form.get(3))).getString();
			nBankStatus=typeCodes2[((ChoiceGroup)(form.get(4))).getSelectedIndex()];
			if(str.length()==0||str7.length()==0) {
				showAlert(" 输入不能为空！");
				return;
			}
			CalendarDate cd=new CalendarDate(((DateField)(form.get(5))).getDate());
			denomiate=(int)ValueCodec.parseCents(str7);
			result = accountData.updateRate(cd, balance, nType, (short)denomiate, nBankStatus, str);
		}
		showDelayedAlert(result);
	}

	/**
	 * The balance is written straight to the account and persisted, with no operation record in
	 * between.
	 */
	static void deleteAccount(){//设置余额并保存帐户
		Account accountData = new Account((short)ValueCodec.readLong(DatabaseBackup.getRecordFromStore("index", 11) ,AppState.viewStack[3]+1, 2));
		String str=((TextField)(form.get(1))).getString();
		if(str==null||str.length()==0) {
			showAlert(" 输入不能为空！");
			return;
		}
		int balance = (int)ValueCodec.parseCents(str);
		accountData.setBalance(balance);
		accountData.persist();
		showDelayedAlert("  操作成功完成!");
	}

	static void queryByDate(){//按日期计算
		Account accountData = new Account((short)ValueCodec.readLong(DatabaseBackup.getRecordFromStore("index", 11) ,AppState.viewStack[3]+1, 2));
		short dd=0;
		String result="";
		String str2=((TextField)(form.get(2))).getString();
		if(str2==null||str2.length()==0) {
			showAlert(" 输入不能为空！");
			return;
		}
		int mOpenport=(int)ValueCodec.parseCents(str2);
		switch(((ChoiceGroup)(form.get(1))).getSelectedIndex()) {
		case 0://calFee
			{
				CalendarDate da=new CalendarDate(((DateField)(form.get(3))).getDate());
				result = accountData.calcFee(da, mOpenport);
			}
			break;
		case 1://计算利息
			{
				CalendarDate da=new CalendarDate(((DateField)(form.get(3))).getDate());
				result = accountData.calcInterest(da, mOpenport);
			}
			break;
		case 2://取现
			{
				// Only the withdraw case has an account popup at item 3, which moves its date to
				// item 4.
				dd=accountCodes2[((ChoiceGroup)(form.get(3))).getSelectedIndex()];
				CalendarDate da=new CalendarDate(((DateField)(form.get(4))).getDate());
				result = accountData.withdrawSave(da, mOpenport,dd);
			}
			break;
		case 3://addDemand
			{
				CalendarDate da=new CalendarDate(((DateField)(form.get(3))).getDate());
				result = accountData.addDemandInterest(da, mOpenport);
			}
			break;
		case 4://chargeFee
			{
				CalendarDate da=new CalendarDate(((DateField)(form.get(3))).getDate());
				result = accountData.chargeFee(da, mOpenport);
			}
			break;
		}
		showDelayedAlert(result);
	}

	static void queryStatement(){
		Account accountData = new Account((short)ValueCodec.readLong(DatabaseBackup.getRecordFromStore("index", 11) ,AppState.viewStack[3]+1, 2));
		String str2=((TextField)(form.get(1))).getString();
		if(str2==null||str2.length()==0) {
			showAlert(" 输入不能为空！");
			return;
		}
		int mOpenPort=(int)ValueCodec.parseCents(str2);
		CalendarDate da=new CalendarDate(((DateField)(form.get(2))).getDate());
		String result = accountData.chargeFee(da, mOpenPort);
		showDelayedAlert(result);
	}

	private static void showEditInstitutionForm(){//显示机构窗口
		form.setTitle("修改机构");
		addOkBackCommands();
		FinancialInstitution financeData = new FinancialInstitution(AppState.viewStack[3]);
		form.append(new TextField("机构名称：",financeData.getName(), 40, TextField.ANY));
		addOptionGroup("机构性质",financeData.getKind());
		form.append(new TextField("电话：",financeData.getPhone(), 40, TextField.PHONENUMBER));
		form.append(new TextField("备注：",financeData.getRemark(), 40, TextField.ANY));
	}

	static void saveInstitution(){//保存机构修改
		// Item positions follow showEditInstitutionForm and showAddInstitutionForm: name, kind,
		// phone, remark. The name is not checked for emptiness.
		int bankType=((ChoiceGroup)(form.get(1))).getSelectedIndex();
		String BName=((TextField)(form.get(0))).getString();
		String HPhoneNumber=((TextField)(form.get(2))).getString();
		String HAddr=((TextField)(form.get(3))).getString();
		FinancialInstitution financeData = new FinancialInstitution(AppState.viewStack[3]);
		String result=financeData.updateBank((byte)bankType, BName, HPhoneNumber, HAddr);
		showDelayedAlert(result);
	}

	private static void showAddInstitutionForm(){//显示新建机构窗口
		form.setTitle("增加机构");
		addOkBackCommands();
		form.append(new TextField("机构名称：","", 40, TextField.ANY));
		addOptionGroup("机构性质",0);
		form.append(new TextField("电话：","", 40, TextField.PHONENUMBER));
		form.append(new TextField("备注：","", 40, TextField.ANY));
	}

	static void addInstitution(){//保存新建机构
		int bankType=((ChoiceGroup)(form.get(1))).getSelectedIndex();
		String BName=((TextField)(form.get(0))).getString();
		String HPhoneNumber=((TextField)(form.get(2))).getString();
		String HAddr=((TextField)(form.get(3))).getString();
		FinancialInstitution financeData = new FinancialInstitution();
		String result=financeData.addBank((byte)bankType, BName, HPhoneNumber, HAddr);
		showResultAlert(result);
	}

	/**
	  * 显示“关于”窗口。
	  */
	private static void showAbout(){//显示关于窗口
		form.setTitle("关于软件");
		// The back command is created once and reused on later visits to this screen.
		if(backCommand==null) {	
			backCommand=new Command("返回",Command.CANCEL,1);
		}
		form.addCommand(backCommand);
		form.append("天行健理财(java)");
		form.append("\n版本：2.7免费版");
		form.append("\n本版本不支持备份");
		form.append("\nMIDP2.0 CLDC1.0");
		form.append("\n示例工作室出品");
		form.append("\nwww.finance-app.example");
		form.append("\n问题及意见建议，请登陆网站反馈。");
	}

	private static void showSettings(){//显示设置窗口
		form.setTitle("参数设置");
		addOkBackCommands();
		ChoiceGroup chg;
		chg=new ChoiceGroup("参数类别",Choice.POPUP);
		chg.append("基本参数",null);
		chg.append("功能模块",null);
		form.append(chg);
		choiceHandler.settingsGroup=chg;
		// MIDP does not call itemStateChanged for items set up in code, so it is called here by
		// hand to add the items for the first category.
		choiceHandler.itemStateChanged(chg);
	}

	static void saveSettings(){
		int currType=((ChoiceGroup)(form.get(0))).getSelectedIndex();
		LicenseSettings settings=Registry.model;
		byte value;
		switch(currType){
		case 0:
			String str=((TextField)(form.get(1))).getString();
			if(str.length()==0) {
				showAlert(" 输入不能为空！");
				return;
			}
			// parseInt throws on text that is not a number, and the result is narrowed to byte.
			value=(byte)Integer.parseInt(((TextField)(form.get(1))).getString());
			int flag=0;
			byte curr=(byte)((ChoiceGroup)(form.get(2))).getSelectedIndex();
			byte bank=(byte)((ChoiceGroup)(form.get(3))).getSelectedIndex();
			byte Report=(byte)((ChoiceGroup)(form.get(4))).getSelectedIndex();
			byte numFormat=(byte)((ChoiceGroup)(form.get(5))).getSelectedIndex();
			settings.settingsData[LicenseSettings.FLAG_REGISTERED] = numFormat;
			settings.settingsData[LicenseSettings.VALUE_TWELVE] = Report;
			// Slot 0 and baseSetting are given the same value, so the two are kept in step.
			settings.settingsData[0] = settings.baseSetting = value;
			settings.settingsData[LicenseSettings.CURRENCY_INDEX] = curr;
			settings.settingsData[LicenseSettings.BANK_INDEX] = bank;
			break;
		case 1:
			byte debitCredit=(byte)((ChoiceGroup)(form.get(1))).getSelectedIndex();
			byte credit=(byte)((ChoiceGroup)(form.get(2))).getSelectedIndex();
			byte rateReturn=(byte)((ChoiceGroup)(form.get(3))).getSelectedIndex();
			byte loan=(byte)((ChoiceGroup)(form.get(4))).getSelectedIndex();
			settings.settingsData[LicenseSettings.VALUE_FOURTEEN] = debitCredit;
			settings.settingsData[LicenseSettings.VALUE_THIRTEEN] = credit;
			settings.settingsData[LicenseSettings.FLAG_UPGRADE_LIMIT] = rateReturn;
			settings.settingsData[LicenseSettings.VALUE_FIVE] = loan;
			break;
		}
		// Saved once for either category. If the selected index is outside 0..1, the settings are
		// saved unchanged.
		settings.saveSettings();
		showResultAlertBack("  操作成功完成!");
	}
}
