/*
 * Builds and reads the data-entry forms of a MIDP ledger application. createForm must run first:
 * it makes an empty Form and stores the mode code, and then showForm appends the items for that
 * code and makes the form current. A confirm press starts CommandDispatchThread, and the
 * package-level submit methods read the items back by fixed position, so each builder and its
 * reader must agree on item order. The fill and add helpers build choice groups and refill the
 * static code arrays. The index of each choice selects the stored code the submit methods use.
 */
package finance.ui;

import finance.controller.ScreenNavigator;
import finance.ledger.AuditEntry;
import finance.ledger.Account;
import finance.state.AppState;
import finance.util.ValueCodec;
import java.util.Vector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import finance.ledger.AssetRecord;
import finance.ledger.BondAccount;
import finance.ledger.CbcCipher;
import finance.ledger.InsurancePolicy;
import finance.ledger.InvestAccount;
import finance.ledger.LicenseSettings;
import finance.util.CalendarDate;
import java.util.Date;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Ticker;
import finance.ledger.CreditRecord;
import finance.ledger.Dream;
import finance.ledger.InvestProfit;
import finance.ledger.Memo;
import finance.util.CalendarDate;
import finance.ledger.Budget;
import finance.ledger.Fund;
import finance.ledger.Holding;
import finance.util.DatabaseBackup;
import javax.microedition.lcdui.Gauge;
import finance.ledger.LedgerEntry;
import finance.ledger.TripRecord;
import finance.ledger.CreditRecord;
import finance.ledger.FinancialInstitution;
import finance.ledger.MonthReport;
import finance.ledger.MonthReport;
import finance.ledger.YearReport;


/**
 * One shared listener drives every form, and all state is static, so only one form is active at a
 * time and formMode selects how each command behaves.
 */
public final class FormController implements CommandListener
{
  /**
   * Text placed in most amount fields when a form is built and written back into the amount field
   * by the continue command. It is public and starts empty, so new forms show blank amounts unless
   * some caller sets it.
   */
  public static String message = "";
  /**
   * Package-visible because register and rebuild remove it from the form while they work. It is
   * created lazily by addOkBackCommands with one label, or by showLogin with another, and
   * whichever runs first fixes the label until reset clears it.
   */
  static Command confirmCommand = null;
  private static Command backCommand = null;
  private static Command continueCommand = null;
  private static Command alertConfirmCommand = null;
  private static Command addCommand = null;
  private static Command discardCommand = null;
  private static Command deleteCommand = null;
  private static Command cancelCommand = null;
  private static Command backToListCommand = null;
  private static Command discardConfirmCommand = null;
  private static Command messageBackCommand = null;
  
  /**
   * AuditEntry objects collected by the batch entry form of modes 3 and 3002 before they are saved
   * together. The continue branch, showAddForm and showRecordList each total their amounts, and
   * only the discard confirmation empties the vector.
   */
  static Vector entries = new Vector();
  /**
   * Query arguments handed to the list screen. collectQueryArgs clears it and stores the operation
   * index followed by that operation's values. queryPeriod appends a start and an end date, and
   * showForm clears it for modes 4 and 5 so old arguments do not remain.
   */
  static Vector choiceIds = new Vector();
  
  /**
   * Item state listener of every form built here. Builders store the groups and fields it must
   * react to in its public fields, and several of them call itemStateChanged directly so the
   * dependent items match the initial selection.
   */
  static EntryForm choiceHandler = new EntryForm();
  /**
   * The single listener instance given to every form and to every alert that carries commands, so
   * all command presses arrive at commandAction.
   */
  private static CommandListener commandListener = new FormController();
  /**
   * Mode code of the current form, set only through createForm or by createDatabase. showForm,
   * commandAction and the fill helpers all switch on it, so a helper called under the wrong mode
   * may fill nothing.
   */
  static short formMode = 0;
  /**
   * Codes parallel to the second-level subject choice. Entry i is the stored subject code of
   * choice i, so a submit method turns getSelectedIndex into a code with categoryIds[index]. Each
   * fill method replaces the array.
   */
  public static short[] categoryIds = null;
  /**
   * Codes that category-based queries use when the first choice maps to code 2. The array is
   * allocated with 17 slots by fillMergeTargets.
   */
  public static short[] accountCodes = null;
  /**
   * Account record ids parallel to the most recently built account choice group. fillProductGroup,
   * addSelectedProductGroup and fillProductGroupExcept size it to the exact number of choices, so
   * a form with two account groups keeps only the ids of the last one.
   */
  public static short[] accountCodes2 = null;
  /**
   * Institution ids, as single bytes, parallel to the last institution choice group built by
   * fillBasicTypeGroup, fillTypeGroup or fillGroupByType. Each of them allocates 30 slots.
   */
  private static byte[] typeCodes2 = null;
  /**
   * Busy flag. The value 1 means a background task or a long alert owns the screen, and
   * commandAction then ignores every command. showForm resets it to 0, and the confirm branch,
   * createDatabase and the backup, restore and export starters set it to 1.
   */
  static byte mode = 0;
  /**
   * Codes parallel to the first choice group of the current form, used like categoryIds. Different
   * fill methods give it 16, 17 or 26 slots.
   */
  public static short[] typeCodes = null;
  
  /**
   * The one form currently built, or null after reset. Every builder appends to it and every
   * submit method reads from it by position.
   */
  static Form form = null;

  /**
   * Dispatches every command from the forms and alerts built here. Commands are identified by
   * object identity against the cached static commands, so a command created again after reset
   * still matches because the field is updated too.
   */
  public void commandAction(Command c, Displayable d)
  {
    // commands are ignored while a background task is running
    if (mode == 1)
      return;
    
    // Back leaves the form. The target depends on the mode code: query and statistics modes
    // navigate, the login mode ends the MIDlet, and other modes close the screen by numeric range.
    if (c == backCommand)
    {
      switch (formMode)
      {
      case 4: 
      case 5: 
        // Modes 4 and 5 navigate to a fresh screen instead of closing, so the list they came from
        // is rebuilt.
        ScreenNavigator.navigate((short)2, (short)3, (short)1);
        return;
      case 3011: 
        // Back on the login form is the exit command, so the MIDlet is destroyed without reaching
        // the main screen.
        AppState.midlet.notifyDestroyed();
        return;
      default: 
        // Codes below 999 close toward screen (2,3), codes below 2999 toward (2,5), and all others
        // toward (2,1). For example, mode 1031 closes to (2,5) and mode 3005 to (2,1).
        if (formMode < 999) 
        {
          ScreenNavigator.closeScreen((short)2, (short)3);
          return;
        }
        if (formMode < 2999) 
        {
          ScreenNavigator.closeScreen((short)2, (short)5);
          return;
        }
        ScreenNavigator.closeScreen((short)2, (short)1);
        return;
      }
    }
    else
    {
      // Confirm command of the backup, restore and export alerts. It returns to the form that
      // started the task.
      if (c == alertConfirmCommand)
      {
        AppState.display.setCurrent(form);
        return;
      }
      // Confirm defers all work to a background thread so the event thread stays free. A progress
      // alert and the busy flag are set only for modes other than 36 and only up to 3003, so
      // login, settings and similar modes run without the waiting alert.
      if (c == confirmCommand)
      {
        if ((formMode != 36) && (formMode <= 3003))
        {
          showInfoAlert("正在处理中...");
          mode = 1;
        }
        // CommandDispatchThread is started for every confirm, including the modes that got no
        // progress alert.
        new CommandDispatchThread().start(); return;
        
      }
      
      // Return command of the failure alert from showMessage. It only goes back to the unchanged
      // form so the user can correct the input.
      if (c == messageBackCommand)
      {
       
        AppState.display.setCurrent(form);
        return;
      }
      // Continue is offered after a successful add, so the same form is reused for the next entry
      // without rebuilding it.
      if (c == continueCommand) 
      {
        // clears the input fields so that another entry can be made
        AppState.display.setCurrent(form); // setCurrentItem alone does not leave the alert on MicroEmulator
        TextField sf;
        TextField sf2;
        int total;
        StringItem tf;
        switch (formMode)
        {
        case 3: 
        case 3002: 
          // In batch mode item 2 is the amount and item 3 the memo, and item 4 is the summary line
          // showAddForm appended.
          sf = (TextField)form.get(2);
          sf2 = (TextField)form.get(3);
          sf.setString(message);
          sf2.setString("");
          
          // The summary is recomputed from the in-memory batch. Two entries of 1250 and 300 cents
          // give a count of 2 and a total of 1550 cents, formatted by ValueCodec.formatCents.
          total = 0;
          for (int i = 0; i < entries.size(); i++) {
            AuditEntry audit = (AuditEntry)entries.elementAt(i);
            total += audit.getAmount();
          }
          (tf = (StringItem)form.get(4))
            .setText("\n共" + entries.size() + "笔,金额合计：" + ValueCodec.formatCents(total));
          
          // Focus returns to the amount field, so the next amount can be typed at once.
          AppState.display.setCurrentItem(form.get(2));
          return;
        // Trip bookkeeping layout: item 3 amount, item 4 account choice, item 5 remark. The
        // selected account is reloaded and its label rewritten, so the choice shows the state
        // after the entry just saved.
        case 16: 
          sf = (TextField)form.get(3);
          sf2 = (TextField)form.get(5);
          sf.setString(message);sf2.setString("");
          ChoiceGroup cg = (ChoiceGroup)form.get(4);
          // accountCodes2 is parallel to this choice group, so the selected index maps directly to
          // the account record id.
          short accountCode = accountCodes2[cg.getSelectedIndex()];
          Account account = new Account(accountCode);
          // Only the text of the selected element changes. The selection and the code array stay
          // in step because no element is added or removed.
          cg.set(cg.getSelectedIndex(), account.describe(), null);
          AppState.display.setCurrentItem(form.get(2));
          return;
        case 1: 
  
        // Expense layout: item 2 amount, item 3 account choice, item 4 note. The account label is
        // refreshed the same way as in mode 16.
        case 3000: 
          sf = (TextField)form.get(2);
          sf2 = (TextField)form.get(4);
          sf.setString(message);
          sf2.setString("");
          ChoiceGroup cg2 = (ChoiceGroup)form.get(3);
          accountCode = accountCodes2[cg2.getSelectedIndex()];
          account = new Account(accountCode);
          cg2.set(cg2.getSelectedIndex(), account.describe(), null);
          AppState.display.setCurrentItem(form.get(2));
          return;
        }
        return;
        
      }
      ChoiceGroup sf3;
      // Save in batch mode checks the amount and adds one AuditEntry to the vector. Nothing is
      // written to the store until the save-all path runs.
      if (c == addCommand)
      {
        TextField sf;
        // Item 2 is the amount field and item 3 the memo field of the layout built by showAddForm.
        String amountString = (sf = (TextField)form.get(2)).getString();
        TextField sf2;
        String memo = (sf2 = (TextField)form.get(3)).getString();
        
        if ((amountString == null) || (amountString.length() == 0))
        {
          showMessage(" 请输入金额！");
        }
        else
        {
          // parseCents gives cents as a long, narrowed to int here. Only a negative result is
          // rejected, so an amount of zero passes.
          int amount = (int)ValueCodec.parseCents(amountString);
          if (amount < 0)
          {
            showMessage(" 请输入金额！");
          }
          else
          {
            if ((memo == null) || (memo.length() == 0)) 
            {
              // An empty memo is replaced by one space, so every stored entry has a non-empty
              // memo.
              memo = " ";
            }
            // The category comes from the second-level choice at item 1, mapped through
            // categoryIds, which fillMergeSelection filled for the batch modes.
            short categoryId = categoryIds[(sf3 = (ChoiceGroup)form.get(1)).getSelectedIndex()];
            
            // The entry keeps the category, amount and memo in memory. Account and date are chosen
            // later for the whole batch.
            AuditEntry entry = new AuditEntry(categoryId, amount, memo);
            
            entries.addElement(entry);
            showMessage("  操作成功完成!");
          }
        }
      }
      else if (c == deleteCommand)
      {
        // This command is added by showMessage to both success and failure alerts. It switches the
        // form to the batch-save layout, with account, date and totals.
        showRecordList();
      }
      else if (c == cancelCommand)
      {
        // Save-all runs DateQueryThread with the busy flag set, so the form cannot be used until
        // that thread finishes.
        showInfoAlert("正在处理中...");
        mode = 1;
        new DateQueryThread().start();
      }
      else if (c == discardCommand)
      {
        // unsaved entries are only dropped after the user confirms
        if (entries.size() != 0)
        {
          Alert dialog = new Alert("提示信息", "您要放弃录入数据并退出吗？", null, null);
          // A timeout of -2 is Alert.FOREVER, so the dialog stays until one of its two commands is
          // chosen. Setting the shared listener routes both commands back here.
          dialog.setTimeout(-2);dialog.setCommandListener(commandListener);
          if (discardConfirmCommand == null) 
          {
            discardConfirmCommand = new Command("确认放弃", Command.CANCEL, 5);
          }
          dialog.addCommand(discardConfirmCommand);
          if (backToListCommand == null) 
          {
            backToListCommand = new Command("返回记帐", Command.OK, 1);
          }
          dialog.addCommand(backToListCommand);
          AppState.display.setCurrent(dialog);
          return;
        }
        // With nothing to lose, discard closes directly, toward the screen matching the batch
        // mode.
        if (formMode == 3)
        {
          ScreenNavigator.closeScreen((short)2, (short)3);
          return;
        }
        if (formMode == 3002) 
        {
          ScreenNavigator.closeScreen((short)2, (short)1);
          return;
        }
      }
      else
      {
        // The same command serves the discard dialog and the batch-save layout. The save-all
        // command is removed if present, all items are dropped and the entry layout is rebuilt,
        // while the batch is kept.
        if (c == backToListCommand)
        {
          if (cancelCommand != null)
            form.removeCommand(cancelCommand);
          // The command is removed before the items are rebuilt, because showAddForm adds only the
          // save and discard commands.
          form.removeCommand(backToListCommand);
          form.deleteAll();
          showAddForm();
          AppState.display.setCurrent(form); return;
        }
         // Discarding confirmed: the batch is emptied before the screen closes, so a later batch
         // starts from zero.
         if (c == discardConfirmCommand)
         {
          entries.removeAllElements();
          if (formMode == 3)
          {
            ScreenNavigator.closeScreen((short)2, (short)3);
            return;
          }
          if (formMode == 3002)
          {
            ScreenNavigator.closeScreen((short)2, (short)1);
            return;
          }
        }
      }

    }

  }
  
  /**
   * Starts a new form for the given mode. The same listener and item state handler are attached
   * every time, and the static mode is set before any builder runs, because the fill helpers
   * switch on it.
   */
  public static Form createForm(short formMode)
  {
    form = new Form("");
    form.setItemStateListener(choiceHandler);
    FormController.formMode = formMode;
    form.setCommandListener(commandListener);
    return form;
  }
  
  /**
   * Drops the form and the cached commands, so the next build creates fresh command objects. A
   * later identity check in commandAction then compares against the new instances.
   */
  public static void reset()
  {
    form = null; confirmCommand = (backCommand = addCommand = messageBackCommand = discardCommand = backToListCommand =cancelCommand = continueCommand = alertConfirmCommand = null);
  }

    /**
     * Builds the form for the current formMode code, then makes it the current screen. form must
     * already exist, because every branch calls methods on it. Items are only appended here and
     * nothing removes earlier ones, so form should arrive empty.
     */
    public static void showForm() {
        // A new form accepts commands again even if an earlier task left the busy flag set.
        mode = 0;

        // A ticker is added only when settings are loaded and that setting byte is zero.
        if (AppState.model != null && AppState.model.settingsData[LicenseSettings.VALUE_TEN] == 0) {
            form.setTicker(new Ticker(AppState.getSiteName())); // 增加滚动的文字
        }

        String info;
        // 备份和转Excel需先检查注册结果，结果与成功提示为同一字符串时才继续
        if ((formMode == 3007 || formMode == 3009)
                && (info = AppState.getInfo()) != "  操作成功完成!") {
            // The registration text replaces the whole form: only a back command and the message
            // are added, so confirm cannot start a backup or export.
            String lastString = info;

            form.setTitle("注册提示");
            // 显示处理结果
            if (backCommand == null) {
                backCommand = new Command("返回", Command.CANCEL, 1);
            }
            form.addCommand(backCommand);
            form.append(lastString);

        } else
            switch (formMode) {
                // Expense entry layout: 0 subject, 1 detail, 2 amount, 3 account, 4 note, 5 date.
                // These are the positions saveBudgetLimit reads.
                case 1: // 支出记账
                case 3000: {
                    form.setTitle("支出记账");

                    // Confirm and back are shared command objects, created on first use.
                    addOkBackCommands();

                    ChoiceGroup subjects = new ChoiceGroup("科目",
                            Choice.POPUP);
                    ChoiceGroup detail = new ChoiceGroup("", Choice.POPUP);

                    // A selected code of 0 leaves the first subject selected. For this mode the
                    // helper fills typeCodes with parent codes and categoryIds with the children
                    // of the first parent.
                    fillMergeSelection(subjects, detail, (short) 0);

                    // 设置事件处理对象
                    choiceHandler.subjectGroup = subjects;
                    choiceHandler.detailGroup = detail;

                    form.append(subjects);
                    form.append(detail);

                    form.append(new TextField("金额(元)：", message, 20, TextField.DECIMAL));

                    // In modes 1 and 3000 the account list offers kinds 0, 1, 11, 12, 13 and 14.
                    addProductGroup("账户");

                    form.append(new TextField("说明：", "", 80, TextField.ANY));

                    // The date defaults to now. DateField.DATE keeps only the date part.
                    addDateField("日期", new Date());

                    break;
                }
                // Income layout: 0 subject, 1 amount, 2 account, 3 note, 4 date, the positions
                // submitEntry reads.
                case 2: // 收入记账
                case 3001: {
                    form.setTitle("收入记账");

                    addOkBackCommands();

                    ChoiceGroup subjects;
                    // fillSubjectsSelect lists the income subjects stored in index slots 275 to
                    // 290 and fills typeCodes to match.
                    fillSubjectsSelect(subjects = new ChoiceGroup("科目", Choice.POPUP), (short) 0);
                    form.append(subjects);
                    form.append(new TextField("金额(元)：", message, 20, TextField.DECIMAL));

                    addProductGroup("账户");

                    form.append(new TextField("说明：", "", 80, TextField.ANY));

                    addDateField("日期", new Date());

                    break;
                }
                case 3:
                case 3002: {
                    showAddForm();
                    break;
                }
                // Query form. The first choice holds seven query kinds, and submit reads the
                // chosen index as the operation code in collectQueryArgs.
                case 4: { // 查询流水
                    form.setTitle("查询流水");

                    addOkBackCommands();

                    ChoiceGroup filterType;
                    (filterType = new ChoiceGroup("查询方式", Choice.POPUP)).append("按科目", null);
                    filterType.append("按日期", null);
                    filterType.append("按时间段", null);
                    filterType.append("按支付账户", null);
                    filterType.append("按金额", null);
                    filterType.append("按说明", null);
                    filterType.append("按时间+科目", null);

                    ChoiceGroup subjects = new ChoiceGroup("科目", Choice.POPUP);
                    ChoiceGroup detail = new ChoiceGroup("", Choice.POPUP);

                    // 设置事件处理对象
                    choiceHandler.subjectGroup = subjects;
                    choiceHandler.detailGroup = detail;

                    // Item 1 gets two top-level names with codes 1 and 2. Item 2 repeats the first
                    // name with code 1 and then the income subjects.
                    fillMergeTargets(subjects, detail);

                    form.append(filterType);
                    form.append(subjects);
                    form.append(detail);

                    // 清空选择对象
                    choiceIds.removeAllElements();

                    // The handler keeps the query kind group so it can change the items that
                    // follow when the kind changes.
                    choiceHandler.filterGroup = filterType;

                    break;
                }
                // Statistics form: 0 statistics kind, 1 start date, 2 end date, the positions
                // queryPeriod reads for its first two dates.
                case 5: // 统计
                {
                    form.setTitle("科目统计");

                    addOkBackCommands();

                    ChoiceGroup statType;
                    (statType = new ChoiceGroup("统计方式", Choice.POPUP)).append("统计全部科目", null);
                    statType.append("统计单个科目", null);

                    form.append(statType);
                    choiceHandler.statModeGroup = statType;

                    // 时间段
                    CalendarDate startDate;
                    (startDate = CalendarDate.today()).setDay((byte) 1);

                    DateField startD = new DateField("开始日期", DateField.DATE);
                    startD.setDate(startDate.toDate());

                    DateField endD = new DateField("截止日期", DateField.DATE);
                    endD.setDate(new Date());

                    form.append(startD);
                    form.append(endD);
                    // 清空科目选择对象
                    choiceIds.removeAllElements();

                    break;
                }
                // Account creation for modes 8 and 9. The mode decides the title here and, in
                // submitUnifiedCalc, which extra fields and flags apply.
                case 8: // 设置帐户
                case 9: {
                    if (formMode == 8) {
                        form.setTitle("新增账户");
                    } else if (formMode == 9) {
                        form.setTitle("登记账户");
                    }

                    addOkBackCommands();

                    ChoiceGroup accountTypeGroup = createUnitGroup("帐户类型");
                    choiceHandler.accountTypeGroup = accountTypeGroup;
                    // Calling the handler directly builds the items for the first account type at
                    // once, so the form is complete before any user change.
                    choiceHandler.itemStateChanged(accountTypeGroup);

                    break;
                }
                // Loan forms for modes 10 and 11. For kinds 0 and 1 the layout is 0 kind, 1
                // amount, 2 rate, 3 name, account only in mode 10, then note and date, as
                // submitRecordByType reads it.
                case 10: // 新增借贷
                case 11: // 登记借贷
                {
                    if (formMode == 10) {
                        form.setTitle("新增借贷");
                    } else if (formMode == 11) {
                        form.setTitle("登记借贷");
                    }

                    addOkBackCommands();

                    choiceHandler.loanKindGroup = createCategoryGroup("借贷类型");

                    // 文本框：金额、利率
                    form.append(new TextField("金额(元)：", message, 20, TextField.DECIMAL));
                    form.append(new TextField("利率(%)：", message, 20, TextField.DECIMAL));

                    // 文本框：名称
                    form.append(new TextField("名称：", "", 20, TextField.ANY));

                    // 仅新增借贷时选择账户
                    if (formMode == 10) {
                        // Only mode 10 moves money through an account, so only it has this choice.
                        // This shifts the note and date one place.
                        addProductGroup("帐户");
                    }

                    // 文本框：备注；日期
                    form.append(new TextField("备注：", "", 40, TextField.ANY));
                    addDateField("日期", new Date());

                    break;
                }
                // New investment account: 0 type, 1 short name, 2 securities company, 3 custody
                // account, 4 fee rate, 5 opening date. The handler keeps the type group to adjust
                // the layout.
                case 12: // 新建投资账户
                {
                    form.setTitle("投资帐户");
                    addOkBackCommands();

                    // The second argument of createAccountGroup is not read by that method. The
                    // group lists investment types from index record 2.
                    choiceHandler.custodyGroup = createAccountGroup("投资品种", 0);

                    form.append(new TextField("简称：", "", 8, TextField.ANY));
                    // Institution kind 3 with no preselection. typeCodes2 now holds the ids of
                    // these companies.
                    addSelectableGroup(3, "证券公司", 0); // 3 证券公司
                    addProductGroup("存管账户");
                    // The fee rate starts at a fixed default.
                    form.append(new TextField("手续费率(%)：", "0.10", 20, TextField.DECIMAL));
                    addDateField("开户日期", new Date());
                    break;
                }
                // New policy: 0 name, 1 type, 2 premium, 3 sum insured, 4 payment period, 5
                // insurer, 6 account, 7 note, 8 date, then a text. submitInstallment reads this
                // order and one more amount field when the type index is 1.
                case 13: // 购买保险
                {
                    form.setTitle("新投保");
                    addOkBackCommands();

                    form.append(new TextField("名称：", "", 16, TextField.ANY));
                    ChoiceGroup planSave;
                    (planSave = new ChoiceGroup("类型", Choice.POPUP)).append("消费型", null);
                    planSave.append("储蓄型", null);
                    form.append(planSave);
                    // The handler keeps the type group so a savings policy can get its extra item.
                    choiceHandler.planModeGroup = planSave;

                    form.append(new TextField("保费：", message, 20, TextField.DECIMAL));
                    form.append(new TextField("保额：", message, 20, TextField.DECIMAL));

                    // The period choice starts at its first option.
                    addPeriodGroup(0);
                    addSelectableGroup(1, "保险公司", 0);
                    addProductGroup("付款账户");
                    form.append(new TextField("备注：", "", 40, TextField.ANY));
                    addDateField("投保日期", new Date());
                    form.append("储蓄型保险指具有现金价值的储蓄或投资型保单。消费型不具有现金价值，保费直接记入支出。");

                    break;
                }
                // Registering an existing policy has no payment account, because no money moves,
                // so the note and date move up one place.
                case 14: // 登记保单
                {
                    form.setTitle("登记保险");
                    addOkBackCommands();

                    form.append(new TextField("名称：", "", 16, TextField.ANY));
                    ChoiceGroup planSave;
                    (planSave = new ChoiceGroup("类型", Choice.POPUP)).append("消费型", null);
                    planSave.append("储蓄型", null);
                    form.append(planSave);
                    choiceHandler.planModeGroup = planSave;

                    form.append(new TextField("保费：", "", 20, TextField.DECIMAL));
                    form.append(new TextField("保额：", message, 20, TextField.DECIMAL));

                    addPeriodGroup(0);
                    addSelectableGroup(1, "保险公司", 0);
                    form.append(new TextField("备注：", "", 40, TextField.ANY));
                    addDateField("投保日期", new Date());
                    form.append("储蓄型保险指具有现金价值的储蓄或投资型保单。消费型不具有现金价值，保费直接记入支出。");

                    break;
                }
                case 15: {
                    showAddTrip();
                    break;
                }
                case 16: {
                    showTripBookkeeping();
                    break;
                }
                // Bond purchase: 0 face value, 1 amount, 2 rate, 3 term, 4 institution, 5 account,
                // 6 name, 7 note, 8 date, exactly the positions addInvestment reads.
                case 21: // 购买债券
                {
                    form.setTitle("购买债券");
                    addOkBackCommands();

                    form.append(new TextField("票面价值：", message, 20, TextField.DECIMAL));
                    form.append(new TextField("金额(元)：", message, 20, TextField.DECIMAL));

                    form.append(new TextField("利率(%)：", message, 20, TextField.DECIMAL));
                    form.append(new TextField("期限(月)：", "", 20, TextField.NUMERIC));

                    // The institution list holds kinds 0 and 3. A preselection of 0 keeps the
                    // first entry.
                    addBasicTypeGroup("选择银行/券商", 0); // 券商
                    // 资金账户
                    addProductGroup("支付账户");

                    form.append(new TextField("名称：", "", 20, TextField.ANY));
                    form.append(new TextField("备注：", "", 80, TextField.ANY));

                    addDateField("购买日期", new Date());

                    break;
                }
                // Bond registration: 0 face value, 1 amount, 2 interest paid, 3 rate, 4 term, 5
                // institution, 6 name, 7 note, 8 date, matching addInvestmentDetail.
                case 22: // 登记债券
                {
                    form.setTitle("登记债券");
                    addOkBackCommands();

                    form.append(new TextField("票面价值：", message, 20, TextField.DECIMAL));
                    form.append(new TextField("金额(元)：", message, 20, TextField.DECIMAL));

                    form.append(new TextField("已支付利息：", message, 20, TextField.DECIMAL));

                    form.append(new TextField("利率(%)：", message, 20, TextField.DECIMAL));
                    form.append(new TextField("期限(月)：", "", 20, TextField.NUMERIC));

                    // 券商
                    addBasicTypeGroup("选择银行/券商", 0);

                    form.append(new TextField("名称：", "", 20, TextField.ANY));
                    form.append(new TextField("备注：", "", 80, TextField.ANY));

                    addDateField("购买日期", new Date());

                    break;
                }
                // Fund subscription: 0 code, 1 name, 2 price, 3 shares, 4 amount, 5 fund company,
                // 6 account, 7 note, 8 date, the order addFund2 reads.
                case 23: // 申购基金
                {
                    form.setTitle("申购基金");

                    addOkBackCommands();

                    // 基金代码
                    form.append(new TextField("基金代码：", "", 20, TextField.NUMERIC));
                    form.append(new TextField("名称：", "", 20, TextField.ANY));
                    form.append(new TextField("申购价格：", message, 20, TextField.DECIMAL));
                    form.append(new TextField("份额：", message, 20, TextField.DECIMAL));
                    form.append(new TextField("金额(元)：", message, 20, TextField.DECIMAL));

                    // 基金公司
                    addSelectableGroup(2, "基金公司", 0);

                    // 资金账户
                    addProductGroup("支付账户");

                    form.append(new TextField("备注：", "", 80, TextField.ANY));

                    addDateField("购买日期", new Date());

                    break;
                }
                // Fund registration uses the same nine positions, read by recordFund.
                case 24: // 登记基金
                {
                    form.setTitle("登记基金");

                    addOkBackCommands();

                    // 基金代码
                    form.append(new TextField("基金代码：", "", 20, TextField.NUMERIC));
                    form.append(new TextField("名称：", "", 20, TextField.ANY));
                    form.append(new TextField("买入净值：", message, 20, TextField.DECIMAL));
                    form.append(new TextField("份额：", message, 20, TextField.DECIMAL));
                    form.append(new TextField("买入金额(元)：", message, 20, TextField.DECIMAL));

                    // 基金公司
                    addSelectableGroup(2, "基金公司", 0);

                    // 资金账户
                    addProductGroup("资金帐户");

                    form.append(new TextField("备注：", "", 80, TextField.ANY));

                    addDateField("购买日期", new Date());

                    break;
                }
                case 25: {
                    showBuyStock();
                    break;
                }
                case 26: {
                    showRecordStock();
                    break;
                }
                // Fund transfers for the custody account whose id is element 3 of the first short
                // array on the view stack, not of the list view state.
                case 27: { // 资金业务
                    form.setTitle("资金业务");

                    addOkBackCommands();

                    // 资金账户
                    InvestAccount custodyAccount = new InvestAccount(
                            ((short[]) AppState.viewStack.elementAt(0))[3]);

                    ChoiceGroup fundSell;
                    (fundSell = new ChoiceGroup("证券业务", Choice.POPUP)).append("资金转入", null);
                    fundSell.append("资金转出", null);
                    fundSell.append("计息", null);

                    form.append("账户：" + custodyAccount.getName());
                    form.append(fundSell);
                    form.append(new TextField("金额(元)：", message, 20, TextField.DECIMAL));
                    // The custody account's status value serves as the account id to preselect.
                    addSelectedProductGroup("存管账户", custodyAccount.getStatus());
                    addDateField("日期", new Date());

                    choiceHandler.fundSellGroup = fundSell;
                    // Focus starts on the operation choice, item 1, because item 0 is a plain
                    // label.
                    AppState.display.setCurrentItem(form.get(1)); // 焦点定位于第二项

                    break;
                }
                case 29: {
                    buildBudgetForm();
                    break;
                }
                case 30: {
                    showNewBudget();
                    break;
                }
                // Like mode 12 with an extra balance field at item 2, which moves the later items
                // down: the fee rate is then item 5 and the date item 6. saveExpense reads this
                // order.
                case 31: // 新建投资账户
                {
                    form.setTitle("投资帐户");

                    addOkBackCommands();

                    choiceHandler.custodyGroup = createAccountGroup("投资品种",
                            0);

                    form.append(new TextField("简称：", "", 8, TextField.ANY));
                    form.append(new TextField("资金余额：", message, 20, TextField.DECIMAL));

                    addSelectableGroup(3, "证券公司", 0); // 3 证券公司

                    // 资金账户
                    addProductGroup("存管账户");

                    form.append(new TextField("手续费率(%)：", "0.10", 20, TextField.DECIMAL));

                    addDateField("开户日期", new Date());

                    break;
                }
                case 32: {
                    buildAddSavingsForm();
                    break;
                }
                // Only the account choice is built. In mode 33 it lists every account in index
                // record 11.
                case 33: // 增加存款
                {
                    form.setTitle("增加存款");

                    addOkBackCommands();

                    addProductGroup("存款账户");

                    break;
                }
                case 34: {
                    buildRemoveDepositForm();
                    break;
                }
                case 36: {
                    showRealtimeQuotes();
                    break;
                }
                case 37: {
                    buildAddReminderForm();
                    break;
                }
                // Asset forms: 0 name, 1 amount, account only in mode 40, then note and date, the
                // layout submitAsset reads.
                case 39: // 登记资产
                case 40: { // 资产购置
                    addOkBackCommands();

                    if (formMode == 40) {
                        form.setTitle("资产购置");
                    } else if (formMode == 39) {
                        form.setTitle("登记资产");
                    }

                    form.append(new TextField("名称：", "", 20, TextField.ANY));
                    form.append(new TextField("金额(元)：", message, 20, TextField.DECIMAL));

                    // Mode 39 records an asset without a payment, so no account choice is shown.
                    if (formMode == 40) {
                        addProductGroup("支付帐户");
                    }

                    form.append(new TextField("备注：", "", 40, TextField.ANY));

                    addDateField("日期", new Date());

                    break;
                }
                case 41: {
                    buildMoveSubject();
                    break;
                }
                case 42: {
                    showDeleteBudget();
                    break;
                }
                case 43: {
                    showMergeForm();
                    break;
                }
                case 206: {
                    buildAddSubject();
                    break;
                }
                case 207: {
                    buildEditSubject();
                    break;
                }
                case 208: {
                    buildDeleteSubject();
                    break;
                }
                case 209: {
                    buildAddMonitor();
                    break;
                }
                case 210: {
                    buildEditPlan();
                    break;
                }
                case 211: {
                    buildDeletePlan();
                    break;
                }
                case 212: {
                    buildAddInvestment();
                    break;
                }
                case 213: {
                    buildEditInvestment();
                    break;
                }
                case 214: {
                    buildDeleteInvestment();
                    break;
                }
                case 215: {
                    buildAddCategory();
                    break;
                }
                case 216: {
                    buildEditCategory();
                    break;
                }
                case 217: {
                    buildDeleteCategory();
                    break;
                }
                case 218: {
                    showAddInstitutionForm();
                    break;
                }
                case 221: {
                    buildEditForm();
                    break;
                }

                case 229: {
                    showTestForm();
                    break;
                }

                // Current account operations. The account id is read from index record 11, whose
                // entries are three bytes, kind then a two-byte id. viewState[3] is the byte
                // offset of an entry, so an offset of 6 reads bytes 7 and 8.
                case 1000: {
                    form.setTitle("活期业务");

                    addOkBackCommands();

                    ChoiceGroup depositType;
                    (depositType = new ChoiceGroup("活期业务", Choice.POPUP)).append("取钱", null);
                    depositType.append("存钱", null);
                    depositType.append("转帐", null);
                    depositType.append("计息", null);
                    depositType.append("银行卡费", null);

                    Account currentAcct = new Account((short) ValueCodec.readLong(
                            DatabaseBackup.getRecordFromStore("index", 11),
                            RecordListScreen.viewState[3] + 1, 2));

                    form.append("账户：" + currentAcct.getNote());
                    form.append(depositType);
                    form.append(new TextField("金额：", message, 20, TextField.DECIMAL));
                    addDateField("日期", new Date());

                    // The handler keeps the operation choice so a transfer can add its target
                    // account.
                    choiceHandler.chargeTypeGroup = depositType;

                    // 定位于第二项
                    AppState.display.setCurrentItem(form.get(1));

                    break;
                }

                // Balance form: item 1 shows the current balance in cents, formatted, and
                // deleteAccount writes the edited value back.
                case 1005: // 设置余额
                {
                    form.setTitle("设置余额");

                    addOkBackCommands();

                    Account current = new Account((short) ValueCodec.readLong(
                            DatabaseBackup.getRecordFromStore("index", 11),
                            RecordListScreen.viewState[3] + 1, 2));

                    form.append("账户：" + current.getNote());
                    form.append(new TextField("余额：", ValueCodec.formatCents(current.getBalance()), 20, TextField.DECIMAL));

                    // 定位于第二项
                    AppState.display.setCurrentItem(form.get(1));
                    break;
                }

                case 1007: {
                    showEditAccountForm();
                    break;
                }
                // Fixed deposit layout: 0 label, 1 operation, 2 amount label, 3 interest, 4 target
                // account, 5 date. queryTotal reads it for maturity withdrawal.
                case 1008: // 定期业务
                {
                    form.setTitle("定期业务");

                    addOkBackCommands();

                    ChoiceGroup depositService;
                    (depositService = new ChoiceGroup("定期业务", Choice.POPUP)).append("到期支取", null);
                    depositService.append("转存", null);
                    depositService.append("提前支取", null);

                    Account currentAcct = new Account((short) ValueCodec.readLong(
                            DatabaseBackup.getRecordFromStore("index", 11),
                            RecordListScreen.viewState[3] + 1, 2));

                    form.append("名称：" + currentAcct.getNote() + "  存期："
                            + Account.typeNames[currentAcct.getType()]);
                    form.append(depositService);
                    form.append("\n" + "金额："
                            + ValueCodec.formatCents(currentAcct.getBalance()));
                    // Interest starts at the account's calcFee value, so maturity withdrawal needs
                    // no typing in the usual case.
                    form.append(new TextField("利息：", ValueCodec.formatCents(
                            currentAcct.calcFee()), 20, TextField.DECIMAL));
                    addProductGroup("转入账户");
                    // The date defaults to the deposit's maturity date, not today.
                    addDateField("日期", currentAcct.getMaturityDate().toDate());

                    // 添加事件处理对象
                    choiceHandler.transferGroup = depositService;
                    AppState.display.setCurrentItem(form.get(1)); // 定位于第二项

                    break;
                }

                // Top-up form: 0 label, 1 amount, 2 date, the positions addDeposit reads.
                case 1010: // 社保充值
                {
                    form.setTitle("社保充值");

                    addOkBackCommands();

                    Account currentAcct = new Account((short) ValueCodec.readLong(
                            DatabaseBackup.getRecordFromStore("index", 11),
                            RecordListScreen.viewState[3] + 1, 2));

                    form.append("名称：" + currentAcct.getNote());
                    form.append(new TextField("充值金额：", message, 20, TextField.DECIMAL));

                    addDateField("日期", new Date());

                    // 定位于第二项
                    AppState.display.setCurrentItem(form.get(1));

                    break;
                }
                // Credit card form: 0 label, 1 operation, 2 amount, 3 account, 4 date.
                // computeResult reads the account only for operation 0.
                case 1011: // 信用卡业务
                {
                    form.setTitle("信用卡业务");

                    addOkBackCommands();

                    ChoiceGroup cardType;
                    (cardType = new ChoiceGroup("信用卡业务", Choice.POPUP)).append("还款", null);
                    cardType.append("取现", null);
                    cardType.append("罚息", null);
                    cardType.append("信用卡费", null);

                    Account currentAcct = new Account((short) ValueCodec.readLong(
                            DatabaseBackup.getRecordFromStore("index", 11),
                            RecordListScreen.viewState[3] + 1, 2));

                    form.append("名称：" + currentAcct.getNote() + " "
                            + currentAcct.getStatusText());
                    form.append(cardType);
                    // The pending amount is negated, so a pending value of -12000 cents is offered
                    // as a repayment of 12000 cents.
                    form.append(new TextField("还款金额：", ValueCodec.formatCents(-currentAcct.getPending()),
                            20, TextField.DECIMAL));
                    // The card's linked card id preselects the repayment account, when it is in
                    // the list.
                    addSelectedProductGroup("还款账户", currentAcct.getLinkedCard());

                    addDateField("日期", new Date());

                    // 添加事件处理对象
                    choiceHandler.repayGroup = cardType;
                    AppState.display.setCurrentItem(form.get(1)); // 定位于第二项

                    break;
                }
                // Account top-up: 0 label, 1 amount, 2 account, 3 date, the positions
                // submitWithdrawal and submitRefund read.
                case 1012: // 账户充值
                {
                    form.setTitle("账户充值");

                    addOkBackCommands();

                    Account currentAcct = new Account((short) ValueCodec.readLong(
                            DatabaseBackup.getRecordFromStore("index", 11),
                            RecordListScreen.viewState[3] + 1, 2));

                    form.append("名称：" + currentAcct.getNote());
                    form.append(new TextField("充值金额：", message,
                            20, TextField.DECIMAL));
                    addProductGroup("账户");

                    addDateField("日期", new Date());

                    // 定位于第二项
                    AppState.display.setCurrentItem(form.get(1));

                    break;
                }
                // Transfer form. The amount starts at the full balance, so the default moves
                // everything out.
                case 1013: // 账户转账
                {
                    form.setTitle("转账操作");

                    addOkBackCommands();

                    Account currentAcct = new Account((short) ValueCodec.readLong(
                            DatabaseBackup.getRecordFromStore("index", 11),
                            RecordListScreen.viewState[3] + 1, 2));

                    form.append("名称：" + currentAcct.getNote());
                    form.append(new TextField("转账金额：", ValueCodec.formatCents(currentAcct.getBalance()),
                            20, TextField.DECIMAL));
                    addProductGroup("账户");

                    addDateField("日期", new Date());

                    // 定位于第二项
                    AppState.display.setCurrentItem(form.get(1));

                    break;
                }
                // Voucher cash-out: 0 label, 1 face value, 2 cash amount, 3 account, 4 date.
                // submitTransfer reads items 1 and 2 as text in this order.
                case 1015: // 代币券折现
                {
                    form.setTitle("代币券折现");

                    addOkBackCommands();

                    Account currentAcct = new Account((short) ValueCodec.readLong(
                            DatabaseBackup.getRecordFromStore("index", 11),
                            RecordListScreen.viewState[3] + 1, 2));

                    form.append("名称：" + currentAcct.getNote());
                    form.append(new TextField("面值：", ValueCodec.formatCents(currentAcct.getBalance()),
                            20, TextField.DECIMAL));
                    form.append(new TextField("折现金额：", message, 20, TextField.DECIMAL));

                    addProductGroup("账户");
                    addDateField("日期", new Date());

                    // 定位于第二项
                    AppState.display.setCurrentItem(form.get(1));

                    break;
                }
                case 1020: {
                    buildEditAmountForm();
                    break;
                }

                case 1021: {
                    buildRepaymentForm();
                    break;
                }
                case 1022: {
                    buildRenewalForm();
                    break;
                }
                case 1023: {
                    buildWriteOffForm();
                    break;
                }
                // Expense entry editing. For an editable subject the layout is 0 subject, 1
                // detail, 2 amount, then account, note and date, the positions saveCashIn reads.
                case 1025: // 支出流水编辑
                {
                    AuditEntry entryBean = new AuditEntry(RecordListScreen.viewState[3]);

                    form.setTitle("修改流水");
                    addOkBackCommands();

                    ChoiceGroup costGroup = new ChoiceGroup("科目", Choice.POPUP);
                    ChoiceGroup detailGroup = new ChoiceGroup("", Choice.POPUP);

                    // 系统科目不能修改，只显示科目名称
                    if (!CbcCipher.isSystemCode(entryBean.getSubjectCode())) {
                        choiceHandler.subjectGroup = costGroup;
                        choiceHandler.detailGroup = detailGroup;

                        // Passing the entry's subject code makes fillMergeSelection select its
                        // parent, refill the details and select the subject.
                        fillMergeSelection(costGroup, detailGroup, entryBean.getSubjectCode());
                        form.append(costGroup);
                        form.append(detailGroup);
                    } else {
                        form.append("科目：" + CbcCipher.getMainName(entryBean.getSubjectCode()));
                    }

                    form.append(new TextField("金额(元)：", ValueCodec.formatCents(entryBean.getAmount()),
                            20, TextField.DECIMAL));

                    // The account choice appears only if the entry had an account. The save
                    // methods make the same test before reading it, so later positions shift
                    // together.
                    if (entryBean.getAccountId() > 0) {
                        addSelectedProductGroup("账户", entryBean.getAccountId());
                    }

                    form.append(new TextField("说明：", entryBean.getRemark(), 80, TextField.ANY));
                    // The date field starts at the entry's stored date.
                    addDateField("日期", entryBean.getDate().toDate());

                    break;
                }
                // Income entry editing: 0 subject choice or label, 1 amount, then optional
                // account, note and date. saveCashOut reads this layout.
                case 1026: // 收入流水编辑
                {
                    AuditEntry entryBean = new AuditEntry(RecordListScreen.viewState[3]);

                    form.setTitle("修改收入流水");
                    addOkBackCommands();

                    ChoiceGroup costGroup = new ChoiceGroup("科目", Choice.POPUP);
                    // 系统科目不能修改，只显示科目名称
                    if (!CbcCipher.isSystemCode(entryBean.getSubjectCode())) {
                        // The income subject list is filled and the entry's code selected in one
                        // call.
                        fillSubjectsSelect(costGroup, entryBean.getSubjectCode());
                        form.append(costGroup);
                    } else {
                        form.append("科目：" + CbcCipher.getMainName(entryBean.getSubjectCode()));
                    }

                    form.append(new TextField("金额(元)：", ValueCodec.formatCents(entryBean.getAmount()),
                            20, TextField.DECIMAL));

                    if (entryBean.getAccountId() > 0) {
                        addSelectedProductGroup("账户", entryBean.getAccountId());
                    }

                    form.append(new TextField("说明：", entryBean.getRemark(), 80, TextField.ANY));
                    addDateField("日期", entryBean.getDate().toDate());
                    break;

                }
                // Policy operations: 0 label, 1 operation, 2 amount, 3 account, 4 date, matching
                // submitPayment. The third operation exists only for status 1.
                case 1028: // 保险业务
                {
                    form.setTitle("保险业务");

                    addOkBackCommands();

                    InsurancePolicy insBean = new InsurancePolicy(
                            RecordListScreen.viewState[3]);

                    form.append("名称：" + insBean.getPolicyName());

                    ChoiceGroup insuranceAction;
                    (insuranceAction = new ChoiceGroup("业务", Choice.POPUP)).append("缴费", null);
                    insuranceAction.append("理赔", null);

                    if (insBean.getStatus() == 1) {
                        insuranceAction.append("领取", null);
                    }

                    form.append(insuranceAction);
                    choiceHandler.bondActionGroup = insuranceAction;

                    // The amount starts at the policy's premium paid value.
                    form.append(new TextField("金额：", ValueCodec.formatCents(insBean.getPremiumPaid()), 20,
                            TextField.DECIMAL));
                    addProductGroup("银行账户");
                    addDateField("操作日期", new Date());

                    // 定位于第二项
                    AppState.display.setCurrentItem(form.get(1));

                    break;
                }
                // Cash value form. Item 1 holds the editable value, starting at the stored cash
                // value.
                case 1030: // 新现金价值
                {
                    form.setTitle("新现金价值");

                    addOkBackCommands();

                    InsurancePolicy insBean = new InsurancePolicy(RecordListScreen.viewState[3]);

                    form.append("名称：" + insBean.getPolicyName());
                    form.append(new TextField("新现金价值：", ValueCodec.formatCents(insBean.getCashValue()),
                            20, TextField.DECIMAL));

                    // 定位于第二项
                    AppState.display.setCurrentItem(form.get(1));

                    break;
                }
                // Policy editing. Status 1 gets twelve items in the order submitLoan reads, with
                // auto-pay at item 8. Other policies get two amounts and a period before the
                // insurer, note and date.
                case 1031: // 更改保险信息 - 根据保险类型显示不同的字段
                {
                    InsurancePolicy insBean = new InsurancePolicy(RecordListScreen.viewState[3]);

                    form.setTitle("修改保险信息");

                    addOkBackCommands();

                    form.append(new TextField("名称：", insBean.getPolicyName(), 16, TextField.ANY));

                    if (insBean.getStatus() == 1) { // 储蓄型保险
                        form.append(new TextField("保额：", ValueCodec.formatCents(insBean.getStartDate()), 20, TextField.DECIMAL));
                        form.append(new TextField("已缴费总额：", ValueCodec.formatCents(insBean.getSumInsured()), 20, TextField.DECIMAL));
                        form.append(new TextField("每期保费：", ValueCodec.formatCents(insBean.getPremiumPaid()), 20, TextField.DECIMAL));
                        // The stored payment mode is the period choice index, so it must be
                        // between 0 and 4.
                        addPeriodGroup((int) insBean.getPaymentMode());
                        form.append(new TextField("已缴费期数：", "" + insBean.getOperationCount(), 10, TextField.NUMERIC));
                        form.append(new TextField("总期数：", "" + insBean.getActiveFlag(), 10, TextField.NUMERIC));
                        addSelectedProductGroup("缴费帐户:", insBean.getAccountType());

                        ChoiceGroup incentiveGroup;
                        (incentiveGroup = new ChoiceGroup("", Choice.MULTIPLE)).append("自动缴费", null);
                        // The frozen flag of the policy sets the one auto-pay option.
                        boolean[] selected = new boolean[1];
                        selected[0] = insBean.isFrozen();
                        incentiveGroup.setSelectedFlags(selected);
                        form.append(incentiveGroup);
                    } else { // 消费型
                        form.append(new TextField("保费：", ValueCodec.formatCents(insBean.getSumInsured()), 20, TextField.DECIMAL));
                        form.append(new TextField("保额：", ValueCodec.formatCents(insBean.getStartDate()), 20, TextField.DECIMAL));
                        addPeriodGroup((int) insBean.getPaymentMode());
                    }
                    // The insurer is rebuilt without preselection, so saving keeps the first
                    // insurer unless the user picks another.
                    addSelectableGroup(1, "保险公司", 0);
                    form.append(new TextField("备注：", insBean.getNote(), 40, TextField.ANY));
                    addDateField("投保日期", insBean.getFundAccount().toDate());

                    break;
                }
                case 1033: {
                    showEditInstitutionForm();
                    break;
                }
                // Instalment savings form: 0 label, 1 operation, 2 amount, 3 account, 4 date.
                // queryInterest reads it, and operation 0 uses all five items.
                case 1034: // 零整业务
                {
                    form.setTitle("零整业务");

                    addOkBackCommands();

                    ChoiceGroup depositType;
                    (depositType = new ChoiceGroup("零整业务", Choice.POPUP)).append("存款", null);
                    depositType.append("到期支取", null);
                    depositType.append("提前支取", null);

                    Account currentAcct = new Account((short) ValueCodec.readLong(
                            DatabaseBackup.getRecordFromStore("index", 11),
                            RecordListScreen.viewState[3] + 1, 2));

                    form.append("名称：" + currentAcct.getNote() + "  存期："
                            + Account.typeNames[currentAcct.getType()]);
                    form.append(depositType);
                    // The amount starts at the account's principal, the monthly deposit.
                    form.append(new TextField("存入金额：", ValueCodec.formatCents(currentAcct.getPrincipal()),
                            20, TextField.DECIMAL));
                    addProductGroup("账户");
                    addDateField("日期", new Date());

                    // 添加事件处理对象
                    choiceHandler.saveGroup = depositType;
                    AppState.display.setCurrentItem(form.get(1)); // 定位于第二项

                    break;
                }
                case 1038: {
                    showEditFlow();
                    break;
                }
                // Bond redemption: 0 label, 1 face value to redeem, 2 amount, 3 account, 4 date,
                // the positions queryInvestment reads.
                case 1040: // 债券兑付
                {
                    form.setTitle("债券兑付");

                    addOkBackCommands();

                    BondAccount custodyAccount = new BondAccount(RecordListScreen.viewState[3]);

                    form.append("名称：" + custodyAccount.getName());
                    // The face value starts at the bond's getCount value, so the default redeems
                    // the whole holding.
                    form.append(new TextField("兑付票面金额：", ValueCodec.formatCents(custodyAccount.getCount()),
                            20, TextField.DECIMAL));
                    form.append(new TextField("金额(元)：", message, 20, TextField.DECIMAL));

                    addProductGroup("资金账户");
                    addDateField("日期", new Date());

                    // 定位于第二项
                    AppState.display.setCurrentItem(form.get(1));

                    break;
                }
                // Bond interest: three labels, then 3 interest, 4 account, 5 date, matching
                // queryInvestmentByDate.
                case 1041: // 债券计息
                {
                    form.setTitle("债券计息");

                    addOkBackCommands();

                    BondAccount custodyAccount = new BondAccount(RecordListScreen.viewState[3]);

                    form.append("名称：" + custodyAccount.getName());
                    form.append("票面金额：" + ValueCodec.formatCents(custodyAccount.getCount()));
                    form.append("利率(%)：" + ValueCodec.formatCents(custodyAccount.getRate()));

                    form.append(new TextField("利息(元)：", message, 20, TextField.DECIMAL));

                    addProductGroup("资金账户");
                    addDateField("日期", new Date());

                    // 定位于利息输入框
                    AppState.display.setCurrentItem(form.get(3));

                    break;
                }
                // Bond editing: 0 name, 1 face value, 2 amount, 3 rate, 4 term, 5 account, 6
                // institution, 7 note, 8 date. updateInvestment reads this order.
                case 1042: // 编辑债券
                {
                    form.setTitle("购买债券");

                    addOkBackCommands();

                    BondAccount bond = new BondAccount(RecordListScreen.viewState[3]);
                    form.append(new TextField("名称：", bond.getName(), 20, TextField.ANY));
                    form.append(new TextField("票面价值：", ValueCodec.formatCents(bond.getCount()),
                            20, TextField.DECIMAL));
                    form.append(new TextField("金额(元)：", ValueCodec.formatCents(bond.getFaceValue()),
                            20, TextField.DECIMAL));
                    form.append(new TextField("利率(%)：", ValueCodec.formatCents(bond.getRate()),
                            20, TextField.DECIMAL));
                    form.append(new TextField("期限(月)：", "" + bond.getTerm(), 20, TextField.NUMERIC));

                    addSelectedProductGroup("托管帐户", bond.getAccountId());

                    // 券商
                    addBasicTypeGroup("选择银行/券商", bond.getType());

                    form.append(new TextField("备注：", bond.getRemark(), 80, TextField.ANY));

                    addDateField("购买日期", bond.getIssueDate().toDate());

                    break;
                }
                case 1044: {
                    showEditTrip();
                    break;
                }
                case 1046: {
                    showFundBusiness();
                    break;
                }
                case 1050: {
                    showEditFund();
                    break;
                }
                case 1052: {
                    showLatestNetValue();
                    break;
                }
                case 1053: {
                    showStockTrade();
                    break;
                }
                case 1057: {
                    showEditStock();
                    break;
                }
                case 1059: {
                    showLatestPrice();
                    break;
                }
                // Investment account operations: 0 label, 1 operation, 2 amount, 3 date.
                // queryTotal2 reads an account at item 3 only for operations above 1.
                case 1060: // 投资业务
                {
                    form.setTitle("投资业务");

                    addOkBackCommands();

                    InvestAccount custodyAccount = new InvestAccount(RecordListScreen.viewState[3]);

                    ChoiceGroup fundSell;
                    (fundSell = new ChoiceGroup("投资业务", Choice.POPUP))
                            .append("账面盈利", null);
                    fundSell.append("账面亏损", null);
                    fundSell.append("现金分红", null);
                    fundSell.append("资金转入", null);
                    fundSell.append("资金转出", null);

                    form.append("账户：" + custodyAccount.getName());
                    form.append(fundSell);
                    form.append(new TextField("金额(元)：", message, 20, TextField.DECIMAL));
                    addDateField("日期", new Date());

                    choiceHandler.fundTradeGroup = fundSell;

                    AppState.display.setCurrentItem(form.get(1)); // 定位于第二项

                    break;
                }
                // Account info editing. The account id comes from the list state on list screen
                // type 6 and from the view stack otherwise. saveAccountEntry makes the same
                // choice.
                case 1064: { // 修改信息
                    form.setTitle("修改信息");

                    addOkBackCommands();

                    InvestAccount custodyAccount;

                    if (RecordListScreen.screenType == 6) {
                        custodyAccount = new InvestAccount(RecordListScreen.viewState[3]);
                    } else {
                        custodyAccount = new InvestAccount(
                                ((short[]) AppState.viewStack.elementAt(0))[3]);
                    }

                    form.append(new TextField("帐户名称：", custodyAccount.getName(), 20, TextField.ANY));
                    form.append(new TextField("资金余额：", ValueCodec.formatCents(custodyAccount.getBalance()), 20, TextField.DECIMAL));

                    // Type 3 accounts get a securities company and fee rate, and others get a
                    // plain institution list. saveAccountEntry reads the fee rate at item 4 only
                    // for type 3.
                    switch (custodyAccount.getAccountType()) {
                        case 3: // 证券公司
                            addSelectedProductGroup("存管账户", custodyAccount.getStatus());
                            addSelectableGroup(3, "证券公司", custodyAccount.getCategory());
                            form.append(new TextField("手续费率(%)：", ValueCodec.formatCents(custodyAccount
                                            .getPeriod()), 20,
                                    TextField.DECIMAL));
                            // Both branches make the form current and return, so the setCurrent
                            // after the switch is not reached for this mode.
                            AppState.display.setCurrent(form);
                            return;
                        default:
                            addSelectedProductGroup("资金账户", custodyAccount.getStatus());
                            addTypeGroup("开户机构", custodyAccount.getCategory());
                            AppState.display.setCurrent(form);
                            return;
                    }
                }
                case 1066: {
                    buildEditSavingsForm();
                    break;
                }
                case 1091: {
                    buildEditReminderForm();
                    break;
                }
                // Asset sale: 0 label, 1 amount, 2 account, 3 date. The amount starts at the
                // asset's stored amount.
                case 1092: {
                    addOkBackCommands();

                    form.setTitle("资产卖出");

                    AssetRecord currentAsset = new AssetRecord(RecordListScreen.viewState[3]);

                    form.append("名称：" + currentAsset.getTenantName());
                    form.append(new TextField("金额(元)：", ValueCodec.formatCents(currentAsset.getAmount()),
                            20, TextField.DECIMAL));
                    addProductGroup("付款帐户");
                    addDateField("日期", new Date());

                    break;
                }
                // New asset value: item 1 holds the value, read by submitValuation.
                case 1093: {
                    addOkBackCommands();

                    form.setTitle("资产价值");

                    AssetRecord currentAsset = new AssetRecord(RecordListScreen.viewState[3]);

                    form.append("名称：" + currentAsset.getTenantName());
                    form.append(new TextField("新价值(元)：", ValueCodec.formatCents(currentAsset.getAmount()),
                            20, TextField.DECIMAL));

                    break;
                }
                case 1095: {
                    buildEditInfoForm();
                    break;
                }
                // Card fee: 0 label, 1 fee, 2 date, the positions queryStatement reads.
                case 1099: {
                    form.setTitle("银行卡费");

                    addOkBackCommands();

                    Account currentAcct = new Account((short) ValueCodec.readLong(
                            DatabaseBackup.getRecordFromStore("index", 11),
                            RecordListScreen.viewState[3] + 1, 2));

                    form.append("账户：" + currentAcct.getNote());
                    form.append(new TextField("卡费：", message, 20, TextField.DECIMAL));

                    addDateField("日期", new Date());

                    // 定位于第二项
                    AppState.display.setCurrentItem(form.get(1));

                    break;
                }
                // Rental income: 0 label, 1 rent, 2 account, 3 date. The rent starts at the
                // asset's stored amount.
                case 1100: {
                    addOkBackCommands();

                    form.setTitle("租赁收入");

                    AssetRecord currentAsset = new AssetRecord(RecordListScreen.viewState[3]);

                    form.append("名称：" + currentAsset.getTenantName());
                    form.append(new TextField("租金(元)：", ValueCodec.formatCents(currentAsset.getAmount()),
                            20, TextField.DECIMAL));
                    addProductGroup("转入账户:");
                    addDateField("日期", new Date());

                    break;
                }
                case 3005: {
                    showRegistration();
                    break;
                }
                case 3006: {
                    showDataRebuild();
                    break;
                }
                case 3007: {
                    showBackup();
                    break;
                }
                case 3008: {
                    showRestore();
                    break;
                }
                case 3009: {
                    showExcelExport();
                    break;
                }
                case 3011: {
                    showLogin();
                    break;
                }
                case 3012: {
                    buildInterestForm();
                    break;
                }
                case 3013: {
                    buildTaxForm();
                    break;
                }
                case 3014: {
                    buildYieldForm();
                    break;
                }
                case 3015: {
                    buildMortgageForm();
                    break;
                }
                case 3016: {
                    buildFeeForm();
                    break;
                }
                case 3017: {
                    showCoreParameters();
                    break;
                }
                case 3018: {
                    buildExpenseChartForm();
                    break;
                }
                case 3019: {
                    buildIncomeChartForm();
                    break;
                }
                case 3020: {
                    buildCategoryChartForm();
                    break;
                }
                case 3021: {
                    showUpgrade();
                    break;
                }
                case 3022: {
                    showAbout();
                    break;
                }
                case 3023: {
                    showSettings();
                    break;
                }
                case 3024: {
                    showPasswordSettings();
                    break;
                }
                // Unknown mode codes get a back command and a notice, so the user can always
                // leave.
                default: {
                    if (backCommand == null) {
                        backCommand = new Command("返回", Command.CANCEL, 1);
                    }
                    form.addCommand(backCommand);
                    form.append("还没有实现此功能！！");
                    form.setTitle("提示信息");
                    break;
                }
            }

        // Every mode except 1064 ends here, so the built form is shown even when a builder
        // returned early.
        AppState.display.setCurrent(form);
    }


    /**
     * Expense chart form: 0 report kind, 1 date, 2 analysis content, 3 parent subject, the
     * positions submitExpenseChart reads.
     */
    private static void buildExpenseChartForm() {
        form.setTitle("费用分析图");
        FormController.addOkBackCommands();

        ChoiceGroup group;
        ChoiceGroup contentGroup;
        (group = new ChoiceGroup("报表类型", Choice.POPUP)).append("月报", null);
        group.append("年报", null);
        form.append(group);
        FormController.addDateField("报表时间", new Date());
        (contentGroup = new ChoiceGroup("分析内容", Choice.POPUP)).append("二级支出科目分析", null);
        contentGroup.append("三级支出科目分析", null);
        form.append(contentGroup);
        // fillTopSubjects lists only parents with children and fills typeCodes to match item 3.
        FormController.fillTopSubjects(group = new ChoiceGroup("二级科目", Choice.POPUP));
        form.append(group);
    }

    /**
     * Passes the chart settings through static fields of ReportCanvas and then opens screen
     * (2,4,4), which reads them.
     */
    static void submitExpenseChart() {
        ReportCanvas.recordKind = (byte) ((ChoiceGroup) FormController.form.get(0)).getSelectedIndex();
        // Choice index 0 becomes kind 1 and any other index kind 2.
        ReportCanvas.recordKind = ReportCanvas.recordKind == 0 ? (byte) 1 : 2;
        ReportCanvas.recordData = new CalendarDate(((DateField) FormController.form.get(1)).getDate());
        int selectedIndex;
        // Content index 0 sets period 2. Index 1 sets the parent subject code picked at item 3.
        // Other values leave period unchanged.
        if ((selectedIndex = ((ChoiceGroup) FormController.form.get(2)).getSelectedIndex()) == 0) {
            ReportCanvas.period = 2;
        } else if (selectedIndex == 1) {
            ReportCanvas.period = typeCodes[((ChoiceGroup) FormController.form.get(3)).getSelectedIndex()];
        }
        ScreenNavigator.navigate((short) 2, (short) 4, (short) 4);
    }

    /**
     * Income chart form: report kind and date only.
     */
    private static void buildIncomeChartForm() {
        form.setTitle("收入分析图");
        FormController.addOkBackCommands();
        ChoiceGroup group;
        (group = new ChoiceGroup("报表类型", Choice.POPUP)).append("月报", null);
        group.append("年报", null);
        form.append(group);
        FormController.addDateField("报表时间", new Date());
    }

    /**
     * Same mapping as the expense chart, then screen (2,4,5). No period is set, so ReportCanvas
     * keeps its previous value.
     */
    static void submitIncomeChart() {
        ReportCanvas.recordKind = (byte) ((ChoiceGroup) FormController.form.get(0)).getSelectedIndex();
        ReportCanvas.recordKind = ReportCanvas.recordKind == 0 ? (byte) 1 : 2;
        ReportCanvas.recordData = new CalendarDate(((DateField) FormController.form.get(1)).getDate());
        ScreenNavigator.navigate((short) 2, (short) 4, (short) 5);
    }

    /**
     * Category chart form: parent subject and detail groups wired to the handler, filled by
     * fillMergeTargets.
     */
    private static void buildCategoryChartForm() {
        form.setTitle("科目分析图");
        FormController.addOkBackCommands();
        ChoiceGroup subjectGroup = new ChoiceGroup("科目", Choice.POPUP);
        ChoiceGroup detailGroup = new ChoiceGroup("", Choice.POPUP);
        FormController.choiceHandler.subjectGroup = subjectGroup;
        FormController.choiceHandler.detailGroup = detailGroup;
        FormController.fillMergeTargets(subjectGroup, detailGroup);
        form.append(subjectGroup);
        form.append(detailGroup);
    }

    /**
     * Code 1 from the first choice is replaced by the selected detail code, and code 2 by an entry
     * of accountCodes. Other codes are used as they are for the chart.
     */
    static void submitCategoryChart() {
        short code;
        if ((code = typeCodes[((ChoiceGroup) FormController.form.get(0)).getSelectedIndex()]) == 1) {
            code = categoryIds[((ChoiceGroup) FormController.form.get(1)).getSelectedIndex()];
        } else if (code == 2) {
            code = accountCodes[((ChoiceGroup) FormController.form.get(2)).getSelectedIndex()];
        }

        ReportCanvas.period = code;
        ScreenNavigator.navigate((short) 2, (short) 4, (short) 7);
    }

    /**
     * Savings goal form: 0 target amount, 1 target date, 2 name, 3 description, the positions
     * addSavingsAccount reads.
     */
    private static void buildAddSavingsForm() {
        form.setTitle("增加储蓄罐");
        FormController.addOkBackCommands();
        form.append(new TextField("目标金额(元)：", message, 20, TextField.DECIMAL));
        FormController.addDateField("目标时间", new Date());
        form.append(new TextField("名称：", "", 20, TextField.ANY));
        form.append(new TextField("说明)：", "", 20, TextField.ANY));
    }

    /**
     * Creates a savings goal with today as the start date. The amount and name must be non-empty,
     * and the result text is shown by showResultAlert.
     */
    static void addSavingsAccount() {
        String amountText = ((TextField) form.get(0)).getString();
        CalendarDate targetDate = new CalendarDate(((DateField) form.get(1)).getDate());
        String name = ((TextField) form.get(2)).getString();
        String description = ((TextField) form.get(3)).getString();
        if (amountText.length() != 0 && name.length() != 0) {
            int amount = (int) ValueCodec.parseCents(amountText);

            String result;
            FormController.showResultAlert(result = new Dream().create(
                    amount, new CalendarDate(new Date()), targetDate, name, description));
        } else {
            FormController.showAlert(" 输入不能为空！");
        }
    }

    /**
     * Reminder form: 0 type, 1 date, 2 amount, 3 note, 4 auto-post flag, 5 account, 6 subject, 7
     * detail.
     */
    private static void buildAddReminderForm() {
        form.setTitle("添加备忘");
        FormController.addOkBackCommands();

        ChoiceGroup typeGroup;
        (typeGroup = new ChoiceGroup("类型", Choice.POPUP)).append("一次性备忘", null);
        typeGroup.append("月度备忘", null);
        typeGroup.append("年度备忘", null);
        form.append(typeGroup);

        DateField dateField;
        (dateField = new DateField("提醒日期", 1)).setDate(new Date());
        form.append(dateField);
        form.append(new TextField("金额：", FormController.message, 80, TextField.DECIMAL));
        form.append(new TextField("备忘：", "", 80, TextField.ANY));

        ChoiceGroup autoGroup;
        (autoGroup = new ChoiceGroup("", Choice.MULTIPLE)).append("自动记账", null);
        form.append(autoGroup);

        FormController.addProductGroup("记账帐户:");

        ChoiceGroup detailGroup;
        ChoiceGroup subjectGroup = new ChoiceGroup("科目:", Choice.POPUP);
        detailGroup = new ChoiceGroup("", Choice.POPUP);
        FormController.choiceHandler.subjectGroup = subjectGroup;
        FormController.choiceHandler.detailGroup = detailGroup;
        // fillAllSubjects sets typeCodes for the subject group. The handler call then fills the
        // detail group for the first subject.
        FormController.fillAllSubjects(subjectGroup);
        form.append(subjectGroup);
        form.append(detailGroup);

        FormController.choiceHandler.itemStateChanged(subjectGroup);
    }

    /**
     * Stores a new reminder from the fixed positions of buildAddReminderForm. Only the amount is
     * checked for empty input.
     */
    static void addReminder() {
        // memo type codes start at 10
        byte type = (byte) (((ChoiceGroup) FormController.form.get(0)).getSelectedIndex() + 10);
        CalendarDate date = new CalendarDate(((DateField) FormController.form.get(1)).getDate());
        String amountText = ((TextField) FormController.form.get(2)).getString();
        String note = ((TextField) FormController.form.get(3)).getString();
        if (amountText.length() == 0) {
            FormController.showAlert(" 输入不能为空！");
        } else {
            int amount = (int) ValueCodec.parseCents(amountText);
            boolean[] flags = new boolean[1];
            ((ChoiceGroup) FormController.form.get(4)).getSelectedFlags(flags);

            // The auto-post box becomes byte 1 or 0.
            int autoFlag = flags[0] ? 1 : 0;
            short account = FormController.accountCodes2[((ChoiceGroup) FormController.form.get(5)).getSelectedIndex()];
            // The detail choice at item 7 maps through categoryIds, which the handler refilled for
            // the selected subject.
            short category = categoryIds[((ChoiceGroup) FormController.form.get(7)).getSelectedIndex()];

            String result;
            FormController.showResultAlert(result = new Memo().save(date, type, amount, account, category, (byte) autoFlag, note));
        }
    }

    /**
     * Edits a reminder with the same layout as the add form, prefilled from the stored record.
     */
    private static void buildEditReminderForm() {
        form.setTitle("修改备忘");
        FormController.addOkBackCommands();
        Memo memo = new Memo(RecordListScreen.viewState[3]);
        ChoiceGroup typeGroup;
        (typeGroup = new ChoiceGroup("类型", Choice.POPUP)).append("一次性备忘", null);
        typeGroup.append("月度备忘", null);
        typeGroup.append("年度备忘", null);
        form.append(typeGroup);
        // Stored types start at 10, so type 11 selects index 1.
        typeGroup.setSelectedIndex(memo.getType() - 10, true);

        DateField dateField;
        (dateField = new DateField("提醒日期", 1)).setDate(memo.getDate().toDate());
        form.append(dateField);
        form.append(new TextField("金额：", ValueCodec.formatCents(memo.getAmount()), 80, TextField.DECIMAL));
        form.append(new TextField("备忘：", memo.getNote(), 80, TextField.ANY));
        ChoiceGroup autoGroup;
        (autoGroup = new ChoiceGroup("", Choice.MULTIPLE)).append("自动记账", null);
        boolean[] flags;
        (flags = new boolean[1])[0] = memo.getFlag() == 1;
        autoGroup.setSelectedFlags(flags);
        form.append(autoGroup);
        // Only an auto-posting reminder preselects its stored account. Otherwise the list starts
        // at its first entry.
        if (flags[0]) {
            FormController.addSelectedProductGroup("记账帐户:", memo.getSourceId());
        } else {
            FormController.addProductGroup("记账帐户:");
        }

        ChoiceGroup detailGroup;
        ChoiceGroup subjectGroup = new ChoiceGroup("科目:", Choice.POPUP);
        detailGroup = new ChoiceGroup("", Choice.POPUP);
        FormController.choiceHandler.subjectGroup = subjectGroup;
        FormController.choiceHandler.detailGroup = detailGroup;
        FormController.fillAllSubjects(subjectGroup);
        form.append(subjectGroup);
        form.append(detailGroup);

        FormController.choiceHandler.itemStateChanged(subjectGroup);
        // The stored subject is restored in two steps: select its parent group, let the handler
        // refill the details, and then select the detail code.
        if (flags[0]) {
            short groupCode = CbcCipher.getGroupIndex(memo.getPeriod());
            int index;
            for (index = 0; index < typeCodes.length; ++index) {
                if (typeCodes[index] == groupCode) {
                    subjectGroup.setSelectedIndex(index, true);
                    break;
                }
            }

            FormController.choiceHandler.itemStateChanged(subjectGroup);
            for (index = 0; index < categoryIds.length; ++index) {
                if (categoryIds[index] == memo.getPeriod()) {
                    detailGroup.setSelectedIndex(index, true);
                    break;
                }
            }
        }
    }

    /**
     * Same reading as addReminder, but updates the record at viewState[3].
     */
    static void updateReminder() {
        byte type = (byte) (((ChoiceGroup) FormController.form.get(0)).getSelectedIndex() + 10);
        CalendarDate date = new CalendarDate(((DateField) FormController.form.get(1)).getDate());
        String amountText = ((TextField) FormController.form.get(2)).getString();
        String note = ((TextField) FormController.form.get(3)).getString();
        if (amountText.length() == 0) {
            FormController.showAlert(" 输入不能为空！");
        } else {
            int amount = (int) ValueCodec.parseCents(amountText);
            boolean[] flags = new boolean[1];
            ((ChoiceGroup) FormController.form.get(4)).getSelectedFlags(flags);

            int autoFlag = flags[0] ? 1 : 0;
            short account = FormController.accountCodes2[((ChoiceGroup) FormController.form.get(5)).getSelectedIndex()];
            short category = categoryIds[((ChoiceGroup) FormController.form.get(7)).getSelectedIndex()];
            String result;
            FormController.showResultAlert(result = new Memo(RecordListScreen.viewState[3]).updateEntry(
                    date, type, amount, account, category, (byte) autoFlag, note));
        }
    }

    /**
     * Savings goal editing: 0 name, 1 target amount, 2 start date, 3 end date, 4 description.
     * updateSavingsAccount reads this order.
     */
    private static void buildEditSavingsForm() {
        form.setTitle("修改储蓄罐");
        FormController.addOkBackCommands();
        Dream dream = new Dream((byte) ((short[]) AppState.viewStack.elementAt(0))[3]);
        form.append(new TextField("名称：", dream.getTitle(), 20, TextField.ANY));
        form.append(new TextField("目标金额(元)：", ValueCodec.formatCents(dream.getTotal()), 20, TextField.DECIMAL));

        DateField dateField;
        (dateField = new DateField("目标时间", 1)).setDate(dream.getStartAccount().toDate());
        form.append(dateField);
        (dateField = new DateField("目标时间", 1)).setDate(dream.getEndAccount().toDate());
        form.append(dateField);
        form.append(new TextField("说明)：", "", 20, TextField.ANY));
    }

    /**
     * Updates the goal identified by the view stack's first array, element 3, cast to byte.
     */
    static void updateSavingsAccount() {
        String name = ((TextField) form.get(0)).getString();
        String amountText = ((TextField) form.get(1)).getString();
        CalendarDate startDate = new CalendarDate(((DateField) form.get(2)).getDate());
        CalendarDate endDate = new CalendarDate(((DateField) form.get(3)).getDate());
        String description = ((TextField) form.get(4)).getString();
        if (amountText.length() != 0 && name.length() != 0) {
            int amount = (int) ValueCodec.parseCents(amountText);
            String result;
            FormController.showResultAlert(result = new Dream((byte) ((short[]) AppState.viewStack.elementAt(0))[3]).update(
                    amount, startDate, endDate, name, description));
        } else {
            FormController.showAlert(" 输入不能为空！");
        }
    }

    /**
     * Reads the account choice at item 0 and passes its record id to Dream.addCode for the goal on
     * the view stack.
     */
    static void removeSavingsAccount() {
        short code = accountCodes2[((ChoiceGroup) form.get(0)).getSelectedIndex()];
        String result;
        FormController.showResultAlert(result = new Dream((byte) ((short[]) AppState.viewStack.elementAt(0))[3]).addCode(code));
    }

    /**
     * Shows name, deposit type and balance of the account at viewState[3] as plain labels for
     * confirmation.
     */
    private static void buildRemoveDepositForm() {
        form.setTitle("移除存款");
        FormController.addOkBackCommands();
        Account account = new Account(RecordListScreen.viewState[3]);
        form.append(new StringBuffer().append("帐户名称：").append(account.getNote()).toString());
        form.append(new StringBuffer().append("\n储种：").append(Account.typeNames[account.getType()]).toString());
        form.append(new StringBuffer().append("\n余额：").append(ValueCodec.formatCents(account.getBalance())).toString());
    }

    /**
     * Passes the list's selected id to Dream.removeCode for the goal on the view stack.
     */
    static void calculateSavingsInfo() {
        String result;
        FormController.showResultAlert(result = new Dream((byte) ((short[]) AppState.viewStack.elementAt(0))[3]).removeCode(RecordListScreen.viewState[3]));
    }

    /**
     * Tax form: 0 income, 1 threshold with a fixed default, 2 result, which calculateTax fills.
     */
    private static void buildTaxForm() {
        form.setTitle("所得税计算");
        FormController.addOkBackCommands();

        TextField incomeField = new TextField("收入金额(元)：", message, 20, TextField.DECIMAL);
        TextField thresholdField = new TextField("起征点(元)：", "2000", 20, TextField.DECIMAL);
        TextField taxField = new TextField("所得税(元)：", "", 40, TextField.ANY);
        form.append(incomeField);
        form.append(thresholdField);
        form.append(taxField);
    }

    /**
     * Computes the tax with Account.calcTax and writes it into item 2. Nothing is stored.
     */
    static void calculateTax() {
        String incomeText = ((TextField) form.get(0)).getString();
        String thresholdText = ((TextField) form.get(1)).getString();
        TextField taxField = (TextField) form.get(2);
        if (incomeText.length() != 0 && thresholdText.length() != 0) {
            int amount = (int) ValueCodec.parseCents(incomeText);
            int threshold = (int) ValueCodec.parseCents(thresholdText);
            amount = Account.calcTax(amount, threshold);
            taxField.setString(ValueCodec.formatCents(amount));
        } else {
            FormController.showAlert(" 输入不能为空！");
        }
    }

    /**
     * Interest calculator: term choice, amount, rate, result. The handler keeps the term group and
     * both fields, and the direct call sets the rate for the first term.
     */
    private static void buildInterestForm() {
        form.setTitle("利息计算");
        FormController.addOkBackCommands();
        ChoiceGroup termGroup = new ChoiceGroup("存期：", Choice.POPUP);

        // Type names 2 to 10 are listed, so choice index i stands for type i + 2.
        for (int index = 2; index <= 10; ++index) {
            termGroup.append(Account.typeNames[index], null);
        }

        TextField amountField = new TextField("金额(元)：", FormController.message, 20, TextField.DECIMAL);
        TextField rateField = new TextField("利率(%)：", FormController.message, 20, TextField.DECIMAL);
        TextField interestField = new TextField("利息(元)：", "", 20, TextField.DECIMAL);
        FormController.choiceHandler.termKindGroup = termGroup;
        FormController.choiceHandler.rateField = rateField;
        FormController.choiceHandler.amountField = amountField;
        FormController.choiceHandler.itemStateChanged(termGroup);
        form.append(termGroup);
        form.append(amountField);
        form.append(rateField);
        form.append(interestField);
    }

    /**
     * Computes the interest with Account.calcInterest and writes it into item 3. Nothing is
     * stored.
     */
    static void calculateInterest() {
        // the term list starts at type index 2
        int term = ((ChoiceGroup) form.get(0)).getSelectedIndex() + 2;
        String amountText = ((TextField) form.get(1)).getString();
        String rateText = ((TextField) form.get(2)).getString();
        TextField interestField = (TextField) form.get(3);
        if (amountText.length() != 0 && rateText.length() != 0) {
            int amount = (int) ValueCodec.parseCents(amountText);
            int rate = (int) ValueCodec.parseCents(rateText);
            // Negative amount or rate is rejected. Zero passes.
            if (amount >= 0 && rate >= 0) {
                amount = Account.calcInterest((byte) term, amount, rate);
                interestField.setString(ValueCodec.formatCents(amount));
            } else {
                FormController.showAlert("输入错误!");
            }
        } else {
            FormController.showAlert(" 输入不能为空！");
        }
    }

    /**
     * Mortgage form: 0 method, 1 total, 2 rate with a default, 3 months, 4 period number, 5
     * payment result, 6 total interest result.
     */
    private static void buildMortgageForm() {
        form.setTitle("房贷计算器");
        FormController.addOkBackCommands();

        ChoiceGroup methodGroup;
        (methodGroup = new ChoiceGroup("按揭方式：", Choice.POPUP)).append("等额本息", null);
        methodGroup.append("等额本金", null);
        form.append(methodGroup);
        form.append(new TextField("贷款总额(元)：", message, 20, TextField.DECIMAL));
        form.append(new TextField("贷款利率(%)：", "6.000", 20, TextField.DECIMAL));
        form.append(new TextField("还款期限(月)：", "", 20, TextField.NUMERIC));
        form.append(new TextField("第几期：", "1", 20, TextField.NUMERIC));
        form.append(new TextField("还款金额(元)：", "", 20, TextField.DECIMAL));
        form.append(new TextField("应还利息总额：", "", 20, TextField.DECIMAL));
    }

    /**
     * Fills the payment and interest fields without storing anything. The rate uses
     * parseThousandths while the amount uses parseCents, so the two inputs are on different
     * scales.
     */
    static void calculateMortgage() {
        int method = ((ChoiceGroup) form.get(0)).getSelectedIndex();
        String amountText = ((TextField) form.get(1)).getString();
        String rateText = ((TextField) form.get(2)).getString();
        String monthsText = ((TextField) form.get(3)).getString();
        String periodText = ((TextField) form.get(4)).getString();
        TextField paymentField = (TextField) form.get(5);
        TextField interestField = (TextField) form.get(6);
        if (amountText.length() != 0 && rateText.length() != 0 && monthsText.length() != 0) {
            int amount = (int) ValueCodec.parseCents(amountText);
            int rate = (int) ValueCodec.parseThousandths(rateText);
            int months = Integer.parseInt(monthsText);
            int period = 0;
            // An empty period number becomes 0.
            if (periodText.length() > 0) {
                period = Integer.parseInt(periodText);
            }

            // Months must be positive. The other inputs only need to be non-negative.
            if (amount >= 0 && rate >= 0 && months > 0 && period >= 0) {
                int payment;
                int totalInterest;
                // index 0: equal installments, otherwise equal principal
                if (method == 0) {
                    payment = CreditRecord.monthlyInstallment((long) amount, (long) rate, months);
                    totalInterest = CreditRecord.computeInstallment(amount, rate, months);
                } else {
                    payment = CreditRecord.computeInterest(amount, rate, months, period);
                    totalInterest = CreditRecord.computeBalance(amount, rate, months);
                }

                paymentField.setString(ValueCodec.formatCents(payment));
                interestField.setString(ValueCodec.formatCents(totalInterest));
            } else {
                FormController.showAlert("输入错误!");
            }
        } else {
            FormController.showAlert(" 输入不能为空！");
        }
    }

    /**
     * Yield form: 0 total invested, 1 total returned, 2 invest date, 3 cash-out date, 4 yield
     * result, 5 annual yield result.
     */
    private static void buildYieldForm() {
        form.setTitle("收益率计算");
        FormController.addOkBackCommands();
        form.append(new TextField("总投入：", message, 20, TextField.DECIMAL));
        form.append(new TextField("总收入：", message, 20, TextField.DECIMAL));
        DateField dateField;
        (dateField = new DateField("投入时间：", 1)).setDate(new Date());
        form.append(dateField);
        (dateField = new DateField("变现时间：", 1)).setDate(new Date());
        form.append(dateField);
        form.append(new TextField("收益率(%)：", "", 20, TextField.DECIMAL));
        form.append(new TextField("年化收益率(%)：", "", 20, TextField.DECIMAL));
    }

    /**
     * Computes the simple and annual yields with InvestProfit and writes them into items 4 and 5.
     */
    static void calculateYield() {
        String investText = ((TextField) FormController.form.get(0)).getString();
        String returnText = ((TextField) FormController.form.get(1)).getString();
        CalendarDate investDate = new CalendarDate(((DateField) FormController.form.get(2)).getDate());
        CalendarDate cashDate = new CalendarDate(((DateField) FormController.form.get(3)).getDate());
        TextField rateField = (TextField) FormController.form.get(4);
        TextField annualField = (TextField) FormController.form.get(5);
        // Dates are compared as packed values. The dates are checked before the amounts, and an
        // invest date on or after the cash-out date is rejected.
        if (investDate.toPacked() >= cashDate.toPacked()) {
            FormController.showAlert("买入日期必须小于卖出日起！");
        } else if (investText.length() != 0 && returnText.length() != 0) {
            int invested = (int) ValueCodec.parseCents(investText);
            int returned = (int) ValueCodec.parseCents(returnText);
            // Invested must be above zero and returned at least zero.
            if (invested > 0 && returned >= 0) {
                int rate = InvestProfit.diffRounded(invested, returned);
                int annualRate = InvestProfit.rateDiff(invested, returned, investDate, cashDate);
                rateField.setString(ValueCodec.formatCents(rate));
                annualField.setString(ValueCodec.formatCents(annualRate));
            } else {
                FormController.showAlert("输入错误!");
            }
        } else {
            FormController.showAlert(" 输入不能为空！");
        }
    }

    /**
     * Only the title, commands and a fixed text are added.
     */
    private static void buildFeeForm() {
        form.setTitle("费率计算器");
        FormController.addOkBackCommands();
        form.append("还没有实现!");
    }

    /**
     * Budget form: 0 period, 1 year and month, 2 option to also create monthly budgets.
     */
    private static void buildBudgetForm() {
        form.setTitle("增加预算");
        FormController.addOkBackCommands();

        ChoiceGroup group;
        (group = new ChoiceGroup("预算周期", Choice.POPUP)).append("月度预算", null);
        group.append("年度预算", null);
        form.append(group);
        FormController.addDateField("对应年月", new Date());
        (group = new ChoiceGroup("", Choice.MULTIPLE)).append("同时生成月度预算", null);
        form.append(group);
    }


    /**
     * Creates a budget of type 1, monthly, or 2, yearly, for the chosen date and shows the result
     * of that last call.
     */
    static void showBudget() {
        byte type = (byte) (1 + ((ChoiceGroup) form.get(0)).getSelectedIndex());
        CalendarDate date = new CalendarDate(((DateField) form.get(1)).getDate());
        boolean[] preserved = new boolean[1];
        ((ChoiceGroup) form.get(2)).getSelectedFlags(preserved);
        // a yearly budget can also create the budgets of all twelve months
        if (type == 2 && preserved[0]) {
            // The same date object is reused, with months set from 12 down to 1. The yearly budget
            // that follows is therefore created with month 1.
            for (int i = 0; i < 12; ++i) {
                date.setMonth((byte) (12 - i));
                Budget.addBudget((byte) 1, date);
            }
        }
        String message = Budget.addBudget(type, date);
        showResultAlert(message);
    }

    /**
     * Confirmation page for deleting the budget at viewState[3]. It names its month or year.
     */
    private static void showDeleteBudget() {
        form.setTitle("删除预算");
        addOkBackCommands();
        Budget budget = new Budget(RecordListScreen.viewState[3]);
        if (budget.getType() == 1)
            form.append("月度预算：" + budget.getDate().getYear() + "年"
                    + budget.getDate().getMonth() + "月");
        else if (budget.getType() == 2)
            form.append("年度预算：" + budget.getDate().getYear() + "年");
        form.append("\n\n确认要删除吗？ ");
    }

    /**
     * Removes one budget entry from index record 35 by shifting the later bytes left and writing
     * back a record four bytes shorter. The success alert is shown whether or not an entry
     * matched.
     */
    static void deleteRecord() {
        short recordId = RecordListScreen.viewState[3];
        byte []temp=DatabaseBackup.getRecordFromStore("index", 35);
        int length = temp.length;
        // the index holds four bytes per entry; the matching entry is shifted out
        for(int i = 0;i < length / 4;++i) {
            if(temp[4*i+2]==recordId) {
                // For a 12-byte record matching at entry 1, bytes 8 to 11 move to 4 to 7 and the
                // first 8 bytes are stored.
                for(int j = i*4; j < length - 4;++j) temp[j]=temp[j+4];
                DatabaseBackup.setRecordRange("index", 35, temp, 0, length - 4);
                break;
            }
        }
        showResultAlert("  操作成功完成!");
    }

    /**
     * Budget amount form: 0 title, 1 subject, 2 amount, 3 roll-up option checked by default.
     */
    private static void showNewBudget() {
        form.setTitle("预算编制");
        addOkBackCommands();

        Budget budget = new Budget(((short[]) AppState.viewStack.elementAt(0))[3]);
        form.append(budget.getTitle());
        
        ChoiceGroup productGroup = new ChoiceGroup(" 科目 ", Choice.POPUP);
        // fillSubjectGroup lists the children of the subject in viewState[0] and sets typeCodes to
        // match.
        fillSubjectGroup(productGroup, RecordListScreen.viewState[0]);
        form.append(productGroup);

        TextField amountField = new TextField("预算金额：", "0.00", 20,
                TextField.DECIMAL);
        form.append(amountField);

        final boolean[] preserved = {true};

        ChoiceGroup preserve = new ChoiceGroup("", Choice.MULTIPLE);
        preserve.append("自动累加到父科目", null);
        preserve.setSelectedFlags(preserved);
        form.append(preserve);

        // The handler gets the subject group and amount field so it can show the stored amount
        // when the subject changes.
        choiceHandler.productGroup = productGroup;
        choiceHandler.amountField = amountField;

        Budget record = new Budget(((short[]) AppState.viewStack.elementAt(0))[3]);
        // The amount starts at the stored value of the first subject.
        amountField.setString(ValueCodec.formatCents(record.getItem(typeCodes[productGroup
                .getSelectedIndex()])));
    }

    /**
     * Stores one subject's amount in the budget from the view stack. With roll-up checked setItem
     * is used, otherwise setItemRaw.
     */
    static void addBudgetEntry() {
        Budget budget = new Budget(((short[]) AppState.viewStack.elementAt(0))[3]);
        short type = typeCodes[((ChoiceGroup) form.get(1)).getSelectedIndex()];
        String amount = ((TextField) form.get(2)).getString();
        final boolean[] preserve = new boolean[1];
        ((ChoiceGroup) form.get(3)).getSelectedFlags(preserve);
        if (amount.length() == 0) {
            showAlert(" 输入不能为空！");
            return;
        }
        int amount2 = (int) ValueCodec.parseCents(amount);
        // Negative amounts are rejected. Zero is allowed, so an item can be cleared.
        if (amount2 < 0) {
            showAlert(" 金额输入错误！");
            return;
        }
        if (preserve[0])
            budget.setItem(type, amount2);
        else
            budget.setItemRaw(type, amount2);
        showAlert("  操作成功完成!");
    }

    /**
     * Stock purchase: 0 code, 1 name, 2 price, 3 quantity, 4 amount, 5 date. The handler gets the
     * price, quantity and amount fields so it can compute the amount.
     */
    private static void showBuyStock() {
        form.setTitle("买入股票");
        addOkBackCommands();
        form.append(new TextField("股票代码：", "", 20, TextField.NUMERIC));
        form.append(new TextField("股票名称：", "", 20, TextField.ANY));
        form.append(new TextField("买入价格：", message, 20, TextField.DECIMAL));
        form.append(new TextField("数量：", "", 20, TextField.NUMERIC));
        form.append(new TextField("金额(元)：", message, 20, TextField.DECIMAL));
        choiceHandler.principalField = (TextField) form.get(2);
        choiceHandler.periodField = (TextField) form.get(3);
        choiceHandler.resultField = (TextField) form.get(4);
        // Trade mode 0 with no record tells the handler this is a new purchase.
        choiceHandler.tradeMode = 0;
        choiceHandler.tradeRecord = null;
        addDateField("购买日期", new Date());
    }

    /**
     * Buys into the account from the view stack. Price, amount, quantity and name must be
     * non-empty, and the code may be empty.
     */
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
        // The quantity is a whole number, while price and amount are parsed as cents.
        int number1 = Integer.parseInt(number);
        String message = new Holding().buy(((short[]) AppState.viewStack.elementAt(0))[3], number1, price1,
                amount1, date, code, name);
        showResultAlert(message);
    }

    /**
     * Same layout as the purchase form but without the handler wiring, so the amount is not
     * computed.
     */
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

    /**
     * Registers an existing holding through Holding.buyNew, with the same checks as buyStock.
     */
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

    /**
     * Trade form: 0 label, 1 operation, 2 price, 3 quantity, 4 amount, 5 date. Price starts at the
     * last price and quantity at the whole holding.
     */
    private static void showStockTrade() {
        form.setTitle("股票交易");
        addOkBackCommands();
        Holding record = new Holding(RecordListScreen.viewState[3]);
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
        choiceHandler.tradeMode = 1;
        choiceHandler.tradeRecord = record;
        choiceHandler.stockActionGroup = productGroup;
        // Raising a change on the price field makes the handler compute the initial amount from
        // price and quantity.
        choiceHandler.itemStateChanged(choiceHandler.principalField);
        AppState.display.setCurrentItem(form.get(1));
    }

    /**
     * Applies the selected trade to the holding at viewState[3]. The date is taken from the last
     * item because the item count depends on the operation.
     */
    static void doStockTrade() {
        Holding record = new Holding(RecordListScreen.viewState[3]);
        int transactionType = ((ChoiceGroup) form.get(1)).getSelectedIndex();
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
                // Selling the last share shows the result alert, which leaves for the list screen
                // on success. A partial sale stays on the form through showDelayedAlert.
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
            // Dividend: item 2 price and item 3 cash. An empty cash field is passed to parseCents
            // unchecked.
            case 2: {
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
                // For this operation item 2 is parsed as a whole number, not as cents.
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

    /**
     * Holding editing: 0 code, 1 name, 2 quantity, 3 buy price, 4 amount, 5 date, the order
     * updateStock reads. The date starts at today.
     */
    private static void showEditStock() {
        form.setTitle("修改信息");
        addOkBackCommands();
        Holding record = new Holding(RecordListScreen.viewState[3]);

        form.append(new TextField("股票代码：", record.getCode(), 20,
                TextField.NUMERIC));
        form.append(new TextField("股票名称：", record.getName(), 20, TextField.ANY));
        form.append(new TextField("数量：", record.getQuantity() + "", 20,
                TextField.NUMERIC));
        form.append(new TextField("买入价：", ValueCodec.formatCents(record
                .getLastAmount()), 20, TextField.DECIMAL));
        form.append(new TextField("买入金额(元)：", ValueCodec.formatCents(record
                .getAmount()), 20, TextField.DECIMAL));
        addDateField("购买日期", new Date());
    }

    /**
     * Amends the holding with the edited values. Price, amount, quantity and name must be
     * non-empty.
     */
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
        Holding record = new Holding(RecordListScreen.viewState[3]);
        String message = record.amend(number1, price1, amount1, date, code, name);
        showDelayedAlert(message);
    }

    /**
     * Latest price form: 0 label, 1 price, starting at the stored price.
     */
    private static void showLatestPrice() {
        form.setTitle("最新价格");
        addOkBackCommands();
        Holding record = new Holding(RecordListScreen.viewState[3]);
        form.append("名称：" + record.getName());
        form.append(new TextField("最新价格：", ValueCodec.formatCents(record
                .getPrice()), 20, TextField.DECIMAL));
    }

    /**
     * Stores a new price for the holding at viewState[3].
     */
    static void queryPrice() {
        String price = ((TextField) form.get(1)).getString();
        if (price.length() == 0) {
            showAlert(" 输入不能为空！");
            return;
        }
        int priceInt=(int)ValueCodec.parseCents(price);
        Holding record = new Holding(RecordListScreen.viewState[3]);
        String message=record.updatePrice(priceInt);
        showDelayedAlert(message);
    }

    /**
     * Fund transfer for mode 27 using a moving index. For operation 0 or 1 the account is item 3
     * and the date item 4. For operation 2 no account is read and the date is item 3.
     */
    static void calcDeposit() {
        InvestAccount record = new InvestAccount(((short[]) AppState.viewStack.elementAt(0))[3]);
        int index = 2;
        int type = ((ChoiceGroup) form.get(1)).getSelectedIndex();
        String principalText = ((TextField) form.get(index++)).getString();
        if (principalText.length() == 0) {
            showAlert(" 输入不能为空！");
            return;
        }
        int principal = (int) ValueCodec.parseCents(principalText);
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

    /**
     * Subscribes to a new fund with the mode 23 positions. The price is parsed to ten-thousandths
     * and the other amounts to cents.
     */
    static void addFund2() {
        String principal = ((TextField) form.get(0)).getString();
        String name = ((TextField) form.get(1)).getString();
        String price = ((TextField) form.get(2)).getString();
        String amount = ((TextField) form.get(3)).getString();
        String fee = ((TextField) form.get(4)).getString();
        // The company choice maps through typeCodes2, and the account choice through
        // accountCodes2.
        byte form0 = typeCodes2[((ChoiceGroup) form.get(5)).getSelectedIndex()];
        short net = accountCodes2[((ChoiceGroup) form.get(6)).getSelectedIndex()];
        String note = ((TextField) form.get(7)).getString();
        CalendarDate date = new CalendarDate(((DateField) form.get(8)).getDate());
        if (price.length() == 0 || fee.length() == 0 || amount.length() == 0 || principal.length() == 0) {
            showAlert(" 输入不能为空！");
            return;
        }
        int price1 = (int) ValueCodec.parseTenThousandths(price);
        int fee1 = (int) ValueCodec.parseCents(fee);
        int amount1 = (int) ValueCodec.parseCents(amount);
        Fund record = new Fund();
        String message = record.subscribe(amount1, price1, fee1, form0, net, date, principal, name, note);
        showResultAlert(message);
    }

    /**
     * Same reading as addFund2, but requires the name instead of the code and calls
     * Fund.addRecord.
     */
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

    /**
     * Fund operations: 0 label, 1 operation, 2 net value, 3 shares, 4 amount, 5 account, 6 date.
     * The handler keeps the operation choice to change the layout.
     */
    private static void showFundBusiness() {
        form.setTitle("基金业务");
        addOkBackCommands();
        Fund record = new Fund(RecordListScreen.viewState[3]);
        ChoiceGroup productGroup = new ChoiceGroup("基金业务", Choice.POPUP);
        productGroup.append("赎回", null);
        productGroup.append("申购/定投", null);
        productGroup.append("现金分红", null);
        productGroup.append("分红再投资", null);
        productGroup.append("转换", null);
        form.append("基金：" + record.getNote());
        form.append(productGroup);
        // The net value uses four decimal places and the shares two, as formatTenThousandths and
        // formatCents name them.
        form.append(new TextField("净值：", ValueCodec.formatTenThousandths(record
                .getValue()), 20, TextField.DECIMAL));
        form.append(new TextField("份额：", ValueCodec.formatCents( record
                .getShares()), 20, TextField.DECIMAL));
        form.append(new TextField("金额(元)：", message, 20, TextField.DECIMAL));
        addSelectedProductGroup("资金账户", record.getCode());
        addDateField("日期", new Date());
        choiceHandler.fundOperationGroup = productGroup;
        AppState.display.setCurrentItem(form.get(1));
    }


    /**
     * Handle fund form commands.
     * Reads the fund form according to the selected operation and applies it to the fund.
     */
    static void submitFund() {
        final Fund fund = new Fund(RecordListScreen.viewState[3]);
        final int selectedIndex = ((ChoiceGroup) form.get(1)).getSelectedIndex();
        // The date is taken from the last item because the operations build different item counts.
        final CalendarDate date = new CalendarDate(((DateField) form.get(form.size() - 1)).getDate());
        String errMsg = null;

        switch (selectedIndex) {
            case 0: {
                final String priceStr = ((TextField) form.get(2)).getString();
                final String quantityStr = ((TextField) form.get(3)).getString();
                final String amountStr = ((TextField) form.get(4)).getString();
                // For redemption the account choice is item 5. accountCodes2 must belong to the
                // group built for the current operation.
                final short accountIdx = accountCodes2[((ChoiceGroup) form.get(5)).getSelectedIndex()];

                if (priceStr.length() == 0 || amountStr.length() == 0 || quantityStr.length() == 0) {
                    showAlert(" 输入不能为空！");
                    return;
                }

                final int price = (int) ValueCodec.parseTenThousandths(priceStr);
                final int amount = (int) ValueCodec.parseCents(amountStr);
                errMsg = fund.sellUnits((int) ValueCodec.parseCents(quantityStr), price, amount, accountIdx, date);
                // A sale that leaves no shares gets the result alert instead of the delayed one.
                if (fund.getShares() == 0) {
                    showResultAlert(errMsg);
                    return;
                }
                break;
            }
            case 1: {
                final String priceStr = ((TextField) form.get(2)).getString();
                final String quantityStr = ((TextField) form.get(3)).getString();
                final String amountStr = ((TextField) form.get(4)).getString();
                final short accountIdx = accountCodes2[((ChoiceGroup) form.get(5)).getSelectedIndex()];

                if (priceStr.length() == 0 || amountStr.length() == 0 || quantityStr.length() == 0) {
                    showAlert(" 输入不能为空！");
                    return;
                }

                final int price = (int) ValueCodec.parseTenThousandths(priceStr);
                final int amount = (int) ValueCodec.parseCents(amountStr);
                errMsg = fund.buy((int) ValueCodec.parseCents(quantityStr), price, amount, accountIdx, date);
                break;
            }
            case 2: {
                // Cash dividend reads amount, price and account from items 2 to 4. The price may
                // be empty, because only the amount is checked.
                final String amountStr = ((TextField) form.get(2)).getString();
                final String priceStr = ((TextField) form.get(3)).getString();
                final short accountIdx = accountCodes2[((ChoiceGroup) form.get(4)).getSelectedIndex()];

                if (amountStr.length() == 0) {
                    showAlert(" 输入不能为空！");
                    return;
                }

                errMsg = fund.redeem((int) ValueCodec.parseCents(amountStr),
                        (int) ValueCodec.parseTenThousandths(priceStr), accountIdx, date);
                break;
            }
            case 3: {
                final String amountStr = ((TextField) form.get(2)).getString();
                final String priceStr = ((TextField) form.get(3)).getString();

                if (amountStr.length() == 0) {
                    showAlert(" 输入不能为空！");
                    return;
                }

                errMsg = fund.addUnits((int) ValueCodec.parseCents(amountStr),
                        (int) ValueCodec.parseTenThousandths(priceStr), date);
                break;
            }
            case 4: {
                // Conversion reads seven text fields from items 2 to 8, the layout the handler
                // builds for this operation.
                final String amountStr = ((TextField) form.get(2)).getString();
                final String feeStr = ((TextField) form.get(3)).getString();
                final String sharesStr = ((TextField) form.get(4)).getString();
                final String targetCodeStr = ((TextField) form.get(5)).getString();
                final String targetNameStr = ((TextField) form.get(6)).getString();
                final String targetPriceStr = ((TextField) form.get(7)).getString();
                final String targetSharesStr = ((TextField) form.get(8)).getString();

                if (amountStr.length() == 0 || feeStr.length() == 0 || sharesStr.length() == 0
                        || targetCodeStr.length() == 0 || targetPriceStr.length() == 0
                        || targetSharesStr.length() == 0) {
                    showAlert(" 输入不能为空！");
                    return;
                }

                // The first amount is parsed to ten-thousandths and passed as the price of the
                // source fund.
                final int amount = (int) ValueCodec.parseTenThousandths(amountStr);
                final int fee = (int) ValueCodec.parseCents(feeStr);
                errMsg = fund.exchange((int) ValueCodec.parseCents(sharesStr), amount, fee,
                        (int) ValueCodec.parseTenThousandths(targetPriceStr), (int) ValueCodec.parseCents(targetSharesStr),
                        targetCodeStr, targetNameStr, date);
                // A conversion that leaves no shares gets the result alert instead of the delayed
                // one.
                if (fund.getShares() == 0) {
                    showResultAlert(errMsg);
                    return;
                }
                break;
            }
            default:
                break;
        }

        showDelayedAlert(errMsg);
    }

    /**
     * Show the fund edit form.
     */
    private static void showEditFund() {
        form.setTitle("修改信息");
        addOkBackCommands();
        final Fund fund = new Fund(RecordListScreen.viewState[3]);
        // Items: 0 code, 1 name, 2 price, 3 amount, 4 shares, 5 account, 6 company, 7 note, 8
        // date. addFund reads this order.
        form.append(new TextField("基金代码：", fund.getName(), 20, TextField.NUMERIC));
        form.append(new TextField("名称：", fund.getNote(), 20, TextField.ANY));
        form.append(new TextField("买入净值：", ValueCodec.formatTenThousandths(fund.getLastPrice()), 20, TextField.DECIMAL));
        form.append(new TextField("买入金额(元)：", ValueCodec.formatCents(fund.getAmount()), 20, TextField.DECIMAL));
        form.append(new TextField("份额：", ValueCodec.formatCents(fund.getShares()), 20, TextField.DECIMAL));
        addSelectedProductGroup("资金帐户", fund.getCode());
        addSelectableGroup(2, "基金公司", fund.getType());
        form.append(new TextField("备注：", fund.getMemo(), 80, TextField.ANY));
        addDateField("购买日期", fund.getAccount().toDate());
    }

    /**
     * Save the fund edit form.
     */
    static void addFund() {
        final String code = ((TextField) form.get(0)).getString();
        final String name = ((TextField) form.get(1)).getString();
        final String priceStr = ((TextField) form.get(2)).getString();
        final String amountStr = ((TextField) form.get(3)).getString();
        final String sharesStr = ((TextField) form.get(4)).getString();
        final short accountIdx = accountCodes2[((ChoiceGroup) form.get(5)).getSelectedIndex()];
        // The company index maps through typeCodes2, which addSelectableGroup refilled with fund
        // companies.
        final byte company = typeCodes2[((ChoiceGroup) form.get(6)).getSelectedIndex()];
        final String memo = ((TextField) form.get(7)).getString();
        final CalendarDate date = new CalendarDate(((DateField) form.get(8)).getDate());

        // The code may be empty. Price, amount, shares and name may not.
        if (priceStr.length() == 0 || amountStr.length() == 0 ||
                sharesStr.length() == 0 || name.length() == 0) {
            showAlert(" 输入不能为空！");
        } else {
            final int price = (int) ValueCodec.parseTenThousandths(priceStr);
            final int amount = (int) ValueCodec.parseCents(amountStr);
            final int shares = (int) ValueCodec.parseCents(sharesStr);
            showDelayedAlert(new Fund(RecordListScreen.viewState[3]).update(shares, price, amount, company, accountIdx,
                    date, code, name, memo));
        }
    }

    /**
     * Show the latest net value form.
     */
    private static void showLatestNetValue() {
        form.setTitle("最新净值");
        addOkBackCommands();
        final Fund fund = new Fund(RecordListScreen.viewState[3]);
        form.append(new StringBuffer().append("名称：").append(fund.getName()).toString());
        form.append(new TextField("最新净值：", ValueCodec.formatTenThousandths(fund.getValue()), 20, TextField.DECIMAL));
    }

    /**
     * Save the latest net value of the fund.
     */
    static void queryFund() {
        String price;
        // Stores the new net value, parsed to ten-thousandths.
        if ((price = ((TextField) form.get(1)).getString()).length() == 0) {
            showAlert(" 输入不能为空！");
        } else {
            final int value = (int) ValueCodec.parseTenThousandths(price);
            showDelayedAlert(new Fund(RecordListScreen.viewState[3]).setPrice(value));
        }
    }

    /**
     * Save the new cash value of the policy (mode 1030); item 1 holds the value.
     */
    static void submitCashValue() {
        String value;
        // Empty or negative values are rejected before the policy is loaded.
        if ((value = ((TextField) form.get(1)).getString()).length() == 0 || ValueCodec.parseCents(value) < 0) {
            showAlert(" 请输入金额！");
        } else {
            showDelayedAlert(new InsurancePolicy(RecordListScreen.viewState[3]).updateCashValue((int) ValueCodec.parseCents(value)));
        }
    }

    /**
     * Add a new bond investment.
     */
    static void addInvestment() {
        final String amountStr = ((TextField) form.get(0)).getString();
        final String secondAmountStr = ((TextField) form.get(1)).getString();
        final String rateStr = ((TextField) form.get(2)).getString();
        final String termStr = ((TextField) form.get(3)).getString();
        final byte type = typeCodes2[((ChoiceGroup) form.get(4)).getSelectedIndex()];
        final short accountIdx = accountCodes2[((ChoiceGroup) form.get(5)).getSelectedIndex()];
        final String name = ((TextField) form.get(6)).getString();
        final String memo = ((TextField) form.get(7)).getString();
        final CalendarDate date = new CalendarDate(((DateField) form.get(8)).getDate());

        if (amountStr.length() == 0 || secondAmountStr.length() == 0 || rateStr.length() == 0
                || termStr.length() == 0 || name.length() == 0) {
            showAlert(" 输入不能为空！");
        } else {
            final int amount = (int) ValueCodec.parseCents(amountStr);
            final int secondAmount = (int) ValueCodec.parseCents(secondAmountStr);
            // The rate is parsed as cents and narrowed to short. The term is parsed as a short
            // whole number.
            final short rate = (short) ValueCodec.parseCents(rateStr);
            final short term = Short.parseShort(termStr);
            // A new bond is opened. The result alert returns to the list screen on success.
            showResultAlert(new BondAccount().open(amount, secondAmount, term, rate, type, accountIdx, date, name, memo));
        }
    }

    /**
     * Add a new monthly installment savings entry.
     */
    static void addInvestmentDetail() {
        final String amountStr = ((TextField) form.get(0)).getString();
        final String secondAmountStr = ((TextField) form.get(1)).getString();
        final String thirdAmountStr = ((TextField) form.get(2)).getString();
        final String rateStr = ((TextField) form.get(3)).getString();
        final String termStr = ((TextField) form.get(4)).getString();
        final byte type = typeCodes2[((ChoiceGroup) form.get(5)).getSelectedIndex()];
        final String name = ((TextField) form.get(6)).getString();
        final String memo = ((TextField) form.get(7)).getString();
        final CalendarDate date = new CalendarDate(((DateField) form.get(8)).getDate());

        if (amountStr.length() == 0 || secondAmountStr.length() == 0 || rateStr.length() == 0
                || termStr.length() == 0 || thirdAmountStr.length() == 0 || name.length() == 0) {
            showAlert(" 输入不能为空！");
        } else {
            final int amount = (int) ValueCodec.parseCents(amountStr);
            final int secondAmount = (int) ValueCodec.parseCents(secondAmountStr);
            final int thirdAmount = (int) ValueCodec.parseCents(thirdAmountStr);
            // Same parsing as addInvestment, plus the interest already paid from item 2.
            final short rate = (short) ValueCodec.parseCents(rateStr);
            final short term = Short.parseShort(termStr);
            showResultAlert(new BondAccount().add(amount, secondAmount, thirdAmount, term, rate, type, date, name, memo));
        }
    }

    /**
     * Redeem a bond investment.
     */
    static void queryInvestment() {
        final String codeText = ((TextField) form.get(1)).getString();
        final String amountText = ((TextField) form.get(2)).getString();
        final short accountIdx = accountCodes2[((ChoiceGroup) form.get(3)).getSelectedIndex()];
        final CalendarDate date = new CalendarDate(((DateField) form.get(4)).getDate());

        if (codeText.length() == 0 || amountText.length() == 0) {
            showAlert(" 输入不能为空！");
            return;
        }

        // The face value to redeem is parsed as cents like the amount.
        final int code = (int) ValueCodec.parseCents(codeText);
        final int amount = (int) ValueCodec.parseCents(amountText);
        final BondAccount account = new BondAccount(RecordListScreen.viewState[3]);
        final String msg = account.redeem(code, amount, accountIdx, date);
        // A bond redeemed in full leaves through the result alert. A partial redemption stays on
        // the form.
        if (account.getCount() == 0) {
            showResultAlert(msg);
            return;
        }
        showDelayedAlert(msg);
    }

    /**
     * Withdraw from a monthly installment savings entry.
     */
    static void queryInvestmentByDate() {
        // Reads interest, account and date from items 3 to 5, after the three labels of mode 1041.
        final String amountStr = ((TextField) form.get(3)).getString();
        final short accountIdx = accountCodes2[((ChoiceGroup) form.get(4)).getSelectedIndex()];
        final CalendarDate date = new CalendarDate(((DateField) form.get(5)).getDate());

        if (amountStr.length() == 0) {
            showAlert(" 输入不能为空！");
        } else {
            final int amount = (int) ValueCodec.parseCents(amountStr);
            showDelayedAlert(new BondAccount(RecordListScreen.viewState[3]).withdraw(amount, accountIdx, date));
        }
    }

    /**
     * Update a bond investment.
     */
    static void updateInvestment() {
        final String name = ((TextField) form.get(0)).getString();
        final String amountStr = ((TextField) form.get(1)).getString();
        final String secondAmountStr = ((TextField) form.get(2)).getString();
        final String rateStr = ((TextField) form.get(3)).getString();
        final String termStr = ((TextField) form.get(4)).getString();
        // The institution is item 6 and the account item 5, matching the order of the mode 1042
        // layout.
        final byte type = typeCodes2[((ChoiceGroup) form.get(6)).getSelectedIndex()];
        final short accountIdx = accountCodes2[((ChoiceGroup) form.get(5)).getSelectedIndex()];
        final String memo = ((TextField) form.get(7)).getString();
        final CalendarDate date = new CalendarDate(((DateField) form.get(8)).getDate());

        if (amountStr.length() == 0 || secondAmountStr.length() == 0 || rateStr.length() == 0
                || termStr.length() == 0 || name.length() == 0) {
            showAlert(" 输入不能为空！");
        } else {
            final int amount = (int) ValueCodec.parseCents(amountStr);
            final int secondAmount = (int) ValueCodec.parseCents(secondAmountStr);
            final short rate = (short) ValueCodec.parseCents(rateStr);
            final short term = Short.parseShort(termStr);
            showDelayedAlert(new BondAccount(RecordListScreen.viewState[3]).update(amount, secondAmount, term, rate, type,
                    accountIdx, date, name, memo));
        }
    }

    /**
     * Create and display the database creation dialog.
     * Shows a Gauge indicator and keeps the alert visible until the user dismisses it.
     */
    public static void createDatabase() {
        // Setting the mode makes back close toward screen (2,1), because 3010 is neither below
        // 2999 nor 3011.
        formMode = 3010;

        final Alert alert = new Alert("创建数据库", "开始创建...", null, null);
        alert.setTimeout(Alert.FOREVER);

        // A gauge from 0 to 100 for the worker thread to move.
        final Gauge gauge = new Gauge(null, false, 100, 0);
        // MicroEmulator 2.0.4 refuses every gauge as an indicator; the alert then shows without it
        try {
            alert.setIndicator(gauge);
        } catch (IllegalArgumentException e) {
        }

        AppState.display.setCurrent(alert);

        // The busy flag blocks commands while StartupThread runs, including this alert's own
        // command.
        mode = 1;

        // A back command that already exists keeps its old label. The label given here applies
        // only when none exists yet.
        if (backCommand == null) {
            backCommand = new Command("确定", Command.CANCEL, 5);
        }
        alert.addCommand(backCommand);
        alert.setCommandListener(commandListener);

        // The worker thread updates the gauge shown in the alert
        try {
            final StartupThread thread = new StartupThread(gauge, alert);
            // Any exception from creating or starting the thread is printed, and the alert stays
            // on screen.
            thread.start();
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Show the form for editing a flow record.
     * Includes: category (fixed label or choice) + amount + account + notes + date.
     */
    private static void showEditFlow() {
        form.setTitle("修改流水");

        addOkBackCommands();

        final LedgerEntry tr = new LedgerEntry(RecordListScreen.viewState[3]);
        // Item 0 is a plain label for kinds 0 to 3 and a category choice above 3, so the fields
        // after it keep the same indices either way. The choice's group is (kind - 4) / 16, for
        // example kind 37 gives group 2.
        if (tr.getKind() <= 3) {
            form.append(new StringBuffer().append("科目：").append(tr.getKindName()).toString());
        } else {
            createSelectedGroup("科目：", (tr.getKind() - 4) / 16, tr.getKind());
        }

        // Items 1 to 4 are amount, account, remark and date in both layouts, as addFlow expects.
        form.append(new TextField("金额：", ValueCodec.formatCents(tr.getAmount()), 20, TextField.DECIMAL));
        addSelectedProductGroup("支付账户", tr.getAccountId());
        form.append(new TextField("备注：", tr.getRemark(), 40, TextField.ANY));
        addDateField("日期", tr.getDate().toDate());
    }

    /**
     * Save the flow record edit form.
     */
    static void addFlow() {
        // Saves a flow record edit. Kinds up to 3 keep their stored kind, and higher kinds take
        // the code chosen at item 0.
        final LedgerEntry tr = new LedgerEntry(RecordListScreen.viewState[3]);
        byte type = tr.getKind();

        // Only kinds above 3 have a category choice at the top of the form
        if (tr.getKind() > 3) {
            // typeCodes holds the codes set by createSelectedGroup, which are slot plus 4,
            // narrowed to byte here.
            type = (byte) typeCodes[((ChoiceGroup) form.get(0)).getSelectedIndex()];
        }

        final String amountStr = ((TextField) form.get(1)).getString();
        final short accountIdx = accountCodes2[((ChoiceGroup) form.get(2)).getSelectedIndex()];
        final String remark = ((TextField) form.get(3)).getString();
        final CalendarDate date = new CalendarDate(((DateField) form.get(4)).getDate());

        if (amountStr.length() == 0) {
            showAlert(" 输入不能为空！");
        } else {
            showResultAlert(tr.revise((int) ValueCodec.parseCents(amountStr), type, accountIdx, date, remark));
        }
    }

    /**
     * Show the bookkeeping form of the current business trip.
     */
    private static void showTripBookkeeping() {
        // Trip bookkeeping: 0 label, 1 operation. The handler builds the rest for the selected
        // operation, and the direct call builds it for the first.
        form.setTitle("出差记账");
        addOkBackCommands();
        final TripRecord trip = new TripRecord(((short[]) AppState.viewStack.elementAt(0))[3]);
        form.append(new StringBuffer().append("出差：").append(trip.getDestination()).toString());
        final ChoiceGroup group = new ChoiceGroup("记账", Choice.POPUP);
        group.append("支出", null);
        group.append("收入", null);
        group.append("借款", null);
        group.append("报销", null);
        group.append("还款", null);
        group.append("结束出差", null);
        form.append(group);
        // The handler keeps the operation choice to rebuild the later items on change.
        choiceHandler.payActionGroup = group;
        choiceHandler.itemStateChanged(group);
    }

    /**
     * Save the business trip bookkeeping form according to the selected operation.
     */
    static void submitTripEntry() {
        // Posts one trip entry. The layout read depends on the operation: expense and income have
        // a kind choice at item 2, and the others start with the amount at item 2.
        final int selectedIndex = ((ChoiceGroup) form.get(1)).getSelectedIndex();
        String msg = null;
        // The trip id from the view stack is narrowed to byte before it is passed to LedgerEntry.
        final LedgerEntry entry = new LedgerEntry((byte) ((short[]) AppState.viewStack.elementAt(0))[3]);

        switch (selectedIndex) {
            case 0:
            case 1: {
                final byte kind = (byte) typeCodes[((ChoiceGroup) form.get(2)).getSelectedIndex()];
                final String amountStr = ((TextField) form.get(3)).getString();
                final short accountIdx = accountCodes2[((ChoiceGroup) form.get(4)).getSelectedIndex()];
                final String remark = ((TextField) form.get(5)).getString();
                final CalendarDate date = new CalendarDate(((DateField) form.get(6)).getDate());
                if (amountStr.length() == 0) {
                    showAlert(" 输入不能为空！");
                    return;
                }
                // The success test compares references. On success the continue alert lets the
                // user post another entry on the same form.
                if ((msg = entry.postEntry((int) ValueCodec.parseCents(amountStr), kind, accountIdx, date, remark))
                        == "  操作成功完成!") {
                    showContinueAlert(msg);
                    return;
                }
                break;
            }
            case 2: {
                final String amountStr = ((TextField) form.get(2)).getString();
                final short accountIdx = accountCodes2[((ChoiceGroup) form.get(3)).getSelectedIndex()];
                final String remark = ((TextField) form.get(4)).getString();
                final CalendarDate date = new CalendarDate(((DateField) form.get(5)).getDate());
                if (amountStr.length() == 0) {
                    showAlert(" 输入不能为空！");
                    return;
                }
                msg = entry.recordRepayment((int) ValueCodec.parseCents(amountStr), accountIdx, date, remark);
                break;
            }
            case 3: {
                final String amountStr = ((TextField) form.get(2)).getString();
                final short accountIdx = accountCodes2[((ChoiceGroup) form.get(3)).getSelectedIndex()];
                final String remark = ((TextField) form.get(4)).getString();
                final CalendarDate date = new CalendarDate(((DateField) form.get(5)).getDate());
                if (amountStr.length() == 0) {
                    showAlert(" 输入不能为空！");
                    return;
                }
                msg = entry.recordDeposit((int) ValueCodec.parseCents(amountStr), accountIdx, date, remark);
                break;
            }
            case 4: {
                final String amountStr = ((TextField) form.get(2)).getString();
                final short accountIdx = accountCodes2[((ChoiceGroup) form.get(3)).getSelectedIndex()];
                final String remark = ((TextField) form.get(4)).getString();
                final CalendarDate date = new CalendarDate(((DateField) form.get(5)).getDate());
                if (amountStr.length() == 0) {
                    showAlert(" 输入不能为空！");
                    return;
                }
                msg = entry.recordLoan((int) ValueCodec.parseCents(amountStr), accountIdx, date, remark);
                break;
            }
            // Ending the trip reads only a remark at item 3 and a date at item 4.
            case 5: {
                final String remark = ((TextField) form.get(3)).getString();
                msg = entry.settle(new CalendarDate(((DateField) form.get(4)).getDate()), remark);
                break;
            }
            default:
                break;
        }

        showResultAlert(msg);
    }

    /**
     * Show the form for adding a business trip.
     */
    private static void showAddTrip() {
        // Trip form: 0 city, 1 start date, 2 note, the order addTrip reads.
        form.setTitle("增加出差");
        addOkBackCommands();
        form.append(new TextField("城市：", "", 12, TextField.ANY));
        addDateField("出差日期", new Date());
        form.append(new TextField("备注：", "", 40, TextField.ANY));
    }

    /**
     * Add a new business trip.
     */
    static void addTrip() {
        // The city and note are saved without an empty check.
        final String city = ((TextField) form.get(0)).getString();
        final CalendarDate date = new CalendarDate(((DateField) form.get(1)).getDate());
        final String memo = ((TextField) form.get(2)).getString();
        showResultAlert(new TripRecord().save(date, city, memo));
    }

    /**
     * Show the form for editing the current business trip.
     * A finished trip also shows its end date.
     */
    private static void showEditTrip() {
        final TripRecord trip = new TripRecord(((short[]) AppState.viewStack.elementAt(0))[3]);
        form.setTitle("增加出差");
        addOkBackCommands();
        form.append(new TextField("城市：", trip.getDestination(), 12, TextField.ANY));
        addDateField("出差日期", trip.getTime().toDate());
        // A finished trip, status 1, shows its end date as an extra item 2. updateTrip checks the
        // same status to find the note.
        if (trip.getStatus() == 1) {
            final DateField field = new DateField("结束日期", 1);
            field.setDate(trip.getBalance().toDate());
            form.append(field);
        }
        form.append(new TextField("备注：", trip.getRemark(), 40, TextField.ANY));
    }

    /**
     * Save the business trip edit form.
     */
    static void updateTrip() {
        final TripRecord trip = new TripRecord(((short[]) AppState.viewStack.elementAt(0))[3]);
        final String city = ((TextField) form.get(0)).getString();
        final CalendarDate startDate;
        // Without an end date field the end date passed equals the start date.
        CalendarDate endDate = startDate = new CalendarDate(((DateField) form.get(1)).getDate());
        final String memo;
        if (trip.getStatus() == 1) {
            endDate = new CalendarDate(((DateField) form.get(2)).getDate());
            memo = ((TextField) form.get(3)).getString();
        } else {
            memo = ((TextField) form.get(2)).getString();
        }
        showDelayedAlert(trip.update(startDate, endDate, city, memo));
    }


    /**
     * Saves a policy edit from the mode 1031 layout. The status chooses which fields exist, and
     * the index walk keeps later positions right for both layouts.
     */
    static void submitLoan() {
        int idx = 0;
        String docName = ((TextField) form.get(idx++)).getString();
        InsurancePolicy ins = new InsurancePolicy(RecordListScreen.viewState[3]);

        // These defaults stand in for fields that only the status 1 layout has.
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
        // unitStr stays "0" for other policies, so for them only the name and total are required.
        if (docName.length() == 0 || totalStr.length() == 0 || unitStr.length() == 0) {
            showAlert(" \u8f93\u5165\u4e0d\u80fd\u4e3a\u7a7a\uff01");
        } else {
            // Empty optional fields get defaults: 0.00 for the value and 1 for both counts.
            if (remainStr.length() == 0)
                remainStr = "0.00";
            if (termStr.length() == 0)
                termStr = "1";
            if (startChargeStr.length() == 0)
                startChargeStr = "1";
            long insuredValueVal = ValueCodec.parseCents(totalStr);
            long avgCostVal = ValueCodec.parseCents(unitStr);
            long valueVal = ValueCodec.parseCents(remainStr);
            short debitCard2 = Short.parseShort(startChargeStr);
            String msg = ins.modifyPolicy(purchaseDate, (int) valueVal, fee, (int) avgCostVal, (int) insuredValueVal,
                    Short.parseShort(termStr), debitCard2, feerMode, startChargeCode, flagArr[0], docName, label);
            showDelayedAlert(msg);
        }
    }

    /**
     * Policy payment from the mode 1028 layout. Operation 0 pays a premium, using addPremium for
     * status 1 policies and recordPayment otherwise. Every other index, including the third
     * option, goes to claimBenefit.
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
            InsurancePolicy ins = new InsurancePolicy(RecordListScreen.viewState[3]);
            String msg;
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

    /**
     * Creates a policy from the mode 13 layout. Index 1 of the type choice adds one field after
     * the sum, so the later positions move by one.
     */
    static void submitInstallment() {
        int idx = 0;
        String docName = ((TextField) form.get(idx++)).getString();
        byte feerMode = (byte) ((ChoiceGroup) form.get(idx++)).getSelectedIndex();
        String avgCostStr = ((TextField) form.get(idx++)).getString();
        String insuredValueStr = ((TextField) form.get(idx++)).getString();
        String unitStr = "0";
        // unitStr stays "0" without the extra field, so the empty check still passes.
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
            // The extra field is parsed as a short whole number.
            short quantityVal = Short.parseShort(unitStr);
            InsurancePolicy ins = new InsurancePolicy();
            String msg;
            if (feerMode == 1) {
                msg = ins.payPremium(purchaseDate, (int) insuredValueVal, positionVal, (int) avgCostVal,
                        quantityVal, eventMode, acctCode, docName, label);
            } else {
                msg = ins.payPremiumSimple(purchaseDate, (int) insuredValueVal, positionVal, (int) avgCostVal, eventMode,
                        acctCode, docName, label);
            }
            showResultAlert(msg);
        }
    }

    /**
     * Registers a policy from the mode 14 layout. Type index 1 reads seven fields with an account,
     * and other types read premium, sum and period.
     */
    static void submitLoanCreation() {
        int idx = 0;
        String docName = ((TextField) form.get(idx++)).getString();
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
            // Empty optional fields default to 0.00 or 1 before parsing.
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
                msg = ins.updatePolicy(purchaseDate, (int) insuredValueVal, positionVal, (int) avgCostVal,
                        (int) currentValueVal, debitCard2, quantityVal, feerMode, acctCode, docName, label);
            } else {
                msg = ins.createPolicy(purchaseDate, (int) insuredValueVal, positionVal, (int) currentValueVal,
                        feerMode, docName, label);
            }
            showResultAlert(msg);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="修改金额">
    private static void buildEditAmountForm() {
        form.setTitle("\u4fee\u6539\u91d1\u989d");

        addOkBackCommands();
        CreditRecord arc2 = new CreditRecord(RecordListScreen.viewState[3]);
        switch (arc2.getType()) {
            case 0:
            case 1:
            case 2: {
                form.append("\u7c7b\u578b\uff1a" + arc2.getTypeName());
                break;
            }
            case 3:
            case 4: {
                ChoiceGroup cg = new ChoiceGroup("\u8fd8\u6b3e\u65b9\u5f0f", ChoiceGroup.POPUP);
                cg.append("\u7b49\u989d\u672c\u606f", null);
                cg.append("\u7b49\u989d\u672c\u91d1", null);
                form.append(cg);
                // The choice index is type minus 3, so type 4 selects index 1.
                cg.setSelectedIndex(arc2.getType() - 3, true);
                break;
            }
        }
        form.append(new TextField("\u540d\u79f0\uff1a", arc2.getName(), 8, TextField.ANY));
        form.append(new TextField("\u4f59\u989d\uff1a", ValueCodec.formatCents(arc2.getAmount()), 20,
                TextField.DECIMAL));
        form.append(new TextField("\u5229\u7387(%)\uff1a", ValueCodec.formatThousandths(arc2.getRate()), 20,
                TextField.DECIMAL));
        // Focus goes to the name. Types 3 and 4 move it back to the repayment choice below.
        AppState.display.setCurrentItem(form.get(1));
        switch (arc2.getType()) {
            case 2: {
                addSelectableGroup(0, "\u8d37\u6b3e\u94f6\u884c", arc2.getFlag());
                break;
            }
            case 3:
            case 4: {
                addSelectedProductGroup("\u8fd8\u6b3e\u8d26\u6237", arc2.getCardId());
                ChoiceGroup cg = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
                cg.append("\u81ea\u52a8\u8fd8\u6b3e", null);
                boolean[] flag = new boolean[1];
                flag[0] = arc2.isSettled();
                cg.setSelectedFlags(flag);
                form.append(cg);
                // Types 3 and 4 also show the total amount, the remaining and total term counts,
                // and the bank, read back at items 6 to 9.
                form.append(new TextField("\u603b\u91d1\u989d\uff1a", ValueCodec.formatCents(arc2.getPeriod()), 20,
                        TextField.DECIMAL));
                form.append(new TextField("\u5269\u4f59\u671f\u9650\uff1a", "" + arc2.getCount(), 20, TextField.NUMERIC));
                form.append(new TextField("\u603b\u671f\u9650\uff1a", "" + arc2.getTermCount(), 20, TextField.NUMERIC));
                addSelectableGroup(0, "\u8d37\u6b3e\u94f6\u884c", arc2.getFlag());
                AppState.display.setCurrentItem(form.get(0));
                break;
            }
        }
        form.append(new TextField("\u5907\u6ce8\uff1a", arc2.getNote(), 40, TextField.ANY));
        addDateField("\u65e5\u671f", arc2.getAccount().toDate());
    }

    /**
     * Saves the credit record edit. Items 1 to 3 are common, and the type decides where the
     * remaining fields are.
     */
    static void submitEditAmount() {
        CreditRecord arc2 = new CreditRecord(RecordListScreen.viewState[3]);
        String name = ((TextField) form.get(1)).getString();
        String str2 = ((TextField) form.get(2)).getString();
        String str3 = ((TextField) form.get(3)).getString();
        if (str2.length() == 0 || str3.length() == 0 || name.length() == 0) {
            showAlert(" \u8f93\u5165\u4e0d\u80fd\u4e3a\u7a7a\uff01");
        } else {
            int amount = (int) ValueCodec.parseCents(str2);
            // The rate is parsed as thousandths, matching formatThousandths in the builder.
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
                    // The repayment type is rebuilt as 3 plus the choice index, so the user can
                    // switch between types 3 and 4.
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
                    // The term counts are parsed as int and narrowed to short.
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

        // Asset info form: 0 name, 1 remark, read by submitEditInfo.
        AssetRecord arc = new AssetRecord(RecordListScreen.viewState[3]);
        form.append(new TextField("\u540d\u79f0\uff1a", arc.getTenantName(), 80, TextField.ANY));
        form.append(new TextField("\u5907\u6ce8\uff1a", arc.getRemark(), 80, TextField.ANY));
    }

    /**
     * The name is required and the remark may be empty.
     */
    static void submitEditInfo() {
        String name = ((TextField) form.get(0)).getString();
        String str2 = ((TextField) form.get(1)).getString();
        if (name.length() == 0) {
            showAlert(" \u8f93\u5165\u4e0d\u80fd\u4e3a\u7a7a\uff01");
        } else {
            AssetRecord arc = new AssetRecord(RecordListScreen.viewState[3]);
            showDelayedAlert(arc.updateInfo(name, str2));
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="还款">
    private static void buildRepaymentForm() {
        form.setTitle("\u8fd8\u6b3e\u64cd\u4f5c");
        addOkBackCommands();
        CreditRecord arc = new CreditRecord(RecordListScreen.viewState[3]);
        form.append("\u540d\u79f0\uff1a" + arc.getName());
        form.append("\n\u7c7b\u578b\uff1a" + arc.getTypeName());
        form.append("\n\u4f59\u989d\uff1a" + ValueCodec.formatCents(arc.getAmount()));
        int str2 = 0;
        int str3 = 0;
        // Types 0 to 2 offer the whole balance with no interest.
        if (arc.getType() == 0 || arc.getType() == 1 || arc.getType() == 2) {
            str2 = arc.getAmount();
        } else if (arc.getType() == 4 || arc.getType() == 3) {
            // Types 3 and 4 split this period's payment: interest is monthlyInterest and principal
            // is currentInterest minus it. For 150000 and 40000 cents the form offers 110000
            // principal and 40000 interest.
            str2 = arc.currentInterest() - arc.monthlyInterest();
            str3 = arc.monthlyInterest();
        }
        form.append(new TextField("\u8fd8\u672c\u91d1\uff1a", ValueCodec.formatCents(str2), 20, TextField.DECIMAL));
        form.append(new TextField("\u5229\u606f\u91d1\u989d\uff1a", ValueCodec.formatCents(str3), 20, TextField.DECIMAL));
        addProductGroup("\u8d44\u91d1\u8d26\u6237");
        addDateField("\u65e5\u671f", new Date());
        AppState.display.setCurrentItem(form.get(3));
    }

    /**
     * Applies a repayment. The record type picks the method: 1 uses withdraw, 0 receiveInterest,
     * and others repay.
     */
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
                CalendarDate date = new CalendarDate(((DateField) form.get(6)).getDate());
                CreditRecord arc2 = new CreditRecord(RecordListScreen.viewState[3]);
                String r = arc2.getType() == 1
                        ? arc2.withdraw(date, amount, rate,
                                accountCodes2[((ChoiceGroup) form.get(5)).getSelectedIndex()])
                        : arc2.getType() == 0
                                ? arc2.receiveInterest(date, amount, rate,
                                        accountCodes2[((ChoiceGroup) form.get(5)).getSelectedIndex()])
                                : arc2.repay(date, amount, rate,
                                        accountCodes2[((ChoiceGroup) form.get(5)).getSelectedIndex()]);
                // A record paid down to zero leaves through the result alert. Otherwise the form
                // stays for further entries.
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
        CreditRecord arc = new CreditRecord(RecordListScreen.viewState[3]);
        form.append("\u540d\u79f0\uff1a" + arc.getName());
        form.append("\n\u7c7b\u578b\uff1a" + arc.getTypeName());
        form.append("\n\u4f59\u989d\uff1a" + ValueCodec.formatCents(arc.getAmount()));
        form.append(new TextField("\u501f\u6b3e\u91d1\u989d\uff1a", message, 20, TextField.DECIMAL));
        addProductGroup("\u8d44\u91d1\u8d26\u6237");
        addDateField("\u65e5\u671f", new Date());
        AppState.display.setCurrentItem(form.get(3));
    }

    /**
     * Only types 1 and 0 are handled. For other types the result stays null and the alert gets
     * null content.
     */
    static void submitRenewal() {
        String str2 = ((TextField) form.get(3)).getString();
        if (str2.length() == 0) {
            showAlert(" \u8f93\u5165\u4e0d\u80fd\u4e3a\u7a7a\uff01");
        } else {
            int amount = (int) ValueCodec.parseCents(str2);
            CalendarDate date = new CalendarDate(((DateField) form.get(5)).getDate());
            CreditRecord arc = new CreditRecord(RecordListScreen.viewState[3]);
            String r = null;
            if (arc.getType() == 1) {
                r = arc.deposit(date, amount, accountCodes2[((ChoiceGroup) form.get(4)).getSelectedIndex()]);
            } else if (arc.getType() == 0) {
                r = arc.drawDown(date, amount, accountCodes2[((ChoiceGroup) form.get(4)).getSelectedIndex()]);
            }
            showDelayedAlert(r);
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="核销">
    private static void buildWriteOffForm() {
        form.setTitle("\u6838\u9500\u5904\u7406");
        addOkBackCommands();
        CreditRecord arc2 = new CreditRecord(RecordListScreen.viewState[3]);
        form.append("\u540d\u79f0\uff1a" + arc2.getName());
        form.append("\n\u7c7b\u578b\uff1a" + arc2.getTypeName());
        form.append("\n\u4f59\u989d\uff1a" + ValueCodec.formatCents(arc2.getAmount()));
        addDateField("\u65e5\u671f", new Date());
        AppState.display.setCurrentItem(form.get(3));
    }

    static void submitWriteOff() {
        CalendarDate date = new CalendarDate(((DateField) form.get(3)).getDate());
        CreditRecord arc2 = new CreditRecord(RecordListScreen.viewState[3]);
        // Type 1 uses writeOffIncome, type 0 writeOffLoss, and any other type writeOffLoanIncome.
        String r = arc2.getType() == 1 ? arc2.writeOffIncome(date)
                : arc2.getType() == 0 ? arc2.writeOffLoss(date) : arc2.writeOffLoanIncome(date);
        showResultAlert(r);
    }

    // </editor-fold>

    // The account id is read from the "index" record at the selected position
    static void submitWithdrawal() {
        Account bac = new Account((short) ValueCodec.readLong(
                DatabaseBackup.getRecordFromStore("index", 11), RecordListScreen.viewState[3] + 1, 2));
        // Reads amount, account and date from items 1 to 3 of the top-up layout. The amount is
        // parsed without an empty check.
        String amtStr = ((TextField) form.get(1)).getString();
        int amount = (int) ValueCodec.parseCents(amtStr);
        short accountCode = accountCodes2[((ChoiceGroup) form.get(2)).getSelectedIndex()];
        CalendarDate date = new CalendarDate(((DateField) form.get(3)).getDate());
        String r = bac.withdraw(amount, accountCode, date);
        showResultAlert(r);
    }

    /**
     * Voucher cash-out: item 1 is the face value and item 2 the cash amount. Both must be
     * non-empty.
     */
    static void submitTransfer() {
        Account bac = new Account((short) ValueCodec.readLong(
                DatabaseBackup.getRecordFromStore("index", 11), RecordListScreen.viewState[3] + 1, 2));
        String str2 = ((TextField) form.get(1)).getString();
        String str3 = ((TextField) form.get(2)).getString();
        if (str3 != null && str3.length() != 0 && str2 != null && str2.length() != 0) {
            int amount = (int) ValueCodec.parseCents(str3);
            int transfer = (int) ValueCodec.parseCents(str2);
            // The date is read but not passed; transferFunds takes only the two amounts and the
            // account.
            new CalendarDate(((DateField) form.get(4)).getDate());
            String r = bac.transferFunds(transfer, amount,
                    accountCodes2[((ChoiceGroup) form.get(3)).getSelectedIndex()]);
            // An emptied account leaves through the result alert. Otherwise the form stays.
            if (bac.getBalance() == 0)
                showResultAlert(r);
            else
                showDelayedAlert(r);
        } else {
            showAlert(" \u8f93\u5165\u4e0d\u80fd\u4e3a\u7a7a\uff01");
        }
    }

    /**
     * Same reading as submitWithdrawal, passed to Account.refund.
     */
    static void submitRefund() {
        Account bac = new Account((short) ValueCodec.readLong(
                DatabaseBackup.getRecordFromStore("index", 11), RecordListScreen.viewState[3] + 1, 2));
        String amtStr = ((TextField) form.get(1)).getString();
        int amount = (int) ValueCodec.parseCents(amtStr);
        short accountCode = accountCodes2[((ChoiceGroup) form.get(2)).getSelectedIndex()];
        CalendarDate date = new CalendarDate(((DateField) form.get(3)).getDate());
        String r = bac.refund(amount, accountCode, date);
        showResultAlert(r);
    }


	/**
	 * Top-up from the mode 1010 layout: amount at item 1 and date at item 2.
	 */
	static void addDeposit(){
		Account accountData = new Account((short)ValueCodec.readLong(DatabaseBackup.getRecordFromStore("index", 11) ,RecordListScreen.viewState[3]+1, 2));
		String str=((TextField)(form.get(1))).getString();
		int balance = (int)ValueCodec.parseCents(str);
		CalendarDate da=new CalendarDate(((DateField)(form.get(2))).getDate());
		String result = accountData.deposit(balance, da);
		showDelayedAlert(result);
	}

	/**
	 * Credit card operation from the mode 1011 layout. Only operation 0 reads the account at item
	 * 3, and the others read the date there.
	 */
	static void computeResult(){
		Account accountData = new Account((short)ValueCodec.readLong(DatabaseBackup.getRecordFromStore("index", 11) ,RecordListScreen.viewState[3]+1, 2));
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

	/**
	 * Fixed deposit operation from the mode 1008 layout. Maturity withdrawal uses the interest at
	 * item 3 with the account and date after it. Renewal uses the interest and the date at item 4.
	 */
	static void queryTotal(){
		Account accountData = new Account((short)ValueCodec.readLong(DatabaseBackup.getRecordFromStore("index", 11) ,RecordListScreen.viewState[3]+1, 2));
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
				dd=accountCodes2[((ChoiceGroup)(form.get(4))).getSelectedIndex()];
				result = accountData.settleFixedMaturity(balance, da, dd);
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
				// Early withdrawal reads two text items, 2 and 3, which the handler puts in place
				// of the amount label for this operation.
				str = ((TextField)(form.get(2))).getString();
				String str2 = ((TextField)(form.get(3))).getString();
				if(str==null||str.length()==0||str2==null||str2.length()==0) {
					showAlert(" 输入不能为空！");
					return;
				}
				CalendarDate da=new CalendarDate(((DateField)(form.get(5))).getDate());
				dd=accountCodes2[((ChoiceGroup)(form.get(4))).getSelectedIndex()];
				result = accountData.partialWithdraw((int)ValueCodec.parseCents(str), (int)ValueCodec.parseCents(str2), da, dd);
			}
			break;
		}
		// A remaining balance keeps the form open. A closed account leaves through the result
		// alert.
		if (accountData.getBalance()>0){
			showDelayedAlert(result);
		}else{
			showResultAlert(result);
		}
	}

	/**
	 * Instalment savings operation from the mode 1034 layout. Deposit reads amount, account and
	 * date from items 2 to 4, and the two withdrawals read from items 3 to 5.
	 */
	static void queryInterest() {
		Account accountData = new Account((short)ValueCodec.readLong(DatabaseBackup.getRecordFromStore("index", 11) ,RecordListScreen.viewState[3]+1, 2));
		int balance = 0;
		short dd = 0;
		String result = null;
		String str = "";
		switch(((ChoiceGroup)(form.get(1))).getSelectedIndex()) {
		case 0:
			{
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

	/**
	 * Account editing: 0 name, 1 balance, then fields per account type. saveAccountChanges reads
	 * the same positions.
	 */
	private static void showEditAccountForm(){//显示帐户信息修改窗口
		form.setTitle("修改信息");
		addOkBackCommands();
		Account accountData = new Account((short)ValueCodec.readLong(DatabaseBackup.getRecordFromStore("index", 11) ,RecordListScreen.viewState[3]+1, 2));
		form.append(new TextField("名称：",accountData.getNote(), 20, TextField.ANY));
		form.append(new TextField("余额：",ValueCodec.formatCents(accountData.getBalance()), 20, TextField.DECIMAL));
		ChoiceGroup chg=null;
		switch(accountData.getType()) {
		case 1:
			addSelectableGroup(0,"开户银行",accountData.getStatus());
			break;
		case 11:
			// Type 11 cards: 2 bill amount, 3 bank, 4 limit, 5 and 6 day numbers, 7 repayment
			// account, 8 auto-pay, 9 date.
			form.append(new TextField("帐单金额：",ValueCodec.formatCents(accountData.getPending()), 20, TextField.DECIMAL));
			addSelectableGroup(0,"开户银行",accountData.getStatus());
			form.append(new TextField("透支限额：",ValueCodec.formatCents(accountData.getPrincipal()), 20, TextField.DECIMAL));
			form.append(new TextField("账单日期：",""+accountData.getLinkFlag(), 4, TextField.NUMERIC));
			form.append(new TextField("还款日期：",""+accountData.getCardType(), 4, TextField.NUMERIC));
			addSelectedProductGroup("还款账户",accountData.getLinkedCard());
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
			// Type 14 shows only name and balance.
			break;
		case 8:
		case 9:
		case 10:
			chg=new ChoiceGroup("存期",Choice.POPUP);
			// Term names 8 to 10 are listed and the stored type preselected, so type 9 selects
			// index 1.
			for(int i=8;i<=10;i++){
				chg.append(Account.typeNames[i],null);
				if (i==accountData.getType()) chg.setSelectedIndex(i-8, true);
			}
			form.append(chg);
			// The handler keeps the rate field and the term choice so it can update the rate when
			// the term changes.
			choiceHandler.rateField = new TextField("利率：",ValueCodec.formatCents(accountData.getRate()), 20, TextField.DECIMAL);
			form.append(choiceHandler.rateField);
			choiceHandler.noticeTermGroup = chg;
			form.append(new TextField("月存金额：",ValueCodec.formatCents(accountData.getPrincipal()), 20, TextField.DECIMAL));
			addSelectableGroup(0,"开户银行",accountData.getStatus());
			addDateField("开户日期",accountData.getDate().toDate());
			break;
		default:
			chg=new ChoiceGroup("存期",Choice.POPUP);
			// Other types list terms 2 to 7, so index i stands for type i + 2.
			for(int i=2;i<=7;i++){
				chg.append(Account.typeNames[i],null);
				if (i==accountData.getType()) chg.setSelectedIndex(i-2, true);
			}
			form.append(chg);
			choiceHandler.rateField = new TextField("利率：",ValueCodec.formatCents(accountData.getRate()), 20, TextField.DECIMAL);
			form.append(choiceHandler.rateField);
			choiceHandler.fixedTermGroup = chg;
			addSelectableGroup(0,"开户银行",accountData.getStatus());
			addDateField("开户日期",accountData.getDate().toDate());
		}
	}

	/**
	 * Saves the account edit. The name and balance are always required, and the account type then
	 * decides which later items are read.
	 */
	static void saveAccountChanges(){//保存帐户信息的修改
		Account accountData = new Account((short)ValueCodec.readLong(DatabaseBackup.getRecordFromStore("index", 11) ,RecordListScreen.viewState[3]+1, 2));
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
		int balance=(int)ValueCodec.parseCents(str2);
		String result=null;
		switch(accountData.getType()) {
		case 1:
			// Type 1 reads only the bank at item 2.
			byte bankStatus=typeCodes2[((ChoiceGroup)(form.get(2))).getSelectedIndex()];
			result = accountData.updateTypeMemo(balance, bankStatus, str);
			break;
		case 12:
		case 13:
			// Types 12 and 13 have only a date at item 2.
			CalendarDate da=new CalendarDate(((DateField)(form.get(2))).getDate());
			result = accountData.updateMemo(str, balance, da);
			break;
		case 14:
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
			boolean []tmpbuf2=new boolean[1];
			((ChoiceGroup)(form.get(8))).getSelectedFlags(tmpbuf2);
			CalendarDate mOpenDate=new CalendarDate(((DateField)(form.get(9))).getDate());
			if(str4.length()==0||str6.length()==0||str5.length()==0) {
				showAlert(" 输入不能为空！");
				return;
			}
			int mPrinciple=(int)ValueCodec.parseCents(str4);
			// Both day values must be between 1 and 28. A day of 29 is rejected and 28 is
			// accepted.
			byte mLinkFlag=(byte)Integer.parseInt(str6);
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
			// The term is rebuilt as 8 plus the choice index, mirroring the builder.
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
			// The rate and balance must both be positive. The rate is narrowed to short.
			if (denomiate<=0||balance<=0) {
				showAlert(" 金额输入错误！");
				return;
			}
			result = accountData.updateRateAndType(tempDate, nType, balance, (short)denomiate, bonus, nBankStatus, str);
			break;
		default:
			// Other types rebuild the term as 2 plus the index and read the bank at item 4 and the
			// date at item 5.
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
	 * Sets the balance entered at item 1 and persists the account. This serves the mode 1005
	 * balance form.
	 */
	static void deleteAccount(){//设置余额并保存帐户
		Account accountData = new Account((short)ValueCodec.readLong(DatabaseBackup.getRecordFromStore("index", 11) ,RecordListScreen.viewState[3]+1, 2));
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

	/**
	 * Current account operation from the mode 1000 layout. Amount at item 2 is required. Operation
	 * 2 reads an account at item 3 and the date at item 4, and the others read the date at item 3.
	 */
	static void queryByDate(){//按日期计算
		Account accountData = new Account((short)ValueCodec.readLong(DatabaseBackup.getRecordFromStore("index", 11) ,RecordListScreen.viewState[3]+1, 2));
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
				result = accountData.withdrawCard(da, mOpenport);
			}
			break;
		case 1://计算利息
			{
				CalendarDate da=new CalendarDate(((DateField)(form.get(3))).getDate());
				result = accountData.repayCardDebt(da, mOpenport);
			}
			break;
		case 2://取现
			{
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

	/**
	 * Card fee from the mode 1099 layout, charged through chargeFee.
	 */
	static void queryStatement(){
		Account accountData = new Account((short)ValueCodec.readLong(DatabaseBackup.getRecordFromStore("index", 11) ,RecordListScreen.viewState[3]+1, 2));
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

	/**
	 * Institution editing: 0 name, 1 kind, 2 phone, 3 remark.
	 */
	private static void showEditInstitutionForm(){//显示机构窗口
		form.setTitle("修改机构");
		addOkBackCommands();
		FinancialInstitution financeData = new FinancialInstitution(RecordListScreen.viewState[3]);
		form.append(new TextField("机构名称：",financeData.getName(), 40, TextField.ANY));
		addOptionGroup("机构性质",financeData.getKind());
		form.append(new TextField("电话：",financeData.getPhone(), 40, TextField.PHONENUMBER));
		form.append(new TextField("备注：",financeData.getRemark(), 40, TextField.ANY));
	}

	/**
	 * Saves the edit. The kind is the choice index narrowed to byte, and no field is checked for
	 * empty input.
	 */
	static void saveInstitution(){//保存机构修改
		int bankType=((ChoiceGroup)(form.get(1))).getSelectedIndex();
		String BName=((TextField)(form.get(0))).getString();
		String HPhoneNumber=((TextField)(form.get(2))).getString();
		String HAddr=((TextField)(form.get(3))).getString();
		FinancialInstitution financeData = new FinancialInstitution(RecordListScreen.viewState[3]);
		String result=financeData.updateBank((byte)bankType, BName, HPhoneNumber, HAddr);
		showDelayedAlert(result);
	}

	/**
	 * Same layout as the edit form, blank and with the first kind selected.
	 */
	private static void showAddInstitutionForm(){//显示新建机构窗口
		form.setTitle("增加机构");
		addOkBackCommands();
		form.append(new TextField("机构名称：","", 40, TextField.ANY));
		addOptionGroup("机构性质",0);
		form.append(new TextField("电话：","", 40, TextField.PHONENUMBER));
		form.append(new TextField("备注：","", 40, TextField.ANY));
	}

	/**
	 * Creates the institution with the same reads as saveInstitution.
	 */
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
		// Only a back command is added, so confirm is never offered on this page.
		form.setTitle("关于软件");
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

	/**
	 * Settings form: item 0 picks the settings group, and the handler builds the fields of that
	 * group.
	 */
	private static void showSettings(){//显示设置窗口
		form.setTitle("参数设置");
		addOkBackCommands();
		ChoiceGroup chg;
		chg=new ChoiceGroup("参数类别",Choice.POPUP);
		chg.append("基本参数",null);
		chg.append("功能模块",null);
		form.append(chg);
		choiceHandler.settingsGroup=chg;
		choiceHandler.itemStateChanged(chg);
	}

	/**
	 * Saves the settings group chosen at item 0. Group 0 reads a number at item 1 and four choices
	 * at items 2 to 5, and group 1 reads four choices at items 1 to 4.
	 */
	static void saveSettings(){
		int currType=((ChoiceGroup)(form.get(0))).getSelectedIndex();
		LicenseSettings settings=AppState.model;
		byte value;
		switch(currType){
		case 0:
			String str=((TextField)(form.get(1))).getString();
			if(str.length()==0) {
				showAlert(" 输入不能为空！");
				return;
			}
			// The number is parsed as int and narrowed to byte, so 300 becomes 44.
			value=(byte)Integer.parseInt(((TextField)(form.get(1))).getString());
			int flag=0;
			byte curr=(byte)((ChoiceGroup)(form.get(2))).getSelectedIndex();
			byte bank=(byte)((ChoiceGroup)(form.get(3))).getSelectedIndex();
			byte Report=(byte)((ChoiceGroup)(form.get(4))).getSelectedIndex();
			byte numFormat=(byte)((ChoiceGroup)(form.get(5))).getSelectedIndex();
			settings.settingsData[LicenseSettings.FLAG_REGISTERED] = numFormat;
			settings.settingsData[LicenseSettings.VALUE_TWELVE] = Report;
			// The same byte goes into settings slot 0 and into headerValue.
			settings.settingsData[0] = settings.headerValue = value;
			settings.settingsData[LicenseSettings.VALUE_TEN] = curr;
			settings.settingsData[LicenseSettings.FLAG_SIX] = bank;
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
		settings.saveSettings();
		// The back variant returns to screen (2,1) on success.
		showResultAlertBack("  操作成功完成!");
	}


    /**
     * Password form. An old password field comes first only when a password is already set, so
     * savePassword checks the same flag to find the new fields.
     */
    private static void showPasswordSettings()
    {
        form.setTitle("\u5bc6\u7801\u8bbe\u7f6e");
        addOkBackCommands();
        LicenseSettings settings;
        //已设置密码时需先输入旧密码
        if ((settings = AppState.model).settingsData[LicenseSettings.FLAG_PASSWORD_SET] == 1) {
            form.append(new TextField("\u65e7\u5bc6\u7801\uff1a", "", 20, TextField.PASSWORD | TextField.NUMERIC));
        }
        form.append(new TextField("\u65b0\u5bc6\u7801\uff1a", "", 20, TextField.PASSWORD | TextField.NUMERIC));
        form.append(new TextField("\u91cd\u590d\u4e00\u904d\uff1a", "", 20, TextField.PASSWORD | TextField.NUMERIC));
        form.append("\u4e0d\u8f93\u5165\u65b0\u5bc6\u7801\u5373\u53ef\u53d6\u6d88\u5bc6\u7801\u767b\u9646");
    }

    /**
     * Reads the old, new and repeated password, all from the fixed layout. Checking and the result
     * text are left to changePassword.
     */
    static void savePassword()
    {
        String oldPassword = null;
        LicenseSettings settings;
        String password;
        String repeated;
        if ((settings = AppState.model).settingsData[LicenseSettings.FLAG_PASSWORD_SET] == 1) {
            oldPassword = ((TextField) form.get(0)).getString();
            password = ((TextField) form.get(1)).getString();
            repeated = ((TextField) form.get(2)).getString();
        } else {
            password = ((TextField) form.get(0)).getString();
            repeated = ((TextField) form.get(1)).getString();
        }
        showResultAlertBack(settings.changePassword(oldPassword, password, repeated));
    }

    /**
     * Registration form: 0 expiry label, 1 serial label, 2 code field, then help text. Focus
     * starts on the code.
     */
    private static void showRegistration()
    {
        form.setTitle("\u8f6f\u4ef6\u6ce8\u518c");
        addOkBackCommands();
        LicenseSettings settings = AppState.model;
        form.append(new StringBuffer().append("\u671f\u9650\uff1a").append(settings.currentDate.toString()).toString());
        form.append(new StringBuffer().append("\n\u5e8f\u5217\u53f7\uff1a").append(settings.getSerialNumber()).toString());
        form.append(new TextField("\u6ce8\u518c\u7801\uff1a", "", 20, TextField.ANY));
        form.append("\u6bcf\u5bf9\u5e8f\u5217\u53f7\u4e0e\u6ce8\u518c\u7801\u53ea\u80fd\u4f7f\u7528\u4e00\u6b21\u3002\u5982\u679c\u5df2\u7ecf\u8fc7\u671f\uff0c\u65b0\u671f\u9650\u5c06\u4ece\u8f6f\u4ef6\u5f53\u524d\u65e5\u671f\u5f00\u59cb\u8ba1\u7b97\u3002");
        form.append("\n\u4ed8\u8d39\u6ce8\u518c\u53ef\u4ee5\u83b7\u5f97\u65e0\u9650\u671f\u4f7f\u7528\u6743\u3002");
        AppState.display.setCurrentItem(form.get(2));
    }

    /**
     * Checks the code with activate and updates the labels in place, so the form stays open.
     * Confirm is removed during the check and added back at the end.
     */
    static void register()
    {
        String code = ((TextField) form.get(2)).getString();
        LicenseSettings settings = AppState.model;
        form.removeCommand(confirmCommand);
        //返回增加的月数，不大于0表示注册码无效
        int months;
        // A month count of zero or less means the code was rejected.
        if ((months = settings.activate(code)) <= 0) {
            showAlert("\u6ce8\u518c\u7801\u4e0d\u5408\u6cd5\uff01");
        } else {
            ((TextField) form.get(2)).setString("");
            // The first label shows either the registered text or the new expiry, depending on
            // that settings flag.
            if (settings.settingsData[LicenseSettings.FLAG_EXTENDED] == 1) {
                ((StringItem) form.get(0)).setText("\u5df2\u6ce8\u518c,\u611f\u8c22\u652f\u6301!");
            } else {
                ((StringItem) form.get(0))
                        .setText(new StringBuffer().append("\u671f\u9650\uff1a").append(settings.currentDate.toString()).toString());
            }
            ((StringItem) form.get(1))
                    .setText(new StringBuffer().append("\n\u5e8f\u5217\u53f7\uff1a").append(settings.getSerialNumber()).toString());
            if (settings.settingsData[LicenseSettings.FLAG_EXTENDED] == 1) {
                showAlert("\u6ce8\u518c\u6210\u529f\uff0c\u611f\u8c22\u652f\u6301!");
            } else {
                showAlert(new StringBuffer().append("\u6ce8\u518c\u6210\u529f\uff0c\u589e\u52a0\u671f\u9650").append(months)
                        .append("\u4e2a\u6708\uff01").toString());
            }
        }
        form.addCommand(confirmCommand);
    }

    /**
     * Rebuild form: 0 confirmation text field, 1 gauge, 2 progress label, then a warning.
     */
    private static void showDataRebuild()
    {
        form.setTitle("\u6570\u636e\u91cd\u5efa");
        addOkBackCommands();
        form.append(new TextField("\u5929\u884c\u5065\uff1a", "", 20, TextField.ANY));
        Gauge gauge = new Gauge("\u8fdb\u5ea6", false, 100, 0);
        form.append(gauge);
        StringItem item = new StringItem("\u8fdb\u5ea6:", "");
        form.append(item);
        form.append("\u4e00\u65e6\u91cd\u5efa\u65e0\u6cd5\u6062\u590d\uff0c\u8bf7\u8c28\u614e\u64cd\u4f5c\uff01\u91cd\u5efa\u4e0d\u5305\u62ec\u5e10\u52a1\u5b57\u5178,\u8981\u91cd\u5efa\u6570\u636e\uff0c\u5728\u4e0a\u9762\u8f93\u5165\u201c\u5929\u884c\u5065\u201d\u3002");
    }

    /**
     * Rebuilds only when the exact confirmation text is typed. The gauge and label are passed to
     * DatabaseBackup, which updates them.
     */
    static void rebuild()
    {
        //须输入确认口令才能重建
        if (!((TextField) form.get(0)).getString().equals("\u5929\u884c\u5065")) {
            showAlert("\u8bf7\u8f93\u5165\u201c\u5929\u884c\u5065\u201c");
            return;
        }
        Gauge gauge = (Gauge) form.get(1);
        // Both commands are removed while the rebuild runs in this call. Afterwards only back is
        // added again, so confirm cannot start a second rebuild.
        form.removeCommand(confirmCommand);
        form.removeCommand(backCommand);
        DatabaseBackup.rebuildDatabase(gauge, (StringItem) form.get(2));
        form.append("\u6570\u636e\u5e93\u91cd\u5efa\u5b8c\u6210\uff01");
        form.addCommand(backCommand);
    }

    /**
     * Core parameters: 0 table choice with nineteen names, 1 limit, 2 current count. The handler
     * shows the values of the chosen table.
     */
    private static void showCoreParameters()
    {
        form.setTitle("\u6838\u5fc3\u53c2\u6570");
        addOkBackCommands();
        String[] tableNames;
        (tableNames = new String[19])[0] = "\u6536\u652f\u6d41\u6c34\u7b14\u6570";
        tableNames[1] = "\u6708\u62a5\u8bb0\u5f55\u6570";
        tableNames[2] = "\u5e74\u62a5\u8bb0\u5f55\u6570";
        tableNames[3] = "\u5b58\u6b3e\u7b14\u6570";
        tableNames[4] = "\u501f\u8d37\u7b14\u6570";
        tableNames[5] = "\u6295\u8d44\u8d26\u6237\u7b14\u6570";
        tableNames[6] = "\u8f6c\u8d26\u6d41\u6c34\u7b14\u6570";
        tableNames[7] = "\u6295\u8d44\u4ea4\u6613\u6d41\u6c34\u7b14\u6570";
        tableNames[8] = "\u6295\u8d44\u76c8\u4e8f\u8bb0\u5f55\u7b14\u6570";
        tableNames[9] = "\u80a1\u7968\u8bb0\u5f55\u6570";
        tableNames[10] = "\u57fa\u91d1\u8bb0\u5f55\u6570";
        tableNames[11] = "\u503a\u5238\u8bb0\u5f55\u6570";
        tableNames[12] = "\u4fdd\u9669\u8bb0\u5f55\u6570";
        tableNames[13] = "\u9884\u7b97\u8bb0\u5f55\u6570";
        tableNames[14] = "\u51fa\u5dee\u8bb0\u5f55\u6570";
        tableNames[15] = "\u51fa\u5dee\u6d41\u6c34\u6570";
        tableNames[16] = "\u5907\u5fd8\u8bb0\u5f55\u6570";
        tableNames[17] = "\u8d44\u4ea7\u8bb0\u5f55\u6570";
        tableNames[18] = "\u501f\u8d37\u6d41\u6c34\u8bb0\u5f55\u7b14\u6570";
        ChoiceGroup group = new ChoiceGroup("\u6570\u636e\u8868", ChoiceGroup.POPUP);
        for (int index = 0; index < tableNames.length; index++) {
            group.append(tableNames[index], null);
        }
        form.append(group);
        TextField valueField = new TextField("\u6700\u5927\u9650\u5236\uff1a", "", 8, TextField.NUMERIC);
        StringItem countItem = new StringItem("\u5f53\u524d\u8bb0\u5f55\u6570\uff1a", "");
        form.append(valueField);
        form.append(countItem);
        choiceHandler.reportGroup = group;
        choiceHandler.valueField = valueField;
        choiceHandler.reportLabelItem = countItem;
        choiceHandler.itemStateChanged(group);
    }

    /**
     * Sets the limit of the chosen table through setModuleLimit and shows its returned text.
     */
    static void saveCoreParameter()
    {
        ChoiceGroup group = (ChoiceGroup) form.get(0);
        String value;
        if ((value = ((TextField) form.get(1)).getString()).length() == 0) {
            showAlert(" \u8f93\u5165\u4e0d\u80fd\u4e3a\u7a7a\uff01");
            return;
        }
        int limit = Integer.parseInt(value);
        showAlert(AppState.model.setModuleLimit(group.getSelectedIndex(), limit));
    }

    /**
     * Login form. Confirm and back keep their labels only if these calls create them. Existing
     * commands are reused as they are.
     */
    private static void showLogin()
    {
        form.setTitle("\u8f6f\u4ef6\u767b\u9646");
        if (confirmCommand == null) {
            confirmCommand = new Command("\u767b\u9646", Command.OK, 1);
        }
        if (backCommand == null) {
            backCommand = new Command("\u9000\u51fa", Command.CANCEL, 1);
        }
        form.addCommand(confirmCommand);
        form.addCommand(backCommand);
        form.append(new StringBuffer().append("\u4e0a\u6b21\u767b\u5f55\uff1a").append(AppState.model.expiryDate.toString())
                .toString());
        form.append(new TextField("\u5bc6\u7801\uff1a", "", 20, TextField.PASSWORD | TextField.NUMERIC));
        AppState.display.setCurrentItem(form.get(1));
    }

    /**
     * A correct password starts InitThread and opens the main screen. Exceptions from starting the
     * thread are ignored.
     */
    static void login()
    {
        String password = ((TextField) form.get(1)).getString();
        if (AppState.model.checkPassword(password)) {
            try {
                new InitThread().start();
            } catch (Exception ignore) {}
            ScreenNavigator.navigate((short) 2, (short) 1, (short) 0);
            return;
        }
        showAlert("\u5bc6\u7801\u4e0d\u5bf9\uff01");
    }

    /**
     * Shows a running indefinite gauge and starts UpgradeDoneThread. No commands are added.
     */
    private static void showUpgrade()
    {
        form.append(new Gauge("\u6b63\u5728\u5347\u7ea7...", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING));
        new UpgradeDoneThread().start();
    }

    /**
     * With a password set, startup goes to the login form, mode 3011. Otherwise it starts
     * InitThread and opens the main screen.
     */
    static void continueStartup()
    {
        //设置了密码则先进入登陆界面
        if (AppState.model.settingsData[LicenseSettings.FLAG_PASSWORD_SET] == 1) {
            ScreenNavigator.navigate((short) 2, (short) 2, (short) 3011);
            return;
        }
        try {
            new InitThread().start();
        } catch (Exception ignore) {}
        ScreenNavigator.navigate((short) 2, (short) 1, (short) 0);
    }

    /**
     * Backup form. With file support a backup kind choice drives the handler. Without it the
     * network fields are shown directly.
     */
    private static void showBackup()
    {
        form.setTitle("\u6570\u636e\u5907\u4efd");
        addOkBackCommands();
        if (DatabaseBackup.isFileApiSupported()) {
            ChoiceGroup group;
            (group = new ChoiceGroup("\u5907\u4efd\u65b9\u5f0f", ChoiceGroup.POPUP)).append("\u672c\u5730\u5907\u4efd", null);
            group.append("\u7f51\u7edc\u5907\u4efd", null);
            form.append(group);
            choiceHandler.backupModeGroup = group;
            choiceHandler.itemStateChanged(group);
            return;
        }
        form.append(new StringItem("\u63d0\u793a\uff1a",
                "\u60a8\u7684\u624b\u673a\u4e0d\u652f\u6301\u672c\u5730\u5907\u4efd"));
        // The network choice starts at the stored setting, which must be between 0 and 3.
        addNetworkChoice("\u7f51\u7edc\u8fde\u63a5", (int) AppState.model.settingsData[LicenseSettings.VALUE_TWELVE]);
        form.append(new TextField("email\uff1a", LicenseSettings.getSecret1(), 30, TextField.EMAILADDR));
        form.append(new TextField("\u5bc6\u7801\uff1a", LicenseSettings.getSecret2(), 20, TextField.PASSWORD));
        ChoiceGroup group;
        (group = new ChoiceGroup("", ChoiceGroup.MULTIPLE)).append("\u4fdd\u5b58\u5bc6\u7801", null);
        boolean[] flags;
        (flags = new boolean[1])[0] = AppState.model.settingsData[LicenseSettings.VALUE_SIXTY_SEVEN] == 1;
        group.setSelectedFlags(flags);
        form.append(group);
        form.append(new StringItem("\u63d0\u793a\uff1a",
                "\u6b64\u5904\u7528\u6237\u4e3awww.ledger-app.example\u7f51\u7ad9\u7528\u6237"));
        form.append(new StringItem("\u4e0a\u6b21\u5907\u4efd\uff1a", AppState.model.getStartDateText()));
        form.append(new StringItem("\u4e0a\u6b21\u6062\u590d\uff1a", AppState.model.getEndDateText()));
    }

    /**
     * Shows a lasting alert with a running gauge, sets the busy flag and starts ConfigSaveThread
     * with the alert and gauge.
     */
    static void startSending()
    {
        mode = 1;
        Alert alert;
        (alert = new Alert("\u5907\u4efd\u6570\u636e", "\u5f00\u59cb\u5907\u4efd...", null, null)).setTimeout(Alert.FOREVER);
        Gauge gauge = new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        alert.setIndicator(gauge);
        if (alertConfirmCommand == null) {
            alertConfirmCommand = new Command("\u786e\u8ba4", Command.CANCEL, 1);
        }
        alert.addCommand(alertConfirmCommand);
        alert.setCommandListener(commandListener);
        AppState.display.setCurrent(alert);
        new ConfigSaveThread(alert, gauge).start();
    }

    /**
     * Restore form, built the same way as the backup form.
     */
    private static void showRestore()
    {
        form.setTitle("\u6062\u590d\u5907\u4efd");
        addOkBackCommands();
        if (DatabaseBackup.isFileApiSupported()) {
            ChoiceGroup group;
            (group = new ChoiceGroup("\u6062\u590d\u65b9\u5f0f", ChoiceGroup.POPUP)).append("\u672c\u5730\u5907\u4efd", null);
            group.append("\u7f51\u7edc\u5907\u4efd", null);
            form.append(group);
            choiceHandler.backupModeGroup = group;
            choiceHandler.itemStateChanged(group);
            return;
        }
        form.append(new StringItem("\u63d0\u793a\uff1a",
                "\u60a8\u7684\u624b\u673a\u4e0d\u652f\u6301\u672c\u5730\u5907\u4efd"));
        addNetworkChoice("\u7f51\u7edc\u8fde\u63a5", (int) AppState.model.settingsData[LicenseSettings.VALUE_TWELVE]);
        form.append(new TextField("email\uff1a", LicenseSettings.getSecret1(), 30, TextField.EMAILADDR));
        form.append(new TextField("\u5bc6\u7801\uff1a", LicenseSettings.getSecret2(), 20, TextField.PASSWORD));
        ChoiceGroup group;
        (group = new ChoiceGroup("", ChoiceGroup.MULTIPLE)).append("\u4fdd\u5b58\u5bc6\u7801", null);
        boolean[] flags;
        (flags = new boolean[1])[0] = AppState.model.settingsData[LicenseSettings.VALUE_SIXTY_SEVEN] == 1;
        group.setSelectedFlags(flags);
        form.append(group);
        form.append(new StringItem("\u63d0\u793a\uff1a", "\u7528\u6237\u4e3awww.ledger-app.example\u7f51\u7ad9\u7528\u6237"));
        form.append(new StringItem("\u4e0a\u6b21\u5907\u4efd\uff1a", AppState.model.getStartDateText()));
        form.append(new StringItem("\u4e0a\u6b21\u6062\u590d\uff1a", AppState.model.getEndDateText()));
    }

    /**
     * Same as startSending, but starts BackupRestoreThread.
     */
    static void startReceiving()
    {
        mode = 1;
        Alert alert;
        (alert = new Alert("\u6062\u590d\u5907\u4efd", "\u5f00\u59cb\u6062\u590d...", null, null)).setTimeout(Alert.FOREVER);
        Gauge gauge = new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        alert.setIndicator(gauge);
        if (alertConfirmCommand == null) {
            alertConfirmCommand = new Command("\u786e\u8ba4", Command.CANCEL, 1);
        }
        alert.addCommand(alertConfirmCommand);
        alert.setCommandListener(commandListener);
        AppState.display.setCurrent(alert);
        new BackupRestoreThread(alert, gauge).start();
    }

    /**
     * Export form: storage root, file name, contents, flow range, start and end dates. Without
     * file support confirm is removed, so only back remains.
     */
    private static void showExcelExport()
    {
        form.setTitle("\u5bfc\u51faExcel");
        addOkBackCommands();
        if (!DatabaseBackup.isFileApiSupported()) {
            form.append("\u60a8\u7684\u624b\u673a\u4e0d\u652f\u6301\u6587\u4ef6\u64cd\u4f5c,\u65e0\u6cd5\u5bfc\u51fa!");
            form.removeCommand(confirmCommand);
            return;
        }
        ChoiceGroup rootGroup;
        (rootGroup = new ChoiceGroup("\u5b58\u50a8\u5361", ChoiceGroup.POPUP)).append(DatabaseBackup.getPhotosDir(), null);
        // A second root is offered only when a memory card directory exists.
        if (DatabaseBackup.getMemoryCardDir() != null) {
            rootGroup.append("\u5b58\u50a8\u5361E:\\", null);
        }
        form.append(rootGroup);
        form.append(new TextField("\u6587\u4ef6\u540d:", DatabaseBackup.getCsvFileName(), 20, TextField.ANY));
        ChoiceGroup contentGroup;
        (contentGroup = new ChoiceGroup("\u5bfc\u51fa\u5185\u5bb9", ChoiceGroup.MULTIPLE)).append("\u6536\u652f\u6d41\u6c34", null);
        contentGroup.append("\u5e74\u62a5\u6708\u62a5", null);
        contentGroup.append("\u5b58\u6b3e\u6e05\u5355", null);
        contentGroup.append("\u6295\u8d44\u6e05\u5355", null);
        contentGroup.append("\u501f\u8d37\u6e05\u5355", null);
        contentGroup.append("\u8d44\u4ea7\u6e05\u5355", null);
        form.append(contentGroup);
        //默认全部选中
        boolean[] flags = new boolean[6];
        for (int index = 0; index < 6; index++) {
            flags[index] = true;
        }
        contentGroup.setSelectedFlags(flags);
        ChoiceGroup rangeGroup;
        (rangeGroup = new ChoiceGroup("\u6536\u652f\u6d41\u6c34", ChoiceGroup.POPUP)).append("\u5168\u90e8\u6d41\u6c34", null);
        rangeGroup.append("\u6309\u65f6\u95f4\u6bb5", null);
        form.append(rangeGroup);
        CalendarDate startDate;
        (startDate = CalendarDate.today()).setDay((byte) 1);
        DateField startField;
        (startField = new DateField("\u5f00\u59cb\u65e5\u671f", DateField.DATE)).setDate(startDate.toDate());
        DateField endField;
        (endField = new DateField("\u622a\u6b62\u65e5\u671f", DateField.DATE)).setDate(new Date());
        form.append(startField);
        form.append(endField);
    }

    /**
     * Same as startSending, but starts ReportQueryThread.
     */
    static void startConverting()
    {
        mode = 1;
        Alert alert;
        (alert = new Alert("\u5bfc\u51faExcel", "\u5f00\u59cb\u5bfc\u51fa...", null, null)).setTimeout(Alert.FOREVER);
        Gauge gauge = new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        alert.setIndicator(gauge);
        if (alertConfirmCommand == null) {
            alertConfirmCommand = new Command("\u786e\u8ba4", Command.CANCEL, 1);
        }
        alert.addCommand(alertConfirmCommand);
        alert.setCommandListener(commandListener);
        AppState.display.setCurrent(alert);
        new ReportQueryThread(alert, gauge).start();
    }

    /**
     * Quote form: network choice, email, password, save-password box, note.
     */
    private static void showRealtimeQuotes()
    {
        form.setTitle("\u5b9e\u65f6\u884c\u60c5");
        addOkBackCommands();
        addNetworkChoice("\u7f51\u7edc\u8fde\u63a5", (int) AppState.model.settingsData[LicenseSettings.VALUE_TWELVE]);
        form.append(new TextField("email\uff1a", LicenseSettings.getSecret1(), 30, TextField.EMAILADDR));
        form.append(new TextField("\u5bc6\u7801\uff1a", LicenseSettings.getSecret2(), 20, TextField.PASSWORD));
        ChoiceGroup group;
        (group = new ChoiceGroup("", ChoiceGroup.MULTIPLE)).append("\u4fdd\u5b58\u5bc6\u7801", null);
        boolean[] flags;
        (flags = new boolean[1])[0] = AppState.model.settingsData[LicenseSettings.VALUE_SIXTY_SEVEN] == 1;
        group.setSelectedFlags(flags);
        form.append(group);
        form.append(new StringItem("\u63d0\u793a\uff1a",
                "\u6b64\u5904\u7528\u6237\u4e3awww.ledger-app.example\u7f51\u7ad9\u7528\u6237"));
    }

    /**
     * Starts ParamSaveThread. The work runs in that thread.
     */
    static void connectDataFeederAndRegisterCodeTable()
    {
        new ParamSaveThread().start();
    }

    static void saveInvestRecord()
    {
        //表单项索引，金额输入框只在类型为3时出现，日期项位置随之后移
        int index = 0;
        // The type comes from the first choice through typeCodes, set by createAccountGroup.
        short type = typeCodes[((ChoiceGroup) form.get(index++)).getSelectedIndex()];
        String name;
        if ((name = ((TextField) form.get(index++)).getString()) != null && name.length() != 0) {
            byte kind = typeCodes2[((ChoiceGroup) form.get(index++)).getSelectedIndex()];
            short account = accountCodes2[((ChoiceGroup) form.get(index++)).getSelectedIndex()];
            int amount = 0;
            // Only type 3 reads the extra amount field. Other types read the date at the same
            // position.
            if (type == 3) {
                String amountText;
                if ((amountText = ((TextField) form.get(index++)).getString()) == null || amountText.length() == 0) {
                    showAlert(" \u8f93\u5165\u4e0d\u80fd\u4e3a\u7a7a\uff01");
                    return;
                }
                amount = (int) ValueCodec.parseCents(amountText);
            }
            CalendarDate date = new CalendarDate(((DateField) form.get(index)).getDate());
            // All values are narrowed to the parameter types of InvestAccount.init.
            showResultAlert(new InvestAccount().init((byte) type, (byte) kind, (short) account, amount, date, name));
            return;
        }
        showAlert(" \u8f93\u5165\u4e0d\u80fd\u4e3a\u7a7a\uff01");
    }


    /**
     * Creates an investment account from the mode 31 layout. For category 3 an extra field is read
     * before the date.
     */
    static void saveExpense() {
        int index = 0;
        short category = typeCodes[((ChoiceGroup)form.get(index++)).getSelectedIndex()];
        String sType = ((TextField)form.get(index++)).getString();
        String cents2 = ((TextField)form.get(index++)).getString();
        // The name and balance must be non-empty before the company and account are read.
        if (cents2.length() == 0 || sType.length() == 0) {
            showAlert(" 输入不能为空！");
            return;
        }
        int amount = (int)ValueCodec.parseCents(cents2);
        byte method = typeCodes2[((ChoiceGroup)form.get(index++)).getSelectedIndex()];
        short type = accountCodes2[((ChoiceGroup)form.get(index++)).getSelectedIndex()];
        int password = 0;
        if (category == 3) {
            String cents = ((TextField)form.get(index++)).getString();
            if (cents == null || cents.length() == 0) {
                showAlert(" 输入不能为空！");
                return;
            }
            password = (int)ValueCodec.parseCents(cents);
        }
        CalendarDate entryDate = new CalendarDate(((DateField)form.get(index++)).getDate());
        InvestAccount invest = new InvestAccount();
        String result = invest.deposit(amount, (byte)category, (byte)method, (short)type, password, entryDate, sType);
        showResultAlert(result);
    }

    /**
     * Saves the mode 1064 account edit: 0 name, 1 balance, 2 account, 3 institution, and for type
     * 3 a fee at item 4.
     */
    static void saveAccountEntry() {
        String name = ((TextField)form.get(0)).getString();
        String cents = ((TextField)form.get(1)).getString();
        short type = accountCodes2[((ChoiceGroup)form.get(2)).getSelectedIndex()];
        byte method = typeCodes2[((ChoiceGroup)form.get(3)).getSelectedIndex()];
        byte irrelevant = 0;
        if (cents.length() == 0 || name.length() == 0) {
            showAlert(" 输入不能为空！");
            return;
        }
        int amount = (int)ValueCodec.parseCents(cents);
        if (amount < 0) {
            showAlert(" 金额输入错误！");
            return;
        }
        // The account source matches the builder: list state on list screen type 6, otherwise the
        // view stack.
        InvestAccount invest = RecordListScreen.screenType == 6 ? new InvestAccount(RecordListScreen.viewState[3]) : new InvestAccount(((short[])AppState.viewStack.elementAt(0))[3]);
        if (invest.getAccountType() == 3) {
            String cents2 = ((TextField)form.get(4)).getString();
            if (cents2.length() == 0 || name.length() == 0) {
                showAlert(" 输入不能为空！");
                return;
            }
            // The parsed value is narrowed to byte. A parsed 10 stays 10, and a parsed 200 becomes
            // -56 and is rejected by the check below.
            irrelevant = (byte)((int)ValueCodec.parseCents(cents2));
            if (irrelevant <= 0) {
                showAlert(" 密码输入不正确！");
                return;
            }
        }
        String result = invest.update(amount, (byte)irrelevant, (byte)method, (short)type, name);
        showDelayedAlert(result);
    }

    /**
     * Investment operation from the mode 1060 layout. An account is read only for operations above
     * 1, so the date position moves with it.
     */
    static void queryTotal2() {
        InvestAccount invest = new InvestAccount(RecordListScreen.viewState[3]);
        int index = 1;
        int op = ((ChoiceGroup)form.get(index++)).getSelectedIndex();
        String cents = ((TextField)form.get(index++)).getString();
        if (cents.length() == 0) {
            showAlert(" 输入不能为空！");
            return;
        }
        int amount = (int)ValueCodec.parseCents(cents);
        short accountIndex = 0;
        if (op > 1) {
            accountIndex = accountCodes2[((ChoiceGroup)form.get(index++)).getSelectedIndex()];
        }
        CalendarDate entryDate = new CalendarDate(((DateField)form.get(index++)).getDate());
        String result = null;
        switch(op) {
            case 0: 
            case 1: {
                // Operations 0 and 1 both call adjust, with the index as the direction.
                result = invest.adjust((short)op, amount, entryDate);
                break;
            }
            case 2: {
                result = invest.redeem(amount, accountIndex, entryDate);
                break;
            }
            case 3: {
                result = invest.buy(amount, accountIndex, entryDate);
                break;
            }
            case 4: {
                result = invest.sell(amount, accountIndex, entryDate);
            }
        }
        showDelayedAlert(result);
    }

    /**
     * Statistics submit. Both dates must not be after the model's expiry date, and the start must
     * not be after the end.
     */
    static void queryPeriod() {
        int op = ((ChoiceGroup)form.get(0)).getSelectedIndex();
        int start = new CalendarDate(((DateField)form.get(1)).getDate()).toPacked();
        int end = new CalendarDate(((DateField)form.get(2)).getDate()).toPacked();
        if (start > AppState.model.expiryDate.toPacked() || end > AppState.model.expiryDate.toPacked()) {
            showAlert("不能查询未来日期");
            return;
        }
        if (start > end) {
            showAlert("结束日期必须大于开始日期 ");
            return;
        }
        switch (op) {
            case 0: {
                // Whole-period statistics pass both packed dates through choiceIds and open screen
                // (2,3,9).
                choiceIds.addElement(new Integer(start));
                choiceIds.addElement(new Integer(end));
                AppState.viewStack.removeAllElements();
                ScreenNavigator.navigate((short)2, (short)3, (short)9);
                break;
            }
            case 1: {
                // A single subject resolves codes 1 and 2 through the detail and account choices
                // at items 4 and 5.
                short type = typeCodes[((ChoiceGroup)form.get(3)).getSelectedIndex()];
                if (type == 1) {
                    type = categoryIds[((ChoiceGroup)form.get(4)).getSelectedIndex()];
                } else if (type == 2) {
                    type = accountCodes[((ChoiceGroup)form.get(5)).getSelectedIndex()];
                }
                // 6-byte index records: subject code, packed date, entry id
                byte[] record = DatabaseBackup.getRecordFromStore("index", 9);
                int i = 0;
                // The scan expects entries ordered from newest to oldest: it skips entries dated
                // after the end, then sums until an entry is dated before the start.
                while (i < record.length && end < ValueCodec.readLong(record, i + 2, 2)) {
                    i += 6;
                }
                long sum = 0L;
                if (i < record.length) {
                    while (i < record.length && start <= (int)ValueCodec.readLong(record, i + 2, 2)) {
                        int opCode = (int)ValueCodec.readLong(record, i, 2);
                        // belongsToGroup decides whether an entry's subject falls under the chosen
                        // code, so a parent code also sums its children.
                        if (CbcCipher.belongsToGroup((short)opCode, type)) {
                            int entryId = (int)ValueCodec.readLong(record, i + 4, 2);
                            AuditEntry ref = new AuditEntry((short)entryId);
                            sum += (long)ref.getAmount();
                        }
                        i += 6;
                    }
                }
                // The total goes into the last item as text, and the form is shown again.
                TextField field = (TextField)form.get(form.size() - 1);
                field.setString(ValueCodec.formatCents(sum));
                AppState.display.setCurrent(form);
            }
        }
    }

    /**
     * Collects query arguments into choiceIds, the operation first, and opens the list screen
     * (2,3,8). For operation 4 the list becomes [4, min, max].
     */
    static void collectQueryArgs() {
        CalendarDate date = null;
        int op = ((ChoiceGroup)form.get(0)).getSelectedIndex();
        choiceIds.removeAllElements();
        choiceIds.addElement(new Integer(op));
        switch (op) {
            case 0: {
                // By subject: codes 1 and 2 from the first choice are replaced by the detail or
                // account code.
                int category = typeCodes[((ChoiceGroup)form.get(1)).getSelectedIndex()];
                if (category == 1) {
                    category = categoryIds[((ChoiceGroup)form.get(2)).getSelectedIndex()];
                } else if (category == 2) {
                    category = accountCodes[((ChoiceGroup)form.get(3)).getSelectedIndex()];
                }
                choiceIds.addElement(new Integer(category));
                break;
            }
            case 1: {
                date = new CalendarDate(((DateField)form.get(1)).getDate());
                if (date.toPacked() > AppState.model.expiryDate.toPacked()) {
                    showAlert("不能查询未来日期");
                    return;
                }
                choiceIds.addElement(new Integer(date.toPacked()));
                break;
            }
            case 2: {
                CalendarDate begin = new CalendarDate(((DateField)form.get(1)).getDate());
                date = new CalendarDate(((DateField)form.get(2)).getDate());
                if (begin.toPacked() > AppState.model.expiryDate.toPacked() || date.toPacked() > AppState.model.expiryDate.toPacked()) {
                    showAlert("不能查询未来日期");
                    return;
                }
                // A range by dates allows equal start and end. The dated subject query below
                // requires start before end.
                if (begin.toPacked() > date.toPacked()) {
                    showAlert("结束日期必须大于开始日期 ");
                    return;
                }
                choiceIds.addElement(new Integer(begin.toPacked()));
                choiceIds.addElement(new Integer(date.toPacked()));
                break;
            }
            case 3: {
                int account = accountCodes2[((ChoiceGroup)form.get(1)).getSelectedIndex()];
                choiceIds.addElement(new Integer(account));
                break;
            }
            case 4: {
                String cents1 = ((TextField)form.get(1)).getString();
                if (cents1 == null || cents1.length() == 0) {
                    showAlert(" 请输入金额！");
                    return;
                }
                int minAmount = (int)ValueCodec.parseCents(cents1);
                String cents2 = ((TextField)form.get(2)).getString();
                if (cents2 == null || cents2.length() == 0) {
                    showAlert(" 请输入金额！");
                    return;
                }
                int maxAmount = (int)ValueCodec.parseCents(cents2);
                // The minimum may be zero, but the maximum must be positive and at least the
                // minimum.
                if (minAmount < 0 || maxAmount <= 0) {
                    showAlert(" 金额输入错误！");
                    return;
                }
                if (minAmount > maxAmount) {
                    showAlert("最小金额不能大于最大金额！");
                    return;
                }
                choiceIds.addElement(new Integer(minAmount));
                choiceIds.addElement(new Integer(maxAmount));
                break;
            }
            case 5: {
                String word = ((TextField)form.get(1)).getString();
                if (word == null || word.length() == 0) {
                    showAlert(" 输入不能为空！");
                    return;
                }
                choiceIds.addElement(word);
                break;
            }
            case 6: {
                CalendarDate begin = new CalendarDate(((DateField)form.get(1)).getDate());
                date = new CalendarDate(((DateField)form.get(2)).getDate());
                if (begin.toPacked() > AppState.model.expiryDate.toPacked() || date.toPacked() > AppState.model.expiryDate.toPacked()) {
                    showAlert("不能查询未来日期");
                    return;
                }
                if (begin.toPacked() >= date.toPacked()) {
                    showAlert("结束日期必须大于开始日期 ");
                    return;
                }
                int category = typeCodes[((ChoiceGroup)form.get(3)).getSelectedIndex()];
                if (category == 1) {
                    category = categoryIds[((ChoiceGroup)form.get(4)).getSelectedIndex()];
                } else if (category == 2) {
                    category = accountCodes[((ChoiceGroup)form.get(5)).getSelectedIndex()];
                }
                choiceIds.addElement(new Integer(begin.toPacked()));
                choiceIds.addElement(new Integer(date.toPacked()));
                choiceIds.addElement(new Integer(category));
            }
        }
        AppState.viewStack.removeAllElements();
        ScreenNavigator.navigate((short)2, (short)3, (short)8);
    }

    /**
     * Saves an income entry edit from the mode 1026 layout. System subjects keep their stored
     * code, and others take the code chosen at item 0.
     */
    static void saveCashOut() {
        AuditEntry ref = new AuditEntry(RecordListScreen.viewState[3]);
        int index = 0;
        // The index moves past item 0 whether it holds a choice or a label, so the amount is
        // always item 1.
        int category = CbcCipher.isSystemCode(ref.getSubjectCode()) ? ref.getSubjectCode() : typeCodes[((ChoiceGroup)form.get(index)).getSelectedIndex()];
        index++;
        String cents = ((TextField)form.get(index++)).getString();
        int accountId = 0;
        if (ref.getAccountId() > 0) {
            accountId = accountCodes2[((ChoiceGroup)form.get(index++)).getSelectedIndex()];
        }
        String remark = ((TextField)form.get(index++)).getString();
        CalendarDate entryDate = new CalendarDate(((DateField)form.get(index++)).getDate());
        if (cents == null || cents.length() == 0) {
            showAlert(" 请输入金额！");
            return;
        }
        int amount = (int)ValueCodec.parseCents(cents);
        // Dates after today are rejected.
        if (entryDate.toPacked() > CalendarDate.today().toPacked()) {
            showAlert(" 日期不能大于今天！");
            return;
        }
        if (remark == null || remark.length() == 0) {
            remark = " ";
        }
        String result = ref.correct((CalendarDate)entryDate, (short)category, (int)amount, (short)accountId, remark);
        showDelayedAlert(result);
    }

    /**
     * Saves an expense entry edit from the mode 1025 layout. It starts at item 1, so an editable
     * subject reads the detail choice and a system subject reads the amount at once.
     */
    static void saveCashIn() {
        AuditEntry ref = new AuditEntry(RecordListScreen.viewState[3]);
        int index = 1;
        int category = CbcCipher.isSystemCode(ref.getSubjectCode()) ? ref.getSubjectCode() : categoryIds[((ChoiceGroup)form.get(index++)).getSelectedIndex()];
        String cents = ((TextField)form.get(index++)).getString();
        int accountId = 0;
        if (ref.getAccountId() > 0) {
            accountId = accountCodes2[((ChoiceGroup)form.get(index++)).getSelectedIndex()];
        }
        String remark = ((TextField)form.get(index++)).getString();
        CalendarDate entryDate = new CalendarDate(((DateField)form.get(index++)).getDate());
        if (cents == null || cents.length() == 0) {
            showAlert(" 请输入金额！");
            return;
        }
        int amount = (int)ValueCodec.parseCents(cents);
        if (entryDate.toPacked() > CalendarDate.today().toPacked()) {
            showAlert(" 日期不能大于今天！");
            return;
        }
        if (remark == null || remark.length() == 0) {
            remark = " ";
        }
        String result = ref.update((CalendarDate)entryDate, (short)category, (int)amount, (short)accountId, remark);
        showDelayedAlert(result);
    }

    /**
     * Batch entry layout: 0 subject, 1 detail, 2 amount, 3 note, 4 summary of the batch so far.
     */
    private static void showAddForm() {
        int index;
        form.setTitle("pos支出记账");
        if (addCommand == null) {
            // Commands are created once and reused.
            addCommand = new Command("\u4fdd\u5b58", Command.OK, 0);
        }
        form.addCommand(addCommand);
        if (discardCommand == null) {
            discardCommand = new Command("\u653e\u5f03", Command.CANCEL, 0);
        }
        form.addCommand(discardCommand);
        ChoiceGroup subjectGroup = new ChoiceGroup("\u79d1\u76ee", Choice.POPUP);
        ChoiceGroup detailGroup = new ChoiceGroup("", Choice.POPUP);
        // The subject groups are filled before the handler gets them, as in mode 1.
        FormController.fillMergeSelection(subjectGroup, detailGroup, (short)0);
        choiceHandler.subjectGroup = subjectGroup;
        choiceHandler.detailGroup = detailGroup;
        form.append(subjectGroup);
        form.append(detailGroup);
        // The field is pre-filled with message.
        form.append(new TextField("\u91d1\u989d(\u5143)\uff1a", message, 20, TextField.DECIMAL));
        form.append(new TextField("\u8bf4\u660e\uff1a", "", 80, TextField.ANY));
        // The summary shows the count and total of the entries already collected, so a rebuilt
        // form keeps them visible.
        int cents = 0;
        for (index = 0; index < entries.size(); ++index) {
            AuditEntry ref = (AuditEntry)entries.elementAt(index);
            cents += ref.getAmount();
        }
        form.append("\n" + "\u5171" + entries.size() + "\u7b14,\u91d1\u989d\u5408\u8ba1\uff1a" + ValueCodec.formatCents(cents));
    }

    /**
     * Result alert of a batch add. On success it shows a fixed text and a continue command. On
     * failure it shows the message and a new return command. Both get the end-batch command.
     */
    private static void showMessage(String message) {
        Alert alert = new Alert("\u63d0\u793a\u4fe1\u606f", message == "  \u64cd\u4f5c\u6210\u529f\u5b8c\u6210!" ? "\u5df2\u7ecf\u8bb0\u5f55,\u8bf7\u9009\u62e9\u4e0b\u4e00\u6b65\u64cd\u4f5c" : message, null, null);
        if (message == "  \u64cd\u4f5c\u6210\u529f\u5b8c\u6210!") {
            if (continueCommand == null) {
                continueCommand = new Command("\u7ee7\u7eed", Command.OK, 1);
            }
            alert.addCommand(continueCommand);
        } else {
            // A new return command is created every time, so commandAction compares against the
            // latest instance.
            messageBackCommand = new Command("\u8fd4\u56de", Command.OK, 1);
            alert.addCommand(messageBackCommand);
        }
        if (deleteCommand == null) {
            deleteCommand = new Command("\u7ed3\u675f\u4fdd\u5b58", Command.CANCEL, 1);
        }
        alert.addCommand(deleteCommand);
        alert.setCommandListener(commandListener);
        alert.setTimeout(-2);
        // After the alert is dismissed the form comes back.
        AppState.display.setCurrent(alert, form);
    }

    /**
     * Switches the form to the batch-save layout: 0 account, 1 date, 2 summary. Entry commands are
     * replaced by save-all and back-to-entry.
     */
    private static void showRecordList() {
        form.removeCommand(addCommand);
        form.removeCommand(discardCommand);
        if (cancelCommand == null) {
            cancelCommand = new Command("\u5168\u90e8\u4fdd\u5b58", Command.CANCEL, 5);
        }
        form.addCommand(cancelCommand);
        if (backToListCommand == null) {
            backToListCommand = new Command("\u8fd4\u56de\u8bb0\u5e10", Command.CANCEL, 1);
        }
        form.addCommand(backToListCommand);
        form.deleteAll();
        // The account list follows the current batch mode, 3 or 3002, and includes account 1 at
        // the end.
        FormController.addProductGroup("\u8d26\u6237");
        FormController.addDateField("\u65e5\u671f", new Date());
        AppState.display.setCurrent(form);
        int cents = 0;
        for (int index = 0; index < entries.size(); ++index) {
            AuditEntry ref = (AuditEntry)entries.elementAt(index);
            cents += ref.getAmount();
        }
        form.append("\n" + "\u5171" + entries.size() + "\u7b14,\u91d1\u989d\u5408\u8ba1\uff1a" + ValueCodec.formatCents(cents));
    }

    /**
     * Inserts an expense and, if it succeeded, reports the monthly budget plan of its subject or
     * of the subject's parent.
     */
    static void saveBudgetLimit() {
        int detailCode = categoryIds[((ChoiceGroup)form.get(1)).getSelectedIndex()];
        String cents = ((TextField)form.get(2)).getString();
        int accountCode = accountCodes2[((ChoiceGroup)form.get(3)).getSelectedIndex()];
        String detail = ((TextField)form.get(4)).getString();
        CalendarDate entryDate = new CalendarDate(((DateField)form.get(5)).getDate());
        if (cents.length() == 0) {
            showAlert(" 输入不能为空！");
            return;
        }
        int amount = (int)ValueCodec.parseCents(cents);
        // The amount must be positive.
        if (amount <= 0) {
            showAlert(" 金额输入错误！");
            return;
        }
        if (entryDate.toPacked() > CalendarDate.today().toPacked()) {
            showAlert(" 日期不能大于今天！");
            return;
        }
        AuditEntry ref = new AuditEntry();
        String result = ref.insert(entryDate, (short)detailCode, amount, (short)accountCode, detail);
        // This is an identity comparison against the literal. It matches only when insert returns
        // that same interned literal, not an equal string built at runtime. showMessage relies on
        // the same rule.
        if (result == "  \u64cd\u4f5c\u6210\u529f\u5b8c\u6210!") {
            int groupIdx;
            int idx;
            int i = detailCode;
            CalendarDate date = entryDate;
            StringBuffer str = new StringBuffer();
            // Index record 6 holds two-byte subject codes per plan slot, and km record 2 holds
            // four-byte limits at slot times 4.
            byte[] index = DatabaseBackup.getRecordFromStore("index", 6);
            byte[] limits = DatabaseBackup.getRecordFromStore("km", 2);
            int target = -1;
            groupIdx = -1;
            short mainCode = CbcCipher.getGroupIndex((short)i);
            // The loop does not stop at a match, so the last slot matching the subject or its
            // parent is used.
            for (idx = 0; idx < index.length / 2; ++idx) {
                if (ValueCodec.readLong(index, idx << 1, 2) == i) {
                    target = idx;
                    continue;
                }
                if (ValueCodec.readLong(index, idx << 1, 2) != mainCode) continue;
                groupIdx = idx;
            }
            // The month report for the entry's date gives the amount spent in that month.
            MonthReport count = new MonthReport(date);
            if (target >= 0) {
                idx = count.getValue((short)i);
                int realSpent = (int)ValueCodec.readLong(limits, target << 2, 4);
                // Spending equal to or above the limit gets the over-limit wording.
                if (idx >= realSpent) {
                    str.append("\u79d1\u76ee\uff1a").append(CbcCipher.getMainName((short)i)).append("\n \u8ba1\u5212\u9650\u989d\uff1a").append(ValueCodec.formatCents(realSpent)).append("\n \u672c\u6708\u652f\u51fa(\u8d85\u652f):").append(ValueCodec.formatCents(idx)).append("\n");
                } else {
                    str.append("\u79d1\u76ee\uff1a").append(CbcCipher.getMainName((short)i)).append("\n \u8ba1\u5212\u9650\u989d\uff1a").append(ValueCodec.formatCents(realSpent)).append("\n \u672c\u6708\u5df2\u7ecf\u652f\u51fa:").append(ValueCodec.formatCents(idx)).append("\n");
                }
            } else if (groupIdx >= 0) {
                idx = count.getValue(mainCode);
                int realSpent = (int)ValueCodec.readLong(limits, groupIdx << 2, 4);
                if (idx >= realSpent) {
                    str.append("\u79d1\u76ee\uff1a").append(CbcCipher.getMainName((short)i)).append(" \u8ba1\u5212\u9650\u989d\uff1a").append(ValueCodec.formatCents(realSpent)).append("\n \u672c\u6708\u652f\u51fa(\u8d85\u652f):").append(ValueCodec.formatCents(idx)).append("\n");
                } else {
                    str.append("\u79d1\u76ee\uff1a").append(CbcCipher.getMainName((short)i)).append(" \u8ba1\u5212\u9650\u989d\uff1a").append(ValueCodec.formatCents(realSpent)).append("\n \u672c\u6708\u5df2\u7ecf\u652f\u51fa:").append(ValueCodec.formatCents(idx)).append("\n");
                }
            }
            String summary = str.toString();
            // The continue alert shows the plan summary if one was built, otherwise the plain
            // result.
            if (summary.length() != 0) {
                FormController.showContinueAlert(summary);
                return;
            }
            FormController.showContinueAlert(result);
        } else {
            FormController.showAlert(result);
        }
    }


    /**
     * Inserts an income entry from the mode 2 and 3001 layout. The amount must be positive and the
     * date not after today.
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
        if ((amount = (int)ValueCodec.parseCents(amountText)) <= 0) {

            FormController.showAlert(" 金额输入错误！");
            return;
        }

        if (date.toPacked() > CalendarDate.today().toPacked()) {

            FormController.showAlert(" 日期不能大于今天！");
            return;
        }

        String result = new AuditEntry().insert(date, typeCode, amount, accountCode, note);
        // Mode 3001 returns to screen (2,1) on success and mode 2 to (2,3). Other modes show no
        // alert.
        if (FormController.formMode == 3001) {

            FormController.showResultAlertBack(result);
            return;
        }

        if (FormController.formMode == 2) {

            FormController.showResultAlert(result);
        }
    }

    /**
     * Stores an asset. Mode 40 reads an account choice, and mode 39 passes account code 0.
     */
    static void submitAsset() {

        int index = 0;
        short accountCode = 0;
        String name = ((TextField)FormController.form.get(index++)).getString();
        String amountText = ((TextField)FormController.form.get(index++)).getString();
        if (FormController.formMode == 40) {

            accountCode = FormController.accountCodes2[((ChoiceGroup)FormController.form.get(index++)).getSelectedIndex()];
        }

        String note = ((TextField)FormController.form.get(index++)).getString();
        CalendarDate date = new CalendarDate(((DateField)FormController.form.get(index)).getDate());
        if (name.length() != 0 && amountText.length() != 0) {

            int amount;
            if ((amount = (int)ValueCodec.parseCents(amountText)) < 0) {

                FormController.showAlert(" 金额输入错误！");
                return;
            }

            FormController.showResultAlert(new AssetRecord().rentOut(date, amount, accountCode, name, note));
            return;
        }

        FormController.showAlert(" 输入不能为空！");
    }

    /**
     * Sets a new value for the asset at viewState[3], rejecting negative amounts.
     */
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

        AssetRecord record = new AssetRecord(RecordListScreen.viewState[3]);
        FormController.showResultAlert(record.adjustAmount(amount));
    }

    /**
     * Records rent: amount at item 1, account at item 2, date at item 3. The amount is not checked
     * for a negative value.
     */
    static void submitAmountQuery() {

        String amountText;
        if ((amountText = ((TextField)FormController.form.get(1)).getString()).length() == 0) {

            FormController.showAlert(" 输入不能为空！");
            return;
        }

        int amount = (int)ValueCodec.parseCents(amountText);
        short accountCode = FormController.accountCodes2[((ChoiceGroup)FormController.form.get(2)).getSelectedIndex()];
        CalendarDate date = new CalendarDate(((DateField)FormController.form.get(3)).getDate());
        AssetRecord record = new AssetRecord(RecordListScreen.viewState[3]);
        FormController.showResultAlert(record.receiveRent(amount, accountCode, date));
    }

    /**
     * Same reads as submitAmountQuery with a negative check, passed to AssetRecord.refund.
     */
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

        AssetRecord record = new AssetRecord(RecordListScreen.viewState[3]);
        FormController.showResultAlert(record.refund(amount, accountCode, date));
    }

    /**
     * The first item picks the record kind, and the rest of the layout depends on kind and formMode.
     * Kinds 0 and 1 share a layout, and kind 2 adds a currency choice after the rate. Kinds 3 and
     * 4 add a term count and currency, and in mode 11 also a paid amount before the amount and a
     * paid term count after the rate. Mode 10 adds an account choice after the counterparty.
     */
    static void submitRecordByType() {

        // This default of 1 is used only when mode 10 does not replace it; mode 11 calls do not
        // pass it.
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
                    // An empty rate becomes 0 rather than an error.
                    if ((rateText = ((TextField)FormController.form.get(index++)).getString()) != null && rateText.length() != 0) {

                        rate = (short)ValueCodec.parseThousandths(rateText);
                    }
                    else {

                        rate = 0;
                    }

                    String counterparty;
                    if ((counterparty = ((TextField)FormController.form.get(index++)).getString()) != null && counterparty.length() != 0) {

                        if (FormController.formMode == 10) {

                            accountCode = FormController.accountCodes2[((ChoiceGroup)FormController.form.get(index++)).getSelectedIndex()];
                        }

                        String note = ((TextField)FormController.form.get(index++)).getString();
                        CalendarDate date = new CalendarDate(((DateField)FormController.form.get(index)).getDate());
                        // Only modes 10 and 11 call the record. Any other mode leaves the result
                        // null.
                        if (FormController.formMode == 10) {

                            result = record.registerWithAccount(date, kind, amount, rate, accountCode, counterparty, note);
                            break;
                        }

                        if (FormController.formMode == 11) {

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

                        rate = (short)ValueCodec.parseThousandths(rateText);
                    }
                    else {

                        rate = 0;
                    }

                    // Kind 2 reads a currency choice between the rate and the counterparty.
                    byte currency = FormController.typeCodes2[((ChoiceGroup)FormController.form.get(index++)).getSelectedIndex()];
                    String counterparty;
                    if ((counterparty = ((TextField)FormController.form.get(index++)).getString()) != null && counterparty.length() != 0) {

                        if (FormController.formMode == 10) {

                            accountCode = FormController.accountCodes2[((ChoiceGroup)FormController.form.get(index++)).getSelectedIndex()];
                        }

                        String note = ((TextField)FormController.form.get(index++)).getString();
                        CalendarDate date = new CalendarDate(((DateField)FormController.form.get(index)).getDate());
                        if (FormController.formMode == 10) {

                            result = record.registerBorrow(date, amount, rate, (byte)currency, accountCode, counterparty, note);
                            break;
                        }

                        if (FormController.formMode == 11) {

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
                // In mode 11 the paid amount comes before the amount field.
                if (FormController.formMode == 11) {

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

                        short rate = (short)ValueCodec.parseThousandths(rateText);
                        // Mode 11 also reads the paid term count right after the rate.
                        if (FormController.formMode == 11) {

                            String paidTermsText;
                            if ((paidTermsText = ((TextField)FormController.form.get(index++)).getString()) == null || paidTermsText.length() == 0) {

                                FormController.showAlert(" 输入不能为空！");
                                return;
                            }

                            paidTerms = (short)Integer.parseInt(paidTermsText);
                        }

                        String termsText;
                        if ((termsText = ((TextField)FormController.form.get(index++)).getString()) != null && termsText.length() != 0) {

                            short terms = (short)Integer.parseInt(termsText);
                            byte currency = FormController.typeCodes2[((ChoiceGroup)FormController.form.get(index++)).getSelectedIndex()];
                            String counterparty;
                            if ((counterparty = ((TextField)FormController.form.get(index++)).getString()) != null && counterparty.length() != 0) {

                                if (FormController.formMode == 10) {

                                    accountCode = FormController.accountCodes2[((ChoiceGroup)FormController.form.get(index++)).getSelectedIndex()];
                                }

                                String note = ((TextField)FormController.form.get(index++)).getString();
                                CalendarDate date = new CalendarDate(((DateField)FormController.form.get(index)).getDate());
                                if (FormController.formMode == 10) {

                                    result = record.createRecord(date, kind, amount, rate, terms, (byte)currency, accountCode, counterparty, note);
                                    break;
                                }

                                if (FormController.formMode == 11) {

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

            default:
                break;
        }

        // Every path that reaches here has passed its input checks, and the result alert shows the
        // record's message.
        FormController.showResultAlert(result);
    }

    //接受表单中的输入，并验证输入框中的值是否合理
    static void submitUnifiedCalc() {

        String openingText = null;
        int index = 0;
        int balance = 0;
        byte kind = (byte)((ChoiceGroup)FormController.form.get(index++)).getSelectedIndex();
        String result = null;
        Account account = new Account();
        switch (kind) {

            case 0: {
                String amountText = ((TextField)FormController.form.get(1)).getString();
                byte currency = FormController.typeCodes2[((ChoiceGroup)FormController.form.get(2)).getSelectedIndex()];
                String name = ((TextField)FormController.form.get(3)).getString();
                if (amountText != null && amountText.length() != 0 && name != null && name.length() != 0) {

                    int amount = (int)ValueCodec.parseCents(amountText);
                    CalendarDate date = new CalendarDate(((DateField)FormController.form.get(4)).getDate());
                    int flag;
                    // Mode 8 passes flag 1 to openDemand and mode 9 passes 0.
                    if (FormController.formMode == 8) {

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
                // Mode 9 reads two extra amounts first. Mode 8 passes a balance and extra amount
                // of zero.
                if (FormController.formMode == 9) {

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
                    // The repayment day must be between 1 and 28. Both sides of the bitwise or are
                    // evaluated.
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
                byte subtype;
                if (kind == 3) {

                    subtype = (byte)(8 + ((ChoiceGroup)FormController.form.get(index++)).getSelectedIndex());
                }
                else {

                    // The deposit term is rebuilt as 2 plus the choice index.
                    subtype = (byte)(2 + ((ChoiceGroup)FormController.form.get(index++)).getSelectedIndex());
                }

                String amountText = ((TextField)FormController.form.get(index++)).getString();
                String rateText = ((TextField)FormController.form.get(index++)).getString();
                byte currency = FormController.typeCodes2[((ChoiceGroup)FormController.form.get(index++)).getSelectedIndex()];
                String name = ((TextField)FormController.form.get(index++)).getString();
                if (amountText != null && amountText.length() != 0 && name != null && name.length() != 0) {

                    short accountCode;
                    // Only mode 8 moves money, so only it reads an account. Mode 9 passes code 0.
                    if (FormController.formMode == 8) {

                        accountCode = FormController.accountCodes2[((ChoiceGroup)FormController.form.get(index++)).getSelectedIndex()];
                    }
                    else {

                        accountCode = 0;
                    }

                    int amount = (int)ValueCodec.parseCents(amountText);
                    // The rate is parsed as cents and passed narrowed to short.
                    int rate = (int)ValueCodec.parseCents(rateText);
                    result = account.openFixed(new CalendarDate(((DateField)FormController.form.get(index)).getDate()), subtype, amount, (short)rate, currency, accountCode,
                            name);
                    break;
                }

                FormController.showAlert(" 输入不能为空！");
                return;
            }

            case 3: {
                byte subtype = (byte)(8 + ((ChoiceGroup)FormController.form.get(index++)).getSelectedIndex());
                String amountText;
                // Without a separate balance field, mode 8 uses the amount as the balance.
                String balanceText = amountText = ((TextField)FormController.form.get(index++)).getString();
                if (FormController.formMode == 9) {

                    balanceText = ((TextField)FormController.form.get(index++)).getString();
                }

                String rateText = ((TextField)FormController.form.get(index++)).getString();
                byte currency = FormController.typeCodes2[((ChoiceGroup)FormController.form.get(index++)).getSelectedIndex()];
                String name = ((TextField)FormController.form.get(index++)).getString();
                if (amountText.length() != 0 && name.length() != 0 && balanceText.length() != 0) {

                    short accountCode;
                    if (FormController.formMode == 8) {

                        accountCode = FormController.accountCodes2[((ChoiceGroup)FormController.form.get(index++)).getSelectedIndex()];
                    }
                    else {

                        accountCode = 0;
                    }

                    result = account.openInterestAccount(new CalendarDate(((DateField)FormController.form.get(index)).getDate()), subtype, (int)ValueCodec.parseCents(amountText),
                            (int)ValueCodec.parseCents(balanceText), (short)ValueCodec.parseCents(rateText), currency, accountCode, name);
                    break;
                }

                FormController.showAlert(" 输入不能为空！");
                return;
            }

            case 4: {
                // Mode 9 asks for an opening balance first. Mode 8 leaves the balance at 0.
                if (FormController.formMode == 9) {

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

                if (FormController.formMode == 9) {

                    balance = (int)ValueCodec.parseCents(openingText);
                }

                // Kind 4 opens an account of type 13.
                result = account.openWithType(new CalendarDate(((DateField)FormController.form.get(index)).getDate()), (byte)13, balance, name);
                break;
            }

            case 5: {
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
                    // Kind 6 opens an account of type 12 and may also post an expense for its
                    // amount.
                    result = account.openWithType(date, (byte)12, amount, name);
                    boolean[] flags = new boolean[1];
                    ((ChoiceGroup)FormController.form.get(4)).getSelectedFlags(flags);
                    short typeCode = FormController.typeCodes[((ChoiceGroup)FormController.form.get(5)).getSelectedIndex()];
                    // 勾选后同时记一笔购物卡支出
                    if (flags[0] && result == "  操作成功完成!") {

                        new AuditEntry().insertRecord(date, typeCode, amount, account.getRecordId(), (short)0,
                                new StringBuffer().append("购物卡：").append(account.getNote()).toString());
                        // The chosen subject code is stored in the settings slot named
                        // INCOME_SUBJECT.
                        AppState.model.writeShortAt(LicenseSettings.INCOME_SUBJECT, typeCode);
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

        FormController.addOkBackCommands();
        if (RecordListScreen.viewState[3] == 11) {

            FormController.form.setTitle("修改印花税");
            FormController.form.append(" 税种：交易印花税");
            // Limited to 8 characters. The current value comes
            // from getCodeOffset for the same viewStack[3] key.
            FormController.form.append(new TextField("新税率(%)：", ValueCodec.formatCents(CbcCipher.getCodeOffset(((int)RecordListScreen.viewState[3]))), 8, TextField.DECIMAL));
            // The saved stampTaxMode setting is the selected index, so 0
            // means one side and 1 means both sides.
            ChoiceGroup modeGroup = new ChoiceGroup("方式", Choice.POPUP);
            modeGroup.append("单边", null);
            modeGroup.append("双边", null);
            // The stored mode byte is used as the choice index, so it must be 0 or 1.
            modeGroup.setSelectedIndex(AppState.model.settingsData[LicenseSettings.STAMP_TAX_MODE], true);
            FormController.form.append(modeGroup);
        }
        else {

            FormController.form.setTitle("修改利率");
            // The deposit type name is taken from viewState[1].
            StringBuffer label = new StringBuffer().append(" 储种： ").append(Account.typeNames[RecordListScreen.viewState[1]]);
            FormController.form.append(label.toString());
            FormController.form.append(new TextField("新利率(%)：", ValueCodec.formatCents(CbcCipher.getCodeOffset(((int)RecordListScreen.viewState[3]))), 8, TextField.DECIMAL));
        }

        AppState.display.setCurrentItem(FormController.form.get(1));
    }


    /**
     * Accepts rates from 0 to 10000 after parseCents and writes them as four bytes at (slot - 1) ×
     * 4 of km record 5, so slot 1 writes offset 0 and slot 11 writes offset 40.
     */
    static void validRateSetting() {
        String rateText;
        if ((rateText = ((TextField) form.get(1)).getString()) != null && rateText.length() != 0) {
            int rate;
            if ((rate = (int) ValueCodec.parseCents(rateText)) >= 0 && rate <= 10000) {
                short rateSlot = RecordListScreen.viewState[3];
                byte[] rates = DatabaseBackup.getRecordFromStore("km", 5);
                ValueCodec.writeInt(rate, rates, (rateSlot << 2) - 4);
                DatabaseBackup.setRecordInStore("km", 5, rates);
                // slot 11 is the tax rate, which also stores the chosen tax mode
                if (RecordListScreen.viewState[3] == 11) {
                    AppState.model.settingsData[LicenseSettings.STAMP_TAX_MODE] = (byte) ((ChoiceGroup) form.get(2)).getSelectedIndex();
                    AppState.model.saveSettings();
                }
                showResultAlert("  操作成功完成!");
                return;
            }
            if (RecordListScreen.viewState[3] == 11) {
                showAlert("请正确输入税率！");
                return;
            }
            showAlert("请正确输入利率！");
            return;
        }
        showAlert(" 输入不能为空！");
    }

    /**
     * Category form: 0 parent, expense or income, 1 name.
     */
    private static void buildAddCategory() {
        form.setTitle("增加出差科目");
        addOkBackCommands();
        ChoiceGroup parentChoice = new ChoiceGroup("父科目", Choice.POPUP);
        parentChoice.append("支出", null);
        parentChoice.append("收入", null);
        form.append(parentChoice);
        TextField nameField = new TextField("科目名称：", "", 8, TextField.ANY);
        form.append(nameField);
    }

    static void validAddCategory() {
        int parentIndex = ((ChoiceGroup) form.get(0)).getSelectedIndex();
        String name;
        if ((name = ((TextField) form.get(1)).getString()) != null && name.length() != 0) {
            String result;
            // Names longer than six characters are refused. Each name slot is twelve bytes.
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
                    // Byte 1 marks the slot used, and the name is written at slot × 12 in km
                    // record 4.
                    index[freeSlot] = 1;
                    DatabaseBackup.setRecordInStore("index", 3, index);
                    byte[] names = DatabaseBackup.getRecordFromStore("km", 4);
                    ValueCodec.writeStringPadded(name, names, freeSlot * 12, 12);
                    DatabaseBackup.setRecordInStore("km", 4, names);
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
        TextField nameField = new TextField("科目名称：", "", 8, TextField.ANY);
        form.append(nameField);
        nameField.setString(CbcCipher.getTypeName((int) RecordListScreen.viewState[3]));
    }

    /**
     * Renames the category whose code is viewState[3]. Codes are slot plus 4, as
     * fillAccountGroupPage stores them, so code 20 writes slot 16.
     */
    static void validEditCategory() {
        String name;
        if ((name = ((TextField) form.get(0)).getString()) != null && name.length() != 0) {
            int slot = RecordListScreen.viewState[3];
            slot -= 4;
            String result;
            if (name.length() > 6) {
                result = " 长度超出限制！！";
            } else {
                byte[] names = DatabaseBackup.getRecordFromStore("km", 4);
                ValueCodec.writeStringPadded(name, names, slot * 12, 12);
                DatabaseBackup.setRecordInStore("km", 4, names);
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
        form.append(new StringBuffer().append("投资品种：").append(CbcCipher.getTypeName((int) RecordListScreen.viewState[3]))
                .toString());
        form.append("\n\n确认要删除吗？ ");
    }

    /**
     * Deletes by marking the slot free with -1. The name bytes stay in km record 4.
     */
    static void validDeleteCategory() {
        int slot = RecordListScreen.viewState[3];
        slot -= 4;
        byte[] index = DatabaseBackup.getRecordFromStore("index", 3);
        index[slot] = -1;
        DatabaseBackup.setRecordInStore("index", 3, index);
        showResultAlert("  操作成功完成!");
    }

    private static void buildEditInvestment() {
        form.setTitle("修改投资品种");
        addOkBackCommands();
        TextField nameField = new TextField("名称：", "", 8, TextField.ANY);
        form.append(nameField);
        nameField.setString(CbcCipher.getInvestmentName((int) RecordListScreen.viewState[3]));
    }

    /**
     * Renames an investment type. Slots below 4 are refused.
     */
    static void validEditInvestment() {
        String name;
        if ((name = ((TextField) form.get(0)).getString()) != null && name.length() != 0) {
            short slot = RecordListScreen.viewState[3];
            String result;
            // the first four investment types are built in
            if (slot < 4) {
                result = " 系统内置，不能修改!";
            } else if (name.length() > 6) {
                result = " 长度超出限制！！";
            } else {
                byte[] names = DatabaseBackup.getRecordFromStore("km", 3);
                ValueCodec.writeStringPadded(name, names, slot * 12, 12);
                DatabaseBackup.setRecordInStore("km", 3, names);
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
        form.append(new TextField("名称：", "", 8, TextField.ANY));
    }

    /**
     * Adds an investment type in the first free slot of index record 2 and writes its name at slot
     * × 12 of km record 3.
     */
    static void validAddInvestment() {
        String name;
        if ((name = ((TextField) form.get(0)).getString()) != null && name.length() != 0) {
            String result;
            if (name.length() <= 6) {
                byte[] index = DatabaseBackup.getRecordFromStore("index", 2);
                int freeSlot = -1;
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
                    DatabaseBackup.setRecordInStore("index", 2, index);
                    byte[] names = DatabaseBackup.getRecordFromStore("km", 3);
                    ValueCodec.writeStringPadded(name, names, freeSlot * 12, 12);
                    DatabaseBackup.setRecordInStore("km", 3, names);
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
        form.append(new StringBuffer().append("投资品种：").append(CbcCipher.getInvestmentName((int) RecordListScreen.viewState[3]))
                .toString());
        form.append("\n\n确认要删除吗？ ");
    }

    /**
     * Marks the investment type free. Slots below 4 are refused.
     */
    static void validDeleteInvestment() {
        short slot;
        String result;
        if ((slot = RecordListScreen.viewState[3]) < 4) {
            result = " 系统内置，不能删除!";
        } else {
            byte[] index = DatabaseBackup.getRecordFromStore("index", 2);
            index[slot] = -1;
            DatabaseBackup.setRecordInStore("index", 2, index);
            result = "  操作成功完成!";
        }
        showResultAlert(result);
    }

    /**
     * Plan form: 0 subject, 1 detail, 2 limit. In mode 209 both groups list parent subjects.
     */
    private static void buildAddMonitor() {
        form.setTitle("增加监控");
        addOkBackCommands();
        ChoiceGroup subjectChoice = new ChoiceGroup("科目", Choice.POPUP);
        ChoiceGroup childChoice = new ChoiceGroup("", Choice.POPUP);
        fillMergeSelection(subjectChoice, childChoice, (short) 0);
        choiceHandler.subjectGroup = subjectChoice;
        choiceHandler.detailGroup = childChoice;
        form.append(subjectChoice);
        form.append(childChoice);
        form.append(new TextField("计划限额：", message, 20, TextField.DECIMAL));
    }

    /**
     * Adds a spending limit. It first finds a free slot, then checks that the subject has no plan
     * yet, and then writes both records.
     */
    static void validAddMonitor() {
        String amountText;
        if ((amountText = ((TextField) form.get(2)).getString()).length() == 0) {
            showAlert(" 请输入金额！");
            return;
        }
        int amount;
        if ((amount = (int) ValueCodec.parseCents(amountText)) <= 0) {
            showAlert(" 金额输入错误！");
            return;
        }
        short subjectCode = categoryIds[((ChoiceGroup) form.get(1)).getSelectedIndex()];
        // the plan index holds one two-byte subject code per slot, -1 marks a free slot
        byte[] planIndex = DatabaseBackup.getRecordFromStore("index", 6);
        int freeSlot = -1;
        for (int slot = 0; slot < planIndex.length / 2; slot++) {
            if (ValueCodec.readLong(planIndex, slot << 1, 2) == -1L) {
                freeSlot = slot;
                break;
            }
        }
        String result;
        if (freeSlot != -1) {
            int slot = 0;
            while (true) {
                if (slot >= planIndex.length / 2) {
                    // For free slot 3 the subject code goes to bytes 6 and 7, and the limit to
                    // bytes 12 to 15 of km record 2.
                    ValueCodec.writeShortAt(subjectCode, planIndex, freeSlot << 1);
                    DatabaseBackup.setRecordInStore("index", 6, planIndex);
                    byte[] limits = DatabaseBackup.getRecordFromStore("km", 2);
                    ValueCodec.writeInt(amount, limits, freeSlot << 2);
                    DatabaseBackup.setRecordInStore("km", 2, limits);
                    result = "  操作成功完成!";
                    break;
                }
                if (ValueCodec.readLong(planIndex, slot << 1, 2) == subjectCode) {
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
        short planSlot = RecordListScreen.viewState[3];
        byte[] planIndex = DatabaseBackup.getRecordFromStore("index", 6);
        short subjectCode;
        int parentCode;
        // codes from 19 on are sub-subjects, 16 to each parent starting at 3
        if ((subjectCode = (short) ValueCodec.readLong(planIndex, planSlot << 1, 2)) >= 19) {
            // Code 37 gives (37 - 19) / 16 + 3 = 4, and code 19 gives parent 3.
            parentCode = (subjectCode - 19) / 16 + 3;
        } else {
            parentCode = 2;
        }
        // Code 2 is shown alone. Other codes below 19 are shown under parent 2.
        if (subjectCode == 2) {
            form.append(new StringBuffer().append("科目：").append(CbcCipher.getMainName(subjectCode)).toString());
        } else {
            form.append(new StringBuffer().append("科目：").append(CbcCipher.getMainName(parentCode)).append("->")
                    .append(CbcCipher.getMainName(subjectCode)).toString());
        }
        byte[] limits = DatabaseBackup.getRecordFromStore("km", 2);
        // The limit field starts at the stored four-byte value for this slot.
        form.append(new TextField("计划限额：", ValueCodec.formatCents(ValueCodec.readLong(limits, planSlot << 2, 4)), 20, TextField.DECIMAL));
        AppState.display.setCurrentItem(form.get(1));
    }

    /**
     * Overwrites the limit of the slot at viewState[3]. It must be positive.
     */
    static void validEditPlan() {
        short planSlot = RecordListScreen.viewState[3];
        String amountText;
        if ((amountText = ((TextField) form.get(1)).getString()).length() == 0) {
            showAlert(" 请输入金额！");
            return;
        }
        int amount;
        if ((amount = (int) ValueCodec.parseCents(amountText)) <= 0) {
            showAlert(" 金额输入错误！");
            return;
        }
        byte[] limits = DatabaseBackup.getRecordFromStore("km", 2);
        ValueCodec.writeInt(amount, limits, planSlot << 2);
        DatabaseBackup.setRecordInStore("km", 2, limits);
        showResultAlert("  操作成功完成!");
    }

    /**
     * Confirmation page with the same subject label as the edit form, plus the stored limit.
     */
    private static void buildDeletePlan() {
        form.setTitle("删除计划");
        addOkBackCommands();
        short planSlot = RecordListScreen.viewState[3];
        byte[] planIndex = DatabaseBackup.getRecordFromStore("index", 6);
        short subjectCode;
        int parentCode;
        if ((subjectCode = (short) ValueCodec.readLong(planIndex, planSlot << 1, 2)) >= 19) {
            parentCode = (subjectCode - 19) / 16 + 3;
        } else {
            parentCode = 2;
        }
        if (subjectCode == 2) {
            form.append(new StringBuffer().append("科目：").append(CbcCipher.getMainName(subjectCode)).toString());
        } else {
            form.append(new StringBuffer().append("科目：").append(CbcCipher.getMainName(parentCode)).append("->")
                    .append(CbcCipher.getMainName(subjectCode)).toString());
        }
        byte[] limits = DatabaseBackup.getRecordFromStore("km", 2);
        form.append(new StringBuffer().append("\n计划限额：")
                .append(ValueCodec.formatCents(ValueCodec.readLong(limits, planSlot << 2, 4))).toString());
        form.append("\n 确认要删除吗?");
    }

    /**
     * Deletes the plan by writing -1 into its index slot. The limit bytes stay.
     */
    static void validDeletePlan() {
        short planSlot = RecordListScreen.viewState[3];
        byte[] planIndex = DatabaseBackup.getRecordFromStore("index", 6);
        ValueCodec.writeShortAt((short) -1, planIndex, planSlot << 1);
        DatabaseBackup.setRecordInStore("index", 6, planIndex);
        showResultAlert("  操作成功完成!");
    }

    /**
     * New subject form under the parent in viewState[0]. Item 1 is the name and has focus.
     */
    private static void buildAddSubject() {
        form.setTitle("增加科目");
        addOkBackCommands();
        form.append(new StringBuffer().append("父科目: ").append(CbcCipher.getMainName(RecordListScreen.viewState[0])).toString());
        form.append(new TextField("科目名称：", "", 10, TextField.ANY));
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
        short parentCode = RecordListScreen.viewState[0];
        String result;
        if (name.length() > 6) {
            result = " 长度超出限制！！";
        } else {
            // range of index slots that belong to the parent subject
            int firstSlot = 0;
            int endSlot = 0;
            // Parent 1 uses slots 275 to 290, parent 2 uses 3 to 18, and parents 3 to 18 use 19 +
            // (parent - 3) × 16, so parent 5 uses 51 to 66.
            if (parentCode == 1) {
                firstSlot = 275;
                endSlot = 291;
            } else if (parentCode == 2) {
                firstSlot = 3;
                endSlot = 19;
            } else if (parentCode >= 3 && parentCode < 19) {
                endSlot = (firstSlot = 19 + (parentCode - 3 << 4)) + 16;
            }
            byte[] index = DatabaseBackup.getRecordFromStore("index", 1);
            int slot;
            // a negative entry marks an unused slot
            for (slot = firstSlot; slot < endSlot && index[slot - 1 << 1] >= 0; slot++) {}
            if (slot != endSlot && slot != 18) {
                short storedCode;
                // A free slot holds its future code negated, so negating it gives the new code,
                // and the name goes at (code - 1) × 12.
                short newCode = (short) -(storedCode = (short) ValueCodec.readLong(index, slot - 1 << 1, 2));
                byte[] names = DatabaseBackup.getRecordFromStore("km", 1);
                ValueCodec.writeStringPadded(name, names, (newCode - 1) * 12, 12);
                DatabaseBackup.setRecordInStore("km", 1, names);
                ValueCodec.writeShortAt(newCode, index, slot - 1 << 1);
                if (parentCode >= 3 && parentCode < 19) {
                    // flag the parent entry as having children
                    for (int parentSlot = 3; parentSlot < 19; parentSlot++) {
                        // The parent's slot is found by its low byte, and the high byte is set to
                        // 1. A parent of code 5 then reads as 261, which the fill helpers accept
                        // as above 256 and reduce with % 256.
                        if (index[(parentSlot << 1) - 1] == parentCode) {
                            index[(parentSlot << 1) - 2] = 1;
                            break;
                        }
                    }
                }
                DatabaseBackup.setRecordInStore("index", 1, index);
                result = "  操作成功完成!";
            } else {
                result = " 记录数达到上限！";
            }
        }
        showResultAlert(result);
    }

    /**
     * Rename form: path label, and item 1 the new name, starting at the current name.
     */
    private static void buildEditSubject() {
        form.setTitle("修改科目");
        addOkBackCommands();
        form.append(new StringBuffer().append("科目: ").append(CbcCipher.getMainName(RecordListScreen.viewState[0])).append("->")
                .append(CbcCipher.getMainName(RecordListScreen.viewState[3])).toString());
        form.append(new TextField("新名称：", CbcCipher.getMainName(RecordListScreen.viewState[3]), 10, TextField.ANY));
        AppState.display.setCurrentItem(form.get(1));
    }

    /**
     * Writes the new name at (code - 1) × 12 of km record 1. Names longer than six characters are
     * refused.
     */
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
        short subjectCode = RecordListScreen.viewState[3];
        String result;
        if (name.length() > 6) {
            result = " 长度超出限制！！";
        } else {
            byte[] names = DatabaseBackup.getRecordFromStore("km", 1);
            ValueCodec.writeStringPadded(name, names, (subjectCode - 1) * 12, 12);
            DatabaseBackup.setRecordInStore("km", 1, names);
            result = "  操作成功完成!";
        }
        showResultAlert(result);
    }

    private static void buildDeleteSubject() {
        form.setTitle("删除科目");
        addOkBackCommands();
        form.append(new StringBuffer().append("科目: ").append(CbcCipher.getMainName(RecordListScreen.viewState[0])).append("->")
                .append(CbcCipher.getMainName(RecordListScreen.viewState[3])).toString());
        form.append("\n 确认要删除吗?");
    }

    /**
     * CbcCipher.deleteSubject does the work and returns the text shown.
     */
    static void validDeleteSubject() {
        showResultAlert(CbcCipher.deleteSubject(RecordListScreen.viewState[3]));
    }

    /**
     * Move form: path label, and item 1 the new parent. fillSubjectsExcept leaves out the current
     * parent.
     */
    private static void buildMoveSubject() {
        form.setTitle("转移科目");
        addOkBackCommands();
        form.append(new StringBuffer().append("科目: ").append(CbcCipher.getMainName(RecordListScreen.viewState[0])).append("->")
                .append(CbcCipher.getMainName(RecordListScreen.viewState[3])).toString());
        ChoiceGroup parentChoice;
        fillSubjectsExcept(parentChoice = new ChoiceGroup("新父科目", Choice.POPUP), (int) RecordListScreen.viewState[0]);
        form.append(parentChoice);
        AppState.display.setCurrentItem(form.get(1));
    }


	/**
	 * 把科目移到所选的上级科目下
	 */
	static void renameSubject2() {
		short oldSiblingSubjectCode = RecordListScreen.viewState[3];
		short oldParentSubjectCode = RecordListScreen.viewState[0];
		short newParentCode = FormController.typeCodes[((ChoiceGroup) (FormController.form).get(1))
				.getSelectedIndex()];
		String newSubjectName;
		// The old name is reused and must fit in six characters.
		if ((newSubjectName = CbcCipher.getMainName(oldSiblingSubjectCode)).length() > 6) {
			showResultAlert(" 长度超出限制！！");
			return;
		}
		int eventType;
		byte[] record;
		// 每个上级科目在 index 中占 16 个槽位
		int j = 19 + (newParentCode - 3 << 4), j2 = j + 16;
		for (record = DatabaseBackup.getRecordFromStore("index", 1), eventType = j; eventType < j2
				&& record[eventType - 1 << 1] >= 0; eventType++) {
		}
		// A full block of sixteen slots under the new parent stops the move before anything is
		// changed.
		if (eventType == j2) {
			showResultAlert(" 记录数达到上限！");
			return;
		}
		// The free slot's negated value is the new code, as in validAddSubject.
		short k = (short) -(short) ValueCodec.readLong(record, eventType - 1 << 1, 2);
		byte[] km = DatabaseBackup.getRecordFromStore("km", 1);
		ValueCodec.writeStringPadded(newSubjectName, km, (k - 1) * 12, 12);
		DatabaseBackup.setRecordInStore("km", 1, km);
		ValueCodec.writeShortAt(k, record, eventType - 1 << 1);
		if (newParentCode >= 3 && newParentCode < 19) {
			for (int j1 = 3; j1 < 19; j1++) {
				if (record[(j1 << 1) - 1] == newParentCode) {
					record[(j1 << 1) - 2] = 1;
					break;
				}
			}
		}
		DatabaseBackup.setRecordInStore("index", 1, record);
		// The old subject is removed after the new one exists.
		CbcCipher.deleteSubject(oldSiblingSubjectCode);
		// Each six-byte ledger index entry with the old code is rewritten, in the entry and in the
		// index, to the new code.
		byte[] rs = DatabaseBackup.getRecordFromStore("index", 9);
		final AuditEntry cr = new AuditEntry();
		if (rs != null) {
			j2 = rs.length / 6;
			for (eventType = 0; eventType < j2; ++eventType) 
                            if (ValueCodec.readLong(rs, eventType * 6, 2) == oldSiblingSubjectCode) {
                                cr.load((int) (short) (ValueCodec
							.readLong(rs, eventType * 6 + 4, 2)));
                                cr.setSubjectCode(k);
                                cr.save();
                                ValueCodec.writeShortAt(k, rs, eventType * 6);
                            }
			DatabaseBackup.setRecordInStore("index", 9, rs);
		}
		record = DatabaseBackup.getRecordFromStore("index", 7);
		final YearReport yr = new YearReport(1);
		j2 = record.length / 3;
		// Every year report moves the amount to the new code and shifts it from the old parent to
		// the new one.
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
		j2 = (record.length) / 3;
		// Month reports get the same move, using setRaw and setValue.
		for (eventType = 0; eventType < j2; ++eventType) {
			mr.load(record[eventType * 3 + 2]);
			j = mr.getValue(oldSiblingSubjectCode);
			mr.setRaw(k, j);
			mr.setRaw(oldSiblingSubjectCode, 0);
			mr.setValue(oldParentSubjectCode, -j);
			mr.setValue(newParentCode, j);
			mr.save();
		}
		byte[] budgetBytes;
		if ((budgetBytes = DatabaseBackup.getRecordFromStore("index", 35)) != null) {
			final Budget budget = new Budget(1);
			j2 = budgetBytes.length / 4;
			// Budgets move the old item amount to the new code. Budgets do not adjust any parent.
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
				+ CbcCipher.getMainName(RecordListScreen.viewState[0])
				+ "->"
				+ CbcCipher.getMainName(RecordListScreen.viewState[3]));
		ChoiceGroup group;
		// POPUP choice listing the siblings under the same parent, leaving out the
		// subject being merged.
		fillChildSubjects(group = new ChoiceGroup("合并到",
				4), RecordListScreen.viewState[0], RecordListScreen.viewState[3]);
		form.append(group);
		AppState.display.setCurrentItem(form.get(1));
	}

	/**
	 * 把科目并入所选科目
	 */
	static void mergeSubject() {
		short se = RecordListScreen.viewState[3];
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
                                cr.load((int) (short) (ValueCodec
                                                .readLong(rs, j * 6 + 4, 2)));
                                cr.setSubjectCode(newParentCode);
                                cr.save();
                                ValueCodec.writeShortAt(newParentCode, rs, j * 6);
                            }
			DatabaseBackup.setRecordInStore("index", 9, rs);
		}
		rs = DatabaseBackup.getRecordFromStore("index", 7);
		final YearReport yr = new YearReport(1);
		j2 = rs.length / 3;
		for (j = 0; j < j2; ++j) {
			yr.load(rs[j * 3 + 2]);
			// The target keeps its own amount plus the merged one, so 300 and 200 cents become
			// 500.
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

	/**
	 * Confirm and back are created once and shared by all forms until reset.
	 */
	private static void addOkBackCommands() {
		if (confirmCommand == null) {
			confirmCommand = new Command("确定", Command.OK, 5);
		}
		if (backCommand == null) {
			backCommand = new Command("返回", Command.CANCEL, 1);
		}
		form.addCommand(confirmCommand);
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

	/**
	 * Success is tested by reference. A success alert shows for two seconds and then goes to list
	 * screen (2,3), and anything else waits on the form.
	 */
	static void showResultAlert(String contents) {
		final Alert alert = new Alert("提示信息", contents, null, null);
		if (contents == ("  " + "操作成功完成!")) {
			alert.setTimeout(2000);
			AppState.display.setCurrent(alert, ScreenNavigator.getScreen((short) 2, (short) 3));
		} else {
			alert.setTimeout(Alert.FOREVER);
			AppState.display.setCurrent(alert, form);
		}
	}

	/**
	 * Same as showResultAlert, except that success goes to screen (2,1).
	 */
	static void showResultAlertBack(String contents) {
		final Alert alert = new Alert("提示信息", contents, null, null);
		if (contents == ("  " + "操作成功完成!")) {
			alert.setTimeout(2000);
			AppState.display.setCurrent(alert, ScreenNavigator.getScreen((short) 2, (short) 1));
		} else {
			alert.setTimeout(Alert.FOREVER);
			AppState.display.setCurrent(alert, form);
		}
	}

	private static void showInfoAlert(String contents) {
		Alert al;
		(al = new Alert("提示信息", contents, null, null))
				.setTimeout(Alert.FOREVER);
		// Shown at once, as the result alerts are, so a quick result is not covered by this one.
		AppState.display.setCurrent(al, form);
	}

	/**
	 * The second setTimeout replaces the first, so the alert waits for dismissal. Success goes to
	 * screen (2,5), and anything else goes back to the form.
	 */
	private static void showDelayedAlert(String contents) {
		final Alert alert = new Alert("提示信息", contents, null, null);
		alert.setTimeout(3000);
		alert.setTimeout(Alert.FOREVER);
		if (contents == ("  " + "操作成功完成!")) {
			AppState.display.setCurrent(alert, ScreenNavigator
					.getScreen((short) 2, (short) 5));
		} else {
			AppState.display.setCurrent(alert, form);
		}
	}

	/**
	 * Alert with continue and back, both handled in commandAction. continueCommand keeps the label
	 * of whichever method created it first.
	 */
	private static void showContinueAlert(String contents) {
		final Alert alert = new Alert("提示信息", contents, null, null);
		if (continueCommand == null) {
			continueCommand = new Command("继续记账", Command.OK, 0);
		}
		alert.addCommand(continueCommand);
		if (backCommand == null) {
			backCommand = new Command("返回", Command.CANCEL, 1);
		}
		alert.addCommand(backCommand);
		alert.setCommandListener(commandListener);
		alert.setTimeout(Alert.FOREVER);
		AppState.display.setCurrent(alert, form);
	}

	/**
	 * 提示框
	 * */
	static void showAlert(String contents) {
		final Alert alert = new Alert("提示信息", contents, null, null);
		alert.setTimeout(Alert.FOREVER);
		AppState.display.setCurrent(alert, form);
	}

	/**
	 * Four fixed network options. The index i must be between 0 and 3.
	 */
	static void addNetworkChoice(String label, int i) {
		ChoiceGroup networkTypesGroup = new ChoiceGroup(label, Choice.POPUP);
		networkTypesGroup.append("直连(含wifi)", null);
		networkTypesGroup.append("移动cmwap", null);
		networkTypesGroup.append("联通uniwap", null);
		networkTypesGroup.append("电信ctwap", null);
		networkTypesGroup.setSelectedIndex(i, true);
		form.append(networkTypesGroup);
	}

	/**
	 * Lists the subjects under a parent code and sets typeCodes to match, with up to 26 entries.
	 * Code 0 lists slots 1 and 2. Code 1 lists the income slots 275 to 300. Code 2 lists the
	 * parent slots reduced to their low byte. Other codes list their sixteen-slot block.
	 */
	private static void fillSubjectGroup(ChoiceGroup choice, short topLevelCode) {
		int i = 0;
		short j = 0;
		short count = 0;
		typeCodes = new short[26];
		byte[] km = DatabaseBackup.getRecordFromStore("km", 1);
		byte[] index = DatabaseBackup.getRecordFromStore("index", 1);
		if (topLevelCode == 0) {
			// Slots 1 and 2 are added even when not positive.
			for (i = 1; i <= 2; i++) {
				j = (short) ValueCodec.readLong(index, (i << 1) - 2, 2);
				choice.append(ValueCodec
						.readStringLength(km, (j - 1) * 12, 12), null);
                                typeCodes[count++] = j;
			}
		} else if (topLevelCode == 1) {
			for (i = 275; i <= 300; i++) {
				j = (short) ValueCodec.readLong(index, (i << 1) - 2, 2);
				if (j > 0) {
					choice.append(ValueCodec.readStringLength(km, (j - 1) * 12, 12), null);
					typeCodes[count++] = j;
				}
			}
		} else if (topLevelCode == 2) {
			for (i = 3; i < 19; i++) {
				j = (short) ValueCodec.readLong(index, (i << 1) - 2, 2);
				if (j > 0) {
					j = (short) (j % 256);
					choice.append(ValueCodec.readStringLength(km, (j - 1) * 12, 12), null);
					typeCodes[count++] = j;
				}
			}
		} else {
			final int start = 19 + (topLevelCode - 3 << 4);
			for (i = start; i < start + 16; i++) {
				j = (short) ValueCodec.readLong(index, (i << 1) - 2, 2);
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
			j = (short) ValueCodec.readLong(index, (i2 << 1) - 2, 2);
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

	/**
	 * Lists a parent's sixteen child slots, or the income block for parent 1. Codes above 1 other
	 * than the excluded code are listed.
	 */
	private static void fillChildSubjects(ChoiceGroup typesGroup, int parentCode, int excludedCode) {
		int i = 0;
		short j = 0;
		final byte[] index = DatabaseBackup.getRecordFromStore("index", 1);
		final byte[] km = DatabaseBackup.getRecordFromStore("km", 1);
		typeCodes = new short[16];
		int start = 19 + (parentCode - 3 << 4);
		if (parentCode == 1) {
			start = 275;
		}
		for (int i2 = 0; i2 < 16; i2++) {
			j = (short) ValueCodec.readLong(index, (start + i2 << 1) - 2, 2);
			if (j > 1 && j != excludedCode) {
				typesGroup.append(new StringBuffer().append(" ")
						.append(ValueCodec.readStringLength(km, (j - 1) * 12, 12)).toString(), null);
                                typeCodes[i++] = j;
			}
		}
	}

	/**
	 * Lists code 1, then the parents with children, and allocates categoryIds for the handler.
	 */
	private static void fillAllSubjects(ChoiceGroup choice) {
		int i = 0;
		short j = 0;
		typeCodes = new short[16];
		categoryIds = new short[26];
		byte[] km = DatabaseBackup.getRecordFromStore("km", 1);
		byte[] index = DatabaseBackup.getRecordFromStore("index", 1);
		choice.append(ValueCodec.readStringLength(km, 0, 12), null);
                typeCodes[i++] = 1;
		for (int i2 = 0; i2 < 15; i2++) {
			j = (short) ValueCodec.readLong(index, (i2 + 3 << 1) - 2, 2);
			if (j > 256) {
				j = (short) (j % 256);
				choice.append(ValueCodec.readStringLength(km, (j - 1) * 12, 12), null);
				typeCodes[i++] = j;
			}
		}
	}

	/**
	 * The first group gets codes 1 and 2. The second repeats the first name with code 1 and then
	 * lists the income slots 275 to 300.
	 */
	static void fillMergeTargets(ChoiceGroup choice, ChoiceGroup choice2) {
		int i = 0;
		short j = 0;
		typeCodes = new short[16];
		categoryIds = new short[26];
		accountCodes = new short[17];
		byte[] km = DatabaseBackup.getRecordFromStore("km", 1);
		choice.append(ValueCodec.readStringLength(km, 0, 12), null);
		typeCodes[i++] = 1;
		choice.append(ValueCodec.readStringLength(km, 12, 12), null);
		typeCodes[i++] = 2;
		int i2 = 0;
		choice2.append(choice.getString(i2), null);
		categoryIds[i2++] = 1;
		byte[] index = DatabaseBackup.getRecordFromStore("index", 1);
		for (int k = 275; k <= 300; k++) {
			j = (short) ValueCodec.readLong(index, (k << 1) - 2, 2);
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
		for (i = 275; i < 291; i++) {
			j = ((short) ((int)ValueCodec.readLong(index, (i << 1) - 2, 2)));
			if (j > 0) {
				choice.append(ValueCodec.readStringLength(km, (j - 1) * 12, 12), null);
                                typeCodes[count++] = j;
			}
		}
		if (selectedCode > 0) {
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
			j = (short) ValueCodec.readLong(index, (k + 3 << 1) - 2, 2);
			if (j > 256) {
				j = (short) (j % 256);
				choice.append(ValueCodec.readStringLength(km, (j - 1) * 12, 12), null);
				typeCodes[i++] = j;
			}
		}
	}

	/**
	 * Fills a subject and a detail group according to the mode and, for a positive code, selects
	 * the code's parent and then the code itself.
	 */
	private static void fillMergeSelection(ChoiceGroup choice,
			ChoiceGroup choice2, short selectedCode) {
                int j;
		int i = j = 0;
		typeCodes = new short[16];
		categoryIds = new short[16];
		byte[] index = DatabaseBackup.getRecordFromStore("index", 1);
		byte[] km = DatabaseBackup.getRecordFromStore("km", 1);
		short k;
		switch (formMode) {
		case 1025:
		case 1:
		case 3000:
		case 3:
		case 3002:
			for (int i2 = 0; i2 < 15; i2++) {
				k = (short) ValueCodec.readLong(index, (i2 + 3 << 1) - 2, 2);
				if (k > 256) {
					k = (short) (k % 256);
					choice.append(ValueCodec.readStringLength(km, (k - 1) * 12, 12), null);
					typeCodes[i++] = k;
				}
			}
			for (int i2 = 0; i2 < 16; i2++) {
				// The details come from the block of the first listed parent. If that is parent 4,
				// slots 35 to 50 are read.
				k = (short) ValueCodec.readLong(index, (19 + (typeCodes[0] - 3 << 4) + i2 << 1) - 2, 2);
				if (k > 0) {
					choice2.append(ValueCodec.readStringLength(km, (k - 1) * 12, 12), null);
					categoryIds[j++] = k;
				}
			}
			break;
		// Mode 209 fills both groups with parent subjects, with code 2 added first in the subject
		// group only.
		case 209:
			choice.append(ValueCodec.readStringLength(km, 12, 12), null);
			typeCodes[i++] = 2;
			for (int i2 = 0; i2 < 15; i2++) {
				k = (short) ValueCodec.readLong(index, (i2 + 3 << 1) - 2, 2);
				if (k > 256) {
					k = (short) (k % 256);
					choice.append(ValueCodec.readStringLength(km, (k - 1) * 12, 12), null);
					typeCodes[i++] = k;
				}
			}
			for (int i2 = 0; i2 < 15; i2++) {
				k = (short) ValueCodec.readLong(index, (i2 + 3 << 1) - 2, 2);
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
			k = CbcCipher.getGroupIndex(selectedCode);
			for (int i2 = 0; i2 < choice.size(); i2++) {
				if (typeCodes[i2] == k) {
					choice.setSelectedIndex(i2, true);
					break;
				}
			}
			// The handler refills the detail group for the new parent before the code is looked up
			// in categoryIds.
			choiceHandler.itemStateChanged(choice);
			for (int i2 = 0; i2 < choice2.size(); i2++) {
				if (categoryIds[i2] == selectedCode) {
					choice2.setSelectedIndex(i2, true);
					break;
				}
			}
		}
	}

	/**
	 * Lists every account category name and appends the group.
	 */
	private static ChoiceGroup createUnitGroup(String labelText) {
		final ChoiceGroup typesGroup = new ChoiceGroup(labelText, Choice.POPUP);
		for (int j = 0; j < Account.categoryNames.length; j++) {
			typesGroup.append(Account.categoryNames[j], null);
		}
		form.append(typesGroup);
		return typesGroup;
	}

	/**
	 * Lists every credit record type name and appends the group.
	 */
	private static ChoiceGroup createCategoryGroup(String labelText) {
		ChoiceGroup choiceGroup = new ChoiceGroup(labelText, Choice.POPUP);
		for (int i = 0; i < CreditRecord.typeNames.length; i++) {
			choiceGroup.append(CreditRecord.typeNames[i], null);
		}
		form.append(choiceGroup);
		return choiceGroup;
	}

	/**
	 * Lists the used investment types from slot 3 on, with their slot numbers in typeCodes.
	 */
	private static void fillAccountGroup(ChoiceGroup choice) {
		int i = 0;
		typeCodes = new short[16];
		byte[] index = DatabaseBackup.getRecordFromStore(
				"index", 2);
		byte[] km = DatabaseBackup.getRecordFromStore(
				"km", 3);
		for (int i2 = 3; i2 < index.length; i2++) {
			if (index[i2] != -1) {
				choice.append(ValueCodec
						.readStringLength(km, i2 * 12, 12), null);
                                typeCodes[i++] = (byte) i2;
			}
		}
	}

	/**
	 * Creates the group as a popup, value 4, fills it and appends it.
	 */
	private static ChoiceGroup createAccountGroup(String labelText, int mode) {
		final ChoiceGroup group = new ChoiceGroup(labelText,	4);
		fillAccountGroup(group);
		form.append(group);
		return group;
	}

	/**
	 * Lists one sixteen-slot page of categories with code slot + 4. Page 1 gives slots 16 to 31
	 * and codes 20 to 35.
	 */
	private static void fillAccountGroupPage(ChoiceGroup choice, int page) {
		int i = 0;
		typeCodes = new short[16];
		byte[] index = DatabaseBackup.getRecordFromStore(
				"index", 3);
		byte[] km = DatabaseBackup.getRecordFromStore(
				"km", 4);
		for (int j = 0 + (page << 4); j < (page + 1 << 4); j++) {
			if (index[j] != -1) {
				choice.append(ValueCodec
						.readStringLength(km, j * 12, 12), null);
				typeCodes[i++] = (byte) (j + 4);
			}
		}
	}

	/**
	 * Builds and appends the category page and selects code pos when it is positive.
	 */
	static ChoiceGroup createSelectedGroup(String labelText, int page, int pos) {
		ChoiceGroup choiceGroup = new ChoiceGroup(labelText,Choice.POPUP);
		fillAccountGroupPage(choiceGroup, page);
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


    private static void showTestForm() {
        // Item 0 must stay the count field and item 1 its text, because runInsertTest reads them
        // by position.
        FormController.form.setTitle("测试功能");
        addOkBackCommands();
        FormController.form.append(new TextField("录入数目", "", 20, TextField.NUMERIC));
        FormController.form.append("正常记帐，可以在流水列表中看到，数目不要过多，可能运行时间较长，耐心等待。");
    }

    // The "index" record 4 holds (kind, id) byte pairs.
    private static void fillBasicTypeGroup(final ChoiceGroup choiceGroup) {
        FormController.typeCodes2 = new byte[30];
        final byte[] actionRecord = DatabaseBackup.getRecordFromStore("index", 4);
        final FinancialInstitution financialInstitution = new FinancialInstitution();
        int n = 0;
        // The used pairs of kind 0 or 3 are listed, in record order.
        for (int n2 = 0; n2 < actionRecord.length / 2; ++n2) {
            if (actionRecord[n2 * 2] == 0 || actionRecord[n2 * 2] == 3) {
                financialInstitution.load(actionRecord[n2 * 2 + 1]);
                choiceGroup.append(financialInstitution.getName(), null);
                FormController.typeCodes2[n++] = actionRecord[(n2 << 1) + 1];
            }
        }
    }

    /**
     * A positive n preselects the choice whose stored id equals n. Zero or
     * a negative n keeps the group's default first item.
     */
    private static void addBasicTypeGroup(final String str, final int n) {
        final ChoiceGroup choiceGroup;
        fillBasicTypeGroup(choiceGroup = new ChoiceGroup(str, Choice.POPUP));
        if (n > 0) {
            for (int i = 0; i < choiceGroup.size(); ++i) {
                if (n == FormController.typeCodes2[i]) {
                    choiceGroup.setSelectedIndex(i, true);
                    break;
                }
            }
        }
        FormController.form.append(choiceGroup);
    }

    /**
     * Like fillBasicTypeGroup, but also lists kinds 4 and 5.
     */
    static void fillTypeGroup(final ChoiceGroup choiceGroup) {
        FormController.typeCodes2 = new byte[30];
        final byte[] actionRecord = DatabaseBackup.getRecordFromStore("index", 4);
        final FinancialInstitution financialInstitution = new FinancialInstitution();
        int n = 0;
        for (int n2 = 0; n2 < actionRecord.length / 2; ++n2) {
            if (actionRecord[n2 * 2] == 0 || actionRecord[n2 * 2] == 3 || actionRecord[n2 * 2] == 4 || actionRecord[n2 * 2] == 5) {
                financialInstitution.load(actionRecord[n2 * 2 + 1]);
                choiceGroup.append(financialInstitution.getName(), null);
                FormController.typeCodes2[n++] = actionRecord[(n2 << 1) + 1];
            }
        }
    }

    /**
     * Builds the wider institution list and selects id n when n is positive.
     */
    private static void addTypeGroup(final String str, final int n) {
        final ChoiceGroup choiceGroup;
        fillTypeGroup(choiceGroup = new ChoiceGroup(str, Choice.POPUP));
        if (n > 0) {
            for (int i = 0; i < choiceGroup.size(); ++i) {
                if (n == FormController.typeCodes2[i]) {
                    choiceGroup.setSelectedIndex(i, true);
                    break;
                }
            }
        }
        FormController.form.append(choiceGroup);
    }

    /**
     * Lists only the institutions whose kind equals n.
     */
    static void fillGroupByType(final int n, final ChoiceGroup choiceGroup) {
        FormController.typeCodes2 = new byte[30];
        final byte[] actionRecord = DatabaseBackup.getRecordFromStore("index", 4);
        final FinancialInstitution financialInstitution = new FinancialInstitution();
        int n2 = 0;
        for (int i = 0; i < actionRecord.length / 2; ++i) {
            if (actionRecord[i * 2] == n) {
                financialInstitution.load(actionRecord[i * 2 + 1]);
                choiceGroup.append(financialInstitution.getName(), null);
                FormController.typeCodes2[n2++] = actionRecord[(i << 1) + 1];
            }
        }
    }

    /**
     * Five period options. The saved value is the choice index.
     */
    static ChoiceGroup createPeriodGroup() {
        final ChoiceGroup choiceGroup;
        (choiceGroup = new ChoiceGroup("缴费周期", Choice.POPUP)).append("趸缴", null);
        choiceGroup.append("年缴", null);
        choiceGroup.append("月缴", null);
        choiceGroup.append("季缴", null);
        choiceGroup.append("半年缴", null);
        return choiceGroup;
    }

    /**
     * n must be between 0 and 4, a valid period index.
     */
    private static void addPeriodGroup(final int n) {
        final ChoiceGroup choiceGroup;
        (choiceGroup = createPeriodGroup()).setSelectedIndex(n, true);
        FormController.form.append(choiceGroup);
    }

    /**
     * Institutions of kind n, with id n2 selected when n2 is positive.
     */
    static void addSelectableGroup(final int n, final String str, final int n2) {
        final ChoiceGroup choiceGroup = new ChoiceGroup(str, Choice.POPUP);
        fillGroupByType(n, choiceGroup);
        if (n2 > 0) {
            for (int i = 0; i < choiceGroup.size(); ++i) {
                if (n2 == FormController.typeCodes2[i]) {
                    choiceGroup.setSelectedIndex(i, true);
                    break;
                }
            }
        }
        FormController.form.append(choiceGroup);
    }

    // The "index" record 11 holds entries of three bytes: a kind and a two-byte account id.
    static void fillProductGroup(final ChoiceGroup choiceGroup) {
        final Account account = new Account();
        int n = 0;
        final byte[] actionRecord = DatabaseBackup.getRecordFromStore("index", 11);
        // Each case counts the matching kinds first and then fills, so accountCodes2 has one slot
        // per listed account. The default case leaves the group empty and the array unchanged.
        switch (FormController.formMode) {
            case 1:
            case 4:
            case 16:
            case 3000: {
                for (int n2 = 0; n2 < actionRecord.length / 3; ++n2) {
                    if (actionRecord[n2 * 3] == 1 || actionRecord[n2 * 3] == 11 || actionRecord[n2 * 3] == 12 || actionRecord[n2 * 3] == 0 || actionRecord[n2 * 3] == 14 || actionRecord[n2 * 3] == 13) {
                        ++n;
                    }
                }
                FormController.accountCodes2 = new short[n];
                int n3 = 0;
                for (int n4 = 0; n4 < actionRecord.length / 3; ++n4) {
                    if (actionRecord[n4 * 3] == 1 || actionRecord[n4 * 3] == 11 || actionRecord[n4 * 3] == 12 || actionRecord[n4 * 3] == 13 || actionRecord[n4 * 3] == 14 || actionRecord[n4 * 3] == 0) {
                        account.loadFull((short)ValueCodec.readLong(actionRecord, n4 * 3 + 1, 2));
                        choiceGroup.append(account.describe(), null);
                        FormController.accountCodes2[n3++] = account.getRecordId();
                    }
                }
                return;
            }
            case 2:
            case 37:
            case 40:
            case 1091:
            case 1092:
            case 3001: {
                for (int n2 = 0; n2 < actionRecord.length / 3; ++n2) {
                    if (actionRecord[n2 * 3] == 1 || actionRecord[n2 * 3] == 11 || actionRecord[n2 * 3] == 0 || actionRecord[n2 * 3] == 13) {
                        ++n;
                    }
                }
                FormController.accountCodes2 = new short[n];
                int n3 = 0;
                for (int n4 = 0; n4 < actionRecord.length / 3; ++n4) {
                    if (actionRecord[n4 * 3] == 1 || actionRecord[n4 * 3] == 11 || actionRecord[n4 * 3] == 13 || actionRecord[n4 * 3] == 0) {
                        account.loadFull((short)ValueCodec.readLong(actionRecord, n4 * 3 + 1, 2));
                        choiceGroup.append(account.describe(), null);
                        FormController.accountCodes2[n3++] = account.getRecordId();
                    }
                }
                break;
            }
            case 3:
            case 3002: {
                for (int n2 = 0; n2 < actionRecord.length / 3; ++n2) {
                    if (actionRecord[n2 * 3] == 1 || actionRecord[n2 * 3] == 11 || actionRecord[n2 * 3] == 12 || actionRecord[n2 * 3] == 13 || actionRecord[n2 * 3] == 14) {
                        ++n;
                    }
                }
                // One extra slot for account 1, appended after the loop.
                FormController.accountCodes2 = new short[n + 1];
                int n3 = 0;
                for (int n4 = 0; n4 < actionRecord.length / 3; ++n4) {
                    if (actionRecord[n4 * 3] == 1 || actionRecord[n4 * 3] == 11 || actionRecord[n4 * 3] == 12 || actionRecord[n4 * 3] == 13 || actionRecord[n4 * 3] == 14) {
                        account.loadFull((short)ValueCodec.readLong(actionRecord, n4 * 3 + 1, 2));
                        choiceGroup.append(account.describe(), null);
                        FormController.accountCodes2[n3++] = account.getRecordId();
                    }
                }
                account.loadFull((short)1);
                choiceGroup.append(account.describe(), null);
                FormController.accountCodes2[n3] = account.getRecordId();
                return;
            }
            // 增加存款 lists every account, as the 银行账户 list does.
            case 33: {
                FormController.accountCodes2 = new short[actionRecord.length / 3];
                for (int n4 = 0; n4 < actionRecord.length / 3; ++n4) {
                    account.loadFull((short)ValueCodec.readLong(actionRecord, n4 * 3 + 1, 2));
                    choiceGroup.append(account.describe(), null);
                    FormController.accountCodes2[n4] = account.getRecordId();
                }
                return;
            }
            case 8:
            case 10:
            case 12:
            case 21:
            case 23:
            case 24:
            case 31:
            case 1008:
            case 1011:
            case 1015:
            case 1021:
            case 1022:
            case 1034:
            case 1040:
            case 1041:
            case 1060:
            case 1100: {
                for (int n2 = 0; n2 < actionRecord.length / 3; ++n2) {
                    if (actionRecord[n2 * 3] == 1 || actionRecord[n2 * 3] == 0) {
                        ++n;
                    }
                }
                FormController.accountCodes2 = new short[n];
                int n3 = 0;
                for (int n4 = 0; n4 < actionRecord.length / 3; ++n4) {
                    if (actionRecord[n4 * 3] == 1 || actionRecord[n4 * 3] == 0) {
                        account.loadFull((short)ValueCodec.readLong(actionRecord, n4 * 3 + 1, 2));
                        choiceGroup.append(account.describe(), null);
                        FormController.accountCodes2[n3++] = account.getRecordId();
                    }
                }
                return;
            }
            case 13:
            case 14:
            case 1012:
            case 1013:
            case 1028: {
                for (int n2 = 0; n2 < actionRecord.length / 3; ++n2) {
                    if (actionRecord[n2 * 3] == 1 || actionRecord[n2 * 3] == 11 || actionRecord[n2 * 3] == 0) {
                        ++n;
                    }
                }
                FormController.accountCodes2 = new short[n];
                int n3 = 0;
                for (int n4 = 0; n4 < actionRecord.length / 3; ++n4) {
                    if (actionRecord[n4 * 3] == 1 || actionRecord[n4 * 3] == 11 || actionRecord[n4 * 3] == 0) {
                        account.loadFull((short)ValueCodec.readLong(actionRecord, n4 * 3 + 1, 2));
                        choiceGroup.append(account.describe(), null);
                        FormController.accountCodes2[n3++] = account.getRecordId();
                    }
                }
                return;
            }
            default:
                break;
        }
    }

    /**
     * Appends an account group for the current mode without selecting an account.
     */
    static void addProductGroup(final String str) {
        final ChoiceGroup choiceGroup;
        fillProductGroup(choiceGroup = new ChoiceGroup(str, Choice.POPUP));
        FormController.form.append(choiceGroup);
    }

    /**
     * Like addProductGroup, with its own mode list, and then selects account id n if it is listed.
     */
    static void addSelectedProductGroup(final String str, final short n) {
        final ChoiceGroup choiceGroup = new ChoiceGroup(str, Choice.POPUP);
        final Account account = new Account();
        int n2 = 0;
        final byte[] actionRecord = DatabaseBackup.getRecordFromStore("index", 11);
        switch (FormController.formMode) {
            case 27:
            case 1007:
            case 1011:
            case 1020:
            case 1042:
            case 1046:
            case 1050:
            case 1060:
            case 1064: {
                for (int n3 = 0; n3 < actionRecord.length / 3; ++n3) {
                    if (actionRecord[n3 * 3] == 1 || actionRecord[n3 * 3] == 0) {
                        ++n2;
                    }
                }
                FormController.accountCodes2 = new short[n2];
                int n4 = 0;
                for (int n5 = 0; n5 < actionRecord.length / 3; ++n5) {
                    if (actionRecord[n5 * 3] == 1 || actionRecord[n5 * 3] == 0) {
                        account.loadFull((short)ValueCodec.readLong(actionRecord, n5 * 3 + 1, 2));
                        choiceGroup.append(account.describe(), null);
                        FormController.accountCodes2[n4++] = account.getRecordId();
                    }
                }
                break;
            }
            case 1025:
            case 1038: {
                for (int n3 = 0; n3 < actionRecord.length / 3; ++n3) {
                    if (actionRecord[n3 * 3] == 1 || actionRecord[n3 * 3] == 11 || actionRecord[n3 * 3] == 12 || actionRecord[n3 * 3] == 0 || actionRecord[n3 * 3] == 14 || actionRecord[n3 * 3] == 13) {
                        ++n2;
                    }
                }
                FormController.accountCodes2 = new short[n2];
                int n4 = 0;
                for (int n5 = 0; n5 < actionRecord.length / 3; ++n5) {
                    if (actionRecord[n5 * 3] == 1 || actionRecord[n5 * 3] == 11 || actionRecord[n5 * 3] == 12 || actionRecord[n5 * 3] == 13 || actionRecord[n5 * 3] == 14 || actionRecord[n5 * 3] == 0) {
                        account.loadFull((short)ValueCodec.readLong(actionRecord, n5 * 3 + 1, 2));
                        choiceGroup.append(account.describe(), null);
                        FormController.accountCodes2[n4++] = account.getRecordId();
                    }
                }
                break;
            }
            case 1026:
            case 1091: {
                for (int n3 = 0; n3 < actionRecord.length / 3; ++n3) {
                    if (actionRecord[n3 * 3] == 1 || actionRecord[n3 * 3] == 11 || actionRecord[n3 * 3] == 12 || actionRecord[n3 * 3] == 0 || actionRecord[n3 * 3] == 13) {
                        ++n2;
                    }
                }
                FormController.accountCodes2 = new short[n2];
                int n4 = 0;
                for (int n5 = 0; n5 < actionRecord.length / 3; ++n5) {
                    if (actionRecord[n5 * 3] == 1 || actionRecord[n5 * 3] == 11 || actionRecord[n5 * 3] == 12 || actionRecord[n5 * 3] == 13 || actionRecord[n5 * 3] == 0) {
                        account.loadFull((short)ValueCodec.readLong(actionRecord, n5 * 3 + 1, 2));
                        choiceGroup.append(account.describe(), null);
                        FormController.accountCodes2[n4++] = account.getRecordId();
                    }
                }
                break;
            }
            case 1031: {
                for (int n3 = 0; n3 < actionRecord.length / 3; ++n3) {
                    if (actionRecord[n3 * 3] == 1 || actionRecord[n3 * 3] == 11 || actionRecord[n3 * 3] == 0) {
                        ++n2;
                    }
                }
                FormController.accountCodes2 = new short[n2];
                int n4 = 0;
                for (int n5 = 0; n5 < actionRecord.length / 3; ++n5) {
                    if (actionRecord[n5 * 3] == 1 || actionRecord[n5 * 3] == 11 || actionRecord[n5 * 3] == 0) {
                        account.loadFull((short)ValueCodec.readLong(actionRecord, n5 * 3 + 1, 2));
                        choiceGroup.append(account.describe(), null);
                        FormController.accountCodes2[n4++] = account.getRecordId();
                    }
                }
                break;
            }
            default:
                break;
        }
        // The loop scans accountCodes2, so in a mode not listed above it searches the array left
        // by the previous form.
        for (int n3 = 0; n3 < FormController.accountCodes2.length; ++n3) {
            if (FormController.accountCodes2[n3] == n) {
                choiceGroup.setSelectedIndex(n3, true);
                break;
            }
        }
        FormController.form.append(choiceGroup);
    }

    // Same as fillProductGroup for mode 1000, but leaves out the given account.
    static void fillProductGroupExcept(final ChoiceGroup choiceGroup, final short n) {
        int n2 = 0;
        final byte[] actionRecord = DatabaseBackup.getRecordFromStore("index", 11);
        switch (FormController.formMode) {
            case 1000: {
                for (int i = 0; i < actionRecord.length / 3; ++i) {
                    if (actionRecord[i * 3] == 1 || actionRecord[i * 3] == 0) {
                        ++n2;
                    }
                }
                FormController.accountCodes2 = new short[n2];
                int n3 = 0;
                for (int j = 0; j < actionRecord.length / 3; ++j) {
                    if ((actionRecord[j * 3] == 1 || actionRecord[j * 3] == 0) && n != (short)ValueCodec.readLong(actionRecord, j * 3 + 1, 2)) {
                        final Account account = new Account((short)ValueCodec.readLong(actionRecord, j * 3 + 1, 2));
                        choiceGroup.append(account.describe(), null);
                        FormController.accountCodes2[n3++] = account.getRecordId();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The options mirror FinancialInstitution.kindNames in order. n must be a valid index into it.
     */
    private static void addOptionGroup(final String str, final int n) {
        final ChoiceGroup choiceGroup = new ChoiceGroup(str, Choice.POPUP);
        for (int i = 0; i < FinancialInstitution.kindNames.length; ++i) {
            choiceGroup.append(FinancialInstitution.kindNames[i], null);
        }
        choiceGroup.setSelectedIndex(n, true);
        FormController.form.append(choiceGroup);
    }

    // Inserts the requested number of test entries, showing progress in the form.
    static void runInsertTest() {
        // The count at item 0 is parsed as int. Each insert uses subject 294, amount i cents,
        // account 1 and today's date, and item 1 shows the last index.
        final int int1 = Integer.parseInt(((TextField)FormController.form.get(0)).getString());
        final CalendarDate today = CalendarDate.today();
        final AuditEntry entry = new AuditEntry();
        for (int i = 0; i < int1; ++i) {
            entry.insert(today, (short)294, i, (short)1, "aaaa");
            final StringItem stringItem = (StringItem)FormController.form.get(1);
            final StringBuffer sb = new StringBuffer().append("");
            final int j = i;
            final String s = sb.append(j).toString();
            final StringItem stringItem2 = stringItem;
            stringItem2.setText(s);
        }
        showResultAlert("  操作成功完成!");
    }

}
