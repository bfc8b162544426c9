package finance.ui;

import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import finance.app.AppState;
import finance.controller.ScreenNavigator;
import finance.ledger.InvestAccount;
import finance.ledger.LicenseSettings;
import finance.util.CalendarDate;
import finance.util.DatabaseBackup;
import finance.util.ValueCodec;

public final class FormController implements CommandListener
{
    /**
     * Set to 1 each time a backup, restore or export alert is shown.
     */
    static byte mode = 0;
    //确定命令
    static Command okCommand = null;
    //退出命令
    private static Command backCommand = null;
    //确认命令
    private static Command confirmCommand = null;
    //项目选择监听器
    static FormItemListener itemListener = new FormItemListener();
    //命令监听器
    private static CommandListener listener = new FormController();
    /**
     * Map from a selected popup index to the stored code.
     */
    public static short[] typeCodes = null;
    public static short[] accountCodes = null;
    private static byte[] kindCodes = null;
    static Form form = null;
    public static String msg = "";

    private static void showPasswordSettings()
    {
        form.setTitle("\u5bc6\u7801\u8bbe\u7f6e");
        resetForm();
        LicenseSettings settings;
        //已设置密码时需先输入旧密码
        if ((settings = AppState.model).flags[LicenseSettings.PASSWORD_SET] == 1) {
            form.append(new TextField("\u65e7\u5bc6\u7801\uff1a", "", 20, TextField.PASSWORD | TextField.NUMERIC));
        }
        form.append(new TextField("\u65b0\u5bc6\u7801\uff1a", "", 20, TextField.PASSWORD | TextField.NUMERIC));
        form.append(new TextField("\u91cd\u590d\u4e00\u904d\uff1a", "", 20, TextField.PASSWORD | TextField.NUMERIC));
        form.append("\u4e0d\u8f93\u5165\u65b0\u5bc6\u7801\u5373\u53ef\u53d6\u6d88\u5bc6\u7801\u767b\u9646");
    }

    /**
     * Field positions depend on PASSWORD_SET in the same way as in showPasswordSettings. With the
     * flag set, the old password is item 0 and the new pair is items 1 and 2; without it, the new
     * pair is items 0 and 1. The flag must not change between showing and saving. oldPassword
     * stays null when no password is set.
     */
    static void savePassword()
    {
        String oldPassword = null;
        LicenseSettings settings;
        String password;
        String repeated;
        if ((settings = AppState.model).flags[LicenseSettings.PASSWORD_SET] == 1) {
            oldPassword = ((TextField) form.get(0)).getString();
            password = ((TextField) form.get(1)).getString();
            repeated = ((TextField) form.get(2)).getString();
        } else {
            password = ((TextField) form.get(0)).getString();
            repeated = ((TextField) form.get(1)).getString();
        }
        showResult(settings.changePassword(oldPassword, password, repeated));
    }

    private static void showRegistration()
    {
        form.setTitle("\u8f6f\u4ef6\u6ce8\u518c");
        resetForm();
        LicenseSettings settings = AppState.model;
        form.append(new StringBuffer().append("\u671f\u9650\uff1a").append(settings.expiry.toString()).toString());
        form.append(new StringBuffer().append("\n\u5e8f\u5217\u53f7\uff1a").append(settings.getSerial()).toString());
        form.append(new TextField("\u6ce8\u518c\u7801\uff1a", "", 20, TextField.ANY));
        form.append("\u6bcf\u5bf9\u5e8f\u5217\u53f7\u4e0e\u6ce8\u518c\u7801\u53ea\u80fd\u4f7f\u7528\u4e00\u6b21\u3002\u5982\u679c\u5df2\u7ecf\u8fc7\u671f\uff0c\u65b0\u671f\u9650\u5c06\u4ece\u8f6f\u4ef6\u5f53\u524d\u65e5\u671f\u5f00\u59cb\u8ba1\u7b97\u3002");
        form.append("\n\u4ed8\u8d39\u6ce8\u518c\u53ef\u4ee5\u83b7\u5f97\u65e0\u9650\u671f\u4f7f\u7528\u6743\u3002");
        // Focus goes to the code field, item 2.
        AppState.display.setCurrentItem(form.get(2));
    }

    static void register()
    {
        String code = ((TextField) form.get(2)).getString();
        LicenseSettings settings = AppState.model;
        // OK is taken away while the code is checked so it cannot be sent twice. It is added back
        // on both outcomes.
        form.removeCommand(okCommand);
        //返回增加的月数，不大于0表示注册码无效
        int months;
        if ((months = settings.register(code)) <= 0) {
            showAlert("\u6ce8\u518c\u7801\u4e0d\u5408\u6cd5\uff01");
        } else {
            ((TextField) form.get(2)).setString("");
            // Items 0 and 1 are the StringItems that Form.append(String) made in showRegistration;
            // item 2 is the code field.
            if (settings.flags[LicenseSettings.REGISTERED] == 1) {
                ((StringItem) form.get(0)).setText("\u5df2\u6ce8\u518c,\u611f\u8c22\u652f\u6301!");
            } else {
                ((StringItem) form.get(0))
                        .setText(new StringBuffer().append("\u671f\u9650\uff1a").append(settings.expiry.toString()).toString());
            }
            ((StringItem) form.get(1))
                    .setText(new StringBuffer().append("\n\u5e8f\u5217\u53f7\uff1a").append(settings.getSerial()).toString());
            if (settings.flags[LicenseSettings.REGISTERED] == 1) {
                showAlert("\u6ce8\u518c\u6210\u529f\uff0c\u611f\u8c22\u652f\u6301!");
            } else {
                showAlert(new StringBuffer().append("\u6ce8\u518c\u6210\u529f\uff0c\u589e\u52a0\u671f\u9650").append(months)
                        .append("\u4e2a\u6708\uff01").toString());
            }
        }
        form.addCommand(okCommand);
    }

    private static void showDataRebuild()
    {
        form.setTitle("\u6570\u636e\u91cd\u5efa");
        resetForm();
        form.append(new TextField("\u5929\u884c\u5065\uff1a", "", 20, TextField.ANY));
        // The progress gauge runs from 0 to 100.
        Gauge gauge = new Gauge("\u8fdb\u5ea6", false, 100, 0);
        form.append(gauge);
        StringItem item = new StringItem("\u8fdb\u5ea6:", "");
        form.append(item);
        form.append("\u4e00\u65e6\u91cd\u5efa\u65e0\u6cd5\u6062\u590d\uff0c\u8bf7\u8c28\u614e\u64cd\u4f5c\uff01\u91cd\u5efa\u4e0d\u5305\u62ec\u5e10\u52a1\u5b57\u5178,\u8981\u91cd\u5efa\u6570\u636e\uff0c\u5728\u4e0a\u9762\u8f93\u5165\u201c\u5929\u884c\u5065\u201d\u3002");
    }

    static void rebuild()
    {
        //须输入确认口令才能重建
        if (!((TextField) form.get(0)).getString().equals("\u5929\u884c\u5065")) {
            showAlert("\u8bf7\u8f93\u5165\u201c\u5929\u884c\u5065\u201c");
            return;
        }
        // Items follow the layout of showDataRebuild: 0 is the confirm field, 1 the gauge, 2 the
        // progress text.
        Gauge gauge = (Gauge) form.get(1);
        // With both commands removed, the user can neither leave nor start again while the rebuild
        // runs. Only Back is added afterwards, so a finished rebuild cannot be started a second
        // time from this form.
        form.removeCommand(okCommand);
        form.removeCommand(backCommand);
        DatabaseBackup.rebuild(gauge, (StringItem) form.get(2));
        form.append("\u6570\u636e\u5e93\u91cd\u5efa\u5b8c\u6210\uff01");
        form.addCommand(backCommand);
    }

    private static void showCoreParameters()
    {
        form.setTitle("\u6838\u5fc3\u53c2\u6570");
        resetForm();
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
        // Each name's position is passed to setLimit as the table index, so this order must match
        // the model's table order.
        for (int index = 0; index < tableNames.length; index++) {
            group.append(tableNames[index], null);
        }
        form.append(group);
        TextField valueField = new TextField("\u6700\u5927\u9650\u5236\uff1a", "", 8, TextField.NUMERIC);
        StringItem countItem = new StringItem("\u5f53\u524d\u8bb0\u5f55\u6570\uff1a", "");
        form.append(valueField);
        form.append(countItem);
        itemListener.reportGroup = group;
        itemListener.valueField = valueField;
        itemListener.reportLabelItem = countItem;
        // MIDP does not fire itemStateChanged for changes the application makes itself. It is
        // called directly to fill in the limit and count for the first table.
        itemListener.itemStateChanged(group);
    }

    static void saveCoreParameter()
    {
        ChoiceGroup group = (ChoiceGroup) form.get(0);
        String value;
        if ((value = ((TextField) form.get(1)).getString()).length() == 0) {
            showAlert(" \u8f93\u5165\u4e0d\u80fd\u4e3a\u7a7a\uff01");
            return;
        }
        // The field is numeric and at most 8 characters, so the value is at most 99999999 and fits
        // an int. The empty check keeps parseInt from throwing on "".
        int limit = Integer.parseInt(value);
        showAlert(AppState.model.setLimit(group.getSelectedIndex(), limit));
    }

    private static void showLogin()
    {
        form.setTitle("\u8f6f\u4ef6\u767b\u9646");
        // Commands are created only while still null, so an existing command keeps its first label
        // and is reused on later screens.
        if (okCommand == null) {
            okCommand = new Command("\u767b\u9646", Command.OK, 1);
        }
        if (backCommand == null) {
            backCommand = new Command("\u9000\u51fa", Command.CANCEL, 1);
        }
        form.addCommand(okCommand);
        form.addCommand(backCommand);
        form.append(new StringBuffer().append("\u4e0a\u6b21\u767b\u5f55\uff1a").append(AppState.model.lastLogin.toString())
                .toString());
        form.append(new TextField("\u5bc6\u7801\uff1a", "", 20, TextField.PASSWORD | TextField.NUMERIC));
        AppState.display.setCurrentItem(form.get(1));
    }

    static void login()
    {
        // Item 0 is the last-login line, so the password is item 1.
        String password = ((TextField) form.get(1)).getString();
        if (AppState.model.checkPassword(password)) {
            try {
                // If the start-up thread fails to start, the failure is ignored and the user is
                // still let in.
                new InitThread().start();
            } catch (Exception ignore) {}
            // This is the same destination continueStartup takes when no password is set.
            ScreenNavigator.navigate((short) 2, (short) 1, (short) 0);
            return;
        }
        showAlert("\u5bc6\u7801\u4e0d\u5bf9\uff01");
    }

    private static void showUpgrade()
    {
        // There is no title or reset here, so the indefinite gauge is added after whatever the
        // form already holds.
        form.append(new Gauge("\u6b63\u5728\u5347\u7ea7...", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING));
        new UpgradeThread().start();
    }

    static void continueStartup()
    {
        //设置了密码则先进入登陆界面
        if (AppState.model.flags[LicenseSettings.PASSWORD_SET] == 1) {
            ScreenNavigator.navigate((short) 2, (short) 2, (short) 3011);
            return;
        }
        ScreenNavigator.navigate((short) 2, (short) 1, (short) 0);
    }

    private static void showBackup()
    {
        form.setTitle("\u6570\u636e\u5907\u4efd");
        resetForm();
        if (DatabaseBackup.supportsFileAccess()) {
            ChoiceGroup group;
            (group = new ChoiceGroup("\u5907\u4efd\u65b9\u5f0f", ChoiceGroup.POPUP)).append("\u672c\u5730\u5907\u4efd", null);
            group.append("\u7f51\u7edc\u5907\u4efd", null);
            form.append(group);
            itemListener.modeGroup = group;
            // With file access, the listener builds the remaining fields for the chosen mode. It
            // is called directly because setting up the form fires no event.
            itemListener.itemStateChanged(group);
            return;
        }
        form.append(new StringItem("\u63d0\u793a\uff1a",
                "\u60a8\u7684\u624b\u673a\u4e0d\u652f\u6301\u672c\u5730\u5907\u4efd"));
        appendConnectionChoice("\u7f51\u7edc\u8fde\u63a5", (int) AppState.model.flags[LicenseSettings.CONNECTION]);
        form.append(new TextField("email\uff1a", LicenseSettings.getEmail(), 30, TextField.EMAILADDR));
        form.append(new TextField("\u5bc6\u7801\uff1a", LicenseSettings.getSavedPassword(), 20, TextField.PASSWORD));
        ChoiceGroup group;
        (group = new ChoiceGroup("", ChoiceGroup.MULTIPLE)).append("\u4fdd\u5b58\u5bc6\u7801", null);
        boolean[] flags;
        (flags = new boolean[1])[0] = AppState.model.flags[LicenseSettings.SAVE_PASSWORD] == 1;
        group.setSelectedFlags(flags);
        form.append(group);
        form.append(new StringItem("\u63d0\u793a\uff1a",
                "\u6b64\u5904\u7528\u6237\u4e3awww.ledger-app.example\u7f51\u7ad9\u7528\u6237"));
        form.append(new StringItem("\u4e0a\u6b21\u5907\u4efd\uff1a", AppState.model.getLastBackup()));
        form.append(new StringItem("\u4e0a\u6b21\u6062\u590d\uff1a", AppState.model.getLastRestore()));
    }

    static void startSending()
    {
        // mode is set to 1 before the alert appears and the worker starts.
        mode = 1;
        Alert alert;
        (alert = new Alert("\u5907\u4efd\u6570\u636e", "\u5f00\u59cb\u5907\u4efd...", null, null)).setTimeout(Alert.FOREVER);
        Gauge gauge = new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        alert.setIndicator(gauge);
        if (confirmCommand == null) {
            // One confirm command is shared by the backup, restore and export alerts; its type is
            // CANCEL.
            confirmCommand = new Command("\u786e\u8ba4", Command.CANCEL, 1);
        }
        alert.addCommand(confirmCommand);
        alert.setCommandListener(listener);
        // The alert is shown before the thread starts, so the thread has a visible alert and gauge
        // to update.
        AppState.display.setCurrent(alert);
        new BackupThread(alert, gauge).start();
    }

    private static void showRestore()
    {
        form.setTitle("\u6062\u590d\u5907\u4efd");
        resetForm();
        if (DatabaseBackup.supportsFileAccess()) {
            ChoiceGroup group;
            (group = new ChoiceGroup("\u6062\u590d\u65b9\u5f0f", ChoiceGroup.POPUP)).append("\u672c\u5730\u5907\u4efd", null);
            group.append("\u7f51\u7edc\u5907\u4efd", null);
            form.append(group);
            itemListener.modeGroup = group;
            // As in showBackup, the listener fills in the rest for the chosen mode.
            itemListener.itemStateChanged(group);
            return;
        }
        form.append(new StringItem("\u63d0\u793a\uff1a",
                "\u60a8\u7684\u624b\u673a\u4e0d\u652f\u6301\u672c\u5730\u5907\u4efd"));
        appendConnectionChoice("\u7f51\u7edc\u8fde\u63a5", (int) AppState.model.flags[LicenseSettings.CONNECTION]);
        form.append(new TextField("email\uff1a", LicenseSettings.getEmail(), 30, TextField.EMAILADDR));
        form.append(new TextField("\u5bc6\u7801\uff1a", LicenseSettings.getSavedPassword(), 20, TextField.PASSWORD));
        ChoiceGroup group;
        (group = new ChoiceGroup("", ChoiceGroup.MULTIPLE)).append("\u4fdd\u5b58\u5bc6\u7801", null);
        boolean[] flags;
        (flags = new boolean[1])[0] = AppState.model.flags[LicenseSettings.SAVE_PASSWORD] == 1;
        group.setSelectedFlags(flags);
        form.append(group);
        form.append(new StringItem("\u63d0\u793a\uff1a", "\u7528\u6237\u4e3awww.ledger-app.example\u7f51\u7ad9\u7528\u6237"));
        form.append(new StringItem("\u4e0a\u6b21\u5907\u4efd\uff1a", AppState.model.getLastBackup()));
        form.append(new StringItem("\u4e0a\u6b21\u6062\u590d\uff1a", AppState.model.getLastRestore()));
    }

    static void startReceiving()
    {
        mode = 1;
        Alert alert;
        (alert = new Alert("\u6062\u590d\u5907\u4efd", "\u5f00\u59cb\u6062\u590d...", null, null)).setTimeout(Alert.FOREVER);
        Gauge gauge = new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        alert.setIndicator(gauge);
        if (confirmCommand == null) {
            confirmCommand = new Command("\u786e\u8ba4", Command.CANCEL, 1);
        }
        alert.addCommand(confirmCommand);
        alert.setCommandListener(listener);
        AppState.display.setCurrent(alert);
        new RestoreThread(alert, gauge).start();
    }

    private static void showExcelExport()
    {
        form.setTitle("\u5bfc\u51faExcel");
        resetForm();
        if (!DatabaseBackup.supportsFileAccess()) {
            form.append("\u60a8\u7684\u624b\u673a\u4e0d\u652f\u6301\u6587\u4ef6\u64cd\u4f5c,\u65e0\u6cd5\u5bfc\u51fa!");
            // Without file access, OK is removed so an export cannot be started.
            form.removeCommand(okCommand);
            return;
        }
        ChoiceGroup rootGroup;
        (rootGroup = new ChoiceGroup("\u5b58\u50a8\u5361", ChoiceGroup.POPUP)).append(DatabaseBackup.getPhoneRoot(), null);
        if (DatabaseBackup.getCardRoot() != null) {
            // The card entry is index 1 and exists only when a card root is found; index 0 is
            // always the phone root.
            rootGroup.append("\u5b58\u50a8\u5361E:\\", null);
        }
        form.append(rootGroup);
        form.append(new TextField("\u6587\u4ef6\u540d:", DatabaseBackup.defaultFileName(), 20, TextField.ANY));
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

    static void startConverting()
    {
        mode = 1;
        Alert alert;
        (alert = new Alert("\u5bfc\u51faExcel", "\u5f00\u59cb\u5bfc\u51fa...", null, null)).setTimeout(Alert.FOREVER);
        Gauge gauge = new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        alert.setIndicator(gauge);
        if (confirmCommand == null) {
            confirmCommand = new Command("\u786e\u8ba4", Command.CANCEL, 1);
        }
        alert.addCommand(confirmCommand);
        alert.setCommandListener(listener);
        AppState.display.setCurrent(alert);
        new ExportThread(alert, gauge).start();
    }

    private static void showRealtimeQuotes()
    {
        form.setTitle("\u5b9e\u65f6\u884c\u60c5");
        resetForm();
        appendConnectionChoice("\u7f51\u7edc\u8fde\u63a5", (int) AppState.model.flags[LicenseSettings.CONNECTION]);
        form.append(new TextField("email\uff1a", LicenseSettings.getEmail(), 30, TextField.EMAILADDR));
        form.append(new TextField("\u5bc6\u7801\uff1a", LicenseSettings.getSavedPassword(), 20, TextField.PASSWORD));
        ChoiceGroup group;
        (group = new ChoiceGroup("", ChoiceGroup.MULTIPLE)).append("\u4fdd\u5b58\u5bc6\u7801", null);
        boolean[] flags;
        (flags = new boolean[1])[0] = AppState.model.flags[LicenseSettings.SAVE_PASSWORD] == 1;
        group.setSelectedFlags(flags);
        form.append(group);
        form.append(new StringItem("\u63d0\u793a\uff1a",
                "\u6b64\u5904\u7528\u6237\u4e3awww.ledger-app.example\u7f51\u7ad9\u7528\u6237"));
    }

    static void connectDataFeederAndRegisterCodeTable()
    {
        new QuoteThread().start();
    }

    /**
     * Fields are read by running position, so the form must list type, name, kind, account, an
     * amount field only when the type is 3, and then the date. An empty name stops the method
     * before any other field is read.
     */
    static void saveInvestRecord()
    {
        //表单项索引，金额输入框只在类型为3时出现，日期项位置随之后移
        int index = 0;
        // typeCodes, kindCodes and accountCodes map a popup's selected index to a stored code, so
        // each array needs one entry per choice, in the same order.
        short type = typeCodes[((ChoiceGroup) form.get(index++)).getSelectedIndex()];
        String name;
        if ((name = ((TextField) form.get(index++)).getString()) != null && name.length() != 0) {
            byte kind = kindCodes[((ChoiceGroup) form.get(index++)).getSelectedIndex()];
            short account = accountCodes[((ChoiceGroup) form.get(index++)).getSelectedIndex()];
            int amount = 0;
            if (type == 3) {
                String amountText;
                if ((amountText = ((TextField) form.get(index++)).getString()) == null || amountText.length() == 0) {
                    showAlert(" \u8f93\u5165\u4e0d\u80fd\u4e3a\u7a7a\uff01");
                    return;
                }
                amount = (int) ValueCodec.parse(amountText);
            }
            CalendarDate date = new CalendarDate(((DateField) form.get(index)).getDate());
            // The type is narrowed to a byte here, so a code above 127 wraps; 130 would be stored
            // as -126.
            showMessage(new InvestAccount().add((byte) type, (byte) kind, (short) account, amount, date, name));
            return;
        }
        showAlert(" \u8f93\u5165\u4e0d\u80fd\u4e3a\u7a7a\uff01");
    }
}
