/*
 * Runs initDatabase with the given gauge and alert, then AppState.update for today, keeping
 * FormController.mode at 1 for the whole run and setting it back to 0 at the end.
 */
package finance.ui;

import finance.state.AppState;
import finance.util.CalendarDate;
import finance.util.DatabaseBackup;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Gauge;

/**
 * Database creation and startup thread.
 */
final class StartupThread extends Thread
{
    private Gauge gauge = null;
    private Alert alert = null;

    public StartupThread(Gauge gauge, Alert alert)
    {
        this.gauge = gauge;
        this.alert = alert;
    }

    public final void run()
    {
        FormController.mode = 1;
        DatabaseBackup.initDatabase(gauge, alert);
        AppState.update(CalendarDate.today());
        FormController.mode = 0;
    }
}
