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

/**
 * One shared listener drives every form, and all state is static, so only one form is active at a
 * time and mode2 selects how each command behaves.
 */
public final class FormController implements CommandListener
{
  public static String message = "";
  static Command confirmCommand = null;
  private static Command backCommand = null;
  private static Command continueCommand = null;
  private static Command backCommand2 = null;
  private static Command addCommand = null;
  private static Command discardCommand = null;
  private static Command deleteCommand = null;
  private static Command cancelCommand = null;
  private static Command backToListCommand = null;
  private static Command discardConfirmCommand = null;
  private static Command addCommand2 = null;
  
  static Vector entries = new Vector();
  static Vector choiceIds = new Vector();
  
  static EntryForm choiceHandler = new EntryForm();
  private static CommandListener commandListener = new FormController();
  static short mode2 = 0;
  public static short[] categoryIds = null;
  public static short[] accountCodes = null;
  public static short[] accountCodes2 = null;
  private static byte[] typeCodes2 = null;
  static byte mode = 0;
  public static short[] typeCodes = null;
  
  static Form form = null;

  public void commandAction(Command c, Displayable d)
  {
    // commands are ignored while a background task is running
    if (mode == 1)
      return;
    
    if (c == backCommand)
    {
      // Modes 4 and 5 navigate rather than close. 3011 exits the MIDlet. Other modes close by
      // range: below 999 to (2,3), 999 to 2998 to (2,5), 2999 and up to (2,1).
      switch (mode2)
      {
      case 4: 
      case 5: 
        ScreenNavigator.navigate((short)2, (short)3, (short)1);
        return;
      case 3011: 
        AppState.midlet.notifyDestroyed();
        return;
      default: 
        if (mode2 < 999) 
        {
          ScreenNavigator.closeScreen((short)2, (short)3);
          return;
        }
        if (mode2 < 2999) 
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
      if (c == backCommand2)
      {
        AppState.display.setCurrent(form);
        return;
      }
      if (c == confirmCommand)
      {
        // Mode 36 and modes above 3003 start the thread without the alert and without setting
        // mode, so commands stay live during that work.
        if ((mode2 != 36) && (mode2 <= 3003))
        {
          showInfoAlert("正在处理中...");
          // This is set before the thread starts so commands arriving meanwhile are dropped at the
          // top.
          mode = 1;
        }
        new CommandDispatchThread().start(); return;
        
      }
      
      if (c == addCommand2)
      {
       
        AppState.display.setCurrent(form);
        return;
      }
      if (c == continueCommand) 
      {
        // clears the input fields so that another entry can be made
        TextField sf;
        TextField sf2;
        int total;
        StringItem tf;
        switch (mode2)
        {
        case 3: 
        case 3002: 
          sf = (TextField)form.get(2);
          sf2 = (TextField)form.get(3);
          sf.setString(message);
          sf2.setString("");
          
          // This is a running sum in cents over the queued entries. For example, 150 and 275 give
          // 425, which goes to formatCents.
          total = 0;
          for (int i = 0; i < entries.size(); i++) {
            AuditEntry audit = (AuditEntry)entries.elementAt(i);
            total += audit.getAmount();
          }
          (tf = (StringItem)form.get(4))
            .setText("\n共" + entries.size() + "笔,金额合计：" + ValueCodec.formatCents(total));
          
          AppState.display.setCurrentItem(form.get(2));
          return;
        case 16: 
          sf = (TextField)form.get(3);
          sf2 = (TextField)form.get(5);
          sf.setString(message);sf2.setString("");
          ChoiceGroup cg = (ChoiceGroup)form.get(4);
          // accountCodes2 must list codes in the same order as this choice group. The selected
          // label is then redrawn from a fresh Account.
          short accountCode = accountCodes2[cg.getSelectedIndex()];
          Account account = new Account(accountCode);
          cg.set(cg.getSelectedIndex(), account.describe(), null);
          AppState.display.setCurrentItem(form.get(2));
          return;
        // Mode 1 falls through to 3000 and shares its layout, which has the choice group at index
        // 3 instead of 4 as in mode 16.
        case 1: 
  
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
      if (c == addCommand)
      {
        TextField sf;
        String amountString = (sf = (TextField)form.get(2)).getString();
        TextField sf2;
        String memo = (sf2 = (TextField)form.get(3)).getString();
        
        if ((amountString == null) || (amountString.length() == 0))
        {
          showMessage(" 请输入金额！");
        }
        else
        {
          // Any negative result is rejected. Zero is accepted.
          int amount = (int)ValueCodec.parseCents(amountString);
          if (amount < 0)
          {
            showMessage(" 请输入金额！");
          }
          else
          {
            if ((memo == null) || (memo.length() == 0)) 
            {
              // The memo is replaced with a single space so an entry never carries an empty memo.
              memo = " ";
            }
            // categoryIds is indexed by the position of the choice at item 1, so the two must stay
            // parallel.
            short categoryId = categoryIds[(sf3 = (ChoiceGroup)form.get(1)).getSelectedIndex()];
            
            AuditEntry entry = new AuditEntry(categoryId, amount, memo);
            
            // Entries only accumulate in memory here.
            entries.addElement(entry);
            showMessage("  操作成功完成!");
          }
        }
      }
      else if (c == deleteCommand)
      {
        showRecordList();
      }
      else if (c == cancelCommand)
      {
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
          // -2 is Alert.FOREVER, so the dialog waits for a command, and its commands route back to
          // this controller.
          dialog.setTimeout(-2);dialog.setCommandListener(commandListener);
          // The command is created once and reused, because commandAction matches commands by
          // identity.
          if (discardConfirmCommand == null) 
          {
            discardConfirmCommand = new Command("确认放弃", 3, 5);
          }
          dialog.addCommand(discardConfirmCommand);
          if (backToListCommand == null) 
          {
            backToListCommand = new Command("返回记帐", 4, 1);
          }
          dialog.addCommand(backToListCommand);
          AppState.display.setCurrent(dialog);
          return;
        }
        // With no pending entries, only modes 3 and 3002 close. Other modes stay on the form.
        if (mode2 == 3)
        {
          ScreenNavigator.closeScreen((short)2, (short)3);
          return;
        }
        if (mode2 == 3002) 
        {
          ScreenNavigator.closeScreen((short)2, (short)1);
          return;
        }
      }
      else
      {
        if (c == backToListCommand)
        {
          form.deleteAll();
          showAddForm();
          AppState.display.setCurrent(form); return;
        }
         if (c == discardConfirmCommand)
         {
          // The list is cleared in every mode, but the screen closes only for modes 3 and 3002.
          entries.removeAllElements();
          if (mode2 == 3)
          {
            ScreenNavigator.closeScreen((short)2, (short)3);
            return;
          }
          if (mode2 == 3002)
          {
            ScreenNavigator.closeScreen((short)2, (short)1);
            return;
          }
        }
      }

    }

  }
  
  /**
   * This replaces the shared form. The mode set here governs all later command handling.
   */
  public static Form createForm(short formMode)
  {
    form = new Form("");
    form.setItemStateListener(choiceHandler);
    mode2 = formMode;
    form.setCommandListener(commandListener);
    return form;
  }
  
  public static void reset()
  {
    form = null; confirmCommand = (backCommand = addCommand = addCommand2 = discardCommand = backToListCommand =cancelCommand = continueCommand = backCommand2 = null);
  }
}
