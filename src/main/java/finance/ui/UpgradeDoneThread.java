/*
 * Runs upgradeDatabase, then stops the gauge at FormController.form item 0, appends a message line
 * to the form and adds a new OK command that is also stored in FormController.confirmCommand.
 */
package finance.ui;

import finance.util.DatabaseBackup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Gauge;

/**
 * Background thread to complete database upgrade.
 */
final class UpgradeDoneThread extends Thread
{
    public final void run()
    {
        DatabaseBackup.upgradeDatabase();
        Gauge gauge = (Gauge)FormController.form.get(0);
        gauge.setValue(Gauge.CONTINUOUS_IDLE);
        FormController.form.append("\u5347\u7ea7\u5b8c\u6210\uff0c\u6b22\u8fce\u4f7f\u7528\u5929\u884c\u50652.7\uff01");
        FormController.confirmCommand = new Command("\u786e\u8ba4", Command.OK, 5);
        FormController.form.addCommand(FormController.confirmCommand);
    }
}
