/*
 * Backs up the data on a worker thread using the values on FormController.form, either to a file
 * or to the network through DatabaseBackup. Item 0 chooses the target only when the file API is
 * supported; otherwise the network path runs, and both paths read items 1 to 4 at the same
 * indexes. A successful result updates AppState.model.settingsData, saves it and refreshes the
 * form's second-to-last StringItem with getStartDateText. Both paths end by idling the gauge and
 * setting FormController.mode to 0.
 */
package finance.ui;

import finance.ledger.LicenseSettings;
import finance.state.AppState;
import finance.util.DatabaseBackup;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Background thread to run a backup to a file or to the server.
 */
final class ConfigSaveThread extends Thread
{
    private final Alert alert;
    private final Gauge gauge;

    ConfigSaveThread(Alert alert, Gauge gauge)
    {
        this.alert = alert;
        this.gauge = gauge;
    }

    public final void run()
    {
        int method = 1;

        if (DatabaseBackup.isFileApiSupported()) {
            method = ((ChoiceGroup)FormController.form.get(0)).getSelectedIndex();
        }

        // Any index other than 0, including -1 when nothing is selected, takes the network path,
        // unlike the restore thread's switch, which handles only 0 and 1.
        if (method == 0) {
            int hour = ((ChoiceGroup)FormController.form.get(1)).getSelectedIndex();
            String secret1 = ((TextField)FormController.form.get(2)).getString();
            String secret2 = ((TextField)FormController.form.get(3)).getString();
            boolean[] selFlags = new boolean[1];
            ((ChoiceGroup)FormController.form.get(4)).getSelectedFlags(selFlags);

            String result = DatabaseBackup.backupToFile(hour, secret1, secret2, alert);

            if (result == "  \u64cd\u4f5c\u6210\u529f\u5b8c\u6210!") {
                // ownerName takes secret2 only when the checkbox is selected; otherwise ownerName
                // keeps its old value, while the network path clears secret2 to an empty string.
                if (selFlags[0]) {
                    AppState.model.ownerName = secret2;
                }
                AppState.model.settingsData[LicenseSettings.FLAG_TWO] = (byte)(selFlags[0] ? 1 : 0);
                // FLAG_TWO records the checkbox as 1 or 0 and FLAG_THREE the hour index, so
                // picking the first hour entry stores 0.
                AppState.model.settingsData[LicenseSettings.FLAG_THREE] = (byte)hour;
                AppState.model.saveSettings();
                StringItem item = (StringItem)FormController.form.get(FormController.form.size() - 2);
                item.setText(AppState.model.getStartDateText());
            }
        } else {
            byte source = (byte)((ChoiceGroup)FormController.form.get(1)).getSelectedIndex();
            String secret1 = ((TextField)FormController.form.get(2)).getString();
            String secret2 = ((TextField)FormController.form.get(3)).getString();
            boolean[] selFlags = new boolean[1];
            ((ChoiceGroup)FormController.form.get(4)).getSelectedFlags(selFlags);

            String result = DatabaseBackup.backupToServer(source, secret1, secret2, alert);

            if (result == "  \u64cd\u4f5c\u6210\u529f\u5b8c\u6210!") {
                LicenseSettings.setSecret1(secret1);
                if (selFlags[0]) {
                    LicenseSettings.setSecret2(secret2);
                } else {
                    LicenseSettings.setSecret2("");
                }

                AppState.model.settingsData[LicenseSettings.VALUE_TWELVE] = source;
                AppState.model.settingsData[LicenseSettings.VALUE_SIXTY_SEVEN] = (byte)(selFlags[0] ? 1 : 0);
                // Saved through the "param" record store directly rather than saveSettings, the
                // same way the restore and parameter threads save the network settings.
                DatabaseBackup.setRecordInStore("param", LicenseSettings.RECORD_SETTINGS, AppState.model.settingsData);

                StringItem item = (StringItem)FormController.form.get(FormController.form.size() - 2);
                item.setText(AppState.model.getStartDateText());
            }
        }

        gauge.setValue(Gauge.CONTINUOUS_IDLE);
        FormController.mode = 0;
    }
}
