/*
 * Sends the network settings from FormController.form items 0 to 3 to
 * DatabaseBackup.refreshMarketData while a modal alert with a running indefinite gauge is shown.
 * The alert is made current before the call so it stays up during the network work, and the gauge
 * is idled once the call returns, whatever the result. On a matching result secret1, secret2 (or
 * an empty string when the checkbox is clear), the source index and the checkbox flag are saved to
 * the "param" record store.
 */
package finance.ui;

import finance.ledger.LicenseSettings;
import finance.state.AppState;
import finance.util.DatabaseBackup;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.TextField;

/**
 * Background thread to save parameters and refresh market data via network.
 */
final class ParamSaveThread extends Thread
{
    public final void run()
    {
        byte source = (byte)((ChoiceGroup)FormController.form.get(0)).getSelectedIndex();
        String secret1 = ((TextField)FormController.form.get(1)).getString();
        String secret2 = ((TextField)FormController.form.get(2)).getString();
        boolean[] selFlags = new boolean[1];
        ((ChoiceGroup)FormController.form.get(3)).getSelectedFlags(selFlags);

        Alert alert = new Alert("\u6700\u65b0\u884c\u60c5", "\u5f00\u59cb\u8054\u7f51...", null, null);
        // FOREVER keeps the alert up until it is dismissed or replaced, rather than timing out
        // during the network call.
        alert.setTimeout(Alert.FOREVER);
        Gauge gauge = new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        // MicroEmulator 2.0.4 refuses every gauge as an indicator; the alert then shows without it
        try {
            alert.setIndicator(gauge);
        } catch (IllegalArgumentException e) {
        }

        AppState.display.setCurrent(alert);

        String result = DatabaseBackup.refreshMarketData(source, secret1, secret2, alert);

        gauge.setValue(Gauge.CONTINUOUS_IDLE);

        if (result == "  \u64cd\u4f5c\u6210\u529f\u5b8c\u6210!") {
            LicenseSettings.setSecret1(secret1);
            if (selFlags[0]) {
                LicenseSettings.setSecret2(secret2);
            } else {
                LicenseSettings.setSecret2("");
            }
            AppState.model.settingsData[LicenseSettings.VALUE_TWELVE] = source;
            AppState.model.settingsData[LicenseSettings.VALUE_SIXTY_SEVEN] = (byte)(selFlags[0] ? 1 : 0);
            DatabaseBackup.setRecordInStore("param",
                    LicenseSettings.RECORD_SETTINGS, AppState.model.settingsData);
        }
    }
}
