/*
 * Restores the data on a worker thread from the values on the shared FormController.form, either
 * from a file picked in a list or from a network source. The method choice at item 0 is read only
 * when the file API is supported; otherwise the network branch runs. A successful restore writes
 * the chosen settings into AppState.model.settingsData, stores them and refreshes the form's last
 * StringItem with getEndDateText. Every path ends by idling the gauge and setting
 * FormController.mode to 0.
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
 * Background thread to restore database from backup.
 */
final class BackupRestoreThread extends Thread
{
    private final Alert alert;
    private final Gauge gauge;

    BackupRestoreThread(Alert alert, Gauge gauge)
    {
        this.alert = alert;
        this.gauge = gauge;
    }

    public final void run()
    {
        // Defaults to the network branch, which still reads items 1 to 4 at the same indexes even
        // when item 0 is not read.
        int method = 1;

        if (DatabaseBackup.isFileApiSupported()) {
            method = ((ChoiceGroup)FormController.form.get(0)).getSelectedIndex();
        }

        // A method index other than 0 or 1, such as -1 when nothing is selected, matches no case
        // and only reaches the cleanup after the switch.
        switch (method) {
        case 0:  // File system
            int hour = ((ChoiceGroup)FormController.form.get(1)).getSelectedIndex();
            ChoiceGroup fileChoice = (ChoiceGroup)FormController.form.get(2);

            // An empty file list shows an alert and skips the restore, but the cleanup after the
            // switch still runs.
            if (fileChoice.size() == 0) {
                FormController.showAlert("\u76ee\u5f55\u4e0b\u6ca1\u6709\u5907\u4efd\u6587\u4ef6\uff01");
                break;
            } else {
                String fileName = fileChoice.getString(fileChoice.getSelectedIndex());
                String secret1 = ((TextField)FormController.form.get(3)).getString();

                String result = DatabaseBackup.restoreFromFile(hour, fileName, secret1, alert);
                // Settings change only when the returned string is the same literal the other
                // worker threads test for; any other result leaves them as they were.
                if (result == "  \u64cd\u4f5c\u6210\u529f\u5b8c\u6210!") {
                    // The selected hour index is stored as a byte, so picking the third entry
                    // stores 2.
                    AppState.model.settingsData[LicenseSettings.FLAG_THREE] = (byte)hour;
                    AppState.model.saveSettings();
                    StringItem item = (StringItem)FormController.form.get(FormController.form.size() - 1);
                    item.setText(AppState.model.getEndDateText());
                }
            }
            break;

        case 1:  // Network server
            byte source = (byte)((ChoiceGroup)FormController.form.get(1)).getSelectedIndex();
            String secret1 = ((TextField)FormController.form.get(2)).getString();
            String secret2 = ((TextField)FormController.form.get(3)).getString();
            // Length 1 fits a one-entry choice group; getSelectedFlags throws
            // IllegalArgumentException when the group holds more entries than the array.
            boolean[] selFlags = new boolean[1];
            ((ChoiceGroup)FormController.form.get(4)).getSelectedFlags(selFlags);

            String result = DatabaseBackup.restoreBackup(source, secret1, secret2, alert);
            if (result == "  \u64cd\u4f5c\u6210\u529f\u5b8c\u6210!") {
                LicenseSettings.setSecret1(secret1);
                if (selFlags[0]) {
                    LicenseSettings.setSecret2(secret2);
                } else {
                    LicenseSettings.setSecret2("");
                }

                AppState.model.settingsData[LicenseSettings.VALUE_TWELVE] = source;
                AppState.model.settingsData[LicenseSettings.VALUE_SIXTY_SEVEN] = (byte)(selFlags[0] ? 1 : 0);
                DatabaseBackup.setRecordInStore("param", LicenseSettings.RECORD_SETTINGS, AppState.model.settingsData);

                StringItem item = (StringItem)FormController.form.get(FormController.form.size() - 1);
                item.setText(AppState.model.getEndDateText());
            }
            gauge.setValue(Gauge.CONTINUOUS_IDLE);
            break;
        }

        gauge.setValue(Gauge.CONTINUOUS_IDLE);
        FormController.mode = 0;
    }
}
